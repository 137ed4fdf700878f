package com.norrato.smartappcity.bus.listener;

public interface ClickBusLineListener {
    /**
     * A line is identified by its line code, passed with its colour code as plain strings.
     */
    void clickBusLine(String code_line, String color_code);
}
