package com.wellebex.privatecar.models.responses;

import java.io.Serializable;

/**
 * A reply with a success flag and one message string; it does not extend GeneralResponse, so it
 * has no validation list.
 */
public class SimpleResponse implements Serializable {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
