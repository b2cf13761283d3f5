package com.galvonex.utils.helper;

import android.support.annotation.NonNull;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.util.StringUtils;
import com.dornemex.eas.eclite.model.Group;

/**
 * 组装一个网络 Url
 */
public final class YzjRemoteUrlAssembler {

    /**
     * Each type's append string goes after the fileId query value; NONE adds nothing.
     */
    public enum DownloadType {
        ORIGINAL("&original="), // 原图
        BIG("&big="),
        THUMBNAIL("&thumbnail="), // 缩略图
        W186("&w186="),
        W260("&w260="),
        W280("&w280="),
        W282("&w282="),
        W314("&w314="),
        W360("&w360="),
        NONE("");

        String mAppendStr = "";
        DownloadType(String append) {
            this.mAppendStr = append;
        }

        public String getAppendStr() {
            return this.mAppendStr;
        }
    }

    /**
     * 获取群的头像
     */
    public static String getGroupAvatarUrl(Group group) {
        // A null group gets a fixed default logo URL; otherwise photoUrl is used, with headerUrl
        // as the fallback when photoUrl is empty, even if headerUrl is empty too.
        if (group == null) {
            return "http://workspace.example/home/mobile/images/logo2.png";
        }
        String url = "";
        if (!StringUtils.isEmpty(group.photoUrl)) {
            url = group.photoUrl;
        } else {
            url = group.headerUrl;
        }
        return url;
    }

    /**
     * 获取下载链接
     */
    public static String getDownloadUrl(String fileId, @NonNull DownloadType type) {
        return buildDownloadUrl(AppConfig.ip, fileId, type);
    }

    public static String buildDownloadUrl(String ip, String fileId, @NonNull DownloadType type) {
        if (fileId == null ) {
            return null;
        }
        String url = ip + "/docrest/doc/user/downloadfile?fileId=";
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        StringBuilder sb = new StringBuilder(url);

        sb.append(fileId);
        // A null type adds no suffix, the same as NONE.
        if (type != null) {
            sb.append(type.getAppendStr());
        }
        return sb.toString();
    }

    public static String buildFileDownloadUrl(String ip, String fileId, String vidParam) {
        String url = ip + "/docrest/file/downloadfile/";
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        if (fileId == null) {
            return fileId;
        }
        // A non-empty vidParam becomes the query string after the file id.
        if (StringUtils.isEmpty(vidParam)) {
            return url + fileId;
        } else {
            return url + fileId + "?" + vidParam;
        }
    }

    @Deprecated
    public static String getFileDownloadUrl(String fileId, String vidParam){
        return buildFileDownloadUrl(AppConfig.ip, fileId, vidParam);
    }
}
