// Stand-in for the Baidu map SDK (search services): a transit route answer (the stand-in makes none).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
