/*
 * Lets the user build a walking route on a map. Long-pressing the map adds up to 25 points, and
 * each one is reverse-geocoded in the background. The points are listed in a draggable
 * RecyclerView, where they can be reordered, deleted or tapped to focus the map. The shared
 * markers list holds the route order: position 0 is the start and the last position is the finish,
 * and the methods that reorder or delete points re-derive each marker's tag and icon from its
 * index. With two or more points, the generate button builds a Directions request, fetches it
 * through GetRouteTask, stores the resulting Route in the database and opens the save screen. When
 * a ROUTE_ID argument is given, the stored route is drawn once the map is ready, and a fixed chain
 * of first-use tutorial prompts runs on top.
 */
package com.norrato.smartappcity.paseos_saludables.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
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
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.listener.DeletePointListener;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.OnMarkerPositionChanged;
import com.norrato.smartappcity.general.listener.TouchPointListener;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.general.views.WorkaroundMapFragment;
import com.norrato.smartappcity.paseos_saludables.adapter.NewPaseoAdapter;
import com.norrato.smartappcity.paseos_saludables.listener.OnRouteCalculatedListener;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;
import com.norrato.smartappcity.paseos_saludables.tasks.GetRouteTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Acts as its own listener for the adapter (point delete, point touch, reorder, tooltip loaded),
 * for GetRouteTask (task finished, route calculated) and for the map fragment, so all of these
 * callbacks mutate the same fields below.
 */
public class NewPaseoFragment extends Fragment implements OnMapReadyCallback, DeletePointListener, OnAsyncTaskListener, TouchPointListener, OnRouteCalculatedListener, OnToolipLoaded, OnMarkerPositionChanged {

    /**
     * Points to this fragment; it is handed to NewPaseoAdapter so a row's delete action reaches
     * clickDeletePoint.
     */
    DeletePointListener mListener;
    /**
     * Fragment arguments, or an empty Bundle when none were given, so the discard path in
     * loadDialogClearRoute always has a bundle to write DISCARD into.
     */
    private Bundle mBundle;

    private AppCompatActivity activity;
    private Context context;
    private FragmentManager manager;

    View rootView;

    SupportMapFragment mMap;
    /**
     * Set in onMapReady and cleared in onPause; callbacks that touch the map check it for null
     * first, because they can fire while the fragment is paused.
     */
    GoogleMap googleMap;

    NestedScrollView sv_new_route;
    Geocoder geoCoder;
    /**
     * Hold the last long-pressed position as strings; they are parsed straight back into a LatLng
     * for the new marker.
     */
    String latitude, longitude;
    OnAsyncTaskListener mListenerTask;
    OnRouteCalculatedListener mOnRouteCalculated;
    LinearLayout ll_container_map;

    /**
     * Ordered route points: index i is also marker i's tag and its position in the adapter list.
     * Index 0 uses the start icon, the last index the finish icon, and any index in between the
     * waypoint icon.
     */
    ArrayList<Marker> markers;
    /**
     * Accumulates every marker position for camera framing; it is rebuilt from scratch when the
     * adapter reports a new order.
     */
    LatLngBounds.Builder builder;

    RecyclerView rv_points;
    NewPaseoAdapter mAdapter;

    /**
     * Upper bound checked on every long-press; once markers holds 25 entries, the no-more-points
     * dialog is shown instead.
     */
    final int MAX_POINTS_ROUTE = 25;
    ScaleInAnimationAdapter scaleAdapter;
    /**
     * Route being edited or just calculated: it is loaded from the database when routeId is set
     * and replaced by whatever onRouteCalculated receives.
     */
    private Route newRoute;

    Button btn_generar;

    private MenuItem menu_restart;

    private Bundle mSavedInstanceState;

    /**
     * Id read from the ROUTE_ID argument; when empty, the fragment starts a new route instead of
     * editing one.
     */
    private String routeId;

    public NewPaseoFragment() {
        //Required default public constructor
    }

    /**
     * Captures the application context, points the three listener fields at this fragment and
     * creates a Geocoder for the device locale before any view exists, so the later tasks can use
     * them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedInstanceState = savedInstanceState;

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        manager = getActivity().getSupportFragmentManager();
        mListener = this;
        mListenerTask = this;
        mOnRouteCalculated = this;
        geoCoder = new Geocoder(context, Locale.getDefault());
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the layout and reads ROUTE_ID. It resets markers and the bounds builder each time
     * the view is created, so a recreated view starts with no points until onMapReady reloads a
     * stored route.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_new_route, container, false);

        mBundle = getArguments();

        if (mBundle != null) {
            routeId = mBundle.getString("ROUTE_ID");
        } else {
            mBundle = new Bundle();
        }

        rootView = view;

        markers = new ArrayList<>();
        builder = LatLngBounds.builder();

        if (activity != null) {
            // Asks for coarse location with request code 2; onMapReady still works without it,
            // because setMyLocationEnabled's SecurityException is caught there.
            Methods.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
        }

        return rootView;
    }

    /**
     * loadElements must run before getMapAsync, because the long-press and rebuild code in
     * onMapReady relies on the adapter and list it sets up.
     */
    @Override
    public void onResume() {

        super.onResume();

        loadElements();

        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        mMap.getMapAsync(this);
    }

