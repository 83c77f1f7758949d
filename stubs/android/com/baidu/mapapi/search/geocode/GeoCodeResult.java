// Stand-in for the Baidu map SDK (search services): a geocode answer (the stand-in makes none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
