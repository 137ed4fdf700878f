/*
 * Stores and reads thematics and their types in two SQLite tables, using a database handle that
 * the caller passes in. The create and alter methods build the schema. Each write method wraps its
 * change in a transaction, and errors are logged and swallowed, so callers get no signal of
 * failure. The batch methods commit a whole list at once and turn key conflicts into updates. The
 * thematic read queries keep only visible rows sorted by the order column, and the list queries
 * join each thematic to its type through the type-id column; some callers also get event or place
 * counts fetched through DB_Event and DB_Place.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.models.ThematicType;

import java.util.ArrayList;

/**
 * Stateless helper: every member is static and takes the SQLiteDatabase from the caller, which
 * keeps ownership of opening and closing it.
 */
public class DB_Thematic {

    // Table Thematics
    public static final String TABLE_THEMATICS = "Thematics";
    /**
     * Primary key of Thematics, stored as text; the upsert, update and delete methods match rows
     * by it.
     */
    public static final String KEY_THEMATIC_ID ="thematic_id";
    public static final String KEY_THEMATIC_TITLE ="thematic_title";
    /**
     * Stored as an integer; getThematicsRecomendadas selects only rows where it equals 1.
     */
    public static final String KEY_THEMATIC_RECOMMENDED = "thematic_recommended";
    public static final String KEY_THEMATIC_LANGUAGE_ID = "thematic_language_id";
    public static final String KEY_THEMATIC_URL_ICON = "thematic_url_icon";
    public static final String KEY_THEMATIC_URL_PLACEHOLDER = "thematic_url_placeholder";
    /**
     * The list queries join this against thematic_type_id, so a thematic whose type row is absent
     * never appears in them.
     */
    public static final String KEY_THEMATIC_TYPE_ID_TYPE = "thematic_type_id_type"; //TABLE ThematicType
    public static final String KEY_THEMATIC_DESCRIPTION = "thematic_description";
    public static final String KEY_THEMATIC_TAGS = "thematic_tags";
    public static final String KEY_THEMATIC_COLOR = "thematic_color";
    public static final String KEY_THEMATIC_INICIAL = "thematic_inicial";
    /**
     * Sort key for the thematic reads; getThematicsByControllerType keeps this order except for
     * the see-all entry it puts in front.
     */
    public static final String KEY_THEMATIC_ORDER = "thematic_order";
    /**
     * Integer flag; each thematic read method returns only rows where it is 1, but existeThematic
     * ignores it.
     */
    public static final String KEY_THEMATIC_VISIBLE = "thematic_visible";


    // Table Thematics Type
    public static final String TABLE_THEMATICS_TYPE = "ThematicsType";
    public static final String KEY_THEMATIC_TYPE_ID ="thematic_type_id";
    public static final String KEY_THEMATIC_TYPE_NAME ="thematic_type_name";
    /**
     * Filter value for getThematicsByControllerType (bound) and getThematicsRecomendadas (fixed in
     * the SQL).
     */
    public static final String KEY_THEMATIC_TYPE_CONTROLLER_TYPE ="thematic_type_controller_type";
    /**
     * Filter for getThematicsTypesByApplicationMenuEntry and the second bound argument of
     * getThematicsByControllerType.
     */
    public static final String KEY_THEMATIC_TYPE_APPLICATION_MENU_ENTRY_ID ="thematic_type_application_menu_entry_id";
    public static final String KEY_THEMATIC_TYPE_DESCRIPTION ="thematic_type_description";

    /**
     * Holds no state; all work goes through the static methods.
     */
    public DB_Thematic() {}

