/*
 * Shows a full-screen tourist splash that offers either recommended places or the highlights front
 * page. onCreate locks the navigation drawer closed, hides the action bar and sets the host window
 * full-screen. Whichever choice the user taps first undoes those three changes through
 * unlockMainActivity and then swaps in the next screen. The host is cast to MainActivity and must
 * contain a drawer_layout view, because both onCreate and unlockMainActivity reach into it
 * directly.
 */
package com.norrato.smartappcity.general.fragments;

import android.content.Context;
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

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.fragments.HighLightFrontFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.fragments.PlacesFragment;

public class SplashTouristFragment extends Fragment {
    protected Context context;

    protected AppCompatActivity activity;

    private TextView tv_splash_text, tv_ahora_no;

    private Button btn_recomendamos;

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept, while the activity reference is what the drawer, window
        // and fragment calls below go through.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();

        // The drawer lives in the host activity's layout, not in this fragment's view, so it is
        // looked up on the activity.
        DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); //lock drawer
        ((MainActivity) activity).getSupportActionBar().hide();
        // Full-screen stays on the activity window after this fragment leaves, which is why
        // unlockMainActivity clears the flag again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preportada_turista, container, false);

        // Get arguments
        getArguments();

        this.rootView = view;

        // loadElements finds its views through rootView, so the field has to be assigned first.
        loadElements();

        // Empty protected hook here; it runs after the views and click handlers are set up, so an
        // overriding subclass sees them ready.
        continueToMain();

        return view;

    }

    /**
     * Binds the splash text, the "not now" link and the recommend button, applies the shared fonts
     * from MyApplication, and routes the two taps to goToPortada and goToPlaces.
     */
    private void loadElements() {

        tv_splash_text = (TextView) this.rootView.findViewById(R.id.tv_splash_text);
        tv_ahora_no = (TextView) this.rootView.findViewById(R.id.tv_ahora_no);
        btn_recomendamos = (Button) this.rootView.findViewById(R.id.btn_recomendamos);

        tv_splash_text.setTypeface(MyApplication.font_light);
        tv_ahora_no.setTypeface(MyApplication.font_light_italic);
        btn_recomendamos.setTypeface(MyApplication.font_regular);

        btn_recomendamos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPlaces();
            }
        });

        tv_ahora_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPortada();
            }
        });
    }

    /**
     * Restores the normal chrome before handing the container to the highlights fragment under the
     * tag "highlight_front".
     */
    protected void goToPortada() {
        unlockMainActivity();

        if (activity instanceof MainActivity)
            ((MainActivity) activity).loadProjectFragment(new HighLightFrontFragment(), "highlight_front");
    }

    /**
     * Records a statistics event, restores the chrome, retitles the toolbar, then replaces the
     * container with a PlacesFragment whose "recomendados" flag is true. commitAllowingStateLoss
     * lets the replace go through even after the activity has saved its state, at the cost of
     * possibly losing it on restore.
     */
    private void goToPlaces() {
        Methods.sendStatistics("Lugares_recomendados_tourist", null);
        unlockMainActivity();
        MyApplication.toolbar_title.setText(R.string.tourist_recommended_places);
        Bundle args = new Bundle();
        args.putBoolean("recomendados", true);
        PlacesFragment placesFragment = new PlacesFragment();
        placesFragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, placesFragment, "places_recomendacion").commitAllowingStateLoss();
    }

    /**
     * Reverses each step of onCreate: the drawer is unlocked, the action bar is shown and
     * full-screen is cleared. It then asks MainActivity to load the lateral menu.
     */
    private void unlockMainActivity() {
        DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); //unlock drawer fixed position
        ((MainActivity) activity).getSupportActionBar().show();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((MainActivity) activity).loadLateralMenu();
    }

    protected void continueToMain() {

    }

}
