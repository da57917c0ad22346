/*
 * Slows a fling down frame by frame. Each update reports that frame's displacement to the listener
 * and returns false once the motion has dropped below the threshold.
 */
package com.dorrobex.displayimage;

public class FlingAnimation implements Animation {

    private float factor = 0.95f;
    private float threshold = 10;
    private float velocityX;
    private float velocityY;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView imageView, long deltaTimeMillis) {
        float deltaTimeSeconds = deltaTimeMillis / 1000f;
        // Displacement uses the velocity from before this frame's decay; with velocityX 1000 and
        // 16 ms, deltaX is 16.
        float deltaX = (velocityX) * deltaTimeSeconds;
        float deltaY = (velocityY) * deltaTimeSeconds;

        velocityX = velocityX * factor;
        velocityY = velocityY * factor;

        // Both axes must stay above the threshold, so a fling with velocityY 0 ends after its
        // first frame.
        boolean active = Math.abs(velocityX) > threshold
                && Math.abs(velocityY) > threshold;

        if (listener != null) {
            listener.onMove(deltaX, deltaY);
            // onComplete fires on the same frame as the final onMove, right after it.
            if (!active) {
                listener.onComplete();
            }
        }

        return active;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

}
