package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.CustomerTripRequestInfo;

/**
 * A GeneralResponse that returns the CustomerTripRequestInfo of a request in its tripRequest
 * field.
 */
public class TripRequestResponse extends GeneralResponse {
    private CustomerTripRequestInfo tripRequest;

    public CustomerTripRequestInfo getTripRequest() {
        return tripRequest;
    }
}
