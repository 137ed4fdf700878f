/*
 * Shows one poll question as a page of answer inputs. It reads the question id, the shared Poll
 * response and the question number from its arguments, and on each resume loads the question from
 * MyApplication.db, preferring the copy already held in the Poll response. It then builds input
 * rows by type_id: checkboxes, a text field or a rating bar. Every user edit is written into
 * pollQuestion's answers and pushed to the parent through onChangePollQuestionData, while the
 * answered flag tracks whether the input counts. validateQuestion reads that flag to block a
 * required question.
 */
package com.norrato.smartappcity.polls.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.polls.listener.OnChangePollQuestionFragment;
import com.norrato.smartappcity.polls.models.Poll;
import com.norrato.smartappcity.polls.models.PollAnswer;
import com.norrato.smartappcity.polls.models.PollQuestion;

public class DetailPollQuestionFragment extends Fragment {

    //Tags
    private static final String TAG_QUESTION_ID = "TAG_QUESTION_ID";
    /**
     * Argument keys: newInstance writes the arguments under these keys and onCreateView reads them
     * back.
     */
    private static final String TAG_NUM_QUESTION = "TAG_NUM_QUESTION";
    private static final String TAG_POLL_RESPONSE = "TAG_POLL_RESPONSE";

    private MainActivity activity;
    private Context context;
    private View rootView;

    //Pregunta
    private PollQuestion pollQuestion;
    private String pollQuestionId;
    /**
     * One-based position of the question in the poll, used as the title prefix, so 3 gives "3.- "
     * before the question text.
     */
    int num_question = 1;
    /**
     * Set by addAnswer from the restored answers and kept current by checkAnswer and the text
     * watcher; validateQuestion reads it.
     */
    private boolean answered = false;

    //Vista
    private TextView tv_question_title;
    private TextView tv_question_help;
    private LinearLayout linearLayoutAnswers;

    //Respuesta
    private Poll pollResponse;

    //Types
    public static final String TYPE_VALUE = "1";
    /**
     * type_id codes. TYPE_VALUE gets a text field, TYPE_CHECK single-choice checkboxes,
     * TYPE_MULTI_CHECK free checkboxes and TYPE_RATING a rating bar. A code matching none of them
     * renders no rows.
     */
    public static final String TYPE_CHECK = "2";
    public static final String TYPE_MULTI_CHECK = "3";
    public static final String TYPE_RATING = "4";


    //Listeners
    private OnChangePollQuestionFragment mParentListener;

    /**
     * The Poll goes in as a Parcelable, so each page gets its own unparcelled Poll object, not the
     * parent's instance.
     */
    public static DetailPollQuestionFragment newInstance(int num, Poll poll, String id_question) {
        Bundle args = new Bundle();
        args.putString(TAG_QUESTION_ID, id_question);
        args.putParcelable(TAG_POLL_RESPONSE, poll);
        args.putInt(TAG_NUM_QUESTION, num);
        DetailPollQuestionFragment fragment = new DetailPollQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be MainActivity; loadDialogValidatePoll builds
        // its dialog on it.
        activity = (MainActivity) getActivity();
        context = getContext();
    }

