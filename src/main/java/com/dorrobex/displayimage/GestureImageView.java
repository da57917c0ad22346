package com.dorrobex.displayimage;

import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the user drags, pinches and flings. A touch reports onTouch, each move onPosition and
 * each pinch step onScale (the scale reached); a fling runs a FlingAnimation, and any Animation is
 * updated once a frame with the time since the previous frame until it returns false.
 */
public class GestureImageView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private float mX, mY, mScale = 1f;
    private float mLastX, mLastY;
    private GestureImageViewListener mListener;
    private Animation mAnimation;
    private long mLastFrameTime;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // Cleared by a touch down, which ends the loop at its next frame.
            if (mAnimation == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // Held locally because update may start another animation. That one runs on its own
            // posted frames, so this loop neither reposts nor clears it.
            Animation animation = mAnimation;
            // Milliseconds since the previous frame, or since animationStart for the first one.
            boolean active = animation.update(GestureImageView.this, now - mLastFrameTime);
            mLastFrameTime = now;
            if (active && animation == mAnimation) {
                postOnAnimation(this);
            } else if (animation == mAnimation) {
                mAnimation = null;
            }
        }
    };

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix takes effect only with ScaleType.MATRIX.
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                FlingAnimation fling = new FlingAnimation();
                // Velocities are in pixels per second, as GestureDetector reports them.
                fling.setVelocityX(velocityX);
                fling.setVelocityY(velocityY);
                fling.setListener(new FlingAnimationListener() {
                    @Override
                    public void onMove(float deltaX, float deltaY) {
                        move(deltaX, deltaY);
                    }

                    @Override
                    public void onComplete() {
                        // The last step has already moved the image; the frame loop ends on its own.
                    }
                });
                animationStart(fling);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Focus 100, mX 20, factor 2: mX becomes 100 - 80 * 2 = -60. The image point that
                // was at 100 lands at -60 + 80 * 2 = 100 again.
                mScale *= factor;
                // Scales about the pinch's focus, so the point under the fingers stays put.
                mX = detector.getFocusX() - (detector.getFocusX() - mX) * factor;
                mY = detector.getFocusY() - (detector.getFocusY() - mY) * factor;
                applyMatrix();
                if (mListener != null) {
                    mListener.onScale(mScale);
                }
                return true;
            }
        });
    }

    public void setGestureImageViewListener(GestureImageViewListener listener) {
        mListener = listener;
    }

    /** Runs the animation from the next frame on, replacing any that is running. */
    public void animationStart(Animation animation) {
        mAnimation = animation;
        mLastFrameTime = SystemClock.uptimeMillis();
        postOnAnimation(mFrame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so the pinch state is current before a move is handled.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling.
                mAnimation = null;
                if (mListener != null) {
                    mListener.onTouch(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // No drag while pinching or with more than one finger, so a pinch only scales.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    move(event.getX() - mLastX, event.getY() - mLastY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on from where it is.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(stay);
                mLastY = event.getY(stay);
                return true;
            default:
                break;
        }
        // Every event but a lifted extra finger sets the point the next move is measured from.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    private void move(float deltaX, float deltaY) {
        mX += deltaX;
        mY += deltaY;
        applyMatrix();
        if (mListener != null) {
            mListener.onPosition(deltaX, deltaY);
        }
    }

    private void applyMatrix() {
        // Scale, then translate: an image point p lands at p * mScale + (mX, mY). So mX and mY are
        // where the image's top-left corner is drawn.
        mMatrix.setScale(mScale, mScale);
        mMatrix.postTranslate(mX, mY);
        setImageMatrix(mMatrix);
    }
}
