package com.oblevio.areatza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import android.support.v4.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.push_notifications.MyFirebaseInstanceIDService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import standin.server.Server;

/**
 * The host's part of a start under Robolectric: the stand-in server, the push token that Firebase
 * would hand in, the user's yes to the permission the splash asks, the wait for the app's
 * background work, and a picture of each screen under target/screens.
 */
public final class AppHost {
    private static boolean serverStarted;

    private AppHost() {
    }

    public static void startServer() throws Exception {
        if (!serverStarted) {
            try {
                Server.start(8080);
            } catch (java.net.BindException e) {
                // Another Robolectric sandbox of this JVM started it already.
            }
            serverStarted = true;
        }
    }

    /** Starts the launcher activity and follows it, as a user would, to the main screen. */
    public static MainActivity start() throws Exception {
        startServer();
        newProcess();
        FirebaseInstanceId.getInstance().setToken(null);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idle();
        screenshot(splash.get(), "splash");

        // The push service hands in a token, which makes the splash go on.
        FirebaseInstanceId.getInstance().setToken("host-push-token");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        // The user allows what the splash asks.
        ShadowActivity shadow = shadowOf(splash.get());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = waitFor(() -> {
            Intent started = shadow.getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(MainActivity.class.getName()) ? started : null;
        }, 120000);
        if (next == null) {
            throw new AssertionError("the splash did not open the main screen");
        }
        screenshot(splash.get(), "splash-synced");
        // The splash finished itself; the system destroys a finished activity.
        splash.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        screenshot(main.get(), "main");
        return main.get();
    }

    /**
     * Robolectric keeps one JVM for many starts: the database helpers that an earlier start left
     * in DatabaseHelper's and LoyaltyDatabaseHelper's singletons are dropped, as a new process
     * would, so this start uses its own databases and preferences.
     */
    public static void newProcess() throws Exception {
        for (Class<?> helper : new Class<?>[]{DatabaseHelper.class, LoyaltyDatabaseHelper.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MyApplication.db = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * A returning citizen: the user type, the home screen ("1" grid, "0" highlight) and the intro
     * were chosen on an earlier run, so the start ends on the front.
     */
    public static MainActivity startFront(String gridFront) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences_user", Context.MODE_PRIVATE).edit()
                .putString("preferences_is_tourist", "0")
                .putString("preferences_grid_front", gridFront)
                .putBoolean("preferences_tutorial_show", true)
                .commit();
        return start();
    }

    /** Chooses the side menu's entry of a controller type, as its adapter does, and returns the screen shown. */
    public static Fragment openSection(MainActivity main, String controllerType) throws Exception {
        String id = MyApplication.db.getMenuIdByControllerTypeId(controllerType);
        if (id == null) {
            throw new AssertionError("no menu entry of type " + controllerType);
        }
        main.onClickMenu(id, controllerType, MyApplication.db.getMenuName(id));
        idle();
        return shown(main);
    }

    /** The screen in MainActivity's container. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main thread's queue while the app's background tasks work, until a value comes. */
    public static <T> T waitFor(Supplier<T> value, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        T result = null;
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
            if (result == null) {
                Thread.sleep(20);
            }
        }
        return result;
    }

    /** Lets the background tasks started so far end, running what they hand to the main thread. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a picture of the activity's window as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