    /**
     * Precondition: neither table exists yet, because both statements use plain CREATE TABLE and
     * execSQL throws if a table is already there; if the first succeeds and the second fails,
     * Thematics is left without its type table.
     */
    public static void createAllTablesThematics(SQLiteDatabase db){
        createTableThematics(db);
        createTableThematicsTypes(db);
    }
    /**
     * Order and visible are declared INTEGER and read back with getInt; the read methods fetch
     * every other column as a string.
     */
    public static void createTableThematics(SQLiteDatabase db) {
        String CREATE_TABLE_THEMATICS = "CREATE TABLE " + TABLE_THEMATICS + "(" +
                KEY_THEMATIC_ID + " VARCHAR PRIMARY KEY, " +
                KEY_THEMATIC_TITLE + " VARCHAR, " +
                KEY_THEMATIC_RECOMMENDED + " INTEGER, " +
                KEY_THEMATIC_LANGUAGE_ID + " VARCHAR, " +
                KEY_THEMATIC_URL_ICON + " VARCHAR, " +
                KEY_THEMATIC_URL_PLACEHOLDER + " VARCHAR, " +
                KEY_THEMATIC_TYPE_ID_TYPE + " VARCHAR, " +
                KEY_THEMATIC_DESCRIPTION + " VARCHAR, " +
                KEY_THEMATIC_TAGS + " VARCHAR, " +
                KEY_THEMATIC_COLOR + " VARCHAR, " +
                KEY_THEMATIC_INICIAL + " VARCHAR, " +
                KEY_THEMATIC_ORDER + " INTEGER, " +
                KEY_THEMATIC_VISIBLE + " INTEGER)";
        db.execSQL(CREATE_TABLE_THEMATICS);
    }

    /**
     * Builds ThematicsType already containing the menu-entry and description columns that the two
     * alter methods add.
     */
    public static void createTableThematicsTypes(SQLiteDatabase db) {
        String CREATE_TABLE_THEMATICS_TYPE = "CREATE TABLE " + TABLE_THEMATICS_TYPE + "("+
                KEY_THEMATIC_TYPE_ID + " VARCHAR PRIMARY KEY, " +
                KEY_THEMATIC_TYPE_NAME + " VARCHAR, " +
                KEY_THEMATIC_TYPE_CONTROLLER_TYPE + " VARCHAR, " +
                KEY_THEMATIC_TYPE_APPLICATION_MENU_ENTRY_ID + " VARCHAR, " +
                KEY_THEMATIC_TYPE_DESCRIPTION + " VARCHAR)";
        db.execSQL(CREATE_TABLE_THEMATICS_TYPE);
    }
    /**
     * Only for a ThematicsType table that lacks this column; on one built by
     * createTableThematicsTypes, SQLite rejects the duplicate column name and execSQL throws.
     */
    public static void alterTableThematicsTypesAddFieldApplicationMenuEntryId(SQLiteDatabase db) {
        String QUERY = "ALTER TABLE " + TABLE_THEMATICS_TYPE + " ADD COLUMN "+KEY_THEMATIC_TYPE_APPLICATION_MENU_ENTRY_ID+" VARCHAR";
        db.execSQL(QUERY);
    }

    /**
     * Same precondition as the menu-entry alter: the description column must not exist yet.
     */
    public static void alterTableThematicsTypesAddFieldDescription(SQLiteDatabase db) {
        String QUERY = "ALTER TABLE " + TABLE_THEMATICS_TYPE + " ADD COLUMN "+ KEY_THEMATIC_TYPE_DESCRIPTION +" VARCHAR";
        db.execSQL(QUERY);
    }

