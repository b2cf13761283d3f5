/*
 * Creates a meeting on the server and reports back once. start posts the subclass's type with the
 * caller's params, and a success stores the returned id. Either outcome shows a toast and then
 * calls the registered callback, which reads getMeetingId to tell the outcomes apart. A failure
 * leaves meetingId as it was, which is null on a fresh instance.
 */
package com.galvonex.meeting.common.create;

import android.app.Activity;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.UrlUtils;
import com.tellhow.yzj.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起会议：在服务端创建会议（语音、直播、视频），结束后回调。
 * 会议本身的音视频引擎不在本工程中。
 */
public abstract class AbsCreateMeetingImpl {

    public interface CreateCallback {
        void onCreateFinished();
    }

    /**
     * Read when the reply is delivered, not when start runs, so it must be set before the reply
     * arrives; null means no one is told.
     */
    private CreateCallback createCallback;
    private String meetingId;

    /**
     * 会议类型：audio / live / video
     */
    protected abstract String getMeetingType();

    /**
     * 创建成功后的会议 id，失败时为 null
     */
    public String getMeetingId() {
        return meetingId;
    }

    public void setCreateCallback(CreateCallback callback) {
        createCallback = callback;
    }

    /**
     * @param params 发起方带来的参数（可为空），原样交给服务端
     */
    public void start(final Activity activity, final JSONObject params) {
        NetManager.getInstance().sendAsync(new PureJSONRequest<String>(UrlUtils.buildUrl("gateway/meeting/create"),
                new Response.Listener<String>() {
                    @Override
                    protected void onSuccess(String id) {
                        meetingId = id;
                        ToastUtils.showToast(activity, R.string.meeting_created);
                        finished();
                    }

                    @Override
                    protected void onFail(NetworkException error) {
                        ToastUtils.showToast(activity, R.string.meeting_create_failed);
                        finished();
                    }
                }) {
            @Override
            public String getPureJSON() throws JSONException {
                // For a live meeting the body is {"type":"live","params":{...}}; org.json drops
                // the params key when params is null.
                return new JSONObject().put("type", getMeetingType()).put("params", params).toString();
            }

            @Override
            protected String parse(String jsonStr) throws ParseException {
                try {
                    // jsonStr is the reply's data text. A missing meetingId or non-JSON data
                    // becomes a ParseException, which ends in onFail.
                    return new JSONObject(jsonStr).getString("meetingId");
                } catch (JSONException e) {
                    throw new ParseException(e);
                }
            }
        });
    }

    private void finished() {
        if (createCallback != null) {
            createCallback.onCreateFinished();
        }
    }
}
