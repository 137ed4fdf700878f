package com.oblevio.areatza.front.fragments;

/**
 * This project's highlight front; MainActivity puts it in place of the base one.
 */
public class HighLightFrontFragment extends com.norrato.smartappcity.front.fragments.HighLightFrontFragment {
}
