/*
 * Stores suggestions and their request states in local SQLite. It creates both tables, adds
 * columns to older Suggestions tables one migration at a time, and converts Suggestion and
 * RequestState objects to and from rows. Every method is static and uses the SQLiteDatabase its
 * caller passes in, so opening and closing the database happens outside this class. Record
 * inserts, updates and deletes each open their own transaction and log failures instead of
 * throwing, so a caller is never told that a write was rolled back. Reads go through
 * getSuggestions, which the parent and child helpers call with preset arguments, and through the
 * by-id lookups. Which suggestion rows a read returns depends on MyApplication.USER_ID, the same
 * value the user-id backfill writes into old rows.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.models.RequestState;
import com.norrato.smartappcity.suggestions.models.Suggestion;

import java.util.ArrayList;
import java.util.Collections;

public class DB_Suggestions {
	//Nombre tablas sugerencias
    public static final String TABLE_SUGGESTIONS= "Suggestions";
	//Campos de la tabla sugerencias
	public static final String KEY_SUGGESTION_ID = "suggestion_id";
	public static final String KEY_SUGGESTION_ADDRESS = "suggestion_address";
	public static final String KEY_SUGGESTION_CITY = "suggestion_city";
	public static final String KEY_SUGGESTION_LATITUDE = "suggestion_latitude";
	public static final String KEY_SUGGESTION_LONGITUDE = "suggestion_longitude";
	public static final String KEY_SUGGESTION_URL_FILE = "suggestion_url_file";
	public static final String KEY_SUGGESTION_THEMATIC_ID = "suggestion_thematic_id";
	public static final String KEY_SUGGESTION_SUBJECT = "suggestion_subject";
	public static final String KEY_SUGGESTION_TEXT = "suggestion_text";
	public static final String KEY_SUGGESTION_NAME_USER = "suggestion_name_user";
	public static final String KEY_SUGGESTION_EMAIL_USER = "suggestion_email_user";
	public static final String KEY_SUGGESTION_PHONE_USER = "suggestion_phone_user";
	public static final String KEY_SUGGESTION_SENT_CODE = "suggestion_sent_code";
	public static final String KEY_SUGGESTION_DATE= "suggestion_date";
	/**
	 * Set to 1 by updateSuggestionSent when the send code is stored. Otherwise it holds whatever
	 * Suggestion.sent carried on insert.
	 */
	public static final String KEY_SUGGESTION_SENT = "suggestion_sent";
	public static final String KEY_SUGGESTION_TYPE_FILE = "suggestion_type_file";
	
	/**
	 * Columns from here down each have an alterTable method below for older tables.
	 * createTableSuggestions also declares all of them, so a freshly created table already has
	 * them.
	 */
	public static final String KEY_SUGGESTION_PARENT_ID = "suggestion_parent_id";
	public static final String KEY_SUGGESTION_SUGGESTION_TYPE = "suggestion_suggestion_type";
	public static final String KEY_SUGGESTION_USER_ID = "suggestion_user_id";
	public static final String KEY_SUGGESTION_REQUEST_STATE_ID = "suggestion_request_state_id";
	/**
	 * Written as 1 or 0 from a boolean. getSuggestions tests it against 1, together with
	 * is_approved, to show other users' rows.
	 */
	public static final String KEY_SUGGESTION_IS_PUBLIC = "suggestion_is_public";
	public static final String KEY_SUGGESTION_IS_APPROVED = "suggestion_is_approved";
	public static final String KEY_SUGGESTION_TYPE = "suggestion_type";
    public static final String KEY_SUGGESTION_DNI_USER = "suggestion_dni_user";
	public static final String KEY_SUGGESTION_SURNAMES_USER = "suggestion_surnames_user";
	

	//Nombre tablas estados peticion
	public static final String TABLE_REQUEST_STATES= "RequestStates";
	//Campos de la tabla estados peticion
	public static final String KEY_REQUEST_STATE_ID = "req_state_id";
	public static final String KEY_REQUEST_STATE_TITLE = "req_state_title";
	public static final String KEY_REQUEST_STATE_COLOR = "req_state_color";
	/**
	 * Holds RequestState.visible as an integer.
	 */
	public static final String KEY_REQUEST_STATE_VISIBLE = "req_state_visible";

	/**
	 * Crear tablas de la DB
	 * @param db
	 */
    public static void createAllTablesSuggestions(SQLiteDatabase db) {
        createTableSuggestions(db);
        createTableRequestStates(db);
    }


	/**
	 * Declares the complete current column set, including every column the alterTable methods add.
	 * A table built here must therefore not be passed to those migrations. Latitude, longitude and
	 * all ids are stored as text.
	 */
	public static void createTableSuggestions(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_SUGGESTIONS + "("
                + KEY_SUGGESTION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_SUGGESTION_ADDRESS + " VARCHAR, "
                + KEY_SUGGESTION_CITY + " VARCHAR, "
                + KEY_SUGGESTION_LATITUDE + " VARCHAR, "
                + KEY_SUGGESTION_LONGITUDE + " VARCHAR, "
                + KEY_SUGGESTION_URL_FILE + " VARCHAR, "
                + KEY_SUGGESTION_THEMATIC_ID + " VARCHAR, "
                + KEY_SUGGESTION_SUBJECT + " VARCHAR, "
                + KEY_SUGGESTION_TEXT + " TEXT, "
				+ KEY_SUGGESTION_NAME_USER + " VARCHAR, "
                + KEY_SUGGESTION_EMAIL_USER + " VARCHAR, "
                + KEY_SUGGESTION_PHONE_USER + " VARCHAR, "
				+ KEY_SUGGESTION_DNI_USER + " VARCHAR, "
				+ KEY_SUGGESTION_SURNAMES_USER + " VARCHAR, "
                + KEY_SUGGESTION_SENT_CODE + " VARCHAR, "
                + KEY_SUGGESTION_DATE + " DATETIME, "
                + KEY_SUGGESTION_SENT + " INTEGER, "
                + KEY_SUGGESTION_TYPE_FILE + " INTEGER, "
                +
				KEY_SUGGESTION_PARENT_ID + " VARCHAR, "
				+ KEY_SUGGESTION_SUGGESTION_TYPE + " VARCHAR, "+
		 		KEY_SUGGESTION_USER_ID+ " VARCHAR, "+
				KEY_SUGGESTION_REQUEST_STATE_ID + " VARCHAR, "+
		 		KEY_SUGGESTION_IS_PUBLIC + " INTEGER, "+
				KEY_SUGGESTION_TYPE + " INTEGER, "+
		 		KEY_SUGGESTION_IS_APPROVED + " INTEGER "+
		  ")");
	}

	/**
	 * The state id is a text primary key, so inserting an id that is already stored fails.
	 * addRequestStates relies on that failure to switch to an update.
	 */
	public static void createTableRequestStates(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_REQUEST_STATES + "("
				+ KEY_REQUEST_STATE_ID + " VARCHAR PRIMARY KEY, "
				+ KEY_REQUEST_STATE_TITLE + " VARCHAR, "
				+ KEY_REQUEST_STATE_COLOR + " VARCHAR, "
				+ KEY_REQUEST_STATE_VISIBLE + " INTEGER)");
	}





	/**
	 * SQLite rejects ADD COLUMN when the column already exists. Each of these migrations must
	 * therefore run once, and only on a Suggestions table created before that column was declared
	 * in createTableSuggestions. Rows already stored read NULL in the new column.
	 */
	public static void alterTableSuggestionsAddFieldParentId(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_SUGGESTIONS+
				" ADD COLUMN " + KEY_SUGGESTION_PARENT_ID + " VARCHAR");
	}

	public static void alterTableSuggestionsAddFieldSuggestionType(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_SUGGESTIONS+
				" ADD COLUMN " + KEY_SUGGESTION_SUGGESTION_TYPE + " VARCHAR");
	}

	public static void alterTableSuggestionsAddFieldUserId(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_SUGGESTIONS+
				" ADD COLUMN " + KEY_SUGGESTION_USER_ID + " VARCHAR");
	}

	public static void alterTableSuggestionsAddFieldRequestStateId(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_SUGGESTIONS+
				" ADD COLUMN " + KEY_SUGGESTION_REQUEST_STATE_ID + " VARCHAR");
	}

	public static void alterTableSuggestionsAddFieldIsPublic(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_SUGGESTIONS+
				" ADD COLUMN " + KEY_SUGGESTION_IS_PUBLIC + " INTEGER");
	}

	public static void alterTableSuggestionsAddFieldIsApproved(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_SUGGESTIONS+
				" ADD COLUMN " + KEY_SUGGESTION_IS_APPROVED + " INTEGER");
	}

	/**
	 * The DEFAULT clause fills 1 into every existing row, so old suggestions count as type 1 when
	 * getSuggestions filters by type. Tables built by createTableSuggestions carry no such
	 * default, and the insert methods always write the type explicitly.
	 */
	public static void alterTableSuggestionsAddFieldType(SQLiteDatabase db) {
		//por defecto le metemos 1
		db.execSQL("ALTER TABLE " + TABLE_SUGGESTIONS+
				" ADD COLUMN " + KEY_SUGGESTION_TYPE + " INTEGER DEFAULT 1");
	}

	/**
	 * SQLite adds one column per ALTER TABLE statement, so the two columns need two separate
	 * statements.
	 */
	public static void alterTableSuggestionsAddFieldsDNISurnames(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_SUGGESTIONS+
				" ADD COLUMN " + KEY_SUGGESTION_DNI_USER + " VARCHAR");

		db.execSQL("ALTER TABLE " + TABLE_SUGGESTIONS+
				" ADD COLUMN " + KEY_SUGGESTION_SURNAMES_USER + " VARCHAR");
	}

	/**
	 * Backfills rows that have no user id: each one gets the current MyApplication.USER_ID and
	 * parent id '0'. That makes them top-level suggestions owned by this user when getSuggestions
	 * filters. It needs the user_id and parent_id columns to exist, so it must run after those
	 * migrations. Rows that already have a user id keep both of their values.
	 */
	public static void updateMenuSuggestionsUserIdValue(SQLiteDatabase db) {
		db.execSQL("UPDATE " + TABLE_SUGGESTIONS+
				" SET " + KEY_SUGGESTION_USER_ID + " = '" +MyApplication.USER_ID+"', "+
				KEY_SUGGESTION_PARENT_ID+" = '0'"+
				" WHERE "+KEY_SUGGESTION_USER_ID+
				" IS NULL ");
	}


	//######################
	//TABLA SUGGESTIONS
	//######################
	/**
	 * Abrir transaccion e insertar registro en tabla sugerencias
	 * @param mySuggestion
	 */
	public static void addSuggestion(Suggestion mySuggestion, SQLiteDatabase db) {
		// Any failure, including an id that is already stored, is caught and logged. The
		// transaction then ends without being marked successful, so nothing is written and the
		// caller sees no exception.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_SUGGESTION_ID, mySuggestion.id);
			values.put(KEY_SUGGESTION_ADDRESS, mySuggestion.address);
			values.put(KEY_SUGGESTION_CITY, mySuggestion.city);
			values.put(KEY_SUGGESTION_LATITUDE, mySuggestion.latitude);
			values.put(KEY_SUGGESTION_LONGITUDE, mySuggestion.longitude);
			values.put(KEY_SUGGESTION_URL_FILE, mySuggestion.url_file);
			values.put(KEY_SUGGESTION_THEMATIC_ID, mySuggestion.thematic_id);
			values.put(KEY_SUGGESTION_SUBJECT, mySuggestion.subject);
			values.put(KEY_SUGGESTION_TEXT, mySuggestion.text);
			values.put(KEY_SUGGESTION_NAME_USER, mySuggestion.name_user);
			values.put(KEY_SUGGESTION_EMAIL_USER, mySuggestion.email_user);
			values.put(KEY_SUGGESTION_DNI_USER, mySuggestion.dni_user);
			values.put(KEY_SUGGESTION_SURNAMES_USER, mySuggestion.surnames_user);
			values.put(KEY_SUGGESTION_PHONE_USER, mySuggestion.phone_user);
			values.put(KEY_SUGGESTION_SENT_CODE, mySuggestion.sent_code);
			values.put(KEY_SUGGESTION_DATE, mySuggestion.date_suggestion);
			values.put(KEY_SUGGESTION_SENT, mySuggestion.sent);
			values.put(KEY_SUGGESTION_TYPE_FILE, mySuggestion.type_file);
			values.put(KEY_SUGGESTION_PARENT_ID, mySuggestion.parent_id);
			values.put(KEY_SUGGESTION_SUGGESTION_TYPE, mySuggestion.suggestion_type);
			values.put(KEY_SUGGESTION_USER_ID, mySuggestion.user_id);
			values.put(KEY_SUGGESTION_REQUEST_STATE_ID, mySuggestion.request_state_id);
			// Booleans go in as 1 or 0 because the columns are INTEGER. Both read methods turn
			// only a stored 1 back into true.
			values.put(KEY_SUGGESTION_IS_PUBLIC, mySuggestion.is_public ? 1 : 0);
			values.put(KEY_SUGGESTION_IS_APPROVED, mySuggestion.is_approved ? 1 : 0);
			values.put(KEY_SUGGESTION_TYPE, mySuggestion.type);

			db.insertOrThrow(TABLE_SUGGESTIONS, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("Error suggestion", "Error while trying to add suggestion to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Upserts a whole list in one transaction. Each suggestion is inserted, and if its id is
	 * already stored the insert fails and the same values overwrite that row instead. For ids 7
	 * and 9 with 7 already present, 9 is inserted and row 7 is updated. An empty list commits an
	 * empty transaction.
	 */
	public static void addSuggestions(ArrayList<Suggestion> mySuggestions, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// One ContentValues is reused for every item. This gives correct rows only because
			// every key is put again on each pass; a column that was put conditionally would keep
			// the previous item's value.
			ContentValues values = new ContentValues();
			for (Suggestion mySuggestion : mySuggestions) {
				values.put(KEY_SUGGESTION_ID, mySuggestion.id);
				values.put(KEY_SUGGESTION_ADDRESS, mySuggestion.address);
				values.put(KEY_SUGGESTION_CITY, mySuggestion.city);
				values.put(KEY_SUGGESTION_LATITUDE, mySuggestion.latitude);
				values.put(KEY_SUGGESTION_LONGITUDE, mySuggestion.longitude);
				values.put(KEY_SUGGESTION_URL_FILE, mySuggestion.url_file);
				values.put(KEY_SUGGESTION_THEMATIC_ID, mySuggestion.thematic_id);
				values.put(KEY_SUGGESTION_SUBJECT, mySuggestion.subject);
				values.put(KEY_SUGGESTION_TEXT, mySuggestion.text);
				values.put(KEY_SUGGESTION_NAME_USER, mySuggestion.name_user);
				values.put(KEY_SUGGESTION_EMAIL_USER, mySuggestion.email_user);
				values.put(KEY_SUGGESTION_DNI_USER, mySuggestion.dni_user);
				values.put(KEY_SUGGESTION_SURNAMES_USER, mySuggestion.surnames_user);
				values.put(KEY_SUGGESTION_PHONE_USER, mySuggestion.phone_user);
				values.put(KEY_SUGGESTION_SENT_CODE, mySuggestion.sent_code);
				values.put(KEY_SUGGESTION_DATE, mySuggestion.date_suggestion);
				values.put(KEY_SUGGESTION_SENT, mySuggestion.sent);
				values.put(KEY_SUGGESTION_TYPE_FILE, mySuggestion.type_file);
				values.put(KEY_SUGGESTION_PARENT_ID, mySuggestion.parent_id);
				values.put(KEY_SUGGESTION_SUGGESTION_TYPE, mySuggestion.suggestion_type);
				values.put(KEY_SUGGESTION_USER_ID, mySuggestion.user_id);
				values.put(KEY_SUGGESTION_REQUEST_STATE_ID, mySuggestion.request_state_id);
				values.put(KEY_SUGGESTION_IS_PUBLIC, mySuggestion.is_public ? 1 : 0);
				values.put(KEY_SUGGESTION_IS_APPROVED, mySuggestion.is_approved ? 1 : 0);
				values.put(KEY_SUGGESTION_TYPE, mySuggestion.type);

				// insertOrThrow signals a key conflict by throwing SQLException, and the inner
				// catch turns that into an update of the row with the same id. The -1 check
				// handles an insert that reports failure without throwing.
				try {
					long insertCode = db.insertOrThrow(TABLE_SUGGESTIONS, null, values);
					if (insertCode == -1)
						db.update(TABLE_SUGGESTIONS, values, KEY_SUGGESTION_ID + " = ? ", new String[]{mySuggestion.id});
				} catch (SQLException e) {
					e.printStackTrace();
					// If this update throws, the exception escapes to the outer catch.
					// setTransactionSuccessful is then skipped, and every item of the batch is
					// rolled back, not just this one.
					db.update(TABLE_SUGGESTIONS, values, KEY_SUGGESTION_ID + " = ? ", new String[]{mySuggestion.id});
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
	 * Modificar suggestion
	 * @param mySuggestion
	 */
	public static void updateSuggestion(Suggestion mySuggestion, SQLiteDatabase db) {
		// Rewrites every column of the row whose id equals mySuggestion.id. If no row has that id,
		// update changes nothing and the transaction still commits.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_SUGGESTION_ID, mySuggestion.id);
			values.put(KEY_SUGGESTION_ADDRESS, mySuggestion.address);
			values.put(KEY_SUGGESTION_CITY, mySuggestion.city);
			values.put(KEY_SUGGESTION_LATITUDE, mySuggestion.latitude);
			values.put(KEY_SUGGESTION_LONGITUDE, mySuggestion.longitude);
			values.put(KEY_SUGGESTION_URL_FILE, mySuggestion.url_file);
			values.put(KEY_SUGGESTION_THEMATIC_ID, mySuggestion.thematic_id);
			values.put(KEY_SUGGESTION_SUBJECT, mySuggestion.subject);
			values.put(KEY_SUGGESTION_TEXT, mySuggestion.text);
			values.put(KEY_SUGGESTION_NAME_USER, mySuggestion.name_user);
			values.put(KEY_SUGGESTION_EMAIL_USER, mySuggestion.email_user);
			values.put(KEY_SUGGESTION_DNI_USER, mySuggestion.dni_user);
			values.put(KEY_SUGGESTION_SURNAMES_USER, mySuggestion.surnames_user);
			values.put(KEY_SUGGESTION_PHONE_USER, mySuggestion.phone_user);
			values.put(KEY_SUGGESTION_SENT_CODE, mySuggestion.sent_code);
			values.put(KEY_SUGGESTION_DATE, mySuggestion.date_suggestion);
			values.put(KEY_SUGGESTION_SENT, mySuggestion.sent);
			values.put(KEY_SUGGESTION_TYPE_FILE, mySuggestion.type_file);
			values.put(KEY_SUGGESTION_PARENT_ID, mySuggestion.parent_id);
			values.put(KEY_SUGGESTION_SUGGESTION_TYPE, mySuggestion.suggestion_type);
			values.put(KEY_SUGGESTION_USER_ID, mySuggestion.user_id);
			values.put(KEY_SUGGESTION_REQUEST_STATE_ID, mySuggestion.request_state_id);
			values.put(KEY_SUGGESTION_IS_PUBLIC, mySuggestion.is_public ? 1 : 0);
			values.put(KEY_SUGGESTION_IS_APPROVED, mySuggestion.is_approved ? 1 : 0);
			values.put(KEY_SUGGESTION_TYPE, mySuggestion.type);

			db.update(TABLE_SUGGESTIONS, values, KEY_SUGGESTION_ID + " = ?",
					new String[]{mySuggestion.id});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Error suggestion", "Error while trying to update suggestion to database");
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Guarda el codigo de envio, marca la sugerencia como enviada
	 * y cambia su ID por el indicado
	 * @param mySuggestion
	 * @param id
	 * @param db
	 */
	public static void updateSuggestionSent(Suggestion mySuggestion, String id, SQLiteDatabase db) {
		// Changes only sent_code, sent and id. The WHERE clause matches the old mySuggestion.id
		// while the new id is written, so a row stored as 5 becomes the row with the given id,
		// e.g. 120. The object's own id field is not touched here, so later lookups must use the
		// new id.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_SUGGESTION_SENT_CODE, mySuggestion.sent_code);
			values.put(KEY_SUGGESTION_ID, id);
			values.put(KEY_SUGGESTION_SENT, 1);
			db.update(TABLE_SUGGESTIONS, values, KEY_SUGGESTION_ID + " = ?",
					new String[]{mySuggestion.id});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Error suggestion", "Error while trying to update suggestion sent to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Abrir transaccion y eliminar registro en la tabla sugerencias
	 * @param id
	 */
	public static void deleteSuggestion(String id, SQLiteDatabase db) {
		// Removes only the row with this id. Child rows whose parent id equals it stay stored. An
		// unknown id deletes nothing and still commits.
		db.beginTransaction();
		try {
			db.delete(TABLE_SUGGESTIONS, KEY_SUGGESTION_ID + " = ?",
					new String[]{id});
			db.setTransactionSuccessful();
		}
		catch (Exception e){
			e.printStackTrace();
			Log.d("Error suggestion", "Error while trying to suggestion to database");
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Takes the ids as one comma-separated string and binds each one as its own argument. For
	 * example, "12, 15 ,20" becomes ["12","15","20"] and the clause suggestion_id IN (?,?,?). A
	 * null string throws inside the try, is logged, and deletes nothing.
	 */
	public static void deleteVariousSuggestion(String idSQL, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			String[] ids = idSQL.split(",");
			for (int i = 0; i < ids.length; i++)
				ids[i] = ids[i].trim();
			db.delete(TABLE_SUGGESTIONS, KEY_SUGGESTION_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")",
					ids);
			db.setTransactionSuccessful();
		}
		catch (Exception e){
			e.printStackTrace();
			Log.d("Error suggestion", "Error while trying to suggestion to database");
		}finally{
			db.endTransaction();
		}
	}


	/*
	false: No existe
	true: existe
	 */
	public static boolean existeSuggestion(String id, SQLiteDatabase db) {
		// Returns true when at least one row has this id. Only the cursor's row count is used, and
		// the cursor is closed before returning.
		Cursor numRows = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
				TABLE_SUGGESTIONS, KEY_SUGGESTION_ID), new String[]{String.valueOf(id)});
		int num = numRows.getCount();
		if (numRows != null && !numRows.isClosed())
			numRows.close();

		boolean exist = num > 0;
		return exist;
	}





	/**
	 * Obtener sugerencias padres
	 * @param monitor
	 * @param db
	 * @return
	 */
	public static ArrayList<Suggestion> getParentSuggestions(boolean monitor, SQLiteDatabase db) {
		// Parents are the rows with parent id "0", the same value updateMenuSuggestionsUserIdValue
		// gives backfilled rows. No text or type filter applies.
		return DB_Suggestions.getSuggestions(monitor, "0", null, null, db);
	}
	/**
	 * Obtener sugerencias padres por filtro
	 * @param monitor
	 * @param textToSearch
	 * @param db
	 * @return
	 */
	public static ArrayList<Suggestion> getParentSuggestionsFiltered(boolean monitor, String textToSearch, String suggestionTypes, SQLiteDatabase db) {
		// suggestionTypes is a comma-separated list of type values such as "1,3". Null or empty
		// applies no type filter.
		return DB_Suggestions.getSuggestions(monitor,"0", textToSearch, suggestionTypes, db);
	}
	/**
	 * Obtener subsugerencias
	 * @param monitor
	 * @param parentId
	 * @param db
	 * @return
	 */
	public static ArrayList<Suggestion> getChildSuggestions(boolean monitor, String parentId, SQLiteDatabase db) {
		// The list also holds the parent row itself, because getSuggestions matches idPadre
		// against the id column as well as the parent id column.
		return DB_Suggestions.getSuggestions(monitor,parentId, null, null, db);
	}


	/**
	 * Obtener Sugerencias por IdPadre
	 * @param idPadre 0 para saber los padres, el ID del padre para sacar sus hijos
	 * @return
	 */
	public static ArrayList<Suggestion> getSuggestions(boolean monitor, String idPadre, String textToSearch, String suggestionTypes, SQLiteDatabase db) {
		// Builds one parameterised SELECT whose arguments are bound in a fixed order: parent id
		// twice, search pattern twice, then one argument per type value. The ? placeholders in the
		// query string must keep that same order.
		ArrayList<Suggestion> mySuggestions = new ArrayList<Suggestion>();
		// Select
		if (TextUtils.isEmpty(textToSearch))
			textToSearch = "";
		// Single quotes are stripped and the text is wrapped in %. Null or empty text gives "%%",
		// which matches any non-null subject or text, while "Bache" gives "%Bache%". The pattern
		// then passes through lower() before SQLite's LIKE compares it.
		String likeArg = "%" + textToSearch.replace("'", "") + "%";
		String parentArg = String.valueOf(idPadre);
		ArrayList<String> queryArgs = new ArrayList<String>();
		queryArgs.add(parentArg);
		queryArgs.add(parentArg);
		queryArgs.add(likeArg);
		queryArgs.add(likeArg);
		StringBuilder typePlaceholders = new StringBuilder();
		// For "1, 3" the loop builds placeholders "?,?" and adds "1" and "3" as arguments after
		// the four fixed ones. A null or empty list adds no type clause, so rows of every type are
		// returned.
		if (!TextUtils.isEmpty(suggestionTypes)) {
			for (String suggestionType : suggestionTypes.split(",")) {
				if (typePlaceholders.length() > 0)
					typePlaceholders.append(",");
				typePlaceholders.append("?");
				queryArgs.add(suggestionType.trim());
			}
		}
		// The clause (parent_id = ? OR id = ?) returns the children of idPadre together with the
		// row whose id is idPadre. The search clause keeps a row when either its subject or its
		// text matches. With monitor true, only rows of MyApplication.USER_ID qualify; otherwise
		// the user's own rows plus other users' rows that are both public and approved. Results
		// are sorted by date, newest first.
		String selectQuery = String.format("SELECT * FROM %s WHERE (%s = ? OR %s = ?) AND (%s LIKE lower(?) OR %s LIKE lower(?))" +
				(monitor ? "AND " + KEY_SUGGESTION_USER_ID + " = '" + MyApplication.USER_ID + "' " : "AND (" + KEY_SUGGESTION_USER_ID + " = '" + MyApplication.USER_ID + "' " + "OR (" + KEY_SUGGESTION_USER_ID + " <> '" + MyApplication.USER_ID + "' AND " + KEY_SUGGESTION_IS_PUBLIC + " = 1 AND " + KEY_SUGGESTION_IS_APPROVED + " = 1)) ") +
				(typePlaceholders.length() > 0 ? "AND " + KEY_SUGGESTION_TYPE + " IN (" + typePlaceholders + ") " : "") +
				"ORDER BY %s DESC",
				TABLE_SUGGESTIONS,
				KEY_SUGGESTION_PARENT_ID, KEY_SUGGESTION_ID,
				KEY_SUGGESTION_SUBJECT,
				KEY_SUGGESTION_TEXT,
				KEY_SUGGESTION_DATE);
		// Execute Query
		Cursor cursor = db.rawQuery(selectQuery, queryArgs.toArray(new String[queryArgs.size()]));
		try {

			// Obtenemos los datos
			if (cursor.moveToFirst()) {
				do {

					// Columns are looked up by name, so the order of columns that SELECT * returns
					// does not affect the mapping.
					String id = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_ID));
					String address = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_ADDRESS));
					String city = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_CITY));
					String latitude = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_LATITUDE));
					String longitude = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_LONGITUDE));
					String url_file = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_URL_FILE));
					String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_THEMATIC_ID));
					String subject = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_SUBJECT));
					String text = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_TEXT));
					String name_user = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_NAME_USER));
					String email_user = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_EMAIL_USER));
					String dni_user = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_DNI_USER));
					String surnames_user = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_SURNAMES_USER));
					String phone_user = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_PHONE_USER));
					String sent_code = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_SENT_CODE));
					String date = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_DATE));
					int sent = cursor.getInt(cursor.getColumnIndex(KEY_SUGGESTION_SENT));
					int type_file = cursor.getInt(cursor.getColumnIndex(KEY_SUGGESTION_TYPE_FILE));
					String parent_id = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_PARENT_ID));
					String user_id = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_USER_ID));
					String request_state_id = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_REQUEST_STATE_ID));
					// A boolean is true only when the stored value is exactly 1.
					boolean is_public = cursor.getInt(cursor.getColumnIndex(KEY_SUGGESTION_IS_PUBLIC)) == 1;
					boolean is_approved = cursor.getInt(cursor.getColumnIndex(KEY_SUGGESTION_IS_APPROVED)) == 1;
					int type = cursor.getInt(cursor.getColumnIndex(KEY_SUGGESTION_TYPE));

					Suggestion mySuggestion = new Suggestion(id, address, city,
							latitude, longitude, url_file, thematic_id,
							subject, text, name_user, email_user, phone_user,
							sent_code, date, sent, type_file,
							parent_id, user_id, request_state_id,
							is_public, is_approved, type);
					// The constructor has no parameters for dni or surnames, so those two fields
					// are set on the object after it is built.
					mySuggestion.dni_user = dni_user;
					mySuggestion.surnames_user = surnames_user;

					mySuggestions.add(mySuggestion);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// A failure partway through is logged, and the rows read so far are still returned, so
			// a caller may get a partial list instead of an error.
			Log.e("Error SQL_SUGGESTIONS", "Error getSuggestions");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return mySuggestions;
	}

	/**
	 * Returns null both when no row has this id and when any step of the read fails. Only the
	 * first matching row is read.
	 */
	public static Suggestion getSuggestionById(String id, SQLiteDatabase db) {
		Suggestion mySuggestion = null;
		// Select
		String selectQuery = String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC",
				TABLE_SUGGESTIONS,
				KEY_SUGGESTION_ID,
				KEY_SUGGESTION_DATE);
		// Execute Query
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
		try {

			// Obtenemos los datos
			if (cursor.moveToFirst()) {

				String idSug = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_ID));
				String address = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_ADDRESS));
				String city = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_CITY));
				String latitude = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_LATITUDE));
				String longitude = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_LONGITUDE));
				String url_file = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_URL_FILE));
				String thematic_id = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_THEMATIC_ID));
				String subject = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_SUBJECT));
				String text = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_TEXT));
				String name_user = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_NAME_USER));
				String email_user = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_EMAIL_USER));
				String dni_user = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_DNI_USER));
				String surnames_user = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_SURNAMES_USER));
				String phone_user = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_PHONE_USER));
				String sent_code = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_SENT_CODE));
				String date = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_DATE));
				int sent = cursor.getInt(cursor.getColumnIndex(KEY_SUGGESTION_SENT));
				int type_file = cursor.getInt(cursor.getColumnIndex(KEY_SUGGESTION_TYPE_FILE));
				String parent_id = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_PARENT_ID));
				cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_SUGGESTION_TYPE));
				String user_id = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_USER_ID));
				String request_state_id = cursor.getString(cursor.getColumnIndex(KEY_SUGGESTION_REQUEST_STATE_ID));
				boolean is_public = cursor.getInt(cursor.getColumnIndex(KEY_SUGGESTION_IS_PUBLIC)) == 1;
				boolean is_approved = cursor.getInt(cursor.getColumnIndex(KEY_SUGGESTION_IS_APPROVED)) == 1;
				int type = cursor.getInt(cursor.getColumnIndex(KEY_SUGGESTION_TYPE));

				mySuggestion = new Suggestion(idSug, address, city,
						latitude, longitude, url_file, thematic_id,
						subject, text, name_user, email_user, phone_user,
						sent_code, date, sent, type_file,
						parent_id, user_id, request_state_id,
						is_public, is_approved, type);
				mySuggestion.dni_user = dni_user;
				mySuggestion.surnames_user = surnames_user;

				// The thematic title comes from another table through DB_Thematic. If that lookup
				// throws, the catch below sets the result to null, so the whole suggestion is
				// dropped.
				mySuggestion.thematic_name = DB_Thematic.getThematicById(thematic_id, db).title;
			}

		} catch (Exception e) {
			Log.e("Error SQL_SUGGESTION", "Error getSuggestionById");
			e.printStackTrace();
			// Ante cualquier error no se devuelve la sugerencia
			mySuggestion = null;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return mySuggestion;
	}




	//######################
	//TABLA REQUEST STATES
	//######################
	/**
	 * Abrir transaccion e insertar registros en tabla estados peticion
	 * @param myRequestStates
	 */
	public static void addRequestStates(ArrayList<RequestState> myRequestStates, SQLiteDatabase db) {
		// Same upsert pattern as addSuggestions. A duplicate state id makes the insert throw, and
		// the values then overwrite the stored state. A failing update rolls back the whole list.
		// The ContentValues is reused and stays correct only while all four keys are put on every
		// pass.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (RequestState myRequestState : myRequestStates) {
				values.put(KEY_REQUEST_STATE_ID, myRequestState.id);
				values.put(KEY_REQUEST_STATE_TITLE, myRequestState.title);
				values.put(KEY_REQUEST_STATE_COLOR, myRequestState.colour);
				values.put(KEY_REQUEST_STATE_VISIBLE, myRequestState.visible);

				try {
					long insertCode = db.insertOrThrow(TABLE_REQUEST_STATES, null, values);
					if (insertCode == -1)
						db.update(TABLE_REQUEST_STATES, values, KEY_REQUEST_STATE_ID + " = ? ", new String[]{myRequestState.id});
				} catch (SQLException e) {
					e.printStackTrace();
					db.update(TABLE_REQUEST_STATES, values, KEY_REQUEST_STATE_ID + " = ? ", new String[]{myRequestState.id});
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("Error addSettings", "Error while trying to add REQUEST_STATES to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Abrir transaccion y eliminar registro en la tabla estados peticion
	 * @param id
	 */
	public static void deleteRequestState(String id, SQLiteDatabase db) {
		// Suggestions whose request_state_id points to this state are left unchanged. An unknown
		// id deletes nothing and still commits.
		db.beginTransaction();
		try {
			db.delete(TABLE_REQUEST_STATES, KEY_REQUEST_STATE_ID + " = ?",
					new String[]{id});
			db.setTransactionSuccessful();
		}
		catch (Exception e){
			e.printStackTrace();
			Log.d("Error suggestion", "Error while trying to REQ_STATE to database");
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Splits and trims the ids like deleteVariousSuggestion, so "a, b" becomes ["a","b"] and binds
	 * to IN (?,?).
	 */
	public static void deleteVariousRequestState(String idSQL, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			String[] ids = idSQL.split(",");
			for (int i = 0; i < ids.length; i++)
				ids[i] = ids[i].trim();
			db.delete(TABLE_REQUEST_STATES, KEY_REQUEST_STATE_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")",
					ids);
			db.setTransactionSuccessful();
		}
		catch (Exception e){
			e.printStackTrace();
			Log.d("Error suggestion", "Error while trying to REQ_STATE to database");
		}finally{
			db.endTransaction();
		}
	}


	/**
	 * Returns true when at least one state has this id, using only the cursor's row count.
	 */
	public static boolean existeRequestState(String id, SQLiteDatabase db) {
		Cursor numRows = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",
				TABLE_REQUEST_STATES, KEY_REQUEST_STATE_ID), new String[]{String.valueOf(id)});
		int num = numRows.getCount();
		if (numRows != null && !numRows.isClosed())
			numRows.close();

		boolean exist = num > 0;
		return exist;
	}

	/**
	 * Returns null when the id is not stored or when the read fails.
	 */
	public static RequestState getRequestStateById(String id, SQLiteDatabase db) {
		RequestState myRequestState = null;
		// Select
		String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?",
				TABLE_REQUEST_STATES,
				KEY_REQUEST_STATE_ID);
		// Execute Query
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
		try {

			// Obtenemos los datos
			if (cursor.moveToFirst()) {

				String idRS = cursor.getString(cursor.getColumnIndex(KEY_REQUEST_STATE_ID));
				String title= cursor.getString(cursor.getColumnIndex(KEY_REQUEST_STATE_TITLE));
				String colour= cursor.getString(cursor.getColumnIndex(KEY_REQUEST_STATE_COLOR));
				int visible= cursor.getInt(cursor.getColumnIndex(KEY_REQUEST_STATE_VISIBLE));

				// The constructor takes visible before colour, the reverse of the column order, so
				// the arguments must not simply follow the table layout.
				myRequestState = new RequestState(idRS, title, visible, colour);
			}

		} catch (Exception e) {
			Log.e("Error REQUEST STATES", "Error getRequestStateById");
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return myRequestState;
	}
}
