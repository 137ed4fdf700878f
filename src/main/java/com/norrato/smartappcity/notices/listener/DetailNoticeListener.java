package com.norrato.smartappcity.notices.listener;

/**
 * clickWeb's id becomes the "url" argument; clickFile's is parsed as a URI.
 */
public interface DetailNoticeListener {
    void clickLocation(String id);
    void clickWeb(String id);
    void clickFile(String id);
}
