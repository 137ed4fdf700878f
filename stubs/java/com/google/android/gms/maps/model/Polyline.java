// Stand-in for Google Maps' Polyline (play-services-maps): a line kept by the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    public final float width;
    public final int color;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
