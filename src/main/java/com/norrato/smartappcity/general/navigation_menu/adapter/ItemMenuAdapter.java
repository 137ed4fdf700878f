/*
 * Feeds a RecyclerView with one row per entry in the given menu list, inflating the supplied
 * layout and showing each entry's name in upper case. Each view holder remembers the entry bound
 * to it. A tap sends that entry's id, controller type and name to the click listener passed in at
 * construction.
 */
package com.norrato.smartappcity.general.navigation_menu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;
import java.util.Locale;

public class ItemMenuAdapter extends RecyclerView.Adapter<ItemMenuAdapter.ViewHolder> {
    private Context context;
    private int itemLayout;
    private ArrayList<ApplicationMenuEntry> menu_items;
    private ClickItemMenuListener mListenerMenu;

    public ItemMenuAdapter(Context context, int itemLayout, ArrayList<ApplicationMenuEntry> menu_items, ClickItemMenuListener clickItemMenuListener){
        this.context=context;
        this.itemLayout=itemLayout;
        this.menu_items=menu_items;
        this.mListenerMenu=clickItemMenuListener;

    }

    @Override
    public ItemMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView adds the row itself; the
        // parent is still passed so the layout's parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemMenuAdapter.ViewHolder holder, int position) {
        ApplicationMenuEntry menu_entry = menu_items.get(position);
        // The holder keeps the entry and its position so the click handler knows which row was
        // tapped without looking it up again.
        holder.menuEntry=menu_entry;
        holder.position=position;
        holder.tv_name.setTypeface(MyApplication.font_num_light);
        // The name is upper-cased with the device's default locale, so "museos" becomes "MUSEOS";
        // a null name would throw here.
        holder.tv_name.setText(menu_entry.name.toUpperCase(Locale.getDefault()));
    }

    @Override
    public int getItemCount() {
        return menu_items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View v_separador;
        TextView tv_name;
        LinearLayout ll_item_menu;
        private ApplicationMenuEntry menuEntry;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.v_separador = itemView.findViewById(R.id.v_separador);

            this.tv_name = (TextView) itemView.findViewById(R.id.tv_menu_name);
            this.ll_item_menu=(LinearLayout) itemView.findViewById(R.id.ll_item_menu);

            // The whole row and the inner ll_item_menu layout both send taps to onClick, so a tap
            // on either one reaches the listener.
            ll_item_menu.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
                // Forwards the id, controller type and name of the last entry bound to this holder
                // to the listener given to the adapter.
                mListenerMenu.onClickMenu(menuEntry.id, menuEntry.controller_type, menuEntry.name);
        }
    }
}
