/*
 * Flattens several content models (deals, commerce events, loyalty promos, events, places, news
 * and walking routes) into one display record for highlight lists. Each source constructor copies
 * the fields that source has and stamps a fixed controller_type code for that source. Fields the
 * source lacks are set to null, zero or false. getDistanceFormatted turns the stored distance
 * string into a label with an optional unit suffix.
 */
package com.norrato.smartappcity.front.models;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.norrato.smartappcity.news.models.New;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.places.models.Place;

import java.text.DecimalFormat;

public class HighLightMenuItem {

    /**
     * String code chosen by the constructor from the source model type; the Deals and CommEvents
     * constructors stamp the same code.
     */
    private String controller_type;
    private String id;
    private String publication_date;
    private String text;
    private String thematic_id;
    private String title;
    private String url_image;
    private String address;
    private String longitude;
    private String latitude;
    private int visible;
    private String start_at;
    private String finish_at;
    private String use_start_at;
    private String use_finish_at;
    private String highlight;
    private String date;
    /**
     * Copied from type_object for deals, commerce events and loyalty promos; the other source
     * constructors set it to 0.
     */
    private int type;
    /**
     * Only the Route constructor fills this; every other path leaves it null, which
     * getDistanceFormatted turns into an empty label.
     */
    private String distance;
    /**
     * Only the Event constructor copies these two flags; all other constructors leave them false.
     */
    private boolean noStartTime;
    private boolean noFinishTime;

    /**
     * Leaves every field null, zero or false; only the setters can fill it.
     */
    public HighLightMenuItem() {
    }

    /**
     * The deal title goes to text, while title prefers the commerce name; the
     * use_start_at/use_finish_at window and highlight are copied alongside start_at and finish_at.
     */
    public HighLightMenuItem(Deals item) {

        controller_type = "17";
        id = item.id;
        publication_date = item.publication_date;
        text = item.title;;
        thematic_id = null;
        // Falls back to the deal's own title when comm_commerce_name is null or empty; e.g. a null
        // commerce name with title "2x1" gives title "2x1".
        title = (item.comm_commerce_name!= null && !item.comm_commerce_name.equalsIgnoreCase(""))?item.comm_commerce_name:item.title;
        url_image = item.url_image;
        address = null;
        latitude = null;
        longitude = null;
        visible = item.visible;
        start_at = item.start_at;
        finish_at = item.finish_at;
        use_start_at = item.use_start_at;
        use_finish_at = item.use_finish_at;
        highlight = item.highlight;
        date = null;
        type = item.type_object;
    }

    /**
     * Same mapping as the Deals constructor, field for field, including the controller_type code.
     */
    public HighLightMenuItem(CommEvents item) {

        controller_type = "17";
        id = item.id;
        publication_date = item.publication_date;
        text = item.title;;
        thematic_id = null;
        title = (item.comm_commerce_name!= null && !item.comm_commerce_name.equalsIgnoreCase(""))?item.comm_commerce_name:item.title;
        url_image = item.url_image;
        address = null;
        latitude = null;
        longitude = null;
        visible = item.visible;
        start_at = item.start_at;
        finish_at = item.finish_at;
        use_start_at = item.use_start_at;
        use_finish_at = item.use_finish_at;
        highlight = item.highlight;
        date = null;
        type = item.type_object;
    }

    /**
     * Maps name to text and takes visible from active_promo; title prefers nombre_comercio when it
     * is non-null and non-empty, else name.
     */
    public HighLightMenuItem(LoyaltyPromo item) {

        controller_type = "77";
        id = item.id;
        publication_date = item.publication_date;
        text = item.name;;
        thematic_id = null;
        title = (item.nombre_comercio!= null && !item.nombre_comercio.equalsIgnoreCase(""))?item.nombre_comercio:item.name;
        url_image = item.url_image;
        address = null;
        latitude = null;
        longitude = null;
        visible = item.active_promo;
        start_at = item.start_at;
        finish_at = item.finish_at;
        // The usage window is filled from the same start_at and finish_at values rather than from
        // separate fields.
        use_start_at = item.start_at;
        use_finish_at = item.finish_at;
        // Empty rather than null, unlike the Event, Place, New and Route constructors, which leave
        // highlight unset.
        highlight = "";
        date = null;
        type = item.type_object;
    }

