// Stand-in for the Baidu map SDK: a point of interest of the base map (the stand-in map has none).
package com.baidu.mapapi.map;

public class MapPoi {
}
