/*
 * Wraps one inflated list row and stores itself in the row's tag, so a recycled row brings its
 * holder back. Child views are cached by id in a SparseArray, so findViewById runs once per id per
 * row. Every setter goes through getView, taking a view id from the row's layout and casting where
 * a TextView or ImageView is needed.
 */
package com.lorberio.batterycar.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * 通用ViewHolder，缓存一行中的控件
 */
public class ViewHolder {

    /**
     * Cache from view id to child view, filled lazily by getView.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;
    private final View mConvertView;
    /**
     * Updated on every get, so it holds the row's current position, not the one it was created
     * for.
     */
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        // Inflated against parent with attachToRoot false, so the parent's layout params apply
        // without adding the row to it.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 复用已有的行，没有则新建
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A non-null convertView must come from this class, since its tag is cast to ViewHolder.
        ViewHolder holder = convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A null lookup result reads back as null from the cache, so a missing id is searched
            // again on each call.
            mViews.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    /**
     * @param colorId 颜色资源id
     */
    public void setBgColor(int viewId, int colorId) {
        // colorId is a resource id resolved through the context's resources, unlike setFontColor,
        // which takes a color value.
        getView(viewId).setBackgroundColor(mContext.getResources().getColor(colorId));
    }

    /**
     * @param color 颜色值
     */
    public void setFontColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
    }

    public void setImageByUrl(int viewId, String url) {
        // Picasso loads the image asynchronously into the view.
        Picasso.with(mContext).load(url).into((ImageView) getView(viewId));
    }

    public void setClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    public void setViewVisible(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
    }

    public void setViewGone(int viewId) {
        // GONE removes the view from layout, unlike INVISIBLE; setViewVisible reverses it.
        getView(viewId).setVisibility(View.GONE);
    }
}
