// Stand-in for the Baidu POI search SDK (not served by the registry): what to search for in which city.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

    public String mCity;
    public String mKeyword;
    public boolean mIsCityLimit = true;
    public int mPageNum;

    public PoiCitySearchOption city(String city) {
        mCity = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public PoiCitySearchOption cityLimit(boolean limit) {
        mIsCityLimit = limit;
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }
}
