/*
 * Shows one commerce event read from the local database by its "id_event" argument, with its
 * image, title, HTML texts, dates, related commerce, and a button that saves it as a favorite.
 * onCreateView stores the root view and then calls loadElements, which finds views, sizes the
 * header, applies fonts and reads the favorite state, followed by loadData, which fills content
 * and wires listeners using those views. Before the event's start time the button is disabled;
 * after it, the first tap stores a favorite and opens a dialog, and later taps open the coupon
 * screen directly. Each navigation replaces the container and passes along this fragment's own
 * argument Bundle with fragment_back set to "detail_comm_event".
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
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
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
import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.commerces.models.Commerce;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DetailCommEventFragment extends Fragment {

    private Context context;
    private AppCompatActivity activity;
    private View rootView;
    private String event_id;
    private RelativeLayout rl_container;
    private ProgressBar pb_image_loading;
    private ImageView iv_deal_image;
    private TextView tv_highlight, tv_title, tv_description, tv_description_body, tv_address;
    private TextView tv_dias, tv_horas, tv_minutos, tv_segundos, tv_texto_finaliza;
    private Button btn_lo_quiero;
    private RelativeLayout rl_commerce;
    private TextView tv_commerce, tv_commerce_address;
    private TextView tv_num_commerces;
    private TextView tv_etiq_detail, tv_detail;
    private TextView tv_etiq_conditions, tv_conditions;
    private CommEvents event;
    private MyApplication app;
    private View v_sep;
    /**
     * Read from the favorites table under type "CommEvent" in loadElements and set to true once
     * the button adds the favorite, which switches later taps to the coupon screen.
     */
    boolean isFavorite = false;
    /**
     * Start and end are the event's raw date strings; loadData compares them as text to decide
     * whether an end date is shown.
     */
    String fecha_inicio;
    String fecha_fin;
    public DetailCommEventFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_detail_deal, container, false);
        // Without arguments, event_id stays null and is passed unchanged to loadBanner and the
        // database queries.
        Bundle receiveArgs = getArguments();

        if (receiveArgs != null) {
            event_id = receiveArgs.getString("id_event", "");
        }
        app.loadBanner(activity, event_id, MyApplication.application_menu_entry_selected,false);
        // The local variable shadows the field, so it is copied here; loadElements and loadData
        // read the field and must come after this line.
        this.rootView = rootView;

        loadElements();
        loadData();

        return rootView;
    }

    private void loadElements() {
        iv_deal_image = (ImageView) rootView.findViewById(R.id.iv_deal_image);
        rl_container = (RelativeLayout) rootView.findViewById(R.id.rl_container);
        pb_image_loading = (ProgressBar) rootView.findViewById(R.id.pb_image_loading);
        tv_highlight = (TextView) rootView.findViewById(R.id.tv_highlight);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_description = (TextView) rootView.findViewById(R.id.tv_description);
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

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // The header takes half the screen width: width/3 plus half of that, with integer
        // division, e.g. width 1080 gives 360 + 180 = 540 px, and width 1000 gives 333 + 166 = 499
        // px.
        int height = width / 3;
        rl_container.getLayoutParams().height = height + (height / 2);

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

        tv_texto_finaliza.setTypeface(MyApplication.font_regular);
        tv_dias.setTypeface(MyApplication.font_num_regular);
        tv_horas.setTypeface(MyApplication.font_num_regular);
        tv_minutos.setTypeface(MyApplication.font_num_regular);
        tv_segundos.setTypeface(MyApplication.font_num_regular);

        // This styling reflects the stored favorite; loadData overrides it with the disabled
        // "coming soon" look when the event has not started yet.
        isFavorite = MyApplication.db.existeFavorite(event_id, "CommEvent");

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

    private void loadData() {
        // Each optional HTML section below is hidden together with its label when its text is null
        // or empty; the detail section also hides the separator.
        event = MyApplication.db.getCommEventById(event_id);
        if(event.use_description != null && !event.use_description.equalsIgnoreCase("")){
            tv_detail.setText(Methods.fromHtml(event.use_description));
            // LinkMovementMethod makes links inside the HTML text tappable.
            tv_detail.setMovementMethod(LinkMovementMethod.getInstance());
            tv_etiq_detail.setText(R.string.etiq_detail_event);
        }else{
            tv_detail.setVisibility(View.GONE);
            tv_etiq_detail.setVisibility(View.GONE);
            v_sep.setVisibility(View.GONE);
        }
        if(event.conditions != null && !event.conditions.equalsIgnoreCase("")){
            tv_conditions.setText(Methods.fromHtml(event.conditions));
            tv_conditions.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            tv_conditions.setVisibility(View.GONE);
            tv_etiq_conditions.setVisibility(View.GONE);
        }
        // With a commerce id, the row shows that commerce and opens its detail; without one, it
        // shows the event's own commerce name plus a count of commerces with this deal, and opens
        // the commerce list filtered by id_deal.
        if(event.comm_commerce_id != null && !event.comm_commerce_id.equalsIgnoreCase("")){
            Commerce commerce = MyApplication.db.getCommerceById(event.comm_commerce_id);
            tv_commerce.setText(commerce.name.toUpperCase(Locale.getDefault()));
            // The address is lower-cased and then only its first letter is capitalised, e.g.
            // "CALLE MAYOR 5" becomes "Calle mayor 5".
            tv_commerce_address.setText(StringUtils.capitalize(commerce.address.toLowerCase(Locale.getDefault())));
            tv_num_commerces.setVisibility(View.GONE);

            rl_commerce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailCommerceFragment fragment = new DetailCommerceFragment();
                    // This is this fragment's own argument Bundle when present, so the puts also
                    // change it, and id_event is carried along to the next screen.
                    Bundle fResources = getArguments();

                    if (fResources == null) {
                        fResources = new Bundle();
                    }

                    fResources.putInt("refresh", 0);
                    fResources.putString("id_commerce", event.comm_commerce_id);
                    fResources.putString("fragment_back", "detail_comm_event");
                    fragment.setArguments(fResources);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "detail_commerce").commitAllowingStateLoss();
                }
            });

        }else{
            int comms = MyApplication.db.numCommercesWithDeal(event_id);
            tv_commerce.setText(event.comm_commerce_name.toUpperCase(Locale.getDefault()));
            tv_commerce_address.setVisibility(View.GONE);
            tv_num_commerces.setText(String.valueOf(comms));

            rl_commerce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommercesFragment fragment = new CommercesFragment();
                    Bundle fResources = getArguments();

                    if (fResources == null) {
                        fResources = new Bundle();
                    }

                    fResources.putInt("refresh", 0);
                    fResources.putString("id_deal", event_id);
                    fResources.putString("fragment_back", "detail_comm_event");
                    fragment.setArguments(fResources);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "commerces_comm_events").commitAllowingStateLoss();
                }
            });
        }

        // The countdown fields are always hidden on this screen.
        tv_dias.setVisibility(View.GONE);
        tv_horas.setVisibility(View.GONE);
        tv_minutos.setVisibility(View.GONE);
        tv_segundos.setVisibility(View.GONE);

        fecha_inicio = event.start_at;
        fecha_fin = event.finish_at;

        // Not-yet-started events show a three-line badge with the day, the first three letters of
        // the month name upper-cased (e.g. "marzo" becomes "MAR") and the hour followed by the
        // hours suffix.
        if(Methods.isStarted(fecha_inicio)){
            tv_highlight.setVisibility(View.INVISIBLE);
        }else{
            tv_highlight.setVisibility(View.VISIBLE);
            String day = Methods.getDayLongDate(fecha_inicio);
            String month = Methods.getMonthLongDate(fecha_inicio);
            month = month.substring(0,3).toUpperCase(Locale.getDefault());
            String hour = Methods.getHourDate(fecha_inicio);
            tv_highlight.setText(day+"\n"+month+"\n"+hour+context.getString(R.string.hours));
            tv_highlight.setMaxLines(3);
        }

        // Identical start and end strings hide the end text; otherwise it shows the end label and
        // the end date without time on a second line.
        if(fecha_inicio.equalsIgnoreCase(fecha_fin)){
            tv_texto_finaliza.setVisibility(View.GONE);
        }else{
            tv_texto_finaliza.setVisibility(View.VISIBLE);
            tv_texto_finaliza.setText(context.getString(R.string.event_ends)+"\n"+ Methods.formatFechaSinHora(context,fecha_fin));
        }

        // A click listener is attached only once the event has started; otherwise the button is
        // disabled and restyled, overriding the favorite look set in loadElements.
        if(Methods.isStarted(fecha_inicio)){
            btn_lo_quiero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A saved favorite opens the coupon screen straight away; the button styling
                    // is reapplied to match the saved state.
                    if(isFavorite){
                        DetailCuponFragment fragment = new DetailCuponFragment();
                        Bundle nResources = getArguments();
                        if(nResources == null){
                            nResources = new Bundle();
                        }
                        nResources.putString("fragment_back", "detail_comm_event");
                        fragment.setArguments(nResources);
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "detail_cupon").commitAllowingStateLoss();
                        btn_lo_quiero.setBackgroundResource(R.drawable.button_rounded_download_inverse_state);
                        btn_lo_quiero.setText(R.string.es_mia);
                        btn_lo_quiero.setTextColor(context.getResources().getColor(android.R.color.white));
                    }else{
                        // The favorite is stored before the dialog opens, so it stays saved even
                        // if the dialog is closed with cancel.
                        MyApplication.db.addFavorite(event_id, "CommEvent");
                        isFavorite = true;
                        loadDialogCupon();
                        btn_lo_quiero.setBackgroundResource(R.drawable.button_rounded_download_inverse_state);
                        btn_lo_quiero.setText(R.string.es_mia);
                        Methods.showSnackBarFavorites((AppCompatActivity) getActivity());
                        btn_lo_quiero.setTextColor(context.getResources().getColor(android.R.color.white));
                    }
                }
            });
        }else{
            btn_lo_quiero.setBackgroundResource(R.drawable.button_rounded_disable_download);
            btn_lo_quiero.setEnabled(false);
            btn_lo_quiero.setTextColor(context.getResources().getColor(R.color.gris_claro));
            btn_lo_quiero.setText(R.string.proximamente);
        }

        tv_title.setText(event.title);
        // The short description is always hidden; the event's HTML text goes in the body view
        // instead.
        tv_description.setVisibility(View.GONE);
        tv_description_body.setText(Methods.fromHtml(event.text));
        tv_description_body.setMovementMethod(LinkMovementMethod.getInstance());

        // Tints the spinner with the app's primary colour; it stays visible until the image
        // callback runs or no URL is present.
        pb_image_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
        pb_image_loading.setVisibility(View.VISIBLE);

        // A missing URL or a failed download both fall back to the ph_eventos placeholder, and the
        // spinner is hidden on every path.
        if(event.url_image != null && !event.url_image.equalsIgnoreCase("")){
            Picasso.with(context).load(event.url_image).fit().centerCrop().into(iv_deal_image, new Callback() {
                @Override
                public void onSuccess() {
                    pb_image_loading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    pb_image_loading.setVisibility(View.GONE);
                    Picasso.with(context).load(R.drawable.ph_eventos).fit().centerCrop().into(iv_deal_image);
                }
            });
        }else{
            pb_image_loading.setVisibility(View.GONE);
            Picasso.with(context).load(R.drawable.ph_eventos).fit().centerCrop().into(iv_deal_image);
        }
    }

    /**
     * Builds a title-less dialog confirming the coupon; the transparent window background lets the
     * layout draw its own shape, cancel only closes it, and confirm closes it and opens the coupon
     * screen.
     */
    private void loadDialogCupon(){
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_negocios_cupon);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_etiq = (TextView) dialog.findViewById(R.id.tv_etiq_negocios);
        tv_etiq.setTypeface(MyApplication.font_regular);

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancelar);
        Button btn_confirm = (Button) dialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publicar = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);


        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(context.getResources().getText(R.string.events_cupon)+" ");
        // The offset is taken after the prefix and its trailing space are appended, so the bold
        // span covers only the formatted end date.
        int start = builder.length();
        builder.append(Methods.formatFechaSinHora(context,event.finish_at));
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_mensaje_publicar.setText(builder);
        tv_mensaje_publicar.setTypeface(MyApplication.font_light);

        btn_cancel.setTypeface(MyApplication.font_regular);
        btn_confirm.setTypeface(MyApplication.font_regular);
        btn_confirm.setText(context.getResources().getText(R.string.es_mia));
        btn_cancel.setText(context.getResources().getText(R.string.cerrar));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DetailCuponFragment fragment = new DetailCuponFragment();
                // Same navigation as tapping an already saved favorite: this fragment's arguments
                // are passed on with fragment_back added.
                Bundle nResources = getArguments();
                if(nResources == null){
                    nResources = new Bundle();
                }
                nResources.putString("fragment_back", "detail_comm_event");
                fragment.setArguments(nResources);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "detail_cupon").commitAllowingStateLoss();
            }
        });
        dialog.show();
    }
}
