// Stand-in for the Baidu map SDK (search services): a walking route answer (the stand-in makes none).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
