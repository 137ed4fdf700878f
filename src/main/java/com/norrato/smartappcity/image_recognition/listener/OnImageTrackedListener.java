package com.norrato.smartappcity.image_recognition.listener;

/**
 * Listener notified when an image is captured by the tracker
 */

public interface OnImageTrackedListener {

    /**
     * Receives the name the tracker reports for the captured image.
     */
    void onImageTrackerCapture(String name);

}
