/*
 * Shows the virtual visits stored in the app database as an animated list, refreshes them from the
 * server on pull-to-refresh, and opens a tapped visit's page in a web fragment. Each resume
 * rebuilds the list and swipe views, then either starts a refresh, when the "refresh" argument is
 * 1, or reads the database directly. A refresh runs DataSynchronization in a background task, and
 * its onTaskFinished callback then either reloads the list and stops the spinner or shows the
 * forced-update dialog. Search text is stored in mSearch, and from three characters on it triggers
 * a reload, with typing debounced by half a second.
 */
package com.norrato.smartappcity.virtual_visits.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.fragments.SearchButtonFragment;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.virtual_visits.adapters.VirtualVisitsAdapter;
import com.norrato.smartappcity.virtual_visits.listeners.OnClickVirtualVisitListener;
import com.norrato.smartappcity.virtual_visits.models.VirtualVisit;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class VirtualVisitsFragment extends SearchButtonFragment implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, OnClickVirtualVisitListener, TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, OnToolipLoaded {
    private String mSearch;
    /**
     * When true, the search item is hidden in the options menu.
     */
    boolean is_search;
    private MainActivity activity;
    private Context context;
    private OnClickVirtualVisitListener onClickVirtualVisitListener;
    private TaskProgressEvents onTaskCompletedListener;
    /**
     * Recreated in loadElements on every resume; used to debounce search typing.
     */
    private Handler mHandler;
    private VirtualVisitsAdapter mAdapter;
    private View rootView;

    private ArrayList<VirtualVisit> virtualVisits;
    private SearchView mSearchView;
    private RecyclerView rv_polls;
    private MenuItem menu_search;

    private MyApplication app;
    /**
     * Read from the "refresh" argument; 1 makes onResume start a download instead of reading the
     * database.
     */
    private int refresh_menu;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    ScaleInAnimationAdapter scaleAdapter;


    /**
     * Row to scroll to after loading; stays 0 when no visit id matches.
     */
    int position_list = 0;
    /**
     * Visit id to scroll to, from the "id_poll_position_list" argument; null or empty leaves the
     * scroll position unchanged.
     */
    String object_id_to_scroll;

    String search_text, search_sectors;

    public static VirtualVisitsFragment newInstance() {
        // An empty Bundle keeps getArguments() non-null in onCreateView.
        Bundle args = new Bundle();
        VirtualVisitsFragment fragment = new VirtualVisitsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts the host; hosting this fragment in any other activity throws ClassCastException.
        activity = (MainActivity) getActivity();
        context = getContext();
        // The fragment serves as its own listener for adapter clicks, swipe refresh and task
        // completion.
        onClickVirtualVisitListener = this;
        onRefreshListener = this;
        onTaskCompletedListener = this;
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reuses the bus-stops layout; loadElements looks up its rv_bus_stops list and
        // swipe_refresh views.
        View v = inflater.inflate(R.layout.fragment_bus_stops, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            refresh_menu = arguments.getInt("refresh", 0);
            object_id_to_scroll = arguments.getString("id_poll_position_list", "");
        }
        rootView = v;
        // With the options menu off, onCreateOptionsMenu runs only if setHasOptionsMenu(true) is
        // called later.
        setHasOptionsMenu(false);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any items already in the menu are removed before polls_list is inflated.
        if (menu != null)
            menu.clear();

        inflater.inflate(R.menu.polls_list, menu);
        menu_search = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_news_hint));

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }

        mSearchView.setIconifiedByDefault(false);

        MenuItemCompat.setOnActionExpandListener(menu_search, this);

        // Reaches into the search view's text field and magnifier icon by their AppCompat ids to
        // set the font, text size and icon.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchAutoComplete.setTypeface(MyApplication.font_light);
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));

        ImageView magImage = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        magImage.setImageResource(R.drawable.search_toolbar);

        menu_search.setVisible(!is_search);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("Polls", null);
        Methods.changeToolbarTitle(context);
        // Views and listeners are looked up again on every resume, before any load uses rv_polls
        // or swipeRefreshLayout.
        loadElements();
        // With refresh 1 the download starts at once, and post shows the spinner once the layout
        // has run. The list is filled from the database only when the task completes.
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        } else {
            loadVirtualVisits();
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen finishes the tooltip rather than dismissing it.
        canDestroyTooltip(true);
        super.onPause();
    }

    /**
     * When destroy is true the tooltip is finished, and when false it is dismissed. Either way
     * target1 is cleared and the method returns true; with no tooltip it returns false.
     */
    @Override
    public boolean canDestroyTooltip(boolean destroy) {
        boolean is_tooltip_destroyed = false;
        if (target1 != null) {
            if (!destroy)
                target1.dismiss();
            else {
                target1.finish();
            }
            target1 = null;
            is_tooltip_destroyed = true;
        }
        return is_tooltip_destroyed;
    }


    private void loadElements() {
        mHandler = new Handler();
        rv_polls = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_polls.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        // Tells RecyclerView that item changes never resize the list itself, so it can skip a full
        // relayout.
        rv_polls.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_polls.setLayoutManager(llm);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    /**
     * Every call rereads the database and builds a new adapter, wrapped in an alpha adapter and
     * then a scale adapter. The scale adapter animates each row only the first time it appears.
     */
    private void loadVirtualVisits() {
        virtualVisits = MyApplication.db.getVirtualVisits();
        if (virtualVisits.size() > 0) {
            Methods.hideNoInfo(context, rootView);
            rv_polls.setItemAnimator(new FadeInAnimator());
            mAdapter = new VirtualVisitsAdapter(context, R.layout.item_list_virtual_visits, virtualVisits, onClickVirtualVisitListener);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_polls.setAdapter(scaleAdapter);

            // Finds the index of the visit whose id matches, ignoring case. For example, a match
            // on the third visit gives i = 2 and position_list = 2. Resetting position_list on
            // each pass means no match leaves it at 0.
            if (object_id_to_scroll != null && !object_id_to_scroll.equalsIgnoreCase("")) {
                int i = 0;
                for (VirtualVisit virtualVisit : virtualVisits) {
                    position_list = 0;
                    if (virtualVisit.getId().equalsIgnoreCase(object_id_to_scroll)) {
                        position_list = i;
                        break;
                    }
                    i++;
                }
            }
            // Runs even without a target id, using whatever position_list holds, which is 0 at
            // first.
            rv_polls.scrollToPosition(position_list);
        } else {
            // With an empty database the list is detached and the no-info view is shown.
            rv_polls.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }
    }


    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search clears the query and reloads the list.
        mSearch = null;
        loadVirtualVisits();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            // A query shorter than three characters is stored but causes no reload.
            if (mSearch.length() >= 3) {
                loadVirtualVisits();
            }
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            if (mSearch.length() >= 3) {
                // Dropping pending reloads means only the last change within 500 ms triggers one.
                // For example, typing "abc" and then quickly "abcd" loads once, 500 ms after
                // "abcd".
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadVirtualVisits();
                    }
                }, 500);
            }
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // A new task is created for each pull, because an AsyncTask instance can run only once.
        new UpdateDataTask().execute();
    }

    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Results come back through onTaskFinished, not through this task's result, which is
            // always null.
            downloadVirtualVisitsFullData();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void onTooltipLoaded() {
        // The old reference is dropped without finishing it before initTooltip builds a new
        // tooltip.
        target1 = null;
        initTooltip();
    }


    @Override
    public void onTaskCompleted() {
        loadVirtualVisits();
        // Reloads from the database and hides the refresh spinner.
        swipeRefreshLayout.setRefreshing(false);
    }


    private void downloadVirtualVisitsFullData() {
        // Passes this fragment to the synchronizer along with the "get_virtual_visits" type.
        DataSynchronization dataSynchronization = new DataSynchronization(app, this, "get_virtual_visits");
        dataSynchronization.getVirtualVisits();
    }


    @Override
    public void onTaskFinished(String type, String result) {
        // When MyApplication.hayQueActualizarApp is set, the update dialog is shown instead of the
        // reload, and the refresh spinner is not stopped.
        if (!MyApplication.hayQueActualizarApp) {
            onTaskCompletedListener.onTaskCompleted();
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onProgressUpdate(int type, String values) {
    }

    @Override
    public void onClickVirtualVisit(String id) {
        // Rereads the visit by id; an id missing from the database does nothing.
        VirtualVisit virtualVisit = MyApplication.db.getVirtualVisitById(id);

        if (virtualVisit != null) {
            WebFragment webFragment = WebFragment.newInstance(false);
            Bundle bundle1 = new Bundle();
            // The statistics event records the selected menu entry and the visit title.
            bundle1.putString("item_id", MyApplication.application_menu_entry_selected);
            bundle1.putString("item_name", virtualVisit.getTitle());
            Methods.sendStatistics("Webview", bundle1);
            // Relies on WebFragment.newInstance having set arguments. The url is added to that
            // bundle, and so is the place name when the place is found.
            Bundle args = webFragment.getArguments();
            args.putString("url", virtualVisit.getUrl_virtual_visit());

            Place place = MyApplication.db.getPlaceById(virtualVisit.getPlace_id());

            if (place != null)
                args.putString("name", place.title);

            webFragment.setArguments(args);
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, but that state is lost on restore.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, webFragment, "web_virtual_visits").commitAllowingStateLoss();
        }
    }

}
