/*
 * Shows the notification settings screen, with a global checkbox, a commerce checkbox and a list
 * of rows built from the menu entries in the database. Each choice is kept as an int flag (1 on, 0
 * off) in the "preferences_user" SharedPreferences. On every resume the views are rebound from
 * those flags, and a local receiver for "TAG_REFRESH" is registered; onPause removes it again, and
 * the receiver rebuilds the list. Toggling the global box subscribes or unsubscribes the Firebase
 * topic of every menu entry and rewrites each per-entry flag. Toggling commerces starts a
 * RegisterUserTask, and the fragment passes itself as the listener so that onTaskFinished can
 * re-read the commerce flag.
 */
package com.norrato.smartappcity.general.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.adapters.SettingNotificationsAdapter;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class SettingsNotificationsFragment extends Fragment implements OnAsyncTaskListener {

    private Context context;
    private AppCompatActivity activity;
    private View rootView;
    private MyApplication app;
    /**
     * Set to this in onCreate so that RegisterUserTask can hand the fragment to
     * DataSynchronization as its callback.
     */
    private OnAsyncTaskListener mListener;

    private CheckBox checkbox_all;
    private CheckBox checkbox_commerces;
    private RelativeLayout rl_commerces;

    /**
     * Holds the latest commerce registration task; a newer toggle asks it to cancel before
     * starting another.
     */
    private RegisterUserTask mRegisterTask;

    private RecyclerView rv_lista;
    private TextView tv_etiq_notifications;

    /**
     * Stays null until a list with at least one entry has been built, which is why the global
     * listener checks it before notifying.
     */
    private SettingNotificationsAdapter menuAdapter;
    private ScaleInAnimationAdapter scaleAdapter;
    /**
     * Kept so a rebuild can remove the previous decoration; without that, every refresh would add
     * one more divider to the list.
     */
    private DividerItemDecoration divider;
    /**
     * A new instance is created on each resume, and onPause unregisters that same instance.
     */
    MyReceiver receiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for preferences and LocalBroadcastManager, while the
        // activity cast is kept for the divider, the adapter context and the MyApplication
        // instance.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = ((MyApplication)activity.getApplication());
        mListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_notifications, container, false);
        getArguments();

        rootView = v;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("AjustesNotificaciones",null);

        // Runs on every resume, so the boxes and the list are re-read from preferences and the
        // database each time the screen returns.
        loadElements();

        receiver = new MyReceiver();
        // Registered in onResume and paired with the unregister in onPause, so refresh broadcasts
        // only rebuild the list while the fragment is resumed.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("TAG_REFRESH"));
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private void loadElements() {
        checkbox_all = (CheckBox) rootView.findViewById(R.id.checkbox_all);
        checkbox_commerces = (CheckBox) rootView.findViewById(R.id.checkbox_commerces);
        rl_commerces = (RelativeLayout) rootView.findViewById(R.id.rl_commerces);

        final SharedPreferences sharedPreferences = context.getSharedPreferences(
                "preferences_user", Context.MODE_PRIVATE);

        // Missing keys default to 1, so on a fresh install both boxes start checked.
        checkbox_all.setChecked((sharedPreferences.getInt("Notificationsglobal", 1) == 1));
        checkbox_commerces.setChecked((sharedPreferences.getInt("Notifications_commerces", 1) == 1));

        // Only a stored value of exactly "1" shows the commerce row; any other value hides it, and
        // the app default applies when no setting row exists.
        Setting setting = MyApplication.db.getSettingByKeyName("NotificationShowCommercesSetting");
        boolean showCommerces = MyApplication.SETTING_NOTIFICATIONS_SHOW_COMMERCES_DEFAULT;
        if (setting != null) showCommerces = ( setting.value.equals("1") );

        rl_commerces.setVisibility(showCommerces ? View.VISIBLE : View.GONE);

        // The label names the action a tap would perform, so a checked box offers "deselect all".
        if (checkbox_all.isChecked()) {
            checkbox_all.setText(R.string.deselect_all);
        } else {
            checkbox_all.setText(R.string.select_all);
        }

        checkbox_all.setTypeface(MyApplication.font_regular);
        checkbox_commerces.setTypeface(MyApplication.font_regular);

        checkbox_commerces.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("Notifications_commerces", (isChecked ? 1 : 0));
                editor.apply();

                // Requests cancellation of any registration still running, so quick repeated
                // toggles are meant to leave only the newest request.
                if(mRegisterTask != null) mRegisterTask.cancel(true);
                mRegisterTask = new RegisterUserTask();
                mRegisterTask.execute();

            }
        });

        checkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "preferences_user", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                // The entries are read fresh from the database, so entries added since the list
                // was built are also subscribed or unsubscribed.
                ArrayList<ApplicationMenuEntry> listMenu = MyApplication.db.getAllMenuEntries();

                int isChecked_final = 0;
                if (checkbox_all.isChecked()) {
                    checkbox_all.setText(R.string.deselect_all);
                    isChecked_final = 1;
                } else {
                    checkbox_all.setText(R.string.select_all);
                }

                // The topic is controller_type + "-" + id; for example, type "news" with id 7
                // gives topic "news-7" and preference key "Notificationsnews-7", which is
                // presumably what the row adapter reads.
                for (ApplicationMenuEntry menu : listMenu) {
                    if (isChecked_final == 0) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(menu.controller_type + "-" + menu.id);
                    } else {
                        FirebaseMessaging.getInstance().subscribeToTopic(menu.controller_type + "-" + menu.id);
                    }

                    editor.putInt("Notifications" + menu.controller_type + "-" + menu.id, isChecked_final);
                    editor.apply();
                }

                // The global flag is written with the same 1 or 0 value, so loadElements restores
                // the box in the state it was left in.
                editor.putInt("Notificationsglobal", isChecked_final);
                editor.apply();

                // Los adaptadores solo existen si hay entradas de menú
                if (menuAdapter != null) menuAdapter.notifyDataSetChanged();
                if (scaleAdapter != null) scaleAdapter.notifyDataSetChanged();
            }
        });


        tv_etiq_notifications = (TextView) rootView.findViewById(R.id.tv_etiq_notifications);

        rv_lista = (RecyclerView) rootView.findViewById(R.id.rv_lista);
        // The row height does not depend on the content, so RecyclerView can skip re-measuring
        // itself when the adapter contents change.
        rv_lista.setHasFixedSize(true);

        LinearLayoutManager llm;

        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_lista.setLayoutManager(llm);

        tv_etiq_notifications.setTypeface(MyApplication.font_regular);

        // The list is built after the layout manager is set, because RecyclerView cannot lay out
        // items without one.
        loadSettigNotifications();
    }

    private void loadSettigNotifications() {
        ArrayList<ApplicationMenuEntry> listMenu = MyApplication.db.getAllMenuEntries();
        Log.e("Menus", "" + listMenu.size());

        // With no menu entries, no adapter is attached and the list stays empty.
        if (listMenu.size() > 0) {

            rv_lista.setItemAnimator(new FadeInAnimator());
            // The same RecyclerView is reused across resumes and refreshes, so the old divider
            // must be dropped before a new one is added.
            if (divider != null) rv_lista.removeItemDecoration(divider);
            divider = new DividerItemDecoration(
                    activity,
                    LinearLayoutManager.VERTICAL);
            rv_lista.addItemDecoration(divider);

            // The base adapter is wrapped first in an alpha animation and then in a scale
            // animation. setFirstOnly(true) animates each row only the first time it appears, not
            // when it is scrolled back into view.
            menuAdapter = new SettingNotificationsAdapter(activity.getApplicationContext(), R.layout.item_access_menu, listMenu);

            final AlphaInAnimationAdapter animation = new AlphaInAnimationAdapter(menuAdapter);

            scaleAdapter = new ScaleInAnimationAdapter(animation);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_lista.setAdapter(scaleAdapter);

        }
    }

    /**
     * Re-reads the commerce flag into its checkbox after DataSynchronization reports back. The
     * null check skips this if no context was set.
     */
    @Override
    public void onTaskFinished(String type, String result) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "preferences_user", Context.MODE_PRIVATE);

            checkbox_commerces.setChecked((sharedPreferences.getInt("Notifications_commerces", 1) == 1));
        }
    }

    @Override
    public void onProgressUpdate(int progress, String msg) {

    }


    /**
     * Runs DataSynchronization with type "register_user" off the main thread. It returns null, so
     * results reach the fragment only through mListener and not through onPostExecute.
     */
    class RegisterUserTask extends AsyncTask<Void, Integer, String> {

        public RegisterUserTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            DataSynchronization datasync = new DataSynchronization(app, mListener, "register_user");
            datasync.getUserId();
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
        }

    }

    /**
     * Receptor que recarga la lista de notificaciones al recibir TAG_REFRESH
     */
    private class MyReceiver extends BroadcastReceiver {

        /**
         * Rebuilds the whole list, including a new divider and new adapters, so it shows the
         * current menu entries from the database.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSettigNotifications();
        }
    }
}
