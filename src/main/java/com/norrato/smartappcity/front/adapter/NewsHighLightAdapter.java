/*
 * Feeds a RecyclerView with the news entries of one highlight menu item, sorted newest first when
 * the adapter is built. The constructor pulls the entries from the HighLightMenuMainItem.
 * onCreateViewHolder inflates the caller-chosen layout. onBindViewHolder sizes the image box from
 * the screen width, fills in the texts and loads the picture with Picasso. Each ViewHolder
 * remembers the entry it was last bound to, so a tap reports that entry's id and controller type,
 * together with the menu's id and name, to the ClickItemMenuListener.
 */
package com.norrato.smartappcity.front.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.models.HighLightMenuItem;
import com.norrato.smartappcity.front.models.HighLightMenuMainItem;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewsHighLightAdapter
        extends RecyclerView.Adapter<NewsHighLightAdapter.ViewHolder> {

    /**
     * The only view type this adapter reports; getItemViewType returns it for every position, and
     * onCreateViewHolder ignores the type it is given.
     */
    private static final int NORMAL_NEW = 100;
    private Context context;
    /**
     * Entries in display order, set once in the constructor and read by onBindViewHolder and
     * getItemCount.
     */
    private ArrayList<HighLightMenuItem> news;
    private HighLightMenuMainItem mainItem;
    /**
     * Layout resource id inflated for every row, so the same adapter can drive differently styled
     * lists.
     */
    private int itemLayout;
    private ClickItemMenuListener mListener;


    /**
     * The holder is also the click handler for its whole row view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        int position;
        LinearLayout mainContainer;
        LinearLayout totalContainer;
        RelativeLayout rl_container;
        RelativeLayout rl_container_image;
        private ProgressBar pb_image_loading;
        private ImageView iv_image;
        private TextView tv_title;
        private TextView tv_date;
        private TextView tv_tipo;
        private TextView tv_name_tipo;
        /**
         * Reassigned on every bind, so onClick reports the entry currently shown rather than the
         * one a recycled view displayed earlier.
         */
        private HighLightMenuItem newsItem;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mainContainer = (LinearLayout) itemView.findViewById(R.id.mainContainer);
            totalContainer = (LinearLayout) itemView.findViewById(R.id.totalContainer);
            rl_container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            rl_container_image = (RelativeLayout) itemView.findViewById(R.id.rl_container_image);

            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_tipo = (TextView) itemView.findViewById(R.id.tv_tipo);
            tv_name_tipo = (TextView) itemView.findViewById(R.id.tv_name_tipo);
        }

        @Override
        public void onClick(View v) {
            // Mixes per-row values from the bound entry with menu-wide values taken from the
            // enclosing adapter.
            mListener.onClickHighlightMenu(newsItem.getId(), mainItem.getMenuId(), newsItem.getController_type(), mainItem.getMenuName());
        }
    }


    public NewsHighLightAdapter(Context context, int itemLayout, HighLightMenuMainItem item, ClickItemMenuListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.mainItem = item;
        // mainItem must be assigned before this call, because getNewsOrderByDate reads it.
        this.news = getNewsOrderByDate();
        this.mListener = mListener;
    }

    /**
     * Sorts the list returned by getItems in place with Collections.sort and returns that same
     * list. Comparing other to one reverses the natural date order.
     */
    private ArrayList<HighLightMenuItem> getNewsOrderByDate() {
        ArrayList<HighLightMenuItem> list_news = mainItem.getItems();
        // newest first
        Collections.sort(list_news, new Comparator<HighLightMenuItem>() {
            public int compare(HighLightMenuItem one, HighLightMenuItem other) {
                return other.getPublication_date().compareTo(one.getPublication_date());
            }
        });
        return list_news;
    }

    @Override
    public NewsHighLightAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NewsHighLightAdapter.ViewHolder holder, int position) {

        final HighLightMenuItem item = news.get(position);
        holder.newsItem = item;


        holder.position = position;

        // Example: 1080 px wide gives 360, then 1260; 1260 / 10 is 126 in integer division, so the
        // image box is 315 by 315 and the row is 478 high after truncation.
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        int width = displayWidth / 3;
        width = (int) (width * 3.5);
        ViewGroup.LayoutParams params = holder.rl_container_image.getLayoutParams();
        params.height = (int) ((width / 10) * 2.5);
        holder.rl_container_image.getLayoutParams().width = (int) ((width / 10) * 2.5);
        holder.totalContainer.getLayoutParams().height = (int) ((width / 10) * 3.8);


        holder.tv_date.setTypeface(MyApplication.font_num_light);
        holder.tv_title.setTypeface(MyApplication.font_regular);
        holder.tv_tipo.setTypeface(MyApplication.font_light);
        holder.tv_name_tipo.setTypeface(MyApplication.font_num_light);
        holder.tv_name_tipo.setText(R.string.noticias);
        holder.tv_date.setText(Methods.formatFechaSinHora(context, item.getPublication_date()));
        holder.tv_title.setText(item.getTitle());
        int background_color = context.getResources().getColor(R.color.colorNews);
        // mutate() gives this view its own drawable state, so recoloring it does not change other
        // views sharing the same background resource.
        GradientDrawable drawable = (GradientDrawable) holder.tv_tipo.getBackground().mutate();
        drawable.setColor(background_color);
        holder.tv_tipo.setText(R.string.news_initial);
        holder.tv_tipo.setTextColor(context.getResources().getColor(android.R.color.white));


        final String url_image = item.getUrl_image();

        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorNews), android.graphics.PorterDuff.Mode.SRC_ATOP);
        holder.pb_image_loading.setVisibility(View.VISIBLE);

        // Reset on every bind, because a recycled row may carry layout params from an earlier use.
        holder.rl_container.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        if (url_image == null || url_image.equalsIgnoreCase("")) {
            // Cancels any load still pending on a recycled ImageView, so an old picture cannot
            // arrive later and replace the placeholder.
            Picasso.with(context).cancelRequest(holder.iv_image);
            // Clears the image left from a previous bind, so the placeholder set as background
            // shows through.
            holder.iv_image.setImageDrawable(null);
            holder.iv_image.setBackgroundResource(R.drawable.ph_noticias_listado);
            holder.pb_image_loading.setVisibility(View.GONE);
        } else {


            // fit() waits until the ImageView is measured and scales the picture to that size. The
            // placeholder fills the view while the download runs.
            Picasso.with(context)
                    .load(url_image)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ph_noticias_listado)
                    .into(holder.iv_image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // The spinner is hidden on both success and error, so it never stays
                            // visible after a load finishes.
                            holder.pb_image_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.pb_image_loading.setVisibility(View.GONE);
                        }
                    });
        }


    }


    @Override
    public int getItemCount() {
        return news.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so a single constant type lets all holders be recycled for
        // any position.
        return NORMAL_NEW;
    }


}
