/*
 * Fills each parking row with the name, address, type label, occupancy, distance and space counts.
 * It also sets the favourite, phone and map icons, whose look depends on the parking's data and on
 * a favourite lookup in the database for each row. Taps on the data area or on an icon go from the
 * ViewHolder to the ClickParkingListener given at construction, which carries out the actions.
 * Because holders are recycled, each icon's and count's visibility is set on both branches of its
 * check, so a previous parking's state does not leak into the row.
 */
package com.norrato.smartappcity.parkings.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.parkings.listener.ClickParkingListener;
import com.norrato.smartappcity.parkings.models.Parking;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ParkingsAdapter  extends RecyclerView.Adapter<ParkingsAdapter.ViewHolder> {

    /**
     * Receives every row tap routed by ViewHolder.onClick.
     */
    private ClickParkingListener mListener;
    private Context context;
    private int itemLayout;
    private ArrayList<Parking> parkings;

    public ParkingsAdapter(Context context, int itemLayout, ArrayList<Parking> parkings, ClickParkingListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.parkings = parkings;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Parking parking = parkings.get(position);
        holder.parking = parking;
        holder.position = position;
        holder.tv_etiq_tipo.setTypeface(MyApplication.font_regular);
        holder.tv_ocupacion.setTypeface(MyApplication.font_regular);
        holder.tv_parking_name.setTypeface(MyApplication.font_regular);
        holder.tv_parking_address.setTypeface(MyApplication.font_num_light);
        holder.tv_distance.setTypeface(MyApplication.font_num_light);
        holder.tv_etiq_plazas.setTypeface(MyApplication.font_regular);
        holder.tv_num_plazas.setTypeface(MyApplication.font_num_light);
        holder.tv_plazas_minus.setTypeface(MyApplication.font_num_light);
        holder.tv_distance.setTypeface(MyApplication.font_num_regular);

        String id = parking.id;
        // Queries the database on every bind, using the id with the "Parking" kind. A favourite
        // shows the plain star; otherwise the outline icon is tinted with highlightIcon.
        boolean favorito = DatabaseHelper.getHelper(context).existeFavorite(id, "Parking");
        if (favorito) {
            holder.iv_add_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
            holder.iv_add_favorite.clearColorFilter();
        }else{
            holder.iv_add_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.i_favorito));
            holder.iv_add_favorite.setColorFilter(context.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
        }

        // The phone icon is shown and enabled only for a non-null, non-empty number. Otherwise it
        // is hidden and disabled, so a recycled row cannot fire a call.
        if (parking.phone != null && !parking.phone.equalsIgnoreCase("")){
            holder.iv_phone.setVisibility(View.VISIBLE);
            holder.iv_phone.setColorFilter(context.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
            holder.iv_phone.setClickable(true);
            holder.iv_phone.setEnabled(true);
        }else{
            holder.iv_phone.setVisibility(View.GONE);
            holder.iv_phone.setClickable(false);
            holder.iv_phone.setEnabled(false);
            holder.iv_phone.setColorFilter(context.getResources().getColor(R.color.gris_claro), PorterDuff.Mode.SRC_ATOP);
        }

        String latitude = parking.latitude;
        String longitude = parking.longitude;

        // The map icon needs both coordinates present; a missing latitude or longitude hides and
        // disables it.
        if (latitude != null && !latitude.equalsIgnoreCase("") && longitude != null && !longitude.equalsIgnoreCase("")){
            holder.iv_location.setVisibility(View.VISIBLE);
            holder.iv_location.setColorFilter(context.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
            holder.iv_location.setClickable(true);
            holder.iv_location.setEnabled(true);
        }else{
            holder.iv_location.setVisibility(View.GONE);
            holder.iv_location.setClickable(false);
            holder.iv_location.setEnabled(false);
            holder.iv_location.setColorFilter(context.getResources().getColor(R.color.gris_claro), PorterDuff.Mode.SRC_ATOP);
        }


        // parking_type_name must not be null, or toUpperCase throws during the bind.
        holder.tv_etiq_tipo.setText(parking.parking_type_name.toUpperCase(Locale.getDefault()));

        int availability = parking.availability;
        // A value of 0 hides the label, but INVISIBLE keeps its space in the layout. Any other
        // value indexes MyApplication.availability_parking, so it must be a valid index of that
        // array.
        if (availability == 0){
            holder.tv_ocupacion.setVisibility(View.INVISIBLE);
        }else{
            holder.tv_ocupacion.setVisibility(View.VISIBLE);
            holder.tv_ocupacion.setText(context.getString(MyApplication.availability_parking[availability]));

            // Only 1, 2 and 3 set a colour (green, orange, primary). Any other non-zero value
            // keeps whatever colour the recycled view last had.
            switch (availability){
                case 1:
                    holder.tv_ocupacion.setTextColor(context.getResources().getColor(R.color.green));
                    break;
                case 2:
                    holder.tv_ocupacion.setTextColor(context.getResources().getColor(R.color.orange));
                    break;
                case 3:
                    holder.tv_ocupacion.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
                    break;
            }

        }

        // capitalize upper-cases only the first character, and passes a null name or address
        // through as null.
        holder.tv_parking_name.setText(StringUtils.capitalize(parking.name));
        holder.tv_parking_address.setText(StringUtils.capitalize(parking.address));
        // Distance is shown only once a last known location exists. The pattern "###0.00" always
        // gives two decimals, so 1.5 becomes "1.50" and 1234.567 becomes "1234.57", followed by
        // the kms string.
        if (MyApplication.mLastLocation != null) {
            holder.tv_distance.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("###0.00");
            holder.tv_distance.setText(""+df.format(holder.parking.distance)+context.getString(R.string.kms));
        }else{
            holder.tv_distance.setVisibility(View.GONE);
        }

        int spaces = parking.spaces;
        // Zero spaces shows " - " instead of "0".
        if (spaces == 0){
            holder.tv_num_plazas.setVisibility(View.VISIBLE);
            holder.tv_num_plazas.setText(" - ");
        }else{
            holder.tv_num_plazas.setVisibility(View.VISIBLE);
            holder.tv_num_plazas.setText(""+parking.spaces);
        }

        int disabled_spaces = parking.disabled_spaces;
        // A zero count of disabled spaces hides that figure.
        if (disabled_spaces == 0){
            holder.tv_plazas_minus.setVisibility(View.GONE);
        }else{
            holder.tv_plazas_minus.setVisibility(View.VISIBLE);
            holder.tv_plazas_minus.setText(""+parking.disabled_spaces);
        }

        // When both counts are zero the whole block is hidden, which overrides the " - " set
        // above.
        if (spaces == 0 && disabled_spaces == 0)
            holder.ll_container_plazas.setVisibility(View.GONE);
        else
            holder.ll_container_plazas.setVisibility(View.VISIBLE);


    }

    @Override
    public int getItemCount() {
        return parkings.size();
    }

    /**
     * Registers itself as the click handler for the data area and the three icons, then dispatches
     * on the tapped view's id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**
         * The position from the last bind, handed to addFavorite. It is only refreshed by a
         * rebind.
         */
        int position;
        private Parking parking;

        LinearLayout ll_plazas_minus;
        LinearLayout ll_container_plazas;
        LinearLayout ll_plazas;
        LinearLayout ll_data;
        TextView tv_etiq_tipo;
        TextView tv_ocupacion;
        TextView tv_parking_name;
        TextView tv_parking_address;
        TextView tv_distance;
        TextView tv_etiq_plazas;
        TextView tv_num_plazas;
        TextView tv_plazas_minus;
        ImageView iv_add_favorite;
        ImageView iv_phone;
        ImageView iv_location;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_container_plazas = (LinearLayout) itemView.findViewById(R.id.ll_container_plazas);
            ll_plazas = (LinearLayout) itemView.findViewById(R.id.ll_plazas);
            ll_data = (LinearLayout) itemView.findViewById(R.id.ll_data);
            ll_plazas_minus = (LinearLayout) itemView.findViewById(R.id.ll_plazas_minus);
            tv_etiq_tipo = (TextView) itemView.findViewById(R.id.tv_etiq_tipo);
            tv_ocupacion = (TextView) itemView.findViewById(R.id.tv_ocupacion);
            tv_parking_name = (TextView) itemView.findViewById(R.id.tv_parking_name);
            tv_parking_address = (TextView) itemView.findViewById(R.id.tv_parking_address);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            tv_etiq_plazas = (TextView) itemView.findViewById(R.id.tv_etiq_plazas);
            tv_num_plazas = (TextView) itemView.findViewById(R.id.tv_num_plazas);
            tv_plazas_minus = (TextView) itemView.findViewById(R.id.tv_plazas_minus);
            iv_add_favorite = (ImageView) itemView.findViewById(R.id.iv_add_favorite);
            iv_phone = (ImageView) itemView.findViewById(R.id.iv_phone);
            iv_location = (ImageView) itemView.findViewById(R.id.iv_location);
            ll_data.setOnClickListener(this);
            iv_add_favorite.setOnClickListener(this);
            iv_phone.setOnClickListener(this);
            iv_location.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_add_favorite:
                    // Passes this holder along with the id and position.
                    mListener.addFavorite(parking.id,position,this);
                    break;
                case R.id.iv_phone:
                    // Records a Parking_call statistic keyed by item_id before handing the number
                    // to the listener.
                    Bundle params = new Bundle();
                    params.putString("item_id", parking.id);
                    Methods.sendStatistics("Parking_call",params);
                    mListener.callParking(parking.phone);
                    break;
                case R.id.iv_location:
                    // Coordinates are checked again at tap time, and an invalid pair ignores the
                    // tap.
                    if (Methods.validateLocation(parking.latitude,parking.longitude))
                        mListener.showLocation(parking.id);
                    break;
                case R.id.ll_data:
                    // Only a has_detail value of exactly 1 opens the detail; any other value
                    // ignores the tap.
                    if (parking.has_detail == 1)
                        mListener.clickParking(parking.id);
                    break;
            }
        }
    }

}
