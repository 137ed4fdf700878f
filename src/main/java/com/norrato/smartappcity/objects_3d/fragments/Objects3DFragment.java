/*
 * Shows the stored 3D objects in a searchable, pull-to-refresh list and opens a chosen object's
 * player in a web fragment. Each onResume rebuilds the list views, then either starts a background
 * download, when the "refresh" argument is 1, or reads the list straight from the local database.
 * onTaskCompleted reloads from the database and stops the refresh spinner. The search view and the
 * list share mSearch, which loadObjects3D applies as a case-insensitive name filter once it has at
 * least three characters. A tap looks the object up by id and shows an info dialog first, unless a
 * stored preference says to skip it.
 */
package com.norrato.smartappcity.objects_3d.fragments;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.fragments.SearchButtonFragment;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.objects_3d.adapter.Object3DAdapter;
import com.norrato.smartappcity.objects_3d.listener.OnClickObject3DListener;
import com.norrato.smartappcity.objects_3d.models.Object3D;
import com.norrato.smartappcity.places.models.Place;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.apache.commons.lang3.StringUtils;

public class Objects3DFragment extends SearchButtonFragment implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, OnClickObject3DListener, TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, OnToolipLoaded {

    private MainActivity activity;
    private MyApplication app;
    private Context context;
    private RecyclerView rv_polls;
    private Object3DAdapter mAdapter;
    private ArrayList<Object3D> object3Ds;
    /**
     * These three listener fields are all set to this fragment in onCreate and are used wherever a
     * listener is handed to the adapter, the swipe layout or the task callbacks.
     */
    private OnClickObject3DListener onClickObject3DListener;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private TaskProgressEvents onTaskCompletedListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    SharedPreferences sharedPreferences;

    private String mSearch;
    /**
     * Read from the "refresh" argument; a value of 1 makes onResume start a download instead of
     * only reading the database.
     */
    private int refresh_menu;
    private MenuItem menu_search;
    private SearchView mSearchView;
    private View rootView;
    private Handler mHandler;
    boolean is_search;
    String search_text;

    ScaleInAnimationAdapter scaleAdapter;
    /**
     * Id of the object the list should scroll to, read from the "id_poll_position_list" argument.
     * An empty string means no scrolling target.
     */
    String object_id_to_scroll;
    int position_list = 0;

    String search_sectors;

