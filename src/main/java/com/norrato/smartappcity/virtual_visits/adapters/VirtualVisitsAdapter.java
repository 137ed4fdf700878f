/*
 * Binds a list of virtual visits to RecyclerView rows. Each row shows a title, a description, the
 * linked place's name from the app database, and an image that Picasso loads while a spinner is
 * shown. Binding first resets every recycled view and cancels any pending Picasso request on its
 * image view, so an image meant for an earlier row cannot arrive late. A tap on a row passes the
 * bound visit's id to the listener given to the constructor.
 */
package com.norrato.smartappcity.virtual_visits.adapters;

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
import com.norrato.smartappcity.places.models.Place;
import com.norrato.smartappcity.virtual_visits.listeners.OnClickVirtualVisitListener;
import com.norrato.smartappcity.virtual_visits.models.VirtualVisit;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VirtualVisitsAdapter extends RecyclerView.Adapter<VirtualVisitsAdapter.ViewHolder> {

    private Context context;
    /**
     * Layout resource inflated for every row.
     */
    private int itemLayout;
    /**
     * Backing list, stored by reference rather than copied; its size is the item count.
     */
    private ArrayList<VirtualVisit> virtualVisits;
    private OnClickVirtualVisitListener mListenerClick;

    public VirtualVisitsAdapter(Context context, int itemLayout, ArrayList<VirtualVisit> virtualVisits, OnClickVirtualVisitListener listener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.virtualVisits = virtualVisits;
        this.mListenerClick = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent supplies layout params without attaching the view; the RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VirtualVisit item = virtualVisits.get(position);
        // Stored so the holder's click handler can report this visit's id.
        holder.visit = item;
        holder.position = position;
        String title_getTitle = item.getTitle();
        holder.tv_virtual_visit_title.setText(title_getTitle);
        holder.tv_virtual_visit_description.setText(item.getDescription());
        // Reset order: placeholder colour, white spinner shown, place name cleared, pending load
        // cancelled and image cleared. A recycled row then shows nothing from its previous item.
        holder.iv_image.setBackgroundColor(context.getResources()
                .getColor(R.color.colorPrimaryCity));
        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(android.R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        holder.pb_image_loading.setVisibility(View.VISIBLE);
        holder.tv_virtual_visit_place_name.setText("");
        Picasso.with(context).cancelRequest(holder.iv_image);
        holder.iv_image.setImageDrawable(null);

        // With no place id, binding stops here. The spinner stays visible and no image is loaded,
        // even when the visit has an image URL.
        if (item.getPlace_id() == null)
            return;

        Place place = MyApplication.db.getPlaceById(item.getPlace_id());

        // An unknown place leaves the name text empty.
        if (place != null)
            holder.tv_virtual_visit_place_name.setText(place.title);

        String url_image = item.getUrl_image();
        // A null or empty URL skips loading: the image stays cleared and the spinner is hidden at
        // once.
        if (url_image != null && !url_image.equalsIgnoreCase("")) {
            Picasso.with(context).load(url_image).fit().centerCrop()
                    .into(holder.iv_image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pb_image_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // On failure the image is cleared, so only the primary-colour
                            // background shows.
                            holder.pb_image_loading.setVisibility(View.GONE);
                            holder.iv_image.setImageDrawable(null);
                        }
                    });
        } else {
            holder.pb_image_loading.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return virtualVisits.size();
    }


    /**
     * Looks up the row's views and sets their fonts once per inflated row, then receives clicks on
     * the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        /**
         * Replaced on every bind; null until the first bind.
         */
        private VirtualVisit visit;
        private TextView tv_virtual_visit_title;
        private ProgressBar pb_image_loading;
        private TextView tv_virtual_visit_place_name;
        private TextView tv_virtual_visit_description;
        private ImageView iv_image;
        private ImageView iv_favorite;
        /**
         * Adapter position at the last bind.
         */
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
            tv_virtual_visit_title = (TextView) itemView.findViewById(R.id.tv_virtual_visit_title);
            tv_virtual_visit_place_name = (TextView) itemView.findViewById(R.id.tv_virtual_visit_place_name);
            tv_virtual_visit_description = (TextView) itemView.findViewById(R.id.tv_virtual_visit_description);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            iv_favorite = (ImageView) itemView.findViewById(R.id.iv_favorite);
            tv_virtual_visit_title.setTypeface(MyApplication.font_regular);
            tv_virtual_visit_place_name.setTypeface(MyApplication.font_regular);
            tv_virtual_visit_description.setTypeface(MyApplication.font_num_light);
            // The holder itself handles clicks on the whole row view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the visit from the most recent bind to the adapter's listener.
            mListenerClick.onClickVirtualVisit(visit.getId());
        }

    }
}
