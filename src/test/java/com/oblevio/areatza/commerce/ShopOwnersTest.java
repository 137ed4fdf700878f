/*
 * Exercises the shop-owner section through its log-in screen, commerce list, options, scanner,
 * purchase and prize screens. Each test starts from a fresh front activity. The first test refuses
 * a wrong password, picks one of two commerces, logs out, and logs in with a one-commerce owner.
 * It then awards points and redeems a prize, and checks the change by reading the loyalty server
 * directly over HTTP. It ends by checking the URL of the add-promotion web page. The second test
 * answers permission requests by hand, creates a promotion by posting straight to the loyalty
 * server, then checks a zero-rate award and a redemption with no prizes. Scans are fed through the
 * scanner view's private result handler, and results are awaited as dialogs matched by their
 * message.
 */
package com.oblevio.areatza.commerce;

import static com.oblevio.areatza.commerce.Ui.await;
import static com.oblevio.areatza.commerce.Ui.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.MyProgressDialog;
import com.norrato.smartappcity.scancommerces.fragments.InfoCompraFragment;
import com.norrato.smartappcity.scancommerces.fragments.ListaComerciosFragment;
import com.norrato.smartappcity.scancommerces.fragments.ListaPremiosFragment;
import com.norrato.smartappcity.scancommerces.fragments.ListaPromosFragment;
import com.norrato.smartappcity.scancommerces.fragments.NewPromoFragment;
import com.norrato.smartappcity.scancommerces.fragments.OptionsFragment;
import com.norrato.smartappcity.scancommerces.fragments.ScanFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/** Shop owners: log-in, their commerce and promotion, a customer's card read, points and prizes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopOwnersTest {

    @Test
    public void shopAwardsPointsRedeemsAPrizeAndOpensTheAddPromotionPage() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // This test allows the camera before it starts, while the second test answers the request
        // through answer instead.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Fragment login = AppHost.openSection(main, "33");

        // Wrong password: refused, the log-in stays.
        login(main, login, "hosteleria@areatza.eus", "mala1234");
        // Any dialog counts here. Its message is then read from the latest dialog.
        assertNotNull(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null ? true : null, 10000));
        assertEquals("Usuario o contraseña incorrectos", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_mensaje_publica)));

        // An owner of two commerces picks one.
        login(main, login, "hosteleria@areatza.eus", "plaza123");
        Fragment shops = await(main, ListaComerciosFragment.class);
        assertNotNull(shops);
        RecyclerView rv = (RecyclerView) shops.getView().findViewById(R.id.rv_comercios);
        // This owner has two commerces, so the list is shown instead of going straight to the
        // options.
        assertEquals(2, rv.getAdapter().getItemCount());
        // Items are laid out first, because findViewHolderForAdapterPosition returns null for
        // items that are not yet laid out.
        layout(rv);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof OptionsFragment);

        // Log out; Goxoa's owner has one commerce: straight to the options.
        shadowOf(main).clickMenuItem(R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        login = AppHost.shown(main);
        login(main, login, "goxoa@areatza.eus", "goxoa123");
        Fragment options = await(main, OptionsFragment.class);
        assertNotNull(options);
        AppHost.screenshot(main, "shop-options");

        // Pick the promotion, then read the customer's card code with the scanner.
        options.getView().findViewById(R.id.ll_scanner).performClick();
        AppHost.idle();
        // The promotion list is looked up on the activity, and the test waits until its adapter
        // holds at least one item.
        RecyclerView promos = AppHost.waitFor(() -> {
            RecyclerView r = (RecyclerView) main.findViewById(R.id.rv_promos);
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() > 0 ? r : null;
        }, 10000);
        assertEquals(1, promos.getAdapter().getItemCount());
        layout(promos);
        promos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Fragment scan = await(main, ScanFragment.class);
        assertNotNull(scan);
        // read hands the code straight to the scanner's handler, as a camera decode would.
        read(scan, "ane0token0001");
        Fragment compra = await(main, InfoCompraFragment.class);
        assertNotNull(compra);
        AppHost.idle();
        assertEquals("Ane", text(compra.getView().findViewById(R.id.tv_nombre)));

        // Points by the amount typed (a point every 2 euros): empty is refused; 7,80 euros show +3,
        // and the server adds those 3.
        compra.getView().findViewById(R.id.btn_validar).performClick();
        assertNotNull(((EditText) compra.getView().findViewById(R.id.et_cantidad)).getError());
        // The balance is read from the server before the award, so the later check counts only
        // this award.
        int before = points("ane0token0001");
        ((EditText) compra.getView().findViewById(R.id.et_cantidad)).setText("7.8");
        assertEquals("+3", text(compra.getView().findViewById(R.id.tv_puntos)));
        compra.getView().findViewById(R.id.btn_validar).performClick();
        Dialog done = AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_mensaje_publica) != null
                    && main.getString(R.string.data_send_successfully).equals(text(d.findViewById(R.id.tv_mensaje_publica))) ? d : null;
        }, 10000);
        assertNotNull(done);
        // The server's balance rose by the same 3 that the preview showed.
        assertEquals(before + 3, points("ane0token0001"));
        done.findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        // Accepting the success dialog returns to the options screen.
        options = AppHost.shown(main);
        assertTrue(options instanceof OptionsFragment);

        // Redeem a prize: read the card, choose the prize.
        options.getView().findViewById(R.id.ll_canjear).performClick();
        scan = await(main, ScanFragment.class);
        read(scan, "ane0token0001");
        Fragment prizes = await(main, ListaPremiosFragment.class);
        assertNotNull(prizes);
        AppHost.idle();
        RecyclerView rvPrizes = (RecyclerView) prizes.getView().findViewById(R.id.rv_premios);
        layout(rvPrizes);
        rvPrizes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog awarded = AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_mensaje_publica) != null
                    && text(d.findViewById(R.id.tv_mensaje_publica)).startsWith("Premio canjeado") ? d : null;
        }, 10000);
        assertNotNull(awarded);

        // The add-promotion page of the loyalty server, as the shop.
        AppHost.openSection(main, "33");
        // Opening the section again may keep the session. The test waits up to 5 seconds for the
        // options and logs in again only if they do not appear.
        options = AppHost.waitFor(() -> AppHost.shown(main) instanceof OptionsFragment ? AppHost.shown(main) : null, 5000);
        if (options == null) {
            login(main, AppHost.shown(main), "goxoa@areatza.eus", "goxoa123");
            options = await(main, OptionsFragment.class);
        }
        options.getView().findViewById(R.id.ll_nueva_promo).performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof NewPromoFragment);
        String url = shadowOf((WebView) main.findViewById(R.id.wb_new_promo)).getLastLoadedUrl();
        // The page URL carries the user name URL-encoded, with its at sign as %40, and the
        // password as query parameters. Only that substring is checked.
        assertTrue(url, url.contains("loyalty/commerceAddPromotion/1.json?username=goxoa%40areatza.eus&password=goxoa123"));
    }

    @Test
    public void shopAddsAPromotionScansForItAfterAllowingTheCameraAndRedeemsWithNoPrizes() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // The request answered here is the last one the activity raised after starting. Denying it
        // leaves the app on its default position.
        answer(main, PackageManager.PERMISSION_DENIED); // no location: the city's default position
        login(main, AppHost.openSection(main, "33"), "arana@areatza.eus", "arana123");
        await(main, OptionsFragment.class).getView().findViewById(R.id.ll_scanner).performClick();
        Fragment list = await(main, ListaPromosFragment.class);
        // ll_no_info becoming visible shows that the list loaded and came back empty.
        assertNotNull(AppHost.waitFor(() -> list.getView().findViewById(R.id.ll_no_info).getVisibility() == View.VISIBLE ? true : null, 10000));

        // Frutas Arana has no promotion: it adds one by amount without a euros-per-point rate on
        // the loyalty server's page, then pulls the list: it shows.
        HttpURLConnection c = (HttpURLConnection) new URL(MyApplication.URL_SERVER_FIDELIZACION + "commerceAddPromotion/4.json").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("name=Txuleta&description=&type=1&order_to_point=1&euro_to_point=0".getBytes("ISO-8859-1"));
        assertEquals(200, c.getResponseCode());
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        RecyclerView promos = AppHost.waitFor(() -> {
            RecyclerView r = (RecyclerView) list.getView().findViewById(R.id.rv_promos);
            return r.getVisibility() == View.VISIBLE && r.getAdapter() != null && r.getAdapter().getItemCount() == 1 ? r : null;
        }, 10000);
        assertNotNull(promos);

        // Tapping it asks for the camera; once allowed, the scanner opens.
        layout(promos);
        promos.findViewHolderForAdapterPosition(0).itemView.performClick();
        // answer returns the permissions of the last request. The first one being the camera shows
        // that tapping the promotion asked for it before opening the scanner.
        assertEquals(Manifest.permission.CAMERA, answer(main, PackageManager.PERMISSION_GRANTED)[0]);
        Fragment scan = await(main, ScanFragment.class);
        assertNotNull(scan);

        // Any amount earns +0 at that rate; a lone decimal point previews +0 and is refused.
        read(scan, "ane0token0001");
        Fragment compra = await(main, InfoCompraFragment.class);
        AppHost.idle();
        EditText amount = (EditText) compra.getView().findViewById(R.id.et_cantidad);
        amount.setText("5");
        // At a rate of 0, 5 euros previews +0.
        assertEquals("+0", text(compra.getView().findViewById(R.id.tv_puntos)));
        amount.setText(".");
        assertEquals("+0", text(compra.getView().findViewById(R.id.tv_puntos)));
        compra.getView().findViewById(R.id.btn_validar).performClick();
        assertNotNull(amount.getError());
        amount.setText("5");
        compra.getView().findViewById(R.id.btn_validar).performClick();
        // message waits for the success dialog, and accepting it returns to the options.
        message(main, R.string.data_send_successfully).findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();

        // Redeeming: the card stays in view and is read twice; Ane has no prizes here, and no
        // progress dialog is left over the screen.
        ((OptionsFragment) AppHost.shown(main)).getView().findViewById(R.id.ll_canjear).performClick();
        scan = await(main, ScanFragment.class);
        read(scan, "ane0token0001");
        read(scan, "ane0token0001");
        // The test waits for the no-prizes message after both reads, then checks that no progress
        // dialog stays behind it.
        message(main, R.string.no_prizes_to_change);
        AppHost.idle();
        // Each dialog is checked for isShowing, because the list holds dialogs that were shown
        // earlier and then dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof MyProgressDialog && d.isShowing());
        }
    }

    /**
     * Fills both fields and taps enter without waiting. Each caller waits for the screen or dialog
     * it expects.
     */
    private static void login(MainActivity main, Fragment login, String user, String pass) throws Exception {
        ((EditText) login.getView().findViewById(R.id.et_user)).setText(user);
        ((EditText) login.getView().findViewById(R.id.et_pass)).setText(pass);
        login.getView().findViewById(R.id.btn_entrar).performClick();
    }

    /** The user answers what the app asked last; the system hands the answer back. */
    private static String[] answer(MainActivity main, int result) {
        // The shadow records the last permission request with its code and the permissions it
        // asked for.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // Granting goes into the application's permission state first, so later permission checks
        // agree with the answer that is sent.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(main.getApplication()).grantPermissions(ask.requestedPermissions);
        // Every requested permission gets the same answer.
        int[] results = new int[ask.requestedPermissions.length];
        Arrays.fill(results, result);
        // The answer is sent as an activity result under the request key that Activity uses for
        // permission requests, so it reaches the activity's permission callback with the original
        // request code.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", ask.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return ask.requestedPermissions;
    }

    /** The dialog showing that message, once it shows. */
    private static Dialog message(MainActivity main, int message) throws Exception {
        // The dialog is matched on the whole text of its message, which is resolved from the
        // string resource.
        Dialog shown = AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_mensaje_publica) != null
                    && main.getString(message).equals(text(d.findViewById(R.id.tv_mensaje_publica))) ? d : null;
        }, 10000);
        // Fails the test when no such dialog shows within 10 seconds, so callers can use the
        // result directly.
        assertNotNull(shown);
        return shown;
    }

    /** The camera reads a code: the scanner view hands it to its result handler. */
    private static void read(Fragment scan, String code) throws Exception {
        // The scan fragment's root view is the scanner view itself.
        ZBarScannerView view = (ZBarScannerView) scan.getView();
        Field f = ZBarScannerView.class.getDeclaredField("resultHandler");
        f.setAccessible(true);
        Result result = new Result();
        // No barcode format is set. The scan flows here rely only on the contents.
        result.setContents(code);
        ((ZBarScannerView.ResultHandler) f.get(view)).handleResult(result);
    }

    /** The customer's points on the loyalty server. */
    private static int points(String token) throws Exception {
        // Fetches the customer record by token and reads result.User.points from the JSON. The
        // body is decoded as ISO-8859-1.
        try (InputStream in = new URL(MyApplication.URL_SERVER_FIDELIZACION + "userByToken/" + token + ".json").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "ISO-8859-1")).getJSONObject("result").getJSONObject("User").getInt("points");
        }
    }

    private static String text(View v) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) v).getText().toString();
    }
}
