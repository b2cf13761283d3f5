package com.nj.wellsign.young.quill;

/** A touch handler that puts something on the page. */
public abstract class Tool extends TouchHandler {
    protected final HandWriterView view;

    protected Tool(HandWriterView view) {
        super(view);
        this.view = view;
    }

    protected float getPenWidth() {
        return view.getPenThickness();
    }
}
