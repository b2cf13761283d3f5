/*
 * Describes one server call and reads its reply. NetManager asks it for the url, headers, method
 * and body, then hands the raw reply to parseNetworkResponse. That method checks the status and
 * the success flag and passes the data text to the subclass's parse. Each failure it catches comes
 * back as an error Response instead of an exception.
 */
package com.galvonex.networksdk.request;

import com.dornemex.emp.core.session.EmpSession;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.NetworkResponse;
import com.galvonex.networksdk.network.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * One call to the server. Method 0 is a GET, 1 a form POST of getParams(). The server wraps each
 * reply as {"success", "errorCode", "error", "data"}: by default parse() gets "data", a request
 * whose handleRawResultData() is true gets the whole body.
 */
public abstract class Request<T> {
    private final int method;
    private final String url;
    private final Response.Listener<T> listener;
    /**
     * One map per request; getHeaders writes the open token into it on every call.
     */
    private final Map<String, String> headers = new HashMap<>();

    public Request(int method, String url, Response.Listener<T> listener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Response.Listener<T> getListener() {
        return listener;
    }

    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    /**
     * The login's open token, and whatever a subclass adds to the returned map.
     */
    public Map<String, String> getHeaders() {
        // The token is read anew on each call, so it follows the session current at send time.
        // Subclasses adding headers should put them into the map returned by super.
        headers.put("openToken", EmpSession.getInstance().getOpenToken());
        return headers;
    }

    public RequestBody getBody() throws JSONException {
        if (method != 1) {
            return null;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : getParams().entrySet()) {
            // Null values are left out of the form.
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return form.build();
    }

    protected abstract T parse(String jsonStr) throws ParseException;

    protected boolean handleRawResultData() {
        return false;
    }

    public Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String body = IOUtils.toString(networkResponse.getInputStream(), StandardCharsets.UTF_8);
            // Any status other than 200 is an error whose message is the raw body.
            if (networkResponse.getStatusCode() != 200) {
                return Response.error(new ServerException(networkResponse.getStatusCode(), body));
            }
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                throw new ParseException(e);
            }
            // A missing success flag counts as false; errorCode then defaults to 0 and error to an
            // empty string.
            if (!json.optBoolean("success")) {
                return Response.error(new ServerException(json.optInt("errorCode"), json.optString("error")));
            }
            Object data = json.opt("data");
            // Data that is absent or JSON null gives parse null. An object or array gives its JSON
            // text, and a string gives its plain value. Example:
            // {"success":true,"data":{"meetingId":"m1"}} passes {"meetingId":"m1"} to parse.
            String text = handleRawResultData() ? body : data == null || data == JSONObject.NULL ? null : data.toString();
            return Response.success(parse(text));
        } catch (ParseException e) {
            return Response.error(e);
        } catch (IOException e) {
            return Response.error(new NetworkException(e));
        }
    }
}
