package com.galvonex.robot.config;

import android.view.View;

import com.galvonex.utils.dialog.DialogHelper;
import com.tellhow.yzj.R;

/**
 * The "how to use" button of the robot screens: it explains how a service posts to the group
 * through the robot's webhook.
 */
public class RobotConfigHelper {

    public static void setupConfigButton(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showMessage(v.getContext(), v.getContext().getString(R.string.group_robot_config_title),
                        v.getContext().getString(R.string.group_robot_config_tip), v.getContext().getString(R.string.sure), null);
            }
        });
    }
}
