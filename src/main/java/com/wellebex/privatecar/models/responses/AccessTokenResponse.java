/*
 * Adds the access token and its lifetime to GeneralResponse's success flag and validation list,
 * read from the "access_token" and "expires_in" keys.
 */
package com.wellebex.privatecar.models.responses;

import com.google.gson.annotations.SerializedName;

public class AccessTokenResponse extends GeneralResponse {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
