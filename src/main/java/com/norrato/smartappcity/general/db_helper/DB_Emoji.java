/*
 * Mirrors a list of Emoji objects (id, name, icon, sort order and visibility flag) into a local
 * SQLite table, and reads the visible ones back in order. Each write runs in its own transaction,
 * marked successful only after the statement returns, so any caught exception rolls it back and is
 * only logged. The batch add upserts by falling back to an update on the same id. The create
 * method must have run on the given open database before any other call.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.emojis.models.Emoji;

import java.util.ArrayList;

public class DB_Emoji {

    /**
     * Table name used by every statement below.
     */
    public static final String TABLE_EMOJIS = "Emojis";

    //Campos de la BD
    public static final String KEY_EMOJI_ID = "emoji_id";
    public static final String KEY_EMOJI_NAME = "emoji_name";
    public static final String KEY_EMOJI_ICON = "emoji_icon";
    public static final String KEY_EMOJI_ORDER = "emoji_order";
    public static final String KEY_EMOJI_VISIBLE = "emoji_visible";

    //EMOJIS
    public static void createTableEmojis(SQLiteDatabase db) {
        // emoji_id is the primary key, so SQLite rejects a second row with the same id. order and
        // visible are integers used by the read query.
        String CREATE_EMOJIS_TABLE = "CREATE TABLE " + TABLE_EMOJIS
                + "("
                + KEY_EMOJI_ID + " VARCHAR PRIMARY KEY, "
                + KEY_EMOJI_NAME + " VARCHAR, "
                + KEY_EMOJI_ICON + " VARCHAR, "
                + KEY_EMOJI_ORDER + " INTEGER, "
                + KEY_EMOJI_VISIBLE + " INTEGER"
                + ")";

        // There is no IF NOT EXISTS clause, so calling this when the table already exists throws
        // to the caller.
        db.execSQL(CREATE_EMOJIS_TABLE);
    }

    /**
     * Insert-only: an existing id makes insertOrThrow throw, and the catch just logs it. The
     * skipped setTransactionSuccessful leaves the table as it was.
     */
    public static void addEmoji(Emoji emoji, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_EMOJI_ID, emoji.id);
            values.put(KEY_EMOJI_NAME, emoji.name);
            values.put(KEY_EMOJI_ICON, emoji.icon);
            values.put(KEY_EMOJI_ORDER, emoji.order);
            values.put(KEY_EMOJI_VISIBLE, emoji.visible);

            db.insertOrThrow(TABLE_EMOJIS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception ext) {
            Log.d("Error emoji", "Error while trying to add emoji to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts all emojis in one transaction. The shared ContentValues can be reused because all
     * five keys are overwritten on each pass.
     */
    public static void addEmojis(ArrayList<Emoji> emojis, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (Emoji emoji : emojis) {
                values.put(KEY_EMOJI_ID, emoji.id);
                values.put(KEY_EMOJI_NAME, emoji.name);
                values.put(KEY_EMOJI_ICON, emoji.icon);
                values.put(KEY_EMOJI_ORDER, emoji.order);
                values.put(KEY_EMOJI_VISIBLE, emoji.visible);
                try {
                    if (db.insertOrThrow(TABLE_EMOJIS, null, values) == -1) {
                        db.update(TABLE_EMOJIS, values, KEY_EMOJI_ID + " = ? ", new String[]{emoji.id});
                    }
                } catch (SQLException ex) {
                    // A primary-key conflict lands here, and the row with that id is overwritten
                    // with the new values. As a result, adding the same list twice still leaves
                    // one row per id.
                    ex.printStackTrace();
                    db.update(TABLE_EMOJIS, values, KEY_EMOJI_ID + " = ? ", new String[]{emoji.id});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ext) {
            Log.d("Error emojis", "Error while trying to add emojis to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites all columns of the row matching emoji.id. A missing id updates nothing, and no
     * row is inserted.
     */
    public static void updateEmoji(Emoji emoji, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_EMOJI_ID, emoji.id);
            values.put(KEY_EMOJI_NAME, emoji.name);
            values.put(KEY_EMOJI_ICON, emoji.icon);
            values.put(KEY_EMOJI_ORDER, emoji.order);
            values.put(KEY_EMOJI_VISIBLE, emoji.visible);
            db.update(TABLE_EMOJIS, values, KEY_EMOJI_ID + " = ?", new String[]{emoji.id});

            db.setTransactionSuccessful();
        } catch (Exception ext) {
            ext.printStackTrace();
            Log.d("Error emoji", "Error while trying to update emoji to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the row with this id; an unknown id is a no-op that still commits.
     */
    public static void deleteEmoji(String id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_EMOJIS, KEY_EMOJI_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error emoji", "Error while trying to emoji to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Splits a comma-separated id string, trims each part and builds one "?" per id. For example,
     * "a, b,c" gives ids {"a","b","c"} and the clause emoji_id IN (?,?,?), so all of them are
     * deleted in one statement.
     */
    public static void deleteVariousEmoji(String where, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String[] ids = where.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
                // The first id gets "?" and each later one gets ",?", keeping the placeholder
                // count equal to ids.length.
                placeholders.append(i == 0 ? "?" : ",?");
            }
            db.delete(TABLE_EMOJIS, KEY_EMOJI_ID + " IN (" + placeholders + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error emoji", "Error while trying to emoji to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true when at least one row has this id, which, given the primary key, means exactly
     * one. The count is taken before the cursor is closed.
     */
    public static boolean existeEmoji(String id, SQLiteDatabase db) {
        // Select All Query
        String selectQuery = "SELECT * FROM %s " +
                "WHERE %s" + " = ?";

        Cursor cursor = db.rawQuery(String.format(selectQuery, TABLE_EMOJIS, KEY_EMOJI_ID), new String[]{String.valueOf(id)});
        int count = cursor.getCount();

        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Returns emojis with visible = 1, sorted ascending by emoji_order. On a read error, the rows
     * read so far are returned.
     */
    public static ArrayList<Emoji> getEmojis(SQLiteDatabase db) {
        // Select All Query
        String selectQuery = "SELECT * FROM %s " +
                "WHERE %s = 1" +
                " ORDER BY %s";


        ArrayList<Emoji> EmojiList = new ArrayList<>();

        Cursor cursor = db.rawQuery(String.format(selectQuery, TABLE_EMOJIS, KEY_EMOJI_VISIBLE, KEY_EMOJI_ORDER), null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_EMOJI_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_EMOJI_NAME));
                    String icon = cursor.getString(cursor.getColumnIndex(KEY_EMOJI_ICON));
                    int order = cursor.getInt(cursor.getColumnIndex(KEY_EMOJI_ORDER));
                    // The visible column is not passed to the Emoji constructor; the WHERE clause
                    // already limits rows to visible = 1.
                    EmojiList.add(new Emoji(id,name,icon,order));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e("Error getEmojis", "Error getEmojis");
            e.printStackTrace();
        } finally {
            // finally closes the cursor on both the success and the error path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return EmojiList;
    }

}
