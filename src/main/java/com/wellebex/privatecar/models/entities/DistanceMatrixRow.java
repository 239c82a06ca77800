/*
 * One row of the distance-matrix reply, its elements in order; getElements returns the stored list
 * itself, so changes made through it reach this row.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;
import java.util.List;

public class DistanceMatrixRow implements Serializable {
    private List<DistanceMatrixElement> elements;

    public List<DistanceMatrixElement> getElements() {
        return elements;
    }
}
