// Stand-in for the Baidu map SDK (not served by the registry): coordinate systems.
package com.baidu.mapapi;

public enum CoordType { BD09LL, GCJ02 }
