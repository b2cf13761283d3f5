package com.galvonex.todonoticenew.data;

import android.text.TextUtils;

import com.melvenix.android.util.TimeUtil;
import com.galvonex.todonoticenew.TodoNoticeRegistry;
import com.galvonex.utils.TextUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TodoNoticeSummary {

    public String content;
    public String todosourceid;
    public String appid;
    public String createDate;
    public int waitApprovalCount;
    public int waitReadCount;
    public int totalCount;
    public int todoType;

    public TodoNoticeSummary() {

    }

    public TodoNoticeSummary(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.content = jsonObject.optString("content");
            this.todosourceid = jsonObject.optString("todosourceid");
            this.appid = jsonObject.optString("appid");
            this.createDate = jsonObject.optString("createdate");
            // These counts use camelCase keys, while totalcount and createdate are lowercase; an
            // absent key reads as 0.
            waitApprovalCount = jsonObject.optInt("waitApprovalCount");
            waitReadCount = jsonObject.optInt("waitReadCount");
            totalCount = jsonObject.optInt("totalcount");
            todoType = jsonObject.optInt("todoType");
        }
    }

    /**
     * Epoch-millisecond text is formatted, unparsable text comes back unchanged, and empty gives
     * null.
     */
    private String formatCreateDate() {
        if (TextUtils.isEmpty(createDate)) {
            return null;
        }

        try {
            long date = Long.parseLong(createDate);
            return TimeUtil.formatDate(new Date(date));
        } catch (Exception e) {
            return createDate;
        }
    }

    public int getUnreadCount() {
        // Example: 3 waiting reads and 2 waiting approvals give 5; totalCount plays no part.
        return waitReadCount + waitApprovalCount;
    }

    public void pushSummary() {
        try {
            JSONObject json = new JSONObject();
            json.put("content", "");
            if (!TextUtils.isEmpty(createDate)) {
                json.put("createdate", createDate);
            }
            // undealcount is always sent as 0 and content as empty, whatever this object holds.
            // createdate is left out when empty, and a JSONException skips the update entirely.
            json.put("undealcount", 0);
            json.put("totalcount", totalCount);
            TodoNoticeRegistry.getHelper().updateSummary(json.toString());
        } catch (JSONException e) {

        }
    }

    public String getCreateDateText() {
        return TextUtil.toDisplayText(formatCreateDate());
    }
}
