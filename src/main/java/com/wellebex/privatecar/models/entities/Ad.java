/*
 * Read-only holder for one ad's title, description, image and link; no constructor or setter fills
 * the fields, so only reflective deserialization sets them.
 */
package com.wellebex.privatecar.models.entities;

import java.io.Serializable;

public class Ad implements Serializable {
    private String title;
    private String description;
    private String image;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
