/*
 * The signed-in user: type, user name, password, access token with its expiry timestamp, and
 * account details for each side. Customer and driver details have separate fields, and nothing
 * here keeps them consistent with type, so readers should pick the right one by getType. userName
 * and expiryTimestamp have setters only, so no getter exposes them.
 */
package com.wellebex.privatecar.models.entities;

import com.wellebex.privatecar.models.enums.UserType;

import java.io.Serializable;

public class User implements Serializable {
    private UserType type;
    private String userName;
    private String password;
    private String accessToken;
    private long expiryTimestamp;
    private CustomerAccountDetails customerAccountDetails;
    private DriverAccountDetails driverAccountDetails;

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiryTimestamp(long expiryTimestamp) {
        this.expiryTimestamp = expiryTimestamp;
    }

    public CustomerAccountDetails getCustomerAccountDetails() {
        return customerAccountDetails;
    }

    public void setCustomerAccountDetails(CustomerAccountDetails customerAccountDetails) {
        this.customerAccountDetails = customerAccountDetails;
    }

    public DriverAccountDetails getDriverAccountDetails() {
        return driverAccountDetails;
    }

    public void setDriverAccountDetails(DriverAccountDetails driverAccountDetails) {
        this.driverAccountDetails = driverAccountDetails;
    }
}
