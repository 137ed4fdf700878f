/*
 * Serves as the app's single local SQLite access point. It is a lazily created singleton
 * SQLiteOpenHelper: onCreate asks each DB_ table helper to build its tables, and the public
 * methods pass each read or write to the matching DB_ helper together with a connection from
 * getWritableDatabase or getReadableDatabase. Most of those methods wrap the call in try/catch
 * and, when the first attempt throws, make the identical call once more, so only a second failure
 * reaches the caller. The shared state is the static instance, the context kept for helpers that
 * take one, and the connection SQLiteOpenHelper caches between calls. Two methods do real work
 * here: copying the database file to external storage, and building favourite bus stop entries
 * from stored favourite ids.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.google.android.gms.maps.model.LatLng;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.bus.models.BusRoute;
import com.norrato.smartappcity.bus.models.BusStop;
import com.norrato.smartappcity.bus.models.BusStopsLine;
import com.norrato.smartappcity.bus.models.FavoriteBusStop;
import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.commerces.models.DealsSuperClass;
import com.norrato.smartappcity.emergencies.models.Emergency;
import com.norrato.smartappcity.emojis.models.Emoji;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.events.models.EventNotification;
import com.norrato.smartappcity.events.models.EventSchedules;
import com.norrato.smartappcity.external_links.models.ExternalLink;
import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;
import com.norrato.smartappcity.front.models.HighLightMenuMainItem;
import com.norrato.smartappcity.front.models.HighLightMenuRelation;
import com.norrato.smartappcity.gas_stations.models.GasPrice;
import com.norrato.smartappcity.gas_stations.models.GasStation;
import com.norrato.smartappcity.gas_stations.models.GasType;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.models.ApplicationMenuEntryTranslation;
import com.norrato.smartappcity.general.models.ApplicationMenuSection;
import com.norrato.smartappcity.general.models.ApplicationMenuSectionTranslation;
import com.norrato.smartappcity.general.models.Banner;
import com.norrato.smartappcity.general.models.CartoDbObject;
import com.norrato.smartappcity.general.models.Comment;
import com.norrato.smartappcity.general.models.InfoData;
import com.norrato.smartappcity.general.models.Multimedia;
import com.norrato.smartappcity.general.models.MultimediaCategories;
import com.norrato.smartappcity.general.models.MultimediaCategoriesElement;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.models.ThematicType;
import com.norrato.smartappcity.general.navigation_menu.models.SectionItem;
import com.norrato.smartappcity.image_recognition.models.ImageRecognition;
import com.norrato.smartappcity.intro.models.ScreenIntro;
import com.norrato.smartappcity.news.models.New;
import com.norrato.smartappcity.notices.models.Notice;
import com.norrato.smartappcity.notifications.models.Notification;
import com.norrato.smartappcity.objects_3d.models.Object3D;
import com.norrato.smartappcity.parkings.models.Parking;
import com.norrato.smartappcity.parkings.models.ParkingService;
import com.norrato.smartappcity.parkings.models.ParkingTarifa;
import com.norrato.smartappcity.parkings.models.ParkingType;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RouteExercise;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;
import com.norrato.smartappcity.paseos_saludables.models.RouteType;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;
import com.norrato.smartappcity.pharmacies.models.PharmacySchedule;
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.places.models.RoutePlaces;
import com.norrato.smartappcity.polls.models.Poll;
import com.norrato.smartappcity.polls.models.PollAnswer;
import com.norrato.smartappcity.polls.models.PollQuestion;
import com.norrato.smartappcity.polls.models.PollQuestionType;
import com.norrato.smartappcity.publications.models.Publication;
import com.norrato.smartappcity.radars.models.Radar;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.BrotherhoodMultimedia;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.BrotherhoodProcessionRelation;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionMultimedia;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPoint;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPolyline;
import com.norrato.smartappcity.suggestions.models.RequestState;
import com.norrato.smartappcity.suggestions.models.Suggestion;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePoint;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePolyline;
import com.norrato.smartappcity.tourist_routes.models.TouristRouteType;
import com.norrato.smartappcity.traffic_cams.models.TrafficCam;
import com.norrato.smartappcity.virtual_visits.models.VirtualVisit;
import com.norrato.smartappcity.wifi_zones.models.WifiZone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework opens the file named by DATABASE_NAME. It runs
 * onCreate when that file does not exist yet and onUpgrade when the stored version differs from
 * DATABASE_VERSION. Each getReadableDatabase or getWritableDatabase call below reuses the
 * connection the framework keeps open instead of reopening the file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Names both the file the helper opens and the copy written by copiarBaseDatosExterno. Because
     * the field is static and not final, a change made before the first getHelper call alters
     * which file the singleton opens. A later change only alters the paths the copy method reads
     * and writes.
     */
    protected static String DATABASE_NAME = "localDataBase";
    /**
     * Passed to SQLiteOpenHelper at construction. When an existing file carries a lower version
     * the framework calls onUpgrade. When it carries a higher one the framework calls onDowngrade,
     * whose inherited default throws.
     */
    public static int DATABASE_VERSION = 8;
    /**
     * Holds the one shared helper. It starts null and is assigned only inside getHelper in this
     * class, so every caller that goes through getHelper shares the same connection cache.
     */
    protected static DatabaseHelper instance;

    /**
     * Set by open() to the writable connection. The forwarding methods below ask SQLiteOpenHelper
     * for a connection on each call rather than reading this field.
     */
    private SQLiteDatabase database;
    /**
     * Context captured on the first getHelper call. It is handed to the DB_ helper calls whose
     * signatures take a Context, such as the menu, commerce, place, poll, thematic and highlight
     * order lookups.
     */
    private Context context;

    /**
     * Synchronized so that two threads arriving together cannot both see a null instance and build
     * two helpers. Only the first caller's context is kept; later calls get the same instance
     * whatever context they pass.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Protected, so outside code goes through getHelper. The super call only records the name and
     * version; the file is not opened or created until the first getReadableDatabase or
     * getWritableDatabase call.
     */
    protected DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Copies the local database file to "files/" on external storage
    public void copiarBaseDatosExterno(Context context) {

        //creamos el directorio para la BD
        String DB_PATH = context.getExternalFilesDir(null) + "/files/";
        // The target is a files subfolder inside the directory returned by
        // getExternalFilesDir(null), so the copy lands at that directory plus
        // /files/localDataBase.
        Log.d("DB_PATH_EXTERNO",DB_PATH);
        // File wraps the directory path so its existence can be checked and missing parts created
        // before any output stream is opened.
        File dirPath = new File(DB_PATH);
        // mkdirs also creates missing parent directories. Its boolean result is not checked, so a
        // directory that cannot be made only shows up later as a FileOutputStream failure, which
        // the catch below handles.
        if ((!dirPath.exists()))
            dirPath.mkdirs();


        // Both streams are declared before the try so the catch can tell whether the output file
        // was already opened, and so the finally block can close whichever streams exist.
        InputStream myInput = null;
        OutputStream myOutput = null;

        try {
            //abrimos la BD que está en la ruta
            String path = context.getDatabasePath(DATABASE_NAME).getPath();
            // getDatabasePath resolves DATABASE_NAME to the same file SQLiteOpenHelper opens,
            // inside the app's private database directory. The resolved path is logged before
            // reading.
            Log.d("DB_PATH_BD",path);
            // Throws FileNotFoundException when the database file has never been created, for
            // example if no connection was ever requested. Control then reaches the catch with
            // myOutput still null, so any earlier copy at the target path is left in place.
            myInput = new FileInputStream(path);

            //creamos el archivo de la nueva BD
            String outFileName = DB_PATH + DATABASE_NAME;
            //abrimos el archivo para escritura
            myOutput = new FileOutputStream(outFileName);
            //transferimos los bytes
            byte[] buffer = new byte[1024];
            // Holds the count returned by each read. It is reused to bound each write so only the
            // bytes just read are copied.
            int length;
            // read returns -1 at end of stream, which ends the loop. A 2500-byte file is typically
            // copied as reads of 1024, 1024 and 452 bytes.
            while ((length = myInput.read(buffer)) > 0) {
                // Writes only the first length bytes of the buffer, so the last, shorter chunk
                // does not carry stale bytes left over from the previous read.
                myOutput.write(buffer, 0, length);
            }

            // Flushing happens only when every byte was copied. On an exception, control jumps
            // straight to the catch, and the finally block closes both streams.
            myOutput.flush();
            // The stream is closed here and again in finally; a second close on these file streams
            // does nothing, so the double close is harmless.
            myOutput.close();
            // Closing the input after the output means a failure in the output close still reaches
            // the catch and removes the possibly incomplete copy.
            myInput.close();
        } catch (Exception e) {
            // Any failure, such as a missing source file or an unwritable target, is only logged.
            // The caller gets no signal, and a partly written copy is removed.
            e.printStackTrace();
            // myOutput is non-null only once FileOutputStream has opened or created the target. A
            // failure while opening the source therefore deletes nothing, while a failure during
            // the byte loop removes the truncated file.
            if (myOutput != null)
                new File(DB_PATH + DATABASE_NAME).delete();
        } finally {
            // Each close has its own try so that an error closing the input still lets the output
            // be closed on the next line.
            try { if (myInput != null) myInput.close(); } catch (Exception ignored) { }
            // Closes the output even on the success path, where it was already closed; errors here
            // are dropped because the copy result was already decided above.
            try { if (myOutput != null) myOutput.close(); } catch (Exception ignored) { }
        }
    }


    /**
     * The framework runs this once, when the file is first created, inside a transaction it opened
     * itself. If any helper below throws, the transaction rolls back, no version is stored, and
     * the next connection request runs the whole sequence again from the start.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each DB_ helper adds its own tables to the same db object, in the listed order. A new
        // table helper needs its create call here for fresh installs. Existing files do not pass
        // through this method again, and onUpgrade below runs no statements.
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
        // Creates the bus line, route and stop tables. getFavoritesBusStops and the
        // place-to-bus-line links depend on these tables.
        DB_Bus.createTablesBuses(db);
        // One call builds the stations, gas types and gas prices together, which the gas station
        // methods further down read and write.
        DB_GasStations.createAllTablesGasStations(db);
        // Creates the personal order tables used by the HIGHLIGHT PERSONAL ORDER methods. Those
        // methods also pass the stored context.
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
        // Builds both the pharmacy and the pharmacy schedule tables. deleteVariousPharmacy later
        // clears both of them by the same argument.
        DB_Pharmacy.createAllTablesPharmacies(db);
        DB_ScreensIntro.createTableIntro(db);
        DB_BrotherhoodAndProcession.createAllTablesBrotherhoodAndProcession(db);
        DB_HealthyRoute.createAllTablesHealthyRoutes(db);
        DB_TouristRoute.createAllTablesTouristRoutes(db);
        DB_Parking.createAllTablesParkings(db);
        // Creates the table for the LogroUser methods, whose helper class is DB_LogroDeporte.
        DB_LogroDeporte.createTableLogroDeporte(db);
        DB_ExternalLinks.createTableExternalLinks(db);
        DB_HighlightContent.createAllTablesHighlightContent(db);
        DB_CartoDB.createTableCartoDbEvents(db);
        DB_VirtualVisit.createTableVirtualVisits(db);
        DB_Object3D.createTableObjects3D(db);
        // Creates the poll, question, question type and answer tables that the last poll methods
        // in this class maintain.
        DB_Poll.createAllTablesPolls(db);
        // Last table group created; any new helper call added after it runs in the same creation
        // transaction.
        DB_ImageRecognition.createTableImageRecognition(db);


    }

    /**
     * Forces the file to be opened or created now, so onCreate runs at this point on first use
     * instead of on the first data call. It throws android.database.SQLException, whose subclass
     * SQLiteException is what the framework raises when the file cannot be opened for writing.
     */
    public void open() throws SQLException {
        // Stores the connection in the field. SQLiteOpenHelper also keeps it cached, so later
        // getWritableDatabase calls hand back the same object while it stays open.
        database = this.getWritableDatabase();
    }


    //region Table Multimedia
    public void addMultimedia(Multimedia multimedia) {

        // This region and the two multimedia category regions below have no retry wrapper. A
        // failure from DB_Multimedia propagates straight to the caller, unlike most later regions.
        DB_Multimedia.addMultimedia(multimedia, this.getWritableDatabase());
    }

    public void addMultimedias(ArrayList<Multimedia> multimedias) {

        // Passes the whole list in one call. Whether the rows go in one by one or inside a
        // transaction is up to DB_Multimedia.
        DB_Multimedia.addMultimedias(multimedias, this.getWritableDatabase());
    }

    public void updateMultimedia(Multimedia multimedia) {

        // Forwards the whole Multimedia object. Which field identifies the row to change is chosen
        // by DB_Multimedia.
        DB_Multimedia.updateMultimedia(multimedia, this.getWritableDatabase());
    }

    public void deleteMultimedia(int multimedia_id) {

        // Multimedia ids are ints here, while most tables further down take String ids.
        DB_Multimedia.deleteMultimedia(multimedia_id, this.getWritableDatabase());
    }

    public boolean existeMultimedia(int multimedia_id) {

        // Uses getReadableDatabase. That call normally returns the same open connection as
        // getWritableDatabase, and differs only when the file can be opened read-only, for
        // instance when storage is full.
        return DB_Multimedia.existeMultimedia(multimedia_id, this.getReadableDatabase());
    }

    public ArrayList<Multimedia> getMultimedias() {

        // Returns the helper's list unchanged; no copy or sorting happens here.
        return DB_Multimedia.getMultimedias(this.getReadableDatabase());
    }

    public Multimedia getMultimediaById(int multimedia_id) {

        // Whatever DB_Multimedia returns for an unknown id comes back unchanged; this method
        // substitutes no default object.
        return DB_Multimedia.getMultimediaById(multimedia_id, this.getReadableDatabase());
    }

    public ArrayList<Multimedia> getMultimediasByIdElement(String id_element) {

        // id_element is used verbatim as the key, with no type suffix. Rows stored under a
        // combined id-plus-type key are only reached through the AndType variant below.
        return DB_Multimedia.getMultimediasByIdElement(id_element, this.getReadableDatabase());
    }

    public ArrayList<Multimedia> getMultimediasByIdElementAndType(String id_element, String type) {

        // Builds the element key by plain concatenation with no separator. For example, id_element
        // "15" and type "news" query the key "15news".
        return DB_Multimedia.getMultimediasByIdElement(id_element+type, this.getReadableDatabase());
    }

    public ArrayList<Multimedia> getMultimediasByCategoryAndElement(int category_id, String id_element) {

        // Category and element go through in the same order they arrive.
        return DB_Multimedia.getMultimediasByCategoryAndElement(category_id, id_element, this.getReadableDatabase());
    }

    public ArrayList<Multimedia> getMultimediasByCategoryAndElementAndType(String id_element, int category_id,String type) {

        // Parameters arrive as (id_element, category_id, type) but go out as (category_id,
        // id_element+type). For example, ("7", 3, "place") queries category 3 with key "7place".
        return DB_Multimedia.getMultimediasByCategoryAndElement(category_id, id_element+type, this.getReadableDatabase());
    }


    //endregion

    //region Table MultimediaCategory
    public void addMultimediaCategory(MultimediaCategories multimedia_category) {

        // Single-item insert with no retry; an exception from DB_MultimediaCategory reaches the
        // caller directly.
        DB_MultimediaCategory.addMultimediaCategory(multimedia_category, this.getWritableDatabase());
    }

    public void addMultimediaCategories(ArrayList<MultimediaCategories> multimedia_categories) {

        // List insert handed over in one call. On a failure partway through, how many categories
        // were stored is decided inside DB_MultimediaCategory.
        DB_MultimediaCategory.addMultimediaCategories(multimedia_categories, this.getWritableDatabase());
    }

    public void updateMultimediaCategory(MultimediaCategories multimedia_category) {

        // Forwards the whole category object; no id is extracted here.
        DB_MultimediaCategory.updateMultimediaCategory(multimedia_category, this.getWritableDatabase());
    }

    public void deleteMultimediaCategory(int multimedia_category_id) {

        // Deletes one category by its int id.
        DB_MultimediaCategory.deleteMultimediaCategory(multimedia_category_id, this.getWritableDatabase());
    }

    public void deleteVariousMultimediaCategory(String id_invalids) {

        // id_invalids is a single String passed through untouched; its expected format is set by
        // DB_MultimediaCategory.deleteVariousMultimediaCategory.
        DB_MultimediaCategory.deleteVariousMultimediaCategory(id_invalids, this.getWritableDatabase());
    }

    public boolean existeMultimediaCategory(int multimedia_category_id) {

        // Existence check on the read connection, with no retry.
        return DB_MultimediaCategory.existeMultimediaCategory(multimedia_category_id, this.getReadableDatabase());
    }

    public ArrayList<MultimediaCategories> getMultimediaCategories() {

        // Returns every stored category exactly as DB_MultimediaCategory builds the list.
        return DB_MultimediaCategory.getMultimediaCategories(this.getReadableDatabase());
    }

    public MultimediaCategories getMultimediaCategoryById(int multimedia_category_id) {

        // int lookup key, matching the int ids used by the delete and exists methods above.
        return DB_MultimediaCategory.getMultimediaCategoryById(multimedia_category_id, this.getReadableDatabase());
    }

    public ArrayList<MultimediaCategories> getMultimediaCategoriesByIdElement(String id_element) {

        // Uses the element id alone as the key. Categories stored under an element id with a type
        // suffix need getMultimediaCategoriesByIdAndType instead.
        return DB_MultimediaCategory.getMultimediaCategoriesByIdElement(id_element, this.getReadableDatabase());
    }

    public ArrayList<MultimediaCategories> getMultimediaCategoriesByIdAndType(String id_element,String type) {

        // Uses the same concatenated key as the multimedia lookups: "42" and "event" query
        // "42event".
        return DB_MultimediaCategory.getMultimediaCategoriesByIdElement(id_element+type, this.getReadableDatabase());
    }

    //endregion

    //region Table MultimediaCategoryElement
    public void addElementMultimediaCategory(MultimediaCategoriesElement multimedia_category_element) {

        // The element-to-category link is passed as one object; no retry applies in this region
        // either.
        DB_MultimediaCategoryElement.addElementMultimediaCategory(multimedia_category_element, this.getWritableDatabase());
    }

    public void addElementMultimediaCategories(ArrayList<MultimediaCategoriesElement> multimedia_category_elements) {

        // Forwards the list in one call on the writable connection.
        DB_MultimediaCategoryElement.addElementMultimediaCategories(multimedia_category_elements, this.getWritableDatabase());
    }

    public void updateElementMultimediaCategories(MultimediaCategoriesElement multimedia_category_element) {

        // The object carries both sides of the link; DB_MultimediaCategoryElement decides which
        // fields select the row.
        DB_MultimediaCategoryElement.updateElementMultimediaCategories(multimedia_category_element, this.getWritableDatabase());
    }

    public void deleteElementMultimediaCategories(MultimediaCategoriesElement multimedia_category_element) {

        // Takes the whole element rather than an id, so the helper decides which fields identify
        // the row to delete.
        DB_MultimediaCategoryElement.deleteElementMultimediaCategories(multimedia_category_element, this.getWritableDatabase());
    }

    public boolean existeElementMultimediaCategories(MultimediaCategoriesElement multimedia_category_element) {

        // The existence check is given the writable connection; SQLiteOpenHelper normally returns
        // the same cached connection for both calls.
        return DB_MultimediaCategoryElement.existeElementMultimediaCategories(multimedia_category_element, this.getWritableDatabase());
    }

    public void deleteElementMultimediaCategoriesByElement(String id_element) {

        // Removes the links of one element id at once, compared with
        // deleteElementMultimediaCategories, which targets a single link object.
        DB_MultimediaCategoryElement.deleteElementMultimediaCategoriesByElement(id_element, this.getWritableDatabase());
    }

    //endregion

    //region Adaptando BBDD

    protected void updateMenuEntriesMiCloudValues(SQLiteDatabase db) {
        // These protected hooks work on the db they receive instead of calling
        // getWritableDatabase. From inside onCreate or onUpgrade, a recursive getWritableDatabase
        // call would throw IllegalStateException, so taking db avoids it.
        DB_Menu.updateMenuEntriesMiCloudValues(db);
    }

    protected void updateMenuSuggestionsUserIdValue(SQLiteDatabase db) {
        // Grouped with the menu adaptations, but forwards to DB_Suggestions.
        DB_Suggestions.updateMenuSuggestionsUserIdValue(db);
    }

    protected void updateMenuEntriesTranslationValues(SQLiteDatabase db) {
        // Forwards to DB_Menu on the provided db, the same way as the other adaptation hooks.
        DB_Menu.updateMenuEntriesTranslationValues(db);
    }

    protected void updateMenuSectionsTranslationValues(SQLiteDatabase db) {
        // Section translations counterpart of updateMenuEntriesTranslationValues, also using the
        // provided db.
        DB_Menu.updateMenuSectionsTranslationValues(db);
    }

    protected void updateEventSchedulesValues(SQLiteDatabase db) {
        // Adjusts event schedule data through DB_Event on the provided db.
        DB_Event.updateEventSchedulesValues(db);
    }

    //endregion

    //region Table LogroUser
    public void addLogroUser(LogroUser element) {
        // Most methods from here on follow this shape. Any exception from the first attempt is
        // swallowed, and the same call is made once more with a freshly requested connection. An
        // exception from that second attempt propagates to the caller.
        try {
            DB_LogroDeporte.addLogroUser(element, this.getWritableDatabase());
        } catch (Exception e) {

            // The retried write runs in full again. If the first attempt had already stored part
            // of the data before throwing, DB_LogroDeporte decides what happens to rows that now
            // arrive a second time.
            DB_LogroDeporte.addLogroUser(element, this.getWritableDatabase());
        }
    }

    /**
     * Overload for a list. A failure midway through the first pass resends the whole list on the
     * retry, not just the rest.
     */
    public void addLogroUser(ArrayList<LogroUser> elements) {
        try {
            DB_LogroDeporte.addLogroUser(elements, this.getWritableDatabase());
        } catch (Exception e) {

            DB_LogroDeporte.addLogroUser(elements, this.getWritableDatabase());
        }
    }

    /**
     * Updates one record on the writable connection, with one retry.
     */
    public void updateLogroUser(LogroUser element) {
        try {
            DB_LogroDeporte.updateLogroUser(element, this.getWritableDatabase());
        } catch (Exception e) {

            DB_LogroDeporte.updateLogroUser(element, this.getWritableDatabase());
        }
    }

    /**
     * Takes no arguments; the rule for which rows count as expired lives in DB_LogroDeporte.
     */
    public void updateLogroUserExpirated() {
        try {
            DB_LogroDeporte.updateLogroUserExpirated(this.getWritableDatabase());
        } catch (Exception e) {

            DB_LogroDeporte.updateLogroUserExpirated(this.getWritableDatabase());
        }
    }

    /**
     * The id arrives as a String and passes through unchanged to the activation call.
     */
    public void activeLogroUser(String element_id) {
        try {
            DB_LogroDeporte.activeLogroUser(element_id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_LogroDeporte.activeLogroUser(element_id, this.getWritableDatabase());
        }
    }

    /**
     * Counterpart of activeLogroUser, with the same single retry.
     */
    public void deactiveLogroUser(String element_id) {
        try {
            DB_LogroDeporte.deactiveLogroUser(element_id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_LogroDeporte.deactiveLogroUser(element_id, this.getWritableDatabase());
        }
    }

    /**
     * Deletes one record by its String id, retrying once on failure.
     */
    public void deleteLogroUser(String element_id) {
        try {
            DB_LogroDeporte.deleteLogroUser(element_id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_LogroDeporte.deleteLogroUser(element_id, this.getWritableDatabase());
        }
    }

    /**
     * The catch variable is named ignored, but the block still retries the call rather than
     * dropping the error.
     */
    public void deleteLogroUserInactive() {
        try {
            DB_LogroDeporte.deleteLogroUserInactive(this.getWritableDatabase());
        } catch (Exception ignored) {
            DB_LogroDeporte.deleteLogroUserInactive(this.getWritableDatabase());
        }
    }

    /**
     * Clears every LogroUser row in one helper call; a retry simply repeats the full delete.
     */
    public void deleteAllLogroUser() {
        try {
            DB_LogroDeporte.deleteAllLogroUser(this.getWritableDatabase());
        } catch (Exception ignored) {
            DB_LogroDeporte.deleteAllLogroUser(this.getWritableDatabase());
        }
    }

    /**
     * The flag is assigned on both paths: either the first call returns a value or the catch
     * assigns from the second call. If both throw, the method ends with that exception and returns
     * nothing.
     */
    public boolean existeLogroUser(String element_id) {

        boolean existe;

        try {
            // Existence check on the read connection.
            existe = DB_LogroDeporte.existeLogroUser(element_id, this.getReadableDatabase());
        } catch (Exception ignored) {
            existe = DB_LogroDeporte.existeLogroUser(element_id, this.getReadableDatabase());
        }

        return existe;
    }

    /**
     * If the first attempt throws, the list returned is whatever the second attempt produces; no
     * empty list is put in its place here.
     */
    public ArrayList<LogroUser> getLogroUsers() {
        ArrayList<LogroUser> arrayDevuelto;
        try {
            arrayDevuelto = DB_LogroDeporte.getLogroUsers(this.getReadableDatabase());
        } catch (Exception e) {
            arrayDevuelto = DB_LogroDeporte.getLogroUsers(this.getReadableDatabase());
        }
        return arrayDevuelto;

    }

    /**
     * The backend user id goes through as is; the meaning of active for that user comes from
     * DB_LogroDeporte.
     */
    public boolean isUserActive(String id_backend_user) {
        boolean isUserActive;
        try {
            isUserActive = DB_LogroDeporte.isUserActive (id_backend_user , this.getReadableDatabase());
        } catch (Exception ignored) {
            isUserActive = DB_LogroDeporte.isUserActive (id_backend_user, this.getReadableDatabase());
        }
        return isUserActive;
    }

    /**
     * Returns an int count, produced entirely by the helper's query.
     */
    public int getNumLogroUsersExpirated() {
        int numLogroUsers;
        try {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersExpirated(this.getReadableDatabase());
        } catch (Exception ignored) {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersExpirated(this.getReadableDatabase());
        }
        return numLogroUsers;
    }

    /**
     * Active counterpart of getLogroUsersInactive below; both follow the same single retry.
     */
    public ArrayList<LogroUser> getLogroUsersActive() {
        ArrayList<LogroUser> arrayDevuelto;
        try {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersActive(this.getReadableDatabase());
        } catch (Exception e) {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersActive(this.getReadableDatabase());
        }
        return arrayDevuelto;

    }

    /**
     * Returns just the ids as Strings rather than full LogroUser objects.
     */
    public ArrayList<String> getLogroUsersArrayIds() {
        ArrayList<String> arrayDevuelto;
        try {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersArrayIds(this.getReadableDatabase());
        } catch (Exception e) {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersArrayIds(this.getReadableDatabase());
        }
        return arrayDevuelto;

    }

    /**
     * Narrows the active set further to favourites; the filtering happens in the helper.
     */
    public ArrayList<LogroUser> getLogroUsersActiveFavorite() {
        ArrayList<LogroUser> arrayDevuelto;
        try {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersActiveFavorite(this.getReadableDatabase());
        } catch (Exception e) {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersActiveFavorite(this.getReadableDatabase());
        }
        return arrayDevuelto;

    }

    /**
     * Count that pairs with getLogroUsersActive.
     */
    public int getNumLogroUsersActive() {
        int numLogroUsers;
        try {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersActive(this.getReadableDatabase());
        } catch (Exception ignored) {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersActive(this.getReadableDatabase());
        }
        return numLogroUsers;
    }

    /**
     * Fetches the inactive records as a list.
     */
    public ArrayList<LogroUser> getLogroUsersInactive() {
        ArrayList<LogroUser> arrayDevuelto;
        try {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersInactive(this.getReadableDatabase());
        } catch (Exception e) {
            arrayDevuelto = DB_LogroDeporte.getLogroUsersInactive(this.getReadableDatabase());
        }
        return arrayDevuelto;

    }

    /**
     * Count that pairs with getLogroUsersInactive.
     */
    public int getNumLogroUsersInactive() {
        int numLogroUsers;
        try {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersInactive(this.getReadableDatabase());
        } catch (Exception ignored) {
            numLogroUsers = DB_LogroDeporte.getNumLogroUsersInactive(this.getReadableDatabase());
        }
        return numLogroUsers;
    }

    /**
     * Single lookup by String id. The helper's result, including any null for a missing id, passes
     * through unchanged.
     */
    public LogroUser getLogroUser(String element_id) {
        LogroUser objDevuelto;
        try {
            objDevuelto = DB_LogroDeporte.getLogroUser(element_id, this.getReadableDatabase());
        } catch (Exception e) {
            objDevuelto = DB_LogroDeporte.getLogroUser(element_id, this.getReadableDatabase());
        }
        return objDevuelto;
    }

    /**
     * Total count with no filter, unlike the active, inactive and expired counts above.
     */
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
        // Pharmacy schedules use the same retry-once wrapper as the LogroUser region.
        try {
            DB_Pharmacy.addPharmacySchedule(pharmacy_schedule, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.addPharmacySchedule(pharmacy_schedule, this.getWritableDatabase());
        }
    }

    /**
     * List variant; on retry the whole list is sent again.
     */
    public void addPharmaciesSchedule(ArrayList<PharmacySchedule> pharmacy_schedules) {
        try {
            DB_Pharmacy.addPharmaciesSchedule(pharmacy_schedules, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.addPharmaciesSchedule(pharmacy_schedules, this.getWritableDatabase());
        }
    }

    /**
     * Updates one schedule by passing the whole object.
     */
    public void updatePharmacySchedule(PharmacySchedule pharmacy_schedule) {
        try {
            DB_Pharmacy.updatePharmacySchedule(pharmacy_schedule, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.updatePharmacySchedule(pharmacy_schedule, this.getWritableDatabase());
        }
    }

    /**
     * Takes no cut-off date; what counts as old is decided by DB_Pharmacy.
     */
    public void deleteOldPharmacySchedules() {
        try {
            DB_Pharmacy.deleteOldPharmacySchedules(this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.deleteOldPharmacySchedules(this.getWritableDatabase());
        }
    }

    /**
     * Clears the schedule table through one helper call with no filter argument.
     */
    public void deletePharmacySchedules() {
        try {
            DB_Pharmacy.deletePharmacySchedules(this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.deletePharmacySchedules(this.getWritableDatabase());
        }
    }

    /**
     * Removes the schedules of one pharmacy id.
     */
    public void deletePharmacySchedule(String pharmacy_id) {
        try {
            DB_Pharmacy.deletePharmacySchedule(pharmacy_id, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.deletePharmacySchedule(pharmacy_id, this.getWritableDatabase());
        }
    }

    /**
     * Takes one String listing the ids to drop. deleteVariousPharmacy further down also calls this
     * helper, passing a municipio string.
     */
    public void deleteVariousPharmacySchedule(String id_invalids) {
        try {
            DB_Pharmacy.deleteVariousPharmacySchedule(id_invalids, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Pharmacy.deleteVariousPharmacySchedule(id_invalids, this.getWritableDatabase());
        }
    }

    /**
     * Checks by the whole schedule object, not by an id.
     */
    public boolean existePharmacySchedule(PharmacySchedule pharmacy_schedule) {

        boolean existe;

        try {
            existe = DB_Pharmacy.existePharmacySchedule(pharmacy_schedule, this.getReadableDatabase());
        } catch (Exception ignored) {
            existe = DB_Pharmacy.existePharmacySchedule(pharmacy_schedule, this.getReadableDatabase());
        }

        return existe;
    }

    /**
     * Despite the name, the whole Pharmacy object is passed; DB_Pharmacy picks the fields it needs
     * to find the next schedule.
     */
    public PharmacySchedule getNextPharmacySchedulesByPharmacyId(Pharmacy pharmacy) {

        PharmacySchedule pharmacy_schedule;

        try {
            pharmacy_schedule = DB_Pharmacy.getNextPharmacySchedulesByPharmacyId(pharmacy, this.getReadableDatabase());
        } catch (Exception ignored) {
            pharmacy_schedule = DB_Pharmacy.getNextPharmacySchedulesByPharmacyId(pharmacy, this.getReadableDatabase());
        }

        return pharmacy_schedule;
    }

    //endregion

    //region Table Intro
    public void addScreenIntro(ScreenIntro screen_intro) {
        // Intro screens follow the same retry-once wrapper.
        try {
            DB_ScreensIntro.addScreenIntro(screen_intro, this.getWritableDatabase());
        } catch (Exception e) {

            DB_ScreensIntro.addScreenIntro(screen_intro, this.getWritableDatabase());
        }
    }

    /**
     * Inserts the whole list in one helper call per attempt.
     */
    public void addScreensIntro(ArrayList<ScreenIntro> screens_intro) {
        try {
            DB_ScreensIntro.addScreensIntro(screens_intro, this.getWritableDatabase());
        } catch (Exception e) {

            DB_ScreensIntro.addScreensIntro(screens_intro, this.getWritableDatabase());
        }
    }

    /**
     * Forwards the whole ScreenIntro object for update.
     */
    public void updateScreenIntro(ScreenIntro screen_intro) {
        try {
            DB_ScreensIntro.updateScreenIntro(screen_intro, this.getWritableDatabase());
        } catch (Exception e) {

            DB_ScreensIntro.updateScreenIntro(screen_intro, this.getWritableDatabase());
        }
    }

    /**
     * Deletes one intro screen by its String id.
     */
    public void deleteScreenIntro(String screen_intro_id) {
        try {
            DB_ScreensIntro.deleteScreenIntro(screen_intro_id, this.getWritableDatabase());
        } catch (Exception e) {

            DB_ScreensIntro.deleteScreenIntro(screen_intro_id, this.getWritableDatabase());
        }
    }

    /**
     * One String of invalid ids, passed through unchanged.
     */
    public void deleteVariousScreenIntro(String id_invalids) {
        try {
            DB_ScreensIntro.deleteVariousScreenIntro(id_invalids, this.getWritableDatabase());
        } catch (Exception e) {

            DB_ScreensIntro.deleteVariousScreenIntro(id_invalids, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by intro screen id on the read connection.
     */
    public boolean existeScreenIntro(String screen_intro_id) {

        boolean existe;

        try {
            existe = DB_ScreensIntro.existeScreenIntro(screen_intro_id, this.getReadableDatabase());
        } catch (Exception ignored) {
            existe = DB_ScreensIntro.existeScreenIntro(screen_intro_id, this.getReadableDatabase());
        }

        return existe;
    }

    /**
     * Returns the list from whichever attempt succeeds.
     */
    public ArrayList<ScreenIntro> getScreensIntro() {

        ArrayList<ScreenIntro> screens_intro;

        try {
            screens_intro = DB_ScreensIntro.getScreensIntro(this.getReadableDatabase());
        } catch (Exception ignored) {
            screens_intro = DB_ScreensIntro.getScreensIntro(this.getReadableDatabase());
        }

        return screens_intro;
    }

    /**
     * Boolean check for whether any intro screens are stored; the helper decides how that is
     * counted.
     */
    public boolean hasScreensIntro() {

        boolean has_screens_intro;

        try {
            has_screens_intro = DB_ScreensIntro.hasScreensIntro(this.getReadableDatabase());
        } catch (Exception e) {
            has_screens_intro = DB_ScreensIntro.hasScreensIntro(this.getReadableDatabase());
        }
        return has_screens_intro;
    }

    //endregion

    //region Table Banner
    public void addBanner(Banner banner) {
        // Banner writes retry once on any exception.
        try {
            DB_Banner.addBanner(banner, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Banner.addBanner(banner, this.getWritableDatabase());
        }
    }

    /**
     * List insert; a retry resends the full list.
     */
    public void addBanners(ArrayList<Banner> banners) {
        try {
            DB_Banner.addBanners(banners, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Banner.addBanners(banners, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Banner object.
     */
    public void updateBanner(Banner banner) {
        try {
            DB_Banner.updateBanner(banner, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Banner.updateBanner(banner, this.getWritableDatabase());
        }
    }

    /**
     * Delete by banner id.
     */
    public void deleteBanner(String banner_id) {
        try {
            DB_Banner.deleteBanner(banner_id, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Banner.deleteBanner(banner_id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete by one String of ids.
     */
    public void deleteVariousBanner(String id_invalids) {
        try {
            DB_Banner.deleteVariousBanner(id_invalids, this.getWritableDatabase());
        } catch (Exception e) {

            DB_Banner.deleteVariousBanner(id_invalids, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by banner id.
     */
    public boolean existeBanner(String banner_id) {

        boolean existe;

        try {
            existe = DB_Banner.existeBanner(banner_id, this.getReadableDatabase());
        } catch (Exception ignored) {
            existe = DB_Banner.existeBanner(banner_id, this.getReadableDatabase());
        }

        return existe;
    }

    /**
     * Featured banners for a menu id come back as a list.
     */
    public ArrayList<Banner> getFeaturedBannersForMenu(String id_menu) {

        ArrayList<Banner> banners;

        try {
            banners = DB_Banner.getFeaturedBannersForMenu(id_menu, this.getReadableDatabase());
        } catch (Exception ignored) {
            banners = DB_Banner.getFeaturedBannersForMenu(id_menu, this.getReadableDatabase());
        }

        return banners;
    }

    /**
     * Single banner for a menu id, as opposed to the featured list above.
     */
    public Banner getBannerForMenu(String id_menu) {

        Banner banner;

        try {
            banner = DB_Banner.getBannerForMenu(id_menu, this.getReadableDatabase());
        } catch (Exception ignored) {
            banner = DB_Banner.getBannerForMenu(id_menu, this.getReadableDatabase());
        }

        return banner;
    }

    /**
     * Featured banners keyed by a detail id rather than a menu id.
     */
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

/**
 * Helper de acceso a la BD de la App
 */

    /**
     * Métodos de acceso a la Base de Datos sobre las tablas Banner y Comments
     */
    public Banner getBannerForDetail(String command) {
        // Returns from inside the try, so the catch only runs when the first call throws; the
        // retry then returns its own result.
        try {
            return DB_Banner.getBannerForDetail(command, getReadableDatabase());
        }catch (Exception E){
            return DB_Banner.getBannerForDetail(command,getReadableDatabase());
        }
    }

    /**
     * Lookup by banner id with the same single retry.
     */
    public Banner getBannerById(String id) {
        try {
            return DB_Banner.getBannerById(id,getReadableDatabase());
        }catch (Exception E){
            return DB_Banner.getBannerById(id,getReadableDatabase());
        }
    }

    /**
     * Comment writes also retry once.
     */
    public void addComment(Comment comment) {
        try {
            DB_Comment.addComment(comment, getWritableDatabase());
        } catch (Exception E) {
            DB_Comment.addComment(comment, getWritableDatabase());
        }
    }

    /**
     * List insert of comments; a retry resends the whole list.
     */
    public void addComments(ArrayList<Comment> comments) {
        try {
            DB_Comment.addComments(comments, getWritableDatabase());
        } catch (Exception E) {
            DB_Comment.addComments(comments, getWritableDatabase());
        }
    }

    /**
     * Update by the whole Comment object.
     */
    public void updateComment(Comment comment) {
        try {
            DB_Comment.updateComment(comment, getWritableDatabase());
        } catch (Exception E) {
            DB_Comment.updateComment(comment, getWritableDatabase());
        }
    }

    /**
     * Delete by comment id.
     */
    public void deleteComment(String comment_id) {
        try {
            DB_Comment.deleteComment(comment_id, getWritableDatabase());
        } catch (Exception E) {
            DB_Comment.deleteComment(comment_id, getWritableDatabase());
        }
    }

    /**
     * The bulk delete is handed an email string instead of an id list; rows are matched by that
     * value inside DB_Comment.
     */
    public void deleteVariousComment(String email) {
        try {
            DB_Comment.deleteVariousComment(email, getWritableDatabase());
        } catch (Exception E) {
            DB_Comment.deleteVariousComment(email, getWritableDatabase());
        }
    }

    /**
     * Existence test by comment id.
     */
    public boolean existeComment(String comment_id) {
        try {
            return DB_Comment.existeComment(comment_id, getReadableDatabase());
        } catch (Exception e) {
            return DB_Comment.existeComment(comment_id, getReadableDatabase());
        }
    }

    /**
     * Returns every stored comment.
     */
    public ArrayList<Comment> getComments(){
        try {
            return DB_Comment.getComments(getReadableDatabase());
        } catch (Exception e) {
            return DB_Comment.getComments( getReadableDatabase());
        }
    }

    /**
     * Filters by two strings, the element kind and the element id, in that order.
     */
    public ArrayList<Comment> getCommentsByElement(String element, String id_element){
        try {
            return DB_Comment.getCommentsByElement(element,id_element,getReadableDatabase());
        }catch (Exception E){
            return DB_Comment.getCommentsByElement(element,id_element,getReadableDatabase());
        }
    }

    /**
     * Count counterpart of getCommentsByElement, with the same two-key filter.
     */
    public int getNumCommentsByElement(String element,String id_element){
        try {
            return DB_Comment.getNumCommentsByElement(element,id_element,getReadableDatabase());
        }catch (Exception E){
            return DB_Comment.getNumCommentsByElement(element,id_element,getReadableDatabase());
        }
    }

    /**
     * Single lookup by comment id.
     */
    public Comment getCommentById(String comment_id){
        try {
            return DB_Comment.getCommentById(comment_id,getReadableDatabase());
        }catch (Exception E){
            return DB_Comment.getCommentById(comment_id,getReadableDatabase());
        }
    }

    /* ----------------------------------------------------
     *                 FARMACIAS BD MANAGEMENT
     * ----------------------------------------------------
     */
    public void addPharmacy(Pharmacy pharmacy) {
        // Pharmacy writes retry once.
        try {
            DB_Pharmacy.addPharmacy(pharmacy,getWritableDatabase());
        }catch (Exception ex){
            DB_Pharmacy.addPharmacy(pharmacy,getWritableDatabase());
        }
    }

    /**
     * Update by the whole Pharmacy object.
     */
    public void updatePharmacy(Pharmacy pharmacy) {
        try {
            DB_Pharmacy.updatePharmacy(pharmacy,getWritableDatabase());
        }catch (Exception ex){
            DB_Pharmacy.updatePharmacy(pharmacy,getWritableDatabase());
        }
    }

    /**
     * Delete by pharmacy id.
     */
    public void deletePharmacy(String id) {
        try {
            DB_Pharmacy.deletePharmacy(id,getWritableDatabase());
        }catch (Exception ex){
            DB_Pharmacy.deletePharmacy(id,getWritableDatabase());
        }
    }

    /**
     * Clears two tables by the same string, pharmacies first and then schedules. If the schedule
     * delete throws after the pharmacy delete succeeded, the catch repeats both, so the pharmacy
     * delete runs a second time.
     */
    public void deleteVariousPharmacy(String municipio) {
        try {
            DB_Pharmacy.deleteVariousPharmacy(municipio,getWritableDatabase());
            // The schedule helper receives the same municipio string that
            // deleteVariousPharmacySchedule above receives as an id list.
            DB_Pharmacy.deleteVariousPharmacySchedule(municipio,getWritableDatabase());
        }catch (Exception ex){
            DB_Pharmacy.deleteVariousPharmacy(municipio,getWritableDatabase());
            DB_Pharmacy.deleteVariousPharmacySchedule(municipio,getWritableDatabase());
        }
    }

    /**
     * Existence test by pharmacy id.
     */
    public boolean existePharmacy(String id) {
        try {
            return DB_Pharmacy.existePharmacy(id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Pharmacy.existePharmacy(id,getReadableDatabase());
        }
    }

    /**
     * Single pharmacy lookup by id.
     */
    public Pharmacy getPharmacyById(String id) {
        try {
            return DB_Pharmacy.getPharmacyById(id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Pharmacy.getPharmacyById(id,getReadableDatabase());
        }
    }

    /**
     * Entry point of an overload chain. getPharmacies() reaches DB_Pharmacy.getPharmacies(false,
     * null, db), with no on-turn filter flag and a null municipio.
     */
    public Pharmacy[] getPharmacies() {
       return getPharmacies(false);
    }

    /**
     * Keeps the caller's on-turn flag and supplies a null municipio.
     */
    public Pharmacy[] getPharmacies(boolean is_on_turn) {
        return getPharmacies(is_on_turn,null);
    }

    /**
     * Returns an array, not a list. What a null municipio selects is decided by DB_Pharmacy.
     */
    public Pharmacy[] getPharmacies(boolean is_on_turn, String municipio) {
        try {
            return DB_Pharmacy.getPharmacies(is_on_turn,municipio,getReadableDatabase());
        }catch (Exception ex){
            return DB_Pharmacy.getPharmacies(is_on_turn,municipio,getReadableDatabase());
        }
    }

    /**
     * Favourite pharmacies, also returned as an array.
     */
    public Pharmacy[] getPharmacyFavorite() {
        try {
            return DB_Pharmacy.getPharmacyFavorite(getReadableDatabase());
        }catch (Exception ex){
            return DB_Pharmacy.getPharmacyFavorite(getReadableDatabase());
        }
    }

    /* ----------------------------------------------------
     *              COMMERCE EVENTS BD MANAGEMENT
     * ----------------------------------------------------
     */

    public void addCommEvent(CommEvents commEvent) {
        // Commerce events write through DB_Commerce with one retry.
        try {
            DB_Commerce.addCommEvent(commEvent,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommEvent(commEvent,getWritableDatabase());
        }
    }

    /**
     * List insert; a retry resends every event.
     */
    public void addCommEvents(ArrayList<CommEvents> commEvents) {
        try {
            DB_Commerce.addCommEvents(commEvents,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommEvents(commEvents,getWritableDatabase());
        }
    }

    /**
     * Update by the whole event object.
     */
    public void updateCommEvent(CommEvents commEvent) {
        try {
            DB_Commerce.updateCommEvent(commEvent,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.updateCommEvent(commEvent,getWritableDatabase());
        }
    }

    /**
     * Delete by event id.
     */
    public void deleteCommEvent(String id) {
        try {
            DB_Commerce.deleteCommEvent(id,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteCommEvent(id,getWritableDatabase());
        }
    }

    /**
     * The bulk delete takes a commerce id, so it selects the rows by owning commerce rather than
     * by an id list.
     */
    public void deleteVariousCommEvent(String Commerce_id) {
        try {
            DB_Commerce.deleteVariousCommEvent(Commerce_id,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteVariousCommEvent(Commerce_id,getWritableDatabase());
        }
    }

    /**
     * Existence test by event id.
     */
    public boolean existeCommEvent(String id) {
        try {
            return DB_Commerce.existeCommEvent(id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.existeCommEvent(id,getReadableDatabase());
        }
    }

    /**
     * Counts for one event id; the count is computed in DB_Commerce.
     */
    public int numCommercesWithEvent(String event_id) {
        try {
            return DB_Commerce.numCommercesWithEvent(event_id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.numCommercesWithEvent(event_id,getReadableDatabase());
        }
    }

    /**
     * The first group whose reads also pass the stored context, together with the id and the
     * connection.
     */
    public CommEvents getCommEventById(String id) {
        try {
            return DB_Commerce.getCommEventById(id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommEventById(id,context,getReadableDatabase());
        }
    }

    /**
     * All commerce events, built with the stored context.
     */
    public ArrayList<CommEvents> getCommEvents() {
        try {
            return DB_Commerce.getCommEvents(context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommEvents(context,getReadableDatabase());
        }
    }

    /**
     * filter and arg are two free strings; DB_Commerce interprets them as a pair.
     */
    public ArrayList<CommEvents> getCommEventsFiltered(String filter, String arg) {
        try {
            return DB_Commerce.getCommEventsFiltered(filter,arg,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommEventsFiltered(filter,arg,context,getReadableDatabase());
        }
    }

    /**
     * Favourite events, built with context.
     */
    public ArrayList<CommEvents> getCommEventsFavorites(){
        try {
            return DB_Commerce.getCommEventsFavorites(context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommEventsFavorites(context,getReadableDatabase());
        }
    }

    /**
     * Events of one commerce id.
     */
    public ArrayList<CommEvents> getCommEventsByCommerceId(String commerce_id) {
        try {
            return DB_Commerce.getCommEventsByCommerceId(commerce_id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommEventsByCommerceId(commerce_id,context,getReadableDatabase());
        }
    }

    /**
     * Boolean test for whether a commerce has any events.
     */
    public boolean hasEvents(String commerceId){
        try{
            return DB_Commerce.hasEvents(commerceId,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.hasEvents(commerceId,getReadableDatabase());
        }
    }

    /* ----------------------------------------------------
     *               COMMERCE DEALS BD MANAGEMENT
     * ----------------------------------------------------
     */

    public void addCommDeal(Deals commDeal) {
        // Deals writes follow the same single retry.
        try {
            DB_Commerce.addCommDeal(commDeal,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommDeal(commDeal,getWritableDatabase());
        }
    }

    /**
     * includeDesc defaults to false in this one-argument overload.
     */
    public void addCommDeals(ArrayList<Deals> commDeals) {
        addCommDeals(commDeals,false);
    }

    /**
     * Both attempts pass the same includeDesc flag, so a retry repeats the exact first request.
     */
    public void addCommDeals(ArrayList<Deals> commDeals, boolean includeDesc) {
        try {
            DB_Commerce.addCommDeals(commDeals,includeDesc,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommDeals(commDeals,includeDesc,getWritableDatabase());
        }
    }

    /**
     * Update by the whole Deals object.
     */
    public void updateCommDeal(Deals commDeal) {
        try {
            DB_Commerce.updateCommDeal(commDeal,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.updateCommDeal(commDeal,getWritableDatabase());
        }
    }

    /**
     * Delete by deal id.
     */
    public void deleteCommDeal(String id) {
        try {
            DB_Commerce.deleteCommDeal(id,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteCommDeal(id,getWritableDatabase());
        }
    }

    /**
     * Bulk delete selected by one commerce id.
     */
    public void deleteVariousCommDeal(String Commerce_id) {
        try {
            DB_Commerce.deleteVariousCommDeal(Commerce_id,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteVariousCommDeal(Commerce_id,getWritableDatabase());
        }
    }

    /**
     * Existence test by deal id.
     */
    public boolean existeCommDeal(String id) {
        try {
            return DB_Commerce.existeCommDeal(id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.existeCommDeal(id,getReadableDatabase());
        }
    }

    /**
     * The parameter is named event_id, but it is forwarded to the deal count in DB_Commerce.
     */
    public int numCommercesWithDeal(String event_id) {
        try {
            return DB_Commerce.numCommercesWithDeal(event_id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.numCommercesWithDeal(event_id,getReadableDatabase());
        }
    }

    /**
     * Deal lookup by id, with context.
     */
    public Deals getCommDealById(String id) {
        try {
            return DB_Commerce.getCommDealById(id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealById(id,context,getReadableDatabase());
        }
    }

    /**
     * Same lookup, restricted to active deals by the helper.
     */
    public Deals getCommDealActiveById(String id) {
        try {
            return DB_Commerce.getCommDealActiveById(id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealActiveById(id,context,getReadableDatabase());
        }
    }

    /**
     * Three flags (active, done, toShow) pass straight through. The result is an array of the
     * DealsSuperClass type rather than a list of Deals.
     */
    public DealsSuperClass[] getAllCommercesDeals(boolean dealsActive, boolean dealsDone, boolean toShow) {
        try {
            return DB_Commerce.getAllCommercesDeals(dealsActive,dealsDone,toShow,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getAllCommercesDeals(dealsActive,dealsDone,toShow,context,getReadableDatabase());
        }
    }

    /**
     * Overload with only the toShow flag; it calls a different DB_Commerce method rather than
     * filling in defaults for the other two flags.
     */
    public DealsSuperClass[] getAllCommercesDeals(boolean toShow) {
        try {
            return DB_Commerce.getAllCommercesDeals(toShow,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getAllCommercesDeals(toShow,context,getReadableDatabase());
        }
    }

    /**
     * all is a flag and commerce_id the filter; both pass through with context.
     */
    public DealsSuperClass[] getAllCommercesDealsByCommerceId(boolean all, String commerce_id) {
        try {
            return DB_Commerce.getAllCommercesDealsByCommerceId(all,commerce_id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getAllCommercesDealsByCommerceId(all,commerce_id,context,getReadableDatabase());
        }
    }


    /**
     * Combines the two state flags, a filter/arg string pair and toShow, in that order.
     */
    public DealsSuperClass[] getAllCommercesDealsFiltered(boolean dealsActive, boolean dealsDone, String filter, String arg, boolean toShow) {
        try {
            return DB_Commerce.getAllCommercesDealsFiltered(dealsActive,dealsDone,filter,arg,toShow,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getAllCommercesDealsFiltered(dealsActive,dealsDone,filter,arg,toShow,context,getReadableDatabase());
        }
    }

    /**
     * Favourite deals selected by the two state flags.
     */
    public DealsSuperClass[] getAllCommercesDealsFavorites(boolean dealsActive, boolean dealsDone) {
        try {
            return DB_Commerce.getAllCommercesDealsFavorites(dealsActive,dealsDone,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getAllCommercesDealsFavorites(dealsActive,dealsDone,context,getReadableDatabase());
        }
    }

    /**
     * List of Deals with no filter.
     */
    public ArrayList<Deals> getCommDeals() {
        try {
            return DB_Commerce.getCommDeals(context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDeals(context,getReadableDatabase());
        }
    }

    /**
     * Same filter/arg string pair as getCommEventsFiltered, applied to deals.
     */
    public ArrayList<Deals> getCommDealsFiltered(String filter, String arg) {
        try {
            return DB_Commerce.getCommDealsFiltered(filter,arg,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealsFiltered(filter,arg,context,getReadableDatabase());
        }
    }

    /**
     * Deals for one highlight id.
     */
    public ArrayList<Deals> getCommDealsByHighLightId(String arg) {
        try {
            return DB_Commerce.getCommDealsByHighLightId(arg,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealsByHighLightId(arg,context,getReadableDatabase());
        }
    }

    /**
     * Favourite deals as a list.
     */
    public ArrayList<Deals> getCommDealsFavorites(){
        try {
            return DB_Commerce.getCommDealsFavorites(context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealsFavorites(context,getReadableDatabase());
        }
    }

    /**
     * Deals of one commerce id.
     */
    public ArrayList<Deals> getCommDealsByCommerceId(String commerce_id) {
        try {
            return DB_Commerce.getCommDealsByCommerceId(commerce_id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealsByCommerceId(commerce_id,context,getReadableDatabase());
        }
    }

    /**
     * Boolean test for whether a commerce has any deals.
     */
    public boolean hasDeals(String commerceId){
        try{
            return DB_Commerce.hasDeals(commerceId,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.hasDeals(commerceId,getReadableDatabase());
        }
    }

    /* ----------------------------------------------------
     *        COMMERCE DEALS AND EVENTS LINK BD MANAGEMENT
     * ----------------------------------------------------
     */

    public void addDealToCommerce(String deal,String commerce) {
        // Link rows are addressed by the pair (deal id, commerce id), given in that order.
        try {
            DB_Commerce.addDealToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addDealToCommerce(deal,commerce,getWritableDatabase());
        }
    }

    /**
     * Update of a deal-to-commerce link by the same pair.
     */
    public void updateDealToCommerce(String deal,String commerce) {
        try {
            DB_Commerce.updateDealToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.updateDealToCommerce(deal,commerce,getWritableDatabase());
        }
    }

    /**
     * Removes one link by the pair.
     */
    public void deleteDealToCommerce(String deal,String commerce) {
        try {
            DB_Commerce.deleteDealToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteDealToCommerce(deal,commerce,getWritableDatabase());
        }
    }


    /**
     * Existence test by the pair.
     */
    public boolean existeDealToCommerce(String deal,String commerce) {
        try {
            return DB_Commerce.existeDealToCommerce(deal,commerce,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.existeDealToCommerce(deal,commerce,getReadableDatabase());
        }
    }

    /**
     * The first argument is forwarded as the event side of the event-to-commerce link, the second
     * as the commerce side.
     */
    public void addEventToCommerce(String deal,String commerce) {
        try {
            DB_Commerce.addEventToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addEventToCommerce(deal,commerce,getWritableDatabase());
        }
    }

    /**
     * Updates the event link by the same pair.
     */
    public void updateEventToCommerce(String deal,String commerce) {
        try {
            DB_Commerce.updateEventToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.updateEventToCommerce(deal,commerce,getWritableDatabase());
        }
    }

    /**
     * Removes one event link by the pair.
     */
    public void deleteEventToCommerce(String deal,String commerce) {
        try {
            DB_Commerce.deleteEventToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteEventToCommerce(deal,commerce,getWritableDatabase());
        }
    }


    /**
     * Existence test on the event link by the pair.
     */
    public boolean existeEventToCommerce(String deal,String commerce) {
        try {
            return DB_Commerce.existeEventToCommerce(deal,commerce,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.existeEventToCommerce(deal,commerce,getReadableDatabase());
        }
    }

    /* ----------------------------------------------------
     *        FAVORITES BD MANAGEMENT
     * ----------------------------------------------------
     */

    public void addFavorite(String favoriteId, String type) {
        // Favourites are addressed by the pair (favoriteId, type).
        try {
            DB_Favorites.addFavorite(favoriteId,type,getWritableDatabase());
        }catch (Exception ex){
            DB_Favorites.addFavorite(favoriteId,type,getWritableDatabase());
        }
    }

    /**
     * Update by the same pair.
     */
    public void updateFavorite(String favoriteId, String type) {
        try {
            DB_Favorites.updateFavorite(favoriteId,type,getWritableDatabase());
        }catch (Exception ex){
            DB_Favorites.updateFavorite(favoriteId,type,getWritableDatabase());
        }
    }

    /**
     * Deletes the single favourite matching both id and type.
     */
    public void deleteFavorite(String favoriteId, String type) {
        try {
            DB_Favorites.deleteFavorite(favoriteId,type,getWritableDatabase());
        }catch (Exception ex){
            DB_Favorites.deleteFavorite(favoriteId,type,getWritableDatabase());
        }
    }

    /**
     * Deletes every favourite of one type regardless of id.
     */
    public void deleteAllFavoriteType(String type) {
        try {
            DB_Favorites.deleteAllFavoriteType(type,getWritableDatabase());
        }catch (Exception ex){
            DB_Favorites.deleteAllFavoriteType(type,getWritableDatabase());
        }
    }

    /**
     * Existence test by the id and type pair.
     */
    public boolean existeFavorite(String favoriteId, String type) {
        try {
            return DB_Favorites.existeFavorite(favoriteId,type,getReadableDatabase());
        }catch (Exception ex){
            return DB_Favorites.existeFavorite(favoriteId,type,getReadableDatabase());
        }
    }

    /**
     * Returns only the ids of one type, as Strings.
     */
    public ArrayList<String> getFavoritesByType(String type) {
        try {
            return DB_Favorites.getFavoritesByType(type,getReadableDatabase());
        } catch (Exception E) {
            return DB_Favorites.getFavoritesByType(type,getReadableDatabase());
        }
    }

    /**
     * Unlike the forwarding methods, this one queries the Favorites table itself. For each row of
     * type Buses it resolves the line and the stop through getBusLineByCodeLine and
     * getBusStopByCodeStop to build display entries, and it has no retry wrapper of its own.
     */
    public ArrayList<FavoriteBusStop> getFavoritesBusStops() {

        ArrayList<FavoriteBusStop> favBusStops = new ArrayList<>();
        // The table, column and type literal are fixed in code; String.format only fills in the
        // two names. The query is therefore SELECT * FROM Favorites WHERE favorite_type = 'Buses',
        // with no caller input in it.
        String query = String.format("SELECT * FROM %s WHERE %s = 'Buses'", "Favorites", "favorite_type");

        // rawQuery sits outside the try, so an exception while opening the cursor goes straight to
        // the caller. No cursor exists in that case for the finally to close.
        Cursor cursor = getReadableDatabase().rawQuery(query,null);

        try {
            // moveToFirst returns false on an empty result, so a user with no bus favourites gets
            // an empty list.
            if (cursor.moveToFirst()) {
                do {
                    // Per-row try: a bad row is logged and skipped, and the loop continues with
                    // the next row.
                    try {
                    // El id del favorito tiene la forma "<linea>-<parada>"
                    String fav_id = cursor.getString(cursor.getColumnIndex("favorite_id"));

                    // Splits at the first hyphen only. For example, "12-345" gives line "12" and
                    // stop "345", and "12-3-4" gives line "12" and stop "3-4". An id with no
                    // hyphen makes indexOf return -1, so substring(0, -1) throws and that row
                    // is skipped.
                    String bus_code_line = fav_id.substring(0, fav_id.indexOf("-"));
                    // indexOf is evaluated a second time here. With fav_id "12-345" it is 2, so
                    // substring(3) gives "345".
                    String bus_code_stop = fav_id.substring(fav_id.indexOf("-") + 1);

                    // If the line or the stop lookup returns null, the field access below throws,
                    // which skips that row through the catch below.
                    BusLine busLine = getBusLineByCodeLine(bus_code_line);

                    // The line name and colour come from the BusLine, the stop name from the
                    // BusStop. The stop lookup runs only after the line fields were read.
                    String bus_line_name = busLine.big_name;
                    // Each favourite costs two further queries, one for the line and one for the
                    // stop, through the retrying lookups below.
                    String bus_stop_name = getBusStopByCodeStop(bus_code_stop).big_text;
                    String bus_color = busLine.color_code;

                    // The entry keeps the raw codes split from the favourite id together with the
                    // resolved names and colour.
                    favBusStops.add(new FavoriteBusStop(bus_code_line, bus_code_stop, bus_line_name, bus_stop_name, bus_color));
                    } catch (Exception E) {
                        Log.e("Error SQL_FAV_BUS", "Error getFavoritesBusStops");
                        E.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception E) {
            // An exception outside the per-row handling, such as a cursor failure, ends the loop.
            // Entries added before that point are still returned, so the caller gets a partial
            // list with no sign of the failure beyond this log line.
            Log.e("Error SQL_FAV_BUS", "Error getFavoritesBusStops");
            E.printStackTrace();
        } finally {
            // Checks isClosed so that a cursor already closed elsewhere is not closed twice.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        // Returns the rows that resolved; skipped rows leave no placeholder entry.
        return favBusStops;
    }


    /* ----------------------------------------------------
     *       COMMERCE BD MANAGEMENT
     * ----------------------------------------------------
     */

    public void addCommerce(Commerce commerce) {
        try {
            // Commerce writes retry once.
            DB_Commerce.addCommerce(commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommerce(commerce,getWritableDatabase());
        }
    }

    /**
     * List insert; a retry resends the whole list.
     */
    public void addCommerces(ArrayList<Commerce> commerces) {
        try {
            DB_Commerce.addCommerces(commerces,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommerces(commerces,getWritableDatabase());
        }
    }

    /**
     * Update by the whole Commerce object.
     */
    public void updateCommerce(Commerce commerce) {
        try {
            DB_Commerce.updateCommerce(commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.updateCommerce(commerce,getWritableDatabase());
        }
    }

    /**
     * Delete by commerce id.
     */
    public void deleteCommerce(String id) {
        try {
            DB_Commerce.deleteCommerce(id,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteCommerce(id,getWritableDatabase());
        }
    }

    /**
     * The argument named municipio is the only filter passed to the bulk delete.
     */
    public void deleteVariousCommerces(String municipio) {
        try {
            DB_Commerce.deleteVariousCommerces(municipio,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteVariousCommerces(municipio,getWritableDatabase());
        }
    }

    /**
     * Existence test by commerce id.
     */
    public boolean existeCommerce(String id) {
        try {
            return DB_Commerce.existeCommerce(id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.existeCommerce(id,getReadableDatabase());
        }
    }

    /**
     * The two LatLng arguments go through unchanged; how they bound the map area is computed in
     * DB_Commerce. Returns a count.
     */
    public int getMapCommercesSize(LatLng sw, LatLng se) {
        try {
            return DB_Commerce.getMapCommercesSize(sw,se,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getMapCommercesSize(sw,se,getReadableDatabase());
        }
    }

    /**
     * Same two LatLng bounds as getMapCommercesSize, but returns the matching ids instead of a
     * count.
     */
    public ArrayList<String> getMapCommercesIds(LatLng sw, LatLng se) {
        try {
            return DB_Commerce.getMapCommercesIds(sw,se,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getMapCommercesIds(sw,se,getReadableDatabase());
        }
    }


    /**
     * **************************************************** COMMERCES *********************************************************************
     */
    public HashMap<String, Commerce> getCommercesForMap() {
        // Returns a HashMap keyed by String; the key scheme is set by DB_Commerce.
        try {
            return DB_Commerce.getCommercesForMap(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommercesForMap(this.getReadableDatabase());
        }
    }
    /**
     * Passes the stored context; getCommercesFavorites just below does not.
     */
    public ArrayList<Commerce> getCommerces() {
        try {
            return DB_Commerce.getCommerces(context, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Commerce.getCommerces(context, this.getReadableDatabase());
        }
    }
    /**
     * Favourite commerces, without context.
     */
    public ArrayList<Commerce> getCommercesFavorites() {
        try {
            return DB_Commerce.getCommercesFavorites(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommercesFavorites(this.getReadableDatabase());
        }
    }
    /**
     * Returns a single String of ids rather than a list. text and idFilterOption pass through
     * unchanged.
     */
    public String getIdsCommercesFiltered(String text, String idFilterOption) {
        try {
            return DB_Commerce.getIdsCommercesFiltered(text, idFilterOption, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getIdsCommercesFiltered(text, idFilterOption, this.getReadableDatabase());
        }
    }
    /**
     * Same two filter arguments as getIdsCommercesFiltered, but returns full Commerce objects and
     * adds context.
     */
    public ArrayList<Commerce> getCommercesFiltered(String text, String idFilterOption) {
        try {
            return DB_Commerce.getCommercesFiltered(text, idFilterOption, context, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommercesFiltered(text, idFilterOption, context, this.getReadableDatabase());
        }
    }
    /**
     * Commerces linked to one deal id.
     */
    public ArrayList<Commerce> getCommercesByDeal(String idDeal) {
        try {
            return DB_Commerce.getCommercesByDeal(idDeal, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommercesByDeal(idDeal, this.getReadableDatabase());
        }
    }
    /**
     * Commerces linked to one event id.
     */
    public ArrayList<Commerce> getCommercesByEvent(String idEvent) {
        try {
            return DB_Commerce.getCommercesByEvent(idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommercesByEvent(idEvent, this.getReadableDatabase());
        }
    }
    /**
     * Single lookup by commerce id.
     */
    public Commerce getCommerceById(String idCommerce) {
        try {
            return DB_Commerce.getCommerceById(idCommerce, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommerceById(idCommerce, this.getReadableDatabase());
        }
    }
    /**
     * Returns only the name string for one id.
     */
    public String getCommerceName(String idCommerce) {
        try {
            return DB_Commerce.getCommerceName(idCommerce, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommerceName(idCommerce, this.getReadableDatabase());
        }
    }

    // Commerce Sectors
    public void addCommerceSector(CommerceSector commerceSector) {
        // Single sector insert; the list overload below shares the same name.
        try {
            DB_Commerce.addCommerceSector(commerceSector, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Commerce.addCommerceSector(commerceSector, this.getWritableDatabase());
        }
    }
    /**
     * List overload. Java picks it by the ArrayList argument type, and the helper call is
     * overloaded the same way.
     */
    public void addCommerceSector(ArrayList<CommerceSector> commerceSector) {
        try {
            DB_Commerce.addCommerceSector(commerceSector, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Commerce.addCommerceSector(commerceSector, this.getWritableDatabase());
        }
    }
    /**
     * Update by the whole sector object.
     */
    public void updateCommerceSector(CommerceSector commerceSector) {
        try {
            DB_Commerce.updateCommerceSector(commerceSector, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Commerce.updateCommerceSector(commerceSector, this.getWritableDatabase());
        }
    }
    /**
     * Delete by sector id.
     */
    public void deleteCommerceSector(String id) {
        try {
            DB_Commerce.deleteCommerceSector(id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Commerce.deleteCommerceSector(id, this.getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousCommerceSector(String listIds) {
        try {
            DB_Commerce.deleteVariousCommerceSector(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Commerce.deleteVariousCommerceSector(listIds, this.getWritableDatabase());
        }
    }
    /**
     * Existence test by sector id.
     */
    public boolean existeCommerceSector(String id) {
        try {
            return DB_Commerce.existeCommerceSector(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.existeCommerceSector(id, this.getReadableDatabase());
        }
    }
    /**
     * All sectors.
     */
    public ArrayList<CommerceSector> getCommerceSectors() {
        try {
            return DB_Commerce.getCommerceSectors(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommerceSectors(this.getReadableDatabase());
        }
    }
    /**
     * Single sector by id.
     */
    public CommerceSector getCommerceSectorById(String id) {
        try {
            return DB_Commerce.getCommerceSectorById(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommerceSectorById(id, this.getReadableDatabase());
        }
    }


    /**
     * **************************************************** EVENTS ************************************************************************
     */
    public void addEvent(Event event) {
        // Event writes retry once.
        try {
            DB_Event.addEvent(event, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEvent(event, this.getWritableDatabase());
        }
    }
    /**
     * forceSyncRepetedEvents defaults to false in this overload.
     */
    public void addEvents(ArrayList<Event> events) {
        addEvents(events, false);
    }
    /**
     * Both attempts pass the same flag, so a retry repeats the first request exactly.
     */
    public void addEvents(ArrayList<Event> events, boolean forceSyncRepetedEvents) {
        try {
            DB_Event.addEvents(events, forceSyncRepetedEvents, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEvents(events, forceSyncRepetedEvents, this.getWritableDatabase());
        }
    }
    /**
     * Update by the whole Event object.
     */
    public void updateEvent(Event event) {
        try {
            DB_Event.updateEvent(event, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.updateEvent(event, this.getWritableDatabase());
        }
    }
    /**
     * Delete by event id.
     */
    public void deleteEvent(String id) {
        try {
            DB_Event.deleteEvent(id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteEvent(id, this.getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousEvent(String listIds) {
        try {
            DB_Event.deleteVariousEvent(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteVariousEvent(listIds, this.getWritableDatabase());
        }
    }
    /**
     * Existence test by event id.
     */
    public boolean existeEvent(String id) {
        try {
            return DB_Event.existeEvent(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.existeEvent(id, this.getReadableDatabase());
        }
    }
    /**
     * All events from DB_Event.
     */
    public ArrayList<Event> getEvents() {
        try {
            return DB_Event.getEvents(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEvents(this.getReadableDatabase());
        }
    }
    /**
     * Favourite events.
     */
    public ArrayList<Event> getEventsFavorites() {
        try {
            return DB_Event.getEventsFavorites(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventsFavorites(this.getReadableDatabase());
        }
    }
    /**
     * Events for one thematic value passed as a String.
     */
    public ArrayList<Event> getEventsByThematic(String eventThematic) {
        try {
            return DB_Event.getEventsByThematic(eventThematic, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventsByThematic(eventThematic, this.getReadableDatabase());
        }
    }
    /**
     * Events attached to one highlight id.
     */
    public ArrayList<Event> getEventsByHighLightId(String id) {
        try {
            return DB_Event.getEventsByHighLightId(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventsByHighLightId(id, this.getReadableDatabase());
        }
    }
    /**
     * Text search plus filter option, both passed through.
     */
    public ArrayList<Event> getEventsFiltered(String text, String idFilterOption) {
        try {
            return DB_Event.getEventsFiltered(text, idFilterOption, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventsFiltered(text, idFilterOption, this.getReadableDatabase());
        }
    }
    /**
     * Events held at one place id.
     */
    public ArrayList<Event> getEventsByPlaceId(String placeId) {
        try {
            return DB_Event.getEventsByPlaceId(placeId, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventsByPlaceId(placeId, this.getReadableDatabase());
        }
    }
    /**
     * Needs both the event id and the schedule id to pick the Event to return.
     */
    public Event getEventByIdAndScheduleId(String idEvent, String idEventSchedule) {
        try {
            return DB_Event.getEventByIdAndScheduleId(idEvent, idEventSchedule, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventByIdAndScheduleId(idEvent, idEventSchedule, this.getReadableDatabase());
        }
    }
    /**
     * Takes an Event instead of an id; DB_Event reads what it needs from that object.
     */
    public Event getMinStartDateEvent(Event eventSearched) {
        try {
            return DB_Event.getMinStartDateEvent(eventSearched, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getMinStartDateEvent(eventSearched, this.getReadableDatabase());
        }
    }
    /**
     * Counterpart of getMinStartDateEvent for the latest finish date.
     */
    public Event getMaxFinishDateEvent(Event eventSearched) {
        try {
            return DB_Event.getMaxFinishDateEvent(eventSearched, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getMaxFinishDateEvent(eventSearched, this.getReadableDatabase());
        }
    }
    /**
     * Single lookup by event id.
     */
    public Event getEventById(String id) {
        try {
            return DB_Event.getEventById(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventById(id, this.getReadableDatabase());
        }
    }
    /**
     * Count of events at one place id.
     */
    public int getNumEventsByPlaceId(String placeId) {
        try {
            return DB_Event.getNumEventsByPlaceId(placeId, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getNumEventsByPlaceId(placeId, this.getReadableDatabase());
        }
    }
    /**
     * Total event count.
     */
    public int getNumEvents() {
        try {
            return DB_Event.getNumEvents(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getNumEvents(this.getReadableDatabase());
        }
    }

    // Event Multimedia
    public void addEventMultimedia(EventMultimedia eventMultimedia) {
        // Event multimedia writes retry once.
        try {
            DB_Event.addEventMultimedia(eventMultimedia, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEventMultimedia(eventMultimedia, this.getWritableDatabase());
        }
    }
    /**
     * List insert; a retry resends everything.
     */
    public void addEventMultimedias(ArrayList<EventMultimedia> eventsMultimedia) {
        try {
            DB_Event.addEventMultimedias(eventsMultimedia, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEventMultimedias(eventsMultimedia, this.getWritableDatabase());
        }
    }
    /**
     * Update by the whole EventMultimedia object.
     */
    public void updateEventMultimedia(EventMultimedia eventMultimedia) {
        try {
            DB_Event.updateEventMultimedia(eventMultimedia, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.updateEventMultimedia(eventMultimedia, this.getWritableDatabase());
        }
    }
    public void deleteEventMultimedia(String id) {
        try {
            DB_Event.deleteEventMultimedia(id, this.getReadableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteEventMultimedia(id, this.getReadableDatabase());
        }
    }
    public void deleteVariousEventMultimedia(String listIds) {
        try {
            DB_Event.deleteVariousEventMultimedia(listIds, this.getReadableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteVariousEventMultimedia(listIds, this.getReadableDatabase());
        }
    }
    /**
     * Existence needs both the multimedia id and the owning event id.
     */
    public boolean existeEventMultimedia(String id, String idEvent) {
        try {
            return DB_Event.existeEventMultimedia(id, idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.existeEventMultimedia(id, idEvent, this.getReadableDatabase());
        }
    }
    /**
     * All multimedia for one element id.
     */
    public ArrayList<EventMultimedia> getEventMultimediaByIdElement(String idElement) {
        try {
            return DB_Event.getEventMultimediaByIdElement(idElement, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventMultimediaByIdElement(idElement, this.getReadableDatabase());
        }
    }
    /**
     * Lookup by the same id pair as existeEventMultimedia.
     */
    public EventMultimedia getEventMultimediaById(String id, String idEvent) {
        try {
            return DB_Event.getEventMultimediaById(id, idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventMultimediaById(id, idEvent, this.getReadableDatabase());
        }
    }

    // Event Schedule
    public void addEventSchedule(EventSchedules eventSchedule) {
        // Schedule writes retry once.
        try {
            DB_Event.addEventSchedule(eventSchedule, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEventSchedule(eventSchedule, this.getWritableDatabase());
        }
    }
    /**
     * List insert of schedules.
     */
    public void addEventSchedules(ArrayList<EventSchedules> eventsSchedule) {
        try {
            DB_Event.addEventSchedules(eventsSchedule, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEventSchedules(eventsSchedule, this.getWritableDatabase());
        }
    }
    /**
     * Update by the whole schedule object.
     */
    public void updateEventSchedule(EventSchedules eventSchedule) {
        try {
            DB_Event.updateEventSchedule(eventSchedule, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.updateEventSchedule(eventSchedule, this.getWritableDatabase());
        }
    }
    /**
     * Delete by schedule id alone, whereas the exists and get methods below need the event id too.
     */
    public void deleteEventSchedule(String id) {
        try {
            DB_Event.deleteEventSchedule(id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteEventSchedule(id, this.getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousEventSchedule(String listIds) {
        try {
            DB_Event.deleteVariousEventSchedule(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteVariousEventSchedule(listIds, this.getWritableDatabase());
        }
    }
    /**
     * Existence by the schedule id and event id pair.
     */
    public boolean existeEventSchedule(String id, String idEvent) {
        try {
            return DB_Event.existeEventSchedule(id, idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.existeEventSchedule(id, idEvent, this.getReadableDatabase());
        }
    }
    /**
     * Every schedule of one event.
     */
    public ArrayList<EventSchedules> getEventSchedulesByIdEvent(String idEvent) {
        try {
            return DB_Event.getEventSchedulesByIdEvent(idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventSchedulesByIdEvent(idEvent, this.getReadableDatabase());
        }
    }
    /**
     * Single schedule by the id pair.
     */
    public EventSchedules getEventScheduleById(String id, String idEvent) {
        try {
            return DB_Event.getEventScheduleById(id, idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventScheduleById(id, idEvent, this.getReadableDatabase());
        }
    }


    /**
     * **************************************************** NOTICES ************************************************************************
     */
    public void addNotice(Notice notice) {
        // Notice writes retry once.
        try {
            DB_Notice.addNotice(notice, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.addNotice(notice, this.getWritableDatabase());
        }
    }
    /**
     * List insert of notices.
     */
    public void addNotices(ArrayList<Notice> notices) {
        try {
            DB_Notice.addNotices(notices, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.addNotices(notices, this.getWritableDatabase());
        }
    }
    /**
     * Update by the whole Notice object.
     */
    public void updateNotice(Notice notice) {
        try {
            DB_Notice.updateNotice(notice, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.updateNotice(notice, this.getWritableDatabase());
        }
    }
    public void deleteNotice(String external_id) {
        try {
            // The argument is passed on as external_id. Whether it matches the id used by
            // existeNotice and getNoticesByParentId is decided by DB_Notice.
            DB_Notice.deleteNotice(external_id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.deleteNotice(external_id, this.getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousNotice(String listIds) {
        try {
            DB_Notice.deleteVariousNotice(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.deleteVariousNotice(listIds, this.getWritableDatabase());
        }
    }
    /**
     * Existence test by notice id.
     */
    public boolean existeNotice(String id) {
        try {
            return DB_Notice.existeNotice(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notice.existeNotice(id, this.getReadableDatabase());
        }
    }
    /**
     * Checks by a notification id rather than by the notice id.
     */
    public boolean existeNoticeNotification(String mNotificationId) {
        try {
            return DB_Notice.existeNoticeNotification(mNotificationId, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notice.existeNoticeNotification(mNotificationId, this.getReadableDatabase());
        }
    }
    /**
     * All notices.
     */
    public ArrayList<Notice> getNotices() {
        try {
            return DB_Notice.getNotices(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notice.getNotices(this.getReadableDatabase());
        }
    }
    /**
     * Notices whose parent is the given id.
     */
    public ArrayList<Notice> getNoticesByParentId(String id) {
        try {
            return DB_Notice.getNoticesByParentId(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notice.getNoticesByParentId(id, this.getReadableDatabase());
        }
    }
    /**
     * Count of unread notices, computed in DB_Notice.
     */
    public int getNumNoticesNoReaded() {
        try {
            return DB_Notice.getNumNoticesNoReaded(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notice.getNumNoticesNoReaded(this.getReadableDatabase());
        }
    }
    /**
     * Both updateNoticesNoLeidos overloads forward to DB_Notice. This one adds an id, while the
     * no-argument one below passes only the connection.
     */
    public void updateNoticesNoLeidos(String id) {
        try {
            DB_Notice.updateNoticesNoLeidos(id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.updateNoticesNoLeidos(id, this.getWritableDatabase());
        }
    }
    /**
     * No-argument form; which notices change is decided entirely by DB_Notice.
     */
    public void updateNoticesNoLeidos() {
        try {
            DB_Notice.updateNoticesNoLeidos(this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.updateNoticesNoLeidos(this.getWritableDatabase());
        }
    }

    /**
     * **************************************************** DATE INFO SYNC ****************************************************************
     */
    public void addInfo(InfoData infoData) {
        // Sync info rows are written with one retry.
        try {
            DB_Info.addInfo(infoData, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Info.addInfo(infoData, this.getWritableDatabase());
        }
    }
    /**
     * Update by the whole InfoData object.
     */
    public void updateInfo(InfoData infoData) {
        try {
            DB_Info.updateInfo(infoData, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Info.updateInfo(infoData, this.getWritableDatabase());
        }
    }
    /**
     * Rows are addressed by an itemForSync string rather than a numeric id.
     */
    public void deleteInfo(String itemForSync) {
        try {
            DB_Info.deleteInfo(itemForSync, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Info.deleteInfo(itemForSync, this.getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one String.
     */
    public void deleteVariousInfo(String listIds) {
        try {
            DB_Info.deleteVariousInfo(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Info.deleteVariousInfo(listIds, this.getWritableDatabase());
        }
    }
    /**
     * Existence test by itemForSync.
     */
    public boolean existeInfo(String itemForSync) {
        try {
            return DB_Info.existeInfo(itemForSync, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Info.existeInfo(itemForSync, this.getReadableDatabase());
        }
    }
    /**
     * Takes no arguments, so the controller type used is fixed inside DB_Info.
     */
    public InfoData getInfoByControllerType() {
        try {
            return DB_Info.getInfoByControllerType(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Info.getInfoByControllerType(this.getReadableDatabase());
        }
    }

    /**
     * **************************************************** WIFI ZONES ********************************************************************
     */
    public void addWifiZone(WifiZone wifiZone) {
        // Wifi zone writes retry once.
        try {
            DB_WifiZone.addWifiZone(wifiZone, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_WifiZone.addWifiZone(wifiZone, this.getWritableDatabase());
        }
    }
    /**
     * List insert of zones.
     */
    public void addWifiZones(ArrayList<WifiZone> wifiZones) {
        try {
            DB_WifiZone.addWifiZones(wifiZones, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_WifiZone.addWifiZones(wifiZones, this.getWritableDatabase());
        }
    }
    /**
     * Update by the whole WifiZone object.
     */
    public void updateWifiZone(WifiZone wifiZone) {
        try {
            DB_WifiZone.updateWifiZone(wifiZone, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_WifiZone.updateWifiZone(wifiZone, this.getWritableDatabase());
        }
    }
    /**
     * Delete by zone id.
     */
    public void deleteWifiZone(String id) {
        try {
            DB_WifiZone.deleteWifiZone(id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_WifiZone.deleteWifiZone(id, this.getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousWifiZone(String listIds) {
        try {
            DB_WifiZone.deleteVariousWifiZone(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_WifiZone.deleteVariousWifiZone(listIds, this.getWritableDatabase());
        }
    }
    /**
     * Existence test by zone id.
     */
    public boolean existeWifiZone(String id) {
        try {
            return DB_WifiZone.existeWifiZone(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_WifiZone.existeWifiZone(id, this.getReadableDatabase());
        }
    }
    /**
     * All wifi zones.
     */
    public ArrayList<WifiZone> getWifiZones() {
        try {
            return DB_WifiZone.getWifiZones(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_WifiZone.getWifiZones(this.getReadableDatabase());
        }
    }
    /**
     * Single zone by id.
     */
    public WifiZone getWifiZoneById(String id) {
        try {
            return DB_WifiZone.getWifiZoneById(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_WifiZone.getWifiZoneById(id, this.getReadableDatabase());
        }
    }


    /**
     * **************************************************** NOTIFICATIONS *****************************************************************
     */
    public void addNotification(Notification notification) {
        // Notification writes retry once.
        try {
            DB_Notification.addNotification(notification, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.addNotification(notification, this.getWritableDatabase());
        }
    }
    /**
     * List insert of notifications.
     */
    public void addNotifications(ArrayList<Notification> notifications) {
        try {
            DB_Notification.addNotifications(notifications, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.addNotifications(notifications, this.getWritableDatabase());
        }
    }
    /**
     * Update by the whole Notification object.
     */
    public void updateNotification(Notification notification) {
        try {
            DB_Notification.updateNotification(notification, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.updateNotification(notification, this.getWritableDatabase());
        }
    }
    /**
     * Delete by one notification id.
     */
    public void deleteNotification(String notificationId) {
        try {
            DB_Notification.deleteNotification(notificationId, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.deleteNotification(notificationId, this.getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousNotification(String listIds) {
        try {
            DB_Notification.deleteVariousNotification(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.deleteVariousNotification(listIds, this.getWritableDatabase());
        }
    }
    /**
     * Takes a List of ids, unlike deleteVariousNotification, which takes one String.
     */
    public void deleteNotifications(List<String> notificationId) {
        try {
            DB_Notification.deleteNotifications(notificationId, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.deleteNotifications(notificationId, this.getWritableDatabase());
        }
    }
    /**
     * Existence test by notification id.
     */
    public boolean existeNotification(String id) {
        try {
            return DB_Notification.existeNotification(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notification.existeNotification(id, this.getReadableDatabase());
        }
    }
    /**
     * All notifications.
     */
    public ArrayList<Notification> getNotifications() {
        try {
            return DB_Notification.getNotifications(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notification.getNotifications(this.getReadableDatabase());
        }
    }
    /**
     * Returns an int count of unread notifications despite the get name.
     */
    public int getNotificationsNoReaded() {
        try {
            return DB_Notification.getNotificationsNoReaded(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notification.getNotificationsNoReaded(this.getReadableDatabase());
        }
    }

    /**
     * **************************************************** PLACES ************************************************************************
     */
    public void addPlaceRoute(RoutePlaces place) {
        // Place-to-route link writes retry once.
        try {
            DB_Place.addPlaceRoute(place, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Place.addPlaceRoute(place, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole RoutePlaces object.
     */
    public void updatePlaceRoute(RoutePlaces place) {
        try {
            DB_Place.updatePlaceRoute(place, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Place.updatePlaceRoute(place, this.getWritableDatabase());
        }
    }


    /*------------------------------------Rutas--------------------------------------*/

    public void deletePlaceRoute(String idPlace, String idRoute) {
        // Link rows are addressed by the (place id, route id) pair.
        try {
            DB_Place.deletePlaceRoute(idPlace, idRoute, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.deletePlaceRoute(idPlace, idRoute, this.getWritableDatabase());
        }
    }

    /**
     * ret starts as false but is always overwritten: each path either assigns it or throws out of
     * the method.
     */
    public boolean existeRoute(String idPlace, String idRoute) {

        boolean ret = false;
        try {
            ret = DB_Place.existeRoute(idPlace, idRoute, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.existeRoute(idPlace, idRoute, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * The initial empty list is not what comes back. Either attempt's result replaces it, and if
     * both throw, the exception leaves the method first.
     */
    public ArrayList<RoutePlaces> getRoutePlaces() {

        ArrayList<RoutePlaces> ret = new ArrayList<RoutePlaces>();

        try {
            ret = DB_Place.getRoutePlaces(this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getRoutePlaces(this.getReadableDatabase());
        }

        return ret;
    }

    /**
     * Places on one route id.
     */
    public ArrayList<Place> getPlacesByIdRoute(String id) {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            ret = DB_Place.getPlacesByIdRoute(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesByIdRoute(id, this.getReadableDatabase());
        }
        return ret;
    }

    /*--------------------------------Tipos de tematica-------------------------------*/

    public void addThematicType(ThematicType item) {
        // Thematic type writes go through DB_Thematic.
        try {
            DB_Thematic.addThematicType(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.addThematicType(item, this.getWritableDatabase());
        }
    }

    /**
     * List insert of thematic types.
     */
    public void addThematicTypes(ArrayList<ThematicType> list) {

        try {
            DB_Thematic.addThematicTypes(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.addThematicTypes(list, this.getReadableDatabase());
        }

    }

    /**
     * Update by the whole ThematicType object.
     */
    public void updateThematicType(ThematicType item) {
        try {
            DB_Thematic.updateThematicType(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.updateThematicType(item, this.getReadableDatabase());
        }
    }

    /**
     * Delete by type id.
     */
    public void deleteThematicType(String id) {
        try {
            DB_Thematic.deleteThematicType(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.deleteThematicType(id, this.getReadableDatabase());
        }
    }

    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousThematicType(String ids) {
        try {
            DB_Thematic.deleteVariousThematicType(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.deleteVariousThematicType(ids, this.getReadableDatabase());
        }
    }

    /**
     * Existence test by type id.
     */
    public boolean existeThematicType(String id) {
        boolean ret = false;
        try {
            ret = DB_Thematic.existeThematicType(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Thematic.existeThematicType(id, this.getReadableDatabase());
        }
        return ret;
    }

    /*-----------------------------------TEMATICAS----------------------------------*/

    public void addThematic(Thematic item) {
        // Thematic writes retry once on the writable connection.
        try {
            DB_Thematic.addThematic(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.addThematic(item, this.getWritableDatabase());
        }
    }

    /**
     * List insert of thematics.
     */
    public void addThematics(ArrayList<Thematic> list) {
        try {
            DB_Thematic.addThematics(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.addThematics(list, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Thematic object.
     */
    public void updateThematic(Thematic item) {
        try {
            DB_Thematic.updateThematic(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.updateThematic(item, this.getWritableDatabase());
        }
    }

    /**
     * Delete by thematic id.
     */
    public void deleteThematic(String id) {
        try {
            DB_Thematic.deleteThematic(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.deleteThematic(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousThematic(String ids) {
        try {
            DB_Thematic.deleteVariousThematic(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.deleteVariousThematic(ids, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by thematic id.
     */
    public boolean existeThematic(String id) {
        boolean ret = false;
        try {
            ret = DB_Thematic.existeThematic(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Thematic.existeThematic(id, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Thematic types offered under one application menu entry.
     */
    public ArrayList<ThematicType> getThematicsTypesByApplicationMenuEntry(String appMenuEntry) {

        ArrayList<ThematicType> ret = new ArrayList<>();

        try {
            ret = DB_Thematic.getThematicsTypesByApplicationMenuEntry(appMenuEntry,
                    this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Thematic.getThematicsTypesByApplicationMenuEntry(
                    appMenuEntry, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Passes three keys (controller type, menu entry, controller id) and then the context, in that
     * order.
     */
    public ArrayList<Thematic> getThematicsByControllerType(String appControllerType, String appMenuEntry, String appControllerId) {

        ArrayList<Thematic> ret = new ArrayList<>();
        try {
            ret = DB_Thematic.getThematicsByControllerType(appControllerType, appMenuEntry,
                    appControllerId, context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Thematic.getThematicsByControllerType(appControllerType, appMenuEntry,
                    appControllerId, context, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Recommended thematics, built with context.
     */
    public ArrayList<Thematic> getThematicsRecomendadas() {
        ArrayList<Thematic> ret = new ArrayList<>();
        try {
            ret = DB_Thematic.getThematicsRecomendadas(context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Thematic.getThematicsRecomendadas(context, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Single thematic by id; null stays the result only if the helper returns null.
     */
    public Thematic getThematicById(String id) {
        Thematic item = null;
        try {
            item = DB_Thematic.getThematicById(id, this.getReadableDatabase());
        } catch (Exception e) {
            item = DB_Thematic.getThematicById(id, this.getReadableDatabase());
        }
        return item;
    }

    /**
     * Lives in the thematic group but counts events through DB_Event.
     */
    public int getNumEventsByThematicId(String id) {

        int count = 0;
        try {
            count = DB_Event.getNumEventsByThematicId(id, this.getReadableDatabase());
        } catch (Exception e) {
            count = DB_Event.getNumEventsByThematicId(id, this.getWritableDatabase());
        }
        return count;
    }

    /*------------------------------------EVENTOS / PLACE----------------------------------------*/

    public int getNumEventsByPlaceId(String id, SQLiteDatabase db) {

        // Forwards to the same DB_Event count as the one-argument getNumEventsByPlaceId further
        // up, taking its connection from this helper.
        int count = 0;
        try {
            count = DB_Event.getNumEventsByPlaceId(id, this.getReadableDatabase());
        } catch (Exception e) {
            count = DB_Event.getNumEventsByPlaceId(id, this.getWritableDatabase());
        }
        return count;
    }

    /**
     * Events for a thematic type and thematic id, grouped by event inside the helper.
     */
    public ArrayList<Event> getEventsByThematicTypeGroupByEvent(String thematicTypeId, String thematicId) {

        ArrayList<Event> ret = new ArrayList<>();

        try {
            ret = DB_Event.getEventsByThematicTypeGroupByEvent(thematicTypeId, thematicId, this.getReadableDatabase());
        } catch (Exception e) {

            ret = DB_Event.getEventsByThematicTypeGroupByEvent(thematicTypeId, thematicId,
                    this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Same two keys as the grouped variant above, without the grouping.
     */
    public ArrayList<Event> getEventsByThematicType(String thematicTypeId, String thematicId) {

        ArrayList<Event> ret = new ArrayList<>();
        try {
            ret = DB_Event.getEventsByThematicType(thematicTypeId, thematicId,
                    this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Event.getEventsByThematicType(thematicTypeId, thematicId,
                    this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Count of events for one thematic type id.
     */
    public int getNumEventsByThematicTypeIdCount(String thematicTypeId) {

        int ret = 0;
        try {
            ret = DB_Event.getNumEventsByThematicTypeIdCount(thematicTypeId,
                    this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Event.getNumEventsByThematicTypeIdCount(thematicTypeId,
                    this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Place writes retry once.
     */
    public void addPlace(Place item) {
        try {
            DB_Place.addPlace(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.addPlace(item, this.getWritableDatabase());
        }
    }

    /**
     * updateIfExists defaults to false in this overload.
     */
    public void addPlaces(ArrayList<Place> list) {
        addPlaces(list, false);
    }

    /**
     * Both attempts pass the same updateIfExists flag.
     */
    public void addPlaces(ArrayList<Place> list, boolean updateIfExists) {
        try {
            DB_Place.addPlaces(list, updateIfExists, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.addPlaces(list, updateIfExists, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Place object.
     */
    public void updatePlace(Place item) {
        try {
            DB_Place.updatePlace(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.updatePlace(item, this.getWritableDatabase());
        }
    }

    /**
     * Delete by place id.
     */
    public void deletePlace(String id) {
        try {
            DB_Place.deletePlace(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.deletePlace(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousPlace(String ids) {
        try {
            DB_Place.deleteVariousPlace(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.deleteVariousPlace(ids, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by place id.
     */
    public boolean existePlace(String id) {
        boolean ret = false;
        try {
            ret = DB_Place.existePlace(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.existePlace(id, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * All places, built with context.
     */
    public ArrayList<Place> getPlaces() {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            ret = DB_Place.getPlaces(context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlaces(context, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Favourite places, with context.
     */
    public ArrayList<Place> getPlacesFavorites() {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            ret = DB_Place.getPlacesFavorites(context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesFavorites(context, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Single place by id, without context.
     */
    public Place getPlaceById(String id) {
        Place item = null;
        try {
            item = DB_Place.getPlaceById(id, this.getReadableDatabase());
        } catch (Exception e) {
            item = DB_Place.getPlaceById(id, this.getReadableDatabase());
        }
        return item;
    }

    /**
     * Places attached to one highlight id.
     */
    public ArrayList<Place> getPlacesByHighlightId(String id) {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            ret = DB_Place.getPlacesByHighlightId(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesByHighlightId(id, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Places of one thematic id, with context.
     */
    public ArrayList<Place> getPlacesByThematicId(String id) {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            ret = DB_Place.getPlacesByThematicId(id, context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesByThematicId(id, context, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Recommended places, with context.
     */
    public ArrayList<Place> getPlacesRecomendados() {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            ret = DB_Place.getPlacesRecomendados(context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesRecomendados(context, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * A category and a search string plus context; either may be passed as given.
     */
    public ArrayList<Place> getPlacesFiltered(String cat, String searchString) {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            ret = DB_Place.getPlacesFiltered(cat, searchString, context,
                    this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesFiltered(cat, searchString, context,
                    this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Count counterpart of getPlacesByThematicId, also with context.
     */
    public int getNumPlacesByThematicId(String id) {

        int ret = 0;
        try {
            ret = DB_Place.getNumPlacesByThematicId(id, context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getNumPlacesByThematicId(id, context, this.getReadableDatabase());
        }
        return ret;

    }

    /*-----------------------------------PLACE BUS LIST------------------------------------*/

    public void addPlaceBusLine(String idPlace, String idBusLine) {
        // Records a place-to-bus-line link from two ids through DB_Bus.
        try {
            DB_Bus.addPlaceBusLine(idPlace, idBusLine, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Bus.addPlaceBusLine(idPlace, idBusLine, this.getWritableDatabase());
        }
    }

    /**
     * Removes every bus line link of one place.
     */
    public void deletePlaceBusLines(String idPlace) {
        try {
            DB_Bus.deletePlaceBusLines(idPlace, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Bus.deletePlaceBusLines(idPlace, this.getWritableDatabase());
        }
    }

    /**
     * Lines linked to one place id.
     */
    public ArrayList<BusLine> getBusLinesByPlaceId(String idPlace) {
        ArrayList<BusLine> ret = new ArrayList<>();
        try {
            ret = DB_Bus.getBusLinesByPlaceId(idPlace, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Bus.getBusLinesByPlaceId(idPlace, this.getReadableDatabase());
        }
        return ret;
    }

    /*-----------------------------------FISCALIZADORES------------------------------------*/

    public void addTrafficCam(TrafficCam item) {
        // Traffic camera writes retry once.
        try {
            DB_TrafficCam.addTrafficCam(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_TrafficCam.addTrafficCam(item, this.getWritableDatabase());
        }
    }

    /**
     * List insert of cameras.
     */
    public void addTrafficCams(ArrayList<TrafficCam> list) {
        try {
            DB_TrafficCam.addTrafficCams(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_TrafficCam.addTrafficCams(list, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole TrafficCam object.
     */
    public void updateTrafficCam(TrafficCam item) {
        try {
            DB_TrafficCam.updateTrafficCam(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_TrafficCam.updateTrafficCam(item, this.getWritableDatabase());
        }
    }

    /**
     * Delete by camera id.
     */
    public void deleteTrafficCam(String id) {
        try {
            DB_TrafficCam.deleteTrafficCam(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_TrafficCam.deleteTrafficCam(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousTrafficCam(String ids) {
        try {
            DB_TrafficCam.deleteVariousTrafficCam(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_TrafficCam.deleteVariousTrafficCam(ids, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by camera id.
     */
    public boolean existeTrafficCam(String id) {
        boolean ret = false;
        try {
            ret = DB_TrafficCam.existeTrafficCam(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_TrafficCam.existeTrafficCam(id, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * All cameras.
     */
    public ArrayList<TrafficCam> getTrafficCams() {
        ArrayList<TrafficCam> ret = new ArrayList<>();
        try {
            ret = DB_TrafficCam.getTrafficCams(this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_TrafficCam.getTrafficCams(this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Single camera by id.
     */
    public TrafficCam getTrafficCamById(String id) {
        TrafficCam item = null;
        try {
            item = DB_TrafficCam.getTrafficCamById(id, this.getReadableDatabase());
        } catch (Exception e) {
            item = DB_TrafficCam.getTrafficCamById(id, this.getReadableDatabase());
        }
        return item;
    }

    /*------------------------------------------Radar-----------------------------*/

    public void addRadar(Radar item) {
        // Radar writes retry once.
        try {
            DB_Radar.addRadar(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Radar.addRadar(item, this.getWritableDatabase());
        }
    }

    /**
     * List insert of radars.
     */
    public void addRadars(ArrayList<Radar> list) {
        try {
            DB_Radar.addRadars(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Radar.addRadars(list, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Radar object.
     */
    public void updateRadar(Radar item) {
        try {
            DB_Radar.updateRadar(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Radar.updateRadar(item, this.getWritableDatabase());
        }
    }

    /**
     * Delete by radar id.
     */
    public void deleteRadar(String id) {
        try {
            DB_Radar.deleteRadar(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Radar.deleteRadar(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousRadar(String ids) {
        try {
            DB_Radar.deleteVariousRadar(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Radar.deleteVariousRadar(ids, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by radar id.
     */
    public boolean existeRadar(String id) {
        boolean ret = false;
        try {
            ret = DB_Radar.existeRadar(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Radar.existeRadar(id, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * All radars.
     */
    public ArrayList<Radar> getRadars() {
        ArrayList<Radar> ret = new ArrayList<>();
        try {
            ret = DB_Radar.getRadars(this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Radar.getRadars(this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Single radar by id.
     */
    public Radar getRadarById(String id) {
        Radar item = null;
        try {
            item = DB_Radar.getRadarById(id, this.getReadableDatabase());
        } catch (Exception e) {
            item = DB_Radar.getRadarById(id, this.getReadableDatabase());
        }
        return item;
    }

    /*------------------------------------EMERGENCIAS-----------------------------*/

    public void addEmergency(Emergency item) {
        // Emergency entries are written with one retry.
        try {
            DB_Emergencies.addEmergency(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Emergencies.addEmergency(item, this.getWritableDatabase());
        }
    }

    /**
     * List insert of emergencies.
     */
    public void addEmergencies(ArrayList<Emergency> list) {
        try {
            DB_Emergencies.addEmergencies(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Emergencies.addEmergencies(list, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Emergency object.
     */
    public void updateEmergency(Emergency item) {
        try {
            DB_Emergencies.updateEmergency(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Emergencies.updateEmergency(item, this.getWritableDatabase());
        }
    }

    /**
     * Delete by id.
     */
    public void deleteEmergency(String id) {
        try {
            DB_Emergencies.deleteEmergency(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Emergencies.deleteEmergency(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousEmergency(String ids) {
        try {
            DB_Emergencies.deleteVariousEmergency(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Emergencies.deleteVariousEmergency(ids, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by id.
     */
    public boolean existeEmergency(String id) {
        boolean ret = false;
        try {
            ret = DB_Emergencies.existeEmergency(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Emergencies.existeEmergency(id, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * All emergencies.
     */
    public ArrayList<Emergency> getEmergencies() {
        ArrayList<Emergency> ret = new ArrayList<>();
        try {
            ret = DB_Emergencies.getEmergencies(this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Emergencies.getEmergencies(this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Name search; the matching rule lives in DB_Emergencies.
     */
    public ArrayList<Emergency> getEmergenciesByName(String searchText) {
        ArrayList<Emergency> ret = new ArrayList<>();
        try {
            ret = DB_Emergencies.getEmergenciesByName(searchText, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Emergencies.getEmergenciesByName(searchText, this.getReadableDatabase());
        }
        return ret;
    }

    /*-------------------------------------SUGGESTIONS--------------------------------- */

    public void addSuggestion(Suggestion item) {
        // Suggestion writes retry once.
        try {
            DB_Suggestions.addSuggestion(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.addSuggestion(item, this.getWritableDatabase());
        }
    }

    /**
     * List insert of suggestions.
     */
    public void addSuggestions(ArrayList<Suggestion> list) {
        try {
            DB_Suggestions.addSuggestions(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.addSuggestions(list, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Suggestion object.
     */
    public void updateSuggestion(Suggestion item) {
        try {
            DB_Suggestions.updateSuggestion(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.updateSuggestion(item, this.getWritableDatabase());
        }
    }

    /**
     * Passes a value string along with the Suggestion; which column it sets is up to
     * DB_Suggestions.
     */
    public void updateSuggestionSent(Suggestion item, String value) {
        try {
            DB_Suggestions.updateSuggestionSent(item, value, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.updateSuggestionSent(item, value, this.getWritableDatabase());
        }
    }

    /**
     * Delete by suggestion id.
     */
    public void deleteSuggestion(String id) {
        try {
            DB_Suggestions.deleteSuggestion(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.deleteSuggestion(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousSuggestion(String ids) {
        try {
            DB_Suggestions.deleteVariousSuggestion(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.deleteVariousSuggestion(ids, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by suggestion id.
     */
    public boolean existeSuggestion(String id) {
        boolean ret = false;
        try {
            ret = DB_Suggestions.existeSuggestion(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Suggestions.existeSuggestion(id, this.getReadableDatabase());
        }
        return ret;
    }


    /**
     * Top-level suggestions are requested with parentId "0". getParentSuggestions(true) becomes
     * getSuggestions(true, "0", null, null).
     */
    public ArrayList<Suggestion> getParentSuggestions(boolean estadoResueltas) {
        return getSuggestions(estadoResueltas, "0", null, null);
    }

    /**
     * Adds a category and a search string to the top-level query; both pass through unchanged.
     */
    public ArrayList<Suggestion> getParentSuggestionsFiltered(boolean estadoResueltas, String cat, String searchString) {
        return getSuggestions(estadoResueltas, "0", cat, searchString);
    }

    /**
     * Children are fetched by passing the parent's id where the top-level queries pass "0".
     */
    public ArrayList<Suggestion> getChildSuggestions(boolean estadoResueltas, String parentId) {
        return getSuggestions(estadoResueltas, parentId, null, null);
    }

    /**
     * Shared worker for the three wrappers above. Every filter argument, null ones included, goes
     * straight to DB_Suggestions.
     */
    public ArrayList<Suggestion> getSuggestions(boolean estadoResueltas, String parentId, String cat, String searchString) {
        ArrayList<Suggestion> ret = new ArrayList<>();
        try {
            ret = DB_Suggestions.getSuggestions(estadoResueltas, parentId, cat,
                    searchString, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Suggestions.getSuggestions(estadoResueltas, parentId, cat,
                    searchString, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Single suggestion by id.
     */
    public Suggestion getSuggestionById(String id) {
        Suggestion ret = null;
        try {
            ret = DB_Suggestions.getSuggestionById(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Suggestions.getSuggestionById(id, this.getReadableDatabase());
        }
        return ret;
    }

    /*--------------------------------ESTADOS INCIDENCIA--------------------------------*/

    public void addRequestStates(ArrayList<RequestState> list) {
        // Request states are only inserted as a list; this class has no single-item insert for
        // them.
        try {
            DB_Suggestions.addRequestStates(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.addRequestStates(list, this.getWritableDatabase());
        }
    }

    /**
     * Delete by state id.
     */
    public void deleteRequestState(String id) {
        try {
            DB_Suggestions.deleteRequestState(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.deleteRequestState(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String of ids.
     */
    public void deleteVariousRequestState(String ids) {
        try {
            DB_Suggestions.deleteVariousRequestState(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.deleteVariousRequestState(ids, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by state id.
     */
    public boolean existeRequestState(String id) {
        boolean ret = false;
        try {
            ret = DB_Suggestions.existeRequestState(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Suggestions.existeRequestState(id, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * Single state by id.
     */
    public RequestState getRequestStateById(String id) {
        RequestState ret = null;
        try {
            ret = DB_Suggestions.getRequestStateById(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Suggestions.getRequestStateById(id, this.getReadableDatabase());
        }
        return ret;
    }

    /*--------------------------------------PUBLICACIONES----------------------------------*/

    public void addPublication(Publication item) {
        // Publication writes retry once.
        try {
            DB_Publication.addPublication(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Publication.addPublication(item, this.getWritableDatabase());
        }
    }

    /**
     * List insert of publications.
     */
    public void addPublications(ArrayList<Publication> list) {
        try {
            DB_Publication.addPublications(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Publication.addPublications(list, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Publication object.
     */
    public void updatePublication(Publication item) {
        try {
            DB_Publication.updatePublication(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Publication.updatePublication(item, this.getWritableDatabase());
        }
    }

    /**
     * Delete by publication id.
     */
    public void deletePublication(String id) {
        try {
            DB_Publication.deletePublication(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Publication.deletePublication(id, this.getWritableDatabase());
        }
    }


    /**
     * Bulk delete from one String.
     */
    public void deleteVariousPublication(String id)
    {
        try {
            DB_Publication.deleteVariousPublication(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Publication.deleteVariousPublication(id, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by publication id.
     */
    public boolean existePublication(String id)
    {
        try {
            return DB_Publication.existePublication(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Publication.existePublication(id, this.getReadableDatabase());
        }
    }

    /**
     * All publications.
     */
    public ArrayList<Publication> getPublications()
    {
        try {
            return DB_Publication.getPublications(this.getReadableDatabase());
        }catch (Exception e){
            return DB_Publication.getPublications(this.getReadableDatabase());
        }
    }

    /**
     * Single publication by id.
     */
    public Publication getPublicationById(String id)
    {
        try {
            return DB_Publication.getPublicationById(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Publication.getPublicationById(id, this.getReadableDatabase());
        }
    }
    /**
     * Name search; the match rule lives in DB_Publication.
     */
    public ArrayList<Publication> getPublicationsByName(String name)
    {
        try {
            return DB_Publication.getPublicationsByName(name, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Publication.getPublicationsByName(name, this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods EMOJIS -------------------------------------------
    // -------------------------------------------------------------------

    public void addEmoji(Emoji element)
    {
        // Emoji writes retry once.
        try {
            DB_Emoji.addEmoji(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_Emoji.addEmoji(element, this.getWritableDatabase());
        }
    }

    /**
     * List insert of emojis.
     */
    public void addEmojis(ArrayList<Emoji> elements)
    {
        try {
            DB_Emoji.addEmojis(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_Emoji.addEmojis(elements, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Emoji object.
     */
    public void updateEmoji(Emoji element)
    {
        try {
            DB_Emoji.updateEmoji(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_Emoji.updateEmoji(element, this.getWritableDatabase());
        }
    }

    /**
     * Delete by emoji id.
     */
    public void deleteEmoji(String id)
    {
        try {
            DB_Emoji.deleteEmoji(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Emoji.deleteEmoji(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String.
     */
    public void deleteVariousEmoji(String id)
    {
        try {
            DB_Emoji.deleteVariousEmoji(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Emoji.deleteVariousEmoji(id, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by emoji id.
     */
    public boolean existeEmoji(String id)
    {
        try {
            return DB_Emoji.existeEmoji(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Emoji.existeEmoji(id, this.getReadableDatabase());
        }
    }

    /**
     * All emojis.
     */
    public ArrayList<Emoji> getEmojis()
    {
        try {
            return DB_Emoji.getEmojis(this.getReadableDatabase());
        }catch (Exception e){
            return DB_Emoji.getEmojis(this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods GasStations -------------------------------------------
    // -------------------------------------------------------------------

    public void addGasStation(GasStation element)
    {
        // Gas station writes retry once.
        try {
            DB_GasStations.addGasStation(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasStation(element, this.getWritableDatabase());
        }
    }

    /**
     * List insert of stations.
     */
    public void addGasStations(ArrayList<GasStation> elements)
    {
        try {
            DB_GasStations.addGasStations(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasStations(elements, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole GasStation object.
     */
    public void updateGasStation(GasStation element)
    {
        try {
            DB_GasStations.updateGasStation(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.updateGasStation(element, this.getWritableDatabase());
        }
    }

    /**
     * Delete by station id.
     */
    public void deleteGasStation(String id)
    {
        try {
            DB_GasStations.deleteGasStation(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.deleteGasStation(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String.
     */
    public void deleteVariousGasStation(String id)
    {
        try {
            DB_GasStations.deleteVariousGasStation(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.deleteVariousGasStation(id, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by station id.
     */
    public boolean existeGasStation(String id)
    {
        try {
            return DB_GasStations.existeGasStation(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.existeGasStation(id, this.getReadableDatabase());
        }
    }

    /**
     * Single station by id.
     */
    public GasStation getGasStationById(String id)
    {
        try {
            return DB_GasStations.getGasStationById(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasStationById(id, this.getReadableDatabase());
        }
    }

    /**
     * Passes a null where clause to the overload below.
     */
    public GasStation[] getGasStations()
    {
        return getGasStations(null);
    }

    /**
     * The where string is forwarded unchanged; its syntax is whatever DB_GasStations expects.
     * Returns an array.
     */
    public GasStation[] getGasStations(String where)
    {
        try {
            return DB_GasStations.getGasStations(where, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasStations(where, this.getReadableDatabase());
        }
    }

    /**
     * Favourite stations as an array.
     */
    public GasStation[] getGasStationsFavorites()
    {
        try {
            return DB_GasStations.getGasStationsFavorites(this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasStationsFavorites(this.getReadableDatabase());
        }
    }

    /**
     * Supplies a null where and keeps the money argument.
     */
    public GasStation[] getGasStationsMoney(String money)
    {
        return getGasStationsMoney(null, money);
    }

    /**
     * Both strings go through in the order (where, money).
     */
    public GasStation[] getGasStationsMoney(String where, String money)
    {
        try {
            return DB_GasStations.getGasStationsMoney(where, money, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasStationsMoney(where, money, this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods GasTypes -------------------------------------------
    // -------------------------------------------------------------------

    public void addGasType(GasType element)
    {
        // Gas type writes retry once.
        try {
            DB_GasStations.addGasType(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasType(element, this.getWritableDatabase());
        }
    }

    /**
     * List insert of gas types.
     */
    public void addGasTypes(ArrayList<GasType> elements)
    {
        try {
            DB_GasStations.addGasTypes(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasTypes(elements, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole GasType object.
     */
    public void updateGasType(GasType element)
    {
        try {
            DB_GasStations.updateGasType(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.updateGasType(element, this.getWritableDatabase());
        }
    }

    /**
     * Delete by type id.
     */
    public void deleteGasType(String id)
    {
        try {
            DB_GasStations.deleteGasType(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.deleteGasType(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String.
     */
    public void deleteVariousGasType(String id)
    {
        try {
            DB_GasStations.deleteVariousGasType(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.deleteVariousGasType(id, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by type id.
     */
    public boolean existeGasType(String id)
    {
        try {
            return DB_GasStations.existeGasType(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.existeGasType(id, this.getReadableDatabase());
        }
    }

    /**
     * Gas types with their prices for one station id.
     */
    public ArrayList<GasType> getGasTypesPriceFromGasStation(String gs_id)
    {
        try {
            return DB_GasStations.getGasTypesPriceFromGasStation(gs_id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasTypesPriceFromGasStation(gs_id, this.getReadableDatabase());
        }
    }

    /**
     * All gas types.
     */
    public ArrayList<GasType> getGasTypes()
    {
        try {
            return DB_GasStations.getGasTypes(this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasTypes(this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods GasPrice -------------------------------------------
    // -------------------------------------------------------------------

    public void addGasPrice(GasPrice element)
    {
        // Gas price writes retry once.
        try {
            DB_GasStations.addGasPrice(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasPrice(element, this.getWritableDatabase());
        }
    }

    /**
     * List insert of prices.
     */
    public void addGasPrices(ArrayList<GasPrice> elements)
    {
        try {
            DB_GasStations.addGasPrices(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasPrices(elements, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole GasPrice object.
     */
    public void updateGasPrice(GasPrice element)
    {
        try {
            DB_GasStations.updateGasPrice(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.updateGasPrice(element, this.getWritableDatabase());
        }
    }

    /**
     * Delete by price id.
     */
    public void deleteGasPrice(String id)
    {
        try {
            DB_GasStations.deleteGasPrice(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.deleteGasPrice(id, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by price id.
     */
    public boolean existeGasPrice(String id)
    {
        try {
            return DB_GasStations.existeGasPrice(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.existeGasPrice(id, this.getReadableDatabase());
        }
    }

    /**
     * Returns a String for the cheapest station of one gas type id; the format of that String is
     * set by DB_GasStations.
     */
    public String getGasStationCheaper(String gas_type_id)
    {
        try {
            return DB_GasStations.getGasStationCheaper(gas_type_id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasStationCheaper(gas_type_id, this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods MENU -------------------------------------------
    // -------------------------------------------------------------------

    public void addMenuEntry(ApplicationMenuEntry menu)
    {
        // Menu entry writes retry once.
        try {
            DB_Menu.addMenuEntry(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.addMenuEntry(menu, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole ApplicationMenuEntry object.
     */
    public void updateMenuEntry(ApplicationMenuEntry menu)
    {
        try {
            DB_Menu.updateMenuEntry(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.updateMenuEntry(menu, this.getWritableDatabase());
        }
    }

    /**
     * Delete by entry id.
     */
    public void deleteMenuEntry(String id)
    {
        try {
            DB_Menu.deleteMenuEntry(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteMenuEntry(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String.
     */
    public void deleteVariousMenuEntry(String id)
    {
        try {
            DB_Menu.deleteVariousMenuEntry(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteVariousMenuEntry(id, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by entry id.
     */
    public boolean existeMenuEntry(String id)
    {
        try {
            return DB_Menu.existeMenuEntry(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.existeMenuEntry(id, this.getReadableDatabase());
        }
    }

    /**
     * Lookup by id that also passes the stored context.
     */
    public ApplicationMenuEntry getMenuEntryById(String id)
    {
        try {
            return DB_Menu.getMenuEntryById(id, this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuEntryById(id, this.context, this.getReadableDatabase());
        }
    }

    /**
     * Menu entries with context.
     */
    public ArrayList<ApplicationMenuEntry> getMenuEntries()
    {
        try {
            return DB_Menu.getMenuEntries(this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuEntries(this.context, this.getReadableDatabase());
        }
    }

    /**
     * page and elementsByPage go through as ints; any paging arithmetic is done in DB_Menu.
     */
    public ArrayList<HighLightApplicationMenuEntry> getHighLightFrontMenuEntries(int page, int elementsByPage)
    {
        try {
            return DB_Menu.getHighLightFrontMenuEntries(page, elementsByPage, this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getHighLightFrontMenuEntries(page, elementsByPage, this.context, this.getReadableDatabase());
        }
    }

    /**
     * Two flags and a module id select entries not yet used on the front; the flags pass through
     * unchanged.
     */
    public ArrayList<ApplicationMenuEntry> getNotUsedHighLightFrontMenuEntries(boolean headerCollapsed, boolean pcMode, String moduleId)
    {
        try {
            return DB_Menu.getNotUsedHighLightFrontMenuEntries(headerCollapsed, pcMode, moduleId, this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getNotUsedHighLightFrontMenuEntries(headerCollapsed, pcMode, moduleId, this.context, this.getReadableDatabase());
        }
    }

    /**
     * All menu entries with context; which rows getMenuEntries leaves out is decided by DB_Menu.
     */
    public ArrayList<ApplicationMenuEntry> getAllMenuEntries()
    {
        try {
            return DB_Menu.getAllMenuEntries(this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getAllMenuEntries(this.context, this.getReadableDatabase());
        }
    }

    /**
     * Entries for the MiNube menu group, with context.
     */
    public ArrayList<ApplicationMenuEntry> getMenusMiNube()
    {
        try {
            return DB_Menu.getMenusMiNube(this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenusMiNube(this.context, this.getReadableDatabase());
        }
    }

    /**
     * Returns SectionItem objects for navigation, not menu entries.
     */
    public ArrayList<SectionItem> getMenuSections()
    {
        try {
            return DB_Menu.getMenuSections(this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuSections(this.context, this.getReadableDatabase());
        }
    }

    /**
     * Argument order changes here: the context goes before idTourism in the helper call.
     */
    public String getTextMenuSectionsByIdTourism(int idTourism)
    {
        try {
            return DB_Menu.getTextMenuSectionsByIdTourism(this.context, idTourism, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getTextMenuSectionsByIdTourism(this.context, idTourism, this.getReadableDatabase());
        }
    }

    /**
     * Menu items with context.
     */
    public ArrayList<ApplicationMenuEntry> getMenuItems()
    {
        try {
            return DB_Menu.getMenuItems(this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuItems(this.context, this.getReadableDatabase());
        }
    }

    /**
     * Maps a controller type id to a menu id.
     */
    public String getMenuIdByControllerTypeId(String controllerTypeId)
    {
        try {
            return DB_Menu.getMenuIdByControllerTypeId(controllerTypeId, this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuIdByControllerTypeId(controllerTypeId, this.context, this.getReadableDatabase());
        }
    }

    /**
     * Reverse lookup, from menu id to controller type.
     */
    public String getControllerTypeByMenuId(String menuId)
    {
        try {
            return DB_Menu.getControllerTypeByMenuId(menuId, this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getControllerTypeByMenuId(menuId, this.context, this.getReadableDatabase());
        }
    }

    /**
     * Name only, without context.
     */
    public String getMenuName(String id)
    {
        try {
            return DB_Menu.getMenuName(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuName(id, this.getReadableDatabase());
        }
    }

    /**
     * URL only, for one menu id.
     */
    public String getMenuUrl(String id)
    {
        try {
            return DB_Menu.getMenuUrl(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuUrl(id, this.getReadableDatabase());
        }
    }

    /**
     * Icon URL only, for one menu id.
     */
    public String getMenuUrlIcon(String id)
    {
        try {
            return DB_Menu.getMenuUrlIcon(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuUrlIcon(id, this.getReadableDatabase());
        }
    }

    /**
     * Passes the writable connection and no context to DB_Menu.
     */
    public ArrayList<ApplicationMenuEntry> getHighlightMenu()
    {
        try {
            return DB_Menu.getHighlightMenu(this.getWritableDatabase());
        }catch (Exception e){
            return DB_Menu.getHighlightMenu(this.getWritableDatabase());
        }
    }

    /**
     * Sub-entries for one controller id, with context.
     */
    public ArrayList<ApplicationMenuEntry> getSubMenus(String controllerId)
    {
        try {
            return DB_Menu.getSubMenus(controllerId, this.context, this.getWritableDatabase());
        }catch (Exception e){
            return DB_Menu.getSubMenus(controllerId, this.context, this.getWritableDatabase());
        }
    }

    /**
     * Translation writes retry once.
     */
    public void addMenuEntryTranslation(ApplicationMenuEntryTranslation menu)
    {
        try {
            DB_Menu.addMenuEntryTranslation(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.addMenuEntryTranslation(menu, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole translation object.
     */
    public void updateMenuEntryTranslation(ApplicationMenuEntryTranslation menu)
    {
        try {
            DB_Menu.updateMenuEntryTranslation(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.updateMenuEntryTranslation(menu, this.getWritableDatabase());
        }
    }

    /**
     * Delete by translation id.
     */
    public void deleteMenuEntryTranslation(String id)
    {
        try {
            DB_Menu.deleteMenuEntryTranslation(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteMenuEntryTranslation(id, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by translation id.
     */
    public boolean existeMenuEntryTranslation(String id)
    {
        try {
            return DB_Menu.existeMenuEntryTranslation(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.existeMenuEntryTranslation(id, this.getReadableDatabase());
        }
    }

    /**
     * Section writes retry once.
     */
    public void addMenuSection(ApplicationMenuSection menu)
    {
        try {
            DB_Menu.addMenuSection(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.addMenuSection(menu, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole section object.
     */
    public void updateMenuSection(ApplicationMenuSection menu)
    {
        try {
            DB_Menu.updateMenuSection(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.updateMenuSection(menu, this.getWritableDatabase());
        }
    }

    /**
     * Delete by section id.
     */
    public void deleteMenuSection(String id)
    {
        try {
            DB_Menu.deleteMenuSection(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteMenuSection(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String.
     */
    public void deleteVariousMenuSection(String id)
    {
        try {
            DB_Menu.deleteVariousMenuSection(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteVariousMenuSection(id, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by section id.
     */
    public boolean existeMenuSection(String id)
    {
        try {
            return DB_Menu.existeMenuSection(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.existeMenuSection(id, this.getReadableDatabase());
        }
    }

    /**
     * Section translation writes retry once.
     */
    public void addMenuSectionTranslation(ApplicationMenuSectionTranslation menu)
    {
        try {
            DB_Menu.addMenuSectionTranslation(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.addMenuSectionTranslation(menu, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole section translation object.
     */
    public void updateMenuSectionTranslation(ApplicationMenuSectionTranslation menu)
    {
        try {
            DB_Menu.updateMenuSectionTranslation(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.updateMenuSectionTranslation(menu, this.getWritableDatabase());
        }
    }

    /**
     * Delete by section translation id.
     */
    public void deleteMenuSectionTranslation(String id)
    {
        try {
            DB_Menu.deleteMenuSectionTranslation(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteMenuSectionTranslation(id, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by section translation id.
     */
    public boolean existeMenuSectionTranslation(String id)
    {
        try {
            return DB_Menu.existeMenuSectionTranslation(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.existeMenuSectionTranslation(id, this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods SETTINGS -------------------------------------------
    // -------------------------------------------------------------------

    public void addSetting(Setting element)
    {
        // Setting writes retry once.
        try {
            DB_Setting.addSetting(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_Setting.addSetting(element, this.getWritableDatabase());
        }
    }

    /**
     * List insert of settings.
     */
    public void addSettings(ArrayList<Setting> elements)
    {
        try {
            DB_Setting.addSettings(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_Setting.addSettings(elements, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Setting object.
     */
    public void updateSetting(Setting element)
    {
        try {
            DB_Setting.updateSetting(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_Setting.updateSetting(element, this.getWritableDatabase());
        }
    }

    /**
     * Delete by setting id.
     */
    public void deleteSetting(String id)
    {
        try {
            DB_Setting.deleteSetting(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Setting.deleteSetting(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String.
     */
    public void deleteVariousSetting(String id)
    {
        try {
            DB_Setting.deleteVariousSetting(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Setting.deleteVariousSetting(id, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by setting id.
     */
    public boolean existeSetting(String id)
    {
        try {
            return DB_Setting.existeSetting(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Setting.existeSetting(id, this.getReadableDatabase());
        }
    }

    /**
     * All settings.
     */
    public ArrayList<Setting> getSettings()
    {
        try {
            return DB_Setting.getSettings(this.getReadableDatabase());
        }catch (Exception e){
            return DB_Setting.getSettings(this.getReadableDatabase());
        }
    }

    /**
     * Returns a URL string for a key.
     */
    public String getUrlSettings(String key)
    {
        try {
            return DB_Setting.getUrlSettings(key, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Setting.getUrlSettings(key, this.getReadableDatabase());
        }
    }

    /**
     * Full Setting looked up by key name.
     */
    public Setting getSettingByKeyName(String keyName)
    {
        try {
            return DB_Setting.getSettingByKeyName(keyName, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Setting.getSettingByKeyName(keyName, this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods EXTERNAL LINKS -------------------------------------------
    // -------------------------------------------------------------------

    public void addExternalLink(ExternalLink element)
    {
        // External link writes retry once.
        try {
            DB_ExternalLinks.addExternalLink(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_ExternalLinks.addExternalLink(element, this.getWritableDatabase());
        }
    }

    /**
     * List insert of links.
     */
    public void addExternalLinks(ArrayList<ExternalLink> elements)
    {
        try {
            DB_ExternalLinks.addExternalLinks(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_ExternalLinks.addExternalLinks(elements, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole ExternalLink object.
     */
    public void updateExternalLinks(ExternalLink element)
    {
        try {
            DB_ExternalLinks.updateExternalLinks(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_ExternalLinks.updateExternalLinks(element, this.getWritableDatabase());
        }
    }

    /**
     * Delete by link id.
     */
    public void deleteExternalLink(String id)
    {
        try {
            DB_ExternalLinks.deleteExternalLink(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_ExternalLinks.deleteExternalLink(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String.
     */
    public void deleteVariousExternalLink(String id)
    {
        try {
            DB_ExternalLinks.deleteVariousExternalLink(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_ExternalLinks.deleteVariousExternalLink(id, this.getWritableDatabase());
        }
    }


    /**
     * ############################################### EXTERNAL LINKS ###################################################
     */
    public boolean existeExternalLink(String a_name) {
        // Existence is tested by name, not by id.
        try {
            return DB_ExternalLinks.existeExternalLink(a_name, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_ExternalLinks.existeExternalLink(a_name, this.getReadableDatabase());
        }
    }

    /**
     * May return several links for one name.
     */
    public ArrayList<ExternalLink> getExternalLinksByName(String a_name) {
        try {
            return DB_ExternalLinks.getExternalLinksByName(a_name, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_ExternalLinks.getExternalLinksByName(a_name, this.getReadableDatabase());
        }
    }

    /**
     * All external links.
     */
    public ArrayList<ExternalLink> getExternalLinks() {
        try {
            return DB_ExternalLinks.getExternalLinks(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_ExternalLinks.getExternalLinks(this.getReadableDatabase());
        }
    }


    /**
     * ############################################### HIGHLIGHT CONTENT ###################################################
     */

    public void addHighLightContentRelation(HighLightMenuRelation a_HighLightContentRelation) {
        // Highlight relation writes retry once.
        try {
            DB_HighlightContent.addHighLightContentRelation(a_HighLightContentRelation, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.addHighLightContentRelation(a_HighLightContentRelation, this.getWritableDatabase());
        }
    }

    /**
     * List insert of relations.
     */
    public void addHighLightContentRelations(ArrayList<HighLightMenuRelation> a_HighLightContentRelations) {
        try {
            DB_HighlightContent.addHighLightContentRelations(a_HighLightContentRelations, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.addHighLightContentRelations(a_HighLightContentRelations, this.getWritableDatabase());
        }

    }

    /**
     * Clears every relation; a retry repeats the full delete.
     */
    public void deleteAllHighLightContentRelations() {
        try {
            DB_HighlightContent.deleteAllHighLightContentRelations(this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.deleteAllHighLightContentRelations(this.getWritableDatabase());
        }
    }

    /**
     * Relations are selected by a highlight id and an int type.
     */
    public ArrayList<HighLightMenuRelation> getHighLightContentRelationsByHighLightId(String a_highLightId, int a_type) {
        try {
            return DB_HighlightContent.getHighLightContentRelationsByHighLightId(a_highLightId, a_type, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightContent.getHighLightContentRelationsByHighLightId(a_highLightId, a_type, this.getReadableDatabase());

        }
    }

    /**
     * Single highlight insert; a list overload follows.
     */
    public void addHighLightContent(HighLightMenuMainItem a_highLightContent) {
        try {
            DB_HighlightContent.addHighLightContent(a_highLightContent, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.addHighLightContent(a_highLightContent, this.getWritableDatabase());
        }

    }

    /**
     * List overload, chosen by the ArrayList argument type.
     */
    public void addHighLightContent(ArrayList<HighLightMenuMainItem> a_highLightContentList) {
        try {
            DB_HighlightContent.addHighLightContent(a_highLightContentList, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.addHighLightContent(a_highLightContentList, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole highlight object.
     */
    public void updateHighLightContent(HighLightMenuMainItem a_highLightContent) {
        try {
            DB_HighlightContent.updateHighLightContent(a_highLightContent, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.updateHighLightContent(a_highLightContent, this.getWritableDatabase());
        }

    }

    /**
     * Delete by highlight id.
     */
    public void deleteHighLightContent(String a_highLightId) {
        try {
            DB_HighlightContent.deleteHighLightContent(a_highLightId, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.deleteHighLightContent(a_highLightId, this.getWritableDatabase());
        }

    }

    /**
     * Clears all highlight content.
     */
    public void deleteAllHighLightContent() {
        try {
            DB_HighlightContent.deleteAllHighLightContent(this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.deleteAllHighLightContent(this.getWritableDatabase());
        }

    }

    /**
     * All highlight content, with context.
     */
    public ArrayList<HighLightMenuMainItem> getHighLightContent() {
        try {
            return DB_HighlightContent.getHighLightContent(context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightContent.getHighLightContent(context, this.getReadableDatabase());
        }

    }


    /**
     * ############################################### HIGHLIGHT PERSONAL ORDER ###################################################
     */

    public void addPersonalOrder(String id, int display_order, int first_display_order, int second_display_order) {
        // Stores an id with three int order values, in the order given.
        try {
            DB_HighlightOrderFrontItems.addPersonalOrder(id, display_order, first_display_order, second_display_order, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.addPersonalOrder(id, display_order, first_display_order, second_display_order, this.getWritableDatabase());
        }
    }

    /**
     * Same four values as addPersonalOrder, sent to the update.
     */
    public void updatePersonalOrder(String id, int display_order, int first_display_order, int second_display_order) {
        try {
            DB_HighlightOrderFrontItems.updatePersonalOrder(id, display_order, first_display_order, second_display_order, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.updatePersonalOrder(id, display_order, first_display_order, second_display_order, this.getWritableDatabase());
        }
    }

    /**
     * Shorter overload that changes only display_order.
     */
    public void updatePersonalOrder(String id, int display_order) {
        try {
            DB_HighlightOrderFrontItems.updatePersonalOrder(id, display_order, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.updatePersonalOrder(id, display_order, this.getWritableDatabase());
        }
    }

    /**
     * Delete by id.
     */
    public void deletePersonalOrder(String id) {
        try {
            DB_HighlightOrderFrontItems.deletePersonalOrder(id, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.deletePersonalOrder(id, this.getWritableDatabase());
        }
    }

    /**
     * No-argument form; DB_HighlightOrderFrontItems decides which rows are removed.
     */
    public void deletePersonalOrder() {
        try {
            DB_HighlightOrderFrontItems.deletePersonalOrder(this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.deletePersonalOrder(this.getWritableDatabase());
        }
    }

    /**
     * Existence test by id.
     */
    public boolean existePersonalOrder(String id) {
        try {
            return DB_HighlightOrderFrontItems.existePersonalOrder(id, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.existePersonalOrder(id, this.getReadableDatabase());
        }
    }


    /**
     * Boolean test for whether any personal order is stored.
     */
    public boolean hayPersonalOrder() {
        try {
            return DB_HighlightOrderFrontItems.hayPersonalOrder(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.hayPersonalOrder(this.getReadableDatabase());
        }
    }

    /**
     * Forwards to DB_HighlightOrderFrontItems.updateHighLightPersonalOrder, the same helper method
     * that updateHighLightPersonalOrder below uses, with the same argument list plus context.
     */
    public void addPersonalHighLightOrder(String a_Code, int a_DisplayOrder, int a_FirstField, int a_SecondField, String a_Name, String a_Url,
                                          int a_Type, boolean a_visible, int a_SmartLevel) {
        try {
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_Code, a_DisplayOrder, a_FirstField, a_SecondField,
                    a_Name, a_Url, a_Type, a_visible, a_SmartLevel, context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_Code, a_DisplayOrder, a_FirstField, a_SecondField,
                    a_Name, a_Url, a_Type, a_visible, a_SmartLevel, context, this.getWritableDatabase());
        }
    }

    /**
     * Fills an empty personal order layout through the helper, with context.
     */
    public void loadEmptyPersonalHighLightOrder() {
        try {
            DB_HighlightOrderFrontItems.loadEmptyPersonalHighLightOrder(context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.loadEmptyPersonalHighLightOrder(context, this.getWritableDatabase());
        }
    }

    /**
     * Same nine values and context as addPersonalHighLightOrder, sent to the same helper method.
     */
    public void updateHighLightPersonalOrder(String a_Code, int a_DisplayOrder, int a_FirstField, int a_SecondField, String a_Name, String a_Url,
                                             int a_Type, boolean visible, int a_smartLevelId) {
        try {
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_Code, a_DisplayOrder, a_FirstField, a_SecondField,
                    a_Name, a_Url, a_Type, visible, a_smartLevelId, context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_Code, a_DisplayOrder, a_FirstField, a_SecondField,
                    a_Name, a_Url, a_Type, visible, a_smartLevelId, context, this.getWritableDatabase());
        }
    }

    /**
     * Three-argument overload keyed by bus line code, object type and stop id.
     */
    public void updateHighLightPersonalOrder(String a_BusLineCode, int a_ObjectType, int a_StopId) {
        try {
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_BusLineCode, a_ObjectType, a_StopId, context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_BusLineCode, a_ObjectType, a_StopId, context, this.getWritableDatabase());
        }
    }

    /**
     * Returns a String id for the first empty slot, with context.
     */
    public String getMinEmptyId() {
        try {
            return DB_HighlightOrderFrontItems.getMinEmptyId(context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getMinEmptyId(context, this.getReadableDatabase());
        }
    }

    /**
     * Looks up by the same three values as the bus overload above and returns a String.
     */
    public String getBusLineByIdObjectOrderPage(String a_busLineCode, int a_ObjectType, int a_StopId) {
        try {
            return DB_HighlightOrderFrontItems.getBusLineByIdObjectOrderPage(a_busLineCode, a_ObjectType, a_StopId, context,
                    this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getBusLineByIdObjectOrderPage(a_busLineCode, a_ObjectType, a_StopId, context,
                    this.getReadableDatabase());
        }
    }

    /**
     * Returns the page capacity as an int, with context.
     */
    public int getMaxItemsPage() {
        try {
            return DB_HighlightOrderFrontItems.getMaxItemsPage(context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getMaxItemsPage(context, this.getReadableDatabase());
        }
    }

    /**
     * Deletes the personal order entry of one bus line code.
     */
    public void deleteHighLightPersonalPersonalOrder(String a_BusLineCode) {
        try {
            DB_HighlightOrderFrontItems.deleteHighLightPersonalPersonalOrder(a_BusLineCode, context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.deleteHighLightPersonalPersonalOrder(a_BusLineCode, context, this.getWritableDatabase());
        }
    }

    /**
     * No-argument delete with context.
     */
    public void deleteHighLightPersonalOrder() {
        try {
            DB_HighlightOrderFrontItems.deleteHighLightPersonalOrder(context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.deleteHighLightPersonalOrder(context, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by bus line code.
     */
    public boolean existeHighLightPersonalOrder(String a_BusLineCode) {
        try {
            return DB_HighlightOrderFrontItems.existeHighLightPersonalOrder(a_BusLineCode, context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.existeHighLightPersonalOrder(a_BusLineCode, context, this.getReadableDatabase());
        }
    }


    /**
     * Boolean test for whether any highlight personal order exists.
     */
    public boolean hayHighLightPersonalOrder() {
        try {
            return DB_HighlightOrderFrontItems.hayHighLightPersonalOrder(context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.hayHighLightPersonalOrder(context, this.getReadableDatabase());
        }
    }

    /**
     * Named get, but returns a boolean from the type, name and url match.
     */
    public boolean getHighLightPersonalOrder(String a_Type, String a_Name, String a_Url) {
        try {
            return DB_HighlightOrderFrontItems.getHighLightPersonalOrder(a_Type, a_Name, a_Url, context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getHighLightPersonalOrder(a_Type, a_Name, a_Url, context, this.getReadableDatabase());
        }
    }

    /**
     * Next empty widget slot as an entry object.
     */
    public HighLightApplicationMenuEntry getNextEmptyWidget() {
        try {
            return DB_HighlightOrderFrontItems.getNextEmptyWidget(context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getNextEmptyWidget(context, this.getReadableDatabase());
        }
    }


    /**
     * Existence test by name and url.
     */
    public boolean existeHighLightPersonalOrderWidget(String a_Name, String a_Url) {
        try {
            return DB_HighlightOrderFrontItems.existeHighLightPersonalOrderWidget(a_Name, a_Url, context, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_HighlightOrderFrontItems.existeHighLightPersonalOrderWidget(a_Name, a_Url, context, this.getReadableDatabase());

        }
    }

    /**
     * Bus widget addressed by line code and stop code.
     */
    public HighLightApplicationMenuEntry getHighLightBusWidget(String a_BusLineCode, String a_BusStopCode) {
        try {
            return DB_HighlightOrderFrontItems.getHighLightBusWidget(a_BusLineCode, a_BusStopCode, context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getHighLightBusWidget(a_BusLineCode, a_BusStopCode, context, this.getReadableDatabase());
        }
    }

    /**
     * Widget addressed by name and an int level id.
     */
    public HighLightApplicationMenuEntry getHighLightWidgetByType(String a_Name, int a_SmartLevelId) {
        try {
            return DB_HighlightOrderFrontItems.getHighLightWidgetByType(a_Name, a_SmartLevelId, context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getHighLightWidgetByType(a_Name, a_SmartLevelId, context, this.getReadableDatabase());
        }
    }




    /**
     * ############################################### NEW ###################################################
     */

    public void addNew(New a_New) {
        // News writes retry once.
        try {
            DB_New.addNew(a_New, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_New.addNew(a_New, this.getWritableDatabase());
        }
    }


    /**
     * newsNotifyList defaults to false in this overload.
     */
    public void addNews(ArrayList<New> a_New) {
        addNews(a_New, false);
    }

    /**
     * Both attempts pass the same flag.
     */
    public void addNews(ArrayList<New> a_New, boolean newsNotifyList) {
        try {
            DB_New.addNews(a_New, newsNotifyList, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_New.addNews(a_New, newsNotifyList, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole New object.
     */
    public void updateNew(New a_New) {
        try {
            DB_New.updateNew(a_New, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_New.updateNew(a_New, this.getWritableDatabase());
        }
    }

    /**
     * Delete by news id.
     */
    public void deleteNew(String idNew) {
        try {
            DB_New.deleteNew(idNew, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_New.deleteNew(idNew, this.getWritableDatabase());
        }

    }

    /**
     * Bulk delete from one String.
     */
    public void deleteVariousNew(String idNew) {
        try {
            DB_New.deleteVariousNew(idNew, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_New.deleteVariousNew(idNew, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by news id.
     */
    public boolean existeNew(String idNew) {
        try {
            return DB_New.existeNew(idNew, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.existeNew(idNew, this.getReadableDatabase());
        }
    }

    /**
     * Checks by notification rather than by the news row itself.
     */
    public boolean existeNewNotification(String idNew) {

        try {
            return DB_New.existeNewNotification(idNew, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.existeNewNotification(idNew, this.getReadableDatabase());
        }
    }

    /**
     * All news.
     */
    public ArrayList<New> getNews() {
        try {
            return DB_New.getNews(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.getNews(this.getReadableDatabase());
        }
    }

    /**
     * Favourite news.
     */
    public ArrayList<New> getNewsFavorite() {
        try {
            return DB_New.getNewsFavorite(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.getNewsFavorite(this.getReadableDatabase());
        }
    }

    /**
     * Title search; the matching rule lives in DB_New.
     */
    public ArrayList<New> getNewsByTitle(String title) {
        try {
            return DB_New.getNewsByTitle(title, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.getNewsByTitle(title, this.getReadableDatabase());
        }
    }

    /**
     * Single news item by id.
     */
    public New getNewById(String newId) {
        try {
            return DB_New.getNewById(newId, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.getNewById(newId, this.getReadableDatabase());
        }
    }

    /**
     * News attached to one highlight id.
     */
    public ArrayList<New> getNewsByHighlightId(String a_HighlightId) {
        try {
            return DB_New.getNewsByHighlightId(a_HighlightId, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.getNewsByHighlightId(a_HighlightId, this.getReadableDatabase());
        }
    }



    /**
     * ############################################### PARKINGS ###################################################
     */

    public void addParking(Parking a_Parking) {
        // Parking writes retry once.
        try {
            DB_Parking.addParking(a_Parking, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addParking(a_Parking, this.getWritableDatabase());
        }
    }


    /**
     * List insert of parkings.
     */
    public void addParkings(ArrayList<Parking> parkings) {
        try {
            DB_Parking.addParkings(parkings, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addParkings(parkings, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Parking object.
     */
    public void updateParking(Parking a_Parking) {
        try {
            DB_Parking.updateParking(a_Parking, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.updateParking(a_Parking, this.getWritableDatabase());
        }

    }

    /**
     * Delete by parking id.
     */
    public void deleteParking(String id) {
        try {
            DB_Parking.deleteParking(id, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteParking(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String.
     */
    public void deleteVariousParking(String idTerminosVarios) {
        try {
            DB_Parking.deleteVariousParking(idTerminosVarios, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteVariousParking(idTerminosVarios, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by parking id.
     */
    public boolean existeParking(String id) {
        try {
            return DB_Parking.existeParking(id, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.existeParking(id, this.getReadableDatabase());

        }
    }

    /**
     * Parkings of one type id.
     */
    public ArrayList<Parking> getParkings(String typeId) {
        try {
            return DB_Parking.getParkings(typeId, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.getParkings(typeId, this.getReadableDatabase());
        }
    }

    /**
     * Favourite parkings.
     */
    public ArrayList<Parking> getParkingsFavorite() {
        try {
            return DB_Parking.getParkingsFavorite(this.getReadableDatabase());

        } catch (Exception ex) {
            return DB_Parking.getParkingsFavorite(this.getReadableDatabase());
        }
    }

    /**
     * Title search within one type id.
     */
    public ArrayList<Parking> getParkingsByTitle(String a_typeId, String a_title) {
        try {
            return DB_Parking.getParkingsByTitle(a_typeId, a_title, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.getParkingsByTitle(a_typeId, a_title, this.getReadableDatabase());
        }
    }

    /**
     * Single parking by id.
     */
    public Parking getParkingById(String parkingId) {
        try {
            return DB_Parking.getParkingById(parkingId, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.getParkingById(parkingId, this.getReadableDatabase());
        }
    }


    /**
     * Parking type writes retry once.
     */
    public void addParkingType(ParkingType a_ParkingType) {
        try {
            DB_Parking.addParkingType(a_ParkingType, this.getWritableDatabase());

        } catch (Exception ex) {
            DB_Parking.addParkingType(a_ParkingType, this.getWritableDatabase());

        }
    }

    /**
     * List insert of types.
     */
    public void addParkingTypes(ArrayList<ParkingType> a_ParkingTypes) {
        try {
            DB_Parking.addParkingTypes(a_ParkingTypes, this.getWritableDatabase());

        } catch (Exception ex) {
            DB_Parking.addParkingTypes(a_ParkingTypes, this.getWritableDatabase());

        }
    }

    /**
     * Update by the whole ParkingType object.
     */
    public void updateParkingType(ParkingType a_ParkingType) {
        try {
            DB_Parking.updateParkingType(a_ParkingType, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.updateParkingType(a_ParkingType, this.getWritableDatabase());
        }
    }

    /**
     * Delete by type id.
     */
    public void deleteParkingType(String idTipoParking) {
        try {
            DB_Parking.deleteParkingType(idTipoParking, this.getWritableDatabase());

        } catch (Exception ex) {
            DB_Parking.deleteParkingType(idTipoParking, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by type id.
     */
    public boolean existeParkingType(String id) {
        try {
            return DB_Parking.existeParkingType(id, this.getReadableDatabase());

        } catch (Exception ex) {
            return DB_Parking.existeParkingType(id, this.getReadableDatabase());
        }
    }


    /**
     * Types rendered into one String, whose format DB_Parking sets.
     */
    public String getParkingTypesString() {
        try {
            return DB_Parking.getParkingTypesString(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.getParkingTypesString(this.getReadableDatabase());
        }
    }


    /**
     * Types as objects.
     */
    public ArrayList<ParkingType> getParkingTypes() {
        try {
            return DB_Parking.getParkingTypes(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.getParkingTypes(this.getReadableDatabase());
        }
    }


    /**
     * Parking service writes retry once.
     */
    public void addService(ParkingService a_Service) {
        try {
            DB_Parking.addService(a_Service, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addService(a_Service, this.getWritableDatabase());
        }
    }

    /**
     * List insert of services.
     */
    public void addServices(ArrayList<ParkingService> a_Services) {
        try {
            DB_Parking.addServices(a_Services, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addServices(a_Services, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole service object.
     */
    public void updateService(ParkingService a_Service) {
        try {
            DB_Parking.updateService(a_Service, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.updateService(a_Service, this.getWritableDatabase());
        }
    }

    /**
     * Delete by service id.
     */
    public void deleteService(String idServicio) {
        try {
            DB_Parking.deleteService(idServicio, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteService(idServicio, this.getWritableDatabase());
        }
    }


    /**
     * Bulk delete from one String.
     */
    public void deleteVariousService(String idServicioVarios) {
        try {
            DB_Parking.deleteVariousService(idServicioVarios, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteVariousService(idServicioVarios, this.getWritableDatabase());
        }
    }



    /**
     * Existence test by service id.
     */
    public boolean existeService(String id) {
        try {
            return DB_Parking.existeService(id, this.getWritableDatabase());
        } catch (Exception ex) {
            return DB_Parking.existeService(id, this.getWritableDatabase());
        }
    }

    /**
     * Tariff writes retry once.
     */
    public void addTarifa(ParkingTarifa tarifa) {
        try {
            DB_Parking.addTarifa(tarifa, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addTarifa(tarifa, this.getWritableDatabase());
        }
    }

    /**
     * List insert of tariffs.
     */
    public void addTarifas(ArrayList<ParkingTarifa> tarifas) {
        try {
            DB_Parking.addTarifas(tarifas, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addTarifas(tarifas, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole tariff object.
     */
    public void updateTarifa(ParkingTarifa a_Tarifa) {
        try {
            DB_Parking.updateTarifa(a_Tarifa, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.updateTarifa(a_Tarifa, this.getWritableDatabase());
        }

    }

    /**
     * Delete by tariff id.
     */
    public void deleteTarifa(String idTarifa) {
        try {
            DB_Parking.deleteTarifa(idTarifa, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteTarifa(idTarifa, this.getWritableDatabase());
        }

    }

    /**
     * Existence test by tariff id.
     */
    public boolean existeTarifa(String id) {
        try {
            return DB_Parking.existeTarifa(id, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.existeTarifa(id, this.getReadableDatabase());
        }
    }

    /**
     * Argument order is (idTercero, tarifa) here but (tarifas, idTercero) in the list overload
     * below.
     */
    public void addTarifaOfParking(String idTercero, String tarifa) {
        try {
            DB_Parking.addTarifaOfParking(idTercero, tarifa, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addTarifaOfParking(idTercero, tarifa, this.getWritableDatabase());
        }
    }

    /**
     * Links several tariffs to one owner id in one call.
     */
    public void addTarifasOfParking(ArrayList<String> tarifas, String idTercero) {
        try {
            DB_Parking.addTarifasOfParking(tarifas, idTercero, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addTarifasOfParking(tarifas, idTercero, this.getWritableDatabase());
        }
    }

    /**
     * Updates one owner-tariff link.
     */
    public void updateTarifaOfParking(String tercero, String tarifa) {
        try {
            DB_Parking.updateTarifaOfParking(tercero, tarifa, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.updateTarifaOfParking(tercero, tarifa, this.getWritableDatabase());
        }
    }

    /**
     * Removes every tariff link of one owner id.
     */
    public void deleteAllTarifasOfParking(String idTercero) {
        try {
            DB_Parking.deleteAllTarifasOfParking(idTercero, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteAllTarifasOfParking(idTercero, this.getWritableDatabase());
        }
    }


    /**********************************************************************************************
		************** PARKING *******************
		**********************************************************************************************/
    public void deleteTarifaOfParking(String idParking, String idTarifa){
        // Removes one parking-tariff link by the id pair.
        try{
            DB_Parking.deleteTarifaOfParking(idParking, idTarifa, getWritableDatabase());
        }
        catch(Exception e){
            DB_Parking.deleteTarifaOfParking(idParking, idTarifa, getWritableDatabase());
        }
    }

    /**
     * Tariffs linked to one parking.
     */
    public ArrayList<ParkingTarifa> getTarifasByParking(String idParking){
        try{
            return DB_Parking.getTarifasByParking(idParking, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Parking.getTarifasByParking(idParking, getReadableDatabase());
        }
    }

    /**
     * Links one service to one parking.
     */
    public void addServicioOfParking(String idParking, String idService){
        try{
            DB_Parking.addServicioOfParking(idParking, idService, getWritableDatabase());
        }
        catch(Exception e){
            DB_Parking.addServicioOfParking(idParking, idService, getWritableDatabase());
        }
    }

    /**
     * List overload: several parking ids, one service id.
     */
    public void addServicioOfParking(ArrayList<String> idParking, String idService){
        try{
            DB_Parking.addServicioOfParking(idParking, idService, getWritableDatabase());
        }
        catch(Exception e){
            DB_Parking.addServicioOfParking(idParking, idService, getWritableDatabase());
        }
    }

    /**
     * Updates one parking-service link.
     */
    public void updateServiceOfParking(String idParking, String idService){
        try{
            DB_Parking.updateServiceOfParking(idParking, idService, getWritableDatabase());
        }
        catch(Exception e){
            DB_Parking.updateServiceOfParking(idParking, idService, getWritableDatabase());
        }
    }

    /**
     * Removes every service link of one parking.
     */
    public void deleteAllServicesOfParking(String idParking){
        try{
            DB_Parking.deleteAllServicesOfParking(idParking, getWritableDatabase());
        }
        catch(Exception e){
            DB_Parking.deleteAllServicesOfParking(idParking, getWritableDatabase());
        }
    }

    /**
     * Removes one parking-service link.
     */
    public void deleteServiceOfParking(String idParking, String idService){
        try{
            DB_Parking.deleteServiceOfParking(idParking, idService, getWritableDatabase());
        }
        catch(Exception e){
            DB_Parking.deleteServiceOfParking(idParking, idService, getWritableDatabase());
        }
    }

    /**
     * Services linked to one parking.
     */
    public ArrayList<ParkingService> getServicesByParking(String idParking){
        try{
            return DB_Parking.getServicesByParking(idParking, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Parking.getServicesByParking(idParking, getReadableDatabase());
        }
    }

	/**********************************************************************************************
	 ************** BUS *******************
	**********************************************************************************************/
    public void addBusLine(BusLine busLine){
        // Bus line writes retry once.
        try{
            DB_Bus.addBusLine(busLine, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusLine(busLine, getWritableDatabase());
        }
    }
    /**
     * List insert of lines.
     */
    public void addBusLines(ArrayList<BusLine> busLines){
        try{
            DB_Bus.addBusLines(busLines, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusLines(busLines, getWritableDatabase());
        }
    }
    /**
     * Update by the whole BusLine object.
     */
    public void updateBusLine(BusLine busLine){
        try{
            DB_Bus.updateBusLine(busLine, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.updateBusLine(busLine, getWritableDatabase());
        }
    }
    /**
     * Deletes the line and then all its routes by the same lineId. If the route delete throws, the
     * catch repeats both, so the line delete runs a second time.
     */
    public void deleteBusLine(String lineId){
        try{
            DB_Bus.deleteBusLine(lineId, getWritableDatabase());
            DB_Bus.deleteAllBusRoutesFromBusLine(lineId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusLine(lineId, getWritableDatabase());
            DB_Bus.deleteAllBusRoutesFromBusLine(lineId, getWritableDatabase());
        }
    }
    /**
     * Same two-step delete as deleteBusLine, applied to the bulk id string.
     */
    public void deleteVariousBusLine(String lineId){
        try{
            DB_Bus.deleteVariousBusLine(lineId, getWritableDatabase());
            DB_Bus.deleteAllBusRoutesFromVariousBusLine(lineId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteVariousBusLine(lineId, getWritableDatabase());
            DB_Bus.deleteAllBusRoutesFromVariousBusLine(lineId, getWritableDatabase());
        }
    }
    /**
     * Existence test by line id.
     */
    public boolean existeBusLine(String lineId){
        try{
            return DB_Bus.existeBusLine(lineId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.existeBusLine(lineId, getReadableDatabase());
        }
    }
    /**
     * Existence test by line code rather than by id.
     */
    public boolean existeBusLineByCodeLine(String codeline){
        try{
            return DB_Bus.existeBusLineByCodeLine(codeline, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.existeBusLineByCodeLine(codeline, getReadableDatabase());
        }
    }
    /**
     * All bus lines.
     */
    public ArrayList<BusLine> getBusLines(){
        try{
            return DB_Bus.getBusLines(getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusLines(getReadableDatabase());
        }
    }
    /**
     * Also used by getFavoritesBusStops to resolve the line part of each favourite id.
     */
    public BusLine getBusLineByCodeLine(String codeLine){
        try{
            return DB_Bus.getBusLineByCodeLine(codeLine, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusLineByCodeLine(codeLine, getReadableDatabase());
        }
    }

    /**
     * Bus route writes retry once.
     */
    public void addBusRoute(BusRoute busRoute){
        try{
            DB_Bus.addBusRoute(busRoute, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusRoute(busRoute, getWritableDatabase());
        }
    }
    /**
     * List insert of routes.
     */
    public void addBusRoutes(ArrayList<BusRoute> busRoutes){
        try{
            DB_Bus.addBusRoutes(busRoutes, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusRoutes(busRoutes, getWritableDatabase());
        }
    }
    /**
     * Update by the whole BusRoute object.
     */
    public void updateBusRoute(BusRoute busRoute){
        try{
            DB_Bus.updateBusRoute(busRoute, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.updateBusRoute(busRoute, getWritableDatabase());
        }
    }
    /**
     * Two-argument delete addressed by line and route.
     */
    public void deleteBusRoute(String lineId, String routeId){
        try{
            DB_Bus.deleteBusRoute(lineId, routeId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusRoute(lineId, routeId, getWritableDatabase());
        }
    }
    /**
     * One-argument overload addressed by route id alone.
     */
    public void deleteBusRoute(String routeId){
        try{
            DB_Bus.deleteBusRoute(routeId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusRoute(routeId, getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one String.
     */
    public void deleteVariousBusRoute(String routeId){
        try{
            DB_Bus.deleteVariousBusRoute(routeId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteVariousBusRoute(routeId, getWritableDatabase());
        }
    }
    /**
     * Existence test by the line and route pair.
     */
    public boolean existeBusRoute(String lineId, String routeId){
        try{
            return DB_Bus.existeBusRoute(lineId, routeId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.existeBusRoute(lineId, routeId, getReadableDatabase());
        }
    }
    /**
     * Routes of one line.
     */
    public ArrayList<BusRoute> getBusRoutes(String lineId){
        try{
            return DB_Bus.getBusRoutes(lineId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusRoutes(lineId, getReadableDatabase());
        }
    }

    /**
     * Bus stop writes retry once.
     */
    public void addBusStop(BusStop busStop){
        try{
            DB_Bus.addBusStop(busStop, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusStop(busStop, getWritableDatabase());
        }
    }
    /**
     * List insert of stops.
     */
    public void addBusStops(ArrayList<BusStop> busStops){
        try{
            DB_Bus.addBusStops(busStops, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusStops(busStops, getWritableDatabase());
        }
    }
    /**
     * Update by the whole BusStop object.
     */
    public void updateBusStop(BusStop busStop){
        try{
            DB_Bus.updateBusStop(busStop, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.updateBusStop(busStop, getWritableDatabase());
        }
    }
    /**
     * Delete by stop id.
     */
    public void deleteBusStop(String stopId){
        try{
            DB_Bus.deleteBusStop(stopId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusStop(stopId, getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one String.
     */
    public void deleteVariousBusStop(String stopId){
        try{
            DB_Bus.deleteVariousBusStop(stopId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteVariousBusStop(stopId, getWritableDatabase());
        }
    }
    /**
     * Existence test by stop id.
     */
    public boolean existeBusStop(String stopId){
        try{
            return DB_Bus.existeBusStop(stopId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.existeBusStop(stopId, getReadableDatabase());
        }
    }
    /**
     * All stops.
     */
    public ArrayList<BusStop> getBusStops(){
        try{
            return DB_Bus.getBusStops(getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusStops(getReadableDatabase());
        }
    }
    /**
     * Resolves the stop part of each favourite id for getFavoritesBusStops.
     */
    public BusStop getBusStopByCodeStop(String codeStop){
        try{
            return DB_Bus.getBusStopByCodeStop(codeStop, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusStopByCodeStop(codeStop, getReadableDatabase());
        }
    }

    /**
     * Single stop-on-line insert; a list overload follows.
     */
    public void addBusStopsLine(BusStopsLine busStopsLine){
        try{
            DB_Bus.addBusStopsLine(busStopsLine, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusStopsLine(busStopsLine, getWritableDatabase());
        }
    }
    /**
     * List overload with the same name.
     */
    public void addBusStopsLine(ArrayList<BusStopsLine> busStopsLine){
        try{
            DB_Bus.addBusStopsLine(busStopsLine, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusStopsLine(busStopsLine, getWritableDatabase());
        }
    }
    /**
     * Update by the whole BusStopsLine object.
     */
    public void updateBusStopsLine(BusStopsLine busStopsLine){
        try{
            DB_Bus.updateBusStopsLine(busStopsLine, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.updateBusStopsLine(busStopsLine, getWritableDatabase());
        }
    }
    /**
     * Rows are addressed by line, route and stop ids together.
     */
    public void deleteBusStopsLine(String busLineId, String busRouteId, String stopId){
        try{
            DB_Bus.deleteBusStopsLine(busLineId, busRouteId, stopId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusStopsLine(busLineId, busRouteId, stopId, getWritableDatabase());
        }
    }
    /**
     * Existence test by the same three ids.
     */
    public boolean existeBusStopLine(String busLineId, String busRouteId, String stopId){
        try{
            return DB_Bus.existeBusStopLine(busLineId, busRouteId, stopId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.existeBusStopLine(busLineId, busRouteId, stopId, getReadableDatabase());
        }
    }
    /**
     * Stops of one line across its routes.
     */
    public ArrayList<BusStopsLine> getBusStopsLine(String busLineId){
        try{
            return DB_Bus.getBusStopsLine(busLineId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusStopsLine(busLineId, getReadableDatabase());
        }
    }
    /**
     * Adds an order route id to narrow the stops returned.
     */
    public ArrayList<BusStopsLine> getBusStopsLine(String busLineId, String orderRouteId){
        try{
            return DB_Bus.getBusStopsLine(busLineId, orderRouteId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusStopsLine(busLineId, orderRouteId, getReadableDatabase());
        }
    }
    /**
     * Route variant, forwarded to getBusStopsLineRoute with the same two ids.
     */
    public ArrayList<BusStopsLine> getBusStopsLineRoute(String busLineId, String orderRouteId){
        try{
            return DB_Bus.getBusStopsLineRoute(busLineId, orderRouteId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusStopsLineRoute(busLineId, orderRouteId, getReadableDatabase());
        }
    }
    /**
     * Removes every line-route-stop row of one line.
     */
    public void deleteAllBusLineRouteStopsFromBusLine(String busLineId){
        try{
            DB_Bus.deleteAllBusLineRouteStopsFromBusLine(busLineId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteAllBusLineRouteStopsFromBusLine(busLineId, getWritableDatabase());
        }
    }
    /**
     * Removes the rows of one line and route pair.
     */
    public void deleteBusRouteFromBusLineAndRoute(String busLineId, String busRouteId){
        try{
            DB_Bus.deleteBusRouteFromBusLineAndRoute(busLineId, busRouteId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusRouteFromBusLineAndRoute(busLineId, busRouteId, getWritableDatabase());
        }
    }
    /**
     * Removes every route of one line; deleteBusLine also calls this helper after deleting the
     * line.
     */
    public void deleteAllBusRoutesFromBusLine(String busLineId){
        try{
            DB_Bus.deleteAllBusRoutesFromBusLine(busLineId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteAllBusRoutesFromBusLine(busLineId, getWritableDatabase());
        }
    }


	/**********************************************************************************************
	 ************** CARTODB *******************
	**********************************************************************************************/
    public void addCartoDbObject(CartoDbObject cartoDbObject){
        // CartoDB object writes retry once.
        try{
            DB_CartoDB.addCartoDbObject(cartoDbObject, getWritableDatabase());
        }
        catch(Exception e){
            DB_CartoDB.addCartoDbObject(cartoDbObject, getWritableDatabase());
        }
    }

    /**
     * Delete by object id.
     */
    public void deleteCartoDbObject(String idCartoDbObject){
        try{
            DB_CartoDB.deleteCartoDbObject(idCartoDbObject, getWritableDatabase());
        }
        catch(Exception e){
            DB_CartoDB.deleteCartoDbObject(idCartoDbObject, getWritableDatabase());
        }
    }

    /**
     * Clears every stored object.
     */
    public void deleteCartoDbObjects(){
        try{
            DB_CartoDB.deleteCartoDbObjects(getWritableDatabase());
        }
        catch(Exception e){
            DB_CartoDB.deleteCartoDbObjects(getWritableDatabase());
        }
    }

    /**
     * All stored objects.
     */
    public ArrayList<CartoDbObject> getCartoDbObjects(){
        try{
            return DB_CartoDB.getCartoDbObjects(getReadableDatabase());
        }
        catch(Exception e){
            return DB_CartoDB.getCartoDbObjects(getReadableDatabase());
        }
    }

	/**********************************************************************************************
	 ************** PASEOS SALUDABLES *******************
	**********************************************************************************************/
    public void addHealthyRoute(Route route){
        // Healthy route writes retry once.
        try{
            DB_HealthyRoute.addHealthyRoute(route, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoute(route, getWritableDatabase());
        }
    }
    /**
     * List insert of routes.
     */
    public void addHealthyRoutes(ArrayList<Route> routes){
        try{
            DB_HealthyRoute.addHealthyRoutes(routes, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoutes(routes, getWritableDatabase());
        }
    }
    /**
     * Update by the whole Route object.
     */
    public void updateHealthyRoute(Route route){
        try{
            DB_HealthyRoute.updateHealthyRoute(route, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.updateHealthyRoute(route, getWritableDatabase());
        }
    }
    public void deleteHealthyRoute(String routeCode){
        try{
            DB_HealthyRoute.deleteHealthyRoute(routeCode, getWritableDatabase());
            DB_HealthyRoute.deleteHealthyRoute(routeCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteHealthyRoute(routeCode, getWritableDatabase());
        }
    }
    /**
     * Removes routes, their points and their polylines from the same string, in that order. If a
     * later step throws, the catch reruns all three.
     */
    public void deleteVariousHealthyRoute(String routeCode){
        try{
            DB_HealthyRoute.deleteVariousHealthyRoute(routeCode, getWritableDatabase());
            DB_HealthyRoute.deleteVariousHealthyRoutePoints(routeCode, getWritableDatabase());
            DB_HealthyRoute.deleteVariousHealthyRoutePolylines(routeCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteVariousHealthyRoute(routeCode, getWritableDatabase());
            DB_HealthyRoute.deleteVariousHealthyRoutePoints(routeCode, getWritableDatabase());
            DB_HealthyRoute.deleteVariousHealthyRoutePolylines(routeCode, getWritableDatabase());
        }
    }
    /**
     * Takes a List of route codes rather than one String.
     */
    public void deleteHealthyRoutes(List<String> routeCodes){
        try{
            DB_HealthyRoute.deleteHealthyRoutes(routeCodes, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteHealthyRoutes(routeCodes, getWritableDatabase());
        }
    }
    /**
     * Existence test by route code.
     */
    public boolean existeHealthyRoute(String routeCode){
        try{
            return DB_HealthyRoute.existeHealthyRoute(routeCode, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.existeHealthyRoute(routeCode, getReadableDatabase());
        }
    }
    /**
     * Passes a null search to the overload below.
     */
    public ArrayList<Route> getHealthyRoutes(int routeType){
        return getHealthyRoutes(routeType, null);
    }
    /**
     * routeType and search pass through unchanged.
     */
    public ArrayList<Route> getHealthyRoutes(int routeType, String search){
        try{
            return DB_HealthyRoute.getHealthyRoutes(routeType, search, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyRoutes(routeType, search, getReadableDatabase());
        }
    }
    /**
     * Favourite healthy routes.
     */
    public ArrayList<Route> getHealthyFavoriteRoutes(){
        try{
            return DB_HealthyRoute.getHealthyFavoriteRoutes(getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyFavoriteRoutes(getReadableDatabase());
        }
    }
    /**
     * Single route by id.
     */
    public Route getHealthyRouteById(String routeId){
        try{
            return DB_HealthyRoute.getHealthyRouteById(routeId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyRouteById(routeId, getReadableDatabase());
        }
    }
    /**
     * Count of routes of one type.
     */
    public int getHealthyRoutesSize(int routeType){
        try{
            return DB_HealthyRoute.getHealthyRoutesSize(routeType, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyRoutesSize(routeType, getReadableDatabase());
        }
    }

    /**
     * Point writes retry once.
     */
    public void addHealthyRoutePoint(RoutePoint routePoint){
        try{
            DB_HealthyRoute.addHealthyRoutePoint(routePoint, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoutePoint(routePoint, getWritableDatabase());
        }
    }
    /**
     * List insert of points.
     */
    public void addHealthyRoutePoints(ArrayList<RoutePoint> routePoints){
        try{
            DB_HealthyRoute.addHealthyRoutePoints(routePoints, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoutePoints(routePoints, getWritableDatabase());
        }
    }
    /**
     * Update by the whole RoutePoint object.
     */
    public void updateHealthyRoutePoints(RoutePoint routePoint){
        try{
            DB_HealthyRoute.updateHealthyRoutePoints(routePoint, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.updateHealthyRoutePoints(routePoint, getWritableDatabase());
        }
    }
    /**
     * Delete addressed by route code and point code.
     */
    public void deleteHealthyRoutePoint(String routeCode, String pointCode){
        try{
            DB_HealthyRoute.deleteHealthyRoutePoint(routeCode, pointCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteHealthyRoutePoint(routeCode, pointCode, getWritableDatabase());
        }
    }
    /**
     * Existence test by the same pair.
     */
    public boolean existeHealthyRoutePoint(String routeCode, String pointCode){
        try{
            return DB_HealthyRoute.existeHealthyRoutePoint(routeCode, pointCode, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.existeHealthyRoutePoint(routeCode, pointCode, getReadableDatabase());
        }
    }
    /**
     * Points of one route.
     */
    public ArrayList<RoutePoint> getHealthyRoutePoints(String routeCode){
        try{
            return DB_HealthyRoute.getHealthyRoutePoints(routeCode, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyRoutePoints(routeCode, getReadableDatabase());
        }
    }
    /**
     * Removes every point of one route.
     */
    public void deleteHealthyRoutePoints(String routeCode){
        try{
            DB_HealthyRoute.deleteHealthyRoutePoints(routeCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteHealthyRoutePoints(routeCode, getWritableDatabase());
        }
    }

    /**
     * Single polyline insert; a list overload follows.
     */
    public void addHealthyRoutePolylines(RoutePolyline routePolyline){
        try{
            DB_HealthyRoute.addHealthyRoutePolylines(routePolyline, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoutePolylines(routePolyline, getWritableDatabase());
        }
    }
    /**
     * List overload with the same name.
     */
    public void addHealthyRoutePolylines(ArrayList<RoutePolyline> routePolylines){
        try{
            DB_HealthyRoute.addHealthyRoutePolylines(routePolylines, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoutePolylines(routePolylines, getWritableDatabase());
        }
    }
    /**
     * Update by the whole RoutePolyline object.
     */
    public void updateHealthyRoutePolylines(RoutePolyline routePolyline){
        try{
            DB_HealthyRoute.updateHealthyRoutePolylines(routePolyline, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.updateHealthyRoutePolylines(routePolyline, getWritableDatabase());
        }
    }
    /**
     * Delete addressed by route code and polyline code.
     */
    public void deleteHealthyRoutePolyline(String routeCode, String polylineCode){
        try{
            DB_HealthyRoute.deleteHealthyRoutePolyline(routeCode, polylineCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteHealthyRoutePolyline(routeCode, polylineCode, getWritableDatabase());
        }
    }
    /**
     * Removes every polyline of one route.
     */
    public void deleteHealthyRoutePolylines(String routeCode){
        try{
            DB_HealthyRoute.deleteHealthyRoutePolylines(routeCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteHealthyRoutePolylines(routeCode, getWritableDatabase());
        }
    }
    /**
     * Bulk polyline delete; deleteVariousHealthyRoute also calls this helper.
     */
    public void deleteVariousHealthyRoutePolylines(String routeCode){
        try{
            DB_HealthyRoute.deleteVariousHealthyRoutePolylines(routeCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteVariousHealthyRoutePolylines(routeCode, getWritableDatabase());
        }
    }
    /**
     * Existence test by route and polyline code.
     */
    public boolean existeHealthyRoutePolyline(String routeCode, String polylineCode){
        try{
            return DB_HealthyRoute.existeHealthyRoutePolyline(routeCode, polylineCode, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.existeHealthyRoutePolyline(routeCode, polylineCode, getReadableDatabase());
        }
    }
    /**
     * Polylines of one route.
     */
    public ArrayList<RoutePolyline> getHealthyRoutePolylines(String routeCode){
        try{
            return DB_HealthyRoute.getHealthyRoutePolylines(routeCode, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyRoutePolylines(routeCode, getReadableDatabase());
        }
    }

    /**
     * Route type insert.
     */
    public void addHealthyRouteType(RouteType routeType){
        try{
            DB_HealthyRoute.addHealthyRouteType(routeType, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRouteType(routeType, getWritableDatabase());
        }
    }
    /**
     * List insert of route types.
     */
    public void addHealthyRouteTypes(ArrayList<RouteType> routeTypes){
        try{
            DB_HealthyRoute.addHealthyRouteTypes(routeTypes, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRouteTypes(routeTypes, getWritableDatabase());
        }
    }

// Forwards the healthy route, tourist route and brotherhood/procession
// operations to their table helpers, retrying once when the first attempt throws.

    ///****************************/////
    // RUTAS SALUDABLES

    //TIPOS
    public void updateHealthyRouteType(RouteType healthyRouteType){
        // Update by the whole RouteType object.
        try {
            DB_HealthyRoute.updateHealthyRouteType(healthyRouteType, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.updateHealthyRouteType(healthyRouteType, getWritableDatabase());
        }
    }
    /**
     * Route type ids are ints here.
     */
    public void deleteHealthyRouteType(int idRouteType){
        try {
            DB_HealthyRoute.deleteHealthyRouteType(idRouteType, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.deleteHealthyRouteType(idRouteType, getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one filter string.
     */
    public void deleteVariousHealthyRouteType(String filtro){
        try {
            DB_HealthyRoute.deleteVariousHealthyRouteType(filtro, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.deleteVariousHealthyRouteType(filtro, getWritableDatabase());
        }
    }
    /**
     * Existence test by int type id.
     */
    public boolean existeHealthyRouteType(int idRouteType){
        try {
            return DB_HealthyRoute.existeHealthyRouteType(idRouteType, getReadableDatabase());
        }catch (Exception e){
            return DB_HealthyRoute.existeHealthyRouteType(idRouteType, getReadableDatabase());
        }
    }
    //EJERCICIOS
    public void addHealthyRouteExercises(RouteExercise healthyRouteExercise){
        // Single exercise insert; the list overload below shares the name.
        try {
            DB_HealthyRoute.addHealthyRouteExercises(healthyRouteExercise, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.addHealthyRouteExercises(healthyRouteExercise, getWritableDatabase());
        }
    }
    /**
     * List overload with the same name.
     */
    public void addHealthyRouteExercises(ArrayList<RouteExercise> healthyRouteExercise){
        try {
            DB_HealthyRoute.addHealthyRouteExercises(healthyRouteExercise, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.addHealthyRouteExercises(healthyRouteExercise, getWritableDatabase());
        }
    }
    /**
     * Update by the whole exercise object.
     */
    public void updateHealthyRouteExercise(RouteExercise healthyRouteExercise){
        try {
            DB_HealthyRoute.updateHealthyRouteExercise(healthyRouteExercise, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.updateHealthyRouteExercise(healthyRouteExercise, getWritableDatabase());
        }
    }
    /**
     * Exercise ids are ints.
     */
    public void deleteHealthyRouteExercise(int idRouteExercise){
        try {
            DB_HealthyRoute.deleteHealthyRouteExercise(idRouteExercise, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.deleteHealthyRouteExercise(idRouteExercise, getWritableDatabase());
        }
    }
    /**
     * Bulk delete from one filter string.
     */
    public void deleteVariousHealthyRouteExercise(String filtro){
        try {
            DB_HealthyRoute.deleteVariousHealthyRouteExercise(filtro, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.deleteVariousHealthyRouteExercise(filtro, getWritableDatabase());
        }
    }
    /**
     * Existence test by int exercise id.
     */
    public boolean existeHealthyRouteExercise(int idRouteExercise){
        try {
            return DB_HealthyRoute.existeHealthyRouteExercise(idRouteExercise, getReadableDatabase());
        }catch (Exception e){
            return DB_HealthyRoute.existeHealthyRouteExercise(idRouteExercise, getReadableDatabase());
        }
    }


    ///****************************/////
    // RUTAS TURISTICAS

    //CABECERA
    public int getTouristRoutesSize(int type){
        // Count of tourist routes of one int type.
        try {
            return DB_TouristRoute.getTouristRoutesSize(type, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.getTouristRoutesSize(type, getReadableDatabase());
        }
    }
    /**
     * Single tourist route by id.
     */
    public TouristRoute getTouristRouteById(String idRoute){
        try{
            return DB_TouristRoute.getTouristRouteById(idRoute, getReadableDatabase());
        }  catch (Exception e) {
            return DB_TouristRoute.getTouristRouteById(idRoute, getReadableDatabase());
        }
    }
    /**
     * Update by the whole TouristRoute object.
     */
    public void updateTouristRoute(TouristRoute tourist_route){
        try {
            DB_TouristRoute.updateTouristRoute(tourist_route, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.updateTouristRoute(tourist_route, getWritableDatabase());
        }
    }
    /**
     * Existence test by route id.
     */
    public boolean existeTouristRoute(String idRoute){
        try {
            return DB_TouristRoute.existeTouristRoute(idRoute, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.existeTouristRoute(idRoute, getReadableDatabase());
        }
    }
    /**
     * Passes a null filter to the overload below.
     */
    public ArrayList<TouristRoute> getTouristRoutes(int type){
        return getTouristRoutes(type, null);
    }
    /**
     * type and filtro pass through unchanged.
     */
    public ArrayList<TouristRoute> getTouristRoutes(int type, String filtro){
        try{
            return DB_TouristRoute.getTouristRoutes(type, filtro, getReadableDatabase());
        }  catch (Exception e) {
            return DB_TouristRoute.getTouristRoutes(type, filtro, getReadableDatabase());

        }
    }
    /**
     * Favourite tourist routes.
     */
    public ArrayList<TouristRoute> getTouristFavoriteRoutes(){
        try{
            return DB_TouristRoute.getTouristFavoriteRoutes(getReadableDatabase());
        }  catch (Exception e) {
            return DB_TouristRoute.getTouristFavoriteRoutes(getReadableDatabase());
        }
    }
    /**
     * List insert of tourist routes.
     */
    public void addTouristRoutes(ArrayList<TouristRoute> list){
        try {
            DB_TouristRoute.addTouristRoutes(list, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoutes(list, getWritableDatabase());
        }
    }
    /**
     * Single tourist route insert.
     */
    public void addTouristRoute(TouristRoute tourist_route){
        try {
            DB_TouristRoute.addTouristRoute(tourist_route, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoute(tourist_route, getWritableDatabase());

        }
    }
    /**
     * Delete by route id.
     */
    public void deleteTouristRoute(String idTouristRoute){
        try {
            DB_TouristRoute.deleteTouristRoute(idTouristRoute, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoute(idTouristRoute, getWritableDatabase());
        }
    }
    /**
     * Takes a List of ids.
     */
    public void deleteTouristRoutes(List<String> list){
        try {
            DB_TouristRoute.deleteTouristRoutes(list, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoutes(list, getWritableDatabase());
        }
    }

    //POINTS
    public void addTouristRoutePoint(TouristRoutePoint test_street){
        // Point writes retry once.
        try {
            DB_TouristRoute.addTouristRoutePoint(test_street, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoutePoint(test_street, getWritableDatabase());
        }
    }
    /**
     * List insert of points.
     */
    public void addTouristRoutePoints(ArrayList<TouristRoutePoint> list){
        try {
            DB_TouristRoute.addTouristRoutePoints(list, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoutePoints(list, getWritableDatabase());
        }
    }
    /**
     * Update by the whole point object.
     */
    public void updateTouristRoutePoints(TouristRoutePoint test_street){
        try {
            DB_TouristRoute.updateTouristRoutePoints(test_street, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.updateTouristRoutePoints(test_street, getWritableDatabase());
        }
    }
    /**
     * Delete addressed by route id and point id.
     */
    public void deleteTouristRoutePoint(String idTouristRoute, String idTestStreet){
        try {
            DB_TouristRoute.deleteTouristRoutePoint(idTouristRoute, idTestStreet, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoutePoint(idTouristRoute, idTestStreet, getWritableDatabase());
        }
    }
    /**
     * Existence test by the same pair.
     */
    public boolean existeTouristRoutePoint(String idTouristRoute, String idTestStreet){
        try {
            return DB_TouristRoute.existeTouristRoutePoint(idTouristRoute, idTestStreet, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.existeTouristRoutePoint(idTouristRoute, idTestStreet, getReadableDatabase());
        }
    }
    /**
     * Points of one route.
     */
    public ArrayList<TouristRoutePoint> getTouristRoutePoints(String idTouristRoute){
        try{
            return DB_TouristRoute.getTouristRoutePoints(idTouristRoute, getReadableDatabase());
        }  catch (Exception e) {
            return DB_TouristRoute.getTouristRoutePoints(idTouristRoute, getReadableDatabase());
        }
    }
    /**
     * Removes every point of one route.
     */
    public void deleteTouristRoutePoints(String idTouristRoute){
        try {
            DB_TouristRoute.deleteTouristRoutePoints(idTouristRoute, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoutePoints(idTouristRoute, getWritableDatabase());
        }
    }

    //POLYLINES
    public void addTouristRoutePolylines(TouristRoutePolyline touristRoutePolyline){
        // Single polyline insert; the list overload follows.
        try {
            DB_TouristRoute.addTouristRoutePolylines(touristRoutePolyline, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoutePolylines(touristRoutePolyline, getWritableDatabase());
        }
    }
    /**
     * List overload with the same name.
     */
    public void addTouristRoutePolylines(ArrayList<TouristRoutePolyline> list){
        try {
            DB_TouristRoute.addTouristRoutePolylines(list, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoutePolylines(list, getWritableDatabase());
        }
    }
    /**
     * Update by the whole polyline object.
     */
    public void updateTouristRoutePolylines(TouristRoutePolyline touristRoutePolyline){
        try {
            DB_TouristRoute.updateTouristRoutePolylines(touristRoutePolyline, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.updateTouristRoutePolylines(touristRoutePolyline, getWritableDatabase());
        }
    }
    /**
     * Delete addressed by route id and polyline id.
     */
    public void deleteTouristRoutePolyline(String idTouristRoute, String idPolyline){
        try {
            DB_TouristRoute.deleteTouristRoutePolyline(idTouristRoute, idPolyline, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoutePolyline(idTouristRoute, idPolyline, getWritableDatabase());
        }
    }
    /**
     * Removes every polyline of one route.
     */
    public void deleteTouristRoutePolylines(String idTouristRoute){
        try {
            DB_TouristRoute.deleteTouristRoutePolylines(idTouristRoute, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoutePolylines(idTouristRoute, getWritableDatabase());
        }
    }
    /**
     * Existence test by the id pair.
     */
    public boolean existeTouristRoutePolyline(String idTouristRoute, String idPolyline){
        try {
            return DB_TouristRoute.existeTouristRoutePolyline(idTouristRoute, idPolyline, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.existeTouristRoutePolyline(idTouristRoute, idPolyline, getReadableDatabase());
        }
    }
    /**
     * Polylines of one route.
     */
    public ArrayList<TouristRoutePolyline> getTouristRoutePolylines(String idTouristRoute){
        try {
            return DB_TouristRoute.getTouristRoutePolylines(idTouristRoute, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.getTouristRoutePolylines(idTouristRoute, getReadableDatabase());
        }
    }

    //TYPE
    public void addTouristRouteType(TouristRouteType tourist_routeType){
        // Route type insert.
        try {
            DB_TouristRoute.addTouristRouteType(tourist_routeType, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRouteType(tourist_routeType, getWritableDatabase());
        }
    }
    /**
     * List insert of types.
     */
    public void addTouristRouteTypes(ArrayList<TouristRouteType> tourist_routeTypes){
        try {
            DB_TouristRoute.addTouristRouteTypes(tourist_routeTypes, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRouteTypes(tourist_routeTypes, getWritableDatabase());
        }
    }
    /**
     * Update by the whole type object.
     */
    public void updateTouristRouteType(TouristRouteType tourist_routeType){
        try {
            DB_TouristRoute.updateTouristRouteType(tourist_routeType, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.updateTouristRouteType(tourist_routeType, getWritableDatabase());
        }
    }
    /**
     * Route type ids are ints.
     */
    public void deleteTouristRouteType(int tourist_routeType){
        try {
            DB_TouristRoute.deleteTouristRouteType(tourist_routeType, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRouteType(tourist_routeType, getWritableDatabase());
        }
    }
    /**
     * Existence test by int type id.
     */
    public boolean existeTouristRouteType(int idTouristRouteType){
        try {
            return DB_TouristRoute.existeTouristRouteType(idTouristRouteType, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.existeTouristRouteType(idTouristRouteType, getReadableDatabase());
        }
    }

    ///****************************/////
    // SEMANA SANTA

    //MULTIMEDIA
    public void addBrotherhoodMultimedia(BrotherhoodMultimedia media){
        // Brotherhood multimedia writes retry once.
        try {
            DB_BrotherhoodAndProcession.addBrotherhoodMultimedia(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addBrotherhoodMultimedia(media, getWritableDatabase());
        }
    }
    /**
     * List insert of media.
     */
    public void addBrotherhoodMultimedias(ArrayList<BrotherhoodMultimedia> media){
        try {
            DB_BrotherhoodAndProcession.addBrotherhoodMultimedias(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addBrotherhoodMultimedias(media, getWritableDatabase());
        }
    }
    /**
     * Update by the whole media object.
     */
    public void updateBrotherhoodMultimedias(BrotherhoodMultimedia media){
        try {
            DB_BrotherhoodAndProcession.updateBrotherhoodMultimedias(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.updateBrotherhoodMultimedias(media, getWritableDatabase());
        }
    }
    /**
     * Two-argument delete by brotherhood id and multimedia id.
     */
    public void deleteBrotherhoodMultimedia(String idBrotherhood, String idMultimedia){
        try {
            DB_BrotherhoodAndProcession.deleteBrotherhoodMultimedia(idBrotherhood, idMultimedia, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteBrotherhoodMultimedia(idBrotherhood, idMultimedia, getWritableDatabase());
        }
    }
    /**
     * Existence test by the pair.
     */
    public boolean existeBrotherhoodMultimedia(String idBrotherhood, String idMultimedia){
        try {
            return DB_BrotherhoodAndProcession.existeBrotherhoodMultimedia(idBrotherhood, idMultimedia, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.existeBrotherhoodMultimedia(idBrotherhood, idMultimedia, getReadableDatabase());
        }
    }
    /**
     * Media of one brotherhood.
     */
    public ArrayList<BrotherhoodMultimedia> getBrotherhoodMultimedia(String idBrotherhood){
        try {
            return DB_BrotherhoodAndProcession.getBrotherhoodMultimedia(idBrotherhood, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.getBrotherhoodMultimedia(idBrotherhood, getReadableDatabase());
        }
    }
    /**
     * One-argument overload that removes every media item of a brotherhood.
     */
    public void deleteBrotherhoodMultimedia(String idBrotherhood){
        try {
            DB_BrotherhoodAndProcession.deleteBrotherhoodMultimedia(idBrotherhood, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteBrotherhoodMultimedia(idBrotherhood, getWritableDatabase());
        }
    }

    ///****************************/////
    // PROCESIONES

    //MULTIMEDIA
    public void addProcessionMultimedia(ProcessionMultimedia media){
        // Procession multimedia writes retry once.
        try {
            DB_BrotherhoodAndProcession.addProcessionMultimedia(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionMultimedia(media, getWritableDatabase());
        }
    }
    /**
     * List insert of media.
     */
    public void addProcessionMultimedias(ArrayList<ProcessionMultimedia> media){
        try {
            DB_BrotherhoodAndProcession.addProcessionMultimedias(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionMultimedias(media, getWritableDatabase());
        }
    }
    /**
     * Update by the whole media object.
     */
    public void updateProcessionMultimedias(ProcessionMultimedia media){
        try {
            DB_BrotherhoodAndProcession.updateProcessionMultimedias(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.updateProcessionMultimedias(media, getWritableDatabase());
        }
    }
    /**
     * Delete addressed by procession id and multimedia id.
     */
    public void deleteProcessionMultimedia(String idProcession, String idMultimedia){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionMultimedia(idProcession, idMultimedia, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionMultimedia(idProcession, idMultimedia, getWritableDatabase());
        }
    }
    /**
     * Existence test by the pair.
     */
    public boolean existeProcessionMultimedia(String idProcession, String idMultimedia){
        try {
            return DB_BrotherhoodAndProcession.existeProcessionMultimedia(idProcession, idMultimedia, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.existeProcessionMultimedia(idProcession, idMultimedia, getReadableDatabase());
        }
    }
    /**
     * Media of one procession.
     */
    public ArrayList<ProcessionMultimedia> getProcessionMultimedia(String idProcession){
        try {
            return DB_BrotherhoodAndProcession.getProcessionMultimedia(idProcession, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.getProcessionMultimedia(idProcession, getReadableDatabase());
        }
    }
    /**
     * Removes every media item of one procession.
     */
    public void deleteProcessionMultimedia(String idProcession){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionMultimedia(idProcession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionMultimedia(idProcession, getWritableDatabase());
        }
    }

    //POLYLINES
    public void addProcessionPolylines(ProcessionPolyline polygon){
        // Single polyline insert; the list overload follows.
        try {
            DB_BrotherhoodAndProcession.addProcessionPolylines(polygon, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionPolylines(polygon, getWritableDatabase());
        }
    }
    /**
     * List overload with the same name.
     */
    public void addProcessionPolylines(ArrayList<ProcessionPolyline> polygon){
        try {
            DB_BrotherhoodAndProcession.addProcessionPolylines(polygon, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionPolylines(polygon, getWritableDatabase());
        }
    }
    /**
     * Update by the whole polyline object.
     */
    public void updateProcessionPolylines(ProcessionPolyline polygon){
        try {
            DB_BrotherhoodAndProcession.updateProcessionPolylines(polygon, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.updateProcessionPolylines(polygon, getWritableDatabase());
        }
    }
    /**
     * Delete addressed by procession id and polyline id.
     */
    public void deleteProcessionPolyline(String idProcession, String idPolygon){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionPolyline(idProcession, idPolygon, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionPolyline(idProcession, idPolygon, getWritableDatabase());
        }
    }
    /**
     * Removes every polyline of one procession.
     */
    public void deleteProcessionPolylines(String idProcession){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionPolylines(idProcession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionPolylines(idProcession, getWritableDatabase());
        }
    }
    /**
     * Existence test by the id pair.
     */
    public boolean existeProcessionPolyline(String idProcession, String idPolygon){
        try {
            return DB_BrotherhoodAndProcession.existeProcessionPolyline(idProcession, idPolygon, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.existeProcessionPolyline(idProcession, idPolygon, getReadableDatabase());
        }
    }
    /**
     * Polylines of one procession.
     */
    public ArrayList<ProcessionPolyline> getProcessionPolylines(String idProcession){
        try {
            return DB_BrotherhoodAndProcession.getProcessionPolylines(idProcession, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.getProcessionPolylines(idProcession, getReadableDatabase());
        }
    }

    //POINTS
    public void addProcessionPoint(ProcessionPoint test_street){
        // Point writes retry once.
        try {
            DB_BrotherhoodAndProcession.addProcessionPoint(test_street, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionPoint(test_street, getWritableDatabase());
        }
    }
    /**
     * List insert of points.
     */
    public void addProcessionPoints(ArrayList<ProcessionPoint> test_street){
        try {
            DB_BrotherhoodAndProcession.addProcessionPoints(test_street, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionPoints(test_street, getWritableDatabase());
        }
    }
    /**
     * Update by the whole point object.
     */
    public void updateProcessionPoints(ProcessionPoint test_street){
        try {
            DB_BrotherhoodAndProcession.updateProcessionPoints(test_street, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.updateProcessionPoints(test_street, getWritableDatabase());
        }
    }
    /**
     * Delete addressed by procession id and point id.
     */
    public void deleteProcessionPoint(String idProcession, String idPoint){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionPoint(idProcession, idPoint, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionPoint(idProcession, idPoint, getWritableDatabase());
        }
    }
    /**
     * Existence test by the pair.
     */
    public boolean existeProcessionPoint(String idProcession, String idPoint){
        try {
            return DB_BrotherhoodAndProcession.existeProcessionPoint(idProcession, idPoint, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.existeProcessionPoint(idProcession, idPoint, getReadableDatabase());
        }
    }
    /**
     * Points of one procession.
     */
    public ArrayList<ProcessionPoint> getProcessionPoints(String idProcession){
        try {
            return DB_BrotherhoodAndProcession.getProcessionPoints(idProcession, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.getProcessionPoints(idProcession, getReadableDatabase());
        }
    }
    /**
     * Removes every point of one procession.
     */
    public void deleteProcessionPoints(String idProcession){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionPoints(idProcession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionPoints(idProcession, getWritableDatabase());
        }
    }

    //CABECERA
    public void addProcession(Procession procession){
        // Procession writes retry once.
        try {
            DB_BrotherhoodAndProcession.addProcession(procession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcession(procession, getWritableDatabase());
        }
    }
    /**
     * List insert of processions.
     */
    public void addProcessions(ArrayList<Procession> procession){
        try {
            DB_BrotherhoodAndProcession.addProcessions(procession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessions(procession, getWritableDatabase());
        }
    }
    /**
     * Update by the whole Procession object.
     */
    public void updateProcession(Procession procession){
        try {
            DB_BrotherhoodAndProcession.updateProcession(procession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.updateProcession(procession, getWritableDatabase());
        }
    }
    /**
     * Delete by procession id.
     */
    public void deleteProcession(String idProcession){
        try {
            DB_BrotherhoodAndProcession.deleteProcession(idProcession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcession(idProcession, getWritableDatabase());
        }
    }

/**
 * Data access methods for processions, brotherhoods, events, polls, image recognition,
 * 3D objects and virtual visits, each delegating to its table helper with
 * a writable or readable database and retrying the call once on failure.
 */

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The overriding body is empty, so close() on the singleton leaves the connection cached by
     * SQLiteOpenHelper open, and later calls keep using it.
     */
    @Override
    public void close() {

    }

    /**
     * Takes a List of procession ids.
     */
    public void deleteProcessions(List<String> processionIds) {
        try {
            DB_BrotherhoodAndProcession.deleteProcessions(processionIds, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.deleteProcessions(processionIds, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by procession id.
     */
    public boolean existeProcession(String id) {
        try {
            return DB_BrotherhoodAndProcession.existeProcession(id, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.existeProcession(id, this.getReadableDatabase());
        }
    }

    /**
     * A current-only flag and a language code pass through unchanged.
     */
    public ArrayList<Procession> getProcessions(boolean currentProcession, String lang) {
        try {
            return DB_BrotherhoodAndProcession.getProcessions(currentProcession, lang, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getProcessions(currentProcession, lang, this.getReadableDatabase());
        }
    }

    /**
     * Single procession by id.
     */
    public Procession getProcessionById(String processionId) {
        try {
            return DB_BrotherhoodAndProcession.getProcessionById(processionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getProcessionById(processionId, this.getReadableDatabase());
        }
    }

    /**
     * Organisers of one procession, returned as one String.
     */
    public String getProcessionOrganizers(String processionId) {
        try {
            return DB_BrotherhoodAndProcession.getProcessionOrganizers(processionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getProcessionOrganizers(processionId, this.getReadableDatabase());
        }
    }

    /**
     * Count, narrowed by the same current flag used in getProcessions.
     */
    public int getProcessionSize(boolean currentProcession) {
        try {
            return DB_BrotherhoodAndProcession.getProcessionSize(currentProcession, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getProcessionSize(currentProcession, this.getReadableDatabase());
        }
    }



    /**
     * List insert of brotherhood-procession links.
     */
    public void addBrotherHoodProcession(ArrayList<BrotherhoodProcessionRelation> bpList) {
        try {
            DB_BrotherhoodAndProcession.addBrotherHoodProcession(bpList, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.addBrotherHoodProcession(bpList, this.getWritableDatabase());
        }
    }

    /**
     * Removes every procession link of one brotherhood.
     */
    public void deleteBrotherHoodProcessions(String brotherhoodId) {
        try {
            DB_BrotherhoodAndProcession.deleteBrotherHoodProcessions(brotherhoodId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.deleteBrotherHoodProcessions(brotherhoodId, this.getWritableDatabase());
        }
    }

    /**
     * Processions linked to one brotherhood.
     */
    public ArrayList<Procession> getBrotherhoodProcessions(String brotherHoodId) {
        try {
            return DB_BrotherhoodAndProcession.getBrotherhoodProcessions(brotherHoodId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getBrotherhoodProcessions(brotherHoodId, this.getReadableDatabase());
        }
    }

    /**
     * Brotherhood writes retry once.
     */
    public void addBrotherhood(Brotherhood brotherHood) {
        try {
            DB_BrotherhoodAndProcession.addBrotherhood(brotherHood, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.addBrotherhood(brotherHood, this.getWritableDatabase());
        }
    }

    /**
     * List insert of brotherhoods.
     */
    public void addBrotherhoods(ArrayList<Brotherhood> brotherHoods) {
        try {
            DB_BrotherhoodAndProcession.addBrotherhoods(brotherHoods, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.addBrotherhoods(brotherHoods, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Brotherhood object.
     */
    public void updateBrotherhood(Brotherhood b) {
        try {
            DB_BrotherhoodAndProcession.updateBrotherhood(b, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.updateBrotherhood(b, this.getWritableDatabase());
        }
    }

    /**
     * Delete by one id; a List overload follows.
     */
    public void deleteBrotherhood(String id) {
        try {
            DB_BrotherhoodAndProcession.deleteBrotherhood(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.deleteBrotherhood(id, this.getWritableDatabase());
        }
    }

    /**
     * Bulk delete from one String.
     */
    public void deleteVariousBrotherhood(String brotherhoodId) {
        try {
            DB_BrotherhoodAndProcession.deleteVariousBrotherhood(brotherhoodId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.deleteVariousBrotherhood(brotherhoodId, this.getWritableDatabase());
        }
    }

    /**
     * List overload of deleteBrotherhood, chosen by the List argument type.
     */
    public void deleteBrotherhood(List<String> brotherhoodIds) {
        try {
            DB_BrotherhoodAndProcession.deleteBrotherhood(brotherhoodIds, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.deleteBrotherhood(brotherhoodIds, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by id.
     */
    public boolean existeBrotherhood(String id) {
        try {
            return DB_BrotherhoodAndProcession.existeBrotherhood(id, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.existeBrotherhood(id, this.getReadableDatabase());
        }
    }

    /**
     * Brotherhoods for one language code.
     */
    public ArrayList<Brotherhood> getBrotherhoods(String lang) {
        try {
            return DB_BrotherhoodAndProcession.getBrotherhoods(lang, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getBrotherhoods(lang, this.getReadableDatabase());
        }
    }

    /**
     * Single brotherhood by id.
     */
    public Brotherhood getBrotherhoodById(String id) {
        try {
            return DB_BrotherhoodAndProcession.getBrotherhoodById(id, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getBrotherhoodById(id, this.getReadableDatabase());
        }
    }

    /**
     * Count of brotherhoods.
     */
    public int getBrotherhoodSize() {
        try {
            return DB_BrotherhoodAndProcession.getBrotherhoodSize(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getBrotherhoodSize(this.getReadableDatabase());
        }
    }

    /**
     * Stores a notification for an event with a long timestamp and a date string; both go through
     * unchanged.
     */
    public void addEventNotification(Event currentEvent, long notification_timestamp, String notificationDate) {
        try {
            DB_Event.addEventNotification(currentEvent, notification_timestamp, notificationDate, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Event.addEventNotification(currentEvent, notification_timestamp, notificationDate, this.getWritableDatabase());
        }
    }

    /**
     * All stored event notifications.
     */
    public ArrayList<EventNotification> getEventNotifications() {
        try {
            return DB_Event.getEventNotifications(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Event.getEventNotifications(this.getReadableDatabase());
        }
    }

    /**
     * Addressed by event id and notification date string.
     */
    public EventNotification getEventNotification(String eventId, String notificationDate) {
        try {
            return DB_Event.getEventNotification(eventId, notificationDate, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Event.getEventNotification(eventId, notificationDate, this.getReadableDatabase());
        }
    }

    /**
     * Poll writes retry once.
     */
    public void addPoll(Poll poll) {
        try {
            DB_Poll.addPoll(poll, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPoll(poll, this.getWritableDatabase());
        }
    }

    /**
     * List insert of polls.
     */
    public void addPolls(ArrayList<Poll> polls) {
        try {
            DB_Poll.addPolls(polls, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPolls(polls, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Poll object.
     */
    public void updatePoll(Poll poll) {
        try {
            DB_Poll.updatePoll(poll, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.updatePoll(poll, this.getWritableDatabase());
        }
    }

    /**
     * Delete by poll id.
     */
    public void deletePoll(String poll) {
        try {
            DB_Poll.deletePoll(poll, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePoll(poll, this.getWritableDatabase());
        }
    }

    /**
     * The List parameter is named pollQuestions but is passed to deletePolls.
     */
    public void deletePolls(List<String> pollQuestions) {
        try {
            DB_Poll.deletePolls(pollQuestions, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePolls(pollQuestions, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by poll id.
     */
    public boolean existePoll(String pollId) {
        try {
            return DB_Poll.existePoll(pollId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.existePoll(pollId, this.getReadableDatabase());
        }
    }

    /**
     * Language code plus the stored context.
     */
    public ArrayList<Poll> getPolls(String idioma) {
        try {
            return DB_Poll.getPolls(idioma, this.context, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPolls(idioma, this.context, this.getReadableDatabase());
        }
    }

    /**
     * Single poll by id.
     */
    public Poll getPollById(String pollId) {
        try {
            return DB_Poll.getPollById(pollId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollById(pollId, this.getReadableDatabase());
        }
    }

    /**
     * The context goes before the language code in the helper call.
     */
    public Poll getPollByApplicationMenuEntry(String idioma) {
        try {
            return DB_Poll.getPollByApplicationMenuEntry(this.context, idioma, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollByApplicationMenuEntry(this.context, idioma, this.getReadableDatabase());
        }
    }

    /**
     * Same argument order as getPollByApplicationMenuEntry.
     */
    public Poll getPollForDetail(String idioma) {
        try {
            return DB_Poll.getPollForDetail(this.context, idioma, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollForDetail(this.context, idioma, this.getReadableDatabase());
        }
    }

    /**
     * Count of polls.
     */
    public int getPollsSize() {
        try {
            return DB_Poll.getPollsSize(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollsSize(this.getReadableDatabase());
        }
    }

    /**
     * Question writes retry once.
     */
    public void addPollQuestion(PollQuestion pollQuestion) {
        try {
            DB_Poll.addPollQuestion(pollQuestion, this.getWritableDatabase());
         } catch (Exception e) {
            DB_Poll.addPollQuestion(pollQuestion, this.getWritableDatabase());
        }
    }

    /**
     * List insert of questions.
     */
    public void addPollQuestions(ArrayList<PollQuestion> pollQuestions) {
        try {
            DB_Poll.addPollQuestions(pollQuestions, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPollQuestions(pollQuestions, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole question object.
     */
    public void updatePollQuestion(PollQuestion pollQuestion) {
        try{
            DB_Poll.updatePollQuestion(pollQuestion, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.updatePollQuestion(pollQuestion, this.getWritableDatabase());
        }
    }

    /**
     * Delete by question id.
     */
    public void deletePollQuestion(String pollQuestionId) {
        try {
            DB_Poll.deletePollQuestion(pollQuestionId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollQuestion(pollQuestionId, this.getWritableDatabase());
        }
    }

    /**
     * Takes a List of question ids.
     */
    public void deletePollQuestions(List<String> pollQuestions) {
        try {
            DB_Poll.deletePollQuestions(pollQuestions, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollQuestions(pollQuestions, this.getWritableDatabase());
        }
    }

    /**
     * The parameter is named pollId but is forwarded as the question to check.
     */
    public boolean existePollQuestion(String pollId) {
        try {
            return DB_Poll.existePollQuestion(pollId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.existePollQuestion(pollId, this.getReadableDatabase());
        }
    }

    /**
     * Questions of one poll.
     */
    public ArrayList<PollQuestion> getPollQuestionsByPollId(String pollId) {
        try {
            return DB_Poll.getPollQuestionsByPollId(pollId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollQuestionsByPollId(pollId, this.getReadableDatabase());
        }
    }

    /**
     * Single question by id.
     */
    public PollQuestion getPollQuestionById(String pollQuestionId) {
        try {
            return DB_Poll.getPollQuestionById(pollQuestionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollQuestionById(pollQuestionId, this.getReadableDatabase());
        }
    }

    /**
     * Question type insert.
     */
    public void addPollQuestionType(PollQuestionType pollquestiontype) {
        try {
            DB_Poll.addPollQuestionType(pollquestiontype, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPollQuestionType(pollquestiontype, this.getWritableDatabase());
        }
    }

    /**
     * List insert of question types.
     */
    public void addPollQuestionTypes(ArrayList<PollQuestionType> pollquestiontypes) {
        try {
            DB_Poll.addPollQuestionTypes(pollquestiontypes, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPollQuestionTypes(pollquestiontypes, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole type object.
     */
    public void updatePollQuestionTypes(PollQuestionType pollquestiontype) {
        try {
            DB_Poll.updatePollQuestionTypes(pollquestiontype, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.updatePollQuestionTypes(pollquestiontype, this.getWritableDatabase());
        }
    }

    /**
     * Delete by type id.
     */
    public void deletePollQuestionType(String pollQuestionTypeId) {
        try {
            DB_Poll.deletePollQuestionType(pollQuestionTypeId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollQuestionType(pollQuestionTypeId, this.getWritableDatabase());
        }
    }

    /**
     * Takes a List of type ids.
     */
    public void deletePollQuestionTypes(List<String> pollQuestionTypes) {
        try {
            DB_Poll.deletePollQuestionTypes(pollQuestionTypes, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollQuestionTypes(pollQuestionTypes, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by type id.
     */
    public boolean existePollQuestionType(String pollquestiontypid) {
        try {
            return DB_Poll.existePollQuestionType(pollquestiontypid, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.existePollQuestionType(pollquestiontypid, this.getReadableDatabase());
        }
    }

    /**
     * Answer writes retry once.
     */
    public void addPollAnswer(PollAnswer pollAnswer) {
        try {
            DB_Poll.addPollAnswer(pollAnswer, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPollAnswer(pollAnswer, this.getWritableDatabase());
        }
    }

    /**
     * List insert of answers.
     */
    public void addPollAnswers(ArrayList<PollAnswer> pollanswers) {
        try {
            DB_Poll.addPollAnswers(pollanswers, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPollAnswers(pollanswers, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole answer object.
     */
    public void updatePollAnswer(PollAnswer pollanswer) {
        try {
            DB_Poll.updatePollAnswer(pollanswer, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.updatePollAnswer(pollanswer, this.getWritableDatabase());
        }
    }

    /**
     * Delete by answer id.
     */
    public void deletePollAnswer(String pollAnswerId) {
        try {
            DB_Poll.deletePollAnswer(pollAnswerId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollAnswer(pollAnswerId, this.getWritableDatabase());
        }
    }

    /**
     * Takes a List of answer ids.
     */
    public void deletePollAnswers(List<String> pollanswers) {
        try {
            DB_Poll.deletePollAnswers(pollanswers, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollAnswers(pollanswers, this.getWritableDatabase());
        }
    }

    /**
     * The parameter is named pollId but is forwarded as the question whose answers are removed.
     */
    public void deletePollAnswerByQuestionId(String pollId) {
        try {
            DB_Poll.deletePollAnswerByQuestionId(pollId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollAnswerByQuestionId(pollId, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by answer id.
     */
    public boolean existePollAnswer(String pollanswerid) {
        try {
            return DB_Poll.existePollAnswer(pollanswerid, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.existePollAnswer(pollanswerid, this.getReadableDatabase());
        }
    }

    /**
     * Answers of one question.
     */
    public ArrayList<PollAnswer> getPollAnswerByQuestionId(String pollQuestionId) {
        try {
            return DB_Poll.getPollAnswerByQuestionId(pollQuestionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollAnswerByQuestionId(pollQuestionId, this.getReadableDatabase());
        }
    }

    /**
     * Single answer by id.
     */
    public PollAnswer getPollAnswerById(String pollAnswerId) {
        try {
            return DB_Poll.getPollAnswerById(pollAnswerId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollAnswerById(pollAnswerId, this.getReadableDatabase());
        }
    }

    /**
     * Removes the question relations of one poll.
     */
    public void deleteAllPollQuestionsRelations(String pollId) {
        try {
            DB_Poll.deleteAllPollQuestionsRelations(pollId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deleteAllPollQuestionsRelations(pollId, this.getWritableDatabase());
        }
    }

    /**
     * Rebuilds relations from the whole Poll object.
     */
    public void addAllPollQuestionsRelations(Poll poll) {
        try {
            DB_Poll.addAllPollQuestionsRelations(poll, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addAllPollQuestionsRelations(poll, this.getWritableDatabase());
        }
    }

    /**
     * Image recognition writes retry once.
     */
    public void addImageRecognition(ImageRecognition imageRecognition) {
        try {
            DB_ImageRecognition.addImageRecognition(imageRecognition, this.getWritableDatabase());
        } catch (Exception e) {
            DB_ImageRecognition.addImageRecognition(imageRecognition, this.getWritableDatabase());
        }
    }

    /**
     * List insert of records.
     */
    public void addImageRecognitions(ArrayList<ImageRecognition> imageRecognitions) {
        try {
            DB_ImageRecognition.addImageRecognitions(imageRecognitions, this.getWritableDatabase());
        } catch (Exception e) {
            DB_ImageRecognition.addImageRecognitions(imageRecognitions, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole record object.
     */
    public void updateImageRecognition(ImageRecognition imageRecognition) {
        try {
            DB_ImageRecognition.updateImageRecognition(imageRecognition, this.getWritableDatabase());
        } catch (Exception e) {
            DB_ImageRecognition.updateImageRecognition(imageRecognition, this.getWritableDatabase());
        }
    }

    /**
     * Delete by id.
     */
    public void deleteImageRecognition(String imageRecognitionId) {
        try {
            DB_ImageRecognition.deleteImageRecognition(imageRecognitionId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_ImageRecognition.deleteImageRecognition(imageRecognitionId, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by id.
     */
    public boolean existeImageRecognition(String imageRecognitionId) {
        try {
            return DB_ImageRecognition.existeImageRecognition(imageRecognitionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_ImageRecognition.existeImageRecognition(imageRecognitionId, this.getReadableDatabase());
        }
    }

    /**
     * All image recognition records.
     */
    public ArrayList<ImageRecognition> getImageRecognitions() {
        try {
            return DB_ImageRecognition.getImageRecognitions(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_ImageRecognition.getImageRecognitions(this.getReadableDatabase());
        }
    }

    /**
     * Single record by id.
     */
    public ImageRecognition getImageRecognitionById(String imageRecognitionId) {
        try {
            return DB_ImageRecognition.getImageRecognitionById(imageRecognitionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_ImageRecognition.getImageRecognitionById(imageRecognitionId, this.getReadableDatabase());
        }
    }

    /**
     * 3D object writes retry once.
     */
    public void addObject3d(Object3D object3D) {
        try {
            DB_Object3D.addObject3d(object3D, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Object3D.addObject3d(object3D, this.getWritableDatabase());
        }
    }

    /**
     * List insert of objects.
     */
    public void addObject3Ds(ArrayList<Object3D> object3Ds) {
        try{
            DB_Object3D.addObject3Ds(object3Ds, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Object3D.addObject3Ds(object3Ds, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole Object3D.
     */
    public void updateObject3D(Object3D object3D) {
        try{
            DB_Object3D.updateObject3D(object3D, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Object3D.updateObject3D(object3D, this.getWritableDatabase());
        }
    }

    /**
     * Delete by id.
     */
    public void deleteObject3D(String object3DId) {
        try{
            DB_Object3D.deleteObject3D(object3DId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Object3D.deleteObject3D(object3DId, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by id.
     */
    public boolean existeObject3D(String object3DId) {
        try {
            return DB_Object3D.existeObject3D(object3DId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Object3D.existeObject3D(object3DId, this.getReadableDatabase());
        }
    }

    /**
     * All 3D objects.
     */
    public ArrayList<Object3D> getObject3Ds() {
        try {
            return DB_Object3D.getObject3Ds(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Object3D.getObject3Ds(this.getReadableDatabase());
        }
    }

    /**
     * Single object by id.
     */
    public Object3D getObject3DById(String object3DId) {
        try {
            return DB_Object3D.getObject3DById(object3DId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Object3D.getObject3DById(object3DId, this.getReadableDatabase());
        }
    }

    /**
     * Returns just a URL string for one place id.
     */
    public String getObject3DUrlByPlaceId(String place_id) {
        try {
            return DB_Object3D.getObject3DUrlByPlaceId(place_id, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Object3D.getObject3DUrlByPlaceId(place_id, this.getReadableDatabase());
        }
    }

    /**
     * Virtual visit writes retry once.
     */
    public void addVirtualVisit(VirtualVisit virtualVisit) {
        try {
            DB_VirtualVisit.addVirtualVisit(virtualVisit, this.getWritableDatabase());
        } catch (Exception e) {
            DB_VirtualVisit.addVirtualVisit(virtualVisit, this.getWritableDatabase());
        }
    }

    /**
     * List insert of visits.
     */
    public void addVirtualVisits(ArrayList<VirtualVisit> virtualVisits) {
        try {
            DB_VirtualVisit.addVirtualVisits(virtualVisits, this.getWritableDatabase());
        } catch (Exception e) {
            DB_VirtualVisit.addVirtualVisits(virtualVisits, this.getWritableDatabase());
        }
    }

    /**
     * Update by the whole VirtualVisit object.
     */
    public void updateVirtualVisit(VirtualVisit virtualVisit) {
        try {
            DB_VirtualVisit.updateVirtualVisit(virtualVisit, this.getWritableDatabase());
        } catch (Exception e) {
            DB_VirtualVisit.updateVirtualVisit(virtualVisit, this.getWritableDatabase());
        }
    }

    /**
     * Delete by id.
     */
    public void deleteVirtualVisit(String virtualVisitId) {
        try {
            DB_VirtualVisit.deleteVirtualVisit(virtualVisitId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_VirtualVisit.deleteVirtualVisit(virtualVisitId, this.getWritableDatabase());
        }
    }

    /**
     * Existence test by id.
     */
    public boolean existeVirtualVisit(String virtualVisitId) {
        try {
            return DB_VirtualVisit.existeVirtualVisit(virtualVisitId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_VirtualVisit.existeVirtualVisit(virtualVisitId, this.getReadableDatabase());
        }
    }

    /**
     * All virtual visits.
     */
    public ArrayList<VirtualVisit> getVirtualVisits() {
        try {
            return DB_VirtualVisit.getVirtualVisits(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_VirtualVisit.getVirtualVisits(this.getReadableDatabase());
        }
    }

    /**
     * Single visit by id.
     */
    public VirtualVisit getVirtualVisitById(String virtualVisitId) {
        try {
            return DB_VirtualVisit.getVirtualVisitById(virtualVisitId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_VirtualVisit.getVirtualVisitById(virtualVisitId, this.getReadableDatabase());
        }
    }

    /**
     * Returns just a URL string for one place id, like getObject3DUrlByPlaceId.
     */
    public String getVirtualVisitURLByPlaceId(String place_id) {
        try {
            return DB_VirtualVisit.getVirtualVisitURLByPlaceId(place_id, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_VirtualVisit.getVirtualVisitURLByPlaceId(place_id, this.getReadableDatabase());
        }
    }
}
