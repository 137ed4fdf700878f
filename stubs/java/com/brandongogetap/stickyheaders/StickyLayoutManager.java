// Stand-in for StickyLayoutManager (com.brandongogetap:stickyheaders): a vertical LinearLayoutManager over the handler's rows; header rows scroll with the list instead of sticking.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

public class StickyLayoutManager extends LinearLayoutManager {
    private final StickyHeaderHandler headerHandler;
    private boolean elevateHeaders;

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    public void elevateHeaders(boolean elevateHeaders) {
        this.elevateHeaders = elevateHeaders;
    }
}
