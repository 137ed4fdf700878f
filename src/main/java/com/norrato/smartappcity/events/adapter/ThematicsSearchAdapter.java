/*
 * Lists event themes as checkable rows for a search filter, keeping the selection in static state
 * on BuscadorEventsFragment. That state is a map from theme id to 1 or 0, a selected counter, the
 * label showing that count and the select-all checkbox. Each bind works out the row's checked
 * state, writes it back into the map and refreshes the label. Each checkbox change updates the
 * theme's isSelected flag, the map and the counter. These fragment statics must exist before the
 * adapter binds, since they are used without null checks.
 */
package com.norrato.smartappcity.events.adapter;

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
import com.norrato.smartappcity.events.fragments.BuscadorEventsFragment;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class ThematicsSearchAdapter extends RecyclerView.Adapter<ThematicsSearchAdapter.ViewHolder> {

    private ArrayList<Thematic> thematics;
    private int itemLayout;
    private Context context;

    /**
     * When true, every row binds as checked. The first uncheck clears it, and it stays false for
     * this adapter.
     */
    private boolean isAllSelect;

    public ThematicsSearchAdapter(Context context, int itemLayout, ArrayList<Thematic> thematics, boolean isAllSelect) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.thematics = thematics;
        this.isAllSelect = isAllSelect;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Thematic thematic = thematics.get(position);

        holder.thematic = thematic;
        holder.position = position;

        holder.tv_name.setTypeface(MyApplication.font_light);
        holder.tv_name.setText(thematic.title);

        // The listener is removed before setChecked, so re-checking a recycled row does not fire
        // the previous row's listener and change the counter or map.
        holder.cb_visible.setOnCheckedChangeListener(null);
        int thematic_is_selected = thematic.isSelected;
        int data_busqueda = BuscadorEventsFragment.thematics_busqueda.containsKey(thematic.id) ? BuscadorEventsFragment.thematics_busqueda.get(thematic.id):0;
        // A row is checked if the model flag, select-all mode or the stored map entry says so. The
        // map entry is then rewritten with the result, so binding records the selection without
        // touching the counter.
        if(thematic_is_selected == 1 || isAllSelect || data_busqueda == 1){
            holder.tv_name.setTypeface(MyApplication.font_regular);
            holder.cb_visible.setChecked(true);
            BuscadorEventsFragment.thematics_busqueda.put(thematic.id, 1);
        }else{
            holder.tv_name.setTypeface(MyApplication.font_light);
            holder.cb_visible.setChecked(false);
            BuscadorEventsFragment.thematics_busqueda.put(holder.thematic.id, 0);
        }
        // The label is refreshed on every bind from the shared counter.
        BuscadorEventsFragment.tv_seleccionados.setText(BuscadorEventsFragment.thematics_selec + context.getString(R.string.commerces_selected));
        holder.cb_visible.setButtonDrawable(R.drawable.checkbox_button);
        holder.cb_visible.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (holder.cb_visible.isChecked()) {
                    holder.tv_name.setTypeface(MyApplication.font_regular);
                    holder.thematic.isSelected = 1;
                    // Checking adds to the counter only outside select-all mode.
                    if (!isAllSelect)
                        BuscadorEventsFragment.thematics_selec++;
                    BuscadorEventsFragment.thematics_busqueda.put(holder.thematic.id, 1);
                } else {
                    holder.tv_name.setTypeface(MyApplication.font_light);
                    holder.thematic.isSelected = 0;

                    // Unchecking any row ends select-all mode and unticks the fragment's all
                    // checkbox. With isAllSelect now false, the decrement below runs whenever the
                    // counter is above zero: 3 becomes 2 and 0 stays 0.
                    BuscadorEventsFragment.checkbox_all.setChecked(false);
                    isAllSelect = false;

                    if (BuscadorEventsFragment.thematics_selec != 0 && !isAllSelect)
                        BuscadorEventsFragment.thematics_selec--;
                    BuscadorEventsFragment.thematics_busqueda.put(holder.thematic.id, 0);
                }
                BuscadorEventsFragment.tv_seleccionados.setText(BuscadorEventsFragment.thematics_selec + context.getString(R.string.commerces_selected));
            }
        });

        // Tapping anywhere on the row toggles the checkbox through performClick, which fires the
        // listener above.
        holder.ll_item_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.cb_visible.performClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return thematics.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private CheckBox cb_visible;
        private LinearLayout ll_item_more;

        private Thematic thematic;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_item_more = (LinearLayout) itemView.findViewById(R.id.ll_item_more);
            // Does nothing; every onBindViewHolder replaces it with a listener that toggles the
            // checkbox.
            ll_item_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            cb_visible = (CheckBox) itemView.findViewById(R.id.cb_visible);
        }
    }
}
