/*
 * Shows a list of ApplicationMenuEntry rows, each with a name, an icon, a tinted star and a
 * pluralised count of favorites, and forwards taps to a ClickItemMenuListener. onBindViewHolder
 * fills a recycled ViewHolder and stores the bound entry in it. The holder's onClick fires from
 * the whole row or from its ll_submenu child and reports that entry's id, controller_type and
 * name. The row layout comes from the caller through itemLayout.
 */
package com.norrato.smartappcity.general.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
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

public class MiNubeAdapter extends RecyclerView.Adapter<MiNubeAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<ApplicationMenuEntry> menu_items;
    private ClickItemMenuListener mListenerMenu;

    public MiNubeAdapter(Context context, int itemLayout, ArrayList<ApplicationMenuEntry> menu_items, ClickItemMenuListener mListenerMenu) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.menu_items = menu_items;
        this.mListenerMenu = mListenerMenu;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MiNubeAdapter.ViewHolder holder, final int position) {
        ApplicationMenuEntry item = menu_items.get(position);
        // The entry is kept on the holder so onClick reports whichever entry the row shows at tap
        // time, not the one the holder was created for.
        holder.menuEntry = item;
        holder.position = position;

        // Visibility and colours are set on every bind so a recycled row does not keep state from
        // its previous use.
        holder.iv_icon_star.setVisibility(View.VISIBLE);
        holder.iv_icon_star.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

        holder.tv_num_elements.setVisibility(View.VISIBLE);

        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_num_elements.setTypeface(MyApplication.font_num_light);
        holder.tv_name.setTextColor(context.getResources().getColor(android.R.color.black));

        int num_favs = item.num_favorites;

        // getQuantityString picks the plural form for num_favs and also formats the number into
        // the text, so counts such as 1 and 5 can select different forms of R.plurals.elements.
        String elements = context.getResources().getQuantityString(R.plurals.elements, num_favs, num_favs);
        holder.tv_num_elements.setText(elements);

        // Entries whose controller_type is "17" show the fixed R.string.mis_cupones text instead
        // of their own name; all others show their name upper-cased in the default locale.
        if (item.controller_type.equalsIgnoreCase("17")) {
            holder.tv_name.setText(R.string.mis_cupones);
        } else {
            holder.tv_name.setText(item.name.toUpperCase(Locale.getDefault()));
        }

        String url_icon = item.url_home_icon;
        if (url_icon != null && !url_icon.equalsIgnoreCase("")) {
            Picasso.with(context).load(url_icon).fit().centerInside().into(holder.iv_icon);
        } else {
            // Without an icon URL any pending Picasso load into this ImageView is cancelled and
            // the image cleared, so a recycled row neither keeps nor later receives the icon of
            // the entry it showed before.
            Picasso.with(context).cancelRequest(holder.iv_icon);
            holder.iv_icon.setImageDrawable(null);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_name, tv_num_elements;
        ImageView iv_icon, iv_icon_star;
        LinearLayout ll_submenu;
        int position;

        private ApplicationMenuEntry menuEntry;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_num_elements = itemView.findViewById(R.id.tv_num_elements);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            iv_icon_star = itemView.findViewById(R.id.iv_icon_star);

            ll_submenu = itemView.findViewById(R.id.ll_submenu);
            // The submenu area gets the same listener, so tapping it reports the same entry as
            // tapping the row.
            ll_submenu.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mListenerMenu.onClickMenu(menuEntry.id, menuEntry.controller_type, menuEntry.name);
        }
    }

    @Override
    public int getItemCount() {
        return menu_items.size();
    }
}
