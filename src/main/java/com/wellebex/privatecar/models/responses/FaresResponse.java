package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.Fare;

import java.util.List;

/**
 * A GeneralResponse carrying the list of Fare tables, returned as stored.
 */
public class FaresResponse extends GeneralResponse {
    private List<Fare> fares;

    public List<Fare> getFares() {
        return fares;
    }
}
