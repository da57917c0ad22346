/*
 * Callback that receives a Bitmap through onFinish once its caller has one to hand over.
 */
package com.dorrobex.AliyunOcrIdCard.cropper;

import android.graphics.Bitmap;

public interface CropListener {
    void onFinish(Bitmap bitmap);
}
