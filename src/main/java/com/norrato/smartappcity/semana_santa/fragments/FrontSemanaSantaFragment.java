/*
 * Shows the Holy Week landing screen: a header image and three counters (live processions,
 * processions, brotherhoods) read from the local database, each tile opening its list only when
 * its count is above zero. onResume runs loadElements, which looks up the views, wires the
 * listeners and calls setNumbers; setNumbers may at once replace this fragment with a map or
 * detail screen when an id_procession argument names a stored procession. Pull-to-refresh, or a
 * "refresh" argument of 1, runs UpdateDataTask, which starts a brotherhood download through
 * DataSynchronization with this fragment as listener. In onTaskFinished a usable response recounts
 * through onTaskCompleted, and a failure shows a snackbar whose retry repeats the download. A
 * one-time tooltip is shown after a delay unless it is already marked as read.
 */
package com.norrato.smartappcity.semana_santa.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

@SuppressWarnings("ConstantConditions")
public class FrontSemanaSantaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnAsyncTaskListener, TaskProgressEvents {

    /**
     * Key under which Methods.readTooltip and Methods.saveTooltip keep whether the front tooltip
     * has been seen.
     */
    private static final String MAIN_PROCESSIONS_FRONT = "TOOLTIP_PROCESSIONS_FRONT";
    private ImageView iv_image;
    private AppCompatActivity activity;
    private Context context;
    private RelativeLayout rl_brotherhoods, rl_processions, rl_live_processions;
    private TextView tv_etiq_live_processions, tv_etiq_processions, tv_etiq_brotherhoods,
            tv_subetiq_live_processions, tv_subetiq_processions, tv_subetiq_brotherhoods;
    private TextView tv_num_live_processions, tv_num_processions, tv_num_brotherhoods;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Procession id taken from the arguments; when it is non-empty and stored, setNumbers leaves
     * this screen for that procession.
     */
    private String idProcession;
    /**
     * Both listener fields point back at this fragment, so refresh and task-completion callbacks
     * come back to its own onRefresh and onTaskCompleted.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private TaskProgressEvents mListenerProgress;

    private View rootView;
    private View tooltip_view;
    /**
     * Prompt currently on screen, or null; it is cleared on dismissal and by canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target;
    private MyApplication app;

    /**
     * A value of 1 makes loadElements start a refresh immediately, as when the screen is opened
     * from the menu to refresh.
     */
    int refresh_menu;
    /**
     * The three counts are filled by setNumbers and gate the tile click handlers: a tile whose
     * count is 0 does nothing when tapped.
     */
    int numLive;
    int numProcess;
    int numBrotherhoods;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application context is used for resources, Picasso and tooltip flags, so those calls do
        // not hold on to the activity.
        this.context = getActivity().getApplicationContext();
        this.activity = (AppCompatActivity) getActivity();

        this.app = (MyApplication) activity.getApplication();

