/*
 * Receives each frame's displacement from FlingAnimation and one call when the fling ends.
 */
package com.dorrobex.displayimage;

public interface FlingAnimationListener {

    void onMove(float deltaX, float deltaY);

    void onComplete();
}
