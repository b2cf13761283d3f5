/*
 * Handles wellSign.read by copying document and signer settings from the request into an intent
 * and starting HqActivity for a result. The reply is sent later, from onActivityResult, which is
 * why handle marks the callback async. onActivityResult turns the returned extras into the JSON
 * given to the page.
 */
package com.galvonex.hq;

import android.app.Activity;
import android.content.Intent;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultHandler;
import com.galvonex.hq.res.StringRes;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadOperation extends BaseJsOperation implements ActivityResultHandler {

    public ReadOperation(Activity activity, Object... parameter) {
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
        // Only fileID and userId are required keys. Missing strings become empty and missing
        // numbers 0, except userName and desc, which become null.
        if (json.has("fileID") && json.has("userId")) {
            String fileID = json.optString("fileID");
            String fileName = json.optString("fileName");
            String userId = json.optString("userId");
            int pathColor = json.optInt("pathColor");
            // The value is sent as thickNess to match the extra name HqActivity reads; a missing
            // value is 0, which HqActivity replaces with 4.
            int thickness = json.optInt("thickNess");
            int readerType = json.optInt("readerType");
            String baseUrl = json.optString("baseUrl");
            boolean readOnly = json.optBoolean("readOnly", false);
            String userName = json.optString("userName", null);
            String desc = json.optString("desc", null);
            Intent intent = new Intent(mActivity, HqActivity.class);
            intent.putExtra("fileID", fileID);
            intent.putExtra("fileName", fileName);
            intent.putExtra("userId", userId);
            intent.putExtra("userName", userName);
            intent.putExtra("desc", desc);
            intent.putExtra("pathColor", pathColor);
            intent.putExtra("thickNess", thickness);
            intent.putExtra("readerType", readerType);
            intent.putExtra("baseUrl", baseUrl);
            intent.putExtra("readOnly", readOnly);
            // This request code must match the one checked in onActivityResult.
            mActivity.startActivityForResult(intent, 19600);
        } else {
            callback.onFail(mActivity.getString(StringRes.js_bridge_2));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 19600) {
            // A cancel, any code other than OK, or no data fails with an empty message.
            if (resultCode != Activity.RESULT_OK || data == null) {
                mResponse.onFail("");
            } else {
                JSONObject json = new JSONObject();
                try {
                    // A returnCode extra means validation failed or the read-only back button was
                    // used; otherwise the extras hold the sign code and message.
                    if(data.hasExtra("returnCode")){
                        int returnCode = data.getIntExtra("returnCode", 0);
                        json.put("returnCode", returnCode);
                    }
                    else{
                        int signCode = data.getIntExtra("signCode", 0);
                        String signResult = data.getStringExtra("signResult");
                        json.put("signCode", signCode);
                        json.put("signResult", signResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mResponse.onSuccess(json);
            }
        }
        return false;
    }
}
