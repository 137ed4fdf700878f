/*
 * Sends card login, activation and deactivation requests for a sports service to the app server on
 * background threads, then hands the raw JSON reply text back to a listener. Each public request
 * method builds a map of form parameters and starts a POST task. The task makes the HTTP call, may
 * parse or log the reply depending on the tag, and then calls onTaskFinished on the UI thread with
 * the reply text and the tag given at construction. The instance tag, not the method called,
 * decides the post-processing. Activation also reads shared preferences and sets static fields on
 * MyApplication.
 */
package com.norrato.smartappcity.tarjeta_virtual.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.models.LoyaltyUser;
import com.norrato.smartappcity.loyalty.parser.InfoScansParser;
import com.norrato.smartappcity.loyalty.parser.PromosParser;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;
import com.norrato.smartappcity.tarjeta_virtual.parser.LogroUserParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds a single listener and tag, and every request it starts reports back under
 * that tag, so callers need an instance per tag.
 */
public class LogroDeporteRequest {
    /**
     * Endpoint file names; each request URL is URL_REQUEST followed by one of these, e.g.
     * URL_SERVER + "logrono_deportes/" + "login.json".
     */
    private final static String O_LOGIN = "login.json";
    private final static String O_ACTIVATE = "activate.json";
    private final static String O_DEACTIVATE = "deactivate.json";
    private final static String O_DEACTIVATE_ALL_CARDS = "deactivateCards.json";

    private final String URL_REQUEST = MyApplication.URL_SERVER+"logrono_deportes/";

    /**
     * Form field names sent in the POST body; PARAM_SUSCRIBERS_ARRAY is only used with an index
     * suffix such as "suscriber_ids[0]".
     */
    private final static String PARAM_SUSCRIBER_ID = "suscriber_id";
    private final static String PARAM_PIN = "pin";
    private final static String PARAM_BIRTHDATE = "birthdate";
    private final static String PARAM_USERNAME = "username";
    private final static String PARAM_PASSWORD = "password";
    private final static String PARAM_TYPE = "type";
    private final static String PARAM_ACTIVE_NUMBER = "active_number";
    private final static String PARAM_SUSCRIBERS_ARRAY = "suscriber_ids";

    /**
     * HTTP Basic credentials; each of the three request helpers adds an Authorization header only
     * while both strings are non-empty.
     */
    String user = "admin";
    String pass = "PASSWORD_PLACEHOLDER";
    MyApplication app;
    OnAsyncTaskListener listener;
    String tag;
    /**
     * Hold the credentials passed to the most recent loginSuscriber or loginUser call.
     */
    String user_login="";
    String password_login="";

    /**
     * The tag selects which branch of doInBackground runs in either task and is echoed back to the
     * listener.
     */
    public LogroDeporteRequest(MyApplication app, OnAsyncTaskListener listener, String tag) {
        this.app = app;
        this.tag = tag;
        this.listener = listener;
    }

    /**
     * Posts a subscriber login with type "suscriber", sending the subscriber id and birthdate
     * along with the number of the first active card stored on the device.
     */
    public void loginSuscriber(String suscriber_id, String birthdate) {
        String url = URL_REQUEST+O_LOGIN;
        user_login = suscriber_id;
        password_login = birthdate;
        HashMap<String,String> parameters = new HashMap<>();


        parameters.put(PARAM_SUSCRIBER_ID, suscriber_id);
        parameters.put(PARAM_BIRTHDATE, birthdate);

        ArrayList<LogroUser> lista = new ArrayList<>();
        int count = 0;
        try {
            // A database failure leaves count at 0, so the login still goes out with an empty
            // active_number and does not abort.
            lista = MyApplication.db.getLogroUsersActive();
            count = lista.size();
        } catch (Exception error) {
            error.printStackTrace();
        }
        if (count>0) {
            // Only the first active card's number is sent, even when several are active.
            parameters.put(PARAM_ACTIVE_NUMBER, lista.get(0).number);
        }
        else {
            parameters.put(PARAM_ACTIVE_NUMBER, "");
        }
        parameters.put(PARAM_TYPE, "suscriber");

        executeTaskPost(listener, url, parameters);
    }


