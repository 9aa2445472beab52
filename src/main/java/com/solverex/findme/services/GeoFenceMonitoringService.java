/*
 * Requests GPS updates on the first start command. On each location update it reloads every stored
 * geofence, works out which ones contain the location, and logs the change from the previous
 * update as enters and exits. The set of containing geofences is kept in a field between updates,
 * keyed by a string built from name, origin and radius. Updates are removed when the service is
 * destroyed, so later locations log nothing.
 */
package com.solverex.findme.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.solverex.findme.databases.FindMeDatabase;
import com.solverex.findme.model.GeofenceInstance;

import java.util.HashSet;
import java.util.Set;

/**
 * While started, watches the device's location against the geofences stored in FindMeDatabase
 * and logs each enter and exit.
 */
public class GeoFenceMonitoringService extends Service implements LocationListener {

    private static final String TAG = "GeoFenceMonitoring";
    LocationManager locationManager;
    /**
     * Keys of the geofences that contained the previous location. It starts empty, so every
     * geofence containing the first location is logged as entered.
     */
    Set<String> inside = new HashSet<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because of this null guard, a repeated start command does not register the listener
        // twice. START_STICKY asks the system to recreate the service if it is killed.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Requests updates at intervals of 10000 ms and after moves of 10 metres or more.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The database is reopened on every update, so geofences inserted or deleted in the
        // meantime count from the next update.
        FindMeDatabase database = new FindMeDatabase(this);
        database.open();
        Set<String> nowInside = new HashSet<>();
        for (GeofenceInstance geofence : database.getAllGeofences()) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.getOrigin().latitude, geofence.getOrigin().longitude, distance);
            // The boundary counts as inside: a location exactly radius metres away is contained.
            if (distance[0] <= geofence.getRadius()) {
                // The key combines name, origin and radius, for example "Home lat/lng:
                // (6.5244,3.3792) 100.0". Geofences that share a name but differ in centre or
                // radius are tracked apart, while fully identical ones collapse into one key.
                nowInside.add(geofence.getName() + " " + geofence.getOrigin() + " " + geofence.getRadius());
            }
        }
        database.close();
        for (String geofence : nowInside) {
            if (!inside.contains(geofence)) {
                Log.i(TAG, "Entered " + geofence);
            }
        }
        for (String geofence : inside) {
            if (!nowInside.contains(geofence)) {
                Log.i(TAG, "Exited " + geofence);
            }
        }
        // The set is replaced rather than cleared and refilled, so the next update compares
        // against exactly this update's set.
        inside = nowInside;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
