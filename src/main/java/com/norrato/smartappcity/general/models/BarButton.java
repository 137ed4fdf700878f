/*
 * Builds action buttons for a bar from a JSON configuration stored as a setting, falling back to a
 * built-in default string when no setting exists. generateButtons reads the configuration's
 * "buttons" array of action names. It turns each name that matches an Action text into a BarButton
 * with a localized title and a drawable from getButtonBarIcon. getInitAction reads the
 * "showAtInit" string from the same configuration. Both methods re-read and re-parse the setting
 * on every call, so a changed stored value applies on the next call. The configuration must
 * contain Action's text, not its constant name.
 */
package com.norrato.smartappcity.general.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarButton {
    public String id;
    public String buttonTitle;
    public Drawable buttonDrawable;
    public Action action;
    public int order;

    public BarButton() {
    }

    public BarButton(String id, String buttonTitle, Drawable buttonDrawable, Action action, int order) {
        this.id = id;
        this.buttonTitle = buttonTitle;
        this.buttonDrawable = buttonDrawable;
        this.action = action;
        this.order = order;
    }

    /**
     * Example: a "buttons" array ["Web", "Phone", "Foo"] gives a Web button with order 0 and a
     * Phone button with order 6, while "Foo" is dropped. Web, Favourite, Video and Audio take
     * their array index as order; the other actions take a fixed number from 4 to 8. An unparsable
     * configuration yields an empty list, never null.
     */
    public static ArrayList<BarButton> generateButtons(Context context) {

        JSONObject jsonConfiguration = getJsonConfiguration();
        ArrayList<BarButton> arrayList = new ArrayList<>();
        if (jsonConfiguration != null) {

            try {
                // A missing or JSON-null "buttons" key gives an empty array, so the result is
                // empty. A JSONException inside the loop ends it, keeping the buttons already
                // added.
                JSONArray jsonArray = jsonConfiguration.has("buttons") && !jsonConfiguration.isNull("buttons") ? jsonConfiguration.getJSONArray("buttons") : new JSONArray();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String buttonName = jsonArray.getString(i);
                        BarButton barButton = createBarButtonFromJsonObject(context, buttonName, i);
                        if (barButton != null)
                            arrayList.add(barButton);
                    }

                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Returns null when the configuration cannot be parsed or "showAtInit" is missing or JSON
     * null; otherwise returns the raw string, which is not checked against Action.
     */
    public static String getInitAction() {
        JSONObject jsonConfiguration = getJsonConfiguration();
        if (jsonConfiguration != null) {

            try {

                String initState = jsonConfiguration.has("showAtInit") && !jsonConfiguration.isNull("showAtInit") ? jsonConfiguration.getString("showAtInit") : null;
                if (initState != null) {
                    return initState;
                }


            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Matching uses exact, case-sensitive equals on the Action text, so "Favourite" matches but
     * "favourite" or "Favorite" does not. MORE and MULTIMEDIA have no branch, so they return null
     * and are skipped. Each action gets a fixed id from "1" to "9".
     */
    private static BarButton createBarButtonFromJsonObject(Context context, String action, int order) {
        if (action.equals(Action.WEB.toString())) {
            return new BarButton("1", context.getString(R.string.bar_buttons_web), getButtonBarIcon(Action.WEB, context), Action.WEB, order);
        } else if (action.equals(Action.FAVORITE.toString())) {
            return new BarButton("2", context.getString(R.string.bar_buttons_favourite), getButtonBarIcon(Action.FAVORITE, context), Action.FAVORITE, order);
        } else if (action.equals(Action.VIDEO.toString())) {
            return new BarButton("3", context.getString(R.string.bar_buttons_video), getButtonBarIcon(Action.VIDEO, context), Action.VIDEO, order);
        } else if (action.equals(Action.AUDIO.toString())) {
            return new BarButton("4", context.getString(R.string.bar_buttons_audio), getButtonBarIcon(Action.AUDIO, context), Action.AUDIO, order);
        } else if (action.equals(Action.VIRTUAL_VISIT.toString())) {
            return new BarButton("5", context.getString(R.string.bar_buttons_virtual_visit), getButtonBarIcon(Action.VIRTUAL_VISIT, context), Action.VIRTUAL_VISIT, 4);
        } else if (action.equals(Action.BUILDING_3D.toString())) {
            return new BarButton("6", context.getString(R.string.bar_buttons_object_3d), getButtonBarIcon(Action.BUILDING_3D, context), Action.BUILDING_3D, 5);
        } else if (action.equals(Action.PHONE.toString())) {
            return new BarButton("7", context.getString(R.string.bar_buttons_phone), getButtonBarIcon(Action.PHONE, context), Action.PHONE, 6);
        } else if (action.equals(Action.RESERVATIONS.toString())) {
            return new BarButton("8", context.getString(R.string.bar_buttons_reservations), getButtonBarIcon(Action.RESERVATIONS, context), Action.RESERVATIONS, 7);
        } else if (action.equals(Action.SCHEDULE.toString())) {
            return new BarButton("9", context.getString(R.string.bar_buttons_schedules), getButtonBarIcon(Action.SCHEDULE, context), Action.SCHEDULE, 8);
        } else
            return null;
    }

    /**
     * A stored setting overrides the default string. A JSON parse failure is printed and null is
     * returned, which the callers turn into an empty button list or a null init action.
     */
    private static JSONObject getJsonConfiguration() {
        Setting setting = MyApplication.db.getSettingByKeyName(MyApplication.SETTING_PROJECT_PLACE_DETAIL_CONFIG);
        String json;
        if (setting != null) {
            json = setting.value;
        } else {
            json = MyApplication.SETTING_PROJECT_PLACE_DETAIL_CONFIG_DEFAULT;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return null;
    }

    /**
     * Every current Action constant has a case, so the -1 marker remains only for a constant
     * without one, and then the method returns null.
     */
    public static Drawable getButtonBarIcon(Action action, Context context) {
        int ico = -1;
        switch (action) {
            case WEB:
                ico = R.drawable.web;
                break;
            case VIDEO:
                ico = R.drawable.ic_video;
                break;
            case AUDIO:
                ico = R.drawable.ic_audio;
                break;
            case MULTIMEDIA:
                ico = R.drawable.attach;
                break;
            case VIRTUAL_VISIT:
                ico = R.drawable.ic_panoramic;
                break;
            case BUILDING_3D:
                ico = R.drawable.ic_3d_view;
                break;
            case SCHEDULE:
                ico = R.drawable.calendar;
                break;
            case PHONE:
                ico = R.drawable.phone;
                break;
            case RESERVATIONS:
                ico = R.drawable.ic_reservations;
                break;
            case FAVORITE:
                ico = R.drawable.i_favorito;
                break;
            case MORE:
                ico = R.drawable.ic_more;
                break;
        }
        if (ico != -1)
            return ContextCompat.getDrawable(context, ico);
        else
            return null;
    }

    /**
     * toString returns the configuration text; for example VIRTUAL_VISIT gives "Panoramic" and
     * BUILDING_3D gives "3DView". Changing a text stops stored configurations that use the old
     * text from matching. valueOf still expects the constant name.
     */
    public enum Action {
        WEB("Web"),
        VIDEO("Video"),
        AUDIO("Audio"),
        VIRTUAL_VISIT("Panoramic"),
        BUILDING_3D("3DView"),
        PHONE("Phone"),
        RESERVATIONS("Reservations"),
        FAVORITE("Favourite"),
        MORE("More"),
        SCHEDULE("Schedule"),
        MULTIMEDIA("Multimedia");

        private final String actionText;

        Action(String actionText) {
            this.actionText = actionText;
        }

        @Override
        public String toString() {
            return actionText;
        }
    }


}
