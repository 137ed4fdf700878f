/*
 * Shows a list of commerces that the app has stored locally, and lets the user search, sort, open
 * a map, call a commerce, mark favorites and open a commerce's detail. The set of commerces comes
 * from the fragment arguments: favorites, the commerces of a deal, the commerces of an event, a
 * text and sector search, or all of them. A plain resume reads the database in
 * LoadCommercesAsyncTask and then binds the list. A pull to refresh, or the "refresh" argument set
 * to 1, runs UpdateDataTask to download fresh data first. The reload only runs after
 * onTaskFinished has counted enough finished requests.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.adapter.CommercesAdapter;
import com.norrato.smartappcity.commerces.listener.ClickCommerceListener;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.fragments.SearchButtonFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Fragmento para mostrar una lista de comercios
 */

public class CommercesFragment extends SearchButtonFragment implements
        ClickCommerceListener, TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener,
        OnToolipLoaded,OnAsyncTaskCommListener {

    /**
     * Assigned in loadElements, which onResume calls first, so it is null until the first
     * onResume.
     */
    SwipeRefreshLayout swipe_refresh;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    private RecyclerView rv_places;

    private ClickCommerceListener mListenerClick;
    TaskProgressEvents mListenerProgress;
    OnAsyncTaskListener mListenerRefresh;
    OnAsyncTaskCommListener mCommListener;
    private AppCompatActivity activity;
    private Context context;

    CommercesAdapter mAdapter;
    ScaleInAnimationAdapter scaleAdapter;
    ArrayList<Commerce> commerces;
    MenuItem menu_show_map, menu_search, menu_order;
    View rootView;

    /**
     * Number of onTaskFinished calls since the last UpdateDataTask was built; the constructor of
     * that task resets it to 0.
     */
    int count_refresh = 0;
    /**
     * UpdateDataTask starts four requests: three DataSynchronization calls report to
     * mListenerRefresh and one LoyaltyRequest reports to mCommListener, both of which are this
     * fragment.
     */
    final int TOTAL_REFRESH = 4;
    MyApplication app;
    String comm_event_id, commerce_id_to_scroll, search_text, search_sectors, deal_id;
    /**
     * Read from the "refresh" argument; 1 makes onResume download data instead of only reading the
     * database.
     */
    int refresh_menu;
    boolean is_search, show_favorites;
    /**
     * Row to scroll to after binding; it is a field, so when no commerce id is given it keeps its
     * last value, which starts at 0.
     */
    int position_list = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each listener field points back at this fragment, so the adapter, the sync helpers and
        // the refresh layout all call into this instance.
        app = (MyApplication) getActivity().getApplication();
        mListenerClick = CommercesFragment.this;
        mCommListener = CommercesFragment.this;
        mListenerRefresh = CommercesFragment.this;
        mListenerProgress = CommercesFragment.this;
        onRefreshListener = CommercesFragment.this;
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the bus stops layout, whose RecyclerView and SwipeRefreshLayout are looked up in
        // loadElements.
        View rootView = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle args = getArguments();
        // Without arguments every filter stays null or false, and loadCommercesData falls through
        // to the full list.
        if (args != null) {
            deal_id = args.getString("id_deal", "");
            comm_event_id = args.getString("id_event", "");
            refresh_menu = args.getInt("refresh", 0);
            commerce_id_to_scroll = args.getString("id_commerce_position_list", "");
            search_text = args.getString("search_text", "");
            search_sectors = args.getString("search_sectors", "");
            is_search = args.getBoolean("is_search", false);
            show_favorites = args.getBoolean("show_favorites", false);
        }

        this.rootView = rootView;

        // The favorites list gets no search, order or map menu.
        setHasOptionsMenu(!show_favorites);

        if (activity != null)
            Methods.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("Comercios", null);
        Methods.changeToolbarTitle(context);
        // Views must be bound before refresh_menu is checked, because both branches use
        // swipe_refresh.
        loadElements();

        if (refresh_menu == 1) {
            // Starts the download at once; the post delays showing the spinner until the layout
            // has handled the current frame.
            onRefreshListener.onRefresh();

            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            new LoadCommercesAsyncTask().execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other fragments added, so the commerces menu is not
        // appended to them.
        if (menu != null)
            menu.clear();

        inflater.inflate(R.menu.commerces, menu);
        menu_search = menu.findItem(R.id.action_search);
        menu_order = menu.findItem(R.id.action_order);
        menu_show_map = menu.findItem(R.id.action_show_map);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_search) {

            BuscadorCommercesFragment fragment = new BuscadorCommercesFragment();

            // A new search, one not opened from search results, empties the sector selection that
            // BuscadorCommercesFragment keeps in static fields.
            if (!is_search) {
                BuscadorCommercesFragment.sectores_busqueda = new HashMap<>();
                BuscadorCommercesFragment.sectores_selec = 0;
            }

            // The search and order screens get this fragment's own arguments, so the current
            // filters go with them.
            fragment.setArguments(getArguments());

            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "buscador_commerces")
                    .commitAllowingStateLoss();

        } else if (id == R.id.action_order) {

            OrderCommercesFragment fragment = new OrderCommercesFragment();
            fragment.setArguments(getArguments());

            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "order_commerces")
                    .commitAllowingStateLoss();
        } else if (id == R.id.action_show_map) {
            Bundle args = new Bundle();
            // An empty id_element with type_commerces asks the map for all commerces rather than a
            // single one.
            args.putString("type_element", "type_commerces");
            args.putString("id_element", "");

            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";

            IndividualMapFragment fragment = new IndividualMapFragment();
            fragment.setArguments(args);

            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "individual_map")
                    .commitAllowingStateLoss();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadElements() {
        rv_places = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_places.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_places.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_places.setLayoutManager(llm);

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);
    }

    private void loadCommercesData() {
        // The first match wins: favorites, then a non-empty deal id, then a non-empty event id,
        // then every commerce.
        if (show_favorites) {
            commerces = MyApplication.db.getCommercesFavorites();
        } else if (deal_id != null && !deal_id.equalsIgnoreCase("")) {
            // Deal commerces come from the loyalty database helper, not from MyApplication.db.
            commerces = LoyaltyDatabaseHelper.getHelper(context).getComerciosPromo(deal_id);
        } else if (comm_event_id != null && !comm_event_id.equalsIgnoreCase("")) {
            commerces = MyApplication.db.getCommercesByEvent(comm_event_id);
        } else {
            commerces = MyApplication.db.getCommerces();
        }
    }

    private void loadCommercesFilteredData() {
        commerces = MyApplication.db.getCommercesFiltered(search_text, search_sectors);
    }

    private void loadCommerces() {

        // An empty or null result removes the adapter so stale rows disappear, and shows the no
        // information view instead.
        if (commerces == null || commerces.size() <= 0) {
            rv_places.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        } else {
            Methods.hideNoInfo(context, rootView);
            rv_places.setItemAnimator(new FadeInAnimator());

            mAdapter = new CommercesAdapter(context, R.layout.item_list_commerce, commerces, mListenerClick, CommercesFragment.this);

            //Esta animacion solo afecta a los elemetos mostrados inicialmente
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // Only the rows on screen at first load are animated, not rows that come into view
            // later.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_places.setAdapter(scaleAdapter);
            // Finds the index of the commerce to return to by a case-insensitive id match. With
            // ids a, b, c and target c, pos_v reaches 2 and position_list becomes 2. If no id
            // matches, every pass resets position_list to 0, so the list scrolls to the top.
            if (commerce_id_to_scroll != null && !commerce_id_to_scroll.equalsIgnoreCase("")) {
                int pos_v = 0;
                for (Commerce model : commerces) {
                    position_list = 0;
                    if (model.id.equalsIgnoreCase(commerce_id_to_scroll)) {
                        position_list = pos_v;
                        break;
                    }

                    pos_v++;
                }
            }

            rv_places.scrollToPosition(position_list);
        }


        checkTooltips();
    }

    private void loadCommercesFiltered() {

        // Same binding and scroll steps as loadCommerces, used when the list holds search results.
        if (commerces == null || commerces.size() <= 0) {
            rv_places.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        } else {
            Methods.hideNoInfo(context, rootView);
            rv_places.setItemAnimator(new FadeInAnimator());
            mAdapter = new CommercesAdapter(context, R.layout.item_list_commerce, commerces, mListenerClick, CommercesFragment.this);

            //Esta animacion solo afecta a los elemetos mostrados inicialmente
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_places.setAdapter(scaleAdapter);

            if (commerce_id_to_scroll != null && !commerce_id_to_scroll.equalsIgnoreCase("")) {
                int pos_v = 0;
                for (Commerce model : commerces) {
                    position_list = 0;
                    if (model.id.equalsIgnoreCase(commerce_id_to_scroll)) {
                        position_list = pos_v;
                        break;
                    }

                    pos_v++;
                }
            }

            rv_places.scrollToPosition(position_list);

        }

        checkTooltips();
    }

    private void checkTooltips() {
        // The tooltip is shown only when Methods.readTooltip returns true for this key.
        if (Methods.readTooltip(context, "TOOLTIP_EVENT_DETAIL_MORE"))
            initTooltip();
    }

    @Override
    public void clickCommerce(String id_commerce, boolean is_deals_click) {
        // The commerce is read again by id from the database to get its service type.
        Commerce visit_commerce = MyApplication.db.getCommerceById(id_commerce);
        Bundle b;

        // Commerces whose service type is "gratuito" (any case) open on the map instead of the
        // detail screen.
        if (visit_commerce.service_type.equalsIgnoreCase("gratuito")) {

            IndividualMapFragment mapFragment = new IndividualMapFragment();
            // Writes into this fragment's own argument bundle, so "refresh" 0 and the position id
            // are also what this fragment reads if its view is created again, and that brings the
            // list back to the tapped commerce without a new download.
            b = getArguments();
            if (b == null)
                b = new Bundle();

            b.putInt("refresh", 0);
            b.putString("id_commerce_position_list", id_commerce);

            if (mapFragment == null || !mapFragment.isVisible()) {

                b.putString("type_element", "type_commerce_free");
                b.putString("id_element", id_commerce);

                MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";

                IndividualMapFragment fragment = new IndividualMapFragment();
                fragment.setArguments(b);

                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment, "individual_map")
                        .commitAllowingStateLoss();
            }
        } else {

            DetailCommerceFragment fragment = new DetailCommerceFragment();
            b = getArguments();
            if (b == null)
                b = new Bundle();

            int current_page = 0;

            // A tap on deals opens the detail screen on its second page (index 1), the commerce's
            // deals, instead of the first.
            if (is_deals_click)
                current_page = 1;

            b.putInt("current_page", current_page);
            b.putInt("refresh", 0);
            b.putString("id_commerce", id_commerce);
            b.putString("id_commerce_position_list", id_commerce);
            // Tells the detail screen which screen it was opened from.
            b.putString("fragment_back", "commerces");
            fragment.setArguments(b);

            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "detail_commerce")
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public void addFavorite(String id_commerce, int position, CommercesAdapter.ViewHolder holder) {
        // Toggles the favorite: an existing one is deleted, a missing one is added, and the
        // snackbar appears only on add.
        boolean not_fav = !MyApplication.db.existeFavorite(id_commerce, "Commerce");

        if (!not_fav) {
            MyApplication.db.deleteFavorite(id_commerce, "Commerce");
        } else {
            MyApplication.db.addFavorite(id_commerce, "Commerce");
            Methods.showSnackBarFavorites((AppCompatActivity) getActivity());
        }

        // In the favorites list the whole list is reloaded so an item that was removed drops out;
        // otherwise only the tapped row is bound again so its favorite state is redrawn.
        if (show_favorites) {
            new LoadCommercesAsyncTask().execute();
        } else {
            scaleAdapter.onBindViewHolder(holder, position);
        }

    }

    @Override
    public void showLocation(String id_commerce) {
        IndividualMapFragment mapFragment = new IndividualMapFragment();

        Bundle b = getArguments();
        if (b == null)
            b = new Bundle();

        // Clears the refresh flag in this fragment's arguments, as clickCommerce does.
        b.putInt("refresh", 0);

        if (!mapFragment.isVisible()) {
            b.putString("type_element", "type_commerce_free");
            b.putString("id_element", id_commerce);

            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";

            IndividualMapFragment fragment = new IndividualMapFragment();
            fragment.setArguments(b);

            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "individual_map")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void callCommerce(String telf) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Bundle b = getArguments();
            if (b != null)
                b.putInt("refresh", 0);

            // Spaces are stripped, and an empty number starts nothing.
            telf = telf.replace(" ", "");
            intent.setData(Uri.parse("tel:" + telf));
            if (!telf.equalsIgnoreCase("")) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Methods.showSnackInfo(activity, context.getResources().getString(R.string.sb_error));
        }
    }

    @Override
    public void onPause() {
        // Tooltips are closed when the fragment leaves the screen.
        canDestroyTooltip(true);
        super.onPause();
    }

    @Override
    public boolean canDestroyTooltip(boolean flag_back) {
        boolean tooltipExits = false;

        if (mAdapter != null)
            tooltipExits = mAdapter.canDestroyTooltip(true);

        if (!tooltipExits) {

            if (target1 != null) {
                if (!flag_back)
                    target1.dismiss();
                else
                    target1.finish();
                target1 = null;
                tooltipExits = true;
            }
        }


        return tooltipExits;
    }

    @Override
    public void onProgressUpdate(int percent, String prog_msg) {

    }

    @Override
    public void onTaskFinished(String task_name, String result) {

        if (!MyApplication.hayQueActualizarApp) {
            count_refresh++;
            if (count_refresh == TOTAL_REFRESH)
                mListenerProgress.onTaskCompleted();
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }

    }

    @Override
    public void onTaskCompleted() {
        // Reloads from the database, which now holds the data that was downloaded.
        new LoadCommercesAsyncTask().execute();
    }

    private void loadCommercesFromDB() {
        // is_search chooses the search query; otherwise the argument filters apply.
        if (!is_search) {
            loadCommercesData();
        } else {
            loadCommercesFilteredData();
        }
    }

    private void loadViews() {
        if (!is_search) {
            loadCommerces();
        } else {
            loadCommercesFiltered();
        }

        // Hides the spinner shown by onPreExecute or by onResume in every case, even when the list
        // is empty.
        swipe_refresh.setRefreshing(false);
    }

    /**
     * Does the database read off the main thread and binds views on it; AsyncTask makes the
     * commerces field written in doInBackground visible to onPostExecute.
     */
    private class LoadCommercesAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Posted, since the layout may not have been measured yet when the task starts.
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {

            loadCommercesFromDB();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadViews();
        }
    }

    @Override
    public void onRefresh() {
        // Each refresh builds a new UpdateDataTask, which resets count_refresh before any request
        // starts.
        new UpdateDataTask().execute();
    }

    @Override
    public void onTooltipLoaded() {
        // Clearing target1 first makes initTooltip create the tooltip again rather than reuse the
        // old one.
        target1 = null;
        initTooltip();
    }

    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        /**
         * Reset in the constructor, which runs on the calling thread before execute, so counts
         * from an earlier refresh do not carry over.
         */
        public UpdateDataTask() {
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... params) {

            // These calls only start the requests; their results come back through onTaskFinished,
            // not through this task's return value.
            downLoadCommerces();
            downLoadCommSector();
            downLoadComments();

            // The loyalty promos request reports to the fragment through its
            // OnAsyncTaskCommListener role.
            new LoyaltyRequest(app, mCommListener, "info_comm_user_promos").getPromosInfo();

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private void downLoadCommerces() {
        // The tag passed here is the task name the fragment receives when the request finishes.
        new DataSynchronization(app, mListenerRefresh, "get_commerces").getCommerces();
    }

    private void downLoadCommSector() {
        new DataSynchronization(app, mListenerRefresh, "get_commerce_sectors").getCommerceSectors();
    }

    private void downLoadComments() {
        new DataSynchronization(app, mListenerRefresh, "get_comments").getComments();
    }

}
