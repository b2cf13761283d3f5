/*
 * Shows the result screen after a group robot is created, with the robot's name highlighted inside
 * a formatted sentence and its webhook address. The name and webhook arrive as intent extras set
 * by start. The copy button puts the webhook on the clipboard, and another button returns to the
 * chat.
 */
package com.galvonex.robot.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ClipboardUtils;
import com.melvenix.android.util.ToastUtils;
import com.text.span.SpanTextHelper;
import com.tellhow.yzj.R;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.robot.config.RobotConfigHelper;

/**
 * 创建成功
 *
 */

public class RobotDoneActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_done);
        initStatusBar(this);
        // Runs after setContentView because initData looks up views from this layout.
        initData();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTopTitle(R.string.group_robot_done_title);
    }

    private void initData() {
        final TextView nameTxt = (TextView) findViewById(R.id.act_group_robot_done_name);
        String name = getIntent().getStringExtra("NAME");
        // A missing name becomes an empty string so lastIndexOf and length below still work; with
        // an empty name, start equals the formatted text's length and the span is empty.
        if (name == null) {
            name = "";
        }
        String format = getString(R.string.group_robot_done_format_name, name);
        // Takes the last match, so if the template text also contains the name, the final
        // occurrence is styled.
        int start = format.lastIndexOf(name);
        // The span covers the name only. For "Bot Ann ready" with name "Ann": start 4, span 4 to 7.
        SpanTextHelper.create(nameTxt, format).setSpan(R.style.RobotDoneNameStyle, start, start + name.length()).show();

        final TextView webhookTxt = (TextView) findViewById(R.id.act_group_robot_done_wh);
        final String webhook = getIntent().getStringExtra("WEBHOOK");
        webhookTxt.setText(webhook);
        findViewById(R.id.act_group_robot_done_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the same webhook string shown in webhookTxt, captured once when the
                // screen is set up.
                ClipboardUtils.copy(RobotDoneActivity.this, webhook);

                ToastUtils.showToast(RobotDoneActivity.this, R.string.group_robot_done_copy_success);
            }
        });
        findViewById(R.id.act_group_robot_done_back_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.backToChat(RobotDoneActivity.this);
            }
        });
        RobotConfigHelper.setupConfigButton(findViewById(R.id.act_group_robot_done_config));
    }

    /**
     * The "NAME" and "WEBHOOK" keys must match the ones initData reads.
     */
    public static void start(Context context, String name, String webhook) {
        Intent intent = new Intent(context, RobotDoneActivity.class);
        intent.putExtra("NAME", name);
        intent.putExtra("WEBHOOK", webhook);
        context.startActivity(intent);
    }
}
