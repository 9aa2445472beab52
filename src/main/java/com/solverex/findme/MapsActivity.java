package com.solverex.findme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solverex.findme.adapter.MarkerInfoWindowAdapter;

/**
 * Opened from a push notification: shows the point the message names, with the person and the
 * place in the marker's info window, or who the message is from when it names no point.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    String name;
    String place;
    Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Intent intent = getIntent();
        // A request comes from the locater; every other message names its target.
        boolean fromLocater = intent.getStringExtra("targetName") == null;
        // Sender and number come from the locater's extras for a request, otherwise from the
        // target's.
        name = intent.getStringExtra(fromLocater ? "locaterName" : "targetName");
        String msisdn = intent.getStringExtra(fromLocater ? "locaterMsisdn" : "targetMsisdn");
        // locationName takes precedence; regionName is the fallback for geofence messages.
        place = intent.hasExtra("locationName") ? intent.getStringExtra("locationName") : intent.getStringExtra("regionName");

        // With no latitude there is no point to show: only the sender line is filled, the map is
        // never requested and marker stays null.
        if (intent.getStringExtra("latitude") == null) {
            ((TextView) findViewById(R.id.sender)).setText(name + " (" + msisdn + ")");
        } else {
            ((MapView) findViewById(R.id.map)).getMapAsync(this);
        }
    }

    /**
     * Called only when onCreate found a latitude; both coordinates arrive as strings and are read
     * under the keys as spelled.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Intent intent = getIntent();
        LatLng point = new LatLng(Double.parseDouble(intent.getStringExtra("latitude")),
                Double.parseDouble(intent.getStringExtra("longtitude")));
        // The adapter must be in place before showInfoWindow so the window shows name and place
        // rather than the default.
        googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this, name, place));
        marker = googleMap.addMarker(new MarkerOptions().position(point));
        marker.showInfoWindow();
    }
}
