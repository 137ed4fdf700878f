/*
 * Stores the app's navigation menu in SQLite. Four tables hold menu sections, menu entries and the
 * per-language names of each, and every method is static and works on the SQLiteDatabase the
 * caller passes in. Schema methods create the tables or add columns on upgrade, and each writer
 * wraps one insert, update or delete in its own transaction and logs failures instead of
 * rethrowing. Readers build SQL with String.format, run it through rawQuery and turn rows into
 * model objects. Many readers choose between the tourism and citizen columns from the
 * preferences_is_tourist value in the preferences_user SharedPreferences, and the home-screen
 * readers switch to the ordering tables handled by DB_HighlightOrderFrontItems when a personal
 * order exists. On upgrade, the name columns must be added before the es_ES update methods copy
 * translated names into them.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.models.ApplicationMenuEntryTranslation;
import com.norrato.smartappcity.general.models.ApplicationMenuSection;
import com.norrato.smartappcity.general.models.ApplicationMenuSectionTranslation;
import com.norrato.smartappcity.general.navigation_menu.models.SectionItem;

import java.util.ArrayList;

/********************************************************************************************************************************
 # ===================== TABLES ===================== *
 ********************************************************************************************************************************/

public class DB_Menu {

    /**
     * Table names for sections, entries and one translation table for each. No table in this class
     * declares a foreign key, so the links between entry and section, entry and parent entry, and
     * translation and owner hold only because the queries below match id strings.
     */
    public static final String TABLE_APPLICATION_MENU_ENTRIES = "ApplicationMenuEntries";
    public static final String TABLE_APPLICATION_MENU_SECTIONS = "ApplicationMenuSections";
    public static final String TABLE_APPLICATION_MENU_ENTRY_TRANSLATION = "ApplicationMenuEntryTranslation";
    public static final String TABLE_APPLICATION_MENU_SECTION_TRANSLATION = "ApplicationMenuSectionTranslation";
    // #################### SECTIONS ####################
    public static final String KEY_MENU_SECTION_ID = "id_menu_section";
    /**
     * The visible, tourism and citizen flags are INTEGER columns. Wherever this class tests them,
     * it compares them with 1, so any other value, including NULL, keeps the row out of those
     * results.
     */
    public static final String KEY_MENU_SECTION_VISIBLE = "visible_menu_section";
    public static final String KEY_MENU_SECTION_TOURISM = "tourism_menu_section";
    public static final String KEY_MENU_SECTION_CITIZEN = "citizen_menu_section";
    /**
     * This column sorts sections in getMenuSections, getTextMenuSectionsByIdTourism, getMenuItems
     * and getSubMenus, so it also fixes the order in which their entries are grouped.
     */
    public static final String KEY_MENU_SECTION_ORDER = "order_menu_section";
    /**
     * A section translation row has its own primary key, a language code, a name, and the id of
     * the section it names, stored in application_menu_section_id.
     * updateMenuSectionsTranslationValues joins on that id and keeps only the rows whose language
     * is 'es_ES'.
     */
    public static final String KEY_MENU_SECTION_TRANSLATION_ID = "id_menu_section_trans";
    public static final String KEY_MENU_SECTION_TRANSLATION_LANGUAGE_ID = "language_id_menu_section_trans_menu_section_trans";
    public static final String KEY_MENU_SECTION_TRANSLATION_NAME = "name_menu_section_trans";
    public static final String KEY_MENU_SECTION_TRANSLATION_MENU_SECTION_ID = "application_menu_section_id";
    /**
     * The section queries read this single name column, not the translation table. It is written
     * directly by addMenuSection and updateMenuSection, or filled in bulk from the es_ES
     * translations.
     */
    public static final String KEY_MENU_SECTION_NAME = "name_menu_section";
    // #################### MENU ITEMS ####################
    public static final String KEY_MENU_ENTRY_ID = "id_menu_entry";
    /**
     * A NULL parent marks a top-level entry. getMenuSections, getTextMenuSectionsByIdTourism and
     * getMenuItems keep only entries whose parent IS NULL, and getSubMenus fetches entries whose
     * parent equals a given id.
     */
    public static final String KEY_MENU_ENTRY_PARENT_ID = "parent_id_menu_entry";
    /**
     * The controller type is stored as VARCHAR and every comparison in this class treats it as
     * text: the quoted IN list, the string switch in getMenusMiNube, and the bound argument in
     * getMenuIdByControllerTypeId.
     */
    public static final String KEY_MENU_ENTRY_CONTROLLER_TYPE = "controller_type_menu_entry";
    public static final String KEY_MENU_ENTRY_URL = "url_menu_entry";
    public static final String KEY_MENU_ENTRY_URL_MENU_ICON = "url_menu_icon_menu_entry";
    public static final String KEY_MENU_ENTRY_URL_HOME_ICON = "url_home_icon_menu_entry";
    /**
     * Separate order columns serve separate lists. order_home sorts the home lists when no
     * personal order exists. order_section sorts entries inside a section in getMenuItems and
     * getSubMenus.
     */
    public static final String KEY_MENU_ENTRY_ORDER_HOME = "order_home_menu_entry";
    public static final String KEY_MENU_ENTRY_ORDER_INFO = "order_info_menu_entry";
    public static final String KEY_MENU_ENTRY_ORDER_SECTION = "order_section_menu_entry";
    public static final String KEY_MENU_ENTRY_VISIBLE = "visible_menu_entry";
    public static final String KEY_MENU_ENTRY_SHOW_IN_HOME = "show_in_home_menu_entry";
    /**
     * getHighlightMenu both filters on this column (non-zero) and sorts by it, so its value acts
     * as a position as well as a flag.
     */
    public static final String KEY_MENU_ENTRY_HIGHLIGHT_MENU = "highlight_menu_entry";
    public static final String KEY_MENU_ENTRY_TOURISM = "tourism_menu_entry";
    /**
     * This column links an entry to its section by id. The section queries join on it, so an entry
     * whose section row is missing drops out of every joined result.
     */
    public static final String KEY_MENU_ENTRY_SECTION_ID = "application_menu_section_id_menu_entry";
    public static final String KEY_MENU_ENTRY_CITIZEN = "citizen_menu_entry";
    /**
     * getMenusMiNube lists only entries where this column is 1. It is set per row from the model
     * on insert and update, or in bulk by updateMenuEntriesMiCloudValues.
     */
    public static final String KEY_MENU_ENTRY_MI_NUBE = "mi_nube_menu_entry";
    /**
     * Like the section name, this column copies the entry's display name so that readers need no
     * join on translations.
     */
    public static final String KEY_MENU_ENTRY_NAME = "name_menu_entry";

    /**
     * An entry translation row has its own primary key, a language code, a name, and the owning
     * entry id. updateMenuEntriesTranslationValues reads it.
     */
    public static final String KEY_MENU_TRANSLATION_ID = "id_menu_trans";
    public static final String KEY_MENU_TRANSLATION_LANGUAGE_ID = "language_id_menu_trans";
    public static final String KEY_MENU_TRANSLATION_NAME = "name_menu_trans";
    public static final String KEY_MENU_TRANSLATION_MENU_ENTRY_ID = "application_menu_entry_id_menu_trans";

    /**
     * Creates all four tables on a fresh database. Plain CREATE TABLE (without IF NOT EXISTS)
     * makes execSQL throw if a table already exists, and nothing here catches that. Because no
     * constraints link the tables, the creation order is not required.
     */
    public static void createTablesMenu(SQLiteDatabase db) {

        createTableApplicationMenuSections(db);
        createTableApplicationMenuSectionTranslation(db);
        createTableApplicationMenuEntries(db);
        createTableApplicationMenuEntryTranslation(db);

    }

    public static void createTableApplicationMenuSections(SQLiteDatabase db) {

        // citizen defaults to 1, so a section inserted without a citizen value is still shown to
        // citizens. The name column is part of the fresh schema, so new installs need no ALTER for
        // it.
        String CREATE_TABLE_MENU_SECTIONS = "CREATE TABLE " + TABLE_APPLICATION_MENU_SECTIONS + "(" +
                KEY_MENU_SECTION_ID + " VARCHAR PRIMARY KEY, " +
                KEY_MENU_SECTION_VISIBLE + " INTEGER, " +
                KEY_MENU_SECTION_TOURISM + " INTEGER, " +
                KEY_MENU_SECTION_CITIZEN + " INTEGER DEFAULT 1, " +
                KEY_MENU_SECTION_ORDER + " INTEGER, " +
                KEY_MENU_SECTION_NAME + " VARCHAR)";

        db.execSQL(CREATE_TABLE_MENU_SECTIONS);

    }

    public static void createTableApplicationMenuSectionTranslation(SQLiteDatabase db) {

        // The translation table uses VARCHAR for every column, including the owning section id,
        // which therefore compares as text against id_menu_section.
        String CREATE_TABLE_MENU_SECTIONS_TRANSLATION = "CREATE TABLE " + TABLE_APPLICATION_MENU_SECTION_TRANSLATION + "(" +
                KEY_MENU_SECTION_TRANSLATION_ID + " VARCHAR PRIMARY KEY, " +
                KEY_MENU_SECTION_TRANSLATION_LANGUAGE_ID + " VARCHAR, " +
                KEY_MENU_SECTION_TRANSLATION_NAME + " VARCHAR, " +
                KEY_MENU_SECTION_TRANSLATION_MENU_SECTION_ID + " VARCHAR)";

        db.execSQL(CREATE_TABLE_MENU_SECTIONS_TRANSLATION);

    }

