/*
 * Shows the external links stored in the local database as an animated list, with a toolbar search
 * box and pull-to-refresh that re-downloads them. On each resume the list is built from the
 * database. If the fragment was created with argument "refresh" set to 1, a server download is
 * started first, through UpdateDataTask and DataSynchronization. When that download reports back
 * in onTaskFinished, onTaskCompleted rebuilds the list from the database, unless the app requires
 * a forced update, in which case a dialog is shown instead. Search text of three or more
 * characters filters the list by name, debounced while typing; clearing or collapsing the search
 * restores the full list.
 */
package com.norrato.smartappcity.external_links.fragments;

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
import com.norrato.smartappcity.external_links.adapter.ExternalLinksAdapter;
import com.norrato.smartappcity.external_links.listener.ClickExternalLink;
import com.norrato.smartappcity.external_links.models.ExternalLink;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class ExternalLinksFragment extends Fragment implements ClickExternalLink,
        SwipeRefreshLayout.OnRefreshListener,
        OnAsyncTaskListener,
        TaskProgressEvents,
        SearchView.OnQueryTextListener,
        MenuItemCompat.OnActionExpandListener {

    private Context context;
    private MyApplication app;
    private AppCompatActivity activity;

    private View v;
    private RecyclerView rv_links;
    private SwipeRefreshLayout swipe_refresh;

    private SearchView mSearchView;

    private MenuItem menu_search;
    private String mSearch;

    private Handler mHandler;

    /**
     * Set from the "refresh" argument. A value of 1 makes every resume start a download; any other
     * value just reads the database.
     */
    int refresh_menu;
    /**
     * Counts finished download callbacks since the last refresh started. It is reset in
     * UpdateDataTask's constructor.
     */
    int count_refresh = 0;
    /**
     * Number of finished downloads needed before the list is rebuilt; one refresh starts exactly
     * one download.
     */
    final int TOTAL_REFRESH = 1;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    TaskProgressEvents mListenerProgress;
    private ClickExternalLink mListenerClick;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment itself serves as click, refresh and progress listener; these fields let
        // callbacks be routed back to it.
        mListenerClick = this;
        onRefreshListener = this;
        mListenerProgress = this;

        mHandler = new Handler();

        // The application context goes to the no-info helper and the update dialog, while activity
        // is kept for menu setup, system services and the dialog.
        context = getActivity().getApplicationContext();
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The views rv_bus_stops and swipe_refresh are looked up later, in loadElements, once this
        // view exists.
        v = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle args = getArguments();
        if (args != null) {
            refresh_menu = args.getInt("refresh", 0);
        }

        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first drops items added by the host activity or by an earlier inflation, so
            // the search item is not duplicated.
            menu.clear();
        }

        inflater.inflate(R.menu.news, menu);

        menu_search = menu.findItem(R.id.action_search);

        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);

        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_news_hint));

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }

        // Keeps the search field expanded inside the action view instead of collapsing it to an
        // icon.
        mSearchView.setIconifiedByDefault(false);

        MenuItemCompat.setOnActionExpandListener(menu_search, this);

        // The inner text field and magnifier icon are reached through appcompat's internal ids to
        // apply the app font, a pixel text size from resources and a custom icon.
        int mSearchTextId = android.support.v7.appcompat.R.id.search_src_text;
        SearchView.SearchAutoComplete txt = (SearchView.SearchAutoComplete) mSearchView.findViewById(mSearchTextId);
        txt.setTypeface(MyApplication.font_light);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.searchview_text));

        ImageView searchIcon = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.search_toolbar);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_search) {
            if (menu_search != null) {
                MenuItemCompat.expandActionView(menu_search);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadElements() {
        rv_links = (RecyclerView) v.findViewById(R.id.rv_bus_stops);

        swipe_refresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // With refresh set to 1 the download starts immediately. The spinner call is posted to the
        // view's queue, so it runs once the current UI pass finishes.
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();

            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            loadExternalLinks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the fragment re-reads the database, or
        // re-downloads when refresh_menu is 1.
        loadElements();

        Methods.sendStatistics("EnlacesDeInteres", null);
    }

    /**
     * Cargar enlaces externos
     */
    private void loadExternalLinks() {

        mHandler = new Handler();

        ArrayList<ExternalLink> mListLinks;
        // Any stored search term filters by name, including one shorter than three characters left
        // by onQueryTextSubmit. A null or empty term loads all links.
        if (!TextUtils.isEmpty(mSearch)) {
            mListLinks = MyApplication.db.getExternalLinksByName(mSearch);
        } else {
            mListLinks = MyApplication.db.getExternalLinks();
        }

        rv_links.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        rv_links.setLayoutManager(llm);

        // For a non-empty result, hide the no-info view and attach a new adapter, wrapped first in
        // an alpha animation adapter and then in a scale animation adapter.
        if (mListLinks.size() > 0) {
            Methods.hideNoInfo(context, v);

            rv_links.setItemAnimator(new FadeInAnimator());

            ExternalLinksAdapter adapter = new ExternalLinksAdapter(activity.getApplicationContext(),
                    R.layout.item_recommended_apps,
                    mListLinks,
                    mListenerClick);

            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            // Each row animates only the first time it appears, not when it scrolls back into
            // view.
            scaleInAnimationAdapter.setFirstOnly(true);
            scaleInAnimationAdapter.setInterpolator(new OvershootInterpolator());

            rv_links.setAdapter(scaleInAnimationAdapter);

        } else {
            // Detaching the adapter removes stale rows before the no-info view is shown.
            rv_links.setAdapter(null);
            Methods.showNoInfo(v, 1);
        }
    }

    /**
     * Abre el enlace de descarga del elemento pulsado
     */

    @Override
    public void onClickExternalLink(ExternalLink externalLink) {

        // Each tap is logged with the link's id before opening. A link without a download URL is
        // only logged.
        if (externalLink != null) {
            String url_link = externalLink.getDownload_android();

            //Statistics
            Bundle params = new Bundle();
            params.putString("item_id", externalLink.getId());
            Methods.sendStatistics("EnlacesDeInteres_open", params);

            if (!TextUtils.isEmpty(url_link)) {
                if (url_link.contains("play.google.com")) {
                    // The URL is handed to whatever app handles ACTION_VIEW for it, such as the
                    // Play Store app or a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url_link));
                    startActivity(intent);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url_link));
                    startActivity(i);
                }
            }
        }
    }

    private void downLoadExternalLinks() {
        // This fragment is the OnAsyncTaskListener here, so the result arrives in onTaskFinished.
        DataSynchronization task = new DataSynchronization(app, this, "external_links");
        task.getExternalLinks();
    }

    @Override
    public void onTaskFinished(String msg, String data) {
        // Example: after a refresh, count_refresh goes from 0 to 1, equals TOTAL_REFRESH, and the
        // list is reloaded. A further callback without a new refresh makes it 2 and reloads
        // nothing. The spinner stops in both cases, but not when a forced update is required.
        if (!MyApplication.hayQueActualizarApp) {
            count_refresh++;
            if (count_refresh == TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }

            swipe_refresh.setRefreshing(false);
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onTaskCompleted() {
        loadExternalLinks();
    }

    /**
     * Progress messages are ignored; only the finished callback affects the list.
     */
    @Override
    public void onProgressUpdate(int progress, String msg) {

    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search item expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing drops the search term and shows the full list again.
        mSearch = null;
        loadExternalLinks();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        if (!TextUtils.isEmpty(query)) {
            mSearch = query;

            // A shorter submitted query is stored in mSearch but does not reload the list.
            if (mSearch.length() >= 3) {
                loadExternalLinks();
            }
        }

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;

            if (mSearch.length() >= 3) {
                // Example: typing "parks" quickly posts a reload at "par", "park" and "parks".
                // Each post cancels the previous one, so only one reload runs, 500 ms after the
                // last key.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadExternalLinks();
                    }
                }, 500);
            }
        } else if (mSearch != null) {
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadExternalLinks();
        }

        return true;
    }

    @Override
    public void onRefresh() {
        new UpdateDataTask().execute();
    }

    /**
     * Only starts the download from a background thread; its own result is always null and unused.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
            // The constructor runs on the thread calling onRefresh, so the counter is reset before
            // the download can report back.
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... voids) {
            downLoadExternalLinks();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
}
