// Stands in for the app's remote backend: the hosts videos.example, api.videos.example and
// api.videofeed.example (remote config, install report, promo / more-apps lists, the paged video
// feeds, and the thumbnails and video files the feeds point at), on 127.0.0.1 ports 80 and 443.
package hoststubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server for every remote address the app calls. {@link #start()} starts it once per JVM
 * (guarded by the System property {@value #STARTED}, since Robolectric may load this class more
 * than once). What it records lives in System properties, readable from any class loader through
 * {@link #installs()} / {@link #requests()}, or over HTTP at /installs and /requests.
 *
 * Data files, in the folder of System property hoststubs.dir, else that of jdk.net.hosts.file,
 * else ./stubs: config.json, catalogue.json, apps.json. The keystore for https is the PKCS12 file
 * in System property hoststubs.keystore (password changeit).
 */
public final class VideoServer {
    public static final String STARTED = "hoststubs.server";
    public static final String INSTALLS = "hoststubs.installs";
    public static final String REQUESTS = "hoststubs.requests";
    public static final String MAIN = "videos.example", API = "api.videos.example", FEED = "api.videofeed.example";
    public static final int PAGE_SIZE = 10;

    private static final Pattern RANDOM = Pattern.compile("/api/status/by/random/video/(\\d+)/[^/]+/no/?");
    private static final Pattern ALL = Pattern.compile("/api/status/all/(\\d+)/downloads/0/[^/]+/no/?");

    private static HttpServer http;
    private static HttpsServer https;
    private static JsonObject config;
    private static JsonArray videos, apps;
    private static final Set<String> files = new HashSet<>();

    private VideoServer() {
    }

    /** Starts the server unless this JVM already has one; safe to call from every test. */
    public static void start() {
        Properties p = System.getProperties();
        synchronized (p) {
            if (p.getProperty(STARTED) != null) {
                return;
            }
            try {
                load(dataDir());
                http = HttpServer.create();
                bind(http, 80);
                String ks = System.getProperty("hoststubs.keystore");
                if (ks != null && new File(ks).isFile()) {
                    https = HttpsServer.create();
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
                    bind(https, 443);
                } else {
                    System.err.println("hoststubs.VideoServer: no keystore in hoststubs.keystore, https not served");
                }
            } catch (Exception e) {
                throw new IllegalStateException("hoststubs.VideoServer could not start", e);
            }
            p.setProperty(STARTED, "http://" + MAIN + "/");
        }
    }

    /** Package names posted to appinstall.php, in order. */
    public static List<String> installs() {
        return recorded(INSTALLS);
    }

    /** Every request seen, as "METHOD host /path?query", in order. */
    public static List<String> requests() {
        return recorded(REQUESTS);
    }

    /** Forgets what was recorded so far. */
    public static void reset() {
        synchronized (System.getProperties()) {
            System.clearProperty(INSTALLS);
            System.clearProperty(REQUESTS);
        }
    }

    private static void bind(HttpServer server, int port) throws Exception {
        try {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            System.err.println("hoststubs.VideoServer: port " + port + " in use (" + e.getMessage() + "), not served here");
            return;
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "hoststubs-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", VideoServer::handle);
        // Threads inherit daemon status: started from a daemon thread, the server never keeps the JVM alive.
        Thread t = new Thread(server::start, "hoststubs-start");
        t.setDaemon(true);
        t.start();
        t.join();
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // The JVM's first TLS provider: under Robolectric that is Conscrypt, which leaves the JDK's
        // own (SunJSSE) unable to start a handshake.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine(); // sets the provider up now, while the JVM's providers are as they are
        return ctx;
    }

    private static File dataDir() {
        String dir = System.getProperty("hoststubs.dir");
        if (dir != null) return new File(dir);
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null && new File(hosts).getAbsoluteFile().getParentFile() != null) {
            return new File(hosts).getAbsoluteFile().getParentFile();
        }
        return new File("stubs");
    }

    private static void load(File dir) throws IOException {
        config = read(new File(dir, "config.json")).getAsJsonObject();
        config.remove("_about");
        videos = read(new File(dir, "catalogue.json")).getAsJsonObject().getAsJsonArray("videos");
        apps = read(new File(dir, "apps.json")).getAsJsonObject().getAsJsonArray("apps");
        files.clear();
        for (JsonElement e : videos) {
            JsonObject v = e.getAsJsonObject();
            for (String k : new String[]{"original", "thumbnail_original", "userimage"}) files.add(v.get(k).getAsString());
        }
        for (JsonElement e : apps) files.add(e.getAsJsonObject().get("icon").getAsString());
    }

    private static JsonElement read(File f) throws IOException {
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> params = new HashMap<>();
            form(query, params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            record(REQUESTS, ex.getRequestMethod() + " " + host + " " + path + (query == null ? "" : "?" + query));
            route(ex, host, path, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String host, String path, Map<String, String> params) throws IOException {
        boolean main = host.equals(MAIN);
        Matcher m;
        if (main && path.equals("/config.json")) {
            json(ex, 200, config);
        } else if (main && path.equals("/appinstall.php")) {
            String pkg = params.get("packagename");
            if (pkg == null || pkg.isEmpty()) {
                send(ex, 400, "text/plain", "packagename missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            record(INSTALLS, pkg);
            JsonObject o = new JsonObject();
            o.addProperty("success", 1);
            o.addProperty("packagename", pkg);
            o.addProperty("installs", Collections.frequency(installs(), pkg));
            json(ex, 200, o);
        } else if (main && (path.equals("/promo.php") || path.equals("/moreapps.php"))) {
            String asking = params.get("package");
            if (asking == null || asking.isEmpty()) {
                send(ex, 400, "text/plain", "package missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean promo = path.equals("/promo.php");
            JsonArray out = new JsonArray();
            for (JsonElement e : apps) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("package").getAsString().equals(asking) || (promo && !a.get("promo").getAsBoolean())) continue;
                JsonObject row = new JsonObject();
                row.add(promo ? "tname" : "appsname", a.get("name"));
                row.add(promo ? "tpackage" : "appspackage", a.get("package"));
                row.add(promo ? "tiocn" : "appsicon", a.get("icon"));
                out.add(row);
            }
            json(ex, 200, out);
        } else if ((main || host.equals(FEED)) && (m = RANDOM.matcher(path)).matches()
                || host.equals(API) && (m = ALL.matcher(path)).matches()) {
            json(ex, 200, page(m.group(1)));
        } else if (files.contains("http://" + host + path)) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            int h = name.hashCode() & 0x7fffffff;
            if (name.endsWith(".png")) {
                send(ex, 200, "image/png", png(64, 64, h & 0xffffff));
            } else {
                send(ex, 200, "video/mp4", sampleVideo(6000 + h % 25 * 1000, 720, 1280, 64 * 1024 + h % 64 * 1024));
            }
        } else {
            send(ex, 404, "text/plain", ("no " + host + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonArray page(String number) {
        JsonArray out = new JsonArray();
        long from;
        try {
            from = Math.multiplyExact(Long.parseLong(number), PAGE_SIZE);
        } catch (ArithmeticException | NumberFormatException e) {
            return out; // past any end
        }
        for (long i = from; i < Math.min(from + PAGE_SIZE, videos.size()); i++) out.add(videos.get((int) i));
        return out;
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void record(String key, String value) {
        synchronized (System.getProperties()) {
            String old = System.getProperty(key);
            System.setProperty(key, old == null || old.isEmpty() ? value : old + "\n" + value);
        }
    }

    private static List<String> recorded(String key) {
        String all = System.getProperty(key);
        return all == null || all.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(all.split("\n")));
    }

    /**
     * The bytes of a small MP4 file: ftyp, a moov with mvhd (duration) and one tkhd (width,
     * height), and an mdat of filler up to {@code size}. Players cannot decode it, but its header
     * carries duration and size as a real file's does (MediaStoreProvider reads them).
     */
    public static byte[] sampleVideo(long durationMs, int width, int height, int size) {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        ByteBuffer mvhd = ByteBuffer.allocate(100);
        mvhd.putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs).putInt(0x10000).putShort((short) 0x100);
        mvhd.position(mvhd.position() + 10);
        for (int v : matrix) mvhd.putInt(v);
        mvhd.position(mvhd.position() + 24);
        mvhd.putInt(2);
        ByteBuffer tkhd = ByteBuffer.allocate(84);
        tkhd.putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt((int) durationMs);
        tkhd.position(tkhd.position() + 16);
        for (int v : matrix) tkhd.putInt(v);
        tkhd.putInt(width << 16).putInt(height << 16);
        byte[] ftyp = box("ftyp", "isom\0\0\2\0isommp41".getBytes(StandardCharsets.US_ASCII));
        byte[] moov = box("moov", concat(box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array()))));
        byte[] fill = new byte[Math.max(0, size - ftyp.length - moov.length - 8)];
        for (int i = 0; i < fill.length; i++) fill[i] = (byte) (i * 31 + (i >> 8));
        return concat(ftyp, moov, box("mdat", fill));
    }

    /** A PNG of one colour (0xRRGGBB). */
    public static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2);
        return concat(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'},
                chunk("IHDR", ihdr.array()), chunk("IDAT", z.toByteArray()), chunk("IEND", new byte[0]));
    }

    private static byte[] chunk(String type, byte[] data) {
        byte[] td = concat(type.getBytes(StandardCharsets.US_ASCII), data);
        CRC32 crc = new CRC32();
        crc.update(td);
        return concat(ByteBuffer.allocate(4).putInt(data.length).array(), td, ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static byte[] box(String type, byte[] payload) {
        return concat(ByteBuffer.allocate(4).putInt(payload.length + 8).array(), type.getBytes(StandardCharsets.US_ASCII), payload);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : parts) out.write(b, 0, b.length);
        return out.toByteArray();
    }
}
