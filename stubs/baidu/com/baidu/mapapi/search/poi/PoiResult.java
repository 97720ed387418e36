// Stand-in for the Baidu POI search SDK (not served by the registry): the places a search found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private List<PoiInfo> allPoi;

    /** The places found, or null when there are none. */
    public List<PoiInfo> getAllPoi() { return allPoi; }
}
