/*
 * Names the four corners of a rectangle, from top-left to bottom-right.
 */
package com.dorrobex.AliyunOcrIdCard.cropper;

public enum CropPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
