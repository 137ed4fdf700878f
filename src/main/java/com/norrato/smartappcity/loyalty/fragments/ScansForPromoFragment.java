/*
 * Shows one promotion's name and a list of its recorded scans, reading both from the local loyalty
 * database by the id passed in the fragment arguments under "id_deal". onCreate caches the
 * application context and the host activity. onCreateView inflates the layout, reads the id and
 * calls loadElements, which binds the views, sets their fonts and then calls loadData. loadData
 * queries the helper and attaches an adapter, wrapped in alpha and scale animation adapters, only
 * when scans exist. The id must be read before loadElements runs, because loadData queries with
 * it.
 */
package com.norrato.smartappcity.loyalty.fragments;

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
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.adapters.LoyaltyScansAdapter;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.norrato.smartappcity.loyalty.models.LoyaltyScan;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class ScansForPromoFragment extends Fragment {

    private Context context;
    private AppCompatActivity activity;

    String id_promo;

    RecyclerView rv_scans;
    TextView tv_etiq_negocios;
    TextView tv_etiq_tarjeta;
    TextView tv_promo_name;

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is what loadData hands to the database helper
        // and to the scans adapter.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_point_scans_promo, container, false);
        // Without arguments id_promo stays null; with arguments but no "id_deal" key it becomes
        // the empty string, and either value is what loadData then queries with.
        Bundle args = getArguments();
        if (args != null) {
            id_promo = args.getString("id_deal", "");
        }
        // Must be set before loadElements, because every view lookup there goes through rootView.
        rootView = view;
        loadElements();
        return view;
    }

    private void loadElements() {

        rv_scans = (RecyclerView) rootView.findViewById(R.id.rv_scans);
        rv_scans.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_scans.setLayoutManager(mLayoutManager);
        rv_scans.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        tv_etiq_negocios = (TextView) rootView.findViewById(R.id.tv_etiq_negocios);
        tv_etiq_tarjeta = (TextView) rootView.findViewById(R.id.tv_etiq_tarjeta);
        tv_promo_name = (TextView) rootView.findViewById(R.id.tv_promo_name);
        tv_promo_name.setTypeface(MyApplication.font_regular);
        tv_etiq_negocios.setTypeface(MyApplication.font_regular);
        tv_etiq_tarjeta.setTypeface(MyApplication.font_light);
        loadData();
    }

    private void loadData() {
        LoyaltyDatabaseHelper loyaltyDatabaseHelper = LoyaltyDatabaseHelper.getHelper(context);

        LoyaltyPromo loyaltyPromo = loyaltyDatabaseHelper.getLoyaltyPromoById(id_promo);
        tv_promo_name.setText(loyaltyPromo.name);

        ArrayList<LoyaltyScan> loyaltyScans = loyaltyDatabaseHelper.getLoyaltyScansByPromo(context, id_promo);
        // With zero scans no adapter and no item animator are attached, so the list stays empty.
        if (loyaltyScans.size() > 0) {

            //Adapter
            rv_scans.setItemAnimator(new FadeInAnimator());
            LoyaltyScansAdapter loyaltyScansAdapter = new LoyaltyScansAdapter(context, R.layout.item_scan_promo, loyaltyScans);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(loyaltyScansAdapter);
            // The real adapter is wrapped twice, so each row both fades in through the inner
            // wrapper and scales in through the outer one; the RecyclerView only sees the
            // outermost.
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // Animates each row only the first time it is shown, so rows scrolled back into view
            // appear without the overshoot effect.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_scans.setAdapter(scaleAdapter);
        }
    }
}
