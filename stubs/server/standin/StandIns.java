// Stand-in servers: one loopback HTTP proxy endpoint that routes each absolute-URI request by host to an in-memory backend.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

public final class StandIns {
    /** Answers one request: a JsonElement is sent as JSON, a String as HTML, a Reply as it is, null means not found. */
    interface Backend {
        Object handle(Req r) throws Exception;
    }

    static final Gson G = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final Object LOCK = new Object();
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, Backend> HOSTS = new HashMap<>();
    private static final AtomicInteger UPLOADS = new AtomicInteger();
    private static JsonObject seed;
    private static HttpServer server;
    static Sso sso;
    static Rcp rcp;
    static Dms dms;
    static Ebs ebs;

    private StandIns() {
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            JsonObject sd = seed();
            sso = new Sso(sd.getAsJsonObject("sso"));
            dms = new Dms(sd.getAsJsonObject("dms"));
            ebs = new Ebs(sd.getAsJsonObject("ebs"));
            rcp = new Rcp(sd.getAsJsonObject("rcp"));
            School school = new School(sd.getAsJsonObject("school"));
            Im im = new Im();
            route(sso, "sso.example", "192.168.2.57:7700", "203.0.113.57:7700");
            route(school, "datacenter.example", "school.example");
            route(rcp, "rcp.example", "rcp.dev.example", "192.168.2.57:9801", "203.0.113.57:9801");
            route(dms, "dms.example");
            route(ebs, "ebs.example");
            route(im, "srvi.example", "srvd.example", "192.168.2.57:9903", "203.0.113.57:9903");
            route(StandIns::fs, "fs.example");
            for (Map.Entry<String, JsonElement> f : sd.getAsJsonObject("files").entrySet()) {
                String v = f.getValue().getAsString();
                FILES.put(f.getKey(), v.startsWith("#") ? png(v) : v.getBytes(StandardCharsets.UTF_8));
            }
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", StandIns::serve);
            s.setExecutor(Executors.newCachedThreadPool(run -> {
                Thread t = new Thread(run, "stand-in-http");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            ImServer.start(Integer.getInteger("im.port", 17700));
            for (JsonElement g : sd.getAsJsonObject("rcp").getAsJsonArray("groups"))
                rcp.group(s(g.getAsJsonObject(), "name"), g.getAsJsonObject().getAsJsonArray("users").deepCopy());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + s.getAddress().getPort());
            System.setProperty("http.nonProxyHosts", "");
        } catch (Exception e) {
            throw new IllegalStateException("stand-ins failed to start", e);
        }
    }

    public static synchronized JsonObject seed() {
        if (seed == null) {
            try {
                seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read stubs/server/seed.json", e);
            }
        }
        return seed;
    }

    public static String uidForToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    private static void route(Backend b, String... hosts) {
        for (String h : hosts) HOSTS.put(h, b);
    }

    private static void serve(HttpExchange ex) {
        try {
            URI u = ex.getRequestURI();
            String host = u.getHost() != null ? u.getHost() + (u.getPort() > 0 ? ":" + u.getPort() : "") : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase().replaceFirst(":80$", "");
            String path = (u.getPath() == null ? "" : u.getPath()).replaceAll("/+", "/").replaceFirst("^/", "");
            Req r = new Req(host, path, ex.getRequestMethod());
            r.form(u.getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct;
            if (ct.startsWith("multipart/form-data")) r.multipart(body, ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else if (ct.startsWith("application/x-www-form-urlencoded")) r.form(new String(body, StandardCharsets.UTF_8));
            else r.body = body;
            Backend b = HOSTS.get(host);
            Object out;
            synchronized (LOCK) {
                out = b == null ? null : b.handle(r);
            }
            if (out == null && FILES.containsKey(host + "/" + path)) out = new Reply(200, type(path), FILES.get(host + "/" + path));
            Reply rep = out == null ? new Reply(404, "text/plain", ("no " + host + "/" + path).getBytes(StandardCharsets.UTF_8))
                    : out instanceof Reply ? (Reply) out
                    : out instanceof String ? new Reply(200, "text/html;charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8))
                    : new Reply(200, "application/json;charset=utf-8", G.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
            r.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.getResponseHeaders().set("Content-Type", rep.type);
            ex.sendResponseHeaders(rep.status, rep.body.length == 0 ? -1 : rep.body.length);
            ex.getResponseBody().write(rep.body);
        } catch (Throwable t) {
            try {
                byte[] b = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (Exception ignored) {
                // the client has gone away
            }
        } finally {
            ex.close();
        }
    }

    /** fs / SRV-U: uploads that later GETs of the returned URL give back. */
    private static Object fs(Req r) {
        if (!r.path.equals("Fsrv/srv/api/uload")) return null;
        if (r.uid() == null) return err(301, "登录已过期");
        if (r.files.isEmpty()) return err(1, "没有上传文件");
        String k = r.files.keySet().iterator().next();
        return ok(store("fs.example", "Fsrv/f", r.names.get(k), r.files.get(k)));
    }

    /** Keeps an upload under host/dir and gives its URL. */
    static String store(String host, String dir, String name, byte[] data) {
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase()
                : data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "png"
                : data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "jpg" : "bin";
        String path = dir + "/" + UPLOADS.incrementAndGet() + "." + ext;
        FILES.put(host + "/" + path, data);
        return "http://" + host + "/" + path;
    }

    private static String type(String path) {
        String e = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (e) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "3gp": return "video/3gpp";
            case "apk": return "application/vnd.android.package-archive";
            case "txt": return "text/plain;charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static byte[] png(String color) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- one request, one reply ----

    static final class Req {
        final String host, path, method;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> names = new HashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Req(String host, String path, String method) {
            this.host = host;
            this.path = path;
            this.method = method;
        }

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int n(String k) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        Integer uid() {
            String u = uidForToken(p.get("token"));
            return u == null ? null : Integer.valueOf(u);
        }

        void form(String raw) {
            if (raw == null) return;
            for (String kv : raw.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        void multipart(byte[] b, String boundary) {
            byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile("name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
            for (int i = indexOf(b, d, 0); i >= 0; ) {
                int s = i + d.length;
                if (s + 1 >= b.length || b[s] == '-' && b[s + 1] == '-') break;
                int he = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s);
                int next = indexOf(b, d, he + 4);
                if (he < 0 || next < 0) break;
                String head = new String(b, s, he - s, StandardCharsets.UTF_8);
                byte[] val = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
                Matcher n = name.matcher(head), f = file.matcher(head);
                String key = n.find() ? n.group(1) : "";
                if (f.find()) {
                    files.put(key, val);
                    names.put(key, f.group(1));
                } else p.put(key, new String(val, StandardCharsets.UTF_8));
                i = next;
            }
        }

        private static int indexOf(byte[] b, byte[] d, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= b.length - d.length; i++) {
                for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // ---- helpers shared by the backends ----

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject ok(Object data) {
        return o("code", 0, "msg", "", "data", data);
    }

    static JsonObject err(int code, String msg) {
        return o("code", code, "msg", msg, "dmsg", msg, "data", null);
    }

    /** {code,msg,data[],pa} for page pn (from 1) of size ps. */
    static JsonObject paged(JsonArray all, int pn, int ps) {
        JsonObject r = ok(slice(all, pn, ps));
        r.add("pa", o("pn", pn, "ps", ps, "total", all.size()));
        return r;
    }

    static JsonArray slice(JsonArray all, int pn, int ps) {
        pn = Math.max(pn, 1);
        ps = ps <= 0 ? all.size() : ps;
        return arr(all(all).skip((long) (pn - 1) * ps).limit(ps));
    }

    static JsonObject ret(String code, String msg, Object data) {
        return o("retCode", code, "retMessage", msg, "retData", data);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Stream<JsonObject> all(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    static Stream<JsonObject> where(JsonArray a, Predicate<JsonObject> f) {
        return all(a).filter(f);
    }

    static Stream<Integer> ints(JsonArray a) {
        return a.asList().stream().map(JsonElement::getAsInt);
    }

    static JsonObject find(JsonArray a, String k, Object v) {
        return all(a).filter(x -> s(x, k).equals(String.valueOf(v))).findFirst().orElse(null);
    }

    static JsonArray arr(Stream<? extends JsonElement> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    static boolean has(JsonArray a, Object v) {
        for (JsonElement e : a) if (e.getAsString().equals(String.valueOf(v))) return true;
        return false;
    }

    static int nextId(JsonArray a, String k) {
        return all(a).mapToInt(x -> n(x, k)).max().orElse(0) + 1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String sha(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
