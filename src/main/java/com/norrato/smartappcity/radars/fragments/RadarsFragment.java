/*
 * Shows the radars stored in the local database in a swipe-to-refresh list, and opens a map view
 * when a radar is tapped. Each resume wires up the list. If the "refresh" argument is 1, radar
 * data is downloaded first; otherwise the list is read straight from the database. A pull, or that
 * argument, starts UpdateDataTask, which asks DataSynchronization for radars and is answered
 * through onTaskFinished. When the expected number of tasks has finished, onTaskCompleted reloads
 * the list from the database and stops the spinner.
 */
package com.norrato.smartappcity.radars.fragments;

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
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.radars.adapter.RadarsAdapter;
import com.norrato.smartappcity.radars.listeners.ClickRadarListener;
import com.norrato.smartappcity.radars.models.Radar;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class RadarsFragment extends Fragment implements ClickRadarListener, TaskProgressEvents, OnAsyncTaskListener,
        SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private AppCompatActivity activity;

    private ClickRadarListener mListenerClick;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Counts the download tasks that have finished in the current refresh. It is reset to 0
     * whenever an UpdateDataTask is constructed.
     */
    int count_refresh=0;
    /**
     * The number of finished tasks that completes a refresh. With a value of 1, the first
     * onTaskFinished call that is not a forced update ends the refresh.
     */
    final int TOTAL_REFRESH=1;

    MyApplication app;
    /**
     * Taken from the "refresh" argument. A value of 1 means download before showing. Any other
     * value shows the database contents, including the default 0 when there are no arguments.
     */
    int refresh_menu;
    private SwipeRefreshLayout swipe_refresh;
    private View rootView;
    private RecyclerView rv_radars;

    public RadarsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();

        mListenerClick = this;
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
        context=getActivity().getApplicationContext();
        activity=(AppCompatActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle args = getArguments();
        if(args!=null) {
            refresh_menu = args.getInt("refresh", 0);
        }

        rootView=view;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("Radares", null);
        // Runs on every resume, so the list is rebuilt each time, and a download starts again
        // whenever refresh_menu is 1.
        loadElements();
    }

    private void loadElements() {
        rv_radars = rootView.findViewById(R.id.rv_bus_stops);
        rv_radars.setBackgroundColor(context.getResources().getColor(R.color.gris_button));

        swipe_refresh=rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        if(refresh_menu==1) {
            // Starts the download first. The spinner is switched on through post, so the call runs
            // later from the view's message queue, after the current layout work.
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            loadRadars();
        }
    }

    private void loadRadars() {
        ArrayList<Radar> radars = MyApplication.db.getRadars();
        rv_radars.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_radars.setLayoutManager(llm);

        // An empty result shows the no-info view and removes the adapter, so no stale rows stay on
        // screen.
        if (radars.size() > 0) {
            Methods.hideNoInfo(context,rootView);

            rv_radars.setItemAnimator(new FadeInAnimator());
            RadarsAdapter eventosAdapter = new RadarsAdapter(context, R.layout.item_radars, radars,
                    mListenerClick);
            // The row adapter is wrapped twice, alpha inside scale, so rows fade and scale in.
            // setFirstOnly(true) limits that animation to the first time each position appears.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(eventosAdapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_radars.setAdapter(scaleAdapter);
        } else {
            Methods.showNoInfo(context,rootView,1);
            rv_radars.setAdapter(null);
        }
    }

    @Override
    public void clickRadar(String id) {
        IndividualMapFragment frag= new IndividualMapFragment();

        // If this fragment has arguments, that same Bundle, still holding its "refresh" entry,
        // receives the two extra keys and becomes the map fragment's arguments. Otherwise a new
        // Bundle is created.
        Bundle args=getArguments();
        if(args==null) {
            args=new Bundle();
        }
        args.putString("id_element",id);
        args.putString("type_element","type_radar");
        frag.setArguments(args);

        // Replaces the contents of R.id.container with the map fragment under the tag
        // "individual_map". commitAllowingStateLoss lets the transaction go ahead even after the
        // activity has saved its state.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, "individual_map")
                .commitAllowingStateLoss();
    }

    @Override
    public void onRefresh() {
        // Creates a new task for each refresh. Its constructor clears count_refresh on the calling
        // thread before the background work begins.
        new UpdateDataTask().execute();
    }

    private void downLoadRadars() {
        new DataSynchronization(app,mListenerRefresh,"get_radars").getRadars();
    }

    @Override
    public void onTaskFinished(String task_name, String response) {
        // When the app must be updated, a forced-update dialog is shown and the counter is left
        // unchanged. onTaskCompleted is then not called, so the list and the spinner stay as they
        // are.
        if(!MyApplication.hayQueActualizarApp) {
            count_refresh=count_refresh+1;
            if(count_refresh==TOTAL_REFRESH)
                mListenerProgress.onTaskCompleted();
        } else
            MyApplication.showDialogForcedUpdateApp(activity,context);
    }

    @Override
    public void onProgressUpdate(int progress, String tag) { }

    @Override
    public void onTaskCompleted() {
        // Called once count_refresh reaches TOTAL_REFRESH. It relies on loadElements having
        // already looked up rv_radars and swipe_refresh.
        loadRadars();
        swipe_refresh.setRefreshing(false);
    }

    class UpdateDataTask extends AsyncTask<Void,Integer,String> {

        public UpdateDataTask() {
            count_refresh=0;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Only starts the download. The result arrives later through onTaskFinished, and this
            // method itself returns null.
            downLoadRadars();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
