/*
 * Reads the push message's content object into a TripInfo; the key is not kept here.
 */
package com.wellebex.privatecar.models.payload;

import com.google.gson.annotations.SerializedName;
import com.wellebex.privatecar.models.entities.TripInfo;

import java.io.Serializable;

/**
 * A push message: {"key": ..., "content": {...}}.
 */
public class AcceptTripPayload implements Serializable {
    /**
     * The mapping depends on this name; if it differs from the message's key, tripInfo stays null.
     */
    @SerializedName("content")
    private TripInfo tripInfo;

    public TripInfo getTripInfo() {
        return tripInfo;
    }
}
