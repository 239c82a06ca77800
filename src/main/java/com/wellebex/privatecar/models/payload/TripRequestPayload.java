/*
 * Reads the push message's content object into a DriverTripRequestInfo; the key is not kept here.
 */
package com.wellebex.privatecar.models.payload;

import com.google.gson.annotations.SerializedName;
import com.wellebex.privatecar.models.entities.DriverTripRequestInfo;

import java.io.Serializable;

/**
 * A push message: {"key": ..., "content": {...}}.
 */
public class TripRequestPayload implements Serializable {
    /**
     * The mapping depends on this name; if it differs from the message's key,
     * driverTripRequestInfo stays null.
     */
    @SerializedName("content")
    private DriverTripRequestInfo driverTripRequestInfo;

    public DriverTripRequestInfo getDriverTripRequestInfo() {
        return driverTripRequestInfo;
    }
}
