/*
 * Immutable pair of pen settings, one for signing and one for comments, each a gear and a default
 * colour, read back only through getters.
 */
package com.nj.wellsign.young.wellsignsdk.entrance;

/** Pens the caller chooses: gears count from 1 (of 8), a null colour keeps the stored one. */
public class BrushOptions {
    /**
     * Callers refer to these constants by name, so renaming one changes what callers must write.
     */
    public enum BrushColor { BlACK, GRAY, RED, BLUE, PURPLE, GREEN, YELLOW }

    private int signBrushGear;
    private BrushColor signBrushDefaultColor;
    private int commentBrushGear;
    private BrushColor commentBrushDefaultColor;

    /**
     * Stores the values as given: no gear range is checked here and null colours stay null.
     */
    public BrushOptions(int signBrushGear, BrushColor signBrushDefaultColor, int commentBrushGear, BrushColor commentBrushDefaultColor) {
        this.signBrushGear = signBrushGear;
        this.signBrushDefaultColor = signBrushDefaultColor;
        this.commentBrushGear = commentBrushGear;
        this.commentBrushDefaultColor = commentBrushDefaultColor;
    }

    public int getSignBrushGear() {
        return signBrushGear;
    }

    public BrushColor getSignBrushDefaultColor() {
        return signBrushDefaultColor;
    }

    public int getCommentBrushGear() {
        return commentBrushGear;
    }

    public BrushColor getCommentBrushDefaultColor() {
        return commentBrushDefaultColor;
    }
}
