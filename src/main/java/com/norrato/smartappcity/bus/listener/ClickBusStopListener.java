package com.norrato.smartappcity.bus.listener;

public interface ClickBusStopListener {
    /**
     * The picked stop is identified together with the line and route it was chosen from.
     */
    void clickBusStop(String code_stop, String code_line, String code_route);
}
