/*
 * Lists tourist routes with name, duration and distance, plus an icon that flips to its back side
 * while a row is selected. Selection is kept as a SparseBooleanArray keyed by position.
 * toggleSelection flips one entry, remembers a just-deselected position so its next bind plays the
 * flip backwards, and rebinds that row. Clicks and long clicks pass the bound route and its
 * current adapter position to ClickTouristRoute.
 */
package com.norrato.smartappcity.tourist_routes.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.FlipListener;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.tourist_routes.listener.ClickTouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TouristRoutesAdapter extends RecyclerView.Adapter<TouristRoutesAdapter.ViewHolder> {

    /**
     * Keys are row positions and a key is present only while selected, because deselection deletes
     * it rather than storing false.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private Context context;
    private int itemLayout;
    private ArrayList<TouristRoute> touristRoutes;
    private ClickTouristRoute mListener;
    /**
     * A new animator is built on every bind; this field holds only the most recent one.
     */
    private ValueAnimator mFlipAnimator;
    /**
     * Position to animate back to the front, used by a single bind and then reset.
     */
    private int mDeselectedPosition = RecyclerView.NO_POSITION;


    public TouristRoutesAdapter(Context context, int itemLayout, ArrayList<TouristRoute> touristRoutes,
                                ClickTouristRoute listener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.touristRoutes = touristRoutes;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        TouristRoute touristRoute = touristRoutes.get(position);

        holder.touristRoute = touristRoute;
        holder.position = position;

        // An empty or null name shows as an empty string; otherwise it is uppercased in the device
        // locale.
        holder.tv_route_name.setText(!TextUtils.isEmpty(touristRoute.name) ? touristRoute.name.toUpperCase(Locale.getDefault()) : ""); //mettre le nom de la route
        holder.tv_exercise_type.setVisibility(View.GONE);
        // The raw values decide between the formatted text and "-", e.g. an empty duration shows
        // "-".
        holder.tv_time.setText(!TextUtils.isEmpty(touristRoute.duration) ? touristRoute.getDurationFormatted(context) : "-");
        holder.tv_distance.setText(!TextUtils.isEmpty(touristRoute.distance) ? touristRoute.getDistanceFormatted(context) : "-");

        mFlipAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The animator runs from 0 to 1 and drives FlipListener over the front and back icons of
        // this holder.
        mFlipAnimator.addUpdateListener(new FlipListener(holder.iv_icon, holder.iv_icon_reverse));


        // Highlight the item if it's selected
        if (selectedItems.get(position)) {
            holder.rl_submenu.setBackgroundColor(ContextCompat.getColor(context, R.color.gris_claro));
            mFlipAnimator.start();
        } else {
            holder.rl_submenu.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            if (position == mDeselectedPosition) {
                mDeselectedPosition = RecyclerView.NO_POSITION;
                mFlipAnimator.reverse();
            } else {
                // A recycled holder may still show the back, so the front is shown again.
                holder.iv_icon.setVisibility(View.VISIBLE);
                mFlipAnimator.setCurrentPlayTime(0);
            }

            // Icon depends on the route type
            if (touristRoute.type_id == 2) holder.iv_icon.setImageResource(R.drawable.ph_profile_route_user);
            else holder.iv_icon.setImageResource(R.drawable.ph_profile_route);
        }

    }

    @Override
    public int getItemCount() {
        return touristRoutes.size();
    }

    public TouristRoute getItem(int position){
        return touristRoutes.get(position);
    }

    /**
     * Example: toggleSelection(3) on an empty set stores 3 and the rebind flips row 3. A second
     * call deletes 3, sets mDeselectedPosition to 3, and the rebind reverses the flip.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            mDeselectedPosition = pos;
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * mDeselectedPosition is not set here, so cleared rows snap to the front without the reverse
     * animation.
     */
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Positions come out in ascending order, as SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {


        TextView tv_route_name, tv_exercise_type,tv_time, tv_distance;
        RelativeLayout rl_submenu;
        private TouristRoute touristRoute;
        private ImageView iv_icon, iv_icon_reverse;
        int position;


        public ViewHolder(View view) {
            super(view);
            tv_route_name = (TextView) view.findViewById(R.id.tv_route_name);
            tv_exercise_type = (TextView) view.findViewById(R.id.tv_route_exercise);
            tv_time = (TextView) view.findViewById(R.id.tv_time_duration);
            tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_icon_reverse = (ImageView) view.findViewById(R.id.iv_icon_reverse);

            tv_route_name.setTypeface(MyApplication.font_regular);
            tv_exercise_type.setTypeface(MyApplication.font_regular);
            tv_time.setTypeface(MyApplication.font_num_regular);
            tv_distance.setTypeface(MyApplication.font_num_regular);

            rl_submenu = (RelativeLayout) view.findViewById(R.id.ll_submenu);
            rl_submenu.setOnClickListener(this);
            rl_submenu.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives -1 (NO_POSITION) when the row is no longer in the adapter,
            // and that value is passed on as is.
            mListener.onClickRoute(touristRoute, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            mListener.onLongClickRoute(touristRoute, getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

}
