package com.norrato.smartappcity.general.db_helper;

import android.database.sqlite.SQLiteOpenHelper;
import com.norrato.smartappcity.paseos_saludables.models.RouteExercise;
import com.norrato.smartappcity.paseos_saludables.models.RouteType;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.BrotherhoodMultimedia;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionMultimedia;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPoint;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPolyline;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePoint;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePolyline;
import com.norrato.smartappcity.tourist_routes.models.TouristRouteType;
import java.util.ArrayList;
import java.util.List;

// Forwards the healthy route, tourist route and brotherhood/procession
// operations to their table helpers, retrying once when the first attempt throws.
public class DatabaseHelper extends SQLiteOpenHelper {


    ///****************************/////
    // RUTAS SALUDABLES

    //TIPOS
    public void updateHealthyRouteType(RouteType healthyRouteType){
        // The open call sits inside the try, so a failure in getWritableDatabase itself, including
        // the create or upgrade step SQLiteOpenHelper runs on first open, is caught along with a
        // failure in the helper. Every wrapper in this class follows the same rule: one retry, no
        // logging, and the first exception is dropped.
        try {
            DB_HealthyRoute.updateHealthyRouteType(healthyRouteType, getWritableDatabase());
        }catch (Exception e){
            // This second attempt fetches the database again and is not guarded. If it throws,
            // that exception reaches the caller. Only Exception subclasses get this retry; an
            // Error passes straight through the first attempt.
            DB_HealthyRoute.updateHealthyRouteType(healthyRouteType, getWritableDatabase());
        }
    }
    public void deleteHealthyRouteType(int idRouteType){
        try {
            DB_HealthyRoute.deleteHealthyRouteType(idRouteType, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.deleteHealthyRouteType(idRouteType, getWritableDatabase());
        }
    }
    /**
     * The filter string goes to the helper unchanged, and both attempts use the same string.
     */
    public void deleteVariousHealthyRouteType(String filtro){
        try {
            DB_HealthyRoute.deleteVariousHealthyRouteType(filtro, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.deleteVariousHealthyRouteType(filtro, getWritableDatabase());
        }
    }
    /**
     * Reads follow the same pattern through getReadableDatabase. The result comes from whichever
     * attempt completes. A read never falls back to a default such as false; if both attempts
     * throw, the caller gets the exception instead of a value.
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
        try {
            DB_HealthyRoute.addHealthyRouteExercises(healthyRouteExercise, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.addHealthyRouteExercises(healthyRouteExercise, getWritableDatabase());
        }
    }
    /**
     * This overloads the single-exercise add just above. Java chooses between them by the static
     * argument type, so an ArrayList lands here and a lone RouteExercise lands on the other.
     */
    public void addHealthyRouteExercises(ArrayList<RouteExercise> healthyRouteExercise){
        try {
            // On retry the whole list is passed again. Any rows the helper stored before the first
            // throw are offered a second time, and how duplicates turn out depends on how the
            // helper inserts.
            DB_HealthyRoute.addHealthyRouteExercises(healthyRouteExercise, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.addHealthyRouteExercises(healthyRouteExercise, getWritableDatabase());
        }
    }
    /**
     * This overload takes a RouteExercise, not a RouteType, yet shares its name with the type
     * update above. Only the parameter type separates the two, so retyping either parameter
     * changes which method existing calls resolve to.
     */
    public void updateHealthyRouteType(RouteExercise healthyRouteExercise){
        try {
            DB_HealthyRoute.updateHealthyRouteType(healthyRouteExercise, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.updateHealthyRouteType(healthyRouteExercise, getWritableDatabase());
        }
    }
    public void deleteHealthyRouteExercise(int idRouteExercise){
        try {
            DB_HealthyRoute.deleteHealthyRouteExercise(idRouteExercise, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.deleteHealthyRouteExercise(idRouteExercise, getWritableDatabase());
        }
    }
    /**
     * Like the type variant, the filter is forwarded as is on both attempts.
     */
    public void deleteVariousHealthyRouteExercise(String filtro){
        try {
            DB_HealthyRoute.deleteVariousHealthyRouteExercise(filtro, getWritableDatabase());
        }catch (Exception e){
            DB_HealthyRoute.deleteVariousHealthyRouteExercise(filtro, getWritableDatabase());
        }
    }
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
        // The count is whatever the attempt that completes returns. No default value is
        // substituted when both attempts fail.
        try {
            return DB_TouristRoute.getTouristRoutesSize(type, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.getTouristRoutesSize(type, getReadableDatabase());
        }
    }
    public TouristRoute getTouristRouteById(String idRoute){
        try{
            return DB_TouristRoute.getTouristRouteById(idRoute, getReadableDatabase());
        }  catch (Exception e) {
            return DB_TouristRoute.getTouristRouteById(idRoute, getReadableDatabase());
        }
    }
    public void updateTouristRoute(TouristRoute tourist_route){
        try {
            DB_TouristRoute.updateTouristRoute(tourist_route, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.updateTouristRoute(tourist_route, getWritableDatabase());
        }
    }
    public boolean existeTouristRoute(String idRoute){
        try {
            return DB_TouristRoute.existeTouristRoute(idRoute, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.existeTouristRoute(idRoute, getReadableDatabase());
        }
    }
    /**
     * Delegates with a null filter so this form reuses the retry of the two-argument form. It has
     * no try of its own, so a change to the retry only needs to be made once there.
     */
    public ArrayList<TouristRoute> getTouristRoutes(int type){
        return getTouristRoutes(type, null);
    }
    /**
     * filtro may be null when reached through the overload above, and it is forwarded as is.
     */
    public ArrayList<TouristRoute> getTouristRoutes(int type, String filtro){
        try{
            return DB_TouristRoute.getTouristRoutes(type, filtro, getReadableDatabase());
        }  catch (Exception e) {
            return DB_TouristRoute.getTouristRoutes(type, filtro, getReadableDatabase());

        }
    }
    public ArrayList<TouristRoute> getTouristFavoriteRoutes(){
        try{
            return DB_TouristRoute.getTouristFavoriteRoutes(getReadableDatabase());
        }  catch (Exception e) {
            return DB_TouristRoute.getTouristFavoriteRoutes(getReadableDatabase());
        }
    }
    /**
     * The retry resubmits the entire list. Entries written before the first failure are sent
     * again.
     */
    public void addTouristRoutes(ArrayList<TouristRoute> list){
        try {
            DB_TouristRoute.addTouristRoutes(list, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoutes(list, getWritableDatabase());
        }
    }
    public void addTouristRoute(TouristRoute tourist_route){
        try {
            DB_TouristRoute.addTouristRoute(tourist_route, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoute(tourist_route, getWritableDatabase());

        }
    }
    /**
     * Only the route header is passed to the helper here. Points and polylines have their own
     * delete wrappers below, and this method does not call them.
     */
    public void deleteTouristRoute(String idTouristRoute){
        try {
            DB_TouristRoute.deleteTouristRoute(idTouristRoute, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoute(idTouristRoute, getWritableDatabase());
        }
    }
    /**
     * The list of ids is forwarded whole on both attempts, including any ids already removed by
     * the failed first attempt.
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
        try {
            DB_TouristRoute.addTouristRoutePoint(test_street, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoutePoint(test_street, getWritableDatabase());
        }
    }
    /**
     * Same batch rule as the route list: a retry hands the full list over again.
     */
    public void addTouristRoutePoints(ArrayList<TouristRoutePoint> list){
        try {
            DB_TouristRoute.addTouristRoutePoints(list, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoutePoints(list, getWritableDatabase());
        }
    }
    public void updateTouristRoutePoints(TouristRoutePoint test_street){
        try {
            DB_TouristRoute.updateTouristRoutePoints(test_street, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.updateTouristRoutePoints(test_street, getWritableDatabase());
        }
    }
    /**
     * Both ids are required here. The single-id deleteTouristRoutePoints further down is a
     * separate wrapper that forwards only the route id.
     */
    public void deleteTouristRoutePoint(String idTouristRoute, String idTestStreet){
        try {
            DB_TouristRoute.deleteTouristRoutePoint(idTouristRoute, idTestStreet, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoutePoint(idTouristRoute, idTestStreet, getWritableDatabase());
        }
    }
    public boolean existeTouristRoutePoint(String idTouristRoute, String idTestStreet){
        try {
            return DB_TouristRoute.existeTouristRoutePoint(idTouristRoute, idTestStreet, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.existeTouristRoutePoint(idTouristRoute, idTestStreet, getReadableDatabase());
        }
    }
    public ArrayList<TouristRoutePoint> getTouristRoutePoints(String idTouristRoute){
        try{
            return DB_TouristRoute.getTouristRoutePoints(idTouristRoute, getReadableDatabase());
        }  catch (Exception e) {
            return DB_TouristRoute.getTouristRoutePoints(idTouristRoute, getReadableDatabase());
        }
    }
    public void deleteTouristRoutePoints(String idTouristRoute){
        try {
            DB_TouristRoute.deleteTouristRoutePoints(idTouristRoute, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoutePoints(idTouristRoute, getWritableDatabase());
        }
    }

    //POLYLINES
    public void addTouristRoutePolylines(TouristRoutePolyline touristRoutePolyline){
        try {
            DB_TouristRoute.addTouristRoutePolylines(touristRoutePolyline, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoutePolylines(touristRoutePolyline, getWritableDatabase());
        }
    }
    /**
     * This overloads the single-polyline add above and is picked when the argument's static type
     * is ArrayList.
     */
    public void addTouristRoutePolylines(ArrayList<TouristRoutePolyline> list){
        try {
            DB_TouristRoute.addTouristRoutePolylines(list, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRoutePolylines(list, getWritableDatabase());
        }
    }
    public void updateTouristRoutePolylines(TouristRoutePolyline touristRoutePolyline){
        try {
            DB_TouristRoute.updateTouristRoutePolylines(touristRoutePolyline, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.updateTouristRoutePolylines(touristRoutePolyline, getWritableDatabase());
        }
    }
    /**
     * The two-id form is kept apart from deleteTouristRoutePolylines, which takes only the route
     * id and calls a different helper method.
     */
    public void deleteTouristRoutePolyline(String idTouristRoute, String idPolyline){
        try {
            DB_TouristRoute.deleteTouristRoutePolyline(idTouristRoute, idPolyline, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoutePolyline(idTouristRoute, idPolyline, getWritableDatabase());
        }
    }
    public void deleteTouristRoutePolylines(String idTouristRoute){
        try {
            DB_TouristRoute.deleteTouristRoutePolylines(idTouristRoute, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRoutePolylines(idTouristRoute, getWritableDatabase());
        }
    }
    public boolean existeTouristRoutePolyline(String idTouristRoute, String idPolyline){
        try {
            return DB_TouristRoute.existeTouristRoutePolyline(idTouristRoute, idPolyline, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.existeTouristRoutePolyline(idTouristRoute, idPolyline, getReadableDatabase());
        }
    }
    public ArrayList<TouristRoutePolyline> getTouristRoutePolylines(String idTouristRoute){
        try {
            return DB_TouristRoute.getTouristRoutePolylines(idTouristRoute, getReadableDatabase());
        }catch (Exception e){
            return DB_TouristRoute.getTouristRoutePolylines(idTouristRoute, getReadableDatabase());
        }
    }

    //TYPE
    public void addTouristRouteType(TouristRouteType tourist_routeType){
        try {
            DB_TouristRoute.addTouristRouteType(tourist_routeType, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRouteType(tourist_routeType, getWritableDatabase());
        }
    }
    /**
     * The list is resubmitted in full when the first attempt throws.
     */
    public void addTouristRouteTypes(ArrayList<TouristRouteType> tourist_routeTypes){
        try {
            DB_TouristRoute.addTouristRouteTypes(tourist_routeTypes, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.addTouristRouteTypes(tourist_routeTypes, getWritableDatabase());
        }
    }
    public void updateTouristRouteType(TouristRouteType tourist_routeType){
        try {
            DB_TouristRoute.updateTouristRouteType(tourist_routeType, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.updateTouristRouteType(tourist_routeType, getWritableDatabase());
        }
    }
    /**
     * The type is identified by an int here, while route, point and polyline deletes above take
     * String ids.
     */
    public void deleteTouristRouteType(int tourist_routeType){
        try {
            DB_TouristRoute.deleteTouristRouteType(tourist_routeType, getWritableDatabase());
        }catch (Exception e){
            DB_TouristRoute.deleteTouristRouteType(tourist_routeType, getWritableDatabase());
        }
    }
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
        try {
            DB_BrotherhoodAndProcession.addBrotherhoodMultimedia(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addBrotherhoodMultimedia(media, getWritableDatabase());
        }
    }
    /**
     * The batch form for brotherhood media; a retry passes the whole list again.
     */
    public void addBrotherhoodMultimedias(ArrayList<BrotherhoodMultimedia> media){
        try {
            DB_BrotherhoodAndProcession.addBrotherhoodMultimedias(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addBrotherhoodMultimedias(media, getWritableDatabase());
        }
    }
    public void updateBrotherhoodMultimedias(BrotherhoodMultimedia media){
        try {
            DB_BrotherhoodAndProcession.updateBrotherhoodMultimedias(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.updateBrotherhoodMultimedias(media, getWritableDatabase());
        }
    }
    /**
     * deleteBrotherhoodMultimedia is overloaded by argument count. This two-id form and the one-id
     * form further down call different helper methods, so dropping the second argument changes
     * which helper runs.
     */
    public void deleteBrotherhoodMultimedia(String idBrotherhood, String idMultimedia){
        try {
            DB_BrotherhoodAndProcession.deleteBrotherhoodMultimedia(idBrotherhood, idMultimedia, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteBrotherhoodMultimedia(idBrotherhood, idMultimedia, getWritableDatabase());
        }
    }
    public boolean existeBrotherhoodMultimedia(String idBrotherhood, String idMultimedia){
        try {
            return DB_BrotherhoodAndProcession.existeBrotherhoodMultimedia(idBrotherhood, idMultimedia, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.existeBrotherhoodMultimedia(idBrotherhood, idMultimedia, getReadableDatabase());
        }
    }
    public ArrayList<BrotherhoodMultimedia> getBrotherhoodMultimedia(String idBrotherhood){
        try {
            return DB_BrotherhoodAndProcession.getBrotherhoodMultimedia(idBrotherhood, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.getBrotherhoodMultimedia(idBrotherhood, getReadableDatabase());
        }
    }
    /**
     * This one-id overload forwards only the brotherhood id to the helper.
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
        try {
            DB_BrotherhoodAndProcession.addProcessionMultimedia(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionMultimedia(media, getWritableDatabase());
        }
    }
    /**
     * The batch form for procession media; a retry resends every entry in the list.
     */
    public void addProcessionMultimedias(ArrayList<ProcessionMultimedia> media){
        try {
            DB_BrotherhoodAndProcession.addProcessionMultimedias(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionMultimedias(media, getWritableDatabase());
        }
    }
    public void updateProcessionMultimedias(ProcessionMultimedia media){
        try {
            DB_BrotherhoodAndProcession.updateProcessionMultimedias(media, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.updateProcessionMultimedias(media, getWritableDatabase());
        }
    }
    /**
     * This two-id form is distinct from the one-id overload below. Argument count alone selects
     * which helper method is called.
     */
    public void deleteProcessionMultimedia(String idProcession, String idMultimedia){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionMultimedia(idProcession, idMultimedia, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionMultimedia(idProcession, idMultimedia, getWritableDatabase());
        }
    }
    public boolean existeProcessionMultimedia(String idProcession, String idMultimedia){
        try {
            return DB_BrotherhoodAndProcession.existeProcessionMultimedia(idProcession, idMultimedia, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.existeProcessionMultimedia(idProcession, idMultimedia, getReadableDatabase());
        }
    }
    public ArrayList<ProcessionMultimedia> getProcessionMultimedia(String idProcession){
        try {
            return DB_BrotherhoodAndProcession.getProcessionMultimedia(idProcession, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.getProcessionMultimedia(idProcession, getReadableDatabase());
        }
    }
    /**
     * Only the procession id is forwarded here, to the one-argument helper method.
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
        try {
            DB_BrotherhoodAndProcession.addProcessionPolylines(polygon, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionPolylines(polygon, getWritableDatabase());
        }
    }
    /**
     * This takes the ArrayList overload of the helper. On retry every polyline in the list is
     * offered again.
     */
    public void addProcessionPolylines(ArrayList<ProcessionPolyline> polygon){
        try {
            DB_BrotherhoodAndProcession.addProcessionPolylines(polygon, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionPolylines(polygon, getWritableDatabase());
        }
    }
    public void updateProcessionPolylines(ProcessionPolyline polygon){
        try {
            DB_BrotherhoodAndProcession.updateProcessionPolylines(polygon, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.updateProcessionPolylines(polygon, getWritableDatabase());
        }
    }
    /**
     * Both the procession id and the polyline id go to the helper, unlike
     * deleteProcessionPolylines just below, which sends the procession id alone.
     */
    public void deleteProcessionPolyline(String idProcession, String idPolygon){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionPolyline(idProcession, idPolygon, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionPolyline(idProcession, idPolygon, getWritableDatabase());
        }
    }
    public void deleteProcessionPolylines(String idProcession){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionPolylines(idProcession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionPolylines(idProcession, getWritableDatabase());
        }
    }
    public boolean existeProcessionPolyline(String idProcession, String idPolygon){
        try {
            return DB_BrotherhoodAndProcession.existeProcessionPolyline(idProcession, idPolygon, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.existeProcessionPolyline(idProcession, idPolygon, getReadableDatabase());
        }
    }
    public ArrayList<ProcessionPolyline> getProcessionPolylines(String idProcession){
        try {
            return DB_BrotherhoodAndProcession.getProcessionPolylines(idProcession, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.getProcessionPolylines(idProcession, getReadableDatabase());
        }
    }

    //POINTS
    public void addProcessionPoint(ProcessionPoint test_street){
        try {
            DB_BrotherhoodAndProcession.addProcessionPoint(test_street, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionPoint(test_street, getWritableDatabase());
        }
    }
    /**
     * The batch form for points; the same list object is passed to both attempts.
     */
    public void addProcessionPoints(ArrayList<ProcessionPoint> test_street){
        try {
            DB_BrotherhoodAndProcession.addProcessionPoints(test_street, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessionPoints(test_street, getWritableDatabase());
        }
    }
    public void updateProcessionPoints(ProcessionPoint test_street){
        try {
            DB_BrotherhoodAndProcession.updateProcessionPoints(test_street, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.updateProcessionPoints(test_street, getWritableDatabase());
        }
    }
    /**
     * This two-id form is separate from deleteProcessionPoints, which forwards only the procession
     * id.
     */
    public void deleteProcessionPoint(String idProcession, String idPoint){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionPoint(idProcession, idPoint, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionPoint(idProcession, idPoint, getWritableDatabase());
        }
    }
    public boolean existeProcessionPoint(String idProcession, String idPoint){
        try {
            return DB_BrotherhoodAndProcession.existeProcessionPoint(idProcession, idPoint, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.existeProcessionPoint(idProcession, idPoint, getReadableDatabase());
        }
    }
    public ArrayList<ProcessionPoint> getProcessionPoints(String idProcession){
        try {
            return DB_BrotherhoodAndProcession.getProcessionPoints(idProcession, getReadableDatabase());
        }catch (Exception e){
            return DB_BrotherhoodAndProcession.getProcessionPoints(idProcession, getReadableDatabase());
        }
    }
    public void deleteProcessionPoints(String idProcession){
        try {
            DB_BrotherhoodAndProcession.deleteProcessionPoints(idProcession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcessionPoints(idProcession, getWritableDatabase());
        }
    }

    //CABECERA
    public void addProcession(Procession procession){
        try {
            DB_BrotherhoodAndProcession.addProcession(procession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcession(procession, getWritableDatabase());
        }
    }
    /**
     * A retry passes the full procession list again, so processions stored before the first
     * failure are submitted twice.
     */
    public void addProcessions(ArrayList<Procession> procession){
        try {
            DB_BrotherhoodAndProcession.addProcessions(procession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.addProcessions(procession, getWritableDatabase());
        }
    }
    public void updateProcession(Procession procession){
        try {
            DB_BrotherhoodAndProcession.updateProcession(procession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.updateProcession(procession, getWritableDatabase());
        }
    }
    /**
     * Only the procession header is passed on. Its points, polylines and multimedia have their own
     * delete wrappers above, and this method does not call any of them.
     */
    public void deleteProcession(String idProcession){
        try {
            DB_BrotherhoodAndProcession.deleteProcession(idProcession, getWritableDatabase());
        }catch (Exception e){
            DB_BrotherhoodAndProcession.deleteProcession(idProcession, getWritableDatabase());
        }
    }

}
