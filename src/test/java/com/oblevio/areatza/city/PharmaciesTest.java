/*
 * Drives the pharmacies section of a running app under Robolectric and checks what a user sees. It
 * covers the row order and the status label colours that come from each pharmacy's schedules, a
 * text search and its reset, and a favourite together with the widget dialog that follows it. It
 * then checks that tapping a row opens its map and that a later sync replaces one pharmacy's
 * schedules. The single test runs these steps in order on one activity, so each step relies on the
 * list and database state left by the one before. The helpers rows and assertStatus wrap the wait
 * for the list and the label check that these steps share.
 */
package com.oblevio.areatza.city;

import static com.oblevio.areatza.city.BusesTest.child;
import static com.oblevio.areatza.city.BusesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.TabsFragment;
import com.norrato.smartappcity.general.parser.PharmaciesParser;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.pharmacies.fragments.PharmaciesFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Pharmacies: open, closing soon or closed from their schedules; search; favourite and its front widget; map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PharmaciesTest {

    @Test
    public void statusFromSchedulesSearchFavouriteAndMap() throws Exception {
        MainActivity main = AppHost.startFront("0");
        // The opened section is a TabsFragment, and the pharmacy list is one of its child
        // fragments, found by class with child.
        TabsFragment tabs = (TabsFragment) AppHost.openSection(main, "7");
        PharmaciesFragment list = child(tabs, PharmaciesFragment.class);
        // Waits until three items are in the adapter and three child views are laid out, so
        // getChildAt(0) to getChildAt(2) below are valid.
        RecyclerView rv = rows(list, 3);
        AppHost.screenshot(main, "pharmacies");
        // open ones first: closes in 5 h (green), closes in 30 min (orange); then closed, opens in 2 h
        assertEquals("Farmacia Areatza", text(rv.getChildAt(0), R.id.tv_name));
        // Only the label prefix and the colour are compared, not the time that follows the prefix,
        // so the check does not depend on the exact minutes left.
        assertStatus(rv, 0, R.string.etiq_farmacia_cierra, R.color.dark_green);
        assertEquals("Farmacia Villaro", text(rv.getChildAt(1), R.id.tv_name));
        assertStatus(rv, 1, R.string.etiq_farmacia_cierra, R.color.orange);
        assertEquals("Farmacia Zeanuri", text(rv.getChildAt(2), R.id.tv_name));
        assertStatus(rv, 2, R.string.etiq_farmacia_abre, R.color.colorRojoMain);

        // Submitting the query leaves one row, although the query text does not appear in the name
        // that row shows.
        tabs.onQueryTextSubmit("enparantza");
        assertEquals("Farmacia Villaro", text(rows(list, 1).getChildAt(0), R.id.tv_name));
        // Collapsing the search item, here with a null MenuItem, brings back all three rows; rows
        // is called again because the children are rebound.
        tabs.onMenuItemActionCollapse(null);
        rv = rows(list, 3);

        // Row 2 is the third pharmacy again after the reset, and its favourite button stores id
        // "3" under type "Pharmacy".
        rv.getChildAt(2).findViewById(R.id.iv_add_favorite).performClick();
        assertTrue(MyApplication.db.existeFavorite("3", "Pharmacy"));
        // on the highlight front the favourite is offered as a widget
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        assertNotNull(MyApplication.db.getHighLightWidgetByType("3", 2));

        // Tapping a row replaces the shown fragment; idle lets that transaction run before shown
        // reads its arguments.
        rv.getChildAt(0).performClick();
        AppHost.idle();
        assertEquals("type_pharmacies", AppHost.shown(main).getArguments().getString("type_element"));
        assertEquals("1", AppHost.shown(main).getArguments().getString("id_element"));

        // A later sync that modifies one pharmacy replaces its schedules and keeps the others'.
        PharmaciesParser.parser(main, new JSONObject("{\"modified\":[{\"id\":\"2\",\"name\":\"Farmacia Villaro\","
                + "\"schedules\":[{\"date\":\"2099-01-01 08:00:00\",\"open\":1}]}],\"deleted\":[]}"));
        // The payload lists only pharmacy "2" as modified, with a single schedule, so its next
        // schedule must be that entry; pharmacy "1" is absent from the payload and must still have
        // a next schedule.
        assertEquals("2099-01-01 08:00:00", MyApplication.db.getNextPharmacySchedulesByPharmacyId(MyApplication.db.getPharmacyById("2")).getTimestamp());
        assertNotNull(MyApplication.db.getNextPharmacySchedulesByPharmacyId(MyApplication.db.getPharmacyById("1")));
    }

    /**
     * Passes only when the status text starts with the label string and has something after it,
     * and when its current text colour equals the resolved colour resource; the shown text is the
     * failure message.
     */
    private static void assertStatus(RecyclerView rv, int row, int label, int colour) {
        TextView status = (TextView) rv.getChildAt(row).findViewById(R.id.tv_etiq_close_in);
        String text = status.getText().toString();
        assertTrue(text, text.startsWith(rv.getContext().getString(label)) && text.length() > rv.getContext().getString(label).length());
        assertEquals(ContextCompat.getColor(rv.getContext(), colour), status.getCurrentTextColor());
    }

    /**
     * Returns the list once the adapter has count items and count child views exist; the pharmacy
     * list uses the rv_bus_stops id, and 5000 bounds the wait.
     */
    private static RecyclerView rows(PharmaciesFragment list, int count) throws Exception {
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        org.junit.Assert.assertNotNull(count + " rows", AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && rv.getChildCount() == count ? rv : null, 5000));
        return rv;
    }
}
