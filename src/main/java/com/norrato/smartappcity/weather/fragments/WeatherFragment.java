/*
 * Shows the current weather full-screen, reading every value from the shared static
 * MyApplication.weather rather than from fragment state. Each onResume binds the views and applies
 * fonts and background, then starts a download at once: onRefresh launches UpdateDataTask, whose
 * background step runs downloadWeather with this fragment as DataSynchronization's listener.
 * onTaskFinished then either forces an app update, offers a retry snackbar when no weather
 * arrived, or goes to onTaskCompleted, which fills the views through loadData and stops the
 * spinner. The host must be MainActivity: its action bar is hidden in onCreateView and shown again
 * in onDestroy, and the drawer and snackbar coordinator are looked up in its layout.
 */
package com.norrato.smartappcity.weather.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Picasso;

public class WeatherFragment extends Fragment implements TaskProgressEvents, OnAsyncTaskListener,SwipeRefreshLayout.OnRefreshListener {

    //region DATA
    private String toolbar_title;
    //endregion

    //region FIELDS
    private View rootView;
    private AppCompatActivity activity;
    private DrawerLayout drawer;
    /**
     * Optional rows, hidden by configureExtraData when their value is missing or a placeholder.
     */
    private LinearLayout ll_solar_radiation, ll_dew_point, ll_uv, ll_heat_index;
    private TextView tv_sunrise, tv_sunset, tv_wind, tv_pressure, tv_humidity, tv_uv, tv_heat_index,
            tv_wind_unit, tv_presure_unit, tv_humidity_unit, tv_wind_text, tv_weather_text,
            tv_etiq_wind, tv_etiq_presure, tv_etiq_humidity, tv_solar_radiation, tv_etiq_solar_radiation, tv_etiq_uv, tv_etiq_dew_point, tv_dew_point_max, tv_dew_point_min, tv_etiq_heat_index;
    private TextView tv_temperature, tv_grados, tv_title;
    private ImageView iv_background, iv_burger_icon;
    //endregion

    //region  UI
    private Context context;
    private CoordinatorLayout cl_coordinator;
    private Snackbar snackbar;
    private SwipeRefreshLayout swipe_refresh;
    private ImageView iv_show_more;
    //endregion

    //region  LISTENERS
    OnAsyncTaskListener mListener;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    //endregion

    //region  VARIABLES
    int refresh_menu;
    MyApplication app;

