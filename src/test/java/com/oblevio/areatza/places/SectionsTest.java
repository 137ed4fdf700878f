/*
 * Drives the running app through its menu sections under Robolectric. Each test starts the front
 * screen, opens a section by its menu id, then taps rows, buttons and dialogs. It checks what the
 * activity shows, what the local database holds, which intents were started, which dialogs and
 * toasts appeared and which files were written. The helpers at the end serve those steps: find
 * looks in the shown fragment and its resumed children, tapLayout lays a list out so its rows can
 * be read, download taps the single row's download button, and post sends a form body to the app's
 * server. The fixed counts asserted tie each test to the section data the app loads.
 */
package com.oblevio.areatza.places;

import static com.oblevio.areatza.places.PlacesTest.list;
import static com.oblevio.areatza.places.PlacesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import org.robolectric.fakes.RoboMenuItem;
import android.provider.CalendarContract;
import android.widget.Button;
import android.widget.CheckBox;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.semana_santa.fragments.ProcessionsFragment;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.robolectric.shadows.ShadowToast;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import com.norrato.smartappcity.external_links.fragments.ExternalLinksFragment;
import com.norrato.smartappcity.publications.fragments.PublicationsFragment;
import com.norrato.smartappcity.semana_santa.fragments.DetailBrotherhoodFragment;
import com.norrato.smartappcity.semana_santa.fragments.DetailProcessionFragment;
import com.norrato.smartappcity.special_events.fragments.SpecialEventsFragment;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.net.URL;
import java.util.Scanner;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrato.smartappcity.events.fragments.DetailEventFragment;
import com.norrato.smartappcity.events.fragments.EventsFragment;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.news.fragments.DetailNewFragment;
import com.norrato.smartappcity.news.fragments.NewsFragment;
import com.norrato.smartappcity.notices.fragments.DetailNoticeFragment;
import com.norrato.smartappcity.notices.fragments.NoticesFragment;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Events, news, notices, publications and external links, each from its menu entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SectionsTest {

    @Test
    public void agendaThematicDetailFavouriteScheduleShareAndMap() throws Exception {
        MainActivity main = AppHost.startFront("1");
        AppHost.openSection(main, "20");
        // Row 0: next events; row 1: Conciertos (the band concert and the guided visit).
        tap(list(main, R.id.rv_bus_stops), 1);
        assertTrue(AppHost.shown(main) instanceof EventsFragment);
        // The events load in the background, so the lambda answers null until the list has an
        // adapter with rows, and waitFor keeps polling for up to 5000 ms.
        RecyclerView events = AppHost.waitFor(() -> {
            RecyclerView rv = list(main, R.id.rv_bus_stops);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        }, 5000);
        assertEquals(2, events.getAdapter().getItemCount());
        // Row 1 of the two events is the band concert, whose title the detail must show.
        tap(events, 1);
        assertTrue(AppHost.shown(main) instanceof DetailEventFragment);
        assertEquals("Concierto de la banda municipal", text(main, R.id.tv_title));
        AppHost.screenshot(main, "event-detail");

        // The favourite is stored at once: the database then holds id "1" under type "Event".
        main.findViewById(R.id.iv_favorite).performClick();
        assertTrue(MyApplication.db.existeFavorite("1", "Event"));

        // The bell opens a dialog whose list holds the event's schedules, one here; it is
        // dismissed before the multimedia button is clicked, so getLatestDialog then returns the
        // multimedia dialog.
        main.findViewById(R.id.iv_bell).performClick();
        Dialog schedules = ShadowDialog.getLatestDialog();
        assertEquals(1, ((RecyclerView) schedules.findViewById(R.id.rv_lista)).getAdapter().getItemCount());
        schedules.dismiss();
        main.findViewById(R.id.iv_multimedia).performClick();
        Dialog multimedia = ShadowDialog.getLatestDialog();
        assertEquals(1, ((RecyclerView) multimedia.findViewById(R.id.rv_lista)).getAdapter().getItemCount());
        multimedia.dismiss();

        // Sharing starts a chooser that wraps the real send intent, and the text of that inner
        // intent must carry the event's public agenda link.
        main.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.areatza.eus/agenda/1"));

        // The location icon replaces the detail with a single-place map; idle lets that fragment
        // transaction run before the check.
        main.findViewById(R.id.iv_location).performClick();
        AppHost.idle();
        assertTrue(AppHost.shown(main) instanceof IndividualMapFragment);
    }

    @Test
    public void agendaSearchByTextAndThematicAndFavourites() throws Exception {
        MainActivity main = AppHost.startFront("1");
        Fragment thematics = AppHost.openSection(main, "20");
        // The edit action on the thematic screen opens the list of thematics, which uses the
        // rv_emojis id.
        thematics.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        AppHost.idle();
        RecyclerView choose = list(main, R.id.rv_emojis);
        // Only Conciertos (row 1, after "see all") chosen, whatever the screen starts with.
        for (int i = 0; i < 3; i++) {
            // Each row is laid out and read in turn, and its checkbox is compared with the wanted
            // state, checked only at i == 1; the toggle is clicked only when they differ, so a row
            // 0 that starts checked gets one click and ends unchecked.
            tapLayout(choose);
            View row = choose.findViewHolderForAdapterPosition(i).itemView;
            if (((CheckBox) row.findViewById(R.id.cb_visible)).isChecked() != (i == 1)) row.findViewById(R.id.ll_item_more).performClick();
        }
        ((EditText) main.findViewById(R.id.et_search_text)).setText("visita");
        main.findViewById(R.id.btn_search).performClick();
        assertEquals(1, rows(main));

        // Event 2 is made a favourite straight in the database, then an events fragment with
        // show_favorites is loaded; its rows must equal the database's favourite events, which
        // must include that event.
        MyApplication.db.addFavorite("2", "Event");
        Bundle args = new Bundle();
        args.putBoolean("show_favorites", true);
        EventsFragment favourites = new EventsFragment();
        favourites.setArguments(args);
        main.loadProjectFragment(favourites, "events");
        List<String> titles = new ArrayList<>();
        for (Event e : MyApplication.db.getEventsFavorites()) titles.add(e.title);
        assertTrue(titles.toString(), titles.contains("Carrera popular del Gorbeia"));
        assertEquals(titles.size(), rows(main));
    }

    /** The rows the events list shows once its background load has ended. */
    private static int rows(MainActivity main) throws Exception {
        // Idle first so pending transactions run, then poll up to 5000 ms for a list with an
        // adapter; unlike the agenda wait, an empty adapter is accepted, so zero rows can be
        // returned.
        AppHost.idle();
        RecyclerView rv = AppHost.waitFor(() -> {
            RecyclerView l = list(main, R.id.rv_bus_stops);
            return l != null && l.getAdapter() != null ? l : null;
        }, 5000);
        return rv.getAdapter().getItemCount();
    }

    @Test
    public void newsListSearchFavouriteDetailAndShare() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Section "1" opens the news list, whose three rows are read without any wait.
        NewsFragment news = (NewsFragment) AppHost.openSection(main, "1");
        RecyclerView rv = list(main, R.id.rv_bus_stops);
        assertEquals(3, rv.getAdapter().getItemCount());
        // Fewer than 3 letters leave the list as it is; 3 or more filter it.
        news.onQueryTextSubmit("Gó");
        assertEquals(3, list(main, R.id.rv_bus_stops).getAdapter().getItemCount());
        // A word of seven letters filters the list down to one news item.
        news.onQueryTextSubmit("Gorbeia");
        rv = list(main, R.id.rv_bus_stops);
        assertEquals(1, rv.getAdapter().getItemCount());
        tap(rv, 0);
        assertTrue(AppHost.shown(main) instanceof DetailNewFragment);
        assertEquals("Nueva ruta señalizada al Gorbeia", text(main, R.id.tv_title));
        // The favourite is stored as id "3" with type "New", which ties the filtered item to news
        // 3.
        main.findViewById(R.id.iv_favorite).performClick();
        assertTrue(MyApplication.db.existeFavorite("3", "New"));
        // The share icon is enabled exactly when the stored news has a non-empty link, so the
        // assertion holds for either data.
        assertTrue(main.findViewById(R.id.iv_share).isEnabled() == !MyApplication.db.getNewById("3").link.isEmpty());
    }

    @Test
    public void noticeTapMarksReadAndOpensGroupWithLinks() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Section 28 opens a fragment with child fragments; the list is found through find and the
        // map among the children.
        Fragment tabs = AppHost.openSection(main, "28");
        // The list and, beside it, the map of the notices.
        assertTrue(find(main, NoticesFragment.class) != null);
        boolean map = false;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) map |= f instanceof IndividualMapFragment;
        assertTrue(map);
        // The unread count is taken before the tap so that its drop can be measured afterwards.
        int unread = MyApplication.db.getNumNoticesNoReaded();
        RecyclerView rv = list(main, R.id.rv_bus_stops);
        int row = -1;
        // Rows are laid out and scanned until the first whose notice title, lower-cased, contains
        // "agua"; row then leaves -1 and ends the loop.
        for (int i = 0; i < rv.getAdapter().getItemCount() && row < 0; i++) {
            tapLayout(rv);
            TextView title = (TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_titulo_aviso);
            if (title != null && title.getText().toString().toLowerCase().contains("agua")) row = i;
        }
        tap(rv, row);
        assertTrue(AppHost.shown(main) instanceof DetailNoticeFragment);
        // Opening that notice lowers the unread count by 2, and its detail lists the two notices
        // of its group.
        assertEquals(unread - 2, MyApplication.db.getNumNoticesNoReaded());
        RecyclerView group = list(main, R.id.rv_notices);
        assertEquals(2, group.getAdapter().getItemCount());
        AppHost.screenshot(main, "notice-detail");
        View web = null;
        // The group's rows are laid out and the first whose web view is visible is taken; the loop
        // stops once one is found.
        for (int i = 0; i < 2 && web == null; i++) {
            tapLayout(group);
            View v = group.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rl_web);
            if (v.getVisibility() == View.VISIBLE) web = v;
        }
        web.performClick();
        AppHost.idle();
        Fragment shown = AppHost.shown(main);
        assertTrue(shown instanceof WebFragment);
        // The web fragment receives the notice's page as its "url" argument.
        assertEquals("https://www.areatza.eus/avisos/1", shown.getArguments().getString("url"));
    }

    @Test
    public void publicationsSearchDownloadAfterSizeAndOpen() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Section "3" opens the publications, three rows before any search.
        PublicationsFragment pubs = (PublicationsFragment) AppHost.openSection(main, "3");
        assertEquals(3, list(main, R.id.rv_bus_stops).getAdapter().getItemCount());
        pubs.onQueryTextSubmit("retirado");
        // A file the server no longer has: nothing is kept and the button can be tried again.
        Button gone = download(main);
        // Accepting the prompt starts the download; the button is polled up to 10000 ms until it
        // is enabled again, then its label must be back to the download text and no file of that
        // name may exist.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        AppHost.waitFor(() -> gone.isEnabled() ? "" : null, 10000);
        assertEquals(main.getString(R.string.descargar), gone.getText().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), MyApplication.FOLDER_FILES + "/bando_retirado.pdf").exists());

        // The "primavera" publication's prompt must show its size in parentheses, 2048, before it
        // is accepted.
        pubs.onQueryTextSubmit("primavera");
        download(main);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.tv_mensaje_publica)).getText().toString().contains("(2048)"));
        ask.findViewById(R.id.btn_aceptar).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), MyApplication.FOLDER_FILES + "/publicacion_1_doc.png");
        // The download has ended once the file has bytes; the viewer intent may come later, so it
        // is polled as well.
        assertNotNull(AppHost.waitFor(() -> file.length() > 0 ? file : null, 10000));
        Intent open = AppHost.waitFor(() -> shadowOf(main).getNextStartedActivity(), 5000);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is offered through the FileProvider under the app's authority string, with read
        // permission granted to the viewer.
        assertEquals(FileProvider.getUriForFile(main, main.getString(R.string.authority), file), open.getData());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A row recycled for another publication while its download runs shows neither that
        // download's progress nor its disabled button.
        pubs.onQueryTextChange("");
        // After the empty query all three rows are back, so row 1 here is the San Martín
        // publication.
        RecyclerView all = list(main, R.id.rv_bus_stops);
        tapLayout(all);
        RecyclerView.ViewHolder row = all.findViewHolderForAdapterPosition(1);
        assertTrue(((TextView) row.itemView.findViewById(R.id.tv_publication_title)).getText().toString().contains("San Martín"));
        row.itemView.findViewById(R.id.btn_download_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        // Binding row 1's holder to position 2 while its download runs stands for recycling; the
        // progress layout must be gone and the button enabled for the new item.
        all.getAdapter().onBindViewHolder(row, 2);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.rl_load_image).getVisibility());
        assertTrue(row.itemView.findViewById(R.id.btn_download_file).isEnabled());
        // The download of row 1 still ends by starting a viewer.
        assertNotNull(AppHost.waitFor(() -> shadowOf(main).getNextStartedActivity(), 10000));
    }

    @Test
    public void publicationsSearchErasedShowsTheWholeListAgain() throws Exception {
        MainActivity main = AppHost.startFront("1");
        PublicationsFragment pubs = (PublicationsFragment) AppHost.openSection(main, "3");
        // Submitting "primavera" narrows to one row; an empty text change alone restores all
        // three.
        pubs.onQueryTextSubmit("primavera");
        assertEquals(1, list(main, R.id.rv_bus_stops).getAdapter().getItemCount());
        pubs.onQueryTextChange("");
        assertEquals(3, list(main, R.id.rv_bus_stops).getAdapter().getItemCount());
    }

    @Test
    public void externalLinksSearchAndOpen() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Section "14" lists two links; the search keeps one, whose tap starts a view intent for
        // that link.
        ExternalLinksFragment links = (ExternalLinksFragment) AppHost.openSection(main, "14");
        assertEquals(2, list(main, R.id.rv_bus_stops).getAdapter().getItemCount());
        links.onQueryTextSubmit("Euskalmet");
        RecyclerView rv = list(main, R.id.rv_bus_stops);
        assertEquals(1, rv.getAdapter().getItemCount());
        tap(rv, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=euskalmet", open.getDataString());
    }

    @Test
    public void externalLinksOpenedToRefreshTakeTypingBeforeTheDownloadEnds() throws Exception {
        MainActivity main = AppHost.startFront("1");
        AppHost.openSection(main, "14");
        // A new links fragment with refresh set to 1 replaces the container, and commitNow
        // attaches it at once, so the text is typed before its load is waited for; the list must
        // settle at one row within 10000 ms.
        ExternalLinksFragment links = new ExternalLinksFragment();
        Bundle args = new Bundle();
        args.putInt("refresh", 1);
        links.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, links).commitNow();
        links.onQueryTextChange("Euskalmet");
        assertNotNull(AppHost.waitFor(() -> {
            RecyclerView rv = list(main, R.id.rv_bus_stops);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1 ? rv : null;
        }, 10000));
    }

    @Test
    public void emojiShareIsRecordedAndHandedToTheChosenApp() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // A fake app that handles image sends is registered with the package manager, so the share
        // list offers it with the label Chat.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.chat";
        app.activityInfo.name = "org.chat.Share";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "org.chat";
        app.nonLocalizedLabel = "Chat";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, app);

        AppHost.openSection(main, "13");
        // Section "13" shows three emojis once its list appears; tapping the first opens the share
        // list, polled up to 10000 ms.
        RecyclerView emojis = AppHost.waitFor(() -> (RecyclerView) main.findViewById(R.id.rv_emojis), 5000);
        assertEquals(3, emojis.getAdapter().getItemCount());
        tap(emojis, 0);
        AppHost.waitFor(() -> main.findViewById(R.id.rv_share), 10000);
        tap(list(main, R.id.rv_share), 0);
        // The started intent must target the fake app's activity and carry the image as a stream.
        Intent shared = AppHost.waitFor(() -> shadowOf(main).getNextStartedActivity(), 5000);
        assertEquals("org.chat.Share", shared.getComponent().getClassName());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // The server counted the app's share: the next one for the same emoji is the second.
        assertTrue(post("emojis/saveShare", "emoji_id=1&red_social=Chat").contains("\"shares\":2"));
    }

    @Test
    public void specialEventsProgrammeDaysSearchAndReminder() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Section "34" first lists the kinds of special events, one here; its tap opens the days.
        AppHost.openSection(main, "34");
        RecyclerView types = list(main, R.id.rv_special_events);
        assertEquals(1, types.getAdapter().getItemCount());
        tap(types, 0);
        SpecialEventsFragment day = AppHost.waitFor(() -> find(main, SpecialEventsFragment.class), 5000);
        RecyclerView rv = list(main, R.id.rv_special_events);
        // Two events on two days: a header before each.
        assertEquals(4, rv.getAdapter().getItemCount());
        AppHost.screenshot(main, "special-events");
        // A search for "kirol" leaves two rows, an event and its day header, so row 1 is the event
        // whose bell is clicked.
        day.onQueryTextSubmit("kirol");
        rv = list(main, R.id.rv_special_events);
        assertEquals(2, rv.getAdapter().getItemCount());
        tapLayout(rv);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_notification).performClick();
        // Reminders are counted before the dialog is accepted, so a rise of one can be checked
        // along with an alarm being scheduled.
        int kept = MyApplication.db.getEventNotifications().size();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        assertEquals(kept + 1, MyApplication.db.getEventNotifications().size());
        assertNotNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // Starting in 29 minutes: too late for a reminder; in 31 minutes: kept.
        Event soon = MyApplication.db.getEventsByThematicType("5", "Txupinazo").get(0);
        // createNotification is called straight with the changed date, and its confirming dialog
        // still has to be accepted each time.
        soon.date = gmt(29);
        day.createNotification(soon, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        assertEquals(main.getString(R.string.special_event_less_than_time), ShadowToast.getTextOfLatestToast());
        assertEquals(kept + 1, MyApplication.db.getEventNotifications().size());
        soon.date = gmt(31);
        day.createNotification(soon, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_aceptar).performClick();
        assertEquals(kept + 2, MyApplication.db.getEventNotifications().size());
    }

    @Test
    public void holyWeekFrontProcessionsDetailAndBrotherhoods() throws Exception {
        MainActivity main = AppHost.startFront("1");
        AppHost.openSection(main, "31");
        // The front downloads the brotherhoods with their processions, then counts them.
        AppHost.waitFor(() -> "0".equals(text(main, R.id.tv_num_processions)) ? null : "", 10000);
        assertEquals(String.valueOf(MyApplication.db.getProcessionSize(false)), text(main, R.id.tv_num_processions));
        assertEquals(String.valueOf(MyApplication.db.getBrotherhoodSize()), text(main, R.id.tv_num_brotherhoods));
        assertEquals("3", text(main, R.id.tv_num_processions));
        main.findViewById(R.id.rl_processions).performClick();
        AppHost.idle();
        RecyclerView rv = list(main, R.id.rv_processions);
        assertEquals(3, rv.getAdapter().getItemCount());
        tapLayout(rv);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // Procession favourites are keyed "Procession_" plus the id; row 0 is matched with the
        // first procession from the database.
        row.findViewById(R.id.iv_favorite).performClick();
        String first = MyApplication.db.getProcessions(false, null).get(0).id;
        assertTrue(MyApplication.db.existeFavorite("Procession_" + first, "Procession"));
        // The bell starts a calendar edit intent titled with that procession.
        row.findViewById(R.id.iv_bell).performClick();
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals(MyApplication.db.getProcessionById(first).title, calendar.getStringExtra(CalendarContract.Events.TITLE));
        ProcessionsFragment processions = (ProcessionsFragment) AppHost.shown(main);
        // Searching "Soledad" leaves one procession, whose detail has three tabs.
        processions.onQueryTextSubmit("Soledad");
        rv = list(main, R.id.rv_processions);
        assertEquals(1, rv.getAdapter().getItemCount());
        tap(rv, 0);
        assertTrue(AppHost.shown(main) instanceof DetailProcessionFragment);
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        AppHost.screenshot(main, "procession-detail");

        // The front is reopened to reach the brotherhoods, and the first one's detail name must
        // start with "COFRAD".
        AppHost.openSection(main, "31");
        main.findViewById(R.id.rl_brotherhoods).performClick();
        AppHost.idle();
        tap(list(main, R.id.rv_bus_stops), 0);
        assertTrue(AppHost.shown(main) instanceof DetailBrotherhoodFragment);
        assertTrue(text(main, R.id.tv_name).startsWith("COFRAD"));
    }

    /** A stored date (GMT) some minutes from now. */
    private static String gmt(int minutes) {
        // For example minutes = 31 adds 31 × 60000 = 1,860,000 ms to now; the long literal keeps
        // the product in long arithmetic.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    @Test
    public void holyWeekLivePositionIsAskedAgainAtTheSetRate() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // The refresh rate is written to the settings table before the section opens, so the map
        // starts its timer with 300.
        MyApplication.db.getWritableDatabase().execSQL("UPDATE Settings SET setting_value = ? WHERE setting_key = ?",
                new Object[]{"300", "RefreshRateHolyWeek"});
        AppHost.openSection(main, "31");
        // Polled until exactly one live procession is counted; its tap opens the map.
        AppHost.waitFor(() -> "1".equals(text(main, R.id.tv_num_live_processions)) ? "" : null, 10000);
        main.findViewById(R.id.rl_live_processions).performClick();
        AppHost.idle();
        RecyclerView live = list(main, R.id.rv_processions);
        assertEquals(1, live.getAdapter().getItemCount());
        tap(live, 0);
        IndividualMapFragment map = (IndividualMapFragment) AppHost.shown(main);
        // The map's procession is read by reflection from its private field, so its lives can be
        // cleared and watched.
        Field field = IndividualMapFragment.class.getDeclaredField("procession");
        field.setAccessible(true);
        Procession procession = (Procession) field.get(map);
        // Each answer of processions/view brings the points passed so far; forgotten twice, they
        // come back twice within a few periods of 300 ms.
        for (int i = 0; i < 2; i++) {
            procession.lives = null;
            assertNotNull(AppHost.waitFor(() -> procession.lives, 3000));
        }
        AppHost.screenshot(main, "procession-live");
        // The timer is cancelled so that the polling does not go on after the test.
        map.cancelTimer();
    }

    static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        // Returns the shown fragment when it has the type, else the first resumed child of that
        // type, else null, also when nothing is shown.
        Fragment f = AppHost.shown(main);
        if (type.isInstance(f)) return type.cast(f);
        if (f != null) for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c) && c.isResumed()) return type.cast(c);
        return null;
    }

    static String post(String path, String body) throws Exception {
        // setDoOutput makes this a POST with the body in UTF-8; the "\\A" delimiter makes next()
        // return the whole answer as one token.
        HttpURLConnection c = (HttpURLConnection) new URL(MyApplication.URL_SERVER + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    private static Button download(MainActivity main) {
        // Asserts a single row, lays the list out, clicks that row's download button and returns
        // the button for later checks.
        RecyclerView rv = list(main, R.id.rv_bus_stops);
        assertEquals(1, rv.getAdapter().getItemCount());
        tapLayout(rv);
        Button b = (Button) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download_file);
        b.performClick();
        return b;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void tapLayout(RecyclerView list) {
        // Measures and lays out at a fixed 480 × 4000 pixels so the rows get view holders; the
        // tests call it before findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }
}
