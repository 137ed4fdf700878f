/*
 * Shows the description of one healthy route. newInstance stores the route id under "ROUTE_ID".
 * onCreateView reads it back, binds tv_description, then looks the route up in MyApplication.db
 * and shows its description. If no route is found, the text view keeps whatever the layout sets.
 */
package com.norrato.smartappcity.paseos_saludables.fragments;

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
import com.norrato.smartappcity.paseos_saludables.models.Route;

public class InfoRouteFragment extends Fragment {

    private AppCompatActivity activity;

    private String route_id;
    private Route route;


    TextView tv_description;



    MyApplication app;
    Context context;

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    /**
     * Stores the id in the arguments bundle so it is restored with the fragment, and onCreateView
     * reads it back.
     */
    public static InfoRouteFragment newInstance(String route_id) {
        InfoRouteFragment f = new InfoRouteFragment();
        Bundle args = new Bundle();
        args.putString("ROUTE_ID", route_id);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_route, container, false);
        Bundle bundle = this.getArguments();
        if(bundle!=null)
        {
            // A missing key yields ""; without any arguments route_id stays null and is passed to
            // the lookup as is.
            route_id = bundle.getString("ROUTE_ID", "");
        }


        rootView = view;

        // loadElements must run first because loadData writes into tv_description.
        loadElements();
        loadData();


        return view;
    }

    private void loadElements(){
        tv_description = (TextView) rootView.findViewById(R.id.tv_description);

        tv_description.setTypeface(MyApplication.font_light);

    }


    private void loadData(){

        route = MyApplication.db.getHealthyRouteById(route_id);

        // A null result leaves the text unchanged.
        if(route != null){
            tv_description.setText(route.description);
        }

    }

}
