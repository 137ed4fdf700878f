/*
 * Lists all stored notices and refreshes them from the server, either on a swipe or straight away
 * when the "refresh" argument is 1. Every onResume rebuilds the list view and then either reads
 * the local database or starts a refresh. A refresh creates an UpdateDataTask, which resets the
 * reply counter and calls DataSynchronization with this fragment as the OnAsyncTaskListener.
 * onTaskFinished counts replies until TOTAL_REFRESH is reached, then onTaskCompleted reloads the
 * list from the database and stops the spinner, unless an app update is required. Tapping a notice
 * updates it in the database, rebuilds the side menu and opens DetailNoticeFragment.
 */
package com.norrato.smartappcity.notices.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.notices.adapter.NoticesAdapter;
import com.norrato.smartappcity.notices.listener.ClickNoticeListener;
import com.norrato.smartappcity.notices.models.Notice;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class NoticesFragment extends Fragment implements ClickNoticeListener, TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    AppCompatActivity activity;
    private SwipeRefreshLayout swipe_refresh;
    private RecyclerView rv_notices;
    private View view;
    /**
     * The fragment registers itself under each listener interface, and these fields are what the
     * adapter, the refresh layout and the sync code receive.
     */
    private ClickNoticeListener mListenerClick;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    TaskProgressEvents mListenerProgress;
    OnAsyncTaskListener mListenerRefresh;
    /**
     * A value of 1 makes every resume start a server refresh instead of only reading the database.
     * It is 0 when the argument is absent.
     */
    int refresh_menu;
    MyApplication app;
    /**
     * Counts the replies since the last UpdateDataTask was created. One refresh starts a single
     * getNotices call, so TOTAL_REFRESH is 1.
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        this.mListenerClick = this;
        this.mListenerRefresh = this;
        this.mListenerProgress = this;
        this.onRefreshListener = this;

        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedinstance) {
        // Inflates the bus stops layout, and loadElements later looks up its rv_bus_stops and
        // swipe_refresh views.
        View v = inflater.inflate(R.layout.fragment_bus_stops, container, false);
        Bundle args = getArguments();
        if (args != null) {
            refresh_menu = args.getInt("refresh", 0);
        }
        // Kept because loadElements runs from onResume, after onCreateView has returned.
        view = v;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("Avisos", null);
        loadElements();
    }

    private void loadElements() {
        rv_notices = (RecyclerView) view.findViewById(R.id.rv_bus_stops);
        rv_notices.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_notices.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_notices.setLayoutManager(llm);

        swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
            // Posted so the spinner is switched on after the current layout pass rather than at
            // once.
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            loadNotices();
        }
    }

    private void loadNotices() {
        ArrayList<Notice> notices = MyApplication.db.getNotices();
        // An empty result shows the no-info view and clears the adapter, so a list from an earlier
        // load does not linger.
        if (notices.size() > 0) {
            Methods.hideNoInfo(context, view);
            rv_notices.setItemAnimator(new FadeInAnimator());
            NoticesAdapter adapter = new NoticesAdapter(context, R.layout.item_list_notices, notices, mListenerClick);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_notices.setAdapter(scaleAdapter);
        } else {
            Methods.showNoInfo(context, view, 1);
            rv_notices.setAdapter(null);
        }
    }

    @Override
    public void clickNotice(String id_notice) {
        // Runs before loadLateralMenu, so the menu is rebuilt after this notice has been updated
        // in the database.
        MyApplication.db.updateNoticesNoLeidos(id_notice);
        MainActivity ma = (MainActivity) getActivity();
        if (ma != null) {
            ma.loadLateralMenu();
            Fragment fragment = new DetailNoticeFragment();
            // This adds notice_id and fragment_back to this fragment's own arguments, or to a new
            // bundle when there are none. The "refresh" value carries over to the detail screen as well.
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putString("notice_id", id_notice);
            args.putString("fragment_back", "notices");
            fragment.setArguments(args);
            ma.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "notice_detail").commitAllowingStateLoss();
        }
    }

    @Override
    public void onRefresh() {
        // A new task is made for each refresh, and creating it resets count_refresh to 0 on the
        // calling thread before any reply is counted.
        new UpdateDataTask().execute();
    }

    private void downLoadNotices() {
        new DataSynchronization(app, mListenerRefresh, "get_notices").getNotices();
    }

    @Override
    public void onTaskFinished(String tn, String result) {
        // Example: one refresh gets one reply and no update is needed, so count_refresh goes from
        // 0 to 1, equals TOTAL_REFRESH, and the list reloads. If an update is required, the dialog
        // is shown instead, the count is not raised and the spinner is left as it is.
        if (!MyApplication.hayQueActualizarApp) {
            count_refresh++;
            if (count_refresh == TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onTaskCompleted() {
        loadNotices();
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void onProgressUpdate(int percent, String tn) {

    }

    /**
     * Only moves the getNotices call off the main thread. It returns null and its onPostExecute
     * adds nothing, because completion arrives through onTaskFinished.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        public UpdateDataTask() {
            count_refresh = 0;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            downLoadNotices();
            return null;
        }
    }
}
