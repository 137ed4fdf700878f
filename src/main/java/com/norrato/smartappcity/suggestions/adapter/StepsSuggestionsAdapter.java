/*
 * Supplies the five step fragments of the suggestion flow to a ViewPager, with
 * FragmentStatePagerAdapter calling getItem when a page's fragment must be created. Each fragment
 * receives the same Bundle instance as its arguments, so every step starts from the data the
 * caller passed in.
 */
package com.norrato.smartappcity.suggestions.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.norrato.smartappcity.suggestions.fragments.StepFiveSuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.StepFourSuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.StepOneSuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.StepThreeSuggestionFragment;
import com.norrato.smartappcity.suggestions.fragments.StepTwoSuggestionFragment;

public class StepsSuggestionsAdapter extends FragmentStatePagerAdapter {

    /**
     * Shared by reference as the arguments of every step fragment.
     */
    Bundle bundle;

    // Count number of tabs
    int NumbOfTabs = 5;

    public StepsSuggestionsAdapter(FragmentManager fm, Bundle bundle) {
        super(fm);
        this.bundle =bundle;
    }

    @Override
    public Fragment getItem(int position) {

        // Returning the current tabs
        Fragment currentStepSuggestion =null;
        Log.e("Position tab", ""+position);
        // Positions 0 to 3 map to steps one to four; every other position, including any beyond 4,
        // yields step five.
        if (position == 0) {
            currentStepSuggestion = new StepOneSuggestionFragment();
            currentStepSuggestion.setArguments(bundle);
        }else if (position == 1) {
            currentStepSuggestion = new StepTwoSuggestionFragment();
            currentStepSuggestion.setArguments(bundle);
        }else if (position == 2) {
            currentStepSuggestion = new StepThreeSuggestionFragment();
            currentStepSuggestion.setArguments(bundle);
        }else if (position == 3) {
            currentStepSuggestion = new StepFourSuggestionFragment();
            currentStepSuggestion.setArguments(bundle);
        }else {
            currentStepSuggestion = new StepFiveSuggestionFragment();
            currentStepSuggestion.setArguments(bundle);
        }

        return currentStepSuggestion;
    }

    @Override
    public int getCount() {
        // Fixed at five, matching the five fragment types getItem can create.
        return NumbOfTabs;
    }
}
