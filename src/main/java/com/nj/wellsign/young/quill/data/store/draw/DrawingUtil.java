package com.nj.wellsign.young.quill.data.store.draw;

import android.content.Context;

import com.nj.wellsign.young.quill.core.paper.style.PaperStyle;

/** The screen's drawing defaults and the listener told when a page's graphics change. */
public class DrawingUtil implements GraphicsListener {
    private static DrawingUtil instance;
    private boolean modified;

    public static void init(Context context) {
        instance = new DrawingUtil();
    }

    public static DrawingUtil getInstance() {
        if (instance == null) {
            instance = new DrawingUtil();
        }
        return instance;
    }

    public static GraphicsListener getGraphicsListener() {
        return getInstance();
    }

    /** The paper of new pages. */
    public static PaperStyle getDefault() {
        return PaperStyle.RULED;
    }

    @Override
    public void onGraphicsModified() {
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }
}
