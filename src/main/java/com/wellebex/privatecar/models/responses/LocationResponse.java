package com.wellebex.privatecar.models.responses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Kept apart from GeneralResponse: callers tell the two apart with instanceof.
 * content is the driver's location as "lat,lng", or null when none is known.
 */
public class LocationResponse implements Serializable {
    private boolean success;
    private List<String> validation = new ArrayList<String>();
    private String content;

    public boolean isSuccess() {
        return success;
    }

    public List<String> getValidation() {
        return validation;
    }

    public String getContent() {
        return content;
    }
}
