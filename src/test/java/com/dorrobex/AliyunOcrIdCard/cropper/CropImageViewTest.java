/*
 * Tests CropImageView.crop on a 200 x 100 bitmap shown in a 300 x 300 view. Corners of the overlay
 * frame are dragged with one down, move and up event each, and the cropped size is checked in
 * bitmap pixels. A view distance turns into bitmap pixels by dividing by the 1.5 display scale;
 * vertical positions are measured from the image top at y = 75. crop answers through a callback,
 * and null stands for nothing to crop.
 */
package com.dorrobex.AliyunOcrIdCard.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dorrobex.AliyunOcrIdCard.R;
import com.dorrobex.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {
    private CropImageView cropView;
    private Bitmap cropped;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cropView = new CropImageView(activity, null);
        // A 300 x 300 view shows the 200 x 100 photo at 1.5 times, from y = 75 to 225.
        activity.setContentView(cropView, new ViewGroup.LayoutParams(300, 300));
        Harness.idle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        CropOverlayView overlay = (CropOverlayView) cropView.findViewById(R.id.overlay_crop);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void crop() {
        cropView.crop(bitmap -> cropped = bitmap);
    }

    @Test
    public void cropTakesThePartOfThePhotoInsideTheDraggedFrame() {
        crop();
        // With no bitmap set, crop answers null.
        assertNull(cropped);
        cropView.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        crop();
        // Without any drag, the frame covers 160 x 100 of the photo, i.e. view x 30 to 270 and y
        // 75 to 225.
        assertEquals(160, cropped.getWidth(), 1);
        assertEquals(100, cropped.getHeight(), 1);

        // The top-left corner goes to (75, 150), giving (270 − 75) / 1.5 = 130 and (225 − 150) /
        // 1.5 = 50.
        drag(30, 30, 75, 150);
        crop();
        assertEquals(130, cropped.getWidth(), 1);
        assertEquals(50, cropped.getHeight(), 1);

        // A corner dragged past the opposite one leaves the frame its minimum size (48 px here).
        drag(270, 270, 0, 0);
        crop();
        // 48 view pixels / 1.5 = 32 bitmap pixels on each side.
        assertEquals(32, cropped.getWidth(), 1);
        assertEquals(32, cropped.getHeight(), 1);

        drag(123, 198, 300, 300);
        // This drag takes the top-left corner down to y = 240, below the photo's bottom edge at
        // 225, and crop then answers null.
        drag(75, 150, 75, 240);
        crop();
        assertNull(cropped);
    }
}
