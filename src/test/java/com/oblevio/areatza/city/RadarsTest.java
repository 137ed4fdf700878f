/*
 * Checks the radar section in two tests, each starting from front "1". The first reads the name,
 * way and speed limit of the first row, checks that the tabs also hold a map fragment set to
 * radars, and checks that tapping the second row opens radar "2". The second applies a sync that
 * deletes both radars and checks the stored list becomes empty.
 */
package com.oblevio.areatza.city;

import static com.oblevio.areatza.city.BusesTest.child;
import static com.oblevio.areatza.city.BusesTest.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.fragments.TabsFragment;
import com.norrato.smartappcity.general.parser.RadarsParser;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.radars.fragments.RadarsFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Radars: the list with way and speed limit, the map tab, and a radar on the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarsTest {

    @Test
    public void listAndMap() throws Exception {
        MainActivity main = AppHost.startFront("1");
        TabsFragment tabs = (TabsFragment) AppHost.openSection(main, "4");
        RadarsFragment list = child(tabs, RadarsFragment.class);
        RecyclerView shown = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        // The list counts as ready once two child views exist, the number of radars in this data.
        RecyclerView rv = AppHost.waitFor(() -> shown.getChildCount() == 2 ? shown : null, 5000);
        assertEquals("RADAR BI-623", text(rv.getChildAt(0), R.id.tv_name));
        assertEquals("Sentido Bilbao", text(rv.getChildAt(0), R.id.tv_way));
        assertEquals("60", text(rv.getChildAt(0), R.id.tv_speed_limit));
        // The map tab is another child of the same TabsFragment, and its arguments name the
        // element type it shows.
        assertEquals("type_radar", child(tabs, IndividualMapFragment.class).getArguments().getString("type_element"));
        AppHost.screenshot(main, "radars");

        // The second row opens radar "2"; idle runs the fragment transaction before shown is read.
        rv.getChildAt(1).performClick();
        AppHost.idle();
        assertEquals("type_radar", AppHost.shown(main).getArguments().getString("type_element"));
        assertEquals("2", AppHost.shown(main).getArguments().getString("id_element"));
    }

    @Test
    public void radarsDeletedOnTheServerLeaveTheList() throws Exception {
        MainActivity main = AppHost.startFront("1");
        TabsFragment tabs = (TabsFragment) AppHost.openSection(main, "4");
        RecyclerView shown = (RecyclerView) child(tabs, RadarsFragment.class).getView().findViewById(R.id.rv_bus_stops);
        // Waiting for the list first makes sure the initial data is loaded before the database is
        // counted.
        AppHost.waitFor(() -> shown.getChildCount() == 2 ? shown : null, 5000);
        assertEquals(2, MyApplication.db.getRadars().size());
        // With no modified entries and both ids under deleted, every stored radar is removed, so
        // the count goes from 2 to 0.
        RadarsParser.parser(main, new JSONObject("{\"modified\":[],\"deleted\":[\"1\",\"2\"]}"));
        assertEquals(0, MyApplication.db.getRadars().size());
    }
}
