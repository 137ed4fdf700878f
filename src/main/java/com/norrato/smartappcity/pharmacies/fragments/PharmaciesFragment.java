/*
 * Shows a searchable, pull-to-refresh list of pharmacies, lets the user open one on a map, call
 * it, mark it as a favourite, or place it in a front-page widget slot. The list comes from the
 * local database through LoadDataBaseTask, filtered by the text in mSearch or limited to
 * favourites, and arrives in onTaskFinished(Pharmacy[]), which builds the animated adapter. A
 * refresh runs UpdateDataTask, which starts DataSynchronization; its onTaskFinished(String,
 * String) callback counts finished syncs and calls onTaskCompleted, which reloads from the
 * database. The argument bundle controls behaviour: "refresh", "show_favorites", "show_options"
 * and "callback", plus the TAG_WIDGET_* keys that switch pharmacy selection into widget-slot mode.
 */
package com.norrato.smartappcity.pharmacies.fragments;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.fragments.HighLightFrontFragment;
import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.MySwipeRefreshListener;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.pharmacies.adapter.PharmaciesAdapter;
import com.norrato.smartappcity.pharmacies.listeners.ClickPharmacyListener;
import com.norrato.smartappcity.pharmacies.listeners.OnPharmaciesLoadedListener;
import com.norrato.smartappcity.pharmacies.models.Pharmacy;
import com.norrato.smartappcity.pharmacies.tasks.LoadDataBaseTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * The fragment is its own click, load, refresh, progress and search listener, so the mListener*
 * fields set in onCreate all point back to this instance.
 */
