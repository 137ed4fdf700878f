/*
 * Exercises the healthy walks. The front counts official walks and walks of mine, lists open
 * details, and new walks are built from long presses on the map, computed, named, saved and sent,
 * then deleted. Private fields of the fragments and of the map (googleMap, geoCoder, markers,
 * polylines, listeners) are read by reflection through field, so map events are raised by calling
 * the stored listeners directly. pointOnMap sets the address the shadow geocoder will answer
 * before firing a long press, so each point gets a known street. The failing-server test expects a
 * walk that is not sent to be counted by getHealthyRoutesSize(2), and a sent one by
 * getHealthyRoutesSize(3).
 */
package com.oblevio.areatza.walks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norrato.smartappcity.general.parser.HealthyRoutesParser;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.paseos_saludables.fragments.DetailPaseoFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.FrontPaseosFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.NewPaseoFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.NewPaseoSaveFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.RoutesFragment;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;

import static com.oblevio.areatza.walks.Ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Healthy walks: front, lists, detail, a new walk computed, saved, sent and edited, and deleting mine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthyWalksTest {

    @Test
    public void walksFrontListsDetailCreateSendAndDelete() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment front = AppHost.openSection(main, "23");
        assertTrue(front instanceof FrontPaseosFragment);
        // The front counts two official walks and none of mine at the start.
        assertEquals("2", text(front, R.id.tv_num_rutas_oficiales));
        assertEquals("0", text(front, R.id.tv_num_mis_rutas));

        // Official walks, search, detail with favourite and share.
        front.getView().findViewById(R.id.rl_official_routes).performClick();
        AppHost.idle();
        RoutesFragment list = (RoutesFragment) AppHost.shown(main);
        assertEquals(2, rv(list).getAdapter().getItemCount());
        // Searching "Arratia" leaves one walk; its detail shows a time of 30min, and its favourite
        // is stored as id "1" with type "Routes".
        list.onQueryTextSubmit("Arratia");
        assertEquals(1, rv(list).getAdapter().getItemCount());
        item(rv(list), 0).performClick();
        AppHost.idle();
        DetailPaseoFragment detail = (DetailPaseoFragment) AppHost.shown(main);
        assertTrue(text(detail, R.id.route_title).equalsIgnoreCase("Paseo del río Arratia"));
        assertEquals("30min", text(detail, R.id.tv_time));
        detail.getView().findViewById(R.id.iv_favorite).performClick();
        assertTrue(MyApplication.db.existeFavorite("1", "Routes"));
        AppHost.screenshot(main, "walk-detail");
        detail.getView().findViewById(R.id.iv_share).performClick();
        // The share may wait for the short link, so the chooser is polled for up to 30000 ms.
        Intent share = AppHost.waitFor(() -> shadowOf(main).getNextStartedActivity(), 30000);
        assertNotNull("nothing shared", share);
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains("Paseo del río Arratia"));
        // The link goes through the shortener: its short link redirects to the walk's directions.
        String link = inner.getStringExtra(Intent.EXTRA_TEXT).replaceAll("(?s).*\\s(\\S+)\\s*$", "$1");
        assertTrue(link, link.startsWith(MyApplication.URL_SERVER + "s/"));
        HttpURLConnection get = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read; the target
        // must be a directions page.
        get.setInstanceFollowRedirects(false);
        assertEquals(302, get.getResponseCode());
        assertTrue(get.getHeaderField("Location").startsWith("https://www.google.es/maps/dir/"));

        // A new walk: two points on the map, the route computed, named, saved and sent.
        front = AppHost.openSection(main, "23");
        front.getView().findViewById(R.id.fab_add_route).performClick();
        AppHost.idle();
        NewPaseoFragment add = (NewPaseoFragment) AppHost.shown(main);
        // Two long presses add two points; after generate, the save screen is polled for up to
        // 20000 ms while the route is computed.
        pointOnMap(add, 43.0832, -2.7706, "Herriko Enparantza");
        pointOnMap(add, 43.0872, -2.7766, "Ipiñaburu");
        add.getView().findViewById(R.id.btn_generar).performClick();
        NewPaseoSaveFragment save = AppHost.waitFor(() -> AppHost.shown(main) instanceof NewPaseoSaveFragment
                ? (NewPaseoSaveFragment) AppHost.shown(main) : null, 20000);
        assertNotNull("the route was not computed", save);
        ((EditText) save.getView().findViewById(R.id.et_route_name)).setText("Mi paseo");
        save.getView().findViewById(R.id.btn_save).performClick();
        // Saving sends the walk; waiting up to 20000 ms until one walk is counted under 3 shows
        // the server took it.
        assertNotNull("not sent", AppHost.waitFor(() -> MyApplication.db.getHealthyRoutesSize(3) == 1 ? true : null, 20000));
        RoutesFragment mine = (RoutesFragment) AppHost.shown(main);
        AppHost.idle();
        assertEquals(1, rv(mine).getAdapter().getItemCount());
        assertEquals("Mi paseo", MyApplication.db.getHealthyRoutes(3).get(0).name);
        AppHost.screenshot(main, "walk-mine");

        // Long press selects it; the action mode's delete asks and removes it.
        item(rv(mine), 0).performLongClick();
        AppHost.idle();
        android.support.v7.view.ActionMode mode = (android.support.v7.view.ActionMode) field(mine, "mActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        assertEquals(0, MyApplication.db.getHealthyRoutesSize(3));
    }

    @Test
    public void searchWithoutMatchesLeavesNoRoutesShown() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment front = AppHost.openSection(main, "23");
        front.getView().findViewById(R.id.rl_official_routes).performClick();
        AppHost.idle();
        RoutesFragment list = (RoutesFragment) AppHost.shown(main);
        assertEquals(2, rv(list).getAdapter().getItemCount());
        list.onQueryTextSubmit("xyz");
        // With no match the list is left with no adapter at all, not an empty one.
        assertNull(rv(list).getAdapter());
    }

    @Test
    public void newWalkNeedsTwoPointsAndANameAndStaysUnsentWhenTheServerFails() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment front = AppHost.openSection(main, "23");
        // No walks of mine yet: the tap offers a new one.
        front.getView().findViewById(R.id.rl_personal_routes).performClick();
        // Accepting the offer opens the new walk screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        NewPaseoFragment add = (NewPaseoFragment) AppHost.shown(main);
        pointOnMap(add, 43.0832, -2.7706, "Herriko Enparantza");
        // With a single point, generating shows the no-route message in the latest dialog and
        // stays on this screen.
        add.getView().findViewById(R.id.btn_generar).performClick();
        assertEquals(main.getString(R.string.no_generate_route), dialogText());
        assertTrue(AppHost.shown(main) instanceof NewPaseoFragment);

        pointOnMap(add, 43.0872, -2.7766, "Ipiñaburu");
        add.getView().findViewById(R.id.btn_generar).performClick();
        NewPaseoSaveFragment save = AppHost.waitFor(() -> AppHost.shown(main) instanceof NewPaseoSaveFragment
                ? (NewPaseoSaveFragment) AppHost.shown(main) : null, 20000);
        EditText name = (EditText) save.getView().findViewById(R.id.et_route_name);
        // A name of only spaces gets an error on the field, and the save screen stays.
        name.setText("  ");
        save.getView().findViewById(R.id.btn_save).performClick();
        assertNotNull(name.getError());
        assertTrue(AppHost.shown(main) instanceof NewPaseoSaveFragment);

        String server = MyApplication.URL_SERVER;
        // The server address points at a closed local port during this save, so the send fails;
        // finally restores it for the rest of the test.
        MyApplication.URL_SERVER = "http://127.0.0.1:1/";
        try {
            name.setText("Sin enviar");
            save.getView().findViewById(R.id.btn_save).performClick();
            AppHost.idle();
        } finally {
            MyApplication.URL_SERVER = server;
        }
        // A lambda that always answers null makes waitFor serve as a 2000 ms pause.
        AppHost.waitFor(() -> null, 2000);
        // The walk is kept under 2, none under 3, and the list shown holds it.
        assertEquals(1, MyApplication.db.getHealthyRoutesSize(2));
        assertEquals(0, MyApplication.db.getHealthyRoutesSize(3));
        assertEquals(1, rv(AppHost.shown(main)).getAdapter().getItemCount());

        // Editing it draws its line, a point added stays through a pause, and a point dragged
        // where no address is found leaves the list as well as the map.
        item(rv(AppHost.shown(main)), 0).performClick();
        AppHost.idle();
        // The edit action reopens the new walk screen with the stored route, whose line is the
        // map's only polyline.
        AppHost.shown(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        AppHost.idle();
        NewPaseoFragment edit = (NewPaseoFragment) AppHost.shown(main);
        GoogleMap map = AppHost.waitFor(() -> (GoogleMap) field(edit, "googleMap"), 5000);
        assertEquals(1, ((List<?>) field(map, "polylines")).size());
        pointOnMap(edit, 43.0852, -2.7736, "Zubizabala");
        // After the pause and resume the markers list must still hold all three points.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppHost.idle();
        List<?> markers = (List<?>) field(edit, "markers");
        assertEquals(3, markers.size());
        ((ShadowGeocoder) Shadow.extract(field(edit, "geoCoder"))).setFromLocation(Collections.<Address>emptyList());
        GoogleMap resumed = AppHost.waitFor(() -> (GoogleMap) field(edit, "googleMap"), 5000);
        ((GoogleMap.OnMarkerDragListener) field(resumed, "onMarkerDragListener")).onMarkerDragEnd((Marker) markers.get(2));
        AppHost.idle();
        assertEquals(2, ((List<?>) field(edit, "markers")).size());
    }

    /** A walk computed again from a moved first point keeps the new start address. */
    @Test
    public void walkComputedAgainKeepsItsNewStart() throws Exception {
        // The section is opened, a route is added, its start changed and updated, and reading it
        // back by id returns the new start.
        AppHost.openSection(AppHost.startFront("1"), "23");
        Route route = new Route("-7", "Mi paseo", "", "900", "600", "1200", "Herriko Enparantza", "Ipiñaburu",
                null, null, 0, -1, 1, null, null, null, null, 1, null);
        MyApplication.db.addHealthyRoute(route);
        route.start = "Zubizabala";
        MyApplication.db.updateHealthyRoute(route);
        assertEquals("Zubizabala", MyApplication.db.getHealthyRouteById("-7").start);
    }

    @Test
    public void aWalkWithADecimalDistanceAndAPointWithoutOrderIsStoredAndListed() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // The parser gets a server answer with one modified walk whose distance is the string
        // "1500.5" and whose single point has a null order; the front must then count three
        // official walks.
        HealthyRoutesParser.parser(main, new JSONObject("{\"success\":true,\"deleted\":[],\"modified\":[{\"healthy_walks_id\":\"9\","
                + "\"title\":\"Paseo decimal\",\"type\":1,\"exercise\":1,\"distance\":\"1500.5\",\"time\":\"1800\",\"order_walk\":3,\"visible\":true,"
                + "\"points\":[{\"walk_point_id\":\"91\",\"address\":\"Plaza\",\"lat\":\"43.08\",\"lng\":\"-2.77\",\"order_points\":null}]}]}"));
        Fragment front = AppHost.openSection(main, "23");
        assertEquals("3", text(front, R.id.tv_num_rutas_oficiales));
        front.getView().findViewById(R.id.rl_official_routes).performClick();
        AppHost.idle();
        RoutesFragment list = (RoutesFragment) AppHost.shown(main);
        list.onQueryTextSubmit("decimal");
        assertEquals(1, rv(list).getAdapter().getItemCount());
        // The decimal walk is found by search and its distance text starts with "1".
        assertTrue(((TextView) item(rv(list), 0).findViewById(R.id.tv_distance)).getText().toString().startsWith("1"));
    }

    /** A long press on the map where the geocoder knows the address, as the device would answer. */
    static void pointOnMap(Fragment f, double lat, double lng, String street) throws Exception {
        // Waits up to 5000 ms for the map, sets one address with locality Areatza and the given
        // street as the geocoder's answer, then fires the long-press listener at the point; idle
        // lets the resulting work run.
        GoogleMap map = AppHost.waitFor(() -> (GoogleMap) field(f, "googleMap"), 5000);
        Address a = new Address(Locale.getDefault());
        a.setLocality("Areatza");
        a.setAddressLine(0, street);
        ((ShadowGeocoder) Shadow.extract(field(f, "geoCoder"))).setFromLocation(Collections.singletonList(a));
        ((GoogleMap.OnMapLongClickListener) field(map, "onMapLongClickListener")).onMapLongClick(new LatLng(lat, lng));
        AppHost.idle();
    }
}
