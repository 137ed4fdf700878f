/*
 * Holds one chart point: a value string and its timestamp string, plus the hour of that timestamp,
 * worked out once in the constructor so charts can read it as a float. The setters change each
 * field on its own, so setting time later does not recompute timeFloatValue.
 */
package com.norrato.smartappcity.sensors_green_tic.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SensorDataChart
{
    private String dbValue;
    private String time;
    private float timeFloatValue; /* La hora, en números. ejm: Las 17:00 es 17 */

    public SensorDataChart(String dbValue, String time)
    {
        this.dbValue = dbValue;
        this.time = time;


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT0"));

        Date date = null;

        try
        {
            date = format.parse(time);

            if (date != null)
            {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                // The text was read as GMT, but Calendar.getInstance() uses the device zone, so
                // the hour is local: 17:00:00 gives 19 on a UTC+2 device, and minutes are dropped.
                timeFloatValue = cal.get(Calendar.HOUR_OF_DAY);
            }
            else
            {
                timeFloatValue = 0.0f;
            }

        } catch (ParseException e)
        {
            e.printStackTrace();
            // Unparseable text leaves the point at hour 0, the same as midnight.
            timeFloatValue = 0.0f;
        }
    }

    public String getDbValue() {
        return dbValue;
    }

    public void setDbValue(String dbValue) {
        this.dbValue = dbValue;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getTimeFloatValue() {
        return timeFloatValue;
    }

    public void setTimeFloatValue(float timeFloatValue) {
        this.timeFloatValue = timeFloatValue;
    }
}
