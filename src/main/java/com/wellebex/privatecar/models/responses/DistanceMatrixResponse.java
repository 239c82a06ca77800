/*
 * Top level of the distance-matrix reply: a status and rows, each row a DistanceMatrixRow of
 * elements.
 */
package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.DistanceMatrixRow;

import java.io.Serializable;
import java.util.List;

/**
 * The distance-matrix reply; its status is "OK" on success.
 */
public class DistanceMatrixResponse implements Serializable {
    private String status;
    private List<DistanceMatrixRow> rows;

    /**
     * A null status gives false; this covers the whole reply, while each element has its own isOk.
     */
    public boolean isOk() {
        return "OK".equals(status);
    }

    public List<DistanceMatrixRow> getRows() {
        return rows;
    }
}
