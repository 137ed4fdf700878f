/*
 * Turns each incoming Firebase message into a system notification that opens the app's launch
 * activity. sendNotification takes the title and body from the notification part and routing ids
 * from the data map. It stores the menu entry id in MyApplication.application_menu_entry_selected
 * and passes the ids, click_notification "1" and a random push_id as intent extras. It creates the
 * channel on Android 8 and later and posts the notification under push_id. Any exception, such as
 * a message without a notification part, is caught and printed, so no notification appears.
 */
package com.norrato.smartappcity.push_notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message is ignored, and no notification is built.
        if (remoteMessage != null) {

            if (remoteMessage.getFrom() != null) {
                Log.e(TAG, "From: " + remoteMessage.getFrom());
            }
            if (remoteMessage.getNotification() != null) {
                Log.e(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            }

            // Creo notificación
            sendNotification(remoteMessage);
        }

    }

    private void sendNotification(RemoteMessage message) {

        try {
            RemoteMessage.Notification data_notification = message.getNotification();
            Map<String, String> data_push = message.getData();

            // Missing keys give null, and those nulls are passed on unchanged as intent extras.
            String controller_type_id = data_push.get("controller_type_id");
            String table_item_id = data_push.get("table_item_id");
            String click_notification = data_push.get("click_notification");
            String application_menu_entry_id = data_push.get("application_menu_entry_id");
            String notification_id = data_push.get("notification_id");

            // Set Seccion seleccionada
            MyApplication.application_menu_entry_selected = application_menu_entry_id;

            Log.e(TAG, "controller_type_id: " + controller_type_id + " table_item_id: " + table_item_id + "click_notificacion: " + click_notification);

            String title = data_notification.getTitle();
            String text = data_notification.getBody();

            // Creo intent
            Intent intent = getIntentToGo();
            intent.setAction(getString(R.string.intent_activity_main));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Each setAction replaces the previous one, so only the current time in milliseconds
            // remains. With request code 0 and FLAG_UPDATE_CURRENT, this unique action keeps each
            // notification's PendingIntent and extras separate from earlier ones.
            intent.setAction(Long.toString(System.currentTimeMillis()));

            // Intent flags
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Random código de la notificación
            Random rnd = new Random();
            // nextInt(8999) returns 0 to 8998, so push_id ranges from 1000 to 9998.
            int push_id = 1000 + rnd.nextInt(8999);

            // Extras para la activity de destino
            intent.putExtra("click_notification", "1");
            intent.putExtra("controller_type_id", controller_type_id);
            intent.putExtra("table_item_id", table_item_id);
            intent.putExtra("application_menu_entry_id", application_menu_entry_id);
            intent.putExtra("notification_id", notification_id);
            intent.putExtra("push_id", push_id);

            // FLAG_IMMUTABLE stops the receiver from changing the intent, and FLAG_UPDATE_CURRENT
            // replaces the extras of a matching PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Sonido de la notificación
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Since Android 8 a notification is shown only on a channel of the app.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is TAG. Creating a channel that already exists only updates its
                // name, so repeating this on every message is harmless.
                notificationManager.createNotificationChannel(new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }

            // Color de luz
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, TAG)
                    .setSmallIcon(R.drawable.notification)
                    .setLights(Color.BLUE, 1, 1)
                    .setColor(getResources().getColor(R.color.colorPrimaryCity))
                    .setContentTitle(title)
                    .setContentText(text).setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            // The same push_id is placed in the extras, so the notification id and the extra
            // match.
            notificationManager.notify(push_id, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Activity que se abre al pulsar sobre la notificacion: el splash del paquete de la app (su
     * actividad de inicio; el SplashScreenActivity base no está declarado)
     */
    protected Intent getIntentToGo() {

        // Returns null when the package declares no launch activity.
        return getPackageManager().getLaunchIntentForPackage(getPackageName());
    }
}
