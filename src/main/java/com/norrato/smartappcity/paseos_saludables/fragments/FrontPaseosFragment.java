/*
 * Shows the healthy-walks front screen: counts of official and personal routes read from
 * MyApplication.db, an intro image, a create-route button and two onboarding prompts. Views are
 * looked up and listeners rebound in loadElements on every onResume, using the rootView saved in
 * onCreateView. Taps set MyApplication.TAG_ACTIVE_FRAGMENT and TAG_FRAGMENT_BACK_NAME, then
 * replace the fragment in R.id.container. The two prompts run in sequence, routes card first and
 * then the create button, and share the target and tooltipTimer fields. Each prompt is skipped
 * once its saved flag is set, and onPause removes any showing prompt and pending timer.
 */
package com.norrato.smartappcity.paseos_saludables.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class FrontPaseosFragment extends Fragment {

    /**
     * Host activity, used for fragment transactions, dialogs and posting prompt work to the UI
     * thread.
     */
    private AppCompatActivity activity;
    private Context context;

    private RelativeLayout rl_official_routes;
    private RelativeLayout rl_personal_routes;
    private TextView tv_num_rutas_oficiales;
    private TextView tv_etiq_rutas_oficiales;
    private TextView tv_num_mis_rutas;
    private TextView tv_etiq_mis_rutas;

    private FloatingActionButton fab_add_route;

    private View rootView;
    private View tooltip_view;

    /**
     * Prompt now on screen, or null; cleared on dismissal and by canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target;

    /**
     * At most one pending prompt timer; each load*Tooltip cancels the previous one before
     * scheduling, and onPause cancels and nulls it.
     */
    private Timer tooltipTimer;

    private ImageView iv_image;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is used for resources, Picasso and saving
        // tooltip flags.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_front_paseos, container, false);
        Bundle bundle = getArguments();

        // Kept so loadElements can find views later, in onResume.
        rootView = view;

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Running on each resume refreshes the counts and image after returning from another
        // screen, and restarts the prompt sequence.
        loadElements();
    }

    @Override
    public void onPause() {
        // Passing true ends any shown prompt with finish() before the timer is cancelled, so no
        // prompt outlives the pause.
        canDestroyTooltip(true);
        if (tooltipTimer != null) {
            tooltipTimer.cancel();
            tooltipTimer = null;
        }
        super.onPause();
    }

    //********************************************************************************************************************************
    //************************************************************************************************** Inicio de código del tooltip *
    //********************************************************************************************************************************

    public boolean canDestroyTooltip(boolean destroy) {
        if (target != null) {
            if (!destroy) {
                target.dismiss();
            } else {
                target.finish();
            }
            target = null;
            return true;
        } else {
            return false;
        }
    }

    //********************************************************************************************************************************
    //***************************************************************************************************** Fin de código del tooltip *
    //********************************************************************************************************************************

    private void loadElements() {
        this.fab_add_route = (FloatingActionButton) rootView.findViewById(R.id.fab_add_route);
        this.iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
        this.tooltip_view = rootView.findViewById(R.id.tooltip_view);
        this.tv_num_rutas_oficiales = (TextView) rootView.findViewById(R.id.tv_num_rutas_oficiales);
        this.tv_etiq_rutas_oficiales = (TextView) rootView.findViewById(R.id.tv_etiq_rutas_oficiales);
        this.tv_num_mis_rutas = (TextView) rootView.findViewById(R.id.tv_num_mis_rutas);
        this.tv_etiq_mis_rutas = (TextView) rootView.findViewById(R.id.tv_etiq_mis_rutas);
        this.rl_official_routes = (RelativeLayout) rootView.findViewById(R.id.rl_official_routes);
        this.rl_personal_routes = (RelativeLayout) rootView.findViewById(R.id.rl_personal_routes);

        this.tv_num_rutas_oficiales.setTypeface(MyApplication.font_num_light);
        this.tv_num_mis_rutas.setTypeface(MyApplication.font_num_light);
        this.tv_etiq_rutas_oficiales.setTypeface(MyApplication.font_regular);
        this.tv_etiq_mis_rutas.setTypeface(MyApplication.font_regular);


        // Type 1 counts as official routes; types 2 and 3 are summed as personal, e.g. two of type
        // 2 and one of type 3 show "3". Counts are taken once per resume and captured by the click
        // listeners below.
        final int numOff = MyApplication.db.getHealthyRoutesSize(1);
        int numPer = MyApplication.db.getHealthyRoutesSize(2) + MyApplication.db.getHealthyRoutesSize(3);

        this.tv_num_rutas_oficiales.setText(String.valueOf(numOff));
        this.tv_num_mis_rutas.setText(String.valueOf(numPer));



        this.fab_add_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the screen being opened and the current toolbar title as the back name
                // before replacing the fragment.
                MyApplication.TAG_ACTIVE_FRAGMENT="add_paseos_saludables";
                MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                NewPaseoFragment fragment;
                Bundle bundle = new Bundle();
                fragment = new NewPaseoFragment();
                // NewPaseoFragment is opened with DISCARD set to false.
                bundle.putBoolean("DISCARD", false);
                fragment.setArguments(bundle);

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment, "add_paseos_saludables");
                // commitAllowingStateLoss commits even after the activity has saved its state
                // instead of throwing, at the cost of the change being lost on restore.
                transaction.commitAllowingStateLoss();
            }
        });

        this.rl_official_routes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero official routes the tap does nothing; otherwise it logs a statistic
                // and opens the route list with type 1.
                if(numOff > 0) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "paseos_saludables_routes";
                    MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                    Methods.sendStatistics("PaseosOficiales", null);


                    RoutesFragment fragment = RoutesFragment.newInstance(1, false);

                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, fragment, "paseos_saludables_routes");
                    transaction.commitAllowingStateLoss();
                }
            }
        });

        this.rl_personal_routes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With personal routes it opens the list with type 2; with none it offers a dialog
                // whose accept button starts creating a route.
                if(numPer > 0){
                    MyApplication.TAG_ACTIVE_FRAGMENT = "paseos_saludables_routes";
                    MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                    Methods.sendStatistics("PaseosPersonales", null);

                    RoutesFragment fragment = RoutesFragment.newInstance(2, false);

                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, fragment, "paseos_saludables_routes");
                    transaction.commitAllowingStateLoss();
                }else{
                    loadDialogStartNewRoute();
                }
            }
        });




        // Cargar imagen introducionario
        Setting s = MyApplication.db.getSettingByKeyName("ImagePaseos");

        // The image URL comes from the "ImagePaseos" setting; a null setting, null value or empty
        // string clears the image instead of loading.
        if(s != null && s.value != null && !s.value.equalsIgnoreCase("")){
            // A dark green placeholder shows while loading; on a failed load the image is cleared.
            Picasso.with(context).load(s.value).fit().placeholder(R.color.dark_green).centerCrop().into(iv_image, new Callback() {
                @Override
                public void onSuccess() {
                    System.out.println("CARGADA");
                }

                @Override
                public void onError() {
                    iv_image.setImageDrawable(null);
                }
            });

        }else{
            iv_image.setImageDrawable(null);
        }

        // Called last so tooltip_view and fab_add_route are already bound.
        initTooltip();
    }











    //********************************************************************************************************************************
    //************************************************************************************************** Inicio de código del tooltip *
    //********************************************************************************************************************************

    public void initTooltip(){
        // If the routes-card prompt has not been seen, it is shown first and its dismissal chains
        // to the create prompt; otherwise the create prompt is tried directly and checks its own
        // flag.
        if(!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_FRONT")){
            loadRoutesTooltip(tooltip_view);
        }else{
            loadRouteCreateTooltip(fab_add_route);
        }
    }

    /**
     * Only runs when hosted by MainActivity. The Timer fires on a background thread after
     * ToolTipHelper.TOOLTIP_DELAY, so the prompt is built via runOnUiThread.
     */
    private void loadRoutesTooltip(final View tarjet){
        if(activity!=null && activity instanceof MainActivity){
            if(tooltipTimer != null){
                tooltipTimer.cancel();
            }
            tooltipTimer = new Timer();
            Timer t = tooltipTimer;
            TimerTask task = new TimerTask(){
                @Override
                public void run(){
                    activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            // A null context means the fragment was detached during the delay, so
                            // nothing is shown; the flag is read again because it may have been
                            // saved while waiting.
                            if(getContext()!=null){
                                if(!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_FRONT")){
                                    MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity, tarjet,
                                            activity.getString(R.string.tooltip_routes_front_main_text),
                                            activity.getString(R.string.tooltip_routes_front_secondary_text),
                                            new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                @Override
                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                    // On STATE_DISMISSED the prompt is forgotten and its flag
                                                    // saved, so it never shows again. Then the
                                                    // create-route prompt follows.
                                                    if(state==MaterialTapTargetPrompt.STATE_DISMISSED){
                                                        target = null;
                                                        Methods.saveTooltip(context, "TOOLTIP_ROUTES_FRONT", true);

                                                        loadRouteCreateTooltip(fab_add_route);
                                                    }
                                                }
                                            }
                                    );
                                    builder.setIcon(R.drawable.ic_paseos_saludables);
                                    builder.setIconDrawableColourFilter(context.getResources().getColor(android.R.color.white));

                                    // Stored so canDestroyTooltip and onPause can remove it.
                                    target = builder.show();
                                }
                            }
                        }
                    });
                }
            };
            t.schedule(task, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    /**
     * Same pattern as loadRoutesTooltip, targeting the create button with the shorter
     * TOOLTIP_MIN_DELAY. Dismissal saves "TOOLTIP_ROUTES_CREATE" and chains to nothing.
     */
    private void loadRouteCreateTooltip(final View tarjet){
        if(activity!=null && activity instanceof MainActivity){
            if(tooltipTimer != null){
                tooltipTimer.cancel();
            }
            tooltipTimer = new Timer();
            Timer t = tooltipTimer;
            TimerTask task = new TimerTask(){
                @Override
                public void run(){
                    activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            if(getContext()!=null){
                                if(!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_CREATE")){
                                    MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity, tarjet,
                                            activity.getString(R.string.tooltip_routes_create_main_text),
                                            activity.getString(R.string.tooltip_routes_create_secondary_text),
                                            new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                @Override
                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                    if(state==MaterialTapTargetPrompt.STATE_DISMISSED){
                                                        target = null;
                                                        Methods.saveTooltip(context, "TOOLTIP_ROUTES_CREATE", true);
                                                    }
                                                }
                                            }
                                    );

                                    target = builder.show();
                                }
                            }
                        }
                    });
                }
            };
            t.schedule(task, ToolTipHelper.TOOLTIP_MIN_DELAY);
        }
    }

    //********************************************************************************************************************************
    //***************************************************************************************************** Fin de código del tooltip *
    //********************************************************************************************************************************



    //****************************************************************************************************************************************************************
    //***************************************************************************************************************************** Dialogos
    //****************************************************************************************************************************************************************

    public void loadDialogStartNewRoute(){
        // Reuses the dialog_download_file layout, replacing its message and relabelling the
        // buttons as yes and no.
        final Dialog dialog_share = new Dialog(activity);
        dialog_share.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_share.setContentView(R.layout.dialog_download_file);

        // Header styling is applied after setContentView, once the layout is set.
        Methods.styleHeaderDialog(context, dialog_share);

        final Button btn_cancel = (Button) dialog_share.findViewById(R.id.btn_cancelar);
        final Button btn_accept = (Button) dialog_share.findViewById(R.id.btn_aceptar);
        final TextView tv_mensaje_publica = (TextView) dialog_share.findViewById(R.id.tv_mensaje_publica);

        tv_mensaje_publica.setText(context.getResources().getText(R.string.route_start_new_route));

        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancel.setTypeface(MyApplication.font_regular);
        btn_accept.setTypeface(MyApplication.font_regular);

        btn_accept.setText(context.getResources().getText(R.string.si));
        btn_cancel.setText(context.getResources().getText(R.string.no));


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_share.dismiss();
            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fab_add_route != null){
                    // Accept simulates a tap on the create button, so it follows the same path as
                    // fab_add_route's listener and opens NewPaseoFragment.
                    fab_add_route.performClick();
                }
                dialog_share.dismiss();
            }
        });

        dialog_share.show();
    }
}
