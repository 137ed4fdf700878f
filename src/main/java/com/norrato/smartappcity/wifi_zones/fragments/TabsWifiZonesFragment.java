/*
 * Hosts the wifi zone screen as three tabs, info, zone list and map, backed by a ViewPager whose
 * pages come from TabsWifiZonesAdapter. onCreateView reads type_element from the arguments and
 * builds the tabs and pager in loadElements. It then stores preferences_show_wifi_zones as true in
 * the preferences_user file, and loadElements reads that flag to decide whether the pager opens on
 * the list.
 */
package com.norrato.smartappcity.wifi_zones.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.wifi_zones.adapter.TabsWifiZonesAdapter;

public class TabsWifiZonesFragment extends Fragment {

    ViewPager pager;
    FragmentStatePagerAdapter adapter;
    TabLayout tab_layout;
    String type_element;
    Context context;
    MyApplication app;
    private AppCompatActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView and loadElements rely on these being set here.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tabs_places, container, false);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Without arguments, type_element stays null and reaches the adapter as null.
            type_element = bundle.getString("type_element", "");
        }

        // loadElements runs before the flag below is written, so the first visit ever reads false
        // and opens the info tab; every later visit reads true and opens the list on page 1.
        loadElements(v);

        // We set the preference to show the corresponding initial fragment
        SharedPreferences prefs = context.getSharedPreferences(
                "preferences_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("preferences_show_wifi_zones", true);
        edit.apply();

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reports a ZonasWifi statistics event on every resume, not only on first creation.
        Methods.sendStatistics("ZonasWifi", null);
    }


    private void loadElements(View v) {
        // Each tab's text view is reached through TabLayout's internal views (strip at child 0,
        // tab at index i, text at child 1), so each tab must be added before its cast runs, and
        // the casts depend on that hierarchy.
        tab_layout = (TabLayout) v.findViewById(R.id.tab_layout);

        // typeface tabs
        tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.tab_info)));
        ((AppCompatTextView) ((ViewGroup)((ViewGroup) tab_layout.getChildAt(0)).getChildAt(0)).getChildAt(1))
                .setTypeface(MyApplication.font_regular);
        tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string
                .tab_zonas_wifi)));
        ((AppCompatTextView) ((ViewGroup)((ViewGroup) tab_layout.getChildAt(0)).getChildAt(1)).getChildAt(1))
                .setTypeface(MyApplication.font_regular);
        tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.tab_mapa)));
        ((AppCompatTextView) ((ViewGroup)((ViewGroup) tab_layout.getChildAt(0)).getChildAt(2)).getChildAt(1))
                .setTypeface(MyApplication.font_regular);

        pager = (ViewPager) v.findViewById(R.id.pager);

        // The adapter receives the tab count and this fragment's arguments, which it hands to each
        // page it creates.
        adapter = new TabsWifiZonesAdapter(getChildFragmentManager(), tab_layout.getTabCount(),
                getArguments(), type_element);

        pager.setAdapter(adapter);

        // Tab taps, reselection included, move the pager; the page change listener below keeps the
        // selected tab in step when the user swipes.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }
        });

        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));

        // Show the wifi zones tab first if the preference is set
        SharedPreferences prefs = context.getSharedPreferences(
                "preferences_user", Context.MODE_PRIVATE);
        // Reads false when the key has never been written.
        boolean show_wifi_zones = prefs.getBoolean("preferences_show_wifi_zones", false);

        if (show_wifi_zones) {
            pager.setCurrentItem(1);
        }
    }
}
