/*
 * Splits a list of deal sectors into pages of six for a swipeable pager. Each page is an inflated
 * layout holding a vertical RecyclerView, driven by a DealsSectorsSearchAdapter over that page's
 * slice. Before slicing, every page build also writes selection state into BuscadorDealsFragment's
 * static sectores_busqueda map and sectores_selec count. The caller's CommerceSector objects are
 * shared with the page adapters, so isSelected flags set here show up in every page.
 */
package com.norrato.smartappcity.commerces.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.fragments.BuscadorDealsFragment;
import com.norrato.smartappcity.commerces.models.CommerceSector;

import java.util.ArrayList;

public class PagerSearchDealsSectorsAdapter extends PagerAdapter {

	Context context;
    public boolean isAllSelect;
	final int NUM_SECTORS_PAGINA = 6;
	ArrayList<CommerceSector> sectors;
    private RecyclerView rv_sectors;

	public PagerSearchDealsSectorsAdapter(Context context, ArrayList<CommerceSector> sectors, boolean isAllSelect) {
		this.sectors = sectors;
		this.context = context;
        this.isAllSelect = isAllSelect;
	}

	@Override
	public int getCount() {
		// Ceiling division: 14 sectors give 14 / 6 = 2 full pages plus one for the remainder of 2,
		// so 3 pages, while an empty list gives 0 pages and nothing is ever instantiated.
		int numScreens = sectors.size() / NUM_SECTORS_PAGINA;
		if ((sectors.size() % NUM_SECTORS_PAGINA) > 0) {
			numScreens++;
		}
		return numScreens;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated root view itself as the page key, so this cast
		// requires that layout's root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	// Builds one page listing up to NUM_SECTORS_PAGINA sectors
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.grid_emoji, container, false);

        // Runs on every page build, not once. With isAllSelect the count is reset to the full list
        // size and every id is set to 1. Otherwise ids are zero-filled only while the map is still
        // empty, so choices already recorded survive later page builds.
        if(isAllSelect){
            BuscadorDealsFragment.sectores_selec = sectors.size();
            for (int i = 0; i < sectors.size(); i++) {
                sectors.get(i).isSelected = 1;
                BuscadorDealsFragment.sectores_busqueda.put(sectors.get(i).id, 1);
            }
        } else if (BuscadorDealsFragment.sectores_busqueda.size() == 0)
            for (int i = 0; i < sectors.size(); i++) {
                sectors.get(i).isSelected = 0;
                BuscadorDealsFragment.sectores_busqueda.put(sectors.get(i).id, 0);
            }

        int numberPages = sectors.size() / NUM_SECTORS_PAGINA;
        int numberPagesResidue = sectors.size() % NUM_SECTORS_PAGINA;
        int numberSectors;
        int counter = position * NUM_SECTORS_PAGINA;
        // Only the last page can be short: with 14 sectors, position 2 equals numberPages 2 and
        // the residue is 2, so that page takes indices 12 and 13, and every other page takes 6
        // starting at position * 6.
        if (numberPagesResidue > 0 && position == numberPages)
            numberSectors = numberPagesResidue;
        else
            numberSectors = NUM_SECTORS_PAGINA;
        ArrayList<CommerceSector> sectorsByPage = new ArrayList<CommerceSector>();
        for (int i = 0; i < numberSectors; i++) {
            sectorsByPage.add(sectors.get(counter));
            counter++;
        }
        RecyclerView rv_sectors = ((RecyclerView) view.findViewById(R.id.rv_emojis));
		rv_sectors.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_sectors.setLayoutManager(mLayoutManager);
		rv_sectors.setItemAnimator(new DefaultItemAnimator());
		DealsSectorsSearchAdapter adapter = new DealsSectorsSearchAdapter(context, R.layout.item_more_menu, sectorsByPage, isAllSelect);
		rv_sectors.setAdapter(adapter);
		// The page must be attached before it is returned, because the pager hands the returned
		// view back to isViewFromObject and destroyItem.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}
}
