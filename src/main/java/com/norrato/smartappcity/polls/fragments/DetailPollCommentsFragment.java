/*
 * Shows a text field for a poll's comments, copies each edit into the Poll passed to newInstance,
 * and can send a poll and react to the reply. The poll travels as a Parcelable in the fragment
 * arguments and is read back in onCreateView, and the views are looked up and filled on each
 * onResume. When the reply reports success, the poll is marked checked and saved to the app
 * database, and the parent listener, if one is set, gets onSubmit.
 */
package com.norrato.smartappcity.polls.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emojis.listener.OnAsyncTaskPostListener;
import com.norrato.smartappcity.general.tasks.SendPollResponseRequest;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.polls.listener.OnChangePollQuestionFragment;
import com.norrato.smartappcity.polls.models.Poll;

import org.json.JSONObject;

public class DetailPollCommentsFragment extends Fragment implements OnAsyncTaskPostListener{

    /**
     * newInstance stores the poll in the arguments bundle under this key, and onCreateView reads
     * it back with the same key.
     */
    private static final String TAG_POLL_RESPONSE = "TAG_POLL_RESPONSE";
    private Context context;
    private MainActivity activity;
    private MyApplication app;
    private View v;
    private Poll pollResponse;

    private TextView tv_question_title;
    private TextView tv_question_help;
    private EditText et_answer;

    private OnChangePollQuestionFragment mParentListener;

    /**
     * onCreate sets this to the fragment itself, and sendPoll passes it to the request as its
     * listener.
     */
    private OnAsyncTaskPostListener onAsyncTaskListener;


    /**
     * Metodo estatico que le devuelve la instancia de la clase con los parámetros pasados
     */
    public static DetailPollCommentsFragment newInstance(Poll pollResponse) {

        Bundle bundle = new Bundle();
        DetailPollCommentsFragment fragment = new DetailPollCommentsFragment();
        bundle.putParcelable(TAG_POLL_RESPONSE, pollResponse);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a MainActivity whose application is a MyApplication, or these
        // casts throw ClassCastException.
        activity = (MainActivity) getActivity();
        context = getContext();
        app = (MyApplication) activity.getApplication();
        onAsyncTaskListener = this;
    }

    public void setParentListener(OnChangePollQuestionFragment parentListener){
        this.mParentListener = parentListener;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_detail_poll_comments, container, false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // pollResponse stays null until the view is created, and stays null if no arguments
            // were set.
            pollResponse = bundle.getParcelable(TAG_POLL_RESPONSE);
        }

        v = view;

        //decimos que la vista tendrá opciones de menu
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the views are looked up and refilled each time the
        // fragment comes back.
        loadElements();
    }

    private void loadElements() {

        tv_question_title = (TextView) v.findViewById(R.id.tv_question_title);
        tv_question_help = (TextView) v.findViewById(R.id.tv_question_help);
        et_answer = (EditText) v.findViewById(R.id.et_answer);

        tv_question_title.setTypeface(MyApplication.font_regular);
        tv_question_help.setTypeface(MyApplication.font_light);
        et_answer.setTypeface(MyApplication.font_regular);

        loadData();

    }

    private void loadData() {

        // The watcher is removed before setText so the text set by code does not trigger it, then
        // added again. loadData runs on every resume, so without the removal the same watcher
        // would be added once more each time.
        et_answer.removeTextChangedListener(textWatcher);
        // If the comments are empty or missing, the field keeps its current text.
        if(pollResponse!=null && !TextUtils.isEmpty(pollResponse.comments)){
            et_answer.setText(pollResponse.comments);
        }

        et_answer.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Each edit is written straight into pollResponse, and that object is what gets saved
            // after a successful send.
            pollResponse.comments = editable.toString();

        }
    };

    /**
     * Metodo que envia la encuesta para guardar las respuestas
     * */
    public void sendPoll(Poll poll) {

        // onCreate must have run first, because app, activity and the listener are set only there.
        // The poll argument, not pollResponse, is what gets sent.
        SendPollResponseRequest request = new SendPollResponseRequest(
                app,
                "send_poll",
                onAsyncTaskListener,
                true);
        request.sendPollResponse(activity, poll);

    }

    @Override
    public void onTaskFinishedShare(String result, String method_name) {

    }

    @Override
    public void onTaskFinishedSend(String result, String method_name) {
        // success starts false, so any parsing failure, including a missing success key, counts as
        // a failed send.
        boolean success = false;
        try {

            JSONObject json_result = new JSONObject(result);
            Log.e("json_response", (json_result!=null)?json_result.toString(2):"--");
            success = json_result.getBoolean("success");

            Log.e("result", ""+success);
            if(success){
                Methods.showSnackInfoRed(activity, activity.getString(R.string.poll_send_ok));
            }else{
                Methods.showSnackInfoRed(activity, activity.getString(R.string.poll_send_error));
            }
        } catch (Exception e) {

            e.printStackTrace();
            Methods.showSnackInfoRed(activity, activity.getString(R.string.poll_send_error));
        } finally {

            // This runs after the try or the catch; only a reply with success true marks the poll
            // checked, stores it and notifies the parent.
            if (success && pollResponse!=null){
                pollResponse.checked = true;
                MyApplication.db.updatePoll(pollResponse);

                if(mParentListener!=null){
                    mParentListener.onSubmit();
                }
            }
        }
    }

}
