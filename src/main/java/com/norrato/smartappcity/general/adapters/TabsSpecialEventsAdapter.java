/*
 * Supplies two pager pages, a special events list and a map, from one shared Bundle. The adapter
 * keeps both fragments so updateData can forward search text to the map, while the list page
 * receives no updates from it.
 */
package com.norrato.smartappcity.general.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.special_events.fragments.SpecialEventsFragment;

public class TabsSpecialEventsAdapter extends FragmentStatePagerAdapter {

    // Declare the number of ViewPager pages
    int NumbOfTabs =2;
    String type_element;
    Bundle bundle;

    public TabsSpecialEventsAdapter(FragmentManager fm, int NumberofTabs, Bundle bundle, String type) {
        super(fm);
        this.type_element  = type;
        this.bundle        = bundle;
    }

    /**
     * References from the latest getItem calls; each stays null until its position has been built.
     */
    private SpecialEventsFragment tab1;
    private IndividualMapFragment tab2;

    /**
     * Stored by updateData but not read anywhere in this class.
     */
    private String mSearch;

    @Override
    public Fragment getItem(int position) {

        if(position == 0){
            tab1      = new SpecialEventsFragment();
            tab1.setArguments(bundle);
            return tab1;
        }else{
            // The map page gets the element type and an empty element id in the same Bundle the
            // list page uses.
            bundle.putString("type_element", type_element);
            bundle.putString("id_element", "");
            tab2      = new IndividualMapFragment();
            tab2.setArguments(bundle);
            return tab2;
        }
    }

    /**
     * Only the map page is updated; if it has not been built yet, the text is just kept in
     * mSearch.
     */
    public void updateData(String text){
        mSearch = text;
        if(tab2 != null) tab2.updateData(text, type_element);
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

}
