/*
 * Callbacks for touch coordinates, position changes and scale factor.
 */
package com.dorrobex.displayimage;

public interface GestureImageViewListener {
    void onTouch( float x, float y);
    void onPosition(float deltaX, float deltaY);

    void onScale(float factor);
}
