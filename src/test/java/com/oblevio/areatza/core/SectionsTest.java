/*
 * Robolectric tests that drive the main activity through the favourites screen, the legal and web
 * pages, the settings screens and the notification list. They check the results in stored
 * preferences, the database singleton, Firebase topic state and the URLs the WebViews loaded. Each
 * test starts a front screen through AppHost, clicks real views, then calls AppHost.idle so queued
 * fragment transactions and posted work run before AppHost.shown reports the visible fragment. The
 * static helpers lay RecyclerViews out by hand so a view holder exists for a given position, and
 * walk the view tree to reach the action mode's menu items.
 */
package com.oblevio.areatza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.norrato.smartappcity.general.fragments.MiNubeFragment;
import com.norrato.smartappcity.general.fragments.SettingsFragmentNew;
import com.norrato.smartappcity.general.fragments.SettingsNotificationsFragment;
import com.norrato.smartappcity.general.fragments.SettingsTypeHomeScreenFragment;
import com.norrato.smartappcity.general.fragments.SettingsTypeUserFragment;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.news.fragments.DetailNewFragment;
import com.norrato.smartappcity.news.fragments.NewsFragment;
import com.norrato.smartappcity.notifications.fragments.NotificationsFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Set;

/** Mi Nube, legal and web sections, settings, the notification list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectionsTest {

    /**
     * The database helper is a process-wide singleton holding the first test's context (its
     * preferences, its file): each test starts on a helper of its own application.
     */
    @Before
    public void freshDatabase() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void miNubeCountsFavouritesPerSectionAndOpensThem() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // The two News favourites are written after the front has started, so the test requires Mi
        // Nube to read its counts when it opens rather than when the front is built.
        MyApplication.db.addFavorite("1", "New");
        MyApplication.db.addFavorite("2", "New");
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.rv_grid_navigation);
        // Row 0 of the navigation grid holds the Mi Nube entry; row() forces a layout first so its
        // holder exists before the child is clicked.
        row(menu, 0).findViewById(R.id.ll_mi_nube).performClick();
        AppHost.idle();
        // The cast doubles as a type check: any other shown fragment fails the test with a
        // ClassCastException.
        MiNubeFragment cloud = (MiNubeFragment) AppHost.shown(main);
        RecyclerView list = (RecyclerView) cloud.getView().findViewById(R.id.rv_lista);
        AppHost.screenshot(main, "mi-nube");

        // The expected text comes from the elements plurals resource for the same number, so the
        // assertion follows the resource wording: two News favourites give plural(2), and Agenda
        // with none gives plural(0).
        assertEquals(plural(2), text(rowNamed(list, "NOTICIAS"), R.id.tv_num_elements));
        assertEquals(plural(0), text(rowNamed(list, "AGENDA"), R.id.tv_num_elements));
        assertNull("a section without favourites of its own is listed", rowNamed(list, "EMERGENCIAS"));

        rowNamed(list, "NOTICIAS").performClick();
        AppHost.idle();
        Fragment news = AppHost.shown(main);
        assertTrue(news instanceof NewsFragment);
        // The test requires the NewsFragment opened from this row to carry show_favorites as true
        // in its arguments.
        assertTrue(news.getArguments().getBoolean("show_favorites"));
    }

    @Test
    public void legalConditionsAndWebSectionLoadTheirAddress() throws Exception {
        MainActivity main = AppHost.startFront("1");
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.rv_grid_navigation);
        // The footer is taken as the last adapter position, computed from the item count, so
        // entries added above it don't move the lookup.
        View footer = row(menu, menu.getAdapter().getItemCount() - 1);
        footer.findViewById(R.id.tv_aviso_legal).performClick();
        AppHost.idle();
        Fragment legal = AppHost.shown(main);
        assertTrue(legal instanceof WebFragment);
        // The first check ties the loaded address to the LegalConditions setting in the database;
        // the second pins that setting to a fixed address.
        assertEquals(MyApplication.db.getUrlSettings("LegalConditions"), loaded(legal));
        assertEquals("https://www.areatza.eus/aviso-legal", loaded(legal));

        // The app package leaves the footer's SmartAppCity link without effect.
        footer.findViewById(R.id.ll_smartappcity).performClick();
        AppHost.idle();
        // assertSame proves no new fragment replaced the legal page after the footer link was
        // clicked.
        assertSame(legal, AppHost.shown(main));

        // Controller code "10" is the web section; openSection returns the fragment it ends up
        // showing.
        Fragment web = AppHost.openSection(main, "10");
        assertTrue(web instanceof WebFragment);
        assertEquals("https://www.areatza.eus/", loaded(web));
        assertEquals("WEB MUNICIPAL", MyApplication.toolbar_title.getText().toString());

        // Without a connection the page isn't requested.
        for (NetworkInfo n : ((ConnectivityManager) main.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Every network the shadowed ConnectivityManager reports is set to DISCONNECTED, so
            // any connectivity check made through it sees no network.
            shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // row() lays the grid out again here, so a currently bound footer holder is clicked rather
        // than the view fetched before the navigation.
        row(menu, menu.getAdapter().getItemCount() - 1).findViewById(R.id.tv_aviso_legal).performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof WebFragment);
        // A new WebFragment is shown, but its WebView never loads anything, so getLastLoadedUrl
        // stays null.
        assertNotSame(legal, AppHost.shown(main));
        assertNull(loaded(AppHost.shown(main)));
    }

    @Test
    public void settingsChangeUserTypeHomeScreenTopicsAndTooltips() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // The settings screens store their choices as the strings "0" and "1" in this preferences
        // file, which the assertions read directly.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        assertTrue(AppHost.openSection(main, "22") instanceof SettingsFragmentNew);
        AppHost.screenshot(main, "settings");

        // The Ajustes screen shows a label on each of its rows.
        View settings = AppHost.shown(main).getView();
        // Each pair is a view id followed by a string resource id; the loop compares the view's
        // text with the resolved string.
        int[][] labels = {{R.id.tv_etiq_user_settings, R.string.settings_etiq_user}, {R.id.tv_user_type, R.string.settings_user_type},
                {R.id.tv_cover_type, R.string.settings_cover_type}, {R.id.tv_etiq_notifications, R.string.settings_etiq_notifications},
                {R.id.tv_notifications, R.string.settings_notifications}, {R.id.tv_tutorial, R.string.settings_tutorial}};
        for (int[] label : labels) {
            assertEquals(main.getString(label[1]), text(settings, label[0]));
        }

        // Tourist: the home screen is the highlight one and can't be chosen.
        click(main, R.id.ll_setting_user_type);
        assertTrue(AppHost.shown(main) instanceof SettingsTypeUserFragment);
        click(main, R.id.btn_turista);
        // Choosing tourist stores is_tourist "1" and also forces grid_front to "0", then returns
        // to settings with the cover type row made non-clickable.
        assertEquals("1", prefs.getString("preferences_is_tourist", ""));
        assertEquals("0", prefs.getString("preferences_grid_front", ""));
        assertTrue(AppHost.shown(main) instanceof SettingsFragmentNew);
        assertFalse(main.findViewById(R.id.ll_setting_cover_type).isClickable());

        // Citizen again, who chooses the highlight home screen.
        click(main, R.id.ll_setting_user_type);
        click(main, R.id.btn_ciudadano);
        assertEquals("0", prefs.getString("preferences_is_tourist", ""));
        // The home screen chooser reuses the btn_turista and btn_ciudadano ids: turista stores
        // grid_front "1", ciudadano stores "0".
        click(main, R.id.ll_setting_cover_type);
        assertTrue(AppHost.shown(main) instanceof SettingsTypeHomeScreenFragment);
        click(main, R.id.btn_turista);
        assertEquals("1", prefs.getString("preferences_grid_front", ""));
        click(main, R.id.ll_setting_cover_type);
        click(main, R.id.btn_ciudadano);
        assertEquals("0", prefs.getString("preferences_grid_front", ""));

        // Notification topics: all on, then one section off and on again.
        click(main, R.id.ll_setting_notifications);
        SettingsNotificationsFragment topics = (SettingsNotificationsFragment) AppHost.shown(main);
        CheckBox all = (CheckBox) topics.getView().findViewById(R.id.checkbox_all);
        assertEquals(main.getString(R.string.settings_commerces_notifications), text(topics.getView(), R.id.checkbox_commerces));
        // performClick toggles the box before its listener runs, so unchecking first guarantees
        // that the click leaves "all" checked, whatever its starting value.
        all.setChecked(false);
        all.performClick();
        // topics() reads the set of subscribed topic names, compared here as literal strings.
        assertTrue(topics().contains("1-101"));
        assertTrue(topics().contains("20-120"));
        RecyclerView list = (RecyclerView) topics.getView().findViewById(R.id.rv_lista);
        View news = rowNamed(list, "Noticias");
        // Switching the news row off must drop its own topic and the global one, store 0 under
        // "Notifications" plus each topic name, and leave the other sections' topics alone.
        news.findViewById(R.id.ll_item_more).performClick();
        assertFalse(topics().contains("1-101"));
        assertFalse(topics().contains("global"));
        // The default of 1 makes a missing key fail the assertion instead of passing it.
        assertEquals(0, prefs.getInt("Notifications1-101", 1));
        assertEquals(0, prefs.getInt("Notificationsglobal", 1));
        assertTrue(topics().contains("20-120"));
        news.findViewById(R.id.ll_item_more).performClick();
        assertTrue(topics().contains("1-101"));
        assertTrue("every section on again subscribes the global topic", topics().contains("global"));
        AppHost.screenshot(main, "settings-topics");

        // Tooltips seen are shown again after the reset is confirmed.
        Methods.saveTooltip(main, "tooltip_front", true);
        // Settings is opened again because the topics screen is still the one shown.
        AppHost.openSection(main, "22");
        click(main, R.id.ll_setting_tutorial);
        // getLatestDialog returns the most recently shown dialog, which here is the reset
        // confirmation opened by the click above.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancelar).performClick();
        assertTrue(Methods.readTooltip(main, "tooltip_front"));
        click(main, R.id.ll_setting_tutorial);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        assertFalse(Methods.readTooltip(main, "tooltip_front"));
    }

    @Test
    public void notificationListShowsUnreadBoldOpensItemAndDeletesSelected() throws Exception {
        MainActivity main = AppHost.startFront("1");
        NotificationsFragment f = (NotificationsFragment) AppHost.openSection(main, "21");
        // The list is filled later than the fragment appears, so waitFor retries the supplier
        // until it returns a non-null RecyclerView, with 20000 as its limit; the assertion below
        // treats a null result as not loaded.
        RecyclerView list = AppHost.waitFor(() -> {
            RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.rv_bus_stops);
            return rv.getAdapter() != null ? rv : null;
        }, 20000);
        assertNotNull("the notifications were not loaded", list);
        assertEquals(2, list.getAdapter().getItemCount());
        // assertSame compares against the typeface instances held in MyApplication, so both unread
        // rows must use exactly the shared bold one.
        assertSame(MyApplication.font_bold, ((TextView) row(list, 0).findViewById(R.id.tv_title)).getTypeface());
        assertSame(MyApplication.font_bold, ((TextView) row(list, 1).findViewById(R.id.tv_title)).getTypeface());
        AppHost.screenshot(main, "notifications");

        // The news notification opens its news item and is read from then on.
        row(list, 0).performClick();
        AppHost.idle();
        Fragment detail = AppHost.shown(main);
        assertTrue(detail instanceof DetailNewFragment);
        assertEquals("1", detail.getArguments().getString("id_new"));
        // The section is opened again to get a freshly bound list: the opened row is now regular
        // and the other stays bold.
        NotificationsFragment again = (NotificationsFragment) AppHost.openSection(main, "21");
        RecyclerView list2 = AppHost.waitFor(() -> {
            RecyclerView rv = (RecyclerView) again.getView().findViewById(R.id.rv_bus_stops);
            return rv.getAdapter() != null ? rv : null;
        }, 20000);
        assertSame(MyApplication.font_regular, ((TextView) row(list2, 0).findViewById(R.id.tv_title)).getTypeface());
        assertSame(MyApplication.font_bold, ((TextView) row(list2, 1).findViewById(R.id.tv_title)).getTypeface());

        // Long press starts the selection, a tap adds the other one, delete asks and removes both.
        row(list2, 0).performLongClick();
        AppHost.idle();
        row(list2, 1).performClick();
        AppHost.idle();
        // actionModeItem is used because the toolbar also carries a menu item with the same id.
        actionModeItem(main, R.id.action_delete).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        // Both rows must be gone from the database, and the emptied list must be left with a null
        // adapter.
        assertEquals(0, MyApplication.db.getNotifications().size());
        assertNull(list2.getAdapter());
    }

    // ------------------------------------------------------------------ helpers

    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws Exception {
        // The subscribed topics are read by reflection from a private field; a missing field
        // throws NoSuchFieldException, and the unchecked cast assumes the field holds a
        // Set<String>.
        Field f = FirebaseMessaging.class.getDeclaredField("topics");
        f.setAccessible(true);
        return (Set<String>) f.get(FirebaseMessaging.getInstance());
    }

    private static String plural(int n) {
        // n picks the quantity form and is also passed as the format argument, so plural(2) is the
        // resource's text for two with 2 filled in.
        return RuntimeEnvironment.getApplication().getResources().getQuantityString(R.plurals.elements, n, n);
    }

    private static void click(MainActivity main, int id) throws Exception {
        View v = AppHost.shown(main).getView().findViewById(id);
        // The failure message names the resource entry, so a missing view reports which id was not
        // found.
        assertNotNull("no view " + main.getResources().getResourceEntryName(id), v);
        v.performClick();
        AppHost.idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String loaded(Fragment web) {
        // getLastLoadedUrl returns null if loadUrl was never called on that WebView.
        return shadowOf((WebView) web.getView().findViewById(R.id.wv_web)).getLastLoadedUrl();
    }

    /**
     * RecyclerView binds holders only during layout, so the list is scrolled, measured and laid
     * out by hand at its own width, or 320 if it has none yet, and 800 high; the result is null if
     * the position still has no bound holder.
     */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        int w = rv.getWidth() > 0 ? rv.getWidth() : 320;
        rv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getLeft() + w, rv.getTop() + 800);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    static View rowNamed(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = row(rv, i);
            // Positions without a bound row are skipped; contentEquals compares the CharSequence
            // directly, and every row() call lays the whole list out again.
            if (r != null && name.contentEquals(((TextView) r.findViewById(R.id.tv_name)).getText())) {
                return r;
            }
        }
        return null;
    }

    /** The item of the selection bar (the action mode's menu), not the toolbar's item of the same id. */
    private static View actionModeItem(MainActivity main, int id) {
        // The search starts outside any action mode, at the decor view, with inMode false.
        View found = find(main.getWindow().getDecorView(), id, false);
        assertNotNull("no action mode item", found);
        return found;
    }

    private static View find(View v, int id, boolean inMode) {
        // Once a view whose simple class name is ActionBarContextView is met, inMode stays true
        // for all of its descendants; isShown skips hidden views, and the first match in
        // depth-first order wins.
        inMode |= v.getClass().getSimpleName().equals("ActionBarContextView");
        if (inMode && v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), id, inMode);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
