/*
 * A place with a name, optional address text and a PrivateCarLocation, all fixed at construction;
 * getFullAddress joins the name and address for display.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class PrivateCarPlace implements Serializable {
    private String name;
    private String address;
    private PrivateCarLocation location;

    public PrivateCarPlace(String name, String address, PrivateCarLocation location) {
        this.name = name;
        this.address = address;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public PrivateCarLocation getLocation() {
        return location;
    }

    /**
     * The name, followed by " - " and the address when there is one.
     */
    public String getFullAddress() {
        // A null or empty address gives the bare name, even when the name is null too: ("Mall",
        // "", loc) gives "Mall".
        if (address == null || address.isEmpty()) return name;
        // Reached only with a non-empty address, so (null, "Main St") gives "Main St".
        if (name == null || name.isEmpty()) return address;
        // Both present: ("Mall", "Main St") gives "Mall - Main St".
        return name + " - " + address;
    }
}
