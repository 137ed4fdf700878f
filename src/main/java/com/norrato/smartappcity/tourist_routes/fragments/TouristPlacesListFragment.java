/*
 * Declares an empty dialog fragment that adds nothing to DialogFragment.
 */
package com.norrato.smartappcity.tourist_routes.fragments;

import android.support.v4.app.DialogFragment;

public class TouristPlacesListFragment extends DialogFragment {
}