    public static void createTableApplicationMenuEntries(SQLiteDatabase db) {

        // The fresh schema already includes the name, citizen and mi_nube columns. The alter
        // methods below are only for databases created without them; on a fresh table they would
        // fail with a duplicate column error.
        String CREATE_TABLE_MENU_ENTRY = "CREATE TABLE " + TABLE_APPLICATION_MENU_ENTRIES + "(" +
                KEY_MENU_ENTRY_ID + " VARCHAR PRIMARY KEY, " +
                KEY_MENU_ENTRY_PARENT_ID + " VARCHAR, " +
                KEY_MENU_ENTRY_CONTROLLER_TYPE + " VARCHAR, " +
                KEY_MENU_ENTRY_URL + " VARCHAR, " +
                KEY_MENU_ENTRY_URL_MENU_ICON + " VARCHAR, " +
                KEY_MENU_ENTRY_URL_HOME_ICON + " VARCHAR, " +
                KEY_MENU_ENTRY_ORDER_HOME + " INTEGER, " +
                KEY_MENU_ENTRY_ORDER_INFO + " INTEGER, " +
                KEY_MENU_ENTRY_ORDER_SECTION + " INTEGER, " +
                KEY_MENU_ENTRY_SHOW_IN_HOME + " INTEGER, " +
                KEY_MENU_ENTRY_VISIBLE + " INTEGER, " +
                KEY_MENU_ENTRY_HIGHLIGHT_MENU + " INTEGER, " +
                KEY_MENU_ENTRY_TOURISM + " INTEGER, " +
                KEY_MENU_ENTRY_CITIZEN + " INTEGER DEFAULT 1, " +
                KEY_MENU_ENTRY_MI_NUBE + " INTEGER, " +
                KEY_MENU_ENTRY_SECTION_ID + " VARCHAR, " +
                KEY_MENU_ENTRY_NAME + " VARCHAR)";
        db.execSQL(CREATE_TABLE_MENU_ENTRY);

    }

    public static void createTableApplicationMenuEntryTranslation(SQLiteDatabase db) {

        // Mirrors the section translation table: one row per entry and language, keyed by its own
        // id rather than by entry and language.
        String CREATE_TABLE_MENU_ENTRY_TRANSLATION = "CREATE TABLE " + TABLE_APPLICATION_MENU_ENTRY_TRANSLATION + "(" +
                KEY_MENU_TRANSLATION_ID + " VARCHAR PRIMARY KEY, " +
                KEY_MENU_TRANSLATION_LANGUAGE_ID + " VARCHAR, " +
                KEY_MENU_TRANSLATION_NAME + " VARCHAR, " +
                KEY_MENU_TRANSLATION_MENU_ENTRY_ID + " VARCHAR)";
        db.execSQL(CREATE_TABLE_MENU_ENTRY_TRANSLATION);

    }

    public static void alterTableMenuSectionsAddFieldName(SQLiteDatabase db) {
        // SQLite's ADD COLUMN leaves existing rows with NULL names, which stay NULL until
        // updateMenuSectionsTranslationValues runs. If the column already exists, execSQL throws.
        String ALTER_TABLE_ADD_FIELD = "ALTER TABLE " + TABLE_APPLICATION_MENU_SECTIONS + " ADD COLUMN " + KEY_MENU_SECTION_NAME + " VARCHAR";
        db.execSQL(ALTER_TABLE_ADD_FIELD);
    }

    public static void alterTableMenuEntriesAddFieldName(SQLiteDatabase db) {
        // Adds the entry name column for older databases. Existing rows hold NULL until
        // updateMenuEntriesTranslationValues copies the es_ES names into it.
        String ALTER_TABLE_ADD_FIELD = "ALTER TABLE " + TABLE_APPLICATION_MENU_ENTRIES + " ADD COLUMN " + KEY_MENU_ENTRY_NAME + " VARCHAR";
        db.execSQL(ALTER_TABLE_ADD_FIELD);
    }

    public static void alterTableMenuEntriesAddFieldCitizen(SQLiteDatabase db) {

        // With DEFAULT 1, every row already present takes citizen = 1, so after the upgrade all
        // existing entries show for citizens until the data is written again.
        String ALTER_TABLE = "ALTER TABLE " + TABLE_APPLICATION_MENU_ENTRIES + " ADD COLUMN " + KEY_MENU_ENTRY_CITIZEN + " INTEGER DEFAULT 1";
        db.execSQL(ALTER_TABLE);
    }

    public static void alterTableMenuSectionsAddFieldCitizen(SQLiteDatabase db) {

        // Same upgrade step for sections. Existing sections become citizen-visible through the
        // column default.
        String ALTER_TABLE = "ALTER TABLE " + TABLE_APPLICATION_MENU_SECTIONS + " ADD COLUMN " + KEY_MENU_SECTION_CITIZEN + " INTEGER DEFAULT 1";
        db.execSQL(ALTER_TABLE);

    }

    public static void alterTableMenuEntriesAddFieldMiCloud(SQLiteDatabase db) {

        // There is no default, so existing rows get NULL and fail the "= 1" test in getMenusMiNube
        // until updateMenuEntriesMiCloudValues or a later write sets them.
        String ALTER_TABLE = "ALTER TABLE " + TABLE_APPLICATION_MENU_ENTRIES + " ADD COLUMN " + KEY_MENU_ENTRY_MI_NUBE + " INTEGER";
        db.execSQL(ALTER_TABLE);

    }

    public static void updateMenuEntriesTranslationValues(SQLiteDatabase db) {

        // A correlated subquery runs for each entry row. The unqualified id_menu_entry resolves to
        // the outer entries table because the translation table has no such column. The UPDATE has
        // no WHERE, so every row is written: an entry with no es_ES translation gets NULL, and one
        // with several takes the first row the subquery returns.
        String UPDATE_TABLE_MENU_ENTRIES_VALUES =
                "UPDATE " + TABLE_APPLICATION_MENU_ENTRIES + " " +
                        "SET " + KEY_MENU_ENTRY_NAME + " = " +
                        "(" +
                        "SELECT trans." + KEY_MENU_TRANSLATION_NAME + " FROM " + TABLE_APPLICATION_MENU_ENTRY_TRANSLATION + " trans " +
                        "WHERE " + KEY_MENU_ENTRY_ID + " = trans." + KEY_MENU_TRANSLATION_MENU_ENTRY_ID +
                        " AND trans." + KEY_MENU_TRANSLATION_LANGUAGE_ID + " = 'es_ES'" +
                        ")";

        db.execSQL(UPDATE_TABLE_MENU_ENTRIES_VALUES);
    }

    public static void updateMenuSectionsTranslationValues(SQLiteDatabase db) {

        // Same copy for sections. The unqualified id_menu_section resolves to the outer sections
        // table, and a section without an es_ES translation gets a NULL name.
        String UPDATE_TABLE_MENU_SECTIONS_VALUES =
                "UPDATE " + TABLE_APPLICATION_MENU_SECTIONS + " " +
                        "SET " + KEY_MENU_SECTION_NAME + " = " +
                        "(" +
                        "SELECT trans." + KEY_MENU_SECTION_TRANSLATION_NAME + " FROM " + TABLE_APPLICATION_MENU_SECTION_TRANSLATION + " trans " +
                        "WHERE " + KEY_MENU_SECTION_ID + " = trans." + KEY_MENU_SECTION_TRANSLATION_MENU_SECTION_ID +
                        " AND trans." + KEY_MENU_SECTION_TRANSLATION_LANGUAGE_ID + " = 'es_ES'" +
                        ")";

        db.execSQL(UPDATE_TABLE_MENU_SECTIONS_VALUES);

    }

    public static void updateMenuEntriesMiCloudValues(SQLiteDatabase db) {

        // Only rows whose controller_type text appears in the quoted list get mi_nube = 1. All
        // other rows keep whatever value they already hold, NULL after the upgrade, so the update
        // can run again without clearing anything.
        String UPDATE_TABLE_MENU_ENTRIES_VALUES =
                "UPDATE " + TABLE_APPLICATION_MENU_ENTRIES + " " +
                        "SET " + KEY_MENU_ENTRY_MI_NUBE + " = 1 " +
                        "WHERE " + KEY_MENU_ENTRY_CONTROLLER_TYPE + " IN ('19','17','15','7', '6', '20', '1', '9', '30', '23', '11')";

        db.execSQL(UPDATE_TABLE_MENU_ENTRIES_VALUES);

    }

    public static void addMenuEntry(ApplicationMenuEntry applicationMenuEntry, SQLiteDatabase db) {

        // Every writer follows the same pattern: begin, mark the transaction successful only after
        // the statement returns, and end it in finally, so a throwing statement rolls back. If the
        // caller already holds a transaction, Android nests this one, and ending it without
        // success makes the outer transaction roll back as well.
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();

            // Every column is written from the model, including flags that the readers compare
            // with 1. A null model field stores NULL rather than the column default.
            values.put(KEY_MENU_ENTRY_ID, applicationMenuEntry.id);
            values.put(KEY_MENU_ENTRY_PARENT_ID, applicationMenuEntry.parent_id);
            values.put(KEY_MENU_ENTRY_CONTROLLER_TYPE, applicationMenuEntry.controller_type);
            values.put(KEY_MENU_ENTRY_URL, applicationMenuEntry.url);
            values.put(KEY_MENU_ENTRY_URL_MENU_ICON, applicationMenuEntry.url_menu_icon);
            values.put(KEY_MENU_ENTRY_URL_HOME_ICON, applicationMenuEntry.url_home_icon);
            values.put(KEY_MENU_ENTRY_ORDER_HOME, applicationMenuEntry.order_home);
            values.put(KEY_MENU_ENTRY_ORDER_INFO, applicationMenuEntry.order_info);
            values.put(KEY_MENU_ENTRY_ORDER_SECTION, applicationMenuEntry.order_section);
            values.put(KEY_MENU_ENTRY_SHOW_IN_HOME, applicationMenuEntry.show_in_home);
            values.put(KEY_MENU_ENTRY_VISIBLE, applicationMenuEntry.visible);
            values.put(KEY_MENU_ENTRY_HIGHLIGHT_MENU, applicationMenuEntry.highlight_menu);
            values.put(KEY_MENU_ENTRY_TOURISM, applicationMenuEntry.tourism);
            values.put(KEY_MENU_ENTRY_CITIZEN, applicationMenuEntry.citizen);
            values.put(KEY_MENU_ENTRY_MI_NUBE, applicationMenuEntry.mi_nube);
            values.put(KEY_MENU_ENTRY_SECTION_ID, applicationMenuEntry.application_menu_section_id);
            values.put(KEY_MENU_ENTRY_NAME, applicationMenuEntry.name);

            // insertOrThrow throws on a duplicate id_menu_entry, the primary key. The catch only
            // logs, so the caller gets no signal and the row keeps its old values. existeMenuEntry
            // tells whether updateMenuEntry is the call needed instead.
            db.insertOrThrow(TABLE_APPLICATION_MENU_ENTRIES, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error Menu", "Error while trying to add menu entry to database");
        } finally {
            db.endTransaction();
        }

    }

