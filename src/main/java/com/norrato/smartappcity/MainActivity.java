/*
 * Hosts the app's single main screen: onCreate sets up shared dialogs, analytics, the toolbar and
 * side drawer, and syncs Firebase topic subscriptions with saved preferences. It then picks the
 * first fragment from notification extras or stored user choices, and every later screen replaces
 * the fragment in R.id.container under a string tag. Location runs through a GoogleApiClient tied
 * to onStart/onStop and onResume/onPause, storing each fix in MyApplication.mLastLocation and
 * handing it to GeoLocationTask. onBackPressed and checkTooltips find the visible fragment by tag,
 * so tags used in replace calls must match the lookups. A Timer sends SendCartoDBRequest every
 * three minutes until onDestroy cancels it.
 */
package com.norrato.smartappcity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrato.smartappcity.bus.fragments.BusLinesFragment;
import com.norrato.smartappcity.bus.fragments.TabsLineStopsFragment;
import com.norrato.smartappcity.commerces.fragments.AllDealsFragment;
import com.norrato.smartappcity.commerces.fragments.CommercesFragment;
import com.norrato.smartappcity.emojis.listener.OnAsyncTaskPostListener;
import com.norrato.smartappcity.events.fragments.DetailEventFragment;
import com.norrato.smartappcity.events.fragments.ThematicsEventsFragment;
import com.norrato.smartappcity.front.fragments.GridFrontFragment;
import com.norrato.smartappcity.front.fragments.HighLightFrontFragment;
import com.norrato.smartappcity.front.listener.AddHighlightItem;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.fragments.MiNubeFragment;
import com.norrato.smartappcity.general.fragments.SearchFragment;
import com.norrato.smartappcity.general.fragments.TabsFragment;
import com.norrato.smartappcity.general.fragments.TypeHomeScreenFragment;
import com.norrato.smartappcity.general.fragments.TypeUserFragment;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.models.CartoDbObject;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.navigation_menu.adapter.ItemMenuAdapter;
import com.norrato.smartappcity.general.navigation_menu.adapter.SectionMenuAdapter;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.navigation_menu.models.SectionItem;
import com.norrato.smartappcity.general.tasks.GeoLocationTask;
import com.norrato.smartappcity.general.tasks.SendCartoDBRequest;
import com.norrato.smartappcity.general.tasks.SendHealthyWalksRequest;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.iluminacion_inteligente.fragments.IluminacionFragment;
import com.norrato.smartappcity.intro.fragments.IntroFragment;
import com.norrato.smartappcity.loyalty.fragments.LoginFragment;
import com.norrato.smartappcity.notifications.models.Notification;
import com.norrato.smartappcity.pagos.fragments.PaymentsFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.DetailPaseoFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.FrontPaseosFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.NewPaseoFragment;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.pharmacies.fragments.PharmaciesFragment;
import com.norrato.smartappcity.places.fragments.DetailPlaceFragment;
import com.norrato.smartappcity.places.fragments.TabsPlacesFragment;
import com.norrato.smartappcity.polls.fragments.DetailPollQuestionsContainerFragment;
import com.norrato.smartappcity.sensors_green_tic.fragments.SensorGreenTicFragment;
import com.norrato.smartappcity.suggestions.fragments.SuggestionsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Acts as the callback target for drawer menu clicks, GoogleApiClient connection events, fused
 * location updates and async task results, passing itself as the listener in each case.
 */
public class MainActivity extends AppCompatActivity implements ClickItemMenuListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnAsyncTaskPostListener {

    /**
     * Set to this in onCreate so anonymous listeners and helper calls can reach the activity; it
     * must be assigned before any code below reads it.
     */
    protected AppCompatActivity activity;
    /**
     * Listener given to SendHealthyWalksRequest; its reply reaches onTaskFinishedSend, which marks
     * the sent routes.
     */
    private OnAsyncTaskPostListener mListenerRoutes;
    /**
     * Built by loadLateralMenu only when there are both sections and highlight entries; it stays
     * null otherwise, which loadSettingsTooltip checks for.
     */
    private SectionMenuAdapter mSectionedAdapter;

    //Google Maps y localizacion del dispositivo
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built by createLocationRequest right after each new GoogleApiClient, so startLocationUpdates
     * needs both to be non-null.
     */
    LocationRequest mLocationRequest;
    /**
     * Saved in onSaveInstanceState and restored by updateValuesFromBundle; onConnected sets it to
     * true before starting updates.
     */
    boolean mRequestingLocationUpdates = true;
    /**
     * Bundle key shared by onSaveInstanceState and updateValuesFromBundle; both sides must use the
     * same string.
     */
    private final String REQUESTING_LOCATION_UPDATES_KEY = "Location_updates";
    private final String LOCATION_KEY = "Last_location";
    /**
     * Becomes true only when coarse location is granted, and startCheckins checks that only after
     * storage permission is granted; every location call below is gated on it.
     */
    boolean permissionGPS = false;
    /**
     * Holds the running reverse-lookup task so getLocationAddress can cancel it before starting a
     * new one.
     */
    GeoLocationTask geoLocationTask;
    MyApplication app;
    ClickItemMenuListener mListenerMenu;
    /**
     * Kept as fields so opening either dialog again first dismisses the copy already on screen.
     */
    private Dialog updateDialog, pollDialog;
    /**
     * Also published as MyApplication.toolbar_title, so other code can set the title shown here.
     */
    public TextView toolbar_title;
    Toolbar toolbar;
    RecyclerView rv_grid_navigation;
    /**
     * Routes loaded at startup and sent to the server; onTaskFinishedSend updates this same list
     * once the server confirms.
     */
    ArrayList<Route> routes;
    /**
     * Copied from launch intent extras; a value of 1 makes onCreate open the notification instead
     * of the normal start screen.
     */
    int click_notification;
    String controller_type_notif;
    String application_menu_entry_notif;
    String notification_id;
    String id_element_notif;
    /**
     * Repeating task that sends SendCartoDBRequest; it is replaced in initializeCartoDbservice and
     * cancelled in onDestroy.
     */
    Timer cartoDbTimer;
    TextView tv_texto_ayuntamiento, tv_aviso_legal;
    /**
     * Screen metrics used to size the navigation drawer.
     */
    DisplayMetrics dm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below, or the lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Obtain the FirebaseAnalytics instance.
        MyApplication.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Tags analytics events with the app-wide MyApplication.USER_ID.
        MyApplication.mFirebaseAnalytics.setUserId(MyApplication.USER_ID);

        // Initialises the Facebook SDK with the application context.
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        activity = this;

