/*
 * Splits a list of suggestion types into ViewPager pages of six, each page holding a vertical
 * RecyclerView driven by ThematicsSearchSuggestionsAdapter. Before building a page,
 * instantiateItem writes selection flags into both the SuggestionType objects and the static
 * types_busqueda map and types_selec count of BuscadorSuggestionsFragment. This way the pages and
 * that fragment share one selection state.
 */
package com.norrato.smartappcity.suggestions.adapter;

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
import com.norrato.smartappcity.suggestions.fragments.BuscadorSuggestionsFragment;
import com.norrato.smartappcity.suggestions.models.SuggestionType;

import java.util.ArrayList;

public class PagerSearchSuggestionTypesAdapter extends PagerAdapter {

    ArrayList<SuggestionType> suggestionTypes;
    Context context;
    /**
     * Public so callers can switch between selecting every type and keeping stored selections; it
     * is read each time a page is built.
     */
    public boolean isAllSelect;

    public PagerSearchSuggestionTypesAdapter(Context context, ArrayList<SuggestionType> types, boolean isAllSelect) {
        this.suggestionTypes = types;
        this.context = context;
        this.isAllSelect = isAllSelect;
    }


    final int NUM_THEMATICS_PAGINA = 6;
    @Override
    public int getCount() {
        // Ceiling division: 14 types give 14/6 = 2 with remainder 2, so 3 pages. 12 types give
        // exactly 2 pages, and an empty list gives 0 pages.
        int pagina = suggestionTypes.size()/NUM_THEMATICS_PAGINA;
        int modulo = suggestionTypes.size()%NUM_THEMATICS_PAGINA;
        if(modulo>0) pagina = pagina+1;
        return pagina;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of R.layout.grid_emoji to be a RelativeLayout, since
        // instantiateItem returns that view as the page object.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.grid_emoji, container, false);
        // Runs on every page creation. Select-all marks every type 1 and sets the count to the
        // list size; otherwise the map is filled with 0 only while it is empty, so selections
        // already stored there are kept.
        if(isAllSelect){
            BuscadorSuggestionsFragment.types_selec = suggestionTypes.size();
            for (int i = 0; i < suggestionTypes.size(); i++) {
                suggestionTypes.get(i).isSelected = 1;
                BuscadorSuggestionsFragment.types_busqueda.put(suggestionTypes.get(i).id, 1);
            }

        }else{
            if(BuscadorSuggestionsFragment.types_busqueda.size()==0){
                for (int i = 0; i < suggestionTypes.size(); i++) {
                    suggestionTypes.get(i).isSelected = 0;
                    BuscadorSuggestionsFragment.types_busqueda.put(suggestionTypes.get(i).id, 0);
                }
            }
        }

        int paginas = suggestionTypes.size() / NUM_THEMATICS_PAGINA;
        int modulo = suggestionTypes.size() % NUM_THEMATICS_PAGINA;
        int numMoments = NUM_THEMATICS_PAGINA;
        int startRow = position * NUM_THEMATICS_PAGINA;
        // Only the last page can be short. With 14 types, page 2 starts at index 12 and takes
        // modulo = 2 items, while pages 0 and 1 take six each.
        if (modulo > 0 && position == paginas) {
            numMoments = modulo;
        }

        ArrayList<SuggestionType> mThematicsAux = new ArrayList<>();

        for (int i = 0; i < numMoments; i++) {
            mThematicsAux.add(suggestionTypes.get(startRow));
            startRow++;
        }
        RecyclerView rv_thematics = (RecyclerView) viewLayout.findViewById(R.id.rv_emojis);
        rv_thematics.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager= new LinearLayoutManager(context);
        mLayoutManager.setOrientation(mLayoutManager.VERTICAL);
        rv_thematics.setLayoutManager(mLayoutManager);
        rv_thematics.setItemAnimator(new DefaultItemAnimator());
        // Each page gets its own adapter over just that page's slice of types.
        ThematicsSearchSuggestionsAdapter thematicsAdapter = new ThematicsSearchSuggestionsAdapter(context, R.layout.item_more_menu, mThematicsAux, isAllSelect);
        rv_thematics.setAdapter(thematicsAdapter);

        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
