/*
 * Base reply with a success flag and validation messages; subclasses add their own payload fields
 * on top.
 */
package com.wellebex.privatecar.models.responses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GeneralResponse implements Serializable {
    private boolean success;
    /**
     * Starts as an empty list, so getValidation is not null unless something replaces the list.
     */
    private List<String> validation = new ArrayList<String>();

    public boolean isSuccess() {
        return success;
    }

    public List<String> getValidation() {
        return validation;
    }
}
