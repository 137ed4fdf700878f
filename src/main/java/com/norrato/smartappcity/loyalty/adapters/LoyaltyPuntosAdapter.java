/*
 * Shows the user's per-promotion totals as rows, each with tickets, points, the promotion and
 * merchant names, the scan count and the amount in euros. onBindViewHolder fills the views the
 * ViewHolder cached and styles each row as active or finished. Tapping a row passes that listing's
 * id_promo to the listener given to the constructor.
 */
package com.norrato.smartappcity.loyalty.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.listener.LoyaltyPromosListener;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromoListado;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adaptador del RecyclerView de puntos por promoción
 */

public class LoyaltyPuntosAdapter extends RecyclerView.Adapter<LoyaltyPuntosAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<LoyaltyPromoListado> promos_listado;
    /**
     * Must not be null, because onClick calls it directly.
     */
    LoyaltyPromosListener mListener;

    public LoyaltyPuntosAdapter(Context context, int itemLayout, ArrayList<LoyaltyPromoListado> promos_listado, LoyaltyPromosListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.promos_listado = promos_listado;
        this.mListener = mListener;
    }

    @Override
    public LoyaltyPuntosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LoyaltyPuntosAdapter.ViewHolder holder, int i) {
        // The holder keeps the listing so that onClick reports the id of the row currently shown.
        final LoyaltyPromoListado listado = promos_listado.get(i);
        holder.listing = listado;
        holder.position = i;

        //Seteo de las vistas
        holder.tv_tickets.setTypeface(MyApplication.font_num_light);
        holder.tv_texto_tickets.setTypeface(MyApplication.font_num_light);
        holder.tv_puntos.setTypeface(MyApplication.font_num_light);
        holder.tv_texto_puntos.setTypeface(MyApplication.font_num_light);
        holder.tv_nombre_promo.setTypeface(MyApplication.font_num_regular);
        holder.tv_nombre_comercio.setTypeface(MyApplication.font_light);
        holder.tv_etiq_scans.setTypeface(MyApplication.font_light);
        holder.tv_num_scans.setTypeface(MyApplication.font_num_light);
        holder.tv_etiq_importe.setTypeface(MyApplication.font_light);
        holder.tv_importe_total.setTypeface(MyApplication.font_num_light);

        // These values are passed to setText as they are. The promotion name is upper-cased with
        // the device locale, so nombre_promo must not be null.
        holder.tv_tickets.setText(listado.tickets);
        holder.tv_puntos.setText(listado.puntos);
        holder.tv_nombre_promo.setText(listado.nombre_promo.toUpperCase(Locale.getDefault()));
        holder.tv_nombre_comercio.setText(listado.nombre_comercio);
        holder.tv_num_scans.setText(listado.num_scans);
        // The amount is shown with a space and a euro sign after it, for example "12.50 €".
        holder.tv_importe_total.setText(listado.importe + " €");

        // Both branches set the same four properties: the finished badge, both background colours
        // and the name colour. A recycled row therefore never keeps styling from the other state.
        if(listado.estaActiva){
            holder.iv_finalizada.setVisibility(View.GONE);
            holder.ll_tickets.setBackgroundResource(R.color.colorAccentDark);
            holder.ll_puntos.setBackgroundResource(R.color.colorAccent);
            holder.tv_nombre_promo.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }else{
            holder.iv_finalizada.setVisibility(View.VISIBLE);
            holder.ll_tickets.setBackgroundResource(R.color.gris_claro);
            holder.ll_puntos.setBackgroundResource(R.color.gris_button);
            holder.tv_nombre_promo.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
        }



    }


    @Override
    public int getItemCount() {
        // The count follows the size of the list passed to the constructor.
        return promos_listado.size();
    }



    /**
     * Caches the row's views. The whole row is the tap target and sends the listing's promotion
     * id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LoyaltyPromoListado listing;
        int position;
        private LinearLayout ll_container, ll_tickets, ll_puntos;
        private ImageView iv_finalizada;
        private TextView tv_tickets, tv_texto_tickets, tv_puntos, tv_texto_puntos, tv_nombre_promo, tv_nombre_comercio, tv_etiq_scans, tv_num_scans, tv_etiq_importe, tv_importe_total;

        public ViewHolder(View itemView) {
            super(itemView);
            // Registers this holder as the row's click handler, so taps reach onClick below.
            itemView.setOnClickListener(this);

            ll_container = (LinearLayout) itemView.findViewById(R.id.ll_container);
            ll_tickets = (LinearLayout) itemView.findViewById(R.id.ll_tickets);
            ll_puntos = (LinearLayout) itemView.findViewById(R.id.ll_puntos);
            iv_finalizada = (ImageView) itemView.findViewById(R.id.iv_finalizada);
            tv_tickets = (TextView) itemView.findViewById(R.id.tv_tickets);
            tv_texto_tickets = (TextView) itemView.findViewById(R.id.tv_texto_tickets);
            tv_puntos = (TextView) itemView.findViewById(R.id.tv_puntos);
            tv_texto_puntos = (TextView) itemView.findViewById(R.id.tv_texto_puntos);
            tv_nombre_promo = (TextView) itemView.findViewById(R.id.tv_nombre_promo);
            tv_nombre_comercio = (TextView) itemView.findViewById(R.id.tv_nombre_comercio);
            tv_etiq_scans = (TextView) itemView.findViewById(R.id.tv_etiq_scans);
            tv_num_scans = (TextView) itemView.findViewById(R.id.tv_num_scans);
            tv_etiq_importe = (TextView) itemView.findViewById(R.id.tv_etiq_importe);
            tv_importe_total = (TextView) itemView.findViewById(R.id.tv_importe_total);

        }

        @Override
        public void onClick(View v) {
            // Uses id_promo from the listing most recently bound to this holder.
            mListener.clickPromo(listing.id_promo);
        }
    }
}
