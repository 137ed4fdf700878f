/*
 * Keeps info texts in a local SQLite table keyed by id, each tagged with a language id and a
 * controller type. getInfoByControllerType reads back the row for the controller type currently
 * selected in MyApplication. createTableInfo must run once before the other methods. Write methods
 * wrap their statement in a transaction on the caller's database and log and swallow failures, so
 * a failed write commits nothing and the caller is not told.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.general.models.InfoData;
import com.norrato.smartappcity.general.utils.MyApplication;

public class DB_Info
{
	//TABLA DE INFO
	public static final String TABLE_INFO = "Info";
	public static final String KEY_INFO_ID = "info_id";
	public static final String KEY_INFO_DESCRIPTION = "info_description";
	public static final String KEY_INFO_LANGUAGE_ID = "info_language_id";
	public static final String KEY_INFO_CONTROLLER_TYPE = "info_controller_type";

	// CREACION DE TABLA INFO
	public static void createTableInfo(SQLiteDatabase db)
	{
		// Without IF NOT EXISTS, execSQL throws SQLException when the table already exists, so
		// this may run only once per database.
		String CREATE_TABLE_INFO = "CREATE TABLE " + TABLE_INFO + "("
				+ KEY_INFO_ID +" VARCHAR PRIMARY KEY, "
				+ KEY_INFO_DESCRIPTION +" VARCHAR, "
				+ KEY_INFO_LANGUAGE_ID +" VARCHAR, "
				+ KEY_INFO_CONTROLLER_TYPE +" VARCHAR"
				+ ")";
		db.execSQL(CREATE_TABLE_INFO);
	}

	//AGREGAR INFO
	public static void addInfo(InfoData infoData, SQLiteDatabase db) 
	{
		db.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_INFO_ID, infoData.id);
			values.put(KEY_INFO_DESCRIPTION, infoData.description);
			values.put(KEY_INFO_LANGUAGE_ID, infoData.language_id);
			values.put(KEY_INFO_CONTROLLER_TYPE, infoData.controller_type_id);
			// A duplicate id makes insertOrThrow throw; the catch skips setTransactionSuccessful,
			// so the new row is not stored and the existing one stays.
			db.insertOrThrow(TABLE_INFO, null, values);
			db.setTransactionSuccessful();
		}
        catch (Exception e) 
		{
			Log.d("Error info", "Error while trying to add info to database");
		}
        finally 
		{
			db.endTransaction();
		}
    }

	// ACTUALIZAR INFO
    public static void updateInfo(InfoData infoData, SQLiteDatabase db) 
	{
        db.beginTransaction();
        try 
		{
            ContentValues values = new ContentValues();
            values.put(KEY_INFO_ID, infoData.id);
            values.put(KEY_INFO_DESCRIPTION, infoData.description);
            values.put(KEY_INFO_LANGUAGE_ID, infoData.language_id);
			values.put(KEY_INFO_CONTROLLER_TYPE, infoData.controller_type_id);
            // Rows are matched by id; with no match nothing is written and no row is created.
            db.update(TABLE_INFO, 
            		values, 
            		KEY_INFO_ID + " = ?",
            		new String[] { infoData.id });
            db.setTransactionSuccessful();
        } 
        catch (Exception e) 
		{
            e.printStackTrace();
            Log.d("Error wz", "Error while trying to update wifi zones to database");
        } 
        finally 
		{
            db.endTransaction();
        }
    }

	//ELIMINAR INFO
    public static void deleteInfo(String id, SQLiteDatabase db) 
	{
        db.beginTransaction();
        try 
		{
            db.delete(TABLE_INFO, KEY_INFO_ID + " = ?",
                    new String[] { id });
            db.setTransactionSuccessful();
        } 
        catch (Exception e) 
		{
            e.printStackTrace();
            Log.d("Error info", "Error while trying to delete info to database");
        } 
        finally 
		{
            db.endTransaction();
        }
    }

	//ELIMINAR VARIOS INFOS
	public static void deleteVariousInfo(String id, SQLiteDatabase db)
	{
		db.beginTransaction();
		try
		{
			// Each comma-separated id is bound to its own placeholder in the IN list.
			String[] ids = id.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < ids.length; i++)
			{
				// Trimming lets ids written as "a, b" match stored ids that have no surrounding
				// spaces.
				ids[i] = ids[i].trim();
				// The first id gets "?" and each later one ",?". For example, "a, b,c" gives the
				// ids {"a","b","c"} and the clause IN (?,?,?).
				placeholders.append(i == 0 ? "?" : ",?");
			}
			db.delete(TABLE_INFO, KEY_INFO_ID + " IN (" + placeholders + ")",
					ids);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error info", "Error while trying to delete info to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

    //VERIFICA SI YA EXISTE UN INFO
    public static boolean existeInfo(String info_id, SQLiteDatabase db)
    {
    	boolean existe = false;
    	Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",TABLE_INFO, KEY_INFO_ID), new String[] { String.valueOf(info_id) });
    	// Any row with this id counts; the cursor is closed before the result is decided.
    	int count = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
    	if(count>0)
    		existe = true;
    	return existe;
    }

	/**
	 * Takes its filter from MyApplication.controller_type_selected, which must be set before the
	 * call, and returns the first row with that controller type, or null when none matches or
	 * reading fails.
	 */
	public static InfoData getInfoByControllerType(SQLiteDatabase db)
	{
		String INFO_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_INFO, KEY_INFO_CONTROLLER_TYPE);
		Cursor cursor = db.rawQuery(INFO_SELECT_QUERY, new String[] { String.valueOf(MyApplication.controller_type_selected) });
		try
		{
			// When several rows share the controller type, only the first one returned is used,
			// and no ORDER BY fixes which one that is.
			if (cursor.moveToFirst())
			{
				String id = cursor.getString(cursor.getColumnIndex(KEY_INFO_ID));
				String description = cursor.getString(cursor.getColumnIndex(KEY_INFO_DESCRIPTION));
				String language_id = cursor.getString(cursor.getColumnIndex(KEY_INFO_LANGUAGE_ID));
				String controller_type = cursor.getString(cursor.getColumnIndex(KEY_INFO_CONTROLLER_TYPE));
				InfoData infoData = new InfoData(id, description, language_id, controller_type);
				return infoData;
			}
		}
		catch (Exception e)
		{
			Log.e("Error SQL_INFO", "Error getInfoByControllerType");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}
}
