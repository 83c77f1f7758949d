// Stand-in for the Baidu map SDK: the map view. Child 0 draws the map and takes the touches, then come the
// zoom buttons and the scale; a shown info window is a child placed above its point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final View surface;
    private final LinearLayout zoomControls;
    private final TextView scaleView;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        surface = new View(context) {
            private float downX, downY, lastX, lastY;
            private boolean dragging;

            @Override
            protected void onDraw(Canvas canvas) {
                map.draw(canvas);
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (w > 0 && h > 0) {
                    map.onSized();
                }
            }

            // Only one-finger panning and taps are handled; the SDK's map view also supports pinch
            // zoom, rotation and tilt.
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                float x = event.getX(), y = event.getY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = lastX = x;
                        downY = lastY = y;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                            dragging = true;
                            map.drag(x - lastX, y - lastY, true, false);
                        } else if (dragging) {
                            map.drag(x - lastX, y - lastY, false, false);
                        }
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            map.drag(x - lastX, y - lastY, false, true);
                        } else {
                            map.tap(Math.round(x), Math.round(y));
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        };
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", 1));
        zoomControls.addView(zoomButton(context, "-", -1));
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));

        scaleView = new TextView(context);
        scaleView.setTextColor(0xFF212121);
        addView(scaleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        refresh();
    }

    private Button zoomButton(Context context, String text, final int step) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> map.animateMapStatus(MapStatusUpdateFactory.zoomBy(step)));
        return button;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void showScaleControl(boolean show) {
        scaleView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setScaleControlPosition(Point point) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = point.x;
        params.topMargin = point.y;
        scaleView.setLayoutParams(params);
    }

    /**
     * The stand-in draws on demand, so pausing and resuming change nothing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    void showInfoView(View view) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Redraws after a change of the overlays or the status.
     */
    void refresh() {
        double meters = 100 * map.getProjection().metersPerPixel(map.getMapStatus().target.latitude);
        // The scale is shown as text for a fixed 100 pixels, whereas the SDK's scale control draws
        // a bar.
        scaleView.setText("100像素≈" + (meters >= 1000 ? Math.round(meters / 1000) + "公里" : Math.round(meters) + "米"));
        surface.invalidate();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null && window.view.getParent() == this) {
            Point p = map.getProjection().toScreenLocation(window.position);
            int w = window.view.getMeasuredWidth();
            int h = window.view.getMeasuredHeight();
            window.view.layout(p.x - w / 2, p.y + window.yOffset - h, p.x - w / 2 + w, p.y + window.yOffset);
        }
    }
}
