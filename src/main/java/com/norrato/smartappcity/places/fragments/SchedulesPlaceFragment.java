/*
 * Shows the opening schedule of the place currently held in DetailPlaceFragment's static place
 * field, and on every resume sends a "PlaceSchedules" statistics event with
 * DetailPlaceFragment.place_id. Both static values must be set before this fragment is shown.
 */
package com.norrato.smartappcity.places.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.models.Place;

public class SchedulesPlaceFragment extends Fragment {

    MyApplication app;
    Context context;

    View rootView;

    LinearLayout ll_horarios;
    TextView tv_etiq_horarios, tv_horarios;

    public SchedulesPlaceFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onResume(){
        super.onResume();

        Bundle parameters = new Bundle();
        // The place id is read from DetailPlaceFragment's static field, not from this fragment's
        // arguments.
        parameters.putString("place_id", DetailPlaceFragment.place_id);
        Methods.sendStatistics("PlaceSchedules", parameters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_schedules_place, container, false);

        getArguments();

        loadElements();

        return rootView;
    }

    private void loadElements(){
        // The place is shared through a static field on DetailPlaceFragment rather than passed in
        // the arguments.
        Place place = DetailPlaceFragment.place;

        ll_horarios = (LinearLayout) rootView.findViewById(R.id.ll_horarios);
        tv_etiq_horarios = (TextView) rootView.findViewById(R.id.tv_etiq_horarios);
        tv_horarios = (TextView) rootView.findViewById(R.id.tv_horarios);

        tv_etiq_horarios.setTypeface(MyApplication.font_regular);
        tv_horarios.setTypeface(MyApplication.font_light);

        // A null place leaves the layout as inflated. A null or empty schedule hides the whole
        // schedule block instead of showing an empty text.
        if(place != null){
            if(place.schedule != null && !place.schedule.equalsIgnoreCase(""))
                tv_horarios.setText(place.schedule);
            else
                ll_horarios.setVisibility(View.GONE);
        }
    }
}
