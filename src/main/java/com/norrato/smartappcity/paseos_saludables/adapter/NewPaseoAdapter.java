/*
 * Shows an ordered list of map Markers as the points of a route being built, and lets the user
 * reorder them by dragging through the advrecyclerview draggable API. Position alone decides each
 * row's role: the first is the start, the last is the end, and the rest are waypoints. The adapter
 * edits the Markers themselves, since binding sets each title from its slot and the edit and save
 * buttons toggle the marker's draggability and map icon. Deletions and row taps go to the injected
 * listeners, and after each move the reordered list goes to markerListener. Binding the first row
 * may schedule a one-time tooltip over the edit button, which canDestroyTooltip can close.
 */
package com.norrato.smartappcity.paseos_saludables.adapter;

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
import com.norrato.smartappcity.paseos_saludables.fragments.NewPaseoFragment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class NewPaseoAdapter extends RecyclerView.Adapter<NewPaseoAdapter.ViewHolder>
        implements DraggableItemAdapter<NewPaseoAdapter.ViewHolder> {

    /**
     * Prompt currently on screen, or null when none is open; set in initTooltip and cleared on
     * dismissal or by canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target;

    /**
     * View type codes chosen purely by position: index 0, the last index, and anything between.
     */
    private final int ITEM_INICIO = 0;
    private final int ITEM_INTERMEDIO = 1;
    private final int ITEM_END = 2;

    private Context context;
    private int itemLayout;
    /**
     * Until addAll replaces it, this is the caller's own list, so moves and removals here also
     * change the caller's list.
     */
    private ArrayList<Marker> points;
    private DeletePointListener mListener;
    private TouchPointListener mTouchListener;
    private OnToolipLoaded onHidePromptListener;
    private OnMarkerPositionChanged markerListener;

    public NewPaseoAdapter(Context context, int itemLayout, ArrayList<Marker> points, DeletePointListener mListener
            , TouchPointListener mTouchListener, OnToolipLoaded listener, OnMarkerPositionChanged markerListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.points = points;
        this.mListener = mListener;
        this.mTouchListener = mTouchListener;
        this.onHidePromptListener = listener;
        this.markerListener = markerListener;
        // Stable ids let the drag library track rows across moves; getItemId derives them from
        // each Marker.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fallback view; each of the three types returned by getItemViewType replaces it with its
        // own layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        switch (viewType) {
            case ITEM_INICIO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_new_paseo_start, parent, false);
                break;
            case ITEM_INTERMEDIO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_new_paseo, parent, false);
                break;
            // The end row reuses the start layout; only the icon and label set in onBindViewHolder
            // tell them apart.
            case ITEM_END:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_new_paseo_start, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the Marker object, not its index, so it follows the point when the
        // point is dragged elsewhere.
        return points.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {

        // With a single point, position 0 is both first and last and is typed as start because
        // this check comes first. Example: 4 points give types 0, 1, 1, 2.
        if (position == 0) {
            return ITEM_INICIO;
        } else if (position == getItemCount() - 1) {
            return ITEM_END;
        } else {
            return ITEM_INTERMEDIO;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Marker point = points.get(position);

        // holder.position is the bind-time index; the delete button reports the current adapter
        // position instead.
        holder.marker = point;
        holder.position = position;

        // Captured once per bind and reused by the save handler below to restore the map icon for
        // this slot.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_INICIO:
                holder.iv_icon.setImageResource(R.drawable.location_salida);
                holder.tv_etiq_point.setText(context.getResources().getText(R.string.salida));
                // Binding renames the Marker itself, so after every rebind the marker titles on
                // the map follow list order.
                point.setTitle(context.getResources().getText(R.string.salida).toString());
                break;
            case ITEM_INTERMEDIO:
                // Waypoint rows leave tv_etiq_point as their layout inflated it.
                holder.iv_icon.setImageResource(R.drawable.waypoint);
                point.setTitle(context.getResources().getText(R.string.intermedio).toString());
                break;
            case ITEM_END:
                holder.iv_icon.setImageResource(R.drawable.location_llegada);
                holder.tv_etiq_point.setText(context.getResources().getText(R.string.llegada));
                point.setTitle(context.getResources().getText(R.string.llegada).toString());
                break;
        }

        // The button set mirrors the Marker's draggability, so a rebind keeps a row in edit mode
        // for as long as its marker stays draggable.
        if (holder.marker.isDraggable()) {
            holder.iv_edit.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.VISIBLE);
            holder.iv_save.setVisibility(View.VISIBLE);
        } else {
            holder.iv_edit.setVisibility(View.VISIBLE);
            holder.iv_delete.setVisibility(View.GONE);
            holder.iv_save.setVisibility(View.GONE);
        }

        // Enters edit mode by giving the marker the edit icon and making it draggable on the map.
        // The full rebind that follows re-derives every row's buttons from isDraggable.
        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.iv_edit.setVisibility(View.GONE);
                holder.iv_save.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.VISIBLE);

                holder.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.edit_marker));
                holder.marker.setDraggable(true);
                notifyDataSetChanged();
            }
        });


        // Leaves edit mode by locking the marker and restoring the icon of its slot. For the end
        // slot the map gets location_finish, while the row shows location_llegada.
        holder.iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Se pone el estado previo
                holder.marker.setDraggable(false);

                switch (viewType) {
                    case ITEM_INICIO:
                        holder.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_salida));
                        break;
                    case ITEM_INTERMEDIO:
                        holder.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint));
                        break;
                    case ITEM_END:
                        holder.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_finish));
                        break;
                }

                holder.iv_save.setVisibility(View.GONE);
                holder.iv_edit.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        });

        // Also leaves edit mode before reporting the row. The point is not removed here; removal
        // is left to mListener, and a NO_POSITION result (for a row no longer attached) reports
        // nothing.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.marker.setDraggable(false);

                holder.iv_save.setVisibility(View.GONE);
                holder.iv_edit.setVisibility(View.VISIBLE);
                holder.iv_delete.setVisibility(View.GONE);

                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    mListener.clickDeletePoint(current);
                }
            }
        });

        holder.tv_etiq_point.setTypeface(MyApplication.font_regular);
        holder.tv_point.setTypeface(MyApplication.font_num_light);

        // Each Marker needs a non-null snippet. It is lowercased in the default locale, then its
        // first letter is capitalized, so "CALLE MAYOR 3" becomes "Calle mayor 3".
        holder.tv_point.setText(StringUtils.capitalize(point.getSnippet().toLowerCase(Locale.getDefault())));

        // set dragging properties
        final int dragState = holder.getDragStateFlags();
        // Backgrounds change only when the drag library flags an update, so ordinary binds keep
        // whatever background the row already had.
        if ((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;
            if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;

                // need to clear drawable state here to get correct appearance of the dragging item.
                DrawableUtils.clearState(holder.mainContainer.getForeground());
            } else if ((dragState & Draggable.STATE_FLAG_DRAGGING) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }

            holder.mainContainer.setBackgroundResource(bgResId);
        }

        // Only row 0, and only when the listener is a NewPaseoFragment in a MainActivity,
        // schedules the tooltip after ToolTipHelper.TOOLTIP_DELAY. The Timer fires off the UI
        // thread, hence runOnUiThread, and cancels itself after one run. Every rebind of row 0
        // schedules another timer, and the saved flag in initTooltip stops repeat prompts.
        if (position == 0 && onHidePromptListener != null && onHidePromptListener instanceof NewPaseoFragment) {

            final AppCompatActivity activity = (AppCompatActivity) ((NewPaseoFragment) onHidePromptListener).getActivity();

            if (activity != null && activity instanceof MainActivity) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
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
                }, ToolTipHelper.TOOLTIP_DELAY);
            }
        }
    }

    /**
     * The prompt is gated by the stored flag under TOOLTIP_ROUTES_EDIT_POINT. That flag is saved
     * before the prompt is shown, so any later call finds it set and shows nothing, even if this
     * prompt is closed early.
     */
    private void initTooltip(View view) {
        if (context != null && onHidePromptListener != null && onHidePromptListener instanceof NewPaseoFragment) {
            AppCompatActivity activity = (AppCompatActivity) ((NewPaseoFragment) onHidePromptListener).getActivity();
            if (activity != null && activity instanceof MainActivity && !Methods.readTooltip(context, "TOOLTIP_ROUTES_EDIT_POINT")) {
                Methods.saveTooltip(context, "TOOLTIP_ROUTES_EDIT_POINT", true);
                target = ToolTipHelper.generateNewTooltip(activity, view, activity.getString(R.string.tooltip_routes_edit_point_main_text), activity.getString(R.string.tooltip_routes_edit_point_secondary_text),
                        new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                // Once the prompt reports STATE_DISMISSED, the reference is dropped and
                                // canDestroyTooltip returns false from then on.
                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                    target = null;
                                    onHidePromptListener.onTooltipLoaded();
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Closes an open prompt, with dismiss when finish is false and finish when true. Returns true
     * only if a prompt was open.
     */
    public boolean canDestroyTooltip(boolean finish) {
        if (target != null) {
            if (!finish) {
                target.dismiss();
            } else {
                target.finish();
            }

            // Cleared at once, so a second call returns false without touching the old prompt.
            target = null;

            return true;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    // update data in our adapter
    public void clear() {
        // Does nothing on a null or empty list, so it avoids a needless full refresh.
        if (points != null && points.size() > 0) {
            points.clear();
            notifyDataSetChanged();
        }
    }


    // update data in our adapter
    public void clearPosition(int position) {
        // The position must be a valid index. The whole list is refreshed, not just the removed
        // row, because the end row is defined by the last index and a removal can change which row
        // that is.
        if (points != null && points.size() > 0) {
            points.remove(position);
            notifyDataSetChanged();
        }
    }

    // update data in our adapter
    public void addAll(ArrayList<Marker> list) {
        // Copies the items into a new list, so from here on the adapter no longer shares the
        // caller's list and later moves and removals leave that list unchanged.
        points = new ArrayList<>();
        points.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Called repeatedly while dragging. Each step updates the model, then announces a single
        // move so only the affected rows animate.
        if (fromPosition == toPosition) {
            return;
        }

        moveItem(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDragStarted(int position) {

    }


    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // After a drop that changed position, every row is rebound so the start, waypoint and end
        // types, icons and marker titles match the new order.
        if (fromPosition != toPosition) {
            notifyDataSetChanged();
        }
    }


    private void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // The item is removed and then inserted at toPosition; for example, [A,B,C,D] moving 0 to
        // 2 becomes [B,C,A,D].
        final Marker dp = points.remove(fromPosition);

        points.add(toPosition, dp);
        // The listener receives the adapter's live list, already in its new order.
        if (markerListener != null) {
            markerListener.onMarkerPositionChanged(points);
        }
    }

    /**
     * Any row may be dropped anywhere.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        // A null range places no limit on where a drag can go.
        return null;
    }


    /**
     * Holds one row's views plus the Marker and bind-time position it shows. In this constructor
     * only mainContainer is given a click listener.
     */
    public class ViewHolder extends AbstractDraggableItemViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private Marker marker;
        int position;

        private TextView tv_point;
        private TextView tv_etiq_point;

        private ImageView iv_icon;
        private ImageView iv_edit;
        private ImageView iv_delete;
        private ImageView iv_save;

        private FrameLayout mainContainer;


        public ViewHolder(View view) {
            super(view);

            tv_point = (TextView) view.findViewById(R.id.tv_point);
            tv_etiq_point = (TextView) view.findViewById(R.id.tv_etiq_point);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            iv_save = (ImageView) view.findViewById(R.id.iv_save);
            // Every layout used must contain main_view_paseos, since it takes row taps and its
            // background changes during drags.
            mainContainer = (FrameLayout) view.findViewById(R.id.main_view_paseos);

            mainContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.main_view_paseos:
                    // Reads the live adapter position, so a tap after a reorder reports the row's
                    // current index.
                    int position = getAdapterPosition();
                    if (mTouchListener != null && position != RecyclerView.NO_POSITION) {
                        mTouchListener.onTouchPoint(position);
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    /**
     * Local alias that lets the drag-state constants be written as Draggable.X.
     */
    private interface Draggable extends DraggableItemConstants {

    }
}
