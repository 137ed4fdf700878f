/*
 * Supplies two pager pages from one shared Bundle: a radars list at position 0 and a map at
 * position 1, which is given the element type and an empty element id.
 */
package com.norrato.smartappcity.general.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.radars.fragments.RadarsFragment;

public class TabsRadarsAdapter extends FragmentStatePagerAdapter {

    // Declare the number of ViewPager pages
    int NumbOfTabs =2;
    String type_element;
    Bundle bundle;

    public TabsRadarsAdapter(FragmentManager fm, int NumberofTabs, Bundle bundle, String type) {
        super(fm);
        this.type_element  = type;
        this.bundle        = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("Position tab", "" + position);

        // Unlike the other position, the list page gets the bundle without the extra keys added
        // below.
        if(position == 0){
            RadarsFragment tab1 = new RadarsFragment();
            tab1.setArguments(bundle);
            return tab1;
        }else{
            // Writes into the caller's Bundle object itself, which the radars page also holds.
            bundle.putString("type_element", type_element);
            bundle.putString("id_element", "");

            IndividualMapFragment tab2      = new IndividualMapFragment();
            tab2.setArguments(bundle);

            return tab2;
        }
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
