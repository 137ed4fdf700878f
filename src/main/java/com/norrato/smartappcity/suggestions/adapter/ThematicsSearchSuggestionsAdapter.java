/*
 * Binds suggestion types into checkbox rows and keeps each row's choice in the search fragment's
 * static state: the type-id map of 1/0 flags, the selected counter and the counter label. On bind,
 * a row is checked when its model, the adapter's all-selected flag or the saved map says so, and
 * that decision is written back to the map. Toggling a box updates the model, the map and the
 * counter, and unchecking also clears the fragment's select-all box. The fragment's static views
 * are used on every bind and toggle.
 */
package com.norrato.smartappcity.suggestions.adapter;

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
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.fragments.BuscadorSuggestionsFragment;
import com.norrato.smartappcity.suggestions.models.SuggestionType;

import java.util.ArrayList;

public class ThematicsSearchSuggestionsAdapter extends RecyclerView.Adapter<ThematicsSearchSuggestionsAdapter.ViewHolder>
{
    private Context context;
    private ArrayList<SuggestionType> suggestionTypes;
    /**
     * When true, every bound row is shown checked and checking a box does not raise the counter;
     * within this class only the constructor sets it true, and unchecking any row sets it back to
     * false.
     */
    private boolean isAllSelect;

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout ll_item_more;
        private TextView tv_name;
        private CheckBox cb_visible;
        private SuggestionType suggestionType;
        int position;

        public ViewHolder(View v)
        {
            super(v);
            ll_item_more = v.findViewById(R.id.ll_item_more);
            // This empty listener is replaced in onBindViewHolder, where a tap on the row is
            // forwarded to the checkbox.
            ll_item_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            tv_name = v.findViewById(R.id.tv_name);
            cb_visible = v.findViewById(R.id.cb_visible);
        }
    }

    // Constructor *************************************************************************************
    private int itemLayout;

    public ThematicsSearchSuggestionsAdapter(Context context, int itemLayout, ArrayList<SuggestionType> suggestionTypes, boolean isAllSelect)
    {
        this.context = context;
        this.itemLayout = itemLayout;
        this.suggestionTypes = suggestionTypes;
        this.isAllSelect = isAllSelect;
    }
    // *************************************************************************************************

    // Create new views (invoked by the layout manager) ********************************************************
    @Override
    public ThematicsSearchSuggestionsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayout, viewGroup, false);
        return new ThematicsSearchSuggestionsAdapter.ViewHolder(v);
    }
    // *********************************************************************************************************

    // Replace the contents of a view (invoked by the layout manager) ******************************************
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final SuggestionType suggestionType = suggestionTypes.get(position);
        holder.suggestionType = suggestionType;
        holder.position = position;

        holder.tv_name.setTypeface(MyApplication.font_light);
        holder.tv_name.setText(suggestionType.title);

        // A type counts as selected if its model flag is 1, the adapter is in all-selected mode,
        // or the shared map already holds 1 for its id; a missing id counts as 0. For example,
        // type 2 with flag 0, no all-select and map entry 2→1 is bound checked.
        int aux_is_selected = suggestionType.isSelected;
        Integer aux_saved = BuscadorSuggestionsFragment.types_busqueda.containsKey(suggestionType.id)
                ? BuscadorSuggestionsFragment.types_busqueda.get(suggestionType.id) : 0;

        // The old listener is detached first so that setting the recycled box's state below does
        // not run it and change the counter or map.
        holder.cb_visible.setOnCheckedChangeListener(null);
        if (aux_is_selected == 1 || isAllSelect || aux_saved == 1) {
            holder.tv_name.setTypeface(MyApplication.font_regular);
            holder.cb_visible.setChecked(true);
            // Writing the outcome back gives every bound id a map entry, which the search button
            // later reads to build its id list.
            BuscadorSuggestionsFragment.types_busqueda.put(suggestionType.id, 1);
        } else {
            holder.tv_name.setTypeface(MyApplication.font_light);
            holder.cb_visible.setChecked(false);
            BuscadorSuggestionsFragment.types_busqueda.put(holder.suggestionType.id, 0);
        }

        // The label shows the counter as it stands; binding never changes the counter itself.
        BuscadorSuggestionsFragment.tv_seleccionados.setText(BuscadorSuggestionsFragment.types_selec +
                context.getString(R.string.commerces_selected));

        holder.cb_visible.setButtonDrawable(R.drawable.checkbox_button);

        holder.cb_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (holder.cb_visible.isChecked()) {
                    holder.tv_name.setTypeface(MyApplication.font_regular);
                    holder.suggestionType.isSelected = 1;

                    // In all-selected mode a check does not raise the counter.
                    if (!isAllSelect)
                        BuscadorSuggestionsFragment.types_selec++;

                    BuscadorSuggestionsFragment.types_busqueda.put(holder.suggestionType.id, 1);

                } else {
                    holder.tv_name.setTypeface(MyApplication.font_light);
                    holder.suggestionType.isSelected = 0;
                    // Unchecking one row ends all-selected mode and unchecks the fragment's
                    // select-all box, whose own listener then updates its text.
                    BuscadorSuggestionsFragment.checkbox_all.setChecked(false);
                    isAllSelect = false;

                    // The counter is only lowered while above zero, so it does not go negative.
                    if (BuscadorSuggestionsFragment.types_selec != 0
                            && !isAllSelect)
                        BuscadorSuggestionsFragment.types_selec--;

                    BuscadorSuggestionsFragment.types_busqueda.put(holder.suggestionType.id, 0);
                }

                BuscadorSuggestionsFragment.tv_seleccionados.setText(BuscadorSuggestionsFragment.types_selec +
                        context.getString(R.string.commerces_selected));
            }
        });

        holder.ll_item_more.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // performClick toggles the box, so a tap anywhere on the row runs the same
                // listener as tapping the checkbox.
                holder.cb_visible.performClick();
            }
        });
    }
    // *********************************************************************************************************

    // Return the size of your dataset (invoked by the layout manager) *****************************************
    @Override
    public int getItemCount()
    {
        return suggestionTypes.size();
    }
    // *********************************************************************************************************
}
