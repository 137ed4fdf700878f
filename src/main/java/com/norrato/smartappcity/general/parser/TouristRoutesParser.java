/*
 * Applies a tourist-route sync payload, but only when its "success" flag is true. For each route
 * in "modified", it first replaces that route's stored points and polylines at once. It then
 * collects a TouristRoute built with empty point and polyline lists, and all routes are saved
 * together after the loop. Points come from handing the route's "places" array to PlacesParser and
 * numbering the returned places in order. Each id in "deleted" then has its route, points and
 * polylines removed, one call each. One try block wraps everything, so an exception stops the
 * remaining work while earlier writes stay.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.util.Log;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePoint;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePolyline;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TouristRoutesParser {

    // Constantes
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_SUCCESS = "success";
    static final String P_ID = "id";
    static final String P_TITLE = "title";
    static final String P_TEXT = "text";
    static final String P_TYPE = "tourist_route_type_id";
    static final String P_DISTANCE = "distance";
    static final String P_TIME = "time";
    static final String P_DESNIVEL = "ramp";
    static final String P_START_PLACE_ID = "start_place_id";
    static final String P_START_PLACE = "start_place";
    static final String P_FINISH_PLACE_ID = "finish_place_id";
    static final String P_FINISH_PLACE = "finish_place";
    static final String P_POLYLINES = "tourist_route_polylines";
    static final String P_PLACES = "places";
    static final String P_ORDER = "order_route";
    static final String P_IMAGE = "map_image";
    static final String P_VISIBLE = "visible";
    static final String P_POLYLINE = "polyline";
    static final String P_POLYLINE_ID = "id";
    static final String P_POLYLINE_ORDER = "order_polyline";

    public static void parser(Context context, JSONObject json) {
        // These locals are declared once and reassigned on every route before use, so no value
        // leaks from one route to the next.
        String  routeID,
                title,
                text,
                typeID = "";
        Integer type;
        String distanceString,
                timeString,
                slopeString,
                startID,
                endID;
        String  imageString;
        Integer order;

        int visibility;
        ArrayList<TouristRoute> routes = new ArrayList<TouristRoute>();
        TouristRoute route;

        try {
            // A false "success" skips all parsing and deletion; a missing key throws and is caught
            // below.
            if((Boolean) json.getBoolean(P_SUCCESS)) {
                DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

                JSONArray array = json.getJSONArray(P_ARRAY_MODIFIED);
                // Points and polylines are written inside this loop, route by route, while the
                // routes wait for the single addTouristRoutes call after it. If a later route
                // fails to parse, the earlier routes' points and polylines are stored but no route
                // from this batch is.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject ruta = array.getJSONObject(i);

                    routeID = (ruta.has(P_ID) && !ruta.isNull(P_ID)) ? ruta.getString(P_ID)
                            : null;
                    title = (ruta.has(P_TITLE) && !ruta.isNull(P_TITLE)) ? ruta.getString(P_TITLE)
                            : null;
                    // Logs the id and title of each route at error level, and prints "null" when
                    // either is missing.
                    Log.e("ID RUTA", routeID + " - " + title);

                    text = (ruta.has(P_TEXT) && !ruta.isNull(P_TEXT)) ? ruta.getString(P_TEXT)
                            : null;
                    // type and order default to 0 when absent or null; getInt throws on a value
                    // that is not numeric.
                    type = (ruta.has(P_TYPE) && !ruta.isNull(P_TYPE)) ? ruta.getInt(P_TYPE)
                            : 0;
                    distanceString = (ruta.has(P_DISTANCE) && !ruta.isNull(P_DISTANCE)) ? ruta.getString(P_DISTANCE)
                            : null;
                    timeString = (ruta.has(P_TIME) && !ruta.isNull(P_TIME)) ? ruta.getString(P_TIME)
                            : null;
                    slopeString = (ruta.has(P_DESNIVEL) && !ruta.isNull(P_DESNIVEL)) ? ruta.getString(P_DESNIVEL)
                            : null;
                    startID = (ruta.has(P_START_PLACE_ID) && !ruta.isNull(P_START_PLACE_ID)) ? ruta.getString(P_START_PLACE_ID)
                            : null;
                    endID = (ruta.has(P_FINISH_PLACE_ID) && !ruta.isNull(P_FINISH_PLACE_ID)) ? ruta.getString(P_FINISH_PLACE_ID)
                            : null;
                    order = (ruta.has(P_ORDER) && !ruta.isNull(P_ORDER)) ? ruta.getInt(P_ORDER)
                            : 0;
                    imageString = (ruta.has(P_IMAGE) && !ruta.isNull(P_IMAGE)) ? ruta.getString(P_IMAGE)
                            : null;
                    // visibility is 1 only when the key holds true or the string "true", and 0
                    // when the key is absent.
                    visibility = (ruta.has(P_VISIBLE) && ruta.getBoolean(P_VISIBLE)) ? 1 : 0;

                    if (ruta.has(P_PLACES) && !ruta.isNull(P_PLACES)) {
                        JSONArray tmp = ruta.getJSONArray(P_PLACES);
                        JSONObject places = null;
                        ArrayList<Place> placesList = new ArrayList<>();
                        ArrayList<TouristRoutePoint> points = new ArrayList<>();
                        TouristRoutePoint point;

                        //Si hay puntos los añado a un json bajo la clave places
                        if (tmp != null) {
                            // The places array is wrapped in a new object under "places", and that
                            // same key name is passed along so PlacesParser reads the array back
                            // from it.
                            places = new JSONObject();
                            places.put("places", tmp);

                            //Devuelve la lista de puntos formada
                            placesList = PlacesParser.parser(context, places, "places");
                            // j is the point's position in the route: the first place returned
                            // gets 0, the next 1, and so on.
                            int j=0;

                            //Lleno la estructura puntos para añadir a la base de datos
                            for (Place placeItem : placesList) {
                                point = new TouristRoutePoint(placeItem.id, routeID, placeItem.title, j,
                                        placeItem.address, placeItem.latitude, placeItem.longitude);
                                points.add(point);
                                // An empty places array yields no points, and then the stored
                                // points for this route are left untouched rather than cleared.
                                j++;
                            }

                            //Si la lista no esta vacia guardamos en la lista de la base de datos
                            if (points.size() > 0) {
                                //Borramos los datos anteriores
                                databaseHelper.deleteTouristRoutePoints(routeID);
                                //Añadimos los puntos a la base de datos
                                databaseHelper.addTouristRoutePoints(points);
                            }
                        }
                    }

                    JSONArray poilylinesArray = null;
                    if (ruta.has(P_POLYLINES) && !ruta.isNull(P_POLYLINES))
                        poilylinesArray = ruta.getJSONArray(P_POLYLINES);

                    String polylineID = null, polylineString = null;
                    int polylineOrder = -1;
                    JSONObject polyineObject;

                    ArrayList<TouristRoutePolyline> polylines = new ArrayList<>();

                    if (poilylinesArray != null) {
                        //Parseo de lineas
                        for (int j = 0, length = poilylinesArray.length(); j < length; j++) {
                            polyineObject = poilylinesArray.getJSONObject(j);
                            polylineID = (polyineObject.has(P_POLYLINE_ID) && !polyineObject.isNull(P_POLYLINE_ID)) ? polyineObject.getString(P_POLYLINE_ID)
                                    : null;
                            polylineString = (polyineObject.has(P_POLYLINE) && !polyineObject.isNull(P_POLYLINE)) ? polyineObject.getString(P_POLYLINE)
                                    : null;
                            // -1 is used when the order key is absent.
                            polylineOrder = (polyineObject.has(P_POLYLINE_ORDER)) ? polyineObject.getInt(P_POLYLINE_ORDER)
                                    : -1;

                            // Each polyline is tied to the current routeID and keeps its position
                            // in the list from the array order.
                            polylines.add(new TouristRoutePolyline(polylineID, routeID, polylineOrder, polylineString));
                        }

                        if(polylines.size() > 0){
                            // Delete comes before add, so the route's polylines are replaced, not
                            // appended. With an empty or missing array, the old polylines stay.
                            databaseHelper.deleteTouristRoutePolylines(routeID);
                            //Añadir las lineas
                            databaseHelper.addTouristRoutePolylines(polylines);
                        }
                    }


                    // Valor derivado de la distancia con un factor fijo
                    String elevationString = (distanceString != null)
                            ? String.valueOf((long) ((float) Double.parseDouble(distanceString) * 1.3123F)) : null;
                    // elevationString above is the distance times 1.3123, truncated: "1000" gives
                    // 1312. A missing distance gives a null elevation, and a decimal distance such
                    // as "12.5" is accepted. The route is built with empty point and
                    // polyline lists, since those were written separately above. typeID is always
                    // empty here.
                    route = new TouristRoute(routeID, title, text, distanceString, timeString, elevationString, startID, endID, new ArrayList<TouristRoutePolyline>(), new ArrayList<TouristRoutePoint>(), order, type, typeID, imageString, slopeString, visibility, null);
                    routes.add(route);
                }

                // No save call is made when the modified array is empty.
                if (routes.size() > 0)
                    databaseHelper.addTouristRoutes(routes);

                JSONArray deletedArray = json.getJSONArray(P_ARRAY_DELETED);
                for (int i = 0; i < deletedArray.length(); i++) {
                    // The route, its points and its polylines each get their own delete call with
                    // the same id.
                    String routeIdToDelete = deletedArray.getString(i);
                    databaseHelper.deleteTouristRoute(routeIdToDelete);
                    databaseHelper.deleteTouristRoutePoints(routeIdToDelete);
                    databaseHelper.deleteTouristRoutePolylines(routeIdToDelete);
                }
            }
        } catch (Exception e) {
            // Only printed; writes done before the exception stay.
            e.printStackTrace();
        }

    }
}
