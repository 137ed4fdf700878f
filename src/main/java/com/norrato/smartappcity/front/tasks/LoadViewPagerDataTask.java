/*
 * Runs a background load for one pager row and hands the result to an
 * OnViewPagerDataLoadedListener on the main thread, together with the row position and ViewHolder
 * given at construction, so the listener knows which item the list belongs to. The background step
 * pauses one second and yields an empty list.
 */
package com.norrato.smartappcity.front.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.norrato.smartappcity.front.adapter.HighLightFrontAdapter;
import com.norrato.smartappcity.front.listener.OnViewPagerDataLoadedListener;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;

import java.util.ArrayList;

public class LoadViewPagerDataTask extends AsyncTask<Void, Void, ArrayList<ApplicationMenuEntry>> {

    private Context mContext;
    private OnViewPagerDataLoadedListener mListener;
    private int position;
    private HighLightFrontAdapter.ViewHolder viewHolder;


    public LoadViewPagerDataTask(Context context, OnViewPagerDataLoadedListener listener, HighLightFrontAdapter.ViewHolder viewHolder, int position){
        this.mContext = context;
        this.mListener = listener;
        this.position = position;
        this.viewHolder = viewHolder;
    }


    @Override
    protected ArrayList<ApplicationMenuEntry> doInBackground(Void... params){

        ArrayList<ApplicationMenuEntry> menu_entries = new ArrayList<>();

        try {

            Thread.sleep(1000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return menu_entries;

    }

    @Override
    protected void onPostExecute(ArrayList<ApplicationMenuEntry> menu_entries){
        super.onPostExecute(menu_entries);

        // Pasar la lista menu entries resultante a los observadores de la tarea
        mListener.onTaskFinished(position, viewHolder, menu_entries);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
