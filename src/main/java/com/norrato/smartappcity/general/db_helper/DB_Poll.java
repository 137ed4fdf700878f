/*
 * Stores polls, their questions, question types and answers in five SQLite tables, and rebuilds
 * Poll, PollQuestion and PollAnswer objects from those tables, all through static methods that
 * take the SQLiteDatabase from the caller. Polls reach their questions only through the
 * PollsQuestions link table, which also holds each question's position within a poll; each answer
 * row names its question by id, and each question names its type by id. Each write method opens
 * its own transaction and marks it successful only if its try block finishes, and it logs what it
 * catches rather than rethrowing, so the caller is not told about a failed write. The list and
 * menu readers filter by the user's tourist or citizen preference and by the current time, then
 * call getPollQuestions on each Poll, while the question readers call getAnswers on each
 * PollQuestion. The batch add methods act as upserts keyed on each table's id.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.polls.models.Poll;
import com.norrato.smartappcity.polls.models.PollAnswer;
import com.norrato.smartappcity.polls.models.PollQuestion;
import com.norrato.smartappcity.polls.models.PollQuestionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own: every method is static and works only on the SQLiteDatabase passed
 * in, so the caller decides which database each call uses.
 */
public class DB_Poll {
    // POLLS TABLE
    public static final String TABLE_POLLS = "Polls";
    /**
     * Text primary key of Polls; the same value is what PollsQuestions stores in its poll column
     * to link questions to a poll.
     */
    public static final String KEY_POLL_ID = "poll_id";
    public static final String KEY_POLL_TITLE = "poll_title";
    public static final String KEY_POLL_DESCRIPTION = "poll_description";
    public static final String KEY_POLL_APPLICATION_MENU_ENTRY_ID = "poll_application_menu_entry_id";
    public static final String KEY_POLL_URL_IMAGE = "poll_url_image";
    public static final String KEY_POLL_VISIBLE = "poll_visible";
    public static final String KEY_POLL_START_DATE = "poll_date_start";
    public static final String KEY_POLL_FINISH_DATE = "poll_date_end";
    public static final String KEY_POLL_PUBLICATION_DATE = "poll_publication_date";
    public static final String KEY_POLL_CONTROLLER_TYPE_ID = "poll_controller_type_id";
    /**
     * Filled from Poll.max_responses on write and handed back to the Poll constructor on read.
     */
    public static final String KEY_POLL_MAX_ELEMENTS = "poll_max_elements";
    public static final String KEY_POLL_ELEMENT_ID = "poll_element_id";
    public static final String KEY_POLL_ORDER = "poll_order";
    public static final String KEY_POLL_SHOW_IN_CITIZEN = "poll_show_in_citizen";
    public static final String KEY_POLL_SHOW_IN_TOURIST = "poll_show_in_tourist";
    /**
     * Its column is named poll_show_checked; the menu and detail readers select only rows where it
     * holds 0.
     */
    public static final String KEY_POLL_CHECKED = "poll_show_checked";
    /**
     * Written from and read back into Poll.answers; it is set on the Poll after construction
     * because the constructor takes no such argument.
     */
    public static final String KEY_POLL_ANSWERS = "poll_answers";

    // POLLQUESTIONS TABLE
    public static final String TABLE_POLL_QUESTIONS = "PollQuestions";
    /**
     * Primary key of PollQuestions; PollsQuestions and PollAnswers refer to a question by this
     * value.
     */
    public static final String KEY_POLL_QUESTION_ID = "poll_question_id";
    public static final String KEY_POLL_QUESTION_TEXT = "poll_question_text";
    public static final String KEY_POLL_QUESTION_HELP = "poll_question_help";
    public static final String KEY_POLL_QUESTION_THEMATIC_ID = "poll_question_thematic_id";
    /**
     * Joined against KEY_POLL_QUESTION_TYPES_ID in both question readers, so a question whose type
     * id has no PollQuestionTypes row is not returned by them.
     */
    public static final String KEY_POLL_QUESTION_TYPE_ID = "poll_question_type_id";
    public static final String KEY_POLL_QUESTION_VISIBLE = "poll_question_visible";
    public static final String KEY_POLL_QUESTION_NECESSARY = "poll_question_necessary";

    // POLLQUESTIONTYPES TABLE
    public static final String TABLE_POLL_QUESTION_TYPES = "PollQuestionTypes";
    public static final String KEY_POLL_QUESTION_TYPES_ID = "poll_question_types_id";
    public static final String KEY_POLL_QUESTION_TYPES_TYPE = "poll_question_types_type";
    public static final String KEY_POLL_QUESTION_TYPES_DESCRIPTION = "poll_question_types_description";

    // POLLANSWERS TABLE
    public static final String TABLE_POLL_ANSWERS = "PollAnswers";
    public static final String KEY_POLL_ANSWER_ID = "poll_answer_id";
    /**
     * Links an answer to its question; getPollAnswerByQuestionId and deletePollAnswerByQuestionId
     * select on this column.
     */
    public static final String KEY_POLL_ANSWER_QUESTION_ID = "poll_answer_question_id";
    public static final String KEY_POLL_ANSWER_TITLE = "poll_answer_title";
    public static final String KEY_POLL_ANSWER_ORDER = "poll_answer_order";
    public static final String KEY_POLL_ANSWER_VISIBLE = "poll_answer_visible";

    // POLL TABLE QUESTIONS
    public static final String TABLE_POLL_POLLS_QUESTIONS = "PollsQuestions";
    /**
     * Autoincrement row id of the link table; it is the only key there, so nothing in the schema
     * stops the same poll and question pair from being stored twice.
     */
    public static final String KEY_POLL_POLLS_QUESTIONS_ID = "poll_polls_questions_id";
    public static final String KEY_POLL_POLLS_QUESTIONS_POLL_ID = "poll_polls_questions_poll_id";
    public static final String KEY_POLL_POLLS_QUESTIONS_QUESTION_ID = "poll_polls_questions_question_id";
    /**
     * Position of a question within one poll; it is kept on the link rather than on the question,
     * so one question can sit at different places in different polls.
     */
    public static final String KEY_POLL_POLLS_QUESTIONS_ORDER = "poll_polls_questions_order";

    // -- CREAR TABLAS -- //
    public static void createAllTablesPolls(SQLiteDatabase db) {
        // None of these tables declares a foreign key, so the order of the calls below carries no
        // dependency between them.
        createTablePolls(db);
        createTablePollQuestions(db);
        createTablePollQuestionsRelation(db);
        createTablePollAnswers(db);
        createTablePollQuestionTypes(db);
    }

    /**
     * Because of IF NOT EXISTS, calling this on a database that already has a Polls table does
     * nothing, so a column added to this statement reaches only databases where the table is
     * created fresh; an existing table keeps its old columns.
     */
    public static void createTablePolls(SQLiteDatabase db) {
        String CREATE_POLLS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_POLLS
                + "(" + KEY_POLL_ID + " VARCHAR PRIMARY KEY, "
                + KEY_POLL_TITLE + " VARCHAR, "
                + KEY_POLL_DESCRIPTION + " VARCHAR, "
                + KEY_POLL_APPLICATION_MENU_ENTRY_ID + " VARCHAR, "
                + KEY_POLL_URL_IMAGE + " VARCHAR, "
                + KEY_POLL_VISIBLE + " INTEGER, "
                + KEY_POLL_START_DATE + " DATETIME, "
                + KEY_POLL_FINISH_DATE + " DATETIME, "
                + KEY_POLL_PUBLICATION_DATE + " DATETIME, "
                + KEY_POLL_CONTROLLER_TYPE_ID + " VARCHAR, "
                + KEY_POLL_MAX_ELEMENTS + " INTEGER, "
                + KEY_POLL_ELEMENT_ID + " VARCHAR, "
                + KEY_POLL_ORDER + " INTEGER, "
                + KEY_POLL_SHOW_IN_CITIZEN + " INTEGER, "
                + KEY_POLL_CHECKED + " INTEGER, "
                + KEY_POLL_ANSWERS + " INTEGER, "
                + KEY_POLL_SHOW_IN_TOURIST + " INTEGER "
                + ")";
        db.execSQL(CREATE_POLLS_TABLE);
    }

