// Stand-in for the Google Maps Android utility library's ClusterItem: a point that a ClusterManager groups.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
