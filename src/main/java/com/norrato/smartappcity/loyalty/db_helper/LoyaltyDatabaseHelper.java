/*
 * Keeps the loyalty programme's local SQLite store: promos, scans, users, prizes, associations and
 * a promo-to-commerce link table, all created together the first time the database file is opened.
 * Each writer wraps its change in a transaction that is marked successful only after the statement
 * runs, so an exception rolls the change back and is logged instead of rethrown. The batch adders
 * insert each item and fall back to an update by id when the insert fails. Readers turn cursor
 * rows into model objects and fill in extra fields, using the app-wide database for commerce names
 * and commerces, and this helper's own queries for linked commerces and per-promo scan totals.
 * Prize progress and earned-prize counts come from comparing prize thresholds with those per-promo
 * totals.
 */
package com.norrato.smartappcity.loyalty.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.models.LoyaltyAsociacion;
import com.norrato.smartappcity.loyalty.models.LoyaltyPrize;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromoListado;
import com.norrato.smartappcity.loyalty.models.LoyaltyScan;
import com.norrato.smartappcity.loyalty.models.LoyaltyUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A SQLiteOpenHelper for the file named by DATABASE_NAME. Callers can share one instance through
 * getHelper or construct their own, and each method fetches its own connection from the helper, so
 * methods can be called in any order without calling open first.
 */
