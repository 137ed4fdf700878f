/*
 * Supplies the pages of the wifi zone tab screen to a ViewPager: position 0 builds the info page,
 * 1 the zone list, and every other position the map page. Each new page receives the bundle given
 * at construction as its arguments. Before the map page gets that bundle, type_element and an
 * empty id_element are added to it.
 */
package com.norrato.smartappcity.wifi_zones.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.wifi_zones.fragments.InfoWifiZoneFragment;
import com.norrato.smartappcity.wifi_zones.fragments.WifiZonesFragment;

public class TabsWifiZonesAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this value, so the pager shows three pages.
     */
    int NumbOfTabs = 3;
    String type_element;
    Bundle bundle;

    public TabsWifiZonesAdapter(FragmentManager fm, int NumbOfTabs, Bundle bundle,
                                String type_element) {
        super(fm);
        this.type_element = type_element;
        this.bundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("Position tab",position+"");

        if (position == 0) {
            InfoWifiZoneFragment info = new InfoWifiZoneFragment();
            info.setArguments(bundle);
            return info;
        } else if (position == 1) {
            WifiZonesFragment wifi_zones = new WifiZonesFragment();
            wifi_zones.setArguments(bundle);
            return wifi_zones;
        } else {
            bundle.putString("type_element",type_element);
            bundle.putString("id_element", "");
            IndividualMapFragment map = new IndividualMapFragment();
            map.setArguments(bundle);
            return map;
        }
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