    public static void updateMenuEntry(ApplicationMenuEntry applicationMenuEntry, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The id is rewritten with its own value because the same full set of columns as the
            // insert is reused, so the primary key stays unchanged.
            values.put(KEY_MENU_ENTRY_ID, applicationMenuEntry.id);
            values.put(KEY_MENU_ENTRY_PARENT_ID, applicationMenuEntry.parent_id);
            values.put(KEY_MENU_ENTRY_CONTROLLER_TYPE, applicationMenuEntry.controller_type);
            values.put(KEY_MENU_ENTRY_URL, applicationMenuEntry.url);
            values.put(KEY_MENU_ENTRY_URL_MENU_ICON, applicationMenuEntry.url_menu_icon);
            values.put(KEY_MENU_ENTRY_URL_HOME_ICON, applicationMenuEntry.url_home_icon);
            values.put(KEY_MENU_ENTRY_ORDER_HOME, applicationMenuEntry.order_home);
            values.put(KEY_MENU_ENTRY_ORDER_INFO, applicationMenuEntry.order_info);
            values.put(KEY_MENU_ENTRY_ORDER_SECTION, applicationMenuEntry.order_section);
            values.put(KEY_MENU_ENTRY_SHOW_IN_HOME, applicationMenuEntry.show_in_home);
            values.put(KEY_MENU_ENTRY_VISIBLE, applicationMenuEntry.visible);
            values.put(KEY_MENU_ENTRY_HIGHLIGHT_MENU, applicationMenuEntry.highlight_menu);
            values.put(KEY_MENU_ENTRY_TOURISM, applicationMenuEntry.tourism);
            values.put(KEY_MENU_ENTRY_CITIZEN, applicationMenuEntry.citizen);
            values.put(KEY_MENU_ENTRY_MI_NUBE, applicationMenuEntry.mi_nube);
            values.put(KEY_MENU_ENTRY_SECTION_ID, applicationMenuEntry.application_menu_section_id);
            values.put(KEY_MENU_ENTRY_NAME, applicationMenuEntry.name);

            // The row is matched by id. If no row has that id, zero rows change and nothing is
            // inserted, yet the transaction is still marked successful.
            db.update(TABLE_APPLICATION_MENU_ENTRIES, values, KEY_MENU_ENTRY_ID + " = ?", new String[]{applicationMenuEntry.id});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Menu", "Error while trying to update menu entry to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteMenuEntry(String id, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            // Removes only the entry row. Its translation rows and any child entries pointing to
            // it through parent_id stay in their tables, since no cascade is declared.
            db.delete(TABLE_APPLICATION_MENU_ENTRIES, KEY_MENU_ENTRY_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Menu", "Error while trying to menu entry like to database");
        } finally {
            db.endTransaction();
        }

    }

    public static void deleteVariousMenuEntry(String menu_entryFilter, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            // DB_Commerce.splitIds turns the filter string into separate ids, and
            // placeholders(ids.length) yields one "?" per id. Each id is therefore bound as an
            // argument, and all the rows go in one delete inside one transaction.
            String[] ids = DB_Commerce.splitIds(menu_entryFilter);
            db.delete(TABLE_APPLICATION_MENU_ENTRIES, KEY_MENU_ENTRY_ID + " IN (" + DB_Commerce.placeholders(ids.length) + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Menu", "Error while trying to menu entry like to database");
        } finally {
            db.endTransaction();
        }

    }

    public static boolean existeMenuEntry(String id, SQLiteDatabase db) {
        String MENU_ENTRY_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_APPLICATION_MENU_ENTRIES, KEY_MENU_ENTRY_ID);
        // The answer comes from the row count of an exact-id match. A count of 1 or more returns
        // true, and since id is the primary key the count is at most 1.
        Cursor cursor = db.rawQuery(MENU_ENTRY_SELECT_QUERY, new String[]{String.valueOf(id)});
        int total = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return total > 0;
    }

