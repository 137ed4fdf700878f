/*
 * Builds tap-target tooltip prompts and clears the main screen's featured banner so the targets
 * are visible. generateNewTooltip stores the activity, its application context and the new builder
 * in static fields. configTooltip then colours that builder using the stored context. The builder
 * is returned unshown, and the caller decides when to show it. A null activity yields null, and no
 * shared state changes.
 */
package com.norrato.smartappcity.general.utils;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class ToolTipHelper {

    public static Context context;
    public static AppCompatActivity activity;
    public static final int TOOLTIP_DELAY = 500;
    public static final int TOOLTIP_MIN_DELAY = 100;

    /**
     * Holds only the most recently generated builder. configTooltip recolours this one and no
     * earlier builders.
     */
    private static MaterialTapTargetPrompt.Builder builder;

    public static MaterialTapTargetPrompt.Builder generateNewTooltip(AppCompatActivity activityArg, View view, String title, String subtitle, MaterialTapTargetPrompt.PromptStateChangeListener listener) {

        if (activityArg != null) {
            activity = activityArg;
            context = activity.getApplicationContext();

            builder = new MaterialTapTargetPrompt.Builder(activity)
                    .setTarget(view)
                    .setPrimaryText(title)
                    .setSecondaryText(subtitle)
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setCaptureTouchEventOnFocal(true)
                    .setPromptStateChangeListener(listener);

            configTooltip();
            closeFeaturedBanner(activity);
            return builder;
        }
        // Callers must handle null here; for example, passing a null activity returns before any
        // field is touched.
        return null;
    }

    private static void closeFeaturedBanner(AppCompatActivity activity) {

        // Skipped for a closing activity, whose views may already be torn down.
        if (activity==null || activity.isFinishing()) return;

        RelativeLayout rlFeaturedBannerContainer = (RelativeLayout) activity.findViewById(R.id.rl_featured_banner_container);
        // Runs only while the banner covers the screen, and restores the normal screen in that
        // case. It unlocks the drawer, shows the action bar, leaves fullscreen, reloads the side
        // menu and then hides the banner.
        if (rlFeaturedBannerContainer != null && rlFeaturedBannerContainer.getVisibility() == View.VISIBLE) {
            DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            activity.getSupportActionBar().show();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ((MainActivity) activity).loadLateralMenu();
            rlFeaturedBannerContainer.setVisibility(View.GONE);
        }

    }

    public static void configTooltip() {

        // context is assigned together with builder in generateNewTooltip, so a non-null builder
        // means context is already set.
        if (builder != null)
            builder.setBackgroundColour(context.getResources().getColor(R.color.colorTooltips));
    }

}
