// Stand-in for the Baidu map SDK (not served by the registry): a change of where the map looks.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    private final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) { this.mapStatus = mapStatus; }

    MapStatus getMapStatus() { return mapStatus; }
}
