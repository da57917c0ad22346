/*
 * Callbacks for each zoom step, with its scale and pivot point, and for completion.
 */
package com.dorrobex.displayimage;

public interface ZoomAnimationListener {
    void onZoom(float scale, float pivotX, float pivotY);

    void onComplete();
}
