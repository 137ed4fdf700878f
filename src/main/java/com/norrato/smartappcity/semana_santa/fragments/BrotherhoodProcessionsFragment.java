/*
 * Shows one brotherhood's processions as an animated vertical list, read from the local database
 * using the brotherhood id given in the arguments. onCreate registers the fragment as its own
 * click, progress and async-task listener, and sets up a refresh listener that starts a background
 * download. onResume either triggers that download, when the "refresh" argument is 1, or loads the
 * list straight from the database. When a task reports it has finished, onTaskFinished either
 * shows a forced-update dialog or goes through onTaskCompleted to reload the list. Row actions
 * open the detail screen, open a single-element map, open the calendar editor or toggle a
 * favorite.
 */
package com.norrato.smartappcity.semana_santa.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.norrato.smartappcity.semana_santa.adapter.ProcessionsAdapter;
import com.norrato.smartappcity.semana_santa.listener.ClickProcessionListener;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class BrotherhoodProcessionsFragment extends Fragment implements ClickProcessionListener, TaskProgressEvents, OnAsyncTaskListener {

    private RecyclerView rv_processions;
    ProcessionsAdapter mAdapter;
    private String mSearch;
    private Handler mHandler;
    private View rootView;
    private Context context;
    private SearchView mSearchView;
    private AppCompatActivity activity;
    MenuItem menu_search, menu_edit, menu_order, menu_show_map;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    int refresh_menu;
    ArrayList<Procession> processions;
    boolean show_favorites, is_search;
    MyApplication app;
    String procession_id_to_scroll, search_text, search_sectors;
    /**
     * These three listener fields point back to this fragment itself and are set in onCreate. The
     * adapter and the task callbacks are reached through them.
     */
    private ClickProcessionListener mListenerClick;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    int count_refresh = 0;
    final int TOTAL_REFRESH = 4;
    ScaleInAnimationAdapter scaleAdapter;
    /**
     * Row to scroll to after each load. It is reset to 0 only when an id to scroll to is present,
     * so an id that isn't found scrolls to the top, while an empty id keeps the previous value.
     */
    int position_list = 0;
    private String brotherhoodId;

    public static BrotherhoodProcessionsFragment newInstance() {
        BrotherhoodProcessionsFragment fragment = new BrotherhoodProcessionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        mListenerClick = this;
        mListenerRefresh = this;
        mListenerProgress = this;
        // A refresh starts a background download instead of reloading the list directly. The list
        // is rebuilt later, through onTaskCompleted.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new UpdateDataTask().execute();
            }
        };
        // The application context is used both for resources and for starting activities, which is
        // why addCalendar adds FLAG_ACTIVITY_NEW_TASK to its intent.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_brotherhoods_processions, container, false);

        // The arguments carry the refresh flag, the procession id to scroll back to, search values
        // and the brotherhood id. Keys that are absent default to 0, an empty string or false.
        Bundle extras = getArguments();
        if (extras != null) {
            refresh_menu = extras.getInt("refresh", 0);
            procession_id_to_scroll = extras.getString("id_procession_position_list", "");
            this.search_text = extras.getString("search_text", "");
            this.search_sectors = extras.getString("search_sectors", "");
            this.is_search = extras.getBoolean("is_search", false);
            this.show_favorites = extras.getBoolean("show_favorites", false);
            this.brotherhoodId = extras.getString("id_brotherhood", "");
        }

        // The view is kept in a field so that loadElements and loadProcessions, which run later
        // from onResume, can look up children inside it.
        this.rootView = rootView;

        setHasOptionsMenu(false);

        if (this.activity != null) {
            Methods.checkPermission(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("SemanaSantaProcesiones", null);
        Methods.changeToolbarTitle(context);
        // loadElements must run first, because it assigns rv_processions, which loadProcessions
        // and the refresh path use.
        loadElements();
        // A refresh value of 1 downloads fresh data first and loads the list only once the task
        // completes. Any other value loads the stored database rows at once.
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
        } else {
            loadProcessions();
        }
    }

    private void loadElements() {
        mHandler = new Handler();
        rv_processions = (RecyclerView) rootView.findViewById(R.id.rv_processions);
        rv_processions.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_processions.setHasFixedSize(true);
        rv_processions.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_processions.setLayoutManager(llm);
    }

    private void loadProcessions() {

        processions = MyApplication.db.getBrotherhoodProcessions(brotherhoodId);
        if (processions.size() > 0) {
            Methods.hideNoInfo(context, rootView);
            rv_processions.setItemAnimator(new FadeInAnimator());
            mAdapter = new ProcessionsAdapter(context, R.layout.item_list_processions, processions, mListenerClick);
            // The adapter is wrapped twice, first for alpha and then for scale entry animations.
            // setFirstOnly limits the animation to the first time each row appears.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_processions.setAdapter(scaleAdapter);

            if (procession_id_to_scroll != null && !procession_id_to_scroll.equalsIgnoreCase("")) {
                position_list = 0;
                int count = 0;
                //Obtener la posición
                for (Procession p : processions) {
                    if (p.id.equalsIgnoreCase(procession_id_to_scroll)) {
                        position_list = count;
                        break;
                    }
                    count++;
                }
            }
            rv_processions.scrollToPosition(position_list);

        } else {
            // Clearing the adapter removes the rows of an earlier load before the empty-state view
            // is shown.
            rv_processions.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }
    }

    @Override
    public void clickProcession(Procession p, int position) {

        Fragment detailProcession = new DetailProcessionFragment();
        // The current arguments bundle is reused and modified rather than copied into a new one.
        // That way its brotherhood id and search values travel on to the detail fragment.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("refresh", 0);
        args.putString("id_procession", p.id);
        args.putString("id_procession_position_list", p.id);
        // "fragment_back" records where the next screen returns to: the brotherhood detail when a
        // brotherhood id is set, otherwise the processions list.
        args.putString("fragment_back", !TextUtils.isEmpty(brotherhoodId) ? "detail_brotherhood" : "processions");
        detailProcession.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, detailProcession, "detail_procession").commitAllowingStateLoss();
    }



    @Override
    public void addFavorite(Procession p, int position, ProcessionsAdapter.ViewHolder holder) {
        // Favorites are keyed by "Procession_" plus the id, with the type "Procession". A tap
        // removes the favorite when it already exists and adds it when it doesn't.
        if (MyApplication.db.existeFavorite("Procession_" + p.id, "Procession")) {
            MyApplication.db.deleteFavorite("Procession_" + p.id, "Procession");
        } else {
            MyApplication.db.addFavorite("Procession_" + p.id, "Procession");
        }
        // Rebinding the row through the outermost adapter redraws its favorite state right after
        // the database changes.
        scaleAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void showLocation(String id_element) {
        IndividualMapFragment map = new IndividualMapFragment();
        Bundle args = getArguments();
        args.putInt("refresh", 0);
        if (!map.isVisible()) {
            args.putString("type_element", "type_procession");
            args.putString("id_element", id_element);
            args.putString("id_procession", id_element);
            args.putString("fragment_back", !TextUtils.isEmpty(brotherhoodId) ? "detail_brotherhood" : "processions");
            // The application-wide active-fragment tag is updated before the map replaces this
            // fragment in the container.
            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            map = new IndividualMapFragment();
            map.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, map, "individual_map").commitAllowingStateLoss();
        }
    }

    @Override
    public void addCalendar(Procession p) {
        if (p != null) {

            // ACTION_EDIT with the calendar event item type opens an event editor prefilled with
            // the title and description. Start and end times are added only when the procession
            // has those dates, converted to milliseconds by getTimeMillis.
            Intent i = new Intent(Intent.ACTION_EDIT);
            i.setType("vnd.android.cursor.item/event");
            if(!TextUtils.isEmpty(p.startDate)) {
                i.putExtra("beginTime", p.getTimeMillis(p.startDate));
            }
            if(!TextUtils.isEmpty(p.finishDate)) {
                i.putExtra("endTime", p.getTimeMillis(p.finishDate));
            }
            i.putExtra("title", p.title);
            i.putExtra("description", p.description);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTaskFinished(String action, String result) {
        // When the application flags that an app update is required, a forced-update dialog is
        // shown instead of reloading the list.
        if (!MyApplication.hayQueActualizarApp) {
            mListenerProgress.onTaskCompleted();
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }

    }

    @Override
    public void onProgressUpdate(int progress, String message) {

    }

    @Override
    public void onTaskCompleted() {
        loadProcessions();
    }

    /**
     * Runs the brotherhood download off the main thread. doInBackground returns null, so
     * onPostExecute has nothing to process, and the list is reloaded through the task listener
     * callbacks instead.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
            // Each new task resets the refresh counter before it starts.
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... params) {
            downloadBrotherhoodsFullData();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private void downloadBrotherhoodsFullData() {
        // The fragment passes itself to DataSynchronization, together with the "get_brotherhoods"
        // action name.
        DataSynchronization dataSync = new DataSynchronization(app, this, "get_brotherhoods");
        dataSync.getBrotherhoods();
    }

}
