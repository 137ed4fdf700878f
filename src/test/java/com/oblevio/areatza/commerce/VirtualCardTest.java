package com.oblevio.areatza.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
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

/** The virtual sports card: log-in, the family's cards, activation, the card's QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualCardTest {

    @Test
    public void logInListsCardsActivatesOneAndShowsItsCode() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment type = AppHost.openSection(main, "36");
        assertTrue(type instanceof TarjetaLoginTypeFragment);
        type.getView().findViewById(R.id.btn_usuario).performClick();
        AppHost.idle();
        Fragment login = AppHost.shown(main);
        assertTrue(login instanceof TarjetaLoginUserFragment);
        ((EditText) login.getView().findViewById(R.id.et_user)).setText("jon@areatza.eus");
        ((EditText) login.getView().findViewById(R.id.et_password)).setText("jon12345");
        login.getView().findViewById(R.id.btn_obtener_codigo).performClick();
        Fragment list = AppHost.waitFor(() -> AppHost.shown(main) instanceof TarjetasListFragment ? AppHost.shown(main) : null, 10000);
        assertNotNull(list);
        AppHost.idle();
        AppHost.screenshot(main, "virtual-cards");
        RecyclerView rv = AppHost.waitFor(() -> {
            RecyclerView r = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
            return r.getAdapter() != null ? r : null;
        }, 10000);
        assertEquals(2, rv.getAdapter().getItemCount());
        layout(rv);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_container).performClick();
        Fragment card = AppHost.waitFor(() -> AppHost.shown(main) instanceof PagerTarjetasDatosFragment ? AppHost.shown(main) : null, 10000);
        assertNotNull(card);
        AppHost.idle();
        AppHost.screenshot(main, "virtual-card");
        TarjetaDatosFragment datos = null;
        for (Fragment f : card.getChildFragmentManager().getFragments()) {
            if (f instanceof TarjetaDatosFragment) datos = (TarjetaDatosFragment) f;
        }
        assertNotNull(datos);
        assertNotNull(((ImageView) datos.getView().findViewById(R.id.iv_codigo_tarjeta)).getDrawable());
        assertTrue(((TextView) datos.getView().findViewById(R.id.tv_time)).getText().length() > 0);
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
    }
}
