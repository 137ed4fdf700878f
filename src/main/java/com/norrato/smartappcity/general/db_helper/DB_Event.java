/*
 * Stores and reads the app's events in four SQLite tables: event rows, their multimedia files,
 * their schedules and their scheduled notifications. All access goes through static methods that
 * take an open SQLiteDatabase from the caller. Writes wrap each change in a transaction and log
 * failures instead of throwing. Reads build SQL with String.format from the column constants, bind
 * caller values as ? arguments, and turn cursor rows into Event, EventMultimedia, EventSchedules
 * and EventNotification objects. Most event reads share one time window set by the
 * EventsAppearDelay setting, and list reads call getMinStartDateEvent and getMaxFinishDateEvent
 * for each row, so every returned event costs extra queries.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.events.models.EventNotification;
import com.norrato.smartappcity.events.models.EventSchedules;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

/**
 * Has no instance state. The table and column constants below feed every CREATE and ALTER
 * statement, every ContentValues key and every query string, so the schema and the queries agree
 * only while both keep going through these constants.
 */
public class DB_Event {

    //Events table
    public static final String TABLE_EVENTS = "Events";
    /**
     * Primary key of the events table. It is joined to the schedule table through
     * KEY_EV_SCHED_ID_EVENT and to the multimedia table through KEY_EV_MULT_ID_EVENT.
     */
    public static final String KEY_EVENT_ID = "event_id";
    /**
     * Compared with MyApplication.application_menu_entry_selected by getEvents, getNumEvents,
     * getEventsByThematic, getNumEventsByThematicId and getEventsFiltered. The other event reads
     * ignore this column.
     */
    public static final String KEY_EVENT_APPLICATION_MENU_ENTRY_ID = "event_application_menu_entry_id";
    public static final String KEY_EVENT_PLACE_ID = "event_place_id";
    public static final String KEY_EVENT_PLACE = "event_place";
    public static final String KEY_EVENT_THEMATIC_ID = "event_thematic_id";
    public static final String KEY_EVENT_TITLE ="event_title";
    public static final String KEY_EVENT_TEXT = "event_text";
    /**
     * Every event read compares this column with DATETIME('now'). An event whose publication time
     * lies after the current UTC time is therefore left out until that time passes.
     */
    public static final String KEY_EVENT_PUBLICATION_DATE = "event_publication_date";
    public static final String KEY_EVENT_URL_IMAGE = "event_url_image";
    public static final String KEY_EVENT_LANGUAGE_ID = "event_language_id";
    public static final String KEY_EVENT_LINK = "event_link";
    public static final String KEY_EVENT_ADDRESS = "event_address";
    public static final String KEY_EVENT_LATITUDE = "event_latitude";
    public static final String KEY_EVENT_LONGITUDE = "event_longitude";
    /**
     * Every event read requires this column to equal 1. Any other value hides the event from all
     * queries here while the row stays in the table.
     */
    public static final String KEY_EVENT_VISIBLE = "event_visible";
    /**
     * The column name is this exact string, and the schema, the inserts and getEventsByHighLightId
     * all go through the constant. Only addEvent, and addEvents with inHighlight true, write this
     * column.
     */
    public static final String KEY_EVENT_HIGHLIGHT_ID = "KEY_EVENT_HIGHLIGHT_ID";


    //Events multimedia table
    public static final String TABLE_EVENTS_MULTIMEDIA = "EventsMultimedia";
    /**
     * Multimedia rows are keyed by this id together with the owning event id. The same multimedia
     * id may therefore appear once under each of several events.
     */
    public static final String KEY_EV_MULT_ID = "event_mult_id";
    public static final String KEY_EV_MULT_ID_EVENT = "event_mult_id_event";
    public static final String KEY_EV_MULT_NAME = "event_mult_name";
    public static final String KEY_EV_MULT_URL_FILE = "event_mult_url_file";
    public static final String KEY_EV_MULT_VISIBLE = "event_mult_visible";


    //Events schedules table
    public static final String TABLE_EVENTS_SCHEDULES = "EventsSchedules";
    /**
     * Schedule rows are keyed by this id together with the event id in KEY_EV_SCHED_ID_EVENT, so
     * one event may have any number of schedules.
     */
    public static final String KEY_EV_SCHED_ID = "event_sched_id";
    public static final String KEY_EV_SCHED_ID_EVENT = "event_sched_id_event";
    /**
     * The separate date and time columns are the source that updateEventSchedulesValues combines
     * into KEY_EV_SCHED_START and KEY_EV_SCHED_FINISH.
     */
    public static final String KEY_EV_SCHED_START_DATE = "event_sched_start_date";
    public static final String KEY_EV_SCHED_FINISH_DATE = "event_sched_finish_date";
    public static final String KEY_EV_SCHED_START_TIME = "event_sched_start_time";
    public static final String KEY_EV_SCHED_FINISH_TIME = "event_sched_finish_time";
    /**
     * Hold the combined UTC start and finish. Every time-window test and every MIN or MAX in this
     * class reads these two columns, never the separate date and time columns.
     */
    public static final String KEY_EV_SCHED_START = "event_sched_start";
    public static final String KEY_EV_SCHED_FINISH = "event_sched_finish";
    /**
     * Flags stored as 0 or 1. updateEventSchedulesValues sets the first when the start time is
     * '00:00' and the second when the finish time is '23:59'. Readers count only the value 1 as
     * true.
     */
    public static final String KEY_EV_SCHED_NO_START = "event_sched_no_start";
    public static final String KEY_EV_SCHED_NO_FINISH = "event_sched_no_finish";


    //Events schedules Event Notifications
    public static final String TABLE_EVENT_NOTIFICATION_SCHEDULES = "EventoNotificationSchedules";
    public static final String KEY_EVENT_NOTIFICATION_EVENT_ID = "event_notification_event_id";
    public static final String KEY_EVENT_NOTIFICATION_SCHEDULE_ID = "event_notification_schedule_id";
    /**
     * Holds milliseconds since the epoch, because both readers compare it with
     * System.currentTimeMillis().
     */
    public static final String KEY_EVENT_NOTIFICATION_SCHEDULED_TIME = "event_notification_scheduled_time";
    public static final String KEY_EVENT_NOTIFICATION_APP_MENU_ENTRY_ID = "event_notification_app_menu_entry_id";


    //Events table
    public static void createAllTablesEvents(SQLiteDatabase db){
        // Creates the four tables in sequence. None of them declares a foreign key, so the order
        // does not matter. The first three use plain CREATE TABLE and throw if their table already
        // exists; that exception stops the remaining calls.
        createTableEvents(db);
        createTableEventMultimedia(db);
        createTableEventSchedules(db);
        createTableEventNotifications(db);
    }


    public static void createTableEvents(SQLiteDatabase db) {
        // The event id is the only primary key column. Inserting an id that already exists fails
        // with a constraint error, which addEvents catches and turns into an update.
        String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_EVENTS + "("
                + KEY_EVENT_ID + " VARCHAR PRIMARY KEY, "
                + KEY_EVENT_PLACE_ID + " VARCHAR, "
                + KEY_EVENT_PLACE + " VARCHAR, "
                + KEY_EVENT_THEMATIC_ID + " VARCHAR, "
                + KEY_EVENT_APPLICATION_MENU_ENTRY_ID + " DATETIME, "
                + KEY_EVENT_TITLE + " VARCHAR, "
                + KEY_EVENT_TEXT + " TEXT, "
                + KEY_EVENT_PUBLICATION_DATE + " DATETIME, "
                + KEY_EVENT_URL_IMAGE + " VARCHAR, "
                + KEY_EVENT_LANGUAGE_ID + " VARCHAR, "
                + KEY_EVENT_LINK + " VARCHAR, "
                + KEY_EVENT_ADDRESS + " VARCHAR, "
                + KEY_EVENT_LATITUDE + " VARCHAR, "
                + KEY_EVENT_LONGITUDE + " VARCHAR, "
                + KEY_EVENT_VISIBLE + " INTEGER, "
                + KEY_EVENT_HIGHLIGHT_ID + " VARCHAR"
                + ")";

        db.execSQL(CREATE_EVENTS_TABLE);
    }

    //Events multimedia table
    public static void createTableEventMultimedia(SQLiteDatabase db) {
        // Uses a composite key of multimedia id and event id, so the updates and lookups further
        // down always match on both columns.
        String CREATE_EVENTS_MULTIMEDIA_TABLE = "CREATE TABLE " + TABLE_EVENTS_MULTIMEDIA + "("
                + KEY_EV_MULT_ID + " VARCHAR, "
                + KEY_EV_MULT_ID_EVENT + " VARCHAR, "
                + KEY_EV_MULT_NAME + " VARCHAR, "
                + KEY_EV_MULT_URL_FILE + " VARCHAR, "
                + KEY_EV_MULT_VISIBLE + " INTEGER, "
                + "PRIMARY KEY (" + KEY_EV_MULT_ID + ", " + KEY_EV_MULT_ID_EVENT + " )"
                + ")";

        db.execSQL(CREATE_EVENTS_MULTIMEDIA_TABLE);
    }

    //Events Schedules table
    public static void createTableEventSchedules(SQLiteDatabase db) {
        // A table created here already has the combined start and finish columns and both flags.
        // The alterTableEvnt* methods are needed only for schedule tables built before those
        // columns existed.
        String CREATE_EVENTS_SCHEDULES_TABLE = "CREATE TABLE " + TABLE_EVENTS_SCHEDULES + "("
                + KEY_EV_SCHED_ID + " VARCHAR, "
                + KEY_EV_SCHED_ID_EVENT + " VARCHAR, "
                + KEY_EV_SCHED_START_DATE + " DATE, "
                + KEY_EV_SCHED_FINISH_DATE + " DATE, "
                + KEY_EV_SCHED_START_TIME + " TIME, "
                + KEY_EV_SCHED_FINISH_TIME + " TIME, "
                + KEY_EV_SCHED_START + " DATETIME, "
                + KEY_EV_SCHED_FINISH + " DATETIME, "
                + KEY_EV_SCHED_NO_START + " INTEGER, "
                + KEY_EV_SCHED_NO_FINISH + " INTEGER, "
                + "PRIMARY KEY (" + KEY_EV_SCHED_ID + ", " + KEY_EV_SCHED_ID_EVENT + " )"
                + ")";

        db.execSQL(CREATE_EVENTS_SCHEDULES_TABLE);
    }

    //Event Notifications Schedules table
    public static void createTableEventNotifications(SQLiteDatabase db) {
        // Only this table is created with IF NOT EXISTS, so calling the method again on an
        // existing database does nothing rather than throwing.
        String CREATE_EVENTS_FAVORITOS_CONFIG_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_NOTIFICATION_SCHEDULES + "("
                + KEY_EVENT_NOTIFICATION_EVENT_ID + " VARCHAR, "
                + KEY_EVENT_NOTIFICATION_SCHEDULE_ID + " VARCHAR, "
                + KEY_EVENT_NOTIFICATION_SCHEDULED_TIME + " INTEGER, "
                + KEY_EVENT_NOTIFICATION_APP_MENU_ENTRY_ID + " VARCHAR, "
                + "PRIMARY KEY (" + KEY_EVENT_NOTIFICATION_EVENT_ID + ", " + KEY_EVENT_NOTIFICATION_SCHEDULE_ID + ")"
                + ")";

        db.execSQL(CREATE_EVENTS_FAVORITOS_CONFIG_TABLE);
    }


    /**
     * Each of the four ALTER methods adds one column and throws if that column already exists.
     * Each must therefore run exactly once on an older schedule table. All four must run before
     * updateEventSchedulesValues, which writes to those columns.
     */
    public static void alterTableEvntScheduleAddFieldStart(SQLiteDatabase db) {
        String ALTER_TABLE_EVENTS_SCHEDULES = "ALTER TABLE " + TABLE_EVENTS_SCHEDULES
                + " ADD COLUMN " + KEY_EV_SCHED_START + " DATETIME";

        db.execSQL(ALTER_TABLE_EVENTS_SCHEDULES);
    }

    public static void alterTableEvntScheduleAddFieldFinish(SQLiteDatabase db) {
        String ALTER_TABLE_EVENTS_SCHEDULES = "ALTER TABLE " + TABLE_EVENTS_SCHEDULES
                + " ADD COLUMN " + KEY_EV_SCHED_FINISH + " DATETIME";

        db.execSQL(ALTER_TABLE_EVENTS_SCHEDULES);
    }

    public static void alterTableEvntScheduleAddFieldNoStartTime(SQLiteDatabase db) {
        String ALTER_TABLE_EVENTS_SCHEDULES = "ALTER TABLE " + TABLE_EVENTS_SCHEDULES
                + " ADD COLUMN " + KEY_EV_SCHED_NO_START + " DATETIME";

        db.execSQL(ALTER_TABLE_EVENTS_SCHEDULES);
    }

