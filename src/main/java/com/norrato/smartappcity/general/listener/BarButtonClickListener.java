/*
 * Callback for a tapped bar button, receiving its action and view.
 */
package com.norrato.smartappcity.general.listener;

import android.view.View;

import com.norrato.smartappcity.general.models.BarButton;

public interface BarButtonClickListener {
    void onBarButtonClickListener(BarButton.Action action, View view);
}
