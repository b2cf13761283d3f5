package com.nj.wellsign.young.quill.data.store.draw;

/** Told when a page's graphics change. */
public interface GraphicsListener {
    void onGraphicsModified();
}
