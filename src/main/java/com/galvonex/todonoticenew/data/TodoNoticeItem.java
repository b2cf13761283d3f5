package com.galvonex.todonoticenew.data;

import android.text.TextUtils;

import com.melvenix.android.util.TimeUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodoNoticeItem {

    public int itemType = 0;
    public String itemTitle = "";
    public String itemTitleColor = "";
    public String itemKey = "";
    public String itemContent = "";
    public String itemImgUrl = "";
    public String rawJson = "";

    public String content;
    public String todosourceid;
    public int read;
    public int deal;
    public int delete;
    public String title;
    public String headImg;
    public String appid;
    public String createDate;
    public String url;
    public int openType;
    public String passUrl;
    public int sign;
    public int later;
    public TodoNoticeDataBtnParams btnParams = null;

    public String category;
    public String sourceItem;
    public int undealCount;
    public int totalCount;
    public int undealCountForAt;
    public int undealCountForOther;
    public boolean checked;

    public TodoNoticeItem() {

    }

    public TodoNoticeItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            // rawJson keeps the whole object as text, including keys this constructor does not
            // copy into fields.
            this.rawJson = jsonObject.toString();
            this.content = jsonObject.optString("content");
            this.todosourceid = jsonObject.optString("todosourceid");
            this.read = jsonObject.optInt("read");
            this.deal = jsonObject.optInt("deal");
            this.delete = jsonObject.optInt("delete");
            this.title = jsonObject.optString("title");
            this.headImg = jsonObject.optString("headimg");
            this.appid = jsonObject.optString("appid");
            this.createDate = jsonObject.optString("createdate");
            this.url = jsonObject.optString("url");
            this.openType = jsonObject.optInt("openType");
            this.passUrl = jsonObject.optString("passUrl");
            // later arrives as a boolean but is stored as 1 or 0; an absent key gives 0.
            this.later = jsonObject.optBoolean("later") ? 1 : 0;
            this.sourceItem = jsonObject.optString("sourceitem");
            // Creating the holder before calling getBtnParams also fills the shared default
            // buttons that getBtnParams may put in the list, so this order matters.
            btnParams = new TodoNoticeDataBtnParams();
            JSONArray jsonArray = jsonObject.optJSONArray("btnParams");
            btnParams.btnParamList = TodoNoticeDataBtnParams.getBtnParams(jsonArray, appid);

            this.itemType = jsonObject.optInt("itemtype");
            // An absent itemtype reads as 0, so absent, 0 and 1 all end up as type 3; other
            // values, such as 2, are kept.
            if (this.itemType == 0 || this.itemType == 1) {
                this.itemType = 3;
            }
            this.itemTitle = jsonObject.optString("itemtitle");
            if (TextUtils.isEmpty(itemTitle)) {
                this.itemTitle = title;
            }
            this.itemTitleColor = jsonObject.optString("itemtitlecolor");
            this.itemKey = jsonObject.optString("itemkey");
            this.itemContent = jsonObject.optString("itemcontent");
            this.itemImgUrl = jsonObject.optString("itemimgurl");
            this.undealCount = jsonObject.optInt("undealcount");
            this.totalCount = jsonObject.optInt("totalcount");
            this.undealCountForAt = jsonObject.optInt("undealcountforat");
            this.undealCountForOther = jsonObject.optInt("undealcountforother");
            // For app id "-1", every occurrence of itemTitle followed by a newline is removed from
            // content. For example, itemTitle "Review" with content "Review\nPlease approve"
            // leaves "Please approve".
            if (!TextUtils.isEmpty(appid) && "-1".equalsIgnoreCase(this.appid)) {
                String titleLine = this.itemTitle + "\n";
                this.content = this.content.replace(titleLine, "");
            }
        }
    }

    /**
     * createdate is parsed as epoch milliseconds in text and formatted through TimeUtil. Text that
     * fails to parse, such as "abc", is returned unchanged, and empty or null gives null.
     */
    public String formatCreateDate() {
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

    public boolean hasPassUrl() {
        return !TextUtils.isEmpty(passUrl);
    }

    @Override
    public String toString() {
        return "TodoNotice item: todosourceid: " + todosourceid + " content: " + content + " read: " + read + " deal: " + deal + " delete: " + delete  + " title: " + title + " headimg: " + headImg + " appid: " + appid + " createdate: " + createDate + " url: " + url + " sign: " + sign + " later: " + later + " itemtype: " + itemType + " itemtitle: " + itemTitle + " itemtitlecolor: " + itemTitleColor + " itemkey: " + itemKey + " itemcontent: " + itemContent + " itemimgurl: " + itemImgUrl + " category: " + category + " sourceitem: " + sourceItem + " btnParams: " + btnParams;
    }

}
