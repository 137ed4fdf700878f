package com.norrato.smartappcity.image_recognition.listener;

import com.norrato.smartappcity.image_recognition.models.ImageRecognition;

/**
 * Listener notified when an image recognition image has been downloaded
 */

public interface OnImageDownloadedListener {

    /**
     * Receives the downloaded image together with the show flag chosen by the caller.
     */
    void onImageDownloaded(ImageRecognition image, boolean show);

}
