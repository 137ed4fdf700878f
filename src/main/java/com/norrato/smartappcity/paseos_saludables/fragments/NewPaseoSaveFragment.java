/*
 * Shows one recorded walking route, loaded from the app database by the id passed in the
 * arguments, so the user can name it and then save or discard it. onCreate caches the activity and
 * application, onCreateView reads the id, and onResume fills the views and wires the buttons
 * before asking for the map, so the route is already loaded when onMapReady draws its decoded
 * polylines and point markers. Save checks the name, stores the route as type 2, sends every
 * type-2 route to the server and opens the routes list. A reply with result.save true then marks
 * those routes type 3. Discard deletes a type -1 route's data and goes back.
 */
package com.norrato.smartappcity.paseos_saludables.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own task listener: the same instance passed to the send request receives the server
 * reply in onTaskFinishedSend.
 */
public class NewPaseoSaveFragment extends Fragment implements OnMapReadyCallback, OnAsyncTaskPostListener {

    private Context context;
    private AppCompatActivity activity;
    private Bundle mBundle;

    /**
     * Both map references are cleared in onPause and obtained again on each onResume.
     */
    SupportMapFragment mMap;
    GoogleMap googleMap;

    LinearLayout ll_container_map;
    NestedScrollView sv_new_route;
    Button btn_save, btn_discard;

    MyApplication app;
    /**
     * Taken from the "ROUTE_ID" argument; when it is empty nothing is loaded and the save and
     * discard buttons get no listeners.
     */
    String routeId;

    /**
     * Null when routeId is empty or the database has no route with that id; onMapReady then only
     * centres on the default city.
     */
    private Route route;
    /**
     * Every type-2 route read just before sending; the reply handler walks this same list, so it
     * must be filled before the request goes out.
     */
    ArrayList<Route> routes;
    ArrayList<Marker> points;
    /**
     * Collects marker positions for the camera bounds. It is created only in onCreateView, so a
     * later resume adds the same positions again and leaves the bounds unchanged.
     */
    LatLngBounds.Builder builder;

    private FragmentManager manager;

    /**
     * Points at this fragment and is what the send request reports back to.
     */
    private OnAsyncTaskPostListener mListener;

    private TextView tv_text_start, tv_text_finish, tv_text_distance, tv_text_time, tv_text_steps;
    private TextView tv_etiq_route, tv_etiq_start, tv_etiq_finish, tv_etiq_distance, tv_etiq_steps, tv_etiq_time, tv_etiq_route_data,
            tv_etiq_route_name, tv_etiq_route_description;
    private EditText et_route_name, et_route_description;

    private View rootView;

    /**
     * The arguments Bundle made here is the one that later gets the DISCARD flag and is handed on
     * to NewPaseoFragment.
     */
    public static NewPaseoSaveFragment newInstance(String id) {
        NewPaseoSaveFragment f = new NewPaseoSaveFragment();
        Bundle b = new Bundle();
        b.putString("ROUTE_ID", id);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context supplies resources and strings. The cast below needs the host to
        // be an AppCompatActivity.
        context = getActivity().getApplicationContext();
        activity = ((AppCompatActivity) getActivity());
        app = (MyApplication) activity.getApplication();
        mListener = this;

        // The activity's fragment manager; saveStateAndBack replaces the container through it.
        manager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_route_save, container, false);
        // Keeps the arguments object itself, not a copy, so later writes to mBundle change this
        // fragment's arguments.
        mBundle = this.getArguments();
        if (mBundle != null)
            routeId = mBundle.getString("ROUTE_ID");
        rootView = view;
        points = new ArrayList<>();
        builder = LatLngBounds.builder();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before getMapAsync so that route is set when onMapReady fires. It runs on every
        // resume, so the fields are refilled from the database each time.
        loadElements();
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        mMap.getMapAsync(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the map references while paused; onResume looks them up again and requests a new
        // map callback.
        mMap = null;
        googleMap = null;
    }

