/*
 * A fixed table of pen widths; it holds one width, 1.
 */
package com.nj.wellsign.young.quill.core.paper;

public class PenWidthPreset {
    public static final PenWidthPreset[] PRESETS = {new PenWidthPreset(1f)};

    public final float width;

    public PenWidthPreset(float width) {
        this.width = width;
    }
}
