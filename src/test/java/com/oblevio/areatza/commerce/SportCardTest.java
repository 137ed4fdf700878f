/*
 * Covers the sport card section in two tests, each starting from a fresh front activity. The first
 * test gets two refusals through loginError, logs in, and checks the card screen and the expiry it
 * stores in the preferences_user shared preferences. It then re-creates the screen's view to
 * re-run its checks, first online and then with every network marked disconnected and the stored
 * expiry moved into the past. The second test unlinks the card with a wrong password and then the
 * right one, checking the stored user name each time. The shared preferences and the shadow
 * network state are the state the checks depend on.
 */
package com.oblevio.areatza.commerce;

import static com.oblevio.areatza.commerce.Ui.await;
import static com.oblevio.areatza.commerce.Ui.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.sport_card.fragments.SportCardCardDataFragment;
import com.norrato.smartappcity.sport_card.fragments.SportCardLoginFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The sport card: log-in, the card with its QR code, the status and expiry checks, unlink. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SportCardTest {

    @Test
    public void logInShowsCardChecksStatusAndExpiryAndUnlinks() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment login = AppHost.openSection(main, "35");
        assertTrue(login instanceof SportCardLoginFragment);

        // loginError returns the text of the new message dialog after dismissing it, and first
        // checks that the log-in screen stays shown.
        assertEquals("Usuario o contraseña incorrectos", loginError(main, login, "jon", "mala1234"));
        // A card the centre has disabled is not shown.
        assertEquals(main.getString(R.string.sport_card_disabled), loginError(main, login, "maite", "maite12345"));

        set(login, R.id.et_user, "jon");
        set(login, R.id.et_password, "jon12345");
        login.getView().findViewById(R.id.btn_obtener_codigo).performClick();
        Fragment card = await(main, SportCardCardDataFragment.class);
        assertNotNull(card);
        // The name is filled after the card data arrives, so the test waits for it before taking
        // the screenshot and making the checks.
        AppHost.waitFor(() -> ((TextView) card.getView().findViewById(R.id.tv_nombre)).getText().length() > 0 ? true : null, 10000);
        AppHost.screenshot(main, "sport-card");
        assertEquals("Jon arana bilbao", text(card, R.id.tv_nombre));
        assertEquals("Completo", text(card, R.id.tv_level_access));
        // A drawable on the code image shows that the QR code was generated.
        assertNotNull(((ImageView) card.getView().findViewById(R.id.iv_codigo_tarjeta)).getDrawable());
        // The card is valid until 12:00 of its last day (24-hour clock), not until midnight before it.
        assertTrue(main.getSharedPreferences("preferences_user", Context.MODE_PRIVATE)
                .getString("pref_sport_card_expiration_date", "").endsWith(" 12:00:00"));

        // Leaving and coming back twice while the card is being checked leaves no progress dialog over it.
        main.getSupportFragmentManager().beginTransaction().detach(card).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(card).commitNow();
        reopen(main, card);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }

        // Offline, the stored card is shown while it has not expired; once expired it is refused.
        ConnectivityManager cm = (ConnectivityManager) main.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the shadow knows is marked disconnected, so the app finds no connection
        // when the screen reopens.
        for (android.net.NetworkInfo network : cm.getAllNetworkInfo()) {
            // Connected again is never restored. This holds for the rest of this test only.
            shadowOf(network).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
        reopen(main, card);
        assertTrue(AppHost.shown(main) instanceof SportCardCardDataFragment);
        // commit writes synchronously, so the past date is stored before the screen reopens and
        // reads it.
        main.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).edit()
                .putString("pref_sport_card_expiration_date", "2020-01-01 00:00:00").commit();
        // The shown fragment is reopened rather than the old reference, because the screen shown
        // may be a new instance.
        reopen(main, AppHost.shown(main));
        Dialog expired = null;
        // Every shown dialog is searched, not only the latest, so the expired message is found
        // even if another dialog was shown after it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView msg = (TextView) d.findViewById(R.id.tv_mensaje_publica);
            if (msg != null && main.getString(R.string.card_no_connection_and_expired).equals(msg.getText().toString())) expired = d;
        }
        assertNotNull(expired);
        // The card stays behind the message until it is accepted, which goes back once: the app stays open.
        assertTrue(AppHost.shown(main) instanceof SportCardCardDataFragment);
        expired.findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        // Not finishing shows that going back from the message left the activity open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void unlinkAsksForThePassword() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment login = AppHost.openSection(main, "35");
        set(login, R.id.et_user, "jon");
        set(login, R.id.et_password, "jon12345");
        login.getView().findViewById(R.id.btn_obtener_codigo).performClick();
        Fragment card = await(main, SportCardCardDataFragment.class);
        AppHost.idle();
        card.getView().findViewById(R.id.btn_desvincular).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_password)).setText("otra1234");
        ask.findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        // With a wrong password the stored user stays, so the card is still linked.
        assertEquals("jon", main.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("pref_sport_card_user", ""));
        // The latest dialog, taken here as the refusal, is dismissed before the second try.
        ShadowDialog.getLatestDialog().dismiss();
        card.getView().findViewById(R.id.btn_desvincular).performClick();
        ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_password)).setText("jon12345");
        ask.findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof SportCardLoginFragment);
        // The right password clears the stored user to an empty string and returns to the log-in
        // screen.
        assertEquals("", main.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("pref_sport_card_user", ""));
    }

    private static String loginError(MainActivity main, Fragment login, String user, String pass) throws Exception {
        set(login, R.id.et_user, user);
        set(login, R.id.et_password, pass);
        // The dialog shown before the tap is recorded, so that a message left by an earlier call
        // is not taken as the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        login.getView().findViewById(R.id.btn_obtener_codigo).performClick();
        Dialog d = AppHost.waitFor(() -> {
            Dialog l = ShadowDialog.getLatestDialog();
            return l != null && l != before && l.isShowing() && l.findViewById(R.id.tv_mensaje_publica) != null ? l : null;
        }, 10000);
        String msg = ((TextView) d.findViewById(R.id.tv_mensaje_publica)).getText().toString();
        d.dismiss();
        assertTrue(AppHost.shown(main) instanceof SportCardLoginFragment);
        return msg;
    }

    /** The screen is shown again (its view rebuilt and resumed), as when coming back to it. */
    private static void reopen(MainActivity main, Fragment f) throws Exception {
        // Detaching destroys the fragment's view and attaching rebuilds and resumes it. commitNow
        // makes both happen before idle runs pending work.
        main.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        AppHost.idle();
    }

    private static String text(Fragment f, int id) {
        // The view with that id must exist in the fragment and be a TextView, or the call throws.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
