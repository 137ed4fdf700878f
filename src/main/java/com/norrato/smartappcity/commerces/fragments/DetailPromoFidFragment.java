/*
 * Shows the detail screen for one loyalty promotion, identified by the "id_deal" argument and read
 * from LoyaltyDatabaseHelper. onCreateView first binds and styles the views in loadElements, then
 * fills them in loadData. loadData also starts a one-second Timer that keeps the countdown
 * current, and onDestroyView cancels it. The button opens a help dialog that can lead to the login
 * or loyalty-card screen. Taps on the commerce row open one commerce or a list of commerces. All
 * navigation replaces R.id.container in the host activity.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.fragments.LoginFragment;
import com.norrato.smartappcity.loyalty.fragments.LoyaltyCardFragment;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The views are bound once per onCreateView and then written by loadData and its timer. The
 * hosting activity must be an AppCompatActivity whose Application is a MyApplication, or the casts
 * in onCreate throw ClassCastException.
 */
public class DetailPromoFidFragment extends Fragment {

    private View rootView;
    private AppCompatActivity activity;
    private Context context;
    private TextView tv_title_body, tv_commerce, tv_commerce_address, tv_num_commerces, tv_acumula, tv_premios, tv_description_body;
    private TextView tv_description, tv_title, tv_texto_finaliza, tv_dias, tv_horas, tv_minutos, tv_segundos, tv_highlight;
    private TextView tv_etiq_acumula, tv_etiq_premios;
    private ProgressBar pb_image_loading;
    private ImageView iv_deal_image, iv_icono_tipo;
    private Button btn_lo_quiero;
    private LinearLayout ll_commerce, ll_loyalty_bonus;
    private ImageView iv_share;
    private RelativeLayout rl_container;
    private LoyaltyPromo promo;
    private View v_sep;
    private String deal_id;
    /**
     * Starts as true and can be set from the "hasLoyaltyActivated" argument. onCreateView then
     * always overwrites it with the result of Methods.checkIfHasLoyaltyMenuActive, and that result
     * decides which loyalty views are shown.
     */
    private boolean hasLoyaltyActivated = true;
    String fecha_inicio, fecha_fin;
    boolean isFavorite = false;
    private MyApplication app;
    /**
     * Created in loadData only when a promo is found, and cancelled and cleared in onDestroyView.
     */
    private Timer timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for resources, preferences, Picasso and the database
        // helper. activity is used where a window or fragment manager is needed, such as the
        // Dialog and the transactions.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        this.app = (MyApplication) activity.getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail_promo_new, container, false);

        // With no arguments, deal_id stays null, and both the banner request and the database
        // lookup get null.
        Bundle data = getArguments();
        if (data != null) {
            deal_id = data.getString("id_deal", "");
            hasLoyaltyActivated = data.getBoolean("hasLoyaltyActivated", true);
        }
        app.loadBanner(activity, deal_id, MyApplication.application_menu_entry_selected, false);

        // rootView must be set before loadElements, because every findViewById there goes through
        // it.
        rootView = v;

        hasLoyaltyActivated = Methods.checkIfHasLoyaltyMenuActive();

