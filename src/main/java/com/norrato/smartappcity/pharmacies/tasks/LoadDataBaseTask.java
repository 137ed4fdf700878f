/*
 * Loads pharmacies from the local database off the main thread and hands the array to an
 * OnPharmaciesLoadedListener on the main thread. The constructor flags choose the query. The
 * favorites flag wins over everything else. Otherwise the open-only flag and an optional search
 * string passed to execute() filter the list.
 */
package com.norrato.smartappcity.pharmacies.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.pharmacies.listeners.OnPharmaciesLoadedListener;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;

public class LoadDataBaseTask extends AsyncTask<String, Void, Pharmacy[]> {

    private Context mContext;
    private OnPharmaciesLoadedListener mListener;
    private boolean onlyOpen;
    private boolean show_favorites;

    public LoadDataBaseTask(Context context, OnPharmaciesLoadedListener listener,boolean onlyOpen,boolean show_favorites) {
        mContext = context;
        mListener = listener;
        this.onlyOpen = onlyOpen;
        this.show_favorites = show_favorites;
    }

    @Override
    protected Pharmacy[] doInBackground(String... params) {
        // A missing, null or empty first argument all become a null query, so callers need not
        // tell these cases apart.
        String query = null;
        if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
            query = params[0];
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getHelper(mContext);
        if(show_favorites){
            return databaseHelper.getPharmacyFavorite();
        }else{
            return databaseHelper.getPharmacies(onlyOpen,query);
        }
    }

    @Override
    protected void onPostExecute(Pharmacy[] pharmacys) {
        super.onPostExecute(pharmacys);
        // The listener gets whatever the helper returned. AsyncTask skips this method once the
        // task is cancelled, so a cancelled load notifies no one.
        mListener.onTaskFinished(pharmacys);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
