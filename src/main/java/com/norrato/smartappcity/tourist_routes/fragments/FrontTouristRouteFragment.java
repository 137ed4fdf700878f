/*
 * Shows the tourist-routes front screen: the number of official routes (type 1) and personal
 * routes (types 2 and 3) read from the app database, a header image whose URL comes from the
 * "ImagePaseos" setting, and entry points into the route lists or route creation. Every onResume
 * calls loadElements, which looks up the views again, refreshes counts, image and listeners, and
 * ends by starting the tooltip chain. The routes-front prompt, once dismissed, saves its flag and
 * schedules the create-route prompt. Both prompts are scheduled on a one-shot Timer whose task
 * hops to the UI thread, and target and tooltipTimer hold the live prompt and pending timer so
 * that onPause can stop them.
 */
package com.norrato.smartappcity.tourist_routes.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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

public class FrontTouristRouteFragment extends Fragment {

    private View rootView;
    private Context context;
    private AppCompatActivity activity;

    private TextView tv_num_rutas_oficiales, tv_etiq_rutas_oficiales,
            tv_num_mis_rutas, tv_etiq_mis_rutas;
    private FloatingActionButton fab_add_route;
    private RelativeLayout rl_official_routes, rl_personal_routes;
    private ImageView iv_image;
    private View tooltip_view;
    /**
     * The prompt currently on screen, or null when none is shown; it is cleared on dismissal and
     * by canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target;
    /**
     * The most recently scheduled timer only; each scheduling call overwrites it, so onPause can
     * cancel just the latest one.
     */
    private Timer tooltipTimer;

    public FrontTouristRouteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for resources, Picasso and saving tooltip flags, so
        // those calls do not hold on to the activity.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_front_paseos, container, false);

        getArguments();

