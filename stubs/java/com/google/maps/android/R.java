// Stand-in for the R class of the Google Maps Android utility library: its cluster label style is the platform's inverse medium text.
package com.google.maps.android;

public final class R {
    public static final class style {
        public static final int amu_ClusterIcon_TextAppearance = android.R.style.TextAppearance_Medium_Inverse;
    }
}
