package com.norrato.smartappcity.general.db_helper;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import com.norrato.smartappcity.external_links.models.ExternalLink;
import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;
import com.norrato.smartappcity.front.models.HighLightMenuMainItem;
import com.norrato.smartappcity.front.models.HighLightMenuRelation;
import com.norrato.smartappcity.news.models.New;
import com.norrato.smartappcity.parkings.models.Parking;
import com.norrato.smartappcity.parkings.models.ParkingService;
import com.norrato.smartappcity.parkings.models.ParkingTarifa;
import com.norrato.smartappcity.parkings.models.ParkingType;
import java.util.ArrayList;

/**
 * Facade over SQLiteOpenHelper that hands each request to the static DB_* helpers together with a
 * database handle. Every public method runs its call once and, on any Exception, runs the same
 * call exactly once more. The second attempt sits outside any try, so a repeated failure reaches
 * the caller unchanged. Errors such as OutOfMemoryError are not Exceptions, so they are never
 * retried. Read paths ask for getReadableDatabase and write paths for getWritableDatabase.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed as-is into the highlight and personal-order helpers on every call, so those helpers
     * see whatever value it holds at that moment.
     */
    private Context context;

    /**
     * ############################################### EXTERNAL LINKS ###################################################
     */
    public boolean existeExternalLink(String a_name) {
        // The handle is fetched inside the try, so a failure while opening the database is retried
        // too, not only a failure in the query. Opening may run onCreate or onUpgrade the first
        // time, and the retry repeats that open.
        try {
            return DB_ExternalLinks.existeExternalLink(a_name, this.getReadableDatabase());
        } catch (Exception ex) {
            // The retry asks SQLiteOpenHelper for the handle again rather than reusing one from
            // the first attempt. No false is substituted here: if this call also throws,
            // existeExternalLink throws.
            return DB_ExternalLinks.existeExternalLink(a_name, this.getReadableDatabase());
        }
    }

    /**
     * No empty list is substituted on failure. The caller gets either the list built by
     * DB_ExternalLinks or the exception from the second attempt.
     */
    public ArrayList<ExternalLink> getExternalLinksByName(String a_name) {
        try {
            return DB_ExternalLinks.getExternalLinksByName(a_name, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_ExternalLinks.getExternalLinksByName(a_name, this.getReadableDatabase());
        }
    }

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
        // Writes use the same run-twice rule. If the first attempt wrote something before it
        // failed, whether the repeat writes it again is decided by DB_HighlightContent.
        try {
            DB_HighlightContent.addHighLightContentRelation(a_HighLightContentRelation, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.addHighLightContentRelation(a_HighLightContentRelation, this.getWritableDatabase());
        }
    }

    /**
     * On retry the whole list is handed over again, not just the entries after the point of
     * failure.
     */
    public void addHighLightContentRelations(ArrayList<HighLightMenuRelation> a_HighLightContentRelations) {
        try {
            DB_HighlightContent.addHighLightContentRelations(a_HighLightContentRelations, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.addHighLightContentRelations(a_HighLightContentRelations, this.getWritableDatabase());
        }

    }

    public void deleteAllHighLightContentRelations() {
        try {
            DB_HighlightContent.deleteAllHighLightContentRelations(this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.deleteAllHighLightContentRelations(this.getWritableDatabase());
        }
    }

    public ArrayList<HighLightMenuRelation> getHighLightContentRelationsByHighLightId(String a_highLightId, int a_type) {
        try {
            return DB_HighlightContent.getHighLightContentRelationsByHighLightId(a_highLightId, a_type, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightContent.getHighLightContentRelationsByHighLightId(a_highLightId, a_type, this.getReadableDatabase());

        }
    }

    /**
     * This overload takes one item; the ArrayList overload below takes the batch. Both go through
     * the same run-twice wrapper.
     */
    public void addHighLightContent(HighLightMenuMainItem a_highLightContent) {
        try {
            DB_HighlightContent.addHighLightContent(a_highLightContent, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.addHighLightContent(a_highLightContent, this.getWritableDatabase());
        }

    }

    public void addHighLightContent(ArrayList<HighLightMenuMainItem> a_highLightContentList) {
        try {
            DB_HighlightContent.addHighLightContent(a_highLightContentList, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.addHighLightContent(a_highLightContentList, this.getWritableDatabase());
        }
    }

    public void updateHighLightContent(HighLightMenuMainItem a_highLightContent) {
        try {
            DB_HighlightContent.updateHighLightContent(a_highLightContent, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.updateHighLightContent(a_highLightContent, this.getWritableDatabase());
        }

    }

    public void deleteHighLightContent(String a_highLightId) {
        try {
            DB_HighlightContent.deleteHighLightContent(a_highLightId, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.deleteHighLightContent(a_highLightId, this.getWritableDatabase());
        }

    }

    public void deleteAllHighLightContent() {
        try {
            DB_HighlightContent.deleteAllHighLightContent(this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightContent.deleteAllHighLightContent(this.getWritableDatabase());
        }

    }

    public ArrayList<HighLightMenuMainItem> getHighLightContent() {
        try {
            // context is handed to the helper along with the handle, so this read depends on that
            // field as well as on the database.
            return DB_HighlightContent.getHighLightContent(context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightContent.getHighLightContent(context, this.getReadableDatabase());
        }

    }


    /**
     * ############################################### HIGHLIGHT PERSONAL ORDER ###################################################
     */

    public void addPersonalOrder(String id, int display_order, int first_display_order, int second_display_order) {
        try {
            // Argument order must match the helper exactly: id, display_order,
            // first_display_order, second_display_order. All four orders are plain ints, so
            // swapping two of them still compiles.
            DB_HighlightOrderFrontItems.addPersonalOrder(id, display_order, first_display_order, second_display_order, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.addPersonalOrder(id, display_order, first_display_order, second_display_order, this.getWritableDatabase());
        }
    }

    public void updatePersonalOrder(String id, int display_order, int first_display_order, int second_display_order) {
        try {
            DB_HighlightOrderFrontItems.updatePersonalOrder(id, display_order, first_display_order, second_display_order, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.updatePersonalOrder(id, display_order, first_display_order, second_display_order, this.getWritableDatabase());
        }
    }

    public void updatePersonalOrder(String id, int display_order) {
        try {
            // This two-argument overload forwards only id and display_order. The other order
            // values are left to DB_HighlightOrderFrontItems.
            DB_HighlightOrderFrontItems.updatePersonalOrder(id, display_order, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.updatePersonalOrder(id, display_order, this.getWritableDatabase());
        }
    }

    public void deletePersonalOrder(String id) {
        try {
            DB_HighlightOrderFrontItems.deletePersonalOrder(id, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.deletePersonalOrder(id, this.getWritableDatabase());
        }
    }

    public void deletePersonalOrder() {
        try {
            // The overload without an id calls the single-argument deletePersonalOrder in
            // DB_HighlightOrderFrontItems, which takes only the database.
            DB_HighlightOrderFrontItems.deletePersonalOrder(this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.deletePersonalOrder(this.getWritableDatabase());
        }
    }

    public boolean existePersonalOrder(String id) {
        try {
            return DB_HighlightOrderFrontItems.existePersonalOrder(id, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.existePersonalOrder(id, this.getReadableDatabase());
        }
    }


    public boolean hayPersonalOrder() {
        try {
            return DB_HighlightOrderFrontItems.hayPersonalOrder(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.hayPersonalOrder(this.getReadableDatabase());
        }
    }

    public void addPersonalHighLightOrder(String a_Code, int a_DisplayOrder, int a_FirstField, int a_SecondField, String a_Name, String a_Url,
                                          int a_Type, boolean a_visible, int a_SmartLevel) {
        try {
            // This add method calls DB_HighlightOrderFrontItems.updateHighLightPersonalOrder with
            // the same nine values as updateHighLightPersonalOrder below. Both entry points
            // therefore write in exactly the same way.
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_Code, a_DisplayOrder, a_FirstField, a_SecondField,
                    a_Name, a_Url, a_Type, a_visible, a_SmartLevel, context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_Code, a_DisplayOrder, a_FirstField, a_SecondField,
                    a_Name, a_Url, a_Type, a_visible, a_SmartLevel, context, this.getWritableDatabase());
        }
    }

    public void loadEmptyPersonalHighLightOrder() {
        try {
            DB_HighlightOrderFrontItems.loadEmptyPersonalHighLightOrder(context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.loadEmptyPersonalHighLightOrder(context, this.getWritableDatabase());
        }
    }

    public void updateHighLightPersonalOrder(String a_Code, int a_DisplayOrder, int a_FirstField, int a_SecondField, String a_Name, String a_Url,
                                             int a_Type, boolean visible, int a_smartLevelId) {
        try {
            // The nine-value overload. Several int parameters sit next to each other, so their
            // order must stay as a_DisplayOrder, a_FirstField, a_SecondField, then later a_Type
            // and a_smartLevelId.
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_Code, a_DisplayOrder, a_FirstField, a_SecondField,
                    a_Name, a_Url, a_Type, visible, a_smartLevelId, context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_Code, a_DisplayOrder, a_FirstField, a_SecondField,
                    a_Name, a_Url, a_Type, visible, a_smartLevelId, context, this.getWritableDatabase());
        }
    }

    public void updateHighLightPersonalOrder(String a_BusLineCode, int a_ObjectType, int a_StopId) {
        try {
            // The three-value overload takes a bus line code, an object type and a stop id. It is
            // told apart from the nine-value overload only by its parameter list.
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_BusLineCode, a_ObjectType, a_StopId, context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.updateHighLightPersonalOrder(a_BusLineCode, a_ObjectType, a_StopId, context, this.getWritableDatabase());
        }
    }

    public String getMinEmptyId() {
        try {
            // The returned String comes straight from the helper. A second failure throws instead
            // of returning a default id.
            return DB_HighlightOrderFrontItems.getMinEmptyId(context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getMinEmptyId(context, this.getReadableDatabase());
        }
    }

    public String getBusLineByIdObjectOrderPage(String a_busLineCode, int a_ObjectType, int a_StopId) {
        try {
            return DB_HighlightOrderFrontItems.getBusLineByIdObjectOrderPage(a_busLineCode, a_ObjectType, a_StopId, context,
                    this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getBusLineByIdObjectOrderPage(a_busLineCode, a_ObjectType, a_StopId, context,
                    this.getReadableDatabase());
        }
    }

    public int getMaxItemsPage() {
        try {
            // No default count is returned on failure: the int comes from the helper or the second
            // exception propagates.
            return DB_HighlightOrderFrontItems.getMaxItemsPage(context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getMaxItemsPage(context, this.getReadableDatabase());
        }
    }

    public void deleteHighLightPersonalPersonalOrder(String a_BusLineCode) {
        try {
            // Name kept as it stands; it forwards a_BusLineCode and context to the helper of the
            // same name.
            DB_HighlightOrderFrontItems.deleteHighLightPersonalPersonalOrder(a_BusLineCode, context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.deleteHighLightPersonalPersonalOrder(a_BusLineCode, context, this.getWritableDatabase());
        }
    }

    public void deleteHighLightPersonalOrder() {
        try {
            DB_HighlightOrderFrontItems.deleteHighLightPersonalOrder(context, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_HighlightOrderFrontItems.deleteHighLightPersonalOrder(context, this.getWritableDatabase());
        }
    }

    public boolean existeHighLightPersonalOrder(String a_BusLineCode) {
        try {
            return DB_HighlightOrderFrontItems.existeHighLightPersonalOrder(a_BusLineCode, context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.existeHighLightPersonalOrder(a_BusLineCode, context, this.getReadableDatabase());
        }
    }


    public boolean hayHighLightPersonalOrder() {
        try {
            return DB_HighlightOrderFrontItems.hayHighLightPersonalOrder(context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.hayHighLightPersonalOrder(context, this.getReadableDatabase());
        }
    }

    /**
     * Despite the get prefix this returns a boolean, taken unchanged from the helper of the same
     * name.
     */
    public boolean getHighLightPersonalOrder(String a_Type, String a_Name, String a_Url) {
        try {
            return DB_HighlightOrderFrontItems.getHighLightPersonalOrder(a_Type, a_Name, a_Url, context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getHighLightPersonalOrder(a_Type, a_Name, a_Url, context, this.getReadableDatabase());
        }
    }

    public HighLightApplicationMenuEntry getNextEmptyWidget() {
        try {
            // The entry is returned exactly as the helper gives it back.
            return DB_HighlightOrderFrontItems.getNextEmptyWidget(context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getNextEmptyWidget(context, this.getReadableDatabase());
        }
    }


    public boolean existeHighLightPersonalOrderWidget(String a_Name, String a_Url) {
        try {
            return DB_HighlightOrderFrontItems.existeHighLightPersonalOrderWidget(a_Name, a_Url, context, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_HighlightOrderFrontItems.existeHighLightPersonalOrderWidget(a_Name, a_Url, context, this.getReadableDatabase());

        }
    }

    public HighLightApplicationMenuEntry getHighLightBusWidget(String a_BusLineCode, String a_BusStopCode) {
        try {
            return DB_HighlightOrderFrontItems.getHighLightBusWidget(a_BusLineCode, a_BusStopCode, context, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_HighlightOrderFrontItems.getHighLightBusWidget(a_BusLineCode, a_BusStopCode, context, this.getReadableDatabase());
        }
    }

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
        try {
            DB_New.addNew(a_New, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_New.addNew(a_New, this.getWritableDatabase());
        }
    }


    public void addNews(ArrayList<New> a_New) {
        // Forwards with newsNotifyList set to false, so both addNews entry points share the retry
        // in the two-argument version.
        addNews(a_New, false);
    }

    public void addNews(ArrayList<New> a_New, boolean newsNotifyList) {
        try {
            // newsNotifyList is passed straight through. Its effect on which rows are written is
            // decided by DB_New.addNews.
            DB_New.addNews(a_New, newsNotifyList, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_New.addNews(a_New, newsNotifyList, this.getWritableDatabase());
        }
    }

    public void updateNew(New a_New) {
        try {
            DB_New.updateNew(a_New, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_New.updateNew(a_New, this.getWritableDatabase());
        }
    }

    public void deleteNew(String idNew) {
        try {
            DB_New.deleteNew(idNew, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_New.deleteNew(idNew, this.getWritableDatabase());
        }

    }

    public void deleteVariousNew(String idNew) {
        try {
            // Takes one String, passed unchanged. Its format is whatever DB_New.deleteVariousNew
            // expects.
            DB_New.deleteVariousNew(idNew, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_New.deleteVariousNew(idNew, this.getWritableDatabase());
        }
    }

    public boolean existeNew(String idNew) {
        try {
            return DB_New.existeNew(idNew, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.existeNew(idNew, this.getReadableDatabase());
        }
    }

    public boolean existeNewNotification(String idNew) {

        try {
            return DB_New.existeNewNotification(idNew, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.existeNewNotification(idNew, this.getReadableDatabase());
        }
    }

    public ArrayList<New> getNews() {
        try {
            return DB_New.getNews(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.getNews(this.getReadableDatabase());
        }
    }

    public ArrayList<New> getNewsFavorite() {
        try {
            return DB_New.getNewsFavorite(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.getNewsFavorite(this.getReadableDatabase());
        }
    }

    public ArrayList<New> getNewsByTitle(String title) {
        try {
            return DB_New.getNewsByTitle(title, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.getNewsByTitle(title, this.getReadableDatabase());
        }
    }

    public New getNewById(String newId) {
        try {
            // Returns whatever DB_New.getNewById produces for an unknown id; this wrapper adds no
            // not-found handling.
            return DB_New.getNewById(newId, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_New.getNewById(newId, this.getReadableDatabase());
        }
    }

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
        try {
            DB_Parking.addParking(a_Parking, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addParking(a_Parking, this.getWritableDatabase());
        }
    }


    public void addParkings(ArrayList<Parking> parkings) {
        try {
            DB_Parking.addParkings(parkings, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addParkings(parkings, this.getWritableDatabase());
        }
    }

    public void updateParking(Parking a_Parking) {
        try {
            DB_Parking.updateParking(a_Parking, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.updateParking(a_Parking, this.getWritableDatabase());
        }

    }

    public void deleteParking(String id) {
        try {
            DB_Parking.deleteParking(id, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteParking(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousParking(String idTerminosVarios) {
        try {
            // idTerminosVarios is a single String passed through unchanged. How it selects rows is
            // defined by DB_Parking.deleteVariousParking.
            DB_Parking.deleteVariousParking(idTerminosVarios, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteVariousParking(idTerminosVarios, this.getWritableDatabase());
        }
    }

    public boolean existeParking(String id) {
        try {
            return DB_Parking.existeParking(id, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.existeParking(id, this.getReadableDatabase());

        }
    }

    public ArrayList<Parking> getParkings(String typeId) {
        try {
            // typeId is forwarded as given; this wrapper does no filtering or validation of its
            // own.
            return DB_Parking.getParkings(typeId, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.getParkings(typeId, this.getReadableDatabase());
        }
    }

    public ArrayList<Parking> getParkingsFavorite() {
        try {
            return DB_Parking.getParkingsFavorite(this.getReadableDatabase());

        } catch (Exception ex) {
            return DB_Parking.getParkingsFavorite(this.getReadableDatabase());
        }
    }

    public ArrayList<Parking> getParkingsByTitle(String a_typeId, String a_title) {
        try {
            // Parameter order is type id first, then title, matching
            // DB_Parking.getParkingsByTitle. Both are Strings, so swapping them still compiles.
            return DB_Parking.getParkingsByTitle(a_typeId, a_title, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.getParkingsByTitle(a_typeId, a_title, this.getReadableDatabase());
        }
    }

    public Parking getParkingById(String parkingId) {
        try {
            return DB_Parking.getParkingById(parkingId, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.getParkingById(parkingId, this.getReadableDatabase());
        }
    }


    public void addParkingType(ParkingType a_ParkingType) {
        try {
            DB_Parking.addParkingType(a_ParkingType, this.getWritableDatabase());

        } catch (Exception ex) {
            DB_Parking.addParkingType(a_ParkingType, this.getWritableDatabase());

        }
    }

    public void addParkingTypes(ArrayList<ParkingType> a_ParkingTypes) {
        try {
            DB_Parking.addParkingTypes(a_ParkingTypes, this.getWritableDatabase());

        } catch (Exception ex) {
            DB_Parking.addParkingTypes(a_ParkingTypes, this.getWritableDatabase());

        }
    }

    public void updateParkingType(ParkingType a_ParkingType) {
        try {
            DB_Parking.updateParkingType(a_ParkingType, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.updateParkingType(a_ParkingType, this.getWritableDatabase());
        }
    }

    public void deleteParkingType(String idTipoParking) {
        try {
            DB_Parking.deleteParkingType(idTipoParking, this.getWritableDatabase());

        } catch (Exception ex) {
            DB_Parking.deleteParkingType(idTipoParking, this.getWritableDatabase());
        }
    }

    public boolean existeParkingType(String id) {
        try {
            return DB_Parking.existeParkingType(id, this.getReadableDatabase());

        } catch (Exception ex) {
            return DB_Parking.existeParkingType(id, this.getReadableDatabase());
        }
    }


    public String getParkingTypesString() {
        try {
            // Returns the helper's String form of the parking types unchanged; a second failure
            // throws rather than returning an empty String.
            return DB_Parking.getParkingTypesString(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.getParkingTypesString(this.getReadableDatabase());
        }
    }


    public ArrayList<ParkingType> getParkingTypes() {
        try {
            return DB_Parking.getParkingTypes(this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.getParkingTypes(this.getReadableDatabase());
        }
    }


    public void addService(ParkingService a_Service) {
        try {
            DB_Parking.addService(a_Service, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addService(a_Service, this.getWritableDatabase());
        }
    }

    public void addServices(ArrayList<ParkingService> a_Services) {
        try {
            DB_Parking.addServices(a_Services, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addServices(a_Services, this.getWritableDatabase());
        }
    }

    public void updateService(ParkingService a_Service) {
        try {
            DB_Parking.updateService(a_Service, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.updateService(a_Service, this.getWritableDatabase());
        }
    }

    public void deleteService(String idServicio) {
        try {
            DB_Parking.deleteService(idServicio, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteService(idServicio, this.getWritableDatabase());
        }
    }


    public void deleteVariousService(String idServicioVarios) {
        try {
            // Like the other "Various" deletes, this takes one String whose format belongs to
            // DB_Parking.
            DB_Parking.deleteVariousService(idServicioVarios, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteVariousService(idServicioVarios, this.getWritableDatabase());
        }
    }



    public boolean existeService(String id) {
        try {
            return DB_Parking.existeService(id, this.getWritableDatabase());
        } catch (Exception ex) {
            return DB_Parking.existeService(id, this.getWritableDatabase());
        }
    }

    public void addTarifa(ParkingTarifa tarifa) {
        try {
            DB_Parking.addTarifa(tarifa, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addTarifa(tarifa, this.getWritableDatabase());
        }
    }

    public void addTarifas(ArrayList<ParkingTarifa> tarifas) {
        try {
            DB_Parking.addTarifas(tarifas, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addTarifas(tarifas, this.getWritableDatabase());
        }
    }

    public void updateTarifa(ParkingTarifa a_Tarifa) {
        try {
            DB_Parking.updateTarifa(a_Tarifa, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.updateTarifa(a_Tarifa, this.getWritableDatabase());
        }

    }

    public void deleteTarifa(String idTarifa) {
        try {
            DB_Parking.deleteTarifa(idTarifa, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteTarifa(idTarifa, this.getWritableDatabase());
        }

    }

    public boolean existeTarifa(String id) {
        try {
            return DB_Parking.existeTarifa(id, this.getReadableDatabase());
        } catch (Exception ex) {
            return DB_Parking.existeTarifa(id, this.getReadableDatabase());
        }
    }

    public void addTarifaOfParking(String idTercero, String tarifa) {
        try {
            // Order here is parking id first, then tarifa. The list overload below takes the list
            // first and the id second, so the two calls are not interchangeable by position.
            DB_Parking.addTarifaOfParking(idTercero, tarifa, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addTarifaOfParking(idTercero, tarifa, this.getWritableDatabase());
        }
    }

    public void addTarifasOfParking(ArrayList<String> tarifas, String idTercero) {
        try {
            // List first, id second, mirroring DB_Parking.addTarifasOfParking. On retry the full
            // list is sent again.
            DB_Parking.addTarifasOfParking(tarifas, idTercero, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.addTarifasOfParking(tarifas, idTercero, this.getWritableDatabase());
        }
    }

    public void updateTarifaOfParking(String tercero, String tarifa) {
        try {
            // Same (parking, tarifa) order as addTarifaOfParking; both are Strings, so reversing
            // them still compiles.
            DB_Parking.updateTarifaOfParking(tercero, tarifa, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.updateTarifaOfParking(tercero, tarifa, this.getWritableDatabase());
        }
    }

    public void deleteAllTarifasOfParking(String idTercero) {
        try {
            // Forwards only the parking id; which tarifa links it removes is decided by
            // DB_Parking.
            DB_Parking.deleteAllTarifasOfParking(idTercero, this.getWritableDatabase());
        } catch (Exception ex) {
            DB_Parking.deleteAllTarifasOfParking(idTercero, this.getWritableDatabase());
        }
    }
}
