/*
 * Keeps favorites in one SQLite table, where each row is a favorite id tagged with a type string.
 * Every method is static and works on an open SQLiteDatabase passed in by the caller, and
 * createTableFavorites must run before the others. Each write runs in its own transaction. If a
 * write throws, it is logged and never marked successful, so endTransaction rolls it back and the
 * caller gets no exception. The reads return either a yes/no match or the list of ids stored under
 * one type.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class DB_Favorites {

    /**DB TABLE Favorites**/
    public final static String TABLE_FAVORITES = "Favorites";

    public final static String KEY_FAVORITE_ID ="favorite_id";
    public final static String KEY_FAVORITE_TYPE="favorite_type";

    public static void createTableFavorites(SQLiteDatabase db) {
        // favorite_id alone is the primary key, so one id cannot be stored twice, even under two
        // different types.
        String CREATE_FAVORITES_TABLE = "CREATE TABLE " + TABLE_FAVORITES + "(" +
                KEY_FAVORITE_ID + " VARCHAR PRIMARY KEY, " +
                KEY_FAVORITE_TYPE + " VARCHAR)";
        db.execSQL(CREATE_FAVORITES_TABLE);
    }

    /************************************************************************************/
    /*******************************TABLE Favorites Methods******************************/
    /************************************************************************************/


    public static void addFavorite (String favorite_id, String favorite_type,SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_FAVORITE_ID,favorite_id);
            values.put(KEY_FAVORITE_TYPE,favorite_type);
            // insertOrThrow throws on a duplicate id. The catch then skips
            // setTransactionSuccessful, so the insert is rolled back and only a debug log remains.
            db.insertOrThrow(TABLE_FAVORITES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error favorite", "Error while trying to add favorite to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void updateFavorite (String favorite_id ,String favorite_type,SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_FAVORITE_ID,favorite_id);
            values.put(KEY_FAVORITE_TYPE,favorite_type);
            // Rows are matched on id alone, so this overwrites the stored type with favorite_type,
            // and writing the id back to itself leaves the key as it was. If no row has that id,
            // nothing changes and no row is added.
            db.update(TABLE_FAVORITES, values, KEY_FAVORITE_ID + " = ?",
                    new String[]{favorite_id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error favorite", "Error while trying to favorite to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteFavorite (String favorite_id , String favorite_type, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Both id and type must match here, so a row with this id but a different stored type
            // is kept.
            db.delete(TABLE_FAVORITES, KEY_FAVORITE_ID + " = ? AND " + KEY_FAVORITE_TYPE + " = ?",
                    new String[]{favorite_id,favorite_type});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error v", "Error while trying to delete favorite to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteAllFavoriteType (String favorite_type, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Deletes every row carrying this type and leaves rows of other types untouched.
            db.delete(TABLE_FAVORITES, KEY_FAVORITE_TYPE + " = ?",
                    new String[]{favorite_type});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error v", "Error while trying to delete favorites to database");
        } finally {
            db.endTransaction();
        }
    }


    public static boolean existeFavorite(String favorite_id, String favorite_type, SQLiteDatabase db) {
        boolean existe = false;
        // String.valueOf turns a null argument into the text "null", so a null id or type only
        // matches rows that store that literal text.
        Cursor fvTable = db.rawQuery(String.format(
                "SELECT * FROM %s WHERE %s = ? AND %s = ?",
                TABLE_FAVORITES, KEY_FAVORITE_ID,KEY_FAVORITE_TYPE),
                new String[]{String.valueOf(favorite_id), String.valueOf(favorite_type)});
        // The count is taken before the cursor is closed, because a closed cursor can no longer be
        // read.
        int count = fvTable.getCount();
        if(fvTable!=null && !fvTable.isClosed()){
            fvTable.close();
        }
        if(count>0){
            existe = true;
        }
        return existe;
    }


    public static ArrayList<String> getFavoritesByType(String type, SQLiteDatabase db) {
        ArrayList<String> favorites = new ArrayList<>();
        Cursor vTable = db.rawQuery(String.format(
                "SELECT * FROM %s WHERE %s = ?", TABLE_FAVORITES, KEY_FAVORITE_TYPE),
                new String[]{String.valueOf(type)});
        try {
            // moveToFirst returns false on an empty result, so the loop is skipped and an empty
            // list is returned.
            if (vTable.moveToFirst()) {
                do {
                    String favorite_id = vTable.getString(vTable.getColumnIndex(KEY_FAVORITE_ID));
                    favorites.add(favorite_id);
                } while (vTable.moveToNext());
            }
        }
        catch (Exception e) {
            Log.e("Error SQL_FAVORITES", "Error getFavoritesByType");
            e.printStackTrace();
        }
        finally {
            // This runs whether or not reading failed. After an exception, the ids collected up to
            // that point are still returned.
            if (vTable != null && !vTable.isClosed()) {
                vTable.close();
            }
        }
        return favorites;
    }
}
