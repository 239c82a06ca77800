/*
 * A selectable option with an id and two names, name and nameAr, all read-only.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class Option implements Serializable {
    private int id;
    private String name;
    private String nameAr;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameAr() {
        return nameAr;
    }
}
