/*
 * Covers the first launch started with AppHost.start, which begins at the user-type choice. Each
 * test taps buttons on the fragment that is shown and checks the "preferences_user" values that
 * the app writes and the fragment that follows. The citizen path passes the home-screen choice and
 * the intro and ends on the grid front. The tourist path skips the home-screen choice and ends on
 * recommended places. tap idles after each click, so the next fragment is in place before it is
 * inspected.
 */
package com.oblevio.areatza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.norrato.smartappcity.general.fragments.SplashTouristFragment;
import com.norrato.smartappcity.general.fragments.TypeHomeScreenFragment;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.intro.fragments.IntroFragment;
import com.norrato.smartappcity.places.fragments.PlacesFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;
import com.oblevio.areatza.front.fragments.GridFrontFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The first run: user type, home screen, intro screens and the tourist splash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest {

    /**
     * Opens the same preferences file the app writes, through the Robolectric application.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
    }

    private static void tap(MainActivity main, int id) throws Exception {
        AppHost.shown(main).getView().findViewById(id).performClick();
        AppHost.idle();
    }

    @Test
    public void citizenChoosesGridFrontAfterTheIntro() throws Exception {
        MainActivity main = AppHost.start();
        // Every menu entry's push topic is subscribed and recorded.
        assertEquals(1, prefs().getInt("Notificationsglobal", 0));
        for (ApplicationMenuEntry entry : MyApplication.db.getAllMenuEntries()) {
            // The key joins the controller type and the entry id, so type 1 with id 101 gives
            // "Notifications1-101"; the entry id is the failure message, naming which entry is
            // missing.
            assertEquals(entry.id, 1, prefs().getInt("Notifications" + entry.controller_type + "-" + entry.id, 0));
        }
        tap(main, R.id.btn_ciudadano);
        assertTrue(AppHost.shown(main) instanceof TypeHomeScreenFragment);
        // On the home-screen choice the button with id btn_turista picks the grid front, stored as
        // "1".
        tap(main, R.id.btn_turista);
        assertEquals("1", prefs().getString("preferences_grid_front", ""));
        assertTrue(AppHost.shown(main) instanceof IntroFragment);
        // Of the stand-in's four intro screens, one is hidden and one expired.
        ViewPager screens = (ViewPager) AppHost.shown(main).getView().findViewById(R.id.vp_screens);
        // The adapter counts only the screens left after filtering, two here.
        assertEquals(2, screens.getAdapter().getCount());
        AppHost.screenshot(main, "intro");
        tap(main, R.id.btn_cerrar);
        // Closing the intro records it as shown, so it is not offered again.
        assertTrue(prefs().getBoolean("preferences_tutorial_show", false));
        assertEquals(GridFrontFragment.class, AppHost.shown(main).getClass());
        // The action bar must be back once the intro is closed.
        assertTrue(main.getSupportActionBar().isShowing());
    }

    @Test
    public void touristSplashLeadsToRecommendedPlaces() throws Exception {
        MainActivity main = AppHost.start();
        // Chosen on the first screen, this button marks a tourist and stores grid front "0".
        tap(main, R.id.btn_turista);
        assertEquals("1", prefs().getString("preferences_is_tourist", ""));
        assertEquals("0", prefs().getString("preferences_grid_front", ""));
        assertTrue(AppHost.shown(main) instanceof IntroFragment);
        tap(main, R.id.btn_cerrar);
        assertTrue(AppHost.shown(main) instanceof SplashTouristFragment);
        tap(main, R.id.btn_recomendamos);
        assertTrue(AppHost.shown(main) instanceof PlacesFragment);
        // The "recomendados" argument is what makes PlacesFragment show recommended places.
        assertTrue(AppHost.shown(main).getArguments().getBoolean("recomendados"));
        AppHost.screenshot(main, "recommended-places");
    }
}
