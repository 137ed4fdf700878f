/*
 * After the device finishes booting, reads every saved event notification from MyApplication.db,
 * looks up the event each one refers to, and schedules that event's notification again with the
 * application context and the stored menu entry id. A null list schedules nothing.
 */
package com.norrato.smartappcity.general.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventNotification;

import java.util.ArrayList;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast delivered here is ignored; only the boot-completed action starts the
        // rescheduling.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.e("REINICIADO", context.getClass().toString());

            ArrayList<EventNotification> eventNotifications = MyApplication.db.getEventNotifications();
            if(eventNotifications != null) {
                Log.e("ALARMAS RESTAURADAS", eventNotifications.size()+"");
                for(EventNotification notification : eventNotifications){
                    // The lookup needs both the event id and the schedule id; if it returns null,
                    // that notification is skipped.
                    Event event = MyApplication.db.getEventByIdAndScheduleId(notification.eventId, notification.eventScheduleId);
                    if(event!=null) {
                        Log.e("ALARMA->", event.title+" - "+event.date);
                        MyApplication.scheduleNotification(event,
                                context.getApplicationContext(), notification.appMenuEntryId);
                    }
                }
            }
        }
    }
}
