/*
 * Lists Route items with their name, exercise, duration and distance, and tracks a set of selected
 * positions for multi-select. Selection lives in selectedItems, keyed by position. toggleSelection
 * flips one entry, and when it deselects a row it records that row so its next bind plays the icon
 * flip backwards. Each bind builds a ValueAnimator with a FlipListener between the front and back
 * icon views and runs it forward for selected rows. Taps and long presses go to ClickRoute along
 * with the row's current position.
 */
package com.norrato.smartappcity.paseos_saludables.adapter;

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
import com.norrato.smartappcity.paseos_saludables.listener.ClickRoute;
import com.norrato.smartappcity.paseos_saludables.models.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.ViewHolder>{

    private Context context;
    private int itemLayout;
    private ArrayList<Route> routes;
    private ClickRoute mListener;

    /**
     * Rebuilt on every bind, so it always refers to the animator of the most recently bound row.
     */
    private ValueAnimator mFlipAnimator;
    /**
     * Row whose flip back is pending; the bind of that row consumes it and resets it to
     * NO_POSITION.
     */
    private int mDeselectedPosition = RecyclerView.NO_POSITION;
    /**
     * Maps the position of each selected row to true. Keys are positions, so entries do not move
     * with their items if the list changes.
     */
    private final SparseBooleanArray selectedItems;

    public RoutesAdapter(Context context, int itemLayout, ArrayList<Route> routes, ClickRoute mListener) {
        selectedItems = new SparseBooleanArray();
        this.context = context;
        this.itemLayout = itemLayout;
        this.routes = routes;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        Route route = routes.get(position);

        holder.route = route;
        holder.position = position;

        // An empty name shows an empty string, an empty exercise clears the text with null, and an
        // empty duration or distance shows a dash.
        holder.tv_route_name.setText(!TextUtils.isEmpty(route.name)? route.name.toUpperCase(Locale.getDefault()) : "");
        holder.tv_exercise_type.setText(!TextUtils.isEmpty(route.exercise)? route.exercise.toUpperCase(Locale.getDefault()) : null);
        holder.tv_time.setText(!TextUtils.isEmpty(route.duration)? route.getDurationFormatted(context) : "-");
        holder.tv_distance.setText(!TextUtils.isEmpty(route.distance)? route.getDistanceFormatted(context) : "-");

        mFlipAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Each animator drives only this holder's two icon views.
        mFlipAnimator.addUpdateListener(new FlipListener(holder.iv_icon, holder.iv_icon_reverse));

        // A selected row flips forward; a row just deselected flips back, any other shows its
        // front; both get their placeholder icon.
        if (selectedItems.get(position)) {

            holder.rl_submenu.setBackgroundColor(ContextCompat.getColor(context, R.color.gris_claro));

            // pop out the front face
            mFlipAnimator.start();

        } else {
            holder.rl_submenu.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));

            // pop out the back face
            if (position == mDeselectedPosition) {
                mDeselectedPosition = RecyclerView.NO_POSITION;
                mFlipAnimator.reverse();
            } else {
                // A recycled holder may still show the back, so the front is shown again.
                holder.iv_icon.setVisibility(View.VISIBLE);
                mFlipAnimator.setCurrentPlayTime(0);
            }

            // type_id 2 gets the user-route placeholder, and every other value gets the default
            // one.
            if (route.type_id == 2) {
                holder.iv_icon.setImageResource(R.drawable.ph_profile_route_user);
            }else {
                holder.iv_icon.setImageResource(R.drawable.ph_profile_route);
            }
        }
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    public Route getItem(int position){
        return routes.get(position);
    }

    public void toggleSelection(int pos) {
        // A selected position is removed and marked for flip-back, and an unselected one is added.
        // Only that row is rebound, so one toggle animates one icon.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            mDeselectedPosition = pos;
        }else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        // No flip-back is recorded here, so deselected rows return straight to their front face
        // instead of animating.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Positions come out in ascending order, because SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private Route route;
        int position;
        TextView tv_route_name;
        TextView tv_exercise_type;
        TextView tv_time;
        TextView tv_distance;
        private ImageView iv_icon;
        private ImageView iv_icon_reverse;
        RelativeLayout rl_submenu;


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
            // Sends the route captured at bind time along with the live position, which can be
            // NO_POSITION for a row that is being removed.
            mListener.onClickRoute(route, getAdapterPosition());
        }


        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no click is also performed.
            mListener.onLongClickRoute(route, getAdapterPosition());
            return true;
        }
    }

}