    public static ApplicationMenuEntry getMenuEntryById(String id, Context context, SQLiteDatabase db) {

        String file = "preferences_user";
        // The audience flag is stored as a string preference and parsed with Integer.parseInt
        // before any try block. The stored value must be an integer string; a missing key falls
        // back to "0", which means citizen.
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        // A value of 1 tests tourism_menu_entry = 1. Any other value, such as the default 0, tests
        // citizen_menu_entry = 1.
        String filterEntries = is_tourist == 1 ? KEY_MENU_ENTRY_TOURISM : KEY_MENU_ENTRY_CITIZEN;
        // Only six columns are selected, and visible = 1 and the audience flag are both required.
        // An entry that exists but is hidden or meant for the other audience comes back as null,
        // just like a missing id. The ORDER BY has no effect on a single-id match.
        String ENTRY_SELECT_QUERY = String.format("SELECT %s.%s,%s,%s,%s,%s, %s FROM %s WHERE %s = 1 AND %s = 1 AND %s = ? ORDER BY %s",
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_ENTRY_ID,
                KEY_MENU_ENTRY_CONTROLLER_TYPE,
                KEY_MENU_ENTRY_URL_HOME_ICON,
                KEY_MENU_ENTRY_URL_MENU_ICON,
                KEY_MENU_ENTRY_NAME,
                KEY_MENU_ENTRY_URL,
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_ENTRY_VISIBLE,
                filterEntries,
                KEY_MENU_ENTRY_ID,
                KEY_MENU_ENTRY_ORDER_HOME);

        Cursor cursor = null;

        if (!TextUtils.isEmpty(ENTRY_SELECT_QUERY)) {
            cursor = db.rawQuery(ENTRY_SELECT_QUERY, new String[]{String.valueOf(id)});
        }

        try {

            if (cursor != null && cursor.moveToFirst()) {
                String entry_id = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_ID));
                String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL));
                String controller_type = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_CONTROLLER_TYPE));
                String url_home_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_HOME_ICON));
                String url_menu_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_MENU_ICON));
                String entry_name = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_NAME));

                // Only the five constructor fields and url are filled. Flags, orders, section and
                // parent keep whatever the ApplicationMenuEntry constructor leaves in them.
                ApplicationMenuEntry applicationMenuEntry = new ApplicationMenuEntry(entry_id, controller_type, url_home_icon, url_menu_icon, entry_name);
                applicationMenuEntry.url = url;

                return applicationMenuEntry;
            }
        } catch (Exception e) {
            Log.e("Error Menu", "Error getMenuEntryById");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;

    }

    /**
     * Returns the entries for the home screen. With no personal order, these are the visible,
     * show-in-home entries for the current audience sorted by order_home. When
     * DB_HighlightOrderFrontItems reports a personal order, the user's order from OrderFrontItems
     * replaces that.
     */
    public static ArrayList<ApplicationMenuEntry> getMenuEntries(Context context, SQLiteDatabase db) {

        ArrayList<ApplicationMenuEntry> menu_entries = new ArrayList<>();
        String file = "preferences_user";
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        String filterEntries = is_tourist == 1 ? KEY_MENU_ENTRY_TOURISM : KEY_MENU_ENTRY_CITIZEN;
        String ENTRY_SELECT_QUERY = String.format("SELECT %s.%s,%s,%s,%s,%s, %s FROM %s WHERE %s = 1 AND %s = 1 AND %s = 1 ORDER BY %s",
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_ENTRY_ID,
                KEY_MENU_ENTRY_CONTROLLER_TYPE,
                KEY_MENU_ENTRY_URL_HOME_ICON,
                KEY_MENU_ENTRY_URL_MENU_ICON,
                KEY_MENU_ENTRY_NAME,
                KEY_MENU_ENTRY_URL,
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_ENTRY_VISIBLE,
                KEY_MENU_ENTRY_SHOW_IN_HOME,
                filterEntries,
                KEY_MENU_ENTRY_ORDER_HOME);
        // The personal query inner-joins OrderFrontItems on id_front_item = id_menu_entry, so an
        // entry without an ordering row is left out. delete_menu_order = 0 drops entries the user
        // removed, and personal_order replaces order_home as the sort key.
        if (DB_HighlightOrderFrontItems.hayPersonalOrder(db)) {
            ENTRY_SELECT_QUERY = String.format("SELECT %s.%s,%s,%s,%s,%s,%s FROM %s JOIN %s ON %s.%s = %s.%s AND %s = 1 AND %s = 1 AND %s = 0 AND %s = 1 ORDER BY %s",
                    TABLE_APPLICATION_MENU_ENTRIES,
                    KEY_MENU_ENTRY_ID,
                    KEY_MENU_ENTRY_CONTROLLER_TYPE,
                    KEY_MENU_ENTRY_URL_HOME_ICON,
                    KEY_MENU_ENTRY_URL_MENU_ICON,
                    KEY_MENU_ENTRY_NAME,
                    KEY_MENU_ENTRY_URL,
                    TABLE_APPLICATION_MENU_ENTRIES,
                    "OrderFrontItems",
                    "OrderFrontItems",
                    "id_front_item",
                    TABLE_APPLICATION_MENU_ENTRIES,
                    KEY_MENU_ENTRY_ID,
                    KEY_MENU_ENTRY_VISIBLE,
                    KEY_MENU_ENTRY_SHOW_IN_HOME,
                    "delete_menu_order",
                    filterEntries,
                    "personal_order");
        }

        Cursor cursor = null;

        if (!TextUtils.isEmpty(ENTRY_SELECT_QUERY)) {
            cursor = db.rawQuery(ENTRY_SELECT_QUERY, null);
        }


        try {

            // When the query matches nothing, moveToFirst is false and the method returns an empty
            // list, never null.
            if (cursor.moveToFirst()) {
                do {
                    String entry_id = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_ID));
                    String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL));
                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_CONTROLLER_TYPE));
                    String url_home_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_HOME_ICON));
                    String url_menu_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_MENU_ICON));
                    String entry_name = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_NAME));

                    ApplicationMenuEntry applicationMenuEntry = new ApplicationMenuEntry(entry_id, controller_type, url_home_icon, url_menu_icon, entry_name);
                    applicationMenuEntry.url = url;

                    menu_entries.add(applicationMenuEntry);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error PortadaElements", "Error getPortadaElements");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return menu_entries;

    }

    /**
     * Builds the highlight grid on the home screen from the per-user slot table, one item per slot
     * row. When grid_front is not 0 or no highlight personal order exists, no query runs and an
     * empty list comes back. A page or personalOrder of -1 turns off that filter.
     */
    public static ArrayList<HighLightApplicationMenuEntry> getHighLightFrontMenuEntries(int page, int personalOrder, Context context, SQLiteDatabase db) {

        ArrayList<HighLightApplicationMenuEntry> menu_entries = new ArrayList<>();
        String file = "preferences_user";
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);

        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        // Tourists and citizens keep separate slot tables, and the name chosen here is used for
        // every table reference in the query.
        String tableName = "HighLightOrderFrontItems";
        if (is_tourist == 1) {
            tableName = "HighLightOrderFrontTouristItems";
        }
        // grid_front is parsed from a string preference that defaults to "0". Only the value 0
        // lets the query run.
        int grid_front = Integer.parseInt(applicationPref.getString("preferences_grid_front", "0"));

        String pageFilter = "";
        // With page 2, pageFilter becomes "AND page = 2 ". It is added to both halves of the UNION
        // below, while personalOrderFilter is added only to the first half.
        if (page != -1) {
            pageFilter = String.format("AND %s = " + page + " ", "page");
        }

        String personalOrderFilter = "";
        if (personalOrder != -1) {
            personalOrderFilter = String.format("AND %s = " + personalOrder + " ", "personal_order");
        }

        String ORDER_SELECT_QUERY = null;

        if (grid_front == 0 && DB_HighlightOrderFrontItems.hayHighLightPersonalOrder(context, db)) {

            // The first SELECT joins entries to slot rows whose id_front_item equals the entry id
            // and whose delete_menu_order is 0, giving 17 columns. The second SELECT reads slot
            // columns straight from the slot table, fills the nine entry columns and the url and
            // type positions with empty strings to keep the 17 columns aligned, and takes its rows
            // by the cast id_front_item test. The combined rows are sorted by personal_order.
            ORDER_SELECT_QUERY = String.format("SELECT %s.%s as %s,%s,%s,%s,%s,%s,%s,%s,%s, %s.%s as %s,%s,%s,%s,%s,%s,%s,%s " +
                            " FROM %s JOIN %s ON %s.%s = %s.%s AND %s = 0 " + pageFilter + personalOrderFilter +
                            "UNION SELECT '', '', '', '', '', '', '','','',  %s, %s, %s, %s, %s, %s, '', ''" +
                            " FROM %s WHERE cast(%s as integer) < '0' " + pageFilter +
                            "ORDER BY %s"
                    ,
                    TABLE_APPLICATION_MENU_ENTRIES,
                    KEY_MENU_ENTRY_ID,
                    KEY_MENU_ENTRY_ID,
                    KEY_MENU_ENTRY_CONTROLLER_TYPE,
                    KEY_MENU_ENTRY_URL_HOME_ICON,
                    KEY_MENU_ENTRY_URL_MENU_ICON,
                    KEY_MENU_ENTRY_NAME,
                    KEY_MENU_ENTRY_VISIBLE,
                    KEY_MENU_ENTRY_TOURISM,
                    KEY_MENU_ENTRY_CITIZEN,
                    KEY_MENU_ENTRY_SHOW_IN_HOME,
                    tableName,
                    "id_front_item",
                    "id_front_item",
                    "id_object",
                    "bus_line_go_id",
                    "page",
                    "widget",
                    "personal_order",
                    KEY_MENU_ENTRY_URL,
                    "type",
                    TABLE_APPLICATION_MENU_ENTRIES,
                    tableName,
                    tableName,
                    "id_front_item",
                    TABLE_APPLICATION_MENU_ENTRIES,
                    KEY_MENU_ENTRY_ID,
                    "delete_menu_order",

                    "id_front_item",
                    "id_object",
                    "bus_line_go_id",
                    "page",
                    "widget",
                    "personal_order",
                    tableName,
                    "id_front_item",

                    "personal_order"
            );

        } else {

            ORDER_SELECT_QUERY = null;

        }

        Cursor cursor = null;

        if (!TextUtils.isEmpty(ORDER_SELECT_QUERY)) {
            cursor = db.rawQuery(ORDER_SELECT_QUERY, null);
        }

        try {

            // Each row is read by column name. The aliases in the SELECT keep id_menu_entry and
            // id_front_item unambiguous although both tables appear in the join.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_ID));
                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_CONTROLLER_TYPE));
                    String url_home_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_HOME_ICON));
                    String url_menu_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_MENU_ICON));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_NAME));
                    String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL));
                    int visible = cursor.getInt(cursor.getColumnIndex(KEY_MENU_ENTRY_VISIBLE));
                    int show_in_home = cursor.getInt(cursor.getColumnIndex(KEY_MENU_ENTRY_SHOW_IN_HOME));
                    int tourism = cursor.getInt(cursor.getColumnIndex(KEY_MENU_ENTRY_TOURISM));
                    int citizen = cursor.getInt(cursor.getColumnIndex(KEY_MENU_ENTRY_CITIZEN));
                    String controller_object_id = cursor.getString(cursor.getColumnIndex("id_object"));
                    String bus_line_go_id = cursor.getString(cursor.getColumnIndex("bus_line_go_id"));
                    String order_id = cursor.getString(cursor.getColumnIndex("id_front_item"));
                    int itemPage = cursor.getInt(cursor.getColumnIndex("page"));
                    int widget = cursor.getInt(cursor.getColumnIndex("widget"));
                    int personal_order = cursor.getInt(cursor.getColumnIndex("personal_order"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));

                    HighLightApplicationMenuEntry applicationMenuEntry;
                    // An item is kept only if the entry is visible, shown on the home screen and
                    // enabled for the current audience. For a tourist, an entry with tourism = 0
                    // fails even if citizen = 1. Rows from the second SELECT carry '' in these
                    // columns, which getInt reads as 0, so they take the else branch as well.
                    if (visible == 1 && show_in_home == 1 && ((is_tourist == 0 && citizen == 1) || (is_tourist == 1 && tourism == 1))) {
                        applicationMenuEntry = new HighLightApplicationMenuEntry(order_id, controller_type, url_home_icon, url_menu_icon, name, controller_object_id, bus_line_go_id, itemPage, personal_order, widget == 1, type);
                    } else {
                        // The entry is no longer available: its slot is replaced by an empty item
                        String next_order_id = DB_HighlightOrderFrontItems.getMinEmptyId(context, db);
                        // When DB_HighlightOrderFrontItems.getMinEmptyId returns null, "-1" is
                        // used as the slot id.
                        if (next_order_id == null) {
                            next_order_id = "-1";
                        }
                        // This read method also writes. The chosen id is passed to
                        // updateHighLightPersonalOrder together with the slot's personal_order,
                        // page and widget flag, and the returned item carries the same id and
                        // position, so the list matches what is now stored.
                        DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(next_order_id, 0, personal_order, 0, null, null, itemPage, widget == 1, 0, context, db);
                        applicationMenuEntry = new HighLightApplicationMenuEntry(next_order_id, "", null, null, "", null, null, itemPage, personal_order, widget == 1, 0);
                    }

                    // url is set in both branches. Replaced slots keep the url value read from
                    // their row, which is '' for rows from the second SELECT.
                    applicationMenuEntry.url = url;

                    menu_entries.add(applicationMenuEntry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error PortadaElements", "Error getPortadaElements");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return menu_entries;

    }

    /**
     * Lists the entries the user can still put into a highlight slot: visible, shown on the home
     * screen, for the current audience, and not already named by a slot row of the same widget
     * kind. The gate is the same as in getHighLightFrontMenuEntries, so the result is empty when
     * grid_front is not 0 or no highlight personal order exists.
     */
    public static ArrayList<ApplicationMenuEntry> getNotUsedHighLightFrontMenuEntries(boolean widget, boolean filter_order, String order_id, Context context, SQLiteDatabase db) {

        ArrayList<ApplicationMenuEntry> menu_entries = new ArrayList<>();
        String file = "preferences_user";
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);

        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        String tableName = "HighLightOrderFrontItems";
        if (is_tourist == 1) {
            tableName = "HighLightOrderFrontTouristItems";
        }
        int grid_front = Integer.parseInt(applicationPref.getString("preferences_grid_front", "0"));

        String orderFilter = "";
        if (filter_order) {
            // When filter_order is set, the slot named by order_id is excluded from the NOT IN
            // subquery, so the entry in that slot stays selectable. For example, when editing slot
            // 5 that holds entry 12, entry 12 is listed. order_id is appended to the SQL text as
            // given, not bound.
            orderFilter = " AND id_front_item != " + order_id;
        }

        String filterEntries = is_tourist == 1 ? KEY_MENU_ENTRY_TOURISM : KEY_MENU_ENTRY_CITIZEN;

        String ORDER_SELECT_QUERY = null;

        if (grid_front == 0 && DB_HighlightOrderFrontItems.hayHighLightPersonalOrder(context, db)) {

            // The widget flag becomes a literal 1 or 0 in the subquery, so widget slots and normal
            // slots are checked separately. An entry placed in a widget slot can still appear when
            // normal slots are being filled.
            ORDER_SELECT_QUERY = String.format("SELECT %s.%s as %s,%s,%s,%s,%s,%s" +
                            " FROM %s WHERE %s = 1 AND %s = 1 AND %s = 1" +
                            " AND %s NOT IN ( SELECT %s FROM %s WHERE CAST ( %s AS INTEGER ) >= 0 AND %s = " + (widget ? "1" : "0") + orderFilter + ") " +
                    "ORDER BY %s"
                    ,
                    TABLE_APPLICATION_MENU_ENTRIES,
                    KEY_MENU_ENTRY_ID,
                    KEY_MENU_ENTRY_ID,
                    KEY_MENU_ENTRY_CONTROLLER_TYPE,
                    KEY_MENU_ENTRY_URL_HOME_ICON,
                    KEY_MENU_ENTRY_URL_MENU_ICON,
                    KEY_MENU_ENTRY_NAME,
                    KEY_MENU_ENTRY_URL,
                    TABLE_APPLICATION_MENU_ENTRIES,
                    KEY_MENU_ENTRY_VISIBLE,
                    KEY_MENU_ENTRY_SHOW_IN_HOME,
                    filterEntries,
                    KEY_MENU_ENTRY_ID,
                    "id_front_item",
                    tableName,
                    "id_front_item",
                    "widget",
                    KEY_MENU_ENTRY_ORDER_HOME
            );

        } else {

            ORDER_SELECT_QUERY = null;

        }

        Cursor cursor = null;

        if (!TextUtils.isEmpty(ORDER_SELECT_QUERY)) {
            cursor = db.rawQuery(ORDER_SELECT_QUERY, null);
        }

        try {

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String entry_id = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_ID));
                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_CONTROLLER_TYPE));
                    String url_home_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_HOME_ICON));
                    String url_menu_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_MENU_ICON));
                    String entry_name = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_NAME));
                    String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL));

                    // Only the five constructor fields and url are filled, as in getMenuEntryById.
                    ApplicationMenuEntry applicationMenuEntry = new ApplicationMenuEntry(entry_id, controller_type, url_home_icon, url_menu_icon, entry_name);

                    applicationMenuEntry.url = url;

                    menu_entries.add(applicationMenuEntry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error PortadaElements", "Error getPortadaElements");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return menu_entries;

    }

    /**
     * Like getMenuEntries, except that entries the user deleted from the personal order are kept
     * and flagged through is_deleted_order rather than dropped.
     */
    public static ArrayList<ApplicationMenuEntry> getAllMenuEntries(Context context, SQLiteDatabase db) {

        ArrayList<ApplicationMenuEntry> menu_entries = new ArrayList<>();
        String file = "preferences_user";
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);

        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        String filterEntries = is_tourist == 1 ? KEY_MENU_ENTRY_TOURISM : KEY_MENU_ENTRY_CITIZEN;

        // The default query adds the constant "0 is_deleted", so both queries give the loop an
        // is_deleted column to read.
        String ENTRY_SELECT_QUERY = String.format("SELECT %s.%s,%s,%s,%s,%s, %s, 0 is_deleted FROM %s WHERE %s = 1 AND %s = 1 AND %s = 1 ORDER BY %s",
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_ENTRY_ID,
                KEY_MENU_ENTRY_CONTROLLER_TYPE,
                KEY_MENU_ENTRY_URL_HOME_ICON,
                KEY_MENU_ENTRY_URL_MENU_ICON,
                KEY_MENU_ENTRY_NAME,
                KEY_MENU_ENTRY_URL,
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_ENTRY_VISIBLE,
                KEY_MENU_ENTRY_SHOW_IN_HOME,
                filterEntries,
                KEY_MENU_ENTRY_ORDER_HOME);
        if (DB_HighlightOrderFrontItems.hayPersonalOrder(db)) {
            // Under a personal order, delete_menu_order becomes is_deleted, and rows are sorted by
            // it first and then by personal_order, so kept entries come before removed ones. For
            // example, rows (deleted 0, order 3), (1, 1) and (0, 1) come out as (0, 1), (0, 3),
            // (1, 1). Entries without an OrderFrontItems row are dropped by the inner join.
            ENTRY_SELECT_QUERY = String.format("SELECT %s.%s,%s,%s,%s,%s,%s,%s is_deleted FROM %s JOIN %s ON %s.%s = %s.%s AND %s = 1 AND %s = 1 AND %s = 1 ORDER BY %s,%s",
                    TABLE_APPLICATION_MENU_ENTRIES,
                    KEY_MENU_ENTRY_ID,
                    KEY_MENU_ENTRY_CONTROLLER_TYPE,
                    KEY_MENU_ENTRY_URL_HOME_ICON,
                    KEY_MENU_ENTRY_URL_MENU_ICON,
                    KEY_MENU_ENTRY_NAME,
                    KEY_MENU_ENTRY_URL,
                    "delete_menu_order",
                    TABLE_APPLICATION_MENU_ENTRIES,
                    "OrderFrontItems",
                    "OrderFrontItems",
                    "id_front_item",
                    TABLE_APPLICATION_MENU_ENTRIES,
                    KEY_MENU_ENTRY_ID,
                    KEY_MENU_ENTRY_VISIBLE,
                    KEY_MENU_ENTRY_SHOW_IN_HOME,
                    filterEntries,
                    "delete_menu_order",
                    "personal_order");
        }
        // The query string is always set, so this method runs rawQuery directly without the
        // emptiness check used elsewhere.
        Cursor cursor = db.rawQuery(ENTRY_SELECT_QUERY, null);

        try {

            if (cursor.moveToFirst()) {
                do {
                    String entry_id = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_ID));
                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_CONTROLLER_TYPE));
                    String url_home_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_HOME_ICON));
                    String url_menu_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_MENU_ICON));
                    String entry_name = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_NAME));
                    String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL));
                    int delete_menu = cursor.getInt(cursor.getColumnIndex("is_deleted"));

                    ApplicationMenuEntry applicationMenuEntry = new ApplicationMenuEntry(entry_id, controller_type, url_home_icon, url_menu_icon, entry_name);
                    applicationMenuEntry.is_deleted_order = delete_menu;
                    applicationMenuEntry.url = url;

                    menu_entries.add(applicationMenuEntry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error PortadaElements", "Error getPortadaElements");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return menu_entries;

    }

    /**
     * Returns one entry per controller type among visible, show-in-home entries with mi_nube = 1,
     * each carrying a count of related saved items. The audience filter used elsewhere is not
     * applied here.
     */
    public static ArrayList<ApplicationMenuEntry> getMenusMiNube(Context context, SQLiteDatabase db) {

        ArrayList<ApplicationMenuEntry> menu_entries = new ArrayList<>();
        String file = "preferences_user";
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);

        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        String filterEntries = KEY_MENU_ENTRY_MI_NUBE;

        // GROUP BY controller_type merges entries of the same type. In SQLite, with a single MIN
        // aggregate, the bare columns come from the row holding the smallest id_menu_entry, so
        // each group reports that row's entry. COLLATE UNICODE sorts the groups by name with the
        // Android-registered Unicode collator.
        String ENTRY_SELECT_QUERY = String.format("SELECT MIN(%s),%s.%s,%s,%s,%s,%s, %s, 0 is_deleted FROM %s WHERE %s = 1 AND %s = 1 AND %s = 1 GROUP BY %s ORDER BY %s COLLATE UNICODE",
                KEY_MENU_ENTRY_ID,
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_ENTRY_ID,
                KEY_MENU_ENTRY_CONTROLLER_TYPE,
                KEY_MENU_ENTRY_URL_HOME_ICON,
                KEY_MENU_ENTRY_URL_MENU_ICON,
                KEY_MENU_ENTRY_NAME,
                KEY_MENU_ENTRY_URL,
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_ENTRY_VISIBLE,
                KEY_MENU_ENTRY_SHOW_IN_HOME,
                filterEntries,
                KEY_MENU_ENTRY_CONTROLLER_TYPE,
                KEY_MENU_ENTRY_NAME);

        Cursor cursor = db.rawQuery(ENTRY_SELECT_QUERY, null);

        try {

            if (cursor.moveToFirst()) {
                do {
                    // The cursor has both a MIN(id_menu_entry) column and a plain id_menu_entry
                    // column. getColumnIndex finds the plain one, which holds the same id.
                    String entry_id = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_ID));
                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_CONTROLLER_TYPE));
                    String url_home_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_HOME_ICON));
                    String url_menu_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_MENU_ICON));
                    String entry_name = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_NAME));
                    String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL));
                    int delete_menu = cursor.getInt(cursor.getColumnIndex("is_deleted"));

                    // Controller types with no case keep 0. Each case asks another DB helper for a
                    // list or array and takes its size, so the cost of this method grows with the
                    // number of types present.
                    int num_favorites = 0;
                    switch (controller_type) {
                        case "19": // Negocios
                            num_favorites = DB_Favorites.getFavoritesByType("Commerce", db).size();
                            break;
                        case "18": // Eventos organizados por comercios
                            num_favorites = DB_Favorites.getFavoritesByType("CommEvent", db).size();
                            break;
                        case "17": // Chollos comerciales
                            // Deal favourites come back as an array, so length is used here
                            // instead of size().
                            num_favorites = DB_Commerce.getAllCommercesDealsFavorites(true, false, context, db).length;
                            break;
                        case "15": // Lugares de interes
                            num_favorites = DB_Favorites.getFavoritesByType("Place", db).size();
                            break;
                        case "7": // Farmacias
                            num_favorites = DB_Favorites.getFavoritesByType("Pharmacy", db).size();
                            break;
                        case "6": // Autobuses
                            num_favorites = DB_Favorites.getFavoritesByType("Buses", db).size();
                            break;
                        case "30": // Buzon de sugerencias
                            num_favorites = DB_Suggestions.getParentSuggestions(true, db).size();
                            break;
                        case "1": // Noticias
                            num_favorites = DB_Favorites.getFavoritesByType("New", db).size();
                            break;
                        case "20": // Eventos
                            num_favorites = DB_Event.getEventsFavorites(db).size();
                            break;
                        case "9": // Gasolineras
                            num_favorites = DB_Favorites.getFavoritesByType("GasStations", db).size();
                            break;
                        case "23": // Rutas
                            num_favorites = DB_Favorites.getFavoritesByType("Routes", db).size();
                            break;
                        case "95": // Rutas turísticas
                            num_favorites = DB_Favorites.getFavoritesByType("TouristRoutes", db).size();
                            break;
                        case "11": // Parking lugares favoritos
                            num_favorites = DB_Favorites.getFavoritesByType("Parking", db).size();
                            break;
                    }

                    // The entry gets the five constructor fields, the constant is_deleted_order of
                    // 0, the count and url.
                    ApplicationMenuEntry applicationMenuEntry = new ApplicationMenuEntry(entry_id, controller_type, url_home_icon, url_menu_icon, entry_name);
                    applicationMenuEntry.is_deleted_order = delete_menu;
                    applicationMenuEntry.num_favorites = num_favorites;
                    applicationMenuEntry.url = url;

                    menu_entries.add(applicationMenuEntry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error PortadaElements", "Error getPortadaElements");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return menu_entries;

    }

    /********************************************************************************************************************************
     * # ===================== SECTIONS ===================== *
     ********************************************************************************************************************************/

    // ---------------- TABLE_APPLICATION_MENU_SECTIONS ----------------

    public static ArrayList<SectionItem> getMenuSections(Context context, SQLiteDatabase db) {

        // pos is 1-based and moves forward by the number of entries counted in each section,
        // giving each section the position where its entries begin in the flattened list. Sections
        // A with 3 entries and B with 2 get positions 1 and 4, and the legal item gets 6.
        ArrayList<SectionItem> sectionItems = new ArrayList<>();
        int pos = 1;

        String file = "preferences_user";
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);

        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        String filterEntries = "";
        String filterSections = "";
        // Sections and entries are both filtered on the audience column matching the preference,
        // so a section appears only if it and at least one of its entries are enabled for that
        // audience.
        if (is_tourist == 1) {
            filterEntries = KEY_MENU_ENTRY_TOURISM;
            filterSections = KEY_MENU_SECTION_TOURISM;
        } else {
            filterEntries = KEY_MENU_ENTRY_CITIZEN;
            filterSections = KEY_MENU_SECTION_CITIZEN;
        }

        // The inner join counts the visible, top-level entries for the audience in each visible
        // section. A section without such entries produces no joined rows and so no group; HAVING
        // num_menus > 0 states this same rule. These filters match getMenuItems.
        String SECTION_ITEM_SELECT_QUERY = String.format("SELECT %s, %s, count(*) num_menus FROM %s JOIN %s ON %s = %s AND %s = 1 AND %s = 1 AND %s = 1 AND %s = 1 AND %s IS NULL GROUP BY %s, %s HAVING num_menus > 0 ORDER BY %s",
                KEY_MENU_SECTION_ID,
                KEY_MENU_SECTION_NAME,
                TABLE_APPLICATION_MENU_SECTIONS,
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_SECTION_ID,
                KEY_MENU_ENTRY_SECTION_ID,
                KEY_MENU_SECTION_VISIBLE,
                KEY_MENU_ENTRY_VISIBLE,
                filterSections,
                filterEntries,
                KEY_MENU_ENTRY_PARENT_ID,
                KEY_MENU_SECTION_ID,
                KEY_MENU_SECTION_NAME,
                KEY_MENU_SECTION_ORDER);

        Cursor cursor = db.rawQuery(SECTION_ITEM_SELECT_QUERY, null);

        try {

            if (cursor.moveToFirst()) {
                do {
                    String menuSectionId = cursor.getString(cursor.getColumnIndex(KEY_MENU_SECTION_ID));
                    String menuSectionName = cursor.getString(cursor.getColumnIndex(KEY_MENU_SECTION_NAME));
                    int menusInSection = cursor.getInt(cursor.getColumnIndex("num_menus"));

                    SectionItem item = new SectionItem(menuSectionId, menuSectionName, pos);
                    sectionItems.add(item);

                    // Increments the position to the next section
                    pos += menusInSection;

                } while (cursor.moveToNext());

                // The fixed legal item is appended only when at least one section was returned,
                // because this line runs inside the moveToFirst branch. Its position is the one
                // after the last counted entry.
                SectionItem legalItem = new SectionItem("9999", "AVISO LEGAL", pos);
                sectionItems.add(legalItem);


            }
        } catch (Exception e) {

            Log.e("Error SQL_SECTION_ITEMS", "Error getSectionItems");
            e.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return sectionItems;

    }

    /**
     * The audience comes from the is_tourist argument instead of the preference, so callers can
     * describe either audience. The section query matches getMenuSections.
     */
    public static String getTextMenuSectionsByIdTourism(Context context, int is_tourist, SQLiteDatabase db) {

        String text = "";

        String filterEntries = "";
        String filterSections = "";
        if (is_tourist == 1) {
            filterEntries = KEY_MENU_ENTRY_TOURISM;
            filterSections = KEY_MENU_SECTION_TOURISM;
        } else {
            filterEntries = KEY_MENU_ENTRY_CITIZEN;
            filterSections = KEY_MENU_SECTION_CITIZEN;
        }

        String SECTION_ITEM_SELECT_QUERY = String.format("SELECT %s, %s, count(*) num_menus FROM %s JOIN %s ON %s = %s AND %s = 1 AND %s = 1 AND %s = 1 AND %s = 1 AND %s IS NULL GROUP BY %s, %s HAVING num_menus > 0 ORDER BY %s",
                KEY_MENU_SECTION_ID,
                KEY_MENU_SECTION_NAME,
                TABLE_APPLICATION_MENU_SECTIONS,
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_SECTION_ID,
                KEY_MENU_ENTRY_SECTION_ID,
                KEY_MENU_SECTION_VISIBLE,
                KEY_MENU_ENTRY_VISIBLE,
                filterSections,
                filterEntries,
                KEY_MENU_ENTRY_PARENT_ID,
                KEY_MENU_SECTION_ID,
                KEY_MENU_SECTION_NAME,
                KEY_MENU_SECTION_ORDER);

        Cursor cursor = db.rawQuery(SECTION_ITEM_SELECT_QUERY, null);

        // The total row count decides which separator comes before each name: ", " while more
        // sections follow, and the localized "y" word before the last one. One section gives
        // "<acceso_a> A", two give "<acceso_a> A <y> B", and none gives an empty string.
        int totalSections = cursor.getCount();
        int iSection = 1;
        try {

            if (cursor.moveToFirst()) {
                do {
                    String menuSectionId = cursor.getString(cursor.getColumnIndex(KEY_MENU_SECTION_ID));
                    String menuSectionName = cursor.getString(cursor.getColumnIndex(KEY_MENU_SECTION_NAME));
                    int menusInSection = cursor.getInt(cursor.getColumnIndex("num_menus"));

                    // Builds "<acceso_a> A, B <y> C"
                    text += text.equalsIgnoreCase("") ? (context.getString(R.string.acceso_a) + " ") : (iSection < totalSections ? ", " : (" " + context.getString(R.string.y) + " "));
                    text += menuSectionName;
                    iSection++;

                } while (cursor.moveToNext());

            }
        } catch (Exception e) {

            Log.e("Error SQL_SECTION_ITEMS", "Error getSectionItems");
            e.printStackTrace();
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return text;

    }

    /**
     * Returns the visible, top-level entries for the current audience in visible sections, ordered
     * by section order and then by order_section. These are the same rows that getMenuSections
     * counts per section.
     */
    public static ArrayList<ApplicationMenuEntry> getMenuItems(Context context, SQLiteDatabase db) {

        ArrayList<ApplicationMenuEntry> menuItems = new ArrayList<>();

        String file = "preferences_user";
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);

        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        String filterEntries = "";
        String filterSections = "";
        if (is_tourist == 1) {
            filterEntries = KEY_MENU_ENTRY_TOURISM;
            filterSections = KEY_MENU_SECTION_TOURISM;
        } else {
            filterEntries = KEY_MENU_ENTRY_CITIZEN;
            filterSections = KEY_MENU_SECTION_CITIZEN;
        }

        // SELECT * over the join is safe to read by name because every column in the section table
        // ends in _menu_section or is named differently from the entry columns, so getColumnIndex
        // never sees two columns with the same name.
        String MENU_ELEMENT_SELECT_QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = 1 AND %s = 1 AND %s = 1 AND %s = 1 AND %s IS NULL ORDER BY %s, %s",
                TABLE_APPLICATION_MENU_SECTIONS,
                TABLE_APPLICATION_MENU_ENTRIES,
                KEY_MENU_SECTION_ID,
                KEY_MENU_ENTRY_SECTION_ID,
                KEY_MENU_SECTION_VISIBLE,
                KEY_MENU_ENTRY_VISIBLE,
                filterSections,
                filterEntries,
                KEY_MENU_ENTRY_PARENT_ID,
                KEY_MENU_SECTION_ORDER,
                KEY_MENU_ENTRY_ORDER_SECTION);

        Cursor cursor = db.rawQuery(MENU_ELEMENT_SELECT_QUERY, null);

        try {

            if (cursor.moveToFirst()) {
                do {

                    String entry_id = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_ID));
                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_CONTROLLER_TYPE));
                    String url_home_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_HOME_ICON));
                    String url_menu_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_MENU_ICON));
                    String entry_name = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_NAME));
                    String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL));

                    ApplicationMenuEntry applicationMenuEntry = new ApplicationMenuEntry(entry_id, controller_type, url_home_icon, url_menu_icon, entry_name);
                    applicationMenuEntry.url = url;

                    menuItems.add(applicationMenuEntry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

            Log.e("Error getMenuElements", "Error getMenuElements");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return menuItems;

    }

    /**
     * Finds an entry id for a controller type among entries enabled for the current audience.
     * Visibility is not checked, and with no ORDER BY the first row SQLite returns wins. Returns
     * "" when there is no match.
     */
    public static String getMenuIdByControllerTypeId(String controller_type_id, Context context, SQLiteDatabase db) {

        String file = "preferences_user";
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        String filterEntries = is_tourist == 1 ? KEY_MENU_ENTRY_TOURISM : KEY_MENU_ENTRY_CITIZEN;
        String MENU_ELEMENT_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ?",
                TABLE_APPLICATION_MENU_ENTRIES, filterEntries, KEY_MENU_ENTRY_CONTROLLER_TYPE);

        Cursor cursor = db.rawQuery(MENU_ELEMENT_SELECT_QUERY, new String[]{String.valueOf(controller_type_id)});

        try {

            if (cursor.moveToFirst()) {
                do {

                    // Returning from inside the do-while ends the loop after the first row, and
                    // the finally block still closes the cursor.
                    String id = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_ID));

                    return id;
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error getMenuElements", "Error getMenuElements");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return "";

    }


    /**
     * Reverse lookup. It requires visible = 1 and the audience flag, and returns null (not "")
     * when the entry is missing, hidden or meant for the other audience.
     */
    public static String getControllerTypeByMenuId(String id, Context context, SQLiteDatabase db) {

        String file = "preferences_user";
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        String filterEntries = is_tourist == 1 ? KEY_MENU_ENTRY_TOURISM : KEY_MENU_ENTRY_CITIZEN;
        String MENU_ELEMENT_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = 1 AND %s = ?",
                TABLE_APPLICATION_MENU_ENTRIES, KEY_MENU_ENTRY_VISIBLE, filterEntries, KEY_MENU_ENTRY_ID);

        Cursor cursor = db.rawQuery(MENU_ELEMENT_SELECT_QUERY, new String[]{String.valueOf(id)});

        try {

            if (cursor.moveToFirst()) {
                do {

                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_CONTROLLER_TYPE));

                    return controller_type;
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error getMenuElements", "Error getMenuElements");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return null;

    }

    /**
     * Looks up by id with no visibility or audience filter. Returns "" when the id is not found,
     * but returns the column value, possibly null, when the row exists with no name.
     */
    public static String getMenuName(String id, SQLiteDatabase db) {

        String MENU_ELEMENT_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_APPLICATION_MENU_ENTRIES, KEY_MENU_ENTRY_ID);

        Cursor cursor = db.rawQuery(MENU_ELEMENT_SELECT_QUERY, new String[]{String.valueOf(id)});

        try {

            if (cursor.moveToFirst()) {
                do {

                    String title = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_NAME));
                    return title;
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error getMenuName", "Error getMenuName");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return "";

    }

    /**
     * Same lookup as getMenuName, reading url: "" for an unknown id and the stored value, possibly
     * null, otherwise.
     */
    public static String getMenuUrl(String id, SQLiteDatabase db) {

        String MENU_ELEMENT_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_APPLICATION_MENU_ENTRIES, KEY_MENU_ENTRY_ID);

        Cursor cursor = db.rawQuery(MENU_ELEMENT_SELECT_QUERY, new String[]{String.valueOf(id)});

        try {

            if (cursor.moveToFirst()) {
                do {

                    String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL));
                    return url;
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error getMenuUrl", "Error getMenuUrl");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return "";

    }

    /**
     * Returns the home icon URL (url_home_icon), not url_menu_icon, again "" for an unknown id.
     */
    public static String getMenuUrlIcon(String id, SQLiteDatabase db) {

        String MENU_ELEMENT_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_APPLICATION_MENU_ENTRIES, KEY_MENU_ENTRY_ID);

        Cursor cursor = db.rawQuery(MENU_ELEMENT_SELECT_QUERY, new String[]{String.valueOf(id)});

        try {

            if (cursor.moveToFirst()) {
                do {

                    String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_HOME_ICON));
                    return url;
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            Log.e("Error getMenuUrl", "Error getMenuUrl");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return "";

    }

    /**
     * Returns entries with a non-zero highlight_menu, sorted by that value. Visibility and
     * audience are not checked, but the inner join still drops entries whose section row is
     * missing. The SQL is logged at error level on each call.
     */
    public static ArrayList<ApplicationMenuEntry> getHighlightMenu(SQLiteDatabase db) {

        ArrayList<ApplicationMenuEntry> mainMenus = new ArrayList<>();
        String PORTADA_ELEMENT_SELECT_QUERY = String.format("SELECT *FROM %s JOIN %s ON %s = %s AND %s <> 0 ORDER BY %s",
                TABLE_APPLICATION_MENU_SECTIONS, TABLE_APPLICATION_MENU_ENTRIES, KEY_MENU_SECTION_ID,
                KEY_MENU_ENTRY_SECTION_ID, KEY_MENU_ENTRY_HIGHLIGHT_MENU, KEY_MENU_ENTRY_HIGHLIGHT_MENU);

        Cursor cursor = db.rawQuery(PORTADA_ELEMENT_SELECT_QUERY, null);
        Log.e("SQL PortadaElements", PORTADA_ELEMENT_SELECT_QUERY);
        try {

            if (cursor.moveToFirst()) {

                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_ID));
                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_CONTROLLER_TYPE));
                    String url_home_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_HOME_ICON));
                    String url_menu_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_MENU_ICON));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_NAME));
                    String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL));

                    ApplicationMenuEntry front_menu = new ApplicationMenuEntry(id, controller_type, url_home_icon, url_menu_icon, name);
                    front_menu.url = url;

                    mainMenus.add(front_menu);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error getMenuElements", "Error getMenuElements");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return mainMenus;

    }

    /**
     * Lists the children of idParent in visible sections, ordered like getMenuItems. Only the
     * entry's audience column is tested, not the section's, so a child can appear under a section
     * that is disabled for the current audience.
     */
    public static ArrayList<ApplicationMenuEntry> getSubMenus(String idParent, Context context, SQLiteDatabase db) {
        ArrayList<ApplicationMenuEntry> subMenus = new ArrayList<>();

        String file = "preferences_user";
        SharedPreferences applicationPref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        int is_tourist = Integer.parseInt(applicationPref.getString("preferences_is_tourist", "0"));
        String filterEntries = is_tourist == 1 ? KEY_MENU_ENTRY_TOURISM : KEY_MENU_ENTRY_CITIZEN;
        String PORTADA_ELEMENT_SELECT_QUERY = String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = 1 AND %s = 1 AND %s = 1 AND %s = ? " +
                        "ORDER BY %s, %s",
                TABLE_APPLICATION_MENU_SECTIONS, TABLE_APPLICATION_MENU_ENTRIES, KEY_MENU_SECTION_ID,
                KEY_MENU_ENTRY_SECTION_ID, filterEntries, KEY_MENU_SECTION_VISIBLE, KEY_MENU_ENTRY_VISIBLE,
                KEY_MENU_ENTRY_PARENT_ID, KEY_MENU_SECTION_ORDER, KEY_MENU_ENTRY_ORDER_SECTION);

        // idParent is bound as an argument, so a null or unknown parent gives an empty list, since
        // NULL never equals a bound value.
        Cursor cursor = db.rawQuery(PORTADA_ELEMENT_SELECT_QUERY, new String[]{String.valueOf(idParent)});
        Log.e("SQL PortadaElements", PORTADA_ELEMENT_SELECT_QUERY);
        try {

            if (cursor.moveToFirst()) {

                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_ID));
                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_CONTROLLER_TYPE));
                    String url_home_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_HOME_ICON));
                    String url_menu_icon = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL_MENU_ICON));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_NAME));
                    String url = cursor.getString(cursor.getColumnIndex(KEY_MENU_ENTRY_URL));

                    ApplicationMenuEntry front_menu = new ApplicationMenuEntry(id, controller_type, url_home_icon, url_menu_icon, name);
                    front_menu.url = url;

                    subMenus.add(front_menu);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error getMenuElements", "Error getMenuElements");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return subMenus;

    }


    /**
     * Inserts one entry translation. A duplicate translation id makes insertOrThrow throw, which
     * is logged and rolled back without rethrowing.
     */
    public static void addMenuEntryTranslation(ApplicationMenuEntryTranslation applicationMenuEntryTranslation, SQLiteDatabase db) {

        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();

            values.put(KEY_MENU_TRANSLATION_ID, applicationMenuEntryTranslation.id);
            values.put(KEY_MENU_TRANSLATION_LANGUAGE_ID, applicationMenuEntryTranslation.language_id);
            values.put(KEY_MENU_TRANSLATION_NAME, applicationMenuEntryTranslation.name);
            values.put(KEY_MENU_TRANSLATION_MENU_ENTRY_ID, applicationMenuEntryTranslation.application_menu_entry_id);

            db.insertOrThrow(TABLE_APPLICATION_MENU_ENTRY_TRANSLATION, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error Menu translation", "Error while trying to add menu entry translation to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the translation row with the same id and does nothing if none exists. The name
     * copied into the entries table does not change until updateMenuEntriesTranslationValues runs
     * again.
     */
    public static void updateMenuEntryTranslation(ApplicationMenuEntryTranslation applicationMenuEntryTranslation, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_MENU_TRANSLATION_ID, applicationMenuEntryTranslation.id);
            values.put(KEY_MENU_TRANSLATION_LANGUAGE_ID, applicationMenuEntryTranslation.language_id);
            values.put(KEY_MENU_TRANSLATION_NAME, applicationMenuEntryTranslation.name);
            values.put(KEY_MENU_TRANSLATION_MENU_ENTRY_ID, applicationMenuEntryTranslation.application_menu_entry_id);

            db.update(TABLE_APPLICATION_MENU_ENTRY_TRANSLATION, values, KEY_MENU_TRANSLATION_ID + " = ?", new String[]{applicationMenuEntryTranslation.id});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Menu translation", "Error while trying to update menu entry translation to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes one translation by its own id. The name already copied into the entry row stays as
     * it is.
     */
    public static void deleteMenuEntryTranslation(String id, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            db.delete(TABLE_APPLICATION_MENU_ENTRY_TRANSLATION, KEY_MENU_TRANSLATION_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Menu translation", "Error while trying to menu entry translation like to database");
        } finally {
            db.endTransaction();
        }

    }

    public static boolean existeMenuEntryTranslation(String id, SQLiteDatabase db) {
        String MENU_ENTRY_TRANSLATION_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_APPLICATION_MENU_ENTRY_TRANSLATION, KEY_MENU_TRANSLATION_ID);
        // Counts exact matches on the translation primary key, so the result is true for a count
        // of 1 and false for 0.
        Cursor cursor = db.rawQuery(MENU_ENTRY_TRANSLATION_SELECT_QUERY, new String[]{String.valueOf(id)});
        int total = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return total > 0;
    }

    // ---------------- TABLE_APPLICATION_MENU_SECTIONS ----------------
    public static void addMenuSection(ApplicationMenuSection applicationMenuSection, SQLiteDatabase db) {

        // Inserts one section. A duplicate section id throws inside insertOrThrow, and the error
        // is printed, logged and rolled back.
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();

            values.put(KEY_MENU_SECTION_ID, applicationMenuSection.id);
            values.put(KEY_MENU_SECTION_ORDER, applicationMenuSection.order);
            values.put(KEY_MENU_SECTION_VISIBLE, applicationMenuSection.visible);
            values.put(KEY_MENU_SECTION_TOURISM, applicationMenuSection.tourism);
            values.put(KEY_MENU_SECTION_CITIZEN, applicationMenuSection.citizen);
            values.put(KEY_MENU_SECTION_NAME, applicationMenuSection.name);

            db.insertOrThrow(TABLE_APPLICATION_MENU_SECTIONS, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Menu Section", "Error while trying to add menu section to database");

        } finally {
            db.endTransaction();
        }
    }

    public static void updateMenuSection(ApplicationMenuSection applicationMenuSection, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The section row is rewritten in full, and null fields in the model clear the stored
            // values. An unknown id updates nothing.
            values.put(KEY_MENU_SECTION_ID, applicationMenuSection.id);
            values.put(KEY_MENU_SECTION_ORDER, applicationMenuSection.order);
            values.put(KEY_MENU_SECTION_VISIBLE, applicationMenuSection.visible);
            values.put(KEY_MENU_SECTION_TOURISM, applicationMenuSection.tourism);
            values.put(KEY_MENU_SECTION_CITIZEN, applicationMenuSection.citizen);
            values.put(KEY_MENU_SECTION_NAME, applicationMenuSection.name);
            db.update(TABLE_APPLICATION_MENU_SECTIONS, values, KEY_MENU_SECTION_ID + " = ?", new String[]{applicationMenuSection.id});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Menu Section", "Error while trying to update menu section to database");

        } finally {
            db.endTransaction();
        }
    }

    public static void deleteMenuSection(String id, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            // Entries that point to a deleted section stay in the entries table, but every query
            // that inner-joins sections stops returning them.
            db.delete(TABLE_APPLICATION_MENU_SECTIONS, KEY_MENU_SECTION_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Menu Section", "Error while trying to menu section like to database");
        } finally {
            db.endTransaction();
        }

    }

    public static void deleteVariousMenuSection(String menuSectionFilter, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            // Uses the same DB_Commerce helpers as deleteVariousMenuEntry, with one bound "?" per
            // id, all removed in one transaction.
            String[] ids = DB_Commerce.splitIds(menuSectionFilter);
            db.delete(TABLE_APPLICATION_MENU_SECTIONS, KEY_MENU_SECTION_ID + " in (" + DB_Commerce.placeholders(ids.length) + ")", ids);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error Menu Section", "Error while trying to menu section like to database");
        } finally {
            db.endTransaction();
        }

    }

    public static boolean existeMenuSection(String id, SQLiteDatabase db) {
        String MENU_SECTION_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_APPLICATION_MENU_SECTIONS, KEY_MENU_SECTION_ID);
        // Row count on the section primary key, so the result is true for 1 and false for 0.
        Cursor cursor = db.rawQuery(MENU_SECTION_SELECT_QUERY, new String[]{String.valueOf(id)});
        int total = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return total > 0;
    }

    // ---------------- TABLE_APPLICATION_MENU_SECTION_TRANSLATION ----------------

    public static void addMenuSectionTranslation(ApplicationMenuSectionTranslation applicationMenuSectionTranslation, SQLiteDatabase db) {

        // Inserts one section translation. The section name column is not touched until
        // updateMenuSectionsTranslationValues runs.
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();

            values.put(KEY_MENU_SECTION_TRANSLATION_ID, applicationMenuSectionTranslation.id);
            values.put(KEY_MENU_SECTION_TRANSLATION_LANGUAGE_ID, applicationMenuSectionTranslation.language_id);
            values.put(KEY_MENU_SECTION_TRANSLATION_NAME, applicationMenuSectionTranslation.name);
            values.put(KEY_MENU_SECTION_TRANSLATION_MENU_SECTION_ID, applicationMenuSectionTranslation.application_menu_section_id);

            db.insertOrThrow(TABLE_APPLICATION_MENU_SECTION_TRANSLATION, null, values);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d("Error M_Sec_Translation", "Error while trying to add menu section translation to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void updateMenuSectionTranslation(ApplicationMenuSectionTranslation applicationMenuSectionTranslation, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_MENU_SECTION_TRANSLATION_ID, applicationMenuSectionTranslation.id);
            values.put(KEY_MENU_SECTION_TRANSLATION_LANGUAGE_ID, applicationMenuSectionTranslation.language_id);
            values.put(KEY_MENU_SECTION_TRANSLATION_NAME, applicationMenuSectionTranslation.name);
            values.put(KEY_MENU_SECTION_TRANSLATION_MENU_SECTION_ID, applicationMenuSectionTranslation.application_menu_section_id);

            // Matched by the translation's own id, so changing the language or section id in the
            // model moves this row rather than creating a new one.
            db.update(TABLE_APPLICATION_MENU_SECTION_TRANSLATION, values, KEY_MENU_SECTION_TRANSLATION_ID + " = ?", new String[]{applicationMenuSectionTranslation.id});
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error M_Sec_Translation", "Error while trying to update menu section translation to database");
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteMenuSectionTranslation(String id, SQLiteDatabase db) {

        db.beginTransaction();
        try {
            // Deletes one section translation by its id. The copied section name remains.
            db.delete(TABLE_APPLICATION_MENU_SECTION_TRANSLATION, KEY_MENU_SECTION_TRANSLATION_ID + " = ?", new String[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error M_Sec_Translation", "Error while trying to M_Sec_Translation like to database");
        } finally {
            db.endTransaction();
        }

    }

    public static boolean existeMenuSectionTranslation(String id, SQLiteDatabase db) {
        String MENU_SECTION_TRANSLATION_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_APPLICATION_MENU_SECTION_TRANSLATION, KEY_MENU_SECTION_TRANSLATION_ID);
        // Returns true when a section translation with this id exists, judged by the row count of
        // the exact match.
        Cursor cursor = db.rawQuery(MENU_SECTION_TRANSLATION_SELECT_QUERY, new String[]{String.valueOf(id)});
        int total = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return total > 0;
    }

}
