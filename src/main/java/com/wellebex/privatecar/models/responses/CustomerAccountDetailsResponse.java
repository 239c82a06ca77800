package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.CustomerAccountDetails;

/**
 * A GeneralResponse that adds a CustomerAccountDetails snapshot in its accountDetails field.
 */
public class CustomerAccountDetailsResponse extends GeneralResponse {
    private CustomerAccountDetails accountDetails;

    public CustomerAccountDetails getAccountDetails() {
        return accountDetails;
    }
}
