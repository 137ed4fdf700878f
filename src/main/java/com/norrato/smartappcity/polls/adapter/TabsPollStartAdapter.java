/*
 * Gives a pager two kinds of page: a poll description at position 0 and the list of poll questions
 * at every other position. Each page is built fresh with the same argument bundle. The page count
 * is the number of tabs the caller passes. The parcel and refresh methods only return defaults.
 */
package com.norrato.smartappcity.polls.adapter;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norrato.smartappcity.general.listener.MySwipeRefreshListener;
import com.norrato.smartappcity.polls.fragments.PollDescriptionFragment;
import com.norrato.smartappcity.polls.fragments.PollListQuestionsFragment;

public class TabsPollStartAdapter extends FragmentStatePagerAdapter implements MySwipeRefreshListener {

    // Count number of tabs
    int NumbOfTabs;
    Bundle bundle;

    private PollDescriptionFragment tab1;
    private PollListQuestionsFragment tab2;

    public TabsPollStartAdapter(FragmentManager fm, int NoofTabs, Bundle bundle) {
        super(fm);
        this.NumbOfTabs = NoofTabs;
        this.bundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {



        // Each call creates a new fragment and overwrites tab1 or tab2, so these fields hold only
        // the instance created most recently.
        if (position == 0) {
            tab1 = new PollDescriptionFragment();
            tab1.setArguments(bundle);
            return tab1;
        } else {

            tab2 = new PollListQuestionsFragment();
            tab2.setArguments(bundle);
            return tab2;
        }

    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written here, so parceling keeps none of this adapter's state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<TabsPollStartAdapter> CREATOR = new Parcelable.Creator<TabsPollStartAdapter>() {
        @Override
        public TabsPollStartAdapter createFromParcel(Parcel in) {

            return null;
        }

        @Override
        public TabsPollStartAdapter[] newArray(int size) {
            return new TabsPollStartAdapter[size];
        }
    };

    @Override
    public void onRefresh() {

    }
}
