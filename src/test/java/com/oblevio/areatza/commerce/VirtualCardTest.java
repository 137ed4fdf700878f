/*
 * Drives the virtual card screens end to end under Robolectric. Opening section 36 shows the
 * login-type screen, which leads to the user login, then to the card list and a card's pager, and
 * each step is checked against MyApplication.db and the "preferences_user" SharedPreferences. Both
 * tests share the same login and list steps before they diverge. The second test opens a card
 * first, so that the settings entry offers to deactivate it. Every wait goes through
 * AppHost.waitFor with a 10 s limit, so slow background work yields null and the following
 * assertion fails instead of hanging.
 */
package com.oblevio.areatza.commerce;

import static com.oblevio.areatza.commerce.Ui.await;
import static com.oblevio.areatza.commerce.Ui.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.app.Dialog;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.tarjeta_virtual.listeners.TarjetasListListener;
import com.norrato.smartappcity.tarjeta_virtual.fragments.PagerTarjetasDatosFragment;
import com.norrato.smartappcity.tarjeta_virtual.fragments.TarjetaDatosFragment;
import com.norrato.smartappcity.tarjeta_virtual.fragments.TarjetaLoginTypeFragment;
import com.norrato.smartappcity.tarjeta_virtual.fragments.TarjetaLoginUserFragment;
import com.norrato.smartappcity.tarjeta_virtual.fragments.TarjetasListFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The virtual sports card: log-in, the family's cards, activation, the card's QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualCardTest {

    @Test
    public void logInListsCardsActivatesOneAndShowsItsCode() throws Exception {
        // Argument "1" starts on the grid front, as FrontTest checks for the same call.
        MainActivity main = AppHost.startFront("1");
        Fragment type = AppHost.openSection(main, "36");
        assertTrue(type instanceof TarjetaLoginTypeFragment);
        type.getView().findViewById(R.id.btn_usuario).performClick();
        // Idling lets the fragment transaction started by the click commit, so shown() returns the
        // login screen and not the type screen.
        AppHost.idle();
        Fragment login = AppHost.shown(main);
        assertTrue(login instanceof TarjetaLoginUserFragment);
        ((EditText) login.getView().findViewById(R.id.et_user)).setText("jon@areatza.eus");
        ((EditText) login.getView().findViewById(R.id.et_password)).setText("jon12345");
        // The login answer arrives in the background, so the list screen is polled for with await
        // rather than read at once.
        login.getView().findViewById(R.id.btn_obtener_codigo).performClick();
        Fragment list = await(main, TarjetasListFragment.class);
        assertNotNull(list);
        AppHost.idle();
        AppHost.screenshot(main, "virtual-cards");
        // The adapter is set only once the card data have arrived; returning null keeps waitFor
        // polling until then or until 10 s pass.
        RecyclerView rv = AppHost.waitFor(() -> {
            RecyclerView r = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
            return r.getAdapter() != null ? r : null;
        }, 10000);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Without a measure and layout pass, findViewHolderForAdapterPosition returns null for
        // every row, and the click below would throw.
        layout(rv);
        // Row 0 is the card that the later assertions call "5001", so tapping it activates that
        // card.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_container).performClick();
        Fragment card = await(main, PagerTarjetasDatosFragment.class);
        assertNotNull(card);
        AppHost.idle();
        AppHost.screenshot(main, "virtual-card");
        TarjetaDatosFragment datos = null;
        // The pager keeps its pages as child fragments; the loop keeps the last
        // TarjetaDatosFragment it meets.
        for (Fragment f : card.getChildFragmentManager().getFragments()) {
            if (f instanceof TarjetaDatosFragment) datos = (TarjetaDatosFragment) f;
        }
        assertNotNull(datos);
        assertNotNull(((ImageView) datos.getView().findViewById(R.id.iv_codigo_tarjeta)).getDrawable());
        assertTrue(((TextView) datos.getView().findViewById(R.id.tv_time)).getText().length() > 0);
        // Activation is checked in the database, not only on screen.
        assertEquals("active", MyApplication.db.getLogroUser("5001").state);
        // With an active card stored, the menu entry opens that card, not the log-in again.
        AppHost.openSection(main, "22");
        // Leaving for section 22 and coming back makes section 36 choose its screen again, now
        // with an active card stored.
        Fragment again = AppHost.openSection(main, "36");
        assertTrue(again instanceof PagerTarjetasDatosFragment);
        assertEquals("5001", again.getArguments().getString("tarjeta_number"));

        // Favourite and unlink from the list of cards.
        list.onResume();
        AppHost.idle();
        // Clearing every LogroDeporte favourite first means existeFavorite can only be true
        // through addFavorite.
        MyApplication.db.deleteAllFavoriteType("LogroDeporte");
        ((TarjetasListListener) list).addFavorite("5001");
        assertTrue(MyApplication.db.existeFavorite("5001", "LogroDeporte"));
        // A wrong password is refused, as at log-in; the right one unlinks the card.
        ((TarjetasListListener) list).desvincularTarjeta("5001");
        // The latest dialog right after the call is the password prompt; reading it later could
        // return another dialog.
        Dialog wrong = ShadowDialog.getLatestDialog();
        ((EditText) wrong.findViewById(R.id.et_password)).setText("mala1234");
        wrong.findViewById(R.id.btn_aceptar).performClick();
        // Waits for a dialog other than the prompt that carries tv_mensaje_publica, which is the
        // message dialog that shows the refusal.
        Dialog refused = AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != wrong && d.findViewById(R.id.tv_mensaje_publica) != null ? d : null;
        }, 10000);
        assertEquals("Los datos de acceso no son correctos", ((TextView) refused.findViewById(R.id.tv_mensaje_publica)).getText().toString());
        // The refused attempt must leave the card active.
        assertEquals("active", MyApplication.db.getLogroUser("5001").state);
        ((TarjetasListListener) list).desvincularTarjeta("5001");
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_password)).setText("jon12345");
        ask.findViewById(R.id.btn_aceptar).performClick();
        // The check passes if the row is gone or its state is no longer "active"; waitFor needs
        // null to keep waiting, hence true or null.
        assertNotNull(AppHost.waitFor(() -> MyApplication.db.getLogroUser("5001") == null
                || !"active".equals(MyApplication.db.getLogroUser("5001").state) ? true : null, 10000));
    }

    @Test
    public void settingsDeactivateAllCards() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Section 36 opens on the login-type screen here too, so btn_usuario is on the returned
        // fragment.
        AppHost.openSection(main, "36").getView().findViewById(R.id.btn_usuario).performClick();
        AppHost.idle();
        Fragment login = AppHost.shown(main);
        ((EditText) login.getView().findViewById(R.id.et_user)).setText("jon@areatza.eus");
        ((EditText) login.getView().findViewById(R.id.et_password)).setText("jon12345");
        login.getView().findViewById(R.id.btn_obtener_codigo).performClick();
        Fragment list = await(main, TarjetasListFragment.class);
        RecyclerView rv = AppHost.waitFor(() -> {
            RecyclerView r = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
            return r.getAdapter() != null ? r : null;
        }, 10000);
        layout(rv);
        // Activated on this device: the settings entry offers to deactivate it.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_container).performClick();
        // Opening the card is what marks it as activated on this device.
        assertNotNull(await(main, PagerTarjetasDatosFragment.class));
        Fragment settings = AppHost.openSection(main, "22");
        // The server unreachable: the cards and the stored account stay.
        String server = MyApplication.URL_SERVER;
        // Nothing listens on loopback port 1, so the request cannot reach a server.
        MyApplication.URL_SERVER = "http://127.0.0.1:1/";
        settings.getView().findViewById(R.id.ll_setting_logrodeporte).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        MyApplication.URL_SERVER = server;
        // The latest dialog after accept is the one shown while deleting; the wait ends when it
        // closes.
        Dialog deleting = ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.waitFor(() -> deleting.isShowing() ? null : true, 10000));
        assertFalse(MyApplication.db.getLogroUsers().isEmpty());
        // An empty string here would mean the stored account was cleared despite the failure.
        assertFalse(main.getSharedPreferences("preferences_user", 0).getString("preferences_tarjeta_user", "").isEmpty());
        settings.getView().findViewById(R.id.ll_setting_logrodeporte).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        // With the server reachable again, every card row is removed.
        assertNotNull(AppHost.waitFor(() -> MyApplication.db.getLogroUsers().isEmpty() ? true : null, 10000));
        // The default "x" makes this fail if the key is missing, so the key must still be stored,
        // holding the empty string.
        assertEquals("", main.getSharedPreferences("preferences_user", 0).getString("preferences_tarjeta_user", "x"));
    }
}
