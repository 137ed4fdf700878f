/*
 * Binds the child suggestions of one suggestion as a vertical timeline of rows, each showing the
 * date plus state, the subject, the text, and optional file and location buttons. onBindViewHolder
 * looks up the suggestion's request state in MyApplication.db to tint a status dot and label the
 * date. It also sizes the dot and shows or hides the connector views based on the row's position
 * in the list. Each ViewHolder keeps the currently bound Suggestion, so its file and location
 * click handlers report that item to the DetailChildSuggestionListener.
 */
package com.norrato.smartappcity.suggestions.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.listener.DetailChildSuggestionListener;
import com.norrato.smartappcity.suggestions.models.RequestState;
import com.norrato.smartappcity.suggestions.models.Suggestion;

import java.util.ArrayList;

public class DetailChildSuggestionsAdapter extends RecyclerView.Adapter<DetailChildSuggestionsAdapter.ViewHolder> {

    private Context context;
    /**
     * Layout resource inflated for every row; it must contain every id the ViewHolder looks up.
     */
    private int itemLayout;
    /**
     * Held by reference as passed in, so changes to the caller's list appear only after the
     * adapter is notified.
     */
    private ArrayList<Suggestion> suggestions;
    private DetailChildSuggestionListener mListener;

    public DetailChildSuggestionsAdapter(Context context, int item, ArrayList<Suggestion> suggestions, DetailChildSuggestionListener listener) {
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
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Suggestion suggestion = suggestions.get(position);
        // Rebinding replaces the holder's item, so click handlers created once in the constructor
        // act on whichever suggestion is shown now.
        holder.suggestion = suggestion;
        holder.position = position;
        RequestState requestState = null;
        String request_state_id = suggestion.request_state_id;
        // With no state id there is no lookup; requestState stays null, so later steps use the
        // untinted dot and add no state suffix to the date.
        if(request_state_id!=null)
            requestState = MyApplication.db.getRequestStateById(request_state_id);

        // The first and last rows get a 10dp dot and middle rows get 8dp. The connector views are
        // hidden only on the last row, so a single-item list (position 0 is also last) shows none.
        // At density 2.0, 10dp gives (int)20.0 = 20 px and 8dp gives 16 px; at density 1.5 they
        // give 15 px and 12 px.
        if(position==0){
            if(holder.position==suggestions.size()-1){
                holder.v_fin_sugerencia.setVisibility(View.GONE);
                holder.v_fin.setVisibility(View.GONE);
            }else{
                holder.v_fin_sugerencia.setVisibility(View.VISIBLE);
                holder.v_fin.setVisibility(View.VISIBLE);
            }

            //HACEMOS UNOS DOTS MAS GRANDES PARA EL ZERO
            int dpValue = 10; // margin in dips
            float d = context.getResources().getDisplayMetrics().density;
            int margin = (int)(dpValue * d);
            // Width and height are written on every bind because a recycled holder keeps the size
            // set for its previous position.
            holder.v_circulo_estado.getLayoutParams().width = margin;
            holder.v_circulo_estado.getLayoutParams().height = margin;

        }else{
            if(holder.position==suggestions.size()-1){

                int dpValue = 10; // margin in dips
                float d = context.getResources().getDisplayMetrics().density;
                int margin = (int)(dpValue * d);
                holder.v_circulo_estado.getLayoutParams().width = margin;
                holder.v_circulo_estado.getLayoutParams().height = margin;

                holder.v_fin_sugerencia.setVisibility(View.GONE);
                holder.v_fin.setVisibility(View.GONE);
            }else{

                int dpValue = 8; // margin in dips
                float d = context.getResources().getDisplayMetrics().density;
                int margin = (int)(dpValue * d);
                holder.v_circulo_estado.getLayoutParams().width = margin;
                holder.v_circulo_estado.getLayoutParams().height = margin;

                holder.v_fin_sugerencia.setVisibility(View.VISIBLE);
                holder.v_fin.setVisibility(View.VISIBLE);
            }
        }

        // Both branches set the same drawable, and a color filter is added only when the state has
        // a color. Color.parseColor throws on a malformed value.
        if(requestState !=null){
            String color = requestState.getColor();

            holder.v_circulo_estado.setBackgroundResource(R.drawable.circulo_naranja_av);
            if(color!=null){
                holder.v_circulo_estado.getBackground().setColorFilter( Color.parseColor( color ), PorterDuff.Mode.SRC_ATOP);
            }

        }else{
            holder.v_circulo_estado.setBackgroundResource(R.drawable.circulo_naranja_av);
        }

        holder.tv_fecha_sugerencia.setTypeface(MyApplication.font_num_regular);
        holder.tv_titulo_sugerencia.setTypeface(MyApplication.font_regular);
        holder.tv_descripcion_sugerencia.setTypeface(MyApplication.font_light);

        String title = "";
        if(requestState!=null){
            // The suffix is appended after the formatted date, so a state titled "open" gives a
            // line ending in " (OPEN)"; upper-casing uses the default locale.
            title = " (" + requestState.title.toUpperCase() + ")";
        }

        holder.tv_fecha_sugerencia.setText(Methods.formatFechaEventSchedule(context, suggestion.date_suggestion) + title);
        holder.tv_titulo_sugerencia.setText(suggestion.subject);
        holder.tv_descripcion_sugerencia.setText(suggestion.text);


        String url_file = suggestion.url_file;
        String latitude = suggestion.latitude;
        String longitude = suggestion.longitude;


        // The file button appears only for a non-null, non-empty url_file.
        if(url_file!=null && !url_file.equalsIgnoreCase("")){
            holder.rl_file.setVisibility(View.VISIBLE);
        }else{
            holder.rl_file.setVisibility(View.GONE);
        }

        // Location button visibility follows Methods.validateLocation, and the click handler
        // repeats the same check before calling the listener.
        if(Methods.validateLocation(latitude, longitude)){
            holder.rl_location.setVisibility(View.VISIBLE);
        }else{
            holder.rl_location.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_fecha_sugerencia;
        private TextView tv_titulo_sugerencia;
        private TextView tv_descripcion_sugerencia;
        private RelativeLayout rl_location;
        private RelativeLayout rl_file;
        private View v_circulo_estado;
        private View v_fin_sugerencia;
        private View v_fin;
        private Suggestion suggestion;
        int position;


        public ViewHolder(View itemView) {
            super(itemView);
            tv_fecha_sugerencia = (TextView) itemView.findViewById(R.id.tv_fecha_sugerencia);
            tv_titulo_sugerencia = (TextView) itemView.findViewById(R.id.tv_titulo_sugerencia);
            tv_descripcion_sugerencia = (TextView) itemView.findViewById(R.id.tv_descripcion_sugerencia);
            rl_location = (RelativeLayout) itemView.findViewById(R.id.rl_location);
            rl_file = (RelativeLayout) itemView.findViewById(R.id.rl_file);
            v_circulo_estado = itemView.findViewById(R.id.v_circulo_estado);
            v_fin_sugerencia = itemView.findViewById(R.id.v_fin_sugerencia);
            v_fin = itemView.findViewById(R.id.v_fin);

            // Installed once per holder; the handlers read the suggestion field at click time, so
            // they follow the holder across recycling.
            rl_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Methods.validateLocation(suggestion.latitude, suggestion.longitude)){
                        // Only the suggestion id is passed, not its coordinates.
                        mListener.clickLocation(suggestion.id);
                    }
                }
            });

            rl_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes url_file exactly as stored on the suggestion.
                    mListener.clickFile(suggestion.url_file);
                }
            });
        }
    }
}
