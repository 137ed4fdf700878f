/*
 * Stores and queries how front-screen menu items are ordered, using one plain order table and two
 * highlight slot tables, one for citizens and one for tourists. Every highlight method reads the
 * "preferences_is_tourist" shared preference on each call to decide which of the two highlight
 * tables it touches, so changing that preference between calls moves later reads and writes to the
 * other table. Highlight slots are addressed by page and position, and
 * loadEmptyPersonalHighLightOrder fills a fresh table with one row per slot. Rows with a negative
 * item id mark empty slots, which getMinEmptyId numbers and getNextEmptyWidget looks up. Writes
 * run in their own transaction and log failures instead of throwing them.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;
import com.norrato.smartappcity.general.models.Setting;

import java.util.ArrayList;

/**
 * All members are static, so the class keeps no state of its own. The caller passes in the
 * SQLiteDatabase and keeps it open, because no method here closes it.
 */
public class DB_HighlightOrderFrontItems {

    /**
     * Column names for the plain order table, which keeps one row per front item. The string
     * values match the highlight column names below, so the same column text appears in all three
     * tables.
     */
    public static final String TABLE_ORDER_FRONT_ITEMS = "OrderFrontItems";
    public static final String KEY_ORDER_ID_ITEM = "id_front_item";
    public static final String KEY_ORDER_NORMAL_ORDER = "normal_order";
    public static final String KEY_ORDER_PERSONAL_ORDER = "personal_order";
    public static final String KEY_ORDER_DELETE = "delete_menu_order";

    /**
     * Column names shared by both highlight tables. Each row is one slot on a page: page is the
     * page index and personal_order is the position inside it. Together these two columns form the
     * primary key.
     */
    public static final String TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS = "HighLightOrderFrontItems";
    public static final String KEY_HIGHLIGHT_ORDER_ID_ITEM = "id_front_item";
    public static final String KEY_HIGHLIGHT_ORDER_NORMAL_ORDER = "normal_order";
    public static final String KEY_HIGHLIGHT_ORDER_DELETE = "delete_menu_order";
    public static final String KEY_HIGHLIGHT_ORDER_OBJECT_ID = "id_object";
    public static final String KEY_HIGHLIGHT_ORDER_BUS_LINE_GO_ID = "bus_line_go_id";
    public static final String KEY_HIGHLIGHT_ORDER_WIDGET = "widget";
    public static final String KEY_HIGHLIGHT_ORDER_TYPE = "type";
    public static final String KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER = "personal_order";
    public static final String KEY_HIGHLIGHT_ORDER_PAGE = "page";

    /**
     * Tourist copy of the highlight table, built with the same KEY_HIGHLIGHT_* columns. Every
     * highlight method picks between this table and TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS from the
     * shared preference.
     */
    public static final String TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS = "HighLightOrderFrontTouristItems";

    /**
     * The statements use plain CREATE TABLE without IF NOT EXISTS, so this must run only on a
     * database that lacks all three tables. Otherwise the first execSQL throws and the later
     * tables are not created.
     */
    public static void createAllTablesFrontItems(SQLiteDatabase db) {
        createTableOrderFrontItems(db);
        createTableHighlightOrderFrontItems(db);
        createTableHighlightOrderTouristFrontItems(db);
    }

    /**
     * Because the item id is the primary key, each front item has at most one row. A
     * personal_order of -1, the default, means no personal position, and hayPersonalOrder and
     * deletePersonalOrder skip such rows.
     */
    public static void createTableOrderFrontItems(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE " + TABLE_ORDER_FRONT_ITEMS +
                "(" +
                KEY_ORDER_ID_ITEM + " VARCHAR PRIMARY KEY, " +// Define a primary key
                KEY_ORDER_NORMAL_ORDER + " INTEGER, " +
                KEY_ORDER_DELETE + " INTEGER, " +
                KEY_ORDER_PERSONAL_ORDER + " INTEGER DEFAULT -1" +
                ")";
        db.execSQL(createTableQuery);
    }

