/*
 * Shows the app name as one centred text, and replaces it with the content of any push message
 * that an incoming intent carries. The launch intent and later ones received in onNewIntent are
 * handled in the same order: an exit request closes the app first, and otherwise any message is
 * shown.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.melvenix.android.domain.PushMessage;
import com.tellhow.yzj.R;

/**
 * 主界面
 */
public class HomeMainFragmentActivity extends AppCompatActivity {

    private TextView name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check runs before any view is built, and the early return also skips the message.
        if (exitIfAsked(getIntent())) {
            return;
        }
        name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        name.setText(R.string.app_name);
        setContentView(name);
        showPushMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!exitIfAsked(intent)) {
            showPushMessage(intent);
        }
    }

    /**
     * A push message (from a notification click or a vendor push) is opened here.
     */
    private void showPushMessage(Intent intent) {
        // This is the same key that PushUtils.openPushMessage writes, and without it the extra is
        // null and the current text stays.
        PushMessage message = (PushMessage) intent.getSerializableExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE");
        if (message != null) {
            name.setText(message.content);
        }
    }

    /**
     * exit=true (sent when the user disagrees with the protocol) closes the app.
     */
    private boolean exitIfAsked(Intent intent) {
        if (intent.getBooleanExtra("exit", false)) {
            finishAffinity();
            return true;
        }
        return false;
    }
}
