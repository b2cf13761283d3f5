package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The to-do endpoints of the server stand-in. Each user gets a copy of the items seeded from
 * todos.json (beside protocol.json) and changes only that copy. An item is open while its deal
 * flag is 0 (list type 0 notifications, 1 approvals, by todoType) and processed (list type 2)
 * once it is 1.
 * - todoList {appId, todoType, todoSourceId, direction, keyword}: pages of 10 after todoSourceId,
 *   with the summary counts (unread open approvals, unread open notifications).
 * - todoTags {todoType}: the apps that the items of that list come from.
 * - todoAction {todosourceid, read, later, deal, delete}: sets the flags sent.
 * - oneKeyDeal: deals with all open notifications.
 * - /openapi/v1/ticket/acquire.json (form mid, appid, urlParam): a one-time ticket on urlParam.
 * - approve?todosourceid=&ticket= (GET): approves an open approval.
 * - ticketDeal?ticket= (form mId): deals with the item whose sourceitem is mId.
 */
class TodoEndpoints {
    private static final Gson GSON = new Gson();
    private static final String BASE = "/openapi/client/v1/newtodo/mobile/";
    private static final int PAGE = 10;
    private final String seed;
    /** openToken → that user's items */
    private final Map<String, List<Map<String, Object>>> todos = new ConcurrentHashMap<>();
    /** ticket → the user it was issued to */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();

    TodoEndpoints(File seed) throws IOException {
        this.seed = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
    }

    void register(StubServer server, HttpServer http) {
        http.createContext(BASE + "todoList", server.json(this::list));
        http.createContext(BASE + "todoTags", server.json(this::tags));
        http.createContext(BASE + "todoAction", server.json(this::action));
        http.createContext(BASE + "oneKeyDeal", server.json(this::oneKeyDeal));
        http.createContext(BASE + "approve", server.json(this::approve));
        http.createContext(BASE + "ticketDeal", server.json(this::ticketDeal));
        http.createContext("/openapi/v1/ticket/acquire.json", server.json(this::ticket));
    }

    private List<Map<String, Object>> items(String user) {
        return todos.computeIfAbsent(user, u -> GSON.fromJson(seed, new TypeToken<List<Map<String, Object>>>() {
        }.getType()));
    }

