// Stand-in for the cn.lightsky InfiniteIndicator library: one slide of the banner, an image from a URL or a
// resource, fitted to the banner.
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public abstract class BaseSliderView {
    public enum ScaleType {Fit}

    private final Context context;
    private String url;
    private int res;
    private ImageView view;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView image(int res) {
        this.res = res;
        return this;
    }

    /**
     * Fit is the one scale type there is.
     */
    public BaseSliderView setScaleType(ScaleType type) {
        return this;
    }

    /**
     * The view that shows this slide.
     */
    public View getView() {
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            if (url != null) {
                Picasso.with(context).load(url).into(view);
            } else if (res != 0) {
                view.setImageResource(res);
            }
        }
        return view;
    }
}
