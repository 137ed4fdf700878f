/*
 * Maps Radar objects to and from a SQLite "Radars" table keyed by a text id, using a
 * SQLiteDatabase passed in by the caller. Writes run inside a transaction that commits only when
 * setTransactionSuccessful is reached, and they log exceptions instead of rethrowing them, so a
 * failed write is rolled back silently. Reads build Radar objects column by column. They return
 * only rows whose visible flag is 1, ordered by the integer order column, except existeRadar,
 * which checks any row regardless of visibility.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.radars.models.Radar;

import java.util.ArrayList;

public class DB_Radar {
	/**
	 * DB CONTSTANTS
	 */
	public static final String TABLE_RADARS = "Radars";
	/**
	 * The id is the primary key stored as text; latitude, longitude and speed limit are stored as
	 * text too, while visible and order are integers.
	 */
	public static final String KEY_RADARS_ID = "radars_id";
	public static final String KEY_RADARS_NAME = "radars_name";
	public static final String KEY_RADARS_ADDRESS = "radars_address";
	public static final String KEY_RADARS_WAY = "radars_way";
	public static final String KEY_RADARS_LATITUDE = "radars_latitude";
	public static final String KEY_RADARS_LONGITUDE = "radars_longitude";
	public static final String KEY_RADARS_INFO_RADAR = "radars_info";
	public static final String KEY_RADARS_SPEED_LIMIT = "radars_speed_limit";
	public static final String KEY_RADARS_SPEED_LIMIT_UNIT = "radars_speed_limit_unit";
	public static final String KEY_RADARS_VISIBLE = "radars_visible";
	public static final String KEY_RADARS_ORDER = "radars_order";

	
	/**
	 * CREACION DE LA TABLA RADARS
	 * @param db
	 */
	public static void createTableRadars(SQLiteDatabase db) {
		// Has no IF NOT EXISTS clause, so calling this when the table already exists throws.
		String CREATE_TABLE_RADARS = "CREATE TABLE " + DB_Radar.TABLE_RADARS +
				"("	+
							DB_Radar.KEY_RADARS_ID 			+ " VARCHAR PRIMARY KEY, " +
				            DB_Radar.KEY_RADARS_NAME 		+ " VARCHAR, " +
							DB_Radar.KEY_RADARS_ADDRESS 	+ " VARCHAR, " +
							DB_Radar.KEY_RADARS_WAY 		+ " VARCHAR, " +
							DB_Radar.KEY_RADARS_LATITUDE 	+ " VARCHAR, " +
							DB_Radar.KEY_RADARS_LONGITUDE 	+ " VARCHAR, " +
							DB_Radar.KEY_RADARS_INFO_RADAR 	+ " VARCHAR, " +
							DB_Radar.KEY_RADARS_SPEED_LIMIT 	+ " VARCHAR, " +
							DB_Radar.KEY_RADARS_SPEED_LIMIT_UNIT 	+ " VARCHAR, " +
							DB_Radar.KEY_RADARS_VISIBLE 	+ " INTEGER, " +
							DB_Radar.KEY_RADARS_ORDER 	+ " INTEGER" +
				")";		
		db.execSQL(CREATE_TABLE_RADARS);
	}

	/**
	 * ADD RADAR
	 * @param r
	 */
	public static void addRadar(Radar r, SQLiteDatabase db) {
		// A duplicate id makes insertOrThrow throw. The catch then skips setTransactionSuccessful,
		// so the insert is rolled back and the stored row stays as it was.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(DB_Radar.KEY_RADARS_ID, 				r.id);
			values.put(DB_Radar.KEY_RADARS_NAME, 			r.name);
			values.put(DB_Radar.KEY_RADARS_ADDRESS, 		r.address);
			values.put(DB_Radar.KEY_RADARS_WAY, 			r.way);
			values.put(DB_Radar.KEY_RADARS_LATITUDE, 		r.latitude);
			values.put(DB_Radar.KEY_RADARS_LONGITUDE, 		r.longitude);
			values.put(DB_Radar.KEY_RADARS_INFO_RADAR, 		r.info_radar);
			values.put(DB_Radar.KEY_RADARS_SPEED_LIMIT, 	r.speed_limit);
			values.put(DB_Radar.KEY_RADARS_SPEED_LIMIT_UNIT,r.speed_limit_unit);
			values.put(DB_Radar.KEY_RADARS_VISIBLE, 		r.visible);
			values.put(DB_Radar.KEY_RADARS_ORDER, 			r.order);
			db.insertOrThrow(DB_Radar.TABLE_RADARS, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("Error radar", "Error while trying to add radar to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * ADD RADARS, UPDATING THE ONES THAT ALREADY EXIST
	 * @param radars
	 */
	public static void addRadars(ArrayList<Radar> radars, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Reused for every radar; each of the eleven keys is rewritten per item, so nothing
			// leaks between iterations.
			ContentValues values = new ContentValues();
			for (Radar r : radars) {
				values.put(DB_Radar.KEY_RADARS_ID, 					r.id);
				values.put(DB_Radar.KEY_RADARS_NAME, 				r.name);
				values.put(DB_Radar.KEY_RADARS_ADDRESS, 			r.address);
				values.put(DB_Radar.KEY_RADARS_WAY, 				r.way);
				values.put(DB_Radar.KEY_RADARS_LATITUDE, 			r.latitude);
				values.put(DB_Radar.KEY_RADARS_LONGITUDE, 			r.longitude);
				values.put(DB_Radar.KEY_RADARS_INFO_RADAR, 			r.info_radar);
				values.put(DB_Radar.KEY_RADARS_SPEED_LIMIT, 		r.speed_limit);
				values.put(DB_Radar.KEY_RADARS_SPEED_LIMIT_UNIT,	r.speed_limit_unit);
				values.put(DB_Radar.KEY_RADARS_VISIBLE, 			r.visible);
				values.put(DB_Radar.KEY_RADARS_ORDER, 				r.order);
				try{
					// Upsert per radar: on conflict, this branch or the catch updates the row with
					// the same id. Example: ids "1" (new) and "2" (stored) give one insert and one
					// overwrite.
					if (db.insertOrThrow(DB_Radar.TABLE_RADARS, null, values) == -1) {
						db.update(DB_Radar.TABLE_RADARS, values, DB_Radar.KEY_RADARS_ID + " = ? ", new String[] { r.id });
					}
				}catch (SQLException e) {
					e.printStackTrace();
					// An exception from this update reaches the outer catch, which abandons the
					// whole batch.
					db.update(DB_Radar.TABLE_RADARS, values, DB_Radar.KEY_RADARS_ID + " = ? ", new String[] { r.id });
				}
			}
			// Committing only after the loop makes the batch all or nothing.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("Error radar", "Error while trying to add radar to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces every column of the row with id r.id; no row is created if the id is absent.
	 */
	public static void updateRadar(Radar r, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put (DB_Radar.KEY_RADARS_ID, 				r.id);
			values.put (DB_Radar.KEY_RADARS_NAME, 				r.name);
			values.put (DB_Radar.KEY_RADARS_ADDRESS, 			r.address);
			values.put (DB_Radar.KEY_RADARS_WAY, 				r.way);
			values.put (DB_Radar.KEY_RADARS_LATITUDE, 			r.latitude);
			values.put (DB_Radar.KEY_RADARS_LONGITUDE, 			r.longitude);
			values.put (DB_Radar.KEY_RADARS_INFO_RADAR,  		r.info_radar);
			values.put (DB_Radar.KEY_RADARS_SPEED_LIMIT, 		r.speed_limit);
			values.put (DB_Radar.KEY_RADARS_SPEED_LIMIT_UNIT,	r.speed_limit_unit);
			values.put (DB_Radar.KEY_RADARS_VISIBLE, 			r.visible);
			values.put (DB_Radar.KEY_RADARS_ORDER, 				r.order);
			db.update 	(DB_Radar.TABLE_RADARS, values, DB_Radar.KEY_RADARS_ID +" = ?", new String[]{ r.id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Error radar", "Error while trying to update radar to database");
		} finally {
			db.endTransaction();
		}
	}

	public static void deleteRadar(String idRadar, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Deleting an id that does not exist changes nothing and raises no error.
			db.delete(DB_Radar.TABLE_RADARS, DB_Radar.KEY_RADARS_ID +" = ?", new String[]{ idRadar });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Error radar", "Error while trying to radar to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Takes a comma-separated id list. Example: "4, 7" becomes ["4","7"] and "IN (?,?)", so two
	 * rows are removed if both exist; a null datos is caught and logged.
	 */
	public static void deleteVariousRadar(String datos, SQLiteDatabase db) {
		
			db.beginTransaction();
			try {
				
				String[] ids = datos.split(",");
				StringBuilder marks = new StringBuilder();
				for (int i = 0; i < ids.length; i++) {
					ids[i] = ids[i].trim();
					marks.append(i == 0 ? "?" : ",?");
				}
				db.delete(DB_Radar.TABLE_RADARS, DB_Radar.KEY_RADARS_ID +" IN (" + marks + ")", ids);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error radar", "Error while trying to radar to database");
			} finally {
				db.endTransaction();
			}
	}
	
	/**
	 * COMPRUEBA SI EXISTE EL RADAR CON EL ID DADO
	 * @param idRadar
	 */

	public static boolean existeRadar(String idRadar,SQLiteDatabase db){
		int count = 0;
		Cursor cursor = null;
        // Matches regardless of the visible flag, so a hidden radar still counts as existing,
        // although getRadarById returns null for it. A null id searches for the text "null".
        cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", 
        		DB_Radar.TABLE_RADARS, 
        		DB_Radar.KEY_RADARS_ID),new String[]{ String.valueOf(idRadar) });
        count = cursor.getCount();
        if(cursor != null && !cursor.isClosed()){
        	cursor.close();
        }
        if(count > 0 ){
        	return true;
        }
		return false;
	}
	
	/**
	 * GET ALL VISIBLE RADARS
	 * @param db
	 * @return
	 */
	public static ArrayList<Radar> getRadars(SQLiteDatabase db) {
		ArrayList<Radar> radars = new ArrayList<Radar>();
		// No parameters are bound. Rows whose visible is not 1, including NULL, are excluded, and
		// the rest come back in ascending order value.
		Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s",
				DB_Radar.TABLE_RADARS, 
				DB_Radar.KEY_RADARS_VISIBLE,
				DB_Radar.KEY_RADARS_ORDER),null);
		try {
			if (cursor.moveToFirst()){
				do {
					String _radar_id 				= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_ID));
					String _radar_address 			= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_ADDRESS));
					String _radar_name 				= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_NAME));
					String _radar_way 				= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_WAY));
					String _radar_latitude 			= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_LATITUDE));
					String _radar_longitude 		= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_LONGITUDE));
					String _radar_info_radar 		= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_INFO_RADAR));
					String _radar_speed_limit 		= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_SPEED_LIMIT));
					String _radar_speed_limit_unit 	= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_SPEED_LIMIT_UNIT));
					int _visible 					= cursor.getInt(cursor.getColumnIndex(DB_Radar.KEY_RADARS_VISIBLE));
					int _order 						= cursor.getInt(cursor.getColumnIndex(DB_Radar.KEY_RADARS_ORDER));
					// name is passed before address, unlike the order in which they are read; the
					// argument order has to follow the Radar constructor.
					Radar r = new Radar(_radar_id,_radar_name,_radar_address,_radar_way,_radar_latitude,
							_radar_longitude,_radar_info_radar,_radar_speed_limit,_radar_speed_limit_unit,
							_visible,_order);
					radars.add(r);
				} while (cursor.moveToNext());
			}
		} catch (Exception e){
			// On a read error, the radars collected so far are still returned.
			Log.e("Error SQL_RADARS", "Error getRadars");
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}	
		}
		return radars;
	}

	/**
	 * GET VISIBLE RADAR BY ID
	 * @param _id_radar
	 * @return
	 */
	public static Radar getRadarById(String _id_radar, SQLiteDatabase db) {
		Radar r = null;
		// Only a visible radar with this id is returned. Since the id is unique, the ORDER BY
		// leaves at most one row, and a hidden or missing radar yields null.
		Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ? ORDER BY %s",
				DB_Radar.TABLE_RADARS,
				DB_Radar.KEY_RADARS_VISIBLE,
				DB_Radar.KEY_RADARS_ID,
				DB_Radar.KEY_RADARS_ORDER),new String[]{ String.valueOf(_id_radar) });
		try {
			if (cursor.moveToFirst()){
				String _radar_id 				= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_ID));
				String _radar_address 			= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_ADDRESS));
				String _radar_name 				= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_NAME));
				String _radar_way 				= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_WAY));
				String _radar_latitude 			= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_LATITUDE));
				String _radar_longitude 		= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_LONGITUDE));
				String _radar_info_radar 		= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_INFO_RADAR));
				String _radar_speed_limit 		= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_SPEED_LIMIT));
				String _radar_speed_limit_unit 	= cursor.getString(cursor.getColumnIndex(DB_Radar.KEY_RADARS_SPEED_LIMIT_UNIT));
				int _visible 					= cursor.getInt(cursor.getColumnIndex(DB_Radar.KEY_RADARS_VISIBLE));
				int _order 						= cursor.getInt(cursor.getColumnIndex(DB_Radar.KEY_RADARS_ORDER));
				r = new Radar(_radar_id,_radar_name,_radar_address,_radar_way,_radar_latitude,
						_radar_longitude,_radar_info_radar,_radar_speed_limit,_radar_speed_limit_unit,
						_visible,_order);
			}
		} catch (Exception e){
			Log.e("Error SQL_RADARS", "Error getRadarById");
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return r;
	}
	
}
