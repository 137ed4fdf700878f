/*
 * Shows stored notifications in a list, refreshing them from the server on pull-to-refresh and
 * once when the view is created. A refresh runs UpdateDataTask, whose background step starts a
 * DataSynchronization "get_notifications" call. Its onTaskFinished callback counts finished tasks
 * against TOTAL_REFRESH, after which onTaskCompleted stops the spinner, reloads the lateral menu
 * and rebuilds the adapter from MyApplication.db. A long press or the delete menu item starts a
 * contextual action mode: taps toggle selection, the title shows the count, and confirming the
 * dialog deletes the selected notifications by id. mActionMode is non-null while that mode is
 * active, and pull-to-refresh is disabled during it.
 */
package com.norrato.smartappcity.notifications.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.notifications.adapter.NotificationsAdapter;
import com.norrato.smartappcity.notifications.listener.ClickNotificationListener;
import com.norrato.smartappcity.notifications.models.Notification;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class NotificationsFragment extends Fragment implements ClickNotificationListener, SwipeRefreshLayout.OnRefreshListener, TaskProgressEvents, OnAsyncTaskListener {

    private View rootView;
    private Context context;
    MyApplication app;
    private RecyclerView rv_bus_lines;
    private AppCompatActivity activity;
    private ClickNotificationListener mListener;
    private NotificationsAdapter mAdapter;
    private ScaleInAnimationAdapter scaleAdapter;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Counts sync tasks finished in the current refresh and is reset by each new UpdateDataTask.
     * TOTAL_REFRESH is how many must finish before the list is rebuilt.
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 1;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;

    private MenuItem menuDelete;

    //seleccionar/deseleccionar varios ruta
    private Menu mMenu;
    private ActionMode mActionMode;
    private ViewGroup decorView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves resources and the adapter. The activity is kept
        // separately for the fragment manager, action mode and dialogs.
        this.context = getActivity().getApplicationContext();
        this.activity = (AppCompatActivity) getActivity();
        app = (MyApplication) getActivity().getApplication();
        // Searched later for the action mode close button so its bar can be recoloured.
        this.decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        // The fragment itself fills all four listener roles. These fields are what onCreateView,
        // loadElements and downLoadNotifications hand on.
        this.mListener = this;
        this.onRefreshListener = this;
        this.mListenerRefresh = this;
        this.mListenerProgress = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        getArguments();

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // Starts a refresh at once with the spinner showing. The list is populated only after that
        // first sync reports completion, since loadElements is not called here.
        if(onRefreshListener!=null){
            swipe_refresh.setRefreshing(true);
            onRefreshListener.onRefresh();
        }

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("Notificaciones", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before inflating this fragment's menu, so only the
        // notifications entries show.
        if (menu != null)
            menu.clear();
        inflater.inflate(R.menu.notifications, menu);
        this.mMenu = menu;
        this.menuDelete = menu.findItem(R.id.action_delete);
        this.menuDelete.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.action_delete:

                // Starts selection only when no mode is active and the list is non-empty. mAdapter
                // is null for an empty list, as set in loadElements. Entered this way, the mode
                // starts with zero selected and the title shows "0".
                if (mActionMode == null && this.activity != null && mAdapter!=null && mAdapter.getItemCount()>0) {
                    // Start the CAB using the ActionMode.Callback defined above
                    this.activity.startSupportActionMode(mActionModeCallback);
                }

                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every call re-finds the views, installs a new layout manager and builds a fresh adapter, so
     * any earlier selection is dropped. With no notifications, mAdapter is set to null and the
     * no-info view is shown; the null checks elsewhere depend on this.
     */
    private void loadElements() {
        ArrayList<Notification> notifications = MyApplication.db.getNotifications();

        rv_bus_lines = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_bus_lines.setBackgroundColor(context.getResources().getColor(R.color.gris_button));

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        rv_bus_lines.setHasFixedSize(true);

        // Linear layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_bus_lines.setLayoutManager(layoutManager);

        if(notifications.size()>0){
            FadeInAnimator itemAnimator = new FadeInAnimator();
            rv_bus_lines.setItemAnimator(itemAnimator);

            this.mAdapter = new NotificationsAdapter(context, R.layout.item_list_notification, notifications, this.mListener);

            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // The scale-in animation plays only the first time each position appears, not when
            // scrolling back.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            // The RecyclerView holds scaleAdapter wrapping alphaAdapter wrapping mAdapter.
            // Selection state lives in mAdapter, while change notifications are also sent through
            // scaleAdapter.
            rv_bus_lines.setAdapter(scaleAdapter);

            //ocultar botón no info
            Methods.hideNoInfo(context, rootView);
        }else{
            this.mAdapter = null;
            //mostrar botón no info
            Methods.showNoInfo(context, rootView, 1);
            rv_bus_lines.setAdapter(null);
        }
    }

    @Override
    public void clickNotification(Notification notification, int position) {
        // In action mode a tap only toggles selection. When the count drops to zero the mode is
        // finished, and onDestroyActionMode then clears selections and re-enables refresh.
        // Example: select one row by long press, tap it, count becomes 0, mode ends.
        if (mActionMode != null) {
            //desactivar seleccion anterior
            mAdapter.toggleSelection(position);
            scaleAdapter.notifyItemChanged(position);

            // Update counter
            if (mAdapter.getSelectedItemCount() == 0) {
                mActionMode.finish();
            } else {
                mActionMode.setTitle(String.valueOf(mAdapter.getSelectedItemCount()));
            }

        } else if(activity!=null && activity instanceof MainActivity){
            // Outside action mode the tap opens the notification through MyApplication, then that
            // row is rebound.
            app.clickNotification(context, activity.getSupportFragmentManager(), notification.table_item_id, notification.application_menu_entry_id, notification, (MainActivity)activity);
            scaleAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void longClickNotification(String application_menu_entry_id, String table_item_id, int position) {
        // Toggles first, then either updates the running mode like a tap would, or starts the
        // mode. On a first long press onPrepareActionMode reads the count, which is then 1, for
        // the title.
        mAdapter.toggleSelection(position);
        if (mActionMode != null) {
            scaleAdapter.notifyItemChanged(position);
            // Update counter
            if (mAdapter.getSelectedItemCount() == 0) {
                mActionMode.finish();
            } else {
                mActionMode.setTitle(String.valueOf(mAdapter.getSelectedItemCount()));
            }
        } else {
            // Start the CAB using the ActionMode.Callback defined above
            if(activity!=null)
                activity.startSupportActionMode(mActionModeCallback);
        }
    }

    @Override
    public void onRefresh() {
        // Each refresh builds a new task, whose constructor resets count_refresh to 0.
        new UpdateDataTask().execute();
    }

    @Override
    public void onProgressUpdate(int progress, String message) {

    }

    @Override
    public void onTaskFinished(String taskName, String taskResult) {
        // When MyApplication.hayQueActualizarApp is set, the forced-update dialog is shown
        // instead. onTaskCompleted is not reached, so the spinner keeps running and the list is
        // not reloaded.
        if(!MyApplication.hayQueActualizarApp){
            this.count_refresh++;
            // With TOTAL_REFRESH at 1, the first finished task completes the refresh.
            if(this.count_refresh==this.TOTAL_REFRESH)
                mListenerProgress.onTaskCompleted();
        }else{
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onTaskCompleted() {
        // Stops the spinner, reloads the activity's lateral menu, then rebuilds the list from the
        // database.
        swipe_refresh.setRefreshing(false);

        if(this.activity!=null && this.activity instanceof  MainActivity)
            ((MainActivity)activity).loadLateralMenu();

        loadElements();
    }

    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
            // Reset in the constructor, so it happens on the calling thread before the background
            // work begins.
            count_refresh = 0;
        }

        /**
         * Runs the sync off the main thread. Completion is reported through onTaskFinished on
         * mListenerRefresh, not through this return value, which is always null.
         */
        protected String doInBackground(Void... arg0) {
            downLoadNotifications();
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
        }
    }

    private void downLoadNotifications() {
        DataSynchronization dataTaskRefresh = new DataSynchronization(app, mListenerRefresh, "get_notifications");
        dataTaskRefresh.getNotifications();
    }


    /**
     * Reuses the dialog_download_file layout with its message replaced by notifications_remove and
     * its buttons relabelled si and no.
     */
    public void loadDialogDeleteNotifications() {

        final Dialog viewDialog = new Dialog(activity);
        viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewDialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(activity.getApplicationContext(), viewDialog);
        View btn_cancelar = viewDialog.findViewById(R.id.btn_cancelar);
        View btn_aceptar = viewDialog.findViewById(R.id.btn_aceptar);
        final TextView tv_mensaje_publica = (TextView) viewDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(viewDialog.getContext().getResources().getText(R.string.notifications_remove));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        ((Button) btn_cancelar).setTypeface(MyApplication.font_regular);
        ((Button) btn_aceptar).setTypeface(MyApplication.font_regular);
        ((Button) btn_aceptar).setText(viewDialog.getContext().getResources().getText(R.string.si));
        ((Button) btn_cancelar).setText(viewDialog.getContext().getResources().getText(R.string.no));
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDialog.dismiss();
            }
        });
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    // Positions are turned into ids before deleting, because loadElements then
                    // builds a new adapter and the positions would no longer match. Example:
                    // selected positions [0, 2] become the ids of the first and third
                    // notifications at this moment.
                    List<Integer> selectedItemPositions = mAdapter.getSelectedItems();
                    List<String> listDeleteIds = new ArrayList<>();
                    for (int i = 0; i < selectedItemPositions.size(); i++) {
                        Notification notification = mAdapter.getItem(selectedItemPositions.get(i));
                        listDeleteIds.add(notification.id);
                    }

                    MyApplication.db.deleteNotifications(listDeleteIds);
                    loadElements();

                    if(activity!=null && activity instanceof  MainActivity)
                        ((MainActivity)activity).loadLateralMenu();

                    // Finishing the mode runs onDestroyActionMode, which clears selections on the
                    // newly built adapter (or skips that if it is null) and re-enables refresh.
                    mActionMode.finish();
                }

                viewDialog.dismiss();
            }
        });
        viewDialog.show();
    }


    //region mActionModeAdapterView
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            android.view.MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_notifications_action_mode_actions, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // mActionMode is set here rather than from startSupportActionMode's return value.
            // clickNotification and longClickNotification test it to tell whether selection is
            // active.
            mActionMode = mode;
            // Refresh is disabled while selecting, since a refresh would rebuild the adapter and
            // invalidate the selected positions.
            swipe_refresh.setEnabled(false);
            //customizar cab
            mActionMode.setTitle(String.valueOf(mAdapter.getSelectedItemCount()));
            // After a 100 ms delay, looks up the close button first by the platform "android" id
            // and then by the app's own id. It colours the button's parent bar with
            // colorPrimaryCity; if neither lookup finds a view, the bar keeps its default colour.
            decorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int closeButtonId = getResources().getIdentifier("action_mode_close_button", "id", "android");
                    View closeButton = decorView.findViewById(closeButtonId);
                    if (closeButton == null) {
                        closeButton = decorView.findViewById(R.id.action_mode_close_button);
                    }
                    if (closeButton != null) {
                        ((View) closeButton.getParent()).setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryCity));
                    }
                }
            }, 100);

            return true;
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Menu actions are ignored while nothing is selected, so the delete dialog only opens
            // with at least one row chosen.
            if(mAdapter.getSelectedItemCount()>0){
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        loadDialogDeleteNotifications();
                        return true;
                    default:
                        return false;
                }
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether through finish() or the close button. It clears
            // mActionMode so taps open notifications again, re-enables refresh and drops all
            // selections.
            mActionMode = null;
            swipe_refresh.setEnabled(true);
            if (mAdapter != null) {
                mAdapter.clearSelections();
            }
        }
    };
    //endregion
}
