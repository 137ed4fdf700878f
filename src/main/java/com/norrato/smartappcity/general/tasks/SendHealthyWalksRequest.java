/*
 * Turns a list of walking routes, with their ordered points and polylines, into one form-encoded
 * POST, and reports the server's reply to an OnAsyncTaskPostListener along with the caller's tag.
 * sendHealthyWalk builds the flat key map and starts RequestHealthyAsyncTask. That task can show a
 * non-cancelable progress dialog while getJSONPost runs in the background. The listener gets the
 * reply's JSON text after a 200 or 201 reply that parses, and an empty string for any other
 * outcome. A 409 reply also sets MyApplication.hayQueActualizarApp.
 */
package com.norrato.smartappcity.general.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emojis.listener.OnAsyncTaskPostListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;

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

public class SendHealthyWalksRequest {
    MyApplication app;
    /**
     * Handed back unchanged with every reply through onTaskFinishedSend.
     */
    String tag;
    OnAsyncTaskPostListener listener;
    /**
     * Read by the inner task when it creates, shows and dismisses the dialog.
     */
    boolean showDialog = false;

    private final String URL_REQUEST = MyApplication.URL_SERVER;
    private final String O_HEALTHY_WALKS_ADD = "healthy_walks/add";//Agregar un paseo saludable

