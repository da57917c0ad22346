/*
 * Callback that receives one displacement step through onMove.
 */
package com.dorrobex.displayimage;

public interface MoveAnimationListener {
    void onMove(float deltaX, float deltaY);
}
