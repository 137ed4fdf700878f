/*
 * Plain holder for a gas type. Its three constructors fill different subsets of the fields and
 * leave the rest null, so code using an instance must know which constructor built it.
 */
package com.norrato.smartappcity.gas_stations.models;

import java.util.Locale;

public class GasType {
	public String id;
	public String id_miet;
	public String name;
	public String type;
	public String color;
	public String tag;
	public String price;

 public GasType(String id, String id_miet, String name, String tag, String type, String color) {
  this.id = id;
  this.id_miet = id_miet;
  this.name = name;
  this.tag = tag;
  this.type = type;
  this.color = color;
 }

 public GasType(String name, String tag, String price, String color) {
  // The upper-cased name goes into type, and the name field stays null. Upper-casing uses the
  // device's default locale, so the result can differ between languages. A null name throws
  // NullPointerException.
  this.type = name.toUpperCase(Locale.getDefault());
  this.tag = tag;
  this.price = price;
  this.color = color;
 }

 public GasType(String id, String type, String color) {
  // Here the argument works the other way round: type is upper-cased into name, and type, tag and
  // price stay null. A null type throws NullPointerException.
  this.name = type.toUpperCase(Locale.getDefault());
  this.id = id;
  this.color = color;
 }
}
