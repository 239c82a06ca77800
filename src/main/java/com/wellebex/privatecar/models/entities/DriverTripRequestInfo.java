/*
 * Everything a driver is shown about an incoming trip request: request id and code, the customer's
 * name, mobile, rating and image, each trip end as address text plus a location string, notes,
 * payment and service type, the Fare that applies and a midnight flag. No constructor or setter
 * fills the fields, so only reflective deserialization sets them and they stay read-only
 * afterwards.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class DriverTripRequestInfo implements Serializable {
    private int id;
    private String code;
    private String customer;
    private String mobile;
    private float customerRating;
    private String customerImage;
    private String pickAddress;
    private String pickLocation;
    private String destinationAddress;
    private String destinationLocation;
    private String notes;
    /**
     * paymentType and serviceType are plain strings rather than the PaymentType or CarType enums,
     * so any comparison with those enums has to go through their getValue strings.
     */
    private String paymentType;
    private String serviceType;
    private Fare fare;
    /**
     * A source that leaves this out gives Java's default, false.
     */
    private boolean midnightRequest;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getCustomer() {
        return customer;
    }

    public String getMobile() {
        return mobile;
    }

    public float getCustomerRating() {
        return customerRating;
    }

    public String getCustomerImage() {
        return customerImage;
    }

    public String getPickAddress() {
        return pickAddress;
    }

    public String getPickLocation() {
        return pickLocation;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getDestinationLocation() {
        return destinationLocation;
    }

    public String getNotes() {
        return notes;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public Fare getFare() {
        return fare;
    }

    public boolean isMidnightRequest() {
        return midnightRequest;
    }
}
