/*
 * Shows a parking's services as a list of single-line text rows, one per ParkingService. Each name
 * is written with its first letter upper-cased, in the light numeric font. The holder caches only
 * the text view, and the item and position it stores are set on each bind.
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
import com.norrato.smartappcity.parkings.models.ParkingService;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<ParkingService> parkingServices;

    public ServicesAdapter(Context context, int itemLayout, ArrayList<ParkingService> parkingServices) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.parkingServices = parkingServices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout id given at construction without attaching it, because the
        // RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        ParkingService parkingService = parkingServices.get(position);
        holder.parkingService = parkingService;
        holder.position = position;
        holder.tv_service.setTypeface(MyApplication.font_num_light);
        // capitalize changes only the first character, so "lavado" becomes "Lavado". A null name
        // stays null and an empty one stays empty.
        holder.tv_service.setText(StringUtils.capitalize(parkingService.name));


    }

    @Override
    public int getItemCount() {
        return parkingServices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        int position;
        private ParkingService parkingService;

        TextView tv_service;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_service = (TextView) itemView.findViewById(R.id.tv_service);
        }
    }

}
