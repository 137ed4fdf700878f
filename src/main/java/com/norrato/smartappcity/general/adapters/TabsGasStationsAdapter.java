/*
 * Provides a two-page pager for gas stations: a GasStationsFragment list at position 0 and an
 * IndividualMapFragment map at every other position, both given the caller's Bundle. It keeps the
 * fragments it last created. updateData pushes a text search to both of them, and updateDataMoney
 * pushes a fuel-type load to the list; each remembers its last arguments. onRefresh, reached
 * through MySwipeRefreshListener, replays whichever of the two loads matches the list's current
 * fuel type.
 */
package com.norrato.smartappcity.general.adapters;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.norrato.smartappcity.gas_stations.fragments.GasStationsFragment;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.MySwipeRefreshListener;

public class TabsGasStationsAdapter extends FragmentStatePagerAdapter implements MySwipeRefreshListener {

    /**
     * getCount returns this field, so the pager always has two pages.
     */
    int NumbOfTabs = 2;
    String type_element;
    Bundle bundle;

    private String mSearch;
    private String mBaseUrl;
    private GasStationsFragment tab1;
    private IndividualMapFragment tab2;

    public TabsGasStationsAdapter(FragmentManager fm, int NumbOfTabs, Bundle b, String type_element) {
        super(fm);
        this.type_element = type_element;
        this.bundle = b;
    }

    @Override
    public Fragment getItem(int position) {

        Log.e("Position tab", "" + position);

        if (position == 0) {
            tab1 = new GasStationsFragment();
            // The adapter puts itself into the Bundle under "callback", as the Parcelable
            // MySwipeRefreshListener for the list tab.
            bundle.putParcelable("callback", this);
            tab1.setArguments(bundle);
            return tab1;
        } else {
            // The map tab receives the same Bundle object, with type_element and an empty
            // id_element added to it.
            bundle.putString("type_element", type_element);
            bundle.putString("id_element", "");
            tab2 = new IndividualMapFragment();
            tab2.setArguments(bundle);
            return tab2;
        }
    }

    public void updateData(String text) {
        mSearch = text;

        if (tab1 != null) {
            // Clearing the fuel type marks the list as text-searched, which sends the next
            // onRefresh back through updateData.
            tab1.id_gas_type= "";
            tab1.loadGasStations(text);
        }

        if (tab2 != null) {
            tab2.updateData(text, type_element);
        }
    }

    /**
     * Only the list tab reloads here; the map tab keeps its current data.
     */
    public void updateDataMoney(String base_url, String id_gas_type) {
        mBaseUrl = base_url;
        if (tab1 != null) {
            tab1.id_gas_type = id_gas_type;
            tab1.loadGasStationsMoney(base_url, id_gas_type);
        }
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    @Override
    public void onRefresh() {
        // An empty fuel type or a missing list tab repeats the text search; otherwise the
        // fuel-type load runs with the stored base URL and type.
        if ((tab1 != null && tab1.id_gas_type.equalsIgnoreCase("")) || tab1 == null) {
            // Repeats the last text passed to updateData, which is null if none has been passed
            // yet.
            updateData(mSearch);
        } else {
            updateDataMoney(mBaseUrl, tab1.id_gas_type);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static final Parcelable.Creator<TabsGasStationsAdapter> CREATOR = new Parcelable.Creator<TabsGasStationsAdapter>() {
        @Override
        public TabsGasStationsAdapter createFromParcel(Parcel parcel) {
            return null;
        }

        @Override
        public TabsGasStationsAdapter[] newArray(int i) {
            return new TabsGasStationsAdapter[i];
        }
    };
}
