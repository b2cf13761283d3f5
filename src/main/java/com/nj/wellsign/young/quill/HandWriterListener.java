/*
 * Callbacks through which HandWriterView reports to its screen. The view calls add(page, element)
 * for new strokes and items, remove(page, element) from its eraser, onStrokeFinishedListener after
 * each pen up, and the edit and show callbacks for texts, pictures and pick areas.
 */
package com.nj.wellsign.young.quill;

import java.util.LinkedList;

/** What a HandWriterView tells its screen: items added, removed, picked, and page turns. */
public interface HandWriterListener {
    void add(QuillPage page, int index);

    void add(QuillPage page, SignElement element);

    void remove(QuillPage page, int index);

    void remove(QuillPage page, SignElement element);

    void remove(QuillPage page, LinkedList<InkStroke> items);

    boolean onNextPage(float y);

    boolean onPrePage(float y);

    void onStrokeFinishedListener();

    void onSingleClick();

    void onPickAreaListener(PickArea pickArea);

    void onEditImageListener(ImageItem2 imageItem);

    void onPickImageListener(ImageItem2 imageItem);

    void onShowImageViewListener(ImageItem2 imageItem);

    void onEditTextListener(TextItem item);

    void onShowTextViewListener(TextItem item);
}
