/*
 * A driver's account: id, credit, the id of the default car and the list of cars. Only
 * defaultCarId can change after loading, and getCars returns the stored list itself, not a copy.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;
import java.util.List;

public class DriverAccountDetails implements Serializable {
    private int id;
    private float credit;
    private int defaultCarId;
    private List<Car> cars;

    public int getId() {
        return id;
    }

    public float getCredit() {
        return credit;
    }

    public int getDefaultCarId() {
        return defaultCarId;
    }

    public void setDefaultCarId(int defaultCarId) {
        this.defaultCarId = defaultCarId;
    }

    public List<Car> getCars() {
        return cars;
    }
}