    /**
     * The bundle is empty but attached, so getArguments in onCreateView returns a bundle and the
     * defaults there apply.
     */
    public static Objects3DFragment newInstance() {
        Bundle args = new Bundle();
        Objects3DFragment fragment = new Objects3DFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires that this fragment is hosted by MainActivity; any other host activity
        // throws ClassCastException here.
        activity = (MainActivity) getActivity();
        context = getContext();
        onClickObject3DListener = this;
        onRefreshListener = this;
        onTaskCompletedListener = this;
        // The same private preferences file holds the "do not show again" flag for the 3D info
        // dialog.
        sharedPreferences = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The bus-stops layout is reused, which is why the list and swipe views are looked up by
        // their bus-stop ids in loadElements.
        View rootView = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        Bundle args = getArguments();
        if (args != null) {
            refresh_menu = args.getInt("refresh", 0);
            object_id_to_scroll = args.getString("id_poll_position_list", "");
        }

        this.rootView = rootView;
        setHasOptionsMenu(false);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing the menu first drops the host's items, so only the polls_list menu is shown
            // while this fragment is active.
            menu.clear();
        }
        inflater.inflate(R.menu.polls_list, menu);
        menu_search = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_news_hint));
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }
        mSearchView.setIconifiedByDefault(false);
        MenuItemCompat.setOnActionExpandListener(menu_search, this);
        SearchView.SearchAutoComplete ed = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        ed.setTypeface(MyApplication.font_light);
        // The search field's text size is set in raw pixels from a dimension resource, so it is
        // not scaled a second time.
        ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.searchview_text));
        ImageView searchButton = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        searchButton.setImageResource(R.drawable.search_toolbar);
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
        Methods.sendStatistics("Polls",null);
        Methods.changeToolbarTitle(context);

        // loadElements has to run first, because both branches below use rv_polls or
        // swipeRefreshLayout, which it assigns.
        loadElements();

        if(refresh_menu == 1){
            onRefreshListener.onRefresh();
            // Posting defers setRefreshing to the view's message queue, so the spinner is shown
            // after the layout has been attached rather than during onResume.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }else{
            loadObjects3D();
        }
    }

    @Override
    public void onPause() {
        // Passing true finishes any open tooltip rather than dismissing it, so none is left over
        // the next screen.
        canDestroyTooltip(true);
        super.onPause();
    }

    @Override
    public boolean canDestroyTooltip(boolean forceFinish) {
        boolean canDestroy = false;
        if (target1 != null) {
            if (!forceFinish) {
                target1.dismiss();
            } else
                target1.finish();
            target1 = null;
            canDestroy = true;
        }
        return canDestroy;
    }

    private void loadElements(){
        // A new handler is created on each resume, and onQueryTextChange uses it to delay and
        // cancel search reloads.
        mHandler = new Handler();
        rv_polls = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);

        rv_polls.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        // Item changes never alter the list's size, so the RecyclerView can skip relayout of
        // itself when the adapter changes.
        rv_polls.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_polls.setLayoutManager(layoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    private void loadObjects3D(){

        // Every call reads the whole list from the database again, so the filter below always
        // starts from all stored objects, not from the last filtered list.
        object3Ds = MyApplication.db.getObject3Ds();

        // Searches shorter than three characters are ignored here. For example, mSearch "to" shows
        // every object, while "tow" keeps only objects whose name contains "tow" in any case.
        if (mSearch != null && mSearch.length() >= 3) {
            ArrayList<Object3D> filtered = new ArrayList<>();
            for (Object3D object3D : object3Ds) {
                if (StringUtils.containsIgnoreCase(object3D.getName(), mSearch)) {
                    filtered.add(object3D);
                }
            }
            object3Ds = filtered;
        }

        if(object3Ds.size() > 0){
            Methods.hideNoInfo(context, rootView);

            rv_polls.setItemAnimator(new FadeInAnimator());

            // A new adapter is built on each load instead of updating the old one. It is wrapped
            // first in a fade-in adapter and then in a scale-in adapter.
            mAdapter = new Object3DAdapter(context, R.layout.item_list_objects_3d, object3Ds, onClickObject3DListener);

            AlphaInAnimationAdapter fade_in_animation_adapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(fade_in_animation_adapter);

            // With first-only set, the animation plays only the first time a row appears, not each
            // time it scrolls back into view.
            scaleAdapter.setFirstOnly(true);

            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_polls.setAdapter(scaleAdapter);

            // Scroll to the object passed in the arguments, if any
            if(object_id_to_scroll != null && ! object_id_to_scroll.equalsIgnoreCase("")){
                // position_list is reset to 0 on each pass, so an id that matches nothing ends at
                // 0. For example, a match at the third object breaks the loop with position_list
                // 2.
                int ii=0;
                for(Object3D object3D : object3Ds){
                    position_list = 0;
                    if(object3D.getId().equalsIgnoreCase(object_id_to_scroll)){
                        position_list = ii;
                        break;
                    }
                    ii++;
                }
            }
            // When no scroll id was given, this reuses whatever position_list last held, which
            // starts at 0.
            rv_polls.scrollToPosition(position_list);

        }else{
            // Detaching the adapter empties the list before the no-info message is shown.
            rv_polls.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }
    }

    @Override
    public void onRefresh() {
        // The download runs on an AsyncTask background thread. Its onPostExecute does nothing
        // extra, so the list is reloaded only through the task-progress callbacks.
        UpdateDataTask updateDataTask = new UpdateDataTask();
        updateDataTask.execute();
    }

    @Override
    public void onTooltipLoaded() {
        // The reference is cleared before initTooltip so a fresh tooltip is built instead of the
        // old one being reused.
        target1 = null;
        initTooltip();
    }

    @Override
    public void onProgressUpdate(int progress, String msg) {

    }

    @Override
    public void onTaskCompleted() {
        // Reloads from the database, which now holds the downloaded data, then stops the
        // pull-to-refresh spinner.
        loadObjects3D();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onTaskFinished(String msg, String error) {
        // When the app-wide flag says an update is required, the forced-update dialog replaces the
        // normal reload and onTaskCompleted is not called.
        if(!MyApplication.hayQueActualizarApp) {
            onTaskCompletedListener.onTaskCompleted();
        }else{
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onClickObject3D(String id) {
        // The object is fetched again by id from the database; an id with no stored object makes
        // the tap do nothing.
        Object3D object3D = MyApplication.db.getObject3DById(id);

        if(object3D != null){
            // The flag defaults to false, so the info dialog appears until the user ticks its
            // checkbox and confirms, which stores true.
            if(!sharedPreferences.getBoolean("preferences_no_show_info_3d", false)){
                loadDialogInfo3D(object3D);
            }else{
                loadModel3d(object3D);
            }
        }
    }

    private void loadModel3d(Object3D object3D){
        // The arguments bundle set by newInstance is extended in place below, so it must be
        // non-null.
        WebFragment webFragment = WebFragment.newInstance(false);

        Bundle bundle = new Bundle();
        bundle.putString("item_id", MyApplication.application_menu_entry_selected);
        bundle.putString("item_name", object3D.getName());
        // The statistics event carries the selected menu entry and the object's name, independent
        // of the URL put into the arguments.
        Methods.sendStatistics("Webview",bundle);

        Bundle args2 = webFragment.getArguments();
        args2.putString("url", object3D.getUrl_player());

        Place place = MyApplication.db.getPlaceById(object3D.getPlace_id());

        if(place != null) {
            args2.putString("name", place.title);
        }
        webFragment.setArguments(args2);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the replace go ahead even after the activity has saved its
        // state, where commit would throw.
        fragmentTransaction.replace(R.id.container, webFragment, "web_3d_monuments").commitAllowingStateLoss();
    }

    private void loadDialogInfo3D(final Object3D object3D){
        final Dialog custom_dialog = new Dialog(activity);
        custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom_dialog.setContentView(R.layout.dialog_info_3d);
        Methods.styleHeaderDialog(context, custom_dialog);

        Button btn_aceptar = (Button) custom_dialog.findViewById(R.id.btn_aceptar);

        TextView tv_mensaje_publica = (TextView) custom_dialog.findViewById(R.id.tv_mensaje_publica);

        // An empty or null name gives an empty string in the message. Otherwise only the first
        // letter is upper-cased, for example "statue" becomes "Statue".
        String info_3d_name = "";
        if (!TextUtils.isEmpty(object3D.getName())){
            info_3d_name = object3D.getName();
            info_3d_name = StringUtils.capitalize(info_3d_name);
        }

        tv_mensaje_publica.setText(context.getString(R.string.download_mobile_connection, info_3d_name));
        final CheckBox cb_no_mostrar_mas = (CheckBox) custom_dialog.findViewById(R.id.cb_no_mostrar_mas);
        cb_no_mostrar_mas.setTypeface(MyApplication.font_light);
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(custom_dialog.getContext().getResources().getText(R.string.aceptar));
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is saved whether it is ticked or not, so confirming with it
                // unticked keeps the dialog showing on later taps. apply writes asynchronously.
                custom_dialog.dismiss();
                boolean isNoShowChecked = cb_no_mostrar_mas.isChecked();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("preferences_no_show_info_3d", isNoShowChecked);
                editor.apply();

                loadModel3d(object3D);
            }
        });
        custom_dialog.show();
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Closing the search view clears the filter and reloads the full list.
        mSearch = null;
        loadObjects3D();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Empty submissions keep the previous mSearch. A query shorter than three characters is
        // stored but does not reload the list.
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            if (mSearch.length() >= 3) {
                loadObjects3D();
            }

        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing reloads only after 500 ms with no further change, because each new text cancels
        // the pending reload. For example, typing "towe" quickly triggers one reload, not two.
        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            if (mSearch.length() >= 3) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadObjects3D();
                    }
                }, 500);
            }
        } else if (mSearch != null) {
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadObjects3D();
        }
        return true;
    }

    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        public UpdateDataTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // The result is always null, so nothing is passed on to onPostExecute.
            downloadObjects3DFullData();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private void downloadObjects3DFullData(){
        // This fragment is passed as the callback target, together with the "get_objects3D" tag.
        DataSynchronization dataSynchronization = new DataSynchronization(app, this, "get_objects3D");
        dataSynchronization.getObjects3Ds();
    }
}
