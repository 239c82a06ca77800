package com.wellebex.privatecar.models.enums;

/**
 * Maps CASH and ACCOUNT_CREDIT to the code strings "1" and "2"; use getValue, not name(), where
 * the code is needed.
 */
public enum PaymentType {
    CASH("1"),
    ACCOUNT_CREDIT("2");

    private final String value;

    PaymentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
