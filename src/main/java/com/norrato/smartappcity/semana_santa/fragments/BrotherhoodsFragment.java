/*
 * Lists brotherhoods from the local database in a searchable, pull-to-refresh list and opens a
 * detail or map fragment from it. onCreate caches the activity, the application and the fragment
 * itself in its listener fields. onResume builds the RecyclerView and swipe layout, then either
 * starts a download (argument "refresh" equal to 1) or reads the list straight from the database.
 * A download runs DataSynchronization on a background task, and onTaskFinished and onTaskCompleted
 * reload the list and stop the spinner. Search text lives in mSearch and filters every reload,
 * with typed changes delayed through mHandler.
 */
package com.norrato.smartappcity.semana_santa.fragments;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.norrato.smartappcity.semana_santa.adapter.BrotherhoodsAdapter;
import com.norrato.smartappcity.semana_santa.listener.ClickBrotherhoodListener;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class BrotherhoodsFragment extends SearchButtonFragment implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener,
        ClickBrotherhoodListener, TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, OnToolipLoaded {

    /**
     * Argument key that newInstance writes and onCreateView reads into onlyLive.
     */
    public static final String ONLY_LIVE_brotherhoodS = "ONLY_LIVE_brotherhoodS";

    private View rootView;
    private AppCompatActivity activity;
    MyApplication app;

    private RecyclerView rv_places;

    private Context context;
    private Handler mHandler;

    BrotherhoodsAdapter mAdapter;
    ScaleInAnimationAdapter scaleAdapter;
    ArrayList<Brotherhood> brotherhoods;
    private ClickBrotherhoodListener mListenerClick;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    SwipeRefreshLayout swipe_refresh;

    /**
     * Copied from the "refresh" argument; 1 makes onResume start a download, any other value loads
     * from the database directly.
     */
    int refresh_menu;
    /**
     * Index scrolled to after each load; it keeps its last value when no target id is set.
     */
    int position_list = 0;
    /**
     * Id to scroll back to, read from "id_brotherhood_position_list", which clickBrotherhood
     * writes into the bundle it passes on.
     */
    String brotherhood_id_to_scroll;
    String search_text;
    String search_sectors;
    boolean show_favorites;
    boolean is_search;
    private boolean onlyLive;

    MenuItem menu_search;
    MenuItem menu_show_map;
    private MenuItem menu_edit;
    MenuItem menu_order;

    /**
     * Current search filter passed to the database query; null means no search text.
     */
    private String mSearch;
    private SearchView mSearchView;

    /**
     * Sets only the live-only flag; every other argument falls back to its default in
     * onCreateView.
     */
    public static BrotherhoodsFragment newInstance(boolean onlyLive) {

        BrotherhoodsFragment fragment = new BrotherhoodsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ONLY_LIVE_brotherhoodS, onlyLive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts need an AppCompatActivity whose application is a MyApplication, otherwise a
        // ClassCastException is thrown.
        app = (MyApplication) getActivity().getApplication();
        // These self-references are what onResume, loadElements, loadBrotherhoods and
        // onTaskFinished call through.
        mListenerClick = this;
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;

        context = getActivity().getApplicationContext();
        activity = ((AppCompatActivity) getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items left by other fragments before places_list is inflated.
        if (menu != null) {
            menu.clear();
        }
        inflater.inflate(R.menu.places_list, menu);

        // The edit item is given a location icon and opens the map of all brotherhoods.
        menu_edit = menu.findItem(R.id.action_edit);
        menu_edit.setIcon(R.drawable.location_toolbar);

        menu_search = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_news_hint));

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }
        mSearchView.setIconifiedByDefault(false);
        MenuItemCompat.setOnActionExpandListener(menu_search, this);
        // The internal text field and magnifier icon are found through appcompat view ids so font,
        // text size and icon can be restyled.
        SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        theTextArea.setTypeface(MyApplication.font_light);
        theTextArea.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));
        ImageView searchImage = (ImageView)
                mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        searchImage.setImageResource(R.drawable.search_toolbar);

        // The search item is hidden when the "is_search" argument is true.
        menu_search.setVisible(!is_search);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Writes map keys into this fragment's own arguments and hands that same bundle to
                // the map fragment, so the other stored keys travel with it; the empty id_element
                // means no single brotherhood is chosen.
                Bundle bundle2 = getArguments();
                bundle2.putString("type_element", "type_brotherhood");
                bundle2.putString("id_element", "");
                bundle2.putString("fragment_back", "brotherhoods");
                MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
                IndividualMapFragment individualMapFragment = new IndividualMapFragment();
                individualMapFragment.setArguments(bundle2);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, individualMapFragment, "individual_map")
                        .commitAllowingStateLoss();
                break;
        }
        // The super result is returned even after the edit item is handled.
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The local shadows the field, so it is copied into this.rootView below, which
        // loadElements and loadBrotherhoods read.
        View rootView = inflater.inflate(R.layout.fragment_bus_stops, container, false);
        Bundle bundle = getArguments();
        // Each key falls back to its default when absent; with no bundle at all the fields keep
        // their Java defaults.
        if (bundle != null) {
            refresh_menu = bundle.getInt("refresh", 0);
            brotherhood_id_to_scroll = bundle.getString("id_brotherhood_position_list", "");
            search_text = bundle.getString("search_text", "");
            search_sectors = bundle.getString("search_sectors", "");
            is_search = bundle.getBoolean("is_search", false);
            show_favorites = bundle.getBoolean("show_favorites", false);
            onlyLive = bundle.getBoolean(ONLY_LIVE_brotherhoodS, false);
        }
        this.rootView = rootView;

        // No options menu, and so no search, when the list shows favourites.
        setHasOptionsMenu(!show_favorites);

        if (activity != null) {
            // Checks coarse location permission with request code 2.
            Methods.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("SemanaSantaHermandades", null);
        Methods.changeToolbarTitle(context);
        // Must run first because it assigns rv_places, swipe_refresh and mHandler, which both
        // branches below use; it runs again on every resume.
        loadElements();
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
            // Posting queues setRefreshing(true) on the view's message queue instead of calling it
            // straight away.
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            loadBrotherhoods();
        }
    }

    private void loadElements() {
        // A new Handler on the main thread each resume; onQueryTextChange uses it to delay
        // searches.
        mHandler = new Handler();
        rv_places = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_places.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_places.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_places.setLayoutManager(layoutManager);

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);
    }

    private void loadBrotherhoods() {
        // Runs on every search, refresh or collapse, rebuilding the adapter chain from a fresh
        // query.
        brotherhoods = MyApplication.db.getBrotherhoods(mSearch);

        // With results, the adapter is wrapped in alpha and then scale animation adapters; with
        // none, the adapter is removed and the no-info view is shown in mode 1.
        if (brotherhoods.size() > 0) {
            Methods.hideNoInfo(context, rootView);
            rv_places.setItemAnimator(new FadeInAnimator());
            mAdapter = new BrotherhoodsAdapter(
                    context,
                    R.layout.item_list_brotherhoods,
                    brotherhoods,
                    mListenerClick
            );
            AlphaInAnimationAdapter wrappedAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(wrappedAdapter);
            // Only an item's first appearance animates, so scrolling back does not replay it.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_places.setAdapter(scaleAdapter);
            if (brotherhood_id_to_scroll != null && !brotherhood_id_to_scroll.equalsIgnoreCase("")) {
                int i = 0;
                for (Brotherhood brotherhood : brotherhoods) {
                    // Reset on every pass, so a miss leaves 0 and a hit leaves its index; with ids
                    // a, b, c and target "B", equalsIgnoreCase matches at i = 1 and the list
                    // scrolls to 1.
                    position_list = 0;
                    if (brotherhood.id.equalsIgnoreCase(brotherhood_id_to_scroll)) {
                        position_list = i;
                        break;
                    }
                    i++;
                }
            }
            rv_places.scrollToPosition(position_list);
        } else {
            rv_places.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }

    }

    private void checkTooltips() {
        // Starts the inherited tooltip when the flag stored under "TOOLTIP_EVENT_DETAIL_MORE"
        // reads true.
        if (Methods.readTooltip(context, "TOOLTIP_EVENT_DETAIL_MORE")) {
            initTooltip();
        }
    }

    /**
     * Favourite and calendar actions from the adapter do nothing in this list.
     */
    @Override
    public void addFavorite(String id, int tengo_que_borrar, BrotherhoodsAdapter.ViewHolder holder) {
    }

    @Override
    public void addCalendar(Brotherhood brotherhood) {

    }

    @Override
    public void clickBrotherhood(Brotherhood brotherhood, int position) {
        DetailBrotherhoodFragment detailBrotherhoodFragment = new DetailBrotherhoodFragment();
        // The fragment's own arguments are reused, so search and live-only keys pass to the detail
        // screen; "refresh" 0 keeps the download from running, and the id is stored twice, as the
        // detail target and as the scroll target.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("refresh", 0);
        bundle.putString("id_brotherhood", brotherhood.id);
        bundle.putString("id_brotherhood_position_list", brotherhood.id);
        bundle.putString("fragment_back", "brotherhoods");
        detailBrotherhoodFragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, detailBrotherhoodFragment, "detail_brotherhood")
                .commitAllowingStateLoss();
    }

    @Override
    public void showLocation(String id_brotherhood) {
        IndividualMapFragment individualMapFragment = new IndividualMapFragment();
        // This is the fragment's own arguments bundle, written to in place.
        Bundle bundle = getArguments();
        bundle.putInt("refresh", 0);
        // A newly built fragment has not been added, so isVisible() is false and this branch runs
        // on every call.
        if (!individualMapFragment.isVisible()) {
            bundle.putString("type_element", "type_brotherhood");
            bundle.putString("id_element", id_brotherhood);
            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            individualMapFragment = new IndividualMapFragment();
            individualMapFragment.setArguments(bundle);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, individualMapFragment, "individual_map")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        // Pausing finishes any open tooltip so none stays on screen.
        canDestroyTooltip(true);
        super.onPause();
    }

    @Override
    public boolean canDestroyTooltip(boolean remove) {
        boolean result = false;
        if (target1 != null) {
            if (!remove) {
                target1.dismiss();
            } else {
                target1.finish();
            }
            target1 = null;
            result = true;
        }
        return result;
    }

    @Override
    public void onProgressUpdate(int progress, String message) {
    }

    @Override
    public void onTaskFinished(String message, String parameter) {
        // When the app reports a forced update, the dialog is shown instead of reloading, and the
        // spinner is left running.
        if (!MyApplication.hayQueActualizarApp) {
            mListenerProgress.onTaskCompleted();
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onTaskCompleted() {
        // Reloads from the database and then stops the spinner started by the swipe or by
        // onResume.
        loadBrotherhoods();
        swipe_refresh.setRefreshing(false);
    }

    // Downloads the brotherhood data in the background
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        public UpdateDataTask() {
        }

        @Override
        protected String doInBackground(Void... nada) {
            downloadBrotherhoodsFullData();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private void downloadBrotherhoodsFullData() {
        // Passes this fragment as listener with the tag "get_brotherhoods", then asks for the
        // brotherhoods.
        new DataSynchronization(app, this, "get_brotherhoods")
                .getBrotherhoods();
    }

    @Override
    public void onRefresh() {
        // Each pull or refresh start launches a new task.
        new UpdateDataTask().execute();
    }

    @Override
    public void onTooltipLoaded() {
        // The field is cleared without dismissing before a new tooltip is set up.
        target1 = null;
        initTooltip();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submit loads at once, but only for three or more characters. Clearing the text resets
        // mSearch in onQueryTextChange.
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            if (mSearch.length() >= 3) {
                loadBrotherhoods();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            // Typed text of three or more characters is delayed: each change cancels the pending
            // load and schedules another 500 ms later, so typing "san" then "sant" quickly gives
            // one load for "sant"; shorter text only updates mSearch.
            if (mSearch.length() >= 3) {

                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBrotherhoods();
                    }
                }, 500);
            }
        } else if (mSearch != null) {
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadBrotherhoods();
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
        // Collapsing the search clears the filter and shows the full list again.
        mSearch = null;
        loadBrotherhoods();
        return true;
    }

}