        // Shared dialogs are rebuilt on this activity so other code using
        // MyApplication.customDialog shows them in this window; onResume builds them again.
        MyApplication.customDialogForceUpdate = new Dialog(activity);
        MyApplication.customDialogForceUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.customDialogForceUpdate.setContentView(R.layout.dialog_update_app);

        MyApplication.customDialog = new Dialog(activity);
        MyApplication.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.customDialog.setContentView(R.layout.dialog_download_info);

        // startCheckins runs before initGoogleApi because permissionGPS is false until coarse
        // location is granted; if it is still false, the client is built later from
        // onRequestPermissionsResult.
        mListenerRoutes = this;
        startCheckins();
        if (permissionGPS) {
            initGoogleApi();
        }


        // Restore the location state saved before the activity was recreated.
        updateValuesFromBundle(savedInstanceState);


        // app must be set before the route request, banners and menu clicks below, all of which
        // use it.
        app = (MyApplication) this.getApplication();
        app.setFonts();

        MyApplication.shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        MyApplication.shakeAnimationOne = AnimationUtils.loadAnimation(this, R.anim.shake_animation_one);
        MyApplication.shakeAnimationWidget = AnimationUtils.loadAnimation(this, R.anim.shake_animation_widget);

        //Iniciamos el NavigationDrawer
        mListenerMenu = this;

        // Routes fetched with argument 2 are posted right away; the result comes back through
        // mListenerRoutes.
        routes = MyApplication.db.getHealthyRoutes(2);

        SendHealthyWalksRequest sendHealthyRquest = new SendHealthyWalksRequest(app, "post_healthy_walk", mListenerRoutes, false);
        sendHealthyRquest.sendHealthyWalk(activity, routes);


