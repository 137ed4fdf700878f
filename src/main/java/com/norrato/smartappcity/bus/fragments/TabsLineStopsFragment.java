/*
 * Shows one bus line: a header with its code, name and colour, and a three-tab pager for outbound
 * stops, return stops and a map, fed by a TabsBusStopsAdapter. While the fragment is resumed, a
 * Timer requests the line's bus positions every 10 seconds. Each reply reaches onTaskFinished,
 * which shows a no-position dialog once per instance on failure and, unless a forced app update is
 * pending, broadcasts a map refresh. Static fields such as activity, adapter, pager, code_line and
 * customMainDialog are shared with the static dialog methods, so onCreate and loadData must have
 * run before those dialogs are opened. The stop dialog built by loadDialogTime toggles a line-stop
 * favourite and, when the front grid preference is 0, chains into the add-widget or remove-widget
 * dialogs, which report back through the static AddDeleteStopListener.
 */
package com.norrato.smartappcity.bus.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.adapter.BusLineTimeAdapter;
import com.norrato.smartappcity.bus.adapter.TabsBusStopsAdapter;
import com.norrato.smartappcity.bus.listener.AddDeleteStopListener;
import com.norrato.smartappcity.bus.listener.ClickBusLineListener;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.bus.models.BusLineTime;
import com.norrato.smartappcity.bus.models.BusStop;
import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.json.JSONObject;

