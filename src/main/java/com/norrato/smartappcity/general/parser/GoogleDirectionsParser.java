/*
 * Turns a Google Directions API response into route models with distance, duration, an estimated
 * step count and encoded polylines. Two overloads run the same walk over routes, legs and steps:
 * one builds Route and RoutePolyline, the other TouristRoute and TouristRoutePolyline. With a null
 * route argument, new routes get an id taken from the current time in milliseconds. Otherwise the
 * given route is updated in place and returned. Exceptions are printed and the routes collected so
 * far are returned.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;

import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePolyline;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for Google Directions JSON Response.
 * @see com.norrato.smartappcity.paseos_saludables.models.Route
 * @see com.norrato.smartappcity.paseos_saludables.models.RoutePolyline
 * @see com.norrato.smartappcity.tourist_routes.models.TouristRoute
 * @see com.norrato.smartappcity.tourist_routes.models.TouristRoutePolyline
 * @see JSONObject
 */
public class GoogleDirectionsParser {
    //Main Parameters
    static final String PARAM_STATUS = "status";
    static final String PARAM_ROUTES = "routes";
    static final String PARAM_LEGS = "legs";
    static final String PARAM_DISTANCE = "distance";
    static final String PARAM_DURATION = "duration";
    static final String PARAM_TEXT = "text";
    static final String PARAM_VALUE = "value";
    static final String PARAM_STEPS = "steps";
    static final String PARAM_POLYLINE = "polyline";
    static final String PARAM_POINTS = "points";

