/*
 * Reports task progress steps and delivers finished data with its type string.
 */
package com.norrato.smartappcity.general.listener;

public interface OnAsyncTaskListener {
    void onTaskFinished(String data, String type);

    void onProgressUpdate(int step, String msg);
}
