/*
 * Shows emojis from the local database in a paged grid, with swipe-to-refresh. A refresh starts an
 * AsyncTask that asks DataSynchronization for "get_emojis". Results return through onTaskFinished,
 * which counts finished tasks up to TOTAL_REFRESH and then calls onTaskCompleted to reload the
 * pager. Sharing opens ShareFragment when the emoji file is already on external storage. Otherwise
 * the fragment stores the pending share, shows a progress dialog, swaps the saved last-modified
 * value and refreshes. loadEmojis then replays the pending share after the reload. The fragment
 * registers itself for every listener role.
 */
package com.norrato.smartappcity.emojis.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emojis.adapter.PagerEmojiAdapter;
import com.norrato.smartappcity.emojis.listener.EmojisClickListener;
import com.norrato.smartappcity.emojis.models.Emoji;
import com.norrato.smartappcity.general.listener.ConnectionListener;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.io.File;
import java.util.ArrayList;

public class EmojisFragment extends Fragment implements EmojisClickListener, TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener, ConnectionListener {

    private View v;
    private Context c;
    AppCompatActivity activity;
    MyApplication app;

    private ViewPager pager_emojis;

    private SwipeRefreshLayout swipe_refresh;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    private ProgressDialog mProgressDialog;

    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    EmojisClickListener mListenerClick;

    /**
     * count_refresh is reset when an UpdateDataTask is constructed. Since TOTAL_REFRESH is 1, the
     * first finished task completes the refresh.
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 1;

    private String lastFileName; // último archivo de los emojis que se quiere compartir
    private String lastIdEmoji; // último idEmoji de los emojis que se quiere compartir
    /**
     * Holds the real saved last-modified value while a share-triggered sync runs with a replaced
     * one; onTaskCompleted restores it.
     */
    private String lastModified;

    /**
     * Set from the "refresh" argument. When it is 1, loadElements starts a network refresh instead
     * of loading straight from the database.
     */
    int refresh_menu;

