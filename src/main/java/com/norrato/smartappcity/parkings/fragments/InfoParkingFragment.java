/*
 * Fills the info tab of a parking detail screen with its "about" text, phone, email and web,
 * hiding rows that have no value. The parking is looked up by DetailParkingFragment's static
 * id_parking, not by this fragment's own arguments. onCreateView inflates the layout, binds the
 * views, fills them and then attaches click handlers. The handlers log a statistics event and then
 * dial the phone, open the web page in a browser, or start an email chooser. All three handlers
 * share the parking field p and do nothing while it is null.
 */
package com.norrato.smartappcity.parkings.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.parkings.models.Parking;

public class InfoParkingFragment extends Fragment {

    LinearLayout ll_horarios, ll_contacto_social, ll_tel_fax, ll_contacto, ll_tel, ll_fax, ll_email_web, ll_email, ll_web;
    TextView tv_etiq_horarios, tv_etiq_contacto, tv_etiq_tel, tv_tel, tv_etiq_fax, tv_etiq_email, tv_etiq_web;
    TextView tv_fax, tv_email, tv_horarios, tv_web;

    ImageView iv_email, iv_phone, iv_web;

    MyApplication app;
    Context context;

    View rootView;
    private AppCompatActivity activity;

    /**
     * Set in loadData and read later by the click handlers; it stays null when the lookup fails.
     */
    Parking p;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View RootView = inflater.inflate(R.layout.fragment_info_parking, container, false);
        getArguments();

        rootView = RootView;

        // Views must be bound before loadData writes to them, and everything is filled before the
        // view is returned.
        loadElements();
        loadData();

