/*
 * Lists thematics as rows with a label and a checkbox, showing the row whose index equals
 * position_selected as checked. Tapping the label forwards to the checkbox. The checkbox handler
 * plays a fade-in blink and reports the choice to the SuggestionTypeListener: the thematic's id,
 * title and row index when checked, or empty strings and -1 when unchecked.
 */
package com.norrato.smartappcity.suggestions.adapter;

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
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.listener.SuggestionTypeListener;

import java.util.ArrayList;
import java.util.Locale;

public class SuggestionTypeAdapter extends RecyclerView.Adapter<SuggestionTypeAdapter.ViewHolder> {


    private Context context;
    private int itemLayout;
    private ArrayList<Thematic> thematics;
    private SuggestionTypeListener mListener;
    /**
     * Set only in the constructor. Taps reach the listener but do not change this value, so the
     * checked state on rebind always comes from it.
     */
    int position_selected;
    Dialog dialog;


   public SuggestionTypeAdapter(Context context, int item, ArrayList<Thematic> thematics, SuggestionTypeListener mListener, int position_selected, Dialog dialog) {
        this.context = context;
        this.itemLayout = item;
        this.thematics = thematics;
        this.mListener = mListener;
        this.position_selected = position_selected;
        this.dialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Thematic thematic = thematics.get(position);
        holder.thematic = thematic;
        holder.position = position;

        holder.tv_tipo.setTypeface(MyApplication.font_light);
        holder.tv_tipo.setText(thematic.title.toUpperCase(Locale.getDefault()));

        holder.cb_type_incidence.setButtonDrawable(R.drawable.checkbox_button);
        // Set on every bind because a recycled checkbox keeps the state of its previous row.
        holder.cb_type_incidence.setChecked(position_selected==position);
    }

    @Override
    public int getItemCount() {
        return thematics.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox cb_type_incidence;
        private TextView tv_tipo;
        private Thematic thematic;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            cb_type_incidence = (CheckBox) itemView.findViewById(R.id.cb_type_incidence);
            tv_tipo = (TextView) itemView.findViewById(R.id.tv_tipo);

            tv_tipo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick toggles the checkbox and then runs its click listener, so a
                    // label tap behaves like a checkbox tap.
                    cb_type_incidence.performClick();
                }
            });

            cb_type_incidence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked already reflects the new state, since the toggle happens before
                    // this listener runs.
                    if(cb_type_incidence.isChecked()){

                        // Checking fades alpha from 0.2 to 1.0 over 1000 ms, while unchecking
                        // starts from 0.5 for a lighter blink.
                        Animation anim = new AlphaAnimation(0.2f, 1.0f);
                        anim.setDuration(1000); //You can manage the time of the blink with this parameter
                        cb_type_incidence.setAnimation(anim);
                        cb_type_incidence.startAnimation(anim);
                        // position here is the holder's field, set at bind time, so it names the
                        // row currently shown.
                        mListener.clickSuggestionType(thematic.id, thematic.title, position);

                    }else{

                        Animation anim = new AlphaAnimation(0.5f, 1.0f);
                        anim.setDuration(1000); //You can manage the time of the blink with this parameter
                        cb_type_incidence.setAnimation(anim);
                        cb_type_incidence.startAnimation(anim);
                        mListener.clickSuggestionType("", "", -1);

                    }
                }
            });
        }
    }
}
