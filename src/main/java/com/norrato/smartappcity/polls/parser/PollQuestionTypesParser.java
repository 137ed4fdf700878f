/*
 * Applies a server sync of poll question types to the local database. When success is true, every
 * entry of the modified array becomes a PollQuestionType and all of them are stored in one batch;
 * then every id in the deleted array is removed. Any exception, such as a missing success,
 * modified or deleted key, is printed and swallowed. Whatever was already written stays in place.
 */
package com.norrato.smartappcity.polls.parser;

import android.content.Context;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.polls.models.PollQuestionType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollQuestionTypesParser {
    static final String P_SUCCESS = "success";
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_TYPE = "type";
    static final String P_DESCRIPTION = "description";

    public static void parser(Context context, JSONObject response) {

        ArrayList<PollQuestionType> pollQuestionTypes = new ArrayList<>();

        try {
            if (response.getBoolean(P_SUCCESS)) {

                DatabaseHelper helper = DatabaseHelper.getHelper(context);

                //Modified poll question types
                JSONArray modified = response.getJSONArray(P_ARRAY_MODIFIED);
                int length = modified.length();

                for (int i = 0; i < length; i++) {
                    JSONObject type = modified.getJSONObject(i);
                    String id = null;
                    String typeName = null;
                    String description = null;

                    // An absent or JSON-null field stays null, so an entry is still stored even
                    // without an id.
                    if (type.has(P_ID) && !type.isNull(P_ID)) {
                        id = type.getString(P_ID);
                    }

                    if (type.has(P_TYPE) && !type.isNull(P_TYPE)) {
                        typeName = type.getString(P_TYPE);
                    }

                    if (type.has(P_DESCRIPTION) && !type.isNull(P_DESCRIPTION)) {
                        description = type.getString(P_DESCRIPTION);
                    }

                    pollQuestionTypes.add(new PollQuestionType(id, typeName, description));
                }

                // Skips the database call when modified is empty.
                if (pollQuestionTypes.size() > 0) {
                    //Poll question types are stored in database
                    helper.addPollQuestionTypes(pollQuestionTypes);
                }

                //Deleted poll question types
                JSONArray deleted = response.getJSONArray(P_ARRAY_DELETED);
                // Deletions run after the batch insert, so an id listed in both arrays ends up
                // removed.
                length = deleted.length();

                for (int i = 0; i < length; i++) {
                    helper.deletePollQuestionType(deleted.getString(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
