/*
 * A message with id, text, creation time as an unparsed string, and two flags, seen and selected.
 * The flags are the only fields with setters, so they change in place while everything else stays
 * as it was loaded; both start false.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class Message implements Serializable {
    private int id;
    private String message;
    private String createdAt;
    private boolean seen;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
