/*
 * Binds a list of WifiZone records to RecyclerView rows. Each row shows the uppercased name, the
 * address, an image loaded with Picasso, and a location icon that is greyed and disabled when
 * coordinates are missing. Rows are recycled, so each bind sets every view it touches in both the
 * present and the absent case. Tapping a row passes the bound zone's id to the WifiZoneListener
 * given at construction.
 */
package com.norrato.smartappcity.wifi_zones.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.wifi_zones.listener.WifiZoneListener;
import com.norrato.smartappcity.wifi_zones.models.WifiZone;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class WifiZonesListAdapter extends RecyclerView.Adapter<WifiZonesListAdapter.ViewHolder> {

    /**
     * The list passed to the constructor is held as given; getItemCount and onBindViewHolder read
     * its current size and entries.
     */
    private ArrayList<WifiZone> wifi_zones;
    private int itemLayout;
    private WifiZoneListener mListener;
    private Context context;

    public WifiZonesListAdapter(Context context, int itemLayout,
                                ArrayList<WifiZone> wifi_zones, WifiZoneListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.wifi_zones = wifi_zones;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final WifiZone wifi_zone = wifi_zones.get(position);

        // The holder keeps the zone so its click handler can report zone.id without another lookup
        // by position.
        holder.zone = wifi_zone;
        holder.position = position;

        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_etiq_wifi_zone.setTypeface(MyApplication.font_num_light);
        holder.tv_address.setTypeface(MyApplication.font_num_light);

        holder.tv_name.setText(wifi_zone.name.toUpperCase(Locale.getDefault()));
        holder.tv_address.setText(wifi_zone.address);

        // The same primary colour tints the loading spinner of every row.
        final int color_primary = context.getResources().getColor(R.color.colorPrimaryCity);

        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(color_primary,
                android.graphics.PorterDuff.Mode.SRC_ATOP);

        // The spinner is shown before each load and hidden again by either Picasso callback or by
        // the no-image branch.
        holder.pb_image_loading.setVisibility(View.VISIBLE);

        final String url_image = wifi_zone.url_image;

        // Only a non-null, non-empty url starts a load; fit and centerCrop scale the image to the
        // ImageView's measured size.
        if(url_image!=null&&!url_image.equalsIgnoreCase("")) {
            Picasso.with(context).load(url_image).fit().centerCrop().into(holder.iv_image,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pb_image_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.pb_image_loading.setVisibility(View.GONE);
                            // A failed load clears the image so a recycled row does not keep a
                            // previous zone's picture.
                            holder.iv_image.setImageDrawable(null);
                        }
                    });
        } else {
            // Cancelling any pending request for this ImageView stops a load started for an
            // earlier row from landing on this one after recycling.
            Picasso.with(context).cancelRequest(holder.iv_image);
            holder.iv_image.setImageDrawable(null);
            holder.pb_image_loading.setVisibility(View.GONE);
        }

        String latitude = wifi_zone.latitude;
        String longitude = wifi_zone.longitude;

        // A null or empty latitude or longitude greys the location icon with gris_button and turns
        // off its enabled and clickable state.
        if (latitude == null || longitude == null || latitude.equalsIgnoreCase("") || longitude
                .equalsIgnoreCase("")) {
            holder.iv_location.setColorFilter(context.getResources().getColor(R.color
                            .gris_button),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);

            holder.iv_location.setEnabled(false);
            holder.iv_location.setClickable(false);

        } else {
            // Restores the icon and clears the grey filter, because the holder may have been bound
            // to a zone without coordinates before.
            holder.iv_location.setImageResource(R.drawable.location_button);
            holder.iv_location.clearColorFilter();
            holder.iv_location.setEnabled(true);
            holder.iv_location.setClickable(true);
        }
    }

    @Override
    public int getItemCount() {
        return wifi_zones.size();
    }

    /**
     * Looks up the row's views once per inflated item and handles clicks on the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iv_image, iv_location;
        private TextView tv_name, tv_etiq_wifi_zone, tv_address;
        private ProgressBar pb_image_loading;
        private WifiZone zone;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            iv_location = (ImageView) itemView.findViewById(R.id.iv_location);

            // The listener sits on the row view itself, not on iv_location.
            itemView.setOnClickListener(this);

            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);

            tv_etiq_wifi_zone = (TextView) itemView.findViewById(R.id.tv_etiq_wifi_zone);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
        }

        @Override
        public void onClick(View v) {
            // zone is set in onBindViewHolder, so a click reports the id of the zone last bound to
            // this holder.
            mListener.clickLocation(zone.id);
        }
    }
}
