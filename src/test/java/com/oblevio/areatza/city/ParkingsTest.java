/*
 * Walks the parkings section from its two-row list through the type filters, toolbar search and
 * favourite button, to the detail screen with its three tabs. The test works on the
 * ParkingsFragment found inside the section's TabsFragment. Most steps go through rows, which
 * waits until the list shows the expected number of laid-out rows before they are read. Filter and
 * search change the same RecyclerView, so each step depends on the list the previous step left.
 * Collapsing the search restores both parkings before the favourite and detail steps.
 */
package com.oblevio.areatza.city;

import static com.oblevio.areatza.city.BusesTest.child;
import static com.oblevio.areatza.city.BusesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.TabsFragment;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.parkings.fragments.DetailParkingFragment;
import com.norrato.smartappcity.parkings.fragments.ParkingsFragment;
import com.norrato.smartappcity.parkings.fragments.ServiciosFragment;
import com.norrato.smartappcity.parkings.fragments.TarifasFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Parkings: list, type filter, search, favourite, availability; detail with info, services and tariffs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkingsTest {

    @Test
    public void listFilterSearchFavouriteAndDetail() throws Exception {
        MainActivity main = AppHost.startFront("1");
        TabsFragment tabs = (TabsFragment) AppHost.openSection(main, "11");
        ParkingsFragment list = child(tabs, ParkingsFragment.class);
        RecyclerView rv = rows(list, 2);
        assertEquals("Parking Plaza", text(rv.getChildAt(0), R.id.tv_parking_name));
        assertEquals(main.getString(R.string.parking_availability_free), text(rv.getChildAt(0), R.id.tv_ocupacion));
        assertEquals(main.getString(R.string.parking_availability_medium), text(rv.getChildAt(1), R.id.tv_ocupacion));
        AppHost.screenshot(main, "parkings");

        // type filter "2": only the second parking; tapping it again shows all
        list.getView().findViewById(R.id.ll_free_parkings).performClick();
        // rows waits for the list to shrink to one row before the name is read.
        assertEquals("Parking Polideportivo", text(rows(list, 1).getChildAt(0), R.id.tv_parking_name));
        list.getView().findViewById(R.id.ll_free_parkings).performClick();
        // Waiting for two rows confirms that the second tap cleared the filter.
        rows(list, 2);
        // no parking of type "3" (blue card): its filter is greyed and does nothing
        assertEquals(main.getResources().getColor(R.color.gris_claro), ((TextView) list.getView().findViewById(R.id.tv_etiq_blue)).getCurrentTextColor());
        // performClick returns false when no click listener is attached, so the blue filter has
        // none while no parking of its type exists.
        assertFalse(list.getView().findViewById(R.id.ll_blue_parkings).performClick());

        // search from the toolbar, by name or address
        tabs.onQueryTextSubmit("kalebarria");
        // "kalebarria" is in neither parking name, so this match can only come through the
        // address.
        assertEquals("Parking Polideportivo", text(rows(list, 1).getChildAt(0), R.id.tv_parking_name));
        tabs.onQueryTextSubmit("pl"); // under 3 letters: no search
        // The list keeps the single row of the previous search.
        rows(list, 1);
        tabs.onQueryTextSubmit("xyz");
        // rv is the same view that rows returned, and a search with no match leaves it with no
        // adapter.
        assertEquals(null, rv.getAdapter());

        // Collapsing the search action brings both parkings back, even with a null menu item.
        tabs.onMenuItemActionCollapse(null);
        rv = rows(list, 2);
        rv.getChildAt(0).findViewById(R.id.iv_add_favorite).performClick();
        // The first parking's favourite is stored with id "1" and kind "Parking".
        assertTrue(MyApplication.db.existeFavorite("1", "Parking"));

        // Tapping a row's data area opens that parking's detail in place of the section.
        rv.getChildAt(0).findViewById(R.id.ll_data).performClick();
        AppHost.idle();
        DetailParkingFragment detail = (DetailParkingFragment) AppHost.shown(main);
        View root = detail.getView();
        assertEquals("Parking Plaza", text(root, R.id.tv_parking_name));
        assertEquals("80", text(root, R.id.tv_num_plazas));
        assertEquals(3, ((TabLayout) root.findViewById(R.id.tab_layout)).getTabCount());
        // The services page exists before the pager moves, so its list can be counted right away.
        assertEquals(2, detailRows(child(detail, ServiciosFragment.class)));
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        // Page index 2 is the third tab, which holds the tariffs; idling lets the pager create
        // that page.
        pager.setCurrentItem(2);
        AppHost.idle();
        assertEquals(1, detailRows(child(detail, TarifasFragment.class)));
        // The pager takes the height of the tariffs page, which lays out its row.
        assertTrue(pager.getHeight() > 0);
        // The child count checks that the tariff row is actually laid out, not just held by the
        // adapter as detailRows counts it.
        assertEquals(1, ((RecyclerView) child(detail, TarifasFragment.class).getView().findViewById(R.id.rv_lista_detalle)).getChildCount());
        AppHost.screenshot(main, "parking-detail");
    }

    private static RecyclerView rows(ParkingsFragment list, int count) throws Exception {
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        // Both the adapter's item count and the laid-out child count must match, because callers
        // read rows through getChildAt.
        org.junit.Assert.assertNotNull(count + " rows", AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count ? rv : null, 5000));
        return rv;
    }

    private static int detailRows(android.support.v4.app.Fragment tab) {
        // Counts the adapter's items whether or not they are laid out; the tab's view must already
        // exist.
        return ((RecyclerView) tab.getView().findViewById(R.id.rv_lista_detalle)).getAdapter().getItemCount();
    }
}
