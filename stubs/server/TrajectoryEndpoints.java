package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the trajectory server (the app's com.galvonex.yzj_trajectory.net.NetApi), in
 * memory. Replies are {"success", "msg", "data"}.
 * - getHasSign?openid=&date=: whether the person signed in on that date (a stored type-1 row of
 *   that date not followed by a type-2 one).
 * - getSignSetting {openid}: whether tracking is enabled for the person (ENABLED).
 * - uploadLocationData {datas:[...]}: stores the rows, refused when any row's person is not
 *   enabled; msg "2" asks the app once for its log when the person is in LOG_REQUESTS.
 */
public class TrajectoryEndpoints {

    public static final Set<String> ENABLED = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> LOG_REQUESTS = Collections.synchronizedSet(new HashSet<String>());
    public static final List<JsonObject> UPLOADS = Collections.synchronizedList(new ArrayList<JsonObject>());

    public static void register(HttpServer server) {
        server.createContext("/getHasSign", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String openid = "", date = "";
                String query = ex.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                    if (kv[0].equals("openid")) openid = value;
                    if (kv[0].equals("date")) date = value;
                }
                boolean signed = false;
                synchronized (UPLOADS) {
                    for (JsonObject row : UPLOADS) {
                        if (openid.equals(str(row, "openid")) && str(row, "time").startsWith(date)) {
                            int type = row.get("type").getAsInt();
                            if (type == 1 || type == 2) signed = type == 1;
                        }
                    }
                }
                reply(ex, signed, signed ? "已签到" : "未签到");
            }
        });
        server.createContext("/getSignSetting", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                boolean enabled = ENABLED.contains(str(body(ex), "openid"));
                reply(ex, enabled, enabled ? "已开启轨迹" : "未开启轨迹");
            }
        });
        server.createContext("/uploadLocationData", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                JsonElement datas = body(ex).get("datas");
                JsonArray rows = datas != null && datas.isJsonArray() ? datas.getAsJsonArray() : new JsonArray();
                String openid = null;
                for (JsonElement row : rows) {
                    openid = str(row.getAsJsonObject(), "openid");
                    if (!ENABLED.contains(openid)) {
                        reply(ex, false, "未开启轨迹");
                        return;
                    }
                }
                if (openid == null) {
                    reply(ex, false, "没有数据");
                    return;
                }
                for (JsonElement row : rows) UPLOADS.add(row.getAsJsonObject());
                reply(ex, true, LOG_REQUESTS.remove(openid) ? "2" : "1");
            }
        });
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static JsonObject body(HttpExchange ex) {
        try {
            JsonElement parsed = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void reply(HttpExchange ex, boolean success, String msg) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("success", success);
        json.addProperty("msg", msg);
        json.add("data", null);
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
