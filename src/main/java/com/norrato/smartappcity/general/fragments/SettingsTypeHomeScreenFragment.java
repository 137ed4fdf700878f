/*
 * Lets the user choose between two home-screen layouts, saved as the string
 * "preferences_grid_front" in the "preferences_user" preferences. A stored "1" highlights
 * btn_turista; any other value, including the default "0", highlights btn_ciudadano. On every
 * resume the views are bound, the selected button is styled and the cover image of the other
 * option is turned grayscale. Each button saves its value, logs a statistic, shows a snackbar,
 * restyles the buttons, and replaces the container with SettingsFragmentNew, so the screen closes
 * after a choice.
 */
package com.norrato.smartappcity.general.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

public class SettingsTypeHomeScreenFragment extends Fragment {

    private AppCompatActivity activity;
    private Context context;
    private View rootView;

    private ImageView iv_background, iv_portada_360, iv_portada_accesible;
    private TextView tv_texto_soy, tv_texto_ciudadano, tv_selecciona_portada, tv_texto_info_cambio, tv_o;
    private TextView tv_texto_accesible, tv_texto_360;
    private Button btn_turista, btn_ciudadano;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context serves preferences and resource lookups; the activity is kept
        // for snackbars, strings and the fragment manager.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_front, container, false);
        getArguments();

        rootView = v;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("AjustesTipoPortada",null);

        // Runs on each resume, so the highlighted button always matches the value currently
        // stored.
        loadElements();
    }

    private void loadElements() {

        iv_portada_accesible = (ImageView) rootView.findViewById(R.id.iv_portada_accesible);
        iv_portada_360 = (ImageView) rootView.findViewById(R.id.iv_portada_360);
        iv_background = (ImageView) rootView.findViewById(R.id.iv_background);
        tv_texto_soy = (TextView) rootView.findViewById(R.id.tv_texto_soy);
        tv_texto_ciudadano = (TextView) rootView.findViewById(R.id.tv_texto_ciudadano);
        tv_selecciona_portada = (TextView) rootView.findViewById(R.id.tv_selecciona_portada);
        tv_texto_info_cambio = (TextView) rootView.findViewById(R.id.tv_texto_info_cambio);
        tv_o = (TextView) rootView.findViewById(R.id.tv_o);
        tv_texto_360 = (TextView) rootView.findViewById(R.id.tv_texto_360);
        tv_texto_accesible = (TextView) rootView.findViewById(R.id.tv_texto_accesible);

        btn_ciudadano = (Button) rootView.findViewById(R.id.btn_ciudadano);
        btn_turista = (Button) rootView.findViewById(R.id.btn_turista);


        // Saturation 1 is the identity colour matrix, so the background keeps its normal colours
        // even if a filter was applied to it earlier.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        iv_background.setColorFilter(filter);

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "preferences_user", Context.MODE_PRIVATE);

        // The match ignores case, and anything other than "1" falls to the else branch, so a
        // missing key shows btn_ciudadano as selected.
        if (sharedPreferences.getString("preferences_grid_front", "0").equalsIgnoreCase("1")) {
            btn_turista.setBackgroundResource(R.drawable.button_rounded_download_inverse);
            btn_turista.setTextColor(context.getResources().getColor(android.R.color.white));
            btn_ciudadano.setBackgroundResource(R.drawable.button_rounded_disable_download);
            btn_ciudadano.setTextColor(context.getResources().getColor(R.color.highlightIcon));

            ColorMatrix matrix2 = new ColorMatrix();
            // Saturation 0 reduces each pixel to its luminance, so here the 360 cover is shown in
            // gray while the accessible cover keeps its colours.
            matrix2.setSaturation(0);

            ColorMatrixColorFilter filter2 = new ColorMatrixColorFilter(matrix2);
            iv_portada_360.setColorFilter(filter2);
        } else {
            btn_ciudadano.setBackgroundResource(R.drawable.button_rounded_download_inverse);
            btn_ciudadano.setTextColor(context.getResources().getColor(android.R.color.white));
            btn_turista.setBackgroundResource(R.drawable.button_rounded_disable_download);
            btn_turista.setTextColor(context.getResources().getColor(R.color.highlightIcon));

            ColorMatrix matrix2 = new ColorMatrix();
            // In this branch the accessible cover is the one turned gray, which is the reverse of
            // the branch above.
            matrix2.setSaturation(0);

            ColorMatrixColorFilter filter2 = new ColorMatrixColorFilter(matrix2);
            iv_portada_accesible.setColorFilter(filter2);
        }

        tv_texto_soy.setTypeface(MyApplication.font_light);
        tv_texto_360.setTypeface(MyApplication.font_light);
        tv_texto_accesible.setTypeface(MyApplication.font_light);
        tv_texto_ciudadano.setTypeface(MyApplication.font_regular);
        tv_selecciona_portada.setTypeface(MyApplication.font_regular);
        tv_texto_info_cambio.setTypeface(MyApplication.font_regular);
        tv_o.setTypeface(MyApplication.font_regular);
        btn_turista.setTypeface(MyApplication.font_light);
        btn_ciudadano.setTypeface(MyApplication.font_light);

        btn_turista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves "1", the value that the load branch treats as the btn_turista choice,
                // before the statistic and the snackbar.
                saveTypeHomeScreen("1");
                Methods.sendStatistics("PortadaAccesible_Selected", null);

                Methods.showSnackInfoRed(activity, activity.getString(R.string.front_normal_selected).toUpperCase());

                // The replace started by saveTypeHomeScreen is only scheduled, so these style
                // changes still run on the current views.
                btn_turista.setBackgroundResource(R.drawable.button_rounded_download_inverse);
                btn_turista.setTextColor(context.getResources().getColor(android.R.color.white));
                btn_ciudadano.setBackgroundResource(R.drawable.button_rounded_download_state);
            }
        });

        btn_ciudadano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves "0", the same value that a missing key falls back to on load.
                saveTypeHomeScreen("0");
                Methods.sendStatistics("Portada360_Selected", null);

                Methods.showSnackInfoRed(activity, activity.getString(R.string.front_highlight_selected).toUpperCase());

                btn_ciudadano.setBackgroundResource(R.drawable.button_rounded_download_inverse);
                btn_ciudadano.setTextColor(context.getResources().getColor(android.R.color.white));
                btn_turista.setBackgroundResource(R.drawable.button_rounded_download_state);
            }
        });

    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so
     * the SettingsFragmentNew created next already reads the new value. commitAllowingStateLoss
     * does not throw if the activity has already saved its state, but a transaction made at that
     * point can be lost when the activity is restored.
     */
    private void saveTypeHomeScreen(String type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "preferences_user", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("preferences_grid_front", type);
        editor.apply();

        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragmentNew(), "settings_fragment").commitAllowingStateLoss();
    }
}
