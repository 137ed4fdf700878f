package com.norrato.smartappcity.special_events.fragments;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.special_events.adapters.SpecialEventsAdapter;
import com.norrato.smartappcity.special_events.listener.ClickSpecialEventListener;
import com.norrato.smartappcity.special_events.model.HeaderEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Class that shows an information list about a type list which is determined by a filter.
 */
public class SpecialEventsFragment extends Fragment implements OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, TaskProgressEvents,
        ClickSpecialEventListener,
        MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

    MyApplication app;
    Context context;
    View rootView;
    int refresh_menu;

    RecyclerView rv_special_events;

    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    private SpecialEventsAdapter mAdapter;
    private SwipeRefreshLayout swipe_refresh;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private AppCompatActivity activity;
    int count_refresh = 0;
    final int TOTAL_REFRESH = 3;
    private Menu mMenu;
    private MenuItem menu_search;
    private SearchView mSearchView;

    private ClickSpecialEventListener mClickListener;

    private Handler mHandler;
    private String mSearch;
    boolean showFavorites;
    private String thematicTypeId;
    ScaleInAnimationAdapter scaleAdapter;
    private int position_list;

    /**
     * Empty constructor, required
     */
    public SpecialEventsFragment() {
    }

    /**
     * Function that is called when the fragment is created
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
        mClickListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_special_events, container, false);
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            refresh_menu = bundle.getInt("refresh", 0);
            showFavorites = bundle.getBoolean("show_favorites", false);
            thematicTypeId = bundle.getString("id_thematic_type", null);
            String name_thematic_type = bundle.getString("name_thematic_type", null);
            position_list = bundle.getInt("position_list", 0);
        }
        // The search menu is offered only when favourites are not shown. Without arguments,
        // showFavorites stays false and the menu appears.
        setHasOptionsMenu(!showFavorites);
        return rootView;
    }

    /**
     * Function that is called when the fragment is resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        loadElements();
        Methods.sendStatistics("SpecialEvents", null);
    }

    /**
     * Function that is called when the menu options are created
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Removes items added by the activity or by other fragments, so the toolbar shows only
            // this screen's menu.
            menu.clear();
        }
        inflater.inflate(R.menu.special_events, menu);
        mMenu = menu;
        // Get the action view
        menu_search = menu.findItem(R.id.action_search);
        // Get the search view of the action view
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_pharmacy_hint));

        // Get the Search Manager system service, cast the generic type to SearchManager, and capture in a local variable.
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

        if (searchManager != null) {
            // Modify the search-view's searchable info using the current activity's searchable info. Identify the current activity by it's component name.
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }

        // Keeps the search field expanded instead of shrinking it to an icon.
        mSearchView.setIconifiedByDefault(false);

        // Set the action view expand listener and query text listener, and pass reference of activity.
        MenuItemCompat.setOnActionExpandListener(menu_search, this);

        SearchView.SearchAutoComplete mSearchText = mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        mSearchText.setTypeface(MyApplication.font_light);
        mSearchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.searchview_text));
        ImageView mSearchIcon = mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        mSearchIcon.setImageResource(R.drawable.search_toolbar);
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

    /**
     * Get views to use in the fragment, and put the necessary interactions
     */
    private void loadElements() {
        rv_special_events = (RecyclerView) rootView.findViewById(R.id.rv_special_events);

        rv_special_events.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_special_events.setHasFixedSize(true);

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // A new Handler is made on each resume. It is used only to delay search typing.
        mHandler = new Handler();
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       swipe_refresh.setRefreshing(true);
                                   }
                               }
            );
        } else {
            // Reuses the last search, so a filter set before pausing is applied again on resume.
            loadSpecialEvents(mSearch);
        }

    }

    /**
     * Function that loads the adapter with the data on RecyclerView
     *
     * @param search
     */
    public void loadSpecialEvents(String search) {
        ArrayList<Event> mSpecialEvents = MyApplication.db.getEventsByThematicType(thematicTypeId, search);
        // Header rows are mixed into the list, so list positions, including position_list, count
        // those headers too.
        mSpecialEvents = insertEventHeaders(mSpecialEvents);
        // Check if must show the listview or the no info image
        if (mSpecialEvents.size() > 0) {
            Methods.hideNoInfo(context, rootView);
            rv_special_events.setItemAnimator(new FadeInAnimator());
            mAdapter = new SpecialEventsAdapter(context, R.layout.item_list_special_event, mSpecialEvents, mClickListener);
            StickyLayoutManager manager = new StickyLayoutManager(context, mAdapter);
            manager.elevateHeaders(false);
            rv_special_events.setLayoutManager(manager);
            rv_special_events.setAdapter(mAdapter);
            // Puts back the scroll position saved by clickEvent, so returning from the detail
            // screen lands on the same row.
            rv_special_events.scrollToPosition(position_list);
        } else {
            rv_special_events.setAdapter(null);
            Methods.showNoInfo(rootView, 1);
        }
    }

    private String getDayOfMonth(Context mContext, Event mEvent) {
        String day = "-";
        // Stored dates are read as "yyyy-MM-dd HH:mm" in GMT. DateUtils then formats them in the
        // device time zone, so an event close to midnight may fall under the neighbouring day.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        f.setTimeZone(TimeZone.getTimeZone("GMT0"));
        Date date = null;
        if (mEvent != null && !TextUtils.isEmpty(mEvent.date)) {
            try {
                date = f.parse(mEvent.date);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            if (date != null) {
                CharSequence day_m = DateUtils.formatDateTime(mContext, date.getTime(),
                        DateUtils.FORMAT_SHOW_DATE |
                                DateUtils.FORMAT_ABBREV_RELATIVE);
                day = day_m.toString().toUpperCase();
            }
        }
        // "-" is returned for a null event, an empty date or an unparsable date. All such events
        // share one "-" header.
        return day;
    }

    /**
     * Expects events sorted by date, so events on the same day are next to each other. A header is
     * added at the start and whenever the day changes. For example, days A, A, B become [header A,
     * A1, A2, header B, B1]. Null or empty input returns an empty list, which shows the no-info
     * view.
     */
    private ArrayList<Event> insertEventHeaders(ArrayList<Event> mSpecialEvents) {
        ArrayList<Event> mResult = new ArrayList<Event>();
        if (mSpecialEvents != null && mSpecialEvents.size() > 0) {
            int pos = 0;
            for (Event mEvent : mSpecialEvents) {
                String day = getDayOfMonth(context, mEvent);
                if (pos == 0) {
                    mResult.add(new HeaderEvent(context.getString(R.string.special_event_day) + day));
                    mResult.add(mEvent);
                } else if (pos > 0) {
                    Event mEventPrevious = mSpecialEvents.get(pos - 1);
                    // An event whose previous entry is null is not copied into the result.
                    if (mEventPrevious != null) {
                        String day_previous = getDayOfMonth(context, mEventPrevious);
                        if (!day_previous.equals(day)) {
                            mResult.add(new HeaderEvent(context.getString(R.string.special_event_day) + day));
                        }
                        mResult.add(mEvent);
                    }
                }
                pos++;
            }
        }
        return mResult;
    }

    /**
     * Function to refresh the fragment and data
     */
    @Override
    public void onRefresh() {
        new UpdateDataTask().execute();
    }

    /**
     * Function to receive the value when an asynchronous task is completed
     */
    @Override
    public void onTaskFinished(String result, String timeUpdate) {
        if (!MyApplication.hayQueActualizarApp) {
            count_refresh++;
            // The third report triggers the reload, whatever its result. Failures are not told
            // apart here.
            if (count_refresh == TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    /**
     * Function that is executed when the task is completed
     */
    @Override
    public void onTaskCompleted() {
        // After a refresh the list goes back to the top and loads without a filter. mSearch is
        // kept, so the next resume filters again.
        position_list = 0;
        loadSpecialEvents(null);
        swipe_refresh.setRefreshing(false);
    }

    /**
     * Function that is executed on a item
     */
    @Override
    public void clickEvent(Event mEvent, int position) {
        IndividualMapFragment newFragment = new IndividualMapFragment();
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Writes into this fragment's own arguments. position_list is stored there, so
        // loadSpecialEvents can restore it when this screen is rebuilt.
        bundle.putString("id_element", mEvent.id);
        bundle.putString("fragment_back", "special_events_thematic_types");
        bundle.putString("type_element", "type_special_event");
        bundle.putInt("position_list", position);
        newFragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment, "individual_map").commitAllowingStateLoss();
    }

    /**
     * Function that is executed on clicking on the share button
     *
     * @param mEvent
     * @param position
     */
    @Override
    public void shareContent(Event mEvent, int position) {
        Methods.shareContent(activity, mEvent.title, mEvent.link);
        Bundle mParams = new Bundle();
        mParams.putString("item_id", mEvent.id);
        Methods.sendStatistics("SpecialEvents_share", mParams);
    }

    @Override
    public void createNotification(Event mEvent, int position) {
        if (mEvent != null && activity != null && !activity.isFinishing()) {
            // The dialog opens only from MainActivity and while the activity is not finishing.
            if (activity instanceof MainActivity) {
                loadDialogNotification(mEvent, position);
            }
        }
    }

    /**
     * Function that is called when the action view is collapsed
     *
     * @param item
     * @return
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        //Load the list
        mSearch = null;
        // Closing the search clears the filter and shows the full list. Returning true lets the
        // view collapse.
        loadSpecialEvents(mSearch);
        return true;
    }

    /**
     * Function that is called when the action view is expanded
     *
     * @param item
     * @return
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search view expand.
        return true;
    }

    /**
     * Function that is called when the search view has been submitted
     *
     * @param query
     * @return
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;
            // Searches shorter than three characters are stored but do not reload the list. Empty
            // text leaves mSearch as it was.
            if (mSearch.length() >= 3) {
                loadSpecialEvents(mSearch);
            }
        }
        return true;
    }

    /**
     * Function that is called when the search view text changed
     *
     * @param newText
     * @return
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            // Debounced: each new character cancels the pending load and starts a new 500 ms wait.
            // The runnable reads mSearch when it runs, so only the latest text is searched.
            // Clearing the text reloads the full list, as collapsing the search does.
            if (mSearch.length() >= 3) {
                // Reset the handler
                mHandler.removeCallbacksAndMessages(null);
                // Add the new delayed code
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        loadSpecialEvents(mSearch);
                    }
                }, 500L);
            }
        } else if (mSearch != null) {
            mSearch = null;
            mHandler.removeCallbacksAndMessages(null);
            loadSpecialEvents(mSearch);
        }
        return true;
    }

    /**
     * Function to receive the value that shows the progress of an asynchronous task
     */
    @Override
    public void onProgressUpdate(int percent, String message) {

    }

    /**
     * Async task that downloads the thematics types, the thematics and the events
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... params) {

            downLoadThematicsTypes();
            downLoadThematics();
            downLoadEvents();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Function that downloads the thematics
     */
    private void downLoadThematics() {
        DataSynchronization mDataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_thematics");
        mDataSynchronization.getThematics();
    }

    /**
     * Function that downloads the thematics types
     */
    private void downLoadThematicsTypes() {
        DataSynchronization mDataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_thematics_types");
        mDataSynchronization.getThematicsTypes();
    }

    /**
     * Function that downloads the events
     */
    private void downLoadEvents() {
        DataSynchronization mDataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_events");
        mDataSynchronization.getEvents();
    }

    public void loadDialogNotification(final Event mEvent, final int position) {
        final Dialog mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(context, mDialog);

        Button btn_cancel = (Button) mDialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) mDialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje = (TextView) mDialog.findViewById(R.id.tv_mensaje_publica);

        tv_mensaje.setText(R.string.notification_event_text);

        tv_mensaje.setTypeface(MyApplication.font_light);
        btn_cancel.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setText(R.string.action_notify);
        btn_cancel.setText(R.string.no);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();

                // Only schedule the notification if the event starts in more than 30 minutes
                if (Methods.getTimeMoreThanRange(mEvent.date, 1800000L)) {
                    MyApplication.scheduleNotification(mEvent, activity.getApplicationContext(), MyApplication.application_menu_entry_selected);
                } else {
                    Toast.makeText(context, context.getString(R.string.special_event_less_than_time), Toast.LENGTH_SHORT).show();
                }

                if (mAdapter != null) {
                    // The row is redrawn whether or not a notification was scheduled, so its bell
                    // state matches what was stored.
                    mAdapter.notifyItemChanged(position);
                }
            }
        });

        mDialog.show();
    }
}
