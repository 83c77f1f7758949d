// Stand-in for the handmark PullToRefresh library: a vertical layout holding the refreshable view between a
// header and a footer line. A drag down that starts with the view at its top calls onPullDownToRefresh, a drag
// up that starts at its bottom calls onPullUpToRefresh; the line shows until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {PULL_FROM_START, BOTH}

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    private boolean downAtStart;
    private boolean downAtEnd;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
        header = loadingLine(context);
        footer = loadingLine(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView loadingLine(Context context) {
        TextView line = new TextView(context);
        line.setText("正在加载...");
        line.setGravity(Gravity.CENTER);
        line.setPadding(0, 16, 0, 16);
        line.setVisibility(GONE);
        return line;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its first or its last content.
     */
    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downAtStart = isReadyForPullStart();
                downAtEnd = isReadyForPullEnd();
                break;
            // Unlike the library, no header is dragged along with the finger here: nothing moves
            // during the drag, and only the distance between touch down and touch up, checked on
            // release against the fixed 48 dp set in the constructor, decides whether a refresh
            // starts.
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                if (!refreshing && listener != null) {
                    if (dy > pullDistance && downAtStart) {
                        refreshing = true;
                        header.setVisibility(VISIBLE);
                        listener.onPullDownToRefresh(this);
                    } else if (dy < -pullDistance && downAtEnd && mode == Mode.BOTH) {
                        refreshing = true;
                        footer.setVisibility(VISIBLE);
                        listener.onPullUpToRefresh(this);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
