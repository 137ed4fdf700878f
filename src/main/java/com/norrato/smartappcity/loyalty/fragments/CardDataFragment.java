/*
 * Shows the signed-in user's loyalty card: a square QR image built from the stored user token,
 * plus name, phone, email and an initial, all read from the "preferences_user" shared preferences.
 * onCreate caches the application context and the host activity, and onCreateView inflates the
 * layout, stores it in rootView and fills it through loadElements, which needs both to be set
 * first. onResume only reports a "FidelizacionTarjeta" statistics event, so the card shows the
 * preferences as they were when the view was created.
 */
package com.norrato.smartappcity.loyalty.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.Locale;

public class CardDataFragment extends Fragment {

    private Context context;
    private TextView tv_nombre_usuario, tv_telefono_usuario, tv_email_usuario, tv_inicial;
    private ImageView iv_tarjeta;

    private AppCompatActivity activity;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_data, container, false);

        getArguments();

        // rootView must be assigned before loadElements, which looks up every view through this
        // field.
        this.rootView = rootView;
        loadElements();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("FidelizacionTarjeta", null);
    }

    private void loadElements() {
        iv_tarjeta = (ImageView) rootView.findViewById(R.id.iv_tarjeta);
        // The QR image is two thirds of the screen width in both dimensions, and the division runs
        // first, so 1080 px gives 1080 / 3 * 2 = 720 px, and 1081 px also gives 720.
        int width_screen = context.getResources().getDisplayMetrics().widthPixels;
        iv_tarjeta.getLayoutParams().width = width_screen / 3 * 2;
        iv_tarjeta.getLayoutParams().height = width_screen / 3 * 2;


        // A missing key yields an empty string, so the emptiness checks below are what decide each
        // case.
        SharedPreferences prefs = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String user_token = prefs.getString("preferences_comm_user_token", "");
        String user_name = prefs.getString("preferences_comm_user_name", "");
        String user_lastname = prefs.getString("preferences_comm_user_lastname", "");
        String user_email = prefs.getString("preferences_comm_user_email", "");
        String user_phone = prefs.getString("preferences_comm_user_phone", "");

        // Without a token no QR is generated and the image keeps whatever the layout sets.
        if (user_token != null && !user_token.equalsIgnoreCase("")) {
            iv_tarjeta.setImageBitmap(Methods.generateQR(user_token));
        }

        tv_nombre_usuario = (TextView) rootView.findViewById(R.id.tv_nombre_usuario);
        tv_nombre_usuario.setTypeface(MyApplication.font_light);
        // Name and last name are joined by a space even when one is empty, e.g. "Ana" and "" give
        // "Ana ".
        tv_nombre_usuario.setText(user_name + " " + user_lastname);

        tv_telefono_usuario = (TextView) rootView.findViewById(R.id.tv_telefono_usuario);
        tv_telefono_usuario.setTypeface(MyApplication.font_light);
        // An empty phone hides the row entirely, so the empty text set just after it never shows.
        if (user_phone == null || user_phone.equalsIgnoreCase("")) {
            tv_telefono_usuario.setVisibility(View.GONE);
        }
        tv_telefono_usuario.setText(user_phone);

        tv_email_usuario = (TextView) rootView.findViewById(R.id.tv_email_usuario);
        tv_email_usuario.setTypeface(MyApplication.font_light);
        tv_email_usuario.setText(user_email);

        tv_inicial = (TextView) rootView.findViewById(R.id.tv_inicial);
        tv_inicial.setTypeface(MyApplication.font_light);
        // The initial is the first character upper-cased with the device locale, e.g. "maria"
        // shows "M", and an empty name shows "-".
        if (user_name != null && !user_name.equalsIgnoreCase("") && user_name.length() >= 1) {
            tv_inicial.setText(user_name.substring(0, 1).toUpperCase(Locale.getDefault()));
        }
        else {
            tv_inicial.setText("-");
        }
    }

}
