package com.norrato.smartappcity.general.db_helper;
import android.database.sqlite.SQLiteOpenHelper;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.bus.models.BusRoute;
import com.norrato.smartappcity.bus.models.BusStop;
import com.norrato.smartappcity.bus.models.BusStopsLine;
import com.norrato.smartappcity.general.models.CartoDbObject;
import com.norrato.smartappcity.parkings.models.ParkingService;
import com.norrato.smartappcity.parkings.models.ParkingTarifa;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;
import com.norrato.smartappcity.paseos_saludables.models.RouteType;
import java.util.ArrayList;
import java.util.List;

/**
 * Single entry point for the app's local SQLite data. Each method passes the work to DB_Parking,
 * DB_Bus, DB_CartoDB or DB_HealthyRoute, together with a database taken from this helper. Every
 * call is tried twice. Any exception from the first attempt is swallowed, including one thrown
 * while opening the database, and the same call then runs again outside the try. Only a failure of
 * the second attempt reaches the caller, and the first exception is lost.
 */
public class DatabaseHelper extends SQLiteOpenHelper{

    /**********************************************************************************************
		************** PARKING *******************
		**********************************************************************************************/
    public void deleteTarifaOfParking(String idParking, String idTarifa){
        // getWritableDatabase opens the database before the statement runs, creating or upgrading
        // it on first use. The catch repeats the whole step, so the database is opened again too.
        try{
            DB_Parking.deleteTarifaOfParking(idParking, idTarifa, getWritableDatabase());
        }
        catch(Exception e){
            // Second and last attempt. An exception thrown here propagates to the caller
            // unchanged.
            DB_Parking.deleteTarifaOfParking(idParking, idTarifa, getWritableDatabase());
        }
    }

    /**
     * Reads use getReadableDatabase. It normally returns the same handle as the writable one and
     * only falls back to read-only when the database cannot be opened for writing, so lookups
     * still work in that case.
     */
    public ArrayList<ParkingTarifa> getTarifasByParking(String idParking){
        try{
            return DB_Parking.getTarifasByParking(idParking, getReadableDatabase());
        }
        catch(Exception e){
            // The retry runs a fresh query. Nothing from the failed attempt is carried over into
            // the returned list.
            return DB_Parking.getTarifasByParking(idParking, getReadableDatabase());
        }
    }

    /**
     * Links a single parking to a service. The list overload below links several parkings to the
     * same service.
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
     * The whole list goes to DB_Parking in one call, so a failure anywhere in it retries the full
     * list from its first id.
     */
    public void addServicioOfParking(ArrayList<String> idParking, String idService){
        try{
            DB_Parking.addServicioOfParking(idParking, idService, getWritableDatabase());
        }
        catch(Exception e){
            DB_Parking.addServicioOfParking(idParking, idService, getWritableDatabase());
        }
    }

    public void updateServiceOfParking(String idParking, String idService){
        try{
            DB_Parking.updateServiceOfParking(idParking, idService, getWritableDatabase());
        }
        catch(Exception e){
            DB_Parking.updateServiceOfParking(idParking, idService, getWritableDatabase());
        }
    }

    /**
     * Removes every service row of the parking, where deleteServiceOfParking removes only one.
     */
    public void deleteAllServicesOfParking(String idParking){
        try{
            DB_Parking.deleteAllServicesOfParking(idParking, getWritableDatabase());
        }
        catch(Exception e){
            DB_Parking.deleteAllServicesOfParking(idParking, getWritableDatabase());
        }
    }

