// Stand-in for the native PDF SDK (com.zaltero.gsdk): a width and height in points.
package com.zaltero.gsdk.utils;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
