/*
 * Callback interface with one method that receives a phone number string.
 */
package com.norrato.smartappcity.emergencies.listener;

public interface EmergencyClickListener{
  void clickEmergency(String phone);
}
