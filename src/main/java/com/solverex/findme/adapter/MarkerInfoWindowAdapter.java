/*
 * Gives Google Map markers an info window that shows a fixed title and address, using a view
 * inflated once in the constructor and refilled each time the map asks for contents.
 */
package com.solverex.findme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solverex.findme.R;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
    private String address;
    private String title;
    private View myContentsView;


    public MarkerInfoWindowAdapter(Context context,String title,String address)
    {
        LayoutInflater infl =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myContentsView =  infl.inflate(R.layout.marker_info_window_layout, null);
        this.title = title;
        this.address = address;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes the map call
        // getInfoContents for the inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        TextView tvTitle = myContentsView.findViewById(R.id.title);
        TextView tvSnippet = myContentsView.findViewById(R.id.address);
        // Every marker gets the same title and address, since the marker argument is not read.
        tvTitle.setText(this.title);
        tvSnippet.setText(this.address);

        return myContentsView;
    }
}