    private void loadElements() {
        sv_new_route = rootView.findViewById(R.id.sv_new_route);
        ll_container_map = rootView.findViewById(R.id.ll_container_map);
        // Sets the map container height to two thirds of the screen width, e.g. 1080 px wide gives
        // 720 px.
        int w = context.getResources().getDisplayMetrics().widthPixels;
        ll_container_map.getLayoutParams().height = (w * 2) / 3; // map container is 2/3 of the screen width high

        btn_save = rootView.findViewById(R.id.btn_save);
        btn_discard = rootView.findViewById(R.id.btn_discard);
        tv_text_start = rootView.findViewById(R.id.tv_text_start);
        tv_text_finish = rootView.findViewById(R.id.tv_text_finish);
        tv_text_distance = rootView.findViewById(R.id.tv_text_distance);
        tv_text_time = rootView.findViewById(R.id.tv_text_time);
        tv_text_steps = rootView.findViewById(R.id.tv_text_steps);

        tv_etiq_route = rootView.findViewById(R.id.tv_etiq_route);
        tv_etiq_start = rootView.findViewById(R.id.tv_etiq_start);
        tv_etiq_finish = rootView.findViewById(R.id.tv_etiq_finish);
        tv_etiq_distance = rootView.findViewById(R.id.tv_etiq_distance);
        tv_etiq_steps = rootView.findViewById(R.id.tv_etiq_steps);
        tv_etiq_time = rootView.findViewById(R.id.tv_etiq_time);
        tv_etiq_route_data = rootView.findViewById(R.id.tv_etiq_route_data);
        tv_etiq_route_name = rootView.findViewById(R.id.tv_etiq_route_name);
        tv_etiq_route_description = rootView.findViewById(R.id.tv_etiq_route_description);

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

        et_route_name = rootView.findViewById(R.id.et_route_name);
        et_route_description = rootView.findViewById(R.id.et_route_description);

        et_route_name.setTypeface(MyApplication.font_light);
        et_route_name.setError(null);
        et_route_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Validates the name when the action id equals this field's resource id or is
                // IME_NULL (a plain Enter key), and consumes the event. Any other action falls
                // through to default handling.
                if (actionId == R.id.et_route_name || actionId == EditorInfo.IME_NULL) {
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
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same handling as the name field, but it still validates only the name; the
                // description has no check of its own.
                if (actionId == R.id.et_descripcion || actionId == EditorInfo.IME_NULL) {
                    validateFields();
                    return true;
                }
                return false;
            }
        });


        // Buttons and the map touch listener are wired only when the route exists, so a missing
        // route leaves a read-only screen.
        if (!TextUtils.isEmpty(routeId)) {
            route = MyApplication.db.getHealthyRouteById(routeId);
            if (route != null) {
                tv_text_start.setText(route.start);
                tv_text_finish.setText(route.finish);
                tv_text_distance.setText(route.getDistanceFormatted(context));
                tv_text_steps.setText(route.steps);
                tv_text_time.setText(route.getDurationFormatted(context));
                et_route_name.setText(route.name);
                et_route_description.setText(route.description);

                btn_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (validateFields()) {
                            Methods.sendStatistics("Paseos_add", null);

                            // Type 2 marks a route saved by the user. Its order is the count of
                            // type-2 routes read before this update, e.g. three existing routes
                            // give order 3, which places it last.
                            route.type_id = 2;
                            route.name = et_route_name.getText().toString();
                            route.description = et_route_description.getText().toString();
                            route.order = MyApplication.db.getHealthyRoutesSize(2);
                            //save locally
                            MyApplication.db.updateHealthyRoute(route);

                            // Reloads the whole type-2 set, including the route just updated,
                            // because the request sends all of them at once. The list is kept for
                            // the reply handler.
                            routes = MyApplication.db.getHealthyRoutes(2);
                            //send to the server
                            SendHealthyWalksRequest request = new SendHealthyWalksRequest(app, "post_healthy_walk", mListener, true);
                            request.sendHealthyWalk(activity, routes);

                            // The active-fragment tag is set before the swap.
                            // commitAllowingStateLoss lets the replace go ahead even after the
                            // activity state has been saved.
                            MyApplication.TAG_ACTIVE_FRAGMENT = "paseos_saludables_routes";
                            RoutesFragment fragment = RoutesFragment.newInstance(2, false);
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.container, fragment, "paseos_saludables_routes").commitAllowingStateLoss();
                        }
                    }
                });

                btn_discard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDialogDescartar();
                    }
                });

                // The map fragment in the layout must be a WorkaroundMapFragment. Touching the map
                // stops the scroll view from taking the gesture, so drags pan the map instead of
                // scrolling.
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
        // Rejects an empty or whitespace-only name such as "   ", shows an error on the field and
        // returns false; any other text passes.
        if (TextUtils.isEmpty(et_route_name.getText()) || TextUtils.isEmpty(et_route_name.getText().toString().trim())) {
            et_route_name.setError(context.getString(R.string.new_walk_name));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reuses a generic two-button dialog layout with the discard message: "no" only closes it, and
     * "yes" discards.
     */
    public void loadDialogDescartar() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);

        Methods.styleHeaderDialog(context, dialog);
        Button btn_cancelar = dialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = dialog.findViewById(R.id.btn_aceptar);

        TextView tv_mensaje_publica = dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(context.getResources().getText(R.string.route_discard));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        // Buttons text
        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        //Listeners buttons
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags DISCARD in the shared arguments for NewPaseoFragment. Route, points and
                // polylines are deleted only when type_id is -1; saved routes of other types are
                // kept. Going back needs a MainActivity host.
                dialog.dismiss();
                // register that the newRoute fragment has to discard the route and delete it from the device
                if (mBundle != null)
                    mBundle.putBoolean("DISCARD", true);
                if (MyApplication.db != null && route != null)
                    if (route.type_id == -1) {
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
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        try {
            // Throws SecurityException without location permission; it is caught so the route is
            // still drawn.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // A failed style parse or a missing raw resource is only logged, and the map keeps its
        // default style.
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            context, R.raw.styles_map));

            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }

        // Zooms to the last known location at level 18. Returning false when no location is known
        // lets the map use its default behaviour.
        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (MyApplication.mLastLocation != null) {
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.mLastLocation.getLatitude(),
                                    MyApplication.mLastLocation.getLongitude()), 18.0f);
                    googleMap.animateCamera(center);
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (route != null) {
            // Decodes every stored polyline and joins their points in order into one list, drawn
            // as a single line; null polylines give an empty line.
            ArrayList<LatLng> list = new ArrayList<>();
            PolylineOptions polylineOptions = new PolylineOptions();
            ArrayList<RoutePolyline> routePolylines;
            if (route.polylines == null)
                routePolylines = new ArrayList<>();
            else
                routePolylines = route.polylines;
            int size = routePolylines.size();
            for (int i = 0; i < size; i++) {
                RoutePolyline aRoutePolyline = routePolylines.get(i);
                List<LatLng> decodedPath = Route.decodePoly(aRoutePolyline.polyLine);
                int decodedPathSize = decodedPath.size();
                for (int o = 0; o < decodedPathSize; o++) {
                    LatLng aLatLng = decodedPath.get(o);
                    list.add(aLatLng);
                }
            }
            polylineOptions.addAll(list);
            polylineOptions.width(6);
            int color = context.getResources().getColor(R.color.dark_green);
            polylineOptions.color(color);
            googleMap.addPolyline(polylineOptions);
            // getInfoWindow returns null, so the default window frame is kept and only its
            // contents come from loadInfoWindowRoute.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoContents(Marker arg0) {
                    return Methods.loadInfoWindowRoute(activity, arg0);
                }

                @Override
                public View getInfoWindow(Marker arg0) {
                    return null;
                }
            });

            // The icon is chosen by each point's order field: 0 is the start, size-1 the finish,
            // anything else a waypoint. With four points, orders 0,1,2,3 give start, waypoint,
            // waypoint, finish. Coordinates are stored as strings and parsed here.
            if (route.routePoints != null && route.routePoints.size() > 0) {
                for (RoutePoint aRoutePoint : route.routePoints) {
                    if (aRoutePoint != null) {
                        LatLng latLng = new LatLng(Double.parseDouble(aRoutePoint.latitude), Double.parseDouble(aRoutePoint.longitude));
                        BitmapDescriptor icon = null;
                        if (aRoutePoint.order == 0)
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.location_salida);
                        else if (aRoutePoint.order == route.routePoints.size() - 1)
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.location_finish);
                        else
                            icon = BitmapDescriptorFactory.fromResource(R.drawable.waypoint);
                        Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(icon)
                                .title(aRoutePoint.name)
                                .snippet(aRoutePoint.address)
                                .anchor(0.5f, 0.5f));
                        builder.include(marker.getPosition());
                    }
                }

                LatLngBounds bounds = builder.build();
                try {
                    // The 10 px map padding plus the 20 px bounds padding keep edge markers
                    // visible. The try catches the exception newLatLngBounds can raise before the
                    // map has been laid out.
                    googleMap.setPadding(10, 10, 10, 10);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A route with no points falls back to the default city at zoom 13, the same view
                // used when no route was loaded.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT), 13.0f));
            }
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT), 13.0f));
        }
    }

    /**
     * Stores the typed name and description without validation and without changing the route
     * type. It then reopens NewPaseoFragment with the same arguments, which still carry ROUTE_ID.
     */
    public void saveStateAndBack() {
        if (route != null && et_route_name != null && et_route_description != null) {
            route.name = et_route_name.getText().toString();
            route.description = et_route_description.getText().toString();
            MyApplication.db.updateHealthyRoute(route);
        }
        MyApplication.TAG_ACTIVE_FRAGMENT = "add_paseos_saludables";
        Fragment fragment = new NewPaseoFragment();
        fragment.setArguments(mBundle);
        FragmentTransaction ft = this.manager.beginTransaction();
        ft.replace(R.id.container, fragment, "add_paseos_saludables").commitAllowingStateLoss();
    }

    @Override
    public void onTaskFinishedSend(String s, String tag) {
        try {
            // Expects a reply of the form {"result":{"save":true}}. A false value or any parse
            // error leaves the local routes unchanged.
            JSONObject jsonObj = new JSONObject(s);
            JSONObject jsonObject2 = jsonObj.getJSONObject("result");
            boolean save = jsonObject2.getBoolean("save");
            if (!save)
                return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Marks each route from the sent snapshot as type 3 and writes it back, including routes
        // that were type 2 before this screen.
        for (Route aRoute : routes) {
            aRoute.type_id = 3;
            MyApplication.db.updateHealthyRoute(aRoute);
        }
    }

    @Override
    public void onTaskFinishedShare(String s, String tag) {

    }
}
