/*
 * Binds each 3D object in a list to a card that shows its name and description, and reports taps
 * to the listener passed to the constructor. During each bind the object's place is looked up in
 * the shared database by place id. When the place exists, its title is shown and its image is
 * loaded asynchronously with Picasso, while a white-tinted spinner sits over a primary-colour
 * background. getItemCount reads the size of the very list given to the constructor, so the
 * adapter shows whatever that list holds.
 */
package com.norrato.smartappcity.objects_3d.adapter;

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
import com.norrato.smartappcity.objects_3d.listener.OnClickObject3DListener;
import com.norrato.smartappcity.objects_3d.models.Object3D;
import com.norrato.smartappcity.places.models.Place;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Object3DAdapter extends RecyclerView.Adapter<Object3DAdapter.ViewHolder> {
    private int itemLayout;
    private ArrayList<Object3D> object3Ds;
    private Context context;
    private OnClickObject3DListener mListenerClick;

    public Object3DAdapter(Context context, int itemLayout, ArrayList<Object3D> object3Ds, OnClickObject3DListener listenerClick) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.object3Ds = object3Ds;
        this.mListenerClick = listenerClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps the bound object so that its click handler can report that object's id
        // without looking the position up again.
        final Object3D object3D = object3Ds.get(position);
        holder.object3D = object3D;
        holder.position = position;
        String url_image = null;

        String title = object3D.getName();
        holder.tv_objects_3d_title.setText(title);
        holder.tv_objects_3d_description.setText(object3D.getDescription());

        // Holders are recycled, so the background, the spinner and the place name are reset on
        // every bind before any of the early-exit branches below run.
        holder.iv_image.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryCity));
        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        holder.pb_image_loading.setVisibility(View.VISIBLE);

        holder.tv_objects_3d_place_name.setText("");

        // An object with no place id gets an empty image and no spinner, and its place name stays
        // blank. The method returns before it touches the database.
        if (object3D.getPlace_id() == null){
            holder.iv_image.setImageDrawable(null);
            holder.pb_image_loading.setVisibility(View.GONE);
            return;
        }

        // A place id that matches no stored place leaves url_image null, so the else branch below
        // clears the image, just as it does for an empty URL.
        Place place = MyApplication.db.getPlaceById(object3D.getPlace_id());

        if(place != null) {
            holder.tv_objects_3d_place_name.setText(place.title);
            url_image = place.url_image;
        }

        if(url_image != null && !url_image.equalsIgnoreCase("")) {
            // fit() scales the image to the view's measured size and centerCrop() fills it. Both
            // callbacks hide the spinner, and on error the image is cleared so only the background
            // colour shows.
            Picasso.with(context).load(url_image).fit().centerCrop().into(holder.iv_image, new Callback() {
                @Override
                public void onSuccess() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                    holder.iv_image.setImageDrawable(null);
                }
            });

        }else{
            holder.iv_image.setImageDrawable(null);
            holder.pb_image_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return object3Ds.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_objects_3d_title, tv_objects_3d_place_name, tv_objects_3d_description;
        private ImageView iv_image, iv_favorite;
        private ProgressBar pb_image_loading;
        private Object3D object3D;

        int position;

        /**
         * View lookups and typefaces are done once per holder, not on every bind, because the same
         * holder is reused for many rows.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
            tv_objects_3d_title = (TextView) itemView.findViewById(R.id.tv_objects_3d_title);
            tv_objects_3d_place_name = (TextView) itemView.findViewById(R.id.tv_objects_3d_place_name);
            tv_objects_3d_description = (TextView) itemView.findViewById(R.id.tv_objects_3d_description);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            iv_favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);

            tv_objects_3d_title.setTypeface(MyApplication.font_regular);
            tv_objects_3d_place_name.setTypeface(MyApplication.font_regular);
            tv_objects_3d_description.setTypeface(MyApplication.font_num_light);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            v.getId();

            // Only the id is passed on, so the listener has to fetch the full object itself; the
            // fragment does this through the database.
            mListenerClick.onClickObject3D(object3D.getId());
        }
    }

}
