/*
 * Shows deals, commerce events and loyalty promotions from the local database in a RecyclerView.
 * It has three modes: the full list, a filtered search and the user's favourites. onResume binds
 * the views, then either starts a pull-to-refresh download or goes straight to
 * LoadPromotionsAsyncTask. That task queries the database off the main thread into the shared
 * deals field, then builds the adapter on the main thread. A refresh runs UpdateDataTask, which
 * starts four requests; after four onTaskFinished calls it reloads through the same task. Clicking
 * a row replaces the container fragment with the matching detail screen, and tooltip handling is
 * shared with the adapter.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.norrato.smartappcity.commerces.adapter.AllDealsAdapter;
import com.norrato.smartappcity.commerces.listener.ClickAllDealListener;
import com.norrato.smartappcity.commerces.models.DealsSuperClass;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.fragments.SearchButtonFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.fragments.LoginFragment;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class AllDealsFragment extends SearchButtonFragment implements ClickAllDealListener,
        TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, OnAsyncTaskCommListener, OnToolipLoaded {

    /**
     * Found in onCreateOptionsMenu: action_edit is reused as the search button and action_more is
     * hidden.
     */
    MenuItem menu_close, menu_more;

    /**
     * Application context, used for preferences, resources and the helpers in Methods.
     */
    private Context context;
    private AppCompatActivity activity;
    MyApplication app;
    /**
     * These listener fields all point to this fragment once onCreate has run; they are what gets
     * handed to adapters, tasks and the swipe layout.
     */
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    ClickAllDealListener mListenerClick;
    OnAsyncTaskCommListener mCommListener;

    private RecyclerView rv_places;
    private AllDealsAdapter mAdapter;
    ScaleInAnimationAdapter scaleAdapter;
    SwipeRefreshLayout swipe_refresh;
    private View rootView;
    /**
     * Filled from the fragment arguments in onCreateView; commerce_id only decides whether the
     * list acts as a scroll container.
     */
    String commerce_id, search_text, search_sectors;
    /**
     * count_refresh counts finished download callbacks during a refresh. refresh_menu == 1 forces
     * a refresh on resume. position_list is the row scrolled back into view after loading.
     */
    int count_refresh = 0, refresh_menu, position_list;
    final int TOTAL_REFRESH = 4;
    /**
     * isMenuPromotions is read from the "hasCardLoyalty" argument. hasCardLoyalty and
     * hasLoyaltyActive are recomputed on every database load.
     */
    boolean is_search, show_favorites, hasCardLoyalty = false, isMenuPromotions = false, hasLoyaltyActive = false;
    /**
     * Written on the background thread by loadPromotionsFromDB and read on the main thread by
     * loadViews; AsyncTask orders these two steps.
     */
    private DealsSuperClass[] deals;


    public AllDealsFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is used without a null check, so this relies on the fragment being
        // attached when onCreate runs.
        app = (MyApplication) getActivity().getApplication();
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
        mListenerClick = this;
        mCommListener = this;

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // This local shadows the field; the assignment below is what makes the view reachable from
        // loadElements.
        View rootView = inflater.inflate(R.layout.fragment_all_deals, container, false);

        Bundle mArgs = getArguments();
        if (mArgs != null) {
            commerce_id = mArgs.getString("id_commerce", "");
            refresh_menu = mArgs.getInt("refresh", 0);
            position_list = mArgs.getInt("position_list", 0);
            search_text = mArgs.getString("search_text", "");
            search_sectors = mArgs.getString("search_sectors", "");
            is_search = mArgs.getBoolean("is_search", false);
            show_favorites = mArgs.getBoolean("show_favorites", false);
            isMenuPromotions = mArgs.getBoolean("hasCardLoyalty", false);
            // The arguments bundle is the same object the fragment keeps, so resetting the flag
            // here means a forced refresh happens once per bundle, not on every later view
            // creation.
            mArgs.putInt("refresh", 0);

        }


        this.rootView = rootView;
        // In favourites mode the fragment adds no options menu, so the search button is absent.
        setHasOptionsMenu(!show_favorites);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Send Tracker Screen
        Bundle params = new Bundle();
        params.putString("menu_entry_id", MyApplication.application_menu_entry_selected);
        Methods.sendStatistics("Ofertas", params);

        Methods.changeToolbarTitle(context);
        // Must run before the refresh branch, because swipe_refresh is only assigned inside
        // loadElements.
        loadElements();

        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
            // Posting defers setRefreshing until the layout has a pass queued, so the spinner
            // appears even though the view was just bound.
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            // Without a forced refresh, only local data is reloaded and no download starts.
            new LoadPromotionsAsyncTask().execute();
        }
    }

    @Override
    public void onPause() {

        // Passing true makes the tooltip finish rather than just dismiss when the screen is left.
        canDestroyTooltip(true);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first keeps items inflated by other fragments from piling up in the shared
        // toolbar menu.
        if (menu != null)
            menu.clear();
        inflater.inflate(R.menu.main, menu);
        menu_close = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);

        menu_close.setIcon(R.drawable.search_toolbar);
        menu_more.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the search screen with this fragment's own arguments.
        if (item.getItemId() == R.id.action_edit) {
            Fragment fragment = new BuscadorDealsFragment();

            if (!is_search) {
                // Outside a search, the static sector selection is reset so an earlier filter is
                // not carried into a new search; inside a search it is kept for editing.
                BuscadorDealsFragment.sectores_busqueda = new HashMap<>();
                BuscadorDealsFragment.sectores_selec = 0;
            }

            fragment.setArguments(getArguments());

            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, "buscador_deals")
                    .commitAllowingStateLoss();


        }

        return super.onOptionsItemSelected(item);
    }


    private void loadElements() {

        rv_places = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);

        // The list is a scroll container only when no commerce id was passed, either null or
        // empty.
        if (commerce_id == null || commerce_id.equalsIgnoreCase("")) {
            rv_places.setScrollContainer(true);
        } else {
            rv_places.setScrollContainer(false);
        }

        rv_places.setHasFixedSize(true);

        LinearLayoutManager lin_layout = new LinearLayoutManager(getActivity());
        lin_layout.setOrientation(LinearLayoutManager.VERTICAL);
        rv_places.setLayoutManager(lin_layout);


        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);
    }


    /**
     * The adapter is asked first, always with true. Only if it reports nothing closed does the
     * fragment close target1 itself: finish when finish is true, dismiss otherwise. Either way
     * target1 is then cleared so it is not closed twice.
     */
    @Override
    public boolean canDestroyTooltip(boolean finish) {

        boolean result = false;
        if (mAdapter != null) {
            result = mAdapter.canDestroyTooltip(true);
        }

        // Si el adapter no ha destruido el tooltip, lo cerramos aquí
        if (!result) {

            if (target1 != null) {

                if (!finish) {
                    target1.dismiss();
                } else {
                    target1.finish();
                }

                result = true;
                target1 = null;
            }
        }

        return result;
    }


    private void checkTooltips() {
        // Starts the next tooltip when the loyalty tooltip was already seen, the user has a card,
        // or loyalty is off. For example, a first-time user with loyalty active and no card gets
        // no tooltip started from here.
        if (Methods.readTooltip(context, "TOOLTIP_DEALS_LOYALTY") || hasCardLoyalty || !hasLoyaltyActive) {

            //Has visto este tooltip, comprobamos los siguientes
            initTooltip();
        }
    }


    private void loadDeals() {

        // A single row with loyalty active is a special case: the list is shown on white and the
        // showNoInfoDeals message is shown as well. Two or more rows use the grey background
        // without a message. A null or empty array clears the adapter and shows the generic empty
        // view.
        if (deals != null && deals.length == 1 && hasLoyaltyActive) {

            Methods.hideNoInfo(context, rootView);
            rv_places.setItemAnimator(new FadeInAnimator());
            rv_places.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            mAdapter = new AllDealsAdapter(context, R.layout.item_commerce_all_deals, deals,
                    mListenerClick, hasCardLoyalty, hasLoyaltyActive, this);


            // Change adapters
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            // The adapter is wrapped twice, alpha then scale, so rows fade and scale in together.
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // Only the first appearance of each row animates, so scrolling back does not replay
            // it.
            scaleAdapter.setFirstOnly(true);
            // Change interpolator
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_places.setAdapter(scaleAdapter);

            // Restores the row the user left from, as passed back through position_list.
            rv_places.scrollToPosition(position_list);

            Methods.showNoInfoDeals(context, rootView, 1);
        } else if (deals != null && deals.length > 0) {

            Methods.hideNoInfo(context, rootView);
            rv_places.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
            rv_places.setItemAnimator(new FadeInAnimator());

            mAdapter = new AllDealsAdapter(context, R.layout.item_commerce_all_deals, deals,
                    mListenerClick, hasCardLoyalty, hasLoyaltyActive, this);


            // Change adapters
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            // Change interpolator
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_places.setAdapter(scaleAdapter);
            rv_places.scrollToPosition(position_list);

        } else {

            rv_places.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }

        checkTooltips();
    }


    /**
     * Runs on the AsyncTask worker thread. A stored email and password that are both non-empty
     * count as having a loyalty card. The favourites query is the only one that does not take
     * hasLoyaltyActive.
     */
    private void loadDealsData() {

        // El usuario queire ver sus deals, que son los favoritos - Cupones
        if (show_favorites) {

            SharedPreferences settings = context
                    .getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
            String comm_user_email = settings
                    .getString("preferences_comm_user_email", "");
            String comm_user_password = settings
                    .getString("preferences_comm_user_password", "");

            hasLoyaltyActive = Methods.checkIfHasLoyaltyMenuActive();
            if (!comm_user_email.equalsIgnoreCase("") && !comm_user_password.equalsIgnoreCase("")) {
                hasCardLoyalty = true;
            } else {
                hasCardLoyalty = false;
            }

            // Favourites mode lists the user's saved deals, shown as coupons.
            deals = MyApplication.db.getAllCommercesDealsFavorites(hasCardLoyalty, isMenuPromotions);

        } else {

            SharedPreferences settings = context
                    .getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
            String comm_user_email = settings
                    .getString("preferences_comm_user_email", "");
            String comm_user_password = settings
                    .getString("preferences_comm_user_password", "");

            hasLoyaltyActive = Methods.checkIfHasLoyaltyMenuActive();
            if (!comm_user_email.equalsIgnoreCase("") && !comm_user_password.equalsIgnoreCase("")) {
                hasCardLoyalty = true;
            } else {
                hasCardLoyalty = false;
            }

            deals = MyApplication.db.getAllCommercesDeals(hasCardLoyalty, hasLoyaltyActive, isMenuPromotions);
        }
    }


    /**
     * Same credential check as loadDealsData, but the query also filters by search_text and
     * search_sectors.
     */
    private void loadDealsFilteredData() {
        SharedPreferences settings = context
                .getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String comm_user_email = settings
                .getString("preferences_comm_user_email", "");
        String comm_user_password = settings
                .getString("preferences_comm_user_password", "");

        hasLoyaltyActive = Methods.checkIfHasLoyaltyMenuActive();
        if (!comm_user_email.equalsIgnoreCase("") && !comm_user_password.equalsIgnoreCase("")) {
            hasCardLoyalty = true;
        } else {
            hasCardLoyalty = false;
        }

        deals = MyApplication.db.getAllCommercesDealsFiltered(hasCardLoyalty, hasLoyaltyActive, search_text, search_sectors, isMenuPromotions);
    }


    private void loadDealsFiltered() {


        // With a card, any non-empty result is shown. Without one, at least two rows are needed;
        // for example, a single row and no card falls through to the empty view.
        if (deals != null && ((deals.length > 0 && hasCardLoyalty) || (deals.length > 1 && !hasCardLoyalty))) {
            Methods.hideNoInfo(context, rootView);
            rv_places.setItemAnimator(new FadeInAnimator());

            mAdapter = new AllDealsAdapter(context, R.layout.item_commerce_all_deals, deals,
                    mListenerClick, hasCardLoyalty, hasLoyaltyActive, this);


            // Change adapters
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            // Change interpolator
            scaleAdapter.setInterpolator(new OvershootInterpolator());


            rv_places.setAdapter(scaleAdapter);
            rv_places.scrollToPosition(position_list);
        } else {

            rv_places.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }

        checkTooltips();
    }


    /**
     * Progress percentages are ignored; only completion is counted.
     */
    @Override
    public void onProgressUpdate(int percent, String message) {

    }


    /**
     * When the app must be updated, the forced-update dialog is shown and the callback is not
     * counted, so the list is not reloaded from this refresh.
     */
    @Override
    public void onTaskFinished(String transaction, String message) {
        if (!MyApplication.hayQueActualizarApp) {
            count_refresh++;

            // The exact equality means the reload fires once, on the fourth callback; any further
            // callbacks in the same refresh push the counter past 4 without reloading again.
            if (count_refresh == TOTAL_REFRESH) {

                mListenerProgress.onTaskCompleted();
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }

    }


    /**
     * Reached once all downloads of a refresh have reported back; it re-reads the now updated
     * database.
     */
    @Override
    public void onTaskCompleted() {
        new LoadPromotionsAsyncTask().execute();
    }


    /**
     * Picks the search query or the normal/favourites query depending on is_search; runs off the
     * main thread.
     */
    private void loadPromotionsFromDB() {
        if (!is_search) {
            loadDealsData();
        } else {
            loadDealsFilteredData();
        }
    }


    /**
     * Runs on the main thread after the query. It ends the spinner in every case, including an
     * empty result.
     */
    private void loadViews() {
        if (!is_search) {
            loadDeals();

        } else {
            loadDealsFiltered();
        }

        swipe_refresh.setRefreshing(false);
    }

    // ***********************************************************
    // ********************* DOWNLOADS ***********************
    // ***********************************************************

    class UpdateDataTask extends AsyncTask<Void, Integer, String> {


        /**
         * Resetting here, on the main thread before the task starts, gives each refresh a fresh
         * count toward TOTAL_REFRESH.
         */
        public UpdateDataTask() {

            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... data) {


            // Four requests are started here: three DataSynchronization calls that report to
            // mListenerRefresh, and one LoyaltyRequest that reports to mCommListener.
            downLoadCommerces();
            downLoadCommSector();
            downLoadComments();
            new LoyaltyRequest(app, mCommListener, "info_comm_user_promos").getPromosInfo();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    private void downLoadCommerces() {
        new DataSynchronization(app, mListenerRefresh, "get_commerces").getCommerces();
    }


    private void downLoadCommSector() {
        new DataSynchronization(app, mListenerRefresh, "get_commerce_sectors").getCommerceSectors();
    }


    private void downLoadComments() {
        new DataSynchronization(app, mListenerRefresh, "get_comments").getComments();
    }

    // ***********************************************************
    // ******************** LISTENERS ************************
    // ***********************************************************


    @Override
    public void onRefresh() {
        // Called by the swipe gesture and by onResume when a refresh is forced.
        new UpdateDataTask().execute();
    }


    @Override
    public void clickElement(int type, String elementID, int position) {

        // This is the fragment's own arguments bundle, so keys put into it below are also stored
        // on this fragment and shared with the new one.
        Bundle mArgs = getArguments();

        // type 1 opens a deal, 2 a commerce event, 3 a loyalty promotion and -1 the loyalty
        // login. In favourites mode, 1 and 2 open the coupon detail instead.
        switch (type) {

            case DealsSuperClass.TYPE_DEAL:


                Fragment fragment = new DetailDealFragment();
                String tag_fragment = "detail_deal";


                // In favourites mode a deal opens as a coupon detail under a different tag.
                if (show_favorites) {
                    fragment = new DetailCuponFragment();
                    tag_fragment = "detail_cupon";
                }


                if (mArgs == null) {
                    mArgs = new Bundle();
                }

                mArgs.putString("id_deal", elementID);
                mArgs.putString("fragment_back", "deals");
                mArgs.putInt("position_list", position);
                mArgs.putBoolean("from_deals", true);


                fragment.setArguments(mArgs);

                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment, tag_fragment)
                        .commitAllowingStateLoss();

                break;
            case DealsSuperClass.TYPE_EVENT:

                Fragment fragment_comm_event = new DetailCommEventFragment();
                String tag_fragment_comm_event = "detail_comm_event";

                if (show_favorites) {
                    fragment_comm_event = new DetailCuponFragment();
                    tag_fragment_comm_event = "detail_cupon";
                }


                // Same bundle object as mArgs, so the search and list state in it travels with the
                // event id.
                Bundle mArgs_comm_event = getArguments();

                if (mArgs_comm_event == null) {
                    mArgs_comm_event = new Bundle();
                }

                mArgs_comm_event.putString("id_event",
                        elementID);
                mArgs_comm_event.putString("fragment_back", "deals");
                mArgs_comm_event.putInt("position_list", position);
                mArgs_comm_event.putBoolean("from_deals", true);

                fragment_comm_event.setArguments(mArgs_comm_event);

                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment_comm_event, tag_fragment_comm_event)
                        .commitAllowingStateLoss();

                break;

            case DealsSuperClass.TYPE_PROMO:

                // Promotions get a fresh bundle, so search arguments are not passed on and the
                // back target is "promotions".
                Bundle bundle = new Bundle();
                bundle.putString("id_deal", elementID);
                bundle.putBoolean("hasLoyaltyActivated", hasLoyaltyActive);

                DetailPromoFidFragment fragment_promotor = new DetailPromoFidFragment();

                bundle.putString("fragment_back", "promotions");
                bundle.putInt("position_list", position);

                fragment_promotor.setArguments(bundle);

                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment_promotor, "detail_promo_all")
                        .commitAllowingStateLoss();


                break;

            case DealsSuperClass.TYPE_BANNER:


                // The active tag is set before the check below, so it stays set even when the
                // method returns early.
                MyApplication.TAG_ACTIVE_FRAGMENT = "login_fidelizacion";

                if (mArgs == null) {
                    mArgs = new Bundle();
                }

                // The login screen opens only when controller "32" is in the configured
                // controllers; otherwise the click does nothing further.
                if (!MyApplication.controllers.contains("32")) {
                    return;
                }

                // Titles the toolbar with that controller's menu name in upper case before the
                // login screen replaces this one.
                MyApplication.toolbar_title.setText(MyApplication.db.getMenuName(MyApplication.db.getMenuIdByControllerTypeId("32")).toUpperCase(Locale.getDefault()));
                mArgs.putString("fragment_back", "deals");
                mArgs.putInt("position_list", position);

                fragment = new LoginFragment();
                fragment.setArguments(mArgs);

                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment, "login_fidelizacion")
                        .commitAllowingStateLoss();


                break;
            default:
                break;


        }


    }

    /**
     * The adapter signals that its tooltip is done; the handle is dropped before the next tooltip
     * starts.
     */
    @Override
    public void onTooltipLoaded() {
        target1 = null;
        initTooltip();
    }

    // ***********************************************************
    // ********************* CLASSES *************************
    // ***********************************************************
    private class LoadPromotionsAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner is only turned on here for searches; a forced refresh already turned it
            // on in onResume.
            if (is_search) {
                swipe_refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe_refresh.setRefreshing(true);
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Database access stays off the main thread; only the deals array and the flags are
            // written here.
            loadPromotionsFromDB();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Adapters and views are built here on the main thread, after the query has filled
            // deals.
            loadViews();
        }
    }


}
