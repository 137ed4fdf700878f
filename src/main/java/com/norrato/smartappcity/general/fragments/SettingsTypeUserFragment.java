/*
 * Lets the user choose between tourist and citizen mode, stored as the string
 * "preferences_is_tourist" in "preferences_user". A stored "1" means tourist; anything else,
 * including the default "0", means citizen. On resume the chosen button gets the pressed style,
 * and the background of the chosen option stays in full colour while the other is shown in
 * grayscale. Choosing saves the value, and for tourist it also resets "preferences_grid_front" to
 * "0". It then raises MyApplication.UPDATE_FRONT, returns to SettingsFragmentNew and asks
 * MainActivity to reload its lateral menu.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

public class SettingsTypeUserFragment extends Fragment {

    private AppCompatActivity activity;
    private Context context;
    private View rootView;

    private RelativeLayout rl_turista, rl_ciudadano;
    private TextView tv_texto_turista, tv_texto_ciudadano;
    private Button btn_turista, btn_ciudadano;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_mode, container, false);
        getArguments();

        rootView = v;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("AjustesTipoUsuario",null);

        // Runs on each resume, so the highlight follows the stored value rather than the last tap.
        loadElements();
    }

    private void loadElements() {

        rl_turista = (RelativeLayout) rootView.findViewById(R.id.rl_turista);
        rl_ciudadano = (RelativeLayout) rootView.findViewById(R.id.rl_ciudadano);
        tv_texto_turista = (TextView) rootView.findViewById(R.id.tv_texto_turista);
        tv_texto_ciudadano = (TextView) rootView.findViewById(R.id.tv_texto_ciudadano);
        btn_ciudadano = (Button) rootView.findViewById(R.id.btn_ciudadano);
        btn_turista = (Button) rootView.findViewById(R.id.btn_turista);


        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "preferences_user", Context.MODE_PRIVATE);

        // Any value other than "1", or a missing key, takes the citizen branch.
        if (sharedPreferences.getString("preferences_is_tourist", "0").equalsIgnoreCase("1")) {
            btn_turista.setBackgroundResource(R.drawable.button_rounded_pressed);
            btn_ciudadano.setBackgroundResource(R.drawable.button_rounded_state);

            ColorMatrix matrixFull = new ColorMatrix();
            matrixFull.setSaturation(1);
            ColorMatrixColorFilter filterColoured = new ColorMatrixColorFilter(matrixFull);
            // Saturation 1 is the identity matrix, which replaces any earlier grayscale filter on
            // this background.
            rl_turista.getBackground().setColorFilter(filterColoured);

            ColorMatrix matrix2 = new ColorMatrix();
            matrix2.setSaturation(0);

            ColorMatrixColorFilter filter2 = new ColorMatrixColorFilter(matrix2);
            // Saturation 0 shows the option that was not chosen in grayscale.
            rl_ciudadano.getBackground().setColorFilter(filter2);

        } else {
            btn_ciudadano.setBackgroundResource(R.drawable.button_rounded_pressed);
            btn_turista.setBackgroundResource(R.drawable.button_rounded_state);

            ColorMatrix matrix2 = new ColorMatrix();
            matrix2.setSaturation(0);
            ColorMatrixColorFilter filter2 = new ColorMatrixColorFilter(matrix2);
            rl_turista.getBackground().setColorFilter(filter2);

            ColorMatrix matrixFull = new ColorMatrix();
            matrixFull.setSaturation(1);
            ColorMatrixColorFilter filterColoured = new ColorMatrixColorFilter(matrixFull);
            rl_ciudadano.getBackground().setColorFilter(filterColoured);
        }

        tv_texto_turista.setTypeface(MyApplication.font_regular);
        tv_texto_ciudadano.setTypeface(MyApplication.font_regular);
        btn_turista.setTypeface(MyApplication.font_regular);
        btn_ciudadano.setTypeface(MyApplication.font_regular);

        btn_turista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves "1", which the load branch reads as tourist.
                saveTypeUser("1");
                Methods.sendStatistics("User_Turista",null);

                Methods.showSnackInfoRed(activity, activity.getString(R.string.user_type_tourist_selected).toUpperCase());

                // The fragment replacement is only scheduled inside saveTypeUser, so restyling the
                // current buttons still takes effect on this view.
                btn_turista.setBackgroundResource(R.drawable.button_rounded_pressed);
                btn_ciudadano.setBackgroundResource(R.drawable.button_rounded_state);
            }
        });

        btn_ciudadano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTypeUser("0");
                Methods.sendStatistics("User_Ciudadano",null);

                Methods.showSnackInfoRed(activity, activity.getString(R.string.user_type_citizen_selected).toUpperCase());

                btn_ciudadano.setBackgroundResource(R.drawable.button_rounded_pressed);
                btn_turista.setBackgroundResource(R.drawable.button_rounded_state);
            }
        });

    }

    private void saveTypeUser(String type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "preferences_user", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("preferences_is_tourist", type);
        editor.apply();

        // Choosing tourist forces the home-screen value to "0", which
        // SettingsTypeHomeScreenFragment shows as its btn_ciudadano option. Choosing citizen
        // leaves that value unchanged.
        if (type.equalsIgnoreCase("1")) {
            editor.putString("preferences_grid_front", "0");
            editor.apply();
        }

        // Raised for either choice, not only when the home-screen value was reset.
        MyApplication.UPDATE_FRONT = true;

        // The host is cast to MainActivity after the replace is queued, so it must be that
        // activity or the cast throws a ClassCastException. getActivity() is still attached at
        // that point because the transaction has not run yet.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragmentNew(), "settings_fragment").commitAllowingStateLoss();

        ((MainActivity) getActivity()).loadLateralMenu();
    }
}