    /**
     * The key is (page, personal_order) and not the item id, so one item id may fill several
     * slots. Each page and position pair can hold only one row, which makes
     * addPersonalHighLightOrder fail on an occupied slot.
     */
    public static void createTableHighlightOrderFrontItems(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE " + TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS +
                "(" +
                KEY_HIGHLIGHT_ORDER_ID_ITEM + " VARCHAR, " +
                KEY_HIGHLIGHT_ORDER_NORMAL_ORDER + " INTEGER, " +
                KEY_HIGHLIGHT_ORDER_DELETE + " INTEGER, " +
                KEY_HIGHLIGHT_ORDER_OBJECT_ID + " VARCHAR, " +
                KEY_HIGHLIGHT_ORDER_BUS_LINE_GO_ID + " VARCHAR, " +
                KEY_HIGHLIGHT_ORDER_WIDGET  + " INTEGER, " +
                KEY_HIGHLIGHT_ORDER_TYPE  + " INTEGER, " +
                KEY_HIGHLIGHT_ORDER_PAGE  + " INTEGER, " +
                KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER + " INTEGER DEFAULT -1," +
                " PRIMARY KEY (" + KEY_HIGHLIGHT_ORDER_PAGE + ", " + KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER + ")" +
                ")";
        db.execSQL(createTableQuery);
    }

    /**
     * The schema matches createTableHighlightOrderFrontItems column for column, so the shared
     * KEY_HIGHLIGHT_* constants and query strings work against either table.
     */
    public static void createTableHighlightOrderTouristFrontItems(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE " + TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS +
                "(" +
                KEY_HIGHLIGHT_ORDER_ID_ITEM + " VARCHAR, " +
                KEY_HIGHLIGHT_ORDER_NORMAL_ORDER + " INTEGER, " +
                KEY_HIGHLIGHT_ORDER_DELETE + " INTEGER, " +
                KEY_HIGHLIGHT_ORDER_OBJECT_ID + " VARCHAR, " +
                KEY_HIGHLIGHT_ORDER_BUS_LINE_GO_ID + " VARCHAR, " +
                KEY_HIGHLIGHT_ORDER_WIDGET  + " INTEGER, " +
                KEY_HIGHLIGHT_ORDER_TYPE  + " INTEGER, " +
                KEY_HIGHLIGHT_ORDER_PAGE  + " INTEGER, " +
                KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER + " INTEGER DEFAULT -1, PRIMARY KEY (" + KEY_HIGHLIGHT_ORDER_PAGE + ", " + KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER + ")" +
                ")";
        db.execSQL(createTableQuery);
    }


    /*
     * Methods about order personal *********************************************
     */

