/*
 * Drives the commerce, comment, deal, commerce-event and loyalty-promotion screens of a running
 * app from its side menu, asserting on list order, navigation targets, started intents and
 * database rows. Menu actions go through the Robolectric shadow of the activity, and AppHost.idle
 * follows each click so the fragment transaction has run before AppHost.shown is read. The helpers
 * order and searchDeals open a section, pass through a form screen and return what the resulting
 * list shows; names and item read a list's rows by their tv_name text. Some steps set the static
 * sector map of the search fragment or hand a location to the activity, and later steps in the
 * same test see the effect.
 */
package com.oblevio.areatza.commerce;

import static com.oblevio.areatza.commerce.Ui.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.fragments.BuscadorCommercesFragment;
import com.norrato.smartappcity.commerces.fragments.CommentsFragment;
import com.norrato.smartappcity.commerces.fragments.DetailCommerceFragment;
import com.norrato.smartappcity.commerces.fragments.DetailCommEventFragment;
import com.norrato.smartappcity.commerces.fragments.DetailCuponFragment;
import com.norrato.smartappcity.commerces.fragments.DetailPromoFidFragment;
import com.norrato.smartappcity.commerces.fragments.DetailDealFragment;
import com.norrato.smartappcity.commerces.fragments.OrderCommercesFragment;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.fragments.MiNubeFragment;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Commerces, their comments, and the deals with their coupons, from the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommercesTest {

    @Test
    public void commercesListOrdersSearchMapAndDetail() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment list = AppHost.openSection(main, "19");
        // names binds and reads every adapter position, so four is the full commerce count, not
        // just the rows on screen.
        assertEquals(4, names(list).size());

        // The four orders, chosen on the order screen.
        assertEquals(List.of("BAR PLAZA", "CARNICERÍA GORBEIA", "KIOSKO ZUBIA", "PANADERÍA GOXOA"), order(main, R.id.checkbox_alfa));
        // Sector order puts the bar last, unlike alphabetical order.
        assertEquals(List.of("CARNICERÍA GORBEIA", "KIOSKO ZUBIA", "PANADERÍA GOXOA", "BAR PLAZA"), order(main, R.id.checkbox_sectors));
        // Distance from the device's position (the location service hands it in), by Goienkale.
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(43.0821);
        here.setLongitude(-2.7685);
        main.onLocationChanged(here);
        assertEquals(List.of("CARNICERÍA GORBEIA", "PANADERÍA GOXOA", "KIOSKO ZUBIA", "BAR PLAZA"), order(main, R.id.checkbox_prox));
        // Those of a loyalty promotion first (its own shop or one it authorises).
        assertEquals(List.of("BAR PLAZA", "CARNICERÍA GORBEIA", "PANADERÍA GOXOA", "KIOSKO ZUBIA"), order(main, R.id.checkbox_with_deals));

        // Search by text and by sector.
        shadowOf(main).clickMenuItem(R.id.action_search);
        AppHost.idle();
        Fragment search = AppHost.shown(main);
        // The search menu action opens the text and sector search form.
        assertTrue(search instanceof BuscadorCommercesFragment);
        ((EditText) search.getView().findViewById(R.id.et_search_text)).setText("pan");
        // The search button leads to the order screen rather than straight to results; its order
        // button then shows the filtered list.
        search.getView().findViewById(R.id.btn_search).performClick();
        AppHost.idle();
        Fragment order = AppHost.shown(main);
        assertTrue(order instanceof OrderCommercesFragment);
        order.getView().findViewById(R.id.btn_order).performClick();
        AppHost.idle();
        assertEquals(List.of("PANADERÍA GOXOA"), names(AppHost.shown(main)));
        // sectores_busqueda is a static map, so it is cleared first to drop any earlier choice,
        // then sector "2" is set to 1.
        BuscadorCommercesFragment.sectores_busqueda.clear();
        BuscadorCommercesFragment.sectores_busqueda.put("2", 1);
        shadowOf(main).clickMenuItem(R.id.action_search);
        AppHost.idle();
        ((EditText) AppHost.shown(main).getView().findViewById(R.id.et_search_text)).setText("");
        AppHost.shown(main).getView().findViewById(R.id.btn_search).performClick();
        AppHost.idle();
        AppHost.shown(main).getView().findViewById(R.id.btn_order).performClick();
        AppHost.idle();
        // With an empty text and sector "2" chosen, only the bar is listed.
        assertEquals(List.of("BAR PLAZA"), names(AppHost.shown(main)));

        // The map of all commerces.
        list = AppHost.openSection(main, "19");
        // The map action of the commerce list shows an IndividualMapFragment for all commerces.
        shadowOf(main).clickMenuItem(R.id.action_show_map);
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof IndividualMapFragment);

        // Service tier: a free commerce has no label and opens on the map; the others open the detail.
        list = AppHost.openSection(main, "19");
        View kiosko = item(list, "KIOSKO ZUBIA");
        assertEquals(View.INVISIBLE, kiosko.findViewById(R.id.tv_service_type).getVisibility());
        // The click target is ll_info inside the row, not the row itself; for this commerce it
        // opens the map instead of a detail.
        kiosko.findViewById(R.id.ll_info).performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof IndividualMapFragment);
        // The tap above navigated to the map, so the list is opened again before its rows are
        // read.
        list = AppHost.openSection(main, "19");
        View bar = item(list, "BAR PLAZA");
        assertEquals(main.getString(R.string.comm_service_premium), ((TextView) bar.findViewById(R.id.tv_service_type)).getText().toString());
        assertEquals(main.getString(R.string.comm_service_standard),
                ((TextView) item(list, "PANADERÍA GOXOA").findViewById(R.id.tv_service_type)).getText().toString());
        bar.findViewById(R.id.iv_phone).performClick();
        // getNextStartedActivity hands over and removes the oldest started intent, so each later
        // check sees only the intent of its own tap.
        assertEquals("tel:946734444", shadowOf(main).getNextStartedActivity().getDataString());
        bar.findViewById(R.id.iv_add_favorite).performClick();
        // The favourite is stored under id "2" and type "Commerce", the id this data gives the
        // bar.
        assertTrue(MyApplication.db.existeFavorite("2", "Commerce"));
        bar.findViewById(R.id.ll_info).performClick();
        AppHost.idle();
        Fragment detail = AppHost.shown(main);
        assertTrue(detail instanceof DetailCommerceFragment);
        AppHost.screenshot(main, "commerce-detail");
        assertEquals("BAR PLAZA", text(detail.getView(), R.id.tv_name));
        // Two tabs, and index 1 is selected further down to show the offers.
        assertEquals(2, ((android.support.design.widget.TabLayout) detail.getView().findViewById(R.id.tab_layout)).getTabCount());

        // The favourite star of the detail takes it away again.
        detail.getView().findViewById(R.id.iv_favorite).performClick();
        // The detail's star toggles the same favourite row the list added, so it is now gone.
        assertTrue(!MyApplication.db.existeFavorite("2", "Commerce"));

        // The info tab: phone, e-mail, web and social links.
        View info = main.findViewById(R.id.ll_contacto_social);
        assertNotNull(info);
        main.findViewById(R.id.iv_phone).performClick();
        assertEquals("tel:946734444", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.iv_email).performClick();
        // The e-mail tap starts an intent that carries the mail intent in EXTRA_INTENT, as a
        // chooser does; the address sits in its EXTRA_EMAIL array.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@bar.eus", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        main.findViewById(R.id.iv_web).performClick();
        // The web and social taps each start an intent whose data string is the link itself.
        assertEquals("https://barplaza.areatza.eus", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.iv_facebook).performClick();
        assertEquals("https://www.facebook.com/barplazaareatza", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.iv_twitter).performClick();
        assertEquals("https://twitter.com/barplaza", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.iv_instagram).performClick();
        assertEquals("https://www.instagram.com/barplaza", shadowOf(main).getNextStartedActivity().getDataString());

        // The offers tab lists the bar's deal.
        ((android.support.design.widget.TabLayout) detail.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppHost.idle();
        AppHost.screenshot(main, "commerce-offers");
        RecyclerView offers = (RecyclerView) main.findViewById(R.id.rv_events);
        assertNotNull(offers);
        // At least one offer, because the bar's list can also hold other offers, such as the
        // loyalty promotion used in another test.
        assertTrue(offers.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void commentsAreListedSentAndEmptyFieldsRefused() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment list = AppHost.openSection(main, "19");
        item(list, "PANADERÍA GOXOA").findViewById(R.id.ll_info).performClick();
        AppHost.idle();
        AppHost.shown(main).getView().findViewById(R.id.iv_coment).performClick();
        AppHost.idle();
        Fragment comments = AppHost.shown(main);
        assertTrue(comments instanceof CommentsFragment);
        RecyclerView rv = (RecyclerView) comments.getView().findViewById(R.id.rv_comments);
        // The commerce starts with one stored comment.
        assertEquals(1, rv.getAdapter().getItemCount());

        // An empty name is refused and nothing is sent.
        main.findViewById(R.id.fab).performClick();
        // The fab opens the comment dialog, read back as the latest dialog from the shadow.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rb_rating)).setRating(4);
        ((EditText) dialog.findViewById(R.id.et_comentario)).setText("Muy buen pan");
        dialog.findViewById(R.id.btn_comentar).performClick();
        // An error on the name field and a dialog still open show that the empty name was refused
        // before anything was sent.
        assertNotNull(((EditText) dialog.findViewById(R.id.et_nombre)).getError());
        assertTrue(dialog.isShowing());

        // With a name it is sent and then listed.
        ((EditText) dialog.findViewById(R.id.et_nombre)).setText("Itziar");
        dialog.findViewById(R.id.btn_comentar).performClick();
        assertNull(((EditText) dialog.findViewById(R.id.et_nombre)).getError());
        // The comment goes to the server and the list is refreshed afterwards, so an item count of
        // 2 is polled for up to the 10000 bound.
        Object sent = AppHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2 ? true : null, 10000);
        assertNotNull(sent);
        boolean found = false;
        // The stored comments of element "19", id "1" are searched for one matching the nick, text
        // and rating set in the dialog.
        for (com.norrato.smartappcity.general.models.Comment c : MyApplication.db.getCommentsByElement("19", "1")) {
            found |= "Itziar".equals(c.nick) && "Muy buen pan".equals(c.text) && c.rating == 4;
        }
        assertTrue(found);
    }

    @Test
    public void dealsListDetailCouponAndMyCoupons() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment deals = AppHost.openSection(main, "17");
        AppHost.screenshot(main, "deals");
        RecyclerView rv = (RecyclerView) deals.getView().findViewById(R.id.rv_bus_stops);
        // The test data holds two deals.
        assertEquals(2, rv.getAdapter().getItemCount());
        // layout is called first because findViewHolderForAdapterPosition returns holders only for
        // positions that have been laid out.
        layout(rv);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        Fragment detail = AppHost.shown(main);
        assertTrue(detail instanceof DetailDealFragment);
        AppHost.screenshot(main, "deal-detail");
        View v = detail.getView();
        assertEquals("2x1 en pintxos", text(v, R.id.tv_description_body));
        // The countdown to the end of the deal: 10 days and some hours.
        assertEquals("10d", text(v, R.id.tv_dias));
        Button want = (Button) v.findViewById(R.id.btn_lo_quiero);
        // The deal is stored as a favourite with id "1" by the tap itself, before the dialog is
        // answered.
        want.performClick();
        assertTrue(MyApplication.db.existeFavorite("1", "Deal"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Accepting the dialog opens the coupon, whose image view must have a drawable.
        dialog.findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        Fragment coupon = AppHost.shown(main);
        assertTrue(coupon instanceof DetailCuponFragment);
        AppHost.screenshot(main, "deal-coupon");
        assertNotNull(((android.widget.ImageView) coupon.getView().findViewById(R.id.iv_cupon)).getDrawable());

        // My coupons: the snackbar leads to "mi nube", whose deals entry lists the claimed one.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        AppHost.idle();
        ((MiNubeFragment) AppHost.shown(main)).onClickMenu("Ofertas", "17", "");
        AppHost.idle();
        RecyclerView mine = (RecyclerView) AppHost.shown(main).getView().findViewById(R.id.rv_bus_stops);
        // Only the claimed deal is listed.
        assertEquals(1, mine.getAdapter().getItemCount());
        layout(mine);
        mine.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof DetailCuponFragment);

        // Search: both deals for an empty text, none for an unknown one; a single hit without a
        // loyalty card shows the no-info panel.
        assertEquals(2, searchDeals(main, "").getAdapter().getItemCount());
        // No match leaves the list with no adapter at all rather than an empty one, hence
        // assertNull.
        assertNull(searchDeals(main, "zzz").getAdapter());
        // A single match also leaves no adapter; the no-info panel is shown instead, as the next
        // line checks.
        assertNull(searchDeals(main, "pintxo").getAdapter());
        assertEquals(View.VISIBLE, AppHost.shown(main).getView().findViewById(R.id.ll_no_info).getVisibility());

        // Commerce events: their menu entry lists its own deal; the event opens with its end date
        // and "lo quiero" gives its coupon.
        assertEquals(1, ((RecyclerView) AppHost.openSection(main, "18").getView().findViewById(R.id.rv_bus_stops)).getAdapter().getItemCount());
        ((MyApplication) main.getApplication()).clickMenuHighLightItem(main, main, "11", "18");
        AppHost.idle();
        // The highlight call above opens element "11" of "18" directly, without going through the
        // list.
        Fragment event = AppHost.shown(main);
        assertTrue(event instanceof DetailCommEventFragment);
        assertTrue(text(event.getView(), R.id.tv_texto_finaliza).startsWith(main.getString(R.string.event_ends)));
        event.getView().findViewById(R.id.btn_lo_quiero).performClick();
        // As with deals, the tap stores the favourite, here under type "CommEvent", before the
        // dialog is answered.
        assertTrue(MyApplication.db.existeFavorite("11", "CommEvent"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof DetailCuponFragment);
    }

    @Test
    public void commerceEventClaimedThenClosedOpensItsCouponOnTheNextTap() throws Exception {
        MainActivity main = AppHost.startFront("1");
        ((MyApplication) main.getApplication()).clickMenuHighLightItem(main, main, "11", "18");
        AppHost.idle();
        Fragment event = AppHost.shown(main);
        assertTrue(event instanceof DetailCommEventFragment);
        // The first tap stores the claim and opens the dialog; cancelling keeps the claim, so the
        // second tap opens the coupon without any dialog being accepted.
        event.getView().findViewById(R.id.btn_lo_quiero).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancelar).performClick();
        event.getView().findViewById(R.id.btn_lo_quiero).performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof DetailCuponFragment);
    }

    @Test
    public void loyaltyPromotionFromACommerceOffers() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment list = AppHost.openSection(main, "19");
        item(list, "BAR PLAZA").findViewById(R.id.ll_info).performClick();
        AppHost.idle();
        ((android.support.design.widget.TabLayout) AppHost.shown(main).getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppHost.idle();
        RecyclerView offers = (RecyclerView) main.findViewById(R.id.rv_events);
        layout(offers);
        // Every offer is scanned because the promotion's position among the bar's offers is not
        // fixed; the last match wins, and -1 means none was found.
        int promo = -1;
        for (int i = 0; i < offers.getAdapter().getItemCount(); i++) {
            if ("RUTA DE PINTXOS".equals(text(offers.findViewHolderForAdapterPosition(i).itemView, R.id.tv_description))) promo = i;
        }
        assertTrue(promo >= 0);
        // A promotion row opens DetailPromoFidFragment, not a deal detail.
        offers.findViewHolderForAdapterPosition(promo).itemView.performClick();
        AppHost.idle();
        Fragment detail = AppHost.shown(main);
        assertTrue(detail instanceof DetailPromoFidFragment);
        AppHost.screenshot(main, "loyalty-promo");
    }

    // ------------------------------------------------------------------ helpers

    private static List<String> order(MainActivity main, int checkbox) throws Exception {
        // Opens the commerce list again so the order menu action belongs to it.
        AppHost.openSection(main, "19");
        shadowOf(main).clickMenuItem(R.id.action_order);
        AppHost.idle();
        Fragment order = AppHost.shown(main);
        ((CheckBox) order.getView().findViewById(checkbox)).performClick();
        order.getView().findViewById(R.id.btn_order).performClick();
        AppHost.idle();
        // The list shown after ordering is read in adapter order.
        return names(AppHost.shown(main));
    }

    private static RecyclerView searchDeals(MainActivity main, String text) throws Exception {
        AppHost.openSection(main, "17");
        // The deals section's edit action opens its search form.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        AppHost.idle();
        Fragment search = AppHost.shown(main);
        ((EditText) search.getView().findViewById(R.id.et_search_text)).setText(text);
        search.getView().findViewById(R.id.btn_search).performClick();
        AppHost.idle();
        // Returns the list on the screen the search leads to; its adapter is null when the search
        // leaves nothing to list.
        return (RecyclerView) AppHost.shown(main).getView().findViewById(R.id.rv_bus_stops);
    }

    private static List<String> names(Fragment list) {
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        List<String> names = new ArrayList<>();
        // A list with no adapter gives an empty list instead of failing.
        if (rv.getAdapter() == null) return names;
        layout(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each name is read through its position's view holder, which needs the layout call
            // above.
            names.add(text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.tv_name));
        }
        return names;
    }

    private static View item(Fragment list, String name) {
        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.rv_bus_stops);
        layout(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(text(v, R.id.tv_name))) return v;
        }
        // Fails the test when no row shows that name.
        throw new AssertionError("no " + name);
    }

    private static String text(View root, int id) {
        // Reads the text of the view with this id under root; throws if that view is missing or
        // not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
