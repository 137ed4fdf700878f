/*
 * Binds one page's sectors into rows, each showing a name and a checkbox. Three pieces of state
 * are kept in step: each CommerceSector's isSelected flag, the static sectores_busqueda map keyed
 * by sector id, and the sectores_selec count, which is shown in tv_seleccionados on
 * BuscadorCommercesFragment. Binding decides whether a row is checked and writes that result back
 * to the map. Toggling a row, by the checkbox or by tapping the row itself, updates the flag, map,
 * count and label. The isAllSelect flag comes from the pager and turns false once any row is
 * unchecked.
 */
package com.norrato.smartappcity.commerces.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.fragments.BuscadorCommercesFragment;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class SectorsSearchAdapter extends RecyclerView.Adapter<SectorsSearchAdapter.ViewHolder> {

	private ArrayList<CommerceSector> sectors;
	private boolean isAllSelect;
	private Context context;
	private int itemLayout;

	public SectorsSearchAdapter(Context context, int itemLayout, ArrayList<CommerceSector> sectors, boolean isAllSelect) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.sectors = sectors;
        this.isAllSelect = isAllSelect;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		CommerceSector sector = sectors.get(position);			
		holder.sector = sector;
		holder.position = position;
		holder.tv_name.setTypeface(MyApplication.font_light);
		holder.tv_name.setText(sector.name);
        // A row is checked if its own flag is 1, if isAllSelect is on, or if the map already holds
        // 1 for its id; the map entry is then rewritten to match, so every bound row has an entry.
        int selected = (sector.isSelected == 1) ? 1 : 0;
        int isPositionSelected = 0;
        if(BuscadorCommercesFragment.sectores_busqueda.containsKey(sector.id)){
            isPositionSelected = BuscadorCommercesFragment.sectores_busqueda.get(sector.id);
        }
        // Removing the listener first keeps setChecked on a recycled holder from firing the
        // previous row's listener and shifting the count or map.
        holder.cb_visible.setOnCheckedChangeListener(null);
        if(selected == 1 || isAllSelect || isPositionSelected == 1){
            holder.tv_name.setTypeface(MyApplication.font_regular);
            holder.cb_visible.setChecked(true);
            BuscadorCommercesFragment.sectores_busqueda.put(sector.id, 1);
        }else {
            holder.tv_name.setTypeface(MyApplication.font_light);
            holder.cb_visible.setChecked(false);
            BuscadorCommercesFragment.sectores_busqueda.put(holder.sector.id, 0);
        }
        // Refreshes the label on each bind without changing the count.
        BuscadorCommercesFragment.tv_seleccionados.setText(BuscadorCommercesFragment.sectores_selec + context.getString(R.string.commerces_selected));
		holder.cb_visible.setButtonDrawable(R.drawable.checkbox_button);
		holder.cb_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(holder.cb_visible.isChecked()){
					holder.tv_name.setTypeface(MyApplication.font_regular);
					holder.sector.isSelected = 1;
                    // Under isAllSelect the pager has already set sectores_selec to the full list
                    // size, so checking a row does not count it twice.
                    if(!isAllSelect)
					    BuscadorCommercesFragment.sectores_selec ++;
                    BuscadorCommercesFragment.sectores_busqueda.put(holder.sector.id, 1);
				}else{
					holder.tv_name.setTypeface(MyApplication.font_light);
					holder.sector.isSelected = 0;
                    // Unchecking any row clears the fragment's select-all checkbox and turns off
                    // isAllSelect for this adapter, so later binds rely only on the per-sector
                    // flags and the map.
                    BuscadorCommercesFragment.checkbox_all.setChecked(false);
                    isAllSelect = false;
                    // Keeps the count from going below zero.
                    if(BuscadorCommercesFragment.sectores_selec != 0) {
                        if(!isAllSelect)
                            BuscadorCommercesFragment.sectores_selec--;
                    }
                    BuscadorCommercesFragment.sectores_busqueda.put(holder.sector.id, 0);
				}
                BuscadorCommercesFragment.tv_seleccionados.setText(BuscadorCommercesFragment.sectores_selec + context.getString(R.string.commerces_selected));
			}
		});

		holder.ll_item_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the row toggles the checkbox through performClick, which
				// runs the checked-change listener above.
				holder.cb_visible.performClick();
			}
		});
	}

	@Override
	public int getItemCount() {
		return sectors.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_name;
		private CheckBox cb_visible;
		private LinearLayout ll_item_more;
		private CommerceSector sector;
		int position;

		public ViewHolder(final View itemView) {
			super(itemView);
			ll_item_more = (LinearLayout) itemView.findViewById(R.id.ll_item_more);
			// Placeholder; onBindViewHolder replaces this listener on each bind.
			ll_item_more.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			cb_visible = (CheckBox) itemView.findViewById(R.id.cb_visible);
		}
	}

}
