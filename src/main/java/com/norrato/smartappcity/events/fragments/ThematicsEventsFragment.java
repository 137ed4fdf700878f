/*
 * Shows the event thematics stored in the local database as a two-column animated grid. Tapping a
 * thematic opens an EventsFragment, and the toolbar's search item opens a BuscadorEventsFragment.
 * The fragment registers itself as its own click, refresh and progress listener, so all callbacks
 * come back into this class. Each onResume reloads the grid from the database, unless the
 * arguments carry refresh 1; in that case it starts UpdateDataTask, which runs three
 * DataSynchronization downloads. Every finished download calls onTaskFinished, and after the third
 * one onTaskCompleted rebuilds the grid and stops the spinner, unless a forced app update is
 * flagged, in which case the update dialog is shown instead.
 */
package com.norrato.smartappcity.events.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.events.adapter.ThematicsEventsAdapter;
import com.norrato.smartappcity.general.fragments.SearchButtonFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.listener.ClickThematicListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class ThematicsEventsFragment extends SearchButtonFragment implements ClickThematicListener, TaskProgressEvents, OnAsyncTaskListener,
    SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Application context taken in onCreate, used for resources, the grid adapter and the Methods
	 * helpers.
	 */
	private Context context;
    /**
     * Host activity, needed for its fragment manager and for the toolbar title view looked up in
     * clickThematicPlace.
     */
    private AppCompatActivity activity;

    /**
     * After onCreate, each of these listener fields points at this fragment; they are what gets
     * handed to the adapter and to DataSynchronization, and what onTaskFinished calls back
     * through.
     */
    private ClickThematicListener mListenerClickThematic;
    MyApplication app;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    private View rootView;
    private RecyclerView rv_thematics;
    private SwipeRefreshLayout swipe_refresh;

    /**
     * Read from the "refresh" argument; 1 makes loadElements start a download instead of reading
     * the database straight away, and it stays 0 when there are no arguments.
     */
    int refresh_menu;
    MenuItem menu_close;
    MenuItem menu_more;
    /**
     * From the "is_search" argument; when false, opening the search first clears the search
     * fragment's static selection.
     */
    boolean is_search;

    /**
     * Counts the downloads that have reported back in the current refresh; it is reset to 0 each
     * time an UpdateDataTask is created.
     */
    int count_refresh = 0;
    /**
     * Number of downloads UpdateDataTask starts; completion fires only when count_refresh reaches
     * exactly this value.
     */
    final int TOTAL_REFRESH = 3;
    
    /**
     * getActivity() is dereferenced here, so this relies on the fragment already being attached
     * when it is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        mListenerClickThematic = this;
        app = (MyApplication) getActivity().getApplication();
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_bus_stops, container, false);
         
         // Arguments are read on every view creation; without a bundle the earlier values, or the
         // defaults 0 and false, stay in place.
         Bundle bundle = this.getArguments();
         if (bundle != null) {
             refresh_menu = bundle.getInt("refresh", 0);
             is_search = bundle.getBoolean("is_search", false);
         }

        rootView = view;

        // Required so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items added earlier are removed before main is inflated, so the same items do not appear
        // twice.
        if (null != menu) {
            menu.clear();
        }
        inflater.inflate(R.menu.main, menu);

        menu_close = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);

        // The edit item is reused as the search button by swapping its icon, and the more item is
        // hidden on this screen.
        menu_close.setIcon(R.drawable.search_toolbar);
        menu_more.setVisible(false);



        super.onCreateOptionsMenu( menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_edit) {
            BuscadorEventsFragment buscadorFragment = new BuscadorEventsFragment();
            // A fresh entry into search resets the search fragment's static thematic map and
            // selection count; coming back from a search keeps them.
            if (!is_search) {
                BuscadorEventsFragment.thematics_busqueda = new HashMap<>();
                BuscadorEventsFragment.thematics_selec = 0;
            }
            // The same arguments bundle is handed on, so is_search and refresh travel with it.
            buscadorFragment.setArguments(getArguments());
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, buscadorFragment, "buscador_events").commitAllowingStateLoss();
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("menu_entry_id", MyApplication.application_menu_entry_selected);
        // Reports a screen view under this label, together with the selected menu entry id.
        com.norrato.smartappcity.general.utils.Methods.sendStatistics("TematicasEventos", bundle);
        Methods.changeToolbarTitle(context);
        // Runs on every resume, so returning from the events list rebuilds the grid from the
        // database.
        loadElements();
    }
    
    private void loadElements(){
	 	rv_thematics = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
	 	rv_thematics.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);
        // With refresh 1 the grid is not filled until the downloads finish; since refresh_menu is
        // never reset here, every resume with that argument starts another download.
        if(refresh_menu == 1) {
            onRefreshListener.onRefresh();
            // The spinner is switched on through post, so it runs later from the view's message
            // queue rather than inside the current onResume work.
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        }else{
            loadThematics();
        }
      
      	//Boton de acceso rapido al tooltip
        initTooltip();
    }
    
    private void loadThematics(){
  		
            // Reads synchronously only the thematics of the selected controller type and menu
            // entry, of kind type_events.
            ArrayList<Thematic> values = com.norrato.smartappcity.general.utils.MyApplication.db.getThematicsByControllerType(com.norrato.smartappcity.general.utils.MyApplication.controller_type_selected, com.norrato.smartappcity.general.utils.MyApplication.application_menu_entry_selected, "type_events");

            rv_thematics.setHasFixedSize(true);

            // Añadir un grid layout manager
            GridLayoutManager layoutManager = new GridLayoutManager(context,2,LinearLayoutManager.VERTICAL,false);

            rv_thematics.setLayoutManager(layoutManager);

            // An empty result clears the adapter, so old items do not stay on screen, and shows
            // the no-info view.
            if(values.size() > 0) {
               
                Methods.hideNoInfo(context, rootView);
                    
                rv_thematics.setItemAnimator(new FadeInAnimator());                    
                
                ThematicsEventsAdapter adapter = new ThematicsEventsAdapter(context, R.layout.item_thematic_place, values, mListenerClickThematic);
                
                //Transition Animation: Alpha + Scale
                AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
                ScaleInAnimationAdapter scaleIn = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                // The scale-in animation plays only the first time each position is shown, not
                // again when scrolling back to it.
                scaleIn.setFirstOnly(true);
                scaleIn.setInterpolator(new OvershootInterpolator());

                rv_thematics.setAdapter(scaleIn);

            }else{
               rv_thematics.setAdapter(null);
               Methods.showNoInfo(context, rootView, 1);
            }
    	
    }
    
    //CLick on Thematic Place	
	@Override
	public void clickThematicPlace(String id, String title) {

        // An id of "-1" takes its title from the proximos_eventos string instead of the tapped
        // item's title.
        if (id.equalsIgnoreCase("-1")){
            title = context.getString(R.string.proximos_eventos);
        }

        EventsFragment eventsFragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString("id_thematic", id);
        args.putString("title_thematic", title);
        // Marks this screen as the origin, under the key fragment_back.
        args.putString("fragment_back", "thematics_events");
        eventsFragment.setArguments(args);

        //Cambiar a back arrow en el toolbar
        TextView header_title = (TextView) activity.findViewById(R.id.toolbar_title);
        // The old toolbar title must be saved before setText below; reading it afterwards would
        // store the new title as the back target.
        MyApplication.TAG_FRAGMENT_BACK_SUBMENU = header_title.getText().toString();
        MyApplication.TAG_FRAGMENT_BACK_NAME = title.toUpperCase(Locale.getDefault());

        //Name Siguiente Titulo
        header_title.setText(title.toLowerCase(Locale.getDefault()));

        //Cargar eventos
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, eventsFragment, "events").commitAllowingStateLoss();
		
	}
    /********************** ASYNC TASK GET UPDATES - RECARGAR TODO *************************/

    @Override
    public void onRefresh() {
        // Each pull-to-refresh, or a refresh argument, starts a new task whose constructor resets
        // the counter.
        new UpdateDataTask().execute();
    }

    /**
     * Runs the three downloads one after another off the main thread; the result is always null
     * and onPostExecute adds nothing, so completion is tracked only through onTaskFinished.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        public UpdateDataTask(){
            // The reset happens on the thread that calls onRefresh, before any of the downloads
            // has started.
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Each download gets this fragment as its listener and a tag naming its request; the
            // order is types, then thematics, then events.
            downLoadThematicsTypes();
            downLoadThematics();
            downLoadEvents();

            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
        }
    }
    private void downLoadThematics(){
        DataSynchronization dataDownloader = new DataSynchronization(app, mListenerRefresh, "get_thematics");
        dataDownloader.getThematics();
    }
    private void downLoadThematicsTypes(){
        DataSynchronization dataDownloader = new DataSynchronization(app, mListenerRefresh, "get_thematics_types");
        dataDownloader.getThematicsTypes();
    }
    private void downLoadEvents(){
        DataSynchronization dataDownloader = new DataSynchronization(app, mListenerRefresh, "get_events");
        dataDownloader.getEvents();
    }

    @Override
    public void onTaskCompleted() {
        // Rebuilds the grid from the freshly stored data, then hides the spinner.
        loadThematics();
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void onTaskFinished(String msg, String body) {

        // Without a forced update, each report advances the counter: with three downloads it goes
        // 1, 2, 3, and only the third calls onTaskCompleted. When the flag is set, the counter is
        // not advanced, so the grid is not reloaded and the dialog is shown instead.
        if(!MyApplication.hayQueActualizarApp) {
            count_refresh++;

            if (count_refresh == TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }
        }else{
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onProgressUpdate(int progress, String msg) {

    }
}
