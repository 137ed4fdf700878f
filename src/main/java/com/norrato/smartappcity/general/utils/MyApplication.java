/*
 * Holds process-wide state that screens read through static fields, and routes navigation into
 * MainActivity's container. onCreate fills the server addresses from string resources, opens the
 * database helper, restores the user id and token from the "preferences_user" file and creates the
 * typefaces, before any activity runs. Menu entries, highlighted elements, notifications and
 * banners each lead to a fragment chosen by controller type and loaded through
 * MainActivity.loadProjectFragment, while TAG_ACTIVE_FRAGMENT, application_menu_entry_selected and
 * the toolbar title are kept in step. Back navigation rebuilds the previous screen from a
 * "fragment_back" argument. The class also shows feature banners or an entry's poll, the
 * forced-update and card dialogs, keeps the sports card in preferences, and schedules event
 * reminders whose receiver posts a notification that reopens the app on the event.
 */
package com.norrato.smartappcity.general.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.fragments.BusLinesFragment;
import com.norrato.smartappcity.bus.fragments.MyFavoritesStopsFragment;
import com.norrato.smartappcity.bus.listener.ClickBusLineListener;
import com.norrato.smartappcity.commerces.fragments.AllDealsFragment;
import com.norrato.smartappcity.commerces.fragments.CommercesFragment;
import com.norrato.smartappcity.commerces.fragments.DetailCommEventFragment;
import com.norrato.smartappcity.commerces.fragments.DetailCommerceFragment;
import com.norrato.smartappcity.commerces.fragments.DetailDealFragment;
import com.norrato.smartappcity.commerces.fragments.DetailPromoFidFragment;
import com.norrato.smartappcity.emergencies.fragments.EmergenciesFragment;
import com.norrato.smartappcity.emojis.fragments.EmojisFragment;
import com.norrato.smartappcity.events.fragments.DetailEventFragment;
import com.norrato.smartappcity.events.fragments.EventsFragment;
import com.norrato.smartappcity.events.fragments.ThematicsEventsFragment;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.external_links.fragments.ExternalLinksFragment;
import com.norrato.smartappcity.front.fragments.GridFrontFragment;
import com.norrato.smartappcity.front.fragments.HighLightFrontFragment;
import com.norrato.smartappcity.general.adapters.FeaturedBannersAdapter;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.fragments.SearchFragment;
import com.norrato.smartappcity.general.fragments.SettingsFragmentNew;
import com.norrato.smartappcity.general.fragments.TabsFragment;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.models.Banner;
import com.norrato.smartappcity.general.navigation_menu.fragments.SubMenuFragment;
import com.norrato.smartappcity.iluminacion_inteligente.fragments.IluminacionFragment;
import com.norrato.smartappcity.iluminacion_inteligente.model.IntelligentSensor;
import com.norrato.smartappcity.image_recognition.fragments.ImageRecognitionFragment;
import com.norrato.smartappcity.loyalty.fragments.DetailPromoFragment;
import com.norrato.smartappcity.loyalty.fragments.LoginFragment;
import com.norrato.smartappcity.loyalty.fragments.LoyaltyCardFragment;
import com.norrato.smartappcity.loyalty.models.LoyaltyUser;
import com.norrato.smartappcity.news.fragments.DetailNewFragment;
import com.norrato.smartappcity.news.fragments.NewsFragment;
import com.norrato.smartappcity.notices.fragments.DetailNoticeFragment;
import com.norrato.smartappcity.notifications.fragments.NotificationsFragment;
import com.norrato.smartappcity.notifications.models.Notification;
import com.norrato.smartappcity.objects_3d.fragments.Objects3DFragment;
import com.norrato.smartappcity.pagos.fragments.PaymentsFragment;
import com.norrato.smartappcity.parkings.fragments.DetailParkingFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.DetailPaseoFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.FrontPaseosFragment;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.places.fragments.DetailPlaceFragment;
import com.norrato.smartappcity.places.fragments.PlacesFragment;
import com.norrato.smartappcity.places.fragments.TabsPlacesFragment;
import com.norrato.smartappcity.polls.fragments.DetailPollStartFragment;
import com.norrato.smartappcity.polls.fragments.PollsFragment;
import com.norrato.smartappcity.polls.models.Poll;
import com.norrato.smartappcity.publications.fragments.PublicationsFragment;
import com.norrato.smartappcity.scancommerces.fragments.LoginNegocioFragment;
import com.norrato.smartappcity.semana_santa.fragments.BrotherhoodsFragment;
import com.norrato.smartappcity.semana_santa.fragments.DetailBrotherhoodFragment;
import com.norrato.smartappcity.semana_santa.fragments.DetailProcessionFragment;
import com.norrato.smartappcity.semana_santa.fragments.FrontSemanaSantaFragment;
import com.norrato.smartappcity.semana_santa.fragments.ProcessionsFragment;
import com.norrato.smartappcity.sensors_green_tic.fragments.SensorGreenTicFragment;
import com.norrato.smartappcity.sensors_green_tic.model.SensorGreenTic;
import com.norrato.smartappcity.special_events.fragments.SpecialEventFrontFragment;
import com.norrato.smartappcity.sport_card.fragments.SportCardLoginFragment;
import com.norrato.smartappcity.sport_card.model.SportCard;
import com.norrato.smartappcity.suggestions.fragments.DetailMySuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.SuggestionsFragment;
import com.norrato.smartappcity.tarjeta_virtual.fragments.PagerTarjetasDatosFragment;
import com.norrato.smartappcity.tarjeta_virtual.fragments.TarjetaLoginTypeFragment;
import com.norrato.smartappcity.tourist_routes.fragments.DetailTouristRouteFragment;
import com.norrato.smartappcity.tourist_routes.fragments.FrontTouristRouteFragment;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;
import com.norrato.smartappcity.traffic_cams.fragments.AllTrafficCamsFragment;
import com.norrato.smartappcity.virtual_visits.fragments.VirtualVisitsFragment;
import com.norrato.smartappcity.weather.fragments.WeatherFragment;
import com.norrato.smartappcity.weather.models.Weather;
import com.norrato.smartappcity.wifi_zones.fragments.TabsWifiZonesFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * The application: app-wide state shared by every screen (database, fonts, location, user,
 * server addresses, setting defaults), and the navigation from a menu entry, a highlight, a
 * notification or a banner to its screen in MainActivity's container.
 */
public class MyApplication extends Application {

    // ------------------ SERVERS (read from the app's settings in onCreate) -----------------------
    public static String URL_SERVER;
    public static String URL_SERVER_FIDELIZACION;
    public static String URL_REQUEST_SPORT_CARD;
    public static String URL_SHORTENER;
    /**
     * A market: address for this app's own package, opened by the forced-update dialog.
     */
    public static String URL_UPDATE_APP;
    public static String AUTH_USER_SPORTS_CARDS;
    public static String AUTH_PASSWORD_SPORTS_CARDS;
    /**
     * Already in the form "key=" plus the directions key, ready to append to a request's query
     * string.
     */
    public static String PARAM_KEY_ROUTES;
    public static String HASH_MD5;

