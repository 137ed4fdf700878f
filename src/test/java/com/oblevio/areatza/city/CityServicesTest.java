/*
 * Tests the city service sections opened from the grid front's side menu: wifi zones, weather,
 * emergency phones, smart lighting and green sensors, each checked against the local server's
 * data. A section is opened by its controller type through AppHost.openSection, and asynchronous
 * results are awaited with AppHost.waitFor, idle, or by moving the main looper's clock. Failure
 * cases point MyApplication.URL_SERVER at DOWN before the screen loads, expect a "Reintentar"
 * snackbar, then restore the saved URL before pressing retry so the second download succeeds. The
 * child helper here returns at once or fails, unlike the waiting one in BusesTest.
 */
package com.oblevio.areatza.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emergencies.fragments.EmergenciesFragment;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.parser.WeatherParser;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.iluminacion_inteligente.fragments.IluminacionFragment;
import com.norrato.smartappcity.sensors_green_tic.fragments.SensorGreenTicFragment;
import com.norrato.smartappcity.weather.fragments.WeatherFragment;
import com.norrato.smartappcity.wifi_zones.fragments.InfoWifiZoneFragment;
import com.norrato.smartappcity.wifi_zones.fragments.TabsWifiZonesFragment;
import com.norrato.smartappcity.wifi_zones.fragments.WifiZonesFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Wifi zones, weather, emergency phones, smart lighting, green sensors and the map of items. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityServicesTest {
    /**
     * Port 1 on localhost, where no server answers, so any request sent while URL_SERVER holds
     * this fails to connect.
     */
    private static final String DOWN = "http://127.0.0.1:1/";

    @Test
    public void wifiZonesShowInfoListAndMapTabs() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // "12" is the controller type whose menu entry opens the wifi tabs, as the instanceof
        // check requires.
        Fragment tabs = AppHost.openSection(main, "12");
        assertTrue(tabs instanceof TabsWifiZonesFragment);
        // First visit: the info tab, with the server's text for this controller type.
        InfoWifiZoneFragment info = child(tabs, InfoWifiZoneFragment.class);
        // The text, line break included, must match the server's info for this controller type
        // exactly.
        assertEquals("Red wifi municipal gratuita.\nConéctate a la red Areatza.",
                ((TextView) info.getView().findViewById(R.id.tv_info)).getText().toString());

        TabLayout tabLayout = (TabLayout) tabs.getView().findViewById(R.id.tab_layout);
        // Selecting a TabLayout tab moves the pager. idle lets the page's fragment be made before
        // child looks for it.
        tabLayout.getTabAt(1).select();
        AppHost.idle();
        // The zone list reuses the rv_bus_stops id.
        RecyclerView list = (RecyclerView) child(tabs, WifiZonesFragment.class).getView().findViewById(R.id.rv_bus_stops);
        assertEquals(2, list.getAdapter().getItemCount());
        // Names show upper case in the list, while the markers below carry the mixed-case names.
        assertEquals("WIFI PLAZA", text(list.getChildAt(0), R.id.tv_name));
        AppHost.screenshot(main, "wifi-list");

        tabLayout.getTabAt(2).select();
        AppHost.idle();
        // The map tab must show one marker for each of the two zones, compared by title.
        assertEquals(MapOfItemsTest.titles("Wifi Plaza", "Wifi Biblioteca"), MapOfItemsTest.titles(MapOfItemsTest.markers(child(tabs, IndividualMapFragment.class))));

        // A zone of the list opens the map on that zone alone.
        tabLayout.getTabAt(1).select();
        AppHost.idle();
        // Clicking the second zone replaces the container's screen with a map holding only that
        // zone.
        list.getChildAt(1).performClick();
        AppHost.idle();
        assertEquals(MapOfItemsTest.titles("Wifi Biblioteca"), MapOfItemsTest.titles(MapOfItemsTest.markers((IndividualMapFragment) AppHost.shown(main))));

        // Later visits open on the zone list.
        Fragment again = AppHost.openSection(main, "12");
        // Page 1 is the zone list. This second opening lands there, not on the info page at 0.
        assertEquals(1, ((ViewPager) again.getView().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void weatherShowsServerValuesAndOpensMoreLink() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // "8" opens the weather screen.
        Fragment weather = AppHost.openSection(main, "8");
        assertTrue(weather instanceof WeatherFragment);
        View v = weather.getView();
        // Waits up to 10 s for the downloaded temperature. Until then the view may show other
        // text.
        assertNotNull(AppHost.waitFor(() -> "14".equals(text(v, R.id.tv_temperature)) ? v : null, 10000));
        assertEquals("El tiempo", text(v, R.id.tv_title));
        assertEquals("Nubes y claros", text(v, R.id.tv_weather_text));
        assertEquals("1016", text(v, R.id.tv_pressure));
        assertEquals("78", text(v, R.id.tv_humidity));
        // The unit is part of the shown text, after a space.
        assertEquals("320 W/m2", text(v, R.id.tv_solar_radiation));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_uv).getVisibility());
        AppHost.screenshot(main, "weather");

        v.findViewById(R.id.iv_show_more).performClick();
        // The "more" click starts a view intent for the weather link, read back from the shadow.
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://www.euskalmet.euskadi.eus/", more.getDataString());
    }

    @Test
    public void weatherWithOnlyTheMinimumDewPointShowsItsRow() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // A parsed weather with only the current temperature and the minimum dew point is stored
        // in MyApplication.weather before the screen opens.
        MyApplication.weather = WeatherParser.parser(main, new JSONObject("{\"modified\":[{\"current_temp\":\"14\",\"min_dew_point\":\"7\"}]}"));
        View v = AppHost.openSection(main, "8").getView();
        // The dew point row must show even when only the minimum is given.
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_dew_point).getVisibility());
    }

    @Test
    public void weatherOffersRetryWhenTheServerFails() throws Exception {
        MainActivity main = AppHost.startFront("1");
        String server = MyApplication.URL_SERVER;
        // Set before the section opens, so its first download fails.
        MyApplication.URL_SERVER = DOWN;
        View v = AppHost.openSection(main, "8").getView();
        // The snackbar's action is found by the design library's id. waitFor polls until it exists
        // or 10 s pass.
        TextView retry = AppHost.waitFor(() -> (TextView) main.findViewById(android.support.design.R.id.snackbar_action), 10000);
        assertEquals("Reintentar", retry.getText().toString());
        // The screen must not show the server's temperature, as no download has succeeded.
        assertTrue(!"14".equals(text(v, R.id.tv_temperature)));

        // Restored before the retry, so the retry's download reaches the server.
        MyApplication.URL_SERVER = server;
        retry.performClick();
        assertNotNull(AppHost.waitFor(() -> "14".equals(text(v, R.id.tv_temperature)) ? v : null, 10000));
    }

    @Test
    public void emergencyPhonesListSearchAndCall() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // "2" opens the emergency phones.
        Fragment emergencies = AppHost.openSection(main, "2");
        assertTrue(emergencies instanceof EmergenciesFragment);
        RecyclerView list = (RecyclerView) emergencies.getView().findViewById(R.id.rv_bus_stops);
        // Four phones in the data, listed in the rv_bus_stops view.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("EMERGENCIAS", text(list.getChildAt(0), R.id.tv_title));
        // The number shows with spaces, while the dial intent below carries digits only.
        assertEquals("946 730 000", text(list.getChildAt(2), R.id.tv_phone));

        SearchView search = searchView(main);
        // Submitting passes the text to the screen's query listener, which filters the list.
        search.setQuery("polic", true);
        AppHost.idle();
        // The filter ignores case: lower-case "polic" finds POLICÍA MUNICIPAL alone.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("POLICÍA MUNICIPAL", text(list.getChildAt(0), R.id.tv_title));
        AppHost.screenshot(main, "emergencies-search");

        list.getChildAt(0).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The number's spaces are gone from the tel: URI, so "946 730 000" dials 946730000.
        assertEquals("tel:946730000", call.getDataString());
    }

    @Test
    public void emergencySearchNeedsThreeLettersAndShowsNoInfoWhenNothingMatches() throws Exception {
        MainActivity main = AppHost.startFront("1");
        View v = AppHost.openSection(main, "2").getView();
        RecyclerView list = (RecyclerView) v.findViewById(R.id.rv_bus_stops);
        SearchView search = searchView(main);

        // Two letters leave all four rows. The filter starts at three.
        search.setQuery("po", true);
        AppHost.idle();
        assertEquals(4, list.getAdapter().getItemCount());

        search.setQuery("bomberos", true);
        AppHost.idle();
        // With no match the adapter is removed, not emptied, and the no-info view shows.
        assertEquals(null, list.getAdapter());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_no_info).getVisibility());

        // Erasing the text brings the whole list back, and so does closing the search.
        search.setQuery("", false);
        // Clearing the text, even without submitting, brings all four rows back.
        AppHost.idle();
        assertEquals(4, list.getAdapter().getItemCount());
        search.setQuery("bomberos", true);
        AppHost.idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).collapseActionView();
        // Collapsing the search item restores the full list too, though the last query matched
        // nothing.
        AppHost.idle();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void lightingShowsCountsAndGroupsFromServer() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // "25" opens the lighting screen.
        Fragment lighting = AppHost.openSection(main, "25");
        assertTrue(lighting instanceof IluminacionFragment);
        View v = lighting.getView();
        // The group list gets its adapter only once the download arrives, so the wait ends there.
        RecyclerView groups = AppHost.waitFor(() -> {
            RecyclerView rv = (RecyclerView) v.findViewById(R.id.rv_luminarias);
            return rv.getAdapter() != null ? rv : null;
        }, 10000);
        assertNotNull(groups);
        // Moves the main looper's clock 3 s, so posts delayed that long have run before the counts
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // "830" and "1250" are the server's detection counts, shown as text.
        assertEquals("830", text(v, R.id.tv_num_detec));
        assertEquals("1250", text(v, R.id.tv_num_detec_radar));
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals("Casco histórico", text(groups.getChildAt(0), R.id.tv_name_luminaria));
        assertEquals("80", text(groups.getChildAt(0), R.id.tv_intensidad));
        // Each group row shows its own values. The second group's current is "0.9".
        assertEquals("0.9", text(groups.getChildAt(1), R.id.tv_corriente));
        AppHost.screenshot(main, "lighting");
    }

    @Test
    public void lightingOffersRetryWhenTheServerFails() throws Exception {
        MainActivity main = AppHost.startFront("1");
        String server = MyApplication.URL_SERVER;
        // Down before the section opens, so the first request fails.
        MyApplication.URL_SERVER = DOWN;
        View v = AppHost.openSection(main, "25").getView();
        TextView retry = AppHost.waitFor(() -> (TextView) main.findViewById(android.support.design.R.id.snackbar_action), 10000);
        assertEquals("Reintentar", retry.getText().toString());
        RecyclerView groups = (RecyclerView) v.findViewById(R.id.rv_luminarias);
        // The list has no adapter while no download has succeeded.
        assertEquals(null, groups.getAdapter());

        MyApplication.URL_SERVER = server;
        retry.performClick();
        // After the retry the adapter arrives, holding both groups.
        assertNotNull(AppHost.waitFor(() -> groups.getAdapter() != null ? groups : null, 10000));
        assertEquals(2, groups.getAdapter().getItemCount());
    }

    @Test
    public void greenSensorsShowValuesAndHourlyChart() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // "24" opens the green sensors screen.
        Fragment sensors = AppHost.openSection(main, "24");
        assertTrue(sensors instanceof SensorGreenTicFragment);
        View v = sensors.getView();
        // The particle value arriving marks the download as shown.
        assertNotNull(AppHost.waitFor(() -> "18".equals(text(v, R.id.tv_particles_value)) ? v : null, 10000));
        // Runs posts delayed up to 3 s before the values and chart are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Decibel values show with two decimals, so 48 reads "48.00".
        assertEquals("48.00", text(v, R.id.tv_current_dbs));
        assertEquals("35.00", text(v, R.id.tv_min_dbs_value));
        assertEquals("67.00", text(v, R.id.tv_max_dbs_value));
        // The particle unit is its own view, apart from the value.
        assertEquals("µg/m3", text(v, R.id.tv_particles_unit));
        assertEquals("54", text(v, R.id.tv_ozone_value));

        // One point per reading of the day, in hour order.
        List<Entry> points = ((LineChart) v.findViewById(R.id.sensors_chart)).getData().getDataSets().get(0).getValues();
        // Eight readings of the day give eight points.
        assertEquals(8, points.size());
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            // X must rise strictly from point to point, so the points are in hour order with no
            // two in the same hour.
            assertTrue(i == 0 || points.get(i - 1).getX() < points.get(i).getX());
            values.add(points.get(i).getY());
        }
        // containsAll ignores order, which the check above already covers by X.
        assertTrue(values.containsAll(java.util.Arrays.asList(36f, 38f, 52f, 61f, 58f, 55f, 49f, 42f)));
        AppHost.screenshot(main, "sensors");
    }

    @Test
    public void greenSensorsOfferRetryAndKeepLastValuesWhenTheServerFails() throws Exception {
        MainActivity main = AppHost.startFront("1");
        MyApplication.sensorGreenTic = null; // a fresh app has no readings (statics outlive a test here)
        String server = MyApplication.URL_SERVER;
        MyApplication.URL_SERVER = DOWN;
        View v = AppHost.openSection(main, "24").getView();
        TextView retry = AppHost.waitFor(() -> (TextView) main.findViewById(android.support.design.R.id.snackbar_action), 10000);
        assertEquals("Reintentar", retry.getText().toString());

        MyApplication.URL_SERVER = server;
        retry.performClick();
        // Retry with the server restored brings the readings back.
        assertNotNull(AppHost.waitFor(() -> "18".equals(text(v, R.id.tv_particles_value)) ? v : null, 10000));

        // Back later with the server down: the last readings show while the download fails.
        MyApplication.URL_SERVER = DOWN;
        // Opening weather first takes the sensors screen away, so the next opening builds a new
        // one.
        AppHost.openSection(main, "8");
        View again = AppHost.openSection(main, "24").getView();
        // Restored straight after opening, so later tests reach the server.
        MyApplication.URL_SERVER = server;
        // The screen was opened with the server down, so "18" can only come from the readings kept
        // since the earlier download.
        assertEquals("18", text(again, R.id.tv_particles_value));
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // Returns the first child fragment of the type, view or not, with no waiting.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails at once when the parent holds no child of that type.
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static String text(View parent, int id) {
        // Throws if the id is missing or its view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the toolbar's search item, as the user does, and returns its search field. */
    private static SearchView searchView(MainActivity main) {
        // The item is taken from the toolbar's menu. expandActionView opens it as a tap would, and
        // its action view is the search field.
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

}
