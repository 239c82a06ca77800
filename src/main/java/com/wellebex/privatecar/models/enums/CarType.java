package com.wellebex.privatecar.models.enums;

/**
 * Maps ECONOMY and BUSINESS to the code strings "1" and "2"; use getValue, not name(), where the
 * code is needed.
 */
public enum CarType {
    ECONOMY("1"),
    BUSINESS("2");

    private final String value;

    CarType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
