// Stand-in for the Baidu map SDK: something drawn on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

public class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    void draw(Canvas canvas, Projection projection, Context context) {
    }
}
