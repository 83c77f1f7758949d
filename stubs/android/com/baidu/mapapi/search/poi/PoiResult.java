// Stand-in for the Baidu map SDK (search services): a POI search answer (the stand-in knows no POIs).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    public List<CityInfo> getSuggestCityList() {
        return new ArrayList<>();
    }
}
