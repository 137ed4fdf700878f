/*
 * Binds processions to rows showing a title, a date and hour or a "now" label, a live badge, a
 * favorite icon, a remote image with an initial-letter fallback, and action icons. Each bind
 * checks the database for favorite status and asks whether the procession has started. Those two
 * answers decide the icon, text and visibility of each part of the row. The holder keeps the bound
 * procession so its click handler can send taps on the bell, location and favorite icons and on
 * the row itself to separate listener methods.
 */
package com.norrato.smartappcity.semana_santa.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.semana_santa.listener.ClickProcessionListener;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class ProcessionsAdapter extends RecyclerView.Adapter<ProcessionsAdapter.ViewHolder> {
    private ClickProcessionListener mListenerClick;

    private ArrayList<Procession> processions;
    private Context context;
    private int itemLayout;
    private boolean isTransporte = false;

    public ProcessionsAdapter(Context c, int iL, ArrayList<Procession> p, ClickProcessionListener mListenerClick) {
        context = c;
        itemLayout = iL;
        processions = p;
        this.mListenerClick = mListenerClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Procession item = processions.get(position);

        holder.procession = item;
        holder.position = position;

        // The favorite key is the type prefix plus id, e.g. id "12" gives "Procession_12" under
        // category "Procession"; the query runs on every bind.
        String id = "Procession_" + item.id;
        boolean isFavorito = DatabaseHelper.getHelper(context).existeFavorite(id, "Procession");
        // A favorite shows the star drawable in its own colors; otherwise the other icon is tinted
        // with the highlight color. Clearing the filter for favorites stops a tint left by an
        // earlier bind of a recycled row.
        if (isFavorito) {
            holder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
            holder.iv_favorite.clearColorFilter();
        } else {
            holder.iv_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.i_favorito));
            holder.iv_favorite.setColorFilter(context.getResources().getColor(R.color.highlightIcon), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_date.setTypeface(MyApplication.font_num_light);

        holder.tv_hour.setTypeface(MyApplication.font_num_light);
        holder.tv_live.setTypeface(MyApplication.font_regular);

        holder.tv_inicial_place.setTypeface(MyApplication.font_light);
        holder.tv_distance.setTypeface(MyApplication.font_num_regular);

        String name_place = item.title;

        holder.tv_name.setText(name_place);

        // The started state controls three things: date and hour versus the "now" text, the live
        // badge, and whether the extra content block is hidden.
        boolean started = Procession.isStarted(item);
        if (!started) {
            holder.tv_date.setText(item.getDate(context));
            // The hour view is made visible again because a recycled row may have hidden it while
            // showing a started procession.
            holder.tv_hour.setVisibility(View.VISIBLE);
            holder.tv_hour.setText(item.getHora());
        } else {
            holder.tv_date.setText(R.string.now);
            holder.tv_hour.setVisibility(View.GONE);
        }

        // The badge needs both conditions; the live flag on a procession that has not started is
        // ignored.
        if (started && item.live) {
            holder.tv_live.setVisibility(View.VISIBLE);
        } else {
            holder.tv_live.setVisibility(View.GONE);
        }

        holder.iv_image.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryCity));
        // Needs a non-empty title, since substring(0, 1) throws on an empty string; the first
        // character in upper case becomes the fallback letter.
        holder.tv_inicial_place.setText(item.title.substring(0, 1).toUpperCase(Locale.getDefault()));
        // The spinner is tinted white to stand out on the primary-color background and shown until
        // the image branch below settles.
        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(android.R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.pb_image_loading.setVisibility(View.VISIBLE);

        final String url_image = item.url_image;
        if (url_image != null && !url_image.equalsIgnoreCase("")) {
            // fit() sizes the request to the ImageView's measured bounds and centerCrop() fills
            // them; the callback swaps the spinner for the image or the letter.
            Picasso.with(context).load(url_image).fit().centerCrop().into(holder.iv_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                    holder.tv_inicial_place.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // Logs the failing URL under the tag "ERROR IMAGE" before falling back to the
                    // letter.
                    Log.e("ERROR IMAGE", url_image);
                    holder.pb_image_loading.setVisibility(View.GONE);
                    holder.iv_image.setImageDrawable(null);
                    holder.tv_inicial_place.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Cancels any load still pending for this recycled ImageView, so an earlier item's
            // image cannot arrive after the row has switched to the letter fallback.
            Picasso.with(context).cancelRequest(holder.iv_image);
            holder.iv_image.setImageDrawable(null);
            holder.pb_image_loading.setVisibility(View.GONE);
            holder.tv_inicial_place.setVisibility(View.VISIBLE);
        }

        // A procession that has started and is live hides the extra content block; every other row
        // shows it, which also resets rows that were recycled.
        if (started && item.live) {
            holder.ll_extra_content.setVisibility(View.GONE);
        } else {
            holder.ll_extra_content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return processions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        private Procession procession;
        private LinearLayout ll_extra_content;
        private TextView tv_inicial_place, tv_name, tv_distance, tv_date, tv_hour, tv_live;
        private ProgressBar pb_image_loading;
        private ImageView iv_image, iv_bell, iv_location, iv_favorite;

        public ViewHolder(View v) {
            super(v);
            pb_image_loading = (ProgressBar) v.findViewById(R.id.pb_image_loading);
            ll_extra_content = (LinearLayout) v.findViewById(R.id.ll_extra_content);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_live = (TextView) v.findViewById(R.id.tv_live);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_hour = (TextView) v.findViewById(R.id.tv_hour);
            tv_inicial_place = (TextView) v.findViewById(R.id.tv_inicial_place);
            tv_distance = (TextView) v.findViewById(R.id.tv_distance);
            iv_image = (ImageView) v.findViewById(R.id.iv_image);
            iv_bell = (ImageView) v.findViewById(R.id.iv_bell);
            iv_location = (ImageView) v.findViewById(R.id.iv_location);
            iv_favorite = (ImageView) v.findViewById(R.id.iv_favorite);

            iv_bell.setOnClickListener(this);
            iv_location.setOnClickListener(this);
            iv_favorite.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Branches on the clicked view's id. The three icons were given this holder as
            // listener in the constructor; any other id, which is the row itself, falls to the
            // default case.
            switch (v.getId()) {
                case R.id.iv_bell:
                    // Before asking the listener to add a calendar entry, a "Procesiones_calendar"
                    // statistics event is sent with the procession id as item_id.
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", procession.id);
                    Methods.sendStatistics("Procesiones_calendar", bundle);
                    mListenerClick.addCalendar(procession);
                    break;
                case R.id.iv_location:
                    mListenerClick.showLocation(procession.id);
                    break;
                case R.id.iv_favorite:
                    // Passes the holder together with the position, which gives the listener this
                    // row's views.
                    mListenerClick.addFavorite(procession, position, this);
                    break;
                default:
                    mListenerClick.clickProcession(procession, position);
                    break;
            }
        }
    }
}
