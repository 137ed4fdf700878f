/*
 * Gives the loyalty tab pager its pages: position 0 is CardDataFragment, position 1 is
 * PointsFragment and any other position is CardPromotionsFragment. The page count is the number
 * passed to the constructor, so if it is above three, each extra page is another
 * CardPromotionsFragment.
 */
package com.norrato.smartappcity.loyalty.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norrato.smartappcity.loyalty.fragments.CardDataFragment;
import com.norrato.smartappcity.loyalty.fragments.CardPromotionsFragment;
import com.norrato.smartappcity.loyalty.fragments.PointsFragment;

/**
 * Adaptador que crea los fragments de las pestañas de fidelización
 */

public class TabsLoyaltyAdapter extends FragmentStatePagerAdapter {

    int NumbOfTabs;

    public TabsLoyaltyAdapter(FragmentManager fm, int NumbOfTabs) {
        super(fm);
        this.NumbOfTabs = NumbOfTabs;

    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        if(position == 0){
            fragment = new CardDataFragment();
        }else if(position == 1){
            fragment = new PointsFragment();
        }else{
            fragment = new CardPromotionsFragment();
        }

        return fragment;

    }
    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
