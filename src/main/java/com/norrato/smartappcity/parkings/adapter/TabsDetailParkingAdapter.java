/*
 * Supplies the pages of a parking's detail pager: info first, then services when there are any,
 * then rates. Each page is built fresh with the same argument bundle. The tab count passed by the
 * caller decides how many positions exist. Each time the shown page changes, the pager is
 * re-measured to that page's content height.
 */
package com.norrato.smartappcity.parkings.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.parkings.fragments.InfoParkingFragment;
import com.norrato.smartappcity.parkings.fragments.ServiciosFragment;
import com.norrato.smartappcity.parkings.fragments.TarifasFragment;

public class TabsDetailParkingAdapter extends FragmentStatePagerAdapter {

    int NumbOfTabs;
    Bundle bundle;

    int services;
    int tarifas;

    public TabsDetailParkingAdapter(FragmentManager fm, Bundle bundle, int NumbOfTabs, int services, int tarifas) {
        super(fm);
        this.NumbOfTabs = NumbOfTabs;
        this.bundle = bundle;
        this.services = services;
        this.tarifas = tarifas;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                InfoParkingFragment informacionFragment = new InfoParkingFragment();
                informacionFragment.setArguments(bundle);
                return informacionFragment;
            case 1:
                // With services at 0, position 1 already shows rates. A tab count of 2 then gives
                // info and rates, while a count of 3 would show rates twice.
                if (services > 0){
                    ServiciosFragment serviciosFragment = new ServiciosFragment();
                    serviciosFragment.setArguments(bundle);
                    return serviciosFragment;
                }else{
                    TarifasFragment tarifasFragment = new TarifasFragment();
                    tarifasFragment.setArguments(bundle);
                    return tarifasFragment;
                }
            case 2:
                TarifasFragment tarifasFragment = new TarifasFragment();
                tarifasFragment.setArguments(bundle);
                return tarifasFragment;
            default:
                InfoParkingFragment informacionF = new InfoParkingFragment();
                informacionF.setArguments(bundle);
                return informacionF;
        }
    }

    /**
     * -1 matches no page, so the first primary page is always measured.
     */
    int mCurrentPosition = -1;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            // The container must be a WrapContentHeightViewPager, or this cast throws.
            WrapContentHeightViewPager pager = (WrapContentHeightViewPager) container;
            // The position is recorded only once the fragment has a view, so a page not yet
            // created is measured on a later call.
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
