/*
 * Performs the sport card login in the background and updates app-wide state from the reply.
 * loginUser keeps the account credentials, builds form parameters with device and app details and
 * starts a RequestPostAsyncTask. Its doInBackground posts them through getJSON_Post; for the
 * "sport_card_login" tag it either clears every stored sport card preference and
 * MyApplication.SPORT_CARD when the account is deleted, bloqued or disabled, or parses the card
 * and saves the credentials. onPostExecute hands the raw JSON text, or an empty string, and the
 * tag to the listener. A 409 reply sets MyApplication.hayQueActualizarApp, which makes later tasks
 * skip reply handling.
 */
package com.norrato.smartappcity.sport_card.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.sport_card.parser.SportCardParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SportCardRequest {
    /**
     * The base URL and O_LOGIN are joined by plain concatenation, with no separator added.
     */
    private final String URL_REQUEST = MyApplication.URL_REQUEST_SPORT_CARD;
    private final String O_LOGIN = "identify.json";
    private final String PARAM_USERNAME = "username";
    private final String PARAM_PASSWORD = "password";
    private final String PARAM_SUCCESS = "success";
    private final String PARAM_CODE = "code";
    private final String PARAM_STATUS = "status";
    private final String PARAM_MSG = "msg";

    /**
     * Compared case-insensitively against the reply's code and status in doInBackground.
     */
    public static final String CODE_DELETED = "deleted";
    public static final String STATUS_BLOCKED = "bloqued";
    public static final String STATUS_DISABLED = "disabled";
    public static final String STATUS_INVALID = "invalid";

    /**
     * Basic-auth credentials for the HTTP request itself, separate from user_login and
     * password_login, which are the account credentials sent in the form body and saved after a
     * successful login.
     */
    String user = MyApplication.AUTH_USER_SPORTS_CARDS;
    String pass = MyApplication.AUTH_PASSWORD_SPORTS_CARDS;
    /**
     * Chooses the reply handling in doInBackground and is passed back unchanged to the listener.
     */
    String tag;
    MyApplication app;
    OnAsyncTaskListener listener;
    String user_login = "";
    String password_login = "";

    public SportCardRequest(MyApplication app, OnAsyncTaskListener listener, String tag) {
        this.app = app;
        this.tag = tag;
        this.listener = listener;
    }

    /**
     * Each call overwrites user_login and password_login; a task still running on this instance
     * saves whatever values they hold when it finishes.
     */
    public void loginUser(String user, String password){
        String url = URL_REQUEST+O_LOGIN;
        this.user_login = user;
        this.password_login = password;

        HashMap<String, String> parametros = new HashMap<String, String>();
        parametros.put(PARAM_USERNAME, user);
        parametros.put(PARAM_PASSWORD, password);

        String version = null;
        PackageInfo pinfo = null;
        try {
            pinfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        version = pinfo.versionName;
        // Device and app details travel alongside the credentials as extra form fields.
        parametros.put("uuid", Methods.getDeviceId(app));
        parametros.put("os", "Android");
        parametros.put("os_version", Build.VERSION.RELEASE);
        parametros.put("app_version", version);
        parametros.put("device_type", Build.MANUFACTURER+" "+ Build.MODEL);

        executeTaskPost(listener, url, parametros);
    }

    private void executeTaskPost(OnAsyncTaskListener listener, String url, HashMap<String, String> parametros) {
        // From Honeycomb on, execute() runs tasks one after another, so the thread pool executor
        // lets this request run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new RequestPostAsyncTask(listener, url, parametros).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new RequestPostAsyncTask(listener, url, parametros).execute();
    }

    /**
     * Class RequestPostAsyncTask
     */
    class RequestPostAsyncTask extends AsyncTask<Void, Void, Void> {

        String peticion;
        OnAsyncTaskListener listener;
        /**
         * Holds the parsed reply from doInBackground until onPostExecute; it stays null when the
         * request or parsing failed.
         */
        JSONObject json;
        HashMap<String, String> parametros;

        public RequestPostAsyncTask(OnAsyncTaskListener listener, String peticion, HashMap<String, String> parametros) {
            this.peticion = peticion;
            this.listener = listener;
            this.parametros = parametros;
        }

        @Override
        protected Void doInBackground(Void... params) {
                json = getJSON_Post(peticion, parametros);
                // While the flag set by a 409 is true, the reply is not interpreted, but
                // onPostExecute still reports it to the listener.
                if (!MyApplication.hayQueActualizarApp) {

                    // Any tag other than "sport_card_login" leaves action at -1 and skips all
                    // handling.
                    int action = -1;
                    switch (tag) {
                        case "sport_card_login":
                            action = 0;
                            break;
                        default:
                            break;
                    }
                    switch (action) {
                        case 0:
                            // A null json throws on the first call and is caught here, so a failed
                            // request leaves SPORT_CARD and preferences untouched.
                            try {
                                // success defaults to false, so a reply without a success key is
                                // only logged as an error.
                                boolean success = false;
                                String error_msg = "";
                                String code = "";
                                String status = "";
                                if (json.has(PARAM_SUCCESS) && !json.isNull(PARAM_SUCCESS)) {
                                    success = json.getBoolean(PARAM_SUCCESS);
                                }
                                if (success) {
                                    if (json.has(PARAM_CODE) && !json.isNull(PARAM_CODE)) {
                                        code = json.getString(PARAM_CODE);
                                    }
                                    if (json.has(PARAM_STATUS) && !json.isNull(PARAM_STATUS)) {
                                        status = json.getString(PARAM_STATUS);
                                    }
                                    // Example: {"success":true,"status":"Disabled"} matches
                                    // STATUS_DISABLED and clears the stored session; code and
                                    // status default to empty strings, so missing keys never
                                    // match.
                                    if(code.equalsIgnoreCase(CODE_DELETED) || status.equalsIgnoreCase(STATUS_BLOCKED)||status.equalsIgnoreCase(STATUS_DISABLED)){
                                        SharedPreferences prefs_user = app.getApplicationContext().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = prefs_user.edit();
                                        // Every key is overwritten with an empty string, including
                                        // the saved login credentials.
                                        edit.putString("pref_sport_card_user", "");
                                        edit.putString("pref_sport_card_password", "");
                                        edit.putString("pref_sport_card_name", "");
                                        edit.putString("pref_sport_card_surname", "");
                                        edit.putString("pref_sport_card_image", "");
                                        edit.putString("pref_sport_card_birthdate", "");
                                        edit.putString("pref_sport_card_dni", "");
                                        edit.putString("pref_sport_card_type_suscriber", "");
                                        edit.putString("pref_sport_card_level_access", "");
                                        edit.putString("pref_sport_card_qr_code", "");
                                        edit.putString("pref_sport_card_expiration_date", "");
                                        edit.apply();
                                        // Cleared in memory too, so the rest of the app sees no
                                        // card at once.
                                        MyApplication.SPORT_CARD = null;
                                    } else {
                                        // The parser itself writes the card fields to the same
                                        // preferences file; only the credentials are saved here,
                                        // even when the parser returns null.
                                        MyApplication.SPORT_CARD = SportCardParser.parser(app.getApplicationContext(), json);

                                        SharedPreferences prefs_user = app.getApplicationContext().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = prefs_user.edit();
                                        edit.putString("pref_sport_card_user", user_login);
                                        edit.putString("pref_sport_card_password", password_login);
                                        edit.apply();
                                    }
                                } else {

                                    if (json.has(PARAM_MSG) && !json.isNull(PARAM_MSG)) {
                                        error_msg = json.getString(PARAM_MSG);
                                    }

                                    Log.e("Error", error_msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty output tells the listener that no JSON was received or parsed; json is
            // reset so the task keeps no reply after delivering it.
            String output = "";
            if (json != null) {
                output = json.toString();
                json = null;
            }
            // Runs on the main thread for every outcome, including the 409 case.
            listener.onTaskFinished(output, tag);

        }
    }

    /**
     * Read JSON from a connection with the POST method
     * @param url String URL to read JSON from
     * @param parametros Parameters to send via POST method
     * @return JSONObject with the datos
     */
    private JSONObject getJSON_Post(String url, HashMap<String, String> parametros){
        JSONObject jObj = null;
        String json = "";
        HttpURLConnection urlConnection = null;

        try {
            URL uri = new URL(url);

            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setRequestMethod("POST");

            urlConnection.setRequestProperty("Accept", "application/json");
            // The connection returned by Methods.setHeaders replaces the local one, so all later
            // settings apply to what it returns.
            urlConnection = Methods.setHeaders(app, urlConnection);
            // Basic auth is added only when both configured values are non-empty; the header is
            // "Basic " followed by the Base64 of "user:pass", and NO_WRAP keeps it on one line.
            if(!user.equalsIgnoreCase("") && !pass.equalsIgnoreCase("")) {
                String encoded = new String(Base64.encode((user + ":" + pass).getBytes(), Base64.NO_WRAP));
                urlConnection.setRequestProperty("Authorization", "Basic " + encoded);
            }

                // Either timeout throws, is caught below, and makes the method return null.
                urlConnection.setReadTimeout(10000 /* milliseconds */);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Parameters are form-encoded through Uri.Builder, giving a percent-encoded query
                // such as username=a&password=b in HashMap order; a null value throws on
                // toString() and the method returns null.
                Uri.Builder builder = new Uri.Builder();
                if (parametros != null && parametros.size() > 0) {
                    Iterator<Map.Entry<String, String>> it = parametros.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, String> pairs = it.next();
                        builder.appendQueryParameter(pairs.getKey().toString(), pairs.getValue().toString());
                    }
                }
                String query = builder.build().getEncodedQuery();
                DataOutputStream dStream = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes keeps only the low byte of each char, which is enough because the
                // encoded query is plain ASCII.
                dStream.writeBytes(query);
                dStream.flush();
                dStream.close();

            // Response code
            int statusCode = urlConnection.getResponseCode();

            // Only a 200 reply leads to a body read; any other code returns null.
            if(statusCode == HttpURLConnection.HTTP_OK){

                Methods.checkHeaders(app,urlConnection);

                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                StringBuffer ret = new StringBuffer();
                try {
                    // Decoded as ISO-8859-1; readLine drops line endings and "\n" is added back,
                    // and Content-Length, when sent, only presizes the buffer.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    int clength = urlConnection.getContentLength();
                    if(clength>-1)
                        ret = new StringBuffer(clength);
                    String linea;
                    while((linea = reader.readLine()) != null) {
                        ret.append(linea+"\n");
                    }
                } finally {
                    // Closed in finally so the stream is released even if reading throws.
                    inputStream.close();
                }

                json = ret.toString();
                Log.e("JSON",json + "-");
                try {
                    // An unparsable body is logged and leaves jObj null.
                    jObj = new JSONObject(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("JSON Parser", url + " - Error parsing data ");
                }
            } else {
                // Sets the app-wide flag checked in doInBackground; nothing in this class resets
                // it.
                if(statusCode == 409) {
                    MyApplication.hayQueActualizarApp = true;
                }else
                    Log.e("statusCode",statusCode+"-"+url);

            }
        } catch (Exception e) {
            Log.e("JSON Parser2", " - Error parsing data2");
                e.printStackTrace();
        } finally {
            // Runs on every path, including after exceptions, so the connection is always
            // released.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return jObj;
    }
}
