/*
 * Shows menu entries as rows of icon, name and checkbox, in one of two modes chosen by which
 * listener the constructor set. With an AddItemListener, the checkbox mirrors each entry's
 * is_deleted_order (0 shown, 1 hidden). Toggling edits that field on the shared entry objects,
 * updateItems sets it for every row, and nothing is reported until saveData sends each entry's id
 * and flag. With an AddHighLightItemListener, every box starts unchecked, and checking one reports
 * that entry at once with the page, pageOrder and loadingWidgets given to the constructor.
 * Unchecked rows use the light font and checked rows the regular one.
 */
package com.norrato.smartappcity.front.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.AddHighLightItemListener;
import com.norrato.smartappcity.front.listener.AddItemListener;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MenuElementsDialogAdapter extends RecyclerView.Adapter<MenuElementsDialogAdapter.ViewHolder> {
    private ArrayList<ApplicationMenuEntry> menuEntries;
    private Context context;
    private int itemLayout;
    private AddItemListener mListener;
    private AddHighLightItemListener mHighLightListener;

    /**
     * page, loadingWidgets and pageOrder are set only by the highlight constructor and are only
     * forwarded to onClickAddHighLightsMenu.
     */
    private int page;
    private boolean loadingWidgets;
    private int pageOrder;

    private String allChecked;

    /**
     * The first two constructors set only mListener and the third sets only mHighLightListener, so
     * the mode test in onBindViewHolder never sees both.
     */
    public MenuElementsDialogAdapter(Context context, int itemLayout, ArrayList<ApplicationMenuEntry> menuEntries, AddItemListener listener) {

        // Instanciamos
        this.context = context;

        this.itemLayout = itemLayout;

        this.menuEntries = menuEntries;

        this.mListener = listener;

    }

    public MenuElementsDialogAdapter(Context context, int itemLayout, ArrayList<ApplicationMenuEntry> menuEntries, AddItemListener listener, String allChecked) {

        // Instanciamos
        this.context = context;

        this.itemLayout = itemLayout;

        this.menuEntries = menuEntries;

        this.mListener = listener;

        this.allChecked = allChecked;

    }

    public MenuElementsDialogAdapter(Context context, int itemLayout, ArrayList<ApplicationMenuEntry> menuEntries, AddHighLightItemListener listener, boolean loadingWidgets, int pageOrder, int page) {

        // Instanciamos
        this.context = context;

        this.itemLayout = itemLayout;

        this.menuEntries = menuEntries;

        this.mHighLightListener = listener;

        this.loadingWidgets = loadingWidgets;

        this.pageOrder = pageOrder;

        this.page = page;

    }

    /**
     * itemLayout must contain iv_icon, tv_name, cb_visible and ll_item_more, which the holder
     * looks up and onBindViewHolder uses directly.
     */
    @Override
    public MenuElementsDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflamos el item
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);

        return new MenuElementsDialogAdapter.ViewHolder(v);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_icon;
        TextView tv_name;
        CheckBox cb_visible;
        int position;
        /**
         * Reset on every bind; the checkbox listeners read it through the holder, so they act on
         * the entry currently shown.
         */
        private ApplicationMenuEntry entry;

        LinearLayout ll_item_more;

        public ViewHolder(View itemView) {
            super(itemView);

            // Evento de click
            itemView.setOnClickListener(this);

            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);

            cb_visible = (CheckBox) itemView.findViewById(R.id.cb_visible);

            ll_item_more = (LinearLayout) itemView.findViewById(R.id.ll_item_more);

        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public void onBindViewHolder(final MenuElementsDialogAdapter.ViewHolder holder, int position) {

        // Cogemos el item del menu
        final ApplicationMenuEntry entry = menuEntries.get(position);

        holder.entry = entry;

        holder.position = position;

        // Any non-zero is_deleted_order counts as hidden.
        boolean isShowed = true;

        // Es visible si is_deleted_order vale 0
        if (entry.is_deleted_order == 0) {

            isShowed = true;

        } else {

            isShowed = false;

        }

        String imgUrl = entry.url_home_icon;

        if (imgUrl != null && !imgUrl.equalsIgnoreCase("")) {

            Picasso
                    .with(context)
                    .load(imgUrl)
                    .fit()
                    .centerInside()
                    .into(holder.iv_icon);

        } else {

            // When there is no icon, cancelling the pending request stops an image queued for this
            // recycled row's previous entry from landing here; the drawable is then cleared.
            Picasso.with(context).cancelRequest(holder.iv_icon);

            holder.iv_icon.setImageDrawable(null);

        }

        // Rellenamos los items

        if (mListener != null) {

            // setChecked fires any attached OnCheckedChangeListener, so the previous listener is
            // detached before the box is set from the model.
            holder.cb_visible.setOnCheckedChangeListener(null);

            holder.cb_visible.setChecked(isShowed);

            // Rewrites the flag to exactly 0 or 1, so a stored value such as 2 ends up saved as 1.
            if (holder.cb_visible.isChecked()) {

                // Cambiamos la fuente
                holder.tv_name.setTypeface(MyApplication.font_regular);

                holder.entry.is_deleted_order = 0;

            } else {

                // Cambiamos la fuente
                holder.tv_name.setTypeface(MyApplication.font_light);

                holder.entry.is_deleted_order = 1;

            }
            //SET Checkbox actions
            holder.cb_visible.setButtonDrawable(R.drawable.checkbox_button);

            // Toggling only changes the font and the in-memory flag; the change reaches mListener
            // only through saveData.
            holder.cb_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (holder.cb_visible.isChecked()) {

                        // Cambiamos la fuente
                        holder.tv_name.setTypeface(MyApplication.font_regular);

                        holder.entry.is_deleted_order = 0;

                    } else {

                        // Cambiamos la fuente
                        holder.tv_name.setTypeface(MyApplication.font_light);

                        holder.entry.is_deleted_order = 1;

                    }
                }
            });

            holder.ll_item_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // performClick toggles the box and so runs the listener above, making the
                    // whole ll_item_more area act as the checkbox.
                    holder.cb_visible.performClick();
                }
            });

            // Miramos el estado
            if (isShowed) {

                // Cambiamos la fuente
                holder.tv_name.setTypeface(MyApplication.font_regular);

            } else {

                // Cambiamos la fuente
                holder.tv_name.setTypeface(MyApplication.font_light);

            }

        } else {

            if (mHighLightListener != null) {

                holder.cb_visible.setOnCheckedChangeListener(null);

                // Highlight rows always start unchecked, whatever the entry's flag.
                holder.cb_visible.setChecked(false);

                //SET Checkbox actions
                holder.cb_visible.setButtonDrawable(R.drawable.checkbox_button);

                holder.cb_visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Only checking reports anything; unchecking has no effect here, and a
                        // checked box is reset to unchecked on the next bind.
                        if (holder.cb_visible.isChecked()) {

                            // Cambiamos la fuente
                            holder.tv_name.setTypeface(MyApplication.font_regular);

                            holder.entry.is_deleted_order = 0;

                            // Passes the entry id, its controller type, the constructor's
                            // pageOrder, page and loadingWidgets, a fixed 0, and the entry itself.
                            mHighLightListener.onClickAddHighLightsMenu(holder.entry.id, holder.entry.controller_type, pageOrder, page, loadingWidgets,0,holder.entry);

                        }
                    }
                });

                holder.ll_item_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        holder.cb_visible.performClick();
                    }
                });

                // Miramos el estado
                if (isShowed) {

                    // Cambiamos la fuente
                    holder.tv_name.setTypeface(MyApplication.font_regular);

                } else {

                    // Cambiamos la fuente
                    holder.tv_name.setTypeface(MyApplication.font_light);

                }

            }

        }


        holder.tv_name.setText(entry.name);


    }

    @Override
    public int getItemCount() {
        return menuEntries.size();
    }

    /**
     * showAll true marks every entry shown (0) and false marks every entry hidden (1).
     * notifyDataSetChanged then rebinds, so each checkbox is reset from the new flags; it still
     * notifies when the list is null or empty.
     */
    public void updateItems(boolean showAll) {

        // Cambiamos el estado

        if (menuEntries != null && menuEntries.size() > 0) {

            // Recorremos los componentes
            for (ApplicationMenuEntry entry : menuEntries) {

                entry.is_deleted_order = !showAll ? 1 : 0;

            }

        }

        notifyDataSetChanged();

    }

    /**
     * Sends one onClickAdd per non-null entry with its id and current flag, including entries
     * never toggled; in highlight mode mListener is null and nothing is sent.
     */
    public void saveData() {
        // Si la lista del actual adaptador no es nula
        if (menuEntries != null) {
            if (menuEntries.size() > 0) {
                // Recorremos todo para salvar datos
                for (ApplicationMenuEntry entry : menuEntries) {
                    if (entry != null) {
                        if (mListener != null) {
                            mListener.onClickAdd(entry.id, entry.is_deleted_order);
                        }

                    }

                }
            }
        }

    }

}