        this.onRefreshListener = this;
        this.mListenerProgress = this;

        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_front_semana_santa, container, false);

        Bundle args = getArguments();
        if (args != null) {
            this.refresh_menu = args.getInt("refresh", 0);
            this.idProcession = args.getString("id_procession", null);
            // Clearing the key in the Bundle itself means a later onCreateView on the same
            // arguments reads null and does not redirect again, while the field keeps the id for
            // this instance.
            args.putString("id_procession", null);
        }

        rootView = view;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("SemanaSanta", null);

        // Runs on every resume, so view lookups, listeners, counters and the possible redirect are
        // all repeated each time the fragment comes back to the front.
        loadElements();
    }

    @Override
    public void onPause() {
        // The prompt is finished before pausing so no tooltip stays attached to a screen that is
        // leaving.
        canDestroyTooltip(true);

        super.onPause();
    }

    /**
     * With destroy false the prompt is dismissed, with true it is finished; either way the
     * reference is dropped, and the result tells the caller whether a prompt was open.
     */
    public boolean canDestroyTooltip(boolean destroy) {
        if (target != null) {
            if (!destroy) {
                target.dismiss();
            } else {
                target.finish();
            }
            target = null;
            return true;
        }

        return false;
    }

    private void loadElements() {
        iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
        tooltip_view = rootView.findViewById(R.id.tooltip_view);

        tv_num_live_processions = (TextView) rootView.findViewById(R.id.tv_num_live_processions);
        tv_etiq_live_processions = (TextView) rootView.findViewById(R.id.tv_etiq_live_processions);
        tv_subetiq_live_processions = (TextView) rootView.findViewById(R.id.tv_subetiq_live_processions);

        tv_num_processions = (TextView) rootView.findViewById(R.id.tv_num_processions);
        tv_etiq_processions = (TextView) rootView.findViewById(R.id.tv_etiq_processions);
        tv_subetiq_processions = (TextView) rootView.findViewById(R.id.tv_subetiq_processions);

        tv_num_brotherhoods = (TextView) rootView.findViewById(R.id.tv_num_brotherhoods);
        tv_etiq_brotherhoods = (TextView) rootView.findViewById(R.id.tv_etiq_brotherhoods);
        tv_subetiq_brotherhoods = (TextView) rootView.findViewById(R.id.tv_subetiq_brotherhoods);

        rl_live_processions = (RelativeLayout) rootView.findViewById(R.id.rl_live_processions);
        rl_processions = (RelativeLayout) rootView.findViewById(R.id.rl_processions);

        rl_brotherhoods = (RelativeLayout) rootView.findViewById(R.id.rl_brotherhoods);

        tv_num_live_processions.setTypeface(MyApplication.font_num_light);
        tv_num_processions.setTypeface(MyApplication.font_num_light);
        tv_num_brotherhoods.setTypeface(MyApplication.font_num_light);

        tv_etiq_live_processions.setTypeface(MyApplication.font_regular);
        tv_etiq_processions.setTypeface(MyApplication.font_regular);
        tv_etiq_brotherhoods.setTypeface(MyApplication.font_regular);

        tv_subetiq_live_processions.setTypeface(MyApplication.font_regular);
        // The subtitle is the resource text plus a space and Methods.getYear(), e.g. the text
        // followed by " " and the current year.
        tv_subetiq_processions.setText(context.getResources().getString(R.string.front_semana_santa_processions_second_text) + " " + Methods.getYear());
        tv_subetiq_processions.setTypeface(MyApplication.font_regular);
        tv_subetiq_brotherhoods.setTypeface(MyApplication.font_regular);

        rl_live_processions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numLive > 0) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "live_processions";
                    // The current toolbar title is stored as the back name before the list
                    // replaces this fragment.
                    MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                    Methods.sendStatistics("SemanaSantaProcesiones", null);

                    // true asks ProcessionsFragment for the live list; the processions tile passes
                    // false for the full list.
                    ProcessionsFragment processionsFragment = ProcessionsFragment.newInstance(true);
                    // commitAllowingStateLoss lets the replace go through even if the activity has
                    // already saved its state.
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, processionsFragment, "processions")
                            .commitAllowingStateLoss();
                }
            }
        });

        rl_processions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numProcess > 0) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "processions";
                    MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                    Methods.sendStatistics("SemanaSantaProcesiones", null);

                    ProcessionsFragment processionsFragment = ProcessionsFragment.newInstance(false);
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, processionsFragment, "processions")
                            .commitAllowingStateLoss();
                }
            }
        });

        rl_brotherhoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numBrotherhoods > 0) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "brotherhoods";
                    MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                    Methods.sendStatistics("SemanaSantaHermandades", null);

                    BrotherhoodsFragment brotherhoodsFragment = BrotherhoodsFragment.newInstance(false);
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, brotherhoodsFragment, "brotherhoods")
                            .commitAllowingStateLoss();
                }
            }
        });

        // The header image URL comes from the "ImageHolyWeek" setting; a missing or empty value,
        // or a Picasso load error, falls back to the bundled ph_semana_santa drawable.
        Setting img_header = MyApplication.db.getSettingByKeyName("ImageHolyWeek");
        if (img_header != null && img_header.value != null && !img_header.value.equalsIgnoreCase("")) {
            Picasso.with(context).load(img_header.value).fit().placeholder(R.color.colorPrimary).centerCrop().into(iv_image, new Callback() {
                @Override
                public void onSuccess() {
                    System.out.println("CARGADA");
                }

                @Override
                public void onError() {
                    iv_image.setImageResource(R.drawable.ph_semana_santa);
                }
            });
        } else {
            iv_image.setImageResource(R.drawable.ph_semana_santa);
        }

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // Counters are filled before any refresh so the screen shows stored numbers at once; this
        // call may also navigate away.
        setNumbers();

        // The refresh is started in code, so the spinner is turned on by hand; posting it delays
        // setRefreshing until the layout has run.
        if (refresh_menu == 1) { //Refresh from menu
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        }
    }

    /**
     * Reads the three counts from the database, shows them, then handles a pending procession id:
     * a live procession that has started opens its map, and any other stored procession opens its
     * detail screen.
     */
    private void setNumbers() {
        numLive = MyApplication.db.getProcessionSize(true);
        numProcess = MyApplication.db.getProcessionSize(false);
        numBrotherhoods = MyApplication.db.getBrotherhoodSize();

        tv_num_live_processions.setText(String.valueOf(numLive));
        tv_num_processions.setText(String.valueOf(numProcess));
        tv_num_brotherhoods.setText(String.valueOf(numBrotherhoods));

        if (!TextUtils.isEmpty(idProcession) && MyApplication.db.existeProcession(idProcession)) {
            Procession process = MyApplication.db.getProcessionById(idProcession);
            if (process != null) {
                if (process.live && Procession.isStarted(process)) {
                    IndividualMapFragment individualMapFragment = new IndividualMapFragment();
                    Bundle args = getArguments();
                    // This is this fragment's own arguments Bundle, so resetting refresh to 0 also
                    // stops a later load of this screen from auto-refreshing.
                    args.putInt("refresh", 0);

                    // The fragment checked here was just built and never added, so it is not
                    // visible and the map is always opened.
                    if (!individualMapFragment.isVisible()) {
                        args.putString("type_element", "type_procession");
                        args.putString("id_element", process.id);
                        args.putString("id_procession", process.id);
                        MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
                        IndividualMapFragment map = new IndividualMapFragment();
                        map.setArguments(args);
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, map, "individual_map")
                                .commitAllowingStateLoss();
                    }
                } else {
                    DetailProcessionFragment detailProcessionFragment = new DetailProcessionFragment();

                    Bundle args = getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putInt("refresh", 0);
                    args.putString("id_procession", process.id);
                    // The detail screen receives the procession id under both keys.
                    args.putString("id_procession_position_list", process.id);
                    detailProcessionFragment.setArguments(args);

                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, detailProcessionFragment, "detail_procession")
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Called from outside this class; the delayed prompt is scheduled only when the tooltip is not
     * yet marked as read.
     */
    public void initTooltip() {
        if (!Methods.readTooltip(activity.getApplicationContext(), MAIN_PROCESSIONS_FRONT)) {
            loadSemanaSantaTooltip(tooltip_view);
        }
    }

    /**
     * The Timer fires once after ToolTipHelper.TOOLTIP_DELAY on a background thread, cancels
     * itself and moves to the UI thread, where the read flag and getContext are checked again
     * because the fragment may have been detached or the tooltip seen during the delay.
     */
    private void loadSemanaSantaTooltip(final View tooltipView) {
        if (activity != null && activity instanceof MainActivity) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() != null && !Methods.readTooltip(activity.getApplicationContext(), MAIN_PROCESSIONS_FRONT)) {
                                MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity,
                                        tooltipView,
                                        activity.getString(R.string.tooltip_routes_front_main_text),
                                        activity.getString(R.string.tooltip_routes_front_secondary_text),
                                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                // 6: prompt dismissed, remember it as seen
                                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                    // Dropping the reference keeps canDestroyTooltip
                                                    // from acting on a prompt that is already closed.
                                                    target = null;
                                                    Methods.saveTooltip(context, MAIN_PROCESSIONS_FRONT, true);
                                                }
                                            }
                                        });
                                builder.setIcon(R.drawable.ic_paseos_saludables);
                                builder.setIconDrawableColourFilter(context.getResources().getColor(android.R.color.white));
                                // The shown prompt is kept so onPause can close it through
                                // canDestroyTooltip.
                                target = builder.show();
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe listener starts UpdateDataTask; the result arrives later in onTaskFinished,
        // not in the task's onPostExecute.
        new UpdateDataTask().execute();
    }

    @Override
    public void onTaskFinished(String response, String operation) {
        // A pending forced app update takes priority: the update dialog is shown and the response
        // is not looked at.
        if (!MyApplication.hayQueActualizarApp) {
            // Success needs both a non-empty response and a live connection; otherwise the error
            // snackbar is shown.
            if (!TextUtils.isEmpty(response) && Methods.checkConnection(context)) {
                // mListenerProgress is this fragment, so this recounts through setNumbers before
                // the spinner stops.
                mListenerProgress.onTaskCompleted();
                swipe_refresh.setRefreshing(false);
            } else {
                showSnackBarError();
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    private void showSnackBarError() {
        // The snackbar stays until acted on; its retry calls downloadBrotherhoodsFullData
        // directly, without UpdateDataTask or the spinner, which is stopped here first.
        Snackbar snackbar = Snackbar.make((CoordinatorLayout) activity.findViewById(R.id.cl_coordinator), context.getResources().getText(R.string.sb_error), Snackbar.LENGTH_INDEFINITE)
                .setAction(context.getResources().getText(R.string.reintentar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadBrotherhoodsFullData();
                    }
                });
        swipe_refresh.setRefreshing(false);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        // The snackbar's inner text and action views are found by the support library's ids to
        // restyle their colours and fonts.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
        textView.setTypeface(MyApplication.font_light);
        TextView actionView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_action);
        actionView.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
        actionView.setTypeface(MyApplication.font_regular);
        snackbar.show();
    }

    /**
     * Progress reports are ignored; only completion triggers a recount.
     */
    @Override
    public void onProgressUpdate(int percent, String message) {
    }

    @Override
    public void onTaskCompleted() {
        setNumbers();
    }

    /**
     * Starts the brotherhood download with this fragment as listener; the "get_brotherhoods"
     * operation name is passed along, but onTaskFinished does not branch on it.
     */
    private void downloadBrotherhoodsFullData() {
        String operation = "get_brotherhoods";
        DataSynchronization dataSynchronization = new DataSynchronization(app, this, operation);
        dataSynchronization.getBrotherhoods();
    }

    /**
     * Only moves the download call onto AsyncTask's worker thread: doInBackground returns null and
     * onPostExecute adds nothing, so results come back through the listener callbacks.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        public UpdateDataTask() {

        }

        @Override
        protected String doInBackground(Void... params) {
            downloadBrotherhoodsFullData();
            return null;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
        }
    }
}
