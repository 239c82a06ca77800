/*
 * One statement entry: its creation time as an unparsed string and the profit as a float, both
 * read-only.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class Statement implements Serializable {
    private String createdAt;
    private float profit;

    public String getCreatedAt() {
        return createdAt;
    }

    public float getProfit() {
        return profit;
    }
}
