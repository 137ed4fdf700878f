/*
 * Shows the description of the place held in DetailPlaceFragment.place in a light-font text view;
 * with no place set, the view keeps its layout text.
 */
package com.norrato.smartappcity.places.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.models.Place;

@SuppressWarnings("ConstantConditions")
public class InfoPlaceFragment extends Fragment {

    View rootView;
    MyApplication app;
    Context context;
    TextView tv_description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Aplicación
        app = (MyApplication) getActivity().getApplication();

        //Contexto
        context = getActivity().getApplicationContext();

    }

    //Vista
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info_place, container, false);

        //Parámetros
        getArguments();

        loadElements();

        return rootView;
    }

    private void loadElements() {

        // The static place is read once, when the view is built.
        Place place = DetailPlaceFragment.place;

        tv_description = (TextView) rootView.findViewById(R.id.tv_description);
        tv_description.setTypeface(MyApplication.font_light);

        if (place != null) {

            String description = place != null ? place.text : "";
            // Two-character backslash-n sequences in the stored text become the platform line
            // separator, so "Open\nDaily" written with a literal backslash shows on two lines.
            description = description.replace("\\n", System.getProperty("line.separator"));
            tv_description.setText(description);
        }
    }
}
