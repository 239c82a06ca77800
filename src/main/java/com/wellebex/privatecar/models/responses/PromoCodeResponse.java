package com.wellebex.privatecar.models.responses;

/**
 * A GeneralResponse that adds a single content string.
 */
public class PromoCodeResponse extends GeneralResponse {
    private String content;

    public String getContent() {
        return content;
    }
}
