// Stand-in for Google Maps' SupportMapFragment (play-services-maps): a support-library fragment whose view is the stand-in map; getMapAsync calls back onMapReady once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapCanvas canvas;
    private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        canvas = new MapCanvas(inflater.getContext());
        for (OnMapReadyCallback callback : pending) {
            getMapAsync(callback);
        }
        pending.clear();
        return canvas;
    }

    @Override
    public void onDestroyView() {
        canvas = null;
        super.onDestroyView();
    }

    /** On the main thread, after this call returns; held until the fragment has its view. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (canvas == null) {
            pending.add(callback);
            return;
        }
        final GoogleMap map = canvas.map;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
