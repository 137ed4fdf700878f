/*
 * Lists promotions in a RecyclerView, each with an image and an HTML name and description whose
 * links can be tapped. A tapped promo's id and stored name are reported to a
 * ClickScanPromoListener. Layout widths are taken from the screen width at bind time. Images load
 * through Picasso, with a bundled placeholder for missing URLs or failed downloads.
 */
package com.norrato.smartappcity.scancommerces.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.scancommerces.listener.ClickScanPromoListener;
import com.norrato.smartappcity.scancommerces.models.Promo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PromosAdapter extends RecyclerView.Adapter<PromosAdapter.ViewHolder> {
    ArrayList<Promo> promos;
    private int itemLayout;
    private Context context;
    private ClickScanPromoListener mListener;

    public PromosAdapter(Context context, int itemLayout, ArrayList<Promo> promos,
                               ClickScanPromoListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.promos = promos;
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
        final Promo promo = promos.get(position);

        // Stored on the holder so that onClick reports whichever promo was bound to this recycled
        // row most recently.
        holder.promo = promo;
        holder.position = position;

        holder.tv_nombre_promo.setTypeface(MyApplication.font_regular);
        holder.tv_desc_promo.setTypeface(MyApplication.font_light);

        // Both texts are parsed as HTML for display, while the listener later receives promo.name
        // as the stored string.
        holder.tv_nombre_promo.setText(Methods.fromHtml(promo.name));
        holder.tv_desc_promo.setText(Methods.fromHtml(promo.description));

        // LinkMovementMethod makes links inside both texts respond to taps.
        holder.tv_nombre_promo.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tv_desc_promo.setMovementMethod(LinkMovementMethod.getInstance());


        // Gives the square image one third of the screen width and the text column two thirds. A
        // 1080 px screen gives 360 and 720, and integer division drops any remainder.
        int medida=context.getResources().getDisplayMetrics().widthPixels/3;
        holder.iv_promo.getLayoutParams().width=medida;
        holder.iv_promo.getLayoutParams().height=medida;
        holder.ll_datos.getLayoutParams().width=medida*2;

        final String imagen=promo.url_image;
        // A null or empty URL skips the network load and shows the placeholder.
        if(imagen!=null && !imagen.equalsIgnoreCase("")) {
            // fit() waits for the ImageView's measured size and scales the image to it. centerCrop
            // fills the square by cropping the overflow.
            Picasso.with(context)
                    .load(imagen)
                    .fit()
                    .centerCrop()
                    .into(holder.iv_promo, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // If the download fails, the placeholder is loaded into the same view
                            // instead.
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
        return promos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_promo;
        private TextView tv_nombre_promo;
        private TextView tv_desc_promo;
        private LinearLayout ll_datos;
        private Promo promo;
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
            // Passes the id together with the name as stored, before any HTML parsing.
            mListener.onClick(promo.id,promo.name);
        }
    }
}
