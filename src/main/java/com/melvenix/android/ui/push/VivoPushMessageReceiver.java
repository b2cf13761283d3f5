/*
 * Receives callbacks from the vivo push SDK. A notification click parses its content parameter
 * into a PushMessage and opens it. A new registration id is stored in PushUtils and app
 * preferences, announced by broadcast to the push settings screen, and routed through
 * showPushMessage with code 258 to report it as the device token. Reporting happens only for a
 * logged-in user and is guarded by a static flag shared across receiver instances, so calls made
 * while a request is pending return without registering.
 */
package com.melvenix.android.ui.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.util.StringUtils;
import com.dornemex.eas.eclite.ui.utils.MessageUtils;
import com.dornemex.emp.config.prefs.AppPrefs;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.galvonex.account.login.UserAccount;
import com.galvonex.logsdk.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * @ClassName: VivoPushMessageReceiver
 * @PackageName: com.melvenix.android.ui.push
 */
public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    public  static final  String SWITCH_PUSHTYPE_BRODCAST="com.melvenix.android.ui.push.action";
    private static final String TAG = "VivoPushMessageReceiver";
    private String mRegId;
    private Context mContext;
    /**
     * Set just before a registration request starts and cleared by its callback whatever the
     * result; static so the guard spans receiver instances.
     */
    static AtomicBoolean regestering=new AtomicBoolean(false);


    public static String TYPE_VIVO = "Vivo";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        if (upsNotificationMessage == null) {
            return;
        }
        // getParams must return a map, and the value is cast to String; it is null when the key is
        // absent.
        String content = (String) upsNotificationMessage.getParams().get("content");
        Logger.v(PushUtils.TAG, "vivo获取通知内容如下msgid:" + upsNotificationMessage.getMsgId() + " | content：" + content);
        try {
            String msgId=String.valueOf(upsNotificationMessage.getMsgId());
            // The id passed on is the notification's msgId, unless that string is empty and
            // content is not, in which case the id is parsed from the content.
            PushUtils.openPushMessage(context, PushMessage.parseMessage(content, TextUtils.isEmpty(msgId) &&
                    !TextUtils.isEmpty(content) ?
                    MessageUtils.parsePushId(content) : msgId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns early while a request is pending or for a null token, and does nothing when no user
     * is logged in, so the token is not reported in those cases.
     */
    private void regDeviceToken(Context context, String token) {
        if(regestering.get()){
            return;
        }
        if (token == null) {
            return;
        }
        if(UserAccount.isLoggedIn()){
            regestering.set(true);
            PushUtils.registerDeviceToken(context, token, TYPE_VIVO, new PushUtils.RegisterCallback() {
                @Override
                public void onResult(boolean success) {
                    regestering.set(false);
                }
            });
        }

    }
    /**
     * Reads mContext, which is assigned only in onReceiveRegId; called before that it throws
     * NullPointerException.
     */
    private void sendBrodastToPushSetting(String success){
        Intent intent = new Intent(SWITCH_PUSHTYPE_BRODCAST);
        intent.putExtra("vivo",success);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The context is stored first because sendBrodastToPushSetting reads it from the field,
        // not from a parameter.
        this.mContext = context;
        this.mRegId = regId;
        if (!StringUtils.isEmpty(mRegId)) {
            PushUtils.setRegId(mRegId);
            AppPrefs.getInstance().putString("vivo_push_regid", mRegId);
            // Code 258 routes to regDeviceToken; the content argument is not read on that path.
            showPushMessage(context, 258, mRegId, "");
            sendBrodastToPushSetting("success");
            Logger.v(PushUtils.TAG, "vivo获取RegId成功，regid = " + mRegId);
        } else {
            sendBrodastToPushSetting("fail");
            Logger.e(PushUtils.TAG, "vivo获取RegId失败");
        }
    }

    /**
     * 展示推送消息
     *
     * @param context       context
     * @param operationType 258 - 上报 Token，256/257 - 交给 PushUtils 处理消息
     * @param content       消息内容
     */
    public void showPushMessage(Context context, int operationType, String regId, String content) {
        // 256 and 257 pass content and regId to PushUtils.handleMessage, 258 reports regId as the
        // device token, and every other code is ignored.
        switch (operationType) {
            case 256:
            case 257:
                PushUtils.handleMessage(context,content,regId);
                break;
            // 上报token
            case 258:
                regDeviceToken(context, regId);
                break;

            default:
                break;
        }
    }
}
