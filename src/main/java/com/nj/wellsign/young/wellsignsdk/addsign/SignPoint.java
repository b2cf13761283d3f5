package com.nj.wellsign.young.wellsignsdk.addsign;

/** A point of a saved signature's stroke. */
public class SignPoint {
    public final float x;
    public final float y;

    public SignPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
