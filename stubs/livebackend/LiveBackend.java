// Replacement for the live backend (the real one can't be had): a JDK HttpServer on 127.0.0.1 serving the live SDK's
// passport, live REST calls and link (push) endpoints from a small JSON data file, keeping what is posted in memory.
// Gifts (list, files, sending charged against the wallet) and the wallet (recharge options, orders, records) are served too;
// other calls plug in with register(method, endpoint); handlers use Call.user(), room(), push().
package livebackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LiveBackend {
    public static final String DEFAULT_DATA = "stubs/livebackend/live-data.json";

    /** One handled call: its form fields and the user its token belongs to (null if none). */
    public interface Endpoint {
        Object handle(Call call);
    }

    public static class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static class Account {
        public final long uid;
        public final JsonObject profile;
        public long balance;
        public int freeDanmu;

        Account(JsonObject profile, int freeDanmu) {
            this.uid = profile.get("uid").getAsLong();
            this.profile = profile;
            this.balance = profile.has("balance") ? profile.get("balance").getAsLong() : 0;
            this.freeDanmu = profile.get("vipLevel").getAsInt() > 0 ? freeDanmu : 0;
        }
    }

    public static class Room {
        public final String roomId;
        public final String liveId;
        public final JsonObject data;
        public int status;
        public long income;
        public long praise;
        public boolean hot;
        final Set<Long> viewers = new LinkedHashSet<>();
        final Set<Long> members = new LinkedHashSet<>();
        final Map<Integer, Integer> pendingLikes = new LinkedHashMap<>();

        Room(JsonObject data) {
            this.data = data;
            roomId = data.get("roomId").getAsString();
            liveId = data.get("liveId").getAsString();
            status = data.get("status").getAsInt();
            income = data.get("income").getAsLong();
            for (JsonElement v : data.getAsJsonArray("viewers")) {
                viewers.add(v.getAsLong());
            }
        }
    }

    public class Call {
        public final Map<String, String> params;
        private final Account user;

        Call(Map<String, String> params) {
            this.params = params;
            this.user = tokens.get(params.get("token"));
        }

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        /** The caller's account; a call without a valid token fails with 401. */
        public Account user() {
            if (user == null) {
                throw new Failure(401, "未登录");
            }
            return user;
        }
    }

    private static class Event {
        final long seq;
        final String roomId;
        final JsonObject json;

        Event(long seq, String roomId, JsonObject json) {
            this.seq = seq;
            this.roomId = roomId;
            this.json = json;
        }
    }

    private final HttpServer server;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final File dataDir;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final List<Room> rooms = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final int hotAtPraise;
    private long seq;
    private final JsonObject data;
    private final List<JsonObject> orders = new ArrayList<>();

    public static LiveBackend start() throws IOException {
        return start(new File(DEFAULT_DATA));
    }

    public static LiveBackend start(File dataFile) throws IOException {
        return new LiveBackend(dataFile);
    }

    private LiveBackend(File dataFile) throws IOException {
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        int freeDanmu = data.get("freeDanmu").getAsInt();
        hotAtPraise = data.get("hotAtPraise").getAsInt();
        for (JsonElement u : data.getAsJsonArray("users")) {
            Account a = new Account(u.getAsJsonObject(), freeDanmu);
            accounts.put(a.uid, a);
        }
        for (JsonElement r : data.getAsJsonArray("rooms")) {
            rooms.add(new Room(r.getAsJsonObject()));
        }
        registerLiveEndpoints();
        registerWalletEndpoints();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        server.start();
        long interval = data.get("countIntervalMs").getAsLong();
        timer.scheduleAtFixedRate(this::pushCounts, interval, interval, TimeUnit.MILLISECONDS);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        timer.shutdownNow();
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public synchronized void register(String method, Endpoint endpoint) {
        endpoints.put(method, endpoint);
    }

    public synchronized Room room(String id) {
        for (Room r : rooms) {
            if (r.roomId.equals(id) || r.liveId.equals(id)) {
                return r;
            }
        }
        throw new Failure(404, "房间不存在");
    }

    public synchronized Account account(long uid) {
        return accounts.get(uid);
    }

    /** Queues a push for everyone in the room; the link clients fetch it on their next poll. */
    public synchronized void push(Room room, String type, JsonObject data) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.add("data", data);
        events.add(new Event(++seq, room.roomId, e));
    }

    /** Ends the live: status 0 from now on, and pushed to the room at once. */
    public synchronized void endRoom(String id) {
        Room room = room(id);
        room.status = 0;
        push(room, "count", countOf(room));
    }

    public synchronized int memberCount(String id) {
        return room(id).members.size();
    }

    private void registerLiveEndpoints() {
        register("user/Activate", call -> {
            for (Account a : accounts.values()) {
                if (a.profile.has("code") && a.profile.get("code").getAsString().equals(call.param("code"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, a);
                    JsonObject o = userJson(a);
                    o.addProperty("token", token);
                    o.add("loginInfo", userJson(a));
                    return o;
                }
            }
            throw new Failure(403, "激活失败");
        });
        register("link/Host", call -> {
            call.user();
            JsonObject o = new JsonObject();
            o.addProperty("address", "127.0.0.1:" + server.getAddress().getPort());
            return o;
        });
        register("live/Enter", call -> {
            Account user = call.user();
            Room room = room(call.param("roomId"));
            if (room.members.add(user.uid) && !room.viewers.contains(user.uid)) {
                JsonObject o = new JsonObject();
                o.add("user", userJson(user));
                o.add("item", itemJson(room, user));
                push(room, "enter", o);
            }
            return null;
        });
        register("live/Exit", call -> {
            room(call.param("roomId")).members.remove(call.user().uid);
            return null;
        });
        register("live/Info", call -> {
            call.user();
            Room room = room(call.param("roomId"));
            Account anchor = accounts.get(room.data.get("anchor").getAsLong());
            JsonObject viewer = userJson(anchor);
            viewer.addProperty("hostId", String.valueOf(anchor.uid));
            JsonObject a = new JsonObject();
            a.addProperty("id", room.liveId);
            a.addProperty("name", room.data.get("name").getAsString());
            a.addProperty("fallbackName", anchor.profile.get("nickname").getAsString() + "的直播间");
            a.addProperty("nickname", anchor.profile.get("nickname").getAsString());
            a.addProperty("followFlag", room.data.get("followFlag").getAsString());
            a.addProperty("income", room.income);
            JsonObject o = new JsonObject();
            o.addProperty("status", room.status);
            o.add("viewer", viewer);
            o.add("anchor", a);
            return o;
        });
        register("live/Taps", call -> {
            call.user();
            Room room = room(call.param("liveId"));
            int count = Integer.parseInt(call.param("count"));
            int value = Math.max(1, Math.min(8, Integer.parseInt(call.param("step"))));
            room.pendingLikes.merge(value, count, Integer::sum);
            room.praise += count;
            if (!room.hot && room.praise >= hotAtPraise) {
                room.hot = true;
                JsonObject o = new JsonObject();
                o.addProperty("type", 5);
                o.addProperty("value", 1);
                push(room, "event", o);
            }
            return null;
        });
        register("account/Info", call -> {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("balance", call.user().balance);
            JsonObject o = new JsonObject();
            o.add("wallet", wallet);
            return o;
        });
        register("account/Balance", call -> {
            JsonObject wallet = new JsonObject();
            wallet.addProperty("balance", call.user().balance);
            JsonObject o = new JsonObject();
            o.add("data", wallet);
            return o;
        });
        register("live/Message", call -> {
            Account user = call.user();
            Room room = room(call.param("roomId"));
            String text = call.param("text");
            JsonObject o = new JsonObject();
            if ("1".equals(call.param("type"))) {
                if (user.freeDanmu > 0) {
                    user.freeDanmu--;
                } else if (user.balance >= 1) {
                    user.balance--;
                } else {
                    throw new Failure(402, "余额不足");
                }
                JsonObject danmu = new JsonObject();
                danmu.addProperty("content", text);
                danmu.add("user", userJson(user));
                push(room, "danmu", danmu);
            } else {
                JsonObject item = itemJson(room, user);
                item.addProperty("text", text);
                push(room, "chat", item);
            }
            o.addProperty("remainingCount", user.freeDanmu);
            return o;
        });
        register("live/Users", call -> {
            call.user();
            JsonArray users = new JsonArray();
            for (long uid : viewersOf(room(call.param("liveId")))) {
                users.add(userJson(accounts.get(uid)));
            }
            JsonObject o = new JsonObject();
            o.add("users", users);
            return o;
        });
        register("link/Poll", call -> {
            Account user = call.user();
            long since = Long.parseLong(call.param("since"));
            JsonArray list = new JsonArray();
            if (since >= 0) {
                for (Event e : events) {
                    if (e.seq > since && room(e.roomId).members.contains(user.uid)) {
                        list.add(e.json);
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("seq", seq);
            o.add("events", list);
            return o;
        });
        register("link/Join", call -> {
            Account user = call.user();
            Room room = room(call.param("roomId"));
            room.members.add(user.uid);
            JsonObject o = new JsonObject();
            o.addProperty("roomKey", "chat_" + room.roomId);
            o.addProperty("liveId", room.liveId);
            o.addProperty("badge", 4);
            o.addProperty("userJid", user.uid + "@chat_" + room.roomId);
            return o;
        });
        register("link/Leave", call -> {
            room(call.param("roomId")).members.remove(call.user().uid);
            return null;
        });
    }

    /** Recharge orders created so far (none is ever paid here: the pay stand-in answers unpaid). */
    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    private JsonObject find(String listName, String id, String missing) {
        for (JsonElement e : data.getAsJsonArray(listName)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Failure(404, missing);
    }

    private void registerWalletEndpoints() {
        register("gift/List", call -> {
            call.user();
            JsonArray gifts = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("gifts")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                String id = g.get("id").getAsString();
                g.addProperty("iconUrl", baseUrl() + "gifts/" + id + "/0.png");
                g.addProperty("resourceUrl", baseUrl() + "gifts/" + id + ".zip");
                gifts.add(g);
            }
            JsonObject o = new JsonObject();
            o.add("gifts", gifts);
            return o;
        });
        register("gift/Send", call -> {
            Account user = call.user();
            Room room = room(call.param("liveId"));
            JsonObject gift = find("gifts", call.param("giftId"), "礼物不存在");
            // One gift per call: a combo sends one call per press, count is only its running number.
            long price = gift.get("price").getAsLong();
            if (user.balance < price) {
                throw new Failure(402, "余额不足");
            }
            user.balance -= price;
            room.income += price;
            JsonObject item = itemJson(room, user);
            item.addProperty("giftId", gift.get("id").getAsString());
            item.addProperty("count", Math.max(1, Integer.parseInt(call.param("count"))));
            push(room, "gift", item);
            return null;
        });
        register("recharge/List", call -> {
            call.user();
            JsonObject o = new JsonObject();
            o.add("items", data.getAsJsonArray("rechargeItems"));
            return o;
        });
        register("recharge/Order", call -> {
            Account user = call.user();
            String productId = call.param("productId");
            long amount = Long.parseLong(call.param("amount"));
            boolean valid = "custom".equals(productId)
                    ? amount > 0 && amount <= data.get("maxCustomAmount").getAsLong()
                    : find("rechargeItems", productId, "充值项不存在").get("amount").getAsLong() == amount;
            if (!valid) {
                throw new Failure(400, "充值金额无效");
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderId", "R" + (orders.size() + 1));
            order.addProperty("uid", user.uid);
            order.addProperty("productId", productId);
            order.addProperty("amount", amount);
            orders.add(order);
            JsonObject pay = new JsonObject();
            pay.addProperty("result", String.format("out_trade_no=\"%s\"&subject=\"星钻充值\"&total_fee=\"%d.%02d\"",
                    order.get("orderId").getAsString(), amount / 100, amount % 100));
            JsonObject o = new JsonObject();
            o.addProperty("payInfo", pay.toString());
            return o;
        });
        register("recharge/Records", call -> {
            Account user = call.user();
            int page = Math.max(1, Integer.parseInt(call.param("page")));
            int size = data.get("recordsPageSize").getAsInt();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("records")) {
                if (e.getAsJsonObject().get("uid").getAsLong() == user.uid) {
                    JsonObject r = e.getAsJsonObject().deepCopy();
                    r.remove("uid");
                    mine.add(r);
                }
            }
            JsonArray records = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(page * size, mine.size()); i++) {
                records.add(mine.get(i));
            }
            JsonObject o = new JsonObject();
            o.add("records", records);
            o.addProperty("nextPage", page + 1);
            o.addProperty("hasMore", page * size < mine.size());
            return o;
        });
    }

    /** A gift's frames (gifts/{id}/{n}.png) one by one, or all of them as gifts/{id}.zip. */
    private byte[] giftFile(String name) throws IOException {
        if (name.contains("..")) {
            return null;
        }
        File dir = new File(dataDir, "gifts");
        if (!name.endsWith(".zip")) {
            File file = new File(dir, name);
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        File[] frames = new File(dir, name.substring(0, name.length() - 4)).listFiles();
        if (frames == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File f : frames) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private List<Long> viewersOf(Room room) {
        Set<Long> all = new LinkedHashSet<>(room.viewers);
        all.addAll(room.members);
        return new ArrayList<>(all);
    }

    private JsonObject countOf(Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 1);
        o.addProperty("count", viewersOf(room).size());
        o.addProperty("status", room.status);
        o.addProperty("viewerCount", 0);
        o.addProperty("income", room.income);
        JsonArray top = new JsonArray();
        int total = 0;
        for (Map.Entry<Integer, Integer> like : room.pendingLikes.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("count", like.getValue());
            entry.addProperty("value", like.getKey());
            top.add(entry);
            total += like.getValue();
        }
        room.pendingLikes.clear();
        o.addProperty("topCount", total);
        o.add("topList", top);
        return o;
    }

    private synchronized void pushCounts() {
        for (Room room : rooms) {
            if (!room.members.isEmpty()) {
                push(room, "count", countOf(room));
                JsonObject income = new JsonObject();
                income.addProperty("income", room.income);
                push(room, "income", income);
            }
        }
    }

    public JsonObject userJson(Account a) {
        JsonObject o = a.profile.deepCopy();
        o.remove("code");
        o.remove("balance");
        o.addProperty("avatar", baseUrl() + o.get("avatar").getAsString());
        return o;
    }

    private JsonObject itemJson(Room room, Account user) {
        JsonObject o = new JsonObject();
        o.addProperty("roomKey", "chat_" + room.roomId);
        o.addProperty("senderId", user.uid);
        o.addProperty("name", user.profile.get("nickname").getAsString());
        o.addProperty("photoUrl", baseUrl() + user.profile.get("avatar").getAsString());
        o.addProperty("level", user.profile.get("level").getAsInt());
        o.addProperty("verified", user.profile.get("verified").getAsBoolean());
        o.addProperty("vipLevel", user.profile.get("vipLevel").getAsInt());
        return o;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            String name = path.substring(5);
            File file = new File(new File(dataDir, "img"), name);
            byte[] bytes = !name.contains("/") && !name.contains("..") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            send(exchange, bytes == null ? 404 : 200, "image/png", bytes == null ? new byte[0] : bytes);
            return;
        }
        if (path.startsWith("/gifts/")) {
            byte[] bytes = giftFile(path.substring(7));
            send(exchange, bytes == null ? 404 : 200, path.endsWith(".zip") ? "application/zip" : "image/png", bytes == null ? new byte[0] : bytes);
            return;
        }
        Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
        JsonObject answer = new JsonObject();
        try {
            Endpoint endpoint;
            Object data;
            synchronized (this) {
                endpoint = endpoints.get(params.get("method"));
                if (endpoint == null) {
                    throw new Failure(404, "未知接口 " + params.get("method"));
                }
                data = endpoint.handle(new Call(params));
            }
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
            if (data instanceof JsonElement) {
                answer.add("data", (JsonElement) data);
            }
        } catch (Failure f) {
            answer.addProperty("code", f.code);
            answer.addProperty("msg", f.getMessage());
        } catch (RuntimeException e) {
            answer.addProperty("code", 400);
            answer.addProperty("msg", String.valueOf(e.getMessage()));
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
