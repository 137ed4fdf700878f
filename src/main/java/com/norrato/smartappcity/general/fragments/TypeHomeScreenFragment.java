/*
 * Lets the user choose between two home-screen layouts, shown fullscreen with the navigation
 * drawer locked. onCreate hides the action bar and locks the drawer. onCreateView subscribes the
 * device to Firebase Messaging topics, one global and one per menu entry, and marks each as
 * enabled in preferences_user. A button press stores 1 or 0 as preferences_grid_front and restores
 * the activity chrome. It then replaces the content with the intro tutorial or the chosen front.
 * The host must be MainActivity, since several steps cast to it without a check.
 */
package com.norrato.smartappcity.general.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.fragments.GridFrontFragment;
import com.norrato.smartappcity.front.fragments.HighLightFrontFragment;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.intro.fragments.IntroFragment;

import java.util.ArrayList;

@SuppressWarnings("All")
public class TypeHomeScreenFragment extends Fragment {

    /**
     * Application context taken in onCreate, used only for the preferences_user lookups.
     */
    private Context context;

    private TextView tv_texto_soy, tv_texto_ciudadano, tv_selecciona_portada, tv_texto_info_cambio, tv_o, tv_texto_360, tv_texto_accesible;
    private Button btn_ciudadano, btn_turista;
    private View rootView;
    /**
     * Host activity taken in onCreate; onCreate and saveTypeHomeScreen cast it to MainActivity
     * without a check.
     */
    private AppCompatActivity hostActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        hostActivity = (AppCompatActivity) getActivity();

        // The fullscreen switch runs only when an action bar exists and is currently shown; if it
        // is already hidden nothing changes here, and saveTypeHomeScreen still shows it again
        // later.
        if (((MainActivity) hostActivity).getSupportActionBar() != null) {
            // Show this screen in fullscreen with the drawer locked
            if (((MainActivity) hostActivity).getSupportActionBar().isShowing()) {
                DrawerLayout drawer_layout = (DrawerLayout) hostActivity.findViewById(R.id.drawer_layout);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                ((MainActivity) hostActivity).getSupportActionBar().hide();
                // FLAG_FULLSCREEN hides the status bar; saveTypeHomeScreen clears it once a choice
                // is made.
                hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_front, container, false);
        Bundle bundle = getArguments();

        // rootView must be set before loadElements, which finds every view through it.
        rootView = view;

        loadElements();

        // Each time the view is created, the device subscribes to the global topic and records it
        // as enabled, with value 1, under the key Notificationsglobal.
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        SharedPreferences mySharedPreferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("Notifications" + "global", 1);
        editor.apply();

        ArrayList<ApplicationMenuEntry> applicationMenuEntries = MyApplication.db.getAllMenuEntries();

        for (ApplicationMenuEntry applicationMenuEntry : applicationMenuEntries) {
            // Topic and key share the form controller_type-id: a controller_type of 3 and an id of
            // 12 give topic 3-12 and key Notifications3-12, stored as 1. An empty menu list leaves
            // only the global subscription.
            FirebaseMessaging.getInstance().subscribeToTopic(applicationMenuEntry.controller_type + "-" + applicationMenuEntry.id);
            editor.putInt("Notifications" + applicationMenuEntry.controller_type + "-" + applicationMenuEntry.id, 1);
            // apply runs once per entry on the same editor; each call queues all edits made so far
            // for an asynchronous write.
            editor.apply();
        }

        return view;
    }

    /**
     * Binds the labels and two buttons from rootView, sets their fonts, and wires each button to
     * log a statistic and save its own front value.
     */
    private void loadElements() {
        tv_texto_soy = (TextView) rootView.findViewById(R.id.tv_texto_soy);
        tv_texto_ciudadano = (TextView) rootView.findViewById(R.id.tv_texto_ciudadano);
        tv_selecciona_portada = (TextView) rootView.findViewById(R.id.tv_selecciona_portada);
        tv_texto_info_cambio = (TextView) rootView.findViewById(R.id.tv_texto_info_cambio);
        tv_o = (TextView) rootView.findViewById(R.id.tv_o);
        tv_texto_360 = (TextView) rootView.findViewById(R.id.tv_texto_360);
        tv_texto_accesible = (TextView) rootView.findViewById(R.id.tv_texto_accesible);
        btn_ciudadano = (Button) rootView.findViewById(R.id.btn_ciudadano);
        btn_turista = (Button) rootView.findViewById(R.id.btn_turista);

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
                Methods.sendStatistics("PortadaAccesible_Selected", null);
                // This button stores 1, which saveTypeHomeScreen maps to the grid front; the other
                // stores 0, the highlight front.
                saveTypeHomeScreen("1");
            }
        });

        btn_ciudadano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.sendStatistics("Portada360_Selected", null);
                saveTypeHomeScreen("0");
            }
        });
    }

    /**
     * Persists the choice and undoes the fullscreen and locked-drawer state set in onCreate, then
     * replaces the content. The intro is shown only when preferences_tutorial_show is false and
     * the database has intro screens. Otherwise 1 gives GridFrontFragment and any other value
     * gives HighLightFrontFragment.
     */
    private void saveTypeHomeScreen(String value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("preferences_grid_front", value);
        editor.apply();

        boolean tutorial_shown = mySharedPreferences.getBoolean("preferences_tutorial_show", false);
        boolean tutorial_active = MyApplication.db.hasScreensIntro();

        DrawerLayout drawer_layout = (DrawerLayout) hostActivity.findViewById(R.id.drawer_layout);
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ((MainActivity) hostActivity).getSupportActionBar().show();
        hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((MainActivity) hostActivity).loadLateralMenu();

        if (!tutorial_shown && tutorial_active) {
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, where a plain commit would throw.
            hostActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new IntroFragment(), "tutorial").commitAllowingStateLoss();
        } else {
            if (value.compareTo("1") == 0) {
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).loadProjectFragment(new GridFrontFragment(), "grid_front");
                }
            } else {
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).loadProjectFragment(new HighLightFrontFragment(), "highlight_front");
                }
            }
        }
    }
}
