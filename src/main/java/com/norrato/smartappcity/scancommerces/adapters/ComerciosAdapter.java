/*
 * Lists Comercio entries in a RecyclerView, each row showing the public name, the address and an
 * image. The id of a tapped entry is passed to a ClickComercioListener. Row widths are worked out
 * from the screen width at bind time. Images load through Picasso and fall back to a bundled
 * placeholder when there is no URL or the download fails.
 */
package com.norrato.smartappcity.scancommerces.adapters;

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
import com.norrato.smartappcity.scancommerces.listener.ClickComercioListener;
import com.norrato.smartappcity.scancommerces.models.Comercio;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ComerciosAdapter extends RecyclerView.Adapter<ComerciosAdapter.ViewHolder> {
    ArrayList<Comercio> comercios;
    private int itemLayout;
    private Context context;
    private ClickComercioListener mListener;

    public ComerciosAdapter(Context context, int itemLayout, ArrayList<Comercio> comercios,
                        ClickComercioListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.comercios = comercios;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Comercio comercio = comercios.get(position);

        // Stored on the holder so that onClick reports whichever entry was bound to this recycled
        // row most recently.
        holder.comercio = comercio;
        holder.position = position;

        holder.tv_nombre_promo.setTypeface(MyApplication.font_regular);
        holder.tv_desc_promo.setTypeface(MyApplication.font_light);

        holder.tv_nombre_promo.setText(comercio.nombre_publico);
        holder.tv_desc_promo.setText(comercio.domicilio);

        // Splits the screen width into thirds: the square image takes one third and the text
        // column takes two. For example, a screen 1080 px wide gives a 360 by 360 image and a 720
        // px column. Integer division drops any remainder, so 1081 px still gives 360.
        int medida=context.getResources().getDisplayMetrics().widthPixels/3;
        holder.iv_promo.getLayoutParams().width=medida;
        holder.iv_promo.getLayoutParams().height=medida;
        holder.ll_datos.getLayoutParams().width=medida*2;

        final String imagen=comercio.imagen;
        // A null or empty URL skips the network request and goes straight to the placeholder.
        if(imagen!=null && !imagen.equalsIgnoreCase("")) {
            // fit() waits until the ImageView has been measured and sizes the decoded image to
            // match it. centerCrop then fills the square and crops whatever overflows.
            Picasso.with(context)
                    .load(imagen)
                    .fit()
                    .centerCrop()
                    .into(holder.iv_promo, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        // If the download fails, the placeholder is loaded into the same view
                        // instead.
                        @Override
                        public void onError() {
                            Picasso.with(context)
                                    .load(R.drawable.ph_ofertas)
                                    .fit()
                                    .centerCrop()
                                    .into(holder.iv_promo);
                        }
                    });
        } else
            Picasso.with(context)
                    .load(R.drawable.ph_ofertas)
                    .fit()
                    .centerCrop()
                    .into(holder.iv_promo);
    }

    @Override
    public int getItemCount() {
        return comercios.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_promo;
        private TextView tv_nombre_promo;
        private TextView tv_desc_promo;
        private LinearLayout ll_datos;
        private Comercio comercio;
        int position;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            iv_promo=view.findViewById(R.id.iv_promo);
            tv_nombre_promo=view.findViewById(R.id.tv_nombre_promo);
            tv_desc_promo=view.findViewById(R.id.tv_desc_promo);
            ll_datos=view.findViewById(R.id.ll_datos);
        }

        @Override
        public void onClick(View view) {
            // Sends the id of the Comercio most recently bound to this holder.
            mListener.onClick(comercio.id);
        }
    }
}
