// Stand-in for the cn.lightsky InfiniteIndicator library: a banner that shows its slides one at a time, moving
// on by itself every few seconds once started (until stopped), with one dot per slide at the bottom centre.
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import cn.lightsky.infiniteindicator.slideview.BaseSliderView;

public class InfiniteIndicatorLayout extends RelativeLayout {
    public enum IndicatorPosition {Center_Bottom}

    private static final long INTERVAL = 3000;
    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final FrameLayout page;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;
    private boolean autoScroll;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (sliders.size() > 0) {
                show((current + 1) % sliders.size());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        page = new FrameLayout(context);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        if (sliders.size() == 1) {
            show(0);
        }
        invalidate();
    }

    /**
     * The dots always sit at the bottom centre, the one position there is.
     */
    public void setIndicatorPosition(IndicatorPosition position) {
    }

    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(next);
        if (isAttachedToWindow()) {
            postDelayed(next, INTERVAL);
        }
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(next);
    }

    private void show(int index) {
        current = index;
        page.removeAllViews();
        page.addView(sliders.get(index).getView(),
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(next);
            postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float radius = 4 * getResources().getDisplayMetrics().density;
        float x = getWidth() / 2f - (sliders.size() - 1) * radius * 1.5f;
        for (int i = 0; i < sliders.size(); i++) {
            dotPaint.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(x + i * radius * 3, getHeight() - radius * 3, radius, dotPaint);
        }
    }
}
