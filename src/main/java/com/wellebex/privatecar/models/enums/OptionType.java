package com.wellebex.privatecar.models.enums;

import com.google.gson.annotations.SerializedName;

public enum OptionType {
    @SerializedName("1")
    CUSTOMER_RATING("1"),
    @SerializedName("2")
    DRIVER_DECLINE("2");

    private final String value;

    OptionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
