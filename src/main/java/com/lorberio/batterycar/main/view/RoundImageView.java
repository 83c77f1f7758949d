/*
 * An image view that adds nothing to CircleImageView and only passes the XML constructor through
 * to it.
 */
package com.lorberio.batterycar.main.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorberio.batterycar.common.view.CircleImageView;

/**
 * 圆形头像，与 CircleImageView 相同
 */
public class RoundImageView extends CircleImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
