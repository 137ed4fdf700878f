/*
 * Plain holder that links one station to one gas type with a price. Every field is a string,
 * stored exactly as passed to the constructor.
 */
package com.norrato.smartappcity.gas_stations.models;

public class GasPrice {
	public String id;
	public String gas_station_id;
	public String gas_type_id;
	public String price;

 public GasPrice(String id, String gas_station_id, String gas_type_id, String price) {
  this.id = id;
  this.gas_station_id = gas_station_id;
  this.gas_type_id = gas_type_id;
  this.price = price;
 }
}
