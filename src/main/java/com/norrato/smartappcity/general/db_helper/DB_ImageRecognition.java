/*
 * Stores image recognition records in a local SQLite table and reads them back as ImageRecognition
 * objects. createTableImageRecognition must run on the database before the other methods, and
 * every method uses the SQLiteDatabase the caller passes in without closing it. Each write runs
 * inside its own transaction. A failure is logged and swallowed, so the caller gets no error
 * signal and nothing from the failed write is committed. The two getters return only rows whose
 * active column is 1, while existeImageRecognition counts a row whatever that flag holds.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.image_recognition.models.ImageRecognition;

import java.util.ArrayList;

public class DB_ImageRecognition {

	//TABLA DE IMAGERECOGNITION LINKS
	public static final String TABLE_IMAGE_RECOGNITION = "ImageRecognition";
	/**
	 * Primary key column; every update, delete and lookup in this class matches rows by this
	 * string id.
	 */
	public static final String KEY_IMAGE_RECOGNITION_ID = "image_recognition_id";
	public static final String KEY_IMAGE_RECOGNITION_NAME = "image_recognition_name";
	public static final String KEY_IMAGE_RECOGNITION_TARGET_URL = "image_recognition_target_url";
	/**
	 * Filled from the model's getVisible value; only rows where it is 1 are returned by
	 * getImageRecognitions and getImageRecognitionById.
	 */
	public static final String KEY_IMAGE_RECOGNITION_ACTIVE = "image_recognition_active";
	public static final String KEY_IMAGE_RECOGNITION_CREATED = "image_recognition_created";
	public static final String KEY_IMAGE_RECOGNITION_MODIFIED = "image_recognition_modified";
	public static final String KEY_IMAGE_RECOGNITION_OBJECT_3D_ID = "image_recognition_object_3d_id";
	public static final String KEY_IMAGE_RECOGNITION_URL_IMAGE = "image_recognition_url_image";

	// CREACION DE TABLA ImageRecognition
	public static void createTableImageRecognition(SQLiteDatabase db){
		// IF NOT EXISTS makes repeated calls harmless when the table is already there.
		String CREATE_TABLE_IMAGERECOGNITION_LINKS = "CREATE TABLE IF NOT EXISTS "+TABLE_IMAGE_RECOGNITION+"("
				+ KEY_IMAGE_RECOGNITION_ID +" VARCHAR PRIMARY KEY, "
				+ KEY_IMAGE_RECOGNITION_NAME +" VARCHAR, "
				+ KEY_IMAGE_RECOGNITION_TARGET_URL +" VARCHAR, "
				+ KEY_IMAGE_RECOGNITION_ACTIVE +" INTEGER, "
				+ KEY_IMAGE_RECOGNITION_CREATED +" VARCHAR, "
				+ KEY_IMAGE_RECOGNITION_MODIFIED +" VARCHAR, "
				+ KEY_IMAGE_RECOGNITION_OBJECT_3D_ID +" VARCHAR, "
				+ KEY_IMAGE_RECOGNITION_URL_IMAGE +" VARCHAR "
				+ ")";
		db.execSQL(CREATE_TABLE_IMAGERECOGNITION_LINKS);
	}

	// AGREGAR ImageRecognition
	public static void addImageRecognition(ImageRecognition image_recognitionData, SQLiteDatabase db) {
		db.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_IMAGE_RECOGNITION_ID, image_recognitionData.getId());
			values.put(KEY_IMAGE_RECOGNITION_NAME, image_recognitionData.getName());
			values.put(KEY_IMAGE_RECOGNITION_TARGET_URL, image_recognitionData.getTarget_url());
			values.put(KEY_IMAGE_RECOGNITION_ACTIVE, image_recognitionData.getVisible());
			values.put(KEY_IMAGE_RECOGNITION_CREATED, image_recognitionData.getCreated());
			values.put(KEY_IMAGE_RECOGNITION_MODIFIED, image_recognitionData.getModified());
			values.put(KEY_IMAGE_RECOGNITION_URL_IMAGE, image_recognitionData.getUrl_image());
			values.put(KEY_IMAGE_RECOGNITION_OBJECT_3D_ID, image_recognitionData.getObject3DId());
			// A duplicate id makes insertOrThrow throw because of the primary key. The catch then
			// skips setTransactionSuccessful, so endTransaction rolls back and the stored row is
			// kept unchanged.
			db.insertOrThrow(TABLE_IMAGE_RECOGNITION, null, values);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("Error ImageReco links", "Error while trying to add ImageReco link to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	// AGREGAR ImageRecognitions
	public static void addImageRecognitions(ArrayList<ImageRecognition> listImageRecognition, SQLiteDatabase db) {
		db.beginTransaction();
		try
		{
			// One ContentValues is reused for every item; all eight keys are put again on each
			// pass, so no value carries over from the previous item.
			ContentValues values = new ContentValues();
			for (ImageRecognition imageRecognition : listImageRecognition)
			{
				values.put(KEY_IMAGE_RECOGNITION_ID, imageRecognition.getId());
				values.put(KEY_IMAGE_RECOGNITION_NAME, imageRecognition.getName());
				values.put(KEY_IMAGE_RECOGNITION_TARGET_URL, imageRecognition.getTarget_url());
				values.put(KEY_IMAGE_RECOGNITION_ACTIVE, imageRecognition.getVisible());
				values.put(KEY_IMAGE_RECOGNITION_CREATED, imageRecognition.getCreated());
				values.put(KEY_IMAGE_RECOGNITION_MODIFIED, imageRecognition.getModified());
				values.put(KEY_IMAGE_RECOGNITION_URL_IMAGE, imageRecognition.getUrl_image());
				values.put(KEY_IMAGE_RECOGNITION_OBJECT_3D_ID, imageRecognition.getObject3DId());
				// Works as an upsert: a duplicate id makes insertOrThrow throw SQLException, and
				// the catch updates the stored row instead. For example, a list with ids A and B
				// where A already exists inserts B and overwrites A.
				try
				{
					if (db.insertOrThrow(TABLE_IMAGE_RECOGNITION, null, values) == -1)
					{
						db.update(TABLE_IMAGE_RECOGNITION, values, KEY_IMAGE_RECOGNITION_ID + " = ? ", new String[] { imageRecognition.getId() });
					}
				}
				catch (SQLException ex)
				{
					ex.printStackTrace();
					db.update(TABLE_IMAGE_RECOGNITION, values, KEY_IMAGE_RECOGNITION_ID + " = ? ", new String[] { imageRecognition.getId() });
				}
			}
			// Marked successful only after every item is handled, so any other exception that
			// escapes the loop rolls back the whole batch.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e("Error ImageReco links", "Error while trying to add ImageReco link to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	// ACTUALIZAR ImageRecognition
	public static void updateImageRecognition(ImageRecognition imageRecognition, SQLiteDatabase db) {
		db.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();

			values.put(KEY_IMAGE_RECOGNITION_ID, imageRecognition.getId());
			values.put(KEY_IMAGE_RECOGNITION_NAME, imageRecognition.getName());
			values.put(KEY_IMAGE_RECOGNITION_TARGET_URL, imageRecognition.getTarget_url());
			values.put(KEY_IMAGE_RECOGNITION_ACTIVE, imageRecognition.getVisible());
			values.put(KEY_IMAGE_RECOGNITION_CREATED, imageRecognition.getCreated());
			values.put(KEY_IMAGE_RECOGNITION_MODIFIED, imageRecognition.getModified());
			values.put(KEY_IMAGE_RECOGNITION_URL_IMAGE, imageRecognition.getUrl_image());
			values.put(KEY_IMAGE_RECOGNITION_OBJECT_3D_ID, imageRecognition.getObject3DId());
			// Matches by id only; when no row has that id nothing changes and no row is inserted.
			db.update(TABLE_IMAGE_RECOGNITION, values,KEY_IMAGE_RECOGNITION_ID + " = ?", new String[] { imageRecognition.getId() });
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("Error ImageReco links","Error while trying to update ImageReco link to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	// ELIMINAR ImageRecognition
	public static void deleteImageRecognition(String imageRecognition_id, SQLiteDatabase db) {
		db.beginTransaction();
		try
		{
			// Deleting an id that is not stored affects zero rows and still commits.
			db.delete(TABLE_IMAGE_RECOGNITION, KEY_IMAGE_RECOGNITION_ID + " = ?",new String[] { imageRecognition_id });
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error ImageReco links","Error while trying to delete ImageReco link to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	//VERIFICAR SI LA ImageRecognition YA EXISTE
	public static boolean existeImageRecognition(String imageRecognition_id, SQLiteDatabase db)
	{
		boolean exist = false;
		// Selects every column, although only the row count is used; the cursor is closed before
		// the count is compared.
		Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?",TABLE_IMAGE_RECOGNITION, KEY_IMAGE_RECOGNITION_ID), new String[] { String.valueOf(imageRecognition_id) });
		int count = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if(count>0)
			exist = true;
		return exist;
	}

	//OBTENER LOS ImagesRecognitions
	public static ArrayList<ImageRecognition> getImageRecognitions(SQLiteDatabase db)
	{
		ArrayList<ImageRecognition> listImages = new ArrayList<ImageRecognition>();
		// Only active rows, those with the value 1, sorted by name.
		String IMAGERECOG_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s", TABLE_IMAGE_RECOGNITION, KEY_IMAGE_RECOGNITION_ACTIVE, KEY_IMAGE_RECOGNITION_NAME);
		Cursor cursor = db.rawQuery(IMAGERECOG_SELECT_QUERY, null);
		try
		{
			// moveToFirst returns false on an empty result, leaving the list empty.
			if (cursor.moveToFirst())
			{
				do
				{
					String id = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_ID));
					String name = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_NAME));
					String target_url = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_TARGET_URL));
					String url_image = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_URL_IMAGE));
					String created = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_CREATED));
					String modified = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_MODIFIED));
					String object_3d_id = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_OBJECT_3D_ID));
					int active = cursor.getInt(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_ACTIVE));
					// The constructor takes url_image before target_url, the reverse of their
					// order in the table definition.
					ImageRecognition imageRecognition = new ImageRecognition(id, name, url_image, target_url, created, modified, object_3d_id, active);
					listImages.add(imageRecognition);
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			// An exception in the middle of the loop keeps the rows already added, so the caller
			// may receive a partial list.
			Log.e("Error ImageRecognition", "Error getImageRecognitions");
			e.printStackTrace();
		} finally
		{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return listImages;
	}

	//OBTENER EL ImageRecognition
	public static ImageRecognition getImageRecognitionById(String id, SQLiteDatabase db)
	{
		ArrayList<ImageRecognition> listImages = new ArrayList<ImageRecognition>();
		// The row must be active as well as match the id, so an id that is stored but inactive
		// yields null.
		String IMAGERECOG_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ? ORDER BY %s", TABLE_IMAGE_RECOGNITION, KEY_IMAGE_RECOGNITION_ACTIVE, KEY_IMAGE_RECOGNITION_ID, KEY_IMAGE_RECOGNITION_NAME);
		Cursor cursor = db.rawQuery(IMAGERECOG_SELECT_QUERY, new String[] { String.valueOf(id) });
		try
		{
			if (cursor.moveToFirst())
			{
				String ID = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_ID));
				String name = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_NAME));
				String target_url = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_TARGET_URL));
				String url_image = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_URL_IMAGE));
				String created = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_CREATED));
				String modified = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_MODIFIED));
				String object_3d_id = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_OBJECT_3D_ID));
				int active = cursor.getInt(cursor.getColumnIndex(KEY_IMAGE_RECOGNITION_ACTIVE));
				ImageRecognition imageRecognition = new ImageRecognition(ID, name, url_image, target_url, created, modified, object_3d_id, active);
				// Returning here still runs the finally block, which closes the cursor.
				return imageRecognition;
			}
		}
		catch (Exception e)
		{
			Log.e("Error ImageRecognition", "Error getImageRecognitions");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Reached when no active row has this id or reading the cursor failed.
		return null;
	}
}
