package com.wellebex.privatecar.models.enums;

import com.google.gson.annotations.SerializedName;

public enum UserType {
    @SerializedName("2")
    CUSTOMER("2"),
    @SerializedName("3")
    DRIVER("3");

    private final String value;

    UserType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