    /**
     * Dropping both map references makes marker callbacks such as onMarkerPositionChanged and the
     * reset dialog do nothing until onMapReady runs again on the next resume.
     */
    @Override
    public void onPause() {

        super.onPause();

        mMap = null;
        googleMap = null;

        canDestroyTooltip(true);
    }

    /**
     * Gives the adapter the first chance to close its own tooltip. Only when the adapter reports
     * nothing closed is the fragment's prompt in target closed: dismissed for canClose false,
     * finished for true. Returns true whenever one of the two was closed, and false when neither
     * had anything open.
     */
    public boolean canDestroyTooltip(boolean canClose) {

        boolean canDestroy = false;

        if (mAdapter != null) {
            canDestroy = mAdapter.canDestroyTooltip(true);
        }

        if (!canDestroy) {

            if (target != null) {

                if (!canClose) {
                    target.dismiss();
                } else {
                    target.finish();
                }

                canDestroy = true;

                target = null;
            }
        }

        return canDestroy;
    }

    /**
     * Runs on every resume. The generate button listener and the route reload from the database
     * are redone each time, but the list, adapters, drag manager and map touch hook are built only
     * once, guarded by the early return below.
     */
    private void loadElements() {

        sv_new_route = rootView.findViewById(R.id.sv_new_route);

        tooltip_view = rootView.findViewById(R.id.tooltip_view);

        btn_generar = rootView.findViewById(R.id.btn_generar);
        btn_generar.setTypeface(MyApplication.font_regular);

        // With a route id, newRoute is fetched again on each resume, so a later onMapReady can
        // redraw it whenever markers is empty.
        if (!TextUtils.isEmpty(routeId)) {
            newRoute = MyApplication.db.getHealthyRouteById(routeId);
        }

        btn_generar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A route needs an origin and a destination, so fewer than two markers shows the
                // cannot-generate message instead of calling the Directions service.
                if (markers.size() >= 2) {
                    generateUrlRoute();
                } else {
                    loadDialogNoGenerate(context.getResources().getString(R.string.no_generate_route));
                }
            }
        });

        // Both already exist after the first resume; rebuilding them would attach a second drag
        // manager and duplicate item decorations.
        if (rv_points != null && mAdapter != null) {
            return;
        }

        ll_container_map = rootView.findViewById(R.id.ll_container_map);

        int width = context.getResources().getDisplayMetrics().widthPixels;

        // Sets the map container's height to the screen width in pixels, so the map is square, for
        // example 1080 by 1080 on a 1080-pixel-wide screen.
        ll_container_map.getLayoutParams().height = width;

        rv_points = rootView.findViewById(R.id.rv_points);
        // Nested scrolling is off because the list lives inside sv_new_route, which does the
        // scrolling for the whole screen.
        rv_points.setNestedScrollingEnabled(false);
        rv_points.setHasFixedSize(true);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);

        rv_points.setLayoutManager(mLayoutManager);

        rv_points.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        rv_points.setItemAnimator(new FadeInAnimator());

        // The adapter shares the markers list instance and receives this fragment for its delete,
        // touch, reorder and tooltip callbacks.
        mAdapter = new NewPaseoAdapter(context, R.layout.item_point_new_paseo, markers, mListener, this, this, this);

        // The adapter is wrapped twice for entry animations; scaleAdapter is the outer wrapper
        // that this class notifies after deletes and geocoding.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mAdapter);

        scaleAdapter = new ScaleInAnimationAdapter(animationAdapter);
        scaleAdapter.setFirstOnly(true);
        scaleAdapter.setInterpolator(new OvershootInterpolator());

        // Lets a row be long-pressed and dragged to change the point order; the new order comes
        // back through onMarkerPositionChanged.
        final RecyclerViewDragDropManager mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z3));

        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {

            @Override
            public void onItemDragStarted(int position) {
                //No action
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
                //No action
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
                //No action
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                //No action
            }
        });
        // The drag manager's wrapper is what the RecyclerView displays, so refreshes issued on it
        // reach the visible list directly.
        final RecyclerView.Adapter mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);
        final RefactoredDefaultItemAnimator mItemAnimator = new RefactoredDefaultItemAnimator();

        rv_points.setAdapter(mWrappedAdapter);

        rv_points.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


                super.onScrollStateChanged(recyclerView, newState);

                // Refreshes every row once scrolling stops, so rows bound during the fling show
                // current marker data.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    mWrappedAdapter.notifyDataSetChanged();
                }
            }
        });

        rv_points.setItemAnimator(mItemAnimator);

        // Below Lollipop, rows have no native elevation, so a nine-patch shadow is drawn under
        // each row instead.
        if (!supportsViewElevation()) {
            // Lollipop or later has native drop shadow feature.
            final RecyclerView.ItemDecoration itemShadowDecorator = new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z1));

            rv_points.addItemDecoration(itemShadowDecorator);
        }
        mRecyclerViewDragDropManager.attachRecyclerView(rv_points);

        // The layout's map fragment must be a WorkaroundMapFragment for this cast; on touch it
        // stops the scroll view from intercepting, so pans and long-presses reach the map.
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {

            @Override
            public void onTouch() {

                sv_new_route.requestDisallowInterceptTouchEvent(true);
            }
        });

        initTooltip();
    }

    private boolean supportsViewElevation() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Clears any items left by other fragments before inflating the routes menu and showing its
     * restart item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (menu != null) menu.clear();

        inflater.inflate(R.menu.routes, menu);

        menu_restart = menu.findItem(R.id.action_restart);
        menu_restart.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The restart item opens the clear dialog in reset mode (exit false), which empties
            // the map and list but does not leave the screen.
            case R.id.action_restart:

                loadDialogClearRoute(false);

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Prompt currently on screen, or null. Each prompt's dismiss handler clears it, and
     * canDestroyTooltip closes and clears it when the fragment pauses.
     */
    private MaterialTapTargetPrompt target;
    private View tooltip_view;

    //Metodo para cargar la informacion del tutorial
    public void initTooltip() {

        if (!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_MAP")) {

            loadRouteMapTooltip(tooltip_view);
        } else {
            checkOtherTooltips();
        }
    }

    /**
     * Resumes the chain after the map step; it does nothing until the TOOLTIP_ROUTES_EDIT_POINT
     * flag reads true, which this class only reads. The adapter can trigger it again through
     * onTooltipLoaded.
     */
    private void checkOtherTooltips() {

        if (Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_EDIT_POINT")) {

            if (!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_RESET")) {

                loadRouteResetTooltip();
            } else {

                if (!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_GENERATE_ROUTE")) {

                    loadRouteGenerateTooltip(btn_generar);
                }
            }
        }
    }

    //Metodo para mostrar el tutorial del mapa
    private void loadRouteMapTooltip(final View view) {

        // Tutorials are shown only inside MainActivity; any other host skips them entirely.
        if (null != activity && activity instanceof MainActivity) {

            // Waits ToolTipHelper.TOOLTIP_DELAY on a Timer thread, then hops to the UI thread,
            // because prompts must be created on the main thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // The fragment may have been detached, or the flag set, during the
                            // delay, so both are checked again before anything is shown.
                            if (null != getContext()) {

                                if (!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_MAP")) {

                                    MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity, view,
                                            activity.getString(R.string.tooltip_routes_map_main_text),
                                            activity.getString(R.string.tooltip_routes_map_secondary_text),
                                            new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                                @Override
                                                public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {

                                                    // The flag is saved and the next tutorial step
                                                    // started only when the prompt reports STATE_DISMISSED.
                                                    if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {

                                                        target = null;
                                                        Methods.saveTooltip(context, "TOOLTIP_ROUTES_MAP", true);

                                                        checkOtherTooltips();
                                                    }
                                                }
                                            });

                                    builder.setIcon(R.drawable.ic_location_paseos);
                                    builder.setIconDrawableColourFilter(context.getResources().getColor(android.R.color.white));
                                    target = builder.show();
                                }
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    //Metodo para mostrar el tutorial del boton de reiniciar la ruta
    private void loadRouteResetTooltip() {

        // Same delayed, UI-thread pattern as the map prompt; on dismissal it saves its flag and
        // goes straight to the generate prompt.
        if (null != activity && activity instanceof MainActivity) {

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (null != getContext() && !Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_RESET")) {

                                Toolbar toolbar = activity.findViewById(R.id.toolbar);

                                // Only a toolbar with exactly three children is used. Child 2 is
                                // the default anchor, but the loop below prefers the
                                // ActionMenuView holding the restart action. With any other child
                                // count no prompt appears and the flag stays unset, so the step is
                                // retried on a later check.
                                if (toolbar != null && toolbar.getChildCount() == 3) {

                                    View target_button = toolbar.getChildAt(2);

                                    for (int i = 0; i < toolbar.getChildCount(); i++) {

                                        if (toolbar.getChildAt(i) instanceof ActionMenuView) {

                                            target_button = toolbar.getChildAt(i);
                                        }
                                    }

                                    MaterialTapTargetPrompt.Builder builder =
                                            ToolTipHelper.generateNewTooltip(activity, target_button,
                                                    activity.getString(R.string.tooltip_routes_reset_main_text),
                                                    activity.getString(R.string.tooltip_routes_reset_secondary_text),
                                                    new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                                        @Override
                                                        public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {

                                                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {

                                                                target = null;
                                                                Methods.saveTooltip(context, "TOOLTIP_ROUTES_RESET", true);

                                                                loadRouteGenerateTooltip(btn_generar);
                                                            }
                                                        }
                                                    });

                                    target = builder.show();
                                }
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    //Metodo para mostrar el tutorial del boton de generar la ruta
    private void loadRouteGenerateTooltip(final View view) {

        // Last step of the chain; dismissing it only stores its flag, and no further prompt
        // follows.
        if (null != activity && activity instanceof MainActivity) {

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (null != getContext() && !Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_GENERATE_ROUTE")) {

                                MaterialTapTargetPrompt.Builder builder =
                                        ToolTipHelper.generateNewTooltip(activity, view,
                                                activity.getString(R.string.tooltip_routes_generate_main_text),
                                                activity.getString(R.string.tooltip_routes_generate_secondary_text),
                                                new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                                    @Override
                                                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {

                                                        if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {

                                                            target = null;

                                                            Methods.saveTooltip(context, "TOOLTIP_ROUTES_GENERATE_ROUTE", true);
                                                        }
                                                    }
                                                });

                                // Enlarges the highlighted circle to 75 units converted by
                                // Methods.convertToPixels, so the focal area covers the generate
                                // button.
                                builder.setFocalRadius((float) Methods.convertToPixels(context, 75));

                                target = builder.show();
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    /**
     * Runs after every getMapAsync, so each resume registers all map listeners again. It also
     * redraws a stored route when newRoute is set and markers is empty.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        try {
            // Throws SecurityException if location permission has not been granted; the exception
            // is only logged, and the map then works without the blue dot.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException exception) {
            exception.printStackTrace();
        }

        // Opens on the app's default city at zoom 13 until a route or the user moves the camera.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT), 13));

        try {
            // Customise the styling of the base map using a JSON object defined in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            context, R.raw.styles_map));

            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {

            Log.e("MapsActivityRaw", "Can't find style.", e);
        }

        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {

                // Zooms to 18 on the app's last known location and returns true to consume the
                // click; with no location yet it returns false, so the map's default my-location
                // handling runs.
                if (MyApplication.mLastLocation != null) {

                    CameraUpdate location_gps = CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.mLastLocation.getLatitude(),
                            MyApplication.mLastLocation.getLongitude()), 18);

                    googleMap.animateCamera(location_gps);
                    return true;
                }

                return false;
            }
        });

        this.googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng point) {

                // With fewer than 25 points, a long-press adds a marker. The first point gets the
                // start icon and every later one the finish icon; GetLocationClick then turns the
                // previous last point into a waypoint.
                if (markers.size() < MAX_POINTS_ROUTE) {

                    latitude = point.latitude + "";
                    longitude = point.longitude + "";

                    LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                    BitmapDescriptor icon = null;

                    if (markers.size() == 0) {

                        icon = BitmapDescriptorFactory.fromResource(R.drawable.location_salida);
                    } else {

                        icon = BitmapDescriptorFactory.fromResource(R.drawable.location_finish);
                    }

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .icon(icon)
                            .anchor(0.5f, 0.5f);

                    Marker mMarker = googleMap.addMarker(markerOptions);
                    // The tag is the index the marker will occupy once geocoding adds it. With 2
                    // markers already in the list, a new one is tagged 2 and inserted at index 2.
                    mMarker.setTag(markers.size());

                    builder.include(mMarker.getPosition());

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        // From Honeycomb on, execute() runs tasks one at a time, so the thread
                        // pool is used explicitly to let geocoding run in parallel with other
                        // tasks.
                        new GetLocationClick(activity, point, mMarker).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new GetLocationClick(activity, point, mMarker).execute();
                    }
                } else {

                    loadDialogNoMorePoints();
                }
            }
        });


        // Returning null from getInfoWindow keeps the default frame; only the inner contents come
        // from Methods.loadInfoWindowRoute.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {

                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {

                return Methods.loadInfoWindowRoute(activity, marker);
            }
        });

        this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            // After a drag, the same marker is re-geocoded. If the address lookup then fails,
            // GetLocationClick removes the point from the route.
            @Override
            public void onMarkerDragEnd(Marker marker) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    new GetLocationClick(activity, marker.getPosition(), marker).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new GetLocationClick(activity, marker.getPosition(), marker).execute();
                }
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {

            }
        });

        // When an existing route is being edited, the map is built from its stored polylines and
        // points, only while no markers are held, so points edited here survive a resume. Each
        // point gets its icon from its order: 0 is the start and the last order is the finish.
        if (newRoute != null && markers.isEmpty()) {

            googleMap.clear();
            markers = new ArrayList<>();

            List<LatLng> mRoutePoints = new ArrayList<>();
            List<LatLng> decodedPath;
            PolylineOptions polyLineOptions = new PolylineOptions();

            // A route without polylines yields an empty list, so the polyline below is added with
            // no points.
            ArrayList<RoutePolyline> list_polylines = newRoute.polylines == null ? new ArrayList<RoutePolyline>() : newRoute.polylines;

            int size_polylines = list_polylines.size();

            // Every stored polyline is decoded and appended in order into one list, so the whole
            // route draws as a single 6-pixel dark green line.
            for (int i = 0; i < size_polylines; i++) {
                decodedPath = Route.decodePoly(list_polylines.get(i).polyLine);

                int size = decodedPath.size();
                for (int j = 0; j < size; j++) {
                    mRoutePoints.add(decodedPath.get(j));
                }
            }

            polyLineOptions.addAll(mRoutePoints);

            polyLineOptions.width(6);

            polyLineOptions.color(context.getResources().getColor(R.color.dark_green));

            googleMap.addPolyline(polyLineOptions);

            if (newRoute.routePoints != null && newRoute.routePoints.size() > 0) {

                for (int i = 0; i < newRoute.routePoints.size(); i++) {

                    RoutePoint routePoint = newRoute.routePoints.get(i);

                    if (routePoint != null) {
                        LatLng latLng = new LatLng(Double.parseDouble(routePoint.latitude), Double.parseDouble(routePoint.longitude));


                        BitmapDescriptor icon = null;

                        // Icons follow the stored order, not the loop index: order 0 is the start,
                        // order size-1 the finish and any other order a waypoint. For 4 points,
                        // orders 1 and 2 become waypoints.
                        if (routePoint.order == 0) {

                            icon = BitmapDescriptorFactory.fromResource(R.drawable.location_salida);
                        } else if (routePoint.order == newRoute.routePoints.size() - 1) {

                            icon = BitmapDescriptorFactory.fromResource(R.drawable.location_finish);
                        } else {

                            icon = BitmapDescriptorFactory.fromResource(R.drawable.waypoint);
                        }

                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(latLng)
                                .icon(icon)
                                .title(routePoint.name)
                                .snippet(routePoint.address)
                                .anchor(0.5f, 0.5f);

                        Marker mMarker = googleMap.addMarker(markerOptions);
                        // Tags follow the loop index, matching the insertion index into markers,
                        // so later deletes and reorders address the right entry.
                        mMarker.setTag(i);

                        builder.include(mMarker.getPosition());

                        if (markers.contains(markerOptions)) {
                            markers.remove(i);
                        }

                        markers.add(i, mMarker);
                    }
                }

                // The adapter gets the rebuilt list, because markers was replaced by a new
                // ArrayList above and is no longer the instance the adapter was given.
                if (mAdapter != null) {

                    mAdapter.addAll(markers);

                    mAdapter.notifyDataSetChanged();
                }

                // The bounds include every stored point plus any earlier entries of builder. The
                // 10-pixel padding keeps edge markers inside the view.
                LatLngBounds bounds = builder.build();

                try {
                    googleMap.setPadding(10, 10, 10, 10);
                    // newLatLngBounds throws if the map has not been laid out yet, so the camera
                    // move is guarded and a failure only leaves the camera where it was.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                } catch (Exception w) {
                    w.printStackTrace();
                }
            }
        }
    }

    /**
     * Reuses the shared dialog layout with the cancel button gone, leaving a single OK button that
     * closes it.
     */
    private void loadDialogNoMorePoints() {

        final Dialog customDialog = new Dialog(getActivity());
        // Sin barra de titulo
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Se infla el layout personalizado
        customDialog.setContentView(R.layout.dialog_download_file);
        // Estilo del header
        Methods.styleHeaderDialog(context, customDialog);

        Button cancelar = customDialog.findViewById(R.id.btn_cancelar);
        Button aceptar = customDialog.findViewById(R.id.btn_aceptar);

        TextView tv_mensaje = customDialog.findViewById(R.id.tv_mensaje_publica);

        tv_mensaje.setText(context.getResources().getText(R.string.no_more_points));
        tv_mensaje.setTypeface(MyApplication.font_light);

        cancelar.setTypeface(MyApplication.font_regular);
        aceptar.setTypeface(MyApplication.font_regular);

        aceptar.setText(context.getResources().getText(R.string.aceptar));
        cancelar.setVisibility(View.GONE);
        cancelar.setText(context.getResources().getText(R.string.no));

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    //Metodo para generar la url de google maps
    private void generateUrlRoute() {

        LatLng point_latlng;

        int size_markers = markers.size();

        String url_route = context.getString(R.string.url_directions) + "maps/api/directions/json?origin=";

        boolean first_marker = false;

        for (int i = 0; i < size_markers; i++) {

            point_latlng = markers.get(i).getPosition();

            if (i == 0) {
                url_route += point_latlng.latitude + "," + point_latlng.longitude + "&";
            } else if (i == (size_markers - 1)) {
                url_route += "destination=" + point_latlng.latitude + "," + point_latlng.longitude + "&"
                        + MyApplication.PARAM_KEY_ROUTES + "&mode=walking&language=es&units=metric";
            } else {

                if (!first_marker) {
                    url_route += "waypoints=via:" + point_latlng.latitude + "," + point_latlng.longitude;
                    first_marker = true;
                } else {

                    url_route += "%7Cvia:" + point_latlng.latitude + "," + point_latlng.longitude;
                }

                // The ampersand after the last waypoint separates it from destination. With 3
                // markers, i=1 is both the only waypoint and size-2, giving
                // waypoints=via:B&destination=C.
                if (i == (size_markers - 2)) {
                    url_route += "&";
                }
            }
        }

        Log.e("Url ruta", url_route);


        new LoadRouteTask(url_route).execute();
    }

    @Override
    public void onProgressUpdate(int process_id, String info) {

    }

    /**
     * Called when GetRouteTask finishes. It only checks the app-wide forced-update flag and, if it
     * is set, shows the forced-update dialog.
     */
    @Override
    public void onTaskFinished(String method_service, String result) {

        if (MyApplication.hayQueActualizarApp) {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    /**
     * Shows a progress dialog and runs GetRouteTask.getRoute synchronously on a background thread.
     * The dialog and both listeners go to GetRouteTask; this task neither dismisses the dialog nor
     * uses its own null result.
     */
    class LoadRouteTask extends AsyncTask<Void, Integer, String> {

        String url_route;
        ProgressDialog pd;

        public LoadRouteTask(String url_route) {
            this.url_route = url_route;

            pd = new ProgressDialog(activity);
            pd.setMessage(context.getString(R.string.message_route_calculate));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            new GetRouteTask((MyApplication) activity.getApplicationContext(), mListenerTask,
                    "get_google_route",
                    mOnRouteCalculated, pd, newRoute).getRoute(url_route);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Replaces the main container with the save screen for newRoute's id. commitAllowingStateLoss
     * lets the replace go through even if the activity state has already been saved.
     */
    private void goToSaveFragment() {

        MyApplication.TAG_ACTIVE_FRAGMENT = "add_paseos_saludable_save";

        Fragment addFragment = NewPaseoSaveFragment.newInstance(newRoute.id);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, addFragment, "add_paseos_saludable_save").commitAllowingStateLoss();
    }

    /**
     * Called when a list row is tapped. It scrolls the page to the top so the map is visible and
     * zooms to 14 on the marker at that index; -1 means no point and only scrolls.
     */
    @Override
    public void onTouchPoint(int id_point) {

        sv_new_route.smoothScrollTo(0, 0);

        if (googleMap != null && id_point != -1 && markers != null && markers.size() > 0) {

            Marker marker = markers.get(id_point);

            if (marker != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
            }
        }
    }

    /**
     * Receives the route calculated from the Directions response, or null on failure. It fills in
     * the route's points from the current markers and writes the route to the database, replacing
     * any earlier points, polylines and snapshot file, before opening the save screen.
     */
    @Override
    public void onRouteCalculated(Route mRoute) {

        newRoute = mRoute;

        if (newRoute != null) {

            newRoute.setRoutePointsFromMarkers(markers);

            // Start and finish text come from the addresses of the first and last points, and are
            // set only when there are at least two points.
            if (newRoute.routePoints != null && newRoute.routePoints.size() > 1) {

                RoutePoint firstPoint = newRoute.routePoints.get(0);
                RoutePoint lastPoint = newRoute.routePoints.get(newRoute.routePoints.size() - 1);

                if (firstPoint != null && lastPoint != null) {

                    newRoute.start = firstPoint.address;
                    newRoute.finish = lastPoint.address;
                }
            }

            // type_id -1 marks the route as one built on this screen; the discard path in
            // loadDialogClearRoute deletes only routes carrying that value.
            newRoute.type_id = -1;
            newRoute.exercise_id = 1;
            newRoute.visible = 1;

            // Updates an existing row or inserts a new one, so recalculating an edited route keeps
            // its id.
            if (MyApplication.db.existeHealthyRoute(newRoute.id)) {
                MyApplication.db.updateHealthyRoute(newRoute);
            } else {
                MyApplication.db.addHealthyRoute(newRoute);
            }

            // Old points and polylines are deleted before the new ones are added, so the stored
            // route holds only this calculation.
            MyApplication.db.deleteHealthyRoutePoints(newRoute.id);
            MyApplication.db.deleteHealthyRoutePolylines(newRoute.id);

            // Removes the previous snapshot image file, if its path is set and the file exists.
            if (!TextUtils.isEmpty(newRoute.snapshot)) {

                File mFile = new File(newRoute.snapshot);

                if (mFile.exists()) {
                    mFile.delete();
                }
            }

            MyApplication.db.addHealthyRoutePoints(newRoute.routePoints);
            MyApplication.db.addHealthyRoutePolylines(newRoute.polylines);

            goToSaveFragment();
        } else {
            loadDialogNoGenerate(context.getResources().getString(R.string.no_generate_route_error));
        }
    }

    @Override
    public void onTooltipLoaded() {

        checkOtherTooltips();
    }

    /**
     * Receives the reordered list after a drag. It adopts that list as markers, re-tags each
     * marker with its new index, reassigns start, waypoint and finish icons by position and
     * rebuilds the bounds. It does nothing while the map is not ready.
     */
    @Override
    public void onMarkerPositionChanged(ArrayList<Marker> list_markers) {

        if (googleMap != null) {

            markers = list_markers;

            if (markers != null && markers.size() > 0) {

                builder = new LatLngBounds.Builder();

                int size = markers.size();

                for (int i = 0; i < size; i++) {

                    markers.get(i).setTag(i);

                    if (i == 0) {
                        markers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_salida));
                    } else if (i == size - 1) {
                        markers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_finish));
                    } else {
                        markers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint));
                    }

                    builder.include(markers.get(i).getPosition());
                }
            }
        }
    }


    /**
     * Same single-button dialog as for too many points, but the message is passed in, so it serves
     * both too-few-points and route-calculation failures.
     */
    private void loadDialogNoGenerate(String detail) {

        final Dialog customDialog = new Dialog(getActivity());
        // Sin barra de titulo
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Se infla el layout personalizado
        customDialog.setContentView(R.layout.dialog_download_file);
        // Estilo del header
        Methods.styleHeaderDialog(context, customDialog);

        Button cancelar = customDialog.findViewById(R.id.btn_cancelar);
        Button aceptar = customDialog.findViewById(R.id.btn_aceptar);

        TextView tv_mensaje = customDialog.findViewById(R.id.tv_mensaje_publica);

        tv_mensaje.setText(detail);
        tv_mensaje.setTypeface(MyApplication.font_light);

        cancelar.setTypeface(MyApplication.font_regular);
        aceptar.setTypeface(MyApplication.font_regular);

        aceptar.setText(context.getResources().getText(R.string.aceptar));
        cancelar.setVisibility(View.GONE);
        cancelar.setText(context.getResources().getText(R.string.no));

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Removes the point at position from the map and the list, then renumbers and re-icons the
     * rest. Deleting index 0 of A,B,C leaves B tagged 0 as the start and C tagged 1 as the finish.
     */
    @Override
    public void clickDeletePoint(int position) {

        markers.get(position).remove();

        markers.remove(position);

        int size_markers = markers.size();

        for (int w = 0; w < size_markers; w++) {

            markers.get(w).setTag(w);

            if (w == 0) {
                markers.get(w).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_salida));
            } else if (w == size_markers - 1) {
                markers.get(w).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_finish));
            } else {
                markers.get(w).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint));
            }
        }

        // The adapter drops its own entry for that position before the wrapper is refreshed.
        mAdapter.clearPosition(position);

        scaleAdapter.notifyDataSetChanged();
    }


    /**
     * Shown when geocoding fails. The cancel button is INVISIBLE, not GONE, so it still takes its
     * space in the layout.
     */
    private void loadDialogNoPosition() {

        final Dialog customDialog = new Dialog(getActivity());
        // Sin barra de titulo
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Se infla el layout personalizado
        customDialog.setContentView(R.layout.dialog_download_file);
        // Estilo del header
        Methods.styleHeaderDialog(context, customDialog);

        Button cancelar = customDialog.findViewById(R.id.btn_cancelar);
        Button aceptar = customDialog.findViewById(R.id.btn_aceptar);

        TextView tv_mensaje = customDialog.findViewById(R.id.tv_mensaje_publica);

        tv_mensaje.setText(context.getResources().getText(R.string.no_position));
        tv_mensaje.setTypeface(MyApplication.font_light);

        cancelar.setTypeface(MyApplication.font_regular);
        aceptar.setTypeface(MyApplication.font_regular);

        cancelar.setVisibility(View.INVISIBLE);

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    //Dialogo para reiniciar la ruta o descartarla al salir
    public void loadDialogClearRoute(final boolean exit) {

        final Dialog customDialog = new Dialog(activity);
        // Sin barra de titulo
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Se infla el layout personalizado
        customDialog.setContentView(R.layout.dialog_download_file);
        // Estilo del header
        Methods.styleHeaderDialog(context, customDialog);

        Button cancelar = customDialog.findViewById(R.id.btn_cancelar);
        Button aceptar = customDialog.findViewById(R.id.btn_aceptar);

        TextView tv_mensaje = customDialog.findViewById(R.id.tv_mensaje_publica);

        if (exit) {
            tv_mensaje.setText(context.getResources().getText(R.string.route_discard));
        } else {
            tv_mensaje.setText(context.getResources().getText(R.string.route_reset));
        }
        tv_mensaje.setTypeface(MyApplication.font_light);

        cancelar.setTypeface(MyApplication.font_regular);
        aceptar.setTypeface(MyApplication.font_regular);

        aceptar.setText(context.getResources().getText(R.string.si));
        cancelar.setText(context.getResources().getText(R.string.no));

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customDialog.dismiss();

                if (exit) {

                    // The DISCARD flag is written into the arguments bundle, where holders of that
                    // bundle can read it after this fragment closes.
                    if (mBundle != null) {
                        mBundle.putBoolean("DISCARD", true);
                    }

                    // Only a route saved from this screen, with type_id -1, is deleted, together
                    // with its points and polylines under routeId; other routes are left in the
                    // database.
                    if (MyApplication.db != null && newRoute != null && newRoute.type_id == -1) {
                        MyApplication.db.deleteHealthyRoute(routeId);
                        MyApplication.db.deleteHealthyRoutePoints(routeId);
                        MyApplication.db.deleteHealthyRoutePolylines(routeId);
                    }

                    MyApplication.onBackPressed((MainActivity) activity, activity.getBaseContext());
                } else if (googleMap != null) {

                    googleMap.clear();
                    markers = new ArrayList<>();

                    if (mAdapter != null && scaleAdapter != null) {
                        mAdapter.clear();
                        scaleAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        customDialog.show();
    }


    /**
     * Reverse-geocodes one marker with a non-cancelable progress dialog. On success it names the
     * marker and inserts it at its tag index, and on failure it drops the point.
     */
    class GetLocationClick extends AsyncTask<Void, Void, Void> {

        boolean hasPosition = false;

        LatLng latLng;
        String direccion, municipio;

        Marker marker;
        ProgressDialog pd;

        public GetLocationClick(Activity activity, LatLng mLatLng, Marker mMarker) {

            latLng = mLatLng;
            marker = mMarker;

            pd = new ProgressDialog(activity);
            pd.setCancelable(false);
            pd.setMessage(context.getString(R.string.retrieving_position));
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Two lookups: the first result gives the locality, and the first of up to five
                // results gives the address line. A null or empty result throws into the catch
                // below, so hasPosition stays false.
                List<Address> info_ciudad = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

                municipio = info_ciudad.get(0).getLocality();

                List<Address> information = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 5);

                direccion = information.get(0).getAddressLine(0);

                hasPosition = true;

            } catch (Exception e) {
                e.printStackTrace();

                if (!Methods.checkConnection(context)) {

                    hasPosition = false;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void results) {

            pd.dismiss();

            // A point is kept only when both geocoder lookups succeed. Otherwise the marker is
            // removed from the map, and a dragged one from markers and the list too.
            if (!hasPosition) {

                loadDialogNoPosition();

                int index = markers.indexOf(marker);
                if (index >= 0) {
                    clickDeletePoint(index);
                } else {
                    marker.remove();
                }
            } else {

                // The tag is the marker's index. A dragged marker already in the list is taken out
                // and put back at the same index; a new marker is not in the list and is appended
                // at its tag, which equals the list size.
                int id_marker = Integer.parseInt(marker.getTag().toString());

                if (markers.contains(marker)) {
                    markers.remove(id_marker);
                }

                if (direccion != null) {
                    marker.setSnippet(direccion);
                } else {
                    marker.setSnippet(Methods.getFormattedPosition(marker.getPosition()));
                }

                // Titles: index 0 is the start. An index equal to the size after removal is the
                // finish, for example a new marker tagged 3 in a 3-item list. A middle point keeps
                // its title.
                if (id_marker == 0) {
                    marker.setTitle(context.getString(R.string.salida));
                } else if (id_marker == markers.size()) {
                    marker.setTitle(context.getString(R.string.llegada));
                }

                markers.add(id_marker, marker);

                // Once a third or later point is added at the end, the point before it stops being
                // the finish and becomes a waypoint, so only the last point keeps the finish look.
                if (id_marker >= 2) {

                    markers.get(id_marker - 1).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint));
                    markers.get(id_marker - 1).setTitle(context.getString(R.string.intermedio));
                }

                // The adapter gets the whole list again, so its rows match the new or updated
                // point.
                mAdapter.addAll(markers);
                scaleAdapter.notifyDataSetChanged();
            }
        }
    }
}
