/*
 * Sends a voice-assistant intent-detection request and turns the JSON reply into a model that
 * holds a list of results. The constructor chooses the v3 or v2 gateway path from AssistantConfig,
 * so that setting must be in place before the request is built. Callers set a sentence, a button
 * click or both before sending, and getPureJSON writes only the fields that are set. parse accepts
 * a reply shaped as a list, or one shaped as a single model, which it wraps in a one-element list.
 */
package com.galvonex.assistant.net;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.melvenix.android.util.ResourceStrings;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonUtils;
import com.galvonex.assistant.AssistantConfig;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.SMultiVoiceModel;
import com.galvonex.assistant.net.model.SVoiceModel;
import com.galvonex.assistant.net.model.ServerClick;
import com.galvonex.logsdk.LogUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Collections;

import org.json.JSONException;

public class SVoiceAssistantRequestV2 extends PureJSONRequest<SMultiVoiceModel> {

    private static final String KEY_BTN_CLICK = "buttonClick";
    private static final String KEY_SENTENCE = "sentence";
    private static final String INTENT_DETECT_V2 = "gateway/robot-assistant/v2/intentDetect";
    private static final String INTENT_DETECT_V3 = "gateway/robot-assistant/v3/intentDetect";
    private String sentence;
    private ServerClick buttonClick;

    public SVoiceAssistantRequestV2(Response.Listener<SMultiVoiceModel> listener) {
        // The endpoint is fixed here, so changing the config later has no effect on a request that
        // already exists.
        super(UrlUtils.getFullUrl(AssistantConfig.isIntentDetectV3() ? INTENT_DETECT_V3 : INTENT_DETECT_V2), listener);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Unset fields are left out rather than sent as JSON null, so with neither field set the
        // body is "{}".
        JsonObject jsonObject = new JsonObject();
        if (buttonClick != null) {
            // buttonClick already holds the ServerClick form from setPerformBtnClick, and the
            // shared Gson turns it into a nested object.
            jsonObject.add(KEY_BTN_CLICK, GsonUtils.getGson().toJsonTree(buttonClick));
        }
        if (sentence != null) {
            jsonObject.addProperty(KEY_SENTENCE, sentence);
        }
        return jsonObject.toString();
    }

    @Override
    protected SMultiVoiceModel parse(String json) throws ParseException {
        LogUtils.d("SVoiceRequest", "返回结果为" + json);
        try {
            SMultiVoiceModel multiVoiceModel = GsonUtils.getGson().fromJson(json, SMultiVoiceModel.class);
            // Fallback: if the reply parses to null or has an empty data list, the same JSON is
            // read again as one SVoiceModel and kept only if its id is non-empty. For example, a
            // reply with "id":"a1" and no data list becomes a list of one.
            if (multiVoiceModel == null || ResourceStrings.isEmpty(multiVoiceModel.getDataList())) {
                // 尝试解析为单模型
                SVoiceModel voiceModel = GsonUtils.getGson().fromJson(json, SVoiceModel.class);
                if (voiceModel != null && !TextUtils.isEmpty(voiceModel.getId())) {
                    multiVoiceModel = new SMultiVoiceModel();
                    // singletonList gives a fixed-size list, so code that receives this model
                    // cannot add to it.
                    multiVoiceModel.setDataList(Collections.singletonList(voiceModel));
                }
            }

            // Null here means the first parse gave null and the fallback found no id. A non-null
            // model whose list is empty is returned unchanged.
            if (multiVoiceModel == null) {
                return SMultiVoiceModel.newNetworkErrorResp();
            }
            return multiVoiceModel;
        } catch (Exception e) {
            // Any failure, including malformed JSON, reaches the caller as a ParseException.
            throw new ParseException(e);
        }
    }

    public void setPerformBtnClick(ButtonClick buttonClick) {
        // Stores the converted server form, not the ButtonClick passed in.
        this.buttonClick = ServerClick.getServerClick(buttonClick);
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }
}
