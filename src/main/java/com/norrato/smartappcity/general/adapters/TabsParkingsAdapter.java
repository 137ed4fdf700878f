/*
 * Provides a two-page parkings pager: a ParkingsFragment list at position 0 and an
 * IndividualMapFragment map at any other position, both given the caller's Bundle. It keeps the
 * fragments it last created, so updateData can send a search text to both, and it stores that text
 * in mSearch.
 */
package com.norrato.smartappcity.general.adapters;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.MySwipeRefreshListener;
import com.norrato.smartappcity.parkings.fragments.ParkingsFragment;

public class TabsParkingsAdapter extends FragmentStatePagerAdapter implements MySwipeRefreshListener {

    /**
     * getCount returns this field, so the pager always has two pages.
     */
    int NumbOfTabs = 2;
    String type_element;
    Bundle bundle;

    private String mSearch;
    private ParkingsFragment tab1;
    private IndividualMapFragment tab2;

    public TabsParkingsAdapter(FragmentManager fm, int NumbOfTabs, Bundle b, String type_element) {
        super(fm);
        this.type_element = type_element;
        this.bundle = b;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            // Each call creates a new fragment and replaces the stored reference, so updateData
            // reaches only the most recently created list and map.
            tab1 = new ParkingsFragment();
            tab1.setArguments(bundle);

            return tab1;
        } else {
            // The map tab receives the same Bundle object as the list, with type_element and an
            // empty id_element added.
            bundle.putString("type_element", type_element);
            bundle.putString("id_element", "");
            tab2 = new IndividualMapFragment();
            tab2.setArguments(bundle);
            return tab2;
        }
    }

    public void updateData(String text) {
        mSearch = text;

        // A tab that has not been created yet is skipped, so only existing tabs receive the new
        // text.
        if (tab1 != null) {
            tab1.loadParkings(text);
        }

        if (tab2 != null) {
            tab2.updateData(text, type_element);
        }
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static final Parcelable.Creator<TabsParkingsAdapter> CREATOR = new Parcelable.Creator<TabsParkingsAdapter>() {
        @Override
        public TabsParkingsAdapter createFromParcel(Parcel parcel) {
            return null;
        }

        @Override
        public TabsParkingsAdapter[] newArray(int i) {
            return new TabsParkingsAdapter[i];
        }
    };
}
