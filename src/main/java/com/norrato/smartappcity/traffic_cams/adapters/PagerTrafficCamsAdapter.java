/*
 * Supplies one DetailTrafficCamFragment per page, built from the page index alone, for a page
 * count fixed when the adapter is created.
 */
package com.norrato.smartappcity.traffic_cams.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norrato.smartappcity.traffic_cams.fragments.DetailTrafficCamFragment;

public class PagerTrafficCamsAdapter extends FragmentStatePagerAdapter {
    int numTrafficCams;

    public PagerTrafficCamsAdapter(FragmentManager fm, int numTrafficCams) {
        super(fm);
        this.numTrafficCams = numTrafficCams;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the position is passed, so the detail page must map it to a camera itself.
        return DetailTrafficCamFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return numTrafficCams;
    }
}
