// Stand-in for the Baidu map SDK (search services): a POI's details (the stand-in knows no POIs).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    public String getName() {
        return "";
    }

    public String getAddress() {
        return "";
    }
}