    /**
     * Parsea el arreglo de rutas devuelto por la API de Google.
     * @param context Contexto.
     * @param jsonObject JSON Devuelto por la API.
     * @param route Ruta que se esta editando, o nulo para crear rutas nuevas.
     * @return Regresa las rutas devueltas.
     */
    public static ArrayList<Route> parser(Context context, JSONObject jsonObject, Route route) {
        ArrayList<Route> routes = new ArrayList<>();
        try {
            // Only a present-but-null status yields "". An absent status makes getString throw, so
            // the catch returns an empty list. The value is not read afterwards.
            String status_route = jsonObject.has(PARAM_STATUS) && jsonObject.isNull(PARAM_STATUS) ? "" : jsonObject.getString(PARAM_STATUS);
            JSONArray array_routes = jsonObject.getJSONArray(PARAM_ROUTES);
            int array_routes_length = array_routes.length();
            for (int x = 0; x < array_routes_length; x++) {
                // The polyline list is created once per route and filled by every leg. All entries
                // added for one route therefore share this single, growing list.
                ArrayList<RoutePolyline> polylines = new ArrayList<>();
                JSONObject object_route = array_routes.getJSONObject(x);
                JSONArray array_legs = object_route.getJSONArray(PARAM_LEGS);
                int length_legs = array_legs.length();
                // The timestamp is taken once per route. It serves as both the new route's id and
                // the owner id of its polylines, and every leg of that route reuses it.
                String number = String.valueOf(Calendar.getInstance().getTimeInMillis());
                for (int y = 0; y < length_legs; y++) {
                    JSONObject object_leg = array_legs.getJSONObject(y);

                    JSONObject object_distance = object_leg.getJSONObject(PARAM_DISTANCE);
                    String distance_text = object_distance.has(PARAM_TEXT) && !object_distance.isNull(PARAM_TEXT) ? object_distance.getString(PARAM_TEXT) : "";
                    // An absent "value" gives -1. A JSON null there makes getLong throw and ends
                    // the parse.
                    long distance_value = !object_distance.has(PARAM_VALUE) ? -1 : object_distance.getLong(PARAM_VALUE);

                    JSONObject object_duration = object_leg.getJSONObject(PARAM_DURATION);
                    // As with status, an absent "text" throws, while a null "text" yields "".
                    String duration_text = object_duration.has(PARAM_TEXT) && object_duration.isNull(PARAM_TEXT) ? "" : object_duration.getString(PARAM_TEXT);
                    long duration_value = !object_duration.has(PARAM_VALUE) ? -1 : object_duration.getLong(PARAM_VALUE);

                    JSONArray array_steps = object_leg.getJSONArray(PARAM_STEPS);
                    int array_steps_length = array_steps.length();
                    for (int z = 0; z < array_steps_length; z++) {
                        JSONObject object_step = array_steps.getJSONObject(z);
                        JSONObject object_polyline = object_step.getJSONObject(PARAM_POLYLINE);
                        // The step index z is used as both the polyline id and its order. It
                        // restarts at 0 for each leg, so ids repeat across legs of one route.
                        String polyline_points = object_polyline.has(PARAM_POINTS) && object_polyline.isNull(PARAM_POINTS) ? null : object_polyline.getString(PARAM_POINTS);
                        polylines.add(new RoutePolyline(String.valueOf(z), route == null ? number : route.id, z, polyline_points));
                    }
                    // Scales the distance value and truncates it, for example 1000 gives 1312.3,
                    // stored as "1312". A missing distance of -1 gives -1.3123, which truncates to
                    // "-1".
                    String steps_local = String.valueOf((long) ((float) distance_value * 1.3123f));
                    // When editing, the same route object is overwritten and added once per leg,
                    // so its final fields come from the last leg.
                    if (route == null) routes.add(new Route(number, String.valueOf(distance_value), String.valueOf(duration_value), steps_local, polylines));
                    else {
                        route.distance = String.valueOf(distance_value);
                        route.duration = String.valueOf(duration_value);
                        route.steps = steps_local;
                        route.polylines = polylines;
                        routes.add(route);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return routes;
    }

    /**
     * Parsea el arreglo de rutas devuelto por la API de Google.
     * @param context Contexto.
     * @param jsonObject JSON Devuelto por la API.
     * @param route Ruta que se esta editando, o nulo para crear rutas nuevas.
     * @return Regresa las rutas devueltas.
     */
    public static ArrayList<TouristRoute> parser(Context context, JSONObject jsonObject, TouristRoute route) {
        ArrayList<TouristRoute> routes = new ArrayList<>();
        try {
            String status_route = jsonObject.has(PARAM_STATUS) && jsonObject.isNull(PARAM_STATUS) ? "" : jsonObject.getString(PARAM_STATUS);
            JSONArray array_routes = jsonObject.getJSONArray(PARAM_ROUTES);
            int array_routes_length = array_routes.length();
            for (int x = 0; x < array_routes_length; x++) {
                ArrayList<TouristRoutePolyline> polylines = new ArrayList<>();
                JSONObject object_route = array_routes.getJSONObject(x);
                JSONArray array_legs = object_route.getJSONArray(PARAM_LEGS);
                int length_legs = array_legs.length();
                String number = String.valueOf(Calendar.getInstance().getTimeInMillis());
                for (int y = 0; y < length_legs; y++) {
                    JSONObject object_leg = array_legs.getJSONObject(y);

                    JSONObject object_distance = object_leg.getJSONObject(PARAM_DISTANCE);
                    String distance_text = object_distance.has(PARAM_TEXT) && !object_distance.isNull(PARAM_TEXT) ? object_distance.getString(PARAM_TEXT) : "";
                    long distance_value = !object_distance.has(PARAM_VALUE) ? -1 : object_distance.getLong(PARAM_VALUE);

                    JSONObject object_duration = object_leg.getJSONObject(PARAM_DURATION);
                    // An absent duration "text" throws here, ending the parse with the tourist
                    // routes gathered so far.
                    String duration_text = object_duration.has(PARAM_TEXT) && object_duration.isNull(PARAM_TEXT) ? "" : object_duration.getString(PARAM_TEXT);
                    long duration_value = !object_duration.has(PARAM_VALUE) ? -1 : object_duration.getLong(PARAM_VALUE);

                    JSONArray array_steps = object_leg.getJSONArray(PARAM_STEPS);
                    int array_steps_length = array_steps.length();
                    for (int z = 0; z < array_steps_length; z++) {
                        JSONObject object_step = array_steps.getJSONObject(z);
                        JSONObject object_polyline = object_step.getJSONObject(PARAM_POLYLINE);
                        String polyline_points = object_polyline.has(PARAM_POINTS) && object_polyline.isNull(PARAM_POINTS) ? null : object_polyline.getString(PARAM_POINTS);
                        // The owner id is the passed route's id when editing, otherwise the
                        // timestamp shared by this route's legs.
                        polylines.add(new TouristRoutePolyline(String.valueOf(z), route == null ? number : route.id, z, polyline_points));
                    }

                    // Same scaling as the other overload: a distance of 500 gives 656.15, stored
                    // as "656".
                    String steps_local = String.valueOf((long) ((float) distance_value * 1.3123f));
                    if (route == null) routes.add(new TouristRoute(number, String.valueOf(distance_value), String.valueOf(duration_value), steps_local, polylines));
                    else {
                        route.distance = String.valueOf(distance_value);
                        route.duration = String.valueOf(duration_value);
                        route.steps = steps_local;
                        route.polylines = polylines;
                        routes.add(route);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return routes;
    }
}
