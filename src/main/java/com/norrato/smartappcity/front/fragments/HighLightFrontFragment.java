/*
 * Shows the front screen as a vertical RecyclerView: an optional first row of widget pages, then
 * the highlight rows read from MyApplication.db. On each resume, loadElements either runs a
 * network refresh through UpdateInfoTask or rebuilds the list directly with loadData. During a
 * refresh, onRefresh sets TOTAL_REFRESH, each onTaskFinished with a tag other than "get_time_bus"
 * advances count_refresh, and reaching the total calls onTaskCompleted, which rebuilds the list
 * and stops the spinner. The fragment is also the callback target for grid clicks, adding and
 * deleting shortcuts and widgets, bus line clicks and tooltip chaining through target1. It shares
 * state through static fields of MyApplication (GRID_EDIT, UPDATE_WIDGETS, UPDATE_FRONT) and
 * TabsLineStopsFragment.
 */
package com.norrato.smartappcity.front.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.fragments.BusLinesFragment;
import com.norrato.smartappcity.bus.fragments.TabsLineStopsFragment;
import com.norrato.smartappcity.bus.listener.ClickBusLineListener;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.front.adapter.GridFrontAdapter;
import com.norrato.smartappcity.front.adapter.HighLightFrontAdapter;
import com.norrato.smartappcity.front.adapter.MenuElementsDialogAdapter;
import com.norrato.smartappcity.front.adapter.PagerHighLightsAdapter;
import com.norrato.smartappcity.front.listener.AddHighLightItemListener;
import com.norrato.smartappcity.front.listener.AddHighlightItem;
import com.norrato.smartappcity.front.listener.DeleteItemListener;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;
import com.norrato.smartappcity.front.models.HighLightMenuMainItem;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.models.DataProviderFrontItem;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.tasks.UpdateInfoTask;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.pharmacies.fragments.PharmaciesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Implements its own listener interfaces, so the adapters, the update task and the dialogs all
 * call back into this one instance.
 */
public class HighLightFrontFragment extends Fragment implements DeleteItemListener, AddHighLightItemListener, ClickItemMenuListener, TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, ClickBusLineListener, OnToolipLoaded, OnAsyncTaskCommListener {

    public static HashMap<Integer,Timer> timersHashMap;
    MenuItem menu_edit, menu_more;
    /**
     * This listener field and the ones below are all set to this in onCreate, and the code calls
     * through them instead of using this directly.
     */
    DeleteItemListener mListener;
    ClickItemMenuListener mListenerMenu;
    TaskProgressEvents mListenerProgress;
    protected OnAsyncTaskListener mListenerRefresh;
    protected OnAsyncTaskCommListener mCommListener;
    /**
     * A value of 1 makes loadElements start a refresh instead of reading the database; it is reset
     * to 0 as soon as it is used.
     */
    int refresh_menu;
    /**
     * Number of onTaskFinished callbacks with a tag other than "get_time_bus" expected in one
     * refresh round. Computed in onRefresh and floored at 0.
     */
    protected int TOTAL_REFRESH;
    /**
     * Compared with TOTAL_REFRESH after each counted callback; onRefresh resets it to 0.
     */
    int count_refresh = 0;
    protected MyApplication app;
    ProgressDialog progressDialog;
    Context context;
    private AppCompatActivity activity;
    private HighLightFrontAdapter mHighLightAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * The toolbar tooltip currently shown, or null. It is cleared on dismissal and by
     * canDestroyTooltip, so no prompt is finished twice.
     */
    private MaterialTapTargetPrompt target1;
    AddHighLightItemListener mListenerAdd;
    private Dialog customDialog;
    /**
     * Position passed with the last highlight item click; it is handed back to mAddListener when a
     * shortcut is chosen in the dialog.
     */
    private int menuPosition;
    private SwipeRefreshLayout swipe_refresh;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private boolean showBanner = false;
    /**
     * Line and stop codes of the pending bus time request; onTaskFinished reads them when the
     * "get_time_bus" answer arrives.
     */
    private String idLineBusStop, idCodeBusStop;
    /**
     * Starts each round as true and becomes false if any result in the round is not valid JSON.
     * onTaskCompleted saves the last-modified time only while it is still true.
     */
    boolean refreshDate = true;
    /**
     * The adder supplied with the last highlight item click, used later by
     * onClickAddHighLightsMenu.
     */
    private AddHighlightItem mAddListener;
    private View rootView;
    /**
     * Widget page to select when the list is rebuilt. -1 means no override, so the TAG_WIDGET_PAGE
     * argument or the adapter's own choice applies.
     */
    private int pageToLoad;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment is attached, because getActivity is dereferenced without a check.
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        progressDialog = new ProgressDialog(activity);
        mListener = this;
        mCommListener = this;
        mListenerAdd = this;
        mListenerMenu = this;
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
        // Registers this instance globally as the receiver of bus line clicks, so the most
        // recently created front fragment gets clickBusLine.
        MyApplication.mClickLineListener = this;
        Bundle arguments = this.getArguments();
        // Without arguments, refresh_menu stays 0 and showBanner stays false, so the list is read
        // from the database.
        if (arguments != null) {
            refresh_menu = arguments.getInt("refresh", 0);
            showBanner = arguments.getBoolean("show_banners", false);
        }

