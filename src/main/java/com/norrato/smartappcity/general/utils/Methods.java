/*
 * Static helpers used across the app: SharedPreferences bookkeeping for sync stamps, language and
 * tooltips; HTTP header stamping and app-version checks; styled snackbars, dialogs and empty-state
 * panels; date parsing, countdowns and display formatting; and validators for e-mail, phone,
 * NIF/NIE and CIF. Most date helpers read server strings as "yyyy-MM-dd HH:mm:ss" in the GMT0 zone
 * and format them in the device zone. The sync helpers write their stamps through
 * getDateTodayGMT0, so the stamps are written and read in one format. Shared state lives in
 * MyApplication statics (fonts, toolbar title, database, token, last location, active fragment
 * tag), which must be set up before these helpers run. Every method is static and no instance
 * state is kept.
 */
package com.norrato.smartappcity.general.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.fragments.GridFrontFragment;
import com.norrato.smartappcity.front.fragments.HighLightFrontFragment;
import com.norrato.smartappcity.general.fragments.MiNubeFragment;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import net.glxn.qrgen.android.QRCode;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Methods {
    /**
     * Consecutive inclusive integer bands of wind speed that getViento maps to text resources.
     * Each MIN is one above the previous MAX, and VIENTO_HURACAN has no upper bound.
     */
    public static final int VIENTO_CALMA_MIN = 0;
    public static final int VIENTO_CALMA_MAX = 1;
    public static final int VIENTO_BRISA_LEVE_MIN = 2;
    public static final int VIENTO_BRISA_LEVE_MAX = 6;
    public static final int VIENTO_SUAVE_MIN = 7;
    public static final int VIENTO_SUAVE_MAX = 12;
    public static final int VIENTO_LEVE_MIN = 13;
    public static final int VIENTO_LEVE_MAX = 18;
    public static final int VIENTO_MODERADO_MIN = 19;
    public static final int VIENTO_MODERADO_MAX = 26;
    public static final int VIENTO_REGULAR_MIN = 27;
    public static final int VIENTO_REGULAR_MAX = 35;
    public static final int VIENTO_FUERTE_MIN = 36;
    public static final int VIENTO_FUERTE_MAX = 44;
    public static final int VIENTO_MUY_FUERTE_MIN = 45;
    public static final int VIENTO_MUY_FUERTE_MAX = 54;
    public static final int VIENTO_TEMPORAL_MIN = 55;
    public static final int VIENTO_TEMPORAL_MAX = 65;
    public static final int VIENTO_TEMPORAL_FUERTE_MIN = 66;
    public static final int VIENTO_TEMPORAL_FUERTE_MAX = 77;
    public static final int VIENTO_TEMPORAL_MUY_FUERTE_MIN = 78;
    public static final int VIENTO_TEMPORAL_MUY_FUERTE_MAX = 90;
    public static final int VIENTO_TEMPESTAD_MIN = 91;
    public static final int VIENTO_TEMPESTAD_MAX = 104;
    public static final int VIENTO_HURACAN = 105;


    /**
     * Returns the global sync stamp from "preferences_user", or the default stamp when none was
     * saved. Spaces become %20 so the value can go straight into a URL query.
     */
    public static String getLastModified(Context context) {
        String last_modified = "1970-12-03 00:00:00";
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        last_modified = sharedPreferences.getString("last_modified", "1970-12-03 00:00:00");
        return last_modified.replace(" ", "%20");
    }

    /**
     * Per-entity variant. The key is "last_modified_entity" followed by the entity string, kept in
     * its own preferences file so reiniciarLastModifiedEntities can wipe every entity at once with
     * clear(). It uses the same default and %20 encoding as getLastModified.
     */
    public static String getLastModifiedEntity(Context context, String entity) {
        String last_modified = "1970-12-03 00:00:00";
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_last_modified", Context.MODE_PRIVATE);
        last_modified = sharedPreferences.getString("last_modified_entity" + entity, "1970-12-03 00:00:00");
        return last_modified.replace(" ", "%20");
    }

    /**
     * Stamps the entity with the current GMT0 time from getDateTodayGMT0, in the unencoded
     * "yyyy-MM-dd HH:mm:ss" form that getLastModifiedEntity later encodes. apply() writes to disk
     * asynchronously, but later reads in the same process see the new value at once.
     */
    public static void saveLastModifiedEntity(Context context, String entity) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_last_modified", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("last_modified_entity" + entity, getDateTodayGMT0());
        editor.apply();
    }

    /**
     * Reiniciar las ultimas modificaciones de las entidades.
     */
    public static void reiniciarLastModifiedEntities(Context context) {
        // Removes every key instead of writing a value, so getLastModifiedEntity falls back to its
        // default stamp for all entities.
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_last_modified", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Resolves the string resource and delegates to the String overload, so both show the same
     * dialog.
     */
    public static void loadDialogInfo(AppCompatActivity activity, int string) {
        String msg = activity.getResources().getText(string).toString();
        loadDialogInfo(activity, msg);
    }

    /**
     * Yields the device's language code only when MyApplication.ALLOW_MULTILANGUAGE_DEFAULT is
     * set. Otherwise, or if reading the default locale throws, the result is "es". The value is
     * sent in the Locale request header and stored by saveCurrentLanguage.
     */
    public static String getLocale() {
        String lang = "es";

        if (MyApplication.ALLOW_MULTILANGUAGE_DEFAULT) {
            try {
                lang = Locale.getDefault().getLanguage();
            } catch (Exception e) {
                lang = "es";
            }
        }
        return lang;
    }

    /**
     * Stores the result of getLocale under "current_language". That is the header language, which
     * is "es" whenever multilanguage is off, not necessarily the raw device language.
     */
    public static void saveCurrentLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("current_language", getLocale());
        editor.apply();
    }

    /**
     * Returns null until saveCurrentLanguage has run once, so callers can tell "never saved" apart
     * from any saved language.
     */
    public static String getCurrentLanguage(Context context) {
        String res = null;
        SharedPreferences preferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        res = preferences.getString("current_language", null);

        return res;
    }

    /**
     * Reads the App-Version response header and raises MyApplication.hayUpdateApp when
     * compareVersions finds it larger than the installed versionName. The flag is only ever set to
     * true here. A null connection, a missing header or a failed package lookup leaves it
     * untouched.
     */
    public static void checkHeaders(MyApplication context, HttpURLConnection conn) {
        if (conn != null) {
            String APP_VERSION = conn.getHeaderField("App-Version");
            if (!TextUtils.isEmpty(APP_VERSION)) {
                PackageInfo info = null;
                try {
                    info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                } catch (Exception e) {
                    info = null;
                    e.printStackTrace();
                }

                if (info != null) {
                    // A positive result means the header reports a newer version than the one
                    // installed.
                    int comparison = compareVersions(APP_VERSION, info.versionName);
                    if (comparison > 0) {
                        MyApplication.hayUpdateApp = true;
                    }
                }
            }
        }
    }

    /**
     * Compares dotted version strings level by level as integers and returns -1, 0 or 1. Example:
     * "1.2.10" vs "1.2.9" skips the equal "1" and "2", then compares 10 with 9 and returns 1,
     * where a plain string comparison would say the opposite.
     */
    private static int compareVersions(String version1, String version2) {
        String[] levels1 = version1.split("\\.");
        String[] levels2 = version2.split("\\.");

        // Saltar los niveles iguales
        int i = 0;
        while (i < levels1.length && i < levels2.length && levels1[i].equals(levels2[i])) {
            i++;
        }
        if (i < levels1.length && i < levels2.length) {
            int compare = Integer.valueOf(levels1[i]).compareTo(Integer.valueOf(levels2[i]));
            return Integer.signum(compare);
        }

        // Reached when all shared levels match, so only the number of levels decides. "1.2" vs
        // "1.2.0" returns -1: "2.0" and "2.0.0" are not treated as equal.
        return Integer.signum(levels1.length - levels2.length);
    }

    /**
     * Stamps an outgoing request with app, device, locale and location metadata and returns the
     * same connection for chaining. It must run before the connection is opened, because
     * HttpURLConnection throws IllegalStateException for request properties set once connected.
     * The Firebase token is re-read into MyApplication.TOKEN on every call, so the header carries
     * the token the SDK currently holds.
     */
    public static HttpURLConnection setHeaders(MyApplication context, HttpURLConnection conn) {
        PackageInfo packageInfo = null;
        try {
            MyApplication.TOKEN = FirebaseInstanceId.getInstance().getToken();
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }

        String version = packageInfo.versionName;
        // The Device-UUID header comes from UUIDHelper through getDeviceId, not from Build fields.
        String device = getDeviceId(context);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceName = manufacturer + " " + model;

        conn.setRequestProperty("OS-Version", android.os.Build.VERSION.RELEASE);
        conn.setRequestProperty("App-Version", version);
        conn.setRequestProperty("User-Agent", context.getString(R.string.user_agent));
        conn.setRequestProperty("Locale", getLocale());
        conn.setRequestProperty("Device-Type", "android");
        conn.setRequestProperty("Device-Token", MyApplication.TOKEN);
        conn.setRequestProperty("Device-Model", model);
        conn.setRequestProperty("Device-Name", manufacturer);
        conn.setRequestProperty("Device-UUID", device);
        // With no known last location, the Latitude and Longitude headers are sent as empty
        // strings rather than left out. With a location, string concatenation turns the doubles
        // into their default decimal text.
        String latitude = "";
        String longitude = "";
        if (MyApplication.mLastLocation != null) {
            latitude = latitude + MyApplication.mLastLocation.getLatitude();
            longitude = longitude + MyApplication.mLastLocation.getLongitude();
        }
        conn.setRequestProperty("Latitude", latitude);
        conn.setRequestProperty("Longitude", longitude);
        conn.setRequestProperty("Address", "");

        return conn;
    }

    /**
     * Serialises a Route into a JSON object with healthy_walks_* keys. desnivel, order_walk, image
     * and visible get fixed values, and both created and modified get the current GMT0 time. Any
     * exception is printed and the partly filled object is returned, so callers cannot tell a
     * failed build from a complete one.
     */
    public static JSONObject getRouteJson(Route route) {
        JSONObject json = new JSONObject();
        try {
            json.put("healthy_walks_id", route.id);
            json.put("title", route.name);
            json.put("text", route.description);
            json.put("type", route.type_id);
            json.put("exercise", route.exercise_id);
            json.put("distance", route.distance);
            json.put("time", route.duration);
            json.put("desnivel", 0);
            json.put("order_walk", 0);
            json.put("image", "");
            json.put("start_address", route.start);
            json.put("finish_address", route.finish);
            json.put("visible", 1);
            json.put("created", getDateTodayGMT0());
            json.put("modified", getDateTodayGMT0());
            JSONArray aHealthy_walks_points = new JSONArray();
            JSONObject healthy_walks_points = null;
            // Each RoutePoint becomes one object in healthy_walks_points, in list order, with
            // order_points carrying its explicit position.
            for (RoutePoint routePoint : route.routePoints) {
                healthy_walks_points = new JSONObject();
                healthy_walks_points.put("walk_point_id", routePoint.id);
                healthy_walks_points.put("address", routePoint.address);
                healthy_walks_points.put("order_points", routePoint.order);
                healthy_walks_points.put("lat", routePoint.latitude);
                healthy_walks_points.put("lng", routePoint.longitude);

                // Start coordinates come from the point whose order is 0. If no point has order 0,
                // start_lat and start_lng are absent. If several do, the last one wins because put
                // overwrites.
                if (routePoint.order == 0) {
                    json.put("start_lat", routePoint.latitude);
                    json.put("start_lng", routePoint.longitude);
                }
                aHealthy_walks_points.put(healthy_walks_points);
            }
            json.put("healthy_walks_points", aHealthy_walks_points);

            JSONArray aHealthy_walks_polylines = new JSONArray();
            JSONObject healthy_walks_polylines = null;
            // Each RoutePolyline is copied as stored into one object, in the list's own order,
            // with order_polyline holding its position.
            for (RoutePolyline routePolyline : route.polylines) {
                healthy_walks_polylines = new JSONObject();
                healthy_walks_polylines.put("walk_polyline_id", routePolyline.id);
                healthy_walks_polylines.put("order_polyline", routePolyline.order);
                healthy_walks_polylines.put("polyline", routePolyline.polyLine);
                aHealthy_walks_polylines.put(healthy_walks_polylines);
            }

            json.put("healthy_walks_polylines", aHealthy_walks_polylines);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds minutes to a "yyyy-MM-dd HH:mm:ss" string and returns the same format. Parsing and
     * formatting both use the device zone, unlike the GMT0 helpers below, so the shift applies to
     * wall-clock text. Example: 23:50:00 plus 15 minutes becomes 00:05:00 on the next day, because
     * Calendar.add carries into the date. Negative minutes move backwards.
     */
    public static String addMinutesToDate(String date, int minutesToAdd) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            d = null;
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.MINUTE, minutesToAdd);


        SimpleDateFormat outDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String nDate = outDate.format(c.getTime());

        Log.e("dates", date + " /// " + nDate);

        return nDate;
    }

    /**
     * Builds a title-less dialog from R.layout.dialog_download_info, styles its header through
     * styleHeaderDialog, and shows msg with a single accept button that only dismisses it. The
     * Dialog is built on the activity, because a dialog window needs an activity window token.
     */
    public static void loadDialogInfo(AppCompatActivity activity, String msg) {
        //GENERAMOS EL DIALOG A PARTIR DE UN LAYOUT PROPIO
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_info);
        // styleHeaderDialog looks views up inside the dialog, so setContentView has to come first.
        styleHeaderDialog(activity.getApplicationContext(), dialog);

        final Button btnNegativo = (Button) dialog.findViewById(R.id.btn_aceptar);

        TextView tv_mensaje = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);

        tv_mensaje.setText(msg);

        tv_mensaje.setTypeface(MyApplication.font_light);
        btnNegativo.setTypeface(MyApplication.font_regular);

        CharSequence txt_negativo = dialog.getContext().getResources().getText(R.string.aceptar);
        btnNegativo.setText(txt_negativo);
        btnNegativo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showSnackBarFavorites(final AppCompatActivity activity) {
        showSnackBarFavorites(activity, true);
    }

    /**
     * Shows a long snackbar saying a favourite was added (added true) or removed, with an action
     * that opens the "mi_nube" fragment. The activity layout must contain R.id.cl_coordinator for
     * the snackbar and R.id.container for the fragment.
     */
    public static void showSnackBarFavorites(final AppCompatActivity activity, boolean added) {
        Context context = activity.getApplicationContext();
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) activity.findViewById(R.id.cl_coordinator);

        // The no-argument overload passes true, so it always reports an addition.
        int text = !added ? R.string.sb_remove_favorite : R.string.sb_add_favorite;

        Snackbar pAddFavoriteSnackbar = Snackbar
                .make(coordinatorLayout, context.getResources().getText(text), Snackbar.LENGTH_LONG)
                .setAction(context.getResources().getText(R.string.sb_ir_nube), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action does nothing when a MiNubeFragment with that tag is already
                        // visible, which avoids a second replace of the same screen.
                        MiNubeFragment miNubeFragment = (MiNubeFragment) activity.getSupportFragmentManager().findFragmentByTag("mi_nube");
                        boolean isVisibleFavorites = miNubeFragment != null && miNubeFragment.isVisible();
                        if (!isVisibleFavorites) {
                            MyApplication.TAG_ACTIVE_FRAGMENT = "mi_nube";

                            MiNubeFragment fragment = new MiNubeFragment();
                            // commitAllowingStateLoss lets the replace run even if the action is
                            // tapped after the activity saved its state; that change is then not
                            // restored.
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "mi_nube").commitAllowingStateLoss();
                        }
                    }
                });

        // Changing message text color
        View view_pAddFavoriteSnackbar = pAddFavoriteSnackbar.getView();
        view_pAddFavoriteSnackbar.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        // Message and action views are reached through the support design library's own ids. Every
        // snackbar helper in this class uses the same lookups.
        TextView tv_pAddFavoriteSnackbar = (TextView) view_pAddFavoriteSnackbar.findViewById(android.support.design.R.id.snackbar_text);
        tv_pAddFavoriteSnackbar.setTextColor(context.getResources().getColor(R.color.textColorDark));
        tv_pAddFavoriteSnackbar.setTypeface(MyApplication.font_light);

        // Changing action button text color
        TextView snackbarAction = (TextView) view_pAddFavoriteSnackbar.findViewById(android.support.design.R.id.snackbar_action);
        snackbarAction.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
        snackbarAction.setTypeface(MyApplication.font_regular);

        pAddFavoriteSnackbar.show();
    }

    /**
     * Same styled snackbar with a caller-supplied message resource. Its action sets the toolbar
     * title and opens the front page in the layout the user chose.
     */
    public static void showSnackBarWidget(final AppCompatActivity activity, int text) {
        Context context = activity.getApplicationContext();
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) activity.findViewById(R.id.cl_coordinator);

        final CharSequence iWantString = context.getResources().getText(R.string.sb_ir_portada);

        Snackbar pAddFavoriteSnackbar = Snackbar
                .make(coordinatorLayout, context.getResources().getText(text), Snackbar.LENGTH_LONG)
                .setAction(iWantString, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyApplication.toolbar_title.setText(R.string.tb_portada);

                        SharedPreferences preferences = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                        String prefString = preferences.getString("preferences_grid_front", "");
                        // The grid front is used only when the saved preference is exactly "1". An
                        // absent or any other value picks the highlight front.
                        boolean prefIsGridFront = !TextUtils.isEmpty(prefString) && prefString.compareTo("1") == 0;
                        // TAG_ACTIVE_FRAGMENT is updated even when the activity is not a
                        // MainActivity; in that case no fragment is loaded.
                        if (prefIsGridFront) {
                            MyApplication.TAG_ACTIVE_FRAGMENT = "grid_front";
                            GridFrontFragment fragment = new GridFrontFragment();
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).loadProjectFragment(fragment, "grid_front");
                            }
                        } else {
                            MyApplication.TAG_ACTIVE_FRAGMENT = "highlight_front";
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).loadProjectFragment(new HighLightFrontFragment(), "highlight_front");
                            }
                        }
                    }
                });

        // Changing message text color
        View view_pAddFavoriteSnackbar = pAddFavoriteSnackbar.getView();
        view_pAddFavoriteSnackbar.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        TextView tv_pAddFavoriteSnackbar = (TextView) view_pAddFavoriteSnackbar.findViewById(android.support.design.R.id.snackbar_text);
        tv_pAddFavoriteSnackbar.setTextColor(context.getResources().getColor(R.color.textColorDark));
        tv_pAddFavoriteSnackbar.setTypeface(MyApplication.font_light);

        // Changing action button text color
        TextView snackbarAction = (TextView) view_pAddFavoriteSnackbar.findViewById(android.support.design.R.id.snackbar_action);
        snackbarAction.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
        snackbarAction.setTypeface(MyApplication.font_regular);

        pAddFavoriteSnackbar.show();
    }

    /**
     * True only when controller type "32" is in MyApplication.controllers, the database maps it to
     * a menu id, and that menu entry exists. The first failing check returns false.
     */
    public static boolean checkIfHasLoyaltyMenuActive() {
        if (!MyApplication.controllers.contains("32")) {
            return false;
        }

        String menuId = MyApplication.db.getMenuIdByControllerTypeId("32");
        if (TextUtils.isEmpty(menuId)) {
            return false;
        }

        return MyApplication.db.getMenuEntryById(menuId) != null;
    }


    /**
     * Snackbar for a denied permission. Codes 2 to 5 pick a message for location, audio recording,
     * camera or calendar, and any other code keeps the generic text. Its action opens the system
     * settings page for this app, where the user can grant the permission.
     */
    public static void showSnackPermission(final AppCompatActivity activity, int permission) {
        Context context = activity.getApplicationContext();
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) activity.findViewById(R.id.cl_coordinator);

        String permissionNoPermission = context.getResources().getText(R.string.sb_no_permission).toString();

        switch (permission) {
            case 2:
                permissionNoPermission = context.getResources().getText(R.string.sb_no_permission_access_location).toString();
                break;
            case 3:
                permissionNoPermission = context.getResources().getText(R.string.sb_no_permission_record_audio).toString();
                break;
            case 4:
                permissionNoPermission = context.getResources().getText(R.string.sb_no_permission_camera).toString();
                break;
            case 5:
                permissionNoPermission = context.getResources().getText(R.string.sb_no_permission_calendar).toString();
                break;
            default:
                break;
        }

        Snackbar pAddFavoriteSnackbar = Snackbar
                .make(coordinatorLayout, permissionNoPermission, Snackbar.LENGTH_LONG)
                .setAction(context.getResources().getText(R.string.action_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Abrir los ajustes de la aplicacion
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI with the
                        // app's own package name to open this app's page.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                });

        // Changing message text color
        View view_pAddFavoriteSnackbar = pAddFavoriteSnackbar.getView();
        view_pAddFavoriteSnackbar.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        TextView tv_pAddFavoriteSnackbar = (TextView) view_pAddFavoriteSnackbar.findViewById(android.support.design.R.id.snackbar_text);
        tv_pAddFavoriteSnackbar.setTextColor(context.getResources().getColor(R.color.textColorDark));
        tv_pAddFavoriteSnackbar.setTypeface(MyApplication.font_light);

        // Changing action button text color
        TextView snackbarAction = (TextView) view_pAddFavoriteSnackbar.findViewById(android.support.design.R.id.snackbar_action);
        snackbarAction.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
        snackbarAction.setTypeface(MyApplication.font_regular);

        pAddFavoriteSnackbar.show();
    }

    /**
     * Plain styled snackbar with no action. The action view is still styled but stays hidden while
     * no action is set.
     */
    public static void showSnackInfo(AppCompatActivity activity, String msg) {
        Context context = activity.getApplicationContext();
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) activity.findViewById(R.id.cl_coordinator);

        Snackbar pAddFavoriteSnackbar = Snackbar
                .make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);

        // Changing message text color
        View view_pAddFavoriteSnackbar = pAddFavoriteSnackbar.getView();
        view_pAddFavoriteSnackbar.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        TextView tv_pAddFavoriteSnackbar = (TextView) view_pAddFavoriteSnackbar.findViewById(android.support.design.R.id.snackbar_text);
        tv_pAddFavoriteSnackbar.setTextColor(context.getResources().getColor(R.color.textColorDark));
        tv_pAddFavoriteSnackbar.setTypeface(MyApplication.font_light);

        // Changing action button text color
        TextView snackbarAction = (TextView) view_pAddFavoriteSnackbar.findViewById(android.support.design.R.id.snackbar_action);
        snackbarAction.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
        snackbarAction.setTypeface(MyApplication.font_regular);

        pAddFavoriteSnackbar.show();
    }

    /**
     * Variant of showSnackInfo that uses the city primary colour as background and colorPrimary as
     * text colour.
     */
    public static void showSnackInfoRed(AppCompatActivity activity, String msg) {
        Context context = activity.getApplicationContext();
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) activity.findViewById(R.id.cl_coordinator);

        Snackbar pAddFavoriteSnackbar = Snackbar
                .make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);

        // Changing message text color
        View view_pAddFavoriteSnackbar = pAddFavoriteSnackbar.getView();
        view_pAddFavoriteSnackbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryCity));
        TextView tv_pAddFavoriteSnackbar = (TextView) view_pAddFavoriteSnackbar.findViewById(android.support.design.R.id.snackbar_text);
        tv_pAddFavoriteSnackbar.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        tv_pAddFavoriteSnackbar.setTypeface(MyApplication.font_light);

        // Changing action button text color
        TextView snackbarAction = (TextView) view_pAddFavoriteSnackbar.findViewById(android.support.design.R.id.snackbar_action);
        snackbarAction.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
        snackbarAction.setTypeface(MyApplication.font_regular);

        pAddFavoriteSnackbar.show();
    }


    /**
     * ACTUALIZAR LA FECHA DEL ULTIMO LAST_MODIFIED
     */
    public static void saveLastModified(Context context) {
        // The stamp is the current time in GMT0, the same format the entity stamps use.
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("last_modified", getDateTodayGMT0());
        editor.apply();
    }

    /**
     * Stores the caller's stamp as is, with no validation or reformatting; getLastModified later
     * only swaps spaces for %20.
     */
    public static void saveLastModified(Context context, String nLastModifiedDate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("last_modified", nLastModifiedDate);
        editor.apply();
    }

    /**
     * Resets the global stamp to the default and clears all entity stamps. The next
     * getLastModified and getLastModifiedEntity calls then return the default stamp for
     * everything.
     */
    public static void reiniciarLastModified(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString("last_modified", "1970-12-03 00:00:00");
        editor.apply();

        reiniciarLastModifiedEntities(context);
    }

    /**
     * Tooltip flags live in their own preferences file, keyed by the caller's string, so
     * resetTooltips can drop them all with one clear().
     */
    public static void saveTooltip(Context context, String keyPreferences, boolean showed) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_tooltip_done", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(keyPreferences, showed);
        editor.apply();
    }

    /**
     * An unknown key reads as false: a tooltip never recorded counts as not yet shown.
     */
    public static boolean readTooltip(Context context, String keyPreferences) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_tooltip_done", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(keyPreferences, false);
    }

    /**
     * Resetea todas las preferencias de tooltips
     */
    public static void resetTooltips(Context context) {
        // Clearing this file, plus resetting the separate payments flag below, makes every tooltip
        // count as unseen again.
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferences_tooltip_done", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();

        // The payments tooltip flag is kept in "preferences_payments", which the clear() above
        // does not reach.
        SharedPreferences pref = context.getSharedPreferences("preferences_payments", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean("preferences_payments_tooltip_shown", false);
        editor.apply();
    }

    /**
     * Delegates to UUIDHelper.id with the application context. setHeaders sends the result as the
     * Device-UUID header.
     */
    public static String getDeviceId(MyApplication context) {
        return UUIDHelper.id(context.getApplicationContext());
    }

    public static void changeToolbarTitle(final Context context) {
        changeToolbarTitle(context, null);
    }

    /**
     * With a null or empty title, the toolbar shows the upper-cased menu name of
     * MyApplication.application_menu_entry_selected; if that name is empty, the toolbar keeps its
     * current text. A null context returns before MyApplication.toolbar_title is touched.
     */
    public static void changeToolbarTitle(final Context context, final String title) {
        if (context == null) return;
        if (TextUtils.isEmpty(title)) {
            String currentTitle = MyApplication.db.getMenuName(MyApplication.application_menu_entry_selected);
            if (!TextUtils.isEmpty(currentTitle))
                MyApplication.toolbar_title.setText(currentTitle.toUpperCase(Locale.getDefault()));
        } else {
            MyApplication.toolbar_title.setText(title.toUpperCase(Locale.getDefault()));
        }
    }

    /**
     * Returns true when the permission is already granted. Otherwise it starts the system request
     * and returns false. The answer arrives later in the activity's onRequestPermissionsResult
     * with id as the request code, so callers must resume their work there.
     */
    public static boolean checkPermission(Activity context, String permission, int id) {
        if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[]{permission}, id);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fragment variant: the request goes through the fragment, so the fragment's own
     * onRequestPermissionsResult receives id. A null or detached fragment returns true without
     * checking or requesting anything.
     */
    public static boolean checkPermissionFragment(Fragment context, String permission, int id) {
        if (context == null || context.getContext() == null)
            return true;
        if (ContextCompat.checkSelfPermission(context.getContext(), permission)
                != PackageManager.PERMISSION_GRANTED) {
            context.requestPermissions(
                    new String[]{permission}, id);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the MD5 digest of the string's bytes, in the platform default charset, as 32
     * lower-case hex characters. If hashing fails, the result is null; a null argument throws
     * inside the try and also yields null.
     */
    public static String encriptarMD5(String string) {
        String numero = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(string.getBytes());
            byte[] hash = digest.digest();
            int len = hash.length;
            // Each byte gives two hex characters, so the builder is sized to twice the digest
            // length.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Masking before shifting keeps negative bytes in 0..15, and each byte yields two
                // digits: 0xAB gives "ab" and 0x05 gives "05" rather than "5".
                sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            numero = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return numero;
    }

    /**
     * Day of month without a leading zero. The input is read as GMT0 and formatted in the device
     * zone, so near midnight the day can differ from the one written in the string.
     */
    public static String getDayLongDate(String _date) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        try {
            date = sdf.parse(_date);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        SimpleDateFormat _sdf = new SimpleDateFormat("d", Locale.getDefault());
        String day = _sdf.format(date.getTime());
        return day;
    }

    /**
     * Converts a GMT0 "yyyy-MM-dd HH:mm:ss" string into the same format in the device zone. On a
     * device two hours ahead of GMT0, 12:00:00 becomes 14:00:00.
     */
    public static String getLocaleDateFromGMT0(String _date) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        try {
            date = sdf.parse(_date);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = _sdf.format(date.getTime());
        return dateStr;
    }

    /**
     * Full month name in the default locale, after the same GMT0-to-device-zone conversion as
     * getLocaleDateFromGMT0.
     */
    public static String getMonthLongDate(String _date) {
        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        try {
            date = sdf.parse(_date);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        SimpleDateFormat _sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
        String month = _sdf.format(date.getTime());

        return (month);
    }

    /**
     * Local "HH:mm" of a GMT0 timestamp. getEventFormatedDay appends it to its "today at" and
     * "tomorrow at" texts.
     */
    public static String getHourDate(String _date) {
        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        try {
            date = sdf.parse(_date);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        SimpleDateFormat _sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        return _sdf.format(date.getTime());
    }

    /**
     * Date part "yyyy-MM-dd" in the device zone; the time of day is dropped after the zone
     * conversion.
     */
    public static String getOnlyDate(String _date) {
        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        try {
            date = sdf.parse(_date);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String _ndate = _sdf.format(date.getTime());

        return _ndate;
    }


    /**
     * Current instant as "yyyy-MM-dd HH:mm:ss" in GMT0. saveLastModified, saveLastModifiedEntity
     * and getRouteJson write this format, and the GMT0 parsers here expect it.
     */
    public static String getDateTodayGMT0() {
        Calendar c = Calendar.getInstance(Locale.getDefault());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        String sysDate = sdf.format(c.getTime());
        Log.e("Date update", sysDate);
        return sysDate;
    }


    /**
     * Relative text between the given GMT0 time and now, with minute resolution (60000 ms). For
     * spans beyond what DateUtils expresses relatively, the date and year are shown. Returns null
     * when the string cannot be parsed.
     */
    public static String getTimeToGMT0(String _date) {
        Date date = null;
        Calendar c = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        try {
            date = sdf.parse(_date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // Changing the calendar's zone does not change its instant, so the comparison is still
        // against the current moment.
        c.setTimeZone(TimeZone.getTimeZone("GMT0"));

        return DateUtils.getRelativeTimeSpanString(date.getTime(), c.getTimeInMillis(), 60000L,
                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR).toString();
    }

    /**
     * Short remaining-time label until a GMT0 date. If at least one day remains, it shows whole
     * days alone; otherwise it shows hours and zero-padded minutes. Example: 1 h 5 min ahead gives
     * "1" + hours + " " + "05" + mins, with unit texts from resources. 3 days ahead gives "3" +
     * date_days, and a past date gives "0" + mins.
     */
    public static String getTimeToGMT0HHmm(Context context, String _date) {
        Date date = null;
        Date date2 = null;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sd.setTimeZone(TimeZone.getTimeZone("GMT0"));
        Calendar c2 = Calendar.getInstance(Locale.getDefault());
        c2.setTimeZone(TimeZone.getTimeZone("GMT0"));

        // Now is formatted and re-parsed, which drops its milliseconds, so both instants are whole
        // seconds.
        String sysDate2 = sd.format(c2.getTime());

        try {
            date2 = sd.parse(sysDate2);
            date = sd.parse(_date);

        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        c.setTimeInMillis(date.getTime() - date2.getTime());

        long diff = date.getTime() - date2.getTime();

        // Splits the difference into days, hours, minutes and seconds by dividing by each unit's
        // milliseconds and subtracting what was taken.
        long diffDays = diff / (24 * 60 * 60 * 1000);
        diff -= diffDays * (24 * 60 * 60 * 1000);
        long diffHours = diff / (60 * 60 * 1000);
        diff -= diffHours * (60 * 60 * 1000);
        long diffMinutes = diff / (60 * 1000);
        diff -= diffMinutes * (60 * 1000);
        long diffSeconds = diff / 1000;

        String diaDiff = "";
        String horaDiff = "";
        String separa = "";
        String minutoDiff = "";

        if (diffDays > 0) {
            diaDiff = diffDays + context.getString(R.string.date_days);
        }
        // Hours are shown only when no day part was produced, and the separating space only when
        // hours were shown.
        if (TextUtils.isEmpty(diaDiff)) {
            if (diffHours > 0) {
                horaDiff = diffHours + context.getString(R.string.hours);
            }
        }
        if (TextUtils.isEmpty(horaDiff))
            separa = "";
        else
            separa = " ";
        // Minutes appear only without a day part. Values 1 to 9 get a leading zero, and zero or
        // negative minutes show as "0".
        if (TextUtils.isEmpty(diaDiff)) {
            if (diffMinutes > 0 && diffMinutes < 10) {
                minutoDiff = "0" + diffMinutes + context.getString(R.string.mins);
            } else if (diffMinutes > 0) {
                minutoDiff = diffMinutes + context.getString(R.string.mins);
            } else {
                minutoDiff = "0" + context.getString(R.string.mins);
            }
        }

        return diaDiff + horaDiff + separa + minutoDiff;
    }

    /**
     * True when the GMT0 date lies more than one hour (3600000 ms) after now. Exactly one hour,
     * past dates and unparseable strings give false.
     */
    public static boolean getTimeToGMT0MoreThanHour(String _date) {
        Date date = null;
        Calendar c = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        try {
            date = sdf.parse(_date);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        c.setTimeZone(TimeZone.getTimeZone("GMT0"));

        long diff = date.getTime() - c.getTimeInMillis();

        return diff > 3600000;
    }


    /**
     * LANZAR ANIMACION icono pulsado
     */
    public static void animaIcono(Context context, final ImageView iconView) {
        // Plays the press animation, then starts the return animation on the same icon from the
        // press animation's end listener. Both animations come from the app's anim resources.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.click_image);
        final Animation click_image_return = AnimationUtils.loadAnimation(context, R.anim.click_image_return);

        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                iconView.startAnimation(click_image_return);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });
        iconView.startAnimation(animation);
        // The return listener is attached after the first animation starts. This order is fine
        // because the return animation only starts when the first one ends.
        click_image_return.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Same press-and-return sequence as animaIcono, applied to a whole ViewGroup.
     */
    public static void animaGroup(Context context, final ViewGroup viewgroup) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.click_image);
        final Animation click_image_return = AnimationUtils.loadAnimation(context, R.anim.click_image_return);

        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                viewgroup.startAnimation(click_image_return);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });
        viewgroup.startAnimation(animation);
        click_image_return.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Loops the press and return animations at 500 ms each, with each end listener starting the
     * other one. Nothing in this method ends the cycle.
     */
    public static void animaIconoInfinite(Context context, final ImageView iconView) {
        final Animation click_image = AnimationUtils.loadAnimation(context, R.anim.click_image);
        click_image.setDuration(500);
        final Animation click_image_return = AnimationUtils.loadAnimation(context, R.anim.click_image_return);
        click_image_return.setDuration(500);

        click_image.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                iconView.startAnimation(click_image_return);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });
        iconView.startAnimation(click_image);
        click_image_return.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                iconView.startAnimation(click_image);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * Decodes the bytes into a full-size Bitmap with default options. BitmapFactory returns null
     * for data it cannot decode, and any exception, such as one from a null array, is caught and
     * also yields null.
     */
    public static Bitmap getBitmap(Context context, byte[] bytes) {
        try {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, new BitmapFactory.Options());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * True once the current time is strictly after the GMT0 end time. Now is cut to whole seconds
     * by the format-and-parse round trip, so the end second itself still counts as not passed.
     */
    public static boolean isStarted(String _endtime) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeZone(TimeZone.getTimeZone("GMT0"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date enddate = null;
        Date date = null;
        String sysDate = sdf.format(c.getTime());

        try {
            enddate = sdf.parse(_endtime);
            date = sdf.parse(sysDate);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        long diff = date.getTime() - enddate.getTime();

        return diff > 0;
    }

    /**
     * Countdown until a GMT0 end time, written into four TextViews and returned joined. Hours,
     * minutes and seconds are padded to two digits; days are not. Example: 1 day 2 h 3 min 4 s
     * gives "1d", "02h", "03m", "04s" and "1d02h03m04s". Once the end has passed, every part is
     * non-positive, and the result is "0d00h00m00s".
     */
    public static String getTiempoHastaFin(final String _fecha_fin, final TextView txtDia, final TextView txtHora, final TextView txtMin, final TextView txtSeg) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        Date start = null;
        Calendar c2 = Calendar.getInstance(Locale.getDefault());
        c2.setTimeZone(TimeZone.getTimeZone("GMT0"));

        String sysDate2 = sdf.format(c2.getTime());
        Date end = null;
        try {
            end = sdf.parse(sysDate2);
            start = sdf.parse(_fecha_fin);
        } catch (ParseException e) {
            start = null;
            e.printStackTrace();
        }

        c.setTimeInMillis(start.getTime() - end.getTime());

        long diff = start.getTime() - end.getTime();

        // Whole days are taken first, then the remainder is split into hours, minutes and seconds,
        // so hours never exceed 23.
        long diffDays = diff / (24 * 60 * 60 * 1000);
        diff -= diffDays * (24 * 60 * 60 * 1000);
        long diffHours = diff / (60 * 60 * 1000);
        diff -= diffHours * (60 * 60 * 1000);
        long diffMinutes = diff / (60 * 1000);
        diff -= diffMinutes * (60 * 1000);
        long diffSeconds = diff / 1000;

        String diaDiff = "";
        String horaDiff = "";
        String minutoDiff = "";
        String segDiff = "";

        if (diffDays > 0) {
            diaDiff = diffDays + "d";
        } else {
            diaDiff = "0d";
        }


        if (diffHours > 0) {
            if (diffHours < 10) {
                horaDiff = "0" + diffHours + "h";
            } else {
                horaDiff = diffHours + "h";
            }
        } else {
            horaDiff = "00h";
        }


        if (diffMinutes > 0) {
            if (diffMinutes < 10) {
                minutoDiff = "0" + diffMinutes + "m";
            } else {
                minutoDiff = diffMinutes + "m";
            }
        } else {
            minutoDiff = "00m";
        }

        if (diffSeconds > 0) {
            if (diffSeconds < 10) {
                segDiff = "0" + diffSeconds + "s";
            } else {
                segDiff = diffSeconds + "s";
            }
        } else {
            segDiff = "00s";
        }
        txtDia.setText(diaDiff);
        txtHora.setText(horaDiff);
        txtMin.setText(minutoDiff);
        txtSeg.setText(segDiff);

        return diaDiff + horaDiff + minutoDiff + segDiff;
    }

    /**
     * Same countdown logic as getTiempoHastaFin, aimed at a start time instead of an end time.
     */
    public static String getTiempoHastaInicio(final String _fecha_ini, final TextView txtDia, final TextView txtHora, final TextView txtMin, final TextView txtSeg) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        Date start = null;
        Calendar c2 = Calendar.getInstance(Locale.getDefault());
        c2.setTimeZone(TimeZone.getTimeZone("GMT0"));

        String sysDate2 = sdf.format(c2.getTime());
        Date end = null;
        try {
            end = sdf.parse(sysDate2);
            start = sdf.parse(_fecha_ini);
        } catch (ParseException e) {
            start = null;
            e.printStackTrace();
        }

        c.setTimeInMillis(start.getTime() - end.getTime());

        long diff = start.getTime() - end.getTime();

        long diffDays = diff / (24 * 60 * 60 * 1000);
        diff -= diffDays * (24 * 60 * 60 * 1000);
        long diffHours = diff / (60 * 60 * 1000);
        diff -= diffHours * (60 * 60 * 1000);
        long diffMinutes = diff / (60 * 1000);
        diff -= diffMinutes * (60 * 1000);
        long diffSeconds = diff / 1000;

        String diaDiff = "";
        String horaDiff = "";
        String minutoDiff = "";
        String segDiff = "";

        if (diffDays > 0) {
            diaDiff = diffDays + "d";
        } else {
            diaDiff = "0d";
        }


        if (diffHours > 0) {
            if (diffHours < 10) {
                horaDiff = "0" + diffHours + "h";
            } else {
                horaDiff = diffHours + "h";
            }
        } else {
            horaDiff = "00h";
        }


        if (diffMinutes > 0) {
            if (diffMinutes < 10) {
                minutoDiff = "0" + diffMinutes + "m";
            } else {
                minutoDiff = diffMinutes + "m";
            }
        } else {
            minutoDiff = "00m";
        }

        if (diffSeconds > 0) {
            if (diffSeconds < 10) {
                segDiff = "0" + diffSeconds + "s";
            } else {
                segDiff = diffSeconds + "s";
            }
        } else {
            segDiff = "00s";
        }
        txtDia.setText(diaDiff);
        txtHora.setText(horaDiff);
        txtMin.setText(minutoDiff);
        txtSeg.setText(segDiff);

        return diaDiff + horaDiff + minutoDiff + segDiff;
    }


    /**
     * Milliseconds since the epoch of a GMT0 "yyyy-MM-dd HH:mm:ss" string, or 0 when it cannot be
     * parsed. Callers can test for 0 instead of catching an exception.
     */
    public static long getTimeInMillisDate(final String start) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        Date date = null;
        Calendar c = Calendar.getInstance();

        try {
            date = sdf.parse(start);


        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        if (date != null) {
            c.setTime(date);
            return c.getTimeInMillis();
        } else
            return 0;
    }

    /**
     * Whole calendar days from the given GMT0 timestamp until today, with both taken as dates in
     * the device zone. The result is positive for past days, 0 for today and -1 for tomorrow. A
     * null argument also returns -1.
     */
    public static int getDaysDifference(String _fecha) {
        if (_fecha != null) {
            Date start = null;
            Date end = null;
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTimeZone(TimeZone.getTimeZone("GMT0"));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));

            try {
                start = simpleDateFormat.parse(_fecha);
                // Reformatting both instants as "yyyy-MM-dd" and parsing them back puts each at
                // local midnight, so the time of day no longer affects the count. 23:00 yesterday
                // and 01:00 today are one day apart.
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                _fecha = simpleDateFormat1.format(start.getTime());
                String fechaToday = simpleDateFormat1.format(c.getTime());

                start = simpleDateFormat1.parse(_fecha);
                end = simpleDateFormat1.parse(fechaToday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            c.setTime(end);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(start);

            long difference = c.getTimeInMillis() - c2.getTimeInMillis();

            // Integer division by a day's milliseconds truncates toward zero.
            long days = difference / (1000 * 60 * 60 * 24);
            return (int) days;
        } else {
            return -1;
        }
    }


    /**
     * Milliseconds from now until the given GMT0 timestamp, positive when it is in the future.
     * Both instants pass through a seconds-only format, so the result is a multiple of 1000. A
     * null argument returns -1.
     */
    public static long getMillisecondsDifference(String _fecha) {
        if (_fecha != null) {
            Date start = null;
            Date end = null;
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTimeZone(TimeZone.getTimeZone("GMT0"));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));

            try {
                start = simpleDateFormat.parse(_fecha);
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                _fecha = simpleDateFormat1.format(start.getTime());
                String fechaToday = simpleDateFormat1.format(c.getTime());

                start = simpleDateFormat1.parse(_fecha);
                end = simpleDateFormat1.parse(fechaToday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            c.setTime(end);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(start);

            long difference = c2.getTimeInMillis() - c.getTimeInMillis();
            return difference;
        } else {
            return -1;
        }
    }

    /**
     * Formats a millisecond count as "HH:mm:ss" in GMT0, which reads it as an elapsed duration:
     * 3723000 gives "01:02:03". Durations of a day or more wrap, so 90000000 gives "01:00:00".
     */
    public static String formatDateFromMilliseconds(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        String date = sdf.format(calendar.getTime());
        return date;
    }

    //añadido para poder mostrar dias sin contar las horas, solo dia
    public static int getDaysDifferenceWithoutHour(String _fecha) {
        // Date-only variant of getDaysDifference. The input is "yyyy-MM-dd" read in GMT0, then
        // both it and today are reduced to local dates. The result counts days from that date
        // until today, negative for future dates; null gives -1.
        if (_fecha != null) {
            Date start = null;
            Date end = null;
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTimeZone(TimeZone.getTimeZone("GMT0"));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));

            try {
                start = simpleDateFormat.parse(_fecha);
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                _fecha = simpleDateFormat1.format(start.getTime());
                String fechaToday = simpleDateFormat1.format(c.getTime());

                start = simpleDateFormat1.parse(_fecha);
                end = simpleDateFormat1.parse(fechaToday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            c.setTime(end);

            Calendar c2 = Calendar.getInstance();
            c2.setTime(start);

            long difference = c.getTimeInMillis() - c2.getTimeInMillis();

            long days = difference / (1000 * 60 * 60 * 24);
            return (int) days;
        } else {
            return -1;
        }
    }

    /**
     * Whole days from start1 to end2, both "yyyy-MM-dd" read at GMT0 midnight, so the difference
     * is an exact multiple of a day. Consecutive days give 1, and the reversed order gives -1.
     */
    public static int getDaysDifference(String start1, String end2) {
        Date start = null;
        Date end = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
            start = simpleDateFormat.parse(start1);
            end = simpleDateFormat.parse(end2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c.setTime(start);
        c2.setTime(end);
        long difference = c2.getTimeInMillis() - c.getTimeInMillis();
        long days = difference / (1000 * 60 * 60 * 24);
        return (int) days;
    }

    /**
     * Like getTimeInMillisDate, but for "yyyy-MM-dd HH:mm" strings without seconds.
     */
    public static long getTimeMillis(String start) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
        Date date = null;
        Calendar c = Calendar.getInstance();

        try {
            date = sdf.parse(start);


        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        c.setTime(date);

        return c.getTimeInMillis();
    }


    /**
     * True when the date lies at least range milliseconds in the future. With range 3600000, a
     * time 90 minutes ahead gives true and one 30 minutes ahead gives false.
     */
    public static boolean getTimeMoreThanRange(String dateString, long range) {
        Calendar c = Calendar.getInstance();
        long dateMillis = getTimeMillis(dateString);
        long cMillis = c.getTimeInMillis();

        long dif = dateMillis - cMillis;

        return dif >= range;
    }

    /**
     * Formats a GMT0 timestamp for display. A timestamp from a past day shows its numeric date and
     * time. Today, or a later day, shows the today_at text followed by the time alone. Unparseable
     * input returns "".
     */
    public static String formatFechaWSTrafficNew(Context context, String _fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;
        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }

        SimpleDateFormat sdfT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String _fechaS = "";
        if (date != null) {
            // getDaysDifference(a, b) counts days from a to b, so a positive value means the
            // timestamp's date is before today.
            int difference = getDaysDifference(sdfT.format(date.getTime()), getDateTodayOnlyDate());
            if (difference > 0) {
                _fechaS = DateUtils.formatDateTime(context,
                        date.getTime(), DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_TIME);
            } else {
                _fechaS = context.getString(R.string.today_at) + DateUtils.formatDateTime(context,
                        date.getTime(), DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_TIME);

            }
        }
        return _fechaS;
    }

    /**
     * Weekday, date and time of a GMT0 "yyyy-MM-dd HH:mm" string, with the first character
     * upper-cased because some locales write weekday names in lower case. Unparseable input
     * returns "".
     */
    public static String formatFechaEventSchedule(Context context, String _fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;
        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        String _fechaS = "";
        if (date != null) {
            _fechaS = DateUtils.formatDateTime(context,
                    date.getTime(), DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
            //Poner la primera letra en mayuscula de fecha
            _fechaS = _fechaS.substring(0, 1).toUpperCase() + _fechaS.substring(1);

        }
        return _fechaS;
    }

    /**
     * Date only, for a "yyyy-MM-dd" string read at GMT0 midnight. Unparseable input returns "".
     */
    public static String formatFechaSchedulePopup(Context context, String _fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;
        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        String _fechaS = "";
        if (date != null) {
            _fechaS = DateUtils.formatDateTime(context,
                    date.getTime(), DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE);
        }
        return _fechaS;
    }

    /**
     * Day of month without padding, while getMonth below gives the two-digit month. Both come from
     * a GMT0 timestamp shown in the device zone.
     */
    public static String getDay(String _fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;
        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("d", Locale.getDefault());
        return sdf2.format(date.getTime());
    }

    public static String getMonth(String _fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;
        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM", Locale.getDefault());

        return sdf2.format(date.getTime());
    }

    public static void showNoInfo(Context context, View rootView, int flag) {
        showNoInfo(context, rootView, flag, true);
    }

    /**
     * Shows the empty-state panel R.id.ll_no_info in rootView, sized to the screen height. flag
     * picks the icon and text: 2 no install, 3 no internet, 1 or any other value no info. With
     * styleBackground false, the panel becomes transparent and R.id.ll_main loses its background,
     * so rootView must then contain that view.
     */
    public static void showNoInfo(Context context, View rootView, int flag, boolean styleBackground) {
        TextView tv_no_info = (TextView) rootView.findViewById(R.id.tv_no_info);
        LinearLayout ll_no_info = (LinearLayout) rootView.findViewById(R.id.ll_no_info);
        ImageView iv_no_info = (ImageView) rootView.findViewById(R.id.iv_no_info);
        if (!styleBackground) {
            LinearLayout ll_main = (LinearLayout) rootView.findViewById(R.id.ll_main);
            ll_no_info.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            // setBackground exists only from API 16; older versions use the deprecated
            // setBackgroundDrawable. Both are passed null to remove the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ll_main.setBackground(null);
            } else {
                ll_main.setBackgroundDrawable(null);
            }
        }

        // Screen height in pixels, written straight into the panel's layout params so the panel
        // takes the full display height.
        int height = context.getResources().getDisplayMetrics().heightPixels;

        ll_no_info.getLayoutParams().height = height;
        ll_no_info.setVisibility(View.VISIBLE);
        tv_no_info.setTypeface(MyApplication.font_light);

        switch (flag) {
            case 1:
                iv_no_info.setImageResource(R.drawable.icono_no_info);
                tv_no_info.setText(R.string.no_info);
                break;
            case 2:
                iv_no_info.setImageResource(R.drawable.icono_no_install);
                tv_no_info.setText(R.string.no_install);
                break;
            case 3:
                iv_no_info.setImageResource(R.drawable.icono_no_internet);
                tv_no_info.setText(R.string.no_internet);
                break;
            default:
                iv_no_info.setImageResource(R.drawable.icono_no_info);
                tv_no_info.setText(R.string.no_info);
                break;
        }
    }

    /**
     * Same flag mapping as showNoInfo, but the panel keeps its layout height and background.
     */
    public static void showNoInfoDeals(Context context, View rootView, int flag) {
        TextView tv_no_info = (TextView) rootView.findViewById(R.id.tv_no_info);
        LinearLayout ll_no_info = (LinearLayout) rootView.findViewById(R.id.ll_no_info);
        ImageView iv_no_info = (ImageView) rootView.findViewById(R.id.iv_no_info);

        ll_no_info.setVisibility(View.VISIBLE);
        tv_no_info.setTypeface(MyApplication.font_light);

        switch (flag) {
            case 1:
                iv_no_info.setImageResource(R.drawable.icono_no_info);
                tv_no_info.setText(R.string.no_info);
                break;
            case 2:
                iv_no_info.setImageResource(R.drawable.icono_no_install);
                tv_no_info.setText(R.string.no_install);
                break;
            case 3:
                iv_no_info.setImageResource(R.drawable.icono_no_internet);
                tv_no_info.setText(R.string.no_internet);
                break;
            default:
                iv_no_info.setImageResource(R.drawable.icono_no_info);
                tv_no_info.setText(R.string.no_info);
                break;
        }
    }


    /**
     * Hides the panel with GONE, so it no longer takes layout space.
     */
    public static void hideNoInfo(Context context, View rootView) {
        LinearLayout ll_no_info = (LinearLayout) rootView.findViewById(R.id.ll_no_info);
        ll_no_info.setVisibility(View.GONE);
    }

    /**
     * Variant with a retry button. For flag 2 it also hides the action bar, goes full screen,
     * locks the navigation drawer closed and shows R.id.btn_reintentar. The activity must be a
     * MainActivity for that case, and classToGo is the activity started on retry.
     */
    public static void showNoInfo(final Activity activity, final View rootView, int flag, final Class classToGo) {
        final Context context = activity.getApplicationContext();
        TextView tv_no_info = (TextView) rootView.findViewById(R.id.tv_no_info);
        LinearLayout ll_no_info = (LinearLayout) rootView.findViewById(R.id.ll_no_info);
        ImageView iv_no_info = (ImageView) rootView.findViewById(R.id.iv_no_info);
        Button btn_reintentar = (Button) rootView.findViewById(R.id.btn_reintentar);
        btn_reintentar.setTypeface(MyApplication.font_light);

        int height = context.getResources().getDisplayMetrics().heightPixels;
        ll_no_info.getLayoutParams().height = height;
        ll_no_info.setVisibility(View.VISIBLE);
        tv_no_info.setTypeface(MyApplication.font_light);

        switch (flag) {
            case 1:
                iv_no_info.setImageResource(R.drawable.icono_no_info);
                tv_no_info.setText(R.string.no_info);
                break;
            case 2:
                iv_no_info.setImageResource(R.drawable.icono_no_install);
                tv_no_info.setText(R.string.no_install);
                //REINICIAR LA APP SI NO HAY DATOS
                ((MainActivity) activity).getSupportActionBar().hide();
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                btn_reintentar.setVisibility(View.VISIBLE);
                btn_reintentar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resetting the sync stamps before relaunching makes the restarted screen
                        // fetch with the default stamp instead of the last saved one.
                        Methods.reiniciarLastModified(context);
                        Intent i = new Intent(activity, classToGo);
                        // CLEAR_TOP removes any activities above an existing instance of
                        // classToGo. NO_ANIMATION plus the fade transition below replaces the
                        // default animation.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(i);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
                break;
            case 3:
                iv_no_info.setImageResource(R.drawable.icono_no_internet);
                tv_no_info.setText(R.string.no_internet);
                break;
            default:
                iv_no_info.setImageResource(R.drawable.icono_no_info);
                tv_no_info.setText(R.string.no_info);
                break;
        }
    }


    /**
     * True as soon as any network reported by ConnectivityManager is in the CONNECTED state; a
     * missing service or a null list gives false. It reports a link, not that a given server is
     * reachable.
     */
    public static boolean checkConnection(Context context) {
        boolean connected = false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();  // conMgr.getAllNetworkInfo() is deprecated !
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        break;
                    }
                    connected = false;
                }
            }
        }
        return connected;
    }

    /**
     * Draws white text centred over a copy of the drawable and returns the new bitmap; a null
     * context returns null. Text starts at 11 dp and drops to 7 dp when it would reach the canvas
     * width minus 4 px. It is not wrapped or cut.
     */
    public static Bitmap writeTextOnDrawable(Context context, int drawableId, String text) {
        if (context != null) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), drawableId)
                    .copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            paint.setStyle(Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTypeface(MyApplication.font_regular);
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(convertToPixels(context, 11));
            Rect textRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), textRect);
            Canvas canvas = new Canvas(bm);

            if (textRect.width() >= (canvas.getWidth() - 4)) {
                paint.setTextSize(convertToPixels(context, 7));
            }
            // With centre alignment, x is the text's midpoint, 2 px left of the canvas centre.
            int xPos = (canvas.getWidth() / 2) - 2;
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down and centres the glyphs vertically. Example: height 40, ascent -10 and descent 3
            // give 20 - (-3.5) = 23.5, truncated to 23.
            int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
            canvas.drawText(text, xPos, yPos, paint);

            return bm;
        } else {
            return null;
        }
    }

    /**
     * Converts dp to pixels, rounding half up. At density 1.5, 11 dp is 16.5 px, and adding 0.5
     * before truncation gives 17.
     */
    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        return (int) ((nDP * conversionScale) + 0.5f);
    }

    /**
     * Gives the dialog a transparent window background and tints R.id.iv_escudo's drawable with
     * the city primary colour. SRC_ATOP keeps the drawable's shape and replaces its colour. It
     * also sets the app-name font. The dialog's layout must contain both views; a null dialog is
     * ignored.
     */
    public static void styleHeaderDialog(Context context, final Dialog dialog) {
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView tv_etiq_app_name = (TextView) dialog.findViewById(R.id.tv_etiq_app_name);
            ImageView iv_escudo_city = (ImageView) dialog.findViewById(R.id.iv_escudo);

            iv_escudo_city.getDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

            tv_etiq_app_name.setTypeface(MyApplication.font_regular);
        }
    }

    /**
     * Context-free empty-state variant with the same flag mapping. Like showNoInfoDeals, it leaves
     * the panel's height alone.
     */
    public static void showNoInfo(View rootView, int flag) {
        TextView tv_no_info = (TextView) rootView.findViewById(R.id.tv_no_info);
        LinearLayout ll_no_info = (LinearLayout) rootView.findViewById(R.id.ll_no_info);
        ImageView iv_no_info = (ImageView) rootView.findViewById(R.id.iv_no_info);

        ll_no_info.setVisibility(View.VISIBLE);
        tv_no_info.setTypeface(MyApplication.font_light);

        switch (flag) {
            case 1:
                iv_no_info.setImageResource(R.drawable.icono_no_info);
                tv_no_info.setText(R.string.no_info);
                break;
            case 2:
                iv_no_info.setImageResource(R.drawable.icono_no_install);
                tv_no_info.setText(R.string.no_install);
                break;
            case 3:
                iv_no_info.setImageResource(R.drawable.icono_no_internet);
                tv_no_info.setText(R.string.no_internet);
                break;
            default:
                iv_no_info.setImageResource(R.drawable.icono_no_info);
                tv_no_info.setText(R.string.no_info);
                break;
        }
    }

    /**
     * Shows the panel and sets its font only; the icon and text stay as the layout defines them.
     */
    public static void showNoInfoFront(View rootView, int flag) {
        TextView tv_no_info = (TextView) rootView.findViewById(R.id.tv_no_info);
        LinearLayout ll_no_info = (LinearLayout) rootView.findViewById(R.id.ll_no_info);

        ll_no_info.setVisibility(View.VISIBLE);
        tv_no_info.setTypeface(MyApplication.font_light);
    }

    /**
     * Weekday and date of a GMT0 timestamp, with the first letter upper-cased. The year is added
     * only when getYear finds it differs from the current year.
     */
    public static String formatFechaSinHora(Context context, String _fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;
        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        String _fechaS = "";
        int flag = 0;

        if (getYear(_fecha).equalsIgnoreCase(getYear())) {
            flag = DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        } else {
            flag = DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
        }
        if (date != null) {
            _fechaS = DateUtils.formatDateTime(context,
                    date.getTime(), flag);
            //Poner la primera letra en mayuscula de fecha
            _fechaS = _fechaS.substring(0, 1).toUpperCase() + _fechaS.substring(1);

        }
        return _fechaS;
    }


    /**
     * Date of a GMT0 timestamp without weekday. The year is added only when it is not the current
     * one.
     */
    public static String formatFechaNotice(Context context, String _fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;
        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        String _fechaS = "";
        int flag = 0;

        if (getYear(_fecha).equalsIgnoreCase(getYear())) {
            flag = DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE;
        } else {
            flag = DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        }
        if (date != null) {
            _fechaS = DateUtils.formatDateTime(context,
                    date.getTime(), flag);
        }
        return _fechaS;
    }


    /**
     * Weekday and date, plus time unless withoutTime is true. The year flag is OR-ed in only for
     * other years, and the result is capitalised like formatFechaSinHora.
     */
    public static String formatFechaSinHoraEvent(Context context, String _fecha, boolean withoutTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;
        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        String _fechaS = "";
        int flag = 0;
        if (withoutTime)
            flag = DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        else
            flag = DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;

        if (!getYear(_fecha).equalsIgnoreCase(getYear())) {
            flag |= DateUtils.FORMAT_SHOW_YEAR;
        }
        if (date != null) {
            _fechaS = DateUtils.formatDateTime(context,
                    date.getTime(), flag);
            //Poner la primera letra en mayuscula de fecha
            _fechaS = _fechaS.substring(0, 1).toUpperCase() + _fechaS.substring(1);

        }
        return _fechaS;
    }


    /**
     * Builds an event's date label from GMT0 start and end strings. sameStart and sameEnd choose
     * between the plain today and tomorrow texts and the variants with an hour. They also become
     * the withoutTime switch of formatFechaSinHoraEvent.
     */
    public static String getEventFormatedDay(Context context, String startDate, String endDate, boolean sameStart, boolean sameEnd) {
        String txtDate = "";
        // differenceStart begins as days from start until today: 0 if it starts today, -1
        // tomorrow, positive if it has begun. For a multi-day event it is replaced by the absolute
        // days between today and the end. An event from three days ago to two days ahead gets |-2|
        // = 2 and takes the "ends on" branch.
        int differenceStart = getDaysDifference(startDate);
        int differenceEnd = getDaysDifference(startDate, endDate);
        if (differenceEnd != 0) {
            differenceStart = Math.abs(getDaysDifference(endDate));
        }
        // Here the label describes the end: -1 gives ends tomorrow, 0 gives ends today, and any
        // other value gives the formatted end date.
        if (differenceStart > 0) {
            int differenceEndToday = getDaysDifference(endDate);
            if (differenceEndToday == -1) {
                txtDate = context.getString(R.string.event_ends_tomorrow);
            } else if (differenceEndToday == 0) {
                txtDate = context.getString(R.string.event_ends_today);
            } else {
                txtDate = context.getString(R.string.event_ends_on) + formatFechaSinHoraEvent(context, endDate, sameEnd);
            }
        } else if (differenceStart == 0) {
            // For an event today, both flags give the bare "today" text, sameStart alone adds the
            // end hour, and otherwise the start hour is shown.
            if (sameStart && sameEnd)
                txtDate = context.getString(R.string.event_today);
            else if (sameStart)
                txtDate = context.getString(R.string.event_ends_today_at) + getHourDate(endDate);
            else
                txtDate = context.getString(R.string.event_today_at) + getHourDate(startDate);
        } else if (differenceStart == -1) {
            // The same three-way choice for an event tomorrow.
            if (sameStart && sameEnd)
                txtDate = context.getString(R.string.event_tomorrow);
            else if (sameStart)
                txtDate = context.getString(R.string.event_ends_tomorrow_at) + getHourDate(endDate);
            else
                txtDate = context.getString(R.string.event_tomorrow_at) + getHourDate(startDate);
        } else {
            // Events two or more days ahead show the formatted start date.
            txtDate = formatFechaSinHoraEvent(context, startDate, sameStart);
        }
        return txtDate;
    }

    /**
     * Four-digit year of a GMT0 timestamp in the device zone. The formatters above compare it as
     * text with getYear().
     */
    public static String getYear(String _fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;
        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy", Locale.getDefault());

        return sdf2.format(date.getTime());
    }

    /**
     * Weekday, date and year of a GMT0 timestamp, capitalised. Unparseable input returns "".
     */
    public static String formatFechaWithYear(Context context, String _fecha) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;
        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        String _fechaS = "";
        if (date != null) {
            _fechaS = DateUtils.formatDateTime(context,
                    date.getTime(), DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
            //Poner la primera letra en mayuscula de fecha
            _fechaS = _fechaS.substring(0, 1).toUpperCase() + _fechaS.substring(1);

        }
        return _fechaS;
    }

    /**
     * Re-renders a GMT0 timestamp in the device zone as day, month and four-digit year separated
     * by dots, with day and month padded to two digits.
     */
    public static String formatDateFicha(String _fecha) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;

        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        return StringUtils.capitalize(sdf2.format(date.getTime()));

    }

    /**
     * Determines if the sport card is still valid.
     *
     * @param date Expiration date.
     * @return True if the card is valid, false otherwise.
     */
    public static boolean isValidExpirationDateSportCard(String date) {
        // The expiration is expected in the "yyyy-MM-dd HH:mm:ss" GMT0 form produced by
        // formatExpirationDateSportCard. It counts as valid when it is at least one second after
        // now. Empty or null input is invalid.
        if (!TextUtils.isEmpty(date)) {
            long milliseconds = getMillisecondsDifference(date);
            return milliseconds > 0;
        }
        return false;
    }

    /**
     * Formats the expiration date from the sport card.
     *
     * @param date Date of expiration from sport card profile.
     * @return String representation of the date in format "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatExpirationDateSportCard(String date) {
        if (!TextUtils.isEmpty(date)) {
            // The Z in the incoming pattern expects an RFC 822 offset such as +0000. The output
            // pattern drops the offset and renders the instant in GMT0.
            SimpleDateFormat sdfIncomingDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            sdfIncomingDate.setTimeZone(TimeZone.getTimeZone("GMT0"));
            Date dateOfExpiration = null;
            try {
                dateOfExpiration = sdfIncomingDate.parse(date);
            } catch (Exception e) {
                dateOfExpiration = null;
                e.printStackTrace();
            }
            SimpleDateFormat sdfOutGoingDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdfOutGoingDate.setTimeZone(TimeZone.getTimeZone("GMT0"));
            String expirationDate = sdfOutGoingDate.format(dateOfExpiration.getTime());
            Log.e("ExpirationDate", expirationDate);
            return expirationDate;
        } else {
            return "";
        }
    }

    /**
     * A birthdate "yyyy-MM-dd" read at GMT0 midnight, rendered as "dd.MM.yyyy" in the device zone.
     * On devices west of GMT0 this shows the previous day.
     */
    public static String formatDateBirthdate(String _fecha) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;

        try {
            date = sdf.parse(_fecha);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        return StringUtils.capitalize(sdf2.format(date.getTime()));

    }


    /**
     * Same output as getDateTodayGMT0, without the log line: the current instant in GMT0.
     */
    public static String getDateToday() {
        Calendar c = Calendar.getInstance(Locale.getDefault());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        String sysDate = sdf.format(c.getTime());
        return sysDate;
    }

    /**
     * Today as "dd-MM-yyyy" in the device zone, unlike the GMT0 helpers around it.
     */
    public static String getDateTodayDD_MM_YYYY() {
        Calendar c = Calendar.getInstance(Locale.getDefault());

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        String sysDate = sdf.format(c.getTime());
        return sysDate;
    }


    /**
     * Today's date in GMT0, which can differ from the device's local date near midnight.
     */
    public static String getDateTodayOnlyDate() {
        Calendar c = Calendar.getInstance(Locale.getDefault());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        String sysDate = sdf.format(c.getTime());
        return sysDate;
    }

    /**
     * Current year in the device zone.
     */
    public static String getYear() {
        Calendar c = Calendar.getInstance(Locale.getDefault());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());

        String sysDate = sdf.format(c.getTime());
        return sysDate;
    }

    /**
     * Maps a wind speed to a descriptive text by checking the inclusive bands in ascending order.
     * Example: 20 falls in 19..26 and gives viento_moderado, and 105 or more gives viento_huracan.
     * A value between bands, such as 1.5, or a negative value matches no band and returns "".
     */
    public static String getViento(Context context, float windSpeek) {
        String text = "";
        if (windSpeek >= VIENTO_CALMA_MIN && windSpeek <= VIENTO_CALMA_MAX) {
            text = context.getResources().getString(R.string.viento_calma);
        } else if (windSpeek >= VIENTO_BRISA_LEVE_MIN && windSpeek <= VIENTO_BRISA_LEVE_MAX) {
            text = context.getResources().getString(R.string.viento_brisa_leve);
        } else if (windSpeek >= VIENTO_SUAVE_MIN && windSpeek <= VIENTO_SUAVE_MAX) {
            text = context.getResources().getString(R.string.viento_suave);
        } else if (windSpeek >= VIENTO_LEVE_MIN && windSpeek <= VIENTO_LEVE_MAX) {
            text = context.getResources().getString(R.string.viento_leve);
        } else if (windSpeek >= VIENTO_MODERADO_MIN && windSpeek <= VIENTO_MODERADO_MAX) {
            text = context.getResources().getString(R.string.viento_moderado);
        } else if (windSpeek >= VIENTO_REGULAR_MIN && windSpeek <= VIENTO_REGULAR_MAX) {
            text = context.getResources().getString(R.string.viento_regular);
        } else if (windSpeek >= VIENTO_FUERTE_MIN && windSpeek <= VIENTO_FUERTE_MAX) {
            text = context.getResources().getString(R.string.viento_fuerte);
        } else if (windSpeek >= VIENTO_MUY_FUERTE_MIN && windSpeek <= VIENTO_MUY_FUERTE_MAX) {
            text = context.getResources().getString(R.string.viento_muy_fuerte);
        } else if (windSpeek >= VIENTO_TEMPORAL_MIN && windSpeek <= VIENTO_TEMPORAL_MAX) {
            text = context.getResources().getString(R.string.viento_temporal);
        } else if (windSpeek >= VIENTO_TEMPORAL_FUERTE_MIN && windSpeek <= VIENTO_TEMPORAL_FUERTE_MAX) {
            text = context.getResources().getString(R.string.viento_temporal_fuerte);
        } else if (windSpeek >= VIENTO_TEMPORAL_MIN && windSpeek <= VIENTO_TEMPORAL_MAX) {
            text = context.getResources().getString(R.string.viento_temporal);
        } else if (windSpeek >= VIENTO_TEMPORAL_MUY_FUERTE_MIN && windSpeek <= VIENTO_TEMPORAL_MUY_FUERTE_MAX) {
            text = context.getResources().getString(R.string.viento_temporal_muy_fuerte);
        } else if (windSpeek >= VIENTO_TEMPESTAD_MIN && windSpeek <= VIENTO_TEMPESTAD_MAX) {
            text = context.getResources().getString(R.string.viento_tempestad);
        } else if (windSpeek >= VIENTO_HURACAN) {
            text = context.getResources().getString(R.string.viento_huracan);
        }
        return text;
    }

    /**
     * Opens the system chooser to share plain text: the title, a "see more" line with the URL, and
     * a "shared from" line with the app name. A download link is appended when one is available.
     */
    public static void shareContent(final Activity activity, final String item_title, final String item_url) {
        final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        sharingIntent.putExtra("android.intent.extra.REFERRER_NAME", activity.getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_REFERRER, activity.getResources().getString(R.string.app_name));

        // The link is the "DownloadAppRedirect" setting from the database, else
        // MyApplication.SETTING_DOWNLOAD_APP_REDIRECT_DEFAULT. An empty value leaves the download
        // paragraph out.
        String downloadAppLink = null;
        Setting setting = MyApplication.db.getSettingByKeyName("DownloadAppRedirect");

        if (setting != null) {
            downloadAppLink = setting.value;
        } else {
            downloadAppLink = MyApplication.SETTING_DOWNLOAD_APP_REDIRECT_DEFAULT;
        }

        String shareBody = item_title
                + "\n\n" + activity.getResources().getString(R.string.see_more) + " " + item_url
                + "\n\n" + activity.getString(R.string.shared_from) + activity.getResources().getString(R.string.app_name);

        if (!TextUtils.isEmpty(downloadAppLink)) {
            shareBody += "\n\n" + activity.getResources().getString(R.string.download_app) + " " + downloadAppLink;
        }
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        activity.startActivity(Intent.createChooser(sharingIntent, activity.getResources().getString(R.string.app_name)));
    }

    /**
     * Logs the event through the Firebase Analytics instance held in MyApplication, which must be
     * created before this is called.
     */
    public static void sendStatistics(String titulo, Bundle params) {
        MyApplication.mFirebaseAnalytics.logEvent(titulo, params);
    }

    /**
     * Slides the banner down from -height to its place over 500 ms. Five seconds after the slide
     * ends, it hides it with ocultarPubli, unless the banner was already hidden. clearAnimation
     * first cancels any slide still running from an earlier call.
     */
    public static void mostrarPubli(final Context context, final RelativeLayout rl_publi, final int height) {
        rl_publi.clearAnimation();
        TranslateAnimation animation_positivo = new TranslateAnimation(0, 0, -height, 0);//x de inicio, x final, y, inicio, y final 
        animation_positivo.setDuration(500);
        animation_positivo.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl_publi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The Handler is created in onAnimationEnd, which runs on the main thread. The
                // sleep happens on a background thread, and the posted hide runs back on the UI
                // thread.
                final Handler mHandler2 = new Handler();
                Thread artThread2 = new Thread() {

                    public void run() {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        mHandler2.post(new Runnable() {

                            public void run() {
                                // Skipping the hide when the banner is no longer visible avoids
                                // sliding out a view that was already dismissed.
                                if (rl_publi.getVisibility() == View.VISIBLE)
                                    ocultarPubli(context, rl_publi, height);

                            }
                        });
                    }
                };
                artThread2.start();
            }
        });
        rl_publi.setVisibility(View.VISIBLE);
        rl_publi.startAnimation(animation_positivo);
    }

    /**
     * Slides the banner up by height over 500 ms and sets it GONE when the animation ends, so it
     * no longer takes layout space.
     */
    public static void ocultarPubli(final Context context, final RelativeLayout rl_publi, final int height) {
        TranslateAnimation animation_positivo = new TranslateAnimation(0, 0, 0, -height);//x de inicio, x final, y, inicio, y final 
        animation_positivo.setDuration(500);
        animation_positivo.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rl_publi.setVisibility(View.GONE);
            }
        });
        rl_publi.startAnimation(animation_positivo);
    }


    /**
     * Groups a phone number: spaces are removed, then one space goes in at index 3 and one at
     * index 7 of the new string. Example: "612345678" becomes "612 345678", then "612 345 678".
     * Strings shorter than 9 characters, measured before spaces are removed, are returned
     * unchanged.
     */
    public static String formatPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() >= 9) {

            phone = phone.replace(" ", "");
            StringBuilder sb = new StringBuilder(phone);
            sb.insert(3, " ");
            sb.insert(7, " ");

            return sb.toString();
        }
        return phone;
    }

    /**
     * QR code of content as a 250 by 250 bitmap built with the QRGen library; the overload below
     * takes any size.
     */
    public static Bitmap generateQR(String content) {
        return QRCode.from(content)
                .withSize(250, 250)
                .bitmap();
    }

    public static Bitmap generateQR(String content, int width, int height) {
        return QRCode.from(content)
                .withSize(width, height)
                .bitmap();
    }

    public static boolean isValidEmail(CharSequence target) {
        Pattern pattern;
        String EMAIL_PATTERN = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+";
        pattern = Pattern.compile(EMAIL_PATTERN);

        return !TextUtils.isEmpty(target) && pattern.matcher(target).matches();
    }

    public static boolean isValidPhone(CharSequence target) {
        // Uses Android's Patterns.PHONE matcher on the whole input; empty or null input is false.
        return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Info-window view for a route marker: the title is the point name and the snippet is its
     * address. The label reads etiq_posicion when getNumbersInAstring counts at least 8 for the
     * title, and etiq_direccion otherwise.
     */
    public static View loadInfoWindowRoute(final AppCompatActivity activity, final Marker marker) {
        View v = activity.getLayoutInflater().inflate(R.layout.map_item_route, null);

        TextView tv_etiq_point_name = (TextView) v.findViewById(R.id.tv_etiq_point_name);
        TextView tv_etiq_address = (TextView) v.findViewById(R.id.tv_etiq_address);
        TextView tv_point_address = (TextView) v.findViewById(R.id.tv_point_address);

        tv_etiq_address.setTypeface(MyApplication.font_regular);
        tv_etiq_point_name.setTypeface(MyApplication.font_regular);
        tv_point_address.setTypeface(MyApplication.font_light);

        boolean existsAddress = getNumbersInAstring(marker.getTitle()) >= 8;

        tv_etiq_address.setText(activity.getString((!existsAddress ? R.string.etiq_direccion : R.string.etiq_posicion)));
        tv_etiq_point_name.setText(marker.getTitle());
        tv_point_address.setText(marker.getSnippet());
        return v;
    }

    public static View loadInfoWindowTouristRoute(final AppCompatActivity activity, final Marker marker) {
        View v = activity.getLayoutInflater().inflate(R.layout.info_window_tourist_route, null);

        TextView tv_etiq_point_name = (TextView) v.findViewById(R.id.tv_etiq_point_name);
        TextView tv_etiq_address = (TextView) v.findViewById(R.id.tv_etiq_address);
        TextView tv_point_address = (TextView) v.findViewById(R.id.tv_point_address);

        tv_etiq_address.setTypeface(MyApplication.font_regular);
        tv_etiq_point_name.setTypeface(MyApplication.font_regular);
        tv_point_address.setTypeface(MyApplication.font_light);


        // The title must contain a "·" separating name from address. The label test below still
        // uses the whole title.
        String address = marker.getTitle();
        String title = address.substring(0, address.indexOf("·"));
        address = address.substring(address.indexOf("·") + 1);

        boolean existsAddress = getNumbersInAstring(marker.getTitle()) >= 8;

        tv_etiq_address.setText(activity.getString((!existsAddress ? R.string.etiq_direccion : R.string.etiq_posicion)));
        tv_etiq_point_name.setText(title);
        tv_point_address.setText(address);
        return v;
    }

    /**
     * Length of the string after trimming non-digits from both ends and collapsing inner non-digit
     * runs to single commas, so digits plus separators. Example: "P 40.4168, -3.7038" becomes
     * "40,4168,3,7038", length 14.
     */
    private static int getNumbersInAstring(String snippet) {
        snippet = snippet.replaceAll("^\\D+|\\D+$", "").replaceAll("\\D+", ",");
        List<String> items = Arrays.asList(snippet.split(","));
        return snippet.length();
    }

    /**
     * Latitude and longitude rounded to four decimals and joined with ", ", so 40.416775 becomes
     * "40.4168". DecimalFormat uses the default locale's decimal separator. A null position gives
     * "".
     */
    public static String getFormattedPosition(LatLng position) {
        StringBuilder sb = new StringBuilder();
        DecimalFormat df = new DecimalFormat("0.0000");
        if (position != null) {
            sb.append(df.format(position.latitude));
            sb.append(", ");
            sb.append(df.format(position.longitude));
        }

        return sb.toString();
    }

    /**
     * Checks a Spanish NIF (8 digits and a letter) or NIE (X, Y or Z, 7 digits and a letter),
     * ignoring case. The control letter is the entry at index number % 23 of the 23-letter table.
     * Example: 12345678 % 23 = 14, index 14 holds 'Z', so "12345678z" is valid.
     */
    public static boolean validateNIF_NIE(String cadena) {
        if (!TextUtils.isEmpty(cadena)) {
            cadena = cadena.toUpperCase();
            if (cadena.matches("[0-9]{8}[A-Z]")) {
                String letras = "TRWAGMYFPDXBNJZSQVHLCKE";
                char letra = letras.charAt(Integer.parseInt(cadena.substring(0, 8)) % 23);
                if (letra == cadena.charAt(8)) {
                    return true;
                }
            } else if (cadena.matches("[XYZ][0-9]{7}[A-Z]")) {
                // For an NIE, the leading X, Y or Z is replaced by 0, 1 or 2, so the same mod-23
                // check runs on an 8-digit number.
                char letra_aux = cadena.charAt(0);
                if (letra_aux == 'X') {
                    StringBuilder cadena_aux = new StringBuilder(cadena);
                    cadena_aux.setCharAt(0, '0');
                    cadena = cadena_aux.toString();
                } else if (letra_aux == 'Y') {
                    StringBuilder cadena_aux = new StringBuilder(cadena);
                    cadena_aux.setCharAt(0, '1');
                    cadena = cadena_aux.toString();
                } else if (letra_aux == 'Z') {
                    StringBuilder cadena_aux = new StringBuilder(cadena);
                    cadena_aux.setCharAt(0, '2');
                    cadena = cadena_aux.toString();
                }
                String letras = "TRWAGMYFPDXBNJZSQVHLCKE";
                char letra = letras.charAt(Integer.parseInt(cadena.substring(0, 8)) % 23);
                if (letra == cadena.charAt(8)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False if either string is empty or cannot be parsed, and also when latitude is exactly 91 or
     * longitude exactly 181. Any other numeric pair passes.
     */
    public static boolean validateLocation(String latitude, String longitude) {
        try {
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                return Double.parseDouble(latitude) != 91 && Double.parseDouble(longitude) != 181;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Validates a Spanish CIF. First letters A, B, E or H need a digit control, K, P, Q or S need
     * a letter from A to J, and the remaining letters accept either. The seven middle digits are
     * summed with odd positions doubled and the digits of those products added.
     */
    public static boolean validateCIF(String cif) {
        if (!TextUtils.isEmpty(cif)) {
            cif = cif.toUpperCase();
            if (!cif.matches("[ABEH][0-9]{8}") && !cif.matches("[KPQS][0-9]{7}[A-J]") && !cif.matches("[CDFGJLMNRUVW][0-9]{7}[0-9A-J]")) {
                return false;
            }

            char control = cif.charAt(cif.length() - 1);
            int sumaPar = 0;
            int sumaImpar = 0;
            // Worked example for digits 1234567: positions 2, 4 and 6 sum to 12. Positions 1, 3, 5
            // and 7 double to 2, 6, 10 and 14, whose digit sums 2+6+1+5 give 14. The total 26 ends
            // in 6, so the control is (10 - 6) % 10 = 4.
            for (int i = 1; i < 8; i++) {
                if (i % 2 == 0) {
                    sumaPar += Integer.parseInt(String.valueOf(cif.charAt(i)));
                } else {
                    int sumaImparMult = Integer.parseInt(String.valueOf(cif.charAt(i)));
                    sumaImparMult *= 2;
                    String sumaImparString = String.valueOf(sumaImparMult);
                    int impares = 0;
                    for (int j = 0; j < sumaImparString.length(); j++) {
                        impares += Integer.parseInt(sumaImparString.substring(j, j + 1));
                    }
                    sumaImpar += impares;
                }
            }
            String sumaTotal = String.valueOf(sumaPar + sumaImpar);
            int unidad = Integer.parseInt(String.valueOf(sumaTotal.charAt(sumaTotal.length() - 1)));
            int control_aux = 10 - unidad;
            // The modulo turns a last digit of 0 into control 0 instead of 10.
            control_aux = control_aux % 10;

            // A digit control is compared numerically. A letter control is looked up in
            // "JABCDEFGHI" at the same value, so 4 requires 'D' and 0 requires 'J'. "A12345674"
            // and "K1234567D" both pass.
            if (control >= '0' && control <= '9') {
                return control - '0' == control_aux;
            }
            return String.valueOf(control).toUpperCase().compareTo("JABCDEFGHI".charAt(control_aux) + "") == 0;
        } else {
            return false;
        }
    }

    /**
     * Parses HTML into styled text on every API level. From Android N it passes
     * FROM_HTML_MODE_LEGACY, which keeps the older parsing behaviour; earlier versions use the
     * deprecated one-argument call.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
