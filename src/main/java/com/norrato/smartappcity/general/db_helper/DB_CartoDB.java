/*
 * Static helpers that create, migrate, fill, clear and read the SQLite table of CartoDB events,
 * always working on an open SQLiteDatabase passed in by the caller. The insert and both delete
 * methods each wrap their work in their own transaction and log failures instead of throwing, so
 * callers get no signal that a write was lost. createTableCartoDbEvents already includes the
 * address column, so alterTableCartoDBAddFieldAddress only suits tables created without it.
 * getCartoDbObjects turns every row back into a CartoDbObject, with the integer id converted to a
 * String.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.general.models.CartoDbObject;

import java.util.ArrayList;

public class DB_CartoDB
{
	public static final String 	TABLE_CARTODB_EVENTS = "CartoDbEvents";

	/**
	 * SQLite assigns this autoincrement integer key; readers hand it on as a String.
	 */
	public static final String 	KEY_CARTO_DB_ID 		= "id";
	public static final String 	KEY_CARTO_DB_DATE 		= "date";
	public static final String 	KEY_CARTO_DB_LATITUDE 	= "latitude";
	public static final String 	KEY_CARTO_DB_LONGITUDE 	= "longitude";
	public static final String 	KEY_CARTO_DB_TITLE 		= "title";
	public static final String 	KEY_CARTO_DB_TYPE 		= "type";
	public static final String 	KEY_CARTO_DB_ADDRESS 	= "address";


	/**
	 * SQLite rejects adding a column that already exists, so execSQL throws if the table already
	 * has the address column, for example one made by createTableCartoDbEvents.
	 */
	public static void alterTableCartoDBAddFieldAddress(SQLiteDatabase DB)
	{
		String sql = "ALTER TABLE " + TABLE_CARTODB_EVENTS + " ADD COLUMN " + KEY_CARTO_DB_ADDRESS + " VARCHAR";
		DB.execSQL(sql);
	}


	public static void createTableCartoDbEvents(SQLiteDatabase DB)
	{
		// IF NOT EXISTS makes repeat calls harmless. Latitude and longitude are stored as text and
		// type as an integer.
		String tbl_sql = "CREATE TABLE IF NOT EXISTS " + TABLE_CARTODB_EVENTS + "(" + KEY_CARTO_DB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				KEY_CARTO_DB_DATE + " VARCHAR, " + KEY_CARTO_DB_LATITUDE + " VARCHAR, " + KEY_CARTO_DB_LONGITUDE + " VARCHAR, " + KEY_CARTO_DB_TITLE + " VARCHAR" +
				", " + KEY_CARTO_DB_TYPE + " INTEGER, " + KEY_CARTO_DB_ADDRESS + " VARCHAR)";
		DB.execSQL(tbl_sql);
	}

	/**
	 * Create a new CartoDB event and add it to the database
	 */
	public static void addCartoDbObject(CartoDbObject cartoDbObject, SQLiteDatabase DB)
	{
		// A null object writes nothing and logs nothing.
		if(cartoDbObject != null)
		{
			DB.beginTransaction();
			try
			{
				ContentValues cv = new ContentValues();
				cv.put(KEY_CARTO_DB_DATE, 		cartoDbObject.created);
				// Missing coordinates are stored as "0", so rows written here never hold null
				// coordinates and readers get "0" back.
				cv.put(KEY_CARTO_DB_LATITUDE, 	(cartoDbObject.latitude == null) ? "0" :  cartoDbObject.latitude); 	// latitude
				cv.put(KEY_CARTO_DB_LONGITUDE, 	(cartoDbObject.longitude == null) ? "0" :  cartoDbObject.longitude); 	// longitude
				cv.put(KEY_CARTO_DB_TITLE, 		cartoDbObject.title);
				cv.put(KEY_CARTO_DB_TYPE, 		cartoDbObject.type);
				cv.put(KEY_CARTO_DB_ADDRESS, 	cartoDbObject.address);

				// insertOrThrow throws on a failed insert instead of returning -1. The catch below
				// then logs it, and setTransactionSuccessful is skipped, so the transaction rolls
				// back.
				DB.insertOrThrow(TABLE_CARTODB_EVENTS, null, cv);
				DB.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				Log.d("Error CartoDb event", "Error while trying to add CartoDb event to database");
			}
			finally
			{
				DB.endTransaction();
			}
		}
	}

	/**
	 * Delete the CartoDb event with the ID
	 */
	public static void deleteCartoDbObject(String cartoDbObjectID, SQLiteDatabase DB)
	{
		DB.beginTransaction();
		try
		{
			// The id is bound as a string argument. If no row matches, nothing is deleted and
			// nothing is reported.
			DB.delete(TABLE_CARTODB_EVENTS, KEY_CARTO_DB_ID + " = ? " ,new String[]{cartoDbObjectID});
			DB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error CartoDb event", "Error while trying to remove CartoDb event from database");
		}
		finally
		{
			DB.endTransaction();
		}
	}

	/**
	 * Delete all the CartoDb events
	 */
	public static void deleteCartoDbObjects(SQLiteDatabase DB)
	{
		DB.beginTransaction();
		try
		{
			// A null where clause removes every row. With AUTOINCREMENT, later ids continue past
			// the old highest id instead of restarting.
			DB.delete(TABLE_CARTODB_EVENTS, null ,null);
			DB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error CartoDb events", "Error while trying to remove CartoDb events from database");
		}
		finally
		{
			DB.endTransaction();
		}
	}

	/**
	 * Obtain all the fields in the table CartoDB Events and return an array list <CartoDbObject>
	 * */
	public static ArrayList<CartoDbObject> getCartoDbObjects(SQLiteDatabase DB)
	{
		ArrayList<CartoDbObject> listCartoDbObjects = new ArrayList<>();
		String selectQuery = String.format("SELECT * FROM %s ", TABLE_CARTODB_EVENTS);

		// rawQuery sits outside the try, so a failure to run the query reaches the caller instead
		// of being logged.
		Cursor cursor = DB.rawQuery(selectQuery, null);
		try
		{
			// On an empty table moveToFirst is false and an empty list is returned.
			if (cursor.moveToFirst())
			{
				do
				{
					String cartoDbObjectID 		= String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_CARTO_DB_ID)));
					String cartoDbObjectDate 	= cursor.getString(cursor.getColumnIndex(KEY_CARTO_DB_DATE));
					String cartoDbObjectLat 	= cursor.getString(cursor.getColumnIndex(KEY_CARTO_DB_LATITUDE));
					String cartoDbObjectLong 	= cursor.getString(cursor.getColumnIndex(KEY_CARTO_DB_LONGITUDE));
					String cartoDbObjectTitle 	= cursor.getString(cursor.getColumnIndex(KEY_CARTO_DB_TITLE));
					int cartoDbObjectType 		= cursor.getInt(cursor.getColumnIndex(KEY_CARTO_DB_TYPE));
					String cartoDbObjectAddress = cursor.getString(cursor.getColumnIndex(KEY_CARTO_DB_ADDRESS));

					CartoDbObject cartoDbObject = new CartoDbObject(cartoDbObjectID, cartoDbObjectDate, cartoDbObjectLat, cartoDbObjectLong, cartoDbObjectTitle, cartoDbObjectType, cartoDbObjectAddress);
					listCartoDbObjects.add(cartoDbObject);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			// A failure partway through still returns the rows already added to the list.
			Log.e("Error SQL CARTODB", "Error getCartoDbObjects");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return listCartoDbObjects;
	}
}
