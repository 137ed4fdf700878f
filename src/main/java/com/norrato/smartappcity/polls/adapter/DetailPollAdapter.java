/*
 * Gives a pager the fragments from a list the caller supplies, one per page, so the page index is
 * the list index.
 */
package com.norrato.smartappcity.polls.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class DetailPollAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> pollsFragments;

    public DetailPollAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.pollsFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list yields no fragment for any position; a non-null list is used as given,
        // without a copy.
        if (pollsFragments != null) {
            return this.pollsFragments.get(position);
        } else {
            return null;
        }

    }

    @Override
    public int getCount() {
        return pollsFragments.size();
    }
}
