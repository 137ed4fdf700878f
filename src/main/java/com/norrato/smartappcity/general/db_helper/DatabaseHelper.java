package com.norrato.smartappcity.general.db_helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import com.norrato.smartappcity.general.models.Banner;
import com.norrato.smartappcity.general.models.Multimedia;
import com.norrato.smartappcity.general.models.MultimediaCategories;
import com.norrato.smartappcity.general.models.MultimediaCategoriesElement;
import com.norrato.smartappcity.intro.models.ScreenIntro;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;
import com.norrato.smartappcity.pharmacies.models.PharmacySchedule;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * This is the file name inside the app's database directory, and it is reused as the name of
     * the external copy. Renaming it makes existing installs open a new empty file, so onCreate
     * runs again.
     */
    protected static String DATABASE_NAME = "localDataBase";
    /**
     * Passed to SQLiteOpenHelper. Raising it makes existing installs take the upgrade path on
     * their next open instead of onCreate, so a schema change made in onCreate also needs matching
     * upgrade steps.
     */
    public static int DATABASE_VERSION = 8;
    protected static DatabaseHelper instance;

    private SQLiteDatabase database;
    private Context context;

    /**
     * Synchronized so that two threads calling at once cannot each build an instance. Only the
     * Context from the first call is stored; later calls ignore theirs, and the helper holds that
     * first context for the rest of the process.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Callers go through getHelper. The file is not opened here; SQLiteOpenHelper opens it on the
     * first getWritableDatabase or getReadableDatabase call.
     */
    protected DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Copies the local database file to "files/" on external storage
    public void copiarBaseDatosExterno(Context context) {

        //creamos el directorio para la BD
        String DB_PATH = Environment.getExternalStorageDirectory() + "/files/";
        Log.d("DB_PATH_EXTERNO",DB_PATH);
        File dirPath = new File(DB_PATH);
        // The result of mkdirs is not checked. If the directory cannot be made, the
        // FileOutputStream below throws and the catch block handles it.
        if ((!dirPath.exists()))
            dirPath.mkdirs();


        InputStream myInput = null;
        OutputStream myOutput = null;

        try {
            //abrimos la BD que está en la ruta
            String path = context.getDatabasePath(DATABASE_NAME).getPath();
            Log.d("DB_PATH_BD",path);
            myInput = new FileInputStream(path);

            //creamos el archivo de la nueva BD
            String outFileName = DB_PATH + DATABASE_NAME;
            //abrimos el archivo para escritura
            myOutput = new FileOutputStream(outFileName);
            //transferimos los bytes
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Writing only length bytes
            // keeps the last short block from being padded. For example, a 2500-byte file is
            // written as 1024, 1024 and 452 bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Flushing and closing happen only when every byte was copied. On an exception,
            // control jumps straight to the catch.
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (Exception e) {
            // Any failure, such as a missing source file or an unwritable target, is only logged.
            // The caller gets no signal, and a partly written copy can remain.
            e.printStackTrace();
        }
    }


    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, inside a
     * transaction. If any step throws, the whole creation rolls back and is attempted again on the
     * next open. A table that is not created here is missing on fresh installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        DB_Menu.createTablesMenu(db);
        DB_Banner.createTableBanners(db);
        DB_New.createTableNews(db);
        DB_Comment.createTableComments(db);
        DB_Multimedia.createTableMultimedia(db);
        DB_MultimediaCategory.createTableMultimediaCategories(db);
        DB_MultimediaCategoryElement.createTableElementMultimediaCategories(db);
        DB_Setting.createTableSettings(db);
        DB_Favorites.createTableFavorites(db);
        DB_Publication.createTablePublications(db);
        DB_Bus.createTablesBuses(db);
        DB_GasStations.createAllTablesGasStations(db);
        DB_HighlightOrderFrontItems.createAllTablesFrontItems(db);
        DB_Thematic.createAllTablesThematics(db);
        DB_Event.createAllTablesEvents(db);
        DB_Place.createAllTablesPlaces(db);
        DB_Suggestions.createAllTablesSuggestions(db);
        DB_Commerce.createAllTablesCommerces(db);
        DB_Emoji.createTableEmojis(db);
        DB_Emergencies.createTableEmergencies(db);
        DB_Radar.createTableRadars(db);
        DB_TrafficCam.createTableTrafficCams(db);
        DB_Notification.createTableNotifications(db);
        DB_WifiZone.createTableWifiZones(db);
        DB_Info.createTableInfo(db);
        DB_Notice.createTableNotices(db);
        DB_Pharmacy.createAllTablesPharmacies(db);
        DB_ScreensIntro.createTableIntro(db);
        DB_BrotherhoodAndProcession.createAllTablesBrotherhoodAndProcession(db);
        DB_HealthyRoute.createAllTablesHealthyRoutes(db);
        DB_TouristRoute.createAllTablesTouristRoutes(db);
        DB_Parking.createAllTablesParkings(db);
        DB_LogroDeporte.createTableLogroDeporte(db);
        DB_ExternalLinks.createTableExternalLinks(db);
        DB_HighlightContent.createAllTablesHighlightContent(db);
        DB_CartoDB.createTableCartoDbEvents(db);
        DB_VirtualVisit.createTableVirtualVisits(db);
        DB_Object3D.createTableObjects3D(db);
        DB_Poll.createAllTablesPolls(db);
        DB_ImageRecognition.createTableImageRecognition(db);


    }

    /**
     * The field keeps the writable database. The other methods fetch their own through
     * getWritableDatabase or getReadableDatabase, and SQLiteOpenHelper returns its cached open
     * connection, so calling open() first is not required for them.
     */
    public void open() throws SQLException {
        database = this.getWritableDatabase();
    }


    //region Table Multimedia
    public void addMultimedia(Multimedia multimedia) {

        // Unlike the LogroUser, pharmacy, intro and banner sections, the multimedia and category
        // methods call through once with no retry, so any exception reaches the caller directly.
        DB_Multimedia.addMultimedia(multimedia, this.getWritableDatabase());
    }

    public void addMultimedias(ArrayList<Multimedia> multimedias) {

        DB_Multimedia.addMultimedias(multimedias, this.getWritableDatabase());
    }

    public void updateMultimedia(Multimedia multimedia) {

        DB_Multimedia.updateMultimedia(multimedia, this.getWritableDatabase());
    }

    public void deleteMultimedia(int multimedia_id) {

        DB_Multimedia.deleteMultimedia(multimedia_id, this.getWritableDatabase());
    }

    public boolean existeMultimedia(int multimedia_id) {

        // getReadableDatabase normally returns the same writable connection. It falls back to a
        // read-only one only when the file cannot be opened for writing.
        return DB_Multimedia.existeMultimedia(multimedia_id, this.getReadableDatabase());
    }

    public ArrayList<Multimedia> getMultimedias() {

        return DB_Multimedia.getMultimedias(this.getReadableDatabase());
    }

    public Multimedia getMultimediaById(int multimedia_id) {

        return DB_Multimedia.getMultimediaById(multimedia_id, this.getReadableDatabase());
    }

    public ArrayList<Multimedia> getMultimediasByIdElement(String id_element) {

        return DB_Multimedia.getMultimediasByIdElement(id_element, this.getReadableDatabase());
    }

    public ArrayList<Multimedia> getMultimediasByIdElementAndType(String id_element, String type) {

        // The type is appended to the element id with no separator and looked up as a single id,
        // e.g. "12" and "video" query "12video". It only matches rows stored under that combined
        // id.
        return DB_Multimedia.getMultimediasByIdElement(id_element+type, this.getReadableDatabase());
    }

    public ArrayList<Multimedia> getMultimediasByCategoryAndElement(int category_id, String id_element) {

        return DB_Multimedia.getMultimediasByCategoryAndElement(category_id, id_element, this.getReadableDatabase());
    }

    /**
     * The parameter order differs from getMultimediasByCategoryAndElement: element id comes first
     * and category second. The type is glued onto the element id as above.
     */
    public ArrayList<Multimedia> getMultimediasByCategoryAndElementAndType(String id_element, int category_id,String type) {

        return DB_Multimedia.getMultimediasByCategoryAndElement(category_id, id_element+type, this.getReadableDatabase());
    }


    //endregion

    //region Table MultimediaCategory
    public void addMultimediaCategory(MultimediaCategories multimedia_category) {

        DB_MultimediaCategory.addMultimediaCategory(multimedia_category, this.getWritableDatabase());
    }

    public void addMultimediaCategories(ArrayList<MultimediaCategories> multimedia_categories) {

        DB_MultimediaCategory.addMultimediaCategories(multimedia_categories, this.getWritableDatabase());
    }

    public void updateMultimediaCategory(MultimediaCategories multimedia_category) {

        DB_MultimediaCategory.updateMultimediaCategory(multimedia_category, this.getWritableDatabase());
    }

    public void deleteMultimediaCategory(int multimedia_category_id) {

        DB_MultimediaCategory.deleteMultimediaCategory(multimedia_category_id, this.getWritableDatabase());
    }

    public void deleteVariousMultimediaCategory(String id_invalids) {

        // id_invalids is passed unchanged as a single string; its format is whatever
        // DB_MultimediaCategory expects.
        DB_MultimediaCategory.deleteVariousMultimediaCategory(id_invalids, this.getWritableDatabase());
    }

    public boolean existeMultimediaCategory(int multimedia_category_id) {

        return DB_MultimediaCategory.existeMultimediaCategory(multimedia_category_id, this.getReadableDatabase());
    }

    public ArrayList<MultimediaCategories> getMultimediaCategories() {

        return DB_MultimediaCategory.getMultimediaCategories(this.getReadableDatabase());
    }

    public MultimediaCategories getMultimediaCategoryById(int multimedia_category_id) {

        return DB_MultimediaCategory.getMultimediaCategoryById(multimedia_category_id, this.getReadableDatabase());
    }

    public ArrayList<MultimediaCategories> getMultimediaCategoriesByIdElement(String id_element) {

        return DB_MultimediaCategory.getMultimediaCategoriesByIdElement(id_element, this.getReadableDatabase());
    }

    public ArrayList<MultimediaCategories> getMultimediaCategoriesByIdAndType(String id_element,String type) {

        // Same combined key as getMultimediasByIdElementAndType: element id followed directly by
        // type.
        return DB_MultimediaCategory.getMultimediaCategoriesByIdElement(id_element+type, this.getReadableDatabase());
    }

    //endregion

    //region Table MultimediaCategoryElement
    public void addElementMultimediaCategory(MultimediaCategoriesElement multimedia_category_element) {

        DB_MultimediaCategoryElement.addElementMultimediaCategory(multimedia_category_element, this.getWritableDatabase());
    }

    public void addElementMultimediaCategories(ArrayList<MultimediaCategoriesElement> multimedia_category_elements) {

        DB_MultimediaCategoryElement.addElementMultimediaCategories(multimedia_category_elements, this.getWritableDatabase());
    }

    public void updateElementMultimediaCategories(MultimediaCategoriesElement multimedia_category_element) {

        DB_MultimediaCategoryElement.updateElementMultimediaCategories(multimedia_category_element, this.getWritableDatabase());
    }

    public void deleteElementMultimediaCategories(MultimediaCategoriesElement multimedia_category_element) {

        DB_MultimediaCategoryElement.deleteElementMultimediaCategories(multimedia_category_element, this.getWritableDatabase());
    }

    public boolean existeElementMultimediaCategories(MultimediaCategoriesElement multimedia_category_element) {

        // This existence check asks for the writable database, unlike the other exists methods.
        // Both calls return the same cached connection when writing is possible.
        return DB_MultimediaCategoryElement.existeElementMultimediaCategories(multimedia_category_element, this.getWritableDatabase());
    }

    public void deleteElementMultimediaCategoriesByElement(String id_element) {

        DB_MultimediaCategoryElement.deleteElementMultimediaCategoriesByElement(id_element, this.getWritableDatabase());
    }

    //endregion

    //region Adaptando BBDD

    protected void updateMenuEntriesMiCloudValues(SQLiteDatabase db) {
        // These helpers use the database handed in rather than calling getWritableDatabase. That
        // lets them run inside SQLiteOpenHelper callbacks, where reopening the database throws a
        // recursive-call error.
        DB_Menu.updateMenuEntriesMiCloudValues(db);
    }

    protected void updateMenuSuggestionsUserIdValue(SQLiteDatabase db) {
        DB_Suggestions.updateMenuSuggestionsUserIdValue(db);
    }

    protected void updateMenuEntriesTranslationValues(SQLiteDatabase db) {
        DB_Menu.updateMenuEntriesTranslationValues(db);
    }

    protected void updateMenuSectionsTranslationValues(SQLiteDatabase db) {
        DB_Menu.updateMenuSectionsTranslationValues(db);
    }

    protected void updateEventSchedulesValues(SQLiteDatabase db) {
        DB_Event.updateEventSchedulesValues(db);
    }

    //endregion

    //region Table LogroUser
    public void addLogroUser(LogroUser element) {
        // The first exception is discarded and the same call is repeated once with a database
        // fetched again from SQLiteOpenHelper. If the second attempt also throws, that exception
        // reaches the caller. Nothing is undone between the attempts, so the DB_LogroDeporte call
        // has to tolerate running twice.
        try {
            DB_LogroDeporte.addLogroUser(element, this.getWritableDatabase());
        } catch (Exception e) {

            DB_LogroDeporte.addLogroUser(element, this.getWritableDatabase());
        }
    }

    /**
     * On retry the whole list is passed again, not just the elements after the one that failed.
     */
    public void addLogroUser(ArrayList<LogroUser> elements) {
        try {
            DB_LogroDeporte.addLogroUser(elements, this.getWritableDatabase());
        } catch (Exception e) {

            DB_LogroDeporte.addLogroUser(elements, this.getWritableDatabase());
        }
    }

    public void updateLogroUser(LogroUser element) {
        try {
            DB_LogroDeporte.updateLogroUser(element, this.getWritableDatabase());
        } catch (Exception e) {

            DB_LogroDeporte.updateLogroUser(element, this.getWritableDatabase());
        }
    }

    public void updateLogroUserExpirated() {
        try {
            DB_LogroDeporte.updateLogroUserExpirated(this.getWritableDatabase());
        } catch (Exception e) {

            DB_LogroDeporte.updateLogroUserExpirated(this.getWritableDatabase());
        }
    }

    public void activeLogroUser(String element_id) {
        try {
            DB_LogroDeporte.activeLogroUser(element_id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_LogroDeporte.activeLogroUser(element_id, this.getWritableDatabase());
        }
    }

    public void deactiveLogroUser(String element_id) {
        try {
            DB_LogroDeporte.deactiveLogroUser(element_id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_LogroDeporte.deactiveLogroUser(element_id, this.getWritableDatabase());
        }
    }

    public void deleteLogroUser(String element_id) {
        try {
            DB_LogroDeporte.deleteLogroUser(element_id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_LogroDeporte.deleteLogroUser(element_id, this.getWritableDatabase());
        }
    }

    public void deleteLogroUserInactive() {
        try {
            DB_LogroDeporte.deleteLogroUserInactive(this.getWritableDatabase());
        } catch (Exception ignored) {
            DB_LogroDeporte.deleteLogroUserInactive(this.getWritableDatabase());
        }
    }

    public void deleteAllLogroUser() {
        try {
            DB_LogroDeporte.deleteAllLogroUser(this.getWritableDatabase());
        } catch (Exception ignored) {
            DB_LogroDeporte.deleteAllLogroUser(this.getWritableDatabase());
        }
    }

    public boolean existeLogroUser(String element_id) {

        boolean existe;

        try {
            // The returned value always comes from the last attempt that completed. If both
            // attempts throw, the method returns nothing and the second exception propagates.
            existe = DB_LogroDeporte.existeLogroUser(element_id, this.getReadableDatabase());
        } catch (Exception ignored) {
            existe = DB_LogroDeporte.existeLogroUser(element_id, this.getReadableDatabase());
        }

        return existe;
    }

    public ArrayList<LogroUser> getLogroUsers() {
        ArrayList<LogroUser> arrayDevuelto;
        try {
            arrayDevuelto = DB_LogroDeporte.getLogroUsers(this.getReadableDatabase());
        } catch (Exception e) {
            arrayDevuelto = DB_LogroDeporte.getLogroUsers(this.getReadableDatabase());
        }
        return arrayDevuelto;

    }

    public boolean isUserActive(String id_backend_user) {
        boolean isUserActive;
        try {
            isUserActive = DB_LogroDeporte.isUserActive (id_backend_user , this.getReadableDatabase());
        } catch (Exception ignored) {
            isUserActive = DB_LogroDeporte.isUserActive (id_backend_user, this.getReadableDatabase());
        }
        return isUserActive;
    }

    public int getNumLogroUsersExpirated() {
        int numLogroUsers;
        try {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersExpirated(this.getReadableDatabase());
        } catch (Exception ignored) {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersExpirated(this.getReadableDatabase());
        }
        return numLogroUsers;
    }

    public ArrayList<LogroUser> getLogroUsersActive() {
        ArrayList<LogroUser> arrayDevuelto;
        try {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersActive(this.getReadableDatabase());
        } catch (Exception e) {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersActive(this.getReadableDatabase());
        }
        return arrayDevuelto;

    }

    public ArrayList<String> getLogroUsersArrayIds() {
        ArrayList<String> arrayDevuelto;
        try {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersArrayIds(this.getReadableDatabase());
        } catch (Exception e) {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersArrayIds(this.getReadableDatabase());
        }
        return arrayDevuelto;

    }

    public ArrayList<LogroUser> getLogroUsersActiveFavorite() {
        ArrayList<LogroUser> arrayDevuelto;
        try {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersActiveFavorite(this.getReadableDatabase());
        } catch (Exception e) {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersActiveFavorite(this.getReadableDatabase());
        }
        return arrayDevuelto;

    }

    public int getNumLogroUsersActive() {
        int numLogroUsers;
        try {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersActive(this.getReadableDatabase());
        } catch (Exception ignored) {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersActive(this.getReadableDatabase());
        }
        return numLogroUsers;
    }

    public ArrayList<LogroUser> getLogroUsersInactive() {
        ArrayList<LogroUser> arrayDevuelto;
        try {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersInactive(this.getReadableDatabase());
        } catch (Exception e) {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersInactive(this.getReadableDatabase());
        }
        return arrayDevuelto;

    }

    public int getNumLogroUsersInactive() {
        int numLogroUsers;
        try {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersInactive(this.getReadableDatabase());
        } catch (Exception ignored) {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersInactive(this.getReadableDatabase());
        }
        return numLogroUsers;
    }

    public LogroUser getLogroUser(String element_id) {
        LogroUser objDevuelto;
        try {
            objDevuelto = DB_LogroDeporte.getLogroUser(element_id, this.getReadableDatabase());
        } catch (Exception e) {
            objDevuelto = DB_LogroDeporte.getLogroUser(element_id, this.getReadableDatabase());
        }
        return objDevuelto;
    }

    public int getNumLogroUsers() {
        int numLogroUsers;
        try {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsers(this.getReadableDatabase());
        } catch (Exception ignored) {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsers(this.getReadableDatabase());
        }
        return numLogroUsers;
    }


    //endregion

    //region Table Pharmacy Schedule
    public void addPharmacySchedule(PharmacySchedule pharmacy_schedule) {
        // Same single-retry pattern as the LogroUser section: the first exception is dropped, and
        // one from the second attempt propagates.
        try {
            DB_Pharmacy.addPharmacySchedule(pharmacy_schedule, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.addPharmacySchedule(pharmacy_schedule, this.getWritableDatabase());
        }
    }

    public void addPharmaciesSchedule(ArrayList<PharmacySchedule> pharmacy_schedules) {
        try {
            DB_Pharmacy.addPharmaciesSchedule(pharmacy_schedules, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.addPharmaciesSchedule(pharmacy_schedules, this.getWritableDatabase());
        }
    }

    public void updatePharmacySchedule(PharmacySchedule pharmacy_schedule) {
        try {
            DB_Pharmacy.updatePharmacySchedule(pharmacy_schedule, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.updatePharmacySchedule(pharmacy_schedule, this.getWritableDatabase());
        }
    }

    public void deleteOldPharmacySchedules() {
        try {
            DB_Pharmacy.deleteOldPharmacySchedules(this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.deleteOldPharmacySchedules(this.getWritableDatabase());
        }
    }

    public void deletePharmacySchedules() {
        try {
            DB_Pharmacy.deletePharmacySchedules(this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.deletePharmacySchedules(this.getWritableDatabase());
        }
    }

    public void deletePharmacySchedule(String pharmacy_id) {
        try {
            DB_Pharmacy.deletePharmacySchedule(pharmacy_id, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.deletePharmacySchedule(pharmacy_id, this.getWritableDatabase());
        }
    }

    /**
     * id_invalids is handed to DB_Pharmacy as one string in whatever format it expects.
     */
    public void deleteVariousPharmacySchedule(String id_invalids) {
        try {
            DB_Pharmacy.deleteVariousPharmacySchedule(id_invalids, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.deleteVariousPharmacySchedule(id_invalids, this.getWritableDatabase());
        }
    }

    public boolean existePharmacySchedule(PharmacySchedule pharmacy_schedule) {

        boolean existe;

        try {
            // The exists result comes from the retry when the first query throws. If both throw,
            // the caller gets the exception rather than false.
            existe = DB_Pharmacy.existePharmacySchedule(pharmacy_schedule, this.getReadableDatabase());
        } catch (Exception ignored) {
            existe = DB_Pharmacy.existePharmacySchedule(pharmacy_schedule, this.getReadableDatabase());
        }

        return existe;
    }

    public PharmacySchedule getNextPharmacySchedulesByPharmacyId(Pharmacy pharmacy) {

        PharmacySchedule pharmacy_schedule;

        try {
            // The whole Pharmacy is passed down; which of its fields selects the schedule is
            // decided by DB_Pharmacy.
            pharmacy_schedule = DB_Pharmacy.getNextPharmacySchedulesByPharmacyId(pharmacy, this.getReadableDatabase());
        } catch (Exception ignored) {
            pharmacy_schedule = DB_Pharmacy.getNextPharmacySchedulesByPharmacyId(pharmacy, this.getReadableDatabase());
        }

        return pharmacy_schedule;
    }

    //endregion

    //region Table Intro
    public void addScreenIntro(ScreenIntro screen_intro) {
        // Single retry as above: a failure on the first write is retried once, and a second
        // failure reaches the caller.
        try {
            DB_ScreensIntro.addScreenIntro(screen_intro, this.getWritableDatabase());
        } catch (Exception e) {

            DB_ScreensIntro.addScreenIntro(screen_intro, this.getWritableDatabase());
        }
    }

    public void addScreensIntro(ArrayList<ScreenIntro> screens_intro) {
        try {
            DB_ScreensIntro.addScreensIntro(screens_intro, this.getWritableDatabase());
        } catch (Exception e) {

            DB_ScreensIntro.addScreensIntro(screens_intro, this.getWritableDatabase());
        }
    }

    public void updateScreenIntro(ScreenIntro screen_intro) {
        try {
            DB_ScreensIntro.updateScreenIntro(screen_intro, this.getWritableDatabase());
        } catch (Exception e) {

            DB_ScreensIntro.updateScreenIntro(screen_intro, this.getWritableDatabase());
        }
    }

    public void deleteScreenIntro(String screen_intro_id) {
        try {
            DB_ScreensIntro.deleteScreenIntro(screen_intro_id, this.getWritableDatabase());
        } catch (Exception e) {

            DB_ScreensIntro.deleteScreenIntro(screen_intro_id, this.getWritableDatabase());
        }
    }

    /**
     * id_invalids is forwarded unchanged; its format is whatever DB_ScreensIntro expects.
     */
    public void deleteVariousScreenIntro(String id_invalids) {
        try {
            DB_ScreensIntro.deleteVariousScreenIntro(id_invalids, this.getWritableDatabase());
        } catch (Exception e) {

            DB_ScreensIntro.deleteVariousScreenIntro(id_invalids, this.getWritableDatabase());
        }
    }

    public boolean existeScreenIntro(String screen_intro_id) {

        boolean existe;

        try {
            existe = DB_ScreensIntro.existeScreenIntro(screen_intro_id, this.getReadableDatabase());
        } catch (Exception ignored) {
            existe = DB_ScreensIntro.existeScreenIntro(screen_intro_id, this.getReadableDatabase());
        }

        return existe;
    }

    public ArrayList<ScreenIntro> getScreensIntro() {

        ArrayList<ScreenIntro> screens_intro;

        try {
            screens_intro = DB_ScreensIntro.getScreensIntro(this.getReadableDatabase());
        } catch (Exception ignored) {
            screens_intro = DB_ScreensIntro.getScreensIntro(this.getReadableDatabase());
        }

        return screens_intro;
    }

    public boolean hasScreensIntro() {

        boolean has_screens_intro;

        try {
            // Same single retry for the read. If both attempts throw, the caller gets the
            // exception rather than false.
            has_screens_intro = DB_ScreensIntro.hasScreensIntro(this.getReadableDatabase());
        } catch (Exception e) {
            has_screens_intro = DB_ScreensIntro.hasScreensIntro(this.getReadableDatabase());
        }
        return has_screens_intro;
    }

    //endregion

    //region Table Banner
    public void addBanner(Banner banner) {
        try {
            // Banner writes follow the same pattern: one silent retry, then the exception
            // propagates.
            DB_Banner.addBanner(banner, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Banner.addBanner(banner, this.getWritableDatabase());
        }
    }

    public void addBanners(ArrayList<Banner> banners) {
        try {
            DB_Banner.addBanners(banners, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Banner.addBanners(banners, this.getWritableDatabase());
        }
    }

    public void updateBanner(Banner banner) {
        try {
            DB_Banner.updateBanner(banner, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Banner.updateBanner(banner, this.getWritableDatabase());
        }
    }

    public void deleteBanner(String banner_id) {
        try {
            DB_Banner.deleteBanner(banner_id, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Banner.deleteBanner(banner_id, this.getWritableDatabase());
        }
    }

    /**
     * id_invalids is forwarded unchanged; its format is whatever DB_Banner expects.
     */
    public void deleteVariousBanner(String id_invalids) {
        try {
            DB_Banner.deleteVariousBanner(id_invalids, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Banner.deleteVariousBanner(id_invalids, this.getWritableDatabase());
        }
    }

    public boolean existeBanner(String banner_id) {

        boolean existe;

        try {
            existe = DB_Banner.existeBanner(banner_id, this.getReadableDatabase());
        } catch (Exception ignored) {
            existe = DB_Banner.existeBanner(banner_id, this.getReadableDatabase());
        }

        return existe;
    }

    public ArrayList<Banner> getFeaturedBannersForMenu(String id_menu) {

        ArrayList<Banner> banners;

        try {
            // The result is whatever the last completed attempt returned; no empty list is
            // substituted here when both attempts fail.
            banners = DB_Banner.getFeaturedBannersForMenu(id_menu, this.getReadableDatabase());
        } catch (Exception ignored) {
            banners = DB_Banner.getFeaturedBannersForMenu(id_menu, this.getReadableDatabase());
        }

        return banners;
    }

    public Banner getBannerForMenu(String id_menu) {

        Banner banner;

        try {
            // As with the lists above, this returns exactly what DB_Banner gives back on the
            // attempt that completed.
            banner = DB_Banner.getBannerForMenu(id_menu, this.getReadableDatabase());
        } catch (Exception ignored) {
            banner = DB_Banner.getBannerForMenu(id_menu, this.getReadableDatabase());
        }

        return banner;
    }

    public ArrayList<Banner> getFeaturedBannersForDetail(String id_detail) {

        ArrayList<Banner> banners;

        try {
            banners = DB_Banner.getFeaturedBannersForDetail(id_detail, this.getReadableDatabase());
        } catch (Exception ignored) {
            banners = DB_Banner.getFeaturedBannersForDetail(id_detail, this.getReadableDatabase());
        }

        return banners;
    }

    //endregion
}
