/*
 * Plain stand-in for Google Maps' Marker (Google Maps is a renderer, not served here): a point on
 * the stand-in map whose info window the map shows on request.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final Runnable showInfoWindow;

    public Marker(MarkerOptions options, Runnable showInfoWindow) {
        this.position = options.position;
        this.showInfoWindow = showInfoWindow;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        showInfoWindow.run();
    }
}
