/*
 * Shows the detail screen for one deal: it reads the deal id from the fragment arguments, looks
 * the deal and its commerce up in the local database held by MyApplication, and fills the views,
 * the share icon, the commerce row and the claim button. onCreate captures the context, activity
 * and application, and onCreateView then runs loadElements before loadData. loadElements binds the
 * views and reads whether the deal is already a favorite, and loadData uses that flag to pick the
 * date window, the labels and the button behaviour. A Timer started in loadData refreshes the
 * countdown every second from the shared fecha_inicio and fecha_fin until onDestroyView cancels
 * it. Claiming a deal for the first time saves it as a favorite and opens loadDialogCupon, whose
 * accept button replaces this screen with DetailCuponFragment.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds its whole UI once per view creation; loadData is called only from onCreateView, so the
 * listeners and the timer belong to the current view.
 */
public class DetailDealFragment extends Fragment {

    /**
     * Application context, used for resources, Picasso and the Methods helpers; it does not tie
     * those calls to the activity's lifecycle.
     */
    private Context context;
    private AppCompatActivity activity;
    private MyApplication app;
    private View rootView;
    private ImageView iv_share, iv_deal_image;
    /**
     * Key for every database lookup, the banner and the statistics; it stays null if the fragment
     * was given no arguments.
     */
    private String deal_id;
    private RelativeLayout rl_container;
    private ProgressBar pb_image_loading;
    private TextView tv_title, tv_description, tv_description_text, tv_description_body, tv_address, tv_highlight;
    private TextView tv_commerce, tv_commerce_address;
    private TextView tv_texto_finaliza, tv_dias, tv_horas, tv_minutos, tv_segundos;
    private RelativeLayout rl_commerce;
    private TextView tv_num_commerces, tv_etiq_detail, tv_detail, tv_etiq_conditions, tv_conditions;
    private View v_sep;
    private Button btn_lo_quiero;

