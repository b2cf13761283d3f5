package com.nj.wellsign.young.wellsignsdk.floatingeditor;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import java.io.Serializable;

/**
 * Config for floating editor<br>
 */

public class FloatingEditorConfig implements Serializable {

    /**
     * Package-private with no getters, so only classes in this package read these ids.
     */
    int layoutRes;
    int titleId;
    int contentId;
    int actionId;

    /**
     * @param layoutRes layout resource id
     * @param titleId   title view id
     * @param contentId content view id
     * @param actionId  action view id
     */
    public FloatingEditorConfig(@LayoutRes int layoutRes, @IdRes int titleId, @IdRes int contentId, @IdRes int actionId) {
        this.layoutRes = layoutRes;
        this.titleId = titleId;
        this.contentId = contentId;
        this.actionId = actionId;
    }
}
