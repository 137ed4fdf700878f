package com.oblevio.areatza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.norrato.smartappcity.general.fragments.TypeUserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: splash, permission, registration, sync of every tag, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstStartAsksTheUserType() throws Exception {
        MainActivity main = AppHost.start();
        assertTrue(AppHost.shown(main) instanceof TypeUserFragment);
    }

    @Test
    public void returningUserSeesFrontAndSideMenuFromServer() throws Exception {
        MainActivity main = AppHost.startFront("1");
        assertEquals(com.oblevio.areatza.front.fragments.GridFrontFragment.class, AppHost.shown(main).getClass());
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.rv_grid_navigation);
        assertTrue(menu.getAdapter().getItemCount() > 5);
        AppHost.screenshot(main, "front");
    }
}
