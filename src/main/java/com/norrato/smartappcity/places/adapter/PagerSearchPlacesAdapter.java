/*
 * ViewPager adapter that splits a list of thematics into pages of six, each page a vertical
 * RecyclerView backed by ThematicsPlacesSearchAdapter. Building a page also writes selection state
 * into static fields of BuscadorPlacesFragment. With isAllSelect every thematic is marked selected
 * there. Otherwise the id map is seeded with zeros, but only while it is empty. That static map
 * outlives pages and adapters, so its contents depend on which pages were created first.
 */
package com.norrato.smartappcity.places.adapter;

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
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.places.fragments.BuscadorPlacesFragment;

import java.util.ArrayList;

public class PagerSearchPlacesAdapter extends PagerAdapter{

    ArrayList<Thematic> thematics;

    final int NUM_THEMATICS_PAGINA = 6;

    public boolean isAllSelect;

    Context context;

    public PagerSearchPlacesAdapter(Context context, ArrayList<Thematic> thematics, boolean isAllSelect){
        this.thematics = thematics;
        this.context = context;
        this.isAllSelect = isAllSelect;
    }

    @Override
    public int getCount() {

        // Ceiling division: 14 thematics give 14/6 = 2 full pages plus one for the remainder of 2,
        // so 3 pages, and an empty list gives 0.
        int numPagesThematics = thematics.size() / NUM_THEMATICS_PAGINA ;

        if(thematics.size() % NUM_THEMATICS_PAGINA > 0){
            numPagesThematics++;
        }

        return numPagesThematics;//return the number of pages
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are the RelativeLayout roots inflated from grid_emoji, so the object
        // instantiateItem returns is the page view itself.
        return arg0== ((RelativeLayout)arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater layoutInflater	= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout	= layoutInflater.inflate(R.layout.grid_emoji, container, false);

        // Runs on every page creation, not once, so each new page rewrites the same entries.
        if(isAllSelect){
            BuscadorPlacesFragment.thematics_selec = thematics.size();
            for(int i = 0; i < thematics.size(); i++){
                thematics.get(i).isSelected = 1;
                BuscadorPlacesFragment.thematics_busqueda.put(thematics.get(i).id,1);
            }
        }else{
            //Generamos tablón para búsqueda
            if(BuscadorPlacesFragment.thematics_busqueda.size() == 0){
                for(int i = 0; i < thematics.size(); i++){
                    thematics.get(i).isSelected = 0;
                    BuscadorPlacesFragment.thematics_busqueda.put(thematics.get(i).id,0);
                }
            }
        }

        int numPagesThematics = thematics.size() / NUM_THEMATICS_PAGINA ;
        int numLastPage = thematics.size() % NUM_THEMATICS_PAGINA;

        int size = NUM_THEMATICS_PAGINA;
        // With 14 thematics, position 2 equals the 2 full pages and the remainder is 2. That page
        // holds 2 items starting at index 12, while earlier pages hold 6.
        if(position == numPagesThematics && numLastPage > 0){
            //Es la última página y solo quedan numLastPage temáticas
            size = numLastPage;
        }

        ArrayList<Thematic> thematicsPage = new ArrayList<>();

        int posInicial = position*NUM_THEMATICS_PAGINA;

        for(int i = 0; i < size; i++){
            thematicsPage.add(thematics.get(posInicial));
            posInicial++;
        }

        RecyclerView recyclerView = (RecyclerView) viewLayout.findViewById(R.id.rv_emojis);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llmEmojis = new LinearLayoutManager(context);
        llmEmojis.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llmEmojis);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each page gets its own adapter over a new list that holds the same Thematic objects, so
        // a change to a Thematic on one page is visible through the full list.
        ThematicsPlacesSearchAdapter emojiAdapter = new ThematicsPlacesSearchAdapter(context,R.layout.item_more_menu, thematicsPage, isAllSelect);
        recyclerView.setAdapter(emojiAdapter);


        ((ViewPager) container).addView(viewLayout);
        return viewLayout;
    }
    @Override
    public void destroyItem(ViewGroup container,int position,Object object) {
        ((ViewPager)container).removeView((RelativeLayout)object);
    }
}
