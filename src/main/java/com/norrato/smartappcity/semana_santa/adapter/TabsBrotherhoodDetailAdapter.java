/*
 * Supplies the two pages of a brotherhood's detail pager. Position 0 gets a description fragment
 * and any other position gets a processions fragment; both receive the same argument bundle. Each
 * newly selected page is measured by the wrap-content pager so its height follows that page's
 * content.
 */
package com.norrato.smartappcity.semana_santa.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.semana_santa.fragments.BrotherhoodProcessionsFragment;
import com.norrato.smartappcity.semana_santa.fragments.DetailBrotherhoodDescriptionFragment;

public class TabsBrotherhoodDetailAdapter extends FragmentStatePagerAdapter {
    int mCurrentPosition = -1;
    String type_element;
    int NumbOfTabs = 2;
    public DetailBrotherhoodDescriptionFragment tab1;
    public BrotherhoodProcessionsFragment tab2;
    Bundle bundle;

    public TabsBrotherhoodDetailAdapter(FragmentManager fm, Bundle b) {
        super(fm);
        this.bundle = b;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment and overwrites tab1 or tab2, so those public fields
        // always point to the instance created last.
        switch (position) {
            case 0:
                tab1 = new DetailBrotherhoodDescriptionFragment();
                tab1.setArguments(bundle);
                return tab1;
            default:
                tab2 = new BrotherhoodProcessionsFragment();
                tab2.setArguments(bundle);
                return tab2;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // mCurrentPosition starts at -1 so the first page shown gets measured. It only advances
        // once the fragment has a view, so a page whose view does not exist yet is measured on a
        // later call.
        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            // The container must be a WrapContentHeightViewPager; the cast throws for any other
            // ViewGroup.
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
}
