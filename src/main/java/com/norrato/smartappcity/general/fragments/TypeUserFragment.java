/*
 * Asks whether the user is a tourist (1) or a citizen (0) and routes to the next screen. Like the
 * home-screen picker, it goes fullscreen with the drawer locked and subscribes to the global and
 * per-menu-entry notification topics. saveTypeUser stores the choice as preferences_is_tourist and
 * flags MyApplication.UPDATE_FRONT. A 1 forces the highlight front and goes to the intro, a
 * tourist splash or that front. A 0 reuses the stored front choice, or opens
 * TypeHomeScreenFragment when none exists. Only the paths that load a front call
 * unlockMainActivity; the intro, splash and picker start with the chrome still hidden.
 */
package com.norrato.smartappcity.general.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.intro.fragments.IntroFragment;

import java.util.ArrayList;

@SuppressWarnings("All")
public class TypeUserFragment extends Fragment {

    private Context context;

    private TextView tv_texto_turista, tv_texto_ciudadano, tv_sections_ciudadano, tv_sections_turista;
    private Button btn_ciudadano, btn_turista;
    private View rootView;
    private AppCompatActivity hostActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        hostActivity = (AppCompatActivity) getActivity();

        // The fullscreen state set here lasts until unlockMainActivity runs or a later screen
        // restores the chrome.
        if (hostActivity.getSupportActionBar() != null) {
            // Show this screen in fullscreen with the drawer locked
            if (hostActivity.getSupportActionBar().isShowing()) {
                DrawerLayout drawer_layout = (DrawerLayout) hostActivity.findViewById(R.id.drawer_layout);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                hostActivity.getSupportActionBar().hide();
                hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_mode, container, false);
        Bundle bundle = getArguments();

        rootView = view;

        // Subscriptions run before loadElements here, the reverse of TypeHomeScreenFragment;
        // topics and keys use the same controller_type-id form, each stored as 1.
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        SharedPreferences mySharedPreferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("Notifications" + "global", 1);
        editor.apply();

        ArrayList<ApplicationMenuEntry> applicationMenuEntries = MyApplication.db.getAllMenuEntries();

        for (ApplicationMenuEntry applicationMenuEntry : applicationMenuEntries) {
            FirebaseMessaging.getInstance().subscribeToTopic(applicationMenuEntry.controller_type + "-" + applicationMenuEntry.id);
            editor.putInt("Notifications" + applicationMenuEntry.controller_type + "-" + applicationMenuEntry.id, 1);
            // apply runs per entry on the shared editor, each call queuing all edits made so far.
            editor.apply();
        }

        loadElements();

        return view;
    }

    private void loadElements() {
        tv_texto_turista = (TextView) rootView.findViewById(R.id.tv_texto_turista);
        tv_texto_ciudadano = (TextView) rootView.findViewById(R.id.tv_texto_ciudadano);
        tv_sections_ciudadano = (TextView) rootView.findViewById(R.id.tv_sections_ciudadano);
        tv_sections_turista = (TextView) rootView.findViewById(R.id.tv_sections_turista);

        btn_ciudadano = (Button) rootView.findViewById(R.id.btn_ciudadano);
        btn_turista = (Button) rootView.findViewById(R.id.btn_turista);

        tv_texto_turista.setTypeface(MyApplication.font_regular);
        tv_texto_ciudadano.setTypeface(MyApplication.font_regular);

        tv_sections_ciudadano.setTypeface(MyApplication.font_light);
        tv_sections_turista.setTypeface(MyApplication.font_light);
        // The database supplies each option's summary text: argument 0 for the citizen label and 1
        // for the tourist label, matching the values the two buttons save.
        tv_sections_ciudadano.setText(MyApplication.db.getTextMenuSectionsByIdTourism(0));
        tv_sections_turista.setText(MyApplication.db.getTextMenuSectionsByIdTourism(1));

        btn_turista.setTypeface(MyApplication.font_regular);
        btn_ciudadano.setTypeface(MyApplication.font_regular);

        btn_turista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.sendStatistics("User_Turista", null);
                // 1 and 0 are the values saveTypeUser writes to preferences_is_tourist.
                saveTypeUser("1");
            }
        });

        btn_ciudadano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Methods.sendStatistics("User_Ciudadano", null);
                saveTypeUser("0");
            }
        });
    }

    private void saveTypeUser(String value) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // The front choice is read before any write, so the 0 branch sees what an earlier visit to
        // the home-screen picker saved, or empty if there was none.
        String selected_front = mySharedPreferences.getString("preferences_grid_front", "");
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("preferences_is_tourist", value);
        editor.apply();
        MyApplication.UPDATE_FRONT = true;

        if (value.compareTo("1") == 0) {
            boolean tutorial_active = MyApplication.db.hasScreensIntro();
            // A tourist always gets front value 0, overwriting any earlier pick.
            editor.putString("preferences_grid_front", "0");
            editor.apply();

            // With intro screens present the intro replaces this screen, while the drawer is still
            // locked and fullscreen still set.
            if (tutorial_active) {
                hostActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, new IntroFragment(), "tutorial").commitAllowingStateLoss();
            } else {
                Setting setting = MyApplication.db.getSettingByKeyName("TouristSplashShow");
                // A stored TouristSplashShow of exactly 1 enables the splash and any other stored
                // value disables it; with no such setting the application default decides.
                boolean SHOW_TOURIST_SPLASH = (setting != null) ? setting.value.equals("1") : MyApplication.SETTING_SHOW_TOURIST_SPLASH_DEFAULT;

                // The splash also requires the string 15 in MyApplication.controllers; this path
                // leaves the chrome hidden.
                if (SHOW_TOURIST_SPLASH && MyApplication.controllers.contains("15")) {
                    ((MainActivity) hostActivity).loadProjectFragment(new SplashTouristFragment(), "splash_tourist");
                } else {
                    unlockMainActivity();
                    if (hostActivity instanceof MainActivity) {
                        ((MainActivity) hostActivity).loadProjectFragment(new HighLightFrontFragment(), "highlight_front");
                    }
                }
            }
        } else {
            // For citizens the stored front decides: 1 gives the grid, 0 the highlight front, and
            // empty opens the picker. Any other stored value matches no branch, and this screen
            // stays.
            if (selected_front.compareTo("1") == 0) {
                unlockMainActivity();
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).loadProjectFragment(new GridFrontFragment(), "grid_front");
                }
            } else if (selected_front.compareTo("0") == 0) {
                unlockMainActivity();
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).loadProjectFragment(new HighLightFrontFragment(), "highlight_front");
                }
            } else if (TextUtils.isEmpty(selected_front)) {
                // The picker keeps the fullscreen state, so unlockMainActivity is not called here;
                // the picker restores the chrome once a front is chosen.
                FragmentTransaction fragmentTransaction = hostActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.container, new TypeHomeScreenFragment(), "select_home_screen").commitAllowingStateLoss();
            }
        }
    }

    /**
     * Undoes the onCreate state: unlocks the drawer, shows the action bar, clears fullscreen and
     * reloads the lateral menu, casting the host to MainActivity without a check.
     */
    private void unlockMainActivity() {
        DrawerLayout drawer_layout = (DrawerLayout) hostActivity.findViewById(R.id.drawer_layout);
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        hostActivity.getSupportActionBar().show();
        hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((MainActivity) hostActivity).loadLateralMenu();
    }
}