  //----------------------- TABLA THEMATICSTYPE -----------------------//
    public static void addThematicType(ThematicType thematicType, SQLiteDatabase db) {
        // Single insert in its own transaction; a duplicate id makes insertOrThrow throw, which
        // skips setTransactionSuccessful so endTransaction rolls back, and the error is only
        // logged, so the caller cannot tell whether the row was written.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_THEMATIC_TYPE_ID, thematicType.id);
            values.put(KEY_THEMATIC_TYPE_NAME, thematicType.name);
            values.put(KEY_THEMATIC_TYPE_CONTROLLER_TYPE, thematicType.controller_type);
            values.put(KEY_THEMATIC_TYPE_APPLICATION_MENU_ENTRY_ID, thematicType.application_menu_entry_id);
            values.put(KEY_THEMATIC_TYPE_DESCRIPTION, thematicType.description);

            db.insertOrThrow(TABLE_THEMATICS_TYPE, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error thematictype", "Error while trying to add thematic type to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void addThematicTypes(ArrayList<ThematicType> thematicTypes, SQLiteDatabase db) {
        // One transaction for the whole list: every row is committed together, or, if an exception
        // reaches the outer catch, none are.
        db.beginTransaction();
        try {

            // One ContentValues is reused across iterations; each pass overwrites the same five
            // keys, so no value carries over from the previous type.
            ContentValues values = new ContentValues();
            for(ThematicType thematic : thematicTypes) {

                values.put(KEY_THEMATIC_TYPE_ID,thematic.id);
                values.put(KEY_THEMATIC_TYPE_NAME,thematic.name);
                values.put(KEY_THEMATIC_TYPE_CONTROLLER_TYPE,thematic.controller_type);
                values.put(KEY_THEMATIC_TYPE_APPLICATION_MENU_ENTRY_ID, thematic.application_menu_entry_id);
                values.put(KEY_THEMATIC_TYPE_DESCRIPTION,thematic.description);

                // Insert, or update the row when it already exists
                try {
                    // insertOrThrow reports a primary-key conflict by throwing SQLException, and
                    // the catch below turns that into an update of the stored row. Example: for
                    // ids A and B where A is already stored, this gives one update and one insert.
                    long rowId = db.insertOrThrow(TABLE_THEMATICS_TYPE, null, values);
                    if(rowId == -1)
                        db.update(TABLE_THEMATICS_TYPE, values, KEY_THEMATIC_TYPE_ID + " = ? ", new String[]{thematic.id});
                } catch(SQLException e) {
                    e.printStackTrace();
                    // If this fallback update itself throws, the exception escapes to the outer
                    // catch and the whole batch rolls back.
                    db.update(TABLE_THEMATICS_TYPE, values, KEY_THEMATIC_TYPE_ID + " = ? ", new String[]{thematic.id});
                }
            }
            // Reached only after every item was inserted or updated; an empty list just commits an
            // empty transaction.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error thematictype", "Error while trying to add thematic type to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Overwrites all five columns of the row with a matching id; if no row matches, update changes
     * nothing, raises no error, and the transaction still commits.
     */
    public static void updateThematicType(ThematicType thematic, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_THEMATIC_TYPE_ID,thematic.id);
            values.put(KEY_THEMATIC_TYPE_NAME,thematic.name);
            values.put(KEY_THEMATIC_TYPE_CONTROLLER_TYPE,thematic.controller_type);
            values.put(KEY_THEMATIC_TYPE_APPLICATION_MENU_ENTRY_ID,thematic.application_menu_entry_id);
            values.put(KEY_THEMATIC_TYPE_DESCRIPTION,thematic.description);

            db.update(TABLE_THEMATICS_TYPE, values, KEY_THEMATIC_TYPE_ID +" = ?", new String[]{thematic.id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error thematictype", "Error while trying to update thematic type to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteThematicType(String id, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            // Rows in Thematics that refer to this type stay in place; the joins in the list
            // queries then stop returning them.
            db.delete(TABLE_THEMATICS_TYPE, KEY_THEMATIC_TYPE_ID + " = ?", new String[] {id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error thematictype", "Error while trying to thematic type to database");
        } finally {
            db.endTransaction();
        }

    }

    public static void deleteVariousThematicType(String id, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            // id holds comma-separated ids; each one is bound to its own placeholder.
            String[] ids = DB_Commerce.splitIds(id);
            // The placeholder count is taken from ids.length, so it matches the bind array passed
            // as the third argument.
            db.delete(TABLE_THEMATICS_TYPE, KEY_THEMATIC_TYPE_ID + " IN (" + DB_Commerce.placeholders(ids.length) + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error thematictype", "Error while trying to thematic type to database");
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Returns true when the query finds one or more rows. A null id becomes the text "null"
     * through String.valueOf and is looked up as that text.
     */
    public static boolean existeThematicType(String id, SQLiteDatabase db) {
        String selectQuery;

        selectQuery = "SELECT * FROM %s WHERE %s = ?";
        selectQuery = String.format(selectQuery, TABLE_THEMATICS_TYPE, KEY_THEMATIC_TYPE_ID);

        // The cursor is closed right after counting, so only the count is kept.
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        int count = c.getCount();
        if(c != null && !c.isClosed())
            c.close();

        return (count > 0) ? true : false;
    }
    /**
     * Returns every type whose menu-entry column equals the argument, sorted by type id. No match
     * gives an empty list, and an exception partway through returns the types built so far.
     */
    public static ArrayList<ThematicType> getThematicsTypesByApplicationMenuEntry(String application_menu_entry_id, SQLiteDatabase db){

        ArrayList<ThematicType> list = new ArrayList<ThematicType>();
        String selectQuery;

        selectQuery = "SELECT * FROM %s WHERE %s = ? ORDER BY %s";
        selectQuery = String.format(selectQuery, TABLE_THEMATICS_TYPE, KEY_THEMATIC_TYPE_APPLICATION_MENU_ENTRY_ID, KEY_THEMATIC_TYPE_ID);

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(application_menu_entry_id)});
        try {
            // moveToFirst is false on an empty result, so the do-while body never runs for zero
            // rows.
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name, so the column order that SELECT * produces
                    // over the table does not matter here.
                    String id = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TYPE_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TYPE_NAME));
                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TYPE_CONTROLLER_TYPE));
                    String appl_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TYPE_APPLICATION_MENU_ENTRY_ID));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TYPE_DESCRIPTION));

                    ThematicType thematic_type = new ThematicType(id, name, controller_type, appl_menu_entry_id, description);
                    list.add(thematic_type);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error SQL_THEMATIC TYPE", "Error getThematicsTypesByApplicationMenuEntry");
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after a read error.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return list;
    }
    //----------------------- TABLA THEMATICS -----------------------//
    public static void addThematic(Thematic thematic, SQLiteDatabase db) {
        // Same insert-only behaviour as addThematicType: a duplicate id rolls back the transaction
        // and is only logged.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_THEMATIC_ID,thematic.id);
            values.put(KEY_THEMATIC_TITLE,thematic.title);
            values.put(KEY_THEMATIC_RECOMMENDED,thematic.recommended);
            values.put(KEY_THEMATIC_LANGUAGE_ID,thematic.language_id);
            values.put(KEY_THEMATIC_URL_ICON,thematic.url_icon);
            values.put(KEY_THEMATIC_URL_PLACEHOLDER,thematic.url_placeholder);
            values.put(KEY_THEMATIC_TYPE_ID_TYPE,thematic.thematic_type_id);
            values.put(KEY_THEMATIC_DESCRIPTION,thematic.description);
            values.put(KEY_THEMATIC_TAGS,thematic.tags);
            values.put(KEY_THEMATIC_COLOR,thematic.color);
            values.put(KEY_THEMATIC_INICIAL,thematic.inicial);
            values.put(KEY_THEMATIC_ORDER,thematic.order_thematic);
            values.put(KEY_THEMATIC_VISIBLE,thematic.visible);

            db.insertOrThrow(TABLE_THEMATICS, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error thematic", "Error while trying to add thematic to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void addThematics(ArrayList<Thematic> thematics, SQLiteDatabase db) {
        // Upsert for a whole list under one transaction, with the same insert-then-update fallback
        // and reused ContentValues as addThematicTypes.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for(Thematic thematic : thematics) {

                values.put(KEY_THEMATIC_ID,thematic.id);
                values.put(KEY_THEMATIC_TITLE,thematic.title);
                values.put(KEY_THEMATIC_RECOMMENDED,thematic.recommended);
                values.put(KEY_THEMATIC_LANGUAGE_ID,thematic.language_id);
                values.put(KEY_THEMATIC_URL_ICON,thematic.url_icon);
                values.put(KEY_THEMATIC_URL_PLACEHOLDER,thematic.url_placeholder);
                values.put(KEY_THEMATIC_TYPE_ID_TYPE,thematic.thematic_type_id);
                values.put(KEY_THEMATIC_DESCRIPTION,thematic.description);
                values.put(KEY_THEMATIC_TAGS,thematic.tags);
                values.put(KEY_THEMATIC_COLOR,thematic.color);
                values.put(KEY_THEMATIC_INICIAL,thematic.inicial);
                values.put(KEY_THEMATIC_ORDER,thematic.order_thematic);
                values.put(KEY_THEMATIC_VISIBLE,thematic.visible);

                // Insert, or update the row when it already exists
                try {
                    // A conflict on thematic_id lands in the catch, which rewrites all thirteen
                    // columns of the stored row.
                    long rowId = db.insertOrThrow(TABLE_THEMATICS, null, values);
                    if(rowId == -1)
                        db.update(TABLE_THEMATICS, values, KEY_THEMATIC_ID + " = ? ", new String[]{thematic.id});
                } catch(SQLException e) {
                    e.printStackTrace();
                    db.update(TABLE_THEMATICS, values, KEY_THEMATIC_ID + " = ? ", new String[]{thematic.id});
                }
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error thematic", "Error while trying to add thematic to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Writes every column, including visible and order; a thematic not yet stored is not inserted,
     * because the update simply matches zero rows.
     */
    public static void updateThematic(Thematic thematic, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_THEMATIC_ID,thematic.id);
            values.put(KEY_THEMATIC_TITLE,thematic.title);
            values.put(KEY_THEMATIC_RECOMMENDED,thematic.recommended);
            values.put(KEY_THEMATIC_LANGUAGE_ID,thematic.language_id);
            values.put(KEY_THEMATIC_URL_ICON,thematic.url_icon);
            values.put(KEY_THEMATIC_URL_PLACEHOLDER,thematic.url_placeholder);
            values.put(KEY_THEMATIC_TYPE_ID_TYPE,thematic.thematic_type_id);
            values.put(KEY_THEMATIC_DESCRIPTION,thematic.description);
            values.put(KEY_THEMATIC_TAGS,thematic.tags);
            values.put(KEY_THEMATIC_COLOR,thematic.color);
            values.put(KEY_THEMATIC_INICIAL,thematic.inicial);
            values.put(KEY_THEMATIC_ORDER,thematic.order_thematic);
            values.put(KEY_THEMATIC_VISIBLE,thematic.visible);

            db.update(TABLE_THEMATICS, values, KEY_THEMATIC_ID +" = ?", new String[]{thematic.id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error v", "Error while trying to update thematic to database");
        } finally {
            db.endTransaction();
        }
    }
    public static void deleteThematic(String id, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            db.delete(TABLE_THEMATICS, KEY_THEMATIC_ID+ " = ?", new String[] {id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error thematic", "Error while trying to thematic to database");
        } finally {
            db.endTransaction();
        }

    }
    /**
     * Same comma-separated id handling as deleteVariousThematicType, applied to Thematics.
     */
    public static void deleteVariousThematic(String id, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            // id holds comma-separated ids; each one is bound to its own placeholder.
            String[] ids = DB_Commerce.splitIds(id);
            db.delete(TABLE_THEMATICS, KEY_THEMATIC_ID + " IN (" + DB_Commerce.placeholders(ids.length) + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error thematic", "Error while trying to thematic to database");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Counts rows regardless of the visible flag, so it can return true for a thematic that
     * getThematicById returns as null.
     */
    public static boolean existeThematic(String id, SQLiteDatabase db) {
        String selectQuery;
        selectQuery = "SELECT * FROM %s WHERE %s = ?";
        selectQuery = String.format(selectQuery, TABLE_THEMATICS, KEY_THEMATIC_ID);

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        int count = c.getCount();
        if(c != null && !c.isClosed())
            c.close();

        return (count > 0) ? true : false;
    }
    /**
     * typeController and application_menu_entry_id fill the two placeholders; type only decides
     * which item count is attached and whether a row is kept.
     */
    public static ArrayList<Thematic> getThematicsByControllerType(String typeController,String application_menu_entry_id,
                                                                   String type, Context context, SQLiteDatabase db){
        ArrayList<Thematic> list = new ArrayList<Thematic>();
        String selectQuery;
        // The filters sit in the JOIN's ON clause, which for an inner join acts like a WHERE, so
        // only visible thematics whose type has the given controller type and menu entry come
        // back, ordered by thematic_order.
        selectQuery = "SELECT * FROM %s JOIN %s ON %s = %s AND %s = ? AND %s = ? AND %s = 1 ORDER BY %s";

        selectQuery = String.format(selectQuery, TABLE_THEMATICS,TABLE_THEMATICS_TYPE, KEY_THEMATIC_TYPE_ID_TYPE, KEY_THEMATIC_TYPE_ID,
                KEY_THEMATIC_TYPE_CONTROLLER_TYPE, KEY_THEMATIC_TYPE_APPLICATION_MENU_ENTRY_ID, KEY_THEMATIC_VISIBLE, KEY_THEMATIC_ORDER);
        // The argument order must follow the placeholder order above: controller type first, then
        // menu entry.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(typeController), String.valueOf(application_menu_entry_id)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TITLE));
                    String language_id = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_LANGUAGE_ID));
                    String url_icon = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_URL_ICON));
                    String url_placeholder = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_URL_PLACEHOLDER));
                    String id_type = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TYPE_ID_TYPE));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_DESCRIPTION));
                    String tags = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TAGS));
                    String color = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_COLOR));
                    String inicial = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_INICIAL));
                    // Order and visible are read as ints, and the constructor call takes no
                    // recommended value.
                    int order_thematic = cursor.getInt(cursor.getColumnIndex(KEY_THEMATIC_ORDER));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_THEMATIC_VISIBLE));

                    Thematic thematic;
                    thematic = new Thematic(id, title, language_id, url_icon, url_placeholder, id_type,
                            description, tags, color, inicial, order_thematic, visible);

                    // A null type makes this string switch throw NullPointerException, which the
                    // outer catch logs before returning whatever was collected.
                    switch(type){
                        case "type_events":
                            // The events branch keeps every thematic, even one with zero events.
                            thematic.num_items = DB_Event.getNumEventsByThematicId(id, db);
                            list.add(thematic);
                            break;
                        case "type_place_thematic":
                            // Places: only thematics that have at least one place
                            thematic.num_items = DB_Place.getNumPlacesByThematicId(id, context, db);
                            if(thematic.num_items > 0) {
                                list.add(thematic);
                            }
                            break;
                        default:
                            list.add(thematic);
                            break;
                    }
                } while (cursor.moveToNext());
                // Added only when at least one thematic matched, because it sits inside the
                // moveToFirst branch. Example: T1 with 3 events and T2 with 0 give the list
                // [see-all carrying the total from getNumEvents, T1, T2].
                if(type.equalsIgnoreCase("type_events")) {
                    // The id "-1" marks this synthetic entry; its title comes from string
                    // resources, one reason this method needs the Context.
                    Thematic thematicAll = new Thematic("-1", context.getString(R.string.thematics_see_all));
                    thematicAll.num_items = DB_Event.getNumEvents(db);
                    // Inserting at index 0 shifts every counted thematic one position to the
                    // right.
                    list.add(0, thematicAll);
                }
            }

        } catch (Exception e) {
            Log.e("Error SQL_THEMATICS", "Error getThematicsByControllerType");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return list;
    }
    /**
     * Returns visible, recommended thematics whose type has controller type '15', ordered by
     * thematic_order, each with its place count. Unlike the place branch of
     * getThematicsByControllerType, this method keeps thematics with zero places.
     */
    public static ArrayList<Thematic> getThematicsRecomendadas(Context context, SQLiteDatabase db){
        ArrayList<Thematic> list = new ArrayList<Thematic>();
        String selectQuery;
        int recomendadas = 1;
        // recomendadas is concatenated into the pattern before String.format runs; as an int it
        // adds no % sign, and since nothing is bound, rawQuery gets null arguments.
        selectQuery = "SELECT * FROM %s JOIN %s ON %s = %s AND %s = '15' AND %s = "+recomendadas+" AND %s = 1 ORDER BY %s";
        selectQuery = String.format(selectQuery, TABLE_THEMATICS,TABLE_THEMATICS_TYPE, KEY_THEMATIC_TYPE_ID_TYPE, KEY_THEMATIC_TYPE_ID,
                KEY_THEMATIC_TYPE_CONTROLLER_TYPE,
                KEY_THEMATIC_RECOMMENDED,
                KEY_THEMATIC_VISIBLE, KEY_THEMATIC_ORDER);
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_ID));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TITLE));
                    String language_id = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_LANGUAGE_ID));
                    String url_icon = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_URL_ICON));
                    String url_placeholder = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_URL_PLACEHOLDER));
                    String id_type = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TYPE_ID_TYPE));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_DESCRIPTION));
                    String tags = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TAGS));
                    String color = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_COLOR));
                    String inicial = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_INICIAL));
                    int order_thematic = cursor.getInt(cursor.getColumnIndex(KEY_THEMATIC_ORDER));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_THEMATIC_VISIBLE));

                    Thematic thematic;
                    thematic = new Thematic(id, title, language_id, url_icon, url_placeholder, id_type,
                            description, tags, color, inicial, order_thematic, visible);

                    // Runs one extra place-count query for each row.
                    thematic.num_items = DB_Place.getNumPlacesByThematicId(id, context, db);
                    list.add(thematic);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e("Error SQL_THEMATICS", "Error getThematicsByControllerType");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return list;
    }
    /**
     * Returns null when no row has this id, when its visible flag is not 1, or when reading fails;
     * only the first row is read.
     */
    public static Thematic getThematicById(String thematic_id, SQLiteDatabase db){
        String selectQuery = "SELECT * FROM %s WHERE %s = ? AND %s = 1 ORDER BY %s";
        selectQuery = String.format(selectQuery, TABLE_THEMATICS, KEY_THEMATIC_ID,
                KEY_THEMATIC_VISIBLE, KEY_THEMATIC_ORDER);
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(thematic_id)});
        Thematic thematic = null;
        try {
            // Uses if instead of a loop, so at most one Thematic is built; it has no item count
            // attached.
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_ID));
                String title = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TITLE));
                String language_id = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_LANGUAGE_ID));
                String url_icon = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_URL_ICON));
                String url_placeholder = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_URL_PLACEHOLDER));
                String id_type = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TYPE_ID_TYPE));
                String description = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_DESCRIPTION));
                String tags = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_TAGS));
                String color = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_COLOR));
                String inicial = cursor.getString(cursor.getColumnIndex(KEY_THEMATIC_INICIAL));
                int order_thematic = cursor.getInt(cursor.getColumnIndex(KEY_THEMATIC_ORDER));
                int visible = cursor.getInt(cursor.getColumnIndex(KEY_THEMATIC_VISIBLE));

                thematic = new Thematic(id, title, language_id, url_icon, url_placeholder, id_type,
                        description, tags, color, inicial, order_thematic, visible);
            }

        } catch (Exception e) {
            Log.e("Error SQL_THEMATICS", "Error getThematicById");
            e.printStackTrace();
        } finally {
            // Closing here also covers the path where the constructor or a getter threw.
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return thematic;
    }
}
