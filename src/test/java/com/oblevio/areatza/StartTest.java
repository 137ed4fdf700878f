package com.oblevio.areatza;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: splash, permission, registration, sync of every tag, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startOpensMainScreen() throws Exception {
        MainActivity main = AppHost.start();
        assertNotNull(main);
    }
}
