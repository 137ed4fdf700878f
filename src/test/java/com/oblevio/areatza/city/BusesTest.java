/*
 * Drives the bus section through MainActivity with data from the local server. A line is opened
 * from the list, and then its tab screen is checked: stops both ways, live positions, the arrival
 * dialog, a favourite stop, the widget offer and the two maps. Other tests cover failing requests,
 * a favourite of a missing stop, and a resent route. Many results arrive asynchronously, so the
 * helpers wait through AppHost.waitFor, and a wait that times out yields null. The tabs screen
 * keeps busLocation, customMainDialog and success as statics, which the tests read through the
 * class.
 */
package com.oblevio.areatza.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.fragments.BusLineStopsFragment;
import com.norrato.smartappcity.bus.fragments.BusLineStopsReturnFragment;
import com.norrato.smartappcity.bus.fragments.BusLinesFragment;
import com.norrato.smartappcity.bus.fragments.TabsLineStopsFragment;
import com.norrato.smartappcity.bus.models.FavoriteBusStop;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.parser.BusRoutesParser;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Buses: lines, a line's stops both ways, live positions, arrival times, favourite stop and widget, maps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusesTest {

    @Test
    public void lineStopsTimesFavouriteWidgetAndMaps() throws Exception {
        // The highlight front is used here. The other bus tests start on the grid front.
        MainActivity main = AppHost.startFront("0");
        BusLinesFragment lines = (BusLinesFragment) AppHost.openSection(main, "6");
        RecyclerView rvLines = (RecyclerView) lines.getView().findViewById(R.id.rv_bus_lines);
        // The server data has two lines. The first row opens its tab screen below.
        assertEquals(2, rvLines.getAdapter().getItemCount());
        rvLines.getChildAt(0).performClick();
        AppHost.idle();

        // The click replaced the container's screen, so the shown fragment is the tabs screen.
        TabsLineStopsFragment tabs = (TabsLineStopsFragment) AppHost.shown(main);
        assertEquals("Areatza - Bilbao", text(tabs.getView(), R.id.tv_desc));
        // live positions: the stops where the line's buses are now
        assertNotNull(AppHost.waitFor(() -> TabsLineStopsFragment.busLocation.isEmpty() ? null : true, 10000));
        assertTrue(TabsLineStopsFragment.busLocation.contains("101") || TabsLineStopsFragment.busLocation.contains("102")
                || TabsLineStopsFragment.busLocation.contains("103"));

        // Both directions are child fragments of the tabs screen. child waits for each to have a
        // view, and stops waits for rows.
        RecyclerView going = stops(child(tabs, BusLineStopsFragment.class).getView());
        RecyclerView back = stops(child(tabs, BusLineStopsReturnFragment.class).getView());
        // The return direction lists the same stops reversed: position 0 going is position 2 back,
        // and the reverse.
        assertEquals("Herriko Enparantza", stopName(going, 0));
        assertEquals("Polideportivo", stopName(going, 2));
        assertEquals("Polideportivo", stopName(back, 0));
        assertEquals("Herriko Enparantza", stopName(back, 2));
        AppHost.screenshot(main, "bus-line");

        // arrival at stop 101 on this line, and line A3918 as its connection
        going.getChildAt(0).performClick();
        // customMainDialog is null until the first stop click has built it, so it is checked
        // before isShowing.
        Dialog times = AppHost.waitFor(() -> TabsLineStopsFragment.customMainDialog != null
                && TabsLineStopsFragment.customMainDialog.isShowing() ? TabsLineStopsFragment.customMainDialog : null, 10000);
        assertNotNull(times);
        // Only the " min" suffix is checked, so any minute count passes.
        assertTrue(text(times.getWindow().getDecorView(), R.id.tv_principal_time).endsWith(" min"));
        RecyclerView connections = (RecyclerView) times.findViewById(R.id.rv_lista);
        assertEquals(1, connections.getAdapter().getItemCount());
        AppHost.screenshot(main, "bus-times");

        // favourite stop, and on the highlight front the offer of a widget
        times.findViewById(R.id.btn_anadir_parada).performClick();
        AppHost.idle();
        // The favourite key joins line and stop with a hyphen (A3913 and 101 give A3913-101) under
        // the "Buses" type.
        assertTrue(MyApplication.db.existeFavorite("A3913-101", "Buses"));
        // The latest dialog is the widget offer the favourite button opened, not the times dialog.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.buses_widget_add_to_widgets), text(offer.getWindow().getDecorView(), R.id.tv_mensaje_publica));
        offer.findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        // The widget entry takes stop then line as separate values, unlike the joined favourite
        // key.
        assertTrue(MyApplication.db.existeHighLightPersonalOrderWidget("101", "A3913"));

        // the line's map tab and the map of all stops
        ((ViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(2);
        // After page 2 is selected, the map fragment found there must carry type_bus_line.
        assertEquals("type_bus_line", child(tabs, IndividualMapFragment.class).getArguments().getString("type_element"));
        // Opening the section again gives a new lines screen. Its map action is fed a
        // RoboMenuItem, as the toolbar would send.
        lines = (BusLinesFragment) AppHost.openSection(main, "6");
        lines.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_map));
        AppHost.idle();
        // The map of all stops replaces the container's screen and is marked type_bus_stops.
        assertEquals("type_bus_stops", AppHost.shown(main).getArguments().getString("type_element"));
    }

    @Test
    public void failingRequestsShowNoPositionAndNoTimes() throws Exception {
        MainActivity main = AppHost.startFront("1");
        BusLinesFragment lines = (BusLinesFragment) AppHost.openSection(main, "6");
        String server = MyApplication.URL_SERVER;
        // Changed after the lines are loaded, so only the position and times requests fail.
        // finally puts it back for the tests that follow.
        MyApplication.URL_SERVER = "http://127.0.0.1:1/";
        try {
            ((RecyclerView) lines.getView().findViewById(R.id.rv_bus_lines)).getChildAt(1).performClick();
            // Opening the second line fails its position request. message waits for that dialog.
            assertEquals(main.getString(R.string.bus_no_position), message(main));
            // Dismissed so the next lookup cannot return this still-showing dialog in place of the
            // times error.
            ShadowDialog.getLatestDialog().dismiss();
            TabsLineStopsFragment tabs = (TabsLineStopsFragment) AppHost.shown(main);
            stops(child(tabs, BusLineStopsFragment.class).getView()).getChildAt(0).performClick();
            assertEquals(main.getString(R.string.bus_no_data), message(main));
            // The static flag stays false when the times request fails.
            assertFalse(TabsLineStopsFragment.success);
        } finally {
            MyApplication.URL_SERVER = server;
        }
    }

    @Test
    public void aFavouriteOfAStopGoneFromTheDataHidesNoLaterOne() throws Exception {
        AppHost.startFront("1");
        // A favourite of stop 999, added first, must not keep the later valid favourite from
        // loading, so exactly one is returned.
        MyApplication.db.addFavorite("A3913-999", "Buses");
        MyApplication.db.addFavorite("A3913-101", "Buses");
        ArrayList<FavoriteBusStop> favourites = MyApplication.db.getFavoritesBusStops();
        assertEquals(1, favourites.size());
        assertEquals("Herriko Enparantza", favourites.get(0).stop_name);
    }

    @Test
    public void aRouteSentAgainUnderANewIdReplacesTheStoredOne() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // The route comes under id 9 for line A3913. The stored count staying at 2 shows it took
        // an old route's place rather than adding one.
        BusRoutesParser.parser(main, new JSONObject("{\"modified\":[{\"id\":\"9\",\"bus_line_id\":\"A3913\",\"code_route\":\"R1\","
                + "\"small_text\":\"Ida\",\"way\":\"1\",\"visible\":true,\"bus_stops\":[]}],\"deleted\":[]}"));
        assertEquals(2, MyApplication.db.getBusRoutes("A3913").size());
    }

    /** The message of the next shown message dialog. */
    private static String message(MainActivity main) throws Exception {
        // Only a showing dialog with the message view is accepted. On timeout dialog is null, and
        // the next line throws.
        Dialog dialog = AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_mensaje_publica) != null ? d : null;
        }, 10000);
        return text(dialog.getWindow().getDecorView(), R.id.tv_mensaje_publica);
    }

    /**
     * Polls the parent's child fragments for up to 5 s and returns the first of the type that
     * already has a view, or null.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) throws Exception {
        return AppHost.waitFor(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            }
            return null;
        }, 5000);
    }

    private static RecyclerView stops(View root) throws Exception {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.rv_bus_stops);
        // rv is looked up once. The wait is for its adapter and at least one laid-out row.
        return AppHost.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() > 0 ? rv : null, 5000);
    }

    private static String stopName(RecyclerView rv, int i) {
        // getChildAt counts laid-out rows, so i is a row on screen, not an adapter position.
        return text(rv.getChildAt(i), R.id.tv_stop_name);
    }

    static String text(View root, int id) {
        // Throws if the id is missing from root or its view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
