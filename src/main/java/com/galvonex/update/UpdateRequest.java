/*
 * Version-check request: the caller fills the public fields, getPureJSON sends them as one JSON
 * object body, and parse returns the reply text unchanged.
 */
package com.galvonex.update;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本
 */
public class UpdateRequest extends PureJSONRequest<String> {

    public String currentVersion;
    public String channel;
    public String packageName;
    public String eid;
    public int upgradeType;

    public UpdateRequest() {
        super(UrlUtils.buildUrl("upgrade/checkUpdate"), null);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // A null field is left out of the object, because put with a null value removes the key;
        // upgradeType always goes in, as 0 if unset.
        return new JSONObject().put("currentVersion", currentVersion).put("channel", channel)
                .put("packageName", packageName).put("eid", eid).put("upgradeType", upgradeType).toString();
    }

    @Override
    protected String parse(String jsonStr) throws ParseException {
        return jsonStr;
    }
}
