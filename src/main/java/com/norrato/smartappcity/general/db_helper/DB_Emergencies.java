/*
 * Keeps a local SQLite table of emergency contacts (id, title, phone, visibility flag and sort
 * position) in step with Emergency objects, and reads them back. Each write method opens its own
 * transaction and marks it successful only after the SQL step returns. It ends the transaction in
 * finally, so a caught exception rolls the change back and is only logged, never rethrown. The
 * batch method turns inserts into upserts by falling back to an update on the same id. The read
 * methods return only rows whose visible flag is 1, built into new Emergency objects. Callers pass
 * an already open database handle, and the create method must have made the table first.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.emergencies.models.Emergency;

import java.util.ArrayList;
import java.util.Collections;

public class DB_Emergencies {

    /**
     * Table name shared by every statement in this class.
     */
    public static final String TABLE_EMERGENCIES = "Emergencies";

    //Campos de la BD
    public static final String KEY_EMERGENCIES_ID = "emergencies_id";
    public static final String KEY_EMERGENCIES_TITLE = "emergencies_title";
    public static final String KEY_EMERGENCIES_PHONE = "emergencies_phone";
    public static final String KEY_EMERGENCIES_VISIBLE = "emergencies_visible";
    public static final String KEY_EMERGENCIES_ORDER = "emergencies_order";

    //EMERGENCIES
    public static void createTableEmergencies(SQLiteDatabase db) {
        // The id column is the primary key, so SQLite rejects a second row with the same id.
        // visible and order are stored as integers, which the read queries filter and sort on.
        String CREATE_IMAGE_CAT_TABLE = "CREATE TABLE " + TABLE_EMERGENCIES
                + "("
                + KEY_EMERGENCIES_ID + " VARCHAR PRIMARY KEY, "
                + KEY_EMERGENCIES_TITLE + " VARCHAR, "
                + KEY_EMERGENCIES_PHONE + " VARCHAR, "
                + KEY_EMERGENCIES_VISIBLE + " INTEGER, "
                + KEY_EMERGENCIES_ORDER + " INTEGER"
                + ")";

        // Plain CREATE TABLE with no IF NOT EXISTS clause. Running it when the table already
        // exists raises an SQL error to the caller, since nothing here catches it.
        db.execSQL(CREATE_IMAGE_CAT_TABLE);
    }

    /**
     * Insert-only: a duplicate id makes insertOrThrow throw, and the catch only logs it. Because
     * setTransactionSuccessful was skipped, the table stays unchanged. Use addEmergencies or
     * updateEmergency to overwrite an existing id.
     */
    public static void addEmergency(Emergency e, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_EMERGENCIES_ID, e.id);
            values.put(KEY_EMERGENCIES_TITLE, e.title);
            values.put(KEY_EMERGENCIES_PHONE, e.phone);
            values.put(KEY_EMERGENCIES_VISIBLE, e.visible);
            values.put(KEY_EMERGENCIES_ORDER, e.order);
            db.insertOrThrow(TABLE_EMERGENCIES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception ext) {
            Log.d("Error emergency", "Error while trying to add emergency to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts the whole list in one transaction, so all rows are committed together. An empty list
     * commits nothing, and an exception that escapes the inner catch rolls back every row of the
     * batch.
     */
    public static void addEmergencies(ArrayList<Emergency> emergencies, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // One ContentValues is reused for all items. This works because all five keys are put
            // again on every pass, overwriting the previous item's values.
            ContentValues values = new ContentValues();
            for (Emergency e : emergencies) {
                values.put(KEY_EMERGENCIES_ID, e.id);
                values.put(KEY_EMERGENCIES_TITLE, e.title);
                values.put(KEY_EMERGENCIES_PHONE, e.phone);
                values.put(KEY_EMERGENCIES_VISIBLE, e.visible);
                values.put(KEY_EMERGENCIES_ORDER, e.order);
                try {
                    if (db.insertOrThrow(TABLE_EMERGENCIES, null, values) == -1) {
                        db.update(TABLE_EMERGENCIES, values, KEY_EMERGENCIES_ID + " = ? ", new String[]{e.id});
                    }
                } catch (SQLException ex) {
                    // A duplicate primary key makes insertOrThrow throw, and this branch
                    // overwrites the stored row instead. For example, a second item with id "7"
                    // replaces the stored title and phone of row "7".
                    ex.printStackTrace();
                    db.update(TABLE_EMERGENCIES, values, KEY_EMERGENCIES_ID + " = ? ", new String[]{e.id});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ext) {
            Log.d("Error emergency", "Error while trying to add emergency to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites every column of the row whose id equals e.id. If no such row exists, the update
     * touches zero rows and nothing is inserted.
     */
    public static void updateEmergency(Emergency e, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_EMERGENCIES_ID, e.id);
            values.put(KEY_EMERGENCIES_TITLE, e.title);
            values.put(KEY_EMERGENCIES_PHONE, e.phone);
            values.put(KEY_EMERGENCIES_VISIBLE, e.visible);
            values.put(KEY_EMERGENCIES_ORDER, e.order);
            db.update(TABLE_EMERGENCIES, values, KEY_EMERGENCIES_ID + " = ?", new String[]{e.id});

            db.setTransactionSuccessful();
        } catch (Exception ext) {
            ext.printStackTrace();
            Log.d("Error emergency", "Error while trying to update emergency to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the row with this id; an unknown id deletes nothing and the transaction still
     * commits.
     */
    public static void deleteEmergency(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_EMERGENCIES, DB_Emergencies.KEY_EMERGENCIES_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error emergency", "Error while trying to emergency to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes the ids as one comma-separated string, trims each part and binds them as parameters.
     * For example, "3, 5,8" becomes {"3","5","8"} with the clause emergencies_id IN (?,?,?), so
     * all listed rows go in a single statement.
     */
    public static void deleteVariousEmergency(String where, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] ids = TextUtils.split(where, ",");
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
            }
            // nCopies builds exactly one placeholder per id, so the placeholder count always
            // matches the length of the bound argument array.
            db.delete(TABLE_EMERGENCIES, DB_Emergencies.KEY_EMERGENCIES_ID + " IN ("
                    + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error emergency", "Error while trying to emergency to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true when a row with this id exists. Since the id is the primary key, the count is 0
     * or 1.
     */
    public static boolean existeEmergency(String id, SQLiteDatabase db) {
        // Select All Query
        String selectQuery = "SELECT * FROM %s " +
                "WHERE %s" + " = ?";

        Cursor cursor = db.rawQuery(String.format(selectQuery, TABLE_EMERGENCIES,
                KEY_EMERGENCIES_ID),
                new String[]{String.valueOf(id)});
        // The count is read before the cursor is closed, because a closed cursor can no longer be
        // queried.
        int count = cursor.getCount();
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0;
    }

    /**
     * Returns visible rows (visible = 1) sorted ascending by the order column. An empty table
     * gives an empty list, and on a read error the list holds the rows read before the failure.
     */
    public static ArrayList<Emergency> getEmergencies(SQLiteDatabase db) {
        // Select All Query
        String selectQuery = "SELECT * FROM %s " +
                "WHERE %s = 1" +
                " ORDER BY %s";


        ArrayList<Emergency> Emergencies = new ArrayList<>();

        Cursor cursor = db.rawQuery(String.format(selectQuery, TABLE_EMERGENCIES, KEY_EMERGENCIES_VISIBLE, KEY_EMERGENCIES_ORDER), null);
        try {
            // moveToFirst returns false on an empty result, which skips the do-while so no row is
            // read that is not there.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EMERGENCIES_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_EMERGENCIES_TITLE));
                    String phone = cursor.getString(cursor.getColumnIndex(KEY_EMERGENCIES_PHONE));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_EMERGENCIES_VISIBLE));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_EMERGENCIES_ORDER));

                    Emergencies.add(new Emergency(id,title,phone,visible,order));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e("Error SQL_EMERGENCIES", "Error getEmergencies");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return Emergencies;
    }

    /**
     * Case-insensitive substring search on the title among visible rows, sorted by title with the
     * UNICODE collation. A null or empty name returns an empty list without running a query.
     */
    public static ArrayList<Emergency> getEmergenciesByName(String name, SQLiteDatabase db) {
        ArrayList<Emergency> emergenciesList = new ArrayList<>();
        if (TextUtils.isEmpty(name)) {
            return new ArrayList<>();
        }

        // Select All Query
        String query = "SELECT * FROM %s " +
                "WHERE %s = 1 AND lower(%s) LIKE lower(?)" +
                " ORDER BY %s COLLATE UNICODE";

        // The name is wrapped in % wildcards and bound as a parameter. For example, "fire" becomes
        // "%fire%", which matches a title such as "Firefighters" once both sides are lowered.
        Cursor cursor = db.rawQuery(String.format(query,
                TABLE_EMERGENCIES,
                KEY_EMERGENCIES_VISIBLE,
                KEY_EMERGENCIES_TITLE,
                KEY_EMERGENCIES_TITLE
        ), new String[]{"%"+name+"%"});

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EMERGENCIES_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_EMERGENCIES_TITLE));
                    String phone = cursor.getString(cursor.getColumnIndex(KEY_EMERGENCIES_PHONE));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_EMERGENCIES_VISIBLE));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_EMERGENCIES_ORDER));

                    emergenciesList.add(new Emergency(id,title,phone,visible,order));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e("Error SQL_EMERGENCIES", "Error getEmergencies");
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor both on success and after a caught read
            // error.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return emergenciesList;
    }


}
