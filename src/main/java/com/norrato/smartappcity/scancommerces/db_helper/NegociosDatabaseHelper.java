/*
 * Keeps a local SQLite store of commerces, their promotions, scans and prizes, and offers add,
 * update, delete, existence and list operations for each table. The framework helper creates the
 * file and its five tables the first time a database handle is requested. Each write method gets
 * the cached writable database and wraps its statement in a transaction that commits only if no
 * exception escapes. Failures are logged and not reported to the caller. Read methods run raw
 * queries, map each cursor row into a model object and close the cursor on every path. Bulk
 * deletes on the commerce table are carried over by hand to the scans and promos tables, and a
 * separate method copies the database file to external storage.
 */
package com.norrato.smartappcity.scancommerces.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norrato.smartappcity.scancommerces.models.Comercio;
import com.norrato.smartappcity.scancommerces.models.Prize;
import com.norrato.smartappcity.scancommerces.models.Promo;
import com.norrato.smartappcity.scancommerces.models.Scan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper, so the framework decides from DATABASE_VERSION whether to run onCreate
 * or onUpgrade the first time a handle is requested. Every table and column name is a private
 * constant below, so the CREATE statements, the ContentValues writes and the by-name cursor reads
 * all use the same spelling. Renaming a constant therefore renames the column for new installs,
 * but an existing file keeps its old schema until onUpgrade recreates it.
 */
public class NegociosDatabaseHelper extends SQLiteOpenHelper {
    // Database Info
    private static final String DATABASE_NAME = "negociosDataBase";
    /**
     * Raising this value makes the framework call onUpgrade on the next open of an existing file.
     * onUpgrade drops every table with all its rows and recreates them empty. A fresh install goes
     * straight to onCreate whatever the number is.
     */
    private static final int DATABASE_VERSION = 1;

    // Tables Name
    private static final String TABLE_DATOS_COMERCIO = "datos_comercio";
        // Table Datos Comercio - column names
        private static final String KEY_DATOS_COMERCIO_ID = "id_datos_comercio";
        private static final String KEY_DATOS_COMERCIO_NOMBRE_PUBLICO = "nombre_publico_datos_comercio";
        private static final String KEY_DATOS_COMERCIO_DOMICILIO = "domicilio_datos_comercio";
        private static final String KEY_DATOS_COMERCIO_IMAGEN = "imagen_datos_comercio";

    /**
     * Promotions. The deleted, active, start and finish columns of this table drive the filter
     * shared by getPromos and hasPromos. The commerce id column drives the bulk delete in
     * deletePromos.
     */
    private static final String TABLE_PROMOS = "promos";
        // Table promos - column names
        private static final String KEY_PROMOS_ID = "id_promo";
        private static final String KEY_PROMOS_ASOCIACION_ID = "asociacion_id_promo";
        private static final String KEY_PROMOS_COMERCIO_ID = "comercio_id_promo";
        private static final String KEY_PROMOS_NAME = "name_promo";
        private static final String KEY_PROMOS_DESCRIPTION = "description_promo";
        private static final String KEY_PROMOS_URL_IMAGE = "url_image_promo";
        private static final String KEY_PROMOS_OWNER = "owner_promo";
        private static final String KEY_PROMOS_TYPE = "type_promo";
        private static final String KEY_PROMOS_EURO_TO_POINT = "euro_to_point_promo";
        private static final String KEY_PROMOS_ORDER_TO_POINT = "order_to_point_promo";
        private static final String KEY_PROMOS_PARTICIPATION = "participation_promo";
        private static final String KEY_PROMOS_SCANS_USER = "scans_user_promo";
        private static final String KEY_PROMOS_SCANS_USER_DAY = "scans_user_day_promo";
        private static final String KEY_PROMOS_SCANS_COMERCIO = "scans_comercio_promo";
        /**
         * Start, finish and the other DATETIME columns get numeric affinity in SQLite. Text that
         * is not a well-formed number is stored as text, so the time-window checks in getPromos
         * compare strings.
         */
        private static final String KEY_PROMOS_START_AT = "start_at_promo";
        private static final String KEY_PROMOS_FINISH_AT = "finish_at_promo";
        private static final String KEY_PROMOS_PUBLICATION_DATE = "publication_date_promo";
        private static final String KEY_PROMOS_PRIVATE = "private_promo";
        private static final String KEY_PROMOS_ACTIVE = "active_promo";
        private static final String KEY_PROMOS_CREATED = "created_promo";
        private static final String KEY_PROMOS_MODIFIED = "modified_promo";
        private static final String KEY_PROMOS_DELETED = "deleted_promo";
        private static final String KEY_PROMOS_POINTS = "points_promo";
        private static final String KEY_PROMOS_MONEY = "money_promo";
        private static final String KEY_PROMOS_SCANS = "scans_promo";
        private static final String KEY_PROMOS_COMERCIOS = "comercios_promo";

    /**
     * Scans, each tied to a promo, a user token and a commerce by plain text ids; no foreign keys
     * are declared, so deleting a promo or commerce leaves its scans unless a bulk delete below
     * removes them.
     */
    private static final String TABLE_SCANS = "scans";
        // Table Scans - column names
        private static final String KEY_SCAN_ID = "id_scan";
        private static final String KEY_SCAN_ID_PROMO = "id_promo_scan";
        private static final String KEY_SCAN_USER_TOKEN = "user_token_scan";
        private static final String KEY_SCAN_COMERCIO_ID = "comercio_id_scan";
        private static final String KEY_SCAN_MONEY = "money_scan";
        private static final String KEY_SCAN_POINTS = "points_scan";
        private static final String KEY_SCAN_CREATED = "created_scan";

    private static final String TABLE_SCANS_CUPON = "scans_cupon";
        // Table Scans Cupon - column names
        private static final String KEY_SCAN_CUPON_ID = "id_scan_cupon";
        private static final String KEY_SCAN_CUPON_ID_DEAL = "id_deal_scan_cupon";
        private static final String KEY_SCAN_CUPON_USER_ID_LOYALTY = "user_id_loyalty_scan_cupon";
        private static final String KEY_SCAN_CUPON_USER_ID = "user_id_scan_cupon";
        private static final String KEY_SCAN_CUPON_CREATED = "created_scan_cupon";

