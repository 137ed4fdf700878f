/*
 * Shows one loyalty promotion read from the local database by the id passed under "id_deal":
 * title, HTML description, image, a live countdown, how points are earned, participating
 * businesses and prizes. onCreate caches the context, activity and application. onCreateView reads
 * the id, asks the application to load a banner for it, stores rootView and runs loadElements,
 * which binds views and fonts and then calls loadData to fill them. loadData also starts a
 * one-second Timer that keeps the countdown current, and onDestroyView cancels it. onResume
 * reports a statistics event with the promotion id, and the share icon works only when the
 * promotion has a business URL.
 */
package com.norrato.smartappcity.loyalty.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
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
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DetailPromoFragment extends Fragment {

    private TextView tv_highlight, tv_title, tv_description, tv_description_body, tv_etiq_negocios, tv_etiq_tarjeta, tv_texto_finaliza;
    private TextView tv_dias, tv_horas, tv_minutos, tv_segundos, tv_etiq_acumula, tv_acumula,
            tv_etiq_premios, tv_premios, tv_etiq_negocios_adh, tv_negocios_adheridos;

    ImageView iv_share;

    private ImageView iv_deal_image;
    private Context context;
    private RelativeLayout rl_container;
    private ProgressBar pb_image_loading;

    /**
     * Stays null when the fragment has no arguments bundle, and becomes "" when the bundle lacks
     * the key.
     */
    String id_promo;
    LoyaltyPromo promo;

    AppCompatActivity activity;

    private View rootView;
    private MyApplication app;
    /**
     * Created in loadData each time the view is built and cancelled in onDestroyView, so ticks
     * stop reaching views that are being torn down.
     */
    private Timer myTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_card_point_promo, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            id_promo = bundle.getString("id_deal", "");
        }

        // Runs before loadElements and uses id_promo exactly as read above.
        app.loadBanner(activity, id_promo, MyApplication.application_menu_entry_selected, false);

        this.rootView = rootView;
        // rootView must be set first, because loadElements and loadData find every view through
        // it.
        loadElements();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("item_id", id_promo);

        Methods.sendStatistics("FidelizacionPromocion", bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the view is destroyed before loadData has run.
        if (myTimer != null) {
            myTimer.cancel();
        }
    }

    private void loadElements() {

        tv_etiq_negocios = (TextView) rootView.findViewById(R.id.tv_etiq_negocios);
        tv_etiq_tarjeta = (TextView) rootView.findViewById(R.id.tv_etiq_tarjeta);

        tv_etiq_negocios.setTypeface(MyApplication.font_regular);
        tv_etiq_tarjeta.setTypeface(MyApplication.font_light);

        iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        iv_deal_image = (ImageView) rootView.findViewById(R.id.iv_deal_image);
        rl_container = (RelativeLayout) rootView.findViewById(R.id.rl_container);
        pb_image_loading = (ProgressBar) rootView.findViewById(R.id.pb_image_loading);
        tv_highlight = (TextView) rootView.findViewById(R.id.tv_highlight);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_description = (TextView) rootView.findViewById(R.id.tv_description);
        tv_description_body = (TextView) rootView.findViewById(R.id.tv_description_body);
        tv_texto_finaliza = (TextView) rootView.findViewById(R.id.tv_texto_finaliza);
        tv_etiq_acumula = (TextView) rootView.findViewById(R.id.tv_etiq_acumula);
        tv_acumula = (TextView) rootView.findViewById(R.id.tv_acumula);
        tv_etiq_premios = (TextView) rootView.findViewById(R.id.tv_etiq_premios);
        tv_premios = (TextView) rootView.findViewById(R.id.tv_premios);
        tv_etiq_negocios_adh = (TextView) rootView.findViewById(R.id.tv_etiq_negocios_adh);
        tv_negocios_adheridos = (TextView) rootView.findViewById(R.id.tv_negocios_adheridos);
        tv_dias = (TextView) rootView.findViewById(R.id.tv_dias);
        tv_horas = (TextView) rootView.findViewById(R.id.tv_horas);
        tv_minutos = (TextView) rootView.findViewById(R.id.tv_minutos);
        tv_segundos = (TextView) rootView.findViewById(R.id.tv_segundos);

        int width_screen = context.getResources().getDisplayMetrics().widthPixels;
        // The image container is half the screen width tall, a third plus half a third: 1080 px
        // gives 360 + 180 = 540 px.
        int height_container_deal = (width_screen / 3) + (width_screen / 3 / 2);

        rl_container.getLayoutParams().height = height_container_deal;

        tv_highlight.setTypeface(MyApplication.font_regular);
        tv_title.setTypeface(MyApplication.font_bold);
        tv_description.setTypeface(MyApplication.font_light);
        tv_texto_finaliza.setTypeface(MyApplication.font_regular);
        tv_description_body.setTypeface(MyApplication.font_regular);
        tv_dias.setTypeface(MyApplication.font_num_regular);
        tv_horas.setTypeface(MyApplication.font_num_regular);
        tv_minutos.setTypeface(MyApplication.font_num_regular);
        tv_segundos.setTypeface(MyApplication.font_num_regular);
        tv_etiq_acumula.setTypeface(MyApplication.font_regular);
        tv_acumula.setTypeface(MyApplication.font_num_light);
        tv_etiq_premios.setTypeface(MyApplication.font_regular);
        tv_premios.setTypeface(MyApplication.font_num_light);
        tv_etiq_negocios_adh.setTypeface(MyApplication.font_regular);
        tv_negocios_adheridos.setTypeface(MyApplication.font_light);

        loadData();
    }

    private void loadData() {
        LoyaltyDatabaseHelper databaseHelper = LoyaltyDatabaseHelper.getHelper(context);

        // promo is used through the rest of this method, and the timer and share callbacks read
        // its fields each time they run.
        promo = databaseHelper.getLoyaltyPromoById(id_promo);

        // Sharing works only with a non-empty business URL. clearColorFilter removes any grey
        // tint, and the else branch greys the icon and disables it.
        if (promo.url_negocios != null && !promo.url_negocios.equalsIgnoreCase("")) {
            iv_share.clearColorFilter();
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", promo.id);

                    Methods.sendStatistics("FidelizacionPromocion_share", bundle);

                    Methods.animaIcono(context, iv_share);
                    Methods.shareContent(activity, promo.name, promo.url_negocios);
                }
            });
        }
        else {
            iv_share.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
            iv_share.setEnabled(false);
            iv_share.setClickable(false);
        }

        // The label and counters are filled once here, synchronously, so the screen is populated
        // before the first timer tick reaches the UI thread.
        String string_finalizacion = promo.finish_at;
        String string_reservas = promo.start_at;

        // Before the start time the counters count down to start_at under the reservation label,
        // and after it they count down to finish_at under the ending label.
        boolean started = Methods.isStarted(string_reservas);

        if (started) {
            tv_texto_finaliza.setText(R.string.deals_finaliza);
            Methods.getTiempoHastaFin(string_finalizacion, tv_dias, tv_horas, tv_minutos, tv_segundos);
        }
        else {
            tv_texto_finaliza.setText(R.string.deals_reserva);
            Methods.getTiempoHastaInicio(string_reservas, tv_dias, tv_horas, tv_minutos, tv_segundos);
        }

        // Ticks every second, starting immediately. TimerTask runs off the main thread, so each
        // tick posts the view updates to the UI thread. The label follows the same state as the
        // four counters.
        myTimer = new Timer();
        myTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tv_texto_finaliza.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-evaluated on every tick, so the display switches from the reservation
                        // countdown to the ending countdown by itself once start_at passes.
                        boolean started = Methods.isStarted(promo.start_at);

                        if (started) {
                            tv_texto_finaliza.setText(R.string.deals_finaliza);
                            Methods.getTiempoHastaFin(promo.finish_at, tv_dias, tv_horas, tv_minutos, tv_segundos);
                        }
                        else {
                            tv_texto_finaliza.setText(R.string.deals_reserva);
                            Methods.getTiempoHastaInicio(promo.start_at, tv_dias, tv_horas, tv_minutos, tv_segundos);
                        }
                    }
                });
            }

        }, 0, 1000);

        // INVISIBLE keeps the highlight's space in the layout, while GONE removes the short
        // description. The body is rendered from HTML, and LinkMovementMethod makes its links
        // tappable.
        tv_highlight.setVisibility(View.INVISIBLE);
        tv_title.setText(promo.name);

        tv_description.setVisibility(View.GONE);
        tv_description_body.setText(Methods.fromHtml(promo.description));
        tv_description_body.setMovementMethod(LinkMovementMethod.getInstance());

        // The spinner is tinted with the city colour and stays visible until Picasso reports
        // success or error, or until the no-URL branch hides it.
        pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
        pb_image_loading.setVisibility(View.VISIBLE);

        if (promo.url_image != null && !promo.url_image.equalsIgnoreCase("")) {
            Picasso.with(context).load(promo.url_image).fit().centerCrop().into(iv_deal_image, new Callback() {
                @Override
                public void onSuccess() {
                    pb_image_loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // A failed download hides the spinner and loads the bundled placeholder, the
                    // same image used when there is no URL.
                    pb_image_loading.setVisibility(View.GONE);

                    Picasso.with(context)
                            .load(R.drawable.ph_ofertas)
                            .fit().centerCrop()
                            .into(iv_deal_image);
                }
            });
        }
        else {
            pb_image_loading.setVisibility(View.GONE);

            Picasso.with(context)
                    .load(R.drawable.ph_ofertas)
                    .fit().centerCrop()
                    .into(iv_deal_image);
        }

        ArrayList<String> lista_comercios = databaseHelper.getLoyaltyComerciosPromo(promo.id);
        ArrayList<String> lista_premios = databaseHelper.getLoyaltyPrizesByPromo(promo.id);

        // These two strings are substituted unchanged into the formatted texts; no arithmetic is
        // done on them.
        String cambiodeuros = promo.euro_to_point;
        String pedidoacumulapuntos = promo.order_to_point;

        String acumula = "";
        // promo.type must be a decimal integer string, since parseInt throws otherwise. 0 shows
        // points per purchase from order_to_point, 1 shows points per euro from euro_to_point, and
        // 2 shows the one-ticket or no-points text depending on participation; any other value
        // leaves acumula empty.
        switch (Integer.parseInt(promo.type)) {
            case 0:
                acumula = context.getString(R.string.promo_points_by_buy, pedidoacumulapuntos);
                break;
            case 1:
                acumula = context.getString(R.string.promo_points_by_euro, cambiodeuros);
                break;
            case 2:
                if (promo.participation == 1) {
                    acumula = context.getString(R.string.promo_points_one_ticket);
                }
                else {
                    acumula = context.getString(R.string.promo_points_no_points);
                }
                break;
        }

        // For types 0 and 1 with participation 1, the one-ticket text goes on a new line, e.g.
        // type 1 shows the points-per-euro line followed by it. Type 2 already handled
        // participation above.
        if (promo.participation == 1 && Integer.parseInt(promo.type) != 2) {
            acumula +=  "\n" + context.getString(R.string.promo_points_one_ticket);
        }

        tv_acumula.setText(acumula);

        int longitud = lista_comercios.size();

        if (longitud > 0) {
            String listado_comercios = "";

            // Each non-empty name gets a leading newline, so the text starts with one: ["A", "",
            // "B"] becomes "\nA\nB". If every name is empty, the no-commerces message is shown
            // instead.
            for (int i = 0; i < longitud; i++) {
                String nombre_comercio = lista_comercios.get(i);

                if (!nombre_comercio.equalsIgnoreCase("")) {
                    listado_comercios += "\n" + nombre_comercio;
                }
            }

            if (!listado_comercios.equalsIgnoreCase("")) {
                tv_negocios_adheridos.setText(listado_comercios);
            }
            else {
                tv_negocios_adheridos.setText(R.string.no_more_commerces_with_this_promotion);
            }
        }
        else {
            tv_negocios_adheridos.setText(R.string.no_more_commerces_with_this_promotion);
        }

        longitud = lista_premios.size();

        if (longitud > 0) {
            String listado_premios = "";

            // Prizes are joined with <br> only between entries, because the text is rendered as
            // HTML: ["X", "", "Y"] gives "X<br>Y". If every prize is empty, the no-prizes message
            // is shown instead.
            for (int i = 0; i < longitud; i++) {
                String premio = lista_premios.get(i);

                if (!premio.equalsIgnoreCase("")) {
                    listado_premios += (listado_premios.equalsIgnoreCase("") ? "" : "<br>") + premio;
                }
            }

            if (!listado_premios.equalsIgnoreCase("")) {
                tv_premios.setText(Methods.fromHtml(listado_premios));
                tv_premios.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else {
                tv_premios.setText(R.string.no_more_prizes_for_promotion);
            }
        }
        else {
            tv_premios.setText(R.string.no_more_prizes_for_promotion);
        }
    }

}
