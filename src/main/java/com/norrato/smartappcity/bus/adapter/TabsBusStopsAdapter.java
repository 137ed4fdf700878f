/*
 * Feeds a three-page pager: page 0 is a BusLineStopsFragment with bus_route_id 0, page 1 a
 * BusLineStopsReturnFragment with bus_route_id 1, and any other position an IndividualMapFragment
 * that also receives type_element. Every page gets the same Bundle instance, and each getItem call
 * writes its key into it before setArguments; the created fragments are kept in the public tab
 * fields.
 */
package com.norrato.smartappcity.bus.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norrato.smartappcity.bus.fragments.BusLineStopsFragment;
import com.norrato.smartappcity.bus.fragments.BusLineStopsReturnFragment;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;

public class TabsBusStopsAdapter extends FragmentStatePagerAdapter {
	/**
	 * getCount returns this field, which stays 3; the constructor's NumbOfTabs argument is not
	 * stored.
	 */
	int NumbOfTabs = 3;
	Bundle bundle;
	String type_element;

	public BusLineStopsFragment tab1;
	public IndividualMapFragment tab2;
	public BusLineStopsReturnFragment tab3;

	public TabsBusStopsAdapter(FragmentManager fm, int NumbOfTabs,Bundle bundle,String type_element) {
		super(fm);
		this.type_element = type_element;
		this.bundle=bundle;
	}

	@Override
	public Fragment getItem(int position) {
		if(position==0){
			tab1= new BusLineStopsFragment();
			bundle.putInt("bus_route_id",0);
			tab1.setArguments(bundle);
			return tab1;
		}else if(position==1){
			tab3= new BusLineStopsReturnFragment();
			bundle.putInt("bus_route_id",1);
			tab3.setArguments(bundle);
			return tab3;
		}else{
			bundle.putString("type_element", type_element);
			tab2 = new IndividualMapFragment();
			tab2.setArguments(bundle);
			return tab2;
		}
	}

	@Override
	public int getCount() {
		return NumbOfTabs;
	}
}
