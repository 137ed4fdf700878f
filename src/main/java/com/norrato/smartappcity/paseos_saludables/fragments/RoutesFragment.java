/*
 * Shows healthy routes from the local database, either for one route type or for the favorites, in
 * a RecyclerView wrapped by alpha and scale animation adapters. The arguments set typeRoute and
 * showFavs, and onResume calls loadElements. That method either reads the list at once or, when
 * the "refresh" argument is 1, starts three DataSynchronization downloads whose completions are
 * counted in onTaskFinished before the list reloads. Toolbar search text narrows the query with a
 * 500 ms debounce. For type 2 outside favorites, a long press or the delete item opens an action
 * mode for multi-select deletion of routes, their related rows and their snapshot files.
 */
package com.norrato.smartappcity.paseos_saludables.fragments;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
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
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.paseos_saludables.adapter.RoutesAdapter;
import com.norrato.smartappcity.paseos_saludables.listener.ClickRoute;
import com.norrato.smartappcity.paseos_saludables.models.Route;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * The fragment is its own click, refresh, task and search listener; onCreate stores this in
 * mListenerClick, onRefreshListener and mListenerProgress, and those fields are what get passed
 * on.
 */
public class RoutesFragment extends Fragment implements ClickRoute, SwipeRefreshLayout.OnRefreshListener,
        OnAsyncTaskListener, TaskProgressEvents, SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {
    private View rootView;
    private RecyclerView rv_links;
    private FloatingActionButton fab_add_route;
    private AppCompatActivity activity;
    private MyApplication app;
    private SwipeRefreshLayout swipe_refresh;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private MenuItem menu_search, menu_delete;
    /**
     * Read from the "refresh" argument; a value of 1 makes loadElements download fresh data
     * instead of only reading the database.
     */
    int refresh_menu;
    /**
     * mAdapter is the inner adapter that owns the route list and the selection state, and it is
     * null when the list is empty; scaleAdapter is the outermost wrapper set on the RecyclerView,
     * so change notifications are sent through it.
     */
    RoutesAdapter mAdapter;
    ScaleInAnimationAdapter scaleAdapter;

    //Variables para el buscador
    private Handler mHandler;
    private SearchView mSearchView;
    private String mSearch;
    private Context context;
    private ViewGroup decorView;

    private ClickRoute mListenerClick;
    TaskProgressEvents mListenerProgress;

    public boolean showFavs;
    /**
     * Set to -1 when the argument is missing; type 2 enables deletion and also pulls in type 3
     * routes when there is no search.
     */
    private int typeRoute;
    /**
     * Non-null only while multi-select is active: set in onPrepareActionMode and cleared in
     * onDestroyActionMode.
     */
    private ActionMode mActionMode;


    //Le indico cuantas llamadas al servidor voy a realizar
    int count_refresh = 0;
    /**
     * Equals the number of downloads started by UpdateDataTask; onTaskFinished compares with == so
     * the reload fires once, on the third completion.
     */
    final int TOTAL_REFRESH = 3;


    public RoutesFragment() {
        // Required empty public constructor
    }

    /**
     * The keys must match those read in onCreateView; newInstance does not set "refresh", so
     * refresh_menu stays 0 for fragments built here.
     */
    public static RoutesFragment newInstance(int typeRoute, boolean showFavs) {
        RoutesFragment fragment = new RoutesFragment();
        Bundle args = new Bundle();
        args.putInt("ROUTE_TYPE", typeRoute);
        args.putBoolean("show_favorites", showFavs);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Caches the activity, application, application context and decor view, so the fragment must
     * already be attached when onCreate runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListenerClick = this;
        onRefreshListener = this;
        mListenerProgress = this;
        mHandler = new Handler();
        context = getActivity().getApplicationContext();
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        decorView = (ViewGroup) getActivity().getWindow().getDecorView();
    }

    /**
     * The arguments are read here, so showFavs and typeRoute are ready before the menu is built
     * and before onResume loads data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_healthy_routes, container, false);

        Bundle args = getArguments();
        if (args != null) {
            refresh_menu = args.getInt("refresh", 0);
            typeRoute = args.getInt("ROUTE_TYPE", -1);
            showFavs = args.getBoolean("show_favorites", false);
        }
        // In favorites mode no options menu is created, so menu_search and menu_delete stay null;
        // onOptionsItemSelected checks for that.
        setHasOptionsMenu(!showFavs);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other fragments or an earlier inflation left behind, so
        // search and delete are not doubled.
        if (menu != null)
            menu.clear();

        inflater.inflate(R.menu.healthy_routes, menu);

        menu_search = menu.findItem(R.id.action_search);
        menu_delete = menu.findItem(R.id.action_delete);

        // This is the same condition that onLongClickRoute checks, so the delete entry and
        // long-press selection are offered together.
        menu_delete.setVisible(!showFavs && typeRoute == 2);

        menu_search.setVisible(!showFavs);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_news_hint));

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }
        // Keeps the text field open inside the expanded item instead of collapsing to an icon.
        mSearchView.setIconifiedByDefault(false);
        MenuItemCompat.setOnActionExpandListener(menu_search, this);

        // The internal AppCompat search views are found by id to apply the app font, text size and
        // icon; the casts rely on that AppCompat layout.
        SearchView.SearchAutoComplete txtSearch = ((SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text));
        txtSearch.setTypeface(MyApplication.font_light);
        txtSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));

        ImageView magImage = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        magImage.setImageResource(R.drawable.search_toolbar);

        super.onCreateOptionsMenu(menu, inflater);
    }// onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_search) {
            if (menu_search != null) {
                MenuItemCompat.expandActionView(menu_search);
            }
        } else if (id == R.id.action_delete) {
            // Action mode starts only when none is active and there is at least one route to
            // select.
            if (mActionMode == null && activity != null && mAdapter != null && mAdapter.getItemCount() > 0) {
                activity.startSupportActionMode(mActionModeCallback);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every resume and after a deletion; it finds the views again, rebinds the listeners
     * and then either refreshes or just reads the database.
     */
    private void loadElements() {
        rv_links = rootView.findViewById(R.id.rv_bus_stops);
        rv_links.setBackgroundColor(activity.getResources().getColor(R.color.gris_button));

        fab_add_route = rootView.findViewById(R.id.fab_add_route);
        fab_add_route.setVisibility(showFavs ? View.GONE : View.VISIBLE);
        fab_add_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The static tags record which fragment is active and the toolbar title to go back
                // to before the form replaces this fragment.
                MyApplication.TAG_ACTIVE_FRAGMENT = "add_paseos_saludables";
                MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                NewPaseoFragment add_obj = new NewPaseoFragment();
                Bundle args = new Bundle();
                args.putBoolean("DISCARD", false);
                add_obj.setArguments(args);
                // commitAllowingStateLoss lets the swap happen even after the activity state has
                // been saved, where a plain commit would throw.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, add_obj, "add_paseos_saludables").commitAllowingStateLoss();

            }
        });

        //Swipe refresh para actualizar los datos
        swipe_refresh = rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        //Muestro el swipe refresh y actualizo los datos
        if (refresh_menu == 1) {
            // A refresh started from code does not show the spinner on its own; setRefreshing is
            // posted so it runs after the layout has been measured.
            onRefreshListener.onRefresh();

            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            loadRoutes();
        }
    }

    /**
     * loadElements is called here rather than in onCreateView, so coming back from the detail or
     * add screens re-reads the list from the database.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Cargo los elementos de la vista
        loadElements();

        //Guardo estadisticas
        Methods.sendStatistics("EnlacesDeInteres", null);
    }

    /**
     * Picks the query: favorites ignore both type and search; a non-empty search filters typeRoute
     * alone; otherwise the whole type is listed. For example, typeRoute 2 with no search gives the
     * type 2 routes followed by the type 3 routes.
     */
    private void loadRoutes() {
        mHandler = new Handler();
        ArrayList<Route> list_routes = new ArrayList<>();

        if (!showFavs) {
            if (!TextUtils.isEmpty(mSearch)) {
                list_routes = MyApplication.db.getHealthyRoutes(typeRoute, mSearch);
            } else {
                list_routes = MyApplication.db.getHealthyRoutes(typeRoute);

                if (typeRoute == 2) {
                    list_routes.addAll(MyApplication.db.getHealthyRoutes(3));
                }
            }
        } else {
            list_routes = MyApplication.db.getHealthyFavoriteRoutes();
        }

        // A new LinearLayoutManager is set on each call, since loadRoutes runs again after every
        // search, refresh and deletion.
        rv_links.setHasFixedSize(true);
        //Damos el layout al recyclerview(LinearLayoutManager quiere decir que estara en forma de lista, si fuera un grid de dos se pondria pues 2, etc)
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_links.setLayoutManager(llm);

        // With no routes, the no-info message is shown and the adapter is detached, leaving
        // mAdapter null.
        if (list_routes.size() > 0) {
            //Quito el mensaje de no hay informacion
            Methods.hideNoInfo(context, rootView);

            //Damos un efecto
            rv_links.setItemAnimator(new FadeInAnimator());
            //Crear el adaptador pasandole la lista de datos a mostrar y el layout donde van a ser vinculados
            mAdapter = new RoutesAdapter(activity.getApplicationContext(), R.layout.item_healthy_routes, list_routes, mListenerClick);
            // The adapters nest as scale around alpha around mAdapter; setFirstOnly(true) plays
            // the entry animation only the first time a position appears, not when scrolling back.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_links.setAdapter(scaleAdapter);
        } else {
            // Clearing mAdapter here is what the null checks in onOptionsItemSelected and
            // onDestroyActionMode test for.
            mAdapter = null;
            rv_links.setAdapter(null);
            Methods.showNoInfo(rootView, 1);
        }

    }//loadRoutes


    /**
     * @description Descargo los datos
     */
    private void dowloadHealthyRoutes() {
        // The fragment is the listener, so the result arrives in onTaskFinished; the tag names
        // which data set the call synchronizes.
        DataSynchronization sync = new DataSynchronization(app, this, "healthy_routes");
        sync.getHealthyRoutes();
    }

    /**
     * @description Descargo los datos
     */
    private void dowloadHealthyRoutesTypes() {
        DataSynchronization sync = new DataSynchronization(app, this, "healthy_route_types");
        sync.getHealthyRouteTypes();
    }

    /**
     * @description Descargo los datos
     */
    private void dowloadHealthyRoutesExercises() {
        DataSynchronization sync = new DataSynchronization(app, this, "healthy_route_exercises");
        sync.getHealthyRouteExercises();
    }

    @Override
    public void onProgressUpdate(int type_progress, String msg) {

    }

    /**
     * Each finished download raises count_refresh; at 3 onTaskCompleted reloads the list, so three
     * completions go 1, 2, 3 and reload on the third. When a forced app update is flagged, the
     * update dialog is shown instead and the counter does not move.
     */
    @Override
    public void onTaskFinished(String TAG, String response) {
        if (!MyApplication.hayQueActualizarApp) {
            count_refresh++;
            if (count_refresh == TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }

            // The spinner is stopped after each finished task, so it can disappear before the
            // other downloads end and the list reloads.
            swipe_refresh.setRefreshing(false);
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }//onTaskFinished


    @Override
    public void onTaskCompleted() {
        loadRoutes();
    }//onTaskCompleted


    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }


    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Closing the search clears the filter and restores the full list for the current type.
        mSearch = null;
        loadRoutes();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {

        // Submitting reloads at once, with no debounce; a query of 1 or 2 characters is kept in
        // mSearch but does not reload.
        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            // Queries shorter than 3 characters are stored in mSearch but do not trigger a reload.
            // An empty submit leaves mSearch unchanged; erasing the text clears it in onQueryTextChange.
            if (mSearch.length() >= 3) {
                loadRoutes();
            }
        }
        return true;
    }



    /**
     * Debounces typing. Each change of 3 or more characters cancels anything pending and schedules
     * loadRoutes 500 ms later, so typing "par" then "parq" quickly gives one reload, for "parq".
     * Text of 1 or 2 characters updates mSearch but does not reload.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            if (mSearch.length() >= 3) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRoutes();
                    }
                }, 500);
            }
        } else if (mSearch != null) {
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadRoutes();
        }

        return true;
    }


    @Override
    public void onClickRoute(Route route, int position) {

        // While selecting, a tap toggles selection instead of opening the route; leaving zero
        // items selected ends the action mode.
        if (mActionMode != null) {
            mAdapter.toggleSelection(position);
            scaleAdapter.notifyItemChanged(position);

            if (mAdapter.getSelectedItemCount() == 0) {
                mActionMode.finish();
            } else {
                mActionMode.setTitle(String.valueOf(mAdapter.getSelectedItemCount()));
            }
        } else {
            // Navigation to the detail happens only inside MainActivity; it passes the route id,
            // type and favorites flag to DetailPaseoFragment.
            if (activity != null && activity instanceof MainActivity) {
                if (route != null) {
                    Fragment fragment_detail = DetailPaseoFragment.newInstance(route.id, route.type_id, showFavs);


                    MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();
                    MyApplication.TAG_ACTIVE_FRAGMENT = "paseos_saludables_detail";
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment_detail, "paseos_saludables_detail").commitAllowingStateLoss();
                }
            }

        }
    }//onClickRoute

    @Override
    public void onLongClickRoute(Route route, int position) {

        // The item is toggled before the action mode starts, so onPrepareActionMode already shows
        // a count of 1 for the item pressed.
        if (!showFavs && typeRoute == 2) {

            mAdapter.toggleSelection(position);

            if (mActionMode != null) {
                scaleAdapter.notifyItemChanged(position);

                if (mAdapter.getSelectedItemCount() == 0) {
                    mActionMode.finish();
                } else {
                    mActionMode.setTitle(String.valueOf(mAdapter.getSelectedItemCount()));
                }
            } else {
                if (activity != null) {
                    activity.startSupportActionMode(mActionModeCallback);
                }
            }
        }

    }//onLongClickRoute


    /**
     * The counter is reset so that the three completions of this refresh reach TOTAL_REFRESH; the
     * task constructor resets it as well.
     */
    @Override
    public void onRefresh() {
        count_refresh = 0;
        new UpdateDataTask().execute();
    }

    /* * * * * * * * * * * * * * * * * * * * */
    /* ------------- FUNCIONES ------------- */
    /* * * * * * * * * * * * * * * * * * * * */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        public UpdateDataTask() {
            count_refresh = 0;
        }

        /**
         * The three DataSynchronization calls are only started from the background thread; their
         * results come back through onTaskFinished, and the null result is not used.
         */
        @Override
        protected String doInBackground(Void... params) {
            //Descargo los datos
            dowloadHealthyRoutes();
            dowloadHealthyRoutesTypes();
            dowloadHealthyRoutesExercises();
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

    }// UpdateDataTask

    /**
     * Shared by the delete menu item and a long press; it ties the contextual bar to mAdapter's
     * selection state.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_notifications_action_mode_actions, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // mActionMode is set here, not in onCreateActionMode, so the click handlers see it
            // only once the mode has been prepared.
            mActionMode = mode;

            // Pull-to-refresh is off during selection, because a reload would swap the adapter
            // while the selected positions still point into the old list.
            swipe_refresh.setEnabled(false);

            mActionMode.setTitle(String.valueOf(mAdapter.getSelectedItemCount()));
            // ----- SB COLOR INICIO ----- //
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    int close_id = getResources().getIdentifier("action_mode_close_button", "id", "android");
                    View close = decorView.findViewById(close_id);

                    if (close == null) {
                        int action_mode_close_button = R.id.action_mode_close_button;
                        close = decorView.findViewById(action_mode_close_button);
                    }
                    if (close != null) {
                        View parent = (View) close.getParent();
                        parent.setBackgroundColor(activity.getResources().getColor(R.color.dark_green));
                    }
                }
            }, 100);

            // ----- SB COLOR FIN ----- //
            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The delete action works only with at least one item selected; other items fall
            // through and are not handled.
            if (mAdapter.getSelectedItemCount() > 0) {
                if (item.getItemId() == R.id.action_delete) {
                    loadDialogDeleteRoutes();
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing mActionMode lets taps open routes again; mAdapter may be null when a
            // deletion emptied the list.
            mActionMode = null;
            swipe_refresh.setEnabled(true);

            if (mAdapter != null) {
                // Destroy el estado de elementos seleccionados
                mAdapter.clearSelections();
            }
        }
    };

    /**
     * Confirmation dialog built on the dialog_download_file layout with its own text; only the
     * accept button changes any data.
     */
    public void loadDialogDeleteRoutes() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);

        Methods.styleHeaderDialog(activity.getApplicationContext(), dialog);

        Button btn_cancelar = dialog.findViewById(R.id.btn_cancelar);
        Button btn_acceptar = dialog.findViewById(R.id.btn_aceptar);
        TextView tv_custom_dialog_message = dialog.findViewById(R.id.tv_mensaje_publica);
        tv_custom_dialog_message.setText(dialog.getContext().getResources().getText(R.string.routes_remove));
        tv_custom_dialog_message.setTypeface(MyApplication.font_light);

        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_acceptar.setTypeface(MyApplication.font_regular);

        btn_acceptar.setText(dialog.getContext().getResources().getText(R.string.si));
        btn_cancelar.setText(dialog.getContext().getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_acceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected entries are positions in mAdapter's current list, so they are
                // resolved to routes before anything reloads.
                List<Integer> selected_elements = mAdapter.getSelectedItems();

                List<String> list_ids = new ArrayList<>();
                for (int i = 0; i <  selected_elements.size(); i++) {

                    Route route = mAdapter.getItem(selected_elements.get(i));
                    list_ids.add(route.id);

                    // For each route, the favorite entry, points, polylines and snapshot file are
                    // removed; the route rows are then deleted in one call with the collected ids.
                    if (MyApplication.db.existeFavorite(route.id, "Routes"))
                        MyApplication.db.deleteFavorite(route.id, "Routes");

                    MyApplication.db.deleteHealthyRoutePoints(route.id);
                    MyApplication.db.deleteHealthyRoutePolylines(route.id);

                    if (!TextUtils.isEmpty(route.snapshot)) {
                        File snapshot = new File(route.snapshot);
                        if (snapshot.exists())
                            snapshot.delete();
                    }
                }

                //elimino los datos
                MyApplication.db.deleteHealthyRoutes(list_ids);

                // loadElements rebuilds the list from the database, which replaces mAdapter, or
                // leaves it null when no routes remain.
                loadElements();

                // Finishing the mode runs onDestroyActionMode, which clears selections on the new
                // adapter and turns pull-to-refresh back on.
                mActionMode.finish();

                dialog.dismiss();
            }
        });
        dialog.show();

    }//loadDialogDeleteRoutes
}//RoutesFragment
