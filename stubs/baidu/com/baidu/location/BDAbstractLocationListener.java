// Stand-in for the Baidu location SDK (not served by the registry): told of each location fix.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