    /**
     * Posts the subscriber id and password to the deactivate endpoint; the reply reaches the
     * listener untouched unless the tag matches a case in doInBackground.
     */
    public void deactivate(String suscriber_id, String password) {
        String url = URL_REQUEST+O_DEACTIVATE;
        HashMap<String ,String > parameters = new HashMap<>();

        parameters.put(PARAM_SUSCRIBER_ID, suscriber_id);
        parameters.put(PARAM_PASSWORD, password);

        executeTaskPost(listener, url, parameters);
    }

    /**
     * Sends one indexed field per subscriber. For ["a","b"], the fields are suscriber_ids[0]=a and
     * suscriber_ids[1]=b. The body order follows HashMap iteration, but the index in each key
     * keeps the list position.
     */
    public void deactivateAllCards(final ArrayList<String > lista_suscribers) {
        String url = URL_REQUEST+O_DEACTIVATE_ALL_CARDS;
        HashMap<String ,String > parameters = new HashMap<>();

        int count = lista_suscribers.size();
        for (int i=0; i<count; i++) {
            parameters.put(PARAM_SUSCRIBERS_ARRAY+"["+i+"]", lista_suscribers.get(i));
        }

        executeTaskPost(listener, url, parameters);
    }

    /**
     * Same login endpoint as loginSuscriber but with username and password and type "user"; the
     * active card number is found the same way.
     */
    public void loginUser(String username, String password) {
        String url = URL_REQUEST+O_LOGIN;
        user_login = username;
        password_login = password;
        HashMap<String,String> parameters = new HashMap<>();


        parameters.put(PARAM_USERNAME, username);
        parameters.put(PARAM_PASSWORD, password);

        ArrayList<LogroUser> lista = new ArrayList<>();
        int count = 0;
        try {
            lista = MyApplication.db.getLogroUsersActive();
            count = lista.size();
        } catch (Exception error) {
            error.printStackTrace();
        }
        if (count>0) {
            parameters.put(PARAM_ACTIVE_NUMBER, lista.get(0).number);
        }
        else {
            parameters.put(PARAM_ACTIVE_NUMBER, "");
        }
        parameters.put(PARAM_TYPE, "user");

        executeTaskPost(listener, url, parameters);
    }

    /**
     * Registers this device for a card. It refreshes the push token, reads the app version, reuses
     * or creates a persistent card uuid, and posts these with OS and device details.
     */
    public void activate(String suscriber_id, String pin) {
        String url = URL_REQUEST+O_ACTIVATE;
        HashMap<String, String> parametros = new HashMap<>();


        PackageInfo pInfo;
        try {
            // The token fetch and the package lookup share one try block. If getToken throws, the
            // package lookup is skipped, pInfo is null and app_version is sent as "".
            MyApplication.TOKEN = FirebaseInstanceId.getInstance().getToken();

            pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            pInfo = null;
        }
        String version = (pInfo != null) ? pInfo.versionName : "";



        SharedPreferences prefs =  app.getApplicationContext().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String tarjeta_uuid = prefs.getString("preferences_tarjeta_uuid", "");
        // On the first activation no uuid is stored, so one is taken from Methods.getDeviceId and
        // saved. Later activations reuse the saved value, so the server keeps seeing the same
        // uuid.
        if (tarjeta_uuid.equalsIgnoreCase("")) {
            tarjeta_uuid = Methods.getDeviceId(app);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("preferences_tarjeta_uuid", tarjeta_uuid);
            editor.apply();
        }
        // Publishes the uuid app-wide for other code that reads MyApplication.TARJETA_UUID.
        MyApplication.TARJETA_UUID = tarjeta_uuid;

        parametros.put(PARAM_SUSCRIBER_ID, suscriber_id);
        parametros.put(PARAM_PIN, pin);
        parametros.put("uuid", tarjeta_uuid);
        parametros.put("os", "Android");
        parametros.put("os_version", Build.VERSION.RELEASE);
        parametros.put("app_version", version);

        // A null push token is sent as an empty string rather than omitted.
        parametros.put("token", MyApplication.TOKEN != null ? MyApplication.TOKEN : "");
        parametros.put("name", "Android");
        parametros.put("device_type", Build.MANUFACTURER+" "+Build.MODEL);

        executeTaskPost(listener, url, parametros);
    }



