/*
 * Shows a one-time tap-target prompt for the search screen when the host is a MainActivity,
 * anchored on the static tv_seleccionados view. initTooltip waits ToolTipHelper.TOOLTIP_DELAY on a
 * Timer thread and then moves to the UI thread. It shows the prompt only while the fragment is
 * still attached and the TOOLTIP_SEARCH_ELEMENT_FRAGMENT flag is not yet stored. The prompt's own
 * listener clears target1 on dismissal, and canDestroyTooltip lets the host close a prompt that is
 * still open.
 */
package com.norrato.smartappcity.general.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class SearchFragment extends Fragment
{
    public EditText et_search_text;
    public TextView tv_etiq_buscador;
    public AppCompatActivity activity;
    /**
     * Static fields are shared by every instance. The prompt reads tv_seleccionados when the timer
     * fires, so at that moment it must point at a view that is on screen.
     */
    public static CheckBox checkbox_all;
    public static TextView tv_seleccionados;
    MyApplication app;
    Context context;
    View view;

    /**
     * Prompt on screen; null when none is shown or after it was dismissed.
     */
    private MaterialTapTargetPrompt target1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // All three are taken from the host here, so initTooltip does nothing if it is called
        // before onCreate.
        this.app = (MyApplication) getActivity().getApplication();
        this.context = getActivity().getApplicationContext();
        this.activity = (AppCompatActivity) getActivity();
    }


    public void initTooltip()
    {
        if (this.context != null && this.activity != null && activity instanceof MainActivity)
        {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Stops the Timer thread after this one run.
                    timer.cancel();
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // compruebo si aún sigo anexado al fragment
                            if (SearchFragment.this.getContext() != null)
                            {
                                if (!Methods.readTooltip(context, "TOOLTIP_SEARCH_ELEMENT_FRAGMENT"))
                                {
                                    // Marked as seen before showing, so the prompt is offered only
                                    // once per stored flag.
                                    Methods.saveTooltip(context, "TOOLTIP_SEARCH_ELEMENT_FRAGMENT", true);
                                    target1 = ToolTipHelper.generateNewTooltip(activity, tv_seleccionados,
                                            activity.getString(R.string.tooltip_search_fragment_main_text),
                                            activity.getString(R.string.tooltip_search_fragment_secondary_text),
                                            new MaterialTapTargetPrompt.PromptStateChangeListener()
                                            {
                                                @Override
                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state)
                                                {
                                                    // Dropping the reference on dismissal keeps
                                                    // canDestroyTooltip from acting on a prompt that is
                                                    // already gone.
                                                    if (state == MaterialTapTargetPrompt.STATE_DISMISSED)
                                                    {
                                                        target1 = null;
                                                    }
                                                }
                                            }
                                    ).show();
                                }
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    /**
     * Dismisses (finish=false) or finishes (finish=true) an open prompt and then clears target1.
     * Returns true only if a prompt was open.
     */
    public boolean canDestroyTooltip(boolean finish)
    {
        boolean retorno = false;
        // destruimos el tooltip si existe
        if (target1 != null)
        {
            if (!finish)
            {
                target1.dismiss();
            } else
            {
                target1.finish();
            }
            target1 = null;
            retorno = true;
        }
        return retorno;

    }


}