    // ------------------ PROJECT -----------------------------------------------------------------
    public static final double LAT_CITY_DEFAULT = 43.1203;
    public static final double LNG_CITY_DEFAULT = -2.8007;
    public static final String FOLDER_FILES = "Areatza";
    public static final String FOLDER_EMOJIS = "Areatza/emojis";
    public static final String FOLDER_PAYMENTS = "payments";
    public static final boolean DO_DINAMIC_CLUSTERS = false;
    public static final boolean ALLOW_MULTILANGUAGE_DEFAULT = false;

    /**
     * Controller types of the menu entries and what they open (clickMenuItem).
     */
    public static final String CONTROLLER_SUBMENU = "0";
    /**
     * These values are compared with the controller type stored for each menu entry, notification
     * or banner. Most run from 0 to 39; 77 and 95 stand apart.
     */
    public static final String CONTROLLER_NEWS = "1";
    public static final String CONTROLLER_EMERGENCIES = "2";
    public static final String CONTROLLER_PUBLICATIONS = "3";
    public static final String CONTROLLER_RADARS = "4";
    public static final String CONTROLLER_TRAFFIC_CAMS = "5";
    public static final String CONTROLLER_BUS = "6";
    public static final String CONTROLLER_PHARMACIES = "7";
    public static final String CONTROLLER_WEATHER = "8";
    public static final String CONTROLLER_GAS_STATIONS = "9";
    public static final String CONTROLLER_WEB = "10";
    public static final String CONTROLLER_PARKINGS = "11";
    public static final String CONTROLLER_WIFI_ZONES = "12";
    public static final String CONTROLLER_EMOJIS = "13";
    public static final String CONTROLLER_EXTERNAL_LINKS = "14";
    public static final String CONTROLLER_PLACES = "15";
    public static final String CONTROLLER_SEARCH = "16";
    public static final String CONTROLLER_DEALS = "17";
    public static final String CONTROLLER_COMMERCE_EVENTS = "18";
    public static final String CONTROLLER_COMMERCES = "19";
    public static final String CONTROLLER_EVENTS = "20";
    public static final String CONTROLLER_NOTIFICATIONS = "21";
    public static final String CONTROLLER_SETTINGS = "22";
    public static final String CONTROLLER_HEALTHY_WALKS = "23";
    public static final String CONTROLLER_SENSORS = "24";
    public static final String CONTROLLER_LIGHTING = "25";
    public static final String CONTROLLER_FRONT = "26";
    public static final String CONTROLLER_POLLS = "27";
    public static final String CONTROLLER_NOTICES = "28";
    public static final String CONTROLLER_PAYMENTS = "29";
    public static final String CONTROLLER_SUGGESTIONS = "30";
    public static final String CONTROLLER_SEMANA_SANTA = "31";
    public static final String CONTROLLER_LOYALTY = "32";
    public static final String CONTROLLER_SCAN_COMMERCES = "33";
    public static final String CONTROLLER_SPECIAL_EVENTS = "34";
    public static final String CONTROLLER_SPORT_CARD = "35";
    public static final String CONTROLLER_LOGRO_DEPORTE = "36";
    public static final String CONTROLLER_VIRTUAL_VISITS = "37";
    public static final String CONTROLLER_OBJECTS_3D = "38";
    public static final String CONTROLLER_IMAGE_RECOGNITION = "39";
    public static final String CONTROLLER_LOYALTY_PROMO = "77";
    public static final String CONTROLLER_TOURIST_ROUTES = "95";

    /**
     * Controller types this app has screens for.
     */
    public static ArrayList<String> controllers = new ArrayList<>(Arrays.asList(
            CONTROLLER_SUBMENU, CONTROLLER_NEWS, CONTROLLER_EMERGENCIES, CONTROLLER_PUBLICATIONS,
            CONTROLLER_RADARS, CONTROLLER_TRAFFIC_CAMS, CONTROLLER_BUS, CONTROLLER_PHARMACIES,
            CONTROLLER_WEATHER, CONTROLLER_GAS_STATIONS, CONTROLLER_WEB, CONTROLLER_PARKINGS,
            CONTROLLER_WIFI_ZONES, CONTROLLER_EMOJIS, CONTROLLER_EXTERNAL_LINKS, CONTROLLER_PLACES,
            CONTROLLER_SEARCH, CONTROLLER_DEALS, CONTROLLER_COMMERCE_EVENTS, CONTROLLER_COMMERCES,
            CONTROLLER_EVENTS, CONTROLLER_NOTIFICATIONS, CONTROLLER_SETTINGS, CONTROLLER_HEALTHY_WALKS,
            CONTROLLER_SENSORS, CONTROLLER_LIGHTING, CONTROLLER_FRONT, CONTROLLER_POLLS,
            CONTROLLER_NOTICES, CONTROLLER_PAYMENTS, CONTROLLER_SUGGESTIONS, CONTROLLER_SEMANA_SANTA,
            CONTROLLER_LOYALTY, CONTROLLER_SCAN_COMMERCES, CONTROLLER_SPECIAL_EVENTS,
            CONTROLLER_SPORT_CARD, CONTROLLER_LOGRO_DEPORTE, CONTROLLER_VIRTUAL_VISITS,
            CONTROLLER_OBJECTS_3D, CONTROLLER_IMAGE_RECOGNITION, CONTROLLER_LOYALTY_PROMO,
            CONTROLLER_TOURIST_ROUTES));

    /**
     * Requests of the start and of the front refresh this project does not make.
     */
    public static ArrayList<String> TAGS_NO_TO_CALL = new ArrayList<>();

