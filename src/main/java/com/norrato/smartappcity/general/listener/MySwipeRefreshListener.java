/*
 * Swipe-to-refresh callback that is also Parcelable, so it can be written into a Parcel.
 */
package com.norrato.smartappcity.general.listener;

import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;

public interface MySwipeRefreshListener extends SwipeRefreshLayout.OnRefreshListener, Parcelable {
    public void onRefresh();
}
