/*
 * Syncs emoji definitions and makes sure each icon file exists on external storage. For each
 * "modified" entry it reads the fields and starts a DownloadEmoji task when the icon file is
 * missing or empty. It then adds an Emoji to a list that is saved with one addEmojis call. The
 * "deleted" ids are then removed in one batch, and errors are caught and printed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.norrato.smartappcity.emojis.models.Emoji;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.tasks.DownloadEmoji;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojisParser {

    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED  = "deleted";

    static final String P_ID     = "id";
    static final String P_NOMBRE = "nombre";
    static final String P_ICONO  = "icono";
    static final String P_ORDEN  = "orden";
    static final String P_VISIBLE = "visible";

    public static void parser(Context context, JSONObject JSONEmojis) {
        try {
            DatabaseHelper helper = DatabaseHelper.getHelper(context);
            JSONArray arrayModified = JSONEmojis.getJSONArray(P_ARRAY_MODIFIED);
            int lengthArray = arrayModified.length();
            ArrayList<Emoji> listEmojis = new ArrayList<>();
            for (int c = 0; c < lengthArray; c++) {
                JSONObject emojiObject = arrayModified.getJSONObject(c);

                String id = null;
                if (emojiObject.has(P_ID) && !emojiObject.isNull(P_ID))
                    id = emojiObject.getString(P_ID);

                String nombre = null;
                if (emojiObject.has(P_NOMBRE) && !emojiObject.isNull(P_NOMBRE))
                    nombre = emojiObject.getString(P_NOMBRE);

                String icono = null;
                if (emojiObject.has(P_ICONO) && !emojiObject.isNull(P_ICONO))
                    icono = emojiObject.getString(P_ICONO);

                Integer orden = null;
                if (emojiObject.has(P_ORDEN) && !emojiObject.isNull(P_ORDEN))
                    orden = emojiObject.getInt(P_ORDEN);
                // Order and visibility fall back to 0 when absent or null.
                int ordenValue = orden != null ? orden : 0;

                Integer visible = null;
                if (emojiObject.has(P_VISIBLE) && !emojiObject.isNull(P_VISIBLE))
                    visible = emojiObject.getBoolean(P_VISIBLE)?1:0;
                int visibleValue = visible != null ? visible : 0;

                if (icono != null) {
                    // The local file name is the part of the icon path after the last slash, so
                    // "icons/smile.png" gives "smile.png". With no slash, lastIndexOf returns -1
                    // and the whole string is used.
                    String name = icono.substring(icono.lastIndexOf("/") + 1);
                    File emoji = new File(Environment.getExternalStorageDirectory() + "/emojis/" + name);
                    // A zero-length file counts as missing, so an empty file left at that path is
                    // downloaded again.
                    if(!emoji.exists()||  (emoji.length() <= 0))
                        new DownloadEmoji(context, icono, name).execute();
                }

                // The emoji row is added whether or not a download was started, and icono keeps
                // the remote icon path.
                listEmojis.add(new Emoji(id , nombre,icono , ordenValue , visibleValue));

            }
            helper.addEmojis(listEmojis);

            //region DELETED ELEMENTS
            JSONArray arrayDeleted = JSONEmojis.getJSONArray(P_ARRAY_DELETED);
            int lengthDeleted = arrayDeleted.length();
            String idsDeleted = "";
            // Ids are joined as "a,b," and the trailing comma is cut, so ["1","4"] gives "1,4".
            // Nothing is deleted when the array is empty.
            for (int c = 0; c < lengthDeleted; c++) {
                idsDeleted = idsDeleted + arrayDeleted.getString(c) + ",";
            }
            if (!TextUtils.isEmpty(idsDeleted)) {
                helper.deleteVariousEmoji(idsDeleted.substring(0, idsDeleted.lastIndexOf(",")));
            }
            //endregion DELETED ELEMENTS
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
