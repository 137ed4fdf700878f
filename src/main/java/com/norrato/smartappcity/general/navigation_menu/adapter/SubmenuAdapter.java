/*
 * Shows a flat list of menu entries as rows of the layout passed in, with each name upper-cased
 * and each icon loaded by Picasso from its URL. onBindViewHolder records the entry on its holder,
 * and a tap on the row or its ll_submenu container sends that entry's id, controller type and name
 * to the ClickItemMenuListener.
 */
package com.norrato.smartappcity.general.navigation_menu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class SubmenuAdapter extends RecyclerView.Adapter<SubmenuAdapter.ViewHolder> {

    //Submenu
    private Context context;
    /**
     * Row layout; it must contain the tv_name, iv_icon and ll_submenu ids that ViewHolder looks
     * up.
     */
    private int itemLayout;
    private ClickItemMenuListener mListenerMenu;

    /**
     * The caller's list is held by reference and indexed directly by row, so its size is the item
     * count and its contents must change only alongside a notify call.
     */
    private ArrayList<ApplicationMenuEntry> menu_items;

    public SubmenuAdapter(Context context, int itemLayout, ArrayList<ApplicationMenuEntry> menu_items, ClickItemMenuListener mListenerMenu) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.menu_items = menu_items;
        this.mListenerMenu = mListenerMenu;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ApplicationMenuEntry entry = menu_items.get(position);

        holder.menuEntry = entry;
        holder.position = position;
        //Nombre
        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_name.setText(entry.name.toUpperCase(Locale.getDefault()));

        //Icono
        String url_icono = entry.url_home_icon;
        // A null or empty icon URL skips loading, cancels any pending load and clears the image
        // view.
        if(url_icono!= null && !url_icono.equalsIgnoreCase("")){
            Picasso.with(context)
                    .load(url_icono)
                    .fit()
                    .centerInside()
                    .into(holder.iv_icon);
        } else {
            Picasso.with(context).cancelRequest(holder.iv_icon);
            holder.iv_icon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return menu_items.size();
    }

    //Recupera los widgets de cada item
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        //Entry
        private ApplicationMenuEntry menuEntry;
        int position;
        TextView tv_name;
        ImageView iv_icon;

        //View
        LinearLayout ll_submenu;

        /**
         * Both the row root and ll_submenu forward taps, so the click is reported whichever of
         * them receives it.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            //TextView
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);

            //View
            ll_submenu = (LinearLayout) itemView.findViewById(R.id.ll_submenu);
            ll_submenu.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Reports the entry set by the latest bind, so a recycled holder reports the row it
            // currently shows.
            mListenerMenu.onClickMenu(menuEntry.id,menuEntry.controller_type,menuEntry.name);
        }
    }
}
