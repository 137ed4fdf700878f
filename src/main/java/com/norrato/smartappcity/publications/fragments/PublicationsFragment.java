/*
 * Shows the locally stored publications in a vertical RecyclerView, filtered by name from a
 * toolbar SearchView, and refreshes them from the server by pull-to-refresh or, when the "refresh"
 * argument is 1, on every resume. Each resume runs loadElements, which wires the views and then
 * either starts a refresh or calls loadPublications. loadPublications reads MyApplication.db and
 * wraps a PublicationsAdapter in alpha and scale animation adapters. A refresh runs
 * UpdateDataTask, which hands this fragment to DataSynchronization as its OnAsyncTaskListener.
 * onTaskFinished counts finished jobs against TOTAL_REFRESH, and onTaskCompleted then reloads the
 * list and stops the spinner unless a forced update is flagged. mSearch is shared by the search
 * callbacks and loadPublications.
 */
package com.norrato.smartappcity.publications.fragments;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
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
import com.norrato.smartappcity.publications.adapter.PublicationsAdapter;
import com.norrato.smartappcity.publications.listener.PublicationsListener;
import com.norrato.smartappcity.publications.models.Publication;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class PublicationsFragment extends Fragment implements PublicationsListener, TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {

    MyApplication app;
    /**
     * The three listener fields and onRefreshListener all point to this fragment once onCreate has
     * run.
     */
    TaskProgressEvents mListenerProgress;
    OnAsyncTaskListener mListenerRefresh;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private Context context;
    private PublicationsListener mListenerClick;
    private RecyclerView rv_publications;
    private SwipeRefreshLayout swipe_refresh;
    private ScaleInAnimationAdapter scaleAdapter;
    private View rootView;
    /**
     * refresh_menu is 1 when the fragment should start with a server refresh; count_refresh counts
     * onTaskFinished calls since the last UpdateDataTask was created.
     */
    int refresh_menu, count_refresh = 0;
    /**
     * With only the get_publications job, the first onTaskFinished call after a refresh starts is
     * the one that completes it.
     */
    final int TOTAL_REFRESH = 1;
    private SearchView mSearchView;
    private MenuItem menu_search;
    AppCompatActivity activity;
    private String mSearch;
    /**
     * Recreated on every loadPublications call and stays null until the first one;
     * onQueryTextChange uses it to debounce reloads while the user types.
     */
    private Handler mHandler;

    public PublicationsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for DataSynchronization, which needs the application object.
        app = (MyApplication) getActivity().getApplication();

        mListenerClick = this;
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;

        // The application context outlives the activity; it is used for resources, the no-info
        // view and the FileProvider.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views looked up in loadElements, rv_bus_stops and swipe_refresh, come from this
        // layout.
        View v = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle extras = getArguments();
        if (extras != null) {
            // With no arguments or no "refresh" key, refresh_menu stays 0 and the list loads
            // straight from the database.
            refresh_menu = extras.getInt("refresh", 0);
        }
        
        rootView = v;

        // Without this, onCreateOptionsMenu is never called and the search item does not appear.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("Publicaciones", null);
        // The list is rebuilt on every resume, so returning to the fragment picks up any database
        // changes.
        loadElements();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes any items already in the menu, so inflating the news menu does not add a second
        // search item.
        if (menu != null) menu.clear();

        inflater.inflate(R.menu.news, menu);

        menu_search = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_news_hint));
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }
        // Keeps the search field open rather than collapsed to an icon once the action view is
        // expanded.
        mSearchView.setIconifiedByDefault(false);

        // Registering this fragment lets onMenuItemActionCollapse clear the filter when the search
        // closes.
        MenuItemCompat.setOnActionExpandListener(menu_search, PublicationsFragment.this);

        // The appcompat internal ids reach the text field and magnifier icon so they can take the
        // app's font, size and drawable.
        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchEditText.setTypeface(MyApplication.font_light);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));

        ImageView icon_search = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        icon_search.setImageResource(R.drawable.search_toolbar);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_search) {
            // Inicia SearchView
            if (menu_search != null) MenuItemCompat.expandActionView(menu_search);
        }
        return super.onOptionsItemSelected(item);
    }

    /*
       * Carga de elementos graficos
       */
    private void loadElements() {

        rv_publications = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_publications.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        // Row additions do not change the RecyclerView's own size, so it can skip a relayout.
        rv_publications.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_publications .setLayoutManager(llm);

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // The spinner is set inside post() so it runs after the layout pass. The refresh itself
        // starts at once through onRefresh.
        if(refresh_menu == 1) {
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        }else{
            loadPublications();
        }
    }

    /*
     *  Cargo publicaciones en Recycler
     */
    private void loadPublications() {
        // Each load replaces the handler, so only callbacks posted after this call can be
        // cancelled through it.
        mHandler = new Handler();
        ArrayList<Publication> items_publications;
        // A non-empty mSearch filters by name, and stays in effect across resumes until the search
        // item collapses or its text is erased.
        if(!TextUtils.isEmpty(mSearch)){
            items_publications = MyApplication.db.getPublicationsByName(mSearch);
        }else {
            items_publications = MyApplication.db.getPublications();
        }

        // An empty result shows the no-info placeholder instead of the list.
        if (items_publications.size() > 0) {

            Methods.hideNoInfo(context, rootView);

            rv_publications.setItemAnimator(new FadeInAnimator());
            PublicationsAdapter adapter_news = new PublicationsAdapter(activity, context, R.layout.item_publication, items_publications, mListenerClick);

            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter_news);

            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // Items animate only the first time they appear, not each time they scroll back into
            // view.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            scaleAdapter.notifyDataSetChanged();
            rv_publications.setAdapter(scaleAdapter);

        }else{
            // Clearing the adapter removes the previous rows, so stale results do not stay behind
            // the placeholder.
            rv_publications.setAdapter(null);

            Methods.showNoInfo(context, rootView, 1);
        }
    }

    @Override
    public void clickDownloadFile(String file_name, boolean show) {
        if(show) {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_FILES + "/" + file_name);

            if (file.exists()) {
                // Viewers get a content URI from the FileProvider declared for this package, not a
                // file path.
                Uri path = FileProvider.getUriForFile(context, context.getString(R.string.authority), file);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(path, "application/*");
                // The read grant lets the chosen viewer open the content URI without storage
                // permission of its own.
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(pdfIntent);
                } catch (ActivityNotFoundException e) {
                    Methods.showSnackInfo(activity, activity.getString(R.string.sb_error_open_pdf));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }else{
            File file = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_FILES + "/" + file_name);

            if (file.exists()) {
                file.delete();
            }

            Methods.showSnackInfo(activity, activity.getString(R.string.sb_error_download_file));
        }
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Closing the search drops the filter and reloads the full list.
        mSearch = null;
        loadPublications();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // A query under 3 characters is stored but does not reload. For example, submitting "ab"
        // keeps the current list, yet the next resume filters by "ab".
        if(!TextUtils.isEmpty(query)) {
            mSearch = query;
            if(mSearch.length() >= 3) {
                loadPublications();
            }
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        if(!TextUtils.isEmpty(query)) {
            mSearch = query;
            if (mSearch.length() >= 3) {
                // Each keystroke cancels the pending reload and schedules another 500 ms later.
                // Typing "par" then "park" quickly yields a single reload for "park".
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPublications();
                        }
                    }, 500);
                } else {
                    loadPublications();
                }
            }
        } else if (mSearch != null) {
            mSearch = null;
            if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
            loadPublications();
        }

        return true;
    }

    /*
     * Actualizo datos de la base de datos
     */
    @Override
    public void onRefresh() {
        // A new task is needed for each refresh because an AsyncTask instance can execute only
        // once.
        new UpdateDataTask().execute();
    }

    /*
     * AsynTask Actualización de datos en base de datos
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        public UpdateDataTask() {
            // Resets the counter so this refresh's onTaskFinished calls are counted from zero.
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... unused) {
            // The sync runs on the background thread; the returned value is not used.
            downLoadPublications();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private void downLoadPublications(){

        DataSynchronization sync = new DataSynchronization(app, mListenerRefresh, "get_publications");
        sync.getPublications();
    }

    @Override
    public void onProgressUpdate(int id, String text) {

    }

    @Override
    public void onTaskFinished(String process, String text) {

        // When a forced app update is flagged, the update dialog is shown and the list is not
        // reloaded.
        if(!MyApplication.hayQueActualizarApp) {
            count_refresh++;
            // Only the call that brings count_refresh to exactly TOTAL_REFRESH completes the
            // refresh, so later calls do nothing until a new task resets the count.
            if (count_refresh == TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }
        }else{
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onTaskCompleted() {
        // Reloads from the database that the sync has just updated, then hides the spinner started
        // by pull-to-refresh or loadElements.
        loadPublications();
        swipe_refresh.setRefreshing(false);
    }
}
