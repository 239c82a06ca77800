package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.DriverAccountDetails;

/**
 * A GeneralResponse that adds a DriverAccountDetails snapshot in its accountDetails field.
 */
public class DriverAccountDetailsResponse extends GeneralResponse {
    private DriverAccountDetails accountDetails;

    public DriverAccountDetails getAccountDetails() {
        return accountDetails;
    }
}
