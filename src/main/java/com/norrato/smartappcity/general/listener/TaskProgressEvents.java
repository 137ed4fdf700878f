package com.norrato.smartappcity.general.listener;

/**
 * Single callback that signals a task has finished.
 */
public interface TaskProgressEvents {
    /**
     * Call this interface method when the task is completed.
     */
    public void onTaskCompleted();
}
