/*
 * Plain stand-in for Google Maps' MarkerOptions (Google Maps is a renderer, not served here).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
