/*
 * Shows the stored wifi zones in a swipe-to-refresh list and can download fresh data first. Each
 * resume rebuilds the list. With refresh set to 1 in the arguments, UpdateDataTask runs
 * DataSynchronization in the background; onTaskFinished counts finished downloads, and once
 * TOTAL_REFRESH is reached, onTaskCompleted reloads the list through LoadWifiZonesTask. Otherwise
 * the list is read straight from the database. Tapping a zone replaces the activity's container
 * with a map page for that zone.
 */
package com.norrato.smartappcity.wifi_zones.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.wifi_zones.adapter.WifiZonesListAdapter;
import com.norrato.smartappcity.wifi_zones.listener.WifiZoneListener;
import com.norrato.smartappcity.wifi_zones.models.WifiZone;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class WifiZonesFragment extends Fragment implements WifiZoneListener, TaskProgressEvents,
        OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private View rootView;
    private AppCompatActivity activity;
    MyApplication app;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private RecyclerView rv_wifi_zones;
    private SwipeRefreshLayout swipe_refresh;
    private WifiZoneListener mListener;
    /**
     * Reset by each new UpdateDataTask and compared with TOTAL_REFRESH; with one download, the
     * first finished task completes the refresh (0 becomes 1, which equals 1).
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 1;
    int refresh_menu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        // The fragment is its own list, download, progress and refresh listener; these fields hold
        // this so tasks and adapters can call back into it.
        mListener = this;
        app = (MyApplication) getActivity().getApplication();
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle extras = getArguments();
        if (extras != null) {
            // Only the value 1 triggers a download; a missing key or any other value loads the
            // stored list.
            refresh_menu = extras.getInt("refresh", 0);
        }

        rootView = v;

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this page repeats the download when refresh is 1,
        // or re-reads the database otherwise.
        loadElements();
    }


    /** Method for display the basic elements*/
    private void loadElements() {
        // Ids come from the fragment_bus_stops layout inflated in onCreateView.
        rv_wifi_zones = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_wifi_zones.setBackgroundColor(context.getResources().getColor(R.color.gris_button));

        rv_wifi_zones.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_wifi_zones.setLayoutManager(llm);

        // SwipeRefreshLayout
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // If the list should be updated
        if (refresh_menu == 1) {
            // Takes the same path as a swipe; the spinner is switched on in a runnable posted to
            // the view so it shows once the layout is ready.
            onRefreshListener.onRefresh();

            swipe_refresh.post(new Runnable() {
                                   @Override public void run() {
                                       swipe_refresh.setRefreshing(true);
                                   }
                               }
            );
            // Otherwise load the stored list
        } else {
            new LoadWifiZonesTask().execute();
        }
    }


    /** Method for load the wifi zones */
    private void loadWifiZones() {
        // Reads the list on the calling thread through MyApplication.db; unlike LoadWifiZonesTask,
        // it does not hide a no-info view shown earlier.
        ArrayList<WifiZone> wifi_zones = MyApplication.db.getWifiZones();

        if (wifi_zones.size() > 0) {
            // animation adapter
            rv_wifi_zones.setItemAnimator(new FadeInAnimator());

            WifiZonesListAdapter adapter = new WifiZonesListAdapter(context, R.layout
                    .item_wifi_zone, wifi_zones, mListener);
            // Wraps the zone adapter for alpha and then scale entry animations; setFirstOnly
            // limits them to the first time each row appears.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_wifi_zones.setAdapter(scaleAdapter);
        } else {
            rv_wifi_zones.setAdapter(null);

            Methods.showNoInfo(context, rootView, 1);
        }
    }


    /** Listener for clicks on wifi zones */
    @Override
    public void clickLocation(String id_wifi_zone) {
        IndividualMapFragment map = new IndividualMapFragment();
        // Writes the zone id and the wifi zone position type into this fragment's own arguments
        // before handing them to the map page, so the fragment must have been created with
        // arguments.
        Bundle bundle = getArguments();
        bundle.putString("id_element", id_wifi_zone);
        bundle.putString("type_element","type_wifi_zone_position");
        map.setArguments(bundle);
        // The map replaces the whole activity container, not a tab page; commitAllowingStateLoss
        // lets the transaction proceed even after state has been saved.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, map, "individual_map")
                .commitAllowingStateLoss();
    }

    // onRefresh for SwipeRefresh
    @Override
    public void onRefresh() {
        new UpdateDataTask().execute();
    }


    /** Method to update data. */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        public UpdateDataTask() {
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Starts the synchronization with this fragment as its listener; onPostExecute adds
            // nothing, so the list is refreshed only from the listener callbacks.
            downLoadWifiZones();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    private void downLoadWifiZones() {
        new DataSynchronization(app, mListenerRefresh, "get_wifi_zones")
                .getWifiZones();
    }

    // Add a counter to know how many elements have finished updating and update the
    // display when all have been finished
    @Override
    public void onTaskFinished(String nameFile, String date_synchronization) {
        // When MyApplication.hayQueActualizarApp is set, the forced update dialog is shown instead
        // and the counter is not advanced, so the list is not reloaded and the spinner keeps
        // running.
        if (!MyApplication.hayQueActualizarApp) {
            count_refresh = count_refresh + 1;

            if (count_refresh == TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    // Reload the wifi zones list and stop the refresh indicator
    @Override
    public void onTaskCompleted() {
        new LoadWifiZonesTask().execute();

        // The spinner stops as soon as the reload task starts, not when it finishes.
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void onProgressUpdate(int percent, String nameFile) {

    }


    /** Method to load wifi zones in background */
    public class LoadWifiZonesTask extends AsyncTask<Void, Integer, String> {
        ArrayList<WifiZone> wifi_zones;

        @Override
        protected String doInBackground(Void... arg0) {
            // Reads through DatabaseHelper.getHelper off the main thread; onPostExecute then runs
            // on the main thread and builds the adapter from this result.
            wifi_zones = DatabaseHelper.getHelper(context).getWifiZones();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (wifi_zones.size() > 0) {
                // Hides the no-info view that an earlier empty load may have left.
                Methods.hideNoInfo(context, rootView);

                // animation adapter
                rv_wifi_zones.setItemAnimator(new FadeInAnimator());

                WifiZonesListAdapter adapter = new WifiZonesListAdapter(context,
                        R.layout.item_wifi_zone, wifi_zones, mListener);
                AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
                ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                scaleAdapter.setFirstOnly(true);
                scaleAdapter.setInterpolator(new OvershootInterpolator());
                rv_wifi_zones.setAdapter(scaleAdapter);
            } else {
                rv_wifi_zones.setAdapter(null);

                Methods.showNoInfo(context, rootView, 1);
            }
        }
    }
}
