/*
 * Shows events in a RecyclerView with pull-to-refresh, using one of three load modes. Events can
 * be loaded by thematic (or favorites) from the arguments, filtered by a text and sector string
 * from the search screen, or by a query typed into the toolbar SearchView. Every onResume sends
 * statistics and reloads the list through LoadEventsTask, whose result arrives in onEventsLoaded.
 * A refresh, either pulled by the user or requested by the "refresh" argument, runs three server
 * downloads in UpdateDataTask. onTaskFinished counts their completions in count_refresh, and once
 * it reaches TOTAL_REFRESH, onTaskCompleted reloads the list in the current mode.
 */
package com.norrato.smartappcity.events.fragments;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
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
import com.norrato.smartappcity.events.adapter.EventsAdapter;
import com.norrato.smartappcity.events.listener.EventClickListener;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.tasks.LoadEventsTask;
import com.norrato.smartappcity.external_links.listener.OnEventLoadedListener;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.listener.ClickThematicListener;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class EventsFragment extends Fragment implements EventClickListener, TaskProgressEvents,
        OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener,
        MenuItemCompat.OnActionExpandListener, OnEventLoadedListener {

    ArrayList<Event> events;
    private RecyclerView rv_news;

    MyApplication app;
    private SwipeRefreshLayout swipe_refresh;
    private SearchView mSearchView;
    private MenuItem menu_search;
    private Context context;
    private View v;
    private AppCompatActivity a;
    private boolean show_favorites;
    /**
     * Adapter position to scroll to once events load; it comes from the arguments, which
     * clickEvent fills with the tapped item's position.
     */
    private int position_list;
    /**
     * Current toolbar query, where null means no query. It is set for any non-empty text, though
     * only three or more characters start a search.
     */
    private String mSearch;

    private EventClickListener mListenerClick;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private Handler mHandler;
    private ClickThematicListener mListenerClickThematic;
    private ScaleInAnimationAdapter scaleAdapter;
    /**
     * True when opened from the search screen; it hides the options menu and makes every reload
     * use search_text and search_sectors.
     */
    boolean is_search;
    String search_text;
    String search_sectors;

    /**
     * Completed downloads of the running refresh, reset by each new UpdateDataTask; TOTAL_REFRESH
     * equals the number of downloads that task starts.
     */
    int count_refresh = 0;
    String thematic_id;
    int refresh_menu;
    final int TOTAL_REFRESH = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener fields all point to this fragment; they are handed to the adapter and the
        // downloads, which call back through them.
        mListenerClick = this;
        app = (MyApplication)getActivity().getApplication();
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
        context = getActivity().getApplicationContext();
        a = (AppCompatActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The value "-1" means no thematic: onResume then leaves it out of the statistics, and
            // loadEventsSearched applies no sector filter.
            thematic_id = getArguments().getString("id_thematic", "");
            show_favorites = bundle.getBoolean("show_favorites", false);
            // A refresh value of 1 makes loadElements sync with the server before loading, while
            // the search screen passes 0.
            refresh_menu = bundle.getInt("refresh", 0);
            position_list = bundle.getInt("position_list", 0);
            Log.e("position_list", position_list + "");

            search_text = bundle.getString("search_text", "");
            search_sectors = bundle.getString("search_sectors", "");

            String title_thematic = bundle.getString("title_thematic", "");
            if (!TextUtils.isEmpty(title_thematic)) {
                Methods.changeToolbarTitle(context, title_thematic);
            }

            is_search = bundle.getBoolean("is_search", false);
        }

        // In search mode no menu is created, so the toolbar query path is not available.
        setHasOptionsMenu(!is_search);
        v = view;

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }

        inflater.inflate(R.menu.news, menu);
        menu_search = menu.findItem(R.id.action_search);

        mSearchView =  (SearchView) MenuItemCompat.getActionView(menu_search);
        // Submit and text changes are handled here, and onQueryTextSubmit returns true, so the
        // SearchView does not fire its own search intent.
        mSearchView.setOnQueryTextListener(this);

        mSearchView.setQueryHint(getString(R.string.sv_news_hint));
        final SearchManager searchManager = (SearchManager) a.getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            SearchableInfo searchable = searchManager.getSearchableInfo(a.getComponentName());
            mSearchView.setSearchableInfo(searchable);
        }

        // Non-iconified mode keeps the text field open instead of showing only an icon; the expand
        // listener below reloads the list when the view collapses.
        mSearchView.setIconifiedByDefault(false);
        MenuItemCompat.setOnActionExpandListener(menu_search, this);

        // The inner text field and magnifier icon are fetched by their appcompat ids so they can
        // be restyled.
        SearchView.SearchAutoComplete editText =  (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        editText.setTypeface(MyApplication.font_light);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));

        ImageView searchIcon =  (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.search_toolbar);

        menu_search.setVisible(!is_search);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Expands the action view so the query field opens, and the item is still passed on to the
        // superclass.
        if(item.getItemId() == R.id.action_search){
            if(menu_search != null)
                MenuItemCompat.expandActionView(menu_search);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from another screen reloads the list and sends the
        // statistics again.
        Bundle bundle = new Bundle();
        if(!thematic_id.equalsIgnoreCase("-1")){ //para estadisticas
            bundle.putString("thematic_id", thematic_id);
        }
        bundle.putString("menu_entry_id", MyApplication.application_menu_entry_selected);
        Methods.sendStatistics("Eventos", bundle);

        loadElements();
    }

    private void loadElements() {
        rv_news = (RecyclerView) v.findViewById(R.id.rv_bus_stops);
        rv_news.setBackgroundColor(context.getResources().getColor(R.color.gris_button));

        rv_news.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        rv_news.setLayoutManager(llm);

        swipe_refresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        mHandler = new Handler();

        // A refresh request syncs first, and setRefreshing is posted so the spinner shows once the
        // layout is ready. Otherwise the list loads directly in the current mode.
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            if (!is_search) {
                loadEvents();
            } else {
                loadEventsFiltered();
            }
        }
    }

    private void loadEvents() {
        swipe_refresh.setRefreshing(true);
        // Passing null as the text and thematic_id as the last argument loads the events of the
        // thematic or of the favorites, with no text filter.
        LoadEventsTask task = new LoadEventsTask(context, this, is_search, show_favorites, null,  thematic_id);
        task.execute();
    }

    private void loadEventsFiltered() {
        swipe_refresh.setRefreshing(true);
        // Uses the text and the quoted sector list built by the search screen.
        LoadEventsTask task = new LoadEventsTask(context, this, is_search, show_favorites, search_text, search_sectors);
        task.execute();
    }

    private void loadEventsSearched() {
        // The local search_sectors hides the field of the same name. Example: thematic_id "5" with
        // query "con" loads text "con" in sector "5", while thematic_id "-1" with no query passes
        // text "" and sectors "".
        String search_sectors = "";

        if(thematic_id.compareTo("-1") != 0){
            search_sectors = thematic_id;
        }

        swipe_refresh.setRefreshing(true);
        LoadEventsTask task = new LoadEventsTask(context, this, is_search, show_favorites, (mSearch == null) ? "" : mSearch, search_sectors);
        task.execute();
    }

    @Override
    public void clickEvent(String id_element, int position) {
        DetailEventFragment detailEvent_fr = new DetailEventFragment();
        // The fragment's own argument bundle is reused, so its mode keys (thematic, favorites,
        // search) go to the detail screen along with the new keys. position_list is the key this
        // fragment reads to scroll after loading.
        Bundle arg = getArguments();
        arg.putString("id_event", id_element);
        arg.putInt("back_to_front", 0);
        arg.putString("fragment_back", "events");
        arg.putInt("position_list", position);
        detailEvent_fr.setArguments(arg);

        a.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, detailEvent_fr, "detail_event").commitAllowingStateLoss();
    }

    @Override
    public void onRefresh() {
        // Each refresh gets a new task, whose constructor zeroes count_refresh on the calling
        // thread before any download starts.
        UpdateDataTask mUpdateDataTask = new UpdateDataTask();
        mUpdateDataTask.execute();
    }

    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask(){
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The three downloads run one after another on the background thread, and the list
            // reload is driven by their onTaskFinished callbacks, not by onPostExecute.
            downLoadThematicsTypes();
            downLoadThematics();
            downLoadEvents();

            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Queries under three characters are stored but start no search, and returning true marks
        // the submit as handled.
        if (!TextUtils.isEmpty(query)) {
            this.mSearch = query;
            if (this.mSearch.length() >= 3) {
                loadEventsSearched();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Emptying the box resets the list, as collapsing the search view does.
        if (!TextUtils.isEmpty(query)) {
            this.mSearch = query;
            // Example: typing "c", "co", "con" and "conc" less than half a second apart, the first
            // two only update mSearch. "con" posts a search, then "conc" cancels it and posts its
            // own, so one search runs 500 ms after the last keystroke.
            if (this.mSearch.length() >= 3) {

                // Cancelar tarea retardada de búsqueda
                mHandler.removeCallbacksAndMessages(null);
                // Lanzar búsqueda con medio segundo de retardo
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadEventsSearched();
                    }
                }, 500);

            }
        } else if (mSearch != null) {
            // The null check skips the reload when no query was set. Clearing also drops a pending
            // delayed search so it cannot overwrite the reset list.
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadEventsSearched();
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing clears the query and reloads the list within the current thematic, and
        // returning true lets the collapse happen.
        mSearch = null;
        loadEventsSearched();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the item expand.
        return true;
    }

    // ################################################# INTERFACES #################################################
    @Override
    public void onTaskFinished(String type_download, String msg) {
        // When the app is flagged for a forced update, the dialog is shown and this completion is
        // not counted. Example: with no flag, the third call makes count_refresh 3 and the list
        // reloads.
        if(!MyApplication.hayQueActualizarApp){
            count_refresh++;

            if(count_refresh == TOTAL_REFRESH){
                mListenerProgress.onTaskCompleted();
            }

        }else{
            MyApplication.showDialogForcedUpdateApp(a, context);
        }
    }

    @Override
    public void onProgressUpdate(int percent, String msg) {

    }

    @Override
    public void onTaskCompleted() {
        // Search mode always reloads with the search screen's filter; otherwise any active toolbar
        // query is applied again, so a refresh does not drop it.
        if (!is_search) {
            if (TextUtils.isEmpty(mSearch)) {
                loadEvents();
            } else {
                loadEventsSearched();
            }
        } else {
            loadEventsFiltered();
        }
    }

    @Override
    public void onEventsLoaded(ArrayList<Event> events) {
        // This first scroll acts on the previous adapter, and the scroll after the new adapter is
        // set is the one that positions the new list.
        rv_news.scrollToPosition(position_list);
        swipe_refresh.setRefreshing(false);

        if (events.size() > 0) {
            // Animador de items
            rv_news.setItemAnimator(new FadeInAnimator());

            // Animación con alphaAdapter y scaleAdapter
            EventsAdapter mAdapter = new EventsAdapter(a,context, R.layout.item_event, events,  mListenerClick);
            // EventsAdapter is wrapped for alpha and then scale entry animations, and
            // setFirstOnly(true) animates each position only the first time it appears.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            scaleAdapter.notifyDataSetChanged();
            rv_news.setAdapter(scaleAdapter);

            rv_news.scrollToPosition(position_list);

            Methods.hideNoInfo(context, v);
        }
        else {
            // With no events the adapter is removed so stale rows disappear, and the no-info view
            // is shown.
            rv_news.setAdapter(null);
            Methods.showNoInfo(context, v, 1);
        }
    }

    /**
     * Each of the three download methods passes this fragment as the listener; their number
     * matches TOTAL_REFRESH, the count of onTaskFinished calls awaited before reloading.
     */
    private void downLoadThematics(){
        DataSynchronization data = new DataSynchronization(app, mListenerRefresh, "get_thematics");
        data.getThematics();
    }

    private void downLoadThematicsTypes() {
        DataSynchronization data = new DataSynchronization(app, mListenerRefresh, "get_thematics_types");
        data.getThematicsTypes();
    }

    private void downLoadEvents(){
        DataSynchronization data = new DataSynchronization(app, mListenerRefresh, "get_events");
        data.getEvents();
    }


}
