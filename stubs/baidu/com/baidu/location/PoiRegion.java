// Stand-in for the Baidu location SDK (not served by the registry): the named place a fix lies in.
package com.baidu.location;

public class PoiRegion {

    private String name;

    public String getName() { return name; }
}
