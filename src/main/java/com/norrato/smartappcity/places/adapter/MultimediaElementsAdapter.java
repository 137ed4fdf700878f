/*
 * RecyclerView adapter that lists multimedia files as tiles, each showing an icon chosen by the
 * file's type id with the file name beneath it. A tap sends that file's URL to a
 * ClickMultimediaPlaceListener. Icons are bundled drawables loaded through Picasso, not remote
 * images. Each bind resizes the tile from the screen width, resets the background, picks the icon
 * and then tints it, in that order.
 */
package com.norrato.smartappcity.places.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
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
import com.norrato.smartappcity.general.models.Multimedia;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.listener.ClickMultimediaPlaceListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MultimediaElementsAdapter extends RecyclerView.Adapter<MultimediaElementsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Multimedia> multimedia;
    private ClickMultimediaPlaceListener mListener;
    private Activity activity;

    public MultimediaElementsAdapter(Activity activity, Context context, ArrayList<Multimedia> multimedia, ClickMultimediaPlaceListener mListener) {
        this.context = context;
        this.multimedia = multimedia;
        this.mListener = mListener;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always inflates item_multimedia_file, as there is one view type.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multimedia_file, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Stored on each bind, and onClick forwards its url_file.
         */
        private Multimedia multimedia;
        private ImageView iv_image_category;
        int position;
        private TextView tv_category_name;
        private RelativeLayout rl_container_image;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_image_category = itemView.findViewById(R.id.iv_image_category);
            rl_container_image = itemView.findViewById(R.id.rl_container_image);
            tv_category_name = itemView.findViewById(R.id.tv_category_name);
            tv_category_name.setTypeface(MyApplication.font_regular);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the file URL rather than an id or position.
            mListener.onClickMultimedia(multimedia.url_file);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Multimedia item = multimedia.get(position);

        holder.multimedia = item;
        holder.position = position;

        holder.tv_category_name.setText(item.name);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The image container height is a quarter of the display width minus 30dp, with integer
        // division. For 1080 px at density 3 that is 270 - 90 = 180 px.
        int width = displayMetrics.widthPixels;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        holder.rl_container_image.getLayoutParams().height = (width / 4) - padding;

        // File type: 0 unknown, 1 image, 2 audio, 3 video, 4 pdf, 5 word, 6 excel, 7 powerpoint, 8 compressed
        holder.iv_image_category.setBackgroundResource(0);
        // The background was cleared just above so that the colored background set by the
        // unknown-type case does not stay on a recycled tile showing another type. Type ids that
        // match no case load no icon.
        switch (item.multimedia_type_id) {
            // Only the unknown type adds a colored background behind its icon.
            case Multimedia.MULTIMEDIA_TYPE_NONE:
                Picasso.with(context).load(R.drawable.icn_media_unknown).fit().fit().into(holder.iv_image_category);
                holder.iv_image_category.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                break;
            case Multimedia.MULTIMEDIA_TYPE_IMAGE:
                Picasso.with(context).load(R.drawable.icn_media_image).fit().fit().into(holder.iv_image_category);
                break;
            case Multimedia.MULTIMEDIA_TYPE_AUDIO:
                Picasso.with(context).load(R.drawable.icn_media_audio).fit().fit().into(holder.iv_image_category);
                break;
            case Multimedia.MULTIMEDIA_TYPE_VIDEO:
                Picasso.with(context).load(R.drawable.icn_media_video).fit().fit().into(holder.iv_image_category);
                break;
            case Multimedia.MULTIMEDIA_TYPE_PDF:
                Picasso.with(context).load(R.drawable.icn_media_pdf).fit().fit().into(holder.iv_image_category);
                break;
            case Multimedia.MULTIMEDIA_TYPE_WORD:
                Picasso.with(context).load(R.drawable.icn_media_word).fit().fit().into(holder.iv_image_category);
                break;
            case Multimedia.MULTIMEDIA_TYPE_EXCEL:
                Picasso.with(context).load(R.drawable.icn_media_excel).fit().centerCrop().into(holder.iv_image_category);
                break;
            case Multimedia.MULTIMEDIA_TYPE_POWERPOINT:
                Picasso.with(context).load(R.drawable.icn_media_powerpoint).fit().fit().into(holder.iv_image_category);
                break;
            case Multimedia.MULTIMEDIA_TYPE_COMPRESSED:
                Picasso.with(context).load(R.drawable.icn_media_compressed).fit().fit().into(holder.iv_image_category);
                break;
        }
        // Applied after the switch so it covers whichever icon was chosen. SRC_ATOP keeps the
        // icon's shape and alpha but replaces its colors with the primary city color, leaving the
        // view background untouched.
        holder.iv_image_category.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public int getItemCount() {
        return multimedia.size();
    }
}
