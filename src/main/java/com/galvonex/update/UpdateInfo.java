/*
 * Holds the result of a version check, filled from a JSON reply by decode and then read through
 * the getters.
 */
package com.galvonex.update;

import com.dornemex.eas.eclite.support.net.NetClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查结果
 */
public class UpdateInfo implements NetClient.Result {

    /**
     * Stays false until decode has parsed the reply, so it tells a filled result from an empty
     * one.
     */
    private boolean ok;
    private boolean hasNewVersion;
    private boolean forceUpdate;
    private String versionCode;
    private String version;
    private String description;
    private String downloadUrl;
    private String md5;

    @Override
    public void decode(String data) throws JSONException {
        // A reply that is not a JSON object throws here, leaving ok false.
        JSONObject json = new JSONObject(data);
        // Missing keys read as false for flags and as an empty string for texts, never null.
        hasNewVersion = json.optBoolean("hasNewVersion");
        forceUpdate = json.optBoolean("forceUpdate");
        versionCode = json.optString("versionCode");
        version = json.optString("version");
        description = json.optString("description");
        downloadUrl = json.optString("downloadUrl");
        md5 = json.optString("md5");
        ok = true;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean hasNewVersion() {
        return hasNewVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }
}
