/*
 * Identifies a trip request by numeric id and code, with pickup and destination locations kept as
 * plain strings; all fields are read-only and only reflective deserialization sets them.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class CustomerTripRequestInfo implements Serializable {
    private int id;
    private String code;
    private String pickupLocation;
    private String destinationLocation;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getPickupLocation() {
        return pickupLocation;
    }

    public String getDestinationLocation() {
        return destinationLocation;
    }
}
