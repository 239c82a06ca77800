package com.wellebex.privatecar.models.enums;

import com.google.gson.annotations.SerializedName;

public enum AddressType {
    @SerializedName("0")
    NONE("0"),
    @SerializedName("1")
    ADDRESS("1");

    private final String value;

    AddressType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
