/*
 * Shows one category of city data on a Google map, chosen by the "type_element" argument.
 * onCreateView reads the arguments and requests the map; onMapReady queries DatabaseHelper and
 * calls one load method. Most load methods clear the map, add markers whose title and snippet join
 * fields with "|", install an info-window adapter that splits those strings back into a view, and
 * fit the camera or fall back to the city centre. Commerces are clustered, in dynamic mode by a
 * background query over the visible region. Bus stop taps and procession refreshes go through
 * DataSynchronization and return in onTaskFinished.
 */
package com.norrato.smartappcity.general.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.fragments.TabsLineStopsFragment;
import com.norrato.smartappcity.bus.listener.ClickBusLineListener;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.bus.models.BusStop;
import com.norrato.smartappcity.bus.models.BusStopsLine;
import com.norrato.smartappcity.commerces.fragments.DetailCommerceFragment;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.gas_stations.models.GasStation;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.parser.ProcessionsLiveParser;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.WorkaroundMapFragment;
import com.norrato.smartappcity.notices.fragments.DetailNoticeFragment;
import com.norrato.smartappcity.notices.listener.ClickNoticeListener;
import com.norrato.smartappcity.notices.models.Notice;
import com.norrato.smartappcity.parkings.fragments.DetailParkingFragment;
import com.norrato.smartappcity.parkings.fragments.ParkingsFragment;
import com.norrato.smartappcity.parkings.models.Parking;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.pharmacies.listeners.OnPharmaciesLoadedListener;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;
import com.norrato.smartappcity.pharmacies.models.PharmacySchedule;
import com.norrato.smartappcity.pharmacies.tasks.LoadDataBaseTask;
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.radars.models.Radar;
import com.norrato.smartappcity.semana_santa.fragments.ProcessionsFragment;
import com.norrato.smartappcity.semana_santa.listener.OnProcessionUpdate;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPoint;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPolyline;
import com.norrato.smartappcity.suggestions.models.RequestState;
import com.norrato.smartappcity.suggestions.models.Suggestion;
import com.norrato.smartappcity.traffic_cams.fragments.AllTrafficCamsFragment;
import com.norrato.smartappcity.traffic_cams.fragments.PagerTrafficCamFragment;
import com.norrato.smartappcity.traffic_cams.models.TrafficCam;
import com.norrato.smartappcity.wifi_zones.models.WifiZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IndividualMapFragment extends Fragment implements OnMapReadyCallback, OnAsyncTaskListener, ClickNoticeListener, OnPharmaciesLoadedListener, ClickBusLineListener {

    /**
     * Key of the record to show, read from the "id_element" argument. For pharmacies, gas
     * stations, bus stops, radars and brotherhoods, an empty value makes onMapReady load the whole
     * category instead of one record. For bus lines it is the line code passed to getBusStopsLine
     * and getBusLineByCodeLine.
     */
    String id_element = "";
    /**
     * Branch key for onMapReady. Info-window adapters also read it later; loadPlace picks the
     * event-place window when it is "type_event_place". onCreateView enables the options menu when
     * it is "type_traffic".
     */
    String type_element = "";
    /**
     * id_procession drives the "type_procession" branch and the menu rules, and idThematicType
     * filters the special-events query. Both default to "" when the argument is missing.
     */
    String id_procession, id_place, id_brotherhood, idThematicType;
    /**
     * Holds the global bus-line click listener that was active before onCreate replaced it with
     * this fragment, so onDestroy can put it back.
     */
    private ClickBusLineListener previousClickLineListener;
    /**
     * lat and lng are scratch strings that the load methods overwrite with the current record's
     * coordinates. lat_place and lng_place come from the arguments; when both are non-empty,
     * loadBusLine adds a place marker and centres on it.
     */
    String lat, lng, lat_place, lng_place;
    /**
     * code_line, code_stop and color_code are filled from the tapped bus marker before the
     * arrival-time request, and onTaskFinished reads them back to build the time dialog. param_ida
     * holds "ida" or "vuelta" once a direction button is pressed. It stays "" for the first load,
     * which queries stops without a direction.
     */
    String code_line = "", code_stop, color_code = "", param_ida = "";
    /**
     * Static code of the stop to tint black and centre on at zoom 16. Other screens can set it
     * because it is static, and onDestroyView clears it so a later map does not inherit the
     * highlight.
     */
    public static String bus_stop_code;
    /**
     * Static flag reset to false in onCreateView and set true after loadBusLine first positions
     * the camera. Later reloads from the direction buttons or the refresh broadcast then redraw
     * markers without moving the user's view; the place-marker path recentres regardless.
     */
    public static boolean bus_line_cargada;

    /**
     * Bounds builder used only by the commerce clustering code (addItems and PointsInRangeTask).
     * It is kept apart from builder, which the other load methods reset.
     */
    private LatLngBounds.Builder bounds;
    /**
     * The range query currently running. The next camera idle cancels it before starting another,
     * so only the latest viewport's results are clustered.
     */
    PointsInRangeTask pointsInRangeTask;

    SupportMapFragment mMap;
    GoogleMap googleMap;
    Button show_ida, show_vuelta;
    LinearLayout ll_buttons;
    ProgressDialog progressDialog;
    /**
     * Parking type filter. updateData sets it from ParkingsFragment.parking_types, or from the
     * database when that is null. The parking info-window clicks pass it to DetailParkingFragment
     * as "parking_type".
     */
    String parking_types = null;

    BusLine busLine;
    BusStop bus_stop;
    Place place;
    Event event, specialEvent;
    CommerceSector sector;
    Commerce commerce;
    GasStation gas_station;
    Procession procession;
    Pharmacy pharmacy;
    Brotherhood brotherhood;
    Radar radar;
    TrafficCam traffic_cam;
    WifiZone wifiZone;
    Notice notice;
    Suggestion suggestion;
    Thematic thematic;
    Parking parking;

    ArrayList<BusStopsLine> busStopsLine;
    ArrayList<BusStop> bus_stops;
    ArrayList<Place> places;
    ArrayList<Event> events, specialEvents;
    ArrayList<Commerce> commerces;
    /**
     * Commerces keyed by id, loaded in the background when MyApplication.DO_DINAMIC_CLUSTERS is
     * on. PointsInRangeTask maps the ids returned for the visible area to these objects.
     */
    HashMap<String, Commerce> mCommercesHashMap;
    GasStation[] gas_stations;
    Pharmacy[] pharmacies;
    /**
     * Maps a map-assigned marker id to its pharmacy. loadPharmacies rebuilds it and
     * loadInfoWindowPharmacy reads it, because the marker strings carry only name, address and
     * phone, not the schedule.
     */
    HashMap<String, Pharmacy> hashMapPharmacies;
    ArrayList<Procession> processions;
    ArrayList<Brotherhood> brotherhoods;
    ArrayList<Radar> radars;
    ArrayList<TrafficCam> traffic_cams;
    ArrayList<WifiZone> wifi_zones;
    ArrayList<Notice> notices;
    ArrayList<Suggestion> suggestions;
    ArrayList<Parking> parkings;

    /**
     * Captured in onCreateOptionsMenu. onMapReady and loadProcession null-check these because the
     * map can become ready before the menu exists.
     */
    MenuItem menu_live;
    MenuItem menu_cams;

    /**
     * Bounds builder reset at the start of each load method. Every added marker's position is
     * included so the camera can fit them all.
     */
    LatLngBounds.Builder builder;
    Context context;
    private AppCompatActivity activity;
    /**
     * Both listeners point at this fragment. Notice marker taps reach clickNotice through
     * mListenerNotice, and DataSynchronization reports back through mListenerTask.
     */
    ClickNoticeListener mListenerNotice;
    OnAsyncTaskListener mListenerTask;

    private View rootView;
    Bundle bundle;

    /**
     * Polls live procession data. It is created only in the "type_procession" branch and stopped
     * by cancelTimer.
     */
    Timer mTimerProcession;
    private WorkaroundMapFragment.OnTouchListener onTouchListener;
    private OnProcessionUpdate onProcessionUpdate;

    /**
     * Read from "full_map", default true. With a procession and false, onCreateView shrinks the
     * map and the options menu stays off.
     */
    boolean fullMap;

    MyReceiver refreshReceiver;

    private Bitmap bitmapIcon;
    /**
     * True when the installed Google Play services version code reaches the threshold in
     * checkGooglePlayServicesVersion. SimpleClusterRenderer then uses per-commerce icons and the
     * library's default cluster icons instead of generated bitmaps.
     */
    private boolean googlePlayServicesUpdatedToFixClusterBug;
    private ClusterManager<Commerce> mClusterManager;
    private HashMap<String, Marker> mHashMapMarkers = new HashMap<>();
    /**
     * Set false by cluster and cluster-item clicks, so the camera idle that follows the click does
     * not clear and reload the commerces. The next idle sets it back to true.
     */
    private boolean loadPoints = true;
    /**
     * Lets loadProcession fit the camera to the route only on its first draw. Timer refreshes then
     * redraw markers without pulling the view away from where the user panned.
     */
    private boolean fistTimeProcession = true;
    /**
     * Records the camera zoom of the last range query that returned at least one commerce id.
     */
    private float previousZoomLevel = -1.0F;

    /**
     * Keeps the application context for resources and database access, and casts the host to
     * AppCompatActivity, which the fragment transactions below rely on. It then registers this
     * fragment as the global bus-line click listener after remembering the previous one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        mListenerTask = this;
        mListenerNotice = this;
        previousClickLineListener = MyApplication.mClickLineListener;
        MyApplication.mClickLineListener = this;
    }

    /**
     * Reads the arguments, starts the asynchronous map load and decides whether the options menu
     * is shown. Nothing is drawn here; all marker work waits for onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_mapa, container, false);

        // The bundle is the fragment's own arguments object. Later puts (full_map here, id_cam in
        // loadTrafficCams) therefore change what this fragment, and any fragment given this
        // bundle, will read.
        bundle = getArguments();
        if (bundle != null) {
            id_element = bundle.getString("id_element", "");
            type_element = bundle.getString("type_element", "");
            lat_place = bundle.getString("lat_place", "");
            lng_place = bundle.getString("lng_place", "");
            lng_place = bundle.getString("lng_place", "");
            id_place = bundle.getString("id_place", "");
            id_procession = bundle.getString("id_procession", "");
            fullMap = bundle.getBoolean("full_map", true);
            id_brotherhood = bundle.getString("id_brotherhood", "");
            bus_stop_code = bundle.getString("bus_stop_code", "");
            idThematicType = bundle.getString("id_thematic_type", "");
        }

        // Reset so the first loadBusLine of this view positions the camera, even if an earlier map
        // instance left the static flag set.
        bus_line_cargada = false;
        // Expects a map fragment with id map inside fragment_mapa. getMapAsync calls onMapReady
        // once the map is usable.
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        mMap.getMapAsync(this);

        boolean optionsMenu = false;
        // The menu is only used for the traffic map and a full-screen procession; any other type
        // gets no menu items from this fragment.
        if (type_element.equalsIgnoreCase("type_traffic") || (!TextUtils.isEmpty(id_procession) && fullMap)) {
            optionsMenu = true;
        }
        setHasOptionsMenu(optionsMenu);

        // Si el mapa no esta a pantalla completa
        if (!TextUtils.isEmpty(id_procession) && !fullMap) {
            // Writes full_map back as true into the arguments before resizing, so anything later
            // built from this bundle sees the full-screen value.
            bundle.putBoolean("full_map", true);
            // Sets the map view's height to the display width in pixels. For example, a
            // 1080-pixel-wide screen gives a 1080 px tall, square map inside the procession
            // screen.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int height = displayMetrics.widthPixels;
            mMap.getView().getLayoutParams().height = height;
        }

        bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.location_map_black);
        // Checked once here because the cluster renderer reads the result for every item it draws.
        googlePlayServicesUpdatedToFixClusterBug = checkGooglePlayServicesVersion();

        return rootView;
    }

    /**
     * Reads the installed version code of the com.google.android.gms package and compares it with
     * a fixed threshold. If the package is not found, the exception is logged, the version stays 0
     * and the result is false.
     */
    private boolean checkGooglePlayServicesVersion() {
        final int googlePlayServicesVersionCode = 9256000;
        int versionGooglePlayServices = 0;
        try {
            versionGooglePlayServices = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionGooglePlayServices >= googlePlayServicesVersionCode;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items inflated by other fragments so only this menu's entries remain. Both
        // branches hide the live item at first; onMapReady or loadProcession show it once a
        // running live procession is known. The cameras item is hidden for a full-screen
        // procession and shown otherwise.
        if (menu != null) {
            menu.clear();
        }
        inflater.inflate(R.menu.map, menu);

        menu_live = menu.findItem(R.id.action_live);
        menu_cams = menu.findItem(R.id.action_cams);

        if (!TextUtils.isEmpty(id_procession) && fullMap) {
            menu_live.setVisible(false);
            menu_cams.setVisible(false);
        } else {
            menu_live.setVisible(false);
            menu_cams.setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the traffic camera list. It hands over this fragment's own arguments with
            // "fragment_back" set, so the next screen knows where to return.
            case R.id.action_cams:
                AllTrafficCamsFragment fragment = new AllTrafficCamsFragment();
                Bundle args = getArguments();
                args.putString("fragment_back", "individual_map");
                fragment.setArguments(args);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment, "all_traffic_cams")
                        .commitAllowingStateLoss();
                break;
            // Marks the live-processions screen as active, sends the statistic, and replaces the
            // container with a ProcessionsFragment created in live mode.
            case R.id.action_live:
                MyApplication.TAG_ACTIVE_FRAGMENT = "live_processions";
                Bundle args2 = getArguments();
                args2.putString("fragment_back", "semana_santa");
                Methods.sendStatistics("SemanaSantaProcesiones", null);
                ProcessionsFragment processionsFragment = ProcessionsFragment.newInstance(true);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, processionsFragment, "processions")
                        .commitAllowingStateLoss();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Lets a host re-filter the current map with a search value once it is ready; calls before
     * onMapReady are ignored because googleMap is still null. Gas stations reload synchronously.
     * Pharmacies load in LoadDataBaseTask and return through onTaskFinished(Pharmacy[]). Parkings
     * use ParkingsFragment.parking_types when set, otherwise every type from the database; a null
     * or empty value lists all parkings of those types instead of matching by title. Other types
     * are ignored.
     */
    public void updateData(String value, String type) {
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        if (googleMap != null) {
            switch (type) {
                case "type_gas_station":
                    gas_stations = db.getGasStations(value);
                    loadGasStations();
                    break;
                case "type_pharmacies":
                    new LoadDataBaseTask(context, this, false, false).execute(value);
                    break;
                case "type_parkings":
                    if (ParkingsFragment.parking_types == null) {
                        parking_types = db.getParkingTypesString();
                    } else {
                        parking_types = ParkingsFragment.parking_types;
                    }
                    if (value != null && !value.equalsIgnoreCase("")) {
                        parkings = db.getParkingsByTitle(value, parking_types);
                    } else {
                        parkings = db.getParkings(parking_types);
                    }
                    loadParkings();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Must be set before the map is ready. onMapReady hands this listener to the
     * WorkaroundMapFragment, but only in the procession branch.
     */
    public void setOnTouchListener(WorkaroundMapFragment.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void setOnProcessionUpdateListener(OnProcessionUpdate onProcessionUpdate) {
        this.onProcessionUpdate = onProcessionUpdate;
    }

    /**
     * Stores the map, sets 20 px padding, tries to enable the my-location layer and applies the
     * raw style, then loads data for type_element. Each branch fills the fields its load method
     * and info window read, sends one statistics event with the ids it knows, and calls that load
     * method. The procession branch also starts the refresh timer.
     */
    @Override
    public void onMapReady(GoogleMap _googleMap) {
        googleMap = _googleMap;
        googleMap.setPadding(20, 20, 20, 20);

        // Without location permission setMyLocationEnabled throws SecurityException. Catching it
        // lets the rest of the map load without the location dot.
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Customise the styling of the base map using a JSON object defined
        // in a raw resource file.
        try {
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.styles_map));
            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }

        // Statistics parameters; each branch adds the ids relevant to its type before sending.
        Bundle params = new Bundle();

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        switch (type_element) {
            case "type_pharmacies":
                // An empty id loads every pharmacy off the main thread, and they are drawn in
                // onTaskFinished(Pharmacy[]). A given id is read synchronously and wrapped in a
                // one-element array, so loadPharmacies handles both cases alike.
                if (id_element.equalsIgnoreCase("")) {
                    new LoadDataBaseTask(context, this, false, false).execute();
                } else {
                    params.putString("item_id", id_element);
                    pharmacy = db.getPharmacyById(id_element);
                    pharmacies = new Pharmacy[1];
                    pharmacies[0] = pharmacy;
                    loadPharmacies();
                }
                Methods.sendStatistics("Farmacias_map", params);
                break;
            case "type_gas_station":
                if (id_element.equalsIgnoreCase("")) {
                    gas_stations = db.getGasStations();
                } else {
                    params.putString("item_id", id_element);
                    gas_station = db.getGasStationById(id_element);
                    gas_stations = new GasStation[1];
                    gas_stations[0] = gas_station;
                }
                Methods.sendStatistics("Gasolineras_map", params);
                loadGasStations();
                break;
            case "type_traffic":
                Methods.sendStatistics("Trafico_map", null);
                traffic_cams = db.getTrafficCams();
                loadTrafficCams();
                break;
            // Shows the direction buttons; each records its direction in param_ida and reloads.
            // The first load below runs with param_ida "" and so gets the stops without a
            // direction.
            case "type_bus_line":
                params.putString("item_id", id_element);
                // A place id means loadBusLine will add the place marker, whose info window reads
                // the place and thematic fields set here.
                if (id_place != null && !id_place.equalsIgnoreCase("")) {
                    place = db.getPlaceById(id_place);
                    thematic = db.getThematicById(place.thematic_id);
                    params.putString("place_id", id_place);
                    params.putString("thematic_id", place.thematic_id);
                }
                Methods.sendStatistics("AutobusesLinea_map", params);
                ll_buttons = (LinearLayout) rootView.findViewById(R.id.ll_buttons);
                ll_buttons.setVisibility(View.VISIBLE);

                show_ida = (Button) rootView.findViewById(R.id.show_ida);
                show_ida.setTypeface(MyApplication.font_regular);
                show_ida.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        param_ida = "ida";
                        loadBusLine();
                    }
                });

                show_vuelta = (Button) rootView.findViewById(R.id.show_vuelta);
                show_vuelta.setTypeface(MyApplication.font_regular);
                show_vuelta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        param_ida = "vuelta";
                        loadBusLine();
                    }
                });
                loadBusLine();
                break;
            case "type_bus_stops":
                if (id_element.equalsIgnoreCase("")) {
                    bus_stops = db.getBusStops();
                } else {
                    params.putString("item_id", id_element);
                    bus_stop = db.getBusStopByCodeStop(id_element);
                    bus_stops = new ArrayList<>();
                    bus_stops.add(bus_stop);
                }
                loadBusStops();
                break;
            // Both thematic types show every place of the thematic. The thematic is loaded once
            // here because each place info window prints its title.
            case "type_place_thematic":
            case "type_transports_thematic":
                places = db.getPlacesByThematicId(id_element);
                thematic = db.getThematicById(id_element);

                params.putString("thematic_id", id_element);
                Methods.sendStatistics("Lugares_map", params);

                loadPlacesByThematic();
                break;
            case "type_place":
            case "type_transport":
                place = db.getPlaceById(id_element);
                thematic = db.getThematicById(place.thematic_id);

                params.putString("place_id", id_element);
                params.putString("thematic_id", place.thematic_id);
                Methods.sendStatistics("Lugar_map", params);

                loadPlace();
                break;
            case "type_parkings":
                parkings = db.getParkings(ParkingsFragment.parking_types == null ? db.getParkingTypesString() : ParkingsFragment.parking_types);
                params.putString("item_id", id_element);
                Methods.sendStatistics("Parking_map", params);
                loadParkings();
                break;
            case "type_wifi_zones":
                wifi_zones = db.getWifiZones();
                Methods.sendStatistics("ZonasWifi_map", params);
                loadWifiZones();
                break;
            case "type_wifi_zone_position":
                wifiZone = db.getWifiZoneById(id_element);
                params.putString("item_id", id_element);
                Methods.sendStatistics("WifiZone_map", params);
                loadWifiZone();
                break;
            case "type_notices":
                Methods.sendStatistics("Avisos_map", params);
                notices = db.getNotices();
                loadNotices();
                break;
            case "type_notice":
                params.putString("item_id", id_element);
                Methods.sendStatistics("Avisos_map", params);
                notices = db.getNoticesByParentId(id_element);
                loadNotices();
                break;
            case "type_suggestion":
                params.putString("item_id", id_element);
                Methods.sendStatistics("Sugerencias_map", params);
                suggestion = db.getSuggestionById(id_element);
                suggestions = new ArrayList<>();
                if (suggestion != null) {
                    suggestions.add(suggestion);
                }
                loadSuggestions();
                break;
            // The thematic comes from the event when it has one and falls back to the place's. The
            // marker is drawn at the place's coordinates by loadPlace.
            case "type_event_place":
                event = db.getEventById(id_element);

                place = db.getPlaceById(event.place_id);
                thematic = db.getThematicById(event.thematic_id != null && !event.thematic_id.equalsIgnoreCase("") ? event.thematic_id : place.thematic_id);
                params.putString("place_id", event.place_id);
                params.putString("event_id", id_element);
                if (thematic != null) {
                    params.putString("thematic_id", thematic.id);
                }
                Methods.sendStatistics("EventoLugar_map", params);
                loadPlace();
                break;
            // The place is loaded only when the event names one. loadEvent's info window then
            // shows place details; without a place it shows the event's date and place text.
            case "type_event":
                event = db.getEventById(id_element);

                thematic = db.getThematicById(event.thematic_id);

                if (event.place_id != null && !event.place_id.equalsIgnoreCase("")) {
                    place = db.getPlaceById(event.place_id);
                }

                params.putString("event_id", id_element);
                if (thematic != null) {
                    params.putString("thematic_id", thematic.id);
                }
                Methods.sendStatistics("Evento_map", params);

                loadEvent();
                break;
            case "type_special_events":
            case "type_special_event":
                // One query serves both types. With an empty id_element the plural statistic is
                // sent; with an id the singular one is sent together with item_id.
                specialEvents = db.getEventsByThematicTypeGroupByEvent(idThematicType, id_element);
                if (!TextUtils.isEmpty(id_element)) {
                    params.putString("item_id", id_element);
                    Methods.sendStatistics("SpecialEvent_map", params);
                } else {
                    Methods.sendStatistics("SpecialEvents_map", params);
                }
                loadEvents();
                break;
            case "type_commerces":
                // Commerces load in the background, and LoadCommercesTask.onPostExecute then
                // builds the cluster manager on the main thread.
                new LoadCommercesTask().execute();
                break;
            case "type_commerce_free":
            case "type_commerce":
                commerce = db.getCommerceById(id_element);

                // The sector is loaded here because loadInfoWindowCommerce prints its name.
                sector = db.getCommerceSectorById(commerce.sector_id);

                params.putString("item_id", id_element);
                if (sector != null) {
                    params.putString("sector_id", sector.id);
                }
                Methods.sendStatistics("Comercio_map", params);

                loadCommerce();
                break;
            case "type_parking":
            case "type_parking_from_list":
                parking = db.getParkingById(id_element);
                Methods.sendStatistics("Parking_map", params);
                loadParking();
                break;
            case "type_radar":
                if (id_element.equalsIgnoreCase("")) {
                    radars = db.getRadars();
                } else {
                    params.putString("item_id", id_element);
                    radar = db.getRadarById(id_element);
                    radars = new ArrayList<>();
                    radars.add(radar);
                }
                Methods.sendStatistics("Radares_map", params);
                loadRadars();
                break;
            case "type_brotherhood":
                if (id_element.equalsIgnoreCase("")) {
                    brotherhoods = db.getBrotherhoods(null);
                } else {
                    params.putString("item_id", id_element);
                    brotherhood = db.getBrotherhoodById(id_element);
                    brotherhoods = new ArrayList<>();
                    brotherhoods.add(brotherhood);
                }
                Methods.sendStatistics("SemanaSantaHermandades_map", params);
                loadBrotherhoods();
                break;
            case "type_procession":
                params.putString("item_id", id_element);
                // The procession is looked up by id_procession, not id_element. The live menu item
                // appears only when the procession is marked live, has started and has not
                // finished, and only if the menu already exists.
                procession = MyApplication.db.getProcessionById(id_procession);

                if (procession.live && menu_live != null && Procession.isStarted(procession) && !Procession.isFinished(procession)) {
                    menu_live.setVisible(true);
                } else if (menu_live != null) {
                    menu_live.setVisible(false);
                }

                processions = new ArrayList<>();
                processions.add(procession);

                Methods.sendStatistics("SemanaSantaProcesion_map", params);

                // The layout's map fragment is a WorkaroundMapFragment; passing it the touch
                // listener lets a host react to touches on the map.
                WorkaroundMapFragment mapFragment =
                        (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                if (mapFragment != null) {
                    mapFragment.setListener(onTouchListener);
                }

                loadProcession();

                // The refresh period comes from the "RefreshRateHolyWeek" setting in milliseconds;
                // a value of "15000" refreshes every 15 seconds. A missing, unparsable or zero
                // value falls back to 30000 ms.
                long refreshRate = 0;
                final Setting setting = MyApplication.db.getSettingByKeyName("RefreshRateHolyWeek");
                if (setting != null && !TextUtils.isEmpty(setting.value)) {
                    try {
                        refreshRate = Long.parseLong(setting.value);
                    } catch (Exception ignored) {
                    }
                }
                if (refreshRate == 0) {
                    // Por defecto 30 s, en milisegundos
                    refreshRate = 30000L;
                }

                // The task runs at once, then every refreshRate ms on the Timer's own thread. Each
                // run asks DataSynchronization for the live state, and the response reaches
                // onTaskFinished with tag "get_processions_live", which redraws the route.
                // cancelTimer stops it.
                mTimerProcession = new Timer();
                mTimerProcession.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (procession != null)
                            new DataSynchronization((MyApplication) context.getApplicationContext(),
                                    IndividualMapFragment.this, "get_processions_live").getProcessionLive(procession.id);
                    }
                }, 0, refreshRate);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on each resume for the local "TAG_REFRESH_BUS" broadcast,
        // and onPause unregisters that same instance. Bus-line refreshes therefore redraw only
        // while the fragment is in the foreground.
        refreshReceiver = new MyReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("TAG_REFRESH_BUS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDestroyView() {
        // Clears the static selected stop so the next map does not highlight it, and stops the
        // procession timer so it no longer requests data for a destroyed view.
        super.onDestroyView();
        bus_stop_code = "";
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the previous bus-line listener only if this fragment is still the registered
        // one, so a listener installed later by another screen is not overwritten.
        if (MyApplication.mClickLineListener == this) {
            MyApplication.mClickLineListener = previousClickLineListener;
        }
    }

    /**
     * Does nothing when no timer was created. A cancelled Timer runs no further tasks, so a later
     * onTaskFinished is the last redraw.
     */
    public void cancelTimer() {
        if (mTimerProcession != null) {
            mTimerProcession.cancel();
        }
    }

    /**
     * Redraws the bus line. It clears the map, reads the stops (for the chosen direction when
     * param_ida is set), draws one round tinted marker per stop and a polyline through them in the
     * line colour, and on the first load picks the camera. Each stop marker has title
     * "type_bus_line" and snippet "line|stop|colour", which the tap handler parses to request
     * arrival times. Called from onMapReady, the direction buttons and MyReceiver.
     */
    private void loadBusLine() {
        if (googleMap != null) {
            googleMap.clear();
            DatabaseHelper db = DatabaseHelper.getHelper(context);

            if (param_ida != null && !param_ida.equalsIgnoreCase("")) {
                busStopsLine = db.getBusStopsLine(id_element, param_ida);
                // The pressed direction gets the plain rounded background with white text; the
                // other gets the pressed-style background with primary-colour text.
                if (param_ida.equalsIgnoreCase("ida")) {
                    show_ida.setBackgroundResource(R.drawable.button_rounded_download_inverse);
                    show_vuelta.setBackgroundResource(R.drawable.button_rounded_download_inverse_pressed);
                    show_vuelta.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
                    show_ida.setTextColor(context.getResources().getColor(android.R.color.white));
                } else {
                    show_vuelta.setBackgroundResource(R.drawable.button_rounded_download_inverse);
                    show_ida.setBackgroundResource(R.drawable.button_rounded_download_inverse_pressed);
                    show_ida.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
                    show_vuelta.setTextColor(context.getResources().getColor(android.R.color.white));
                }
            } else {
                busStopsLine = db.getBusStopsLine(id_element);
            }


            busLine = db.getBusLineByCodeLine(id_element);

            ArrayList<LatLng> polygon = new ArrayList<>();

            builder = new LatLngBounds.Builder();

            // Defaults to the city centre. Replaced below by the position of the stop matching
            // bus_stop_code, if any.
            LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);

            int busStopsCount = busStopsLine != null ? busStopsLine.size() : 0;
            // One Paint is shared by all stops. Each pass replaces its colour filter before
            // drawing, so no tint carries over from the previous stop.
            Paint paint = new Paint();
            for (int i = 0; i < busStopsCount; i++) {
                BusStopsLine busStopsLine_temp = busStopsLine.get(i);
                polygon.add(new LatLng(Double.parseDouble(busStopsLine_temp.latitude), Double.parseDouble(busStopsLine_temp.longitude)));

                LatLng position = new LatLng(Double.parseDouble(busStopsLine_temp.latitude), Double.parseDouble(busStopsLine_temp.longitude));

                if (bus_stop_code != null && bus_stop_code.equalsIgnoreCase(busStopsLine_temp.code_stop)) {
                    cameraLocation = new LatLng(Double.parseDouble(busStopsLine_temp.latitude), Double.parseDouble(busStopsLine_temp.longitude));
                }

                Bitmap markerBitmap;
                Bitmap originalBitmap;
                Bitmap workingBitmap;

                // Stops whose code is contained in TabsLineStopsFragment.busLocation get the
                // location_bus_list drawable in the line colour. This check runs first, so it wins
                // over the selected-stop style. The selected stop is tinted black and the rest use
                // the line colour, which Color.parseColor reads from a string such as "#1E88E5".
                if (TabsLineStopsFragment.busLocation != null && TabsLineStopsFragment.busLocation.contains(busStopsLine_temp.code_stop)) {
                    originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_bus_list);

                    workingBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                    markerBitmap = workingBitmap;

                    paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(busLine.color_code), PorterDuff.Mode.SRC_ATOP));
                } else if (bus_stop_code != null && bus_stop_code.equalsIgnoreCase(busStopsLine_temp.code_stop)) {
                    originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_bus_map);
                    workingBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                    markerBitmap = workingBitmap;
                    paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
                } else {
                    originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_bus_map);
                    workingBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                    markerBitmap = workingBitmap;

                    paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(busLine.color_code), PorterDuff.Mode.SRC_ATOP));
                }

                // Draws onto the blank copy: it clips to a circle centred in the bitmap, fills it
                // white, then draws the original through the SRC_ATOP filter. That repaints the
                // drawable's visible pixels in the tint while keeping their alpha.
                Canvas cv = new Canvas(markerBitmap);
                Rect rect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                Path path = new Path();
                // The radius is the smaller of the width and half the height. For a 48x48 drawable
                // the centre is (24, 24) and the radius min(48, 24) = 24, so the circle touches
                // all four edges.
                path.addCircle((float) (originalBitmap.getWidth() / 2), (float) (originalBitmap.getHeight() / 2),
                        (float) Math.min(originalBitmap.getWidth(), (originalBitmap.getHeight()) / 2),
                        Path.Direction.CCW);
                cv.clipPath(path);
                cv.drawColor(Color.WHITE);
                cv.drawBitmap(originalBitmap, rect, rect, paint); // Draw bitmap on circular holder

                // The snippet packs line code, stop code and colour separated by "|" for the tap
                // handler; the title marks the marker as a bus stop.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                        .title("type_bus_line")
                        .snippet(busStopsLine_temp.code_line + "|" + busStopsLine_temp.code_stop + "|" + busLine.color_code);

                Marker marker = googleMap.addMarker(markerOptions);
                builder.include(marker.getPosition());
            }

            // Tapping a stop marker shows a progress dialog, resets TabsLineStopsFragment's shared
            // state and requests arrival times; onTaskFinished dismisses the dialog and shows the
            // result. Returning true suppresses the default info window and camera move. Other
            // markers, such as the place marker, fall through to the default handling.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (marker.getTitle() != null && marker.getTitle().equalsIgnoreCase("type_bus_line")) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(context.getString(R.string.retrieving_data));
                        progressDialog.show();

                        String markerSnippet = marker.getSnippet();
                        // Splits at the first and last "|". For "C1|1234|#E53935" this gives
                        // code_line "C1", code_stop "1234" and color_code "#E53935", so only the
                        // middle part may itself contain "|".
                        code_line = markerSnippet.substring(0, markerSnippet.indexOf("|"));
                        code_stop = markerSnippet.substring(markerSnippet.indexOf("|") + 1, markerSnippet.lastIndexOf("|"));
                        color_code = markerSnippet.substring(markerSnippet.lastIndexOf("|") + 1);

                        Log.e("BUS ", code_line + "-" + code_stop + "-" + color_code);

                        // These statics are reset before each request. The synchronisation sets
                        // success, which onTaskFinished reads to choose between the time dialog
                        // and the no-data dialog.
                        TabsLineStopsFragment.timeThisLine = "-";
                        TabsLineStopsFragment.code_line = code_line;
                        TabsLineStopsFragment.success = false;
                        new DataSynchronization((MyApplication) activity.getApplicationContext(), mListenerTask, "get_time_bus").getBusLineTimeStop(code_line, code_stop);

                        return true;
                    } else {
                        return false;
                    }
                }
            });

            if (polygon != null && busLine != null) {
                int color = Color.parseColor(busLine.color_code);
                googleMap.addPolyline(new PolylineOptions()
                        .addAll(polygon)
                        .width(5)
                        .geodesic(true)
                        .color(color));
            }

            // With place coordinates given, the place marker is added with the place info window,
            // the camera centres on it at zoom 16 and its window opens. This branch runs on every
            // reload, whatever bus_line_cargada holds.
            if (lat_place != null && !lat_place.equalsIgnoreCase("") && lng_place != null && !lng_place.equalsIgnoreCase("")) {

                LatLng position = new LatLng(Double.parseDouble(lat_place), Double.parseDouble(lng_place));

                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .icon(icon)
                        .title("type_place")
                        .snippet(place.phone);

                Marker marker = googleMap.addMarker(markerOptions);
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoContents(Marker marker) {
                        if (marker.getTitle() != null && marker.getTitle().equalsIgnoreCase("type_place")) {
                            return loadInfoWindowPlace(marker);
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public View getInfoWindow(Marker arg0) {
                        return null;
                    }
                });
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
                marker.showInfoWindow();
            } else if (!bus_line_cargada) {
                if (busStopsLine.size() > 0 && (bus_stop_code == null || bus_stop_code.equalsIgnoreCase(""))) {
                    LatLngBounds bounds = builder.build();
                    try {
                        // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (bus_stop_code != null && !bus_stop_code.equalsIgnoreCase("")) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 16));
                } else {
                    cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
                }
                bus_line_cargada = true;
            }
        }
    }

    /**
     * Draws a marker for each pharmacy with non-empty coordinates, coloured by schedule and
     * favourite status, and records which pharmacy each marker stands for. includedPharmacies
     * counts only drawn markers because LatLngBounds.Builder.build throws when nothing was
     * included. With zero markers the camera goes to the city centre instead. A single pharmacy
     * opens its info window at once.
     */
    private void loadPharmacies() {
        if (googleMap != null) {
            googleMap.clear();

            int pharmaciesCount = pharmacies != null ? pharmacies.length : 0;

            builder = new LatLngBounds.Builder();

            hashMapPharmacies = new HashMap<>();
            int includedPharmacies = 0;

            for (int i = 0; i < pharmaciesCount; i++) {
                // The pharmacy field is overwritten on each pass, so it ends up holding the last
                // pharmacy of the array.
                pharmacy = pharmacies[i];

                lat = pharmacy.getLat();
                lng = pharmacy.getLng();

                if (lat != null && lng != null
                        && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {
                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    BitmapDescriptor icon = getIconFromPharmacy(pharmacy);

                    // loadInfoWindowPharmacy splits the title "name|address" at the first "|"; the
                    // snippet text fills that window's schedule row.
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(pharmacy.getName() + "|" + pharmacy.getAddress())
                            .snippet(pharmacy.getPhone());

                    Marker marker = googleMap.addMarker(markerOptions);
                    // The map assigns marker ids, so this map is the only link from a tapped
                    // marker back to its Pharmacy and schedule.
                    hashMapPharmacies.put(marker.getId(), pharmacy);
                    builder.include(marker.getPosition());
                    includedPharmacies++;

                    // The adapter is installed again for each marker. All instances behave the
                    // same, and the map keeps only the last one.
                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoContents(Marker marker) {
                            switch (type_element) {
                                case "type_pharmacies":
                                    return loadInfoWindowPharmacy(marker);
                                default:
                                    return loadInfoWindowPharmacy(marker);
                            }
                        }

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }
                    });
                    if (pharmaciesCount == 1) {
                        marker.showInfoWindow();
                    }
                }
            }

            if (includedPharmacies > 0) {
                LatLngBounds bounds = builder.build();
                try {
                    // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
            }
        }
    }

    /**
     * Picks one of six icons from the favourite flag and the next schedule entry. When that entry
     * exists and isOpenTime() is false, more than an hour until its timestamp (per
     * Methods.getTimeToGMT0MoreThanHour) gives the green icons and less gives the orange ones.
     * With no entry, or isOpenTime() true, the "cerradas" icons are used. Favourites use the fav
     * variants.
     */
    private BitmapDescriptor getIconFromPharmacy(Pharmacy pharmacy) {
        boolean isFavorite = DatabaseHelper.getHelper(context).existeFavorite(pharmacy.getId(), "Pharmacy");

        PharmacySchedule pharmacySchedule = null;
        if (pharmacy != null) {
            pharmacySchedule = pharmacy.getNextSchedule();
        }

        if (pharmacySchedule != null && !pharmacySchedule.isOpenTime()) {
            boolean openHour = Methods.getTimeToGMT0MoreThanHour(pharmacySchedule.getTimestamp());
            if (isFavorite) {
                if (openHour) {
                    return BitmapDescriptorFactory.fromResource(R.drawable.green_favs);
                } else {
                    return BitmapDescriptorFactory.fromResource(R.drawable.orange_favs);
                }
            } else {
                if (openHour) {
                    return BitmapDescriptorFactory.fromResource(R.drawable.location_farmacias);
                } else {
                    return BitmapDescriptorFactory.fromResource(R.drawable.location_orange);
                }
            }
        } else {
            if (isFavorite) {
                return BitmapDescriptorFactory.fromResource(R.drawable.cerradas_fav);
            } else {
                return BitmapDescriptorFactory.fromResource(R.drawable.location_farmacias_cerradas);
            }
        }
    }


    /**
     * Returns four strings for the info window: [0] the status label, [1] the upper-cased time
     * text or "", [2] the label colour and [3] the status colour. The colours are colour resources
     * read as text for Color.parseColor. isOpenTime() false gives the "cierra" label in dark green
     * (over an hour left) or orange, and true gives the "abre" label in red. No schedule gives
     * "cerrado" with both colours red and an empty time.
     */
    private String[] loadPharmacyInfoWindowData(Pharmacy pharmacy) {
        String[] dataStringPharmacyInfoWindow = new String[4];
        PharmacySchedule pharmacySchedule = null;
        if (pharmacy != null) {
            pharmacySchedule = pharmacy.getNextSchedule();
        }
        dataStringPharmacyInfoWindow[1] = "";
        if (pharmacySchedule != null) {
            dataStringPharmacyInfoWindow[2] = getColorString(android.R.color.black);
            if (!pharmacySchedule.isOpenTime()) {
                boolean openHour = Methods.getTimeToGMT0MoreThanHour(pharmacySchedule.getTimestamp());
                // Mas de una hora: verde oscuro; si no: naranja
                int color = openHour ? R.color.dark_green : R.color.orange;
                dataStringPharmacyInfoWindow[0] = context.getString(R.string.etiq_farmacia_cierra);
                dataStringPharmacyInfoWindow[3] = getColorString(color);
            } else {
                dataStringPharmacyInfoWindow[0] = context.getString(R.string.etiq_farmacia_abre);
                dataStringPharmacyInfoWindow[3] = getColorString(R.color.colorRojoMain);
            }
            String timeToGMT0 = Methods.getTimeToGMT0HHmm(context, pharmacySchedule.getTimestamp());
            if (!TextUtils.isEmpty(timeToGMT0)) {
                dataStringPharmacyInfoWindow[1] = timeToGMT0.toUpperCase();
            }
        } else {
            dataStringPharmacyInfoWindow[0] = context.getString(R.string.etiq_farmacia_cerrado);
            dataStringPharmacyInfoWindow[2] = getColorString(R.color.colorRojoMain);
            dataStringPharmacyInfoWindow[3] = getColorString(R.color.colorRojoMain);
        }
        return dataStringPharmacyInfoWindow;
    }

    /**
     * Reads a colour resource in its string form so it can sit in the string array, be parsed by
     * Color.parseColor and be compared with getString of the same resource.
     */
    private String getColorString(int color) {
        return activity.getResources().getString(color);
    }


    /**
     * Redraws a procession: the route polyline, live position markers while it is in progress, and
     * start, intermediate and finish point markers, then fits the camera on the first draw. It
     * runs from onMapReady and after every live update in onTaskFinished, so it clears the map and
     * reinstalls its listeners each time.
     */
    private void loadProcession() {
        if (googleMap != null) {
            googleMap.clear();

            if (procession != null) {

                if (procession.live && menu_live != null && Procession.isStarted(procession) && !Procession.isFinished(procession)) {
                    menu_live.setVisible(true);
                } else if (menu_live != null) {
                    menu_live.setVisible(false);
                }
                List<LatLng> decodePolyLine = new ArrayList<>();
                PolylineOptions options = new PolylineOptions();
                ArrayList<ProcessionPolyline> polylines = procession.polylines == null ? new ArrayList<ProcessionPolyline>() : procession.polylines;
                for (int i = 0, size0 = polylines.size(); i < size0; i++) {
                    List<LatLng> decodedPoly = Route.decodePoly(polylines.get(i).polyLine);
                    for (int j = 0, size1 = decodedPoly.size(); j < size1; j++) {
                        decodePolyLine.add(decodedPoly.get(j));
                    }
                }

                options.addAll(decodePolyLine);
                options.width(6);
                options.color(context.getResources().getColor(android.R.color.black));
                googleMap.addPolyline(options);

                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoContents(Marker marker) {
                        return loadInfoWindowProcession(marker);
                    }

                    @Override
                    public View getInfoWindow(Marker arg0) {
                        return null;
                    }
                });

                // Point markers carry the procession title and open their window. Live markers
                // have a null title, so returning true for them consumes the tap and shows
                // nothing.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (!TextUtils.isEmpty(marker.getTitle())) {
                            marker.showInfoWindow();
                            return false;
                        } else {
                            return true;
                        }
                    }
                });

                builder = new LatLngBounds.Builder();


                // Live markers are drawn only while the procession has started and not finished.
                // Order 1 to 5 selects intermediate icons 1 to 5, and any other order also uses
                // icon 5. They are centred on the position and left out of the bounds.
                if (procession.lives != null && procession.lives.size() > 0 && Procession.isStarted(procession) && !Procession.isFinished(procession)) {
                    for (ProcessionPoint pp : procession.lives) {

                        if (pp != null) {
                            LatLng position = new LatLng(Double.parseDouble(pp.latitude), Double.parseDouble(pp.longitude));

                            BitmapDescriptor icon;

                            switch (pp.order) {
                                case 1:
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.intermedio_1);
                                    break;
                                case 2:
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.intermedio_2);
                                    break;
                                case 3:
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.intermedio_3);
                                    break;
                                case 4:
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.intermedio_4);
                                    break;
                                case 5:
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.intermedio_5);
                                    break;
                                default:
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.intermedio_5);
                                    break;
                            }

                            String title = null;
                            if (TextUtils.isEmpty(pp.address)) {
                                pp.address = pp.latitude + ", " + pp.longitude;
                            }

                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(position)
                                    .icon(icon)
                                    .title(title)
                                    .snippet(null)
                                    .anchor(0.5f, 0.5f);

                            googleMap.addMarker(markerOptions);
                        }
                    }
                }

                // The first point gets the start icon and the last the finish icon, each named
                // from string resources when unnamed. A one-point list gets only the start icon
                // because i == 0 is tested first. The point name becomes the snippet shown under
                // the procession title.
                if (procession.points != null && procession.points.size() > 0) {
                    for (int i = 0; i < procession.points.size(); i++) {
                        ProcessionPoint pp = procession.points.get(i);

                        if (pp != null) {
                            LatLng position = new LatLng(Double.parseDouble(pp.latitude), Double.parseDouble(pp.longitude));

                            BitmapDescriptor icon;

                            if (i == 0) {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.location_salida);
                                if (TextUtils.isEmpty(pp.name)) {
                                    pp.name = context.getString(R.string.salida);
                                }
                            } else if (i == procession.points.size() - 1) {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.location_finish);
                                if (TextUtils.isEmpty(pp.name)) {
                                    pp.name = context.getString(R.string.llegada);
                                }
                            } else {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.linea_procession);
                                if (TextUtils.isEmpty(pp.name)) {
                                    pp.name = context.getString(R.string.intermedio);
                                }
                            }
                            if (TextUtils.isEmpty(pp.address)) {
                                pp.address = pp.latitude + ", " + pp.longitude;
                            }

                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(position)
                                    .icon(icon)
                                    .title(procession.title)
                                    .snippet(pp.name)
                                    .anchor(0.5f, 0.5f);

                            Marker marker = googleMap.addMarker(markerOptions);
                            builder.include(marker.getPosition());
                        }
                    }
                    LatLngBounds bounds = builder.build();
                    // Only the first draw animates to fit the points with 10 px padding. After
                    // that fistTimeProcession stays false, so timer refreshes keep the current
                    // view.
                    try {
                        // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                        if (fistTimeProcession) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                            fistTimeProcession = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without points the camera animates to the city at zoom 13, and it does so
                    // again on every refresh of such a procession.
                    LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 13));
                }
            } else {
                LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 13));
            }
        }
    }

    /**
     * Draws brotherhood markers, using the favourite icon when the key "Procession_" plus id is a
     * favourite under type "type_brotherhood". The title "name|address" feeds
     * loadInfoWindowBrotherhood, and a single brotherhood opens its window. The camera fits all
     * markers, or shows the city at zoom 14 for an empty list.
     */
    private void loadBrotherhoods() {
        int brotherhoodsSize = brotherhoods != null ? brotherhoods.size() : 0;

        if (googleMap != null) {
            googleMap.clear();

            builder = new LatLngBounds.Builder();

            for (int i = 0; i < brotherhoodsSize; i++) {
                brotherhood = brotherhoods.get(i);

                lat = brotherhood.lat;
                lng = brotherhood.lng;

                if (!lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {
                    DatabaseHelper db = DatabaseHelper.getHelper(context);
                    boolean isFavorite = db.existeFavorite("Procession_" + brotherhood.id, "type_brotherhood");

                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    BitmapDescriptor icon = isFavorite ? BitmapDescriptorFactory.fromResource(R.drawable.location_fav) : BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(brotherhood.name + "|" + brotherhood.address)
                            .snippet(brotherhood.phone);

                    Marker marker = googleMap.addMarker(markerOptions);
                    builder.include(marker.getPosition());

                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoContents(Marker marker) {
                            return loadInfoWindowBrotherhood(marker);
                        }

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }
                    });
                    if (brotherhoodsSize == 1) {
                        marker.showInfoWindow();
                    }
                }
            }

            if (brotherhoods.size() > 0) {
                LatLngBounds bounds = builder.build();
                try {
                    // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
            }
        }
    }

    /**
     * Same pattern for gas stations: the favourite icon when the id is a "GasStations" favourite,
     * title "name|address" and the schedule as snippet for loadInfoWindowGasStation, and an open
     * window when only one station is shown. The camera then fits or falls back to the city.
     * updateData calls it again after filtering.
     */
    private void loadGasStations() {
        int gasStationsLength = gas_stations != null ? gas_stations.length : 0;

        if (googleMap != null) {
            googleMap.clear();

            builder = new LatLngBounds.Builder();

            for (int i = 0; i < gasStationsLength; i++) {
                gas_station = gas_stations[i];

                lat = gas_station.latitude;
                lng = gas_station.longitude;

                if (!lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {
                    DatabaseHelper db = DatabaseHelper.getHelper(context);
                    boolean isFavorite = db.existeFavorite(gas_station.id, "GasStations");

                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    BitmapDescriptor icon = isFavorite ? BitmapDescriptorFactory.fromResource(R.drawable.location_fav) : BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(gas_station.name + "|" + gas_station.address)
                            .snippet(gas_station.schedule);

                    Marker marker = googleMap.addMarker(markerOptions);
                    builder.include(marker.getPosition());

                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoContents(Marker marker) {
                            switch (type_element) {
                                case "type_gas_station":
                                    return loadInfoWindowGasStation(marker);
                                default:
                                    return loadInfoWindowGasStation(marker);
                            }
                        }

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }
                    });
                    if (gasStationsLength == 1) {
                        marker.showInfoWindow();
                    }
                }
            }

            if (gas_stations.length > 0) {
                LatLngBounds bounds = builder.build();
                try {
                    // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
            }
        }
    }

    /**
     * Draws parkings with icons chosen by favourite status, then by type id: "2" free, "1" paid,
     * anything else blue zone. Each marker's tag is the parking id; the info-window click reloads
     * the parking by it and opens the detail only when has_detail is 1. The snippet "phone|type
     * name" feeds loadInfoWindowParking, and includedParkings guards the bounds build as in
     * loadPharmacies.
     */
    private void loadParkings() {
        int parkingsSize = parkings != null ? parkings.size() : 0;

        if (googleMap != null) {
            googleMap.clear();

            builder = new LatLngBounds.Builder();

            DatabaseHelper db = DatabaseHelper.getHelper(context);

            int includedParkings = 0;
            for (int i = 0; i < parkingsSize; i++) {
                parking = parkings.get(i);

                lat = parking.latitude;
                lng = parking.longitude;

                if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {
                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    boolean isFavorite = db.existeFavorite(parking.id, "Parking");
                    BitmapDescriptor icon;
                    if (isFavorite) {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.location_fav);
                    } else if (parking.parking_type_id.equalsIgnoreCase("2")) { // Parkings gratuitos
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.parking_gratis);
                    } else if (parking.parking_type_id.equalsIgnoreCase("1")) { // Parkings de pago
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.parking_pago);
                    } else { // Parkings en zona azul
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.zona_azul);
                    }

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(parking.name + "|" + parking.address)
                            .snippet(parking.phone + "|" + parking.parking_type_name);

                    Marker marker = googleMap.addMarker(markerOptions);
                    marker.setTag(parking.id);
                    builder.include(marker.getPosition());
                    includedParkings++;

                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoContents(Marker marker) {
                            return loadInfoWindowParking(marker);
                        }

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }
                    });

                    // Reloading by tag opens the detail for the marker whose window was tapped,
                    // not for whatever the parking field holds after the loop.
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            if (!marker.getTag().toString().equalsIgnoreCase("")) {
                                DatabaseHelper db = DatabaseHelper.getHelper(context);
                                Parking parking_temp = db.getParkingById(marker.getTag().toString());
                                if (parking_temp != null && parking_temp.has_detail == 1) {
                                    DetailParkingFragment detailParkingFragment = new DetailParkingFragment();
                                    Bundle args = getArguments();
                                    if (args == null) {
                                        args = new Bundle();
                                    }
                                    args.putString("parking_type", parking_types);
                                    args.putInt("refresh", 0);
                                    args.putString("id_parking", marker.getTag().toString());
                                    args.putString("fragment_back", "parkings_list");
                                    detailParkingFragment.setArguments(args);
                                    activity.getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.container, detailParkingFragment, "detail_parking")
                                            .commitAllowingStateLoss();
                                }
                            }
                        }
                    });

                    if (parkingsSize == 1) {
                        marker.showInfoWindow();
                    }
                }
            }

            if (includedParkings > 0) {
                LatLngBounds bounds = builder.build();
                try {
                    // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
            }
        }
    }

    /**
     * All radars use the red icon. The snippet "way|speed limit" is split by loadInfoWindowRadar,
     * which hides the way row when it is empty.
     */
    private void loadRadars() {
        int radarsSize = radars != null ? radars.size() : 0;

        if (googleMap != null) {
            googleMap.clear();

            builder = new LatLngBounds.Builder();

            for (int i = 0; i < radarsSize; i++) {
                radar = radars.get(i);

                lat = radar.latitude;
                lng = radar.longitude;

                if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {
                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_red);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(radar.name + "|" + radar.address)
                            .snippet(radar.way + "|" + radar.speed_limit);

                    Marker marker = googleMap.addMarker(markerOptions);
                    builder.include(marker.getPosition());

                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoContents(Marker marker) {
                            switch (type_element) {
                                case "type_radar":
                                    return loadInfoWindowRadar(marker);
                                default:
                                    return loadInfoWindowRadar(marker);
                            }
                        }

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }
                    });
                    if (radarsSize == 1) {
                        marker.showInfoWindow();
                    }
                }
            }

            if (radars.size() > 0) {
                LatLngBounds bounds = builder.build();
                try {
                    // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
            }
        }
    }

    /**
     * Draws every stop with its stop code as snippet and the title "type_bus_line", so the tap
     * handler treats it as a stop. A tap requests times for that stop with an empty line code and
     * shows them through onTaskFinished. With a last known user location, the camera goes there at
     * zoom 16 whatever the markers are; otherwise it fits the stops or shows the city.
     */
    private void loadBusStops() {
        int busStopsSize = bus_stops != null ? bus_stops.size() : 0;

        if (googleMap != null) {
            googleMap.clear();

            builder = new LatLngBounds.Builder();

            for (int i = 0; i < busStopsSize; i++) {
                bus_stop = bus_stops.get(i);

                lat = bus_stop.latitude;
                lng = bus_stop.longitude;

                if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {
                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title("type_bus_line")
                            .snippet(bus_stop.stop_code);

                    Marker marker = googleMap.addMarker(markerOptions);
                    builder.include(marker.getPosition());

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            if (marker.getTitle() != null && marker.getTitle().equalsIgnoreCase("type_bus_line")) {
                                progressDialog = new ProgressDialog(activity);
                                progressDialog.setMessage(context.getString(R.string.retrieving_data));
                                progressDialog.show();

                                String markerSnippet = marker.getSnippet();
                                // Clearing code_line and color_code keeps values from an earlier
                                // line tap out of this request and out of the resulting time
                                // dialog.
                                code_line = "";
                                code_stop = markerSnippet;
                                color_code = "";

                                Log.e("BUS ", code_line + "-" + code_stop + "-" + color_code);

                                TabsLineStopsFragment.timeThisLine = "-";
                                TabsLineStopsFragment.code_line = code_line;
                                TabsLineStopsFragment.success = false;
                                new DataSynchronization((MyApplication) activity.getApplicationContext(), mListenerTask, "get_time_bus").getBusLineTimeStop(code_line, code_stop);

                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    if (busStopsSize == 1) {
                        marker.showInfoWindow();
                    }
                }
            }

            if (MyApplication.mLastLocation != null) {
                LatLng cameraLocation = new LatLng(MyApplication.mLastLocation.getLatitude(), MyApplication.mLastLocation.getLongitude());
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 16));
            } else {
                if (bus_stops.size() > 0) {
                    LatLngBounds bounds = builder.build();
                    try {
                        // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
                }
            }
        }
    }

    /**
     * Shows one place marker with its window open, centred at zoom 14. Nothing is drawn or cleared
     * when the place is null or lacks coordinates. The window reads the place and thematic fields,
     * not the marker text.
     */
    private void loadPlace() {
        if (place != null) {
            lat = place.latitude;
            lng = place.longitude;

            if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {

                if (googleMap != null) {
                    googleMap.clear();

                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(place.title + "|" + place.address)
                            .snippet(place.phone);


                    Marker marker = googleMap.addMarker(markerOptions);

                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoContents(Marker marker) {

                            if (type_element.equalsIgnoreCase("type_event_place")) {
                                return loadInfoWindowEventPlace(marker);
                            } else {
                                return loadInfoWindowPlace(marker);
                            }
                        }

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }
                    });

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                    marker.showInfoWindow();
                }
            }
        }
    }

    /**
     * Adds one marker per camera, with the camera id as title and no snippet or custom adapter. A
     * tap opens the camera pager for that id unless a pager is already visible. Returning false
     * keeps the map's default tap behaviour as well.
     */
    private void loadTrafficCams() {
        int traffic_camsLength = traffic_cams != null ? traffic_cams.size() : 0;

        builder = new LatLngBounds.Builder();

        for (int i = 0; i < traffic_camsLength; i++) {
            traffic_cam = traffic_cams.get(i);

            lat = traffic_cam.latitude;
            lng = traffic_cam.longitude;

            if (lat != null && lng != null
                    && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {

                if (googleMap != null) {
                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(traffic_cam.id);

                    Marker marker = googleMap.addMarker(markerOptions);
                    builder.include(marker.getPosition());

                    if (traffic_camsLength == 1) {
                        marker.showInfoWindow();
                    }
                }
            }
        }

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                String current_image_clicked = marker.getTitle();
                PagerTrafficCamFragment pagerTrafficFragment = (PagerTrafficCamFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag("pager_traffic");
                if (pagerTrafficFragment == null || !pagerTrafficFragment.isVisible()) {
                    PagerTrafficCamFragment fragment = new PagerTrafficCamFragment();
                    // Writes "id_cam" and "fragment_back" into this fragment's arguments bundle
                    // and hands that same bundle to the pager.
                    bundle.putString("id_cam", current_image_clicked);
                    bundle.putString("fragment_back", "traffic");
                    fragment.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment, "pager_traffic")
                            .commitAllowingStateLoss();
                }
                return false;
            }
        });

        if (traffic_cams.size() > 0) {
            LatLngBounds bounds = builder.build();
            try {
                // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
        }
    }

    /**
     * Uses the zone name as title and its address as snippet, both shown as they are by
     * loadInfoWindowWifiZone, then fits the camera or falls back to the city.
     */
    private void loadWifiZones() {
        int wifi_zonesLength = wifi_zones != null ? wifi_zones.size() : 0;

        builder = new LatLngBounds.Builder();
        for (int i = 0; i < wifi_zonesLength; i++) {
            wifiZone = wifi_zones.get(i);

            lat = wifiZone.latitude;
            lng = wifiZone.longitude;

            if (lat != null && lng != null
                    && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {

                if (googleMap != null) {
                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(wifiZone.name)
                            .snippet(wifiZone.address);

                    Marker marker = googleMap.addMarker(markerOptions);
                    builder.include(marker.getPosition());

                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoContents(Marker marker) {
                            return loadInfoWindowWifiZone(marker);
                        }

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }
                    });
                    if (wifi_zonesLength == 1) {
                        marker.showInfoWindow();
                    }
                }
            }
        }

        if (wifi_zones.size() > 0) {
            LatLngBounds bounds = builder.build();
            try {
                // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
        }
    }

    /**
     * Colours each notice marker by state (1 green, any other orange) and stores the parent notice
     * id as title. Taps open no window: they go to clickNotice, which opens the detail screen for
     * that parent id. For "type_notice", every notice sharing the parent id is drawn.
     */
    private void loadNotices() {
        int noticesLength = notices != null ? notices.size() : 0;

        builder = new LatLngBounds.Builder();
        for (int i = 0; i < noticesLength; i++) {
            notice = notices.get(i);

            lat = notice.latitude;
            lng = notice.longitude;

            if (lat != null && lng != null
                    && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {

                if (googleMap != null) {
                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    BitmapDescriptor icon = notice.state == 1 ? BitmapDescriptorFactory.fromResource(R.drawable.location_map_notice_green) :
                            BitmapDescriptorFactory.fromResource(R.drawable.location_map_notice_orange);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(notice.notice_parent_id);

                    Marker marker = googleMap.addMarker(markerOptions);
                    builder.include(marker.getPosition());
                }
            }
        }

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                mListenerNotice.clickNotice(marker.getTitle());
                return true;
            }
        });

        if (notices.size() > 0) {
            LatLngBounds bounds = builder.build();
            try {
                // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
        }
    }

    /**
     * Titles each marker with the suggestion id, which loadInfoWindowSuggestion uses to find the
     * suggestion again. When it is not found the adapter returns null and the map uses its default
     * window.
     */
    private void loadSuggestions() {
        int suggestionsLength = suggestions != null ? suggestions.size() : 0;

        builder = new LatLngBounds.Builder();
        for (int i = 0; i < suggestionsLength; i++) {
            suggestion = suggestions.get(i);

            lat = suggestion.latitude;
            lng = suggestion.longitude;

            if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {

                if (googleMap != null) {
                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_notice_orange);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(suggestion.id);

                    Marker marker = googleMap.addMarker(markerOptions);

                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoContents(Marker marker) {
                            return loadInfoWindowSuggestion(marker);
                        }

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }
                    });
                    builder.include(marker.getPosition());
                }
            }
        }

        if (suggestions.size() > 0) {
            LatLngBounds bounds = builder.build();
            try {
                // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
        }
    }

    /**
     * The marker title is the place id and the snippet the thematic id. loadInfoWindowPlace reads
     * the place and thematic fields, so the tap listener reloads both from the database before
     * returning false; the default handling then opens the window with the tapped place's data.
     * With exactly one place, the thematic is loaded if missing and the window opened directly.
     */
    private void loadPlacesByThematic() {
        int placesLength = places != null ? places.size() : 0;

        builder = new LatLngBounds.Builder();
        final DatabaseHelper db = DatabaseHelper.getHelper(context);
        for (int i = 0; i < placesLength; i++) {
            place = places.get(i);

            lat = place.latitude;
            lng = place.longitude;

            if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {

                if (googleMap != null) {
                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(place.id)
                            .snippet(place.thematic_id);

                    Marker marker = googleMap.addMarker(markerOptions);
                    builder.include(marker.getPosition());

                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            place = db.getPlaceById(marker.getTitle());
                            thematic = db.getThematicById(marker.getSnippet());
                            return false;
                        }
                    });

                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoContents(Marker marker) {
                            return loadInfoWindowPlace(marker);
                        }

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }
                    });
                    if (placesLength == 1) {
                        if (thematic == null) {
                            thematic = db.getThematicById(marker.getSnippet());
                        }
                        marker.showInfoWindow();
                    }
                }
            }
        }

        if (places.size() > 0) {
            LatLngBounds bounds = builder.build();
            try {
                // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
        }
    }

    /**
     * Shows one commerce: the favourite icon, else the deals icon when it has deals, else the
     * plain one. A commerce whose service_type is "gratuito" gets an empty tag and no window click
     * listener. Others get their id as tag, and tapping the window opens DetailCommerceFragment
     * with that id. The window reads the commerce and sector fields.
     */
    private void loadCommerce() {
        lat = commerce.latitude;
        lng = commerce.longitude;

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {

            if (googleMap != null) {
                boolean isFavorite = db.existeFavorite(commerce.id, "Commerce");

                googleMap.clear();

                LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                BitmapDescriptor icon;
                if (isFavorite) {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.location_fav);
                } else {
                    if (db.hasDeals(commerce.id)) {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.location_ofertas);
                    } else {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);
                    }
                }

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .icon(icon)
                        .title(commerce.name + "|" + commerce.address)
                        .snippet(commerce.phone);


                Marker marker = googleMap.addMarker(markerOptions);
                if (!commerce.service_type.equalsIgnoreCase("gratuito")) {
                    marker.setTag(commerce.id);
                } else {
                    marker.setTag("");
                }

                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoContents(Marker marker) {
                        return loadInfoWindowCommerce(marker);
                    }

                    @Override
                    public View getInfoWindow(Marker arg0) {
                        return null;
                    }
                });
                if (!commerce.service_type.equalsIgnoreCase("gratuito")) {
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            if (!marker.getTag().toString().equalsIgnoreCase("")) {
                                DetailCommerceFragment detailCommerceFragment = new DetailCommerceFragment();
                                Bundle args = getArguments();
                                if (args == null) {
                                    args = new Bundle();
                                }
                                args.putInt("current_page", 0);
                                args.putInt("refresh", 0);
                                args.putString("id_commerce", marker.getTag().toString());
                                args.putString("id_commerce_position_list", marker.getTag().toString());
                                args.putString("fragment_back", "commerces");
                                detailCommerceFragment.setArguments(args);
                                activity.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, detailCommerceFragment, "detail_commerce")
                                        .commitAllowingStateLoss();
                            }
                        }
                    });
                }
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Builds the cluster manager once the commerces are loaded. In dynamic mode the camera
     * animates to the city at zoom 10, and the idle that follows starts the first range query. In
     * static mode every commerce is added at once.
     */
    private void loadCommerces() {
        mClusterManager = new ClusterManager<Commerce>(getContext(), googleMap) {
            @Override
            public void onCameraIdle() {
                // Dynamic mode, on each idle not caused by a cluster click: remove all items and
                // re-cluster to clear the markers, cancel any range query still running, and start
                // a new one for the visible region. The flag is reset afterwards in every case.
                // Static mode uses the library's own idle handling.
                if (MyApplication.DO_DINAMIC_CLUSTERS) {
                    if (loadPoints) {
                        mClusterManager.clearItems();

                        mClusterManager.cluster();

                        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();

                        if (pointsInRangeTask != null && !pointsInRangeTask.isCancelled()) {
                            pointsInRangeTask.cancel(true);
                        }

                        if (visibleRegion != null) {
                            CameraPosition cameraPosition = googleMap.getCameraPosition();
                            pointsInRangeTask = new PointsInRangeTask(cameraPosition, visibleRegion.latLngBounds);
                            pointsInRangeTask.execute();
                        }
                    }
                    loadPoints = true;
                } else {
                    super.onCameraIdle();
                }
            }
        };
        // The renderer decides icons and writes the marker title and snippet that the commerce
        // info window below splits.
        mClusterManager.setRenderer(new SimpleClusterRenderer(context, googleMap, mClusterManager));

        mClusterManager
                .getMarkerCollection()
                .setOnInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoContents(Marker marker) {
                        return loadInfoWindowCommerces(marker);
                    }

                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }
                });

        // Both click listeners return false, so the library still handles the click. They only
        // keep the camera move caused by the click from reloading the points.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Commerce>() {
            @Override
            public boolean onClusterItemClick(Commerce commerce) {
                loadPoints = false;
                return false;
            }
        });

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Commerce>() {
            @Override
            public boolean onClusterClick(Cluster<Commerce> cluster) {
                loadPoints = false;
                return false;
            }
        });

        // Opens the detail screen for the commerce whose window was tapped, unless its
        // service_type is "gratuito", reusing this fragment's arguments.
        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<Commerce>() {
            @Override
            public void onClusterItemInfoWindowClick(Commerce commerce) {
                if (commerce != null && !commerce.service_type.equalsIgnoreCase("gratuito")) {
                    DetailCommerceFragment detailCommerceFragment = new DetailCommerceFragment();
                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putInt("current_page", 0);
                    args.putInt("refresh", 0);
                    args.putString("id_commerce", commerce.id);
                    args.putString("id_commerce_position_list", commerce.id);
                    args.putString("fragment_back", "commerces");
                    detailCommerceFragment.setArguments(args);
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, detailCommerceFragment, "detail_commerce")
                            .commitAllowingStateLoss();
                }
            }
        });
        // Routes the map's idle, marker-click, window-click and window-adapter callbacks through
        // the cluster manager; these replace any listeners set by other load methods.
        googleMap.setOnCameraIdleListener(mClusterManager);
        googleMap.setOnMarkerClickListener(mClusterManager);
        googleMap.setOnInfoWindowClickListener(mClusterManager);
        googleMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        bounds = new LatLngBounds.Builder();

        if (MyApplication.DO_DINAMIC_CLUSTERS) {
            LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 10));
        } else {
            addItems(commerces);
        }
    }

    /**
     * Adds every non-null commerce to the cluster manager and to the bounds builder, then animates
     * to the city at zoom 10 rather than to those bounds.
     */
    private void addItems(List<Commerce> commerces) {
        mHashMapMarkers = new HashMap<String, Marker>();

        for (Commerce commerce : commerces) {
            if (commerce != null) {
                mClusterManager.addItem(commerce);
                LatLng latLng = new LatLng(commerce.getLatitudeDouble(), commerce.getLongitudeDouble());
                bounds.include(latLng);
            }
        }

        LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 10));

    }

    /**
     * Single-parking version of loadParkings with the same icon rules. The window click uses the
     * parking field directly and opens the detail only when has_detail is 1.
     */
    private void loadParking() {
        lat = parking.latitude;
        lng = parking.longitude;

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {

            if (googleMap != null) {
                boolean isFavorite = db.existeFavorite(parking.id, "Parking");

                googleMap.clear();

                LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                BitmapDescriptor icon;
                if (isFavorite) {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.location_fav);
                } else if (parking.parking_type_id.equalsIgnoreCase("2")) { // Parkings gratuitos
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.parking_gratis);
                } else if (parking.parking_type_id.equalsIgnoreCase("1")) { // Parkings de pago
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.parking_pago);
                } else { // Parkings en zona azul
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.zona_azul);
                }

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .icon(icon)
                        .title(parking.name + "|" + parking.address)
                        .snippet(parking.phone + "|" + parking.parking_type_name);

                Marker marker = googleMap.addMarker(markerOptions);

                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoContents(Marker marker) {
                        return loadInfoWindowParking(marker);
                    }

                    @Override
                    public View getInfoWindow(Marker arg0) {
                        return null;
                    }
                });
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if (parking != null && parking.has_detail == 1) {
                            DetailParkingFragment detailParkingFragment = new DetailParkingFragment();
                            Bundle args = getArguments();
                            if (args == null) {
                                args = new Bundle();
                            }
                            args.putString("parking_type", parking_types);
                            args.putInt("refresh", 0);
                            args.putString("id_parking", parking.id);
                            args.putString("fragment_back", "parkings_list");
                            detailParkingFragment.setArguments(args);
                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, detailParkingFragment, "detail_parking")
                                    .commitAllowingStateLoss();
                        }
                    }
                });
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Draws special events with the red icon and tags each marker with the event id, which
     * loadInfoWindowSpecialEvent uses to find the event. Title and snippet both hold
     * "title|address". A single event opens its window, and the camera fits all events or shows
     * the city.
     */
    private void loadEvents() {
        int eventsLength = specialEvents != null ? specialEvents.size() : 0;

        if (googleMap != null) {

            googleMap.clear();

            builder = new LatLngBounds.Builder();

            DatabaseHelper.getHelper(context);

            for (int i = 0; i < eventsLength; i++) {
                specialEvent = specialEvents.get(i);

                lat = specialEvent.latitude;
                lng = specialEvent.longitude;

                if (lat != null && lng != null
                        && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {
                    LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_red);

                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(position)
                            .icon(icon)
                            .title(specialEvent.title + "|" + specialEvent.address)
                            .snippet(specialEvent.title + "|" + specialEvent.address);

                    Marker marker = googleMap.addMarker(markerOptions);
                    marker.setTag(specialEvent.id);

                    builder.include(marker.getPosition());

                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoContents(Marker marker) {
                            return loadInfoWindowSpecialEvent(marker);
                        }

                        @Override
                        public View getInfoWindow(Marker arg0) {
                            return null;
                        }
                    });

                    if (eventsLength == 1) {
                        marker.showInfoWindow();
                    }
                }
            }

            if (specialEvents.size() > 0) {
                LatLngBounds bounds = builder.build();
                try {
                    // Add a margin with CameraUpdateFactory.newLatLngBounds((LatLngBounds bounds, int padding)
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LatLng cameraLocation = new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 14));
            }
        }
    }


    /**
     * One event marker, with the favourite icon when it is an "Event" favourite and the date as
     * snippet. Its window uses the place-based layout when onMapReady loaded a place, and the date
     * and place-text layout otherwise.
     */
    private void loadEvent() {
        lat = event.latitude;
        lng = event.longitude;

        DatabaseHelper db = DatabaseHelper.getHelper(context);

        if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {

            if (googleMap != null) {
                boolean isFavorite = db.existeFavorite(event.id, "Event");

                googleMap.clear();

                LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                BitmapDescriptor icon = isFavorite ? BitmapDescriptorFactory.fromResource(R.drawable.location_fav) : BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .icon(icon)
                        .title(event.title + "|" + event.address)
                        .snippet(event.date);


                Marker marker = googleMap.addMarker(markerOptions);

                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoContents(Marker marker) {
                        if (place != null) {
                            return loadInfoWindowEventPlace(marker);
                        } else {
                            return loadInfoWindowEvent(marker);
                        }
                    }

                    @Override
                    public View getInfoWindow(Marker arg0) {
                        return null;
                    }
                });
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                marker.showInfoWindow();
            }
        }
    }

    /**
     * One Wi-Fi zone, centred at zoom 14 with its window open; nothing happens when it lacks
     * coordinates.
     */
    private void loadWifiZone() {
        lat = wifiZone.latitude;
        lng = wifiZone.longitude;

        if (lat != null && lng != null && !lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {

            if (googleMap != null) {
                googleMap.clear();

                LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(position)
                        .icon(icon)
                        .title(wifiZone.name)
                        .snippet(wifiZone.address);

                Marker marker = googleMap.addMarker(markerOptions);

                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoContents(Marker marker) {
                        return loadInfoWindowWifiZone(marker);
                    }

                    @Override
                    public View getInfoWindow(Marker arg0) {
                        return null;
                    }
                });

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Builds the pharmacy window. Name and address come from splitting the title at the first "|",
     * so "Central|Main St 3" gives "Central" and "Main St 3". Status text and colours come from
     * loadPharmacyInfoWindowData for the pharmacy mapped to this marker id. The dot image is
     * chosen by comparing the status colour string with dark_green and orange, and is red
     * otherwise. With no mapped pharmacy the status rows stay empty and the suffix view is hidden.
     */
    private View loadInfoWindowPharmacy(Marker marker) {

        View view = activity.getLayoutInflater().inflate(R.layout.map_item_pharmacy, null);

        TextView tv_etiq_pharmacy = (TextView) view.findViewById(R.id.tv_etiq_pharmacy);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_etiq_address = (TextView) view.findViewById(R.id.tv_etiq_address);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        TextView tv_etiq_schedule = (TextView) view.findViewById(R.id.tv_etiq_schedule);
        TextView tv_schedule = (TextView) view.findViewById(R.id.tv_schedule);
        TextView tv_prefix_status = (TextView) view.findViewById(R.id.tv_time_prefix);
        TextView tv_sufix_status_value = (TextView) view.findViewById(R.id.tv_time_sufix);
        TextView tv_status = (TextView) view.findViewById(R.id.tv_etiq_close_in);
        ImageView iv_status = (ImageView) view.findViewById(R.id.iv_status);

        tv_etiq_pharmacy.setTypeface(MyApplication.font_regular);
        tv_name.setTypeface(MyApplication.font_regular);
        tv_etiq_address.setTypeface(MyApplication.font_regular);
        tv_address.setTypeface(MyApplication.font_light);
        tv_etiq_schedule.setTypeface(MyApplication.font_regular);
        tv_schedule.setTypeface(MyApplication.font_num_light);
        tv_prefix_status.setTypeface(MyApplication.font_light);
        tv_sufix_status_value.setTypeface(MyApplication.font_regular);
        tv_status.setTypeface(MyApplication.font_regular);

        String marker_title = marker.getTitle();
        String text_name = marker_title.substring(0, marker_title.indexOf("|"));
        String text_address = marker_title.substring(marker_title.indexOf("|") + 1);

        String strPrefixStatus = "";
        String strSufixStatus = "";
        if (hashMapPharmacies != null) {
            Pharmacy pharmacySelected = hashMapPharmacies.get(marker.getId());
            if (pharmacySelected != null) {
                String[] dataStringPharmacyInfoWindow = loadPharmacyInfoWindowData(pharmacySelected);
                strPrefixStatus = dataStringPharmacyInfoWindow[0];
                strSufixStatus = dataStringPharmacyInfoWindow[1];

                tv_prefix_status.setTextColor(Color.parseColor(dataStringPharmacyInfoWindow[2]));
                tv_sufix_status_value.setTextColor(Color.parseColor(dataStringPharmacyInfoWindow[3]));
                tv_status.setText(strPrefixStatus.concat(strSufixStatus));
                tv_status.setTextColor(Color.parseColor(dataStringPharmacyInfoWindow[3]));

                if (dataStringPharmacyInfoWindow[3].compareTo(getString(R.color.dark_green)) == 0) {
                    iv_status.setImageResource(R.drawable.circulo_verde_oscuro);
                } else if (dataStringPharmacyInfoWindow[3].compareTo(getString(R.color.orange)) == 0) {
                    iv_status.setImageResource(R.drawable.circulo_naranja);
                } else {
                    iv_status.setImageResource(R.drawable.circulo_rojo);
                }
            }
        }

        tv_name.setText(text_name);
        tv_address.setText(StringUtils.capitalize(text_address));
        tv_schedule.setText(marker.getSnippet());
        tv_prefix_status.setText(strPrefixStatus);
        tv_sufix_status_value.setText(strSufixStatus);

        if (TextUtils.isEmpty(strSufixStatus)) {
            tv_sufix_status_value.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Shows the marker title as the zone name and the snippet as its capitalised address.
     */
    private View loadInfoWindowWifiZone(Marker marker) {

        View view = activity.getLayoutInflater().inflate(R.layout.map_item_wifi_zone, null);

        TextView tv_etiq_wifi_zone = (TextView) view.findViewById(R.id.tv_etiq_wifi_zone);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_etiq_address = (TextView) view.findViewById(R.id.tv_etiq_address);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);

        tv_etiq_wifi_zone.setTypeface(MyApplication.font_regular);
        tv_name.setTypeface(MyApplication.font_regular);
        tv_etiq_address.setTypeface(MyApplication.font_regular);
        tv_address.setTypeface(MyApplication.font_light);

        String marker_title = marker.getTitle();
        String text_name = marker_title;

        String marker_address = marker.getSnippet();
        String text_address = marker_address;

        tv_name.setText(text_name);
        tv_address.setText(StringUtils.capitalize(text_address));

        return view;
    }

    /**
     * Uses the suggestion field when its id matches the marker title, otherwise queries by id. The
     * state label appears, in the state's colour, only when the suggestion has a request state
     * found in the database. Returning null when nothing matches makes the map fall back to its
     * default window.
     */
    private View loadInfoWindowSuggestion(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.map_item_suggestion, null);

        TextView tvEtiqState = (TextView) view.findViewById(R.id.tv_etiq_state);
        TextView tvSubject = (TextView) view.findViewById(R.id.tv_suggestion_title);
        TextView tvEtiqSuggestionMessage = (TextView) view.findViewById(R.id.tv_etiq_suggestion_message);
        TextView tvSuggestionMessage = (TextView) view.findViewById(R.id.tv_suggestion_message);

        tvEtiqState.setTypeface(MyApplication.font_regular);
        tvSubject.setTypeface(MyApplication.font_regular);
        tvEtiqSuggestionMessage.setTypeface(MyApplication.font_regular);
        tvSuggestionMessage.setTypeface(MyApplication.font_light);

        String markerId = marker.getTitle();
        Suggestion suggestion = null;
        if (!TextUtils.isEmpty(markerId)) {
            if (this.suggestion != null && this.suggestion.id.equals(markerId)) {
                suggestion = this.suggestion;
            } else {
                suggestion = MyApplication.db.getSuggestionById(markerId);
            }
        }
        if (suggestion != null) {

            if (!TextUtils.isEmpty(suggestion.request_state_id)) {
                RequestState requestState = MyApplication.db.getRequestStateById(suggestion.request_state_id);
                if (requestState != null) {
                    tvEtiqState.setVisibility(View.VISIBLE);
                    tvEtiqState.setText(requestState.title.toUpperCase());
                    tvEtiqState.setTextColor(Color.parseColor(requestState.getColor()));
                } else {
                    tvEtiqState.setVisibility(View.GONE);
                }
            } else {
                tvEtiqState.setVisibility(View.GONE);
            }

            tvSubject.setText(suggestion.subject);
            tvSuggestionMessage.setText(suggestion.text);
        } else {
            return null;
        }
        return view;
    }

    /**
     * Splits the title at the first "|" into name and address and shows the snippet unchanged as
     * the schedule.
     */
    private View loadInfoWindowGasStation(Marker marker) {

        View view = activity.getLayoutInflater().inflate(R.layout.map_item_gas_station, null);

        TextView tv_etiq_gas_station = (TextView) view.findViewById(R.id.tv_etiq_gas_station);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_etiq_address = (TextView) view.findViewById(R.id.tv_etiq_address);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        TextView tv_etiq_schedule = (TextView) view.findViewById(R.id.tv_etiq_schedule);
        TextView tv_schedule = (TextView) view.findViewById(R.id.tv_schedule);

        tv_etiq_gas_station.setTypeface(MyApplication.font_regular);
        tv_name.setTypeface(MyApplication.font_regular);
        tv_etiq_address.setTypeface(MyApplication.font_regular);
        tv_address.setTypeface(MyApplication.font_light);
        tv_etiq_schedule.setTypeface(MyApplication.font_regular);
        tv_schedule.setTypeface(MyApplication.font_num_light);

        String marker_title = marker.getTitle();
        String text_name = marker_title.substring(0, marker_title.indexOf("|"));
        String text_address = marker_title.substring(marker_title.indexOf("|") + 1);

        String marker_schedule = marker.getSnippet();
        String text_schedule = marker_schedule;

        tv_name.setText(text_name);
        tv_address.setText(StringUtils.capitalize(text_address));
        tv_schedule.setText(text_schedule);

        return view;
    }

    /**
     * Splits the title at the first "|" into name and address; the phone in the snippet is not
     * shown.
     */
    private View loadInfoWindowBrotherhood(Marker marker) {

        View view = activity.getLayoutInflater().inflate(R.layout.map_item_brotherhood, null);

        TextView tv_etiq_brotherhood = (TextView) view.findViewById(R.id.tv_etiq_brotherhood);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_etiq_address = (TextView) view.findViewById(R.id.tv_etiq_address);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);

        tv_etiq_brotherhood.setTypeface(MyApplication.font_regular);
        tv_name.setTypeface(MyApplication.font_regular);
        tv_etiq_address.setTypeface(MyApplication.font_regular);
        tv_address.setTypeface(MyApplication.font_light);

        String marker_title = marker.getTitle();
        String text_name = marker_title.substring(0, marker_title.indexOf("|"));
        String text_address = marker_title.substring(marker_title.indexOf("|") + 1);

        tv_name.setText(text_name);
        tv_address.setText(StringUtils.capitalize(text_address));

        return view;
    }

    /**
     * Splits the title into name and address and the snippet into way and speed limit, each at its
     * first "|". An empty way hides that row.
     */
    private View loadInfoWindowRadar(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.map_item_radar, null);

        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        TextView tv_way = (TextView) view.findViewById(R.id.tv_way);
        TextView tv_speed_limit = (TextView) view.findViewById(R.id.tv_speed_limit);

        tv_name.setTypeface(MyApplication.font_regular);
        tv_address.setTypeface(MyApplication.font_light);
        tv_way.setTypeface(MyApplication.font_light);
        tv_speed_limit.setTypeface(MyApplication.font_num_regular);

        String marker_title = marker.getTitle();
        String text_name = marker_title.substring(0, marker_title.indexOf("|"));
        String text_address = marker_title.substring(marker_title.indexOf("|") + 1);

        String marker_punto_cardinal = marker.getSnippet();
        String text_punto_cardinal = marker_punto_cardinal.substring(0, marker_punto_cardinal.indexOf("|"));
        String text_speed_limit = marker_punto_cardinal.substring(marker_punto_cardinal.indexOf("|") + 1);

        tv_name.setText(text_name);
        tv_address.setText(StringUtils.capitalize(text_address));

        if (text_punto_cardinal == null || text_punto_cardinal.equalsIgnoreCase("")) {
            tv_way.setVisibility(View.GONE);
        } else {
            tv_way.setVisibility(View.VISIBLE);
            tv_way.setText(text_punto_cardinal);
        }
        tv_speed_limit.setText(text_speed_limit);

        return view;
    }

    /**
     * Ignores the marker's text and reads the place and thematic fields, so callers must point
     * them at the marker's place first. Address and phone rows are hidden when empty, and the
     * phone is formatted by Methods.formatPhone.
     */
    private View loadInfoWindowPlace(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.map_item_place, null);

        TextView tvThematic = (TextView) view.findViewById(R.id.tv_thematic);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvEtiqAddress = (TextView) view.findViewById(R.id.tv_etiq_address);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        TextView tvEtiqPhone = (TextView) view.findViewById(R.id.tv_etiq_telefono);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_telefono);

        tvThematic.setTypeface(MyApplication.font_light);
        tvName.setTypeface(MyApplication.font_light);
        tvEtiqAddress.setTypeface(MyApplication.font_regular);
        tvAddress.setTypeface(MyApplication.font_light);
        tvEtiqPhone.setTypeface(MyApplication.font_regular);
        tvPhone.setTypeface(MyApplication.font_light);

        tvThematic.setText(thematic.title.toUpperCase(Locale.getDefault()));
        tvName.setText(place.title.toUpperCase(Locale.getDefault()));
        tvAddress.setText(StringUtils.capitalize(place.address));

        if (!(place.phone == null || place.phone.equalsIgnoreCase(""))) {
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(Methods.formatPhone(place.phone));
        } else {
            tvPhone.setVisibility(View.GONE);
        }

        if (place.address == null || place.address.equalsIgnoreCase("")) {
            tvAddress.setVisibility(View.GONE);
        } else {
            tvAddress.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Same layout as the place window, filled from the commerce and sector fields set in
     * onMapReady.
     */
    private View loadInfoWindowCommerce(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.map_item_place, null);

        TextView tvThematic = (TextView) view.findViewById(R.id.tv_thematic);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvEtiqAddress = (TextView) view.findViewById(R.id.tv_etiq_address);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        TextView tvEtiqPhone = (TextView) view.findViewById(R.id.tv_etiq_telefono);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_telefono);

        tvThematic.setTypeface(MyApplication.font_light);
        tvName.setTypeface(MyApplication.font_light);
        tvEtiqAddress.setTypeface(MyApplication.font_regular);
        tvAddress.setTypeface(MyApplication.font_light);
        tvEtiqPhone.setTypeface(MyApplication.font_regular);
        tvPhone.setTypeface(MyApplication.font_light);

        tvThematic.setText(sector.name.toUpperCase(Locale.getDefault()));
        tvName.setText(commerce.name.toUpperCase(Locale.getDefault()));
        tvAddress.setText(StringUtils.capitalize(commerce.address));

        if (!(commerce.phone == null || commerce.phone.equalsIgnoreCase(""))) {
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(Methods.formatPhone(commerce.phone));
        } else {
            tvPhone.setVisibility(View.GONE);
        }

        if (commerce.address == null || commerce.address.equalsIgnoreCase("")) {
            tvAddress.setVisibility(View.GONE);
        } else {
            tvAddress.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Splits the title "name|address" and the snippet "phone|type name". The type name becomes the
     * blue header, and an empty phone or address hides both that row and its label.
     */
    private View loadInfoWindowParking(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.map_item_place, null);

        TextView tvThematic = (TextView) view.findViewById(R.id.tv_thematic);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvEtiqAddress = (TextView) view.findViewById(R.id.tv_etiq_address);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        TextView tvEtiqPhone = (TextView) view.findViewById(R.id.tv_etiq_telefono);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_telefono);

        tvThematic.setTypeface(MyApplication.font_regular);
        tvName.setTypeface(MyApplication.font_light);
        tvEtiqAddress.setTypeface(MyApplication.font_regular);
        tvAddress.setTypeface(MyApplication.font_num_light);
        tvEtiqPhone.setTypeface(MyApplication.font_regular);
        tvPhone.setTypeface(MyApplication.font_num_light);

        String marker_title = marker.getTitle();
        String text_name = marker_title.substring(0, marker_title.indexOf("|"));
        String text_address = marker_title.substring(marker_title.indexOf("|") + 1);

        String marker_phone = marker.getSnippet();
        String text_phone = marker_phone.substring(0, marker_phone.indexOf("|"));
        String text_type_name = marker_phone.substring(marker_phone.indexOf("|") + 1);

        tvThematic.setTextColor(context.getResources().getColor(R.color.azul_parking));
        tvThematic.setText(text_type_name.toUpperCase(Locale.getDefault()));
        tvName.setText(text_name.toUpperCase(Locale.getDefault()));
        tvAddress.setText(StringUtils.capitalize(text_address));

        if (!(text_phone == null || text_phone.equalsIgnoreCase(""))) {
            tvPhone.setVisibility(View.VISIBLE);
            tvEtiqPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(Methods.formatPhone(text_phone));
        } else {
            tvPhone.setVisibility(View.GONE);
            tvEtiqPhone.setVisibility(View.GONE);
        }

        if (text_address == null || text_address.equalsIgnoreCase("")) {
            tvAddress.setVisibility(View.GONE);
            tvEtiqAddress.setVisibility(View.GONE);
        } else {
            tvAddress.setVisibility(View.VISIBLE);
            tvEtiqAddress.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * The procession title and point name come from the marker. The live label follows
     * procession.live, which onTaskFinished updates.
     */
    private View loadInfoWindowProcession(Marker marker) {

        View view = activity.getLayoutInflater().inflate(R.layout.map_item_procession, null);

        TextView tv_live = (TextView) view.findViewById(R.id.tv_live);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_name_stop = (TextView) view.findViewById(R.id.tv_name_stop);

        tv_live.setTypeface(MyApplication.font_regular);
        tv_name.setTypeface(MyApplication.font_regular);
        tv_name_stop.setTypeface(MyApplication.font_regular);

        String text_name = marker.getTitle();
        String text_name_stop = marker.getSnippet();

        tv_live.setVisibility(procession.live ? View.VISIBLE : View.GONE);
        tv_name.setText(text_name);
        tv_name_stop.setText(text_name_stop);

        return view;
    }

    /**
     * Used for clustered markers. SimpleClusterRenderer.onBeforeClusterItemRendered sets their
     * title "name|address" and snippet "phone|sector", so no field lookups are needed.
     */
    private View loadInfoWindowCommerces(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.map_item_place, null);
        TextView tvThematic = (TextView) view.findViewById(R.id.tv_thematic);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvEtiqAddress = (TextView) view.findViewById(R.id.tv_etiq_address);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        TextView tvEtiqPhone = (TextView) view.findViewById(R.id.tv_etiq_telefono);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_telefono);

        tvThematic.setTypeface(MyApplication.font_light);
        tvName.setTypeface(MyApplication.font_light);
        tvEtiqAddress.setTypeface(MyApplication.font_regular);
        tvAddress.setTypeface(MyApplication.font_light);
        tvEtiqPhone.setTypeface(MyApplication.font_regular);
        tvPhone.setTypeface(MyApplication.font_light);

        String marker_title = marker.getTitle();
        String text_name = marker_title.substring(0, marker_title.indexOf("|"));
        String text_address = marker_title.substring(marker_title.indexOf("|") + 1);

        String marker_phone = marker.getSnippet();
        String text_phone = marker_phone.substring(0, marker_phone.indexOf("|"));
        String sector_name = marker_phone.substring(marker_phone.indexOf("|") + 1);

        tvThematic.setText(sector_name.toUpperCase(Locale.getDefault()));
        tvName.setText(text_name.toUpperCase(Locale.getDefault()));
        tvAddress.setText(StringUtils.capitalize(text_address));

        if (!(text_phone == null || text_phone.equalsIgnoreCase(""))) {
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(Methods.formatPhone(text_phone));
        } else {
            tvPhone.setVisibility(View.GONE);
        }

        if (text_address == null || text_address.equalsIgnoreCase("")) {
            tvAddress.setVisibility(View.GONE);
        } else {
            tvAddress.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Shows the event title with the place's address and phone. With no phone, both the phone row
     * and its label are hidden.
     */
    private View loadInfoWindowEventPlace(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.map_item_place, null);

        TextView tvThematic = (TextView) view.findViewById(R.id.tv_thematic);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvEtiqAddress = (TextView) view.findViewById(R.id.tv_etiq_address);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        TextView tvEtiqPhone = (TextView) view.findViewById(R.id.tv_etiq_telefono);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_telefono);

        tvThematic.setTypeface(MyApplication.font_light);
        tvName.setTypeface(MyApplication.font_light);
        tvEtiqAddress.setTypeface(MyApplication.font_regular);
        tvAddress.setTypeface(MyApplication.font_light);
        tvEtiqPhone.setTypeface(MyApplication.font_regular);
        tvPhone.setTypeface(MyApplication.font_light);

        tvThematic.setText(thematic.title.toUpperCase(Locale.getDefault()));
        tvName.setText(event.title.toUpperCase(Locale.getDefault()));
        tvAddress.setText(StringUtils.capitalize(place.address));

        if (!(place.phone == null || place.phone.equalsIgnoreCase(""))) {
            tvPhone.setText(Methods.formatPhone(place.phone));
            tvPhone.setVisibility(View.VISIBLE);
        } else {
            tvPhone.setVisibility(View.GONE);
            tvEtiqPhone.setVisibility(View.GONE);
        }

        if (place.address == null || place.address.equalsIgnoreCase("")) {
            tvAddress.setVisibility(View.GONE);
        } else {
            tvAddress.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Finds the event whose id equals the marker tag and stores it in specialEvent; if none
     * matches, the previous value of that field is shown. A linked place object supplies the name
     * and a lower-cased, capitalised address. Otherwise the event's place text is converted from
     * HTML, and its address is shown when present. The schedule text comes from
     * Methods.getEventFormatedDay.
     */
    private View loadInfoWindowSpecialEvent(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.map_item_special_event, null);

        TextView tvEtiqThematic = (TextView) view.findViewById(R.id.tv_etiq_thematic);
        TextView tvSpecialEventName = (TextView) view.findViewById(R.id.tv_special_event_name);
        TextView tvPlaceName = (TextView) view.findViewById(R.id.tv_place_name);
        TextView tvPlaceAddress = (TextView) view.findViewById(R.id.tv_place_address);
        TextView tvSchedule = (TextView) view.findViewById(R.id.tv_schedule);

        tvEtiqThematic.setTypeface(MyApplication.font_regular);
        tvSpecialEventName.setTypeface(MyApplication.font_regular);
        tvPlaceName.setTypeface(MyApplication.font_regular);
        tvPlaceAddress.setTypeface(MyApplication.font_light);
        tvSchedule.setTypeface(MyApplication.font_regular);

        String markerTag = (String) marker.getTag();

        if (specialEvents != null && markerTag != null) {

            for (Event event : specialEvents) {
                if (event.id.compareTo(markerTag) == 0) {
                    this.specialEvent = event;
                    break;
                }
            }
        }

        String titleEvent = null;
        String titlePlace = null;
        String introPlace = null;
        String scheduleEvent = null;
        if (specialEvent != null) {
            titleEvent = specialEvent.title;

            Place place = specialEvent.place_event;
            titlePlace = specialEvent.place;
            introPlace = specialEvent.address;

            if (place != null) {
                tvPlaceName.setVisibility(View.VISIBLE);
                tvPlaceAddress.setVisibility(View.VISIBLE);

                tvPlaceName.setText(place.title.toUpperCase(Locale.getDefault()));
                tvPlaceAddress.setText(StringUtils.capitalize(place.address.toLowerCase(Locale.getDefault())));
            } else {
                if (titlePlace != null && !titlePlace.equalsIgnoreCase("")) {
                    if (introPlace != null && !introPlace.equalsIgnoreCase("")) {
                        tvPlaceAddress.setVisibility(View.VISIBLE);
                        tvPlaceAddress.setText(introPlace);
                    } else {
                        tvPlaceAddress.setVisibility(View.GONE);
                    }

                    tvPlaceName.setText(Methods.fromHtml(titlePlace).toString().toUpperCase(Locale.getDefault()));
                    tvPlaceName.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }

            if (specialEvent.thematic != null) {
                tvEtiqThematic.setText(specialEvent.thematic.title.toUpperCase(Locale.getDefault()));
            }

            tvSpecialEventName.setText(titleEvent.toUpperCase(Locale.getDefault()));

            scheduleEvent = Methods.getEventFormatedDay(context, specialEvent.date, specialEvent.date_end, specialEvent.noStartTime, specialEvent.noFinishTime);
            tvSchedule.setText(scheduleEvent);
        }

        return view;
    }

    /**
     * Reuses the place layout with other meanings: the address row, relabelled "date", shows the
     * event date without time, and the phone rows show the event's place. Without a thematic, the
     * header shows the upcoming-events string.
     */
    private View loadInfoWindowEvent(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.map_item_place, null);

        TextView tvThematic = (TextView) view.findViewById(R.id.tv_thematic);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvEtiqAddress = (TextView) view.findViewById(R.id.tv_etiq_address);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        TextView tvEtiqPhone = (TextView) view.findViewById(R.id.tv_etiq_telefono);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_telefono);

        tvThematic.setTypeface(MyApplication.font_light);
        tvName.setTypeface(MyApplication.font_light);
        tvEtiqAddress.setTypeface(MyApplication.font_regular);
        tvEtiqAddress.setText(R.string.date);
        tvAddress.setTypeface(MyApplication.font_light);
        tvEtiqPhone.setTypeface(MyApplication.font_regular);
        tvPhone.setTypeface(MyApplication.font_light);

        if (thematic == null) {
            tvThematic.setText(context.getResources().getString(R.string.proximos_eventos));
        } else {
            tvThematic.setText(thematic.title.toUpperCase(Locale.getDefault()));
        }

        if (event != null) {
            tvName.setText(event.title.toUpperCase(Locale.getDefault()));
            tvAddress.setText(StringUtils.capitalize(Methods.formatFechaSinHora(context, event.date)));

            // Las filas de telefono muestran aqui el lugar del evento
            if (event.place != null && !event.place.equalsIgnoreCase("")) {
                tvEtiqPhone.setVisibility(View.VISIBLE);
                tvEtiqPhone.setText(R.string.place);
                tvPhone.setVisibility(View.VISIBLE);
                tvPhone.setText(event.place);
            } else {
                tvEtiqPhone.setVisibility(View.GONE);
                tvPhone.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Renders commerce markers and clusters. With the newer Play services version, each commerce
     * gets the favourite, deals or plain icon and clusters use the library's defaults. Otherwise
     * every commerce shares one generated square icon, and clusters get generated circles from the
     * caching generator, always in the primary colour.
     */
    public class SimpleClusterRenderer extends DefaultClusterRenderer<Commerce> { //google.maps.android.clustering

        private final Bitmap mIconItemArt;
        private final IconGenerator mIconClusterGenerator; //google.maps.android.ui
        private final float mDensity;

        BitmapDescriptor iconFav = BitmapDescriptorFactory.fromResource(R.drawable.location_fav);
        BitmapDescriptor iconPromotion = BitmapDescriptorFactory.fromResource(R.drawable.location_ofertas);
        BitmapDescriptor iconNormal = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);

        /**
         * Padding in dp around the square text view, multiplied by density; 12 dp at density 2.0
         * is 24 px.
         */
        private static final int ITEM_PADDING = 7;
        private static final int CLUSTER_PADDING = 12;

        public SimpleClusterRenderer(Context context, GoogleMap map, ClusterManager<Commerce> clusterManager) {
            super(context, map, clusterManager);

            mDensity = context.getResources().getDisplayMetrics().density;

            // Clusters use the caching generator because their icons are regenerated on each
            // render. The item icon is made once here on a primary-colour circle and shared by
            // every commerce on the older path.
            mIconClusterGenerator = new CachedIconGenerator(context);
            mIconClusterGenerator.setContentView(makeSquareTextView(context, CLUSTER_PADDING));
            mIconClusterGenerator.setTextAppearance(com.google.maps.android.R.style.amu_ClusterIcon_TextAppearance);

            IconGenerator iconItemGenerator = new IconGenerator(context);
            iconItemGenerator.setContentView(makeSquareTextView(context, ITEM_PADDING));
            iconItemGenerator.setBackground(makeClusterBackground(ContextCompat.getColor(context, R.color.colorPrimaryCity)));

            mIconItemArt = iconItemGenerator.makeIcon();
        }

        /**
         * Runs for each item before its marker is created and sets the title and snippet formats
         * that loadInfoWindowCommerces splits. Each call queries the sector and, on the newer
         * path, the favourite and deals tables.
         */
        @Override
        protected void onBeforeClusterItemRendered(Commerce commerce, MarkerOptions markerOptions) {
            if (commerce != null) {
                CommerceSector commerceSector = MyApplication.db.getCommerceSectorById(commerce.sector_id);

                if (googlePlayServicesUpdatedToFixClusterBug) {
                    BitmapDescriptor icon = MyApplication.db.existeFavorite(commerce.id, "Commerce")
                            ? iconFav
                            : MyApplication.db.hasDeals(commerce.id) ? iconPromotion : iconNormal;

                    markerOptions.icon(icon);
                } else {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconItemArt));
                }

                markerOptions.snippet(commerce.phone + "|" + commerceSector.name);
                markerOptions.title(commerce.name + "|" + commerce.address);
            }
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Commerce> cluster,
                                               MarkerOptions markerOptions) {
            // Skips drawing once the fragment is detached, since getColor needs the fragment's
            // context. The bucket and its text come from DefaultClusterRenderer, so clusters of
            // similar size share a label and therefore a cached bitmap.
            if (IndividualMapFragment.this.getContext() != null) {
                if (!googlePlayServicesUpdatedToFixClusterBug) {
                    int bucket = getBucket(cluster);
                    mIconClusterGenerator.setBackground(makeClusterBackground(getColor(bucket)));

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconClusterGenerator.makeIcon(getClusterText(bucket))));
                } else {
                    super.onBeforeClusterRendered(cluster, markerOptions);
                }
            }
        }

        /**
         * Ignores the cluster size and always returns the primary colour.
         */
        @Override
        protected int getColor(int clusterSize) {
            return ContextCompat.getColor(IndividualMapFragment.this.getContext(), R.color.colorPrimaryCity);
        }

        /**
         * Stacks two ovals: a white one at alpha 0x80 (about half transparent) underneath, and the
         * coloured one inset by 3 dp. This leaves a ring, 6 px wide at density 2.0.
         */
        private LayerDrawable makeClusterBackground(int color) {
            ShapeDrawable mColoredCircleBackground = new ShapeDrawable(new OvalShape());
            mColoredCircleBackground.getPaint().setColor(color);
            ShapeDrawable outline = new ShapeDrawable(new OvalShape());
            outline.getPaint().setColor(0x80ffffff); // Transparent white.
            LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
            int strokeWidth = (int) (mDensity * 3);
            background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            return background;
        }

        /**
         * Builds the text view that IconGenerator renders, with equal padding on all sides
         * converted from dp to pixels.
         */
        private SquareTextView makeSquareTextView(Context context, int padding) {
            SquareTextView squareTextView = new SquareTextView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            squareTextView.setLayoutParams(layoutParams);
            squareTextView.setId(R.id.text);
            int paddingPx = (int) (padding * mDensity);
            squareTextView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            return squareTextView;
        }
    }

    /**
     * Caches cluster bitmaps by their text. makeIcon(text) records the text before calling the
     * library's makeIcon(text), which in turn calls the overridden makeIcon(). That method looks
     * the text up in the cache and renders only on a miss. Empty text bypasses the cache.
     */
    private class CachedIconGenerator extends IconGenerator {
        private final LruCache<String, Bitmap> mBitmapsCache;
        private String mText;

        CachedIconGenerator(Context context) {
            super(context);

            // The cache size in kilobytes is one eighth of the heap limit; a 256 MB limit gives
            // 262144 KB and a 32768 KB cache. sizeOf reports each bitmap in kilobytes to match.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;
            mBitmapsCache = new LruCache<String, Bitmap>(cacheSize) {
                /**
                 * Measure item size in kilobytes rather than units which is more practical for a bitmap
                 * cache
                 */
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        public Bitmap makeIcon(String text) {
            mText = text;
            return super.makeIcon(text);
        }

        @Override
        public Bitmap makeIcon() {
            if (TextUtils.isEmpty(mText)) return super.makeIcon();
            Bitmap bitmap = mBitmapsCache.get(mText);
            if (bitmap == null) {
                bitmap = super.makeIcon();
                mBitmapsCache.put(mText, bitmap);
            }
            return bitmap;
        }
    }

    /**
     * Reads commerces off the main thread: the full list in static mode, or the id-keyed map in
     * dynamic mode. onPostExecute runs on the main thread, sends the statistic and builds the
     * clusters.
     */
    class LoadCommercesTask extends AsyncTask<Void, Integer, String> {
        public LoadCommercesTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            if (!MyApplication.DO_DINAMIC_CLUSTERS) {
                commerces = MyApplication.db.getCommerces();
            } else {
                mCommercesHashMap = MyApplication.db.getCommercesForMap();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Methods.sendStatistics("Comercios_map", null);
            loadCommerces();
        }
    }

    /**
     * Loads the commerces inside one viewport. It shows a loading overlay, queries the ids inside
     * the bounds and adds the matching commerces to the cluster manager. It re-clusters and hides
     * the overlay only when both the query and a 1000 ms timer have finished, so the overlay stays
     * up at least a second. A cancelled task gets no onPostExecute, so its results are never
     * clustered.
     */
    private class PointsInRangeTask extends AsyncTask<Void, Void, Void> {
        boolean queryFinish = false;
        boolean timerFinish = false;
        LatLng northeast;
        LatLng southwest;
        private CameraPosition cameraPosition;
        private LatLngBounds latLngBounds;
        private RelativeLayout rl_loading_map;
        private final int MIN_PROGRESS_TIME = 1000;

        public PointsInRangeTask(CameraPosition cameraPosition, LatLngBounds latLngBounds) {
            this.cameraPosition = cameraPosition;
            this.latLngBounds = latLngBounds;
        }

        @Override
        protected void onPreExecute() {
            // The overlay is shown only when the region has both corners; otherwise it stays as it
            // was.
            rl_loading_map = (RelativeLayout) rootView.findViewById(R.id.rl_loading_map);
            ProgressBar pb_loading_map = (ProgressBar) rootView.findViewById(R.id.pb_loading_map);
            pb_loading_map.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(
                    R.color.colorPrimaryCity), android.graphics.PorterDuff.Mode.SRC_ATOP);
            if (latLngBounds != null) {
                northeast = latLngBounds.northeast;
                southwest = latLngBounds.southwest;


                if (northeast != null && southwest != null) {
                    rl_loading_map.setVisibility(View.VISIBLE);
                }
            }
            queryFinish = false;
            timerFinish = false;
            // Started with execute(), both tasks use AsyncTask's default serial executor, so the
            // timer's one-second sleep is queued ahead of this task's query.
            new TimerClass().execute();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The bounds builder is replaced for each query. The cancel check runs before each id,
            // so a superseded task stops adding items.
            if (northeast != null && southwest != null) {
                bounds = new LatLngBounds.Builder();
                List<String> ids = MyApplication.db.getMapCommercesIds(northeast, southwest);

                if (ids != null && ids.size() > 0) {
                    for (String id : ids) {
                        if (id != null) {
                            if (isCancelled()) {
                                return null;
                            }
                            Commerce commerce = mCommercesHashMap.get(id);
                            if (commerce != null) {
                                mClusterManager.addItem(commerce);
                                LatLng latLng = new LatLng(commerce.getLatitudeDouble(), commerce.getLongitudeDouble());
                                bounds.include(latLng);
                            }
                        }
                    }
                    // Recorded only when ids were returned, so an empty viewport leaves the
                    // earlier zoom in place.
                    previousZoomLevel = cameraPosition.zoom;
                }
            }
            queryFinish = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            checkResults();
        }


        /**
         * Called from both onPostExecute methods, which run on the main thread. Whichever finishes
         * second sees both flags true and does the clustering.
         */
        private void checkResults() {
            if (queryFinish && timerFinish) {
                mClusterManager.cluster();
                rl_loading_map.setVisibility(View.GONE);
            }
        }

        private class TimerClass extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(MIN_PROGRESS_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timerFinish = true;
                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                super.onPostExecute(s);
                checkResults();
            }
        }
    }

    /**
     * Reloads the bus line whenever the "TAG_REFRESH_BUS" broadcast arrives while the fragment is
     * resumed.
     */
    private class MyReceiver extends BroadcastReceiver {
        public MyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            loadBusLine();
        }
    }

    /**
     * Closes the shared time dialog if it is open and opens the stops screen for the tapped line.
     * It passes the code and colour, and sets id_element to the code, in this fragment's
     * arguments.
     */
    @Override
    public void clickBusLine(String code_line, String color_line) {
        if (TabsLineStopsFragment.customMainDialog != null && TabsLineStopsFragment.customMainDialog.isShowing()) {
            TabsLineStopsFragment.customMainDialog.dismiss();
        }

        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("bus_line_code", code_line);
        args.putString("bus_line_color", color_line);
        args.putString("id_element", code_line);
        TabsLineStopsFragment tabsLineStopsFragment = new TabsLineStopsFragment();
        tabsLineStopsFragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, tabsLineStopsFragment, "bus_stops")
                .commitAllowingStateLoss();
    }

    /**
     * Handles DataSynchronization results after dismissing the progress dialog; if the app must be
     * updated, the forced-update dialog replaces any handling. For bus times,
     * TabsLineStopsFragment.success selects the time dialog, built from the stored line, colour
     * and stop, or the no-data dialog. For live processions the JSON is parsed. A running
     * procession takes the new live points and dates, and a finished one stops the timer. Either
     * way the listener is told and the route is redrawn.
     */
    @Override
    public void onTaskFinished(String response, String tag) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (!MyApplication.hayQueActualizarApp) {

            switch (tag) {
                case "get_time_bus":
                    TabsLineStopsFragment.activity = activity;

                    if (TabsLineStopsFragment.success) {
                        TabsLineStopsFragment.loadDialogTime(code_line, color_code, code_stop, false, null);
                    } else {
                        TabsLineStopsFragment.loadDialogNoData();
                    }
                    break;
                case "get_processions_live":
                    Procession processionLive = null;
                    try {
                        // A parse failure leaves processionLive null, so the stored procession is
                        // redrawn unchanged and the timer keeps running.
                        processionLive = ProcessionsLiveParser.parser(context, new JSONObject(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (processionLive != null) {
                        if (!Procession.isFinished(processionLive)) {
                            procession.lives = processionLive.lives;
                            // live is derived from the received points and is true only when at
                            // least one live point arrived; an empty list hides the live label and
                            // the live markers.
                            procession.live = procession.lives != null && procession.lives.size() > 0;

                            procession.startDate = processionLive.startDate;
                            procession.finishDate = processionLive.finishDate;
                        } else {
                            cancelTimer();
                        }
                    }

                    if (procession != null && onProcessionUpdate != null) {
                        onProcessionUpdate.onProcessionUpdate(procession);
                    }
                    loadProcession();
                    break;
                default:
                    break;
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void clickNotice(String noticeParentId) {
        // Opens the notice detail for the tapped marker's parent id, adding "notice_id" to this
        // fragment's own arguments and handing them on.
        DetailNoticeFragment detailNoticeFragment = new DetailNoticeFragment();
        Bundle args = getArguments();
        args.putString("notice_id", noticeParentId);
        detailNoticeFragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, detailNoticeFragment, "notice_detail")
                .commitAllowingStateLoss();
    }

    @Override
    public void onTaskFinished(Pharmacy[] pharmacies) {
        // Receives pharmacies from LoadDataBaseTask, started in onMapReady or updateData, and
        // redraws them.
        this.pharmacies = pharmacies;
        loadPharmacies();
    }

    @Override
    public void onProgressUpdate(int progress, String infoTask) {
    }


    /**
     * Filters the commerces list to those strictly inside the given box, so a point on an edge is
     * excluded. With max 40.5, -3.6 and min 40.3, -3.8, a commerce at 40.4, -3.7 is kept and one
     * at 40.5, -3.7 is not. Each point is logged, and the result is empty when commerces is null.
     */
    public List<Commerce> calculatePointsInRange(double maxLat, double maxLng, double minLat, double minLng) {

        List<Commerce> mLatLngs = new ArrayList<>();
        if (commerces != null) {
            Log.e("MAX VALUES", "MAX: " + maxLat + " | " + maxLng);
            Log.e("MAX VALUES", "MIN: " + minLat + " | " + minLng);
            for (Commerce point : commerces) {
                if (point != null) {
                    double lat = point.getLatitudeDouble();
                    double lng = point.getLongitudeDouble();
                    Log.e("POINT_POS", "POINT: " + point.getLatitudeDouble() + " | " + point.getLongitudeDouble());

                    if (lat < maxLat && lat > minLat &&
                            lng < maxLng && lng > minLng) {
                        Location location = new Location("");
                        location.setLatitude(lat);
                        location.setLongitude(lng);

                        mLatLngs.add(point);
                    }
                }
            }
        }
        return mLatLngs;
    }

}
