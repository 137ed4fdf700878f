/*
 * Shows the stops of the first route of a bus line as an animated list, read from the local
 * database on a background thread. The line code and color come from the fragment arguments. Those
 * arguments can also carry a widget slot (order, page, id). When all three are present, tapping a
 * stop assigns it to that slot, adds it to favorites and opens the front page. Otherwise a tap
 * resets the static state in TabsLineStopsFragment, shows a progress dialog and requests arrival
 * times through DataSynchronization. onTaskFinished then closes the dialog and shows either the
 * time or a no-data dialog. A local "TAG_REFRESH_BUS" broadcast, listened for only between
 * onResume and onPause, redraws the list.
 */
package com.norrato.smartappcity.bus.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.adapter.BusStopsAdapter;
import com.norrato.smartappcity.bus.listener.ClickBusStopListener;
import com.norrato.smartappcity.bus.models.BusRoute;
import com.norrato.smartappcity.bus.models.BusStopsLine;
import com.norrato.smartappcity.front.fragments.HighLightFrontFragment;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class BusLineStopsFragment extends Fragment implements ClickBusStopListener, OnAsyncTaskListener {

    /**
     * Outermost adapter wrapper set on the RecyclerView, kept as a field so the refresh receiver
     * can notify it as well as the inner adapter.
     */
    ScaleInAnimationAdapter scaleAdapter;

    /**
     * Holds this fragment itself; it is handed to the adapter so stop taps come back to
     * clickBusStop.
     */
    private ClickBusStopListener mListener;
    OnAsyncTaskListener mListenerTask;

    /**
     * Starts from the arguments ("" if absent) and is overwritten with the tapped stop's line in
     * clickBusStop.
     */
    String code_line = "";
    String color_code = "";

    int route_id = 0;

    private View rootView;
    private Context context;
    ProgressDialog pd;
    AppCompatActivity activity;

    private RecyclerView rv_bus_stops;
    /**
     * Written by the background task with every route of the line; the first entry supplies the
     * route whose stops are listed.
     */
    ArrayList<BusRoute> busRoutes;

    BusStopsAdapter mAdapter;
    /**
     * Set only on the arrival-time path of clickBusStop and read back in onTaskFinished.
     */
    String code_stop;

    private SwipeRefreshLayout swipe_refresh;

    /**
     * True only when the arguments carry a full widget slot; passed to the adapter.
     */
    private boolean fromWidget = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for the database helper, strings and broadcast
        // registration.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();

        mListener = (ClickBusStopListener) this;
        mListenerTask = (OnAsyncTaskListener) this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle args = getArguments();
        if (args != null) {
            code_line = args.getString("bus_line_code", "");
            color_code = args.getString("bus_line_color", "");
            route_id = args.getInt("bus_route_id", 0);

            int widgetOrder = args.getInt("TAG_WIDGET_ORDER", -1);
            int widgetPage = args.getInt("TAG_WIDGET_PAGE", -1);
            String widgetId = args.getString("TAG_WIDGET_ID", "");
            // Example: order 2, page 0, id "w1" gives true; any of order -1, page -1 or an empty
            // id gives false.
            fromWidget = widgetOrder != -1 && widgetPage != -1 && !TextUtils.isEmpty(widgetId);
        }

        rootView = view;
        loadElements();

        return view;
    }

    private void loadElements() {
        rv_bus_stops = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_bus_stops.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
        mLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        rv_bus_stops.setLayoutManager(mLayoutManager2);

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is switched off, so the list is loaded once per view creation.
        swipe_refresh.setRefreshing(false);
        swipe_refresh.setEnabled(false);

        // Started only after the views are bound, because onPostExecute writes to rv_bus_stops and
        // rootView.
        new LoadBusStopsTask().execute();
    }

    MyReceiver receiver;

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is registered on each resume and removed in onPause, so refreshes only
        // reach the fragment while it is resumed.
        receiver = new MyReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("TAG_REFRESH_BUS"));

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Reads routes and stops off the main thread and builds the list in onPostExecute on the main
     * thread; the String result is always null.
     */
    public class LoadBusStopsTask extends AsyncTask<Void, Integer, String> {

        ArrayList<BusStopsLine> busStopsLine;

        @Override
        protected String doInBackground(Void... arg0) {
            DatabaseHelper db = DatabaseHelper.getHelper(context);
            busRoutes = db.getBusRoutes(code_line);

            if (busRoutes != null && busRoutes.size() > 0) {
                // With no routes, busStopsLine stays null and onPostExecute shows the
                // no-information view.
                busStopsLine = db.getBusStopsLineRoute(code_line, busRoutes.get(0).code_route);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (busStopsLine != null && busStopsLine.size() > 0) {
                rv_bus_stops.setItemAnimator(new FadeInAnimator());
                // Each row reports taps to mListener; fromWidget goes to the adapter with them.
                mAdapter = new BusStopsAdapter(activity.getApplicationContext(), R.layout.item_bus_stop, busStopsLine, color_code,
                        mListener, fromWidget);

                AlphaInAnimationAdapter adapterAlpha = new AlphaInAnimationAdapter(mAdapter);
                scaleAdapter = new ScaleInAnimationAdapter(adapterAlpha);
                // Items animate only the first time they appear, not on every scroll back.
                scaleAdapter.setFirstOnly(true);
                scaleAdapter.setInterpolator(new OvershootInterpolator());

                rv_bus_stops.setAdapter(scaleAdapter);
            } else {
                // Clears any earlier list before the no-information view is shown.
                rv_bus_stops.setAdapter(null);
                Methods.showNoInfo(context, rootView, 1);
            }
        }
    }

    private void loadBusLineStops() {

        busRoutes = MyApplication.db.getBusRoutes(code_line);

        MyApplication.db.getBusStopsLineRoute(code_line, busRoutes.get(0).code_route);

    }

    /**
     * Handles a tap in two ways: either it assigns the stop to a widget slot and returns, or it
     * starts an arrival-time request.
     */
    @Override
    public void clickBusStop(String code_line, String color_code, String code_stop) {

        // Logged for every tap; origin "IDA" marks this list, while the return list sends
        // "VUELTA".
        Bundle bundle = new Bundle();
        bundle.putString("bus_line", code_line);
        bundle.putString("bus_stop", code_stop);
        bundle.putString("origin", "IDA");
        Methods.sendStatistics("AutobusesParada", bundle);

        Bundle args = getArguments();

        if (args != null) {
            int widgetOrder = args.getInt("TAG_WIDGET_ORDER", -1);
            int widgetPage = args.getInt("TAG_WIDGET_PAGE", -1);
            String widgetId = args.getString("TAG_WIDGET_ID", "");

            // Same three-field test as fromWidget, but re-read from the current arguments.
            if (widgetOrder != -1 && widgetPage != -1 && !TextUtils.isEmpty(widgetId)) {

                // If this line and stop are already on a widget, only an info dialog is shown and
                // nothing is written.
                boolean existe = MyApplication.db.existeHighLightPersonalOrderWidget(code_stop, code_line);
                if (!existe) {

                    Bundle b = new Bundle();
                    b.putString("bus_line", code_line);
                    b.putString("bus_stop", code_stop);
                    b.putString("widget_type", "Autobus");
                    Methods.sendStatistics("Widget_add", b);

                    MyApplication.db.updateHighLightPersonalOrder(widgetId, -1, widgetOrder, 0, code_stop, code_line, widgetPage, true, 1);

                    FragmentManager manager = activity.getSupportFragmentManager();
                    HighLightFrontFragment fragment = (HighLightFrontFragment) manager.findFragmentByTag("highlight_front");
                    // Navigates to the front page only when it is not already visible, reusing
                    // these arguments for the new fragment.
                    if (fragment == null || !fragment.isVisible()) {
                        MyApplication.TAG_ACTIVE_FRAGMENT = "highlight_front";

                        args.putInt("TAG_WIDGET_PAGE", widgetPage);

                        fragment = new HighLightFrontFragment();
                        fragment.setArguments(args);

                        ((MainActivity) getActivity()).toolbar_title.setText(getText(R.string.tb_portada).toString());

                        if (activity instanceof MainActivity)
                            ((MainActivity) activity).loadProjectFragment(fragment, "highlight_front");
                    }

                    // Añadir a favoritos
                    if (!MyApplication.db.existeFavorite(code_line + "-" + code_stop, "Buses")) {

                        // Favorite key joins line and stop with a dash, e.g. line "L1" and stop
                        // "123" give "L1-123" under type "Buses"; it is added only once.
                        Bundle b2 = new Bundle();
                        b2.putString("bus_line", code_line);
                        b2.putString("bus_stop", code_stop);
                        Methods.sendStatistics("Autobuses_favorite", b2);

                        MyApplication.db.addFavorite(code_line + "-" + code_stop, "Buses");
                        Methods.showSnackBarFavorites(activity);
                    }
                } else {
                    Methods.loadDialogInfo(activity, R.string.buses_widget_add_to_widgets_exists);
                }

                // The widget path never fetches arrival times.
                return;
            }
        }

        // Stays on screen until onTaskFinished dismisses it.
        pd = new ProgressDialog(activity);
        pd.setMessage(context.getString(R.string.retrieving_data));
        pd.show();

        // Stored so onTaskFinished can pass the tapped line, color and stop to the time dialog.
        this.code_line = code_line;
        this.color_code = color_code;
        this.code_stop = code_stop;

        // success starts false, so the no-data dialog is shown unless something sets it before the
        // callback.
        TabsLineStopsFragment.timeThisLine = "-";
        TabsLineStopsFragment.code_line = code_line;
        TabsLineStopsFragment.success = false;

        // The tag "get_time_bus" comes back as tag_action in onTaskFinished.
        DataSynchronization dataSynchronization = new DataSynchronization((MyApplication) activity.getApplicationContext(),
                mListenerTask, "get_time_bus");
        dataSynchronization.getBusLineTimeStop(code_line, code_stop);
    }

    @Override
    public void onTaskFinished(String result, String tag_action) {

        // Any exception from dismiss is printed and ignored, so the result dialog is still
        // reached.
        if (pd != null && pd.isShowing()) {
            try {
                pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The forced-update flag takes precedence: when it is set, no result dialog is shown.
        if (!MyApplication.hayQueActualizarApp) {

            switch (tag_action) {
                case "get_time_bus":

                    // TabsLineStopsFragment's dialog methods get this activity through a static
                    // field set just before they are called.
                    TabsLineStopsFragment.activity = activity;

                    if (TabsLineStopsFragment.success)
                        TabsLineStopsFragment.loadDialogTime(code_line, color_code, code_stop);
                    else
                        TabsLineStopsFragment.loadDialogNoData();
                    // Any other tag is ignored.
                    break;
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }

    }

    @Override
    public void onProgressUpdate(int progress, String info) {

    }

    /**
     * Both adapters are null until the load task finishes, so a broadcast that arrives earlier
     * does nothing.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            if (scaleAdapter != null)
                scaleAdapter.notifyDataSetChanged();
        }
    }

}
