/*
 * Supplies the pages of a tabbed pager: position 0 is a ThematicPlacesFragment and every other
 * position is a RoutesFragment. Each fragment is created fresh with the same Bundle as its
 * arguments.
 */
package com.norrato.smartappcity.places.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.norrato.smartappcity.places.fragments.RoutesFragment;
import com.norrato.smartappcity.places.fragments.ThematicPlacesFragment;

public class TabsPlacesAdapter extends FragmentStatePagerAdapter {

    /**
     * The page count as given by the caller; getItem does not check it, so a count above 2 yields
     * extra RoutesFragment pages.
     */
    int NumbOfTabs;
    Bundle bundle;

    public TabsPlacesAdapter(FragmentManager fm, int NumberOfTabs, Bundle bundle) {
        super(fm);
        this.NumbOfTabs = NumberOfTabs;
        this.bundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {

        Log.e("Position tab",""+position);

        if (position == 0) {
            ThematicPlacesFragment fragmentCategoreis = new ThematicPlacesFragment();
            fragmentCategoreis.setArguments(bundle);
            return fragmentCategoreis;
        }

        RoutesFragment fragmentLocations = new RoutesFragment();
        fragmentLocations.setArguments(bundle);

        return fragmentLocations;
    }



    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
