/*
 * Callback that the publications list uses to report a file action: open true views the file, and
 * false handles a failed download.
 */
package com.norrato.smartappcity.publications.listener;

public interface PublicationsListener {

    void clickDownloadFile(String file_name, boolean open);
}
