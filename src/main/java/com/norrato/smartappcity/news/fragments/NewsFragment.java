/*
 * Shows the stored news items in a list, rebuilt from the local database each time the screen
 * resumes, with a search box and pull-to-refresh. A refresh runs a background download through
 * UpdateDataTask, and the download reports back through onTaskFinished. Once the expected number
 * of downloads has finished, onTaskCompleted reloads the list and stops the spinner. Search text
 * kept in mSearch filters the list by title, with typed changes debounced through mHandler, and
 * favourites-only mode overrides any search. Tapping an item replaces this screen with a
 * DetailNewFragment that receives the item id and the list position.
 */
package com.norrato.smartappcity.news.fragments;

import android.app.SearchManager;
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
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.news.adapter.NewsAdapter;
import com.norrato.smartappcity.news.listener.NewsListener;
import com.norrato.smartappcity.news.models.New;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class NewsFragment extends Fragment implements NewsListener,
        TaskProgressEvents, OnAsyncTaskListener,
        SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener,
        MenuItemCompat.OnActionExpandListener {

    MyApplication app;
    private Context context;
    private AppCompatActivity activity;
    private View rootView;
    /**
     * The fragment itself fills each listener role. It is handed to the adapter for clicks, to
     * DataSynchronization for download results, and to the swipe layout for refreshes.
     */
    private NewsListener mListenerClick;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private SwipeRefreshLayout swipe_refresh;
    private RecyclerView rv_news;
    /**
     * Read from the "refresh" argument; a value of 1 makes loadElements start a download instead
     * of loading straight from the database.
     */
    int refresh_menu;
    /**
     * Scroll position restored after each list rebuild; it comes from the arguments and defaults
     * to the top (0).
     */
    int position_list;
    //Vartiables de menu
    private MenuItem menu_search;
    private SearchView mSearchView;
    /**
     * Current title filter, or null when no search is active; loadNews reads it each time it runs.
     */
    private String mSearch;
    private ScaleInAnimationAdapter scaleAdapter;
    /**
     * When true, loadNews shows only favourites and ignores mSearch.
     */
    private boolean showFavorites;
    /**
     * Created in loadElements, so it exists only after the first onResume; it is used to debounce
     * query changes.
     */
    private Handler mHandler;

    /**
     * Counts finished downloads for the current refresh and is reset by each new UpdateDataTask.
     * With TOTAL_REFRESH at 1, the first finished "get_news" download moves the count from 0 to 1
     * and completes the refresh.
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ((MyApplication) getActivity().getApplication());
        mListenerClick = this;
        mListenerRefresh = this;
        mListenerProgress=this;
        onRefreshListener=this;
        // The application context is kept for resources and helper calls, and the activity is kept
        // for the fragment manager and the search service.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        // Arguments are optional; without them every flag keeps its default (0 or false).
        Bundle args = getArguments();
        if (args != null) {
            //Para la segunda carga que viene del menu
            refresh_menu = args.getInt("refresh",0);
            position_list = args.getInt("position_list",0);
            showFavorites=args.getBoolean("show_favorites",false);
        }
        this.rootView=rootView;
        // Needed so onCreateOptionsMenu is called and the search item appears in the toolbar.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Vaciamos el menu para evitar duplicados
        if(menu!=null) {
            menu.clear();
        }
        // Inflamos el menu; esto añade items a la action bar si está disponible
        inflater.inflate(R.menu.news, menu);
        menu_search = menu.findItem(R.id.action_search);
        // Configuración de la toolbar
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        // Submit and change events both go to this fragment, which stores the text in mSearch and
        // reloads the list.
        mSearchView.setOnQueryTextListener(this);
        // Asignamos el texto para la ayuda
        mSearchView.setQueryHint(getString(R.string.sv_news_hint));
        // Componente utilizado para representar el cuadro de búsqueda
        SearchManager searchManager = (SearchManager) activity
                .getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager
                    .getSearchableInfo(activity.getComponentName()));
        }
        // Se usa para indicar al usuario que se puede buscar o no
        mSearchView.setIconifiedByDefault(false);
        // Lets onMenuItemActionCollapse clear the search and reload the full list when the search
        // box closes.
        MenuItemCompat.setOnActionExpandListener(menu_search, this);
        // Parámetros del texto del buscador
        SearchView.SearchAutoComplete searchPlate = (SearchView.SearchAutoComplete) mSearchView
                .findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // The size uses COMPLEX_UNIT_PX because getDimensionPixelSize already returns pixels, so
        // the value is not scaled a second time.
        searchPlate.setTypeface(MyApplication.font_light);
        searchPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources()
                .getDimensionPixelSize(R.dimen.searchview_text));
        // The icon drawable is replaced on the search_mag_icon view of the SearchView.
        ImageView searchClose = (ImageView) mSearchView
                .findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        searchClose.setImageResource(R.drawable.search_toolbar);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search action view is expanded only once the menu has been created, and the call
        // still falls through to super for the return value.
        if (item.getItemId() == R.id.action_search && menu_search != null) {
            MenuItemCompat.expandActionView(menu_search);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Enviamos estadisticas
        Methods.sendStatistics("Noticias",null);
        // Runs on every resume, so coming back from the detail screen rebuilds the list and
        // scrolls to the stored position.
        loadElements();
    }

    private void loadElements() {

        // Views are looked up and the refresh listener is set again on each resume, because
        // loadElements is called from onResume.
        rv_news = (RecyclerView) this.rootView.findViewById(R.id.rv_bus_stops);
        rv_news.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        swipe_refresh = (SwipeRefreshLayout) this.rootView
                .findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        mHandler = new Handler();

        // A refresh request skips the immediate database load; the list is filled later by
        // onTaskCompleted once the download finishes.
        if(refresh_menu==1) {
            onRefreshListener.onRefresh();
            // Showing the spinner is posted to the view's message queue instead of being set
            // directly, so it runs after the current layout work.
            swipe_refresh.post(new Runnable() {
                @Override public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        }else{
            loadNews();
        }
    }

    /**
     * Picks the data source in priority order: favourites first, then a title search when mSearch
     * is non-empty, otherwise all news. A search also sends a statistics event that carries the
     * search text.
     */
    private void loadNews(){
        ArrayList<New> arrayListNews;
        if(showFavorites){
            arrayListNews = MyApplication.db.getNewsFavorite();
        }else {
            if(!TextUtils.isEmpty(mSearch)) {
                Bundle data=new Bundle();
                data.putString("texto_busqueda",mSearch);
                Methods.sendStatistics("Noticias_search",data);
                arrayListNews = MyApplication.db.getNewsByTitle(mSearch);
            }else{
                arrayListNews = MyApplication.db.getNews();
            }
        }

        // A new layout manager is set on every reload; LinearLayoutManager lists items vertically
        // by default, and the orientation is also set explicitly.
        rv_news.setHasFixedSize(true);
        // Utilización de linear layout manager para el recycler
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_news.setLayoutManager(manager);

        // With items present, the adapter is wrapped twice: NewsAdapter inside an alpha fade,
        // which sits inside a scale-in. The scale-in adapter is kept in scaleAdapter.
        if (arrayListNews.size() > 0) {

            Methods.hideNoInfo(context, rootView);
            rv_news.setItemAnimator(new FadeInAnimator());
            NewsAdapter adapter = new NewsAdapter(activity, context,
                    R.layout.item_new, arrayListNews, mListenerClick);
            AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
                    adapter);
            scaleAdapter = new ScaleInAnimationAdapter(animationAdapter);
            // Only the first appearance of each position is animated, so scrolling back up does
            // not replay the effect.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            scaleAdapter.notifyDataSetChanged();
            rv_news.setAdapter(scaleAdapter);
            // Restores the position passed in from the detail screen. Without it, every reload
            // after a search or refresh would jump to the top.
            rv_news.scrollToPosition(position_list);

            Methods.hideNoInfo(context, rootView);

        } else {
            // An empty result shows the no-information view and removes the adapter, so no rows
            // from an earlier result stay on screen.
            Methods.showNoInfo(context, rootView, 1);
            rv_news.setAdapter(null);
        }

    }

    @Override
    public void clickNew(String id,int position) {
        //Pasamos al detalle de la noticia seleccionada
        DetailNewFragment detailNewFragment = new DetailNewFragment();
        // Reuses this fragment's own arguments bundle when one exists, so the keys written below
        // are added to it. The detail screen uses "fragment_back" and "position_list" to return
        // here at the same place.
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();
        args.putString("id_new", id);
        args.putString("fragment_back", "news");
        args.putInt("position_list", position);
        detailNewFragment.setArguments(args);

        // Allows the replace to go through even after the activity has saved its state; in that
        // case the transaction may be lost if the state is restored.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, detailNewFragment, "detail_new")
                .commitAllowingStateLoss();
    }

    /**
     * Clase encargada de actualizar los datos en un AsyncTask.
     * <p/>
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        /**
         * Runs on the calling (UI) thread before execute, resetting the finished-download counter
         * for this refresh.
         */
        public UpdateDataTask() {
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... params) {
                // The download runs on the AsyncTask background thread. Its result arrives through
                // onTaskFinished, not as this method's return value, which is always null.
                downLoadNews();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void onRefresh() {
        // Each pull, and each refresh request from the arguments, starts a new task.
        new UpdateDataTask().execute();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        //Ejecutamos la búsqueda
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            // Queries shorter than 3 characters are stored but do not reload the list. For
            // example, "ab" is kept and "abc" triggers the search.
            if(mSearch.length()>=3) {
                loadNews();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtramos de manera dinamica
        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            if(mSearch.length()>=3) {
                // Drops any pending reload and schedules one for 500 ms after the latest change.
                // Typing five letters quickly gives a single reload. Clearing the text resets
                // mSearch, as collapsing the search view does.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNews();
                    }
                }, 500L);
            }
        } else if (mSearch != null) {
            // Runs only when a search was active, so repeated empty-text events do not reload
            // again. Any pending debounced reload is dropped before the full list is loaded.
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadNews();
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
        //Cuando se cierre el buscador se vuelve a cargar los datos
        mSearch=null;
        // mSearch is cleared first so loadNews takes the favourites or full list instead of the
        // old search.
        loadNews();
        return true;
    }

    private void downLoadNews(){
        // The fragment is passed as the listener with the "get_news" tag, so the download result
        // comes back to onTaskFinished.
        DataSynchronization data=new DataSynchronization(app,mListenerRefresh, "get_news");
        data.getNews();
    }

    @Override
    public void onTaskFinished(String tag, String responseHTTP) {
        // When the app must be updated, the forced-update dialog is shown instead of counting the
        // download.
        if (!MyApplication.hayQueActualizarApp) {
            count_refresh += 1;
            //Cuando se completen todas las tareas pasa a completado
            if (count_refresh == TOTAL_REFRESH) {
                // Goes through mListenerProgress, which is this fragment, so completion is handled
                // in onTaskCompleted.
                mListenerProgress.onTaskCompleted();
            }
        }else{
            MyApplication.showDialogForcedUpdateApp(activity,context);
        }
    }


    @Override
    public void onTaskCompleted() {
        // Reloads from the database, which now holds the downloaded news, then hides the refresh
        // spinner.
        loadNews();
        swipe_refresh.setRefreshing(false);

    }

    /**
     * Download progress is not shown on this screen.
     */
    @Override
    public void onProgressUpdate(int progress, String responseHTTP) {

    }
}
