package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.commerces.models.DealsSuperClass;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DB_Commerce {

    /**
     * Writes every column of the row whose deal_id equals deal.id. If no row matches, nothing is
     * inserted and no error is raised.
     */
    public static void updateCommDeal(Deals deal, SQLiteDatabase database) {

        if (database == null) {
            return;
        }

        // The update runs inside a transaction; if it throws, setTransactionSuccessful is skipped
        // and endTransaction in finally rolls the change back.
        database.beginTransaction();

        try {

            ContentValues values1 = new ContentValues();
            values1.put("deal_id", deal.id);
            values1.put("deal_title", deal.title);
            values1.put("deal_text", deal.text);
            values1.put("deal_validation_code", deal.validation_code);
            values1.put("deal_uses", deal.uses);
            values1.put("deal_url_image", deal.url_image);
            values1.put("deal_conditions", deal.conditions);
            values1.put("deal_use_description", deal.use_description);
            values1.put("deal_highlight", deal.highlight);
            values1.put("deal_visible", deal.visible);
            values1.put("deal_start_at", deal.start_at);
            values1.put("deal_finish_at", deal.finish_at);
            values1.put("deal_use_start_at", deal.use_start_at);
            values1.put("deal_use_finish_at", deal.use_finish_at);
            values1.put("deal_publication_date", deal.publication_date);
            values1.put("deal_commerce_id", deal.comm_commerce_id);
            values1.put("deal_application_menu_entry", deal.application_menu_entry_id);
            values1.put("deal_url_negocios", deal.url_negocios);

            database.update("Deals", values1, "deal_id = ?", new String[]{deal.id});

            database.setTransactionSuccessful();

        } catch (Exception exception) {

            // Errors are logged and swallowed, so callers get no signal that the write failed.
            exception.printStackTrace();
            Log.d("Error commdeals", "Error while trying to update commdeals to database");

        } finally {

            // Must run on every path, or the transaction stays open on this connection.
            database.endTransaction();

        }
    }

    /**
     * Removes the Deals row with this id. Does nothing when database is null; failures are logged
     * and rolled back.
     */
    public static void deleteCommDeal(String deal_id, SQLiteDatabase database) {

        if (database == null) {
            return;
        }

        database.beginTransaction();

        try
        {
            database.delete("Deals", "deal_id = ?", new String[] {deal_id});
            database.setTransactionSuccessful();
        } catch (Exception exception) {

            exception.printStackTrace();
            Log.d("Error commdeals", "Error while trying to commdeals like to database");

        } finally
        {
            database.endTransaction();
        }
    }

    /**
     * Binds deal_id as a single argument into the IN list. Same null, logging and rollback
     * behaviour as deleteCommDeal.
     */
    public static void deleteVariousCommDeal(String deal_id, SQLiteDatabase database) {

        if (database == null) {
            return;
        }

        database.beginTransaction();

        try
        {
            database.delete("Deals", "deal_id IN (?)", new String[] {deal_id});
            database.setTransactionSuccessful();
        } catch (Exception exception) {

            exception.printStackTrace();
            Log.d("Error commdeals", "Error while trying to commdeals like to database");

        } finally
        {
            database.endTransaction();
        }

    }

    /**
     * Returns true when at least one Deals row has this id; returns false when database is null.
     */
    public static boolean existeCommDeal(String deal_id, SQLiteDatabase database) {

        boolean flag = false;
        String s = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"Deals", "deal_id"});

        if (database != null)
        {
            int i;
            // String.valueOf turns a null id into the text "null", so the query then looks for
            // that literal.
            Cursor cursor = database.rawQuery(s, new String[]{String.valueOf(deal_id)});
            int j = cursor.getCount();
            i =j;

            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
                i = j;
            }
            if (i > 0)
            {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Counts the link rows in Deals_to_commerces for this deal; returns 0 when database is null.
     */
    public static int numCommercesWithDeal(String deal_id, SQLiteDatabase database) {

        int cont_coms = 0;
        String s = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"Deals_to_commerces", "comm_deal_deal_id"});

        if (database != null)
        {
            int i;
            Cursor cursor = database.rawQuery(s, new String[]{String.valueOf(deal_id)});
            int j = cursor.getCount();
            i =j;

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                i = j;
            }
            cont_coms = i;
        }

        return cont_coms;
    }

    /**
     * Returns null when database is null, when no row matches, or when the first row fails to
     * read. Context is used only to fetch the multiple_commerces label.
     */
    public static Deals getCommDealById(String id, Context context, SQLiteDatabase database) {

        Deals deal = null;
        String s = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"Deals", "deal_id"});

        if (database != null) {

            Cursor cursor = database.rawQuery(s, new String[]{String.valueOf(id)});

            try {

                boolean tmp = cursor.moveToFirst();

                if (tmp) {

                    // Walks every matching row and overwrites deal each time, so with several rows
                    // for one id the last row read is returned.
                    while (true) {

                        // getColumnIndex returns -1 for an absent column and the read then throws;
                        // the catch below logs it and the method returns whatever deal was built
                        // before the failure, or null.
                        String deal_id = cursor.getString(cursor.getColumnIndex("deal_id"));

                        String deal_title = cursor.getString(cursor.getColumnIndex("deal_title"));
                        String deal_text = cursor.getString(cursor.getColumnIndex("deal_text"));

                        String deal_validation_code = cursor.getString(cursor.getColumnIndex("deal_validation_code"));
                        String deal_uses = cursor.getString(cursor.getColumnIndex("deal_uses"));
                        String deal_url_image = cursor.getString(cursor.getColumnIndex("deal_url_image"));

                        String deal_conditions = cursor.getString(cursor.getColumnIndex("deal_conditions"));
                        String deal_use_description = cursor.getString(cursor.getColumnIndex("deal_use_description"));
                        String deal_highlight = cursor.getString(cursor.getColumnIndex("deal_highlight"));

                        int deal_visible =  cursor.getInt(cursor.getColumnIndex("deal_visible"));

                        String deal_start_at = cursor.getString(cursor.getColumnIndex("deal_start_at"));
                        String deal_finish_at = cursor.getString(cursor.getColumnIndex("deal_finish_at"));
                        String deal_use_start_at = cursor.getString(cursor.getColumnIndex("deal_use_start_at"));
                        String deal_use_finish_at = cursor.getString(cursor.getColumnIndex("deal_use_finish_at"));
                        String deal_publication_date = cursor.getString(cursor.getColumnIndex("deal_publication_date"));
                        String deal_comm_commerce_id = cursor.getString(cursor.getColumnIndex("deal_commerce_id"));

                        String deal_application_menu_entry_id = cursor.getString(cursor.getColumnIndex("deal_application_menu_entry"));
                        String deal_url_negocios = cursor.getString(cursor.getColumnIndex("deal_url_negocios"));

                        deal = new Deals(deal_id,
                                deal_title,
                                deal_text,
                                deal_validation_code,
                                deal_uses,
                                deal_url_image,
                                deal_conditions,
                                deal_use_description,
                                deal_highlight,
                                deal_visible,
                                deal_start_at,
                                deal_finish_at,
                                deal_use_start_at,
                                deal_use_finish_at,
                                deal_publication_date,
                                deal_comm_commerce_id);

                        // These two fields are not constructor arguments, so they are assigned
                        // after construction.
                        deal.application_menu_entry_id = deal_application_menu_entry_id;
                        deal.url_negocios = deal_url_negocios;

                        // Runs a second query on the same database while this cursor is still
                        // open; the count comes from Deals_to_commerces, not from Deals.
                        int num_coms = numCommercesWithDeal(deal_id, database);

                        String commerce_name = null;
                        // Zero or one row in Deals_to_commerces means the deal's own
                        // deal_commerce_id names the shop; two or more replace the name with the
                        // shared multiple_commerces label.
                        if (num_coms <= 1) {

                            commerce_name = DB_Commerce.getCommerceName(deal_comm_commerce_id, database);
                        }
                        else {

                            commerce_name = context.getString(R.string.multiple_commerces);
                        }

                        deal.comm_commerce_name = commerce_name;

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            catch (Exception exception)
            {
                Log.e("Error commdeals", "Error getCommDealById");
                exception.printStackTrace();
            }
            finally
            {
                // Closes the cursor on both success and failure, so it never stays open after the
                // method returns.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return deal;
    }

    /**
     * Same row mapping as getCommDealById, restricted to deals that are visible and currently
     * active or still usable as favorites.
     */
    public static Deals getCommDealActiveById(String id, Context context, SQLiteDatabase database) {

        Deals deal = null;
        // Matches the id only when deal_visible is 1 and either the current time lies between
        // deal_publication_date and deal_finish_at, or deal_use_finish_at is still ahead and the
        // id appears in Favorites with favorite_type 'Deal'. DATETIME('now') yields UTC text such
        // as "2024-05-01 10:00:00" and SQLite compares it with the stored columns as text, so
        // those columns must use the same layout for the ordering to hold.
        String s = String.format("SELECT * FROM %s WHERE %s = ? AND ((%s <= DATETIME('now') AND %s >= DATETIME('now')) OR (%s >= DATETIME('now') AND %s IN (SELECT %s FROM %s WHERE %s = 'Deal'))) AND %s = 1 ORDER BY %s, %s", new Object[]{
                "Deals", "deal_id", "deal_publication_date", "deal_finish_at", "deal_use_finish_at", "deal_id", "favorite_id", "Favorites", "favorite_type", "deal_visible", "deal_start_at", "deal_finish_at"});

        Cursor cursor = database.rawQuery(s, new String[]{String.valueOf(id)});

            try {

                boolean tmp = cursor.moveToFirst();

                if (tmp) {

                    while (true) {

                        String deal_id = cursor.getString(cursor.getColumnIndex("deal_id"));
                        int num_coms = numCommercesWithDeal(deal_id, database);

                        String deal_title = cursor.getString(cursor.getColumnIndex("deal_title"));
                        String deal_text = cursor.getString(cursor.getColumnIndex("deal_text"));

                        String deal_validation_code = cursor.getString(cursor.getColumnIndex("deal_validation_code"));
                        String deal_uses = cursor.getString(cursor.getColumnIndex("deal_uses"));
                        String deal_url_image = cursor.getString(cursor.getColumnIndex("deal_url_image"));

                        String deal_conditions = cursor.getString(cursor.getColumnIndex("deal_conditions"));
                        String deal_use_description = cursor.getString(cursor.getColumnIndex("deal_use_description"));
                        String deal_highlight = cursor.getString(cursor.getColumnIndex("deal_highlight"));

                        int deal_visible =  cursor.getInt(cursor.getColumnIndex("deal_visible"));

                        String deal_start_at = cursor.getString(cursor.getColumnIndex("deal_start_at"));
                        String deal_finish_at = cursor.getString(cursor.getColumnIndex("deal_finish_at"));
                        String deal_use_start_at = cursor.getString(cursor.getColumnIndex("deal_use_start_at"));
                        String deal_use_finish_at = cursor.getString(cursor.getColumnIndex("deal_use_finish_at"));
                        String deal_publication_date = cursor.getString(cursor.getColumnIndex("deal_publication_date"));
                        String deal_comm_commerce_id = cursor.getString(cursor.getColumnIndex("deal_commerce_id"));

                        String deal_application_menu_entry_id = cursor.getString(cursor.getColumnIndex("deal_application_menu_entry"));
                        String deal_url_negocios = cursor.getString(cursor.getColumnIndex("deal_url_negocios"));

                        deal = new Deals(deal_id,
                                deal_title,
                                deal_text,
                                deal_validation_code,
                                deal_uses,
                                deal_url_image,
                                deal_conditions,
                                deal_use_description,
                                deal_highlight,
                                deal_visible,
                                deal_start_at,
                                deal_finish_at,
                                deal_use_start_at,
                                deal_use_finish_at,
                                deal_publication_date,
                                deal_comm_commerce_id);

                        deal.application_menu_entry_id = deal_application_menu_entry_id;
                        deal.url_negocios = deal_url_negocios;

                        String commerce_name = null;
                        if (num_coms <= 1) {

                            commerce_name = DB_Commerce.getCommerceName(deal_comm_commerce_id, database);
                        }
                        else {

                            commerce_name = context.getString(R.string.multiple_commerces);
                        }

                        deal.comm_commerce_name = commerce_name;

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            catch (Exception exception)
            {
                Log.e("Error commdeals", "Error getCommDealById");
                exception.printStackTrace();
            }
            finally
            {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        return deal;
    }

    public static DealsSuperClass[] getAllCommercesDeals(boolean menu_soft, boolean menu_contact, boolean loyalty, Context context, SQLiteDatabase database) {

        LoyaltyDatabaseHelper loyalty_db = LoyaltyDatabaseHelper.getHelper(context);

        ArrayList<DealsSuperClass> deals_list = new ArrayList<DealsSuperClass>();

        // With loyalty set, only loyalty promos are listed and the extra entry depends on
        // menu_contact when menu_soft is off. With loyalty off, only commerce deals are listed and
        // both menu flags are ignored.
        if (menu_soft && loyalty)
        {
            deals_list.addAll(loyalty_db.getLoyaltyPromosByMenu(context));
        }
        else if (!menu_soft && loyalty)
        {
            if (menu_contact)
            {
                // Extra list entry built from (-1, 0, 0), added only in the non-soft loyalty
                // branch before the promos are appended.
                DealsSuperClass deals_recycleview_adapter_type = new DealsSuperClass(-1, 0, 0);
                deals_list.add(deals_recycleview_adapter_type);
            }
            deals_list.addAll(loyalty_db.getLoyaltyPromosByMenu(context));
        }
        else if (!loyalty)
        {
            deals_list.addAll(DB_Commerce.getCommDeals(context, database));
        }

        // The array is sized to the list, so toArray fills it in place and it is then sorted and
        // returned.
        DealsSuperClass deals_super_class[] = new DealsSuperClass[deals_list.size()];

        deals_list.toArray(deals_super_class);

        // Orders ascending by date_end. Entries whose date_start and date_end are both equal
        // compare as equal; otherwise the one with the smaller date_end goes first.
        Arrays.sort(deals_super_class, new Comparator<DealsSuperClass>() {
            @Override
            public int compare(DealsSuperClass o1, DealsSuperClass o2) {
                if (o1.date_start == o2.date_start && o1.date_end == o2.date_end)
                    return 0;

                return o1.date_end < o2.date_end ? -1 : 1;
            }
        });

        return deals_super_class;
    }

    public static DealsSuperClass[] getAllCommercesDeals(boolean menu_soft, Context context, SQLiteDatabase database) {

        LoyaltyDatabaseHelper loyalty_db = LoyaltyDatabaseHelper.getHelper(context);

        ArrayList<DealsSuperClass> deals_list = new ArrayList<DealsSuperClass>();

        // Here the extra (-1, 0, 0) entry depends only on menu_soft being off, and loyalty promos
        // are appended only when menu_soft is on, so commerce deals are always included.
        if (!menu_soft)
        {
            DealsSuperClass deals_recycleview_adapter_type = new DealsSuperClass(-1, 0 , 0);

            deals_list.add(deals_recycleview_adapter_type);
        }

        deals_list.addAll(DB_Commerce.getCommDeals(context, database));
        if (menu_soft) {

            deals_list.addAll(loyalty_db.getLoyaltyPromosByMenu(context));
        }

        DealsSuperClass deals_super_class[] = new DealsSuperClass[deals_list.size()];

        deals_list.toArray(deals_super_class);

        Arrays.sort(deals_super_class, new Comparator<DealsSuperClass>() {
            @Override
            public int compare(DealsSuperClass o1, DealsSuperClass o2) {
                if (o1.date_start == o2.date_start && o1.date_end == o2.date_end)
                    return 0;

                return o1.date_end < o2.date_end ? -1 : 1;
            }
        });

        return deals_super_class;
    }

    /**
     * Combines the commerce's own deals with the loyalty promos for the same commerce id; no extra
     * entry is added, whatever menu_contact is.
     */
    public static DealsSuperClass[] getAllCommercesDealsByCommerceId(boolean menu_contact, String comm_id, Context context, SQLiteDatabase database)
    {
        LoyaltyDatabaseHelper loyalty_db = LoyaltyDatabaseHelper.getHelper(context);
        ArrayList<DealsSuperClass> deals_list = new ArrayList<DealsSuperClass>();

        deals_list.addAll(DB_Commerce.getCommDealsByCommerceId(comm_id, context, database));

        deals_list.addAll(loyalty_db.getLoyaltyPromosByMenuAndCommerce(context, comm_id));

        DealsSuperClass deals_super_class[] = new DealsSuperClass[deals_list.size()];

        deals_list.toArray(deals_super_class);

        Arrays.sort(deals_super_class, new Comparator<DealsSuperClass>() {
            @Override
            public int compare(DealsSuperClass o1, DealsSuperClass o2) {
                if (o1.date_start == o2.date_start && o1.date_end == o2.date_end)
                    return 0;

                return o1.date_end < o2.date_end ? -1 : 1;
            }
        });

        return deals_super_class;
    }

    /**
     * Same branching as the unfiltered overload with the type and search_query passed through to
     * each source; with loyalty off only the commerce deals are filtered and returned.
     */
    public static DealsSuperClass[] getAllCommercesDealsFiltered(boolean menu_soft, boolean menu_contact, String type, String search_query, boolean loyalty, Context context, SQLiteDatabase database)
    {
        LoyaltyDatabaseHelper loyalty_db = LoyaltyDatabaseHelper.getHelper(context);
        ArrayList<DealsSuperClass> deals_list = new ArrayList<DealsSuperClass>();

        if (menu_soft && loyalty)
        {
            deals_list.addAll(loyalty_db.getLoyaltyPromosFiltered(context, type, search_query));
        }
        else if (!menu_soft && loyalty)
        {
            if (menu_contact)
            {
                DealsSuperClass deals_recycleview_adapter_type = new DealsSuperClass(-1, 0, 0);
                deals_list.add(deals_recycleview_adapter_type);
            }
            deals_list.addAll(loyalty_db.getLoyaltyPromosFiltered(context, type, search_query));
        }
        else if (!loyalty)
        {
            deals_list.addAll(getCommDealsFiltered(type, search_query, context, database));
        }

        DealsSuperClass deals_super_class[] = new DealsSuperClass[deals_list.size()];

        deals_list.toArray(deals_super_class);

        Arrays.sort(deals_super_class, new Comparator<DealsSuperClass>() {
            @Override
            public int compare(DealsSuperClass o1, DealsSuperClass o2) {
                if (o1.date_start == o2.date_start && o1.date_end == o2.date_end)
                    return 0;

                return o1.date_end < o2.date_end ? -1 : 1;
            }
        });

        return deals_super_class;
    }

    /**
     * The result holds only the favorite commerce deals, sorted by date_end like the other lists.
     */
    public static DealsSuperClass[] getAllCommercesDealsFavorites(boolean menu_contact, boolean loyalty, Context context, SQLiteDatabase database)
    {
        ArrayList<DealsSuperClass> deals_list = new ArrayList<DealsSuperClass>();

        deals_list.addAll(getCommDealsFavorites(context, database));

        DealsSuperClass deals_super_class[] = new DealsSuperClass[deals_list.size()];

        deals_list.toArray(deals_super_class);

        Arrays.sort(deals_super_class, new Comparator<DealsSuperClass>() {
            @Override
            public int compare(DealsSuperClass o1, DealsSuperClass o2) {
                if (o1.date_start == o2.date_start && o1.date_end == o2.date_end)
                    return 0;

                return o1.date_end < o2.date_end ? -1 : 1;
            }
        });

        return deals_super_class;
    }

}
