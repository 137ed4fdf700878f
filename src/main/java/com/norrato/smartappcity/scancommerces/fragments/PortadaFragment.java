/*
 * Shows the commerce entry screen, which asks whether the user already has a commerce account.
 * "Yes" sets the active-fragment tag and replaces the container with the login fragment. "No"
 * opens the registration URL from the settings database in an external app, and shows an error
 * snackbar if that fails. onCreateView stores the inflated view in a field, which loadElements
 * then uses to find and style the widgets.
 */
package com.norrato.smartappcity.scancommerces.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

public class PortadaFragment extends Fragment {

    /**
     * loadElements reads views from this field rather than taking a parameter. The local variable
     * in onCreateView shadows it until the assignment copies it here.
     */
    private View rootView;

    private AppCompatActivity activity;
    private Context context;

    private TextView tv_etiq_negocios;
    private TextView tv_etiq_tarjeta;
    private TextView tv_mensaje_alta;
    private TextView tv_no_cuenta;
    private Button btn_si;
    private Button btn_no;

    Animation fadeIn;
    Animation fadeOut;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_negocio_portada, container, false);
        getArguments();

        this.rootView = rootView;

        setHasOptionsMenu(true);
        loadElements();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void loadElements() {
        tv_etiq_negocios = (TextView) rootView.findViewById(R.id.tv_etiq_negocios);
        tv_etiq_tarjeta = (TextView) rootView.findViewById(R.id.tv_etiq_tarjeta);
        // Hidden from the start; the font set below only shows if something makes it visible.
        tv_etiq_tarjeta.setVisibility(View.GONE);

        tv_mensaje_alta = (TextView) rootView.findViewById(R.id.tv_mensaje_alta);
        btn_si = (Button) rootView.findViewById(R.id.btn_si);
        btn_no = (Button) rootView.findViewById(R.id.btn_no);
        tv_no_cuenta = (TextView) rootView.findViewById(R.id.tv_no_cuenta);

        tv_etiq_negocios.setTypeface(MyApplication.font_regular);
        tv_etiq_tarjeta.setTypeface(MyApplication.font_light);
        tv_mensaje_alta.setTypeface(MyApplication.font_regular);
        btn_si.setTypeface(MyApplication.font_light);
        btn_no.setTypeface(MyApplication.font_light);
        tv_no_cuenta.setTypeface(MyApplication.font_light);
        // OR-ing keeps the existing paint flags, such as anti-aliasing, and adds the underline.
        tv_no_cuenta.setPaintFlags(tv_no_cuenta.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        btn_si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept equal to the tag used by the transaction below.
                MyApplication.TAG_ACTIVE_FRAGMENT = "scan_commerces_login";
                LoginNegocioFragment loginNegocioFragment = new LoginNegocioFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, loginNegocioFragment, "scan_commerces_login").commitAllowingStateLoss();
            }
        });


        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is looked up under the "RegisterCommerces" key in the settings table
                // each time the button is tapped.
                String url_register_comm = MyApplication.db.getUrlSettings("RegisterCommerces");

                // The try covers both parsing and startActivity. Any exception, such as
                // ActivityNotFoundException when no app can open the URL, is printed and shown as
                // a generic error snackbar instead of crashing.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_register_comm));
                    activity.startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Methods.showSnackInfo(activity, activity.getString(R.string.sb_error));
                }
            }
        });
    }
}
