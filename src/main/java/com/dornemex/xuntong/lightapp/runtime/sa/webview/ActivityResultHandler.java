package com.dornemex.xuntong.lightapp.runtime.sa.webview;

import android.content.Intent;

/** An operation waiting for a screen it started; true when it took the result. */
public interface ActivityResultHandler {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
