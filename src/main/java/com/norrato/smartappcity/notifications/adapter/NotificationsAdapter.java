/*
 * Binds a list of Notification objects into recycler rows. Unread items (readed == 0) get bold,
 * highlighted text, and each row shows a menu name and icon looked up in DatabaseHelper by
 * application_menu_entry_id, plus a formatted send time. Taps and long taps go to the
 * ClickNotificationListener along with the row's current adapter position. A SparseBooleanArray
 * keyed by position holds the multi-selection: toggleSelection and clearSelections change it and
 * trigger a rebind, and onBindViewHolder reads it to swap the date for a selected marker. Selected
 * entries are positions, so callers resolve them with getItem against this same list.
 */
package com.norrato.smartappcity.notifications.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.notifications.listener.ClickNotificationListener;
import com.norrato.smartappcity.notifications.models.Notification;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    private int itemLayout;
    private ClickNotificationListener mListener;
    private Context context;
    private ArrayList<Notification> notifications;

    /**
     * Holds only selected positions, each mapped to true. Deselected positions are deleted rather
     * than stored as false, so size() equals the number of selected rows.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        private TextView tv_title;
        private TextView tv_text;
        private TextView tv_date;
        private LinearLayout ll_header;
        private LinearLayout main_view;
        private TextView tv_menu_name;
        private ImageView iv_menu_icon;
        int position;
        private ImageView iv_selected;
        /**
         * Set on every bind, so the click handlers always report the item this recycled holder
         * currently shows.
         */
        private Notification notification;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder is its own click and long-click listener, registered once, and reads its
            // current notification field when fired.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            ll_header = (LinearLayout) itemView.findViewById(R.id.ll_header);
            main_view = (LinearLayout) itemView.findViewById(R.id.main_view);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_menu_name = (TextView) itemView.findViewById(R.id.tv_menu_name);
            iv_menu_icon = (ImageView) itemView.findViewById(R.id.iv_menu_icon);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);

            main_view.setBackgroundResource(R.drawable.click_item_menu);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the position at click time, which can differ from the
            // bind-time position after inserts or removals. It is RecyclerView.NO_POSITION (-1)
            // when the item is no longer in the adapter.
            mListener.clickNotification(notification, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            mListener.longClickNotification(notification.application_menu_entry_id, notification.table_item_id, getAdapterPosition());
            // Returning true consumes the long press, so a plain click is not also delivered for
            // the same touch.
            return true;
        }
    }

    /**
     * The list is kept by reference, and getItemCount and getItem read it directly.
     */
    public NotificationsAdapter(Context context, int itemLayout, ArrayList<Notification> notifications, ClickNotificationListener mListener){
        this.context = context;
        this.itemLayout = itemLayout;
        this.notifications = notifications;
        this.mListener = mListener;
    }

    @Override
    public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself. The parent is still
        // passed so the item layout's layout params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Notification notification = notifications.get(position);

        holder.notification = notification;
        holder.position = position;
        // Unread rows (readed == 0) use bold for both title and text; read rows use regular title
        // and light text.
        holder.tv_title.setTypeface((notification.readed==0)? MyApplication.font_bold : MyApplication.font_regular);
        holder.tv_text.setTypeface((notification.readed==0)? MyApplication.font_bold : MyApplication.font_light);
        holder.tv_date.setTypeface(MyApplication.font_num_regular);

        String title = notification.title;
        holder.tv_title.setText(StringUtils.capitalize(title));
        holder.tv_text.setText(notification.text);

        holder.tv_title.setTextColor( (notification.readed==0)? context.getResources().getColor(R.color.colorPrimaryCity)   : context.getResources().getColor(R.color.textColorDark));
        holder.tv_text.setTextColor( (notification.readed==0)?  context.getResources().getColor(R.color.textColorDark) :  context.getResources().getColor(R.color.textColorPrimary));

        String application_menu_entry_id = notification.application_menu_entry_id;
        // The menu name and icon URL are queried from the database on every bind, so each scroll
        // into view costs two lookups.
        DatabaseHelper mDbHelper = DatabaseHelper.getHelper( context);
        String menu = mDbHelper.getMenuName(application_menu_entry_id);
        final String url_icon_menu = mDbHelper.getMenuUrlIcon(application_menu_entry_id);

        holder.tv_menu_name.setTypeface(MyApplication.font_regular);
        holder.tv_menu_name.setText(menu);
        // Reset before loading because this recycled holder may have been hidden by an earlier
        // failed load in onError.
        holder.iv_menu_icon.setVisibility(View.VISIBLE);
        // With a null or empty URL, any pending Picasso request for this ImageView is cancelled.
        // This stops a late result from the row previously bound here from landing in the view,
        // and the image is then cleared.
        if(url_icon_menu!=null && !url_icon_menu.equalsIgnoreCase(""))
            Picasso.with(context).load(url_icon_menu).fit().fit().into(holder.iv_menu_icon, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError() {
                    // A failed download hides the icon entirely instead of leaving an empty slot.
                    holder.iv_menu_icon.setVisibility(View.GONE);
                }
            });
        else {
            Picasso.with(context).cancelRequest(holder.iv_menu_icon);
            holder.iv_menu_icon.setImageDrawable(null);
        }

        String sended_at = holder.notification.sended_at;
        holder.tv_date.setText(Methods.getTimeToGMT0(sended_at));

        // Change the item state based on whether it's currently selected or not
        if (selectedItems.get(position)) {
            //color seleccionar
            holder.ll_header.setBackgroundColor(ContextCompat.getColor(context, R.color.gris_button));
            // Both branches set the header colour, the marker and the date visibility, because a
            // recycled holder may carry the other state. Positions never toggled read as false.
            holder.iv_selected.setVisibility(View.VISIBLE);
            holder.tv_date.setVisibility(View.GONE);
        } else {
            //color que no seleccionar el gris inicio
            holder.ll_header.setBackgroundColor(ContextCompat.getColor(context, R.color.gris_fb));
            holder.iv_selected.setVisibility(View.GONE);
            holder.tv_date.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public Notification getItem(int position){
        return notifications.get(position);
    }

    // array control selected items
    public void toggleSelection(int pos) {
        // Example: toggling 3 twice first does put(3, true), giving size 1, then delete(3), giving
        // size 0.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        }
        else {
            selectedItems.put(pos, true);
        }
        // Rebinds just this row so its header and marker follow the new state.
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Any row may have been selected, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Positions come back in ascending order because SparseBooleanArray keeps its keys sorted.
     * Example: toggling 5 and then 2 yields [2, 5].
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

}
