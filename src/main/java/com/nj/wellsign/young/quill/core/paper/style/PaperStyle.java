package com.nj.wellsign.young.quill.core.paper.style;

/** The paper under a page; saved by ordinal, so new styles go at the end. */
public enum PaperStyle {
    RULED(60), NARROWRULED(40);

    /** Line spacing in pixels at the fit zoom. */
    public final int spacing;

    PaperStyle(int spacing) {
        this.spacing = spacing;
    }
}
