/*
 * Holds one robot's details as public serializable fields, with getters and setters over a subset
 * of them. Its int status can be read and written directly or through isEnable and setEnable,
 * which map it onto RobotCtoInfo's STATUS_OPEN and STATUS_CLOSE. The static formatRealImgUrl turns
 * an image reference into a download URL through YzjRemoteUrlAssembler.
 */
package com.galvonex.robot.request.bean;

import com.galvonex.request.IProguardKeeper;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.Serializable;

/**
 * 机器人信息
 */
public class RobotCtoModel implements IProguardKeeper, Serializable {
    public long createTime;
    public String createUserId;
    public String fullWebhook;
    public String groupId;
    public int isAdd;
    public long lastUpdateTime;

    public String previewUrl;
    public String robotDesc;
    public String robotId;
    public String robotImg;

    public String robotName;

    public int softDel;
    /**
     * 1 开启，0 关闭
     */
    public int status;

    public int type;

    /**
     * Static and independent of any instance; passes the image reference on with the fixed "w260"
     * argument.
     */
    public static String formatRealImgUrl(final String imgUrl) {
        return YzjRemoteUrlAssembler.getFileDownloadUrl(imgUrl, "w260");
    }

    public String getFullWebhook() {
        return fullWebhook;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getRobotDesc() {
        return robotDesc;
    }

    public String getRobotId() {
        return robotId;
    }

    public String getRobotImg() {
        return robotImg;
    }

    public String getRobotName() {
        return robotName;
    }

    /**
     * Autoboxes the int field, so the result is never null.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * True only when status is 1; 0 and any other value count as disabled.
     */
    public boolean isEnable() {
        return status == RobotCtoInfo.STATUS_OPEN;
    }

    public void setEnable(boolean enable) {
        this.status = enable ? RobotCtoInfo.STATUS_OPEN : RobotCtoInfo.STATUS_CLOSE;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setRobotDesc(String robotDesc) {
        this.robotDesc = robotDesc;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public void setRobotImg(String robotImg) {
        this.robotImg = robotImg;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    /**
     * Unboxes into the int field, so a null argument throws NullPointerException.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
}
