/*
 * Shows parkings read from the local database, filtered by one selected parking type and an
 * optional title search, or only the user's favorites when opened with show_favorites. Filter taps
 * toggle the static parking_types value, and search text of three or more characters reloads the
 * list, typed text after a 500 ms pause. Swipe-to-refresh runs DataSynchronization off the main
 * thread; its finish callback counts finished tasks and, on the last one, rebuilds the filter
 * buttons and the list. Row callbacks open a detail screen, a map or the dialer, replacing the
 * fragment in R.id.container and passing the current type along.
 */
package com.norrato.smartappcity.parkings.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.parkings.adapter.ParkingsAdapter;
import com.norrato.smartappcity.parkings.listener.ClickParkingListener;
import com.norrato.smartappcity.parkings.models.Parking;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class ParkingsFragment extends Fragment implements
        OnAsyncTaskListener,
        SwipeRefreshLayout.OnRefreshListener,
        TaskProgressEvents,
        ClickParkingListener,
        MenuItemCompat.OnActionExpandListener,
        SearchView.OnQueryTextListener {


    MyApplication app;
    Context context;
    private AppCompatActivity activity;
    private Menu mMenu;

    private String mSearch;
    private SearchView mSearchView;

    /**
     * These four listener fields all point at this fragment (set in onCreate), so the download,
     * progress, swipe and row callbacks all come back here.
     */
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private ClickParkingListener mClickListener;


    RecyclerView rv_parkings;

    ScaleInAnimationAdapter scaleAdapter;
    /**
     * Copied from the "refresh" argument; a value of 1 makes loadElements start a download instead
     * of reading the local list straight away.
     */
    int refresh_menu;
    /**
     * Counts finished download tasks in the current refresh; the UpdateDataTask constructor resets
     * it to 0 and onTaskFinished compares it with TOTAL_REFRESH.
     */
    int count_refresh = 0;

    final int TOTAL_REFRESH = 1;

    private Handler mHandler;
    private SwipeRefreshLayout swipe_refresh;
    private LinearLayout ll_private_parkings, ll_free_parkings, ll_blue_parkings, ll_parking_filters;
    private View view_private, view_free, view_blue;
    /**
     * Holds "1", "2", "3" or null for no filter. Being static, it keeps its value across fragment
     * instances and is read by every query and passed to the fragments opened from here.
     */
    public static String parking_types; //1 Private, 2 Free, 3 Blue cards

    private TextView tv_etiq_private, tv_etiq_free, tv_etiq_blue;
    private MenuItem menu_search, menu_map;
    /**
     * When true, the options menu and the type filters are hidden and the list shows favorites
     * regardless of search or type.
     */
    boolean showFavorites;

    View rootView;
    /**
     * The casts require the host activity to be an AppCompatActivity whose application is
     * MyApplication, or they throw ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication)getActivity().getApplication();
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity)getActivity();
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
        mClickListener = this;
   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parkings, container, false);
        Bundle bundle = getArguments();
        // With no arguments the previous static type and the field defaults are kept.
        if (bundle != null) {
            refresh_menu = bundle.getInt("refresh", 0);
            showFavorites = bundle.getBoolean("show_favorites", false);
            // If arguments exist but lack "parking_type", this resets the static filter to null.
            parking_types = bundle.getString("parking_type", null);
        }
        rootView = view;
        // The favorites list gets no search or map menu.
        setHasOptionsMenu(!showFavorites);
        return view;
    }

    /**
     * loadElements runs on every resume, so views, the handler and the list are rebound each time
     * the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadElements();
        Methods.sendStatistics("Parkings", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first stops items from a previous inflation or another fragment from piling
            // up next to this menu.
            menu.clear();
        }
        inflater.inflate(R.menu.parkings, menu);

        mMenu = menu;

        menu_search = mMenu.findItem(R.id.action_search);
        menu_map = mMenu.findItem(R.id.action_show_map);

        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_pharmacy_hint));

        // Get the SearchView and set the searchable configuration

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        // Searchable configuration is only attached when the system search service is available.
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }

        // Keeps the search field shown expanded rather than collapsed to an icon.
        mSearchView.setIconifiedByDefault(false);

        // Assign event handlers for expanding and collapsing the action view
        MenuItemCompat.setOnActionExpandListener(menu_search, this);

        // The text field and magnifier are looked up by AppCompat's internal view ids to restyle
        // them.
        EditText searchEditText = (EditText) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchEditText.setTypeface(MyApplication.font_light);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.searchview_text));

        ImageView mSearchHintIcon = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        mSearchHintIcon.setImageResource(R.drawable.search_toolbar);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    /**
     * Closing the search drops the query and reloads the list for the current type alone.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        mSearch = null;
        loadParkings(mSearch);
        return true;
    }

    /**
     * Empty submissions are ignored. A query under three characters is stored but does not reload;
     * for example "ab" leaves the list unchanged, yet a later filter tap will search for "ab".
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            if (mSearch.length() >= 3) {
                loadParkings(mSearch);
            }
        }
        return true;
    }

    /**
     * Each change of three or more characters cancels any pending reload and schedules a new one
     * 500 ms later, reading mSearch only when it runs, so typing "cent" quickly gives one search
     * for "cent". Clearing the text reloads the unfiltered list at once. Depends on mHandler,
     * which loadElements creates.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            if (mSearch.length() >= 3) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadParkings(mSearch);
                    }
                }, 500);
            }
        } else {
            mSearch = null;
            loadParkings(mSearch);
        }
        return true;
    }


    /**
     * Both items fall through to the superclass result after handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_search) {
            if (menu_search != null) {
                MenuItemCompat.expandActionView(menu_search);
            }
        }else if(id == R.id.action_show_map) {
            // The map receives the current type so it can show the same filter;
            // commitAllowingStateLoss lets the replacement run even after the activity has saved
            // its state.
            Bundle args = new Bundle();
            args.putString("type_element", "type_parkings");
            args.putString("parking_type", parking_types);
            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            Fragment individualMapFragment = new IndividualMapFragment();
            individualMapFragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, individualMapFragment, "individual_map").commitAllowingStateLoss();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up and wires every view, then either starts a download or reads the local list; called
     * from onResume, so it must not assume earlier bindings.
     */
    private void loadElements(){
        rv_parkings = (RecyclerView)rootView.findViewById(R.id.rv_bus_stops);
        rv_parkings.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_parkings.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_parkings.setLayoutManager(llm);

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        ll_private_parkings = (LinearLayout) rootView.findViewById(R.id.ll_private_parkings);
        ll_free_parkings = (LinearLayout) rootView.findViewById(R.id.ll_free_parkings);
        ll_blue_parkings = (LinearLayout) rootView.findViewById(R.id.ll_blue_parkings);
        ll_parking_filters = (LinearLayout) rootView.findViewById(R.id.ll_parking_filters);
        final View separator = rootView.findViewById(R.id.separator);

        // The filter row and its separator are hidden in favorites mode.
        ll_parking_filters.setVisibility(showFavorites?View.GONE:View.VISIBLE);
        separator.setVisibility(showFavorites?View.GONE:View.VISIBLE);

        // All three filters get the listener here; prepareButtons may then remove it from types
        // the database does not offer.
        ll_private_parkings.setOnClickListener(mOnClickListener);
        ll_free_parkings.setOnClickListener(mOnClickListener);
        ll_blue_parkings.setOnClickListener(mOnClickListener);


        tv_etiq_private = (TextView) rootView.findViewById(R.id.tv_etiq_private);
        tv_etiq_free = (TextView) rootView.findViewById(R.id.tv_etiq_free);
        tv_etiq_blue = (TextView) rootView.findViewById(R.id.tv_etiq_blue);
        tv_etiq_private.setTypeface(MyApplication.font_regular);
        tv_etiq_free.setTypeface(MyApplication.font_regular);
        tv_etiq_blue.setTypeface(MyApplication.font_regular);
        view_private = rootView.findViewById(R.id.view_private_parking);
        view_free = rootView.findViewById(R.id.view_free_parking);
        view_blue = rootView.findViewById(R.id.view_blue_parking);


        // A fresh Handler replaces the previous one, dropping any reference to callbacks it still
        // holds.
        mHandler = new Handler();
        prepareButtons();
        updateButtons(parking_types);

        // The spinner is switched on through post so it runs from the view's message queue rather
        // than during this setup; the list itself is filled later by onTaskCompleted.
        if (refresh_menu==1) {
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        }else{
            loadParkings(mSearch);
        }

    }

    /**
     * The local parking_types shadows the static field and holds the database's list of available
     * types. Each type found as a quoted code keeps its click listener and a black label; a
     * missing one loses the listener and is greyed. For example, a string containing '1' and '3'
     * but not '2' leaves the free filter disabled. A null string changes nothing.
     */
    private void prepareButtons() {
        String parking_types = MyApplication.db.getParkingTypesString();
        if(parking_types != null){
            if (parking_types.contains("'1'")) { //Parkings privados
                ll_private_parkings.setOnClickListener(mOnClickListener);
                tv_etiq_private.setTextColor(context.getResources().getColor(android.R.color.black));
            } else {
                ll_private_parkings.setOnClickListener(null);
                tv_etiq_private.setTextColor(context.getResources().getColor(R.color.gris_claro));
            }

            if (parking_types.contains("'2'")) { //Parkings gratuitos
                ll_free_parkings.setOnClickListener(mOnClickListener);
                tv_etiq_free.setTextColor(context.getResources().getColor(android.R.color.black));
            } else {
                ll_free_parkings.setOnClickListener(null);
                tv_etiq_free.setTextColor(context.getResources().getColor(R.color.gris_claro));
            }

            if (parking_types.contains("'3'")) { //Parkings con tarjeta azul
                ll_blue_parkings.setOnClickListener(mOnClickListener);
                tv_etiq_blue.setTextColor(context.getResources().getColor(android.R.color.black));
            } else {
                ll_blue_parkings.setOnClickListener(null);
                tv_etiq_blue.setTextColor(context.getResources().getColor(R.color.gris_claro));
            }
        }
    }

    /**
     * Shows the marker under the selected type and hides the other two. An empty or null type
     * hides all three; a value outside "1" to "3" matches no case and leaves the markers as they
     * were.
     */
    private void updateButtons(String parking_type) {
        if (!TextUtils.isEmpty(parking_type)) {
            switch (parking_type) {
                case "1":
                    checkButton(view_private, true);
                    checkButton(view_free, false);
                    checkButton(view_blue, false);
                    break;
                case "2":
                    checkButton(view_private, false);
                    checkButton(view_free, true);
                    checkButton(view_blue, false);
                    break;
                case "3":
                    checkButton(view_private, false);
                    checkButton(view_free, false);
                    checkButton(view_blue, true);
                    break;
            }
        } else {
            checkButton(view_private, false);
            checkButton(view_free, false);
            checkButton(view_blue, false);
        }
    }

    /**
     * Tapping the selected type clears the filter, tapping another one switches to it: with "2"
     * set, tapping free gives null and tapping blue gives "3". Markers and list are then
     * refreshed, keeping the current search.
     */
    private View.OnClickListener mOnClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_private_parkings:
                    if (parking_types != null && parking_types.compareTo("1")==0) {
                        parking_types = null;
                    } else {
                        parking_types = "1";
                    }
                    break;
                case R.id.ll_free_parkings:
                    if (parking_types != null && parking_types.compareTo("2")==0) {
                        parking_types = null;
                    } else {
                        parking_types = "2";
                    }
                    break;

                case R.id.ll_blue_parkings:
                    if (parking_types != null && parking_types.compareTo("3")==0) {
                        parking_types = null;
                    } else {
                        parking_types = "3";
                    }
                    break;
            }
            updateButtons(parking_types);
            loadParkings(mSearch);
        }
    };

    /**
     * INVISIBLE rather than GONE keeps the marker's space so the filter row does not shift; null
     * views are skipped.
     */
    private void checkButton(View v, boolean status) {
        if (v != null) {
            v.setVisibility((status) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Picks the query: favorites ignore search and type, a non-null search looks up titles within
     * the current type, otherwise all parkings of that type. Each call builds a new adapter chain
     * wrapped by alpha and scale animations that play only the first time a row appears.
     */
    public void loadParkings(String search){

        ArrayList<Parking> parkings;
        if (showFavorites) {
            parkings = MyApplication.db.getParkingsFavorite();
        } else {
            if (search!=null) {
                parkings = MyApplication.db.getParkingsByTitle(search, parking_types);
            } else {
                parkings = MyApplication.db.getParkings(parking_types);
            }
        }

        if(parkings.size() > 0){
            Methods.hideNoInfo(context, rootView);
            rv_parkings.setItemAnimator(new FadeInAnimator());
            ParkingsAdapter adapter = new ParkingsAdapter (context, R.layout.item_list_parking, parkings, mClickListener);
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
            // Kept in a field so addFavorite can rebind a single row through it.
            scaleAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_parkings.setAdapter(scaleAdapter);

        }else{
            // With no results the old adapter is removed so stale rows do not stay under the
            // no-info view.
            rv_parkings.setAdapter(null);
            Methods.showNoInfo(rootView, 1);
        }
    }


    /**
     * Each swipe starts a new task, whose constructor zeroes count_refresh.
     */
    @Override
    public void onRefresh() {
        UpdateDataTask task = new UpdateDataTask();
        task.execute();
    }


    /**
     * Progress reports are ignored; only onTaskFinished moves the refresh along.
     */
    @Override
    public void onProgressUpdate(int percent, String task_name) {

    }

    /**
     * Runs the download on a background thread; it does nothing when finished, since completion is
     * reported through onTaskFinished.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String>  {

        public UpdateDataTask(){count_refresh = 0;}

        protected String doInBackground(Void... nada) {
            downLoadParkings();
            return null;
        }

        protected void onPostExecute(String nada) {
            super.onPostExecute(nada);
        }
    }

    /**
     * When the application flag asks for a forced update, the dialog is shown and the count is not
     * advanced. Otherwise, with TOTAL_REFRESH at 1, the first finished task completes the refresh;
     * a second finish in the same run makes the count 2 and triggers nothing.
     */
    @Override
    public void onTaskFinished(String task, String categoria) {
        if (!MyApplication.hayQueActualizarApp) {
            count_refresh++;
            if (count_refresh==TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }
        }else{
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    /**
     * Available types may have changed with the new data, so the buttons are rebuilt before the
     * list is reloaded without a search and the spinner is stopped.
     */
    @Override
    public void onTaskCompleted() {
        prepareButtons();
        updateButtons(parking_types);
        loadParkings(null);
        swipe_refresh.setRefreshing(false);
    }

    private void downLoadParkings() {
        // This fragment is passed as the listener, so DataSynchronization reports back through
        // onTaskFinished.
        DataSynchronization data = new DataSynchronization(app, mListenerRefresh, "parkings");
        data.getParkings();
    }

    @Override
    public void clickParking(String id_parking) {
        Bundle args;
        Fragment detailParkingFragment = new DetailParkingFragment();
        // getArguments returns this fragment's own Bundle, so the puts below also change this
        // fragment's arguments before the same Bundle is handed to the detail fragment.
        args = getArguments();
        if (args==null){args = new Bundle();}
        args.putString("parking_type", parking_types);
        args.putInt("refresh", 0);
        args.putString("id_parking", id_parking);
        // Tells the detail screen to return to this list.
        args.putString("fragment_back", "parkings_list");
        detailParkingFragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, detailParkingFragment, "detail_parking").commitAllowingStateLoss();
    }

    /**
     * Toggles the favorite: an existing one is deleted; a new one is added, with a snackbar and a
     * statistics event only in that case.
     */
    @Override
    public void addFavorite(String id_parking, int posicion, ParkingsAdapter.ViewHolder holder) {
        if (MyApplication.db.existeFavorite(id_parking, "Parking")) { //Si existe en funtcion de si es o no favorito se añade o borra
            MyApplication.db.deleteFavorite(id_parking, "Parking");
        } else {
            MyApplication.db.addFavorite(id_parking, "Parking");
            Methods.showSnackBarFavorites(activity); //Si pulsamos en añadir a favoritos mostramos notificación de ir a favoritos o no
            Bundle params = new Bundle();
            params.putString("item_id", id_parking);
            Methods.sendStatistics("Parking_favorite", params);
        }
        // In favorites mode the list is reloaded so a removed item disappears (the search text is
        // ignored there); otherwise only the tapped row is rebound to show its new state.
        if (showFavorites) {
            loadParkings("");
        } else {
            scaleAdapter.onBindViewHolder(holder, posicion);
        }
    }


    @Override
    public void showLocation(String id_parking) {
        Bundle args;
        Fragment individualMapFragment = new IndividualMapFragment();
        args = getArguments();
        if (args==null){args = new Bundle();}
        args.putInt("refresh", 0);

        // The fragment was just created and not added, so isVisible returns false and the map is
        // opened centred on this parking.
        if (!individualMapFragment.isVisible()) {
            args.putString("type_element", "type_parking_from_list");
            args.putString("id_element", id_parking);
            args.putString("parking_type", parking_types);
            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            individualMapFragment = new IndividualMapFragment();
            individualMapFragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, individualMapFragment, "individual_map").commitAllowingStateLoss();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     */
    @Override
    public void callParking(String tlf) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Bundle args = getArguments();
            if (args==null){args = new Bundle();}
            args.putInt("refresh", 0);
            // Spaces are removed, so "987 65 43" becomes "tel:9876543"; a number empty after
            // stripping does not open the dialer.
            tlf = tlf.replace(" ", "");
            intent.setData(Uri.parse("tel:"+ tlf));
            if (!tlf.equalsIgnoreCase("")){
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Methods.showSnackInfo(activity, context.getResources().getString(R.string.sb_error));
        }
    }
}
