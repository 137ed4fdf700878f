/*
 * Holds one procession's details with its route points, polylines and media, and turns its text
 * timestamps into display strings and time checks. startDate and finishDate are read as
 * "yyyy-MM-dd HH:mm:ss" in GMT. getDate and getHora format the start for display, while isStarted
 * and isFinished compare the start or finish with the current time. Each helper builds its own
 * SimpleDateFormat on every call. A parse failure is printed and turned into null, 0 or false
 * rather than thrown.
 */
package com.norrato.smartappcity.semana_santa.models.Procession;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Procession {

    public String id;
    public boolean live;
    public String organizers;
    public String title;
    public String description;
    /**
     * Both dates are text in "yyyy-MM-dd HH:mm:ss" read as GMT. startDate feeds getDate, getHora
     * and isStarted, while finishDate feeds only isFinished.
     */
    public String startDate;
    public String finishDate;
    public String link;
    public String url_image;
    public ArrayList<ProcessionPoint> points;
    public ArrayList<ProcessionPoint> lives;
    public ArrayList<ProcessionPolyline> polylines;
    public ArrayList<ProcessionMultimedia> multimedia;
    public boolean visible;

    public Procession(String id, boolean live, String organizers, String title, String description, String startDate, String finishDate, String link, String url_image, ArrayList<ProcessionPoint> points, ArrayList<ProcessionPoint> lives, ArrayList<ProcessionPolyline> polylines, ArrayList<ProcessionMultimedia> multimedia, boolean visible) {
        this.id = id;
        this.live = live;
        this.organizers = organizers;
        this.title = title;
        this.description = description;
        this.startDate = startDate;
        this.finishDate = finishDate;
        this.link = link;
        this.url_image = url_image;
        this.points = points;
        this.lives = lives;
        this.polylines = polylines;
        this.multimedia = multimedia;
        this.visible = visible;
    }

    /**
     * Returns null when startDate is empty or does not parse. Otherwise it returns the start
     * instant formatted by DateUtils, with its first character upper-cased.
     */
    public String getDate(Context context) {
        String string = null;
        if (!TextUtils.isEmpty(startDate)) {
            SimpleDateFormat inFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            inFormatter.setTimeZone(TimeZone.getTimeZone("GMT0"));
            Date date = null;
            try {
                date = inFormatter.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                // DateUtils flags: weekday, date and time
                string = DateUtils.formatDateTime(context, date.getTime(), 262163);
                // Upper-cases only the first character, so a result that starts with a lowercase
                // weekday name begins with a capital.
                string = string.substring(0, 1).toUpperCase() + string.substring(1);
            }
        }
        return string;
    }

    /**
     * Returns the start time as HH:mm, or null when startDate is empty or cannot be parsed.
     */
    public String getHora() {
        String string = null;
        if (!TextUtils.isEmpty(startDate)) {
            SimpleDateFormat inFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            inFormatter.setTimeZone(TimeZone.getTimeZone("GMT0"));
            Date date = null;
            try {
                date = inFormatter.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                // No time zone is set on this formatter, so the GMT instant shifts to the device's
                // default zone. For example, 18:30:00 in startDate reads "20:30" on a device two
                // hours ahead of GMT.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                string = sdf.format(date.getTime());
            }
        }
        return string;
    }

    /**
     * Parses the given text, not startDate, as "yyyy-MM-dd HH:mm" in GMT and returns epoch
     * milliseconds, or 0 when parsing fails.
     */
    public long getTimeMillis(String date) {
        SimpleDateFormat inFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        inFormatter.setTimeZone(TimeZone.getTimeZone("GMT0"));
        long time;
        try {
            // parse(String) need not consume the whole text, so a value with trailing ":ss"
            // seconds still parses, and the seconds are ignored.
            time = inFormatter.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            time = 0L;
        }
        return time;
    }

    /**
     * True only when now is strictly after the start, at whole-second precision. An empty
     * startDate or a parse failure gives false.
     */
    public static boolean isStarted(Procession procession) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
        if (!TextUtils.isEmpty(procession.startDate)) {
            Date date = null;
            Date currentDate = null;
            // Formatting now and parsing it back drops the milliseconds. At the exact start second
            // the difference is therefore 0, and the result is still false.
            String dateString = dateFormat.format(cal.getTime());
            try {
                date = dateFormat.parse(procession.startDate);
                currentDate = dateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date == null || currentDate == null) {
                return false;
            }
            return (currentDate.getTime() - date.getTime()) > 0;
        }
        return false;
    }

    /**
     * True only when the finish lies strictly before now. An empty finishDate or a parse failure
     * gives false, so a procession with no finish never counts as finished.
     */
    public static boolean isFinished(Procession procession) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
        if (!TextUtils.isEmpty(procession.finishDate)) {
            Date date = null;
            Date currentDate = null;
            String dateString = dateFormat.format(cal.getTime());
            try {
                date = dateFormat.parse(procession.finishDate);
                currentDate = dateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date == null || currentDate == null) {
                return false;
            }
            // A finish equal to the current second gives 0 and so false, while one second earlier
            // gives -1000 and true.
            return (date.getTime() - currentDate.getTime()) < 0;
        }
        return false;
    }
}
