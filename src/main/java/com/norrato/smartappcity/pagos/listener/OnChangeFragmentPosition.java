/*
 * Callback contract for stepping forward, back, or to a scanner step.
 */
package com.norrato.smartappcity.pagos.listener;

public interface OnChangeFragmentPosition {
    void onNextChange();
    void onBackChange();
    void onScannerChange();
}
