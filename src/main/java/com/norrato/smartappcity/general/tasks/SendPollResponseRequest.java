/*
 * Sends one poll response, or a batch of them, to the server in a form-encoded POST and passes the
 * reply to an OnAsyncTaskPostListener along with the caller's tag. Both public methods turn each
 * poll and its checked answers into indexed keys and start the inner AsyncTask. That task can show
 * a non-cancelable dialog while getJSONPost runs in the background. The listener receives the JSON
 * text after a 200 or 201 reply that parses, and an empty string otherwise. A 409 reply sets
 * MyApplication.hayQueActualizarApp.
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
import com.norrato.smartappcity.polls.models.Poll;
import com.norrato.smartappcity.polls.models.PollAnswer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendPollResponseRequest {
    MyApplication app;
    String tag;
    OnAsyncTaskPostListener listener;
    boolean showDialog = false;

    private final String URL_REQUEST = MyApplication.URL_SERVER;
    private final String O_POLL_RESPONSE_ADD = "poll_responses/add";//Agregar una respuesta

    /**
     * Field names placed inside the bracketed keys; the poll index goes in front, and answer
     * fields nest under poll_answers with their own index.
     */
    private final String PARAM_RESPONSE_DATE = "response_date";
    private final String PARAM_USER_ID = "user_id";
    private final String PARAM_POLL_ID = "poll_id";
    private final String PARAM_COMMENTS = "comments";
    private final String PARAM_ANSWERS = "poll_answers";
    private final String PARAM_ANSWER_QUESTION_ID = "poll_question_id";
    private final String PARAM_ANSWER_CHOICE_ID = "poll_choice_id";
    private final String PARAM_ANSWER_TEXT = "text";

    public SendPollResponseRequest(MyApplication app, String tag, OnAsyncTaskPostListener listener, boolean showDialog) {
        this.app = app;
        this.tag = tag;
        this.listener = listener;
        this.showDialog = showDialog;
    }

    /**
     * From API 11 the task runs on the shared thread pool instead of the default serial executor;
     * earlier versions only offer execute().
     */
    private void executeTask(Activity activ, String peticion, HashMap<String, String> parametros) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new RequestHealthyAsyncTask(activ, peticion, parametros).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new RequestHealthyAsyncTask(activ, peticion, parametros).execute();
        }
    }

    /**
     * Sends one poll under index 0, so its keys match those of the first poll in a batch from
     * sendPollArrayResponse; each value is also written to the error log.
     */
    public void sendPollResponse(Activity activ, Poll poll) {
        String urlgetTask = URL_REQUEST + O_POLL_RESPONSE_ADD;
        HashMap<String, String> postValues = new HashMap<>();

        postValues.put("0" + "[" + PARAM_RESPONSE_DATE + "]", poll.responseDate);
        // The user id comes from the static MyApplication.USER_ID, not from the poll.
        postValues.put("0" + "[" + PARAM_USER_ID + "]", MyApplication.USER_ID);
        postValues.put("0" + "[" + PARAM_POLL_ID + "]", poll.id);
        // A null comment is sent as an empty string; the other fields are sent as they are.
        postValues.put("0" + "[" + PARAM_COMMENTS + "]", poll.comments != null ? poll.comments : "");

        Log.e(PARAM_RESPONSE_DATE, poll.responseDate);
        Log.e(PARAM_USER_ID, MyApplication.USER_ID);
        Log.e(PARAM_POLL_ID, poll.id);
        Log.e(PARAM_COMMENTS, poll.comments != null ? poll.comments : "");


        //Ahora la lista
        ArrayList<PollAnswer> checkedAnswers = poll.getCheckedAnswers();

        // Only answers returned by getCheckedAnswers are sent, numbered by their position in that
        // list.
        int countAnswer = 0;
        for (PollAnswer pollAnswer : checkedAnswers) {
            // Example: a poll with two checked answers gives four poll keys plus three per answer,
            // ten entries in all, the last being 0[poll_answers][1][text].
            postValues.put("0" + "[" + PARAM_ANSWERS + "]" + "[" + countAnswer + "]" + "[" + PARAM_ANSWER_QUESTION_ID + "]", pollAnswer.id_question);
            Log.e(PARAM_ANSWERS + "[" + countAnswer + "]" + "[" + PARAM_ANSWER_QUESTION_ID + "]", pollAnswer.id_question);
            postValues.put("0" + "[" + PARAM_ANSWERS + "]" + "[" + countAnswer + "]" + "[" + PARAM_ANSWER_CHOICE_ID + "]", pollAnswer.id);
            Log.e(PARAM_ANSWERS + "[" + countAnswer + "]" + "[" + PARAM_ANSWER_CHOICE_ID + "]", pollAnswer.id);
            postValues.put("0" + "[" + PARAM_ANSWERS + "]" + "[" + countAnswer + "]" + "[" + PARAM_ANSWER_TEXT + "]", pollAnswer.text);
            Log.e(PARAM_ANSWERS + "[" + countAnswer + "]" + "[" + PARAM_ANSWER_TEXT + "]", pollAnswer.text);
            countAnswer++;
        }

        executeTask(activ, urlgetTask, postValues);
    }

    /**
     * Uses the same layout as sendPollResponse, with each poll's list position as the leading
     * index, so the second poll's id goes under "1[poll_id]". Nothing is logged here, and an empty
     * list still starts the task, which then posts no body.
     */
    public void sendPollArrayResponse(Activity activ, ArrayList<Poll> pollList) {
        String urlgetTask = URL_REQUEST + O_POLL_RESPONSE_ADD;
        HashMap<String, String> postValues = new HashMap<>();

        int countArray = 0;
        for (Poll poll : pollList) {
            postValues.put(countArray + "[" + PARAM_RESPONSE_DATE + "]", poll.responseDate);
            postValues.put(countArray + "[" + PARAM_USER_ID + "]", MyApplication.USER_ID);
            postValues.put(countArray + "[" + PARAM_POLL_ID + "]", poll.id);
            postValues.put(countArray + "[" + PARAM_COMMENTS + "]", poll.comments != null ? poll.comments : "");


            //Ahora la lista
            ArrayList<PollAnswer> checkedAnswers = poll.getCheckedAnswers();

            int countAnswer = 0;
            for (PollAnswer pollAnswer : checkedAnswers) {
                postValues.put(countArray + "[" + PARAM_ANSWERS + "]" + "[" + countAnswer + "]" + "[" + PARAM_ANSWER_QUESTION_ID + "]", pollAnswer.id_question);
                postValues.put(countArray + "[" + PARAM_ANSWERS + "]" + "[" + countAnswer + "]" + "[" + PARAM_ANSWER_CHOICE_ID + "]", pollAnswer.id);
                postValues.put(countArray + "[" + PARAM_ANSWERS + "]" + "[" + countAnswer + "]" + "[" + PARAM_ANSWER_TEXT + "]", pollAnswer.text);
                countAnswer++;
            }

            countArray++;
        }

        executeTask(activ, urlgetTask, postValues);
    }

    /**
     * Runs one POST for the enclosing instance and reads showDialog, listener and tag from it.
     */
    class RequestHealthyAsyncTask extends AsyncTask<Void, Void, Void> {
        String peticion;
        HashMap<String, String> parametros;
        JSONObject json;

        ProgressDialog pd;

        public RequestHealthyAsyncTask(Activity activ, String peticion, HashMap<String, String> parametros) {
            this.peticion = peticion;
            this.parametros = parametros;

            // The Activity is used only for the dialog and its message, which is created only when
            // showDialog is set.
            if (showDialog) {
                pd = new ProgressDialog(activ);
                pd.setCancelable(false);
                pd.setMessage(activ.getString(R.string.sending_poll));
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
            // The dialog is closed before the listener is called.
            if (pd!=null && pd.isShowing() && showDialog){
                pd.dismiss();
            }

            String data = "";
            // data stays "" when getJSONPost returned null, so the listener hears about every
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

    /**
     * Blocks on I/O and returns the parsed reply, or null for any status other than 200 or 201, an
     * unparsable body, or an exception.
     */
    private JSONObject getJSONPost(String url, HashMap<String, String> postValues) {
        JSONObject jObj = null;
        HttpURLConnection urlCon = null;
        // Declared outside the try so the finally block can close the stream if reading throws
        // partway; after a normal read the second close has no effect, since Closeable allows
        // closing an already closed stream.
        InputStream inputStr = null;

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

            // Must come before getOutputStream, because request headers can no longer be changed
            // once the connection is open.
            urlCon= Methods.setHeaders(app,urlCon);

            Uri.Builder builder = new Uri.Builder();

            if (postValues != null && postValues.size() > 0) {

                //Añadimos los valores
                for (Map.Entry<String, String> entry : postValues.entrySet()) {
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
                // Uri.Builder encodes values as UTF-8 percent escapes, so a text answer "Sí"
                // becomes "S%C3%AD"; the result is ASCII, which writeBytes copies byte for byte.
                String argu = builder.build().getEncodedQuery();

                DataOutputStream printout = new DataOutputStream(urlCon.getOutputStream ());
                printout.writeBytes(argu);
                printout.flush ();
                printout.close ();
            }

            // Sends the request if needed and waits for the status; only 200 and 201 lead to
            // reading a body.
            int statusCode = urlCon.getResponseCode();

            if (statusCode ==  200 || statusCode ==  201) {
                Methods.checkHeaders(app,urlCon);

                inputStr = new BufferedInputStream(urlCon.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStr, "iso-8859-1"), 8);

                // Used only as the buffer's starting size; -1 means the length is unknown and
                // keeps the default.
                int l=urlCon.getContentLength();
                StringBuffer sb = new StringBuffer();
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
                // A 409 sets the shared update flag; other statuses are logged with the URL, and
                // null is returned.
                if (statusCode == 409) {
                    MyApplication.hayQueActualizarApp = true;
                }else{
                    Log.e("statusCode", statusCode + "-" + url);
                }
            }
        } catch (Exception e) {
            // Covers timeouts (10 s connect, 15 s read), I/O failures and a null value whose
            // toString throws; all of them leave jObj null.
            Log.e("JSON Parser2", " - Error parsing data2");
            e.printStackTrace();
        } finally {
            if (inputStr != null) {
                try {
                    inputStr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Disconnects on every path, after the stream has been closed.
            if (urlCon != null) urlCon.disconnect();
        }
        // return JSON object
        return jObj;
    }
}
