/*
 * Applies one sync payload of bus routes to the local database. Each object in the "modified"
 * array replaces the stored rows for its line and route code, together with the stop list it
 * carries. The ids in the "deleted" array are then removed in one call. Stop lines are written
 * route by route inside the loop, while the routes themselves are collected and written in one
 * batch afterwards, so a route's stop lines reach the database before its route row. Every step
 * shares one try block, so the first exception ends the run and any writes already issued stay.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.bus.models.BusRoute;
import com.norrato.smartappcity.bus.models.BusStopsLine;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusRoutesParser {
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    /**
     * code_line is filled from this key, and each stop line takes it from its parent route rather
     * than from its own object.
     */
    static final String P_CODE_LINE = "bus_line_id";
    static final String P_CODE_ROUTE = "code_route";
    static final String P_RELATION_ID = "stop_route_id";
    static final String P_SMALL_TEXT = "small_text";
    static final String P_BIG_TEXT = "big_text";
    static final String P_WAY = "way";
    static final String P_COLOR_CODE = "color_code";
    static final String P_VISIBLE = "visible";
    static final String P_STOP_CODE = "stop_code";
    static final String P_ORDER = "order";
    static final String P_BUS_STOPS ="bus_stops";

    /**
     * Both top-level arrays are read with getJSONArray. A payload without "modified" therefore
     * writes nothing, and one without "deleted" still stores its routes and stop lines but skips
     * the deletion.
     */
    public static void parser(Context context, JSONObject jBusRoutes) {
        try {
            DatabaseHelper db = DatabaseHelper.getHelper(context);
            ArrayList<BusRoute> array_bus_routes = new ArrayList<>();

            JSONArray jModified = jBusRoutes.getJSONArray(P_ARRAY_MODIFIED);
            int количество = jModified.length();
            for (int i = 0; i < количество; i++) {
                JSONObject jBusRoute = jModified.getJSONObject(i);

                // Each field stays null when its key is absent or JSON null. getString returns a
                // number in its text form, so an id sent as 42 is kept as "42".
                String id = null, code_line = null, code_route = null, small_text = null, big_text = null, way = null, color_code = null;
                Integer visible = 0;
                if (jBusRoute.has(P_ID) && !jBusRoute.isNull(P_ID))
                    id = jBusRoute.getString(P_ID);

                if (jBusRoute.has(P_CODE_LINE) && !jBusRoute.isNull(P_CODE_LINE))
                    code_line = jBusRoute.getString(P_CODE_LINE);

                if (jBusRoute.has(P_CODE_ROUTE) && !jBusRoute.isNull(P_CODE_ROUTE))
                    code_route = jBusRoute.getString(P_CODE_ROUTE);

                if (jBusRoute.has(P_SMALL_TEXT) && !jBusRoute.isNull(P_SMALL_TEXT))
                    small_text = jBusRoute.getString(P_SMALL_TEXT);

                if (jBusRoute.has(P_BIG_TEXT) && !jBusRoute.isNull(P_BIG_TEXT))
                    big_text = jBusRoute.getString(P_BIG_TEXT);

                if (jBusRoute.has(P_WAY) && !jBusRoute.isNull(P_WAY))
                    way = jBusRoute.getString(P_WAY);

                if (jBusRoute.has(P_COLOR_CODE) && !jBusRoute.isNull(P_COLOR_CODE))
                    color_code = jBusRoute.getString(P_COLOR_CODE);

                // Stored as 1 or 0, or 0 when absent. A value getBoolean cannot read as true or
                // false throws and ends the whole run.
                if (jBusRoute.has(P_VISIBLE) && !jBusRoute.isNull(P_VISIBLE)) {
                    if (jBusRoute.getBoolean(P_VISIBLE))
                        visible = 1;
                    else
                        visible = 0;
                }

                // Runs once per modified route, before that route's new stop lines are written,
                // and is keyed by line and route code rather than by id. When either key is
                // missing, it receives null for it.
                db.deleteBusRouteFromBusLineAndRoute(code_line, code_route);

                array_bus_routes.add(new BusRoute(id, code_line, code_route, small_text, big_text, way, color_code, visible));

                JSONArray array_bus_stops_object;
                // A missing or null stop list is treated as empty, so addBusStopsLine below is
                // still called for this route, with an empty list.
                if (jBusRoute.has(P_BUS_STOPS) && !jBusRoute.isNull(P_BUS_STOPS)) {
                    array_bus_stops_object = jBusRoute.getJSONArray(P_BUS_STOPS);
                } else {
                    array_bus_stops_object = new JSONArray();

                }
                int bus_stops_number = array_bus_stops_object.length();
                ArrayList<BusStopsLine> array_bus_stops_line = new ArrayList<>();
                for (int j = 0; j < bus_stops_number; j++) {

                    JSONObject jBusStops = array_bus_stops_object.getJSONObject(j);

                    String code_route_stop = null, stop_route_id = null;
                    // A stop without an order gets 0, so several such stops all share position 0.
                    Integer order = 0;

                    if (jBusStops.has(P_STOP_CODE) && !jBusStops.isNull(P_STOP_CODE))
                        code_route_stop = jBusStops.getString(P_STOP_CODE);

                    if (jBusStops.has(P_ORDER) && !jBusStops.isNull(P_ORDER))
                        order = jBusStops.getInt(P_ORDER);

                    if (jBusStops.has(P_RELATION_ID) && !jBusStops.isNull(P_RELATION_ID))
                        stop_route_id = jBusStops.getString(P_RELATION_ID);

                    // The line and route codes come from the enclosing route object, not from the
                    // stop object.
                    array_bus_stops_line.add(new BusStopsLine(stop_route_id, code_line, code_route, order, code_route_stop));

                }
                Log.e("array_bus_stops_line", array_bus_stops_line.size() + "-");
                // Written inside the loop, so if a later route throws, the stop lines of earlier
                // routes are already stored and addBusRoutes below is never reached.
                db.addBusStopsLine(array_bus_stops_line);
            }

            Log.e("busRoutes", array_bus_routes.size() + "-");
            // All routes collected above go in one call, which is made even when the list is
            // empty.
            db.addBusRoutes(array_bus_routes);

            JSONArray jDeleted = jBusRoutes.getJSONArray(P_ARRAY_DELETED);
            количество = jDeleted.length();
            // Ids are joined with a trailing comma, and the last comma is then cut off: ["4","9"]
            // builds "4,9," and passes "4,9". An empty array leaves str empty, so no delete call
            // is made.
            String str = "";
            for (int i = 0; i < количество; i++) {
                str += jDeleted.getString(i) + ",";
            }
            if (!TextUtils.isEmpty(str))
                db.deleteVariousBusRoute(str.substring(0, str.lastIndexOf(",")));

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
