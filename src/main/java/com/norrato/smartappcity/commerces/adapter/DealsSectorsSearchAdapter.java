/*
 * Shows commerce sectors as checkbox rows for the deals search screen. Selection state is kept in
 * static fields of BuscadorDealsFragment: the sectores_busqueda map from sector id to 0 or 1, the
 * sectores_selec counter, the tv_seleccionados label and the checkbox_all box. Binding writes each
 * row's state back into the map. Checking and unchecking a row update the map and the counter, and
 * then refresh the label. The isAllSelect flag checks every row until a row is unchecked.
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
import com.norrato.smartappcity.commerces.fragments.BuscadorDealsFragment;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class DealsSectorsSearchAdapter extends RecyclerView.Adapter<DealsSectorsSearchAdapter.ViewHolder> {
    private ArrayList<CommerceSector> sectors;
    private Context context;
    private int itemLayout;
    /**
     * Starts as the constructor's value and becomes false on the first uncheck, after which rows
     * are checked only by their own state or the map.
     */
    private boolean isAllSelect;

    public DealsSectorsSearchAdapter(Context context, int itemLayout, ArrayList<CommerceSector> sectors, boolean isAllSelect) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.sectors = sectors;
        this.isAllSelect = isAllSelect;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CommerceSector mSector = sectors.get(position);

        holder.sector = mSector;
        holder.position = position;

        holder.tv_name.setTypeface(MyApplication.font_light);
        holder.tv_name.setText(mSector.name);


        // A row is checked when the sector's own isSelected is 1, when the map holds 1 for its id,
        // or when isAllSelect is set; the result is written back into the map. Only the map is
        // updated here, so the counter shown in the label changes only through user toggles.
        final int itemSelected = mSector.isSelected;

        int item = 0;

        if(BuscadorDealsFragment.sectores_busqueda.containsKey(mSector.id)){
            item = BuscadorDealsFragment.sectores_busqueda.get(mSector.id);
        }

        // The old listener is removed first, so the setChecked calls below do not run the toggle
        // logic and change the shared counter.
        holder.cb_visible.setOnCheckedChangeListener(null);
        if(itemSelected==1
                ||item==1
                || isAllSelect){
            holder.tv_name.setTypeface(MyApplication.font_regular);
            holder.cb_visible.setChecked(true);
            BuscadorDealsFragment.sectores_busqueda.put(mSector.id, 1);
        }else{
            holder.tv_name.setTypeface(MyApplication.font_light);
            holder.cb_visible.setChecked(false);
            BuscadorDealsFragment.sectores_busqueda.put(holder.sector.id, 0);
        }

        BuscadorDealsFragment.tv_seleccionados.setText(BuscadorDealsFragment.sectores_selec+" "+context.getString(R.string.selected));

        holder.cb_visible.setButtonDrawable(R.drawable.checkbox_button);

        holder.cb_visible.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // For example, with the counter at 2, unchecking a sector sets it to 1 and the
                // label reads "1" plus the selected string. Unchecking also unticks the
                // all-sectors box, and the counter never goes below 0.
                if(holder.cb_visible.isChecked()){
                    holder.tv_name.setTypeface(MyApplication.font_regular);
                    holder.sector.isSelected = 1;

                    if(!isAllSelect){
                        BuscadorDealsFragment.sectores_selec++;
                    }

                    BuscadorDealsFragment.sectores_busqueda.put(holder.sector.id, 1);
                }else{
                    holder.tv_name.setTypeface(MyApplication.font_light);
                    holder.sector.isSelected = 0;

                    BuscadorDealsFragment.checkbox_all.setChecked(false);
                    isAllSelect = false;

                    if(BuscadorDealsFragment.sectores_selec!=0 && !isAllSelect) {
                        BuscadorDealsFragment.sectores_selec--;
                    }

                    BuscadorDealsFragment.sectores_busqueda.put(holder.sector.id, 0);
                }

                BuscadorDealsFragment.tv_seleccionados.setText(BuscadorDealsFragment.sectores_selec+" "+context.getString(R.string.selected));
            }
        });

        // Tapping anywhere on the row toggles the checkbox through performClick, which runs the
        // listener above. This replaces the empty listener set in the ViewHolder.
        holder.ll_item_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.cb_visible.performClick();
            }
        });

    }

    @Override
    public int getItemCount() {
        return sectors.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_item_more;
        private CheckBox cb_visible;

        private TextView tv_name;

        private CommerceSector sector;

        int position;


        public ViewHolder(View view){
            super(view);
            ll_item_more = (LinearLayout) view.findViewById(R.id.ll_item_more);

            ll_item_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            cb_visible = (CheckBox) view.findViewById(R.id.cb_visible);
        }
    }
}
