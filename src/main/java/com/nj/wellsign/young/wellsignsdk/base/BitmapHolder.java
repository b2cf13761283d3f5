/*
 * Pairs a bitmap with an enabled flag that starts as true.
 */
package com.nj.wellsign.young.wellsignsdk.base;

import android.graphics.Bitmap;

public class BitmapHolder{
    public Bitmap bitmap;
    public boolean enabled = true;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
