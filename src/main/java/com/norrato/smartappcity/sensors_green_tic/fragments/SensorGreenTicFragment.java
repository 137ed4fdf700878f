/*
 * Shows one screen of green sensor readings: the current, minimum and maximum sound level with
 * their times, four air measures with their units, and a line chart of sound level by hour. All
 * values come from the shared static MyApplication.sensorGreenTic. onCreateView binds the views
 * and draws whatever that object already holds, then starts a DataSynchronization download with
 * this fragment as listener. onTaskFinished then redraws through loadData, shows a retry Snackbar
 * when the shared object is null, or shows a forced update dialog. Swipe-to-refresh and the
 * Snackbar action both restart the same download, and a one-time tooltip on the current sound
 * value is scheduled after a delay and removed on pause.
 */
package com.norrato.smartappcity.sensors_green_tic.fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.sensors_green_tic.model.SensorDataChart;
import com.norrato.smartappcity.sensors_green_tic.model.SensorGreenTic;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Implements OnAsyncTaskListener so that the DataSynchronization started in donwloadSensorsInfo
 * can report back through onTaskFinished and onProgressUpdate.
 */
public class SensorGreenTicFragment extends Fragment implements OnAsyncTaskListener {

    /**
     * App context, for general purposes.
     */
    private Context context;
    /**
     * Host activity cast once in onCreate, so the host must be an AppCompatActivity or that cast
     * throws. It is used for strings, runOnUiThread, the coordinator lookup and the application
     * object.
     */
    private AppCompatActivity activity;

