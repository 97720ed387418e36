// Stand-in for the Baidu map SDK (not served by the registry): something put on the map.
package com.baidu.mapapi.map;

public class Overlay {
}
