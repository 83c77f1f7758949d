/*
 * Helpers for images and files: downloading a bitmap over HTTP, writing a bitmap as JPEG and
 * signalling a Handler, recursively deleting a folder's contents, cropping a bitmap to a circle,
 * and creating folders on external storage. The download blocks and returns null on an I/O
 * failure, while saveBitmap lets IOException reach its caller.
 */
package com.lorberio.batterycar.common.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件与图片的下载、保存
 */
public class FileUtils {

    /** 图片保存成功的消息 */
    public static final int SAVE_SUCCESS = 2448;

    /**
     * 外部存储下的目录，不存在则创建
     */
    public static File getSaveFolder(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        // The result of mkdirs is not checked, and an existing folder is returned as is.
        folder.mkdirs();
        return folder;
    }

    /**
     * 下载网络图片，失败返回null (不能在主线程调用)
     */
    public static Bitmap returnBitMap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // try-with-resources closes the stream and finally disconnects, even when decodeStream
            // returns null for non-image data.
            try (InputStream is = conn.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A malformed URL raises MalformedURLException, a subclass of IOException, so it also
            // gives null.
            return null;
        }
    }

    /**
     * 保存图片，成功后给handler发送 SAVE_SUCCESS
     */
    public static void saveBitmap(Bitmap bitmap, String path, Handler handler) throws IOException {
        File file = new File(path);
        // Creates missing parent folders before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting, and the stream is closed before the handler
            // is told.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Sent only after the file is written and closed; after an IOException no message is sent.
        handler.sendEmptyMessage(SAVE_SUCCESS);
    }

    /**
     * 删除目录下的文件，deleteThisPath 为 true 时连同目录一起删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always deleted, whatever deleteThisPath is, so false empties the
                // folder but keeps it; a plain file has no children and is deleted only when
                // deleteThisPath is true.
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            // delete returns false without throwing when it fails, for example on a folder that
            // still has children.
            file.delete();
        }
    }

    /**
     * 圆形图片
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // The output is a square of the shorter side, so a 200x100 bitmap gives 100x100.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, size, size), paint);
        // SRC_IN keeps the bitmap only where the oval was drawn, leaving the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centers the bitmap on the square: for 200x100 the offset is (-50, 0), which crops 50 px
        // from each side.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }
}
