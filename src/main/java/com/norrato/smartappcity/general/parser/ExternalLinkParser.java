/*
 * Syncs stored external links from a server response that has a "modified" array of link objects
 * and a "deleted" array of ids. Each modified object becomes an ExternalLink, and the batch goes
 * to DatabaseHelper in one call. The deleted ids are then joined into one comma-separated string
 * for a single delete call. Any exception, such as a missing array or a bad field type, is printed
 * and swallowed, so the writes made before it stay.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.external_links.models.ExternalLink;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for the external links JSON response.
 * @see com.norrato.smartappcity.external_links.models.ExternalLink
 */
public class ExternalLinkParser {
    //External Links Parameters
    static final String P_ID = "id";
    static final String P_NAME = "name";
    static final String P_DONWLOAD_ANDROID = "download_android";
    static final String P_DONWLOAD_IOS = "download_ios";
    static final String P_MODIFIED = "modified";
    static final String P_URL_IMAGE = "url_image";
    static final String P_ORDER = "order_link";
    //External Links Arrays
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    /**
     * Adds or updates the links first, then removes the deleted ones. Both arrays must be present,
     * or getJSONArray throws into the catch.
     */
    public static void parser(Context context, JSONObject jsonObject) {
        try {
            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
            JSONArray array_modified = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
            int length_modified = array_modified.length();
            ArrayList<ExternalLink> externalLinks = new ArrayList<>();
            ExternalLink externalLink;
            for (int x = 0; x < length_modified; x++) {
                JSONObject object_external_links = array_modified.getJSONObject(x);
                // Each text field needs both checks: has() covers an absent key and isNull()
                // covers an explicit JSON null, and either case yields null.
                String id = object_external_links.has(P_ID) && !object_external_links.isNull(P_ID) ? object_external_links.getString(P_ID) : null;
                String name = object_external_links.has(P_NAME) && !object_external_links.isNull(P_NAME) ? object_external_links.getString(P_NAME) : null;
                String download_android = object_external_links.has(P_DONWLOAD_ANDROID) && !object_external_links.isNull(P_DONWLOAD_ANDROID) ? object_external_links.getString(P_DONWLOAD_ANDROID) : null;
                String download_ios = object_external_links.has(P_DONWLOAD_IOS) && !object_external_links.isNull(P_DONWLOAD_IOS) ? object_external_links.getString(P_DONWLOAD_IOS) : null;
                String url_image = object_external_links.has(P_URL_IMAGE) && !object_external_links.isNull(P_URL_IMAGE) ? object_external_links.getString(P_URL_IMAGE) : null;
                String modified = object_external_links.has(P_MODIFIED) && !object_external_links.isNull(P_MODIFIED) ? object_external_links.getString(P_MODIFIED) : null;
                // An absent or null order falls back to 0. A value getInt cannot read as a number
                // throws and ends the whole parse in the catch.
                int order = object_external_links.has(P_ORDER) && !object_external_links.isNull(P_ORDER) ? object_external_links.getInt(P_ORDER) : 0;
                externalLink = new ExternalLink(id, name, download_android, download_ios, modified, url_image, order);
                externalLinks.add(externalLink);
            }
            // An empty "modified" array skips the database call entirely.
            if (externalLinks.size() > 0) {
                databaseHelper.addExternalLinks(externalLinks);
            }
            //Delete Deleted External Links in App
            JSONArray array_deleted = jsonObject.getJSONArray(P_ARRAY_DELETED);
            int length_deleted = array_deleted.length();
            // Ids are collected with a trailing comma, for example ["3","7"] becomes "3,7,".
            String ids_deleted = "";
            for (int x = 0; x < length_deleted; x++) {
                ids_deleted += array_deleted.getString(x) + ",";
            }
            if (!TextUtils.isEmpty(ids_deleted)){
                // Cutting at the last comma turns "3,7," into "3,7". An empty "deleted" array
                // leaves "", so no delete call is made.
                ids_deleted = ids_deleted.substring(0, ids_deleted.lastIndexOf(","));
                databaseHelper.deleteVariousExternalLink(ids_deleted);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
