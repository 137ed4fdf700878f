/*
 * Stores home-screen highlight blocks in a local SQLite database and rebuilds them, with their
 * linked content, for display. One table holds each highlight's display settings, and a second
 * table links a highlight id to object ids tagged with a content type. The create methods must run
 * before any read or write. The add, update and delete methods each run in their own transaction
 * and log failures instead of throwing. getHighLightContent reads every highlight in order and
 * resolves its relations through the news, place, event, route, commerce and loyalty helpers.
 * Highlights with no resolvable content are dropped from the result.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.front.models.HighLightMenuItem;
import com.norrato.smartappcity.front.models.HighLightMenuMainItem;
import com.norrato.smartappcity.front.models.HighLightMenuRelation;
import com.norrato.smartappcity.general.parser.HighLightContentParser;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.norrato.smartappcity.news.models.New;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.places.models.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Static-only helper, so every method takes the open SQLiteDatabase to work on and holds no state
 * between calls.
 */
public class DB_HighlightContent
{
	/**
	 * Table and column names are used to build the CREATE statements and every query below, so
	 * renaming one changes the schema that the queries expect.
	 */
	public static final String TABLE_HIGHLIGHT_CONTENT = "HighlightContent";

	// Highlight Content Table - column names
	public static final String KEY_HIGHLIGHT_CONTENT_ID = "id";
	/**
	 * Text columns are stored as VARCHAR, and none of them has a NOT NULL constraint, so a
	 * highlight may lack any of them.
	 */
	public static final String KEY_HIGHLIGHT_CONTENT_TITLE = "title";
	public static final String KEY_HIGHLIGHT_CONTENT_TITLE_COLOR = "title_color";
	public static final String KEY_HIGHLIGHT_CONTENT_CONTROLLER_TYPE = "controller_type";
	public static final String KEY_HIGHLIGHT_CONTENT_MENU_ID = "menu_id";
	public static final String KEY_HIGHLIGHT_CONTENT_BG_COLOR = "background_color";
	public static final String KEY_HIGHLIGHT_CONTENT_BUTTON_COLOR = "button_color";
	public static final String KEY_HIGHLIGHT_CONTENT_BUTTON_TEXT = "button_text";
	/**
	 * Integer sort key; getHighLightContent orders its result by this column ascending.
	 */
	public static final String KEY_HIGHLIGHT_CONTENT_ORDER = "hl_order";

	/**
	 * Content flags, written from booleans and read back as true only when the stored integer
	 * equals 1.
	 */
	public static final String KEY_HIGHLIGHT_CONTENT_NEWS = "news";
	public static final String KEY_HIGHLIGHT_CONTENT_DEALS = "deals";
	public static final String KEY_HIGHLIGHT_CONTENT_EVENTS = "events";
	public static final String KEY_HIGHLIGHT_CONTENT_PLACES = "places";
	public static final String KEY_HIGHLIGHT_CONTENT_COMM_EVENTS = "comm_events";

	// Table Names
	public static final String TABLE_HIGHLIGHT_CONTENT_RELATIONS = "HighlightContentRealations";

	// Highlight Content menu Table - column names
	public static final String KEY_HIGHLIGHT_CONTENT_RELATION_ID = DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ID;
	/**
	 * The object id together with its integer type says which content row a relation points to;
	 * the type values come from the RELATION_ constants in HighLightContentParser.
	 */
	public static final String KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_ID = "object_id";
	public static final String KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_TYPE = "type";


	/**
	 * Both tables are created with plain CREATE TABLE, so calling this on a database that already
	 * has them throws from execSQL.
	 */
	public static void createAllTablesHighlightContent(SQLiteDatabase sqLiteDatabase)
	{
		DB_HighlightContent.createTableHightLightContent(sqLiteDatabase);
		DB_HighlightContent.createTableHightLightContentRelations(sqLiteDatabase);
	}

