package com.wellebex.privatecar.models.responses;

import java.io.Serializable;

/**
 * One past trip in a customer's list: code, pickup and destination address text, the fare as a
 * whole int unlike Fare's floats, and the date as an unparsed string; all are read-only.
 */
public class CustomerTrip implements Serializable {
    private String code;
    private String pickupaddress;
    private String destinationaddress;
    private int fare;
    private String date;

    public String getCode() {
        return code;
    }

    public String getPickupaddress() {
        return pickupaddress;
    }

    public String getDestinationaddress() {
        return destinationaddress;
    }

    public int getFare() {
        return fare;
    }

    public String getDate() {
        return date;
    }
}
