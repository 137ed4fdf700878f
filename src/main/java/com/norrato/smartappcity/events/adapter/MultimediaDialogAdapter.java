/*
 * Lists an event's multimedia items by name and reports a tap on one through
 * EventMultimediaClickListener with that item's file URL. onCreateViewHolder inflates the layout
 * given to the constructor. onBindViewHolder uppercases the item name and stores the item on the
 * holder for the click handler. The row layout has a checkbox, which the holder always hides.
 */
package com.norrato.smartappcity.events.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.events.listener.EventMultimediaClickListener;
import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;
import java.util.Locale;

/**
 *         Adapter multimedia tematicas
 *
 */
public class MultimediaDialogAdapter extends RecyclerView.Adapter<MultimediaDialogAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<EventMultimedia> multimedia;
    private EventMultimediaClickListener mListener;

    /**
     * Instantiates a new Multimedia adapter.
     *
     * @param context   the context
     * @param itemLayout the item layout
     * @param multimedia the multimedia
     * @param mListener  the m listener
     */
    public MultimediaDialogAdapter(Context context, int itemLayout, ArrayList<EventMultimedia> multimedia, EventMultimediaClickListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.multimedia = multimedia;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // No bounds check: position must be valid for the list passed to the constructor, which
        // the adapter reads directly and does not copy.
        EventMultimedia multimedia_tema = multimedia.get(position);

        holder.multimedia = multimedia_tema;
        holder.position = position;

        holder.tv_name.setTypeface(MyApplication.font_light);

        // Uppercasing uses the device locale, so the result can differ between languages (for
        // example, dotted and dotless i in Turkish).
        holder.tv_name.setText(multimedia_tema.name.toUpperCase(Locale.getDefault()));
    }

    @Override
    public int getItemCount() {
        return multimedia.size();
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The Tv name.
         */
        TextView tv_name;
        /**
         * The Cb visible.
         */
        CheckBox cb_visible;
        /**
         * The Ll item more.
         */
        LinearLayout ll_item_more;

        /**
         * Replaced on each bind so a click always refers to the item currently shown in this row.
         */
        private EventMultimedia multimedia;

        /**
         * The Position.
         */
        int position;

        /**
         * Instantiates a new View holder.
         *
         * @param v the v
         */
        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            tv_name = (TextView) v.findViewById(R.id.tv_name);
            cb_visible = (CheckBox) v.findViewById(R.id.cb_visible);
            // The shared item layout includes a visibility checkbox, which is hidden here because
            // the list only offers file selection.
            cb_visible.setVisibility(View.GONE);

            ll_item_more = (LinearLayout) v.findViewById(R.id.ll_item_more);
        }

        @Override
        public void onClick(View v) {
            // Only the file URL is passed on; opening or downloading it is left to the listener.
            mListener.clickMultimedia(multimedia.url_file);
        }
    }
}
