/*
 * Lists a parking's rates, one row per ParkingTarifa, showing its name and then its price followed
 * by the euro sign, both in the light numeric font. The adapter reads the list it was given each
 * time it counts or binds. The holder keeps the two text views, plus the item and position from
 * the last bind.
 */
package com.norrato.smartappcity.parkings.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.parkings.models.ParkingTarifa;

import java.util.ArrayList;

public class TarifasAdapter extends RecyclerView.Adapter<TarifasAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<ParkingTarifa> parkingTarifas;

    public TarifasAdapter(Context context, int itemLayout, ArrayList<ParkingTarifa> parkingTarifas) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.parkingTarifas = parkingTarifas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The position indexes the list directly, so the list must not shrink without notifying
        // the adapter.
        ParkingTarifa parkingTarifa = parkingTarifas.get(position);
        holder.parkingTarifa = parkingTarifa;
        holder.position = position;
        holder.tv_name_tarifa.setTypeface(MyApplication.font_num_light);
        holder.tv_name_tarifa.setText(parkingTarifa.name);
        holder.tv_prize_tarifa.setTypeface(MyApplication.font_num_light);
        // The price's string form is joined to " €" with no rounding or formatting here, so a
        // stored "2.50" shows as "2.50 €".
        holder.tv_prize_tarifa.setText(parkingTarifa.price+" €");

    }

    @Override
    public int getItemCount() {
        return parkingTarifas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        int position;
        private ParkingTarifa parkingTarifa;

        TextView tv_name_tarifa;
        TextView tv_prize_tarifa;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name_tarifa = (TextView) itemView.findViewById(R.id.tv_name_tarifa);
            tv_prize_tarifa = (TextView) itemView.findViewById(R.id.tv_prize_tarifa);
        }
    }

}
