/*
 * State and replies of the StarLoop backend stand-in (see Backend): users and passwords, SMS codes,
 * device bindings, collections, sound bags, message read marks, operation logs and avatars, kept in
 * memory on top of the seed catalogue. Each method answers one ApiService call in the shape of the
 * app's dto: code 1 / 0 for v1 (as a string where the dto holds it as a String), 200 for the device
 * and message calls whose callers check 200.
 */
package stubs.backend;

import static stubs.backend.Backend.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {
    /** One account; written out as UserModel (login) and as UserInfoDto.UserInfo (user/info, user/edit). */
    public static class User {
        public int id;
        public String name = "", username = "", email = "", phone = "", created_at = "", updated_at = "",
                wechat_openid = "", wechat_unionid = "", qq_openid = "", register_source = "", introduction = "",
                avatar = "", gender = "", birthday = "", signature = "", region = "";
    }

    final String url;
    final Map<String, Object> seed;
    final Tencent video;
    /** Accounts by phone, their passwords, SMS codes by "phone|type", phones whose register code was checked. */
    public final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> lastCode = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    /** Rows {id, user_id, type, value, created_at}. */
    public final List<Map<String, Object>> collections = new ArrayList<>();
    /** Rows {user_id, device_sn, nickname, is_bind, is_login, created_at}. */
    public final List<Map<String, Object>> bindings;
    public final Map<Integer, String> defaultDevices = new HashMap<>();
    /** Rows {bag_id, user_id, bag_name, model, data, is_use, created_at}. */
    public final List<Map<String, Object>> bags;
    /** "userId|messageId" of the messages read. */
    public final Set<String> readMarks = new HashSet<>();
    final List<Map<String, String>> logs = new ArrayList<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    private final Random random = new Random();
    /**
     * One counter feeds the ids of new users, collections and bags, so the first new id is 101,
     * then 102, whatever its kind.
     */
    private int nextId = 100;

    Store(String url, JsonObject json) {
        this.url = url;
        seed = map(plain(json));
        for (Map<String, Object> u : seed("users")) {
            User user = GSON.fromJson(GSON.toJson(u), User.class);
            users.put(user.phone, user);
            passwords.put(user.phone, s(u, "password"));
        }
        bindings = seed("bindings");
        bags = seed("bags");
        video = new Tencent(this);
    }

    /** The seed as maps and lists; "img/", "files/" and "web/" paths become URLs of this server. */
    private Object plain(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) map.put(x.getKey(), plain(x.getValue()));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) list.add(plain(x));
            return list;
        }
        if (e.isJsonNull()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) return p.getAsInt();
        String v = p.getAsString();
        return v.startsWith("img/") || v.startsWith("files/") || v.startsWith("web/") ? url + v : v;
    }

    List<Map<String, Object>> seed(String key) {
        return list(seed.get(key));
    }

    String img(String path) {
        return url + "img/" + path;
    }

    private User user(Map<String, ?> p) {
        for (User u : users.values()) if (String.valueOf(u.id).equals(s(p, "user_id"))) return u;
        return null;
    }

    private static Map<String, Object> noUser() {
        return m("code", 0, "message", "用户不存在");
    }

    private static Map<String, Object> listReply(List<Map<String, Object>> all, Map<String, String> p, int size) {
        return m("code", 1, "message", "获取成功", "dataTotal", all.size(), "data", page(all, n(p, "page", 1), n(p, "size", size)));
    }

    // Login (LoginCommonBean, LoginDto and RegisterDto hold code as a String, ResetPswDto as an Int).

    Object isRegister(Map<String, String> p) {
        return users.containsKey(s(p, "value")) ? m("code", "1", "message", "该手机号已注册") : m("code", "0", "message", "该手机号未注册");
    }

    Object sendCode(Map<String, String> p) {
        String phone = s(p, "phone"), type = s(p, "type");
        if (!phone.matches("1\\d{10}")) return m("code", "0", "message", "请输入正确的手机号");
        if ("register".equals(type) && users.containsKey(phone)) return m("code", "0", "message", "该手机号已注册");
        if ("reset".equals(type) && !users.containsKey(phone)) return m("code", "0", "message", "该手机号未注册");
        // The code is six random digits, zero-padded (42 becomes 000042). It is printed to
        // standard output rather than sent as an SMS, so the server console is the only place to
        // read it.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + type, code);
        lastCode.put(phone, code);
        System.out.println("[SMS] to " + phone + " (" + type + "): 您的验证码是 " + code);
        return m("code", "1", "message", "验证码已发送");
    }

    Object checkCode(Map<String, String> p) {
        String key = s(p, "phone") + "|" + s(p, "type");
        if (!s(p, "code").equals(smsCodes.get(key))) return m("code", "0", "message", "验证码错误");
        verified.add(key);
        return m("code", "1", "message", "验证成功");
    }

    Object register(Map<String, String> p) {
        String phone = s(p, "phone").isEmpty() ? s(p, "value") : s(p, "phone");
        if (users.containsKey(phone)) return m("code", "0", "message", "该手机号已注册");
        // Registering needs sendCode and then checkCode for the "register" type first. The
        // verified mark is used up here, so each check allows only one registration.
        if (!verified.contains(phone + "|register")) return m("code", "0", "message", "请先验证手机号");
        if (s(p, "password").length() < 6) return m("code", "0", "message", "密码不能少于6位");
        verified.remove(phone + "|register");
        smsCodes.remove(phone + "|register");
        User u = new User();
        u.id = ++nextId;
        u.phone = u.username = phone;
        u.name = "用户" + phone.substring(phone.length() - 4);
        u.register_source = "android";
        u.created_at = u.updated_at = now();
        users.put(phone, u);
        passwords.put(phone, s(p, "password"));
        return m("code", "1", "message", "注册成功", "data", m("phone", phone, "updated_at", u.updated_at, "created_at", u.created_at, "id", u.id));
    }

    Object login(Map<String, String> p) {
        User u = users.get(s(p, "value"));
        if (u == null) return m("code", "0", "message", "该手机号未注册");
        if (!passwords.get(u.phone).equals(s(p, "password"))) return m("code", "0", "message", "密码错误");
        return m("code", "1", "message", "登录成功", "data", u);
    }

    Object resetPassword(Map<String, String> p) {
        String phone = s(p, "phone"), key = phone + "|" + s(p, "type");
        if (!users.containsKey(phone)) return m("code", 0, "message", "该手机号未注册");
        if (!s(p, "code").equals(smsCodes.get(key))) return m("code", 0, "message", "验证码错误");
        if (s(p, "password").length() < 6) return m("code", 0, "message", "密码不能少于6位");
        smsCodes.remove(key);
        passwords.put(phone, s(p, "password"));
        users.get(phone).updated_at = now();
        return m("code", 1, "message", "密码重置成功");
    }

    // User centre.

    Object userInfo(Map<String, String> p) {
        User u = user(p);
        return u == null ? noUser() : m("code", 1, "message", "获取成功", "data", u);
    }

    Object editUser(Map<String, String> p) {
        User u = user(p);
        if (u == null) return noUser();
        if (s(p, "name").length() > 20) return m("code", 0, "message", "昵称不能超过20个字");
        u.name = s(p, "name");
        u.introduction = s(p, "introduction");
        u.gender = s(p, "gender");
        u.birthday = s(p, "birthday");
        u.signature = s(p, "signature");
        u.region = s(p, "region");
        u.updated_at = now();
        return m("code", 1, "message", "修改成功", "data", u);
    }

    Object avatar(Map<String, String> p, byte[] image) {
        User u = user(p);
        if (u == null) return noUser();
        if (image == null || image.length == 0) return m("code", 0, "message", "请选择头像图片");
        String path = "avatar/" + u.id + "-" + (avatars.size() + 1) + ".png";
        avatars.put(path, image);
        u.avatar = url + path;
        return m("code", 1, "message", "头像修改成功", "data", m("avatar", u.avatar));
    }

    Object version() {
        Map<String, Object> v = new LinkedHashMap<>(map(seed.get("version")));
        v.put("code", 1);
        return v;
    }

    Object messages(Map<String, String> p) {
        User u = user(p);
        if (u == null) return noUser();
        List<Map<String, Object>> out = new ArrayList<>();
        boolean unread = false;
        for (Map<String, Object> msg : seed("messages")) {
            boolean read = readMarks.contains(u.id + "|" + s(msg, "id"));
            Map<String, Object> row = new LinkedHashMap<>(msg);
            row.put("is_read", read ? 1 : 0);
            unread |= !read;
            out.add(row);
        }
        // page is always 1 and every seed message comes back in one reply; is_read_status is "1"
        // while any message is still unread for this user.
        return m("code", 200, "message", "获取成功", "is_read_status", unread ? "1" : "0", "page", 1, "data", out);
    }

    Object messageState(Map<String, String> p) {
        User u = user(p);
        if (u == null) return noUser();
        if (find(seed("messages"), "id", s(p, "msg_id")) == null) return m("code", 0, "message", "消息不存在");
        if (n(p, "state", 1) == 1) readMarks.add(u.id + "|" + s(p, "msg_id"));
        else readMarks.remove(u.id + "|" + s(p, "msg_id"));
        return m("code", 200, "message", "修改成功");
    }

    Object postLog(Map<String, String> p, Map<String, byte[]> files) {
        Map<String, String> log = new LinkedHashMap<>(p);
        for (Map.Entry<String, byte[]> f : files.entrySet()) log.put(f.getKey(), new String(f.getValue(), StandardCharsets.UTF_8));
        logs.add(log);
        return m("code", 1, "message", "上传成功");
    }

    /** A small page for /web/NAME (banner jumps, message links), or null. */
    byte[] webPage(String name) {
        Map<String, Object> pg = map(map(seed.get("pages")).get(name));
        if (pg == null) return null;
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(pg, "title") + "</title></head><body><h2>"
                + s(pg, "title") + "</h2>" + s(pg, "body") + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // Catalogue: types and their lists, music, video home and specials, apps.

    Object types(Map<String, String> p) {
        return m("code", 1, "message", "获取成功", "data", filter(seed("types"), t -> s(t, "type").equals(s(p, "type"))));
    }

    Object typeList(Map<String, String> p) {
        Map<String, Object> type = find(seed("types"), "id", s(p, "category_id"));
        if (type == null) return m("code", 0, "message", "分类不存在");
        List<Map<String, Object>> items = new ArrayList<>();
        if ("video".equals(s(type, "type"))) {
            for (Map<String, Object> c : video.inChannel(s(type, "channel"), 0))
                items.add(typeItem(items.size() + 1, c, "video", s(c, "id"), s(c, "sub"), s(c, "img"), s(c, "img_x")));
        } else {
            boolean music = "music".equals(s(type, "type"));
            for (Map<String, Object> x : seed(music ? "musicSpecials" : "apps"))
                if (s(x, "cat").equals(s(type, "id")))
                    items.add(typeItem(n(x, "id", 0), x, music ? "music_special" : "app", s(x, "id"), s(x, "description"),
                            s(x, music ? "img" : "icon"), s(x, "img_x")));
        }
        return listReply(items, p, 20);
    }

    private static Map<String, Object> typeItem(int id, Map<String, Object> x, String type, String value, String description, String img, String imgX) {
        return m("id", id, "title", s(x, "title"), "type", type, "action", "1", "value", value, "description", description,
                "img", img, "img_x", imgX, "img_y", img, "sort", id);
    }

    private Map<String, Object> special(String id) {
        return find(seed("musicSpecials"), "id", id);
    }

    /** A playlist without its tracks (MusicSearchResult, CollectionList.MusicSpecial). */
    private static Map<String, Object> specialView(Map<String, Object> special) {
        Map<String, Object> view = new LinkedHashMap<>(special);
        view.remove("tracks");
        view.remove("cat");
        return view;
    }

    Object musicRecommendation(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : seed("musicRecommend")) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> it : list(row.get("lists"))) {
                String type = s(it, "type");
                Map<String, Object> sp = "music_special".equals(type) ? special(s(it, "value")) : null, src = sp != null ? sp : it;
                items.add(m("title", s(src, "title"), "type", type, "action", "1", "description", s(src, "description"),
                        "value", s(it, "value"), "sort", items.size() + 1,
                        "special", m("id", n(src, "id", 0), "img1", s(src, "img"), "img2", s(src, "img_x")),
                        "mv", m("id", items.size() + 1, "mv_id", "mv".equals(type) ? s(it, "value") : "", "img1", s(src, "img"), "img2", s(src, "img"))));
            }
            Map<String, Object> out = new LinkedHashMap<>(row);
            out.put("lists", items);
            rows.add(out);
        }
        return m("code", 1, "message", "获取成功", "data", page(rows, n(p, "page", 1), n(p, "size", 20)));
    }

    Object musicSpecialContent(Map<String, String> p) {
        Map<String, Object> sp = special(s(p, "special_id"));
        if (sp == null) return m("code", 0, "message", "歌单不存在");
        List<Map<String, Object>> tracks = new ArrayList<>();
        for (Map<String, Object> t : list(sp.get("tracks")))
            tracks.add(m("title", s(t, "title"), "singer", s(t, "singer"), "album", s(t, "album"), "type", "mu", "action", "1",
                    "value", s(t, "title"), "pos", tracks.size() + 1));
        return listReply(tracks, p, 12);
    }

    Object searchMusic(Map<String, String> p) {
        String word = keyword(s(p, "keyword"));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> sp : seed("musicSpecials")) {
            StringBuilder text = new StringBuilder(s(sp, "title") + " " + s(sp, "description"));
            for (Map<String, Object> t : list(sp.get("tracks"))) text.append(' ').append(s(t, "title")).append(' ').append(s(t, "singer"));
            if (!word.isEmpty() && text.indexOf(word) >= 0) hits.add(specialView(sp));
        }
        return listReply(hits, p, 20);
    }

    Object videoHome(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : seed("videoHome")) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> it : list(row.get("lists"))) {
                boolean isVideo = "video".equals(s(it, "type"));
                Map<String, Object> src = isVideo ? video.cover(s(it, "value")) : find(seed("videoSpecials"), "id", s(it, "value"));
                if (src != null)
                    items.add(m("title", s(src, "title"), "type", s(it, "type"), "action", "1", "value", s(it, "value"),
                            "img", s(src, "img"), "description", s(src, isVideo ? "sub" : "description")));
            }
            Map<String, Object> out = new LinkedHashMap<>(row);
            out.put("lists", items);
            rows.add(out);
        }
        return listReply(rows, p, 20);
    }

    Object videoSpecialContent(Map<String, String> p) {
        Map<String, Object> sp = find(seed("videoSpecials"), "id", s(p, "special_id"));
        if (sp == null) return m("code", 0, "message", "专题不存在");
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : strings(sp.get("covers"))) {
            Map<String, Object> c = video.cover(id);
            if (c != null) items.add(m("title", s(c, "title"), "pic_url", s(c, "img"), "video_id", id, "score", s(c, "score")));
        }
        return listReply(items, p, 20);
    }

    Object appContent(Map<String, String> p) {
        Map<String, Object> app = find(seed("apps"), "id", s(p, "id"));
        return app == null ? m("code", 0, "message", "应用不存在") : m("code", 1, "message", "获取成功", "data", app);
    }

    Object appRecommendation(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : seed("appRecommend")) {
            List<Map<String, Object>> apps = new ArrayList<>();
            for (Object id : (List<?>) row.get("apps")) apps.add(find(seed("apps"), "id", String.valueOf(id)));
            Map<String, Object> out = new LinkedHashMap<>(row);
            out.put("apps", apps);
            rows.add(out);
        }
        return listReply(rows, p, 20);
    }

    Object searchApp(Map<String, String> p) {
        String word = keyword(s(p, "keyword"));
        return listReply(filter(seed("apps"), a -> !word.isEmpty()
                && (s(a, "title") + " " + s(a, "package_name") + " " + s(a, "content")).contains(word)), p, 10);
    }

    // Collections: op 0 = isCollected, 1 = collect, 2 = collectionCancel.

    Object collect(Map<String, String> p, int op) {
        User u = user(p);
        if (u == null) return noUser();
        String type = s(p, "type"), value = s(p, "value");
        Map<String, Object> data = m("user_id", u.id, "type", type, "value", value), found = null;
        for (Map<String, Object> c : collections)
            if (n(c, "user_id", -1) == u.id && s(c, "type").equals(type) && s(c, "value").equals(value)) found = c;
        if (op == 0) return m("code", found != null ? 1 : 0, "message", found != null ? "已收藏" : "未收藏", "data", data);
        if (op == 2) {
            if (found == null) return m("code", 0, "message", "尚未收藏", "data", data);
            collections.remove(found);
            return m("code", 1, "message", "取消收藏成功", "data", data);
        }
        if (found != null) return m("code", 0, "message", "已经收藏过了", "data", data);
        // Only an existing video cover or an existing music_special playlist can be collected; any
        // other type is refused.
        if (!("video".equals(type) ? video.cover(value) != null : "music_special".equals(type) && special(value) != null))
            return m("code", 0, "message", "收藏的内容不存在", "data", data);
        collections.add(m("id", ++nextId, "user_id", u.id, "type", type, "value", value, "created_at", now()));
        return m("code", 1, "message", "收藏成功", "data", data);
    }

    Object collectionList(Map<String, String> p) {
        User u = user(p);
        if (u == null) return noUser();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = collections.size() - 1; i >= 0; i--) {
            Map<String, Object> c = collections.get(i);
            if (n(c, "user_id", -1) != u.id || !s(c, "type").equals(s(p, "type"))) continue;
            Map<String, Object> row = new LinkedHashMap<>(c);
            row.put("music_special", "music_special".equals(s(c, "type")) ? specialView(special(s(c, "value"))) : null);
            row.put("video", "video".equals(s(c, "type")) ? video.collected(s(c, "value"), n(c, "id", 0), s(c, "created_at")) : null);
            out.add(row);
        }
        return listReply(out, p, 20);
    }

    // Sound bags.

    Object createBag(Map<String, String> p) {
        User u = user(p);
        if (u == null) return noUser();
        if (s(p, "name").trim().isEmpty()) return m("code", 0, "message", "请输入音效包名称");
        if (s(p, "data").isEmpty()) return m("code", 0, "message", "音效数据不能为空");
        bags.add(m("bag_id", ++nextId, "user_id", u.id, "bag_name", s(p, "name"), "model", s(p, "model"), "data", s(p, "data"),
                "is_use", 0, "created_at", now()));
        return m("code", 1, "message", "创建成功");
    }

    /** With user_id: that user's bags; without: everyone's. Newest first. */
    Object bagList(Map<String, String> p) {
        User u = user(p);
        if (p.containsKey("user_id") && u == null) return noUser();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = bags.size() - 1; i >= 0; i--) {
            Map<String, Object> bag = bags.get(i);
            if (u != null && n(bag, "user_id", -1) != u.id) continue;
            User owner = user(bag);
            Map<String, Object> row = new LinkedHashMap<>(bag);
            row.put("publish_name", owner == null ? "" : owner.name);
            // is_mine is 1 whenever a user was found, because then only that user's bags are
            // listed.
            row.put("is_mine", u != null ? 1 : 0);
            out.add(row);
        }
        return m("code", 1, "message", "获取成功", "data", page(out, n(p, "page", 1), n(p, "size", 10)));
    }

    Object delBag(Map<String, String> p) {
        User u = user(p);
        if (u == null) return noUser();
        Map<String, Object> bag = find(bags, "bag_id", s(p, "bag_id"));
        if (bag == null) return m("code", 0, "message", "音效包不存在");
        if (n(bag, "user_id", -1) != u.id) return m("code", 0, "message", "只能删除自己的音效包");
        bags.remove(bag);
        return m("code", 1, "message", "删除成功");
    }

    // Devices: bound per user by scanning the QR code a box shows; its "login" parameter is the serial.

    private Map<String, Object> binding(int userId, String sn) {
        for (Map<String, Object> b : bindings) if (n(b, "user_id", -1) == userId && s(b, "device_sn").equals(sn)) return b;
        return null;
    }

    private Map<String, Object> myDevice(Map<String, Object> b) {
        Map<String, Object> d = find(seed("devices"), "device_sn", s(b, "device_sn"));
        return m("device_sn", s(b, "device_sn"), "goods_series", s(d, "goods_series"), "is_online", s(d, "is_online"),
                "device_color", s(d, "device_color"), "img", s(d, "img"), "nickname", s(b, "nickname"), "device_name", s(d, "device_name"),
                "created_at", s(b, "created_at"), "is_bind", s(b, "is_bind"), "is_login", s(b, "is_login"));
    }

    Object scanQR(Map<String, String> p) {
        User u = user(p);
        // The serial is the login query value of the scanned text: "box?id=7&login=SN01&x=1" gives
        // SN01. Text with no login= is kept whole and then looked up as a serial.
        String sn = s(p, "encrypt_string").replaceAll(".*[?&]login=([^&]*).*", "$1");
        Map<String, Object> device = find(seed("devices"), "device_sn", sn);
        if (u == null || device == null)
            return m("code", 0, "message", u == null ? "用户不存在" : "二维码无效", "data", m("encrypt_string", sn, "expired_at", ""));
        // The first user to scan a serial gets is_bind "1", and later users get "0". Each scan
        // moves is_login "1" to the scanner's own rows and sets it to "0" on everyone else's.
        boolean bound = false;
        for (Map<String, Object> b : bindings)
            if (s(b, "device_sn").equals(sn)) {
                bound = true;
                b.put("is_login", n(b, "user_id", -1) == u.id ? "1" : "0");
            }
        if (binding(u.id, sn) == null)
            bindings.add(m("user_id", u.id, "device_sn", sn, "nickname", s(device, "device_name"), "is_bind", bound ? "0" : "1",
                    "is_login", "1", "created_at", now()));
        // expired_at is always ten minutes (600000 ms) after the scan, and the store neither keeps
        // nor checks it.
        return m("code", 1, "message", "登录成功", "data", m("encrypt_string", sn, "expired_at", time(System.currentTimeMillis() + 600000)));
    }

    Object devices(Map<String, String> p) {
        User u = user(p);
        if (u == null) return noUser();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : bindings) if (n(b, "user_id", -1) == u.id) out.add(myDevice(b));
        return m("code", 200, "message", "获取成功", "data", out);
    }

    Object deviceInfo(Map<String, String> p) {
        User u = user(p);
        Map<String, Object> b = u == null ? null : binding(u.id, s(p, "device_sn"));
        if (b == null) return m("code", 0, "message", "设备未绑定");
        Map<String, Object> d = find(seed("devices"), "device_sn", s(b, "device_sn")), info = myDevice(b);
        String binder = "", version = s(d, "device_version");
        for (Map<String, Object> x : bindings)
            if (s(x, "device_sn").equals(s(b, "device_sn")) && "1".equals(s(x, "is_bind")) && user(x) != null) binder = user(x).name;
        info.put("device_mac", s(d, "device_mac"));
        info.put("ip", "");
        info.put("device_version", version);
        info.put("network_name", s(d, "network_name"));
        info.put("binded_name", binder);
        info.put("is_default", s(b, "device_sn").equals(defaultDevices.get(u.id)) ? "1" : "0");
        info.put("update", m("id", "1", "sku", s(d, "goods_series"), "title", s(d, "device_name") + " 系统更新", "from_version", version,
                "is_all", "1", "to_version", version, "md5", "", "url", "", "flag", "0", "remark", "", "description", "当前已是最新版本",
                "attribute", "", "is_force", "0", "package_status", "1", "created_at", s(b, "created_at"), "updated_at", s(b, "created_at"),
                "package_type", "ota", "status_str", "已是最新版本", "has_new", "0"));
        return m("code", 200, "message", "获取成功", "data", info);
    }

    Object setDefault(Map<String, String> p) {
        User u = user(p);
        if (u == null || binding(u.id, s(p, "device_sn")) == null) return m("code", 0, "message", "设备未绑定");
        defaultDevices.put(u.id, s(p, "device_sn"));
        return m("code", 200, "message", "设置成功");
    }

    Object renameDevice(Map<String, String> p) {
        User u = user(p);
        Map<String, Object> b = u == null ? null : binding(u.id, s(p, "device_sn"));
        if (b == null) return m("code", 0, "message", "设备未绑定");
        if (s(p, "name").trim().isEmpty()) return m("code", 0, "message", "名称不能为空");
        b.put("nickname", s(p, "name"));
        return m("code", 200, "message", "修改成功");
    }

    Object deleteDevice(Map<String, String> p) {
        User u = user(p);
        Map<String, Object> b = u == null ? null : binding(u.id, s(p, "device_sn"));
        if (b == null) return m("status", "fail", "code", 0, "message", "设备未绑定");
        bindings.remove(b);
        // Map.remove(key, value) clears the default only when it was this serial.
        defaultDevices.remove(u.id, s(p, "device_sn"));
        return m("status", "success", "code", 200, "message", "解绑成功");
    }

    /** The voice-assistant log of a device, newest page first (10 a page). */
    Object voiceRecords(Map<String, String> p) {
        if (user(p) == null) return noUser();
        String sn = s(p, "device_sn");
        if (find(seed("devices"), "device_sn", sn) == null) return m("code", 0, "message", "设备不存在");
        List<?> records = (List<?>) map(seed.get("voiceRecords")).get(sn);
        List<Map<String, Object>> logs = new ArrayList<>();
        // Each seed record is [content, is_send, created_at] and is read back to front, so the
        // last one stored comes first. For example, 23 records give total_page "3".
        for (int i = records == null ? -1 : records.size() - 1; i >= 0; i--) {
            List<String> r = strings(records.get(i));
            logs.add(m("content", r.get(0), "is_send", r.get(1), "created_at", r.get(2)));
        }
        int page = Math.max(1, n(p, "page", 1));
        return m("code", 200, "message", "获取成功", "data", m("total_page", String.valueOf((logs.size() + 9) / 10),
                "logs", page(logs, page, 10), "page", String.valueOf(page)));
    }
}
