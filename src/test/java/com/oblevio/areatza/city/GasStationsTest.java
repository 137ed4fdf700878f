/*
 * Drives the gas-station section of the front started with "1" through its list, fuel prices,
 * cheapest-fuel dialog, toolbar search, favourite button and location button. The test body calls
 * two helpers. cheapest opens the fuel dialog, taps a fuel and returns the re-sorted list by
 * calling rows, which waits until the list's adapter and its laid-out rows both reach the expected
 * count. Every step reads the same TabsFragment and GasStationsFragment, so each one starts from
 * the list state the previous step left.
 */
package com.oblevio.areatza.city;

import static com.oblevio.areatza.city.BusesTest.child;
import static com.oblevio.areatza.city.BusesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.gas_stations.fragments.GasStationsFragment;
import com.norrato.smartappcity.general.fragments.TabsFragment;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Gas stations: prices by fuel, the cheapest for a chosen fuel, search, favourite, map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GasStationsTest {

    @Test
    public void pricesCheapestSearchFavouriteAndMap() throws Exception {
        MainActivity main = AppHost.startFront("1");
        TabsFragment tabs = (TabsFragment) AppHost.openSection(main, "9");
        GasStationsFragment list = child(tabs, GasStationsFragment.class);
        RecyclerView rv = rows(list, 2);
        // The first station's row holds its own nested list of fuel prices, and two entries are
        // expected in it.
        RecyclerView prices = (RecyclerView) rv.getChildAt(0).findViewById(R.id.rv_gas_types);
        assertEquals(2, prices.getAdapter().getItemCount());
        AppHost.screenshot(main, "gas-stations");

        // cheapest first for the fuel chosen in the dialog: Gasóleo A at Zeanuri, Gasolina 95 at Areatza
        assertEquals("Estación Zeanuri", text(cheapest(tabs, list, 1).getChildAt(0), R.id.tv_name));
        assertEquals("Estación Areatza", text(cheapest(tabs, list, 0).getChildAt(0), R.id.tv_name));

        tabs.onQueryTextSubmit("xyz");
        // A search with no match leaves the list with no adapter at all, rather than an adapter
        // with no items.
        assertEquals(null, ((RecyclerView) list.getView().findViewById(R.id.rv_bus_stops)).getAdapter());
        tabs.onQueryTextSubmit("zeanuri");
        rv = rows(list, 1);
        assertEquals("Estación Zeanuri", text(rv.getChildAt(0), R.id.tv_name));
        rv.getChildAt(0).findViewById(R.id.iv_add_favorite).performClick();
        // The favourite is stored under the station id "2" and the kind "GasStations", so the
        // single row left by the "zeanuri" search is station 2.
        assertTrue(MyApplication.db.existeFavorite("2", "GasStations"));

        rv.getChildAt(0).findViewById(R.id.iv_location).performClick();
        AppHost.idle();
        // The location button replaces the shown fragment with a map whose arguments carry the
        // element type and the id of the same station.
        assertEquals("type_gas_station", AppHost.shown(main).getArguments().getString("type_element"));
        assertEquals("2", AppHost.shown(main).getArguments().getString("id_element"));
    }

    /** Opens the fuel dialog from the toolbar and taps the fuel at the given row. */
    private static RecyclerView cheapest(TabsFragment tabs, GasStationsFragment list, int fuel) throws Exception {
        tabs.onOptionsItemSelected(new RoboMenuItem(R.id.action_money));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog fills its fuel list after it opens, so the lookup inside the lambda is
        // repeated until both fuel rows are laid out, for up to 5000 ms.
        RecyclerView types = AppHost.waitFor(() -> {
            RecyclerView r = (RecyclerView) dialog.findViewById(R.id.rv_tipos);
            return r.getChildCount() == 2 ? r : null;
        }, 5000);
        types.getChildAt(fuel).performClick();
        // Tapping a fuel must also close the dialog, not just re-sort the list behind it.
        assertTrue(!dialog.isShowing());
        return rows(list, 2);
    }

    private static RecyclerView rows(GasStationsFragment list, int count) throws Exception {
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        // Both the adapter's item count and the laid-out child count must match, because callers
        // read rows through getChildAt; the message names the awaited count.
        org.junit.Assert.assertNotNull(count + " rows", AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count ? rv : null, 5000));
        return rv;
    }
}