public class TabsLineStopsFragment extends Fragment implements OnAsyncTaskListener, ClickBusLineListener{
    /**
     * Static, so every instance and the static dialogs share one line code; onCreateView and
     * clickBusLine overwrite it through this.
     */
    public static String code_line = "";
    public static boolean success = false;
    /**
     * The stop dialog last built by loadDialogTime; onPause dismisses it and sets it to null.
     */
    public static Dialog customMainDialog;
    /**
     * Connection times read by loadDialogTime; when the list is empty the dialog hides its
     * connections section.
     */
    public static ArrayList<BusLineTime> busLineTimes=new ArrayList<BusLineTime>();
    public static ArrayList<String> busLocation = new ArrayList<String>();
    /**
     * Text shown as the dialog's main arrival time; loadDialogTime sets it to "" when a stop is
     * opened without a line, and that value stays for later dialogs until something reassigns it.
     */
    public static String timeThisLine="-";
    private View view;
    /**
     * Set in onCreate and used by every static dialog method as the Dialog context, so those
     * methods need an instance to have been created first.
     */
    public static AppCompatActivity activity;
    Context context;
    public static boolean success_stop_bus = false;
    /**
     * Polling timer; replaced on each onResume and cancelled in onPause and onDestroy.
     */
    Timer time;
    /**
     * Starts false and is only ever set to true, so each instance shows the no-position dialog at
     * most once.
     */
    boolean message_position_show=false;
    String color_code="";
    private OnAsyncTaskListener mListenerTask;
    TabLayout  tab_layout;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
    TextView tv_desc,tv_line_code,tv_linea;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Static listener told about favourite or widget changes; loadDialogTime decides when it is
     * replaced.
     */
    static private AddDeleteStopListener mListener;
    private int widgetOrder;
    private int widgetPage;
    MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is stored statically first so the static dialog methods can build dialogs
        // on it.
        activity = (AppCompatActivity) getActivity();
        this.context = getActivity().getApplicationContext();
        app = (MyApplication)this.getActivity().getApplication();
        // The timer task passes this listener to DataSynchronization. Registering this fragment as
        // the app-wide line click listener routes clicks in the connections list built by
        // loadDialogTime to clickBusLine.
        mListenerTask=this;
        //CLICK LISTENER DE BUSES
        MyApplication.mClickLineListener=this;
    }
    /**
     * Attaches an empty arguments bundle so getArguments is non-null later; clickBusLine writes
     * into that bundle, and onCreateView reading bus_line_code from it resets code_line to "".
     */
    public static TabsLineStopsFragment newInstance() {
        Bundle args = new Bundle();
        TabsLineStopsFragment fragment = new TabsLineStopsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_tabs_buses, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key gives "", which overwrites any earlier static value shared by all
            // instances.
            this.code_line = bundle.getString("bus_line_code","");
        }
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up and the header and tabs rebuilt on every resume, not once in
        // onCreateView.
        loadElements(view);




        Bundle bundle_estadisticas = new Bundle();
        bundle_estadisticas.putString("bus_line",code_line);
        Methods.sendStatistics("AutobusesLinea", bundle_estadisticas);


        // Any earlier timer is cancelled first, so each instance has at most one polling timer
        // running.
        if (time != null) {
            time.cancel();
        }
        time = null;
        success_stop_bus = false;
        time = new Timer();
        // Delay 0 and period 10000 ms: the first request starts at once, then one follows every 10
        // seconds on the Timer's background thread until onPause cancels it.
        time.schedule(new TimerTask() {
            @Override
            public void run() {
                DataSynchronization sync = new DataSynchronization((MyApplication) activity.getApplicationContext(), mListenerTask, "get_location_bus");
                sync.getBusLineLocation(code_line);
            }
        }, 0, 10000);

    }

    @Override
    public void onPause() {
        if(time!=null){
            time.cancel();
        }
        time=null;
        try {
            // Dismissal is wrapped in try because a dialog whose window is already gone can throw
            // here.
            if (customMainDialog != null && customMainDialog.isShowing()) {
                customMainDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Cleared so the static field does not hold the dismissed dialog; the next loadDialogTime
        // builds a fresh one.
        customMainDialog=null;
        // Passing true asks the outbound tab's adapter to destroy its tooltip; the returned flag
        // is ignored here.
        canDestroyTooltip(true);
        pauseFragments();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the cancel from onPause; cancelling an already cancelled Timer has no effect.
        if(time!=null){
            time.cancel();
        }
        time=null;
    }

    /**
     * Delegates to the outbound stops tab's adapter and returns its answer; returns false when the
     * pager adapter, that tab or its adapter does not exist yet.
     */
    public boolean canDestroyTooltip(boolean destroy){
        boolean canDestroy = false;
        if (adapter!=null){
            BusLineStopsFragment fragment=adapter.tab1;
            if (fragment!=null && fragment.mAdapter!=null){
                canDestroy = fragment.mAdapter.canDestroyTooltip(destroy);
            }
            return canDestroy;
        }
        return false;
    }

    /**
     * Calls onPause directly on each of the three tab fragments held by the pager adapter,
     * skipping any that are null.
     */
    private void pauseFragments(){
         if (adapter!=null){
             BusLineStopsFragment tab1=adapter.tab1;
             IndividualMapFragment tab2=adapter.tab2;
             BusLineStopsReturnFragment tab3=adapter.tab3;
             if (tab1 != null) {
                 tab1.onPause();
             }
             if (tab2 != null) {
                 tab2.onPause();
             }
             if (tab3 != null) {
                 tab3.onPause();
             }
         }
    }

    private void loadElements(View v){
            tv_line_code = (TextView)v.findViewById(R.id.tv_line_code);
            tv_linea = (TextView)v.findViewById(R.id.tv_linea);
            tv_desc = (TextView)v.findViewById(R.id.tv_desc);
            tab_layout = (TabLayout) v.findViewById(R.id.tab_layout);
            pager = (ViewPager) v.findViewById(R.id.pager);
        // Any exception from loadData, such as a colour string Color.parseColor rejects or a tab
        // view of an unexpected type, is printed, and the screen keeps whatever was set before the
        // failure.
        try{
            loadData();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Static so the static dialog methods can switch the pager to the map tab and reach the map
     * fragment through adapter.getItem(2).
     */
    static ViewPager pager;
    static TabsBusStopsAdapter adapter;
    private void loadData(){
        // When no line matches code_line, only the typefaces are set; texts, colour, tabs and
        // adapter stay as they were.
        BusLine busLine = MyApplication.db.getBusLineByCodeLine(code_line);
        tv_line_code.setTypeface(MyApplication.font_num_regular);
        tv_linea.setTypeface(MyApplication.font_num_regular);
        tv_desc.setTypeface(MyApplication.font_num_light);
        if(busLine!=null){
            String nombre_linea = busLine.line_code;
            tv_line_code.setText(nombre_linea);
            color_code = busLine.color_code;
            // color_code must be a format Color.parseColor accepts, such as #RRGGBB or #AARRGGBB;
            // otherwise it throws and the tabs below are not built.
            int color = Color.parseColor(busLine.color_code);
            tv_line_code.setBackgroundColor(color);
            tv_linea.setText(context.getString(R.string.bus_line)+" "+nombre_linea);
            tv_linea.setTextColor(color);
            tv_desc.setText(busLine.big_name);
            //CREACION DE LAS PESTAÑAS
            tab_layout.removeAllTabs();

            //TAB "IDA"
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.tab_ida)));
            // The tab strip is emptied above with removeAllTabs because this runs on every resume;
            // without that each resume would add three more tabs. Child 0 of the TabLayout is its
            // strip, child i of the strip is the i-th tab view, and child 1 of a tab view is cast
            // to its text label, so these casts depend on the support library's tab layout.
            ViewGroup vg=(ViewGroup)tab_layout.getChildAt(0);
            ViewGroup vgTab=(ViewGroup)vg.getChildAt(0);
            AppCompatTextView tabTextView=(AppCompatTextView)vgTab.getChildAt(1);
            tabTextView.setTypeface(MyApplication.font_regular);

            //TAB "Vuelta"
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.tab_vuelta)));
            vg=(ViewGroup)tab_layout.getChildAt(0);
            // Same lookup for the second tab at index 1; the third tab below uses index 2.
            vgTab=(ViewGroup)vg.getChildAt(1);
            tabTextView=(AppCompatTextView)vgTab.getChildAt(1);
            tabTextView.setTypeface(MyApplication.font_regular);

            //TAB "Mapa"
            tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.tab_mapa)));
            vg=(ViewGroup)tab_layout.getChildAt(0);
            vgTab=(ViewGroup)vg.getChildAt(2);
            tabTextView=(AppCompatTextView)vgTab.getChildAt(1);
            tabTextView.setTypeface(MyApplication.font_regular);

             // A new adapter is made on each resume from the child fragment manager, the tab count
             // (3 here) and this fragment's arguments; positions 0, 1 and 2 match the outbound,
             // return and map tabs in the order they were added.
             adapter = new TabsBusStopsAdapter(getChildFragmentManager(), tab_layout.getTabCount(), getArguments(),"type_bus_line");
            pager.setAdapter(adapter);
            // Old listeners are removed before new ones are added, so repeated resumes do not
            // stack duplicate listeners on the same TabLayout and ViewPager.
            if (tabSelectedListener!=null){
                tab_layout.removeOnTabSelectedListener(tabSelectedListener);
            }
            tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A tapped tab moves the pager to the same index.
                    pager.setCurrentItem(tab.getPosition());
                    // For the outbound and return tabs, when IndividualMapFragment's static
                    // bus_stop_code is empty, the map fragment's stop code and loaded flag are
                    // reset.
                    if (tab.getPosition()!=2){
                        IndividualMapFragment tab3 = (IndividualMapFragment) TabsLineStopsFragment.adapter.getItem(2);
                        if (IndividualMapFragment.bus_stop_code.equalsIgnoreCase("")){
                            ((IndividualMapFragment) TabsLineStopsFragment.adapter.getItem(2)).bus_stop_code = "";
                            ((IndividualMapFragment) TabsLineStopsFragment.adapter.getItem(2)).bus_line_cargada = false;
                        }
                    }
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting a tab also moves the pager, in case a swipe left them out of
                    // step.
                    pager.setCurrentItem(tab.getPosition());
                }
            };
            tab_layout.addOnTabSelectedListener(tabSelectedListener);
            if (pageChangeListener!=null){
                pager.removeOnPageChangeListener(pageChangeListener);
            }
            // Keeps the tab indicator in step when the user swipes the pager.
            pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tab_layout);
            pager.addOnPageChangeListener(pageChangeListener);
        }
    }

    /**
     * Opens the stop dialog with its favourite and map buttons visible and the given listener.
     */
    public static void loadDialogTime(String code_line,String color,String code_stop,AddDeleteStopListener mListener){
        loadDialogTime(code_line, color, code_stop,true,mListener);
    }	 

    /**
     * Same with no listener; since loadDialogTime replaces the static listener whenever the line
     * is found, this clears a previously set one in that case.
     */
    public static void loadDialogTime(String code_line,String color,String code_stop){
        loadDialogTime(code_line, color, code_stop,true,null);
    }	
	
    /**
     * Builds and shows the stop dialog. The stop must exist, and the line must either exist or
     * code_line must be ""; otherwise nothing happens. An empty code_line gives a stop-only dialog
     * with the line header, arrival label and line separator hidden and a blank main time. Each
     * call replaces the static customMainDialog.
     */
    public static void  loadDialogTime(String code_line,String color_bus_line,String code_stop,boolean deleteActive,final AddDeleteStopListener mListener){
        BusStop busStop = MyApplication.db.getBusStopByCodeStop(code_stop);
        final BusLine busLine = MyApplication.db.getBusLineByCodeLine(code_line);
        if(busStop!=null&&(busLine!=null||code_line.equalsIgnoreCase(""))){
            // The listener is replaced when a line was found or a listener was passed. Otherwise
            // the previous static listener stays in force.
            if (busLine!=null||mListener!=null){
                TabsLineStopsFragment.mListener = mListener;
            }
            // Black is used unless a line was found and a non-empty colour was passed; the line's
            // own color_code is not read here.
            int color=Color.parseColor("#000000");
            if(busLine!=null&&!color_bus_line.equalsIgnoreCase("")){
                color = Color.parseColor(color_bus_line);
            }
            LinearLayout ll_buttons;
            View separator;
            customMainDialog = new Dialog(activity);
            customMainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customMainDialog.setContentView(R.layout.dialog_bus_lines_time_stop);
            // Copies the window's current attributes, then widens the dialog to the full screen
            // width with its height fitted to content.
            WindowManager.LayoutParams l=new WindowManager.LayoutParams();
            Window window=customMainDialog.getWindow();
            l.copyFrom(window.getAttributes());
            l.width=WindowManager.LayoutParams.MATCH_PARENT;
            l.height=WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(l);

            ll_buttons=(LinearLayout)customMainDialog.findViewById(R.id.ll_buttons);
            separator=customMainDialog.findViewById(R.id.separator);
            // deleteActive false hides the favourite and map buttons together with their
            // separator; both overloads pass true.
            if(!deleteActive){
                ll_buttons.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }else{
                ll_buttons.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            }

            Button btn_anadir_parada=(Button)customMainDialog.findViewById(R.id.btn_anadir_parada);
            Button btn_ver_mapa=(Button)customMainDialog.findViewById(R.id.btn_ver_mapa);
            btn_anadir_parada.setTypeface(MyApplication.font_light);
            btn_ver_mapa.setTypeface(MyApplication.font_light);
            btn_ver_mapa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(customMainDialog!=null&&customMainDialog.isShowing()){
                        customMainDialog.dismiss();
                    }
                    ((IndividualMapFragment) TabsLineStopsFragment.adapter.getItem(2)).bus_stop_code = code_stop;
                    ((IndividualMapFragment) TabsLineStopsFragment.adapter.getItem(2)).bus_line_cargada = false;
                    pager.setCurrentItem(2);
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("TAG_REFRESH"));
                }
            });
            if(MyApplication.db.existeFavorite(code_line + "-" + code_stop,"Buses")){
                btn_anadir_parada.setText(R.string.bus_eliminar_parada);
            }else{
                btn_anadir_parada.setText(R.string.bus_anadir_parada);
            }
            btn_anadir_parada.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(customMainDialog!=null&&customMainDialog.isShowing()){
                        customMainDialog.dismiss();
                    }
                    // The favourite state is read again at click time, so the action follows the
                    // database even if it changed after the dialog opened.
                    if(!MyApplication.db.existeFavorite(code_line + "-" + code_stop,"Buses")){
                        Bundle bundle = new Bundle();
                        bundle.putString("bus_line",code_line);
                        bundle.putString("bus_stop",code_stop);
                        Methods.sendStatistics("Autobuses_favorite" ,bundle);
                        MyApplication.db.addFavorite(code_line + "-" + code_stop,"Buses");
                        Methods.showSnackBarFavorites(activity);

                        //AÑADIMOS EL WIDGET SI ESTAN LOS ICONOS
                        SharedPreferences settings=activity.getSharedPreferences("preferences_user",Context.MODE_PRIVATE);

                        // Widget dialogs are offered only when the stored preferences_grid_front
                        // value parses to 0; a missing value defaults to "0", and a non-numeric
                        // one makes parseInt throw inside this click.
                        int iconosMenu=Integer.parseInt(settings.getString("preferences_grid_front","0"));
                        if (iconosMenu == 0){
                            // A null result means there is no free widget slot;
                            // loadDialogAddWidget then shows the no-room message.
                            HighLightApplicationMenuEntry nuevoWidget = MyApplication.db.getNextEmptyWidget();
                            String typeId = MyApplication.db.getMenuIdByControllerTypeId("6");
                            // On this path the listener is not called here; loadDialogAddWidget
                            // calls it when the user answers yes.
                            loadDialogAddWidget(nuevoWidget,typeId,code_stop,code_line);
                        }

                    }else{
                        // The favourite is deleted before any widget dialog opens, so answering no
                        // there still leaves it removed.
                        MyApplication.db.deleteFavorite(code_line + "-" + code_stop,"Buses");

                        //ELIMINAMOS EL WIDGET SI LOS ICONOS DEL MENU ESTAN ACTIVOS
                        SharedPreferences settings=activity.getSharedPreferences("preferences_user",Context.MODE_PRIVATE);

                        int iconosMenu=Integer.parseInt(settings.getString("preferences_grid_front","0"));
                        if (iconosMenu == 0){
                            HighLightApplicationMenuEntry widgetBus = MyApplication.db.getHighLightBusWidget(code_stop,code_line);
                            // When a widget exists for this stop and line, the delete dialog takes
                            // over and the method returns; both of its buttons notify the
                            // listener, so it is not notified twice.
                            if (widgetBus!=null){
                                loadDialogDeleteWidget(widgetBus);
                                return;
                            }
                        }
                        // Reached when widgets are off or no widget exists for this pair.
                        if (TabsLineStopsFragment.mListener!=null) TabsLineStopsFragment.mListener.onStopModified();
                    }

                }
            });

            TextView tv_line_code=(TextView)customMainDialog.findViewById(R.id.tv_line_code);
            TextView tv_linea=(TextView)customMainDialog.findViewById(R.id.tv_linea);
            TextView tv_desc=(TextView)customMainDialog.findViewById(R.id.tv_desc);
            TextView tv_etiq_parada=(TextView)customMainDialog.findViewById(R.id.tv_etiq_parada);
            TextView tv_etiq_llegada=(TextView)customMainDialog.findViewById(R.id.tv_etiq_llegada);
            View v_sep_linea=customMainDialog.findViewById(R.id.v_sep_linea);
            LinearLayout ll_linea=(LinearLayout)customMainDialog.findViewById(R.id.ll_linea);
            LinearLayout ll_etiquetas=(LinearLayout)customMainDialog.findViewById(R.id.ll_etiquetas);

            tv_etiq_parada.setTypeface(MyApplication.font_light);
            tv_etiq_llegada.setTypeface(MyApplication.font_light);
            tv_line_code.setTypeface(MyApplication.font_num_regular);
            tv_linea.setTypeface(MyApplication.font_num_regular);
            tv_desc.setTypeface(MyApplication.font_num_light);

            // With a line, the header repeats the line code on a coloured background and the label
            // "line <code>" in that colour.
            if(busLine!=null){
                String nombre_linea = busLine.line_code;
                tv_line_code.setText(nombre_linea);
                tv_line_code.setBackgroundColor(color);
                tv_linea.setText(activity.getString(R.string.bus_line)+" "+nombre_linea);
                tv_linea.setTextColor(color);
                tv_desc.setText(busLine.big_name);

            }else{
                tv_line_code.setVisibility(View.GONE);
                tv_linea.setVisibility(View.GONE);
                tv_desc.setVisibility(View.GONE);
                tv_etiq_llegada.setVisibility(View.GONE);
                v_sep_linea.setVisibility(View.GONE);
                ll_linea.setVisibility(View.GONE);
                timeThisLine="";
            }
            ImageView iv_close=(ImageView)customMainDialog.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(customMainDialog!=null&&customMainDialog.isShowing()){
                        customMainDialog.dismiss();
                    }
                }
            });

            View v_stop_circle=customMainDialog.findViewById(R.id.v_stop_circle);
            View v_line_sup=customMainDialog.findViewById(R.id.v_line_sup);
            View v_line_inf=customMainDialog.findViewById(R.id.v_line_inf);

            v_line_sup.setBackgroundColor(color);
            v_line_inf.setBackgroundColor(color);

            // 2 dp converted to pixels for the current screen; at density 3.0 this gives 6 px.
            int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2,activity.getApplicationContext().getResources().getDisplayMetrics());
            // The background of v_stop_circle must be a GradientDrawable or this cast throws; the
            // ring is stroked in the line colour and filled white.
            GradientDrawable drawable = (GradientDrawable) v_stop_circle.getBackground();
            drawable.setStroke(borderWidth, color);
            drawable.setColor(activity.getApplicationContext().getResources().getColor(android.R.color.white));


            TextView tv_name_stop=(TextView)customMainDialog.findViewById(R.id.tv_name_stop);
            tv_name_stop.setTypeface(MyApplication.font_regular);
            tv_name_stop.setText(busStop.big_text);
            tv_name_stop.setTextColor(color);
            TextView tv_principal_time=(TextView)customMainDialog.findViewById(R.id.tv_principal_time);
            tv_principal_time.setTypeface(MyApplication.font_num_regular);
            tv_principal_time.setText(timeThisLine);

            LinearLayout ll_correspondencias=(LinearLayout)customMainDialog.findViewById(R.id.ll_correspondencias);
            // The connections section appears only when busLineTimes has entries; otherwise the
            // whole block is hidden.
            if(busLineTimes.size()>0){
                TextView tv_etiq_correspondencia=(TextView)customMainDialog.findViewById(R.id.tv_etiq_correspondencia);
                TextView tv_etiq_corr_llegada=(TextView)customMainDialog.findViewById(R.id.tv_etiq_corr_llegada);


                tv_etiq_correspondencia.setTypeface(MyApplication.font_light);
                tv_etiq_corr_llegada.setTypeface(MyApplication.font_light);



                RecyclerView rv_lista=(RecyclerView)customMainDialog.findViewById(R.id.rv_lista);
                rv_lista.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rv_lista.setLayoutManager(layoutManager);
                rv_lista.setItemAnimator(new FadeInAnimator());

                // Clicks in this list go to MyApplication.mClickLineListener, which onCreate sets
                // to a TabsLineStopsFragment, so they end in clickBusLine.
                BusLineTimeAdapter bus_adapter_list = new BusLineTimeAdapter(activity.getApplicationContext(),R.layout.item_bus_line_time, busLineTimes,MyApplication.mClickLineListener);
                // The list adapter is wrapped in a fade-in adapter and that in a scale-in adapter
                // with an overshoot curve; setFirstOnly(true) animates each row only the first
                // time it appears.
                AlphaInAnimationAdapter mAnimation1 = new AlphaInAnimationAdapter(bus_adapter_list);
                ScaleInAnimationAdapter mAnimation2 = new ScaleInAnimationAdapter(mAnimation1);
                mAnimation2.setFirstOnly(true);
                mAnimation2.setInterpolator(new OvershootInterpolator());
                rv_lista.setAdapter(mAnimation2);
            }else{
                ll_correspondencias.setVisibility(View.GONE);
            }




            // show is guarded because it throws if the activity's window is no longer valid, for
            // example once the activity has finished.
            try{
                customMainDialog.show();
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Asks whether to add a home widget for the stop and line. On yes, a missing slot or an
     * existing widget for the pair yields an info dialog; otherwise the slot is written with
     * typeId, its personal order, the stop, the line, its page and a final flag of 1. The listener
     * is notified after yes only, not after no.
     */
    public static void loadDialogAddWidget(final HighLightApplicationMenuEntry nuevoWidget,final String typeId,final String code_stop,final String code_line){
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);
        //CABECERA DEL DIALOG
        Methods.styleHeaderDialog(activity.getApplicationContext(), customDialog);
        //TITULOS DE LOS BOTONES
        Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica=(TextView)customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(activity.getResources().getText(R.string.buses_widget_add_to_widgets));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);

        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setText(activity.getResources().getText(R.string.si));
        btn_cancelar.setText(activity.getResources().getText(R.string.no));
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

            }
        });
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nuevoWidget!=null){
                    // Guards against a second widget for the same stop and line pair.
                    if (!MyApplication.db.existeHighLightPersonalOrderWidget(code_stop,code_line)){
                        Bundle bundle = new Bundle();
                        bundle.putString("bus_line",code_line);
                        bundle.putString("bus_stop",code_stop);
                        bundle.putString("widget_type","bus");
                        Methods.sendStatistics("Widget_add", bundle);

                        // The -1 and 0 arguments are passed as they stand, together with the
                        // slot's own order and page.
                        MyApplication.db.updateHighLightPersonalOrder(typeId,-1,nuevoWidget.getPersonal_order(),0,code_stop,code_line, nuevoWidget.getPage(), true,1);
                        Methods.showSnackBarWidget(activity,R.string.sb_add_widget);
                    }else{
                        Methods.loadDialogInfo(activity,R.string.buses_widget_add_to_widgets_exists);
                    }
                }else{
                    Methods.loadDialogInfo(activity,R.string.buses_widget_add_to_widgets_no_place);
                }
                customDialog.dismiss();
                // Runs for every yes answer, including the no-room and already-exists cases.
                if (mListener!=null) mListener.onStopModified();
            }
        });
        try {
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks whether to remove the stop's widget. Both answers notify the listener, which matters
     * because the favourite branch of loadDialogTime returns without notifying when it opens this
     * dialog.
     */
    public static void loadDialogDeleteWidget(final HighLightApplicationMenuEntry deleteWidget){
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);
        //CABECERA DEL DIALOG
        Methods.styleHeaderDialog(activity.getApplicationContext(), customDialog);
        //TITULOS DE LOS BOTONES
        Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica=(TextView)customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(activity.getResources().getText(R.string.buses_widget_remove_from_widgets));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);

        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setText(activity.getResources().getText(R.string.si));
        btn_cancelar.setText(activity.getResources().getText(R.string.no));
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                if (mListener!=null) mListener.onStopModified();
            }
        });
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteWidget!=null){
                    // The freed slot gets the smallest empty id from the database, or "-1" when
                    // there is none.
                    String nuevoId = MyApplication.db.getMinEmptyId();
                    if (nuevoId==null){
                        nuevoId = "-1";
                    }
                    // Stop and line are written as null and the final flag as 0, the reverse of
                    // the add case, which writes the pair with 1.
                    MyApplication.db.updateHighLightPersonalOrder(nuevoId,-1,deleteWidget.getPersonal_order(),deleteWidget.getPersonal_order(),null,null, deleteWidget.getPage(), true,0);
                    Methods.showSnackBarWidget(activity,R.string.sb_remove_widget);
                }
                customDialog.dismiss();
                if (mListener!=null) mListener.onStopModified();
            }
        });
        try {
            // Shown only when an activity is set and the dialog is not already showing.
            if (activity != null && customDialog != null && !customDialog.isShowing()){
                customDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Information dialog reusing the download layout with only the accept button; the cancel
     * button is hidden.
     */
    public static void loadDialogNoData() {
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);
        //CABECERA DEL DIALOG
        Methods.styleHeaderDialog(activity.getApplicationContext(), customDialog);
        //TITULOS DE LOS BOTONES
        Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica=(TextView)customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(activity.getApplicationContext().getResources().getText(R.string.bus_no_data));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);

        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        // Hiding cancel leaves a single button, so both remaining paths simply dismiss.
        btn_cancelar.setVisibility(View.GONE);
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

            }
        });
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

            }
        });
        try {
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same single-button dialog with the no-position message; onTaskFinished opens it at most once
     * per instance.
     */
    public static void loadDialogNoDataBusLocation() {
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);
        //CABECERA DEL DIALOG
        Methods.styleHeaderDialog(activity.getApplicationContext(), customDialog);
        //TITULOS DE LOS BOTONES
        Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica=(TextView)customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(activity.getApplicationContext().getResources().getText(R.string.bus_no_position));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);

        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_cancelar.setVisibility(View.GONE);
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

            }
        });
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

            }
        });
        try {
            customDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens another line chosen in the connections list: updates the shared code_line and the
     * toolbar, writes the line code, colour and element id into this fragment's arguments, and
     * replaces the container with a new TabsLineStopsFragment carrying that same bundle.
     * getArguments must be non-null, which newInstance provides.
     */
    @Override
    public void clickBusLine(String code_line, String color) {
        //LOGUEO ESTADISTICAS
        Bundle params = new Bundle();
        params.putString("item_id", code_line);
        Methods.sendStatistics("AutobusesLinea", params);
        this.code_line=code_line;
        MyApplication.toolbar_title.setText(context.getString(R.string.bus_line) + " " + code_line);
        Methods.changeToolbarTitle(context, context.getString(R.string.bus_line) + " " + code_line);

        Bundle args = getArguments();
        // The same bundle object goes to the new fragment, so this fragment's own arguments change
        // as well.
        args.putString("bus_line_code",  code_line);
        args.putString("bus_line_color",  color);
        args.putString("id_element", code_line);



        // Creation of the fragment
        Fragment tabs_fragment = new TabsLineStopsFragment();
        tabs_fragment.setArguments(args);
        // commitAllowingStateLoss lets the replace go ahead even after the activity saved its
        // state; the change can then be lost if that saved state is restored.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, tabs_fragment, "bus_stops").commitAllowingStateLoss();

    }

    @Override
    public void onTaskFinished(String data,final String estool) {
        // When a forced update is pending, the reply is not parsed, and only the update dialog is
        // shown.
        if(!MyApplication.hayQueActualizarApp){
            try{
                JSONObject test = new JSONObject(data);
                // A reply counts as failed when success is false; data that is not JSON or lacks
                // the success key throws and reaches the catch, which does the same. Example:
                // {"success":false} on the first poll shows the dialog, and later failures show
                // nothing more.
                if(test==null||(test!=null&&!test.getBoolean("success"))){
                   if(!message_position_show){
                       loadDialogNoDataBusLocation();
                       message_position_show=true;
                   }
                }
            }catch (Exception e){
                if(!message_position_show){
                    loadDialogNoDataBusLocation();
                    message_position_show=true;
                }
            } finally {
                //REFRESCAMOS EL MAPA
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("TAG_REFRESH_BUS"));
                // The broadcast and notifyDataSetChanged run after every reply, success or
                // failure, so the map and tabs redraw on each poll.
                if (adapter!=null) adapter.notifyDataSetChanged();
            }
        }else{
            MyApplication.showDialogForcedUpdateApp(activity,context);
        }


    }
    /**
     * Progress is ignored; only the final result is handled.
     */
    @Override
    public void onProgressUpdate(int progress, String estool) {
    }


}