    //endregion

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves resources and Picasso. activity keeps the host for view
        // lookups and the update dialog.
        context = getActivity().getApplicationContext();
        activity =(AppCompatActivity) getActivity();
        // Every listener field points back to this fragment; later calls go through these fields
        // rather than through this.
        mListener=this;
        app=((MyApplication)getActivity().getApplication());
        mListenerRefresh = this;
        mListenerProgress = this;
        onRefreshListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather, container, false);
        Bundle bundle =getArguments();
        if(bundle!=null){
            toolbar_title = bundle.getString("toolbar_title");
            // Without arguments the title stays null, which shows as empty text, and refresh_menu
            // stays 0. It is also 0 when the arguments lack a "refresh" key.
            refresh_menu=bundle.getInt("refresh", 0);
        }
        rootView=view;
        ((MainActivity)getActivity()).getSupportActionBar().hide();
        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("ElTiempo",null);
        // Runs on every resume, so returning to the fragment rebinds all views and downloads the
        // weather again.
        loadElements();
    }

    private void loadElements() {
        iv_show_more=(ImageView)rootView.findViewById(R.id.iv_show_more);
        iv_show_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is read from the stored setting "WeatherUrl" each time the button is
                // pressed.
                String url_to_go =MyApplication.db.getUrlSettings("WeatherUrl");
                try {
                    Intent vintent = new Intent(Intent.ACTION_VIEW);
                    vintent.setData(Uri.parse(url_to_go));
                    startActivity(vintent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Methods.showSnackInfo(activity,activity.getString(R.string.sb_error));
                }

            }
        });
        swipe_refresh=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
        // The drawer belongs to the host activity's layout, so it is found there and not in
        // rootView.
        drawer = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
        ll_solar_radiation=(LinearLayout)rootView.findViewById(R.id.ll_solar_radiation);
        ll_dew_point=(LinearLayout)rootView.findViewById(R.id.ll_dew_point);
        ll_uv=(LinearLayout)rootView.findViewById(R.id.ll_uv);
        ll_heat_index=(LinearLayout)rootView.findViewById(R.id.ll_heat_index);
        tv_wind_text=(TextView)rootView.findViewById(R.id.tv_wind_text);
        tv_weather_text=(TextView)rootView.findViewById(R.id.tv_weather_text);
        tv_temperature=(TextView)rootView.findViewById(R.id.tv_temperature);
        tv_grados=(TextView)rootView.findViewById(R.id.tv_grados);

        tv_title=(TextView)rootView.findViewById(R.id.tv_title);
        tv_title.setText(toolbar_title);
        tv_sunrise=(TextView)rootView.findViewById(R.id.tv_sunrise);
        tv_sunset=(TextView)rootView.findViewById(R.id.tv_sunset);
        tv_wind=(TextView)rootView.findViewById(R.id.tv_wind);
        tv_etiq_wind=(TextView)rootView.findViewById(R.id.tv_etiq_wind);
        tv_wind_unit=(TextView)rootView.findViewById(R.id.tv_wind_unit);
        tv_pressure=(TextView)rootView.findViewById(R.id.tv_pressure);
        tv_presure_unit=(TextView)rootView.findViewById(R.id.tv_presure_unit);
        tv_etiq_presure=(TextView)rootView.findViewById(R.id.tv_etiq_presure);
        tv_humidity=(TextView)rootView.findViewById(R.id.tv_humidity);
        tv_humidity_unit=(TextView)rootView.findViewById(R.id.tv_humidity_unit);
        tv_etiq_humidity=(TextView)rootView.findViewById(R.id.tv_etiq_humidity);
        tv_etiq_solar_radiation=(TextView)rootView.findViewById(R.id.tv_etiq_solar_radiation);
        tv_solar_radiation=(TextView)rootView.findViewById(R.id.tv_solar_radiation);
        tv_etiq_uv =(TextView)rootView.findViewById(R.id.tv_etiq_uv);
        tv_uv=(TextView)rootView.findViewById(R.id.tv_uv);
        tv_etiq_dew_point=(TextView)rootView.findViewById(R.id.tv_etiq_dew_point);
        tv_dew_point_max=(TextView)rootView.findViewById(R.id.tv_dew_point_max);
        tv_dew_point_min=(TextView)rootView.findViewById(R.id.tv_dew_point_min);
        tv_etiq_heat_index=(TextView)rootView.findViewById(R.id.tv_etiq_heat_index);
        tv_heat_index=(TextView)rootView.findViewById(R.id.tv_heat_index);
        iv_burger_icon=(ImageView)rootView.findViewById(R.id.iv_burger_icon);
        iv_background=(ImageView)rootView.findViewById(R.id.iv_background);


        // font_num_light is used for numeric values, font_light for labels and units, and
        // font_bold for the wind description.
        tv_title.setTypeface(MyApplication.font_light);
        tv_weather_text.setTypeface(MyApplication.font_light);
        tv_wind_text.setTypeface(MyApplication.font_bold);

        tv_temperature.setTypeface(MyApplication.font_num_light);
        tv_grados.setTypeface(MyApplication.font_num_light);
        tv_sunrise.setTypeface(MyApplication.font_num_light);
        tv_sunset.setTypeface(MyApplication.font_num_light);
        tv_wind.setTypeface(MyApplication.font_num_light);
        tv_pressure.setTypeface(MyApplication.font_num_light);
        tv_humidity.setTypeface(MyApplication.font_num_light);
        tv_etiq_wind.setTypeface(MyApplication.font_light);
        tv_etiq_presure.setTypeface(MyApplication.font_light);
        tv_etiq_humidity.setTypeface(MyApplication.font_light);
        tv_wind_unit.setTypeface(MyApplication.font_light);
        tv_presure_unit.setTypeface(MyApplication.font_light);
        tv_humidity_unit.setTypeface(MyApplication.font_light);
        tv_solar_radiation.setTypeface(MyApplication.font_num_light);
        tv_etiq_solar_radiation.setTypeface(MyApplication.font_light);
        tv_uv.setTypeface(MyApplication.font_num_light);
        tv_etiq_uv.setTypeface(MyApplication.font_light);
        tv_etiq_dew_point.setTypeface(MyApplication.font_light);
        tv_dew_point_max.setTypeface(MyApplication.font_num_light);
        tv_dew_point_min.setTypeface(MyApplication.font_num_light);
        tv_etiq_heat_index.setTypeface(MyApplication.font_light);
        tv_heat_index.setTypeface(MyApplication.font_num_light);

        // Runs before any download, so the optional rows reflect weather cached from an earlier
        // load. When none exists, their layout visibility is left unchanged.
        configureExtraData();

        Picasso.with(context)
                .load(R.drawable.weather_background)
                .fit()
                .centerCrop()
                .into(iv_background);

        // SRC_ATOP keeps the icon's shape and paints it white.
        iv_burger_icon.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        iv_burger_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu();
            }
        });
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // setOnRefreshListener reacts only to a user swipe, so the first download is started by
        // calling onRefresh directly. The spinner is switched on in a posted runnable so that it
        // runs after the layout pass.
        onRefreshListener.onRefresh();
        swipe_refresh.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh.setRefreshing(true);
            }
        });
    }

    private void loadData() {
        // One 3000 ms fade-in from alpha 0 to 1 is shared by every animated value; the unit labels
        // are set without it.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);

        animation.setDuration(3000);
        try{
            // The wind description needs a number: "12.5" becomes 12.5f, while null or a
            // placeholder such as "---" throws and falls back to 0.0f.
            float wind_speed = Float.parseFloat(MyApplication.weather.current_wind_speed);
            tv_wind_text.setText(Methods.getViento(context, wind_speed));
            tv_wind_text.startAnimation(animation);
        }catch (Exception e){
            tv_wind_text.setText(Methods.getViento(context, 0.0f));
            tv_wind_text.startAnimation(animation);
        }


        tv_weather_text.setText(MyApplication.weather.weather_text);
        tv_weather_text.startAnimation(animation);
        tv_temperature.setText(MyApplication.weather.current_temp);
        tv_temperature.startAnimation(animation);
        tv_sunrise.setText(MyApplication.weather.sunrise_time);
        tv_sunrise.startAnimation(animation);
        tv_sunset.setText(MyApplication.weather.sunset_time);
        tv_sunset.startAnimation(animation);
        tv_wind.setText(MyApplication.weather.current_wind_speed);
        tv_wind.startAnimation(animation);
        tv_wind_unit.setText(MyApplication.weather.wind_speed_unit);
        tv_pressure.setText(MyApplication.weather.current_pressure);
        tv_pressure.startAnimation(animation);
        tv_presure_unit.setText(MyApplication.weather.pressure_unit);
        tv_humidity.setText(MyApplication.weather.current_humidity);
        tv_humidity.startAnimation(animation);
        tv_humidity_unit.setText(MyApplication.weather.humidity_unit);
        // Solar radiation carries its unit in the same view, joined by a space. The max and min
        // suffixes below come from string resources appended with no separator.
        tv_solar_radiation.setText(MyApplication.weather.solar_radiation+" "+MyApplication.weather.solar_radiation_unit);
        tv_solar_radiation.startAnimation(animation);
        tv_uv.setText(MyApplication.weather.max_uv+context.getString(R.string.weather_max));
        tv_uv.startAnimation(animation);
        tv_dew_point_max.setText(MyApplication.weather.max_dew_point+context.getString(R.string.weather_max));
        tv_dew_point_max.startAnimation(animation);
        tv_dew_point_min.setText(MyApplication.weather.min_dew_point+context.getString(R.string.weather_min));
        tv_dew_point_min.startAnimation(animation);
        tv_heat_index.setText(MyApplication.weather.heat_index+context.getString(R.string.weather_max));
        tv_heat_index.startAnimation(animation);

        // Called again after filling the views, so rows whose fresh values are empty or "---" are
        // hidden and the rest are shown.
        configureExtraData();
    }

    private void configureExtraData() {
        // Logs at error level whether weather data exists, each time the rows are configured.
        Log.e("MyApplication.weather",(MyApplication.weather!=null)+"");
        if(MyApplication.weather!=null){
            // TextUtils.isEmpty treats null and "" alike, so a row is hidden for null, empty or
            // the placeholder "---". For example, a solar_radiation of "---" hides
            // ll_solar_radiation.
            ll_solar_radiation.setVisibility((TextUtils.isEmpty(MyApplication.weather.solar_radiation) || MyApplication.weather.solar_radiation.equals("---") || MyApplication.weather.solar_radiation.equals("") || MyApplication.weather.solar_radiation==null ) ? View.GONE : View.VISIBLE);
            ll_uv.setVisibility( (TextUtils.isEmpty(MyApplication.weather.max_uv) || MyApplication.weather.max_uv.equals("---"))? View.GONE : View.VISIBLE);
            // && binds tighter than ||, so the dew point row hides only when both values are empty
            // or both are "---". Max "---" with min "3" stays visible, and so does max empty with
            // min "---".
            ll_dew_point.setVisibility( (TextUtils.isEmpty(MyApplication.weather.max_dew_point) && TextUtils.isEmpty(MyApplication.weather.min_dew_point) || ("---".equals(MyApplication.weather.max_dew_point) && "---".equals(MyApplication.weather.min_dew_point))) ? View.GONE : View.VISIBLE);
            ll_heat_index.setVisibility( (TextUtils.isEmpty(MyApplication.weather.heat_index) || MyApplication.weather.heat_index.equals("---"))? View.GONE : View.VISIBLE);
        }
    }

    private void openMenu(){
        // Toggles the start-side drawer: closes it if open, otherwise opens it.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            drawer.openDrawer(Gravity.START);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity)getActivity()).getSupportActionBar().show();
    }

    /**
     * Result of downloadWeather. A forced app update takes priority over everything. With no
     * weather and the view still present, the spinner stops and an indefinite snackbar offers a
     * retry. Otherwise completion goes through mListenerProgress, which is this fragment, to
     * onTaskCompleted.
     */
    @Override
    public void onTaskFinished(String data, String sizeMB) {
        // data and sizeMB are not read; the outcome is judged only from the update flag and
        // MyApplication.weather.
        if(!MyApplication.hayQueActualizarApp) {
            if(MyApplication.weather == null){
                // The view can be gone when a download ends late, and the swipe layout and
                // snackbar belong to it.
                if(getView() == null){
                    return;
                }
                swipe_refresh.setRefreshing(false);
                //configurando la snackbar
                cl_coordinator = (CoordinatorLayout)activity.findViewById(R.id.cl_coordinator);
                // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed. Retry calls
                // downloadWeather straight from the click, not through UpdateDataTask, and turns
                // the spinner back on.
                snackbar= Snackbar.make(cl_coordinator,context.getResources().getText(R.string.sb_error), Snackbar.LENGTH_INDEFINITE).setAction(context.getResources().getText(R.string.reintentar), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        swipe_refresh.setRefreshing(true);
                        downloadWeather();
                    }
                });
                //cambiando el aspecto de la snackbar
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
                // snackbar_text and snackbar_action are the support library's ids for the
                // snackbar's inner views, used here to restyle the message and the retry button.
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(context.getResources().getColor(R.color.textColorDark));
                textView.setTypeface(MyApplication.font_light);
                //cambiando el color del boton de la snackbar
                TextView textAction = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_action);
                textAction.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
                textAction.setTypeface(MyApplication.font_regular);
                snackbar.show();
            }else{
                mListenerProgress.onTaskCompleted();
            }
        }else{
            // When an update is required, the weather is not displayed; only the dialog opens.
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }

    }

    /**
     * Progress reports are ignored; the spinner is driven only by the start of a refresh and its
     * completion.
     */
    @Override
    public void onProgressUpdate(int progress, String msg) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, an indefinite snackbar would remain over the host after this view is gone.
        if(snackbar!=null){
            if(snackbar.isShown()){
                snackbar.dismiss();
            }
        }
    }

    private void downloadWeather(){
        // Each request builds a new DataSynchronization, with this fragment as its listener
        // through mListener and the string "get_weather".
        new DataSynchronization((MyApplication) activity.getApplicationContext(),mListener, "get_weather").getWeather();
    }

    @Override
    public void onRefresh() {
        // Each refresh, whether from a swipe or from the direct call in loadElements, needs a new
        // UpdateDataTask because an AsyncTask instance can be executed only once.
        new UpdateDataTask().execute();
    }

    @Override
    public void onTaskCompleted() {
        // Touches views, so it must run on the UI thread. The spinner stops only after the values
        // are in place.
        loadData();
        swipe_refresh.setRefreshing(false);
    }

    /**
     * Only moves the call to downloadWeather off the UI thread. Its null result is unused, and
     * onPostExecute adds nothing, so results reach the fragment only through the listener
     * callbacks.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            downloadWeather();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

    }

}
