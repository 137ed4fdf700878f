/*
 * Plain holder for a station's details, with its coordinates kept as strings. The constructor does
 * not set distance, so it starts at 0.0 until some code assigns it. Every field is public and
 * mutable.
 */
package com.norrato.smartappcity.gas_stations.models;

public class GasStation {
	public String id;
	public String name;
	public String address;
	public String schedule;
	public String latitude;
	public String longitude;
	public String city;
	public String province;
	public double distance;

 public GasStation(String id, String name, String address, String schedule, String latitude, String longitude, String city, String province) {
  this.id = id;
  this.name = name;
  this.address = address;
  this.schedule = schedule;
  this.latitude = latitude;
  this.longitude = longitude;
  this.city = city;
  this.province = province;
 }
}
