/*
 * Shows a Street View panorama at a position passed in through the fragment arguments. newInstance
 * stores the LatLng under ROUTE_POSITION in the caller's bundle. onCreateView reads it back before
 * calling loadElements, which finds the panorama fragment declared in the layout and requests the
 * panorama asynchronously. When the panorama is ready, the callback moves it to that stored
 * position, so the position is always read before the callback can run.
 */
package com.norrato.smartappcity.general.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.norrato.smartappcity.R;

public class StreetViewFragment extends Fragment implements OnStreetViewPanoramaReadyCallback {
    private Context context;

    private View rootView;
    private LatLng position;

    private AppCompatActivity activity;

    /**
     * Argument key shared by newInstance and onCreateView.
     */
    public static final String ROUTE_POSITION = "ROUTE_POSITION";
    private SupportStreetViewPanoramaFragment streetViewPanoramaFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    /**
     * Writes the route into the bundle the caller passes and uses that same bundle as the
     * arguments, so the caller's other keys travel along.
     */
    public static StreetViewFragment newInstance(Bundle parameters, LatLng route) {
        StreetViewFragment f = new StreetViewFragment();
        parameters.putParcelable(ROUTE_POSITION, route);
        f.setArguments(parameters);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_street_view, container, false);
        // Get arguments
        Bundle args = getArguments();
        // Without arguments, position stays null and the panorama is given a null position.
        if (args != null) {
            position = args.getParcelable(ROUTE_POSITION);
        }

        this.rootView = view;
        loadElements();

        return view;
    }

    private void loadElements() {
        // The panorama fragment is declared inside fragment_street_view, so it is registered with
        // this fragment's child manager and can be found right after inflation.
        streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment) getChildFragmentManager()
                        .findFragmentById(R.id.streetviewpanorama);
        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);

    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        // Runs once the async request from loadElements completes.
        panorama.setPosition(position);
    }
}