    /**
     * Prizes point at a promo only through the promo id column. Deleting a promo does not remove
     * its prizes; deletePrizesFromPromo has to be called for that.
     */
    private static final String TABLE_PRIZES = "prizes";
        // Table Prizes - column names
        private static final String KEY_PRIZE_ID = "id_prize";
        private static final String KEY_PRIZE_PROMO_ID = "promo_id_prize";
        private static final String KEY_PRIZE_PROMO_NAME = "promo_name_prize";
        private static final String KEY_PRIZE_NAME = "name_prize";
        private static final String KEY_PRIZE_DESCRIPTION = "description_prize";
        private static final String KEY_PRIZE_TYPE = "type_prize";
        private static final String KEY_PRIZE_POINTS = "points_prize";
        private static final String KEY_PRIZE_PARTICIPATIONS = "participations_prize";
        private static final String KEY_PRIZE_START_AT = "start_at_prize";
        private static final String KEY_PRIZE_FINISH_AT = "finish_at_prize";
        private static final String KEY_PRIZE_URL_IMAGE = "url_image_prize";
        private static final String KEY_PRIZE_URL_WEB = "url_web_prize";
        private static final String KEY_PRIZE_ACTIVE = "active_prize";
        private static final String KEY_PRIZE_CREATED = "created_prize";
        private static final String KEY_PRIZE_MODIFIED = "modified_prize";
        /**
         * The user's points for a prize are declared VARCHAR, unlike the INTEGER points column,
         * and are read back as a String.
         */
        private static final String KEY_PRIZE_USER_POINTS = "user_points_prize";

    private Context context;
    /**
     * Assigned only by open() and read only by close(). The other methods call getWritableDatabase
     * or getReadableDatabase themselves. Those calls return the handle SQLiteOpenHelper caches, so
     * it is the same object once it is open.
     */
    private SQLiteDatabase database;