    // ------------------ SETTING DEFAULTS (when the server sends no such setting) -----------------
    public static final String SETTING_PROJECT_PLACE_DETAIL_CONFIG = "PlaceDetailConfiguration";
    /**
     * A JSON object whose "buttons" array names the buttons of a place detail; used when the
     * server sends no such setting.
     */
    public static final String SETTING_PROJECT_PLACE_DETAIL_CONFIG_DEFAULT = "{\"buttons\":[\"Web\",\"Favourite\",\"Video\",\"Audio\",\"Panoramic\",\"3DView\",\"Phone\",\"Reservations\",\"Schedule\"]}";
    public static final boolean SETTING_PROJECT_HAS_SMARTAPPCITY_LOGO_DEFAULT = true;
    public static final boolean SETTING_SHOW_TOURIST_SPLASH_DEFAULT = true;
    public static final boolean SETTING_NOTIFICATIONS_SHOW_COMMERCES_DEFAULT = true;
    /**
     * Not final, because it can only be built in onCreate, from a string resource formatted with
     * the package name.
     */
    public static String SETTING_DOWNLOAD_APP_REDIRECT_DEFAULT;
    public static final int SETTING_WIDGETS_NUM_PAGES_DEFAULT = 2;
    public static final boolean SETTING_CITIZEN_SHOW_WIDGETS_DEFAULT = true;
    public static final boolean SETTING_TOURIST_SHOW_WIDGETS_DEFAULT = true;
    /**
     * 1 suggestions, 2 incidences, 3 both.
     */
    public static final int SETTING_SUGGESTIONS_OR_INCIDENT_DEFAULT = 1;
    public static final boolean SETTING_SUGGESTIONS_LOAD_REMOTE_SUGGESTIONS_DEFAULT = true;
    public static final boolean SETTING_SUGGESTIONS_ALLOW_DELETE_SUGGESTIONS_DEFAULT = true;
    public static final boolean SETTING_SUGGESTIONS_ADDRESS_REQUIRED_DEFAULT = false;
    public static final boolean SETTING_SUGGESTIONS_CITY_REQUIRED_DEFAULT = false;
    public static final boolean SETTING_SUGGESTIONS_CATEGORY_REQUIRED_DEFAULT = true;
    public static final boolean SETTING_SUGGESTIONS_SUBJECT_REQUIRED_DEFAULT = true;
    public static final boolean SETTING_SUGGESTIONS_MESSAGE_REQUIRED_DEFAULT = true;
    public static final boolean SETTING_SUGGESTIONS_ALLOW_IMAGES_DEFAULT = true;
    public static final boolean SETTING_SUGGESTIONS_ALLOW_AUDIOS_DEFAULT = true;
    public static final boolean SETTING_SUGGESTIONS_ALLOW_VIDEOS_DEFAULT = true;
    public static final boolean SETTING_SUGGESTIONS_NAME_REQUIRED_DEFAULT = true;
    public static final boolean SETTING_SUGGESTIONS_EMAIL_REQUIRED_DEFAULT = true;
    public static final boolean SETTING_SUGGESTIONS_PHONE_REQUIRED_DEFAULT = false;
    public static final boolean SETTING_SUGGESTIONS_SURNAMES_REQUIRED_DEFAULT = false;
    public static final boolean SETTING_SUGGESTIONS_DNI_REQUIRED_DEFAULT = false;
    public static final boolean SETTING_SUGGESTIONS_DNI_VISIBLE_DEFAULT = false;
    public static final boolean SETTING_SUGGESTIONS_SURNAMES_VISIBLE_DEFAULT = true;

    // ------------------ STATE --------------------------------------------------------------------
    public static DatabaseHelper db;
    /**
     * Set by setFonts during onCreate and read statically by the screens.
     */
    public static Typeface font_regular, font_light, font_bold, font_light_italic;
    public static Typeface font_num_regular, font_num_light, font_num_bold, font_num_light_italic;
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Restored from preferences in onCreate; empty when no user is stored, and the same applies to
     * TOKEN.
     */
    public static String USER_ID = "";
    public static String TOKEN = "";
    public static String TARJETA_UUID = "";
    public static LoyaltyUser user_fidelizacion;
    /**
     * Filled by getDataSportCardFromPreferences and set back to null by resetSportCard.
     */
    public static SportCard SPORT_CARD;

    public static Location mLastLocation;
    public static String mLastAddress = "";

    public static Weather weather;
    public static SensorGreenTic sensorGreenTic;
    public static IntelligentSensor intelligentSensor;

    /**
     * Tag of the screen the navigation here last loaded into the container. clickMenuHighLightItem
     * and clickPubli pass it to clickMenuItem as the caller's tag for its repeat check.
     */
    public static String TAG_ACTIVE_FRAGMENT = "";
    /**
     * Toolbar text saved by clickNotification before it changes the title; getBundleFragmentBack
     * puts it back and never clears it.
     */
    public static String TAG_FRAGMENT_BACK_NAME = "";
    public static String TAG_FRAGMENT_BACK_SUBMENU = "";
    /**
     * Id of the menu entry whose section is shown. Set by clickMenuItem, clickNotification and
     * clickPubli, cleared by goToFront, and read by detail screens such as DetailEventFragment for
     * their banners.
     */
    public static String application_menu_entry_selected = "";
    public static String controller_type_selected = "";
    /**
     * May be null; every use here checks it first. clickMenuHighLightItem's default case and the
     * back navigation use this static field rather than a parameter.
     */
    public static TextView toolbar_title;
    public static ClickBusLineListener mClickLineListener;

    public static boolean hayQueActualizarApp = false;
    public static boolean hayUpdateApp = false;
    public static boolean GRID_EDIT = false;
    public static boolean UPDATE_WIDGETS = false;
    public static boolean UPDATE_FRONT = false;

    public static Dialog customDialog;
    /**
     * Reused as long as its owner activity stays the same; see showDialogForcedUpdateApp.
     */
    public static Dialog customDialogForceUpdate;
    public static Animation shakeAnimation, shakeAnimationOne, shakeAnimationWidget;

    // Attachment chosen or taken for a suggestion
    public static String fotoPath;
    public static String captureTime;
    public static Uri selectedImage;
    public static long fecha;

    public static final int[] colors_user = {android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
            android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple};
    /**
     * Text of a parking's availability 1 (free), 2 (almost full) and 3 (full).
     */
    public static final int[] availability_parking = {R.string.parking_availability_unknown,
            R.string.parking_availability_free, R.string.parking_availability_medium, R.string.parking_availability_full};

    /**
     * Matches '<', then any mix of double-quoted strings, single-quoted strings and characters
     * other than quotes and '>', then '>'. A quoted part may hold '>', so <a title="a>b"> is one
     * tag. "3 < 5" has no closing '>' and does not match, but "a < b > c" does.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");

    @Override
    public void onCreate() {
        super.onCreate();
        // Read from string resources, so the build's resources decide the servers and keys.
        URL_SERVER = getString(R.string.url_server);
        URL_SERVER_FIDELIZACION = getString(R.string.url_server_fidelizacion);
        URL_REQUEST_SPORT_CARD = getString(R.string.url_request_sport_card);
        URL_SHORTENER = getString(R.string.url_shortener);
        AUTH_USER_SPORTS_CARDS = getString(R.string.auth_user_sports_cards);
        AUTH_PASSWORD_SPORTS_CARDS = getString(R.string.auth_password_sports_cards);
        PARAM_KEY_ROUTES = "key=" + getString(R.string.directions_api_key);
        HASH_MD5 = getString(R.string.hash_md5);
        URL_UPDATE_APP = "market://details?id=" + getPackageName();
        SETTING_DOWNLOAD_APP_REDIRECT_DEFAULT = getString(R.string.download_app_redirect, getPackageName());

        // The helper is obtained through getHelper and stored statically, so fragments and
        // receivers use MyApplication.db directly.
        db = DatabaseHelper.getHelper(this);
        // The same "preferences_user" file also holds the front layout, loyalty log-in and sports
        // card keys read further down.
        SharedPreferences preferences = getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        USER_ID = preferences.getString("preferences_user_id", "");
        TOKEN = preferences.getString("preferences_user_token", "");
        setFonts();
    }

    /**
     * The project has no font files: the system families stand in for them.
     */
    public void setFonts() {
        font_regular = Typeface.create("sans-serif", Typeface.NORMAL);
        font_light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        font_bold = Typeface.create("sans-serif", Typeface.BOLD);
        font_light_italic = Typeface.create("sans-serif-light", Typeface.ITALIC);
        font_num_regular = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        font_num_light = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
        font_num_bold = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        font_num_light_italic = Typeface.create("sans-serif-condensed-light", Typeface.ITALIC);
    }

