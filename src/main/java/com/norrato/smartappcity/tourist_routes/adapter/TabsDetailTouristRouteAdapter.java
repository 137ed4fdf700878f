/*
 * Feeds a two-page pager for a route's detail: page 0 is the info fragment and page 1 the map
 * fragment, both built for the same route id. The map fragment is captured whether getItem creates
 * it or instantiateItem gets it back from saved state, and the snapshot listener is attached
 * again, so takeSnapShot can ask it to share the route. setPrimaryItem asks the
 * WrapContentHeightViewPager to measure each newly shown page.
 */
package com.norrato.smartappcity.tourist_routes.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.norrato.smartappcity.general.listener.OnSnapShotTaken;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.tourist_routes.fragments.InfoTouristRouteFragment;
import com.norrato.smartappcity.tourist_routes.fragments.TouristRouteMapFragment;

public class TabsDetailTouristRouteAdapter extends FragmentStatePagerAdapter {


    Bundle bundle;
    /**
     * Starts at -1 so the first page shown is always measured.
     */
    int mCurrentPosition = -1;
    int NumbOfTabs = 2;
    private String idRoute;
    private TouristRouteMapFragment touristRouteMapFragment;
    private OnSnapShotTaken listener;

    public TabsDetailTouristRouteAdapter(FragmentManager fm, Bundle bundle,
                                         String idRoute, OnSnapShotTaken listener) {
        super(fm);
        this.bundle = bundle;
        this.idRoute = idRoute;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            return InfoTouristRouteFragment.newInstance(idRoute);

        } else {
            touristRouteMapFragment = TouristRouteMapFragment.newInstance(idRoute);
            touristRouteMapFragment.setListener(listener);
            return touristRouteMapFragment;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Fragments restored from saved state do not pass through getItem, so the reference and
        // listener are set here too.
        Object item = super.instantiateItem(container, position);
        if (item instanceof TouristRouteMapFragment) {
            touristRouteMapFragment = (TouristRouteMapFragment) item;
            touristRouteMapFragment.setListener(listener);
        }
        return item;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            WrapContentHeightViewPager pager = (WrapContentHeightViewPager) container;
            // Position is recorded only once the page has a view, so a page without one is tried
            // again on the next call.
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


    public void takeSnapShot() {
        if (touristRouteMapFragment != null) {
            touristRouteMapFragment.shareRoute();
        }
    }
}
