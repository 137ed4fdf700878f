/*
 * Data holder for a scheduled event notification, tying an event and one of its schedules to a
 * time value and a menu entry.
 */
package com.norrato.smartappcity.events.models;

public class EventNotification {
    public String eventId;
    public String eventScheduleId;
    public long eventScheduleTime;
    public String appMenuEntryId;

    public EventNotification(String eventId, String eventScheduleId, long eventScheduleTime, String appMenuEntryId) {
        this.eventId = eventId;
        this.eventScheduleId = eventScheduleId;
        this.eventScheduleTime = eventScheduleTime;
        this.appMenuEntryId = appMenuEntryId;
    }
}
