/*
 * Syncs stored healthy-route exercises only when the response's "success" flag is true. Each
 * object in "modified" becomes a RouteExercise with an integer id and name, and the batch is
 * stored. The "deleted" ids are then joined with commas and removed in one call. A false flag
 * leaves the database untouched. A missing flag, a missing array or any other exception is printed
 * and swallowed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.paseos_saludables.models.RouteExercise;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for the healthy route exercises JSON response.
 * @see com.norrato.smartappcity.paseos_saludables.models.RouteExercise
 * @see JSONObject
 */
public class HealthyRoutesExercisesParser {
    //Healthy Routes Exercises Main Parameters
    static final String P_ID = "walk_exercise_id";
    static final String P_EXERCISE = "exercise";
    static final String P_SUCCESS = "success";
    //Healthy Routes Exercises Arrays
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    /**
     * The result list is built before the try block, but only this method uses it.
     */
    public static void parser(Context context, JSONObject jsonObject) {
        ArrayList<RouteExercise> healthyRouteExercises = new ArrayList<>();
        RouteExercise healthyRouteExercise;
        try {
            // getBoolean throws if "success" is absent, so the catch is reached and nothing is
            // written.
            boolean success = jsonObject.getBoolean(P_SUCCESS);
            if (success) {
                DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
                //Healthy Routes Exercises
                JSONArray array_routes_exercises = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
                int length_routes_exercises = array_routes_exercises.length();
                for (int x = 0; x < length_routes_exercises; x++) {
                    JSONObject object_healthy_route_exercise = array_routes_exercises.getJSONObject(x);
                    // The id comes from "walk_exercise_id" rather than "id" and defaults to 0 when
                    // absent or null. A non-numeric value throws and ends the parse.
                    int id = object_healthy_route_exercise.has(P_ID) && !object_healthy_route_exercise.isNull(P_ID) ? object_healthy_route_exercise.getInt(P_ID) : 0;
                    String name = object_healthy_route_exercise.has(P_EXERCISE) && !object_healthy_route_exercise.isNull(P_EXERCISE) ? object_healthy_route_exercise.getString(P_EXERCISE) : null;
                    healthyRouteExercise = new RouteExercise(id, name);
                    healthyRouteExercises.add(healthyRouteExercise);
                }
                // An empty "modified" array skips the insert call.
                if (healthyRouteExercises.size() > 0) {
                    databaseHelper.addHealthyRouteExercises(healthyRouteExercises);
                }
                //Delete Deleted Healthy Routes Exercises in App
                JSONArray array_deleted = jsonObject.getJSONArray(P_ARRAY_DELETED);
                int length_deleted = array_deleted.length();
                // For example, ["4","9"] builds "4,9,", which is trimmed to "4,9" before the
                // delete. An empty array skips it.
                String ids_deleted = "";
                for (int x = 0; x < length_deleted; x++) {
                    ids_deleted += array_deleted.getString(x) + ",";
                }
                if (!TextUtils.isEmpty(ids_deleted)){
                    ids_deleted = ids_deleted.substring(0, ids_deleted.lastIndexOf(","));
                    databaseHelper.deleteVariousHealthyRouteExercise(ids_deleted);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
