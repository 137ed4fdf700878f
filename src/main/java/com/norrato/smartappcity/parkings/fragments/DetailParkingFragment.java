/*
 * Shows the detail screen for one parking lot that is read from the local database by the static
 * id_parking. onCreate caches the context, the activity and the application. onCreateView inflates
 * the layout, takes the id from the arguments and loads the banner. Every onResume binds the views
 * and fills the header: favorite toggle, availability, distance, space counts and the map button.
 * It then rebuilds a tab strip and pager whose tab count depends on whether services and tariffs
 * exist. InfoParkingFragment reads the same static id_parking, so this fragment must set it before
 * that tab loads its data.
 */
package com.norrato.smartappcity.parkings.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.parkings.adapter.TabsDetailParkingAdapter;
import com.norrato.smartappcity.parkings.models.Parking;
import com.norrato.smartappcity.parkings.models.ParkingService;
import com.norrato.smartappcity.parkings.models.ParkingTarifa;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DetailParkingFragment extends Fragment {

    private ImageView iv_add_favorite, iv_location;
    /**
     * The tv_etiq_* views are label captions that only get a font here; the other text views take
     * values from the Parking record in loadParking.
     */
    private TextView tv_etiq_parking, tv_parking_name, tv_parking_address, tv_distance, tv_etiq_plazas,tv_num_plazas, tv_altura, tv_plazas_minus, tv_plazas_moto, tv_plazas_bici, tv_plazas_carga, tv_ocupacion;
    private TextView tv_cuadrado_parking, tv_etiq_altura;
    private LinearLayout ll_num_plazas, ll_plazas, ll_altura, ll_horarios;
    private RelativeLayout rl_plazas_minus, rl_plazas_motos, rl_plazas_bici, rl_plazas_carga;

    private Context context;
    private MyApplication app;

    private WrapContentHeightViewPager pager;
    /**
     * Count of tabs added by loadPager, from 1 to 3, passed to the adapter as its page count.
     */
    private int numbOfTabs;

    private TabLayout tab_layout;
    /**
     * Both listeners are kept in fields so each loadPager run can detach the previous ones before
     * attaching new ones.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    AppCompatActivity activity;

    //Element id
    public static String id_parking;
    /**
     * Kept from onCreateView because the views are only looked up later, in onResume.
     */
    private View rootView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null here because onCreate runs after the fragment is attached; the
        // application context is used only for resources and strings.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        // The casts require the host to be an AppCompatActivity and the application to be
        // MyApplication, otherwise a ClassCastException is thrown.
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View RootView = inflater.inflate(R.layout.fragment_detail_parking, container, false);

        Bundle bundle = getArguments();
        // With arguments but no "id_parking" key the id becomes ""; with no arguments at all the
        // static field keeps whatever the last instance stored.
        if (bundle != null) {
            id_parking = bundle.getString("id_parking", "");
        }

        app.loadBanner(activity, id_parking, MyApplication.application_menu_entry_selected,false);

        // Views are not bound here; binding and filling wait for onResume so they are redone each
        // time the screen returns.
        rootView = RootView;
        return RootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-running the whole binding on each resume makes a favorite toggled elsewhere show
        // correctly when the user comes back.
        loadElements();
        //stats
        Bundle params = new Bundle();
        params.putString("item_id", id_parking);
        // Sent on every resume, so coming back to this screen logs another view of the same
        // parking.
        Methods.sendStatistics("Parking", params);


    }


    /**
     * Views must be found and styled before loadParking and loadPager, which both write into them.
     */
    private void loadElements() {

        iv_add_favorite = (ImageView) rootView.findViewById(R.id.iv_add_favorite);
        iv_location = (ImageView) rootView.findViewById(R.id.iv_location);

        tv_cuadrado_parking = (TextView) rootView.findViewById(R.id.tv_cuadrado_parking);
        tv_etiq_parking = (TextView) rootView.findViewById(R.id.tv_etiq_parking);
        tv_ocupacion = (TextView) rootView.findViewById(R.id.tv_ocupacion);
        tv_parking_name = (TextView) rootView.findViewById(R.id.tv_parking_name);
        tv_parking_address = (TextView) rootView.findViewById(R.id.tv_parking_address);
        tv_distance = (TextView) rootView.findViewById(R.id.tv_distance);
        tv_etiq_plazas = (TextView) rootView.findViewById(R.id.tv_etiq_plazas);
        tv_num_plazas = (TextView) rootView.findViewById(R.id.tv_num_plazas);

        tv_etiq_altura = (TextView) rootView.findViewById(R.id.tv_etiq_altura);
        tv_altura = (TextView) rootView.findViewById(R.id.tv_altura);
        tv_plazas_minus = (TextView) rootView.findViewById(R.id.tv_plazas_minus);
        tv_plazas_moto = (TextView) rootView.findViewById(R.id.tv_plazas_moto);
        tv_plazas_bici = (TextView) rootView.findViewById(R.id.tv_plazas_bici);
        tv_plazas_carga = (TextView) rootView.findViewById(R.id.tv_plazas_carga);

        ll_plazas = (LinearLayout) rootView.findViewById(R.id.ll_plazas);
        ll_altura = (LinearLayout) rootView.findViewById(R.id.ll_altura);
        ll_num_plazas = (LinearLayout) rootView.findViewById(R.id.ll_num_plazas);
        rl_plazas_minus = (RelativeLayout) rootView.findViewById(R.id.rl_plazas_minus);
        rl_plazas_motos = (RelativeLayout) rootView.findViewById(R.id.rl_plazas_motos);
        rl_plazas_bici = (RelativeLayout) rootView.findViewById(R.id.rl_plazas_bici);
        rl_plazas_carga = (RelativeLayout) rootView.findViewById(R.id.rl_plazas_carga);

        tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        pager = (WrapContentHeightViewPager) rootView.findViewById(R.id.pager);

        tv_cuadrado_parking.setTypeface(MyApplication.font_regular);
        tv_etiq_parking.setTypeface(MyApplication.font_regular);
        tv_ocupacion.setTypeface(MyApplication.font_regular);
        tv_parking_name.setTypeface(MyApplication.font_regular);
        tv_parking_address.setTypeface(MyApplication.font_num_light);
        tv_distance.setTypeface(MyApplication.font_num_regular);
        tv_etiq_plazas.setTypeface(MyApplication.font_regular);
        tv_num_plazas.setTypeface(MyApplication.font_num_light);
        tv_etiq_altura.setTypeface(MyApplication.font_regular);
        tv_altura.setTypeface(MyApplication.font_num_light);
        tv_plazas_minus.setTypeface(MyApplication.font_num_light);
        tv_plazas_moto.setTypeface(MyApplication.font_num_light);
        tv_plazas_bici.setTypeface(MyApplication.font_num_light);
        tv_plazas_carga.setTypeface(MyApplication.font_num_light);

        loadParking();
        // loadPager runs even when the parking was not found, so the tab strip is built anyway.
        loadPager();

    }

    private void loadParking() {
        // A null result leaves the whole header as the layout defines it, and no listeners are set
        // on the two image buttons.
        Parking p = MyApplication.db.getParkingById(id_parking);
        if (p != null) {
            tv_etiq_parking.setText(p.parking_type_name);
            // The initial tint reflects the stored favorite state, so a favorite parking shows the
            // primary colour as soon as it opens.
            if (MyApplication.db.existeFavorite(id_parking, "Parking")) {
                iv_add_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            }
            // The handler checks the database again on every tap instead of caching a flag, so the
            // toggle follows any change made from other screens.
            iv_add_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MyApplication.db.existeFavorite(id_parking, "Parking")) {
                        iv_add_favorite.clearColorFilter();
                        MyApplication.db.deleteFavorite(id_parking, "Parking");
                    } else {
                        // The snackbar and the "Parking_favorite" event only happen when adding,
                        // never when removing.
                        Methods.showSnackBarFavorites((AppCompatActivity) getActivity());
                        //stats
                        Bundle params = new Bundle();
                        params.putString("item_id", id_parking);
                        Methods.sendStatistics("Parking_favorite", params);

                        iv_add_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
                        MyApplication.db.addFavorite(id_parking, "Parking");
                    }
                }
            });

            // Availability 0 hides the label with INVISIBLE, which keeps its space in the layout.
            // Any other value must be a valid index into MyApplication.availability_parking.
            // Values 1, 2 and 3 get green, orange and primary text colours; other values keep the
            // layout's colour.
            if (p.availability == 0) {
                tv_ocupacion.setVisibility(View.INVISIBLE);
            } else {
                tv_ocupacion.setVisibility(View.VISIBLE);
                tv_ocupacion.setText(context.getString(MyApplication.availability_parking[p.availability]));
                switch (p.availability) {
                    case 1:
                        tv_ocupacion.setTextColor(context.getResources().getColor(R.color.green));
                        break;
                    case 2:
                        tv_ocupacion.setTextColor(context.getResources().getColor(R.color.orange));
                        break;
                    case 3:
                        tv_ocupacion.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
                        break;
                }
            }
            // StringUtils.capitalize only upper-cases the first character and returns null for
            // null input.
            tv_parking_name.setText(StringUtils.capitalize(p.name));
            tv_parking_address.setText(StringUtils.capitalize(p.address));

            // Distance is shown only once a last location exists, and p.distance is formatted as
            // stored.
            if (MyApplication.mLastLocation != null) {
                tv_distance.setVisibility(View.VISIBLE);
                // The pattern gives two decimals, for example 3.14159 becomes "3.14" and 0.5
                // becomes "0.50". The default locale picks the decimal separator, so it may be a
                // comma.
                DecimalFormat precision = new DecimalFormat("###0.00");
                tv_distance.setText(precision.format(p.distance) + context.getString(R.string.kms));
            } else {
                tv_distance.setVisibility(View.GONE);
            }

            // A total of 0 hides the whole spaces block instead of showing "0".
            if (p.spaces == 0) {
                ll_plazas.setVisibility(View.GONE);
            } else {
                ll_plazas.setVisibility(View.VISIBLE);
                tv_num_plazas.setText("" + p.spaces);
            }

            // Both null and "" hide the height row.
            if (p.max_height == null || p.max_height.equalsIgnoreCase("")) {
                ll_altura.setVisibility(View.GONE);
            } else {
                ll_altura.setVisibility(View.VISIBLE);
                tv_altura.setText(p.max_height);
            }


            // Counts how many of the four special-space rows are hidden. When all four are zero
            // the container is hidden too; for example, 5 disabled spaces and the rest 0 gives 3,
            // so the container stays.
            int numLLplazas = 0;
            ll_num_plazas = (LinearLayout) rootView.findViewById(R.id.ll_num_plazas);

            if (p.disabled_spaces == 0) {
                rl_plazas_minus.setVisibility(View.GONE);
                numLLplazas++;
            } else {
                rl_plazas_minus.setVisibility(View.VISIBLE);
                tv_plazas_minus.setText("" + p.disabled_spaces);
            }
            if (p.moto_spaces == 0) {
                rl_plazas_motos.setVisibility(View.GONE);
                numLLplazas++;
            } else {
                rl_plazas_motos.setVisibility(View.VISIBLE);
                tv_plazas_moto.setText("" + p.moto_spaces);
            }
            if (p.bici_spaces == 0) {
                rl_plazas_bici.setVisibility(View.GONE);
                numLLplazas++;
            } else {
                rl_plazas_bici.setVisibility(View.VISIBLE);
                tv_plazas_bici.setText("" + p.bici_spaces);
            }
            if (p.electrical_spaces == 0) {
                rl_plazas_carga.setVisibility(View.GONE);
                numLLplazas++;
            } else {
                rl_plazas_carga.setVisibility(View.VISIBLE);
                tv_plazas_carga.setText("" + p.electrical_spaces);
            }
            if (numLLplazas == 4) {
                ll_num_plazas.setVisibility(View.GONE);
            }

            // The map button works only with coordinates that pass Methods.validateLocation;
            // otherwise it is greyed out and made unclickable.
            if (Methods.validateLocation(p.latitude, p.longitude)) {
                //Individual map
                iv_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Fragment mapFragment = new IndividualMapFragment();
                        // This is this fragment's own arguments Bundle, so the keys added below
                        // also stay in this fragment's arguments. It is the same object that is
                        // handed to the map fragment.
                        Bundle bundle = getArguments();

                        if (mapFragment == null || !mapFragment.isVisible()) {
                            String type_element_map = "type_parking";
                            bundle.putString("type_element", type_element_map);
                            String id_element_map = id_parking;
                            bundle.putString("id_element", id_element_map);

                            // Set before the transaction, and it matches the tag passed to
                            // replace().
                            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
                            Fragment fragment = new IndividualMapFragment();
                            fragment.setArguments(bundle);
                            // Replaces the container without adding to the back stack.
                            // commitAllowingStateLoss still commits after the activity's state is
                            // saved, at the risk of the change not surviving a restore.
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container,
                                    fragment, "individual_map").commitAllowingStateLoss();
                        }

                    }
                });
            } else {
                iv_location.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_location.setEnabled(false);
                iv_location.setClickable(false);
            }



        }
    }

    /**
     * Tabs are added in a fixed order (info, then services if any, then tariffs if any), and the
     * pager positions must follow the same order in the adapter.
     */
    private void loadPager() {

        // The counter is reset and the tabs are removed first because this runs on every resume
        // and would otherwise pile up duplicate tabs.
        numbOfTabs = 0;
        //TABS
        tab_layout.removeAllTabs();

        //Tab info
        TabLayout.Tab tab_info = tab_layout.newTab();
        tab_layout.addTab(tab_info.setText(context.getResources().getString(R.string.tab_info)));
        // Reaches into the TabLayout's view tree: child 0 is the tab strip, each of its children
        // is a tab view, and child 1 of a tab view is its text view. The casts depend on that
        // structure.
        ViewGroup vg = (ViewGroup) tab_layout.getChildAt(0);
        ViewGroup vgTab = (ViewGroup) vg.getChildAt(0);
        AppCompatTextView tabTextView = (AppCompatTextView) vgTab.getChildAt(1);
        tabTextView.setTypeface(MyApplication.font_regular);
        numbOfTabs++;

        //Tab servicios
        ArrayList<ParkingService> services= MyApplication.db.getServicesByParking(id_parking);
        if (services != null && services.size()>0) {
            TabLayout.Tab tab_servicios = tab_layout.newTab();
            tab_layout.addTab(tab_servicios.setText(context.getResources().getString(R.string.tab_servicios)));
            vg = (ViewGroup) tab_layout.getChildAt(0);
            // Before the increment, numbOfTabs equals the index of the tab just added: services is
            // always 1, and tariffs is 1 or 2 depending on whether services exist.
            vgTab = (ViewGroup) vg.getChildAt(numbOfTabs);
            tabTextView = (AppCompatTextView) vgTab.getChildAt(1);
            tabTextView.setTypeface(MyApplication.font_regular);
            numbOfTabs++;
        }

        //Tab tarifas
        ArrayList<ParkingTarifa> tarifas= MyApplication.db.getTarifasByParking(id_parking);
        if (tarifas != null && tarifas.size()>0) {
            TabLayout.Tab tab_tarifas = tab_layout.newTab();
            tab_layout.addTab(tab_tarifas.setText(context.getResources().getString(R.string.tab_tarifas)));
            vg = (ViewGroup) tab_layout.getChildAt(0);
            vgTab = (ViewGroup) vg.getChildAt(numbOfTabs);
            tabTextView = (AppCompatTextView) vgTab.getChildAt(1);
            tabTextView.setTypeface(MyApplication.font_regular);
            numbOfTabs++;
        }


        // With two or more tabs the strip spans the screen width; a lone info tab gets a third of
        // it, e.g. 360 px of a 1080 px display.
        int width = context.getResources().getDisplayMetrics().widthPixels;

        if(numbOfTabs>1) {
            tab_layout.getLayoutParams().width = width;
        }else{
            tab_layout.getLayoutParams().width = width/3;
        }

        //PAGER
        TabsDetailParkingAdapter adapter = new TabsDetailParkingAdapter(getChildFragmentManager(), getArguments(), numbOfTabs, services == null ? 0 : services.size(), tarifas == null ? 0 : tarifas.size());
        pager.setAdapter(adapter);

        // Removing the previous listener stops a resume from leaving two listeners that both move
        // the pager.
        if (tabSelectedListener != null) {
            tab_layout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab also moves the pager, which brings it back if the pager and
                // tab were out of step.
                pager.setCurrentItem(tab.getPosition());
            }

        };
        tab_layout.addOnTabSelectedListener(tabSelectedListener);

        if (pageChangeListener != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        // Page swipes update the selected tab while the tab listener moves the pager on taps, so
        // both stay in sync either way.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tab_layout);
        pager.addOnPageChangeListener(pageChangeListener);

    }


}
