/*
 * Shows the list of bus lines read from the local database, lets the user open one line or the
 * stops map, and points out the line code once with a tap-target tooltip. The lifecycle callbacks
 * inflate the layout, read widget arguments, and fill the RecyclerView. After the first layout
 * pass, a one-shot timer hands the first row's code view to initTooltip on the UI thread. Line
 * taps from the adapter come back through clickBusLine, which swaps in the line's stops screen in
 * the same container.
 */
package com.norrato.smartappcity.bus.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.adapter.BusLinesAdapter;
import com.norrato.smartappcity.bus.listener.ClickBusLineListener;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class BusLinesFragment extends Fragment implements ClickBusLineListener {

    private RecyclerView rv_bus_lines;

    private View rootView;
    private AppCompatActivity activity;

    private Context context;

    private ClickBusLineListener mListener;
    /**
     * True only when the arguments carry a complete widget order, page and id; the tooltip is
     * shown only in that case.
     */
    private boolean fromWidget;

    MenuItem menu_show_map;

    /**
     * The tooltip currently on screen, or null; it is cleared on dismissal, in onPause and by
     * canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handed to the adapter so that row taps land in clickBusLine below.
        mListener = this;
        this.context = getActivity().getApplicationContext();
        activity = (AppCompatActivity)getActivity();
    }

    @Override public void onResume() {
        super.onResume();
        Methods.sendStatistics("Autobuses",null);
        Methods.changeToolbarTitle(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bus_lines, container, false);

        // Arguments may be absent, in which case fromWidget keeps its default of false.
        final Bundle pasoBundle = getArguments();
        if (pasoBundle != null){
            int order = pasoBundle.getInt("TAG_WIDGET_ORDER",-1);
            int page = pasoBundle.getInt("TAG_WIDGET_PAGE",-1);
            String id_widget = pasoBundle.getString("TAG_WIDGET_ID","");
            // For example, order 0, page 2 and id "w" give true, while a missing page (-1) or an
            // empty id gives false.
            fromWidget = order != -1 && page != -1 && !TextUtils.isEmpty(id_widget);
        }

        setHasOptionsMenu(true);
        loadElements();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is emptied first so items left by a previous fragment are not shown next to
        // this one's.
        if (menu != null)
            menu.clear();

        inflater.inflate(R.menu.bus, menu);

        menu_show_map = menu.findItem(R.id.action_show_map);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_show_map) {
            // The fragment's own argument bundle is reused and modified, so widget keys already in
            // it travel to the map screen along with the two added keys.
            Bundle pasoBundle = getArguments();
            if (pasoBundle == null) {
                pasoBundle = new Bundle();
            }
            pasoBundle.putString("type_element", "type_bus_stops");
            pasoBundle.putString("id_element", "");
            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            IndividualMapFragment fragment = new IndividualMapFragment();
            fragment.setArguments(pasoBundle);
            // commitAllowingStateLoss lets the replacement go through even after the activity has
            // saved its state, instead of throwing.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "individual_map")
                    .commitAllowingStateLoss();

        }

        // The map item is handled above, but the super result is still returned for every item.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        // The prompt is finished rather than dismissed, because the view is leaving the screen.
        canDestroyTooltip(true);
        super.onPause();
    }

    private void loadElements() {

        rv_bus_lines = (RecyclerView) rootView.findViewById(R.id.rv_bus_lines);

        loadBusLines();
    }

    /**
     * Removes the current prompt: dismiss when the view is still attached (false), finish when it
     * is being detached (true). Returns true only if a prompt existed.
     */
    public boolean canDestroyTooltip(boolean detachedToWindow){
        if (target1 != null){
            if (!detachedToWindow) target1.dismiss();
            else target1.finish();
            target1 = null;
            return true;
        }
        return false;
    }

    private void loadBusLines(){
        // The full list is loaded synchronously before the adapter is built; an empty list
        // switches to the no-info view below.
        final ArrayList<BusLine> busLines = MyApplication.db.getBusLines();

        rv_bus_lines.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Waits for the first layout so that row 0 exists and can serve as the tooltip anchor.
        rv_bus_lines.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = rv_bus_lines.getViewTreeObserver();
                // The listener removes itself straight away, so later layouts do not schedule more
                // tooltips.
                obs.removeGlobalOnLayoutListener(this);
                final View view = rv_bus_lines.getChildAt(0);

                // With no rows (an empty list) there is no anchor, and no tooltip is scheduled.
                if (view == null) return;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside the task makes the timer a single shot and stops its
                        // background thread.
                        timer.cancel();
                        // TimerTask runs on the timer's own thread, so the prompt is built on the
                        // UI thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                initTooltip(view.findViewById(R.id.tv_line_code));
                            }
                        });
                    }
                }, ToolTipHelper.TOOLTIP_DELAY);
            }
        });

        rv_bus_lines.setLayoutManager(llm);

        if (busLines.size() > 0) {
            Methods.hideNoInfo(context, rootView);
            rv_bus_lines.setItemAnimator(new FadeInAnimator());

            BusLinesAdapter adapter = new BusLinesAdapter(activity.getApplicationContext(), R.layout.item_bus_line, busLines, mListener);

            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // The wrapped adapters animate rows only the first time they appear, not on every
            // scroll.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_bus_lines.setAdapter(scaleAdapter);
        } else {
            // Dropping the adapter clears any rows left from an earlier load before the no-info
            // view is shown.
            rv_bus_lines.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }
    }

    private void initTooltip(View anchor) {

        // After the delay, the fragment may no longer be usable, so each precondition is checked
        // again and the method returns quietly if any one fails.
        if (context == null || activity == null || !(activity instanceof MainActivity))
            return;
        if (!fromWidget) {
            return;
        }
        // getContext is null once the fragment is detached, for example if the user left during
        // the delay.
        if (getContext() == null)
            return;

        if (!Methods.readTooltip(context,"TOOLTIP_BUSES_CLICK_LINE")){
            // The flag is saved before the prompt is shown, so the tooltip appears at most once,
            // even if it is never dismissed.
            Methods.saveTooltip(context,"TOOLTIP_BUSES_CLICK_LINE",true);

            //tv_line_code
            target1 = ToolTipHelper.generateNewTooltip(
                    activity, anchor, activity.getString(R.string.tooltip_bus_line_main_text),
                    activity.getString(R.string.tooltip_bus_line_secondary_text),
                    new MaterialTapTargetPrompt.PromptStateChangeListener() {
                @Override
                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    // Once the prompt reports STATE_DISMISSED, the field is dropped so canDestroyTooltip
                    // has nothing left to dismiss or finish.
                    if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                        target1 = null;
                    }
                }
            }).show();
        }
    }

    //CLICK ON BUS LINE
    @Override
    public void clickBusLine(String codeLine, String colorCode) {
        // As with the map item, the incoming argument bundle is reused and extended with the line
        // code, the colour, and the line code again as id_element.
        Bundle pasoBundle = getArguments();
        if (pasoBundle == null) {
            pasoBundle = new Bundle();
        }
        pasoBundle.putString("bus_line_code", codeLine);
        pasoBundle.putString("bus_line_color", colorCode);
        pasoBundle.putString("id_element",codeLine);

        TabsLineStopsFragment fragment = new TabsLineStopsFragment();
        fragment.setArguments(pasoBundle);
        // The stops screen replaces this one in the same container under the tag "bus_stops".
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,fragment,"bus_stops")
                .commitAllowingStateLoss();

    }
}
