/*
 * Runs a camera preview on the layout's surface and tries to decode every preview frame with one
 * zxing multi-format reader. The surface callbacks own the camera: surfaceCreated opens it and
 * attaches this activity as preview callback, and surfaceDestroyed detaches and releases it, so
 * frames arrive only between the two. The intent extras set the title, the tip and whether the
 * input button shows. The first frame that decodes sets the result and finishes the screen. A
 * frame that fails is dropped, and the reader is reset either way.
 */
package com.dorrobex.qrCode.zxing.app;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.moduleUtils.Utils;
import com.dorrobex.sdk.moduleAmap.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scanner screen: each camera preview frame is decoded (QR codes and bar codes); the first text
 * found is returned as SCAN_RESULT with RESULT_OK. With showInputView "true" an input button
 * returns isBtn instead.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final String TAG = "moduleLog";
    /**
     * The reader is created once and shared by all frames, so the reset in onPreviewFrame's
     * finally block is what keeps one frame's state out of the next.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Non-null only between a successful surfaceCreated and surfaceDestroyed; it is also set back
     * to null on release, so a second destroy call does nothing.
     */
    private Camera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.capture_title)).setText(intent.getStringExtra("titleText"));
        String tipText = intent.getStringExtra("tipText");
        ((TextView) findViewById(R.id.capture_tip)).setText(TextUtils.isEmpty(tipText) ? Utils.tipText : tipText);
        View input = findViewById(R.id.capture_input);
        // The constant is compared first, so a missing extra (null) just leaves the button as the
        // layout has it, with no click handler.
        if ("true".equals(intent.getStringExtra("showInputView"))) {
            input.setVisibility(View.VISIBLE);
            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This result has no SCAN_RESULT, so a caller tells the button case from a
                    // scan by the isBtn extra.
                    setResult(RESULT_OK, new Intent().putExtra("isBtn", true));
                    finish();
                }
            });
        }
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without setResult, so the caller gets the default RESULT_CANCELED
                // and no data.
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera. If it fails, or returns null and
            // the next call throws, the exception is only logged and no frames are delivered.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "surfaceCreated: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so onPreviewFrame is not
            // handed a frame from a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** A frame is NV21, so its first width * height bytes are the luminance plane. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read from the camera's parameters on each frame rather than cached.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame from (0, 0) with no horizontal flip. For example, a 640
        // x 480 preview uses the first 640 * 480 = 307200 bytes of data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
            finish();
        } catch (ReaderException e) {
            // No code in this frame: wait for the next one.
        } finally {
            mReader.reset();
        }
    }
}
