/*
 * Shows the description text of one tourist route. newInstance stores the route id in the
 * arguments; onCreateView reads it back, binds the text view and fills it from the database, all
 * before the view is returned.
 */
package com.norrato.smartappcity.tourist_routes.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;

public class InfoTouristRouteFragment extends Fragment {

    View rootView;
    Context context;

    TextView tv_description;

    MyApplication app;

    private String route_id;
    private TouristRoute touristRoute;
    private AppCompatActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }


    public static InfoTouristRouteFragment newInstance(String routeId) {
        InfoTouristRouteFragment fragment = new InfoTouristRouteFragment();

        Bundle args = new Bundle();
        args.putString("ROUTE_ID",routeId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_route, container, false);

        Bundle bundle = getArguments();

        if(bundle != null) {
            // An argument bundle without an id gives an empty string; with no bundle at all,
            // route_id stays null and the lookup receives null.
            route_id = bundle.getString("ROUTE_ID","");
        }

        rootView = view;

        loadElements();

        loadData();

        return view;
    }

    private void loadElements() {
        tv_description = (TextView) rootView.findViewById(R.id.tv_description);

        tv_description.setTypeface(MyApplication.font_light);

    }

    private void loadData() {
        // If no route matches the id, the text view keeps whatever the layout defines.
        touristRoute = MyApplication.db.getTouristRouteById(route_id);

        if(touristRoute != null) {
            tv_description.setText(touristRoute.description);
        }
    }
}
