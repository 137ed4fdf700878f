/*
 * Callback pair reporting a task's percent progress and its completion.
 */
package com.norrato.smartappcity.loyalty.listener;

public interface TaskProgressEvents {
	public void onProgressUpdate (int percent);
	public void onTaskCompleted();
}
