/*
 * Describes one car by id, brand, model, license number and type. Every field but the type is
 * read-only and is set only by reflective deserialization, while setCarType lets callers overwrite
 * the type after loading.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class Car implements Serializable {
    private int id;
    private String brand;
    private String model;
    private String licenseNo;
    private String carType;

    public int getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }
}
