// Stand-in for the Baidu POI search SDK (not served by the registry): a search answer of this kind.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
