/*
 * Lists fuel types as coloured labels in a RecyclerView and reports which one the user taps. Each
 * bind stores the GasType and its index in the ViewHolder and paints the label's rounded
 * background with the type's colour. The whole row is clickable, and a click sends the bound
 * type's id to the ClickGasTypeListener passed in the constructor.
 */
package com.norrato.smartappcity.gas_stations.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.gas_stations.listener.ClickGasTypeListener;
import com.norrato.smartappcity.gas_stations.models.GasType;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class GasTypesAdapter extends RecyclerView.Adapter<GasTypesAdapter.ViewHolder> {

    private int itemLayout;
    private Context context;
    private ArrayList<GasType> gas_types;
    private  ClickGasTypeListener mListener;


    // Constructor
    public GasTypesAdapter (Context context, int itemLayout, ArrayList<GasType> gas_types, ClickGasTypeListener listener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.gas_types = gas_types;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Este metodo "bindea" o prepara la vista para emplear
        // los detalles en el item correspondiente del RecyclerView

        GasType gas_type = gas_types.get(i);
        // Cargamos el objeto en el ViewHolder
        viewHolder.gasType = gas_type;
        // Cargamos la posicion en el ViewHolder
        viewHolder.position = i;


        viewHolder.tv_type_name.setTypeface(MyApplication.font_num_light);

        viewHolder.tv_type_name.setText(gas_type.name);
        // The item layout must give tv_type_name a GradientDrawable background, or this cast
        // fails. The colour string must be one Color.parseColor accepts, such as "#RRGGBB", or it
        // throws IllegalArgumentException.
        GradientDrawable drawable = (GradientDrawable) viewHolder.tv_type_name.getBackground();
        drawable.setColor(Color.parseColor(gas_type.color));


    }

    @Override
    public int getItemCount() {
        return gas_types.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        int position;

        private GasType gasType;

        private TextView tv_type_name;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_type_name = (TextView) itemView.findViewById(R.id.tv_type_name);

            // The listener sits on the whole item view, so a tap anywhere on the row counts, not
            // only a tap on the label.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Reads the type stored by the latest bind, so a recycled holder reports the type it
            // now shows.
            mListener.clickGasType(gasType.id);
        }
    }
}
