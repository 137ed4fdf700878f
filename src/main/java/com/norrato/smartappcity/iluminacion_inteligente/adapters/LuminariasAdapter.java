/*
 * Feeds a list of Luminaria objects to a RecyclerView, one row each. onCreateViewHolder inflates
 * the row layout whose id the caller passes in. The ViewHolder looks up its four views once.
 * onBindViewHolder fills them on every bind, choosing the state circle and the name's font from
 * isOn. The list is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.norrato.smartappcity.iluminacion_inteligente.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.iluminacion_inteligente.model.Luminaria;

import java.util.ArrayList;

public class LuminariasAdapter extends RecyclerView.Adapter<LuminariasAdapter.ViewHolder> {

    private ArrayList<Luminaria> luminarias;
    private int itemLayout;
    private Context context;

    public LuminariasAdapter(Context context, int itemLayout, ArrayList<Luminaria> luminarias) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.luminarias = luminarias;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Luminaria luminaria = luminarias.get(position);
        holder.luminaria = luminaria;
        holder.position = position;

        // A lit lamp gets the green circle and the regular numeric font for its name, and any
        // other state gets the grey circle and the light font. Both branches set both values, so a
        // recycled row never keeps the previous lamp's look.
        if(luminaria.isOn){
            // Color de fondo
            holder.v_state.setBackgroundResource(R.drawable.circulo_verde);

            // Fuente
            holder.tv_name_luminaria.setTypeface(MyApplication.font_num_regular);

        }else{
            // Color de fondo
            holder.v_state.setBackgroundResource(R.drawable.circulo_gris_button);

            // Fuente
            holder.tv_name_luminaria.setTypeface(MyApplication.font_num_light);
        }

        // Fuente
        holder.tv_intensidad.setTypeface(MyApplication.font_num_light);
        holder.tv_corriente.setTypeface(MyApplication.font_num_light);

        // Seteamos los datos al layout
        holder.tv_name_luminaria.setText(luminaria.name);
        holder.tv_intensidad.setText(luminaria.getIntensidad());
        holder.tv_corriente.setText(luminaria.getCorriente());
    }

    @Override
    public int getItemCount() {
        // The size is read from the shared list on every call, so adding to that list without a
        // notify call leaves the view out of step with it.
        return luminarias.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name_luminaria;
        private TextView tv_intensidad;
        private TextView tv_corriente;
        private View v_state;
        int position;
        private Luminaria luminaria;

        public ViewHolder(View itemView) {
            super(itemView);

            // The views are looked up once per holder here rather than on every bind, because
            // holders are recycled across positions.
            tv_name_luminaria = (TextView) itemView.findViewById(R.id.tv_name_luminaria);
            tv_intensidad = (TextView) itemView.findViewById(R.id.tv_intensidad);
            tv_corriente = (TextView) itemView.findViewById(R.id.tv_corriente);
            v_state = itemView.findViewById(R.id.v_state);
        }
    }
}
