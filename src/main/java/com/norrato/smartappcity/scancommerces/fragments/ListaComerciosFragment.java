/*
 * Lists the commerces stored in the local database and, when one is picked, makes it the current
 * commerce and opens OptionsFragment. onCreateView binds the RecyclerView and fills it through
 * loadPromos. The fragment passes itself to ComerciosAdapter as the click listener, so taps come
 * back to onClick. onClick clears the stored promotions, saves the commerce's id, public name and
 * image to the "preferences_user" preferences and replaces the container.
 */
package com.norrato.smartappcity.scancommerces.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.scancommerces.adapters.ComerciosAdapter;
import com.norrato.smartappcity.scancommerces.db_helper.NegociosDatabaseHelper;
import com.norrato.smartappcity.scancommerces.listener.ClickComercioListener;
import com.norrato.smartappcity.scancommerces.models.Comercio;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class ListaComerciosFragment extends Fragment implements ClickComercioListener{

    MyApplication app;
    Context appContext;
    RecyclerView rv_comercios;
    /**
     * Set to this in onCreate and handed to ComerciosAdapter, so item taps arrive at onClick.
     */
    ClickComercioListener mListenerClick;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListenerClick      = this;
        app = (MyApplication) getActivity().getApplication();
        appContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comercios, container, false);
        getArguments();

        loadElements(view);

        return view;
    }

    private void loadElements(View view){
        rv_comercios    = (RecyclerView) view.findViewById(R.id.rv_comercios);
        rv_comercios.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_comercios.setLayoutManager(linearLayoutManager);

        loadPromos();
    }

    private void loadPromos(){
        NegociosDatabaseHelper db = new NegociosDatabaseHelper(appContext);
        ArrayList<Comercio> comercios = db.getComercios();

        // With no commerces no adapter is set, and the list stays empty.
        if(comercios.size() > 0){
            rv_comercios.setItemAnimator(new FadeInAnimator());

            ComerciosAdapter comerciosAdapter = new ComerciosAdapter(appContext, R.layout.item_comercio_listado, comercios, mListenerClick);
            // The adapter is wrapped twice so items fade and scale in together;
            // setFirstOnly(false) makes them animate every time they are bound, not only the first
            // time.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(comerciosAdapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(false);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_comercios.setAdapter(scaleAdapter);
        }
    }

    @Override
    public void onClick(String commerceId) {
        NegociosDatabaseHelper db = new NegociosDatabaseHelper(appContext);
        // Every stored promotion is deleted when a commerce is picked, before its details are read
        // and saved.
        db.deleteAllPromos();

        Comercio comercio = db.getDatosComercio(commerceId);

        SharedPreferences prefs = getActivity().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("preferences_commerce_id", commerceId);
        editor.putString("preferences_commerce_name", comercio.nombre_publico);
        editor.putString("preferences_commerce_image", comercio.imagen);
        // commit writes the preferences synchronously, so they are stored before the next fragment
        // is created.
        editor.commit();

        OptionsFragment fragment = new OptionsFragment();
        // Plain commit throws if the activity has already saved its state, unlike the
        // commitAllowingStateLoss used in InfoCompraFragment.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "options").commit();
    }
}