        return RootView;
    }

    private void loadElements() {


        ll_contacto_social = (LinearLayout) rootView.findViewById(R.id.ll_contacto_social);

        ll_contacto = (LinearLayout) rootView.findViewById(R.id.ll_contacto);
        ll_tel_fax = (LinearLayout) rootView.findViewById(R.id.ll_tel_fax);
        ll_tel = (LinearLayout) rootView.findViewById(R.id.ll_tel);
        ll_fax = (LinearLayout) rootView.findViewById(R.id.ll_fax);
        ll_email_web = (LinearLayout) rootView.findViewById(R.id.ll_email_web);
        ll_email = (LinearLayout) rootView.findViewById(R.id.ll_email);
        ll_web = (LinearLayout) rootView.findViewById(R.id.ll_web);
        ll_horarios = (LinearLayout) rootView.findViewById(R.id.ll_horarios);

        tv_etiq_contacto = (TextView) rootView.findViewById(R.id.tv_etiq_contacto);
        tv_etiq_tel = (TextView) rootView.findViewById(R.id.tv_etiq_tel);
        tv_tel = (TextView) rootView.findViewById(R.id.tv_tel);
        tv_etiq_fax = (TextView) rootView.findViewById(R.id.tv_etiq_fax);
        tv_fax = (TextView) rootView.findViewById(R.id.tv_fax);
        tv_etiq_email = (TextView) rootView.findViewById(R.id.tv_etiq_email);
        tv_email = (TextView) rootView.findViewById(R.id.tv_email);
        tv_etiq_web = (TextView) rootView.findViewById(R.id.tv_etiq_web);
        tv_web = (TextView) rootView.findViewById(R.id.tv_web);
        tv_etiq_horarios = (TextView) rootView.findViewById(R.id.tv_etiq_horarios);
        tv_horarios = (TextView) rootView.findViewById(R.id.tv_horarios);
        iv_web = (ImageView) rootView.findViewById(R.id.iv_web);
        iv_email = (ImageView) rootView.findViewById(R.id.iv_email);
        iv_phone = (ImageView) rootView.findViewById(R.id.iv_phone);

        tv_etiq_contacto.setTypeface(MyApplication.font_regular);
        tv_etiq_tel.setTypeface(MyApplication.font_regular);
        tv_etiq_fax.setTypeface(MyApplication.font_regular);
        tv_etiq_email.setTypeface(MyApplication.font_regular);
        tv_etiq_web.setTypeface(MyApplication.font_regular);
        tv_etiq_horarios.setTypeface(MyApplication.font_regular);

        tv_tel.setTypeface(MyApplication.font_light);
        tv_fax.setTypeface(MyApplication.font_light);
        tv_email.setTypeface(MyApplication.font_light);
        tv_web.setTypeface(MyApplication.font_light);
        tv_horarios.setTypeface(MyApplication.font_light);




    }

    private void loadData() {
        // Depends on DetailParkingFragment having set its static id_parking before this tab is
        // created.
        p = MyApplication.db.getParkingById(DetailParkingFragment.id_parking);
        if (p != null) {

            // The "about" text reuses the schedule row with its caption replaced; when there is no
            // text the row is hidden.
            if (p.about_us != null && !p.about_us.equalsIgnoreCase("")) {
                tv_etiq_horarios.setText(context.getResources().getString(R.string.etiq_sobre_nosotros));
                tv_horarios.setText(p.about_us);
            } else {
                ll_horarios.setVisibility(View.GONE);
            }

            // Counts the hidden contact groups, phone and email/web; when both are hidden the
            // whole contact block is hidden.
            int numLLcontacto = 0;

            // The fax row is always hidden, whatever the record holds.
            ll_fax.setVisibility(View.GONE);

            if (p.phone != null && !p.phone.equalsIgnoreCase("")) {
                // The formatted phone is for display only; the dial handler uses the raw p.phone
                // with its spaces removed.
                tv_tel.setText(Methods.formatPhone(p.phone));
            } else {
                ll_tel_fax.setVisibility(View.GONE);
                numLLcontacto++;
            }
            // If at least one of email or web exists, only the missing one is hidden inside the
            // row; if neither exists the whole row is hidden and counted.
            if ((p.email != null && !p.email.equalsIgnoreCase("")) || ((p.web != null && !p.web.equalsIgnoreCase("")))) {
                if (p.email != null && !p.email.equalsIgnoreCase("")) {
                    tv_email.setText(p.email);
                } else {
                    ll_email.setVisibility(View.GONE);
                    iv_email.setVisibility(View.GONE);
                }

                if (p.web != null && !p.web.equalsIgnoreCase("")) {
                    tv_web.setText(p.web);
                } else {
                    ll_web.setVisibility(View.GONE);
                    iv_web.setVisibility(View.GONE);
                }
            } else {
                ll_email_web.setVisibility(View.GONE);
                numLLcontacto++;
            }
            if (numLLcontacto == 2) {
                ll_contacto.setVisibility(View.GONE);
            }

        }

        // Handlers are attached even when the parking was not found; each one checks p itself.
        loadButtons();


    }

    private void loadButtons() {
        iv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p != null) {
                    //stats
                    Bundle params = new Bundle();
                    params.putString("item_id", p.id);
                    Methods.sendStatistics("Parking_call", params);

                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // A null phone throws inside the try and ends in the error snackbar. An
                        // empty phone after removing spaces opens nothing, but the "Parking_call"
                        // event has already been sent.
                        String phone = p.phone.replace(" ", "");
                        intent.setData(Uri.parse("tel:" + phone));
                        if (!phone.equalsIgnoreCase("")) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Methods.showSnackInfo(activity, context.getResources().getString(R.string.sb_error));
                    }
                }
            }
        });

        iv_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p != null) {
                    //stats
                    Bundle params = new Bundle();
                    params.putString("item_id", p.id);
                    Methods.sendStatistics("Parking_webdetail", params);

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(((!p.web.startsWith("http://") && !p.web.startsWith("https://")) ? "http://" : "") + p.web));
                        // Having no app that can open the URI throws here, which the catch turns
                        // into an error snackbar.
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Methods.showSnackInfo(activity, activity.getString(R.string.an_error_has_ocurred));
                    }
                }
            }
        });

        iv_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p != null) {
                    //stats
                    Bundle params = new Bundle();
                    params.putString("item_id", p.id);
                    Methods.sendStatistics("Parking_email", params);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle email
                    // messages; the address goes in as a one-element array because EXTRA_EMAIL
                    // expects a String array.
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{p.email});
                    startActivity(Intent.createChooser(intent, getString(R.string.selec_correo)));
                }
            }
        });

    }



}
