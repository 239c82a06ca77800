/*
 * Sums the int fare of every trip in the list held since construction; an empty list gives 0.
 */
package com.wellebex.privatecar.summaries;

import com.wellebex.privatecar.models.responses.CustomerTrip;

import java.util.List;

public class TripFareTotal {
    private List<CustomerTrip> trips;

    public TripFareTotal(List<CustomerTrip> trips) {
        this.trips = trips;
    }

    public int totalFare(){
        int total = 0;

        for(CustomerTrip trip : trips) {
            total += trip.getFare();
        }

        return total;
    }
}
