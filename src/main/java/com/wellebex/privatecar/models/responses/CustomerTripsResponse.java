package com.wellebex.privatecar.models.responses;

import java.util.List;

/**
 * A GeneralResponse whose trips list holds CustomerTrip entries.
 */
public class CustomerTripsResponse extends GeneralResponse {
    private List<CustomerTrip> trips;

    public List<CustomerTrip> getTrips() {
        return trips;
    }
}
