/*
 * Groups the robot calls to the server: create, delete, info lookup by ids, the three field
 * updates, and enable or disable. Each call fills a new RobotCtoInfo with only the fields that
 * operation needs and sends it as the body of a JSON request to a path built by UrlUtils. Create
 * parses its reply into RobotCreateCtoModel, and info lookup parses into a list of RobotCtoModel
 * via RobotListRequest. Delete, update and enable use a RequestCallback instead.
 */
package com.galvonex.robot.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.meeting.common.request.RequestCallback;
import com.galvonex.networksdk.network.Response;
import com.galvonex.robot.request.bean.RobotCreateCtoModel;
import com.galvonex.robot.request.bean.RobotCtoInfo;
import com.galvonex.robot.request.bean.RobotCtoModel;

import java.util.Collections;
import java.util.List;

/**
 * 机器人请求
 *
 */

public class RobotRequests {

    /**
     * 创建群机器人
     */
    public static void createGroupRobot(String groupId, String name, String imgId, String desc, Response.Listener<RobotCreateCtoModel> callback) {
        RobotCtoInfo info = new RobotCtoInfo();
        info.setGroupId(groupId);
        info.setRobotImg(imgId);
        info.setRobotName(name);
        info.setRobotDesc(desc);
        // The reply is parsed into RobotCreateCtoModel and handed to callback.
        ObjectJsonRequest.newRequest(UrlUtils.buildUrl("/xuntong/ecLite/convers/createGroupRobot"), callback, RobotCreateCtoModel.class, info).send();
    }

    /**
     * 删除群机器人
     */
    public static void deleteGroupRobot(String robotId, String groupId, RequestCallback callback) {
        RobotCtoInfo info = new RobotCtoInfo();
        info.setRobotId(robotId);
        info.setGroupId(groupId);
        ObjectJsonRequest.newEmptyRequest(UrlUtils.buildUrl("/xuntong/ecLite/convers/delGroupRobot"), callback, info).send();
    }

    public static void getRobotInfo(String groupId, String robotId, Response.Listener<List<RobotCtoModel>> callback) {
        // The single id goes in a one-element list, so the callback still receives a list.
        getRobotInfosByIds(groupId, Collections.singletonList(robotId), callback);
    }

    /**
     * 获取机器人信息
     */
    public static void getRobotInfosByIds(String groupId, List<String> idList, Response.Listener<List<RobotCtoModel>> callback) {
        // The body carries the id list and the group id.
        RobotCtoInfo info = new RobotCtoInfo();
        info.setRobotIds(idList);
        info.setGroupId(groupId);
        // info is passed as the JSON body, with null for the class.
        new RobotListRequest(UrlUtils.buildUrl("/xuntong/ecLite/convers/getRobotInfobyIds"), callback, info, null).send();
    }

    /**
     * 更新机器人头像
     */
    public static void updateRobotImg(String robotId, String newImgId, RequestCallback callback) {
        RobotCtoInfo info = new RobotCtoInfo();
        // Only the image field is set on this request; updateRobot then adds the robot id.
        info.setRobotImg(newImgId);
        updateRobot(info, robotId, callback);
    }

    /**
     * 更新机器人名称
     */
    public static void updateRobotName(String robotId, String newName, RequestCallback callback) {
        RobotCtoInfo info = new RobotCtoInfo();
        info.setRobotName(newName);
        updateRobot(info, robotId, callback);
    }

    /**
     * 更新机器人描述
     */
    public static void updateRobotDesc(String robotId, String newDesc, RequestCallback callback) {
        RobotCtoInfo info = new RobotCtoInfo();
        info.setRobotDesc(newDesc);
        updateRobot(info, robotId, callback);
    }

    /**
     * 更新机器人信息(重命名、重新选择头像、更新描述)
     */
    private static void updateRobot(RobotCtoInfo info, String robotId, RequestCallback callback) {
        info.setRobotId(robotId);
        ObjectJsonRequest.newEmptyRequest(UrlUtils.buildUrl("/xuntong/ecLite/convers/updateRobot"), callback, info).send();
    }

    /**
     * 启用或停用机器人
     */
    public static void enableRobot(String robotId, boolean status, RequestCallback callback) {
        RobotCtoInfo info = new RobotCtoInfo();
        info.setRobotId(robotId);
        // Maps true to STATUS_OPEN and false to STATUS_CLOSE.
        info.setStatus(status ? RobotCtoInfo.STATUS_OPEN : RobotCtoInfo.STATUS_CLOSE);
        ObjectJsonRequest.newEmptyRequest(UrlUtils.buildUrl("/xuntong/ecLite/convers/enableRobot"), callback, info).send();
    }
}
