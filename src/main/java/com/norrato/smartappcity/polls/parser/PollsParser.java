/*
 * Applies one server sync response for polls to the local database through DatabaseHelper. Each
 * entry of the "modified" array is turned into a Poll with its PollQuestion list, and each
 * question into its PollAnswer list. Answers are replaced per question, and question links per
 * poll, as the loop goes. The polls themselves are saved in one batch after the loop. Ids in the
 * "deleted" array are then removed, and the resulting poll count is logged.
 */
package com.norrato.smartappcity.polls.parser;

import android.content.Context;
import android.util.Log;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.polls.models.Poll;
import com.norrato.smartappcity.polls.models.PollAnswer;
import com.norrato.smartappcity.polls.models.PollQuestion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollsParser {

    /**
     * Top-level flag of the response; when it is false the parser writes nothing at all.
     */
    static final String P_SUCCESS = "success";

    // Array
    static final String P_ARRAY_MODIFIED    = "modified";
    static final String P_ARRAY_DELETED     = "deleted";

    // Encuesta
    static final String P_ID                    = "id";
    static final String P_TITLE                 = "title";
    static final String P_DESCRIPTION           = "description";
    static final String P_APPLICATION_MENU_ENTRY_ID = "application_menu_entry_id";
    static final String P_URL_IMAGE             = "url_image";
    static final String P_PUBLICATION_DATE      = "publication_date";
    static final String P_START_DATE            = "start_date";
    static final String P_FINISH_DATE           = "finish_date";
    static final String P_CONTROLLER_TYPE__ID   = "controller_type_id";
    static final String P_ORDER                 = "order_poll";
    static final String P_MAX_RESPONSES         = "max_responses";
    static final String P_ELEMENT_ID            = "element_id";
    static final String P_CITIZEN               = "citizen";
    static final String P_TOURIST               = "tourist";
    static final String P_VISIBLE               = "active";

    // Preguntas de encuesta
    static final String P_POLL_QUESTIONS = "poll_questions";

    /**
     * Question keys are read from the objects inside poll_questions and answer keys from
     * poll_choices, so the "id" and "active" keys repeated across the three groups never collide.
     */
    static final String P_POLL_QUESTION_ID          = "id";
    static final String P_POLL_QUESTION_TYPE_ID     = "poll_question_type_id";
    static final String P_POLL_QUESTION_THEMATIC_ID = "thematic_id";
    static final String P_POLL_QUESTION_TEXT        = "text";
    static final String P_POLL_QUESTION_HELP        = "help";
    static final String P_POLL_QUESTION_ORDER       = "order_question";
    static final String P_POLL_QUESTION_VISIBLE     = "active";
    static final String P_POLL_QUESTION_NECESSARY   = "necessary";

    // Respuestas de la encuesta
    static final String P_POLL_ANSWERS = "poll_choices";

    static final String P_POLL_ANSWER_ID            = "id";
    static final String P_POLL_ANSWER_QUESTION_ID   = "poll_question_id";
    static final String P_POLL_ANSWER_TEXT          = "choice";
    static final String P_POLL_ANSWER_VISIBLE       = "active";
    static final String P_POLL_ANSWER_ORDER         = "order_choice";

    /**
     * Every write goes through the shared DatabaseHelper, and there is no transaction around them.
     * Any exception stops the parse at that point but leaves earlier writes in place. Such
     * exceptions include a null res, a missing "modified" or "deleted" array, or a value of the
     * wrong type. The local polls list is filled only to be stored in one batch.
     */
    public static void parser(Context context, JSONObject res) {
        ArrayList<Poll> polls = new ArrayList<>();
        try {
            // success must be present: getBoolean throws on a missing key, and the catch below
            // swallows it, so nothing is written.
            if (res.getBoolean(P_SUCCESS)) {
                DatabaseHelper bd = DatabaseHelper.getHelper(context);
                // Insertar o actualizar encuestas
                JSONArray JAmodified = res.getJSONArray(P_ARRAY_MODIFIED);
                // "modified" is required; if it is absent, getJSONArray throws before any database
                // write happens.
                int nmodified = JAmodified.length();
                for (int i = 0; i < nmodified; i++) {
                    JSONObject jobj = JAmodified.getJSONObject(i);
                    // Recoger datos de encuesta
                    String id = null;
                    // String fields check both has and isNull so that a JSON null stays a Java
                    // null. Android's getString would otherwise turn it into the text "null", and
                    // it coerces numbers too, so a numeric id arrives as its decimal text.
                    if (jobj.has(P_ID) && !jobj.isNull(P_ID))
                        id = jobj.getString(P_ID);

                    String title = null;
                    if (jobj.has(P_TITLE) && !jobj.isNull(P_TITLE))
                        title = jobj.getString(P_TITLE);

                    String description = null;
                    if (jobj.has(P_DESCRIPTION) && !jobj.isNull(P_DESCRIPTION))
                        description = jobj.getString(P_DESCRIPTION);

                    String start_date = null;
                    if (jobj.has(P_START_DATE) && !jobj.isNull(P_START_DATE))
                        start_date = jobj.getString(P_START_DATE);

                    String finish_date = null;
                    if (jobj.has(P_FINISH_DATE) && !jobj.isNull(P_FINISH_DATE))
                        finish_date = jobj.getString(P_FINISH_DATE);

                    String publication_date = null;
                    if (jobj.has(P_PUBLICATION_DATE) && !jobj.isNull(P_PUBLICATION_DATE))
                        publication_date = jobj.getString(P_PUBLICATION_DATE);

                    String application_menu_entry_id = null;
                    if (jobj.has(P_APPLICATION_MENU_ENTRY_ID) && !jobj.isNull(P_APPLICATION_MENU_ENTRY_ID))
                        application_menu_entry_id = jobj.getString(P_APPLICATION_MENU_ENTRY_ID);

                    String controller_type_id = null;
                    if (jobj.has(P_CONTROLLER_TYPE__ID) && !jobj.isNull(P_CONTROLLER_TYPE__ID))
                        controller_type_id = jobj.getString(P_CONTROLLER_TYPE__ID);

                    // Integer fields check only presence, so -1 means the key was absent. A
                    // present key must hold a number or a numeric string. getInt throws on
                    // anything else, including JSON null, which ends the whole parse.
                    int order = -1;
                    if (jobj.has(P_ORDER))
                        order = jobj.getInt(P_ORDER);

                    int max_responses = -1;
                    if (jobj.has(P_MAX_RESPONSES))
                        max_responses = jobj.getInt(P_MAX_RESPONSES);

                    String element_id = null;
                    if (jobj.has(P_ELEMENT_ID) && !jobj.isNull(P_ELEMENT_ID))
                        element_id = jobj.getString(P_ELEMENT_ID);

                    // citizen and tourist fall back to false when absent or null. getBoolean also
                    // accepts the strings "true" and "false".
                    boolean citizen = false;
                    if (jobj.has(P_CITIZEN) && !jobj.isNull(P_CITIZEN))
                        citizen = jobj.getBoolean(P_CITIZEN);

                    boolean tourist = false;
                    if (jobj.has(P_TOURIST) && !jobj.isNull(P_TOURIST))
                        tourist = jobj.getBoolean(P_TOURIST);

                    String url_image = null;
                    if (jobj.has(P_URL_IMAGE) && !jobj.isNull(P_URL_IMAGE))
                        url_image = jobj.getString(P_URL_IMAGE);

                    // active checks only presence, so whenever the key is sent it must be a
                    // boolean or a boolean string.
                    boolean active = false;
                    if (jobj.has(P_VISIBLE))
                        active = jobj.getBoolean(P_VISIBLE);

                    // A missing or null poll_questions gives an empty list. Further down, that
                    // clears the poll's stored question links and adds none.
                    JSONArray poll_questions = null;
                    if (jobj.has(P_POLL_QUESTIONS) && !jobj.isNull(P_POLL_QUESTIONS))
                        poll_questions = jobj.getJSONArray(P_POLL_QUESTIONS);

                    ArrayList<PollQuestion> pollQuestions = new ArrayList<>();
                    if (poll_questions != null) {
                        int nquestions = poll_questions.length();
                        for (int j = 0; j < nquestions; j++) {
                            JSONObject poll_questions_item = poll_questions.getJSONObject(j);
                            // Preguntas
                            String poll_question_id = null;
                            if (poll_questions_item.has(P_POLL_QUESTION_ID) && !poll_questions_item.isNull(P_POLL_QUESTION_ID))
                                poll_question_id = poll_questions_item.getString(P_POLL_QUESTION_ID);

                            String poll_question_type_id = null;
                            if (poll_questions_item.has(P_POLL_QUESTION_TYPE_ID) && !poll_questions_item.isNull(P_POLL_QUESTION_TYPE_ID))
                                poll_question_type_id = poll_questions_item.getString(P_POLL_QUESTION_TYPE_ID);

                            String thematic_id = null;
                            if (poll_questions_item.has(P_POLL_QUESTION_THEMATIC_ID) && !poll_questions_item.isNull(P_POLL_QUESTION_THEMATIC_ID))
                                thematic_id = poll_questions_item.getString(P_POLL_QUESTION_THEMATIC_ID);

                            String poll_question_text = null;
                            if (poll_questions_item.has(P_POLL_QUESTION_TEXT) && !poll_questions_item.isNull(P_POLL_QUESTION_TEXT))
                                poll_question_text = poll_questions_item.getString(P_POLL_QUESTION_TEXT);

                            String poll_question_help = null;
                            if (poll_questions_item.has(P_POLL_QUESTION_HELP) && !poll_questions_item.isNull(P_POLL_QUESTION_HELP))
                                poll_question_help = poll_questions_item.getString(P_POLL_QUESTION_HELP);

                            // Questions use the same defaults as polls: -1 for order, and false
                            // for active and necessary when the key is absent.
                            int poll_question_order = -1;
                            if (poll_questions_item.has(P_POLL_QUESTION_ORDER))
                                poll_question_order = poll_questions_item.getInt(P_POLL_QUESTION_ORDER);

                            boolean poll_question_active = false;
                            if (poll_questions_item.has(P_POLL_QUESTION_VISIBLE))
                                poll_question_active = poll_questions_item.getBoolean(P_POLL_QUESTION_VISIBLE);

                            boolean necessary = false;
                            if(poll_questions_item.has(P_POLL_QUESTION_NECESSARY)){
                                necessary = poll_questions_item.getBoolean(P_POLL_QUESTION_NECESSARY);
                            }

                            // Respuestas
                            JSONArray jarray_answers = null;
                            // Answers are touched only when this array is present. A missing or
                            // null key leaves the question's stored answers as they are, while an
                            // empty array deletes them and adds none.
                            if (poll_questions_item.has(P_POLL_ANSWERS) && !poll_questions_item.isNull(P_POLL_ANSWERS))
                                jarray_answers = poll_questions_item.getJSONArray(P_POLL_ANSWERS);

                            ArrayList<PollAnswer> pollAnswers = new ArrayList<>();
                            if (jarray_answers != null) {
                                int nanswers = jarray_answers.length();
                                for (int k = 0; k < nanswers; k++) {
                                    JSONObject jobj_answer = jarray_answers.getJSONObject(k);

                                    String poll_answer_id = null;
                                    if (jobj_answer.has(P_POLL_ANSWER_ID) && !jobj_answer.isNull(P_POLL_ANSWER_ID))
                                        poll_answer_id = jobj_answer.getString(P_POLL_ANSWER_ID);

                                    String poll_answer_question_id = null;
                                    if (jobj_answer.has(P_POLL_ANSWER_QUESTION_ID) && !jobj_answer.isNull(P_POLL_ANSWER_QUESTION_ID))
                                        poll_answer_question_id = jobj_answer.getString(P_POLL_ANSWER_QUESTION_ID);

                                    String poll_answer_text = null;
                                    if (jobj_answer.has(P_POLL_ANSWER_TEXT) && !jobj_answer.isNull(P_POLL_ANSWER_TEXT))
                                        poll_answer_text = jobj_answer.getString(P_POLL_ANSWER_TEXT);

                                    int poll_answer_order = -1;
                                    if (jobj_answer.has(P_POLL_ANSWER_ORDER))
                                        poll_answer_order = jobj_answer.getInt(P_POLL_ANSWER_ORDER);

                                    boolean poll_answer_active = false;
                                    if (jobj_answer.has(P_POLL_ANSWER_VISIBLE))
                                        poll_answer_active = jobj_answer.getBoolean(P_POLL_ANSWER_VISIBLE);

                                    pollAnswers.add(new PollAnswer(
                                            poll_answer_id,
                                            poll_answer_question_id,
                                            poll_answer_text,
                                            poll_answer_active,
                                            poll_answer_order
                                    ));
                                }

                                // Delete-then-insert replaces the question's answers wholesale. It
                                // runs per question, before the poll itself is saved, so these
                                // rows stay stored even if a later entry throws. poll_question_id
                                // is null here when the question had no id.
                                bd.deletePollAnswerByQuestionId(poll_question_id);
                                if (pollAnswers.size() > 0) {
                                    bd.addPollAnswers(pollAnswers);
                                }
                            }
                            PollQuestion pollQuestion = new PollQuestion(
                                    poll_question_id,
                                    poll_question_text,
                                    poll_question_help,
                                    thematic_id,
                                    poll_question_type_id,
                                    poll_question_active,
                                    necessary,
                                    poll_question_order
                            );
                            pollQuestion.pollAnswers = pollAnswers;
                            pollQuestions.add(pollQuestion);
                        }
                    }

                    Poll poll = new Poll(
                            id,
                            title,
                            description,
                            application_menu_entry_id,
                            url_image,
                            publication_date,
                            start_date,
                            finish_date,
                            controller_type_id,
                            max_responses,
                            element_id,
                            active,
                            citizen,
                            tourist,
                            order
                    );
                    poll.pollQuestions = pollQuestions;

                    // Conservar el estado "checked" de la encuesta ya guardada
                    Poll dummy_poll = bd.getPollById(id);
                    // checked is local state that the response does not carry. Copying it from the
                    // stored poll keeps it across updates, while a poll not yet stored keeps
                    // whatever the Poll constructor sets.
                    if (dummy_poll != null) {
                        poll.checked = dummy_poll.checked;
                    }

                    // The links between this poll id and its questions are cleared every time and
                    // rebuilt only when questions exist. For example, an update carrying zero
                    // questions leaves the poll with no linked questions.
                    bd.deleteAllPollQuestionsRelations(id);
                    if (pollQuestions.size() > 0) {
                        bd.addPollQuestions(pollQuestions);
                        bd.addAllPollQuestionsRelations(poll);
                    }
                    polls.add(poll);
                }//Termina bucle polls

                // Poll rows for the whole response are written together here. An exception in any
                // entry skips this batch, even though the questions and answers of earlier entries
                // were already stored.
                if (polls.size() > 0) {
                    bd.addPolls(polls);
                }

                // Eliminar encuestas
                JSONArray JAdeleted = res.getJSONArray(P_ARRAY_DELETED);
                // "deleted" is required just like "modified", and each element is read as a plain
                // id string. Deletions run after the inserts, so an id listed in both arrays ends
                // up deleted.
                int ndeleted = JAdeleted.length();
                for ( int i = 0; i < ndeleted; i++ ) {
                    String d_id = JAdeleted.getString(i);

                    // Both the poll row and its question links are removed for each id, in the
                    // same order as in the update path.
                    bd.deletePoll(d_id);
                    bd.deleteAllPollQuestionsRelations(d_id);
                }

                // Every stored poll is read back only to log how many there are. A null result
                // logs "0".
                ArrayList<Poll> aux = bd.getPolls(null);
                Log.e("POLLS", "N\u00famero de encuestas disponibles : " + (aux != null ? aux.size() : "0"));
            }
        } catch (Exception e) {
            // Failures are only printed and the method returns normally, so a caller cannot tell a
            // full sync from a partial one.
            e.printStackTrace();
        }
    }

}
