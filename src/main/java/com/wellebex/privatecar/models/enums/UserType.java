package com.wellebex.privatecar.models.enums;

/**
 * Maps CUSTOMER and DRIVER to the code strings "2" and "3"; use getValue, not name(), where the
 * code is needed.
 */
public enum UserType {
    CUSTOMER("2"),
    DRIVER("3");

    private final String value;

    UserType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
