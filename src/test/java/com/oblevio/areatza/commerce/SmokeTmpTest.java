package com.oblevio.areatza.commerce;

import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmokeTmpTest {
    @Test
    public void sections() throws Exception {
        MainActivity main = AppHost.startFront("1");
        for (String t : new String[]{"19", "17", "18", "32", "33", "29", "35", "36"}) {
            try {
                System.out.println("SECTION " + t + " -> " + AppHost.openSection(main, t));
                AppHost.idle();
                AppHost.screenshot(main, "sec" + t);
            } catch (Throwable e) {
                System.out.println("SECTION " + t + " FAILED");
                e.printStackTrace(System.out);
            }
        }
    }
}
