package com.oblevio.areatza.front.fragments;

/**
 * This project's grid front; MainActivity puts it in place of the base one.
 */
public class GridFrontFragment extends com.norrato.smartappcity.front.fragments.GridFrontFragment {
}
