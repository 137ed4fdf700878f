/*
 * Shows gas stations from the local database in a RecyclerView inside a SwipeRefreshLayout, and
 * lets the user open a station on a map or toggle it as a favourite. Each resume reloads the list,
 * or starts a download when the "refresh" argument is 1. A swipe or that argument runs
 * UpdateDataTask, which starts two downloads. Each download reports to onTaskFinished, which
 * lowers count_refresh. When the count reaches zero, onTaskCompleted reloads the list from the
 * database. Loading goes through loadGasStations when id_gas_type is empty, otherwise through
 * loadGasStationsMoney.
 */
package com.norrato.smartappcity.gas_stations.fragments;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.gas_stations.adapter.GasStationsAdapter;
import com.norrato.smartappcity.gas_stations.listener.ClickGasStationListener;
import com.norrato.smartappcity.gas_stations.models.GasStation;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.MySwipeRefreshListener;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * The fragment passes itself as its own click, refresh and progress listener, so the adapter,
 * DataSynchronization and the swipe layout all call back into this one instance.
 */
public class GasStationsFragment extends Fragment implements ClickGasStationListener, TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private AppCompatActivity activity;
    private LinearLayoutManager layoutManager;
    /* default */ MenuItem menu_more;
    /* default */ MenuItem menu_edit;
    /* default */ ScaleInAnimationAdapter scaleAdapter;

    private ClickGasStationListener mListenerClick;
    /**
     * Handed to each DataSynchronization, so that finished downloads call onTaskFinished here.
     */
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private MySwipeRefreshListener mySwipeRefreshListener;

    /* default */ int refresh_menu;
    /**
     * Counts the downloads of all pending refreshes that have not reported back yet. TOTAL_REFRESH must
     * equal the number of downloads UpdateDataTask starts, which is two.
     */
    int count_refresh = 0;
    /* default */ final int TOTAL_REFRESH = 2;
    /**
     * An empty value selects loadGasStations; any other value is passed to getGasStationsMoney.
     * The field is public, so callers must set it before onResume for it to take effect on the
     * first load.
     */
    public String id_gas_type = "";
    /**
     * When true, only favourites are listed, any search query is ignored and the options menu is
     * switched off.
     */
    private boolean show_favorites;
    private View rootView;
    private SwipeRefreshLayout swipe_refresh;

    MyApplication app;
    private RecyclerView rv_gas_stations;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host activity's Application to be MyApplication.
        app = (MyApplication)getActivity().getApplication();

        mListenerClick = this;
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;

        this.context = getActivity().getApplicationContext();
        this.activity = (AppCompatActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle bundle = getArguments();

        if(bundle != null) {
            // A value of 1 makes loadElements start a download instead of reading the database
            // straight away.
            refresh_menu = bundle.getInt("refresh", 0);
            // If a callback is supplied, swipe gestures go to it instead of to this fragment's
            // onRefresh.
            mySwipeRefreshListener = bundle.getParcelable("callback");

            show_favorites = bundle.getBoolean("show_favorites", false);
        }

        rootView = v;
        rv_gas_stations = rootView.findViewById(R.id.rv_bus_stops);

        swipe_refresh = rootView.findViewById(R.id.swipe_refresh);

        setHasOptionsMenu(!show_favorites);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("Gasolineras", null);

        // Runs on every resume, so returning to this fragment always re-reads the database and
        // picks up favourite changes.
        loadElements();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadElements() {
        rv_gas_stations.setBackgroundColor(context.
                getResources().getColor(R.color.gris_button));

        if(mySwipeRefreshListener == null) {
            swipe_refresh.setOnRefreshListener(onRefreshListener);
        }
        else {
            swipe_refresh.setOnRefreshListener(mySwipeRefreshListener);
        }

        // A forced refresh starts the downloads, and the list is filled only when they report
        // back. The spinner call is posted to the view's queue so that it runs once the layout is
        // attached.
        if(refresh_menu == 1) {
            onRefreshListener.onRefresh();

            swipe_refresh.post(new Runnable() {
                @Override public void run() { swipe_refresh.setRefreshing(true); } });
        }
        else {
            if(id_gas_type.equalsIgnoreCase("")) {
                loadGasStations();
            }
            else {
                loadGasStationsMoney(null, id_gas_type);
            }
        }
    }


    public void loadGasStations() {
        loadGasStations(null);
    }

    /**
     * A null query lists every station. A non-null query searches and logs a statistics event with
     * the search text.
     */
    public void loadGasStations(String query) {
        GasStation[] gas_stations;

        if(show_favorites) {
            gas_stations = MyApplication.db.getGasStationsFavorites();
        }
        else {
            if(query != null) {
                gas_stations = MyApplication.db.getGasStations(query);

                Bundle bundle = new Bundle();
                bundle.putString("texto_busqueda", query);
                Methods.sendStatistics("Gasolineras_search", bundle);
            }
            else {
                gas_stations = MyApplication.db.getGasStations();
            }
        }

        // The layout manager is rebuilt on each load. The scroll listener is removed before it is
        // added so that repeated loads do not stack duplicate listeners.
        rv_gas_stations.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_gas_stations.setLayoutManager(layoutManager);
        rv_gas_stations.removeOnScrollListener(onScrollListener);
        rv_gas_stations.addOnScrollListener(onScrollListener);

        // An empty result clears the adapter and shows the no-info view instead of leaving stale
        // rows.
        if(gas_stations.length > 0) {
            Methods.hideNoInfo(context, rootView);

            rv_gas_stations.setItemAnimator(new FadeInAnimator());
            GasStationsAdapter gasStationsAdapter = new GasStationsAdapter(context,
                    R.layout.item_gas_station, gas_stations, mListenerClick, false);

            // The adapter is wrapped first for fading and then for scaling. With
            // setFirstOnly(true), a row animates only the first time it appears, not on every
            // rebind while scrolling.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(gasStationsAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_gas_stations.setAdapter(scaleAdapter);

            Methods.hideNoInfo(context, rootView);
        }
        else {
            rv_gas_stations.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }

        // Stops the spinner on both paths, which also ends a refresh started from loadElements.
        swipe_refresh.setRefreshing(false);
    }

    /**
     * The parameter shadows the id_gas_type field. Unlike loadGasStations, this method ignores
     * show_favorites and passes true as the adapter's last argument.
     */
    public void loadGasStationsMoney(String query, String id_gas_type) {
        GasStation[] gas_stations;

            if(query != null) {
                gas_stations = MyApplication.db.getGasStationsMoney(query, id_gas_type);

                Bundle bundle = new Bundle();
                bundle.putString("texto_busqueda", query);
                Methods.sendStatistics("Gasolineras_search", bundle);
            }
            else {
                gas_stations = MyApplication.db.getGasStationsMoney(id_gas_type);
            }

        rv_gas_stations.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_gas_stations.setLayoutManager(layoutManager);
        rv_gas_stations.removeOnScrollListener(onScrollListener);
        rv_gas_stations.addOnScrollListener(onScrollListener);

        if(gas_stations.length > 0) {
            rv_gas_stations.setItemAnimator(new FadeInAnimator());
            GasStationsAdapter gasStationsAdapter = new GasStationsAdapter(context,
                    R.layout.item_gas_station, gas_stations, mListenerClick, true);

            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(gasStationsAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_gas_stations.setAdapter(scaleAdapter);

            Methods.hideNoInfo(context
                    , rootView);
        }
        else {
            rv_gas_stations.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }

        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void clickGasStation(String id_gas_station) {
        IndividualMapFragment individual_map_fragment = new IndividualMapFragment();
        Bundle bundle = getArguments();
        if(bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("id_element", id_gas_station);
        bundle.putString("type_element", "type_gas_station");

        individual_map_fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container,
                individual_map_fragment, "individual_map").commitAllowingStateLoss();
    }

    @Override
    public void clickGasStationFavorite(String id_gas_station, GasStationsAdapter.ViewHolder holder, int position) {
        // add/delete from db
        if(MyApplication.db.existeFavorite(id_gas_station, "GasStations")) {
            MyApplication.db.deleteFavorite(id_gas_station, "GasStations");
        }
        else {
            MyApplication.db.addFavorite(id_gas_station, "GasStations");

            // show snackbar
            Methods.showSnackBarFavorites((AppCompatActivity)getActivity());
        }

        // Update element
        scaleAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onRefresh() {
        // A new task is created on each refresh because an AsyncTask instance can be executed only
        // once.
        UpdateDataTask task = new UpdateDataTask();
        task.execute();
    }

    /**
     * Starts both downloads off the main thread. Their results arrive through onTaskFinished, not
     * through onPostExecute.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        /**
         * Each refresh adds its own two callbacks to those still pending from earlier refreshes.
         */
        UpdateDataTask() { count_refresh = count_refresh + TOTAL_REFRESH; }

        @Override
        protected String doInBackground(Void... unused) {
            downLoadGasStations();
            downLoadGasTypes();

            return null;
        }

        @Override
        protected void onPostExecute(String sResponse) {
            super.onPostExecute(sResponse);
        }
    }

    private void downLoadGasStations() {
        DataSynchronization dataSynchronization = new DataSynchronization(app,
                mListenerRefresh, "get_gas_stations");
        dataSynchronization.getGasStations();
    }

    private void downLoadGasTypes() {
        DataSynchronization dataSynchronization = new DataSynchronization(app,
                mListenerRefresh, "get_gas_types");
        dataSynchronization.getGasTypes();
    }

    @Override
    public void onTaskFinished(String result, String function) {
        // When a forced update is pending, the count is not lowered, so the list is not reloaded
        // and the update dialog is shown instead.
        if(!MyApplication.hayQueActualizarApp) {
            // Example: one refresh sets the count to 2, and the second report brings it to 0 and
            // triggers the reload. If two refreshes overlap, the count reaches 4, and the list
            // reloads only after all four reports.
            count_refresh = count_refresh - 1;

            // When all the download tasks have finished, the list is reloaded.
            if (count_refresh == 0) {
                mListenerProgress.onTaskCompleted();
            }
        }
        else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onProgressUpdate(int index, String function) { }

    @Override
    public void onTaskCompleted() {
        // Uses the same choice between the plain and the gas-type list as loadElements, so a
        // refresh keeps the current view.
        if(id_gas_type.equalsIgnoreCase("")) {
            loadGasStations();
        }
        else {
            loadGasStationsMoney(null, id_gas_type);
        }
    }

    // region LISTENERS SCROLLING
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Pull-to-refresh is enabled only while the first row is visible, so swiping down in
            // the middle of the list scrolls instead of refreshing.
            swipe_refresh.setEnabled(layoutManager.findFirstVisibleItemPosition() == 0);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };
}
