/*
 * Callbacks for a camera tapped by its id and for a task that returns a bitmap.
 */
package com.norrato.smartappcity.traffic_cams.listeners;

import android.graphics.Bitmap;

public interface TrafficCamsListener {
    void clickTrafficCam(String id_cam);

    void onTaskFinished(String type, Bitmap bmp);
}