        // The order matters. loadElements binds the views and applies visibility from
        // hasLoyaltyActivated, which must already be final. loadData then writes into those bound
        // views.
        loadElements();
        loadData();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        //TAGEAR
        Bundle params =  new Bundle();
        // The statistic is sent on every resume, not once per creation, so returning to this
        // screen counts again.
        params.putString("item_id", deal_id);
        Methods.sendStatistics("FidelizacionPromocion", params);
    }

    @Override
    public void onDestroyView() {
        // Without the cancel, the timer thread would keep posting updates to text views of a
        // destroyed view hierarchy each second.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    private void loadElements() {

        iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        iv_icono_tipo = (ImageView) rootView.findViewById(R.id.iv_icono_tipo);
        iv_deal_image = (ImageView) rootView.findViewById(R.id.iv_deal_image);
        ll_commerce = (LinearLayout) rootView.findViewById(R.id.ll_commerce);
        tv_commerce = (TextView) rootView.findViewById(R.id.tv_commerce);
        tv_commerce_address = (TextView) rootView.findViewById(R.id.tv_commerce_address);
        tv_num_commerces = (TextView) rootView.findViewById(R.id.tv_num_commerces);
        rl_container = (RelativeLayout) rootView.findViewById(R.id.rl_container);
        pb_image_loading = (ProgressBar) rootView.findViewById(R.id.pb_image_loading);

        tv_highlight = (TextView) rootView.findViewById(R.id.tv_highlight);
        tv_highlight.setVisibility(View.GONE);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);
        tv_title_body = (TextView) rootView.findViewById(R.id.tv_title_body);
        tv_description = (TextView) rootView.findViewById(R.id.tv_description);
        tv_description_body = (TextView) rootView.findViewById(R.id.tv_description_body);
        tv_etiq_acumula = (TextView) rootView.findViewById(R.id.tv_etiq_acumula);
        tv_acumula = (TextView) rootView.findViewById(R.id.tv_acumula);
        tv_etiq_premios = (TextView) rootView.findViewById(R.id.tv_etiq_premios);
        tv_premios = (TextView) rootView.findViewById(R.id.tv_premios);

        tv_texto_finaliza = (TextView) rootView.findViewById(R.id.tv_texto_finaliza);
        tv_dias = (TextView) rootView.findViewById(R.id.tv_dias);
        tv_horas = (TextView) rootView.findViewById(R.id.tv_horas);
        tv_minutos = (TextView) rootView.findViewById(R.id.tv_minutos);
        tv_segundos = (TextView) rootView.findViewById(R.id.tv_segundos);
        btn_lo_quiero = (Button) rootView.findViewById(R.id.btn_lo_quiero);
        btn_lo_quiero.setText(context.getResources().getString(R.string.disfruta_promo));
        ll_loyalty_bonus = (LinearLayout) rootView.findViewById(R.id.ll_loyalty_bonus);
        v_sep = rootView.findViewById(R.id.v_sep);

        // Image container height is half of the screen width
        int c_height = context.getResources().getDisplayMetrics().widthPixels / 3;
        // For a screen 1080 px wide, c_height = 360 and the container height becomes 360 + 180 =
        // 540 px. Integer division can lose a pixel or two on other widths.
        rl_container.getLayoutParams().height = c_height + (c_height / 2);

        tv_highlight.setTypeface(MyApplication.font_regular);
        tv_title_body.setTypeface(MyApplication.font_regular);
        tv_description.setTypeface(MyApplication.font_light);
        tv_commerce.setTypeface(MyApplication.font_regular);
        tv_commerce_address.setTypeface(MyApplication.font_light);
        tv_description_body.setTypeface(MyApplication.font_light);
        btn_lo_quiero.setTypeface(MyApplication.font_regular);
        // The button is visible only when hasLoyaltyActivated is true, since
        // configureElementsVisibility hides it otherwise.
        btn_lo_quiero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              loadDialogInfo();
            }
        });

        tv_etiq_acumula.setTypeface(MyApplication.font_regular);
        tv_acumula.setTypeface(MyApplication.font_light);
        tv_etiq_premios.setTypeface(MyApplication.font_regular);
        tv_premios.setTypeface(MyApplication.font_light);

        tv_texto_finaliza.setTypeface(MyApplication.font_regular);
        tv_dias.setTypeface(MyApplication.font_num_regular);
        tv_horas.setTypeface(MyApplication.font_num_regular);
        tv_minutos.setTypeface(MyApplication.font_num_regular);
        tv_segundos.setTypeface(MyApplication.font_num_regular);

        configureElementsVisibility();
    }

    private void configureElementsVisibility() {
        // The type icon, the button and the bonus block are shown or hidden together, all driven
        // by the same flag.
        iv_icono_tipo.setVisibility(hasLoyaltyActivated ? View.VISIBLE : View.GONE);
        btn_lo_quiero.setVisibility(hasLoyaltyActivated ? View.VISIBLE : View.GONE);
        ll_loyalty_bonus.setVisibility(hasLoyaltyActivated ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a title-less dialog with a transparent window background, so only the layout's own
     * shapes show. The "accept" button only closes it. The "cancel" button, labelled with
     * ir_tarjeta, navigates.
     */
    private void loadDialogInfo() {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_negocios_cupon);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_etiq = (TextView) dialog.findViewById(R.id.tv_etiq_negocios);
        tv_etiq.setTypeface(MyApplication.font_regular);


        Button btn_cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        final Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        TextView tv_publica = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_publica.setText(R.string.help_cupon);
        tv_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.entendido));
        btn_cancelar.setText(context.getResources().getText(R.string.ir_tarjeta));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the fragment is replaced, so it doesn't stay
                // attached over the new screen.
                dialog.dismiss();
                SharedPreferences prefs_user = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                String email = prefs_user.getString("preferences_comm_user_email", "");
                String pass = prefs_user.getString("preferences_comm_user_password", "");

                // Missing and empty stored credentials are treated alike. If either the email or
                // the password is blank, the user goes to LoginFragment; only when both are
                // present does the loyalty card open.
                if(email == null || email.equalsIgnoreCase("") || pass == null || pass.equalsIgnoreCase("")){
                    MyApplication.TAG_ACTIVE_FRAGMENT = "login_fidelizacion";
                    Fragment login_fragment = new LoginFragment();
                    FragmentManager manager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();

                    // commitAllowingStateLoss does not throw when the activity has already saved
                    // its state, but the replacement can then be lost if the activity is restored.
                    transaction.replace(R.id.container, login_fragment, "login_fidelizacion").commitAllowingStateLoss();
                } else {
                    // Both branches set TAG_ACTIVE_FRAGMENT to "login_fidelizacion", while the
                    // transaction tag here is "card_fidelizacion".
                    MyApplication.TAG_ACTIVE_FRAGMENT = "login_fidelizacion";
                    Fragment loyalty_fragment = new LoyaltyCardFragment();
                    FragmentManager manager = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();

                    transaction.replace(R.id.container, loyalty_fragment, "card_fidelizacion").commitAllowingStateLoss();
                }
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Everything below depends on the promo lookup. If getLoyaltyPromoById returns null, no text,
     * image, timer or listeners are set, and the views keep their layout defaults.
     */
    private void loadData() {

        LoyaltyDatabaseHelper helper = LoyaltyDatabaseHelper.getHelper(context);
        promo = helper.getLoyaltyPromoById(deal_id);

        if (promo != null) {
            // Sharing is enabled only when url_negocios is non-null and non-empty.
            // clearColorFilter removes any grey tint the icon may carry before it becomes
            // tappable.
            if(promo.url_negocios != null && !promo.url_negocios.equalsIgnoreCase("")){
                iv_share.clearColorFilter();
                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //TAGEAR
                        Bundle params =  new Bundle();
                        params.putString("item_id", promo.id);
                        // This statistic is sent when the share icon is tapped.
                        Methods.sendStatistics("FidelizacionPromocion_share", params);

                        Methods.animaIcono(context, iv_share);
                        Methods.shareContent(activity, promo.name, promo.url_negocios);
                    }
                });
            } else {
                // With no URL the icon is tinted grey and made neither enabled nor clickable, so
                // taps do nothing.
                iv_share.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_share.setEnabled(false);
                iv_share.setClickable(false);
            }


            String fecha_inicio = promo.start_at;
            String fecha_fin = promo.finish_at;

            // When Methods.isStarted returns true for the start date, the label uses
            // deals_finaliza and the digits count toward finish_at. Otherwise it uses
            // deals_reserva and counts toward start_at. This first call fills the fields before
            // the timer fires.
            if (Methods.isStarted(fecha_inicio)) {
                tv_texto_finaliza.setText(R.string.deals_finaliza);
                Methods.getTiempoHastaFin(fecha_fin, tv_dias, tv_horas, tv_minutos, tv_segundos);
            } else {
                tv_texto_finaliza.setText(R.string.deals_reserva);
                Methods.getTiempoHastaInicio(fecha_inicio, tv_dias, tv_horas, tv_minutos, tv_segundos);
            }

            // Refresh the countdown every second on the UI thread
            timer = new Timer();
            // Timer tasks run on the timer's own thread, hence the post below. Each tick re-checks
            // promo.start_at, so when the start moment passes, the display switches from the start
            // countdown to the end countdown without a reload. The label text set above is not
            // updated by the tick.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    tv_texto_finaliza.post(new Runnable() {
                        @Override
                        public void run() {

                            if (Methods.isStarted(promo.start_at)) {

                                Methods.getTiempoHastaFin(promo.finish_at, tv_dias, tv_horas, tv_minutos, tv_segundos);

                            } else {

                                Methods.getTiempoHastaInicio(promo.start_at, tv_dias, tv_horas, tv_minutos, tv_segundos);

                            }
                        }
                    });
                }
            }, 0, 1000);


            tv_title_body.setText(promo.name);
            tv_description.setVisibility(View.GONE);
            // The description is parsed as HTML. LinkMovementMethod makes any links in it
            // tappable.
            tv_description_body.setText(Methods.fromHtml(promo.description));
            tv_description_body.setMovementMethod(LinkMovementMethod.getInstance());

            // The spinner is tinted with the primary colour and shown before the load. Every
            // branch below hides it again.
            pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            pb_image_loading.setVisibility(View.VISIBLE);

            // A null URL, an empty URL and a failed download all end with the ph_ofertas
            // placeholder, scaled the same way as the real image.
            if (promo.url_image != null) {
                if (!promo.url_image.equalsIgnoreCase("")) {
                    Picasso.with(context).load(promo.url_image).fit().centerCrop().into(iv_deal_image, new Callback() {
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
                    pb_image_loading.setVisibility(View.GONE);
                    Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(iv_deal_image);
                }
            } else {
                pb_image_loading.setVisibility(View.GONE);
                Picasso.with(context).load(R.drawable.ph_ofertas).fit().centerCrop().into(iv_deal_image);
            }

            // Both lists are keyed by promo.id, not deal_id. The code then calls size() on both
            // without a null check, so it expects non-null lists.
            ArrayList<Commerce> comercios = helper.getComerciosPromo(promo.id);
            ArrayList<String> premios = helper.getLoyaltyPrizesByPromo(promo.id);

            String por_euro = promo.euro_to_point;
            String por_exposicion = promo.order_to_point;
            String acumula = "";
            // Integer.parseInt throws NumberFormatException for a non-numeric type, and nothing
            // here catches it. Any value other than 0, 1 or 2 leaves acumula empty before the
            // participation check.
            int type = Integer.parseInt(promo.type);

            switch (type) {
                case 0:
                    acumula = context.getString(R.string.promo_points_by_buy, por_exposicion);
                    break;
                case 1:
                    acumula = context.getString(R.string.promo_points_by_euro, por_euro);
                    break;
                case 2:
                    // For type 2 the text depends only on participation: promo_points_one_ticket
                    // when it is 1, otherwise promo_points_no_points.
                    if(promo.participation == 1) {
                        acumula = context.getString(R.string.promo_points_one_ticket);
                    } else {
                        acumula = context.getString(R.string.promo_points_no_points);
                    }
                    break;
            }

            // For types other than 2, participation 1 appends the one-ticket line. For example,
            // type 1 gives the per-euro text, then a newline, then the one-ticket text. Type 2 is
            // excluded so its one-ticket text is not doubled.
            if(promo.participation == 1 && type != 2) {
                acumula = acumula + "\n" + context.getString(R.string.promo_points_one_ticket);
            }

            tv_acumula.setText(acumula);

            final int num_comercios = comercios.size();

            // Three cases. With no commerces the row is hidden. With one, its name and address are
            // shown and a tap opens its detail. With more, the count is shown and a tap opens the
            // list filtered by this deal.
            if(num_comercios <= 0){
                ll_commerce.setVisibility(View.GONE);

            } else {
                ll_commerce.setVisibility(View.VISIBLE);
                if(num_comercios == 1) {
                    final Commerce commerce = comercios.get(0);
                    // If the single list entry is null, the row stays visible with layout defaults
                    // and has no click listener.
                    if (commerce != null) {

                        // The name is upper-cased with the device locale, and a null name becomes
                        // an empty string. The address is passed through as is.
                        String commerce_name = commerce.name != null ? commerce.name.toUpperCase(Locale.getDefault()) : "";
                        String commerce_address = commerce.address;
                        final String id_commerce = commerce.id;

                        tv_commerce.setText(commerce_name);
                        tv_commerce_address.setText(commerce_address);

                        tv_num_commerces.setVisibility(View.GONE);

                        ll_commerce.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DetailCommerceFragment detailCommerceFragment = new DetailCommerceFragment();
                                // This fragment's own arguments bundle is reused and extended. The
                                // new fragment therefore also receives keys already in it, such as
                                // "id_deal" and "hasLoyaltyActivated".
                                Bundle data = getArguments();

                                if(data == null) data = new Bundle();

                                // The current toolbar title is stored before leaving, but only in
                                // this single-commerce path.
                                MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                                data.putInt("refresh", 0);
                                data.putString("id_commerce", id_commerce);
                                data.putString("fragment_back", "detail_promo_all");

                                detailCommerceFragment.setArguments(data);

                                FragmentManager manager = activity.getSupportFragmentManager();
                                FragmentTransaction transaction = manager.beginTransaction();

                                transaction.replace(R.id.container, detailCommerceFragment, "detail_commerce").commitAllowingStateLoss();
                            }
                        });
                    }
                } else {
                    tv_num_commerces.setVisibility(View.VISIBLE);
                    // Concatenating with "" turns the count into text, for example "3". The
                    // address line is hidden because no single address applies.
                    tv_num_commerces.setText("" + num_comercios);
                    tv_commerce.setText(context.getString(R.string.multiple_commerces));
                    tv_commerce_address.setVisibility(View.GONE);

                    ll_commerce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommercesFragment commercesFragment = new CommercesFragment();

                            Bundle data = getArguments();

                            if(data == null) data = new Bundle();

                            data.putInt("refresh", 0);
                            // deal_id is passed, rather than a commerce id, so the list screen can
                            // look up the commerces of this promotion.
                            data.putString("id_deal", deal_id);
                            data.putString("fragment_back", "detail_promo_all");

                            commercesFragment.setArguments(data);

                            FragmentManager manager = activity.getSupportFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();

                            transaction.replace(R.id.container, commercesFragment, "commerces_deal").commitAllowingStateLoss();
                        }
                    });
                }
            }


            String premios_texto = "";

            // Empty prize strings are skipped, and kept prizes are separated by "<br>". For
            // ["A", "", "B"] the result is "A<br>B".
            for(int i = 0, size = premios.size(); i < size; i++) {
                String premio = premios.get(i);
                if(!premio.equalsIgnoreCase("")) {
                    premios_texto = premios_texto + (premios_texto.equalsIgnoreCase("") ? "" : "<br>") + premio;
                }
            }

            // Prizes are rendered as HTML with tappable links. When no non-empty prize exists,
            // both the prize text and its label are hidden.
            if(!premios_texto.equalsIgnoreCase("")){
                tv_premios.setText(Methods.fromHtml(premios_texto));
                tv_premios.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tv_premios.setVisibility(View.GONE);
                tv_etiq_premios.setVisibility(View.GONE);
            }
        }
    }


}
