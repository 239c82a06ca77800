// Stand-in for Google Play services maps' Marker (not served as a jar): a pin kept in its map's marker list.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> owner;
    private LatLng position;

    public Marker(MarkerOptions options, Collection<Marker> owner) {
        if (options.getPosition() == null)
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.owner = owner;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null)
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public void remove() {
        owner.remove(this);
    }
}
