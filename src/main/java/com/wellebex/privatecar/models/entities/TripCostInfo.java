/*
 * Cost figures for a trip: the actual fare and two credit amounts, avalCredit and currentCredit,
 * all floats that stay read-only once deserialized.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class TripCostInfo implements Serializable {
    private float actualFare;
    private float avalCredit;
    private float currentCredit;

    public float getActualFare() {
        return actualFare;
    }

    public float getAvalCredit() {
        return avalCredit;
    }

    public float getCurrentCredit() {
        return currentCredit;
    }
}
