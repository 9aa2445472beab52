/*
 * Holds one geofence as a centre point, a radius and a name given to the constructor.
 * GeoFenceMonitoringService treats a location as inside when its distance from the centre in
 * metres, from Location.distanceBetween, is at most the radius.
 */
package com.solverex.findme.model;

import com.google.android.gms.maps.model.LatLng;

public class GeofenceInstance {

    private LatLng origin;
    private Float radius;
    private String name;
    private String targetMsisdn;
    private String targetName;

    public GeofenceInstance(LatLng origin, Float radius, String name) {
        this.origin = origin;
        this.radius = radius;
        this.name = name;
    }

    public LatLng getOrigin() {
        return origin;
    }

    public Float getRadius() {
        return radius;
    }

    public String getName() {
        return name;
    }

    public String getTargetMsisdn() {
        return targetMsisdn;
    }

    public String getTargetName() {
        return targetName;
    }
}