    /**
     * No database is opened here. The file is created, and onCreate runs, on the first
     * getWritableDatabase or getReadableDatabase call. The null factory argument makes queries
     * return the default SQLite cursors.
     */
    public NegociosDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Copies the database file byte for byte to <external files dir>/files/ under the same name as
     * the database. FileOutputStream truncates an existing file, so each call overwrites the
     * previous export.
     */
    public void copiarBaseDatosExterno(Context context) {
        // The target is a "files" folder under the app's own external files directory, created
        // with its parents if missing. Any failure is printed and swallowed, so callers get no
        // signal.
        String DB_PATH = context.getExternalFilesDir(null) + "/files/";
        Log.d("DB_PATH_EXTERNO", DB_PATH);
        File f = new File(DB_PATH);
        // The result of mkdirs is not checked. If the folder still cannot be created, opening the
        // output stream throws and the catch below handles it.
        if (!f.exists()) f.mkdirs();

        InputStream fis = null;
        OutputStream output = null;
        try {
            // getDatabasePath returns the path whether or not the file exists. If the database has
            // never been opened, the FileInputStream constructor throws FileNotFoundException and
            // nothing is written.
            File dbFile = context.getDatabasePath(DATABASE_NAME);
            Log.d("DB_PATH_BD", dbFile.getPath());
            fis = new FileInputStream(dbFile.getPath());

            String outFileName = DB_PATH + DATABASE_NAME;

            output = new FileOutputStream(outFileName);

            // The copy goes in 1024-byte chunks. A 3000-byte file takes reads of 1024, 1024 and
            // 952 bytes; the fourth read returns -1 and ends the loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            // The finally block closes both streams again; closing an already closed file stream
            // is a no-op, so the double close does nothing more.
            output.flush();
            output.close();
            fis.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            // output is non-null only after the destination file was opened. The possibly partial
            // copy is deleted only in that case, and a failure before that point leaves any
            // earlier export untouched.
            if (output != null)
                new File(DB_PATH + DATABASE_NAME).delete();
        }
        finally {
            try { if (fis != null) fis.close(); } catch (Exception ignored) { }
            try { if (output != null) output.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * Runs once, inside the framework's own transaction, when the file does not exist yet. The
     * five tables declare no foreign keys between them, so the order of these calls does not
     * matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableDatosComercio(db);
        createTablePromos(db);
        createTableScans(db);
        createTableScansCupon(db);
        createTablePrizes(db);
    }

    /**
     * Because the tables are dropped rather than altered, every local row is lost on an upgrade. A
     * schema change that must keep data needs ALTER statements here instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called when the database needs to be upgraded.

        if (oldVersion != newVersion) {
            // Drop all old tables and recreate them
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATOS_COMERCIO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROMOS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCANS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCANS_CUPON);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRIZES);
            onCreate(db);
        }
    }

    /**
     * Must run before close(), since the database field is assigned only here. getWritableDatabase
     * also creates the file and runs onCreate if this is the first access.
     */
    public void open() throws SQLException {
        database = this.getWritableDatabase();
    }

    /**
     * Closes the handle that open() stored. Later calls from the methods below go through
     * getWritableDatabase or getReadableDatabase again, and SQLiteOpenHelper reopens a closed
     * cached handle there.
     */
    @Override
    public void close() {
        database.close();
    }

    /**
     * The commerce id is a text primary key, so a second insert of the same id fails inside
     * addComercio and only a log line records it.
     */
    private void createTableDatosComercio(SQLiteDatabase db) {
        String CREAR_TABLA_DATOS_COMERCIO = "CREATE TABLE " + TABLE_DATOS_COMERCIO + "("
                + KEY_DATOS_COMERCIO_ID + " VARCHAR PRIMARY KEY, "
                + KEY_DATOS_COMERCIO_NOMBRE_PUBLICO + " VARCHAR, "
                + KEY_DATOS_COMERCIO_DOMICILIO + " VARCHAR, "
                + KEY_DATOS_COMERCIO_IMAGEN + " VARCHAR "
                + ")";
        db.execSQL(CREAR_TABLA_DATOS_COMERCIO);
    }

    /**
     * Flags such as private, active and participation are INTEGER, while points, money and the
     * scan limits are VARCHAR and travel as Strings. The readers look up every column by name, so
     * column order here is free.
     */
    private void createTablePromos(SQLiteDatabase db) {
        String CREAR_TABLA_PROMOS = "CREATE TABLE " + TABLE_PROMOS + "("
                + KEY_PROMOS_ID + " VARCHAR PRIMARY KEY, "
                + KEY_PROMOS_ASOCIACION_ID + " VARCHAR, "
                + KEY_PROMOS_COMERCIO_ID + " VARCHAR, "
                + KEY_PROMOS_NAME + " VARCHAR, "
                + KEY_PROMOS_DESCRIPTION + " VARCHAR, "
                + KEY_PROMOS_URL_IMAGE + " VARCHAR, "
                + KEY_PROMOS_OWNER + " VARCHAR, "
                + KEY_PROMOS_TYPE + " VARCHAR, "
                + KEY_PROMOS_EURO_TO_POINT + " VARCHAR, "
                + KEY_PROMOS_ORDER_TO_POINT + " VARCHAR, "
                + KEY_PROMOS_PARTICIPATION + " INTEGER, "
                + KEY_PROMOS_SCANS_USER + " VARCHAR, "
                + KEY_PROMOS_SCANS_USER_DAY + " VARCHAR, "
                + KEY_PROMOS_SCANS_COMERCIO + " VARCHAR, "
                + KEY_PROMOS_START_AT + " DATETIME, "
                + KEY_PROMOS_FINISH_AT + " DATETIME, "
                + KEY_PROMOS_PUBLICATION_DATE + " DATETIME, "
                + KEY_PROMOS_PRIVATE + " INTEGER, "
                + KEY_PROMOS_ACTIVE + " INTEGER, "
                + KEY_PROMOS_CREATED + " DATETIME, "
                + KEY_PROMOS_MODIFIED + " DATETIME, "
                + KEY_PROMOS_DELETED + " DATETIME, "
                + KEY_PROMOS_POINTS + " VARCHAR, "
                + KEY_PROMOS_MONEY + " VARCHAR, "
                + KEY_PROMOS_SCANS + " VARCHAR, "
                + KEY_PROMOS_COMERCIOS + " VARCHAR "
                + ")";
        db.execSQL(CREAR_TABLA_PROMOS);
    }

    /**
     * Money and points of a scan are kept as text. Nothing here sums or compares them in SQL, so
     * they are only stored and read back.
     */
    private void createTableScans(SQLiteDatabase db) {
        String CREAR_TABLA_SCANS = "CREATE TABLE " + TABLE_SCANS + "("
                + KEY_SCAN_ID + " VARCHAR PRIMARY KEY, "
                + KEY_SCAN_ID_PROMO + " VARCHAR, "
                + KEY_SCAN_USER_TOKEN + " VARCHAR, "
                + KEY_SCAN_COMERCIO_ID + " VARCHAR, "
                + KEY_SCAN_MONEY + " VARCHAR, "
                + KEY_SCAN_POINTS + " VARCHAR, "
                + KEY_SCAN_CREATED + " DATETIME "
                + ")";
        db.execSQL(CREAR_TABLA_SCANS);
    }

    /**
     * The user id and loyalty id columns are created in the reverse order of their constants. This
     * has no effect, as any access would be by name.
     */
    private void createTableScansCupon(SQLiteDatabase db) {
        String CREAR_TABLA_SCANS_CUPON = "CREATE TABLE " + TABLE_SCANS_CUPON + "("
                + KEY_SCAN_CUPON_ID + " VARCHAR PRIMARY KEY, "
                + KEY_SCAN_CUPON_ID_DEAL + " VARCHAR, "
                + KEY_SCAN_CUPON_USER_ID + " VARCHAR, "
                + KEY_SCAN_CUPON_USER_ID_LOYALTY + " VARCHAR, "
                + KEY_SCAN_CUPON_CREATED + " DATETIME "
                + ")";
        db.execSQL(CREAR_TABLA_SCANS_CUPON);
    }

    /**
     * Prize start and finish are plain VARCHAR, not DATETIME. No query here filters prizes by
     * date, so their format is never relied on.
     */
    private void createTablePrizes(SQLiteDatabase db) {
        String CREAR_TABLA_PRIZES = "CREATE TABLE " + TABLE_PRIZES + "("
                + KEY_PRIZE_ID + " VARCHAR PRIMARY KEY, "
                + KEY_PRIZE_PROMO_ID + " VARCHAR, "
                + KEY_PRIZE_PROMO_NAME + " VARCHAR, "
                + KEY_PRIZE_NAME + " VARCHAR, "
                + KEY_PRIZE_DESCRIPTION + " VARCHAR, "
                + KEY_PRIZE_TYPE + " INTEGER, "
                + KEY_PRIZE_POINTS + " INTEGER, "
                + KEY_PRIZE_PARTICIPATIONS + " INTEGER, "
                + KEY_PRIZE_START_AT + " VARCHAR, "
                + KEY_PRIZE_FINISH_AT + " VARCHAR, "
                + KEY_PRIZE_URL_IMAGE + " VARCHAR, "
                + KEY_PRIZE_URL_WEB + " VARCHAR, "
                + KEY_PRIZE_ACTIVE + " INTEGER, "
                + KEY_PRIZE_CREATED + " DATETIME, "
                + KEY_PRIZE_MODIFIED + " DATETIME, "
                + KEY_PRIZE_USER_POINTS + " VARCHAR "
                + ")";
        db.execSQL(CREAR_TABLA_PRIZES);
    }

    // ************************************** PROMOS

    public void addPromo(Promo promo) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // The insert is committed only if setTransactionSuccessful is reached. On any exception,
        // endTransaction rolls back, and the caller, given a void method, gets nothing but the log
        // line.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PROMOS_ID, promo.id);
            values.put(KEY_PROMOS_ASOCIACION_ID, promo.asociacion_id);
            values.put(KEY_PROMOS_COMERCIO_ID, promo.comercio_id);
            values.put(KEY_PROMOS_NAME, promo.name);
            values.put(KEY_PROMOS_DESCRIPTION, promo.description);
            values.put(KEY_PROMOS_URL_IMAGE, promo.url_image);
            values.put(KEY_PROMOS_OWNER, promo.owner);
            values.put(KEY_PROMOS_TYPE, promo.type);
            values.put(KEY_PROMOS_EURO_TO_POINT, promo.euro_to_point);
            values.put(KEY_PROMOS_ORDER_TO_POINT, promo.order_to_point);
            values.put(KEY_PROMOS_PARTICIPATION, promo.participation);
            values.put(KEY_PROMOS_SCANS_USER, promo.scans_user);
            values.put(KEY_PROMOS_SCANS_USER_DAY, promo.scans_user_day);
            values.put(KEY_PROMOS_SCANS_COMERCIO, promo.scans_comercio);
            values.put(KEY_PROMOS_START_AT, promo.start_at);
            values.put(KEY_PROMOS_FINISH_AT, promo.finish_at);
            values.put(KEY_PROMOS_PUBLICATION_DATE, promo.publication_date);
            values.put(KEY_PROMOS_PRIVATE, promo.private_promo);
            values.put(KEY_PROMOS_ACTIVE, promo.active);
            values.put(KEY_PROMOS_CREATED, promo.created);
            values.put(KEY_PROMOS_MODIFIED, promo.modified);
            values.put(KEY_PROMOS_DELETED, promo.deleted);
            values.put(KEY_PROMOS_POINTS, promo.points);
            values.put(KEY_PROMOS_MONEY, promo.money);
            values.put(KEY_PROMOS_SCANS, promo.scans);
            values.put(KEY_PROMOS_COMERCIOS, promo.comercios);

            // insertOrThrow raises on a constraint failure such as an id that is already stored.
            // The existing row then keeps its old values. Callers can check existePromo first and
            // pick updatePromo for known ids.
            db.insertOrThrow(TABLE_PROMOS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error Promo", "Error while trying to add promo to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites every column of the row whose id equals promo.id, writing the id back with the
     * same value. A null field in the model sets its column to NULL; fields are not merged with
     * what is stored.
     */
    public void updatePromo(Promo promo) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PROMOS_ID, promo.id);
            values.put(KEY_PROMOS_ASOCIACION_ID, promo.asociacion_id);
            values.put(KEY_PROMOS_COMERCIO_ID, promo.comercio_id);
            values.put(KEY_PROMOS_NAME, promo.name);
            values.put(KEY_PROMOS_DESCRIPTION, promo.description);
            values.put(KEY_PROMOS_URL_IMAGE, promo.url_image);
            values.put(KEY_PROMOS_OWNER, promo.owner);
            values.put(KEY_PROMOS_TYPE, promo.type);
            values.put(KEY_PROMOS_EURO_TO_POINT, promo.euro_to_point);
            values.put(KEY_PROMOS_ORDER_TO_POINT, promo.order_to_point);
            values.put(KEY_PROMOS_PARTICIPATION, promo.participation);
            values.put(KEY_PROMOS_SCANS_USER, promo.scans_user);
            values.put(KEY_PROMOS_SCANS_USER_DAY, promo.scans_user_day);
            values.put(KEY_PROMOS_SCANS_COMERCIO, promo.scans_comercio);
            values.put(KEY_PROMOS_START_AT, promo.start_at);
            values.put(KEY_PROMOS_FINISH_AT, promo.finish_at);
            values.put(KEY_PROMOS_PUBLICATION_DATE, promo.publication_date);
            values.put(KEY_PROMOS_PRIVATE, promo.private_promo);
            values.put(KEY_PROMOS_ACTIVE, promo.active);
            values.put(KEY_PROMOS_CREATED, promo.created);
            values.put(KEY_PROMOS_MODIFIED, promo.modified);
            values.put(KEY_PROMOS_DELETED, promo.deleted);
            values.put(KEY_PROMOS_POINTS, promo.points);
            values.put(KEY_PROMOS_MONEY, promo.money);
            values.put(KEY_PROMOS_SCANS, promo.scans);
            values.put(KEY_PROMOS_COMERCIOS, promo.comercios);

            // Updating row
            db.update(TABLE_PROMOS, values, KEY_PROMOS_ID + " = ?", new String[] { promo.id });
            // update returns the number of changed rows and that number is ignored. Updating a
            // promo that is not stored changes nothing and still commits an empty transaction.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error promo", "Error while trying to update promo to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * An unknown id deletes zero rows without error. Prizes whose promo id points here are left in
     * place.
     */
    public void deletePromo(String idPromo) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_PROMOS, KEY_PROMOS_ID + " = ?", new String[] { idPromo });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error promo", "Error while trying to delete promo to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Keeps only the promos of the given commerce: the <> filter deletes every row whose commerce
     * id differs. Rows with a NULL commerce id survive, since NULL <> x is not true in SQL. With
     * promos stored for commerces A and B, passing A removes B's promos and keeps A's.
     */
    public void deletePromos(String comercioPublico) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_PROMOS, KEY_PROMOS_COMERCIO_ID + " <> ?", new String[] { comercioPublico });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error promo", "Error while trying to delete promo to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * String.valueOf on a null id yields the four-letter text null, so a null argument only
     * matches a row whose id is that text and normally returns false.
     */
    public boolean existePromo(String idPromo) {
        // Select All Query
        String POST_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_PROMOS, KEY_PROMOS_ID);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(POST_SELECT_QUERY, new String[] { String.valueOf(idPromo) });