        // Outside banner mode, if the action bar is hidden, the normal screen chrome is restored:
        // the drawer is unlocked, the bar is shown, fullscreen is cleared and the lateral menu is
        // reloaded. The casts assume the host is MainActivity.
        if (!showBanner && activity != null) {
            if (((MainActivity) activity).getSupportActionBar() != null && !((MainActivity) activity).getSupportActionBar().isShowing()) {
                DrawerLayout drawer_layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                ((MainActivity) activity).getSupportActionBar().show();
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((MainActivity) activity).loadLateralMenu();
            }
        }
        // Clearing the flag in the arguments bundle means that when onCreate runs again with the
        // same bundle, it takes the non-banner branch.
        if (showBanner && arguments != null)
            arguments.putBoolean("show_banners", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because loadElements, loadData and showButton look up views through it
        // after onCreateView has returned.
        rootView = inflater.inflate(R.layout.fragment_highlight_front, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables onCreateOptionsMenu and onPrepareOptionsMenu; the latter is where the toolbar
        // tooltips are started.
        setHasOptionsMenu(true);
        // Captured here and used by onResume and every later method; it is not refreshed after
        // this.
        context = getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("Portada360", null);
        Methods.changeToolbarTitle(context, context.getString(R.string.tb_portada));
        // Runs on every resume, so the list is rebuilt or refreshed each time the fragment comes
        // back to the foreground.
        loadElements();
    }


    private void loadElements() {
        // The swipe listener is this fragment (through onRefreshListener), so a pull runs
        // onRefresh.
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);
        // The global UPDATE_FRONT flag forces a single refresh and is cleared, so only the next
        // resume after it is set refreshes.
        if (MyApplication.UPDATE_FRONT) {
            refresh_menu = 1;
            MyApplication.UPDATE_FRONT = false;
        }
        if (refresh_menu == 1) {
            refresh_menu = 0;
            //Update
            onRefreshListener.onRefresh();
            // Turning the spinner on is posted to the view's message queue, so it runs after the
            // current call has returned.
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            // Resets the page override, so a page chosen by an earlier weather widget add does not
            // carry into this rebuild.
            pageToLoad=-1;
            loadData();
        }

    }

    /**
     * Runs before getHighLightContent on every loadData call.
     */
    private void loadEmptyMenu(DatabaseHelper db) {
        db.loadEmptyPersonalHighLightOrder();
    }


    private void loadData() {
        // Stays true while the list is on screen; onPause and onDestroyView set it back to false.
        MyApplication.UPDATE_WIDGETS = true;
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_grid_front);
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Final order of rows: the widgets item at index 0 when widgets are shown, then every row
        // returned by getHighLightContent.
        ArrayList<HighLightMenuMainItem> mHighMainMenuItemArray = new ArrayList<HighLightMenuMainItem>();
        loadEmptyMenu(MyApplication.db);
        ArrayList<HighLightApplicationMenuEntry> mArrayList = new ArrayList<HighLightApplicationMenuEntry>();
        // The widgets row wraps an empty entry list; only its selected page is set here.
        HighLightMenuMainItem mainWidgetsItem = new HighLightMenuMainItem(mArrayList);


        // The profile comes from the "preferences_is_tourist" string, which defaults to "0". The
        // value 0 selects the citizen setting and any other number selects the tourism one; a
        // non-numeric value makes parseInt throw NumberFormatException.
        SharedPreferences shared = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String is_tourist = shared.getString("preferences_is_tourist", "0");
        boolean showWidgets;
        if (Integer.parseInt(is_tourist) == 0) {
            Setting mSetting = MyApplication.db.getSettingByKeyName("CitizenShowWidgets");
            showWidgets = MyApplication.SETTING_CITIZEN_SHOW_WIDGETS_DEFAULT;
            if (mSetting != null) {
                // A stored setting overrides the default only when it exists: "1" shows widgets
                // and any other value hides them.
                showWidgets = (mSetting.value.equals("1")) ? true : false;
            }
        } else {
            Setting mSetting = MyApplication.db.getSettingByKeyName("TourismShowWidgets");
            showWidgets = MyApplication.SETTING_TOURIST_SHOW_WIDGETS_DEFAULT;
            if (mSetting != null) {
                showWidgets = (mSetting.value.equals("1")) ? true : false;
            }
        }

        if (showWidgets) {
            // The TAG_WIDGET_PAGE argument picks the page once and is then removed, so later
            // rebuilds do not reuse it. A pageToLoad other than -1 wins over it: for example, an
            // argument of 2 with pageToLoad 1 selects page 1.
            Bundle arguments = this.getArguments();
            if(arguments!=null) {
                mainWidgetsItem.setPageLoaded(arguments.getInt("TAG_WIDGET_PAGE", -1));
                arguments.remove("TAG_WIDGET_PAGE");
            }
            if(pageToLoad!=-1){
                mainWidgetsItem.setPageLoaded(pageToLoad);
            }
            mHighMainMenuItemArray.add(0, mainWidgetsItem);
        }


