/*
 * Short-lived activity that reads push data from its launch intent extras, passes the parsed
 * message to PushUtils.openPushMessage, then finishes whatever the outcome.
 */
package com.melvenix.android.ui.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.ui.utils.MessageUtils;
import com.galvonex.logsdk.Logger;

public class PushActivity extends SwipeBackActivity {
    private static final String TAG = PushActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.v(TAG,"oppo 通知栏被点击");

        // A missing intent or missing extras fall back to an empty Bundle, so the getString calls
        // below return null instead of throwing.
        Bundle bundle = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = new Bundle();
        }

        bundle.getString("type");
        String pushId = bundle.getString("pushId");
        String content=bundle.getString("content");

        try {
            // When the extras carry content but no pushId, the id is parsed from the content; with
            // empty content no message is opened at all.
            if (TextUtils.isEmpty(pushId) && !TextUtils.isEmpty(content)){
                pushId= MessageUtils.parsePushId(content);
            }
            if (!TextUtils.isEmpty(content)){
                PushUtils.openPushMessage(this, PushMessage.parseMessage(content, pushId));
                Logger.v(TAG,"成功跳转 pushId:"+pushId +"content:"+content);
            }
        }catch (Exception e){
            // Any exception from parsing or opening is logged and swallowed so that finish still
            // runs.
            Logger.e(TAG,"跳转失败 pushId:"+pushId+" "+e);
        }

        finish();

    }
}