    /**
     * Tags of the front refresh (UpdateInfoTask) that are not requested.
     */
    public HashSet<String> getNotLoadTagsFront() {
        // Returns a copy, so callers can change the set without touching TAGS_NO_TO_CALL;
        // duplicate entries in the list collapse into one.
        return new HashSet<>(TAGS_NO_TO_CALL);
    }

    // ------------------ NAVIGATION ---------------------------------------------------------------

    /**
     * Opens the section of a menu entry: the fragment of its controller type, in MainActivity's
     * container, unless that entry is already on screen.
     */
    public void clickMenuItem(Context context, MainActivity activity, String item_id, String controller_type, String tag, TextView toolbar_title) {
        // A null type opens nothing. A type with no screen gets through getSectionTag but stops at
        // getSectionFragment's null.
        if (controller_type == null) return;

        String new_tag = getSectionTag(controller_type, item_id, activity);
        Fragment current = activity.getSupportFragmentManager().findFragmentByTag(new_tag);
        // A tap is ignored only when all four hold: a fragment with the new tag exists, it is
        // visible, the caller's tag equals the new tag, and the entry is already the selected one.
        // item_id must not be null.
        if (current != null && current.isVisible() && new_tag.equals(tag) && item_id.equals(application_menu_entry_selected)) {
            return;
        }

        // Recorded before the fragment is built, and even when no fragment results below, so the
        // selection follows the tap whether or not a screen opens.
        application_menu_entry_selected = item_id;
        controller_type_selected = controller_type;

        Fragment fragment = getSectionFragment(activity, controller_type, item_id);
        if (fragment == null) return;

        // Only the front's title is set here.
        if (toolbar_title != null && CONTROLLER_FRONT.equals(controller_type)) {
            toolbar_title.setText(R.string.tb_portada);
        }
        // The active tag and the transaction's tag are the same string, so a later
        // findFragmentByTag with TAG_ACTIVE_FRAGMENT finds this screen.
        TAG_ACTIVE_FRAGMENT = new_tag;
        activity.loadProjectFragment(fragment, new_tag);
    }

    /**
     * Tag the section of a controller type is shown under; the fragments look for these tags.
     */
    private static String getSectionTag(String controller_type, String item_id, AppCompatActivity activity) {
        // Some types share a tag: deals and commerce events both give "deals", and the five tabbed
        // types give "tabs_fragment". A web tag includes the entry id, so entry "12" gives
        // "webview_menu12" and two web entries count as different screens. The front, loyalty and
        // virtual card tags depend on preferences or the database and must match what
        // getSectionFragment chooses with the same checks. Any type not listed is used as its own
        // tag.
        switch (controller_type) {
            case CONTROLLER_SUBMENU: return "submenu";
            case CONTROLLER_NEWS: return "news";
            case CONTROLLER_EMERGENCIES: return "emergencies";
            case CONTROLLER_PUBLICATIONS: return "publications";
            case CONTROLLER_TRAFFIC_CAMS: return "all_traffic_cams";
            case CONTROLLER_BUS: return "bus_lines";
            case CONTROLLER_WEATHER: return "weather";
            case CONTROLLER_WEB: return "webview_menu" + item_id;
            case CONTROLLER_WIFI_ZONES: return "wifi_zones";
            case CONTROLLER_EMOJIS: return "emojis";
            case CONTROLLER_EXTERNAL_LINKS: return "external_links";
            case CONTROLLER_PLACES: return "thematics_places";
            case CONTROLLER_SEARCH: return "buscador_places";
            case CONTROLLER_DEALS:
            case CONTROLLER_COMMERCE_EVENTS: return "deals";
            case CONTROLLER_COMMERCES: return "commerces";
            case CONTROLLER_EVENTS: return "thematics_events";
            case CONTROLLER_NOTIFICATIONS: return "notifications";
            case CONTROLLER_SETTINGS: return "settings";
            case CONTROLLER_HEALTHY_WALKS: return "front_paseos";
            case CONTROLLER_SENSORS: return "sensors_green_tic";
            case CONTROLLER_LIGHTING: return "iluminacion";
            case CONTROLLER_FRONT: return isGridFront(activity) ? "grid_front" : "highlight_front";
            case CONTROLLER_POLLS: return "polls";
            case CONTROLLER_RADARS:
            case CONTROLLER_PHARMACIES:
            case CONTROLLER_GAS_STATIONS:
            case CONTROLLER_PARKINGS:
            case CONTROLLER_NOTICES: return "tabs_fragment";
            case CONTROLLER_PAYMENTS: return "payments";
            case CONTROLLER_SUGGESTIONS: return "suggestions";
            case CONTROLLER_SEMANA_SANTA: return "semana_santa";
            case CONTROLLER_LOYALTY: return isLoyaltyLogged(activity) ? "card_fidelizacion" : "login_fidelizacion";
            case CONTROLLER_SCAN_COMMERCES: return "scan_commerces_login";
            case CONTROLLER_SPECIAL_EVENTS: return "special_events";
            case CONTROLLER_SPORT_CARD: return "sport_card_login";
            case CONTROLLER_LOGRO_DEPORTE: return db.getNumLogroUsersActive() > 0 ? "tarjeta_logro_pager" : "tarjeta_logro_type_login";
            case CONTROLLER_VIRTUAL_VISITS: return "virtual_visits";
            case CONTROLLER_OBJECTS_3D: return "objects_3d";
            case CONTROLLER_IMAGE_RECOGNITION: return "image_recognition";
            case CONTROLLER_TOURIST_ROUTES: return "front_tourist_routes";
            default: return controller_type;
        }
    }

