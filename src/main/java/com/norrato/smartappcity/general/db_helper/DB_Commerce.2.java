package com.norrato.smartappcity.general.db_helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class DB_Commerce {

    /**
     * Get commevents
     *
     * @return list
     */
    public static ArrayList<CommEvents> getCommEvents(Context context, SQLiteDatabase db) {
        ArrayList<CommEvents> list = new ArrayList<>();
        Cursor cursor = null;
        // DATETIME('now') yields UTC text as 'YYYY-MM-DD HH:MM:SS' and SQLite compares these
        // values as text, so stored dates must use that same format for the window tests to hold.
        final String SELECT_CONST =
                "SELECT * FROM %s " +
                        "WHERE %s = '" + MyApplication.application_menu_entry_selected + "' AND  ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN " +
                        "(SELECT %s FROM %s WHERE %s = 'CommEvent'))) ORDER BY %s, %s";
        // Arguments fill the %s slots strictly by position, so any change to the SQL must shift
        // this list in step. Rows are kept when publication_date <= now <= finish_at, or when
        // use_finish_at is still ahead and the id is saved in Favorites as a 'CommEvent'. For
        // example, an event whose finish_at was yesterday still appears if its use window ends
        // next week and it is a favorite. Results sort by commev_visible, then commev_start_at.
        String SELECT = String.format(SELECT_CONST, "CommEvents", "commev_application_menu_entry", "commev_publication_date",
                "commev_finish_at", "commev_use_finish_at", "commev_id", "favorite_id",
                "Favorites", "favorite_type", "commev_visible", "commev_start_at",
                "commev_finish_at");

        // A null db skips the query and returns an empty list, not null.
        if (db != null) {
            cursor = db.rawQuery(SELECT, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("commev_id"));
                        // This runs a second query per row while the outer cursor is still open,
                        // and its result decides below whether a single commerce id and name are
                        // shown.
                        int numCommercesInEvent = numCommercesWithEvent(id, db);
                        String title = cursor.getString(cursor.getColumnIndex("commev_title"));
                        String text = cursor.getString(cursor.getColumnIndex("commev_text"));
                        String publicationDate = cursor.getString(cursor.getColumnIndex("commev_publication_date"));
                        String validationCode = cursor.getString(cursor.getColumnIndex("commev_validation_code"));
                        String expirationUses = cursor.getString(cursor.getColumnIndex("commev_uses"));
                        String place = cursor.getString(cursor.getColumnIndex("commev_place"));
                        String imageUrl = cursor.getString(cursor.getColumnIndex("commev_url_image"));
                        String url = cursor.getString(cursor.getColumnIndex("commev_url"));
                        String lat = cursor.getString(cursor.getColumnIndex("commev_lat"));
                        String lng = cursor.getString(cursor.getColumnIndex("commev_lng"));
                        String conditions = cursor.getString(cursor.getColumnIndex("commev_conditions"));
                        String useDescription = cursor.getString(cursor.getColumnIndex("commev_use_description"));
                        int visible = cursor.getInt(cursor.getColumnIndex("commev_visible"));
                        String startAt = cursor.getString(cursor.getColumnIndex("commev_start_at"));
                        String finishAt = cursor.getString(cursor.getColumnIndex("commev_finish_at"));
                        String useStartAt = cursor.getString(cursor.getColumnIndex("commev_use_start_at"));
                        String useFinishAt = cursor.getString(cursor.getColumnIndex("commev_use_finish_at"));
                        // Stays empty when the event spans several commerces, and the name then
                        // comes from the multiple_commerces string instead of a lookup.
                        String commerceId = "";
                        //If only has one commerce as an event assign his id
                        if (numCommercesInEvent <= 1) {
                            commerceId = cursor.getString(cursor.getColumnIndex("commev_commerce_id"));
                        }
                        String highlight = cursor.getString(cursor.getColumnIndex("commev_highlight"));
                        String application_id = cursor.getString(cursor.getColumnIndex("commev_application_menu_entry"));
                        CommEvents commEvent = new CommEvents(id, title, text, publicationDate, validationCode, expirationUses,
                                place, imageUrl, url, lat, lng, conditions, useDescription, visible, startAt, finishAt,
                                useStartAt, useFinishAt, commerceId, highlight);
                        commEvent.application_menu_entry_id = application_id;
                        //Get commerce name
                        commEvent.comm_commerce_name = numCommercesInEvent <= 1 ? getCommerceName(commerceId, db) : context.getString(R.string.multiple_commerces);
                        list.add(commEvent);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error commevents", "Error getCommEvents");
                e.printStackTrace();
            } finally {
                // The cursor is closed here in every case, so callers never own it.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Get commevents filtered
     *
     * @param filter       text searched in commerce and event fields
     * @param idsCommerces comma separated sector ids to restrict to, or empty for all
     * @return list
     */
    public static ArrayList<CommEvents> getCommEventsFiltered(String filter, String idsCommerces, Context context, SQLiteDatabase db) {
        ArrayList<CommEvents> list = new ArrayList<>();
        Cursor cursor = null;
        final String SELECT_CONST =
                "SELECT * FROM %s " +
                        "JOIN %s ON %s = %s " +
                        "JOIN %s ON %s = %s " +
                        "WHERE %s = '" + MyApplication.application_menu_entry_selected + "' AND  ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN " +
                        "(SELECT %s FROM %s WHERE %s = 'CommEvent'))) AND %s = 1 AND %s IN (SELECT %s FROM %s " +
                        "JOIN %s ON %s = %s " +
                        "WHERE %s = 1 AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) " +
                        "OR (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s))) ORDER BY %s, %s";
        // Builds one ? per comma-separated id so the ids are bound, not pasted into the SQL. For
        // example, "3, 7" gives "?,?" with args "3" and "7".
        StringBuilder idsPlaceholders = new StringBuilder();
        ArrayList<String> idsArgs = new ArrayList<>();
        // idsCommerces must not be null. An empty string still yields one blank arg here, which is
        // only bound when the id query is chosen.
        for (String idCommerce : idsCommerces.split(",")) {
            if (idsPlaceholders.length() > 0) {
                idsPlaceholders.append(",");
            }
            idsPlaceholders.append("?");
            idsArgs.add(idCommerce.trim());
        }
        // Same as SELECT_CONST plus a trailing sector id IN clause, and its format arguments gain
        // one matching column name before the ORDER BY pair.
        String SELECT_CONST_USE_COMM_IDS =
                "SELECT * FROM %s " +
                        "JOIN %s ON %s = %s " +
                        "JOIN %s ON %s = %s " +
                        "WHERE %s = '" + MyApplication.application_menu_entry_selected + "' AND  ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN " +
                        "(SELECT %s FROM %s WHERE %s = 'CommEvent'))) AND %s = 1 AND %s IN (SELECT %s FROM %s " +
                        "JOIN %s ON %s = %s " +
                        "WHERE %s = 1 AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) " +
                        "OR (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s))) AND %s IN (" + idsPlaceholders + ") ORDER BY %s, %s";

        String keyWord = "?";
        // Wraps the text for a substring match with single quotes removed. For example, "caf'e"
        // becomes "%cafe%". filter must not be null.
        String keyWordPattern = "%" + filter.replace("'", "") + "%";
        // Bind args must follow the order of ? in the final SQL: keyword patterns first, then
        // sector ids.
        ArrayList<String> queryArgs = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            queryArgs.add(keyWordPattern);
        }
        // This test must stay in step with the choice of useSql below, or the bound arg count will
        // not match the query.
        if (!idsCommerces.equalsIgnoreCase("")) {
            queryArgs.addAll(idsArgs);
        }
        // Every keyWord slot becomes a bound ?, so the search text never enters the SQL string.
        // Results sort by commev_start_at, then commev_finish_at.
        String SELECT = String.format(SELECT_CONST, "CommEvents", "Events_to_commerces", "commev_id",
                "comm_event_event_id", "Commerces", "comm_event_comm_id", "commerce_id",
                "commev_application_menu_entry", "commev_publication_date", "commev_finish_at",
                "commev_finish_at", "commev_id", "favorite_id", "Favorites",
                "favorite_type", "commev_visible",
                "comm_event_comm_id", "commerce_id", "Commerces",
                "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible",
                "commerce_name", keyWord,
                "commerce_description", keyWord, "commerce_tags", keyWord,
                "commev_title", keyWord, "commev_text", keyWord,
                "commev_start_at", "commev_finish_at");
        String SELECT_USE_COMM_IDS = String.format(SELECT_CONST_USE_COMM_IDS, "CommEvents", "Events_to_commerces",
                "commev_id",
                "comm_event_event_id", "Commerces", "comm_event_comm_id", "commerce_id",
                "commev_application_menu_entry",
                "commev_publication_date", "commev_finish_at",
                "commev_finish_at", "commev_id", "favorite_id", "Favorites",
                "favorite_type", "commev_visible",
                "comm_event_comm_id", "commerce_id", "Commerces",
                "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible",
                "commerce_name", keyWord,
                "commerce_description", keyWord, "commerce_tags", keyWord,
                "commev_title", keyWord, "commev_text", keyWord, "commerce_comm_sector_id",
                "commev_start_at", "commev_finish_at");
        // An empty idsCommerces means no sector restriction, so the query without the IN clause is
        // used.
        String useSql = idsCommerces.equalsIgnoreCase("") ? SELECT : SELECT_USE_COMM_IDS;

        if (db != null) {
            cursor = db.rawQuery(useSql, queryArgs.toArray(new String[0]));
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("commev_id"));
                        int numCommercesInEvent = numCommercesWithEvent(id, db);
                        String title = cursor.getString(cursor.getColumnIndex("commev_title"));
                        String text = cursor.getString(cursor.getColumnIndex("commev_text"));
                        String publicationDate = cursor.getString(cursor.getColumnIndex("commev_publication_date"));
                        String validationCode = cursor.getString(cursor.getColumnIndex("commev_validation_code"));
                        String expirationUses = cursor.getString(cursor.getColumnIndex("commev_uses"));
                        String place = cursor.getString(cursor.getColumnIndex("commev_place"));
                        String imageUrl = cursor.getString(cursor.getColumnIndex("commev_url_image"));
                        String url = cursor.getString(cursor.getColumnIndex("commev_url"));
                        String lat = cursor.getString(cursor.getColumnIndex("commev_lat"));
                        String lng = cursor.getString(cursor.getColumnIndex("commev_lng"));
                        String conditions = cursor.getString(cursor.getColumnIndex("commev_conditions"));
                        String useDescription = cursor.getString(cursor.getColumnIndex("commev_use_description"));
                        int visible = cursor.getInt(cursor.getColumnIndex("commev_visible"));
                        String startAt = cursor.getString(cursor.getColumnIndex("commev_start_at"));
                        String finishAt = cursor.getString(cursor.getColumnIndex("commev_finish_at"));
                        String useStartAt = cursor.getString(cursor.getColumnIndex("commev_use_start_at"));
                        String useFinishAt = cursor.getString(cursor.getColumnIndex("commev_use_finish_at"));
                        String commerceId = "";
                        //If only has one commerce as an event assign his id
                        if (numCommercesInEvent <= 1) {
                            commerceId = cursor.getString(cursor.getColumnIndex("commev_commerce_id"));
                        }
                        String highlight = cursor.getString(cursor.getColumnIndex("commev_highlight"));
                        String application_id = cursor.getString(cursor.getColumnIndex("commev_application_menu_entry"));
                        CommEvents commEvent = new CommEvents(id, title, text, publicationDate, validationCode, expirationUses,
                                place, imageUrl, url, lat, lng, conditions, useDescription, visible, startAt, finishAt, useStartAt,
                                useFinishAt, commerceId, highlight);
                        commEvent.application_menu_entry_id = application_id;
                        //Get commerce name
                        commEvent.comm_commerce_name = numCommercesInEvent <= 1 ? getCommerceName(commerceId, db) : context.getString(R.string.multiple_commerces);
                        list.add(commEvent);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Error commevents", "Error getCommEvents");
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return list;
    }

}
