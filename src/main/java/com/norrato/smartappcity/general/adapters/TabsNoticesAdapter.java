/*
 * Provides a two-page notices pager: a NoticesFragment at position 0 and an IndividualMapFragment
 * at any other position, both built from the caller's Bundle. No reference to either fragment is
 * kept, so this adapter cannot push new data to them.
 */
package com.norrato.smartappcity.general.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.notices.fragments.NoticesFragment;

public class TabsNoticesAdapter extends FragmentStatePagerAdapter {

    int NumbOfTabs = 2;
    String type_element;
    Bundle bundle;

    public TabsNoticesAdapter(FragmentManager fm, int NumbOfTabs, Bundle b, String type_element) {
        super(fm);
        this.type_element = type_element;
        this.bundle = b;
    }

    @Override
    public Fragment getItem(int position) {

        Log.e("Position tab", "" + position);

        if (position == 0) {
            NoticesFragment tab1 = new NoticesFragment();
            tab1.setArguments(bundle);
            return tab1;
        } else {
            // Before the map tab is created, type_element and an empty id_element are written into
            // the same shared Bundle that the notices tab also received.
            bundle.putString("type_element", type_element);
            bundle.putString("id_element", "");
            IndividualMapFragment tab2 = new IndividualMapFragment();
            tab2.setArguments(bundle);
            return tab2;
        }
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
