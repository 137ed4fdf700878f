package com.norrato.smartappcity.bus.listener;

public interface ClickBusStopListener {
    /**
     * The picked stop comes with the line it was chosen from and that line's colour code.
     */
    void clickBusStop(String code_line, String color_code, String code_stop);
}
