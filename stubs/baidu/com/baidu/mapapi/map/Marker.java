// Stand-in for the Baidu map SDK (not served by the registry): a marker on the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() { return position; }

    public BitmapDescriptor getIcon() { return icon; }

    /** The extra data the marker was made with; markers made here carry none. */
    public Bundle getExtraInfo() { return null; }
}
