/*
 * Reads the push message's content object into a TripCostInfo; the key is not kept here.
 */
package com.wellebex.privatecar.models.payload;

import com.google.gson.annotations.SerializedName;
import com.wellebex.privatecar.models.entities.TripCostInfo;

import java.io.Serializable;

/**
 * A push message: {"key": ..., "content": {...}}.
 */
public class EndCreditTripPayload implements Serializable {
    /**
     * The mapping depends on this name; if it differs from the message's key, tripCostInfo stays
     * null.
     */
    @SerializedName("content")
    private TripCostInfo tripCostInfo;

    public TripCostInfo getTripCostInfo() {
        return tripCostInfo;
    }
}
