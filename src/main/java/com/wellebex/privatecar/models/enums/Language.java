package com.wellebex.privatecar.models.enums;

/**
 * Maps ENGLISH and ARABIC to the codes "en" and "ar"; use getValue, not name(), where the code is
 * needed.
 */
public enum Language {
    ENGLISH("en"),
    ARABIC("ar");

    private final String value;

    Language(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
