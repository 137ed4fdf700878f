package com.norrato.smartappcity.events.listener;

/**
 * Receives the URL of the tapped multimedia item.
 */
public interface EventMultimediaClickListener {
	//Click en el contenido multimedia
	void clickMultimedia(String url);
}
