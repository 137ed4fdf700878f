/*
 * Mutable record of a citizen suggestion with public fields that callers read and write directly.
 * The no-argument constructor builds a blank draft stamped with a time-based id, today's GMT date,
 * parent "0", the current user and type -1. The long constructor copies every given value, and the
 * shorter one builds a new unsent submission from form values. hasAnyData reports whether any
 * user-entered field is filled, and clearData blanks those fields so the same object can be reused
 * for a new draft.
 */
package com.norrato.smartappcity.suggestions.models;

import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.Calendar;
import java.util.Locale;

public class Suggestion {

    public String address, city, latitude, longitude, url_file, thematic_id, subject, text, name_user,
            email_user, surnames_user, phone_user, date_suggestion, thematic_name, id, sent_code,
            dni_user, parent_id, request_state_id, user_id, suggestion_type;
    public int sent, type_file;
    public boolean is_public, is_approved;

    public int type;


    public Suggestion() {

        // The id is the current epoch time in milliseconds as a decimal string, so two objects
        // built within the same millisecond get the same id.
        id=Calendar.getInstance(Locale.getDefault()).getTimeInMillis()+"";


        Log.e("SUGG ID",id);
        address="";
        city="";
        latitude="";
        longitude="";
        url_file=null;
        thematic_id="";
        subject="";
        text="";
        name_user="";
        email_user="";
        dni_user="";
        email_user="";
        surnames_user="";
        sent_code="";
        date_suggestion= Methods.getDateTodayGMT0();
        sent=0;
        thematic_name="";
        // Parent "0", sent 0 and request_state_id "" mark a top-level suggestion that has not been
        // submitted.
        parent_id="0";
        user_id= MyApplication.USER_ID;
        request_state_id="";
        is_public=false;
        is_approved=false;
        type=-1;

    }

    /**
     * Rebuilds a suggestion from stored values; thematic_name is always reset to "", and dni_user
     * and surnames_user are not assigned, so they stay null.
     */
    public Suggestion(String id, String address, String city, String latitude, String longitude, String url_file, String thematic_id,
                      String subject, String text, String name_user, String email_user, String phone_user, String sent_code, String date_suggestion,
                      int sent, int type_file, String parent_id, String user_id, String request_state_id, boolean is_public, boolean is_approved, int type) {

        this.id=id;
        this.address = address;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.url_file = url_file;
        this.thematic_id = thematic_id;
        this.subject = subject;
        this.text = text;
        this.name_user = name_user;
        this.email_user = email_user;
        this.phone_user = phone_user;
        this.sent_code = sent_code;
        this.date_suggestion = date_suggestion;
        this.sent = sent;
        this.thematic_name = "";

        this.type_file = type_file;
        this.parent_id = parent_id;
        this.user_id = user_id;
        this.request_state_id = request_state_id;
        this.is_public = is_public;
        this.is_approved = is_approved;
        this.type = type;
    }


    /**
     * Builds a new unsent suggestion from form values with a fresh time-based id; parent_id,
     * user_id and request_state_id are not assigned here and stay null, and type stays 0.
     */
    public Suggestion(String address, String city, String latitude, String longitude, String url_file, String thematic_id, String subject,
                      String text, String name_user, String email_user, String phone_user, String date_suggestion) {

        this.id = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() + "";

        Log.e("SUGG ID", id);
        this.address = address;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.url_file = url_file;
        this.thematic_id = thematic_id;
        this.subject = subject;
        this.text = text;
        this.name_user = name_user;
        this.email_user = email_user;
        this.dni_user = "";
        this.surnames_user = "";
        this.phone_user = phone_user;
        this.sent_code = "";
        this.date_suggestion = date_suggestion;
        this.sent = 0;
        this.thematic_name = "";
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so a null url_file counts as empty; latitude and
     * longitude are not checked.
     */
    public boolean hasAnyData(){
        return !TextUtils.isEmpty(address) || !TextUtils.isEmpty(city) || !TextUtils.isEmpty(url_file)
                || !TextUtils.isEmpty(thematic_id) || !TextUtils.isEmpty(subject) || !TextUtils.isEmpty(text)
                || !TextUtils.isEmpty(name_user) || !TextUtils.isEmpty(email_user) || !TextUtils.isEmpty(phone_user);
    }

    /**
     * Resets exactly the fields hasAnyData checks, so it returns false afterwards; id, date,
     * coordinates, user and state are kept.
     */
    public void clearData(){
        this.address = "";
        this.city = "";
        this.url_file = null;
        this.thematic_id = "";
        this.subject = "";
        this.text = "";
        this.name_user = "";
        this.email_user = "";
        this.phone_user = "";
        this.type = -1;
    }
}
