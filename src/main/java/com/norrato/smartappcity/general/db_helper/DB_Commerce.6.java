package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.Deals;

import java.util.ArrayList;

/**
 * Static helpers over a database the caller opens and closes. The writers use their own
 * transaction, and a failure is logged but never reported to the caller.
 */
public class DB_Commerce {
    /**
     * Returns favourited deals still in force, with comm_commerce_name set to a single commerce
     * name or the multiple-commerces label. The list is never null.
     */
    public static ArrayList<Deals> getCommDealsFavorites(Context context, SQLiteDatabase db) {
        ArrayList<Deals> listDeals = new ArrayList<>();
        // Only favourites of type 'Deal' whose finish and use-finish times are both still ahead,
        // and whose deal_visible is 1. The dates are compared as text against SQLite's UTC
        // DATETIME('now'), so stored values must be 'YYYY-MM-DD HH:MM:SS'.
        Cursor c = db.rawQuery(String.format("SELECT * " +
                        "FROM %s JOIN %s ON %s = %s AND %s = 'Deal' AND %s >= DATETIME('now') AND %s >= DATETIME('now') AND %s = 1 ORDER BY %s, %s",
                "Deals", "Favorites", "deal_id", "favorite_id", "favorite_type", "deal_finish_at", "deal_use_finish_at", "deal_visible", "deal_start_at", "deal_finish_at"), null);
        try {
            if (c.moveToFirst()) {
                do {
                    String dealId = c.getString(c.getColumnIndex("deal_id"));
                    // This runs one extra query per result row.
                    int quantityCommerces = numCommercesWithDeal(dealId, db);

                    String titleDeal = c.getString(c.getColumnIndex("deal_title"));
                    String textDeal = c.getString(c.getColumnIndex("deal_text"));
                    String valCodeDeal = c.getString(c.getColumnIndex("deal_validation_code"));
                    String usesDeal = c.getString(c.getColumnIndex("deal_uses"));
                    String imageDeal = c.getString(c.getColumnIndex("deal_url_image"));
                    String conditionsDeal = c.getString(c.getColumnIndex("deal_conditions"));
                    String useDescription = c.getString(c.getColumnIndex("deal_use_description"));
                    String highlightedDeal = c.getString(c.getColumnIndex("deal_highlight"));
                    int visibleDeal = c.getInt(c.getColumnIndex("deal_visible"));
                    String startAtDeal = c.getString(c.getColumnIndex("deal_start_at"));
                    String finishtAtDeal = c.getString(c.getColumnIndex("deal_finish_at"));
                    String useStartAtDeal = c.getString(c.getColumnIndex("deal_use_start_at"));
                    String useFinishAtDeal = c.getString(c.getColumnIndex("deal_use_finish_at"));
                    String publicationAt = c.getString(c.getColumnIndex("deal_publication_date"));

                    String comm = null;
                    // With two or more linked commerces no single id applies, so it is left blank.
                    // With zero or one, the deal's own deal_commerce_id is used, which may be
                    // null.
                    if (quantityCommerces <= 1) {
                        comm = c.getString(c.getColumnIndex("deal_commerce_id"));
                    } else {
                        comm = "";
                    }
                    String applicationMenuEntryDeal = c.getString(c.getColumnIndex("deal_application_menu_entry"));
                    String urlNegocios = c.getString(c.getColumnIndex("deal_url_negocios"));

                    Deals deal = new Deals(dealId, titleDeal, textDeal, valCodeDeal, usesDeal,
                            imageDeal, conditionsDeal, useDescription, highlightedDeal, visibleDeal, startAtDeal,
                            finishtAtDeal, useStartAtDeal, useFinishAtDeal, publicationAt, comm);

                    // These two values are set after construction because the constructor does not
                    // take them.
                    deal.application_menu_entry_id = applicationMenuEntryDeal;
                    deal.url_negocios = urlNegocios;


                    String commName = "";
                    // This uses the same count as the id choice above, so a blank id never reaches
                    // getCommerceName.
                    if (quantityCommerces > 1) {
                        commName = context.getString(R.string.multiple_commerces);
                    } else {
                        commName = getCommerceName(comm, db);
                    }

                    deal.comm_commerce_name = commName;

                    listDeals.add(deal);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error commdeals", "Error getCommDeals");
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return listDeals;
    }

    /**
     * The commerce id is bound as a query argument, not formatted into the SQL. The result is
     * empty, never null, when nothing matches or the read fails.
     */
    public static ArrayList<Deals> getCommDealsByCommerceId(String commerceId, Context context, SQLiteDatabase db) {
        ArrayList<Deals> listDeals = new ArrayList<Deals>();
        // Lists deals linked to this commerce that are visible and either published but not yet
        // finished, or favourited with a use period that has not ended. A favourited deal
        // therefore stays listed after deal_finish_at until deal_use_finish_at. The dates are
        // compared as text against SQLite's UTC 'YYYY-MM-DD HH:MM:SS', so stored values must use
        // that form.
        Cursor c = db.rawQuery(String.format(
                "SELECT * " +
                        "FROM %s, %s " +
                        "WHERE %s = ? AND %s = %s AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 ORDER BY %s, %s",
                "Deals", "Deals_to_commerces", "comm_deal_comm_id", "comm_deal_deal_id", "deal_id", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible", "deal_start_at", "deal_finish_at"),
                new String[]{String.valueOf(commerceId)});
        try {
            if (c.moveToFirst()) {
                do {
                    String dealId = c.getString(c.getColumnIndex("deal_id"));
                    int quantityCommerces = numCommercesWithDeal(dealId, db);

                    String titleDeal = c.getString(c.getColumnIndex("deal_title"));
                    String textDeal = c.getString(c.getColumnIndex("deal_text"));
                    String valCodeDeal = c.getString(c.getColumnIndex("deal_validation_code"));
                    String usesDeal = c.getString(c.getColumnIndex("deal_uses"));
                    String imageDeal = c.getString(c.getColumnIndex("deal_url_image"));
                    String conditionsDeal = c.getString(c.getColumnIndex("deal_conditions"));
                    String useDescription = c.getString(c.getColumnIndex("deal_use_description"));
                    String highlightedDeal = c.getString(c.getColumnIndex("deal_highlight"));
                    int visibleDeal = c.getInt(c.getColumnIndex("deal_visible"));
                    String startAtDeal = c.getString(c.getColumnIndex("deal_start_at"));
                    String finishtAtDeal = c.getString(c.getColumnIndex("deal_finish_at"));
                    String useStartAtDeal = c.getString(c.getColumnIndex("deal_use_start_at"));
                    String useFinishAtDeal = c.getString(c.getColumnIndex("deal_use_finish_at"));
                    String publicationAt = c.getString(c.getColumnIndex("deal_publication_date"));

                    String comm = null;
                    if (quantityCommerces <= 1) {
                        comm = c.getString(c.getColumnIndex("deal_commerce_id"));
                    } else {
                        comm = "";
                    }
                    String applicationMenuEntryDeal = c.getString(c.getColumnIndex("deal_application_menu_entry"));
                    String urlNegocios = c.getString(c.getColumnIndex("deal_url_negocios"));

                    Deals deal = new Deals(dealId, titleDeal, textDeal, valCodeDeal, usesDeal,
                            imageDeal, conditionsDeal, useDescription, highlightedDeal, visibleDeal, startAtDeal
                            , finishtAtDeal, useStartAtDeal, useFinishAtDeal, publicationAt, comm);

                    deal.application_menu_entry_id = applicationMenuEntryDeal;
                    deal.url_negocios = urlNegocios;


                    String commName = "";
                    if (quantityCommerces > 1) {
                        commName = context.getString(R.string.multiple_commerces);
                    } else {
                        commName = getCommerceName(comm, db);
                    }

                    deal.comm_commerce_name = commName;

                    listDeals.add(deal);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("Error commdeals", "Error getCommDeals");
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return listDeals;
    }

    /**
     * True when at least one deal for this commerce passes the listing filter.
     */
    public static boolean hasDeals(String idCommerce, SQLiteDatabase db) {
        // This filter must stay identical to the one in getCommDealsByCommerceId, or this flag and
        // that list will disagree.
        Cursor c = db.rawQuery(String.format("SELECT * " +
                        "FROM %s, %s " +
                        "WHERE %s = ? AND %s = %s AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 ORDER BY %s, %s",
                "Deals", "Deals_to_commerces", "comm_deal_comm_id", "comm_deal_deal_id", "deal_id", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible", "deal_start_at", "deal_finish_at"),
                new String[]{String.valueOf(idCommerce)});
        int contador = c.getCount();
        if (c != null && !c.isClosed()) c.close();
        return contador > 0;
    }

    /**
     * If the insert throws, for example on a constraint, the transaction rolls back and the caller
     * gets no signal.
     */
    public static void addDealToCommerce(String idComm, String idDeal, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues commDealValues = new ContentValues();
            commDealValues.put("comm_deal_comm_id", idComm);
            commDealValues.put("comm_deal_deal_id", idDeal);
            db.insertOrThrow("Deals_to_commerces", null, commDealValues);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error deal to com", "Error while trying to add deal to com to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The new values equal the key being matched, so a matching row is rewritten unchanged and a
     * missing row is not created.
     */
    public static void updateDealToCommerce(String idComm, String idDeal, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues commDealValues = new ContentValues();
            commDealValues.put("comm_deal_comm_id", idComm);
            commDealValues.put("comm_deal_deal_id", idDeal);
            db.update("Deals_to_commerces", commDealValues, "comm_deal_comm_id = ? AND comm_deal_deal_id = ?", new String[]{idComm, idDeal});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error deal to com", "Error while trying to update deal to com to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deleting a pair that does not exist removes nothing and raises no error.
     */
    public static void deleteDealToCommerce(String idComm, String idDeal, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.delete("Deals_to_commerces", "comm_deal_comm_id = ? AND comm_deal_deal_id = ?", new String[]{idComm, idDeal});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error deal to com", "Error while trying to deal to com like to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when one or more rows link this commerce and deal.
     */
    public static boolean existeDealToCommerce(String idComm, String idDeal, SQLiteDatabase db) {
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", "Deals_to_commerces", "comm_deal_comm_id", "comm_deal_deal_id"),
                new String[]{String.valueOf(idComm), String.valueOf(idDeal)});
        int contador = c.getCount();
        if (c != null && !c.isClosed()) c.close();
        return contador > 0;
    }

    /**
     * If the insert throws, the row is not written and the failure is only logged.
     */
    public static void addEventToCommerce(String idComm, String idEvent, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues commEventValues = new ContentValues();
            commEventValues.put("comm_event_comm_id", idComm);
            commEventValues.put("comm_event_event_id", idEvent);
            db.insertOrThrow("Events_to_commerces", null, commEventValues);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error event to com", "Error while trying to add event to com to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The new values equal the key being matched, so a matching row is rewritten unchanged and a
     * missing row is not created.
     */
    public static void updateEventToCommerce(String idComm, String idEvent, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            ContentValues commEventValues = new ContentValues();
            commEventValues.put("comm_event_comm_id", idComm);
            commEventValues.put("comm_event_event_id", idEvent);
            db.update("Events_to_commerces", commEventValues, "comm_event_comm_id = ? AND comm_event_event_id = ?", new String[]{idComm, idEvent});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error events to com", "Error while trying to update events to com to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deleting a pair that does not exist removes nothing and raises no error.
     */
    public static void deleteEventToCommerce(String idComm, String idEvent, SQLiteDatabase db) {
        db.beginTransaction();

        try {
            db.delete("Events_to_commerces", "comm_event_comm_id = ? AND comm_event_event_id = ?", new String[]{idComm, idEvent});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error event to com", "Error while trying to event to com like to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when one or more rows link this commerce and event.
     */
    public static boolean existeEventToCommerce(String idComm, String idEvent, SQLiteDatabase db) {
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", "Events_to_commerces", "comm_event_comm_id", "comm_event_event_id"),
                new String[]{String.valueOf(idComm), String.valueOf(idEvent)});
        int contador = c.getCount();
        if (c != null && !c.isClosed()) c.close();
        return contador > 0;
    }

}
