package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class PrivateCarLocation implements Serializable {
    private double lat;
    private double lng;

    public PrivateCarLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * "lat,lng" with no space, e.g. "30.5,31.25"; requests send it in this form.
     */
    @Override
    public String toString() {
        return lat + "," + lng;
    }
}
