/*
 * Supplies a three-page view pager for one procession's detail screen: page 0 is an itinerary
 * fragment, page 1 a map fragment and page 2 a description fragment. All three get the same Bundle
 * object as their arguments. The map page also gets the touch and procession-update listeners
 * passed to the constructor, and is kept in a field so cancelTimer can reach it. Each time the
 * primary page changes, the container, which must be a WrapContentHeightViewPager, is asked to
 * measure the view of the page now shown.
 */
package com.norrato.smartappcity.semana_santa.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.views.WorkaroundMapFragment;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.semana_santa.fragments.DetailProcessionDescriptionFragment;
import com.norrato.smartappcity.semana_santa.fragments.DetailProcessionItineraryFragment;
import com.norrato.smartappcity.semana_santa.listener.OnProcessionUpdate;

public class TabsProcessionDetailAdapter extends FragmentStatePagerAdapter {

    /**
     * Last position that was measured. It starts at -1, which no real page uses, so the first
     * primary page is measured as soon as its view exists.
     */
    int mCurrentPosition = -1;
    int NumbOfTabs = 3;
    private WorkaroundMapFragment.OnTouchListener onTouchListener;
    private OnProcessionUpdate onProcessionUpdate;
    String type_element;
    Bundle bundle;

    public TabsProcessionDetailAdapter(FragmentManager fm, Bundle _bundle, String _type_element, WorkaroundMapFragment.OnTouchListener _onTouchListener, OnProcessionUpdate _onProcessionUpdate){
        super(fm);
        this.type_element = _type_element;
        this.bundle = _bundle;
        this.onTouchListener = _onTouchListener;
        this.onProcessionUpdate = _onProcessionUpdate;

    }

    /**
     * Most recently created fragment for each page. Each is null until getItem builds that page,
     * and is replaced whenever the pager asks getItem for that position again.
     */
    public DetailProcessionItineraryFragment tab1;
    public IndividualMapFragment tab2;
    public DetailProcessionDescriptionFragment tab3;

    @Override
    public Fragment getItem(int position) {

        if(position == 0){
            tab1 = new DetailProcessionItineraryFragment();
            tab1.setArguments(bundle);
            return tab1;
        }else if(position == 2) {
            tab3 = new DetailProcessionDescriptionFragment();
            tab3.setArguments(bundle);
            return tab3;
        }else{
            // These keys are written into the shared bundle itself, so the other pages, which hold
            // the same Bundle object, see them in their arguments too.
            bundle.putString("type_element", type_element);
            bundle.putBoolean("full_map", false);
            tab2 = new IndividualMapFragment();
            tab2.setOnTouchListener(onTouchListener);
            tab2.setOnProcessionUpdateListener(onProcessionUpdate);
            tab2.setArguments(bundle);
            return tab2;
        }
    }
    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Remeasure only when the primary page changes. If the fragment's view isn't created yet,
        // mCurrentPosition stays unchanged, so a later call for the same position tries again.
        if(position!= mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            // This cast assumes the adapter is only attached to a WrapContentHeightViewPager; any
            // other container throws ClassCastException here.
            WrapContentHeightViewPager pager = (WrapContentHeightViewPager) container;
            if (fragment != null && fragment.getView() != null) {
                mCurrentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }
    }

    public void cancelTimer(){
        if (tab2 != null) {
            tab2.cancelTimer();
        }
    }
}
