/*
 * Stand-in for the app's own server, which cannot be had (README, "The server replacement"). It answers
 * on 127.0.0.1 every path the app requests, computed from its data file (stubs/server/data.json) and the
 * requests before it; users, lists, tasks and credits live in memory. Not rebuilt: the SMS service (a
 * captcha is printed to the log), billing (an order stays unpaid, no payment is ever confirmed) and the
 * WeChat and QQ sign-in services (answered as a sign-in stand-in would). Signatures and ts are not checked.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class AppServer {

    private static final String VIP_CATEGORY = "999999";
    private static final String[] USER_FIELDS = {"user_id", "user_token", "nickname", "avatar", "gender", "birthday",
            "mobile", "credit", "post_name", "post_mobile", "post_address", "real_verify", "game_vip_expire_at"};
    private static AppServer running;

    private final HttpServer http;
    private final String base;
    private final JSONObject data;
    private final Map<Integer, JSONObject> albums = new LinkedHashMap<>();
    private final Map<String, JSONObject> items = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> snsUsers = new HashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, Integer> plays = new HashMap<>();
    private final Map<String, Integer> searches = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private final PrivateKey payKey;
    private int nextUserId = 2001;
    private int nextOrderId = 1;

    private static final class User {
        final JSONObject info;
        final Map<String, LinkedList<Integer>> lists = new HashMap<>();
        final Map<String, Integer> tasks = new HashMap<>();
        final List<JSONObject> credits = new ArrayList<>();
        final Set<String> devices = new HashSet<>();
        String taskDay = "";

        User(JSONObject info) {
            this.info = info;
        }
    }

    private static final class Req {
        final String path;
        final Headers headers;
        final Map<String, String> p = new HashMap<>();
        byte[] file;

        Req(String path, Headers headers) {
            this.path = path;
            this.headers = headers;
        }
    }

    private static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private AppServer(int port, Path dataFile) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile), UTF_8));
        for (JSONObject a : objects("albums")) albums.put(a.getIntValue("album_id"), a);
        for (String type : new String[]{"video", "audio"}) {
            for (JSONObject it : objects(type + "s")) items.put(type + ":" + it.getIntValue("id"), it);
        }
        try {
            KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
            keys.initialize(2048);
            payKey = keys.generateKeyPair().getPrivate();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        for (JSONObject u : objects("users")) {
            u.putIfAbsent("avatar", base + "img/avatar-" + u.getString("user_id") + ".png");
            users.put(u.getString("user_id"), new User(u));
        }
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on a free port of 127.0.0.1 with stubs/server/data.json; returns its base URL. */
    public static String start() throws IOException {
        return start(0, Paths.get("stubs/server/data.json"));
    }

    public static synchronized String start(int port, Path dataFile) throws IOException {
        stop();
        running = new AppServer(port, dataFile);
        return running.base;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The captcha last issued to a mobile number, as the SMS would deliver it. */
    public static String captcha(String mobile) {
        return running == null ? null : running.captchas.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println("[appserver] serving " + url + " (start the app with -Dapi.base.url=" + url + " -Dsignin.base.url=" + url + ")");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            out = route(read(ex));
        } catch (Refusal e) {
            out = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            out = envelope(1, "参数错误: " + e.getMessage(), null);
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=utf-8", JSON.toJSONString(out).getBytes(UTF_8));
        byte[] body = raw.body;
        int status = raw.status;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from < body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                body = Arrays.copyOfRange(body, from, body.length);
                status = 206;
            }
        }
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        Req r = new Req(uri.getPath().substring(1), ex.getRequestHeaders());
        form(uri.getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(r.headers.getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) continue;
                byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) r.file = content;
                else r.p.put(name.group(1), new String(content, UTF_8));
            }
        } else {
            form(new String(body, UTF_8), r.p);
        }
        return r;
    }

    /** Adds a query's or a form's fields; a field repeated in it keeps its first value, as a servlet reads it. */
    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        Set<String> seen = new HashSet<>();
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String name = i > 0 ? URLDecoder.decode(pair.substring(0, i), UTF_8) : null;
            if (name != null && seen.add(name)) p.put(name, URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    private Object route(Req r) throws IOException {
        String[] g;
        if ((g = match("(?:v2|res)/(video|audio)/category", r.path)) != null) return ok(categories(g[1]));
        if ((g = match("(?:v2|res)/(video|audio)-album/list", r.path)) != null) {
            String category = r.p.get("category_id");
            return page(albumsWhere(g[1], a -> a.getString("category_id").equals(category)), r);
        }
        if ((g = match("(?:v2|res)/(video|audio)-album/view", r.path)) != null) return ok(album(g[1], r));
        if ((g = match("(?:v2|res)/(video|audio)-album/view-album-by-(?:video|audio)", r.path)) != null) return ok(hot(g[1], r));
        if ((g = match("res/(video|audio)/(?:video|audio)-url", r.path)) != null) return ok(mediaUrl(g[1], r));
        if ((g = match("v1/(collect|history|download)/(add|delete)-(video|audio)", r.path)) != null) {
            return ok(editList(user(r), g[1], g[2], g[3], r));
        }
        if ((g = match("v1/(collect|history|download)/(video|audio)-list", r.path)) != null) return page(savedList(user(r), g[1], g[2], r), r);
        if ((g = match("img/([\\w-]+)\\.png", r.path)) != null) return new Raw(200, "image/png", image(g[1]));
        if ((g = match("media/(video|audio)/(\\d+)\\.(?:mp4|wav)", r.path)) != null && items.containsKey(g[1] + ":" + g[2])) {
            boolean video = g[1].equals("video");
            return new Raw(200, video ? "video/mp4" : "audio/wav", media(video, items.get(g[1] + ":" + g[2]).getIntValue("size")));
        }
        if (match("avatar/[\\w-]+\\.(?:png|jpg)", r.path) != null && files.containsKey(r.path)) {
            return new Raw(200, r.path.endsWith("png") ? "image/png" : "image/jpeg", files.get(r.path));
        }
        if ((g = match("h5/(\\w+)\\.html", r.path)) != null && data.getJSONObject("pages").containsKey(g[1])) {
            List<String> page = data.getJSONObject("pages").getJSONArray(g[1]).toJavaList(String.class);
            return new Raw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + page.get(0) + "</title></head><body><h1>" + page.get(0) + "</h1><p>" + page.get(1) + "</p></body></html>").getBytes(UTF_8));
        }
        switch (r.path) {
            case "v1/home/index":
                return ok(home());
            case "v1/search/index":
                return ok(searchIndex());
            case "v2/search/search":
                return ok(search(r));
            case "v1/user/send-captcha":
                return ok(sendCaptcha(r));
            case "v1/user/login-mobile":
                return ok(loginMobile(r));
            case "v1/user/login-sns":
                return ok(loginSns(r));
            case "v1/user/update-profile":
                return ok(updateProfile(user(r), r));
            case "v1/user/update-avatar":
                return ok(updateAvatar(user(r), r));
            case "v1/user/real-verify":
                return ok(realVerify(user(r), r));
            case "v1/user/vip-status":
                return ok(vipStatus(user(r)));
            case "v1/task/list":
                return ok(taskCenter(user(r)));
            case "v1/task/finish":
                return ok(finishTask(user(r), r.p.get("type")));
            case "v1/task/draw":
                return ok(drawTask(user(r), r.p.get("type")));
            case "v1/credit/list":
                return page(user(r).credits, r);
            case "v1/order/purchased":
                return ok(user(r).info.getOrDefault("purchases", new ArrayList<>()));
            case "v1/order/create":
                return ok(createOrder(user(r), r));
            case "v1/setting/service":
                return ok(withBase(data.getJSONObject("settings"), "share_url", "share_image"));
            case "v1/app-update":
            case "v1/app-update-manual":
                return ok(withBase(data.getJSONObject("version"), "file_url"));
            case "files/app.apk":
                return new Raw(200, "application/vnd.android.package-archive",
                        ("appserver placeholder apk " + data.getJSONObject("version").getString("version")).getBytes(UTF_8));
            case "sns/oauth2/access_token":
                return wechatToken(r);
            case "sns/userinfo":
                return wechatUserInfo(r);
            case "oauth2.0/me":
                return qqMe(r);
            default:
                return new Raw(404, "text/plain; charset=utf-8", ("not found: " + r.path).getBytes(UTF_8));
        }
    }

    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i < groups.length; i++) groups[i] = m.group(i);
        return groups;
    }

    private static JSONObject envelope(int code, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("err_code", code);
        o.put("err_msg", message);
        if (data != null) o.put("data", data);
        return o;
    }

    private static JSONObject ok(Object data) {
        return envelope(0, "", data);
    }

    /** The list under data, cut to page/pageSize when a page is asked for, with the _meta paging object. */
    private static JSONObject page(List<JSONObject> all, Req r) {
        int page = Math.max(1, Integer.parseInt(r.p.getOrDefault("page", "1")));
        int size = r.p.containsKey("page") ? Math.max(1, Integer.parseInt(r.p.getOrDefault("pageSize", "20"))) : Math.max(1, all.size());
        JSONObject meta = new JSONObject(true);
        meta.put("totalCount", all.size());
        meta.put("pageCount", (all.size() + size - 1) / size);
        meta.put("currentPage", page);
        meta.put("perPage", size);
        JSONObject out = ok(new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size))));
        out.put("_meta", meta);
        return out;
    }

    private List<JSONObject> objects(String key) {
        return data.getJSONArray(key).toJavaList(JSONObject.class);
    }

    private JSONObject withBase(JSONObject o, String... keys) {
        JSONObject copy = new JSONObject(new LinkedHashMap<>(o));
        for (String key : keys) copy.put(key, base + o.getString(key));
        return copy;
    }

    private List<JSONObject> categories(String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : objects("categories")) {
            if (!c.getString("type").equals(type)) continue;
            JSONObject o = new JSONObject(true);
            o.put("category_id", c.getString("category_id"));
            o.put("name", c.getString("name"));
            o.put("alias_name", c.getString("alias_name"));
            o.put("icon", base + "img/category-" + c.getString("category_id") + ".png");
            out.add(o);
        }
        return out;
    }

    private List<JSONObject> albumsWhere(String type, Predicate<JSONObject> filter) {
        return albums.values().stream().filter(a -> a.getString("type").equals(type) && filter.test(a))
                .map(this::albumJson).collect(Collectors.toList());
    }

    private JSONObject albumJson(JSONObject a) {
        JSONObject o = new JSONObject(true);
        o.put("album_id", a.getIntValue("album_id"));
        o.put("name", a.getString("name"));
        o.put("image", base + "img/album-" + a.getIntValue("album_id") + ".png");
        o.put("root_category_id", a.getIntValue("category_id"));
        return o;
    }

    private JSONObject item(String type, String id) {
        JSONObject it = items.get(type + ":" + id);
        if (it == null) throw new Refusal(404, "内容不存在");
        return it;
    }

    private String rootOf(JSONObject item) {
        return albums.get(item.getIntValue("album_id")).getString("category_id");
    }

    private List<JSONObject> itemsWhere(String type, Predicate<JSONObject> filter, User user) {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : items.entrySet()) {
            if (e.getKey().startsWith(type + ":") && filter.test(e.getValue())) out.add(itemJson(type, e.getValue(), user));
        }
        return out;
    }

    private JSONObject itemJson(String type, JSONObject it, User user) {
        int id = it.getIntValue("id");
        JSONObject o = new JSONObject(true);
        o.put("video_id", type.equals("video") ? id : 0);
        o.put("audio_id", type.equals("audio") ? id : 0);
        o.put("name", it.getString("name"));
        o.put("image", base + "img/" + type + "-" + id + ".png");
        o.put("duration", it.getIntValue("duration"));
        o.put("size", it.getIntValue("size"));
        o.put("root_category_id", Integer.parseInt(rootOf(it)));
        o.put("free", it.getIntValue("free"));
        o.put("play_num", it.getIntValue("play_num") + plays.getOrDefault(type + ":" + id, 0));
        o.put("is_collect", user != null && user.lists.getOrDefault("collect:" + type, new LinkedList<>()).contains(id) ? 1 : 0);
        return o;
    }

    private JSONObject album(String type, Req r) {
        JSONObject a = albums.get(Integer.valueOf(r.p.getOrDefault("album_id", "0")));
        if (a == null || !a.getString("type").equals(type)) throw new Refusal(404, "专辑不存在");
        JSONObject o = albumJson(a);
        o.put("items", itemsWhere(type, it -> it.getIntValue("album_id") == a.getIntValue("album_id"), optUser(r)));
        return o;
    }

    /** HotBean: the items of a category, most played first for type "hot", newest first otherwise. */
    private JSONObject hot(String type, Req r) {
        String category = r.p.get("category_id");
        List<JSONObject> list = itemsWhere(type, it -> category == null || rootOf(it).equals(category), optUser(r));
        String key = "hot".equals(r.p.get("type")) ? "play_num" : type + "_id";
        list.sort(Comparator.comparingInt((JSONObject o) -> o.getIntValue(key)).reversed());
        JSONObject o = new JSONObject(true);
        o.put("items", list.subList(0, Math.min(20, list.size())));
        return o;
    }

    /** A VIP video that is not free is given only to a user whose VIP is in force (header user-id). */
    private String mediaUrl(String type, Req r) {
        String id = r.p.get(type + "_id");
        JSONObject it = item(type, id);
        if (rootOf(it).equals(VIP_CATEGORY) && it.getIntValue("free") != 1 && !isVip(users.get(r.headers.getFirst("user-id")))) {
            throw new Refusal(403, "VIP专享内容，请开通会员");
        }
        plays.merge(type + ":" + id, 1, Integer::sum);
        return base + "media/" + type + "/" + id + (type.equals("video") ? ".mp4" : ".wav");
    }

    private String editList(User user, String list, String action, String type, Req r) {
        LinkedList<Integer> ids = user.lists.computeIfAbsent(list + ":" + type, k -> new LinkedList<>());
        if (action.equals("add")) {
            Integer id = item(type, r.p.get(type + "_id")).getIntValue("id");
            ids.remove(id);
            ids.addFirst(id);
            return "添加成功";
        }
        for (String s : (r.p.getOrDefault("videos", "") + "," + r.p.getOrDefault("audios", "")).split(",")) {
            if (!s.trim().isEmpty()) ids.remove(Integer.valueOf(s.trim()));
        }
        return "删除成功";
    }

    private List<JSONObject> savedList(User user, String list, String type, Req r) {
        String category = r.p.get("category_id");
        List<JSONObject> out = new ArrayList<>();
        for (Integer id : user.lists.getOrDefault(list + ":" + type, new LinkedList<>())) {
            JSONObject it = items.get(type + ":" + id);
            if (category == null || rootOf(it).equals(category)) out.add(itemJson(type, it, user));
        }
        return out;
    }

    /** The home screen: the recommended album with its videos, the position tiles, and the video categories with albums. */
    private JSONObject home() {
        JSONObject h = data.getJSONObject("home");
        JSONObject recommend = albumJson(albums.get(h.getIntValue("recommend")));
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject v : itemsWhere("video", it -> it.getIntValue("album_id") == recommend.getIntValue("album_id"), null)) {
            JSONObject o = new JSONObject(true);
            o.put("video_id", v.get("video_id"));
            o.put("name", v.get("name"));
            o.put("duration_string", String.format("%02d:%02d", v.getIntValue("duration") / 60, v.getIntValue("duration") % 60));
            videos.add(o);
        }
        recommend.put("items", videos);
        List<JSONObject> positions = new ArrayList<>();
        for (String name : h.getJSONArray("positions").toJavaList(String.class)) {
            JSONObject o = new JSONObject(true);
            o.put("name", name);
            o.put("image", base + "img/position-" + positions.size() + ".png");
            positions.add(o);
        }
        List<JSONObject> categories = new ArrayList<>();
        for (JSONObject c : categories("video")) {
            List<JSONObject> list = albumsWhere("video", a -> a.getString("category_id").equals(c.getString("category_id")));
            c.put("items", list);
            if (!list.isEmpty()) categories.add(c);
        }
        JSONObject o = new JSONObject(true);
        o.put("recommend", recommend);
        o.put("position", positions);
        o.put("category", categories);
        return o;
    }

    private JSONObject searchIndex() {
        List<String> words = data.getJSONArray("hot_words").toJavaList(String.class);
        words.sort(Comparator.comparingInt((String w) -> searches.getOrDefault(w, 0)).reversed());
        List<JSONObject> hot = new ArrayList<>();
        for (String w : words) {
            JSONObject o = new JSONObject();
            o.put("keyword", w);
            hot.add(o);
        }
        List<Integer> recommend = data.getJSONArray("recommend").toJavaList(Integer.class);
        JSONObject o = new JSONObject(true);
        o.put("hot", hot);
        o.put("recommend", albumsWhere("video", a -> recommend.contains(a.getIntValue("album_id"))));
        return o;
    }

    private JSONObject search(Req r) {
        String keyword = r.p.getOrDefault("keyword", "").trim().toLowerCase();
        if (keyword.isEmpty()) throw new Refusal(1, "请输入搜索内容");
        searches.merge(keyword, 1, Integer::sum);
        String type = r.p.getOrDefault("type", "video");
        List<JSONObject> found = albumsWhere(type, a -> a.getString("name").toLowerCase().contains(keyword));
        List<JSONObject> hits = itemsWhere(type, it -> it.getString("name").toLowerCase().contains(keyword), optUser(r));
        JSONObject o = new JSONObject(true);
        o.put(type + "_album", found);
        o.put(type + "_album_total", found.size());
        o.put(type, hits);
        o.put(type + "_total", hits.size());
        return o;
    }

    private User optUser(Req r) {
        User u = users.get(r.p.get("user_id"));
        String token = r.p.get("user_token");
        return u != null && token != null && token.equals(u.info.getString("user_token")) ? u : null;
    }

    private User user(Req r) {
        User u = optUser(r);
        if (u == null) throw new Refusal(401, "请先登录");
        return u;
    }

    private static boolean isVip(User u) {
        return u != null && u.info.getLongValue("game_vip_expire_at") > System.currentTimeMillis() / 1000;
    }

    private JSONObject userJson(User u) {
        JSONObject o = new JSONObject(true);
        for (String f : USER_FIELDS) o.put(f, u.info.get(f));
        String birthday = u.info.getString("birthday");
        o.put("age", birthday == null || birthday.isEmpty() ? 0 : Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
        o.put("game_vip", isVip(u) ? 1 : 0);
        o.put("too_many_device", u.devices.size() > data.getIntValue("max_devices") ? 1 : 0);
        o.put("guest", 0);
        o.put("use_coupon", 0);
        o.put("need_real_verify", 0);
        return o;
    }

    private static String mobile(Req r) {
        String mobile = r.p.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Refusal(1, "手机号码格式不正确");
        return mobile;
    }

    private String sendCaptcha(Req r) {
        String mobile = mobile(r);
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(mobile, code);
        System.out.println("[appserver] SMS stand-in: captcha for " + mobile + " is " + code);
        return "验证码已发送";
    }

    /**
     * A wrong captcha is refused. A user who is not real-name verified and sends no id_card is asked for
     * a real name and id_card (need_real_verify 1) before the captcha is used up; a name sent without
     * id_card is a phone maker account's nickname. sns_type and unionid bind that sign-in to the user.
     */
    private JSONObject loginMobile(Req r) {
        String mobile = mobile(r);
        String code = captchas.get(mobile);
        if (code == null || !code.equals(r.p.get("captcha"))) throw new Refusal(2, "验证码错误");
        User u = users.values().stream().filter(x -> mobile.equals(x.info.getString("mobile"))).findFirst().orElse(null);
        boolean named = r.p.containsKey("id_card");
        if (named) {
            checkRealName(r.p.get("name"), r.p.get("id_card"));
        } else if ((u == null || u.info.getIntValue("real_verify") != 1) && "1".equals(r.p.get("real_verify_ver"))) {
            JSONObject o = new JSONObject(true);
            o.put("mobile", mobile);
            o.put("need_real_verify", 1);
            return o;
        }
        captchas.remove(mobile);
        if (u == null) {
            JSONObject info = new JSONObject(true);
            String id = String.valueOf(nextUserId++);
            info.put("user_id", Integer.valueOf(id));
            info.put("mobile", mobile);
            info.put("nickname", nonEmpty(r.p.get("nickname"), nonEmpty(named ? null : r.p.get("name"), "宝宝" + mobile.substring(7))));
            info.put("avatar", nonEmpty(r.p.get("headimgurl"), nonEmpty(r.p.get("figureurl_qq_2"), base + "img/avatar-" + id + ".png")));
            info.put("gender", 0);
            info.put("birthday", "");
            info.put("credit", 0);
            info.put("real_verify", 0);
            info.put("game_vip_expire_at", 0);
            u = new User(info);
            users.put(id, u);
        }
        if (named) u.info.put("real_verify", 1);
        if (r.p.get("sns_type") != null && r.p.get("unionid") != null) snsUsers.put(r.p.get("sns_type") + ":" + r.p.get("unionid"), u);
        return login(u, r);
    }

    private static String nonEmpty(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value;
    }

    private JSONObject loginSns(Req r) {
        if (nonEmpty(r.p.get("unionid"), null) == null) throw new Refusal(1, "缺少unionid");
        User u = snsUsers.get(r.p.get("sns_type") + ":" + r.p.get("unionid"));
        JSONObject o = u == null ? new JSONObject(true) : login(u, r);
        o.put("need_bind_mobile", u == null ? 1 : 0);
        return o;
    }

    private JSONObject login(User u, Req r) {
        u.info.put("user_token", UUID.randomUUID().toString().replace("-", ""));
        if (r.p.get("device_id") != null) u.devices.add(r.p.get("device_id"));
        finishTask(u, "login");
        return userJson(u);
    }

    /** A birthday that is no date (the app sends its label "点击设置生日" when none is picked) keeps the stored one. */
    private JSONObject updateProfile(User u, Req r) {
        String nickname = r.p.getOrDefault("nickname", "").trim();
        if (nickname.isEmpty()) throw new Refusal(1, "昵称不能为空");
        String birthday = r.p.getOrDefault("birthday", "").trim();
        if (birthday.matches("\\d+-\\d+-\\d+")) {
            try {
                u.info.put("birthday", LocalDate.parse(birthday, DateTimeFormatter.ofPattern("u-M-d")).toString());
            } catch (DateTimeParseException e) {
                throw new Refusal(1, "生日格式不正确");
            }
        }
        u.info.put("nickname", nickname);
        u.info.put("gender", Integer.parseInt(r.p.getOrDefault("gender", "0")));
        return userJson(u);
    }

    private String updateAvatar(User u, Req r) {
        if (r.file == null || r.file.length == 0) throw new Refusal(1, "请选择头像图片");
        String path = "avatar/" + u.info.getString("user_id") + "-" + files.size() + (r.file[0] == (byte) 0x89 ? ".png" : ".jpg");
        files.put(path, r.file);
        u.info.put("avatar", base + path);
        return base + path;
    }

    /** A name of 2 to 20 Chinese characters and an 18-character ID number with a valid date and check digit. */
    private static void checkRealName(String name, String idCard) {
        if (name == null || !name.trim().matches("[\\u4e00-\\u9fa5·]{2,20}")) throw new Refusal(3, "姓名有误");
        if (idCard == null || !idCard.trim().matches("\\d{17}[\\dXx]")) throw new Refusal(3, "身份证号码有误");
        String id = idCard.trim().toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            sum = -1;
        }
        if (sum < 0 || "10X98765432".charAt(sum % 11) != id.charAt(17)) throw new Refusal(3, "身份证号码有误");
    }

    private JSONObject realVerify(User u, Req r) {
        checkRealName(r.p.get("name"), r.p.get("id_card"));
        u.info.put("real_verify", 1);
        JSONObject o = new JSONObject(true);
        o.put("user_id", u.info.getIntValue("user_id"));
        o.put("real_verify", 1);
        return o;
    }

    private JSONObject vipStatus(User u) {
        long expire = u.info.getLongValue("game_vip_expire_at");
        JSONObject o = new JSONObject(true);
        o.put("user_id", u.info.getIntValue("user_id"));
        o.put("game_vip", isVip(u) ? 1 : 0);
        o.put("game_vip_expire_at", expire);
        o.put("status", isVip(u) ? 1 : expire > 0 ? 2 : 0);
        o.put("use_coupon", 0);
        return o;
    }

    private JSONObject task(String type) {
        for (JSONObject t : objects("tasks")) {
            if (t.getString("type").equals(type)) return t;
        }
        throw new Refusal(404, "任务不存在");
    }

    /** Today's task states: absent 0 to do, 1 done and claimable, 2 claimed. */
    private static Map<String, Integer> taskStates(User u) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.taskDay)) {
            u.taskDay = today;
            u.tasks.clear();
        }
        return u.tasks;
    }

    private String finishTask(User u, String type) {
        task(type);
        taskStates(u).putIfAbsent(type, 1);
        return "任务完成";
    }

    private JSONObject drawTask(User u, String type) {
        JSONObject t = task(type);
        if (taskStates(u).getOrDefault(type, 0) != 1) throw new Refusal(1, "任务未完成或已领取");
        u.tasks.put(type, 2);
        u.info.put("credit", u.info.getIntValue("credit") + t.getIntValue("credit"));
        JSONObject c = new JSONObject(true);
        c.put("id", u.credits.size() + 1);
        c.put("type", type);
        c.put("name", t.getString("name"));
        c.put("credit", t.getIntValue("credit"));
        c.put("created_at", System.currentTimeMillis() / 1000);
        u.credits.add(0, c);
        return taskCenter(u);
    }

    private JSONObject taskCenter(User u) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : objects("tasks")) {
            JSONObject o = new JSONObject(new LinkedHashMap<>(t));
            o.put("status", taskStates(u).getOrDefault(t.getString("type"), 0));
            list.add(o);
        }
        long weekAgo = System.currentTimeMillis() / 1000 - 7 * 86400;
        JSONObject o = new JSONObject(true);
        o.put("task", list);
        o.put("total_credit", u.info.getIntValue("credit"));
        o.put("week_credit", u.credits.stream().filter(c -> c.getLongValue("created_at") > weekAgo).mapToInt(c -> c.getIntValue("credit")).sum());
        return o;
    }

    /**
     * An order for months 1, 3 or 12 of VIP at the product's price, with what the payment's SDK is handed:
     * the Xiaomi product, the signed Alipay order string or the signed WeChat prepay fields. Billing is not
     * rebuilt, so it stays unpaid.
     */
    private JSONObject createOrder(User u, Req r) {
        String months = r.p.getOrDefault("months", "1");
        Float price = data.getJSONObject("product").getFloat("game_vip_price" + months);
        if (!months.matches("1|3|12") || price == null) throw new Refusal(1, "商品不存在");
        String subject = "VIP会员(" + months + "个月)";
        JSONObject o = new JSONObject(true);
        o.put("order_id", "AS" + System.currentTimeMillis() / 1000 + (nextOrderId++));
        o.put("user_id", u.info.getString("user_id"));
        o.put("amount", price);
        o.put("payment_name", r.p.getOrDefault("payment_name", ""));
        o.put("status", 0);
        if (o.getString("payment_name").contains("xiaomi")) {
            JSONObject xiaomi = new JSONObject(true);
            xiaomi.put("productName", subject);
            o.put("xiaomiPay", xiaomi);
        } else if (o.getString("payment_name").contains("wechat")) {
            JSONObject wechat = new JSONObject(true);
            wechat.put("appid", "YOUR_WECHAT_APP_ID");
            wechat.put("partnerid", "YOUR_WECHAT_MCH_ID");
            // The prepayid is built here from the order id. WeChat Pay issues a prepayid only when
            // an order is placed with it, so it would not recognise this one.
            wechat.put("prepayid", "wx" + o.getString("order_id"));
            wechat.put("packageName", "Sign=WXPay");
            wechat.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wechat.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wechat.put("sign", sign(wechat.getString("appid") + "\n" + wechat.getString("timestamp") + "\n"
                    + wechat.getString("noncestr") + "\n" + wechat.getString("prepayid") + "\n"));
            o.put("wechat", wechat);
        } else if (o.getString("payment_name").contains("ali")) {
            JSONObject content = new JSONObject(true);
            content.put("out_trade_no", o.getString("order_id"));
            content.put("total_amount", String.format("%.2f", price));
            content.put("subject", subject);
            content.put("product_code", "QUICK_MSECURITY_PAY");
            // The fields are kept sorted by key and joined as key=value with &, the form Alipay
            // signs and reads. The app_id is not an account Alipay knows, so Alipay would refuse
            // the order.
            Map<String, String> ali = new TreeMap<>(Map.of("app_id", "YOUR_ALIPAY_APP_ID", "biz_content", content.toJSONString(),
                    "charset", "utf-8", "method", "alipay.trade.app.pay", "sign_type", "RSA2", "version", "1.0",
                    "timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
            String signed = sign(ali.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")));
            ali.put("sign", signed);
            o.put("ali", ali.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), UTF_8))
                    .collect(Collectors.joining("&")));
        }
        return o;
    }

    /** SHA256withRSA, Base64, with this server's own key: the app's payment keys are not to be had. */
    private String sign(String content) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(payKey);
            signature.update(content.getBytes(UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** WeChat's answer for a sign-in's code, as a sign-in stand-in would give it: the account is the one the code names. */
    private static JSONObject wechatToken(Req r) {
        String code = nonEmpty(r.p.get("code"), null);
        JSONObject o = new JSONObject(true);
        // Only the presence of code and appid and the grant_type are checked. WeChat also refuses
        // a wrong app secret and a code that is expired or was used before. Here the same code is
        // answered on every call.
        if (code == null || nonEmpty(r.p.get("appid"), null) == null || !"authorization_code".equals(r.p.get("grant_type"))) {
            o.put("errcode", 40029);
            o.put("errmsg", "invalid code");
            return o;
        }
        // WeChat's answer also carries a refresh_token, which this one lacks. WeChat's openid and
        // unionid are ids of the account, not the code. Here the code itself becomes both, so two
        // sign-ins with the same code reach the same user.
        o.put("access_token", "token-" + code);
        o.put("expires_in", 7200);
        o.put("openid", code);
        o.put("scope", "snsapi_userinfo");
        o.put("unionid", code);
        return o;
    }

    /** WeChat's userinfo, answered as a sign-in stand-in would: a profile made from the openid. */
    private Object wechatUserInfo(Req r) {
        String openid = r.p.get("openid");
        JSONObject o = new JSONObject(true);
        // Any non-empty access_token passes here. WeChat checks that the token is valid and was
        // issued for this openid.
        if (nonEmpty(openid, null) == null || nonEmpty(r.p.get("access_token"), null) == null) {
            o.put("errcode", 40003);
            o.put("errmsg", "invalid openid");
            return o;
        }
        // WeChat's profile also carries province, city, country and privilege, which this answer
        // leaves out.
        o.put("openid", openid);
        o.put("nickname", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)));
        o.put("sex", 0);
        o.put("headimgurl", base + "img/wechat-" + openid.replaceAll("\\W", "") + ".png");
        o.put("unionid", openid);
        return o;
    }

    /** QQ's openid/unionid answer in its callback( ... ); form, derived from the access token. */
    private Object qqMe(Req r) {
        String token = nonEmpty(r.p.get("access_token"), null);
        // The openid is the access token itself, and any non-empty token passes. QQ checks the
        // token and gives an openid of its own.
        String body = token == null ? "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );"
                : "callback( {\"client_id\":\"appserver\",\"openid\":\"" + token + "\",\"unionid\":\"UID_" + token + "\"} );";
        return new Raw(200, "text/plain; charset=utf-8", (body + "\n").getBytes(UTF_8));
    }

    /** A 64x64 placeholder: one solid shape (circle for albums, triangle for audios, square else) in a colour of its own. */
    private byte[] image(String key) throws IOException {
        byte[] png = files.get("img/" + key);
        if (png != null) return png;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.getHSBColor((float) (((key.hashCode() & 0x7fffffff) * 0.618034) % 1), 0.7f, 0.85f));
        if (key.startsWith("album")) g.fillOval(4, 4, 56, 56);
        else if (key.startsWith("audio")) g.fillPolygon(new int[]{32, 60, 4}, new int[]{4, 60, 60}, 3);
        else g.fillRect(6, 6, 52, 52);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        files.put("img/" + key, out.toByteArray());
        return out.toByteArray();
    }

    /** A generated file of the item's size: a silent 8 kHz WAV for audio, an MP4 ftyp box and a free box for video. */
    private static byte[] media(boolean video, int size) {
        ByteBuffer b = ByteBuffer.allocate(Math.max(size, 64));
        if (video) {
            b.putInt(20).put("ftypisom".getBytes(ISO_8859_1)).putInt(0x200).put("isom".getBytes(ISO_8859_1));
            b.putInt(b.capacity() - 20).put("free".getBytes(ISO_8859_1));
        } else {
            int n = b.capacity() - 44;
            b.put("RIFF".getBytes(ISO_8859_1)).order(ByteOrder.LITTLE_ENDIAN).putInt(36 + n).put("WAVEfmt ".getBytes(ISO_8859_1))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                    .putShort((short) 8).put("data".getBytes(ISO_8859_1)).putInt(n);
            while (b.hasRemaining()) b.put((byte) 128);
        }
        return b.array();
    }
}