    private Deals deal;
    int position_list;
    /**
     * Set from the database in loadElements, read by loadData to choose dates and labels, and
     * re-read from the database on each button click.
     */
    boolean isFavorite = false;
    /**
     * Chosen once in loadData and read on every timer tick, so the countdown keeps following the
     * window picked when the view was built.
     */
    String fecha_inicio, fecha_fin;
    /**
     * Created in loadData and cancelled in onDestroyView; only one exists per view.
     */
    private Timer timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_detail_deal, container, false);

        Bundle b = getArguments();
        // Without arguments, deal_id stays null and position_list keeps 0.
        if (b != null) {
            deal_id = b.getString("id_deal", "");
            position_list = b.getInt("position_list", 0);
        }

        app.loadBanner(activity, deal_id, MyApplication.application_menu_entry_selected, false);
        // loadElements must come first: loadData writes to the fields it binds and relies on the
        // isFavorite it reads.
        loadElements();
        loadData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Envio de estadisticas
        Bundle bundle = new Bundle();
        // Sent on every resume, so each return to this screen is counted again, not only the first
        // creation.
        bundle.putString("item_id", deal_id);
        Methods.sendStatistics("Oferta", bundle);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the scheduled ticks; otherwise the timer thread would keep posting
        // updates to views of a destroyed layout.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    /**
     * Metodo que referencia los elementos graficos
     */
    private void loadElements() {
        iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        iv_deal_image = (ImageView) rootView.findViewById(R.id.iv_deal_image);
        rl_container = (RelativeLayout) rootView.findViewById(R.id.rl_container);
        pb_image_loading = (ProgressBar) rootView.findViewById(R.id.pb_image_loading);
        tv_highlight = (TextView) rootView.findViewById(R.id.tv_highlight);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_description = (TextView) rootView.findViewById(R.id.tv_description);
        tv_description_text = (TextView) rootView.findViewById(R.id.tv_description_text);
        tv_description_body = (TextView) rootView.findViewById(R.id.tv_description_body);
        tv_address = (TextView) rootView.findViewById(R.id.tv_address);
        tv_texto_finaliza = (TextView) rootView.findViewById(R.id.tv_texto_finaliza);
        tv_dias = (TextView) rootView.findViewById(R.id.tv_dias);
        tv_horas = (TextView) rootView.findViewById(R.id.tv_horas);
        tv_minutos = (TextView) rootView.findViewById(R.id.tv_minutos);
        tv_segundos = (TextView) rootView.findViewById(R.id.tv_segundos);
        btn_lo_quiero = (Button) rootView.findViewById(R.id.btn_lo_quiero);
        rl_commerce = (RelativeLayout) rootView.findViewById(R.id.rl_commerce);
        tv_commerce = (TextView) rootView.findViewById(R.id.tv_commerce);
        tv_commerce_address = (TextView) rootView.findViewById(R.id.tv_commerce_address);
        tv_num_commerces = (TextView) rootView.findViewById(R.id.tv_num_commerces);
        tv_etiq_detail = (TextView) rootView.findViewById(R.id.tv_etiq_detail);
        tv_detail = (TextView) rootView.findViewById(R.id.tv_detail);
        tv_etiq_conditions = (TextView) rootView.findViewById(R.id.tv_etiq_conditions);
        tv_conditions = (TextView) rootView.findViewById(R.id.tv_conditions);
        v_sep = rootView.findViewById(R.id.v_sep);

        // Makes the image box one half of the screen width: for a width of 1080 px, 1080 / 3 = 360
        // and 360 + 180 = 540; with integer division 1000 px gives 333 + 166 = 499.
        int inpixels = context.getResources().getDisplayMetrics().widthPixels;
        inpixels = inpixels / 3;
        rl_container.getLayoutParams().height = inpixels + (inpixels / 2);
        tv_highlight.setTypeface(MyApplication.font_regular);
        tv_title.setTypeface(MyApplication.font_bold);
        tv_description.setTypeface(MyApplication.font_light);
        tv_description_body.setTypeface(MyApplication.font_regular);
        tv_address.setTypeface(MyApplication.font_light);
        btn_lo_quiero.setTypeface(MyApplication.font_regular);
        tv_commerce.setTypeface(MyApplication.font_regular);
        tv_commerce_address.setTypeface(MyApplication.font_light);
        tv_num_commerces.setTypeface(MyApplication.font_num_light);
        tv_etiq_detail.setTypeface(MyApplication.font_regular);
        tv_detail.setTypeface(MyApplication.font_light);
        tv_etiq_conditions.setTypeface(MyApplication.font_regular);
        tv_conditions.setTypeface(MyApplication.font_light);
        tv_description_text.setTypeface(MyApplication.font_light);
        tv_texto_finaliza.setTypeface(MyApplication.font_regular);
        tv_dias.setTypeface(MyApplication.font_num_regular);
        tv_horas.setTypeface(MyApplication.font_num_regular);
        tv_minutos.setTypeface(MyApplication.font_num_regular);
        tv_segundos.setTypeface(MyApplication.font_num_regular);
        // The button's initial style depends only on this flag; a favorite gets the inverse style,
        // white text and the es_mia label.
        isFavorite = MyApplication.db.existeFavorite(deal_id, "Deal");
        if (isFavorite) {
            btn_lo_quiero.setBackgroundResource(R.drawable.button_rounded_download_inverse_state);
            btn_lo_quiero.setText(R.string.es_mia);
            btn_lo_quiero.setTextColor(context.getResources().getColor(android.R.color.white));
        } else {
            btn_lo_quiero.setBackgroundResource(R.drawable.button_rounded_download_state);
            btn_lo_quiero.setText(R.string.lo_quiero);
            btn_lo_quiero.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
        }
    }


    /**
     * Metodo que carga los datos en los elementos graficos
     */
    private void loadData() {
        // If the id has no deal, the method does nothing more: the views keep their layout
        // defaults and no timer is started.
        deal = MyApplication.db.getCommDealById(deal_id);
        if (deal != null) {
            // Cargamos las condiciones
            if (deal.use_description != null && !deal.use_description.equalsIgnoreCase("")) {
                tv_detail.setText(Methods.fromHtml(deal.use_description));
                // LinkMovementMethod makes links in the HTML text tappable.
                tv_detail.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tv_detail.setVisibility(View.GONE);
                tv_etiq_detail.setVisibility(View.GONE);
                v_sep.setVisibility(View.GONE);
            }

            // Same rule as above: with no conditions, both the label and the text are hidden.
            if (deal.conditions != null && !deal.conditions.equalsIgnoreCase("")) {
                tv_conditions.setText(Methods.fromHtml(deal.conditions));
                tv_conditions.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tv_conditions.setVisibility(View.GONE);
                tv_etiq_conditions.setVisibility(View.GONE);
            }
            // Comprobamos si tiene link que compartir
            if (deal.url_negocios != null && !deal.url_negocios.equalsIgnoreCase("")) {
                iv_share.clearColorFilter();
                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", deal.id);
                        Methods.sendStatistics("Ofertas_share", bundle);
                        Methods.animaIcono(context, iv_share);
                        Methods.shareContent(activity, deal.title, deal.url_negocios);
                    }
                });
            } else {
                iv_share.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_share.setEnabled(false);
                iv_share.setClickable(false);
            }

            // Si tiene commerce id la oferta, mostraremos sus datos o sino el boton de ver todos los comercios para esa oferta
            if (deal.comm_commerce_id != null && !deal.comm_commerce_id.equalsIgnoreCase("")) {
                // Cargamos los datos del comercio
                Commerce commerce = MyApplication.db.getCommerceById(deal.comm_commerce_id);
                // When no commerce is found, the row keeps its defaults and gets no click
                // listener.
                if (commerce != null) {
                    tv_commerce.setText(commerce.name.toUpperCase(Locale.getDefault()));
                    // Only the first letter is uppercased: "CALLE MAYOR" becomes "calle mayor" and
                    // then "Calle mayor".
                    tv_commerce_address.setText(StringUtils.capitalize(commerce.address.toLowerCase(Locale.getDefault())));
                    tv_num_commerces.setVisibility(View.GONE);
                    rl_commerce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DetailCommerceFragment myFragment = new DetailCommerceFragment();
                            // getArguments returns the Bundle this fragment holds, so the next
                            // fragment also receives id_deal and position_list, and the keys added
                            // below end up in that same Bundle.
                            Bundle b = getArguments();
                            if (b == null) {
                                b = new Bundle();
                            }

                            // Stores the current toolbar title in a static field before this
                            // screen is replaced.
                            MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();
                            b.putInt("refresh", 0);
                            b.putString("id_commerce", deal.comm_commerce_id);
                            b.putString("fragment_back", "detail_deal");
                            myFragment.setArguments(b);

                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            // commitAllowingStateLoss does not throw if the activity's state is
                            // already saved, but the transaction may be lost if that state is
                            // later restored.
                            fragmentManager.beginTransaction().replace(R.id.container, myFragment, "detail_commerce").commitAllowingStateLoss();
                        }
                    });
                }
            } else {
                // Used when the deal has no single commerce; if the count is 0 the row keeps its
                // defaults and has no listener.
                int numCommercesWithDeal = MyApplication.db.numCommercesWithDeal(deal_id);
                if (numCommercesWithDeal > 0) {
                    tv_commerce.setText(deal.comm_commerce_name.toUpperCase(Locale.getDefault()));
                    tv_commerce_address.setVisibility(View.GONE);
                    // The count goes in tv_num_commerces, which takes the place of the hidden
                    // address.
                    tv_num_commerces.setText(String.valueOf(numCommercesWithDeal));
                    rl_commerce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommercesFragment myFragment = new CommercesFragment();
                            Bundle b = getArguments();
                            if (b == null) {
                                b = new Bundle();
                            }
                            b.putInt("refresh", 0);
                            b.putString("id_deal", deal_id);
                            b.putString("fragment_back", "detail_deal");
                            myFragment.setArguments(b);

                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.container, myFragment, "commerces_deal").commitAllowingStateLoss();
                        }
                    });
                }
            }

            // Favorites count down over the use window (use_start_at to use_finish_at); other
            // deals over the offer window (start_at to finish_at).
            fecha_inicio = isFavorite ? deal.use_start_at : deal.start_at;
            fecha_fin = isFavorite ? deal.use_finish_at : deal.finish_at;
            // Volvemos a comprobar si ha entrado en rango la oferta
            if (Methods.isStarted(fecha_inicio)) {

                tv_texto_finaliza.setText(isFavorite ? R.string.usala_hasta : R.string.deals_finaliza);
                // Filled at once so the countdown shows before the timer's first tick.
                Methods.getTiempoHastaFin(fecha_fin, tv_dias, tv_horas, tv_minutos, tv_segundos);

                btn_lo_quiero.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-read at click time because the first click adds the favorite; a
                        // second click on the same screen then takes this branch and opens the
                        // coupon directly.
                        isFavorite = MyApplication.db.existeFavorite(deal_id, "Deal");
                        if (isFavorite) {
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", deal.id);
                            Methods.sendStatistics("Ofertas_coupon_show", bundle);
                            DetailCuponFragment myFragment = new DetailCuponFragment();
                            Bundle b = getArguments();
                            if (b == null) {
                                b = new Bundle();
                            }
                            b.putString("fragment_back", "detail_deal");
                            myFragment.setArguments(b);

                            // Replaces this screen with the coupon and passes on this fragment's
                            // arguments plus fragment_back.
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            fragmentManager.beginTransaction().replace(R.id.container, myFragment, "detail_cupon").commitAllowingStateLoss();
                            // The button is restyled after the replace is requested.
                            btn_lo_quiero.setBackgroundResource(R.drawable.button_rounded_download_inverse_state);
                            btn_lo_quiero.setText(R.string.es_mia);
                            btn_lo_quiero.setTextColor(context.getResources().getColor(android.R.color.white));
                        } else {
                            // The favorite is saved before the dialog opens, so closing the dialog
                            // still leaves the deal saved.
                            MyApplication.db.addFavorite(deal_id, "Deal");
                            Methods.showSnackBarFavorites((AppCompatActivity) getActivity());

                            loadDialogCupon();

                            btn_lo_quiero.setBackgroundResource(R.drawable.button_rounded_download_inverse_state);
                            btn_lo_quiero.setText(R.string.es_mia);
                            btn_lo_quiero.setTextColor(context.getResources().getColor(android.R.color.white));
                        }
                    }
                });

            } else {
                // Before the start date the button is disabled, greyed out and given the
                // proximamente label; its countdown runs to the start.
                btn_lo_quiero.setBackgroundResource(R.drawable.button_rounded_disable_download);
                btn_lo_quiero.setEnabled(false);
                btn_lo_quiero.setTextColor(context.getResources().getColor(R.color.gris_claro));

                btn_lo_quiero.setText(R.string.proximamente);
                // The label again depends on isFavorite, to match the date window chosen above.
                tv_texto_finaliza.setText(isFavorite ? R.string.usala_en : R.string.deals_reserva);
                Methods.getTiempoHastaInicio(fecha_inicio, tv_dias, tv_horas, tv_minutos, tv_segundos);
            }

            // Cada segundo llamamos al metodo que muestra la cuenta atras
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    tv_texto_finaliza.post(new Runnable() {
                        public void run() {
                            // Each tick checks the start again, so once fecha_inicio passes, the
                            // display changes from time-to-start to time-to-end.
                            if (Methods.isStarted(fecha_inicio)) {
                                Methods.getTiempoHastaFin(fecha_fin, tv_dias, tv_horas, tv_minutos, tv_segundos);
                            } else {
                                Methods.getTiempoHastaInicio(fecha_inicio, tv_dias, tv_horas, tv_minutos, tv_segundos);
                            }
                        }
                    });
                }
            }, 0, 1000);

            tv_highlight.setText(deal.highlight);
            // The title shows the commerce name in upper case; the deal's title goes into the body
            // text below and tv_description is hidden.
            tv_title.setText(deal.comm_commerce_name.toUpperCase(Locale.getDefault()));
            tv_description.setVisibility(View.GONE);
            tv_description_body.setText(Methods.fromHtml(deal.title));
            tv_description_text.setText(Methods.fromHtml(deal.text));
            tv_description_body.setMovementMethod(LinkMovementMethod.getInstance());
            tv_description_text.setMovementMethod(LinkMovementMethod.getInstance());

            // Ponemos el color del filtro para el spinner a los de la ciudad
            pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            pb_image_loading.setVisibility(View.VISIBLE);

            // Si tiene imagen cargamos la url, si no cargamos la del placeholder
            if (deal.url_image != null && !deal.url_image.equalsIgnoreCase("")) {
                // The callback hides the spinner on success and on failure; on failure the
                // placeholder is loaded into the same view.
                Picasso.with(context).load(deal.url_image).fit().fit().into(iv_deal_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        pb_image_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        pb_image_loading.setVisibility(View.GONE);
                        Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(iv_deal_image);
                    }
                });
            } else {
                // Without an image URL the spinner is hidden at once, since there is no load to
                // wait for.
                Picasso.with(context).load(R.drawable.ph_ofertas).fit().fit().into(iv_deal_image);
                pb_image_loading.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Mostramos el dialogo enseñando la fecha de validez de la oferta
     */
    private void loadDialogCupon() {
        // Built on each first claim; the cancel and accept buttons both dismiss it before doing
        // anything else.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_negocios_cupon);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_etiq_negocios = (TextView) dialog.findViewById(R.id.tv_etiq_negocios);
        tv_etiq_negocios.setTypeface(MyApplication.font_regular);

        Button btn_cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);

        // Ponemos en negrita solamente las fechas
        SpannableStringBuilder str = new SpannableStringBuilder();
        // Each date is appended between two length readings so only that range is bold; for
        // example, a 10-character date added at offset 12 spans 12..22.
        str.append(context.getResources().getText(R.string.deals_cupon) + " ");
        int posStart = str.length();
        // Always uses the use window: at this point the deal has just been saved as a favorite, so
        // these are the dates the countdown will show.
        str.append(Methods.formatFechaSinHora(context, deal.use_start_at));
        int posFin = str.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as valid_until, from growing
        // into the bold range.
        str.setSpan(new StyleSpan(Typeface.BOLD), posStart, posFin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(context.getString(R.string.valid_until));
        posStart = str.length();
        str.append(Methods.formatFechaSinHora(context, deal.use_finish_at));
        posFin = str.length();
        str.setSpan(new StyleSpan(Typeface.BOLD), posStart, posFin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_mensaje_publica.setText(str);
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.es_mia));
        btn_cancelar.setText(context.getResources().getText(R.string.cerrar));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses the dialog; the favorite was already saved before it
                // opened.
                dialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting dismisses the dialog, logs the coupon fetch and opens the coupon the
                // same way as a click on an existing favorite.
                dialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("item_id", deal.id);
                Methods.sendStatistics("Ofertas_coupon_get", bundle);
                DetailCuponFragment myFragment = new DetailCuponFragment();
                Bundle b = getArguments();
                if (b == null) {
                    b = new Bundle();
                }
                b.putString("fragment_back", "detail_deal");
                myFragment.setArguments(b);

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.container, myFragment, "detail_cupon").commitAllowingStateLoss();

            }
        });
        // The dialog is not cancelled in onDestroyView; only the timer is.
        dialog.show();
    }
}