public class LoyaltyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Handed to SQLiteOpenHelper as the file name and reused by copiarBaseDatosExterno, both to
     * locate the live file through getDatabasePath and as the name of the copy, so renaming it
     * moves both.
     */
    private static final String DATABASE_NAME = "loyaltyDataBase";
    /**
     * Schema version 1. onUpgrade is empty, so raising this number alone leaves existing tables
     * untouched on installed devices; any schema change needs matching upgrade steps written
     * there.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared instance returned by getHelper, created on the first call and then reused for the
     * life of the process.
     */
    private static LoyaltyDatabaseHelper instance;
    /**
     * Connection stored by open and released by close. The read and write methods below do not use
     * it; each one asks the helper for its own connection through getReadableDatabase or
     * getWritableDatabase.
     */
    private SQLiteDatabase database;

    /**
     * A null CursorFactory gives SQLite's default cursors. Building the helper does not touch the
     * file; the file is opened, and onCreate runs if needed, on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public LoyaltyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads calling at the same time cannot both see null and build two
     * helpers. Only the context from the first call is kept; contexts passed on later calls are
     * ignored.
     */
    public synchronized static LoyaltyDatabaseHelper getHelper(Context context){
        if (instance == null)
            instance = new LoyaltyDatabaseHelper(context);

        return instance;
    }

    /**
     * Runs once, when the database file does not exist yet. A table added to this list later will
     * not be created on devices that already have the file, because onUpgrade does nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No foreign keys are declared between the tables, so the order of these create calls does
        // not matter for the schema.
        createTableLoyaltyPromo(sqLiteDatabase);
        createTableLoyaltyScans(sqLiteDatabase);
        createTableLoyaltyUser(sqLiteDatabase);
        createTableLoyaltyPrize(sqLiteDatabase);
        createTableLoyaltyAsociacion(sqLiteDatabase);
        createTableLoyaltyPromosComercios(sqLiteDatabase);
    }

    /**
     * Intentionally blank body: moving from an older version to DATABASE_VERSION changes nothing
     * in the stored schema or data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }


    /**
     * Open the database connection.
     */
    public void open() throws SQLException {
        // getWritableDatabase opens the file, creating it through onCreate when it is missing, and
        // throws SQLException if it cannot be opened; the connection is kept for close.
        database = this.getWritableDatabase();
    }

    /**
     * Close the database connection.
     */
    @Override
    public void close() {
        // Closes the connection that open stored, so open has to run before this. It overrides
        // SQLiteOpenHelper.close and does not call the superclass version.
        database.close();
    }

    /**
     * Copies the live database file byte for byte to <external files dir>/files/loyaltyDataBase.
     * Any error is printed and swallowed, so a failed copy leaves a partial file or none, and the
     * caller gets no signal. If getExternalFilesDir returns null, string concatenation turns it
     * into the text "null" at the start of the path.
     */
    public void copiarBaseDatosExterno(Context context){
        String rutaDirectorio = context.getExternalFilesDir(null) + "/files/";
        Log.d("DB_PATH_EXTERNO", rutaDirectorio);
        File fileDirectorio = new File(rutaDirectorio);

        // mkdirs also creates missing parent folders. Its boolean result is not checked, so a
        // failure only shows up when the output stream cannot be opened, and that error ends in
        // the catch below.
        if(!fileDirectorio.exists()){
            fileDirectorio.mkdirs();
        }

        InputStream mInput = null;
        OutputStream mOutput = null;
        try{
            // getDatabasePath resolves the name inside the app's private database folder. The file
            // is there only after the helper has opened the database at least once; otherwise
            // opening the input stream throws and nothing is copied.
            File file = context.getDatabasePath(DATABASE_NAME);
            Log.d("DB_PATH_BD", file.getPath());
            mInput = new FileInputStream(file.getPath());
            String outFileName = rutaDirectorio + DATABASE_NAME;
            mOutput = new FileOutputStream(outFileName);
            //Método para escribir el nuevo fichero
            byte[] buffer = new byte[1024];
            int size;
            // read returns -1 at end of file, which ends the loop. Each write copies only the
            // bytes actually read, so a short last chunk, for example 300 of the 1024-byte buffer,
            // is written as 300 bytes with no padding.
            while((size = mInput.read(buffer)) > 0){
                mOutput.write(buffer, 0, size);
            }
            // Close the streams
            mOutput.flush();
            // Both streams are closed here on success and again in finally. A second close on
            // these file streams has no effect; the finally block is what closes them when an
            // exception skipped these lines.
            mOutput.close();
            mInput.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally {
            // Each close has its own guard, so an error while closing the output still lets the
            // input be closed.
            try { if (mOutput != null) mOutput.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (mInput != null) mInput.close(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    // Loyalty Promo Table name
    private static final String TABLE_LOYALTY_PROMO = "LoyaltyPromo";

    // Table Columns names
    private static final String KEY_LOYALTY_PROMO_ID = "id_loyalty_promo";
    /**
     * Association and commerce ids are stored as text, like the promo id above, which is the
     * primary key matched by every promo update, delete and lookup.
     */
    private static final String KEY_LOYALTY_PROMO_ASOCIACION_ID = "asociacion_id_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_COMERCIO_ID = "comercio_id_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_NAME = "name_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_DESCRIPTION = "description_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_URL_IMAGE = "url_image_loyalty_promo";
    /**
     * Owner and type are declared INTEGER, but the promo readers fetch them with getString, so the
     * model receives them as text.
     */
    private static final String KEY_LOYALTY_PROMO_OWNER = "owner_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_TYPE = "type_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_EURO_TO_POINT = "euro_to_point_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_ORDER_TO_POINT = "order_to_point_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_PARTICIPATION = "participation_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_SCANS_USER = "scans_user_loyalty_promo";
    /**
     * The scan limit columns are stored as text and only copied to and from the model; no query
     * here compares them.
     */
    private static final String KEY_LOYALTY_PROMO_SCANS_USER_DAY = "scans_user_day_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_SCANS_COMERCIO = "scans_comercio_loyalty_promo";
    /**
     * Start, finish and publication values are compared as text against datetime('now'), which
     * gives UTC in 'YYYY-MM-DD HH:MM:SS' form. Stored values must use that same layout for '<='
     * and '>=' to follow time order.
     */
    private static final String KEY_LOYALTY_PROMO_START_AT = "start_at_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_FINISH_AT = "finish_at_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_PUBLICATION_DATE = "publication_date_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_PRIVATE_PROMO = "private_loyalty_promo";
    /**
     * Every list query keeps only rows whose active flag equals 1; any other value hides the promo
     * from those lists.
     */
    private static final String KEY_LOYALTY_PROMO_ACTIVE_PROMO = "active_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_POINTS = "points_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_MONEY = "money_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_SCANS = "scans_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_COMERCIOS = "comercios_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_CREATED = "created_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_MODIFIED = "modified_loyalty_promo";
    private static final String KEY_LOYALTY_PROMO_DELETED = "deleted_loyalty_promo";
    /**
     * Matched against MyApplication.application_menu_entry_selected by getLoyaltyPromosByMenu and
     * getLoyaltyPromosFiltered, so a promo appears only under the menu entry stored here.
     */
    private static final String KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY = "application_menu_entry_loyalty_promo";
    /**
     * This column comes before the created column in the CREATE statement but is put last by the
     * writers. ContentValues is keyed by column name, so the order does not matter.
     */
    private static final String KEY_LOYALTY_PROMO_URL_NEGOCIOS = "url_negocios_loyalty_promo";

    /**
     * Create the loyalty promo table
     */
    private void createTableLoyaltyPromo(SQLiteDatabase database) {
        // The text primary key makes a second insert with the same promo id fail. addLoyaltyPromos
        // relies on that failure to switch to an update.
        String CREATE_TABLE_LOYALTY_ENTRIES = "CREATE TABLE " + TABLE_LOYALTY_PROMO + "(" +
                KEY_LOYALTY_PROMO_ID + " VARCHAR PRIMARY KEY, " +
                KEY_LOYALTY_PROMO_ASOCIACION_ID + " VARCHAR, " +
                KEY_LOYALTY_PROMO_COMERCIO_ID + " VARCHAR, " +
                KEY_LOYALTY_PROMO_NAME + " VARCHAR, " +
                KEY_LOYALTY_PROMO_DESCRIPTION + " VARCHAR, " +
                KEY_LOYALTY_PROMO_URL_IMAGE + " VARCHAR, " +
                KEY_LOYALTY_PROMO_OWNER + " INTEGER, " +
                KEY_LOYALTY_PROMO_TYPE + " INTEGER, " +
                KEY_LOYALTY_PROMO_EURO_TO_POINT + " VARCHAR, " +
                KEY_LOYALTY_PROMO_ORDER_TO_POINT + " VARCHAR, " +
                KEY_LOYALTY_PROMO_PARTICIPATION + " INTEGER, " +
                KEY_LOYALTY_PROMO_SCANS_USER + " VARCHAR, " +
                KEY_LOYALTY_PROMO_SCANS_USER_DAY + " VARCHAR, " +
                KEY_LOYALTY_PROMO_SCANS_COMERCIO + " VARCHAR, " +
                KEY_LOYALTY_PROMO_START_AT + " DATETIME, " +
                KEY_LOYALTY_PROMO_FINISH_AT + " DATETIME, " +
                KEY_LOYALTY_PROMO_PUBLICATION_DATE + " DATETIME, " +
                KEY_LOYALTY_PROMO_PRIVATE_PROMO + " INTEGER, " +
                KEY_LOYALTY_PROMO_ACTIVE_PROMO + " INTEGER, " +
                KEY_LOYALTY_PROMO_POINTS + " VARCHAR, " +
                KEY_LOYALTY_PROMO_MONEY + " VARCHAR, " +
                KEY_LOYALTY_PROMO_SCANS + " VARCHAR, " +
                KEY_LOYALTY_PROMO_COMERCIOS + " VARCHAR, " +
                KEY_LOYALTY_PROMO_URL_NEGOCIOS + " VARCHAR, " +
                KEY_LOYALTY_PROMO_CREATED + " DATETIME, " +
                KEY_LOYALTY_PROMO_MODIFIED + " DATETIME, " +
                KEY_LOYALTY_PROMO_DELETED + " DATETIME, " +
                KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY + " VARCHAR " + ")";
        database.execSQL(CREATE_TABLE_LOYALTY_ENTRIES);
    }

    // Loyalty Scan Table name
    private static final String TABLE_LOYALTY_SCAN = "LoyaltyScan";

    // Table Columns names
    private static final String KEY_LOYALTY_SCAN_ID = "id_loyalty_scan";
    /**
     * Links each scan to a promo. The per-promo listing queries join on it, so scans whose promo
     * id matches no stored promo are left out of every total.
     */
    private static final String KEY_LOYALTY_SCAN_PROMO_ID = "promo_id_loyalty_scan";
    private static final String KEY_LOYALTY_SCAN_USER_ID = "user_id_loyalty_scan";
    private static final String KEY_LOYALTY_SCAN_COMERCIO_ID = "comercio_id_loyalty_scan";
    /**
     * Money and points are kept as text. The listing queries sum them with SQL sum, and the
     * overall listing casts points to integer to decide which scans to count.
     */
    private static final String KEY_LOYALTY_SCAN_MONEY = "money_loyalty_scan";
    private static final String KEY_LOYALTY_SCAN_POINTS = "points_loyalty_scan";
    private static final String KEY_LOYALTY_SCAN_CREATED = "created_loyalty_scan";
    private static final String KEY_LOYALTY_SCAN_USER_TOKEN = "user_token_loyalty_scan";

    /**
     * Create the loyalty scan table
     */
    private void createTableLoyaltyScans(SQLiteDatabase database) {
        // Scan ids are the primary key, so a scan stored twice makes insertOrThrow fail.
        // addLoyaltyScans catches that failure and updates the stored row instead.
        String CREATE_TABLE_LOYALTY_SCANS = "CREATE TABLE " + TABLE_LOYALTY_SCAN + "(" +
                KEY_LOYALTY_SCAN_ID + " VARCHAR PRIMARY KEY, " +
                KEY_LOYALTY_SCAN_PROMO_ID + " VARCHAR, " +
                KEY_LOYALTY_SCAN_USER_ID + " VARCHAR, " +
                KEY_LOYALTY_SCAN_COMERCIO_ID + " VARCHAR, " +
                KEY_LOYALTY_SCAN_MONEY + " VARCHAR, " +
                KEY_LOYALTY_SCAN_POINTS + " VARCHAR, " +
                KEY_LOYALTY_SCAN_CREATED + " DATETIME, " +
                KEY_LOYALTY_SCAN_USER_TOKEN + " VARCHAR " + ")";
        database.execSQL(CREATE_TABLE_LOYALTY_SCANS);
    }

    // Loyalty User Table name
    private static final String TABLE_LOYALTY_USER = "LoyaltyUser";

    // Table Columns names
    private static final String KEY_LOYALTY_USER_ID = "id_loyalty_user";
    private static final String KEY_LOYALTY_USER_NAME = "name_loyalty_user";
    private static final String KEY_LOYALTY_USER_LASTNAME = "lastname_loyalty_user";
    private static final String KEY_LOYALTY_USER_EMAIL = "email_loyalty_user";
    private static final String KEY_LOYALTY_USER_PHONE = "phone_loyalty_user";
    /**
     * Points, participations, scans and commerce counts of the user are stored as text and only
     * copied through. The prize progress below is computed from scans, not from these columns.
     */
    private static final String KEY_LOYALTY_USER_POINTS = "points_loyalty_user";
    private static final String KEY_LOYALTY_USER_PARTICIPATIONS = "participations_loyalty_user";
    private static final String KEY_LOYALTY_USER_SCANS = "scans_loyalty_user";
    private static final String KEY_LOYALTY_USER_COMERCIOS = "comercios_loyalty_user";
    private static final String KEY_LOYALTY_USER_TOKEN = "token_loyalty_user";
    private static final String KEY_LOYALTY_USER_PUSH_TOKEN = "push_token_loyalty_user";

    /**
     * Create the loyalty user table
     */
    private void createTableLoyaltyUser(SQLiteDatabase database) {
        // One row per user id. The reader getLoyaltyUsers returns a single user object even when
        // several rows are stored.
        String CREATE_TABLE_LOYALTY_USER = "CREATE TABLE " + TABLE_LOYALTY_USER + "(" +
                KEY_LOYALTY_USER_ID + " VARCHAR PRIMARY KEY, " +
                KEY_LOYALTY_USER_NAME + " VARCHAR, " +
                KEY_LOYALTY_USER_LASTNAME + " VARCHAR, " +
                KEY_LOYALTY_USER_EMAIL + " VARCHAR, " +
                KEY_LOYALTY_USER_PHONE + " VARCHAR, " +
                KEY_LOYALTY_USER_POINTS + " VARCHAR, " +
                KEY_LOYALTY_USER_PARTICIPATIONS + " VARCHAR, " +
                KEY_LOYALTY_USER_SCANS + " VARCHAR, " +
                KEY_LOYALTY_USER_COMERCIOS + " VARCHAR, " +
                KEY_LOYALTY_USER_TOKEN + " VARCHAR, " +
                KEY_LOYALTY_USER_PUSH_TOKEN + " VARCHAR " + ")";
        database.execSQL(CREATE_TABLE_LOYALTY_USER);
    }


    // Loyalty Prize Table name
    private static final String TABLE_LOYALTY_PRIZE = "LoyaltyPrize";

    // Table Columns names
    private static final String KEY_LOYALTY_PRIZE_ID = "id_loyalty_prize";
    /**
     * Ties a prize to a promo. getLoyaltyPrizesByPromo filters on it, and the prize progress
     * methods use it to fetch that promo's scan totals.
     */
    private static final String KEY_LOYALTY_PRIZE_PROMO_ID = "promo_id_loyalty_prize";
    private static final String KEY_LOYALTY_PRIZE_NAME = "name_loyalty_prize";
    private static final String KEY_LOYALTY_PRIZE_DESCRIPTION = "description_loyalty_prize";
    private static final String KEY_LOYALTY_PRIZE_TYPE = "type_loyalty_prize";
    /**
     * Points threshold stored as text and read back with Integer.parseInt by the prize progress
     * methods, so it has to hold a whole number.
     */
    private static final String KEY_LOYALTY_PRIZE_POINTS = "points_loyalty_prize";
    /**
     * Declared VARCHAR but read with getInt. A value above 0 makes a prize a ticket-based prize in
     * the progress methods.
     */
    private static final String KEY_LOYALTY_PRIZE_PARTICIPATIONS = "participations_loyalty_prize";
    /**
     * The active-prize queries keep a prize only while start_at <= now <= finish_at, compared as
     * text like the promo dates.
     */
    private static final String KEY_LOYALTY_PRIZE_START_AT = "start_at_loyalty_prize";
    private static final String KEY_LOYALTY_PRIZE_FINISH_AT = "finish_at_loyalty_prize";
    private static final String KEY_LOYALTY_PRIZE_URL_IMAGE = "url_image_loyalty_prize";
    private static final String KEY_LOYALTY_PRIZE_URL_WEB = "url_web_loyalty_prize";
    private static final String KEY_LOYALTY_PRIZE_ACTIVE = "active_loyalty_prize";
    private static final String KEY_LOYALTY_PRIZE_CREATED = "created_loyalty_prize";
    private static final String KEY_LOYALTY_PRIZE_MODIFIED = "modified_loyalty_prize";
    private static final String KEY_LOYALTY_PRIZE_DELETED = "deleted_loyalty_prize";

    /**
     * Create the loyalty prize table
     */
    private void createTableLoyaltyPrize(SQLiteDatabase database) {
        // A prize row keeps its own dates and active flag. The active-prize queries filter only on
        // the two dates, not on this flag.
        String CREATE_TABLE_LOYALTY_PRIZE = "CREATE TABLE " + TABLE_LOYALTY_PRIZE + "(" +
                KEY_LOYALTY_PRIZE_ID + " VARCHAR PRIMARY KEY, " +
                KEY_LOYALTY_PRIZE_PROMO_ID + " VARCHAR, " +
                KEY_LOYALTY_PRIZE_NAME + " VARCHAR, " +
                KEY_LOYALTY_PRIZE_DESCRIPTION + " VARCHAR, " +
                KEY_LOYALTY_PRIZE_TYPE + " INTEGER, " +
                KEY_LOYALTY_PRIZE_POINTS + " VARCHAR, " +
                KEY_LOYALTY_PRIZE_PARTICIPATIONS + " VARCHAR, " +
                KEY_LOYALTY_PRIZE_START_AT + " DATETIME, " +
                KEY_LOYALTY_PRIZE_FINISH_AT + " DATETIME, " +
                KEY_LOYALTY_PRIZE_URL_IMAGE + " VARCHAR, " +
                KEY_LOYALTY_PRIZE_URL_WEB + " VARCHAR, " +
                KEY_LOYALTY_PRIZE_ACTIVE + " INTEGER, " +
                KEY_LOYALTY_PRIZE_CREATED + " DATETIME, " +
                KEY_LOYALTY_PRIZE_MODIFIED + " DATETIME, " +
                KEY_LOYALTY_PRIZE_DELETED + " DATETIME " + ")";
        database.execSQL(CREATE_TABLE_LOYALTY_PRIZE);
    }

    // Loyalty Asociacion Table name
    private static final String TABLE_LOYALTY_ASOCIACION = "LoyaltyAsociacion";

    // Table Columns names
    private static final String KEY_LOYALTY_ASOC_ID = "id_loyalty_asoc";
    /**
     * Association rows are stored and read whole; no query here joins them with promos, although
     * promos keep an association id.
     */
    private static final String KEY_LOYALTY_ASOC_USER_ID = "user_id_loyalty_asoc";
    private static final String KEY_LOYALTY_ASOC_NAME = "name_loyalty_asoc";
    private static final String KEY_LOYALTY_ASOC_URL_IMAGE = "url_image_loyalty_asoc";
    private static final String KEY_LOYALTY_ASOC_DESCRIPCION = "descripcion_loyalty_asoc";
    private static final String KEY_LOYALTY_ASOC_CREATED = "created_loyalty_asoc";
    private static final String KEY_LOYALTY_ASOC_MODIFIED = "modified_loyalty_asoc";
    private static final String KEY_LOYALTY_ASOC_DELETED = "deleted_loyalty_asoc";

    /**
     * Create the loyalty asociacion table
     */
    private void createTableLoyaltyAsociacion(SQLiteDatabase database) {
        // Association ids are the primary key, so addLoyaltyAsociacion fails on an id that is
        // already stored; updateLoyaltyAsociacion is the way to change such a row.
        String CREATE_TABLE_LOYALTY_ASOCIACION = "CREATE TABLE " + TABLE_LOYALTY_ASOCIACION + "(" +
                KEY_LOYALTY_ASOC_ID + " VARCHAR PRIMARY KEY, " +
                KEY_LOYALTY_ASOC_USER_ID + " VARCHAR, " +
                KEY_LOYALTY_ASOC_NAME + " VARCHAR, " +
                KEY_LOYALTY_ASOC_URL_IMAGE + " VARCHAR, " +
                KEY_LOYALTY_ASOC_DESCRIPCION + " VARCHAR, " +
                KEY_LOYALTY_ASOC_CREATED + " DATETIME, " +
                KEY_LOYALTY_ASOC_MODIFIED + " DATETIME, " +
                KEY_LOYALTY_ASOC_DELETED + " DATETIME " + ")";
        database.execSQL(CREATE_TABLE_LOYALTY_ASOCIACION);
    }

    // Loyalty Promos Comercios Table name
    private static final String TABLE_LOYALTY_PROMOS_COMERCIOS = "LoyaltyPromosComercios";

    // Table Columns names
    private static final String KEY_LOYALTY_PROMO_COM_ID_PROMO = "id_promo_loyalty_promo_com";
    /**
     * Together with the promo id this forms the composite key, so a promo links to many commerces
     * and a commerce to many promos, but each pair is stored only once.
     */
    private static final String KEY_LOYALTY_PROMO_COM_ID_COMERCIO = "id_comercio_loyalty_promo_com";
    private static final String KEY_LOYALTY_PROMO_COM_NOMBRE_COMERCIO = "nombre_comercio_loyalty_promo_com";

    /**
     * Create the loyalty promos comercios table
     */
    private void createTableLoyaltyPromosComercios(SQLiteDatabase database) {
        // The stored commerce name is what getLoyaltyComerciosPromo returns. The number of rows
        // per promo decides whether promo readers show a single commerce name or the
        // multiple-commerces label.
        String CREATE_TABLE_LOYALTY_PROMOS_COMERCIOS = "CREATE TABLE " + TABLE_LOYALTY_PROMOS_COMERCIOS + "(" +
                KEY_LOYALTY_PROMO_COM_ID_PROMO + " VARCHAR, " +
                KEY_LOYALTY_PROMO_COM_ID_COMERCIO + " VARCHAR, " +
                KEY_LOYALTY_PROMO_COM_NOMBRE_COMERCIO + " VARCHAR, " +
                "PRIMARY KEY (" + KEY_LOYALTY_PROMO_COM_ID_PROMO + "," + KEY_LOYALTY_PROMO_COM_ID_COMERCIO + ") " + ")";
        database.execSQL(CREATE_TABLE_LOYALTY_PROMOS_COMERCIOS);
    }

    /** CRUD LOYALTY PROMO **/

    /*
    *  Add loyalty promo to database.
    */
    public void addLoyaltyPromo(LoyaltyPromo loyaltyPromo){
        // Plain insert: a promo id that is already stored makes insertOrThrow throw. The catch
        // then skips setTransactionSuccessful, endTransaction rolls back, and the stored row stays
        // as it was. Use updateLoyaltyPromo or addLoyaltyPromos to overwrite.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_PROMO_ID, loyaltyPromo.id);
            values.put(KEY_LOYALTY_PROMO_ASOCIACION_ID, loyaltyPromo.asociacion_id);
            values.put(KEY_LOYALTY_PROMO_COMERCIO_ID, loyaltyPromo.comercio_id);
            values.put(KEY_LOYALTY_PROMO_NAME, loyaltyPromo.name);
            values.put(KEY_LOYALTY_PROMO_DESCRIPTION, loyaltyPromo.description);
            values.put(KEY_LOYALTY_PROMO_URL_IMAGE, loyaltyPromo.url_image);
            values.put(KEY_LOYALTY_PROMO_OWNER, loyaltyPromo.owner);
            values.put(KEY_LOYALTY_PROMO_TYPE, loyaltyPromo.type);
            values.put(KEY_LOYALTY_PROMO_EURO_TO_POINT, loyaltyPromo.euro_to_point);
            values.put(KEY_LOYALTY_PROMO_ORDER_TO_POINT, loyaltyPromo.order_to_point);
            values.put(KEY_LOYALTY_PROMO_PARTICIPATION, loyaltyPromo.participation);
            values.put(KEY_LOYALTY_PROMO_SCANS_USER, loyaltyPromo.scans_user);
            values.put(KEY_LOYALTY_PROMO_SCANS_USER_DAY, loyaltyPromo.scans_user_day);
            values.put(KEY_LOYALTY_PROMO_SCANS_COMERCIO, loyaltyPromo.scans_comercio);
            values.put(KEY_LOYALTY_PROMO_START_AT, loyaltyPromo.start_at);
            values.put(KEY_LOYALTY_PROMO_FINISH_AT, loyaltyPromo.finish_at);
            values.put(KEY_LOYALTY_PROMO_PUBLICATION_DATE, loyaltyPromo.publication_date);
            values.put(KEY_LOYALTY_PROMO_PRIVATE_PROMO, loyaltyPromo.private_promo);
            values.put(KEY_LOYALTY_PROMO_ACTIVE_PROMO, loyaltyPromo.active_promo);
            values.put(KEY_LOYALTY_PROMO_POINTS, loyaltyPromo.points);
            values.put(KEY_LOYALTY_PROMO_MONEY, loyaltyPromo.money);
            values.put(KEY_LOYALTY_PROMO_SCANS, loyaltyPromo.scans);
            values.put(KEY_LOYALTY_PROMO_COMERCIOS, loyaltyPromo.comercios);
            values.put(KEY_LOYALTY_PROMO_CREATED, loyaltyPromo.created);
            values.put(KEY_LOYALTY_PROMO_MODIFIED, loyaltyPromo.modified);
            values.put(KEY_LOYALTY_PROMO_DELETED, loyaltyPromo.deleted);
            values.put(KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY, loyaltyPromo.application_menu_entry_id);
            values.put(KEY_LOYALTY_PROMO_URL_NEGOCIOS, loyaltyPromo.url_negocios);
            db.insertOrThrow(TABLE_LOYALTY_PROMO, null, values);
            // Reached only when the insert did not throw. Without this call endTransaction would
            // roll the new row back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error loy_promo", "Error while trying to add loyalty promo to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Add list of loyalty promo to database
     * @param loyaltyPromoList
     */
    public void addLoyaltyPromos(ArrayList<LoyaltyPromo> loyaltyPromoList) {
        // Upserts a whole list in one transaction: each promo is inserted, or updated by id when
        // the insert fails. An exception that escapes the inner handler, such as one thrown by the
        // fallback update, skips setTransactionSuccessful and rolls back every promo in the batch,
        // not only the failing one. An empty list commits nothing.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // One ContentValues is reused for every promo. Every column is put on each pass, so no
            // value from the previous promo carries over. A put made conditional would let the
            // previous promo's value leak into the next row.
            ContentValues values = new ContentValues();
            for (LoyaltyPromo loyaltyPromo : loyaltyPromoList) {
                values.put(KEY_LOYALTY_PROMO_ID, loyaltyPromo.id);
                values.put(KEY_LOYALTY_PROMO_ASOCIACION_ID, loyaltyPromo.asociacion_id);
                values.put(KEY_LOYALTY_PROMO_COMERCIO_ID, loyaltyPromo.comercio_id);
                values.put(KEY_LOYALTY_PROMO_NAME, loyaltyPromo.name);
                values.put(KEY_LOYALTY_PROMO_DESCRIPTION, loyaltyPromo.description);
                values.put(KEY_LOYALTY_PROMO_URL_IMAGE, loyaltyPromo.url_image);
                values.put(KEY_LOYALTY_PROMO_OWNER, loyaltyPromo.owner);
                values.put(KEY_LOYALTY_PROMO_TYPE, loyaltyPromo.type);
                values.put(KEY_LOYALTY_PROMO_EURO_TO_POINT, loyaltyPromo.euro_to_point);
                values.put(KEY_LOYALTY_PROMO_ORDER_TO_POINT, loyaltyPromo.order_to_point);
                values.put(KEY_LOYALTY_PROMO_PARTICIPATION, loyaltyPromo.participation);
                values.put(KEY_LOYALTY_PROMO_SCANS_USER, loyaltyPromo.scans_user);
                values.put(KEY_LOYALTY_PROMO_SCANS_USER_DAY, loyaltyPromo.scans_user_day);
                values.put(KEY_LOYALTY_PROMO_SCANS_COMERCIO, loyaltyPromo.scans_comercio);
                values.put(KEY_LOYALTY_PROMO_START_AT, loyaltyPromo.start_at);
                values.put(KEY_LOYALTY_PROMO_FINISH_AT, loyaltyPromo.finish_at);
                values.put(KEY_LOYALTY_PROMO_PUBLICATION_DATE, loyaltyPromo.publication_date);
                values.put(KEY_LOYALTY_PROMO_PRIVATE_PROMO, loyaltyPromo.private_promo);
                values.put(KEY_LOYALTY_PROMO_ACTIVE_PROMO, loyaltyPromo.active_promo);
                values.put(KEY_LOYALTY_PROMO_POINTS, loyaltyPromo.points);
                values.put(KEY_LOYALTY_PROMO_MONEY, loyaltyPromo.money);
                values.put(KEY_LOYALTY_PROMO_SCANS, loyaltyPromo.scans);
                values.put(KEY_LOYALTY_PROMO_COMERCIOS, loyaltyPromo.comercios);
                values.put(KEY_LOYALTY_PROMO_CREATED, loyaltyPromo.created);
                values.put(KEY_LOYALTY_PROMO_MODIFIED, loyaltyPromo.modified);
                values.put(KEY_LOYALTY_PROMO_DELETED, loyaltyPromo.deleted);
                values.put(KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY, loyaltyPromo.application_menu_entry_id);
                values.put(KEY_LOYALTY_PROMO_URL_NEGOCIOS, loyaltyPromo.url_negocios);

                // insertOrThrow reports a duplicate id by throwing SQLException, which the catch
                // below turns into an update. The -1 check covers a failure reported through the
                // return value instead.
                try {
                    /*try add, if fails, then try update. */
                    long result = db.insertOrThrow(TABLE_LOYALTY_PROMO, null, values);
                    if (result == -1) {
                        db.update(TABLE_LOYALTY_PROMO,
                                values,
                                KEY_LOYALTY_PROMO_ID + " = ? ",
                                new String[]{loyaltyPromo.id});
                    }
                } catch (SQLException e) {
                    // The fallback update matches on the promo id, so for a duplicate it
                    // overwrites every column of the stored row with this promo's values.
                    e.printStackTrace();
                    //only try update

                    db.update(TABLE_LOYALTY_PROMO,
                            values,
                            KEY_LOYALTY_PROMO_ID + " = ? ",
                            new String[]{loyaltyPromo.id});
                }

            }
            // Marked successful only after the loop has handled every promo, so the batch is
            // written all together or, if an exception reaches the outer catch, not at all.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error loy_promo", "Error while trying to add loyalty promo to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row whose id equals loyaltyPromo.id. When no row matches,
     * nothing changes and nothing is inserted, and the transaction still commits without any
     * signal.
     */
    public void updateLoyaltyPromo(LoyaltyPromo loyaltyPromo) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_PROMO_ID, loyaltyPromo.id);
            values.put(KEY_LOYALTY_PROMO_ASOCIACION_ID, loyaltyPromo.asociacion_id);
            values.put(KEY_LOYALTY_PROMO_COMERCIO_ID, loyaltyPromo.comercio_id);
            values.put(KEY_LOYALTY_PROMO_NAME, loyaltyPromo.name);
            values.put(KEY_LOYALTY_PROMO_DESCRIPTION, loyaltyPromo.description);
            values.put(KEY_LOYALTY_PROMO_URL_IMAGE, loyaltyPromo.url_image);
            values.put(KEY_LOYALTY_PROMO_OWNER, loyaltyPromo.owner);
            values.put(KEY_LOYALTY_PROMO_TYPE, loyaltyPromo.type);
            values.put(KEY_LOYALTY_PROMO_EURO_TO_POINT, loyaltyPromo.euro_to_point);
            values.put(KEY_LOYALTY_PROMO_ORDER_TO_POINT, loyaltyPromo.order_to_point);
            values.put(KEY_LOYALTY_PROMO_PARTICIPATION, loyaltyPromo.participation);
            values.put(KEY_LOYALTY_PROMO_SCANS_USER, loyaltyPromo.scans_user);
            values.put(KEY_LOYALTY_PROMO_SCANS_USER_DAY, loyaltyPromo.scans_user_day);
            values.put(KEY_LOYALTY_PROMO_SCANS_COMERCIO, loyaltyPromo.scans_comercio);
            values.put(KEY_LOYALTY_PROMO_START_AT, loyaltyPromo.start_at);
            values.put(KEY_LOYALTY_PROMO_FINISH_AT, loyaltyPromo.finish_at);
            values.put(KEY_LOYALTY_PROMO_PUBLICATION_DATE, loyaltyPromo.publication_date);
            values.put(KEY_LOYALTY_PROMO_PRIVATE_PROMO, loyaltyPromo.private_promo);
            values.put(KEY_LOYALTY_PROMO_ACTIVE_PROMO, loyaltyPromo.active_promo);
            values.put(KEY_LOYALTY_PROMO_POINTS, loyaltyPromo.points);
            values.put(KEY_LOYALTY_PROMO_MONEY, loyaltyPromo.money);
            values.put(KEY_LOYALTY_PROMO_SCANS, loyaltyPromo.scans);
            values.put(KEY_LOYALTY_PROMO_COMERCIOS, loyaltyPromo.comercios);
            values.put(KEY_LOYALTY_PROMO_CREATED, loyaltyPromo.created);
            values.put(KEY_LOYALTY_PROMO_MODIFIED, loyaltyPromo.modified);
            values.put(KEY_LOYALTY_PROMO_DELETED, loyaltyPromo.deleted);
            values.put(KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY, loyaltyPromo.application_menu_entry_id);
            values.put(KEY_LOYALTY_PROMO_URL_NEGOCIOS, loyaltyPromo.url_negocios);

            // The id is also put in values, but the where clause uses the same id, so the key
            // itself never changes.
            db.update(TABLE_LOYALTY_PROMO, values, KEY_LOYALTY_PROMO_ID + " = ?", new String[] {loyaltyPromo.id});
            db.setTransactionSuccessful();
        } catch(Exception e){
            e.printStackTrace();
            Log.d("Error loyalty promo", "Error while trying to update loyalty promo to database");
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Deleting an id that is not stored removes nothing and is not reported. Rows in
     * LoyaltyPromosComercios, LoyaltyScan and LoyaltyPrize that point at this id stay in place.
     */
    public void deleteLoyaltyPromo(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_LOYALTY_PROMO, KEY_LOYALTY_PROMO_ID + " = ?", new String[] {id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error del promo", "Error while trying to delete loyalty promo to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Check if a LoyaltyPromo exists in the database
     *
     * @return true if exists
     */
    public boolean existeLoyaltyPromo(String promo_id) {
        // Counts matching rows and closes the cursor before returning. Because id is the primary
        // key the count is 0 or 1. A null promo_id becomes the text "null" through String.valueOf,
        // so it matches only a row with that literal id.
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_LOYALTY_PROMO, KEY_LOYALTY_PROMO_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(promo_id)});
        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }

    /**
     * Returns the promos to show now: active flag 1, publication date already reached and finish
     * date not passed. start_at is not checked, so a published promo that starts later is
     * included. Each promo also gets a commerce label. An error while reading stops the loop and
     * returns what was built so far; the result is never null.
     */
    public ArrayList<LoyaltyPromo> getLoyaltyPromos(Context context) {
        ArrayList<LoyaltyPromo> promoList = new ArrayList<LoyaltyPromo>();

        // datetime('now') is UTC and the columns are compared as strings, so a promo published at
        // a local time ahead of UTC stays hidden until the UTC clock reaches the stored value.
        String query = String.format("SELECT * FROM %s WHERE %s = 1 AND %s <= datetime('now') AND %s >= datetime('now')",
                TABLE_LOYALTY_PROMO, KEY_LOYALTY_PROMO_ACTIVE_PROMO, KEY_LOYALTY_PROMO_PUBLICATION_DATE, KEY_LOYALTY_PROMO_FINISH_AT);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ID));
                    String asociacion_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ASOCIACION_ID));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_DESCRIPTION));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_URL_IMAGE));
                    String owner = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_OWNER));
                    String type = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_TYPE));
                    String euro_to_point = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_EURO_TO_POINT));
                    String order_to_point = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ORDER_TO_POINT));
                    // The participation, private and active columns are read as ints; the other
                    // INTEGER columns, owner and type, are read as strings to fit the LoyaltyPromo
                    // constructor.
                    int participation = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PARTICIPATION));
                    String scans_user = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_USER));
                    String scans_user_day = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_USER_DAY));
                    String scans_comercio = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_COMERCIO));
                    String start_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_FINISH_AT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PUBLICATION_DATE));
                    int private_promo = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PRIVATE_PROMO));
                    int active_promo = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ACTIVE_PROMO));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_POINTS));
                    String money = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_MONEY));
                    String scans = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS));
                    String comercios = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIOS));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_DELETED));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY));
                    String url_negocios = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_URL_NEGOCIOS));
                    //create new entry and add it to the entries list.
                    LoyaltyPromo loyaltyPromo = new LoyaltyPromo(id, asociacion_id, comercio_id, name, description, url_image,
                            owner, type, euro_to_point, order_to_point, participation, scans_user, scans_user_day,
                            scans_comercio, start_at, finish_at, publication_date, private_promo, active_promo, points,
                            money, scans, comercios, created, modified, deleted);
                    // The constructor takes no menu entry or business URL, so both are set
                    // afterwards. Without these lines the returned promos would lack those fields.
                    loyaltyPromo.application_menu_entry_id = application_menu_entry_id;
                    loyaltyPromo.url_negocios = url_negocios;
                    // getLoyaltyComerciosPromo runs one more query per promo against the link
                    // table. With two or more links, for example commerces 4 and 7, the label is
                    // the localized multiple_commerces string. With one link or none it is the
                    // name that MyApplication.db.getCommerceName gives for this row's comercio_id.
                    if (getLoyaltyComerciosPromo(id).size() > 1){
                        loyaltyPromo.nombre_comercio = context.getString(R.string.multiple_commerces);
                    }
                    else{
                        loyaltyPromo.nombre_comercio = MyApplication.db.getCommerceName(comercio_id);
                    }
                    promoList.add(loyaltyPromo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_promos", "Error getLoyaltyPromos");
            e.printStackTrace();
        }
        finally {
            // Closes the cursor on success and on error. An empty result makes moveToFirst false,
            // so the loop is skipped and an empty list is returned.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return promoList;
    }

    /**
     * Same date filter and row mapping as getLoyaltyPromos, plus a match on the menu entry
     * currently selected in MyApplication. That static value is read at call time, so the result
     * follows whichever menu entry was chosen last.
     */
    public ArrayList<LoyaltyPromo> getLoyaltyPromosByMenu(Context context) {
        ArrayList<LoyaltyPromo> promoList = new ArrayList<LoyaltyPromo>();

        String query = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ? AND %s <= datetime('now') AND %s >= datetime('now')",
                TABLE_LOYALTY_PROMO, KEY_LOYALTY_PROMO_ACTIVE_PROMO, KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY, KEY_LOYALTY_PROMO_PUBLICATION_DATE, KEY_LOYALTY_PROMO_FINISH_AT);
        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns the selected entry into text for the placeholder. The column holds
        // text, so the comparison is between strings: an entry 12 matches the stored text '12' and
        // not '012'.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(MyApplication.application_menu_entry_selected)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ID));
                    String asociacion_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ASOCIACION_ID));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_DESCRIPTION));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_URL_IMAGE));
                    String owner = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_OWNER));
                    String type = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_TYPE));
                    String euro_to_point = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_EURO_TO_POINT));
                    String order_to_point = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ORDER_TO_POINT));
                    int participation = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PARTICIPATION));
                    String scans_user = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_USER));
                    String scans_user_day = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_USER_DAY));
                    String scans_comercio = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_COMERCIO));
                    String start_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_FINISH_AT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PUBLICATION_DATE));
                    int private_promo = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PRIVATE_PROMO));
                    int active_promo = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ACTIVE_PROMO));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_POINTS));
                    String money = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_MONEY));
                    String scans = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS));
                    String comercios = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIOS));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_DELETED));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY));
                    String url_negocios = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_URL_NEGOCIOS));
                    //create new entry and add it to the entries list.
                    LoyaltyPromo loyaltyPromo = new LoyaltyPromo(id, asociacion_id, comercio_id, name, description, url_image,
                            owner, type, euro_to_point, order_to_point, participation, scans_user, scans_user_day,
                            scans_comercio, start_at, finish_at, publication_date, private_promo, active_promo, points,
                            money, scans, comercios, created, modified, deleted);
                    loyaltyPromo.application_menu_entry_id = application_menu_entry_id;
                    loyaltyPromo.url_negocios = url_negocios;
                    if (getLoyaltyComerciosPromo(id).size() > 1){
                        loyaltyPromo.nombre_comercio = context.getString(R.string.multiple_commerces);
                    }
                    else{
                        loyaltyPromo.nombre_comercio = MyApplication.db.getCommerceName(comercio_id);
                    }
                    promoList.add(loyaltyPromo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_promos", "Error getLoyaltyPromos");
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return promoList;
    }

    /**
     * Returns active, published, unfinished promos that the link table ties to commerce_id. A
     * promo whose own comercio_id is another commerce still appears when a link row names this
     * one. The row mapping and the commerce label match getLoyaltyPromos.
     */
    public ArrayList<LoyaltyPromo> getLoyaltyPromosByMenuAndCommerce(Context context, String commerce_id) {
        ArrayList<LoyaltyPromo> promoList = new ArrayList<LoyaltyPromo>();

        // The subquery collects every promo id linked to the commerce, and the outer query keeps
        // those promos that pass the active and date checks. DISTINCT drops repeats, although the
        // composite key already keeps each pair unique.
        String query = String.format("SELECT * FROM %s WHERE %s = 1 AND %s <= datetime('now') AND %s >= datetime('now') " +
                        "AND %s IN(SELECT DISTINCT %s FROM %s WHERE %s = ?)",
                TABLE_LOYALTY_PROMO, KEY_LOYALTY_PROMO_ACTIVE_PROMO, KEY_LOYALTY_PROMO_PUBLICATION_DATE, KEY_LOYALTY_PROMO_FINISH_AT,
                KEY_LOYALTY_PROMO_ID, KEY_LOYALTY_PROMO_COM_ID_PROMO, TABLE_LOYALTY_PROMOS_COMERCIOS, KEY_LOYALTY_PROMO_COM_ID_COMERCIO);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(commerce_id)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ID));
                    String asociacion_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ASOCIACION_ID));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_DESCRIPTION));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_URL_IMAGE));
                    String owner = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_OWNER));
                    String type = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_TYPE));
                    String euro_to_point = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_EURO_TO_POINT));
                    String order_to_point = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ORDER_TO_POINT));
                    int participation = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PARTICIPATION));
                    String scans_user = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_USER));
                    String scans_user_day = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_USER_DAY));
                    String scans_comercio = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_COMERCIO));
                    String start_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_FINISH_AT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PUBLICATION_DATE));
                    int private_promo = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PRIVATE_PROMO));
                    int active_promo = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ACTIVE_PROMO));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_POINTS));
                    String money = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_MONEY));
                    String scans = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS));
                    String comercios = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIOS));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_DELETED));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY));
                    String url_negocios = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_URL_NEGOCIOS));
                    //create new entry and add it to the entries list.
                    LoyaltyPromo loyaltyPromo = new LoyaltyPromo(id, asociacion_id, comercio_id, name, description, url_image,
                            owner, type, euro_to_point, order_to_point, participation, scans_user, scans_user_day,
                            scans_comercio, start_at, finish_at, publication_date, private_promo, active_promo, points,
                            money, scans, comercios, created, modified, deleted);
                    loyaltyPromo.url_negocios = url_negocios;
                    loyaltyPromo.application_menu_entry_id = application_menu_entry_id;
                    if (getLoyaltyComerciosPromo(id).size() > 1){
                        loyaltyPromo.nombre_comercio = context.getString(R.string.multiple_commerces);
                    }
                    else{
                        loyaltyPromo.nombre_comercio = MyApplication.db.getCommerceName(comercio_id);
                    }
                    promoList.add(loyaltyPromo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_promos", "Error getLoyaltyPromos");
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return promoList;
    }

    /**
     * Builds a comma-separated list of commerce ids that have at least one active, published,
     * unfinished promo, found through the link table. For example, links to 4 and 7 under running
     * promos give '4,7,' inside the loop, trimmed to '4,7' at the end. With no match the result is
     * an empty string.
     */
    public String getCommercesWithPromos() {
        String id_commerces = "";
        // DISTINCT keeps each commerce once even when several running promos link to it. The join
        // with the link table means promos without links add nothing.
        String query = String.format("SELECT distinct %s FROM %s JOIN %s ON %s = %s WHERE %s = 1 AND %s <= datetime('now') AND %s >= datetime('now') ",
                KEY_LOYALTY_PROMO_COM_ID_COMERCIO, TABLE_LOYALTY_PROMO, TABLE_LOYALTY_PROMOS_COMERCIOS, KEY_LOYALTY_PROMO_COM_ID_PROMO, KEY_LOYALTY_PROMO_ID,
                KEY_LOYALTY_PROMO_ACTIVE_PROMO, KEY_LOYALTY_PROMO_PUBLICATION_DATE, KEY_LOYALTY_PROMO_FINISH_AT);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id_comercio = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COM_ID_COMERCIO));
                    id_commerces += id_comercio + ",";

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_promos", "Error getLoyaltyPromos");
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Removes only the single trailing comma left by the loop. The empty check keeps an empty
        // result as an empty string.
        if (!id_commerces.equalsIgnoreCase("") && id_commerces.endsWith(","))
            id_commerces = id_commerces.substring(0, id_commerces.lastIndexOf(","));
        Log.e("ids_commerces", id_commerces);
        return id_commerces;
    }

    /**
     * Returns the promo with this id whatever its active flag or dates, or null when none is
     * stored or reading fails. Unlike the list readers it does not set nombre_comercio.
     */
    public LoyaltyPromo getLoyaltyPromoById(String promo_id) {
        LoyaltyPromo loyaltyPromo = null;
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_LOYALTY_PROMO, KEY_LOYALTY_PROMO_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(promo_id)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                // With id as primary key at most one row comes back. The loop would keep the last
                // row if there were more.
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ID));
                    String asociacion_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ASOCIACION_ID));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_DESCRIPTION));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_URL_IMAGE));
                    String owner = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_OWNER));
                    String type = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_TYPE));
                    String euro_to_point = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_EURO_TO_POINT));
                    String order_to_point = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ORDER_TO_POINT));
                    int participation = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PARTICIPATION));
                    String scans_user = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_USER));
                    String scans_user_day = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_USER_DAY));
                    String scans_comercio = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_COMERCIO));
                    String start_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_FINISH_AT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PUBLICATION_DATE));
                    int private_promo = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PRIVATE_PROMO));
                    int active_promo = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ACTIVE_PROMO));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_POINTS));
                    String money = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_MONEY));
                    String scans = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS));
                    String comercios = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIOS));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_DELETED));
                    String application_menu_entry_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY));
                    String url_negocios = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_URL_NEGOCIOS));
                    //create new entry and add it to the entries list.
                    loyaltyPromo = new LoyaltyPromo(id, asociacion_id, comercio_id, name, description, url_image,
                            owner, type, euro_to_point, order_to_point, participation, scans_user, scans_user_day,
                            scans_comercio, start_at, finish_at, publication_date, private_promo, active_promo, points,
                            money, scans, comercios, created, modified, deleted);
                    loyaltyPromo.application_menu_entry_id = application_menu_entry_id;
                    loyaltyPromo.url_negocios = url_negocios;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_promos", "Error getLoyaltyPromos");
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return loyaltyPromo;
    }

    /**
     * Summarises scans per running promo for a list. The inner JOIN with LoyaltyScan leaves out
     * promos that have no scans at all. GROUP BY promo id folds the scans into totals: money and
     * points summed and num_scans counted. Rows come with estado 1 first, then by finish date,
     * earliest first.
     */
    public ArrayList<LoyaltyPromoListado> getLoyaltyPromosListado(Context context) {
        ArrayList<LoyaltyPromoListado> promoList = new ArrayList<>();

        // estado is 1 when now lies between start_at and finish_at. Since the WHERE already keeps
        // finish_at in the future, estado 0 marks promos published but not yet started. num_scans
        // counts scans whose points cast to an integer is not negative: points '10', '-5' and '3'
        // give 2.
        String query = String.format("SELECT %s, CASE WHEN (%s <=datetime('now') and %s >=datetime('now')) THEN 1 ELSE 0 END AS estado,sum(%s) total_money, sum(%s) total_points, sum(CASE WHEN (cast(%s as integer) < 0) THEN 0 ELSE 1 END) num_scans, %s, %s, %s, %s FROM %s JOIN %s ON %s = %s WHERE %s = 1 AND %s <= datetime('now') AND %s >= datetime('now') GROUP BY %s ORDER BY estado DESC, %s",
                KEY_LOYALTY_PROMO_ID, KEY_LOYALTY_PROMO_START_AT, KEY_LOYALTY_PROMO_FINISH_AT,
                KEY_LOYALTY_SCAN_MONEY, KEY_LOYALTY_SCAN_POINTS, KEY_LOYALTY_SCAN_POINTS,
                KEY_LOYALTY_PROMO_NAME, KEY_LOYALTY_PROMO_COMERCIO_ID, KEY_LOYALTY_PROMO_OWNER, KEY_LOYALTY_PROMO_PARTICIPATION,
                TABLE_LOYALTY_PROMO, TABLE_LOYALTY_SCAN, KEY_LOYALTY_PROMO_ID, KEY_LOYALTY_SCAN_PROMO_ID,
                KEY_LOYALTY_PROMO_ACTIVE_PROMO, KEY_LOYALTY_PROMO_PUBLICATION_DATE, KEY_LOYALTY_PROMO_FINISH_AT, KEY_LOYALTY_PROMO_ID, KEY_LOYALTY_PROMO_FINISH_AT);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_NAME));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIO_ID));
                    // The commerce name comes from the promo's own comercio_id through one
                    // MyApplication.db lookup per row; the link table is not consulted here.
                    String nombre_comercio = MyApplication.db.getCommerceName(comercio_id);
                    String num_scans = cursor.getString(cursor.getColumnIndex("num_scans"));
                    String total_money = cursor.getString(cursor.getColumnIndex("total_money"));
                    String total_points = cursor.getString(cursor.getColumnIndex("total_points"));
                    String num_tickets = "0";
                    // When participation is 1 the ticket count equals num_scans; for any other
                    // value it stays '0'. Example: participation 1 and 3 counted scans give
                    // num_tickets '3'.
                    boolean participation = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PARTICIPATION)) == 1;
                    if (participation)
                        num_tickets = cursor.getString(cursor.getColumnIndex("num_scans"));

                    LoyaltyPromoListado promo = new LoyaltyPromoListado(id, name, nombre_comercio, num_scans, total_money, total_points, num_tickets);
                    // estado is read from the computed column, not from the promo's active flag,
                    // so an active promo that has not started yet is marked not active here.
                    promo.estaActiva = cursor.getInt(cursor.getColumnIndex("estado")) == 1;

                    promoList.add(promo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_promos", "Error getLoyaltyPromos");
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return promoList;
    }

    /** CRUD LOYALTY SCAN **/

    /*
    *  Add loyalty scan to database.
    */
    public void addLoyaltyScan(LoyaltyScan loyaltyScan){
        // Plain insert of one scan. A scan id that is already stored makes insertOrThrow throw;
        // the catch skips setTransactionSuccessful, so nothing is written and the stored scan is
        // unchanged.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_SCAN_ID, loyaltyScan.id);
            values.put(KEY_LOYALTY_SCAN_PROMO_ID, loyaltyScan.promo_id);
            values.put(KEY_LOYALTY_SCAN_USER_ID, loyaltyScan.user_id);
            values.put(KEY_LOYALTY_SCAN_COMERCIO_ID, loyaltyScan.comercio_id);
            values.put(KEY_LOYALTY_SCAN_MONEY, loyaltyScan.money);
            values.put(KEY_LOYALTY_SCAN_POINTS, loyaltyScan.points);
            values.put(KEY_LOYALTY_SCAN_CREATED, loyaltyScan.created);
            values.put(KEY_LOYALTY_SCAN_USER_TOKEN, loyaltyScan.user_token);
            db.insertOrThrow(TABLE_LOYALTY_SCAN, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error add loy scan", "Error while trying to add loyalty scan to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Add list of loyalty scan to database
     * @param loyaltyScanList
     */
    public void addLoyaltyScans(ArrayList<LoyaltyScan> loyaltyScanList) {
        // Same upsert scheme as addLoyaltyPromos, keyed on scan id: insert each scan, update by id
        // when the insert fails, and commit the whole list together only if no exception escapes.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // Reused for every scan. All eight columns are put on each pass, so nothing from the
            // previous scan carries over.
            ContentValues values = new ContentValues();
            for (LoyaltyScan loyaltyScan : loyaltyScanList) {
                values.put(KEY_LOYALTY_SCAN_ID, loyaltyScan.id);
                values.put(KEY_LOYALTY_SCAN_PROMO_ID, loyaltyScan.promo_id);
                values.put(KEY_LOYALTY_SCAN_USER_ID, loyaltyScan.user_id);
                values.put(KEY_LOYALTY_SCAN_COMERCIO_ID, loyaltyScan.comercio_id);
                values.put(KEY_LOYALTY_SCAN_MONEY, loyaltyScan.money);
                values.put(KEY_LOYALTY_SCAN_POINTS, loyaltyScan.points);
                values.put(KEY_LOYALTY_SCAN_CREATED, loyaltyScan.created);
                values.put(KEY_LOYALTY_SCAN_USER_TOKEN, loyaltyScan.user_token);

                // A duplicate scan id makes insertOrThrow throw SQLException, and the catch below
                // updates the stored row instead. The -1 branch covers a failure reported through
                // the return value.
                try {
                    /*try add, if fails, then try update. */
                    long result = db.insertOrThrow(TABLE_LOYALTY_SCAN, null, values);
                    if (result == -1) {
                        db.update(TABLE_LOYALTY_SCAN,
                                values,
                                KEY_LOYALTY_SCAN_ID + " = ? ",
                                new String[]{loyaltyScan.id});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    //only try update

                    db.update(TABLE_LOYALTY_SCAN,
                            values,
                            KEY_LOYALTY_SCAN_ID + " = ? ",
                            new String[]{loyaltyScan.id});
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error add loy scan", "Error while trying to add loyalty scan to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites all columns of the scan whose id matches. A missing id changes nothing, and the
     * transaction still commits.
     */
    public void updateLoyaltyScan(LoyaltyScan loyaltyScan) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_SCAN_ID, loyaltyScan.id);
            values.put(KEY_LOYALTY_SCAN_PROMO_ID, loyaltyScan.promo_id);
            values.put(KEY_LOYALTY_SCAN_USER_ID, loyaltyScan.user_id);
            values.put(KEY_LOYALTY_SCAN_COMERCIO_ID, loyaltyScan.comercio_id);
            values.put(KEY_LOYALTY_SCAN_MONEY, loyaltyScan.money);
            values.put(KEY_LOYALTY_SCAN_POINTS, loyaltyScan.points);
            values.put(KEY_LOYALTY_SCAN_CREATED, loyaltyScan.created);
            values.put(KEY_LOYALTY_SCAN_USER_TOKEN, loyaltyScan.user_token);

            db.update(TABLE_LOYALTY_SCAN, values, KEY_LOYALTY_SCAN_ID + " = ?", new String[] {loyaltyScan.id});
            db.setTransactionSuccessful();
        } catch(Exception e){
            e.printStackTrace();
            Log.d("Error loyalty promo", "Error while trying to update loyalty promo to database");
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one scan by id. An id that is not stored removes nothing, and no error is raised.
     */
    public void deleteLoyaltyScan(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_LOYALTY_SCAN, KEY_LOYALTY_SCAN_ID + " = ?", new String[] {id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error civic center", "Error while trying to civic center to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null where clause deletes every scan row while keeping the table. Afterwards the per-promo
     * listings return nothing, and getLoyaltyPromosListadoById returns null, until scans are added
     * again.
     */
    public void deleteAllLoyaltyScan() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_LOYALTY_SCAN, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error civic center", "Error while trying to civic center to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Check if a LoyaltyScan exists in the database
     *
     * @return true if exists
     */
    public boolean existeLoyaltyScan(String scan_id) {
        // Returns whether a scan with this id is stored. Scan id is the primary key, so count is 0
        // or 1.
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_LOYALTY_SCAN, KEY_LOYALTY_SCAN_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(scan_id)});
        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }

    /**
     * All scans in storage order, without commerce name or participation flag; an empty list when
     * the table is empty or reading fails.
     */
    public ArrayList<LoyaltyScan> getLoyaltyScans() {
        ArrayList<LoyaltyScan> scansList = new ArrayList<LoyaltyScan>();

        String query = String.format("SELECT * FROM %s", TABLE_LOYALTY_SCAN);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_ID));
                    String promo_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_PROMO_ID));
                    String user_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_USER_ID));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_COMERCIO_ID));
                    String money = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_MONEY));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_POINTS));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_CREATED));
                    String user_token = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_USER_TOKEN));
                    //create new entry and add it to the entries list.
                    scansList.add(new LoyaltyScan(id, promo_id, user_id, comercio_id, money, points, created, user_token));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_scans", "Error getLoyaltyScans");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return scansList;
    }

    /**
     * Scans of one promo, each with a commerce name and a participacion flag taken from its promo.
     * One commerce lookup and one promo query run per scan row.
     */
    public ArrayList<LoyaltyScan> getLoyaltyScansByPromo(Context context, String promo_id) {
        ArrayList<LoyaltyScan> scansList = new ArrayList<LoyaltyScan>();

        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_LOYALTY_SCAN, KEY_LOYALTY_SCAN_PROMO_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(promo_id)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_ID));
                    String promoId = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_PROMO_ID));
                    String user_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_USER_ID));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_COMERCIO_ID));
                    String money = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_MONEY));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_POINTS));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_CREATED));
                    String user_token = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_SCAN_USER_TOKEN));
                    //create new entry and add it to the entries list.
                    LoyaltyScan loyaltyScan = new LoyaltyScan(id, promoId, user_id, comercio_id, money, points, created, user_token);
                    // Uses the scan's own comercio_id, so a scan records the commerce where it
                    // happened, which may differ from the promo's comercio_id.
                    loyaltyScan.nombre_comercio = MyApplication.db.getCommerceName(comercio_id);

                    // Looks up the owning promo once per scan. If no promo with that id is stored,
                    // getLoyaltyPromoById returns null, the next line throws, and the catch
                    // returns the scans gathered before that row.
                    LoyaltyPromo loyaltyPromo = getLoyaltyPromoById(promoId);
                    // Only a participation value of exactly 1 gives true; 0 or any other number
                    // gives false.
                    loyaltyScan.participacion = loyaltyPromo.participation == 1;
                    scansList.add(loyaltyScan);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_scans", "Error getLoyaltyScans");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return scansList;
    }

    /** CRUD LOYALTY USER **/

    /*
    *  Add loyalty user to database.
    */
    public void addLoyaltyUser(LoyaltyUser loyaltyUser){
        // Plain insert of one user. A user id that is already stored makes insertOrThrow throw;
        // the catch rolls back, and the stored row is kept.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_USER_ID, loyaltyUser.id);
            values.put(KEY_LOYALTY_USER_NAME, loyaltyUser.name);
            values.put(KEY_LOYALTY_USER_LASTNAME, loyaltyUser.lastname);
            values.put(KEY_LOYALTY_USER_EMAIL, loyaltyUser.email);
            values.put(KEY_LOYALTY_USER_PHONE, loyaltyUser.phone);
            values.put(KEY_LOYALTY_USER_POINTS, loyaltyUser.points);
            values.put(KEY_LOYALTY_USER_PARTICIPATIONS, loyaltyUser.participations);
            values.put(KEY_LOYALTY_USER_SCANS, loyaltyUser.scans);
            values.put(KEY_LOYALTY_USER_COMERCIOS, loyaltyUser.comercios);
            values.put(KEY_LOYALTY_USER_TOKEN, loyaltyUser.token);
            values.put(KEY_LOYALTY_USER_PUSH_TOKEN, loyaltyUser.push_token);
            db.insertOrThrow(TABLE_LOYALTY_USER, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error add loy user", "Error while trying to add loyalty user to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the user whose id matches. The id is the match key, so it cannot
     * be changed through this call.
     */
    public void updateLoyaltyUser(LoyaltyUser loyaltyUser) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_USER_ID, loyaltyUser.id);
            values.put(KEY_LOYALTY_USER_NAME, loyaltyUser.name);
            values.put(KEY_LOYALTY_USER_LASTNAME, loyaltyUser.lastname);
            values.put(KEY_LOYALTY_USER_EMAIL, loyaltyUser.email);
            values.put(KEY_LOYALTY_USER_PHONE, loyaltyUser.phone);
            values.put(KEY_LOYALTY_USER_POINTS, loyaltyUser.points);
            values.put(KEY_LOYALTY_USER_PARTICIPATIONS, loyaltyUser.participations);
            values.put(KEY_LOYALTY_USER_SCANS, loyaltyUser.scans);
            values.put(KEY_LOYALTY_USER_COMERCIOS, loyaltyUser.comercios);
            values.put(KEY_LOYALTY_USER_TOKEN, loyaltyUser.token);
            values.put(KEY_LOYALTY_USER_PUSH_TOKEN, loyaltyUser.push_token);

            db.update(TABLE_LOYALTY_USER, values, KEY_LOYALTY_USER_ID + " = ?", new String[] {loyaltyUser.id});
            db.setTransactionSuccessful();
        } catch(Exception e){
            e.printStackTrace();
            Log.d("Error loyalty promo", "Error while trying to update loyalty promo to database");
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one user by id. An id that is not stored removes nothing and is not reported.
     */
    public void deleteLoyaltyUser(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_LOYALTY_USER, KEY_LOYALTY_USER_ID + " = ?", new String[] {id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error loy user", "Error while trying to delete loyalty user to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empties the user table; getLoyaltyUsers then returns null until a user is added again.
     */
    public void deleteAllLoyaltyUser() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_LOYALTY_USER, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error loy user", "Error while trying to delete loyalty user to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Check if a LoyaltyUser exists in the database
     *
     * @return true if exists
     */
    public boolean existeLoyaltyUser(String user_id) {
        // Returns whether a user with this id is stored. Since id is the primary key, count is 0
        // or 1.
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_LOYALTY_USER, KEY_LOYALTY_USER_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(user_id)});
        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }

    /**
     * Returns one LoyaltyUser, not a list. Each row read replaces the previous one, so with
     * several rows the last row returned by SQLite wins. The result is null when the table is
     * empty or reading fails.
     */
    public LoyaltyUser getLoyaltyUsers() {
        LoyaltyUser loyaltyUser = null;

        String query = String.format("SELECT * FROM %s", TABLE_LOYALTY_USER);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_NAME));
                    String lastname = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_LASTNAME));
                    String email = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_EMAIL));
                    String phone = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_PHONE));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_POINTS));
                    String participations = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_PARTICIPATIONS));
                    String scans = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_SCANS));
                    String comercios = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_COMERCIOS));
                    String token = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_TOKEN));
                    String push_token = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_USER_PUSH_TOKEN));
                    //create new entry and add it to the entries list.
                    loyaltyUser = new LoyaltyUser(id, name, lastname, email, phone, points, participations, scans, comercios,
                            token, push_token);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_users", "Error getLoyaltyUsers");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return loyaltyUser;
    }

    /** CRUD LOYALTY PRIZE **/

    /*
    *  Add loyalty prize to database.
    */
    public void addLoyaltyPrize(LoyaltyPrize loyaltyPrize){
        // Plain insert of one prize. A prize id that is already stored makes insertOrThrow throw;
        // the catch rolls back and keeps the stored row.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_PRIZE_ID, loyaltyPrize.id);
            values.put(KEY_LOYALTY_PRIZE_PROMO_ID, loyaltyPrize.promo_id);
            values.put(KEY_LOYALTY_PRIZE_NAME, loyaltyPrize.name);
            values.put(KEY_LOYALTY_PRIZE_DESCRIPTION, loyaltyPrize.description);
            // The model's type_prize field goes into the type column; readers pass it back as the
            // int type argument of the constructor.
            values.put(KEY_LOYALTY_PRIZE_TYPE, loyaltyPrize.type_prize);
            values.put(KEY_LOYALTY_PRIZE_POINTS, loyaltyPrize.points);
            values.put(KEY_LOYALTY_PRIZE_PARTICIPATIONS, loyaltyPrize.participations);
            values.put(KEY_LOYALTY_PRIZE_START_AT, loyaltyPrize.start_at);
            values.put(KEY_LOYALTY_PRIZE_FINISH_AT, loyaltyPrize.finish_at);
            values.put(KEY_LOYALTY_PRIZE_URL_IMAGE, loyaltyPrize.url_image);
            values.put(KEY_LOYALTY_PRIZE_URL_WEB, loyaltyPrize.url_web);
            values.put(KEY_LOYALTY_PRIZE_ACTIVE, loyaltyPrize.active);
            values.put(KEY_LOYALTY_PRIZE_CREATED, loyaltyPrize.created);
            values.put(KEY_LOYALTY_PRIZE_MODIFIED, loyaltyPrize.modified);
            values.put(KEY_LOYALTY_PRIZE_DELETED, loyaltyPrize.deleted);
            db.insertOrThrow(TABLE_LOYALTY_PRIZE, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error add loy prize", "Error while trying to add loyalty prize to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Add list of loyalty prize to database
     * @param loyaltyPrizeList
     */
    public void addLoyaltyPrizes(ArrayList<LoyaltyPrize> loyaltyPrizeList) {
        // Same upsert scheme as addLoyaltyPromos, keyed on prize id. An exception escaping the
        // inner handler rolls back the whole batch.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // Reused for every prize. All fifteen columns are put on each pass, so no value
            // carries over between prizes.
            ContentValues values = new ContentValues();
            for (LoyaltyPrize loyaltyPrize : loyaltyPrizeList) {

                values.put(KEY_LOYALTY_PRIZE_ID, loyaltyPrize.id);
                values.put(KEY_LOYALTY_PRIZE_PROMO_ID, loyaltyPrize.promo_id);
                values.put(KEY_LOYALTY_PRIZE_NAME, loyaltyPrize.name);
                values.put(KEY_LOYALTY_PRIZE_DESCRIPTION, loyaltyPrize.description);
                values.put(KEY_LOYALTY_PRIZE_TYPE, loyaltyPrize.type_prize);
                values.put(KEY_LOYALTY_PRIZE_POINTS, loyaltyPrize.points);
                values.put(KEY_LOYALTY_PRIZE_PARTICIPATIONS, loyaltyPrize.participations);
                values.put(KEY_LOYALTY_PRIZE_START_AT, loyaltyPrize.start_at);
                values.put(KEY_LOYALTY_PRIZE_FINISH_AT, loyaltyPrize.finish_at);
                values.put(KEY_LOYALTY_PRIZE_URL_IMAGE, loyaltyPrize.url_image);
                values.put(KEY_LOYALTY_PRIZE_URL_WEB, loyaltyPrize.url_web);
                values.put(KEY_LOYALTY_PRIZE_ACTIVE, loyaltyPrize.active);
                values.put(KEY_LOYALTY_PRIZE_CREATED, loyaltyPrize.created);
                values.put(KEY_LOYALTY_PRIZE_MODIFIED, loyaltyPrize.modified);
                values.put(KEY_LOYALTY_PRIZE_DELETED, loyaltyPrize.deleted);

                // A duplicate prize id makes insertOrThrow throw SQLException, which the catch
                // turns into an update by id. The -1 branch covers a failure reported through the
                // return value.
                try {
                    /*try add, if fails, then try update. */
                    long result = db.insertOrThrow(TABLE_LOYALTY_PRIZE, null, values);
                    if (result == -1) {
                        db.update(TABLE_LOYALTY_PRIZE,
                                values,
                                KEY_LOYALTY_PRIZE_ID + " = ? ",
                                new String[]{loyaltyPrize.id});
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    //only try update

                    db.update(TABLE_LOYALTY_PRIZE,
                            values,
                            KEY_LOYALTY_PRIZE_ID + " = ? ",
                            new String[]{loyaltyPrize.id});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error add loy prize", "Error while trying to add loyalty prize to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the prize whose id matches. When no row matches, nothing happens
     * and the call still commits.
     */
    public void updateLoyaltyPrize(LoyaltyPrize loyaltyPrize) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_PRIZE_ID, loyaltyPrize.id);
            values.put(KEY_LOYALTY_PRIZE_PROMO_ID, loyaltyPrize.promo_id);
            values.put(KEY_LOYALTY_PRIZE_NAME, loyaltyPrize.name);
            values.put(KEY_LOYALTY_PRIZE_DESCRIPTION, loyaltyPrize.description);
            values.put(KEY_LOYALTY_PRIZE_TYPE, loyaltyPrize.type_prize);
            values.put(KEY_LOYALTY_PRIZE_POINTS, loyaltyPrize.points);
            values.put(KEY_LOYALTY_PRIZE_PARTICIPATIONS, loyaltyPrize.participations);
            values.put(KEY_LOYALTY_PRIZE_START_AT, loyaltyPrize.start_at);
            values.put(KEY_LOYALTY_PRIZE_FINISH_AT, loyaltyPrize.finish_at);
            values.put(KEY_LOYALTY_PRIZE_URL_IMAGE, loyaltyPrize.url_image);
            values.put(KEY_LOYALTY_PRIZE_URL_WEB, loyaltyPrize.url_web);
            values.put(KEY_LOYALTY_PRIZE_ACTIVE, loyaltyPrize.active);
            values.put(KEY_LOYALTY_PRIZE_CREATED, loyaltyPrize.created);
            values.put(KEY_LOYALTY_PRIZE_MODIFIED, loyaltyPrize.modified);
            values.put(KEY_LOYALTY_PRIZE_DELETED, loyaltyPrize.deleted);

            db.update(TABLE_LOYALTY_PRIZE, values, KEY_LOYALTY_PRIZE_ID + " = ?", new String[] {loyaltyPrize.id});
            db.setTransactionSuccessful();
        } catch(Exception e){
            e.printStackTrace();
            Log.d("Error loyalty prize", "Error while trying to update loyalty prize to database");
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one prize by id. An id that is not stored removes nothing, and no error is raised.
     */
    public void deleteLoyaltyPrize(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_LOYALTY_PRIZE, KEY_LOYALTY_PRIZE_ID + " = ?", new String[] {id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error loy prize", "Error while trying to delete loyalty prize to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Check if a LoyaltyPrize exists in the database
     *
     * @return true if exists
     */
    public boolean existeLoyaltyPrize(String prize_id) {
        // Returns whether a prize with this id is stored. Since id is the primary key, count is 0
        // or 1.
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_LOYALTY_PRIZE, KEY_LOYALTY_PRIZE_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(prize_id)});
        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }

    /**
     * All prizes, with no date or active filter, and without promo name or progress. Those are
     * added only by getLoyaltyActivePrizes.
     */
    public ArrayList<LoyaltyPrize> getLoyaltyPrizes() {
        ArrayList<LoyaltyPrize> prizeList = new ArrayList<LoyaltyPrize>();

        String query = String.format("SELECT * FROM %s", TABLE_LOYALTY_PRIZE);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_ID));
                    String promo_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_PROMO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_DESCRIPTION));
                    int type = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_TYPE));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_POINTS));
                    int participations = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_PARTICIPATIONS));
                    String start_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_FINISH_AT));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_URL_IMAGE));
                    String url_web = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_URL_WEB));
                    int active = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_ACTIVE));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_DELETED));
                    //create new entry and add it to the entries list.
                    prizeList.add(new LoyaltyPrize(id, promo_id, name, description, type, points, participations, start_at,
                            finish_at, url_image, url_web, active, created, modified, deleted));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_prizes", "Error getLoyaltyPrizes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return prizeList;
    }

    /**
     * Returns display strings, not prize objects. Each row becomes '<strong> ' + name +
     * '</strong>: ' + description, so name 'Mug' and description 'Free mug' give '<strong>
     * Mug</strong>: Free mug'. A null name or description appears as the text null.
     */
    public ArrayList<String> getLoyaltyPrizesByPromo(String promo_id) {
        ArrayList<String> prizeList = new ArrayList<String>();

        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_LOYALTY_PRIZE, KEY_LOYALTY_PRIZE_PROMO_ID);
        // Logs the query template, with the ? still in place, not the promo id that is bound.
        Log.e("PRIZES_SQL_QUERY", query);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(promo_id)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    prizeList.add("<strong> " + cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_NAME)) + "</strong>: " + cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_DESCRIPTION)));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_prizes", "Error getLoyaltyPrizes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return prizeList;
    }

    /**
     * Counts the prizes in their date window whose threshold the promo's totals already reach.
     * When participations is above 0, the promo's tickets are compared with it. Otherwise, when
     * the points threshold is above 0, the promo's puntos are compared. Prizes with neither
     * threshold, or whose promo has no scans, are not counted.
     */
    public int getLoyaltyNumPrizesUsuario() {
        int numPremiosObtenidos = 0;

        // Only the date window is checked here; the prize's active flag is not part of the filter.
        String query = String.format("SELECT * FROM %s WHERE %s >= DATETIME('now') AND %s <= DATETIME('now')",
                TABLE_LOYALTY_PRIZE, KEY_LOYALTY_PRIZE_FINISH_AT, KEY_LOYALTY_PRIZE_START_AT);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_ID));
                    String promo_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_PROMO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_DESCRIPTION));
                    int type = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_TYPE));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_POINTS));
                    int participations = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_PARTICIPATIONS));
                    String start_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_FINISH_AT));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_URL_IMAGE));
                    String url_web = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_URL_WEB));
                    int active = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_ACTIVE));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_DELETED));
                    // getLoyaltyPromosListadoById returns null for a promo with no scans, because
                    // of its inner join, so prizes of such promos are never counted.
                    LoyaltyPromoListado loyaltyPromoListado = getLoyaltyPromosListadoById(promo_id);
                    if (loyaltyPromoListado != null){
                        // points is text. Integer.parseInt throws on a value such as '' or '12.5',
                        // and the outer catch then ends the loop and returns the count reached so
                        // far.
                        int points_prize = Integer.parseInt(points);
                        if (participations > 0){
                            int tickets_user = Integer.parseInt(loyaltyPromoListado.tickets);
                            // Ticket prize example: participations 3 with tickets '4' adds one;
                            // with tickets '2' it adds nothing.
                            if (tickets_user >= participations)
                                numPremiosObtenidos++;
                        }
                        else if (points_prize > 0){
                            int puntos_user = Integer.parseInt(loyaltyPromoListado.puntos);
                            // Points prize example: a threshold of '50' with puntos '40' adds
                            // nothing; puntos '50' or more adds one.
                            if (puntos_user >= points_prize)
                                numPremiosObtenidos++;
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_prizes", "Error getLoyaltyPrizes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return numPremiosObtenidos;
    }

    /**
     * Returns a list entry for a promo whatever its scans: all four counters are '0' and estado
     * comes from start_at and finish_at. There is no active or date filter, and the result is null
     * when the id is not stored.
     */
    public LoyaltyPromoListado getLoyaltyPromosListadoByIdWithoutProgress(String promo_id) {
        LoyaltyPromoListado promo = null;

        String query = String.format("SELECT %s, CASE WHEN (%s <=datetime('now') and %s >=datetime('now')) THEN 1 ELSE 0 END AS estado,%s, %s, %s, %s FROM %s WHERE %s = ? GROUP BY %s",
                KEY_LOYALTY_PROMO_ID, KEY_LOYALTY_PROMO_START_AT, KEY_LOYALTY_PROMO_FINISH_AT,
                KEY_LOYALTY_PROMO_NAME, KEY_LOYALTY_PROMO_COMERCIO_ID, KEY_LOYALTY_PROMO_OWNER, KEY_LOYALTY_PROMO_PARTICIPATION,
                TABLE_LOYALTY_PROMO, KEY_LOYALTY_PROMO_ID, KEY_LOYALTY_PROMO_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(promo_id)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_NAME));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIO_ID));
                    Log.e("Promo..", id+"-");
                    String nombre_comercio = MyApplication.db.getCommerceName(comercio_id);
                    int participation = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PARTICIPATION));
                    // The four '0' values fill the scans, money, points and tickets slots, in the
                    // same order as the other listing readers pass num_scans, total_money,
                    // total_points and num_tickets.
                    promo = new LoyaltyPromoListado(id, name, nombre_comercio, "0", "0", "0", "0");
                    promo.estaActiva = cursor.getInt(cursor.getColumnIndex("estado")) == 1;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_promos", "Error getLoyaltyPromos");
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return promo;
    }

    /**
     * Prizes inside their date window, each with its promo name and a progress value. Progress
     * comes from the promo's scan totals. When the promo has no scans, a zero-totals entry is used
     * instead, so such prizes still show the promo name with progress 0.
     */
    public ArrayList<LoyaltyPrize> getLoyaltyActivePrizes() {
        ArrayList<LoyaltyPrize> prizeList = new ArrayList<>();

        String query = String.format("SELECT * FROM %s WHERE %s >= DATETIME('now') AND %s <= DATETIME('now')",
                TABLE_LOYALTY_PRIZE, KEY_LOYALTY_PRIZE_FINISH_AT, KEY_LOYALTY_PRIZE_START_AT);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_ID));
                    String promo_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_PROMO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_DESCRIPTION));
                    int type = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_TYPE));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_POINTS));
                    int participations = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_PARTICIPATIONS));
                    String start_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_FINISH_AT));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_URL_IMAGE));
                    String url_web = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_URL_WEB));
                    int active = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_ACTIVE));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_DELETED));
                    //create new entry and add it to the entries list.
                    LoyaltyPrize prize = new LoyaltyPrize(id, promo_id, name, description, type, points, participations, start_at,
                           finish_at, url_image, url_web, active, created, modified, deleted);
                    // getLoyaltyPromosListadoById is null when the promo has no scans. The
                    // fallback still finds the promo, giving its name and zero counts, and stays
                    // null only when the promo itself is not stored.
                    LoyaltyPromoListado loyaltyPromoListado = getLoyaltyPromosListadoById(promo_id);
                    if (loyaltyPromoListado == null)
                        loyaltyPromoListado = getLoyaltyPromosListadoByIdWithoutProgress(promo_id);
                    String nombre_promo = "";
                    int progreso = 0;
                    if (loyaltyPromoListado != null){
                        // All three values are parsed as whole numbers. A text value such as '7.5'
                        // throws; the catch then ends the loop, and the current prize is not
                        // added.
                        int points_prize = Integer.parseInt(points);
                        int tickets_user = Integer.parseInt(loyaltyPromoListado.tickets);
                        int points_user = Integer.parseInt(loyaltyPromoListado.puntos);
                        nombre_promo = loyaltyPromoListado.nombre_promo;
                        // Both totals are stored on the prize whatever its kind, while progreso
                        // below picks the one that matches the prize's threshold.
                        prize.participaciones_promo = tickets_user;
                        prize.puntos_promo = points_user;
                        if (participations > 0){
                            // Example: participations 5 with tickets '2' gives progreso 2.
                            // Participations 0 with points '100' and puntos '40' gives progreso
                            // 40. When both thresholds are 0, progreso stays 0.
                            progreso = tickets_user;
                        }
                        else if (points_prize > 0){
                            progreso = points_user;
                        }
                    }
                    // When the promo is not stored at all, the prize is still returned, with an
                    // empty promo name and progress 0.
                    prize.name_promo = nombre_promo;
                    prize.progreso = progreso;
                    prizeList.add(prize);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_prizes", "Error getLoyaltyPrizes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return prizeList;
    }

    /**
     * Scan totals for one promo, with no active or date filter. The result is null when the promo
     * is not stored or has no scans, because the inner join then yields no row. GROUP BY folds
     * that promo's scans into one row.
     */
    public LoyaltyPromoListado getLoyaltyPromosListadoById(String promo_id) {
        LoyaltyPromoListado promo = null;

        // Here num_scans counts scans whose money is not like '0', whereas getLoyaltyPromosListado
        // tests points. Money '0', '12' and '3' give 2, and '0.0' is also counted because LIKE
        // without wildcards compares the whole text.
        String query = String.format("SELECT %s, CASE WHEN (%s <=datetime('now') and %s >=datetime('now')) THEN 1 ELSE 0 END AS estado,sum(%s) total_money, sum(%s) total_points, sum(CASE WHEN (%s like '0') THEN 0 ELSE 1 END) num_scans, %s, %s, %s, %s FROM %s JOIN %s ON %s = %s WHERE %s = ? GROUP BY %s",
                KEY_LOYALTY_PROMO_ID, KEY_LOYALTY_PROMO_START_AT, KEY_LOYALTY_PROMO_FINISH_AT,
                KEY_LOYALTY_SCAN_MONEY, KEY_LOYALTY_SCAN_POINTS, KEY_LOYALTY_SCAN_MONEY,
                KEY_LOYALTY_PROMO_NAME, KEY_LOYALTY_PROMO_COMERCIO_ID, KEY_LOYALTY_PROMO_OWNER, KEY_LOYALTY_PROMO_PARTICIPATION,
                TABLE_LOYALTY_PROMO, TABLE_LOYALTY_SCAN, KEY_LOYALTY_PROMO_ID, KEY_LOYALTY_SCAN_PROMO_ID,
                KEY_LOYALTY_PROMO_ID, KEY_LOYALTY_PROMO_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(promo_id)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_NAME));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIO_ID));
                    String nombre_comercio = MyApplication.db.getCommerceName(comercio_id);
                    String num_scans = cursor.getString(cursor.getColumnIndex("num_scans"));
                    String total_money = cursor.getString(cursor.getColumnIndex("total_money"));
                    String total_points = cursor.getString(cursor.getColumnIndex("total_points"));
                    String num_tickets = "0";
                    int participation = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PARTICIPATION));
                    // Tickets equal num_scans only when participation is 1; otherwise they stay
                    // '0', and ticket prizes of that promo show no progress.
                    if (participation == 1)
                        num_tickets = cursor.getString(cursor.getColumnIndex("num_scans"));
                    promo = new LoyaltyPromoListado(id, name, nombre_comercio, num_scans, total_money, total_points, num_tickets);
                    promo.estaActiva = cursor.getInt(cursor.getColumnIndex("estado")) == 1;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_promos", "Error getLoyaltyPromos");
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return promo;
    }

    /**
     * Returns the prize with this id, or null when none is stored or reading fails. No promo name
     * or progress is filled in.
     */
    public LoyaltyPrize getLoyaltyPrizeById(String prize_id) {
        LoyaltyPrize loyaltyPrize = null;

        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_LOYALTY_PRIZE, KEY_LOYALTY_PRIZE_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(prize_id)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_ID));
                    String promo_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_PROMO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_DESCRIPTION));
                    int type = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_TYPE));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_POINTS));
                    int participations = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_PARTICIPATIONS));
                    String start_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_FINISH_AT));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_URL_IMAGE));
                    String url_web = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_URL_WEB));
                    int active = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_ACTIVE));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PRIZE_DELETED));
                    loyaltyPrize = new LoyaltyPrize(id, promo_id, name, description, type, points, participations, start_at,
                            finish_at, url_image, url_web, active, created, modified, deleted);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_prize", "Error getLoyaltyPrizeById");
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return loyaltyPrize;
    }

    /** CRUD LOYALTY ASOCIACIONES **/

    /*
    *  Add loyalty asociacion to database.
    */
    public void addLoyaltyAsociacion(LoyaltyAsociacion loyaltyAsociacion){
        // Plain insert of one association. An id that is already stored makes insertOrThrow throw;
        // the catch rolls back and keeps the stored row.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_ASOC_ID, loyaltyAsociacion.id);
            values.put(KEY_LOYALTY_ASOC_USER_ID, loyaltyAsociacion.user_id);
            values.put(KEY_LOYALTY_ASOC_NAME, loyaltyAsociacion.name);
            values.put(KEY_LOYALTY_ASOC_URL_IMAGE, loyaltyAsociacion.url_image);
            values.put(KEY_LOYALTY_ASOC_DESCRIPCION, loyaltyAsociacion.descripcion);
            values.put(KEY_LOYALTY_ASOC_CREATED, loyaltyAsociacion.created);
            values.put(KEY_LOYALTY_ASOC_MODIFIED, loyaltyAsociacion.modified);
            values.put(KEY_LOYALTY_ASOC_DELETED, loyaltyAsociacion.deleted);
            db.insertOrThrow(TABLE_LOYALTY_ASOCIACION, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error add loy asoc", "Error while trying to add loyalty asociacion to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites all columns of the association whose id matches. When no row matches, nothing
     * changes and the call still commits.
     */
    public void updateLoyaltyAsociacion(LoyaltyAsociacion loyaltyAsociacion) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_ASOC_ID, loyaltyAsociacion.id);
            values.put(KEY_LOYALTY_ASOC_USER_ID, loyaltyAsociacion.user_id);
            values.put(KEY_LOYALTY_ASOC_NAME, loyaltyAsociacion.name);
            values.put(KEY_LOYALTY_ASOC_URL_IMAGE, loyaltyAsociacion.url_image);
            values.put(KEY_LOYALTY_ASOC_DESCRIPCION, loyaltyAsociacion.descripcion);
            values.put(KEY_LOYALTY_ASOC_CREATED, loyaltyAsociacion.created);
            values.put(KEY_LOYALTY_ASOC_MODIFIED, loyaltyAsociacion.modified);
            values.put(KEY_LOYALTY_ASOC_DELETED, loyaltyAsociacion.deleted);

            db.update(TABLE_LOYALTY_ASOCIACION, values, KEY_LOYALTY_ASOC_ID + " = ?", new String[] {loyaltyAsociacion.id});
            db.setTransactionSuccessful();
        } catch(Exception e){
            e.printStackTrace();
            Log.d("Error loyalty asoc", "Error while trying to update loyalty asociacion to database");
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one association by id. An id that is not stored removes nothing, and no error is
     * raised.
     */
    public void deleteLoyaltyAsociacion(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_LOYALTY_ASOCIACION, KEY_LOYALTY_ASOC_ID + " = ?", new String[] {id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error loy asoc", "Error while trying to delete loyalty asociacion to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Check if a LoyaltyAsociacion exists in the database
     *
     * @return true if exists
     */
    public boolean existeLoyaltyAsociacion(String asoc_id) {
        // Returns whether an association with this id is stored. Since id is the primary key,
        // count is 0 or 1.
        String query = String.format("SELECT * FROM %s WHERE %s = ?",
                TABLE_LOYALTY_ASOCIACION, KEY_LOYALTY_ASOC_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(asoc_id)});
        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }

    /**
     * All associations in storage order; an empty list when there are none or reading fails.
     */
    public ArrayList<LoyaltyAsociacion> getLoyaltyAsociaciones() {
        ArrayList<LoyaltyAsociacion> asociacionesList = new ArrayList<LoyaltyAsociacion>();

        String query = String.format("SELECT * FROM %s", TABLE_LOYALTY_ASOCIACION);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_ID));
                    String user_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_USER_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_NAME));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_URL_IMAGE));
                    String descripcion = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_DESCRIPCION));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_DELETED));
                    //create new entry and add it to the entries list.
                    asociacionesList.add(new LoyaltyAsociacion(id, user_id, name, url_image, descripcion, created, modified, deleted));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_asoc", "Error getLoyaltyAsociaciones");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return asociacionesList;
    }

    /**
     * Returns the association with this id, or null when none matches or reading fails.
     */
    public LoyaltyAsociacion getLoyaltyAsociacionById(String asoc_id) {
        String query = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_LOYALTY_ASOCIACION, KEY_LOYALTY_ASOC_ID);
        SQLiteDatabase db = this.getReadableDatabase();
        LoyaltyAsociacion loyaltyAsociacion = null;
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(asoc_id)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_ID));
                    String user_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_USER_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_NAME));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_URL_IMAGE));
                    String descripcion = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_DESCRIPCION));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_ASOC_DELETED));
                    //create new entry and add it to the entries list.
                    loyaltyAsociacion = new LoyaltyAsociacion(id, user_id, name, url_image, descripcion, created, modified, deleted);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_asoc", "Error getLoyaltyAsociacionById");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return loyaltyAsociacion;
    }

    /** CRUD LOYALTY PROMOS COMERCIOS **/

    /*
    *  Add loy promo comercio to database.
    */
    public void addLoyaltyPromoComercio(String id_promo, String id_comercio, String nombre_comercio){
        // Links a promo to a commerce and stores the commerce's name. A pair that is already
        // stored breaks the composite primary key; the exception is caught and the transaction
        // rolls back, so the stored name is kept. Use updateLoyaltyPromoComercio to rename.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_PROMO_COM_ID_PROMO, id_promo);
            values.put(KEY_LOYALTY_PROMO_COM_ID_COMERCIO, id_comercio);
            values.put(KEY_LOYALTY_PROMO_COM_NOMBRE_COMERCIO, nombre_comercio);
            db.insertOrThrow(TABLE_LOYALTY_PROMOS_COMERCIOS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error loyalty promo_com", "Error while trying to add loyalty promos comercio to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Matches on both parts of the key and writes the same two ids back, so only the stored name
     * can change. A pair that is not stored changes nothing.
     */
    public void updateLoyaltyPromoComercio(String id_promo, String id_comercio, String nombre_comercio) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_LOYALTY_PROMO_COM_ID_PROMO, id_promo);
            values.put(KEY_LOYALTY_PROMO_COM_ID_COMERCIO, id_comercio);
            values.put(KEY_LOYALTY_PROMO_COM_NOMBRE_COMERCIO, nombre_comercio);

            db.update(TABLE_LOYALTY_PROMOS_COMERCIOS, values, KEY_LOYALTY_PROMO_COM_ID_PROMO + " = ? AND " + KEY_LOYALTY_PROMO_COM_ID_COMERCIO + " = ?", new String[] {id_promo, id_comercio});
            db.setTransactionSuccessful();
        } catch(Exception e){
            e.printStackTrace();
            Log.d("Error loyalty promo_com", "Error while trying to update loyalty promos comercio to database");
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Removes a single promo-commerce link. The promo row and the promo's other links stay in
     * place.
     */
    public void deleteLoyaltyPromoComercio(String id_promo, String id_comercio) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_LOYALTY_PROMOS_COMERCIOS, KEY_LOYALTY_PROMO_COM_ID_PROMO + " = ? AND " + KEY_LOYALTY_PROMO_COM_ID_COMERCIO + " = ?", new String[] {id_promo, id_comercio});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error loy asoc", "Error while trying to delete loyalty asociacion to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Check if a LoyaltyPromoComercio exists in the database
     *
     * @return true if exists
     */
    public boolean existeLoyaltyPromoComercio(String id_promo, String id_comercio) {
        // Both ids must match. Since the pair is the primary key, count is 0 or 1.
        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
                TABLE_LOYALTY_PROMOS_COMERCIOS, KEY_LOYALTY_PROMO_COM_ID_PROMO, KEY_LOYALTY_PROMO_COM_ID_COMERCIO);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id_promo), String.valueOf(id_comercio)});
        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return (count > 0) ? true : false;
    }

    /**
     * Returns the stored commerce names, not ids, for one promo. The list size equals the number
     * of linked commerces, and the promo readers use that size to choose between one name and the
     * multiple_commerces label.
     */
    public ArrayList<String> getLoyaltyComerciosPromo(String id_promo) {
        ArrayList<String> asociacionesList = new ArrayList<>();

        String query = String.format("SELECT DISTINCT * FROM %s WHERE %s = ?", TABLE_LOYALTY_PROMOS_COMERCIOS, KEY_LOYALTY_PROMO_COM_ID_PROMO);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id_promo)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String nombre_comercio = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COM_NOMBRE_COMERCIO));
                    //create new entry and add it to the entries list.
                    asociacionesList.add(nombre_comercio);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_asoc", "Error getLoyaltyAsociaciones");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return asociacionesList;
    }

    /**
     * Returns one Commerce per commerce linked to the promo, each resolved through
     * MyApplication.db.getCommerceById and added as it comes back.
     */
    public ArrayList<Commerce> getComerciosPromo(String id_promo) {
        ArrayList<Commerce> asociacionesList = new ArrayList<>();

        String query = String.format("SELECT DISTINCT * FROM %s WHERE %s = ?", TABLE_LOYALTY_PROMOS_COMERCIOS, KEY_LOYALTY_PROMO_COM_ID_PROMO);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id_promo)});
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id_comercio = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COM_ID_COMERCIO));
                    Log.e("Commerces", id_comercio+"-");
                    //create new entry and add it to the entries list.
                    asociacionesList.add(MyApplication.db.getCommerceById(id_comercio));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_asoc", "Error getLoyaltyAsociaciones");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return asociacionesList;
    }

    /**
     * Returns running promos of the selected menu entry that are linked to commerces listed by
     * MyApplication.db.getIdsCommercesFiltered, and whose name or description contains the text of
     * srtOrdenacion. Because of the JOIN, a promo linked to two listed commerces appears twice.
     */
    public ArrayList<LoyaltyPromo> getLoyaltyPromosFiltered(Context context, String srtOrdenacion, String query_filtrado) {
        // The ids come back as one comma-separated string, split below into one bound value per
        // id.
        String ids_commerces = MyApplication.db.getIdsCommercesFiltered(srtOrdenacion, query_filtrado);
        ArrayList<LoyaltyPromo> promoList = new ArrayList<LoyaltyPromo>();
        // Single quotes are removed and % is added on both sides, so LIKE matches the text
        // anywhere: 'caf' becomes '%caf%'. Any % or _ inside the text still acts as a wildcard.
        String query_fil = "%"+srtOrdenacion.replace("'", "")+"%";

        // args must follow the order of ? in the query: the menu entry, one value per commerce id,
        // then the pattern twice. Example: ids ' 4, ,7' give placeholders '?,?' and args [menu,
        // '4', '7', pattern, pattern].
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(MyApplication.application_menu_entry_selected));
        StringBuilder placeholders = new StringBuilder();
        if (ids_commerces != null) {
            for (String idCommerce : ids_commerces.split(",")) {
                String trimmed = idCommerce.trim();
                // Blank pieces, from doubled or trailing commas, are skipped, so no empty id is
                // bound and each ? has a value.
                if (trimmed.isEmpty())
                    continue;
                if (placeholders.length() > 0)
                    placeholders.append(",");
                placeholders.append("?");
                args.add(trimmed);
            }
        }
        args.add(query_fil);
        args.add(query_fil);

        // The placeholder list is spliced into the format string before formatting, so the ids
        // themselves are still passed as bound arguments. lower on both sides makes the name and
        // description match regardless of case.
        String query = String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = ? AND %s IN ("+placeholders.toString()+") "+
                        "AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) AND %s = 1 AND %s <= datetime('now') AND %s >= datetime('now')",
                TABLE_LOYALTY_PROMO, TABLE_LOYALTY_PROMOS_COMERCIOS, KEY_LOYALTY_PROMO_COM_ID_PROMO, KEY_LOYALTY_PROMO_ID, KEY_LOYALTY_PROMO_APPLICATION_MENU_ENTRY,
                KEY_LOYALTY_PROMO_COM_ID_COMERCIO, KEY_LOYALTY_PROMO_NAME, KEY_LOYALTY_PROMO_DESCRIPTION,
                KEY_LOYALTY_PROMO_ACTIVE_PROMO, KEY_LOYALTY_PROMO_PUBLICATION_DATE, KEY_LOYALTY_PROMO_FINISH_AT);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args.toArray(new String[args.size()]));
        try {
            // Looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ID));
                    String asociacion_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ASOCIACION_ID));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_DESCRIPTION));
                    String url_image = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_URL_IMAGE));
                    String owner = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_OWNER));
                    String type = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_TYPE));
                    String euro_to_point = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_EURO_TO_POINT));
                    String order_to_point = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ORDER_TO_POINT));
                    int participation = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PARTICIPATION));
                    String scans_user = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_USER));
                    String scans_user_day = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_USER_DAY));
                    String scans_comercio = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS_COMERCIO));
                    String start_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_FINISH_AT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PUBLICATION_DATE));
                    int private_promo = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_PRIVATE_PROMO));
                    int active_promo = cursor.getInt(cursor.getColumnIndex(KEY_LOYALTY_PROMO_ACTIVE_PROMO));
                    String points = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_POINTS));
                    String money = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_MONEY));
                    String scans = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_SCANS));
                    String comercios = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_COMERCIOS));
                    String created = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(KEY_LOYALTY_PROMO_DELETED));
                    //create new entry and add it to the entries list.
                    LoyaltyPromo loyaltyPromo = new LoyaltyPromo(id, asociacion_id, comercio_id, name, description, url_image,
                            owner, type, euro_to_point, order_to_point, participation, scans_user, scans_user_day,
                            scans_comercio, start_at, finish_at, publication_date, private_promo, active_promo, points,
                            money, scans, comercios, created, modified, deleted);
                    // Same labelling as the other promo readers: more than one linked commerce
                    // gives the multiple_commerces string, otherwise the name of the promo's own
                    // comercio_id.
                    if (getLoyaltyComerciosPromo(id).size() > 1)
                        loyaltyPromo.nombre_comercio = context.getString(R.string.multiple_commerces);
                    else
                        loyaltyPromo.nombre_comercio = MyApplication.db.getCommerceName(comercio_id);
                    promoList.add(loyaltyPromo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error loyalty_promos", "Error getLoyaltyPromos");
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return promoList;
    }
}
