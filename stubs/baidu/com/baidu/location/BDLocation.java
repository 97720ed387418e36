// Stand-in for the Baidu location SDK (not served by the registry): a location fix (none is ever delivered here).
package com.baidu.location;

public class BDLocation {

    public static final int TypeNone = 0;

    private int locType = TypeNone;
    private double latitude;
    private double longitude;
    private float radius;
    private float direction;
    private String city;
    private String addrStr;
    private final PoiRegion poiRegion = new PoiRegion();

    public int getLocType() { return locType; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public float getRadius() { return radius; }

    public float getDirection() { return direction; }

    public String getCity() { return city; }

    public String getAddrStr() { return addrStr; }

    public PoiRegion getPoiRegion() { return poiRegion; }
}
