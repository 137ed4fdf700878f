/*
 * Applies a server sync of poll questions and their nested choices to the local database. Each
 * modified entry is read into a PollQuestion. When the entry carries a choices array, the
 * question's stored answers are deleted and replaced right away; then all questions are inserted
 * in one batch. Finally, each id in the deleted array removes both the question and its answers.
 */
package com.norrato.smartappcity.polls.parser;

import android.content.Context;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.polls.models.PollAnswer;
import com.norrato.smartappcity.polls.models.PollQuestion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollQuestionsParser {
    static final String P_SUCCESS = "success";
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_POLL_ANSWERS = "poll_choices";
    static final String P_POLL_QUESTION_ID = "id";
    static final String P_POLL_QUESTION_TYPE_ID = "poll_question_type_id";
    static final String P_POLL_QUESTION_THEMATIC_ID = "thematic_id";
    static final String P_POLL_QUESTION_TEXT = "text";
    static final String P_POLL_QUESTION_HELP = "help";
    static final String P_POLL_QUESTION_ORDER = "order_question";
    static final String P_POLL_QUESTION_VISIBLE = "active";
    static final String P_POLL_QUESTION_NECESSARY = "necessary";
    static final String P_POLL_ANSWER_ID = "id";
    static final String P_POLL_ANSWER_QUESTION_ID = "poll_question_id";
    static final String P_POLL_ANSWER_TEXT = "choice";
    static final String P_POLL_ANSWER_ORDER = "order_choice";
    static final String P_POLL_ANSWER_VISIBLE = "active";

    /**
     * Applies a sync of questions together with their choices, and does nothing unless success is
     * true. Each entry's choices are written as they are read and the questions together after
     * them, so an exception midway leaves earlier choices stored and skips the rest, including all
     * deletions.
     */
    public static void parser(Context context, JSONObject response) {

        ArrayList<PollQuestion> pollQuestions = new ArrayList<>();

        try {
            if (response.getBoolean(P_SUCCESS)) {

                DatabaseHelper helper = DatabaseHelper.getHelper(context);

                //Modified poll questions
                JSONArray modified = response.getJSONArray(P_ARRAY_MODIFIED);
                int length = modified.length();

                for (int i = 0; i < length; i++) {
                    JSONObject detailQuestion = modified.getJSONObject(i);
                    String id = null;
                    String type_id = null;
                    String thematic_id = null;
                    String text = null;
                    String help = null;
                    // Defaults used when a key is absent: order -1, visible and necessary false,
                    // strings null, and no choices.
                    int order = -1;
                    boolean visible = false;
                    boolean necessary = false;
                    JSONArray pollChoices = null;
                    ArrayList<PollAnswer> pollAnswers = new ArrayList<>();

                    if (detailQuestion.has(P_POLL_QUESTION_ID) && !detailQuestion.isNull(P_POLL_QUESTION_ID)) {
                        id = detailQuestion.getString(P_POLL_QUESTION_ID);
                    }

                    if (detailQuestion.has(P_POLL_QUESTION_TYPE_ID) && !detailQuestion.isNull(P_POLL_QUESTION_TYPE_ID)) {
                        type_id = detailQuestion.getString(P_POLL_QUESTION_TYPE_ID);
                    }

                    if (detailQuestion.has(P_POLL_QUESTION_THEMATIC_ID) && !detailQuestion.isNull(P_POLL_QUESTION_THEMATIC_ID)) {
                        thematic_id = detailQuestion.getString(P_POLL_QUESTION_THEMATIC_ID);
                    }

                    if (detailQuestion.has(P_POLL_QUESTION_TEXT) && !detailQuestion.isNull(P_POLL_QUESTION_TEXT)) {
                        text = detailQuestion.getString(P_POLL_QUESTION_TEXT);
                    }

                    if (detailQuestion.has(P_POLL_QUESTION_HELP) && !detailQuestion.isNull(P_POLL_QUESTION_HELP)) {
                        help = detailQuestion.getString(P_POLL_QUESTION_HELP);
                    }

                    // Unlike the string fields, these have no isNull check. A key present with a
                    // JSON null value makes getInt or getBoolean throw, which ends the whole sync
                    // in the catch.
                    if (detailQuestion.has(P_POLL_QUESTION_ORDER)) {
                        order = detailQuestion.getInt(P_POLL_QUESTION_ORDER);
                    }

                    // The question's visibility comes from the server key active, the same key the
                    // choices use.
                    if (detailQuestion.has(P_POLL_QUESTION_VISIBLE)) {
                        visible = detailQuestion.getBoolean(P_POLL_QUESTION_VISIBLE);
                    }

                    if (detailQuestion.has(P_POLL_QUESTION_NECESSARY)) {
                        necessary = detailQuestion.getBoolean(P_POLL_QUESTION_NECESSARY);
                    }

                    if (detailQuestion.has(P_POLL_ANSWERS) && !detailQuestion.isNull(P_POLL_ANSWERS)) {
                        pollChoices = detailQuestion.getJSONArray(P_POLL_ANSWERS);
                    }

                    // Choices are only touched when the key is present and not null. Otherwise the
                    // stored answers for this question stay as they were, and the in-memory
                    // question gets an empty list.
                    if (pollChoices != null) {
                        //Poll choices are stored in database
                        int lengthChoices = pollChoices.length();

                        for (int k = 0; k < lengthChoices; k++) {
                            JSONObject pollChoice = pollChoices.getJSONObject(k);

                            //Read poll answer
                            String id_answer = null;
                            String id_question = null;
                            String text_answer = null;
                            int order_answer = -1;
                            boolean visible_answer = false;

                            if (pollChoice.has(P_POLL_ANSWER_ID) && !pollChoice.isNull(P_POLL_ANSWER_ID)) {
                                id_answer = pollChoice.getString(P_POLL_ANSWER_ID);
                            }

                            if (pollChoice.has(P_POLL_ANSWER_QUESTION_ID) && !pollChoice.isNull(P_POLL_ANSWER_QUESTION_ID)) {
                                id_question = pollChoice.getString(P_POLL_ANSWER_QUESTION_ID);
                            }

                            if (pollChoice.has(P_POLL_ANSWER_TEXT) && !pollChoice.isNull(P_POLL_ANSWER_TEXT)) {
                                text_answer = pollChoice.getString(P_POLL_ANSWER_TEXT);
                            }

                            if (pollChoice.has(P_POLL_ANSWER_ORDER)) {
                                order_answer = pollChoice.getInt(P_POLL_ANSWER_ORDER);
                            }

                            if (pollChoice.has(P_POLL_ANSWER_VISIBLE)) {
                                visible_answer = pollChoice.getBoolean(P_POLL_ANSWER_VISIBLE);
                            }

                            // Each answer is linked by its own poll_question_id, not by the
                            // enclosing question's id, and its missing fields take the same kind
                            // of defaults as the question's.
                            pollAnswers.add(new PollAnswer(id_answer, id_question, text_answer, visible_answer, order_answer));
                        }

                        //Delete old relations of poll answers with this poll question id
                        helper.deletePollAnswerByQuestionId(id);

                        // Skips the insert when the choices array was empty.
                        if (pollAnswers.size() > 0) {
                            helper.addPollAnswers(pollAnswers);
                        }
                    }

                    PollQuestion pollQuestion = new PollQuestion(id, text, help, thematic_id, type_id, visible, necessary, order);
                    // Attaches the parsed answers, an empty list when no choices were sent.
                    pollQuestion.pollAnswers = pollAnswers;

                    pollQuestions.add(pollQuestion);

                }

                // Skips the batch call when modified is empty.
                if (pollQuestions.size() > 0) {
                    helper.addPollQuestions(pollQuestions);
                }

                //Deleted poll questions
                JSONArray deleted = response.getJSONArray(P_ARRAY_DELETED);
                length = deleted.length();

                for (int i = 0; i < length; i++) {

                    // getString also accepts numeric ids and returns their string form.
                    String question_id = deleted.getString(i);

                    // Removes the question and its answers together so no choices remain for a
                    // deleted question. Because deletions run after the inserts, an id listed in
                    // both arrays ends up removed.
                    helper.deletePollQuestion(question_id);
                    helper.deletePollAnswerByQuestionId(question_id);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
