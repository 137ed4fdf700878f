// Stand-in for Google Maps' CameraUpdate (play-services-maps): a camera move the stand-in map applies (to a point and zoom, or to fit bounds).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update, on a map of width x height px at the given density. */
    CameraPosition applyTo(CameraPosition current, int width, int height, float density) {
        if (bounds == null) {
            // Zoom is used as given, not clamped to the map's zoom range as the library's map
            // clamps it.
            return new CameraPosition(target != null ? target : current.target,
                    Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double spanX = east >= west ? east - west : east + 1 - west;
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double tile = 256 * density;
        double zoomX = spanX > 0 ? log2((width - 2 * padding) / (spanX * tile)) : Projection.MAX_ZOOM;
        double zoomY = south - north > 0 ? log2((height - 2 * padding) / ((south - north) * tile)) : Projection.MAX_ZOOM;
        float fit = (float) Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, Math.min(zoomX, zoomY)));
        LatLng center = Projection.latLng(west + spanX / 2, (north + south) / 2);
        // Tilt and bearing are carried over from the current camera here, while the library's
        // bounds update gives a camera with tilt 0 and bearing 0.
        return new CameraPosition(center, fit, current.tilt, current.bearing);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
