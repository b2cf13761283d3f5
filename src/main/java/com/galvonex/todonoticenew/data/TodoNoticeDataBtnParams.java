package com.galvonex.todonoticenew.data;

import android.text.TextUtils;

import com.melvenix.android.util.ClipboardUtils;
import com.galvonex.todo.notice.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoNoticeDataBtnParams implements Serializable {

    /**
     * Default for ordinary apps: action and done action are both "1", and neither deal flag is
     * set.
     */
    private static BtnParam defaultBtnParamLater = new BtnParam();
    /**
     * Default used when the app id is "-1": done action "2", done-deal flag "1", and the finish
     * text shown after completion.
     */
    private static BtnParam defaultBtnAtParamLater = new BtnParam();

    // Fills the shared default button params each time an instance is created.
    public TodoNoticeDataBtnParams() {
        defaultBtnParamLater.btnAction = "1";
        defaultBtnParamLater.btnDoneAction = "1";
        defaultBtnParamLater.btnIsDeal = "0";
        defaultBtnParamLater.btnIsDoneDeal = "0";
        defaultBtnParamLater.btnText = ClipboardUtils.getString(R.string.todo_notice_item_later);
        defaultBtnParamLater.btnDoneText = ClipboardUtils.getString(R.string.todo_notice_item_later_done);
        defaultBtnParamLater.btnUrl = "";

        defaultBtnAtParamLater.btnAction = "1";
        defaultBtnAtParamLater.btnDoneAction = "2";
        defaultBtnAtParamLater.btnIsDeal = "0";
        defaultBtnAtParamLater.btnIsDoneDeal = "1";
        defaultBtnAtParamLater.btnText = ClipboardUtils.getString(R.string.todo_notice_item_later);
        defaultBtnAtParamLater.btnDoneText = ClipboardUtils.getString(R.string.todo_notice_item_finish);
        defaultBtnAtParamLater.btnUrl = "";
    }

    public List<BtnParam> btnParamList = null;

    /**
     * Reads the btnParams array from a JSON object string. A parse error or an absent array falls
     * through to the single-default list below, while a present array, even an empty one, goes to
     * the array overload.
     */
    public static List<BtnParam> getBtnParams(String json, String appId) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArray = jsonObj.optJSONArray("btnParams");
            if (jsonArray != null) {
                return getBtnParams(jsonArray, appId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<BtnParam> btnParamList = new ArrayList<>();
        // App id "-1" picks the finish-style default; any other id, including null, gets the plain
        // later default.
        BtnParam btnParam = ("-1".equalsIgnoreCase(appId)) ? defaultBtnAtParamLater : defaultBtnParamLater;
        btnParamList.add(btnParam);
        return btnParamList;
    }

    public static List<BtnParam> getBtnParams(JSONArray jsonArray, String appId) {
        List<BtnParam> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            BtnParam btnParam;
            for (int j = 0; j < jsonArray.length(); j++) {
                btnParam = new BtnParam(jsonArray.optJSONObject(j));
                // optString gives "" for absent keys, so btnAction is never null here. Action "1"
                // is replaced by the shared later default, whatever other fields the entry
                // carried.
                if (btnParam.btnAction.equalsIgnoreCase("1")) {
                    btnParam = defaultBtnParamLater;
                } else {
                    // An empty action becomes the finish-style default only for app id "-1"; a
                    // non-object array element leaves every field "" and takes this branch. All
                    // other entries are kept as parsed.
                    if (TextUtils.isEmpty(btnParam.btnAction) && "-1".equalsIgnoreCase(appId)) {
                        btnParam = defaultBtnAtParamLater;
                    }
                }
                list.add(btnParam);
            }
            return list;
        } else {
            BtnParam btnParam = ("-1".equalsIgnoreCase(appId)) ? defaultBtnAtParamLater : defaultBtnParamLater;
            list.add(btnParam);
            return list;
        }
    }

    public static class BtnParam implements Serializable {

        public String btnText = "";
        public String btnDoneText = "";
        public String btnUrl = "";
        public String btnIsDeal = "";
        public String btnIsDoneDeal = "";
        public String btnAction = "";
        public String btnDoneAction = "";

        public BtnParam() {
        }

        public BtnParam(JSONObject jsonObject) {
            if (jsonObject != null) {
                this.btnText = jsonObject.optString("btnText");
                this.btnDoneText = jsonObject.optString("btnDoneText");
                this.btnUrl = jsonObject.optString("btnUrl");
                this.btnIsDeal = jsonObject.optString("btnIsDeal");
                this.btnIsDoneDeal = jsonObject.optString("btnIsDoneDeal");
                this.btnAction = jsonObject.optString("btnAction");
                this.btnDoneAction = jsonObject.optString("btnDoneAction");
            }
        }
    }

}
