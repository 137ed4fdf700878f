/*
 * Callback through which a click on a virtual visit reports that visit's id.
 */
package com.norrato.smartappcity.virtual_visits.listeners;

public interface OnClickVirtualVisitListener {
    void onClickVirtualVisit(String virtualVisitId);
}
