package com.wellebex.privatecar.models.enums;

import com.google.gson.annotations.SerializedName;

public enum CarType {
    @SerializedName("1")
    ECONOMY("1"),
    @SerializedName("2")
    BUSINESS("2");

    private final String value;

    CarType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
