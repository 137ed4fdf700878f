package com.norrato.smartappcity.bus.listener;

public interface ClickBusLineListener {
    /**
     * A line is identified by both its line code and route code, passed as plain strings.
     */
    void clickBusLine(String code_line, String code_route);
}
