/*
 * Builds the two pages of a pager: position 0 shows a pharmacies list and the other position shows
 * a map, both given the same Bundle of arguments. The adapter keeps the last-built fragments and
 * the last search text, so updateData and onRefresh can push a search to whichever pages exist. It
 * also hands itself to the list as a Parcelable refresh callback.
 */
package com.norrato.smartappcity.general.adapters;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;

import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.MySwipeRefreshListener;
import com.norrato.smartappcity.pharmacies.fragments.PharmaciesFragment;

public class TabsPharmaciesAdapter extends FragmentStatePagerAdapter implements MySwipeRefreshListener {

    public static final Parcelable.Creator<TabsPharmaciesAdapter> CREATOR
            = new Parcelable.Creator<TabsPharmaciesAdapter>() {
        @Override
        public TabsPharmaciesAdapter createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public TabsPharmaciesAdapter[] newArray(int size) {
            return new TabsPharmaciesAdapter[size];
        }
    };

    private MenuItemCompat.OnActionExpandListener actionExpandListener;
    /**
     * Last text passed to updateData; null until the first call, and onRefresh re-sends it
     * unchanged.
     */
    private String mSearch;
    Bundle bundle;

    // Declare the number of ViewPager pages
    int NumbOfTabs =2;
    String type_element;

    public TabsPharmaciesAdapter(FragmentManager fm, int NumberofTabs, Bundle bundle, String type) {
        super(fm);
        this.type_element  = type;
        this.bundle        = bundle;
    }

    /**
     * Most recent fragments built by getItem; each stays null until its position is first built,
     * so updateData skips pages that do not exist yet.
     */
    public PharmaciesFragment tab1;
    public IndividualMapFragment tab2;

    @Override
    public Fragment getItem(int position) {
        Log.e("Position tab", "" + position);

        // Position 0 is the list; since getCount returns 2, the else branch only serves position
        // 1, the map.
        if(position == 0){
            tab1      = new PharmaciesFragment();
            tab1.setArguments(bundle);
            // The list page is told to hide options and receives this adapter under callback,
            // which lets it trigger onRefresh.
            if(bundle != null){
                bundle.putBoolean("show_options", false);
                bundle.putParcelable("callback", this);
            }
            return tab1;
        }else{
            // These keys go into the same Bundle object the list page was given, so both pages
            // share them.
            bundle.putString("type_element", type_element);
            bundle.putString("id_element", "");
            tab2      = new IndividualMapFragment();
            tab2.setArguments(bundle);
            return tab2;
        }
    }

    public void updateData(String text){
        mSearch = text;
        if(tab1 != null) tab1.loadPharmacies(text);
        if(tab2 != null) tab2.updateData(text, type_element);
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    /**
     * Replays the last search to both pages through updateData, for example after a swipe refresh.
     */
    @Override
    public void onRefresh() {
        this.updateData(mSearch);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
