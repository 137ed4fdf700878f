/*
 * Data holder for one schedule of an event, linked through id_event. Start and finish are kept
 * both as separate date and time strings and as combined start and finish strings. All fields are
 * public and copied unchanged by the constructor, including the two no-time flags.
 */
package com.norrato.smartappcity.events.models;

public class EventSchedules {
	public String id;
	public String id_event;
	public String start_date;
	public String finish_date;
	public String start_time;
	public String finish_time;
	public String start;
	public String finish;
	public boolean no_start_time;
	public boolean no_finish_time;

	public EventSchedules(String id, String id_event, String start_date, String finish_date, String start_time,
						  String finish_time, String start, String finish, boolean no_start_time, boolean no_finish_time) {
		this.id = id;
		this.id_event = id_event;
		this.start_date = start_date;
		this.finish_date = finish_date;
		this.start_time = start_time;
		this.finish_time = finish_time;
		this.start = start;
		this.finish = finish;
		this.no_start_time = no_start_time;
		this.no_finish_time = no_finish_time;
	}
}