        ArrayList<HighLightMenuMainItem> details = MyApplication.db.getHighLightContent();
        mHighMainMenuItemArray.addAll(details);
        // The adapter is wrapped first in an alpha animation and then in a scale animation. The
        // scale animates only the first appearance of each item and uses an overshoot curve.
        if (mHighMainMenuItemArray.size() > 0) {
            mHighLightAdapter = new HighLightFrontAdapter(context, mHighMainMenuItemArray, this, this, this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(mHighLightAdapter);
            ScaleInAnimationAdapter mScaleInAnimationAdapter = new ScaleInAnimationAdapter(mAlphaInAnimationAdapter);
            mScaleInAnimationAdapter.setFirstOnly(true);
            mScaleInAnimationAdapter.setInterpolator(new OvershootInterpolator());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(mScaleInAnimationAdapter);
            // A single row together with showWidgets means only the widgets row exists, so the
            // no-info view and the retry button are shown even though the list has one item.
            if (mHighMainMenuItemArray.size() == 1 && showWidgets) {
                Methods.showNoInfo(context, rootView, 1);
                showButton();
            } else {
                Methods.hideNoInfo(context, rootView);
            }
        }else{
            // With no rows at all the adapter is detached, so no stale rows remain under the
            // no-info view.
            mRecyclerView.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
            showButton();
        }
    }

