package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.commerces.models.Deals;

import java.util.ArrayList;

/**
 * Static helpers over a caller-supplied SQLiteDatabase. Every method does nothing when db is null:
 * it returns an empty list or false, or writes nothing.
 */
public class DB_Commerce {

    /**
     * Returns the visible, not yet finished commevents that are marked as favorites
     *
     * @param context Context to get the event's commerces name
     * @param db      Database that will be used
     * @return List of all favorite commevents
     */
    public static ArrayList<CommEvents> getCommEventsFavorites(Context context, SQLiteDatabase db) {
        ArrayList<CommEvents> commeventlist = new ArrayList<>();

        // DATETIME('now') gives UTC text as 'YYYY-MM-DD HH:MM:SS', and the comparison is textual.
        // Stored commev_finish_at values must use the same format and zone, or the "not yet
        // finished" test misorders them.
        String selectQuery =
                String.format("SELECT * FROM %s JOIN %s ON %s = %s AND %s = 'CommEvent' AND %s >= DATETIME('now') AND %s = 1 ORDER BY %s, %s",
                                "CommEvents", "Favorites",
                                "commev_id", "favorite_id", "favorite_type", "commev_finish_at",
                                "commev_visible", "commev_start_at", "commev_finish_at");

        // With a null db the empty list is returned.
        if (db != null) {
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("commev_id"));
                        // The event's commerce count decides both commerce_id and the displayed
                        // commerce name below. It is queried while the outer cursor is still open.
                        int count = numCommercesWithEvent(id, db);

                        String title = cursor.getString(cursor.getColumnIndex("commev_title"));
                        String text = cursor.getString(cursor.getColumnIndex("commev_text"));
                        String publication_date = cursor.getString(cursor.getColumnIndex("commev_publication_date"));
                        String validation_code = cursor.getString(cursor.getColumnIndex("commev_validation_code"));
                        String uses = cursor.getString(cursor.getColumnIndex("commev_uses"));
                        String place = cursor.getString(cursor.getColumnIndex("commev_place"));
                        String url_image = cursor.getString(cursor.getColumnIndex("commev_url_image"));
                        String url = cursor.getString(cursor.getColumnIndex("commev_url"));
                        String lat = cursor.getString(cursor.getColumnIndex("commev_lat"));
                        String lng = cursor.getString(cursor.getColumnIndex("commev_lng"));
                        String conditions = cursor.getString(cursor.getColumnIndex("commev_conditions"));
                        String use_description = cursor.getString(cursor.getColumnIndex("commev_use_description"));
                        int visible = cursor.getInt(cursor.getColumnIndex("commev_visible"));
                        String start_at = cursor.getString(cursor.getColumnIndex("commev_start_at"));
                        String finish_at = cursor.getString(cursor.getColumnIndex("commev_finish_at"));
                        String use_start_at = cursor.getString(cursor.getColumnIndex("commev_use_start_at"));
                        String use_finish_at = cursor.getString(cursor.getColumnIndex("commev_use_finish_at"));

                        String commerce_id;
                        // An event shared by more than one commerce gets an empty commerce id, so
                        // it is not tied to a single commerce.
                        if (count > 1) {
                            commerce_id = "";
                        } else {
                            commerce_id = cursor.getString(cursor.getColumnIndex("commev_commerce_id"));
                        }

                        String highlight = cursor.getString(cursor.getColumnIndex("commev_highlight"));
                        String application_menu_entry_id = cursor.getString(cursor.getColumnIndex("commev_application_menu_entry"));

                        CommEvents commEvent = new CommEvents(id, title, text, publication_date, validation_code, uses, place, url_image, url, lat, lng, conditions, use_description,
                                visible, start_at, finish_at, use_start_at, use_finish_at, commerce_id, highlight);

                        commEvent.application_menu_entry_id = application_menu_entry_id;

                        // The name must follow the same count test as commerce_id. Otherwise
                        // getCommerceName would be asked for the empty id.
                        if (count > 1) {
                            commEvent.comm_commerce_name = context.getString(R.string.multiple_commerces);
                        } else {
                            commEvent.comm_commerce_name = getCommerceName(commerce_id, db);
                        }

                        commeventlist.add(commEvent);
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

        return commeventlist;
    }

