/*
 * Pager adapter that builds one TarjetaDatosFragment per page from the LogroUser number at that
 * position. The page count is the numTarjetas value given at construction, not the list size, so
 * the list must hold at least that many entries or getItem fails.
 */
package com.norrato.smartappcity.tarjeta_virtual.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norrato.smartappcity.tarjeta_virtual.fragments.TarjetaDatosFragment;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;

import java.util.ArrayList;

public class TarjetasDatosAdapter extends FragmentStatePagerAdapter {

    ArrayList<LogroUser> logroUsers;
    int numTarjetas;

    public TarjetasDatosAdapter(FragmentManager fm, int numTarjetas, ArrayList<LogroUser> users) {
        super(fm);
        this.numTarjetas = numTarjetas;
        this.logroUsers=users;
    }

    @Override
    public Fragment getItem(int position) {
        return TarjetaDatosFragment.newInstance(logroUsers.get(position).number);
    }

    @Override
    public int getCount() {
        return numTarjetas;
    }
}
