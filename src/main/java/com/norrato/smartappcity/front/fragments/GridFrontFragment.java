/*
 * Shows the user's front screen entries from the local database as a three-column grid that can be
 * reordered by long-press drag, trimmed by deleting items and extended through a full-screen
 * selection dialog. onResume calls loadElements, which either starts a refresh or rebuilds the
 * grid with releaseViews followed by loadData, and every later rebuild uses that same pair. The
 * edit action flips the static MyApplication.GRID_EDIT flag, which gates dragging, and leaving
 * edit mode writes the current order back through savePersonalOrder. A swipe refresh runs an
 * UpdateInfoTask whose callbacks are counted in onTaskFinished until TOTAL_REFRESH is reached, and
 * then onTaskCompleted rebuilds the lateral menu and the grid.
 */
package com.norrato.smartappcity.front.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.adapter.GridFrontAdapter;
import com.norrato.smartappcity.front.adapter.MenuElementsDialogAdapter;
import com.norrato.smartappcity.front.listener.AddHighlightItem;
import com.norrato.smartappcity.front.listener.AddItemListener;
import com.norrato.smartappcity.front.listener.DeleteItemListener;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.models.DataProviderFrontItem;
import com.norrato.smartappcity.general.models.FrontItemProvider;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.tasks.UpdateInfoTask;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class GridFrontFragment extends Fragment implements DeleteItemListener, AddItemListener, ClickItemMenuListener,
        TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, OnAsyncTaskCommListener {

    protected MyApplication app;
    /**
     * Each listener field is set to this fragment in onCreate, so adapters and tasks that receive
     * these fields call back into the methods below.
     */
    protected OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    protected OnAsyncTaskCommListener mCommListener;

    DeleteItemListener mListener;
    AddItemListener mListenerAdd;
    ClickItemMenuListener mListenerMenu;

    GridFrontAdapter myItemAdapter;
    MenuElementsDialogAdapter mDialogAdapter;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Number of onTaskFinished calls that complete one refresh round; onRefresh computes it and
     * never sets it below zero.
     */
    protected int TOTAL_REFRESH;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private View rootView;
    private SwipeRefreshLayout swipe_refresh;
    private Context context;
    ArrayList<ApplicationMenuEntry> menus;
    private ArrayList<ApplicationMenuEntry> menu_entries;
    ProgressDialog pd;
    AppCompatActivity activity;
    MaterialTapTargetPrompt target1;
    /**
     * Reset to 0 by onRefresh and raised by one on each counted onTaskFinished call.
     */
    int count_refresh = 0;
    /**
     * Read from the "refresh" argument; a value of 1 makes loadElements start a refresh instead of
     * building the grid from the database straight away.
     */
    int refresh_menu;

    MenuItem menu_edit;
    MenuItem menu_more;
    ScaleInAnimationAdapter scaleAdapter;

    private boolean showBanner = false;
    /**
     * Stays true unless a task response fails to parse as JSON; onTaskCompleted stores the
     * last-modified time only when it is still true.
     */
    boolean refreshDate = true;
    /**
     * Kept between rebuilds so loadData can remove the earlier decorator from the same
     * RecyclerView before adding a new one, instead of stacking shadows.
     */
    private ItemShadowDecorator mShadowDecorator;
    /**
     * Same role for the dialog list: the previous divider is removed before a new one is added.
     */
    private RecyclerView.ItemDecoration mDialogDivider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mListener = this;
        this.mCommListener = this;
        this.mListenerAdd = this;
        this.mListenerMenu = this;

        // Casts assume the application is MyApplication and the host is an AppCompatActivity;
        // several later calls also cast the host to MainActivity.
        app = ((MyApplication) getActivity().getApplication());
        activity = ((AppCompatActivity) getActivity());

        this.mListenerRefresh = this;

        this.mListenerProgress = this;
        this.onRefreshListener = this;

        // One ProgressDialog is created here and reused on every savePersonalOrder call.
        pd = new ProgressDialog(activity);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            // Both keys fall back to their defaults (0 and false) when they are absent from the
            // arguments.
            refresh_menu = bundle.getInt("refresh", 0);
            showBanner = bundle.getBoolean("show_banners", false);
        }

        // When banners are not requested and the action bar is hidden, the normal chrome comes
        // back: the drawer is unlocked, the bar is shown, the fullscreen flag is cleared and the
        // lateral menu is reloaded.
        if (!showBanner && ((MainActivity)activity).getSupportActionBar() != null
                && !((MainActivity)activity).getSupportActionBar().isShowing()) {
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ((MainActivity)activity).getSupportActionBar().show();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((MainActivity)activity).loadLateralMenu();
        }

        // The flag is cleared in the arguments bundle itself, so a later onCreate that reads the
        // same bundle gets false and takes the chrome-restoring branch.
        if (showBanner && bundle != null) {
            bundle.putBoolean("show_banners", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; loadElements, loadData and the no-info handlers look up
        // their views in rootView.
        rootView = inflater.inflate(R.layout.fragment_grid_front, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment; context holds the application context used for strings, drawables and
        // adapters.
        setHasOptionsMenu(true);
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("PortadaAccesible", null);

        Methods.changeToolbarTitle(context, context.getString(R.string.tb_portada));

        // Runs on every resume, so the grid is rebuilt each time the fragment returns to the
        // foreground.
        loadElements();
    }

    private void loadElements() {
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // The refresh itself starts at once; the spinner is turned on in a posted Runnable so that
        // it runs after the current layout pass. Nothing here resets refresh_menu, so with a value
        // of 1 each resume refreshes again.
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            // The old drag manager, adapters and layout manager must be released before loadData
            // replaces them.
            releaseViews();
            loadData();
        }
    }

    /**
     * Works only when the toolbar has exactly three children. The edit tooltip comes first, and
     * the main menu tooltip is shown directly only after the edit tooltip has been stored as seen.
     */
    private void loadTooltips() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        if (toolbar != null && toolbar.getChildCount() == 3) {
            if (!Methods.readTooltip(context, "TOOLTIP_MAIN_MENU_EDIT_GRID")) {
                loadEditMenuTooltip(toolbar);
            }
            else if (!Methods.readTooltip(context, "TOOLTIP_MAIN_MENU")) {
                loadMainMenuTooltip(toolbar);
            }
        }
    }

    /**
     * With f false the prompt is dismissed, and with f true it is finished; target1 is cleared
     * either way, and the result tells whether a prompt was showing.
     */
    public boolean canDestroyTooltip(boolean f) {
        if (target1 != null) {
            if (!f) {
                target1.dismiss();
            }
            else {
                target1.finish();
            }
            target1 = null;
            return true;
        }

        return false;
    }

    private void loadMainMenuTooltip(final Toolbar toolbar) {
        // Starts from the first child, and because the loop never breaks, the last ImageButton
        // among the children becomes the anchor.
        View v = toolbar.getChildAt(0);

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                v = toolbar.getChildAt(i);
            }
        }

        // The secondary text joins three string resources, separated by blank lines.
        StringBuilder builder = new StringBuilder();
        builder.append(activity.getString(R.string.tooltip_front_main_menu_secondary_text));
        builder.append("\n");
        builder.append("\n");
        builder.append(activity.getString(R.string.tooltip_front_lateral_menu_mi_nube_main_text));
        builder.append("\n");
        builder.append("\n");
        builder.append(activity.getString(R.string.tooltip_front_lateral_menu_mi_nube_secondary_text));

        // getContext returns null when the fragment is detached, and then no prompt is built.
        if (getContext() != null) {
            target1 = ToolTipHelper.generateNewTooltip(activity, v, activity.getString(R.string.tooltip_front_main_menu_main_text),
                    builder.toString(), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            // The seen flag is stored only on STATE_DISMISSED, so loadTooltips can
                            // show this prompt again on a later menu preparation if it ended any
                            // other way.
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                target1 = null;
                                Methods.saveTooltip(context, "TOOLTIP_MAIN_MENU", true);
                            }
                        }
                    }).show();
        }
    }

    private void loadEditMenuTooltip(final Toolbar toolbar) {
        // Defaults to the third child; the last ActionMenuView child, which holds the edit action,
        // replaces it when present.
        View v = toolbar.getChildAt(2);

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                v = toolbar.getChildAt(i);
            }
        }

        if (getContext() != null) {
            target1 = ToolTipHelper.generateNewTooltip(activity, v, activity.getString(R.string.tooltip_front_edit_main_text),
                    activity.getString(R.string.tooltip_front_edit_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                target1 = null;
                                Methods.saveTooltip(context, "TOOLTIP_MAIN_MENU_EDIT_GRID", true);
                                // Dismissing the edit prompt chains straight into the main menu
                                // prompt on the same toolbar.
                                loadMainMenuTooltip(toolbar);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Callers run releaseViews first, so the previous drag manager and wrapped adapter are
     * released before these fields are overwritten with new ones.
     */
    private void loadData() {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_grid_front);
        // Three columns scrolling vertically; a new layout manager is created on each rebuild.
        mLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z3));

        // Dragging starts on long press only while the shared edit flag is on; starting a drag by
        // moving is turned off.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(MyApplication.GRID_EDIT);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        menu_entries = MyApplication.db.getMenuEntries();

        // With entries present, the RecyclerView receives the drag-wrapped adapter, while
        // myItemAdapter keeps the unwrapped one that savePersonalOrder and onClickDelete read.
        if (menu_entries.size() > 0) {
            Methods.hideNoInfo(context, rootView);
            myItemAdapter = new GridFrontAdapter(context, new DataProviderFrontItem(menu_entries), mListener, mListenerMenu, null);
            mAdapter = myItemAdapter;

            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(myItemAdapter);
            final RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();

            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mWrappedAdapter);
            mRecyclerView.setItemAnimator(animator);
            // Each time scrolling comes to rest, all bound items of the wrapped adapter are
            // rebound.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mWrappedAdapter != null) {
                        mWrappedAdapter.notifyDataSetChanged();
                    }
                }
            });
            mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
                @Override
                public void onItemDragStarted(int position) {

                }

                @Override
                public void onItemDragPositionChanged(int fromPosition, int toPosition) {

                }

                @Override
                public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

                }

                @Override
                public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {

                }
            });

            // Below API 21 there is no view elevation, so item shadows are drawn by a nine-patch
            // decorator instead.
            if (!supportsViewElevation()) {
                if (mShadowDecorator != null) {
                    mRecyclerView.removeItemDecoration(mShadowDecorator);
                }
                mShadowDecorator = new ItemShadowDecorator(
                        (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z1));
                mRecyclerView.addItemDecoration(mShadowDecorator);
            }

            // Attached last, after the layout manager, the wrapped adapter and the animator are
            // set on the view.
            mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
        }

        else {
            // With no entries, an adapter over an empty list is kept so that the later null checks
            // pass, but it is never set on the RecyclerView; mWrappedAdapter stays null, which
            // makes the edit action rebuild the grid. Tapping the no-info view opens the add
            // dialog.
            myItemAdapter = new GridFrontAdapter(context, new DataProviderFrontItem(new ArrayList<ApplicationMenuEntry>()), mListener, mListenerMenu, null);

            Methods.showNoInfoFront(rootView, 1);

            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_no_info);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenuElements();
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clears items left by earlier inflations so that the main menu is not added twice.
            menu.clear();
        }

        inflater.inflate(R.menu.main, menu);
        menu_edit = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);
        // The more action stays hidden until edit mode is entered.
        menu_more.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Runs each time the menu is prepared, so tooltips not yet marked as seen can come back.
        loadTooltips();

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit) {
            // Pull-to-refresh is disabled while editing, because a completed refresh rebuilds the
            // grid from the database and would drop an order that has not been saved.
            MyApplication.GRID_EDIT = !MyApplication.GRID_EDIT;
            swipe_refresh.setEnabled(!MyApplication.GRID_EDIT);

            if (mRecyclerViewDragDropManager != null) {
                mRecyclerViewDragDropManager.setInitiateOnLongPress(MyApplication.GRID_EDIT);
            }

            // Rebinding lets items redraw for the new mode; when no wrapped adapter exists (the
            // empty-list case), the grid is rebuilt instead.
            if (mWrappedAdapter != null) {
                mWrappedAdapter.notifyDataSetChanged();
            }
            else {
                releaseViews();
                loadData();
            }

            // Entering edit mode shows the save icon and the more action; leaving it restores the
            // edit icon and writes the current order.
            if (MyApplication.GRID_EDIT) {
                menu_edit.setIcon(R.drawable.guardar);
                menu_more.setVisible(true);
            }
            else {
                menu_edit.setIcon(R.drawable.edit);
                menu_more.setVisible(false);
                savePersonalOrder();
            }
        }
        else if (id == R.id.action_more) {
            // The current order is written first, so the dialog's later rebuild from the database
            // keeps it.
            savePersonalOrder();
            showMenuElements();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the shared flag and then resets the icon, hides the more action and saves the order
     * without checking the mode. It dereferences the drag manager and both menu items without null
     * checks, so these must already exist when it is called.
     */
    public void saveChangesMenu() {
        MyApplication.GRID_EDIT = !MyApplication.GRID_EDIT;
        mRecyclerViewDragDropManager.setInitiateOnLongPress(MyApplication.GRID_EDIT);

        if (mWrappedAdapter != null) {
            mWrappedAdapter.notifyDataSetChanged();
        }

        menu_edit.setIcon(R.drawable.edit);
        menu_more.setVisible(false);
        savePersonalOrder();
    }

    private void showMenuElements() {
        // Loads every menu entry, not only those shown in the grid; the dialog cannot be
        // cancelled, so its save button is the only way out.
        menus = MyApplication.db.getAllMenuEntries();

        // DIALOG FULLSCREEN
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(false);
        customDialog.setContentView(R.layout.dialog_more_items);

        // The window's current attributes are copied and then widened to MATCH_PARENT in both
        // directions, which makes the dialog full screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = customDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        RelativeLayout layoutAll = (RelativeLayout) customDialog.findViewById(R.id.rl_all);
        layoutAll.setVisibility(View.VISIBLE);

        final CheckBox checkbox_all = (CheckBox) customDialog.findViewById(R.id.cb_all);
        // The listener is removed before the reset to unchecked, so this initial setChecked does
        // not rebuild the list.
        checkbox_all.setOnCheckedChangeListener(null);
        checkbox_all.setChecked(false);

        checkbox_all.setButtonDrawable(R.drawable.checkbox_button);
        // Tapping anywhere on the row forwards to the checkbox, which fires the change listener
        // below.
        layoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkbox_all.performClick();
            }
        });

        final TextView tv_name = (TextView) customDialog.findViewById(R.id.tv_name);
        tv_name.setTypeface(MyApplication.font_regular);

        // The checkbox was just set to unchecked, so this always shows the select-all text at
        // first.
        if (checkbox_all.isChecked()) {
            tv_name.setText(R.string.deselect_all);
        }
        else {
            tv_name.setText(R.string.select_all);
        }

        checkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (checkbox_all.isChecked()) {
                    tv_name.setText(R.string.deselect_all);
                }
                else {
                    tv_name.setText(R.string.select_all);
                }

                // The list gets a fresh adapter over the entries first, and then that new adapter
                // is told to check or uncheck every item.
                loadMenuItemsDialog(customDialog, "");

                if (mDialogAdapter != null) {
                    mDialogAdapter.updateItems(checkbox_all.isChecked());
                }
            }
        });

        Button button = (Button) customDialog.findViewById(R.id.btn_guardar);
        button.setTypeface(MyApplication.font_regular);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog adapter persists its selection, and then the grid is rebuilt from the
                // database before the dialog closes.
                if (mDialogAdapter != null) {
                    mDialogAdapter.saveData();
                }

                releaseViews();
                loadData();
                customDialog.dismiss();
            }
        });

        loadMenuItemsDialog(customDialog, "");

        customDialog.show();
    }

    /**
     * Each call installs a new layout manager, divider and adapter. When there are no entries, no
     * adapter is set and mDialogAdapter keeps whatever it held before.
     */
    private void loadMenuItemsDialog(Dialog dialog, String filter) {
        RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.rv_lista);
        rv.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(linearLayoutManager);

        if (menus.size() > 0) {
            rv.setItemAnimator(new FadeInAnimator());
            if (mDialogDivider != null) {
                rv.removeItemDecoration(mDialogDivider);
            }
            mDialogDivider = new DividerItemDecoration(activity, 1);
            rv.addItemDecoration(mDialogDivider);
            // The adapter receives mListenerAdd so it can report additions through onClickAdd,
            // which writes to the database at once.
            mDialogAdapter = new MenuElementsDialogAdapter(activity.getApplicationContext(), R.layout.item_access_menu, menus, mListenerAdd, filter);
            rv.setAdapter(mDialogAdapter);
        }
    }

    /**
     * Everything runs synchronously on the calling thread, between showing and dismissing the
     * progress dialog.
     */
    private void savePersonalOrder() {
        pd.setTitle(context.getString(R.string.app_name));
        pd.setMessage(context.getString(R.string.saving));
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(true);
        pd.show();

        if (myItemAdapter != null) {
            FrontItemProvider provider = myItemAdapter.getItems();

            if (provider != null) {
                int count = provider.getCount();
                // Builds a parenthesised, comma-separated id list; items with ids a, b and c give
                // "(a,b,c)", and an empty provider gives "()".
                String ids = "(";

                for (int i = 0; i < count; i++) {
                    FrontItemProvider.FrontItem item = provider.getItem(i);
                    // The item's grid position i is written as its order value.
                    MyApplication.db.updatePersonalOrder(item.getId(), -1, i, 0);

                    if (i == (count - 1)) {
                        ids += item.getId();
                    }
                    else {
                        ids += item.getId() + ",";
                    }
                }

                ids += ")";

                MyApplication.db.deletePersonalOrder(ids);
            }
        }

        pd.dismiss();
    }

    @Override
    public void onPause() {
        // Any drag in progress is cancelled, and any tooltip is finished rather than dismissed.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.cancelDrag();
        }

        canDestroyTooltip(true);

        // Edit mode is switched off without calling savePersonalOrder, and the menu items and
        // pull-to-refresh are restored only if they exist.
        if (MyApplication.GRID_EDIT) {
            MyApplication.GRID_EDIT = false;

            if (menu_edit != null) {
                menu_edit.setIcon(R.drawable.edit);
            }

            if (menu_more != null) {
                menu_more.setVisible(false);
            }

            if (swipe_refresh != null) {
                swipe_refresh.setEnabled(true);
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Grid resources are released before the view hierarchy is torn down.
        releaseViews();
        super.onDestroyView();
    }

    /**
     * The drag manager is released first, then the adapter is detached from the view, and then the
     * wrapper chain is released. Fields are set to null so the null checks elsewhere see no grid;
     * myItemAdapter is left in place.
     */
    private void releaseViews() {
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        mAdapter = null;
        mLayoutManager = null;
    }

    private boolean supportsViewElevation() {
        // API 21 is the first level with view elevation.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onClickDelete(int i, String id) {
        if (myItemAdapter != null) {
            FrontItemProvider items = myItemAdapter.getItems();

            // Guards the index against the current item count. For example, with five items,
            // deleting index 1 leaves four, and the range from 1 over 4 items is marked as changed
            // so later positions rebind.
            if (items != null && items.getCount() > i) {
                items.removeItem(i);
                myItemAdapter.notifyItemRemoved(i);
                myItemAdapter.notifyItemRangeChanged(i, myItemAdapter.getItems().getCount());

                // When the last item is removed, the no-info view is shown, and tapping it opens
                // the add dialog.
                if (items.getCount() <= 0) {
                    Methods.showNoInfoFront(rootView, 1);

                    LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_no_info);
                    ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showMenuElements();
                        }
                    });
                }

                // The deletion is written to the database at once, passing 1 in the same argument
                // slot that onClickAdd fills with is_deleted_order.
                MyApplication.db.updatePersonalOrder(id, 0, 0, 1);
            }
        }
    }

    @Override
    public void onClickAdd(String id, int is_deleted_order) {
        // Written immediately, independent of the grid, which picks the change up on its next
        // rebuild.
        MyApplication.db.updatePersonalOrder(id, 0, 0, is_deleted_order);
    }

    @Override
    public void onClickMenu(String id, String title, String url) {
        ((MainActivity) getActivity()).onClickMenu(id, title, url);
    }

    @Override
    public void onClickHighlightMenu(String titleLine, String mainText, String url, String email) {
        ((MainActivity) getActivity()).onClickHighlightMenu(titleLine, mainText, url, email);
    }

    @Override
    public void onClickHighLightItemDelete(DataProviderFrontItem.ConcreteData data) {

    }

    @Override
    public void onClickHighlightMenuItem(String id, String title, String url, String type, int fragment_index, int current, boolean delete, AddHighlightItem mCommListenerAddHighlightItem, int item_position) {
        ((MainActivity) getActivity()).onClickMenu(id, title, url);
    }

    @Override
    public void onProgressUpdate(int progress, String update) {
    }

    @Override
    public void onRefresh() {
        // For example, with BASE_TASKS at 5 and two front tags skipped, three callbacks are
        // expected; if more tags are skipped than there are tasks, the count clamps to 0.
        count_refresh = 0;
        refreshDate = true;

        if (app != null) {
            int size = app.getNotLoadTagsFront().size();
            TOTAL_REFRESH = UpdateInfoTask.BASE_TASKS - size > 0 ? UpdateInfoTask.BASE_TASKS - size : 0;
        }

        // Each call starts a new UpdateInfoTask; protected so a subclass can run a different task.
        executeUpdateFrontTask();
    }

    protected void executeUpdateFrontTask() {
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
    public void onTaskFinished(String response, String error) {
        // While a forced app update is pending, the forced-update dialog is shown and the callback
        // is not counted, so this method does not complete the round.
        if (!MyApplication.hayQueActualizarApp) {
            try {
                // The response is parsed only to check that it is JSON; any failure marks the
                // round so the last-modified time is not saved.
                JSONObject json = new JSONObject(response);
            } catch (Exception e1) {
                e1.printStackTrace();
                refreshDate = false;
            }

            count_refresh++;

            // Completion fires only on an exact match; for example, with three expected tasks, the
            // third counted callback triggers it.
            if (count_refresh == TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onTaskCompleted() {
        // The last-modified time is saved only when every counted response parsed.
        if (refreshDate) {
            Methods.saveLastModified(context);
        }

        // The lateral menu and the grid are both rebuilt from the refreshed database before the
        // spinner stops.
        releaseViews();

        if (activity != null) {
            ((MainActivity) activity).loadLateralMenu();
        }

        loadData();

        swipe_refresh.setRefreshing(false);
    }
}
