/*
 * Callback receiving the current list of map markers after a position change.
 */
package com.norrato.smartappcity.general.listener;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public interface OnMarkerPositionChanged {
    public void onMarkerPositionChanged(ArrayList<Marker> arrayList);
}
