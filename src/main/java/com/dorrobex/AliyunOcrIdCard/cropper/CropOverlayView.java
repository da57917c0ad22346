/*
 * Holds the crop frame as one RectF in view pixels; `getFrame` returns that same object. A touch
 * down picks the corner within reach, each move drags it, and any other action ends the drag.
 * `moveCorner` keeps the width and height at least two reaches.
 */
package com.dorrobex.AliyunOcrIdCard.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame: it starts inset by a tenth of the view on each side, and a corner touched
 * within reach follows the finger, staying inside the view and leaving the frame a minimum size.
 */
public class CropOverlayView extends View {
    /**
     * Set only by onSizeChanged and moveCorner; a size change resets it and discards any drag.
     */
    private final RectF mFrame = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Half the minimum frame side. For example, at density 2 the reach is 48 px and the frame can
     * shrink to 96 px square.
     */
    private final float mReach;
    /**
     * The corner being dragged, or null when no drag is in progress.
     */
    private CropPosition mDragging;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mReach = 24 * density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
    }

    public RectF getFrame() {
        return mFrame;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Insets the frame by a tenth on each side. For a 1000×600 view this gives left 100, top
        // 60, right 900, bottom 540.
        mFrame.set(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.9f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mFrame, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            // Returning false when no corner is near means Android sends the rest of that gesture
            // elsewhere, so moves away from the corners are ignored.
            case MotionEvent.ACTION_DOWN:
                mDragging = cornerAt(x, y);
                return mDragging != null;
            case MotionEvent.ACTION_MOVE:
                if (mDragging != null) {
                    // Clamps the finger to the view first, so the frame never leaves the view.
                    moveCorner(Math.max(0, Math.min(x, getWidth())), Math.max(0, Math.min(y, getHeight())));
                    invalidate();
                }
                return true;
            // Up, cancel and any other action end the drag.
            default:
                mDragging = null;
                return true;
        }
    }

    private CropPosition cornerAt(float x, float y) {
        // Each edge is tested on its own, making a square zone around each corner. With left = 100
        // and a reach of 48, any x from 52 to 148 is near the left edge. Where zones overlap,
        // top-left is checked first and wins.
        boolean left = Math.abs(x - mFrame.left) <= mReach;
        boolean right = Math.abs(x - mFrame.right) <= mReach;
        boolean top = Math.abs(y - mFrame.top) <= mReach;
        boolean bottom = Math.abs(y - mFrame.bottom) <= mReach;
        if (left && top) {
            return CropPosition.TOP_LEFT;
        } else if (right && top) {
            return CropPosition.TOP_RIGHT;
        } else if (left && bottom) {
            return CropPosition.BOTTOM_LEFT;
        } else if (right && bottom) {
            return CropPosition.BOTTOM_RIGHT;
        }
        return null;
    }

    private void moveCorner(float x, float y) {
        // The dragged edge stops short of the opposite edge. With right = 900 and min = 96,
        // dragging the left edge to x = 850 sets left to min(850, 804) = 804.
        float min = 2 * mReach;
        if (mDragging == CropPosition.TOP_LEFT || mDragging == CropPosition.BOTTOM_LEFT) {
            mFrame.left = Math.min(x, mFrame.right - min);
        } else {
            mFrame.right = Math.max(x, mFrame.left + min);
        }
        if (mDragging == CropPosition.TOP_LEFT || mDragging == CropPosition.TOP_RIGHT) {
            mFrame.top = Math.min(y, mFrame.bottom - min);
        } else {
            mFrame.bottom = Math.max(y, mFrame.top + min);
        }
    }
}
