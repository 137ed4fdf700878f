/*
 * Applies a sync response to the local database through DatabaseHelper. The "modified" array holds
 * image recognition records, and each one becomes an ImageRecognition. All of them are stored in
 * one addImageRecognitions call, and then each id in the "deleted" array is passed to
 * deleteImageRecognition. Any exception, including a missing array, is caught and printed, so the
 * failing step and every step after it are skipped and the caller is not told.
 */
package com.norrato.smartappcity.image_recognition.parser;

import android.content.Context;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.image_recognition.models.ImageRecognition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser to convert json object to image recognition object
 */

public class ImageRecognitionParser {

    /**
     * Names the top-level array of records, while P_MODIFIED below uses the same text for the
     * timestamp field inside each record.
     */
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_NAME = "name";
    static final String P_TARGET_URL = "target_url";
    static final String P_URL_IMAGE = "url_image";
    static final String P_MESH_PLAYER_ID = "mesh_player_id";
    static final String P_MODIFIED = "modified";
    static final String P_CREATED = "created";
    static final String P_ACTIVE = "active";

    public static void parser(Context context, JSONObject result) {
        try {
            DatabaseHelper db = DatabaseHelper.getHelper(context);

            JSONArray modifiedArray = result.getJSONArray(P_ARRAY_MODIFIED);
            JSONObject auxiliaryObject;
            int sizeModified = modifiedArray.length();
            ArrayList<ImageRecognition> imageRecognitionList = new ArrayList<>();

            String id, name, targetUrl, urlImage, meshPlayerId, created, modified;
            boolean active;

            for (int i = 0; i < sizeModified; i++) {
                auxiliaryObject = modifiedArray.getJSONObject(i);

                // Each optional string field becomes null when its key is missing or holds JSON
                // null. Without the has check, getString would throw on a missing key.
                id = (auxiliaryObject.has(P_ID) && !auxiliaryObject.isNull(P_ID))
                        ? auxiliaryObject.getString(P_ID)
                        : null;

                name = (auxiliaryObject.has(P_NAME) && !auxiliaryObject.isNull(P_NAME))
                        ? auxiliaryObject.getString(P_NAME)
                        : null;

                targetUrl = (auxiliaryObject.has(P_TARGET_URL) && !auxiliaryObject.isNull(P_TARGET_URL))
                        ? auxiliaryObject.getString(P_TARGET_URL)
                        : null;

                urlImage = (auxiliaryObject.has(P_URL_IMAGE) && !auxiliaryObject.isNull(P_URL_IMAGE))
                        ? auxiliaryObject.getString(P_URL_IMAGE)
                        : null;

                created = (auxiliaryObject.has(P_CREATED) && !auxiliaryObject.isNull(P_CREATED))
                        ? auxiliaryObject.getString(P_CREATED)
                        : null;

                modified = (auxiliaryObject.has(P_MODIFIED) && !auxiliaryObject.isNull(P_MODIFIED))
                        ? auxiliaryObject.getString(P_MODIFIED)
                        : null;

                meshPlayerId = (auxiliaryObject.has(P_MESH_PLAYER_ID) && !auxiliaryObject.isNull(P_MESH_PLAYER_ID))
                        ? auxiliaryObject.getString(P_MESH_PLAYER_ID)
                        : null;

                // A missing or null "active" counts as false, and the flag is stored as an int, so
                // {"active": true} gives 1 and an absent key gives 0.
                active = (auxiliaryObject.has(P_ACTIVE) && !auxiliaryObject.isNull(P_ACTIVE))
                        && auxiliaryObject.getBoolean(P_ACTIVE);

                // The constructor takes the image URL before the target URL, the reverse of the
                // order in which they are read above.
                imageRecognitionList.add(new ImageRecognition(id, name, urlImage,
                        targetUrl, created, modified, meshPlayerId, (active) ? 1 : 0));
            }

            // An empty modified array skips the database write entirely.
            if (imageRecognitionList.size() > 0) {
                db.addImageRecognitions(imageRecognitionList);
            }

            // Deletions run only after the additions, so an id listed in both arrays is handed to
            // deleteImageRecognition last.
            JSONArray deletedArray = result.getJSONArray(P_ARRAY_DELETED);
            int sizeDeleted = deletedArray.length();
            String auxiliary;

            for (int i = 0; i < sizeDeleted; i++) {
                auxiliary = deletedArray.getString(i);

                db.deleteImageRecognition(auxiliary);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
