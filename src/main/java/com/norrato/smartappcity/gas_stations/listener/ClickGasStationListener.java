/*
 * Callbacks from a station row: one opens the station by its id, the other toggles it as a
 * favourite and gets the row's holder and position so that the row can be rebound.
 */
package com.norrato.smartappcity.gas_stations.listener;

import com.norrato.smartappcity.gas_stations.adapter.GasStationsAdapter;

public interface ClickGasStationListener {
	void clickGasStation(String id_gas_station);
	void clickGasStationFavorite(String id_gas_station, GasStationsAdapter.ViewHolder holder, int position);
}
