/*
 * RecyclerView adapter that shows multimedia categories as tiles, each with a title over a remote
 * image. Tile sizes come from the screen width, and a tap sends the category id to a
 * ClickMultimediaPlaceListener. The ViewHolder caches its views, sets the title font once and
 * reads the category stored at bind time when clicked. Each bind recomputes the tile heights, then
 * loads the image or falls back to a solid color.
 */
package com.norrato.smartappcity.places.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.MultimediaCategories;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.listener.ClickMultimediaPlaceListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MultimediaCategoryPlaceAdapter extends RecyclerView.Adapter<MultimediaCategoryPlaceAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MultimediaCategories> multimediaCategories;
    private ClickMultimediaPlaceListener mListener;
    private Activity activity;

    public MultimediaCategoryPlaceAdapter(Activity activity, Context context, ArrayList<MultimediaCategories> multimediaCategories, ClickMultimediaPlaceListener mListener) {
        this.context = context;
        this.multimediaCategories = multimediaCategories;
        this.mListener = mListener;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multimedia_category, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set on each bind, and the click handler reads its id.
         */
        private MultimediaCategories category;
        private ImageView iv_image_category;
        int position;
        private TextView tv_category_name;
        private RelativeLayout rl_container_text;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_image_category = itemView.findViewById(R.id.iv_image_category);
            rl_container_text = itemView.findViewById(R.id.rl_container_text);
            tv_category_name = itemView.findViewById(R.id.tv_category_name);
            tv_category_name.setTypeface(MyApplication.font_regular);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onClickCategory(category.id);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        MultimediaCategories item = multimediaCategories.get(position);

        holder.category = item;
        holder.position = position;

        holder.tv_category_name.setText(item.title);

        // Heights come from the full display width, not the RecyclerView's width. The image is
        // width/3 minus 20dp and the label strip is width/9, both with integer division. For 1080
        // px at density 3 the padding is 60 px, so the image is 300 px and the label strip 120 px.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

        ViewGroup.LayoutParams layoutParams =  holder.iv_image_category.getLayoutParams();
        layoutParams.height = (width / 3) - padding;

        holder.rl_container_text.getLayoutParams().height = (width / 3) / 3;

        String url_image = item.url_image;
        // A failed load and a missing or empty URL both leave no bitmap and paint the view with
        // the primary city color instead.
        if(url_image != null && !url_image.equalsIgnoreCase("")){
            Picasso.with(context).load(url_image).fit().centerCrop().into(holder.iv_image_category, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError() {
                    holder.iv_image_category.setImageBitmap(null);
                    holder.iv_image_category.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryCity));
                }
            });
        }else{
            // Cancelling first stops a pending load from the recycled view's previous item from
            // overwriting the fallback.
            Picasso.with(context).cancelRequest(holder.iv_image_category);
            holder.iv_image_category.setImageBitmap(null);
            holder.iv_image_category.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryCity));
        }
    }

    @Override
    public int getItemCount() {
        return multimediaCategories.size();
    }
}
