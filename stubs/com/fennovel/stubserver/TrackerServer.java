// Stand-in for the tracker platform server the app talks to: its API on Constant.API_HOST
// (/api, //api/reg, /fictitiousAccount/*, /common, /portal, /maintain, /api/insPage) and, as an HTTP
// proxy on the same port, the plain-http hosts the app names in code (language pack lookup and
// download, device icons under Constant.ICON_HOST) and, for Qiniu's SDK, its zone query (https, through
// CONNECT, with the stand-in certificate in qiniu-hosts.p12) and form upload. In-memory state loaded from a seed file
// (seed.json next to this class by default); every reply is computed from the seed and the
// requests before it. Listens on 127.0.0.1 only. Not part of the app.
package com.fennovel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class TrackerServer {
    /** The stand-in certificate for the Qiniu hosts the SDK calls over https (made once with keytool, see README). */
    public static final String KEYSTORE = "qiniu-hosts.p12", KEYSTORE_PASSWORD = "standin";
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Set<String> IMEI_METHODS = new HashSet<>(Arrays.asList("unBindDevice", "trackByTime", "segmentPage",
            "segmentByDay", "getCarDetail", "getDeviceInfo", "updateDeviceInfo1", "SOSSetting"));
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final ServerSocket server;
    final ExecutorService pool;
    final Seed s;
    final long started = System.currentTimeMillis();
    final Map<String, String> sessUser = new HashMap<>();
    final Map<String, Long> sessLast = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final List<Map<String, String>> suggestions = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Random rnd = new Random();
    int seq = 9000;

    /** One request; a plain socket loop, since the JDK's HttpServer refuses the app's "//api/reg" request target. */
    static class Req {
        String method, target;
        final Map<String, String> headers = new HashMap<>();
        final List<String> out = new ArrayList<>();
        byte[] body = new byte[0];
        String header(String name) { return headers.get(name.toLowerCase(Locale.ROOT)); }
    }

    static class Raw {
        final int status; final String type; final byte[] body;
        Raw(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed file at seedPath, or the classpath seed.json if null. */
    public static TrackerServer start(int port, String seedPath) throws IOException {
        return new TrackerServer(port, seedPath);
    }

    TrackerServer(int port, String seedPath) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        String text;
        if (seedPath != null) text = new String(Files.readAllBytes(Paths.get(seedPath)), UTF_8);
        else try (InputStream in = TrackerServer.class.getResourceAsStream("seed.json")) { text = new String(in.readAllBytes(), UTF_8); }
        s = gson.fromJson(text.replace("{self}", "127.0.0.1:" + port()), Seed.class);
        prepare();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "tracker-server"); t.setDaemon(true); return t; });
        pool.execute(() -> {
            while (!server.isClosed())
                try { Socket c = server.accept(); pool.execute(() -> serve(c)); } catch (IOException e) { /* closed */ }
        });
        log("listening on " + url() + " seed " + (seedPath == null ? "classpath seed.json" : seedPath));
    }

    public int port() { return server.getLocalPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        try { server.close(); } catch (IOException e) { /* closing */ }
        pool.shutdownNow();
    }

    /** The last verification code "sent" to a phone or email (also printed to the log). */
    public synchronized String lastCode(String phoneOrEmail) {
        String[] c = codes.get(phoneOrEmail);
        return c == null ? null : c[0];
    }

    /** Arguments: [port [seedFile]]; runs until killed. */
    public static void main(String[] a) throws Exception {
        start(a.length > 0 ? Integer.parseInt(a[0]) : 8080, a.length > 1 ? a[1] : null);
        Thread.currentThread().join();
    }

    static void log(String m) { System.out.println("[TrackerServer] " + m); }

    // ---- seed preparation: positions along the trips, parked positions, seeded and fence alarms

    void prepare() {
        for (Seed.User u : s.users) if (u.currentNodeId == null) u.currentNodeId = u.nodeId;
        for (Seed.Trip t : s.trips) {
            long start = t.ago != null ? started - t.ago * 60000L
                    : LocalDate.now().plusDays(t.day).atTime(LocalTime.parse(t.start)).atZone(ZONE).toInstant().toEpochMilli();
            double dLat = t.to[0] - t.from[0], dLng = t.to[1] - t.from[1];
            Seed.Pos prev = null;
            for (int i = 0; i <= t.minutes; i++) {
                double f = (double) i / t.minutes, b = 0.15 * Math.sin(Math.PI * f);
                double lat = t.from[0] + dLat * f - dLng * b, lng = t.from[1] + dLng * f + dLat * b;
                double speed = prev == null ? 0 : dist(prev.lat, prev.lng, lat, lng) * 0.06;
                int dir = prev == null ? 0 : bearing(prev.lat, prev.lng, lat, lng);
                prev = new Seed.Pos(start + i * 60000L, lat, lng, speed, dir, device(t.imei).posType);
                t.pts.add(prev);
            }
        }
        for (Seed.Dev d : s.devices)
            if (d.position != null && s.trips.stream().noneMatch(t -> t.imei.equals(d.imei)))
                d.parked = new Seed.Pos(started - (d.online ? 60000L : 2 * 86400000L), d.position[0], d.position[1], 0, 0, d.posType);
        for (Seed.Alarm a : s.alarms) { a.time = started - a.agoMinutes * 60000L; if (a.id == null) a.id = String.valueOf(++seq); }
        for (Seed.Fence f : s.fences)
            for (String imei : f.alarmImeis) {
                Seed.Pos prev = null;
                for (Seed.Pos p : positions(imei, started)) { // a crossing between two reports at most 5 minutes apart
                    boolean in = dist(p.lat, p.lng, f.lat, f.lng) <= f.radius;
                    if (prev != null && p.t - prev.t <= 300000 && in != dist(prev.lat, prev.lng, f.lat, f.lng) <= f.radius) {
                        Seed.Alarm a = new Seed.Alarm();
                        a.id = String.valueOf(++seq); a.imei = imei; a.status = in ? "in" : "out"; a.alarmType = "geozone";
                        a.name = f.fenName; a.time = p.t; a.lat = p.lat; a.lng = p.lng;
                        s.alarms.add(a);
                    }
                    prev = p;
                }
            }
    }

    // ---- HTTP

    void serve(Socket c) {
        try (Socket sock = c; InputStream in = new BufferedInputStream(sock.getInputStream()); OutputStream o = sock.getOutputStream()) {
            sock.setSoTimeout(30000);
            Req ex = new Req();
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            ex.method = line[0]; ex.target = line[1];
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int k = h.indexOf(':');
                if (k > 0) ex.headers.merge(h.substring(0, k).trim().toLowerCase(Locale.ROOT), h.substring(k + 1).trim(), (x, y) -> x + "; " + y);
            }
            if (ex.method.equals("CONNECT")) { tunnel(sock, ex.target.replaceFirst(":443$", ""), o); return; }
            String len = ex.header("Content-Length");
            if (len != null) ex.body = in.readNBytes(Integer.parseInt(len));
            Raw raw = handle(ex);
            StringBuilder h = new StringBuilder("HTTP/1.1 " + raw.status + (raw.status < 300 ? " OK" : " Error") + "\r\n");
            ex.out.add("Content-Type: " + raw.type);
            ex.out.add("Content-Length: " + raw.body.length);
            ex.out.add("Connection: close");
            for (String x : ex.out) h.append(x).append("\r\n");
            o.write(h.append("\r\n").toString().getBytes(UTF_8));
            if (!ex.method.equals("HEAD")) o.write(raw.body);
            o.flush();
        } catch (Exception e) {
            log("connection error " + e);
        }
    }

    /** An https request through the proxy: TLS with the stand-in certificate for the Qiniu zone host; other hosts are refused. */
    void tunnel(Socket sock, String host, OutputStream o) throws Exception {
        if (!host.equalsIgnoreCase(s.qiniu.get("zoneHost"))) {
            o.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(UTF_8));
            return;
        }
        o.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
        o.flush();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream k = TrackerServer.class.getResourceAsStream(KEYSTORE)) { ks.load(k, KEYSTORE_PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS"); // the default provider: under Robolectric Conscrypt, where SunJSSE fails
        tls.init(kmf.getKeyManagers(), null, null);
        SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(sock, host, sock.getPort(), true);
        ssl.setUseClientMode(false);
        serve(ssl);
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) if (ch != '\r') b.write(ch);
        return b.toString(UTF_8);
    }

    Raw handle(Req ex) {
        Object r;
        try {
            String t = ex.target, host = ex.header("Host");
            if (t.regionMatches(true, 0, "http://", 0, 7)) { // proxy form: http://host/path
                int k = t.indexOf('/', 7);
                host = t.substring(7, k < 0 ? t.length() : k);
                t = k < 0 ? "/" : t.substring(k);
            }
            int qi = t.indexOf('?');
            String path = (qi < 0 ? t : t.substring(0, qi)).replaceAll("/+", "/");
            Map<String, String> q = form(qi < 0 ? null : t.substring(qi + 1));
            String ct = ex.header("Content-Type");
            if (ct != null && ct.contains("x-www-form-urlencoded")) q.putAll(form(new String(ex.body, UTF_8)));
            synchronized (this) { r = route(ex, host, path, q); }
            log(ex.method + " " + host + path + (q.containsKey("method") ? " method=" + q.get("method") : "")
                    + " -> " + (r instanceof Map ? "code " + ((Map<?, ?>) r).get("code") : ((Raw) r).status));
        } catch (Exception e) {
            log("error " + e);
            r = new Raw(500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
        return r instanceof Raw ? (Raw) r : new Raw(200, "application/json;charset=UTF-8", gson.toJson(r).getBytes(UTF_8));
    }

    Object route(Req ex, String host, String path, Map<String, String> q) throws Exception {
        if (host != null && host.equalsIgnoreCase(s.iconHost))
            return uploads.containsKey(path.substring(1)) ? new Raw(200, "image/jpeg", uploads.get(path.substring(1))) : new Raw(200, "image/png", png(path));
        if (host != null && host.equalsIgnoreCase(s.qiniu.get("zoneHost")) && path.equals("/v2/query")) return zone(ex, q);
        if (host != null && host.equalsIgnoreCase(s.qiniu.get("upHost")) && ex.method.equals("POST")) return upload(ex);
        Seed.Node node = null;
        for (Seed.Node n : s.nodes) {
            URI nu = URI.create(n.url);
            String p = nu.getRawPath() == null ? "" : nu.getRawPath();
            if (nu.getRawAuthority().equalsIgnoreCase(host) && (p.isEmpty() || path.startsWith(p + "/"))
                    && (node == null || p.length() > URI.create(node.url).getRawPath().length())) node = n;
        }
        if (node != null) path = path.substring(URI.create(node.url).getRawPath().length());
        try {
            if (path.equals("/api/reg")) return reg(ex, q.getOrDefault("method", ""), q, node);
            if (path.equals("/api/insPage")) return insPage(q);
            if (path.equals("/portal/getCountryList")) return countries(q.getOrDefault("keyword", ""));
            if (path.equals("/maintain/checkAppVersion")) return version(q);
            if (path.equals("/appLanguage")) return langLookup(host, q.getOrDefault("language", ""));
            if (path.startsWith("/language/")) return langFile(ex, path.substring(10));
            boolean api = path.equals("/api"), acc = path.startsWith("/fictitiousAccount/");
            if (!api && !acc && !path.equals("/common/getQiLiuMultipleToken")) return new Raw(404, "text/plain", "not found".getBytes(UTF_8));
            Seed.User me = session(ex);
            if (me == null) return err(405, "no session or session expired");
            String uid = q.get("userId");
            if (uid != null && !uid.isEmpty() && !uid.equals(me.id)) return err(1004, "no permission");
            if (api) return api(me, q.getOrDefault("method", ""), q);
            if (acc) return guardians(me, path.substring(19), q);
            return token(me, q.getOrDefault("keys", ""));
        } catch (RuntimeException e) {
            return err(1002, "bad request: " + e);
        }
    }

    Seed.User session(Req ex) {
        long now = System.currentTimeMillis();
        String h = ex.header("Cookie");
        if (h != null)
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                Long last = kv.length == 2 && kv[0].equals("TSESSION") ? sessLast.get(kv[1]) : null;
                if (last != null && now - last < s.sessionMinutes * 60000L && user(sessUser.get(kv[1])) != null) {
                    sessLast.put(kv[1], now);
                    return user(sessUser.get(kv[1]));
                }
            }
        return null;
    }

    // ---- //api/reg: login, registration and password reset

    Object reg(Req ex, String m, Map<String, String> q, Seed.Node node) {
        String key = q.containsKey("email") && !m.equals("oneStepRegister") ? q.get("email") : q.get("phone");
        String pw = q.getOrDefault("password", "");
        switch (m) {
            case "login": {
                String acc = decrypt(q.get("account")), pass = decrypt(q.get("password"));
                Seed.User u = acc == null ? null : find(acc);
                if (u == null || pass == null || !u.password.equals(pass)) return err(1001, "wrong account or password");
                if (node != null) u.currentNodeId = node.nodeId;
                u.timeZones = q.getOrDefault("timeZones", u.timeZones);
                u.language = q.getOrDefault("language", u.language);
                String sid = UUID.randomUUID().toString().replace("-", "");
                sessUser.put(sid, u.id);
                sessLast.put(sid, System.currentTimeMillis());
                ex.out.add("Set-Cookie: TSESSION=" + sid + "; Path=/; HttpOnly");
                return ok(userInfo(u, sid));
            }
            case "sendEmailValidCode": case "sendSmsVaidCode": case "registerValid": {
                if (key == null || key.isEmpty()) return err(1002, "missing phone or email");
                boolean exists = find(key) != null;
                boolean signUp = m.equals("registerValid") || "1".equals(q.get("validType"));
                if (signUp && exists) return err(2001, "already registered");
                if (!signUp && !exists) return err(2002, "account not found");
                String code = String.format("%06d", rnd.nextInt(1000000));
                codes.put(key, new String[]{code, String.valueOf(System.currentTimeMillis() + 600000L)});
                log("verification code for " + key + ": " + code);
                return ok(null);
            }
            case "registerEmailValid": case "registerReview":
                if (!codeOk(key, q.get("validCode"))) return err(2003, "wrong or expired verification code");
                verified.add(key);
                return ok(null);
            case "resetPasswordForEmailUser": case "resetPassword": {
                if (!codeOk(key, q.get("validCode"))) return err(2003, "wrong or expired verification code");
                Seed.User u = find(key);
                if (u == null) return err(2002, "account not found");
                if (pw.length() < 6) return err(1002, "password too short");
                u.password = pw;
                codes.remove(key);
                return ok(null);
            }
            case "oneStepRegister":
                if (!codeOk(key, q.get("validCode"))) return err(2003, "wrong or expired verification code");
                return register(key, pw, q.getOrDefault("countryId", ""));
            case "registerPhone":
                if (!verified.contains(key)) return err(2003, "phone not verified");
                return register(key, pw, "");
            default:
                return err(1005, "unknown method " + m);
        }
    }

    boolean codeOk(String key, String code) {
        String[] c = key == null ? null : codes.get(key);
        return c != null && c[0].equals(code) && System.currentTimeMillis() < Long.parseLong(c[1]);
    }

    Object register(String key, String pw, String countryId) {
        if (find(key) != null) return err(2001, "already registered");
        if (pw.length() < 6) return err(1002, "password too short");
        Seed.User u = new Seed.User();
        u.id = nextUserId(); u.account = key; u.name = key; u.password = pw; u.countryId = countryId;
        if (key.contains("@")) u.email = key; else u.phone = key;
        u.nodeId = u.currentNodeId = s.nodes.isEmpty() ? "1" : s.nodes.get(0).nodeId;
        s.users.add(u);
        codes.remove(key);
        verified.remove(key);
        log("registered " + key + " as user " + u.id);
        return ok(null);
    }

    String decrypt(String hex) {
        for (String k : s.desKeys)
            try {
                Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k.getBytes(UTF_8), 8), "DES"));
                return new String(c.doFinal(HexFormat.of().parseHex(hex)), UTF_8);
            } catch (Exception e) { /* next key */ }
        return null;
    }

    // ---- /api

    Object api(Seed.User me, String m, Map<String, String> q) {
        String owner = owner(me);
        Seed.Dev d = null;
        if (IMEI_METHODS.contains(m)) {
            d = device(q.getOrDefault("imei", ""));
            if (d == null) return err(3001, "unknown IMEI");
            if (!owner.equals(d.owner)) return err(3003, "device not on this account");
        }
        long now = System.currentTimeMillis();
        switch (m) {
            case "editUser": {
                String phone = q.getOrDefault("phone", me.phone);
                Seed.User other = phone.isEmpty() ? null : find(phone);
                if (other != null && other != me) return err(2001, "phone already used");
                me.name = q.getOrDefault("name", me.name); me.phone = phone; me.email = q.getOrDefault("email", me.email);
                return ok(null);
            }
            case "editPassword":
                if (!me.password.equals(q.get("oldPwd"))) return err(2004, "old password is wrong");
                if (q.getOrDefault("newPwd", "").length() < 6) return err(1002, "password too short");
                me.password = q.get("newPwd");
                return ok(null);
            case "addSuggestion":
                suggestions.add(q);
                return ok(null);
            case "bindDevice": {
                d = device(q.getOrDefault("imei", "").trim());
                if (d == null) return err(3001, "unknown IMEI");
                if (owner.equals(d.owner)) return err(3004, "device already on this account");
                if (d.owner != null && !d.owner.isEmpty()) return err(3002, "device bound to another account");
                d.owner = owner;
                Seed.Node n = node(d.nodeId);
                if (n != null && !d.nodeId.equals(me.currentNodeId)) return reply(40003, "device is on another node", nodeView(n, me));
                return ok(null);
            }
            case "unBindDevice":
                d.owner = null;
                for (Seed.Fence f : s.fences) f.alarmImeis.remove(d.imei);
                return ok(null);
            case "getCarList":
                return ok(s.devices.stream().filter(x -> owner.equals(x.owner)).map(this::devView).collect(Collectors.toList()));
            case "getCarDetail": case "getDeviceInfo":
                return ok(devView(d));
            case "updateDeviceInfo1":
                d.deviceName = q.getOrDefault("deviceName", d.deviceName);
                d.driverPhone = q.getOrDefault("driverPhone", d.driverPhone);
                d.installImage = q.getOrDefault("installImage", d.installImage);
                return ok(null);
            case "SOSSetting": {
                String[] n = q.getOrDefault("sosNumbers", "").split(",", -1);
                if (n.length > 3 || n[0].isEmpty()) return err(1002, "first SOS number required");
                for (String x : n) if (!x.isEmpty() && !x.matches("\\+?[0-9]{3,20}")) return err(1002, "bad SOS number " + x);
                d.sos = q.get("sosNumbers");
                return reply(255, "success", null);
            }
            case "trackByTime": {
                // times are whole seconds; raw positions are kept positionDays (0: for ever), the trips longer
                long a = Math.max(millis(q.get("startTime")), s.positionDays == 0 ? 0 : now - s.positionDays * 86400000L), b = millis(q.get("endTime")) + 999;
                return ok(positions(d.imei, now).stream().filter(p -> p.t >= a && p.t <= b).map(this::trackView).collect(Collectors.toList()));
            }
            case "segmentPage": case "segmentByDay": {
                List<Map<String, Object>> l = segments(d.imei, now);
                if (m.equals("segmentByDay")) {
                    String day = LocalDate.parse(q.get("day"), DateTimeFormatter.ofPattern("y-M-d")).toString();
                    l.removeIf(x -> !((String) x.get("startTime")).startsWith(day));
                } else {
                    int size = Integer.parseInt(q.getOrDefault("pageSize", "10")), from = (Integer.parseInt(q.getOrDefault("pageNo", "1")) - 1) * size;
                    l = l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
                }
                return l.isEmpty() ? ok(null) : ok(Collections.singletonMap("segment", l));
            }
            case "getMailageFlagByMonth": {
                String month = YearMonth.parse(q.get("atMonth"), DateTimeFormatter.ofPattern("y-M")).toString();
                TreeSet<String> days = new TreeSet<>();
                for (String imei : q.getOrDefault("imeis", "").split(",")) {
                    Seed.Dev x = device(imei);
                    if (x == null || !owner.equals(x.owner)) return err(3003, "device not on this account");
                    for (Map<String, Object> sg : segments(imei, now)) days.add(((String) sg.get("startTime")).substring(0, 10));
                }
                return ok(days.stream().filter(x -> x.startsWith(month)).map(x -> Collections.singletonMap("atDay", x)).collect(Collectors.toList()));
            }
            case "getGeoSetInfo": {
                String imei = q.getOrDefault("imei", "");
                return ok(s.fences.stream().filter(f -> f.owner.equals(owner) && (imei.isEmpty() || f.alarmImeis.contains(imei)))
                        .map(this::fenceView).collect(Collectors.toList()));
            }
            case "geoSave": {
                String name = q.getOrDefault("geoname", "").trim(), id = q.getOrDefault("geoId", "");
                String[] c = q.get("geom").replaceAll("[() ]", "").split(",");
                double radius = Double.parseDouble(q.get("radius")), lat = Double.parseDouble(c[0]), lng = Double.parseDouble(c[1]);
                if (name.isEmpty() || radius <= 0) return err(1002, "name and radius required");
                Seed.Fence f = fence(id, owner);
                if (!id.isEmpty() && f == null) return err(4001, "fence not found");
                if (f == null) {
                    if (s.fences.stream().filter(x -> x.owner.equals(owner)).count() >= s.maxFences) return err(5020, "fence limit reached");
                    f = new Seed.Fence();
                    f.fenceId = String.valueOf(++seq); f.owner = owner;
                    s.fences.add(f);
                }
                f.fenName = name; f.radius = radius; f.lat = lat; f.lng = lng; f.scale = q.getOrDefault("scale", f.scale);
                f.addr = q.getOrDefault("filterParameters", "");
                f.alarmImeis.clear();
                boolean inactive = false;
                for (String imei : q.getOrDefault("imei", "").split(",")) {
                    Seed.Dev x = device(imei);
                    if (x == null || !owner.equals(x.owner)) continue;
                    f.alarmImeis.add(imei);
                    inactive |= !x.activated || x.expiresInDays < 0;
                }
                return inactive ? err(5019, "fence saved; device inactive or expired") : ok(null);
            }
            case "deleteGeozone": {
                Seed.Fence f = fence(q.getOrDefault("geoId", ""), owner);
                if (f == null) return err(4001, "fence not found");
                s.fences.remove(f);
                return ok(null);
            }
            case "addOrDeleteGeozoneAlarm": {
                Seed.Fence f = fence(q.getOrDefault("geoId", ""), owner);
                if (f == null) return err(4001, "fence not found");
                d = device(q.getOrDefault("imei", ""));
                if (d == null || !owner.equals(d.owner)) return err(3003, "device not on this account");
                if (q.getOrDefault("status", "").isEmpty()) { f.alarmImeis.remove(d.imei); return ok(null); }
                if (!d.activated || d.expiresInDays < 0) return err(5019, "device inactive or expired");
                String imei = d.imei;
                if (!f.alarmImeis.contains(imei) && s.fences.stream().filter(x -> x.alarmImeis.contains(imei)).count() >= s.maxFenceAlarmsPerDevice)
                    return err(5020, "fence alarm limit reached for this device");
                f.alarmImeis.add(imei);
                return ok(null);
            }
            case "getAlarmInfo": {
                String kw = q.getOrDefault("keyword", "");
                int size = Integer.parseInt(q.getOrDefault("pageSize", "10")), from = (Integer.parseInt(q.getOrDefault("pageNo", "1")) - 1) * size;
                List<Map<String, Object>> l = s.alarms.stream().filter(a -> a.time <= now).sorted((a, b) -> Long.compare(b.time, a.time))
                        .filter(a -> { Seed.Dev x = device(a.imei); return x != null && owner.equals(x.owner)
                                && (kw.isEmpty() || a.imei.equals(kw) || x.deviceName.contains(kw)); })
                        .skip(from).limit(size).map(this::alarmView).collect(Collectors.toList());
                return ok(l);
            }
            case "getNodeList":
                return ok(s.nodes.stream().map(n -> nodeView(n, me)).collect(Collectors.toList()));
            default:
                return err(1005, "unknown method " + m);
        }
    }

    // ---- /fictitiousAccount/*: guardians, and the country of the signed-in user

    Object guardians(Seed.User me, String op, Map<String, String> q) {
        if (op.equals("update") && "updateUserCountry".equals(q.get("method"))) {
            if (country(q.getOrDefault("countryId", "")) == null) return err(1002, "unknown country");
            me.countryId = q.get("countryId");
            return ok(null);
        }
        if (op.equals("search")) {
            if (!me.id.equals(q.getOrDefault("parent", me.id))) return err(1004, "no permission");
            return ok(guardianList(me));
        }
        if (!me.parentId.isEmpty()) return err(1004, "no permission");
        switch (op) {
            case "insert": {
                String acc = q.getOrDefault("account", "").trim(), phone = q.getOrDefault("phone", "").trim();
                if (acc.isEmpty() || q.getOrDefault("password", "").isEmpty()) return err(1002, "account and password required");
                if (find(acc) != null || (!phone.isEmpty() && find(phone) != null)) return err(-2, "account already exists");
                Seed.User g = new Seed.User();
                g.id = nextUserId(); g.account = g.email = acc; g.phone = phone; g.name = q.getOrDefault("name", "");
                g.password = q.get("password"); g.parentId = me.id; g.type = me.type; g.countryId = me.countryId;
                g.nodeId = me.nodeId; g.currentNodeId = me.currentNodeId;
                s.users.add(g);
                return ok(null);
            }
            case "update": {
                Seed.User g = user(q.getOrDefault("id", ""));
                if (g == null || !me.id.equals(g.parentId)) return err(2002, "account not found");
                g.phone = q.getOrDefault("phone", g.phone); g.name = q.getOrDefault("name", g.name);
                if (!q.getOrDefault("password", "").isEmpty()) g.password = q.get("password");
                return ok(guardianList(me));
            }
            case "delete": {
                List<Seed.User> gs = new ArrayList<>();
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    Seed.User g = user(id.trim());
                    if (g == null || !me.id.equals(g.parentId)) return err(2002, "account not found");
                    gs.add(g);
                }
                s.users.removeAll(gs);
                return ok(guardianList(me));
            }
            default:
                return new Raw(404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    List<Map<String, Object>> guardianList(Seed.User me) {
        return s.users.stream().filter(u -> me.id.equals(u.parentId))
                .map(u -> map("id", u.id, "account", u.account, "name", u.name, "phone", u.phone)).collect(Collectors.toList());
    }

    // ---- direct routes on API_HOST

    Object token(Seed.User me, String keys) throws Exception {
        Map<String, String> tokens = new LinkedHashMap<>();
        for (String imei : keys.split(",")) {
            Seed.Dev d = device(imei);
            if (d == null || !owner(me).equals(d.owner)) return err(3003, "device not on this account");
            String policy = b64(gson.toJson(map("scope", s.qiniu.get("bucket"), "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes(UTF_8));
            tokens.put(imei, s.qiniu.get("ak") + ":" + sign(policy) + ":" + policy);
        }
        Map<String, Object> r = ok(null);
        r.put("token", gson.toJson(tokens));
        return r;
    }

    String sign(String policy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(s.qiniu.get("sk").getBytes(UTF_8), "HmacSHA1"));
        return b64(mac.doFinal(policy.getBytes(UTF_8)));
    }

    // ---- Qiniu's hosts, as its SDK calls them

    /** AutoZone's query (/v2/query?ak=&bucket=): the upload hosts of the seed's bucket, the stand-in over plain http. */
    Object zone(Req ex, Map<String, String> q) {
        if (!s.qiniu.get("ak").equals(q.get("ak")) || !s.qiniu.get("bucket").equals(q.get("bucket"))) return qiniu(ex, 404, map("error", "no such bucket"));
        Map<String, Object> hosts = map("main", Collections.singletonList(s.qiniu.get("upHost")));
        return qiniu(ex, 200, map("ttl", 86400, "up", map("acc", hosts, "src", hosts, "old_acc", hosts, "old_src", hosts)));
    }

    /** The form upload (multipart token, key, crc32, file): the token must be one this server signs, for the bucket, in date. */
    Object upload(Req ex) throws Exception {
        Map<String, byte[]> parts = new HashMap<>();
        String ct = ex.header("Content-Type"), body = "\r\n" + new String(ex.body, ISO_8859_1);
        for (String part : body.split(Pattern.quote("\r\n--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (m.find()) parts.put(m.group(1), part.substring(h + 4).getBytes(ISO_8859_1));
        }
        String[] t = new String(parts.getOrDefault("token", new byte[0]), UTF_8).split(":");
        byte[] file = parts.get("file");
        if (t.length != 3 || !t[0].equals(s.qiniu.get("ak")) || !t[1].equals(sign(t[2]))) return qiniu(ex, 401, map("error", "bad token"));
        // Of the put policy only scope and deadline are read here, so fields such as returnBody
        // are ignored. Qiniu honours returnBody in its reply, whereas this stub always answers
        // with just hash and key.
        Map<?, ?> policy = gson.fromJson(new String(Base64.getUrlDecoder().decode(t[2]), UTF_8), Map.class);
        // Only a scope that equals the bucket exactly passes here. Qiniu also accepts a
        // "bucket:key" scope, which limits the token to that one key.
        if (!s.qiniu.get("bucket").equals(policy.get("scope")) || ((Number) policy.get("deadline")).longValue() < System.currentTimeMillis() / 1000)
            return qiniu(ex, 401, map("error", "token out of scope or expired"));
        // A missing key is refused with 400 in this stub. Qiniu's form upload treats key as
        // optional.
        if (file == null || !parts.containsKey("key")) return qiniu(ex, 400, map("error", "file or key missing"));
        CRC32 crc = new CRC32();
        crc.update(file);
        if (parts.containsKey("crc32") && !new String(parts.get("crc32"), UTF_8).equals(String.valueOf(crc.getValue())))
            return qiniu(ex, 406, map("error", "crc32 not match"));
        String key = new String(parts.get("key"), UTF_8);
        uploads.put(key, file);
        return qiniu(ex, 200, map("hash", qetag(file), "key", key));
    }

    /** A Qiniu reply: JSON, with the request id its SDK looks for. */
    Raw qiniu(Req ex, int status, Map<String, Object> json) {
        ex.out.add("X-Reqid: " + Long.toHexString(rnd.nextLong()));
        return new Raw(status, "application/json", gson.toJson(json).getBytes(UTF_8));
    }

    Object countries(String kw) {
        String k = kw.trim().toLowerCase(Locale.ROOT);
        return ok(s.countries.stream().filter(c -> c.nameEn.toLowerCase(Locale.ROOT).contains(k) || c.areaCode.contains(k))
                .sorted(Comparator.comparing(c -> c.nameEn)).collect(Collectors.toList()));
    }

    Object version(Map<String, String> q) {
        Map<String, String> v = s.appVersion;
        if (v == null || !v.get("appName").equals(q.get("appName")) || !v.get("plat").equals(q.get("plat")))
            return err(1003, "already the latest version");
        return ok(v);
    }

    Object insPage(Map<String, String> q) {
        Seed.User u = user(q.getOrDefault("loginUserId", ""));
        Seed.Dev d = device(q.getOrDefault("imei", ""));
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Commands</title></head><body>");
        if (u == null || d == null || !owner(u).equals(d.owner)) {
            h.append("<p>Device not found.</p>");
        } else {
            String cmd = q.get("cmd");
            if ("sendInstruction".equals(q.get("method")) && cmd != null && s.commands.contains(cmd))
                d.commandLog.add(LocalDateTime.now().format(TS) + " " + cmd);
            h.append("<h3>").append(esc(d.deviceName)).append(" (").append(d.imei).append(")</h3><ul>");
            for (String c : s.commands)
                h.append("<li><a href=\"insPage?ver=2&amp;method=sendInstruction&amp;imei=").append(d.imei).append("&amp;loginUserId=")
                        .append(u.id).append("&amp;cmd=").append(esc(enc(c))).append("\">").append(esc(c)).append("</a></li>");
            h.append("</ul><h4>Sent</h4><ul>");
            for (int i = d.commandLog.size() - 1; i >= 0; i--) h.append("<li>").append(esc(d.commandLog.get(i))).append("</li>");
            h.append("</ul>");
        }
        return new Raw(200, "text/html;charset=UTF-8", h.append("</body></html>").toString().getBytes(UTF_8));
    }

    // ---- proxied hosts: language packs and device icons

    Object langLookup(String host, String language) throws Exception {
        Seed.Lang l = s.languages == null ? null : s.languages.get(language);
        if (l == null) return err(2005, "no language pack " + language);
        Map<String, Object> r = ok("http://" + (host == null ? "127.0.0.1:" + port() : host) + "/language/" + l.file);
        r.put("hash", qetag(langXml(l)));
        return r;
    }

    Object langFile(Req ex, String file) {
        Seed.Lang l = s.languages == null ? null : s.languages.values().stream().filter(x -> x.file.equals(file)).findFirst().orElse(null);
        if (l == null) return new Raw(404, "text/plain", "not found".getBytes(UTF_8));
        byte[] b = langXml(l);
        String range = ex.header("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from < b.length) {
                ex.out.add("Content-Range: bytes " + from + "-" + (b.length - 1) + "/" + b.length);
                return new Raw(206, "text/xml;charset=UTF-8", Arrays.copyOfRange(b, from, b.length));
            }
        }
        return new Raw(200, "text/xml;charset=UTF-8", b);
    }

    static byte[] langXml(Seed.Lang l) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        l.strings.forEach((k, v) -> x.append("    <string name=\"").append(esc(k)).append("\">").append(esc(v)).append("</string>\n"));
        return x.append("</resources>\n").toString().getBytes(UTF_8);
    }

    /** Qiniu qetag: urlsafe base64 of 0x16 + sha1 (up to 4 MiB), else 0x96 + sha1 of the 4 MiB blocks' sha1s. */
    static String qetag(byte[] b) throws Exception {
        int blk = 4 << 20;
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (b.length <= blk) {
            o.write(0x16); o.write(sha.digest(b));
        } else {
            for (int i = 0; i < b.length; i += blk) sha.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(b, i, Math.min(b.length, i + blk))));
            o.write(0x96); o.write(sha.digest());
        }
        return b64(o.toByteArray());
    }

    /** A 32x32 PNG: a filled circle whose colour comes from the icon key. */
    static byte[] png(String key) throws IOException {
        int n = 32, rgb = 0x3060C0 ^ (key.hashCode() & 0x7F7F7F);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < n; y++) {
                z.write(0);
                for (int x = 0; x < n; x++) {
                    boolean in = (x - 15.5) * (x - 15.5) + (y - 15.5) * (y - 15.5) <= 256;
                    z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); z.write(in ? 255 : 0);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).write(new byte[]{0, 0, 0, (byte) n, 0, 0, 0, (byte) n, 8, 6, 0, 0, 0});
        for (Object[] c : new Object[][]{{"IHDR", ihdr.toByteArray()}, {"IDAT", raw.toByteArray()}, {"IEND", new byte[0]}}) {
            byte[] t = ((String) c[0]).getBytes(UTF_8), d = (byte[]) c[1];
            CRC32 crc = new CRC32();
            crc.update(t); crc.update(d);
            o.writeInt(d.length); o.write(t); o.write(d); o.writeInt((int) crc.getValue());
        }
        return out.toByteArray();
    }

    // ---- views

    Map<String, Object> userInfo(Seed.User u, String sid) {
        Seed.User p = u.parentId.isEmpty() ? null : user(u.parentId);
        Seed.Country c = country(u.countryId);
        Seed.Node n = node(u.currentNodeId);
        return map("id", u.id, "account", u.account, "name", u.name, "type", u.type, "loginToken", sid, "nodeId", u.nodeId,
                "currentNodeId", u.currentNodeId, "nodeUrl", n == null ? "" : n.url, "fAccount", p == null ? "" : p.account,
                "timeZones", u.timeZones, "email", u.email, "phone", u.phone, "companyName", u.companyName, "countryId", u.countryId,
                "countryName", c == null ? "" : c.nameEn + " | " + c.areaCode, "language", u.language, "permission", "1",
                "parentCountryId", p == null ? "" : p.countryId, "isExperience", u.isExperience,
                "countryConfirm", u.countryId.isEmpty() ? "0" : "1", "parentFlag", p == null ? "0" : "1");
    }

    Map<String, Object> devView(Seed.Dev d) {
        long now = System.currentTimeMillis();
        List<Seed.Pos> ps = positions(d.imei, now);
        Seed.Pos p = ps.isEmpty() ? null : ps.get(ps.size() - 1);
        boolean expired = d.expiresInDays < 0;
        String status = !d.online || !d.activated ? "0" : p != null && now - p.t < 300000 && p.speed > 0 ? "2" : "1";
        return map("imei", d.imei, "deviceName", d.deviceName, "driverPhone", d.driverPhone, "installImage", d.installImage,
                "icon", d.icon, "vehicleIcon", d.vehicleIcon, "electQuantity", d.battery, "elecQuantity", d.battery.isEmpty() ? "" : d.battery + "%",
                "status", status, "lat", p == null ? "" : f6(p.lat), "lng", p == null ? "" : f6(p.lng), "posType", p == null ? "" : p.posType,
                "gpsTime", p == null ? "" : ts(p.t), "gpsSpeed", p == null ? "0" : String.valueOf(Math.round(p.speed)),
                "activationFlag", d.activated ? "1" : "0", "expirationStatus", expired ? "1" : "0", "expirationStr", !expired,
                "expiration", LocalDate.ofInstant(Instant.ofEpochMilli(started), ZONE).plusDays(d.expiresInDays).toString());
    }

    Map<String, Object> trackView(Seed.Pos p) {
        return map("lat", p.lat, "lng", p.lng, "gpsTime", ts(p.t), "gpsSpeed", Math.round(p.speed * 10) / 10.0, "direction", p.dir, "posType", p.posType);
    }

    Map<String, Object> fenceView(Seed.Fence f) {
        return map("fenceId", f.fenceId, "fenName", f.fenName, "type", "circle", "scale", f.scale, "mapType", "google", "createType", "1",
                "addr", f.addr, "radius", f.radius, "points", Collections.singletonList(map("lat", f.lat, "lng", f.lng)),
                "configureList", f.alarmImeis.stream().map(i -> Collections.singletonMap("imei", i)).collect(Collectors.toList()));
    }

    Map<String, Object> alarmView(Seed.Alarm a) {
        String name = (s.alarmNames == null ? a.status : s.alarmNames.getOrDefault(a.status, a.status)) + (a.name.isEmpty() ? "" : " " + a.name);
        return map("id", a.id, "imei", a.imei, "devName", device(a.imei).deviceName, "alarmType", a.alarmType, "status", a.status,
                "statusName", name, "typeName", name, "pushTime", ts(a.time), "lat", f6(a.lat), "lng", f6(a.lng), "addr", "");
    }

    Map<String, Object> nodeView(Seed.Node n, Seed.User me) {
        return map("id", Integer.parseInt(n.nodeId), "nodeId", n.nodeId, "nodeCode", n.nodeCode, "nodeName", n.nodeName, "nodeDesc", n.nodeDesc,
                "passUrl", n.url, "nodeUrl", n.url, "nodeUrlOuter", n.url, "enabledFlag", 1, "currentNode", n.nodeId.equals(me.currentNodeId) ? 1 : 0);
    }

    // ---- positions and trips

    List<Seed.Pos> positions(String imei, long now) {
        List<Seed.Pos> l = new ArrayList<>();
        for (Seed.Trip t : s.trips) if (t.imei.equals(imei)) for (Seed.Pos p : t.pts) if (p.t <= now) l.add(p);
        Seed.Dev d = device(imei);
        if (d != null && d.parked != null) l.add(d.parked);
        l.sort(Comparator.comparingLong(p -> p.t));
        return l;
    }

    /** The trips of a device as far as they have run by now, newest first. */
    List<Map<String, Object>> segments(String imei, long now) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Seed.Trip t : s.trips) {
            if (!t.imei.equals(imei)) continue;
            List<Seed.Pos> p = t.pts.stream().filter(x -> x.t <= now).collect(Collectors.toList());
            if (p.size() < 2) continue;
            double dist = 0;
            for (int i = 1; i < p.size(); i++) dist += dist(p.get(i - 1).lat, p.get(i - 1).lng, p.get(i).lat, p.get(i).lng);
            Seed.Pos a = p.get(0), b = p.get(p.size() - 1);
            long secs = (b.t - a.t) / 1000;
            l.add(map("imei", imei, "startTime", ts(a.t), "endTime", ts(b.t), "startLat", f6(a.lat), "startLng", f6(a.lng),
                    "endLat", f6(b.lat), "endLng", f6(b.lng), "distance", Math.round(dist), "avgSpeed", Math.round(dist / secs * 36) / 10.0,
                    "runTimeSecond", secs, "startAddr", t.fromAddr, "endAddr", t.toAddr));
        }
        l.sort((x, y) -> ((String) y.get("startTime")).compareTo((String) x.get("startTime")));
        return l;
    }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static int bearing(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, y = Math.sin((lng2 - lng1) * r) * Math.cos(lat2 * r),
                x = Math.cos(lat1 * r) * Math.sin(lat2 * r) - Math.sin(lat1 * r) * Math.cos(lat2 * r) * Math.cos((lng2 - lng1) * r);
        return (int) Math.round((Math.atan2(y, x) / r + 360) % 360);
    }

    // ---- lookups and helpers

    Seed.User user(String id) { return s.users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null); }

    Seed.User find(String key) {
        return s.users.stream().filter(u -> u.account.equalsIgnoreCase(key) || (!u.phone.isEmpty() && u.phone.equals(key))
                || (!u.email.isEmpty() && u.email.equalsIgnoreCase(key))).findFirst().orElse(null);
    }

    String owner(Seed.User u) { return u.parentId.isEmpty() ? u.id : u.parentId; }

    String nextUserId() { return String.valueOf(s.users.stream().mapToLong(u -> Long.parseLong(u.id)).max().orElse(1000) + 1); }

    Seed.Dev device(String imei) { return s.devices.stream().filter(d -> d.imei.equals(imei)).findFirst().orElse(null); }

    Seed.Node node(String id) { return s.nodes.stream().filter(n -> n.nodeId.equals(id)).findFirst().orElse(null); }

    Seed.Fence fence(String id, String owner) {
        return s.fences.stream().filter(f -> f.fenceId.equals(id) && f.owner.equals(owner)).findFirst().orElse(null);
    }

    Seed.Country country(String id) { return s.countries.stream().filter(c -> c.countryId.equals(id)).findFirst().orElse(null); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> m = map("code", code, "msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data) { return reply(0, "success", data); }

    static Map<String, Object> err(int code, String msg) { return reply(code, msg, null); }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null) for (String p : s.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
        }
        return m;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static String enc(String s) { return java.net.URLEncoder.encode(s, UTF_8); }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }

    static String ts(long t) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZONE).format(TS); }

    static long millis(String ts) { return LocalDateTime.parse(ts, TS).atZone(ZONE).toInstant().toEpochMilli(); }

    static String f6(double v) { return String.format(Locale.ROOT, "%.6f", v); }
}
