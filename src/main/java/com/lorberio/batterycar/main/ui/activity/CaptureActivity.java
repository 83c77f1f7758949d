/*
 * Scans a QR code or barcode from the live camera preview. The camera is opened in onResume and
 * released in onPause, while the preview surface arrives through the SurfaceHolder callbacks, so
 * the preview starts from whichever of the two happens second. Each preview frame goes to
 * onPreviewFrame, which decodes its luminance bytes with one shared MultiFormatReader and finishes
 * with the text once a frame decodes. The back button finishes with no result set, and the skip
 * button finishes with RESULT_SKIP.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;

import java.io.IOException;

/**
 * 扫描二维码/条形码：识别相机预览帧，结果放在 extra "result" 中以 RESULT_OK 返回。
 * extra "index" 为 "1"（注册时）显示“跳过”按钮，跳过返回结果码 7。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 跳过扫描的结果码（注册页） */
    public static final int RESULT_SKIP = 7;

    private SurfaceHolder mHolder;
    /**
     * Kept in step by surfaceCreated and surfaceDestroyed so onResume knows whether it can start
     * the preview itself.
     */
    private boolean hasSurface = false;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Set after the first successful decode so that frames arriving before finish() takes effect
     * are ignored and the result is set only once.
     */
    private boolean isDecoded = false;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_capture);
        findViewById(R.id.capture_back).setOnClickListener(this);
        View skipBtn = findViewById(R.id.capture_skip);
        skipBtn.setOnClickListener(this);
        if ("1".equals(getIntent().getStringExtra("index"))) {
            skipBtn.setVisibility(View.VISIBLE);
        }
        mHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() throws when the camera cannot be opened; that case is folded into null
            // so the single check below handles both.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            toast("无法打开相机");
            return;
        }
        // onPreviewFrame uses this size to read every frame, so it must come from the same camera
        // that delivers the frames.
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        // 预览要等界面上的 Surface 建好后才能开始
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            toast("无法打开相机");
        }
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is removed before stopping and releasing so that no frame reaches
            // onPreviewFrame for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // If the camera is not open yet, onResume starts the preview itself once it opens it.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 预览帧是 NV21 格式，前 宽×高 个字节就是亮度，交给 zxing 识别
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isDecoded) {
            return;
        }
        // The crop spans the whole frame, and false means no horizontal flip; for a 1280×720
        // preview the first 921,600 bytes are read as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
                0, 0, mPreviewSize.width, mPreviewSize.height, false);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            isDecoded = true;
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // 这一帧里没有可识别的码，等下一帧
        } finally {
            // Runs after every frame, whether or not a code was found, so reader state from one
            // decodeWithState call does not carry into the next frame.
            mReader.reset();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
            case R.id.capture_back:
                finish();
                break;
            case R.id.capture_skip:
                // No intent is attached, so the caller gets code 7 with no data.
                setResult(RESULT_SKIP);
                finish();
                break;
        }
    }
}
