/*
 * Lists document types as checkbox rows labelled "id - name", with only the row at
 * position_selected drawn checked. Tapping the label forwards to the checkbox. A checkbox click
 * reports the bound type and position to OnDocumentTypeClicked when it ends up checked, or null
 * and -1 when it ends up unchecked. The adapter never changes position_selected itself, so the
 * checked state of other rows changes only when they are rebound after the caller updates it.
 */
package com.norrato.smartappcity.pagos.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.pagos.listener.OnDocumentTypeClicked;
import com.norrato.smartappcity.pagos.models.DocumentType;

import java.util.ArrayList;

public class DocumentTypeAdapter extends RecyclerView.Adapter<DocumentTypeAdapter.ViewHolder> {
    private Context context;
    private ArrayList<DocumentType> types;
    private int itemLayout;
    private OnDocumentTypeClicked mListener;
    /**
     * Row index drawn as checked; -1 or any index outside the list leaves every row unchecked.
     */
    int position_selected;
    Dialog dialog;

    public DocumentTypeAdapter(Context context, int itemLayout, ArrayList<DocumentType> types, OnDocumentTypeClicked mListener, int position_selected, Dialog dialog) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.types = types;
        this.mListener = mListener;
        this.position_selected = position_selected;
        this.dialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DocumentType type_incidence = types.get(position);
        // The type and position are kept on the holder because the click listener is created once
        // in the constructor while holders are recycled across rows; it must report the row
        // currently bound.
        holder.type = type_incidence;
        holder.position = position;
        holder.tv_tipo.setTypeface(MyApplication.font_light);
        holder.tv_tipo.setText(type_incidence.id + " - " + type_incidence.name);
        holder.cb_type_incidence.setButtonDrawable(R.drawable.checkbox_button);
        // Runs on every bind, overwriting whatever checked state a recycled holder carried.
        // Calling setChecked does not fire the click listener.
        holder.cb_type_incidence.setChecked(position_selected == position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * Inner, not static, so its listeners can reach mListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_tipo;
        private DocumentType type;
        CheckBox cb_type_incidence;
        int position;

        public ViewHolder(final View itemView) {
            super(itemView);

            cb_type_incidence = (CheckBox) itemView.findViewById(R.id.cb_type_incidence);
            tv_tipo = (TextView) itemView.findViewById(R.id.tv_tipo);
            tv_tipo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // performClick toggles the checkbox and runs its click listener, so tapping
                    // the label behaves exactly like tapping the box.
                    cb_type_incidence.performClick();
                }
            });
            cb_type_incidence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled when onClick runs, so isChecked gives the
                    // new state.
                    if (cb_type_incidence.isChecked()) {
                        // Fades in from 0.2 alpha over 1000 ms on check; unchecking starts from
                        // 0.5 instead.
                        Animation animation = new AlphaAnimation(0.2f, 1.0f);
                        animation.setDuration(1000);
                        cb_type_incidence.setAnimation(animation);
                        cb_type_incidence.startAnimation(animation);
                        mListener.onDocumentTypeClicked(type, position);
                    } else {
                        Animation animation = new AlphaAnimation(0.5f, 1.0f);
                        animation.setDuration(1000);
                        cb_type_incidence.setAnimation(animation);
                        cb_type_incidence.startAnimation(animation);
                        // Null and -1 tell the listener the selection was cleared.
                        mListener.onDocumentTypeClicked(null, -1);
                    }

                }
            });
        }
    }
}
