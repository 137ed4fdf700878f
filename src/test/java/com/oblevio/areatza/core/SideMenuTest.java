/*
 * Checks that each controller code in SECTIONS, passed to AppHost.openSection, ends on a resumed
 * fragment of the expected class, and that the folder entry lists children that open. The first
 * test records each mismatch or throwable and carries on, then asserts once on the collected list,
 * so a single run reports every broken code instead of stopping at the first.
 */
package com.oblevio.areatza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.norrato.smartappcity.general.navigation_menu.fragments.SubMenuFragment;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The side menu: every entry opens its section through MyApplication.clickMenuItem. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideMenuTest {

    /** Controller type and the screen clickMenuItem shows for it (simple name, or full name). */
    private static final String[][] SECTIONS = {
            {"0", "SubMenuFragment"}, {"1", "NewsFragment"}, {"2", "EmergenciesFragment"},
            {"3", "PublicationsFragment"}, {"4", "TabsFragment"}, {"5", "AllTrafficCamsFragment"},
            {"6", "BusLinesFragment"}, {"7", "TabsFragment"}, {"8", "WeatherFragment"},
            {"9", "TabsFragment"}, {"10", "WebFragment"}, {"11", "TabsFragment"},
            {"12", "TabsWifiZonesFragment"}, {"13", "EmojisFragment"}, {"14", "ExternalLinksFragment"},
            {"15", "TabsPlacesFragment"}, {"16", "SearchFragment"}, {"17", "AllDealsFragment"},
            {"18", "AllDealsFragment"}, {"19", "CommercesFragment"}, {"20", "ThematicsEventsFragment"},
            {"21", "NotificationsFragment"}, {"22", "SettingsFragmentNew"}, {"23", "FrontPaseosFragment"},
            {"24", "SensorGreenTicFragment"}, {"25", "IluminacionFragment"},
            {"26", "com.oblevio.areatza.front.fragments.GridFrontFragment"}, {"27", "PollsFragment"},
            {"28", "TabsFragment"}, {"29", "PaymentsFragment"}, {"30", "SuggestionsFragment"},
            {"31", "FrontSemanaSantaFragment"}, {"32", "LoginFragment"}, {"33", "LoginNegocioFragment"},
            {"34", "SpecialEventFrontFragment"}, {"35", "SportCardLoginFragment"},
            {"36", "TarjetaLoginTypeFragment"}, {"37", "VirtualVisitsFragment"}, {"38", "Objects3DFragment"},
            {"39", "ImageRecognitionFragment"}, {"95", "FrontTouristRouteFragment"},
    };

    @Test
    public void everyEntryOpensItsSection() throws Exception {
        MainActivity main = AppHost.startFront("1");
        List<String> wrong = new ArrayList<>();
        for (String[] section : SECTIONS) {
            try {
                Fragment shown = AppHost.openSection(main, section[0]);
                AppHost.idle();
                // An expected name containing a dot is compared with the full class name, any
                // other with the simple name: code 26 checks the package too, while the rest match
                // any class with that simple name.
                String name = section[1].contains(".") ? shown.getClass().getName() : shown.getClass().getSimpleName();
                // isResumed requires the fragment to have reached the resumed state after idle,
                // not just to have been created.
                if (!name.equals(section[1]) || !shown.isResumed()) {
                    wrong.add(section[0] + ": " + name);
                }
            } catch (Throwable e) {
                StackTraceElement at = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
                wrong.add(section[0] + ": " + e + " at " + at);
                e.printStackTrace();
            }
        }
        assertTrue(wrong.toString(), wrong.isEmpty());
    }

    @Test
    public void folderEntryListsItsChildrenWhichOpen() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // CONTROLLER_SUBMENU is the folder controller code, listed as "0" in SECTIONS.
        Fragment folder = AppHost.openSection(main, MyApplication.CONTROLLER_SUBMENU);
        assertTrue(folder instanceof SubMenuFragment);
        RecyclerView list = (RecyclerView) folder.getView().findViewById(R.id.rv_bus_lines);
        // The stand-in's folder "Movilidad" holds buses, parkings, cameras, radars and gas stations.
        assertEquals(5, list.getAdapter().getItemCount());
        // getChildAt works on laid-out child views, not adapter positions; in this fresh,
        // unscrolled list, child 0 is the first entry, which must open BusLinesFragment.
        list.getChildAt(0).performClick();
        AppHost.idle();
        assertEquals("BusLinesFragment", AppHost.shown(main).getClass().getSimpleName());
    }
}