    /**
     * One event date feeds both start_at and date, finish_at comes from date_end, and
     * use_start_at, use_finish_at and highlight stay null.
     */
    public HighLightMenuItem(Event item) {

        controller_type = "20";
        id = item.id;
        publication_date = item.publication_date;
        text = item.text;;
        thematic_id = item.thematic_id;
        title = item.title;
        url_image = item.url_image;
        address = item.address;
        latitude = item.latitude;
        longitude = item.longitude;
        visible = item.visible;
        start_at = item.date;
        finish_at = item.date_end;
        date = item.date;
        type = 0;
        noStartTime = item.noStartTime;
        noFinishTime = item.noFinishTime;
    }

    /**
     * publication_date, start_at, finish_at and date are all null here, while address and
     * coordinates are copied.
     */
    public HighLightMenuItem(Place item) {

        controller_type = "15";
        id = item.id;
        publication_date = null;
        text = item.text;;
        thematic_id = item.thematic_id;
        title = item.title;
        url_image = item.url_image;
        address = item.address;
        latitude = item.latitude;
        longitude = item.longitude;
        visible = item.visible;
        start_at = null;
        finish_at = null;
        date = null;
        type = 0;
    }

    /**
     * publication_date comes from date_new; coordinates are copied but address stays null.
     */
    public HighLightMenuItem(New item) {
        controller_type = "1";
        id = item.id;
        publication_date = item.date_new;
        text = item.text;
        thematic_id = null;
        title = item.title;
        url_image = item.url_image;
        address = null;
        latitude = item.latitude;
        longitude = item.longitude;
        visible = item.visible;
        start_at = null;
        finish_at = null;
        date = null;
        type = 0;
    }

    /**
     * Maps name to text, exercise to title and image to url_image; this is the only constructor
     * that sets distance.
     */
    public HighLightMenuItem(Route item) {

        controller_type = "23";
        id = item.id;
        publication_date = null;
        text = item.name;
        thematic_id = null;
        title = item.exercise;
        url_image = item.image;
        address = null;
        latitude = null;
        longitude = null;
        visible = item.visible;
        start_at = null;
        finish_at = null;
        date = null;
        type = 0;
        distance = item.distance;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getController_type() {
        return controller_type;
    }

    public void setController_type(String controller_type) {
        this.controller_type = controller_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublication_date() {
        return publication_date;
    }

    public void setPublication_date(String publication_date) {
        this.publication_date = publication_date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getThematic_id() {
        return thematic_id;
    }

    public void setThematic_id(String thematic_id) {
        this.thematic_id = thematic_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl_image() {
        return url_image;
    }

    public void setUrl_image(String url_image) {
        this.url_image = url_image;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getFinish_at() {
        return finish_at;
    }

    public void setFinish_at(String finish_at) {
        this.finish_at = finish_at;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUse_finish_at() {
        return use_finish_at;
    }

    public void setUse_finish_at(String use_finish_at) {
        this.use_finish_at = use_finish_at;
    }

    public String getUse_start_at() {
        return use_start_at;
    }

    public void setUse_start_at(String use_start_at) {
        this.use_start_at = use_start_at;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isNoStartTime() {
        return noStartTime;
    }

    public void setNoStartTime(boolean noStartTime) {
        this.noStartTime = noStartTime;
    }

    public boolean isNoFinishTime() {
        return noFinishTime;
    }

    public void setNoFinishTime(boolean noFinishTime) {
        this.noFinishTime = noFinishTime;
    }

    /**
     * Returns "" for a null or empty distance. Above 1000, the value is truncated to whole meters
     * and shown in kilometers with two decimals. Up to and including 1000, the original string is
     * returned unchanged, decimals and all. A non-numeric string makes Double.parseDouble throw
     * NumberFormatException. The unit suffix is added only when kms is true.
     */
    public String getDistanceFormatted(Context mContext, boolean kms) {

        if (!TextUtils.isEmpty(distance)) {

            // distance is a whole or decimal number of meters, truncated here.
            long intDistance = (long) Double.parseDouble(distance);

            // distance is in meters; above 1000 it is shown in kilometers
            if (intDistance > 1000L) {
                // DecimalFormat uses the default locale, so the decimal separator follows device
                // settings; the pattern always prints two decimals.
                DecimalFormat df = new DecimalFormat("0.00");
                // Example: "1534.7" truncates to 1534, divides to 1.534 and prints as 1.53 plus
                // the kms suffix; "1000" instead takes the meters branch.
                return df.format((float) intDistance / 1000.0F) + (kms?mContext.getString(R.string.kms):"");
            } else
                return distance+(kms?mContext.getString(R.string.meters):"");
        }
        return "";
    }

}
