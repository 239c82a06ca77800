/*
 * One key/value string pair; both fields are read-only and only reflective deserialization sets
 * them.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class Config implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
