/*
 * Stores, changes and reads card records in one SQLite table keyed by card number, turning each
 * row into a LogroUser and back. Every method is static, works on the SQLiteDatabase the caller
 * passes, and does nothing when that database is null; reads then return an empty list, zero,
 * false or null. Each write runs in its own transaction that commits only if every step inside it
 * succeeds, and exceptions are logged rather than rethrown, so the void methods report no outcome.
 * Reads sort cards by state 'active' and by a uuid column matching MyApplication.TARJETA_UUID, and
 * some also use a Favorites table whose favorite_type equals this table's name and whose
 * favorite_id holds a card number. createTableLogroDeporte has to run before any other method
 * touches the table.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;

import java.util.ArrayList;

public class DB_LogroDeporte {

	/**
	 * Column-name constants used by every query below; the table name itself is also the
	 * favorite_type value that marks this table's rows in Favorites.
	 */
	public static final String TABLE_LOGRO_DEPORTE = "LogroDeporte";
	public static final String KEY_LOGRO_DEPORTE_UUID = "tarjeta_uuid";
	public static final String KEY_LOGRO_DEPORTE_STATE = "tarjeta_state";
	public static final String KEY_LOGRO_DEPORTE_PIN = "tarjeta_pin";
	public static final String KEY_LOGRO_DEPORTE_NUMBER = "tarjeta_number";
	public static final String KEY_LOGRO_DEPORTE_NAME = "tarjeta_name";
	public static final String KEY_LOGRO_DEPORTE_SURNAMES = "tarjeta_surnames";
	public static final String KEY_LOGRO_DEPORTE_BIRTHDATE = "tarjeta_birthdate";
	public static final String KEY_LOGRO_DEPORTE_MOBILE = "tarjeta_mobile";
	public static final String KEY_LOGRO_DEPORTE_EMAIL = "tarjeta_email";
	public static final String KEY_LOGRO_DEPORTE_IMAGE = "tarjeta_image";
	public static final String KEY_LOGRO_DEPORTE_ROL = "tarjeta_rol";
	public static final String KEY_LOGRO_DEPORTE_FAMILY = "tarjeta_family";
	public static final String KEY_LOGRO_DEPORTE_CODE = "tarjeta_code";
    public static final String KEY_LOGRO_DEPORTE_EXPIRATION_DATE = "tarjeta_expiration_date";
	
	/**
	 * Plain CREATE TABLE with no IF NOT EXISTS, so a second call throws. The card number is the
	 * primary key, so each number can be stored once. Family is kept as INTEGER 0 or 1. Expiry
	 * queries compare the expiration column with DATETIME('now'), which gives UTC text in
	 * YYYY-MM-DD HH:MM:SS form, so stored dates must use that form to sort in the right order.
	 */
	public static void createTableLogroDeporte(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOGRO_DEPORTE + "(" + KEY_LOGRO_DEPORTE_NUMBER + " VARCHAR PRIMARY KEY, "
				+ KEY_LOGRO_DEPORTE_STATE + " VARCHAR, "
				+ KEY_LOGRO_DEPORTE_PIN + " VARCHAR, "
				+ KEY_LOGRO_DEPORTE_NAME + " VARCHAR, "
				+ KEY_LOGRO_DEPORTE_SURNAMES + " VARCHAR, "
				+ KEY_LOGRO_DEPORTE_MOBILE + " VARCHAR, "
				+ KEY_LOGRO_DEPORTE_BIRTHDATE + " VARCHAR, "
				+ KEY_LOGRO_DEPORTE_EMAIL + " VARCHAR, "
				+ KEY_LOGRO_DEPORTE_IMAGE + " VARCHAR, "
				+ KEY_LOGRO_DEPORTE_ROL + " VARCHAR,"
				+ KEY_LOGRO_DEPORTE_FAMILY + " INTEGER, "
				+ KEY_LOGRO_DEPORTE_CODE + " VARCHAR, "
				+ KEY_LOGRO_DEPORTE_UUID + " VARCHAR, "
                + KEY_LOGRO_DEPORTE_EXPIRATION_DATE + " DATETIME)");
	}

	/**
	 * Inserts a single card with insertOrThrow. If the number is already stored, the primary-key
	 * conflict throws, the catch at the Log.d call handles it, and the transaction rolls back, so
	 * the existing row stays as it was. To overwrite a stored card, use updateLogroUser or the
	 * list overload.
	 */
	public static void addLogroUser(LogroUser logroUser, SQLiteDatabase db) {
		if (db != null) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put(KEY_LOGRO_DEPORTE_NUMBER, logroUser.number);
				values.put(KEY_LOGRO_DEPORTE_STATE, logroUser.state);
				values.put(KEY_LOGRO_DEPORTE_PIN, logroUser.pin);
				values.put(KEY_LOGRO_DEPORTE_NAME, logroUser.name);
				values.put(KEY_LOGRO_DEPORTE_SURNAMES, logroUser.surnames);
				values.put(KEY_LOGRO_DEPORTE_MOBILE, logroUser.mobile);
				values.put(KEY_LOGRO_DEPORTE_BIRTHDATE, logroUser.birthdate);
				values.put(KEY_LOGRO_DEPORTE_EMAIL, logroUser.email);
				values.put(KEY_LOGRO_DEPORTE_IMAGE, logroUser.image);
				values.put(KEY_LOGRO_DEPORTE_ROL, logroUser.rol);
				// The boolean goes in as 1 or 0, and the readers turn it back with == 1.
				values.put(KEY_LOGRO_DEPORTE_FAMILY, logroUser.family ? 1 : 0);
				values.put(KEY_LOGRO_DEPORTE_CODE, logroUser.code);
				values.put(KEY_LOGRO_DEPORTE_UUID, logroUser.uuid);
                values.put(KEY_LOGRO_DEPORTE_EXPIRATION_DATE, logroUser.expiration_date);
				db.insertOrThrow(TABLE_LOGRO_DEPORTE, null, values);
				// This line runs only when the insert did not throw, so endTransaction commits the
				// row; on any exception it rolls back instead.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("Error logro user",
						"Error while trying to add logro user to database");
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Upserts a whole list in one transaction: each card is inserted, or its stored row is
	 * rewritten. The same ContentValues object is reused for every card, and each iteration
	 * overwrites all fourteen keys, so nothing carries over from the previous card. An empty list
	 * commits an empty transaction. A null list throws inside the try, is logged below, and
	 * nothing is written.
	 */
	public static void addLogroUser(ArrayList<LogroUser> listLogroUser, SQLiteDatabase db) {
		if (db != null) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				for (LogroUser logroUser : listLogroUser) {
					values.put(KEY_LOGRO_DEPORTE_NUMBER, logroUser.number);
					values.put(KEY_LOGRO_DEPORTE_STATE, logroUser.state);
					values.put(KEY_LOGRO_DEPORTE_PIN, logroUser.pin);
					values.put(KEY_LOGRO_DEPORTE_NAME, logroUser.name);
					values.put(KEY_LOGRO_DEPORTE_SURNAMES, logroUser.surnames);
					values.put(KEY_LOGRO_DEPORTE_MOBILE, logroUser.mobile);
					values.put(KEY_LOGRO_DEPORTE_BIRTHDATE, logroUser.birthdate);
					values.put(KEY_LOGRO_DEPORTE_EMAIL, logroUser.email);
					values.put(KEY_LOGRO_DEPORTE_IMAGE, logroUser.image);
					values.put(KEY_LOGRO_DEPORTE_ROL, logroUser.rol);
					values.put(KEY_LOGRO_DEPORTE_FAMILY, logroUser.family ? 1 : 0);
					values.put(KEY_LOGRO_DEPORTE_CODE, logroUser.code);
					values.put(KEY_LOGRO_DEPORTE_UUID, logroUser.uuid);
                    values.put(KEY_LOGRO_DEPORTE_EXPIRATION_DATE, logroUser.expiration_date);
					// Insert, or update the existing row when the card number is already stored
					try {
						long row_id = db.insertOrThrow(TABLE_LOGRO_DEPORTE, null, values);
						if(row_id == -1){
							db.update(TABLE_LOGRO_DEPORTE, values, KEY_LOGRO_DEPORTE_NUMBER + " = ? ",
									new String[] { logroUser.number });
						}
					}catch (SQLException sqlIE){
						sqlIE.printStackTrace();
						// If this fallback update throws too, the exception leaves the loop and
						// reaches the outer catch, and the whole batch rolls back, including cards
						// processed before it.
						db.update(TABLE_LOGRO_DEPORTE, values, KEY_LOGRO_DEPORTE_NUMBER + " = ? ",
								new String[] { logroUser.number });
					}
				}
				// Reached only after every card in the list has been handled, so the batch commits
				// all at once or not at all.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("Error addLogroUsers",
						"Error while trying to add all logro users to database");
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Rewrites every column of the row whose number matches logroUser.number. The number column is
	 * written back with the same value. If no row matches, the update changes zero rows and
	 * nothing is inserted.
	 */
	public static void updateLogroUser(LogroUser logroUser, SQLiteDatabase db) {
		if (db != null) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put(KEY_LOGRO_DEPORTE_NUMBER, logroUser.number);
				values.put(KEY_LOGRO_DEPORTE_STATE, logroUser.state);
				values.put(KEY_LOGRO_DEPORTE_PIN, logroUser.pin);
				values.put(KEY_LOGRO_DEPORTE_NAME, logroUser.name);
				values.put(KEY_LOGRO_DEPORTE_SURNAMES, logroUser.surnames);
				values.put(KEY_LOGRO_DEPORTE_MOBILE, logroUser.mobile);
				values.put(KEY_LOGRO_DEPORTE_BIRTHDATE, logroUser.birthdate);
				values.put(KEY_LOGRO_DEPORTE_EMAIL, logroUser.email);
				values.put(KEY_LOGRO_DEPORTE_IMAGE, logroUser.image);
				values.put(KEY_LOGRO_DEPORTE_ROL, logroUser.rol);
				values.put(KEY_LOGRO_DEPORTE_FAMILY, logroUser.family ? 1 : 0);
				values.put(KEY_LOGRO_DEPORTE_CODE, logroUser.code);
				values.put(KEY_LOGRO_DEPORTE_UUID, logroUser.uuid);
                values.put(KEY_LOGRO_DEPORTE_EXPIRATION_DATE, logroUser.expiration_date);
				db.update(TABLE_LOGRO_DEPORTE, values, KEY_LOGRO_DEPORTE_NUMBER + " = ?",
						new String[] { logroUser.number });
                db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error upd logro user",
						"Error while trying to add logro users to database");
			} finally {
				db.endTransaction();
			}
		}
	}

	// Expired cards are removed from the table
	public static void updateLogroUserExpirated(SQLiteDatabase db) {
		// The delete's condition removes only rows with a non-null expiration at or before the
		// current UTC time. Example: a card that expired one minute ago is removed, a card
		// expiring tomorrow stays, and a card with no expiration date is never removed.
		// getNumLogroUsersExpirated counts rows with the same condition.
		if (db != null) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
                values.put(KEY_LOGRO_DEPORTE_STATE, "expirated");
                db.delete(TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_EXPIRATION_DATE + " <= DATETIME('now') AND "
                        + KEY_LOGRO_DEPORTE_EXPIRATION_DATE + " IS NOT NULL ", null);
                db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error upd logro user",
						"Error while trying to delete user expirated to database");
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Marks the card active and binds it to this installation's MyApplication.TARJETA_UUID. The
	 * active queries below need both the state and the uuid to match, so a card that is active
	 * under another uuid does not appear as active here. An unknown number updates nothing.
	 */
	public static void activeLogroUser(String tarjetaNumber, SQLiteDatabase db) {
		if (db != null) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put(KEY_LOGRO_DEPORTE_STATE, "active");
				values.put(KEY_LOGRO_DEPORTE_UUID, MyApplication.TARJETA_UUID);
				db.update(TABLE_LOGRO_DEPORTE, values, KEY_LOGRO_DEPORTE_NUMBER + " = ?",
						new String[] { tarjetaNumber });
                db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error upd logro user",
						"Error while trying to add logro users to database");
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Sets the card to 'inactive' and clears its pin and uuid to NULL. Because the uuid no longer
	 * matches, the card then falls into getLogroUsersInactive and out of every active query.
	 */
	public static void deactiveLogroUser(String tarjetaNumber, SQLiteDatabase db) {
		if (db != null) {
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put(KEY_LOGRO_DEPORTE_STATE, "inactive");
				values.putNull(KEY_LOGRO_DEPORTE_PIN);
				values.putNull(KEY_LOGRO_DEPORTE_UUID);
				db.update(TABLE_LOGRO_DEPORTE, values, KEY_LOGRO_DEPORTE_NUMBER + " = ?",
						new String[] { tarjetaNumber });
                db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error upd logro user",
						"Error while trying to add logro users to database");
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Removes a single card by number; unlike deleteAllLogroUser, it leaves any Favorites row for
	 * that card in place.
	 */
	public static void deleteLogroUser(String tarjetaNumber, SQLiteDatabase db) {
		if (db != null) {
			db.beginTransaction();
			try {
				db.delete(TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_NUMBER + " = ? ",
						new String[] { tarjetaNumber });
                db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error logro user", "Error while trying to delete logro user to database");
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Deletes rows whose state is not 'active'. A row with a NULL state is kept, because NULL <>
	 * 'active' is not true in SQL. Rows that are active under a different uuid are also kept, even
	 * though getLogroUsersInactive lists them.
	 */
	public static void deleteLogroUserInactive(SQLiteDatabase db) {
		if (db != null) {
			db.beginTransaction();
			try {
				db.delete(TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_STATE + " <> ? ",
						new String[] { "active" });
                db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error logro user", "Error while trying to delete logro user to database");
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Empties this table and this table's Favorites entries in one transaction, so both go
	 * together. If the Favorites table does not exist, the second delete throws and the first one
	 * rolls back as well.
	 */
	public static void deleteAllLogroUser(SQLiteDatabase db) {
		if (db != null) {
			db.beginTransaction();
			try {
				db.delete(TABLE_LOGRO_DEPORTE, null, null);
				db.delete("Favorites", "favorite_type = ? ", new String[]{TABLE_LOGRO_DEPORTE});
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error logro user", "Error while trying to delete logro user to database");
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns true when at least one row has this card number. String.valueOf on a null String
	 * gives the text "null", so a null number looks up that literal text.
	 */
	public static boolean existeLogroUser(String tarjetaNumber, SQLiteDatabase db) {
		String QUERY = String.format("SELECT * FROM %s WHERE %s = ?", new Object[] {
				TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_NUMBER });
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, new String[] { String.valueOf(tarjetaNumber) });
			int numRows = cursor.getCount();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return numRows > 0;
		}
		return false;
	}
	
	/**
	 * Reads every row, ordered by state text descending. For the states written here that gives
	 * 'inactive', then 'expirated', then 'active', and NULL states come last. A NULL family value
	 * reads as 0 and so becomes false.
	 */
	public static ArrayList<LogroUser> getLogroUsers(SQLiteDatabase db) {
		ArrayList<LogroUser> listLogroUsers = new ArrayList<>();
		String QUERY = String.format("SELECT * FROM %s ORDER BY %s DESC", new Object[] { TABLE_LOGRO_DEPORTE,
				KEY_LOGRO_DEPORTE_STATE });
		
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						String tarjeta_number = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_NUMBER));
						String tarjeta_state = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_STATE));
						String tarjeta_pin = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_PIN));
						String tarjeta_name = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_NAME));
						String tarjeta_surnames = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_SURNAMES));
						String tarjeta_mobile = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_MOBILE));
						String tarjeta_birthdate = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_BIRTHDATE));
						
						String tarjeta_email = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_EMAIL));
						String tarjeta_image = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_IMAGE));
						
						String tarjeta_rol = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_ROL));
						boolean tarjeta_family = cursor.getInt(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_FAMILY)) == 1;

						String tarjeta_code = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_CODE));
						String tarjeta_uuid = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_UUID));
                        String expiration_date = cursor.getString(cursor
                                .getColumnIndex(KEY_LOGRO_DEPORTE_EXPIRATION_DATE));
						LogroUser logroUser = new LogroUser(tarjeta_state,
								tarjeta_pin, tarjeta_number, tarjeta_name,
								tarjeta_surnames, tarjeta_birthdate,
								tarjeta_mobile, tarjeta_email,
								tarjeta_image,
								tarjeta_rol,
								tarjeta_family,
								tarjeta_code,
								tarjeta_uuid,
                                expiration_date);

						listLogroUsers.add(logroUser);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e("Error SQL_LOGRO_USER", "Error getLogroUsers");
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return listLogroUsers;
	}
	
	public static boolean isUserActive(String user, SQLiteDatabase db) {
		ArrayList<LogroUser> listLogroUsers = new ArrayList<>();
		listLogroUsers.addAll(getLogroUsersActiveFavorite(db));
		// True only when one row has this number, state 'active' and uuid equal to
		// MyApplication.TARJETA_UUID, the same three conditions that activeLogroUser sets.
		String QUERY = String.format("SELECT * FROM %s WHERE %s = 'active' AND %s = ? AND %s = ?", new Object[] {
				TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_STATE, KEY_LOGRO_DEPORTE_NUMBER, KEY_LOGRO_DEPORTE_UUID });
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, new String[] { String.valueOf(user),
					String.valueOf(MyApplication.TARJETA_UUID) });
			int numRows = cursor.getCount();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return numRows > 0;
		}
		return false;
	}

	public static int getNumLogroUsersExpirated(SQLiteDatabase db) {
		// Counts rows with a non-null expiration at or before now, the same condition that
		// updateLogroUserExpirated uses to delete. The extra fecha column does not change the
		// count.
		String QUERY = String.format("SELECT *, DATETIME('now') fecha FROM %s WHERE %s IS NOT NULL AND %s <= DATETIME('now') ",
                new Object[] {
				TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_EXPIRATION_DATE, KEY_LOGRO_DEPORTE_EXPIRATION_DATE });
		int numRow = 0;
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, null);
			numRow = cursor.getCount();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return numRow;
	}

	/**
	 * Builds the active list in two parts: first the favorite active cards from
	 * getLogroUsersActiveFavorite, then the active cards for this uuid that are not favorites. The
	 * NOT IN subquery keeps a favorite from being listed twice. It matches nothing if any
	 * Favorites row of this type has a NULL favorite_id.
	 */
	public static ArrayList<LogroUser> getLogroUsersActive(SQLiteDatabase db) {
		ArrayList<LogroUser> listLogroUsers = new ArrayList<>();
		listLogroUsers.addAll(getLogroUsersActiveFavorite(db));
		// TARJETA_UUID is put into the SQL text as a quoted literal. If it is null, Java
		// concatenation produces 'null', so the condition compares the column with that text, and
		// no row whose uuid is NULL matches.
		String QUERY = String.format("SELECT * FROM %s WHERE %s = 'active' AND %s NOT IN (SELECT %s FROM %s WHERE %s = '%s')  AND %s = '"+ MyApplication.TARJETA_UUID+"' ORDER BY %s DESC",
				new Object[] {
				TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_STATE, KEY_LOGRO_DEPORTE_NUMBER, "favorite_id",
				"Favorites", "favorite_type", TABLE_LOGRO_DEPORTE,
				KEY_LOGRO_DEPORTE_UUID, KEY_LOGRO_DEPORTE_STATE });
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						String tarjeta_number = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_NUMBER));
						String tarjeta_state = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_STATE));
						String tarjeta_pin = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_PIN));
						String tarjeta_name = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_NAME));
						String tarjeta_surnames = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_SURNAMES));
						String tarjeta_mobile = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_MOBILE));
						String tarjeta_birthdate = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_BIRTHDATE));
						
						String tarjeta_email = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_EMAIL));
						String tarjeta_image = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_IMAGE));
						
						String tarjeta_rol = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_ROL));
						boolean tarjeta_family = cursor.getInt(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_FAMILY)) == 1;

						String tarjeta_code = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_CODE));
						String tarjeta_uuid = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_UUID));
                        String expiration_date = cursor.getString(cursor
                                .getColumnIndex(KEY_LOGRO_DEPORTE_EXPIRATION_DATE));
                        Log.e("expiration_date", expiration_date + "-");
						LogroUser logroUser = new LogroUser(tarjeta_state,
								tarjeta_pin, tarjeta_number, tarjeta_name,
								tarjeta_surnames, tarjeta_birthdate,
								tarjeta_mobile, tarjeta_email,
								tarjeta_image,
								tarjeta_rol,
								tarjeta_family,
								tarjeta_code,
								tarjeta_uuid,
                                expiration_date);

						listLogroUsers.add(logroUser);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e("Error SQL_LOGRO_USER", "Error getLogroUsers");
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return listLogroUsers;
	}

	/**
	 * Uses the same filter as the non-favorite part of getLogroUsersActive but returns only card
	 * numbers, so favorite cards are not in this list.
	 */
	public static ArrayList<String> getLogroUsersArrayIds(SQLiteDatabase db) {
		ArrayList<String> arrayTarjetaIds = new ArrayList<>();
		String QUERY = String.format("SELECT * FROM %s WHERE %s = 'active' AND %s NOT IN (SELECT %s FROM %s WHERE %s = '%s')  AND %s = '"+ MyApplication.TARJETA_UUID+"' ORDER BY %s DESC",
				new Object[] {
						TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_STATE, KEY_LOGRO_DEPORTE_NUMBER, "favorite_id",
						"Favorites", "favorite_type", TABLE_LOGRO_DEPORTE,
						KEY_LOGRO_DEPORTE_UUID, KEY_LOGRO_DEPORTE_STATE });
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						String tarjeta_number = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_NUMBER));
						arrayTarjetaIds.add(tarjeta_number);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e("Error SQL_LOGRO_USER", "Error getLogroUsers Array ids");
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return arrayTarjetaIds;
	}

	/**
	 * Joins each card to its Favorites rows of this table's type and keeps the cards that are
	 * active under this uuid. Because it is an inner join, a card with two matching Favorites rows
	 * appears twice, and a card with none does not appear.
	 */
	public static ArrayList<LogroUser> getLogroUsersActiveFavorite(SQLiteDatabase db) {
		ArrayList<LogroUser> listLogroUsers = new ArrayList<>();
		String QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = 'active' AND %s = '%s' AND %s = '"+ MyApplication.TARJETA_UUID+"' ORDER BY %s DESC",
				new Object[] {
				TABLE_LOGRO_DEPORTE, "Favorites", KEY_LOGRO_DEPORTE_NUMBER, "favorite_id",
				KEY_LOGRO_DEPORTE_STATE, "favorite_type", TABLE_LOGRO_DEPORTE,
				KEY_LOGRO_DEPORTE_UUID, KEY_LOGRO_DEPORTE_STATE });
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						String tarjeta_number = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_NUMBER));
						String tarjeta_state = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_STATE));
						String tarjeta_pin = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_PIN));
						String tarjeta_name = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_NAME));
						String tarjeta_surnames = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_SURNAMES));
						String tarjeta_mobile = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_MOBILE));
						String tarjeta_birthdate = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_BIRTHDATE));
						
						String tarjeta_email = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_EMAIL));
						String tarjeta_image = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_IMAGE));
						
						String tarjeta_rol = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_ROL));
						boolean tarjeta_family = cursor.getInt(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_FAMILY)) == 1;

						String tarjeta_code = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_CODE));
						String tarjeta_uuid = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_UUID));
                        String expiration_date = cursor.getString(cursor
                                .getColumnIndex(KEY_LOGRO_DEPORTE_EXPIRATION_DATE));
						LogroUser logroUser = new LogroUser(tarjeta_state,
								tarjeta_pin, tarjeta_number, tarjeta_name,
								tarjeta_surnames, tarjeta_birthdate,
								tarjeta_mobile, tarjeta_email,
								tarjeta_image,
								tarjeta_rol,
								tarjeta_family,
								tarjeta_code,
								tarjeta_uuid,
                                expiration_date);

						listLogroUsers.add(logroUser);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e("Error SQL_LOGRO_USER", "Error getLogroUsers");
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return listLogroUsers;
	}
	
	/**
	 * Counts active cards bound to this uuid, favorites included. The ORDER BY has no effect on
	 * the count.
	 */
	public static int getNumLogroUsersActive(SQLiteDatabase db) {
		String QUERY = String.format("SELECT * FROM %s WHERE %s = 'active' AND %s = '"+ MyApplication.TARJETA_UUID+"' ORDER BY %s DESC", new Object[] {
				TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_STATE,
				KEY_LOGRO_DEPORTE_UUID, KEY_LOGRO_DEPORTE_STATE });
		int numRow = 0;
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, null);
			numRow = cursor.getCount();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return numRow;
	}
	
	/**
	 * Lists every row whose number is not among the active cards of this uuid. That includes rows
	 * in any other state, and also rows that are 'active' under another or NULL uuid. Example: a
	 * row with state active and uuid X, while TARJETA_UUID is Y, is listed here, yet
	 * deleteLogroUserInactive would keep it.
	 */
	public static ArrayList<LogroUser> getLogroUsersInactive(SQLiteDatabase db) {
		ArrayList<LogroUser> listLogroUsers = new ArrayList<>();
		String QUERY = String.format("SELECT * FROM %s WHERE %s NOT IN(SELECT %s FROM %s WHERE %s = 'active' AND %s = '"+ MyApplication.TARJETA_UUID+"') ORDER BY %s DESC",
				new Object[] {
				TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_NUMBER, KEY_LOGRO_DEPORTE_NUMBER,
				TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_STATE, KEY_LOGRO_DEPORTE_UUID, KEY_LOGRO_DEPORTE_STATE });
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						String tarjeta_number = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_NUMBER));
						String tarjeta_state = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_STATE));
						String tarjeta_pin = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_PIN));
						String tarjeta_name = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_NAME));
						String tarjeta_surnames = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_SURNAMES));
						String tarjeta_mobile = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_MOBILE));
						String tarjeta_birthdate = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_BIRTHDATE));
						
						String tarjeta_email = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_EMAIL));
						String tarjeta_image = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_IMAGE));
						
						String tarjeta_rol = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_ROL));
						boolean tarjeta_family = cursor.getInt(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_FAMILY)) == 1;
						
						String tarjeta_code = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_CODE));
						String tarjeta_uuid = cursor.getString(cursor
								.getColumnIndex(KEY_LOGRO_DEPORTE_UUID));
                        String expiration_date = cursor.getString(cursor
                                .getColumnIndex(KEY_LOGRO_DEPORTE_EXPIRATION_DATE));
						LogroUser logroUser = new LogroUser(tarjeta_state,
								tarjeta_pin, tarjeta_number, tarjeta_name,
								tarjeta_surnames, tarjeta_birthdate,
								tarjeta_mobile, tarjeta_email,
								tarjeta_image,
								tarjeta_rol,
								tarjeta_family,
								tarjeta_code,
								tarjeta_uuid,
                                expiration_date);

						listLogroUsers.add(logroUser);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e("Error SQL_LOGRO_USER", "Error getLogroUsers");
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return listLogroUsers;
	}

	/**
	 * Counts the same set of rows that getLogroUsersInactive returns.
	 */
	public static int getNumLogroUsersInactive(SQLiteDatabase db) {
		String QUERY = String.format("SELECT * FROM %s WHERE %s NOT IN(SELECT %s FROM %s WHERE %s = 'active' AND %s = '"+ MyApplication.TARJETA_UUID+"') ORDER BY %s DESC",
				new Object[] {
				TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_NUMBER, KEY_LOGRO_DEPORTE_NUMBER,
				TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_STATE, KEY_LOGRO_DEPORTE_UUID, KEY_LOGRO_DEPORTE_STATE });
		int numRow = 0;
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, null);
			numRow = cursor.getCount();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return numRow;
	}
	
	/**
	 * The number is the primary key, so at most one row matches. The loop keeps the last card it
	 * built, and the method returns null when nothing matches, when db is null, or when reading
	 * fails before a card is built.
	 */
	public static LogroUser getLogroUser(String tarjetaNumber, SQLiteDatabase db) {
		LogroUser logroUser = null;
		String QUERY = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC", new Object[] {
				TABLE_LOGRO_DEPORTE, KEY_LOGRO_DEPORTE_NUMBER, KEY_LOGRO_DEPORTE_STATE });
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, new String[] { String.valueOf(tarjetaNumber) });
			try {
				if (cursor.moveToFirst()) {
					do {
						String tarjeta_number = cursor.getString(cursor. getColumnIndex(KEY_LOGRO_DEPORTE_NUMBER));
						String tarjeta_state = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_STATE));
						String tarjeta_pin = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_PIN));
						String tarjeta_name = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_NAME));
						String tarjeta_surnames = cursor.getString(cursor .getColumnIndex(KEY_LOGRO_DEPORTE_SURNAMES));
						String tarjeta_mobile = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_MOBILE));
						String tarjeta_birthdate = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_BIRTHDATE));
						
						String tarjeta_email = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_EMAIL));
						String tarjeta_image = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_IMAGE));
						
						String tarjeta_rol = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_ROL));
						boolean tarjeta_family = cursor.getInt(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_FAMILY)) == 1;
						
						String tarjeta_code = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_CODE));
						String tarjeta_uuid = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_UUID));
                        String expiration_date = cursor.getString(cursor.getColumnIndex(KEY_LOGRO_DEPORTE_EXPIRATION_DATE));
						logroUser = new LogroUser(tarjeta_state,
								tarjeta_pin, tarjeta_number, tarjeta_name,
								tarjeta_surnames, tarjeta_birthdate,
								tarjeta_mobile, tarjeta_email,
								tarjeta_image,
								tarjeta_rol,
								tarjeta_family,
								tarjeta_code,
								tarjeta_uuid,
                                expiration_date);
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e("Error SQL_LOGRO_USER", "Error getLogroUsers");
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return logroUser;
	}
	
	/**
	 * Counts all rows in the table, whatever their state, uuid or expiration.
	 */
	public static int getNumLogroUsers(SQLiteDatabase db) {
		String QUERY = String.format("SELECT * FROM %s", new Object[] { TABLE_LOGRO_DEPORTE});
		int numRow = 0;
		if (db != null) {
			Cursor cursor = db.rawQuery(QUERY, null);
			numRow = cursor.getCount();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return numRow;
	}
}
