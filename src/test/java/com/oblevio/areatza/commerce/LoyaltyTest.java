/*
 * Checks the loyalty card flows against the test server. It covers a refused and then an accepted
 * log-in with its stored token; the card's QR, points, promotions and prizes tabs; log-out and its
 * cleared password; sign-up field checks followed by a successful sign-up; and the hand-over of
 * the social log-in button to its SDK. The session values are read from the "preferences_user"
 * shared preferences through prefs. After log-out the same menu entry opens the log-in form again
 * instead of the card.
 */
package com.oblevio.areatza.commerce;

import static com.oblevio.areatza.commerce.Ui.await;
import static com.oblevio.areatza.commerce.Ui.layout;
import static com.oblevio.areatza.commerce.Ui.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.loyalty.fragments.DetailPromoFragment;
import com.norrato.smartappcity.loyalty.fragments.LoginFragment;
import com.norrato.smartappcity.loyalty.fragments.LoyaltyCardFragment;
import com.norrato.smartappcity.loyalty.fragments.LoyaltyPremiosFragment;
import com.norrato.smartappcity.loyalty.fragments.RegisterFragment;
import com.norrato.smartappcity.loyalty.fragments.ScansForPromoFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The loyalty card: sign-up, log-in, the card's tabs, prizes and log-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoyaltyTest {

    @Test
    public void logInShowsCardPointsPromotionsPrizesAndLogsOut() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Without a stored session the section opens the log-in form.
        Fragment login = AppHost.openSection(main, "32");
        assertTrue(login instanceof LoginFragment);

        // A wrong password: the server refuses it and the login stays.
        set(login, R.id.et_user, "ane@areatza.eus");
        set(login, R.id.et_pass, "mala1234");
        // The wrong password goes to the server, and its refusal comes back as a dialog whose
        // message view is polled for up to the 10000 bound.
        login.getView().findViewById(R.id.btn_entrar).performClick();
        assertNotNull(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_mensaje_publica) != null ? true : null, 10000));
        assertEquals("Correo o contraseña incorrectos",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mensaje_publica)).getText().toString());
        // A refusal keeps the log-in form shown.
        assertTrue(AppHost.shown(main) instanceof LoginFragment);

        set(login, R.id.et_pass, "ane12345");
        login.getView().findViewById(R.id.btn_entrar).performClick();
        // The card fragment appearing is what shows the log-in succeeded; idle then lets its tabs
        // settle.
        Fragment card = await(main, LoyaltyCardFragment.class);
        assertNotNull(card);
        AppHost.idle();
        AppHost.screenshot(main, "loyalty-card");
        // The server's session token is stored under preferences_comm_user_token.
        assertEquals("ane0token0001", prefs(main).getString("preferences_comm_user_token", ""));
        // The card: its QR code.
        assertNotNull(((ImageView) main.findViewById(R.id.iv_tarjeta)).getDrawable());

        // Points: the total and one row per promotion, each opening its scans.
        TabLayout tabs = (TabLayout) card.getView().findViewById(R.id.tab_layout);
        // Tab 1 shows the points and tab 2 the promotions.
        tabs.getTabAt(1).select();
        AppHost.idle();
        AppHost.screenshot(main, "loyalty-points");
        assertEquals("22", ((TextView) main.findViewById(R.id.tv_puntos)).getText().toString());
        RecyclerView resumen = (RecyclerView) main.findViewById(R.id.rv_resumen);
        assertEquals(2, resumen.getAdapter().getItemCount());
        layout(resumen);
        // Each of the two summary rows is a promotion; row 0 opens its scans, which hold one
        // entry.
        resumen.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof ScansForPromoFragment);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_scans)).getAdapter().getItemCount());

        // Promotions and their detail.
        card = AppHost.openSection(main, "32");
        ((TabLayout) card.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        AppHost.idle();
        RecyclerView promos = (RecyclerView) main.findViewById(R.id.rv_promos);
        assertEquals(2, promos.getAdapter().getItemCount());
        layout(promos);
        promos.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof DetailPromoFragment);
        AppHost.screenshot(main, "loyalty-promo-detail");

        // Prizes: those within the points gathered.
        AppHost.openSection(main, "32");
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_premios).getActionView().performClick();
        // The prizes entry is clicked through its toolbar action view.
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof LoyaltyPremiosFragment);
        AppHost.screenshot(main, "loyalty-prizes");
        RecyclerView prizes = (RecyclerView) main.findViewById(R.id.rv_premios);
        assertTrue(prizes.getAdapter().getItemCount() >= 1);

        // Log out.
        AppHost.openSection(main, "32");
        // Log-out asks for confirmation first, and only the accept button ends the session.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof LoginFragment);
        // Log-out leaves the stored password empty.
        assertEquals("", prefs(main).getString("preferences_comm_user_password", ""));
        // The menu entry opens the log-in again, not the card.
        assertTrue(AppHost.openSection(main, "32") instanceof LoginFragment);
    }

    @Test
    public void registerChecksItsFieldsAndFacebookGoesToTheSdk() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment login = AppHost.openSection(main, "32");

        // Facebook: the button hands over to the SDK's login (its server can't be had).
        login.getView().findViewById(R.id.login_button).performClick();
        // The tap starts an activity of the SDK; only its class name prefix is checked.
        Intent fb = shadowOf(main).getNextStartedActivity();
        assertNotNull(fb);
        assertTrue(fb.getComponent().getClassName(), fb.getComponent().getClassName().startsWith("com.facebook"));

        // The register link on the log-in form opens the sign-up form.
        login.getView().findViewById(R.id.tv_registrar).performClick();
        AppHost.idle();
        Fragment register = AppHost.shown(main);
        assertTrue(register instanceof RegisterFragment);
        // Empty name, a phone without nine digits, an e-mail without "@", a short password.
        set(register, R.id.et_lastname, "Garmendia");
        set(register, R.id.et_phone, "6001112");
        set(register, R.id.et_email, "leire.areatza.eus");
        set(register, R.id.et_pass, "12345");
        // A single tap marks all four bad fields at once, including the name that was never
        // filled, so each carries its own error.
        register.getView().findViewById(R.id.btn_register).performClick();
        for (int id : new int[]{R.id.et_name, R.id.et_phone, R.id.et_email, R.id.et_pass}) {
            assertNotNull(((EditText) register.getView().findViewById(id)).getError());
        }
        AppHost.idle();
        // With errors the sign-up form stays shown.
        assertTrue(AppHost.shown(main) instanceof RegisterFragment);

        set(register, R.id.et_name, "Leire");
        set(register, R.id.et_phone, "600111333");
        set(register, R.id.et_email, "leire@areatza.eus");
        set(register, R.id.et_pass, "leire123");
        // Valid fields both register and log in: the card appears and a token is stored.
        register.getView().findViewById(R.id.btn_register).performClick();
        assertNotNull(await(main, LoyaltyCardFragment.class));
        assertTrue(prefs(main).getString("preferences_comm_user_token", "").length() > 0);
        AppHost.idle();
        // The card header shows the first name and the last name joined by a space.
        assertEquals("Leire Garmendia", ((TextView) main.findViewById(R.id.tv_nombre_usuario)).getText().toString());
    }

    /**
     * Opens the same private preferences file that the session assertions read.
     */
    private static android.content.SharedPreferences prefs(MainActivity main) {
        return main.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
    }
}
