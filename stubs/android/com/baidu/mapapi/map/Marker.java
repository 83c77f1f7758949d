// Stand-in for the Baidu map SDK: a marker, drawn as its icon (or a red dot) standing on its position.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private static final int DEFAULT_SIZE = 32;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
        this.position = position;
        this.icon = icon;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /**
     * The icon's box, its bottom centre on the position.
     */
    Rect bounds(Projection projection, Drawable d) {
        Point p = projection.toScreenLocation(position);
        int w = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : DEFAULT_SIZE;
        int h = d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : DEFAULT_SIZE;
        return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
    }

    Drawable drawable(Context context) {
        return icon == null ? null : icon.getDrawable(context);
    }

    @Override
    void draw(Canvas canvas, Projection projection, Context context) {
        Drawable d = drawable(context);
        Rect r = bounds(projection, d);
        if (d != null) {
            d.setBounds(r);
            d.draw(canvas);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2f, paint);
        }
    }
}
