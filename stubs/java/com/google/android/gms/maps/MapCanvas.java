// Stand-in for the Google Maps view (play-services-maps): draws the stand-in map's polylines and markers on a plain ground, turns taps and long presses into marker, map and info window clicks and marker drags, and shows info windows.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.HashMap;
import java.util.Map;

class MapCanvas extends FrameLayout {
    final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<BitmapDescriptor, Bitmap> icons = new HashMap<BitmapDescriptor, Bitmap>();
    private final GestureDetector gestures;
    private View infoWindow;
    private Marker dragging;

    MapCanvas(Context context) {
        super(context);
        map = new GoogleMap(this);
        setWillNotDraw(false);
        setBackgroundColor(0xffe8e4dc);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null && marker.isDraggable()) {
                    dragging = marker;
                    if (map.onMarkerDragListener != null) {
                        map.onMarkerDragListener.onMarkerDragStart(marker);
                    }
                } else if (map.onMapLongClickListener != null) {
                    map.onMapLongClickListener.onMapLongClick(latLngAt(e.getX(), e.getY()));
                }
            }
        });
    }

    private Point screen(LatLng point) {
        Point p = map.getProjection().toScreenLocation(point);
        p.offset(map.paddingLeft(), map.paddingTop());
        return p;
    }

    private LatLng latLngAt(float x, float y) {
        return map.getProjection().fromScreenLocation(new Point((int) x - map.paddingLeft(), (int) y - map.paddingTop()));
    }

    private Bitmap icon(Marker marker) {
        BitmapDescriptor descriptor = marker.getIcon();
        if (descriptor == null) {
            return null;
        }
        if (!icons.containsKey(descriptor)) {
            icons.put(descriptor, descriptor.getBitmap(getContext()));
        }
        return icons.get(descriptor);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            Point last = null;
            for (LatLng point : line.getPoints()) {
                Point p = screen(point);
                if (last != null) {
                    c.drawLine(last.x, last.y, p.x, p.y, paint);
                }
                last = p;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            Point p = screen(marker.getPosition());
            Bitmap bitmap = icon(marker);
            if (bitmap != null) {
                c.drawBitmap(bitmap, p.x - marker.anchorU * bitmap.getWidth(), p.y - marker.anchorV * bitmap.getHeight(), null);
            } else {
                // A marker with no icon is a plain red circle in this stub, where the library
                // draws its default pin.
                paint.setColor(Color.RED);
                c.drawCircle(p.x, p.y, 12 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging != null) {
            // A long-pressed draggable marker follows the finger until it is lifted.
            dragging.setPosition(latLngAt(event.getX(), event.getY()));
            if (map.onMarkerDragListener != null) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    map.onMarkerDragListener.onMarkerDrag(dragging);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    map.onMarkerDragListener.onMarkerDragEnd(dragging);
                }
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                dragging = null;
            }
            return true;
        }
        // Only taps and long presses are handled in this stub; scrolling, flinging and pinching
        // never move the camera, unlike the library's map, which pans and zooms under these
        // gestures.
        return gestures.onTouchEvent(event);
    }

    /** The top-most marker whose icon is under the point. */
    private Marker markerAt(float x, float y) {
        float slop = 24 * getResources().getDisplayMetrics().density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (marker.getPosition() == null) {
                continue;
            }
            Point p = screen(marker.getPosition());
            Bitmap bitmap = icon(marker);
            float w = bitmap != null ? bitmap.getWidth() : slop;
            float h = bitmap != null ? bitmap.getHeight() : slop;
            float left = p.x - marker.anchorU * w;
            float top = p.y - marker.anchorV * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                return marker;
            }
        }
        return null;
    }

    /** The marker under the tap gets the click; else the map does. */
    private void tap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (map.onMarkerClickListener == null || !map.onMarkerClickListener.onMarkerClick(marker)) {
                CameraPosition camera = map.getCameraPosition();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                showInfoWindow(marker);
            }
            return;
        }
        hideInfoWindow();
        if (map.onMapClickListener != null) {
            map.onMapClickListener.onMapClick(latLngAt(x, y));
        }
    }

    /** The adapter's window, else its contents in a frame, else the title and snippet, above the marker. */
    void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View view = map.infoWindowAdapter != null ? map.infoWindowAdapter.getInfoWindow(marker) : null;
        if (view == null) {
            View contents = map.infoWindowAdapter != null ? map.infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;
                }
                TextView text = new TextView(getContext());
                text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.WHITE);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            view = frame;
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.onInfoWindowClickListener != null) {
                    map.onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        Point p = screen(marker.getPosition());
        Bitmap bitmap = icon(marker);
        int iconHeight = bitmap != null ? (int) (marker.anchorV * bitmap.getHeight()) : 0;
        // The window's place is fixed when it is shown, so it stays put if the camera or marker
        // moves later, while the library keeps it above the marker.
        view.setTranslationX(p.x - view.getMeasuredWidth() / 2f);
        view.setTranslationY(p.y - iconHeight - view.getMeasuredHeight());
        infoWindow = view;
        // The window is added as a live view, so its own clickable children get touches; the
        // library draws the window as a still image and reports only a click on the whole window.
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
        }
    }
}
