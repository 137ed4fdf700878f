/*
 * Shows the places section as one hidden tab over a ViewPager fed by TabsPlacesAdapter, and turns
 * the toolbar's edit action into a search button. onCreate caches the activity, application
 * context and MyApplication. onCreateView reads the is_search flag and builds the tab and pager.
 * Choosing search replaces this fragment in R.id.container with BuscadorPlacesFragment, passing
 * the same arguments.
 */
package com.norrato.smartappcity.places.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.SearchButtonFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.adapter.TabsPlacesAdapter;

import java.util.HashMap;

public class TabsPlacesFragment extends SearchButtonFragment {


    private AppCompatActivity activity;
    Context context;
    MyApplication app;
    ViewPager pager;
    TabLayout tab_layout;
    FragmentStatePagerAdapter adapter;
    MenuItem menu_close,menu_more;
    /**
     * True when this screen was opened from a search; read from the "is_search" argument and used
     * to keep earlier search selections when the search screen is opened again.
     */
    boolean is_search=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) (getActivity()).getApplication();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tabs_places, container,
                false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {

            is_search = bundle.getBoolean("is_search", false);

        }

        setHasOptionsMenu(true);

        loadElements(rootView);

        initTooltip();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first drops items already in the menu, so only those inflated from
            // R.menu.main remain.
            menu.clear();
        }
        inflater.inflate(R.menu.main, menu);
        menu_close = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);
        // The edit action is reused as the search button by swapping its icon, and the overflow
        // action is hidden.
        menu_close.setIcon(R.drawable.search_toolbar);
        menu_more.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {


            case R.id.action_edit:
                BuscadorPlacesFragment fragment;

                fragment = new BuscadorPlacesFragment();

                // On a fresh visit the static selections of BuscadorPlacesFragment are reset to an
                // empty map and 0; with is_search true they are left as they were, so the earlier
                // filters reappear.
                if(!is_search) {

                    BuscadorPlacesFragment.thematics_busqueda = new HashMap<>();
                    BuscadorPlacesFragment.thematics_selec = 0;
                }

                fragment.setArguments(getArguments());

                // commitAllowingStateLoss lets the replacement go through even after the activity
                // has saved its state, at the cost of the transaction not being restored on
                // recreation.
                activity
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container,
                                fragment, "buscador_places")
                        .commitAllowingStateLoss();



                break;

        }

        return super.onOptionsItemSelected(item);
    }

    private void loadElements(View rootView) {

        tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        Methods.changeToolbarTitle(context);

        tab_layout.addTab(tab_layout.newTab().setText(getResources().getString(R.string.tab_lugares)));

        // The label is reached by walking TabLayout's internal view tree: child 0 is the tab
        // strip, its child 0 is the first tab, and that tab's child 1 is the text view; another
        // internal layout would make these casts fail.
        ViewGroup slidingTabStrip = (ViewGroup) tab_layout.getChildAt(0);

        ViewGroup tabView = (ViewGroup) slidingTabStrip.getChildAt(0);

        AppCompatTextView tabTextView = (AppCompatTextView) tabView.getChildAt(1);
        tabTextView.setTypeface(MyApplication.font_regular);

        // Only one tab exists, so getTabCount() gives the adapter 1; the tab row is hidden but
        // stays wired to the pager.
        tab_layout.setVisibility(View.GONE);

        pager = (ViewPager) rootView.findViewById(R.id.pager);

        adapter = new TabsPlacesAdapter(getChildFragmentManager(), tab_layout.getTabCount(), getArguments());

        pager.setAdapter(adapter);

        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Together with the tab listener above, this keeps the selected tab and the visible page
        // in step both ways.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));

    }


}
