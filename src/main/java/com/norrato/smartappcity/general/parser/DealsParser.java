/*
 * Syncs deals from a server payload into the local database. Each object in "modified" is read
 * field by field and linked to its commerces through the helper as it is parsed. It is then
 * collected into a Deals list, which is stored with one addCommDeals call after the loop. The ids
 * in "deleted" are then removed with one batched call. Link writes happen inside the loop while
 * the deals are stored at the end, so an exception on a later entry leaves earlier links written
 * but no deals stored; the exception is only printed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealsParser {

    /**
     * The payload must hold both arrays. getJSONArray throws when either key is missing, which
     * ends the parse through the catch at the bottom.
     */
    static final String  P_ARRAY_MODIFIED = "modified"  ;
    static final String  P_ARRAY_DELETED  = "deleted"   ;
    static final String  P_ID                      = "id"                       ;
    static final String  P_TITLE                   = "title"                    ;
    static final String  P_TEXT                    = "text"                     ;
    static final String  P_VALIDATION_CODE         = "validation_code"          ;
    static final String  P_USES                    = "uses"                     ;
    static final String  P_URL_IMAGE               = "url_image"                ;
    static final String  P_CONDITIONS              = "conditions"               ;
    static final String  P_USE_DESCRIPTION         = "use_description"          ;
    static final String  P_HIGHLIGHT               = "highlight"                ;
    static final String  P_VISIBLE                 = "visible"                  ;
    static final String  P_START_AT                = "start_at"                 ;
    static final String  P_FINISH_AT               = "finish_at"                ;
    static final String  P_USE_START_AT            = "use_start_at"             ;
    static final String  P_USE_FINISH_AT           = "use_finish_at"            ;
    static final String  P_PUBLICATION_DATE        = "publication_date"         ;
    static final String  P_APPLICATION_MENU_ENTRY_ID = "application_menu_entry_id";
    /**
     * The business link is read from the "web" key.
     */
    static final String  P_URL_NEGOCIOS            = "web";
    /**
     * Key of an array of commerce id strings that the deal applies to.
     */
    static final String  P_COMMERCE              = "comm_comerces";



    public static void parser(Context context , JSONObject JSONDeals)  {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);

            ArrayList<Deals> listDeals = new ArrayList<>() ;
            JSONArray arrayModified = JSONDeals.getJSONArray(P_ARRAY_MODIFIED);
            int lengthArray = arrayModified.length();
            for (int c = 0; c < lengthArray; c++) {
                JSONObject dealObject = arrayModified.getJSONObject(c);

                String id = null;
                // Every field here is optional. A missing key and an explicit JSON null both leave
                // the Java value null.
                if (dealObject.has(P_ID) && !dealObject.isNull(P_ID))
                    id = dealObject.getString(P_ID);

                String title = null;
                if (dealObject.has(P_TITLE) && !dealObject.isNull(P_TITLE))
                    title = dealObject.getString(P_TITLE);

                String application_menu_entry_id = null;
                if (dealObject.has(P_APPLICATION_MENU_ENTRY_ID) && !dealObject.isNull(P_APPLICATION_MENU_ENTRY_ID))
                    application_menu_entry_id = dealObject.getString(P_APPLICATION_MENU_ENTRY_ID);

                String text = null;
                if (dealObject.has(P_TEXT) && !dealObject.isNull(P_TEXT))
                    text = dealObject.getString(P_TEXT);

                String validation_code = null;
                if (dealObject.has(P_VALIDATION_CODE) && !dealObject.isNull(P_VALIDATION_CODE))
                    validation_code = dealObject.getString(P_VALIDATION_CODE);

                String uses = null;
                if (dealObject.has(P_USES) && !dealObject.isNull(P_USES))
                    uses = dealObject.getString(P_USES);

                String url_image = null;
                if (dealObject.has(P_URL_IMAGE) && !dealObject.isNull(P_URL_IMAGE))
                    url_image = dealObject.getString(P_URL_IMAGE);

                String conditions = null;
                if (dealObject.has(P_CONDITIONS) && !dealObject.isNull(P_CONDITIONS))
                    conditions = dealObject.getString(P_CONDITIONS);

                String use_description = null;
                if (dealObject.has(P_USE_DESCRIPTION) && !dealObject.isNull(P_USE_DESCRIPTION))
                    use_description = dealObject.getString(P_USE_DESCRIPTION);

                String highlight = null;
                if (dealObject.has(P_HIGHLIGHT) && !dealObject.isNull(P_HIGHLIGHT))
                    highlight = dealObject.getString(P_HIGHLIGHT);

                // Absent or null visibility becomes 0 through visibleValue. A present value must
                // read as a boolean, and true maps to 1, false to 0.
                Integer visible = null;
                if (dealObject.has(P_VISIBLE) && !dealObject.isNull(P_VISIBLE))
                    visible = dealObject.getBoolean(P_VISIBLE)?1:0;
                int visibleValue = visible != null ? visible : 0;

                String start_at = null;
                if (dealObject.has(P_START_AT) && !dealObject.isNull(P_START_AT))
                    start_at = dealObject.getString(P_START_AT);

                String finish_at = null;
                if (dealObject.has(P_FINISH_AT) && !dealObject.isNull(P_FINISH_AT))
                    finish_at = dealObject.getString(P_FINISH_AT);

                String use_start_at = null;
                if (dealObject.has(P_USE_START_AT) && !dealObject.isNull(P_USE_START_AT))
                    use_start_at = dealObject.getString(P_USE_START_AT);

                String use_finish_at = null;
                if (dealObject.has(P_USE_FINISH_AT) && !dealObject.isNull(P_USE_FINISH_AT))
                    use_finish_at = dealObject.getString(P_USE_FINISH_AT);

                String publication_date = null;
                if (dealObject.has(P_PUBLICATION_DATE) && !dealObject.isNull(P_PUBLICATION_DATE))
                    publication_date = dealObject.getString(P_PUBLICATION_DATE);

                String url_negocios = null;
                if (dealObject.has(P_URL_NEGOCIOS) && !dealObject.isNull(P_URL_NEGOCIOS))
                    url_negocios = dealObject.getString(P_URL_NEGOCIOS);


                // A missing or null commerce list is treated as empty, so the deal gets no links
                // and an empty contextDeal.
                JSONArray arrayCommerces = null;
                if (dealObject.has(P_COMMERCE) && !dealObject.isNull(P_COMMERCE))
                    arrayCommerces = dealObject.getJSONArray(P_COMMERCE);
                else
                    arrayCommerces = new JSONArray();
                int length_commerces = arrayCommerces.length();

                // contextDeal holds a commerce id only when the deal belongs to exactly one
                // commerce; with zero, two or more commerces it stays "". For example, ["12"]
                // gives "12", while ["12","15"] gives "".
                String contextDeal = "";
                for (int l = 0 ; l < length_commerces ; l++) {
                    String id_commerce = arrayCommerces.getString(l);
                    if (length_commerces == 1)
                        contextDeal = id_commerce;

                    // Each commerce–deal pair goes through an existence check that picks update or
                    // insert. This write runs immediately for each pair, before the deal row
                    // itself is stored.
                    if (helper.existeDealToCommerce(id_commerce,id))
                        helper.updateDealToCommerce(id_commerce , id);
                    else
                        helper.addDealToCommerce(id_commerce , id);
                }

                Deals deal = new Deals(
                        id,
                        title,
                        text,
                        validation_code,
                        uses ,
                        url_image,
                        conditions ,
                        use_description,
                        highlight,
                        visibleValue,
                        start_at,
                        finish_at ,
                        use_start_at,
                        use_finish_at,
                        publication_date ,
                        contextDeal
                );
                // These two values are set as fields after construction because the Deals
                // constructor does not take them.
                deal.application_menu_entry_id = application_menu_entry_id ;
                deal.url_negocios              = url_negocios              ;

                listDeals.add(deal) ;


            }
            // All deals of this payload are stored together after the loop. An empty "modified"
            // array still makes the call, with an empty list.
            helper.addCommDeals(listDeals);

            //region DELETED ELEMENTS
            JSONArray arrayDeleted = JSONDeals.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = arrayDeleted.length();
            // Ids are joined as "a,b," and then trimmed of the final comma, so ["5","9"] passes
            // "5,9". With no deleted ids the string stays "" and no delete runs.
            String idsDeleted = "";
            for(int c = 0; c < lengthDeleted; c++){
                idsDeleted = idsDeleted + arrayDeleted.getString(c) + ",";
            }
            if(!TextUtils.isEmpty(idsDeleted)){
                helper.deleteVariousCommDeal(idsDeleted.substring(0, idsDeleted.lastIndexOf(",")));
            }
            //endregion DELETED ELEMENTS
        }catch (Exception e){
            // Errors are only printed, so the caller gets no signal that the sync stopped partway.
            e.printStackTrace();
        }
    }

}
