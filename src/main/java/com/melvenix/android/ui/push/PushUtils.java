/*
 * Handles vendor pushes for the app. A tapped message starts the main screen with the message as
 * an extra, and a pass-through payload is parsed and shown as a notification. The device token is
 * posted to the server asynchronously, and the outcome goes to a RegisterCallback. The only state
 * kept between calls is the id stored by setRegId.
 */
package com.melvenix.android.ui.push;

import android.content.Context;
import android.content.Intent;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.notification.NotifyHelper;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 厂商推送的公共处理：注册设备 token、打开推送消息
 */
public class PushUtils {

    public static final String TAG = "PushUtils";

    private static String regId;

    public interface RegisterCallback {
        void onResult(boolean success);
    }

    public static void setRegId(String id) {
        regId = id;
    }

    /**
     * 打开推送消息：回到主界面并带上消息
     */
    public static void openPushMessage(Context context, PushMessage message) {
        Intent intent = new Intent(context, HomeMainFragmentActivity.class);
        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", message);
        // NEW_TASK lets a context that isn't an activity start the screen, and CLEAR_TOP removes
        // screens above an existing main screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 透传消息在通知栏展示
     */
    public static void handleMessage(Context context, String content, String regId) {
        try {
            // A payload that fails to parse is only printed, and no notification appears.
            NotifyHelper.getInstance().showPushNotification(context, PushMessage.parseMessage(content, null), 88888, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务端注册设备 token
     */
    public static void registerDeviceToken(Context context, final String token, final String type, final RegisterCallback callback) {
        NetManager.getInstance().sendAsync(new PureJSONRequest<Void>(UrlUtils.buildUrl("gateway/push/registerDeviceToken"),
                new Response.Listener<Void>() {
                    @Override
                    protected void onSuccess(Void result) {
                        // callback must not be null: it receives true on success and false on any
                        // NetworkException.
                        callback.onResult(true);
                    }

                    @Override
                    protected void onFail(NetworkException exception) {
                        callback.onResult(false);
                    }
                }) {
            @Override
            public String getPureJSON() throws JSONException {
                // The body is {"token":…,"type":…}; JSONObject.put with a null value removes the
                // key, so a null token is sent without it.
                return new JSONObject().put("token", token).put("type", type).toString();
            }

            @Override
            protected Void parse(String jsonStr) throws ParseException {
                // The response body is ignored, so success depends on the network layer alone.
                return null;
            }
        });
    }
}
