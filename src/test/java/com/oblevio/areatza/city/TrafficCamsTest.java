/*
 * Exercises the traffic camera grid and its detail pager against the test server, including the
 * case where the server URL points at a port with nothing listening. gridPagerImageAndRetry walks
 * through three cameras: one with an image, one whose data marks it out of service, and one loaded
 * while the server is unreachable and then refreshed. serverDownEndsTheSpinnersAndOffersRetry
 * checks that the spinners stop and a retry button appears with no server, and
 * camerasDeletedTogetherBySyncLeaveTheGrid removes two cameras by sync. MyApplication.URL_SERVER
 * is a static read by the app, so the tests that change it put the saved value back. The helpers
 * cams and page wrap the waits for the grid and for a pager page.
 */
package com.oblevio.areatza.city;

import static com.oblevio.areatza.city.BusesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.parser.TrafficCamsParser;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.traffic_cams.fragments.AllTrafficCamsFragment;
import com.norrato.smartappcity.traffic_cams.fragments.DetailTrafficCamFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Traffic cams: the grid, the pager with each camera's image and time from the server, a camera out of service, retry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrafficCamsTest {

    @Test
    public void gridPagerImageAndRetry() throws Exception {
        MainActivity main = AppHost.startFront("1");
        AllTrafficCamsFragment grid = (AllTrafficCamsFragment) AppHost.openSection(main, "5");
        RecyclerView rv = cams(grid);
        // cams has already waited for three laid-out children, so the adapter count can be read
        // without another wait.
        assertEquals(3, rv.getAdapter().getItemCount());

        rv.getChildAt(0).performClick();
        // With answered set to true, page also waits for a non-empty update text, which appears
        // only once the server reply has been applied.
        View page = page(main, "Rotonda de entrada", true).getView();
        assertTrue(text(page, R.id.tv_date_update).startsWith(main.getString(R.string.last_cam_update)));
        assertNotNull(((ImageView) page.findViewById(R.id.iv_traffic_cam)).getDrawable());
        // The retry button stays hidden when the capture arrived.
        assertEquals(View.GONE, page.findViewById(R.id.btn_reintentar).getVisibility());
        AppHost.screenshot(main, "traffic-cam");

        // camera 3 is out of service in its data: no capture and the retry button, which gets the same answer
        grid = (AllTrafficCamsFragment) AppHost.openSection(main, "5");
        cams(grid).getChildAt(2).performClick();
        View third = page(main, "Calle Nagusia", true).getView();
        assertEquals(main.getString(R.string.no_cam_service), text(third, R.id.tv_date_update));
        assertEquals(View.VISIBLE, third.findViewById(R.id.btn_reintentar).getVisibility());
        // Retry asks the server again, and the page still shows the out-of-service text and no
        // image.
        third.findViewById(R.id.btn_reintentar).performClick();
        AppHost.idle();
        assertEquals(main.getString(R.string.no_cam_service), text(third, R.id.tv_date_update));
        assertNull(((ImageView) third.findViewById(R.id.iv_traffic_cam)).getDrawable());

        // with the server down camera 2 gets no answer; back up, pulling the page to refresh brings its image
        grid = (AllTrafficCamsFragment) AppHost.openSection(main, "5");
        // The working URL is kept so it can be restored before the refresh below.
        String server = MyApplication.URL_SERVER;
        // A loopback port with nothing listening, so requests get no answer.
        MyApplication.URL_SERVER = "http://127.0.0.1:1/";
        cams(grid).getChildAt(1).performClick();
        // answered is false because no reply will set the update text; idle then lets the failed
        // request finish.
        DetailTrafficCamFragment second = page(main, "Puente de Areatza", false);
        AppHost.idle();
        // Without an answer the update text stays empty and no drawable is set.
        assertEquals("", text(second.getView(), R.id.tv_date_update));
        assertNull(((ImageView) second.getView().findViewById(R.id.iv_traffic_cam)).getDrawable());
        MyApplication.URL_SERVER = server;
        // onRefresh is the SwipeRefreshLayout callback; calling it directly asks again with the
        // restored URL, and the wait polls until the drawable appears.
        second.onRefresh();
        assertNotNull(AppHost.waitFor(() -> ((ImageView) second.getView().findViewById(R.id.iv_traffic_cam)).getDrawable(), 5000));
        assertTrue(text(second.getView(), R.id.tv_date_update).startsWith(main.getString(R.string.last_cam_update)));
    }

    @Test
    public void serverDownEndsTheSpinnersAndOffersRetry() throws Exception {
        MainActivity main = AppHost.startFront("1");
        String server = MyApplication.URL_SERVER;
        MyApplication.URL_SERVER = "http://127.0.0.1:1/";
        AllTrafficCamsFragment grid = (AllTrafficCamsFragment) AppHost.openSection(main, "5");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) grid.getView().findViewById(R.id.swipe_refresh);
        // The supplier returns null while the grid is refreshing, so this waits for the grid
        // spinner to stop after the failed load.
        assertNotNull(AppHost.waitFor(() -> refresh.isRefreshing() ? null : refresh, 5000));
        cams(grid).getChildAt(1).performClick();
        View page = page(main, "Puente de Areatza", false).getView();
        // On the page, the retry button becoming visible marks the failure, and the page's own
        // spinner must be stopped too.
        assertNotNull(AppHost.waitFor(() -> page.findViewById(R.id.btn_reintentar).getVisibility() == View.VISIBLE ? page : null, 5000));
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh)).isRefreshing());
        // Restored so the shared static points at the test server again.
        MyApplication.URL_SERVER = server;
    }

    @Test
    public void camerasDeletedTogetherBySyncLeaveTheGrid() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // The sync runs before the section opens, so the grid is built from a database that
        // already lacks cameras "1" and "3"; the one left is the only entry.
        TrafficCamsParser.parser(main, new JSONObject("{\"modified\":[],\"deleted\":[\"1\",\"3\"]}"));
        AllTrafficCamsFragment grid = (AllTrafficCamsFragment) AppHost.openSection(main, "5");
        RecyclerView rv = (RecyclerView) grid.getView().findViewById(R.id.rv_bus_stops);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Puente de Areatza", MyApplication.db.getTrafficCams().get(0).address);
    }

    /**
     * Waits for three laid-out children, the number of cameras in the test data before any
     * deletion.
     */
    private static RecyclerView cams(AllTrafficCamsFragment grid) throws Exception {
        RecyclerView rv = (RecyclerView) grid.getView().findViewById(R.id.rv_bus_stops);
        return AppHost.waitFor(() -> rv.getChildCount() == 3 ? rv : null, 5000);
    }

    /** The pager's page of a camera once it shows its address (answered: and the server's answer). */
    private static DetailTrafficCamFragment page(MainActivity main, String address, boolean answered) throws Exception {
        // Looks through the shown pager's child fragments on each poll, because pages are created
        // and bound while the pager settles; a page whose view is still null is skipped.
        return AppHost.waitFor(() -> {
            Fragment pager = AppHost.shown(main);
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                View v = f.getView();
                if (f instanceof DetailTrafficCamFragment && v != null && address.equals(text(v, R.id.tv_address))
                        && (!answered || text(v, R.id.tv_date_update).length() > 0)) return (DetailTrafficCamFragment) f;
            }
            // Returning null keeps the wait polling, up to the 10000 bound.
            return null;
        }, 10000);
    }
}
