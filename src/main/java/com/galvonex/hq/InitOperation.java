/*
 * Handles wellSign.init by storing the request's serial number and secret key in HqActivity's
 * static fields, which the next signing screen validates. The request must carry both keys, or it
 * fails with the shared error string.
 */
package com.galvonex.hq;

import android.app.Activity;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;

import com.galvonex.hq.res.StringRes;

import org.json.JSONObject;

public class InitOperation extends BaseJsOperation {

    public InitOperation(Activity activity, Object... parameter) {
        super(activity, parameter);
    }

    @Override
    public void handle(JsRequest request, JsResponse callback) throws Exception {
        callback.setAsync(true);
        JSONObject json = request.getParams();
        if (json == null) {
            callback.onFail(mActivity.getString(StringRes.js_bridge_2));
            return;
        }
        if (json.has("serialNumber") && json.has("secretKey")) {
            String serialNumber = json.getString("serialNumber");
            String secretKey = json.getString("secretKey");

            // An empty value leaves the current static value in place, so a caller can update just
            // one of the two.
            if(!TextUtils.isEmpty(serialNumber)){
                HqActivity.serialNumber=serialNumber;
            }
            if (!TextUtils.isEmpty(secretKey)) {
                HqActivity.KEY = secretKey;
            }
            callback.onSuccess(null);
        }
        else {
            callback.onFail(mActivity.getString(StringRes.js_bridge_2));
        }
    }
}
