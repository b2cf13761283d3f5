package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server (which can't be had): a small HTTP server on 127.0.0.1 that keeps
 * its state in memory. Replies are the envelope the app's networking unwraps:
 * {"success", "errorCode", "error", "data"}. Users are told apart by the openToken header.
 * Endpoints: the user protocol (get / save; the protocol is seeded from protocol.json), plain
 * file downloads from a folder, with HTTP Range, push device token registration, and the update
 * check (the newest release per channel, seeded from releases.json), meeting creation, group
 * members (seeded from groups.json), file upload (served back by the download endpoint) the
 * group robots (create, query by ids, update, enable, remove), and the to-do endpoints
 * (TodoEndpoints, seeded from todos.json), and the trajectory endpoints (TrajectoryEndpoints, whose
 * enabled and log-asked persons are seeded from trajectory.json).
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.StubServer [-Dport=8090]
 */
public class StubServer {
    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final Map<?, ?> protocol;
    /** channel → the newest release on it, seeded from releases.json beside protocol.json */
    private final Map<?, ?> releases;
    private final File files;
    /** openToken → id of the protocol that user agreed to */
    private final Map<String, String> agreed = new ConcurrentHashMap<>();
    /** group id → its members [{id, name}], seeded from groups.json beside protocol.json */
    private final Map<?, ?> groups;
    /** meeting id → "TYPE by USER" for each meeting created */
    private final Map<String, String> meetings = new ConcurrentHashMap<>();
    /** openToken → the push type and device token registered for that user */
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    /** uploaded files, under the id the upload answered, downloadable like those in files */
    private final File uploads;
    /** robotId → the group robot, with the fields the app reads */
    private final Map<String, Map<String, Object>> robots = new ConcurrentHashMap<>();
    /** the to-do items, per user, seeded from todos.json beside protocol.json */
    private final TodoEndpoints todos;
    /** Collected and forwarded messages, under "collect:USER" / "forward:USER". */
    private final Map<String, List<Map<?, ?>>> messages = new ConcurrentHashMap<>();

    public StubServer(int port, File protocolSeed, File files) throws IOException {
        this.protocol = GSON.fromJson(new String(Files.readAllBytes(protocolSeed.toPath()), StandardCharsets.UTF_8), Map.class);
        this.releases = GSON.fromJson(new String(Files.readAllBytes(new File(protocolSeed.getParentFile(), "releases.json").toPath()),
                StandardCharsets.UTF_8), Map.class);
        this.groups = GSON.fromJson(new String(Files.readAllBytes(new File(protocolSeed.getParentFile(), "groups.json").toPath()),
                StandardCharsets.UTF_8), Map.class);
        this.files = files;
        this.uploads = Files.createTempDirectory("uploads").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/gateway/openorg/protocol/getUserProtocolInfo", json(this::getUserProtocolInfo));
        http.createContext("/gateway/openorg/protocol/saveUserProtocolInfo", json(this::saveUserProtocolInfo));
        http.createContext("/docrest/file/downloadfile/", this::download);
        http.createContext("/gateway/push/registerDeviceToken", json(this::registerDeviceToken));
        http.createContext("/upgrade/checkUpdate", json(this::checkUpdate));
        http.createContext("/gateway/meeting/create", json(this::createMeeting));
        http.createContext("/gateway/group/members", json(this::groupMembers));
        Map<?, ?> trajectory = GSON.fromJson(new String(Files.readAllBytes(new File(protocolSeed.getParentFile(), "trajectory.json").toPath()),
                StandardCharsets.UTF_8), Map.class);
        TrajectoryEndpoints.ENABLED.addAll((List<String>) trajectory.get("enabled"));
        TrajectoryEndpoints.LOG_REQUESTS.addAll((List<String>) trajectory.get("logRequests"));
        TrajectoryEndpoints.register(http);
        WellSignEndpoints.register(http, files);
        http.createContext("/docrest/file/uploadfile", json(this::uploadFile));
        http.createContext("/xuntong/ecLite/convers/createGroupRobot", json(this::createGroupRobot));
        http.createContext("/xuntong/ecLite/convers/getRobotInfobyIds", json(this::getRobotInfobyIds));
        http.createContext("/xuntong/ecLite/convers/updateRobot", json(this::updateRobot));
        http.createContext("/xuntong/ecLite/convers/enableRobot", json(this::enableRobot));
        http.createContext("/xuntong/ecLite/convers/delGroupRobot", json(this::delGroupRobot));
        todos = new TodoEndpoints(new File(protocolSeed.getParentFile(), "todos.json"));
        todos.register(this, http);
        http.createContext("/gateway/message/collect", json((user, body, ex) -> keepMessage("collect:" + user, body)));
        http.createContext("/gateway/message/forward", json((user, body, ex) -> keepMessage("forward:" + user, body)));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The push type and device token registered for a user, "TYPE:TOKEN". */
    public String deviceToken(String user) {
        return deviceTokens.get(user);
    }

    /** The robots of a group. */
    public List<Map<String, Object>> robots(String groupId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> robot : robots.values()) {
            if (groupId.equals(robot.get("groupId"))) {
                list.add(robot);
            }
        }
        return list;
    }

    /** A user's to-do item as the server holds it now. */
    public Map<String, Object> todo(String user, String todosourceid) throws Refused {
        return todos.item(user, todosourceid);
    }

    /** The messages a user collected ("collect") or forwarded ("forward"). */
    public List<Map<?, ?>> messages(String kind, String user) {
        return messages.getOrDefault(kind + ":" + user, new ArrayList<>());
    }

    private Object keepMessage(String key, Map<?, ?> body) throws Refused {
        if (body.get("msgId") == null && body.get("fileId") == null && body.get("paramJson") == null) {
            throw new Refused(400, "no message or file");
        }
        messages.computeIfAbsent(key, k -> new ArrayList<>()).add(body);
        return messages.get(key).size();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.getInteger("port", 8090),
                new File(System.getProperty("seed", "stubs/server/protocol.json")),
                new File(System.getProperty("files", "stubs/server/files")));
        System.out.println("stub server on 127.0.0.1:" + server.getPort());
    }

    interface Endpoint {
        /** Returns the reply's data; throws Refused for an error reply. */
        Object handle(String user, Map<?, ?> body, HttpExchange exchange) throws Refused;
    }

    static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    HttpHandler json(Endpoint endpoint) {
        return exchange -> {
            Map<String, Object> reply = new HashMap<>();
            try {
                String user = exchange.getRequestHeaders().getFirst("openToken");
                if (user == null) {
                    throw new Refused(401, "not logged in");
                }
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, Object> body = type != null && type.startsWith("application/x-www-form-urlencoded")
                        ? form(text) : GSON.fromJson(text, Map.class);
                // Query parameters (a GET's, or beside a form) join the body.
                if (exchange.getRequestURI().getRawQuery() != null) {
                    body = body == null ? new HashMap<>() : body;
                    body.putAll(form(exchange.getRequestURI().getRawQuery()));
                }
                reply.put("data", endpoint.handle(user, body == null ? new HashMap<>() : body, exchange));
                reply.put("success", true);
                reply.put("errorCode", 0);
            } catch (Refused e) {
                reply.put("success", false);
                reply.put("errorCode", e.code);
                reply.put("error", e.getMessage());
            }
            byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        };
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** name=value&... (URL-encoded) as a map. */
    private static Map<String, Object> form(String text) throws IOException {
        Map<String, Object> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                fields.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private Object getUserProtocolInfo(String user, Map<?, ?> body, HttpExchange exchange) {
        Map<String, Object> data = new HashMap<>();
        data.put("protocolId", protocol.get("protocolId"));
        data.put("protocolUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + protocol.get("protocolUrl"));
        data.put("status", protocol.get("status"));
        data.put("isAgree", protocol.get("protocolId").equals(agreed.get(user)));
        return data;
    }

    private Object saveUserProtocolInfo(String user, Map<?, ?> body, HttpExchange exchange) throws Refused {
        if (!protocol.get("protocolId").equals(body.get("protocolId"))) {
            throw new Refused(404, "no such protocol: " + body.get("protocolId"));
        }
        agreed.put(user, (String) body.get("protocolId"));
        return null;
    }

    private Object registerDeviceToken(String user, Map<?, ?> body, HttpExchange exchange) throws Refused {
        if (body.get("token") == null || body.get("type") == null) {
            throw new Refused(400, "token and type are required");
        }
        deviceTokens.put(user, body.get("type") + ":" + body.get("token"));
        return null;
    }

    private Object groupMembers(String user, Map<?, ?> body, HttpExchange exchange) throws Refused {
        Object members = groups.get(body.get("groupId"));
        if (members == null) {
            throw new Refused(404, "no such group: " + body.get("groupId"));
        }
        return members;
    }

    /** A new meeting of the asked type (audio, live, video) held by the caller. */
    private Object createMeeting(String user, Map<?, ?> body, HttpExchange exchange) throws Refused {
        Object type = body.get("type");
        if (!"audio".equals(type) && !"live".equals(type) && !"video".equals(type)) {
            throw new Refused(400, "unknown meeting type: " + type);
        }
        String id = "m" + (meetings.size() + 1);
        Map<?, ?> params = (Map<?, ?>) body.get("params");
        boolean thirdParty = params != null && Boolean.TRUE.equals(params.get("thirdParty"));
        meetings.put(id, type + (thirdParty ? " (third party)" : "") + " by " + user);
        Map<String, Object> data = new HashMap<>();
        data.put("meetingId", id);
        return data;
    }

    /** The meetings created so far: id → "TYPE by USER". */
    public Map<String, String> meetings() {
        return meetings;
    }

    /** The newest release on the asked channel, when its version code is above the current one. */
    private Object checkUpdate(String user, Map<?, ?> body, HttpExchange exchange) throws Refused {
        Map<?, ?> release = (Map<?, ?>) releases.get(body.get("channel"));
        Map<String, Object> data = new HashMap<>();
        data.put("hasNewVersion", release != null && body.get("currentVersion") != null
                && Integer.parseInt((String) release.get("versionCode")) > Integer.parseInt((String) body.get("currentVersion")));
        if (release == null) {
            return data;
        }
        File apk = new File(files, (String) release.get("file"));
        try {
            data.put("md5", String.format("%032x", new java.math.BigInteger(1,
                    java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath())))));
        } catch (Exception e) {
            throw new Refused(500, "release file unreadable: " + apk);
        }
        data.putAll((Map) release);
        data.put("downloadUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/docrest/file/downloadfile/" + release.get("file"));
        return data;
    }

    /** {"fileName", "content": base64} → the new file's id. */
    private Object uploadFile(String user, Map<?, ?> body, HttpExchange exchange) throws Refused {
        String id = UUID.randomUUID().toString().replace("-", "");
        try {
            Files.write(new File(uploads, id).toPath(), Base64.getDecoder().decode((String) body.get("content")));
        } catch (IOException | RuntimeException e) {
            throw new Refused(400, "no readable content");
        }
        return id;
    }

    /** A new robot, enabled, created by the user, with its own webhook address. */
    private Object createGroupRobot(String user, Map<?, ?> body, HttpExchange exchange) throws Refused {
        if (body.get("groupId") == null || body.get("robotName") == null || "".equals(body.get("robotName"))) {
            throw new Refused(400, "groupId and robotName are required");
        }
        Map<String, Object> robot = new HashMap<>();
        robot.put("robotId", UUID.randomUUID().toString());
        for (String key : new String[]{"groupId", "robotName", "robotDesc", "robotImg"}) {
            robot.put(key, body.get(key));
        }
        robot.put("createUserId", user);
        robot.put("createTime", System.currentTimeMillis());
        robot.put("lastUpdateTime", System.currentTimeMillis());
        robot.put("status", 1);
        robot.put("fullWebhook", "http://" + exchange.getRequestHeaders().getFirst("Host")
                + "/xuntong/ecLite/convers/robotSend?key=" + UUID.randomUUID().toString().replace("-", ""));
        robots.put((String) robot.get("robotId"), robot);
        return robot;
    }

    /** The robots whose ids are asked for, in the given group. */
    private Object getRobotInfobyIds(String user, Map<?, ?> body, HttpExchange exchange) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<?> ids = (List<?>) body.get("robotIds");
        for (Object id : ids == null ? new ArrayList<>() : ids) {
            Map<String, Object> robot = robots.get(id);
            if (robot != null && (body.get("groupId") == null || body.get("groupId").equals(robot.get("groupId")))) {
                found.add(robot);
            }
        }
        return found;
    }

    /** Sets the name, description and image that the body holds. */
    private Object updateRobot(String user, Map<?, ?> body, HttpExchange exchange) throws Refused {
        Map<String, Object> robot = robot(body);
        for (String key : new String[]{"robotName", "robotDesc", "robotImg"}) {
            if (body.containsKey(key)) {
                robot.put(key, body.get(key));
            }
        }
        robot.put("lastUpdateTime", System.currentTimeMillis());
        return null;
    }

    /** status 1 enables, 0 disables. */
    private Object enableRobot(String user, Map<?, ?> body, HttpExchange exchange) throws Refused {
        Map<String, Object> robot = robot(body);
        if (!(body.get("status") instanceof Number)) {
            throw new Refused(400, "status is required");
        }
        robot.put("status", ((Number) body.get("status")).intValue());
        return null;
    }

    private Object delGroupRobot(String user, Map<?, ?> body, HttpExchange exchange) throws Refused {
        robots.remove(robot(body).get("robotId"));
        return null;
    }

    private Map<String, Object> robot(Map<?, ?> body) throws Refused {
        Map<String, Object> robot = robots.get(body.get("robotId"));
        if (robot == null || body.get("groupId") != null && !body.get("groupId").equals(robot.get("groupId"))) {
            throw new Refused(404, "no such robot: " + body.get("robotId"));
        }
        return robot;
    }

    /** GET /docrest/file/downloadfile/NAME; "Range: bytes=FROM-" gives 206 and the rest. */
    private void download(HttpExchange exchange) throws IOException {
        File file = new File(files, exchange.getRequestURI().getPath().substring("/docrest/file/downloadfile/".length()));
        if (!file.isFile()) {
            file = new File(uploads, file.getName());
        }
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-");
        if (partial) {
            from = Long.parseLong(range.substring(6, range.length() - 1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        exchange.sendResponseHeaders(partial ? 206 : 200, file.length() - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream os = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
        }
    }
}
