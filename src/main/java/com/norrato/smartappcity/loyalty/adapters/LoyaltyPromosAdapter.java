/*
 * Shows a list of promotions as cards, each with the merchant and promotion names in upper case, a
 * background image and a countdown in days, hours, minutes and seconds. Methods.isStarted picks
 * what the countdown measures: the time left to finish_at once the promotion has started,
 * otherwise the time left to start_at. Each ViewHolder owns a java.util.Timer that starts when its
 * row is attached to the window and is cancelled when the row is detached. The timer ticks every
 * second and posts the refresh to the UI thread. Tapping a card passes the promotion id to the
 * listener given to the constructor.
 */
package com.norrato.smartappcity.loyalty.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.listener.LoyaltyPromosListener;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adaptador del RecyclerView de promociones
 */

public class LoyaltyPromosAdapter extends RecyclerView.Adapter<LoyaltyPromosAdapter.ViewHolder> {

    private Context context;
    private int itemLayout;
    private ArrayList<LoyaltyPromo> promos;
    /**
     * Must not be null, because the ViewHolder's onClick calls it directly.
     */
    LoyaltyPromosListener mListener;

    public LoyaltyPromosAdapter(Context context, int itemLayout, ArrayList<LoyaltyPromo> promos, LoyaltyPromosListener listener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.promos = promos;
        this.mListener = listener;
    }

