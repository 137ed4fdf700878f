/*
 * Syncs walking routes from a server JSON response into the local database. This only happens when
 * the response's success flag is true. Each object in the modified array yields a Route, and that
 * route's point and polyline rows replace the stored ones as soon as the route is read. The Route
 * rows themselves are saved together after the loop, and ids in the deleted array are then joined
 * into one comma-separated string for a single delete call. Everything runs in one try block, so
 * the first exception stops all remaining work while earlier writes stay in the database.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthyRoutesParser {
    /**
     * JSON keys read from the response: the top level holds success, modified and deleted, and
     * each modified entry holds the route fields plus nested points and polylines arrays.
     */
    static final String P_SUCCESS = "success";
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    /**
     * The route id key; its value also becomes the parent id of every point and polyline of that
     * route, and is the key used to clear them before new ones are added.
     */
    static final String P_ID = "healthy_walks_id";
    static final String P_TITLE = "title";
    static final String P_TEXT = "text";
    static final String P_TYPE = "type";
    static final String P_EXERCISE = "exercise";
    static final String P_DISTANCE = "distance";
    static final String P_TIME = "time";
    static final String P_DESNIVEL = "desnivel";
    static final String P_START_ADDRESS = "start_address";
    static final String P_FINISH_ADDRESS = "finish_address";
    static final String P_ORDER = "order_walk";
    static final String P_VISIBLE = "visible";

    static final String P_IMAGE = "image";

    static final String P_POINTS = "points";
    static final String P_POINT_ROUTE_ID = "walk_id";
    static final String P_POINT_ID = "walk_point_id";
    static final String P_POINT_ADDRESS = "address";
    static final String P_POINT_LAT = "lat";
    static final String P_POINT_LNG = "lng";
    static final String P_POINT_ORDER = "order_points";

    static final String P_POLYLINES = "polylines";
    static final String P_POLYLINE_ID = "walk_polyline_id";
    static final String P_POLYLINE = "polyline";
    static final String P_POLYLINE_ORDER = "order_polyline";

    /**
     * Returns nothing and reports no errors to the caller: a false success flag does nothing, and
     * a missing success, modified or deleted key throws inside the try and is only printed.
     */
    public static void parser(Context context, JSONObject jsonObject){
        ArrayList<Route> routeArrayList = new ArrayList<>();

        try {
            if (jsonObject.getBoolean(P_SUCCESS)){
                DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

                JSONArray dataJSONArray = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
                JSONObject dataJSONObject;

                int i1 = dataJSONArray.length();
                for (int i = 0; i < i1; i++) {

                    dataJSONObject = dataJSONArray.getJSONObject(i);

                    // Every text field follows this pattern: a missing key or JSON null gives
                    // null, otherwise the value is read with getString.
                    String id = (!dataJSONObject.has(P_ID) || dataJSONObject.isNull(P_ID)) ? null : dataJSONObject.getString(P_ID);
                    String title = (!dataJSONObject.has(P_TITLE) || dataJSONObject.isNull(P_TITLE)) ? null : dataJSONObject.getString(P_TITLE);
                    Log.e("ID RUTA", id + " - " + title);
                    String text = (!dataJSONObject.has(P_TEXT) || dataJSONObject.isNull(P_TEXT)) ? null : dataJSONObject.getString(P_TEXT);

                    // A missing key or JSON null gives 0, since Route takes plain ints.
                    Integer type = (!dataJSONObject.has(P_TYPE) || dataJSONObject.isNull(P_TYPE)) ? 0 : dataJSONObject.getInt(P_TYPE);

                    Integer exercise = (!dataJSONObject.has(P_EXERCISE) || dataJSONObject.isNull(P_EXERCISE)) ? 0 : dataJSONObject.getInt(P_EXERCISE);

                    String distance = (!dataJSONObject.has(P_DISTANCE) || dataJSONObject.isNull(P_DISTANCE)) ? null : dataJSONObject.getString(P_DISTANCE);
                    String time = (!dataJSONObject.has(P_TIME) || dataJSONObject.isNull(P_TIME)) ? null : dataJSONObject.getString(P_TIME);
                    String desnivel = (!dataJSONObject.has(P_DESNIVEL) || dataJSONObject.isNull(P_DESNIVEL)) ? null : dataJSONObject.getString(P_DESNIVEL);
                    String start_address = (!dataJSONObject.has(P_START_ADDRESS) || dataJSONObject.isNull(P_START_ADDRESS)) ? null : dataJSONObject.getString(P_START_ADDRESS);
                    String finish_address = (!dataJSONObject.has(P_FINISH_ADDRESS) || dataJSONObject.isNull(P_FINISH_ADDRESS)) ? null : dataJSONObject.getString(P_FINISH_ADDRESS);

                    Integer order = (!dataJSONObject.has(P_ORDER) || dataJSONObject.isNull(P_ORDER)) ? 0 : dataJSONObject.getInt(P_ORDER);

                    String image = (!dataJSONObject.has(P_IMAGE) || dataJSONObject.isNull(P_IMAGE)) ? null : dataJSONObject.getString(P_IMAGE);

                    // Visibility is stored as 1 or 0, and a missing or null key counts as hidden.
                    int visible = 0;
                    if (dataJSONObject.has(P_VISIBLE) && !dataJSONObject.isNull(P_VISIBLE) && dataJSONObject.getBoolean(P_VISIBLE)) {
                        visible = 1;
                    }

                    // A missing or null points array skips the points step entirely, so the points
                    // already stored for this route are left untouched.
                    JSONArray dataPointsArray = (!dataJSONObject.has(P_POINTS) || dataJSONObject.isNull(P_POINTS)) ? null : dataJSONObject.getJSONArray(P_POINTS);
                    JSONObject dataPointsObject;
                    ArrayList<RoutePoint> routePointArrayList = new ArrayList<>();
                    if (dataPointsArray != null){
                        int pointsLength = dataPointsArray.length();

                        String routePoint_id, rId, routePoint_address, routePoint_lat, routePoint_lng;
                        int orderPoint;

                        for (int k = 0; k < pointsLength; k++) {

                            dataPointsObject = dataPointsArray.getJSONObject(k);

                            routePoint_id = (!dataPointsObject.has(P_POINT_ID) || dataPointsObject.isNull(P_POINT_ID)) ? null : dataPointsObject.getString(P_POINT_ID);
                            // Each point takes the route's id as its parent, which ties it to the
                            // rows cleared by deleteHealthyRoutePoints below.
                            rId = id;
                            routePoint_address = (!dataPointsObject.has(P_POINT_ADDRESS) || dataPointsObject.isNull(P_POINT_ADDRESS)) ? null : dataPointsObject.getString(P_POINT_ADDRESS);


                            routePoint_lat = (!dataPointsObject.has(P_POINT_LAT) || dataPointsObject.isNull(P_POINT_LAT)) ? null : dataPointsObject.getString(P_POINT_LAT);
                            routePoint_lng = (!dataPointsObject.has(P_POINT_LNG) || dataPointsObject.isNull(P_POINT_LNG)) ? null : dataPointsObject.getString(P_POINT_LNG);

                            orderPoint = (!dataPointsObject.has(P_POINT_ORDER) || dataPointsObject.isNull(P_POINT_ORDER)) ? -1 : dataPointsObject.getInt(P_POINT_ORDER);


                            // The order is decremented before storing, so a server order of 1 is
                            // stored as 0. A missing or null order (-1) is stored as -2.
                            routePointArrayList.add(new RoutePoint(routePoint_id, rId , "", --orderPoint, routePoint_address, routePoint_lat, routePoint_lng));
                        }

                        // Old points are removed only when at least one new point was read, so an
                        // empty array also keeps the stored points; deleting before adding
                        // replaces the whole set instead of merging into it.
                        if (routePointArrayList.size() > 0){
                            databaseHelper.deleteHealthyRoutePoints(id);
                            databaseHelper.addHealthyRoutePoints(routePointArrayList);
                        }
                    }

                    // Polylines follow the same replace-when-non-empty rule as points: a missing,
                    // null or empty array leaves the stored polylines as they are.
                    JSONArray dataPolylinesArray = (!dataJSONObject.has(P_POLYLINES) || dataJSONObject.isNull(P_POLYLINES)) ? null : dataJSONObject.getJSONArray(P_POLYLINES);
                    JSONObject dataPolylinesObject;

                    ArrayList<RoutePolyline> routePolylinesArrayList = new ArrayList<>();
                    if (dataPolylinesArray != null){
                        int polylinesLength = dataPolylinesArray.length();

                        String routePolyline_id, rrId, routePolyline_polyline;
                        int orderPolylines;

                        for (int k = 0; k < polylinesLength; k++) {

                            dataPolylinesObject = dataPolylinesArray.getJSONObject(k);

                            routePolyline_id = (!dataPolylinesObject.has(P_POLYLINE_ID) || dataPolylinesObject.isNull(P_POLYLINE_ID)) ? null : dataPolylinesObject.getString(P_POLYLINE_ID);
                            rrId = id;
                            routePolyline_polyline = (!dataPolylinesObject.has(P_POLYLINE) || dataPolylinesObject.isNull(P_POLYLINE)) ? null : dataPolylinesObject.getString(P_POLYLINE);

                            // Unlike point order, polyline order is stored as received, and a
                            // missing or null order stays -1.
                            orderPolylines = (!dataPolylinesObject.has(P_POLYLINE_ORDER) || dataPolylinesObject.isNull(P_POLYLINE_ORDER)) ? -1 : dataPolylinesObject.getInt(P_POLYLINE_ORDER);


                            routePolylinesArrayList.add(new RoutePolyline(routePolyline_id, rrId, orderPolylines, routePolyline_polyline));
                        }

                        if (routePolylinesArrayList.size() > 0){
                            databaseHelper.deleteHealthyRoutePolylines(id);
                            databaseHelper.addHealthyRoutePolylines(routePolylinesArrayList);
                        }
                    }
                    // Distance may be an integer or decimal string. For example, "1000" gives
                    // 1000 * 1.3123 = 1312.3, truncated to "1312". A missing or null distance
                    // leaves co2 null and the route is still stored.
                    String co2 = (distance != null) ? String.valueOf((long)(Float.parseFloat(distance) * 1.3123f)) : null;
                    // A distance that is not a number makes Float.parseFloat throw, which ends the
                    // whole parse at this route. The route is stored with empty point and polyline
                    // lists because its children were already written separately above.
                    routeArrayList.add(new Route(id, title, text, distance, time, co2, start_address, finish_address, new ArrayList<RoutePolyline>(), new ArrayList<RoutePoint>(), order, type, exercise, "", "", image, desnivel, visible, null));
                }

                // All routes go to the database in one call after every route's points and
                // polylines; if a later route throws, none of the routes read so far are saved,
                // though their points and polylines already are.
                if (routeArrayList.size() > 0){
                    databaseHelper.addHealthyRoutes(routeArrayList);
                }

                // Deletes run after the inserts, so an id listed in both arrays ends up deleted.
                dataJSONArray = jsonObject.getJSONArray(P_ARRAY_DELETED);

                i1 = dataJSONArray.length();

                String ids = "";

                for (int i = 0; i < i1; i++) {

                    // For ["4", "9"] this builds "4,9,", and the substring up to the last comma
                    // below turns it into "4,9".
                    ids += dataJSONArray.getString(i) + ",";
                }

                // An empty deleted array leaves ids empty and skips the delete, which also keeps
                // lastIndexOf from returning -1 to substring.
                if (!TextUtils.isEmpty(ids)){
                    databaseHelper.deleteVariousHealthyRoute(ids.substring(0, ids.lastIndexOf(",")));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