	public static void createTableHightLightContent(SQLiteDatabase sqLiteDatabase)
	{
		// The id is a text primary key, so inserting a second row with the same id raises a
		// constraint conflict; the batch add relies on this to fall back to an update.
		String CREATE_TABLE_SETTINGS = "CREATE TABLE " + DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT
				+ "(" +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ID + " VARCHAR PRIMARY KEY, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_TITLE + " VARCHAR, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_CONTROLLER_TYPE + " VARCHAR, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_MENU_ID + " VARCHAR, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_TITLE_COLOR + " VARCHAR, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BG_COLOR + " VARCHAR, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BUTTON_COLOR + " VARCHAR, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BUTTON_TEXT + " VARCHAR, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ORDER + " INTEGER, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_NEWS + " INTEGER, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_DEALS + " INTEGER, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_EVENTS + " INTEGER, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_PLACES + " INTEGER, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_COMM_EVENTS + " INTEGER)";

		sqLiteDatabase.execSQL(CREATE_TABLE_SETTINGS);
	}

	public static void createTableHightLightContentRelations(SQLiteDatabase sqLiteDatabase)
	{
		// The composite primary key on (id, object_id, type) lets one highlight link to many
		// objects, but the same object and type only once.
		String CREATE_TABLE_SETTINGS_VOTES = "CREATE TABLE " + DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT_RELATIONS
				+ "(" +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_ID + " VARCHAR, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_ID + " VARCHAR, " +
				DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_TYPE + " INTEGER, " +
				"PRIMARY KEY (" + DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_ID + ", " + DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_ID + ", " + DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_TYPE + ") " +
				")";

		sqLiteDatabase.execSQL(CREATE_TABLE_SETTINGS_VOTES);
	}

	/**
	 * Inserts one relation in its own transaction; a duplicate key makes insertOrThrow throw, the
	 * catch logs it, and the transaction ends without being marked successful, so nothing is
	 * written.
	 */
	public static void addHighLightContentRelation(HighLightMenuRelation highLightContentRelation, SQLiteDatabase sqLiteDatabase)
	{
		sqLiteDatabase.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();

			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_ID, highLightContentRelation.getId());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_ID, highLightContentRelation.getId_object());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_TYPE, highLightContentRelation.getType());

			sqLiteDatabase.insertOrThrow(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT_RELATIONS, null, values);
			sqLiteDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("Error relations", "Error while trying to add highlight content to database");
		}
		finally
		{
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * Upserts a batch of relations in a single transaction: each row is inserted, and on a key
	 * conflict the matching row is updated instead. An empty list commits nothing.
	 */
	public static void addHighLightContentRelations(ArrayList<HighLightMenuRelation> highLightContentRelations, SQLiteDatabase sqLiteDatabase)
	{
		sqLiteDatabase.beginTransaction();
		try
		{
			// One ContentValues is reused for all rows; every iteration puts the same three keys,
			// so each row's values fully replace the previous row's.
			ContentValues values = new ContentValues();

			for (HighLightMenuRelation highLightContentRelation : highLightContentRelations)
			{
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_ID, highLightContentRelation.getId());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_ID, highLightContentRelation.getId_object());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_TYPE, highLightContentRelation.getType());

				try
				{
					long hlContentId = sqLiteDatabase.insertOrThrow(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT_RELATIONS, null, values);
					// insertOrThrow signals failure by throwing, so this -1 branch and the catch
					// below both run the same update keyed on all three primary-key columns.
					if(hlContentId == -1)
					{
						sqLiteDatabase.update(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT_RELATIONS, values, DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_ID + " = ? AND " + DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_ID + " = ? AND " + DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_TYPE + " = ? "
								,new String[]{
								highLightContentRelation.getId(), highLightContentRelation.getId_object(),
								String.valueOf(highLightContentRelation.getType())
						});
					}
				}
				catch (SQLException sqle)
				{
					// The exception is caught per row so that one duplicate does not abort the
					// loop and the outer transaction still reaches setTransactionSuccessful.
					sqle.printStackTrace();

					sqLiteDatabase.update(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT_RELATIONS, values, DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_ID + " = ? AND " + DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_ID + " = ? AND " + DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_TYPE + " = ? "
							,new String[]{
							highLightContentRelation.getId(), highLightContentRelation.getId_object(),
							String.valueOf(highLightContentRelation.getType())
					});
				}

			}
			// Only reached if no non-SQLException error escaped the loop; otherwise endTransaction
			// rolls back every row of the batch.
			sqLiteDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// An error here, such as a null element in the list, discards the whole batch because
			// the transaction is never marked successful.
			Log.d("Error relations", "Error while trying to add highlight content to database");
		}
		finally
		{
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * Passing a null where clause deletes every relation row; highlight rows in the other table
	 * are left untouched.
	 */
	public static void deleteAllHighLightContentRelations(SQLiteDatabase sqLiteDatabase)
	{
		sqLiteDatabase.beginTransaction();
		try
		{
			sqLiteDatabase.delete(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT_RELATIONS, null, null);
			sqLiteDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error relations", "Error while trying to relations like to database");
		}
		finally
		{
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * Returns the relations of one highlight filtered by content type, for example all news links
	 * of highlight id "5" when type is RELATION_NEW. The list is empty, never null, when nothing
	 * matches or the query fails.
	 */
	public static ArrayList<HighLightMenuRelation> getHighLightContentRelationsByHighLightId(String id, int type,SQLiteDatabase sqLiteDatabase)
	{
		ArrayList<HighLightMenuRelation> highLightContentRelations = new ArrayList<HighLightMenuRelation>();

		String selectQuery = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", TABLE_HIGHLIGHT_CONTENT_RELATIONS, KEY_HIGHLIGHT_CONTENT_RELATION_ID, KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_TYPE);

		// String.valueOf turns a null id into the text "null", so a null id only matches rows
		// whose id is literally that text.
		Cursor c = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(id), String.valueOf(type)});
		try
		{
			// moveToFirst returns false on an empty result, which skips the loop and leaves the
			// list empty.
			if (c.moveToFirst())
			{
				do
				{
					String hlrelationId = c.getString(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_RELATION_ID));
					String hlrObjectId = c.getString(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_ID));
					int hlrObjectType = c.getInt(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_RELATION_OBJECT_TYPE));


					HighLightMenuRelation hlcRelation = new HighLightMenuRelation(hlrelationId, hlrObjectId, hlrObjectType);
					highLightContentRelations.add(hlcRelation);
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e("Error settings", "Error getSettings");
			e.printStackTrace();
		}
		finally
		{
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}
        return highLightContentRelations;
    }

	/**
	 * Inserts a single highlight; if its id already exists, insertOrThrow throws and the catch
	 * leaves the table unchanged instead of updating.
	 */
	public static void addHighLightContent(HighLightMenuMainItem highLightContent, SQLiteDatabase sqLiteDatabase)
	{
		sqLiteDatabase.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();

			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ID, highLightContent.getId());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_TITLE, highLightContent.getTitle());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_CONTROLLER_TYPE, highLightContent.getControllerType());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_MENU_ID, highLightContent.getMenuId());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_TITLE_COLOR, highLightContent.getTitle_color());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BG_COLOR, highLightContent.getBackground_color());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BUTTON_COLOR, highLightContent.getButton_color());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BUTTON_TEXT, highLightContent.getButton_text());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ORDER, highLightContent.getOrder());

			// ContentValues stores these Boolean flags, and SQLite keeps them as the integers 1 or
			// 0 that getHighLightContent compares against 1.
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_NEWS, highLightContent.isHasNews());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_PLACES, highLightContent.isHasPlaces());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_COMM_EVENTS, highLightContent.isHasCommEvents());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_EVENTS, highLightContent.isHasEvents());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_DEALS, highLightContent.isHasDeals());

			sqLiteDatabase.insertOrThrow(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT, null, values);
			sqLiteDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("Error settings", "Error while trying to add highlight content to database");
		}
		finally
		{
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * Batch upsert of highlights in one transaction, following the same
	 * insert-then-update-on-conflict pattern as addHighLightContentRelations but keyed on the id
	 * alone.
	 */
	public static void addHighLightContent(ArrayList<HighLightMenuMainItem> highLightContents, SQLiteDatabase sqLiteDatabase)
	{
		sqLiteDatabase.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();

			for (HighLightMenuMainItem highLightContent : highLightContents)
			{
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ID, highLightContent.getId());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_TITLE, highLightContent.getTitle());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_CONTROLLER_TYPE, highLightContent.getControllerType());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_MENU_ID, highLightContent.getMenuId());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_TITLE_COLOR, highLightContent.getTitle_color());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BG_COLOR, highLightContent.getBackground_color());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BUTTON_COLOR, highLightContent.getButton_color());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BUTTON_TEXT, highLightContent.getButton_text());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ORDER, highLightContent.getOrder());

				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_NEWS, highLightContent.isHasNews());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_PLACES, highLightContent.isHasPlaces());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_COMM_EVENTS, highLightContent.isHasCommEvents());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_EVENTS, highLightContent.isHasEvents());
				values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_DEALS, highLightContent.isHasDeals());

				try
				{
					long hlContentId = sqLiteDatabase.insertOrThrow(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT, null, values);
					if(hlContentId == -1)
					{
						// Reached only if insertOrThrow returns -1; the catch below runs the same
						// update for the usual case of a conflicting id.
						sqLiteDatabase.update(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT, values, DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ID + " = ? ",new String[]{highLightContent.getId()});
					}
				}
				catch (SQLException sqle)
				{
					sqle.printStackTrace();

					// Overwrites every column of the existing row, including the id with its own
					// value, so a re-sent highlight replaces its stored settings.
					sqLiteDatabase.update(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT, values, DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ID + " = ? ",new String[]{highLightContent.getId()});
				}

			}
			// Commits all inserted and updated rows together; an uncaught error in the loop
			// discards them all.
			sqLiteDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.d("Error addSettings", "Error while trying to add highlight content to database");
		}
		finally
		{
			sqLiteDatabase.endTransaction();
		}
	}


	/**
	 * Overwrites every column of the row with the item's id; if no row has that id, update changes
	 * nothing and no row is inserted.
	 */
	public static void updateHighLightContent(HighLightMenuMainItem highLightContent, SQLiteDatabase sqLiteDatabase)
	{
		sqLiteDatabase.beginTransaction();
		try
		{
			// Creating content values
			ContentValues values = new ContentValues();

			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ID, highLightContent.getId());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_TITLE, highLightContent.getTitle());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_CONTROLLER_TYPE, highLightContent.getControllerType());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_MENU_ID, highLightContent.getMenuId());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_TITLE_COLOR, highLightContent.getTitle_color());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BG_COLOR, highLightContent.getBackground_color());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BUTTON_COLOR, highLightContent.getButton_color());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_BUTTON_TEXT, highLightContent.getButton_text());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ORDER, highLightContent.getOrder());

			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_NEWS, highLightContent.isHasNews());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_PLACES, highLightContent.isHasPlaces());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_COMM_EVENTS, highLightContent.isHasCommEvents());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_EVENTS, highLightContent.isHasEvents());
			values.put(DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_DEALS, highLightContent.isHasDeals());

			sqLiteDatabase.update(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT, values, DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ID + " = ?",
					new String[]{highLightContent.getId()});
			sqLiteDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error settings", "Error while trying to update highlight contenet to database");
		}
		finally
		{
			sqLiteDatabase.endTransaction();
		}
    }

	/**
	 * Removes only the highlight row; its relations in the other table stay and must be cleared
	 * separately, for example with deleteAllHighLightContentRelations.
	 */
	public static void deleteHighLightContent(String id, SQLiteDatabase sqLiteDatabase)
	{
		sqLiteDatabase.beginTransaction();
		try
		{
			sqLiteDatabase.delete(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT, DB_HighlightContent.KEY_HIGHLIGHT_CONTENT_ID + " = ?",
					new String[]{id});
			sqLiteDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error notifications", "Error while trying to notification like to database");
		}
		finally
		{
			sqLiteDatabase.endTransaction();
		}
	}

	public static void deleteAllHighLightContent(SQLiteDatabase sqLiteDatabase)
	{
		sqLiteDatabase.beginTransaction();
		try
		{
			// A null where clause clears the whole highlight table inside one transaction.
			sqLiteDatabase.delete(DB_HighlightContent.TABLE_HIGHLIGHT_CONTENT, null, null);
			sqLiteDatabase.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error notifications", "Error while trying to notification like to database");
		}
		finally
		{
			sqLiteDatabase.endTransaction();
		}
	}

	/**
	 * Builds the displayable highlight list: each row becomes a HighLightMenuMainItem whose items
	 * come from exactly one kind of related content, resolved through the other database helpers.
	 * The result is ordered by hl_order and holds only highlights that resolved at least one item.
	 */
	public static ArrayList<HighLightMenuMainItem> getHighLightContent(Context context, SQLiteDatabase sqLiteDatabase)
	{
		ArrayList<HighLightMenuMainItem> highLightContents = new ArrayList<HighLightMenuMainItem>();

		// Ascending hl_order gives the display order; rows with equal order come back in whatever
		// order SQLite returns them.
		String selectQuery = String.format("SELECT * FROM %s ORDER BY %s", TABLE_HIGHLIGHT_CONTENT, KEY_HIGHLIGHT_CONTENT_ORDER);

		Cursor c = sqLiteDatabase.rawQuery(selectQuery, null);
		// Logs the row count before iterating, so the number shown includes highlights that are
		// later dropped for having no items.
		Log.e("MENU ITEMS QUERY", "NUM MENU ITEMS: " + c.getCount());
		try
		{
			if (c.moveToFirst())
			{
				do
				{

					String hlcId = c.getString(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_ID));
					String hlcTitle = c.getString(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_TITLE));
					String hlcControllerType = c.getString(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_CONTROLLER_TYPE));
					String hlcMenuId = c.getString(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_MENU_ID));
					String hlcTitleColor = c.getString(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_TITLE_COLOR));
					String hlcBgColor = c.getString(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_BG_COLOR));
					String hlcButtonColor = c.getString(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_BUTTON_COLOR));
					String hlcButtonText = c.getString(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_BUTTON_TEXT));
					int hlcOrder = c.getInt(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_ORDER));

					// A null flag column reads as 0 through getInt, so a missing flag becomes
					// false.
					boolean hlcNews = c.getInt(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_NEWS)) == 1 ? true : false;
					boolean hlcDeals = c.getInt(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_DEALS)) == 1 ? true : false;
					boolean hlcPlaces = c.getInt(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_PLACES)) == 1 ? true : false;
					boolean hlcEvents = c.getInt(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_EVENTS)) == 1 ? true : false;
					boolean hlcCommEvents = c.getInt(c.getColumnIndex(KEY_HIGHLIGHT_CONTENT_COMM_EVENTS)) == 1 ? true : false;

					// Buscamos en la db el id de lafuncionalidad para saber que menu es el que tenemos que usar
					String menuName = "";
					// An explicit menu id wins; only when it is null or empty is the menu found
					// through the controller type. For example, a row with menu_id "12" uses menu
					// 12's name whatever its controller type is.
					if(!TextUtils.isEmpty(hlcMenuId))
					{
						menuName = DB_Menu.getMenuName(hlcMenuId, sqLiteDatabase);
					}
					else
					{
						String controllerMenuId = DB_Menu.getMenuIdByControllerTypeId(hlcControllerType, context, sqLiteDatabase);
						menuName = DB_Menu.getMenuName(controllerMenuId, sqLiteDatabase);
					}

					// A highlight counts as having a single target whenever a controller type is
					// stored, even an empty string.
					boolean hasOnlyOne = hlcControllerType != null;

					HighLightMenuMainItem highLightMenuMainItem = new HighLightMenuMainItem(hlcId, hlcControllerType, hlcTitle, hlcMenuId, menuName,hasOnlyOne, hlcTitleColor, hlcBgColor, hlcButtonColor, hlcButtonText, hlcOrder);
					highLightMenuMainItem.setHasDeals(hlcDeals);
					highLightMenuMainItem.setHasNews(hlcNews);
					highLightMenuMainItem.setHasPlaces(hlcPlaces);
					highLightMenuMainItem.setHasEvents(hlcEvents);
					highLightMenuMainItem.setHasCommEvents(hlcCommEvents);

					// Shared list that the chosen branch fills; all seven relation types are
					// queried first, one query each.
					ArrayList<HighLightMenuItem> highLightMenuItems = new ArrayList<HighLightMenuItem>();

					// Obtenemos las relaciones para poder conseguir las noticias o eventos
					ArrayList<HighLightMenuRelation> newsRelations = getHighLightContentRelationsByHighLightId(hlcId, HighLightContentParser.RELATION_NEW,sqLiteDatabase);
					ArrayList<HighLightMenuRelation> placesRelations = getHighLightContentRelationsByHighLightId(hlcId, HighLightContentParser.RELATION_PLACE,sqLiteDatabase);
					ArrayList<HighLightMenuRelation> eventsRelations = getHighLightContentRelationsByHighLightId(hlcId, HighLightContentParser.RELATION_EVENT,sqLiteDatabase);
                    ArrayList<HighLightMenuRelation> dealsRelations = getHighLightContentRelationsByHighLightId(hlcId, HighLightContentParser.RELATION_COMM_DEAL,sqLiteDatabase);
                    ArrayList<HighLightMenuRelation> commEventsRelations = getHighLightContentRelationsByHighLightId(hlcId, HighLightContentParser.RELATION_COMM_EVENT,sqLiteDatabase);
					ArrayList<HighLightMenuRelation> routesRelasions = getHighLightContentRelationsByHighLightId(hlcId, HighLightContentParser.RELATION_HEALTHY_WALK,sqLiteDatabase);
					ArrayList<HighLightMenuRelation> promoRelasions = getHighLightContentRelationsByHighLightId(hlcId, HighLightContentParser.RELATION_COMM_PROMOTION,sqLiteDatabase);

					// The branches form a priority chain: news, then places, events, healthy
					// routes and loyalty promos, and only when all of those are empty are deals
					// and commerce events merged. A highlight with both news and event links
					// therefore shows only its news.
					if(newsRelations != null && newsRelations.size() > 0)
					{
						// Para sacar las noticias
						for(HighLightMenuRelation hlRelation : newsRelations)
						{
							// Relations whose target row no longer exists return null and are
							// skipped, so the item count can be lower than the relation count.
							New aNew =  DB_New.getNewById(hlRelation.getId_object(),sqLiteDatabase);

							if(aNew != null)
							{
								HighLightMenuItem highLightMenuItem = new HighLightMenuItem(aNew);
								highLightMenuItems.add(highLightMenuItem);
							}
						}

						highLightMenuMainItem.setItems(highLightMenuItems);
					}
					else if(placesRelations != null && placesRelations.size() > 0)
					{
						// Para sacar los lugares
						for(HighLightMenuRelation hlRelation : placesRelations)
						{
							final Place aPlace = DB_Place.getPlaceById(hlRelation.getId_object(),sqLiteDatabase);

							if(aPlace != null)
							{
								HighLightMenuItem highLightMenuItem = new HighLightMenuItem(aPlace);
								highLightMenuItems.add(highLightMenuItem);
							}
						}

						highLightMenuMainItem.setItems(highLightMenuItems);
					}
					else if(eventsRelations != null && eventsRelations.size() > 0)
					{
						// Para sacar los eventos
						for(HighLightMenuRelation hlRelation : eventsRelations)
						{
							Event aEvent =  DB_Event.getEventById(hlRelation.getId_object(),sqLiteDatabase);

							if(aEvent != null)
							{
								HighLightMenuItem highLightMenuItem = new HighLightMenuItem(aEvent);
								highLightMenuItems.add(highLightMenuItem);
							}
						}

						// Events are sorted by finish time, then by start time. For example, an
						// event ending at 100 comes before one ending at 200, and two events
						// ending at 100 that start at 10 and 20 are ordered 10 first.
						if(highLightMenuItems.size() > 0)
						{
							// ordenar por fecha de fin y de inicio
							Collections.sort(highLightMenuItems, new Comparator<HighLightMenuItem>()
							{
								@Override
								public int compare(final HighLightMenuItem object1, final HighLightMenuItem object2)
								{
									// Each date goes through Methods.getTimeInMillisDate, so both
									// items are compared as millisecond values; equal start and
									// finish gives 0 and keeps their relative order in the stable
									// sort.
									long date1Start = Methods.getTimeInMillisDate(object1.getStart_at());
									long date2Start = Methods.getTimeInMillisDate(object2.getStart_at());
									long date1Finish = Methods.getTimeInMillisDate(object1.getFinish_at());
									long date2Finish = Methods.getTimeInMillisDate(object2.getFinish_at());

									// Las 3 condiciones devuelven valores enteros segun se cumplan si
									// acaban mas temprano, si acaban igual y se inician antes o si ambas fechas son iguales
									if(date1Finish < date2Finish || date1Finish == date2Finish && date1Start <date2Start)
									{
										return -1;
									}
									else if(date1Start == date2Start && date1Finish == date2Finish)
									{
										return 0;
									}
									else
									{
										return 1;
									}
								}
							});

							// Items are attached only when at least one event resolved; an empty
							// list also keeps the highlight out of the result further down.
							highLightMenuMainItem.setItems(highLightMenuItems);
						}
					}
					else if(routesRelasions != null && routesRelasions.size() > 0)
					{
						// Para sacar las rutas
						for(HighLightMenuRelation hlRelation : routesRelasions)
						{
							// Routes keep relation order, since no sort is applied in this branch.
							Route aRoute =  DB_HealthyRoute.getHealthyRouteById(hlRelation.getId_object(),sqLiteDatabase);

							if(aRoute != null)
							{
								HighLightMenuItem highLightMenuItem = new HighLightMenuItem(aRoute);
								highLightMenuItems.add(highLightMenuItem);
							}
						}

						highLightMenuMainItem.setItems(highLightMenuItems);
					}
                    else if(promoRelasions != null && promoRelasions.size() > 0)
                    {
                        // Para sacar las promos de lealtad
                        for(HighLightMenuRelation hlRelation : promoRelasions)
                        {
                            // Loyalty promos are looked up through LoyaltyDatabaseHelper obtained
                            // from the context, not through the sqLiteDatabase passed in.
                            LoyaltyPromo aPromo =  LoyaltyDatabaseHelper.getHelper(context).getLoyaltyPromoById(hlRelation.getId_object());

                            if(aPromo != null)
                            {
                                HighLightMenuItem highLightMenuItem = new HighLightMenuItem(aPromo);
                                highLightMenuItems.add(highLightMenuItem);
                            }
                        }

						// Promos use the same finish-then-start ordering as events.
						if(highLightMenuItems.size() > 0)
						{
							// ordenar por fecha de fin y de inicio
							Collections.sort(highLightMenuItems, new Comparator<HighLightMenuItem>()
							{
								@Override
								public int compare(final HighLightMenuItem object1, final HighLightMenuItem object2)
								{
									long date1Start = Methods.getTimeInMillisDate(object1.getStart_at());
									long date2Start = Methods.getTimeInMillisDate(object2.getStart_at());
									long date1Finish = Methods.getTimeInMillisDate(object1.getFinish_at());
									long date2Finish = Methods.getTimeInMillisDate(object2.getFinish_at());

									// Las 3 condiciones devuelven valores enteros segun se cumplan si
									// acaban mas temprano, si acaban igual y se inician antes o si ambas fechas son iguales
									if(date1Finish < date2Finish || date1Finish == date2Finish && date1Start <date2Start)
									{
										return -1;
									}
									else if(date1Start == date2Start && date1Finish == date2Finish)
									{
										return 0;
									}
									else
									{
										return 1;
									}
								}
							});
						}

						// Set even when empty; the final size check still removes such a
						// highlight.
						highLightMenuMainItem.setItems(highLightMenuItems);
					}
					else
					{
					    // Para sacar las ofertas
                        if(dealsRelations != null && dealsRelations.size() > 0)
                        {
                            // Deals are resolved first and commerce events are appended to the
                            // same list, so one highlight can mix both kinds before the shared
                            // sort below.
                            for (HighLightMenuRelation hlRelation : dealsRelations)
                            {
                                // This lookup only returns deals the helper considers active, so
                                // an inactive deal yields null and is left out.
                                Deals aEvent = DB_Commerce.getCommDealActiveById(hlRelation.getId_object(), context, sqLiteDatabase);

                                if (aEvent != null)
                                {
                                    HighLightMenuItem highLightMenuItem = new HighLightMenuItem(aEvent);
                                    highLightMenuItems.add(highLightMenuItem);
                                }
                            }
                        }
						// Para sacar los eventos de comercios
						if(commEventsRelations != null && commEventsRelations.size() > 0)
						{
							// Runs independently of the deals block, so a highlight with only
							// commerce-event links still reaches the sort.
							for (HighLightMenuRelation hlRelation : commEventsRelations)
							{
								CommEvents aEvent = DB_Commerce.getCommEventById(hlRelation.getId_object(), context, sqLiteDatabase);

								if (aEvent != null)
								{
									HighLightMenuItem highLightMenuItem = new HighLightMenuItem(aEvent);
									highLightMenuItems.add(highLightMenuItem);
								}
							}
						}

						if(highLightMenuItems.size() > 0)
						{
							// ordenar por fecha de fin y de inicio
							Collections.sort(highLightMenuItems, new Comparator<HighLightMenuItem>()
							{
								@Override
								public int compare(final HighLightMenuItem object1, final HighLightMenuItem object2)
								{
									long date1Start = Methods.getTimeInMillisDate(object1.getStart_at());
									long date2Start = Methods.getTimeInMillisDate(object2.getStart_at());
									long date1Finish = Methods.getTimeInMillisDate(object1.getFinish_at());
									long date2Finish = Methods.getTimeInMillisDate(object2.getFinish_at());

									// Las 3 condiciones devuelven valores enteros segun se cumplan si
									// acaban mas temprano, si acaban igual y se inician antes o si ambas fechas son iguales
									if(date1Finish < date2Finish || date1Finish == date2Finish && date1Start <date2Start)
									{
										return -1;
									}
									else if(date1Start == date2Start && date1Finish == date2Finish)
									{
										return 0;
									}
									else
									{
										return 1;
									}
								}
							});
							// Items are attached only when something resolved; the check below
							// drops the highlight otherwise.
							highLightMenuMainItem.setItems(highLightMenuItems);
						}
					}



					// Highlights with zero resolved items are left out even though their row stays
					// in the table.
					if(highLightMenuItems.size() > 0)
					{
						highLightContents.add(highLightMenuMainItem);
					}
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			// Any error while reading stops the loop, and the highlights built before it are still
			// returned.
			Log.e("Error settings", "Error getSettings");
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the cursor on both success and error; the nested helper
			// queries open and close their own cursors.
			if (c != null && !c.isClosed())
			{
				c.close();
			}
		}

        // Never null; empty when the table is empty or nothing resolved.
        return highLightContents;
    }
}
