package com.galvonex.im.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the group chat screen, which is not part of this code: an empty screen that the
 * robot screens return to.
 */
public class ChatActivity extends FragmentActivity {

    /**
     * Brings the chat below the calling screens back to the top, closing the screens above it.
     */
    public static void backToChat(Activity activity) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
