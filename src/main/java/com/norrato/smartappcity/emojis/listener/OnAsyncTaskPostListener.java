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
     * @param tag    the request's tag
     */
    void onTaskFinishedSend(String result, String tag);

    /**
     * On task finished share.
     *
     * @param result the result
     * @param tag    the request's tag
     */
    void onTaskFinishedShare(String result, String tag);

}
