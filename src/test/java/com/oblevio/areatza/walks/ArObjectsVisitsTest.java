/*
 * Opens the 3D objects, virtual visits and image recognition sections and checks where each item
 * leads: a web fragment loading an image from the server, or the recognition screen with its
 * camera view. item, rv and text come from the walks package's Ui class. shownUrl asserts that the
 * shown fragment is a web fragment and reads the last URL its WebView loaded.
 */
package com.oblevio.areatza.walks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.image_recognition.GLView;
import com.norrato.smartappcity.image_recognition.fragments.ImageRecognitionFragment;
import com.norrato.smartappcity.objects_3d.fragments.Objects3DFragment;
import com.norrato.smartappcity.virtual_visits.fragments.VirtualVisitsFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;

import static com.oblevio.areatza.walks.Ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Image recognition behind the AR engine's licence, 3D objects and virtual visits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArObjectsVisitsTest {

    @Test
    public void objects3dOpenThePlayerAfterTheNoticeUntilItIsTurnedOff() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment list = AppHost.openSection(main, "38");
        assertTrue(list instanceof Objects3DFragment);
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The first object shows a notice; ticking its box before accepting turns it off for later
        // taps, and row 0 loads modelo3d_2.
        item(rv, 0).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        ((CheckBox) notice.findViewById(R.id.cb_no_mostrar_mas)).setChecked(true);
        notice.findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        assertEquals(MyApplication.URL_SERVER + "img/modelo3d_2.png", shownUrl(main));
        AppHost.screenshot(main, "object3d-player");

        // The notice turned off: the next object opens straight away.
        list = AppHost.openSection(main, "38");
        rv = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        // Shown dialogs are counted before the tap, and an equal count after it shows that no
        // notice appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        item(rv, 1).performClick();
        AppHost.idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(MyApplication.URL_SERVER + "img/modelo3d_1.png", shownUrl(main));
    }

    @Test
    public void objects3dSearchKeepsTheMatchingObjects() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Objects3DFragment list = (Objects3DFragment) AppHost.openSection(main, "38");
        // The search must keep the one matching object, the San Martín retablo.
        list.onQueryTextSubmit("retablo");
        AppHost.idle();
        RecyclerView rv = rv(list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Retablo de San Martín",
                ((TextView) item(rv, 0).findViewById(R.id.tv_objects_3d_title)).getText().toString());
    }

    @Test
    public void virtualVisitOpensItsPage() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment list = AppHost.openSection(main, "37");
        assertTrue(list instanceof VirtualVisitsFragment);
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Row 1 of the two visits loads its 360 image, visita_2_360.
        item(rv, 1).performClick();
        AppHost.idle();
        assertEquals(MyApplication.URL_SERVER + "img/visita_2_360.png", shownUrl(main));
        AppHost.screenshot(main, "virtual-visit");
    }

    @Test
    public void imageRecognitionOpensWithTheLicenceRefused() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Logs are cleared so that the first HelloAR entry comes from opening this section, and it
        // must report the failed initialisation; camera permission is granted beforehand.
        ShadowLog.clear();
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Fragment ar = AppHost.openSection(main, "39");
        assertTrue(ar instanceof ImageRecognitionFragment);
        assertTrue(ShadowLog.getLogsForTag("HelloAR").get(0).msg.contains("Initialization Failed"));

        // The camera, allowed by the user, shows in the engine's view; scanning starts.
        ViewGroup camera = (ViewGroup) ar.getView().findViewById(R.id.image_recognition);
        assertTrue(camera.getChildAt(0) instanceof GLView);
        Button scan = (Button) ar.getView().findViewById(R.id.buttonScanNow);
        // Scanning turns the button's label into the stop text.
        scan.performClick();
        assertEquals(main.getString(R.string.image_recognition_stop), scan.getText().toString());
        AppHost.screenshot(main, "image-recognition");
        // No engine tracks with a refused licence: nothing is recognised, the screen stays.
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof ImageRecognitionFragment);
    }

    private static String shownUrl(MainActivity main) {
        // Fails unless the shown fragment is a web fragment.
        Fragment f = AppHost.shown(main);
        assertTrue(f instanceof WebFragment);
        WebView web = (WebView) f.getView().findViewById(R.id.wv_web);
        return shadowOf(web).getLastLoadedUrl();
    }
}
