/*
 * Shows a list of Radar objects in a RecyclerView, one inflated row per radar, and reports the
 * tapped row's radar id to a ClickRadarListener. The caller supplies the list and the listener,
 * and getItemCount reads the list's size on every call. Each ViewHolder keeps the Radar last bound
 * to it, and its click handler reads that Radar.
 */
package com.norrato.smartappcity.radars.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.radars.listeners.ClickRadarListener;
import com.norrato.smartappcity.radars.models.Radar;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class RadarsAdapter extends RecyclerView.Adapter<RadarsAdapter.ViewHolder> {
    private ArrayList<Radar> radars;
    private int itemLayout;
    private Context context;
    /**
     * Receives the id of the radar whose row is tapped, from every ViewHolder.
     */
    private ClickRadarListener mListenerClick;

    public RadarsAdapter(Context context, int itemLayout, ArrayList<Radar> radars,
                                 ClickRadarListener mListenerClick) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.radars = radars;
        this.mListenerClick = mListenerClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself. The
        // parent is still passed so the layout's own layout params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Radar radar = radars.get(position);

        // Stored on the holder so that onClick reports whichever radar was bound to this recycled
        // row most recently.
        holder.radar = radar;
        holder.position = position;
        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_address.setTypeface(MyApplication.font_num_light);
        holder.tv_way.setTypeface(MyApplication.font_num_light);
        holder.tv_speed_limit.setTypeface(MyApplication.font_num_regular);

        // Upper-cases the name using the device's default locale.
        holder.tv_name.setText(radar.name.toUpperCase(Locale.getDefault()));
        holder.tv_address.setText(StringUtils.capitalize(radar.address));
        // Rows are recycled, so both branches set visibility. A row that hid an empty way for one
        // radar has to be made visible again when it shows the next radar.
        if(radar.way==null || radar.way.equalsIgnoreCase("")) {
            holder.tv_way.setVisibility(View.GONE);
        } else {
            holder.tv_way.setVisibility(View.VISIBLE);
            holder.tv_way.setText(radar.way);
        }
        // speed_limit is a String, so setText shows it as text.
        holder.tv_speed_limit.setText(radar.speed_limit);
    }

    @Override
    public int getItemCount() {
        return radars.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name;
        private TextView tv_address;
        private TextView tv_way;
        private TextView tv_speed_limit;
        private Radar radar;
        int position;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            tv_name = view.findViewById(R.id.tv_name);
            tv_address = view.findViewById(R.id.tv_address);
            tv_way = view.findViewById(R.id.tv_way);
            tv_speed_limit = view.findViewById(R.id.tv_speed_limit);
        }

        @Override
        public void onClick(View view) {
            mListenerClick.clickRadar(radar.id);
        }
    }
}