    @Override
    public LoyaltyPromosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LoyaltyPromosAdapter.ViewHolder holder, int i) {
        // The timer reads holder.promo on every tick. When a recycled holder is bound again, its
        // countdown moves to the new promotion without the timer being restarted.
        final LoyaltyPromo quickDeal = promos.get(i);
        holder.promo = quickDeal;
        holder.position = i;

        //Ajustar altura para formato panorámico (el alto será la mitad del ancho de pantalla)
        int ancho_pantalla = context.getResources().getDisplayMetrics().widthPixels;
        // The card height is a third plus a sixth of the screen width, about half of it: 1080 px
        // gives 360 + 180 = 540 px.
        int alto_pantalla = ancho_pantalla/3;
        int alto_imagen = alto_pantalla/2;
        holder.rl_container.getLayoutParams().height = alto_pantalla + alto_imagen;

        //Seteo de las vistas
        holder.tv_highlight.setTypeface(MyApplication.font_regular);
        holder.tv_title.setTypeface(MyApplication.font_num_bold);
        holder.tv_description.setTypeface(MyApplication.font_num_regular);
        holder.tv_texto_finaliza.setTypeface(MyApplication.font_num_bold);
        holder.tv_dias.setTypeface(MyApplication.font_num_regular);
        holder.tv_horas.setTypeface(MyApplication.font_num_regular);
        holder.tv_minutos.setTypeface(MyApplication.font_num_regular);
        holder.tv_segundos.setTypeface(MyApplication.font_num_regular);

        //Fecha finaliza: si no ha comenzado se muestra el tiempo hasta la fecha de inicio
        String start_at = quickDeal.start_at;
        String finish_at = quickDeal.finish_at;
        // The countdown fields are filled at bind time so the row shows values before the first
        // tick. The label switches between the finish text and the reservation text depending on
        // whether the promotion has started.
        if(Methods.isStarted(start_at)){
            holder.tv_texto_finaliza.setText(R.string.deals_finaliza);
            Methods.getTiempoHastaFin(finish_at, holder.tv_dias, holder.tv_horas, holder.tv_minutos, holder.tv_segundos);
        }else{
            holder.tv_texto_finaliza.setText(R.string.deals_reserva);
            Methods.getTiempoHastaInicio(start_at, holder.tv_dias, holder.tv_horas, holder.tv_minutos, holder.tv_segundos);
        }

        //Hilo para actualizar: se inicia al adjuntar la fila a la ventana y se detiene al separarla
        //Ocultar texto destacado
        holder.tv_highlight.setVisibility(View.INVISIBLE);
            //Título: nombre del comerciante
        holder.tv_title.setText(quickDeal.nombre_comercio.toUpperCase(Locale.getDefault()));
            //Descripción: nombrePromoción
        holder.tv_description.setText(quickDeal.name.toUpperCase(Locale.getDefault()));
            //imagen
        holder.pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
        // The loading spinner is tinted with the primary colour and shown at each bind, because a
        // recycled row may have left it hidden. Each branch below hides it again.
        holder.pb_image_loading.setVisibility(View.VISIBLE);
        // Used only when there is no image URL, as the colour painted behind the placeholder.
        int primary_color = context.getResources().getColor(R.color.colorPrimaryCity);
        String url_imagen_fondo = quickDeal.url_image;
        if(url_imagen_fondo != null && !url_imagen_fondo.equalsIgnoreCase("")){
            // Both the success and error callbacks hide the spinner. On error the placeholder is
            // loaded instead, with centerCrop.
            Picasso.with(context).load(url_imagen_fondo).fit().fit().into(holder.iv_deal_image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.pb_image_loading.setVisibility(View.GONE);
                    Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(holder.iv_deal_image);
                }
            });
        }
        else {
            holder.pb_image_loading.setVisibility(View.GONE);
            // The background colour is set before the placeholder is drawn over it.
            holder.iv_deal_image.setBackgroundColor(primary_color);
            Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(holder.iv_deal_image);
        }

    }


    @Override
    public int getItemCount() {
        // The count follows the size of the list passed to the constructor.
        return promos.size();
    }



    /**
     * Holds the card's views and the per-row countdown timer. Taps are handled here through the
     * listener held by the outer adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LoyaltyPromo promo;
        int position;
        private RelativeLayout rl_container;
        private TextView tv_highlight, tv_title, tv_description, tv_texto_finaliza, tv_dias, tv_horas, tv_minutos, tv_segundos;
        private ImageView iv_deal_image;
        private ProgressBar pb_image_loading;
        private View v_velo_negro;
        /**
         * Null while no countdown runs. It is changed only from the attach and detach callbacks,
         * which run on the UI thread.
         */
        private Timer timer;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole card is the tap target.
            itemView.setOnClickListener(this);

            rl_container = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            tv_highlight = (TextView) itemView.findViewById(R.id.tv_highlight);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            tv_texto_finaliza = (TextView) itemView.findViewById(R.id.tv_texto_finaliza);
            tv_dias = (TextView) itemView.findViewById(R.id.tv_dias);
            tv_horas = (TextView) itemView.findViewById(R.id.tv_horas);
            tv_minutos = (TextView) itemView.findViewById(R.id.tv_minutos);
            tv_segundos = (TextView) itemView.findViewById(R.id.tv_segundos);
            iv_deal_image = (ImageView) itemView.findViewById(R.id.iv_deal_image);
            pb_image_loading = (ProgressBar) itemView.findViewById(R.id.pb_image_loading);
            v_velo_negro = itemView.findViewById(R.id.v_velo_negro);

            // Ties the timer's life to the window, so rows that are scrolled off or recycled stop
            // ticking.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    startTimer();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    stopTimer();
                }
            });

        }

        /**
         * stopTimer runs first so that a second attach without a detach between them never leaves
         * two timers updating the same views.
         */
        private void startTimer() {
            stopTimer();
            //Hilo para actualizar
            timer = new Timer();
            // The first tick runs at once and the next ones every 1000 ms. TimerTask runs on the
            // Timer's own background thread, so the view updates are posted to the UI thread
            // through tv_texto_finaliza.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    tv_texto_finaliza.post(new Runnable() {
                        @Override
                        public void run() {
                            //Comprobar si ha comenzado para saber si mostrar fecha de inicio o fecha de fin
                            if(Methods.isStarted(promo.start_at)){
                                // isStarted is checked again on each tick, so the countdown
                                // switches from start_at to finish_at once the start passes.
                                Methods.getTiempoHastaFin(promo.finish_at, tv_dias, tv_horas, tv_minutos, tv_segundos);
                            }else{
                                Methods.getTiempoHastaInicio(promo.start_at, tv_dias, tv_horas, tv_minutos, tv_segundos);
                            }
                        }
                    });
                }
            }, 0, 1000);
        }

        /**
         * Cancelling stops later ticks. Setting the field to null lets a repeated detach or the
         * next startTimer skip the cancel. A refresh already posted may still run once.
         */
        private void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        @Override
        public void onClick(View v) {
            // Passes the id of the promotion currently bound to this card.
            mListener.clickPromo(promo.id);
        }
    }
}
