/*
 * Splits a route's detail into two pages: route info at position 0 and the route map at every
 * other position, both created from the route id. Because FragmentStatePagerAdapter can restore
 * fragments without calling getItem, the adapter holds the map fragment reference and sets its
 * snapshot listener both on creation and on restore. That reference lets takeSnapShot ask the map
 * page to share the route. Whenever the primary page changes, the WrapContentHeightViewPager is
 * asked to measure the shown fragment's view.
 */
package com.norrato.smartappcity.paseos_saludables.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.norrato.smartappcity.general.listener.OnSnapShotTaken;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.paseos_saludables.fragments.InfoRouteFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.RouteMapFragment;

public class TabsDetailPaseoAdapter extends FragmentStatePagerAdapter {
    
    /**
     * Last page measured; starts at -1 so the first primary page is always measured.
     */
    int mCurrentPosition = -1;
    int NumbOfTabs = 2;

    Bundle bundle;
    private String idRoute;
    private RouteMapFragment routeMapFragment;

    private OnSnapShotTaken listener;

    public TabsDetailPaseoAdapter(FragmentManager fm, Bundle bundle, String idRoute, OnSnapShotTaken listener) {
        super(fm);
        this.bundle = bundle;
        this.idRoute = idRoute;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {

        if (position==0) {
            return InfoRouteFragment.newInstance(idRoute);
        }else {
            routeMapFragment = RouteMapFragment.newInstance(idRoute);
            routeMapFragment.setListener(listener);
            return routeMapFragment;
        }
    }

    /**
     * Restored fragments skip getItem, so the reference and listener are attached again here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof RouteMapFragment) {
            routeMapFragment = (RouteMapFragment) item;
            routeMapFragment.setListener(listener);
        }
        return item;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // mCurrentPosition only advances once a view has been measured, so a fragment without a
        // view yet is retried on later calls.
        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            // The container must be a WrapContentHeightViewPager, or this cast throws.
            WrapContentHeightViewPager pager = (WrapContentHeightViewPager) container;
            if (fragment != null && fragment.getView() != null) {
                mCurrentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    public void takeSnapShot(){
        // Does nothing until the map page has been created or restored.
        if(routeMapFragment != null){
            routeMapFragment.shareRoute();
        }
    }
}
