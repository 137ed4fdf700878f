/*
 * Shows a single place on an embedded Google map. The place id arrives as a fragment argument, and
 * each time the fragment resumes it finds the child map fragment, sizes it and requests the map
 * asynchronously. When the map is ready, onMapReady loads the place and its thematic from
 * MyApplication.db, styles the map, adds one marker with a custom info window built by
 * loadInfoWindowPlace, and opens that window. Without a place it centres on the app's default
 * city. onPause drops the map references, so every resume goes through the lookup and onMapReady
 * again.
 */
package com.norrato.smartappcity.places.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.WorkaroundMapFragment;
import com.norrato.smartappcity.places.models.Place;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class MapPlaceFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Child map fragment from the layout; it is set in onResume and cleared in onPause, so it is
     * non-null only between those two calls.
     */
    SupportMapFragment mMap;
    /**
     * Map handed over in onMapReady; like mMap, it is nulled on pause.
     */
    GoogleMap googleMap;
    LatLngBounds.Builder builder;

    private Context context;
    private AppCompatActivity activity;
    private View rootView;
    private String place_id;
    private Place place;
    private Thematic thematic;
    private NestedScrollView sv_map_container;
    private FrameLayout fl_map_container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context, used for resources and the map style. The cast on the next line
        // needs the host activity to be an AppCompatActivity, or it throws ClassCastException.
        context = getActivity().getApplicationContext();
        activity = ((AppCompatActivity) getActivity());
    }

    /**
     * Factory that stores the place id under the "ID" key, which onCreateView reads back.
     */
    public static MapPlaceFragment newInstance(String id) {
        MapPlaceFragment frag = new MapPlaceFragment();
        Bundle args = new Bundle();
        args.putString("ID", id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_route, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // A missing "ID" entry yields an empty id, and without any arguments place_id stays
            // null. If the database lookup in onMapReady then returns null, the map falls back to
            // the default city.
            place_id = args.getString("ID", "");
        }
        rootView = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map fragment is looked up on every resume because onPause clears mMap. It must be
        // set before loadElements, which reads its view to resize it.
        mMap = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // Each resume requests the map again, so onMapReady runs once per resume and rebuilds the
        // marker.
        mMap.getMapAsync(this);
        loadElements();
    }

    @Override
    public void onPause() {
        super.onPause();

        mMap = null;
        googleMap = null;
    }

    private void loadElements() {
        fl_map_container = rootView.findViewById(R.id.fl_map_container);
        sv_map_container = rootView.findViewById(R.id.sv_map_container);

        // The height comes from the screen width, so the map is as tall as the screen is wide, for
        // example 1080 px on a screen 1080 pixels wide.
        int height = context.getResources().getDisplayMetrics().widthPixels;
        mMap.getView().getLayoutParams().height = height;

        // The same child fragment is cast to WorkaroundMapFragment to reach its touch callback; if
        // the layout declares another class for R.id.map, this cast throws ClassCastException.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // Stops the enclosing NestedScrollView from taking over the gesture, so dragging
                // inside the map pans the map instead of scrolling the page.
                sv_map_container.requestDisallowInterceptTouchEvent(true);
            }
        });

    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Place and thematic are loaded only once the map is ready, and kept in fields that
        // loadInfoWindowPlace reads later whenever the info window is drawn.
        place = MyApplication.db.getPlaceById(place_id);
        if (place != null) {
            thematic = MyApplication.db.getThematicById(place.thematic_id);
        }

        this.googleMap = googleMap;

        googleMap.setPadding(10, 10, 10, 10);

        //check if user has given permission to know his location
        try {
            // Throws SecurityException when location permission has not been granted; catching it
            // lets the rest of the map setup continue without the location layer.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.

            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            context, R.raw.styles_map));

            // setMapStyle returns false when the JSON cannot be parsed, whereas a missing resource
            // throws NotFoundException, which is caught below.
            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }

        this.builder = new LatLngBounds.Builder();

        // Returning true consumes the click and replaces the default behaviour with an animation
        // to the last known location at zoom 18. Returning false when no location is known lets
        // the map handle the button itself.
        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (MyApplication.mLastLocation != null) {
                    LatLng latLng = new LatLng(MyApplication.mLastLocation.getLatitude(), MyApplication.mLastLocation.getLongitude());
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18);
                    googleMap.animateCamera(cameraUpdate);
                    return true;
                }
                return false;
            }
        });


        if (place != null) {
            // Coordinates are stored as strings and are parsed only after validateLocation accepts
            // them. If a place exists but fails validation, no marker is added and the camera is
            // not moved.
            if (Methods.validateLocation(place.latitude, place.longitude)) {
                if (googleMap != null) {
                    // Removes any existing markers so the map shows only this place's marker.
                    googleMap.clear();
                    LatLng latLng = new LatLng(Double.parseDouble(place.latitude), Double.parseDouble(place.longitude));
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);
                    // The title joins name and address with "|" and the snippet holds the phone,
                    // but the custom window below reads the place field instead of these marker
                    // values.
                    Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(icon).title(place.title + "|" + place.address).snippet(place.phone));
                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker arg0) {
                            // Returning null from getInfoWindow makes the map keep its default
                            // window frame and ask getInfoContents for the inner content.
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker arg1) {
                            return loadInfoWindowPlace();
                        }
                    });

                    // moveCamera jumps to zoom 14 without animation, unlike the animated fallback
                    // below, and the info window is opened afterwards.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                    marker.showInfoWindow();
                }
            }
        } else {
            // Without a place, the camera animates to the default city coordinates at zoom 13.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT), 13));
        }


    }

    /**
     * Builds the info window contents from the place and thematic fields set in onMapReady, not
     * from the marker passed to the adapter.
     */
    private View loadInfoWindowPlace() {
        View view = activity.getLayoutInflater().inflate(R.layout.map_item_place, null);
        TextView tv_thematic = view.findViewById(R.id.tv_thematic);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_etiq_address = view.findViewById(R.id.tv_etiq_address);
        TextView tv_address = view.findViewById(R.id.tv_address);
        TextView tv_etiq_telefono = view.findViewById(R.id.tv_etiq_telefono);
        TextView tv_telefono = view.findViewById(R.id.tv_telefono);


        tv_thematic.setTypeface(MyApplication.font_light);
        tv_name.setTypeface(MyApplication.font_light);
        tv_etiq_address.setTypeface(MyApplication.font_regular);
        tv_address.setTypeface(MyApplication.font_light);
        tv_etiq_telefono.setTypeface(MyApplication.font_regular);
        tv_telefono.setTypeface(MyApplication.font_light);

        // The thematic name and place title are upper-cased with the device locale.
        tv_thematic.setText(thematic.title.toUpperCase(Locale.getDefault()));
        tv_name.setText(place.title.toUpperCase(Locale.getDefault()));
        // StringUtils.capitalize upper-cases only the first character and returns null for a null
        // address; the address row is then hidden below when the address is null or empty.
        tv_address.setText(StringUtils.capitalize(place.address));

        // The phone row is shown only for a non-null, non-empty phone, formatted by
        // Methods.formatPhone.
        if (place.phone != null && !place.phone.equalsIgnoreCase("")) {
            tv_telefono.setVisibility(View.VISIBLE);
            tv_telefono.setText(Methods.formatPhone(place.phone));
        } else
            tv_telefono.setVisibility(View.GONE);

        if (place.address != null && !place.address.equalsIgnoreCase("")) {
            tv_address.setVisibility(View.VISIBLE);
        } else
            tv_address.setVisibility(View.GONE);

        return view;

    }


}
