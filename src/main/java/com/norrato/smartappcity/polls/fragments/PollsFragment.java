/*
 * Lists the stored polls in a RecyclerView, with toolbar search and a pull-to-refresh that
 * downloads polls and their questions again. onResume rebuilds the views and then either loads
 * from the local database or, when the "refresh" argument is 1, starts a sync. The sync launches
 * two DataSynchronization tasks whose reports are counted in onTaskFinished; only when both have
 * reported does onTaskCompleted reload the list and stop the spinner. The search text is kept in
 * mSearch and passed to the database query, with typing debounced through a Handler. Tapping a
 * poll replaces the main container with that poll's start screen.
 */
package com.norrato.smartappcity.polls.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.fragments.SearchButtonFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.polls.adapter.PollsAdapter;
import com.norrato.smartappcity.polls.listener.OnClickPollListener;
import com.norrato.smartappcity.polls.models.Poll;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class PollsFragment extends SearchButtonFragment implements
        android.support.v7.widget.SearchView.OnQueryTextListener,
        MenuItemCompat.OnActionExpandListener,
        SwipeRefreshLayout.OnRefreshListener,
        TaskProgressEvents,
        OnAsyncTaskListener,
        OnClickPollListener,
        OnToolipLoaded {

    private Context context;
    private View v;
    private MainActivity activity;
    private MyApplication app;
    private MenuItem menu_search;
    private SearchView mSearchView;

    private RecyclerView rv_polls;
    private PollsAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ArrayList<Poll> polls;

    /**
     * Index the list scrolls to after each load; recomputed from poll_id_to_scroll when that id is
     * set.
     */
    int position_list = 0;
    /**
     * Number of sync tasks that have reported back in the current refresh; reset to 0 once it
     * reaches TOTAL_REFRESH.
     */
    int count_refresh = 0;
    // Cantidad de tareas de sincronización (encuestas y preguntas)
    protected int TOTAL_REFRESH = 2;

    /********** OBJECTS LISTENERS **********/
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * These fields point at this fragment itself (set in onCreate), so refresh and completion
     * calls go through the interfaces back into this class.
     */
    private TaskProgressEvents onTaskCompletedListener;
    private OnClickPollListener onClickPollListener;

    /**
     * Taken from the "refresh" argument: 1 starts a sync on resume, and any other value loads
     * straight from the database.
     */
    private int refresh_menu;
    /**
     * Poll id from "id_poll_position_list"; after loading, the list scrolls to that poll.
     */
    String poll_id_to_scroll;

    /**
     * Current search filter passed to getPolls; it is set to null when the search is closed or
     * cleared.
     */
    private String mSearch;
    /**
     * Read in onCreateOptionsMenu; when true the search action item is hidden.
     */
    boolean is_search;
    /**
     * Created in loadElements on the main thread, so delayed searches run loadPolls on the UI
     * thread.
     */
    private Handler mHandler;

    String search_text;
    String search_sectors;

    ScaleInAnimationAdapter scaleAdapter;

    public static PollsFragment newInstance() {
        Bundle b = new Bundle();
        PollsFragment f1 = new PollsFragment();
        f1.setArguments(b);
        return f1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        context = getContext();
        // The casts are trivially valid because the fragment implements each interface itself.
        onClickPollListener = (OnClickPollListener) PollsFragment.this;
        onRefreshListener = (SwipeRefreshLayout.OnRefreshListener) PollsFragment.this;
        onTaskCompletedListener = (TaskProgressEvents) PollsFragment.this;
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the bus stops layout, so the RecyclerView and swipe layout ids below come from
        // that layout.
        View rootView = inflater.inflate(R.layout.fragment_bus_stops, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults are refresh 0 and an empty id: load from the database and scroll to the
            // current position_list.
            this.refresh_menu = getArguments().getInt("refresh", 0);
            this.poll_id_to_scroll = getArguments().getString("id_poll_position_list", "");
        }
        v = rootView;
        //Habilitar menu
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Removes items left by other fragments before this fragment's menu is inflated.
            menu.clear();
        }
        inflater.inflate(R.menu.polls_list, menu);

        menu_search = menu.findItem(R.id.action_search);

        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_news_hint));

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            // Searchable info is attached only when the search service is available.
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }
        // Keeps the search field shown as an open text box instead of collapsing it to an icon.
        mSearchView.setIconifiedByDefault(false);

        MenuItemCompat.setOnActionExpandListener(menu_search, this);

        // Reaches appcompat's internal text field and magnifier icon by id to apply the app's
        // typeface, text size and icon.
        SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        theTextArea.setTypeface(MyApplication.font_light);
        // The size is given in pixels from a dimension resource, so it matches that resource
        // exactly.
        theTextArea.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));

        ImageView searchIcon = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.search_toolbar);

        menu_search.setVisible(!is_search);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("Polls", null);
        Methods.changeToolbarTitle(context);
        loadElements();
        // With refresh 1 the list is not read from the database first; it fills when both sync
        // tasks finish. setRefreshing is posted to the view's queue so that it runs after the
        // current layout pass.
        if (this.refresh_menu == 1) {
            onRefreshListener.onRefresh();
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        } else {
            loadPolls();
        }
    }


    @Override
    public void onPause() {
        //Destruir el tooltip
        canDestroyTooltip(true);
        super.onPause();
    }

    //Destruir el tooltip si aun se encuentra mostrandose - METODO SOBREESCRITO
    @Override
    public boolean canDestroyTooltip(boolean isActivityDestroyed) {
        boolean finish = false;
        // target1 comes from the superclass. finish() is used when the activity is being destroyed
        // and dismiss() otherwise, and the method returns true only if a tooltip was still held.
        if (target1 != null) {
            if (isActivityDestroyed) {
                target1.finish();
            } else {
                target1.dismiss();
            }
            target1 = null;
            finish = true;
        }
        return finish;
    }

    //---------------------------------------------------------------------------------
    // PRINCIPAL METHODS
    //---------------------------------------------------------------------------------

    //Cargar elementos generales
    private void loadElements() {
        // A new Handler is made on every resume and bound to the main thread, since this runs in
        // onResume.
        mHandler = new Handler();
        rv_polls = (RecyclerView) v.findViewById(R.id.rv_bus_stops);
        rv_polls.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_polls.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_polls.setLayoutManager(layoutManager);

        //SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    //Cargar las encuestas
    private void loadPolls() {
        // The adapter chain is rebuilt on every call rather than updated in place, so each search
        // or reload starts the list fresh.
        polls = MyApplication.db.getPolls(mSearch);
        if (polls.size() > 0) {//Hay encuestas
            Methods.hideNoInfo(context, v);

            rv_polls.setItemAnimator(new FadeInAnimator());

            mAdapter = new PollsAdapter(context, R.layout.item_list_polls, polls, onClickPollListener);

            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // With setFirstOnly, items animate only the first time they appear, not when scrolled
            // back into view.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_polls.setAdapter(scaleAdapter);

            // Buscar la posición de la encuesta a la que desplazar la lista
            if (poll_id_to_scroll != null && !poll_id_to_scroll.equalsIgnoreCase("")) {
                // Finds the index of the poll whose id matches, ignoring case: ids [a, b, c] with
                // target "B" give 1. If no id matches, position_list ends at 0.
                int psA = 0;
                for (Poll poll : polls) {
                    position_list = 0;
                    if (poll.id.equalsIgnoreCase(poll_id_to_scroll)) {
                        position_list = psA;
                        break;
                    }
                    psA++;
                }
            }
            // Also runs when no target id is set, and then reuses the previous position_list.
            rv_polls.scrollToPosition(position_list);

        } else {
            // An empty result removes the adapter and shows the no-info view of type 1.
            rv_polls.setAdapter(null);
            Methods.showNoInfo(context, v, 1);
        }
    }

    //Cargar todos los datos de las encuestas necesarios 
    private void downloadPollsFullData() {
        // Starts two tasks, matching TOTAL_REFRESH = 2; each reports back to onTaskFinished under
        // its own task name.
        new DataSynchronization(app, this, "get_polls").getPolls();
        new DataSynchronization(app, this, "get_poll_questions").getPollQuestions();
    }
    //---------------------------------------------------------------------------------
    // LISTENERS EVENTS
    //---------------------------------------------------------------------------------

    //Cuando el usuario refresca RefreshLayout
    @Override
    public void onRefresh() {
        // The sync is launched from an AsyncTask; completion is signalled through onTaskFinished,
        // not through the task's result.
        new UpdateDataTask().execute();
    }

    @Override
    public void onProgressUpdate(int progress, String message) {

    }

    //El tooltip ha sido cargado
    @Override
    public void onTooltipLoaded() {
        // Clears the stored reference before initTooltip, so canDestroyTooltip no longer acts on
        // the previous tooltip.
        target1 = null;
        initTooltip();
    }

    //Cuando se terminaron de actualizar las tareas asincronas se ejecuta
    @Override
    public void onTaskCompleted() {
        // Called after both sync tasks have reported: it reloads from the database and hides the
        // spinner.
        loadPolls();
        swipeRefreshLayout.setRefreshing(false);
    }

    //Cuando termina cada tarea de sincronización
    @Override
    public void onTaskFinished(String task_name, String jsonResult) {
        // Counts the reports: the first task brings the count to 1, and the second brings it to 2,
        // which equals TOTAL_REFRESH, so the count resets to 0 and the list reloads. When an app
        // update is required, the count is left as it is and the forced-update dialog is shown
        // instead.
        if (!MyApplication.hayQueActualizarApp) {
            count_refresh++;
            if (count_refresh == TOTAL_REFRESH) {
                count_refresh = 0;
                onTaskCompletedListener.onTaskCompleted();
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }


    //Click en el item de la encuesta
    @Override
    public void onClickPoll(String pollId) {
        // Passes "polls" as the back marker and the tapped id as the list position, so the list
        // can scroll back to this poll.
        DetailPollStartFragment f2 = DetailPollStartFragment.newInstance(pollId);
        Bundle b = f2.getArguments();
        if (b == null) {
            b = new Bundle();
        }
        b.putInt("refresh", 0);
        b.putString("id_poll_position_list", pollId);
        b.putString("fragment_back", "polls");
        f2.setArguments(b);

        // Always replaces the main container; DetailPollStartFragment's start button instead
        // chooses the container by its flag.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, f2, "detail_poll_start")
                .commitAllowingStateLoss();
    }

    //-------------------------searchView----------------------------

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Closing the search clears the filter and reloads the full list.
        mSearch = null;
        loadPolls();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Text of 3 or more characters reloads 500 ms after the last keystroke, and each new
        // keystroke cancels the pending reload. Shorter text updates mSearch but triggers no
        // reload. Clearing the text reloads at once without a filter, but only if a filter was
        // set.
        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            if (mSearch.length() >= 3) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        loadPolls();
                    }
                }, 500L);
            }
        } else if (mSearch != null) {
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadPolls();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submitting reloads at once, without the debounce, and still only for 3 or more
        // characters.
        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            if (mSearch.length() >= 3) {
                loadPolls();
            }
        }
        return true;
    }
    //-----------------------------------------------------------------------------------
    // UPDATE DATA
    //-----------------------------------------------------------------------------------

    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs on the AsyncTask's background thread, so both DataSynchronization tasks are
            // created and started from there.
            downloadPollsFullData();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Nothing is returned or handled here; the list is refreshed through onTaskFinished
            // and onTaskCompleted.
            super.onPostExecute(result);
        }
    }
}
