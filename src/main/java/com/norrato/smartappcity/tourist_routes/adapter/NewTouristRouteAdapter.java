/*
 * Shows the ordered points of a new route, each backed by a map Marker, in a draggable
 * RecyclerView. The first row is the start, the last is the arrival and the rest are intermediate
 * waypoints. onBindViewHolder labels each row and retitles its marker from the row's position,
 * shows or hides the delete and save buttons from the marker's draggable flag, and passes delete
 * clicks and row taps to listeners. Drag-and-drop calls onMoveItem, which moves the Marker inside
 * the shared list and reports the new order through OnMarkerPositionChanged. Binding row 0 under a
 * NewTouristRouteFragment in MainActivity starts a delayed tooltip on the edit button, which
 * canDestroyTooltip can close.
 */
package com.norrato.smartappcity.tourist_routes.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.listener.DeletePointListener;
import com.norrato.smartappcity.general.listener.OnMarkerPositionChanged;
import com.norrato.smartappcity.general.listener.TouchPointListener;
import com.norrato.smartappcity.general.utils.DrawableUtils;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.tourist_routes.fragments.NewTouristRouteFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class NewTouristRouteAdapter extends RecyclerView.Adapter<NewTouristRouteAdapter.ViewHolder>
        implements DraggableItemAdapter<NewTouristRouteAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    /**
     * Shared with the caller until addAll swaps in a new copy; moves and removals change this list
     * in place.
     */
    private ArrayList<Marker> points;
    private DeletePointListener mListener;
    private TouchPointListener mTouchListener;
    /**
     * Tells the fragment when the tooltip is dismissed; when it is a NewTouristRouteFragment it
     * also gives access to the hosting activity.
     */
    private OnToolipLoaded onHidePromptListener;
    /**
     * The tooltip currently open, or null once it has been dismissed or closed through
     * canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target;
    private OnMarkerPositionChanged markerListener;

    /**
     * View types that getItemViewType picks from a row's position.
     */
    private final int ITEM_INICIO = 0;
    private final int ITEM_INTERMEDIO = 1;
    private final int ITEM_END = 2;


    public NewTouristRouteAdapter(Context context, int itemLayout, ArrayList<Marker> points,
                                  DeletePointListener listener, TouchPointListener mTouchListener,
                                  OnToolipLoaded onTooltipLoaded, OnMarkerPositionChanged listenerMarker) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.points = points;
        this.mListener = listener;
        this.mTouchListener = mTouchListener;
        this.onHidePromptListener = onTooltipLoaded;
        this.markerListener = listenerMarker;
        // Stable ids come from getItemId, so RecyclerView can match rows to Markers across full
        // refreshes.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The default layout is replaced for each of the three known types; start and end rows
        // share the start layout.
        view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        switch (viewType) {
            case ITEM_INICIO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_new_paseo_start, parent, false);
                break;
            case ITEM_END:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_new_paseo_start, parent, false);
                break;
            case ITEM_INTERMEDIO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_new_paseo, parent, false);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the Marker's hashCode, so an id stays the same only while the same Marker
        // instance stays in the list.
        Marker item = points.get(position);
        return item.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 4 points, positions 0 to 3 give start, intermediate, intermediate, end.
        // With 1 point, position 0 is start because that test comes first.
        if (position == 0) return ITEM_INICIO;
        else if (position == getItemCount() -1) return ITEM_END;
        else return ITEM_INTERMEDIO;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Marker point = points.get(position);
        holder.marker = point;
        // Delete reports the current adapter position, not this bind-time index.
        holder.position = position;
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_INICIO:
                //Iniciamos

                holder.iv_icon.setImageResource(R.drawable.location_salida);
                holder.tv_etiq_point.setText(context.getResources().getText(R.string.salida));
                // The marker's title is rewritten on every bind, so once a reorder is rebound the
                // map markers carry the labels of their new positions.
                point.setTitle(context.getResources().getText(R.string.salida).toString());
                break;
            case ITEM_END:
                holder.iv_icon.setImageResource(R.drawable.location_llegada);
                holder.tv_etiq_point.setText(context.getResources().getText(R.string.llegada));
                point.setTitle(context.getResources().getText(R.string.llegada).toString());
                break;
            case ITEM_INTERMEDIO:
                holder.iv_icon.setImageResource(R.drawable.waypoint);
                // Intermediate rows set no label text, only the marker title.
                point.setTitle(context.getResources().getText(R.string.intermedio).toString());
                break;
        }

        // The edit button stays hidden in both branches; delete and save show only while the
        // marker can be dragged on the map.
        if (holder.marker.isDraggable()) {
            holder.iv_edit.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.VISIBLE);
            holder.iv_save.setVisibility(View.VISIBLE);
        } else {
            holder.iv_edit.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.GONE);
            holder.iv_save.setVisibility(View.GONE);
        }

        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.iv_edit.setVisibility(View.GONE);
                holder.iv_save.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.VISIBLE);
                // The click does not change the draggable flag, and notifyDataSetChanged then
                // rebinds every row, where button visibility is recomputed from that flag.
                holder.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.edit_marker));
                notifyDataSetChanged();
            }
        });


        holder.iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ends map dragging and restores the icon for the row type captured at bind time.
                // That type may no longer match the row's position after a move.
                holder.marker.setDraggable(false);
                switch (viewType) {
                    case ITEM_INICIO:
                        holder.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_salida));
                        break;
                    case ITEM_END:
                        holder.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_finish));
                        break;
                    case ITEM_INTERMEDIO:
                        holder.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint));
                        break;
                }
                holder.iv_save.setVisibility(View.GONE);
                holder.iv_edit.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.GONE);
                notifyDataSetChanged();

            }
        });

        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dragging is turned off first, so a rebind hides this row's delete and save
                // buttons.
                holder.marker.setDraggable(false);
                holder.iv_save.setVisibility(View.GONE);
                holder.iv_edit.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.GONE);
                // The listener gets the current adapter position. Removing the item from the list is left
                // to it, for example through clearPosition.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    mListener.clickDeletePoint(current);
                }
            }
        });

        holder.tv_etiq_point.setTypeface(MyApplication.font_regular);
        holder.tv_point.setTypeface(MyApplication.font_num_light);
        // The snippet is lowercased in the device locale and then gets a capital first letter,
        // e.g. "CALLE MAYOR" becomes "Calle mayor".
        holder.tv_point.setText(StringUtils.capitalize(point.getSnippet().toLowerCase(Locale.getDefault())));

        // Flags come from the drag manager. The background changes only when STATE_FLAG_IS_UPDATED
        // is set, so ordinary rebinds keep the current background.
        final int dragState = holder.getDragStateFlags();

        if (((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0)) {
            int bgResId;

            // The active flag is checked first: the row being held gets the active background,
            // other rows during a drag get the dragging background.
            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;

                DrawableUtils.clearState(holder.mainContainer.getForeground());
            } else if ((dragState & Draggable.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }
            holder.mainContainer.setBackgroundResource(bgResId);
        }


        //Agregar tooltip mediante un timner
        if (position == 0 && onHidePromptListener != null && onHidePromptListener instanceof NewTouristRouteFragment) {
            final AppCompatActivity activity = (AppCompatActivity) ((NewTouristRouteFragment) onHidePromptListener).getActivity();
            if (activity != null && activity instanceof MainActivity) {

                // One-shot timer: it cancels itself when it fires after
                // ToolTipHelper.TOOLTIP_DELAY. It then moves to the UI thread, because the prompt
                // is a view.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initTooltip(holder.iv_edit);
                            }
                        });
                    }

                };

                timer.schedule(timerTask, ToolTipHelper.TOOLTIP_DELAY);

            }
        }

    }

    /**
     * Checks context, fragment and activity again because they may have changed during the timer
     * delay. The flag is saved before the prompt is built, so while the flag reads true no later
     * call shows it.
     */
    private void initTooltip(View view) {

        if (context != null && onHidePromptListener != null && onHidePromptListener instanceof NewTouristRouteFragment) {
            final AppCompatActivity activity = (AppCompatActivity) ((NewTouristRouteFragment) onHidePromptListener).getActivity();
            if (activity != null && activity instanceof MainActivity) {

                if (!Methods.readTooltip(context, "TOOLTIP_ROUTES_EDIT_POINT")) {

                    Methods.saveTooltip(context, "TOOLTIP_ROUTES_EDIT_POINT", true);
                    target = ToolTipHelper.generateNewTooltip(activity, view,
                            activity.getString(R.string.tooltip_routes_edit_point_main_text),
                            activity.getString(R.string.tooltip_routes_edit_point_secondary_text),
                            new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    // Only on STATE_DISMISSED is the reference dropped and the fragment
                                    // told.
                                    if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                        target = null;
                                        onHidePromptListener.onTooltipLoaded();
                                    }
                                }
                            }).show();
                }

            }
        }
    }

    /**
     * Closes an open prompt: finish selects target.finish() over target.dismiss(). Returns true
     * only when a prompt was open; with none open it does nothing and returns false.
     */
    public boolean canDestroyTooltip(boolean finish) {

        if (target != null) {
            if (!finish) target.dismiss();
            else target.finish();
            target = null;
            return true;
        }
        return false;
    }


    @Override
    public int getItemCount() {
        return points.size();
    }

    /**
     * An empty or null list is left alone and triggers no notification.
     */
    public void clear() {
        if (points != null && points.size() > 0) {
            points.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * ArrayList.remove throws for a position outside the list. A full refresh is used instead of a
     * removal notice, so the new first and last rows get their start and end labels.
     */
    public void clearPosition(int position) {
        if (points != null && points.size() > 0) {
            points.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list with a new copy, so the caller's list no longer follows later moves and
     * removals here.
     */
    public void addAll(ArrayList<Marker> list) {

        points = new ArrayList<>();
        points.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Called repeatedly by the drag manager while an item is dragged; only the moved pair is
     * notified, so labels are not rebound yet.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        moveItem(fromPosition, toPosition);
        notifyItemMoved(fromPosition,toPosition);
    }

    /**
     * Remove then insert lands the item exactly at toPosition: moving 0 to 2 in [A, B, C] gives
     * [B, C, A]. The listener gets the whole list after every step.
     */
    private void moveItem(int fromPosition, int toPosition) {

        if (fromPosition == toPosition) {
            return;
        }

        final Marker item = points.remove(fromPosition);
        points.add(toPosition, item);
        if (markerListener != null) {
            markerListener.onMarkerPositionChanged(points);
        }
    }

    /**
     * Any row can start a drag from any touch point; the coordinates are ignored.
     */
    @Override
    public boolean onCheckCanStartDrag(ViewHolder viewHolder, int i, int i1, int i2) {
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder viewHolder, int i) {
        return null;
    }

    @Override
    public void onItemDragStarted(int i) {

    }

    @Override
    public void onItemDragFinished(int i, int i1, boolean b) {
        // notifyItemMoved does not rebind, so a full refresh after a real move relabels start,
        // intermediate and end rows and retitles their markers.
        if (i != i1) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCheckCanDrop(int i, int i1) {
        return true;
    }

    /**
     * Lets the state flags be written as Draggable.STATE_FLAG_*.
     */
    private interface Draggable extends DraggableItemConstants {
    }

    public class ViewHolder extends AbstractDraggableItemViewHolder implements
            View.OnClickListener, View.OnLongClickListener {


        private TextView tv_point, tv_etiq_point;
        private ImageView iv_icon, iv_edit, iv_delete, iv_save;
        private FrameLayout mainContainer;
        /**
         * The Marker bound most recently, read by the button listeners at click time.
         */
        private Marker marker;
        int position;

        public ViewHolder(View view) {
            super(view);
            tv_point = (TextView) view.findViewById(R.id.tv_point);
            tv_etiq_point = (TextView) view.findViewById(R.id.tv_etiq_point);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            iv_save = (ImageView) view.findViewById(R.id.iv_save);
            mainContainer = (FrameLayout) view.findViewById(R.id.main_view_paseos);

            mainContainer.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // The adapter position is read at click time, so it stays right after moves without a
            // rebind.
            if (view.getId() == R.id.main_view_paseos) {
                // El usuario hace click
                int position = getAdapterPosition();
                if (mTouchListener != null && position != RecyclerView.NO_POSITION)
                    mTouchListener.onTouchPoint(position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
