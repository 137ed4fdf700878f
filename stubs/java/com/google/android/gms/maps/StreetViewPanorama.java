// Stand-in for Google Maps' StreetViewPanorama (play-services-maps): keeps the position it is asked to show; there is no imagery.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
    private LatLng position;

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