    public static void alterTableEvntScheduleAddFieldNoFinishTime(SQLiteDatabase db) {
        String ALTER_TABLE_EVENTS_SCHEDULES = "ALTER TABLE " + TABLE_EVENTS_SCHEDULES
                + " ADD COLUMN " + KEY_EV_SCHED_NO_FINISH + " DATETIME";

        db.execSQL(ALTER_TABLE_EVENTS_SCHEDULES);
    }

    /**
     * Back-fills the combined columns of every existing schedule row from its separate date and
     * time text. datetime(date || ' ' || time) builds a local timestamp, and the 'utc' modifier
     * shifts it to UTC by the device offset. For example, start time '10:30' on a device two hours
     * ahead of UTC is stored as 08:30 of the same day. A NULL date or time yields NULL, which no
     * window test matches.
     */
    public static void updateEventSchedulesValues(SQLiteDatabase db) {
        String UPDATE_EVENTS_SCHEDULES_VALUES = "UPDATE " + TABLE_EVENTS_SCHEDULES + " " +
                "SET " + KEY_EV_SCHED_START + " = datetime(datetime(" + KEY_EV_SCHED_START_DATE + " || ' ' || " + KEY_EV_SCHED_START_TIME + "), 'utc')" +
                ", " + KEY_EV_SCHED_FINISH + " = datetime(datetime(" + KEY_EV_SCHED_FINISH_DATE + " || ' ' || " + KEY_EV_SCHED_FINISH_TIME + "), 'utc')" +
                ", " + KEY_EV_SCHED_NO_START + " = " + "(" + KEY_EV_SCHED_START_TIME + " == '00:00')" +
                ", " + KEY_EV_SCHED_NO_FINISH + " = " + "(" + KEY_EV_SCHED_FINISH_TIME + " == '23:59')";

        // Runs as a single statement with no WHERE clause, so every schedule row is rewritten.
        // Each flag becomes 1 or 0 from SQLite's == comparison of the time text, for example
        // '00:00' == '00:00' gives 1.
        db.execSQL(UPDATE_EVENTS_SCHEDULES_VALUES);
    }



    /**
     * Builds the cutoff expression used by every window test: for the default "3600" it yields
     * DATETIME('now', '-3600 seconds'), one hour before the current UTC time. sqlEscapeString
     * wraps the modifier in single quotes and doubles any quote inside the setting value. The
     * padding spaces let callers splice the result straight between SQL words. Callers splice it
     * into String.format patterns, so a percent sign in the setting value would be read as a
     * format specifier.
     */
    private static String delayedNow(String delay_seconds) {
        return " DATETIME('now', " + DatabaseUtils.sqlEscapeString("-" + delay_seconds + " seconds") + ") ";
    }

