/*
 * Shows every place returned by MyApplication.db.getPlaces() in a full-screen dialog and hands the
 * chosen place back to the fragment that opened it. onCreate stores the context and sets the
 * fragment itself as the list's click listener. onCreateDialog then inflates the layout, binds
 * views and fills the list, and onStart stretches the window. A tap reaches clickPlace, which
 * delivers the place id to the target fragment's onActivityResult and closes the dialog.
 */
package com.norrato.smartappcity.tourist_routes.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.adapter.PlacesAdapter;
import com.norrato.smartappcity.places.listener.ClickPlaceListener;
import com.norrato.smartappcity.places.models.Place;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class AddTouristPlacesListFragment extends DialogFragment implements ClickPlaceListener {

    private View view;
    private Context mContext;
    /**
     * Set only in onCreate, to this fragment, so the adapter's item clicks land in clickPlace.
     */
    private ClickPlaceListener mListenerClick;
    private RecyclerView rv_places_list;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The throwaway LinearLayout only supplies layout parameters for inflation; with
        // attachToRoot false the view is not added to it and becomes the dialog content below.
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_places, new LinearLayout(getActivity()), false);

        //Load elements//
        loadElements();

        //Create Dialog//
        Dialog dialog = new Dialog(getActivity());

        //Hide Title//
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // loadElements has already bound rv_places_list, which loadData needs, and the content
        // view is set before loadData because its no-info helpers work on this view.
        dialog.setContentView(view);

        //Load data//
        loadData();

        return dialog;
    }

    /**
     * onCreate runs before onCreateDialog, so mContext and mListenerClick are ready when
     * loadPlaces builds the adapter.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        mListenerClick = this;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog d = getDialog();
        if (d != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps the window's other settings and only
            // widens both dimensions to fill the screen.
            params.copyFrom(getDialog().getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            d.getWindow().setAttributes(params);
        }
    }

    /**
     * Load elements
     */
    private void loadElements(){

        rv_places_list = (RecyclerView) view.findViewById(R.id.rv_places_list);

        TextView tv_add_place_title = (TextView) view.findViewById(R.id.tv_add_place_title);
        tv_add_place_title.setTypeface(MyApplication.font_regular);
    }

    private void loadData(){

        //Activamos cache//
        rv_places_list.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_places_list.setLayoutManager(mLayoutManager);

        loadPlaces();
    }

    /**
     * Load places from db
     */
    private void loadPlaces() {

        ArrayList<Place> places = MyApplication.db.getPlaces();

        // An empty result shows the no-info view instead, and the list is left without an adapter.
        if (places.size() > 0) {

            rv_places_list.setItemAnimator(new FadeInAnimator());

            // The PlacesAdapter is wrapped twice: items fade in through the alpha wrapper and
            // scale in with an overshoot through the outer one; setFirstOnly(true) animates each
            // position only the first time it appears, not when it is rebound while scrolling.
            PlacesAdapter adapter = new PlacesAdapter(mContext, R.layout.item_add_place, places, mListenerClick, false);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_places_list.setAdapter(scaleAdapter);

            Methods.hideNoInfo(mContext, view);

        } else {

            Methods.showNoInfo(mContext, view, 1);
        }
    }

    @Override
    public void clickPhone(String telephone) {

    }

    /**
     * Requires that the dialog was opened with a target fragment set; the id goes in the "id"
     * extra with RESULT_OK and the target request code, and the dialog is dismissed right after.
     */
    @Override
    public void clickPlace(String id, int position) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("id", id);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);

        dismiss();
    }
}
