package com.wellebex.privatecar.models.enums;

import com.google.gson.annotations.SerializedName;

public enum Language {
    @SerializedName("en")
    ENGLISH("en"),
    @SerializedName("ar")
    ARABIC("ar");

    private final String value;

    Language(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
