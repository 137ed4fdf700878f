/*
 * Sends form-encoded POST requests to the app server for emoji shares and comments, each on its
 * own AsyncTask, and hands the JSON answer back to an OnAsyncTaskPostListener as a string.
 * sendShare and sendComment build a parameter map and a URL from MyApplication.URL_SERVER.
 * executeTask starts a RequestAsyncTask, whose background step runs getJSONPost. Its onPostExecute
 * then picks the listener callback from the tag given to the constructor. A failed request reaches
 * the listener as an empty string, and an HTTP 409 also raises the app-wide hayQueActualizarApp
 * flag.
 */
package com.norrato.smartappcity.general.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.norrato.smartappcity.emojis.listener.OnAsyncTaskPostListener;
import com.norrato.smartappcity.general.models.Comment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostRequest {
    MyApplication app;
    /**
     * The tag selects the listener callback. Only "get_emojis" and "send_comment" are handled; any
     * other tag ends the task without calling the listener.
     */
    String tag;
    private final String O_SAVE_SHARE = "emojis/saveShare";
    private final String O_COMMENT = "comments";
    // Parametros de los emojis
    private final String P_EMOJI_ID = "emoji_id";
    private final String P_RED_SOCIAL = "red_social";
    // Parametros de los comentarios
    private final String P_COMMENT_CONTROLLER_TYPE = "controller_type";
    private final String P_COMMENT_ID_ELEMENT = "id_element";
    private final String P_COMMENT_USER_NAME = "user_name";
    private final String P_COMMENT_TEXT = "text_comment";
    private final String P_COMMENT_RATING = "rating";

    public PostRequest(MyApplication app, String tag) {
        this.app = app;
        this.tag = tag;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void executeTask(OnAsyncTaskPostListener postListener, String peticion, HashMap<String, Object> params){
        // executeOnExecutor exists only from API 11. There the thread pool lets several requests
        // run in parallel instead of waiting on the default serial executor.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            new RequestAsyncTask(postListener, peticion, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }else {
            new RequestAsyncTask(postListener, peticion, params).execute(new Void[0]);
        }
    }

    /**
     * Returns null on any failure: a status other than 200 or 201, a network error, or a body that
     * is not a JSON object.
     */
    private JSONObject getJSONPost(String peticion, HashMap<String, Object> parametros) {
        HttpURLConnection urlConnection = null;
        // Resultado JSONObject
        JSONObject json = null;
        try {
            // Preparamos la peticion
            URL url = new URL(peticion);

            // Setup the connection
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("accept-charset", "UTF-8");
            urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // The connection returned by Methods.setHeaders is the one used from here on.
            urlConnection = Methods.setHeaders(app, urlConnection);
            Uri.Builder builder = new Uri.Builder();
            // A body is written only when there are parameters. Each value goes through toString,
            // so a null value throws, the outer catch handles it, and null is returned.
            if(parametros != null && parametros.size() > 0) {
                for (Map.Entry<String, Object> entry : parametros.entrySet()) {
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
                // getEncodedQuery gives percent-encoded pairs joined with &, e.g.
                // emoji_id=5&red_social=x, which becomes the urlencoded request body.
                String query = builder.build().getEncodedQuery();
                DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                dos.writeBytes(query);
                dos.flush();
                dos.close();
            }
            int statusCode = urlConnection.getResponseCode();
            // Only 200 and 201 are read, and the response headers are checked before the body.
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
                // obtener lo headers
                Methods.checkHeaders(app, urlConnection);
                // Inicia el inputStream
                InputStream bufferinstream = new BufferedInputStream(urlConnection.getInputStream());
                // Cast de los streams
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(bufferinstream, "iso-8859-1"), 8);
                // A known content length only pre-sizes the buffer; -1 keeps the default capacity.
                int lenghtOfFile = urlConnection.getContentLength();
                StringBuffer sb = new StringBuffer();
                if (lenghtOfFile > -1) {
                    sb = new StringBuffer(lenghtOfFile);
                }
                String line;
                // Leyendo la respuesta
                while ((line = bufferreader.readLine()) != null) {
                    // readLine strips line endings, so a newline is appended back after each line.
                    sb.append(line + "\n");
                }
                // Cierra InputStream
                bufferinstream.close();

                String jsonobject = sb.toString();
                Log.e("JSON POST", jsonobject);
                // salida de la respuesta
                try {
                    json = new JSONObject(jsonobject);
                    Log.e("JSON", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("JSON Parser",  peticion + " - Error parsing data ");
                }
            } else if(statusCode == 409) {
                // A 409 sets the static update flag, and json stays null.
                MyApplication.hayQueActualizarApp = true;
            } else {
                Log.e("statusCode", statusCode + "-" + peticion);
            }
        } catch (Exception e) {
            Log.e("JSON Parser2", " - Error parsing data2");
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return json;
    }

    public void sendShare(OnAsyncTaskPostListener tareaAsincronaLista, String id_emoji, String redSocial) {
        String peticion = MyApplication.URL_SERVER + O_SAVE_SHARE;
        HashMap<String, Object> parametros = new HashMap<String, Object>();
        parametros.put(P_EMOJI_ID, id_emoji);
        parametros.put(P_RED_SOCIAL, redSocial);
        executeTask(tareaAsincronaLista, peticion, parametros);
    }

    public void sendComment(OnAsyncTaskPostListener tareaAsincronaLista, Comment comment) {
        String peticion = MyApplication.URL_SERVER + O_COMMENT;
        HashMap<String, Object> parametros = new HashMap<String, Object>();
        // Comment fields map to server names: nick is sent as user_name and text as text_comment.
        parametros.put(P_COMMENT_CONTROLLER_TYPE, comment.controller_type);
        parametros.put(P_COMMENT_ID_ELEMENT, comment.id_element);
        parametros.put(P_COMMENT_USER_NAME, comment.nick);
        parametros.put(P_COMMENT_TEXT, comment.text);
        parametros.put(P_COMMENT_RATING, comment.rating);
        executeTask(tareaAsincronaLista, peticion, parametros);
    }

    class RequestAsyncTask extends AsyncTask<Void, Void, Void> {
        OnAsyncTaskPostListener listener;
        String peticion;
        HashMap<String, Object> parametros;
        // Resultado JSONObject
        JSONObject json;

        public RequestAsyncTask(OnAsyncTaskPostListener listener, String peticion, HashMap<String, Object> parametros) {
            this.peticion = peticion;
            this.listener = listener;
            this.parametros = parametros;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Se obtiene el resultado de la peticion
            json = getJSONPost(peticion, parametros);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            String resultat = "";
            // A null result becomes an empty string for the listener. json is cleared so the task
            // keeps no reference after delivery.
            if (json != null) {
                resultat = json.toString();
                json = null;
            }
            switch (tag) {
                case "get_emojis":
                    // Se produce en el servicio de obtener emojis
                    listener.onTaskFinishedShare(resultat, tag);
                    break;
                case "send_comment":
                    // Se produce en el servicio de enviar un comentario
                    listener.onTaskFinishedSend(resultat, tag);
                    break;
            }
        }
    }
}
