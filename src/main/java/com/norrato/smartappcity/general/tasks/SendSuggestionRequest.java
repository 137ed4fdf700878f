package com.norrato.smartappcity.general.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emojis.listener.OnAsyncTaskPostListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MultipartUtility;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.models.Suggestion;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends suggestions to the server.
 */
public class SendSuggestionRequest {
    MyApplication app;
    String tag;
    OnAsyncTaskPostListener listener;
    /**
     * Read once when this object is built. The entry point below is appended with no separator, so
     * the joined URL is only well formed if this value ends with a slash.
     */
    private final String URL_REQUEST = MyApplication.URL_SERVER;
    // Entry point
    private final String O_SUGGESTIONS = "suggestions/add";

    /**
     * Suggestion task constructor.
     *
     * @param app      Your application class.
     * @param tag      String to contain the different tags of each task.
     * @param listener OnAsyncTaskPostListener listener for notify the task finished.
     */
    public SendSuggestionRequest(MyApplication app, String tag, OnAsyncTaskPostListener listener) {
        this.app = app;
        this.tag = tag;
        this.listener = listener;
    }

    /**
     * Create and execute the async task for sending a suggestion.
     *
     * @param activity      The activity from return.
     * @param peticion      The complete String url to the call.
     * @param postParameter HashMap with POST parameters of the call.
     * @param image_url     Path of the local stored file.
     */
    private void executeIncidenceTask(Activity activity, String peticion, HashMap<String, String> postParameter, String image_url) {
        // From HONEYCOMB on, plain execute() runs tasks one at a time on a shared serial executor.
        // The thread pool lets this upload start without waiting behind other tasks. Older
        // versions already run execute() on a pool.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new RequestIncidenceAsyncTask(activity, peticion, postParameter, image_url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new RequestIncidenceAsyncTask(activity, peticion, postParameter, image_url).execute();
    }

    /**
     * Sends a suggestion to the server.
     *
     * @param activity   The activity from return.
     * @param suggestion The suggestion information.
     */
    public void sendSuggestion(Activity activity, Suggestion suggestion) {
        String url_service_citizensuggestion = URL_REQUEST + O_SUGGESTIONS;

        HashMap<String, String> postParameter = new HashMap<String, String>();
        postParameter.put("user_id", MyApplication.USER_ID);
        postParameter.put("thematic_id", suggestion.thematic_id);
        postParameter.put("name", suggestion.name_user);
        postParameter.put("surnames", suggestion.surnames_user);
        postParameter.put("dni", suggestion.dni_user);
        postParameter.put("email", suggestion.email_user);
        postParameter.put("phone", suggestion.phone_user);
        postParameter.put("subject", suggestion.subject);
        postParameter.put("text", suggestion.text);
        postParameter.put("address", suggestion.address);
        postParameter.put("city", suggestion.city);
        postParameter.put("origin", "android");
        // Coordinates are sent only when validateLocation accepts them. Otherwise lat and lng are
        // left out of the request rather than sent empty.
        if (Methods.validateLocation(suggestion.latitude, suggestion.longitude)) {
            postParameter.put("lat", suggestion.latitude);
            postParameter.put("lng", suggestion.longitude);
        }
        postParameter.put("created_at", suggestion.date_suggestion);
        postParameter.put("suggestion_type", suggestion.type_file + "");
        postParameter.put("entity_type", suggestion.type + "");

        executeIncidenceTask(activity, url_service_citizensuggestion, postParameter, suggestion.url_file);

    }

    /**
     * Return JSON response to the given suggestions request.
     *
     * @param peticion      The complete String url to the call.
     * @param postParameter HashMap with POST parameters of the call.
     * @param image_url     Path of the local stored file.
     * @return a JSON response to the given suggestions request.
     */
    private JSONObject getJSONPostIncidence(String peticion, HashMap<String, String> postParameter, String image_url) {
        try {
            MultipartUtility multipart = new MultipartUtility(app, peticion, "UTF-8");

            // A null or empty map sends no form fields, only the url field added below.
            if (postParameter != null && postParameter.size() > 0) {
                for (Map.Entry<String, String> entry : postParameter.entrySet()) {
                    // A null value throws here. The outer catch then returns null, and the request
                    // is never finished.
                    multipart.addFormField(entry.getKey().toString(), entry.getValue().toString());
                }
            }

            // The server always gets a url field. It holds the file itself when the path names an
            // existing file, and is an empty form field otherwise.
            if (image_url != null && !image_url.equalsIgnoreCase("")) {

                try {
                    File file = new File(image_url);
                    Log.e("url", image_url);
                    if (file != null && file.exists()) {
                        multipart.addFilePart("url", file);
                    } else
                        multipart.addFormField("url", "");
                } catch (Exception e) {

                    multipart.addFormField("url", "");
                }
            } else {

                multipart.addFormField("url", "");
            }
            return multipart.finish();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null means the request failed, whether in building or in sending. onPostExecute then
        // reports an empty string.
        return null;
    }

    // Class for launching a single request.
    class RequestIncidenceAsyncTask extends AsyncTask<Void, Void, Void> {
        // Local variable declaration

        /**
         * JSON to be filled with POST request result data.
         */
        JSONObject json;

        /**
         * ProressDialog shown when the task starts.
         */
        ProgressDialog pd;

        /**
         * The complete String url to the call.
         */
        String peticion;

        /**
         * HashMap with POST parameters of the call.
         */
        HashMap<String, String> parametros;

        /**
         * Path of the local stored file.
         */
        String url_file;

        /**
         * Task class constructor.
         *
         * @param activity      The activity from return.
         * @param peticion      The complete String url to the call.
         * @param postParameter HashMap with POST parameters of the call.
         * @param image_url     Path of the local stored file.
         */
        public RequestIncidenceAsyncTask(Activity activity, String peticion,
                                         HashMap<String, String> postParameter, String image_url) {
            this.peticion = peticion;
            this.parametros = postParameter;
            this.url_file = image_url;


            // The dialog is built in the constructor, so the task must be created where the
            // activity's UI may be touched. The user cannot cancel it, and it stays until
            // onPostExecute dismisses it.
            pd = new ProgressDialog(activity);
            pd.setCancelable(false);
            pd.setMessage(activity.getString(R.string.sending_issue));
        }

        // Actions before the AsyncTask.
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        //Actions during the AsyncTask
        @Override
        protected Void doInBackground(Void... params) {

            // This runs off the main thread. json is read back in onPostExecute, which AsyncTask
            // runs on the main thread after this returns.
            json = getJSONPostIncidence(peticion, parametros, url_file);

            return null;
        }

        //Actions after the AsyncTask.
        @Override
        protected void onPostExecute(Void v) {
            // The listener receives an empty string on failure, never null.
            String result = "";
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (json != null) {
                result = json.toString();
                Log.e("response", result + "-");
                json = null;
            }
            // Only the post_suggestion tag notifies the listener, and any other tag ends silently.
            // A null tag throws NullPointerException in the switch.
            switch (tag) {
                case "post_suggestion":
                    listener.onTaskFinishedSend(result, tag);
                    break;
                default:
                    break;
            }
        }
    }
}
