/*
 * Shows gas stations from an array as RecyclerView rows and forwards row taps to a
 * ClickGasStationListener. Each bind fills in the name, address and schedule, and asks
 * DatabaseHelper whether the station is a favourite and for its fuel prices. The prices go into a
 * nested three-column grid that uses GasPricesAdapter wrapped in fade and scale animations.
 * Distance shows only when a last location is known and the list is not in cheaper mode. The
 * ViewHolder keeps the bound station and index, so its click handler can report the station id,
 * and for favourites also itself and the position.
 */
package com.norrato.smartappcity.gas_stations.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.gas_stations.listener.ClickGasStationListener;
import com.norrato.smartappcity.gas_stations.models.GasStation;
import com.norrato.smartappcity.gas_stations.models.GasType;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.apache.commons.lang3.StringUtils;

public class GasStationsAdapter extends RecyclerView.Adapter<GasStationsAdapter.ViewHolder> {

    private int itemLayout;
    private Context context;
    private GasStation[] gas_stations;
    private ClickGasStationListener mListenerClick;
    /**
     * When true, rows hide the distance even if a location is available.
     */
    private boolean cheaper;


    // Constructor
    public GasStationsAdapter (Context context, int itemLayout, GasStation[] gas_stations, ClickGasStationListener listenerClick, boolean cheaper) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.gas_stations = gas_stations;
        this.mListenerClick = listenerClick;
        this.cheaper = cheaper;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Este metodo "bindea" o prepara la vista para emplear los detalles en el item correspondiente del RecyclerView

        GasStation gasStation = gas_stations[i];

        // Cargamos el objeto en el ViewHolder
        viewHolder.gasStation = gasStation;
        // Cargamos la posicion en el ViewHolder
        viewHolder.position = i;


        viewHolder.tv_etiq_gas_station.setTypeface(MyApplication.font_regular);
        viewHolder.tv_name.setTypeface(MyApplication.font_regular);
        viewHolder.tv_address.setTypeface(MyApplication.font_num_light);
        viewHolder.tv_distance.setTypeface(MyApplication.font_num_regular);
        viewHolder.tv_schedule.setTypeface(MyApplication.font_num_light);

        viewHolder.tv_name.setText(gasStation.name);
        // The address is lowercased and then only its first letter is upper-cased, so "CALLE MAYOR
        // 5" becomes "Calle mayor 5".
        viewHolder.tv_address.setText(StringUtils.capitalize(gasStation.address.toLowerCase(Locale.getDefault())));
        viewHolder.tv_schedule.setText(gasStation.schedule);


        viewHolder.rv_gas_types.setHasFixedSize(true);

        // Each bind builds a fresh three-column grid manager for the nested list of fuel prices.
        GridLayoutManager glm = new GridLayoutManager(context, 3);
        viewHolder.rv_gas_types.setLayoutManager(glm);

        String id_gasStation = gas_stations[i].id;

        // Each bind runs two DatabaseHelper lookups for this station: the favourite check and the
        // fuel price list.
        DatabaseHelper db_helper = DatabaseHelper.getHelper(context);
        boolean existeFavorito = db_helper.existeFavorite(id_gasStation, "GasStations");
        // Both branches set the icon and the tint because recycled holders keep the previous row's
        // state. Clearing the filter stops a favourite star from keeping the highlight tint of an
        // earlier non-favourite row.
        if (existeFavorito){
            viewHolder.iv_add_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.star));
            viewHolder.iv_add_favorite.clearColorFilter();
        }else{
            viewHolder.iv_add_favorite.setImageDrawable(context.getResources().getDrawable(R.drawable.i_favorito));
            viewHolder.iv_add_favorite.setColorFilter(context.getResources().getColor(R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
        }


        // The money icon is hidden for every row, whatever the station.
        viewHolder.iv_money.setVisibility(View.GONE);

        ArrayList<GasType> gasTypes = db_helper.getGasTypesPriceFromGasStation(gasStation.id);
        // With no prices the nested adapter is set to null, so a recycled row does not keep
        // showing another station's fuel list.
        if(gasTypes.size() > 0) {
            viewHolder.rv_gas_types.setItemAnimator(new FadeInAnimator());
            GasPricesAdapter itemAdapter = new GasPricesAdapter(context, R.layout.item_gas_type_price, gasTypes);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(itemAdapter);
            ScaleInAnimationAdapter alphaScaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // setFirstOnly(true) animates each price only on its first appearance, not every time
            // it scrolls back into view.
            alphaScaleAdapter.setFirstOnly(true);
            alphaScaleAdapter.setInterpolator(new OvershootInterpolator());

            viewHolder.rv_gas_types.setAdapter(alphaScaleAdapter);
        } else {
            viewHolder.rv_gas_types.setAdapter(null);
        }


        // DecimalFormat "###0.00" keeps two decimals in the default locale, so a distance of 3.456
        // shows as "3.46" (or "3,46" where the comma is the decimal sign) before the kilometre
        // suffix.
        if (MyApplication.mLastLocation != null && !this.cheaper){
            viewHolder.tv_distance.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("###0.00");
            viewHolder.tv_distance.setText(df.format(viewHolder.gasStation.distance) + context.getString(R.string.kms));
        }else {
            viewHolder.tv_distance.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return gas_stations.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        int position;

        private GasStation gasStation;

        private TextView tv_name, tv_address, tv_schedule, tv_distance;
        RecyclerView rv_gas_types;
        private ImageView iv_money, iv_add_favorite, iv_location;
        private TextView tv_etiq_gas_station;


        public ViewHolder(View itemView) {
            super(itemView);

            tv_etiq_gas_station = (TextView) itemView.findViewById(R.id.tv_etiq_gas_station);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            tv_schedule = (TextView) itemView.findViewById(R.id.tv_schedule);

            rv_gas_types = (RecyclerView) itemView.findViewById(R.id.rv_gas_types);

            iv_money = (ImageView) itemView.findViewById(R.id.iv_money);
            iv_add_favorite = (ImageView) itemView.findViewById(R.id.iv_add_favorite);
            iv_location = (ImageView) itemView.findViewById(R.id.iv_location);

            iv_add_favorite.setOnClickListener(this);
            iv_location.setOnClickListener(this);
        }

        /**
         * Only the location and favourite icons are registered for clicks, so only their ids reach
         * this switch. The favourite path also hands over this holder and the index stored at bind
         * time.
         */
        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id){
                case R.id.iv_location:
                    mListenerClick.clickGasStation(gasStation.id);
                    break;
                case R.id.iv_add_favorite:
                    mListenerClick.clickGasStationFavorite(gasStation.id, this, position);
                    break;
            }

        }
    }
}
