package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the signing server that the signing screen (SignViewActivity) talks to under its
 * baseUrl, here /wellsign. Replies are {"code", "msg", "data"}; code 0 is success.
 * - /wellsign/app/file/download?fileId=: the file (uploaded ones first, else files/fileId).
 * - /wellsign/app/file/md5 {fileId}: {"md5"} of that file; code 1 when there is none.
 * - /wellsign?fileId=&userId= (POST body = the signed file): stores it as the new fileId.
 */
public class WellSignEndpoints {
    public static final Map<String, byte[]> SIGNED = new HashMap<>();

    public static void register(HttpServer server, final File files) {
        server.createContext("/wellsign/app/file/download", ex -> {
            byte[] data = file(files, query(ex, "fileId"));
            if (data == null) {
                send(ex, 404, new byte[0]);
            } else {
                send(ex, 200, data);
            }
        });
        server.createContext("/wellsign/app/file/md5", ex -> {
            String fileId = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("fileId").getAsString();
            byte[] data = file(files, fileId);
            JsonObject md5 = new JsonObject();
            if (data != null) {
                md5.addProperty("md5", md5(data));
            }
            reply(ex, data == null ? 1 : 0, data == null ? "no such file" : "", md5);
        });
        server.createContext("/wellsign", ex -> {
            if (!"/wellsign".equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, new byte[0]);
                return;
            }
            String fileId = query(ex, "fileId");
            byte[] body = read(ex.getRequestBody());
            if (fileId == null || body.length == 0) {
                reply(ex, 1, "no file", null);
                return;
            }
            synchronized (SIGNED) {
                SIGNED.put(fileId, body);
            }
            reply(ex, 0, "", null);
        });
    }

    private static byte[] file(File files, String fileId) throws IOException {
        if (fileId == null) {
            return null;
        }
        synchronized (SIGNED) {
            if (SIGNED.containsKey(fileId)) {
                return SIGNED.get(fileId);
            }
        }
        File file = new File(files, new File(fileId).getName());
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static String query(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String msg, JsonObject data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.add("data", data);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
