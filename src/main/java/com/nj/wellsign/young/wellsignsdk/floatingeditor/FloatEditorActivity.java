/*
 * Opens a small editor screen and hands its text back through a callback kept in a static field:
 * open stores the callback and starts the activity with the config and starting text as extras,
 * and onCreate builds the layout from that config.
 */
package com.nj.wellsign.young.wellsignsdk.floatingeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/** A small editor over the screen: the typed text goes to the callback on submit. */
public class FloatEditorActivity extends Activity {
    /**
     * Static, so one callback serves whichever editor is showing; a later open replaces it.
     */
    private static FloatingEditorCallback callback;

    public static void open(Context context, FloatingEditorCallback editorCallback, FloatingEditorConfig config, String text) {
        callback = editorCallback;
        context.startActivity(new Intent(context, FloatEditorActivity.class).putExtra("config", config)
                .putExtra("text", text));
    }

    public static void start(Context context, FloatingEditorCallback editorCallback, FloatingEditorConfig config, String text) {
        open(context, editorCallback, config, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloatingEditorConfig config = (FloatingEditorConfig) getIntent().getSerializableExtra("config");
        // config comes from the extra that open always puts; starting this activity another way
        // without it makes this line throw.
        setContentView(config.layoutRes);
        final EditText content = findViewById(config.contentId);
        content.setText(getIntent().getStringExtra("text"));
        findViewById(config.actionId).setOnClickListener(v -> {
            if (callback != null) {
                callback.commitText(content.getText().toString());
            }
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismiss runs on every destroy: after commitText when the action button was used, and on
        // its own when the screen closed any other way.
        if (callback != null) {
            callback.dismiss();
        }
    }
}
