// Stand-in for the Baidu map SDK (not served by the registry): the map's state: the overlays, the camera and the
// user's location the app sets, kept so they can be read; nothing is drawn.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Overlay> overlays = new ArrayList<>();
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MapStatus mapStatus;
    private OnMarkerClickListener markerClickListener;

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationData(MyLocationData data) { myLocationData = data; }

    public MyLocationData getLocationData() { return myLocationData; }

    public void animateMapStatus(MapStatusUpdate update) { mapStatus = update.getMapStatus(); }

    public void setMapStatus(MapStatusUpdate update) { mapStatus = update.getMapStatus(); }

    public MapStatus getMapStatus() { return mapStatus; }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.getOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public void clear() { overlays.clear(); }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
}
