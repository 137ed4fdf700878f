/*
 * Callback for a tap on a procession media item, given its file URL.
 */
package com.norrato.smartappcity.semana_santa.listener;

public interface ProcessionMultimediaClickListener {

    void clickMultimedia(String url_image);

}
