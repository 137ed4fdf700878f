package com.norrato.smartappcity.general.db_helper;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.events.models.EventSchedules;
import com.norrato.smartappcity.general.models.InfoData;
import com.norrato.smartappcity.notices.models.Notice;
import com.norrato.smartappcity.notifications.models.Notification;
import com.norrato.smartappcity.places.models.RoutePlaces;
import com.norrato.smartappcity.wifi_zones.models.WifiZone;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gives one database entry point over the commerce, event, notice, info, wifi zone, notification
 * and place tables. Every method hands the real work to a static DB_* call and passes it a
 * database taken from this helper. Every method also follows the same try-once, retry-once shape.
 * So the caller never gets a fallback value. A read either returns what the DB_* call returns, or
 * throws the exception from the second attempt.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Handed only to the commerce queries that take a Context, getCommerces and
     * getCommercesFiltered. The other sections never pass it on.
     */
    private Context context;

    /**
     * **************************************************** COMMERCES *********************************************************************
     */
    public HashMap<String, Commerce> getCommercesForMap() {
        // The same call is tried at most twice. The exception from the first attempt is dropped
        // without being logged or inspected, so any Exception triggers the retry: a bad argument
        // or a null field in the model as much as a database error. A caller cannot tell that a
        // first attempt failed.
        try {
            // Returns a map rather than a list. Its String keys are whatever
            // DB_Commerce.getCommercesForMap chooses, so look there before relying on what a key
            // holds.
            return DB_Commerce.getCommercesForMap(this.getReadableDatabase());
        } catch(Exception ex) {
            // The retry asks the helper for the database again instead of reusing the first
            // handle. This means a handle that was closed or failed to open in the first attempt
            // is requested anew. Nothing catches this second call, so its exception reaches the
            // caller as thrown, and it may differ in type from the first one.
            return DB_Commerce.getCommercesForMap(this.getReadableDatabase());
        }
    }
    public ArrayList<Commerce> getCommerces() {
        try {
            return DB_Commerce.getCommerces(context, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Commerce.getCommerces(context, this.getReadableDatabase());
        }
    }
    public ArrayList<Commerce> getCommercesFavorites() {
        try {
            return DB_Commerce.getCommercesFavorites(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommercesFavorites(this.getReadableDatabase());
        }
    }
    public String getIdsCommercesFiltered(String text, String idFilterOption) {
        try {
            // Returns one String, not a list of commerces. It takes the same two filter arguments
            // as getCommercesFiltered below, so a change to the filter rules should be kept in
            // step across both.
            return DB_Commerce.getIdsCommercesFiltered(text, idFilterOption, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getIdsCommercesFiltered(text, idFilterOption, this.getReadableDatabase());
        }
    }
    public ArrayList<Commerce> getCommercesFiltered(String text, String idFilterOption) {
        try {
            return DB_Commerce.getCommercesFiltered(text, idFilterOption, context, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommercesFiltered(text, idFilterOption, context, this.getReadableDatabase());
        }
    }
    public ArrayList<Commerce> getCommercesByDeal(String idDeal) {
        try {
            return DB_Commerce.getCommercesByDeal(idDeal, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommercesByDeal(idDeal, this.getReadableDatabase());
        }
    }
    public ArrayList<Commerce> getCommercesByEvent(String idEvent) {
        try {
            return DB_Commerce.getCommercesByEvent(idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommercesByEvent(idEvent, this.getReadableDatabase());
        }
    }
    public Commerce getCommerceById(String idCommerce) {
        try {
            return DB_Commerce.getCommerceById(idCommerce, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommerceById(idCommerce, this.getReadableDatabase());
        }
    }
    public String getCommerceName(String idCommerce) {
        try {
            return DB_Commerce.getCommerceName(idCommerce, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommerceName(idCommerce, this.getReadableDatabase());
        }
    }

    // Commerce Sectors
    public void addCommerceSector(CommerceSector commerceSector) {
        try {
            // Writes follow the same retry rule. Nothing here wraps the first attempt in a
            // transaction or undoes it. If that attempt wrote some rows before throwing, the retry
            // runs the whole DB_* call again on top of those rows.
            DB_Commerce.addCommerceSector(commerceSector, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Commerce.addCommerceSector(commerceSector, this.getWritableDatabase());
        }
    }
    public void addCommerceSector(ArrayList<CommerceSector> commerceSector) {
        try {
            // Batch form of the overload above. The whole list is passed in one call, so a retry
            // repeats the full list, not just the item that failed.
            DB_Commerce.addCommerceSector(commerceSector, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Commerce.addCommerceSector(commerceSector, this.getWritableDatabase());
        }
    }
    public void updateCommerceSector(CommerceSector commerceSector) {
        try {
            DB_Commerce.updateCommerceSector(commerceSector, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Commerce.updateCommerceSector(commerceSector, this.getWritableDatabase());
        }
    }
    public void deleteCommerceSector(String id) {
        try {
            DB_Commerce.deleteCommerceSector(id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Commerce.deleteCommerceSector(id, this.getWritableDatabase());
        }
    }
    public void deleteVariousCommerceSector(String listIds) {
        try {
            // Several ids travel as one String. The format is whatever
            // DB_Commerce.deleteVariousCommerceSector parses, and each deleteVarious* method
            // passes its string on unchanged in the same way.
            DB_Commerce.deleteVariousCommerceSector(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Commerce.deleteVariousCommerceSector(listIds, this.getWritableDatabase());
        }
    }
    public boolean existeCommerceSector(String id) {
        try {
            // Like every existe* method here, a failure on both attempts throws rather than
            // returning false. So a false result always comes from the DB_* call.
            return DB_Commerce.existeCommerceSector(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.existeCommerceSector(id, this.getReadableDatabase());
        }
    }
    public ArrayList<CommerceSector> getCommerceSectors() {
        try {
            return DB_Commerce.getCommerceSectors(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommerceSectors(this.getReadableDatabase());
        }
    }
    public CommerceSector getCommerceSectorById(String id) {
        try {
            return DB_Commerce.getCommerceSectorById(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Commerce.getCommerceSectorById(id, this.getReadableDatabase());
        }
    }


    /**
     * **************************************************** EVENTS ************************************************************************
     */
    public void addEvent(Event event) {
        try {
            DB_Event.addEvent(event, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEvent(event, this.getWritableDatabase());
        }
    }
    public void addEvents(ArrayList<Event> events) {
        // The one-argument overload always passes false for forceSyncRepetedEvents. Callers that
        // need the forced behaviour must call the two-argument form.
        addEvents(events, false);
    }
    public void addEvents(ArrayList<Event> events, boolean forceSyncRepetedEvents) {
        try {
            // The flag goes to DB_Event unchanged. Any retry repeats the call with the same flag
            // value and the same full list.
            DB_Event.addEvents(events, forceSyncRepetedEvents, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEvents(events, forceSyncRepetedEvents, this.getWritableDatabase());
        }
    }
    public void updateEvent(Event event) {
        try {
            DB_Event.updateEvent(event, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.updateEvent(event, this.getWritableDatabase());
        }
    }
    public void deleteEvent(String id) {
        try {
            DB_Event.deleteEvent(id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteEvent(id, this.getWritableDatabase());
        }
    }
    public void deleteVariousEvent(String listIds) {
        try {
            DB_Event.deleteVariousEvent(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteVariousEvent(listIds, this.getWritableDatabase());
        }
    }
    public boolean existeEvent(String id) {
        try {
            return DB_Event.existeEvent(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.existeEvent(id, this.getReadableDatabase());
        }
    }
    public ArrayList<Event> getEvents() {
        try {
            return DB_Event.getEvents(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEvents(this.getReadableDatabase());
        }
    }
    public ArrayList<Event> getEventsFavorites() {
        try {
            return DB_Event.getEventsFavorites(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventsFavorites(this.getReadableDatabase());
        }
    }
    public ArrayList<Event> getEventsByThematic(String eventThematic) {
        try {
            return DB_Event.getEventsByThematic(eventThematic, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventsByThematic(eventThematic, this.getReadableDatabase());
        }
    }
    public ArrayList<Event> getEventsByHighLightId(String id) {
        try {
            return DB_Event.getEventsByHighLightId(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventsByHighLightId(id, this.getReadableDatabase());
        }
    }
    public ArrayList<Event> getEventsFiltered(String text, String idFilterOption) {
        try {
            return DB_Event.getEventsFiltered(text, idFilterOption, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventsFiltered(text, idFilterOption, this.getReadableDatabase());
        }
    }
    public ArrayList<Event> getEventsByPlaceId(String placeId) {
        try {
            return DB_Event.getEventsByPlaceId(placeId, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventsByPlaceId(placeId, this.getReadableDatabase());
        }
    }
    public Event getEventByIdAndScheduleId(String idEvent, String idEventSchedule) {
        // An event is looked up by the pair of event id and schedule id, so the same idEvent can
        // give different results for different schedules.
        try {
            return DB_Event.getEventByIdAndScheduleId(idEvent, idEventSchedule, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventByIdAndScheduleId(idEvent, idEventSchedule, this.getReadableDatabase());
        }
    }
    public Event getMinStartDateEvent(Event eventSearched) {
        try {
            // Takes a whole Event instead of an id. What fields of eventSearched are used for the
            // match is decided by DB_Event.
            return DB_Event.getMinStartDateEvent(eventSearched, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getMinStartDateEvent(eventSearched, this.getReadableDatabase());
        }
    }
    public Event getMaxFinishDateEvent(Event eventSearched) {
        try {
            // Same argument shape as getMinStartDateEvent, with the same reliance on DB_Event for
            // which fields of eventSearched matter.
            return DB_Event.getMaxFinishDateEvent(eventSearched, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getMaxFinishDateEvent(eventSearched, this.getReadableDatabase());
        }
    }
    public Event getEventById(String id) {
        try {
            return DB_Event.getEventById(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventById(id, this.getReadableDatabase());
        }
    }
    public int getNumEventsByPlaceId(String placeId) {
        try {
            // Any failure on both attempts throws instead of returning 0. A count of 0 therefore
            // comes only from DB_Event itself.
            return DB_Event.getNumEventsByPlaceId(placeId, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getNumEventsByPlaceId(placeId, this.getReadableDatabase());
        }
    }
    public int getNumEvents() {
        try {
            return DB_Event.getNumEvents(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getNumEvents(this.getReadableDatabase());
        }
    }

    // Event Multimedia
    public void addEventMultimedia(EventMultimedia eventMultimedia) {
        try {
            DB_Event.addEventMultimedia(eventMultimedia, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEventMultimedia(eventMultimedia, this.getWritableDatabase());
        }
    }
    public void addEventMultimedias(ArrayList<EventMultimedia> eventsMultimedia) {
        try {
            DB_Event.addEventMultimedias(eventsMultimedia, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEventMultimedias(eventsMultimedia, this.getWritableDatabase());
        }
    }
    public void updateEventMultimedia(EventMultimedia eventMultimedia) {
        try {
            DB_Event.updateEventMultimedia(eventMultimedia, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.updateEventMultimedia(eventMultimedia, this.getWritableDatabase());
        }
    }
    public void deleteEventMultimedia(String id) {
        try {
            DB_Event.deleteEventMultimedia(id, this.getReadableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteEventMultimedia(id, this.getReadableDatabase());
        }
    }
    public void deleteVariousEventMultimedia(String listIds) {
        try {
            DB_Event.deleteVariousEventMultimedia(listIds, this.getReadableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteVariousEventMultimedia(listIds, this.getReadableDatabase());
        }
    }
    public boolean existeEventMultimedia(String id, String idEvent) {
        try {
            // Multimedia rows are checked by the pair of their own id and idEvent. The same id
            // under another event is a separate lookup.
            return DB_Event.existeEventMultimedia(id, idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.existeEventMultimedia(id, idEvent, this.getReadableDatabase());
        }
    }
    public ArrayList<EventMultimedia> getEventMultimediaByIdElement(String idElement) {
        try {
            return DB_Event.getEventMultimediaByIdElement(idElement, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventMultimediaByIdElement(idElement, this.getReadableDatabase());
        }
    }
    public EventMultimedia getEventMultimediaById(String id, String idEvent) {
        try {
            return DB_Event.getEventMultimediaById(id, idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventMultimediaById(id, idEvent, this.getReadableDatabase());
        }
    }

    // Event Schedule
    public void addEventSchedule(EventSchedules eventSchedule) {
        try {
            DB_Event.addEventSchedule(eventSchedule, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEventSchedule(eventSchedule, this.getWritableDatabase());
        }
    }
    public void addEventSchedules(ArrayList<EventSchedules> eventsSchedule) {
        try {
            DB_Event.addEventSchedules(eventsSchedule, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.addEventSchedules(eventsSchedule, this.getWritableDatabase());
        }
    }
    public void updateEventSchedule(EventSchedules eventSchedule) {
        try {
            DB_Event.updateEventSchedule(eventSchedule, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.updateEventSchedule(eventSchedule, this.getWritableDatabase());
        }
    }
    public void deleteEventSchedule(String id) {
        try {
            DB_Event.deleteEventSchedule(id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteEventSchedule(id, this.getWritableDatabase());
        }
    }
    public void deleteVariousEventSchedule(String listIds) {
        try {
            DB_Event.deleteVariousEventSchedule(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Event.deleteVariousEventSchedule(listIds, this.getWritableDatabase());
        }
    }
    public boolean existeEventSchedule(String id, String idEvent) {
        try {
            // Schedules are keyed the same way as multimedia, by their own id together with
            // idEvent.
            return DB_Event.existeEventSchedule(id, idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.existeEventSchedule(id, idEvent, this.getReadableDatabase());
        }
    }
    public ArrayList<EventSchedules> getEventSchedulesByIdEvent(String idEvent) {
        try {
            return DB_Event.getEventSchedulesByIdEvent(idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventSchedulesByIdEvent(idEvent, this.getReadableDatabase());
        }
    }
    public EventSchedules getEventScheduleById(String id, String idEvent) {
        try {
            return DB_Event.getEventScheduleById(id, idEvent, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Event.getEventScheduleById(id, idEvent, this.getReadableDatabase());
        }
    }


    /**
     * **************************************************** NOTICES ************************************************************************
     */
    public void addNotice(Notice notice) {
        try {
            DB_Notice.addNotice(notice, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.addNotice(notice, this.getWritableDatabase());
        }
    }
    public void addNotices(ArrayList<Notice> notices) {
        try {
            DB_Notice.addNotices(notices, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.addNotices(notices, this.getWritableDatabase());
        }
    }
    public void updateNotice(Notice notice) {
        try {
            DB_Notice.updateNotice(notice, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.updateNotice(notice, this.getWritableDatabase());
        }
    }
    public void deleteNotice(String external_id) {
        try {
            // The argument is passed on as external_id. Whether it matches the id used by
            // existeNotice and getNoticesById is decided by DB_Notice.
            DB_Notice.deleteNotice(external_id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.deleteNotice(external_id, this.getWritableDatabase());
        }
    }
    public void deleteVariousNotice(String listIds) {
        try {
            DB_Notice.deleteVariousNotice(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.deleteVariousNotice(listIds, this.getWritableDatabase());
        }
    }
    public boolean existeNotice(String id) {
        try {
            return DB_Notice.existeNotice(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notice.existeNotice(id, this.getReadableDatabase());
        }
    }
    public boolean existeNoticeNotification(String mNotificationId) {
        try {
            // Checked by notification id rather than by notice id, unlike existeNotice above.
            return DB_Notice.existeNoticeNotification(mNotificationId, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notice.existeNoticeNotification(mNotificationId, this.getReadableDatabase());
        }
    }
    public ArrayList<Notice> getNotices() {
        try {
            return DB_Notice.getNotices(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notice.getNotices(this.getReadableDatabase());
        }
    }
    public ArrayList<Notice> getNoticesById(String id) {
        try {
            return DB_Notice.getNoticesById(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notice.getNoticesById(id, this.getReadableDatabase());
        }
    }
    public int getNumNoticesNoReaded() {
        try {
            return DB_Notice.getNumNoticesNoReaded(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notice.getNumNoticesNoReaded(this.getReadableDatabase());
        }
    }
    public void updateNoticesNoLeidos(String id) {
        try {
            // This overload is limited by id. The no-argument form below passes no id at all and
            // so covers whatever DB_Notice applies without one.
            DB_Notice.updateNoticesNoLeidos(id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.updateNoticesNoLeidos(id, this.getWritableDatabase());
        }
    }
    public void updateNoticesNoLeidos() {
        try {
            // Same name as the overload above, but with no id. Removing the argument by mistake
            // silently switches to this form.
            DB_Notice.updateNoticesNoLeidos(this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notice.updateNoticesNoLeidos(this.getWritableDatabase());
        }
    }

    /**
     * **************************************************** DATE INFO SYNC ****************************************************************
     */
    public void addInfo(InfoData infoData) {
        try {
            DB_Info.addInfo(infoData, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Info.addInfo(infoData, this.getWritableDatabase());
        }
    }
    public void updateInfo(InfoData infoData) {
        try {
            DB_Info.updateInfo(infoData, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Info.updateInfo(infoData, this.getWritableDatabase());
        }
    }
    public void deleteInfo(String itemForSync) {
        try {
            // Info rows are keyed by itemForSync here and in existeInfo, not by a numeric or
            // server id.
            DB_Info.deleteInfo(itemForSync, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Info.deleteInfo(itemForSync, this.getWritableDatabase());
        }
    }
    public void deleteVariousInfo(String listIds) {
        try {
            DB_Info.deleteVariousInfo(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Info.deleteVariousInfo(listIds, this.getWritableDatabase());
        }
    }
    public boolean existeInfo(String itemForSync) {
        try {
            return DB_Info.existeInfo(itemForSync, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Info.existeInfo(itemForSync, this.getReadableDatabase());
        }
    }
    public InfoData getInfoByControllerType() {
        try {
            // Unlike the other info methods, this takes no itemForSync. Which row comes back is
            // chosen entirely inside DB_Info.
            return DB_Info.getInfoByControllerType(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Info.getInfoByControllerType(this.getReadableDatabase());
        }
    }

    /**
     * **************************************************** WIFI ZONES ********************************************************************
     */
    public void addWifiZone(WifiZone wifiZone) {
        try {
            DB_WifiZone.addWifiZone(wifiZone, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_WifiZone.addWifiZone(wifiZone, this.getWritableDatabase());
        }
    }
    public void addWifiZones(ArrayList<WifiZone> wifiZones) {
        try {
            DB_WifiZone.addWifiZones(wifiZones, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_WifiZone.addWifiZones(wifiZones, this.getWritableDatabase());
        }
    }
    public void updateWifiZone(WifiZone wifiZone) {
        try {
            DB_WifiZone.updateWifiZone(wifiZone, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_WifiZone.updateWifiZone(wifiZone, this.getWritableDatabase());
        }
    }
    public void deleteWifiZone(String id) {
        try {
            DB_WifiZone.deleteWifiZone(id, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_WifiZone.deleteWifiZone(id, this.getWritableDatabase());
        }
    }
    public void deleteVariousWifiZone(String listIds) {
        try {
            DB_WifiZone.deleteVariousWifiZone(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_WifiZone.deleteVariousWifiZone(listIds, this.getWritableDatabase());
        }
    }
    public boolean existeWifiZone(String id) {
        try {
            return DB_WifiZone.existeWifiZone(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_WifiZone.existeWifiZone(id, this.getReadableDatabase());
        }
    }
    public ArrayList<WifiZone> getWifiZones() {
        try {
            return DB_WifiZone.getWifiZones(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_WifiZone.getWifiZones(this.getReadableDatabase());
        }
    }
    public WifiZone getWifiZoneById(String id) {
        try {
            return DB_WifiZone.getWifiZoneById(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_WifiZone.getWifiZoneById(id, this.getReadableDatabase());
        }
    }


    /**
     * **************************************************** NOTIFICATIONS *****************************************************************
     */
    public void addNotification(Notification notification) {
        try {
            DB_Notification.addNotification(notification, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.addNotification(notification, this.getWritableDatabase());
        }
    }
    public void addNotifications(ArrayList<Notification> notifications) {
        try {
            DB_Notification.addNotifications(notifications, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.addNotifications(notifications, this.getWritableDatabase());
        }
    }
    public void updateNotification(Notification notification) {
        try {
            DB_Notification.updateNotification(notification, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.updateNotification(notification, this.getWritableDatabase());
        }
    }
    public void deleteNotification(String notificationId) {
        try {
            DB_Notification.deleteNotification(notificationId, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.deleteNotification(notificationId, this.getWritableDatabase());
        }
    }
    public void deleteVariousNotification(String listIds) {
        try {
            DB_Notification.deleteVariousNotification(listIds, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.deleteVariousNotification(listIds, this.getWritableDatabase());
        }
    }
    public void deleteNotifications(List<String> notificationId) {
        try {
            // Takes a List of ids, unlike deleteVariousNotification, which takes one String. The
            // two are separate DB_Notification calls, so their handling of an empty input may
            // differ.
            DB_Notification.deleteNotifications(notificationId, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Notification.deleteNotifications(notificationId, this.getWritableDatabase());
        }
    }
    public boolean existeNotification(String id) {
        try {
            return DB_Notification.existeNotification(id, this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notification.existeNotification(id, this.getReadableDatabase());
        }
    }
    public ArrayList<Notification> getNotifications() {
        try {
            return DB_Notification.getNotifications(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notification.getNotifications(this.getReadableDatabase());
        }
    }
    public int getNotificationsNoReaded() {
        try {
            // Returns a count. As with the other int methods, a failure on both attempts throws
            // instead of returning 0.
            return DB_Notification.getNotificationsNoReaded(this.getReadableDatabase());
        } catch(Exception ex) {
            return DB_Notification.getNotificationsNoReaded(this.getReadableDatabase());
        }
    }

    /**
     * **************************************************** PLACES ************************************************************************
     */
    public void addPlaceRoute(RoutePlaces place) {
        try {
            // Only add and update exist for places here. Reads and deletes of place routes do not
            // go through this helper.
            DB_Place.addPlaceRoute(place, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Place.addPlaceRoute(place, this.getWritableDatabase());
        }
    }

    public void updatePlaceRoute(RoutePlaces place) {
        try {
            DB_Place.updatePlaceRoute(place, this.getWritableDatabase());
        } catch(Exception ex) {
            DB_Place.updatePlaceRoute(place, this.getWritableDatabase());
        }
    }

}