    public void deleteServiceOfParking(String idParking, String idService){
        try{
            DB_Parking.deleteServiceOfParking(idParking, idService, getWritableDatabase());
        }
        catch(Exception e){
            DB_Parking.deleteServiceOfParking(idParking, idService, getWritableDatabase());
        }
    }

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
        // Same try-twice rule as the parking methods. A failed insert is run once more with the
        // same BusLine.
        try{
            DB_Bus.addBusLine(busLine, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusLine(busLine, getWritableDatabase());
        }
    }
    /**
     * Batch form. A failure retries the entire batch, not just the elements after the one that
     * failed.
     */
    public void addBusLines(ArrayList<BusLine> busLines){
        try{
            DB_Bus.addBusLines(busLines, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusLines(busLines, getWritableDatabase());
        }
    }
    public void updateBusLine(BusLine busLine){
        try{
            DB_Bus.updateBusLine(busLine, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.updateBusLine(busLine, getWritableDatabase());
        }
    }
    /**
     * Order is the line row first, then all of its routes. If the route delete throws, the catch
     * deletes the line again as well as the routes. Both steps therefore have to cope with rows
     * that are already gone.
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
     * Same two-step order as deleteBusLine, using the Various variants for both the line and its
     * routes.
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
     * Returns the DB_Bus answer as is. If the second attempt fails as well, the caller gets the
     * exception, not false.
     */
    public boolean existeBusLine(String lineId){
        try{
            return DB_Bus.existeBusLine(lineId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.existeBusLine(lineId, getReadableDatabase());
        }
    }
    public boolean existeBusLineByCodeLine(String codeline){
        try{
            return DB_Bus.existeBusLineByCodeLine(codeline, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.existeBusLineByCodeLine(codeline, getReadableDatabase());
        }
    }
    public ArrayList<BusLine> getBusLines(){
        try{
            return DB_Bus.getBusLines(getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusLines(getReadableDatabase());
        }
    }
    /**
     * Whatever DB_Bus returns when no line has this code reaches the caller unchanged.
     */
    public BusLine getBusLineByCodeLine(String codeLine){
        try{
            return DB_Bus.getBusLineByCodeLine(codeLine, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusLineByCodeLine(codeLine, getReadableDatabase());
        }
    }

    public void addBusRoute(BusRoute busRoute){
        try{
            DB_Bus.addBusRoute(busRoute, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusRoute(busRoute, getWritableDatabase());
        }
    }
    public void addBusRoutes(ArrayList<BusRoute> busRoutes){
        try{
            DB_Bus.addBusRoutes(busRoutes, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusRoutes(busRoutes, getWritableDatabase());
        }
    }
    public void updateBusRoute(BusRoute busRoute){
        try{
            DB_Bus.updateBusRoute(busRoute, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.updateBusRoute(busRoute, getWritableDatabase());
        }
    }
    /**
     * Scoped by both line and route. The overload below deletes by routeId alone.
     */
    public void deleteBusRoute(String lineId, String routeId){
        try{
            DB_Bus.deleteBusRoute(lineId, routeId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusRoute(lineId, routeId, getWritableDatabase());
        }
    }
    public void deleteBusRoute(String routeId){
        try{
            DB_Bus.deleteBusRoute(routeId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusRoute(routeId, getWritableDatabase());
        }
    }
    public void deleteVariousBusRoute(String routeId){
        try{
            DB_Bus.deleteVariousBusRoute(routeId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteVariousBusRoute(routeId, getWritableDatabase());
        }
    }
    public boolean existeBusRoute(String lineId, String routeId){
        try{
            return DB_Bus.existeBusRoute(lineId, routeId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.existeBusRoute(lineId, routeId, getReadableDatabase());
        }
    }
    public ArrayList<BusRoute> getBusRoutes(String lineId){
        try{
            return DB_Bus.getBusRoutes(lineId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusRoutes(lineId, getReadableDatabase());
        }
    }

    public void addBusStop(BusStop busStop){
        try{
            DB_Bus.addBusStop(busStop, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusStop(busStop, getWritableDatabase());
        }
    }
    public void addBusStops(ArrayList<BusStop> busStops){
        try{
            DB_Bus.addBusStops(busStops, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusStops(busStops, getWritableDatabase());
        }
    }
    public void updateBusStop(BusStop busStop){
        try{
            DB_Bus.updateBusStop(busStop, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.updateBusStop(busStop, getWritableDatabase());
        }
    }
    public void deleteBusStop(String stopId){
        try{
            DB_Bus.deleteBusStop(stopId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusStop(stopId, getWritableDatabase());
        }
    }
    public void deleteVariousBusStop(String stopId){
        try{
            DB_Bus.deleteVariousBusStop(stopId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteVariousBusStop(stopId, getWritableDatabase());
        }
    }
    public boolean existeBusStop(String stopId){
        try{
            return DB_Bus.existeBusStop(stopId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.existeBusStop(stopId, getReadableDatabase());
        }
    }
    public ArrayList<BusStop> getBusStops(){
        try{
            return DB_Bus.getBusStops(getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusStops(getReadableDatabase());
        }
    }
    public BusStop getBusStopByCodeStop(String codeStop){
        try{
            return DB_Bus.getBusStopByCodeStop(codeStop, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusStopByCodeStop(codeStop, getReadableDatabase());
        }
    }

    public void addBusStopsLine(BusStopsLine busStopsLine){
        try{
            DB_Bus.addBusStopsLine(busStopsLine, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusStopsLine(busStopsLine, getWritableDatabase());
        }
    }
    /**
     * List overload of addBusStopsLine. Java picks between this and the single-object form by the
     * declared argument type, so the name stays the same.
     */
    public void addBusStopsLine(ArrayList<BusStopsLine> busStopsLine){
        try{
            DB_Bus.addBusStopsLine(busStopsLine, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.addBusStopsLine(busStopsLine, getWritableDatabase());
        }
    }
    public void updateBusStopsLine(BusStopsLine busStopsLine){
        try{
            DB_Bus.updateBusStopsLine(busStopsLine, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.updateBusStopsLine(busStopsLine, getWritableDatabase());
        }
    }
    public void deleteBusStopsLine(String busLineId, String busRouteId, String stopId){
        try{
            DB_Bus.deleteBusStopsLine(busLineId, busRouteId, stopId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusStopsLine(busLineId, busRouteId, stopId, getWritableDatabase());
        }
    }
    public boolean existeBusStopLine(String busLineId, String busRouteId, String stopId){
        try{
            return DB_Bus.existeBusStopLine(busLineId, busRouteId, stopId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.existeBusStopLine(busLineId, busRouteId, stopId, getReadableDatabase());
        }
    }
    public ArrayList<BusStopsLine> getBusStopsLine(String busLineId){
        try{
            return DB_Bus.getBusStopsLine(busLineId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusStopsLine(busLineId, getReadableDatabase());
        }
    }
    /**
     * The same two ids are also accepted by getBusStopsLineRoute, which calls a different DB_Bus
     * method.
     */
    public ArrayList<BusStopsLine> getBusStopsLine(String busLineId, String orderRouteId){
        try{
            return DB_Bus.getBusStopsLine(busLineId, orderRouteId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusStopsLine(busLineId, orderRouteId, getReadableDatabase());
        }
    }
    public ArrayList<BusStopsLine> getBusStopsLineRoute(String busLineId, String orderRouteId){
        try{
            return DB_Bus.getBusStopsLineRoute(busLineId, orderRouteId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_Bus.getBusStopsLineRoute(busLineId, orderRouteId, getReadableDatabase());
        }
    }
    /**
     * Clears every stop row of the line. This does not touch the line's routes;
     * deleteAllBusRoutesFromBusLine does that.
     */
    public void deleteAllBusLineRouteStopsFromBusLine(String busLineId){
        try{
            DB_Bus.deleteAllBusLineRouteStopsFromBusLine(busLineId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteAllBusLineRouteStopsFromBusLine(busLineId, getWritableDatabase());
        }
    }
    public void deleteBusRouteFromBusLineAndRoute(String busLineId, String busRouteId){
        try{
            DB_Bus.deleteBusRouteFromBusLineAndRoute(busLineId, busRouteId, getWritableDatabase());
        }
        catch(Exception e){
            DB_Bus.deleteBusRouteFromBusLineAndRoute(busLineId, busRouteId, getWritableDatabase());
        }
    }
    /**
     * Also run by deleteBusLine after the line itself has been deleted.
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
        // Same try-twice rule. A repeated insert uses the same CartoDbObject.
        try{
            DB_CartoDB.addCartoDbObject(cartoDbObject, getWritableDatabase());
        }
        catch(Exception e){
            DB_CartoDB.addCartoDbObject(cartoDbObject, getWritableDatabase());
        }
    }

    public void deleteCartoDbObject(String idCartoDbObject){
        try{
            DB_CartoDB.deleteCartoDbObject(idCartoDbObject, getWritableDatabase());
        }
        catch(Exception e){
            DB_CartoDB.deleteCartoDbObject(idCartoDbObject, getWritableDatabase());
        }
    }

    /**
     * Takes no id and clears all CartoDB objects. Use deleteCartoDbObject to remove a single one.
     */
    public void deleteCartoDbObjects(){
        try{
            DB_CartoDB.deleteCartoDbObjects(getWritableDatabase());
        }
        catch(Exception e){
            DB_CartoDB.deleteCartoDbObjects(getWritableDatabase());
        }
    }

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
        // Healthy-route methods follow the same rule: one silent retry, then any exception goes to
        // the caller.
        try{
            DB_HealthyRoute.addHealthyRoute(route, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoute(route, getWritableDatabase());
        }
    }
    public void addHealthyRoutes(ArrayList<Route> routes){
        try{
            DB_HealthyRoute.addHealthyRoutes(routes, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoutes(routes, getWritableDatabase());
        }
    }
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
     * Order is the route row, then its points, then its polylines. A failure in any step reruns
     * all three from the start, so each delete has to tolerate rows that were already removed.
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
     * Deletes by a list of codes in one DB_HealthyRoute call. A failure retries the whole list.
     */
    public void deleteHealthyRoutes(List<String> routeCodes){
        try{
            DB_HealthyRoute.deleteHealthyRoutes(routeCodes, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteHealthyRoutes(routeCodes, getWritableDatabase());
        }
    }
    public boolean existeHealthyRoute(String routeCode){
        try{
            return DB_HealthyRoute.existeHealthyRoute(routeCode, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.existeHealthyRoute(routeCode, getReadableDatabase());
        }
    }
    /**
     * Convenience overload. It passes null as search, so callers without search text share the
     * two-argument path.
     */
    public ArrayList<Route> getHealthyRoutes(int routeType){
        return getHealthyRoutes(routeType, null);
    }
    public ArrayList<Route> getHealthyRoutes(int routeType, String search){
        try{
            return DB_HealthyRoute.getHealthyRoutes(routeType, search, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyRoutes(routeType, search, getReadableDatabase());
        }
    }
    public ArrayList<Route> getHealthyFavoriteRoutes(){
        try{
            return DB_HealthyRoute.getHealthyFavoriteRoutes(getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyFavoriteRoutes(getReadableDatabase());
        }
    }
    public Route getHealthyRouteById(String routeId){
        try{
            return DB_HealthyRoute.getHealthyRouteById(routeId, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyRouteById(routeId, getReadableDatabase());
        }
    }
    /**
     * Count for one route type. Like the existence checks, a second failure throws and returns no
     * value.
     */
    public int getHealthyRoutesSize(int routeType){
        try{
            return DB_HealthyRoute.getHealthyRoutesSize(routeType, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyRoutesSize(routeType, getReadableDatabase());
        }
    }

    public void addHealthyRoutePoint(RoutePoint routePoint){
        try{
            DB_HealthyRoute.addHealthyRoutePoint(routePoint, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoutePoint(routePoint, getWritableDatabase());
        }
    }
    public void addHealthyRoutePoints(ArrayList<RoutePoint> routePoints){
        try{
            DB_HealthyRoute.addHealthyRoutePoints(routePoints, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoutePoints(routePoints, getWritableDatabase());
        }
    }
    /**
     * Takes a single RoutePoint despite the plural name.
     */
    public void updateHealthyRoutePoints(RoutePoint routePoint){
        try{
            DB_HealthyRoute.updateHealthyRoutePoints(routePoint, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.updateHealthyRoutePoints(routePoint, getWritableDatabase());
        }
    }
    public void deleteHealthyRoutePoint(String routeCode, String pointCode){
        try{
            DB_HealthyRoute.deleteHealthyRoutePoint(routeCode, pointCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteHealthyRoutePoint(routeCode, pointCode, getWritableDatabase());
        }
    }
    public boolean existeHealthyRoutePoint(String routeCode, String pointCode){
        try{
            return DB_HealthyRoute.existeHealthyRoutePoint(routeCode, pointCode, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.existeHealthyRoutePoint(routeCode, pointCode, getReadableDatabase());
        }
    }
    public ArrayList<RoutePoint> getHealthyRoutePoints(String routeCode){
        try{
            return DB_HealthyRoute.getHealthyRoutePoints(routeCode, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyRoutePoints(routeCode, getReadableDatabase());
        }
    }
    /**
     * Removes all points of one route. deleteHealthyRoutePoint removes a single point identified
     * by routeCode and pointCode.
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
     * Single-polyline form, despite the plural name. It is told apart from the list overload below
     * only by its argument type.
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
     * Batch form. A failure retries every polyline in the list.
     */
    public void addHealthyRoutePolylines(ArrayList<RoutePolyline> routePolylines){
        try{
            DB_HealthyRoute.addHealthyRoutePolylines(routePolylines, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRoutePolylines(routePolylines, getWritableDatabase());
        }
    }
    public void updateHealthyRoutePolylines(RoutePolyline routePolyline){
        try{
            DB_HealthyRoute.updateHealthyRoutePolylines(routePolyline, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.updateHealthyRoutePolylines(routePolyline, getWritableDatabase());
        }
    }
    public void deleteHealthyRoutePolyline(String routeCode, String polylineCode){
        try{
            DB_HealthyRoute.deleteHealthyRoutePolyline(routeCode, polylineCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteHealthyRoutePolyline(routeCode, polylineCode, getWritableDatabase());
        }
    }
    public void deleteHealthyRoutePolylines(String routeCode){
        try{
            DB_HealthyRoute.deleteHealthyRoutePolylines(routeCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteHealthyRoutePolylines(routeCode, getWritableDatabase());
        }
    }
    /**
     * Removes only the polylines. deleteVariousHealthyRoute also removes the route row and its
     * points.
     */
    public void deleteVariousHealthyRoutePolylines(String routeCode){
        try{
            DB_HealthyRoute.deleteVariousHealthyRoutePolylines(routeCode, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.deleteVariousHealthyRoutePolylines(routeCode, getWritableDatabase());
        }
    }
    public boolean existeHealthyRoutePolyline(String routeCode, String polylineCode){
        try{
            return DB_HealthyRoute.existeHealthyRoutePolyline(routeCode, polylineCode, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.existeHealthyRoutePolyline(routeCode, polylineCode, getReadableDatabase());
        }
    }
    /**
     * Polylines are looked up by route code, the same key used for deleting them.
     */
    public ArrayList<RoutePolyline> getHealthyRoutePolylines(String routeCode){
        try{
            return DB_HealthyRoute.getHealthyRoutePolylines(routeCode, getReadableDatabase());
        }
        catch(Exception e){
            return DB_HealthyRoute.getHealthyRoutePolylines(routeCode, getReadableDatabase());
        }
    }

    public void addHealthyRouteType(RouteType routeType){
        try{
            DB_HealthyRoute.addHealthyRouteType(routeType, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRouteType(routeType, getWritableDatabase());
        }
    }
    /**
     * Batch form of addHealthyRouteType. A failure retries the whole list.
     */
    public void addHealthyRouteTypes(ArrayList<RouteType> routeTypes){
        try{
            DB_HealthyRoute.addHealthyRouteTypes(routeTypes, getWritableDatabase());
        }
        catch(Exception e){
            DB_HealthyRoute.addHealthyRouteTypes(routeTypes, getWritableDatabase());
        }
    }
}
