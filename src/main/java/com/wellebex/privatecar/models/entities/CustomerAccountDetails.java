package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class CustomerAccountDetails implements Serializable {
    private int id;
    private String fullname;
    private String email;
    private String mobile;
    private float credit;

    public int getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public float getCredit() {
        return credit;
    }
}