    /**
     * The section fragment of a controller type, with the arguments it reads.
     */
    private static Fragment getSectionFragment(AppCompatActivity activity, String controller_type, String item_id) {
        // Most cases fill args and break to the shared setArguments at the end. The cases that
        // return early build their fragment through newInstance or newTabsFragment, and args is
        // unused for them.
        Bundle args = new Bundle();
        Fragment fragment;
        switch (controller_type) {
            case CONTROLLER_SUBMENU:
                args.putString("parent_menu_id", item_id);
                fragment = new SubMenuFragment();
                break;
            case CONTROLLER_NEWS:
                fragment = new NewsFragment();
                break;
            case CONTROLLER_EMERGENCIES:
                fragment = new EmergenciesFragment();
                break;
            case CONTROLLER_PUBLICATIONS:
                fragment = new PublicationsFragment();
                break;
            case CONTROLLER_TRAFFIC_CAMS:
                // The list shows each camera's image and date only once fetched.
                args.putInt("refresh", 1);
                fragment = new AllTrafficCamsFragment();
                break;
            case CONTROLLER_BUS:
                fragment = new BusLinesFragment();
                break;
            case CONTROLLER_WEATHER:
                // The weather screen gets the entry's name from the menu table as its title.
                args.putString("toolbar_title", db.getMenuName(item_id));
                fragment = new WeatherFragment();
                break;
            case CONTROLLER_WEB:
                // A web entry's address and display name both come from the menu table.
                args.putString("url", db.getMenuUrl(item_id));
                args.putString("name", db.getMenuName(item_id));
                fragment = new WebFragment();
                break;
            case CONTROLLER_WIFI_ZONES:
                args.putString("type_element", "type_wifi_zones");
                fragment = new TabsWifiZonesFragment();
                break;
            case CONTROLLER_EMOJIS:
                fragment = new EmojisFragment();
                break;
            case CONTROLLER_EXTERNAL_LINKS:
                fragment = new ExternalLinksFragment();
                break;
            case CONTROLLER_PLACES:
                fragment = new TabsPlacesFragment();
                break;
            case CONTROLLER_SEARCH:
                fragment = new SearchFragment();
                break;
            case CONTROLLER_DEALS:
            case CONTROLLER_COMMERCE_EVENTS:
                fragment = new AllDealsFragment();
                break;
            case CONTROLLER_COMMERCES:
                fragment = new CommercesFragment();
                break;
            case CONTROLLER_EVENTS:
                fragment = new ThematicsEventsFragment();
                break;
            case CONTROLLER_NOTIFICATIONS:
                fragment = new NotificationsFragment();
                break;
            case CONTROLLER_SETTINGS:
                fragment = new SettingsFragmentNew();
                break;
            case CONTROLLER_HEALTHY_WALKS:
                fragment = new FrontPaseosFragment();
                break;
            case CONTROLLER_SENSORS:
                fragment = new SensorGreenTicFragment();
                break;
            case CONTROLLER_LIGHTING:
                fragment = new IluminacionFragment();
                break;
            case CONTROLLER_FRONT:
                // The same preference as in getSectionTag, so the tag and the fragment agree.
                fragment = isGridFront(activity) ? new GridFrontFragment() : new HighLightFrontFragment();
                break;
            case CONTROLLER_POLLS:
                fragment = PollsFragment.newInstance();
                break;
            case CONTROLLER_RADARS:
                // newTabsFragment gives the tabbed screen its own "type_element" argument.
                return newTabsFragment("type_radar");
            case CONTROLLER_PHARMACIES:
                return newTabsFragment("type_pharmacies");
            case CONTROLLER_GAS_STATIONS:
                return newTabsFragment("type_gas_station");
            case CONTROLLER_PARKINGS:
                return newTabsFragment("type_parkings");
            case CONTROLLER_NOTICES:
                return newTabsFragment("type_notices");
            case CONTROLLER_PAYMENTS:
                return PaymentsFragment.newInstance();
            case CONTROLLER_SUGGESTIONS:
                fragment = new SuggestionsFragment();
                break;
            case CONTROLLER_SEMANA_SANTA:
                // The start does not sync the brotherhoods: the front fetches them and counts.
                args.putInt("refresh", 1);
                fragment = new FrontSemanaSantaFragment();
                break;
            case CONTROLLER_LOYALTY:
                fragment = isLoyaltyLogged(activity) ? new LoyaltyCardFragment() : new LoginFragment();
                break;
            case CONTROLLER_SCAN_COMMERCES:
                fragment = new LoginNegocioFragment();
                break;
            case CONTROLLER_SPECIAL_EVENTS:
                fragment = new SpecialEventFrontFragment();
                break;
            case CONTROLLER_SPORT_CARD:
                fragment = new SportCardLoginFragment();
                break;
            case CONTROLLER_LOGRO_DEPORTE:
                if (db.getNumLogroUsersActive() > 0) {
                    // As after an unlink: the pager of the first active card.
                    args.putInt("refresh", 1);
                    // Since the count above is positive, the list has a first card, and its number
                    // selects the pager page.
                    args.putString("tarjeta_number", db.getLogroUsersActive().get(0).number);
                    fragment = new PagerTarjetasDatosFragment();
                } else {
                    fragment = new TarjetaLoginTypeFragment();
                }
                break;
            case CONTROLLER_VIRTUAL_VISITS:
                return VirtualVisitsFragment.newInstance();
            case CONTROLLER_OBJECTS_3D:
                fragment = new Objects3DFragment();
                break;
            case CONTROLLER_IMAGE_RECOGNITION:
                return ImageRecognitionFragment.newInstance();
            case CONTROLLER_TOURIST_ROUTES:
                fragment = new FrontTouristRouteFragment();
                break;
            default:
                // A type with no screen: clickMenuItem stops when it gets null.
                return null;
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A single tabbed list screen serves several types, told apart only by "type_element", for
     * example "type_pharmacies".
     */
    private static TabsFragment newTabsFragment(String type_element) {
        Bundle args = new Bundle();
        args.putString("type_element", type_element);
        TabsFragment fragment = new TabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The grid front is used only when the stored value is exactly "1"; a missing value or
     * anything else means the highlight front.
     */
    private static boolean isGridFront(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        return preferences.getString("preferences_grid_front", "").equals("1");
    }

    private static boolean isLoyaltyLogged(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // As the loyalty screens decide it (and as log-out clears it): a stored e-mail and password.
        return !TextUtils.isEmpty(preferences.getString("preferences_comm_user_email", ""))
                && !TextUtils.isEmpty(preferences.getString("preferences_comm_user_password", ""));
    }

    /**
     * Opens one element (a news item, place, event, deal ...) of the given controller type; types
     * without a detail screen open their section.
     */
    public void clickMenuHighLightItem(Context context, MainActivity activity, String item_id, String controller_type) {
        Bundle args = new Bundle();
        Fragment fragment;
        String tag;
        // Each detail screen gets the element id under the key it reads ("id_new", "id_place",
        // "notice_id" and so on). Events and special events share DetailEventFragment, and a
        // loyalty promo reuses the "id_deal" key. Cases that break out share the tail below.
        switch (controller_type) {
            case CONTROLLER_NEWS:
                args.putString("id_new", item_id);
                fragment = new DetailNewFragment();
                tag = "detail_new";
                break;
            case CONTROLLER_PLACES:
                args.putString("id_place", item_id);
                fragment = new DetailPlaceFragment();
                tag = "detail_place";
                break;
            case CONTROLLER_DEALS:
                args.putString("id_deal", item_id);
                fragment = new DetailDealFragment();
                tag = "detail_deal";
                break;
            case CONTROLLER_COMMERCE_EVENTS:
                args.putString("id_event", item_id);
                fragment = new DetailCommEventFragment();
                tag = "detail_comm_event";
                break;
            case CONTROLLER_COMMERCES:
                args.putString("id_commerce", item_id);
                fragment = new DetailCommerceFragment();
                tag = "detail_commerce";
                break;
            case CONTROLLER_EVENTS:
            case CONTROLLER_SPECIAL_EVENTS:
                args.putString("id_event", item_id);
                fragment = new DetailEventFragment();
                tag = "detail_event";
                break;
            case CONTROLLER_PARKINGS:
                args.putString("id_parking", item_id);
                fragment = new DetailParkingFragment();
                tag = "detail_parking";
                break;
            case CONTROLLER_NOTICES:
                args.putString("notice_id", item_id);
                fragment = new DetailNoticeFragment();
                tag = "notice_detail";
                break;
            case CONTROLLER_SEMANA_SANTA:
                args.putString("id_procession", item_id);
                fragment = new DetailProcessionFragment();
                tag = "detail_procession";
                break;
            case CONTROLLER_LOYALTY_PROMO:
                args.putString("id_deal", item_id);
                fragment = new DetailPromoFragment();
                tag = "detail_promo_fidelizacion";
                break;
            // Polls, healthy walks and tourist routes build their fragment through newInstance and
            // load it at once. Walks and routes first need the stored route for its type id, and
            // open nothing when it is missing.
            case CONTROLLER_POLLS:
                TAG_ACTIVE_FRAGMENT = "detail_poll_start";
                activity.loadProjectFragment(DetailPollStartFragment.newInstance(item_id), TAG_ACTIVE_FRAGMENT);
                return;
            case CONTROLLER_HEALTHY_WALKS:
                Route route = db.getHealthyRouteById(item_id);
                if (route == null) return;
                TAG_ACTIVE_FRAGMENT = "paseos_saludables_detail";
                activity.loadProjectFragment(DetailPaseoFragment.newInstance(item_id, route.type_id, false), TAG_ACTIVE_FRAGMENT);
                return;
            case CONTROLLER_TOURIST_ROUTES:
                TouristRoute touristRoute = db.getTouristRouteById(item_id);
                if (touristRoute == null) return;
                TAG_ACTIVE_FRAGMENT = "tourist_route_detail";
                activity.loadProjectFragment(DetailTouristRouteFragment.newInstance(item_id, touristRoute.type_id, false), TAG_ACTIVE_FRAGMENT);
                return;
            default:
                // Types without a detail screen open the section of the menu entry that has this
                // controller type; when there is no such entry, nothing happens. Passing the
                // current active tag means a tap on the section already shown is ignored.
                String menu_id = db.getMenuIdByControllerTypeId(controller_type);
                if (!TextUtils.isEmpty(menu_id)) {
                    clickMenuItem(context, activity, menu_id, controller_type, TAG_ACTIVE_FRAGMENT, toolbar_title);
                }
                return;
        }
        fragment.setArguments(args);
        TAG_ACTIVE_FRAGMENT = tag;
        activity.loadProjectFragment(fragment, tag);
    }

    /**
     * A tapped notification: marks it read and opens its element, or its menu entry's section
     * when it names no element.
     */
    public void clickNotification(Context context, FragmentManager fragmentManager, String id_element, String application_menu_entry_id, Notification notification, MainActivity activity) {
        // Marked read only once, and only for notifications that have an id; the change is written
        // back to the database.
        if (notification.readed == 0 && !TextUtils.isEmpty(notification.id)) {
            notification.readed = 1;
            db.updateNotification(notification);
        }

        // The notification's own type wins; otherwise the type of its menu entry is used. With
        // neither, nothing opens and nothing below changes.
        String controller_type = !TextUtils.isEmpty(notification.controller_type) ? notification.controller_type : db.getControllerTypeByMenuId(application_menu_entry_id);
        if (TextUtils.isEmpty(controller_type)) return;

        String menu_name = db.getMenuName(application_menu_entry_id);
        // The current title is saved before it is replaced, so getBundleFragmentBack can restore
        // it.
        if (toolbar_title != null && !TextUtils.isEmpty(menu_name)) {
            TAG_FRAGMENT_BACK_NAME = toolbar_title.getText().toString();
            toolbar_title.setText(menu_name.toUpperCase());
        }
        // Set before opening, so the detail screen, and the banners it loads, see the
        // notification's entry.
        application_menu_entry_selected = application_menu_entry_id;
        controller_type_selected = controller_type;

        // An element id opens its detail. Otherwise the entry's section opens, and the empty
        // caller tag never equals a section tag, so clickMenuItem's repeat check never skips it.
        if (!TextUtils.isEmpty(id_element)) {
            clickMenuHighLightItem(context, activity, id_element, controller_type);
        } else if (!TextUtils.isEmpty(application_menu_entry_id)) {
            clickMenuItem(context, activity, application_menu_entry_id, controller_type, "", toolbar_title);
        }
    }

    /**
     * Back from the screen on show: to the screen its arguments name as "fragment_back", or to the
     * front; from the front, out of the app.
     */
    public static void onBackPressed(MainActivity activity, Context context) {
        // The screen now in the container decides: from either front the activity finishes, and
        // anything else goes back through "fragment_back".
        Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (current instanceof HighLightFrontFragment || current instanceof GridFrontFragment) {
            activity.finish();
            return;
        }
        getBundleFragmentBack(current, activity, context);
    }

    /**
     * Opens the screen named by the "fragment_back" of the fragment's arguments (of the screen on
     * show when fragment is null), handing it the same arguments, which carry what it needs (its
     * ids, list position). Without one it goes to the front.
     */
    public static void getBundleFragmentBack(Fragment fragment, MainActivity activity, Context context) {
        if (fragment == null) {
            fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // The current screen's own argument Bundle object is reused and handed to the target.
        // "fragment_back" is removed from it so the target does not carry the old value.
        Bundle args = fragment != null && fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        String back = args.getString("fragment_back", "");
        args.remove("fragment_back");

        Fragment target;
        // The target is built new rather than popped from a back stack. Several names map to one
        // screen, so "deals" and "promotions" both give AllDealsFragment. Any name not listed,
        // including the empty string, leads to the front.
        switch (back) {
            case "news": target = new NewsFragment(); break;
            case "events": target = new EventsFragment(); break;
            case "thematics_events": target = new ThematicsEventsFragment(); break;
            case "deals":
            case "promotions": target = new AllDealsFragment(); break;
            case "commerces": target = new CommercesFragment(); break;
            case "detail_deal": target = new DetailDealFragment(); break;
            case "detail_commerce": target = new DetailCommerceFragment(); break;
            case "detail_comm_event": target = new DetailCommEventFragment(); break;
            case "detail_promo_all": target = new DetailPromoFidFragment(); break;
            case "places":
            case "places_recomendacion": target = new PlacesFragment(); break;
            case "thematics_places": target = new TabsPlacesFragment(); break;
            case "detail_place": target = new DetailPlaceFragment(); break;
            case "individual_map":
            case "traffic": target = new IndividualMapFragment(); break;
            case "all_traffic_cams": target = new AllTrafficCamsFragment(); break;
            case "favorites_stops": target = new MyFavoritesStopsFragment(); break;
            case "emojis": target = new EmojisFragment(); break;
            case "polls": target = PollsFragment.newInstance(); break;
            case "detail_poll_start": target = new DetailPollStartFragment(); break;
            case "detail_suggestion": target = new DetailMySuggestionFragment(); break;
            case "semana_santa": target = new FrontSemanaSantaFragment(); break;
            case "brotherhoods": target = new BrotherhoodsFragment(); break;
            case "detail_brotherhood": target = new DetailBrotherhoodFragment(); break;
            case "processions": target = new ProcessionsFragment(); break;
            case "special_events": target = new SpecialEventFrontFragment(); break;
            case "notices": target = newTabsFragment("type_notices"); break;
            case "parkings_list": target = newTabsFragment("type_parkings"); break;
            case "special_events_thematic_types": target = newTabsFragment("type_special_events"); break;
            default:
                goToFront(activity);
                return;
        }
        // Arguments the target set for itself are merged over the reused ones; for example,
        // "notices" makes type_element "type_notices" whatever the old bundle held.
        if (target.getArguments() != null) {
            args.putAll(target.getArguments());
        }
        target.setArguments(args);
        if (!TextUtils.isEmpty(TAG_FRAGMENT_BACK_NAME) && toolbar_title != null) {
            toolbar_title.setText(TAG_FRAGMENT_BACK_NAME);
        }
        // The back name also serves as the tag of the rebuilt screen.
        TAG_ACTIVE_FRAGMENT = back;
        activity.loadProjectFragment(target, back);
    }

    /**
     * Clears the selected entry, so no menu entry counts as selected on the front; the layout
     * follows the same preference as the front menu entry.
     */
    private static void goToFront(MainActivity activity) {
        if (toolbar_title != null) {
            toolbar_title.setText(R.string.tb_portada);
        }
        application_menu_entry_selected = "";
        if (isGridFront(activity)) {
            TAG_ACTIVE_FRAGMENT = "grid_front";
            activity.loadProjectFragment(new GridFrontFragment(), "grid_front");
        } else {
            TAG_ACTIVE_FRAGMENT = "highlight_front";
            activity.loadProjectFragment(new HighLightFrontFragment(), "highlight_front");
        }
    }

    // ------------------ BANNERS AND POLLS --------------------------------------------------------

    /**
     * Shows the featured banners of a menu entry (isMenu) or of an element full screen over the
     * app, with the bar and the lateral menu out of the way until it is closed. Without banners it
     * offers the poll of that entry or element. True when banners are shown.
     */
    public boolean loadBanner(final AppCompatActivity activity, String id, String id_menu, boolean isMenu) {
        // Menu banners are looked up by the entry id and element banners by the element id; the
        // other id is not used for the lookup.
        ArrayList<Banner> banners = isMenu ? db.getFeaturedBannersForMenu(id_menu) : db.getFeaturedBannersForDetail(id);
        final RelativeLayout rl_container = (RelativeLayout) activity.findViewById(R.id.rl_featured_banner_container);

        // With no banners, or a layout without the banner container, the poll is tried instead, as
        // not yet accepted, so it can only be offered.
        if (banners == null || banners.isEmpty() || rl_container == null) {
            loadPoll(activity, isMenu ? id_menu : id, null, isMenu, false);
            return false;
        }

        // A new ViewPager on every call, with a generated id, added at index 0 so it sits below
        // the container's other children, such as the close button.
        final ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        rl_container.addView(pager, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        pager.setAdapter(new FeaturedBannersAdapter(activity, banners, rl_container));
        rl_container.setVisibility(View.VISIBLE);

        // The action bar is hidden, the drawer locked closed and the window made full screen;
        // closeBanner undoes these three.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Button btn_cerrar = (Button) activity.findViewById(R.id.btn_cerrar);
        if (btn_cerrar != null) {
            // bringToFront keeps the button above the pager just added.
            btn_cerrar.bringToFront();
            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBanner(activity, rl_container);
                }
            });
        }
        return true;
    }

    private static void closeBanner(AppCompatActivity activity, RelativeLayout rl_container) {
        // Walks backwards so that removing a child does not shift the ones still to be checked;
        // every ViewPager is removed and other children stay.
        for (int i = rl_container.getChildCount() - 1; i >= 0; i--) {
            if (rl_container.getChildAt(i) instanceof ViewPager) {
                rl_container.removeViewAt(i);
            }
        }
        rl_container.setVisibility(View.GONE);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().show();
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A tapped banner: closes the banners and opens what it points at (its web address, or its
     * target element or menu entry).
     */
    public void clickPubli(AppCompatActivity activity, RelativeLayout rl_container, int position, String banner_id) {
        // The click is counted even when the banner is no longer in the database, and the banners
        // close before anything opens.
        Banner banner = db.getBannerById(banner_id);

        Bundle params = new Bundle();
        params.putString(FirebaseConstants.ParamBannerId, banner_id);
        Methods.sendStatistics(FirebaseConstants.ActionBannerClick, params);

        closeBanner(activity, rl_container);
        if (banner == null) return;

        // A web address comes first. Otherwise an in-app target is opened, and only when the
        // activity is MainActivity. A failure to start the browser is only logged.
        if (!TextUtils.isEmpty(banner.url)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(banner.target_controller_type) && activity instanceof MainActivity) {
            if (!TextUtils.isEmpty(banner.target_id_element)) {
                // The element opens as part of its own section (its banners, polls), as from a notification.
                if (!TextUtils.isEmpty(banner.target_application_menu_entry)) {
                    application_menu_entry_selected = banner.target_application_menu_entry;
                }
                clickMenuHighLightItem(activity, (MainActivity) activity, banner.target_id_element, banner.target_controller_type);
            } else if (!TextUtils.isEmpty(banner.target_application_menu_entry)) {
                if (toolbar_title != null) {
                    toolbar_title.setText(db.getMenuName(banner.target_application_menu_entry).toUpperCase());
                }
                clickMenuItem(activity, (MainActivity) activity, banner.target_application_menu_entry, banner.target_controller_type, TAG_ACTIVE_FRAGMENT, toolbar_title);
            }
        }
    }

    /**
     * The open poll of a menu entry (isMenu) or of an element. Not yet accepted, it is offered
     * with MainActivity's dialog; accepted, it is shown over the screen in the poll panel.
     */
    public void loadPoll(AppCompatActivity activity, String item_id, String controller_type, boolean isMenu, boolean accepted) {
        // An empty id means no poll; the lookup follows loadBanner's choice of entry or element.
        if (TextUtils.isEmpty(item_id)) return;
        Poll poll = isMenu ? db.getPollByApplicationMenuEntry(item_id) : db.getPollForDetail(item_id);
        if (poll == null) return;

        // Not yet accepted: only MainActivity can offer the poll, so other activities show
        // nothing.
        if (!accepted) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showDialogPollAvailable(activity, activity.getApplicationContext(), item_id, controller_type, isMenu);
            }
            return;
        }

        View rl_poll = activity.findViewById(R.id.rl_poll);
        if (rl_poll == null) return;
        rl_poll.setVisibility(View.VISIBLE);
        // The poll goes into fl_poll_container when the layout has one, otherwise into rl_poll
        // itself.
        int container = activity.findViewById(R.id.fl_poll_container) != null ? R.id.fl_poll_container : R.id.rl_poll;
        activity.getSupportFragmentManager().beginTransaction()
                .replace(container, DetailPollStartFragment.newInstance(poll.id, true), "detail_poll_start")
                .commitAllowingStateLoss();
    }

    // ------------------ DIALOGS -----------------------------------------------------------------

    /**
     * The server no longer serves this version: a dialog that only lets the user go and update.
     */
    public static void showDialogForcedUpdateApp(final Activity activity, final Context context) {
        try {
            // A dialog belongs to the activity it was made for: a new one for another activity.
            if (customDialogForceUpdate == null || customDialogForceUpdate.getOwnerActivity() != activity) {
                customDialogForceUpdate = new Dialog(activity);
                customDialogForceUpdate.setOwnerActivity(activity);
                customDialogForceUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialogForceUpdate.setContentView(R.layout.dialog_update_app);
            }
            // If it is already showing, the method returns, so repeated calls do not stack
            // dialogs.
            if (customDialogForceUpdate.isShowing()) return;
            // Not cancelable, so back and outside taps do not close it. The button is the only way
            // out: it dismisses the dialog, tries the store page and finishes the activity even
            // when the store cannot be opened.
            customDialogForceUpdate.setCancelable(false);

            TextView tv_mensaje = (TextView) customDialogForceUpdate.findViewById(R.id.tv_mensaje_publica);
            if (tv_mensaje != null) {
                tv_mensaje.setText(R.string.forced_update_app);
                tv_mensaje.setTypeface(font_light);
            }
            Button btn_aceptar = (Button) customDialogForceUpdate.findViewById(R.id.btn_aceptar);
            if (btn_aceptar != null) {
                btn_aceptar.setText(R.string.btn_actualiza_app);
                btn_aceptar.setTypeface(font_regular);
                btn_aceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialogForceUpdate.dismiss();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_UPDATE_APP));
                            // NEW_TASK is needed because the context passed in may be the
                            // application context rather than an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.finish();
                    }
                });
            }
            customDialogForceUpdate.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * What the virtual sports card is and how to get one.
     */
    public static void showDialogInfoTarjeta(Activity activity) {
        // A new dialog on every call, cancelable as usual and also closed by its button.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_info);
        Methods.styleHeaderDialog(activity.getApplicationContext(), dialog);

        TextView tv_mensaje = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje.setText(R.string.info_tarjeta);
        tv_mensaje.setTypeface(font_light);
        Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        btn_aceptar.setTypeface(font_regular);
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The virtual card screens need the server: false, with a message, when there is no
     * connection.
     */
    public static boolean checkConnectionTarjetaLogro(Context context, MainActivity activity) {
        if (Methods.checkConnection(context)) {
            return true;
        }
        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show();
        return false;
    }

    // ------------------ SPORT CARD ---------------------------------------------------------------

    private static final String[] SPORT_CARD_PREFERENCES = {"pref_sport_card_user", "pref_sport_card_password",
            "pref_sport_card_name", "pref_sport_card_surname", "pref_sport_card_image", "pref_sport_card_birthdate",
            "pref_sport_card_dni", "pref_sport_card_type_suscriber", "pref_sport_card_level_access",
            "pref_sport_card_qr_code", "pref_sport_card_expiration_date"};

    /**
     * Forgets the sports card and its log-in.
     */
    public static void resetSportCard(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).edit();
        // Each key is set to "" rather than removed, so readers get the same "" as for a key that
        // was never stored. apply writes in the background, while SPORT_CARD is cleared at once.
        for (String key : SPORT_CARD_PREFERENCES) {
            edit.putString(key, "");
        }
        edit.apply();
        SPORT_CARD = null;
    }

    /**
     * The sports card last received, as kept in the preferences, for use without connection.
     */
    public static void getDataSportCardFromPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // Reads every card key except user and password. Missing keys give "", so after
        // resetSportCard this builds a card of empty strings rather than leaving SPORT_CARD null.
        SPORT_CARD = new SportCard(prefs.getString("pref_sport_card_name", ""), prefs.getString("pref_sport_card_surname", ""),
                prefs.getString("pref_sport_card_image", ""), prefs.getString("pref_sport_card_birthdate", ""),
                prefs.getString("pref_sport_card_dni", ""), prefs.getString("pref_sport_card_type_suscriber", ""),
                prefs.getString("pref_sport_card_level_access", ""), prefs.getString("pref_sport_card_qr_code", ""),
                prefs.getString("pref_sport_card_expiration_date", ""));
    }

    // ------------------ UTILITIES ---------------------------------------------------------------

    /**
     * True when the text holds HTML tags.
     */
    public static boolean validateHtml(String text) {
        // Null is not HTML; find looks for a tag anywhere in the text.
        return text != null && HTML_TAG.matcher(text).find();
    }

    /**
     * An image file read at a size fit for the screen (about 1024 px at most a side).
     */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int scale = 1;
        // Doubles the sample size until both sides fit within 1024. For example, 4000×3000 gives
        // 2000×1500 at 2 and 1000×750 at 4, so the scale is 4. An unreadable file leaves both
        // sizes at -1, so the scale stays 1 and the second decode returns null.
        while (options.outWidth / scale > 1024 || options.outHeight / scale > 1024) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }

    // ------------------ EVENT REMINDERS ----------------------------------------------------------

    private static final long REMINDER_BEFORE = 30 * 60 * 1000L;
    /**
     * Channel id for reminders, created when the first reminder is posted on Android 8 and later.
     */
    private static final String CHANNEL_EVENTS = "events";

    /**
     * Remembers the event and sets an alarm that posts a reminder half an hour before it starts.
     * BootReceiver calls it again for every stored reminder after a restart.
     */
    public static void scheduleNotification(Event event, Context context, String application_menu_entry_id) {
        // The alarm time is the event start in milliseconds minus 30 minutes, so a 20:00 start
        // rings at 19:30. If that time has already passed, the alarm goes off at once. The
        // reminder is stored before the alarm is set.
        long when = Methods.getTimeMillis(event.date) - REMINDER_BEFORE;
        db.addEventNotification(event, when, application_menu_entry_id);

        Intent intent = new Intent(context, EventReminderReceiver.class);
        intent.putExtra("event_id", event.id);
        intent.putExtra("event_title", event.title);
        intent.putExtra("event_date", event.date);
        intent.putExtra("application_menu_entry_id", application_menu_entry_id);
        // The request code comes from the event id and schedule id, for example "7-3".hashCode().
        // The same pair gives the same PendingIntent, FLAG_UPDATE_CURRENT refreshes its extras,
        // and setting an alarm on it replaces the earlier one, while two schedules of one event
        // get separate alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (event.id + "-" + event.schedule_id).hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set, not an exact alarm, so the system may deliver it somewhat late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
    }

    /**
     * Posts the reminder of an event; tapping it opens the app on that event.
     */
    public static class EventReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event_id = intent.getStringExtra("event_id");
            String menu_entry_id = intent.getStringExtra("application_menu_entry_id");
            // Opens the database itself if the static field has not been set.
            if (db == null) {
                db = DatabaseHelper.getHelper(context.getApplicationContext());
            }

            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // A unique action for each post makes every intent distinct when PendingIntents are
            // matched, so with request code 0 one reminder's extras do not overwrite another's.
            open.setAction(Long.toString(System.currentTimeMillis()));
            // The launch intent already carries NEW_TASK; with CLEAR_TASK the app restarts in a
            // fresh task, dropping the screens left from before.
            open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            open.putExtra("click_notification", "1");
            open.putExtra("controller_type_id", db.getControllerTypeByMenuId(menu_entry_id));
            open.putExtra("table_item_id", event_id);
            open.putExtra("application_menu_entry_id", menu_entry_id);
            open.putExtra("notification_id", "");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from Android 8 on; creating one with an id that already exists adds
            // nothing new.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_EVENTS,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            String text = context.getString(R.string.event_reminder_text, Methods.getHourDate(intent.getStringExtra("event_date")));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_EVENTS)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(intent.getStringExtra("event_title"))
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // The notification id comes from the event id's hash, so a later reminder for the same
            // event replaces the earlier one; 0 is used when there is no id.
            notificationManager.notify(event_id != null ? event_id.hashCode() : 0, builder.build());
        }
    }
}
