/*
 * Lets the user build a walking tourist route. Places picked from a list become markers on a
 * Google map and rows in a drag-and-drop list, and the ordered markers are sent to the Directions
 * service to calculate the route. The shared markers list is the one ordering of the points, and
 * each marker's tag holds its index in it; the map, the adapter, the drag and delete callbacks and
 * the background tasks all read or replace that list. onCreate caches the host and the listeners,
 * onCreateView resets the markers and the bounds, and each onResume looks up the views again
 * before asking for the map, whose onMapReady draws a stored route. Generating hands the URL to
 * GetRouteTask; onRouteCalculated stores the result and opens the save screen, while a chain of
 * one-time tooltips explains the screen.
 */
package com.norrato.smartappcity.tourist_routes.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.tourist_routes.adapter.NewTouristRouteAdapter;
import com.norrato.smartappcity.tourist_routes.listener.OnTouristRouteCalculatedListener;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePoint;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePolyline;
import com.norrato.smartappcity.tourist_routes.tasks.GetRouteTask;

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
 * Implements every callback it passes to its adapter, map and tasks. Delete, touch, reorder,
 * task-finished, route-calculated and tooltip events all come back to this one instance.
 */
public class NewTouristRouteFragment extends Fragment implements
        OnMapReadyCallback, DeletePointListener, OnAsyncTaskListener,
        TouchPointListener, OnTouristRouteCalculatedListener, OnToolipLoaded, OnMarkerPositionChanged {

    NestedScrollView sv_new_route;
    GoogleMap googleMap;
    SupportMapFragment mMap;
    LinearLayout ll_container_map;
    private View rootView;
    private Context context;
    private String routeId;
    private Bundle mBundle;
    /**
     * Ordered route points: the list index is the route position, and each marker's tag is kept
     * equal to it. The same list object is given to the adapter, but the reset and
     * onMarkerPositionChanged swap in a new list, so code must read the field rather than keep its
     * own reference.
     */
    ArrayList<Marker> markers;
    /**
     * Cap checked in insertPlace: with 25 markers already held, a further place is refused and the
     * no-more-points dialog is shown.
     */
    final int MAX_POINTS_ROUTE = 25;
    /**
     * Request code given to the place picker through setTargetFragment; onActivityResult only
     * handles results that carry it.
     */
    public final int REQUEST_CODE = 100;
    /**
     * Collects marker positions for the camera bounds. It is recreated in onCreateView and
     * onMarkerPositionChanged, and extended by every marker that onMapReady and insertPlace add.
     */
    LatLngBounds.Builder builder;
    private AppCompatActivity activity;
    private FragmentManager manager;
    /**
     * Route being edited. It is loaded from the database when a ROUTE_ID argument is present;
     * otherwise it stays null until onRouteCalculated assigns the calculated one.
     */
    private TouristRoute newTouristRoute;
    RecyclerView rv_points;
    /**
     * Coordinates of the last inserted place, kept as the strings stored on Place.
     */
    String latitude;
    String longitude;
    NewTouristRouteAdapter mAdapter;
    /**
     * Self references set in onCreate and passed to the adapter and to GetRouteTask.
     */
    DeletePointListener mListener;
    OnAsyncTaskListener mListenerTask;
    OnTouristRouteCalculatedListener mOnRouteCalculated;
    ScaleInAnimationAdapter scaleAdapter;
    /**
     * Built with the default locale, so reverse-geocoded addresses follow the device language.
     */
    Geocoder geoCoder;
    Button btn_generar, btn_add_place;
    private MenuItem menu_restart;
    /**
     * Tooltip prompt currently showing, or null. Each prompt listener clears it on dismissal, and
     * canDestroyTooltip clears it when closing the prompt.
     */
    private MaterialTapTargetPrompt target;
    private Bundle mSavedInstanceState;
    /**
     * Anchor view for the map tooltip.
     */
    private View tooltip_view;

    /**
     * Runs before the view exists, so it caches only the host, the context, the fragment manager
     * and the listener references that later steps need.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        // The application context is kept for resources, the geocoder and tooltip storage, and it
        // outlives the host activity.
        context = getActivity().getApplicationContext();
        // A host that is not an AppCompatActivity throws ClassCastException here.
        activity = (AppCompatActivity) getActivity();
        manager = getActivity().getSupportFragmentManager();
        mListener = this;
        mListenerTask = this;
        mOnRouteCalculated = this;
        geoCoder = new Geocoder(context, Locale.getDefault());
        // Without this call onCreateOptionsMenu is never invoked, and the restart action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_tourist_route, container, false);
        // ROUTE_ID selects a stored route to edit. With no arguments, an empty bundle is created
        // so that loadDialogClearRoute can still record DISCARD on mBundle.
        mBundle = getArguments();
        if (mBundle != null) {
            routeId = mBundle.getString("ROUTE_ID");
        } else {
            mBundle = new Bundle();
        }
        this.rootView = rootView;
        // The markers and the bounds start empty each time the view is created; onMapReady draws
        // the stored route only while markers is empty.
        markers = new ArrayList<>();
        builder = LatLngBounds.builder();
        if (activity != null) {
            // Asks for coarse location with request code 2. onMapReady still works if the
            // permission is missing.
            Methods.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadElements runs on every resume. The list and the adapter are built only the first
        // time, while the buttons and the stored route are refreshed each time.
        loadElements();
        // The map is requested again on each resume because onPause drops both map references, and
        // onMapReady restores googleMap. loadElements casts the same fragment to
        // WorkaroundMapFragment, so the layout must hold that subclass.
        mMap = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mMap.getMapAsync(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the references makes later map work wait for the next onMapReady. onTouchPoint,
        // the reset and onMarkerPositionChanged all check googleMap for null.
        mMap = null;
        googleMap = null;
        // Closes any open tooltip with finish rather than dismiss, because isOnDialog is true
        // here.
        canDestroyTooltip(true);
    }

    /**
     * Returns true when a tooltip was closed, either by the adapter or as this fragment's prompt,
     * and false when none was open. The adapter gets the first chance, always with true, and the
     * fragment's prompt is closed only when the adapter reports nothing. isOnDialog picks finish
     * when true and dismiss when false; only a dismiss reaches STATE_DISMISSED, which the prompt
     * listeners below treat as read before queuing the next tooltip.
     */
    public boolean canDestroyTooltip(boolean isOnDialog) {
        boolean canDestroy = false;
        if (mAdapter != null) {
            canDestroy = mAdapter.canDestroyTooltip(true);
        }
        if (!canDestroy) {
            if (target != null) {
                if (!isOnDialog) {
                    target.dismiss();
                } else {
                    target.finish();
                }
                target = null;
                canDestroy = true;
            }
        }
        return canDestroy;
    }


    private void loadElements() {
        sv_new_route = (NestedScrollView) rootView.findViewById(R.id.sv_new_route);
        tooltip_view = rootView.findViewById(R.id.tooltip_view);
        btn_generar = (Button) rootView.findViewById(R.id.btn_generar);
        btn_add_place = (Button) rootView.findViewById(R.id.btn_add_place);
        btn_generar.setTypeface(MyApplication.font_regular);
        btn_add_place.setTypeface(MyApplication.font_regular);

        // The stored route is reloaded from the database on every resume. With no ROUTE_ID, the
        // field keeps its current value.
        if (!TextUtils.isEmpty(routeId)) {
            newTouristRoute = MyApplication.db.getTouristRouteById(routeId);
        }
        btn_generar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A route needs an origin and a destination. With fewer than two markers, for
                // example one, the error dialog is shown instead of sending a request.
                if (markers.size() >= 2) {
                    generateUrlRoute();
                } else {
                    loadDialogNoGenerate(
                            context.getResources().getString(R.string.no_generate_route));
                }
            }
        });
        btn_add_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddTouristPlacesListFragment dialog = new AddTouristPlacesListFragment();
                // The picker targets this fragment with REQUEST_CODE, so the chosen place comes
                // back through onActivityResult and then insertPlace.
                dialog.setTargetFragment(NewTouristRouteFragment.this, REQUEST_CODE);
                dialog.show(manager, AddTouristPlacesListFragment.class.getSimpleName());
            }
        });
        // Everything below sets up the list, drag-drop and map touch handling once. A later resume
        // stops here and keeps the adapter with its markers.
        if (rv_points != null && mAdapter != null) {
            return;
        }
        ll_container_map = (LinearLayout) rootView.findViewById(R.id.ll_container_map);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The map container is square, as tall as the screen is wide
        int screenWidth = metrics.widthPixels;
        ll_container_map.getLayoutParams().height = screenWidth;

        rv_points = (RecyclerView) rootView.findViewById(R.id.rv_points);
        // Nested scrolling is off so that the list scrolls as part of the NestedScrollView rather
        // than on its own.
        rv_points.setNestedScrollingEnabled(false);
        rv_points.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_points.setLayoutManager(llm);
        rv_points.addItemDecoration(new DividerItemDecoration(activity, 1));

        // The later setItemAnimator call replaces this animator with the drag-drop one.
        rv_points.setItemAnimator(new FadeInAnimator());
        // The adapter receives the markers list object itself, so marker changes made here reach
        // the rows after a notify.
        mAdapter = new NewTouristRouteAdapter(context,
                R.layout.item_point_new_paseo, markers, mListener, this, this, this);
        // The alpha and scale wrappers are held only through scaleAdapter, which other methods
        // notify. The RecyclerView itself is given the drag-drop wrapper of mAdapter.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mAdapter);

        scaleAdapter = new ScaleInAnimationAdapter(animationAdapter);
        // setFirstOnly(true) animates each row only the first time it appears.
        scaleAdapter.setFirstOnly(true);
        scaleAdapter.setInterpolator(new OvershootInterpolator());

        final RecyclerViewDragDropManager mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // The cast requires the shadow resource to be a nine-patch; any other drawable type fails
        // with ClassCastException.
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z3));
        // A drag starts only on a long press, not on moving a row, so ordinary scrolling of the
        // page still works.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        // All four drag events are ignored here.
        mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {

            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {

            }
        });
        RecyclerViewDragDropManager rvDragDrop = mRecyclerViewDragDropManager;
        // The manager needs its own wrapper around mAdapter to move rows, and this wrapper is the
        // adapter actually set on the list.
        final RecyclerView.Adapter mWrappedAdapter = rvDragDrop.createWrappedAdapter(mAdapter);

        final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
        rv_points.setAdapter(mWrappedAdapter);
        rv_points.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, every visible row is rebound through the wrapper.
                    mWrappedAdapter.notifyDataSetChanged();
                }
            }
        });
        rv_points.setItemAnimator(animator);
        // Draw item shadows on devices without view elevation
        if (!supportsViewElevation()) {
            rv_points.addItemDecoration(new ItemShadowDecorator(
                    ((NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z1))));
        }
        // Attaching comes after the wrapped adapter has been set on the list.
        rvDragDrop.attachRecyclerView(rv_points);
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().
                findFragmentById(R.id.map);
        // Touching the map stops the scroll view from intercepting the gesture, so the map pans
        // instead of the page scrolling.
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                sv_new_route.requestDisallowInterceptTouchEvent(true);
            }
        });
        // Tooltips start only after the views exist, because they anchor on tooltip_view and
        // btn_generar.
        initTooltip();
    }

    /**
     * View elevation arrived with API 21 (Lollipop); on older versions the shadow decoration is
     * drawn instead.
     */
    private boolean supportsViewElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first keeps items already in the menu from appearing twice alongside this
            // menu.
            menu.clear();
        }
        inflater.inflate(R.menu.routes, menu);
        menu_restart = menu.findItem(R.id.action_restart);
        menu_restart.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_restart) {
            // Restart asks for confirmation and then clears the points, because isFromBack is
            // false. The item is still passed on to super.
            loadDialogClearRoute(false);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the tooltip chain: map, then edit point, then reset, then generate. Each prompt saves
     * its key as read when it reaches STATE_DISMISSED and then queues the next one.
     */
    public void initTooltip() {
        // A first visit shows the map tooltip, and its dismissal continues into
        // checkOtherTooltips. Later visits go straight to the remaining tooltips.
        if (!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_MAP")) {
            loadRouteMapTooltip(tooltip_view);
        } else {
            checkOtherTooltips();
        }
    }

    /**
     * Continues the chain only once TOOLTIP_ROUTES_EDIT_POINT reads as shown, a key this class
     * never saves; onTooltipLoaded calls back in here. The reset tooltip comes first, then the
     * generate one, and a chain that has been fully read shows nothing.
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

    /**
     * Shows nothing unless the host is a MainActivity.
     */
    private void loadRouteMapTooltip(final View v) {
        if (activity != null && activity instanceof MainActivity) {
            // The prompt waits TOOLTIP_DELAY on a Timer thread. The task cancels its timer so it
            // runs only once, then moves to the UI thread, the only thread allowed to touch views.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both checks run again after the delay, because the fragment may have
                            // detached or the key may have been saved meanwhile; in either case
                            // nothing is shown.
                            if (getContext() != null && !Methods.readTooltip(activity.getApplicationContext(),
                                    "TOOLTIP_ROUTES_MAP")) {

                                MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity, v,
                                        activity.getString(R.string.tooltip_routes_map_main_text),
                                        activity.getString(R.string.tooltip_routes_map_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                    target = null;
                                                    // Marks the map tooltip as read so it never returns,
                                                    // then looks for the next tooltip in the chain.
                                                    Methods.saveTooltip(context, "TOOLTIP_ROUTES_MAP", true);
                                                    checkOtherTooltips();
                                                }
                                            }
                                        });
                                builder.setIcon(R.drawable.ic_location_paseos);
                                // Tints the icon white using the colour resource.
                                builder.setIconDrawableColourFilter(context.getResources().getColor(android.R.color.white));
                                // Kept so that canDestroyTooltip can close the prompt on pause.
                                target = builder.show();
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    /**
     * Anchors on the toolbar's action menu, where the restart item sits.
     */
    private void loadRouteResetTooltip() {
        if (activity != null && activity instanceof MainActivity) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (getContext() != null && !Methods.readTooltip(activity.getApplicationContext(),
                                    "TOOLTIP_ROUTES_RESET")) {

                                Toolbar toolbar = ((Toolbar) activity.findViewById(R.id.toolbar));
                                // Only a toolbar with exactly three children is used. The third
                                // child is the default anchor, and any ActionMenuView found
                                // replaces it, with the last one winning. Any other toolbar layout
                                // shows nothing, and the chain stops until the next initTooltip.
                                if (toolbar != null && toolbar.getChildCount() == 3) {
                                    View v = toolbar.getChildAt(2);
                                    for (int j = 0; j < toolbar.getChildCount(); j++) {
                                        if (toolbar.getChildAt(j) instanceof ActionMenuView) {
                                            v = toolbar.getChildAt(j);
                                        }
                                    }

                                    MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity, v,
                                            activity.getString(R.string.tooltip_routes_reset_main_text),
                                            activity.getString(R.string.tooltip_routes_reset_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                @Override
                                                public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                                                    if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                        target = null;
                                                        Methods.saveTooltip(context, "TOOLTIP_ROUTES_RESET", true);
                                                        // After the reset tooltip, the generate tooltip
                                                        // follows directly without checking the edit-point
                                                        // key again.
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

    /**
     * Last step of the chain; its dismissal only saves its own key.
     */
    private void loadRouteGenerateTooltip(final View v) {
        if (activity != null && activity instanceof MainActivity) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (getContext() != null && !Methods.readTooltip(activity.getApplicationContext(),
                                    "TOOLTIP_ROUTES_GENERATE_ROUTE")) {
                                MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity, v,
                                        activity.getString(R.string.tooltip_routes_generate_main_text),
                                        activity.getString(R.string.tooltip_routes_generate_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                    target = null;
                                                    Methods.saveTooltip(context, "TOOLTIP_ROUTES_GENERATE_ROUTE", true);
                                                }
                                            }
                                        });
                                // The highlight radius is 75 converted by Methods.convertToPixels
                                // into device pixels.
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
     * Called on every resume after getMapAsync. It configures the map afresh each time, because
     * onPause discarded the previous reference.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Stored first so that insertPlace, the reset and the marker callbacks can use the map.
        this.googleMap = googleMap;

        // Without location permission this call throws SecurityException. The exception is caught
        // so the map still loads, without the my-location layer.
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        // Starts at the app's default city at zoom 13, until a stored route moves the camera.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MyApplication.LAT_CITY_DEFAULT,
                MyApplication.LNG_CITY_DEFAULT), 13));

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            context, R.raw.styles_map));

            // A style that fails to parse, or a missing resource, is only logged, and the default
            // map style stays.
            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }
        // With a known last location, the camera zooms to it at 18 and the method returns true to
        // consume the click. With none, it returns false and the map runs its default behaviour.
        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                                                              @Override public boolean onMyLocationButtonClick() {
                                                                  if (MyApplication.mLastLocation != null) {
                                                                      LatLng latLng = new LatLng(MyApplication.mLastLocation.getLatitude(),
                                                                              MyApplication.mLastLocation.getLongitude());
                                                                      CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng,
                                                                              18.0f);
                                                                      googleMap.animateCamera(cu);
                                                                      return true;
                                                                  }
                                                                  return false;
                                                              }
                                                          });

        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Returning null from getInfoWindow keeps the default frame and replaces only the
            // contents.
            @Override public View getInfoWindow(Marker marker) {
                return null;
            }
            @Override
            public View getInfoContents(Marker marker) {
                return Methods.loadInfoWindowRoute(activity, marker);
            }
        });
        this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // A dragged marker is reverse-geocoded in the background. On API 11 and above the
                // task runs on the thread pool, so it is not queued behind other tasks on the
                // serial default executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new GetLocationClick(activity, marker.getPosition(), marker).
                            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new GetLocationClick(activity, marker.getPosition(), marker).execute();
                }
            }
        });
        // Info window clicks are ignored.
        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

            }
        });
        // Only a loaded or calculated route is drawn, and only while no markers are held. The map
        // keeps its markers across a resume, so points edited here are not replaced.
        if (newTouristRoute != null && markers.isEmpty()) {
            // Removes everything from the map, including any markers left from before, before the
            // route is drawn.
            googleMap.clear();
            markers = new ArrayList<>();
            List<LatLng> routePoints = new ArrayList<>();
            PolylineOptions options = new PolylineOptions();
            ArrayList<TouristRoutePolyline> polylines;
            if (newTouristRoute.polylines == null) {
                polylines = new ArrayList<>();
            } else {
                polylines = newTouristRoute.polylines;
            }

            // Every stored polyline is decoded, and the points are joined in list order into one
            // polyline. With no polylines, an empty line is added.
            for (int i = 0, y = polylines.size(); i < y; i++) {
                List<LatLng> decodePoly = TouristRoute.decodePoly(polylines.get(i).polyLine);

                for (int j = 0, z = decodePoly.size(); j < z; j++) {
                    LatLng point = decodePoly.get(j);
                    routePoints.add(point);
                }
            }
            options.addAll(routePoints);
            options.width(6);
            options.color(context.getResources().getColor(R.color.dark_routes));
            googleMap.addPolyline(options);
            // Markers are drawn only when the route has points; otherwise the map shows the line
            // alone and the camera is not moved.
            if (newTouristRoute.touristRoutePoints != null && newTouristRoute.touristRoutePoints.size() > 0) {
                // order counts the list entries and becomes each marker's tag and list index, so
                // the markers follow the order of touristRoutePoints.
                int order = 0;
                for (TouristRoutePoint tp : newTouristRoute.touristRoutePoints) {
                    if (tp != null) {
                        // Coordinates are stored as strings, so a value that is not a number
                        // throws NumberFormatException here.
                        LatLng latLng = new LatLng(Double.parseDouble(tp.latitude),
                                Double.parseDouble(tp.longitude));
                        // The icon depends on the point's own order field: 0 is the start, the
                        // list size minus one is the finish, and any other value gets the
                        // waypoint icon.
                        BitmapDescriptor icono =
                                (tp.order == 0 ? BitmapDescriptorFactory.
                                        fromResource(R.drawable.location_salida) : (tp.order ==
                                        newTouristRoute.touristRoutePoints.size() - 1 ?
                                        BitmapDescriptorFactory.
                                                fromResource(R.drawable.location_finish) :
                                        BitmapDescriptorFactory.
                                                fromResource(R.drawable.waypoint)));
                        // Example: with four points ordered 0 to 3, point 0 gets the start icon,
                        // point 3 the finish icon, and points 1 and 2 the waypoint icon. The
                        // anchor of 0.5, 0.5 centres the icon on the spot.
                        MarkerOptions marker = new MarkerOptions()
                                .position(latLng).icon(icono).title(tp.name).snippet(tp.address)
                                .anchor(0.5f, 0.5f);

                        Marker mMarker = googleMap.addMarker(marker);
                        mMarker.setTag(order);
                        builder.include(mMarker.getPosition());
                        if (markers.contains(marker)) {
                            markers.remove(order);
                        }
                        markers.add(order, mMarker);
                    }
                    order++;
                }
                // Once every marker exists, the adapter is refilled from the list.
                if (mAdapter != null) {
                    mAdapter.addAll(markers);
                    mAdapter.notifyDataSetChanged();
                }
                // The bounds cover every position added to builder, including places inserted
                // before the map came back.
                LatLngBounds bounds = builder.build();
                // add padding
                try {
                    // newLatLngBounds throws if the map has not been laid out yet. The exception
                    // is caught, and the camera stays where it was.
                    googleMap.setPadding(10, 10, 10, 10);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single-button notice shown when insertPlace reaches MAX_POINTS_ROUTE.
     */
    private void loadDialogNoMorePoints() {
        // Create the Dialog here
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(context, dialog);


        final Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        final Button btn_cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        TextView tv_mensaje_publica = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(context.getResources().getText(R.string.no_more_points));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.aceptar));
        // The cancel button is hidden, so only accept remains.
        btn_cancelar.setVisibility(View.GONE);
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a walking Directions API request from the markers in list order. Example with markers
     * A, B and C: origin=A&waypoints=via:B&destination=C&, followed by
     * MyApplication.PARAM_KEY_ROUTES and &mode=walking&language=es&units=metric. With a fourth
     * marker D between B and C, the waypoints become via:B%7Cvia:D, where %7C is the URL-encoded
     * pipe that separates waypoints. With two markers there are no waypoints. The via: prefix
     * makes the route pass through a point without stopping there.
     */
    private void generateUrlRoute() {
        String urlRoute = context.getString(R.string.url_directions) + "maps/api/directions/json?origin=";
        int size = markers.size();
        boolean addWaypoints = false;
        for (int i = 0; i < size; i++) {
            LatLng latLng = markers.get(i).getPosition();

            if (i == 0) {
                urlRoute += latLng.latitude + "," + latLng.longitude + "&";
            } else if (i == size - 1) {
                urlRoute += "destination=" + latLng.latitude + "," + latLng.longitude + "&" + MyApplication.PARAM_KEY_ROUTES +
                        "&mode=walking&language=es&units=metric";
            } else {
                // The first waypoint opens the parameter, and later ones are joined to it.
                if (addWaypoints) {
                    urlRoute += "%7Cvia:" + latLng.latitude + "," + latLng.longitude;
                } else {
                    urlRoute += "waypoints=via:" + latLng.latitude + "," + latLng.longitude;
                    addWaypoints = true;
                }
                // The waypoint parameter is closed with & only after the second-to-last marker,
                // just before the destination.
                if (i == size - 2) {
                    urlRoute += "&";
                }
            }
        }
        // LoadRouteTask runs with plain execute, on the default executor.
        new LoadRouteTask(urlRoute).execute();
    }

    @Override
    public void onTaskFinished(String action, String result) {
        // The action and the result are not used. The only check is the app-wide flag that forces
        // an update dialog.
        if (MyApplication.hayQueActualizarApp) {
            MyApplication.
                    showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onProgressUpdate(int progress, String message) {

    }

    private void goToSaveFragment() {
        // Records the save screen's tag in MyApplication before replacing this fragment.
        MyApplication.TAG_ACTIVE_FRAGMENT = "add_tourist_route_save";
        // Needs newTouristRoute to be set; the only caller is onRouteCalculated, after its null
        // check.
        NewTouristRouteSaveFragment fragment =
                NewTouristRouteSaveFragment.newInstance(newTouristRoute.id);
        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state, where commit would throw.
        activity.getSupportFragmentManager()
                .beginTransaction().replace(R.id.container, fragment,
                "add_tourist_route_save")
                .commitAllowingStateLoss();
    }

    /**
     * Scrolls the page to the top so the map is visible, then zooms to the touched marker at 14. A
     * position of -1, or an empty list, leaves the camera alone; any other position must be a
     * valid index into markers.
     */
    @Override
    public void onTouchPoint(int position) {
        sv_new_route.smoothScrollTo(0, 0);
        if (googleMap != null && position != -1 && markers != null && markers.size() > 0) {
            Marker animateTo = markers.get(position);
            if (animateTo != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        animateTo.getPosition(),
                        14.0f));
            }
        }
    }

    /**
     * Receives the calculated route, or null on failure. The route points are rebuilt from the
     * markers' current order, and with at least two points the start and finish names come from
     * the first and last points.
     */
    @Override
    public void onRouteCalculated(TouristRoute newTouristRoute) {
        this.newTouristRoute = newTouristRoute;

        if (this.newTouristRoute != null) {
            this.newTouristRoute.setRoutePointsFromMarkers(markers);

            if (this.newTouristRoute.touristRoutePoints != null &&
                    this.newTouristRoute.touristRoutePoints.size() > 1) {
                TouristRoutePoint start = this.newTouristRoute.touristRoutePoints.get(0);
                TouristRoutePoint finish = this.newTouristRoute.touristRoutePoints.get(this.newTouristRoute.touristRoutePoints.size() - 1);
                if (start != null && finish != null) {
                    this.newTouristRoute.start_id = this.newTouristRoute.getTouristRoutePlaceName(start.id);
                    this.newTouristRoute.finish_id = this.newTouristRoute.getTouristRoutePlaceName(finish.id);
                }
            }
            // type_id -1 marks a route made on this screen; loadDialogClearRoute deletes only
            // stored routes of that type.
            this.newTouristRoute.type_id = -1;
            this.newTouristRoute.visible = 1;
            // Updates the stored route when its id already exists, and inserts it otherwise.
            if (MyApplication.db.existeTouristRoute(this.newTouristRoute.id)) {
                MyApplication.db.updateTouristRoute(this.newTouristRoute);
            } else {
                MyApplication.db.addTouristRoute(this.newTouristRoute);
            }

            // The old points and polylines are deleted before the new ones are added, so a
            // recalculation replaces them instead of adding duplicates.
            MyApplication.db.deleteHealthyRoutePoints(this.newTouristRoute.id);
            MyApplication.db.deleteHealthyRoutePolylines(this.newTouristRoute.id);

            // The file at the old snapshot path is deleted, if there is one.
            if (!TextUtils.isEmpty(this.newTouristRoute.snapshot)) {
                File fileDelete = new File(this.newTouristRoute.snapshot);
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
            }

            MyApplication.db.addTouristRoutePoints(this.newTouristRoute.touristRoutePoints);
            MyApplication.db.addTouristRoutePolylines(this.newTouristRoute.polylines);
            // After saving, the save screen is opened for this route's id.
            goToSaveFragment();
        } else {
            // A null route shows the calculation error dialog and keeps the user on this screen.
            loadDialogNoGenerate(context.getResources().getString(R.string.no_generate_route_error));
        }
    }

    @Override
    public void onTooltipLoaded() {
        // Re-checks the remaining tooltips, so the chain can go on once TOOLTIP_ROUTES_EDIT_POINT
        // has been saved.
        checkOtherTooltips();
    }

    /**
     * Takes over the list passed in and renumbers it, but only when the map is ready; otherwise
     * the call is ignored and the old list stays. Tags become the new indexes, icons follow the
     * position, and the bounds builder is rebuilt from scratch. Example: for the new order [C, A,
     * B], C gets tag 0 and the start icon, A the waypoint icon and B the finish icon. Titles are
     * not changed here, and a single marker gets the start icon because index 0 is checked first.
     */
    @Override
    public void onMarkerPositionChanged(ArrayList<Marker> markers) {
        if (googleMap != null) {
            this.markers = markers;
            if (this.markers != null && this.markers.size() > 0) {
                builder = LatLngBounds.builder();
                for (int i = 0, x = this.markers.size(); i < x; i++) {
                    this.markers.get(i).setTag(i);
                    if (i == 0) {
                        this.markers.get(i).setIcon(BitmapDescriptorFactory.
                                fromResource(R.drawable.location_salida));
                    } else if (i == x - 1) {
                        this.markers.get(i).setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.location_finish));
                    } else {
                        this.markers.get(i).setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.waypoint));
                    }
                    this.builder.include(this.markers.get(i).getPosition());
                }
            }
        }
    }

    /**
     * Shows a progress dialog, then runs the route request off the UI thread.
     */
    class LoadRouteTask extends AsyncTask<Void, Integer, String> {

        String url_route;
        ProgressDialog pd;

        public LoadRouteTask(String url_route) {
            this.url_route = url_route;
            // The dialog is created with the activity, since a ProgressDialog needs an activity
            // window. It is handed to GetRouteTask, and this task never dismisses it itself.
            pd = new ProgressDialog(activity);
            pd.setMessage(context.getString(R.string.message_route_calculate));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Passes the route being edited, which is null for a new route, together with this
            // fragment as both listeners. doInBackground always returns null, so onPostExecute has
            // nothing to act on.
            new GetRouteTask((MyApplication) activity.getApplicationContext(), mListenerTask,
                    "get_google_route", mOnRouteCalculated, pd,
                    newTouristRoute).getRoute(url_route);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
        }
    }

    /**
     * Shows a dialog with the given message and a single accept button.
     */
    private void loadDialogNoGenerate(String mensaje) {

        // Create the Dialog here
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(context, dialog);


        final Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        final Button btn_cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        TextView tv_mensaje_publica = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(mensaje);
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.aceptar));
        // Only the accept button is visible, so the message is acknowledged with a single tap.
        btn_cancelar.setVisibility(View.GONE);
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Removes the marker from the map and then from the list, and renumbers the rest the way
     * onMarkerPositionChanged does. Example: deleting index 0 from [A, B, C] leaves [B, C], with B
     * tagged 0 with the start icon and C tagged 1 with the finish icon. Titles are left as they
     * were, and an invalid position makes get throw.
     */
    @Override
    public void clickDeletePoint(int position) {
        markers.get(position).remove();
        markers.remove(position);
        int x = markers.size();
        for (int i = 0; i < x; i++) {
            markers.get(i).setTag(i);
            if (i == 0) {
                markers.get(i).setIcon(BitmapDescriptorFactory.
                        fromResource(R.drawable.location_salida));
            } else if (i == x - 1) {
                markers.get(i).setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.location_finish));
            } else {
                markers.get(i).setIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.waypoint));
            }
        }
        // The adapter drops its row, and the scale wrapper is notified to rebind.
        mAdapter.clearPosition(position);
        scaleAdapter.notifyDataSetChanged();
    }

    /**
     * Shown when reverse geocoding of a dragged marker fails.
     */
    private void loadDialogNoPosition() {
        // Create the Dialog here
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(context, dialog);


        final Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        final Button btn_cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        TextView tv_mensaje_publica = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(context.getResources().getText(R.string.no_position));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        // INVISIBLE hides the cancel button but keeps its space in the layout.
        btn_cancelar.setVisibility(View.INVISIBLE);

        btn_aceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * isFromBack chooses both the message and the action: true discards the route and leaves the
     * screen, false clears the points and stays. Both actions need the user's yes, and no only
     * closes the dialog.
     */
    public void loadDialogClearRoute(final boolean isFromBack) {
        // Create the Dialog here
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(context, dialog);


        final Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        final Button btn_cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        TextView tv_mensaje_publica = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        if (isFromBack) {
            tv_mensaje_publica.setText(context.getResources().getText(R.string.route_discard));
        } else {
            tv_mensaje_publica.setText(context.getResources().getText(R.string.route_reset));
        }
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // On confirm: discard the route and leave, or clear the current points
        btn_aceptar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isFromBack) {
                    if (mBundle != null) {
                        // DISCARD is written into mBundle, which is the fragment's own arguments
                        // bundle when it had one.
                        mBundle.putBoolean("DISCARD", true);
                    }
                    // Only routes with type_id -1, as set by onRouteCalculated, are deleted, using
                    // the id from the ROUTE_ID argument.
                    if (MyApplication.db != null && newTouristRoute != null && newTouristRoute.type_id == -1) {
                        MyApplication.db.deleteHealthyRoute(routeId);
                        MyApplication.db.deleteHealthyRoutePoints(routeId);
                        MyApplication.db.deleteHealthyRoutePolylines(routeId);
                    }
                    // Going back is left to MyApplication.onBackPressed.
                    MyApplication.onBackPressed((MainActivity) activity, activity.getBaseContext());
                } else {
                    // Clearing the map removes the markers and the route line, a fresh list
                    // replaces markers, and the adapter is emptied. Nothing changes while the map
                    // is not ready.
                    if (googleMap != null) {
                        googleMap.clear();
                        markers = new ArrayList<>();
                        if (mAdapter != null && scaleAdapter != null) {
                            mAdapter.clear();
                            scaleAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful picker result with data is handled; the picked place's id is in the id
        // extra.
        if (requestCode == REQUEST_CODE
                && resultCode == android.app.Activity.RESULT_OK && data != null) {
            String placeId = data.getStringExtra("id");
            if (!TextUtils.isEmpty(placeId)) {
                // The place is read from the database, and insertPlace ignores a null place.
                Place place = MyApplication.db.getPlaceById(placeId);
                insertPlace(place);
            }
        }
    }

    /**
     * Reverse-geocodes a dragged marker's new position and updates its snippet, or drops the
     * marker when no address is found.
     */
    class GetLocationClick extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        boolean hasPosition = false;
        LatLng latLng;
        Marker marker;
        String direccion, municipio;

        public GetLocationClick(Activity activity, LatLng latLng,
                                Marker marker) {
            this.latLng = latLng;
            this.marker = marker;
            pd = new ProgressDialog(activity);
            // The dialog cannot be cancelled, so the user waits for the lookup to end.
            pd.setCancelable(false);
            pd.setMessage(context.getString(R.string.retrieving_position));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The first lookup asks for one result to read the locality. The second asks for
                // up to five and uses the first address line.
                List<Address> addresses = geoCoder.getFromLocation(latLng.latitude,
                        latLng.longitude, 1);
                municipio = addresses.get(0).getLocality();
                addresses = geoCoder.getFromLocation(latLng.latitude,
                        latLng.longitude, 5);

                // An empty result list throws IndexOutOfBoundsException at get(0). Like a lookup
                // I/O failure, it lands in the catch with hasPosition still false.
                direccion = addresses.get(0).getAddressLine(0);
                hasPosition = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!Methods.checkConnection(context)) {
                    hasPosition = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pd.dismiss();
            // Without an address the marker is removed: through clickDeletePoint when it is in the
            // list, so the rest are renumbered, or from the map alone otherwise.
            if (!hasPosition) {
                loadDialogNoPosition();
                int index = markers.indexOf(marker);
                if (index >= 0) {
                    clickDeletePoint(index);
                } else {
                    marker.remove();
                }
            } else {
                // The tag holds the marker's index, so removing it and adding it back at that
                // index keeps it in place.
                int order = Integer.parseInt(marker.getTag().toString());
                if (markers.contains(marker)) {
                    markers.remove(order);
                }
                marker.setSnippet(direccion != null ? direccion :
                        Methods.getFormattedPosition(marker.getPosition()));
                if (order == 0) {
                    marker.setTitle(context.getString(R.string.salida));
                } else {
                    // After the removal, the size equals order only for the last marker. Example:
                    // in [A, B, C] with C dragged, order 2 equals the size 2, so C gets the finish
                    // title; dragging B gives order 1 and leaves its title alone.
                    if (order == markers.size()) {
                        marker.setTitle(context.getString(R.string.llegada));
                    }
                }
                markers.add(order, marker);
                // From index 2 on, the previous marker gets the waypoint icon and the intermediate
                // title. For example, dragging C in [A, B, C] resets B.
                if (order >= 2) {
                    BitmapDescriptor icon = BitmapDescriptorFactory
                            .fromResource(R.drawable.waypoint);
                    markers.get(order - 1).setIcon(icon);
                    markers.get(order - 1).setTitle(context.getString(R.string.intermedio));
                }

                // The adapter is refilled from the list, and the scale wrapper rebinds.
                mAdapter.addAll(markers);
                scaleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends a picked place as the new last point of the route.
     */
    private void insertPlace(Place place) {
        if (place != null) {
            // Places beyond MAX_POINTS_ROUTE are refused with a dialog instead of being added.
            if (markers.size() < MAX_POINTS_ROUTE) {
                //Se deben determinar en que posicion se debe agregar el lugar, ya sea intemedio, al final
                latitude = place.latitude;
                longitude = place.longitude;
                // Parsing throws NumberFormatException for a coordinate string that is not a
                // number.
                LatLng latLng = new LatLng(Double.parseDouble(latitude),
                        Double.parseDouble(longitude));
                // The first place gets the start icon, and every later one is added as the new
                // finish.
                BitmapDescriptor icono =
                        (markers.size() == 0 ? BitmapDescriptorFactory.
                                fromResource(R.drawable.location_salida) :
                                BitmapDescriptorFactory.fromResource(R.drawable.location_finish));
                MarkerOptions marker = new MarkerOptions()
                        .position(latLng).icon(icono)
                        .anchor(0.5f, 0.5f);

                // googleMap must be ready here, because addMarker is called on it directly.
                Marker mMarker = googleMap.addMarker(marker);
                mMarker.setTag(markers.size());
                mMarker.setTag(markers.size());
                builder.include(mMarker.getPosition());
                // order is the current size, which is the index the new marker takes at the end.
                int order = markers.size();
                if (markers.contains(mMarker)) {
                    markers.remove(markers.size());
                }
                // The snippet is the place title, or the formatted position when the title is
                // null.
                mMarker.setSnippet(place.title != null ? place.title
                        : Methods.getFormattedPosition(marker.getPosition()));
                if (order == 0) {
                    mMarker.setTitle(context.getString(R.string.salida));
                } else {
                    // Nothing has been removed from the list, so for any order above 0 the size
                    // equals order and the new marker gets the finish title.
                    if (order == markers.size()) {
                        mMarker.setTitle(context.getString(R.string.llegada));
                    }
                }
                markers.add(order, mMarker);
                // The old finish becomes a waypoint once two points come before the new one.
                // Example: adding C to [A, B] gives order 2, so C is the finish and B gets the
                // waypoint icon and intermediate title; adding B to [A] leaves A as the start.
                if (order >= 2) {
                    BitmapDescriptor icon = BitmapDescriptorFactory
                            .fromResource(R.drawable.waypoint);
                    markers.get(order - 1).setIcon(icon);
                    markers.get(order - 1).setTitle(context.getString(R.string.intermedio));
                }

                // addAll hands the adapter the whole list again, followed by a rebind through the
                // scale wrapper.
                mAdapter.addAll(markers);
                scaleAdapter.notifyDataSetChanged();
            } else {
                loadDialogNoMorePoints();
            }
        }
    }

}
