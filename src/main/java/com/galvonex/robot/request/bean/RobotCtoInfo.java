/*
 * Robot request bean that is filled only through setters and has no getters; its status constants
 * are shared with RobotCtoModel.
 */
package com.galvonex.robot.request.bean;

import com.galvonex.request.IProguardKeeper;

import java.util.List;

/**
 * 机器人信息
 */
public class RobotCtoInfo implements IProguardKeeper {
    /**
     * 0 and 1 are the only status values that RobotCtoModel.setEnable writes and that isEnable
     * compares against.
     */
    public static final int STATUS_CLOSE = 0;
    public static final int STATUS_OPEN = 1;

    private String groupId;
    private String robotDesc;
    private String robotId;
    private List<String> robotIds;
    private String robotImg;

    private String robotName;
    /**
     * Boxed, so it stays null if setStatus is never called or is passed null.
     */
    private Integer status;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setRobotDesc(String robotDesc) {
        this.robotDesc = robotDesc;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public void setRobotIds(List<String> robotIds) {
        this.robotIds = robotIds;
    }

    public void setRobotImg(String robotImg) {
        this.robotImg = robotImg;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
