/*
 * Binds thematics to rows that each have a name label and a check box, and keeps the search
 * selection in BuscadorPlacesFragment's static fields. These are the id-to-flag map
 * thematics_busqueda (1 selected, 0 not), the counter thematics_selec and the label
 * tv_seleccionados. On bind, a row shows checked when its model, the adapter-wide isAllSelect flag
 * or the map says so, and that result is written back into the map. Toggling a box, or tapping the
 * row, which forwards to the box, updates the model, map, counter and label. The fragment's static
 * views must be assigned before any row binds.
 */
package com.norrato.smartappcity.places.adapter;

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
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.fragments.BuscadorPlacesFragment;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "ResourceType"})
public class ThematicsPlacesSearchAdapter extends RecyclerView.Adapter<ThematicsPlacesSearchAdapter.ViewHolder> {


    private ArrayList<Thematic> thematics;
    private Context context;
    private int itemLayout;
    // When true, every row that binds is shown checked and stored as 1. Unchecking any row of this
    // adapter clears it.
    private boolean isAllSelect;

    public ThematicsPlacesSearchAdapter(Context context, int itemLayout, ArrayList<Thematic> thematics, boolean isAllSelect) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.thematics = thematics;
        this.isAllSelect = isAllSelect;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ThematicsPlacesSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // Return a new holder instance
        return new ViewHolder(contactView);
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Get the data model based on position
        final Thematic thematic = thematics.get(position);
        holder.thematic = thematic;
        holder.position = position;

        // Set item views based on your views and data model
        TextView tv_name = holder.tv_name;
        CheckBox cb_visible = holder.cb_visible;

        tv_name.setTypeface(MyApplication.font_light);
        tv_name.setText(thematic.title);

        int is_checked = thematic.isSelected;

        // Detach the recycled row's previous listener so restoring the state below is not
        // taken as a user toggle.
        cb_visible.setOnCheckedChangeListener(null);

        int is_seleccionado = 0;
        // A 1 stored in the map under this id also counts as checked; a missing id counts as 0.
        if (BuscadorPlacesFragment.thematics_busqueda.containsKey(thematic.id)) {
            is_seleccionado = BuscadorPlacesFragment.thematics_busqueda.get(thematic.id);
        }

        // The listener is detached at this point, so setChecked here changes neither the counter
        // nor isSelected. Only the map and the typeface follow the shown state.
        if (is_checked == 1 || this.isAllSelect == true || is_seleccionado == 1) {
            tv_name.setTypeface(MyApplication.font_regular);
            cb_visible.setChecked(true);
            BuscadorPlacesFragment.thematics_busqueda.put(thematic.id, 1);
        } else {
            tv_name.setTypeface(MyApplication.font_light);
            cb_visible.setChecked(false);
            BuscadorPlacesFragment.thematics_busqueda.put(holder.thematic.id, 0);
        }

        // Refreshed on every bind. A counter of 3 gives "3" followed directly by the
        // commerces_selected text, with no space.
        BuscadorPlacesFragment.tv_seleccionados.setText(BuscadorPlacesFragment.thematics_selec + context.getString(R.string.commerces_selected));

        cb_visible.setButtonDrawable(R.drawable.checkbox_button);

        cb_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (holder.cb_visible.isChecked()) {

                    holder.tv_name.setTypeface(MyApplication.font_regular);
                    holder.thematic.isSelected = 1;

                    if (!ThematicsPlacesSearchAdapter.this.isAllSelect) {
                        BuscadorPlacesFragment.thematics_selec += 1;
                    }
                    BuscadorPlacesFragment.thematics_busqueda.put(holder.thematic.id, 1);

                } else {
                    holder.tv_name.setTypeface(MyApplication.font_light);
                    holder.thematic.isSelected = 0;
                    
                    // setChecked fires the select-all box's change listener but not its click
                    // listener, so the fragment does not rebuild the pager here.
                    BuscadorPlacesFragment.checkbox_all.setChecked(false);
                    isAllSelect = false;
                    
                    // isAllSelect has just been cleared, so this decrements whenever the counter
                    // is above zero and never takes it negative. After a select-all click has
                    // reset the counter to 0, unchecking a row leaves it at 0.
                    if (BuscadorPlacesFragment.thematics_selec != 0 && !ThematicsPlacesSearchAdapter.this.isAllSelect) {
                        BuscadorPlacesFragment.thematics_selec -= 1;
                    }
                    BuscadorPlacesFragment.thematics_busqueda.put(holder.thematic.id, 0);
                }

                BuscadorPlacesFragment.tv_seleccionados.setText(BuscadorPlacesFragment.thematics_selec + context.getString(R.string.commerces_selected));
            }
        });

        holder.ll_item_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the box and so runs the change listener above, giving the
                // whole row the same effect as the box.
                holder.cb_visible.performClick();
            }
        });
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return thematics.size();
    }

    // Caches the row views once per inflated view, plus the thematic last bound, which the
    // listeners read at click time.
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private CheckBox cb_visible;
        private LinearLayout ll_item_more;
        private Thematic thematic;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_item_more = (LinearLayout) itemView.findViewById(R.id.ll_item_more);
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
