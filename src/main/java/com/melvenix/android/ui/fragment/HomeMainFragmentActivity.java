package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.tellhow.yzj.R;

/**
 * 主界面
 */
public class HomeMainFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (exitIfAsked(getIntent())) {
            return;
        }
        TextView name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        name.setText(R.string.app_name);
        setContentView(name);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        exitIfAsked(intent);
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
