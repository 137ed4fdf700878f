/*
 * Shows a one-time tap-target prompt over the toolbar's action menu when the host is a
 * MainActivity. initTooltip waits ToolTipHelper.TOOLTIP_MIN_DELAY on a Timer thread and then moves
 * to the UI thread. There it shows the prompt only if the fragment is still attached, the toolbar
 * has exactly three children and the TOOLTIP_SEARCH_ELEMENT_MENU flag is not yet stored. The shown
 * prompt is kept in target1 until canDestroyTooltip dismisses or finishes it, and onPause does
 * that on every pause.
 */
package com.norrato.smartappcity.general.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.ToolTipHelper;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class SearchButtonFragment extends Fragment
{
    /**
     * Prompt currently on screen; null before it is shown and after canDestroyTooltip has removed
     * it.
     */
    public MaterialTapTargetPrompt target1;
    /**
     * Application context, used to read and write the stored tooltip-seen flag.
     */
    private Context context;
    private AppCompatActivity activity;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.context = getActivity().getApplicationContext();
        this.activity = (AppCompatActivity) getActivity();
    }

    /**
     * Shows the prompt with no caller listener, so the overload below supplies an empty one.
     */
    public void initTooltip()
    {
        initTooltip(null);
    }


    /**
     * Returns at once; the prompt appears later, if at all, once the timer fires. A non-null
     * listener receives the prompt's state changes in place of the empty default.
     */
    public void initTooltip(final MaterialTapTargetPrompt.PromptStateChangeListener listener)
    {

        if (activity != null && activity instanceof MainActivity)
        {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // Cancelling inside the task stops the Timer's background thread after this
                    // single run.
                    timer.cancel();
                    // The toolbar and the prompt are views, so they are touched only on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toolbar toolbar = activity.findViewById(R.id.toolbar);
                            // compruebo si aún sigo anexado al fragment
                            if (SearchButtonFragment.this.getContext() != null && toolbar != null && toolbar.getChildCount() == 3)
                            {
                                if (!Methods.readTooltip(context, "TOOLTIP_SEARCH_ELEMENT_MENU"))
                                {
                                    // The flag is saved before showing, so the prompt appears at
                                    // most once per stored flag, even if it is closed at once.
                                    Methods.saveTooltip(context, "TOOLTIP_SEARCH_ELEMENT_MENU", true);

                                    // Falls back to the third child; the loop then replaces it
                                    // with the last ActionMenuView found, which is the view the
                                    // prompt points at.
                                    View vToolBarView = toolbar.getChildAt(2);
                                    for (int i = 0; i < toolbar.getChildCount(); i++)
                                    {
                                        if (toolbar.getChildAt(i) instanceof ActionMenuView)
                                        {
                                            vToolBarView = toolbar.getChildAt(i);
                                        }
                                    }
                                    MaterialTapTargetPrompt.PromptStateChangeListener promptStateChangeListener;
                                    if (listener != null)
                                    {
                                        promptStateChangeListener = listener;
                                    } else
                                    {
                                        promptStateChangeListener = new MaterialTapTargetPrompt.PromptStateChangeListener()
                                        {
                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state)
                                            {

                                            }
                                        };
                                    }

                                    // show() returns the prompt, which is kept so
                                    // canDestroyTooltip can close it later.
                                    target1 = ToolTipHelper.generateNewTooltip(activity, vToolBarView,
                                            activity.getString(R.string.tooltip_search_fragment_main_text),
                                            activity.getString(R.string.tooltip_search_fragment_secondary_text),
                                            promptStateChangeListener
                                    ).show();
                                }
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_MIN_DELAY);
        }
    }

    /**
     * finish=false calls dismiss() and finish=true calls finish(); in both cases target1 is
     * cleared. Returns true only when a prompt existed, and false when there was nothing to close.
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

    @Override
    public void onPause()
    {
        // Closing the prompt here keeps it from staying over the screen once the fragment is
        // paused.
        canDestroyTooltip(true);
        super.onPause();
    }
}
