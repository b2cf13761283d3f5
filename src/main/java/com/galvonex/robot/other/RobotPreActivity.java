/*
 * Shows the introduction screen before creating a group robot. The group id and name passed to
 * start are carried through to the creation screen when the user submits. The config button is set
 * up by a shared helper.
 */
package com.galvonex.robot.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvenix.android.ui.SwipeBackActivity;
import com.tellhow.yzj.R;
import com.galvonex.robot.config.RobotConfigHelper;
import com.galvonex.robot.create.RobotCreateActivity;

/**
 * 创建机器人
 *
 */

public class RobotPreActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_preview);
        initStatusBar(this);

        findViewById(R.id.act_group_robot_pre_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RobotCreateActivity.start(RobotPreActivity.this, getIntent().getStringExtra("GROUP_ID"), getIntent().getStringExtra("GROUP_NAME"));
                // Closes this screen, so going back from the creation screen skips the
                // introduction.
                finish();
            }
        });
        RobotConfigHelper.setupConfigButton(findViewById(R.id.act_group_robot_pre_config));
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTopTitle(R.string.group_robot_title);
    }

    /**
     * The "GROUP_ID" and "GROUP_NAME" keys must match the ones the submit handler reads.
     */
    public static void start(Context context, String groupId, String name) {
        Intent intent = new Intent(context, RobotPreActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("GROUP_NAME", name);
        context.startActivity(intent);
    }
}