    public SendHealthyWalksRequest(MyApplication app, String tag, OnAsyncTaskPostListener listener, boolean showDialog) {
        this.app = app;
        this.tag = tag;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * From API 11 the task runs on the shared thread pool rather than on the default serial
     * executor.
     */
    private void executeHealthyTask(Activity activ, String peticion, HashMap<String, String> parametros) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new RequestHealthyAsyncTask(activ, peticion, parametros).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new RequestHealthyAsyncTask(activ, peticion, parametros).execute();
        }
    }

    /**
     * Call this on the UI thread: it may build a ProgressDialog and it starts an AsyncTask, and
     * the platform expects both on the main thread. An empty list still starts the task, which
     * then posts no body.
     */
    public void sendHealthyWalk(Activity activ, ArrayList<Route> healthyWalks) {
        String urlgetTask = URL_REQUEST + O_HEALTHY_WALKS_ADD;
        HashMap<String, String> postValues = new HashMap<>();

        int countWalks = 0;
        for (Route healthyWalk : healthyWalks) {
            //HEALTHY WALKS
            postValues.put( countWalks + "[healthy_walks_id]", healthyWalk.id);
            postValues.put( countWalks + "[title]", healthyWalk.name);
            postValues.put( countWalks + "[text]", healthyWalk.description);
            postValues.put( countWalks + "[type]", healthyWalk.type_id + "");
            postValues.put( countWalks + "[exercise]", healthyWalk.exercise_id + "");
            postValues.put( countWalks + "[distance]", healthyWalk.distance);
            postValues.put( countWalks + "[time]", healthyWalk.duration);
            // desnivel, order_walk, image and visible are sent as the fixed values 0, 0, "" and 1
            // for every route.
            postValues.put( countWalks + "[desnivel]", 0 + "");//NO SE IMPLEMENTA
            postValues.put( countWalks + "[order_walk]", 0 + "");//NO SE IMPLEMENTA
            postValues.put( countWalks + "[image]", "");//NO SE IMPLEMENTA
            postValues.put( countWalks + "[start_address]", healthyWalk.start);
            postValues.put( countWalks + "[finish_address]", healthyWalk.finish);
            postValues.put( countWalks + "[visible]", "" + 1);//NO SE IMPLEMENTA
            // created and modified come from two separate calls, so they can differ if the clock
            // moves on between them.
            postValues.put( countWalks + "[created]", Methods.getDateTodayGMT0());
            postValues.put( countWalks + "[modified]", "" + Methods.getDateTodayGMT0());

            //HEALTHY WALK POINTS
            int countPoints = 0;
            for (RoutePoint point : healthyWalk.routePoints) {
                // Point keys nest under the route index; for example, the third point of the first
                // route gives 0[healthy_walks_points][2][lat]. countPoints follows list position,
                // while order_points sends the point's own order field.
                postValues.put( countWalks + "[healthy_walks_points][" + countPoints + "][walk_point_id]", point.id);
                postValues.put( countWalks + "[healthy_walks_points][" + countPoints + "][address]", point.address);
                postValues.put( countWalks + "[healthy_walks_points][" + countPoints + "][order_points]", point.order + "");
                postValues.put( countWalks + "[healthy_walks_points][" + countPoints + "][lat]", point.latitude);
                postValues.put( countWalks + "[healthy_walks_points][" + countPoints + "][lng]", point.longitude);

                // start_lat and start_lng come from the point whose order is 0. With no such point
                // they are left out; with several, the last one in the list wins, because put
                // replaces the earlier value.
                if (point.order == 0) {
                    postValues.put(countWalks + "[start_lat]", point.latitude);
                    postValues.put(countWalks + "[start_lng]", point.longitude);
                }
                countPoints++;
            }

            //HEALTHY WALK POLYLINES
            int countPolylines = 0;
            for (RoutePolyline polyline : healthyWalk.polylines) {
                // Polylines follow the same indexing under healthy_walks_polylines, sending an id,
                // an order and the polyline string for each entry.
                postValues.put( countWalks + "[healthy_walks_polylines]["+countPolylines+"][walk_polyline_id]", polyline.id);
                postValues.put( countWalks + "[healthy_walks_polylines]["+countPolylines+"][order_polyline]", polyline.order + "");
                postValues.put( countWalks + "[healthy_walks_polylines]["+countPolylines+"][polyline]", polyline.polyLine);
                countPolylines++;
            }

            countWalks++;
        }

        executeHealthyTask(activ, urlgetTask, postValues);
    }

    /**
     * Builds and sends the POST, blocking on I/O; it returns the parsed reply, or null for any
     * status other than 200 or 201, a body that fails to parse, or an exception.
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

            urlCon.setReadTimeout(15000);
            urlCon.setConnectTimeout(10000);

            urlCon.setDoInput(true);

            // Allow Outputs
            urlCon.setDoOutput(true);

            // Must run before getOutputStream, because request headers can no longer be set once
            // the connection is open.
            urlCon= Methods.setHeaders(app,urlCon);

            Uri.Builder builder = new Uri.Builder();

            if (postValues != null && postValues.size() > 0) {

                //Añadimos los valores
                for (Map.Entry<String, String> entry : postValues.entrySet()) {
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
                // Produces percent-encoded pairs joined by '&', so the key "0[title]" becomes
                // "0%5Btitle%5D"; writeBytes then writes this ASCII text byte for byte.
                String argu = builder.build().getEncodedQuery();

                DataOutputStream printout = new DataOutputStream(urlCon.getOutputStream ());
                printout.writeBytes(argu);
                printout.flush ();
                printout.close ();
            }

            // Sends the request if needed and blocks until the status arrives; with no parameters
            // the POST carries no body.
            int statusCode = urlCon.getResponseCode();

            if (statusCode ==  200 || statusCode ==  201) {
                Methods.checkHeaders(app,urlCon);

                InputStream inputStr = new BufferedInputStream(urlCon.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStr, "iso-8859-1"), 8);

                int l=urlCon.getContentLength();
                StringBuffer sb = new StringBuffer();
                // The content length only sizes the buffer; -1 means it is unknown and keeps the
                // default capacity.
                if(l>-1)sb= new StringBuffer(l);

                String line=null;
                while ((line = reader.readLine()) != null)
                {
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
                // A 409 sets the shared update flag; any other status is logged, and null is
                // returned.
                if (statusCode == 409) {
                    MyApplication.hayQueActualizarApp = true;
                }else{
                    Log.e("statusCode", statusCode + "-" + url);
                }
            }
        } catch (Exception e) {
            // Any exception ends here and leaves jObj null, including a timeout from the 10 s
            // connect or 15 s read limit.
            Log.e("JSON Parser2", " - Error parsing data2");
            e.printStackTrace();
        } finally {
            if (urlCon != null) {
                urlCon.disconnect();
            }
        }
        // return JSON object
        return jObj;
    }

    /**
     * The Activity argument is used only to build the dialog and its message, and is not kept.
     */
    class RequestHealthyAsyncTask extends AsyncTask<Void, Void, Void> {
        String peticion;
        HashMap<String, String> parametros;
        JSONObject json;

        ProgressDialog pd;

        public RequestHealthyAsyncTask(Activity activ, String peticion, HashMap<String, String> parametros) {
            this.peticion = peticion;
            this.parametros = parametros;

            // The dialog exists only when showDialog is set, and onPreExecute and onPostExecute
            // check the same flag before touching it.
            if (showDialog) {
                pd = new ProgressDialog(activ);
                pd.setCancelable(false);
                pd.setMessage(activ.getString(R.string.saving_route));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showDialog)pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            json = getJSONPost(peticion, parametros);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is closed before the listener runs.
            if (pd!=null && pd.isShowing() && showDialog){
                pd.dismiss();
            }

            String data = "";
            // data stays "" when getJSONPost returned null, so the listener is called on every
            // outcome and must read an empty string as failure.
            if (json != null) {
                data = json.toString();
                Log.e("response", data + "-");
                json = null;
            }

            //Enviamos la respuesta
            listener.onTaskFinishedSend(data, tag);
        }
    }
}
