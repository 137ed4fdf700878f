/*
 * Hosts the suggestion wizard as a non-swipeable pager of step fragments built by
 * StepsSuggestionsAdapter. It keeps the pager, the suggestion being built, the activity and the
 * context in static fields, which the steps and the static discard dialog use. onCreate resets
 * that state, so it must run before any step or dialog touches it. The options menu item, shown
 * according to the ShowPublicSuggestions setting, opens the discard dialog. On confirmation the
 * dialog clears the suggestion and then either opens the suggestion list or performs back
 * navigation.
 */
package com.norrato.smartappcity.suggestions.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.ViewPagerNotSwipe;
import com.norrato.smartappcity.suggestions.adapter.StepsSuggestionsAdapter;
import com.norrato.smartappcity.suggestions.models.Suggestion;

public class SuggestionsFragment extends android.support.v4.app.Fragment {

    /**
     * Static fields are assigned in each onCreate, so they always refer to the most recently
     * created host and its activity.
     */
    static AppCompatActivity activity;
    public static Suggestion suggestion = new Suggestion();
    static FragmentManager manager;
    static Context context;
    public static ViewPagerNotSwipe pager;
    FragmentStatePagerAdapter adapter;
    /**
     * Tells loadDialogDescartar whether the menu opened it. The dialog reads the flag and resets
     * it immediately.
     */
    static boolean menuPressed;
    MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        manager = getActivity().getSupportFragmentManager();
        context = getActivity().getApplicationContext();
        app = (MyApplication) this.getActivity().getApplication();
        // A fresh Suggestion per host creation discards any data left from an earlier wizard run.
        suggestion = new Suggestion();
        menuPressed = false;
    }

    /**
     * Called to create the content view for this Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mFragment = inflater.inflate(R.layout.fragment_suggestions, container, false);
        getArguments();
        setHasOptionsMenu(true);
        loadElements(mFragment);
        return mFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing the menu first keeps the activity's other items from appearing next to the
            // suggestions menu.
            menu.clear();
        }
        inflater.inflate(R.menu.suggestions, menu);

        MenuItem publicas=menu.findItem(R.id.action_suggestions);
        Setting setting_public_suggestion = MyApplication.db.getSettingByKeyName("ShowPublicSuggestions");
        // The menu item is visible only when the setting value is exactly "1". When the setting is
        // absent, the MyApplication default decides.
        boolean show_public_suggestions = (setting_public_suggestion!=null?(setting_public_suggestion.value.equals("1")):
                MyApplication.SETTING_SUGGESTIONS_LOAD_REMOTE_SUGGESTIONS_DEFAULT);

        publicas.setVisible(show_public_suggestions);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_suggestions:
                menuPressed = true;
                loadDialogDescartar();
                break;
        }
        // Returns the superclass result even when the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the main container with the list fragment, passing false for
     * "param_load_my_suggestions" and 1 for "refresh". commitAllowingStateLoss lets the replace
     * run after state is saved, at the cost of that transaction possibly being lost on restore.
     */
    private static void goToSuggestionList(){
        Fragment suggestions_list_view = new MySuggestionsListFragment();
        Bundle args = new Bundle();
        args.putBoolean("param_load_my_suggestions", false);
        args.putInt("refresh", 1);
        suggestions_list_view.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, suggestions_list_view, "suggestions_list").commitAllowingStateLoss();
    }



    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("Sugerencias",null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards activity results to the fragment the adapter returns for the current page, so a
        // step can receive results from activities it starts.
        if ((adapter!=null)&&(pager!=null)) {
            Fragment fragment = adapter.getItem(pager.getCurrentItem());

            if (fragment!=null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    private void loadElements(View mFragment) {
        pager = (ViewPagerNotSwipe) mFragment.findViewById(R.id.pager);
        // Swiping is disabled, so pages change only through the steps' Previous and Next buttons.
        pager.setPagingEnabled(false);
        // Every step stays created: steps one to three refresh the summary's static views
        // (StepFourSuggestionFragment.loadData) before that page would otherwise exist.
        pager.setOffscreenPageLimit(4);
        adapter = new StepsSuggestionsAdapter(getChildFragmentManager(), this.getArguments());
        pager.setAdapter(adapter);
    }


    public static void loadDialogDescartar() {

        final Dialog dialog = new Dialog(activity);
        // The flag is captured and reset when the dialog opens. Any later call that does not come
        // from the menu therefore defaults to back navigation.
        final boolean fromMenu = menuPressed;
        menuPressed = false;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);

        Methods.styleHeaderDialog(context,dialog);

        Button btnCancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        Button btnAceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);

        // Reuses the dialog_download_file layout, replacing its message and button texts with the
        // discard question and yes/no.
        tv_mensaje.setText(context.getResources().getText(R.string.suggestion_discard));

        tv_mensaje.setTypeface(MyApplication.font_light);
        btnCancelar.setTypeface(MyApplication.font_regular);
        btnAceptar.setTypeface(MyApplication.font_regular);
        btnAceptar.setText(context.getResources().getText(R.string.si));
        btnCancelar.setText(context.getResources().getText(R.string.no));

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The shared suggestion is cleared before either navigation path, so no step sees
                // the discarded data.
                suggestion.clearData();
                // fromMenu is true only when this dialog was opened by the menu item in
                // onOptionsItemSelected. Every other caller gets the back navigation.
                if (!fromMenu){
                    MyApplication.onBackPressed((MainActivity) activity,activity.getBaseContext());
                }
                else {
                    if (activity!=null) {
                        goToSuggestionList();
                    }

                }
            }
        });
        dialog.show();
    }
}
