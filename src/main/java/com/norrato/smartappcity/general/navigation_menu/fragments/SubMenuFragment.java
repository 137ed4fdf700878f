/*
 * Shows the child entries of one menu entry as an animated vertical list and forwards taps on them
 * to the host activity. The parent id is read from the fragment arguments when the view is
 * created. Every onResume then reads the children again from the shared database and rebuilds the
 * list's layout manager, divider and adapter. The fragment passes itself to the adapter as its
 * click listener, and each callback hands its arguments unchanged to MainActivity, so the host
 * must be that activity.
 */
package com.norrato.smartappcity.general.navigation_menu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.AddHighlightItem;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.navigation_menu.adapter.SubmenuAdapter;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class SubMenuFragment extends Fragment implements ClickItemMenuListener {

    private View view;
    private Context context;
    private AppCompatActivity activity;
    /**
     * Set to this fragment in onCreate; it is the click callback handed to the submenu adapter.
     */
    private ClickItemMenuListener mListenerMenu;

    /**
     * Stays null when the fragment has no arguments bundle, and becomes an empty string when the
     * bundle lacks the key; either value goes as is to the submenu query.
     */
    private String parent_menu_id;

    private RecyclerView rv_submenus;
    /**
     * Kept so the next rebuild can remove the divider that the previous rebuild added.
     */
    private DividerItemDecoration dividerDecoration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListenerMenu = this;
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bus_lines, container, false);

        Bundle b= getArguments();
        if(b!=null) {
            this.parent_menu_id = b.getString("parent_menu_id", "");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the statistics event is sent with a fixed label and the
        // list is rebuilt each time the fragment comes back to the foreground.
        Methods.sendStatistics("InformacionPractica", null);
        loadElements();
    }

    private void loadElements() {

        rv_submenus = (RecyclerView) view.findViewById(R.id.rv_bus_lines);
        loadSubmenus();
    }

    private void loadSubmenus() {

        // Children of parent_menu_id as the shared database holds them at the moment of this
        // resume.
        ArrayList<ApplicationMenuEntry> list_submenus_in_db = MyApplication.db.getSubMenus(parent_menu_id);

        rv_submenus.setHasFixedSize(true);
        LinearLayoutManager layoutManagerRequest = new LinearLayoutManager(activity);
        layoutManagerRequest.setOrientation(LinearLayoutManager.VERTICAL);
        rv_submenus.setLayoutManager(layoutManagerRequest);
        // Without this removal each resume would stack one more divider decoration on the same
        // list.
        if (dividerDecoration != null) {
            rv_submenus.removeItemDecoration(dividerDecoration);
        }
        dividerDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        rv_submenus.addItemDecoration(dividerDecoration);

        // With no rows no adapter is set, so the list keeps whatever adapter it already has, or
        // stays empty on first display.
        if (list_submenus_in_db.size() > 0) {
            rv_submenus.setItemAnimator(new FadeInAnimator());
            SubmenuAdapter adapter = new SubmenuAdapter(activity.getApplicationContext(), R.layout.item_submenu, list_submenus_in_db, mListenerMenu);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
            // The submenu adapter is wrapped first in the alpha and then in the scale animation
            // adapter, so rows fade and scale in; setFirstOnly limits this to the first time each
            // row appears.
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_submenus.setAdapter(scaleAdapter);
        }
    }

    /**
     * The call is forwarded unchanged; the cast throws ClassCastException if the hosting activity
     * is not MainActivity.
     */
    @Override
    public void onClickMenu(String application_menu_entry_id, String url, String controller_type) {
        ((MainActivity)getActivity()).onClickMenu(application_menu_entry_id, url, controller_type);
    }

    @Override
    public void onClickHighlightMenu(String application_menu_entry_id, String name_menu, String url, String controller_type) {
        ((MainActivity)getActivity()).onClickHighlightMenu(application_menu_entry_id, name_menu, url, controller_type);
    }

    @Override
    public void onClickHighlightMenuItem(String application_menu_entry_id, String controller_type, String url, String id_element, int position, int type_element, boolean folder, AddHighlightItem mListener, int color) {
        ((MainActivity)getActivity()).onClickHighlightMenuItem(application_menu_entry_id, controller_type, url, id_element, position, type_element, folder, mListener, color);
    }
}