    ConnectionListener connectionListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves resources and connection checks. The activity is kept for
        // the dialog, the snackbar and the fragment manager.
        c = getActivity().getApplicationContext();
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        mListenerClick = this;
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
        connectionListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_emojis, container, false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // It defaults to 0 when the key is absent. Without arguments the field stays 0.
            refresh_menu = bundle.getInt("refresh", 0);
        }

        this.v = v;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("Emojis", null);
        // Runs on every resume, so views are looked up again. With refresh_menu at 1, the refresh
        // repeats on each resume.
        loadElements();
    }

    private void loadEmojis() {
        pager_emojis.setVisibility(View.VISIBLE);

        swipe_refresh.setRefreshing(false);
        swipe_refresh.setEnabled(true);
        swipe_refresh.setClickable(false);

        // Always reads from the local database; network data only appears here after a sync has
        // stored it.
        final ArrayList<Emoji> emojis = MyApplication.db.getEmojis();
        // An empty list clears the pager adapter and shows the no-info view instead.
        if (emojis.size() > 0) {
            PagerEmojiAdapter pagerEmojiAdapter = new PagerEmojiAdapter(c, emojis, mListenerClick, connectionListener);
            pager_emojis.setAdapter(pagerEmojiAdapter);
            Methods.hideNoInfo(c, v);
        } else {
            pager_emojis.setAdapter(null);
            Methods.showNoInfo(c, v, 1, false);
        }

        // Clearing first keeps repeated loads from stacking page listeners.
        pager_emojis.clearOnPageChangeListeners();
        pager_emojis.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refresh is enabled only while the pager is idle, so dragging between pages does
                // not start a pull-to-refresh.
                swipe_refresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        //una vez cargados los emojis se comparte el emoji seleccionado
        if (!TextUtils.isEmpty(lastFileName) && !TextUtils.isEmpty(lastIdEmoji)) {
            // When replayed, lastFileName is already a bare file name. The substring in
            // onShareEmoji keeps it whole, so the existence check looks for the same file. If the
            // file is still missing, the nested call stores the pending values again, and the two
            // lines below then discard them.
            onShareEmoji(lastFileName, lastIdEmoji);
            lastFileName = null;
            lastIdEmoji = null;
        }
    }

    private void loadElements() {
        pager_emojis = (ViewPager) v.findViewById(R.id.pager_emojis);

        swipe_refresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // The spinner is set through post, onto the view's message queue, rather than directly.
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        } else {
            loadEmojis();
        }
    }

    @Override
    public void onShareEmoji(final String image_emoji, final String idEmoji) {
        // Uses the same last-'/' naming rule as EmojisAdapter, so both look for the same local
        // file.
        String fileName = image_emoji.substring(image_emoji.lastIndexOf("/") + 1);
        File f = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_EMOJIS + "/" + fileName);
        if (f.exists()) {
            //compartir la picture
            loadShareFragment(image_emoji, idEmoji);
        } else {
            // The pending share is recorded before the connection check, so after a failure it
            // still replays on the next successful loadEmojis.
            lastFileName = fileName; //último archivo que se quiere compartir
            lastIdEmoji = idEmoji; //último idEmoji que se quiere compartir
            //La imagen aún no ha sido descargada al dispositivo
            //mostrar progressDialog y descargar imagenes
            if (Methods.checkConnection(c)) {
                // The dialog is created once and reused on later share attempts.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(activity, 0);
                    mProgressDialog.setTitle(activity.getString(R.string.app_name));
                    mProgressDialog.setMessage(activity.getString(R.string.pd_sharing_emoji));
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.show();
                } else {
                    mProgressDialog.show();
                }

                swipe_refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipe_refresh.setRefreshing(true);
                    }
                });

                // Saves the current value, stores a fixed replacement, then refreshes.
                // onTaskCompleted writes the saved value back.
                lastModified = Methods.getLastModified(c);
                Methods.saveLastModified(c, "1970-12-03%2000:00:00");
                onRefresh();
            } else {
                // Without a connection only a snackbar is shown; the pending share remains stored.
                Methods.showSnackInfo(activity, c.getText(R.string.sb_error).toString());
            }
        }
    }

    private void loadShareFragment(String image_emoji, String idEmoji) {
        FragmentManager fragmentManager;

        fragmentManager = activity.getSupportFragmentManager();
        Fragment newFragment = new ShareFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id_emoji", idEmoji);
        bundle.putString("url_emoji", image_emoji);
        bundle.putString("fragment_back", "emojis");
        newFragment.setArguments(bundle);
        // Replaces the container with ShareFragment. On a replayed share, url_emoji carries the
        // bare file name. commitAllowingStateLoss lets the commit proceed even after state has
        // been saved.
        fragmentManager.beginTransaction().
                replace(R.id.container, newFragment, "share_emojis").
                commitAllowingStateLoss();
    }

    @Override
    public void onRefresh() {
        //Recargar/actualizar los emojis
        new UpdateDataTask().execute();
    }

    /**
     * The constructor resets the finished-task count before the background download starts.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        public UpdateDataTask() {
            count_refresh = 0;
        }

        /**
         * Runs off the UI thread. Results are not returned here; they arrive through
         * onTaskFinished.
         */
        @Override
        protected String doInBackground(Void... unused) {
            //emojis
            downLoadEmojis();

            return null;
        }

        @Override
        protected void onPostExecute(String nothing) {
            super.onPostExecute(nothing);
        }
    }

    private void downLoadEmojis() {
        //se realiza el llamado a la web service
        DataSynchronization dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_emojis");
        dataSynchronization.getEmojis();
    }

    @Override
    public void onTaskFinished(String status, String tag) {
        //aclaración: se verifica si hay que forzar la actualización
        if (!MyApplication.hayQueActualizarApp) {

            count_refresh++;
            if (count_refresh == TOTAL_REFRESH) {
                mListenerProgress.onTaskCompleted();
            }

            // An empty status counts as an error, but it was already counted above, so completion
            // still reloads the list.
            if (TextUtils.isEmpty(status)) { //Algún error
                Methods.showSnackInfo(activity, c.getText(R.string.sb_error).toString());
            }
        } else { //force update
            MyApplication.showDialogForcedUpdateApp(activity, c);
        }
    }

    @Override
    public void onTaskCompleted() {
        //Todas las tareas completadas
        if (!TextUtils.isEmpty(lastModified)) {
            Methods.saveLastModified(c, lastModified);
            lastModified = null;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        // Reloading also replays any pending share, through the check at the end of loadEmojis.
        loadEmojis();
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void onProgressUpdate(int progress, String tag) {
    }

    @Override
    public void onConnectionChange(boolean connect) {
    }

}
