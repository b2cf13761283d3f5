/*
 * Declares the operations a floating editor offers: committing text, attaching to a parent frame,
 * and dismissing.
 */
package com.nj.wellsign.young.wellsignsdk.floatingeditor;

import android.view.ViewGroup;

public interface FloatingEditorCallback {

    void commitText(String text);

    void attachTo(ViewGroup parentFrame);

    void dismiss();
}
