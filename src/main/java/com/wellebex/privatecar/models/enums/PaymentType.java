package com.wellebex.privatecar.models.enums;

import com.google.gson.annotations.SerializedName;

public enum PaymentType {
    @SerializedName("1")
    CASH("1"),
    @SerializedName("2")
    ACCOUNT_CREDIT("2");

    private final String value;

    PaymentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
