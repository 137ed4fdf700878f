/*
 * Shows a procession's route as an ordered list of named points. The first and last points get
 * their own start and end row layouts, and every point between them uses the intermediate layout.
 * The adapter works on the caller's list directly: clear, clearPosition and addAll change that
 * list and then refresh the whole view.
 */
package com.norrato.smartappcity.semana_santa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPoint;

import java.util.ArrayList;

public class ProcessionRoutePointAdapter extends RecyclerView.Adapter<ProcessionRoutePointAdapter.ViewHolder> {
    private final int ITEM_INICIO = 0;
    private final int ITEM_INTERMEDIO = 1;
    private final int ITEM_END = 2;
    private ArrayList<ProcessionPoint> points;
    private Context context;
    private int itemLayout;

    public ProcessionRoutePointAdapter(Context c, int iL, ArrayList<ProcessionPoint> p) {
        context = c;
        itemLayout = iL;
        points = p;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only the three handled types, and each case replaces this view
        // with its own layout; the itemLayout view stays only for a type outside those cases.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        switch (viewType) {
            case ITEM_INICIO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_procession_start, parent, false);
                break;
            case ITEM_INTERMEDIO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_procession_intermediate, parent, false);
                break;
            case ITEM_END:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_procession_end, parent, false);
                break;
        }
        return new ViewHolder(v);
    }

    @Override
    public long getItemId(int position) {
        // Each item id is the point's hashCode; RecyclerView relies on ids like this only when
        // stable ids are enabled.
        return points.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so a one-point list gets only the start layout. Two points
        // give start and end; with five points, positions 1 to 3 are intermediate. The type
        // depends on getItemCount, so adding or removing points can change which row counts as
        // last.
        if (position == 0) return ITEM_INICIO;
        else if (position == getItemCount() - 1) return ITEM_END;
        else return ITEM_INTERMEDIO;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProcessionPoint item = points.get(position);
        holder.point = item;
        holder.position = position;
        holder.tv_etiq_point.setTypeface(MyApplication.font_regular);
        holder.tv_etiq_point.setText(item.name);
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    public void clear() {
        // Does nothing when the list is null or already empty, so no refresh happens then.
        if (this.points != null && this.points.size() > 0) {
            this.points.clear();
            notifyDataSetChanged();
        }
    }

    public void clearPosition(int pos) {
        if (this.points != null && this.points.size() > 0) {
            // pos must be a valid index, or remove throws. A full refresh also rebinds the
            // neighbours, whose start or end type may change after the removal.
            this.points.remove(pos);
            notifyDataSetChanged();
        }
    }

    public void addAll(ArrayList<ProcessionPoint> t_points) {
        // Appends to the same list the adapter was built with; unlike the clear methods there is
        // no null check, so that list must exist.
        this.points.addAll(t_points);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        int position;
        private FrameLayout mainContainer;
        private ProcessionPoint point;
        private TextView tv_etiq_point;
        private ImageView iv_icon;

        public ViewHolder(View v) {
            super(v);
            tv_etiq_point = (TextView) v.findViewById(R.id.tv_etiq_point);
            iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
            mainContainer = (FrameLayout) v.findViewById(R.id.main_view_paseos);
        }
    }
}
