/*
 * Binds a list of fuel types with prices to the rows of a RecyclerView, one GasType per row. Each
 * bind stores the item and its index in the ViewHolder and sets the fonts. It writes the type and
 * tag as a label whose rounded background takes the type's colour, then shows the price followed
 * by a per-litre suffix from string resources.
 */
package com.norrato.smartappcity.gas_stations.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.gas_stations.models.GasType;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

public class GasPricesAdapter extends RecyclerView.Adapter<GasPricesAdapter.ViewHolder> {

    private int itemLayout;
    private Context context;
    private ArrayList<GasType> gas_type_prices;


    // Constructor
    public GasPricesAdapter (Context context, int itemLayout, ArrayList<GasType> gas_type_prices) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.gas_type_prices = gas_type_prices;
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

        GasType gas_type = gas_type_prices.get(i);
        // Cargamos el objeto en el ViewHolder
        viewHolder.gasType = gas_type;
        // Cargamos la posicion en el ViewHolder
        viewHolder.position = i;


        viewHolder.tv_price.setTypeface(MyApplication.font_num_light);
        viewHolder.tv_type_name.setTypeface(MyApplication.font_num_light);

        viewHolder.tv_type_name.setText(gas_type.type + " " + gas_type.tag);
        // The label background must be a GradientDrawable in the item layout, or this cast throws.
        // Color.parseColor throws IllegalArgumentException if the colour string is not a form it
        // accepts, such as "#RRGGBB".
        GradientDrawable drawable = (GradientDrawable) viewHolder.tv_type_name.getBackground();
        drawable.setColor(Color.parseColor(gas_type.color));

        // The price is joined to the resource text as it is, with no number formatting, so the
        // price's own string form decides how many decimals show.
        viewHolder.tv_price.setText(viewHolder.gasType.price + context.getString(R.string.eur_liter));

    }

    @Override
    public int getItemCount() {
        return gas_type_prices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        int position;

        private GasType gasType;

        private TextView tv_price, tv_type_name;
        private ImageView iv_money;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_type_name = (TextView) itemView.findViewById(R.id.tv_type_name);
        }
    }
}
