/*
 * Checks work that reaches the app from outside its screens: a push message handled by
 * MyFirebaseMessagingService, banner data from the sync parser, prompts shown on opening a section
 * or on the version check, background sending, and alarms restored after boot. Each test starts
 * from a database reset by SectionsTest.freshDatabase, and most then start the app on the grid
 * front. followSplash runs a tapped notification's intent through SplashScreenActivity, giving it
 * a push token and granting any permissions it requests, then starts MainActivity with the intent
 * the splash launched. page and pagers inspect the ViewPagers inside the banner container.
 */
package com.oblevio.areatza.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norrato.smartappcity.events.fragments.DetailEventFragment;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.general.models.CartoDbObject;
import com.norrato.smartappcity.general.parser.BannersParser;
import com.norrato.smartappcity.general.tasks.SendCartoDBRequest;
import com.norrato.smartappcity.general.utils.BootReceiver;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.news.fragments.DetailNewFragment;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;
import com.norrato.smartappcity.polls.fragments.DetailPollStartFragment;
import com.norrato.smartappcity.push_notifications.MyFirebaseInstanceIDService;
import com.norrato.smartappcity.push_notifications.MyFirebaseMessagingService;
import com.oblevio.areatza.AppHost;
import com.oblevio.areatza.MainActivity;
import com.oblevio.areatza.R;
import com.oblevio.areatza.SplashScreenActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Push notifications, banners, update and poll prompts, background sending. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushBannersTest {

    @Before
    public void freshDatabase() throws Exception {
        // A SectionsTest instance is created only to run its reset method.
        new SectionsTest().freshDatabase();
    }

    @Test
    public void pushPostsNotificationWhoseTapOpensTheItemThroughTheSplash() throws Exception {
        AppHost.startFront("1");
        // Building the service through Robolectric gives it a context, so it can post
        // notifications.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // These data later surface as DetailNewFragment's id_new "1" and the selected menu entry
        // "101".
        Map<String, String> data = new HashMap<>();
        data.put("controller_type_id", "1");
        data.put("table_item_id", "1");
        data.put("application_menu_entry_id", "101");
        data.put("notification_id", "1");

        // Without a notification payload there is nothing to show.
        service.onMessageReceived(new RemoteMessage("sender", data, null));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        service.onMessageReceived(new RemoteMessage("sender", data, new RemoteMessage.Notification("Nueva noticia", "Abierto el plazo")));
        // With a title and body, exactly one notification is posted.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        android.app.Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Nueva noticia", shadowOf(posted).getContentTitle().toString());

        // A notification whose channel id has no registered channel is not shown, so the channel
        // must exist.
        assertNotNull("no channel: not shown since Android 8", nm.getNotificationChannel(posted.getChannelId()));
        assertTrue("mutable: refused since Android 12", shadowOf(posted.contentIntent).isImmutable());
        // The saved intent is the one wrapped by the PendingIntent, and it must target the splash.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = followSplash(tap);
        Fragment detail = AppHost.shown(main);
        assertTrue(detail instanceof DetailNewFragment);
        assertEquals("1", detail.getArguments().getString("id_new"));
        // The push data also set the globally selected menu entry.
        assertEquals("101", MyApplication.application_menu_entry_selected);
    }

    @Test
    public void sectionBannerOpensItsTargetAndTheItemsBannerCloses() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // Section 3 is expected to show the featured banner container.
        AppHost.openSection(main, "3");
        View banners = main.findViewById(R.id.rl_featured_banner_container);
        assertEquals(View.VISIBLE, banners.getVisibility());
        AppHost.screenshot(main, "banner-section");

        // The banner points at event 1, whose own featured banner then shows; its close button hides it.
        page(banners).findViewById(R.id.iv_background_screen).performClick();
        AppHost.idle();
        Fragment event = AppHost.shown(main);
        assertTrue(event instanceof DetailEventFragment);
        assertEquals("1", event.getArguments().getString("id_event"));
        // The container stays visible because the event has its own featured banner.
        assertEquals(View.VISIBLE, banners.getVisibility());
        main.findViewById(R.id.btn_cerrar).performClick();
        assertEquals(View.GONE, banners.getVisibility());
        // Closing removes the pagers as well as hiding the container.
        assertEquals(0, pagers(banners));
    }

    @Test
    public void syncDeletingTwoBannersRemovesBoth() throws Exception {
        AppHost.startFront("1");
        assertTrue(MyApplication.db.existeBanner("1"));
        assertTrue(MyApplication.db.existeBanner("2"));
        // The parser gets a sync answer that lists both banner ids as deleted and nothing as
        // modified.
        BannersParser.parser(RuntimeEnvironment.getApplication(), new JSONObject("{\"modified\": [], \"deleted\": [\"1\", \"2\"]}"));
        assertFalse(MyApplication.db.existeBanner("1"));
        assertFalse(MyApplication.db.existeBanner("2"));
    }

    @Test
    public void pollPromptOffersTheSectionsPollAndOpensIt() throws Exception {
        MainActivity main = AppHost.startFront("1");
        // The poll is for citizens only: a tourist isn't asked.
        SharedPreferences prefs = main.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // commit writes at once, so the value is stored before the section opens.
        prefs.edit().putString("preferences_is_tourist", "1").commit();
        AppHost.openSection(main, "27");
        // No dialog has been shown in this test yet, so getLatestDialog is null for a tourist.
        assertNull(ShadowDialog.getLatestDialog());
        prefs.edit().putString("preferences_is_tourist", "0").commit();
        // Reopening the same section as a citizen now triggers the prompt.
        AppHost.openSection(main, "27");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.poll_available), ((TextView) prompt.findViewById(R.id.tv_mensaje_publica)).getText().toString());
        prompt.findViewById(R.id.btn_aceptar).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_poll).getVisibility());
        // Accepting shows the poll panel with its start fragment under the tag
        // "detail_poll_start".
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("detail_poll_start") instanceof DetailPollStartFragment);
    }

    @Test
    public void newerServerVersionOffersUpdateAndOutdatedOneIsForced() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The installed version name is changed before startup, so the version check sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.95";
        MainActivity main = AppHost.startFront("1");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(main.getString(R.string.optional_update_app), ((TextView) offer.findViewById(R.id.tv_mensaje_publica)).getText().toString());

        // The server answers 409 to a version it marks as outdated: the splash stops on the forced dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.9";
        // setup takes the splash through create, start and resume.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The first dialog would still be the latest one, so it is excluded; the wait is up to 60
        // s.
        Dialog forced = AppHost.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != offer && d.isShowing() ? d : null;
        }, 60000);
        assertNotNull("no forced update dialog", forced);
        assertEquals(main.getString(R.string.forced_update_app), ((TextView) forced.findViewById(R.id.tv_mensaje_publica)).getText().toString());
        // Every started intent is drained; any that names a component would mean the splash moved
        // on past the forced dialog.
        for (Intent i = shadowOf(splash.get()).getNextStartedActivity(); i != null; i = shadowOf(splash.get()).getNextStartedActivity()) {
            assertTrue("the main screen opened", i.getComponent() == null);
        }
        forced.findViewById(R.id.btn_aceptar).performClick();
        // Accepting the forced dialog finishes the splash.
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
    }

    @Test
    public void backgroundSendsUsageEventsAndUnsentWalksAndBootRestoresReminders() throws Exception {
        // A usage event and a walk are stored before startup, which is expected to send both.
        CartoDbObject usage = new CartoDbObject("Prueba de uso", 0);
        MyApplication.db.addCartoDbObject(usage);
        ArrayList<RoutePoint> points = new ArrayList<>();
        points.add(new RoutePoint("p1", "w1", "Inicio", 0, "Herriko Enparantza", "43.0832", "-2.7706"));
        ArrayList<RoutePolyline> lines = new ArrayList<>();
        lines.add(new RoutePolyline("l1", "w1", 1, "_u}eGfc|OoKvQ"));
        MyApplication.db.addHealthyRoute(new Route("w1", "Paseo sin enviar", "Guardado sin conexión", "900", "12", "0",
                "Herriko Enparantza", "Río Arratia", lines, points, 0, 2, 1, "", "", "", "0", 1, ""));

        MainActivity main = AppHost.startFront("1");
        // Each wait is up to 20 s: the events table must empty, and no walk may remain under
        // getHealthyRoutes(2).
        assertNotNull("usage events not sent", AppHost.waitFor(() -> MyApplication.db.getCartoDbObjects().isEmpty() ? true : null, 20000));
        assertNotNull("walk not sent", AppHost.waitFor(() -> MyApplication.db.getHealthyRoutes(2).isEmpty() ? true : null, 20000));
        // After sending, the walk is listed by getHealthyRoutes(3).
        assertEquals("Paseo sin enviar", MyApplication.db.getHealthyRoutes(3).get(0).name);

        // A failed send keeps the events for the next round.
        MyApplication.db.addCartoDbObject(new CartoDbObject("Sin servidor", 0));
        String server = MyApplication.URL_SERVER;
        // Port 9 on loopback is not expected to answer; the finally block puts the saved URL back
        // even if construction throws.
        MyApplication.URL_SERVER = "http://127.0.0.1:9/";
        try {
            // Only the constructor is called here; the idle that follows lets whatever it queued
            // run.
            new SendCartoDBRequest((MyApplication) main.getApplication(), main);
            AppHost.idle();
        } finally {
            MyApplication.URL_SERVER = server;
        }
        // The failed send deletes nothing: only the event added just above is left.
        assertEquals(1, MyApplication.db.getCartoDbObjects().size());

        // After a restart the stored event reminders get their alarms again.
        Event event = MyApplication.db.getEventByIdAndScheduleId("1", "1");
        // The reminder is set 30 minutes before the event: 30 × 60 × 1000 = 1,800,000 ms earlier.
        long reminder = Methods.getTimeMillis(event.date) - 30 * 60 * 1000L;
        MyApplication.db.addEventNotification(event, reminder, "120");
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Storing the reminder schedules no alarm by itself.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(main.getPackageName());
        // The manifest must register BootReceiver for the boot broadcast; the first matching
        // receiver is checked.
        assertEquals(BootReceiver.class.getName(), main.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        // onReceive is called directly with the boot intent instead of sending a broadcast.
        new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), boot);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("no alarm after boot", alarm);
        // The restored alarm fires at the stored reminder time, and its intent carries the event
        // id.
        assertEquals(reminder, alarm.triggerAtTime);
        assertEquals("1", shadowOf(alarm.operation).getSavedIntent().getStringExtra("event_id"));
    }

    // ------------------------------------------------------------------ helpers

    /** The tapped notification's intent opens the splash, which syncs and hands its extras to the main screen. */
    private static MainActivity followSplash(Intent tap) throws Exception {
        // The splash is built with the notification's intent, so it receives the extras.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup();
        ShadowActivity shadow = shadowOf(splash.get());
        // A token is set and the refresh callback is run while the splash is up.
        FirebaseInstanceId.getInstance().setToken("host-push-token");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // If the splash asked for permissions, it gets a granted result for two entries.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        // Started intents are polled for up to 60 s; those without a component, or for other
        // activities, are skipped.
        Intent next = AppHost.waitFor(() -> {
            Intent i = shadow.getNextStartedActivity();
            return i != null && i.getComponent() != null && MainActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
        }, 60000);
        assertNotNull("the splash did not open the main screen", next);
        splash.pause().stop().destroy();
        // MainActivity is built from the intent the splash launched, so it gets the splash's
        // extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppHost.idle();
        return main;
    }

    private static View page(View container) {
        ViewPager pager = null;
        // When several children are ViewPagers, the last one wins.
        for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
            if (((ViewGroup) container).getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager) ((ViewGroup) container).getChildAt(i);
            }
        }
        assertNotNull("no banner pager", pager);
        // The pager is measured at 480 × 800 and laid out, so its first page exists as a child to
        // return.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        return pager.getChildAt(0);
    }

    private static int pagers(View container) {
        int n = 0;
        // Only direct children of the container are counted.
        for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
            n += ((ViewGroup) container).getChildAt(i) instanceof ViewPager ? 1 : 0;
        }
        return n;
    }
}
