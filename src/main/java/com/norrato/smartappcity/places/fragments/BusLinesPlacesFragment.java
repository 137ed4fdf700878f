/*
 * Lists the bus lines linked to the place held in DetailPlaceFragment.place, read from the app
 * database, and opens a map for the line the user picks. onCreate caches the activity and the
 * application context, and registers this fragment as the click listener that loadBusLines hands
 * to the row adapter. A click logs a statistic, adds the line and the place coordinates to this
 * fragment's argument Bundle, swaps the toolbar title and replaces the container with
 * IndividualMapFragment. onResume logs one statistic per resume while a place is set.
 */
package com.norrato.smartappcity.places.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.adapter.BusLinesAdapter;
import com.norrato.smartappcity.bus.listener.ClickBusLineListener;
import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

@SuppressWarnings("ConstantConditions")
public class BusLinesPlacesFragment extends Fragment implements ClickBusLineListener {

    View rootView;
    MyApplication app;
    Context context;
    private AppCompatActivity activity;
    ClickBusLineListener mListener;

    RecyclerView rv_bus_lines;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Aplicación
        app = (MyApplication) getActivity().getApplication();

        //Contexto
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        // Passed to BusLinesAdapter so that row clicks come back to clickBusLine.
        mListener = this;
    }

    //Vista
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bus_lines, container, false);

        //Parámetros
        getArguments();

        loadBusLines();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DetailPlaceFragment.place == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("place_id", DetailPlaceFragment.place.id);
        // Reads DetailPlaceFragment.place.id directly, so nothing is logged while no place is
        // set. Each resume with a place logs one "Autobuses" statistic.
        Methods.sendStatistics("Autobuses", bundle);
    }

    private void loadBusLines() {
        rv_bus_lines = (RecyclerView) rootView.findViewById(R.id.rv_bus_lines);
        rv_bus_lines.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_bus_lines.setLayoutManager(mLayoutManager);
        rv_bus_lines.setNestedScrollingEnabled(false);

        // A missing place and a place with no lines give the same empty state. The adapter is set
        // to null, so no rows from an earlier load remain.
        if (DetailPlaceFragment.place == null) {
            Methods.showNoInfo(rootView, 1);
            rv_bus_lines.setAdapter(null);

        } else {
            ArrayList<BusLine> busLines = MyApplication.db.getBusLinesByPlaceId(DetailPlaceFragment.place.id);
            if (busLines.size() > 0) {
                rv_bus_lines.setItemAnimator(new FadeInAnimator());
                BusLinesAdapter mAdapter = new BusLinesAdapter(activity.getApplicationContext(), R.layout.item_bus_line_small, busLines, mListener);
                // The adapters wrap outward: rows from BusLinesAdapter fade in through
                // AlphaInAnimationAdapter and scale in through ScaleInAnimationAdapter.
                // setFirstOnly limits this to the first time each position appears, and the
                // overshoot interpolator lets the scale pass its end size before settling.
                AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
                ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                scaleAdapter.setFirstOnly(true);
                scaleAdapter.setInterpolator(new OvershootInterpolator());
                rv_bus_lines.setAdapter(scaleAdapter);
            } else {
                Methods.showNoInfo(rootView, 1);
                rv_bus_lines.setAdapter(null);
            }
        }
    }

    /** **************************************************************
     * LISTENERS -> CLICK BUS LINE ADAPTER
     * ************************************************************** */
    @Override
    public void clickBusLine(String id_bus_line, String color_code) {

        //Estadística clic busLine
        Bundle bundle = new Bundle();
        bundle.putString("bus_line", id_bus_line);
        Methods.sendStatistics("AutobusesLinea", bundle);

        // The keys are added to the Bundle this fragment was created with, so any arguments it
        // already carries reach the map too. The place fields come straight from
        // DetailPlaceFragment.place.
        Bundle params = getArguments();
        params.putString("type_element", "type_bus_line");
        params.putString("id_element", id_bus_line);
        params.putString("lat_place", DetailPlaceFragment.place.latitude);
        params.putString("lng_place", DetailPlaceFragment.place.longitude);
        params.putString("id_place", DetailPlaceFragment.place.id);

        MyApplication.TAG_ACTIVE_FRAGMENT = "map_place";
        TextView toolbar_title = (TextView) activity.findViewById(R.id.toolbar_title);
        // The old title is stored in TAG_FRAGMENT_BACK_NAME before it is overwritten. For line id
        // "12" the new title is the bus_line string, a space and "12".
        MyApplication.TAG_FRAGMENT_BACK_NAME = toolbar_title.getText().toString();
        String title = context.getString(R.string.bus_line) + " " + id_bus_line;
        toolbar_title.setText(title);

        IndividualMapFragment map = new IndividualMapFragment();
        map.setArguments(params);

        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, map, "map_place")
                .commitAllowingStateLoss();
    }
}
