/*
 * Data holder for one multimedia file attached to an event through id_event; visible is an int
 * flag.
 */
package com.norrato.smartappcity.events.models;

public class EventMultimedia {
	public String id;
	public String id_event;
	public String name;
	public String url_file;
	public int visible;

	public EventMultimedia(String id, String id_event, String name, String url_file, int visible) {
		this.id = id;
		this.id_event = id_event;
		this.name = name;
		this.url_file = url_file;
		this.visible = visible;
	}
}
