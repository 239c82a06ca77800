package com.wellebex.privatecar.models.responses;

import java.util.List;

/**
 * drivers: each near driver's location as "lat,lng".
 */
public class NearDriversResponse extends GeneralResponse {
    private List<String> drivers;

    public List<String> getDrivers() {
        return drivers;
    }
}
