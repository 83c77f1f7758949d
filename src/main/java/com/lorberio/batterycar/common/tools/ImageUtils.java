/*
 * Loads images either from a URL into an ImageView through Picasso, or from a local file into a
 * Bitmap.
 */
package com.lorberio.batterycar.common.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 图片加载
 */
public class ImageUtils {

    /**
     * 加载网络图片到ImageView
     */
    public static void displayImage(String url, ImageView imageView) {
        Picasso.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * 读取本地图片，失败返回null
     */
    public static Bitmap getLoacalBitmap(File file) {
        // decodeFile returns null when the file is missing or is not a decodable image.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
