/*
 * Callback that hands the id of a chosen poll to its listener.
 */
package com.norrato.smartappcity.polls.listener;

public interface OnClickPollListener {
    void onClickPoll(String pollId);
}
