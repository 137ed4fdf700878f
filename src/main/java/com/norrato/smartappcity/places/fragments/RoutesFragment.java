/*
 * Shows the routes screen: it inflates the layout, applies the app's light font to the
 * empty-routes message and to the add button, and replaces the main container with
 * NewRouteFragment when the button is tapped.
 */
package com.norrato.smartappcity.places.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;

public class RoutesFragment extends Fragment {

    private View rootView;

    private Context context;
    private AppCompatActivity activity;

    private LinearLayout ll_no_routes;
    private TextView tv_no_routes;
    private Button btn_anadir;

    public RoutesFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context and the hosting activity are kept for later use; the activity is
        // used for the fragment transaction.
        this.context =  getActivity().getApplicationContext();
        this.activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_places_routes, container, false);

        getArguments();

        loadElements();

        return rootView;
    }

    /**
     * Runs from onCreateView, so the views are looked up and styled each time the layout is
     * inflated.
     */
    private void loadElements(){
        ll_no_routes = (LinearLayout) rootView.findViewById(R.id.ll_no_routes);
        tv_no_routes = (TextView) rootView.findViewById(R.id.tv_no_routes);
        btn_anadir = (Button) rootView.findViewById(R.id.btn_anadir);

        tv_no_routes.setTypeface(MyApplication.font_light);

        btn_anadir.setTypeface(MyApplication.font_light);

        btn_anadir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewRouteFragment fragment = new NewRouteFragment();
                // The transaction is not added to the back stack, and it commits even after the
                // activity has saved its state.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "new_route").commitAllowingStateLoss();
            }
        });
    }
}
