/*
 * Lists the route points of the procession named by the "id_procession" argument in a vertical,
 * animated RecyclerView. onCreateView reads the argument and stores the root view, then
 * loadElements binds the list and loadProcession fills it from the local database. If the lookup
 * returns null, the list is left without an adapter.
 */
package com.norrato.smartappcity.semana_santa.fragments;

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

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.semana_santa.adapter.ProcessionRoutePointAdapter;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class DetailProcessionItineraryFragment extends Fragment {

    private Context context;
    private View v;
    private MyApplication app;
    AppCompatActivity activity;
    private Procession mProcession;
    private String id_procession;
    RecyclerView rv_points;
    ScaleInAnimationAdapter scaleAdapter;
    ProcessionRoutePointAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
        this.setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.detail_procession_itinerary, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // Falls back to "" when the key is missing, which gives no procession and an empty
            // list.
            this.id_procession = args.getString("id_procession", "");
        }
        app.loadBanner(activity, this.id_procession, MyApplication.application_menu_entry_selected, false);

        //obtenemos el view general
        v = view;
        // v must be set before loadElements, which finds the list through it.
        loadElements();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Cargamos todos los elementos del Fragment
    private void loadElements() {

        rv_points = (RecyclerView) v.findViewById(R.id.rv_points);
        loadProcession();
    }

    private void loadProcession() {

        // Read from the database each time the view is created rather than taken from arguments or
        // the parent.
        mProcession = MyApplication.db.getProcessionById(id_procession);

        if (mProcession != null) {
            // Nested scrolling is turned off so the list moves with an enclosing scroll container
            // instead of scrolling on its own.
            rv_points.setNestedScrollingEnabled(false);
            rv_points.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_points.setLayoutManager(linearLayoutManager);
            rv_points.setItemAnimator(new FadeInAnimator());
            // Takes the model's points list as it is, and uses one item layout for every row.
            mAdapter = new ProcessionRoutePointAdapter(context, R.layout.item_point_procession_start, mProcession.points);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // Rows animate only the first time they appear, not when they are scrolled back into
            // view.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_points.setAdapter(scaleAdapter);
        }
    }
}
