/*
 * Lists the user's saved favourite bus stops from the local database and turns a tap on a stop
 * into a live arrival-time lookup. Tapping a stop records a statistic, shows a progress dialog,
 * seeds static fields on TabsLineStopsFragment and starts a DataSynchronization request. Its reply
 * comes back through onTaskFinished, which shows either the time dialog or a no-data dialog. The
 * fragment also registers itself as the app-wide line-click listener, so a line tap opens that
 * line's stops screen, with a marker to return here. Adding or removing a favourite reloads the
 * list through onStopModified.
 */
package com.norrato.smartappcity.bus.fragments;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.adapter.BusStopsFavoriteAdapter;
import com.norrato.smartappcity.bus.listener.AddDeleteStopListener;
import com.norrato.smartappcity.bus.listener.ClickBusLineListener;
import com.norrato.smartappcity.bus.listener.ClickBusStopListener;
import com.norrato.smartappcity.bus.models.FavoriteBusStop;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class MyFavoritesStopsFragment extends Fragment implements ClickBusStopListener, OnAsyncTaskListener, AddDeleteStopListener,ClickBusLineListener {

    private AppCompatActivity activity;

    private RecyclerView rv_bus_stops;
    private SwipeRefreshLayout swipe_refresh;
    private View rootView;

    private Context context;
    private ClickBusStopListener mListener;
    /**
     * Passed to DataSynchronization so the request's result arrives in onTaskFinished.
     */
    OnAsyncTaskListener mListenerTask;

    private BusStopsFavoriteAdapter mAdapter;

    /**
     * Created on each stop tap and dismissed when the task finishes.
     */
    ProgressDialog progressDialog;

    /**
     * The last tapped line, colour and stop, kept so onTaskFinished can hand them to the time
     * dialog.
     */
    String code_line = "";
    String color_code = "";
    String code_stop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity().getApplicationContext();
        activity = (AppCompatActivity)getActivity();
        mListener = this;
        mListenerTask = this;
        // Registers this fragment as the app-wide line-click listener. The static field keeps this
        // instance until another one is assigned or this fragment is destroyed.
        MyApplication.mClickLineListener = this;
    }

    @Override
    public void onDestroy() {
        // Clears the static listener only if it still points here, so a newer fragment's
        // registration is left in place.
        if (MyApplication.mClickLineListener == this) {
            MyApplication.mClickLineListener = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle pasoBundle = getArguments();
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();

       // The list is rebuilt on every resume, so changes made on other screens show up when the
       // user returns here.
       loadElements();
    }

    private void loadElements(){
        rv_bus_stops = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is turned off; the list refreshes only through onResume and
        // onStopModified.
        swipe_refresh.setEnabled(false);

        rv_bus_stops.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_bus_stops.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_bus_stops.setLayoutManager(llm);

        loadBusStops();
    }

    private void loadBusStops() {

        ArrayList<FavoriteBusStop> busStopArray = MyApplication.db.getFavoritesBusStops();

        // An empty favourites list clears the adapter and shows the no-info view instead.
        if (busStopArray.size() > 0) {
            Methods.hideNoInfo(context, rootView);
            rv_bus_stops.setItemAnimator(new FadeInAnimator());

            // Holds mListener so that tapping a favourite row calls clickBusStop.
            mAdapter = new BusStopsFavoriteAdapter(context, R.layout.item_bus_favorite, busStopArray, mListener);

            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_bus_stops.setAdapter(scaleAdapter);
        } else {
            rv_bus_stops.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }


    }

    @Override
    public void clickBusStop(String code_line, String color_code, String code_stop) {

        // Statistics event with the line, the stop and a fixed origin value.
        Bundle bundle = new Bundle();
        bundle.putString("bus_line", code_line);
        bundle.putString("bus_stop", code_stop);
        bundle.putString("origin", "MiNube");
        Methods.sendStatistics("AutobusesParada", bundle);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(context.getString(R.string.retrieving_data));
        progressDialog.show();

        // Stored before the request starts, because the callback reads them back.
        this.code_line = code_line;
        this.color_code = color_code;
        this.code_stop = code_stop;
        TabsLineStopsFragment.timeThisLine = "-";
        TabsLineStopsFragment.code_line = code_line;
        // Reset before the request; unless it is set to true in the meantime, onTaskFinished falls
        // through to the no-data dialog.
        TabsLineStopsFragment.success = false;
        DataSynchronization asyncTask = new DataSynchronization((MyApplication) activity.getApplicationContext(), mListenerTask, "get_time_bus");
        // The action string "get_time_bus" comes back as onTaskFinished's action and selects the
        // switch branch there.
        asyncTask.getBusLineTimeStop(code_line,code_stop);


    }

    @Override public void onProgressUpdate(int percent, String message){}

    @Override
    public void onTaskFinished(String result, String action) {
        // Dismissal is wrapped so that an exception, for example from a dialog whose window is
        // gone, is only printed and does not stop the result from being handled.
        try{
            if(progressDialog!= null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // When the app is flagged as needing an update, the forced-update dialog replaces any
        // result handling.
        if (!MyApplication.hayQueActualizarApp) {

            // The current toolbar title is saved as the back-navigation name before a dialog or
            // screen change alters it.
            MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

            switch (action) {
                case "get_time_bus":
                    // TabsLineStopsFragment's static activity is set before either dialog is
                    // built.
                    TabsLineStopsFragment.activity = activity;
                    if (TabsLineStopsFragment.success) {
                        TabsLineStopsFragment.loadDialogTime(code_line, color_code,code_stop,this);

                        // customMainDialog is the dialog just created by loadDialogTime; its map
                        // button is hidden on this screen.
                        Button btn_ver_mapa = (Button) TabsLineStopsFragment.customMainDialog.findViewById(R.id.btn_ver_mapa);
                        btn_ver_mapa.setVisibility(View.GONE);

                    } else TabsLineStopsFragment.loadDialogNoData();

                    break;
            }
        } else MyApplication.showDialogForcedUpdateApp(activity, context);
    }

    @Override
    public void onStopModified() {
        // Reloads from the database, so the list reflects the stop that was just added or removed.
        loadBusStops();

    }

    //CLICK ON BUS LINE
    @Override
    public void clickBusLine(String codeLine, String color_code) {

        TabsLineStopsFragment.code_line = codeLine;

        MyApplication.toolbar_title.setText(context.getString(R.string.bus_line) + " " + codeLine);

        Bundle pasoBundle = getArguments();
        if (pasoBundle == null) {
            pasoBundle = new Bundle();
        }
        pasoBundle.putString("bus_line_code", codeLine);
        pasoBundle.putString("bus_line_color", color_code);
        pasoBundle.putString("id_element",codeLine);

        // These two keys tell the stops screen to navigate back to the favourites list.
        pasoBundle.putString("fragment_back", "favorites_stops");
        pasoBundle.putInt("back_to_front", 1);

        TabsLineStopsFragment fragment = new TabsLineStopsFragment();
        fragment.setArguments(pasoBundle);
        // The transaction runs through TabsLineStopsFragment's static activity, which
        // onTaskFinished assigns.
        TabsLineStopsFragment.activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,fragment,"bus_stops")
                .commitAllowingStateLoss();
    }

}
