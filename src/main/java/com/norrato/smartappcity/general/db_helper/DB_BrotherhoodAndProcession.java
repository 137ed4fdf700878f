/*
 * Keeps a local SQLite copy of brotherhoods and processions, with their multimedia entries, route
 * points, route polylines and the many-to-many links between brotherhoods and processions. Static
 * methods create the seven tables, write model objects into them and rebuild model objects from
 * query rows; the caller owns the SQLiteDatabase and passes it to every call, and no method closes
 * it. Each write runs in its own transaction and only logs a failure, so the caller gets neither a
 * return value nor an exception. Reads by id assemble full objects by calling the child-table
 * getters, while list reads return parents with empty child lists. The procession queries by id,
 * list, count and existence keep only rows marked visible whose finish date has not passed, and
 * the brotherhood list and count queries keep only visible rows.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.BrotherhoodMultimedia;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.BrotherhoodProcessionRelation;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionMultimedia;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPoint;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPolyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DB_BrotherhoodAndProcession {
    /**
     * Table names shared by the DDL below and by every query in this class. Renaming one changes
     * both the table that is created and the table that is read, so a database already built under
     * the old name would not be read by these queries.
     */
    public static final String TABLE_BROTHERHOODS = "BrotherHoods";
    public static final String TABLE_BROTHERHOOD_MULTIMEDIA = "BrotherHoodMultimedia";
    public static final String TABLE_BROTHERHOODS_PROCESSIONS = "BrotherHoodsProcessions";
    public static final String TABLE_PROCESSIONS = "Processions";
    public static final String TABLE_PROCESSIONS_MULTIMEDIA = "ProcessionsMultimedia";
    public static final String TABLE_PROCESSIONS_POINTS = "ProcessionPoints";
    public static final String TABLE_PROCESSIONS_POLYLINES = "ProcessionPolylines";

    //BROTHERHOOD
    public static final String KEY_BROTHERHOOD_ID = "brotherhood_id";
    public static final String KEY_BROTHERHOOD_NAME = "brotherhood_name";
    public static final String KEY_BROTHERHOOD_DESCRIPTION = "brotherhood_description";
    public static final String KEY_BROTHERHOOD_ADDRESS = "brotherhood_address";
    public static final String KEY_BROTHERHOOD_LAT = "brotherhood_lat";
    public static final String KEY_BROTHERHOOD_LNG = "brotherhood_lng";
    public static final String KEY_BROTHERHOOD_WEB = "brotherhood_web";
    public static final String KEY_BROTHERHOOD_PHONE = "brotherhood_phone";
    public static final String KEY_BROTHERHOOD_URL_IMAGE = "brotherhood_url_image";
    /**
     * Stored as an INTEGER. Readers turn it into a boolean by comparing with 1, and the list and
     * count queries match on = 1, so any value other than 1 hides the row.
     */
    public static final String KEY_BROTHERHOOD_VISIBLE = "brotherhood_visible";

    //BROTHERHOOD_MULTIMEDIA
    public static final String KEY_BR_MULT_ID = "brotherhood_mult_id";
    /**
     * Links a multimedia row to its brotherhood. Together with the multimedia id it forms the
     * composite key, so the same multimedia id may be stored once for each brotherhood.
     */
    public static final String KEY_BR_MULT_ID_BROTHERHOOD = "brotherhood_mult_id_brotherhood";
    public static final String KEY_BR_MULT_NAME = "brotherhood_mult_name";
    public static final String KEY_BR_MULT_URL_FILE = "brotherhood_mult_url_file";
    public static final String KEY_BR_MULT_VISIBLE = "brotherhood_mult_visible";

    //BROTHERHOODS_PROCESSIONS
    public static final String KEY_BR_PR_ID = "brotherhood_procession_id";
    /**
     * Only these two columns are created for the link table, and its key spans both, so each
     * brotherhood and procession pair is stored at most once.
     */
    public static final String KEY_BR_PR_BROTHERHOOD_ID = "brotherhood_procession_brotherhood_id";
    public static final String KEY_BR_PR_PROCESSION_ID = "brotherhood_procession_procession_id";

    //PROCESSION
    public static final String KEY_PROCESSION_ID = "procession_id";
    public static final String KEY_PROCESSION_TITLE = "procession_title";
    public static final String KEY_PROCESSION_ORGANIZERS = "procession_organizers";
    public static final String KEY_PROCESSION_DESCRIPTION = "procession_description";
    /**
     * Start and finish dates are kept as text and compared as text against DATETIME('now'), which
     * SQLite returns as 'YYYY-MM-DD HH:MM:SS' in UTC. The comparisons and the date ordering are
     * chronological only when stored dates use that same layout.
     */
    public static final String KEY_PROCESSION_START_DATE = "procession_start_date";
    public static final String KEY_PROCESSION_FINISH_DATE = "procession_finish_date";
    /**
     * Read back as true only when the stored value equals 1; the live filter in getProcessions and
     * getProcessionSize also requires the value 1.
     */
    public static final String KEY_PROCESSION_IS_LIVE = "procession_is_live";
    public static final String KEY_PROCESSION_LINK = "procession_link";
    public static final String KEY_PROCESSION_URL_IMAGE = "procession_url_image";
    public static final String KEY_PROCESSION_VISIBLE = "procession_visible";

    //PROCESSION_POINT
    public static final String KEY_PROCESSION_POINT_ID = "procession_point_id";
    public static final String KEY_PROCESSION_POINT_PROCESSION_ID = "procession_point_pr_id";
    public static final String KEY_PROCESSION_POINT_NAME = "procession_point_name";
    public static final String KEY_PROCESSION_POINT_LATITUDE = "procession_point_lat";
    public static final String KEY_PROCESSION_POINT_LONGITUDE = "procession_point_lng";
    /**
     * Sort key used by getProcessionPoints, which returns a procession's points in ascending order
     * of this value rather than by point id.
     */
    public static final String KEY_PROCESSION_POINT_ORDER = "procession_point_order";


    //PROCESSION_POLYLINE
    public static final String KEY_PROCESSION_POLYLINE_ID = "procession_polyline_id";
    public static final String KEY_PROCESSION_POLYLINE_PROCESSION_ID = "procession_polyline_procession_id";
    /**
     * Sort key used by getProcessionPolylines, so a procession's polyline rows come back in this
     * order.
     */
    public static final String KEY_PROCESSION_POLYLINE_ORDER = "procession_polyline_order";
    public static final String KEY_PROCESSION_POLYLINE_POLYLINE = "procession_polyline_polyline";

    //PROCESSION_MULTIMEDIA
    public static final String KEY_PR_MULT_ID = "procession_mult_id";
    public static final String KEY_PR_MULT_ID_PROCESSION = "procession_mult_id_procession";
    public static final String KEY_PR_MULT_NAME = "procession_mult_name";
    public static final String KEY_PR_MULT_URL_FILE = "procession_mult_url_file";
    public static final String KEY_PR_MULT_VISIBLE = "procession_mult_visible";


    /**
     * Runs plain CREATE TABLE statements, so the database must not already hold any of these
     * tables; the first one that exists throws an SQLException and the remaining tables are not
     * created. None of the tables declares a foreign key, so the creation order carries no
     * dependency.
     */
    public static void createAllTablesBrotherhoodAndProcession(SQLiteDatabase db){
        createTableBrotherhoods(db);
        createTableBrotherhoodsProcessions(db);
        createTableBrotherhoodMultimedia(db);

        createTableProcessions(db);
        createTableProcessionMultimedia(db);
        createTableProcessionPoints(db);
        createTableProcessionPolylines(db);
    }

    /*
    Creación de tablas
    */
    public static void createTableBrotherhoods(SQLiteDatabase db) {
        // The id is a single-column text key. Inserting an id that is already stored makes
        // insertOrThrow raise a constraint error, which addBrotherhoods turns into an update and
        // addBrotherhood leaves as a rolled-back, logged failure.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_BROTHERHOODS +
                "(" +
                KEY_BROTHERHOOD_ID + " VARCHAR PRIMARY KEY, " + // Define a primary key
                KEY_BROTHERHOOD_NAME + " VARCHAR, " +
                KEY_BROTHERHOOD_DESCRIPTION + " VARCHAR, " +
                KEY_BROTHERHOOD_ADDRESS + " VARCHAR, " +
                KEY_BROTHERHOOD_LAT + " VARCHAR, " +
                KEY_BROTHERHOOD_LNG + " VARCHAR, " +
                KEY_BROTHERHOOD_WEB + " VARCHAR, " +
                KEY_BROTHERHOOD_PHONE + " VARCHAR, " +
                KEY_BROTHERHOOD_VISIBLE + " INTEGER, " +
                KEY_BROTHERHOOD_URL_IMAGE + " VARCHAR" +
                ")";
        db.execSQL(CREATE_TABLE);
    }
    public static void createTableBrotherhoodMultimedia(SQLiteDatabase db) {
        // The composite key on multimedia id and brotherhood id lets the same multimedia id exist
        // under several brotherhoods while rejecting a second copy under the same one.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_BROTHERHOOD_MULTIMEDIA +
                "(" +
                KEY_BR_MULT_ID + " VARCHAR, " +
                KEY_BR_MULT_ID_BROTHERHOOD + " VARCHAR, " +
                KEY_BR_MULT_NAME + " VARCHAR, " +
                KEY_BR_MULT_URL_FILE + " VARCHAR, " +
                KEY_BR_MULT_VISIBLE + " INTEGER, " +
                "PRIMARY KEY (" + KEY_BR_MULT_ID + ", " + KEY_BR_MULT_ID_BROTHERHOOD + ") " +
                ")";
        db.execSQL(CREATE_TABLE);
    }
    public static void createTableBrotherhoodsProcessions(SQLiteDatabase db) {
        // Repeated inserts of the same pair fail on this two-column key; addBrotherHoodProcession
        // absorbs that failure with an update, so duplicates leave one row.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_BROTHERHOODS_PROCESSIONS +
                "(" +
                KEY_BR_PR_BROTHERHOOD_ID + " VARCHAR, " +
                KEY_BR_PR_PROCESSION_ID + " VARCHAR, " +
                "PRIMARY KEY (" + KEY_BR_PR_BROTHERHOOD_ID + ", " + KEY_BR_PR_PROCESSION_ID + ") " +
                ")";
        db.execSQL(CREATE_TABLE);
    }

    public static void createTableProcessions(SQLiteDatabase db) {
        // The procession id is the only key here, so procession upserts and updates match rows on
        // the id alone. The visible and live flags are read back with getInt and compared to 1.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_PROCESSIONS +
                "(" +
                KEY_PROCESSION_ID + " VARCHAR PRIMARY KEY, " + // Define a primary key
                KEY_PROCESSION_TITLE + " VARCHAR, " +
                KEY_PROCESSION_ORGANIZERS + " VARCHAR, " +
                KEY_PROCESSION_DESCRIPTION + " VARCHAR, " +
                KEY_PROCESSION_START_DATE + " VARCHAR, " +
                KEY_PROCESSION_FINISH_DATE + " VARCHAR, " +
                KEY_PROCESSION_LINK + " VARCHAR, " +
                KEY_PROCESSION_URL_IMAGE + " VARCHAR," +
                KEY_PROCESSION_VISIBLE + " INTENGER, " +
                KEY_PROCESSION_IS_LIVE + " INTENGER" +
                ")";
        db.execSQL(CREATE_TABLE);
    }
    public static void createTableProcessionPoints(SQLiteDatabase db) {
        // Keyed by procession id plus point id, so a point id needs to be unique only within one
        // procession. Latitude and longitude are stored as text and come back as strings from
        // getProcessionPoints.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_PROCESSIONS_POINTS +
                "(" +
                KEY_PROCESSION_POINT_PROCESSION_ID + " VARCHAR, " +
                KEY_PROCESSION_POINT_ID + " VARCHAR, " +
                KEY_PROCESSION_POINT_NAME + " VARCHAR, " +
                KEY_PROCESSION_POINT_LATITUDE + " VARCHAR, " +
                KEY_PROCESSION_POINT_LONGITUDE + " VARCHAR, " +
                KEY_PROCESSION_POINT_ORDER + " INTEGER," +
                "PRIMARY KEY (" + KEY_PROCESSION_POINT_PROCESSION_ID + ", " + KEY_PROCESSION_POINT_ID + ")" +
                ")";
        db.execSQL(CREATE_TABLE);
    }
    public static void createTableProcessionPolylines(SQLiteDatabase db) {
        // Several polyline rows may belong to one procession; the key on procession id plus
        // polyline id keeps each pair unique, and the INTEGER order column fixes their sequence on
        // read.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_PROCESSIONS_POLYLINES +
                "(" +
                KEY_PROCESSION_POLYLINE_ID + " VARCHAR, " +
                KEY_PROCESSION_POLYLINE_PROCESSION_ID + " VARCHAR, " +
                KEY_PROCESSION_POLYLINE_ORDER + " INTEGER, " +
                KEY_PROCESSION_POLYLINE_POLYLINE + " VARCHAR, " +
                "PRIMARY KEY (" + KEY_PROCESSION_POLYLINE_PROCESSION_ID + ", " + KEY_PROCESSION_POLYLINE_ID + ")" +
                ")";
        db.execSQL(CREATE_TABLE);
    }
    public static void createTableProcessionMultimedia(SQLiteDatabase db) {
        // Same layout as the brotherhood multimedia table, keyed on multimedia id plus procession
        // id, so one multimedia id can appear once under each procession.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_PROCESSIONS_MULTIMEDIA +
                "(" +
                KEY_PR_MULT_ID + " VARCHAR, " +
                KEY_PR_MULT_ID_PROCESSION + " VARCHAR, " +
                KEY_PR_MULT_NAME + " VARCHAR, " +
                KEY_PR_MULT_URL_FILE + " VARCHAR, " +
                KEY_PR_MULT_VISIBLE + " INTEGER, " +
                "PRIMARY KEY (" + KEY_PR_MULT_ID + ", " + KEY_PR_MULT_ID_PROCESSION + ") " +
                ")";
        db.execSQL(CREATE_TABLE);
    }

    /*
    CRUD BrotherhoodMultimedia
    */
    public static void addBrotherhoodMultimedia(BrotherhoodMultimedia object, SQLiteDatabase db) {
        // Inserts one row in its own transaction. If the key pair is already stored, insertOrThrow
        // throws, the catch only logs, setTransactionSuccessful is skipped and endTransaction
        // rolls back, so the existing row keeps its old values.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_BR_MULT_ID, object.id);
            values.put(KEY_BR_MULT_ID_BROTHERHOOD, object.id_brotherhood);
            values.put(KEY_BR_MULT_NAME, object.name);
            values.put(KEY_BR_MULT_URL_FILE, object.url_file);
            values.put(KEY_BR_MULT_VISIBLE, object.visible);

            db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_BROTHERHOOD_MULTIMEDIA, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error TOURIST", "Error while trying to add brotherhoodmultimedia to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void addBrotherhoodMultimedias(ArrayList<BrotherhoodMultimedia> list_object, SQLiteDatabase db) {
        // The whole list is written in one transaction, so the batch is all-or-nothing: an
        // exception escaping the per-row catch reaches the outer catch, skips
        // setTransactionSuccessful and rolls back every row written so far. An empty list commits
        // a transaction that changed nothing.
        db.beginTransaction();
        try {
            for (BrotherhoodMultimedia object : list_object) {
                ContentValues values = new ContentValues();

                values.put(KEY_BR_MULT_ID, object.id);
                values.put(KEY_BR_MULT_ID_BROTHERHOOD, object.id_brotherhood);
                values.put(KEY_BR_MULT_NAME, object.name);
                values.put(KEY_BR_MULT_URL_FILE, object.url_file);
                values.put(KEY_BR_MULT_VISIBLE, object.visible);
                // Upsert per row: a duplicate key makes insertOrThrow throw SQLException, and the
                // catch updates the stored row matched by id and brotherhood id with the new
                // values. Example: a list holding multimedia 5 of brotherhood 2 twice inserts it
                // for the first copy and overwrites it with the second copy's fields.
                try {
                    if (db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_BROTHERHOOD_MULTIMEDIA, null, values) == -1)
                        db.update(DB_BrotherhoodAndProcession.TABLE_BROTHERHOOD_MULTIMEDIA, values,
                                KEY_BR_MULT_ID + " = ? AND " + KEY_BR_MULT_ID_BROTHERHOOD + " = ?",
                                new String[]{object.id, object.id_brotherhood});
                }catch (SQLException e){
                    e.printStackTrace();
                    db.update(DB_BrotherhoodAndProcession.TABLE_BROTHERHOOD_MULTIMEDIA, values,
                            KEY_BR_MULT_ID + " = ? AND " + KEY_BR_MULT_ID_BROTHERHOOD + " = ?",
                            new String[]{object.id, object.id_brotherhood});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void updateBrotherhoodMultimedias(BrotherhoodMultimedia object, SQLiteDatabase db) {
        // Rewrites every column of the row matched by id and brotherhood id. If no row matches,
        // update changes zero rows and nothing is inserted. The key columns are written with the
        // same values they are matched on, so the key itself never changes here.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_BR_MULT_ID, object.id);
            values.put(KEY_BR_MULT_ID_BROTHERHOOD, object.id_brotherhood);
            values.put(KEY_BR_MULT_NAME, object.name);
            values.put(KEY_BR_MULT_URL_FILE, object.url_file);
            values.put(KEY_BR_MULT_VISIBLE, object.visible);
            db.update(DB_BrotherhoodAndProcession.TABLE_BROTHERHOOD_MULTIMEDIA, values,
                    KEY_BR_MULT_ID + " = ? AND " + KEY_BR_MULT_ID_BROTHERHOOD + " = ?",
                    new String[]{object.id, object.id_brotherhood});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteBrotherhoodMultimedia(String id, String idBrotherhood, SQLiteDatabase db) {
        // Deletes the single entry matched by both ids; when nothing matches the delete affects
        // zero rows and the transaction still commits.
        db.beginTransaction();
        try {
            db.delete(DB_BrotherhoodAndProcession.TABLE_BROTHERHOOD_MULTIMEDIA, KEY_BR_MULT_ID + " = ? AND " + KEY_BR_MULT_ID_BROTHERHOOD + " = ?", new String[]{id, idBrotherhood});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static boolean existeBrotherhoodMultimedia(String id,String idBrotherhood,SQLiteDatabase db) {
        String commandQuery = "SELECT * FROM %s WHERE %s = ? AND %s = ?";
        commandQuery = String.format(commandQuery, TABLE_BROTHERHOOD_MULTIMEDIA, KEY_BR_MULT_ID, KEY_BR_MULT_ID_BROTHERHOOD);
        // Counts rows matching both ids, which the composite key limits to 0 or 1. String.valueOf
        // turns a null id into the text "null", so a null argument searches for that literal
        // instead of failing. The count is read before the cursor is closed.
        Cursor cursor = db.rawQuery(commandQuery, new String[]{String.valueOf(id), String.valueOf(idBrotherhood)});
        int result = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return (result > 0);
    }
    public static ArrayList<BrotherhoodMultimedia> getBrotherhoodMultimedia(String idBrotherhood,SQLiteDatabase db) {
        ArrayList<BrotherhoodMultimedia> listBrotherhoodm = new ArrayList<>();
        // Returns one brotherhood's multimedia ordered by multimedia id. The id column is text, so
        // the order is textual: ids "10" and "9" come out with "10" first.
        String queryString = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s", TABLE_BROTHERHOOD_MULTIMEDIA, KEY_BR_MULT_ID_BROTHERHOOD, KEY_BR_MULT_ID);

        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(idBrotherhood)});

        try {
            // moveToFirst is false for an empty result, leaving the list empty; an exception while
            // reading stops the loop and returns the entries gathered so far, and the finally
            // block closes the cursor on both paths.
            if (cursor.moveToFirst()) {

                do {
                    // Columns are found by name on every row, so the order of columns produced by
                    // SELECT * does not matter.
                    String id = cursor.getString(cursor.getColumnIndex(KEY_BR_MULT_ID));
                    String id_brotherhood = cursor.getString(cursor.getColumnIndex(KEY_BR_MULT_ID_BROTHERHOOD));
                    String mult_name = cursor.getString(cursor.getColumnIndex(KEY_BR_MULT_NAME));
                    String mult_url = cursor.getString(cursor.getColumnIndex(KEY_BR_MULT_URL_FILE));
                    int mult_visible = cursor.getInt(cursor.getColumnIndex(KEY_BR_MULT_VISIBLE));

                    BrotherhoodMultimedia multimedia = new BrotherhoodMultimedia(id,id_brotherhood,mult_name,mult_url,mult_visible);
                    listBrotherhoodm.add(multimedia);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return listBrotherhoodm;
    }
    /**
     * One-id overload: removes every multimedia row of the given brotherhood, whereas the two-id
     * overload above removes a single entry.
     */
    public static void deleteBrotherhoodMultimedia(String idBrotherhood, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(DB_BrotherhoodAndProcession.TABLE_BROTHERHOOD_MULTIMEDIA, KEY_BR_MULT_ID_BROTHERHOOD + " = ?", new String[]{idBrotherhood});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /*
    CRUD ProcessionMultimedia
   */
    public static void addProcessionMultimedia(ProcessionMultimedia object, SQLiteDatabase db) {
        // Single insert in its own transaction; a duplicate key pair throws, the catch logs, and
        // the rollback leaves the stored row unchanged.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_PR_MULT_ID, object.id);
            values.put(KEY_PR_MULT_ID_PROCESSION, object.id_procession);
            values.put(KEY_PR_MULT_NAME, object.name);
            values.put(KEY_PR_MULT_URL_FILE, object.url_file);
            values.put(KEY_PR_MULT_VISIBLE, object.visible);

            db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_MULTIMEDIA, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add brotherhoodmultimedia to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * One transaction for the whole list, so a failure that escapes the per-row catch rolls back
     * every row of the batch.
     */
    public static void addProcessionMultimedias(ArrayList<ProcessionMultimedia> list_object, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (ProcessionMultimedia object : list_object) {
                ContentValues values = new ContentValues();

                values.put(KEY_PR_MULT_ID, object.id);
                values.put(KEY_PR_MULT_ID_PROCESSION, object.id_procession);
                values.put(KEY_PR_MULT_NAME, object.name);
                values.put(KEY_PR_MULT_URL_FILE, object.url_file);
                values.put(KEY_PR_MULT_VISIBLE, object.visible);
                // Upsert per row: a duplicate key pair makes insertOrThrow throw, and the catch
                // overwrites the stored row matched by multimedia id and procession id.
                try {
                    if (db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_MULTIMEDIA, null, values) == -1)
                        db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_MULTIMEDIA, values,
                                KEY_PR_MULT_ID + " = ? AND " + KEY_PR_MULT_ID_PROCESSION + " = ?",
                                new String[]{object.id, object.id_procession});
                }catch (SQLException e){
                    e.printStackTrace();
                    db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_MULTIMEDIA, values,
                            KEY_PR_MULT_ID + " = ? AND " + KEY_PR_MULT_ID_PROCESSION + " = ?",
                            new String[]{object.id, object.id_procession});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Overwrites all columns of the row matched by both ids; a missing row results in zero changed
     * rows and no insert.
     */
    public static void updateProcessionMultimedias(ProcessionMultimedia object, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PR_MULT_ID, object.id);
            values.put(KEY_PR_MULT_ID_PROCESSION, object.id_procession);
            values.put(KEY_PR_MULT_NAME, object.name);
            values.put(KEY_PR_MULT_URL_FILE, object.url_file);
            values.put(KEY_PR_MULT_VISIBLE, object.visible);
            db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_MULTIMEDIA, values,
                    KEY_PR_MULT_ID + " = ? AND " + KEY_PR_MULT_ID_PROCESSION + " = ?",
                    new String[]{object.id, object.id_procession});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Removes a single multimedia entry of one procession; the one-id overload further down
     * removes all entries of a procession.
     */
    public static void deleteProcessionMultimedia(String id, String idProcession, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_MULTIMEDIA, KEY_PR_MULT_ID + " = ? AND " + KEY_PR_MULT_ID_PROCESSION + " = ?", new String[]{id, idProcession});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static boolean existeProcessionMultimedia(String id,String idProcession,SQLiteDatabase db) {
        String commandQuery = "SELECT * FROM %s WHERE %s = ? AND %s = ?";
        commandQuery = String.format(commandQuery, TABLE_PROCESSIONS_MULTIMEDIA, KEY_PR_MULT_ID, KEY_PR_MULT_ID_PROCESSION);
        // Counts rows matching both ids, 0 or 1 under the composite key; a null id is bound as the
        // text "null".
        Cursor cursor = db.rawQuery(commandQuery, new String[]{String.valueOf(id), String.valueOf(idProcession)});
        int result = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return (result > 0);
    }
    public static ArrayList<ProcessionMultimedia> getProcessionMultimedia(String id_procession,SQLiteDatabase db) {
        ArrayList<ProcessionMultimedia> listProcessionMult = new ArrayList<>();

        // Returns one procession's multimedia sorted by multimedia id as text. getProcessionById
        // calls this to fill the multimedia list of the procession it builds.
        String queryString = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s", TABLE_PROCESSIONS_MULTIMEDIA, KEY_PR_MULT_ID_PROCESSION, KEY_PR_MULT_ID);

        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(id_procession)});

        try {
            // An empty result leaves the list empty; a read error ends the loop early and returns
            // what was gathered, with the cursor closed in finally.
            if (cursor.moveToFirst()) {
                do {

                    String id = cursor.getString(cursor.getColumnIndex(KEY_PR_MULT_ID));
                    String id_procession1 = cursor.getString(cursor.getColumnIndex(KEY_PR_MULT_ID_PROCESSION));
                    String pr_name = cursor.getString(cursor.getColumnIndex(KEY_PR_MULT_NAME));
                    String pr_url = cursor.getString(cursor.getColumnIndex(KEY_PR_MULT_URL_FILE));
                    int pr_visible = cursor.getInt(cursor.getColumnIndex(KEY_PR_MULT_VISIBLE));

                    ProcessionMultimedia multimedia = new ProcessionMultimedia(id,id_procession1,pr_name,pr_url,pr_visible);
                    listProcessionMult.add(multimedia);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return listProcessionMult;
    }
    public static void deleteProcessionMultimedia(String idProcession, SQLiteDatabase db) {
        db.beginTransaction();
        try {

            // Removes every multimedia row whose procession id matches, whatever its multimedia
            // id.
            db.delete(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_MULTIMEDIA, KEY_PR_MULT_ID_PROCESSION + " = ?", new String[]{idProcession});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /*
    CRUD ProcessionPolyline
    */
    public static void addProcessionPolylines(ProcessionPolyline object, SQLiteDatabase db) {
        // Single-polyline overload of addProcessionPolylines: unlike the list overload it does not
        // upsert, so an already stored key pair makes the insert throw and the rollback leaves the
        // stored row unchanged.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_PROCESSION_POLYLINE_ID, object.id);
            values.put(KEY_PROCESSION_POLYLINE_PROCESSION_ID, object.idProcession);
            values.put(KEY_PROCESSION_POLYLINE_ORDER, object.order);
            values.put(KEY_PROCESSION_POLYLINE_POLYLINE, object.polyLine);

            db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POLYLINES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * List overload: all polylines are written in one transaction, so a failure that escapes the
     * per-row catch rolls back the whole batch.
     */
    public static void addProcessionPolylines(ArrayList<ProcessionPolyline> list_object, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (ProcessionPolyline object : list_object) {
                ContentValues values = new ContentValues();

                values.put(KEY_PROCESSION_POLYLINE_ID, object.id);
                values.put(KEY_PROCESSION_POLYLINE_PROCESSION_ID, object.idProcession);
                values.put(KEY_PROCESSION_POLYLINE_ORDER, object.order);
                values.put(KEY_PROCESSION_POLYLINE_POLYLINE, object.polyLine);
                // Upsert per row on polyline id plus procession id: a duplicate pair makes
                // insertOrThrow throw and the catch overwrites the stored polyline and order.
                try {
                    if (db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POLYLINES, null, values) == -1)
                        db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POLYLINES, values,
                                KEY_PROCESSION_POLYLINE_ID + " = ? AND " + KEY_PROCESSION_POLYLINE_PROCESSION_ID + " = ?",
                                new String[]{object.id, object.idProcession});
                }catch (SQLException e){
                    e.printStackTrace();
                    db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POLYLINES, values,
                            KEY_PROCESSION_POLYLINE_ID + " = ? AND " + KEY_PROCESSION_POLYLINE_PROCESSION_ID + " = ?",
                            new String[]{object.id, object.idProcession});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Overwrites order and polyline text of the row matched by polyline id and procession id; zero
     * rows change when the pair is absent.
     */
    public static void updateProcessionPolylines(ProcessionPolyline object, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PROCESSION_POLYLINE_ID, object.id);
            values.put(KEY_PROCESSION_POLYLINE_PROCESSION_ID, object.idProcession);
            values.put(KEY_PROCESSION_POLYLINE_ORDER, object.order);
            values.put(KEY_PROCESSION_POLYLINE_POLYLINE, object.polyLine);
            db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POLYLINES, values,
                    KEY_PROCESSION_POLYLINE_ID + " = ? AND " + KEY_PROCESSION_POLYLINE_PROCESSION_ID + " = ?",
                    new String[]{object.id, object.idProcession});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteProcessionPolyline(String id, String idProcession, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Deletes a single polyline; deleteProcessionPolylines below removes all of a
            // procession's polylines.
            db.delete(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POLYLINES, KEY_PROCESSION_POLYLINE_ID + " = ? AND " + KEY_PROCESSION_POLYLINE_PROCESSION_ID + " = ?", new String[]{id, idProcession});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteProcessionPolylines(String idProcession, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Matches on procession id alone, so every polyline of that procession is removed.
            db.delete(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POLYLINES, KEY_PROCESSION_POLYLINE_PROCESSION_ID + " = ?", new String[]{idProcession});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static boolean existeProcessionPolyline(String id, String idProcession, SQLiteDatabase db) {
        String commandQuery = "SELECT * FROM %s WHERE %s = ? AND %s = ?";
        commandQuery = String.format(commandQuery, TABLE_PROCESSIONS_POLYLINES, KEY_PROCESSION_POLYLINE_ID, KEY_PROCESSION_POLYLINE_PROCESSION_ID);
        // Counts rows matching polyline id and procession id, which is 0 or 1 under the composite
        // key.
        Cursor cursor = db.rawQuery(commandQuery, new String[]{String.valueOf(id), String.valueOf(idProcession)});
        int result = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return (result > 0);
    }
    public static ArrayList<ProcessionPolyline> getProcessionPolylines(String idProcession ,SQLiteDatabase db) {
        ArrayList<ProcessionPolyline> listProcessionPolylines = new ArrayList<>();
        // Sorted by the order column, which has INTEGER affinity, so an order of 2 comes before
        // 10. getProcessionById calls this to fill the procession's polylines.
        String queryString = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s", TABLE_PROCESSIONS_POLYLINES, KEY_PROCESSION_POLYLINE_PROCESSION_ID, KEY_PROCESSION_POLYLINE_ORDER);
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(idProcession)});
        try {
            // An empty result returns an empty list; a read error returns the rows already
            // gathered, and the finally block closes the cursor.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_POLYLINE_ID));
                    String idProcession1 = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_POLYLINE_PROCESSION_ID));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_PROCESSION_POLYLINE_ORDER));
                    String polyline = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_POLYLINE_POLYLINE));

                    ProcessionPolyline procession = new ProcessionPolyline(id,idProcession1,order,polyline);
                    listProcessionPolylines.add(procession);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return listProcessionPolylines;
    }

    /*
    CRUD ProcessionPoint
    */
    public static void addProcessionPoint(ProcessionPoint object, SQLiteDatabase db) {
        // Inserts one point in its own transaction; a point already stored under the same
        // procession throws, and the rollback keeps the old values.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_PROCESSION_POINT_ID, object.id);
            values.put(KEY_PROCESSION_POINT_PROCESSION_ID, object.idProcession);
            values.put(KEY_PROCESSION_POINT_ORDER, object.order);
            values.put(KEY_PROCESSION_POINT_LATITUDE, object.latitude);
            values.put(KEY_PROCESSION_POINT_LONGITUDE, object.longitude);
            values.put(KEY_PROCESSION_POINT_NAME, object.name);

            db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POINTS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * All points go in one transaction, so an error escaping the per-row catch discards the whole
     * batch.
     */
    public static void addProcessionPoints(ArrayList<ProcessionPoint> list_object, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            for (ProcessionPoint object : list_object) {
                ContentValues values = new ContentValues();

                values.put(KEY_PROCESSION_POINT_ID, object.id);
                values.put(KEY_PROCESSION_POINT_PROCESSION_ID, object.idProcession);
                values.put(KEY_PROCESSION_POINT_ORDER, object.order);
                values.put(KEY_PROCESSION_POINT_LATITUDE, object.latitude);
                values.put(KEY_PROCESSION_POINT_LONGITUDE, object.longitude);
                values.put(KEY_PROCESSION_POINT_NAME, object.name);
                // Upsert per row: a duplicate point id within the same procession makes
                // insertOrThrow throw, and the catch overwrites the stored order, coordinates and
                // name.
                try {
                    if (db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POINTS, null, values) == -1)
                        db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POINTS, values,
                                KEY_PROCESSION_POINT_ID + " = ? AND " + KEY_PROCESSION_POINT_PROCESSION_ID + " = ?",
                                new String[]{object.id, object.idProcession});
                }catch (SQLException e){
                    e.printStackTrace();
                    db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POINTS, values,
                            KEY_PROCESSION_POINT_ID + " = ? AND " + KEY_PROCESSION_POINT_PROCESSION_ID + " = ?",
                            new String[]{object.id, object.idProcession});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Overwrites order, coordinates and name of the point matched by point id and procession id;
     * nothing is inserted if the pair is absent.
     */
    public static void updateProcessionPoints(ProcessionPoint object, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PROCESSION_POINT_ID, object.id);
            values.put(KEY_PROCESSION_POINT_PROCESSION_ID, object.idProcession);
            values.put(KEY_PROCESSION_POINT_ORDER, object.order);
            values.put(KEY_PROCESSION_POINT_LATITUDE, object.latitude);
            values.put(KEY_PROCESSION_POINT_LONGITUDE, object.longitude);
            values.put(KEY_PROCESSION_POINT_NAME, object.name);
            db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POINTS, values,
                    KEY_PROCESSION_POINT_ID + " = ? AND " + KEY_PROCESSION_POINT_PROCESSION_ID + " = ?",
                    new String[]{object.id, object.idProcession});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteProcessionPoint(String id, String idProcession, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Deletes one point of one procession; deleteProcessionPoints further down removes
            // them all.
            db.delete(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POINTS, KEY_PROCESSION_POINT_ID + " = ? AND " + KEY_PROCESSION_POINT_PROCESSION_ID + " = ?", new String[]{id, idProcession});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static boolean existeProcessionPoint(String id,String idProcession, SQLiteDatabase db) {
        String commandQuery = "SELECT * FROM %s WHERE %s = ? AND %s = ?";
        commandQuery = String.format(commandQuery, TABLE_PROCESSIONS_POINTS, KEY_PROCESSION_POINT_ID, KEY_PROCESSION_POINT_PROCESSION_ID);
        // Counts rows matching point id and procession id, 0 or 1 under the composite key; a null
        // id is bound as the text "null".
        Cursor cursor = db.rawQuery(commandQuery, new String[]{String.valueOf(id), String.valueOf(idProcession)});
        int result = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return (result > 0);
    }
    public static ArrayList<ProcessionPoint> getProcessionPoints(String idProcession, SQLiteDatabase db) {
        ArrayList<ProcessionPoint> listProcessionPoints = new ArrayList<>();
        // Sorted by the INTEGER order column, so the points come back in route sequence (order 2
        // before 10) whatever their ids. getProcessionById uses this list.
        String queryString = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s", TABLE_PROCESSIONS_POINTS, KEY_PROCESSION_POINT_PROCESSION_ID, KEY_PROCESSION_POINT_ORDER);
        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(idProcession)});
        try {
            // An empty result leaves the list empty; an exception while reading returns the points
            // gathered so far, and finally closes the cursor.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_POINT_ID));
                    String idProcession1 = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_POINT_PROCESSION_ID));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_PROCESSION_POINT_ORDER));
                    String lat = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_POINT_LATITUDE));
                    String lng = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_POINT_LONGITUDE));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_POINT_NAME));

                    // Arguments follow the ProcessionPoint constructor: name comes before order,
                    // and latitude before longitude. The table has no column for the fifth
                    // argument.
                    ProcessionPoint procession_point = new ProcessionPoint(id,idProcession1,name,order,"",lat,lng);
                    listProcessionPoints.add(procession_point);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return listProcessionPoints;
    }
    public static void deleteProcessionPoints(String idProcession, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Matches on procession id alone, removing every point of that procession.
            db.delete(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS_POINTS, KEY_PROCESSION_POINT_PROCESSION_ID + " = ?", new String[]{idProcession});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }

    /*
    CRUD Procession
    */
    public static void addProcession(Procession object, SQLiteDatabase db) {
        db.beginTransaction();
        // The id is logged before the try block, so this call runs outside the catch that handles
        // insert failures.
        Log.e("PROCESSION INSERT",object.id );
        try {

            ContentValues values = new ContentValues();

            values.put(KEY_PROCESSION_ID, object.id);
            values.put(KEY_PROCESSION_TITLE, object.title);
            values.put(KEY_PROCESSION_ORGANIZERS, object.organizers);
            values.put(KEY_PROCESSION_DESCRIPTION, object.description);
            values.put(KEY_PROCESSION_START_DATE, object.startDate);
            values.put(KEY_PROCESSION_FINISH_DATE, object.finishDate);
            values.put(KEY_PROCESSION_IS_LIVE, object.live);
            values.put(KEY_PROCESSION_LINK, object.link);
            values.put(KEY_PROCESSION_URL_IMAGE, object.url_image);
            values.put(KEY_PROCESSION_VISIBLE, object.visible);


            // A duplicate procession id makes insertOrThrow throw; the catch logs and the rollback
            // keeps the stored procession unchanged.
            db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void addProcessions(ArrayList<Procession> list_object, SQLiteDatabase db) {
        // Writes all processions in one transaction; a failure that escapes the per-row catch
        // rolls back every procession in the list.
        db.beginTransaction();
        try {
            for (Procession object : list_object) {
                ContentValues values = new ContentValues();

                values.put(KEY_PROCESSION_ID, object.id);
                values.put(KEY_PROCESSION_TITLE, object.title);
                values.put(KEY_PROCESSION_ORGANIZERS, object.organizers);
                values.put(KEY_PROCESSION_DESCRIPTION, object.description);
                values.put(KEY_PROCESSION_START_DATE, object.startDate);
                values.put(KEY_PROCESSION_FINISH_DATE, object.finishDate);
                values.put(KEY_PROCESSION_IS_LIVE, object.live);
                values.put(KEY_PROCESSION_LINK, object.link);
                values.put(KEY_PROCESSION_URL_IMAGE, object.url_image);
                values.put(KEY_PROCESSION_VISIBLE, object.visible);
                // Upsert per row keyed on procession id alone: a duplicate id makes insertOrThrow
                // throw and the catch overwrites every column of the stored procession.
                try{
                    if (db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS, null, values) == -1 )
                        db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS, values,
                                KEY_PROCESSION_ID + " = ? ",
                                new String[]{object.id});
                }catch (SQLException e){
                    e.printStackTrace();
                    db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS, values,
                            KEY_PROCESSION_ID + " = ? ",
                            new String[]{object.id});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Rewrites all columns of the procession matched by id; when the id is absent zero rows change
     * and nothing is inserted.
     */
    public static void updateProcession(Procession object, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PROCESSION_ID, object.id);
            values.put(KEY_PROCESSION_TITLE, object.title);
            values.put(KEY_PROCESSION_ORGANIZERS, object.organizers);
            values.put(KEY_PROCESSION_DESCRIPTION, object.description);
            values.put(KEY_PROCESSION_START_DATE, object.startDate);
            values.put(KEY_PROCESSION_FINISH_DATE, object.finishDate);
            values.put(KEY_PROCESSION_IS_LIVE, object.live);
            values.put(KEY_PROCESSION_LINK, object.link);
            values.put(KEY_PROCESSION_URL_IMAGE, object.url_image);
            values.put(KEY_PROCESSION_VISIBLE, object.visible);
            db.update(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS, values,
                    KEY_PROCESSION_ID + " = ?", new String[]{object.id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteProcession(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Removes only the processions row. Points, polylines, multimedia and brotherhood
            // links keyed to this id stay until their own delete methods are called.
            db.delete(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS, KEY_PROCESSION_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteProcessions(List<String> listIncidents, SQLiteDatabase db) {
        db.beginTransaction();
        try {

            // Builds one "= ?" term per id joined with OR. Example: ids ["a","b","c"] give
            // "procession_id = ? OR procession_id = ? OR procession_id = ?" bound to a, b and c.
            // Each id becomes one bound parameter, so the list size sets the parameter count.
            String condicion = "";
            for (int i = 0; i < listIncidents.size(); i++) {
                if (i < listIncidents.size() - 1) {
                    condicion += KEY_PROCESSION_ID + " = ? OR ";
                } else {
                    condicion += KEY_PROCESSION_ID + " = ?";
                }
            }
            // An empty list leaves the condition empty, and SQLiteDatabase.delete sends an empty
            // condition with no WHERE clause, deleting every row; the isEmpty check skips the
            // delete in that case while still committing.
            if (!listIncidents.isEmpty())
                db.delete(DB_BrotherhoodAndProcession.TABLE_PROCESSIONS, condicion, listIncidents.toArray(new String[0]));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Routes", "Error while trying to delete Routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static boolean existeProcession(String id, SQLiteDatabase db) {
        // Unlike the other existence checks, this one also requires the visible flag to be 1 and
        // the finish date not to have passed, so a stored but hidden or finished procession
        // reports false.
        String commandQuery = "SELECT * FROM %s WHERE %s = ? AND %s = 1 AND (%s >= DATETIME('now'))";
        commandQuery = String.format(commandQuery, TABLE_PROCESSIONS, KEY_PROCESSION_ID, KEY_PROCESSION_VISIBLE, KEY_PROCESSION_FINISH_DATE);
        Cursor cursor = db.rawQuery(commandQuery, new String[]{String.valueOf(id)});
        int result = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return (result > 0);
    }
    public static ArrayList<Procession> getProcessions(boolean live ,String search,SQLiteDatabase db) {
        // The live fragment begins and ends with a space so it fits before "AND" in the templates
        // below. With live false the clause reads "= 1 AND (procession_finish_date >= ...)"; with
        // live true it becomes "= 1  AND procession_is_live = 1 AND (start <= now AND finish >=
        // now) AND (finish >= now)", keeping only processions running now.
        final String liveString =  (live)? " AND procession_is_live = 1 AND (procession_start_date <= DATETIME('now') AND procession_finish_date >= DATETIME('now')) " : "";
        String queryString;
        String[] queryArgs = null;
        if (!TextUtils.isEmpty(search)) {
            // The search text is wrapped in % wildcards and both sides go through lower(), so
            // "cristo" matches a title containing "Santo Cristo". Any % or _ inside the search
            // text also acts as a LIKE wildcard. The two bound arguments fill the title and
            // description placeholders.
            String final_search = "%" + search + "%";
            // The format arguments fill table, title, description, visible, the live fragment and
            // the finish-date filter, then ORDER BY start date and finish date, so results are
            // sorted by start and ties by finish.
            queryString = String.format(
                    "SELECT * FROM %s WHERE ( lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) AND %s = 1 %sAND (%s >= DATETIME('now')) ORDER BY %s, %s",
                    TABLE_PROCESSIONS, KEY_PROCESSION_TITLE, KEY_PROCESSION_DESCRIPTION, KEY_PROCESSION_VISIBLE,liveString, KEY_PROCESSION_FINISH_DATE,KEY_PROCESSION_START_DATE,KEY_PROCESSION_FINISH_DATE);
            queryArgs = new String[]{final_search, final_search};
        } else {
            // Without search text there are no placeholders, so queryArgs stays null, which
            // rawQuery accepts; ordering is again by start date and then finish date.
            queryString = String.format(
                    "SELECT * FROM %s WHERE %s = 1 %sAND (%s >= DATETIME('now')) ORDER BY %s, %s",
                    TABLE_PROCESSIONS, KEY_PROCESSION_VISIBLE,liveString ,KEY_PROCESSION_FINISH_DATE, KEY_PROCESSION_START_DATE,KEY_PROCESSION_FINISH_DATE);
        }

        ArrayList<Procession> listProcession = new ArrayList<>();
        Cursor cursor = db.rawQuery(queryString, queryArgs);
        try {
            // An empty result returns an empty list; a read error returns the processions already
            // built, and finally closes the cursor.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_TITLE));
                    String organizers = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_ORGANIZERS));

                    String description = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_DESCRIPTION));
                    String start = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_START_DATE));
                    String finish = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_FINISH_DATE));
                    String link = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_LINK));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_URL_IMAGE));
                    boolean is_live = cursor.getInt(cursor.getColumnIndex(KEY_PROCESSION_IS_LIVE)) == 1;
                    boolean visible = cursor.getInt(cursor.getColumnIndex(KEY_PROCESSION_VISIBLE)) == 1;


                    // List results carry empty child lists to avoid three extra queries per row;
                    // getProcessionById is the method that fills points, polylines and multimedia.
                    ArrayList<ProcessionPoint> procession_points = new ArrayList<>();
                    ArrayList<ProcessionPoint> procession_other_points = new ArrayList<>();
                    ArrayList<ProcessionPolyline> procession_polylines = new ArrayList<>();
                    ArrayList<ProcessionMultimedia> procession_multimedia = new ArrayList<>();

                    Procession procession = new Procession(id,is_live,organizers,title,description,start,finish,link,url_image,procession_points,procession_other_points,procession_polylines,procession_multimedia,visible);

                    listProcession.add(procession);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return listProcession;
    }
    public static Procession getProcessionById(String id , SQLiteDatabase db) {
        Procession procession = null;
        // Applies the same visible and not-yet-finished filter as the list query, so a hidden or
        // finished procession returns null even though its row exists.
        String queryString = String.format(
                "SELECT * FROM %s WHERE %s = ? AND %s = 1 AND (%s >= DATETIME('now'))",
                TABLE_PROCESSIONS, KEY_PROCESSION_ID, KEY_PROCESSION_VISIBLE, KEY_PROCESSION_FINISH_DATE);


        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(id)});
        try {
            // Only the first row is used; the primary key on procession id allows at most one. No
            // row leaves the result null.
            if (cursor.moveToFirst()) {
                String id1 = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_TITLE));
                String organizers = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_ORGANIZERS));
                String description = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_DESCRIPTION));
                String start = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_START_DATE));
                String finish = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_FINISH_DATE));
                String link = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_LINK));
                String url_image = cursor.getString(cursor.getColumnIndex(KEY_PROCESSION_URL_IMAGE));
                boolean is_live = cursor.getInt(cursor.getColumnIndex(KEY_PROCESSION_IS_LIVE)) == 1;
                boolean visible = cursor.getInt(cursor.getColumnIndex(KEY_PROCESSION_VISIBLE)) == 1;
                // Each child getter opens its own cursor while this one is still open and returns
                // its list sorted; the other-points list is always left empty here.
                ArrayList<ProcessionPoint> procession_points  = getProcessionPoints(id1,db);
                ArrayList<ProcessionPoint> procession_other_points  = new ArrayList<>();
                ArrayList<ProcessionPolyline> procession_polylines  = getProcessionPolylines(id1,db);
                ArrayList<ProcessionMultimedia> procession_multimedia  = getProcessionMultimedia(id1,db);

                procession = new Procession(id1,is_live,organizers,title,description,start,finish,link,url_image,procession_points,procession_other_points,procession_polylines,procession_multimedia,visible);

            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return procession;
    }
    public static String getProcessionOrganizers(String id , SQLiteDatabase db) {
        String str = "";
        // Joins links to brotherhoods and keeps visible brotherhoods linked to the given
        // procession. The column names are unqualified, which works because the two tables use
        // distinct column names.
        String queryString = String.format(
                "SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = ? AND %s = 1",
                TABLE_BROTHERHOODS_PROCESSIONS, TABLE_BROTHERHOODS ,
                KEY_BR_PR_BROTHERHOOD_ID, KEY_BROTHERHOOD_ID,
                KEY_BR_PR_PROCESSION_ID, KEY_BROTHERHOOD_VISIBLE);

        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(id)});
        try {
            // The row count is taken once and decides the separator for every name. Example: two
            // linked brotherhoods A and B give "- A\n- B\n", a single one gives "- A", and none
            // give an empty string. Rows whose name is empty are skipped but still counted.
            int size = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_NAME));
                    if (!TextUtils.isEmpty(name)) {
                        if (size - 1 > 0) {
                            str += "- " + name + "\n";
                        } else {
                            str += "- " + name;
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return str;
    }
    public static int getProcessionSize(boolean live , SQLiteDatabase db) {
        final String liveString =  (live)? " AND procession_is_live = 1 AND (procession_start_date <= DATETIME('now') AND procession_finish_date >= DATETIME('now')) " : "";
        // Counts visible processions whose finish date has not passed, with the same live fragment
        // as getProcessions, so the count equals the size of getProcessions with no search text.
        String queryString = String.format(
                "SELECT * FROM %s WHERE %s = 1 %sAND (%s >= DATETIME('now'))",
                TABLE_PROCESSIONS, KEY_PROCESSION_VISIBLE,liveString, KEY_PROCESSION_FINISH_DATE);

        Cursor cursor = db.rawQuery(queryString, null);
        try {
            // The finally block closes the cursor after getCount has produced the return value;
            // the trailing return 0 is reached only if getCount throws.
            return cursor.getCount();
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return 0;
    }

    /*
    CRUD BrotherHoodProcession
    */
    public static void addBrotherHoodProcession(ArrayList<BrotherhoodProcessionRelation> list_object, SQLiteDatabase db) {
        // All links are written in one transaction; an error that escapes the per-row catch rolls
        // back the whole list.
        db.beginTransaction();
        try {
            for (BrotherhoodProcessionRelation object : list_object) {
                ContentValues values = new ContentValues();
                values.put(KEY_BR_PR_BROTHERHOOD_ID, object.idBrotherhood);
                values.put(KEY_BR_PR_PROCESSION_ID, object.idProcession);
                // A duplicate pair makes insertOrThrow throw; the catch update rewrites the two
                // key columns with the values they were matched on, so the stored row stays as it
                // was and exactly one copy remains.
                try {
                    if (db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS_PROCESSIONS, null, values) == -1)
                        db.update(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS_PROCESSIONS, values,
                                KEY_BR_PR_BROTHERHOOD_ID + " = ? AND " + KEY_BR_PR_PROCESSION_ID + " = ?",
                                new String[]{object.idBrotherhood, object.idProcession});
                }catch (SQLException e){
                    e.printStackTrace();
                    db.update(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS_PROCESSIONS, values,
                            KEY_BR_PR_BROTHERHOOD_ID + " = ? AND " + KEY_BR_PR_PROCESSION_ID + " = ?",
                            new String[]{object.idBrotherhood, object.idProcession});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteBrotherHoodProcessions(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // The id is a brotherhood id: every link of that brotherhood is removed, whatever
            // processions they point to.
            db.delete(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS_PROCESSIONS, KEY_BR_PR_BROTHERHOOD_ID + "=?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Routes", "Error while trying to delete Routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static ArrayList<Procession> getBrotherhoodProcessions(String id, SQLiteDatabase db) {
        ArrayList<Procession> listProcession = new ArrayList<>();
        // Reads the procession ids linked to one brotherhood; each id is then loaded in full
        // through getProcessionById.
        String queryString = String.format(
                "SELECT * FROM %s WHERE %s = ?",
                TABLE_BROTHERHOODS_PROCESSIONS, KEY_BR_PR_BROTHERHOOD_ID );

        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(id)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String idPr = cursor.getString(cursor.getColumnIndex(KEY_BR_PR_PROCESSION_ID));
                    if (!TextUtils.isEmpty(idPr)) {
                        // getProcessionById runs its own query plus three child queries per link
                        // and returns null for processions that are hidden, finished or absent, so
                        // those links are dropped from the result.
                        Procession procession = getProcessionById(idPr,db);
                        if (procession != null)
                            listProcession.add(procession);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        // Sorts by the start date text with compareTo, which is chronological only for dates
        // stored in a sortable layout such as 'YYYY-MM-DD HH:MM:SS'. Every startDate must be
        // non-null, since compareTo is called on it.
        Collections.sort(listProcession, new Comparator<Procession>() {
            @Override
            public int compare(Procession o1, Procession o2) {
                return o1.startDate.compareTo(o2.startDate);
            }
        });

        return listProcession;
    }

    /*
    CRUD Brotherhood
    */
    public static void addBrotherhood(Brotherhood object, SQLiteDatabase db) {
        // Single insert in its own transaction; a duplicate brotherhood id throws and the rollback
        // leaves the stored row unchanged.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_BROTHERHOOD_ID, object.id);
            values.put(KEY_BROTHERHOOD_NAME, object.name);
            values.put(KEY_BROTHERHOOD_DESCRIPTION, object.description);
            values.put(KEY_BROTHERHOOD_ADDRESS, object.address);
            values.put(KEY_BROTHERHOOD_LAT, object.lat);
            values.put(KEY_BROTHERHOOD_LNG, object.lng);
            values.put(KEY_BROTHERHOOD_WEB, object.web);
            values.put(KEY_BROTHERHOOD_PHONE, object.phone);
            values.put(KEY_BROTHERHOOD_URL_IMAGE, object.urlImage);
            values.put(KEY_BROTHERHOOD_VISIBLE, object.visible);


            db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void addBrotherhoods(ArrayList<Brotherhood> list_object, SQLiteDatabase db) {
        // All brotherhoods are written in one transaction, so an error escaping the per-row catch
        // rolls back the entire list.
        db.beginTransaction();
        try {
            for (Brotherhood object : list_object) {
                ContentValues values = new ContentValues();

                values.put(KEY_BROTHERHOOD_ID, object.id);
                values.put(KEY_BROTHERHOOD_NAME, object.name);
                values.put(KEY_BROTHERHOOD_DESCRIPTION, object.description);
                values.put(KEY_BROTHERHOOD_ADDRESS, object.address);
                values.put(KEY_BROTHERHOOD_LAT, object.lat);
                values.put(KEY_BROTHERHOOD_LNG, object.lng);
                values.put(KEY_BROTHERHOOD_WEB, object.web);
                values.put(KEY_BROTHERHOOD_PHONE, object.phone);
                values.put(KEY_BROTHERHOOD_URL_IMAGE, object.urlImage);
                values.put(KEY_BROTHERHOOD_VISIBLE, object.visible);
                // Upsert per row keyed on brotherhood id: a duplicate makes insertOrThrow throw,
                // and the catch overwrites every column of the stored brotherhood.
                try {
                    if (db.insertOrThrow(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS, null, values) == -1)
                        db.update(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS, values,
                                KEY_BROTHERHOOD_ID + " = ? ",
                                new String[]{object.id});
                }catch (SQLException e){
                    e.printStackTrace();
                    db.update(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS, values,
                            KEY_BROTHERHOOD_ID + " = ? ",
                            new String[]{object.id});
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error HEALTHY", "Error while trying to add routes to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Overwrites all columns of the brotherhood matched by id; zero rows change and nothing is
     * inserted when the id is absent.
     */
    public static void updateBrotherhood(Brotherhood object, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_BROTHERHOOD_ID, object.id);
            values.put(KEY_BROTHERHOOD_NAME, object.name);
            values.put(KEY_BROTHERHOOD_DESCRIPTION, object.description);
            values.put(KEY_BROTHERHOOD_ADDRESS, object.address);
            values.put(KEY_BROTHERHOOD_LAT, object.lat);
            values.put(KEY_BROTHERHOOD_LNG, object.lng);
            values.put(KEY_BROTHERHOOD_WEB, object.web);
            values.put(KEY_BROTHERHOOD_PHONE, object.phone);
            values.put(KEY_BROTHERHOOD_URL_IMAGE, object.urlImage);
            values.put(KEY_BROTHERHOOD_VISIBLE, object.visible);
            db.update(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS, values,
                    KEY_BROTHERHOOD_ID + " = ?", new String[]{object.id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to update routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteBrotherhood(String id , SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Removes only the brotherhood row; its multimedia and procession links remain until
            // deleteBrotherhoodMultimedia and deleteBrotherHoodProcessions are called.
            db.delete(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS, KEY_BROTHERHOOD_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteVariousBrotherhood(String list , SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Splits a comma-separated id list and trims each part, then binds one placeholder per
            // id. Example: "a, b ,c" gives ids a, b and c and the condition "brotherhood_id IN
            // (?,?,?)".
            String[] ids = list.split(",");
            for (int i = 0; i < ids.length; i++) ids[i] = ids[i].trim();
            db.delete(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS, KEY_BROTHERHOOD_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error HEALTHY", "Error while trying to delete routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteBrotherhood(List<String> listIncidents, SQLiteDatabase db) {
        db.beginTransaction();
        try {

            // Same OR-chain technique as deleteProcessions: n ids give n "= ?" terms bound in list
            // order, and an empty list skips the delete, which would otherwise run without a WHERE
            // clause and clear the table.
            String condicion = "";
            for (int i = 0; i < listIncidents.size(); i++) {
                if (i < listIncidents.size() - 1) {
                    condicion += KEY_BROTHERHOOD_ID + " = ? OR ";
                } else {
                    condicion += KEY_BROTHERHOOD_ID + " = ?";
                }
            }
            if (!listIncidents.isEmpty())
                db.delete(DB_BrotherhoodAndProcession.TABLE_BROTHERHOODS, condicion, listIncidents.toArray(new String[0]));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Routes", "Error while trying to delete Routes to database");
        } finally {
            db.endTransaction();
        }
    }
    public static boolean existeBrotherhood(String id, SQLiteDatabase db) {
        String commandQuery = "SELECT * FROM %s WHERE %s = ?";
        commandQuery = String.format(commandQuery, TABLE_BROTHERHOODS, KEY_BROTHERHOOD_ID);
        // Checks only that the id is stored; unlike existeProcession it ignores the visible flag.
        Cursor cursor = db.rawQuery(commandQuery, new String[]{String.valueOf(id)});
        int result = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return (result > 0);
    }
    public static ArrayList<Brotherhood> getBrotherhoods(String search ,SQLiteDatabase db) {
        String queryString;
        String[] queryArgs = null;
        // The search wraps the text in % and lowercases both sides, matching it anywhere in the
        // name or description; results are limited to visible brotherhoods and ordered by name in
        // both branches.
        if (!TextUtils.isEmpty(search)) {
            String final_search = "%" + search + "%";
            queryString = String.format(
                    "SELECT * FROM %s WHERE ( lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) AND %s = 1 ORDER BY %s",
                    TABLE_BROTHERHOODS, KEY_BROTHERHOOD_NAME, KEY_BROTHERHOOD_DESCRIPTION, KEY_BROTHERHOOD_VISIBLE, KEY_BROTHERHOOD_NAME);
            queryArgs = new String[]{final_search, final_search};
        } else {
            queryString = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s", TABLE_BROTHERHOODS, KEY_BROTHERHOOD_VISIBLE, KEY_BROTHERHOOD_NAME);
        }
        ArrayList<Brotherhood> listBrotherhood = new ArrayList<>();
        Cursor cursor = db.rawQuery(queryString, queryArgs);
        try {
            // An empty result returns an empty list; an exception while reading returns the
            // brotherhoods already built, and the cursor is closed in finally.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_DESCRIPTION));
                    String address = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_ADDRESS));
                    String latitude = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_LAT));
                    String longitude = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_LNG));
                    String phone = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_PHONE));
                    String web = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_WEB));
                    String urlImage = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_URL_IMAGE));
                    boolean visible = cursor.getInt(cursor.getColumnIndex(KEY_BROTHERHOOD_VISIBLE)) == 1;

                    // List results carry empty multimedia and procession lists; getBrotherhoodById
                    // is the read that fills them.
                    ArrayList<BrotherhoodMultimedia> brotherhoodMultimedia = new ArrayList<>();
                    ArrayList<Procession> brotherhoodProcessions = new ArrayList<>();

                    // Arguments follow the Brotherhood constructor order, with longitude third and
                    // latitude eighth, so the two are not adjacent as they are in the table.
                    Brotherhood brotherhood = new Brotherhood(id, address, longitude, web, phone, name, description,
                            latitude, urlImage, brotherhoodProcessions, brotherhoodMultimedia,visible);
                    brotherhood.setDistance();
                    listBrotherhood.add(brotherhood);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return listBrotherhood;
    }
    public static Brotherhood getBrotherhoodById(String idBrotherhood ,  SQLiteDatabase db) {
        Brotherhood brotherhood = null;

        // No visible filter here, so a hidden brotherhood is still returned, although its linked
        // processions pass through the visibility filter of getProcessionById.
        String queryString = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_BROTHERHOODS, KEY_BROTHERHOOD_ID);


        Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(idBrotherhood)});
        try {
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_ID));
                String name = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_NAME));
                String description = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_DESCRIPTION));
                String address = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_ADDRESS));
                String latitude = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_LAT));
                String longitude = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_LNG));
                String phone = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_PHONE));
                String web = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_WEB));
                String urlImage = cursor.getString(cursor.getColumnIndex(KEY_BROTHERHOOD_URL_IMAGE));
                boolean visible = cursor.getInt(cursor.getColumnIndex(KEY_BROTHERHOOD_VISIBLE)) == 1;

                // Both child lists are loaded with their own queries: multimedia ordered by id as
                // text, processions ordered by start date.
                ArrayList<BrotherhoodMultimedia> brotherhoodMultimedia = getBrotherhoodMultimedia(id,db);
                ArrayList<Procession> brotherhoodProcessions = getBrotherhoodProcessions(id,db);

                brotherhood = new Brotherhood(id, address, longitude, web, phone, name, description,
                        latitude, urlImage, brotherhoodProcessions, brotherhoodMultimedia,visible);
                brotherhood.setDistance();
            }
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return brotherhood;
    }
    public static int getBrotherhoodSize(SQLiteDatabase db) {
        // Counts only visible brotherhoods, matching the size of getBrotherhoods called with no
        // search text; returns 0 only if getCount throws.
        String queryString = String.format("SELECT * FROM %s WHERE %s = 1", TABLE_BROTHERHOODS, KEY_BROTHERHOOD_VISIBLE);

        Cursor cursor = db.rawQuery(queryString, null);
        try {
            return cursor.getCount();
        } catch (Exception e) {
            Log.e("Error SQL_ROUTES", "Error getHealthyRoutes");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return 0;
    }
}
