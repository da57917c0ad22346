/*
 * Tests GestureImageView's touch handling on a 100 x 100 bitmap. Events are built by hand with
 * pointer ids and times counted from one shared downTime. The listener writes each callback as
 * text into heard, so tests can check both the order and the values against the image matrix. The
 * tests cover a one-finger drag, a two-finger pinch, and a fling that keeps moving the image after
 * release until it stops.
 */
package com.dorrobex.displayimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureImageViewTest {
    /**
     * Callbacks in the order they fired, e.g. "touch 10.0,10.0" then "position 20.0,40.0".
     */
    private final List<String> heard = new ArrayList<>();
    private GestureImageView view;
    /**
     * Every event uses this down time, and its event time is downTime plus the at offset. Speeds,
     * and so the fling, follow from these offsets.
     */
    private long downTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GestureImageView(activity);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        activity.setContentView(view);
        // Runs the pending layout work, so the view has its size before any event arrives.
        shadowOf(Looper.getMainLooper()).idle();
        view.setGestureImageViewListener(new GestureImageViewListener() {
            @Override
            public void onTouch(float x, float y) {
                heard.add("touch " + x + "," + y);
            }

            @Override
            public void onPosition(float deltaX, float deltaY) {
                heard.add("position " + deltaX + "," + deltaY);
            }

            @Override
            public void onScale(float factor) {
                heard.add("scale " + factor);
            }
        });
        downTime = SystemClock.uptimeMillis();
    }

    private float[] matrix() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    /** Sends a touch event of one or two fingers at the given time after the first finger went down. */
    private void touch(int action, long at, float... xy) {
        // Two floats per finger; finger i gets pointer id i.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Builds the event with meta and button state 0, x and y precision 1, and device, edge
        // flags, source and flags all 0.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragMovesTheImageAndReportsEachStep() {
        touch(MotionEvent.ACTION_DOWN, 0, 10, 10);
        // A move of 20, 40 from the down point is reported as the position deltas and ends up as
        // the matrix translation.
        touch(MotionEvent.ACTION_MOVE, 500, 30, 50);
        touch(MotionEvent.ACTION_UP, 1000, 30, 50);
        assertEquals("touch 10.0,10.0", heard.get(0));
        assertEquals("position 20.0,40.0", heard.get(1));
        assertEquals(20, matrix()[Matrix.MTRANS_X], 0.01);
        assertEquals(40, matrix()[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void pinchScalesAboutItsFocus() {
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // The pointer index 1 in the action bits marks the second finger, at (200, 200), as the
        // one going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, 100, 200, 200);
        // The first move sets the span to 140 (80 to 220) and the second widens it to 200, so the
        // scale is 200 / 140 ≈ 1.43. The focus stays at 150, and the translation 150 − 150 * scale
        // keeps that point still.
        touch(MotionEvent.ACTION_MOVE, 20, 80, 80, 220, 220);
        touch(MotionEvent.ACTION_MOVE, 30, 50, 50, 250, 250);
        float scale = matrix()[Matrix.MSCALE_X];
        assertEquals(200f / 140f, scale, 0.01);
        assertEquals("scale " + scale, heard.get(heard.size() - 1));
        assertEquals(150 - 150 * scale, matrix()[Matrix.MTRANS_X], 0.01);
    }

    @Test
    public void flingGlidesOnAndStops() {
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 10, 120, 110);
        touch(MotionEvent.ACTION_MOVE, 20, 140, 120);
        // At release x has moved 40: each move adds 20, and the up event at 160 adds nothing to
        // the translation.
        touch(MotionEvent.ACTION_UP, 30, 160, 130);
        float released = matrix()[Matrix.MTRANS_X];
        assertEquals(40, released, 0.01);

        // Ten seconds of looper time let the glide go past the release point (x above 40, y above
        // 30). Ten more seconds change neither the matrix nor the number of callbacks, which shows
        // the glide has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        float glided = matrix()[Matrix.MTRANS_X];
        assertTrue(glided > released);
        assertTrue(matrix()[Matrix.MTRANS_Y] > 30);
        int steps = heard.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(glided, matrix()[Matrix.MTRANS_X], 0);
        assertEquals(steps, heard.size());
    }
}
