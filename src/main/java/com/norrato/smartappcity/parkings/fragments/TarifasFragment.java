/*
 * Lists the fees of the parking whose id is held in the static DetailParkingFragment.id_parking,
 * one per row in a vertical list. Views are bound and the data read once, when the view is
 * created, so the id must already be set by then. An empty result shows the shared no-info view
 * instead of rows.
 */
package com.norrato.smartappcity.parkings.fragments;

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

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.parkings.adapter.TarifasAdapter;
import com.norrato.smartappcity.parkings.models.ParkingTarifa;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class TarifasFragment extends Fragment{


    MyApplication app;
    Context context;
    private AppCompatActivity activity;
    RecyclerView rv_lista_detalle;


    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts require a MyApplication application and an AppCompatActivity host.
        app = (MyApplication)getActivity().getApplication();
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_list, container, false);
        Bundle bundle = getArguments();
        rootView = view;
        loadElements();
        loadData();
        return view;
    }

    private void loadElements(){
        rv_lista_detalle = (RecyclerView)rootView.findViewById(R.id.rv_lista_detalle);
        rv_lista_detalle.setHasFixedSize(true);
        // A single vertical column, unlike the two-column grid used for services.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_lista_detalle.setLayoutManager(llm);
    }
    private void loadData(){
        // Reads the static id directly, so it shows the fees of whichever parking
        // DetailParkingFragment last stored.
        ArrayList<ParkingTarifa> tarifas = MyApplication.db.getTarifasByParking(DetailParkingFragment.id_parking);

        if(tarifas.size() > 0){
            Methods.hideNoInfo(context, rootView);

            rv_lista_detalle.setItemAnimator(new FadeInAnimator());
            TarifasAdapter adapter = new TarifasAdapter (context, R.layout.item_list_tarifa, tarifas);
            // Rows fade and scale in with an overshoot, only the first time each appears.
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_lista_detalle.setAdapter(scaleAdapter);
        }else{
            // No adapter is set when there are no fees; the no-info view is shown instead.
            Methods.showNoInfo(rootView, 1);
        }
    }
}
