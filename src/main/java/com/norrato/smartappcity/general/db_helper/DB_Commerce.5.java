package com.norrato.smartappcity.general.db_helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class DB_Commerce {

    // DEALS

    /**
     * Obtiene todas las ofertas que pertenezcan a la aplicación seleccioanda
     *
     * @return Todas las ofertas de los comercios para la apliación seleccionada
     */
    public static ArrayList<Deals> getCommDeals(Context context, SQLiteDatabase db) {
        ArrayList<Deals> deals = new ArrayList<>();
        // A deal is listed while now lies between its publication date and deal_finish_at, or, if
        // it is a favorite of type 'Deal', for as long as deal_use_finish_at has not passed. Only
        // visible deals of the selected menu entry are returned, ordered by start and then finish
        // date.
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ? " +

                        "AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 ORDER BY %s, %s",
                "Deals", "deal_application_menu_entry", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible",
                "deal_start_at", "deal_finish_at"), new String[]{String.valueOf(MyApplication.application_menu_entry_selected)});

        try {
            if (c.moveToFirst()) {

                do {
                    String deal_id = c.getString(c.getColumnIndex("deal_id"));
                    int num_commerces = numCommercesWithDeal(deal_id, db);

                    String deal_title = c.getString(c.getColumnIndex("deal_title"));
                    String deal_text = c.getString(c.getColumnIndex("deal_text"));
                    String deal_validation_code = c.getString(c.getColumnIndex("deal_validation_code"));
                    String deal_uses = c.getString(c.getColumnIndex("deal_uses"));
                    String deal_url_image = c.getString(c.getColumnIndex("deal_url_image"));
                    String deal_conditions = c.getString(c.getColumnIndex("deal_conditions"));
                    String deal_use_description = c.getString(c.getColumnIndex("deal_use_description"));
                    String deal_highlight = c.getString(c.getColumnIndex("deal_highlight"));
                    int deal_visible = c.getInt(c.getColumnIndex("deal_visible"));
                    String deal_start_at = c.getString(c.getColumnIndex("deal_start_at"));
                    String deal_finish_at = c.getString(c.getColumnIndex("deal_finish_at"));
                    String deal_use_start_at = c.getString(c.getColumnIndex("deal_use_start_at"));
                    String deal_use_finish_at = c.getString(c.getColumnIndex("deal_use_finish_at"));
                    String deal_publication_date = c.getString(c.getColumnIndex("deal_publication_date"));
                    String deal_commerce_id = "";
                    // The commerce id is read only when the deal links to at most one commerce,
                    // zero included. Otherwise it stays empty and the name becomes the shared
                    // "multiple commerces" text.
                    if (num_commerces <= 1) {
                        deal_commerce_id = c.getString(c.getColumnIndex("deal_commerce_id"));
                    }
                    String deal_application_menu_entry = c.getString(c.getColumnIndex("deal_application_menu_entry"));
                    String deal_url_negocios = c.getString(c.getColumnIndex("deal_url_negocios"));

                    Deals deal = new Deals(deal_id, deal_title, deal_text, deal_validation_code, deal_uses, deal_url_image, deal_conditions, deal_use_description, deal_highlight, deal_visible, deal_start_at, deal_finish_at, deal_use_start_at, deal_use_finish_at, deal_publication_date, deal_commerce_id);
                    deal.application_menu_entry_id = deal_application_menu_entry;
                    deal.url_negocios = deal_url_negocios;
                    if (num_commerces <= 1) {
                        deal.comm_commerce_name = getCommerceName(deal_commerce_id, db);
                    } else {
                        deal.comm_commerce_name = context.getString(R.string.multiple_commerces);
                    }

                    deals.add(deal);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("Error commdeals", "Error getCommDeals");
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return deals;
    }

    /**
     * Obtiene todas las ofertas que pertenezcan a la apliación seleccionada y a búsqueda modificada
     *
     * @return Todas las ofertas de los comercios para la busqueda modificada
     */
    public static ArrayList<Deals> getCommDealsFiltered(String stringFiltered, String deals_to_commerces_filtered, Context context, SQLiteDatabase db) {
        ArrayList<Deals> deals = new ArrayList<>();
        // Single quotes are stripped before the text becomes a LIKE pattern, e.g. "o'pan" becomes
        // "%opan%". An empty filter gives "%%", which matches any non-null text.
        stringFiltered = stringFiltered.replace("'", "");
        stringFiltered = "%" + stringFiltered + "%";

        // Argument order must follow placeholder order: menu entry first, then one pattern for
        // each of the five LIKE placeholders, then the sector ids.
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(MyApplication.application_menu_entry_selected));
        for (int i = 0; i < 5; i++) {
            args.add(stringFiltered);
        }

        // One "?" per sector id, e.g. "'3', '7'" yields ids 3 and 7 and "?, ?". Keeping ids as
        // bound arguments keeps quotes in them out of the SQL text.
        String[] sectorIds = deals_to_commerces_filtered.equalsIgnoreCase("") ? new String[0] : splitInList(deals_to_commerces_filtered);
        StringBuilder sectorPlaceholders = new StringBuilder();
        for (int i = 0; i < sectorIds.length; i++) {
            if (i > 0) {
                sectorPlaceholders.append(", ");
            }
            sectorPlaceholders.append("?");
        }

        // Each "?" passed as a format argument becomes a bound placeholder in the SQL. Name,
        // description and tags of the commerce and title and text of the deal are matched
        // case-insensitively.
        String defaultQuery = String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = ? " +
                        "AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 AND %s IN (SELECT %s FROM %s JOIN %s ON %s = %s " +
                        "WHERE %s = 1 AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) OR (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s))) ORDER BY %s, %s",
                "Deals", "Deals_to_commerces", "deal_id", "comm_deal_deal_id", "Commerces", "comm_deal_comm_id", "commerce_id",
                "deal_application_menu_entry", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible", "comm_deal_comm_id",
                "commerce_id", "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible", "commerce_name", "?", "commerce_description", "?", "commerce_tags", "?", "deal_title", "?", "deal_text", "?", "deal_start_at", "deal_finish_at");

        // The sector clause is added only when ids exist, since "IN ()" with no placeholders is
        // not valid SQL.
        String query = deals_to_commerces_filtered.equalsIgnoreCase("") ? defaultQuery : String.format("SELECT * FROM %s JOIN %s ON %s = %s JOIN %s ON %s = %s WHERE %s = ? " +
                        "AND((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 AND %s IN (SELECT %s FROM %s JOIN %s ON %s = %s " +
                        "WHERE %s = 1 AND (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s)) OR (lower(%s) LIKE lower(%s) OR lower(%s) LIKE lower(%s))) AND %s IN (" + sectorPlaceholders + ") ORDER BY %s, %s",
                "Deals", "Deals_to_commerces", "deal_id", "comm_deal_deal_id", "Commerces", "comm_deal_comm_id", "commerce_id",
                "deal_application_menu_entry", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible", "comm_deal_comm_id",
                "commerce_id", "Commerces", "CommerceSectors", "commerce_comm_sector_id", "commerce_sector_id", "commerce_visible", "commerce_name", "?", "commerce_description", "?", "commerce_tags", "?", "deal_title", "?", "deal_text", "?", "commerce_comm_sector_id", "deal_start_at", "deal_finish_at");

        // Appended after the LIKE patterns because the sector placeholders come last in the query.
        for (String sectorId : sectorIds) {
            args.add(sectorId);
        }

        Cursor c = db.rawQuery(query, args.toArray(new String[0]));
        try {
            if (c.moveToFirst()) {

                do {
                    String deal_id = c.getString(c.getColumnIndex("deal_id"));
                    // Counted once per returned row, before the commerce id and name are resolved.
                    int num_commerces = numCommercesWithDeal(deal_id, db);

                    String deal_title = c.getString(c.getColumnIndex("deal_title"));
                    String deal_text = c.getString(c.getColumnIndex("deal_text"));
                    String deal_validation_code = c.getString(c.getColumnIndex("deal_validation_code"));
                    String deal_uses = c.getString(c.getColumnIndex("deal_uses"));
                    String deal_url_image = c.getString(c.getColumnIndex("deal_url_image"));
                    String deal_conditions = c.getString(c.getColumnIndex("deal_conditions"));
                    String deal_use_description = c.getString(c.getColumnIndex("deal_use_description"));
                    String deal_highlight = c.getString(c.getColumnIndex("deal_highlight"));
                    int deal_visible = c.getInt(c.getColumnIndex("deal_visible"));
                    String deal_start_at = c.getString(c.getColumnIndex("deal_start_at"));
                    String deal_finish_at = c.getString(c.getColumnIndex("deal_finish_at"));
                    String deal_use_start_at = c.getString(c.getColumnIndex("deal_use_start_at"));
                    String deal_use_finish_at = c.getString(c.getColumnIndex("deal_use_finish_at"));
                    String deal_publication_date = c.getString(c.getColumnIndex("deal_publication_date"));
                    String deal_commerce_id = "";
                    if (num_commerces <= 1) {
                        deal_commerce_id = c.getString(c.getColumnIndex("deal_commerce_id"));
                    }
                    String deal_application_menu_entry = c.getString(c.getColumnIndex("deal_application_menu_entry"));
                    String deal_url_negocios = c.getString(c.getColumnIndex("deal_url_negocios"));

                    Deals deal = new Deals(deal_id, deal_title, deal_text, deal_validation_code, deal_uses, deal_url_image, deal_conditions, deal_use_description, deal_highlight, deal_visible, deal_start_at, deal_finish_at, deal_use_start_at, deal_use_finish_at, deal_publication_date, deal_commerce_id);
                    deal.application_menu_entry_id = deal_application_menu_entry;
                    deal.url_negocios = deal_url_negocios;
                    if (num_commerces <= 1) {
                        deal.comm_commerce_name = getCommerceName(deal_commerce_id, db);
                    } else {
                        deal.comm_commerce_name = context.getString(R.string.multiple_commerces);
                    }

                    deals.add(deal);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("Error commdeals", "Error getCommDeals");
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return deals;
    }

    private static String[] splitInList(String list) {
        String[] items = list.split(",");
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1);
            }
            items[i] = item;
        }
        return items;
    }

    /**
     * Obtiene todas las ofertas que pertenezcan a un highlight determinado
     *
     * @return Todas las ofertas de los comercios pertenecientes al highlight determinado
     */
    public static ArrayList<Deals> getCommDealsByHighLightId(String highlight_id, Context context, SQLiteDatabase db) {
        ArrayList<Deals> deals = new ArrayList<>();
        Cursor c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s >= DATETIME('now') AND %s >= DATETIME('now') AND %s = 1 AND %s = ? ORDER BY %s",
                "Deals", "deal_finish_at", "deal_use_finish_at", "deal_visible", "KEY_COMMDEAL_HIGHLIGHT_ID", "deal_finish_at"), new String[]{String.valueOf(highlight_id)});

        try {
            if (c.moveToFirst()) {
                do {
                    String deal_id = c.getString(c.getColumnIndex("deal_id"));
                    int num_commerces = numCommercesWithDeal(deal_id, db);

                    String deal_title = c.getString(c.getColumnIndex("deal_title"));
                    String deal_text = c.getString(c.getColumnIndex("deal_text"));
                    String deal_validation_code = c.getString(c.getColumnIndex("deal_validation_code"));
                    String deal_uses = c.getString(c.getColumnIndex("deal_uses"));
                    String deal_url_image = c.getString(c.getColumnIndex("deal_url_image"));
                    String deal_conditions = c.getString(c.getColumnIndex("deal_conditions"));
                    String deal_use_description = c.getString(c.getColumnIndex("deal_use_description"));
                    String deal_highlight = c.getString(c.getColumnIndex("deal_highlight"));
                    int deal_visible = c.getInt(c.getColumnIndex("deal_visible"));
                    String deal_start_at = c.getString(c.getColumnIndex("deal_start_at"));
                    String deal_finish_at = c.getString(c.getColumnIndex("deal_finish_at"));
                    String deal_use_start_at = c.getString(c.getColumnIndex("deal_use_start_at"));
                    String deal_use_finish_at = c.getString(c.getColumnIndex("deal_use_finish_at"));
                    String deal_publication_date = c.getString(c.getColumnIndex("deal_publication_date"));
                    String deal_commerce_id = "";
                    if (num_commerces <= 1) {
                        deal_commerce_id = c.getString(c.getColumnIndex("deal_commerce_id"));
                    }
                    String deal_application_menu_entry = c.getString(c.getColumnIndex("deal_application_menu_entry"));
                    String commdeal_highlight_id = c.getString(c.getColumnIndex("KEY_COMMDEAL_HIGHLIGHT_ID"));
                    String deal_url_negocios = c.getString(c.getColumnIndex("deal_url_negocios"));

                    // This constructor also takes the highlight id read from the row.
                    Deals deal = new Deals(deal_id, deal_title, deal_text, deal_validation_code, deal_uses, deal_url_image, deal_conditions, deal_use_description, deal_highlight, deal_visible, deal_start_at, deal_finish_at, deal_use_start_at, deal_use_finish_at, deal_publication_date, deal_commerce_id, commdeal_highlight_id);
                    deal.application_menu_entry_id = deal_application_menu_entry;
                    deal.url_negocios = deal_url_negocios;
                    if (num_commerces <= 1) {
                        deal.comm_commerce_name = getCommerceName(deal_commerce_id, db);
                    } else {
                        deal.comm_commerce_name = context.getString(R.string.multiple_commerces);
                    }

                    deals.add(deal);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("Error commdeals", "Error getCommDeals");
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return deals;
    }

}
