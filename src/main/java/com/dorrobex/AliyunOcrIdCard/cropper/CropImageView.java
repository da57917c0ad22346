package com.dorrobex.AliyunOcrIdCard.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrobex.AliyunOcrIdCard.R;

/**
 * Shows a photo under a frame whose corners the user drags; crop hands the part of the photo
 * inside the frame to the listener, or null when the frame holds none of it.
 */
public class CropImageView extends FrameLayout {
    private final ImageView mImageView;
    private final CropOverlayView mOverlayView;
    private Bitmap mBitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.crop_image_view, this, true);
        mImageView = (ImageView) findViewById(R.id.img_crop);
        mOverlayView = (CropOverlayView) findViewById(R.id.overlay_crop);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
    }

    public void crop(CropListener listener) {
        if (mBitmap == null) {
            listener.onFinish(null);
            return;
        }
        // The frame is in view coordinates; the inverse of the image's matrix maps it onto the photo.
        Matrix inverse = new Matrix();
        mImageView.getImageMatrix().invert(inverse);
        // A copy, so mapping it does not move the overlay's own frame.
        RectF rect = new RectF(mOverlayView.getFrame());
        inverse.mapRect(rect);
        // intersect also clips the rect to the photo. A rect under one pixel wide or high gives
        // null, since createBitmap takes no zero size.
        if (!rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || rect.width() < 1 || rect.height() < 1) {
            listener.onFinish(null);
            return;
        }
        // Casting floors these non-negative values, so left plus width stays within the photo:
        // 12.7 and 100.6 give 12 and 100.
        listener.onFinish(Bitmap.createBitmap(mBitmap, (int) rect.left, (int) rect.top,
                (int) rect.width(), (int) rect.height()));
    }
}