    /**
     * Makes the retry button start the same refresh as a pull-to-refresh, with the spinner posted
     * the same way. A layout without the button is tolerated.
     */
    private void showButton(){
        Button reintentar= (Button)rootView.findViewById(R.id.btn_reintentar);
        if (reintentar != null){
            reintentar.setVisibility(View.VISIBLE);
            reintentar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefreshListener.onRefresh();
                    swipe_refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            swipe_refresh.setRefreshing(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Decides whether a toolbar tooltip may appear. It reads the same profile and setting as
     * loadData, so the widget visibility here matches the list.
     */
    private void loadTooltips() {
        boolean tooltip_widget_element = Methods.readTooltip(context, "TOOLTIP_WIDGET_ELEMENT");
        boolean tooltip_grid_element = Methods.readTooltip(context, "TOOLTIP_GRID_ELEMENT");
        boolean showWidgets;

        SharedPreferences shared = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String is_tourist = shared.getString("preferences_is_tourist", "0");

        if (Integer.parseInt(is_tourist) == 0) {
            Setting mSetting = MyApplication.db.getSettingByKeyName("CitizenShowWidgets");
            showWidgets = MyApplication.SETTING_CITIZEN_SHOW_WIDGETS_DEFAULT;
            if (mSetting != null) {
                showWidgets = (mSetting.value.equals("1")) ? true : false;
            }
        } else {
            Setting mSetting = MyApplication.db.getSettingByKeyName("TourismShowWidgets");
            showWidgets = MyApplication.SETTING_TOURIST_SHOW_WIDGETS_DEFAULT;
            if (mSetting != null) {
                showWidgets = (mSetting.value.equals("1")) ? true : false;
            }
        }

        // && binds tighter than ||, so the test is "both grid tooltips already recorded" or
        // "widgets hidden".
        if (tooltip_widget_element && tooltip_grid_element || !showWidgets) {
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            // Acts only when the toolbar has exactly three children. The edit tooltip comes first,
            // and the main menu tooltip only after the edit one has been recorded, so at most one
            // starts per call.
            if (toolbar != null && toolbar.getChildCount() == 3) {
                if (!Methods.readTooltip(context, "TOOLTIP_MAIN_MENU_EDIT_HIGHLIGHT")) {
                    loadEditMenuTooltip(toolbar);
                } else if (!Methods.readTooltip(context, "TOOLTIP_MAIN_MENU")) {
                    loadMainMenuTooltip(toolbar);
                }
            }
        }
    }

    /**
     * Closes at most one tooltip and returns whether it did. It first asks the grid adapter of the
     * widget pager's current page in the first attached row; only pages 0 to 2 have an adapter
     * here, so any other page goes straight to the toolbar tooltip.
     */
    public boolean canDestroyTooltip(boolean finish) {
        boolean destroyed = false;
        View child=null;
        if(mRecyclerView!=null){
            // getChildAt(0) is the first attached child view, which is the top visible row, not
            // necessarily adapter position 0.
            child=mRecyclerView.getChildAt(0);
        }
        if (child != null) {
            RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
            if (vh instanceof HighLightFrontAdapter.ViewHolder) {
                HighLightFrontAdapter.ViewHolder holder = (HighLightFrontAdapter.ViewHolder) vh;
                if (holder != null) {
                    ViewPager pager = holder.viewPager;
                    if (pager != null) {
                        PagerAdapter pagerAdapter = holder.viewPager.getAdapter();
                        if (pagerAdapter != null && pagerAdapter instanceof PagerHighLightsAdapter) {
                            GridFrontAdapter adapter = null;
                            switch (pager.getCurrentItem()) {
                                case 0:
                                    adapter = ((PagerHighLightsAdapter) pagerAdapter).menuItemAdapterPage0;
                                    break;
                                case 1:
                                    adapter = ((PagerHighLightsAdapter) pagerAdapter).menuItemAdapterPage1;
                                    break;
                                case 2:
                                    adapter = ((PagerHighLightsAdapter) pagerAdapter).menuItemAdapterPage2;
                                    break;
                                default:
                                    break;
                            }
                            if (adapter != null) {
                                destroyed = adapter.canDestroyTooltip(finish);
                            }
                        }
                    }
                }
            }
        }
        // If no grid tooltip was closed, the toolbar tooltip is closed instead: finish() when
        // finish is true, dismiss() otherwise.
        if (!destroyed) {
            if (target1 != null) {
                if (!finish)
                    target1.dismiss();
                else
                    target1.finish();
                // Cleared so that a later call, such as the one from onPause, does not act on the
                // same prompt again.
                target1 = null;
                destroyed = true;
            }
        }
        return destroyed;
    }

    /**
     * Anchors the tooltip on the last ImageButton child of the toolbar and falls back to child 0
     * when there is none. The secondary text joins three strings, each separated by a blank line.
     */
    private void loadMainMenuTooltip(final Toolbar toolbar) {
        View search_menu;
        search_menu = toolbar.getChildAt(0);

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View dotmenuView = toolbar.getChildAt(i);
            if (dotmenuView instanceof ImageButton) {
                search_menu = toolbar.getChildAt(i);
            }
        }
        String secondaryText=activity.getString(R.string.tooltip_front_main_menu_secondary_text)+
                "\n"+"\n"+
                activity.getString(R.string.tooltip_front_lateral_menu_mi_nube_main_text)+
                "\n"+"\n"+
                activity.getString(R.string.tooltip_front_lateral_menu_mi_nube_secondary_text);
        // Skipped while the fragment is detached, so no prompt is built without a context.
        if (getContext() != null) {
            target1 = ToolTipHelper.generateNewTooltip(activity, search_menu, activity.getString(R.string.tooltip_front_main_menu_main_text),
                    secondaryText,
                    new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            // Recording TOOLTIP_MAIN_MENU on dismissal stops loadTooltips from
                            // showing this prompt again.
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                target1 = null;
                                Methods.saveTooltip(context, "TOOLTIP_MAIN_MENU", true);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Anchors on the last ActionMenuView child of the toolbar and falls back to child 2.
     */
    private void loadEditMenuTooltip(final Toolbar toolbar) {
        View edit_dots_menu = toolbar.getChildAt(2);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View dotmenuView = toolbar.getChildAt(i);
            if (dotmenuView instanceof ActionMenuView) {
                edit_dots_menu = toolbar.getChildAt(i);
            }
        }
        if (getContext() != null) {
            target1 = ToolTipHelper.generateNewTooltip(activity, edit_dots_menu, activity.getString(R.string.tooltip_front_edit_main_text),
                    activity.getString(R.string.tooltip_front_edit_secondary_text),
                    new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            // On dismissal the edit tooltip is recorded and the main menu tooltip
                            // starts at once, so the two appear one after the other.
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                Methods.saveTooltip(context, "TOOLTIP_MAIN_MENU_EDIT_HIGHLIGHT", true);
                                target1 = null;
                                loadMainMenuTooltip(toolbar);
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means the menu ends up holding only the items of R.menu.main.
        if (menu != null)
            menu.clear();
        inflater.inflate(R.menu.main, menu);
        menu_edit = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);
        // The "more" item is hidden in this fragment. The edit item shows the save icon while
        // GRID_EDIT is on and the edit icon otherwise.
        menu_more.setVisible(false);
        if (MyApplication.GRID_EDIT) {
            menu_edit.setIcon(R.drawable.guardar);
        } else {
            menu_edit.setIcon(R.drawable.edit);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs every time the options menu is prepared, so tooltip conditions are checked again
        // after each invalidation.
        loadTooltips();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_edit) {
            // Toggles the global edit mode, then redraws the grids in the first attached row when
            // the list has items.
            MyApplication.GRID_EDIT = !MyApplication.GRID_EDIT;

            if(mHighLightAdapter!=null && mHighLightAdapter.getItemCount()>0) {
                updateAdapter(0);
            }

            if (MyApplication.GRID_EDIT) {
                menu_edit.setIcon(R.drawable.guardar);
                menu_more.setVisible(false);
            } else {
                menu_edit.setIcon(R.drawable.edit);
                menu_more.setVisible(false);
            }
        } else if (id == R.id.action_more) {

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a full-screen chooser dialog. For shortcuts it lists the unused highlight entries
     * from the database; for widgets it lists every menu entry whose controller_type is "6", "7"
     * or "8", the types that onClickAddHighLightsMenu handles as bus, pharmacy and weather. Both
     * callers shown pass is_highlight false.
     */
    private void showMenuElements(String idEntry, int order, int page, boolean widget, boolean is_highlight) {
        ArrayList<ApplicationMenuEntry> items = new ArrayList<ApplicationMenuEntry>();
        if (!widget)
            items = MyApplication.db.getNotUsedHighLightFrontMenuEntries(widget, is_highlight, idEntry);
        else {
            ArrayList<ApplicationMenuEntry> tmp = MyApplication.db.getAllMenuEntries();
            if (tmp != null) {
                for (ApplicationMenuEntry item : tmp) {
                    if ((item.controller_type.compareTo("8") == 0)
                            || (item.controller_type.compareTo("6") == 0)
                            || (item.controller_type.compareTo("7") == 0))
                        items.add(item);
                }

            }
        }

        // Stored in the field so that onClickAddHighLightsMenu can dismiss it once a choice is
        // made.
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_more_items_highlight);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = customDialog.getWindow();
        // Copies the current window attributes and changes only width and height to MATCH_PARENT,
        // so the dialog fills the screen.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

        ImageView iv_close = (ImageView) customDialog.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        TextView textViewTitle = (TextView) customDialog.findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(MyApplication.font_regular);
        if (widget)
            textViewTitle.setText(R.string.etiq_choose_widget);
        else
            textViewTitle.setText(R.string.etiq_choose_access);
        RecyclerView rv_emojis = (RecyclerView) customDialog.findViewById(R.id.rv_lista);
        rv_emojis.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(activity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_emojis.setLayoutManager(mLayoutManager);

        // With an empty list the dialog still opens, with its title but no adapter. The adapter
        // gets this fragment with widget, order and page, so the user's choice comes back through
        // onClickAddHighLightsMenu for that slot.
        if (items.size() > 0) {
            //change animation starts here
            rv_emojis.setItemAnimator(new FadeInAnimator());
            rv_emojis.addItemDecoration(new DividerItemDecoration(activity, 1));
            MenuElementsDialogAdapter adapter = new MenuElementsDialogAdapter(activity.getApplicationContext(),
                    R.layout.item_access_menu, items, HighLightFrontFragment.this, widget, order, page);
            AlphaInAnimationAdapter mAlphaAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter mAnimationAdapter = new ScaleInAnimationAdapter(mAlphaAdapter);
            mAnimationAdapter.setFirstOnly(true);
            mAnimationAdapter.setInterpolator(new OvershootInterpolator());
            rv_emojis.setAdapter(mAnimationAdapter);
        }
        customDialog.show();
    }

    /**
     * position is an index among the attached child views, not an adapter position. For that row's
     * widget pager, it walks the pager's children up to the page count and calls
     * notifyDataSetChanged on each rv_emojis adapter it finds, so the grids redraw, for example
     * after the edit mode changes.
     */
    public void updateAdapter(final int position) {
        if(mRecyclerView!=null) {
            final View child = mRecyclerView.getChildAt(position);
            RecyclerView.ViewHolder vh = (child != null) ? mRecyclerView.getChildViewHolder(child) : null;
            if (vh != null && vh instanceof HighLightFrontAdapter.ViewHolder) {
                HighLightFrontAdapter.ViewHolder holder = (HighLightFrontAdapter.ViewHolder) vh;
                if (holder != null) {
                    ViewPager pager = holder.viewPager;
                    if (pager != null) {

                        PagerAdapter pagerAdapter = holder.viewPager.getAdapter();
                        if (pagerAdapter != null && pagerAdapter instanceof PagerHighLightsAdapter) {
                            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                                View childView = pager.getChildAt(i);
                                if (childView != null) {
                                    RecyclerView rv_emojis = (RecyclerView) childView.findViewById(R.id.rv_emojis);
                                    if (rv_emojis != null)
                                        rv_emojis.getAdapter().notifyDataSetChanged();
                                }

                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles GRID_EDIT instead of forcing it off. menu_edit and menu_more must already exist,
     * which requires onCreateOptionsMenu to have run.
     */
    public void saveChangesMenu() {
        MyApplication.GRID_EDIT = !MyApplication.GRID_EDIT;
        menu_edit.setIcon(R.drawable.edit);
        menu_more.setVisible(false);
        updateAdapter(0);
    }

    @Override
    public void onPause() {
        MyApplication.UPDATE_WIDGETS = false;
        // Finishes any open tooltip and leaves edit mode, so returning to the fragment never
        // starts in editing state.
        canDestroyTooltip(true);
        if (MyApplication.GRID_EDIT) {
            MyApplication.GRID_EDIT = false;
            if(menu_edit!=null){
                menu_edit.setIcon(R.drawable.edit);
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        releaseViews();
        MyApplication.UPDATE_WIDGETS = false;
        super.onDestroyView();
    }

    /**
     * Detaches the adapter and drops the references; loadData looks the views up again from
     * rootView.
     */
    private void releaseViews() {
        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
        mLayoutManager = null;
    }

    /**
     * Starts a refresh round. For example, with BASE_TASKS of 5 and 2 front tags skipped,
     * TOTAL_REFRESH is 3; when as many tags are skipped as BASE_TASKS or more, it is 0. If app is
     * null, the previous TOTAL_REFRESH is kept.
     */
    @Override
    public void onRefresh() {
        count_refresh = 0;
        refreshDate = true;
        if (app != null) {
            int tmp = UpdateInfoTask.BASE_TASKS - app.getNotLoadTagsFront().size();
            TOTAL_REFRESH = (tmp > 0) ? tmp : 0;
        }
        executeUpdateFrontTask();
    }

    protected void executeUpdateFrontTask() {
        // The task reports each result to mListenerRefresh and mCommListener, which are both this
        // fragment, through onTaskFinished.
        new UpdateInfoTask(app, mListenerRefresh, mCommListener) {
            @Override
            protected void onPostExecute(String result) {
                // With every front tag skipped no task reports back, so the round completes here,
                // posted after the spinner is started.
                if (TOTAL_REFRESH == 0) swipe_refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        mListenerProgress.onTaskCompleted();
                    }
                });
            }
        }.execute();
    }

    @Override
    public void onProgressUpdate(int percent, String tag) {
    }

    /**
     * Handles both refresh results and the bus time answer. A result that is not valid JSON clears
     * refreshDate but is still counted. Tag "get_time_bus" is not counted; every other tag counts,
     * so with TOTAL_REFRESH 3 the third counted result calls onTaskCompleted. When an app update
     * is required, nothing is counted and the forced update dialog is shown instead.
     */
    @Override
    public void onTaskFinished(String result, String tag) {
        if (!MyApplication.hayQueActualizarApp) {
            try {
                new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
                refreshDate = false;
            }

            if (tag.compareTo("get_time_bus") == 0) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The static activity is set before the static dialog helpers of
                // TabsLineStopsFragment are called.
                TabsLineStopsFragment.activity = activity;
                // success is set to false before the request is sent. The time dialog opens only
                // when the request succeeded and a line code is pending, using the line's color
                // from the database; otherwise the no-data dialog appears.
                if (TabsLineStopsFragment.success && !TextUtils.isEmpty(idLineBusStop)) {
                    BusLine busLine = MyApplication.db.getBusLineByCodeLine(idLineBusStop);
                    TabsLineStopsFragment.loadDialogTime(idLineBusStop, busLine.color_code, idCodeBusStop, false, null);
                } else {
                    TabsLineStopsFragment.loadDialogNoData();
                }

            }else{
                this.count_refresh++;
                if (this.count_refresh == TOTAL_REFRESH) {
                    mListenerProgress.onTaskCompleted();
                }
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    /**
     * Ends a refresh round: saves the last-modified time when every result was valid JSON, reloads
     * the lateral menu, rebuilds the list with no page override and stops the spinner. Nothing
     * happens when activity is null.
     */
    @Override
    public void onTaskCompleted() {
        if (activity != null) {
            if (refreshDate) {
                Methods.saveLastModified(context);
            }
            releaseViews();
            ((MainActivity)activity).loadLateralMenu();
            pageToLoad=-1;
            loadData();
            swipe_refresh.setRefreshing(false);
        }
    }

    @Override
    public void onClickDelete(int position, String id) {
        // Only logs the position.
        Log.e("Position", "" + position);
    }

    /**
     * Redraws the first row, then handles the removed item. For a bus or pharmacy widget whose
     * object is saved as a favorite, it offers to delete the favorite too; a bus favorite id is
     * the line and the object id joined with "-". Statistics report "ElTiempo" for any other
     * widget type, and a shortcut removal reports its menu entry id.
     */
    @Override
    public void onClickHighLightItemDelete(DataProviderFrontItem.ConcreteData element) {
        updateAdapter(0);
        if (element.isWidget()) {
            String idObject=null;
            String type=null;
            switch (element.getViewType()) {
                case GridFrontAdapter.TYPE_WIDGET_BUS:
                    idObject=element.getmBusLine()+"-"+element.getmIdObject();
                    type="Buses";
                    break;
                case GridFrontAdapter.TYPE_WIDGET_PHARMACY:
                    idObject=element.getmIdObject();
                    type="Pharmacy";
                    break;
                default:
                    break;
            }

            if(type!=null && idObject!=null && MyApplication.db.existeFavorite(idObject,type)){
                loadDialogDeleteWidget(idObject,type);
            }

            Bundle parameters = new Bundle();
            switch (element.getViewType()) {
                case GridFrontAdapter.TYPE_WIDGET_BUS:
                    parameters.putString("widget_type", "Autobus");
                    break;
                case GridFrontAdapter.TYPE_WIDGET_PHARMACY:
                    parameters.putString("widget_type", "Farmacia");
                    break;
                default:
                    parameters.putString("widget_type", "ElTiempo");
                    break;
            }
            Methods.sendStatistics("Widget_remove", parameters);
        }else{
            Bundle parameters = new Bundle();
            parameters.putString("menu_entry_id", element.getId());
            Methods.sendStatistics("DirectAccess_remove", parameters);
        }
    }
    /**
     * Reuses the download-file dialog layout. The message depends on type, "Yes" deletes the
     * favorite and shows the snackbar, and "No" only closes the dialog. The local customDialog
     * hides the field of the same name, so the field is left as it was.
     */
    public void loadDialogDeleteWidget(final String idFav, final String type){
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(activity.getApplicationContext(), customDialog);
        Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
        int resID=-1;
        if(type.compareTo("Buses")==0)
            resID=R.string.buses_widget_remove_from_favorites;
        else if(type.compareTo("Pharmacy")==0)
            resID=R.string.pharmacies_widget_remove_from_favorites;
        if(resID!=-1)
            tv_mensaje_publica.setText(context.getResources().getText(resID));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(idFav!=null && type!=null) {
                    MyApplication.db.deleteFavorite(idFav, type);
                    Methods.showSnackBarFavorites(activity, false);
                    customDialog.dismiss();
                }
            }
        });
        customDialog.show();
    }

    @Override
    public void onClickMenu(String code_entry, String type_controller, String toolbar_title) {
        ((MainActivity)activity).onClickMenu(code_entry,type_controller,toolbar_title);
    }

    @Override
    public void onClickHighlightMenu(String code_entry, String type_controller, String toolbar_title, String ref_controller) {
        ((MainActivity)activity).onClickHighlightMenu(code_entry,type_controller,toolbar_title, ref_controller);
    }

    /**
     * Saves the adder and the position for a later onClickAddHighLightsMenu. Outside edit mode, a
     * negative idObject marks an empty slot and opens the chooser, and an empty idObject does
     * nothing. Long.parseLong throws on a non-numeric id.
     */
    @Override
    public void onClickHighlightMenuItem(String idObject, String type, String name, String idCodeBusStop, int order, int page, boolean widget, AddHighlightItem mListener, int position) {
        this.mAddListener=mListener;
        this.menuPosition=position;
        if (!MyApplication.GRID_EDIT) {
            if (!TextUtils.isEmpty(idObject)) {
                if (Long.parseLong(idObject) < 0) {
                    showMenuElements(idObject, order, page, widget, false);
                } else {
                    // A type "6" item with a stop code whose line is found starts an asynchronous
                    // bus time request and returns at once. The answer arrives in onTaskFinished
                    // under the "get_time_bus" tag, which closes the progress dialog.
                    if(!TextUtils.isEmpty(idCodeBusStop) && type.compareTo("6")==0) {
                        String code_line= MyApplication.db.getBusLineByIdObjectOrderPage(idCodeBusStop,order,page);
                        if(!TextUtils.isEmpty(code_line)){
                            TabsLineStopsFragment.timeThisLine = "-";
                            TabsLineStopsFragment.code_line = code_line;
                            TabsLineStopsFragment.success = false;
                            this.idLineBusStop=code_line;
                            this.idCodeBusStop=idCodeBusStop;
                            progressDialog = new ProgressDialog(activity);
                            progressDialog.setMessage(context.getString(R.string.retrieving_data));
                            progressDialog.show();
                            new DataSynchronization((MyApplication) activity.getApplicationContext(), this, "get_time_bus").getBusLineTimeStop(code_line,idCodeBusStop);
                            return;
                        }
                    }
                    ((MainActivity)activity).onClickHighlightMenu(idCodeBusStop,idObject,type, name);
                }
            }
        } else {
            // In edit mode every click opens the chooser for that slot, whatever the item holds.
            showMenuElements(idObject, order, page, widget, false);
        }
    }

    /**
     * Shortcuts are stored right away with widget false, then handed to mAddListener as a grid
     * item at oldOrder and page. A bus ("6") or pharmacy ("7") widget opens its list fragment with
     * TAG_WIDGET_ORDER, TAG_WIDGET_PAGE and TAG_WIDGET_ID, unless that fragment is already
     * visible. A weather ("8") widget is stored immediately and the list is rebuilt on its page.
     */
    @Override
    public void onClickAddHighLightsMenu(String elementId, String type, int oldOrder, int page, boolean widget, int oldParentPosition, ApplicationMenuEntry mMenuItem) {
        if (!widget) {
            // The shortcut is handed to mAddListener only while a chooser dialog exists; the
            // database update happens either way.
            MyApplication.db.updateHighLightPersonalOrder(elementId, -1, oldOrder, oldParentPosition, null, null, page, widget, 0);
            if (customDialog != null) {
                if(mAddListener!=null) {
                    DataProviderFrontItem.ConcreteData obj = new DataProviderFrontItem.ConcreteData(mMenuItem, GridFrontAdapter.TYPE_GRID_MENU);
                    obj.setOrderPage(oldOrder);
                    obj.setPage(page);
                    Bundle parameters = new Bundle();
                    parameters.putString("menu_entry_id", elementId);
                    Methods.sendStatistics("DirectAccess_add", parameters);
                    mAddListener.onAddHighlightMenuItem(menuPosition,obj);
                }
                customDialog.dismiss();
            }
        } else {
            if (type.compareTo("6") == 0) {
                String id_menu = MyApplication.db.getMenuIdByControllerTypeId(type);
                String title = MyApplication.db.getMenuName(id_menu);
                BusLinesFragment fragment_bus = (BusLinesFragment) activity.getSupportFragmentManager().findFragmentByTag("bus_lines");
                if (fragment_bus == null || !fragment_bus.isVisible()) {
                    // Sets the back-navigation title and the active fragment tag before replacing
                    // the container, so the bus list knows it was opened from the front screen.
                    MyApplication.TAG_FRAGMENT_BACK_NAME = getText(R.string.tb_portada).toString();
                    MyApplication.TAG_ACTIVE_FRAGMENT = "bus_lines";
                    ((MainActivity) activity).toolbar_title.setText(title.toUpperCase());
                    Bundle bundle = new Bundle();
                    bundle.putInt("TAG_WIDGET_ORDER",oldOrder);
                    bundle.putInt("TAG_WIDGET_PAGE",page);
                    bundle.putString("TAG_WIDGET_ID", elementId);
                    fragment_bus = new BusLinesFragment();
                    fragment_bus.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment_bus, "bus_lines")
                            .commitAllowingStateLoss();
                    customDialog.dismiss();
                }
            } else if (type.compareTo("7") == 0) {
                String id_menu = MyApplication.db.getMenuIdByControllerTypeId(type);
                String title = MyApplication.db.getMenuName(id_menu);
                PharmaciesFragment fragment_pharmacies = (PharmaciesFragment) activity.getSupportFragmentManager().findFragmentByTag("pharmacies");
                if (fragment_pharmacies == null || !fragment_pharmacies.isVisible()) {
                    MyApplication.TAG_FRAGMENT_BACK_NAME = getText(R.string.tb_portada).toString();
                    ((MainActivity)activity).toolbar_title.setText(title.toUpperCase());
                    MyApplication.TAG_ACTIVE_FRAGMENT = "pharmacies";
                    Bundle bundle = new Bundle();
                    bundle.putInt("TAG_WIDGET_ORDER",oldOrder);
                    bundle.putInt("TAG_WIDGET_PAGE",page);
                    bundle.putString("TAG_WIDGET_ID",elementId);
                    fragment_pharmacies = new PharmaciesFragment();
                    // The pharmacies fragment also gets type_element, in addition to the order,
                    // page and id of the widget slot.
                    bundle.putString("type_element","type_pharmacies");
                    fragment_pharmacies.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment_pharmacies, "pharmacies")
                            .commitAllowingStateLoss();
                    customDialog.dismiss();
                }
            } else if (type.compareTo("8") == 0) {
                Bundle parameters = new Bundle();
                parameters.putString("widget_type", "ElTiempo");
                Methods.sendStatistics("Widget_add", parameters);
                // Unlike the shortcut path, this call passes widget true and a final argument of
                // 3.
                MyApplication.db.updateHighLightPersonalOrder(elementId, -1, oldOrder, oldParentPosition, null, null, page, true, 3);
                // pageToLoad makes the following loadData select the page where the weather widget
                // was placed; loadElements resets it to -1.
                this.pageToLoad=page;
                if (customDialog != null) {
                    releaseViews();
                    loadData();
                    customDialog.dismiss();
                }
            }
        }
    }

    /**
     * Opens the stops screen of a line, marked to return to the front with back_to_front 1. It
     * reuses this fragment's arguments bundle when one exists, so both fragments hold the same
     * Bundle object.
     */
    @Override
    public void clickBusLine(String code_line, String color) {
        TabsLineStopsFragment.code_line = code_line;
        MyApplication.toolbar_title.setText(context.getString(R.string.bus_line) + " " + code_line);
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("bus_line_code", code_line);
        bundle.putString("bus_line_color", color);
        bundle.putString("id_element", code_line);
        bundle.putString("fragment_back","");
        bundle.putInt("back_to_front",1);
        TabsLineStopsFragment fragment = new TabsLineStopsFragment();
        fragment.setArguments(bundle);
        // The transaction goes through the static TabsLineStopsFragment.activity, which must
        // already be set; onTaskFinished is one place that sets it.
        TabsLineStopsFragment.activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "bus_stops")
                .commitAllowingStateLoss();
    }

    /**
     * Called once the grid tooltip has been shown: records TOOLTIP_GRID_ELEMENT, clears target1
     * and checks again whether a toolbar tooltip should follow.
     */
    @Override
    public void onTooltipLoaded() {
        Methods.saveTooltip(context, "TOOLTIP_GRID_ELEMENT", true);
        target1 = null;
        loadTooltips();
    }
}
