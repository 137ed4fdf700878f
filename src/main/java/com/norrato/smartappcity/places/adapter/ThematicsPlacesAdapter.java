/*
 * Shows Thematic entries in a RecyclerView: position 0 is rendered as a "show all" cell, and every
 * other position as a thematic card. A card shows the title, description, initial badge, tags,
 * place count and a placeholder image. The constructor reads the PlaceholderPlaceIsImage setting
 * once from MyApplication.db, which decides whether cards load remote images or show a flat color
 * with an icon. getItemViewType, onCreateViewHolder and onBindViewHolder apply the same split by
 * position. Both holder types report clicks to ClickThematicListener with the bound thematic's id
 * and title.
 */
package com.norrato.smartappcity.places.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ThematicsPlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values returned by getItemViewType.
     */
    private static final int SHOW_ALL = 0;
    /**
     * onCreateViewHolder inflates any view type other than SHOW_ALL, this one included, as a
     * thematic card.
     */
    private static final int THEMATICS = 100;
    private Context context;
    private int itemLayout;
    /**
     * Entry 0 backs the show-all cell, so its id and title are what a show-all click reports.
     */
    private ArrayList<Thematic> thematics;
    private ClickThematicListener mListenerClick;
    private boolean loadImageThematic = false;

    public ThematicsPlacesAdapter(Context context,
                                  int itemLayout,
                                  ArrayList<Thematic> thematics,
                                  ClickThematicListener mListenerClick) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.thematics = thematics;
        this.mListenerClick = mListenerClick;

        // A missing setting means images are loaded; a present one enables them only when its
        // value equals "1", ignoring case, so "0" or any other text disables them.
        Setting isImageThematic = MyApplication.db.getSettingByKeyName("PlaceholderPlaceIsImage");

        if(isImageThematic != null){
            loadImageThematic = isImageThematic.value.equalsIgnoreCase("1");
        }else{
            loadImageThematic = true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == SHOW_ALL){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thematic_place_all, parent, false);
            return new ViewHolderAll(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thematic_place, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Binds the show-all cell at position 0; the cast assumes the holder came from the SHOW_ALL
     * branch of onCreateViewHolder.
     */
    private void loadShowAll(RecyclerView.ViewHolder baseHolder, int position){
        ViewHolderAll holder = (ViewHolderAll) baseHolder;
        final Thematic thematic = thematics.get(position);

        holder.thematic = thematic;
        holder.position = position;

        holder.tv_tags.setTypeface(MyApplication.font_regular);

        Resources res = context.getResources();
        int displayWidth = res.getDisplayMetrics().widthPixels;

        int i = displayWidth /3;

        // The cell height is a third of the screen width plus a quarter of that third, in integer
        // division: a 1080 px wide screen gives i = 360 and a height of 360 + 90 = 450 px.
        int heightImage = i+(i/4);

        ViewGroup.LayoutParams paramsBtnContent = holder.rl_container.getLayoutParams();
        paramsBtnContent.height = heightImage;

        // The city icon is tinted white at half opacity, so it shows as an overlay on the cell
        // background.
        holder.iv_icono_city.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        holder.iv_icono_city.setAlpha(0.5f);

        // With images enabled, the cell uses the bundled ph_ver_todos drawable and hides the icon;
        // otherwise it shows the icon over the primary city color.
        if(loadImageThematic){
            holder.iv_icono_city.setVisibility(View.GONE);
            holder.iv_thematic_image.setImageResource(R.drawable.ph_ver_todos);
        }else{
            holder.iv_icono_city.setVisibility(View.VISIBLE);
            holder.iv_thematic_image.setImageDrawable(null);
            holder.iv_thematic_image.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryCity));
        }

    }

    /**
     * Binds a thematic card; the cast assumes the holder is a ViewHolder from the non-SHOW_ALL
     * branch.
     */
    private void loadThematic(RecyclerView.ViewHolder baseHolder, int position){
        final ViewHolder holder = (ViewHolder) baseHolder;
        final Thematic thematic = thematics.get(position);

        holder.thematic = thematic;
        holder.position = position;

        holder.tv_title.setTypeface(MyApplication.font_regular);
        holder.tv_description.setTypeface(MyApplication.font_light);
        holder.tv_inicial.setTypeface(MyApplication.font_light);
        holder.tv_tags.setTypeface(MyApplication.font_regular);
        holder.tv_num_lugares.setTypeface(MyApplication.font_num_light);

        String title = thematic.title;

        holder.tv_title.setText(title.toUpperCase(Locale.getDefault()));
        holder.tv_description.setText(StringUtils.capitalize(thematic.description));

        // Declared final because the Picasso callbacks use it; thematic.color must parse with
        // Color.parseColor, or this throws IllegalArgumentException.
        final int color = Color.parseColor(thematic.color);

        //Configurar el inicial
        holder.tv_inicial.setText(thematic.inicial.toUpperCase(Locale.getDefault()));
        holder.tv_inicial.setTextColor(color);

        int tamBorderTheamtic = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        // mutate() keeps the 1dp stroke and white fill on this badge alone instead of on every
        // view that shares the background resource.
        GradientDrawable gradientDrawableThematic = (GradientDrawable)holder.tv_inicial.getBackground().mutate();
        gradientDrawableThematic.setStroke(tamBorderTheamtic, color);
        gradientDrawableThematic.setColor(context.getResources().getColor(android.R.color.white));


        //Configurar tags
        if(!TextUtils.isEmpty(thematic.tags)){
            holder.tv_tags.setVisibility(View.VISIBLE);
            holder.tv_tags.setText(thematic.tags.toUpperCase(Locale.getDefault()));
        }else{
            holder.tv_tags.setVisibility(View.GONE);
        }

        //Configurar el numero de lugares
        int cantidad = thematic.num_items;

        // The count is passed twice, once to choose the plural form and once as the format
        // argument; for example, 1 picks the singular string and 5 the plural, and each shows the
        // number.
        holder.tv_num_lugares.setText(context.getResources().getQuantityString(R.plurals.places, cantidad, cantidad));

        Resources res = context.getResources();
        int displayWidth = res.getDisplayMetrics().widthPixels;

        int i = displayWidth /3;

        // Same height rule as loadShowAll: a 720 px wide screen gives 240 + 60 = 300 px.
        int heightImage = i+(i/4);

        ViewGroup.LayoutParams paramsBtnContent = holder.rl_container.getLayoutParams();
        paramsBtnContent.height = heightImage;

        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        // The spinner is tinted with the primary city color and stays visible until one of the
        // branches below hides it.
        holder.pb_image_loading.setVisibility(View.VISIBLE);
        holder.iv_icono_city.setAlpha(0.5f);
        holder.iv_icono_city.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);


        // Every path sets the thematic color as background, shows the icon and hides the spinner;
        // only a successful load leaves a picture under the icon.
        if(loadImageThematic){
            String url = thematic.url_placeholder;

            holder.iv_icono_city.setVisibility(View.GONE);

            if(url != null && !url.equalsIgnoreCase("")){
                Picasso.with(context)
                        .load(url)
                        .fit().centerCrop()
                        .into(holder.iv_thematic_image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                holder.pb_image_loading.setVisibility(View.GONE);
                                holder.iv_thematic_image.setBackgroundColor(color);
                                holder.iv_icono_city.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                holder.iv_icono_city.setVisibility(View.VISIBLE);
                                holder.iv_thematic_image.setBackgroundColor(color);
                                holder.iv_thematic_image.setImageDrawable(null);
                                holder.pb_image_loading.setVisibility(View.GONE);
                            }
                        });

            }else{
                // Cancels any load still pending for this recycled ImageView, so an earlier
                // thematic's placeholder cannot appear later.
                Picasso.with(context).cancelRequest(holder.iv_thematic_image);
                holder.iv_icono_city.setVisibility(View.VISIBLE);
                holder.iv_thematic_image.setBackgroundColor(color);
                holder.iv_thematic_image.setImageDrawable(null);
                holder.pb_image_loading.setVisibility(View.GONE);
            }

        }else{
            holder.iv_icono_city.setVisibility(View.VISIBLE);
            holder.iv_thematic_image.setBackgroundColor(color);
            holder.iv_thematic_image.setImageDrawable(null);
            holder.pb_image_loading.setVisibility(View.GONE);
        }



    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, int position) {

        // Both checks agree, since getItemViewType returns SHOW_ALL only for position 0; every
        // other position is bound as a card.
        if(position == 0 && baseHolder.getItemViewType() == SHOW_ALL) {
            loadShowAll(baseHolder, position);
        } else {
            loadThematic(baseHolder, position);
        }
    }


    @Override
    public int getItemCount() {
        return thematics.size();
    }


    @Override
    public int getItemViewType(int position) {

        // Only position 0 is the show-all cell, so the list must hold that entry first; an empty
        // list shows no cells at all.
        if(position==0)
            return SHOW_ALL;

        return THEMATICS;
    }


    /**
     * Holds the card's views and the thematic last bound to it; a click reports that thematic's id
     * and title.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_title, tv_description, tv_inicial, tv_tags, tv_num_lugares;
        private ImageView iv_thematic_image, iv_icono_city;
        private Thematic thematic;
        int position;
        private RelativeLayout rl_container;
        private ProgressBar pb_image_loading;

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
            mListenerClick.clickThematicPlace(thematic.id, thematic.title);
        }
    }


    /**
     * Holder for the show-all cell; its click reports the id and title of thematics entry 0, which
     * loadShowAll stores on it.
     */
    public class ViewHolderAll extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_tags;
        private RelativeLayout rl_container;
        private ProgressBar pb_image_loading;
        private Thematic thematic;
        private ImageView iv_thematic_image, iv_icono_city;
        int position;

        public ViewHolderAll(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            tv_tags = (TextView) itemView.findViewById(R.id.tv_tags);
            rl_container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
            iv_thematic_image = (ImageView) itemView.findViewById(R.id.iv_thematic_image);
            iv_icono_city = (ImageView) itemView.findViewById(R.id.iv_icono_city);
        }

        @Override
        public void onClick(View v) {
            mListenerClick.clickThematicPlace(thematic.id, thematic.title);
        }
    }

}