        // The support toolbar's built-in title is hidden, and the centred toolbar_title TextView
        // shows the section name instead.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.burger_icon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(MyApplication.font_num_light);
        toolbar_title.setText(R.string.tb_portada);
        MyApplication.toolbar_title = toolbar_title;
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The drawer callbacks only call super; the toggle is kept so syncState and
        // addDrawerListener keep the drawer's state in step.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }


            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };

        // With the toggle's own indicator off, the burger_icon set above stays as the navigation
        // icon, so the click listener below must open the drawer itself.
        toggle.setDrawerIndicatorEnabled(false);
        drawer.addDrawerListener(toggle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }

        });

        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The lateral menu takes four fifths of the screen width
        dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        // Integer division runs first, so a 1080 px screen gives 1080/5 = 216, times 4 = 864 px; a
        // 1084 px screen also gives 864.
        navigationView.getLayoutParams().width = widthPixels / 5 * 4;

        navigationView.setVerticalFadingEdgeEnabled(false);

        SharedPreferences sharedPreferences = getSharedPreferences("preferences_user", Context.MODE_PRIVATE);

        // Loads the stored card id into shared state, or an empty string when none has been saved.
        MyApplication.TARJETA_UUID = sharedPreferences.getString("preferences_tarjeta_uuid", "");


        DatabaseHelper dbHelper = DatabaseHelper.getHelper(this);

        ArrayList<ApplicationMenuEntry> entries = dbHelper.getAllMenuEntries();

        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();


        // Each menu entry maps to a topic named controller_type + "-" + id; for example
        // controller_type "3" and id "12" give topic "3-12" and preference key
        // "Notifications3-12".
        for (ApplicationMenuEntry entry : entries) {

            // First time an entry is seen: subscribe and store 1. If subscribeToTopic throws,
            // putInt is skipped, so the key stays missing and the subscription is tried again on
            // the next launch.
            if (!sharedPreferences.contains("Notifications" + entry.controller_type + "-" + entry.id)) {
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(entry.controller_type + "-" + entry.id);
                    prefsEditor.putInt("Notifications" + entry.controller_type + "-" + entry.id, 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {

                    // apply writes to the in-memory preferences at once and saves to disk in the
                    // background, so later reads in this method see the value.
                    prefsEditor.apply();
                }

            } else {

                // A missing value defaults to 1, so only an explicit 0 counts as opted out.
                int subscrito_topic = sharedPreferences.getInt("Notifications" + entry.controller_type + "-" + entry.id, 1);

                if (subscrito_topic == 0) {
                    try {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(entry.controller_type + "-" + entry.id);
                        // Opting out of any one entry also drops the "global" topic and records
                        // Notificationsglobal as 0.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
                        prefsEditor.putInt("Notificationsglobal", 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {

                        prefsEditor.apply();
                    }
                } else {
                    // Stored values other than 0 resubscribe on every launch, keeping the Firebase
                    // side in line with the preference.
                    FirebaseMessaging.getInstance().subscribeToTopic(entry.controller_type + "-" + entry.id);
                }

            }
        }

        // A selectTypeUserScreen setting of "0" forces preferences_is_tourist to "0" before it is
        // read below, so the user-type picker is skipped.
        Setting s = dbHelper.getSettingByKeyName("selectTypeUserScreen");
        String select_type_user = "";
        if (s != null) {
            select_type_user = s.value;
        }
        if (!TextUtils.isEmpty(select_type_user)) {


            if (select_type_user.equalsIgnoreCase("0")) {
                prefsEditor.putString("preferences_is_tourist", "0");
                prefsEditor.apply();
            }
        }

        // Empty-string defaults mean "not chosen yet" and drive the start-screen choice further
        // down.
        String is_tourist = sharedPreferences.getString("preferences_is_tourist", "");
        String grid_front = sharedPreferences.getString("preferences_grid_front", "");
        boolean tutorial_show = sharedPreferences.getBoolean("preferences_tutorial_show", false);

        // The intro is shown only when the database has intro screens and
        // preferences_tutorial_show is still false.
        boolean showIntro = MyApplication.db.hasScreensIntro();


        if (getIntent() != null) {
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                // The extra is a string, so Integer.parseInt throws NumberFormatException if it is
                // not numeric; a missing extra defaults to "0".
                click_notification = Integer.parseInt(extra.getString("click_notification", "0"));
                controller_type_notif = extra.getString("controller_type_id", "");
                application_menu_entry_notif = extra.getString("application_menu_entry_id", "");
                notification_id = extra.getString("notification_id", "");
                id_element_notif = extra.getString("table_item_id", "");
            }

        }


        // Starts the three-minute upload timer before any start screen is chosen.
        initializeCartoDbservice();

        // The flag is cleared after showing, so the optional-update dialog appears once per time
        // it is set.
        if (MyApplication.hayUpdateApp) {
            showDialogUpdateAvailableApp(activity, activity.getApplicationContext());
            MyApplication.hayUpdateApp = false;
        }


        // Records an init entry with TYPE_SECTIONS each time the activity is created.
        MyApplication.db.addCartoDbObject(new CartoDbObject(CartoDbObject.TITLE_INIT, CartoDbObject.TYPES.TYPE_SECTIONS));

        // A notification tap skips the start-screen choice: MyApplication.clickNotification opens
        // the target, and the side menu is loaded here because the else branch, which would load
        // it, does not run.
        if (click_notification == 1) {

            Notification n = new Notification(notification_id, "", "", controller_type_notif, application_menu_entry_notif, id_element_notif, Methods.getDateTodayGMT0(), null);

            app.clickNotification(this.activity.getApplicationContext(), this.activity.getSupportFragmentManager(), id_element_notif, application_menu_entry_notif, n, this);
            loadLateralMenu();

            // Clearing the notification fields afterwards leaves this instance with no pending
            // notification.
            id_element_notif = "";
            controller_type_notif = "";
            application_menu_entry_notif = "";
            click_notification = 0;

        } else {

            // With no user type stored, only the type picker is shown and the side menu is not
            // loaded in this call.
            if (is_tourist.equalsIgnoreCase("")) {

                TypeUserFragment fragment = new TypeUserFragment();

                android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment, "select_type_user").commitAllowingStateLoss();

            } else {

                // Looks up the menu id whose controller type is "26"; banners and the highlight or
                // grid front are loaded for that id.
                String highlight_category_id = MyApplication.db.getMenuIdByControllerTypeId("26");
                // Example: is_tourist "1", tutorial_show false and intro screens present leads to
                // IntroFragment under tag "tutorial", whose back handling later sets tutorial_show
                // to true.
                if (!tutorial_show && showIntro) {
                    IntroFragment fragment = new IntroFragment();

                    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, fragment, "tutorial").commitAllowingStateLoss();

                } else {

                    // Example: is_tourist "0" with grid_front "0" takes this highlight branch;
                    // is_tourist "0" with grid_front "1" falls through to the grid branch below.
                    if ((is_tourist.compareTo("1") == 0) || (is_tourist.compareTo("0") == 0 && grid_front.compareTo("0") == 0)) {


                        // loadBanner's result tells the front fragment, through the show_banners
                        // argument, whether a banner was loaded.
                        boolean hayBanner = this.app.loadBanner(activity, "", highlight_category_id, true);

                        CartoDbObject cartoDbObject = new CartoDbObject(MyApplication.db.getMenuName(highlight_category_id), CartoDbObject.TYPES.TYPE_SECTIONS);
                        MyApplication.db.addCartoDbObject(cartoDbObject);

                        HighLightFrontFragment highLightFrontFragment = new HighLightFrontFragment();
                        Bundle extras = new Bundle();
                        extras.putBoolean("show_banners", hayBanner);
                        highLightFrontFragment.setArguments(extras);
                        loadProjectFragment(highLightFrontFragment, "highlight_front");


                    } else {

                        // Grid front uses the same banner and TYPE_SECTIONS record steps as the
                        // highlight branch, but a different fragment and tag.
                        if (grid_front.equalsIgnoreCase("1")) {
                            boolean hayBanner = this.app.loadBanner(activity, "", highlight_category_id, true);

                            CartoDbObject cartoDbObject = new CartoDbObject(MyApplication.db.getMenuName(highlight_category_id), CartoDbObject.TYPES.TYPE_SECTIONS);
                            MyApplication.db.addCartoDbObject(cartoDbObject);

                            GridFrontFragment gridFrontFragment = new GridFrontFragment();
                            Bundle extras = new Bundle();
                            extras.putBoolean("show_banners", hayBanner);
                            gridFrontFragment.setArguments(extras);
                            loadProjectFragment(gridFrontFragment, "grid_front");

                        } else {
                            // An empty grid_front shows the home-screen picker; any value other
                            // than "", "0" or "1" replaces no fragment here.
                            if (grid_front.equalsIgnoreCase("")) {
                                TypeHomeScreenFragment fragment = new TypeHomeScreenFragment();

                                android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.container, fragment, "select_home_screen").commitAllowingStateLoss();
                            }
                        }
                    }

                }

                // Reached by every non-notification path except the empty is_tourist case,
                // including the intro and both front screens.
                loadLateralMenu();
            }

        }


    }


    /**
     * Shows the settings tooltip first; the Mi Nube tooltip is shown directly only once the
     * settings tooltip has been saved as seen.
     */
    private void loadTooltips() {

        Methods.readTooltip(activity, "TOOLTIP_LATERAL_SETTINGS");
        Methods.readTooltip(activity, "TOOLTIP_LATERAL_MI_NUBE");

        if (!Methods.readTooltip(activity, "TOOLTIP_LATERAL_SETTINGS")) {
            loadSettingsTooltip();
        } else if (!Methods.readTooltip(activity, "TOOLTIP_LATERAL_MI_NUBE")) {
            loadMiNubeTooltip();
        }


    }


    /**
     * Requires the drawer list to be laid out with at least one child whose first adapter item is
     * a header, since the prompt is anchored to child 0.
     */
    private void loadSettingsTooltip() {
        if (rv_grid_navigation != null && rv_grid_navigation.getChildCount() > 0) {
            if (mSectionedAdapter != null && mSectionedAdapter.getItemCount() > 0) {

                int viewType = mSectionedAdapter.getItemViewType(0);
                if (viewType == SectionMenuAdapter.HEADER_TYPE) {

                    mSectionedAdapter.getHighLightItemById(R.id.ll_highlight_2);

                    // When the user dismisses the prompt, the settings tooltip is saved as seen
                    // and the chain moves on to loadMiNubeTooltip.
                    MaterialTapTargetPrompt.Builder tooltip = ToolTipHelper.generateNewTooltip(this, rv_grid_navigation.getChildAt(0), activity.getString(R.string.tooltip_settings_main_text), activity.getString(R.string.tooltip_settings_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                Methods.saveTooltip(activity, "TOOLTIP_LATERAL_SETTINGS", true);

                                loadMiNubeTooltip();

                            }
                        }
                    });

                    tooltip.show();
                }
            }
        }
    }

    private void loadMiNubeTooltip() {
    }

    private void showMenu() {
    }

    /**
     * Location is asked for only after storage is granted; the request codes 1 and 2 passed to
     * checkPermission are the cases onRequestPermissionsResult switches on.
     */
    private void startCheckins() {

        if (Methods.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)) {

            permissionGPS = Methods.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);


        }

    }

    /**
     * Grant results come back in the order the permissions were requested, so index 0 is the
     * single permission asked for with each code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // An empty grantResults array counts as denied here. If storage is granted,
                // startCheckins runs again and now reaches the location check.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    startCheckins();


                } else {

                    // Storage denial shows a non-cancelable dialog: retry asks again, cancel
                    // finishes the activity, settings opens the app details and then finishes.
                    showMessagePermissionCheck(R.string.message_error_read_storage_needed_message);
                }

                break;
            }
            case 2: {

                // When location is granted, the client has to be built and connected here because
                // onStart already ran while permissionGPS was false.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {


                    permissionGPS = true;
                    initGoogleApiFromPermission();


                } else {

                    // Location denial only shows a snackbar; the app keeps running with
                    // permissionGPS false and no location updates.
                    Methods.showSnackPermission(this, 2);

                }

                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * setCancelable(false) makes the user pick one of the three buttons instead of dismissing the
     * dialog.
     */
    public void showMessagePermissionCheck(int resMessage) {

        new AlertDialog.Builder(this)
                .setTitle(R.string.message_error_permission_request_title)
                .setMessage(resMessage)
                .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                        startCheckins();
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setNeutralButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Opens this package's system settings page so the permission can be
                        // granted there; the activity finishes, so returning restarts the check on
                        // the next launch.
                        Intent i2 = new Intent();
                        i2.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i2.setData(Uri.fromParts("package", getPackageName(), null));

                        startActivity(i2);
                        finish();


                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .show();

    }

    /**
     * Unlike initGoogleApi, this also connects, since it runs after onStart's connect call was
     * skipped.
     */
    public void initGoogleApiFromPermission() {


        initGoogleApi();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Builds the client and its LocationRequest only once; later calls keep the existing instance.
     */
    private void initGoogleApi() {
        if (mGoogleApiClient == null) {


            // Create an instance of GoogleAPIClient.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            createLocationRequest();
        }
    }

    /**
     * Results are forwarded to the first visible fragment among suggestions, loyalty login,
     * payments and the web view of the current menu entry; if none is visible, nothing happens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent != null) {
            Bundle extras = intent.getExtras();
        }
        SuggestionsFragment suggestionsFragment = (SuggestionsFragment) getSupportFragmentManager().findFragmentByTag("suggestions");
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("login_fidelizacion");
        PaymentsFragment tabsPaymentsFragment = (PaymentsFragment) getSupportFragmentManager().findFragmentByTag("payments");
        // The web view tag includes MyApplication.application_menu_entry_selected, so only the web
        // fragment for the current menu entry is matched.
        WebFragment webFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag("webview_menu" + MyApplication.application_menu_entry_selected);

        if (suggestionsFragment != null && suggestionsFragment.isVisible()) {
            suggestionsFragment.onActivityResult(requestCode, resultCode, intent);
        } else if (loginFragment != null && loginFragment.isVisible()) {
            loginFragment.onActivityResult(requestCode, resultCode, intent);
        } else if (tabsPaymentsFragment != null && tabsPaymentsFragment.isVisible()) {
            tabsPaymentsFragment.onActivityResult(requestCode, resultCode, intent);
        } else if (webFragment != null && webFragment.isVisible()) {
            webFragment.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Runs after connect succeeds: takes the last known fix, starts an address lookup if there is
     * one, then requests periodic updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {


            // Fused location calls throw SecurityException when the permission is missing; it is
            // caught and logged below.
            if (permissionGPS) {

                MyApplication.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                        mGoogleApiClient);

                if (MyApplication.mLastLocation != null) {


                    getLocationAddress();

                }
                // Setting the flag true means the !mRequestingLocationUpdates checks in
                // onAttachFragment and onResumeFragments do not start updates again.
                mRequestingLocationUpdates = true;

                if (mRequestingLocationUpdates) {
                    startLocationUpdates();
                }
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only one lookup runs at a time: cancel(true) on the previous AsyncTask may interrupt it
     * before the new one starts.
     */
    private void getLocationAddress() {

        if (geoLocationTask != null) {
            geoLocationTask.cancel(true);
        }

        geoLocationTask = new GeoLocationTask(activity);
        geoLocationTask.execute();
    }

    /**
     * The last location is saved from shared MyApplication state, so a recreated activity can
     * restore it before the client reconnects.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY,
                mRequestingLocationUpdates);
        savedInstanceState.putParcelable(LOCATION_KEY, MyApplication.mLastLocation);
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Restores both keys only if present; a restored location starts an address lookup at once,
     * without waiting for onConnected.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Update the value of mRequestingLocationUpdates from the Bundle.
            if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                        REQUESTING_LOCATION_UPDATES_KEY);

            }

            // Update the last known location from the Bundle.
            if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
                // Overwrites the shared MyApplication.mLastLocation, which may be null when the
                // saved value was null.
                MyApplication.mLastLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            }

            if (MyApplication.mLastLocation != null) {
                Log.e("LATITUD", String.valueOf(MyApplication.mLastLocation.getLatitude()) + "-");
                Log.e("LONGITUD", String.valueOf(MyApplication.mLastLocation.getLongitude()) + "-");
                getLocationAddress();
            } else {
                Log.e("LATITUD", "-");
                Log.e("LONGITUD", "-");
            }


        }
    }



    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(5 * 60 * 1000);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(15000);

        // Interval 5 * 60 * 1000 = 300000 ms (five minutes) and fastest 15000 ms (fifteen
        // seconds), with high-accuracy priority.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Does nothing until both the client and the request exist; requestLocationUpdates then calls
     * onLocationChanged on this activity.
     */
    protected void startLocationUpdates() {
        try {


            if (mGoogleApiClient != null && mLocationRequest != null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * The connection follows the visible lifecycle, and is made only once permission exists and
     * the client has been built.
     */
    @Override
    protected void onStart() {

        if (permissionGPS && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        super.onStart();
    }

    /**
     * Disconnecting also ends location delivery to this listener while the activity is stopped.
     */
    @Override
    protected void onStop() {

        if (permissionGPS && mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Clears temporary data: the routes folder under external storage and the payments folder
     * under internal files, then stops the upload timer.
     */
    @Override
    protected void onDestroy() {

        File routeFolder = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_FILES + "/" + activity.getString(R.string.routes_folder));

        if (routeFolder.exists()) {

            File[] _routeFiles = routeFolder.listFiles();

            if (_routeFiles != null && _routeFiles.length > 0) {

                for (File route_file : _routeFiles) {
                    // Deletes only direct children; File.delete returns false without throwing for
                    // a non-empty subdirectory, so that subdirectory and its parent stay in place.
                    route_file.delete();
                }
            }

            routeFolder.delete();
        }


        // The payments folder is under getFilesDir, so it is cleared the same way but from
        // app-private storage.
        File paymentsFolder = new File(activity.getFilesDir() + File.separator + MyApplication.FOLDER_PAYMENTS);

        if (paymentsFolder.exists()) {
            File[] payments_path = paymentsFolder.listFiles();

            if (payments_path != null && payments_path.length > 0) {
                for (File payment_file : payments_path) {
                    payment_file.delete();
                }
            }
            paymentsFolder.delete();
        }


        // Cancelling stops the timer thread so no more upload tasks run for this destroyed
        // activity.
        if (cartoDbTimer != null) {
            cartoDbTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Rebuilds the shared dialogs on every resume so they belong to the activity in front;
     * exceptions are caught and logged.
     */
    @Override
    public void onResume() {
        try {


            super.onResume();

            MyApplication.customDialogForceUpdate = new Dialog(activity);
            MyApplication.customDialogForceUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
            MyApplication.customDialogForceUpdate.setContentView(R.layout.dialog_update_app);

            MyApplication.customDialog = new Dialog(activity);
            MyApplication.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            MyApplication.customDialog.setContentView(R.layout.dialog_download_info);


            // Builds the client if permission arrived without one; updates restart here only when
            // the client is already connected, otherwise onConnected starts them.
            if (permissionGPS) {


                if (mGoogleApiClient == null) {


                    // Create an instance of GoogleAPIClient.
                    mGoogleApiClient = new GoogleApiClient.Builder(this)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(LocationServices.API)
                            .build();

                    createLocationRequest();
                }

                if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
                    startLocationUpdates();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates are removed while paused; the finally block runs the removal again, including when
     * the try block threw.
     */
    @Override
    protected void onPause() {
        try {


            super.onPause();

            if (permissionGPS) {
                stopLocationUpdates();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (permissionGPS) {
                stopLocationUpdates();
            }
        }
    }

    /**
     * Clears the shared location and address, so other code sees no fix while the activity is
     * paused.
     */
    protected void stopLocationUpdates() {
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance.



        MyApplication.mLastLocation = null;
        MyApplication.mLastAddress = "";


        // removeLocationUpdates is called only while connected; otherwise the clearing above is
        // the only effect.
        if (mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);

    }

    /**
     * Every fix, about every five minutes but as often as every fifteen seconds, replaces the
     * shared location and starts a new address lookup that cancels the previous one.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {

        MyApplication.mLastLocation = location;

        getLocationAddress();

    }

    /**
     * Restarts updates when a fragment attaches, but only while connected and with
     * mRequestingLocationUpdates false.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {

        super.onAttachFragment(fragment);

        if (permissionGPS && mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * Same restart condition as onAttachFragment; it is checked again in finally, so it runs even
     * if the try block threw.
     */
    @Override
    protected void onResumeFragments() {
        try {


            super.onResumeFragments();

            if (permissionGPS && mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (permissionGPS && mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
                startLocationUpdates();
            }


        }
    }


    /**
     * Rebuilds the drawer list from the database each time it is called, combining menu entries,
     * highlight entries, sections and unread counts.
     */
    public void loadLateralMenu() {


        if (getApplicationContext() != null) {
            rv_grid_navigation = (RecyclerView) findViewById(R.id.rv_grid_navigation);
            // setHasFixedSize tells the RecyclerView that content changes do not change its own
            // size, so it skips a full relayout.
            rv_grid_navigation.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            rv_grid_navigation.setLayoutManager(mLayoutManager);

            ArrayList<ApplicationMenuEntry> entries = MyApplication.db.getMenuItems();

            ArrayList<ApplicationMenuEntry> highlight_entries = MyApplication.db.getHighlightMenu();

            // Unread counts stay 0 if the database query throws, so the menu still loads without
            // badges.
            int notices_noread = 0;
            try {
                notices_noread = MyApplication.db.getNumNoticesNoReaded();
            } catch (Exception e) {
            }

            int notifications_noread = 0;
            try {
                notifications_noread = MyApplication.db.getNotificationsNoReaded();
            } catch (Exception e) {
            }

            // The sectioned adapter wraps this item adapter and adds section headers and the
            // highlight block.
            ItemMenuAdapter mAdapter = new ItemMenuAdapter(this, R.layout.item_lateral_menu, entries, mListenerMenu);

            ArrayList<SectionItem> sections = MyApplication.db.getMenuSections();
            // The array is sized to the list so toArray fills it instead of allocating a new one.
            SectionItem[] dummy = new SectionItem[sections.size()];

            // With no sections or no highlight entries the list gets no adapter and a
            // no-information screen is shown instead.
            if (sections.size() > 0 && highlight_entries.size() > 0) {

                mSectionedAdapter = new SectionMenuAdapter(this, R.layout.section_item_menu, R.id.tv_name, rv_grid_navigation, mAdapter, highlight_entries, notices_noread, notifications_noread, mListenerMenu, entries);
                mSectionedAdapter.setSections(sections.toArray(dummy));
                rv_grid_navigation.setAdapter(mSectionedAdapter);

            } else {
                goToShowDialog();
            }
        }
    }

    /**
     * Shows the no-info view on the root view, with SplashScreenActivity as the target class.
     */
    protected void goToShowDialog() {

        Methods.showNoInfo(this, this.getWindow().getDecorView().getRootView(), 2, SplashScreenActivity.class);
    }

    /**
     * Back is handled by the first rule that matches: close the drawer, close a poll, close a
     * banner, let checkTooltips handle it, then check the visible screen by tag, and fall back to
     * MyApplication.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // The poll overlay is matched by view visibility; the start fragment is looked up
            // before the questions fragment.
            RelativeLayout rl_poll = (RelativeLayout) activity.findViewById(R.id.rl_poll);
            if (rl_poll != null && rl_poll.getVisibility() == View.VISIBLE) {
                Fragment detail_poll_fragment = activity.getSupportFragmentManager().findFragmentByTag("detail_poll_start");

                if (detail_poll_fragment == null) {
                    detail_poll_fragment = activity.getSupportFragmentManager().findFragmentByTag("detail_poll_questions");
                }

                if (detail_poll_fragment != null) {


                    if (detail_poll_fragment instanceof DetailPollQuestionsContainerFragment) {
                        Bundle extra = detail_poll_fragment.getArguments();

                        // The container's arguments carry DISCARD and SEND_OK; when either is true
                        // the poll is removed at once, otherwise the fragment asks for
                        // confirmation.
                        boolean discard = extra.getBoolean("DISCARD", false);
                        boolean send_ok = extra.getBoolean("SEND_OK", false);
                        if (discard || send_ok) {
                            activity.invalidateOptionsMenu();
                            activity.getSupportFragmentManager().beginTransaction().remove(detail_poll_fragment).commitAllowingStateLoss();

                            rl_poll.setVisibility(View.GONE);
                        } else {
                            ((DetailPollQuestionsContainerFragment) detail_poll_fragment).loadDialogCancelPoll(true);
                        }
                    } else {
                        // Any other poll fragment, such as the start screen, is removed directly
                        // and the overlay hidden.
                        activity.invalidateOptionsMenu();
                        activity.getSupportFragmentManager().beginTransaction().remove(detail_poll_fragment).commitAllowingStateLoss();

                        rl_poll.setVisibility(View.GONE);
                    }


                }
            } else {

                RelativeLayout rl_container_banner = (RelativeLayout) activity.findViewById(R.id.rl_featured_banner_container);
                if (rl_container_banner != null && rl_container_banner.getVisibility() == View.VISIBLE) {
                    Button btn_cerrar = (Button) activity.findViewById(R.id.btn_cerrar);
                    if (btn_cerrar != null) {
                        // A visible banner closes by simulating a click on its close button, so
                        // the button's own listener does the cleanup.
                        btn_cerrar.performClick();
                    }
                } else {

                    // When checkTooltips returns true the back press is handled and nothing else
                    // runs.
                    if (!checkTooltips()) {


                        PaymentsFragment pagosFragment = (PaymentsFragment) getSupportFragmentManager().findFragmentByTag("payments");
                        if (pagosFragment != null && pagosFragment.isVisible()) {
                            // Payments handles back inside its own flow first; the app-wide back
                            // handler runs only when it cannot go back.
                            if (!pagosFragment.canGoBack()) {
                                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
                            }
                        } else {

                            GridFrontFragment fragment_grid = (GridFrontFragment) getSupportFragmentManager().findFragmentByTag("grid_front");
                            if (fragment_grid != null && fragment_grid.isVisible()) {
                                // While the grid or highlight front is in edit mode, back saves
                                // the edited menu instead of leaving the screen.
                                if (MyApplication.GRID_EDIT) {
                                    fragment_grid.saveChangesMenu();
                                } else {
                                    super.onBackPressed();
                                }
                            } else {

                                HighLightFrontFragment fragment_highlight = (HighLightFrontFragment) getSupportFragmentManager().findFragmentByTag("highlight_front");
                                if (fragment_highlight != null && fragment_highlight.isVisible()) {
                                    if (MyApplication.GRID_EDIT) {
                                        fragment_highlight.saveChangesMenu();
                                    } else {
                                        super.onBackPressed();
                                    }
                                } else {

                                    // The two picker screens pass back to the default activity
                                    // behaviour.
                                    TypeUserFragment fragment = (TypeUserFragment) getSupportFragmentManager().findFragmentByTag("select_type_user");
                                    if (fragment != null && fragment.isVisible()) {
                                        super.onBackPressed();
                                    } else {
                                        TypeHomeScreenFragment fragment_home_screen = (TypeHomeScreenFragment) getSupportFragmentManager().findFragmentByTag("select_home_screen");
                                        if (fragment_home_screen != null && fragment_home_screen.isVisible()) {
                                            super.onBackPressed();
                                        } else {
                                            IntroFragment introFragment = (IntroFragment) getSupportFragmentManager().findFragmentByTag("tutorial");
                                            if (introFragment != null && introFragment.isVisible()) {
                                                // Backing out of the intro stores tutorial_show
                                                // true, so the next onCreate skips the intro.
                                                SharedPreferences sharedPreferences = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                                                prefsEditor.putBoolean("preferences_tutorial_show", true);
                                                prefsEditor.apply();

                                            }
                                            MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks fragments by tag in a fixed order and stops at the first visible one; true means the
     * back press was handled.
     */
    private boolean checkTooltips() {

        // For the first group, if canDestroyTooltip(false) returns false the app-wide back handler
        // runs; true is returned either way.
        BusLinesFragment fragment = (BusLinesFragment) getSupportFragmentManager().findFragmentByTag("bus_lines");
        if (fragment != null && fragment.isVisible()) {

            if (!fragment.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }

        TabsLineStopsFragment fragment_stops = (TabsLineStopsFragment) getSupportFragmentManager().findFragmentByTag("bus_stops");

        if (fragment_stops != null && fragment_stops.isVisible()) {

            if (!fragment_stops.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }

        PharmaciesFragment fragment_farmacias = (PharmaciesFragment) getSupportFragmentManager().findFragmentByTag("pharmacies");
        if (fragment_farmacias != null && fragment_farmacias.isVisible()) {

            if (!fragment_farmacias.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }


        TabsFragment fragment_tabs = (TabsFragment) getSupportFragmentManager().findFragmentByTag("tabs_fragment");
        if (fragment_tabs != null && fragment_tabs.isVisible()) {


            if (!fragment_tabs.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }

        SearchFragment fragment_buscador_places = (SearchFragment) getSupportFragmentManager().findFragmentByTag("buscador_places");
        if (fragment_buscador_places != null && fragment_buscador_places.isVisible()) {

            if (!fragment_buscador_places.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }

        DetailPlaceFragment fragment_detalle_place = (DetailPlaceFragment) getSupportFragmentManager().findFragmentByTag("detail_place");
        if (fragment_detalle_place != null && fragment_detalle_place.isVisible()) {

            if (!fragment_detalle_place.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }

        TabsPlacesFragment fragment_sitios = (TabsPlacesFragment) getSupportFragmentManager().findFragmentByTag("thematics_places");
        if (fragment_sitios != null && fragment_sitios.isVisible()) {

            if (!fragment_sitios.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }

        AllDealsFragment fragment_ofertas_comercios = (AllDealsFragment) getSupportFragmentManager().findFragmentByTag("deals");
        if (fragment_ofertas_comercios != null && fragment_ofertas_comercios.isVisible()) {

            if (!fragment_ofertas_comercios.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }

        CommercesFragment fragment_comercios = (CommercesFragment) getSupportFragmentManager().findFragmentByTag("commerces");
        if (fragment_comercios != null && fragment_comercios.isVisible()) {

            if (!fragment_comercios.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }

        ThematicsEventsFragment fragment_thematics_events = (ThematicsEventsFragment) getSupportFragmentManager().findFragmentByTag("thematics_events");
        if (fragment_thematics_events != null && fragment_thematics_events.isVisible()) {

            if (!fragment_thematics_events.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }

        DetailEventFragment fragment_detalle_event = (DetailEventFragment) getSupportFragmentManager().findFragmentByTag("detail_event");
        if (fragment_detalle_event != null && fragment_detalle_event.isVisible()) {

            if (!fragment_detalle_event.canDestroyTooltip(false)) {
                MyApplication.onBackPressed((MainActivity) activity, getBaseContext());
            }
            return true;
        }

        // For the front, sensor, lighting and walk screens the fragment's own answer is returned,
        // so false lets onBackPressed continue to its later checks.
        HighLightFrontFragment fragment_highlight = (HighLightFrontFragment) getSupportFragmentManager().findFragmentByTag("highlight_front");
        if (fragment_highlight != null && fragment_highlight.isVisible()) {

            return fragment_highlight.canDestroyTooltip(false);

        }


        GridFrontFragment fragment_grid = (GridFrontFragment) getSupportFragmentManager().findFragmentByTag("grid_front");
        if (fragment_grid != null && fragment_grid.isVisible()) {

            return fragment_grid.canDestroyTooltip(false);

        }

        SensorGreenTicFragment fragment_sensor_green_tic = (SensorGreenTicFragment) getSupportFragmentManager().findFragmentByTag("sensors_green_tic");
        if (fragment_sensor_green_tic != null && fragment_sensor_green_tic.isVisible()) {

            return fragment_sensor_green_tic.canDestroyTooltip(false);

        }

        IluminacionFragment fragment_iluminacion = (IluminacionFragment) getSupportFragmentManager().findFragmentByTag("iluminacion");
        if (fragment_iluminacion != null && fragment_iluminacion.isVisible()) {

            return fragment_iluminacion.canDestroyTooltip(false);

        }

        FrontPaseosFragment fragment_paseos = (FrontPaseosFragment) getSupportFragmentManager().findFragmentByTag("front_paseos");
        if (fragment_paseos != null && fragment_paseos.isVisible()) {

            return fragment_paseos.canDestroyTooltip(false);

        }

        NewPaseoFragment fragment_paseos_add = (NewPaseoFragment) getSupportFragmentManager().findFragmentByTag("add_paseos_saludables");
        if (fragment_paseos_add != null && fragment_paseos_add.isVisible()) {

            return fragment_paseos_add.canDestroyTooltip(false);
        }

        DetailPaseoFragment fragment_paseo_detail = (DetailPaseoFragment) getSupportFragmentManager().findFragmentByTag("paseos_saludables_detail");
        if (fragment_paseo_detail != null && fragment_paseo_detail.isVisible()) {

            return fragment_paseo_detail.canDestroyTooltip(false);
        }

        // No visible fragment matched, so normal back handling continues.
        return false;
    }

    /**
     * Every drawer tap is logged as a TYPE_SECTIONS record and hides any open poll before the new
     * screen opens.
     */
    @Override
    public void onClickMenu(String item_id, String controller_type, String item_title) {


        MyApplication.db.addCartoDbObject(new CartoDbObject(item_title, CartoDbObject.TYPES.TYPE_SECTIONS));

        //Cuando estemos mostrando una encuesta
        RelativeLayout rl_poll = (RelativeLayout) findViewById(R.id.rl_poll);
        if (rl_poll != null && rl_poll.getVisibility() == View.VISIBLE) {
            rl_poll.setVisibility(View.GONE);
        }


        // Item id "9999" with a null controller type opens the LegalConditions URL; "9998" with a
        // null type opens SmartAppCityUrl; all other items need a non-null controller type.
        if (item_id.compareTo("9999") == 0 && controller_type == null) {

            toolbar_title.setText(getResources().getString(R.string.legal_conditions).toUpperCase(Locale.getDefault()));
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);


            String url = MyApplication.db.getUrlSettings("LegalConditions");

            WebFragment webFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag("LegalConditions");
            // An already visible fragment with the same tag is left in place instead of loading
            // the page again.
            if (webFragment == null || !webFragment.isVisible()) {

                MyApplication.TAG_ACTIVE_FRAGMENT = "LegalConditions";

                Bundle extras = new Bundle();
                webFragment = new WebFragment();
                extras.putString("url", url);
                webFragment.setArguments(extras);

                android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, webFragment, MyApplication.TAG_ACTIVE_FRAGMENT).commitAllowingStateLoss();
            }
        } else {


            if (item_id.compareTo("9998") == 0 && controller_type == null) {

                toolbar_title.setText(getResources().getString(R.string.smartappcity).toUpperCase(Locale.getDefault()));
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);

                String url = MyApplication.db.getUrlSettings("SmartAppCityUrl");

                WebFragment webFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag("SmartAppCityUrl");

                if (webFragment == null || !webFragment.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "SmartAppCityUrl";
                    Bundle extras = new Bundle();
                    webFragment = new WebFragment();
                    extras.putString("url", url);
                    webFragment.setArguments(extras);

                    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, webFragment, MyApplication.TAG_ACTIVE_FRAGMENT).commitAllowingStateLoss();
                }

            } else {


                // The current title is saved before it changes, so back handling can restore the
                // previous section name.
                MyApplication.TAG_FRAGMENT_BACK_NAME = toolbar_title.getText().toString();

                toolbar_title.setText(item_title.toUpperCase(Locale.getDefault()));
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);

                // Banners load for every controller type except "26".
                if (!controller_type.equalsIgnoreCase("26")) {
                    this.app.loadBanner(activity, "", item_id, true);
                }

                // Mi Nube is opened directly here; every other controller type is sent to
                // MyApplication.clickMenuItem, which receives the toolbar title to update.
                if (controller_type.equalsIgnoreCase(getResources().getString(R.string.controller_mi_nube))) {
                    MiNubeFragment miNubeFragment = (MiNubeFragment) getSupportFragmentManager().findFragmentByTag("mi_nube");

                    if (miNubeFragment == null || !miNubeFragment.isVisible()) {
                        MyApplication.TAG_ACTIVE_FRAGMENT = "mi_nube";
                        MyApplication.TAG_FRAGMENT_BACK_NAME = toolbar_title.getText().toString();
                        miNubeFragment = new MiNubeFragment();

                        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, miNubeFragment, MyApplication.TAG_ACTIVE_FRAGMENT).commitAllowingStateLoss();
                    }
                } else {
                    app.clickMenuItem(getBaseContext(), (MainActivity) activity, item_id, controller_type, MyApplication.TAG_ACTIVE_FRAGMENT, toolbar_title);

                }
            }

        }
    }

    @Override
    public void onClickHighlightMenuItem(String id, String controller_type, String item_id, String title, int position, int imageResId, final boolean needDownload, AddHighlightItem context, int resID) {

    }

    /**
     * A non-empty item_id opens a single highlighted item unless the controller type is "7";
     * otherwise the whole menu entry item_id_menu opens with its banner, as in onClickMenu.
     */
    @Override
    public void onClickHighlightMenu(String item_id, String item_id_menu, String controller_type, String item_title) {

        MyApplication.TAG_FRAGMENT_BACK_NAME = toolbar_title.getText().toString();

        MyApplication.db.addCartoDbObject(new CartoDbObject(item_title, CartoDbObject.TYPES.TYPE_SECTIONS));


        if (!TextUtils.isEmpty(item_id) && !(controller_type.compareTo("7") == 0)) {


            // Controller types "20" and "15" keep the current toolbar title when a single item
            // opens.
            if (!((controller_type.compareTo("20") == 0) || (controller_type.compareTo("15") == 0))) {
                toolbar_title.setText(item_title.toUpperCase(Locale.getDefault()));
            }

            app.clickMenuHighLightItem(getBaseContext(), (MainActivity) activity, item_id, controller_type);

        } else {


            if (!controller_type.equalsIgnoreCase("26")) {
                this.app.loadBanner(activity, "", item_id_menu, true);
            }
            toolbar_title.setText(item_title.toUpperCase(Locale.getDefault()));
            app.clickMenuItem(getBaseContext(), (MainActivity) activity, item_id_menu, controller_type, MyApplication.TAG_ACTIVE_FRAGMENT, toolbar_title);

        }
        // The drawer is closed on both paths.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

    }

    @Override
    public void onTaskFinishedShare(String result, String action) {

    }

    /**
     * Expects a reply such as {"result":{"save":true}}; when parsing fails or save is false, the
     * routes keep their stored type.
     */
    @Override
    public void onTaskFinishedSend(String result, String action) {


        try {

            JSONObject jsonObject = new JSONObject(result);
            JSONObject result_object = jsonObject.getJSONObject("result");

            boolean save = result_object.getBoolean("save");

            if (!save) {
                return;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return;

        }

        // After a confirmed save, each route sent in onCreate is given type_id 3 and written back,
        // so the startup query with argument 2 should not return it again.
        for (Route r : routes) {

            r.type_id = 3;
            MyApplication.db.updateHealthyRoute(r);

        }
    }


    /**
     * Cancelling any existing timer first means only one upload schedule runs per activity.
     */
    private void initializeCartoDbservice() {

        if (cartoDbTimer != null) {
            cartoDbTimer.cancel();
        }
        cartoDbTimer = new Timer();
        // Delay 0 and period 180000 ms make the task run at once and then every three minutes on
        // the Timer's background thread; no request is created while there is no connection.
        cartoDbTimer.schedule(new TimerTask() {

            @Override
            public void run() { // executed every 3 minutes
                if (Methods.checkConnection(activity)) {
                    new SendCartoDBRequest(app, activity);
                }
            }
        }, 0, 180000);
    }

    /**
     * Replaces any showing copy, then builds a full-width optional-update dialog; exceptions
     * during setup are logged and no dialog is shown.
     */
    public void showDialogUpdateAvailableApp(final AppCompatActivity activity, final Context aplicationContext) {
        try {

            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }

            updateDialog = new Dialog(activity);
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.setContentView(R.layout.dialog_optional_update_app);


            // Copies the window's current attributes first, so only width and height change.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window window = updateDialog.getWindow();

            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            Methods.styleHeaderDialog(activity.getApplicationContext(), updateDialog);


            Button btn_aceptar = (Button) updateDialog.findViewById(R.id.btn_aceptar);
            btn_aceptar.setText(aplicationContext.getResources().getString(R.string.btn_actualiza_app));

            Button btn_cerrar = (Button) updateDialog.findViewById(R.id.btn_cancelar);
            btn_cerrar.setText(aplicationContext.getResources().getString(R.string.cancelar));


            String msg = aplicationContext.getResources().getString(R.string.optional_update_app);


            TextView tv_mensaje_publica = (TextView) updateDialog.findViewById(R.id.tv_mensaje_publica);
            tv_mensaje_publica.setText(msg);
            tv_mensaje_publica.setTypeface(MyApplication.font_light);
            btn_aceptar.setTypeface(MyApplication.font_regular);
            btn_cerrar.setTypeface(MyApplication.font_regular);


            btn_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    updateDialog.dismiss();

                    try {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
                        // application context rather than an activity; the activity then finishes.
                        final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(MyApplication.URL_UPDATE_APP));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        aplicationContext.startActivity(intent);

                        activity.finish();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Cancel only dismisses the dialog, and the app keeps running on the current version.
            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateDialog != null) {
                        updateDialog.dismiss();
                    }
                }
            });


            updateDialog.show();


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Every screen change goes through replace on R.id.container with a tag;
     * commitAllowingStateLoss lets it commit after the state is saved, at the cost of losing it on
     * restore.
     */
    public void loadProjectFragment(Fragment fragment, String TAG) {
        if (activity != null) {
            android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Asks the user before opening a poll; accepting passes the item, controller type and isMenu
     * straight to MyApplication.loadPoll.
     */
    public void showDialogPollAvailable(final AppCompatActivity activity, final Context aplicationContext, final String item_id, final String controller_type, final boolean isMenu) {
        try {

            if (pollDialog != null && pollDialog.isShowing()) {
                pollDialog.dismiss();
            }

            pollDialog = new Dialog(activity);
            pollDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Reuses the optional-update layout and changes only its button labels and message.
            pollDialog.setContentView(R.layout.dialog_optional_update_app);

            Methods.styleHeaderDialog(activity.getApplicationContext(), pollDialog);

            Button btn_aceptar = (Button) pollDialog.findViewById(R.id.btn_aceptar);
            btn_aceptar.setText(aplicationContext.getResources().getString(R.string.aceptar));

            Button btn_cerrar = (Button) pollDialog.findViewById(R.id.btn_cancelar);
            btn_cerrar.setText(aplicationContext.getResources().getString(R.string.no_ahora));


            String msg = aplicationContext.getResources().getString(R.string.poll_available);


            TextView tv_mensaje_publica = (TextView) pollDialog.findViewById(R.id.tv_mensaje_publica);
            tv_mensaje_publica.setText(msg);
            tv_mensaje_publica.setTypeface(MyApplication.font_light);
            btn_aceptar.setTypeface(MyApplication.font_regular);
            btn_cerrar.setTypeface(MyApplication.font_regular);


            btn_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pollDialog.dismiss();

                    if (app != null) {
                        // The app field is set in onCreate, so the poll loads only after that has
                        // run.
                        app.loadPoll(activity, item_id, controller_type, isMenu, true);
                    }
                }
            });

            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pollDialog != null) {
                        pollDialog.dismiss();
                    }
                }
            });


            pollDialog.show();


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
