/*
 * Shows the user's scans, one per row, with the merchant name, a formatted date, the amount in
 * euros, the number of participation tickets and the points. onBindViewHolder fills the views the
 * ViewHolder cached from the scan at each position.
 */
package com.norrato.smartappcity.loyalty.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.models.LoyaltyScan;

import java.util.ArrayList;

/**
 * Adaptador del RecyclerView de escaneos
 */

public class LoyaltyScansAdapter extends RecyclerView.Adapter<LoyaltyScansAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    /**
     * The adapter keeps a reference to the caller's list, so it shows later changes once it is
     * notified of them.
     */
    private ArrayList<LoyaltyScan> scans;

    public LoyaltyScansAdapter(Context context, int itemLayout, ArrayList<LoyaltyScan> scans) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.scans = scans;
    }

    @Override
    public LoyaltyScansAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LoyaltyScansAdapter.ViewHolder holder, int i) {
        // The holder keeps the scan and its position along with its views.
        final LoyaltyScan scan = scans.get(i);
        holder.scan = scan;
        holder.position = i;

        //Seteo de las vistas
        holder.tv_nombre_comercio.setTypeface(MyApplication.font_regular);
        holder.tv_etiq_fecha.setTypeface(MyApplication.font_regular);
        holder.tv_fecha.setTypeface(MyApplication.font_num_light);
        holder.tv_etiq_importe.setTypeface(MyApplication.font_regular);
        holder.tv_importe_total.setTypeface(MyApplication.font_num_light);
        holder.tv_etiq_ticket.setTypeface(MyApplication.font_regular);
        holder.tv_tickets.setTypeface(MyApplication.font_num_light);
        holder.tv_etiq_puntos.setTypeface(MyApplication.font_regular);
        holder.tv_puntos.setTypeface(MyApplication.font_num_light);

        holder.tv_nombre_comercio.setText(scan.nombre_comercio);
        // The raw created value is formatted by Methods.formatDateFicha before it is shown.
        holder.tv_fecha.setText(Methods.formatDateFicha(scan.created));
        // The euro sign follows the amount with no space, for example "8.40€".
        holder.tv_importe_total.setText(scan.money + "€");
        // A scan counts as at most one ticket: "1" if it earned a participation, otherwise "0".
        holder.tv_tickets.setText(scan.participacion ? "1" : "0");
        holder.tv_puntos.setText(scan.points);


    }


    @Override
    public int getItemCount() {
        // The count follows the size of the scan list.
        return scans.size();
    }



    /**
     * Caches the row's views from the inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LoyaltyScan scan;
        int position;
        private TextView tv_nombre_comercio, tv_etiq_fecha, tv_fecha, tv_etiq_importe, tv_importe_total, tv_etiq_ticket, tv_tickets, tv_etiq_puntos, tv_puntos;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            tv_nombre_comercio = (TextView) itemView.findViewById(R.id.tv_nombre_comercio);
            tv_etiq_fecha = (TextView) itemView.findViewById(R.id.tv_etiq_fecha);
            tv_fecha = (TextView) itemView.findViewById(R.id.tv_fecha);
            tv_etiq_importe = (TextView) itemView.findViewById(R.id.tv_etiq_importe);
            tv_importe_total = (TextView) itemView.findViewById(R.id.tv_importe_total);
            tv_etiq_ticket = (TextView) itemView.findViewById(R.id.tv_etiq_ticket);
            tv_tickets = (TextView) itemView.findViewById(R.id.tv_tickets);
            tv_etiq_puntos = (TextView) itemView.findViewById(R.id.tv_etiq_puntos);
            tv_puntos = (TextView) itemView.findViewById(R.id.tv_puntos);

        }

        @Override
        public void onClick(View v) {
        }
    }
}
