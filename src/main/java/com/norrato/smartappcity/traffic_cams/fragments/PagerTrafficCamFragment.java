/*
 * Shows the stored traffic cameras as swipeable pages with a dot indicator, opening on the page
 * chosen by the "id_cam" argument, and adds two toolbar actions that replace it with a
 * single-camera map or the full camera list. onCreateView turns the one-based camera id into a
 * zero-based page index. Each onResume rebuilds the pager from the current camera count in the
 * database. The page index is the camera id minus one, the same offset that
 * DetailTrafficCamFragment.newInstance adds back.
 */
package com.norrato.smartappcity.traffic_cams.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.CirclePageIndicatorCams;
import com.norrato.smartappcity.traffic_cams.adapters.PagerTrafficCamsAdapter;

public class PagerTrafficCamFragment extends Fragment {

    Bundle bundle;
    View rootView;
    Context context;
    private AppCompatActivity activity;
    /**
     * current_page is the zero-based start page taken from the arguments, and selected_position is
     * set to the same value when the pager is built.
     */
    int current_page = 0, selected_position = 0;
    MenuItem menu_edit, menu_more;

    ViewPager pager;
    PagerTrafficCamsAdapter adapter;
    CirclePageIndicatorCams cpi_traffic_cams;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        context = this.getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_pager_traffic_cams, container, false);

        // Obtenemos los datos recibidos
        bundle = this.getArguments();

        // Comprobamos que los datos no lleguen vacios
        if (bundle != null) {
            // The default "1" gives page 0 and "5" gives page 4; a non-numeric id throws
            // NumberFormatException.
            current_page = Integer.parseInt(bundle.getString("id_cam", "1")) - 1;
        }

        // Obtenemos al vista actual
        this.rootView = rootView;

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first removes items already in the menu, so only the entries inflated below
            // are shown.
            menu.clear();
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main, menu);

        menu_edit = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);

        // The generic edit and more items of the main menu get traffic icons here: edit opens the
        // map, more opens the list.
        menu_edit.setIcon(R.drawable.location_toolbar);
        menu_more.setIcon(R.drawable.show_all_toolbar);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit) {
            IndividualMapFragment individualMapFragment = new IndividualMapFragment();

            // The fragment's own arguments bundle is given to the new fragment with extra keys, so
            // "id_cam" carries over and the added keys also stay in this fragment's arguments.
            Bundle bundle = this.getArguments();
            bundle.putString("type_element", "type_traffic");
            bundle.putString("fragment_back", "");
            individualMapFragment.setArguments(bundle);

            // commitAllowingStateLoss lets the replacement go through even after the activity
            // state has been saved, at the cost of that change not being restored.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, individualMapFragment, "traffic").commitAllowingStateLoss();
        } else if (id == R.id.action_more) {
            AllTrafficCamsFragment allTrafficCamsFragment = new AllTrafficCamsFragment();

            Bundle bundle = this.getArguments();
            bundle.putString("fragment_back", "individual_map");
            allTrafficCamsFragment.setArguments(bundle);

            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, allTrafficCamsFragment, "all_traffic_cams").commitAllowingStateLoss();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadElements();
    }

    private void loadElements() {
        // The page count always matches the number of cameras in the database at the moment of
        // resume.
        int cams = MyApplication.db.getTrafficCams().size();
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        cpi_traffic_cams = (CirclePageIndicatorCams) rootView.findViewById(R.id.cpi_traffic_cams);

        if (cams > 0) {
            adapter = new PagerTrafficCamsAdapter(getChildFragmentManager(), cams);
            pager.setAdapter(adapter);
            cpi_traffic_cams.setViewPager(pager);
            selected_position = current_page;
            // ViewPager clamps an index outside 0..count-1, so an id larger than the camera count
            // opens the last page.
            pager.setCurrentItem(current_page);
        } else {
            // With no cameras the pager gets no adapter and a no-information view is shown.
            Methods.showNoInfo(context, rootView, 1);
        }

        // The indicator is disabled in both branches, so only swiping changes the page.
        cpi_traffic_cams.setEnabled(false);
        cpi_traffic_cams.setClickable(false);
    }
}
