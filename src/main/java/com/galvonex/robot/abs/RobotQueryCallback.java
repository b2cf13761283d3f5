package com.galvonex.robot.abs;

import com.galvonex.imsdk.thread.ThreadPoolManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.melvenix.android.dao.RobotDao;

import java.util.List;

/**
 * Takes the answer to a one-robot query: the robot, marked with its group, is kept locally and
 * handed to onRobotLoaded. An empty answer hands nothing on.
 */
public abstract class RobotQueryCallback extends Response.Listener<List<RobotCtoModel>> {
    private final String groupId;

    public RobotQueryCallback(String groupId) {
        this.groupId = groupId;
    }

    protected abstract void onRobotLoaded(RobotCtoModel model);

    @Override
    protected void onSuccess(List<RobotCtoModel> robots) {
        if (robots == null || robots.isEmpty()) {
            return;
        }
        final RobotCtoModel model = robots.get(0);
        model.setGroupId(groupId);
        ThreadPoolManager.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                RobotDao.saveRobot(model);
            }
        });
        onRobotLoaded(model);
    }
}
