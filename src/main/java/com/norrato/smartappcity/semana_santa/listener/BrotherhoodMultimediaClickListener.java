/*
 * Callback for a tap on a brotherhood media item, given its file URL.
 */
package com.norrato.smartappcity.semana_santa.listener;

public interface BrotherhoodMultimediaClickListener {

    void clickMultimedia(String url_image);

}
