/*
 * Shows a list of prizes, one row each, with the prize name, the promotion name, an HTML
 * description, a progress bar counted in participations or in points, and a square image sized
 * from the screen width. onCreateViewHolder inflates the layout passed to the constructor, and the
 * ViewHolder looks up that layout's views once. onBindViewHolder then fills those views from the
 * prize at each position. The adapter keeps a reference to the caller's list, so its count and
 * rows follow any later change to that list once the RecyclerView is told to refresh.
 */
package com.norrato.smartappcity.loyalty.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.models.LoyaltyPrize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adaptador del RecyclerView de premios
 */

public class LoyaltyPremiosAdapter extends RecyclerView.Adapter<LoyaltyPremiosAdapter.ViewHolder> {

    /**
     * Used for string resources, display metrics and Picasso loads.
     */
    private Context context;
    ArrayList<LoyaltyPrize> premios;
    private int itemLayout;
    private String user_token;


    /**
     * itemLayout must contain every view id the ViewHolder looks up, or the bind step fails when
     * it reaches the missing view.
     */
    public LoyaltyPremiosAdapter(Context context, int itemLayout, ArrayList<LoyaltyPrize> premios, String user_token) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.premios = premios;
        this.user_token = user_token;
    }

    @Override
    public LoyaltyPremiosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LoyaltyPremiosAdapter.ViewHolder holder, int i) {
        // The holder keeps the prize and its position so they stay tied to the row that is showing
        // them.
        final LoyaltyPrize premio = premios.get(i);
        holder.prize = premio;
        holder.position = i;

        //Seteo de las vistas
        holder.tv_name_prize.setTypeface(MyApplication.font_regular);
        holder.tv_name_promo.setTypeface(MyApplication.font_regular);
        holder.tv_desc_prize.setTypeface(MyApplication.font_light);
        holder.tv_puntos_necesarios.setTypeface(MyApplication.font_num_light);
        holder.tv_progress.setTypeface(MyApplication.font_num_light);

        holder.tv_name_prize.setText(premio.name);
        holder.tv_name_promo.setText(premio.name_promo);
        // Methods.fromHtml turns the description markup into styled text, and LinkMovementMethod
        // makes the links inside it respond to taps.
        holder.tv_desc_prize.setText(Methods.fromHtml(premio.description));
        holder.tv_desc_prize.setMovementMethod(LinkMovementMethod.getInstance());


            //La progressbar depende de si el premio requiere participaciones o puntos
        int participaciones = premio.participations;
        // points arrives as text and must hold a plain integer; parseInt throws
        // NumberFormatException otherwise, even for prizes whose bar is counted in participations.
        int puntos = Integer.parseInt(premio.points);
        int progreso = premio.progreso;
        // A positive participation count takes priority: participations 5 gives max 5, while
        // participations 0 with points "200" gives max 200. The max is set before the progress is
        // set so the new progress is checked against this prize's limit and not the limit of the
        // row's previous prize.
        holder.pb_progress.setMax((participaciones > 0) ? participaciones : puntos);
            //Textos de requisitos minimos (tickets necesarios o puntos necesarios)
        if (participaciones > 0) {
            // The requirement label is a string resource with the count appended, and the progress
            // text shows the promotion's current count over the bar's max, for example "3 / 5".
            holder.tv_puntos_necesarios.setText(context.getString(R.string.loyalty_prizes_neccessary_tickets) + participaciones);
            holder.tv_progress.setText(premio.participaciones_promo + " / " + holder.pb_progress.getMax());
        } else {
            // Used when the prize needs no participations, so the counts shown come from points.
            holder.tv_puntos_necesarios.setText(context.getString(R.string.loyalty_prizes_neccessary_points) + puntos);
            holder.tv_progress.setText(premio.puntos_promo + " / " + holder.pb_progress.getMax());
        }
            //Progreso actual de la barra
        holder.pb_progress.setProgress(progreso);
            //imagen
        String url_imagen = premio.url_image;

        // The row is split into thirds: on a 1080 px wide screen the image is 360 x 360 px and the
        // data column is 720 px wide. Integer division can leave up to 2 px unused, for example
        // 1081 gives 360 and 720.
        int ancho_pantalla = context.getResources().getDisplayMetrics().widthPixels;
        int alto_imagen = ancho_pantalla/3;
        holder.ll_datos.getLayoutParams().width = alto_imagen*2;
        holder.iv_imagen_premio.getLayoutParams().width = alto_imagen;
        holder.iv_imagen_premio.getLayoutParams().height = alto_imagen;

        // A null or empty URL goes straight to the placeholder. Any other URL is loaded with fit
        // and centerCrop, and the placeholder is loaded only if that load fails.
        if(url_imagen != null && !url_imagen.equalsIgnoreCase("")){
            Picasso.with(context).load(url_imagen).fit().centerCrop().into(holder.iv_imagen_premio, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {}
                @Override
                public void onError() {
                    Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(holder.iv_imagen_premio);
                }
            });
        }
        else {
            Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(holder.iv_imagen_premio);
        }

    }


    @Override
    public int getItemCount() {
        // The count follows the shared list's size at the moment it is asked.
        return premios.size();
    }



    /**
     * Holds the row's views so that binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LoyaltyPrize prize;
        int position;
        private ImageView iv_imagen_premio;
        private TextView tv_name_prize, tv_name_promo, tv_desc_prize, tv_progress, tv_puntos_necesarios;
        private LinearLayout ll_datos;
        private ProgressBar pb_progress;

        public ViewHolder(View itemView) {
            super(itemView);

            // Each lookup gives null if itemLayout lacks that id.
            iv_imagen_premio = (ImageView) itemView.findViewById(R.id.iv_imagen_premio);
            tv_name_prize = (TextView) itemView.findViewById(R.id.tv_name_prize);
            tv_name_promo = (TextView) itemView.findViewById(R.id.tv_name_promo);
            tv_desc_prize = (TextView) itemView.findViewById(R.id.tv_desc_prize);
            tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
            tv_puntos_necesarios = (TextView) itemView.findViewById(R.id.tv_puntos_necesarios);
            ll_datos = (LinearLayout) itemView.findViewById(R.id.ll_datos);
            pb_progress = (ProgressBar) itemView.findViewById(R.id.pb_progress);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