    /**
     * Holds question content only; which polls a question belongs to, and at which position, is
     * stored in PollsQuestions.
     */
    public static void createTablePollQuestions(SQLiteDatabase db) {
        String CREATE_POLL_QUESTIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_POLL_QUESTIONS
                + "(" + KEY_POLL_QUESTION_ID + " VARCHAR PRIMARY KEY, "
                + KEY_POLL_QUESTION_TEXT + " VARCHAR, "
                + KEY_POLL_QUESTION_HELP + " VARCHAR, "
                + KEY_POLL_QUESTION_THEMATIC_ID + " VARCHAR, "
                + KEY_POLL_QUESTION_TYPE_ID + " VARCHAR, "
                + KEY_POLL_QUESTION_VISIBLE + " INTEGER, "
                + KEY_POLL_QUESTION_NECESSARY + " INTEGER "
                + ")";
        db.execSQL(CREATE_POLL_QUESTIONS_TABLE);
    }

    public static void createTablePollQuestionTypes(SQLiteDatabase db) {
        String CREATE_POLL_QUESTION_TYPES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_POLL_QUESTION_TYPES
                + "(" + KEY_POLL_QUESTION_TYPES_ID + " VARCHAR PRIMARY KEY, "
                + KEY_POLL_QUESTION_TYPES_TYPE + " VARCHAR, "
                + KEY_POLL_QUESTION_TYPES_DESCRIPTION + " VARCHAR "
                + ")";
        db.execSQL(CREATE_POLL_QUESTION_TYPES_TABLE);
    }

    /**
     * Each answer belongs to one question through poll_answer_question_id; no table links answers
     * to polls directly.
     */
    public static void createTablePollAnswers(SQLiteDatabase db) {
        String CREATE_POLL_ANSWERS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_POLL_ANSWERS
                + "(" + KEY_POLL_ANSWER_ID + " VARCHAR PRIMARY KEY, "
                + KEY_POLL_ANSWER_QUESTION_ID + " VARCHAR, "
                + KEY_POLL_ANSWER_TITLE + " VARCHAR, "
                + KEY_POLL_ANSWER_ORDER + " INTEGER, "
                + KEY_POLL_ANSWER_VISIBLE + " INTEGER "
                + ")";
        db.execSQL(CREATE_POLL_ANSWERS_TABLE);
    }

    /**
     * Link table between polls and questions; unlike the other tables its key is an autoincrement
     * integer, so the pair of ids is not unique.
     */
    public static void createTablePollQuestionsRelation(SQLiteDatabase db) {
        String CREATE_POLL_QUESTIONS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_POLL_POLLS_QUESTIONS
                + "(" + KEY_POLL_POLLS_QUESTIONS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_POLL_POLLS_QUESTIONS_POLL_ID + " VARCHAR, "
                + KEY_POLL_POLLS_QUESTIONS_QUESTION_ID + " VARCHAR, "
                + KEY_POLL_POLLS_QUESTIONS_ORDER + " INTEGER "
                + ")";
        db.execSQL(CREATE_POLL_QUESTIONS_TABLE);
    }

    // -- OPERACIONES SOBRE TABLA DE POLLS -- //

