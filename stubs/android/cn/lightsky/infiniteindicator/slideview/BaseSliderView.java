// Stand-in for the cn.lightsky InfiniteIndicator library: one slide of the banner, an image from a URL or a
// resource.
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public abstract class BaseSliderView {
    public enum ScaleType {Fit}

    protected final Context mContext;
    private String url;
    private int res;
    private ScaleType scaleType = ScaleType.Fit;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView image(int res) {
        this.res = res;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        scaleType = type;
        return this;
    }

    /**
     * The view that shows this slide.
     */
    public abstract View getView();

    protected void bindImage(ImageView target) {
        target.setScaleType(scaleType == ScaleType.Fit ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
        if (url != null) {
            Picasso.with(mContext).load(url).into(target);
        } else if (res != 0) {
            target.setImageResource(res);
        }
    }
}