    /**
     * Inflated layout that loadElements searches for every view, so it must be assigned before
     * loadElements runs.
     */
    private View rootView;
    // Chart:
    private LineChart lineChart;
    /**
     * Looked up on the activity rather than on rootView, and only when the error Snackbar needs an
     * anchor.
     */
    private CoordinatorLayout cl_coordinator;
    private ScrollView sv_main;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    // Labels:
    private TextView tv_sensors_title;
    private TextView tv_current_dbs;
    private TextView tv_current_dbs_time;
    private TextView tv_current_dbs_unit;
    private TextView tv_min_dbs_value;
    private TextView tv_min_dbs_value_unit;
    private TextView tv_min_dbs_text;
    private TextView tv_min_dbs_text_time;
    private TextView tv_max_dbs_value;
    private TextView tv_max_dbs_value_unit;
    private TextView tv_max_dbs_text;
    private TextView tv_max_dbs_text_time;
    private TextView tv_day_sound_text;
    private TextView tv_sound_level_title;
    private ImageView iv_place_image;
    private RelativeLayout rv_min_dbs;
    private RelativeLayout rl_circleData;
    private TextView tv_particles_title;
    private TextView tv_particles_value;
    private TextView tv_particles_unit;
    private TextView tv_sulfure_oxide_title;
    private TextView tv_sulfure_oxide_value;
    private TextView tv_sulfure_oxide_unit;
    private TextView tv_nitrogen_oxide_title;
    private TextView tv_nitrogen_oxide_value;
    private TextView tv_nitrogen_oxide_unit;
    private TextView tv_ozone_title;
    private TextView tv_ozone_value;
    private TextView tv_ozone_unit;
    // Snackbar error load records:
    private Snackbar snackbar;
    /**
     * Tooltip prompt currently on screen, or null. It is set in loadSoundTooltip and cleared both
     * by the prompt's dismiss listener and by canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, so later resource and
        // preference calls do not hold the activity itself. getActivity() is non-null here because
        // onCreate runs after the fragment is attached.
        this.context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view must be inflated and loadElements must bind the fields before loadData touches
        // them. loadData shows the cached MyApplication.sensorGreenTic at once, before the download
        // starts: a failed download sets that field to null from its own thread, which must not
        // happen while loadData reads it. onTaskFinished then calls loadData again with fresh data.
        rootView = inflater.inflate(R.layout.fragment_sensors_green_tic, container, false);
        loadElements();
        loadData();
        donwloadSensorsInfo();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is reported again, not only the
        // first visit.
        Methods.sendStatistics("Sensores", null);
    }

    /**
     * Binds every view, assigns fonts, wires the refresh gesture and schedules the tooltip.
     * loadData relies on all of these fields being set first.
     */
    private void loadElements() {
        iv_place_image = (ImageView) rootView.findViewById(R.id.iv_bg_image);
        lineChart = (LineChart) rootView.findViewById(R.id.sensors_chart);
        sv_main = rootView.findViewById(R.id.sv_main);
        rl_circleData = (RelativeLayout) rootView.findViewById(R.id.rl_circleData);
        rv_min_dbs = rootView.findViewById(R.id.rv_min_dbs);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        // A pull only starts a new download. The spinner is switched off later, in loadData on
        // success or in the error branch of onTaskFinished.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                donwloadSensorsInfo();
            }
        });

        tv_current_dbs = (TextView) rootView.findViewById(R.id.tv_current_dbs);
        tv_min_dbs_value = (TextView) rootView.findViewById(R.id.tv_min_dbs_value);
        tv_max_dbs_value = (TextView) rootView.findViewById(R.id.tv_max_dbs_value);
        tv_sound_level_title = (TextView) rootView.findViewById(R.id.tv_sound_level_title);
        tv_current_dbs_time = (TextView) rootView.findViewById(R.id.tv_current_dbs_time);
        tv_current_dbs_unit = (TextView) rootView.findViewById(R.id.tv_current_dbs_unit);
        tv_min_dbs_value_unit = (TextView) rootView.findViewById(R.id.tv_min_dbs_value_unit);
        tv_min_dbs_text = (TextView) rootView.findViewById(R.id.tv_min_dbs_text);
        tv_min_dbs_text_time = (TextView) rootView.findViewById(R.id.tv_min_dbs_text_time);
        tv_max_dbs_value_unit = (TextView) rootView.findViewById(R.id.tv_max_dbs_value_unit);
        tv_max_dbs_text = (TextView) rootView.findViewById(R.id.tv_max_dbs_text);
        tv_max_dbs_text_time = (TextView) rootView.findViewById(R.id.tv_max_dbs_text_time);
        tv_day_sound_text = (TextView) rootView.findViewById(R.id.tv_day_sound_text);
        tv_sensors_title = (TextView) rootView.findViewById(R.id.tv_sensors_title);
        tv_particles_title = (TextView) rootView.findViewById(R.id.tv_particles_title);
        tv_particles_value = (TextView) rootView.findViewById(R.id.tv_particles_value);
        tv_particles_unit = (TextView) rootView.findViewById(R.id.tv_particles_unit);
        tv_sulfure_oxide_title = (TextView) rootView.findViewById(R.id.tv_sulfure_oxide_title);
        tv_sulfure_oxide_value = (TextView) rootView.findViewById(R.id.tv_sulfure_oxide_value);
        tv_sulfure_oxide_unit = (TextView) rootView.findViewById(R.id.tv_sulfure_oxide_unit);
        tv_nitrogen_oxide_title = (TextView) rootView.findViewById(R.id.tv_nitrogen_oxide_title);
        tv_nitrogen_oxide_value = (TextView) rootView.findViewById(R.id.tv_nitrogen_oxide_value);
        tv_nitrogen_oxide_unit = (TextView) rootView.findViewById(R.id.tv_nitrogen_oxide_unit);
        tv_ozone_title = (TextView) rootView.findViewById(R.id.tv_ozone_title);
        tv_ozone_value = (TextView) rootView.findViewById(R.id.tv_ozone_value);
        tv_ozone_unit = (TextView) rootView.findViewById(R.id.tv_ozone_unit);

        // Digit-showing views get the numeric fonts and labels get the text fonts, all held as
        // statics on MyApplication.
        tv_current_dbs.setTypeface(MyApplication.font_num_light);
        tv_min_dbs_value.setTypeface(MyApplication.font_num_light);
        tv_max_dbs_value.setTypeface(MyApplication.font_num_light);
        tv_sound_level_title.setTypeface(MyApplication.font_regular);
        tv_current_dbs_time.setTypeface(MyApplication.font_num_regular);
        tv_current_dbs_unit.setTypeface(MyApplication.font_regular);
        tv_min_dbs_value_unit.setTypeface(MyApplication.font_num_light);
        tv_min_dbs_text.setTypeface(MyApplication.font_light);
        tv_min_dbs_text_time.setTypeface(MyApplication.font_num_light);
        tv_max_dbs_value_unit.setTypeface(MyApplication.font_num_light);
        tv_max_dbs_text.setTypeface(MyApplication.font_light);
        tv_max_dbs_text_time.setTypeface(MyApplication.font_num_light);
        tv_day_sound_text.setTypeface(MyApplication.font_regular);
        tv_sensors_title.setTypeface(MyApplication.font_regular);
        tv_particles_title.setTypeface(MyApplication.font_light);
        tv_particles_value.setTypeface(MyApplication.font_num_light);
        tv_particles_unit.setTypeface(MyApplication.font_light);
        tv_sulfure_oxide_title.setTypeface(MyApplication.font_light);
        tv_sulfure_oxide_value.setTypeface(MyApplication.font_num_light);
        tv_sulfure_oxide_unit.setTypeface(MyApplication.font_light);
        tv_nitrogen_oxide_title.setTypeface(MyApplication.font_light);
        tv_nitrogen_oxide_value.setTypeface(MyApplication.font_num_light);
        tv_nitrogen_oxide_unit.setTypeface(MyApplication.font_light);
        tv_ozone_title.setTypeface(MyApplication.font_light);
        tv_ozone_value.setTypeface(MyApplication.font_num_light);
        tv_ozone_unit.setTypeface(MyApplication.font_light);

        // Called last because the tooltip is anchored to tv_current_dbs, which must already be
        // bound.
        initTooltip();
    }

    /**
     * Método que carga la información de los sensores y la muestra.
     */
    private void loadData() {
        // loadData is also the success path after a refresh, so it is where the spinner started by
        // a pull is stopped.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;

        // Integer division happens before the multiply, so the height is two thirds of the screen
        // width rounded down in steps of two. For example, width 1080 gives 360*2 = 720, and width
        // 1000 gives 333*2 = 666 rather than 667.
        int height = (width / 3) * 2;
        iv_place_image.getLayoutParams().height = height;
        // The image and the chart get the same height, so the two areas match.
        lineChart.getLayoutParams().height = height;

        // Cargamos la gráfica:
        List<Entry> entryList = loadChartData(MyApplication.sensorGreenTic);
        // Runs even when the list is empty, so the chart still gets its axes and no-data text.
        configureChart(entryList);

        // Cargamos los datos:
        if (MyApplication.sensorGreenTic != null) {
            // The three sound values are strings parsed with Float.valueOf, so each must be a
            // numeric string; null or non-numeric text throws here. Each count-up animation starts
            // from 0.
            animateTextView(0, Float.valueOf(MyApplication.sensorGreenTic.getCurrentSound()), tv_current_dbs);
            animateTextView(0, Float.valueOf(MyApplication.sensorGreenTic.getMinSound()), tv_min_dbs_value);
            animateTextView(0, Float.valueOf(MyApplication.sensorGreenTic.getMaxSound()), tv_max_dbs_value);
            // A null or empty measure shows "0.00" and a null or empty unit shows nothing, so a
            // missing reading never leaves stale text.
            tv_particles_value.setText((!TextUtils.isEmpty(MyApplication.sensorGreenTic.getParticles()) ? MyApplication.sensorGreenTic.getParticles() : "0.00"));
            tv_sulfure_oxide_value.setText((!TextUtils.isEmpty(MyApplication.sensorGreenTic.getSulfureOxide()) ? MyApplication.sensorGreenTic.getSulfureOxide() : "0.00"));
            tv_nitrogen_oxide_value.setText((!TextUtils.isEmpty(MyApplication.sensorGreenTic.getNitrogenOxide()) ? MyApplication.sensorGreenTic.getNitrogenOxide() : "0.00"));
            tv_ozone_value.setText((!TextUtils.isEmpty(MyApplication.sensorGreenTic.getOzone()) ? MyApplication.sensorGreenTic.getOzone() : "0.00"));
            tv_particles_unit.setText((!TextUtils.isEmpty(MyApplication.sensorGreenTic.getParticlesUnit()) ? MyApplication.sensorGreenTic.getParticlesUnit() : ""));
            tv_sulfure_oxide_unit.setText((!TextUtils.isEmpty(MyApplication.sensorGreenTic.getSulfureOxideUnit()) ? MyApplication.sensorGreenTic.getSulfureOxideUnit() : ""));
            tv_nitrogen_oxide_unit.setText((!TextUtils.isEmpty(MyApplication.sensorGreenTic.getNitrogenOxideUnit()) ? MyApplication.sensorGreenTic.getNitrogenOxideUnit() : ""));
            tv_ozone_unit.setText((!TextUtils.isEmpty(MyApplication.sensorGreenTic.getOzoneUnit()) ? MyApplication.sensorGreenTic.getOzoneUnit() : ""));
            // Each time label is built by the static SensorGreenTic.getCurrentDbsFormatted from
            // the matching date of the shared object.
            tv_current_dbs_time.setText(SensorGreenTic.getCurrentDbsFormatted(MyApplication.sensorGreenTic.getCurrentSoundDate(), context));
            tv_min_dbs_text_time.setText(SensorGreenTic.getCurrentDbsFormatted(MyApplication.sensorGreenTic.getMinSoundDate(), context));
            tv_max_dbs_text_time.setText(SensorGreenTic.getCurrentDbsFormatted(MyApplication.sensorGreenTic.getMaxSoundDate(), context));
        }
    }

    /**
     * Configura el gráfico especificado con el color, datos, textos, estilos definidos.
     *
     * @param data
     */
    private void configureChart(List<Entry> data) {
        // Nothing is configured without a context. fitScreen clears any earlier zoom before new
        // data is applied.
        if (context != null) {
            int color = ContextCompat.getColor(context, R.color.dark_green);
            lineChart.fitScreen();
            LineData lineData = null;

            // Se carga el valor de los datos de la gráfica:
            if (data != null && data.size() > 0) {
                LineDataSet dataSetLine = new LineDataSet(data, activity.getString(R.string.etiq_sensores_nivel_sonoro));
                dataSetLine.setColor(color);
                dataSetLine.setValueTextColor(color);

                dataSetLine.setCircleColor(color);
                dataSetLine.setCircleColorHole(color);

                //no cuando pulsemos se resalte
                dataSetLine.setHighlightEnabled(false);

                lineData = new LineData(dataSetLine);
                // Evitamos que se muestre el valor en el punto:
                lineData.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return new String();
                    }
                });
            }

            // Configuración del eje Y izquierdo:
            YAxis axisLeft = lineChart.getAxisLeft();
            axisLeft.setTextSize(10);
            // Granularity 12 makes 12 dB the smallest step between left axis labels, so labels
            // cannot be closer than 12 units apart. The right axis repeats the same settings.
            axisLeft.setGranularity(12);
            axisLeft.setGranularityEnabled(true);
            axisLeft.setDrawAxisLine(false);
            axisLeft.setDrawGridLines(false);
            axisLeft.setTypeface(MyApplication.font_num_light);

            // Configuración del eje Y derecho:
            YAxis axisRight = lineChart.getAxisRight();
            axisRight.setTextSize(10);
            axisRight.setGranularity(12);
            axisRight.setGranularityEnabled(true);
            axisRight.setDrawAxisLine(false);
            axisRight.setDrawGridLines(false);
            axisRight.setTypeface(MyApplication.font_num_light);

            // Configuración del eje X:
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setTextSize(12);
            // Granularity 1 gives at most one label per whole hour on the X axis.
            xAxis.setGranularity(1);
            xAxis.setGranularityEnabled(true);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawGridLines(false);
            xAxis.setTypeface(MyApplication.font_num_light);
            // The X value is read as an hour of today. It is truncated to an int, so 13.5 gives 13
            // and prints "13:00". Because Calendar is lenient, a value such as 25 rolls into the
            // next day and prints "01:00".
            xAxis.setValueFormatter(new AxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // El valor del eje X es la hora del día
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, (int) value);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
                }

                @Override
                public int getDecimalDigits() {
                    return 0;
                }
            });

            // Configuración adicional:
            lineChart.setNoDataText(activity.getString(R.string.etiq_sensores_no_data));
            lineChart.setNoDataTextColor(color);
            if (lineData != null) {
                lineChart.setData(lineData);
            }
            // Only horizontal zoom is allowed, so pinching cannot stretch the sound scale.
            lineChart.setScaleYEnabled(false);
            lineChart.setDescription(null);
            // Both axes animate over 2000 ms each time configureChart runs, including every redraw
            // after a refresh.
            lineChart.animateXY(2000, 2000);
            lineChart.getLegend().setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        // force=true calls finish instead of dismiss, so any tooltip showing is removed at once
        // when the screen is paused.
        canDestroyTooltip(true);
        super.onPause();
    }

    /**
     *  Método que carga los datos de la gráfica con la información de histórico de los
     *  datos de los sensores.
     *
     * @param sensorGreenTic
     * @return
     */
    private List<Entry> loadChartData(SensorGreenTic sensorGreenTic) {
        List<Entry> entryList = new ArrayList<>();
        if (sensorGreenTic != null) {
            List<SensorDataChart> dataChartList = sensorGreenTic.getDataChartList();
            if (dataChartList != null && dataChartList.size() > 0) {
                for (SensorDataChart dataChart: dataChartList) {
                    entryList.add(new Entry(dataChart.getTimeFloatValue(), Float.valueOf(dataChart.getDbValue())));
                }
            }
        }
        // Ordenamos las entradas, para que el gráfico salga ordenado:
        Collections.sort(entryList, new EntryXComparator());

        return entryList;
    }

    /**
     * Método que obtiene los datos de los sensores de la clase DataSynchronization.
     */
    private void donwloadSensorsInfo() {
        // A new DataSynchronization is built on every call with the action key
        // "get_sensors_green_tic". The application context is cast to MyApplication, and the
        // result arrives through onTaskFinished on this fragment.
        DataSynchronization mDataSync = new DataSynchronization((MyApplication) activity.getApplicationContext(), this, "get_sensors_green_tic");
        mDataSync.getSensorGreenTics();
    }

    @Override
    public void onTaskFinished(String action, String s) {
        if (!MyApplication.hayQueActualizarApp) {
            if (MyApplication.sensorGreenTic == null) {
                // Each failure builds a fresh Snackbar, whose Retry action calls the same download
                // again.
                cl_coordinator = activity.findViewById(R.id.cl_coordinator);
                snackbar = Snackbar
                        .make(cl_coordinator, context.getResources().getText(R.string.sb_error), Snackbar.LENGTH_LONG)
                        .setAction(context.getResources().getText(R.string.reintentar), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //retry download of records
                                donwloadSensorsInfo();
                            }
                        });

                // loadData is not called on this path, so the refresh spinner has to be stopped
                // here.
                mSwipeRefreshLayout.setRefreshing(false);
                // Snackbar background, text and action styling
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                // The message and action views are found through the support library's own
                // snackbar_text and snackbar_action ids so that their colour and font can be
                // changed.
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                textView.setTypeface(MyApplication.font_light);

                TextView textViewAction = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_action);
                textViewAction.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
                textViewAction.setTypeface(MyApplication.font_regular);

                snackbar.show();
            } else {
                loadData();
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    /**
     * Download progress is not shown on this screen.
     */
    @Override
    public void onProgressUpdate(final int counter, final String totalRegisters) {

    }

    /**
     * Counts a label from initialValue to finalValue over 2500 ms with a decelerate factor of 3,
     * so most of the change happens early. On every frame the current value is written with the
     * pattern "#.00".
     */
    public void animateTextView(float initialValue, float finalValue, final TextView  textview) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(initialValue, finalValue);
        valueAnimator.setDuration(2500);
        valueAnimator.setInterpolator(new DecelerateInterpolator(3));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The symbols and format are rebuilt on every frame. Forcing '.' as the decimal
                // mark keeps the output the same in locales that use a comma.
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
                otherSymbols.setDecimalSeparator('.');
                otherSymbols.setGroupingSeparator(',');
                // "#.00" always shows two decimals, drops a leading zero and never groups digits.
                // For example, 65.3 gives "65.30", 0.5 gives ".50" and 1234.5 gives "1234.50".
                DecimalFormat df = new DecimalFormat("#.00", otherSymbols);
                textview.setText(df.format(valueAnimator.getAnimatedValue()));
            }
        });
        valueAnimator.start();
    }

    /**
     * Only the sound tooltip exists here. It is started from loadElements, once per view creation.
     */
    public void initTooltip() {
        loadSoundTooltip(tv_current_dbs);
    }

    /**
     * Returns true only if a prompt was showing. force chooses finish, which removes it at once,
     * over dismiss; either way the reference is cleared.
     */
    public boolean canDestroyTooltip(boolean force) {
        if (target != null) {
            if (!force)
                target.dismiss();
            else
                target.finish();
            target = null;
            return true;
        }
        return false;
    }

    /**
     * The tooltip is only scheduled when the host is MainActivity. The Timer fires once after
     * ToolTipHelper.TOOLTIP_DELAY on its own thread, so the prompt is built inside runOnUiThread.
     */
    private void loadSoundTooltip(final View view) {
        if (activity != null && (activity instanceof MainActivity)) {
            // The tooltip is shown after a short delay
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends the Timer's thread after this single run.
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getContext() is null once the fragment has been detached during the
                            // delay. The readTooltip flag stops the prompt once it has been stored
                            // as seen.
                            if (getContext() != null && !Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_SENSOR_GREEN_TIC")) {
                                MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(
                                        activity,
                                        view,
                                        activity.getString(R.string.tooltip_sensors_green_tic_main_text),
                                        activity.getString(R.string.tooltip_sensors_green_tic_secondary_text),
                                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                // On STATE_DISMISSED the prompt reference is dropped and the
                                                // tooltip is stored as seen, so the read check
                                                // further up stops it appearing again.
                                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                    target = null;
                                                    Methods.saveTooltip(context, "TOOLTIP_SENSOR_GREEN_TIC", true);
                                                }
                                            }
                                        }
                                );
                                builder.setIcon(R.drawable.ic_sensors);
                                // The prompt icon is tinted white.
                                builder.setIconDrawableColourFilter(context.getResources().getColor(android.R.color.white));
                                // The shown prompt is kept so that onPause can remove it through
                                // canDestroyTooltip.
                                target = builder.show();
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }
}
