// Stand-in for the Baidu map SDK: a circle of a radius in metres, drawn filled and outlined.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    private final LatLng center;
    private final int radius;
    private final Stroke stroke;
    private final int fillColor;

    Circle(LatLng center, int radius, Stroke stroke, int fillColor) {
        this.center = center;
        this.radius = radius;
        this.stroke = stroke;
        this.fillColor = fillColor;
    }

    @Override
    void draw(Canvas canvas, Projection projection, Context context) {
        Point p = projection.toScreenLocation(center);
        float r = (float) (radius / projection.metersPerPixel(center.latitude));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawCircle(p.x, p.y, r, paint);
        if (stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke.strokeWidth);
            paint.setColor(stroke.color);
            canvas.drawCircle(p.x, p.y, r, paint);
        }
    }
}
