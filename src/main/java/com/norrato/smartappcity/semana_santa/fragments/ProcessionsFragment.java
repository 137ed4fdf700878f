/*
 * Shows a list of processions read from the local database in a RecyclerView. The list can be
 * narrowed to live processions, to one brotherhood's processions, or by a search term from the
 * toolbar SearchView. onCreate registers the fragment as its own listener for clicks, refresh and
 * progress. onResume sets up the views before it fills the list. A swipe or a refresh argument of
 * 1 starts a background brotherhood synchronization, whose finish goes through onTaskFinished and
 * onTaskCompleted to reload the list and stop the spinner. A tap opens the procession's detail or
 * its map.
 */
package com.norrato.smartappcity.semana_santa.fragments;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.fragments.SearchButtonFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.semana_santa.adapter.ProcessionsAdapter;
import com.norrato.smartappcity.semana_santa.listener.ClickProcessionListener;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;

import java.util.ArrayList;
import java.util.Iterator;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class ProcessionsFragment extends SearchButtonFragment implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, ClickProcessionListener, TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, OnToolipLoaded {

    /**
     * Argument key for the flag that selects the live-only mode, read back in onCreateView.
     */
    public static final String ONLY_LIVE_PROCESSIONS = "ONLY_LIVE_PROCESSIONS";
    MyApplication app;
    ArrayList<Procession> processions;

    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    private MenuItem menu_edit;
    MenuItem menu_search;
    MenuItem menu_show_map;
    MenuItem menu_order;
    /**
     * Copied from the "refresh" argument; a value of 1 makes onResume start a synchronization
     * instead of loading the list straight from the database.
     */
    int refresh_menu;
    /**
     * Reset to zero each time an UpdateDataTask is created.
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 4;
    private SearchView mSearchView;
    private Handler mHandler;
    /**
     * Id of the procession to bring into view after loading, taken from the
     * "id_procession_position_list" argument; an empty string means no scrolling target.
     */
    String procession_id_to_scroll;
    String search_text, search_sectors;
    boolean is_search;
    boolean show_favorites;
    SwipeRefreshLayout swipe_refresh;
    /**
     * Current search filter passed to the database query; null means no search term has been set.
     */
    private String mSearch;
    private AppCompatActivity activity;
    private Context context;
    private View rootView;
    ProcessionsAdapter mAdapter;
    private RecyclerView rv_processions;
    /**
     * Index scrolled to after each load; it is only recomputed when a scroll target id is present,
     * otherwise it keeps its last value.
     */
    int position_list = 0;
    ScaleInAnimationAdapter scaleAdapter;
    private boolean onlyLive;
    private String brotherhoodId;
    private ClickProcessionListener mListenerClick;

    /**
     * @param onlyLiveProcessions whether only live processions are listed
     * @return new instance of the processions fragment
     */
    public static ProcessionsFragment newInstance(boolean onlyLiveProcessions) {
        // The flag goes into the arguments bundle, so onCreateView reads it back when the fragment
        // is created.
        ProcessionsFragment fragment = new ProcessionsFragment();
        Bundle extras = new Bundle();
        extras.putBoolean(ONLY_LIVE_PROCESSIONS, onlyLiveProcessions);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        // All four listener fields point at this fragment itself, so later calls such as
        // onRefreshListener.onRefresh() land in this class's own methods.
        mListenerClick = this;
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
        // The application context is kept for resources and database work; addCalendar has to add
        // FLAG_ACTIVITY_NEW_TASK because it starts an activity from this context.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (menu != null) {
            // Clearing first keeps the items of an earlier menu from piling up next to the newly
            // inflated ones.
            menu.clear();
        }
        inflater.inflate(R.menu.places_list, menu);

        // Grab element
        menu_edit = menu.findItem(R.id.action_edit);
        // change icon
        menu_edit.setIcon(R.drawable.location_toolbar);
        // show or hide
        menu_edit.setVisible(false);
        menu_search = menu.findItem(R.id.action_search);


        // The search item's action view is the support SearchView, and its query callbacks drive
        // the filtering below.
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_news_hint));

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }
        // With iconified-by-default off, the search field shows expanded instead of as a single
        // icon.
        mSearchView.setIconifiedByDefault(false);

        // The collapse callback clears the filter and reloads the full list.
        MenuItemCompat.setOnActionExpandListener(menu_search, this);
        EditText searchPlate = (EditText) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchPlate.setTypeface(MyApplication.font_light);
        searchPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));

        ImageView icon = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        icon.setImageResource(R.drawable.search_toolbar);

        // Hide if it is search results
        menu_search.setVisible(!is_search);

        // The search item is hidden when the arguments mark this screen as search results.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_processions, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Every key falls back to a default, so a fragment built only by newInstance acts as a
            // plain, non-search list with no scroll target.
            refresh_menu = bundle.getInt("refresh", 0);
            procession_id_to_scroll = bundle.getString("id_procession_position_list", "");
            search_text = bundle.getString("search_text", "");
            search_sectors = bundle.getString("search_sectors", "");
            is_search = bundle.getBoolean("is_search", false);
            show_favorites = bundle.getBoolean("show_favorites", false);
            onlyLive = bundle.getBoolean(ONLY_LIVE_PROCESSIONS, false);
            brotherhoodId = bundle.getString("id_brotherhood", "");
        }

        rootView = view;

        // Set if it have menu items or not
        setHasOptionsMenu(!show_favorites && TextUtils.isEmpty(brotherhoodId));

        // Ask the permission if its not already accepted
        if (activity != null) {
            Methods.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Send statistics
        Methods.sendStatistics("SemanaSantaProcesiones", null);
        // Show title on Toolbar
        Methods.changeToolbarTitle(context);
        // Init elements
        loadElements();

        // When the refresh argument is 1, the list is only filled once the synchronization
        // completes. The spinner is switched on through post so that it runs after the layout is
        // ready.
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            // Otherwise the list is filled straight from the database, without a network round
            // trip.
            loadProcessions();
        }
    }

    /**
     * Load elements
     */
    private void loadElements() {
        // The handler created here is what onQueryTextChange later uses to delay searches.
        mHandler = new Handler();
        // Init recyclerview
        rv_processions = (RecyclerView) rootView.findViewById(R.id.rv_processions);
        rv_processions.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_processions.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_processions.setLayoutManager(llm);

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is only enabled for the general list, not for one brotherhood's
        // processions.
        swipe_refresh.setEnabled(TextUtils.isEmpty(brotherhoodId));
        swipe_refresh.setOnRefreshListener(onRefreshListener);
    }


    /**
     * Load Processions into RecyclerView
     */
    private void loadProcessions() {
        //Search if it was required a load for all brotherhood processions
        if (TextUtils.isEmpty(brotherhoodId)) {
            // Without a brotherhood id, the query uses the live-only flag and the current search
            // term; with an id, the other branch ignores both filters.
            processions = MyApplication.db.getProcessions(onlyLive, mSearch);
        } else {
            processions = MyApplication.db.getBrotherhoodProcessions(brotherhoodId);
        }
        if (processions.size() > 0) {
           Methods.hideNoInfo(context, rootView);
            // Refresh Adapter
            rv_processions.setItemAnimator(new FadeInAnimator());
            // A fresh adapter is built on each load rather than updating the old one, so search,
            // refresh and reset all go through this same path.
            mAdapter = new ProcessionsAdapter(context, R.layout.item_list_processions, processions, mListenerClick);

            // Set animations
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            // The adapter is wrapped in an alpha animation and then in a scale animation. The
            // outer scaleAdapter is what the list and addFavorite use.
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // With first-only set, items animate just the first time they appear, not again while
            // scrolling back.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_processions.setAdapter(scaleAdapter);

            // Find the position of the procession to scroll to
            if (procession_id_to_scroll != null && !procession_id_to_scroll.equalsIgnoreCase("")) {
                int i = 0;
                Iterator<Procession> it = processions.iterator();
                position_list = 0;
                while (it.hasNext()) {
                    Procession procession = it.next();
                    // If its the same id, save the position for later
                    if (procession.id.equalsIgnoreCase(procession_id_to_scroll)) {
                        position_list = i;
                        break;
                    }
                    i++;
                }
            }

            // Scroll to position if it is the refresh of some procession
            rv_processions.scrollToPosition(position_list);
        } else {
            // Removing the adapter clears any earlier rows before the empty-state view is shown.
            rv_processions.setAdapter(null);
            // Show no info
            Methods.showNoInfo(context, rootView, 1);
        }
    }

    /**
     * Check if must show tooltip arrows
     */
    private void checkTooltips() {
        // The "TOOLTIP_EVENT_DETAIL_MORE" flag decides whether initTooltip runs.
        if (Methods.readTooltip(context, "TOOLTIP_EVENT_DETAIL_MORE")) {
            initTooltip();
        }
    }

    @Override
    public void clickProcession(Procession procession, int position) {
        // In live mode a tap opens the map for the procession instead of its detail screen.
        if (onlyLive) {
            showLocation(procession.id);
        } else {
            DetailProcessionFragment frag = new DetailProcessionFragment();
            // This fragment's own arguments bundle is passed on, so keys such as id_brotherhood
            // carry over to the detail screen. The position key records which row to scroll back
            // to.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("refresh", 0);
            bundle.putString("id_procession", procession.id);
            bundle.putString("id_procession_position_list", procession.id);
            // fragment_back tells the next screen whether to return to a brotherhood detail or to
            // this list.
            bundle.putString("fragment_back", !TextUtils.isEmpty(brotherhoodId) ? "detail_brotherhood" : "processions");
            frag.setArguments(bundle);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, "detail_procession").commitAllowingStateLoss();
        }
    }

    @Override
    public void addFavorite(Procession procession, int position, ProcessionsAdapter.ViewHolder holder) {
        // Favorites are stored under the key "Procession_" plus the id, so the same call toggles a
        // procession in or out.
        if (MyApplication.db.existeFavorite("Procession" + "_" + procession.id, "Procession")) {
            // Delete
            MyApplication.db.deleteFavorite("Procession" + "_" + procession.id, "Procession");
        } else {
            // Add to favorite
            MyApplication.db.addFavorite("Procession" + "_" + procession.id, "Procession");
        }
        // The single row is rebound through the outer adapter so its favorite state redraws
        // without reloading the whole list.
        scaleAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void showLocation(String idProcession) {
        // Show individual item map
        IndividualMapFragment frag = new IndividualMapFragment();
        Bundle bundle = getArguments();
        bundle.putInt("refresh", 0);
        // The fragment was only just created, so this check passes, and the map receives both a
        // generic element id and the procession id.
        if (!frag.isVisible()) {
            bundle.putString("type_element", "type_procession");
            bundle.putString("id_element", idProcession);
            bundle.putString("id_procession", idProcession);
            bundle.putString("fragment_back", !TextUtils.isEmpty(brotherhoodId) ? "detail_brotherhood" : "processions");
            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            frag = new IndividualMapFragment();
            frag.setArguments(bundle);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, frag, "individual_map").commitAllowingStateLoss();
        }
    }

    @Override
    public void addCalendar(Procession procession) {
        if (procession != null) {
            // Add calendar
            Intent intent = new Intent(Intent.ACTION_EDIT);
            // An edit intent with the calendar event item type opens the calendar app's new-event
            // screen, prefilled with these extras.
            intent.setType("vnd.android.cursor.item/event");
            // Start and end times are only added when their date strings are not empty, leaving
            // the calendar's defaults otherwise.
            if (!TextUtils.isEmpty(procession.startDate)) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, procession.getTimeMillis(procession.startDate));
            }

            if (!TextUtils.isEmpty(procession.finishDate)) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, procession.getTimeMillis(procession.finishDate));
            }
            intent.putExtra(CalendarContract.Events.TITLE, procession.title);
            intent.putExtra(CalendarContract.Events.DESCRIPTION, procession.description);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen ends any tooltip at once instead of letting it animate away.
        canDestroyTooltip(true);
        super.onPause();
    }


    @Override
    public boolean canDestroyTooltip(boolean finishNow) {
        boolean response = false;
        if (target1 != null) {
            if (!finishNow) {
                target1.dismiss();
            } else {
                target1.finish();
            }
            target1 = null;
            response = true;
        }
        return response;
    }

    /**
     * Refresh views
     *
     * @param TASK_NAME the finished task
     */
    @Override
    public void onTaskFinished(String TASK_NAME, String result) {
        // When the app must be updated, the forced-update dialog is shown instead, and the list is
        // not reloaded.
        if (!MyApplication.hayQueActualizarApp) {
            // Finish refresh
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
        // The list is reloaded from the database, which the synchronization has just filled,
        // before the spinner is stopped.
        loadProcessions();
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Each pull starts a new background task; nothing here stops a second task from starting
        // while one is running.
        new UpdateDataTask().execute();
    }

    /**
     * Method to load first press tooltip
     */
    @Override
    public void onTooltipLoaded() {
        // Clearing the reference first lets initTooltip create a new tooltip.
        target1 = null;
        initTooltip();
    }

    // ///////
    // SEARCHVIEW
    // ///////

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitted queries shorter than three characters are kept in mSearch but do not run a
        // query on their own.
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            if (mSearch.length() >= 3) {
                loadProcessions();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            if (mSearch.length() >= 3) {
                // Each keystroke cancels the pending search and schedules a new one 500 ms later.
                // For example, typing "cri" then "cris" within half a second causes a single load
                // with "cris".
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadProcessions();
                    }
                }, 500);
            }
        } else if (mSearch != null) {
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadProcessions();
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search item expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search field drops the filter and shows the unfiltered list again.
        mSearch = null;
        loadProcessions();
        return true;
    }

    private void downloadBrotherhoodsFullData() {
        // This fragment is passed as the listener under the task name "get_brotherhoods", so the
        // synchronization can report back through onTaskFinished.
        DataSynchronization dataSynchronization = new DataSynchronization(app, this, "get_brotherhoods");
        dataSynchronization.getBrotherhoods();
    }

    /**
     * Class to synchronyze data on Background Thread
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        public UpdateDataTask() {
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The synchronization runs off the main thread; the list and spinner are updated later
            // through onTaskFinished, not through this task's result.
            downloadBrotherhoodsFullData();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is done with the null result; the reload is left to the listener callbacks.
            super.onPostExecute(result);
        }
    }
}
