/*
 * Binds the user's own suggestions as list rows showing state, an optional type label, date,
 * subject, reference code, a thumbnail and a timeline marker. For each row, onBindViewHolder reads
 * MyApplication.db for the request state, the child suggestions and the SuggestionsIncidentsType
 * setting. It then shows the thumbnail either through Picasso or by decoding a bitmap directly,
 * depending on type_file. A tap anywhere on the row sends the bound suggestion's id to the
 * MySuggestionsListener.
 */
package com.norrato.smartappcity.suggestions.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.listener.MySuggestionsListener;
import com.norrato.smartappcity.suggestions.models.RequestState;
import com.norrato.smartappcity.suggestions.models.Suggestion;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MySuggestionsAdapter extends RecyclerView.Adapter<MySuggestionsAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<Suggestion> suggestions;
    private MySuggestionsListener mListener;

    public MySuggestionsAdapter(Context context, int item, ArrayList<Suggestion> suggestions, MySuggestionsListener listener) {
        this.context = context;
        this.itemLayout = item;
        this.suggestions = suggestions;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Suggestion suggestion = suggestions.get(position);
        holder.suggestion = suggestion;
        holder.position = position;

        holder.tv_estado.setTypeface(MyApplication.font_regular);
        holder.tv_suggestion_type.setTypeface(MyApplication.font_regular);
        holder.tv_fecha.setTypeface(MyApplication.font_num_light);
        holder.tv_name.setTypeface(MyApplication.font_regular);
        holder.tv_cod_ref.setTypeface(MyApplication.font_num_light);

        String estado_suggestion = "";
        String ref = "";
        String color = "";
        // A found request state gives the label its upper-cased title and color. Otherwise, with
        // no state id or no matching row, the sent flag picks the sent or not-sent string, and
        // color stays empty so the default text color is restored below.
        if(!TextUtils.isEmpty(suggestion.request_state_id)){
            String request_state_id = suggestion.request_state_id;
            RequestState requestState = MyApplication.db.getRequestStateById(request_state_id);
            if(requestState!=null){
                estado_suggestion = requestState.title.toUpperCase();
                color = requestState.getColor();
            }else{
                if(suggestion.sent==1) estado_suggestion = context.getString(R.string.sended);
                else                   estado_suggestion = context.getString(R.string.not_sended);
            }
        }else{
            if(suggestion.sent==1) estado_suggestion = context.getString(R.string.sended);
            else                   estado_suggestion = context.getString(R.string.not_sended);
        }

        ArrayList<Suggestion> suggestionsChilds = MyApplication.db.getChildSuggestions(false, suggestion.id);
        // The timeline marker needs more than one child; with one child or a null list it is
        // INVISIBLE, which still keeps its space in the layout.
        if(suggestionsChilds!=null && suggestionsChilds.size()>1)   holder.iv_timeline.setVisibility(View.VISIBLE);
        else                                                        holder.iv_timeline.setVisibility(View.INVISIBLE);

        Setting settingSuggestionOrIncidence = MyApplication.db.getSettingByKeyName("SuggestionsIncidentsType");
        int suggestions_incidents = MyApplication.SETTING_SUGGESTIONS_OR_INCIDENT_DEFAULT;
        // Integer.parseInt throws if the stored setting value is not numeric.
        if(settingSuggestionOrIncidence!=null){ suggestions_incidents = Integer.parseInt(settingSuggestionOrIncidence.value); }
        // The type label shows only when the suggestion has a type other than -1 and the setting
        // equals 3. Type 2 maps to the incidence string and every other type to the suggestion
        // string. For example, type 1 with setting 3 shows the suggestion label, while any type
        // with setting 1 hides the label.
        if(suggestion.type!=-1 && suggestions_incidents == 3){
            holder.tv_suggestion_type.setVisibility(View.VISIBLE);
            String type;
            if(suggestion.type==2){ type = context.getString(R.string.suggestion_type_incidence); }
            else{                   type = context.getString(R.string.suggestion_type_suggestion); }
            holder.tv_suggestion_type.setText(type);
        }else{
            holder.tv_suggestion_type.setVisibility(View.GONE);
        }

        holder.tv_estado.setText(estado_suggestion);
        // A non-empty color is applied, otherwise the layout's default text color is restored.
        // parseColor throws on a malformed value.
        if(!TextUtils.isEmpty(color)){
            holder.tv_estado.setTextColor(Color.parseColor(color));
        }else{
            holder.tv_estado.setTextColor(holder.estadoDefaultColors);
        }
        holder.tv_fecha.setText(Methods.formatDateFicha(suggestion.date_suggestion));
        holder.tv_name.setText(suggestion.subject.toUpperCase(Locale.getDefault()));
        ref = suggestion.sent_code;
        // A missing code is shown as "-", so a null or empty sent_code gives the reference prefix
        // followed by "-".
        if(ref==null || ref.equalsIgnoreCase("")) ref = "-";

        ref = context.getString(R.string.suggestions_reference_code)+ref;
        holder.tv_cod_ref.setText(ref);

        int type_file = suggestion.type_file;
        String url_file = suggestion.url_file;
        // With type_file 1, an existing local path is decoded directly, and any other non-empty
        // value is loaded by Picasso with the no-files placeholder on error. An empty value shows
        // that placeholder at once. Types 3 and 2 get the audio and video placeholders, and any
        // other type gets the no-files placeholder.
        if(type_file==1){
            File f = new File(url_file);
            if(f.exists()){
                // Cancels any Picasso load still pending for this recycled ImageView, so it cannot
                // overwrite the decoded bitmap later.
                Picasso.with (context).cancelRequest(holder.iv_icon);
                Bitmap bitmap = MyApplication.decodeFile(url_file);
                holder.iv_icon.setImageBitmap(bitmap);
            }else{
                if(url_file!=null && !url_file.equalsIgnoreCase("")){
                    Log.e("URL FILE", ""+url_file);
                    Picasso.with (context).
                            load(url_file).
                            fit().centerCrop().
                            into(holder.iv_icon, new Callback() {
                                @Override public void onSuccess() { }
                                @Override public void onError() { holder.iv_icon.setImageResource(R.drawable.ph_no_files); }
                            });
                }else{
                    Picasso.with (context).load(R.drawable.ph_no_files).fit().centerCrop().into(holder.iv_icon);
                }
            }
        }else if(type_file==3){
            Picasso.with (context).load(R.drawable.ph_audio).fit().centerCrop().into(holder.iv_icon);
        }else if(type_file==2){
            Picasso.with (context).load(R.drawable.ph_video).fit().centerCrop().into(holder.iv_icon);
        }else{
            Picasso.with (context).load(R.drawable.ph_no_files).fit().centerCrop().into(holder.iv_icon);
        }
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_estado;
        private ColorStateList estadoDefaultColors;
        private TextView tv_suggestion_type;
        private TextView tv_fecha;
        private TextView tv_name;
        private TextView tv_cod_ref;
        private ImageView iv_icon;
        private ImageView iv_timeline;
        private Suggestion suggestion;
        int position;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_estado = (TextView) itemView.findViewById(R.id.tv_estado);
            // Captured before any bind changes the color, so it keeps the layout's original colors
            // to restore on recycled rows.
            estadoDefaultColors = tv_estado.getTextColors();
            tv_suggestion_type = (TextView) itemView.findViewById(R.id.tv_suggestion_type);
            tv_fecha = (TextView) itemView.findViewById(R.id.tv_fecha);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_cod_ref = (TextView) itemView.findViewById(R.id.tv_cod_ref);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            iv_timeline = (ImageView) itemView.findViewById(R.id.iv_timeline);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current suggestion at click time, so the id matches the
                    // row's latest bind.
                    mListener.clickSuggestion(suggestion.id);
                }
            });
        }
    }
}
