/*
 * Delivers a captured bitmap together with a URL and the progress dialog in use.
 */
package com.norrato.smartappcity.general.listener;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

public interface OnSnapShotTaken {
    public void onSnapShotTaken(String url, Bitmap bitmap, ProgressDialog progressDialog);
}
