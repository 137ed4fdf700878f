/*
 * Binds a list of news items to RecyclerView rows, showing the first item as a tall highlight and
 * the rest as compact rows. getItemViewType picks the view type by position, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills in the date, title, type tag and image.
 * The image is loaded with Picasso while a white progress bar shows. Each ViewHolder remembers the
 * item and position it was last bound to and passes them to the NewsListener when tapped.
 */
package com.norrato.smartappcity.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.news.listener.NewsListener;
import com.norrato.smartappcity.news.models.New;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<New> news;
    private NewsListener mListener;
    private Activity activity;

    public NewsAdapter(Activity activity, Context context, int itemLayout, ArrayList<New> news, NewsListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.news = news;
        this.mListener = mListener;
        this.activity = activity;
    }

    /**
     * View-type codes returned by getItemViewType: only position 0 gets HIGHLIGHT_NEW, and every
     * other position gets NORMAL_NEW.
     */
    private static final int HIGHLIGHT_NEW = 0;
    private static final int NORMAL_NEW = 100;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The constructor's layout is inflated first but is replaced in both branches below, so it
        // is returned only when viewType matches neither constant.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        if (viewType == HIGHLIGHT_NEW) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_highlight
                    , parent, false);

            return new ViewHolder(v);
        } else if (viewType == NORMAL_NEW) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new, parent, false);
            return new ViewHolder(v);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final New item = news.get(position);
        holder.newItem = item;
        // The position is stored on the holder so that a tap can report it to the listener along
        // with the item id.
        holder.position = position;

        holder.tv_date.setTypeface(MyApplication.font_num_light);
        holder.tv_title.setTypeface(MyApplication.font_regular);
        holder.tv_tipo.setTypeface(MyApplication.font_num_light);

        holder.tv_date.setText(Methods.formatFechaSinHora(context, item.date_new));

        holder.tv_title.setText(item.title);

        // The cast requires the tag's background to be a GradientDrawable; any other drawable type
        // would throw a ClassCastException here.
        int color_tipo = context.getResources().getColor(R.color.colorNews);
        ((GradientDrawable) holder.tv_tipo.getBackground()).setColor(color_tipo);
        holder.tv_tipo.setText(R.string.news_initial);
        holder.tv_tipo.setTextColor(context.getResources().getColor(android.R.color.white));

        final String url_image = item.url_image;

        holder.iv_image.setBackgroundResource(R.color.colorNews);

        // Rows after the first use the compact style: wrap-content height, a placeholder while
        // loading, and the listing placeholder when the URL is missing or the load fails.
        if (position != 0) {
            holder.pb_image_loading.getIndeterminateDrawable()
                    .setColorFilter(context.getResources().getColor(
                            android.R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
            holder.pb_image_loading.setVisibility(View.VISIBLE);

            holder.tv_name_tipo.setTypeface(MyApplication.font_num_light);
            holder.tv_name_tipo.setText(R.string.noticias);

            // The height is set back to wrap content on every bind, so the row sizes to its
            // content whatever height these layout params held before.
            holder.rl_container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (url_image != null && !url_image.equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(url_image)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.ph_noticias_listado)
                        .into(holder.iv_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                holder.pb_image_loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder.iv_image.setBackgroundResource(R.drawable.ph_noticias_listado);
                                holder.pb_image_loading.setVisibility(View.GONE);
                                holder.iv_image.setImageBitmap(null);
                            }
                        });
            } else {
                // Cancelling matters for recycled holders: a request started for the previous item
                // bound to this view could otherwise finish later and overwrite this row's image.
                Picasso.with(context).cancelRequest(holder.iv_image);
                holder.iv_image.setBackgroundResource(R.drawable.ph_noticias_listado);
                holder.iv_image.setImageBitmap(null);
                holder.pb_image_loading.setVisibility(View.GONE);
            }
        } else {
            // The first row is the highlight: its height follows the screen height, and it falls
            // back to the plain news colour instead of a placeholder drawable.
            holder.pb_image_loading.getIndeterminateDrawable()
                    .setColorFilter(context.getResources().getColor(
                            android.R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
            holder.pb_image_loading.setVisibility(View.VISIBLE);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;

            ViewGroup.LayoutParams layoutParams = holder.rl_container.getLayoutParams();
            // The height is a third of the screen height plus a third of that, using integer
            // division. For a 1920 px screen: 640 + 213 = 853 px.
            layoutParams.height = (height / 3)
                    + ((height / 3) / 3);

            if (url_image != null && !url_image.equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(url_image)
                        .fit()
                        .centerCrop()
                        .into(holder.iv_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                holder.pb_image_loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // On a failed load the bitmap is cleared so that only the
                                // news-colour background remains visible.
                                holder.iv_image.setBackgroundResource(R.color.colorNews);
                                holder.iv_image.setImageBitmap(null);
                                holder.pb_image_loading.setVisibility(View.GONE);
                            }
                        });
            } else {
                holder.iv_image.setBackgroundResource(R.color.colorNews);
                holder.iv_image.setImageBitmap(null);
                holder.pb_image_loading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return HIGHLIGHT_NEW;
        else
            return NORMAL_NEW;
    }

    /**
     * Holds the views of one row, which both row layouts must provide under the same ids, and
     * forwards taps on the whole row to the NewsListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rl_container;
        private TextView tv_date,
                tv_title, tv_tipo,
                tv_name_tipo;
        private ProgressBar pb_image_loading;
        private ImageView iv_image;
        int position;
        private New newItem;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            rl_container = (RelativeLayout) itemView.findViewById(R.id.rl_container);

            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);

            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_tipo = (TextView) itemView.findViewById(R.id.tv_tipo);
            tv_name_tipo = (TextView) itemView.findViewById(R.id.tv_name_tipo);
        }

        @Override
        public void onClick(View v) {
            // Reports the item id and position from the latest bind; onBindViewHolder overwrites
            // both each time the holder is reused.
            mListener.clickNew(newItem.id, position);
        }
    }
}
