/*
 * Pages a list of commerce sectors into a swipeable pager, six per page, with each page showing
 * its slice in a vertical RecyclerView backed by a SectorsSearchAdapter. Each time a page is
 * built, selection state is first seeded into BuscadorCommercesFragment's static sectores_busqueda
 * map and sectores_selec count. If isAllSelect is set, every sector is marked 1 and the count
 * becomes the list size; otherwise sectors are marked 0 only while the map is empty. Sector
 * objects are modified in place and shared with the per-page adapters.
 */
package com.norrato.smartappcity.commerces.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.fragments.BuscadorCommercesFragment;
import com.norrato.smartappcity.commerces.models.CommerceSector;

import java.util.ArrayList;

public class PagerSearchSectorsAdapter extends PagerAdapter {

	Context context;
    public boolean isAllSelect;
	final int NUM_SECTORS_PAGINA = 6;
	ArrayList<CommerceSector> sectors;

	public PagerSearchSectorsAdapter(Context context, ArrayList<CommerceSector> sectors, boolean isAllSelect) {
		this.sectors = sectors;
		this.context = context;
        this.isAllSelect = isAllSelect;
	}

	@Override
	public int getCount() {
		// Rounds up: 13 sectors give 13 / 6 = 2 plus 1 for the remainder of 1, so 3 pages, and an
		// empty list yields no pages at all.
		int numScreens = sectors.size() / NUM_SECTORS_PAGINA;
		if ((sectors.size() % NUM_SECTORS_PAGINA) > 0) {
			numScreens++;
		}
		return numScreens;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page's root view, so that root has to be a
		// RelativeLayout for this cast.
		return view == ((RelativeLayout) object);
	}

	// Builds one page listing up to NUM_SECTORS_PAGINA sectors
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.grid_emoji, container, false);
        // Not a one-time step: with isAllSelect, every page build sets all flags and map entries
        // back to 1 and the count back to the full size.
        if(isAllSelect){
            BuscadorCommercesFragment.sectores_selec = sectors.size();
            for (int i = 0; i < sectors.size(); i++) {
                sectors.get(i).isSelected = 1;
                BuscadorCommercesFragment.sectores_busqueda.put(sectors.get(i).id, 1);
            }
        } else if (BuscadorCommercesFragment.sectores_busqueda.size() == 0) {
            for (int i = 0; i < sectors.size(); i++) {
                sectors.get(i).isSelected = 0;
                BuscadorCommercesFragment.sectores_busqueda.put(sectors.get(i).id, 0);
            }
        }
        int numberPages = sectors.size() / NUM_SECTORS_PAGINA;
        int numberPagesResidue = sectors.size() % NUM_SECTORS_PAGINA;
        int numberSectors;
        int counter = position * NUM_SECTORS_PAGINA;
        // The remainder goes to the final page only: with 13 sectors, position 2 matches
        // numberPages 2 and takes the single sector at index 12, while pages 0 and 1 take indices
        // 0 to 5 and 6 to 11.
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
		// Each page gets its own adapter and sublist, but both hold the same CommerceSector
		// objects as sectors.
		SectorsSearchAdapter adapter = new SectorsSearchAdapter(context, R.layout.item_more_menu, sectorsByPage, isAllSelect);
		rv_sectors.setAdapter(adapter);
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}
