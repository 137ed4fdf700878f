/*
 * Applies a sync payload of comments. Each object in "modified" becomes a Comment, and the list is
 * stored with a single addComments call only when it is non-empty. The ids in "deleted" are then
 * joined and removed in one call. Any exception, including a missing top-level array, is caught
 * and printed and ends the run.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsParser {
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_CONTROLLER_TYPE = "controller_type";
    static final String P_ID_ELEMENT = "id_element";
    static final String P_EMAIL = "email";
    static final String P_NICK = "user_name";
    static final String P_NAME = "name";
    static final String P_TEXT = "text_comment";
    static final String P_RATING = "rating";
    static final String P_VISIBLE = "visible";
    static final String P_DATE = "date";

    public static void parser(Context context, JSONObject jComments) {
        try {
            DatabaseHelper db = DatabaseHelper.getHelper(context);

            JSONArray jModified = jComments.getJSONArray(P_ARRAY_MODIFIED);
            int количество = jModified.length();
            ArrayList<Comment> array_comments = new ArrayList<>();
            for (int i = 0; i < количество; i++) {
                JSONObject jComment = jModified.getJSONObject(i);

                String id = null, id_element = null, email = null, controller_type = null, user_name = null, name = null, text_comment = null, date = null;
                // rating stays null, not 0, when absent. getInt also accepts a numeric string, so
                // "4" becomes 4, while a non-numeric value throws and ends the run.
                Integer rating = null;

                boolean visible = false;

                if (jComment.has(P_ID) && !jComment.isNull(P_ID))
                    id = jComment.getString(P_ID);

                if (jComment.has(P_CONTROLLER_TYPE) && !jComment.isNull(P_CONTROLLER_TYPE))
                    controller_type = jComment.getString(P_CONTROLLER_TYPE);

                if (jComment.has(P_ID_ELEMENT) && !jComment.isNull(P_ID_ELEMENT))
                    id_element = jComment.getString(P_ID_ELEMENT);

                if (jComment.has(P_EMAIL) && !jComment.isNull(P_EMAIL))
                    email = jComment.getString(P_EMAIL);

                if (jComment.has(P_NICK) && !jComment.isNull(P_NICK))
                    user_name = jComment.getString(P_NICK);

                if (jComment.has(P_NAME) && !jComment.isNull(P_NAME))
                    name = jComment.getString(P_NAME);

                if (jComment.has(P_TEXT) && !jComment.isNull(P_TEXT))
                    text_comment = jComment.getString(P_TEXT);

                if (jComment.has(P_RATING) && !jComment.isNull(P_RATING))
                    rating = jComment.getInt(P_RATING);

                // The && chain means getBoolean only runs when the key holds a non-null value.
                // Absent, null and false all leave visible false, which is stored below as 0. A
                // value getBoolean cannot read still throws.
                if (jComment.has(P_VISIBLE) && !jComment.isNull(P_VISIBLE) && jComment.getBoolean(P_VISIBLE)) {
                    visible = true;
                }

                if (jComment.has(P_DATE) && !jComment.isNull(P_DATE))
                    date = jComment.getString(P_DATE);

                // The boolean is turned into 1 or 0 here, matching the integer flag the other
                // parsers pass to their models.
                array_comments.add(new Comment(id, controller_type, id_element, email, user_name, name, text_comment, rating, visible ? 1 : 0, date));
            }

            // Skipped for an empty list, so a payload that holds only deletions never calls
            // addComments.
            if (array_comments.size() > 0)
                db.addComments(array_comments);

            JSONArray jDeleted = jComments.getJSONArray(P_ARRAY_DELETED);
            количество = jDeleted.length();
            // Joined with a trailing comma that is then cut: ["10","11"] passes "10,11". An empty
            // array skips the delete call.
            String str = "";
            for (int i = 0; i < количество; i++) {
                str += jDeleted.getString(i) + ",";
            }
            if (!TextUtils.isEmpty(str))
                db.deleteVariousComment(str.substring(0, str.lastIndexOf(",")));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

}