    // CRUD
    // INSERTAR
    public static void addPoll(Poll poll, SQLiteDatabase db) {
        // The transaction means an insert failure, which is caught below, is rolled back by
        // endTransaction instead of being committed.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_POLL_ID, poll.id);
            values.put(KEY_POLL_TITLE, poll.title);
            values.put(KEY_POLL_DESCRIPTION, poll.description);
            values.put(KEY_POLL_APPLICATION_MENU_ENTRY_ID, poll.application_menu_entry_id);
            values.put(KEY_POLL_URL_IMAGE, poll.url_image);
            values.put(KEY_POLL_START_DATE, poll.start_date);
            values.put(KEY_POLL_FINISH_DATE, poll.finish_date);
            values.put(KEY_POLL_PUBLICATION_DATE, poll.publication_date);
            values.put(KEY_POLL_CONTROLLER_TYPE_ID, poll.controller_type_id);
            values.put(KEY_POLL_MAX_ELEMENTS, poll.max_responses);
            values.put(KEY_POLL_ELEMENT_ID, poll.element_id);
            values.put(KEY_POLL_ORDER, poll.order);
            values.put(KEY_POLL_SHOW_IN_CITIZEN, poll.show_citizen);
            values.put(KEY_POLL_SHOW_IN_TOURIST, poll.show_tourist);
            values.put(KEY_POLL_CHECKED, poll.checked);
            values.put(KEY_POLL_ANSWERS, poll.answers);
            values.put(KEY_POLL_VISIBLE, poll.visible);

            // insertOrThrow throws when a row with this poll_id already exists, so adding a poll a
            // second time leaves the first row unchanged rather than replacing it; addPolls and
            // updatePoll are the methods here that overwrite an existing row.
            db.insertOrThrow(TABLE_POLLS, null, values);
            // This is reached only if the insert did not throw; without this call, endTransaction
            // rolls the insert back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The log is written at debug level without the exception object, so the cause is not
            // printed and the caller gets no sign that the insert failed.
            Log.d("Error ENCUESTAS", "Error while trying to add polls to database");
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; otherwise it rolls back
            // whatever this transaction wrote.
            db.endTransaction();
        }
    }

    // INSERTAR TODOS LOS POLLS
    public static void addPolls(ArrayList<Poll> polls, SQLiteDatabase db) {
        // One transaction wraps the whole batch, so the rows are committed together at
        // endTransaction; an exception that escapes the inner handler drops every row of the
        // batch.
        db.beginTransaction();
        try {
            // An empty list commits an empty transaction; a null list throws inside the try block
            // and is logged by the outer catch.
            for (Poll poll : polls) {
                ContentValues values = new ContentValues();
                values.put(KEY_POLL_ID, poll.id);
                values.put(KEY_POLL_TITLE, poll.title);
                values.put(KEY_POLL_DESCRIPTION, poll.description);
                values.put(KEY_POLL_APPLICATION_MENU_ENTRY_ID, poll.application_menu_entry_id);
                values.put(KEY_POLL_URL_IMAGE, poll.url_image);
                values.put(KEY_POLL_START_DATE, poll.start_date);
                values.put(KEY_POLL_FINISH_DATE, poll.finish_date);
                values.put(KEY_POLL_PUBLICATION_DATE, poll.publication_date);
                values.put(KEY_POLL_CONTROLLER_TYPE_ID, poll.controller_type_id);
                values.put(KEY_POLL_MAX_ELEMENTS, poll.max_responses);
                values.put(KEY_POLL_ELEMENT_ID, poll.element_id);
                values.put(KEY_POLL_ORDER, poll.order);
                values.put(KEY_POLL_SHOW_IN_CITIZEN, poll.show_citizen);
                values.put(KEY_POLL_SHOW_IN_TOURIST, poll.show_tourist);
                values.put(KEY_POLL_CHECKED, poll.checked);
                values.put(KEY_POLL_ANSWERS, poll.answers);
                values.put(KEY_POLL_VISIBLE, poll.visible);

                try {
                    // Upsert: a new poll_id is inserted, while an existing one makes insertOrThrow
                    // throw SQLException, and that row is then rewritten by update with the same
                    // values; a return of -1 takes the same update path. Example: a batch holding
                    // polls a and b, where a is already stored, gives one update for a and one
                    // insert for b.
                    if (db.insertOrThrow(TABLE_POLLS, null, values) == -1) {
                        db.update(TABLE_POLLS, values, KEY_POLL_ID + " = ? ", new String[]{poll.id});
                    }
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    // Because this catch handles the insert error, the update runs inside the same
                    // transaction and the loop goes on to the next poll.
                    db.update(TABLE_POLLS, values, KEY_POLL_ID + " = ? ", new String[]{poll.id});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error ENCUESTAS", "Error while trying to add polls to database");
        } finally {
            db.endTransaction();
        }
    }

    // ACTUALIZAR
    public static void updatePoll(Poll poll, SQLiteDatabase db) {
        // Overwrites every column of the row whose poll_id matches; when no row matches, update
        // changes nothing and its zero count is ignored, so no row is created.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_POLL_ID, poll.id);
            values.put(KEY_POLL_TITLE, poll.title);
            values.put(KEY_POLL_DESCRIPTION, poll.description);
            values.put(KEY_POLL_APPLICATION_MENU_ENTRY_ID, poll.application_menu_entry_id);
            values.put(KEY_POLL_URL_IMAGE, poll.url_image);
            values.put(KEY_POLL_START_DATE, poll.start_date);
            values.put(KEY_POLL_FINISH_DATE, poll.finish_date);
            values.put(KEY_POLL_PUBLICATION_DATE, poll.publication_date);
            values.put(KEY_POLL_CONTROLLER_TYPE_ID, poll.controller_type_id);
            values.put(KEY_POLL_MAX_ELEMENTS, poll.max_responses);
            values.put(KEY_POLL_ELEMENT_ID, poll.element_id);
            values.put(KEY_POLL_ORDER, poll.order);
            values.put(KEY_POLL_SHOW_IN_CITIZEN, poll.show_citizen);
            values.put(KEY_POLL_SHOW_IN_TOURIST, poll.show_tourist);
            values.put(KEY_POLL_CHECKED, poll.checked);
            values.put(KEY_POLL_ANSWERS, poll.answers);
            values.put(KEY_POLL_VISIBLE, poll.visible);

            // The id goes into both the new values and the where clause, so the key itself stays
            // the same.
            db.update(TABLE_POLLS, values, KEY_POLL_ID
                    + " = ?", new String[]{poll.id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error ENCUESTAS", "Error while trying to update polls to database");
        } finally {
            db.endTransaction();
        }
    }

    //BORRAR
    public static void deletePoll(String poll_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Removes only the Polls row; the PollsQuestions links for this id stay until
            // deleteAllPollQuestionsRelations is called for it.
            db.delete(TABLE_POLLS, KEY_POLL_ID + " = ?", new String[]{poll_id}); //delete poll by poll_id

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error ENCUESTAS", "Error while trying to delete polls to database");
        } finally {
            db.endTransaction();
        }
    }

    // BORRAR varios Polls
    public static void deletePolls(List<String> polls_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Builds one placeholder per id joined by OR; for example, three ids give 'poll_id = ?
            // OR poll_id = ? OR poll_id = ?', and the placeholders are bound to the ids in list
            // order.
            String condition = "";
            for (int i = 0; i < polls_id.size(); i++) {
                if (i < polls_id.size() - 1)
                    condition += KEY_POLL_ID + " = ? OR ";
                else
                    condition += KEY_POLL_ID + " = ?";
            }
            // an empty condition would delete every row
            if (!polls_id.isEmpty())
                db.delete(TABLE_POLLS, condition, polls_id.toArray(new String[polls_id.size()])); //delete polls by poll_id

            // The transaction commits even when the list was empty and nothing was deleted.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error ENCUESTAS", "Error while trying to delete polls to database");
        } finally {
            db.endTransaction();
        }
    }

    // CONSULTAS
    // EXISTE POLL
    public static boolean existePoll(String id, SQLiteDatabase db) {
        String POLL_SELECT_QUERY = "SELECT * FROM %s WHERE %s = ?";
        // String.valueOf turns a null id into the text 'null', so a null id finds only a row whose
        // id is literally that string.
        Cursor cursor = db.rawQuery(String.format(POLL_SELECT_QUERY, TABLE_POLLS, KEY_POLL_ID), new String[]{String.valueOf(id)});
        // getCount runs the query and counts the matching rows; poll_id is the primary key, so the
        // count is 0 or 1.
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return size > 0;
    }

    // GET POLLS PARA LISTA
    public static ArrayList<Poll> getPolls(String filter, Context context, SQLiteDatabase db) {
        // The audience column comes from the 'preferences_is_tourist' preference, which is stored
        // as a string with default "0": the value 1 picks the tourist flag, and any other number
        // picks the citizen flag. A non-numeric stored value makes parseInt throw here, before the
        // try block, so that exception reaches the caller.
        String mCHECKED;
        SharedPreferences prefs = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        if (Integer.parseInt(prefs.getString("preferences_is_tourist", "0")) == 1)
            mCHECKED = KEY_POLL_SHOW_IN_TOURIST;
        else
            mCHECKED = KEY_POLL_SHOW_IN_CITIZEN;

        String POLLS_SELECT_QUERY;
        String[] selectionArgs = null;
        // TextUtils.isEmpty treats null and "" alike, so both run the unfiltered query with no
        // bound arguments.
        if (!TextUtils.isEmpty(filter)) {
            // The filter is wrapped in % so LIKE matches the text anywhere; for example, 'park'
            // becomes '%park%' and matches the title 'City Park survey'. A % or _ typed by the
            // user also acts as a wildcard.
            filter = "%" + filter + "%";
            // Keeps polls that are published, started and not yet finished compared with
            // DATETIME('now'), that match the filter in title or description, and that are visible
            // and flagged for the chosen audience, newest publication first. Case is ignored
            // because both sides go through lower(). The date tests compare text, so stored dates
            // need the same 'YYYY-MM-DD HH:MM:SS' form in UTC that DATETIME('now') returns; a NULL
            // date fails its test and hides the poll.
            POLLS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s <= DATETIME('now') AND %s <= DATETIME('now') AND %s >= DATETIME('now') AND ( lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) AND %s = 1 AND %s = 1 ORDER BY %s DESC",
                    TABLE_POLLS, KEY_POLL_PUBLICATION_DATE, KEY_POLL_START_DATE, KEY_POLL_FINISH_DATE, KEY_POLL_TITLE, KEY_POLL_DESCRIPTION, KEY_POLL_VISIBLE, mCHECKED, KEY_POLL_PUBLICATION_DATE);
            selectionArgs = new String[]{filter, filter};
        } else {
            // Same conditions without the text match; selectionArgs stays null because this query
            // has no placeholders.
            POLLS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s <= DATETIME('now') AND %s <= DATETIME('now') AND %s >= DATETIME('now') AND %s = 1 AND %s = 1 ORDER BY %s DESC",
                    TABLE_POLLS, KEY_POLL_PUBLICATION_DATE, KEY_POLL_START_DATE, KEY_POLL_FINISH_DATE, KEY_POLL_VISIBLE, mCHECKED, KEY_POLL_PUBLICATION_DATE);
        }

        ArrayList<Poll> pollsList = new ArrayList<>();
        Cursor cursor = db.rawQuery(POLLS_SELECT_QUERY, selectionArgs);

        try {
            // moveToFirst is false on an empty result, so no matches give an empty list rather
            // than null.
            if (cursor.moveToFirst()) {
                do {
                    String mPOLL_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ID));
                    String mPOLL_TITLE = cursor.getString(cursor.getColumnIndex(KEY_POLL_TITLE));
                    String mPOLL_DESCRIPTION = cursor.getString(cursor.getColumnIndex(KEY_POLL_DESCRIPTION));
                    String mPOLL_APPLICATION_MENU_ENTRY_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_APPLICATION_MENU_ENTRY_ID));
                    String mPOLL_URL_IMAGE = cursor.getString(cursor.getColumnIndex(KEY_POLL_URL_IMAGE));
                    String mPOLL_START_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_START_DATE));
                    String mPOLL_FINISH_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_FINISH_DATE));
                    String mPOLL_PUBLICATION_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_PUBLICATION_DATE));
                    String mPOLL_CONTROLLER_TYPE_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_CONTROLLER_TYPE_ID));
                    int mPOLL_MAX_ELEMENTS = cursor.getInt(cursor.getColumnIndex(KEY_POLL_MAX_ELEMENTS));
                    String mPOLL_ELEMENT_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ELEMENT_ID));
                    int mPOLL_ORDER_ID = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ORDER));
                    boolean mPOLL_SHOW_IN_CITIZEN = cursor.getInt(cursor.getColumnIndex(KEY_POLL_SHOW_IN_CITIZEN)) == 1;
                    boolean mPOLL_SHOW_IN_TOURIST = cursor.getInt(cursor.getColumnIndex(KEY_POLL_SHOW_IN_TOURIST)) == 1;
                    // The query already requires visible = 1, so this flag is true for every poll
                    // read here; only the stored value 1 counts as true for these flags.
                    boolean mPOLL_VISIBLE = cursor.getInt(cursor.getColumnIndex(KEY_POLL_VISIBLE)) == 1;
                    int mPOLL_ANSWERS = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ANSWERS));
                    boolean mPOLL_IS_CHECKED = cursor.getInt(cursor.getColumnIndex(KEY_POLL_CHECKED)) == 1;

                    // The constructor takes the publication date before the start and finish
                    // dates, unlike the order they are read above, and it has no parameters for
                    // answers and checked, which are set afterwards.
                    Poll poll = new Poll(mPOLL_ID, mPOLL_TITLE, mPOLL_DESCRIPTION, mPOLL_APPLICATION_MENU_ENTRY_ID,
                            mPOLL_URL_IMAGE, mPOLL_PUBLICATION_DATE, mPOLL_START_DATE, mPOLL_FINISH_DATE,
                            mPOLL_CONTROLLER_TYPE_ID, mPOLL_MAX_ELEMENTS, mPOLL_ELEMENT_ID, mPOLL_VISIBLE,
                            mPOLL_SHOW_IN_CITIZEN, mPOLL_SHOW_IN_TOURIST, mPOLL_ORDER_ID);
                    poll.answers = mPOLL_ANSWERS;
                    poll.checked = mPOLL_IS_CHECKED;

                    // Called on every poll before it is added to the list, while this cursor is
                    // still open.
                    poll.getPollQuestions();

                    pollsList.add(poll);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception stops reading but keeps the polls already added, so the caller can
            // receive a partial list with no sign of the error.
            Log.e("Error SQL_POLL", "Error getPolls");
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so an exception during reading does not leave it
            // open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pollsList;
    }

    // GET POLL BY POLL_ID
    public static Poll getPollById(String poll_id, SQLiteDatabase db) {
        // Looks up the poll by primary key alone, with no visibility, audience or date test, so
        // hidden or expired polls are returned too; null comes back when no row matches or reading
        // fails.
        String POLLS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_POLLS, KEY_POLL_ID);

        Poll mPOLL = null;
        Cursor cursor = db.rawQuery(POLLS_SELECT_QUERY, new String[]{String.valueOf(poll_id)});

        try {
            if (cursor.moveToFirst()) {
                String mPOLL_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ID));
                String mPOLL_TITLE = cursor.getString(cursor.getColumnIndex(KEY_POLL_TITLE));
                String mPOLL_DESCRIPTION = cursor.getString(cursor.getColumnIndex(KEY_POLL_DESCRIPTION));
                String mPOLL_APPLICATION_MENU_ENTRY_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_APPLICATION_MENU_ENTRY_ID));
                String mPOLL_URL_IMAGE = cursor.getString(cursor.getColumnIndex(KEY_POLL_URL_IMAGE));
                String mPOLL_START_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_START_DATE));
                String mPOLL_FINISH_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_FINISH_DATE));
                String mPOLL_PUBLICATION_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_PUBLICATION_DATE));
                String mPOLL_CONTROLLER_TYPE_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_CONTROLLER_TYPE_ID));
                int mPOLL_MAX_ELEMENTS = cursor.getInt(cursor.getColumnIndex(KEY_POLL_MAX_ELEMENTS));
                String mPOLL_ELEMENT_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ELEMENT_ID));
                int mPOLL_ORDER_ID = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ORDER));
                boolean mPOLL_SHOW_IN_CITIZEN = cursor.getInt(cursor.getColumnIndex(KEY_POLL_SHOW_IN_CITIZEN)) == 1;
                boolean mPOLL_SHOW_IN_TOURIST = cursor.getInt(cursor.getColumnIndex(KEY_POLL_SHOW_IN_TOURIST)) == 1;
                boolean mPOLL_VISIBLE = cursor.getInt(cursor.getColumnIndex(KEY_POLL_VISIBLE)) == 1;
                int mPOLL_ANSWERS = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ANSWERS));
                boolean mPOLL_IS_CHECKED = cursor.getInt(cursor.getColumnIndex(KEY_POLL_CHECKED)) == 1;

                mPOLL = new Poll(mPOLL_ID, mPOLL_TITLE, mPOLL_DESCRIPTION, mPOLL_APPLICATION_MENU_ENTRY_ID,
                        mPOLL_URL_IMAGE, mPOLL_PUBLICATION_DATE,  mPOLL_START_DATE, mPOLL_FINISH_DATE,
                        mPOLL_CONTROLLER_TYPE_ID, mPOLL_MAX_ELEMENTS, mPOLL_ELEMENT_ID, mPOLL_VISIBLE,
                        mPOLL_SHOW_IN_CITIZEN, mPOLL_SHOW_IN_TOURIST, mPOLL_ORDER_ID);
                mPOLL.answers = mPOLL_ANSWERS;
                mPOLL.checked = mPOLL_IS_CHECKED;

                // Called before the poll is returned, as in getPolls.
                mPOLL.getPollQuestions();
            }
        } catch (Exception e) {
            Log.e("Error SQL_POLL", "Error getPollById");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mPOLL;
    }

    /**
     * Picks one poll for a menu entry: it must match the entry id, have no element id, be visible
     * and flagged for the user's audience, have checked equal to 0, and be started but not
     * finished. Sorting by publication date ascending and reading only the first row returns the
     * earliest published match. Unlike getPolls, there is no test that the publication date has
     * passed. Returns null when nothing matches or reading fails.
     */
    public static Poll getPollByApplicationMenuEntry(Context context, String application_menu_entry_id, SQLiteDatabase db) {
        SharedPreferences prefs = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String mCHECKED = KEY_POLL_SHOW_IN_CITIZEN;
        // Same preference rule as getPolls, including the exception on a non-numeric value; here
        // the citizen column is the default.
        if (Integer.parseInt(prefs.getString("preferences_is_tourist", "0")) == 1)
            mCHECKED = KEY_POLL_SHOW_IN_TOURIST;

        // The audience column is concatenated into the format string instead of being passed as
        // %s; it is one of two constants with no % in them, so String.format leaves it intact. IS
        // NULL is used because a comparison with = NULL is never true in SQL.
        String POLLS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s IS NULL AND %s = 1 AND " + mCHECKED + " = 1 AND %s = 0 AND %s <= DATETIME('now') AND %s >= DATETIME('now') ORDER BY %s",
                TABLE_POLLS, KEY_POLL_APPLICATION_MENU_ENTRY_ID, KEY_POLL_ELEMENT_ID, KEY_POLL_VISIBLE, KEY_POLL_CHECKED, KEY_POLL_START_DATE, KEY_POLL_FINISH_DATE, KEY_POLL_PUBLICATION_DATE);

        Poll poll = null;
        Cursor cursor = db.rawQuery(POLLS_SELECT_QUERY, new String[]{String.valueOf(application_menu_entry_id)});
        try {
            if (cursor.moveToFirst()) {
                String mPOLL_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ID));
                String mPOLL_TITLE = cursor.getString(cursor.getColumnIndex(KEY_POLL_TITLE));
                String mPOLL_DESCRIPTION = cursor.getString(cursor.getColumnIndex(KEY_POLL_DESCRIPTION));
                String mPOLL_APPLICATION_MENU_ENTRY_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_APPLICATION_MENU_ENTRY_ID));
                String mPOLL_URL_IMAGE = cursor.getString(cursor.getColumnIndex(KEY_POLL_URL_IMAGE));
                String mPOLL_START_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_START_DATE));
                String mPOLL_FINISH_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_FINISH_DATE));
                String mPOLL_PUBLICATION_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_PUBLICATION_DATE));
                String mPOLL_CONTROLLER_TYPE_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_CONTROLLER_TYPE_ID));
                int mPOLL_MAX_ELEMENTS = cursor.getInt(cursor.getColumnIndex(KEY_POLL_MAX_ELEMENTS));
                String mPOLL_ELEMENT_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ELEMENT_ID));
                int mPOLL_ORDER_ID = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ORDER));
                boolean mPOLL_SHOW_IN_CITIZEN = cursor.getInt(cursor.getColumnIndex(KEY_POLL_SHOW_IN_CITIZEN)) == 1;
                boolean mPOLL_SHOW_IN_TOURIST = cursor.getInt(cursor.getColumnIndex(KEY_POLL_SHOW_IN_TOURIST)) == 1;
                boolean mPOLL_VISIBLE = cursor.getInt(cursor.getColumnIndex(KEY_POLL_VISIBLE)) == 1;
                int mPOLL_ANSWERS = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ANSWERS));
                // The query requires checked = 0 and visible = 1, so any poll returned here has
                // checked false and visible true.
                boolean mPOLL_IS_CHECKED = cursor.getInt(cursor.getColumnIndex(KEY_POLL_CHECKED)) == 1;

                poll = new Poll(mPOLL_ID, mPOLL_TITLE, mPOLL_DESCRIPTION, mPOLL_APPLICATION_MENU_ENTRY_ID,
                        mPOLL_URL_IMAGE, mPOLL_PUBLICATION_DATE,  mPOLL_START_DATE, mPOLL_FINISH_DATE,
                        mPOLL_CONTROLLER_TYPE_ID, mPOLL_MAX_ELEMENTS, mPOLL_ELEMENT_ID, mPOLL_VISIBLE,
                        mPOLL_SHOW_IN_CITIZEN, mPOLL_SHOW_IN_TOURIST, mPOLL_ORDER_ID);
                poll.answers = mPOLL_ANSWERS;
                poll.checked = mPOLL_IS_CHECKED;

                poll.getPollQuestions();
            }
        } catch (Exception e) {
            Log.e("Error SQL_POLL", "Error getPollById");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return poll;
    }

    /**
     * Works like getPollByApplicationMenuEntry, but for a poll tied to an element: the element id
     * must equal the argument instead of being NULL, and the menu entry comes from
     * MyApplication.application_menu_entry_selected, not from a parameter, so the result depends
     * on what that static holds when this runs.
     */
    public static Poll getPollForDetail(Context context, String poll_element_id_menu, SQLiteDatabase db) {
        SharedPreferences prefs = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String mCHECKED = KEY_POLL_SHOW_IN_CITIZEN;
        if (Integer.parseInt(prefs.getString("preferences_is_tourist", "0")) == 1)
            mCHECKED = KEY_POLL_SHOW_IN_TOURIST;

        String POLLS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = 1 AND " + mCHECKED + " = 1 AND %s = 0 AND %s <= DATETIME('now') AND %s >= DATETIME('now') ORDER BY %s",
                TABLE_POLLS, KEY_POLL_APPLICATION_MENU_ENTRY_ID, KEY_POLL_ELEMENT_ID, KEY_POLL_VISIBLE, KEY_POLL_CHECKED, KEY_POLL_START_DATE, KEY_POLL_FINISH_DATE, KEY_POLL_PUBLICATION_DATE);

        Poll poll = null;
        // Both values are bound as text through String.valueOf, so a null element id binds as the
        // text 'null'.
        Cursor cursor = db.rawQuery(POLLS_SELECT_QUERY, new String[]{
                String.valueOf(MyApplication.application_menu_entry_selected), String.valueOf(poll_element_id_menu)});

        try {
            if (cursor.moveToFirst()) {
                String mPOLL_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ID));
                String mPOLL_TITLE = cursor.getString(cursor.getColumnIndex(KEY_POLL_TITLE));
                String mPOLL_DESCRIPTION = cursor.getString(cursor.getColumnIndex(KEY_POLL_DESCRIPTION));
                String mPOLL_APPLICATION_MENU_ENTRY_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_APPLICATION_MENU_ENTRY_ID));
                String mPOLL_URL_IMAGE = cursor.getString(cursor.getColumnIndex(KEY_POLL_URL_IMAGE));
                String mPOLL_START_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_START_DATE));
                String mPOLL_FINISH_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_FINISH_DATE));
                String mPOLL_PUBLICATION_DATE = cursor.getString(cursor.getColumnIndex(KEY_POLL_PUBLICATION_DATE));
                String mPOLL_CONTROLLER_TYPE_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_CONTROLLER_TYPE_ID));
                int mPOLL_MAX_ELEMENTS = cursor.getInt(cursor.getColumnIndex(KEY_POLL_MAX_ELEMENTS));
                String mPOLL_ELEMENT_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ELEMENT_ID));
                int mPOLL_ORDER_ID = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ORDER));
                boolean mPOLL_SHOW_IN_CITIZEN = cursor.getInt(cursor.getColumnIndex(KEY_POLL_SHOW_IN_CITIZEN)) == 1;
                boolean mPOLL_SHOW_IN_TOURIST = cursor.getInt(cursor.getColumnIndex(KEY_POLL_SHOW_IN_TOURIST)) == 1;
                boolean mPOLL_VISIBLE = cursor.getInt(cursor.getColumnIndex(KEY_POLL_VISIBLE)) == 1;
                int mPOLL_ANSWERS = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ANSWERS));
                // As in the menu reader, the query guarantees that checked is false and visible is
                // true for the poll built here.
                boolean mPOLL_IS_CHECKED = cursor.getInt(cursor.getColumnIndex(KEY_POLL_CHECKED)) == 1;

                poll = new Poll(mPOLL_ID, mPOLL_TITLE, mPOLL_DESCRIPTION, mPOLL_APPLICATION_MENU_ENTRY_ID,
                        mPOLL_URL_IMAGE, mPOLL_PUBLICATION_DATE,  mPOLL_START_DATE, mPOLL_FINISH_DATE,
                        mPOLL_CONTROLLER_TYPE_ID, mPOLL_MAX_ELEMENTS, mPOLL_ELEMENT_ID, mPOLL_VISIBLE,
                        mPOLL_SHOW_IN_CITIZEN, mPOLL_SHOW_IN_TOURIST, mPOLL_ORDER_ID);
                poll.answers = mPOLL_ANSWERS;
                poll.checked = mPOLL_IS_CHECKED;

                poll.getPollQuestions();
            }
        } catch (Exception e) {
            Log.e("Error SQL_POLL", "Error getPollById");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return poll;
    }

    // OBTENER CANTIDAD DE POLLS VISIBLES
    public static int getPollsSize(SQLiteDatabase db) {
        // Counts only by the visible flag; audience and dates are ignored, so this count can be
        // larger than the list that getPolls returns.
        String POLLS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1",
                TABLE_POLLS, KEY_POLL_VISIBLE);
        Cursor cursor = db.rawQuery(POLLS_SELECT_QUERY, null);
        try {
            // getCount runs the query; the size is returned from inside the try block, and finally
            // still closes the cursor first.
            int size = cursor.getCount();
            return size;
        } catch (Exception e) {
            Log.e("Error SQL_POLLS", "Error getPollsSize");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Reached only when counting threw.
        return 0;
    }

    // -- OPERACIONES SOBRE TABLA DE QUESTIONS -- //
    // CRUD
    // INSERTAR
    public static void addPollQuestion(PollQuestion pollQuestion, SQLiteDatabase db) {
        db.beginTransaction();
        Log.e("POLL INSERT", pollQuestion.id);
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_POLL_QUESTION_ID, pollQuestion.id);
            values.put(KEY_POLL_QUESTION_TEXT, pollQuestion.text);
            values.put(KEY_POLL_QUESTION_HELP, pollQuestion.help);
            values.put(KEY_POLL_QUESTION_THEMATIC_ID, pollQuestion.thematic_id);
            values.put(KEY_POLL_QUESTION_TYPE_ID, pollQuestion.type_id);
            values.put(KEY_POLL_QUESTION_VISIBLE, pollQuestion.visible);
            values.put(KEY_POLL_QUESTION_NECESSARY, pollQuestion.necessary);

            // Same insert-only rule as addPoll: an existing question id makes insertOrThrow throw,
            // the catch logs it, and the transaction rolls back with the stored row unchanged.
            db.insertOrThrow(TABLE_POLL_QUESTIONS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error PollQuestion", "Error while trying to add PollQuestion to database");
        } finally {
            db.endTransaction();
        }
    }

    // INSERTAR TODOS LOS QUESTIONS
    public static void addPollQuestions(ArrayList<PollQuestion> pollQuestions, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (PollQuestion pollQuestion : pollQuestions) {
                ContentValues values = new ContentValues();
                values.put(KEY_POLL_QUESTION_ID, pollQuestion.id);
                values.put(KEY_POLL_QUESTION_TEXT, pollQuestion.text);
                values.put(KEY_POLL_QUESTION_HELP, pollQuestion.help);
                values.put(KEY_POLL_QUESTION_THEMATIC_ID, pollQuestion.thematic_id);
                values.put(KEY_POLL_QUESTION_TYPE_ID, pollQuestion.type_id);
                values.put(KEY_POLL_QUESTION_VISIBLE, pollQuestion.visible);
                values.put(KEY_POLL_QUESTION_NECESSARY, pollQuestion.necessary);

                try {
                    // Upsert per question as in addPolls: an insert conflict on the question id
                    // falls back to updating that row, and the batch commits once after the loop.
                    if (db.insertOrThrow(TABLE_POLL_QUESTIONS, null, values) == -1) {
                        db.update(TABLE_POLL_QUESTIONS, values, KEY_POLL_QUESTION_ID + " = ? ", new String[]{pollQuestion.id});
                    }
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    db.update(TABLE_POLL_QUESTIONS, values, KEY_POLL_QUESTION_ID + " = ? ", new String[]{pollQuestion.id});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error PollQuestion", "Error while trying to add PollQuestion to database");
        } finally {
            db.endTransaction();
        }
    }

    // ACTUALIZAR
    public static void updatePollQuestion(PollQuestion pollQuestion, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_POLL_QUESTION_ID, pollQuestion.id);
            values.put(KEY_POLL_QUESTION_TEXT, pollQuestion.text);
            values.put(KEY_POLL_QUESTION_HELP, pollQuestion.help);
            values.put(KEY_POLL_QUESTION_THEMATIC_ID, pollQuestion.thematic_id);
            values.put(KEY_POLL_QUESTION_TYPE_ID, pollQuestion.type_id);
            values.put(KEY_POLL_QUESTION_VISIBLE, pollQuestion.visible);
            values.put(KEY_POLL_QUESTION_NECESSARY, pollQuestion.necessary);

            // Rewrites the question row with this id, the id included; when no row matches,
            // nothing is created.
            db.update(TABLE_POLL_QUESTIONS, values, KEY_POLL_QUESTION_ID
                    + " = ?", new String[]{pollQuestion.id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error PollQuestion", "Error while trying to update PollQuestion to database");
        } finally {
            db.endTransaction();
        }
    }

    //BORRAR
    public static void deletePollQuestion(String pollQuestion_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Deletes only the question row; its answers in PollAnswers and its links in
            // PollsQuestions stay, though the question readers stop returning it because their
            // join starts from this table.
            db.delete(TABLE_POLL_QUESTIONS, KEY_POLL_QUESTION_ID + " = ?", new String[]{pollQuestion_id}); //delete question by PollQuestion_id

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error PollQuestion", "Error while trying to delete PollQuestion to database");
        } finally {
            db.endTransaction();
        }
    }

    // BORRAR varios Questions
    public static void deletePollQuestions(List<String> pollQuestions_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // The placeholder string is built the same way as in deletePolls, with one
            // 'poll_question_id = ?' per id joined by OR.
            String condition = "";
            for (int i = 0; i < pollQuestions_id.size(); i++) {
                if (i < pollQuestions_id.size() - 1)
                    condition += KEY_POLL_QUESTION_ID + " = ? OR ";
                else
                    condition += KEY_POLL_QUESTION_ID + " = ?";
            }
            // an empty condition would delete every row
            if (!pollQuestions_id.isEmpty())
                db.delete(TABLE_POLL_QUESTIONS, condition, pollQuestions_id.toArray(new String[pollQuestions_id.size()])); //delete questions by PollQuestion_id

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error PollQuestion", "Error while trying to delete PollQuestion to database");
        } finally {
            db.endTransaction();
        }
    }

    // CONSULTAS
    // EXISTE QUESTION
    public static boolean existePollQuestion(String id, SQLiteDatabase db) {
        // Counts rows with this question id, 0 or 1 since it is the primary key; a null id binds
        // as the text 'null'.
        String POLL_QUESTION_SELECT_QUERY = "SELECT * FROM %s WHERE %s = ?";
        Cursor cursor = db.rawQuery(String.format(POLL_QUESTION_SELECT_QUERY, TABLE_POLL_QUESTIONS, KEY_POLL_QUESTION_ID), new String[]{String.valueOf(id)});
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return size > 0;
    }

    // GET QUESTIONS DE UN POLL
    public static ArrayList<PollQuestion> getPollQuestionsByPollId(String poll_id, SQLiteDatabase db) {
        // Inner joins keep only questions linked to this poll in PollsQuestions whose type id also
        // exists in PollQuestionTypes; the visible ones then come in ascending link order. Column
        // names are unique across the three tables, so the query and the getColumnIndex calls
        // below can use them unqualified.
        String POLLS_SELECT_QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = ? AND %s = 1 ORDER BY %s",
                TABLE_POLL_QUESTIONS,
                TABLE_POLL_POLLS_QUESTIONS, KEY_POLL_QUESTION_ID, KEY_POLL_POLLS_QUESTIONS_QUESTION_ID,
                TABLE_POLL_QUESTION_TYPES, KEY_POLL_QUESTION_TYPE_ID, KEY_POLL_QUESTION_TYPES_ID,
                KEY_POLL_POLLS_QUESTIONS_POLL_ID,
                KEY_POLL_QUESTION_VISIBLE, KEY_POLL_POLLS_QUESTIONS_ORDER);

        ArrayList<PollQuestion> pollsQuestionList = new ArrayList<>();
        // poll_id is bound as text; String.valueOf turns a null id into the text 'null', which
        // matches no ordinary link row.
        Cursor cursor = db.rawQuery(POLLS_SELECT_QUERY, new String[]{String.valueOf(poll_id)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String mPOLL_QUESTION_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_QUESTION_ID));
                    String mPOLL_QUESTION_TEXT = cursor.getString(cursor.getColumnIndex(KEY_POLL_QUESTION_TEXT));
                    String mPOLL_QUESTION_HELP = cursor.getString(cursor.getColumnIndex(KEY_POLL_QUESTION_HELP));
                    String mPOLL_QUESTION_THEMATIC_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_QUESTION_THEMATIC_ID));
                    String mPOLL_QUESTION_TYPE_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_QUESTION_TYPE_ID));
                    // The position comes from the link row, so it is this question's place in this
                    // particular poll.
                    int mPOLL_ORDER_ID = cursor.getInt(cursor.getColumnIndex(KEY_POLL_POLLS_QUESTIONS_ORDER));
                    boolean mPOLL_QUESTION_VISIBLE = cursor.getInt(cursor.getColumnIndex(KEY_POLL_QUESTION_VISIBLE)) == 1;
                    // The query already requires visible = 1, so the visible flag is true here;
                    // only the stored value 1 makes the necessary flag true.
                    boolean mPOLL_QUESTION_NECESSARY = cursor.getInt(cursor.getColumnIndex(KEY_POLL_QUESTION_NECESSARY)) == 1;

                    // Duplicate link rows for the same poll and question produce the same question
                    // twice in the list, because nothing here removes repeats.
                    PollQuestion mPollsQuestions = new PollQuestion(mPOLL_QUESTION_ID, mPOLL_QUESTION_TEXT,
                            mPOLL_QUESTION_HELP, mPOLL_QUESTION_THEMATIC_ID, mPOLL_QUESTION_TYPE_ID, mPOLL_QUESTION_VISIBLE,
                            mPOLL_QUESTION_NECESSARY, mPOLL_ORDER_ID);

                    // Cargar las respuestas de las preguntas
                    mPollsQuestions.getAnswers();
                    pollsQuestionList.add(mPollsQuestions);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_POLL", "Error getPolls");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pollsQuestionList;
    }

    // GET QUESTION BY QUESTION_ID
    public static PollQuestion getPollQuestionById(String question_id, SQLiteDatabase db) {
        // Same joins as getPollQuestionsByPollId, but without the poll or visibility filter, so a
        // hidden question is still returned. A question with no link row, or with an unknown type,
        // gives null. When the question is linked to several polls, only the first joined row is
        // read.
        String POLLS_SELECT_QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = ?",
                TABLE_POLL_QUESTIONS,
                TABLE_POLL_POLLS_QUESTIONS, KEY_POLL_QUESTION_ID, KEY_POLL_POLLS_QUESTIONS_QUESTION_ID,
                TABLE_POLL_QUESTION_TYPES, KEY_POLL_QUESTION_TYPE_ID, KEY_POLL_QUESTION_TYPES_ID,
                KEY_POLL_QUESTION_ID);

        PollQuestion mPollQuestion = null;
        Cursor cursor = db.rawQuery(POLLS_SELECT_QUERY, new String[]{String.valueOf(question_id)});
        try {
            if (cursor.moveToFirst()) {
                String mPOLL_QUESTION_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_QUESTION_ID));
                String mPOLL_QUESTION_TEXT = cursor.getString(cursor.getColumnIndex(KEY_POLL_QUESTION_TEXT));
                String mPOLL_QUESTION_HELP = cursor.getString(cursor.getColumnIndex(KEY_POLL_QUESTION_HELP));
                String mPOLL_QUESTION_THEMATIC_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_QUESTION_THEMATIC_ID));
                String mPOLL_QUESTION_TYPE_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_QUESTION_TYPE_ID));
                boolean mPOLL_QUESTION_VISIBLE = cursor.getInt(cursor.getColumnIndex(KEY_POLL_QUESTION_VISIBLE)) == 1;
                boolean mPOLL_QUESTION_NECESSARY = cursor.getInt(cursor.getColumnIndex(KEY_POLL_QUESTION_NECESSARY)) == 1;

                // The order is passed as -1 because a question looked up on its own has no single
                // position; the link table holds one position per poll.
                mPollQuestion = new PollQuestion(mPOLL_QUESTION_ID, mPOLL_QUESTION_TEXT,
                        mPOLL_QUESTION_HELP, mPOLL_QUESTION_THEMATIC_ID, mPOLL_QUESTION_TYPE_ID, mPOLL_QUESTION_VISIBLE,
                        mPOLL_QUESTION_NECESSARY, -1);
                mPollQuestion.getAnswers();
            }
        } catch (Exception e) {
            Log.e("Error SQL_POLL", "Error getPollById");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mPollQuestion;
    }

    // -- OPERACIONES SOBRE TABLA DE TYPE -- //
    // CRUD
    // INSERTAR
    public static void addPollQuestionType(PollQuestionType pollQuestionType, SQLiteDatabase db) {
        db.beginTransaction();
        Log.e("POLL INSERT", pollQuestionType.id);
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_POLL_QUESTION_TYPES_ID, pollQuestionType.id);
            values.put(KEY_POLL_QUESTION_TYPES_TYPE, pollQuestionType.type);
            values.put(KEY_POLL_QUESTION_TYPES_DESCRIPTION, pollQuestionType.description);

            // Insert-only, as with addPoll: an existing type id makes the insert throw, and the
            // stored row stays as it was.
            db.insertOrThrow(TABLE_POLL_QUESTION_TYPES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error PollQuestionTypes", "Error while trying to add PollQuestionTypes to database");
        } finally {
            db.endTransaction();
        }
    }

    // INSERTAR TODOS LOS TYPES
    public static void addPollQuestionTypes(ArrayList<PollQuestionType> pollQuestionTypes, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (PollQuestionType pollQuestionType : pollQuestionTypes) {
                ContentValues values = new ContentValues();
                values.put(KEY_POLL_QUESTION_TYPES_ID, pollQuestionType.id);
                values.put(KEY_POLL_QUESTION_TYPES_TYPE, pollQuestionType.type);
                values.put(KEY_POLL_QUESTION_TYPES_DESCRIPTION, pollQuestionType.description);

                try {
                    // Same upsert fallback as addPolls, keyed on the type id.
                    if (db.insertOrThrow(TABLE_POLL_QUESTION_TYPES, null, values) == -1) {
                        db.update(TABLE_POLL_QUESTION_TYPES, values, KEY_POLL_QUESTION_TYPES_ID + " = ? ", new String[]{pollQuestionType.id});
                    }
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    db.update(TABLE_POLL_QUESTION_TYPES, values, KEY_POLL_QUESTION_TYPES_ID + " = ? ", new String[]{pollQuestionType.id});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error PollQuestionTypes", "Error while trying to add PollQuestionTypes to database");
        } finally {
            db.endTransaction();
        }
    }

    // ACTUALIZAR
    public static void updatePollQuestionTypes(PollQuestionType pollQuestionType, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_POLL_QUESTION_TYPES_ID, pollQuestionType.id);
            values.put(KEY_POLL_QUESTION_TYPES_TYPE, pollQuestionType.type);
            values.put(KEY_POLL_QUESTION_TYPES_DESCRIPTION, pollQuestionType.description);

            // Overwrites the type with this id; no row is created when none matches.
            db.update(TABLE_POLL_QUESTION_TYPES, values, KEY_POLL_QUESTION_TYPES_ID
                    + " = ?", new String[]{pollQuestionType.id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error PollQuestionTypes", "Error while trying to update PollQuestionTypes to database");
        } finally {
            db.endTransaction();
        }
    }

    //BORRAR
    public static void deletePollQuestionType(String pollQuestionType_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Removes only the type row; questions that still name this type id drop out of both
            // question readers, because their inner join on PollQuestionTypes no longer finds a
            // match.
            db.delete(TABLE_POLL_QUESTION_TYPES, KEY_POLL_QUESTION_TYPES_ID + " = ?", new String[]{pollQuestionType_id}); //delete type by PollQuestionType_id

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error PollQuestionType", "Error while trying to delete PollQuestionType to database");
        } finally {
            db.endTransaction();
        }
    }

    // BORRAR varios Types
    public static void deletePollQuestionTypes(List<String> pollQuestionTypes_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Same OR-joined placeholder list as deletePolls, keyed on the type id.
            String condition = "";
            for (int i = 0; i < pollQuestionTypes_id.size(); i++) {
                if (i < pollQuestionTypes_id.size() - 1)
                    condition += KEY_POLL_QUESTION_TYPES_ID + " = ? OR ";
                else
                    condition += KEY_POLL_QUESTION_TYPES_ID + " = ?";
            }
            // an empty condition would delete every row
            if (!pollQuestionTypes_id.isEmpty())
                db.delete(TABLE_POLL_QUESTION_TYPES, condition, pollQuestionTypes_id.toArray(new String[pollQuestionTypes_id.size()])); //delete types by PollQuestionType_id
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error PollQuestionType", "Error while trying to delete PollQuestionType to database");
        } finally {
            db.endTransaction();
        }
    }

    // CONSULTAS
    // EXISTE TYPE
    public static boolean existePollQuestionType(String id, SQLiteDatabase db) {
        String POLL_QUESTION_TYPE_SELECT_QUERY = "SELECT * FROM %s WHERE %s = ?";
        // Returns true when a type row with this id exists; a null id binds as the text 'null'.
        Cursor cursor = db.rawQuery(String.format(POLL_QUESTION_TYPE_SELECT_QUERY, TABLE_POLL_QUESTION_TYPES, KEY_POLL_QUESTION_TYPES_ID), new String[]{String.valueOf(id)});
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return size > 0;
    }
    // -- OPERACIONES SOBRE TABLA DE ANSWERS -- //
    // CRUD
    // INSERTAR

    public static void addPollAnswer(PollAnswer pollAnswer, SQLiteDatabase db) {
        db.beginTransaction();
        Log.e("POLL INSERT", pollAnswer.id);
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_POLL_ANSWER_ID, pollAnswer.id);
            values.put(KEY_POLL_ANSWER_QUESTION_ID, pollAnswer.id_question);
            // The answer's text field is stored in the poll_answer_title column, and the answer
            // readers read it back from there.
            values.put(KEY_POLL_ANSWER_TITLE, pollAnswer.text);
            values.put(KEY_POLL_ANSWER_ORDER, pollAnswer.order);
            values.put(KEY_POLL_ANSWER_VISIBLE, pollAnswer.visible);

            // Insert-only: an existing answer id makes the insert throw, the catch logs it, and
            // the transaction rolls back.
            db.insertOrThrow(TABLE_POLL_ANSWERS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error PollAnswer", "Error while trying to add PollAnswer to database");
        } finally {
            db.endTransaction();
        }
    }

    // INSERTAR TODOS LOS ANSWERS
    public static void addPollAnswers(ArrayList<PollAnswer> pollAnswers, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (PollAnswer pollAnswer : pollAnswers) {
                ContentValues values = new ContentValues();
                values.put(KEY_POLL_ANSWER_ID, pollAnswer.id);
                values.put(KEY_POLL_ANSWER_QUESTION_ID, pollAnswer.id_question);
                values.put(KEY_POLL_ANSWER_TITLE, pollAnswer.text);
                values.put(KEY_POLL_ANSWER_ORDER, pollAnswer.order);
                values.put(KEY_POLL_ANSWER_VISIBLE, pollAnswer.visible);

                try {
                    // Upsert as in addPolls: a conflict on the answer id updates the stored row,
                    // including its question link and order.
                    if (db.insertOrThrow(TABLE_POLL_ANSWERS, null, values) == -1) {
                        db.update(TABLE_POLL_ANSWERS, values, KEY_POLL_ANSWER_ID + " = ? ", new String[]{pollAnswer.id});
                    }
                } catch (SQLException sql) {
                    sql.printStackTrace();
                    db.update(TABLE_POLL_ANSWERS, values, KEY_POLL_ANSWER_ID + " = ? ", new String[]{pollAnswer.id});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error PollAnswer", "Error while trying to add PollAnswer to database");
        } finally {
            db.endTransaction();
        }
    }

    // ACTUALIZAR
    public static void updatePollAnswer(PollAnswer pollAnswer, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_POLL_ANSWER_ID, pollAnswer.id);
            values.put(KEY_POLL_ANSWER_QUESTION_ID, pollAnswer.id_question);
            values.put(KEY_POLL_ANSWER_TITLE, pollAnswer.text);
            values.put(KEY_POLL_ANSWER_ORDER, pollAnswer.order);
            values.put(KEY_POLL_ANSWER_VISIBLE, pollAnswer.visible);

            // Rewrites the answer row with this id, including which question it belongs to; a
            // missing row is not created.
            db.update(TABLE_POLL_ANSWERS, values, KEY_POLL_ANSWER_ID
                    + " = ?", new String[]{pollAnswer.id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error PollAnswer", "Error while trying to update PollAnswer to database");
        } finally {
            db.endTransaction();
        }
    }

    //BORRAR
    public static void deletePollAnswer(String pollAnswer_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Deletes one answer row by its own id and leaves its question untouched.
            db.delete(TABLE_POLL_ANSWERS, KEY_POLL_ANSWER_ID + " = ?", new String[]{pollAnswer_id}); //delete answer by PollAnswer_id

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error PollAnswer", "Error while trying to delete PollAnswer to database");
        } finally {
            db.endTransaction();
        }
    }

    // BORRAR varios Answers
    public static void deletePollAnswers(List<String> pollAnswers_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Builds 'poll_answer_id = ? OR ...' with one placeholder per id; for example, two ids
            // give 'poll_answer_id = ? OR poll_answer_id = ?'.
            String condition = "";
            for (int i = 0; i < pollAnswers_id.size(); i++) {
                if (i < pollAnswers_id.size() - 1)
                    condition += KEY_POLL_ANSWER_ID + " = ? OR ";
                else
                    condition += KEY_POLL_ANSWER_ID + " = ?";
            }
            // an empty condition would delete every row
            if (!pollAnswers_id.isEmpty())
                db.delete(TABLE_POLL_ANSWERS, condition, pollAnswers_id.toArray(new String[pollAnswers_id.size()])); //delete answers by PollAnswer_id
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error PollAnswer", "Error while trying to delete PollAnswer to database");
        } finally {
            db.endTransaction();
        }
    }

    // BORRAR by QuestionId
    public static void deletePollAnswerByQuestionId(String question_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // TextUtils.isEmpty skips the delete for a null or empty question id, so no answers
            // are removed in that case, yet the empty transaction is still marked successful.
            if (!TextUtils.isEmpty(question_id))
                db.delete(TABLE_POLL_ANSWERS, KEY_POLL_ANSWER_QUESTION_ID + " = ?", new String[]{question_id}); //delete answers by question_id
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error PollAnswer", "Error while trying to delete PollAnswer to database");
        } finally {
            db.endTransaction();
        }
    }

    // CONSULTAS
    // EXISTE ANSWER
    public static boolean existePollAnswer(String id, SQLiteDatabase db) {
        String POLL_ANSWER_SELECT_QUERY = "SELECT * FROM %s WHERE %s = ?";
        // Returns true when an answer row with this id exists; a null id binds as the text 'null'.
        Cursor cursor = db.rawQuery(String.format(POLL_ANSWER_SELECT_QUERY, TABLE_POLL_ANSWERS, KEY_POLL_ANSWER_ID), new String[]{String.valueOf(id)});
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return size > 0;
    }

    // GET ANSWERS PARA LISTA
    public static ArrayList<PollAnswer> getPollAnswerByQuestionId(String question_id, SQLiteDatabase db) {
        // Returns only the visible answers of the question, in ascending order by their order
        // column; an unknown question id gives an empty list, and an error gives the answers read
        // before it.
        String POLLS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s = 1 ORDER BY %s",
                TABLE_POLL_ANSWERS,
                KEY_POLL_ANSWER_QUESTION_ID,
                KEY_POLL_ANSWER_VISIBLE, KEY_POLL_ANSWER_ORDER);

        ArrayList<PollAnswer> answersList = new ArrayList<>();
        Cursor cursor = db.rawQuery(POLLS_SELECT_QUERY, new String[]{String.valueOf(question_id)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String mANSWER_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ANSWER_ID));
                    String mANSWER_TEXT = cursor.getString(cursor.getColumnIndex(KEY_POLL_ANSWER_TITLE));
                    String mANSWER_QUESTION_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ANSWER_QUESTION_ID));
                    int mANSWER_ORDER = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ANSWER_ORDER));
                    // The query requires visible = 1, so this flag is true for every answer built
                    // here.
                    boolean mANSWER_VISIBLE = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ANSWER_VISIBLE)) == 1;

                    // The constructor takes the question id second and the text third, the reverse
                    // of the read order above, then visible before order.
                    PollAnswer pollAnswer = new PollAnswer(mANSWER_ID, mANSWER_QUESTION_ID, mANSWER_TEXT, mANSWER_VISIBLE, mANSWER_ORDER);

                    answersList.add(pollAnswer);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_POLL", "Error getPolls");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return answersList;
    }

    // GET ANSWER BY ANSWER_ID
    public static PollAnswer getPollAnswerById(String answer_id, SQLiteDatabase db) {
        // Looks up the answer by id with no visibility test, so hidden answers are returned too;
        // null comes back when the answer is absent or reading fails.
        String POLLS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_POLL_ANSWERS, KEY_POLL_ANSWER_ID);

        PollAnswer mANSWER = null;
        Cursor cursor = db.rawQuery(POLLS_SELECT_QUERY, new String[]{String.valueOf(answer_id)});
        try {
            if (cursor.moveToFirst()) {
                String mANSWER_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ANSWER_ID));
                String mANSWER_TEXT = cursor.getString(cursor.getColumnIndex(KEY_POLL_ANSWER_TITLE));
                String mANSWER_QUESTION_ID = cursor.getString(cursor.getColumnIndex(KEY_POLL_ANSWER_QUESTION_ID));
                int mANSWER_ORDER = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ANSWER_ORDER));
                boolean mANSWER_VISIBLE = cursor.getInt(cursor.getColumnIndex(KEY_POLL_ANSWER_VISIBLE)) == 1;

                mANSWER = new PollAnswer(mANSWER_ID, mANSWER_QUESTION_ID, mANSWER_TEXT, mANSWER_VISIBLE, mANSWER_ORDER);
            }
        } catch (Exception e) {
            Log.e("Error SQL_POLL", "Error getPollById");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return mANSWER;
    }

    // -- OPERACIONES RELATION TABLES -- //
    // BORRAR
    public static void deleteAllPollQuestionsRelations(String poll_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Removes every link of this poll, so its questions no longer come back from
            // getPollQuestionsByPollId; the question and answer rows themselves stay.
            db.delete(TABLE_POLL_POLLS_QUESTIONS, KEY_POLL_POLLS_QUESTIONS_POLL_ID + " = ?", new String[]{poll_id});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PollQuestionRelation", "Error while trying to delete PollQuestionRelation to database");
        } finally {
            db.endTransaction();
        }
    }

    // INSERTAR
    public static void addAllPollQuestionsRelations(Poll poll, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // A null poll or a null question list inserts nothing, and the empty transaction still
            // commits.
            if (poll != null && poll.pollQuestions != null)
                for (PollQuestion question : poll.pollQuestions) {
                    ContentValues values = new ContentValues();
                    // Each link takes its position from that PollQuestion's order field, and this
                    // position is what getPollQuestionsByPollId later sorts on.
                    values.put(KEY_POLL_POLLS_QUESTIONS_POLL_ID, poll.id);
                    values.put(KEY_POLL_POLLS_QUESTIONS_QUESTION_ID, question.id);
                    values.put(KEY_POLL_POLLS_QUESTIONS_ORDER, question.order);

                    try {
                        // Each call adds new link rows without looking for existing ones, so
                        // running it twice for a poll without deleteAllPollQuestionsRelations in
                        // between stores each pair twice, and getPollQuestionsByPollId then lists
                        // each question twice. A failed insert is printed and skipped, and the
                        // remaining questions are still linked.
                        db.insertOrThrow(TABLE_POLL_POLLS_QUESTIONS, null, values);
                    } catch (SQLException sql) {
                        sql.printStackTrace();
                    }
                }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error PollAnswer", "Error while trying to add PollAnswer to database");
        } finally {
            db.endTransaction();
        }
    }
}