    /**
     * Returns the visible commevents of a certain commerce that are running now,
     * or that are favorites and not yet over
     *
     * @param id      the commerce's id
     * @param context the context to get the string multiple_commerces
     * @param db      the database that will be used
     * @return an ArrayList of commevents under that commerce
     */
    public static ArrayList<CommEvents> getCommEventsByCommerceId(String id, Context context, SQLiteDatabase db) {
        ArrayList<CommEvents> commeventlist = new ArrayList<>();

        // The commerce is matched through Events_to_commerces, not commev_commerce_id. A row
        // qualifies if it is visible and either its publication date to finish time spans now, or
        // it is a favorite whose use period has not ended.
        String selectQuery = String.format("SELECT * FROM %s, %s WHERE %s = ? AND %s = %s AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'CommEvent'))) AND %s = 1 ORDER BY %s, %s",
                "CommEvents", "Events_to_commerces", "comm_event_comm_id", "comm_event_event_id", "commev_id",
                "commev_publication_date", "commev_finish_at", "commev_use_finish_at", "commev_id", "favorite_id",
                "Favorites", "favorite_type", "commev_visible", "commev_start_at", "commev_finish_at");

        // A null id matches no row
        if (db != null && id != null) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

            try {
                // No matching row gives an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        String event_id = cursor.getString(cursor.getColumnIndex("commev_id"));
                        // The count is taken per event, not per the commerce id passed in. An
                        // event linked to this commerce and others is still labelled as multiple
                        // commerces.
                        int count = numCommercesWithEvent(event_id, db);

                        String title = cursor.getString(cursor.getColumnIndex("commev_title"));
                        String text = cursor.getString(cursor.getColumnIndex("commev_text"));
                        String publication_date = cursor.getString(cursor.getColumnIndex("commev_publication_date"));
                        String validation_code = cursor.getString(cursor.getColumnIndex("commev_validation_code"));
                        String uses = cursor.getString(cursor.getColumnIndex("commev_uses"));
                        String place = cursor.getString(cursor.getColumnIndex("commev_place"));
                        String url_image = cursor.getString(cursor.getColumnIndex("commev_url_image"));
                        String url = cursor.getString(cursor.getColumnIndex("commev_url"));
                        String lat = cursor.getString(cursor.getColumnIndex("commev_lat"));
                        String lng = cursor.getString(cursor.getColumnIndex("commev_lng"));
                        String conditions = cursor.getString(cursor.getColumnIndex("commev_conditions"));
                        String use_description = cursor.getString(cursor.getColumnIndex("commev_use_description"));
                        int visible = cursor.getInt(cursor.getColumnIndex("commev_visible"));
                        String start_at = cursor.getString(cursor.getColumnIndex("commev_start_at"));
                        String finish_at = cursor.getString(cursor.getColumnIndex("commev_finish_at"));
                        String use_start_at = cursor.getString(cursor.getColumnIndex("commev_use_start_at"));
                        String use_finish_at = cursor.getString(cursor.getColumnIndex("commev_use_finish_at"));

                        String commerce_id;
                        if (count > 1) {
                            commerce_id = "";
                        } else {
                            commerce_id = cursor.getString(cursor.getColumnIndex("commev_commerce_id"));
                        }

                        String highlight = cursor.getString(cursor.getColumnIndex("commev_highlight"));
                        String application_menu_entry_id = cursor.getString(cursor.getColumnIndex("commev_application_menu_entry"));


                        CommEvents commEvent = new CommEvents(event_id, title, text, publication_date, validation_code, uses, place, url_image, url, lat, lng, conditions, use_description,
                                visible, start_at, finish_at, use_start_at, use_finish_at, commerce_id, highlight);

                        commEvent.application_menu_entry_id = application_menu_entry_id;

                        if (count > 1) {
                            commEvent.comm_commerce_name = context.getString(R.string.multiple_commerces);
                        } else {
                            commEvent.comm_commerce_name = getCommerceName(commerce_id, db);
                        }

                        commeventlist.add(commEvent);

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

        return commeventlist;
    }

    /**
     * Returns true if a commerce has events, returns false otherwise
     *
     * @param id the commerce's id
     * @param db the database that will be used
     * @return true if a commerce has any event, false otherwise
     */
    public static boolean hasEvents(String id, SQLiteDatabase db) {
        boolean res = false;

        // This looks only at commev_commerce_id. Events linked to the commerce only through
        // Events_to_commerces are not counted here, so this can disagree with
        // getCommEventsByCommerceId.
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", "CommEvents", "commev_commerce_id");

        // A null id matches no row
        if (db != null && id != null) {
            Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

            // The count is read before the cursor is closed, since it cannot be read afterwards.
            int count = cursor.getCount();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            res = count > 0 ? true : false;
        }

        return res;
    }

    /**
     * Inserts the given commdeal to database
     *
     * @param commDeal The deal to be added
     * @param db       the database that will be used
     */
    public static void addCommDeal(Deals commDeal, SQLiteDatabase db) {
        if (db != null) {
            // All columns go in one transaction. A failed insert, such as a conflicting key,
            // leaves the transaction unmarked, so endTransaction rolls it back. The error is only
            // logged, and an existing deal is not updated, unlike in addCommDeals.
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();

                cv.put("deal_id", commDeal.id);
                cv.put("deal_title", commDeal.title);
                cv.put("deal_text", commDeal.text);
                cv.put("deal_validation_code", commDeal.validation_code);
                cv.put("deal_uses", commDeal.uses);
                cv.put("deal_url_image", commDeal.url_image);
                cv.put("deal_conditions", commDeal.conditions);
                cv.put("deal_use_description", commDeal.use_description);
                cv.put("deal_highlight", commDeal.highlight);
                cv.put("deal_visible", commDeal.visible);
                cv.put("deal_start_at", commDeal.start_at);
                cv.put("deal_finish_at", commDeal.finish_at);
                cv.put("deal_use_start_at", commDeal.use_start_at);
                cv.put("deal_use_finish_at", commDeal.use_finish_at);
                cv.put("deal_publication_date", commDeal.publication_date);
                cv.put("deal_commerce_id", commDeal.comm_commerce_id);
                // The column name is written literally as KEY_COMMDEAL_HIGHLIGHT_ID.
                cv.put("KEY_COMMDEAL_HIGHLIGHT_ID", commDeal.highlight_id);
                cv.put("deal_application_menu_entry", commDeal.application_menu_entry_id);
                cv.put("deal_url_negocios", commDeal.url_negocios);

                // Insert the new row, returning the primary key value of the new row
                db.insertOrThrow("Deals", null, cv);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error commdeals", "Error while trying to add commdeals to database");
            } finally {
                // Without setTransactionSuccessful this rolls back.
                db.endTransaction();
            }
        }
    }