    private static int num(Object value) {
        return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    /** Whether an item is in list type 0, 1 or 2. */
    private static boolean inList(Map<String, Object> item, int type) {
        boolean dealt = num(item.get("deal")) == 1;
        return type == 2 ? dealt : !dealt && num(item.get("todoType")) == type;
    }

    private Object list(String user, Map<?, ?> body, HttpExchange exchange) {
        int type = num(body.get("todoType"));
        String appId = (String) body.get("appId");
        String keyword = (String) body.get("keyword");
        List<Map<String, Object>> matches = new ArrayList<>();
        int approvals = 0, notifications = 0;
        synchronized (items(user)) {
            for (Map<String, Object> item : items(user)) {
                if (num(item.get("read")) == 0 && inList(item, 1)) approvals++;
                if (num(item.get("read")) == 0 && inList(item, 0)) notifications++;
                if (inList(item, type) && (appId == null || appId.isEmpty() || appId.equals(item.get("appid")))
                        && (keyword == null || ((String) item.get("title") + item.get("content")).contains(keyword))) {
                    matches.add(forReply(item, exchange));
                }
            }
        }
        int from = 0;
        for (int i = 0; i < matches.size() && num(body.get("direction")) == 1; i++) {
            if (matches.get(i).get("todosourceid").equals(body.get("todoSourceId"))) {
                from = i + 1;
            }
        }
        int to = Math.min(from + PAGE, matches.size());
        Map<String, Object> summary = new HashMap<>();
        summary.put("waitApprovalCount", approvals);
        summary.put("waitReadCount", notifications);
        summary.put("totalcount", approvals + notifications);
        Map<String, Object> data = new HashMap<>();
        data.put("list", matches.subList(from, to));
        data.put("more", to < matches.size());
        data.put("summary", summary);
        return data;
    }

    /** A copy with later as a boolean and button URLs on this server. */
    private static Map<String, Object> forReply(Map<String, Object> item, HttpExchange exchange) {
        Map<String, Object> copy = GSON.fromJson(GSON.toJson(item), new TypeToken<Map<String, Object>>() {
        }.getType());
        copy.put("later", num(item.get("later")) == 1);
        List<Map<String, Object>> buttons = (List<Map<String, Object>>) copy.get("btnParams");
        for (int i = 0; buttons != null && i < buttons.size(); i++) {
            Object url = buttons.get(i).get("btnUrl");
            if (url != null && url.toString().startsWith("/")) {
                buttons.get(i).put("btnUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + url);
            }
        }
        return copy;
    }

    private Object tags(String user, Map<?, ?> body, HttpExchange exchange) {
        int type = num(body.get("todoType"));
        Map<Object, Map<String, Object>> apps = new LinkedHashMap<>();
        synchronized (items(user)) {
            for (Map<String, Object> item : items(user)) {
                if (inList(item, type) && !apps.containsKey(item.get("appid"))) {
                    Map<String, Object> tag = new HashMap<>();
                    tag.put("appid", item.get("appid"));
                    tag.put("appname", item.get("appname"));
                    apps.put(item.get("appid"), tag);
                }
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("todoType", type);
        data.put("tags", new ArrayList<>(apps.values()));
        return data;
    }

    private Map<String, Object> find(String user, String key, Object value) throws StubServer.Refused {
        for (Map<String, Object> item : items(user)) {
            if (value != null && value.equals(item.get(key))) {
                return item;
            }
        }
        throw new StubServer.Refused(404, "no such to-do item: " + value);
    }

    private Object action(String user, Map<?, ?> body, HttpExchange exchange) throws StubServer.Refused {
        synchronized (items(user)) {
            Map<String, Object> item = find(user, "todosourceid", body.get("todosourceid"));
            for (String flag : new String[]{"read", "later", "deal", "delete"}) {
                if (body.containsKey(flag)) {
                    item.put(flag, num(body.get(flag)));
                }
            }
        }
        return null;
    }

    private Object oneKeyDeal(String user, Map<?, ?> body, HttpExchange exchange) {
        synchronized (items(user)) {
            for (Map<String, Object> item : items(user)) {
                if (inList(item, 0)) {
                    item.put("deal", 1);
                    item.put("read", 1);
                }
            }
        }
        return null;
    }

    private Object ticket(String user, Map<?, ?> body, HttpExchange exchange) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, user);
        String path = body.get("urlParam") != null ? (String) body.get("urlParam") : "/openapi/v1/ticket/view";
        Map<String, Object> data = new HashMap<>();
        data.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + path + (path.contains("?") ? "&" : "?") + "ticket=" + ticket);
        return data;
    }

    /** Uses up the request's ticket; refused unless it was issued to this user. */
    private void useTicket(String user, Map<?, ?> body) throws StubServer.Refused {
        Object ticket = body.get("ticket");
        if (ticket == null || !user.equals(tickets.remove(ticket))) {
            throw new StubServer.Refused(403, "invalid ticket");
        }
    }

    private Object approve(String user, Map<?, ?> body, HttpExchange exchange) throws StubServer.Refused {
        useTicket(user, body);
        synchronized (items(user)) {
            Map<String, Object> item = find(user, "todosourceid", body.get("todosourceid"));
            if (!inList(item, 1)) {
                throw new StubServer.Refused(409, "not an open approval: " + body.get("todosourceid"));
            }
            item.put("deal", 1);
            item.put("read", 1);
        }
        return null;
    }

    private Object ticketDeal(String user, Map<?, ?> body, HttpExchange exchange) throws StubServer.Refused {
        useTicket(user, body);
        synchronized (items(user)) {
            Map<String, Object> item = find(user, "sourceitem", body.get("mId"));
            item.put("deal", 1);
            item.put("read", 1);
        }
        return null;
    }

    /** A user's item as the server holds it now, for tests. */
    Map<String, Object> item(String user, String todosourceid) throws StubServer.Refused {
        return find(user, "todosourceid", todosourceid);
    }
}
