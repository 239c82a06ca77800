/*
 * A customer's account snapshot of id, full name and a float credit; it is read-only, so a changed
 * credit needs a newly loaded instance.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class CustomerAccountDetails implements Serializable {
    private int id;
    private String fullname;
    private float credit;

    public int getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public float getCredit() {
        return credit;
    }
}
