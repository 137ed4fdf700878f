/*
 * Shows one tourist route on a Google map inside a scrollable layout and lets the user share a
 * snapshot of it. The route id travels from newInstance through the fragment arguments into
 * route_id. Each onResume requests the map, and onMapReady then loads the route from
 * MyApplication.db and draws one polyline, a marker per point and the camera framing. The
 * LatLngBounds builder and googleMap set there are later reused by shareRoute, so sharing only
 * works after the map has been ready at least once. Tapping a marker's info window opens either a
 * video/detail choice dialog or the place detail screen.
 */
package com.norrato.smartappcity.tourist_routes.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.norrato.smartappcity.places.fragments.DetailPlaceFragment;
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePoint;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePolyline;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TouristRouteMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Application context, not the activity, so it can be kept without holding the activity; used
     * for resources, the map style and file paths.
     */
    private Context context;
    private AppCompatActivity activity;
    private View v;
    private FrameLayout fl_map_container;
    private NestedScrollView sv_map_container;
    /**
     * Stays null if the fragment has no arguments, and becomes "" when arguments exist without the
     * ROUTE_ID key.
     */
    private String route_id;
    SupportMapFragment mMap;
    GoogleMap googleMap;
    /**
     * Collects every marker position in onMapReady; shareRoute checks it for null to tell whether
     * the map has been drawn yet.
     */
    LatLngBounds.Builder builder;
    /**
     * Reloaded from the database on every onMapReady; takeSnapShot writes the saved snapshot path
     * back into it.
     */
    private TouristRoute touristRoute;
    /**
     * Receives the snapshot file path, the bitmap (null when a cached file is reused) and the
     * progress dialog.
     */
    private OnSnapShotTaken onSnapShotTaken;
    /**
     * Created on the first share and shown again on later ones rather than recreated.
     */
    private ProgressDialog mProgressDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    /**
     * The id is stored under "ROUTE_ID", the same key onCreateView reads and loadDetailPlace
     * forwards.
     */
    public static TouristRouteMapFragment newInstance(String route_id) {
        TouristRouteMapFragment fragment = new TouristRouteMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ROUTE_ID",route_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(OnSnapShotTaken onSnapShotTaken) {
        this.onSnapShotTaken = onSnapShotTaken;
    }

    /**
     * Only inflates the layout and reads the route id; the map and child views are looked up
     * later, in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_route, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            route_id = bundle.getString("ROUTE_ID", "");
        }
        v = view;
        return view;
    }

    /**
     * mMap must be assigned before loadElements, which reads its view; getMapAsync runs on every
     * resume, so onMapReady redraws the route each time the fragment comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMap = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mMap.getMapAsync(this);
        loadElements();
    }

    /**
     * Dropping both map references means anything using googleMap after a pause sees null until
     * the next onMapReady.
     */
    @Override
    public void onPause(){
        super.onPause();
        mMap = null;
        googleMap = null;
    }

    /**
     * Makes the map square and stops the surrounding scroll view from stealing map gestures.
     */
    private void loadElements() {
        fl_map_container = (FrameLayout) v.findViewById(R.id.fl_map_container);
        sv_map_container = (NestedScrollView) v.findViewById(R.id.sv_map_container);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidthPixels = displayMetrics.widthPixels;

        View mapView = mMap.getView();
        ViewGroup.LayoutParams params = mapView.getLayoutParams();
        // The height is set to the screen width, so on a 1080-pixel-wide screen the map becomes
        // 1080 by 1080 pixels.
        params.height = screenWidthPixels;

        // Same child fragment as mMap, cast to WorkaroundMapFragment to reach its touch listener.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Once a touch starts on the map, the scroll view and its parents stop
                // intercepting it, so dragging pans the map instead of scrolling the page.
                sv_map_container.requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A route_id that matches no route leaves touristRoute null and sends control to the
        // default-city camera at the end.
        this.touristRoute = MyApplication.db.getTouristRouteById(route_id);
        this.googleMap = googleMap;
        // Clearing is needed because this runs again on every resume and would otherwise stack
        // duplicate polylines and markers.
        googleMap.clear();
        googleMap.setPadding(10, 10, 10, 10);
        // Without location permission this throws SecurityException; catching it lets the rest of
        // the map still draw.
        try {
            this.googleMap.setMyLocationEnabled(true);
        }catch (SecurityException e){
            e.printStackTrace();
        }

        // A style that fails to parse or a missing raw resource is only logged, and the map keeps
        // its default look.
        try {
            boolean success = this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.styles_map));
            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }

        // A fresh builder each time so the bounds reflect only the points added in this call.
        builder = new LatLngBounds.Builder();

        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning true consumes the click after zooming to level 18 on the last known
                // location; with no location yet, false lets the map run its own button behaviour.
                if(MyApplication.mLastLocation!=null){
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.mLastLocation.getLatitude(), MyApplication.mLastLocation.getLongitude()), 18);
                    googleMap.animateCamera(cu);
                    return true;
                }
                return false;
            }
        });

        if (this.touristRoute != null) {
            ArrayList<LatLng> listData = new ArrayList<>();
            PolylineOptions polylineOptions = new PolylineOptions();
            // A null polyline list counts as empty, giving a polyline with no points.
            List<TouristRoutePolyline> polylines = touristRoute.polylines == null ? new ArrayList<TouristRoutePolyline>() : touristRoute.polylines;
            // Each stored encoded segment is decoded and appended in list order, so all segments
            // become one continuous line.
            for (int j = 0, sizeJ = polylines.size(); j < sizeJ; j++){
                List<LatLng> list = TouristRoute.decodePoly(polylines.get(j).polyLine);
                for(int i = 0, sizeI = list.size(); i < sizeI;i++){
                    listData.add(list.get(i));
                }
            }
            polylineOptions.addAll(listData);
            polylineOptions.width(6);
            polylineOptions.color(context.getResources().getColor(R.color.dark_routes));
            this.googleMap.addPolyline(polylineOptions);

            this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return Methods.loadInfoWindowTouristRoute(activity, marker);
                }
            });

            this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The snippet carries the route point id set on the marker below, which is
                    // looked up as a place id; ids that are empty or match no place make the click
                    // do nothing.
                    String id = marker.getSnippet();
                    if(!TextUtils.isEmpty(id)){
                        Place place = MyApplication.db.getPlaceById(id);
                        if(place!=null){
                            loadDialogInfoMarker(place);
                        }
                    }
                }
            });

            if (this.touristRoute.touristRoutePoints != null && this.touristRoute.touristRoutePoints.size() > 0) {
                // Null entries are skipped, but still count in the size used to detect the last
                // point.
                for (TouristRoutePoint point : this.touristRoute.touristRoutePoints) {
                    if (point == null) {
                        continue;
                    }
                    // A latitude or longitude string that is not a number throws
                    // NumberFormatException here.
                    LatLng latLng = new LatLng(Double.parseDouble(point.latitude), Double.parseDouble(point.longitude));
                    BitmapDescriptor icon;

                    // Icon and default name follow point.order: with four points ordered 0 to 3,
                    // order 0 is the start, 3 the finish, and 1 and 2 waypoints.
                    if (point.order == 0) {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.location_salida);
                        // The default name is written into the loaded point object itself, so
                        // later readers of touristRoute see it too.
                        point.name = TextUtils.isEmpty(point.name) ? context.getString(R.string.salida) : point.name;
                    } else {
                        if (point.order == this.touristRoute.touristRoutePoints.size() - 1) {
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.location_finish);
                            point.name = TextUtils.isEmpty(point.name) ? context.getString(R.string.llegada) : point.name;
                        } else {
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.waypoint);
                            point.name = TextUtils.isEmpty(point.name) ? context.getString(R.string.intermedio) : point.name;
                        }
                    }

                    // With no address, the raw coordinates stand in, e.g. "40.41, -3.70".
                    point.address = TextUtils.isEmpty(point.address) ? point.latitude + ", " + point.longitude : point.address;
                    Marker marker = this.googleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .icon(icon)
                            .title(point.name + "·" + point.address)
                            .snippet(point.id)
                            .anchor(0.5f, 0.5f));
                    // Each marker position widens the bounds used to frame the whole route.
                    builder.include(marker.getPosition());
                }
                LatLngBounds bounds = builder.build();
                // Bounds without explicit view dimensions can throw if the map has not been laid
                // out yet; the failure is only printed, leaving the camera where it was.
                try {
                    this.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no points, the camera falls back to the default city centre at zoom 13.
                this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT), 13));
            }

        } else {
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT), 13));
        }
    }

    /**
     * Places with a video URL get a choice dialog; the rest go straight to the detail screen.
     */
    private void loadDialogInfoMarker(final Place place) {
        if(!TextUtils.isEmpty(place.url_video)){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_download_file);
            Methods.styleHeaderDialog(activity.getApplicationContext(), dialog);

            Button btnCancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
            Button btnAceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
            TextView tvMssg = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
            tvMssg.setText(activity.getResources().getText(R.string.do_you_want));
            tvMssg.setTypeface(MyApplication.font_light);
            btnCancelar.setTypeface(MyApplication.font_regular);
            btnAceptar.setTypeface(MyApplication.font_regular);
            btnAceptar.setText(activity.getResources().getText(R.string.ver_ficha));
            btnCancelar.setText(activity.getResources().getText(R.string.ver_video));

            // btnCancelar is labelled as the video option: it closes the dialog and asks the
            // system to open the URL as an MP4 video.
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(place.url_video), "video/mp4");
                    activity.startActivity(i);
                }
            });
            // btnAceptar is labelled as the detail option and opens the place detail screen.
            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    loadDetailPlace(place.id);
                }
            });
            // A failure to show the dialog is only printed, so the tap then has no visible effect.
            try{
                dialog.show();
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            loadDetailPlace(place.id);
        }
    }

    private void loadDetailPlace(String id) {
        DetailPlaceFragment detailPlaceFragment = new DetailPlaceFragment();
        // This fragment's own argument Bundle is reused, so it gains id_place as well, and the
        // detail fragment receives the same ROUTE_ID alongside the place id.
        Bundle bundle = getArguments();
        if(bundle==null){
            bundle = new Bundle();
        }
        bundle.putString("id_place", id);
        bundle.putString("ROUTE_ID", route_id);
        detailPlaceFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the replacement go through even after the activity saved
        // its state, at the cost that the change may not survive a restore.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, detailPlaceFragment, "detail_place_route").commitAllowingStateLoss();
    }

    /**
     * Frames every route point, waits for the camera animation to end, then captures the map.
     */
    public void shareRoute() {
        if(touristRoute==null){
            return;
        }
        // The timestamp gives each new capture a distinct file name, such as "Old
        // Town_1700000000000.png".
        final String snapshot = touristRoute.name+"_"+ System.currentTimeMillis()+".png";
        // A null builder means onMapReady has not run yet, so nothing is shared.
        if(builder != null){
            if (this.touristRoute.touristRoutePoints != null && this.touristRoute.touristRoutePoints.size() > 0) {
                for (TouristRoutePoint point : this.touristRoute.touristRoutePoints) {
                    if (point == null){
                        continue;
                    }
                    LatLng latLng = new LatLng(Double.parseDouble(point.latitude), Double.parseDouble(point.longitude));
                    // These points are already in the builder from onMapReady, so including them
                    // again leaves the bounds unchanged.
                    builder.include(latLng);
                }
            }
            LatLngBounds bounds;
            try {
                bounds = builder.build();
            } catch (IllegalStateException e) {
                // No point to frame, so the map is captured as it is shown.
                takeSnapShot(snapshot);
                return;
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 30);
            // The snapshot is taken only when the animation finishes; a cancelled animation, for
            // example one interrupted by a user gesture, shares nothing.
            googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    takeSnapShot(snapshot);
                }
                @Override
                public void onCancel() {

                }
            });
        }

    }

    /**
     * Reuses a saved snapshot file when one exists; otherwise captures the map, saves it as a PNG
     * and records its path on the route.
     */
    private void takeSnapShot(final String nameSnapShot) {
        if (touristRoute != null) {
            if (mProgressDialog != null)
                mProgressDialog.show();
            else {
                // The dialog is indeterminate and cancelable, and it is passed to the listener,
                // which handles it on the cached-file path.
                mProgressDialog = ProgressDialog.show(getContext(), null, activity.getString(R.string.sharing_route), true,
                        true);
            }
            if(!TextUtils.isEmpty(touristRoute.snapshot)){
                File file = new File(touristRoute.snapshot);
                // When the saved file still exists, the listener gets its path with a null bitmap
                // and the dialog is left showing; a missing file or missing listener falls through
                // to a new capture.
                if(file.exists() && onSnapShotTaken!= null){
                    onSnapShotTaken.onSnapShotTaken(file.getAbsolutePath(), null, mProgressDialog);
                    return;
                }
            }
            // The capture waits until the map has finished loading so the tiles appear in the
            // image.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                        Bitmap bitmap;
                        @Override
                        public void onSnapshotReady(Bitmap snapshotbmp) {
                            bitmap = snapshotbmp;
                            try {
                                // Each folder level is created separately, because mkdir makes
                                // only one directory at a time.
                                File folder = new File(Environment.getExternalStorageDirectory().toString(), MyApplication.FOLDER_FILES);
                                if (!folder.exists()) {
                                    folder.mkdir();
                                }
                                File folderRoute = new File(folder, context.getString(R.string.routes_folder));
                                if (!folderRoute.exists()) {
                                    folderRoute.mkdir();
                                }
                                // An empty .nomedia file tells media scanners to keep these
                                // snapshots out of gallery apps.
                                File f = new File(folderRoute, ".nomedia");
                                f.createNewFile();
                                File shot = new File(folderRoute, nameSnapShot);
                                FileOutputStream out = new FileOutputStream(shot);
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                } finally {
                                    out.close();
                                }
                                // Clearing the callback stops later map loads from capturing and
                                // saving again.
                                googleMap.setOnMapLoadedCallback(null);
                                /* Save snapshot in case shareRoute again needed */
                                touristRoute.snapshot = shot.getAbsolutePath();
                                MyApplication.db.updateTouristRoute(touristRoute);
                                // The listener gets the new path, the bitmap and the dialog; if
                                // any step above throws, it is not called.
                                if(onSnapShotTaken!= null){
                                    onSnapShotTaken.onSnapShotTaken(shot.getAbsolutePath(), snapshotbmp, mProgressDialog);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finally {
                                // The dialog is dismissed whether saving succeeded or failed.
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
