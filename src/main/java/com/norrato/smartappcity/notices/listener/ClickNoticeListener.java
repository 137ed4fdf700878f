/*
 * Callback for a tap on a notice, which receives that notice's id.
 */
package com.norrato.smartappcity.notices.listener;

public interface ClickNoticeListener {
    void clickNotice(String id);
}
