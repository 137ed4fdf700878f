/*
 * Turns a server payload of commerce sectors into database writes through the shared
 * DatabaseHelper. Every entry of the "modified" array becomes a CommerceSector, and the whole list
 * is stored in one addCommerceSector call. Only after that are the ids in the "deleted" array
 * removed, in one batched call. Any exception, such as a missing array or a visible value that is
 * not a boolean, is caught and printed, so a failure midway keeps whatever writes already ran.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommercesSectorsParser {

    static final String  P_ARRAY_MODIFIED = "modified" ;
    static final String  P_ARRAY_DELETED  = "deleted"  ;

    static final String P_ID         = "id"       ;
    static final String P_NAME       = "nombre"   ;
    static final String P_URL_IMAGE  = "url_image";
    static final String P_VISIBLE    = "visible"   ;

    public static void parser(Context context , JSONObject JSONCcommerceSectors)  {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            ArrayList<CommerceSector> listCommerceSectors = new ArrayList<>() ;
            JSONArray arrayModified = JSONCcommerceSectors.getJSONArray(P_ARRAY_MODIFIED);
            int lengthArray = arrayModified.length();
            for (int c = 0; c < lengthArray; c++) {
                JSONObject commerceObject = arrayModified.getJSONObject(c);

                String id = null;
                if (commerceObject.has(P_ID) && !commerceObject.isNull(P_ID))
                    id = commerceObject.getString(P_ID);

                String nombre = null;
                if (commerceObject.has(P_NAME) && !commerceObject.isNull(P_NAME))
                    nombre = commerceObject.getString(P_NAME);

                String url_image = null;
                if (commerceObject.has(P_URL_IMAGE) && !commerceObject.isNull(P_URL_IMAGE))
                    url_image  = commerceObject.getString(P_URL_IMAGE);

                // Visibility is stored as an integer flag: true gives 1 and false gives 0, and an
                // absent or null key also gives 0.
                Integer visible = 0;
                if (commerceObject.has(P_VISIBLE) && !commerceObject.isNull(P_VISIBLE))
                    visible = commerceObject.getBoolean(P_VISIBLE)?1:0;

                listCommerceSectors.add(new CommerceSector(id,nombre,url_image,visible));
            }
            helper.addCommerceSector(listCommerceSectors);

            //region DELETED ELEMENTS
            JSONArray arrayDeleted = JSONCcommerceSectors.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = arrayDeleted.length();
            // Each id is followed by a comma, so ["3","7"] gives "3,7,". The substring below cuts
            // the last comma and passes "3,7". An empty array leaves "", which skips the delete
            // call.
            String idsDeleted = "";
            for(int c = 0; c < lengthDeleted; c++){
                idsDeleted = idsDeleted + arrayDeleted.getString(c) + ",";
            }
            if(!TextUtils.isEmpty(idsDeleted)){
                helper.deleteVariousCommerceSector(idsDeleted.substring(0, idsDeleted.lastIndexOf(",")));
            }
            //endregion DELETED ELEMENTS
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
