/*
 * Tests the app's launch under Robolectric, driven through AppHost against the local server
 * AppHost.startServer opens on port 8080. The cases are a full first start, a returning user's
 * front and side menu, a refused permission, a server answering 409, and a sync that reaches no
 * server. Every test shares static state in MyApplication (URL_SERVER, USER_ID, db) and the
 * "preferences_user" preferences. prefs() reads the same file the app writes and
 * AppHost.startFront fills. Two tests change the server URLs before their splash is built, so the
 * splash's requests go to the address they chose.
 */
package com.oblevio.areatza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norrato.smartappcity.general.fragments.TypeUserFragment;
import com.norrato.smartappcity.general.navigation_menu.adapter.SectionMenuAdapter;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

/** The start: splash, permission, registration, sync of every tag, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /** The date a sync starts from when none was saved. */
    private static final String NEVER = "1970-12-03 00:00:00";

    /**
     * The same preferences file the app keeps its user id and last sync date in.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
    }

    /** The splash with the push token handed in, up to its permission request. */
    private static ActivityController<SplashScreenActivity> splashAsking() throws Exception {
        // Unlike AppHost.start, the token is in place before the splash is built, and no token
        // service is run.
        FirebaseInstanceId.getInstance().setToken("host-push-token");
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Runs the splash's queued work, so its permission request exists when the caller reads
        // getLastRequestedPermission.
        AppHost.idle();
        return splash;
    }

    @Test
    public void firstStartRegistersSyncsAndAsksTheUserType() throws Exception {
        // No user type is saved on a first run, so the main screen opens on TypeUserFragment.
        MainActivity main = AppHost.start();
        assertTrue(AppHost.shown(main) instanceof TypeUserFragment);
        // POST users answered an id, kept for the next starts.
        assertFalse(MyApplication.USER_ID.isEmpty());
        assertEquals(MyApplication.USER_ID, prefs().getString("preferences_user_id", ""));
        // Every tag answered: the data is stored and the sync date saved.
        assertEquals(2, MyApplication.db.getScreensIntro().size());
        // Read with NEVER as the default, so this fails both when no date was saved and when the
        // saved date equals NEVER.
        assertNotEquals(NEVER, prefs().getString("last_modified", NEVER));
    }

    @Test
    public void returningUserSeesFrontAndSideMenuFromServer() throws Exception {
        // "1" selects the grid front. The exact class check needs the project's subclass, not the
        // base fragment.
        MainActivity main = AppHost.startFront("1");
        assertEquals(com.oblevio.areatza.front.fragments.GridFrontFragment.class, AppHost.shown(main).getClass());
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.rv_grid_navigation);
        SectionMenuAdapter adapter = (SectionMenuAdapter) menu.getAdapter();
        int sections = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.isSectionHeaderPosition(i)) sections++;
        }
        // The stand-in's four sections and the footer, its top-level entries and the header row.
        assertEquals(5, sections);
        // One row per menu item, plus the 5 section headers counted above, plus one header row.
        // For example, 32 items give 38 rows.
        assertEquals(MyApplication.db.getMenuItems().size() + 5 + 1, adapter.getItemCount());
        // Without this, a menu with no items could still pass the count above with 6 rows.
        assertTrue(MyApplication.db.getMenuItems().size() > 30);
        AppHost.screenshot(main, "front");
    }

    @Test
    public void refusedPermissionOffersRetryThatAsksAgain() throws Exception {
        // Only the server is started. The splash is driven by hand so a denial can be sent in
        // place of the grant.
        AppHost.startServer();
        ActivityController<SplashScreenActivity> splash = splashAsking();
        ShadowActivity shadow = shadowOf(splash.get());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // A denial must bring up the splash's dialog. Its positive button asks again.
        splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        ShadowActivity.PermissionsRequest again = shadow.getLastRequestedPermission();
        // Torn down before the asserts, so the activity ends even when an assert fails.
        splash.pause().stop().destroy();
        // assertNotSame requires a new request object, so the first request being read back again
        // would fail.
        assertNotSame(asked, again);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, again.requestedPermissions[0]);
    }

    @Test
    public void serverConflictForcesUpdateInsteadOfMain() throws Exception {
        // Port 0 lets the system choose a free port, which getAddress reads back below.
        HttpServer outdated = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        outdated.createContext("/", ex -> {
            // Every path answers 409 with no body (-1 means no response body).
            ex.sendResponseHeaders(409, -1);
            ex.close();
        });
        outdated.start();
        try {
            String url = "http://127.0.0.1:" + outdated.getAddress().getPort() + "/";
            // Both base URLs point here before the splash exists, so each of its requests gets the
            // 409.
            MyApplication.URL_SERVER = url;
            MyApplication.URL_SERVER_FIDELIZACION = url;
            ActivityController<SplashScreenActivity> splash = splashAsking();
            ShadowActivity.PermissionsRequest asked = shadowOf(splash.get()).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // The lambda maps false to null so waitFor keeps polling. On timeout it returns null,
            // which assertNotNull catches.
            Boolean shown = AppHost.waitFor(() -> MyApplication.customDialogForceUpdate.isShowing() ? true : null, 20000);
            AppHost.idle();
            // Read before teardown. A splash that is not finishing stayed on the update dialog
            // rather than leaving for the main screen.
            boolean finished = splash.get().isFinishing();
            splash.pause().stop().destroy();
            assertNotNull(shown);
            assertFalse(finished);
        } finally {
            // In finally with no delay, so the port is freed even when an assert fails.
            outdated.stop(0);
        }
    }

    @Test
    public void failedSyncStillOpensMainButKeepsTheDateUnsaved() throws Exception {
        AppHost.startServer();
        // Port 1 on localhost, where no server answers, so every sync request fails to connect.
        MyApplication.URL_SERVER = "http://127.0.0.1:1/";
        MyApplication.URL_SERVER_FIDELIZACION = "http://127.0.0.1:1/";
        MainActivity main = AppHost.start();
        assertTrue(AppHost.shown(main) instanceof TypeUserFragment);
        // The date still reads as the default, so the failed sync saved no last_modified.
        assertEquals(NEVER, prefs().getString("last_modified", NEVER));
    }
}
