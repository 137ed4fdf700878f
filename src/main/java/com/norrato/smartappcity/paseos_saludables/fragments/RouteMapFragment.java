/*
 * Shows one stored route on a Google map inside a scroll view and saves a PNG snapshot of that map
 * for sharing. The route id comes from the fragment arguments. Each resume looks up the map child
 * fragment, sizes it and asks for the map asynchronously. onMapReady then loads the route from the
 * app database, draws its line and markers and frames the camera. shareRoute relies on the route
 * and bounds builder that onMapReady leaves in fields. It reframes the map and calls takeSnapShot,
 * which either hands back a saved image or captures a new one, stores its path on the route and
 * notifies the listener.
 */
package com.norrato.smartappcity.paseos_saludables.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnSnapShotTaken;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.WorkaroundMapFragment;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RouteMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Read from the "ROUTE_ID" argument; it becomes an empty string if the key is absent and stays
     * null if there are no arguments.
     */
    private String route_id;
    /**
     * Application context, used for resources, strings and the map style; the activity is kept
     * separately for info windows and the dialog text.
     */
    private Context context;
    /**
     * Reloaded on every onMapReady. shareRoute and takeSnapShot read it, and takeSnapShot writes
     * the snapshot path back into it.
     */
    private Route route;
    private View rootView;
    SupportMapFragment mMap;
    private FrameLayout fl_map_container;
    private NestedScrollView sv_map_container;
    GoogleMap googleMap;
    /**
     * Created fresh in each onMapReady and filled with marker positions. shareRoute adds to the
     * same builder, and its null check is what stops sharing before the map was ever ready.
     */
    LatLngBounds.Builder builder;
    /**
     * Created on the first share and shown again on later ones. It is handed to the listener and
     * dismissed once a capture attempt ends.
     */
    private ProgressDialog mProgressDialog;
    private AppCompatActivity activity;
    /**
     * Receives the saved image path. Without a listener a stored snapshot is never reused and a
     * new one is captured every time.
     */
    private OnSnapShotTaken onSnapShotTaken;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both references are taken here because onCreate runs before the view and map callbacks
        // that use them.
        context = this.getActivity().getApplicationContext();
        activity = ((AppCompatActivity) getActivity());
    }

    //  newInstance constructor for creating fragment with arguments
    public static RouteMapFragment newInstance(String route_id) {
        RouteMapFragment fragmentFirst = new RouteMapFragment();
        Bundle args = new Bundle();
        args.putString("ROUTE_ID", route_id);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    public void setListener(OnSnapShotTaken onSnapShotTaken) {
        this.onSnapShotTaken = onSnapShotTaken;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_route, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            route_id = arguments.getString("ROUTE_ID", "");
        }
        rootView = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up on every resume because onPause clears the reference. Each call to getMapAsync
        // leads to another onMapReady, which redraws everything.
        mMap = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mMap.getMapAsync(this);
        // Runs right after the async request, so it only touches views and never googleMap.
        loadElements();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap = null;
        googleMap = null;
    }

    private void loadElements() {
        fl_map_container = (FrameLayout) rootView.findViewById(R.id.fl_map_container);
        sv_map_container = (NestedScrollView) rootView.findViewById(R.id.sv_map_container);
        // Uses the screen width in pixels as the height, so the map is square; on a
        // 1080-pixel-wide screen it becomes 1080 pixels tall.
        int altura = context.getResources().getDisplayMetrics().widthPixels;
        mMap.getView().getLayoutParams().height = altura;
        WorkaroundMapFragment fragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // When the map is touched, the scroll view is told not to intercept the gesture. Without
        // this, vertical drags would scroll the page instead of panning the map.
        fragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                sv_map_container.requestDisallowInterceptTouchEvent(true);
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null result skips all drawing and shows the default city view at zoom 13.
        route = MyApplication.db.getHealthyRouteById(route_id);
        this.googleMap = googleMap;
        // Removes lines and markers from a previous onMapReady, since this runs on every resume.
        googleMap.clear();
        googleMap.setPadding(10, 10, 10, 10);
        try {
            // Needs the location permission. Without it the SecurityException is only printed and
            // the rest of the map is still drawn.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        try {
            // A style that is missing or fails to parse is only logged, and the map keeps its
            // default look.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            context, R.raw.styles_map));
            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }
        builder = new LatLngBounds.Builder();

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (MyApplication.mLastLocation != null) {
                    CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.mLastLocation.getLatitude(), MyApplication.mLastLocation.getLongitude()), 18);
                    googleMap.animateCamera(zoom);
                } else {
                    return false;
                }
                return true;
            }
        });
        if (route != null) {

            List<LatLng> list = new ArrayList<LatLng>();

            PolylineOptions polylineOptions = new PolylineOptions();

            // A null polyline list is treated as empty, which gives a line with no points.
            List<RoutePolyline> rutas = route.polylines == null ? new ArrayList<RoutePolyline>() : route.polylines;

            // Decodes each segment and appends them in list order into one polyline. The end of
            // one segment is therefore joined straight to the start of the next.
            for (int j = 0, routesSize = rutas.size(); j < routesSize; j++) {
                RoutePolyline routePolyline = rutas.get(j);
                List<LatLng> list2 = Route.decodePoly(routePolyline.polyLine);
                for (int k = 0, latLngsSize = list2.size(); k < latLngsSize; k++) {
                    LatLng position = list2.get(k);
                    list.add(position);
                }
            }

            polylineOptions.addAll(list);
            polylineOptions.width(6);
            polylineOptions.color(context.getResources().getColor(R.color.dark_green));
            googleMap.addPolyline(polylineOptions);
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null keeps the default window frame, so only its contents come
                    // from loadInfoWindowRoute.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    View view = Methods.loadInfoWindowRoute(activity, marker);
                    return view;
                }
            });
            if (route.routePoints != null && route.routePoints.size() > 0) {

                // The icon is chosen from each point's order field, not its list position. With
                // four points ordered 0 to 3, order 0 gets the start icon, 3 the finish icon and 1
                // and 2 the waypoint icon. Null entries are skipped but still count in the size
                // used for the finish test.
                for (int i = 0, routePointsSize = route.routePoints.size(); i < routePointsSize; i++) {

                    RoutePoint point = route.routePoints.get(i);
                    if (point != null) {
                        LatLng location = new LatLng(Double.parseDouble(point.latitude), Double.parseDouble(point.longitude));
                        BitmapDescriptor icon;
                        if (point.order == 0) {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.drawable.location_salida);
                            // Empty names are filled with a localized default. This changes the
                            // route's own point objects, not just the marker.
                            point.name = TextUtils.isEmpty(point.name) ? context.getString(R.string.salida) : point.name;

                        } else if (point.order == route.routePoints.size() - 1) {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.drawable.location_finish);
                            point.name = TextUtils.isEmpty(point.name) ? context.getString(R.string.llegada) : point.name;

                        } else {
                            icon = BitmapDescriptorFactory
                                    .fromResource(R.drawable.waypoint);
                            point.name = TextUtils.isEmpty(point.name) ? context.getString(R.string.intermedio) : point.name;

                        }
                        // An empty address is replaced by the raw coordinates, for example "40.1,
                        // -3.7", which then shows as the marker snippet.
                        point.address = TextUtils.isEmpty(point.address) ? point.latitude + ", " + point.longitude : point.address;

                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(location)
                                .icon(icon)
                                .title(point.name)
                                .snippet(point.address)
                                .anchor(0.5f, 0.5f));

                        // Only marker positions go into the bounds; polyline points do not, so the
                        // framing can cut off parts of the line that lie outside the markers.
                        builder.include(marker.getPosition());
                    }
                }
                LatLngBounds bounds = builder.build();

                try {
                    // Bounds with 10-pixel padding need the map to be laid out, so any failure is
                    // caught and the camera stays where it was.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT), 13));
            }

        } else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT), 13));
        }

    }

    public void shareRoute() {
        if (route != null) {
            // The millisecond timestamp keeps names unique, for example "Park_1700000000000.png".
            final String snapshotString = route.name + "_" + System.currentTimeMillis() + ".png";
            if (builder == null) return;

            // Adds the same coordinates again. Points already in the builder do not change the
            // bounds.
            if (route.routePoints != null && route.routePoints.size() > 0) {
                for (int i = 0, routePointsSize = route.routePoints.size(); i < routePointsSize; i++) {

                    RoutePoint point = route.routePoints.get(i);
                    if (point != null) {
                        LatLng location = new LatLng(Double.parseDouble(point.latitude), Double.parseDouble(point.longitude));
                        builder.include(location);
                    }
                }
            }
            final LatLngBounds bounds;
            try {
                // build throws when nothing was ever included, for instance when every point was
                // null.
                bounds = builder.build();
            } catch (IllegalStateException e) {
                // No point to frame, so the map is captured as it is shown.
                takeSnapShot(snapshotString);
                return;
            }
            final CameraUpdate updatedCamera = CameraUpdateFactory.newLatLngBounds(bounds, 30);
            // The snapshot is taken only when the animation ends. A cancelled animation, for
            // example one interrupted by a user gesture, produces no snapshot.
            googleMap.animateCamera(updatedCamera, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    takeSnapShot(snapshotString);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void takeSnapShot(final String name) {
        if (route != null) {
            // The dialog is cancelable and indeterminate. It is reused across shares instead of
            // being created each time.
            if (mProgressDialog != null) {
                mProgressDialog.show();
            } else {
                mProgressDialog =
                        ProgressDialog.show(getContext(), null, activity.getString(R.string.sharing_route), true, true);
            }
            // A saved path is reused only if the file still exists. The listener then gets a null
            // bitmap, and no new capture is made.
            if (!TextUtils.isEmpty(route.snapshot)) {
                File f = new File(route.snapshot);
                // Reuse the stored snapshot only when someone is listening for it
                if (f.exists() && onSnapShotTaken != null) {
                    onSnapShotTaken.onSnapShotTaken(f.getAbsolutePath(), null, mProgressDialog);
                    return;
                }
            }
            // Waits until the map tiles have loaded, so the capture does not show a half-drawn
            // map.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                        Bitmap bitmap;

                        @Override
                        public void onSnapshotReady(Bitmap snapshot) {
                            bitmap = snapshot;
                            try {
                                // Each mkdir creates one level, so the app folder is made before
                                // the routes subfolder.
                                File f = new File(Environment.getExternalStorageDirectory().toString(), MyApplication.FOLDER_FILES);
                                if (!f.exists()) {
                                    f.mkdir();
                                }
                                f = new File(f, context.getString(R.string.routes_folder));
                                if (!f.exists()) {
                                    f.mkdir();
                                }
                                File nomedia = new File(f, ".nomedia");
                                // An empty ".nomedia" file tells Android media scanners to skip
                                // this folder, so the images stay out of the gallery.
                                nomedia.createNewFile();
                                File file = new File(f, name);
                                FileOutputStream out = new FileOutputStream(file);
                                try {
                                    // PNG is lossless, so the quality value 90 has no effect. The
                                    // stream is closed in the finally block even if compression
                                    // fails.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                } finally {
                                    out.close();
                                }
                                // Clears the loaded callback so a later map load does not take
                                // another snapshot.
                                googleMap.setOnMapLoadedCallback(null);
                                // Saving the path on the route and in the database lets the next
                                // share reuse this file.
                                route.snapshot = file.getAbsolutePath();
                                MyApplication.db.updateHealthyRoute(route);
                                if (onSnapShotTaken != null)
                                    onSnapShotTaken.onSnapShotTaken(file.getAbsolutePath(), snapshot, mProgressDialog);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs on success and failure alike; errors are only printed.
                                mProgressDialog.dismiss();
                            }
                        }
                    };
                    googleMap.snapshot(callback);

                }
            });


        }
    }


}
