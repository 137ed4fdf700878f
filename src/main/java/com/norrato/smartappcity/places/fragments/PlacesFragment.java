/*
 * Shows a list of places from the local database in a RecyclerView, choosing the set from the
 * fragment arguments: recommended places, favorites, one thematic's places, or, when no thematic
 * id is given, the places of the first thematic for the selected controller type. onCreateView
 * reads the arguments, and onResume sends a statistics event and then calls loadElements, which
 * either starts a refresh or fills the list at once. A pull-to-refresh runs three
 * DataSynchronization downloads from an AsyncTask, and each one reports to onTaskFinished; on the
 * third report the list is reloaded. The toolbar search filters the list as the user types, with a
 * 500 ms delay, and a tap on an item replaces the container fragment with a detail screen or an
 * individual map.
 */
package com.norrato.smartappcity.places.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.adapter.PlacesAdapter;
import com.norrato.smartappcity.places.listener.ClickPlaceListener;
import com.norrato.smartappcity.places.models.Place;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * The fragment is its own click, refresh, task-result and search listener, so every callback below
 * reads and writes the same fields.
 */
public class PlacesFragment extends Fragment implements
        ClickPlaceListener, SwipeRefreshLayout.OnRefreshListener, TaskProgressEvents, OnAsyncTaskListener,
        SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener{

    private View rootView;
    private RecyclerView rv_places;

    private Context context;
    private AppCompatActivity activity;
    private ClickPlaceListener mListenerClick;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    private SearchView mSearchView;
    private String mSearch;
    private Handler mHandler;

    private SwipeRefreshLayout swipe_refresh;
    /**
     * Counts finished downloads for the current refresh. The UpdateDataTask constructor resets it
     * to 0, and TOTAL_REFRESH must equal the number of downloads started in doInBackground
     * (three); otherwise onTaskCompleted is never reached and the spinner keeps turning.
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 3;

    MyApplication app;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    MenuItem menu_search, menu_edit;

    /**
     * A value of 1, read from the "refresh" argument, makes loadElements start a refresh instead
     * of reading the database directly.
     */
    int refresh_menu;
    /**
     * Scroll position restored after every load. clickPlace puts the tapped position into the
     * arguments it passes on.
     */
    int position_list;
    String search_text;
    String search_sectors;
    boolean is_search;
    boolean show_favorites;
    boolean recomendados = false;

    /**
     * Read from the "id_thematic" argument. An empty string selects the controller-type mode with
     * the transport item layout, and "-1" is sent without a thematic parameter in statistics and
     * searched as an empty sector.
     */
    private String thematic_id;

    /**
     * Set by loadPlaces from the first thematic of the selected controller type. action_edit uses
     * it when thematic_id is empty.
     */
    String controller_type_thematic_id;

    public PlacesFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These listener fields all point at this fragment, and later code calls through them
        // instead of calling this directly.
        mListenerClick = this;
        app = (MyApplication) getActivity().getApplication();
        mListenerRefresh = (OnAsyncTaskListener) this;
        mListenerProgress = (TaskProgressEvents) this;
        onRefreshListener = this;

        // The application context is kept for resources and adapters; the activity is kept for
        // fragment transactions and system services.
        this.context =  getActivity().getApplicationContext();
        this.activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle bundle = getArguments();
        if(bundle != null){
            thematic_id = bundle.getString("id_thematic", "");
            refresh_menu = bundle.getInt("refresh", 0);

            position_list = bundle.getInt("position_list", 0);
            search_text = bundle.getString("search_text", "");
            search_sectors = bundle.getString("search_sectors", "");

            is_search = bundle.getBoolean("is_search", false);
            show_favorites = bundle.getBoolean("show_favorites", false);
            recomendados = bundle.getBoolean("recomendados", false);

            String title = bundle.getString("title_thematic", "");
            if(!TextUtils.isEmpty(title))
                Methods.changeToolbarTitle(context, title);
        }

        // Favorites and recommended lists get no toolbar menu, so they have neither search nor map
        // button.
        setHasOptionsMenu(show_favorites || recomendados ? false : true);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // A statistics event is sent on every resume when a thematic is set. For "-1" the event
        // goes out without a thematic_id parameter.
        if(!thematic_id.equalsIgnoreCase("")){
            Bundle parameters = new Bundle();

            if(!thematic_id.equalsIgnoreCase("-1"))
                parameters.putString("thematic_id", thematic_id);

            Methods.sendStatistics("TematicasLugares", parameters);

        }

        // The list is rebuilt on each resume, so coming back from a detail or map screen reloads
        // the data and scrolls to position_list.
        loadElements();
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {

        // Clearing first keeps items left by a previous owner of the menu from appearing twice
        // when places_list is inflated.
        if(m != null)
            m.clear();

        inflater.inflate(R.menu.places_list, m);
        menu_edit = m.findItem(R.id.action_edit);
        menu_edit.setIcon(R.drawable.location_toolbar);

        menu_search = m.findItem(R.id.action_search);
        // The search action view is wired to this fragment's query and expand/collapse callbacks,
        // linked to the activity's searchable configuration when a SearchManager exists, and kept
        // expanded rather than shown as an icon.
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_news_hint));
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager .getSearchableInfo(activity.getComponentName()));
        }
        mSearchView.setIconifiedByDefault(false);

        MenuItemCompat.setOnActionExpandListener(menu_search, this);

        // The inner text field and magnifier icon are found through the appcompat view ids so that
        // the app font, text size and icon can be applied.
        SearchView.SearchAutoComplete searchTextView = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchTextView.setTypeface(MyApplication.font_light);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));

        ImageView magImage = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        magImage.setImageResource(R.drawable.search_toolbar);

        // A list that already shows search results hides the search item.
        menu_search.setVisible(is_search ? false : true);
        super.onCreateOptionsMenu(m, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // The map button opens the whole thematic on a map. With an empty thematic_id it sends
        // "type_transports_thematic" and controller_type_thematic_id; otherwise it sends
        // "type_place_thematic" and thematic_id. Both values go into the fragment's own argument
        // bundle, which is then handed to the map fragment.
        if(i == R.id.action_edit){
            Bundle parameters = getArguments();

            parameters.putString("type_element", thematic_id.equalsIgnoreCase("") ? "type_transports_thematic" : "type_place_thematic");
            parameters.putString("id_element", thematic_id.equalsIgnoreCase("") ? controller_type_thematic_id : thematic_id);

            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            IndividualMapFragment myNewFragment = new IndividualMapFragment();
            myNewFragment.setArguments(parameters);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, myNewFragment, "individual_map").commitAllowingStateLoss();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadElements(){
        // The search delay in onQueryTextChange posts to and cancels on this handler, which is
        // replaced each time the list is loaded.
        mHandler = new Handler();

        rv_places = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_places.setBackgroundColor(context.getResources().getColor(R.color.gris_button));

        rv_places.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_places.setLayoutManager(mLayoutManager);

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // Registering the listener does not fire it, so onRefresh is called directly. The spinner
        // is turned on in a posted Runnable so that it runs after the view is laid out.
        if(refresh_menu == 1){
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        }else{
            if(!is_search)
                loadPlaces();
            else
                loadPlacesFiltered();
        }
    }

    private void loadPlaces(){
        ArrayList<Place> list = null;

        // Priority: recommended first, then favorites, then the thematic. For example, with
        // recomendados false, show_favorites false and thematic_id "12",
        // getPlacesByThematicId("12") is used.
        if(recomendados)
            list = MyApplication.db.getPlacesRecomendados();
        else{
            if(show_favorites)
                list = MyApplication.db.getPlacesFavorites();
            else{
                if(thematic_id.equalsIgnoreCase("")){
                    // With no thematic id, the first thematic for the selected controller type and
                    // menu entry supplies the places. If there is none, every place is listed.
                    ArrayList<Thematic> list_thematics = MyApplication.db.getThematicsByControllerType(MyApplication.controller_type_selected, MyApplication.application_menu_entry_selected, "");
                    if(list_thematics != null && list_thematics.size() > 0){
                        controller_type_thematic_id = list_thematics.get(0).id;
                        list = MyApplication.db.getPlacesByThematicId(controller_type_thematic_id);
                    }else
                        list = MyApplication.db.getPlaces();
                }else
                    list = MyApplication.db.getPlacesByThematicId(thematic_id);
            }
        }

        if(list.size() > 0){
            rv_places.setItemAnimator(new FadeInAnimator());

            PlacesAdapter mAdapter = new PlacesAdapter(this.context, R.layout.item_place, list, mListenerClick, false);
            // An empty thematic_id switches to the transport row layout, and its last flag is
            // !recomendados; a thematic list uses item_place with false.
            PlacesAdapter mAdapterFinal = thematic_id.equalsIgnoreCase("")
                    ? new PlacesAdapter(this.context, R.layout.item_list_transport, list, mListenerClick, !recomendados)
                    : mAdapter;

            // The adapter is wrapped first for fading and then for scaling. setFirstOnly(true)
            // animates each row only the first time it appears, not while scrolling back.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapterFinal);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_places.setAdapter(scaleAdapter);
            rv_places.scrollToPosition(position_list);
            Methods.hideNoInfo(context, rootView);
        }else
            Methods.showNoInfo(context, rootView, 1);
    }

    private void loadPlacesFiltered(){

        // search_text and search_sectors come from the arguments or from loadPlacesSearched, which
        // overwrites them with the typed query.
        ArrayList<Place> list = MyApplication.db.getPlacesFiltered(search_text, search_sectors);
        if(list.size() > 0){
            rv_places.setItemAnimator(new FadeInAnimator());

            PlacesAdapter mAdapter = new PlacesAdapter(this.context, R.layout.item_place, list, mListenerClick, false);
            // In search results the transport layout always gets true as its last flag, unlike
            // loadPlaces, which depends on recomendados.
            PlacesAdapter mAdapterFinal = thematic_id.equalsIgnoreCase("")
                    ? new PlacesAdapter(this.context, R.layout.item_list_transport, list, mListenerClick, true)
                    : mAdapter;

            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapterFinal);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_places.setAdapter(scaleAdapter);
            rv_places.scrollToPosition(position_list);
            Methods.hideNoInfo(context, rootView);
        }else{
            // Removing the adapter keeps old results from showing behind the "no info" view when a
            // search matches nothing.
            rv_places.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }

    }

    @Override
    public void clickPlace(String id_place, int position) {

        // Thematic, search and recommended lists open the place detail. The controller-type list,
        // where thematic_id is empty and the list is not a search or recommended list, opens the
        // place on the map as "type_transport".
        if(!thematic_id.equalsIgnoreCase("") || is_search || recomendados){
            DetailPlaceFragment fragment = new DetailPlaceFragment();
            // The current arguments are reused, so the detail fragment also receives the search
            // and list state it needs to rebuild this list when going back. A new bundle is made
            // only when there are no arguments.
            Bundle parameters = getArguments();
            if(parameters == null)
                parameters = new Bundle();
            parameters.putString("id_place", id_place);
            parameters.putString("id_thematic", thematic_id);
            parameters.putBoolean("recomendados", recomendados);
            parameters.putInt("position_list", position);
            parameters.putBoolean("from_places", true);

            // For recommended lists, the current toolbar title is saved for the back navigation.
            if(recomendados)
                MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

            parameters.putString("fragment_back", recomendados ? "places_recomendacion" : "places");
            fragment.setArguments(parameters);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "detail_place").commitAllowingStateLoss();
        }else{

            IndividualMapFragment fragment = new IndividualMapFragment();
            Bundle parameters = getArguments();

            if(fragment == null || !fragment.isVisible()){
                // "type_transport" is sent when thematic_id is empty and "type_place" otherwise,
                // with the tapped place id as the element.
                parameters.putString("type_element", thematic_id.equalsIgnoreCase("") ? "type_transport" : "type_place");
                parameters.putString("id_element", id_place);

                MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
                IndividualMapFragment myNewFragment = new IndividualMapFragment();
                myNewFragment.setArguments(parameters);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, myNewFragment, "individual_map").commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void clickPhone(String phone) {
        try {
            Intent call = new Intent(Intent.ACTION_DIAL);
            Bundle parameters = getArguments();
            // The "refresh" argument is set to 0 so that a later onCreateView on the same bundle
            // does not start a refresh.
            parameters.putInt("refresh", 0);

            // Spaces are removed before building the tel: URI, and an empty number opens nothing.
            // ACTION_DIAL only opens the dialer with the number filled in. Any exception is shown
            // as an error snackbar.
            phone = phone.replace(" ", "");
            call.setData(Uri.parse("tel:"+phone));
            if(!phone.equalsIgnoreCase(""))
                startActivity(call);

        }catch (Exception ex){
            ex.printStackTrace();
            Methods.showSnackInfo(activity, context.getResources().getString(R.string.sb_error));
        }
    }

    private void loadPlacesSearched(){
        // A thematic of "-1" is searched with an empty sector string; any other id is used as the
        // sector.
        String id_thematic = thematic_id;
        if(thematic_id.compareTo("-1") == 0)
            id_thematic = "";

        // The query is stored in the same fields that loadPlacesFiltered and the argument path
        // use.
        search_text = mSearch;
        search_sectors = id_thematic;
        loadPlacesFiltered();
    }

    @Override
    public boolean onQueryTextSubmit(String query){
        // Submitting searches only with at least 3 characters. "ab" only updates mSearch.
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            if (mSearch.length() >= 3)
                loadPlacesSearched();
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            // Each change of 3 or more characters cancels the pending search and schedules a new
            // one 500 ms later. Typing "park" quickly therefore runs one query, 500 ms after the
            // "k".
            if (mSearch.length() >= 3) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPlacesSearched();
                    }
                }, 500 /* time delay for firing next request */);
            }
        } else if (mSearch != null) {
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadPlaces();
        }

        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Closing the search view drops the query and shows the unfiltered list.
        mSearch = null;
        loadPlaces();
        return true;
    }

    /**
    * UPDATE DATA
    * -------------------------------------------------------------------------------------------------------------------------------------------------------
    */

    @Override
    public void onRefresh() {
        // Each refresh starts a new task, whose constructor resets count_refresh.
        new UpdateDataTask().execute();
    }

    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... unused) {
            // Each download builds a DataSynchronization with its own task name and this fragment
            // as listener, and reports through onTaskFinished.
            downLoadThematicsTypes();
            downLoadThematics();
            downLoadPlaces();
            return (null);
        }

        @Override
        protected void onPostExecute(String result) {
            // No work is done here; reloading the list is left to the download callbacks.
            super.onPostExecute(result);
        }
    }

    private void downLoadThematics(){
        DataSynchronization dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_thematics");
        dataSynchronization.getThematics();
    }

    private void downLoadThematicsTypes(){
        DataSynchronization dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_thematics_types");
        dataSynchronization.getThematicsTypes();
    }

    private void downLoadPlaces(){
        DataSynchronization dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_places");
        dataSynchronization.getPlaces();
    }

    @Override
    public void onProgressUpdate(int percent, String id) {

    }

    @Override
    public void onTaskFinished(String nameTask, String results) {
        // When the app must be updated, the forced-update dialog is shown and the finished task is
        // not counted.
        if(!MyApplication.hayQueActualizarApp){
            count_refresh++;
            if(count_refresh == TOTAL_REFRESH)
                mListenerProgress.onTaskCompleted();
        }
        else
            MyApplication.showDialogForcedUpdateApp(activity, context);
    }

    @Override
    public void onTaskCompleted() {
        // Reloads in the same mode as before the refresh, then restores the scroll position and
        // stops the spinner.
        if(!is_search)
            loadPlaces();
        else
            loadPlacesFiltered();

        rv_places.scrollToPosition(position_list);
        swipe_refresh.setRefreshing(false);
    }

}
