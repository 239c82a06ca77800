package com.wellebex.privatecar.models.enums;

/**
 * Maps NONE and ADDRESS to the code strings "0" and "1"; use getValue, not name(), where the code
 * is needed.
 */
public enum AddressType {
    NONE("0"),
    ADDRESS("1");

    private final String value;

    AddressType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
