/*
 * Lists menu entries with a checkbox that turns push notifications on or off per entry. The choice
 * is kept in the "preferences_user" SharedPreferences and mirrored as Firebase Cloud Messaging
 * topic subscriptions. Each entry's state lives under the int key "Notifications" +
 * controller_type + "-" + id, 1 for on and 0 for off, and a shared "Notificationsglobal" flag
 * tracks the "global" topic. Toggling a checkbox writes the entry key and changes the entry's
 * topic "<controller_type>-<id>". checkTopicGlobal then re-derives the global flag and topic from
 * every entry in the database.
 */
package com.norrato.smartappcity.general.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SettingNotificationsAdapter extends RecyclerView.Adapter<SettingNotificationsAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<ApplicationMenuEntry> menuEntries;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SettingNotificationsAdapter(Context context, int itemLayout, ArrayList<ApplicationMenuEntry> menuEntries) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.menuEntries = menuEntries;

        prefs = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // One editor is created here and reused by every write; each write ends with apply, which
        // saves in the background.
        editor = prefs.edit();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SettingNotificationsAdapter.ViewHolder holder, final int position) {
        ApplicationMenuEntry item = menuEntries.get(position);
        holder.menuEntry = item;
        holder.position = position;

        // A row shows as enabled if its own key is 1 or the global flag is 1, and both default to
        // 1 when missing. E.g. an entry stored as 0 still shows checked while global is 1;
        // unchecking any row writes global 0, after which only the entry key decides.
        boolean enabled = prefs.getInt("Notifications" +
                holder.menuEntry.controller_type + "-" + holder.menuEntry.id, 1) == 1 ||
                prefs.getInt("Notificationsglobal", 1) == 1;

        String url_icon = item.url_home_icon;
        if (url_icon != null && !url_icon.equalsIgnoreCase("")) {
            Picasso.with(context).load(url_icon).fit().centerInside().into(holder.iv_icon);
        }

        // Detach the recycled row's previous listener so restoring the state is not taken as a
        // user toggle.
        holder.cb_visible.setOnCheckedChangeListener(null);
        holder.cb_visible.setChecked(enabled);
        holder.cb_visible.setButtonDrawable(R.drawable.checkbox_button);

        holder.cb_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                // The entry is read from the holder when the change fires, so it is the entry
                // bound to the row at that moment.
                String controller_type = holder.menuEntry.controller_type;
                String id = holder.menuEntry.id;

                // Turning an entry off also clears the global flag and leaves the "global" topic,
                // while turning it on only sets the entry; checkTopicGlobal then decides whether
                // "global" is joined again.
                if (holder.cb_visible.isChecked()) {
                    holder.tv_name.setTypeface(MyApplication.font_regular);

                    editor.putInt("Notifications" + controller_type + "-" + id, 1);
                    editor.apply();
                    FirebaseMessaging.getInstance().subscribeToTopic(controller_type + "-" + id);
                } else {
                    holder.tv_name.setTypeface(MyApplication.font_light);

                    editor.putInt("Notifications" + controller_type + "-" + id, 0);
                    editor.putInt("Notificationsglobal", 0);
                    editor.apply();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(controller_type + "-" + id);
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
                }

                // Runs after the editor writes, so its loop already sees the toggled entry's new
                // value in prefs.
                checkTopicGlobal();
            }
        });

        holder.ll_item_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the ll_item_more area toggles the checkbox through performClick, which
                // fires the same change listener as tapping the box.
                holder.cb_visible.performClick();
            }
        });

        // Regular type marks an enabled row and light type a disabled one, matching what the
        // listener sets on a toggle.
        if (enabled) {
            holder.tv_name.setTypeface(MyApplication.font_regular);
        } else {
            holder.tv_name.setTypeface(MyApplication.font_light);
        }

        holder.tv_name.setText(item.name);
    }

    // Subscribes to the global topic only when every menu entry has notifications enabled
    private void checkTopicGlobal() {
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        // Entries come from the database rather than the adapter's list, so entries not shown here
        // also count.
        ArrayList<ApplicationMenuEntry> entries = db.getAllMenuEntries();

        int i = 0;
        for (ApplicationMenuEntry entry : entries) {
            // Here a missing key counts as off (default 0), unlike the default of 1 used in
            // onBindViewHolder.
            boolean visible = prefs.getInt("Notifications" +
                    entry.controller_type + "-" + entry.id, 0) != 0;

            if (!visible) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
                editor.putInt("Notificationsglobal", 0);
                editor.apply();
                break;
            }

            // i counts the enabled entries seen so far, so the subscribe runs only when the last
            // entry is reached with none off. E.g. with three entries and the second off, the loop
            // unsubscribes at the second and stops; with all three on, it subscribes after the
            // third. An empty list changes neither the topic nor the flag.
            i++;
            if (i == entries.size()) {
                FirebaseMessaging.getInstance().subscribeToTopic("global");
                editor.putInt("Notificationsglobal", 1);
                editor.apply();
            }
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_icon;
        TextView tv_name;
        CheckBox cb_visible;
        int position;
        LinearLayout ll_item_more;

        private ApplicationMenuEntry menuEntry;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
            cb_visible = itemView.findViewById(R.id.cb_visible);
            ll_item_more = itemView.findViewById(R.id.ll_item_more);
        }

        @Override
        public void onClick(View view) {

        }
    }

    @Override
    public int getItemCount() {
        return menuEntries.size();
    }
}