    public static void addPersonalOrder(String idFrontItem, int normalOrder, int personalOrder, int menuDeleteOrder, SQLiteDatabase db) {
        // A null database is ignored without any error, so the caller cannot tell whether the row
        // was written.
        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues dataTable = new ContentValues();

                dataTable.put(KEY_ORDER_ID_ITEM, idFrontItem);
                dataTable.put(KEY_ORDER_NORMAL_ORDER, normalOrder);
                dataTable.put(KEY_ORDER_PERSONAL_ORDER, personalOrder);
                dataTable.put(KEY_ORDER_DELETE, menuDeleteOrder);

                // Insert, or update the row if it exists

                try {
                    // insertOrThrow throws SQLException when the item id already exists. The catch
                    // block below then rewrites the existing row with the same values, which turns
                    // the call into an insert-or-update.
                    long id = db.insertOrThrow(TABLE_ORDER_FRONT_ITEMS, null, dataTable);
                    if (id == -1) {
                        db.update(TABLE_ORDER_FRONT_ITEMS, dataTable, KEY_ORDER_ID_ITEM + " = ?", new String[]{idFrontItem});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    db.update(TABLE_ORDER_FRONT_ITEMS, dataTable, KEY_ORDER_ID_ITEM + " = ?", new String[]{idFrontItem});
                }

                // The transaction is marked successful even when the insert failed and the update
                // path ran. If the fallback update also throws, the outer catch skips this step
                // and endTransaction rolls the work back.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.d("Error Order", "Error while trying to add personal order to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Same insert-or-update as addPersonalOrder, keyed on the item id. It differs only in printing
     * the stack trace and in its log text.
     */
    public static void updatePersonalOrder(String idFrontItem, int normalOrder, int personalOrder, int menuDeleteOrder, SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues dataTable = new ContentValues();

                dataTable.put(KEY_ORDER_ID_ITEM, idFrontItem);
                dataTable.put(KEY_ORDER_NORMAL_ORDER, normalOrder);
                dataTable.put(KEY_ORDER_PERSONAL_ORDER, personalOrder);
                dataTable.put(KEY_ORDER_DELETE, menuDeleteOrder);

                // Insert, or update the row if it exists

                try {
                    long id = db.insertOrThrow(TABLE_ORDER_FRONT_ITEMS, null, dataTable);
                    if (id == -1) {
                        db.update(TABLE_ORDER_FRONT_ITEMS, dataTable, KEY_ORDER_ID_ITEM + " = ?", new String[]{idFrontItem});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    db.update(TABLE_ORDER_FRONT_ITEMS, dataTable, KEY_ORDER_ID_ITEM + " = ?", new String[]{idFrontItem});
                }

                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error Order", "Error while trying to update personal order to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Writes only the item id and normal_order. A new row therefore gets personal_order from the
     * column default of -1 and a null delete flag. An existing row keeps its personal order and
     * delete flag, and only normal_order changes.
     */
    public static void updatePersonalOrder(String idFrontItem, int normalOrder, SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues dataTable = new ContentValues();

                dataTable.put(KEY_ORDER_ID_ITEM, idFrontItem);
                dataTable.put(KEY_ORDER_NORMAL_ORDER, normalOrder);


                // Insert, or update the row if it exists

                try {
                    long id = db.insertOrThrow(TABLE_ORDER_FRONT_ITEMS, null, dataTable);
                    if (id == -1) {
                        db.update(TABLE_ORDER_FRONT_ITEMS, dataTable, KEY_ORDER_ID_ITEM + " = ?", new String[]{idFrontItem});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    db.update(TABLE_ORDER_FRONT_ITEMS, dataTable, KEY_ORDER_ID_ITEM + " = ?", new String[]{idFrontItem});
                }

                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error Order", "Error while trying to update personal order to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * This is a soft delete. Rows are flagged with delete_menu_order = 1 rather than removed, and
     * rows whose personal_order is -1 are left untouched.
     */
    public static void deletePersonalOrder(String arrayIdsString, SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues dataTable = new ContentValues();
                dataTable.put(KEY_ORDER_DELETE, 1);

                // arrayIdsString is placed directly inside "NOT IN (...)", so the caller must pass
                // an SQL list body with quoted text ids, for example "'a','b'". Every row whose id
                // is absent from that list is flagged. A row with a null personal_order is not
                // flagged, because NULL <> -1 is not true in SQL.
                db.update(TABLE_ORDER_FRONT_ITEMS, dataTable, KEY_ORDER_ID_ITEM + " NOT IN (" + arrayIdsString + ") AND " + KEY_ORDER_PERSONAL_ORDER + " <> " + "-1", null);

                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error Order", "Error while trying to personal order like to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes every row from the plain order table inside one transaction. Unlike the list
     * version, this physically deletes the rows instead of flagging them.
     */
    public static void deletePersonalOrder(SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                db.delete(TABLE_ORDER_FRONT_ITEMS, null, null);

                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Error Order", "Error while trying to personal order like to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns true when a row exists for the item id, judged by the cursor's row count. A null
     * database gives false.
     */
    public static boolean existePersonalOrder(String id, SQLiteDatabase db) {

        String sql = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_ORDER_FRONT_ITEMS, KEY_ORDER_ID_ITEM);

        if (db != null) {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});

            int count = cursor.getCount();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return count > 0 ? true : false;
        } else {
            return false;
        }
    }

    /**
     * True as soon as any item has a personal position, meaning a personal_order other than -1.
     * Rows holding the default are not counted.
     */
    public static boolean hayPersonalOrder(SQLiteDatabase db) {

        String sql = String.format("SELECT * FROM %s WHERE %s <> -1",
                TABLE_ORDER_FRONT_ITEMS, KEY_ORDER_PERSONAL_ORDER);

        if (db != null) {
            Cursor cursor = db.rawQuery(sql, null);
            int count = cursor.getCount();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return count > 0 ? true : false;
        } else {
            return false;
        }
    }


    /*
     * Methods about order personal ************************** Highlight areas
     */

    public static void addPersonalHighLightOrder(String idFrontItem, int normalOrder, int personalOrder, int menuDeleteOrder, String idObject, String busLineGoId, int page, boolean widget, int type, Context context, SQLiteDatabase db) {

        // The table choice happens before the null check, so the shared preference is read even
        // when db is null.
        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        // The stored preference must parse as an integer. Only the value 1 selects the tourist
        // table, and a non-numeric value makes Integer.parseInt throw before any database work.
        boolean isTourist = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }

        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues dataTable = new ContentValues();

                dataTable.put(KEY_HIGHLIGHT_ORDER_ID_ITEM, idFrontItem);
                dataTable.put(KEY_HIGHLIGHT_ORDER_NORMAL_ORDER, normalOrder);
                dataTable.put(KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER, personalOrder);
                dataTable.put(KEY_HIGHLIGHT_ORDER_DELETE, menuDeleteOrder);
                dataTable.put(KEY_HIGHLIGHT_ORDER_OBJECT_ID, idObject);
                dataTable.put(KEY_HIGHLIGHT_ORDER_BUS_LINE_GO_ID, busLineGoId);
                dataTable.put(KEY_HIGHLIGHT_ORDER_PAGE, page);
                dataTable.put(KEY_HIGHLIGHT_ORDER_WIDGET, widget ? 1 : 0);
                dataTable.put(KEY_HIGHLIGHT_ORDER_TYPE, type);


                // Because (page, personal_order) is the primary key, inserting into an occupied
                // slot throws. The catch logs it and skips setTransactionSuccessful, so nothing is
                // written. To change an existing slot, use updateHighLightPersonalOrder.
                db.insertOrThrow(table, null, dataTable);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                Log.d("Error Order", "Error while trying to add personal highlight order to database");
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Seeds the active highlight table with a default layout, but only when it holds no slot with
     * a personal position yet. Each slot is filled from the matching Setting row when that setting
     * names a usable menu. Otherwise the slot gets a negative placeholder id that marks it as
     * empty.
     */
    public static void loadEmptyPersonalHighLightOrder(Context context, SQLiteDatabase db) {

        // The prefix only chooses which Setting keys are read. The table itself is still chosen
        // inside each called method by its own preference check.
        boolean isTourist = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) != 0;

        String prefix = "Citizen";
        if (isTourist) {
            // user is tourist
            prefix = "Tourist";
        }


        // When any row already has a personal_order other than -1, the whole seeding is skipped,
        // so a saved layout is never overwritten.
        if (!hayHighLightPersonalOrder(context, db)) { // no ha order heightlight guardado

            // This covers pages 0 to 2 and positions 0 to 5. Position 0 is the widget slot and the
            // rest are menu-item slots.
            int startPage = 0, endPage = 3, startPosition = 0, endPositionItem = 6;
            for (int i = startPage; i < endPage; i++) {
                for (int j = startPosition; j < endPositionItem; j++) {
                    String typeMenu = "MenuItem";
                    if (j == startPosition) {
                        typeMenu = "Widget";
                    }
                    // position 1 is skipped
                    if (j == 1) {
                        // Bumping j to 2 here, followed by the loop's own j++, visits positions 0,
                        // 2, 3, 4 and 5. That gives five slots per page and at most fifteen rows,
                        // and position 1 never gets a row.
                        j++;
                    }
                    // The key is the prefix, the slot kind, the page and then the position. For
                    // example, a citizen's widget on page 0 reads "CitizenWidget00", and a
                    // tourist's position 3 on page 2 reads "TouristMenuItem23".
                    Setting setting = DB_Setting.getSettingByKeyName(prefix+typeMenu+String.valueOf(i)+String.valueOf(j), db);

                    // An empty value or the value "0" counts as no configured item, so the slot
                    // falls through to a placeholder.
                    if (setting != null && !TextUtils.isEmpty(setting.value) && !setting.value.equals("0")) { // existe


                        // A configured id for which DB_Menu returns no controller type adds no row
                        // at all, so that slot stays missing rather than becoming a placeholder.
                        if (DB_Menu.getControllerTypeByMenuId(setting.value, context, db) != null) {
                            // Position 0 is stored as a widget with type 3, and every other
                            // position as a non-widget with type 0. The position becomes
                            // personal_order and the loop's page index becomes page.
                            addPersonalHighLightOrder(setting.value, 0, j, 0, null, null, i, (j == 0), j == 0 ? 3 : 0, context, db);
                        }
                    } else {

                        // Each placeholder insert commits in its own transaction before the next
                        // call here, so getMinEmptyId sees it and hands out -1, -2, -3 and so on
                        // across the empty slots.
                        String newIdInsert = getMinEmptyId(context, db);
                        if (newIdInsert == null) {
                            // getMinEmptyId returns null while the table has no negative id yet,
                            // so the first placeholder becomes "-1".
                            newIdInsert = "-1";
                        }
                        addPersonalHighLightOrder(newIdInsert, 0, j, 0, null, null, i, (j == 0), 0, context, db);

                    }
                }
            }
        }
    }

    /**
     * Overwrites every column of the slot at (personal_order, page) in the active table. If no row
     * has that key, zero rows change and nothing is inserted. The database must be non-null,
     * because there is no null check here.
     */
    public static void updateHighLightPersonalOrder(String idFrontItem, int normalOrder, int personalOrder, int menuDeleteOrder, String idObject, String busLineGoId, int page, boolean widget, int type, Context context, SQLiteDatabase db) {
        db.beginTransaction();

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        boolean isTourist = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        try {
            ContentValues dataTable = new ContentValues();

            dataTable.put(KEY_HIGHLIGHT_ORDER_ID_ITEM, idFrontItem);
            dataTable.put(KEY_HIGHLIGHT_ORDER_NORMAL_ORDER, normalOrder);
            dataTable.put(KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER, personalOrder);
            dataTable.put(KEY_HIGHLIGHT_ORDER_DELETE, menuDeleteOrder);
            dataTable.put(KEY_HIGHLIGHT_ORDER_OBJECT_ID, idObject);
            dataTable.put(KEY_HIGHLIGHT_ORDER_BUS_LINE_GO_ID, busLineGoId);
            dataTable.put(KEY_HIGHLIGHT_ORDER_PAGE, page);
            dataTable.put(KEY_HIGHLIGHT_ORDER_WIDGET, widget ? 1 : 0);
            dataTable.put(KEY_HIGHLIGHT_ORDER_TYPE, type);

            // The WHERE clause uses the primary key, so at most one row changes. Writing page and
            // personal_order back with the same values keeps the row in its slot.
            db.update(table, dataTable, KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER + " = ? AND "+ KEY_HIGHLIGHT_ORDER_PAGE + " = ? ", new String[]{String.valueOf(personalOrder), String.valueOf(page)});

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Order", "Error while trying to update personal highlight order to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Changes only the item id of the slot at (personal_order, page) and leaves its widget flag,
     * type, object and bus line columns as they were. A missing slot is left unchanged.
     */
    public static void updateHighLightPersonalOrder(String idFrontItem, int personalOrder, int page, Context context, SQLiteDatabase db) {
        db.beginTransaction();


        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        boolean isTourist = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }

        try {
            ContentValues dataTable = new ContentValues();

            dataTable.put(KEY_HIGHLIGHT_ORDER_ID_ITEM, idFrontItem);

            db.update(table, dataTable, KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER + " = ? AND "+ KEY_HIGHLIGHT_ORDER_PAGE + " = ? ", new String[]{String.valueOf(personalOrder), String.valueOf(page)});

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Order", "Error while trying to update personal highlight order to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the next placeholder id for an empty slot, one below the smallest negative id in the
     * active table, as a string. It returns null when no negative id exists or the query fails.
     */
    public static String getMinEmptyId(Context context, SQLiteDatabase db) {

        String id_return = null;

        boolean isTourist = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        String operation = "MIN";
        // The text ids are cast to INTEGER so MIN compares them as numbers. For example, existing
        // placeholders "-1" and "-2" give MIN = -2, so the result is -3. With no negative ids, MIN
        // is NULL and NULL - 1 stays NULL, which becomes a null string.
        String sql = String.format("SELECT %s( CAST(%s AS INTEGER))-1 as %s FROM %s WHERE %s < 0",
                operation, KEY_HIGHLIGHT_ORDER_ID_ITEM, KEY_HIGHLIGHT_ORDER_ID_ITEM, table, KEY_HIGHLIGHT_ORDER_ID_ITEM);

        Cursor cursor = db.rawQuery(sql, null);

        try {
            // The aggregate query always yields one row, so moveToFirst succeeds and the NULL case
            // comes through getString as null.
            if (cursor.moveToFirst()) {
                id_return = cursor.getString(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_ID_ITEM));
            }
        } catch (Exception e) {
            Log.e("Error Order", "Error while trying to update personal highlight order to database");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return id_return;
    }

    /**
     * Looks up the bus line column of the row that matches object id, position and page, reading
     * only the first match. It returns null when nothing matches or the read fails.
     */
    public static String getBusLineByIdObjectOrderPage(String idObject,int personalOrder, int page, Context context, SQLiteDatabase db){
        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;
        boolean isTourist = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }

        String sql = String.format("SELECT %s FROM %s WHERE %s = ? AND %s = ? AND %s = ?",
                KEY_HIGHLIGHT_ORDER_BUS_LINE_GO_ID, table, KEY_HIGHLIGHT_ORDER_OBJECT_ID, KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER, KEY_HIGHLIGHT_ORDER_PAGE);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(idObject), String.valueOf(personalOrder), String.valueOf(page)});
        String idBusLine = null;
        try {
            if (cursor.moveToFirst()) {
                idBusLine = cursor.getString(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_BUS_LINE_GO_ID));
            }
        } catch (Exception e) {
            Log.e("Error Order", "Error while trying to update personal highlight order to database");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return  idBusLine;
    }
    /**
     * Returns the highest page index stored in the active table, or -1 when no row is read or the
     * read fails. Callers use the index itself, so the page count is this value plus one.
     */
    public static int getMaxItemsPage(Context context, SQLiteDatabase db){

        boolean isTourist = Integer.parseInt(context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;
        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        String operation = "MAX";

        String sql = String.format("SELECT %s(%s) as %s FROM %s",
                operation, KEY_HIGHLIGHT_ORDER_PAGE,  KEY_HIGHLIGHT_ORDER_PAGE,table);
        Cursor cursor = db.rawQuery(sql, null);

        int page = -1;
        try {
            if (cursor.moveToFirst()) {
                page = cursor.getInt(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_PAGE));
            }
        } catch (Exception e) {
            Log.e("Error Order", "Error while trying to update personal highlight order to database");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

        return page;
    }

    /**
     * Soft delete for the active highlight table. It sets delete_menu_order = 1 on every slot
     * whose item id is not in idList and whose personal_order is not -1.
     */
    public static void deleteHighLightPersonalPersonalOrder(String idList, Context c, SQLiteDatabase db) {

        db.beginTransaction();

        boolean isTourist = Integer.parseInt(c.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        try {
            ContentValues dataTable = new ContentValues();
            dataTable.put(KEY_HIGHLIGHT_ORDER_DELETE, 1);
            // Unlike deletePersonalOrder, no parentheses are added here, so idList must already be
            // a full SQL list such as "('a','b')". Without them the statement fails, the catch
            // logs it, and nothing is flagged.
            db.update(table, dataTable,
                    KEY_HIGHLIGHT_ORDER_ID_ITEM + " NOT IN " + idList + " AND " + KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER + " <> " + "-1", null);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Order", "Error while trying to personal order like to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every row of the active highlight table. After this, hayHighLightPersonalOrder is
     * false, so the next loadEmptyPersonalHighLightOrder call seeds the default layout again.
     */
    public static void deleteHighLightPersonalOrder(Context c, SQLiteDatabase db) {

        boolean isTourist = Integer.parseInt(c.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        db.beginTransaction();

        try {
            db.delete(table, null, null);

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Order", "Error while trying to personal order like to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true when any slot in the active table holds the given item id, on any page or
     * position.
     */
    public static boolean existeHighLightPersonalOrder(String id, Context c, SQLiteDatabase db) {

        boolean isTourist = Integer.parseInt(c.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        String sql = String.format("SELECT * FROM %s WHERE %s = ?",
                table, KEY_HIGHLIGHT_ORDER_ID_ITEM);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});

        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0 ? true : false;

    }

    /**
     * True when any slot in the active table has a personal_order other than -1.
     * loadEmptyPersonalHighLightOrder uses this to decide whether to seed.
     */
    public static boolean hayHighLightPersonalOrder(Context c, SQLiteDatabase db) {

        boolean isTourist = Integer.parseInt(c.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        String sql = String.format("SELECT * FROM %s WHERE %s <> -1",
                table, KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER);

        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0 ? true : false;

    }

    /**
     * Returns whether the slot at the given position and page exists, matching on the same columns
     * as the primary key, so the count is 0 or 1. The string arguments are bound as query
     * parameters.
     */
    public static boolean getHighLightPersonalOrder(String idItem, String order, String page, Context c, SQLiteDatabase db) {

        boolean isTourist = Integer.parseInt(c.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        String sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
                table, KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER, KEY_HIGHLIGHT_ORDER_PAGE);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(order), String.valueOf(page)});
        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0 ? true : false;
    }

    /**
     * Finds an empty widget slot, meaning a negative item id with widget = 1, on the lowest page
     * that has one. It returns that slot's first menu entry from DB_Menu, or null when no such
     * slot or entry exists.
     */
    public static HighLightApplicationMenuEntry getNextEmptyWidget(Context c, SQLiteDatabase db) {
        boolean isTourist = Integer.parseInt(c.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;


        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }

        // The subquery finds the smallest page holding an empty widget. The outer query repeats
        // the empty-widget filter so that only such rows on that page come back. For example, if
        // page 0's widget is filled and page 1's is a placeholder, page 1's widget row is
        // returned.
        String sql = String.format("SELECT * FROM %s WHERE %s IN (SELECT MIN( %s ) as %s FROM %s WHERE %s < 0 AND %s = 1) AND %s < 0 AND %s = 1",
                table, KEY_HIGHLIGHT_ORDER_PAGE, KEY_HIGHLIGHT_ORDER_PAGE, KEY_HIGHLIGHT_ORDER_PAGE, table, KEY_HIGHLIGHT_ORDER_ID_ITEM, KEY_HIGHLIGHT_ORDER_WIDGET, KEY_HIGHLIGHT_ORDER_ID_ITEM, KEY_HIGHLIGHT_ORDER_WIDGET);

        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor.moveToFirst()) {
                String idItem = cursor.getString(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_ID_ITEM));
                int personalOrder = cursor.getInt(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER));
                int page = cursor.getInt(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_PAGE));
                // The slot's page and position are passed to DB_Menu, which builds the entries,
                // and only the first one is returned.
                ArrayList<HighLightApplicationMenuEntry> menuEntries = DB_Menu.getHighLightFrontMenuEntries(page, personalOrder, c, db);
                if (menuEntries != null && menuEntries.size() > 0) {
                    return menuEntries.get(0);
                }
            }
        } catch (Exception e) {
            Log.e("Error Order", "Error while trying to update personal highlight order to database");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }


        return null;
    }

    /*
     For BUS
     */

    public static boolean existeHighLightPersonalOrderWidget(String idObject,String idLineGO, Context c, SQLiteDatabase db) {

        // The preference must parse as an integer, and the value 1 selects the tourist table.
        boolean isTourist = Integer.parseInt(c.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        // Matches widget rows by both the object id and the bus line column, so the same object on
        // a different line counts as a separate widget.
        String sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = 1",
                table, KEY_HIGHLIGHT_ORDER_OBJECT_ID, KEY_HIGHLIGHT_ORDER_BUS_LINE_GO_ID, KEY_HIGHLIGHT_ORDER_WIDGET);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(idObject), String.valueOf(idLineGO)});

        int count = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0 ? true : false;

    }
    /**
     * Returns the menu entry for the widget slot bound to this object and bus line, found through
     * the slot's page and position in DB_Menu. It returns null when no widget row matches, DB_Menu
     * returns no entries, or the read fails.
     */
    public static HighLightApplicationMenuEntry  getHighLightBusWidget(String idObject,String idLineGO, Context c, SQLiteDatabase db) {

        boolean isTourist = Integer.parseInt(c.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        String sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = 1",
                table, KEY_HIGHLIGHT_ORDER_OBJECT_ID, KEY_HIGHLIGHT_ORDER_BUS_LINE_GO_ID, KEY_HIGHLIGHT_ORDER_WIDGET);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(idObject), String.valueOf(idLineGO)});

        try {
            if (cursor.moveToFirst()) {
                String idItem = cursor.getString(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_ID_ITEM));
                int personalOrder = cursor.getInt(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER));
                int page = cursor.getInt(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_PAGE));
                ArrayList<HighLightApplicationMenuEntry> menuEntries = DB_Menu.getHighLightFrontMenuEntries(page, personalOrder, c, db);
                if (menuEntries != null && menuEntries.size() > 0) {
                    return menuEntries.get(0);
                }
            }
        } catch (Exception e) {
            Log.e("Error Order", "Error while trying to update personal highlight order to database");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return null;
    }
    /**
     * Same lookup as getHighLightBusWidget, but the widget row is matched by object id and type
     * instead of bus line. Only the first matching row is used.
     */
    public static HighLightApplicationMenuEntry  getHighLightWidgetByType(String idObject, int type,Context c, SQLiteDatabase db) {

        boolean isTourist = Integer.parseInt(c.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist","0")) == 1;

        String table = TABLE_HIGHLIGHT_ORDER_FRONT_ITEMS;

        if (isTourist) {
            // user is tourist
            table = TABLE_HIGHLIGHT_ORDER_FRONT_TOURIST_ITEMS;
        }
        // Type is bound as a string parameter, so a slot seeded with type 3 is matched by passing
        // type 3.
        String sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = 1",
                table, KEY_HIGHLIGHT_ORDER_OBJECT_ID, KEY_HIGHLIGHT_ORDER_TYPE, KEY_HIGHLIGHT_ORDER_WIDGET);

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(idObject), String.valueOf(type)});

        try {
            if (cursor.moveToFirst()) {
                String idItem = cursor.getString(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_ID_ITEM));
                int personalOrder = cursor.getInt(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_PERSONAL_ORDER));
                int page = cursor.getInt(cursor.getColumnIndex(KEY_HIGHLIGHT_ORDER_PAGE));
                ArrayList<HighLightApplicationMenuEntry> menuEntries = DB_Menu.getHighLightFrontMenuEntries(page, personalOrder, c, db);
                if (menuEntries != null && menuEntries.size() > 0) {
                    return menuEntries.get(0);
                }
            }
        } catch (Exception e) {
            Log.e("Error Order", "Error while trying to update personal highlight order to database");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return null;
    }
}
