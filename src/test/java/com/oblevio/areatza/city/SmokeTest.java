package com.oblevio.areatza.city;

import android.support.v4.app.Fragment;

import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmokeTest {
    @Test
    public void all() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity main = AppHost.startFront("1");
        for (String t : new String[]{"6", "11", "7", "9", "5", "4"}) {
            try {
                Fragment f = AppHost.openSection(main, t);
                AppHost.idle();
                System.out.println("SECTION " + t + " -> " + f);
                AppHost.screenshot(main, "smoke-" + t);
            } catch (Throwable e) {
                System.out.println("SECTION " + t + " FAILED");
                e.printStackTrace(System.out);
            }
        }
    }
}
