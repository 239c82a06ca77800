/*
 * A mutable group of statements for one Calendar date, with a trip count and a profit, all set
 * through setters and starting as null, 0 and 0f. The group keeps the Calendar it is given, so
 * changing that Calendar later also moves the group's date.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;
import java.util.Calendar;

public class StatementsGroup implements Serializable {
    private Calendar date;
    private int tripCount;
    private float profit;

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public int getTripCount() {
        return tripCount;
    }

    public void setTripCount(int tripCount) {
        this.tripCount = tripCount;
    }

    public float getProfit() {
        return profit;
    }

    public void setProfit(float profit) {
        this.profit = profit;
    }
}
