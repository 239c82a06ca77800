/*
 * Holds one element of a distance-matrix reply: a status string plus distance and duration, each
 * wrapped in a Value that carries one int.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

/**
 * One origin-destination pair: distance in metres, duration in seconds.
 */
public class DistanceMatrixElement implements Serializable {
    private String status;
    private Value distance;
    private Value duration;

    /**
     * The constant comes first, so a null status gives false instead of throwing; any other text,
     * even "ok", also gives false.
     */
    public boolean isOk() {
        return "OK".equals(status);
    }

    public Value getDistance() {
        return distance;
    }

    public Value getDuration() {
        return duration;
    }

    /**
     * Wraps the bare int so distance and duration share one shape.
     */
    public static class Value implements Serializable {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
