/*
 * Exercises the front screens, with each test starting from a new process through
 * AppHost.newProcess. Views are located by their visible text with find, then tap climbs to the
 * nearest ancestor with a click listener. click advances the main looper two seconds before
 * idling, so animations and posted work finish before the next check. emptyWidgetSlot polls the
 * widgets row's two pager pages for an unfilled widget slot. list, grid and shownName all read the
 * fragment shown at the time of the call, so each sees the screen after the last navigation.
 */
package com.oblevio.areatza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.front.adapter.GridFrontAdapter;
import com.norrato.smartappcity.front.adapter.PagerHighLightsAdapter;
import com.norrato.smartappcity.general.models.DataProviderFrontItem;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The fronts: highlight blocks, the grid of entries and its edit mode, the widgets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrontTest {

    /** The database helper is one per process: each test is a new start of the app. */
    @Before
    public void newDatabaseHelper() throws Exception {
        // Without this the helper created by an earlier test would be reused, together with its
        // state.
        AppHost.newProcess();
    }

    /** The first view under root whose text is text (any case). */
    private static View find(View view, String text) {
        // The search is depth-first and checks a view before its children; text is compared
        // ignoring case.
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                // The first match in child order wins, so duplicated text always resolves to the
                // earliest view.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text, once shown, as a finger would: the nearest view around it that takes the tap. */
    private static void tap(View root, String text) throws Exception {
        // Polls until the text appears or 10 s pass; the assertion names the missing text.
        View view = AppHost.waitFor(() -> find(root, text), 10000);
        assertNotNull(text, view);
        // Text views often have no listener of their own, so the tap goes to the row or cell that
        // holds them.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** A tap, then the time its animation takes. */
    private static void click(View view) throws Exception {
        view.performClick();
        // Two seconds of looper time pass at once, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.idle();
    }

    /** The first empty widget slot on the widgets row's pages (one a page), once the row is loaded. */
    private static View emptyWidgetSlot(MainActivity main) throws Exception {
        View slot = AppHost.waitFor(() -> {
            // The widgets row is the first child of the front list, holding the highlights pager.
            ViewPager pager = (ViewPager) list(main).getChildAt(0).findViewById(R.id.pager_highlights);
            PagerHighLightsAdapter pages = (PagerHighLightsAdapter) pager.getAdapter();
            // Only pages 0 and 1 are searched, each with its own adapter field on
            // PagerHighLightsAdapter.
            for (int p = 0; p < 2; p++) {
                GridFrontAdapter slots = p == 0 ? pages.menuItemAdapterPage0 : pages.menuItemAdapterPage1;
                View page = pager.findViewWithTag(p);
                // A page that is not instantiated yet, or an adapter still null, is skipped and
                // tried again on the next poll.
                for (int i = 0; slots != null && page != null && i < slots.getItemCount(); i++) {
                    RecyclerView.ViewHolder holder = ((RecyclerView) page.findViewById(R.id.rv_emojis)).findViewHolderForAdapterPosition(i);
                    // An empty slot is a widget item with a negative numeric id and a bound view
                    // holder; Long.parseLong throws on an id that is not a number.
                    if (slots.getIsAWidget(i) && Long.parseLong(slots.getItem(i).getId()) < 0 && holder != null) {
                        return holder.itemView.findViewById(R.id.container);
                    }
                }
            }
            return null;
        }, 15000);
        assertNotNull("an empty widget slot", slot);
        return slot;
    }

    /** The view around the given one that also holds id. */
    private static View around(View view, int id) {
        // Climbs until the subtree contains id; for example, from the "Agenda" label it climbs to
        // the grid cell that holds that cell's iv_delete.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private static String shownName(MainActivity main) {
        return AppHost.shown(main).getClass().getSimpleName();
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) AppHost.shown(main).getView().findViewById(R.id.rv_grid_front);
    }

    @Test
    public void highlightBlocksOpenTheirItemsAndSections() throws Exception {
        MainActivity main = AppHost.startFront("0");
        Fragment front = AppHost.shown(main);
        // Argument "0" starts on the highlight front rather than the grid.
        assertEquals(com.oblevio.areatza.front.fragments.HighLightFrontFragment.class, front.getClass());
        // The widgets row first, then the blocks of the stand-in's cover pages.
        assertNotNull(find(list(main), "Actualidad"));
        AppHost.screenshot(main, "highlight-front");
        tap(list(main), "Abierto el plazo de inscripción en las colonias de verano");
        assertEquals("DetailNewFragment", shownName(main));

        AppHost.openSection(main, MyApplication.CONTROLLER_FRONT);
        // The block with "Ver agenda" sits further down, so scrolling to position 3 gets it bound
        // before find searches for it.
        list(main).scrollToPosition(3);
        AppHost.idle();
        tap(list(main), "Ver agenda");
        assertEquals("ThematicsEventsFragment", shownName(main));
    }

    @Test
    public void gridOpensSectionsAndKeepsTheEditedOrder() throws Exception {
        MainActivity main = AppHost.startFront("1");
        assertEquals(com.oblevio.areatza.front.fragments.GridFrontFragment.class, AppHost.shown(main).getClass());
        // The stand-in's twelve entries shown at home.
        assertEquals(12, list(main).getAdapter().getItemCount());
        tap(list(main), "Noticias");
        assertEquals("NewsFragment", shownName(main));

        AppHost.openSection(main, MyApplication.CONTROLLER_FRONT);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The edit action toggles edit mode; the second call below turns it off again.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        AppHost.idle();
        // A drag moves "Noticias" to the third place; the cross hides "Agenda".
        grid(main).onMoveItem(0, 2);
        click(around(find(list(main), "Agenda"), R.id.iv_delete));
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        AppHost.openSection(main, MyApplication.CONTROLLER_NEWS);
        // Leaving for the news section and coming back rebuilds the grid, so the assertions read
        // the stored order.
        AppHost.openSection(main, MyApplication.CONTROLLER_FRONT);
        GridFrontAdapter kept = grid(main);
        // Twelve entries minus the hidden one leaves 11.
        assertEquals(11, kept.getItemCount());
        assertEquals("Autobuses", ((DataProviderFrontItem.ConcreteData) kept.getItem(0)).getName());
        assertEquals("Noticias", ((DataProviderFrontItem.ConcreteData) kept.getItem(1)).getName());
    }

    private static GridFrontAdapter grid(MainActivity main) {
        // The list adapter is wrapped by the drag-and-drop library, so the GridFrontAdapter is dug
        // out of the wrapper.
        return WrapperAdapterUtils.findWrappedAdapter(list(main).getAdapter(), GridFrontAdapter.class);
    }

    @Test
    public void widgetsShowLiveValuesAndRemovingOneOffersToDropTheFavourite() throws Exception {
        MainActivity main = AppHost.startFront("0");
        // Tapping an empty slot opens a dialog listing the widget choices; its text is searched
        // through the dialog window's decor view.
        click(emptyWidgetSlot(main));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Farmacias");
        assertEquals("PharmaciesFragment", shownName(main));
        tap(AppHost.shown(main).getView(), "Farmacia Areatza");
        // Choosing the pharmacy stores the widget and the favourite, and goes back to the front.
        assertTrue(MyApplication.db.existeFavorite("1", "Pharmacy"));
        assertEquals(com.oblevio.areatza.front.fragments.HighLightFrontFragment.class, AppHost.shown(main).getClass());
        TextView pharmacy = AppHost.waitFor(() -> (TextView) find(list(main), "Farmacia Areatza"), 10000);
        assertNotNull(pharmacy);

        click(emptyWidgetSlot(main));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "El tiempo");
        // The stand-in's current temperature.
        assertNotNull(AppHost.waitFor(() -> find(list(main), "14"), 10000));
        AppHost.screenshot(main, "widgets");

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        AppHost.idle();
        // In edit mode the cross on the pharmacy widget asks whether to drop the favourite as
        // well.
        click(around(find(list(main), "Farmacia Areatza"), R.id.iv_delete));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.pharmacies_widget_remove_from_favorites),
                ((TextView) offer.findViewById(R.id.tv_mensaje_publica)).getText().toString());
        // Accepting removes the favourite along with the widget.
        click(offer.findViewById(R.id.btn_aceptar));
        assertFalse(MyApplication.db.existeFavorite("1", "Pharmacy"));
    }
}
