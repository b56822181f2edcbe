/*
 * Stand-in for the StarLoop backend (the api/v1 and api/v2 calls of net.ApiService, made through
 * net.Network) and for the Tencent video API (the i-tvbin/qtv_video calls made through TXNetwork),
 * which cannot be had. One small HTTP server on 127.0.0.1 that keeps its state in memory, seeded from
 * stubs/data/seed.json (directory overridable with -Dstarloop.backend.data). It also serves every
 * image URL (/img/..., stubs/data/placeholder.png), uploaded avatars (/avatar/...), downloads
 * (/files/..., bytes it makes) and the small web pages that banners and messages link to (/web/...).
 * Requests are signed by the app (app_key, time, sign); the stand-in does not check the sign.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final Store store;
    private final Tencent video;
    private final byte[] placeholder;

    private Backend(HttpServer server, Path data) throws IOException {
        this.server = server;
        try (Reader r = new InputStreamReader(Files.newInputStream(data.resolve("seed.json")), StandardCharsets.UTF_8)) {
            store = new Store(url(), GSON.fromJson(r, JsonObject.class));
        }
        video = store.video;
        placeholder = Files.readAllBytes(data.resolve("placeholder.png"));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static Backend start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            Backend backend = new Backend(server, Paths.get(System.getProperty("starloop.backend.data", "stubs/data")));
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("StarLoop backend stand-in on " + backend.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The SMS code last "sent" to this phone, of any type, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.lastCode.get(phone);
        }
    }

    /** The operation logs received by postLog, each as its fields (query and parts). */
    public List<Map<String, String>> logs() {
        synchronized (store) {
            return new ArrayList<>(store.logs);
        }
    }

    /** The raw state: users, collections, bindings, bags, read marks; lock on it while reading. */
    public Store store() {
        return store;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", placeholder);
            } else if (path.startsWith("files/")) {
                // The content is computed rather than stored: 48 KiB whose bytes come from the
                // index and the path's length, so any two files/ paths of equal length download
                // the same bytes.
                byte[] file = new byte[48 * 1024];
                for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 31 + path.length());
                send(ex, 200, "application/octet-stream", file);
            } else if (path.startsWith("avatar/") || path.startsWith("web/")) {
                byte[] body;
                synchronized (store) {
                    body = path.startsWith("web/") ? store.webPage(path.substring(4)) : store.avatars.get(path);
                }
                if (body == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.startsWith("web/") ? "text/html; charset=utf-8" : "image/png", body);
            } else {
                Map<String, String> p = new LinkedHashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                readBody(ex, p, files);
                Object reply;
                synchronized (store) {
                    reply = route(path, p, files);
                }
                if (reply == null) System.out.println("[backend] no endpoint " + path);
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        GSON.toJson(reply == null ? m("code", 404, "message", "not found") : reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(m("code", 500, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p, Map<String, byte[]> files) {
        switch (path) {
            case "api/v1/isRegister": return store.isRegister(p);
            case "api/v1/sms/send": return store.sendCode(p);
            case "api/v1/sms/check": return store.checkCode(p);
            case "api/v1/register": return store.register(p);
            case "api/v1/login": return store.login(p);
            case "api/v1/resetPassword": return store.resetPassword(p);
            case "api/v1/user/info": return store.userInfo(p);
            case "api/v1/user/edit": return store.editUser(p);
            case "api/v1/user/avatar": return store.avatar(p, files.get("avatar"));
            case "api/v1/version/check": return store.version();
            case "api/v1/media/getTypes": return store.types(p);
            case "api/v1/media/getTypeList": return store.typeList(p);
            case "api/v1/media/getMusicRecommendation": return store.musicRecommendation(p);
            case "api/v1/media/getMusicSpecialContent": return store.musicSpecialContent(p);
            case "api/v1/media/searchMusic": return store.searchMusic(p);
            case "api/v1/media/getVideoHome": return store.videoHome(p);
            case "api/v1/media/getVspecialContent": return store.videoSpecialContent(p);
            case "api/v1/media/getAppContent": return store.appContent(p);
            case "api/v1/media/getAppRecommendation": return store.appRecommendation(p);
            case "api/v1/media/searchApp": return store.searchApp(p);
            case "api/v1/media/isCollected": return store.collect(p, 0);
            case "api/v1/media/collect": return store.collect(p, 1);
            case "api/v1/media/collectionCancel": return store.collect(p, 2);
            case "api/v1/media/collectionList": return store.collectionList(p);
            case "api/v1/sound/createBag": return store.createBag(p);
            case "api/v1/sound/getBagList": return store.bagList(p);
            case "api/v1/sound/delBag": return store.delBag(p);
            case "api/v1/messages": return store.messages(p);
            case "api/v1/message/state": return store.messageState(p);
            case "api/v1/user/scanQR": return store.scanQR(p);
            case "api/v1/user/del-device": return store.deleteDevice(p);
            case "api/v2/user/devices": return store.devices(p);
            case "api/v2/user/deviceInfo": return store.deviceInfo(p);
            case "api/v2/user/setDefaultDevice": return store.setDefault(p);
            case "api/v2/user/updateName": return store.renameDevice(p);
            case "api/v2/voice/list": return store.voiceRecords(p);
            case "api/v1/phoneApp/getImageJumpList": return m("code", 1, "message", "获取成功", "data", store.seed("banners"));
            case "api/v1/phoneApp/getImageDetailsList": return m("code", 1, "message", "获取成功", "data", store.seed("store"));
            case "api/v1/deviceLogs/postLog": return store.postLog(p, files);
            case "i-tvbin/qtv_video/channel_list/get_channel_list": return video.channels();
            case "i-tvbin/qtv_video/channel_filter/get_filter": return video.filters(p);
            case "i-tvbin/qtv_video/video_list/get_video_list": return video.videoList(p);
            case "i-tvbin/qtv_video/cover_details/get_cover_basic": return video.cover(p, false);
            case "i-tvbin/qtv_video/cover_details/get_cover_videos": return video.cover(p, true);
            case "i-tvbin/qtv_video/search/get_search_video": return video.search(p);
            default: return null;
        }
    }

    /** Form fields and multipart parts join the query parameters (a body value wins). */
    private static void readBody(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        if (type == null || out.size() == 0) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(out.toString("UTF-8"), p);
        } else if (type.startsWith("multipart/")) {
            String body = out.toString("ISO-8859-1");
            for (String part : body.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find()) continue;
                byte[] content = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, head).contains("filename=")) files.put(name.group(1), content);
                else p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parse(String encoded, Map<String, String> p) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // Small helpers shared by Store and Tencent.

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String s(Map<String, ?> map, String key) {
        Object v = map == null ? null : map.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static int n(Map<String, ?> map, String key, int fallback) {
        try {
            return Integer.parseInt(s(map, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<String> strings(Object o) {
        return o == null ? new ArrayList<String>() : (List<String>) o;
    }

    static <T> List<T> filter(Collection<T> all, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : all) if (keep.test(t)) out.add(t);
        return out;
    }

    /** The first map whose key reads as value, or null. */
    static Map<String, Object> find(List<Map<String, Object>> all, String key, String value) {
        for (Map<String, Object> x : all) if (s(x, key).equals(value)) return x;
        return null;
    }

    /** Page of a list; page counts from 1. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return size <= 0 || from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** A search word the app URL-encoded itself before Retrofit encoded it again. */
    static String keyword(String s) {
        try {
            return s.contains("%") || s.contains("+") ? URLDecoder.decode(s, "UTF-8") : s;
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