    public void setParentListener(OnChangePollQuestionFragment listener) {
        mParentListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_poll_question, container, false);
        // Arguments are read here rather than in onCreate, so the fields are set before onResume
        // calls loadElements.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pollQuestionId = bundle.getString(TAG_QUESTION_ID, null);
            pollResponse = bundle.getParcelable(TAG_POLL_RESPONSE);
            num_question = bundle.getInt(TAG_NUM_QUESTION);
        }

        rootView = v;
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the rows are rebuilt each time from pollQuestion; addAnswers
        // empties the container first to avoid duplicate rows.
        loadElements();
    }

    private void loadElements() {

        //Init textView
        tv_question_title = rootView.findViewById(R.id.tv_question_title);
        tv_question_help = rootView.findViewById(R.id.tv_question_help);
        tv_question_title.setTypeface(MyApplication.font_regular);
        tv_question_help.setTypeface(MyApplication.font_light);

        //Init contenedor respuestas
        linearLayoutAnswers = rootView.findViewById(R.id.ll_answers_container);

        //Init Content
        loadPollQuestionData();
    }

    /**
     * Fails only for a required question whose answered flag is false, and then also shows the
     * warning dialog. An optional question always passes, whether answered or not.
     */
    public boolean validateQuestion() {
        boolean validate = true;
        if (pollQuestion.necessary && !answered) {
            validate = false;
        }

        if (!validate) {
            loadDialogValidatePoll();
        }
        return validate;
    }

    private void loadPollQuestionData() {

        // A null or empty id loads nothing and leaves pollQuestion null. A question missing from
        // the database likewise leaves the page without a title or rows.
        if (!TextUtils.isEmpty(pollQuestionId)) {
            pollQuestion = MyApplication.db.getPollQuestionById(pollQuestionId);
            if (pollQuestion != null) {
                tv_question_title.setText(num_question + ".- " + pollQuestion.text);
                tv_question_help.setText(pollQuestion.help);
                addAnswers();
            }
        }
    }

    private void addAnswers() {
        // Clearing first makes repeated calls from onResume replace the rows instead of appending
        // to them.
        linearLayoutAnswers.removeAllViews();

        if (pollResponse != null) {
            //Si ha sido respondida la pregunta, recuperamos la respuesta previa y la cargamos en el view.
            PollQuestion pollQuestionResponse = pollResponse.getPollQuestionById(pollQuestionId);
            if (pollQuestionResponse != null) {
                pollQuestion = pollQuestionResponse;
            }
        }
        if (pollQuestion != null) {
            //Si tenemos respuestas ya hemos respondido a la pregunta
            if (pollQuestion.pollAnswers != null && pollQuestion.pollAnswers.size() > 0) {
                for (PollAnswer pollAnswer : pollQuestion.pollAnswers) {
                    addAnswer(pollAnswer);
                }
                //Si no hay respuestas previas, creamos una respuesta limpia
            } else {
                // Only text and rating questions get a blank answer. Check questions without
                // answers have nothing to choose from and render no rows.
                if (pollQuestion.type_id.equals(TYPE_VALUE) || pollQuestion.type_id.equals(TYPE_RATING)) {
                    // The current time in milliseconds gives the new answer an id.
                    String id = String.valueOf(System.currentTimeMillis());
                    //Add respuesta vacia por defecto si no existe ninguna
                    PollAnswer pollAnswer = new PollAnswer(id, pollQuestionId, "", true, 0);
                    // Adding it to the list keeps exactly one answer, which the text watcher and
                    // rating listener need (they act only when size() is 1).
                    pollQuestion.pollAnswers.add(pollAnswer);
                    addAnswer(pollAnswer);
                }
            }
        }
    }

    private void addAnswer(PollAnswer pollAnswer) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Builds one row for a single answer, chosen by the question's type.
        if (pollQuestion.type_id.equals(TYPE_CHECK) || pollQuestion.type_id.equals(TYPE_MULTI_CHECK)) {

            View itemCheck = inflater.inflate(R.layout.item_answer_check, null, false);
            CheckBox cb_answer = itemCheck.findViewById(R.id.cb_answer);
            if (cb_answer != null) {
                if (pollAnswer.checked) {
                    // Any answer restored as checked marks the question answered.
                    answered = true;
                }
                Log.e("text", pollAnswer.text);
                // The tag holds the answer id, which the checkbox listener and clearRestOfChecks
                // use to find the answer.
                cb_answer.setTag(pollAnswer.id);
                cb_answer.setText(pollAnswer.text);
                cb_answer.setTextSize(16);
                cb_answer.setChecked(pollAnswer.checked);
                cb_answer.setTypeface(MyApplication.font_regular);
                // The listener is attached after setChecked, so restoring the saved state fires no
                // change callback.
                cb_answer.setOnCheckedChangeListener(onCheckedChangeListener);
                linearLayoutAnswers.addView(itemCheck);
            }
        } else if (pollQuestion.type_id.equals(TYPE_VALUE)) {

            View itemText = inflater.inflate(R.layout.item_answer_text, null, false);
            EditText et_answer = itemText.findViewById(R.id.et_answer);
            if (et_answer != null) {
                // A restored non-empty text counts as an answer; an empty one leaves the flag
                // unchanged.
                if (!TextUtils.isEmpty(pollAnswer.text)) {
                    answered = true;
                }
                et_answer.setText(pollAnswer.text);
                et_answer.setHint(R.string.hint_escribe_respuesta);
                et_answer.setTextSize(16);
                et_answer.setTypeface(MyApplication.font_regular);
                et_answer.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
                et_answer.setHintTextColor(ContextCompat.getColor(context, R.color.gris_claro));
                et_answer.addTextChangedListener(textWatcher);
                linearLayoutAnswers.addView(itemText);
            }
        } else if (pollQuestion.type_id.equals(TYPE_RATING)) {
            View itemRating = inflater.inflate(R.layout.item_answer_rating, null, false);
            RatingBar rb_rating = itemRating.findViewById(R.id.rb_rating);
            if (rb_rating != null) {
                // A rating row always counts as answered, since the bar always shows a value.
                answered = true;
                // A stored text such as "3.5" is parsed back to the bar value; empty text shows 4.
                rb_rating.setRating(!TextUtils.isEmpty(pollAnswer.text) ? Float.parseFloat(pollAnswer.text) : 4);
                rb_rating.setOnRatingBarChangeListener(onRatingBarChangeListener);
                linearLayoutAnswers.addView(itemRating);
            }
        }
    }

    /**
     * Unchecks every checkbox except the one tagged idAnswer, for single-choice questions. Each
     * row root is cast to LinearLayout. The listener is detached while unchecking, so these
     * changes don't each trigger checkAnswer and a parent update.
     */
    private void clearRestOfChecks(String idAnswer) {
        if (linearLayoutAnswers != null && linearLayoutAnswers.getChildCount() > 0) {
            for (int i = 0; i < linearLayoutAnswers.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) linearLayoutAnswers.getChildAt(i);
                if (linearLayout != null) {
                    CheckBox cb_answer = linearLayout.findViewById(R.id.cb_answer);
                    if (cb_answer != null && !cb_answer.getTag().equals(idAnswer)) {
                        cb_answer.setOnCheckedChangeListener(null);
                        cb_answer.setChecked(false);
                        cb_answer.setOnCheckedChangeListener(onCheckedChangeListener);
                    }
                }
            }
        }
    }

    /**
     * Sets the checked state of the matching answer and recomputes answered from all answers.
     * Example: with answers A(checked) and B, unchecking A in a multi-check question leaves none
     * checked, so answered becomes false.
     */
    private void checkAnswer(String answerId, boolean check, boolean isValue) {

        boolean answered = false;
        if (pollQuestion != null && pollQuestion.pollAnswers != null) {
            for (PollAnswer pollAnswer : pollQuestion.pollAnswers) {
                if (pollAnswer != null) {

                    if (pollAnswer.id.equals(answerId)) {
                        pollAnswer.checked = check;
                    } else if (check && isValue) {
                        pollAnswer.checked = false;
                    }

                    if (pollAnswer.checked) {
                        answered = true;
                    }
                }
            }
        }

        // The local variable shadows the field, so the field is assigned only once the whole list
        // has been scanned.
        this.answered = answered;
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (compoundButton != null) {
                String tag = (String) compoundButton.getTag();
                if (!TextUtils.isEmpty(tag)) {

                    // Single-choice questions uncheck the other boxes before the model is updated.
                    if (pollQuestion.type_id.equals(TYPE_CHECK)) {
                        clearRestOfChecks(tag);
                    }

                    checkAnswer(tag, checked, pollQuestion.type_id.equals(TYPE_CHECK));

                    if (mParentListener != null) {
                        mParentListener.onChangePollQuestionData(pollQuestion);
                    }
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a single-answer text question is updated; in every case the parent is still
            // notified below.
            if (pollQuestion != null && pollQuestion.pollAnswers != null && pollQuestion.pollAnswers.size() == 1) {
                if (pollQuestion.type_id.equals(TYPE_VALUE)) {
                    PollAnswer pollAnswer = pollQuestion.pollAnswers.get(0);
                    pollAnswer.text = s.toString();
                    pollQuestion.pollAnswers.set(0, pollAnswer);
                    // Empty text counts as unanswered, so clearing the field makes a required
                    // question fail validation again.
                    answered = !(TextUtils.isEmpty(s));
                }
            }
            if (mParentListener != null) {
                mParentListener.onChangePollQuestionData(pollQuestion);
            }
        }
    };

    private RatingBar.OnRatingBarChangeListener onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            if (ratingBar != null) {
                // The rating is stored as the float's string form, for example "3.0"; answered is
                // left as addAnswer set it.
                if (pollQuestion != null && pollQuestion.pollAnswers != null && pollQuestion.pollAnswers.size() == 1) {
                    if (pollQuestion.type_id.equals(TYPE_RATING)) {
                        PollAnswer pollAnswer = pollQuestion.pollAnswers.get(0);
                        pollAnswer.text = String.valueOf(ratingBar.getRating());
                        pollQuestion.pollAnswers.set(0, pollAnswer);
                    }
                }
                if (mParentListener != null) {
                    mParentListener.onChangePollQuestionData(pollQuestion);
                }
            }
        }
    };

    /**
     * Shows a one-button notice that the question is required; the button only dismisses it, so
     * the user stays on this page.
     */
    public void loadDialogValidatePoll() {
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_info);
        Methods.styleHeaderDialog(context, customDialog);
        Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        final TextView tv_mensaje_publicar = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publicar.setText(context.getResources().getText(R.string.poll_question_necessary));
        tv_mensaje_publicar.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.aceptar));
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }
}
