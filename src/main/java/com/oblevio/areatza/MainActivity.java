/*
 * Adapts the shared base activity for this app by overriding a few of its hooks. Startup is logged
 * before the base setup runs, and the no-information dialog is pointed at this package's splash
 * screen. When the base asks to load a GridFrontFragment or HighLightFrontFragment, this package's
 * own class of the same name is shown instead, carrying over the same arguments. One menu click is
 * swallowed, and everything else is passed to the superclass, which decides when these hooks run.
 */
package com.oblevio.areatza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.norrato.smartappcity.front.fragments.GridFrontFragment;
import com.norrato.smartappcity.front.fragments.HighLightFrontFragment;
import com.norrato.smartappcity.general.utils.Methods;

public class MainActivity extends com.norrato.smartappcity.MainActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(MainActivity.class.toString(), "INIT MAIN");
        super.onCreate(savedInstanceState);

    }





    @Override
    protected void goToShowDialog() {
        Log.e(MainActivity.class.toString(), "DESDE MAIN");
        // Hands the shared helper this window's root view and this package's SplashScreenActivity
        // class rather than the base one.
        Methods.showNoInfo(this, getWindow().getDecorView().getRootView(), 2, SplashScreenActivity.class);

    }

    @Override
    public void loadProjectFragment(Fragment fragment, String FRAGMENT_TAG) {
        // When the inherited activity reference is null, nothing is loaded and the superclass is
        // not called either.
        if (activity != null) {
            if (fragment instanceof GridFrontFragment){
                // The caller's arguments are moved onto a fresh local instance, so any
                // configuration set on the base fragment carries over.
                Bundle args = fragment.getArguments();
                com.oblevio.areatza.front.fragments.GridFrontFragment frags =  new com.oblevio.areatza.front.fragments.GridFrontFragment();
                frags.setArguments(args);
                // Allowing state loss lets the replace go through after state was saved, though
                // the change may be lost on restore.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, frags, FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }else if (fragment instanceof HighLightFrontFragment){
                Bundle args = fragment.getArguments();
                com.oblevio.areatza.front.fragments.HighLightFrontFragment frags =  new com.oblevio.areatza.front.fragments.HighLightFrontFragment();
                frags.setArguments(args);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, frags, FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }else {
                // Every other fragment type follows the base class's loading path unchanged.
                super.loadProjectFragment(fragment, FRAGMENT_TAG);
            }
        }
    }

    @Override
    public void onClickMenu(String menuId, String menuItem, String idi) {
        // Only id "9998" with a null item is dropped, while "9998" with an item still reaches the
        // superclass; a null menuId makes compareTo throw.
        if(menuId.compareTo("9998")==0&&(menuItem==null)){
            // menu "9998" without an item is ignored
        }else{
            super.onClickMenu(menuId, menuItem, idi);
        }
    }
}
