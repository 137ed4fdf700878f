// Stand-in for Google Maps' GoogleMap (play-services-maps): keeps the markers, polylines, camera, style and listeners it is given; MapCanvas draws them.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Host {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapCanvas canvas;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Marker> markers = new ArrayList<Marker>();
    final List<Polyline> polylines = new ArrayList<Polyline>();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean myLocationEnabled;
    private MapStyleOptions style;
    InfoWindowAdapter infoWindowAdapter;
    OnMarkerClickListener onMarkerClickListener;
    OnInfoWindowClickListener onInfoWindowClickListener;
    OnMapClickListener onMapClickListener;
    OnMapLongClickListener onMapLongClickListener;
    OnMarkerDragListener onMarkerDragListener;
    OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(MapCanvas canvas) {
        this.canvas = canvas;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, this);
        markers.add(marker);
        canvas.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        canvas.invalidate();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        canvas.hideInfoWindow();
        canvas.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, canvas.getWidth() - paddingLeft - paddingRight,
                canvas.getHeight() - paddingTop - paddingBottom, density());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera, canvas.getWidth() - paddingLeft - paddingRight,
                canvas.getHeight() - paddingTop - paddingBottom, density());
        canvas.invalidate();
        // As on a device, the idle event follows the move once the frame is drawn.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** No animation: the camera is moved at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // onFinish runs before this method returns in this stub, while the library calls it
            // later, when the animation has ended.
            callback.onFinish();
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        // No redraw is requested here, so new padding shows only after the next change that
        // invalidates the canvas; the library's map applies padding at once.
        paddingBottom = bottom;
    }

    /** Fails, as the real map does, without a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && canvas.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && canvas.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        // Only the flag is kept in this stub; no location dot or location button is drawn, unlike
        // the library, which shows both when this is enabled.
        myLocationEnabled = enabled;
    }

    /** True when the style is a JSON array of rules, as map styles are. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        if (style == null) {
            return true;
        }
        try {
            // Only the JSON syntax is checked and the style is never drawn in this stub; the
            // library also returns false for unknown feature types, element types or styler keys,
            // and restyles the map.
            new JSONArray(style.toString());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** The map is loaded once its first frame is laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        canvas.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    /** A picture of the map as drawn now; null while the map has no size. */
    public void snapshot(final SnapshotReadyCallback callback) {
        canvas.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (canvas.getWidth() > 0 && canvas.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                    canvas.draw(new Canvas(bitmap));
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    private float density() {
        return canvas.getResources().getDisplayMetrics().density;
    }

    int paddingLeft() {
        return paddingLeft;
    }

    int paddingTop() {
        return paddingTop;
    }

    @Override
    public void onMarkerChanged(Marker marker) {
        canvas.invalidate();
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        markers.remove(marker);
        canvas.hideInfoWindow();
        canvas.invalidate();
    }

    @Override
    public void onShowInfoWindow(Marker marker) {
        if (markers.contains(marker)) {
            canvas.showInfoWindow(marker);
        }
    }
}
