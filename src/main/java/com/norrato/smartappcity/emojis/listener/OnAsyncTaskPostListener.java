package com.norrato.smartappcity.emojis.listener;

/**
 *         On async task post listener for send data
 *
 */
public interface OnAsyncTaskPostListener {

    /**
     * On task finished send.
     *
     * @param result the result
     * @param url    the url
     */
    void onTaskFinishedSend(String result, String url);

    /**
     * On task finished share.
     *
     * @param result the result
     * @param url    the url
     */
    void onTaskFinishedShare(String result, String url);

}
