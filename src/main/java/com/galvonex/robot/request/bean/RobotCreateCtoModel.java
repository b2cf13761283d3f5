/*
 * Robot-creation bean that carries only a full webhook string, readable through its single getter.
 */
package com.galvonex.robot.request.bean;

import com.galvonex.request.IProguardKeeper;

/**
 * 创建机器人
 */
public class RobotCreateCtoModel implements IProguardKeeper {
    private String fullWebhook;

    public String getFullWebhook() {
        return fullWebhook;
    }
}
