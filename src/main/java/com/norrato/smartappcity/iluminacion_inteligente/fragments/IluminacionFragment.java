/*
 * Shows the smart-lighting sensor screen: camera and radar detection counts, the time of the last
 * radar count and a list of lamps. onCreate keeps the activity and the application context.
 * onCreateView inflates the layout, binds every view in loadElements and then calls onRefresh,
 * which starts a download through DataSynchronization with this fragment as its listener.
 * onTaskFinished then shows a forced-update dialog, an error snackbar with a retry action, or
 * calls loadData, which reads the shared MyApplication.intelligentSensor rather than any value
 * passed in. loadElements also schedules a one-time tooltip, and canDestroyTooltip lets the host
 * close it.
 */
package com.norrato.smartappcity.iluminacion_inteligente.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.iluminacion_inteligente.adapters.LuminariasAdapter;
import com.norrato.smartappcity.iluminacion_inteligente.model.IntelligentSensor;
import com.norrato.smartappcity.iluminacion_inteligente.model.Luminaria;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class IluminacionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnAsyncTaskListener {

    /**
     * Application context taken in onCreate and used for resources and display metrics, so it must
     * be set before onCreateView runs.
     */
    private Context context;
    private AppCompatActivity activity;
    private View rootView;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * The prompt currently on screen, or null; it is set when the tooltip is shown and cleared
     * when it is dismissed or closed through canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target;
    private Snackbar snackbar;
    private CoordinatorLayout cl_coordinator;
    private RecyclerView rv_luminarias;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipe_refresh;
    private NestedScrollView sv_main;
    private TextView tv_etiq_detec, tv_num_detec, tv_etiq_detec_radar, tv_num_detec_radar, tv_hora_detec_radar, tv_hora_detec,
            tv_traffic_cams, tv_radars, tv_etiq_luminarias, tv_etiq_intensidad, tv_etiq_corriente;
    private CardView cv_cabecera;
    private LinearLayout ll_radars, ll_traffic_cams, ll_luminarias;
    private View tooltip_view;

    public IluminacionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        activity = ((AppCompatActivity) getActivity());
        // Held as a field so that loadElements can register this fragment on the
        // SwipeRefreshLayout.
        onRefreshListener = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_iluminacion, container, false);

        // Inicialización de variables
        getArguments();
        // Stored before loadElements runs, because loadElements finds every view through rootView.
        this.rootView = view;

        // loadElements must run before onRefresh, since onRefresh switches on the swipe_refresh
        // spinner and would fail while that field is still null.
        loadElements();
        onRefresh();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("Iluminacion", null);

        // sv_main is null until onCreateView has run; once it is set, each resume puts the page
        // back at the top.
        if(sv_main != null)
            sv_main.scrollTo(0, 0);
    }

    private void loadElements(){

        sv_main = (NestedScrollView) rootView.findViewById(R.id.sv_main);
        cv_cabecera = (CardView) rootView.findViewById(R.id.cv_cabecera);
        tooltip_view = rootView.findViewById(R.id.tooltip_view);

        // Seteamos el alto de la cabecera en funcion del ancho de la pantalla
        int screen_width = context.getResources().getDisplayMetrics().widthPixels;
        // The header height is half the screen width, so a screen 1080 px wide gives a 540 px
        // header.
        cv_cabecera.getLayoutParams().height = (screen_width) / 2;

        tv_traffic_cams = (TextView) rootView.findViewById(R.id.tv_traffic_cams);
        tv_num_detec = (TextView) rootView.findViewById(R.id.tv_num_detec);
        tv_etiq_detec = (TextView) rootView.findViewById(R.id.tv_etiq_detec);
        tv_radars = (TextView) rootView.findViewById(R.id.tv_radars);
        tv_num_detec_radar = (TextView) rootView.findViewById(R.id.tv_num_detec_radar);
        tv_etiq_detec_radar = (TextView) rootView.findViewById(R.id.tv_etiq_detec_radar);
        tv_hora_detec_radar = (TextView) rootView.findViewById(R.id.tv_hora_detec_radar);
        tv_hora_detec = (TextView) rootView.findViewById(R.id.tv_hora_detec);
        tv_etiq_luminarias = (TextView) rootView.findViewById(R.id.tv_etiq_luminarias);
        tv_etiq_intensidad = (TextView) rootView.findViewById(R.id.tv_etiq_intensidad);
        tv_etiq_corriente = (TextView) rootView.findViewById(R.id.tv_etiq_corriente);

        // Layout Luminarias
        ll_luminarias = (LinearLayout) rootView.findViewById(R.id.ll_luminarias);

        ll_radars = (LinearLayout) rootView.findViewById(R.id.ll_radars);
        ll_radars.getBackground().setLevel(9100);

        ll_traffic_cams = (LinearLayout) rootView.findViewById(R.id.ll_traffic_cams);
        ll_traffic_cams.getBackground().setLevel(9100);

        // Set fonts
        tv_traffic_cams.setTypeface(MyApplication.font_num_light);
        tv_radars.setTypeface(MyApplication.font_num_light);
        tv_num_detec.setTypeface(MyApplication.font_num_regular);
        tv_etiq_detec.setTypeface(MyApplication.font_light);
        tv_hora_detec_radar.setTypeface(MyApplication.font_num_light);
        tv_hora_detec.setTypeface(MyApplication.font_num_light);
        tv_num_detec_radar.setTypeface(MyApplication.font_num_regular);
        tv_etiq_detec_radar.setTypeface(MyApplication.font_light);
        tv_etiq_luminarias.setTypeface(MyApplication.font_num_light);
        tv_etiq_intensidad.setTypeface(MyApplication.font_num_light);
        tv_etiq_corriente.setTypeface(MyApplication.font_num_light);

        // Recycler View
        rv_luminarias = (RecyclerView) rootView.findViewById(R.id.rv_luminarias);
        rv_luminarias.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_luminarias.setLayoutManager(layoutManager);
        // With nested scrolling off, the outer NestedScrollView scrolls the list together with the
        // header instead of the list scrolling on its own.
        rv_luminarias.setNestedScrollingEnabled(false);

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // Tooltip
        initTooltip();
    }

    private void loadData(){

        // Nothing is drawn while no sensor data is stored; onTaskFinished only calls this after
        // checking the same field.
        if(MyApplication.intelligentSensor != null){

            // Numero de detecciones (como seccion general, a modo de imagen)
            animateTextView(0f, Float.valueOf(MyApplication.intelligentSensor.getCurrentCameraCount()), tv_num_detec);
            // Numero de detecciones del radar (como seccion detallada, a modo lista)
            animateTextView(0f, Float.valueOf(MyApplication.intelligentSensor.getCurrentRadarCount()), tv_num_detec_radar);
            // Hora de la detecciones del radar (tanto en la seccion general, como en la detallada)
            tv_hora_detec.setText(IntelligentSensor.getTimeFormatted(MyApplication.intelligentSensor.getCurrentRadarCountDate(), context));
            // The same radar time is formatted into both the header and the detailed section.
            tv_hora_detec_radar.setText(IntelligentSensor.getTimeFormatted(MyApplication.intelligentSensor.getCurrentRadarCountDate(), context));

            // Tambien cargamos el rv
            ArrayList<Luminaria> luminarias = MyApplication.intelligentSensor.getIlluminations();

            // An empty list hides the whole lamp section, legend included, instead of showing an
            // empty list.
            if(luminarias.size() > 0){

                ll_luminarias.setVisibility(View.VISIBLE);

                // Mostraremos la leyenda de Luminarias
                rv_luminarias.setItemAnimator(new FadeInAnimator());
                LuminariasAdapter adapter = new LuminariasAdapter(context, R.layout.item_list_luminarias, luminarias);
                AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
                // The lamp adapter is wrapped twice, so each row fades in and scales in at once.
                // setFirstOnly(true) limits the animation to the first time a position appears,
                // not every time it scrolls back into view.
                ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                scaleInAnimationAdapter.setFirstOnly(true);
                scaleInAnimationAdapter.setInterpolator(new OvershootInterpolator());
                scaleInAnimationAdapter.notifyDataSetChanged();
                rv_luminarias.setAdapter(scaleInAnimationAdapter);
            }else{ // No hay luminarias

                // Detaching the adapter drops rows left over from an earlier refresh that had
                // lamps.
                rv_luminarias.setAdapter(null);
                ll_luminarias.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {

        // Cargamos datos
        donwloadSensorsInfo();
        // This also turns the spinner on for the first load from onCreateView, where no swipe
        // started it; onTaskFinished turns it off.
        swipe_refresh.setRefreshing(true);
    }

    private void donwloadSensorsInfo(){
        // A new DataSynchronization is built for each request, with this fragment as the listener
        // whose onTaskFinished receives the result; the string tags the request.
        DataSynchronization d = new DataSynchronization((MyApplication) activity.getApplicationContext(), this, "get_illumination_sensors");
        d.getIntelligentSensors();
    }

    @Override
    public void onTaskFinished(String fragment_to_go, String msg_error) {

        // Comprobamos si deberemos actualizar forzosamente la app
        if(!MyApplication.hayQueActualizarApp){

            // Success is judged only by whether MyApplication.intelligentSensor holds data, not by
            // the two parameters.
            swipe_refresh.setRefreshing(false);

            // Error
            if(MyApplication.intelligentSensor == null){

                cl_coordinator = (CoordinatorLayout) activity.findViewById(R.id.cl_coordinator);
                // The snackbar stays until dismissed, because LENGTH_INDEFINITE has no timeout.
                // Its action repeats the download without turning the spinner back on.
                snackbar = Snackbar
                        .make(cl_coordinator, context.getResources().getText(R.string.sb_error), Snackbar.LENGTH_INDEFINITE)
                        .setAction(context.getResources().getText(R.string.reintentar), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                donwloadSensorsInfo();
                            }
                        });

                // Ocultamos el progress bar que por defecto se muestra al realizar la busqueda
                swipe_refresh.setRefreshing(false);

                // Change snackbar text color
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                // The text and action views are found by the design library's own ids, so this
                // styling depends on those ids existing in the snackbar layout.
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                textView.setTypeface(MyApplication.font_light);
                TextView action = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_action);
                action.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
                action.setTypeface(MyApplication.font_regular);
                snackbar.show();

            }else{ // Cargado correctamente

                loadData();
            }
        }else{ // Actualizamos forzosamente la app

            // In this branch the spinner is never stopped and no data is loaded; only the update
            // dialog is shown.
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onProgressUpdate(int progress, String msg_progress) {

    }

    /**
     * Method for animating textview integers
     *
     * @param initialValue
     * @param finalValue
     * @param textview
     */
    public void animateTextView(float initialValue, final float finalValue, final TextView textview) {
        // Animates from initialValue to finalValue over 2.5 seconds. The decelerate factor of 3
        // makes the number rise quickly and then slow sharply near the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(initialValue, finalValue);
        valueAnimator.setDuration(2500);
        valueAnimator.setInterpolator(new DecelerateInterpolator(3f));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
                DecimalFormat df = new DecimalFormat("#", symbols);
                // The pattern # shows no decimals and rounds with DecimalFormat's default
                // half-even mode, so an animated 12.5 shows as 12 and 12.6 as 13. Digits use the
                // default locale's symbols.
                textview.setText(df.format(valueAnimator.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    /**
     * Metodo que inicializa el tooltip
     */
    public void initTooltip() {

        // The tooltip is scheduled only inside MainActivity; under any other activity none is
        // shown.
        if (activity != null && activity instanceof MainActivity) {
            final Timer timer = new Timer();
            // The task runs on the Timer's own thread after ToolTipHelper.TOOLTIP_DELAY
            // milliseconds.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // One-shot task: let the Timer's thread end once this run completes.
                    timer.cancel();
                    // View work is posted to the UI thread because the timer thread cannot touch
                    // views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // getContext() is null once the fragment is detached, so if the delay
                            // outlasts the screen, nothing is shown.
                            if (getContext() != null) {
                                // The saved flag makes this a one-time tooltip; it is only written
                                // as true when the prompt reaches STATE_DISMISSED.
                                final boolean already_showed_tooltip = Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_INTELLIGENT_SENSORS");

                                if (!already_showed_tooltip) {

                                    // show tooltip
                                    MaterialTapTargetPrompt.Builder tap_full = ToolTipHelper.generateNewTooltip(activity, tooltip_view, activity.getString(R.string.tooltip_intelligent_sensors_main_text),
                                            activity.getString(R.string.tooltip_intelligent_sensors_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                @Override
                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                    // Tooltip cerrado
                                                    if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                        // Clearing target here keeps canDestroyTooltip from
                                                        // acting on a prompt that is already gone.
                                                        target = null;
                                                        Methods.saveTooltip(activity.getApplicationContext(), "TOOLTIP_INTELLIGENT_SENSORS", true);
                                                    }
                                                }
                                            }
                                    );

                                    tap_full.setIcon(R.drawable.ic_iluminacion_inteligente);
                                    tap_full.setIconDrawableColourFilter(context.getResources().getColor(android.R.color.white));

                                    // Keeping the shown prompt lets canDestroyTooltip close it
                                    // later.
                                    target = tap_full.show();
                                }
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    /**
     * Cierra el tooltip si esta visible e indica si habia alguno
     */
    public boolean canDestroyTooltip(boolean finish){
        // Returns true only when a prompt was being tracked and has now been closed, so a caller
        // can treat the action as handled; false means nothing was open.
        boolean canBack = false;

        if(target != null){

            // The finish flag chooses between the prompt's finish() and dismiss(). Either way,
            // target is cleared here at once rather than waiting for the state listener.
            if(!finish)
                target.dismiss();
            else
                target.finish();
            
            target = null;
            canBack = true;
        }

        return canBack;
    }
}
