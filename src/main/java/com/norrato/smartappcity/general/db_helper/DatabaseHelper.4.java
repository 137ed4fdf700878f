package com.norrato.smartappcity.general.db_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.emergencies.models.Emergency;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.models.ThematicType;
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.places.models.RoutePlaces;
import com.norrato.smartappcity.publications.models.Publication;
import com.norrato.smartappcity.radars.models.Radar;
import com.norrato.smartappcity.suggestions.models.RequestState;
import com.norrato.smartappcity.suggestions.models.Suggestion;
import com.norrato.smartappcity.traffic_cams.models.TrafficCam;
import java.util.ArrayList;

/**
 * Every method here follows one pattern: call a DB_* static helper with a database handle, and if
 * that call throws any Exception, make exactly one more identical call. An exception from the
 * second call is not caught and reaches the caller, so no method swallows a persistent failure.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The context is handed to the DB_* queries that take one, such as the thematic and place
     * listings. The other helpers receive only the database.
     */
    private Context context;

    /*------------------------------------Rutas--------------------------------------*/

    public void deletePlaceRoute(String idPlace, String idRoute) {
        // The first exception is discarded without logging. Only a failure that happens twice in a
        // row is visible to the caller.
        try {
            // The database handle is fetched inside the try, so an exception while opening the
            // database also leads to the retry, not only one raised by the query itself.
            DB_Place.deletePlaceRoute(idPlace, idRoute, this.getWritableDatabase());
        } catch (Exception e) {
            // The retry reruns the whole helper call from the start. Anything the first attempt
            // wrote before it threw is not undone here, so a repeated insert or delete has to be
            // acceptable to the DB_* helper.
            DB_Place.deletePlaceRoute(idPlace, idRoute, this.getWritableDatabase());
        }
    }

    /**
     * The route check needs both the place id and the route id. Passing them in the wrong order
     * still compiles, because both are Strings.
     */
    public boolean existeRoute(String idPlace, String idRoute) {

        // This default is never returned. Either the first or the second call assigns ret, or the
        // second call throws. A false result therefore always comes from DB_Place, never from an
        // error.
        boolean ret = false;
        try {
            ret = DB_Place.existeRoute(idPlace, idRoute, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.existeRoute(idPlace, idRoute, this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<RoutePlaces> getRoutePlaces() {

        // The empty list is only a placeholder. The returned list is always the one built by
        // DB_Place, so callers cannot take an empty result to mean the read failed.
        ArrayList<RoutePlaces> ret = new ArrayList<RoutePlaces>();

        try {
            ret = DB_Place.getRoutePlaces(this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getRoutePlaces(this.getReadableDatabase());
        }

        return ret;
    }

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
        try {
            DB_Thematic.addThematicType(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.addThematicType(item, this.getWritableDatabase());
        }
    }

    public void addThematicTypes(ArrayList<ThematicType> list) {

        try {
            DB_Thematic.addThematicTypes(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.addThematicTypes(list, this.getReadableDatabase());
        }

    }

    public void updateThematicType(ThematicType item) {
        try {
            DB_Thematic.updateThematicType(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.updateThematicType(item, this.getReadableDatabase());
        }
    }

    public void deleteThematicType(String id) {
        try {
            DB_Thematic.deleteThematicType(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.deleteThematicType(id, this.getReadableDatabase());
        }
    }

    /**
     * The ids arrive as a single string and are passed on unchanged. Its format is whatever
     * DB_Thematic.deleteVariousThematicType accepts, and nothing here splits or validates it.
     */
    public void deleteVariousThematicType(String ids) {
        try {
            DB_Thematic.deleteVariousThematicType(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.deleteVariousThematicType(ids, this.getReadableDatabase());
        }
    }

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
        try {
            DB_Thematic.addThematic(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.addThematic(item, this.getWritableDatabase());
        }
    }

    /**
     * A batch that throws partway through is run again in full with the same list. Rows stored
     * before the failure meet the second pass.
     */
    public void addThematics(ArrayList<Thematic> list) {
        try {
            DB_Thematic.addThematics(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.addThematics(list, this.getWritableDatabase());
        }
    }

    public void updateThematic(Thematic item) {
        try {
            DB_Thematic.updateThematic(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.updateThematic(item, this.getWritableDatabase());
        }
    }

    public void deleteThematic(String id) {
        try {
            DB_Thematic.deleteThematic(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.deleteThematic(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousThematic(String ids) {
        try {
            DB_Thematic.deleteVariousThematic(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Thematic.deleteVariousThematic(ids, this.getWritableDatabase());
        }
    }

    public boolean existeThematic(String id) {
        boolean ret = false;
        try {
            ret = DB_Thematic.existeThematic(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Thematic.existeThematic(id, this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<ThematicType> getThematicsTypesByApplicationMenuEntry(String appMenuEntry) {

        ArrayList<ThematicType> ret = new ArrayList<>();

        try {
            // The menu entry string is forwarded without checks. Whatever it holds, including
            // null, is handled by DB_Thematic.
            ret = DB_Thematic.getThematicsTypesByApplicationMenuEntry(appMenuEntry,
                    this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Thematic.getThematicsTypesByApplicationMenuEntry(
                    appMenuEntry, this.getReadableDatabase());
        }
        return ret;
    }

    /**
     * All three keys and the context go to DB_Thematic in the order shown. Swapping appMenuEntry
     * and appControllerId would still compile, because both are Strings.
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

    public ArrayList<Thematic> getThematicsRecomendadas() {
        ArrayList<Thematic> ret = new ArrayList<>();
        try {
            ret = DB_Thematic.getThematicsRecomendadas(context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Thematic.getThematicsRecomendadas(context, this.getReadableDatabase());
        }
        return ret;
    }

    public Thematic getThematicById(String id) {
        // The returned value always comes from DB_Thematic.getThematicById, whether that is an
        // item or null. This initial null is never what reaches the caller.
        Thematic item = null;
        try {
            item = DB_Thematic.getThematicById(id, this.getReadableDatabase());
        } catch (Exception e) {
            item = DB_Thematic.getThematicById(id, this.getReadableDatabase());
        }
        return item;
    }

    public int getNumEventsByThematicId(String id) {

        int count = 0;
        try {
            // The count is whatever DB_Event returns. The starting 0 is never returned on failure,
            // because a second failure throws instead.
            count = DB_Event.getNumEventsByThematicId(id, this.getReadableDatabase());
        } catch (Exception e) {
            count = DB_Event.getNumEventsByThematicId(id, this.getWritableDatabase());
        }
        return count;
    }

    /*------------------------------------EVENTOS / PLACE----------------------------------------*/

    public int getNumEventsByPlaceId(String id, SQLiteDatabase db) {

        int count = 0;
        try {
            // Both attempts get their database from this helper.
            count = DB_Event.getNumEventsByPlaceId(id, this.getReadableDatabase());
        } catch (Exception e) {
            count = DB_Event.getNumEventsByPlaceId(id, this.getWritableDatabase());
        }
        return count;
    }

    public ArrayList<Event> getEventsByThematicTypeGroupByEvent(String thematicTypeId, String thematicId) {

        ArrayList<Event> ret = new ArrayList<>();

        try {
            // The grouped and ungrouped event queries take the same two ids in the same order.
            // Only the DB_Event method called differs.
            ret = DB_Event.getEventsByThematicTypeGroupByEvent(thematicTypeId, thematicId, this.getReadableDatabase());
        } catch (Exception e) {

            ret = DB_Event.getEventsByThematicTypeGroupByEvent(thematicTypeId, thematicId,
                    this.getReadableDatabase());
        }
        return ret;
    }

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

    public int getNumEventsByThematicTypeIdCount(String thematicTypeId) {

        int ret = 0;
        try {
            // Like the other counters, this returns the helper's number or throws. It never
            // silently falls back to 0.
            ret = DB_Event.getNumEventsByThematicTypeIdCount(thematicTypeId,
                    this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Event.getNumEventsByThematicTypeIdCount(thematicTypeId,
                    this.getReadableDatabase());
        }
        return ret;
    }

    public void addPlace(Place item) {
        try {
            DB_Place.addPlace(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.addPlace(item, this.getWritableDatabase());
        }
    }

    public void addPlaces(ArrayList<Place> list) {
        // The one-argument form always passes false for updateIfExists.
        addPlaces(list, false);
    }

    /**
     * The updateIfExists flag goes to DB_Place.addPlaces unchanged on both attempts, so the retry
     * keeps the caller's choice.
     */
    public void addPlaces(ArrayList<Place> list, boolean updateIfExists) {
        try {
            DB_Place.addPlaces(list, updateIfExists, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.addPlaces(list, updateIfExists, this.getWritableDatabase());
        }
    }

    public void updatePlace(Place item) {
        try {
            DB_Place.updatePlace(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.updatePlace(item, this.getWritableDatabase());
        }
    }

    public void deletePlace(String id) {
        try {
            DB_Place.deletePlace(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.deletePlace(id, this.getWritableDatabase());
        }
    }

    /**
     * The ids string is forwarded as is, the same way as in the other deleteVarious* methods.
     */
    public void deleteVariousPlace(String ids) {
        try {
            DB_Place.deleteVariousPlace(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Place.deleteVariousPlace(ids, this.getWritableDatabase());
        }
    }

    public boolean existePlace(String id) {
        boolean ret = false;
        try {
            ret = DB_Place.existePlace(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.existePlace(id, this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<Place> getPlaces() {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            // Places are read with the context as well as the database, like the favourites,
            // recommended and filtered listings below.
            ret = DB_Place.getPlaces(context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlaces(context, this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<Place> getPlacesFavorites() {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            ret = DB_Place.getPlacesFavorites(context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesFavorites(context, this.getReadableDatabase());
        }
        return ret;
    }

    public Place getPlaceById(String id) {
        Place item = null;
        try {
            item = DB_Place.getPlaceById(id, this.getReadableDatabase());
        } catch (Exception e) {
            item = DB_Place.getPlaceById(id, this.getReadableDatabase());
        }
        return item;
    }

    public ArrayList<Place> getPlacesByHighlightId(String id) {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            ret = DB_Place.getPlacesByHighlightId(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesByHighlightId(id, this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<Place> getPlacesByThematicId(String id) {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            // The count and list queries for a thematic both take the context, so they receive the
            // same inputs for the same id.
            ret = DB_Place.getPlacesByThematicId(id, context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesByThematicId(id, context, this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<Place> getPlacesRecomendados() {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            ret = DB_Place.getPlacesRecomendados(context, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesRecomendados(context, this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<Place> getPlacesFiltered(String cat, String searchString) {
        ArrayList<Place> ret = new ArrayList<>();
        try {
            // Category and search text are passed through untouched. Any handling of null or empty
            // values happens in DB_Place.
            ret = DB_Place.getPlacesFiltered(cat, searchString, context,
                    this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Place.getPlacesFiltered(cat, searchString, context,
                    this.getReadableDatabase());
        }
        return ret;
    }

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
        try {
            DB_Bus.addPlaceBusLine(idPlace, idBusLine, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Bus.addPlaceBusLine(idPlace, idBusLine, this.getWritableDatabase());
        }
    }

    /**
     * Only the place id is given, so every bus line linked to that place is covered by one call.
     */
    public void deletePlaceBusLines(String idPlace) {
        try {
            DB_Bus.deletePlaceBusLines(idPlace, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Bus.deletePlaceBusLines(idPlace, this.getWritableDatabase());
        }
    }

    /**
     * Bus lines are read by place id alone, and the list comes back exactly as DB_Bus returns it.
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
        // The traffic camera methods follow the same single-retry pattern as the rest of the
        // class.
        try {
            DB_TrafficCam.addTrafficCam(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_TrafficCam.addTrafficCam(item, this.getWritableDatabase());
        }
    }

    public void addTrafficCams(ArrayList<TrafficCam> list) {
        try {
            DB_TrafficCam.addTrafficCams(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_TrafficCam.addTrafficCams(list, this.getWritableDatabase());
        }
    }

    public void updateTrafficCam(TrafficCam item) {
        try {
            DB_TrafficCam.updateTrafficCam(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_TrafficCam.updateTrafficCam(item, this.getWritableDatabase());
        }
    }

    public void deleteTrafficCam(String id) {
        try {
            DB_TrafficCam.deleteTrafficCam(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_TrafficCam.deleteTrafficCam(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousTrafficCam(String ids) {
        try {
            DB_TrafficCam.deleteVariousTrafficCam(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_TrafficCam.deleteVariousTrafficCam(ids, this.getWritableDatabase());
        }
    }

    public boolean existeTrafficCam(String id) {
        boolean ret = false;
        try {
            ret = DB_TrafficCam.existeTrafficCam(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_TrafficCam.existeTrafficCam(id, this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<TrafficCam> getTrafficCams() {
        ArrayList<TrafficCam> ret = new ArrayList<>();
        try {
            ret = DB_TrafficCam.getTrafficCams(this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_TrafficCam.getTrafficCams(this.getReadableDatabase());
        }
        return ret;
    }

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
        // The radar methods repeat that pattern, with the same single retry and the same exception
        // behaviour.
        try {
            DB_Radar.addRadar(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Radar.addRadar(item, this.getWritableDatabase());
        }
    }

    public void addRadars(ArrayList<Radar> list) {
        try {
            DB_Radar.addRadars(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Radar.addRadars(list, this.getWritableDatabase());
        }
    }

    public void updateRadar(Radar item) {
        try {
            DB_Radar.updateRadar(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Radar.updateRadar(item, this.getWritableDatabase());
        }
    }

    public void deleteRadar(String id) {
        try {
            DB_Radar.deleteRadar(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Radar.deleteRadar(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousRadar(String ids) {
        try {
            DB_Radar.deleteVariousRadar(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Radar.deleteVariousRadar(ids, this.getWritableDatabase());
        }
    }

    public boolean existeRadar(String id) {
        boolean ret = false;
        try {
            ret = DB_Radar.existeRadar(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Radar.existeRadar(id, this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<Radar> getRadars() {
        ArrayList<Radar> ret = new ArrayList<>();
        try {
            ret = DB_Radar.getRadars(this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Radar.getRadars(this.getReadableDatabase());
        }
        return ret;
    }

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
        try {
            // The emergency methods do the same. A second consecutive failure reaches the caller.
            DB_Emergencies.addEmergency(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Emergencies.addEmergency(item, this.getWritableDatabase());
        }
    }

    public void addEmergencies(ArrayList<Emergency> list) {
        try {
            DB_Emergencies.addEmergencies(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Emergencies.addEmergencies(list, this.getWritableDatabase());
        }
    }

    public void updateEmergency(Emergency item) {
        try {
            DB_Emergencies.updateEmergency(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Emergencies.updateEmergency(item, this.getWritableDatabase());
        }
    }

    public void deleteEmergency(String id) {
        try {
            DB_Emergencies.deleteEmergency(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Emergencies.deleteEmergency(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousEmergency(String ids) {
        try {
            DB_Emergencies.deleteVariousEmergency(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Emergencies.deleteVariousEmergency(ids, this.getWritableDatabase());
        }
    }

    public boolean existeEmergency(String id) {
        boolean ret = false;
        try {
            ret = DB_Emergencies.existeEmergency(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Emergencies.existeEmergency(id, this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<Emergency> getEmergencies() {
        ArrayList<Emergency> ret = new ArrayList<>();
        try {
            ret = DB_Emergencies.getEmergencies(this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Emergencies.getEmergencies(this.getReadableDatabase());
        }
        return ret;
    }

    public ArrayList<Emergency> getEmergenciesByName(String searchText) {
        ArrayList<Emergency> ret = new ArrayList<>();
        try {
            // The search text is forwarded unchanged to the name query.
            ret = DB_Emergencies.getEmergenciesByName(searchText, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Emergencies.getEmergenciesByName(searchText, this.getReadableDatabase());
        }
        return ret;
    }

    /*-------------------------------------SUGGESTIONS--------------------------------- */

    public void addSuggestion(Suggestion item) {
        try {
            DB_Suggestions.addSuggestion(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.addSuggestion(item, this.getWritableDatabase());
        }
    }

    public void addSuggestions(ArrayList<Suggestion> list) {
        try {
            DB_Suggestions.addSuggestions(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.addSuggestions(list, this.getWritableDatabase());
        }
    }

    public void updateSuggestion(Suggestion item) {
        try {
            DB_Suggestions.updateSuggestion(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.updateSuggestion(item, this.getWritableDatabase());
        }
    }

    /**
     * The value is stored through DB_Suggestions together with the item. This method does not
     * interpret it.
     */
    public void updateSuggestionSent(Suggestion item, String value) {
        try {
            DB_Suggestions.updateSuggestionSent(item, value, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.updateSuggestionSent(item, value, this.getWritableDatabase());
        }
    }

    public void deleteSuggestion(String id) {
        try {
            DB_Suggestions.deleteSuggestion(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.deleteSuggestion(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousSuggestion(String ids) {
        try {
            DB_Suggestions.deleteVariousSuggestion(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.deleteVariousSuggestion(ids, this.getWritableDatabase());
        }
    }

    public boolean existeSuggestion(String id) {
        boolean ret = false;
        try {
            ret = DB_Suggestions.existeSuggestion(id, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Suggestions.existeSuggestion(id, this.getReadableDatabase());
        }
        return ret;
    }


    public ArrayList<Suggestion> getParentSuggestions(boolean estadoResueltas) {
        // Top-level suggestions are requested with the parent id "0". getChildSuggestions passes
        // the real parent id in the same position instead.
        return getSuggestions(estadoResueltas, "0", null, null);
    }

    public ArrayList<Suggestion> getParentSuggestionsFiltered(boolean estadoResueltas, String cat, String searchString) {
        // Same query as getParentSuggestions, plus a category and a search string. Both go to
        // DB_Suggestions without any checks.
        return getSuggestions(estadoResueltas, "0", cat, searchString);
    }

    public ArrayList<Suggestion> getChildSuggestions(boolean estadoResueltas, String parentId) {
        // Category and search text are null here. Only the resolved-state flag and parent id
        // narrow the result.
        return getSuggestions(estadoResueltas, parentId, null, null);
    }

    public ArrayList<Suggestion> getSuggestions(boolean estadoResueltas, String parentId, String cat, String searchString) {
        ArrayList<Suggestion> ret = new ArrayList<>();
        try {
            // All four public suggestion readers end up here, so a change to this call affects
            // parent, filtered and child listings alike.
            ret = DB_Suggestions.getSuggestions(estadoResueltas, parentId, cat,
                    searchString, this.getReadableDatabase());
        } catch (Exception e) {
            ret = DB_Suggestions.getSuggestions(estadoResueltas, parentId, cat,
                    searchString, this.getReadableDatabase());
        }
        return ret;
    }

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
        // Request states are written as a batch. If the first attempt fails, the whole list is
        // sent again.
        try {
            DB_Suggestions.addRequestStates(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.addRequestStates(list, this.getWritableDatabase());
        }
    }

    public void deleteRequestState(String id) {
        try {
            DB_Suggestions.deleteRequestState(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.deleteRequestState(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousRequestState(String ids) {
        try {
            DB_Suggestions.deleteVariousRequestState(ids, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Suggestions.deleteVariousRequestState(ids, this.getWritableDatabase());
        }
    }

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
     * The result is whatever DB_Suggestions finds for the id. The null initializer is only a
     * placeholder.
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
        try {
            // Publication writes are retried once as well. There are no read methods for
            // publications in this class.
            DB_Publication.addPublication(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Publication.addPublication(item, this.getWritableDatabase());
        }
    }

    public void addPublications(ArrayList<Publication> list) {
        try {
            DB_Publication.addPublications(list, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Publication.addPublications(list, this.getWritableDatabase());
        }
    }

    public void updatePublication(Publication item) {
        try {
            DB_Publication.updatePublication(item, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Publication.updatePublication(item, this.getWritableDatabase());
        }
    }

    public void deletePublication(String id) {
        try {
            DB_Publication.deletePublication(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Publication.deletePublication(id, this.getWritableDatabase());
        }
    }

}
