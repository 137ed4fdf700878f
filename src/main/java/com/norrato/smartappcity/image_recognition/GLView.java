package com.norrato.smartappcity.image_recognition;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norrato.smartappcity.general.tasks.DownloadImageReco;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.image_recognition.listener.OnImageDownloadedListener;
import com.norrato.smartappcity.image_recognition.listener.OnImageTrackedListener;
import com.norrato.smartappcity.image_recognition.models.ImageRecognition;

import java.io.File;
import java.util.HashMap;

/**
 * Camera view of the AR engine (cn.garretix): downloads the image of every active target of
 * db.getImageRecognitions() into the cache and tracks them while scanning; a recognised target is
 * handed to the listener by its id. The engine works only once Engine.initialize accepted the
 * licence key.
 */
public class GLView extends View implements OnImageDownloadedListener {
    private OnImageTrackedListener listener;
    // Targets whose image is on disk, by id
    private HashMap<String, File> targets = new HashMap<>();
    private boolean tracking = false;
    private boolean paused = false;
    private boolean flash = false;

    public GLView(Context context, OnImageTrackedListener listener) {
        super(context);
        this.listener = listener;
        if (MyApplication.db == null) return;
        for (ImageRecognition image : MyApplication.db.getImageRecognitions()) {
            if (TextUtils.isEmpty(image.getUrl_image())) continue;
            File file = new File(context.getCacheDir(), "image_recognition_" + image.getId());
            if (file.length() > 0) targets.put(image.getId(), file);
            else new DownloadImageReco(image, file, this).execute();
        }
    }

    @Override
    public void onImageDownloaded(ImageRecognition image, boolean show) {
        if (show) targets.put(image.getId(), new File(getContext().getCacheDir(), "image_recognition_" + image.getId()));
    }

    /**
     * Starts tracking the downloaded targets; false when there is none to track.
     */
    public boolean startTrackers() {
        tracking = !targets.isEmpty();
        return tracking;
    }

    public boolean stopTrackers() {
        tracking = false;
        return true;
    }

    public void toogleFlash() {
        flash = !flash;
    }

    /**
     * Called by the engine's tracker for a target found in the camera image.
     */
    public void onTargetTracked(String targetId) {
        if (tracking && !paused && targets.containsKey(targetId)) listener.onImageTrackerCapture(targetId);
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }
}