    /**
     * Turns each argument into its String.valueOf text for rawQuery binding. Numbers bind as their
     * decimal text, and a null argument binds as the four letters "null" rather than SQL NULL. The
     * array keeps the argument order, which must match the order of the ? marks in the query.
     */
    private static String[] bindArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Turns a comma-separated id list into bare values for ? binding. Each piece is trimmed; then
     * one pair of surrounding single quotes is removed, and doubled quotes inside are reduced to
     * one. For example "'7', 9 ,'a''b'" gives 7, 9 and a'b. Commas inside quotes still split the
     * text, and an empty input gives one empty item.
     */
    private static String[] splitInList(String inList) {
        String[] items = inList.split(",");
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            // The two-character minimum keeps a lone quote character as it is instead of cutting
            // it down to nothing.
            if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1).replace("''", "'");
            }
            items[i] = item;
        }
        return items;
    }

    /**
     * Returns count comma-separated ? marks, for example 3 gives "?, ?, ?". 0 gives an empty
     * string, which yields "IN ()". Every caller always passes at least 1.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ", ?");
        }
        return builder.toString();
    }



    ////////////////////////////////////// EVENTS ///////////////////////////////////////
    public static void addEvent(Event event, SQLiteDatabase db) {

        // Inserts a single event inside its own transaction. A duplicate id or any other failure
        // is caught and logged without a stack trace, setTransactionSuccessful is never reached,
        // and endTransaction rolls the change back. An existing row is therefore left untouched
        // rather than replaced; addEvents is the insert-or-update path.
        db.beginTransaction();

        try{

            ContentValues values;

            values = new ContentValues();
            values.put(KEY_EVENT_ID, event.id);
            values.put(KEY_EVENT_PLACE_ID, event.place_id);
            values.put(KEY_EVENT_PLACE, event.place);
            values.put(KEY_EVENT_THEMATIC_ID, event.thematic_id);
            values.put(KEY_EVENT_APPLICATION_MENU_ENTRY_ID, event.application_menu_entry_id);

            values.put(KEY_EVENT_TITLE, event.title);
            values.put(KEY_EVENT_TEXT, event.text);
            values.put(KEY_EVENT_PUBLICATION_DATE, event.publication_date);
            values.put(KEY_EVENT_URL_IMAGE, event.url_image);
            values.put(KEY_EVENT_LANGUAGE_ID, event.language_id);
            values.put(KEY_EVENT_LINK, event.link);

            values.put(KEY_EVENT_ADDRESS, event.address);
            values.put(KEY_EVENT_LATITUDE, event.latitude);
            values.put(KEY_EVENT_LONGITUDE, event.longitude);
            values.put(KEY_EVENT_VISIBLE, event.visible);

            // Writes the highlight id unconditionally, so a null highlight on the object stores
            // NULL.
            values.put(KEY_EVENT_HIGHLIGHT_ID, event.highlight_id);

            // Inserting Row
            db.insertOrThrow(TABLE_EVENTS, null, values);
            // Marks the insert for commit. The commit itself happens only when endTransaction runs
            // in the finally block.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error events","Error while trying to add events to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delegates with inHighlight false. New rows get no highlight id, and rows that already exist
     * keep the highlight id they had, because the update leaves out that column.
     */
    public static void addEvents (ArrayList<Event> listEvents, SQLiteDatabase db) {
        addEvents(listEvents, false, db);
    }

    /**
     * Inserts or updates every event of the list in one transaction. Each row is inserted first;
     * if the insert fails, the row is updated by event id with the same values. The whole batch
     * commits together. Any exception that escapes the inner catch, including one thrown by the
     * fallback update, rolls back every row of the batch.
     */
    public static void addEvents (ArrayList<Event> listEvents, boolean inHighlight, SQLiteDatabase db) {

        db.beginTransaction();

        try{

            ContentValues values;

            // A null list throws at this loop inside the outer try, so the failure is only logged
            // and nothing is written.
            for (Event event: listEvents){
                values = new ContentValues();
                values.put(KEY_EVENT_ID, event.id);
                values.put(KEY_EVENT_PLACE_ID, event.place_id);
                values.put(KEY_EVENT_PLACE, event.place);
                values.put(KEY_EVENT_THEMATIC_ID, event.thematic_id);
                values.put(KEY_EVENT_APPLICATION_MENU_ENTRY_ID, event.application_menu_entry_id);

                values.put(KEY_EVENT_TITLE, event.title);
                values.put(KEY_EVENT_TEXT, event.text);
                values.put(KEY_EVENT_PUBLICATION_DATE, event.publication_date);
                values.put(KEY_EVENT_URL_IMAGE, event.url_image);
                values.put(KEY_EVENT_LANGUAGE_ID, event.language_id);
                values.put(KEY_EVENT_LINK, event.link);

                values.put(KEY_EVENT_ADDRESS, event.address);
                values.put(KEY_EVENT_LATITUDE, event.latitude);
                values.put(KEY_EVENT_LONGITUDE, event.longitude);
                values.put(KEY_EVENT_VISIBLE, event.visible);

                // With inHighlight false the key is simply absent from values. The insert then
                // leaves the column NULL and the update leaves the current value in place.
                if (inHighlight) {
                    values.put(KEY_EVENT_HIGHLIGHT_ID, event.highlight_id);
                }

                // A primary key conflict surfaces as a SQLiteConstraintException, which is a
                // subclass of android.database.SQLException. The catch below therefore handles the
                // common case. For example, re-sending event "42" rewrites row 42 in place.
                try {
                    // Inserting Row
                    if(-1 == (db.insertOrThrow(TABLE_EVENTS, null, values))){
                        // The update matches on event id only, and values includes the same id, so
                        // the key never changes.
                        db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ? ", new String[]{ event.id });
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Runs inside the outer transaction. If this update throws too, the exception
                    // leaves the loop, and the outer catch rolls back the entire batch.
                    db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ? ", new String[]{ event.id });
                }
            }

            // Reached only when every row was inserted or updated without an escaping exception.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error events","Error while trying to add events to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites every column except the highlight id for the row with event.id. When no row has
     * that id, the update affects zero rows, nothing is inserted, and the empty transaction still
     * commits.
     */
    public static void updateEvent(Event event, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_EVENT_ID, event.id);
            values.put(KEY_EVENT_PLACE_ID, event.place_id);
            values.put(KEY_EVENT_PLACE, event.place);
            values.put(KEY_EVENT_THEMATIC_ID, event.thematic_id);
            values.put(KEY_EVENT_APPLICATION_MENU_ENTRY_ID, event.application_menu_entry_id);

            values.put(KEY_EVENT_TITLE, event.title);
            values.put(KEY_EVENT_TEXT, event.text);
            values.put(KEY_EVENT_PUBLICATION_DATE, event.publication_date);
            values.put(KEY_EVENT_URL_IMAGE, event.url_image);
            values.put(KEY_EVENT_LANGUAGE_ID, event.language_id);
            values.put(KEY_EVENT_LINK, event.link);

            values.put(KEY_EVENT_ADDRESS, event.address);
            values.put(KEY_EVENT_LATITUDE, event.latitude);
            values.put(KEY_EVENT_LONGITUDE, event.longitude);
            values.put(KEY_EVENT_VISIBLE, event.visible);

            // The WHERE clause binds event.id, and the same value is written back into the key
            // column, so the update cannot move the row to another id.
            db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?",
                    new String[] { event.id });

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error events","Error while trying to events to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Deletes only the events table row. Schedules and multimedia rows that reference the id stay
     * until deleteEventSchedule and deleteEventMultimedia are called with the same id.
     */
    public static void deleteEvent(String id, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            db.delete(TABLE_EVENTS, KEY_EVENT_ID + " = ?",
                    new String[] { id });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error wz","Error while trying to delete wifi zones to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteVariousEvent(String idString, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            // The id list is split once to count the ? marks and once more for the bound values;
            // both calls return the same array contents. For example "'7','9'" becomes IN (?, ?)
            // with 7 and 9 bound. An empty string becomes IN (?) with an empty value bound, which
            // deletes only a row whose id is the empty string.
            db.delete(TABLE_EVENTS, KEY_EVENT_ID + " IN (" + placeholders(splitInList(idString).length) + ")",
                    splitInList(idString));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error wz","Error while trying to delete wifi zones to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reports whether the event with this id would currently be shown: it must be visible, already
     * published, and have at least one schedule inside the time window. Unlike getEvents, it does
     * not check the selected menu entry.
     */
    public static boolean existeEvent(String id, SQLiteDatabase db) {
        boolean answer = false;

        // Each call reads the delay setting again through the global MyApplication.db helper. A
        // missing setting falls back to 3600 seconds.
        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // A schedule joins when its start is at or after the cutoff, or when it started earlier
        // but finishes at or after the cutoff. With now at 12:00 and a 3600-second delay the
        // cutoff is 11:00: 09:00–10:30 is dropped, 10:00–13:00 and 11:30–12:30 are kept. All
        // filters sit in the ON clause of the inner join, which filters the same way a WHERE
        // would.
        String QUERY_EXISTE = "SELECT *, MIN(DATETIME(%s)) date_event, MAX(DATETIME(%s)) date_end FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= " + date_sqlite_con + " OR " +
                "(DATETIME(%s) < " + date_sqlite_con + " AND DATETIME(%s) >= " + date_sqlite_con +")" +
                ") AND %s = 1 AND %s <= DATETIME('now') " +
                "AND %s = ? " +
                "GROUP BY %s ORDER BY DATETIME(%s), DATETIME(%s)";

        // The arguments fill the %s slots strictly in order. Adding or moving a condition in the
        // pattern means inserting the matching constant at the same position here.
        QUERY_EXISTE = String.format(QUERY_EXISTE,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,            //DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,            //(DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,           //DATETIME(%s) >= delay
                DB_Event.KEY_EVENT_VISIBLE,             //AND %s = 1 AND
                DB_Event.KEY_EVENT_PUBLICATION_DATE,    //%s <= datetime('now')
                DB_Event.KEY_EVENT_ID,                  //AND %s = '
                DB_Event.KEY_EV_SCHED_ID_EVENT,         //GROUP BY %s
                DB_Event.KEY_EV_SCHED_FINISH,           //ORDER BY DATETIME(%s),
                DB_Event.KEY_EV_SCHED_START             //DATETIME(%s)
        );

        // The id is the only bound value and fills the single ? mark. Grouping by event id gives
        // at most one row.
        Cursor cursor = db.rawQuery(QUERY_EXISTE, bindArgs(id));

        // With the GROUP BY on a single event id the count is 0 or 1, so any positive count means
        // the event qualifies.
        int count = cursor.getCount();
        answer = count > 0;

        if ( cursor != null && !cursor.isClosed() ) {
            cursor.close();
        }

        return answer;
    }

    public static ArrayList<Event> getEvents(SQLiteDatabase db) {

        // Lists the events of the selected menu entry that fall inside the time window, one Event
        // per event id, ordered by the earliest schedule time values in each group.
        ArrayList<Event> listEvents = new ArrayList<Event>();

        // A missing setting falls back to a 3600-second delay, matching every other read in this
        // class.
        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // GROUP BY folds all joined schedules of an event into one row whose MIN start and MAX
        // finish become date_event and date_end. The HAVING clause then keeps a group only if its
        // latest finish is at or after the cutoff. The other columns of a grouped row come from
        // one of its schedule rows.
        String QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event, MAX(DATETIME(%s)) date_end FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= " + date_sqlite_con + "OR " +
                "(DATETIME(%s) < " + date_sqlite_con + "AND DATETIME(%s) >= "+ date_sqlite_con + ")" +
                ") AND %s = 1 AND %s = ? AND %s <= DATETIME('now') " +
                "GROUP BY %s HAVING MAX(DATETIME(%s)) >= " + date_sqlite_con +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        // The slot order matches the pattern: after the join columns come the window columns,
        // visible, menu entry, publication date, the GROUP BY column, the HAVING column and the
        // two ORDER BY columns.
        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,                // DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,                // (DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,               //DATETIME(%s) >= delay
                DB_Event.KEY_EVENT_VISIBLE,                 // AND %s = 1 AND
                DB_Event.KEY_EVENT_APPLICATION_MENU_ENTRY_ID, // %s = '" + MyApplication.application_menu_entry_selected + "' AND
                DB_Event.KEY_EVENT_PUBLICATION_DATE,        // %s <= DATETIME('now')
                DB_Event.KEY_EV_SCHED_ID_EVENT,             // GROUP BY  %s HAVING
                DB_Event.KEY_EV_SCHED_FINISH,               // MAX(DATETIME(%s)) >= delay
                DB_Event.KEY_EV_SCHED_FINISH,               // ORDER BY  %s
                DB_Event.KEY_EV_SCHED_START                 // %s ASC
        );

        // The selected menu entry fills the only ? mark. bindArgs turns it into text, so a null
        // selection binds the text "null".
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(MyApplication.application_menu_entry_selected));

        try {
            // An empty result skips the loop and returns an empty list, not null.
            if (cursor.moveToFirst()) {



                do {
                    // Columns are looked up by name. SELECT * over the join does not produce
                    // clashing names because event and schedule columns carry different prefixes.
                    // A missing name gives index -1, getString then throws, and the catch below
                    // returns the events mapped so far.
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
                    String place_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE_ID));
                    String place = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE));
                    String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_THEMATIC_ID));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_APPLICATION_MENU_ENTRY_ID));

                    String title = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TEXT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PUBLICATION_DATE));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_EVENT_URL_IMAGE));

                    String language_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LANGUAGE_ID));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LINK));

                    String address = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LONGITUDE));

                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_VISIBLE));
                    // date_event and date_end are the grouped MIN start and MAX finish aliased in
                    // the SELECT.
                    String date = cursor.getString(cursor.getColumnIndex("date_event"));
                    String date_end = cursor.getString(cursor.getColumnIndex("date_end"));

                    Event event = new Event(id, place_id, place, thematic_id, application_menu_entry_id, title, text, publication_date, url_image, language_id, link, address, latitude, longitude, visible);
                    // Each row costs a thematic lookup and, when a place id is present, a place
                    // lookup, both through the same database handle.
                    event.thematic = DB_Thematic.getThematicById(thematic_id, db);
                    event.date = date;
                    event.date_end = date_end;

                    // An empty or null place id leaves place_event unassigned instead of querying
                    // for it.
                    if (place_id != null && !place_id.equalsIgnoreCase("")) {
                        event.place_event = DB_Place.getPlaceById(place_id, db);
                    }

                    // Both calls run their own aggregate query and overwrite date and date_end,
                    // which were just read from the cursor. They also set the no-start and
                    // no-finish flags that the grouped query does not read.
                    event = getMinStartDateEvent(event, db);
                    event = getMaxFinishDateEvent(event, db);

                    listEvents.add(event);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception mid-loop is logged and ends iteration; the events already added are
            // still returned.
            Log.e("Error SQL_EVENTS", "Error getEvents");
            e.printStackTrace();
        } finally {

            // Closing in finally releases the cursor on both the normal and the failing path.
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return listEvents;
    }

    /**
     * Lists the events whose id appears in the Favorites table with favorite_type 'Event', inside
     * the time window. There is no menu-entry filter.
     */
    public static ArrayList<Event> getEventsFavorites(SQLiteDatabase db) {

        ArrayList<Event> listEvents = new ArrayList<Event>();

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // In this pattern the second branch of the window compares the finish with DATETIME('now')
        // rather than the delayed cutoff. An event that started before the cutoff therefore
        // qualifies only while its finish is at or after the current time.
        String QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event, MAX(DATETIME(%s)) date_end FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= " + date_sqlite_con + "OR " +
                "(DATETIME(%s) < " + date_sqlite_con + "AND DATETIME(%s) >= DATETIME('now'))" +
                ") AND %s = 1 AND %s <= DATETIME('now') " +
                "AND %s IN (" +
                    "SELECT %s FROM %s " +
                    "WHERE %s = 'Event'" +
                ")" +
                "GROUP BY %s HAVING MAX(DATETIME(%s)) >= " + date_sqlite_con +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        // The Favorites table and its column names are passed as plain strings here, since this
        // class has no constants for them.
        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,

                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.KEY_EVENT_VISIBLE,

                DB_Event.KEY_EVENT_PUBLICATION_DATE,

                DB_Event.KEY_EVENT_ID,

                "favorite_id",
                "Favorites",
                "favorite_type",

                DB_Event.KEY_EV_SCHED_ID_EVENT,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.KEY_EV_SCHED_START
        );

        // The query has no ? marks, so null is passed as the argument array.
        Cursor cursor = db.rawQuery(QUERY_GET,null);

        try {
            if (cursor.moveToFirst()) {



                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
                    String place_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE_ID));
                    String place = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE));
                    String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_THEMATIC_ID));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_APPLICATION_MENU_ENTRY_ID));

                    String title = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TEXT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PUBLICATION_DATE));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_EVENT_URL_IMAGE));

                    String language_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LANGUAGE_ID));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LINK));

                    String address = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LONGITUDE));

                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_VISIBLE));
                    String date = cursor.getString(cursor.getColumnIndex("date_event"));
                    String date_end = cursor.getString(cursor.getColumnIndex("date_end"));

                    // Maps the row the same way getEvents does; thematic, place and the min and
                    // max dates are filled in below.
                    Event event = new Event(id, place_id, place, thematic_id, application_menu_entry_id, title, text, publication_date, url_image, language_id, link, address, latitude, longitude, visible);
                    event.thematic = DB_Thematic.getThematicById(thematic_id, db);
                    event.date = date;
                    event.date_end = date_end;

                    if (place_id != null && !place_id.equalsIgnoreCase("")) {
                        event.place_event = DB_Place.getPlaceById(place_id, db);
                    }

                    event = getMinStartDateEvent(event, db);
                    event = getMaxFinishDateEvent(event, db);

                    listEvents.add(event);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getEvents");
            e.printStackTrace();
        } finally {

            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return listEvents;
    }

    /**
     * Lists events of the selected menu entry that also belong to one thematic id, grouped per
     * event and windowed like getEvents.
     */
    public static ArrayList<Event> getEventsByThematic(String thematic_id, SQLiteDatabase db) {

        ArrayList<Event> listEvents = new ArrayList<Event>();

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        String QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event, MAX(DATETIME(%s)) date_end FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= "+ date_sqlite_con +" OR " +
                "(DATETIME(%s) < "+ date_sqlite_con +" AND DATETIME(%s) >= "+ date_sqlite_con +")" +
                ") AND %s = 1 AND %s = ? " +
                "AND %s <= DATETIME('now') " +
                "AND %s = ? " +
                "GROUP BY %s HAVING MAX(DATETIME(%s)) >= "+ date_sqlite_con +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,            //DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,            //(DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,           //DATETIME(%s) >= delay)
                DB_Event.KEY_EVENT_VISIBLE,             //AND %s = 1 AND
                DB_Event.KEY_EVENT_APPLICATION_MENU_ENTRY_ID,   //%s = '...'
                DB_Event.KEY_EVENT_PUBLICATION_DATE,    //AND %s <= datetime('now')
                DB_Event.KEY_EVENT_THEMATIC_ID,         //AND %s = ?
                DB_Event.KEY_EV_SCHED_ID_EVENT,         //GROUP BY %s HAVING
                DB_Event.KEY_EV_SCHED_FINISH,           //MAX(DATETIME(%s)) >= delay
                DB_Event.KEY_EV_SCHED_FINISH,           //ORDER BY %s ASC
                DB_Event.KEY_EV_SCHED_START             //%s ASC
        );

        // The menu entry ? comes before the thematic ? in the pattern, so the bound values follow
        // that order.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(MyApplication.application_menu_entry_selected, thematic_id));

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
                    String place_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE_ID));
                    String place = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE));
                    // Read into a separate name so the parameter is not shadowed; the value equals
                    // the parameter because of the filter.
                    String thematic_id_result = cursor.getString(cursor.getColumnIndex(KEY_EVENT_THEMATIC_ID));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_APPLICATION_MENU_ENTRY_ID));

                    String title = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TEXT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PUBLICATION_DATE));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_EVENT_URL_IMAGE));

                    String language_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LANGUAGE_ID));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LINK));

                    String address = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LONGITUDE));

                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_VISIBLE));

                    Event event = new Event(id, place_id, place, thematic_id_result, application_menu_entry_id, title, text, publication_date, url_image, language_id, link, address, latitude, longitude, visible);
                    // The thematic is looked up with the id read back from the row.
                    event.thematic = DB_Thematic.getThematicById(thematic_id_result, db);
                    event.date = cursor.getString(cursor.getColumnIndex("date_event"));
                    event.date_end = cursor.getString(cursor.getColumnIndex("date_end"));

                    if (place_id != null && !place_id.equalsIgnoreCase("")) {
                        event.place_event = DB_Place.getPlaceById(place_id, db);
                    }

                    event = getMinStartDateEvent(event, db);
                    event = getMaxFinishDateEvent(event, db);

                    listEvents.add(event);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getEvents");
            e.printStackTrace();
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return listEvents;
    }

    /**
     * Lists events with a given highlight id, grouped per event and windowed like getEvents. There
     * is no menu-entry filter.
     */
    public static ArrayList<Event> getEventsByHighLightId(String highLightId, SQLiteDatabase db) {

        ArrayList<Event> listEvents = new ArrayList<Event>();

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        String QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event, MAX(DATETIME(%s)) date_end FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= "+ date_sqlite_con +" OR " +
                "(DATETIME(%s) < "+ date_sqlite_con +" AND DATETIME(%s) >= "+ date_sqlite_con +")" +
                ") AND %s = 1 " +
                "AND %s <= DATETIME('now') " +
                "AND %s = ? " +
                "GROUP BY %s HAVING MAX(DATETIME(%s)) >= "+ date_sqlite_con +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,            //DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,            //(DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,           //DATETIME(%s) >= delay)
                DB_Event.KEY_EVENT_VISIBLE,             //AND %s = 1 AND
                DB_Event.KEY_EVENT_PUBLICATION_DATE,    //AND %s <= datetime('now')
                DB_Event.KEY_EVENT_HIGHLIGHT_ID,        //AND %s = ?
                DB_Event.KEY_EV_SCHED_ID_EVENT,         //GROUP BY %s HAVING
                DB_Event.KEY_EV_SCHED_FINISH,           //MAX(DATETIME(%s)) >= delay
                DB_Event.KEY_EV_SCHED_FINISH,           //ORDER BY %s ASC
                DB_Event.KEY_EV_SCHED_START             //%s ASC
        );

        // The highlight id fills the only ? mark.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(highLightId));

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
                    String place_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE_ID));
                    String place = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE));
                    String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_THEMATIC_ID));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_APPLICATION_MENU_ENTRY_ID));

                    String title = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TEXT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PUBLICATION_DATE));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_EVENT_URL_IMAGE));

                    String language_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LANGUAGE_ID));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LINK));

                    String address = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LONGITUDE));

                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_VISIBLE));
                    // Only this read fetches the highlight column and passes it to the 16-argument
                    // Event constructor; the other reads use the 15-argument form.
                    String highlightId = cursor.getString(cursor.getColumnIndex(KEY_EVENT_HIGHLIGHT_ID));

                    Event event = new Event(id, place_id, place, thematic_id, application_menu_entry_id, title, text, publication_date, url_image, language_id, link, address, latitude, longitude, visible, highlightId);
                    event.thematic = DB_Thematic.getThematicById(thematic_id, db);
                    event.date = cursor.getString(cursor.getColumnIndex("date_event"));
                    event.date_end = cursor.getString(cursor.getColumnIndex("date_end"));

                    if (place_id != null && !place_id.equalsIgnoreCase("")) {
                        event.place_event = DB_Place.getPlaceById(place_id, db);
                    }

                    event = getMinStartDateEvent(event, db);
                    event = getMaxFinishDateEvent(event, db);

                    listEvents.add(event);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getEvents");
            e.printStackTrace();
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return listEvents;
    }

    /**
     * Searches events by keyword, by a list of thematic ids, or by both. With a null keyword and
     * an empty thematic list, no query is built and an empty list is returned.
     */
    public static ArrayList<Event> getEventsFiltered(String keywordsSearch, String idThematicsIn, SQLiteDatabase db) {

        ArrayList<Event> listEvents = new ArrayList<Event>();

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // Stays null unless one of the branches below builds a query. The rawQuery call is guarded
        // on that.
        String QUERY_GET = null;
        String[] args = null;
        // Without keywords the LIKE operand is '%', which matches any non-NULL text. A row then
        // passes the keyword test when title, text or place is non-NULL.
        String keywordsSearchAux = (keywordsSearch == null) ? "'%'" : keywordsSearch;

        if (keywordsSearch != null) {

            // Single quotes are removed before the keyword is wrapped in percent signs and spliced
            // into the SQL as a literal rather than bound. For example "Jazz o'clock" becomes
            // '%Jazz oclock%'. A % or _ typed by the user stays a LIKE wildcard. Case is ignored
            // because both sides go through lower().
            keywordsSearchAux = "'%" + keywordsSearch.replace("'", "") + "%'";
            // Only the menu entry is bound here; the keyword sits inline in the SQL text.
            args = bindArgs(MyApplication.application_menu_entry_selected);

            // Matches the keyword against title, text and place, in addition to the getEvents
            // filters, and uses the same delayed cutoff.
            QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event, MAX(DATETIME(%s)) date_end FROM %s JOIN %s ON %s = %s AND " +
                    "(" +
                    "DATETIME(%s) >= " + date_sqlite_con + " OR " +
                    "(DATETIME(%s) < " + date_sqlite_con + " AND DATETIME(%s) >= " + date_sqlite_con + ")" +
                    ") AND %s = 1 AND %s = ? " +
                    "AND %s <= DATETIME('now') " +
                    "AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) " +
                    "GROUP BY %s HAVING MAX(DATETIME(%s)) >= " + date_sqlite_con +
                    "ORDER BY DATETIME(%s), DATETIME(%s)";

            QUERY_GET = String.format(QUERY_GET,
                    DB_Event.KEY_EV_SCHED_START,
                    DB_Event.KEY_EV_SCHED_FINISH,
                    DB_Event.TABLE_EVENTS,
                    DB_Event.TABLE_EVENTS_SCHEDULES,
                    DB_Event.KEY_EVENT_ID,
                    DB_Event.KEY_EV_SCHED_ID_EVENT,

                    DB_Event.KEY_EV_SCHED_START,            //DATETIME(%s) >= delay OR
                    DB_Event.KEY_EV_SCHED_START,            //(DATETIME(%s) < delay AND
                    DB_Event.KEY_EV_SCHED_FINISH,           //DATETIME(%s) >= delay)
                    DB_Event.KEY_EVENT_VISIBLE,             //AND %s = 1 AND
                    DB_Event.KEY_EVENT_APPLICATION_MENU_ENTRY_ID, //%s = '...' AND
                    DB_Event.KEY_EVENT_PUBLICATION_DATE,    //%s <= datetime('now')
                    DB_Event.KEY_EVENT_TITLE, keywordsSearchAux, DB_Event.KEY_EVENT_TEXT, keywordsSearchAux, DB_Event.KEY_EVENT_PLACE, keywordsSearchAux,        //AND (... LIKE ... OR ... LIKE ... OR ... LIKE ...)
                    DB_Event.KEY_EV_SCHED_ID_EVENT,         //GROUP BY %s HAVING
                    DB_Event.KEY_EV_SCHED_FINISH,           //MAX(DATETIME(%s)) >= delay
                    DB_Event.KEY_EV_SCHED_FINISH,           //ORDER BY %s ASC
                    DB_Event.KEY_EV_SCHED_START             //%s ASC
            );
        }

        // idThematicsIn must not be null, because equalsIgnoreCase is called on it. This branch
        // runs after the keyword branch and replaces both its query and its args. When both inputs
        // are given, the result is filtered by thematic list and keyword together.
        if (!idThematicsIn.equalsIgnoreCase("")){

            String[] thematicIds = splitInList(idThematicsIn);
            // The args hold the menu entry first, then each thematic id. For example "'3','5'"
            // gives [entry, "3", "5"] against IN (?, ?).
            args = new String[thematicIds.length + 1];
            args[0] = String.valueOf(MyApplication.application_menu_entry_selected);
            System.arraycopy(thematicIds, 0, args, 1, thematicIds.length);

            // This branch windows on DATETIME('now') itself rather than the delayed cutoff, and
            // orders by start before finish.
            QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event, MAX(DATETIME(%s)) date_end FROM %s JOIN %s ON %s = %s AND " +
                    "(" +
                    "DATETIME(%s) >= DATETIME('now') OR " +
                    "(DATETIME(%s) < DATETIME('now') AND DATETIME(%s) >= DATETIME('now'))" +
                    ") AND %s = 1 AND %s = ? " +
                    "AND %s <= DATETIME('now') " +
                    "AND %s IN (" + placeholders(thematicIds.length) + ") " +
                    "AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) " +
                    "GROUP BY %s HAVING MAX(DATETIME(%s)) >= DATETIME('now') " +
                    "ORDER BY DATETIME(%s), DATETIME(%s)";

            // Slot order: the join columns, the window columns, visible, menu entry, publication
            // date, thematic column, the three LIKE pairs, then the GROUP BY, HAVING and ORDER BY
            // columns.
            QUERY_GET = String.format(QUERY_GET,
                    DB_Event.KEY_EV_SCHED_START,
                    DB_Event.KEY_EV_SCHED_FINISH,
                    DB_Event.TABLE_EVENTS,
                    DB_Event.TABLE_EVENTS_SCHEDULES,
                    DB_Event.KEY_EVENT_ID,
                    DB_Event.KEY_EV_SCHED_ID_EVENT,

                    DB_Event.KEY_EV_SCHED_START,            //DATETIME(%s) >= DATETIME('now') OR
                    DB_Event.KEY_EV_SCHED_START,            //(DATETIME(%s) < DATETIME('now') AND
                    DB_Event.KEY_EV_SCHED_FINISH,           //DATETIME(%s) >= DATETIME('now'))
                    DB_Event.KEY_EVENT_VISIBLE,             //AND %s = 1 AND
                    DB_Event.KEY_EVENT_APPLICATION_MENU_ENTRY_ID, // %s = '...' AND
                    DB_Event.KEY_EVENT_PUBLICATION_DATE,    //%s <= DATETIME('now')
                    DB_Event.KEY_EVENT_THEMATIC_ID,         //%s IN ( )
                    DB_Event.KEY_EVENT_TITLE, keywordsSearchAux,   //lower(%s) LIKE lower(%s) OR....
                    DB_Event.KEY_EVENT_TEXT, keywordsSearchAux,    //lower(%s) LIKE lower(%s) OR....
                    DB_Event.KEY_EVENT_PLACE, keywordsSearchAux,   //lower(%s) LIKE lower(%s)
                    DB_Event.KEY_EV_SCHED_ID_EVENT,         //GROUP BY %s  HAVING
                    DB_Event.KEY_EV_SCHED_FINISH,           //MAX(DATETIME(%s)) >= DATETIME('now')
                    DB_Event.KEY_EV_SCHED_START,            //ORDER BY %s
                    DB_Event.KEY_EV_SCHED_FINISH            // %s ASC
            );
        }

        // The guard skips the database entirely when neither branch produced a query.
        if(QUERY_GET != null){
            Cursor cursor = db.rawQuery(QUERY_GET, args);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
                        String place_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE_ID));
                        String place = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE));
                        String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_THEMATIC_ID));
                        String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_APPLICATION_MENU_ENTRY_ID));

                        String title = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TITLE));
                        String text = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TEXT));
                        String publication_date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PUBLICATION_DATE));
                        String url_image = cursor.getString(cursor.getColumnIndex(KEY_EVENT_URL_IMAGE));

                        String language_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LANGUAGE_ID));
                        String link = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LINK));

                        String address = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ADDRESS));
                        String latitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LATITUDE));
                        String longitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LONGITUDE));

                        int visible = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_VISIBLE));

                        // Maps the row the same way the other list reads do.
                        Event event = new Event(id, place_id, place, thematic_id, application_menu_entry_id, title, text, publication_date, url_image, language_id, link, address, latitude, longitude, visible);
                        event.thematic = DB_Thematic.getThematicById(thematic_id, db);
                        event.date = cursor.getString(cursor.getColumnIndex("date_event"));
                        event.date_end = cursor.getString(cursor.getColumnIndex("date_end"));

                        if (place_id != null && !place_id.equalsIgnoreCase("")) {
                            event.place_event = DB_Place.getPlaceById(place_id, db);
                        }

                        event = getMinStartDateEvent(event, db);
                        event = getMaxFinishDateEvent(event, db);

                        listEvents.add(event);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error SQL_EVENTS", "Error getEvents");
                e.printStackTrace();
            } finally {
                if ( cursor != null && !cursor.isClosed() ) {
                    cursor.close();
                }
            }
        }

        return listEvents;
    }

    /**
     * Lists the windowed, visible, published events held at one place id, grouped per event. There
     * is no menu-entry filter.
     */
    public static ArrayList<Event> getEventsByPlaceId(String place_id, SQLiteDatabase db) {

        ArrayList<Event> listEvents = new ArrayList<Event>();

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        String QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event, MAX(DATETIME(%s)) date_end FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= "+ date_sqlite_con +" OR " +
                "(DATETIME(%s) < "+ date_sqlite_con +" AND DATETIME(%s) >= "+ date_sqlite_con +")" +
                ") AND %s = 1 AND %s <= DATETIME('now') " +
                "AND %s = ? " +
                "GROUP BY %s HAVING MAX(DATETIME(%s)) >= "+ date_sqlite_con +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,        //DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,        //(DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,       //DATETIME(%s) >= delay)
                DB_Event.KEY_EVENT_VISIBLE,         //AND %s = 1 AND
                DB_Event.KEY_EVENT_PUBLICATION_DATE,//%s <= datetime('now')
                DB_Event.KEY_EVENT_PLACE_ID,        //AND %s = ?
                DB_Event.KEY_EV_SCHED_ID_EVENT,     //GROUP BY %s HAVING
                DB_Event.KEY_EV_SCHED_FINISH,       //MAX(DATETIME(%s)) >= delay
                DB_Event.KEY_EV_SCHED_FINISH,       //ORDER BY %s ASC
                DB_Event.KEY_EV_SCHED_START         //%s ASC
        );

        // The place id fills the only ? mark.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(place_id));

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
                    // Read into a separate name so the parameter is not shadowed. The place lookup
                    // below uses this value, which equals the parameter because of the filter.
                    String place_id_result = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE_ID));
                    String place = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE));
                    String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_THEMATIC_ID));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_APPLICATION_MENU_ENTRY_ID));

                    String title = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TEXT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PUBLICATION_DATE));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_EVENT_URL_IMAGE));

                    String language_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LANGUAGE_ID));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LINK));

                    String address = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LONGITUDE));

                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_VISIBLE));

                    Event event = new Event(id, place_id_result, place, thematic_id, application_menu_entry_id, title, text, publication_date, url_image, language_id, link, address, latitude, longitude, visible);
                    event.thematic = DB_Thematic.getThematicById(thematic_id, db);
                    event.date = cursor.getString(cursor.getColumnIndex("date_event"));
                    event.date_end = cursor.getString(cursor.getColumnIndex("date_end"));

                    if (place_id_result != null && !place_id_result.equalsIgnoreCase("")) {
                        event.place_event = DB_Place.getPlaceById(place_id_result, db);
                    }

                    event = getMinStartDateEvent(event, db);
                    event = getMaxFinishDateEvent(event, db);

                    listEvents.add(event);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getEvents");
            e.printStackTrace();
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return listEvents;
    }

    /**
     * Fetches one event through one specific schedule. It returns null when the pair does not
     * exist, falls outside the window, is hidden or unpublished, or when an error occurs.
     */
    public static Event getEventByIdAndScheduleId(String event_id, String schedule_id, SQLiteDatabase db) {

        Event event;

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // There is no grouping here: date_event and date_end are the chosen schedule's own start
        // and finish. The schedule id condition precedes the event id condition, so the schedule
        // id is bound first.
        String QUERY_GET = "SELECT *, %s, DATETIME(%s) date_event, DATETIME(%s) date_end FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= "+ date_sqlite_con +" OR " +
                "(DATETIME(%s) < "+ date_sqlite_con +" AND DATETIME(%s) >= "+ date_sqlite_con +")" +
                ") AND %s = 1 AND %s = ? AND %s <= DATETIME('now') AND %s = ? " +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_ID,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,        //DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,        //(DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,       //DATETIME(%s) >= delay)
                DB_Event.KEY_EVENT_VISIBLE,         //AND %s = 1 AND
                DB_Event.KEY_EV_SCHED_ID,           //%s = '...' AND
                DB_Event.KEY_EVENT_PUBLICATION_DATE,//%s <= datetime('now')
                DB_Event.KEY_EVENT_ID,              //AND %s = ?
                DB_Event.KEY_EV_SCHED_FINISH,       //ORDER BY %s ASC
                DB_Event.KEY_EV_SCHED_START         // ,%s ASC
        );

        // Bound in placeholder order: schedule id, then event id. The composite schedule key and
        // the single event key give at most one row.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(schedule_id, event_id));

        try {
            // Only the first row is read, since at most one can match.
            if (cursor.moveToFirst()) {

                String id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
                String place_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE_ID));
                String place = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE));
                String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_THEMATIC_ID));
                String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_APPLICATION_MENU_ENTRY_ID));

                String title = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TITLE));
                String text = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TEXT));
                String publication_date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PUBLICATION_DATE));
                String url_image = cursor.getString(cursor.getColumnIndex(KEY_EVENT_URL_IMAGE));

                String language_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LANGUAGE_ID));
                String link = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LINK));

                String address = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ADDRESS));
                String latitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LATITUDE));
                String longitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LONGITUDE));

                int visible = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_VISIBLE));

                event = new Event(id, place_id, place, thematic_id, application_menu_entry_id, title, text, publication_date, url_image, language_id, link, address, latitude, longitude, visible);
                event.date = cursor.getString(cursor.getColumnIndex("date_event"));
                event.date_end = cursor.getString(cursor.getColumnIndex("date_end"));
                // Keeps the schedule id on the object; addEventNotification needs it as half of
                // its key.
                event.schedule_id = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_ID));

                // These calls replace the schedule's own start and finish with the earliest start
                // and latest finish across all windowed schedules of the event. Unlike the list
                // reads, thematic and place_event are not looked up here.
                event = getMinStartDateEvent(event, db);
                event = getMaxFinishDateEvent(event, db);

                // Returning from inside try still runs the finally block, so the cursor is closed.
                return event;
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getEventById");
            e.printStackTrace();
        } finally {

            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Sets event.date to the earliest windowed schedule start of event.id, and noStartTime to that
     * schedule's no-start flag. It returns the same object after changing it.
     */
    public static Event getMinStartDateEvent(Event event, SQLiteDatabase db) {

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // An aggregate with no GROUP BY always returns exactly one row. When no schedule is in the
        // window, MIN is NULL and event.date becomes null.
        String QUERY_GET = "SELECT %s, MIN(DATETIME(%s)) date_event FROM %s WHERE %s = ? " +
                "AND (" +
                    "DATETIME(%s) >= " + date_sqlite_con + " OR " +
                    "(DATETIME(%s) < " + date_sqlite_con + " AND DATETIME(%s) >= " + date_sqlite_con  +")" +
                ") ";

        // Seven slots: the flag column, the MIN column, the table, the event id column, then the
        // three window columns.
        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_NO_START,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EV_SCHED_ID_EVENT,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH);

        // Only event.id is bound, so the caller must have set it.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(event.id));

        try {
            if (cursor.moveToFirst()) {
                event.date = cursor.getString(cursor.getColumnIndex("date_event"));
                // With a single MIN aggregate, SQLite takes the bare flag column from the row that
                // holds the minimum, so the flag belongs to the earliest schedule. Only the value
                // 1 gives true.
                event.noStartTime = cursor.getInt(cursor.getColumnIndex(KEY_EV_SCHED_NO_START)) == 1;
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getMinStartDateEvent");
            e.printStackTrace();
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return event;
    }

    /**
     * Mirrors getMinStartDateEvent for the latest windowed finish. The window test is identical,
     * and the MAX value is aliased date_event but stored into event.date_end.
     */
    public static Event getMaxFinishDateEvent(Event event, SQLiteDatabase db) {

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        String QUERY_GET = "SELECT %s, MAX(DATETIME(%s)) date_event FROM %s WHERE %s = ? " +
                "AND (" +
                    "DATETIME(%s) >= " + date_sqlite_con + " OR " +
                    "(DATETIME(%s) < " + date_sqlite_con + " AND DATETIME(%s) >= " + date_sqlite_con  +")" +
                ") ";

        // The fifth and sixth slots are both the start column, because the window tests the start
        // twice and the finish once.
        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_NO_FINISH,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EV_SCHED_ID_EVENT,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH);

        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(event.id));

        try {
            if (cursor.moveToFirst()) {
                event.date_end = cursor.getString(cursor.getColumnIndex("date_event"));
                // With a single MAX aggregate, the bare no-finish flag comes from the row holding
                // the latest finish.
                event.noFinishTime = cursor.getInt(cursor.getColumnIndex(KEY_EV_SCHED_NO_FINISH)) == 1;
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getMaxFinishDateEvent");
            e.printStackTrace();
        } finally {

            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return event;
    }

    /**
     * Fetches one event by id, grouped over its windowed schedules, with no menu-entry filter. It
     * returns null when the event is missing, outside the window, hidden, unpublished, or when an
     * error occurs.
     */
    public static Event getEventById(String event_id, SQLiteDatabase db) {

        Event event;

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // Same window and grouping as existeEvent; here the row is also mapped into an Event.
        String QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event, MAX(DATETIME(%s)) date_end FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= "+ date_sqlite_con +" OR " +
                "(DATETIME(%s) < "+ date_sqlite_con +" AND DATETIME(%s) >= "+ date_sqlite_con +")" +
                ") AND %s = 1 " +
                "AND %s <= DATETIME('now') " +
                "AND %s = ? " +
                "GROUP BY %s ORDER BY DATETIME(%s), DATETIME(%s)";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,                        //DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,                        //(DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,                       //DATETIME(%s) >= delay)
                DB_Event.KEY_EVENT_VISIBLE,                         //AND %s = 1 AND
                DB_Event.KEY_EVENT_PUBLICATION_DATE,                //%s <= datetime('now')
                DB_Event.KEY_EVENT_ID,                              //AND %s = '
                DB_Event.KEY_EV_SCHED_ID_EVENT,                     //GROUP BY %s ORDER BY

                DB_Event.KEY_EV_SCHED_FINISH,                       // DATETIME(%s) ASC,
                DB_Event.KEY_EV_SCHED_START                         // DATETIME(%s) ASC
        );

        // The event id fills the only ? mark.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(event_id));

        try {
            if (cursor.moveToFirst()) {

                String id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
                String place_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE_ID));
                String place = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE));
                String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_THEMATIC_ID));
                String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_APPLICATION_MENU_ENTRY_ID));

                String title = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TITLE));
                String text = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TEXT));
                String publication_date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PUBLICATION_DATE));
                String url_image = cursor.getString(cursor.getColumnIndex(KEY_EVENT_URL_IMAGE));

                String language_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LANGUAGE_ID));
                String link = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LINK));

                String address = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ADDRESS));
                String latitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LATITUDE));
                String longitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LONGITUDE));

                int visible = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_VISIBLE));

                event = new Event(id, place_id, place, thematic_id, application_menu_entry_id, title, text, publication_date, url_image, language_id, link, address, latitude, longitude, visible);
                event.date = cursor.getString(cursor.getColumnIndex("date_event"));
                event.date_end = cursor.getString(cursor.getColumnIndex("date_end"));

                // The min and max calls re-derive the dates and also set the two flags. thematic
                // and place_event are not looked up here.
                event = getMinStartDateEvent(event, db);
                event = getMaxFinishDateEvent(event, db);

                return event;
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getEventById");
            e.printStackTrace();
        } finally {

            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Counts the windowed events of the selected menu entry and one thematic id. The GROUP BY
     * makes each event one row, so getCount is the number of events, not schedules.
     */
    public static int getNumEventsByThematicId(String thematic_id, SQLiteDatabase db) {

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // Only the MIN alias is selected. The HAVING clause still computes MAX of the finish for
        // each group.
        String QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= "+ date_sqlite_con +" OR " +
                "(DATETIME(%s) < "+ date_sqlite_con +" AND DATETIME(%s) >= "+ date_sqlite_con +")" +
                ") AND %s = 1 AND %s = ? " +
                "AND %s <= DATETIME('now') " +
                "AND %s = ? " +
                "GROUP BY %s HAVING MAX(DATETIME(%s)) >= "+ date_sqlite_con +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,                            //DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,                            //(DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,                           //DATETIME(%s) >= delay)
                DB_Event.KEY_EVENT_VISIBLE,                             //AND %s = 1 AND
                DB_Event.KEY_EVENT_APPLICATION_MENU_ENTRY_ID,           //%s = '...' AND
                DB_Event.KEY_EVENT_PUBLICATION_DATE,                    //%s <= datetime('now')
                DB_Event.KEY_EVENT_THEMATIC_ID,                         //AND %s = ?
                DB_Event.KEY_EV_SCHED_ID_EVENT,                         //GROUP BY %s HAVING
                DB_Event.KEY_EV_SCHED_FINISH,                           //MAX(DATETIME(%s)) >= delay
                DB_Event.KEY_EV_SCHED_FINISH,                           //ORDER BY %s ASC
                DB_Event.KEY_EV_SCHED_START                             //%s ASC
        );

        // Bound in placeholder order: menu entry, then thematic id.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(MyApplication.application_menu_entry_selected, thematic_id));

        // getCount makes the cursor run the full query to count the rows. The cursor is closed
        // without reading any column.
        int i = cursor.getCount();

        if ( cursor != null && !cursor.isClosed() ) {
            cursor.close();
        }

        return i;
    }

    /**
     * Counts the windowed events at one place id, one row per event, without a menu-entry filter.
     */
    public static int getNumEventsByPlaceId(String place_id, SQLiteDatabase db) {

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        String QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= "+ date_sqlite_con +" OR " +
                "(DATETIME(%s) < "+ date_sqlite_con +" AND DATETIME(%s) >= "+ date_sqlite_con +")" +
                ") AND %s = 1 AND %s <= DATETIME('now') " +
                "AND %s = ? " +
                "GROUP BY %s HAVING MAX(DATETIME(%s)) >= "+ date_sqlite_con +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,                            //DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,                            //(DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,                           //DATETIME(%s) >= delay)
                DB_Event.KEY_EVENT_VISIBLE,                             //AND %s = 1 AND
                DB_Event.KEY_EVENT_PUBLICATION_DATE,                    //%s <= datetime('now')
                DB_Event.KEY_EVENT_PLACE_ID,                            //AND %s = ?
                DB_Event.KEY_EV_SCHED_ID_EVENT,                         //GROUP BY %s HAVING
                DB_Event.KEY_EV_SCHED_FINISH,                           //MAX(DATETIME(%s)) >= delay
                DB_Event.KEY_EV_SCHED_FINISH,                           //ORDER BY %s ASC
                DB_Event.KEY_EV_SCHED_START                             //%s ASC
        );

        // The place id fills the only ? mark.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(place_id));

        int i = cursor.getCount();

        if ( cursor != null && !cursor.isClosed() ) {
            cursor.close();
        }

        return i;
    }

    /**
     * Counts the events that getEvents would list, using the same filters and grouping, without
     * building Event objects.
     */
    public static int getNumEvents(SQLiteDatabase db) {

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        String QUERY_GET = "SELECT *, MIN(DATETIME(%s)) date_event FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= "+ date_sqlite_con +"OR " +
                "(DATETIME(%s) < "+ date_sqlite_con +"AND DATETIME(%s) >= "+ date_sqlite_con +")" +
                ") AND %s = 1 AND %s = ? " +
                "AND %s <= DATETIME('now') " +
                "GROUP BY %s HAVING MAX(DATETIME(%s)) >= "+ date_sqlite_con +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.KEY_EVENT_VISIBLE,
                DB_Event.KEY_EVENT_APPLICATION_MENU_ENTRY_ID,
                DB_Event.KEY_EVENT_PUBLICATION_DATE,
                DB_Event.KEY_EV_SCHED_ID_EVENT,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.KEY_EV_SCHED_START
        );

        // The selected menu entry fills the only ? mark, as in getEvents.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(MyApplication.application_menu_entry_selected));

        int i = cursor.getCount();

        if ( cursor != null && !cursor.isClosed() ) {
            cursor.close();
        }


        return i;
    }



    ////////////////////////////////////// EVENTS MULTIMEDIA ///////////////////////////////////////
    public static void addEventMultimedia(EventMultimedia eventMultimedia, SQLiteDatabase db) {

        // Inserts a single multimedia row in its own transaction. A duplicate key pair fails, is
        // logged, and is rolled back, leaving the existing row unchanged.
        db.beginTransaction();

        try{

            ContentValues values;

            values = new ContentValues();
            values.put(KEY_EV_MULT_ID, eventMultimedia.id);
            values.put(KEY_EV_MULT_ID_EVENT, eventMultimedia.id_event);
            values.put(KEY_EV_MULT_NAME, eventMultimedia.name);
            values.put(KEY_EV_MULT_URL_FILE, eventMultimedia.url_file);
            values.put(KEY_EV_MULT_VISIBLE, eventMultimedia.visible);


            // Inserting Row
            db.insertOrThrow(TABLE_EVENTS_MULTIMEDIA, null, values);
            // Reached only when the insert succeeded.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error ev mult","Error while trying to add events mult to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts or updates each multimedia row in one transaction, using the same insert-then-update
     * scheme as addEvents, but keyed on the pair of multimedia id and event id.
     */
    public static void addEventMultimedias (ArrayList<EventMultimedia> listEventMultimedias, SQLiteDatabase db) {

        db.beginTransaction();

        try{

            ContentValues values;

            // A null list throws here inside the outer try, so nothing is written and the failure
            // is only logged.
            for (EventMultimedia eventMultimedia: listEventMultimedias){
                values = new ContentValues();
                values.put(KEY_EV_MULT_ID, eventMultimedia.id);
                values.put(KEY_EV_MULT_ID_EVENT, eventMultimedia.id_event);
                values.put(KEY_EV_MULT_NAME, eventMultimedia.name);
                values.put(KEY_EV_MULT_URL_FILE, eventMultimedia.url_file);
                values.put(KEY_EV_MULT_VISIBLE, eventMultimedia.visible);


                try {
                    // Inserting Row
                    if(-1 == (db.insertOrThrow(TABLE_EVENTS_MULTIMEDIA, null, values))){
                        // Both key columns must match, because a multimedia id alone may occur
                        // under several events.
                        db.update(TABLE_EVENTS_MULTIMEDIA, values, KEY_EV_MULT_ID + " = ? AND " + KEY_EV_MULT_ID_EVENT + " = ? ", new String[]{ eventMultimedia.id, eventMultimedia.id_event });
                    }
                } catch (SQLException e) {
                    // A thrown constraint error lands here, and the row is updated in place. A
                    // failure of this update escapes to the outer catch and rolls back the whole
                    // batch.
                    e.printStackTrace();
                    // Row exists, update it
                    db.update(TABLE_EVENTS_MULTIMEDIA, values, KEY_EV_MULT_ID + " = ? AND " + KEY_EV_MULT_ID_EVENT + " = ? ", new String[]{ eventMultimedia.id, eventMultimedia.id_event });
                }
            }

            // Commits the whole list as one unit.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error ev mult","Error while trying to add events mult to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites the multimedia row that matches both keys. A missing row is not inserted, and the
     * transaction still commits.
     */
    public static void updateEventMultimedia(EventMultimedia eventMultimedia, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_EV_MULT_ID, eventMultimedia.id);
            values.put(KEY_EV_MULT_ID_EVENT, eventMultimedia.id_event);
            values.put(KEY_EV_MULT_NAME, eventMultimedia.name);
            values.put(KEY_EV_MULT_URL_FILE, eventMultimedia.url_file);
            values.put(KEY_EV_MULT_VISIBLE, eventMultimedia.visible);

            // The key columns are rewritten with the same values used to find the row, so the row
            // keeps its identity.
            db.update(TABLE_EVENTS_MULTIMEDIA, values, KEY_EV_MULT_ID + " = ? AND " + KEY_EV_MULT_ID_EVENT + " = ? ", new String[]{ eventMultimedia.id, eventMultimedia.id_event });

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error ev mult","Error while trying to events mult to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Removes every multimedia row of one event; the parameter is the event id, not a multimedia
     * id.
     */
    public static void deleteEventMultimedia(String id_event, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            db.delete(TABLE_EVENTS_MULTIMEDIA, KEY_EV_MULT_ID_EVENT + " = ? ",
                    new String[] { id_event });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error evm","Error while trying to delete events mult to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteVariousEventMultimedia(String idEventsString, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            // Deletes the multimedia rows of every event id in the list. For example "'1','2'"
            // becomes IN (?, ?) against the owning event column.
            db.delete(TABLE_EVENTS_MULTIMEDIA, KEY_EV_MULT_ID_EVENT + " IN (" + placeholders(splitInList(idEventsString).length) + ") ",
                    splitInList(idEventsString));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error evm","Error while trying to delete events mult to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Checks whether the multimedia id and event id pair exists. No visibility or time filter
     * applies here.
     */
    public static boolean existeEventMultimedia(String idMultimedia, String idEvent, SQLiteDatabase db) {
        boolean answer = false;

        String QUERY_EXISTE = "SELECT * FROM %s WHERE %s = ? " +
                "AND %s = ?";

        QUERY_EXISTE = String.format(QUERY_EXISTE,
                DB_Event.TABLE_EVENTS_MULTIMEDIA,
                DB_Event.KEY_EV_MULT_ID,
                DB_Event.KEY_EV_MULT_ID_EVENT
        );

        // Bound in placeholder order: multimedia id, then event id.
        Cursor cursor = db.rawQuery(QUERY_EXISTE, bindArgs(idMultimedia, idEvent));

        int count = cursor.getCount();

        answer = count > 0;

        if ( cursor != null && !cursor.isClosed() ) {
            cursor.close();
        }

        return answer;
    }

    /**
     * Returns every multimedia row of one event, whatever its visible flag. No ORDER BY is given,
     * so callers get SQLite's natural order.
     */
    public static ArrayList<EventMultimedia> getEventMultimediaByIdElement (String idElement, SQLiteDatabase db) {

        ArrayList<EventMultimedia> listEventMultimedia = new ArrayList<>();

        String QUERY_GET = "SELECT * FROM %s WHERE %s = ?";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.TABLE_EVENTS_MULTIMEDIA,
                DB_Event.KEY_EV_MULT_ID_EVENT
        );

        // The event id fills the only ? mark.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(idElement));

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EV_MULT_ID));
                    String id_event = cursor.getString(cursor.getColumnIndex(KEY_EV_MULT_ID_EVENT));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_EV_MULT_NAME));
                    String url_file = cursor.getString(cursor.getColumnIndex(KEY_EV_MULT_URL_FILE));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_EV_MULT_VISIBLE));

                    EventMultimedia multimedia = new EventMultimedia(id, id_event, name, url_file, visible);

                    listEventMultimedia.add(multimedia);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_MULTIMEDIA", "Error getMultimedia " + idElement);
            e.printStackTrace();
        } finally {

            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return listEventMultimedia;
    }

    /**
     * Looks up one multimedia row by its id and its event id, returning null when none matches or
     * an error occurs.
     */
    public static EventMultimedia getEventMultimediaById (String id, String idElement, SQLiteDatabase db) {

        String QUERY_GET = "SELECT * FROM %s WHERE %s = ? AND %s = ?";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.TABLE_EVENTS_MULTIMEDIA,
                DB_Event.KEY_EV_MULT_ID_EVENT,
                DB_Event.KEY_EV_MULT_ID
        );

        // The pattern tests the event column first, so the event id is bound before the multimedia
        // id.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(idElement, id));

        try {
            if (cursor.moveToFirst()) {
                // The value read here is the multimedia id, which becomes the first constructor
                // argument.
                String id_event_m = cursor.getString(cursor.getColumnIndex(KEY_EV_MULT_ID));
                String id_event = cursor.getString(cursor.getColumnIndex(KEY_EV_MULT_ID_EVENT));
                String name = cursor.getString(cursor.getColumnIndex(KEY_EV_MULT_NAME));
                String url_file = cursor.getString(cursor.getColumnIndex(KEY_EV_MULT_URL_FILE));
                int visible = cursor.getInt(cursor.getColumnIndex(KEY_EV_MULT_VISIBLE));

                return new EventMultimedia(id_event_m, id_event, name, url_file, visible);
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTMULT", "Error getEventMultimediaById");
            e.printStackTrace();
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return null;
    }



    ////////////////////////////////////// EVENTS SCHEDULES ///////////////////////////////////////
    public static void addEventSchedule(EventSchedules eventSchedules, SQLiteDatabase db) {

        // Inserts a single schedule row in its own transaction; a duplicate key pair is logged and
        // rolled back. The combined start and finish, and both flags, are taken from the object as
        // given. Only updateEventSchedulesValues derives them from the date and time text.
        db.beginTransaction();

        try{

            ContentValues values;

            values = new ContentValues();
            values.put(KEY_EV_SCHED_ID, eventSchedules.id);
            values.put(KEY_EV_SCHED_ID_EVENT, eventSchedules.id_event);
            values.put(KEY_EV_SCHED_START_DATE, eventSchedules.start_date);
            values.put(KEY_EV_SCHED_FINISH_DATE, eventSchedules.finish_date);

            values.put(KEY_EV_SCHED_START_TIME, eventSchedules.start_time);
            values.put(KEY_EV_SCHED_FINISH_TIME, eventSchedules.finish_time);
            values.put(KEY_EV_SCHED_START, eventSchedules.start);
            values.put(KEY_EV_SCHED_FINISH, eventSchedules.finish);
            values.put(KEY_EV_SCHED_NO_START, eventSchedules.no_start_time);
            values.put(KEY_EV_SCHED_NO_FINISH, eventSchedules.no_finish_time);


            // Inserting Row
            db.insertOrThrow(TABLE_EVENTS_SCHEDULES, null, values);
            // Reached only when the insert succeeded.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error ev sched","Error while trying to add events schedules to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts or updates each schedule in one transaction, keyed on schedule id and event id, with
     * the same insert-then-update scheme as addEvents.
     */
    public static void addEventSchedules (ArrayList<EventSchedules> listEventSchedules, SQLiteDatabase db) {

        db.beginTransaction();

        try{

            ContentValues values;

            // A null list throws here inside the outer try, so the batch is abandoned and only
            // logged.
            for (EventSchedules eventSchedules: listEventSchedules){
                values = new ContentValues();
                values.put(KEY_EV_SCHED_ID, eventSchedules.id);
                values.put(KEY_EV_SCHED_ID_EVENT, eventSchedules.id_event);
                values.put(KEY_EV_SCHED_START_DATE, eventSchedules.start_date);
                values.put(KEY_EV_SCHED_FINISH_DATE, eventSchedules.finish_date);

                values.put(KEY_EV_SCHED_START_TIME, eventSchedules.start_time);
                values.put(KEY_EV_SCHED_FINISH_TIME, eventSchedules.finish_time);
                values.put(KEY_EV_SCHED_START, eventSchedules.start);
                values.put(KEY_EV_SCHED_FINISH, eventSchedules.finish);
                values.put(KEY_EV_SCHED_NO_START, eventSchedules.no_start_time);
                values.put(KEY_EV_SCHED_NO_FINISH, eventSchedules.no_finish_time);


                try {
                    // Inserting Row
                    if(-1 == (db.insertOrThrow(TABLE_EVENTS_SCHEDULES, null, values))){
                        // Both key columns must match, since schedule ids repeat across events.
                        db.update(TABLE_EVENTS_SCHEDULES, values, KEY_EV_SCHED_ID + " = ? AND " + KEY_EV_SCHED_ID_EVENT + " = ? ", new String[]{ eventSchedules.id, eventSchedules.id_event });
                    }
                } catch (SQLException e) {
                    // A constraint error lands here and becomes an update. A failure of this
                    // update rolls back the whole batch through the outer catch.
                    e.printStackTrace();
                    // Row exists, update it
                    db.update(TABLE_EVENTS_SCHEDULES, values, KEY_EV_SCHED_ID + " = ? AND " + KEY_EV_SCHED_ID_EVENT + " = ? ", new String[]{ eventSchedules.id, eventSchedules.id_event });
                }
            }

            // Commits every schedule of the list together.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error ev sched","Error while trying to add events schedules to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites the schedule matching both keys. A missing row is not inserted, and the transaction
     * still commits.
     */
    public static void updateEventSchedule(EventSchedules eventSchedules, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_EV_SCHED_ID, eventSchedules.id);
            values.put(KEY_EV_SCHED_ID_EVENT, eventSchedules.id_event);
            values.put(KEY_EV_SCHED_START_DATE, eventSchedules.start_date);
            values.put(KEY_EV_SCHED_FINISH_DATE, eventSchedules.finish_date);

            values.put(KEY_EV_SCHED_START_TIME, eventSchedules.start_time);
            values.put(KEY_EV_SCHED_FINISH_TIME, eventSchedules.finish_time);
            values.put(KEY_EV_SCHED_START, eventSchedules.start);
            values.put(KEY_EV_SCHED_FINISH, eventSchedules.finish);
            values.put(KEY_EV_SCHED_NO_START, eventSchedules.no_start_time);
            values.put(KEY_EV_SCHED_NO_FINISH, eventSchedules.no_finish_time);

            db.update(TABLE_EVENTS_SCHEDULES, values, KEY_EV_SCHED_ID + " = ? AND " + KEY_EV_SCHED_ID_EVENT + " = ? ", new String[]{ eventSchedules.id, eventSchedules.id_event });

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error ev sched","Error while trying to events schedules to database");
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Removes every schedule of one event; the parameter is the event id. The event row itself
     * stays, but the event reads here find no joined schedule and stop returning it.
     */
    public static void deleteEventSchedule(String id_event, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            db.delete(TABLE_EVENTS_SCHEDULES, KEY_EV_SCHED_ID_EVENT + " = ? ",
                    new String[] { id_event });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error evsched","Error while trying to delete events schedules to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteVariousEventSchedule(String idEventString, SQLiteDatabase db) {

        db.beginTransaction();

        try {
            // Deletes the schedules of every event id in the list. splitInList strips the quotes,
            // so "'1','2'" binds 1 and 2.
            db.delete(TABLE_EVENTS_SCHEDULES, KEY_EV_SCHED_ID_EVENT + " IN (" + placeholders(splitInList(idEventString).length) + ") ",
                    splitInList(idEventString));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error evsched","Error while trying to delete events schedules to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Checks whether the schedule id and event id pair exists, without any time window.
     */
    public static boolean existeEventSchedule(String idSchedule, String idEvent, SQLiteDatabase db) {
        boolean answer = false;

        String QUERY_EXISTE = "SELECT * FROM %s WHERE %s = ? " +
                "AND %s = ?";

        QUERY_EXISTE = String.format(QUERY_EXISTE,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EV_SCHED_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT
        );

        // Bound in placeholder order: schedule id, then event id.
        Cursor cursor = db.rawQuery(QUERY_EXISTE, bindArgs(idSchedule, idEvent));

        int count = cursor.getCount();

        answer = count > 0;

        if ( cursor != null && !cursor.isClosed() ) {
            cursor.close();
        }

        return answer;
    }

    /**
     * Returns the schedules of one event that fall inside the same delayed time window as the
     * event reads.
     */
    public static ArrayList<EventSchedules> getEventSchedulesByIdEvent (String idEvent, SQLiteDatabase db) {

        ArrayList<EventSchedules> listEventSchedules = new ArrayList<EventSchedules>();

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // Orders by the stored text of start and then finish, without the DATETIME conversion the
        // event queries use.
        String QUERY_GET = "SELECT * FROM %s WHERE %s = ? " +
                "AND (" +
                        "DATETIME(%s) >= " + date_sqlite_con + " OR " +
                        "(DATETIME(%s) < " + date_sqlite_con + " AND DATETIME(%s) >= " + date_sqlite_con + ")" +
                    ") " +
                "ORDER BY %s, %s";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EV_SCHED_ID_EVENT,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH
        );

        // The event id fills the only ? mark.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(idEvent));

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_ID));
                    String id_event = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_ID_EVENT));
                    String start_date = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_START_DATE));
                    String finish_date = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_FINISH_DATE));

                    String start_time = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_START_TIME));
                    String finish_time = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_FINISH_TIME));
                    String event_sched_start = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_START));
                    String event_sched_finish = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_FINISH));
                    // Only a stored 1 gives true for either flag.
                    boolean event_sched_no_start = cursor.getInt(cursor.getColumnIndex(KEY_EV_SCHED_NO_START)) == 1;
                    boolean event_sched_no_finish = cursor.getInt(cursor.getColumnIndex(KEY_EV_SCHED_NO_FINISH)) == 1;

                    EventSchedules eventSchedules = new EventSchedules(id, id_event, start_date, finish_date, start_time, finish_time, event_sched_start, event_sched_finish, event_sched_no_start, event_sched_no_finish);

                    listEventSchedules.add(eventSchedules);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getEventSchedulesByIdEvent");
            e.printStackTrace();
        } finally {

            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return listEventSchedules;
    }

    /**
     * Looks up one schedule by its id and its event id, with no time window. It returns null when
     * nothing matches or an error occurs.
     */
    public static EventSchedules getEventScheduleById (String id, String idEvent, SQLiteDatabase db) {

        String QUERY_GET = "SELECT * FROM %s WHERE %s = ? AND %s = ?";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EV_SCHED_ID_EVENT,
                DB_Event.KEY_EV_SCHED_ID
        );

        // The pattern tests the event column first, so the event id is bound before the schedule
        // id.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(idEvent, id));

        try {
            if (cursor.moveToFirst()) {
                // The value read here is the schedule id, which becomes the first constructor
                // argument.
                String id_event_s = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_ID));
                String id_event = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_ID_EVENT));
                String start_date = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_START_DATE));
                String finish_date = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_FINISH_DATE));

                String start_time = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_START_TIME));
                String finish_time = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_FINISH_TIME));
                String event_sched_start = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_START));
                String event_sched_finish = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_FINISH));
                boolean event_sched_no_start = cursor.getInt(cursor.getColumnIndex(KEY_EV_SCHED_NO_START)) == 1;
                boolean event_sched_no_finish = cursor.getInt(cursor.getColumnIndex(KEY_EV_SCHED_NO_FINISH)) == 1;

                return new EventSchedules(id_event_s, id_event, start_date, finish_date, start_time, finish_time, event_sched_start, event_sched_finish, event_sched_no_start, event_sched_no_finish);
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTSCHED", "Error getEventScheduleById");
            e.printStackTrace();
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return null;
    }



    ////////////////////////////////////// EVENTS *BY Thematic Type GROUP BY EVENT ///////////////////////////////////////
    public static ArrayList<Event> getEventsByThematicTypeGroupByEvent(String thematic_type_id, String event_id, SQLiteDatabase db) {

        // Lists the windowed events whose thematic belongs to a thematic type, grouped per event,
        // optionally narrowed to one event id.
        ArrayList<Event> listEvents = new ArrayList<Event>();

        //get thematic ids for specific thematic type id
        String QUERY_GET_THEMATICS = "SELECT %s FROM %s WHERE %s = ? ORDER BY %s";

        // The thematic subquery keeps its own ? for the thematic type id. Because it is spliced
        // after the optional event condition, its value is bound last.
        QUERY_GET_THEMATICS = String.format(QUERY_GET_THEMATICS,
                "thematic_id",
                "Thematics",
                "thematic_type_id_type",
                "thematic_id"
        );


        //get events for the thematic ids chosen previously
        String CONDITION_EVENT = (TextUtils.isEmpty(event_id)) ? "" : "AND "+DB_Event.KEY_EVENT_ID+" = ? ";
        // With an event id, its ? appears earlier in the SQL than the subquery's ?, so the event
        // id goes first. For example ("ev1", "t2") fills "AND event_id = ?" and then
        // "thematic_type_id_type = ?".
        String[] args = (TextUtils.isEmpty(event_id)) ? bindArgs(thematic_type_id) : bindArgs(event_id, thematic_type_id);

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // A second join on Thematics adds thematic_title next to the event columns, and GROUP BY
        // folds each event's schedules into one row with MIN start and MAX finish.
        String QUERY_GET = "SELECT *, %s,  MIN(DATETIME(%s)) date_event, MAX(DATETIME(%s)) date_end FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s AND " +
                "(" +
                    "DATETIME(%s) >= " + date_sqlite_con + " OR " +
                    "(DATETIME(%s) < " + date_sqlite_con + " AND DATETIME(%s) >= " + date_sqlite_con  +")" +
                ") AND %s = 1 " +
                CONDITION_EVENT +
                "AND %s <= DATETIME('now') " +
                "AND %s IN ( " + QUERY_GET_THEMATICS + " ) " +
                "GROUP BY %s HAVING MAX(DATETIME(%s)) >= " + date_sqlite_con +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        // The first slot is thematic_title, and the slots for the Thematics join follow the two
        // event joins.
        QUERY_GET = String.format(QUERY_GET,
                "thematic_title",
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,
                "Thematics",
                "thematic_id",
                DB_Event.KEY_EVENT_THEMATIC_ID,

                DB_Event.KEY_EV_SCHED_START,            // DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,            // (DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,           // DATETIME(%s) >= delay)
                DB_Event.KEY_EVENT_VISIBLE,
                DB_Event.KEY_EVENT_PUBLICATION_DATE,
                DB_Event.KEY_EVENT_THEMATIC_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,         // GROUP BY %s
                DB_Event.KEY_EV_SCHED_FINISH,           // HAVING MAX(DATETIME(%s)) >= delay
                DB_Event.KEY_EV_SCHED_START,            // ORDER BY DATETIME(%s) ASC,
                DB_Event.KEY_EV_SCHED_FINISH            // DATETIME(%s) ASC
        );

        // args holds one or two values, matching whether CONDITION_EVENT added a ? mark.
        Cursor cursor = db.rawQuery(QUERY_GET, args);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
                    String place_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE_ID));
                    String place = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE));
                    String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_THEMATIC_ID));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_APPLICATION_MENU_ENTRY_ID));

                    String title = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TEXT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PUBLICATION_DATE));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_EVENT_URL_IMAGE));

                    String language_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LANGUAGE_ID));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LINK));

                    String address = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LONGITUDE));

                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_VISIBLE));

                    Event event = new Event(id, place_id, place, thematic_id, application_menu_entry_id, title, text, publication_date, url_image, language_id, link, address, latitude, longitude, visible);
                    event.thematic = DB_Thematic.getThematicById(thematic_id, db);
                    event.date = cursor.getString(cursor.getColumnIndex("date_event"));
                    event.date_end = cursor.getString(cursor.getColumnIndex("date_end"));

                    // Here the min and max calls run before the place lookup; the order does not
                    // matter, since they set different fields.
                    event = getMinStartDateEvent(event, db);
                    event = getMaxFinishDateEvent(event, db);

                    if (place_id != null && !place_id.equalsIgnoreCase("")) {
                        event.place_event = DB_Place.getPlaceById(place_id, db);
                    }

                    listEvents.add(event);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getEvents");
            e.printStackTrace();
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return listEvents;
    }



    ////////////////////////////////////// EVENTS *BY Thematic Type ///////////////////////////////////////
    public static ArrayList<Event> getEventsByThematicType(String thematic_type_id, String searchKeywords, SQLiteDatabase db) {
        // Lists the schedules of events whose thematic belongs to a thematic type and whose title
        // or thematic title matches the keywords. There is no GROUP BY, so an event with three
        // windowed schedules appears three times, each with its own schedule_id.
        ArrayList<Event> listEvents = new ArrayList<Event>();

        //get thematic ids for specific thematic type id
        String QUERY_GET_THEMATICS = "SELECT %s FROM %s WHERE %s = ? ORDER BY %s";

        QUERY_GET_THEMATICS = String.format(QUERY_GET_THEMATICS,
                "thematic_id",
                "Thematics",
                "thematic_type_id_type",
                "thematic_id"
        );

        //get events for the thematic ids chosen previously
        searchKeywords = (searchKeywords == null) ? "" : searchKeywords;

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // A null keyword becomes empty, giving '%%', which matches any non-NULL title. Single
        // quotes are removed because the value is spliced into the SQL as a literal. A % or _
        // typed by the user stays a wildcard.
        searchKeywords = "'%" + searchKeywords.replace("'", "") + "%'";

        // date_event and date_end here are each row's own schedule start and finish. They are
        // overwritten later by the min and max calls.
        String QUERY_GET = "SELECT *, %s, %s, DATETIME(%s) date_event, DATETIME(%s) date_end FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s AND " +
                "(" +
                "DATETIME(%s) >= " + date_sqlite_con + " OR " +
                "(DATETIME(%s) < " + date_sqlite_con + " AND DATETIME(%s) >= " + date_sqlite_con + ")" +
                ") " +
                "AND %s = 1 AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) " +
                "AND %s <= DATETIME('now') " +
                "AND %s IN ( " + QUERY_GET_THEMATICS + " ) " +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        QUERY_GET = String.format(QUERY_GET,
                "thematic_title",
                DB_Event.KEY_EV_SCHED_ID,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,
                "Thematics",
                "thematic_id",
                DB_Event.KEY_EVENT_THEMATIC_ID,

                DB_Event.KEY_EV_SCHED_START,                        //DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,                        //(DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,                       //DATETIME(%s) >= delay) AND
                DB_Event.KEY_EVENT_VISIBLE,
                DB_Event.KEY_EVENT_TITLE, searchKeywords, "thematic_title", searchKeywords,
                DB_Event.KEY_EVENT_PUBLICATION_DATE,
                DB_Event.KEY_EVENT_THEMATIC_ID,
                DB_Event.KEY_EV_SCHED_START,                        //DATETIME(%s) ASC,
                DB_Event.KEY_EV_SCHED_FINISH                        //DATETIME(%s) ASC
        );

        // Only the subquery's thematic type ? is bound; the keyword sits inline.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(thematic_type_id));

        // Logs the full SQL text at error level on every call, after the query has run.
        Log.e("EVENTS THEMATICS", QUERY_GET);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ID));
                    String place_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE_ID));
                    String place = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PLACE));
                    String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_THEMATIC_ID));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_APPLICATION_MENU_ENTRY_ID));

                    String title = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(KEY_EVENT_TEXT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_EVENT_PUBLICATION_DATE));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_EVENT_URL_IMAGE));

                    String language_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LANGUAGE_ID));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LINK));

                    String address = cursor.getString(cursor.getColumnIndex(KEY_EVENT_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LATITUDE));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_EVENT_LONGITUDE));

                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_EVENT_VISIBLE));

                    Event event = new Event(id, place_id, place, thematic_id, application_menu_entry_id, title, text, publication_date, url_image, language_id, link, address, latitude, longitude, visible);
                    event.thematic = DB_Thematic.getThematicById(thematic_id, db);
                    event.date = cursor.getString(cursor.getColumnIndex("date_event"));
                    event.date_end = cursor.getString(cursor.getColumnIndex("date_end"));
                    // schedule_id identifies which schedule this row stands for, so a notification
                    // can be stored per schedule.
                    event.schedule_id = cursor.getString(cursor.getColumnIndex(KEY_EV_SCHED_ID));

                    if (place_id != null && !place_id.equalsIgnoreCase("")) {
                        event.place_event = DB_Place.getPlaceById(place_id, db);
                    }

                    // These calls replace the per-schedule dates with the earliest start and
                    // latest finish of the whole event.
                    event = getMinStartDateEvent(event, db);
                    event = getMaxFinishDateEvent(event, db);

                    listEvents.add(event);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS", "Error getEvents");
            e.printStackTrace();
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return listEvents;
    }

    /**
     * Counts joined schedule rows rather than events, because there is no GROUP BY. An event with
     * two windowed schedules adds 2.
     */
    public static int getNumEventsByThematicTypeIdCount(String thematic_type_id, SQLiteDatabase db) {

        //get thematic ids for specific thematic type id
        String QUERY_GET_THEMATICS = "SELECT %s FROM %s WHERE %s = ? ORDER BY %s";

        QUERY_GET_THEMATICS = String.format(QUERY_GET_THEMATICS,
                "thematic_id",
                "Thematics",
                "thematic_type_id_type",
                "thematic_id"
        );

        Setting setting = MyApplication.db.getSettingByKeyName("EventsAppearDelay");
        String delay_seconds = (setting == null) ? "3600" : setting.value;
        String date_sqlite_con = delayedNow(delay_seconds);

        // Uses the same window, visibility and publication filters as the list reads, with the
        // thematic type subquery and no menu-entry filter.
        String QUERY_GET = "SELECT *, DATETIME(%s) date_event, DATETIME(%s) date_end FROM %s JOIN %s ON %s = %s AND " +
                "(" +
                    "DATETIME(%s) >= " + date_sqlite_con + " OR " +
                    "(DATETIME(%s) < " + date_sqlite_con + " AND DATETIME(%s) >= " + date_sqlite_con + ")" +
                ") AND %s = 1 " +
                "AND %s <= DATETIME('now') " +
                "AND %s IN ( " + QUERY_GET_THEMATICS + " ) " +
                "ORDER BY DATETIME(%s), DATETIME(%s)";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.KEY_EV_SCHED_START,
                DB_Event.KEY_EV_SCHED_FINISH,
                DB_Event.TABLE_EVENTS,
                DB_Event.TABLE_EVENTS_SCHEDULES,
                DB_Event.KEY_EVENT_ID,
                DB_Event.KEY_EV_SCHED_ID_EVENT,

                DB_Event.KEY_EV_SCHED_START,                        //DATETIME(%s) >= delay OR
                DB_Event.KEY_EV_SCHED_START,                        //(DATETIME(%s) < delay AND
                DB_Event.KEY_EV_SCHED_FINISH,                       //DATETIME(%s) >= delay) AND
                DB_Event.KEY_EVENT_VISIBLE,
                DB_Event.KEY_EVENT_PUBLICATION_DATE,
                DB_Event.KEY_EVENT_THEMATIC_ID,
                DB_Event.KEY_EV_SCHED_FINISH,                       //ORDER BY DATETIME(%s),
                DB_Event.KEY_EV_SCHED_START                         //DATETIME(%s)
        );

        // Stays 0 when the cursor is empty or the read fails.
        int i = 0;

        // The thematic type id fills the single ? inside the subquery.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(thematic_type_id));

        try {
            if (cursor.moveToFirst()) {
                // getCount is read only after moveToFirst succeeds, so an empty result keeps 0.
                i = cursor.getCount();
            }
        } catch (Exception e) {
            Log.e("Error SQL_THEMATIC TYPE", "Error getThematicsTypesByApplicationMenuEntry");
            e.printStackTrace();
        } finally {
            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return i;
    }


    ////////////////////////////////////// EVENTS Notifications Scheduling ///////////////////////////////////////
    public static void addEventNotification(Event event, long notificationTime, String appMenuEntryId, SQLiteDatabase db) {

        // Stores or replaces the reminder for the event's schedule, keyed on event.id and
        // event.schedule_id. schedule_id must be set, as getEventByIdAndScheduleId and
        // getEventsByThematicType do.
        db.beginTransaction();

        try{

            ContentValues values;

            values = new ContentValues();
            values.put(KEY_EVENT_NOTIFICATION_EVENT_ID, event.id);
            values.put(KEY_EVENT_NOTIFICATION_SCHEDULE_ID, event.schedule_id);
            // The time must be in epoch milliseconds, because the readers keep only rows at or
            // after System.currentTimeMillis().
            values.put(KEY_EVENT_NOTIFICATION_SCHEDULED_TIME, notificationTime);
            values.put(KEY_EVENT_NOTIFICATION_APP_MENU_ENTRY_ID, appMenuEntryId);


            // A constraint error from an existing pair is caught below and the row is updated
            // instead.
            try {
                // Inserting Row
                if(-1 == (db.insertOrThrow(TABLE_EVENT_NOTIFICATION_SCHEDULES, null, values))){
                    // Rewrites the time and menu entry of an existing reminder for the same event
                    // and schedule.
                    db.update(TABLE_EVENT_NOTIFICATION_SCHEDULES, values, KEY_EVENT_NOTIFICATION_EVENT_ID + " = ? AND " + KEY_EVENT_NOTIFICATION_SCHEDULE_ID + " = ?", new String[]{ event.id, event.schedule_id });

                }
            } catch (SQLException e) {

                // A failure of this update escapes to the outer catch, which rolls back the
                // transaction.
                e.printStackTrace();
                // Row exists, update it
                db.update(TABLE_EVENT_NOTIFICATION_SCHEDULES, values, KEY_EVENT_NOTIFICATION_EVENT_ID + " = ? AND " + KEY_EVENT_NOTIFICATION_SCHEDULE_ID + " = ?", new String[]{ event.id, event.schedule_id });

            }

            // Commits the single insert or update.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error EVENT NOT","Error while trying to add addEventNotification to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every reminder whose time is now or later. Past reminders stay in the table but are
     * no longer returned.
     */
    public static ArrayList<EventNotification> getEventNotifications(SQLiteDatabase db) {

        ArrayList<EventNotification> listEvents = new ArrayList<>();

        String QUERY_GET = "SELECT * FROM %s WHERE %s >= %d";

        // The current time is formatted inline as a %d number rather than bound, so each call
        // compares against the moment the SQL was built.
        QUERY_GET = String.format(QUERY_GET,
                DB_Event.TABLE_EVENT_NOTIFICATION_SCHEDULES,
                DB_Event.KEY_EVENT_NOTIFICATION_SCHEDULED_TIME,
                System.currentTimeMillis()
        );

        // No ? marks remain, so null is passed as the argument array.
        Cursor cursor = db.rawQuery(QUERY_GET,null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String event_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_NOTIFICATION_EVENT_ID));
                    String schedule_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_NOTIFICATION_SCHEDULE_ID));
                    // getLong matches the epoch-millisecond values the table holds.
                    long notification_time = cursor.getLong(cursor.getColumnIndex(KEY_EVENT_NOTIFICATION_SCHEDULED_TIME));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_NOTIFICATION_APP_MENU_ENTRY_ID));


                    EventNotification notification = new EventNotification(event_id, schedule_id, notification_time, application_menu_entry_id);

                    listEvents.add(notification);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS_NOTIF", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {

            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        return listEvents;
    }

    /**
     * Returns the reminder for one event and schedule only if its time has not passed yet;
     * otherwise, or on error, it returns null.
     */
    public static EventNotification getEventNotification(String event_id, String schedule_id, SQLiteDatabase db) {

        // The time filter is inlined like in getEventNotifications, and only the two ids are
        // bound.
        String QUERY_GET = "SELECT * FROM %s WHERE %s >= %d AND %s = ? AND %s = ? ";

        QUERY_GET = String.format(QUERY_GET,
                DB_Event.TABLE_EVENT_NOTIFICATION_SCHEDULES,
                DB_Event.KEY_EVENT_NOTIFICATION_SCHEDULED_TIME,
                System.currentTimeMillis(),
                DB_Event.KEY_EVENT_NOTIFICATION_EVENT_ID,
                DB_Event.KEY_EVENT_NOTIFICATION_SCHEDULE_ID
        );

        // Bound in placeholder order: event id, then schedule id.
        Cursor cursor = db.rawQuery(QUERY_GET, bindArgs(event_id, schedule_id));

        try {
            if (cursor.moveToFirst()) {

                String event_id_result = cursor.getString(cursor.getColumnIndex(KEY_EVENT_NOTIFICATION_EVENT_ID));
                String schedule_id_result = cursor.getString(cursor.getColumnIndex(KEY_EVENT_NOTIFICATION_SCHEDULE_ID));
                long notification_time = cursor.getLong(cursor.getColumnIndex(KEY_EVENT_NOTIFICATION_SCHEDULED_TIME));
                String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_EVENT_NOTIFICATION_APP_MENU_ENTRY_ID));


                // Returning from inside try still closes the cursor in finally.
                return new EventNotification(event_id_result, schedule_id_result, notification_time, application_menu_entry_id);
            }
        } catch (Exception e) {
            Log.e("Error SQL_EVENTS_NOTIF", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {

            if ( cursor != null && !cursor.isClosed() ) {
                cursor.close();
            }
        }

        // Reached when no pending reminder matches or an exception occurred.
        return null;
    }
}
