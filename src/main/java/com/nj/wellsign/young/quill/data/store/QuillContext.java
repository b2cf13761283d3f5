package com.nj.wellsign.young.quill.data.store;

import android.content.Context;

import com.nj.wellsign.young.quill.core.factory.PageFactory;

/** The page factory of a screen that draws pages of its own (the signature pad). */
public class QuillContext extends PageFactory {
    public QuillContext(Context context) {
    }
}
