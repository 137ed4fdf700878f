package com.norrato.smartappcity.notices.listener;

/**
 * clickWeb's url becomes the "url" argument; clickFile's is parsed as a URI.
 */
public interface DetailNoticeListener {
    void clickLocation(String id);
    void clickWeb(String url);
    void clickFile(String url_file);
}
