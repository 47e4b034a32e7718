/*
 * Stand-in for the app's own server, which can't be had. It answers every URL the app names, on
 * 127.0.0.1:80 (http) and 127.0.0.1:443 (https), from the data in stubs/backend/data.json (system
 * property backend.data). The app's fixed *.example hosts reach it through the JVM option
 * -Djdk.net.hosts.file=stubs/hosts, and its https through -Djavax.net.ssl.trustStore=<keystore>.
 *
 * The keystore (system property backend.keystore, default target/backend.p12, password changeit)
 * is made at build time by:
 *   keytool -genkeypair -keystore target/backend.p12 -storetype PKCS12 -storepass changeit
 *     -keypass changeit -alias backend -keyalg RSA -dname CN=backend -validity 3650
 *     -ext SAN=dns:accounts.example,dns:accounts.vendor.example,dns:api.example,dns:api.shop.example,dns:api.voucherhub.example,dns:api.wallet-service.example,dns:play.google.com
 * and the same file is the client's trust store:
 *   -Djavax.net.ssl.trustStore=target/backend.p12 -Djavax.net.ssl.trustStorePassword=changeit
 *
 * Run alone: java -cp <classes> backend.Backend   (from the project root)
 * In tests: Backend.start(); ... Backend.requests() ...; Backend.reset(); Backend.stop().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    private static Backend instance;

    private final List<Req> recorded = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;
    private Api api;

    /** One request as the backend received it. */
    public static final class Req {
        public String method;
        public String scheme;
        public String host;
        /** The path without the query string. */
        public String path;
        /** The raw query string, or "". */
        public String query = "";
        /** Header names in lower case; the first value of each. */
        public final Map<String, String> headers = new TreeMap<>();
        /** Query, form and multipart text fields; the last value wins. */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** Every query, form and multipart text field in order, repeats kept. */
        public final List<String[]> paramList = new ArrayList<>();
        /** Multipart file parts by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The body as text (multipart bodies are left out). */
        public String body = "";

        /** Path and query, e.g. "/user/like/check-like/" or "/search/?task=list-top&id=1". */
        public String uri() {
            return query.isEmpty() ? path : path + "?" + query;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** X-AMB-SID, the session id the app sends once signed in. */
        public String sid() {
            return header("X-AMB-SID");
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A parameter from the query or form, else from the path ("/page/2/" gives page=2). */
        public String get(String name) {
            String v = params.get(name);
            if (v != null) {
                return v;
            }
            String[] seg = path.split("/");
            for (int k = 0; k + 1 < seg.length; k++) {
                if (seg[k].equals(name)) {
                    return decode(seg[k + 1]);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + scheme + "://" + host + uri() + " " + params;
        }
    }

    /** A reply. */
    static final class Resp {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        static Resp json(Object v) {
            Resp r = new Resp();
            r.body = Json.write(v).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp of(int status, String type, byte[] body) {
            Resp r = new Resp();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }
    }

    private Backend() {
    }

    /** Starts the backend on 127.0.0.1:80 and :443, once per JVM; later calls return it. */
    public static synchronized Backend start() {
        if (instance == null) {
            Backend b = new Backend();
            try {
                b.open();
            } catch (Exception e) {
                b.close();
                throw new IllegalStateException("backend could not start: " + e, e);
            }
            instance = b;
        }
        return instance;
    }

    /** Stops the running backend, if any. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /** The running backend (starting it if needed). */
    public static Backend get() {
        return start();
    }

    /** What the backend received so far, oldest first. */
    public static List<Req> requests() {
        synchronized (get().recorded) {
            return new ArrayList<>(get().recorded);
        }
    }

    /** The received requests whose path starts with the given prefix. */
    public static List<Req> requests(String pathPrefix) {
        List<Req> out = new ArrayList<>();
        for (Req r : requests()) {
            if (r.path.startsWith(pathPrefix)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The last received request whose path starts with the prefix, or null. */
    public static Req last(String pathPrefix) {
        List<Req> l = requests(pathPrefix);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    public static void clearRequests() {
        get().recorded.clear();
    }

    /** Forgets the recorded requests and every write: the data is read again from its file. */
    public static void reset() {
        Backend b = get();
        b.recorded.clear();
        synchronized (b) {
            b.api = new Api(loadData());
        }
    }

    /**
     * The live data (the parsed data.json plus every write so far). A test may change it, e.g.
     * data().get("version"), under synchronized (Backend.get()).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> data() {
        return get().api.root;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend: serving http://127.0.0.1:80 and https://127.0.0.1:443 from "
                + dataPath() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    static String dataPath() {
        return System.getProperty("backend.data", "stubs/backend/data.json");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> loadData() {
        try {
            byte[] b = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(dataPath()));
            return (Map<String, Object>) Json.parse(new String(b, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("backend data " + dataPath() + ": " + e, e);
        }
    }

    private void open() throws Exception {
        api = new Api(loadData());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", ex -> serve(ex, "http"));
        http.setExecutor(pool);

        String ksPath = System.getProperty("backend.keystore", "target/backend.p12");
        char[] pass = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksPath)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> serve(ex, "https"));
        https.setExecutor(pool);

        http.start();
        https.start();
    }

    private void close() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    private void serve(HttpExchange ex, String scheme) throws IOException {
        Resp resp;
        try {
            Req req = read(ex, scheme);
            recorded.add(req);
            synchronized (this) {
                resp = api.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("error_code", 500);
            err.put("error_description", "Backend error: " + e);
            resp = Resp.json(err);
            resp.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        byte[] body = resp.body == null ? new byte[0] : resp.body;
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static Req read(HttpExchange ex, String scheme) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.scheme = scheme;
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
        }
        String host = r.header("Host");
        r.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        r.path = ex.getRequestURI().getRawPath();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            r.query = q;
            addForm(r, q);
        }
        byte[] body = readAll(ex.getRequestBody());
        String ct = r.header("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            multipart(r, body, ct);
        } else {
            r.body = new String(body, StandardCharsets.UTF_8);
            if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                addForm(r, r.body);
            }
        }
        return r;
    }

    private static void addForm(Req r, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            r.params.put(k, v);
            r.paramList.add(new String[] {k, v});
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body into text fields and file parts. */
    private static void multipart(Req r, byte[] body, String contentType) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (name != null) {
                if (file != null) {
                    r.files.put(name, data);
                } else {
                    String v = new String(data, StandardCharsets.UTF_8);
                    r.params.put(name, v);
                    r.paramList.add(new String[] {name, v});
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = Math.max(0, from); k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[k + j] != needle[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    /** A small solid-colour PNG, its colour taken from the seed (an image path). */
    static byte[] png(String seed, int w, int h) {
        int c = seed.hashCode();
        byte red = (byte) (64 + ((c >> 16) & 0x7f));
        byte green = (byte) (64 + ((c >> 8) & 0x7f));
        byte blue = (byte) (64 + (c & 0x7f));
        byte[] raw = new byte[h * (1 + w * 3)];
        int k = 0;
        for (int y = 0; y < h; y++) {
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                raw[k++] = red;
                raw[k++] = green;
                raw[k++] = blue;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8; // bit depth
        ihdr[9] = 2; // RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }
}
