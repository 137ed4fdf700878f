/*
 * Lists the place thematics stored in the local database, led by a "see all" row, and opens
 * PlacesFragment for the one tapped. Each onResume rebuilds the list; with the "refresh" argument
 * at 1, or on a pull-to-refresh, an AsyncTask first downloads thematic types, thematics and places
 * through three DataSynchronization calls. Each finished download reports to onTaskFinished, which
 * counts them and on the third calls onTaskCompleted to reload the list and stop the spinner.
 */
package com.norrato.smartappcity.places.fragments;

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
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.adapter.ThematicsPlacesAdapter;
import com.norrato.smartappcity.places.listener.ClickThematicListener;

import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class ThematicPlacesFragment extends Fragment implements
        ClickThematicListener, TaskProgressEvents, OnAsyncTaskListener,
        SwipeRefreshLayout.OnRefreshListener {


    private Context context;
    private View rootView;
    private RecyclerView rv_thematics;
    private AppCompatActivity activity;
    private ClickThematicListener mListenerClickThematic;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private SwipeRefreshLayout swipe_refresh;
    MyApplication app;
    TaskProgressEvents mListenerProgress;
    OnAsyncTaskListener mListenerRefresh;

    /**
     * Download callbacks received since the current refresh began; reset to 0 when an
     * UpdateDataTask is created and compared with TOTAL_REFRESH, which matches the three downloads
     * it starts.
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 3;
    /**
     * Value of the "refresh" argument; 1 makes loadElements download fresh data before listing,
     * and it stays 0 when no arguments are given.
     */
    int refresh_menu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The fragment is its own click, refresh, progress and swipe listener; these fields hold
        // it under each interface.
        mListenerClickThematic = this;
        app = (MyApplication) (getActivity()).getApplication();
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener=this;
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bus_stops, container,
                false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            refresh_menu =  bundle.getInt("refresh", 0);
        }

        this.rootView = rootView;

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("TematicasLugares", null);

        // Runs on every resume, so returning here rebuilds the list, and with refresh_menu at 1
        // starts another download.
        loadElements();
    }


    private void loadElements() {
        rv_thematics = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_thematics.setBackgroundColor(context.getResources().getColor(R.color.gris_button));

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener );

        if(refresh_menu ==1){

            // Calling the listener directly starts the download but does not make
            // SwipeRefreshLayout show its spinner.
            onRefreshListener.onRefresh();

            // Posted so the spinner is turned on from the view's message queue; onTaskCompleted
            // turns it off.
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });

        }else {
            loadThematics();
        }


    }


    private void loadThematics() {
        // Reads thematics of type "type_place_thematic" for the controller type and menu entry
        // currently held in MyApplication's static fields.
        ArrayList<Thematic> out_thematics = MyApplication.db.getThematicsByControllerType(
                MyApplication.controller_type_selected,
                MyApplication.application_menu_entry_selected,
                "type_place_thematic");

        // The synthetic row with id "-1" is inserted at position 0 so "see all" is always first;
        // clickThematicPlace maps that id to the all-thematics title.
        Thematic all_thematics = new Thematic("-1", context.getString(R.string.thematics_see_all));

        out_thematics.add(0, all_thematics);

        rv_thematics.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_thematics.setLayoutManager(mLayoutManager);

        if (out_thematics.size() > 0) {
            Methods.hideNoInfo(context, rootView);

            rv_thematics.setItemAnimator(new FadeInAnimator());
            ThematicsPlacesAdapter adapter = new ThematicsPlacesAdapter(
                    context, R.layout.item_thematic_place, out_thematics, mListenerClickThematic);

            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(
                    adapter);

            ScaleInAnimationAdapter animatedAdapter = new ScaleInAnimationAdapter(
                    alphaAdapter);


            // The fade-in and scale-in wrappers animate each row only the first time it appears,
            // with an overshoot on the scale.
            animatedAdapter.setFirstOnly(true);
            animatedAdapter.setInterpolator(new OvershootInterpolator());


            rv_thematics.setAdapter(animatedAdapter);
        } else {

            rv_thematics.setAdapter(null);

            Methods.showNoInfo(context, rootView, 1);
        }

    }


    @Override
    public void clickThematicPlace(String id, String title) {

        // "-1" is the id of the see-all row; its title is swapped so the toolbar shows the
        // all-thematics label rather than the row text.
        if(id.equalsIgnoreCase("-1")){

            title = context.getString(R.string.thematics_all);
        }

        PlacesFragment fragment = new PlacesFragment();

        Bundle args = new Bundle();
        args.putString("id_thematic", id);
        args.putString("title_thematic", title);
        args.putString("fragment_back",
                "thematics_places");
        fragment.setArguments(args);

        TextView toolbar_title = (TextView) this.activity
                .findViewById(R.id.toolbar_title);

        // The current toolbar title is saved into both static back fields before it is overwritten
        // with the thematic title below.
        MyApplication.TAG_FRAGMENT_BACK_SUBMENU = toolbar_title
                .getText().toString();

        MyApplication.TAG_FRAGMENT_BACK_NAME = toolbar_title
                .getText().toString();

        toolbar_title.setText(title.toUpperCase(Locale
                .getDefault()));

        this.activity
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, "places")
                .commitAllowingStateLoss();
    }



    @Override
    public void onRefresh() {

        UpdateDataTask mUpdateDataTask = new UpdateDataTask();

        mUpdateDataTask.execute();

    }

    private void downLoadThematics() {
        DataSynchronization mDataSynchronization = new DataSynchronization(
                app, mListenerRefresh, "get_thematics");
        mDataSynchronization.getThematics();
    }

    private void downLoadThematicsTypes() {
        DataSynchronization mDataSynchronization = new DataSynchronization(
                app, mListenerRefresh, "get_thematics_types");
        mDataSynchronization.getThematicsTypes();
    }

    private void downLoadPlaces() {
        DataSynchronization mDataSynchronization = new DataSynchronization(
                app, mListenerRefresh, "get_places");
        mDataSynchronization.getPlaces();
    }

    @Override
    public void onTaskFinished(String error_code, String task_type) {

        // When MyApplication flags a required update, the count is not advanced and the
        // forced-update dialog is shown instead.
        if(!MyApplication.hayQueActualizarApp) {
            count_refresh++;

            // Only the third callback of a refresh triggers the reload; starting from 0, the
            // callbacks take the count to 1, 2 and then 3.
            if (count_refresh == TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }
        }else{
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }

    }

    /**
     * Reloads from the database the downloads just filled, then hides the spinner started by the
     * swipe or the posted setRefreshing.
     */
    @Override
    public void onTaskCompleted() {

        loadThematics();


        swipe_refresh.setRefreshing(false);

    }

    @Override
    public void onProgressUpdate(int progress, String title_progress) {

    }


    /**
     * Runs the three downloads one after another on a background thread; its result is always null
     * and onPostExecute adds nothing.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
            // Resetting here, before execute(), makes each refresh count its callbacks from 0.
            count_refresh=0;
        }

        @Override
        protected String doInBackground(Void... params) {

            downLoadThematicsTypes();

            downLoadThematics();

            downLoadPlaces();


            return null;
        }

        @Override
        protected void onPostExecute(String error_code) {
            super.onPostExecute(error_code);


        }
    }
}
