/*
 * Hosts a two-tab list/map pager for one kind of city element, chosen by the "type_element"
 * argument, together with a toolbar search and options that depend on the type. onCreateView reads
 * the type, requests coarse location permission and enables the options menu. Each onResume
 * rebuilds the tabs and picks one of six Tabs*Adapter classes for the pager. Search text, gas-type
 * picks and parking filters all reach the current adapter, either through updateData or through
 * direct adapter calls, and the adapter then refreshes its pages. type_element must be non-null
 * before loadElements and onCreateOptionsMenu run, since both call methods on it.
 */
package com.norrato.smartappcity.general.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.gas_stations.adapter.GasTypesAdapter;
import com.norrato.smartappcity.gas_stations.listener.ClickGasTypeListener;
import com.norrato.smartappcity.gas_stations.models.GasType;
import com.norrato.smartappcity.general.adapters.TabsGasStationsAdapter;
import com.norrato.smartappcity.general.adapters.TabsNoticesAdapter;
import com.norrato.smartappcity.general.adapters.TabsParkingsAdapter;
import com.norrato.smartappcity.general.adapters.TabsPharmaciesAdapter;
import com.norrato.smartappcity.general.adapters.TabsRadarsAdapter;
import com.norrato.smartappcity.general.adapters.TabsSpecialEventsAdapter;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.parkings.adapter.ParkingTypesDialogAdapter;
import com.norrato.smartappcity.parkings.fragments.ParkingsFragment;
import com.norrato.smartappcity.parkings.models.ParkingType;
import com.norrato.smartappcity.pharmacies.fragments.PharmaciesFragment;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Acts as its own listener in three roles: search item expand/collapse, search query text, and
 * gas-type taps coming from the dialog adapter.
 */
public class TabsFragment extends Fragment implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener, ClickGasTypeListener {
    //Para TabsFragment se recibe el tipo de elemento
    //type_element = type_notices / type_pharmacies / type_gas_station / type_radar / type_parkings / type_special_events

    String type_element;

    TabLayout tab_layout;

    ViewPager pager;
    /**
     * Holds whichever Tabs*Adapter matches type_element. It stays null when the first load matches
     * none of the six cases, and updateData and canDestroyTooltip check for that.
     */
    FragmentStatePagerAdapter adapter;

    View rootView;

    Context context;
    MyApplication app;
    private AppCompatActivity activity;

    /**
     * Points to this fragment and is handed to GasTypesAdapter, so a tap in the gas-type dialog
     * lands in clickGasType.
     */
    private ClickGasTypeListener mListener;

    /**
     * Debounces typed searches; it is created anew in each loadElements call.
     */
    private Handler mHandler;
    /**
     * The current search text; null means no text filter, and updateData passes it straight to the
     * adapter.
     */
    private String mSearch;

    /**
     * Shared by the gas-type and parking-filter dialogs; clickGasType and the dialog buttons
     * dismiss whichever one was opened last.
     */
    Dialog customDialog;

