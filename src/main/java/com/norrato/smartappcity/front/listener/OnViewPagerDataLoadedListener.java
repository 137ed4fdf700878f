/*
 * Callback run when a pager task finishes, handing back the position, the adapter's view holder
 * and the entry list.
 */
package com.norrato.smartappcity.front.listener;

import com.norrato.smartappcity.front.adapter.HighLightFrontAdapter;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;

import java.util.ArrayList;

public interface OnViewPagerDataLoadedListener {
    void onTaskFinished(int position, HighLightFrontAdapter.ViewHolder holder, ArrayList<ApplicationMenuEntry> originalItems);
}
