package com.norrato.smartappcity.tourist_routes.models;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import com.norrato.smartappcity.paseos_saludables.models.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * Tourist route through places. distance is in meters and duration in seconds, both as
 * whole-number text; start_id and finish_id are the ids of its first and last place.
 */
public class TouristRoute {
    public String id;
    public String name;
    public String description;
    public String distance;
    public String duration;
    public String steps;
    public String start_id;
    public String finish_id;
    public ArrayList<TouristRoutePolyline> polylines;
    public ArrayList<TouristRoutePoint> touristRoutePoints;
    public int order;
    public int type_id;
    public String type_name;
    public String image;
    public String elevation;
    public int visible;
    public String snapshot;

    public TouristRoute(String id, String name, String description, String distance, String duration, String steps,
                        String start_id, String finish_id, ArrayList<TouristRoutePolyline> polylines,
                        ArrayList<TouristRoutePoint> touristRoutePoints, int order, int type_id, String type_name,
                        String image, String elevation, int visible, String snapshot) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
        this.start_id = start_id;
        this.finish_id = finish_id;
        this.polylines = polylines;
        this.touristRoutePoints = touristRoutePoints;
        this.order = order;
        this.type_id = type_id;
        this.type_name = type_name;
        this.image = image;
        this.elevation = elevation;
        this.visible = visible;
        this.snapshot = snapshot;
    }

    /**
     * Route calculated by Google Directions.
     */
    public TouristRoute(String id, String distance, String duration, String steps, ArrayList<TouristRoutePolyline> polylines) {
        this.id = id;
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
        this.polylines = polylines;
        this.touristRoutePoints = new ArrayList<>();
    }

    /**
     * One point per marker, in the markers' order: title as name, snippet as address.
     */
    public void setRoutePointsFromMarkers(ArrayList<Marker> markers) {
        touristRoutePoints = new ArrayList<>();
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            LatLng position = marker.getPosition();
            touristRoutePoints.add(new TouristRoutePoint(String.valueOf(i), id, marker.getTitle(), i, marker.getSnippet(),
                    String.valueOf(position.latitude), String.valueOf(position.longitude)));
        }
    }

    /**
     * Name of the route's point with that id; a route made by the user already keeps the name in
     * start_id and finish_id, so text that is no point id comes back as it is.
     */
    public String getTouristRoutePlaceName(String placeId) {
        if (touristRoutePoints != null && placeId != null) {
            for (TouristRoutePoint point : touristRoutePoints) {
                if (placeId.equals(point.id)) return point.name;
            }
        }
        return placeId;
    }

    public static List<LatLng> decodePoly(String encoded) {
        return Route.decodePoly(encoded);
    }

    public String getDistanceFormatted(Context context) {
        return Route.formatDistance(context, distance, true);
    }

    public String getDistanceFormatted(Context context, boolean unit) {
        return Route.formatDistance(context, distance, unit);
    }

    public String getDurationFormatted(Context context) {
        return Route.formatDuration(context, duration);
    }
}
