/*
 * Drives a single camera capture through two modes that `showResult` swaps. The preview surface's
 * callbacks open and release the camera. In capture mode, the take button decodes the picture into
 * the crop view. In result mode, OK crops, writes the JPEG and finishes, while cancel restarts the
 * preview and returns to capture mode. `mCamera` is shared by every handler and is set only while
 * the surface exists.
 */
package com.dorrobex.AliyunOcrIdCard.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrobex.AliyunOcrIdCard.R;
import com.dorrobex.AliyunOcrIdCard.cropper.CropImageView;
import com.dorrobex.AliyunOcrIdCard.cropper.CropListener;
import com.dorrobex.AliyunOcrIdCard.global.Constant;
import com.dorrobex.AliyunOcrIdCard.utils.CommonUtils;
import com.dorrobex.AliyunOcrIdCard.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Takes a photo of an ID card (take_type 1 face, 2 back) or a business license (3), lets the user
 * crop it, saves the crop as a JPEG under Constant.DIR_ROOT and finishes with result code 17 and
 * the file's path in "image_path".
 */
public class CameraActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
    public static final int RESULT_CODE = 17;
    private final String TAG = "jeremy";

    /**
     * Non-null only from a successful surfaceCreated until surfaceDestroyed; if opening fails it
     * stays null.
     */
    private Camera mCamera;
    /**
     * Whether the torch is on; it starts off and flips only when the camera lists torch support.
     */
    private boolean mFlashOn;
    private ImageView mIvCameraFlash;
    private View mLlCameraCropContainer, mLlCameraOption, mLlCameraResult;
    private CropImageView mCropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileUtils.init(this);
        setContentView(R.layout.activity_camera);
        // Any value other than 2 or 3, including a missing extra, shows the front-of-card frame.
        int type = getIntent().getIntExtra("take_type", 1);
        ImageView ivCameraCrop = (ImageView) findViewById(R.id.iv_camera_crop);
        ivCameraCrop.setImageResource(type == 3 ? R.mipmap.camera_company
                : type == 2 ? R.mipmap.camera_idcard_back : R.mipmap.camera_idcard_front);
        mIvCameraFlash = (ImageView) findViewById(R.id.iv_camera_flash);
        mLlCameraCropContainer = findViewById(R.id.ll_camera_crop_container);
        mLlCameraOption = findViewById(R.id.ll_camera_option);
        mLlCameraResult = findViewById(R.id.ll_camera_result);
        mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        mIvCameraFlash.setOnClickListener(this);
        findViewById(R.id.iv_camera_take).setOnClickListener(this);
        findViewById(R.id.iv_camera_close).setOnClickListener(this);
        findViewById(R.id.iv_camera_result_ok).setOnClickListener(this);
        findViewById(R.id.iv_camera_result_cancel).setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any failure in opening or starting the preview is only logged, leaving the screen
        // without a preview.
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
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
        // The check covers a surface destroyed after opening failed; clearing the field afterwards
        // makes a second destroy do nothing.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_camera_flash) {
            switchFlash();
        } else if (id == R.id.iv_camera_take) {
            // Taps that CommonUtils.isFastClick reports as too quick are dropped, so they do not
            // start a second capture.
            if (!CommonUtils.isFastClick()) {
                takePhoto();
            }
        } else if (id == R.id.iv_camera_close) {
            finish();
        } else if (id == R.id.iv_camera_result_ok) {
            confirm();
        } else if (id == R.id.iv_camera_result_cancel) {
            // Taking a picture stops the preview, so cancelling restarts it before the capture
            // controls return.
            mCamera.startPreview();
            showResult(false);
        }
    }

    private void switchFlash() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // getSupportedFlashModes gives null on a camera without a flash. A camera that lists flash
        // modes but no torch is treated the same way: a toast is shown and the state is left
        // unchanged.
        if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            Toast.makeText(this, R.string.no_flash, Toast.LENGTH_SHORT).show();
            return;
        }
        mFlashOn = !mFlashOn;
        parameters.setFlashMode(mFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        mIvCameraFlash.setImageResource(mFlashOn ? R.mipmap.camera_flash_on : R.mipmap.camera_flash_off);
    }

    private void takePhoto() {
        // Only the JPEG callback is passed, so there is no shutter sound callback and no raw data.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Bytes that do not decode to a bitmap keep the screen in capture mode, with its
                // preview restarted.
                if (bitmap == null) {
                    Toast.makeText(CameraActivity.this, R.string.crop_fail, Toast.LENGTH_SHORT).show();
                    camera.startPreview();
                    return;
                }
                mCropImageView.setImageBitmap(bitmap);
                showResult(true);
            }
        });
    }

    /** The result row and the crop view replace the options and the frame, or the other way. */
    private void showResult(boolean result) {
        // The four views are always switched together, so exactly one of the capture row and the
        // result row is visible.
        mLlCameraOption.setVisibility(result ? View.GONE : View.VISIBLE);
        mLlCameraCropContainer.setVisibility(result ? View.GONE : View.VISIBLE);
        mLlCameraResult.setVisibility(result ? View.VISIBLE : View.GONE);
        mCropImageView.setVisibility(result ? View.VISIBLE : View.GONE);
    }

    private void confirm() {
        // CropImageView calls the listener synchronously, with null when there is no photo or the
        // frame holds none of it.
        mCropImageView.crop(new CropListener() {
            @Override
            public void onFinish(Bitmap bitmap) {
                if (bitmap == null) {
                    Toast.makeText(CameraActivity.this, R.string.crop_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                File dir = new File(Constant.DIR_ROOT);
                // Names the file by the current time in milliseconds, so successive crops get
                // distinct names unless they land in the same millisecond.
                File file = new File(dir, System.currentTimeMillis() + ".jpg");
                // The return value of mkdirs is not checked; a directory that cannot be made shows
                // up as the IOException below.
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    Toast.makeText(CameraActivity.this, R.string.crop_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The path is set as the result before finishing, so the caller reads it with
                // result code 17.
                setResult(RESULT_CODE, new Intent().putExtra("image_path", file.getPath()));
                finish();
            }
        });
    }
}
