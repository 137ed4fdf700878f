/*
 * Maps Publication objects to and from a SQLite "Publications" table keyed by a text id, using an
 * open SQLiteDatabase supplied by the caller. The schema methods build or extend the table. Each
 * write method wraps its work in a transaction that commits only if setTransactionSuccessful is
 * reached, and it logs any exception instead of throwing it, so a failed write rolls back without
 * the caller knowing. The three list and lookup queries return only rows whose date is not later
 * than DATETIME('now'). The two list queries also filter by
 * MyApplication.application_menu_entry_selected and cap their results with a limit read from the
 * Settings row keyed 'publicationsLimit'.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.publications.models.Publication;

import java.util.ArrayList;

public class DB_Publication  {
	/**
	 * DB CONTSTANTS
	 */
	public static final String TABLE_PUBLICATIONS = "Publications";
	/**
	 * The id column is the primary key and is declared VARCHAR, so every lookup by id compares
	 * text values.
	 */
	public static final String KEY_PUBLICATION_ID = "publication_id";
	public static final String KEY_PUBLICATION_TITLE = "publication_title";
    public static final String KEY_PUBLICATION_DATE = "publication_date";
    /**
     * Rows may hold NULL here; the list queries treat NULL as matching any selected menu entry.
     */
    public static final String KEY_PUBLICATION_APPLICATION_MENU_ENTRY = "publication_app_menu_entry";
	public static final String KEY_PUBLICATION_URL_IMAGE = "publication_url_image";
	public static final String KEY_PUBLICATION_URL_FILE = "publication_url_file";
	public static final String KEY_PUBLICATION_FILE_SIZE= "publication_file_size";
	/**
	 * CREACION DE LA TABLA PUBLICATIONS
	 * @param db
	 */
	public static void createTablePublications(SQLiteDatabase db) {
		// The date column is compared as text against DATETIME('now'), which yields UTC in
		// 'YYYY-MM-DD HH:MM:SS' form, so stored dates must use that form to filter and sort
		// correctly.
		String CREATE_TABLE_PUBLICATIONS = "CREATE TABLE " + DB_Publication.TABLE_PUBLICATIONS 
				+ "("
				+ DB_Publication.KEY_PUBLICATION_ID 				+ " VARCHAR PRIMARY KEY, " 
                + DB_Publication.KEY_PUBLICATION_TITLE 	        + " VARCHAR, " 
				+ DB_Publication.KEY_PUBLICATION_DATE 				+ " DATETIME, "  
                + DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY 	+ " VARCHAR, " 
				+ DB_Publication.KEY_PUBLICATION_URL_IMAGE 				+ " VARCHAR, " 
				+ DB_Publication.KEY_PUBLICATION_URL_FILE 				+ " VARCHAR, " 
				+ DB_Publication.KEY_PUBLICATION_FILE_SIZE 				+ " VARCHAR" 
				+ ")";
		// There is no IF NOT EXISTS, so running this on a database that already has the table
		// throws an SQLException.
		db.execSQL(CREATE_TABLE_PUBLICATIONS);
    }

    /**
     * ADD APPLICATION MENU ENTRY FIELD ONTO TABLE
     */
    public static void alterTablePublicationsAddFieldAppMenuEntry(SQLiteDatabase db) {
        // The column is already part of createTablePublications, so this only suits tables created
        // without it; on a table that has the column, SQLite rejects the duplicate column.
        String ALTER_TABLE_PUBLICATIONS = "ALTER TABLE " + DB_Publication.TABLE_PUBLICATIONS + " ADD COLUMN " + DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY + " VARCHAR";
        db.execSQL(ALTER_TABLE_PUBLICATIONS);
    }

	/**
	 * Agregar publication
	 * 
	 * @param publication
	 */
	public static void addPublication(Publication publication, SQLiteDatabase db) {
		// insertOrThrow throws on a duplicate id, so control jumps to the catch and
		// setTransactionSuccessful is skipped. endTransaction then rolls back, and the existing
		// row stays unchanged.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(DB_Publication.KEY_PUBLICATION_ID, 				publication.id);
			values.put(DB_Publication.KEY_PUBLICATION_TITLE, 				publication.title);
			values.put(DB_Publication.KEY_PUBLICATION_DATE, 			publication.publication_date);
            values.put(DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY, 			publication.application_menu_entry);
			values.put(DB_Publication.KEY_PUBLICATION_URL_IMAGE, 			publication.url_image);
			values.put(DB_Publication.KEY_PUBLICATION_URL_FILE, 			publication.url_file);
			values.put(DB_Publication.KEY_PUBLICATION_FILE_SIZE, 			publication.file_size);
			db.insertOrThrow(DB_Publication.TABLE_PUBLICATIONS, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("Error publication", "Error while trying to add publication to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Agregar publications, actualizando las que ya existen
	 * 
	 * @param publications
	 */
    public static void addPublications(ArrayList<Publication> publications, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// One ContentValues is reused for every item; all seven keys are overwritten on each
			// pass, so no value carries over from the previous publication.
			ContentValues values = new ContentValues();
			for (Publication publication : publications) {
				values.put(DB_Publication.KEY_PUBLICATION_ID, publication.id);
				values.put(DB_Publication.KEY_PUBLICATION_TITLE, publication.title);
				values.put (DB_Publication.KEY_PUBLICATION_DATE, publication.publication_date);
                values.put (DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY, publication.application_menu_entry);
				values.put (DB_Publication.KEY_PUBLICATION_URL_IMAGE, publication.url_image);
				values.put (DB_Publication.KEY_PUBLICATION_URL_FILE, publication.url_file);
				values.put (DB_Publication.KEY_PUBLICATION_FILE_SIZE, publication.file_size);
				try{
					// This is an upsert per item: on a key conflict, either this -1 branch or the
					// catch below updates the row with the same id. Example: for ids "a" (new) and
					// "b" (stored), "a" is inserted and "b" is overwritten.
					if (db.insertOrThrow(DB_Publication.TABLE_PUBLICATIONS, null, values) == -1) {
						db.update(DB_Publication.TABLE_PUBLICATIONS, values, DB_Publication.KEY_PUBLICATION_ID + " = ? ", new String[] { publication.id });
					}
				}catch (SQLException e) {
					e.printStackTrace();
					// If this update throws, the exception escapes to the outer catch, so the
					// whole batch is rolled back, including rows that were already inserted.
					db.update(DB_Publication.TABLE_PUBLICATIONS, values, DB_Publication.KEY_PUBLICATION_ID + " = ? ", new String[] { publication.id });
				}
			}
			// The commit is reached only after every item has been written, so the batch is all or
			// nothing.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("Error publications", "Error while trying to add publications to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Overwrites all seven columns of the row whose id matches publication.id; if no row matches,
	 * nothing is written and no row is added.
	 */
	public static void updatePublication(Publication publication, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put (DB_Publication.KEY_PUBLICATION_ID, 					publication.id);
			values.put (DB_Publication.KEY_PUBLICATION_TITLE, 					publication.title);
			values.put (DB_Publication.KEY_PUBLICATION_DATE, 				publication.publication_date);
            values.put (DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY, 				publication.application_menu_entry);
			values.put (DB_Publication.KEY_PUBLICATION_URL_IMAGE, 				publication.url_image);
			values.put (DB_Publication.KEY_PUBLICATION_URL_FILE, 				publication.url_file);
			values.put (DB_Publication.KEY_PUBLICATION_FILE_SIZE, 				publication.file_size);
			db.update 	(DB_Publication.TABLE_PUBLICATIONS, values, DB_Publication.KEY_PUBLICATION_ID +" = ?", new String[]{ publication.id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Error publication", "Error while trying to update publication to database");
		} finally {
			db.endTransaction();
		}
	}

	public static void deletePublication(String idPublication, SQLiteDatabase db) {
		db.beginTransaction();
		try {

			// An id with no matching row deletes nothing and raises no error.
			db.delete(DB_Publication.TABLE_PUBLICATIONS, DB_Publication.KEY_PUBLICATION_ID +" = ?", new String[]{ idPublication });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Error publication", "Error while trying to publication to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Takes a comma-separated id list. Example: "a, b,c" is trimmed to ["a","b","c"], which gives
	 * "IN (?,?,?)", with each id bound as a parameter.
	 */
	public static void deleteVariousPublication(String datos, SQLiteDatabase db) {
		
			db.beginTransaction();
			try {
				
				// A null datos throws here inside the try, so the exception is logged and nothing
				// is deleted.
				String[] ids = datos.split(",");
				StringBuilder placeholders = new StringBuilder();
				for (int i = 0; i < ids.length; i++) {
					ids[i] = ids[i].trim();
					placeholders.append(i == 0 ? "?" : ",?");
				}
				db.delete(DB_Publication.TABLE_PUBLICATIONS, DB_Publication.KEY_PUBLICATION_ID +" IN (" + placeholders + ")", ids);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Error publication", "Error while trying to publication to database");
			} finally {
				db.endTransaction();
			}
	}
	
	/**
	 * COMPRUEBA SI EXISTE LA PUBLICACION CON EL ID DADO
	 * @param idPublication
	 */

	public static boolean existePublication(String idPublication,SQLiteDatabase db){
		int count = 0;
		Cursor cursor = null;
        // No date filter is applied, so future-dated rows count as existing. A null id becomes the
        // text "null" through String.valueOf.
        cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", 
        		DB_Publication.TABLE_PUBLICATIONS, 
        		DB_Publication.KEY_PUBLICATION_ID),new String[]{ String.valueOf(idPublication) });
        // The count is read before the cursor is closed; the method returns true for one or more
        // matches.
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
     * GET ALL PUBLICATIONS WITH APPLICATION MENU ENTRY IS NULL OR EQUAL TO
     * VALUE OF GLOBAL APPLICATION VARIABLE ($application_menu_entry_selected)
     * @db
     * @return
     */
    public static ArrayList<Publication> getPublications(SQLiteDatabase db) {
        ArrayList<Publication> publications = new ArrayList<Publication>();
        // Keeps rows dated now or earlier whose menu entry equals the selected entry or is NULL,
        // returns them newest first, and caps the count with the setting_value of the
        // 'publicationsLimit' row in Settings.
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s " +
                        "WHERE %s <= DATETIME('now') AND (%s = ? OR %s IS NULL) " +
                        "ORDER BY %s DESC LIMIT (SELECT %s FROM %s WHERE %s = 'publicationsLimit')",
				DB_Publication.TABLE_PUBLICATIONS,
                DB_Publication.KEY_PUBLICATION_DATE,
                DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY,
                DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY,
				DB_Publication.KEY_PUBLICATION_DATE,
                "setting_value",
				"Settings",
				"setting_key"),new String[]{ String.valueOf(MyApplication.application_menu_entry_selected) });
        try {
            if (cursor.moveToFirst()){
                do {
                    // Columns are looked up by name, so the result does not depend on column order
                    // in the table.
                    String _publication_id = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_ID));
                    String _publication_title = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_TITLE));
                    String _publication_date = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_DATE));
                    String _publication_application_menu_entry = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY));
                    String _publication_url_image = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_URL_IMAGE));
                    String _publication_url_file = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_URL_FILE));
                    String _publication_file_size = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_FILE_SIZE));
                    // url_file is passed before url_image, which is the reverse of the column
                    // order; the argument order has to match the Publication constructor.
                    Publication t = new Publication(_publication_id,_publication_title,_publication_date,_publication_application_menu_entry,_publication_url_file,_publication_url_image,_publication_file_size);
                    publications.add(t);
                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            // If a row fails to read, the rows gathered so far are still returned, because the
            // list is returned after the finally block.
            Log.e("Error SQL_PUBLICATIONS", "Error getPublications");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return publications;
    }

    /**
     * GET ALREADY PUBLISHED PUBLICATION WITH PUBLICATION_ID = $ID_PUBLICATION
     * @db
     * @return
     */
    public static Publication getPublicationById(String id_publication, SQLiteDatabase db) {
        Publication t = null;
        // Filters by date only, not by menu entry or limit, so a future-dated publication yields
        // null. Because the id is the primary key, at most one row matches.
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s " +
                        "WHERE %s <= DATETIME('now') AND %s = ? " +
                        "ORDER BY %s DESC",
                DB_Publication.TABLE_PUBLICATIONS,
                DB_Publication.KEY_PUBLICATION_DATE,
                DB_Publication.KEY_PUBLICATION_ID,
                DB_Publication.KEY_PUBLICATION_DATE),new String[]{ String.valueOf(id_publication) });
        try {
            if (cursor.moveToFirst()){
                String _publication_id = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_ID));
                String _publication_title = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_TITLE));
                String _publication_date = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_DATE));
                String _publication_application_menu_entry = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY));
                String _publication_url_image = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_URL_IMAGE));
                String _publication_url_file = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_URL_FILE));
                String _publication_file_size = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_FILE_SIZE));
                t = new Publication(_publication_id,_publication_title,_publication_date,_publication_application_menu_entry,_publication_url_file,_publication_url_image,_publication_file_size);
            }
        } catch (Exception e){
            Log.e("Error SQL_PUBLICATIONS", "Error getPublications");
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        // This is null when no row matched or reading failed.
        return t;
    }

    /**
     * GET PUBLICATIONS BY TITLE
     * @param title
     * @param db
     * @return
     */
    public static ArrayList<Publication> getPublicationsByName(String title, SQLiteDatabase db){
		ArrayList<Publication> publications = new ArrayList<Publication>();
		// A null or empty title returns an empty list without querying.
		if(TextUtils.isEmpty(title)) return new ArrayList<>();
		// The title is wrapped for a contains-match. Example: "bus" becomes "%bus%", and both
		// sides are lowered, so it matches "Bus lines". Any % or _ typed in the title also acts as
		// a wildcard.
		final String publication_title_pattern = "%" + title + "%";
		// The inner select returns the same ids as getPublications, so the search only covers
		// publications the list would currently show. Results are then sorted by title with the
		// UNICODE collation, and the two parameters bind in order: pattern, then menu entry.
		Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s " +
                        "WHERE lower(%s) LIKE lower(?) AND %s IN (SELECT %s FROM %s " +
                        "WHERE %s <= DATETIME('now') AND (%s = ? OR %s IS NULL) " +
                        "ORDER BY %s DESC LIMIT (SELECT %s FROM %s WHERE %s = 'publicationsLimit')) ORDER BY %s COLLATE UNICODE",
                DB_Publication.TABLE_PUBLICATIONS,
                DB_Publication.KEY_PUBLICATION_TITLE,
                DB_Publication.KEY_PUBLICATION_ID,
                DB_Publication.KEY_PUBLICATION_ID,
                DB_Publication.TABLE_PUBLICATIONS,
                DB_Publication.KEY_PUBLICATION_DATE,
                DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY,
                DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY,
                DB_Publication.KEY_PUBLICATION_DATE,
                "setting_value",
                "Settings",
                "setting_key",
                DB_Publication.KEY_PUBLICATION_TITLE),
                new String[]{ publication_title_pattern, String.valueOf(MyApplication.application_menu_entry_selected) });
		try {
			if (cursor.moveToFirst()){
				do {
                    String _publication_id = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_ID));
                    String _publication_title = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_TITLE));
                    String _publication_date = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_DATE));
                    String _publication_application_menu_entry = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_APPLICATION_MENU_ENTRY));
                    String _publication_url_image = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_URL_IMAGE));
                    String _publication_url_file = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_URL_FILE));
                    String _publication_file_size = cursor.getString(cursor.getColumnIndex(DB_Publication.KEY_PUBLICATION_FILE_SIZE));
                    Publication t = new Publication(_publication_id,_publication_title,_publication_date,_publication_application_menu_entry,_publication_url_file,_publication_url_image,_publication_file_size);
                    publications.add(t);
				} while (cursor.moveToNext());
			}
		} catch (Exception e){
			// On failure, the partial list collected so far is returned.
			Log.e("Error SQL_PUBLIC", "Error getPublicationsByName");
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}	
		}
		return publications;
	}
}
