/*
 * Drives the tourist-routes section end to end under Robolectric on one MainActivity and its
 * database: it opens the section front, checks the official and own-route counts, goes from the
 * official list into a route's detail and from its map into a place, then builds a route from two
 * places, saves it and reopens it for editing. Each step clicks a view or calls a listener, then
 * calls AppHost.idle before AppHost.shown is read as the new screen. Maps, markers and listeners
 * are private fields read through Ui.field, and rows come from Ui.item, which lays the list out
 * first. The steps run in order and share state, so the later counts depend on the route saved
 * earlier.
 */
package com.oblevio.areatza.walks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.fragments.DetailPlaceFragment;
import com.norrato.smartappcity.tourist_routes.fragments.DetailTouristRouteFragment;
import com.norrato.smartappcity.tourist_routes.fragments.FrontTouristRouteFragment;
import com.norrato.smartappcity.tourist_routes.fragments.NewTouristRouteFragment;
import com.norrato.smartappcity.tourist_routes.fragments.NewTouristRouteSaveFragment;
import com.norrato.smartappcity.tourist_routes.fragments.TouristRouteMapFragment;
import com.norrato.smartappcity.tourist_routes.fragments.TouristRoutesFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;

import static com.oblevio.areatza.walks.Ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** Tourist routes: front, lists, a route's places, and a route built from places, computed, saved and edited. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouristRoutesTest {

    @Test
    public void routesFrontListDetailPlaceAndNewRouteFromPlaces() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment front = AppHost.openSection(main, "95");
        assertTrue(front instanceof FrontTouristRouteFragment);
        // The seeded data must hold two official routes and none of the user's own; the own count
        // becomes 1 after the save further down.
        assertEquals("2", text(front, R.id.tv_num_rutas_oficiales));
        assertEquals("0", text(front, R.id.tv_num_mis_rutas));

        front.getView().findViewById(R.id.rl_official_routes).performClick();
        AppHost.idle();
        TouristRoutesFragment list = (TouristRoutesFragment) AppHost.shown(main);
        assertEquals(2, rv(list).getAdapter().getItemCount());
        item(rv(list), 0).performClick();
        AppHost.idle();
        DetailTouristRouteFragment detail = (DetailTouristRouteFragment) AppHost.shown(main);
        // The title is compared ignoring case; the test takes getTouristRoutes(1) as the official
        // routes, whose first row was clicked, and getTouristRoutes(2) as the user's own.
        assertTrue(text(detail, R.id.route_title).equalsIgnoreCase(MyApplication.db.getTouristRoutes(1).get(0).name));
        assertEquals("1h 0min", text(detail, R.id.tv_time)); // Camino al Gorbeia: 3600 s
        AppHost.screenshot(main, "tourist-route-detail");

        // A place of the route, chosen on its map, opens the place.
        GoogleMap map = AppHost.waitFor(() -> (GoogleMap) field(mapPageOf(detail), "googleMap"), 5000);
        // The markers list is a private field of the map object, so its element type cannot be
        // checked; the route must show two markers.
        @SuppressWarnings("unchecked")
        List<Marker> markers = (List<Marker>) field(map, "markers");
        assertEquals(2, markers.size());
        ((GoogleMap.OnInfoWindowClickListener) field(map, "onInfoWindowClickListener")).onInfoWindowClick(markers.get(0));
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof DetailPlaceFragment);

        // A new route from two places, computed through Directions and saved as mine.
        front = AppHost.openSection(main, "95");
        // Reopening the section gives a fresh front screen before its add button is clicked.
        front.getView().findViewById(R.id.fab_add_route).performClick();
        AppHost.idle();
        NewTouristRouteFragment add = (NewTouristRouteFragment) AppHost.shown(main);
        addPlace(main, add, 0);
        addPlace(main, add, 1);
        // The route is computed through Directions, so the save screen appears only later; the
        // lambda returns null until it is shown, and waitFor is given up to 20000 ms.
        add.getView().findViewById(R.id.btn_generar).performClick();
        NewTouristRouteSaveFragment save = AppHost.waitFor(() -> AppHost.shown(main) instanceof NewTouristRouteSaveFragment
                ? (NewTouristRouteSaveFragment) AppHost.shown(main) : null, 20000);
        assertNotNull("the route was not computed", save);
        ((EditText) save.getView().findViewById(R.id.et_route_name)).setText("Mi ruta");
        save.getView().findViewById(R.id.btn_save).performClick();
        AppHost.idle();
        TouristRoutesFragment mine = (TouristRoutesFragment) AppHost.shown(main);
        // The user's list now holds just the route saved, stored under the name typed.
        assertEquals(1, rv(mine).getAdapter().getItemCount());
        assertEquals("Mi ruta", MyApplication.db.getTouristRoutes(2).get(0).name);
        AppHost.screenshot(main, "tourist-route-mine");

        // Editing it draws its line, and a place added stays through a pause.
        item(rv(mine), 0).performClick();
        AppHost.idle();
        // The edit action is sent straight to the shown fragment's onOptionsItemSelected through a
        // RoboMenuItem, with no toolbar menu to tap.
        AppHost.shown(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        AppHost.idle();
        NewTouristRouteFragment edit = (NewTouristRouteFragment) AppHost.shown(main);
        GoogleMap editMap = AppHost.waitFor(() -> (GoogleMap) field(edit, "googleMap"), 5000);
        // The edit screen's map must already carry one polyline, the saved route's line.
        assertEquals(1, ((List<?>) field(editMap, "polylines")).size());
        // Adds the first place again, giving a third marker; the pause and resume that follow
        // check that it is kept.
        addPlace(main, edit, 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.idle();
        // Three markers: the two saved places plus the one added before the pause.
        assertEquals(3, ((List<?>) field(edit, "markers")).size());
        // A front opened afresh counts the saved route as one of the user's own.
        assertEquals("1", text(AppHost.openSection(main, "95"), R.id.tv_num_mis_rutas));
    }

    /**
     * Returns null when no child fragment of the detail is a TouristRouteMapFragment.
     */
    private static TouristRouteMapFragment mapPageOf(Fragment detail) {
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            if (f instanceof TouristRouteMapFragment) return (TouristRouteMapFragment) f;
        }
        return null;
    }

    /** Opens the place picker and taps the place at that position of its list. */
    private static void addPlace(MainActivity main, Fragment add, int position) throws Exception {
        add.getView().findViewById(R.id.btn_add_place).performClick();
        AppHost.idle();
        // The picker is a DialogFragment found by its tag, and its list lives in the dialog's
        // window, not under a fragment view, so it is looked up through getDialog().
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AddTouristPlacesListFragment");
        RecyclerView places = (RecyclerView) picker.getDialog().findViewById(R.id.rv_places_list);
        // item lays the list out first, so the row at that position exists before it is clicked.
        item(places, position).performClick();
        AppHost.idle();
    }
}
