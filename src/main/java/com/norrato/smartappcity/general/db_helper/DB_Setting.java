/*
 * Keeps application settings as id/key/value rows in a SQLite table and looks values up by key.
 * All helpers are static and use a SQLiteDatabase supplied by the caller, and none checks db for
 * null, so a null db throws. Writes run in their own transaction, log and swallow exceptions, and
 * roll back on failure; addSettings inserts each setting or, when its id already exists, updates
 * it. Rows are identified by setting_id, while getUrlSettings and getSettingByKeyName search
 * setting_key, which the schema does not make unique.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.general.models.Setting;

import java.util.ArrayList;

public class DB_Setting {

    public static final String TABLE_SETTINGS = "Settings";

    public static final String KEY_SETTING_ID = "setting_id";
    public static final String KEY_SETTING_KEY = "setting_key";
    public static final String KEY_SETTING_VALUE = "setting_value";

    public static void createTableSettings(SQLiteDatabase db) {
        // No IF NOT EXISTS, so running it on a database that already has the table throws;
        // setting_key has no UNIQUE constraint, so several rows may share a key.
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS + "(" + KEY_SETTING_ID + " VARCHAR PRIMARY KEY, "
                + KEY_SETTING_KEY + " VARCHAR, "
                + KEY_SETTING_VALUE + " VARCHAR" +")");
    }

    public static void addSetting(Setting setting, SQLiteDatabase db) {
        // beginTransaction sits outside the try, so a failure there reaches the caller instead of
        // being logged.
        db.beginTransaction();
        try {
            ContentValues newValuesSettings = new ContentValues();
            newValuesSettings.put(KEY_SETTING_ID, setting.id);
            newValuesSettings.put(KEY_SETTING_KEY, setting.key);
            newValuesSettings.put(KEY_SETTING_VALUE, setting.value);
            // Insert values
            db.insertOrThrow(TABLE_SETTINGS, null, newValuesSettings);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // A duplicate setting_id makes insertOrThrow throw and ends here; the stored row is
            // unchanged and the caller gets no signal.
            e.printStackTrace();
            Log.e("Error settings", "Error while trying to add setting to database");
        } finally {
            db.endTransaction();
        }

    }

    public static void addSettings(ArrayList<Setting> settings, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            // One ContentValues is reused for every setting, which works because all three keys
            // are put on each pass, overwriting the previous setting's values.
            ContentValues newValuesSettings = new ContentValues();
            for (Setting setting: settings) {
                newValuesSettings.put(KEY_SETTING_ID, setting.id);
                newValuesSettings.put(KEY_SETTING_KEY, setting.key);
                newValuesSettings.put(KEY_SETTING_VALUE, setting.value);

                // The inner try turns a failed insert, such as an existing setting_id, into an
                // update of that row instead of rolling back the whole batch.
                try {
                    long successTo = db.insertOrThrow(TABLE_SETTINGS, null, newValuesSettings);
                    // If the setting was not inserted, update the existing row
                    if(successTo==-1){
                        db.update(TABLE_SETTINGS, newValuesSettings, KEY_SETTING_ID+" = ? ", new String[]{setting.id});
                    }
                }catch (SQLException e){
                    e.printStackTrace();
                    // If this fallback update throws, the outer catch skips
                    // setTransactionSuccessful and every setting in the batch is rolled back.
                    db.update(TABLE_SETTINGS, newValuesSettings, KEY_SETTING_ID+" = ? ", new String[]{setting.id});
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("Error addSettings", "Error while trying to add settings to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites key and value of the row whose setting_id matches, rewriting the id with the same
     * value; with no matching row nothing changes and no error is raised.
     */
    public static void updateSetting(Setting setting, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            String setting_id = setting.id;
            ContentValues newValuesSettings = new ContentValues();
            newValuesSettings.put(KEY_SETTING_ID, setting.id);
            newValuesSettings.put(KEY_SETTING_KEY, setting.key);
            newValuesSettings.put(KEY_SETTING_VALUE, setting.value);
            db.update(TABLE_SETTINGS, newValuesSettings, KEY_SETTING_ID + " = ?", new String[]{setting_id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error settings", "Error while trying to update setting to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteSetting(String setting_id, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.delete(TABLE_SETTINGS, KEY_SETTING_ID+" = ?", new String[]{setting_id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error notifications", "Error while trying to notification like to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteVariousSetting(String setting_ids, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Splits a comma-separated list, e.g. "1, 2" gives ids [1, 2] after trimming and the
            // clause setting_id IN (?,?); a null list throws in split and the catch leaves the
            // table untouched.
            String[] ids = setting_ids.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
                placeholders.append(i == 0 ? "?" : ",?");
            }
            db.delete(TABLE_SETTINGS, KEY_SETTING_ID+" IN ("+placeholders+")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error notifications", "Error while trying to notification like to database");
        } finally {
            db.endTransaction();
        }
    }

    public static boolean existeSetting(String setting_id, SQLiteDatabase db) {
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_SETTINGS, KEY_SETTING_ID);
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(setting_id)});
        // The count is read before the cursor is closed; a positive count means the id exists.
        int resultCount = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if(resultCount>0){
            return true;
        }else {
            return false;
        }
    }

    public static ArrayList<Setting> getSettings(SQLiteDatabase db) {
        ArrayList<Setting> settings = new ArrayList<>();
        String SETTINGS_SELECT_QUERY =
                String.format("SELECT * FROM %s", TABLE_SETTINGS);
        // Reads every row with no ORDER BY, so list order is whatever SQLite returns; after an
        // error partway through, the rows read so far are still returned.
        Cursor cursor = db.rawQuery(SETTINGS_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_SETTING_ID));
                    String key = cursor.getString(cursor.getColumnIndex(KEY_SETTING_KEY));
                    String value = cursor.getString(cursor.getColumnIndex(KEY_SETTING_VALUE));
                    settings.add(new Setting(id, key, value));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error settings", "Error getSettings");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return settings;
    }

    public static String getUrlSettings(String key, SQLiteDatabase db) {
        String url = "";
        String SETTINGS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = ?", TABLE_SETTINGS, KEY_SETTING_KEY);
        Cursor cursor = db.rawQuery(SETTINGS_SELECT_QUERY, new String[]{String.valueOf(key)});
        try {
            // Each matching row overwrites url, so when several rows share the key the value of
            // the last row read wins; with no match the initial value is returned.
            if (cursor.moveToFirst()) {
                do {
                    url = cursor.getString(cursor.getColumnIndex(KEY_SETTING_VALUE));
                } while(cursor.moveToNext());
            }else{
                url="";
            }
        } catch (Exception e) {
            Log.e("Error settings", "Error getSettings");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return url;
    }

    /**
     * Builds a Setting from the first row whose setting_key matches, or returns null when none
     * matches or reading fails; with duplicate keys this can be a different row from the one
     * getUrlSettings reads, which takes the last.
     */
    public static Setting getSettingByKeyName(String key, SQLiteDatabase db) {
        Setting setting = null;
        String SETTINGS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = ?", TABLE_SETTINGS, KEY_SETTING_KEY);
        Cursor cursor = db.rawQuery(SETTINGS_SELECT_QUERY, new String[]{String.valueOf(key)});
        try {
            // Only the first matching row is used
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(KEY_SETTING_ID));
                String settingKey = cursor.getString(cursor.getColumnIndex(KEY_SETTING_KEY));
                String value = cursor.getString(cursor.getColumnIndex(KEY_SETTING_VALUE));
                setting = new Setting(id, settingKey, value);
            }
        } catch (Exception e) {
            Log.e("Error settings", "Error getSettings");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return setting;
    }
}
