package com.norrato.smartappcity.emojis.listener;

import android.content.pm.ResolveInfo;

/**
 *         Listener del adapter para compartir
 *
 */
public interface ShareClickListener {
    /**
     * On share.
     *
     * @param info the info
     */
    void onShare(ResolveInfo info);
}
