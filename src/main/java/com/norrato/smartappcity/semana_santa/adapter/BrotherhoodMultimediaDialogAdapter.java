/*
 * Lists a brotherhood's multimedia entries, one row per entry showing its name in upper case. A
 * tap on a row sends that entry's file URL to the click listener. Binding stores the entry on the
 * row's holder and the holder's click handler reads it back, so a tap always reports the entry
 * last bound to that recycled row.
 */
package com.norrato.smartappcity.semana_santa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.semana_santa.listener.BrotherhoodMultimediaClickListener;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.BrotherhoodMultimedia;

import java.util.ArrayList;
import java.util.Locale;

public class BrotherhoodMultimediaDialogAdapter extends RecyclerView.Adapter<BrotherhoodMultimediaDialogAdapter.ViewHolder> {
    private BrotherhoodMultimediaClickListener mListener;

    private ArrayList<BrotherhoodMultimedia> multimedia;
    private Context context;
    private int itemLayout;

    public BrotherhoodMultimediaDialogAdapter(Context c, int iL, ArrayList<BrotherhoodMultimedia> p,
                                              BrotherhoodMultimediaClickListener mListener) {
        context = c;
        itemLayout = iL;
        multimedia = p;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BrotherhoodMultimedia item = multimedia.get(position);
        // The holder keeps the bound entry because onClick runs later and needs its url_file; each
        // rebind of a recycled row replaces it, so clicks match what the row shows.
        holder.multimedia = item;
        holder.position = position;

        holder.tv_name.setTypeface(MyApplication.font_light);
        // Upper-casing follows the device locale, so letters whose case rules vary by language
        // come out as that locale defines them.
        holder.tv_name.setText(item.name.toUpperCase(Locale.getDefault()));

    }

    @Override
    public int getItemCount() {
        return multimedia.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout ll_item_more;
        int position;
        private BrotherhoodMultimedia multimedia;
        TextView tv_name;
        CheckBox cb_visible;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            cb_visible = (CheckBox) v.findViewById(R.id.cb_visible);
            // The shared row layout includes a checkbox, but it is hidden in every row, so this
            // list offers no selection.
            cb_visible.setVisibility(View.GONE);
            ll_item_more = (LinearLayout) v.findViewById(R.id.ll_item_more);

        }

        @Override
        public void onClick(View v) {
            // Only the file URL is passed on, not the entry or its position; opening or playing it
            // is left to the listener.
            mListener.clickMultimedia(multimedia.url_file);
        }
    }
}
