/*
 * Fetches a directions JSON document over HTTP GET on a background thread and turns it into a
 * TouristRoute for a listener. getRoute starts a RequestAsyncTask. Its doInBackground calls
 * getJSON and hands the parsed object, together with the TouristRoute given to the constructor, to
 * GoogleDirectionsParser. The first parsed route, or null, reaches onRouteCalculated on the UI
 * thread. The inner task reads the outer instance's app, touristRoute, progressDialog and callback
 * fields, so these are fixed at construction for every request this object starts, and the dialog,
 * when given, is dismissed only after the callback has run.
 */
package com.norrato.smartappcity.tourist_routes.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.parser.GoogleDirectionsParser;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.tourist_routes.listener.OnTouristRouteCalculatedListener;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GetRouteTask {
    MyApplication app;
    public String tag;
    ProgressDialog progressDialog;
    OnAsyncTaskListener listener;
    private TouristRoute touristRoute;
    OnTouristRouteCalculatedListener onTouristRouteCalculatedListener;

    public GetRouteTask(MyApplication app, OnAsyncTaskListener listener, String tag,
                        OnTouristRouteCalculatedListener onTouristRouteCalculatedListener,
                        ProgressDialog progressDialog, TouristRoute touristRoute) {
        this.app = app;
        this.tag = tag;
        this.listener = listener;
        this.onTouristRouteCalculatedListener = onTouristRouteCalculatedListener;
        this.progressDialog = progressDialog;
        this.touristRoute = touristRoute;
    }

    /**
     * Sends no request parameters, so the URL must already hold the full query.
     */
    public void getRoute(String url) {
        executeTask(listener, url, null, onTouristRouteCalculatedListener);
    }


    private void executeTask(OnAsyncTaskListener listener, String url, HashMap<String, String> parametros,
                             OnTouristRouteCalculatedListener onTouristRouteCalculatedListener) {
        // From API 11 on, the thread pool executor lets this request run alongside other
        // AsyncTasks instead of waiting in the default serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new RequestAsyncTask(listener, url, parametros).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new RequestAsyncTask(listener, url, parametros).execute();
        }
    }

    /**
     * Returns the parsed body only for status 200 with valid JSON; any other status, a parse
     * failure or an I/O exception yields null. A 409 also raises the app-wide hayQueActualizarApp
     * flag, which the traffic camera list checks before counting replies.
     */
    private JSONObject getJSON(String url, HashMap<String, String> parametros) {
        JSONObject jObj = null;
        String json = "";
        HttpURLConnection conn = null;
        try {
            URL fecth_url = new URL(url);
            conn = (HttpURLConnection) fecth_url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("accept-charset", "UTF-8");
            conn.setRequestProperty("content-type",
                    "application/x-www-form-urlencoded; charset=utf-8");
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(8000);
            // Methods.setHeaders returns the connection to keep using, so its result replaces
            // conn.
            conn = Methods.setHeaders(app, conn);

            int statusCode = conn.getResponseCode();

            if (statusCode == 200) {
                Methods.checkHeaders(app, conn);
                InputStream stream = new BufferedInputStream(conn.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream,
                        "UTF-8"), 8);

                // getContentLength is -1 when the server sends no length; only a known length
                // presizes the buffer, e.g. 2048 gives a 2048-char initial capacity.
                int sizetxt = conn.getContentLength();

                StringBuffer sb = new StringBuffer();
                if (sizetxt > -1) {
                    sb = new StringBuffer(sizetxt);
                }
                String line = null;
                try {
                    // readLine strips line endings, so each is put back as \n; the JSON content is
                    // the same either way.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } finally {
                    stream.close();
                }

                json = sb.toString();

                try {
                    jObj = new JSONObject(json);
                    Log.e("JSON", jObj.toString());
                } catch (Exception e) {
                    Log.e("JSON Parser", url + " - Error parsing data ");
                }
            } else if (statusCode == 409) {
                MyApplication.hayQueActualizarApp = true;
            } else {
                Log.e("statusCode", statusCode + "-" + url);
            }
        } catch (Exception e) {
            Log.e("JSON Parser2", " - Error parsing data2");
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the connection is released even when a read
            // throws.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return jObj;
    }

    class RequestAsyncTask extends AsyncTask<Void, Void, TouristRoute> {
        String peticion;
        OnAsyncTaskListener listener;
        HashMap<String, String> parametros;
        JSONObject j;

        public RequestAsyncTask(OnAsyncTaskListener listener, String url,
                                HashMap<String, String> params) {
            peticion = url;
            this.listener = listener;
            parametros = params;
        }

        @Override
        protected TouristRoute doInBackground(Void... params) {
            j = getJSON(peticion, parametros);
            ArrayList<TouristRoute> parsedData = GoogleDirectionsParser.parser(app.getApplicationContext(), j, touristRoute);

            // Only the first route is kept; a null or empty parser result becomes null for the
            // callback.
            if (parsedData != null && parsedData.size() > 0) {
                return parsedData.get(0);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(TouristRoute result) {
            if (j != null) {
                String resultString = j.toString();
                j = null;
            }

            // Also called with null, so the listener must handle a missing route.
            onTouristRouteCalculatedListener.onRouteCalculated(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

}
