package com.dornemex.eas.eclite.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the group's file list (extras extra_groupid, tab_position), a chat screen that is
 * not part of this code: an empty screen.
 */
public class ChatFilesActivity extends FragmentActivity {
}
