/*
 * A person's details for a trip: id, full name, mobile, photo, overall rating, default car id,
 * cars and last location as a string; AcceptTripPayload carries one of these as its content. Every
 * field is read-only and only reflective deserialization sets them, so getCars returns null if
 * nothing filled it.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;
import java.util.List;

public class TripInfo implements Serializable {
    private int id;
    private String fullname;
    private String mobile;
    private String personalPhoto;
    private float overallRating;
    private int defaultCarId;
    private List<Car> cars;
    private String lastLocation;

    public int getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPersonalPhoto() {
        return personalPhoto;
    }

    public float getOverallRating() {
        return overallRating;
    }

    public int getDefaultCarId() {
        return defaultCarId;
    }

    public List<Car> getCars() {
        return cars;
    }

    public String getLastLocation() {
        return lastLocation;
    }
}
