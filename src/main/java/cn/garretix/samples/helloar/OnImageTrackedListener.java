/*
 * Declares one callback that receives a tracked target's id as a string.
 */
package cn.garretix.samples.helloar;

public interface OnImageTrackedListener {
    public void onImageTrackerCapture(String targetId);
}