    private Menu mMenu;
    private SearchView mSearchView;
    private MenuItem menu_order, menu_search, action_filter, menu_money, menu_distance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity().getApplicationContext();
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        // The fragment itself implements ClickGasTypeListener.
        mListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tabs, container,
                false); // Inflate the layout for this fragment

        // Get arguments
        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields "" instead of null, which matches none of the switch cases in
            // loadElements.
            this.type_element = args.getString("type_element", "");
        }

        // Request code 2; the permission result is not handled here.
        if (activity != null)
            Methods.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 2);

        // Without this flag, onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);

        this.rootView = view;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Building in onResume means tabs, pager adapter and listeners are recreated every time
        // the fragment comes back, which is why loadElements first clears the old tabs and
        // listeners.
        loadElements(rootView);
    }

    @Override
    public void onPause() {
        // Lets the pharmacies list close its tooltip before pausing; the returned flag is ignored
        // here.
        canDestroyTooltip(true);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        if (menu != null) {
            // Clears items the activity or earlier fragments added, so only the tabs menu is
            // shown.
            menu.clear();
        }
        inflater.inflate(R.menu.tabs, menu);
        mMenu = menu;

        menu_search = menu.findItem(R.id.action_search);
        menu_order = menu.findItem(R.id.action_order);
        action_filter = menu.findItem(R.id.action_filter);
        menu_money = menu.findItem(R.id.action_money);
        menu_distance = menu.findItem(R.id.action_distance);

        // Ordering applies only to gas stations, and the parking filter only to parkings.
        menu_order.setVisible(type_element.equalsIgnoreCase("type_gas_station"));
        action_filter.setVisible(type_element.equalsIgnoreCase("type_parkings"));

        // The search item's action view is configured here: query listener, hint, searchable info
        // for this activity, and always expanded when shown.
        mSearchView = (SearchView) MenuItemCompat.getActionView(menu_search);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint(getString(R.string.sv_pharmacy_hint));

        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }
        mSearchView.setIconifiedByDefault(false);

        // Collapsing the search item resets the query through onMenuItemActionCollapse.
        MenuItemCompat.setOnActionExpandListener(menu_search, this);

        // Reaches into the support SearchView's own text and icon views to apply the app font, a
        // pixel text size from resources, and the toolbar search icon.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);

        searchAutoComplete.setTypeface(MyApplication.font_light);
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.searchview_text));

        ImageView searchIcon = (ImageView) mSearchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.search_toolbar);

        // Search is offered only for gas stations, pharmacies and parkings, the three types
        // updateData knows how to filter.
        menu_search.setVisible(type_element.compareTo("type_gas_station") == 0
                || type_element.compareTo("type_pharmacies") == 0
                || type_element.compareTo("type_parkings") == 0);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.action_search) {
            if (menu_search != null) {
                MenuItemCompat.expandActionView(menu_search);
            }

        } else if (i == R.id.action_money) {
            loadDialogTypes();

        } else if (i == R.id.action_filter) {
            loadDialogFilterParkings();

        } else if (i == R.id.action_distance) {
            // Collapsing search first clears mSearch and refreshes, then the gas adapter reloads
            // with updateData(null). The cast assumes this item is tapped only while the gas
            // station adapter is current.
            MenuItemCompat.collapseActionView(menu_search);
            ((TabsGasStationsAdapter) adapter).updateData(null);
        }
        // The base call is still made for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fresh dialog with a three-column grid of gas types loaded from the database. A tap
     * calls back into clickGasType through mListener. The dialog is shown even when there are no
     * types, just with an empty grid.
     */
    private void loadDialogTypes() {

        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);

        customDialog.setContentView(R.layout.dialog_gas_type);

        Methods.styleHeaderDialog(context, customDialog);

        TextView tv_select_station = (TextView) customDialog.findViewById(R.id.tv_select_gas_type);
        tv_select_station.setTypeface(MyApplication.font_light);

        RecyclerView rv_gas_types = (RecyclerView) customDialog.findViewById(R.id.rv_tipos);
        rv_gas_types.setHasFixedSize(true);

        // GridLayoutManager extends LinearLayoutManager, so the cast to set the orientation holds.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        rv_gas_types.setLayoutManager(mLayoutManager);

        ArrayList<GasType> gasTypes = MyApplication.db.getGasTypes();

        if (gasTypes.size() > 0) {
            rv_gas_types.setItemAnimator(new FadeInAnimator());

            GasTypesAdapter mGasTypesAdapter = new GasTypesAdapter(context, R.layout.item_popup_gas_types, gasTypes, mListener);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mGasTypesAdapter);
            ScaleInAnimationAdapter animatedAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // The scale-in animation plays only the first time each item appears, not on every
            // rebind while scrolling.
            animatedAdapter.setFirstOnly(true);
            animatedAdapter.setInterpolator(new OvershootInterpolator());
            rv_gas_types.setAdapter(animatedAdapter);

        }

        customDialog.show();
    }

    /**
     * Builds the parking-type filter dialog from the database list. Accept trims the selection
     * string and refreshes, while Cancel only closes. The dialog is shown only when at least one
     * parking type exists.
     */
    private void loadDialogFilterParkings() {
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_filter_parking);

        Methods.styleHeaderDialog(context, customDialog);

        TextView title = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
        title.setTypeface(MyApplication.font_regular);
        title.setText(context.getResources().getString(R.string.mensaje_parking_type));

        Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);

        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setText(context.getResources().getString(R.string.buscar));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

                // The filter is kept in the static ParkingsFragment.parking_types string. A
                // trailing comma is dropped before refreshing, so for example "1,3," becomes
                // "1,3", while null, empty or comma-free values are left as they are.
                if (ParkingsFragment.parking_types != null && !ParkingsFragment.parking_types.equalsIgnoreCase("") && ParkingsFragment.parking_types.endsWith(",")) {
                    ParkingsFragment.parking_types = ParkingsFragment.parking_types.substring(0, ParkingsFragment.parking_types.lastIndexOf(","));
                }

                updateData();
            }
        });

        RecyclerView mListaRecyclerView = (RecyclerView) customDialog.findViewById(R.id.rv_parking_types);
        mListaRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);

        mListaRecyclerView.setLayoutManager(mLayoutManager);

        ArrayList<ParkingType> mListaParkingTypes = MyApplication.db.getParkingTypes();

        if (mListaParkingTypes.size() > 0) {
            mListaRecyclerView.setItemAnimator(new FadeInAnimator());

            ParkingTypesDialogAdapter parkingTypeAdapter = new ParkingTypesDialogAdapter(activity.getApplicationContext(), R.layout.item_type_parking, mListaParkingTypes);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(parkingTypeAdapter);
            ScaleInAnimationAdapter animatedAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            animatedAdapter.setFirstOnly(true);
            animatedAdapter.setInterpolator(new OvershootInterpolator());
            mListaRecyclerView.setAdapter(animatedAdapter);

            customDialog.show();
        }
    }

    /**
     * Rebuilds the two tabs (list and map), creates the debounce handler, and picks the pager
     * adapter by type. It also resets the parking filter and rewires tab and pager listeners so
     * each keeps the other in step.
     */
    private void loadElements(View view) {

        tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);

        // loadElements runs on every resume, so the old tabs are removed first to keep the count
        // at two.
        tab_layout.removeAllTabs();

        // After each tab is added, the tab strip's view tree is walked (strip, tab view, its
        // second child) to set the font on the label. This relies on the support TabLayout's
        // internal child layout.
        tab_layout.addTab(tab_layout.newTab().setText(activity.getResources().getString(R.string.tab_listado)));
        ((AppCompatTextView) ((ViewGroup) ((ViewGroup) tab_layout.getChildAt(0)).getChildAt(0)).getChildAt(1)).setTypeface(MyApplication.font_regular);
        tab_layout.addTab(tab_layout.newTab().setText(activity.getResources().getString(R.string.tab_mapa)));
        ((AppCompatTextView) ((ViewGroup) ((ViewGroup) tab_layout.getChildAt(0)).getChildAt(1)).getChildAt(1)).setTypeface(MyApplication.font_regular);

        mHandler = new Handler();

        pager = (ViewPager) view.findViewById(R.id.pager);

        // There is no default case; an unknown type leaves adapter as it was, and pager.setAdapter
        // then receives that value.
        switch (type_element) {

            case "type_gas_station":
                // The tab count passed in is 2, the list and map tabs added above.
                adapter = new TabsGasStationsAdapter(getChildFragmentManager(), tab_layout.getTabCount(), getArguments(), type_element);
                break;

            case "type_radar":
                adapter = new TabsRadarsAdapter(getChildFragmentManager(), tab_layout.getTabCount(), getArguments(), type_element);
                break;

            case "type_notices":
                adapter = new TabsNoticesAdapter(getChildFragmentManager(), tab_layout.getTabCount(), getArguments(), type_element);
                break;

            case "type_pharmacies":
                adapter = new TabsPharmaciesAdapter(getChildFragmentManager(), tab_layout.getTabCount(), getArguments(), type_element);
                break;

            case "type_parkings":
                adapter = new TabsParkingsAdapter(getChildFragmentManager(), tab_layout.getTabCount(), getArguments(), type_element);
                break;

            case "type_special_events":
                adapter = new TabsSpecialEventsAdapter(getChildFragmentManager(), tab_layout.getTabCount(), getArguments(), type_element);
                break;
        }

        pager.setAdapter(adapter);

        // Every parking load starts with no type filter, so a selection from an earlier visit does
        // not carry over.
        if (type_element.equalsIgnoreCase("type_parkings")) {
            ParkingsFragment.parking_types = null;
        }

        // add the selected listener
        tab_layout.clearOnTabSelectedListeners();
        // Listeners were cleared just before, so repeated resumes don't stack duplicate handlers.
        // Selecting or reselecting a tab moves the pager to the same position.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // on reselection
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // on tab selected
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab arg0) {

            }
        });

        // set the viewpager listener
        pager.clearOnPageChangeListeners();
        // Page swipes select the matching tab, completing the two-way sync with the tab listener
        // above.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                tab_layout));
    }

    /**
     * Delegates to the pharmacies list tab when the pharmacies adapter is current and that tab
     * exists; in every other case it returns false.
     */
    public boolean canDestroyTooltip(boolean destroy) {
        if (adapter != null && adapter instanceof TabsPharmaciesAdapter) {
            PharmaciesFragment fragment = ((TabsPharmaciesAdapter) adapter).tab1;
            if (fragment != null) return fragment.canDestroyTooltip(destroy);
        }
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing search drops the query and reloads the unfiltered data.
        mSearch = null;
        updateData();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    /**
     * Shorter queries are stored but not applied: submitting "ab" sets mSearch without a refresh,
     * and "abc" refreshes. An empty submit changes nothing.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TextUtils.isEmpty(query)) {
            mSearch = query;

            if (mSearch.length() >= 3) {
                updateData();
            }
        }
        return true;
    }

    /**
     * Each keystroke with three or more characters cancels any pending refresh and schedules a new
     * one 500 ms later. Typing "far" then "farm" within half a second refreshes once, with "farm".
     * Text of one or two characters updates mSearch without a refresh.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the field resets the list, as collapsing search does.
        if (!TextUtils.isEmpty(newText)) {
            mSearch = newText;
            if (mSearch.length() >= 3) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateData();
                    }
                }, 500);
            }
        } else if (mSearch != null) {
            mSearch = null;
            // Pending delayed refreshes are dropped so a late one does not reapply the old text
            // after the reset.
            mHandler.removeCallbacksAndMessages(null);
            updateData();
        }
        return true;
    }

    @Override
    public void clickGasType(String id_gas_type) {
        customDialog.dismiss();
        MenuItemCompat.collapseActionView(menu_search);
        ((TabsGasStationsAdapter) adapter).updateDataMoney(null, id_gas_type);

    }

    /**
     * Sends the current mSearch to the pharmacies, gas station or parkings adapter. Radar, notices
     * and special-event adapters have no text filter here, so they are left untouched, as is a
     * null adapter.
     */
    private void updateData() {
        if (adapter != null) {
            if (adapter instanceof TabsPharmaciesAdapter) {
                ((TabsPharmaciesAdapter) adapter).updateData(mSearch);
            } else if (adapter instanceof TabsGasStationsAdapter) {
                ((TabsGasStationsAdapter) adapter).updateData(mSearch);
            } else if (adapter instanceof TabsParkingsAdapter) {
                ((TabsParkingsAdapter) adapter).updateData(mSearch);
            }
        }
    }
}
