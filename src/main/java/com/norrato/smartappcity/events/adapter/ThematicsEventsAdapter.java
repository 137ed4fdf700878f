/*
 * Shows event themes as tiles, each with an image area half the screen width tall, the title in
 * capitals, a pluralised event count and a coloured initial badge. Position 0 always gets the
 * show-all view type and is drawn by loadShowAll, using a bundled upcoming-events image and the
 * primary city colour. Every other position goes through loadThematic, which uses the theme's own
 * colour and placeholder URL. Whether images are loaded at all is decided once, in the
 * constructor, from the PlaceholderEventIsImage setting. Tile taps pass the theme id and title to
 * the ClickThematicListener given to the constructor.
 */
package com.norrato.smartappcity.events.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.listener.ClickThematicListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class ThematicsEventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes from getItemViewType: SHOW_ALL marks position 0 and THEMATICS marks every
     * other row.
     */
    private static final int THEMATICS = 100;
    private static final int SHOW_ALL = 0;

    private ArrayList<Thematic> thematics;
    private int itemLayout;
    private Context context;

    /**
     * False only when the setting exists with a value other than 1. In that case tiles show a
     * colour fill and the city icon instead of an image.
     */
    private boolean loadImageThematic = false;
    private ClickThematicListener mListenerClick;

    public ThematicsEventsAdapter(Context context, int itemLayout, ArrayList<Thematic> thematics, ClickThematicListener listenerClick) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.thematics = thematics;

        this.mListenerClick = listenerClick;

        // Read once per adapter, so a changed setting only affects adapters built afterwards.
        Setting s = MyApplication.db.getSettingByKeyName("PlaceholderEventIsImage");
        loadImageThematic = s != null ? s.value.equalsIgnoreCase("1") : true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both types inflate the same item_thematic_place layout; only the holder class, and with
        // it the tap rule, differs. Unknown types fall through to the themed holder.
        switch (viewType) {
            case SHOW_ALL:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thematic_place, parent, false);
                return new ViewHolderAll(view);
            case THEMATICS:
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thematic_place, parent, false);
                return new ViewHolder(view);
        }
    }

    /**
     * Draws the position-0 tile. The list element at index 0 supplies only the title and item
     * count; the colour is always colorPrimaryCity and the image is the bundled ph_ev_proximos
     * drawable.
     */
    private void loadShowAll(RecyclerView.ViewHolder h, int position) {
        final ViewHolderAll holder = (ViewHolderAll) h;

        final Thematic thematic = thematics.get(position);

        holder.thematic = thematic;
        holder.position = position;
        holder.tv_title.setTypeface(MyApplication.font_regular);
        holder.tv_description.setTypeface(MyApplication.font_light);
        holder.tv_inicial.setTypeface(MyApplication.font_light);
        holder.tv_tags.setTypeface(MyApplication.font_regular);
        holder.tv_num_lugares.setTypeface(MyApplication.font_num_light);
        // Title and description are hidden. The initial badge is filled in and styled below, then
        // hidden as well.
        holder.tv_title.setVisibility(View.GONE);
        holder.tv_description.setVisibility(View.GONE);

        final int color = context.getResources().getColor(R.color.colorPrimaryCity);
        holder.tv_inicial.setText(context.getString(R.string.next_events_caps));
        holder.tv_inicial.setTextColor(context.getResources().getColor(android.R.color.white));

        // One dp converted to pixels and cast to int, which truncates: at density 3.0 the stroke
        // is 3 px, at 1.5 it is 1 px.
        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        // The badge background must be a GradientDrawable, or this cast throws ClassCastException.
        GradientDrawable bg = (GradientDrawable) holder.tv_inicial.getBackground();
        bg.setStroke(strokeWidth, color); //border
        bg.setColor(color);

        holder.tv_inicial.setVisibility(View.GONE);
        holder.tv_tags.setText(thematic.title.toUpperCase(Locale.getDefault()));
        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

        holder.pb_image_loading.setVisibility(View.VISIBLE);
        int num_places = thematic.num_items;
        // The count is passed twice: first to choose the plural form, then as the format argument.
        // So 1 gives the singular text with 1, and 5 the plural text with 5.
        holder.tv_num_lugares.setText(context.getResources().getQuantityString(R.plurals.events, num_places,num_places));
        holder.tv_tags.setTypeface(MyApplication.font_regular);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Tile height is half the screen width in pixels, so a 1080 px wide screen gives a 540 px
        // tall container. The layout params are edited in place before the row is laid out.
        int height = metrics.widthPixels / 2;

        holder.rl_container.getLayoutParams().height = height;

        // City icon, tinted white at half opacity. It is hidden once the bundled image loads, and
        // shown on failure or when images are turned off.
        holder.iv_icono_city.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        holder.iv_icono_city.setAlpha(0.5f);

        if (loadImageThematic){
            // fit() waits for the view's measured size and centerCrop fills it. Picasso runs the
            // callback on the main thread, and both outcomes switch the spinner off.
            Picasso.with(context).load(R.drawable.ph_ev_proximos).fit().centerCrop().into(holder.iv_thematic_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                    holder.iv_icono_city.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.pb_image_loading.setVisibility(View.GONE);

                    holder.iv_thematic_image.setBackgroundColor(color);
                    holder.iv_thematic_image.setImageDrawable(null);

                    holder.iv_icono_city.setVisibility(View.VISIBLE);
                }
            });
        }else{
            //View icono ciudad
            holder.iv_icono_city.setVisibility(View.VISIBLE);
            holder.iv_thematic_image.setBackgroundColor(color);
            holder.iv_thematic_image.setImageDrawable(null);
            holder.pb_image_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a regular theme tile. The theme's color string sets the badge stroke and fill and the
     * image background, and its initial appears upper-cased in the badge.
     */
    private void loadThematic(RecyclerView.ViewHolder h, int position) {
        final ViewHolder holder = (ViewHolder) h;

        final Thematic thematic = thematics.get(position);

        holder.thematic = thematic;
        holder.position = position;

        holder.tv_title.setTypeface(MyApplication.font_regular);
        holder.tv_description.setTypeface(MyApplication.font_light);

        holder.tv_inicial.setTypeface(MyApplication.font_light);
        holder.tv_tags.setTypeface(MyApplication.font_regular);
        holder.tv_num_lugares.setTypeface(MyApplication.font_num_light);

        holder.tv_title.setVisibility(View.GONE);
        holder.tv_description.setVisibility(View.GONE);


        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // thematic.color must be a valid colour string such as #RRGGBB.
        final int color = Color.parseColor(thematic.color);
        holder.tv_inicial.setText(String.valueOf(thematic.inicial.toUpperCase(Locale.getDefault())));
        holder.tv_inicial.setTextColor(context.getResources().getColor(android.R.color.white));

        int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        // mutate() gives this row its own drawable state, so each theme's colour stays on its own
        // badge instead of reaching other views built from the same background resource.
        GradientDrawable bg = (GradientDrawable) holder.tv_inicial.getBackground().mutate();
        bg.setStroke(strokeWidth, color); //border
        bg.setColor(color);

        holder.tv_tags.setText(thematic.title.toUpperCase(Locale.getDefault()));

        int num_places = thematic.num_items;
        holder.tv_num_lugares.setText(context.getResources().getQuantityString(R.plurals.events, num_places,num_places));

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.widthPixels / 2;

        holder.rl_container.getLayoutParams().height = height;

        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

        holder.pb_image_loading.setVisibility(View.VISIBLE);

        holder.iv_icono_city.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        holder.iv_icono_city.setAlpha(0.5f);

        // The fill is set before any load, so the tile shows the theme colour while the spinner
        // runs.
        holder.iv_thematic_image.setBackgroundColor(color);

        if (loadImageThematic){
            String url = thematic.url_placeholder;

            // A non-empty URL is fetched. On success the image is shown and the city icon stays
            // visible over it; on failure the image is cleared and only the colour fill remains.
            if (url != null && !url.equalsIgnoreCase("")) {
                Picasso.with(context).load(url).fit().centerCrop().into(holder.iv_thematic_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.pb_image_loading.setVisibility(View.GONE);

                        holder.iv_thematic_image.setBackgroundColor(color);
                        holder.iv_icono_city.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        holder.iv_icono_city.setVisibility(View.VISIBLE);
                        holder.pb_image_loading.setVisibility(View.GONE);

                        holder.iv_thematic_image.setBackgroundColor(color);
                        holder.iv_thematic_image.setImageDrawable(null);
                    }
                });
            } else {
                // With no URL, any load still pending from an earlier bind of this recycled view
                // is cancelled, so an old image cannot land on this tile later.
                Picasso.with(context).cancelRequest(holder.iv_thematic_image);
                holder.iv_icono_city.setVisibility(View.VISIBLE);
                holder.iv_thematic_image.setBackgroundColor(color);
                holder.iv_thematic_image.setImageDrawable(null);
                holder.pb_image_loading.setVisibility(View.GONE);
            }
        }else{
            //View icono ciudad
            holder.iv_icono_city.setVisibility(View.VISIBLE);
            holder.iv_thematic_image.setBackgroundColor(color);
            holder.iv_thematic_image.setImageDrawable(null);
            holder.pb_image_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 always reports SHOW_ALL, so both checks agree. The view-type check also
        // ensures only a ViewHolderAll is cast to ViewHolderAll.
        if (position == 0 && holder.getItemViewType() == SHOW_ALL) {
            loadShowAll(holder, position);
        } else {
            loadThematic(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return thematics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the show-all tile, so element 0 of the list supplies that
        // tile's title and count.
        if (position == 0)
            return SHOW_ALL;
        else
            return THEMATICS;
    }

    /**
     * Holder for themed tiles; the whole row listens for taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_title, tv_description, tv_inicial, tv_tags, tv_num_lugares;
        private ImageView iv_thematic_image, iv_icono_city;
        private RelativeLayout rl_container;
        private ProgressBar pb_image_loading;

        private Thematic thematic;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
            rl_container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            tv_inicial = (TextView) itemView.findViewById(R.id.tv_inicial);
            tv_tags = (TextView) itemView.findViewById(R.id.tv_tags);
            tv_num_lugares = (TextView) itemView.findViewById(R.id.tv_num_lugares);
            iv_thematic_image = (ImageView) itemView.findViewById(R.id.iv_thematic_image);
            iv_icono_city = (ImageView) itemView.findViewById(R.id.iv_icono_city);
        }

        @Override
        public void onClick(View v) {
            // Themes with no events ignore taps; the show-all holder has no such check.
            if (thematic.num_items > 0){
                mListenerClick.clickThematicPlace(thematic.id, thematic.title);
            }
        }
    }

    /**
     * Holder for the position-0 tile. Its fields mirror ViewHolder because both inflate the same
     * layout.
     */
    public class ViewHolderAll extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_title, tv_description, tv_inicial, tv_tags, tv_num_lugares;
        private ImageView iv_thematic_image, iv_icono_city;
        private RelativeLayout rl_container;
        private ProgressBar pb_image_loading;

        private Thematic thematic;
        int position;

        public ViewHolderAll(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
            rl_container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            tv_inicial = (TextView) itemView.findViewById(R.id.tv_inicial);
            tv_tags = (TextView) itemView.findViewById(R.id.tv_tags);
            tv_num_lugares = (TextView) itemView.findViewById(R.id.tv_num_lugares);
            iv_thematic_image = (ImageView) itemView.findViewById(R.id.iv_thematic_image);
            iv_icono_city = (ImageView) itemView.findViewById(R.id.iv_icono_city);
        }

        @Override
        public void onClick(View v) {
            // Reports the id and title of list element 0, the only element this holder is bound
            // to.
            mListenerClick.clickThematicPlace(thematic.id, thematic.title);
        }
    }
}
