/*
 * Reuses the name editor's screen, save button and result handling, changing only the title and
 * the request that saves an existing robot's text.
 */
package com.galvonex.robot.edit;

import android.app.Activity;

import com.galvonex.meeting.common.request.RequestCallback;
import com.galvonex.robot.request.RobotRequests;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.tellhow.yzj.R;

/**
 * Edits a robot's description, as EditNameActivity edits its name.
 */
public class EditDescActivity extends EditNameActivity {
    /**
     * Differs from the name editor's 101 so the caller can tell the two results apart; both carry
     * the text under TEXT.
     */
    public static final int REQUEST_CODE = 102;

    public static void startForCreate(Activity activity, String desc) {
        start(activity, EditDescActivity.class, REQUEST_CODE, desc, null);
    }

    public static void startForEdit(Activity activity, RobotCtoModel model, String groupId) {
        start(activity, EditDescActivity.class, REQUEST_CODE, model.getRobotDesc(), model);
    }

    @Override
    protected int getTitleRes() {
        return R.string.group_robot_edit_desc;
    }

    @Override
    protected void update(String robotId, String text, RequestCallback callback) {
        RobotRequests.updateRobotDesc(robotId, text, callback);
    }
}