        // Kept for loadElements, which runs later from onResume and finds every view through it.
        rootView = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running on each resume makes the counts, image and tooltip reflect database changes made
        // while another fragment was showing.
        loadElements();
    }

    @Override
    public void onPause() {
        // This runs before super.onPause so a prompt still pending is cancelled and one still on
        // screen is finished and dropped. onResume decides again from the saved flags whether to
        // show one.
        if (tooltipTimer != null) {
            tooltipTimer.cancel();
        }
        canDestroyTooltip(true);
        super.onPause();
    }

    /**
     * The non-forced path animates the prompt away and the forced path ends it at once. In both
     * cases target is cleared, so a second call returns false; the return value tells the caller
     * whether there was a prompt to remove.
     */
    public boolean canDestroyTooltip(boolean force) {
        if (target != null) {
            if (!force) {
                target.dismiss();
            } else {
                target.finish();
            }
            target = null;
            return true;
        }
        return false;
    }

    private void loadElements() {
        // Views and listeners are bound again on every resume rather than once in onCreateView,
        // because loadElements is only called from onResume.
        fab_add_route = (FloatingActionButton) rootView.findViewById(R.id.fab_add_route);
        iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
        tooltip_view = rootView.findViewById(R.id.tooltip_view);

        tv_num_rutas_oficiales = (TextView) rootView.findViewById(R.id.tv_num_rutas_oficiales);
        tv_etiq_rutas_oficiales = (TextView) rootView.findViewById(R.id.tv_etiq_rutas_oficiales);
        tv_num_mis_rutas = (TextView) rootView.findViewById(R.id.tv_num_mis_rutas);
        tv_etiq_mis_rutas = (TextView) rootView.findViewById(R.id.tv_etiq_mis_rutas);
        rl_official_routes = (RelativeLayout) rootView.findViewById(R.id.rl_official_routes);
        rl_personal_routes = (RelativeLayout) rootView.findViewById(R.id.rl_personal_routes);

        // The typefaces are static fields on MyApplication, so they must already be set when this
        // fragment resumes.
        tv_num_rutas_oficiales.setTypeface(MyApplication.font_num_light);
        tv_num_mis_rutas.setTypeface(MyApplication.font_num_light);
        tv_etiq_rutas_oficiales.setTypeface(MyApplication.font_regular);
        tv_etiq_mis_rutas.setTypeface(MyApplication.font_regular);


        //Obtener el numero de rutas
        final int numOff = MyApplication.db.getTouristRoutesSize(1);
        // The personal count adds type 2 and type 3 tourist routes, as the personal list shows them.
        // Both finals are captured by the click listeners below, so their guards use the counts
        // from the last resume.
        final int numPer = MyApplication.db.getTouristRoutesSize(2) + MyApplication.db.getTouristRoutesSize(3);

        tv_num_rutas_oficiales.setText(String.valueOf(numOff));
        tv_num_mis_rutas.setText(String.valueOf(numPer));

        fab_add_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abrir fragment para añadir ruta
                MyApplication.TAG_ACTIVE_FRAGMENT = "add_tourist_route";
                // The current toolbar title is recorded before the container is replaced, so the
                // next fragment has the previous screen's name.
                MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                NewTouristRouteFragment fragment = new NewTouristRouteFragment();

                Bundle args = new Bundle();
                // DISCARD=false is the only argument the new-route fragment receives from this
                // screen.
                args.putBoolean("DISCARD", false);

                fragment.setArguments(args);

                // commitAllowingStateLoss lets the replacement run even after the activity has
                // saved its state, at the cost of this transaction not being restored.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment, "add_tourist_route")
                        .commitAllowingStateLoss();
            }
        });

        //Evento para abrir el panel con la lista de las rutas oficiales
        rl_official_routes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With zero official routes the panel does nothing at all, unlike the personal
                // panel, which offers to create a route.
                if (numOff > 0) {
                    //Abrir fragment con la lista de rutas
                    MyApplication.TAG_ACTIVE_FRAGMENT = "list_tourist_routes_routes";
                    MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                    Methods.sendStatistics("PaseosOficiales", null);

                    // Type 1 opens the official list; the personal panel passes type 2 for its
                    // list.
                    TouristRoutesFragment fragment = TouristRoutesFragment.newInstance(1, false);
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment, "list_tourist_routes_routes")
                            .commitAllowingStateLoss();
                }
            }
        });

        rl_personal_routes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (numPer > 0) {
                    //Abrir fragment con la lista de rutas
                    MyApplication.TAG_ACTIVE_FRAGMENT = "list_tourist_routes_routes";
                    MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                    Methods.sendStatistics("PaseosPersonales", null);

                    TouristRoutesFragment fragment = TouristRoutesFragment.newInstance(2, false);
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment, "list_tourist_routes_routes")
                            .commitAllowingStateLoss();
                } else {
                    // With no personal routes, the user is asked whether to create one instead of
                    // seeing an empty list.
                    loadDialogStartNewRoute();
                }
            }
        });

        Setting setting = MyApplication.db.getSettingByKeyName("ImagePaseos");
        // A missing setting, a null value or an empty URL all leave the image cleared instead of
        // attempting a load.
        if (setting != null && setting.value != null && !setting.value.equalsIgnoreCase("")) {
            Picasso.with(context).load(setting.value)
                    .fit().placeholder(R.color.dark_routes).centerCrop().into(iv_image, new Callback() {
                @Override
                public void onSuccess() {
                    System.out.println("CARGADA");
                }

                @Override
                public void onError() {
                    // On a failed load the placeholder colour is removed, so the view ends up
                    // blank, just as it does when there is no URL.
                    iv_image.setImageDrawable(null);
                }
            });
        } else {
            iv_image.setImageDrawable(null);
        }

        // The tooltip chain starts only after the views are bound, because both prompts target
        // views found above.
        initTooltip();
    }


    public void initTooltip() {
        // If the front tooltip has not been seen, it is shown over tooltip_view. Otherwise the
        // code goes straight to the create-route tooltip, which checks its own flag, so a user who
        // has seen both still gets a timer scheduled but no prompt.
        if (!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_FRONT")) {
            loadRoutesTooltip(tooltip_view);
        } else {
            loadRouteCreateTooltip(fab_add_route);
        }
    }

    private void loadRoutesTooltip(final View view) {
        // Prompts are only scheduled when the host is MainActivity.
        if (activity != null && activity instanceof MainActivity) {
            final Timer timer = new Timer();
            tooltipTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling inside the task ends the timer's background thread after its
                    // single run.
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null context means the fragment was detached during the delay, so
                            // no prompt is built.
                            if (getContext() != null) {
                                // The flag is read again because it may have been saved while the
                                // timer was waiting.
                                if (!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_FRONT")) {
                                    MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity,
                                            view,
                                            activity.getString(R.string.tooltip_routes_front_main_text),
                                            activity.getString(R.string.tooltip_routes_front_secondary_text),
                                            new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                @Override
                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                    // Only prompt STATE_DISMISSED marks this tooltip as seen. It
                                                    // then clears target and chains straight into the
                                                    // create-route tooltip, so the two prompts appear
                                                    // one after the other.
                                                    if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                        target = null;
                                                        // Escribir tooltip
                                                        Methods.saveTooltip(context, "TOOLTIP_ROUTES_FRONT", true);
                                                        loadRouteCreateTooltip(fab_add_route);
                                                    }
                                                }
                                            }
                                    );
                                    builder.setIcon(R.drawable.ic_paseos_saludables);
                                    builder.setIconDrawableColourFilter(context.getResources().getColor(android.R.color.white));
                                    // Storing the shown prompt lets onPause finish it and lets the
                                    // dismissal listener clear it.
                                    target = builder.show();
                                }
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }


    /**
     * Uses TOOLTIP_MIN_DELAY rather than TOOLTIP_DELAY, so when it is chained after the front
     * prompt, the second prompt follows the first's dismissal after that delay.
     */
    private void loadRouteCreateTooltip(final View view) {
        if (activity != null && activity instanceof MainActivity) {
            final Timer timer = new Timer();
            tooltipTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() != null) {
                                if (!Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_CREATE")) {
                                    MaterialTapTargetPrompt.Builder builder = ToolTipHelper.generateNewTooltip(activity,
                                            view,
                                            activity.getString(R.string.tooltip_routes_create_main_text),
                                            activity.getString(R.string.tooltip_routes_create_secondary_text),
                                            new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                @Override
                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                    if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                        target = null;
                                                        // Escribir tooltip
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
            }, ToolTipHelper.TOOLTIP_MIN_DELAY);
        }
    }


    /**
     * Builds a yes/no dialog on the dialog_download_file layout with its own message. Yes reuses
     * the add-route button's click handler, so the creation flow stays in one place.
     */
    public void loadDialogStartNewRoute() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);

        Methods.styleHeaderDialog(context, dialog);

        final Button btn_cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        final Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);
        final TextView tv_mensaje_publica = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(context.getResources().getText(R.string.route_start_new_route));

        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);


        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is null until loadElements has run at least once.
                if (fab_add_route != null)
                    fab_add_route.performClick();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
