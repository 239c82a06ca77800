package com.wellebex.privatecar.models.enums;

/**
 * Maps CUSTOMER_RATING and DRIVER_DECLINE to the code strings "1" and "2"; use getValue, not
 * name(), where the code is needed.
 */
public enum OptionType {
    CUSTOMER_RATING("1"),
    DRIVER_DECLINE("2");

    private final String value;

    OptionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
