/*
 * Uploads the locally stored map event records to the server in one form-encoded POST, and deletes
 * them locally once the server answers with parseable JSON. Creating an instance starts the upload
 * at once. The constructor reads the records from MyApplication.db and flattens each one into
 * indexed "events[i][field]" parameters. It then hands the map to an AsyncTask whose background
 * step calls getJSONPost. getJSONPost returns a JSONObject only for a 200 or 201 reply whose body
 * parses, and null otherwise; a 409 reply also sets the shared MyApplication.hayQueActualizarApp
 * flag.
 */
package com.norrato.smartappcity.general.tasks;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.norrato.smartappcity.general.models.CartoDbObject;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendCartoDBRequest {
    /**
     * Passed to Methods.setHeaders and Methods.checkHeaders inside getJSONPost.
     */
    private MyApplication app;

    private AppCompatActivity activity;

    /**
     * The endpoint path is appended with no separator, so the final URL is URL_SERVER followed
     * directly by "carto/add".
     */
    private final String URL_REQUEST = MyApplication.URL_SERVER;
    private final String O_CARTODB_ADD = "carto/add";//Agregar valores

    public SendCartoDBRequest(MyApplication app, AppCompatActivity activ) {
        this.activity = activ;
        this.app = app;

        // Posting is a side effect of construction and uses whatever records the store holds at
        // that moment; they are deleted only later, in onPostExecute, after a parseable reply.
        sendCartoDbEvents(activ, MyApplication.db.getCartoDbObjects());
    }

    private void executeTask(Activity activ, String peticion, HashMap<String, String> parametros) {
        // From API 11 the task goes to the thread-pool executor, so it runs alongside other
        // AsyncTasks instead of waiting on the default serial queue; older versions only offer
        // execute().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new RequestCartoDBAsyncTask(activ, peticion, parametros).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new RequestCartoDBAsyncTask(activ, peticion, parametros).execute();
        }
    }

    public void sendCartoDbEvents(AppCompatActivity activ, ArrayList<CartoDbObject> objects) {
        String urlgetTask = URL_REQUEST + O_CARTODB_ADD;
        HashMap<String, String> postValues = new HashMap<>();

        // A null or empty list starts no task and only writes an error log entry.
        if (objects != null && objects.size() > 0) {
            int count = 0;
            for (CartoDbObject cartoDbObject : objects) {
                // Keys carry the record's list position, so two records give twelve entries, from
                // events[0][address] to events[1][title]; type goes through String.valueOf, while
                // the other fields are stored as they are.
                postValues.put("events[" + count + "][address]", cartoDbObject.address);
                postValues.put("events[" + count + "][created]", cartoDbObject.created);
                postValues.put("events[" + count + "][type]", String.valueOf(cartoDbObject.type));
                postValues.put("events[" + count + "][lat]", cartoDbObject.latitude);
                postValues.put("events[" + count + "][lng]", cartoDbObject.longitude);
                postValues.put("events[" + count + "][title]", cartoDbObject.title);
                count++;
            }

            executeTask(activ, urlgetTask, postValues);
        } else {
            Log.e("CARTODB", "NO DATA TO SEND");
        }
    }

    private class RequestCartoDBAsyncTask extends AsyncTask<Void, Void, Void> {
        String peticion;
        HashMap<String, String> parametros;
        /**
         * Written by doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background step returns.
         */
        JSONObject json;

        public RequestCartoDBAsyncTask(Activity activ, String peticion, HashMap<String, String> parametros) {
            this.peticion = peticion;
            this.parametros = parametros;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            json = getJSONPost(peticion, parametros);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            String data = "";
            // json is non-null only after a 200 or 201 reply whose body parsed as JSON; on any
            // other outcome the stored records are kept.
            if (json != null) {
                data = json.toString();
                Log.e("response", data + "-");
                json = null;
                Log.e("CARTODB", "OBJETOS ENVIADOS");
                //Limpiamos los objetos
                MyApplication.db.deleteCartoDbObjects();
            }else {
                Log.e("CARTODB", "ERROR EN LA LLAMADA");
            }
        }
    }

    /**
     * Blocks on network I/O, which is why it is called from doInBackground; returns the parsed
     * reply, or null for any status other than 200 or 201, a body that fails to parse, or an
     * exception.
     */
    private JSONObject getJSONPost(String url, HashMap<String, String> postValues) {
        JSONObject jObj = null;
        HttpURLConnection urlCon = null;

        try {
            URL urlFinal = new URL(url);

            urlCon=(HttpURLConnection)urlFinal.openConnection();

            urlCon.setRequestMethod("POST");
            urlCon.setRequestProperty("Content-Type", "application/json");
            urlCon.setRequestProperty("Accept", "application/json");
            urlCon.setRequestProperty("accept-charset", "UTF-8");
            urlCon.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");

            // A connect or read timeout throws, lands in the outer catch and yields null.
            urlCon.setReadTimeout(15000);
            urlCon.setConnectTimeout(10000);

            urlCon.setDoInput(true);

            // Allow Outputs
            urlCon.setDoOutput(true);

            // Must run before getOutputStream, because request properties can no longer be set
            // once the connection is open.
            urlCon= Methods.setHeaders(app,urlCon);

            Uri.Builder builder = new Uri.Builder();

            if (postValues != null && postValues.size() > 0) {

                //Añadimos los valores
                for (Map.Entry<String, String> entry : postValues.entrySet()) {
                    // appendQueryParameter percent-encodes keys and values, so events[0][lat]=1.5
                    // is written as events%5B0%5D%5Blat%5D=1.5, with pairs joined by '&'; a null
                    // value makes toString throw, and the outer catch then returns null.
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
                String argu = builder.build().getEncodedQuery();

                DataOutputStream printout = new DataOutputStream(urlCon.getOutputStream ());
                // writeBytes keeps only the low byte of each char, and nothing is lost because the
                // encoded query is plain ASCII.
                printout.writeBytes(argu);
                printout.flush ();
                printout.close ();
            }

            // Sends the request if it has not gone out yet and blocks until the status line
            // arrives; with an empty map the POST goes out with no body.
            int statusCode = urlCon.getResponseCode();

            if (statusCode ==  200 || statusCode ==  201) {
                Methods.checkHeaders(app,urlCon);

                InputStream inputStr = new BufferedInputStream(urlCon.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStr, "iso-8859-1"), 8);

                // The content length only sizes the buffer; it is -1 when the server sends none,
                // which leaves the default capacity.
                int l=urlCon.getContentLength();
                StringBuffer sb = new StringBuffer();
                if(l>-1)sb= new StringBuffer(l);

                String line=null;
                while ((line = reader.readLine()) != null)
                {
                    // readLine strips line endings, so each line is re-joined with "\n" before
                    // parsing.
                    sb.append(line + "\n");
                }

                inputStr.close();
                String json = sb.toString();

                Log.e("JSON POST",json);

                // try parse the string to a JSON object
                try {
                    jObj = new JSONObject(json);
                    Log.e("JSON",jObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("JSON Parser", url+" - Error parsing data ");
                }
            }else {
                // A 409 raises the shared update flag instead of being logged; every other status
                // is logged with the URL, and the method returns null.
                if (statusCode == 409) {
                    MyApplication.hayQueActualizarApp = true;
                }else{
                    Log.e("statusCode", statusCode + "-" + url);
                }
            }
        } catch (Exception e) {
            Log.e("JSON Parser2", " - Error parsing data2");
            e.printStackTrace();
        } finally {
            // Runs on every path, including exceptions thrown before any response.
            if (urlCon != null) {
                urlCon.disconnect();
            }
        }
        // return JSON object
        return jObj;
    }
}
