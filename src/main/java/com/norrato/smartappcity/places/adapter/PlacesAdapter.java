/*
 * Binds a list of Place objects into RecyclerView rows. Each row shows the name, address, thematic
 * badge, distance, phone, favorite marker and a remote image. Each bind looks up the place's
 * Thematic and favorite state through DatabaseHelper, sets fonts held in MyApplication, and loads
 * the image with Picasso. When there is no image, the row shows the title's initial letter
 * instead. The isTransporte flag, fixed in the constructor, decides whether rows show their extra
 * content block and which views the ViewHolder listens on. Clicks go to ClickPlaceListener with
 * the place id and the position recorded at bind time.
 */
package com.norrato.smartappcity.places.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.listener.ClickPlaceListener;
import com.norrato.smartappcity.places.models.Place;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {

    private Context context;
    /**
     * Layout resource inflated for every row; it must contain every view id that the ViewHolder
     * constructor looks up.
     */
    private int itemLayout;

    private ArrayList<Place> places;
    private ClickPlaceListener mListenerClick;
    /**
     * Every ViewHolder constructor reads this through the outer instance, so it must already be
     * set when the RecyclerView creates rows; only the constructor assigns it.
     */
    private boolean isTransporte = false;

    public PlacesAdapter(Context context,
                         int itemLayout,
                         ArrayList<Place> places,
                         ClickPlaceListener mListenerClick,
                         boolean isTransporte) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.places = places;
        this.mListenerClick = mListenerClick;
        this.isTransporte = isTransporte;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Place place = places.get(position);

        // The holder keeps the place and position so that onClick can report them later without
        // reading the list again.
        holder.place = place;
        holder.position = position;

        // The thematic and the favorite state are read from the database on every bind, on
        // whichever thread calls onBindViewHolder.
        final DatabaseHelper dbhelper = DatabaseHelper.getHelper(context);
        final Thematic thematic  = dbhelper.getThematicById(place.thematic_id);

        // The favorite icon shows only when a favorite of type "Place" exists for this id; both
        // branches set visibility, so a recycled row never keeps the previous place's state.
        if(dbhelper.existeFavorite(place.id, "Place")){
            holder.iv_favorite.setVisibility(View.VISIBLE);
        }else{
            holder.iv_favorite.setVisibility(View.GONE);
        }

        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_address.setTypeface(MyApplication.font_num_light);
        holder.tv_phone.setTypeface(MyApplication.font_num_light);
        holder.tv_title_thematic.setTypeface(MyApplication.font_num_light);
        holder.tv_inicial.setTypeface(MyApplication.font_num_light);
        holder.tv_inicial_place.setTypeface(MyApplication.font_light);
        holder.tv_distance.setTypeface(MyApplication.font_num_regular);

        String name_place = place.title;

        holder.tv_name.setText(name_place.toUpperCase(Locale.getDefault()));
        // The address is lower-cased and then only its first character is upper-cased, e.g. "CALLE
        // MAYOR 5" becomes "Calle mayor 5"; place.address must be non-null.
        holder.tv_address.setText(StringUtils.capitalize(place.address.toLowerCase(Locale.getDefault())));

        int colorIcon = 0;

        // Without a thematic, the image background falls back to the primary city color, and the
        // initial and thematic title are hidden.
        if(thematic == null){
            holder.iv_image.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryCity));
            holder.tv_inicial.setVisibility(View.GONE);
            holder.tv_title_thematic.setVisibility(View.GONE);
        }else{
            // thematic.color must be a string that Color.parseColor accepts, such as "#FF0000";
            // otherwise this throws IllegalArgumentException.
            colorIcon = Color.parseColor(thematic.color);

            holder.iv_image.setBackgroundColor(colorIcon);
            holder.tv_inicial.setText(thematic.inicial.toUpperCase(Locale.getDefault()));
            holder.tv_title_thematic.setText(thematic.title.toUpperCase(Locale.getDefault()));
            holder.iv_image.setBackgroundColor(colorIcon);
            holder.tv_inicial.setTextColor(colorIcon);
            holder.tv_title_thematic.setTextColor(colorIcon);
            holder.tv_inicial.setVisibility(View.VISIBLE);
            holder.tv_title_thematic.setVisibility(View.VISIBLE);

            // A 1dp border converted to pixels and truncated by the cast: a density of 2.0 gives 2
            // px, and 1.5 gives 1 px.
            int tamBorderTheamtic = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            // mutate() gives this badge its own drawable state, so the stroke and white fill do
            // not spread to other views that share the same background resource.
            GradientDrawable gradientDrawableThematic = (GradientDrawable) holder.tv_inicial.getBackground().mutate();
            gradientDrawableThematic.setStroke(tamBorderTheamtic, colorIcon);
            gradientDrawableThematic.setColor(context.getResources().getColor(android.R.color.white));

        }

        // Distance shows only once a last location is known, using place.distance. The pattern
        // "###0.00" always prints two decimals and at least one integer digit: 3.456 gives "3.46"
        // and 0.5 gives "0.50", followed by the kms string.
        if(MyApplication.mLastLocation != null){
            holder.tv_distance.setVisibility(View.VISIBLE);
            DecimalFormat df2 = new DecimalFormat("###0.00");
            double distanciaKilometros = holder.place.distance;
            holder.tv_distance.setText(df2.format(distanciaKilometros)+context.getString(R.string.kms));
        }else{
            holder.tv_distance.setVisibility(View.GONE);
        }

        // The upper-cased first character of the title is the fallback shown in place of the
        // image; an empty title throws StringIndexOutOfBoundsException here.
        holder.tv_inicial_place.setText(place.title.substring(0,1).toUpperCase(Locale.getDefault()));

        String phone_number = place.phone;

        if(phone_number != null && !phone_number.equalsIgnoreCase("")){
            holder.tv_phone.setVisibility(View.VISIBLE);
            holder.tv_phone.setText(Methods.formatPhone(place.phone));
        }else{
            // INVISIBLE rather than GONE keeps the phone line's space, so rows without a phone
            // keep the same layout.
            holder.tv_phone.setVisibility(View.INVISIBLE);
        }

        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(android.R.color.white),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        // The spinner is shown on every bind and hidden again by whichever Picasso callback runs,
        // or by the no-URL branch.
        holder.pb_image_loading.setVisibility(View.VISIBLE);

        String url = place.url_image;

        if(url != null && !url.equalsIgnoreCase("")){
            // On success, the loaded image replaces the initial letter; on error, the image is
            // cleared and the letter is shown.
            Picasso.with(context)
                    .load(url)
                    .fit().centerCrop()
                    .into(holder.iv_image, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pb_image_loading.setVisibility(View.GONE);
                            holder.tv_inicial_place.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.pb_image_loading.setVisibility(View.GONE);
                            holder.iv_image.setImageDrawable(null);
                            holder.tv_inicial_place.setVisibility(View.VISIBLE);

                        }
                    });
        }else{
            // Cancelling any pending request for this ImageView stops a load started for the
            // previous place in this recycled row from filling the image afterwards.
            Picasso.with(context).cancelRequest(holder.iv_image);
            holder.iv_image.setImageDrawable(null);
            holder.pb_image_loading.setVisibility(View.GONE);
            holder.tv_inicial_place.setVisibility(View.VISIBLE);

        }

        // Transport mode makes the row's extra content block visible.
        if(isTransporte)
            holder.ll_extra_content.setVisibility(View.VISIBLE);

    }


    @Override
    public int getItemCount() {
        return places.size();
    }


    /**
     * Caches the row's views, the bound place and its position, and turns clicks into listener
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_name, tv_address, tv_phone, tv_title_thematic, tv_inicial, tv_inicial_place, tv_distance;
        private ImageView iv_image, iv_favorite, iv_phone, iv_location;
        private Place place;
        int position;
        private ProgressBar pb_image_loading;
        private LinearLayout ll_extra_content;

        public ViewHolder(View itemView) {
            super(itemView);

            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
            ll_extra_content = (LinearLayout) itemView.findViewById(R.id.ll_extra_content);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_title_thematic = (TextView) itemView.findViewById(R.id.tv_title_thematic);
            tv_inicial = (TextView) itemView.findViewById(R.id.tv_inicial);
            tv_inicial_place = (TextView) itemView.findViewById(R.id.tv_inicial_place);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            iv_favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
            iv_phone = (ImageView) itemView.findViewById(R.id.iv_phone);
            iv_location = (ImageView) itemView.findViewById(R.id.iv_location);

            // In transport mode, only the phone and location icons respond to clicks; otherwise
            // the whole row is clickable and reaches onClick with the row view's id.
            if(isTransporte){
                iv_phone.setOnClickListener(this);
                iv_location.setOnClickListener(this);
            }else{
                itemView.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            // Dispatch is by view id. The phone icon logs a "Transportes_call" statistic with the
            // place id, then passes place.phone to the listener. The location icon opens the place
            // only when Methods.validateLocation accepts its coordinates.
            switch (v.getId()){
                case R.id.iv_phone:
                    Bundle paramsPhone = new Bundle();
                    paramsPhone.putString("item_id", place.id);
                    Methods.sendStatistics("Transportes_call", paramsPhone);
                    mListenerClick.clickPhone(place.phone);
                    break;
                case R.id.iv_location:
                    boolean validate = Methods.validateLocation(place.latitude, place.longitude);

                    if(validate){
                        mListenerClick.clickPlace(place.id, position);
                    }

                    break;
                default:
                    // A row click opens the place only when it has a non-empty thematic id and
                    // valid coordinates; otherwise the click does nothing.
                    if(!TextUtils.isEmpty(place.thematic_id)){
                        boolean validate1 = Methods.validateLocation(place.latitude, place.longitude);
                        if(validate1)
                            mListenerClick.clickPlace(place.id, position);
                    }
            }

        }
    }
}
