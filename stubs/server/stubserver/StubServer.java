/*
 * StubServer: a stand-in for the app's backend, which can't be had here. It serves the app's /m/ API in the
 * app's answer format (a JSON array [code, message, data], code 1 = success; request = POST url-encoded form,
 * or multipart for the avatar), computed from the data file data.json and from what earlier requests stored
 * in memory (users, comments, avatars, statistics). It also serves the IP-location lookup the app normally
 * sends to taobao (/service/getIpInfo.php) and the media the data points at (/media/..., with Range).
 * Used by the tests and by the app's start command; run alone with: java stubserver.StubServer [port].
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";

    /** A failed request: answered as [0, message, null]. */
    private static final class Fail extends RuntimeException {
        Fail(String message) { super(message, null, false, false); }
    }

    /** An answer whose message element is not "" (updateuseravatar puts the avatar URL there). */
    private record Reply(String message, Object data) {}

    private static final class User {
        final String userId;
        final long createDate = System.currentTimeMillis();
        volatile String name, thumb;
        User(String userId, String name, String thumb) { this.userId = userId; this.name = name; this.thumb = thumb; }
    }

    private record Comment(String commentId, String programId, String userId, String userName, String thumb,
                           String content, long time) {}

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final String base;
    private final Data data;
    private final Map<String, Function<Http.Req, Object>> routes = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> externalIds = new ConcurrentHashMap<>();    // "source:openid" -> userId
    private final Map<String, Long> paidUntil = new ConcurrentHashMap<>();
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    private final Map<String, String> positions = new ConcurrentHashMap<>();      // position key -> posid
    private final Map<Integer, Integer> vipReports = new ConcurrentHashMap<>();   // /m/uv: videoKey -> isVIP
    private final List<Comment> comments = new ArrayList<>();                     // guarded by itself
    private final List<JsonElement> stats = Collections.synchronizedList(new ArrayList<>());
    private long lastCommentTime;                                                 // guarded by comments
    private volatile JsonElement upgrade;
    private volatile String jarKey;
    private volatile String withoutData;

    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        try {
            StubServer s = new StubServer(http);
            http.start();
            return s;
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test control: the only way a user becomes VIP (until the given time). */
    public void markPaid(String userId, long vipUntilMillis) { paidUntil.put(userId, vipUntilMillis); }

    /** Test control: /m/params announces an upgrade to curVersion (the app is versionCode 1); curVersion <= 0 = none. */
    public void setUpgrade(int curVersion, boolean force) {
        if (curVersion <= 0) {
            upgrade = null;
            return;
        }
        JsonObject u = data.upgradeInfo.deepCopy();
        u.addProperty("curVersion", curVersion);
        u.addProperty("forceUpgrade", force);
        u.addProperty("md5", md5(u.get("url").getAsString()));
        upgrade = u;
    }

    /** Test control: /m/params lists data.json's parser jars with this jar_key; null = none. */
    public void listParserJars(String key) { jarKey = key; }

    /** Test control: this /m/ path answers success with no data; null = none. */
    public void answerWithoutData(String path) { withoutData = path; }

    /** How many statistics records /m/statlog has received. */
    public int statCount() { return stats.size(); }

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        byte[] raw = Http.load("data.json");
        if (raw == null) throw new IOException("data.json not found on the classpath nor in stubs/server/");
        data = GSON.fromJson(new String(raw, StandardCharsets.UTF_8).replace("{host}", base), Data.class);
        JsonElement u = data.params.get("upgrade");
        upgrade = u != null && u.isJsonObject() ? u : null;
        long now = System.currentTimeMillis();
        for (Data.SeedComment c : data.comments)
            comments.add(new Comment(nextId(), c.programId, c.userId, c.userName, "", c.content, now - c.minutesAgo * 60_000L));
        lastCommentTime = now;
        routes();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    private void routes() {
        routes.put("/m/params", r -> params());
        routes.put("/m/showlivingchannelv2", r -> map("channelDataList", channels(), "channelCategory", data.categories));
        routes.put("/m/tvwalllist", r -> wall(r, "full"));
        routes.put("/m/tvwallmodifylist", r -> wall(r, "modify"));
        routes.put("/m/tvwallwillplay", r -> wall(r, "willplay"));
        routes.put("/m/iptvchannels", r -> map("chns", list(data.iptv, c -> map("cid", c.cid, "name", c.name,
                "logo", data.logo, "ctyId", c.ctyId, "urls", List.of(map("url", data.liveUrl, "sourceId", "0"))))));
        routes.put("/m/statlog", this::statlog);
        routes.put("/m/vodlist", r -> vodList());
        routes.put("/m/objectvodv3", this::episodes);
        routes.put("/m/playpolicy", r -> {
            boolean vip = isVip(r.s("uid").isEmpty() ? r.s("userid") : r.s("uid"));
            return map("isvip", vip ? 1 : 0, "list", vip ? withoutTrial(data.playPolicy) : data.playPolicy);
        });
        routes.put("/m/uv", r -> {
            if (r.l("videoKey", -1) < 0) throw new Fail("videoKey无效");
            vipReports.put(r.i("videoKey", 0), r.i("isVIP", 0));
            return null;
        });
        routes.put("/m/programdetail", r -> map("desc", program(r.s("programId")).desc));
        routes.put("/m/commentlist", this::commentList);
        routes.put("/m/postcomment", this::postComment);
        routes.put("/m/search", this::search);
        routes.put("/m/loginguest", r -> login(newUser(need(r, "userName", "用户名不能为空"), "")));
        routes.put("/m/externallogin", this::externalLogin);
        routes.put("/m/userinfo", r -> {
            User u = user(r);
            return map("userId", u.userId, "name", u.name, "thumb", u.thumb, "vipDate", isVip(u.userId) ? paidUntil.get(u.userId) : 0L);
        });
        routes.put("/m/updateuserinfo", this::updateUserInfo);
        routes.put("/m/updateuseravatar", this::updateAvatar);
        routes.put("/m/userpos", this::userPos);
        routes.put("/m/price", r -> map("list", List.of(map("li", list(data.vipPackages,
                p -> map("id", p.id, "name", p.name, "desc", p.desc, "price", p.price))))));
        routes.put("/m/createorder", this::createOrder);
        routes.put("/m/programimgs", r -> map("list", list(programs(Arrays.asList(r.s("pids").split(","))),
                p -> map("programId", p.programId, "thumb", p.thumb, "title", p.title))));
        routes.put("/m/vodhomepagetab", r -> map("list", list(data.tabs, t -> map("id", t.id, "name", t.name))));
        routes.put("/m/vodhomepagebody", r -> map("list", list(tab(r.i("id", -1)).sections, s -> section(s, 0, data.homeCount))));
        routes.put("/m/vodmoreprogram", this::moreProgram);
    }

    // ---- dispatch -------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if (path.startsWith("/plugins/")) {
                plugin(ex, path.substring("/plugins/".length()));
            } else if (path.equals("/service/getIpInfo.php")) {
                Http.Req r = new Http.Req(ex);
                JsonObject d = data.ipLocation.deepCopy();
                d.addProperty("ip", r.s("ip").isEmpty() || r.s("ip").equals("myip") ? r.remoteIp : r.s("ip"));
                Http.send(ex, 200, JSON, GSON.toJson(map("code", 0, "data", d)).getBytes(StandardCharsets.UTF_8));
            } else {
                Function<Http.Req, Object> route = routes.get(path);
                if (route == null) answer(ex, 404, 0, "接口不存在: " + path, null);
                else if (path.equals(withoutData)) answer(ex, 200, 1, "", null);
                else api(ex, route);
            }
        } catch (RuntimeException | IOException e) {
            answer(ex, 500, 0, "服务器错误: " + e, null);
        }
    }

    private void api(HttpExchange ex, Function<Http.Req, Object> route) throws IOException {
        Object out;
        try {
            out = route.apply(new Http.Req(ex));
        } catch (Fail f) {
            answer(ex, 200, 0, f.getMessage(), null);
            return;
        }
        if (out instanceof Reply reply) answer(ex, 200, 1, reply.message(), reply.data());
        else answer(ex, 200, 1, "", out);
    }

    private static void answer(HttpExchange ex, int status, int code, String message, Object data) throws IOException {
        Http.send(ex, status, JSON, GSON.toJson(Arrays.asList(code, message, data)).getBytes(StandardCharsets.UTF_8));
    }

    private void media(HttpExchange ex, String name) throws IOException {
        byte[] bytes = name.startsWith("avatar/") && name.endsWith(".png")
                ? avatars.get(name.substring("avatar/".length(), name.length() - 4)) : Http.load("media/" + name);
        if (bytes == null) Http.send(ex, 404, "text/plain; charset=utf-8", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
        else Http.sendFile(ex, name, bytes);
    }

    // ---- live -----------------------------------------------------------------------------------------

    private JsonObject params() {
        JsonObject p = data.params.deepCopy();
        p.add("channel_category", GSON.toJsonTree(data.categories));
        p.add("upgrade", upgrade);
        String key = jarKey;
        if (key != null) {
            p.addProperty("jar_key", key);
            for (Data.Jar j : data.parserJars) p.getAsJsonArray(j.list).add(GSON.toJsonTree(map("vendorId", j.vendorId,
                    "version", j.version, "url", base + "/plugins/" + j.name, "factoryClass", j.factoryClass)));
        }
        return p;
    }

    /** A listed parser jar: a jar holding a classes.dex (a dex header only: nothing here runs dex); a name without
     *  ".jar" is sent encrypted with jar_key as the app decrypts it (AES/ECB/PKCS5, key = MD5 of the key text). */
    private void plugin(HttpExchange ex, String name) throws IOException {
        String key = jarKey;
        Data.Jar jar = null;
        for (Data.Jar j : data.parserJars) if (j.name.equals(name)) jar = j;
        if (key == null || jar == null) {
            Http.send(ex, 404, "text/plain; charset=utf-8", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes)) {
            out.putNextEntry(new JarEntry("classes.dex"));
            out.write("dex\n035\0".getBytes(StandardCharsets.ISO_8859_1));
        }
        byte[] body = bytes.toByteArray();
        if (!name.contains(".jar")) try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
            body = aes.doFinal(body);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        Http.sendFile(ex, name, body);
    }

    private List<Object> channels() {
        List<Data.Channel> sorted = new ArrayList<>(data.channels);
        sorted.sort(Comparator.comparingInt(c -> c.priority));
        return list(sorted, c -> {
            List<Object> sources = new ArrayList<>();
            for (int i = 0; i < c.qualities.size(); i++)
                sources.add(map("url", data.liveUrl, "address", data.liveUrl, "quality", c.qualities.get(i),
                        "quality_index", i, "vendor", 0, "vendorName", "直连", "orderId", i, "url_order", 0, "isVip", 0,
                        "headerJSON", "{}", "additionInfo", "", "sourceType", 0, "videoKey", Integer.parseInt(c.channelId) * 10 + i));
            return map("channelId", c.channelId, "channelName", c.channelName, "shortChannelName", c.shortChannelName,
                    "channelLogo", data.logo, "channelLogoLarge", data.logo, "country", c.country,
                    "category", c.category, "priority", c.priority, "liveInfos", sources);
        });
    }

    /** TV wall: current and next program of each channel asked for (all when cinfo is empty). */
    private Object wall(Http.Req r, String mode) {
        long now = System.currentTimeMillis(), since = r.l("time", 0), window = data.willPlayMinutes * 60_000L;
        Set<String> cids = new LinkedHashSet<>();
        for (String item : r.s("cinfo").split(",")) {
            String cid = item.split("\\|", 2)[0].trim();
            if (!cid.isEmpty()) cids.add(cid);
        }
        List<Object> pgs = new ArrayList<>();
        for (Data.Channel c : data.channels) {
            if (!cids.isEmpty() && !cids.contains(c.channelId)) continue;
            long slot = c.slotMinutes * 60_000L, k = Math.floorDiv(now, slot), start = k * slot, next = start + slot;
            if (mode.equals("modify") && start <= since) continue;          // unchanged since `time`
            if (mode.equals("willplay") && next - now > window) continue;   // next program not starting soon
            pgs.add(map("cid", c.channelId, "sn", epg(c, k), "cdate", start, "cedate", next,
                    "nn", epg(c, k + 1), "ndate", next, "nedate", next + slot, "duration", c.slotMinutes * 60,
                    "ishd", Collections.max(c.qualities) >= 1 ? 1 : 0, "ctry", c.country, "flcate", c.flcate, "isVOD", 0));
        }
        return map("nowTime", now, "isFull", mode.equals("full"), "recommendDataInfo", "",
                "iptvChannelVersion", data.iptvChannelVersion, "pgs", pgs);
    }

    private static String epg(Data.Channel c, long slot) { return c.epg.get((int) Math.floorMod(slot, (long) c.epg.size())); }

    private Object statlog(Http.Req r) {
        JsonElement d = parse(r.s("d"));
        if (d == null || !d.isJsonArray()) throw new Fail("参数d不是JSON数组");
        for (JsonElement e : d.getAsJsonArray()) stats.add(e);
        return null;
    }

    // ---- VOD ------------------------------------------------------------------------------------------

    private Data.Program program(String programId) {
        Data.Program p = data.program(programId);
        if (p == null) throw new Fail("节目不存在: " + programId);
        return p;
    }

    private List<Data.Program> programs(List<String> ids) {
        List<Data.Program> out = new ArrayList<>();
        for (String id : ids) if (data.program(id.trim()) != null) out.add(data.program(id.trim()));
        return out;
    }

    private static Map<String, Object> brief(Data.Program p) {
        return map("typeId", p.typeId, "programId", p.programId, "name", p.name, "thumb", p.thumb, "title", p.title,
                "type", Integer.parseInt(p.typeId));
    }

    private Data.Tab tab(int id) {
        Data.Tab t = data.tab(id);
        if (t == null) throw new Fail("分类不存在: " + id);
        return t;
    }

    private Map<String, Object> section(Data.Section s, int start, int count) {
        List<Data.Program> all = programs(s.programs);
        int from = Math.min(Math.max(start, 0), all.size());
        return map("id", s.id, "title", s.title, "pageSize", data.pageSize,
                "list", list(all.subList(from, Math.min(all.size(), from + count)), StubServer::brief));
    }

    /** One page of a section: id1 = homepage tab id (any tab if unknown), id2 = section id. */
    private Object moreProgram(Http.Req r) {
        int sectionId = r.i("id2", -1);
        List<Data.Tab> tabs = data.tab(r.i("id1", -1)) != null ? List.of(data.tab(r.i("id1", -1))) : data.tabs;
        for (Data.Tab t : tabs)
            for (Data.Section s : t.sections) if (s.id == sectionId) return section(s, r.i("start", 0), data.pageSize);
        throw new Fail("栏目不存在: " + sectionId);
    }

    private Object vodList() {
        List<Object> groups = new ArrayList<>();
        data.vodTypes.forEach((typeId, name) -> {
            List<Object> ps = new ArrayList<>();
            for (Data.Program p : data.programs) if (p.typeId.equals(typeId)) ps.add(brief(p));
            if (!ps.isEmpty()) groups.add(map("name", name, "programList", ps));
        });
        return map("list", groups);
    }

    private Object episodes(Http.Req r) {
        Data.Program p = program(r.s("programId"));
        List<Object> eps = new ArrayList<>();
        for (int k = 1; k <= p.episodes; k++) {
            int vip = p.vipFrom > 0 && k >= p.vipFrom ? 1 : 0;
            // a series' episodes are titled by their number alone: the app writes "第%s集" around it
            eps.add(map("title", p.episodes == 1 ? "正片" : p.typeId.equals("1") ? "" + k : "第" + k + "集", "videoType", Integer.parseInt(p.typeId),
                    "secId", k, "isVIP", vip, "videoDataList", List.of(map("sourceId", p.sourceId, "source", p.sourceId == 0 ? "直连" : "插件",
                            "videoId", data.vodUrl, "orderId", 0, "isVIP", 0, "videoKey", Integer.parseInt(p.programId) * 1000 + k))));
        }
        return map("typeId", p.typeId, "programId", p.programId, "vodDataList", eps);
    }

    // ---- comments -------------------------------------------------------------------------------------

    /** isOld=0: comments newer than `time`; isOld=1: older than `time` (0 = now). At most the newest N, oldest first. */
    private Object commentList(Http.Req r) {
        String pid = need(r, "programId", "programId为空");
        boolean old = r.s("isOld").equals("1");
        long time = r.l("time", 0);
        if (old && time <= 0) time = Long.MAX_VALUE;
        List<Comment> hits = new ArrayList<>();
        synchronized (comments) {
            for (Comment c : comments)
                if (c.programId().equals(pid) && (old ? c.time() < time : c.time() > time)) hits.add(c);
        }
        hits.sort(Comparator.comparingLong(Comment::time));
        hits = hits.subList(Math.max(0, hits.size() - data.commentPageSize), hits.size());
        return map("list", list(hits, c -> map("commentId", c.commentId(), "userId", c.userId(), "userName", c.userName(),
                "thumb", c.thumb(), "content", c.content(), "time", c.time())));
    }

    private Object postComment(Http.Req r) {
        String pid = need(r, "programId", "暂时无法评论哦～"), content = need(r, "contents", "评论不能为空");
        User u = users.get(r.s("userid"));
        Comment c;
        synchronized (comments) {   // times strictly increase, so "newer than the newest seen" never misses one
            lastCommentTime = Math.max(System.currentTimeMillis(), lastCommentTime + 1);
            c = new Comment(nextId(), pid, u == null ? "" : u.userId, u == null ? "游客" : u.name,
                    u == null ? "" : u.thumb, content, lastCommentTime);
            comments.add(c);
        }
        return c.commentId();
    }

    // ---- search ---------------------------------------------------------------------------------------

    private Object search(Http.Req r) {
        String key = r.s("key"), k = key.toLowerCase();
        List<Object> hits = new ArrayList<>();
        if (!k.isEmpty()) {
            long now = System.currentTimeMillis();
            for (Data.Channel c : data.channels)
                if (c.channelName.toLowerCase().contains(k) || c.shortChannelName.toLowerCase().contains(k))
                    hits.add(map("name", c.shortChannelName, "label", "正在播出：" + epg(c, Math.floorDiv(now, c.slotMinutes * 60_000L)),
                            "type", 1, "resId", c.channelId + "_0", "typeId", ""));
            if (r.i("type", 0) != 1)
                for (Data.Program p : data.programs)
                    if (p.name.toLowerCase().contains(k))
                        hits.add(map("name", p.name, "label", p.title, "type", 2, "resId", p.programId, "typeId", p.typeId));
        }
        return map("key", key, "list", hits);
    }

    // ---- users and VIP --------------------------------------------------------------------------------

    private User newUser(String name, String thumb) {
        User u = new User(nextId(), name, thumb);
        users.put(u.userId, u);
        return u;
    }

    private User user(Http.Req r) {
        User u = users.get(r.s("userid"));
        if (u == null) throw new Fail("用户不存在: " + r.s("userid"));
        return u;
    }

    private static Map<String, Object> login(User u) {
        return map("userId", u.userId, "name", u.name, "thumb", u.thumb, "createDate", u.createDate);
    }

    /** QQ (source 3) / WeChat (4): the same (source, openid) always maps to the same user. */
    private Object externalLogin(Http.Req r) {
        String source = need(r, "source", "source为空"), openid = need(r, "openid", "openid为空");
        String name = r.s("name").isEmpty() ? "用户" + openid : r.s("name");
        String id = externalIds.computeIfAbsent(source + ":" + openid, key -> newUser(name, r.s("thumbUrl")).userId);
        return login(users.get(id));
    }

    private Object updateUserInfo(Http.Req r) {
        User u = user(r);
        if (r.s("userName").isEmpty() && !r.s("signature").isEmpty()) return null;   // the personal signature alone: nothing reads it back
        String name = need(r, "userName", "名字不能为空");
        if (name.length() > 30) throw new Fail("名字不能超过30个字");
        u.name = name;
        return null;
    }

    private Object updateAvatar(Http.Req r) {
        User u = user(r);
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) throw new Fail("没有收到头像文件");
        avatars.put(u.userId, file);
        u.thumb = base + "/media/avatar/" + u.userId + ".png";
        return new Reply(u.thumb, null);
    }

    /** The same position (country, region, city, isp) always gets the same posid. */
    private Object userPos(Http.Req r) {
        JsonElement d = parse(r.s("d"));
        if (d == null || !d.isJsonObject()) throw new Fail("参数d不是JSON对象");
        JsonObject o = d.getAsJsonObject();
        String key = str(o, "country_id") + "|" + str(o, "region_id") + "|" + str(o, "city_id") + "|" + str(o, "isp");
        String area = str(o, "city_id").isEmpty() ? str(o, "country_id") : str(o, "city_id");
        return map("posid", positions.computeIfAbsent(key, x -> (area.isEmpty() ? "0" : area) + "-" + (positions.size() + 1)));
    }

    private boolean isVip(String userId) {
        Long until = paidUntil.get(userId);
        return until != null && until > System.currentTimeMillis();
    }

    /** A paid user's policy: the same, without the trial lengths (key 2). */
    private static JsonArray withoutTrial(JsonArray policy) {
        JsonArray copy = policy.deepCopy();
        for (JsonElement t : copy) t.getAsJsonObject().getAsJsonArray("list").asList().removeIf(e -> e.getAsJsonObject().get("key").getAsInt() == 2);
        return copy;
    }

    /** No payment channel exists here: an order succeeds only for a user a test marked paid. */
    private Object createOrder(Http.Req r) {
        String userId = need(r, "userid", "请先登录");
        if (data.pkg(r.i("packageId", -1)) == null) throw new Fail("套餐不存在: " + r.s("packageId"));
        Long until = paidUntil.get(userId);
        if (until == null) throw new Fail("未支付");
        return map("orderId", "O" + nextId(), "vipDate", until);
    }

    // ---- helpers --------------------------------------------------------------------------------------

    private String nextId() { return String.valueOf(ids.incrementAndGet()); }

    private static String need(Http.Req r, String key, String message) {
        if (r.s(key).isEmpty()) throw new Fail(message);
        return r.s(key);
    }

    private static JsonElement parse(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<Object> list(List<T> items, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : items) out.add(f.apply(t));
        return out;
    }

    private static String md5(String mediaUrl) {
        try {
            byte[] bytes = Http.load(mediaUrl.substring(mediaUrl.indexOf("/media/") + 1));
            if (bytes == null) return "";
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
