// Stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (play-services-maps): called with the panorama once it can be used.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
