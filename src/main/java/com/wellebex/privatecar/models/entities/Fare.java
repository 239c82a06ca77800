/*
 * A fare table: opening fare, per-kilometre rate, per-minute waiting rate and minimum trip fare as
 * floats, plus two descriptions, enDesc and arDesc. All values are read-only, and no method here
 * combines them into a total; callers do that sum.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class Fare implements Serializable {
    private float openFare;
    private float kilometerFare;
    private float minuteWaitFare;
    private float minTripFare;
    private String enDesc;
    private String arDesc;

    public float getOpenFare() {
        return openFare;
    }

    public float getKilometerFare() {
        return kilometerFare;
    }

    public float getMinuteWaitFare() {
        return minuteWaitFare;
    }

    public float getMinTripFare() {
        return minTripFare;
    }

    public String getEnDesc() {
        return enDesc;
    }

    public String getArDesc() {
        return arDesc;
    }
}
