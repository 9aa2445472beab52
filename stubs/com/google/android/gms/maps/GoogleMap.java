/*
 * Plain stand-in for Google Maps' GoogleMap (Google Maps is a renderer, not served here): keeps
 * the markers' info window adapter and shows the view it returns in the MapView.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final MapView mapView;
    private InfoWindowAdapter adapter;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(marker[0]);
            }
        });
        return marker[0];
    }

    private void showInfoWindow(Marker marker) {
        if (adapter == null) {
            return;
        }
        View window = adapter.getInfoWindow(marker);
        if (window == null) {
            window = adapter.getInfoContents(marker);
        }
        mapView.removeAllViews();
        if (window != null) {
            // The view is added live and can be clicked; Google Maps draws an info window as a
            // still image.
            mapView.addView(window);
        }
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
