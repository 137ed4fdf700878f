/*
 * Lists prizes in a RecyclerView, each showing the prize name, the promo name, an HTML description
 * with tappable links, the points needed and an image. Taps are reported to a ClickPremioListener
 * together with a user token fixed at construction. Images are sized to one third of the screen
 * width and loaded through Picasso. A bundled placeholder is used when the URL is null or empty or
 * the download fails.
 */
package com.norrato.smartappcity.scancommerces.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.scancommerces.listener.ClickPremioListener;
import com.norrato.smartappcity.scancommerces.models.Prize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PremiosAdapter extends RecyclerView.Adapter<PremiosAdapter.ViewHolder> {
    ArrayList<Prize> premios;
    private int itemLayout;
    private Context context;
    private ClickPremioListener mListener;
    /**
     * Set once in the constructor and passed unchanged with every click, alongside the prize id.
     */
    private String user_token;

    public PremiosAdapter(Context context, int itemLayout, ArrayList<Prize> premios, String user_token,
                        ClickPremioListener mListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.premios = premios;
        this.mListener = mListener;
        this.user_token=user_token;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Prize prize = premios.get(position);

        // Stored on the holder so that onClick reports whichever prize was bound to this recycled
        // row most recently.
        holder.prize = prize;

        holder.position = position;

        holder.tv_name_prize.setTypeface(MyApplication.font_regular);
        holder.tv_name_promo.setTypeface(MyApplication.font_light);
        holder.tv_desc_prize.setTypeface(MyApplication.font_light);
        holder.tv_puntos_necesarios.setTypeface(MyApplication.font_num_light);

        holder.tv_name_prize.setText(prize.name);
        holder.tv_name_promo.setText(prize.promo_name);

        // Methods.fromHtml parses the description as HTML, and LinkMovementMethod makes the links
        // inside it respond to taps.
        holder.tv_desc_prize.setText(Methods.fromHtml(prize.description));
        holder.tv_desc_prize.setMovementMethod(LinkMovementMethod.getInstance());

        // The label is the necessary_points string followed by the points value, joined by string
        // concatenation. For example, a label "Points: " with 50 points gives "Points: 50". Any
        // spacing has to come from the string resource.
        holder.tv_puntos_necesarios.setText(context.getString(R.string.necessary_points)+prize.points);

        final String imagen=prize.url_image;
        // Makes the image a square one third of the screen wide, for example 360 by 360 px on a
        // 1080 px screen. Integer division drops any remainder. Unlike the other two list
        // adapters, no text column width is set here.
        int medida=context.getResources().getDisplayMetrics().widthPixels/3;
        holder.iv_imagen_premio.getLayoutParams().width=medida;
        holder.iv_imagen_premio.getLayoutParams().height=medida;

        // A null or empty URL goes straight to the placeholder, with no network request.
        if(imagen!=null && !imagen.equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(imagen)
                    .fit()
                    .centerCrop()
                    .into(holder.iv_imagen_premio, new Callback() {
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
                                    .into(holder.iv_imagen_premio);
                        }
                    });
        } else
            Picasso.with(context)
                    .load(R.drawable.ph_ofertas)
                    .fit()
                    .centerCrop()
                    .into(holder.iv_imagen_premio);
    }

    @Override
    public int getItemCount() {
        return premios.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_imagen_premio;
        private TextView tv_name_prize;
        private TextView tv_name_promo;
        private TextView tv_desc_prize;
        private TextView tv_puntos_necesarios;
        private Prize prize;
        int position;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            iv_imagen_premio=view.findViewById(R.id.iv_imagen_premio);
            tv_name_prize=view.findViewById(R.id.tv_name_prize);
            tv_name_promo=view.findViewById(R.id.tv_name_promo);
            tv_desc_prize=view.findViewById(R.id.tv_desc_prize);
            tv_puntos_necesarios=view.findViewById(R.id.tv_puntos_necesarios);
        }

        @Override
        public void onClick(View view) {
            // Sends the adapter's token and the id of the prize most recently bound to this
            // holder.
            mListener.onClick(user_token,prize.id);
        }
    }
}
