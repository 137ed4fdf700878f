/*
 * Lists BarButton items in rows inflated from button_bar_item_dialog, each showing the button's
 * title and drawable. onBindViewHolder stores the bound button in the holder. A tap on the row or
 * on its icon passes that button's action and the tapped view to the BarButtonClickListener.
 */
package com.norrato.smartappcity.general.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.BarButtonClickListener;
import com.norrato.smartappcity.general.models.BarButton;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class MoreButtonsAdapter extends RecyclerView.Adapter<MoreButtonsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<BarButton> buttons;
    private BarButtonClickListener mListener;

    public MoreButtonsAdapter(Context context, ArrayList<BarButton> buttons, BarButtonClickListener mListener) {
        this.context = context;
        this.buttons = buttons;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_bar_item_dialog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MoreButtonsAdapter.ViewHolder holder, final int position) {
        BarButton button = buttons.get(position);
        // Stored so onClick reports the button currently bound to this recycled holder.
        holder.button = button;
        holder.position = position;

        holder.tv_button.setText(button.buttonTitle);
        holder.iv_button.setImageDrawable(button.buttonDrawable);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        TextView tv_button;
        ImageView iv_button;

        private BarButton button;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            tv_button = itemView.findViewById(R.id.tv_icon_name);
            iv_button = itemView.findViewById(R.id.iv_icon);

            // The typeface does not depend on the item, so it is set once per holder rather than
            // on every bind.
            tv_button.setTypeface(MyApplication.font_regular);

            // The icon has its own listener as well as the row, and the view passed on is the one
            // actually tapped, either the row or the icon.
            iv_button.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mListener.onBarButtonClickListener(button.action, view);
        }
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }
}
