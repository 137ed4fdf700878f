/*
 * Fetches one pharmacy by id in the background, attaches its next schedule and delivers it to an
 * OnPharmacyLoadedListener on the main thread. The two database reads must run in this order,
 * because the schedule lookup takes the pharmacy object the first read loaded.
 */
package com.norrato.smartappcity.pharmacies.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.pharmacies.listeners.OnPharmacyLoadedListener;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;

public class LoadPharmacyScheduleTask extends AsyncTask<Void, Void, Pharmacy> {

    private Context mContext;
    private OnPharmacyLoadedListener mListener;
    private String idPharmacy;

    public LoadPharmacyScheduleTask(Context context, OnPharmacyLoadedListener listener, String idPharmacy) {
        mContext = context;
        mListener = listener;
        this.idPharmacy = idPharmacy;
    }

    @Override
    protected Pharmacy doInBackground(Void... params) {
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(mContext);
        Pharmacy pharmacy = databaseHelper.getPharmacyById(idPharmacy);
        // An unknown id yields null, which skips the schedule lookup and is passed to the listener
        // as is.
        if(pharmacy != null){
            pharmacy.setNextSchedule(databaseHelper.getNextPharmacySchedulesByPharmacyId(pharmacy));
        }
        return pharmacy;
    }

    @Override
    protected void onPostExecute(Pharmacy pharmacy) {
        super.onPostExecute(pharmacy);
        // AsyncTask skips this call once the task is cancelled.
        mListener.onTaskFinished(pharmacy);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
