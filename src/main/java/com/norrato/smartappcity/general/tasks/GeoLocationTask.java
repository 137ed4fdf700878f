package com.norrato.smartappcity.general.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.List;
import java.util.Locale;

/**
 * Looks up a street address for the last known location and stores it in
 * MyApplication.mLastAddress.
 */
public class GeoLocationTask extends AsyncTask<Void, Void, Void> {

    private AppCompatActivity activity;
    private Context mContext;
    private Geocoder geocoder;
    private String address = "";
    /**
     * The location is captured when the task is built and read again from the static field when
     * doInBackground starts, so the check and the lookup use the same value.
     */
    Location location = MyApplication.mLastLocation;

    public GeoLocationTask(AppCompatActivity activity) {
        this.activity = activity;
        this.mContext = activity.getApplicationContext();
        // Instancia el Geocoder
        geocoder = new Geocoder(mContext, Locale.getDefault());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        location = MyApplication.mLastLocation;
        if (location != null) {
            try {
                List< Address > addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
                // Only the first of up to five results is used; an empty list throws, the
                // exception is caught, and the address stays empty.
                Address d = addresses.get(0);
                address = d.getAddressLine(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // Runs even when the lookup failed, and then overwrites mLastAddress with "".
        MyApplication.mLastAddress = address;
    }
}
