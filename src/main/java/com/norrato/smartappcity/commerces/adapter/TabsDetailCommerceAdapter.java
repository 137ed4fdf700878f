/*
 * Provides the two tabs of a commerce detail pager: an info fragment first, then a deals fragment.
 * Each one is created fresh with the same arguments bundle. Whenever the shown page changes, the
 * adapter asks the wrap-content pager to measure that page's view, so the pager's height follows
 * it.
 */
package com.norrato.smartappcity.commerces.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.norrato.smartappcity.commerces.fragments.DealsCommerceFragment;
import com.norrato.smartappcity.commerces.fragments.InfoCommerceFragment;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;

public class TabsDetailCommerceAdapter extends FragmentStatePagerAdapter {

	int NumbOfTabs = 2;
    Bundle bundle;
    /**
     * -1 matches no position, so the first setPrimaryItem always measures.
     */
    int mCurrentPosition = -1;

	public TabsDetailCommerceAdapter(FragmentManager fm, Bundle bundle) {
		super(fm);
        this.bundle = bundle;
	}

	@Override
	public Fragment getItem(int i) {
		switch (i) {
		case 0:
            InfoCommerceFragment informacion = new InfoCommerceFragment();
            informacion.setArguments(bundle);
            return informacion;
		// Every position other than 0 yields the deals fragment.
		default:
            DealsCommerceFragment DealsCommerceFragment = new DealsCommerceFragment();
            DealsCommerceFragment.setArguments(bundle);
			return DealsCommerceFragment;
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (position != mCurrentPosition) {
			Fragment fragment = (Fragment) object;
			// The container must be a WrapContentHeightViewPager for this cast.
			WrapContentHeightViewPager pager = (WrapContentHeightViewPager) container;
			// If the fragment has no view yet, mCurrentPosition is left unchanged, so a later call
			// tries the measurement again.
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