public class PharmaciesFragment extends Fragment implements ClickPharmacyListener, OnPharmaciesLoadedListener, SwipeRefreshLayout.OnRefreshListener, TaskProgressEvents, OnAsyncTaskListener, MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

    MyApplication app;
    AppCompatActivity activity;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    private ClickPharmacyListener mListenerClick;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private RecyclerView rv_pharmacies;
    private View rootView;
    private SwipeRefreshLayout swipe_refresh;
    private boolean showOptionsMenu;
    private Context context;
    private PharmaciesAdapter mAdapter;
    private ScaleInAnimationAdapter scaleAdapter;
    private MySwipeRefreshListener mySwipeRefreshListener;
    private MenuItem menu_search;
    private SearchView mSearchView;
    /**
     * Current search filter passed to LoadDataBaseTask by loadPharmacies(); null means the full
     * list.
     */
    private String mSearch;
    /**
     * Debounces typing in onQueryTextChange; it is created in loadElements, so it exists only
     * after the first onResume.
     */
    private Handler mHandler;
    private Menu mMenu;
    boolean show_favorites;
    /**
     * A value of 1, read from the "refresh" argument, makes loadElements start with a network
     * refresh instead of a plain database load.
     */
    int refresh_menu;
    /**
     * Counts sync results since the last UpdateDataTask was created; reaching TOTAL_REFRESH
     * triggers the reload.
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 1;

    public PharmaciesFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        mListenerClick = this;
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
        // The application context outlives the activity and is used for the database task,
        // resources and preferences.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain rv_bus_stops and swipe_refresh, which loadElements looks up.
        View v = inflater.inflate(R.layout.fragment_bus_stops, container, false);
        if (getArguments() != null) {
            refresh_menu = getArguments().getInt("refresh", 0);
            show_favorites = getArguments().getBoolean("show_favorites", false);
            showOptionsMenu = getArguments().getBoolean("show_options", true);
            // When an external refresh listener is supplied, it replaces this fragment's own
            // onRefresh for pull-to-refresh and for the initial refresh.
            mySwipeRefreshListener = getArguments().getParcelable("callback");
        }

        rootView = v;
        // Search is offered only in the full list, never in the favourites view or when options
        // are turned off.
        setHasOptionsMenu(showOptionsMenu && !show_favorites);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments so only this fragment's search item shows.
        if (menu != null)
            menu.clear();
        inflater.inflate(R.menu.news, menu);
        mMenu = menu;
        menu_search = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_pharmacy_hint));
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null)
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        mSearchView.setIconifiedByDefault(false);
        // The collapse listener clears the filter and reloads (see onMenuItemActionCollapse).
        MenuItemCompat.setOnActionExpandListener(menu_search, this);

        // Restyles the search field and magnifier icon by looking them up through their appcompat
        // view ids.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchAutoComplete.setTypeface(MyApplication.font_light);
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));
        ImageView closeBtn = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        closeBtn.setImageResource(R.drawable.search_toolbar);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            if (menu_search != null)
                MenuItemCompat.expandActionView(menu_search);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("Farmacias", null);
        // Runs on every resume, so the list and its views are rebuilt each time the fragment
        // returns to the foreground.
        loadElements();
    }

    @Override
    public void onPause() {
        // Asks the adapter to drop any open tooltip before the fragment leaves the screen.
        canDestroyTooltip(true);
        super.onPause();
    }

    /**
     * Carga los detalles en vista
     */
    private void loadElements() {
        rv_pharmacies = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_pharmacies.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_pharmacies.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_pharmacies.setLayoutManager(linearLayoutManager);
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // An external listener takes precedence over this fragment's own refresh handling.
        if (mySwipeRefreshListener == null) {
            swipe_refresh.setOnRefreshListener(onRefreshListener);
        } else {
            swipe_refresh.setOnRefreshListener(mySwipeRefreshListener);
        }
        mHandler = new Handler();
        // With refresh_menu 1 the sync starts at once and the spinner is shown; setRefreshing is
        // posted so it runs after the view is laid out. Otherwise only the database is read, using
        // the current mSearch.
        if (refresh_menu == 1) {
            if (mySwipeRefreshListener != null)
                mySwipeRefreshListener.onRefresh();
            else if (onRefreshListener != null)
                onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            loadPharmacies();
        }
    }

    /**
     * Returns false when no adapter exists yet, for example before the first load has finished.
     */
    public boolean canDestroyTooltip(boolean remove) {
        if (mAdapter != null)
            return mAdapter.canDestroyTooltip(remove);
        return false;
    }

    /**
     * Carga la lista de farmacias.
     */
    private void loadPharmacies() {
        // Uses mSearch, so a pending filter survives reloads after a refresh or a favourite
        // change.
        new LoadDataBaseTask(context, this, false, show_favorites).execute(mSearch);
    }

    /**
     * Carga la lista de farmacias con los filtros de búsquedas.
     */
    public void loadPharmacies(String search) {
        // Does not store the filter in mSearch; later reloads go back to mSearch.
        new LoadDataBaseTask(context, this, false, show_favorites).execute(search);
    }

    @Override
    public void clickPharmacy(String id_pharmacy) {
        // Replaces the main container with the map fragment under the tag "individual_map";
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved.
        IndividualMapFragment individualMapFragment = new IndividualMapFragment();
        // Reuses this fragment's own argument bundle, or a new one when there is none. The map
        // fragment also receives every key already in it.
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();
        args.putString("id_element", id_pharmacy);
        args.putString("type_element", "type_pharmacies");
        individualMapFragment.setArguments(args);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, individualMapFragment, "individual_map").commitAllowingStateLoss();
    }

    @Override
    public void addFavorite(String id_pharmacy, int position, PharmaciesAdapter.ViewHolder holder) {
        // Toggles the pharmacy's favourite state. The front-page layout preference is stored as a
        // string and parsed, and widget dialogs are offered only when it is 0.
        boolean exist = MyApplication.db.existeFavorite(id_pharmacy, "Pharmacy");
        SharedPreferences prefs = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String aux = prefs.getString("preferences_grid_front", "0");
        int layout_front_office = Integer.parseInt(aux);

        if (exist) {
            MyApplication.db.deleteFavorite(id_pharmacy, "Pharmacy");

            if (layout_front_office == 0) {
                // On removal, if a type-2 widget already holds this pharmacy, the user is asked
                // whether to remove it.
                HighLightApplicationMenuEntry waste_widget = MyApplication.db.getHighLightWidgetByType(id_pharmacy, 2);
                if (waste_widget != null) {
                    loadDialogDeleteWidget(waste_widget);
                }
            }
        } else {
            MyApplication.db.addFavorite(id_pharmacy, "Pharmacy");
            Bundle params = new Bundle();
            params.putString("pharmacy_id", id_pharmacy);
            Methods.sendStatistics("Farmacias_favorite", params);
            Methods.showSnackBarFavorites((AppCompatActivity) getActivity());

            if (layout_front_office == 0) {
                // On addition, the next empty slot may be null; the add dialog then reports that
                // there is no place when the user accepts.
                HighLightApplicationMenuEntry next_widget = MyApplication.db.getNextEmptyWidget();
                String menu_fav_id = MyApplication.db.getMenuIdByControllerTypeId("7");
                loadDialogAddWidget(next_widget, menu_fav_id, id_pharmacy);
            }
        }

        // The favourites view is rebuilt straight from the database, so an unmarked pharmacy
        // disappears at once and an empty result shows the no-info view. The full list instead
        // runs a network refresh through the same listener choice as loadElements.
        if (show_favorites) {
            Pharmacy[] pharmacies = MyApplication.db.getPharmacyFavorite();
            if (pharmacies.length > 0) {
                rv_pharmacies.setItemAnimator(new FadeInAnimator());
                mAdapter = new PharmaciesAdapter(context, R.layout.item_pharmacy, pharmacies, mListenerClick, true);
                AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
                scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                scaleAdapter.setFirstOnly(true);
                scaleAdapter.setInterpolator(new OvershootInterpolator());
                rv_pharmacies.setAdapter(scaleAdapter);
                Methods.hideNoInfo(context, rootView);
            } else {
                rv_pharmacies.setAdapter(null);
                Methods.showNoInfo(context, rootView, 1);
            }
        } else {
            if (mySwipeRefreshListener == null) {
                onRefreshListener.onRefresh();
                swipe_refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe_refresh.setRefreshing(true);
                    }
                });
            } else {
                mySwipeRefreshListener.onRefresh();
                swipe_refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe_refresh.setRefreshing(true);
                    }
                });
            }
        }
    }

    @Override
    public void showLocation(String id_pharmacy) {
        // In widget-slot mode (order and page not -1 and a non-empty widget id), the pharmacy is
        // stored in that slot, the front page is opened unless it is already visible, the pharmacy
        // becomes a favourite if it is not one yet, and the method returns without opening the
        // map.
        Bundle args = getArguments();
        if (args != null) {
            int order = args.getInt("TAG_WIDGET_ORDER", -1);
            int page = args.getInt("TAG_WIDGET_PAGE", -1);
            String widget_id = args.getString("TAG_WIDGET_ID", "");

            if (order != -1 && page != -1 && !TextUtils.isEmpty(widget_id)) {
                Bundle params = new Bundle();
                params.putString("pharmacy_id", id_pharmacy);
                params.putString("widget_type", "Farmacia");
                Methods.sendStatistics("Widget_add", params);
                // Type 2 is the same widget type that addFavorite looks up with
                // getHighLightWidgetByType.
                MyApplication.db.updateHighLightPersonalOrder(widget_id, -1, order, 0, id_pharmacy, null, page, true, 2);

                HighLightFrontFragment fragment = (HighLightFrontFragment) activity.getSupportFragmentManager().findFragmentByTag("highlight_front");
                if (fragment == null || !fragment.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "highlight_front";
                    HighLightFrontFragment highLightFrontFragment = new HighLightFrontFragment();
                    highLightFrontFragment.setArguments(args);
                    ((MainActivity) getActivity()).toolbar_title.setText(getText(R.string.tb_portada).toString());
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).loadProjectFragment(highLightFrontFragment, "highlight_front");
                    }
                }

                boolean exist = MyApplication.db.existeFavorite(id_pharmacy, "Pharmacy");
                if (!exist) {
                    Bundle params2 = new Bundle();
                    params2.putString("pharmacy_id", id_pharmacy);
                    Methods.sendStatistics("Farmacias_favorite", params2);
                    MyApplication.db.addFavorite(id_pharmacy, "Pharmacy");
                    Methods.showSnackBarFavorites((AppCompatActivity) getActivity());
                }

                return;
            }

        }

        // Collapsing the search fires onMenuItemActionCollapse, which clears mSearch and reloads
        // before the map replaces this fragment.
        if (menu_search != null)
            MenuItemCompat.collapseActionView(menu_search);
        if (mMenu != null)
            mMenu.clear();

        IndividualMapFragment individualMapFragment = new IndividualMapFragment();
        if (args == null)
            args = new Bundle();
        // Since args may be this fragment's own bundle, a later onCreateView on it reads refresh 0
        // and skips the initial network refresh.
        args.putInt("refresh", 0);
        if (!individualMapFragment.isVisible()) {
            args.putString("id_element", id_pharmacy);
            args.putString("type_element", "type_pharmacies");
            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            individualMapFragment.setArguments(args);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.container, individualMapFragment, "individual_map").commitAllowingStateLoss();
        }
    }

    @Override
    public void callPharmacy(String telephone) {
        try {
            Intent intent1 = new Intent(Intent.ACTION_DIAL);
            Bundle args = getArguments();
            if (args == null)
                args = new Bundle();
            args.putInt("refresh", 0);
            // Spaces are stripped and an empty number dials nothing; any exception, such as a null
            // number or no dialer activity, is printed and shown as an error snackbar.
            String tel = telephone.replace(" ", "");
            intent1.setData(Uri.parse("tel:" + tel));
            if (!tel.equalsIgnoreCase(""))
                startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
            Methods.showSnackInfo(activity, context.getResources().getString(R.string.sb_error));
        }
    }

    @Override
    public void onTaskFinished(Pharmacy[] pharmacies) {
        // When the app must be updated, the forced-update dialog is shown instead of the list.
        if (!MyApplication.hayQueActualizarApp) {
            if (show_favorites) {
                // In favourites mode the task result is discarded and favourites are read directly
                // from the database.
                pharmacies = MyApplication.db.getPharmacyFavorite();
            }
            if (pharmacies.length > 0) {
                rv_pharmacies.setItemAnimator(new FadeInAnimator());
                int page = -1;
                if (getArguments() != null) {
                    page = getArguments().getInt("TAG_WIDGET_PAGE", -1);
                }
                // The last adapter flag is true only when the fragment was not opened for a widget
                // slot, that is, when TAG_WIDGET_PAGE is absent or -1.
                mAdapter = new PharmaciesAdapter(context, R.layout.item_pharmacy, pharmacies, mListenerClick, page == -1);
                AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
                scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                scaleAdapter.setFirstOnly(true);
                scaleAdapter.setInterpolator(new OvershootInterpolator());
                rv_pharmacies.setAdapter(scaleAdapter);
                Methods.hideNoInfo(context, rootView);
            } else {
                Methods.showNoInfo(context, rootView, 1);
                rv_pharmacies.setAdapter(null);
            }
            // The spinner stops whether or not any pharmacies were found.
            swipe_refresh.setRefreshing(false);
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onRefresh() {
        // Only the full-list path reaches here; the favourites view has no search menu, and
        // addFavorite reloads favourites without a sync.
        new UpdateDataTask().execute();
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search view expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Drops the filter and shows the full list again.
        mSearch = null;
        loadPharmacies();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Queries shorter than three characters are stored but trigger nothing; for example "ab"
        // sets mSearch with no reload, while "abc" logs the search and reloads.
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            if (mSearch.length() >= 3) {
                Bundle params = new Bundle();
                params.putString("texto_busqueda", mSearch);
                Methods.sendStatistics("Farmacias_search", params);
                loadPharmacies();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Empty text clears mSearch and brings the unfiltered list back, as collapsing the search
        // does.
        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            // Every change of three or more characters cancels the pending load and schedules a
            // new one 500 ms later. Typing "farm" quickly therefore loads once, and the runnable
            // reads mSearch when it runs, so it gets "farm".
            if (mSearch.length() >= 3) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPharmacies();
                    }
                }, 500);
            }
        } else if (mSearch != null) {
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadPharmacies();
        }
        return true;
    }

    private void downLoadPharmacies() {
        // DataSynchronization reports back through mListenerRefresh, which is this fragment's
        // onTaskFinished(String, String).
        DataSynchronization mDataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_pharmacies");
        mDataSynchronization.getPharmacies();
    }

    @Override
    public void onProgressUpdate(int percent, String message) {

    }

    @Override
    public void onTaskFinished(String result, String extraInfo) {
        if (!MyApplication.hayQueActualizarApp) {

            // The counter is reset when UpdateDataTask is constructed; with TOTAL_REFRESH 1 the
            // first result fires onTaskCompleted, and later results push the count past 1 without
            // firing again.
            count_refresh++;
            if (count_refresh == TOTAL_REFRESH)
                mListenerProgress.onTaskCompleted();

        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onTaskCompleted() {
        // Reloads from the database after the sync, keeping the current filter.
        loadPharmacies();
    }

    /**
     * The constructor runs on the calling thread, so the counter is zero before the background
     * work starts. doInBackground only starts the sync and returns null, and onPostExecute adds
     * nothing; completion is signalled through onTaskFinished(String, String).
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... params) {
            downLoadPharmacies();
            return null;
        }

        @Override
        protected void onPostExecute(String request) {
            super.onPostExecute(request);
        }
    }

    // WIDGET

    public void loadDialogAddWidget(final HighLightApplicationMenuEntry entry, final String menu_fav, final String id_object) {
        // Asks whether to put the pharmacy into a front-page widget. On "yes", a null entry means
        // there is no free slot, an existing type-2 widget for the pharmacy shows the "already
        // exists" notice, and otherwise the slot at the entry's order and page is written with
        // menu_fav and the pharmacy id.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the download dialog layout and replaces its message and button texts.
        dialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(app.getApplicationContext(), dialog);
        Button btnCancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        Button btnAceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_message.setText(dialog.getContext().getResources().getText(R.string.pharmacies_widget_add_to_widgets));
        tv_message.setTypeface(MyApplication.font_light);
        btnCancelar.setTypeface(MyApplication.font_regular);
        btnAceptar.setTypeface(MyApplication.font_regular);
        btnAceptar.setText(dialog.getContext().getResources().getText(R.string.si));
        btnCancelar.setText(dialog.getContext().getResources().getText(R.string.no));
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry != null) {
                    HighLightApplicationMenuEntry fav_pharmacies = MyApplication.db.getHighLightWidgetByType(id_object, 2);
                    if (fav_pharmacies == null) {
                        MyApplication.db.updateHighLightPersonalOrder(menu_fav, -1, entry.getPersonal_order(), 0, id_object, null, entry.getPage(), true, 2);
                        Methods.showSnackBarWidget(activity, R.string.sb_add_widget);
                    } else {
                        Methods.loadDialogInfo(activity, R.string.pharmacies_widget_add_to_pharmacies_exists);
                    }
                } else {
                    Methods.loadDialogInfo(activity, R.string.buses_widget_add_to_widgets_no_place);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks whether to remove the pharmacy's widget from the front page. On "yes" the entry's slot
     * is rewritten with no object and type 0.
     */
    public void loadDialogDeleteWidget(final HighLightApplicationMenuEntry entry) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(app.getApplicationContext(), dialog);
        Button btnCancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        Button btnAceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_message.setText(dialog.getContext().getResources().getText(R.string.pharmacies_widget_remove_from_widgets));
        tv_message.setTypeface(MyApplication.font_light);
        btnCancelar.setTypeface(MyApplication.font_regular);
        btnAceptar.setTypeface(MyApplication.font_regular);
        btnAceptar.setText(dialog.getContext().getResources().getText(R.string.si));
        btnCancelar.setText(dialog.getContext().getResources().getText(R.string.no));
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry != null) {
                    // The slot gets the lowest empty id from the database, or "-1" when there is
                    // none.
                    String aux = MyApplication.db.getMinEmptyId();
                    if (aux == null)
                        aux = "-1";

                    MyApplication.db.updateHighLightPersonalOrder(aux, -1, entry.getPersonal_order(), entry.getPersonal_order(), null, null, entry.getPage(), true, 0);
                    Methods.showSnackBarWidget(activity, R.string.sb_remove_widget);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
