/*
 * Shows external links in a RecyclerView, one row per link, inflated from the layout resource id
 * passed in. onCreateViewHolder inflates a row. onBindViewHolder stores the current link in the
 * holder and fills in its name and icon. A tap on the row or on its ll_submenu area reports that
 * stored link to the ClickExternalLink listener. The adapter keeps a reference to the list it was
 * given, so changes to that list show only after the RecyclerView is notified.
 */
package com.norrato.smartappcity.external_links.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.external_links.listener.ClickExternalLink;
import com.norrato.smartappcity.external_links.models.ExternalLink;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class ExternalLinksAdapter extends RecyclerView.Adapter<ExternalLinksAdapter.ViewHolder> {

    private ArrayList<ExternalLink> links;
    private int itemLayout;

    private ClickExternalLink mListener;
    private Context context;


    /**
     * The holder keeps the link last bound to it, so a click reports the item currently shown,
     * even after the row has been recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ExternalLink link;
        TextView tv_name;
        ImageView iv_icon, iv_icon_url;
        LinearLayout ll_submenu;

        int position;

        public ViewHolder(View v) {
            super(v);

            v.setOnClickListener(this);

            tv_name = (TextView) v.findViewById(R.id.tv_name);
            iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
            iv_icon_url = (ImageView) v.findViewById(R.id.iv_icon_url);
            ll_submenu = (LinearLayout) v.findViewById(R.id.ll_submenu);

            // The submenu area gets the same handler as the whole row, so tapping either one
            // reports the same link.
            ll_submenu.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onClickExternalLink(link);
        }
    }

    public ExternalLinksAdapter(Context context, int itemLayout, ArrayList<ExternalLink> links, ClickExternalLink listener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.links = links;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the parent
        // without adding it; RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        ExternalLink mExternalLink = links.get(position);
        holder.link = mExternalLink;
        holder.position = position;

        holder.tv_name.setTypeface(MyApplication.font_regular);
        // Names are upper-cased with the device's default locale, so the result can differ by
        // language, for example the Turkish dotted and dotless i.
        holder.tv_name.setText(mExternalLink.getName().toUpperCase(Locale.getDefault()));

        String url_image = mExternalLink.getUrl_image();

        // A null or empty image URL counts as missing.
        if (url_image != null && !url_image.equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(url_image)
                    .fit()
                    .centerInside()
                    .into(holder.iv_icon);
        } else {
            // Cancelling first stops a load still running for the item previously bound to this
            // recycled holder, so it cannot later replace the default icon.
            Picasso.with(context).cancelRequest(holder.iv_icon);
            holder.iv_icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
    }

    @Override
    public int getItemCount() {
        return this.links.size();
    }

}
