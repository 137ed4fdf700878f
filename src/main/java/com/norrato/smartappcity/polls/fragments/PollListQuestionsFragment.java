/*
 * Lists the questions of one poll as numbered text rows built in code. The poll id comes from the
 * "TAG_ID" argument, which onCreateView reads. Each onResume finds the container layout and
 * rebuilds its children from the poll stored in the local database.
 */
package com.norrato.smartappcity.polls.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.polls.models.Poll;
import com.norrato.smartappcity.polls.models.PollQuestion;

/**
 * Muestra la lista de las preguntas de una encuesta
 */
public class PollListQuestionsFragment extends Fragment {

    private Context context;
    private View v;

    private String pollId;
    private Poll poll;
    private MainActivity activity;

    /**
     * Holds one TextView per question; its children are replaced on every load.
     */
    LinearLayout ll_questions;

    //Crear instancia
    public static PollListQuestionsFragment newInstance(String id_poll) {
        return newInstance(id_poll, false);
    }

    //Crear instancia
    public static PollListQuestionsFragment newInstance(String id_poll, boolean fromPollContainer) {
        // The container flag is stored in the Bundle, but onCreateView reads only the id.
        Bundle b = new Bundle();
        b.putString("TAG_ID", id_poll);
        b.putBoolean("TAG_FROM_POLL_CONTAINER", fromPollContainer);
        PollListQuestionsFragment f1 = new PollListQuestionsFragment();
        f1.setArguments(b);
        return f1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_poll_questions, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.pollId = getArguments().getString("TAG_ID", null);
        }

        v = rootView;
        //Habilitar menu
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list follows the stored poll whenever the page becomes
        // visible again.
        loadElements();
    }


    //---------------------------------------------------------------------------------
    // PRINCIPAL METHODS
    //---------------------------------------------------------------------------------

    //Cargar elementos
    private void loadElements() {
        ll_questions = (LinearLayout) v.findViewById(R.id.ll_questions);

        //Cargar las preguntas de la encuesta
        loadPollData();
    }

    //Cargar los datos de la encuesta seleccionada
    private void loadPollData() {
        // An empty id, or no matching poll, leaves any earlier rows in place, because
        // removeAllViews runs only after a poll is found.
        if (!TextUtils.isEmpty(pollId)) {
            //Recuperar la encuesta seleccionada
            poll = MyApplication.db.getPollById(pollId);
            if (poll != null) {
                //Quitar las preguntas agregadas en una carga anterior
                ll_questions.removeAllViews();
                // Numbering starts at 1 and follows the order of poll.pollQuestions: three
                // questions give "1.- …", "2.- …" and "3.- …".
                int index = 1;
                for (PollQuestion pollQuestion : poll.pollQuestions) {
                    String question = index++ + ".- " + pollQuestion.text; //Concatenar el numero a la pregunta para indicar el numero de pregunta
                    TextView tv = new TextView(context);//CREAR LA PREGUNTA
                    if(tv != null){
                        tv.setText(question);
                        // setTextSize with a single float uses scaled pixels, so this is 15sp.
                        tv.setTextSize(15);
                        tv.setTypeface(MyApplication.font_light);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.textColorDark));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // setMargins takes raw pixels, not dp: 10 above and 15 below each
                        // question, whatever the screen density.
                        params.setMargins(0,10,0,15);
                        tv.setLayoutParams(params);
                        ll_questions.addView(tv);
                    }
                }
            }
        }
    }
}
