/*
 * Binds brotherhoods to list rows that show name, address, a favorite marker, an optional distance
 * and a remote image that falls back to the name's initial letter. For each bound row it asks the
 * database helper whether the item is a favorite. It then starts a Picasso load whose callback
 * replaces the progress bar with the image or the letter. The item is stored on the holder so a
 * row tap can report the brotherhood and its position to the click listener.
 */
package com.norrato.smartappcity.semana_santa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.semana_santa.listener.ClickBrotherhoodListener;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BrotherhoodsAdapter extends RecyclerView.Adapter<BrotherhoodsAdapter.ViewHolder> {
    private ClickBrotherhoodListener mListenerClick;

    private ArrayList<Brotherhood> places;
    private Context context;
    private int itemLayout;

    public BrotherhoodsAdapter(Context c, int iL, ArrayList<Brotherhood> p, ClickBrotherhoodListener mListenerClick) {
        context = c;
        itemLayout = iL;
        places = p;
        this.mListenerClick = mListenerClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Brotherhood item = places.get(position);

        holder.brotherhood = item;
        holder.position = position;

        // Favorites are looked up by type prefix plus id, e.g. id 7 gives "Brotherhood_7" checked
        // under category "Brotherhood"; this database query runs on every bind.
        String id = "Brotherhood_" + item.id;
        boolean isFavorito = DatabaseHelper.getHelper(context).existeFavorite(id, "Brotherhood");

        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_address.setTypeface(MyApplication.font_num_light);

        holder.tv_inicial_place.setTypeface(MyApplication.font_light);
        holder.tv_distance.setTypeface(MyApplication.font_num_regular);

        String name_place = item.name;

        holder.tv_name.setText(name_place);

        holder.tv_address.setText(item.address);

        // The primary color fills the image area and is what shows behind the initial letter when
        // no image is drawn.
        holder.iv_image.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryCity));
        // Needs a non-empty name, since substring(0, 1) throws on an empty string; e.g.
        // "hermandad" gives "H".
        holder.tv_inicial_place.setText(item.name.substring(0, 1).toUpperCase(Locale.getDefault()));
        // Tints the spinner white so it shows against the primary-color background.
        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(android.R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
        // The spinner is shown at the start of every bind and hidden again by whichever branch
        // below completes, on success, error or no URL.
        holder.pb_image_loading.setVisibility(View.VISIBLE);

        String url_image = item.urlImage;
        // A null or empty URL skips loading and goes straight to the letter fallback.
        if (url_image != null && !url_image.equalsIgnoreCase("")) {
            // fit() sizes the request to the ImageView's measured bounds and centerCrop() fills
            // them, cropping any overflow.
            Picasso.with(context).load(url_image).fit().centerCrop().into(holder.iv_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                    holder.tv_inicial_place.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                    // On failure the drawable is cleared so the background color and letter show
                    // instead of an image left from an earlier bind.
                    holder.iv_image.setImageDrawable(null);
                    holder.tv_inicial_place.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Cancelling matters for recycled rows: a load started for an earlier item could
            // otherwise finish later and put that item's image into this row.
            Picasso.with(context).cancelRequest(holder.iv_image);
            holder.iv_image.setImageDrawable(null);
            holder.pb_image_loading.setVisibility(View.GONE);
            holder.tv_inicial_place.setVisibility(View.VISIBLE);
        }

        // Both branches set the visibility because a recycled row may still carry the star state
        // of the item it showed before.
        if (isFavorito)
            holder.iv_favorite.setVisibility(View.VISIBLE);
        else
            holder.iv_favorite.setVisibility(View.GONE);

        // Distance shows only when positive; zero or negative hides it. With pattern ###0.00,
        // 3.456 becomes "3.46" and 0.5 becomes "0.50", each followed by the kms string.
        if (item.distance > 0.0) {
            DecimalFormat form = new DecimalFormat("###0.00");
            holder.tv_distance.setText(form.format(holder.brotherhood.distance) + context.getString(R.string.kms));
            holder.tv_distance.setVisibility(View.VISIBLE);
        } else
            holder.tv_distance.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        private Brotherhood brotherhood;
        private TextView tv_inicial_place, tv_name, tv_distance, tv_address;
        private ProgressBar pb_image_loading;
        private ImageView iv_image, iv_favorite;


        public ViewHolder(View v) {
            super(v);
            pb_image_loading = (ProgressBar) v.findViewById(R.id.pb_image_loading);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_address = (TextView) v.findViewById(R.id.tv_address);
            tv_inicial_place = (TextView) v.findViewById(R.id.tv_inicial_place);
            tv_distance = (TextView) v.findViewById(R.id.tv_distance);
            iv_image = (ImageView) v.findViewById(R.id.iv_image);
            iv_favorite = (ImageView) v.findViewById(R.id.iv_favorite);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The switch has only a default branch, and the row view is the only one registered,
            // so any click reports this brotherhood and its position.
            switch (v.getId()) {
                default:
                    mListenerClick.clickBrotherhood(brotherhood, position);
                    break;
            }
        }
    }
}
