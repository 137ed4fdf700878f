/*
 * Runs the final step of creating a tourist route. It loads the stored route whose id arrives in
 * the arguments, shows its start, finish, distance, steps and time, lets the user edit the name
 * and description, and draws the route's polylines and point markers on a map. On every resume,
 * loadElements binds the views and wires the buttons, and only then is the map requested, so
 * onMapReady can draw from the route already loaded. Save writes the route as type 2, starts a
 * send request and opens the routes list, and a successful reply marks the routes as type 3.
 * Discard asks for confirmation, deletes a route still of type -1, and goes back.
 */
package com.norrato.smartappcity.tourist_routes.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emojis.listener.OnAsyncTaskPostListener;
import com.norrato.smartappcity.general.tasks.SendHealthyWalksRequest;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.WorkaroundMapFragment;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePoint;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePolyline;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own OnAsyncTaskPostListener through mListener, so the request started by the save
 * button is given this fragment as its listener.
 */
public class NewTouristRouteSaveFragment extends Fragment implements
        OnMapReadyCallback, OnAsyncTaskPostListener {

    private Context context;
    private AppCompatActivity activity;
    private View rootView;
    private Bundle mBundle;

    LinearLayout ll_container_map;
    SupportMapFragment mMap;
    GoogleMap googleMap;

    Button btn_save;
    Button btn_discard;

    private TextView tv_etiq_route;
    private TextView tv_etiq_start;
    private TextView tv_etiq_finish;
    private TextView tv_etiq_distance;
    private TextView tv_etiq_steps;
    private TextView tv_etiq_time;

    private TextView tv_etiq_route_data;
    private TextView tv_etiq_route_name;
    private TextView tv_etiq_route_description;
    private TextView tv_text_start;
    private TextView tv_text_finish;
    private TextView tv_text_distance;
    private TextView tv_text_time;
    private TextView tv_text_steps;

    private EditText et_route_name;
    private EditText et_route_description;

    private FragmentManager manager;

    /**
     * The route id travels in the arguments under ROUTE_ID. onCreateView reads it back, and
     * saveStateAndBack hands the same Bundle on to NewTouristRouteFragment.
     */
    public static NewTouristRouteSaveFragment newInstance(String route_id) {
        NewTouristRouteSaveFragment fragmentFirst = new NewTouristRouteSaveFragment();
        Bundle args = new Bundle();
        args.putString("ROUTE_ID", route_id);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    MyApplication app;
    ArrayList<Marker> points;
    /**
     * Created once per view in onCreateView, then added to by each onMapReady call. It is never
     * reset between resumes, so the bounds are built from every position ever included.
     */
    LatLngBounds.Builder builder;

    /**
     * Set to this in onCreate and passed to SendHealthyWalksRequest when the route is saved.
     */
    private OnAsyncTaskPostListener mListener;
    NestedScrollView sv_new_route;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used only for resources, strings and display metrics. The
        // activity reference is kept for dialogs, fragment transactions and the application
        // object.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
        mListener = this;
        manager = getActivity().getSupportFragmentManager();
    }

    private TouristRoute touristRoute;
    /**
     * Snapshot of all type-2 routes, taken in the save handler. onTaskFinishedSend walks this
     * list, so it is null until save has run.
     */
    ArrayList<TouristRoute> touristRoutes;
    String routeId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_route_save, container, false);

        // Arguments are null when the fragment is built without newInstance. In that case routeId
        // stays null and loadElements skips loading the route.
        mBundle = getArguments();
        if (mBundle != null) {
            routeId = mBundle.getString("ROUTE_ID");
        }

        rootView = view;
        points = new ArrayList<>();
        builder = LatLngBounds.builder();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before getMapAsync, so touristRoute is already read from the database when the
        // async onMapReady callback draws it. Because it runs on every resume, the route is
        // re-read and all listeners are bound again each time.
        loadElements();
        mMap = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mMap.getMapAsync(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map references are dropped while paused. onResume looks the map fragment up again
        // and requests a fresh GoogleMap.
        mMap = null;
        googleMap = null;
    }

    private void loadElements() {

        sv_new_route = (NestedScrollView) rootView.findViewById(R.id.sv_new_route);
        ll_container_map = (LinearLayout) rootView.findViewById(R.id.ll_container_map);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Map height is two thirds of the screen width. For example, a 1080 px wide screen gives a
        // 720 px tall map.
        ll_container_map.getLayoutParams().height = width * 2 / 3;

        btn_save = (Button) rootView.findViewById(R.id.btn_save);
        btn_discard = (Button) rootView.findViewById(R.id.btn_discard);
        tv_text_start = (TextView) rootView.findViewById(R.id.tv_text_start);
        tv_text_finish = (TextView) rootView.findViewById(R.id.tv_text_finish);
        tv_text_distance = (TextView) rootView.findViewById(R.id.tv_text_distance);
        tv_text_time = (TextView) rootView.findViewById(R.id.tv_text_time);
        tv_text_steps = (TextView) rootView.findViewById(R.id.tv_text_steps);

        tv_etiq_route = (TextView) rootView.findViewById(R.id.tv_etiq_route);
        tv_etiq_start = (TextView) rootView.findViewById(R.id.tv_etiq_start);
        tv_etiq_finish = (TextView) rootView.findViewById(R.id.tv_etiq_finish);
        tv_etiq_distance = (TextView) rootView.findViewById(R.id.tv_etiq_distance);
        tv_etiq_steps = (TextView) rootView.findViewById(R.id.tv_etiq_steps);
        tv_etiq_time = (TextView) rootView.findViewById(R.id.tv_etiq_time);
        tv_etiq_route_data = (TextView) rootView.findViewById(R.id.tv_etiq_route_data);
        tv_etiq_route_name = (TextView) rootView.findViewById(R.id.tv_etiq_route_name);
        tv_etiq_route_description = (TextView) rootView.findViewById(R.id.tv_etiq_route_description);

        tv_text_start.setTypeface(MyApplication.font_num_light);
        tv_text_finish.setTypeface(MyApplication.font_num_light);
        tv_text_distance.setTypeface(MyApplication.font_num_light);
        tv_text_time.setTypeface(MyApplication.font_num_light);
        tv_text_steps.setTypeface(MyApplication.font_num_light);

        tv_etiq_route.setTypeface(MyApplication.font_regular);
        tv_etiq_start.setTypeface(MyApplication.font_regular);
        tv_etiq_finish.setTypeface(MyApplication.font_regular);
        tv_etiq_distance.setTypeface(MyApplication.font_regular);
        tv_etiq_steps.setTypeface(MyApplication.font_regular);
        tv_etiq_time.setTypeface(MyApplication.font_regular);
        tv_etiq_route_data.setTypeface(MyApplication.font_regular);
        tv_etiq_route_name.setTypeface(MyApplication.font_light);
        tv_etiq_route_description.setTypeface(MyApplication.font_light);

        et_route_name = (EditText) rootView.findViewById(R.id.et_route_name);
        et_route_description = (EditText) rootView.findViewById(R.id.et_route_description);

        et_route_name.setTypeface(MyApplication.font_light);
        et_route_name.setError(null);
        et_route_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Handles the editor action only when the action id equals the field's id or
                // IME_NULL (the Enter key). It then validates the name and returns true to consume
                // the event; any other action falls through to the default handling.
                if (id == R.id.et_route_name || id == EditorInfo.IME_NULL) {
                    validateFields();
                    return true;
                }
                return false;
            }
        });

        et_route_description.setTypeface(MyApplication.font_light);
        et_route_description.setError(null);
        et_route_description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_descripcion || id == EditorInfo.IME_NULL) {
                    validateFields();
                    return true;
                }
                return false;
            }
        });

        // Buttons and the map touch listener are wired only when routeId is non-empty and the
        // route exists. Otherwise the fields stay blank and neither button does anything.
        if (!TextUtils.isEmpty(routeId)) {
            touristRoute = MyApplication.db.getTouristRouteById(routeId);

            if (touristRoute != null) {
                tv_text_start.setText(touristRoute.start_id);
                tv_text_finish.setText(touristRoute.finish_id);
                tv_text_distance.setText(touristRoute.getDistanceFormatted(context));
                tv_text_steps.setText(touristRoute.steps);
                tv_text_time.setText(touristRoute.getDurationFormatted(context));

                et_route_name.setText(touristRoute.name);
                et_route_description.setText(touristRoute.description);

                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (validateFields()) {

                            Methods.sendStatistics("Paseos_add", null);

                            // Order is the count of stored type-2 routes, read before
                            // updateTouristRoute writes this one. For example, with 4 type-2
                            // routes already stored, this route gets order 4.
                            touristRoute.type_id = 2;
                            touristRoute.name = et_route_name.getText().toString();
                            touristRoute.description = et_route_description.getText().toString();
                            touristRoute.order = MyApplication.db.getTouristRoutesSize(2);
                            MyApplication.db.updateTouristRoute(touristRoute);

                            // Read after the update, so the snapshot includes the route just
                            // saved. onTaskFinishedSend later marks every route in it.
                            touristRoutes = MyApplication.db.getTouristRoutes(2);
                            new SendHealthyWalksRequest(app, "post_healthy_walk", mListener, true);

                            MyApplication.TAG_ACTIVE_FRAGMENT = "list_tourist_routes_routes";
                            TouristRoutesFragment fragment = TouristRoutesFragment.newInstance(2, false);
                            // commitAllowingStateLoss lets the replacement go ahead even if the
                            // activity state has already been saved, at the cost of the
                            // transaction possibly being lost on restore.
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "list_tourist_routes_routes").commitAllowingStateLoss();
                        }
                    }
                });

                btn_discard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadDialogDescartar();
                    }
                });

                // The map fragment in fragment_new_route_save must be a WorkaroundMapFragment for
                // this cast to succeed. Touching the map stops the scroll view from intercepting
                // the gesture, so a drag pans the map instead of scrolling the page.
                WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        sv_new_route.requestDisallowInterceptTouchEvent(true);
                    }
                });
            }
        }
    }

    private boolean validateFields() {
        // The first check catches empty text. The trimmed check also rejects a name made only of
        // spaces, such as "   ", and shows an error on the field.
        if (TextUtils.isEmpty(et_route_name.getText()) || TextUtils.isEmpty(et_route_name.getText().toString().trim())) {
            et_route_name.setError(context.getString(R.string.new_walk_name));
            return false;
        }
        return true;
    }

    /**
     * Reuses the dialog_download_file layout and replaces its message and button labels with the
     * discard question and yes/no.
     */
    public void loadDialogDescartar() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);

        Methods.styleHeaderDialog(context, dialog);

        Button btn_cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);

        tv_mensaje_publica.setText(context.getResources().getText(R.string.route_discard));

        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Marks the shared arguments Bundle, the same object that saveStateAndBack passes
                // on to NewTouristRouteFragment.
                if (mBundle != null) {
                    mBundle.putBoolean("DISCARD", true);
                }

                // Only a route still of type -1 is deleted, together with its points and
                // polylines. A route already stored with another type, such as 2 after saving, is
                // kept.
                if (MyApplication.db != null && touristRoute != null && touristRoute.type_id == -1) {
                    MyApplication.db.deleteHealthyRoute(routeId);
                    MyApplication.db.deleteHealthyRoutePoints(routeId);
                    MyApplication.db.deleteHealthyRoutePolylines(routeId);
                }
                MyApplication.onBackPressed((MainActivity) activity, activity.getBaseContext());
            }
        });

        dialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        try {
            // Throws SecurityException when location permission is missing. It is caught, and the
            // map keeps working without the my-location layer.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        try {
            // If the style fails to parse or the resource is missing, the error is logged and the
            // map keeps its default style.
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.styles_map));
            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // With no known last location it returns false, letting the map's default
                // my-location button behaviour run. Otherwise it animates to that location at zoom
                // 18 and consumes the click.
                if (MyApplication.mLastLocation != null) {
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.mLastLocation.getLatitude(),
                                    MyApplication.mLastLocation.getLongitude()), 18);
                    googleMap.animateCamera(center);
                    return true;
                }
                return false;
            }
        });

        if (touristRoute != null) {

            ArrayList<LatLng> points = new ArrayList<>();

            PolylineOptions polylineOptions = new PolylineOptions();

            // Null polylines are treated as an empty list, which draws an empty line.
            ArrayList<TouristRoutePolyline> routePolylines = touristRoute.polylines != null ? touristRoute.polylines : new ArrayList<TouristRoutePolyline>();

            int size = routePolylines.size();
            for (int i = 0; i < size; i++) {

                String polyline = routePolylines.get(i).polyLine;

                // Decoded points from every segment are appended to one list, so all segments are
                // drawn as one continuous line. For example, segments of 3 and 4 points give a
                // single 7-point polyline.
                List<LatLng> pointsPoly = TouristRoute.decodePoly(polyline);
                int tamPoly = pointsPoly.size();
                for (int j = 0; j < tamPoly; j++) {
                    LatLng position = pointsPoly.get(j);
                    points.add(position);
                }
            }

            polylineOptions.addAll(points);
            polylineOptions.width(6);
            polylineOptions.color(context.getResources().getColor(R.color.dark_routes));

            googleMap.addPolyline(polylineOptions);

            // Returning null from getInfoWindow keeps the map's default window frame, filled with
            // the contents built by Methods.loadInfoWindowRoute.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoContents(Marker marker) {
                    return Methods.loadInfoWindowRoute(activity, marker);
                }

                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }
            });

            if (touristRoute.touristRoutePoints != null && touristRoute.touristRoutePoints.size() > 0) {

                for (TouristRoutePoint touristPoint : touristRoute.touristRoutePoints) {

                    if (touristPoint != null) {
                        // Coordinates are stored as strings, so they must parse with
                        // Double.parseDouble.
                        LatLng position = new LatLng(Double.parseDouble(touristPoint.latitude), Double.parseDouble(touristPoint.longitude));
                        BitmapDescriptor icon;
                        // The icon is chosen by each point's order field, not its position in the
                        // list. With 5 points, order 0 gets the start icon, order 4 gets the
                        // finish icon, and orders 1 to 3 get waypoints.
                        if (touristPoint.order == 0) {
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.location_salida);
                        } else if (touristPoint.order == (touristRoute.touristRoutePoints.size()-1)) {
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.location_finish);
                        } else {
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.waypoint);
                        }

                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(position)
                                .icon(icon)
                                .title(touristPoint.name)
                                .snippet(touristPoint.address)
                                .anchor(0.5f, 0.5f));

                        // Each marker's position extends the bounds used to frame the camera
                        // below.
                        builder.include(marker.getPosition());
                    }
                }

                LatLngBounds bounds = builder.build();
                // Padding of 10 px on each side of the map plus 20 px inside the bounds. An
                // exception from the camera update is printed, and the camera stays where it was.
                try {
                    googleMap.setPadding(10, 10, 10, 10);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A route without points, or no route at all, centres on the default city
                // coordinates at zoom 13.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT), 13));
            }
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT), 13));
        }
    }

    /**
     * Called from outside this class. The null checks cover a call made before loadElements has
     * bound the fields or loaded a route. Edits are stored without validation and without changing
     * type_id, then NewTouristRouteFragment replaces this one with the same arguments Bundle.
     */
    public void saveStateAndBack() {
        if (touristRoute != null && et_route_name != null && et_route_description != null) {
            touristRoute.name = et_route_name.getText().toString();
            touristRoute.description = et_route_description.getText().toString();
            MyApplication.db.updateTouristRoute(touristRoute);
        }

        MyApplication.TAG_ACTIVE_FRAGMENT = "add_tourist_route";
        NewTouristRouteFragment newRouteFragment = new NewTouristRouteFragment();
        newRouteFragment.setArguments(mBundle);
        manager.beginTransaction().replace(R.id.container, newRouteFragment, "add_tourist_route").commitAllowingStateLoss();
    }

    @Override
    public void onTaskFinishedSend(String json, String tag) {
        try {
            JSONObject jsonObjectMain = new JSONObject(json);

            JSONObject jsonObject = jsonObjectMain.getJSONObject("result");

            if (!jsonObject.getBoolean("save")) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        for (TouristRoute touristRoute : touristRoutes) {
            touristRoute.type_id = 3;
            MyApplication.db.updateTouristRoute(touristRoute);
        }
    }

    @Override
    public void onTaskFinishedShare(String json, String tag) {
        //NOTHING
    }
}
