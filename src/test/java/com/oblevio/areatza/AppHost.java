package com.oblevio.areatza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norrato.smartappcity.push_notifications.MyFirebaseInstanceIDService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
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
            Server.start(8080);
            serverStarted = true;
        }
    }

    /** Starts the launcher activity and follows it, as a user would, to the main screen. */
    public static MainActivity start() throws Exception {
        startServer();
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

        Intent next = waitFor(shadow::getNextStartedActivity, 120000);
        if (next == null) {
            throw new AssertionError("the splash did not open the main screen");
        }
        screenshot(splash.get(), "splash-synced");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        screenshot(main.get(), "main");
        return main.get();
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
