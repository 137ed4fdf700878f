/*
 * Holds a healthy route as text fields plus its encoded polylines and points, and formats them for
 * display. The full constructor takes stored values and the short one a Directions result, whose
 * points setRoutePointsFromMarkers can fill in later from map markers. The static formatters take
 * unit labels from the context's string resources, and decodePoly turns one encoded polyline into
 * coordinates.
 */
package com.norrato.smartappcity.paseos_saludables.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norrato.smartappcity.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Healthy route. distance is in meters and duration in seconds, both as whole-number text.
 * type_id -1 marks a route being made by the user.
 */
public class Route {
    public String id;
    public String name;
    public String description;
    public String distance;
    public String duration;
    public String steps;
    public String start;
    public String finish;
    public ArrayList<RoutePolyline> polylines;
    public ArrayList<RoutePoint> routePoints;
    public int order;
    public int type_id;
    public int exercise_id;
    public String exercise;
    public String type;
    public String image;
    public String elevation;
    public int visible;
    public String snapshot;

    public Route(String id, String name, String description, String distance, String duration, String steps,
                 String start, String finish, ArrayList<RoutePolyline> polylines, ArrayList<RoutePoint> routePoints,
                 int order, int type_id, int exercise_id, String exercise, String type, String image,
                 String elevation, int visible, String snapshot) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
        this.start = start;
        this.finish = finish;
        this.polylines = polylines;
        this.routePoints = routePoints;
        this.order = order;
        this.type_id = type_id;
        this.exercise_id = exercise_id;
        this.exercise = exercise;
        this.type = type;
        this.image = image;
        this.elevation = elevation;
        this.visible = visible;
        this.snapshot = snapshot;
    }

    /**
     * Route calculated by Google Directions.
     */
    public Route(String id, String distance, String duration, String steps, ArrayList<RoutePolyline> polylines) {
        this.id = id;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
        this.polylines = polylines;
        // Fields not passed stay null or 0, so type_id and visible are 0; routePoints starts empty
        // rather than null.
        this.routePoints = new ArrayList<>();
    }

    /**
     * One point per marker, in the markers' order: title as name, snippet as address.
     */
    public void setRoutePointsFromMarkers(ArrayList<Marker> markers) {
        // Replaces any earlier points; an empty marker list gives an empty list.
        routePoints = new ArrayList<>();
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            LatLng position = marker.getPosition();
            // Point id and order are both the marker's index, e.g. the third marker gets id "2"
            // and order 2; idRoute is this route's id.
            routePoints.add(new RoutePoint(String.valueOf(i), id, marker.getTitle(), i, marker.getSnippet(),
                    String.valueOf(position.latitude), String.valueOf(position.longitude)));
        }
    }

    public String getDistanceFormatted(Context context) {
        return getDistanceFormatted(context, true);
    }

    /**
     * Meters under 1000, kilometers with two decimals from 1000 on; the unit only when asked.
     */
    public String getDistanceFormatted(Context context, boolean unit) {
        return formatDistance(context, distance, unit);
    }

    public String getDurationFormatted(Context context) {
        return formatDuration(context, duration);
    }

    public static String formatDistance(Context context, String distance, boolean unit) {
        if (TextUtils.isEmpty(distance)) return "";
        // The text is parsed as a double and truncated for the comparison, e.g. "1534" gives 1534
        // and is shown as 1.53 (with the locale's decimal separator) plus the km label.
        long meters = (long) Double.parseDouble(distance);
        if (meters >= 1000L) {
            return new DecimalFormat("0.00").format(meters / 1000.0F) + (unit ? context.getString(R.string.kms) : "");
        }
        // Below 1000 the original text is returned unchanged, e.g. "850" plus the meters label.
        return distance + (unit ? context.getString(R.string.meters) : "");
    }

    public static String formatDuration(Context context, String duration) {
        if (TextUtils.isEmpty(duration)) return "";
        // Seconds become whole minutes, and the text must be an integer or Long.parseLong throws.
        // "5430" gives 90 minutes, shown as 1 hour and 30 minutes with the resource labels; "300"
        // gives 5 minutes.
        long minutes = Long.parseLong(duration) / 60;
        if (minutes >= 60) {
            return (minutes / 60) + context.getString(R.string.hours) + " " + (minutes % 60) + context.getString(R.string.mins);
        }
        return minutes + context.getString(R.string.mins);
    }

    /**
     * Decodes a polyline in Google's encoded polyline format.
     */
    public static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        if (encoded == null) return poly;
        // lat and lng accumulate across points because each point is stored as its difference from
        // the previous one.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character holds 5 bits after subtracting 63, and a set 0x20 bit means
                    // more chunks follow.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit is the sign: 2 decodes to 1 and 1 decodes to -1.
                value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            // Values are in units of 1e-5 degree, so the text "A@" decodes to one point at
            // 0.00001, -0.00001.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
