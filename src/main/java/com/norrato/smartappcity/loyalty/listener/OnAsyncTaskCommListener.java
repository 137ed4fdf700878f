/*
 * Callback delivering an asynchronous task's result string and a token.
 */
package com.norrato.smartappcity.loyalty.listener;

public interface OnAsyncTaskCommListener {
    void onTaskFinished(String result, String token);
}
