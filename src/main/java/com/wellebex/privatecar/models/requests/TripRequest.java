/*
 * Collects a booking step by step through setters: the pickup place and free-text details,
 * destination type and place, car and payment type, whether pickup is now or at pickupTime, notes,
 * and three estimates. Nothing here checks that the fields fit together. The whole request is
 * plain mutable state that moves as one Serializable object.
 */
package com.wellebex.privatecar.models.requests;

import com.wellebex.privatecar.models.entities.PrivateCarPlace;
import com.wellebex.privatecar.models.enums.AddressType;
import com.wellebex.privatecar.models.enums.CarType;
import com.wellebex.privatecar.models.enums.PaymentType;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A trip being booked. Estimates: distance in km, fare in currency units, time in minutes.
 */
public class TripRequest implements Serializable {
    /**
     * Stores the PrivateCarPlace it is given, not a copy.
     */
    private PrivateCarPlace pickupPlace;
    private String pickupDetails;
    /**
     * destinationType and destinationPlace are set independently, so setting NONE does not clear a
     * place that is already stored.
     */
    private AddressType destinationType;
    private PrivateCarPlace destinationPlace;
    private CarType carType;
    private PaymentType paymentType;
    /**
     * pickupNow and pickupTime are independent: setting pickupNow to true leaves pickupTime as it
     * was, so readers must decide which one counts.
     */
    private boolean pickupNow;
    /**
     * The Calendar is kept by reference, so changing it afterwards also changes this request's
     * time.
     */
    private Calendar pickupTime;
    private String notes;
    /**
     * The estimates start at 0 until set, so an unset fare reads as 0.0 rather than as missing.
     */
    private float estimateDistance;
    private float estimateFare;
    /**
     * An int, so only whole minutes fit: a computed 12.6 cast to int becomes 12, and callers that
     * want rounding must round first.
     */
    private int estimateTime;

    public PrivateCarPlace getPickupPlace() {
        return pickupPlace;
    }

    public void setPickupPlace(PrivateCarPlace pickupPlace) {
        this.pickupPlace = pickupPlace;
    }

    public String getPickupDetails() {
        return pickupDetails;
    }

    public void setPickupDetails(String pickupDetails) {
        this.pickupDetails = pickupDetails;
    }

    public AddressType getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(AddressType destinationType) {
        this.destinationType = destinationType;
    }

    public PrivateCarPlace getDestinationPlace() {
        return destinationPlace;
    }

    public void setDestinationPlace(PrivateCarPlace destinationPlace) {
        this.destinationPlace = destinationPlace;
    }

    public CarType getCarType() {
        return carType;
    }

    public void setCarType(CarType carType) {
        this.carType = carType;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public boolean isPickupNow() {
        return pickupNow;
    }

    public void setPickupNow(boolean pickupNow) {
        this.pickupNow = pickupNow;
    }

    public Calendar getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(Calendar pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public float getEstimateDistance() {
        return estimateDistance;
    }

    public void setEstimateDistance(float estimateDistance) {
        this.estimateDistance = estimateDistance;
    }

    public float getEstimateFare() {
        return estimateFare;
    }

    public void setEstimateFare(float estimateFare) {
        this.estimateFare = estimateFare;
    }

    public int getEstimateTime() {
        return estimateTime;
    }

    public void setEstimateTime(int estimateTime) {
        this.estimateTime = estimateTime;
    }
}
