/*
 * Shows the intro tutorial full screen and hands off to the app's first real screen when it is
 * closed. onCreate hides the action bar, locks the drawer closed and sets the fullscreen flag. The
 * close button undoes all three, records that the tutorial was shown, and asks MainActivity to
 * load the grid, highlight or tourist fragment. Each onResume rebuilds the pager from the screens
 * stored in the database and reveals the container with a circular animation.
 */
package com.norrato.smartappcity.intro.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.fragments.GridFrontFragment;
import com.norrato.smartappcity.front.fragments.HighLightFrontFragment;
import com.norrato.smartappcity.general.fragments.SplashTouristFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.CirclePageIndicator;
import com.norrato.smartappcity.intro.adapters.TutorialAdapter;
import com.norrato.smartappcity.intro.models.ScreenIntro;

import java.util.ArrayList;

public class IntroFragment extends Fragment {

    MyApplication app;
    AppCompatActivity activity;
    /**
     * Holds the application context taken in onCreate, which the tutorial adapter uses for
     * inflating pages and loading images.
     */
    Context context;

    View rootView;
    CirclePageIndicator cpi_screens;
    ViewPager vp_screens;
    TutorialAdapter adapter;

    Button btn_cerrar;

    public IntroFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // The drawer lookup can return null, and in that case locking is skipped.
        if (drawer != null)
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        context = activity.getApplicationContext();

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro, container, false);

        this.getArguments();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadElements();
        // Sends a screen-view statistic on every resume, not only the first one.
        Methods.sendStatistics("PantallasIntroduccion", null);
    }

    private void loadElements() {

        final RelativeLayout rl_container = (RelativeLayout) rootView.findViewById(R.id.rl_container);

        ViewTreeObserver viewTreeObserver = rl_container.getViewTreeObserver();
        // The listener runs after layout, when the container's width and height are known. It
        // removes itself on its first call, so each registration animates at most once.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // The circle is centred on the top-left corner (0,0) and ends at the larger
                    // side, so a 1080 by 1920 container gives a radius of 1920.
                    int radius = Math.max(rl_container.getWidth(), rl_container.getHeight());

                    // The reveal starts only while the container is attached to a window;
                    // otherwise its visibility is left unchanged.
                    if (rl_container.isAttachedToWindow()) {
                        Animator circularReveal = ViewAnimationUtils.createCircularReveal(rl_container, 0, 0, 0, radius);
                        rl_container.setVisibility(View.VISIBLE);
                        circularReveal.start();
                    }

                    rl_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // Before Lollipop there is no animation, and the older-named removal method is
                    // used instead.
                    rl_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        btn_cerrar = (Button) rootView.findViewById(R.id.btn_cerrar);
        btn_cerrar.setTypeface(MyApplication.font_light);
        btn_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the chrome hidden in onCreate before loadLateralMenu builds the side
                // menu.
                DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                activity.getSupportActionBar().show();

                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                ((MainActivity) activity).loadLateralMenu();

                SharedPreferences sharedPreferences = activity.getSharedPreferences("preferences_user",
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Marks the tutorial as seen in the "preferences_user" file, and apply writes the
                // change in the background.
                editor.putBoolean("preferences_tutorial_show", true);
                editor.apply();

                // An absent tourist value defaults to "0", meaning not a tourist. In that case a
                // grid value of "1" opens the grid front, and any other value, including the empty
                // default, opens the highlight front. Any tourist value other than "0" opens the
                // tourist splash.
                String grid = sharedPreferences.getString("preferences_grid_front", "");

                String tourist = sharedPreferences.getString("preferences_is_tourist", "0");

                if (tourist.compareTo("0") == 0) {

                    if (grid.compareTo("1") == 0) {
                        if (activity instanceof MainActivity)
                            ((MainActivity) activity).loadProjectFragment(new GridFrontFragment(), "grid_front");
                    } else {
                        if (activity instanceof MainActivity)
                            ((MainActivity) activity).loadProjectFragment(new HighLightFrontFragment(), "highlight_front");
                    }
                } else {
                    //turista
                    ((MainActivity) activity).loadProjectFragment(new SplashTouristFragment(), "splash_tourist");
                }
            }
        });

        cpi_screens = (CirclePageIndicator) rootView.findViewById(R.id.cpi_screens);
        vp_screens = (ViewPager) rootView.findViewById(R.id.vp_screens);

        // Screens are shown in the order getScreensIntro returns them.
        ArrayList<ScreenIntro> intro = MyApplication.db.getScreensIntro();
        adapter = new TutorialAdapter(context, intro);

        vp_screens.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {

                int pageWidth = page.getWidth();

                // Pages outside [-1,1] are off screen and only get full alpha, so their
                // translations are not reset here.
                if (position < -1) { // [-Infinity,-1)
                    page.setAlpha(1);
                } else if (position <= 1) { // [-1,1]

                    // Inside [-1,1] the three layers move at different speeds. For a 1080-pixel
                    // page at position 0.5, the text shifts 270, the title 540 and the background
                    // -270. pageWidth / 2 is integer division, so an odd width rounds down.
                    View tv_text = page.findViewById(R.id.tv_text);
                    tv_text.setTranslationX(position * (pageWidth / 2));

                    View tv_title = page.findViewById(R.id.tv_title);
                    tv_title.setTranslationX(position * pageWidth);

                    View iv_background_screen = page.findViewById(R.id.iv_background_screen);
                    iv_background_screen.setTranslationX(-position * (pageWidth / 2));

                } else { // (1,+Infinity]
                    page.setAlpha(1);
                }
            }
        });

        vp_screens.setAdapter(adapter);

        // The indicator is bound only after the pager has its adapter.
        cpi_screens.setViewPager(vp_screens);
    }

}