        // The id is the primary key, so the count is 0 or 1. The cursor is fully fetched only to
        // count it, and it is closed before the result is returned.
        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0;
    }

    /**
     * Returns only promos in force now. A promo qualifies when deleted is NULL, active equals 1
     * and the current moment lies between start and finish, both ends inclusive. datetime('now')
     * is UTC text shaped 'YYYY-MM-DD HH:MM:SS', and the columns compare with it as strings. Rows
     * whose times use another layout or another zone fall in or out of the window by string order
     * alone. A NULL start or finish never matches, so such promos are left out.
     */
    public ArrayList<Promo> getPromos() {
        ArrayList<Promo> promos = new ArrayList<>();

        // Select All Query
        String POST_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s IS NULL AND %s = 1 AND %s >= datetime('now') AND %s <= datetime('now')", TABLE_PROMOS, KEY_PROMOS_DELETED, KEY_PROMOS_ACTIVE, KEY_PROMOS_FINISH_AT, KEY_PROMOS_START_AT);

        SQLiteDatabase db = this.getReadableDatabase();
        // The query has no placeholders, so no bind arguments are passed.
        Cursor cursor = db.rawQuery(POST_SELECT_QUERY, null);
        try {
            // moveToFirst is false on an empty result, which leaves the list empty; the method
            // returns an empty list, never null.
            if (cursor.moveToFirst()) {
                do {
                    // Every column is looked up by its constant name. getColumnIndex gives -1 for
                    // a name missing from the result, and reading index -1 throws, which the catch
                    // turns into an early return.
                    String id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_ID));
                    String asociacion_id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_ASOCIACION_ID));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_COMERCIO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_DESCRIPTION));
                    String url_image = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_URL_IMAGE));
                    String owner = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_OWNER));
                    String type = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_TYPE));
                    String euro_to_point = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_EURO_TO_POINT));
                    String order_to_point = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_ORDER_TO_POINT));
                    // participation, private and active are read as ints and handed to the Promo
                    // constructor as they are stored; the other promo fields stay strings.
                    int participation = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_PARTICIPATION));
                    String scans_user = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_SCANS_USER));
                    String scans_user_day = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_SCANS_USER_DAY));
                    String scans_comercio = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_SCANS_COMERCIO));
                    String start_at = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_FINISH_AT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_PUBLICATION_DATE));
                    int private_promo = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_PRIVATE));
                    int active = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_ACTIVE));
                    String created = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_DELETED));
                    String points = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_POINTS));
                    String money = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_MONEY));
                    String scans = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_SCANS));
                    String comercios = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_COMERCIOS));

                    // Arguments are positional and must follow the Promo constructor's parameter
                    // order exactly. Swapping two String arguments would compile and silently mix
                    // up fields.
                    Promo nuevaPromo = new Promo(id, asociacion_id, comercio_id, name, description, url_image, owner, type,
                            euro_to_point, order_to_point, participation, scans_user, scans_user_day, scans_comercio,
                            start_at, finish_at, publication_date , private_promo, active,
                            created, modified, deleted, points, money, scans, comercios);
                    promos.add(nuevaPromo);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception stops the loop. The promos built before it are still returned, so a
            // caller cannot tell a partial list from a complete one.
            Log.e("Error promos", "Error getPromos");
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return promos;
    }

    /**
     * Returns null when no row matches or when reading fails. The loop would keep the last row,
     * but the primary key allows at most one.
     */
    public Promo getPromoById(String idPromo) {
        Promo promo = null;

        // Select All Query
        String PROMO_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? ", TABLE_PROMOS, KEY_PROMOS_ID);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(PROMO_SELECT_QUERY, new String[] { String.valueOf(idPromo) });
        try {
            // With one row the do-while body runs once and moveToNext then returns false.
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_ID));
                    String asociacion_id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_ASOCIACION_ID));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_COMERCIO_ID));
                    String name = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_DESCRIPTION));
                    String url_image = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_URL_IMAGE));
                    String owner = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_OWNER));
                    String type = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_TYPE));
                    String euro_to_point = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_EURO_TO_POINT));
                    String order_to_point = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_ORDER_TO_POINT));
                    int participation = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_PARTICIPATION));
                    String scans_user = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_SCANS_USER));
                    String scans_user_day = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_SCANS_USER_DAY));
                    String scans_comercio = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_SCANS_COMERCIO));
                    String start_at = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_FINISH_AT));
                    String publication_date = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_PUBLICATION_DATE));
                    int private_promo = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_PRIVATE));
                    int active = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_ACTIVE));
                    String created = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_MODIFIED));
                    String deleted = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_DELETED));
                    String points = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_POINTS));
                    String money = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_MONEY));
                    String scans = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_SCANS));
                    String comercios = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PROMOS_COMERCIOS));

                    promo = new Promo(id, asociacion_id, comercio_id, name, description, url_image, owner, type,
                            euro_to_point, order_to_point, participation, scans_user, scans_user_day, scans_comercio,
                            start_at, finish_at, publication_date , private_promo, active,
                            created, modified, deleted, points, money, scans, comercios);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error promo", "Error getPromoById");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return promo;
    }

    /**
     * Uses the same filter as getPromos, so it returns true exactly when getPromos would return at
     * least one promo, read errors aside.
     */
    public boolean hasPromos() {
        // Select All Query
        String POST_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s IS NULL AND %s = 1 AND %s >= datetime('now') AND %s <= datetime('now')", TABLE_PROMOS, KEY_PROMOS_DELETED, KEY_PROMOS_ACTIVE, KEY_PROMOS_FINISH_AT, KEY_PROMOS_START_AT);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(POST_SELECT_QUERY, null);

        // Only the size of the result is used; its rows are never read before the cursor is
        // closed.
        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0;
    }

    // ************************************** SCANS

    public void addScan(Scan scan) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // Same transaction pattern as addPromo: commit only when no exception escapes, otherwise
        // roll back and log.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SCAN_ID, scan.id);
            values.put(KEY_SCAN_ID_PROMO, scan.promo_id);
            values.put(KEY_SCAN_USER_TOKEN, scan.user_token);
            values.put(KEY_SCAN_COMERCIO_ID, scan.comercio_id);
            values.put(KEY_SCAN_MONEY, scan.money);
            values.put(KEY_SCAN_POINTS, scan.points);
            values.put(KEY_SCAN_CREATED, scan.created);

            // A scan whose id is already stored makes this throw. The old row stays and the
            // failure only reaches the log.
            db.insertOrThrow(TABLE_SCANS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error scan", "Error while trying to add scan to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites all seven columns of the scan whose id equals scan.id; null fields become NULL in
     * the row.
     */
    public void updateScan(Scan scan) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SCAN_ID, scan.id);
            values.put(KEY_SCAN_ID_PROMO, scan.promo_id);
            values.put(KEY_SCAN_USER_TOKEN, scan.user_token);
            values.put(KEY_SCAN_COMERCIO_ID, scan.comercio_id);
            values.put(KEY_SCAN_MONEY, scan.money);
            values.put(KEY_SCAN_POINTS, scan.points);
            values.put(KEY_SCAN_CREATED, scan.created);

            // Updating row
            db.update(TABLE_SCANS, values, KEY_SCAN_ID + " = ?", new String[] { scan.id });
            // An id that is not stored updates zero rows; the count is ignored, so the call
            // quietly changes nothing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error scan", "Error while trying to update scan to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deleting a missing id removes zero rows and is not treated as an error.
     */
    public void deleteScan(String idScan) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_SCANS, KEY_SCAN_ID + " = ?", new String[] { idScan });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error scan", "Error while trying to delete scan to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Keeps only scans of the given commerce: every row whose commerce id differs is deleted,
     * while rows with a NULL commerce id stay, as NULL <> x is not true.
     */
    public void deleteScans(String comercioPublico) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_SCANS, KEY_SCAN_COMERCIO_ID + " <> ?", new String[] { comercioPublico });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error scan", "Error while trying to delete scan to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null id is turned into the text null by String.valueOf, so it normally finds nothing.
     */
    public boolean existeScan(String idScan) {
        // Select All Query
        String POST_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_SCANS, KEY_SCAN_ID);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(POST_SELECT_QUERY, new String[] { String.valueOf(idScan) });

        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0;
    }

    /**
     * Returns every stored scan with no filter. There is no ORDER BY, so the row order is whatever
     * SQLite yields.
     */
    public ArrayList<Scan> getScans() {
        ArrayList<Scan> scans = new ArrayList<>();

        // Select All Query
        String POST_SELECT_QUERY = String.format("SELECT * FROM %s", TABLE_SCANS);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(POST_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_SCAN_ID));
                    String promo_id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_SCAN_ID_PROMO));
                    String user_token = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_SCAN_USER_TOKEN));
                    String comercio_id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_SCAN_COMERCIO_ID));
                    String money = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_SCAN_MONEY));
                    String points = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_SCAN_POINTS));
                    String created = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_SCAN_CREATED));

                    // Constructor arguments are positional; they must match the Scan constructor's
                    // parameter order.
                    Scan nuevoScan = new Scan(id, promo_id, user_token, comercio_id, money, points, created);
                    scans.add(nuevoScan);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error scans", "Error getScans");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return scans;
    }

    /**
     * True when the scans table holds at least one row, the same condition under which getScans
     * returns a non-empty list.
     */
    public boolean hasScans() {
        // Select All Query
        String POST_SELECT_QUERY = String.format("SELECT * FROM %s", TABLE_SCANS);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(POST_SELECT_QUERY, null);

        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0;
    }

    // ************************************** DATOS COMERCIO

    public void addComercio(Comercio comercio) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // Single insert in a transaction that commits only if no exception is thrown.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_DATOS_COMERCIO_ID, comercio.id);
            values.put(KEY_DATOS_COMERCIO_NOMBRE_PUBLICO, comercio.nombre_publico);
            values.put(KEY_DATOS_COMERCIO_DOMICILIO, comercio.domicilio);
            values.put(KEY_DATOS_COMERCIO_IMAGEN, comercio.imagen);

            // A repeated commerce id makes insertOrThrow fail on the primary key; the existing
            // commerce stays unchanged.
            db.insertOrThrow(TABLE_DATOS_COMERCIO, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error comercio", "Error while trying to add comercio to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites name, address and image of the commerce whose id equals comercio.id; a missing id
     * updates nothing.
     */
    public void updateComercio(Comercio comercio) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_DATOS_COMERCIO_ID, comercio.id);
            values.put(KEY_DATOS_COMERCIO_NOMBRE_PUBLICO, comercio.nombre_publico);
            values.put(KEY_DATOS_COMERCIO_DOMICILIO, comercio.domicilio);
            values.put(KEY_DATOS_COMERCIO_IMAGEN, comercio.imagen);

            // Updating row
            db.update(TABLE_DATOS_COMERCIO, values, KEY_DATOS_COMERCIO_ID + " = ?", new String[] { comercio.id });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error comercio", "Error while trying to update comercio to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Empties the commerce table, then the scans and promos tables, each in its own transaction. A
     * failure in one step does not undo a step already committed. Prizes are not touched.
     */
    public void deleteAllComercios() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_DATOS_COMERCIO, null, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error comercio", "Error while trying to delete comercio to database");
        } finally {
            db.endTransaction();
        }

        // Scans are cleared before promos; the two calls are independent, as no foreign keys link
        // these tables.
        deleteAllScans();
        deleteAllPromos();
    }

    /**
     * Removes every promo, active or not, in one delete statement.
     */
    public void deleteAllPromos() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_PROMOS, null, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error promo", "Error while trying to delete promo to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every scan in one delete statement.
     */
    public void deleteAllScans() {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_SCANS, null, null);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error scan", "Error while trying to delete scan to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one commerce row only. Its scans and promos stay, unlike in deleteComercios.
     */
    public void deleteComercio(String idComercio) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_DATOS_COMERCIO, KEY_DATOS_COMERCIO_ID + " = ?", new String[] { idComercio });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error comercio", "Error while trying to delete comercio to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Keeps only the commerce with the given id, then applies the same <> filter to scans and
     * promos. Afterwards the three tables hold data for that commerce alone, apart from scans and
     * promos whose commerce id is NULL. Each delete runs in its own transaction.
     */
    public void deleteComercios(String comercioPublico) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_DATOS_COMERCIO, KEY_DATOS_COMERCIO_ID + " <> ?", new String[] { comercioPublico });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error comercio", "Error while trying to delete comercio to database");
        } finally {
            db.endTransaction();
        }

        // These run even when the commerce delete failed and was rolled back, since the catch
        // above only logs.
        deleteScans(comercioPublico);
        deletePromos(comercioPublico);
    }

    /**
     * The id is the primary key, so this is a 0-or-1 lookup. A null argument is searched for as
     * the text null.
     */
    public boolean existeComercio(String comercioPublico) {
        // Select All Query
        String POST_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_DATOS_COMERCIO, KEY_DATOS_COMERCIO_ID);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(POST_SELECT_QUERY, new String[] { String.valueOf(comercioPublico) });

        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0;
    }

    /**
     * Returns null when the id is not stored or reading fails. The loop would keep the last row,
     * but the primary key allows only one.
     */
    public Comercio getDatosComercio(String comercioPublico) {
        Comercio comercio = null;

        // Select All Query
        String COMERCIO_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_DATOS_COMERCIO, KEY_DATOS_COMERCIO_ID);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(COMERCIO_SELECT_QUERY, new String[] { String.valueOf(comercioPublico) });
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_DATOS_COMERCIO_ID));
                    String nombre_publico = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_DATOS_COMERCIO_NOMBRE_PUBLICO));
                    String domicilio = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_DATOS_COMERCIO_DOMICILIO));
                    String imagen = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_DATOS_COMERCIO_IMAGEN));

                    // The Comercio constructor takes the image before the address, the reverse of
                    // the column constants; keep that order when changing this call.
                    comercio = new Comercio(id, nombre_publico, imagen, domicilio);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error scans", "Error getScans");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return comercio;
    }

    /**
     * Sorted by public name with SQLite's default BINARY collation. Uppercase letters sort before
     * lowercase ones, accented letters come after plain ASCII, and NULL names come first.
     */
    public ArrayList<Comercio> getComercios() {
        ArrayList<Comercio> comercios = new ArrayList<>();

        // Select All Query
        String COMERCIO_SELECT_QUERY = String.format("SELECT * FROM %s ORDER BY %s", TABLE_DATOS_COMERCIO, KEY_DATOS_COMERCIO_NOMBRE_PUBLICO);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(COMERCIO_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_DATOS_COMERCIO_ID));
                    String nombre_publico = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_DATOS_COMERCIO_NOMBRE_PUBLICO));
                    String domicilio = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_DATOS_COMERCIO_DOMICILIO));
                    String imagen = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_DATOS_COMERCIO_IMAGEN));

                    Comercio nuevoComercio = new Comercio(id, nombre_publico, imagen, domicilio);
                    comercios.add(nuevoComercio);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error comercios", "Error getComercios");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return comercios;
    }

    /**
     * True only with two or more commerces: an empty table or a single row gives false, two rows
     * give true.
     */
    public boolean hayVariosComercios() {
        // Select All Query
        String LOCAL_SELECT_QUERY = String.format("SELECT * FROM %s ORDER BY %s", TABLE_DATOS_COMERCIO, KEY_DATOS_COMERCIO_NOMBRE_PUBLICO);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(LOCAL_SELECT_QUERY, null);

        int count = cursor.getCount();

        // No null check is needed before closing, since rawQuery returns a cursor or throws.
        cursor.close();

        return count > 1;
    }

    // ************************************** PRIZES

    public void addPrize(Prize prizes) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        // Single-prize insert under the same commit-or-roll-back pattern as the other add methods.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PRIZE_ID, prizes.id);
            values.put(KEY_PRIZE_PROMO_ID, prizes.promo_id);
            values.put(KEY_PRIZE_PROMO_NAME, prizes.promo_name);
            values.put(KEY_PRIZE_NAME, prizes.name);
            values.put(KEY_PRIZE_DESCRIPTION, prizes.description);
            values.put(KEY_PRIZE_TYPE, prizes.type);
            values.put(KEY_PRIZE_POINTS, prizes.points);
            values.put(KEY_PRIZE_PARTICIPATIONS, prizes.participations);
            values.put(KEY_PRIZE_START_AT, prizes.start_at);
            values.put(KEY_PRIZE_FINISH_AT, prizes.finish_at);
            values.put(KEY_PRIZE_URL_IMAGE, prizes.url_image);
            values.put(KEY_PRIZE_URL_WEB, prizes.url_web);
            values.put(KEY_PRIZE_ACTIVE, prizes.active);
            values.put(KEY_PRIZE_CREATED, prizes.created);
            values.put(KEY_PRIZE_MODIFIED, prizes.modified);
            values.put(KEY_PRIZE_USER_POINTS, prizes.user_point_for_prize);

            // A prize id already stored makes this throw; the old prize stays and only the log
            // records it.
            db.insertOrThrow(TABLE_PRIZES, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error prize", "Error while trying to add prize to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All inserts share one transaction. If any insert throws, for example the third of five
     * prizes has an id already stored, setTransactionSuccessful is skipped. endTransaction then
     * rolls back the two inserted before it as well. An empty list commits an empty transaction.
     */
    public void addPrizes(ArrayList<Prize> prizes) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // One ContentValues object serves every prize. Each pass overwrites all sixteen keys,
            // so no value from the previous prize carries over.
            ContentValues values = new ContentValues();
            for (Prize prize : prizes) {
                values.put(KEY_PRIZE_ID, prize.id);
                values.put(KEY_PRIZE_PROMO_ID, prize.promo_id);
                values.put(KEY_PRIZE_PROMO_NAME, prize.promo_name);
                values.put(KEY_PRIZE_NAME, prize.name);
                values.put(KEY_PRIZE_DESCRIPTION, prize.description);
                values.put(KEY_PRIZE_TYPE, prize.type);
                values.put(KEY_PRIZE_POINTS, prize.points);
                values.put(KEY_PRIZE_PARTICIPATIONS, prize.participations);
                values.put(KEY_PRIZE_START_AT, prize.start_at);
                values.put(KEY_PRIZE_FINISH_AT, prize.finish_at);
                values.put(KEY_PRIZE_URL_IMAGE, prize.url_image);
                values.put(KEY_PRIZE_URL_WEB, prize.url_web);
                values.put(KEY_PRIZE_ACTIVE, prize.active);
                values.put(KEY_PRIZE_CREATED, prize.created);
                values.put(KEY_PRIZE_MODIFIED, prize.modified);
                values.put(KEY_PRIZE_USER_POINTS, prize.user_point_for_prize);

                db.insertOrThrow(TABLE_PRIZES, null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error prizes", "Error while trying to add prizes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Overwrites all columns of the prize whose id equals prizes.id; nothing changes if that id is
     * not stored.
     */
    public void updatePrize(Prize prizes) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PRIZE_ID, prizes.id);
            values.put(KEY_PRIZE_PROMO_ID, prizes.promo_id);
            values.put(KEY_PRIZE_PROMO_NAME, prizes.promo_name);
            values.put(KEY_PRIZE_NAME, prizes.name);
            values.put(KEY_PRIZE_DESCRIPTION, prizes.description);
            values.put(KEY_PRIZE_TYPE, prizes.type);
            values.put(KEY_PRIZE_POINTS, prizes.points);
            values.put(KEY_PRIZE_PARTICIPATIONS, prizes.participations);
            values.put(KEY_PRIZE_START_AT, prizes.start_at);
            values.put(KEY_PRIZE_FINISH_AT, prizes.finish_at);
            values.put(KEY_PRIZE_URL_IMAGE, prizes.url_image);
            values.put(KEY_PRIZE_URL_WEB, prizes.url_web);
            values.put(KEY_PRIZE_ACTIVE, prizes.active);
            values.put(KEY_PRIZE_CREATED, prizes.created);
            values.put(KEY_PRIZE_MODIFIED, prizes.modified);
            values.put(KEY_PRIZE_USER_POINTS, prizes.user_point_for_prize);

            // Updating row
            db.update(TABLE_PRIZES, values, KEY_PRIZE_ID + " = ?", new String[] { prizes.id });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error prize", "Error while trying to update prize to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All updates commit together or not at all. Ids that are not stored update zero rows without
     * aborting the batch, so only an exception rolls the others back.
     */
    public void updatePrizes(ArrayList<Prize> prizes) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // Reused like in addPrizes; every key is set again for each prize before its update.
            ContentValues values = new ContentValues();
            for (Prize prize : prizes) {
                values.put(KEY_PRIZE_ID, prize.id);
                values.put(KEY_PRIZE_PROMO_ID, prize.promo_id);
                values.put(KEY_PRIZE_PROMO_NAME, prize.promo_name);
                values.put(KEY_PRIZE_NAME, prize.name);
                values.put(KEY_PRIZE_DESCRIPTION, prize.description);
                values.put(KEY_PRIZE_TYPE, prize.type);
                values.put(KEY_PRIZE_POINTS, prize.points);
                values.put(KEY_PRIZE_PARTICIPATIONS, prize.participations);
                values.put(KEY_PRIZE_START_AT, prize.start_at);
                values.put(KEY_PRIZE_FINISH_AT, prize.finish_at);
                values.put(KEY_PRIZE_URL_IMAGE, prize.url_image);
                values.put(KEY_PRIZE_URL_WEB, prize.url_web);
                values.put(KEY_PRIZE_ACTIVE, prize.active);
                values.put(KEY_PRIZE_CREATED, prize.created);
                values.put(KEY_PRIZE_MODIFIED, prize.modified);
                values.put(KEY_PRIZE_USER_POINTS, prize.user_point_for_prize);

                // Updating row
                db.update(TABLE_PRIZES, values, KEY_PRIZE_ID + " = ?", new String[] { prize.id });
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error prizes", "Error while trying to update prizes to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes one prize by id; an unknown id removes nothing and raises no error.
     */
    public void deletePrize(String idPrize) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_PRIZES, KEY_PRIZE_ID + " = ?", new String[] { idPrize });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error prize", "Error while trying to delete prize to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every prize whose promo id equals the argument; a promo with no prizes simply
     * deletes zero rows.
     */
    public void deletePrizesFromPromo(String idPromo) {
        // Create and/or open the database for writing
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            db.delete(TABLE_PRIZES, KEY_PRIZE_PROMO_ID + " = ?", new String[] { idPromo });

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error prize", "Error while trying to delete prize to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Prize ids are the primary key, so the count is 0 or 1. A null id is searched for as the text
     * null.
     */
    public boolean existePrize(String idPrize) {
        // Select All Query
        String POST_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_PRIZES, KEY_PRIZE_ID);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(POST_SELECT_QUERY, new String[] { String.valueOf(idPrize) });

        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0;
    }

    /**
     * Returns all prizes of one promo whatever their active flag or dates, in no set order; the
     * list is empty when the promo has none.
     */
    public ArrayList<Prize> getPrizesFromPromo(String idPromo) {
        ArrayList<Prize> prizes = new ArrayList<>();

        // Select All Query
        String PRIZE_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_PRIZES, KEY_PRIZE_PROMO_ID);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(PRIZE_SELECT_QUERY, new String[] { String.valueOf(idPromo) });
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_ID));
                    String promo_id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_PROMO_ID));
                    String promo_name = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_PROMO_NAME));
                    String name = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_DESCRIPTION));
                    int type = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_TYPE));
                    int points = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_POINTS));
                    int participations = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_PARTICIPATIONS));
                    String start_at = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_FINISH_AT));
                    String url_image = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_URL_IMAGE));
                    String url_web = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_URL_WEB));
                    // Only a stored 1 reads as active; any other stored number gives false.
                    boolean active = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_ACTIVE)) == 1;
                    String created = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_MODIFIED));
                    // User points come back as the text stored, not parsed into a number.
                    String user_points = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_USER_POINTS));

                    Prize nuevoPrize = new Prize(id, promo_id, promo_name, name, description, type, points, participations,
                            start_at, finish_at, url_image, url_web, active, created, modified, user_points);

                    prizes.add(nuevoPrize);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error getPrizesPromo", "Error getPrizes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return prizes;
    }

    /**
     * Returns every stored prize across all promos, with no filter and no set order.
     */
    public ArrayList<Prize> getAllPrizes() {
        ArrayList<Prize> prizes = new ArrayList<>();

        // Select All Query
        String PRIZE_SELECT_QUERY = String.format("SELECT * FROM %s", TABLE_PRIZES);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(PRIZE_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_ID));
                    String promo_id = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_PROMO_ID));
                    String promo_name = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_PROMO_NAME));
                    String name = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_NAME));
                    String description = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_DESCRIPTION));
                    int type = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_TYPE));
                    int points = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_POINTS));
                    int participations = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_PARTICIPATIONS));
                    String start_at = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_START_AT));
                    String finish_at = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_FINISH_AT));
                    String url_image = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_URL_IMAGE));
                    String url_web = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_URL_WEB));
                    boolean active = cursor.getInt(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_ACTIVE)) == 1;
                    String created = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_CREATED));
                    String modified = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_MODIFIED));
                    String user_points = cursor.getString(cursor.getColumnIndex(NegociosDatabaseHelper.KEY_PRIZE_USER_POINTS));

                    Prize nuevoPrize = new Prize(id, promo_id, promo_name, name, description, type, points, participations,
                            start_at, finish_at, url_image, url_web, active, created, modified, user_points);

                    prizes.add(nuevoPrize);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error getAllPrizes", "Error getPrizes");
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return prizes;
    }

    /**
     * True exactly when getPrizesFromPromo for the same id would return a non-empty list, read
     * errors aside.
     */
    public boolean hasPrizesFromPromo(String idPromo) {
        // Select All Query
        String POST_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_PRIZES, KEY_PRIZE_PROMO_ID);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(POST_SELECT_QUERY, new String[] { String.valueOf(idPromo) });

        int count = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return count > 0;
    }

}
