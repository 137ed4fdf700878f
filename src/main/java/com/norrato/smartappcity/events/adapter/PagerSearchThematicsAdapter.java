/*
 * Splits a list of thematics into ViewPager pages of six, each page showing its slice in a
 * vertical RecyclerView through ThematicsSearchAdapter. getCount rounds the page count up. Each
 * instantiateItem first seeds the static selection state on BuscadorEventsFragment. It then works
 * out how many thematics fall on the requested page, copies them into a sublist and attaches the
 * page view to the pager.
 */
package com.norrato.smartappcity.events.adapter;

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
import com.norrato.smartappcity.events.fragments.BuscadorEventsFragment;
import com.norrato.smartappcity.general.models.Thematic;

import java.util.ArrayList;

/**
 *         Pager de tematicas
 *
 */
public class PagerSearchThematicsAdapter extends PagerAdapter {

    Context context;
    ArrayList<Thematic> thematics;

    public boolean isAllSelect;

    final int NUM_THEMATICS_PAGINA = 6;

    public PagerSearchThematicsAdapter(Context context, ArrayList<Thematic> thematics, boolean isAllSelect) {
        this.thematics = thematics;
        this.context = context;
        this.isAllSelect = isAllSelect;
    }

    @Override
    public int getCount() {
        // Ceiling division: 14 thematics give 14/6 = 2 full pages plus 1 for the remainder of 2,
        // so 3 pages; 12 give exactly 2; an empty list gives 0.
        int paginas = thematics.size() / NUM_THEMATICS_PAGINA;
        if(thematics.size() % NUM_THEMATICS_PAGINA > 0)
            paginas++;
        return paginas;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view, so identity comparison matches page to
        // key. The cast requires that root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.grid_emoji, container, false);

        // Runs on every page creation. With isAllSelect, every thematic is marked 1 and the
        // selected count is set to the list size. Otherwise all are marked 0, but only when the
        // shared map is still empty, so existing choices are kept.
        if(isAllSelect) {
            BuscadorEventsFragment.thematics_selec = thematics.size();
            for (int i = 0; i < thematics.size(); i++){
                thematics.get(i).isSelected = 1;
                BuscadorEventsFragment.thematics_busqueda.put(thematics.get(i).id, 1);
            }
        } else if(BuscadorEventsFragment.thematics_busqueda.size() == 0) {
            for (int i = 0; i < thematics.size(); i++){
                thematics.get(i).isSelected = 0;
                BuscadorEventsFragment.thematics_busqueda.put(thematics.get(i).id, 0);
            }
        }

        // paginas is reused here as the item count for this page. With 14 thematics the full-page
        // count is 2 and the remainder is 2, so position 2 gets 2 items and positions 0 and 1 get
        // 6. With no remainder, every page gets 6.
        int paginas = thematics.size() / NUM_THEMATICS_PAGINA;
        int elementos_pagina_actual = (thematics.size() % NUM_THEMATICS_PAGINA);

        if(elementos_pagina_actual > 0 && position == paginas)
            paginas = elementos_pagina_actual;
        else
            paginas = NUM_THEMATICS_PAGINA;

        int t = 0;
        ArrayList<Thematic> page_thematics = new ArrayList<Thematic>();
        // The slice starts at position × 6; for example, page 2 reads indices 12 and 13.
        int posicion = position * NUM_THEMATICS_PAGINA;
        while(t < paginas) {
            page_thematics.add(thematics.get(posicion));
            t++;
            posicion++;
        }

        RecyclerView rv_thematics = (RecyclerView) viewLayout.findViewById(R.id.rv_emojis);
        rv_thematics.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_thematics.setLayoutManager(mLayoutManager);
        rv_thematics.setItemAnimator(new DefaultItemAnimator());

        // The sublist holds the same Thematic objects as the full list, not copies, so their
        // isSelected values are shared with it.
        ThematicsSearchAdapter mAdapter = new ThematicsSearchAdapter(context, R.layout.item_more_menu, page_thematics, isAllSelect);
        rv_thematics.setAdapter(mAdapter);
        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    /**
     * Removes the page root that instantiateItem added; the cast expects the same RelativeLayout
     * root.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
