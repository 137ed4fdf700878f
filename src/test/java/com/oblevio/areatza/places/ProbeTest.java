package com.oblevio.areatza.places;

import android.support.v4.app.Fragment;

import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        MainActivity main = AppHost.startFront("1");
        for (String t : new String[]{"15", "16", "20", "34", "31", "1", "28", "3", "14", "13"}) {
            try {
                Fragment f = AppHost.openSection(main, t);
                AppHost.idle();
                System.out.println("PROBE " + t + " -> " + (f == null ? null : f.getClass().getName()));
                AppHost.screenshot(main, "probe-" + t);
            } catch (Throwable e) {
                System.out.println("PROBE " + t + " FAIL");
                e.printStackTrace(System.out);
            }
        }
    }
}
