/*
 * Exercises the places section from its list of thematics down to a place's detail, and from the
 * search screen into result lists, the map and lists filtered by an argument flag. Navigation
 * works by laying out a RecyclerView with tap and clicking a holder, then reading the shown
 * fragment from AppHost. Bar buttons are found by their visible label. Place titles, phone numbers
 * and favourites are checked against MyApplication.db directly.
 */
package com.oblevio.areatza.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.places.fragments.BuscadorPlacesFragment;
import com.norrato.smartappcity.places.fragments.DetailPlaceFragment;
import com.norrato.smartappcity.places.fragments.PlacesFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/** Places: thematics, the list of one, a place's detail with its tabs and its actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacesTest {

    @Test
    public void thematicListDetailTabsAndActions() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Controller code "15" opens the thematics list of places.
        AppHost.openSection(main, "15");
        // Row 0 is "see all"; row 1 the first thematic (Monumentos: San Martín and the town hall).
        tap(list(main, R.id.rv_bus_stops), 1);
        assertTrue(AppHost.shown(main) instanceof PlacesFragment);
        RecyclerView places = list(main, R.id.rv_bus_stops);
        // The chosen thematic must list exactly two places.
        assertEquals(2, places.getAdapter().getItemCount());
        tap(places, 0);
        assertTrue(AppHost.shown(main) instanceof DetailPlaceFragment);
        AppHost.screenshot(main, "place-detail");

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertTrue(titles.toString(), titles.contains(main.getString(R.string.tab_info)));
        assertTrue(titles.toString(), titles.contains(main.getString(R.string.tab_actividades)));
        assertTrue(titles.toString(), titles.contains(main.getString(R.string.tab_location)));
        assertTrue(titles.toString(), titles.contains(main.getString(R.string.tab_transporte)));
        assertTrue(titles.toString(), titles.contains(main.getString(R.string.tab_schedules)));
        assertTrue(titles.toString(), titles.contains(main.getString(R.string.tab_multimedia)));

        String place = ((TextView) main.findViewById(R.id.tv_name)).getText().toString();
        // The detail may show either place of the thematic, so the id is derived from the shown
        // title: if it equals place "1"'s title the id is "1", otherwise "3".
        String id = MyApplication.db.getPlaceById("1").title.equals(place) ? "1" : "3";
        // The favourite button toggles: the first click stores the place with type "Place", and
        // the second removes it.
        button(main, R.string.bar_buttons_favourite).performClick();
        assertTrue(MyApplication.db.existeFavorite(id, "Place"));
        button(main, R.string.bar_buttons_favourite).performClick();
        assertFalse(MyApplication.db.existeFavorite(id, "Place"));

        button(main, R.string.bar_buttons_phone).performClick();
        AppHost.idle();
        // getNextStartedActivity returns the intent the phone button started, which must be a dial
        // action with "tel:" plus that place's phone.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + MyApplication.db.getPlaceById(id).phone, dial.getDataString());
    }

    @Test
    public void searchByTextAndThematicFavouritesRecommendedAndMap() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // No thematic ticked: the text alone finds the park.
        search(main, "gorbeia", false);
        assertEquals(1, list(main, R.id.rv_bus_stops).getAdapter().getItemCount());
        // With the first thematic ticked, "IGLESIA" must give one result; the returned fragment is
        // that result list.
        PlacesFragment found = search(main, "IGLESIA", true);
        assertEquals(1, list(main, R.id.rv_bus_stops).getAdapter().getItemCount());

        // A RoboMenuItem with action_edit is handed straight to onOptionsItemSelected without
        // inflating a menu; on a result list it must open the map.
        found.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof IndividualMapFragment);
        AppHost.screenshot(main, "places-map");

        // Place "2" is made a favourite before the list is built, so the show_favorites list must
        // include its title.
        MyApplication.db.addFavorite("2", "Place");
        assertTrue(titles(main, "show_favorites").contains("PARQUE NATURAL DE GORBEIA"));
        // Recommended: places of the cultural thematics only.
        assertEquals("[MUSEO DE ARRATIA]", titles(main, "recomendados"));
    }

    /** The places' search: a text, the first thematic ticked or none, and its list of places. */
    private static PlacesFragment search(MainActivity main, String text, boolean firstThematic) throws Exception {
        // On the section fragment, action_edit must open the search screen.
        AppHost.openSection(main, "15").onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof BuscadorPlacesFragment);
        if (firstThematic) {
            RecyclerView thematics = list(main, R.id.rv_emojis);
            // A position of -1 only lays the list out, so holder 0 exists for the click below.
            tap(thematics, -1);
            // The ll_item_more view of row 0 ticks the first thematic.
            thematics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item_more).performClick();
        }
        ((EditText) main.findViewById(R.id.et_search_text)).setText(text);
        main.findViewById(R.id.btn_search).performClick();
        AppHost.idle();
        return (PlacesFragment) AppHost.shown(main);
    }

    /** The titles a PlacesFragment opened with that flag lists. */
    private static String titles(MainActivity main, String flag) throws Exception {
        Bundle args = new Bundle();
        args.putBoolean(flag, true);
        // A fresh PlacesFragment carrying only the flag is loaded under the tag "places", so the
        // list depends on its arguments alone and not on earlier navigation.
        PlacesFragment places = new PlacesFragment();
        places.setArguments(args);
        main.loadProjectFragment(places, "places");
        AppHost.idle();
        RecyclerView rv = list(main, R.id.rv_bus_stops);
        // The 480 by 4000 layout from tap binds the holders read below; -1 clicks no row.
        tap(rv, -1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return titles.toString();
    }

    /** The view of a bar button by its title. */
    private static View button(MainActivity main, int title) {
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.buttonsContainer);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Children without a label are skipped; the icon view is returned because the test
            // clicks it, and no matching label fails the test with the label text.
            TextView name = (TextView) bar.getChildAt(i).findViewById(R.id.tv_icon_name);
            if (name != null && name.getText().toString().equals(main.getString(title))) {
                return bar.getChildAt(i).findViewById(R.id.iv_icon);
            }
        }
        throw new AssertionError("no button " + main.getString(title));
    }

    static RecyclerView list(MainActivity main, int id) {
        return (RecyclerView) main.findViewById(id);
    }

    /** Lays a list out and taps a row (none for -1) as the user would, letting the screen it opens settle. */
    static void tap(RecyclerView list, int position) throws Exception {
        // Exact sizes are forced so the list binds its holders regardless of the window's size; a
        // negative position only lays the list out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        if (position >= 0) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            AppHost.idle();
        }
    }
}