    /**
     * Runs getJSON_Post off the UI thread. The json field carries the parsed reply from
     * doInBackground to onPostExecute, and it stays null when the request or parse failed.
     */
    class RequestPostAsyncTask extends AsyncTask<Void, Void, Void> {
        String peticion;
        OnAsyncTaskListener listener;
        HashMap<String,String> parametros;
        JSONObject json;


        public RequestPostAsyncTask(OnAsyncTaskListener listener, String peticion, HashMap<String, String> parametros) {
            this.peticion = peticion;
            this.listener = listener;
            this.parametros = parametros;
        }

        @Override
        protected Void doInBackground(Void... params) {
            json = getJSON_Post(peticion, parametros);

            // Switches on the outer instance tag, not on a field of the task. The three login tags
            // share one handling path.
            switch (tag) {
                case "tarjeta_login":
                case "tarjeta_login_activate":
                case "tarjeta_login_click_card":
                    try {
                        boolean success = false;
                        // A missing or null "success" counts as failure.
                        if(json.has("success") && !json.isNull("success")){
                            success = json.getBoolean("success");
                        }

                        if (success) {
                            // On success, the whole reply is handed to LogroUserParser on this
                            // background thread, before the listener is notified.
                            LogroUserParser.parser(app.getApplicationContext(), json);
                        }
                        else {
                            String error = "";
                            if(json.has("error") && !json.isNull("error")){
                                error = json.getString("error");
                            }
                            Log.e("Error", error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // For activation the reply is only checked so a failure can be logged; success or
                // not, the listener still gets the full reply text.
                case "tarjeta_activate":
                    try {
                        boolean success = false;
                        if(json.has("success") && !json.isNull("success")){
                            success = json.getBoolean("success");
                        }

                        if (!success) {
                            String error = "";
                            if(json.has("error") && !json.isNull("error")){
                                error = json.getString("error");
                            }
                            Log.e("Error", error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // No background processing for these tags; the reply goes straight to the
                // listener.
                case "deactivate_all_cards":
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            String json_string = "";
            if (json!=null) {
                json_string = json.toString();
                json = null;
            }

            listener.onTaskFinished(json_string, tag);
        }
    }

    /**
     * GET counterpart of RequestPostAsyncTask; its tags store loyalty data through parsers and the
     * loyalty database before the listener is called.
     */
    class RequestAsyncTask extends AsyncTask<Void, Void, Void> {
        String peticion;
        OnAsyncTaskListener listener;
        HashMap<String,String> parametros;
        JSONObject json;


        public RequestAsyncTask(OnAsyncTaskListener listener, String peticion, HashMap<String, String> parametros) {
            this.peticion = peticion;
            this.listener = listener;
            this.parametros = parametros;
        }

        @Override
        protected Void doInBackground(Void... params) {
            json = getJSON_Get(peticion, parametros);

            switch (tag) {
                case "info_comm_user_promos":
                    try {
                        // The "result" array of promotions goes to PromosParser; a missing array
                        // throws and is caught, so nothing is stored.
                        JSONArray result = json.getJSONArray("result");
                        PromosParser.parser(app.getApplicationContext(), result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "info_comm_user":
                    try {
                        // Every field is read with getString, so a single missing key throws
                        // before the new LoyaltyUser is assigned, and
                        // MyApplication.user_fidelizacion keeps its previous value.
                        JSONObject result = json.getJSONObject("result").getJSONObject("User");
                        String comm_user_id = result.getString("id");
                        String email = result.getString("email");
                        String name = result.getString("name");
                        String phone = result.getString("phone");
                        String lastname = result.getString("lastname");
                        String points = result.getString("points");
                        String scans = result.getString("scans");
                        String participations = result.getString("participations");
                        String comercios = result.getString("comercios");
                        String token = result.getString("token");
                        String push_token = result.getString("push_token");

                        MyApplication.user_fidelizacion = new LoyaltyUser(comm_user_id, name, lastname, email, phone, points, participations, scans, comercios, token, push_token);
                        LoyaltyDatabaseHelper db = LoyaltyDatabaseHelper.getHelper(app.getApplicationContext());
                        // Insert-or-update keyed on the server user id, so repeated fetches
                        // refresh one row instead of adding duplicates.
                        if (db.existeLoyaltyUser(comm_user_id)) {
                            db.updateLoyaltyUser(MyApplication.user_fidelizacion);
                        }
                        else {
                            db.addLoyaltyUser(MyApplication.user_fidelizacion);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "info_comm_user_scans":
                    try {
                        JSONArray result = json.getJSONArray("result");
                        // The "result" array of scans goes to InfoScansParser, with the same
                        // catch-and-skip behaviour as promotions.
                        InfoScansParser.parser(app.getApplicationContext(), result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            String json_string = "";
            if (json!=null) {
                json_string = json.toString();
                json = null;
            }

            listener.onTaskFinished(json_string, tag);
        }


    }


    /**
     * From API 11 on, plain execute() runs tasks one at a time, so executeOnExecutor with
     * THREAD_POOL_EXECUTOR lets requests run in parallel. Older versions fall back to execute().
     */
    private void executeTask(OnAsyncTaskListener listener, String url, HashMap<String,String> parameters) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  {
            new RequestAsyncTask(listener, url, parameters).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }else {
            new RequestAsyncTask(listener, url, parameters).execute();
        }
    }

    /**
     * POST twin of executeTask; every public request method goes through here.
     */
    private void executeTaskPost(OnAsyncTaskListener listener, String url, HashMap<String,String> parameters) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  {
            new RequestPostAsyncTask(listener, url, parameters).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }else {
            new RequestPostAsyncTask(listener, url, parameters).execute();
        }
    }



    /**
     * Builds a GET URL by appending only the parameter values, not their keys, in HashMap
     * iteration order. For example, base ".../x/" with a single value "42" becomes ".../x/42".
     * Values are appended as given.
     */
    private JSONObject getJSON_Get(String url, HashMap<String,String> parametros) {
        JSONObject jObj = null;

        try {
            //Cogemos los valores de los parametros
            if (parametros!=null && parametros.size()>0) {
                Set<HashMap.Entry<String, String>> entrada;
                entrada = parametros.entrySet();

                Iterator it = entrada.iterator();
                while (it.hasNext()) {
                    HashMap.Entry e = (HashMap.Entry)it.next();

                    url += e.getValue();
                }
            }


            Log.e("PETICION", url);

            HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(url).openConnection()));
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("accept-charset", "UTF-8");

            // Methods.setHeaders returns the connection it configured, so the result is reassigned
            // before more headers are added.
            urlConnection = Methods.setHeaders(app, urlConnection);
            if (!user.equalsIgnoreCase("") && !pass.equalsIgnoreCase("")) {
                String user_password = user + ":" + pass;
                // Encodes "user:pass" in Base64 with NO_WRAP so no line break ends up inside the
                // header value.
                String encoding = "Basic " + new String(android.util.Base64.encode(user_password.getBytes(), android.util.Base64.NO_WRAP));
                urlConnection.setRequestProperty("Authorization", encoding);
            }

            // Up to 15 s to connect and 10 s for each read before an exception ends the request
            // with a null result.
            urlConnection.setReadTimeout(10000); //milliseconds
            urlConnection.setConnectTimeout(15000); //milliseconds


            // getResponseCode is what actually sends the request and waits for the status line.
            int statusCode = urlConnection.getResponseCode();

            if(statusCode ==  HttpURLConnection.HTTP_OK){
                Methods.checkHeaders(app, urlConnection);
                InputStream it = new BufferedInputStream(urlConnection.getInputStream());
                // Decodes the body as ISO-8859-1, one char per byte. readLine strips line breaks,
                // so "\n" is added back after each line.
                BufferedReader rd = new BufferedReader(new InputStreamReader(it, "iso-8859-1"), 8);
                int total = urlConnection.getContentLength();
                // Content-Length presizes the buffer when the server sends it; getContentLength
                // returns -1 when it is unknown.
                StringBuffer sb = (total > -1) ? new StringBuffer(total) : new StringBuffer();
                String line = "";

                while ((line = rd.readLine()) != null) {
                    sb.append(line + "\n");
                }
                it.close();
                String json_string = sb.toString();
                try {
                    // A body that is not a JSON object leaves jObj null, which the task later
                    // turns into "".
                    jObj = new JSONObject(json_string);
                } catch (Exception e) {
                    Log.e("JSON Parser", url + " - Error parsing data ");
                }

            }
            else if (statusCode == HttpURLConnection.HTTP_CONFLICT) { //409
                // Status 409 sets the app-wide flag hayQueActualizarApp and returns null instead
                // of a reply.
                MyApplication.hayQueActualizarApp = true;
            }
            else {
                Log.e("statusCode", statusCode + "-" + url );
            }


        } catch (Exception e) {
            // Any I/O or URL failure ends here, and the method returns null.
            Log.e("JSON Parser2", " - Error parsing data2");
            e.printStackTrace();
        }

        return jObj;
    }

    /**
     * Posts the parameters as a URL-encoded form body and returns the reply parsed as a JSON
     * object, or null on any failure, with the same status handling as getJSON_Get.
     */
    private JSONObject getJSON_Post(String url, HashMap<String,String> parametros) {
        JSONObject jObj = null;

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(url).openConnection()));
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept","application/json");

            urlConnection = Methods.setHeaders(app, urlConnection);
            if (!user.equalsIgnoreCase("") && !pass.equalsIgnoreCase("")) {
                String user_password = user + ":" + pass;
                String encoding = "Basic " + new String(android.util.Base64.encode(user_password.getBytes(), android.util.Base64.NO_WRAP));
                urlConnection.setRequestProperty("Authorization", encoding);
            }

            urlConnection.setReadTimeout(10000); //milliseconds
            urlConnection.setConnectTimeout(15000); //milliseconds
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);



            // appendQueryParameter percent-encodes each key and value, and getEncodedQuery joins
            // them as "k1=v1&k2=v2". For example, pin "1 2" becomes "pin=1%202".
            Uri.Builder builder = new Uri.Builder();

            if (parametros!=null && parametros.size()>0) {

                Set<HashMap.Entry<String, String>> entrada;
                entrada = parametros.entrySet();

                for (Map.Entry<String, String> entry : entrada) {
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
            }

            String query = builder.build().getEncodedQuery();



            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

            // writeBytes keeps only the low byte of each char. The encoded query is plain ASCII,
            // so nothing is lost.
            wr.writeBytes(query);

            wr.flush();
            wr.close();


            // The status is read only after the body is flushed and closed, which completes the
            // request.
            int statusCode = urlConnection.getResponseCode();

            if(statusCode ==  HttpURLConnection.HTTP_OK){
                Methods.checkHeaders(app, urlConnection);
                InputStream it = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader rd = new BufferedReader(new InputStreamReader(it, "iso-8859-1"), 8);
                int total = urlConnection.getContentLength();
                StringBuffer sb = (total > -1) ? new StringBuffer(total) : new StringBuffer();
                String line = "";

                try {
                    while ((line = rd.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } finally {
                    it.close();
                    urlConnection.disconnect();
                }
                String json_string = sb.toString();
                try {
                    jObj = new JSONObject(json_string);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("JSON Parser", url + " - Error parsing data ");
                }

            }
            else if (statusCode == HttpURLConnection.HTTP_CONFLICT) { //409
                MyApplication.hayQueActualizarApp = true;
            }
            else {
                Log.e("statusCode", statusCode + "-" + url );
            }
            // Reached on the 409 and other non-200 paths too, so those connections are released as
            // well.
            urlConnection.disconnect();


        } catch (Exception e) {
            Log.e("JSON Parser2", " - Error parsing data2");
            e.printStackTrace();
        }

        return jObj;
    }

    /**
     * Posts a profile registration built from stored preferences (email, password, name, last
     * name, phone) together with device details and the push token, and returns the reply as JSON
     * or null.
     */
    private JSONObject getJSON_PostUser(String url) {
        SharedPreferences prefs = app.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String email = prefs.getString("preferences_comm_user_email", "");
        String password = prefs.getString("preferences_comm_user_password", "");
        String name = prefs.getString("preferences_comm_user_name", "");
        String lastname = prefs.getString("preferences_comm_user_lastname", "");
        String phone = prefs.getString("preferences_comm_user_phone", "");
        prefs.getString("preferences_comm_user_token", "");

        JSONObject jObj = null;

        PackageInfo pInfo;
        try {
            MyApplication.TOKEN = FirebaseInstanceId.getInstance().getToken();

            pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            pInfo = null;
        }
        String version = pInfo.versionName;
        // Takes the uuid directly from Methods.getDeviceId rather than from the card uuid saved by
        // activate.
        String tarjeta_uuid = Methods.getDeviceId(app);

        HashMap<String,String> parametros = new HashMap<>();

        parametros.put("uuid", tarjeta_uuid);
        parametros.put("os", "Android");
        parametros.put("os_version", Build.VERSION.RELEASE);
        parametros.put("app_version", version);

        parametros.put("push_token", MyApplication.TOKEN != null ? MyApplication.TOKEN : "");
        parametros.put("email", email);
        parametros.put("password", password);
        parametros.put("name", name);
        parametros.put("phone", phone);
        parametros.put("lastname", lastname);
        parametros.put("device_type", Build.MANUFACTURER + " " + Build.MODEL);

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) ((new URL(url).openConnection()));
            urlConnection.setRequestMethod("POST");
            // Declares the form content type explicitly, unlike getJSON_Post, which relies on the
            // connection default.
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept", "application/json");

            urlConnection = Methods.setHeaders(app, urlConnection);
            if (!user.equalsIgnoreCase("") && !pass.equalsIgnoreCase("")) {
                String user_password = user + ":" + pass;
                String encoding = "Basic " + new String(android.util.Base64.encode(user_password.getBytes(), android.util.Base64.NO_WRAP));
                urlConnection.setRequestProperty("Authorization", encoding);
            }

            urlConnection.setReadTimeout(10000); //milliseconds
            urlConnection.setConnectTimeout(15000); //milliseconds
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);



            // Encodes the body the same way as getJSON_Post.
            Uri.Builder builder = new Uri.Builder();

            if (parametros!=null && parametros.size()>0) {

                Set<HashMap.Entry<String, String>> entrada;
                entrada = parametros.entrySet();

                for (Map.Entry<String, String> entry : entrada) {
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
            }

            String query = builder.build().getEncodedQuery();



            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

            wr.writeBytes(query);

            wr.flush();
            wr.close();


            // Same status handling as the other helpers: 200 parses the body, 409 raises the
            // update flag, anything else is logged and returns null.
            int statusCode = urlConnection.getResponseCode();

            if(statusCode ==  HttpURLConnection.HTTP_OK){
                Methods.checkHeaders(app, urlConnection);
                InputStream it = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader rd = new BufferedReader(new InputStreamReader(it, "iso-8859-1"), 8);
                int total = urlConnection.getContentLength();
                StringBuffer sb = (total > -1) ? new StringBuffer(total) : new StringBuffer();
                String line = "";

                // Reads the body line by line as ISO-8859-1, adding back the "\n" that readLine
                // removes.
                while ((line = rd.readLine()) != null) {
                    sb.append(line + "\n");
                }
                it.close();
                String json_string = sb.toString();
                try {
                    jObj = new JSONObject(json_string);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("JSON Parser", url + " - Error parsing data ");
                }

            }
            else if (statusCode == HttpURLConnection.HTTP_CONFLICT) { //409
                // A 409 here sets the same app-wide update flag as the other two helpers.
                MyApplication.hayQueActualizarApp = true;
            }
            else {
                Log.e("statusCode", statusCode + "-" + url );
            }


        } catch (Exception e) {
            Log.e("JSON Parser2", " - Error parsing data2");
            e.printStackTrace();
        }

        return jObj;
    }



}
