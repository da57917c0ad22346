/*
 * One frame step for a GestureImageView, given the milliseconds elapsed since the previous step;
 * it returns a boolean.
 */
package com.dorrobex.displayimage;

public interface Animation {
    boolean update(GestureImageView imageView, long deltaTimeMillis);
}
