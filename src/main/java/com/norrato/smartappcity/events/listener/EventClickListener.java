/*
 * Callback for a tapped event, given its id and list position.
 */
package com.norrato.smartappcity.events.listener;

public interface EventClickListener { 
	public void clickEvent(String id_event, int position);
}
