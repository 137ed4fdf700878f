/*
 * Pages through a fixed list of fragments supplied by the caller. Whenever the primary page
 * changes, it hands that fragment's view to measureCurrentView on the WrapContentHeightViewPager
 * hosting it.
 */
package com.norrato.smartappcity.places.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;

import java.util.ArrayList;

public class TabsDetailPlaceAdapter extends FragmentStatePagerAdapter {

    Bundle bundle;
    ArrayList<Fragment> fragments;
    /**
     * Starts at -1 so that the first call, for page 0, counts as a change.
     */
    int mCurrentPosition = -1;

    public TabsDetailPlaceAdapter(FragmentManager fm, Bundle bundle, ArrayList<Fragment> fragments) {
        super(fm);
        this.bundle = bundle;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("Position tab",""+position);
        return fragments.get(position);
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            WrapContentHeightViewPager pager = (WrapContentHeightViewPager)container;
            // The position is recorded only once the fragment has a view, so a page whose view is
            // not yet created is retried on the next setPrimaryItem call; the container must be a
            // WrapContentHeightViewPager or the cast throws.
            if (fragment != null && fragment.getView() != null){
                mCurrentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }

    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
