/*
 * Supplies the four payment-step fragments to a pager. Each step receives the same argument bundle
 * and the same OnChangeFragmentPosition listener. The third step (index 2) is kept in a field so
 * the host can forward scanner data, dialog checks and pause calls to it. Those forwarding methods
 * do nothing until getItem(2) has run.
 */
package com.norrato.smartappcity.pagos.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.norrato.smartappcity.pagos.fragments.StepFourPaymentsFragment;
import com.norrato.smartappcity.pagos.fragments.StepOnePaymentsFragment;
import com.norrato.smartappcity.pagos.fragments.StepThreePaymentsFragment;
import com.norrato.smartappcity.pagos.fragments.StepTwoPaymentsFragment;
import com.norrato.smartappcity.pagos.listener.OnChangeFragmentPosition;

public class StepsPaymentsAdapter extends FragmentStatePagerAdapter {

    private Bundle bundle;
    /**
     * Fixed at 4 to match the branches for positions 0 to 3 in getItem; raising it without a new
     * branch makes getItem return null.
     */
    private int NumbOfTabs = 4;
    /**
     * Assigned only inside getItem(2), so it stays null until the pager has asked for that page.
     */
    private StepThreePaymentsFragment tab3;
    private OnChangeFragmentPosition listener;

    public StepsPaymentsAdapter(FragmentManager fm, Bundle arguments, OnChangeFragmentPosition listener) {

        super(fm);
        bundle = arguments;
        this.listener = listener;

    }

    @Override
    public Fragment getItem(int position) {
        Log.e("Position tab", "" + position);
        if (position == 0) {
            StepOnePaymentsFragment tab1 = StepOnePaymentsFragment.newInstance();
            // All four steps receive the same Bundle object, not separate copies.
            tab1.setArguments(bundle);
            tab1.setListener(listener);
            return tab1;
        } else if (position == 1) {
            StepTwoPaymentsFragment tab2 = StepTwoPaymentsFragment.newInstance();
            tab2.setArguments(bundle);
            tab2.setListener(listener);
            return tab2;
        } else if (position == 2) {
            tab3 = StepThreePaymentsFragment.newInstance();
            tab3.setArguments(bundle);
            tab3.setListener(listener);
            return tab3;

        } else if (position == 3) {
            StepFourPaymentsFragment tab4 = StepFourPaymentsFragment.newInstance();
            tab4.setArguments(bundle);
            tab4.setListener(listener);
            return tab4;
        } else
            return null;
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    public void updateScannerData(Intent data) {
        if (tab3 != null)
            tab3.fillData(data);
    }

    /**
     * Acts only when the selected page is index 2, the step held in tab3.
     */
    public void checkDialogInfo(int position) {
        if (position == 2) {
            if (tab3 != null)
                tab3.checkDialogInfo();
        }
    }

    public void showDialogInfo() {
        if (tab3 != null)
            tab3.loadDialogInfo();
    }

    /**
     * Calls the step's onPause directly, outside the fragment lifecycle.
     */
    public void closeOptionsMenu() {
        if (tab3 != null)
            tab3.onPause();
    }
}
