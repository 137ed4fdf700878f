/*
 * Callback that receives the id of a chosen gas type.
 */
package com.norrato.smartappcity.gas_stations.listener;

public interface ClickGasTypeListener {
	void clickGasType(String id_gas_type);
}
