package com.norrato.smartappcity.general.db_helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.bus.models.FavoriteBusStop;
import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.commerces.models.DealsSuperClass;
import com.norrato.smartappcity.general.models.Banner;
import com.norrato.smartappcity.general.models.Comment;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;
import java.util.ArrayList;

/**
 * Helper de acceso a la BD de la App
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Contexto de la App que ejecuta las peticiones a la BD
    private Context context;


    /**
     * Métodos de acceso a la Base de Datos sobre las tablas Banner y Comments
     */
    public Banner getBannerForDetail(String command) {
        // Every wrapper in this class follows the same rule: one attempt, then on any exception
        // one identical second attempt with a handle fetched again from the helper. Only one retry
        // is made. An exception from the second attempt is not caught and reaches the caller.
        try {
            return DB_Banner.getBannerForDetail(command, getReadableDatabase());
        }catch (Exception E){
            // The handle is requested again instead of reused, so a database closed between calls
            // is reopened by SQLiteOpenHelper before the retry.
            return DB_Banner.getBannerForDetail(command,getReadableDatabase());
        }
    }

    public Banner getBannerById(String id) {
        try {
            return DB_Banner.getBannerById(id,getReadableDatabase());
        }catch (Exception E){
            return DB_Banner.getBannerById(id,getReadableDatabase());
        }
    }

    /**
     * Writers take getWritableDatabase and readers getReadableDatabase; keep that split when
     * adding methods. The whole call is repeated on failure, so every DB_* method reached from
     * here must tolerate running twice with the same arguments.
     */
    public void addComment(Comment comment) {
        try {
            DB_Comment.addComment(comment, getWritableDatabase());
        } catch (Exception E) {
            // If the first attempt stored the row before throwing, this retry writes it a second
            // time.
            DB_Comment.addComment(comment, getWritableDatabase());
        }
    }

    /**
     * On retry the whole list is sent again, including items that were stored before the failure.
     */
    public void addComments(ArrayList<Comment> comments) {
        try {
            DB_Comment.addComments(comments, getWritableDatabase());
        } catch (Exception E) {
            DB_Comment.addComments(comments, getWritableDatabase());
        }
    }

    public void updateComment(Comment comment) {
        try {
            DB_Comment.updateComment(comment, getWritableDatabase());
        } catch (Exception E) {
            DB_Comment.updateComment(comment, getWritableDatabase());
        }
    }

    public void deleteComment(String comment_id) {
        try {
            DB_Comment.deleteComment(comment_id, getWritableDatabase());
        } catch (Exception E) {
            DB_Comment.deleteComment(comment_id, getWritableDatabase());
        }
    }

    public void deleteVariousComment(String email) {
        try {
            DB_Comment.deleteVariousComment(email, getWritableDatabase());
        } catch (Exception E) {
            DB_Comment.deleteVariousComment(email, getWritableDatabase());
        }
    }

    public boolean existeComment(String comment_id) {
        try {
            return DB_Comment.existeComment(comment_id, getReadableDatabase());
        } catch (Exception e) {
            return DB_Comment.existeComment(comment_id, getReadableDatabase());
        }
    }

    public ArrayList<Comment> getComments(){
        try {
            return DB_Comment.getComments(getReadableDatabase());
        } catch (Exception e) {
            return DB_Comment.getComments( getReadableDatabase());
        }
    }

    public ArrayList<Comment> getCommentsByElement(String element, String id_element){
        try {
            return DB_Comment.getCommentsByElement(element,id_element,getReadableDatabase());
        }catch (Exception E){
            return DB_Comment.getCommentsByElement(element,id_element,getReadableDatabase());
        }
    }

    public int getNumCommentsByElement(String element,String id_element){
        try {
            return DB_Comment.getNumCommentsByElement(element,id_element,getReadableDatabase());
        }catch (Exception E){
            return DB_Comment.getNumCommentsByElement(element,id_element,getReadableDatabase());
        }
    }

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
        try {
            DB_Pharmacy.addPharmacy(pharmacy,getWritableDatabase());
        }catch (Exception ex){
            DB_Pharmacy.addPharmacy(pharmacy,getWritableDatabase());
        }
    }

    public void updatePharmacy(Pharmacy pharmacy) {
        try {
            DB_Pharmacy.updatePharmacy(pharmacy,getWritableDatabase());
        }catch (Exception ex){
            DB_Pharmacy.updatePharmacy(pharmacy,getWritableDatabase());
        }
    }

    public void deletePharmacy(String id) {
        try {
            DB_Pharmacy.deletePharmacy(id,getWritableDatabase());
        }catch (Exception ex){
            DB_Pharmacy.deletePharmacy(id,getWritableDatabase());
        }
    }

    /**
     * Pharmacies are deleted before their schedules for the same municipio. No transaction spans
     * the two calls here, so if the schedule delete fails twice, the pharmacies can already be
     * gone while their schedules remain.
     */
    public void deleteVariousPharmacy(String municipio) {
        try {
            DB_Pharmacy.deleteVariousPharmacy(municipio,getWritableDatabase());
            DB_Pharmacy.deleteVariousPharmacySchedule(municipio,getWritableDatabase());
        }catch (Exception ex){
            // The retry runs both deletes again from the start, not only the one that failed.
            DB_Pharmacy.deleteVariousPharmacy(municipio,getWritableDatabase());
            DB_Pharmacy.deleteVariousPharmacySchedule(municipio,getWritableDatabase());
        }
    }

    public boolean existePharmacy(String id) {
        try {
            return DB_Pharmacy.existePharmacy(id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Pharmacy.existePharmacy(id,getReadableDatabase());
        }
    }

    public Pharmacy getPharmacyById(String id) {
        try {
            return DB_Pharmacy.getPharmacyById(id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Pharmacy.getPharmacyById(id,getReadableDatabase());
        }
    }

    /**
     * Shorthand for getPharmacies(false, null).
     */
    public Pharmacy[] getPharmacies() {
       return getPharmacies(false);
    }

    /**
     * Passes a null municipio straight through to DB_Pharmacy.
     */
    public Pharmacy[] getPharmacies(boolean is_on_turn) {
        return getPharmacies(is_on_turn,null);
    }

    public Pharmacy[] getPharmacies(boolean is_on_turn, String municipio) {
        try {
            return DB_Pharmacy.getPharmacies(is_on_turn,municipio,getReadableDatabase());
        }catch (Exception ex){
            return DB_Pharmacy.getPharmacies(is_on_turn,municipio,getReadableDatabase());
        }
    }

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
        try {
            DB_Commerce.addCommEvent(commEvent,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommEvent(commEvent,getWritableDatabase());
        }
    }

    public void addCommEvents(ArrayList<CommEvents> commEvents) {
        try {
            DB_Commerce.addCommEvents(commEvents,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommEvents(commEvents,getWritableDatabase());
        }
    }

    public void updateCommEvent(CommEvents commEvent) {
        try {
            DB_Commerce.updateCommEvent(commEvent,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.updateCommEvent(commEvent,getWritableDatabase());
        }
    }

    public void deleteCommEvent(String id) {
        try {
            DB_Commerce.deleteCommEvent(id,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteCommEvent(id,getWritableDatabase());
        }
    }

    public void deleteVariousCommEvent(String Commerce_id) {
        try {
            DB_Commerce.deleteVariousCommEvent(Commerce_id,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteVariousCommEvent(Commerce_id,getWritableDatabase());
        }
    }

    public boolean existeCommEvent(String id) {
        try {
            return DB_Commerce.existeCommEvent(id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.existeCommEvent(id,getReadableDatabase());
        }
    }

    public int numCommercesWithEvent(String event_id) {
        try {
            return DB_Commerce.numCommercesWithEvent(event_id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.numCommercesWithEvent(event_id,getReadableDatabase());
        }
    }

    /**
     * Event and deal readers also pass the App context to DB_Commerce, unlike the writers and the
     * existence and count queries. A null context reaches DB_Commerce unchanged.
     */
    public CommEvents getCommEventById(String id) {
        try {
            return DB_Commerce.getCommEventById(id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommEventById(id,context,getReadableDatabase());
        }
    }

    public ArrayList<CommEvents> getCommEvents() {
        try {
            return DB_Commerce.getCommEvents(context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommEvents(context,getReadableDatabase());
        }
    }

    public ArrayList<CommEvents> getCommEventsFiltered(String filter, String arg) {
        try {
            return DB_Commerce.getCommEventsFiltered(filter,arg,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommEventsFiltered(filter,arg,context,getReadableDatabase());
        }
    }

    public ArrayList<CommEvents> getCommEventsFavorites(){
        try {
            return DB_Commerce.getCommEventsFavorites(context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommEventsFavorites(context,getReadableDatabase());
        }
    }

    public ArrayList<CommEvents> getCommEventsByCommerceId(String commerce_id) {
        try {
            return DB_Commerce.getCommEventsByCommerceId(commerce_id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommEventsByCommerceId(commerce_id,context,getReadableDatabase());
        }
    }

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
        try {
            DB_Commerce.addCommDeal(commDeal,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommDeal(commDeal,getWritableDatabase());
        }
    }

    /**
     * includeDesc defaults to false here.
     */
    public void addCommDeals(ArrayList<Deals> commDeals) {
        addCommDeals(commDeals,false);
    }

    public void addCommDeals(ArrayList<Deals> commDeals, boolean includeDesc) {
        try {
            DB_Commerce.addCommDeals(commDeals,includeDesc,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommDeals(commDeals,includeDesc,getWritableDatabase());
        }
    }

    public void updateCommDeal(Deals commDeal) {
        try {
            DB_Commerce.updateCommDeal(commDeal,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.updateCommDeal(commDeal,getWritableDatabase());
        }
    }

    public void deleteCommDeal(String id) {
        try {
            DB_Commerce.deleteCommDeal(id,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteCommDeal(id,getWritableDatabase());
        }
    }

    public void deleteVariousCommDeal(String Commerce_id) {
        try {
            DB_Commerce.deleteVariousCommDeal(Commerce_id,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteVariousCommDeal(Commerce_id,getWritableDatabase());
        }
    }

    public boolean existeCommDeal(String id) {
        try {
            return DB_Commerce.existeCommDeal(id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.existeCommDeal(id,getReadableDatabase());
        }
    }

    public int numCommercesWithDeal(String event_id) {
        try {
            return DB_Commerce.numCommercesWithDeal(event_id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.numCommercesWithDeal(event_id,getReadableDatabase());
        }
    }

    public Deals getCommDealById(String id) {
        try {
            return DB_Commerce.getCommDealById(id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealById(id,context,getReadableDatabase());
        }
    }

    public Deals getCommDealActiveById(String id) {
        try {
            return DB_Commerce.getCommDealActiveById(id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealActiveById(id,context,getReadableDatabase());
        }
    }

    public DealsSuperClass[] getAllCommercesDeals(boolean dealsActive, boolean dealsDone, boolean toShow) {
        try {
            return DB_Commerce.getAllCommercesDeals(dealsActive,dealsDone,toShow,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getAllCommercesDeals(dealsActive,dealsDone,toShow,context,getReadableDatabase());
        }
    }

    /**
     * This overload calls a different DB_Commerce method, not the three-flag version with fixed
     * values, so the two can differ in what they return.
     */
    public DealsSuperClass[] getAllCommercesDeals(boolean toShow) {
        try {
            return DB_Commerce.getAllCommercesDeals(toShow,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getAllCommercesDeals(toShow,context,getReadableDatabase());
        }
    }

    public DealsSuperClass[] getAllCommercesDealsByCommerceId(boolean all, String commerce_id) {
        try {
            return DB_Commerce.getAllCommercesDealsByCommerceId(all,commerce_id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getAllCommercesDealsByCommerceId(all,commerce_id,context,getReadableDatabase());
        }
    }


    public DealsSuperClass[] getAllCommercesDealsFiltered(boolean dealsActive, boolean dealsDone, String filter, String arg, boolean toShow) {
        try {
            return DB_Commerce.getAllCommercesDealsFiltered(dealsActive,dealsDone,filter,arg,toShow,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getAllCommercesDealsFiltered(dealsActive,dealsDone,filter,arg,toShow,context,getReadableDatabase());
        }
    }

    public DealsSuperClass[] getAllCommercesDealsFavorites(boolean dealsActive, boolean dealsDone) {
        try {
            return DB_Commerce.getAllCommercesDealsFavorites(dealsActive,dealsDone,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getAllCommercesDealsFavorites(dealsActive,dealsDone,context,getReadableDatabase());
        }
    }

    public ArrayList<Deals> getCommDeals() {
        try {
            return DB_Commerce.getCommDeals(context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDeals(context,getReadableDatabase());
        }
    }

    public ArrayList<Deals> getCommDealsFiltered(String filter, String arg) {
        try {
            return DB_Commerce.getCommDealsFiltered(filter,arg,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealsFiltered(filter,arg,context,getReadableDatabase());
        }
    }

    public ArrayList<Deals> getCommDealsByHighLightId(String arg) {
        try {
            return DB_Commerce.getCommDealsByHighLightId(arg,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealsByHighLightId(arg,context,getReadableDatabase());
        }
    }

    public ArrayList<Deals> getCommDealsFavorites(){
        try {
            return DB_Commerce.getCommDealsFavorites(context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealsFavorites(context,getReadableDatabase());
        }
    }

    public ArrayList<Deals> getCommDealsByCommerceId(String commerce_id) {
        try {
            return DB_Commerce.getCommDealsByCommerceId(commerce_id,context,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getCommDealsByCommerceId(commerce_id,context,getReadableDatabase());
        }
    }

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
        try {
            DB_Commerce.addDealToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addDealToCommerce(deal,commerce,getWritableDatabase());
        }
    }

    public void updateDealToCommerce(String deal,String commerce) {
        try {
            DB_Commerce.updateDealToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.updateDealToCommerce(deal,commerce,getWritableDatabase());
        }
    }

    public void deleteDealToCommerce(String deal,String commerce) {
        try {
            DB_Commerce.deleteDealToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteDealToCommerce(deal,commerce,getWritableDatabase());
        }
    }


    public boolean existeDealToCommerce(String deal,String commerce) {
        try {
            return DB_Commerce.existeDealToCommerce(deal,commerce,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.existeDealToCommerce(deal,commerce,getReadableDatabase());
        }
    }

    public void addEventToCommerce(String deal,String commerce) {
        try {
            DB_Commerce.addEventToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addEventToCommerce(deal,commerce,getWritableDatabase());
        }
    }

    public void updateEventToCommerce(String deal,String commerce) {
        try {
            DB_Commerce.updateEventToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.updateEventToCommerce(deal,commerce,getWritableDatabase());
        }
    }

    public void deleteEventToCommerce(String deal,String commerce) {
        try {
            DB_Commerce.deleteEventToCommerce(deal,commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteEventToCommerce(deal,commerce,getWritableDatabase());
        }
    }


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
        // The type string stored here is what getFavoritesBusStops matches. Bus stop favourites
        // need type "Buses" and an id of the form "<linea>-<parada>" to be read back there.
        try {
            DB_Favorites.addFavorite(favoriteId,type,getWritableDatabase());
        }catch (Exception ex){
            DB_Favorites.addFavorite(favoriteId,type,getWritableDatabase());
        }
    }

    public void updateFavorite(String favoriteId, String type) {
        try {
            DB_Favorites.updateFavorite(favoriteId,type,getWritableDatabase());
        }catch (Exception ex){
            DB_Favorites.updateFavorite(favoriteId,type,getWritableDatabase());
        }
    }

    public void deleteFavorite(String favoriteId, String type) {
        try {
            DB_Favorites.deleteFavorite(favoriteId,type,getWritableDatabase());
        }catch (Exception ex){
            DB_Favorites.deleteFavorite(favoriteId,type,getWritableDatabase());
        }
    }

    public void deleteAllFavoriteType(String type) {
        try {
            DB_Favorites.deleteAllFavoriteType(type,getWritableDatabase());
        }catch (Exception ex){
            DB_Favorites.deleteAllFavoriteType(type,getWritableDatabase());
        }
    }

    public boolean existeFavorite(String favoriteId, String type) {
        try {
            return DB_Favorites.existeFavorite(favoriteId,type,getReadableDatabase());
        }catch (Exception ex){
            return DB_Favorites.existeFavorite(favoriteId,type,getReadableDatabase());
        }
    }

    public ArrayList<String> getFavoritesByType(String type) {
        try {
            return DB_Favorites.getFavoritesByType(type,getReadableDatabase());
        } catch (Exception E) {
            return DB_Favorites.getFavoritesByType(type,getReadableDatabase());
        }
    }

    /**
     * Reads bus stop favourites with its own query instead of going through DB_Favorites, and
     * resolves each stored id into line and stop names plus the line colour. Returns an empty list
     * when the table has no row of type 'Buses'.
     */
    public ArrayList<FavoriteBusStop> getFavoritesBusStops() {

        ArrayList<FavoriteBusStop> favBusStops = new ArrayList<>();
        // The type is matched against the literal 'Buses'. Only favourites stored with exactly
        // that type string, in that case and spelling, show up here.
        String query = String.format("SELECT * FROM %s WHERE %s = 'Buses'", "Favorites", "favorite_type");

        // rawQuery sits outside the try, so a failure to open or run the query propagates to the
        // caller instead of returning an empty list.
        Cursor cursor = getReadableDatabase().rawQuery(query,null);

        try {
            // moveToFirst is false on an empty result, which skips the loop entirely.
            if (cursor.moveToFirst()) {
                do {
                    // El id del favorito tiene la forma "<linea>-<parada>"
                    String fav_id = cursor.getString(cursor.getColumnIndex("favorite_id"));

                    // Splits at the first hyphen only. For example, "12-345" gives line "12" and
                    // stop "345", and "12-3-4" gives line "12" and stop "3-4". An id with no
                    // hyphen makes indexOf return -1, so substring(0, -1) throws and the loop
                    // stops at that row.
                    String bus_code_line = fav_id.substring(0, fav_id.indexOf("-"));
                    String bus_code_stop = fav_id.substring(fav_id.indexOf("-") + 1);

                    // If the line or the stop lookup returns null, the field access below throws,
                    // which ends the loop through the catch.
                    BusLine busLine = getBusLineByCodeLine(bus_code_line);

                    String bus_line_name = busLine.big_name;
                    String bus_stop_name = getBusStopByCodeStop(bus_code_stop).big_text;
                    String bus_color = busLine.color_code;

                    favBusStops.add(new FavoriteBusStop(bus_code_line, bus_code_stop, bus_line_name, bus_stop_name, bus_color));

                } while (cursor.moveToNext());
            }
        } catch (Exception E) {
            // Any exception inside the loop ends it at the failing row. Entries added before that
            // row are still returned, so the caller gets a partial list with no sign of the
            // failure beyond this log line.
            Log.e("Error SQL_FAV_BUS", "Error getFavoritesBusStops");
            E.printStackTrace();
        } finally {
            // Closes the cursor on every path once rawQuery has returned, including after a caught
            // exception.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return favBusStops;
    }


    /* ----------------------------------------------------
     *       COMMERCE BD MANAGEMENT
     * ----------------------------------------------------
     */

    public void addCommerce(Commerce commerce) {
        try {
            DB_Commerce.addCommerce(commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommerce(commerce,getWritableDatabase());
        }
    }

    public void addCommerces(ArrayList<Commerce> commerces) {
        try {
            DB_Commerce.addCommerces(commerces,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.addCommerces(commerces,getWritableDatabase());
        }
    }

    public void updateCommerce(Commerce commerce) {
        try {
            DB_Commerce.updateCommerce(commerce,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.updateCommerce(commerce,getWritableDatabase());
        }
    }

    public void deleteCommerce(String id) {
        try {
            DB_Commerce.deleteCommerce(id,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteCommerce(id,getWritableDatabase());
        }
    }

    public void deleteVariousCommerces(String municipio) {
        try {
            DB_Commerce.deleteVariousCommerces(municipio,getWritableDatabase());
        }catch (Exception ex){
            DB_Commerce.deleteVariousCommerces(municipio,getWritableDatabase());
        }
    }

    public boolean existeCommerce(String id) {
        try {
            return DB_Commerce.existeCommerce(id,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.existeCommerce(id,getReadableDatabase());
        }
    }

    public int getMapCommercesSize(LatLng sw, LatLng se) {
        try {
            return DB_Commerce.getMapCommercesSize(sw,se,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getMapCommercesSize(sw,se,getReadableDatabase());
        }
    }

    public ArrayList<String> getMapCommercesIds(LatLng sw, LatLng se) {
        try {
            return DB_Commerce.getMapCommercesIds(sw,se,getReadableDatabase());
        }catch (Exception ex){
            return DB_Commerce.getMapCommercesIds(sw,se,getReadableDatabase());
        }
    }
}
