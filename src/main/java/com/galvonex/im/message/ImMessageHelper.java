/*
 * Sends chat-message actions to the server as JSON POSTs. collectMessage and the two forward
 * methods flatten their fields into a key, value array and pass it to send. send builds one
 * PureJSONRequest per call and hands it to NetManager, so the reply arrives on the main looper. A
 * caller's listener replaces the default one, which toasts the done string on success and the
 * error's message on failure.
 */
package com.galvonex.im.message;

import android.content.Context;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.UrlUtils;
import com.tellhow.yzj.R;

import org.json.JSONObject;

/**
 * Collects and forwards chat messages through the server; a toast tells the result.
 */
public class ImMessageHelper {

    public static void collectMessage(Context context, RecMessageItem item, String userId, String userName, Response.Listener<Void> listener) {
        // The array alternates key and value, and msgType is turned into text, so the server
        // receives it as a JSON string.
        send(context, "gateway/message/collect", new String[]{"msgId", item.msgId, "msgType", String.valueOf(item.msgType),
                "content", item.content, "paramJson", item.paramJson, "userId", userId, "userName", userName}, listener);
    }

    public static void forwardMessage(Context context, RecMessageItem item, Response.Listener<Void> listener) {
        send(context, "gateway/message/forward", new String[]{"msgId", item.msgId}, listener);
    }

    public static void forwardToGroup(Context context, String groupId, String msgId) {
        // There is no listener, so send falls back to its toast listener.
        send(context, "gateway/message/forward", new String[]{"groupId", groupId, "msgId", msgId}, null);
    }

    /** Posts the key-value pairs as JSON; without a listener a toast tells the result. */
    public static void send(final Context context, String path, final String[] pairs, final Response.Listener<Void> listener) {
        NetManager.getInstance().sendAsync(new PureJSONRequest<Void>(UrlUtils.buildUrl(path), listener != null ? listener : new Response.Listener<Void>() {
            @Override
            protected void onSuccess(Void result) {
                ToastUtils.showToast(context, R.string.has_done);
            }

            @Override
            protected void onFail(NetworkException error) {
                ToastUtils.show(context, error.getMessage());
            }
        }) {
            @Override
            public String getPureJSON() throws org.json.JSONException {
                JSONObject json = new JSONObject();
                // Even slots are keys and odd slots are their values. org.json's put drops the key
                // when the value is null, so a message with no paramJson, for example, is sent
                // without that field.
                for (int i = 0; i < pairs.length; i += 2) {
                    json.put(pairs[i], pairs[i + 1]);
                }
                return json.toString();
            }

            @Override
            protected Void parse(String jsonStr) throws ParseException {
                return null;
            }
        });
    }
}