    /**
     * Inserts the given commdeals to database
     *
     * @param commDeals The deals to be added
     * @param db        the database that will be used
     */
    public static void addCommDeals(ArrayList<Deals> commDeals, SQLiteDatabase db) {
        // Passing false means the highlight id column is never written.
        addCommDeals(commDeals, false, db);
    }

    /**
     * Inserts the given commdeals to database, updating the ones that already exist
     *
     * @param commDeals   The deals to be added
     * @param addHighlght True if the deals added are highlights of any entity
     * @param db          the database that will be used
     */
    public static void addCommDeals(ArrayList<Deals> commDeals, boolean addHighlght, SQLiteDatabase db) {
        if (db != null) {
            db.beginTransaction();
            try {
                // One ContentValues is reused for every deal. This relies on each pass putting the
                // same keys: the highlight key is put on every pass or on none, so no value
                // carries over from the previous deal.
                ContentValues cv = new ContentValues();

                // A null list throws here. The outer catch then skips setTransactionSuccessful,
                // and nothing is written. An empty list commits an empty transaction.
                for (Deals deal : commDeals) {
                    cv.put("deal_id", deal.id);
                    cv.put("deal_title", deal.title);
                    cv.put("deal_text", deal.text);
                    cv.put("deal_validation_code", deal.validation_code);
                    cv.put("deal_uses", deal.uses);
                    cv.put("deal_url_image", deal.url_image);
                    cv.put("deal_conditions", deal.conditions);
                    cv.put("deal_use_description", deal.use_description);
                    cv.put("deal_highlight", deal.highlight);
                    cv.put("deal_visible", deal.visible);
                    cv.put("deal_start_at", deal.start_at);
                    cv.put("deal_finish_at", deal.finish_at);
                    cv.put("deal_use_start_at", deal.use_start_at);
                    cv.put("deal_use_finish_at", deal.use_finish_at);
                    cv.put("deal_publication_date", deal.publication_date);
                    cv.put("deal_commerce_id", deal.comm_commerce_id);
                    cv.put("deal_application_menu_entry", deal.application_menu_entry_id);
                    cv.put("deal_url_negocios", deal.url_negocios);
                    if (addHighlght){
                        cv.put("KEY_COMMDEAL_HIGHLIGHT_ID", deal.highlight_id);
                    }

                    try {
                        // Insert the new row, returning the primary key value of the new row
                        if (db.insertOrThrow("Deals", null, cv) == -1) {
                            db.update("Deals", cv, "deal_id = ?", new String[]{deal.id});
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // A failing statement is undone on its own, so the surrounding transaction
                        // continues. If this update itself throws, the outer catch rolls back the
                        // whole batch, including deals already inserted.
                        db.update("Deals", cv, "deal_id = ?", new String[]{deal.id});
                    }
                }

                // Reached only if every deal was inserted or updated, so the batch is all or
                // nothing.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Error commdeals", "Error while trying to add commdeals to database");
            } finally {
                db.endTransaction();
            }

        }
    }
}
