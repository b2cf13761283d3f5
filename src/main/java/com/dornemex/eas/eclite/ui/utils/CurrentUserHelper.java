/*
 * Returns the stored user id, read afresh on each call; null when none is stored.
 */
package com.dornemex.eas.eclite.ui.utils;

import com.dornemex.eas.eclite.model.Me;

public class CurrentUserHelper {

    public static String getCurrentUserId() {
        return Me.get().userId;
    }
}
