// Stand-in for the app's backend servers (all four hosts the app calls): one local HTTP port answers every path,
// whatever the Host header, in the {"flag","message","data"} envelope NetConnection reads. This file holds HTTP,
// routing, the envelope and the GET files; Store holds the seed, the state and the work of each endpoint.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final HttpServer _http;
    private final Store _store;

    private StandInServer(HttpServer http, Store store) {
        _http = http;
        _store = store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StandInServer server = start(port);
        log("listening on " + server.baseUrl());
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with a fresh state from the seed. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StandInServer server = new StandInServer(http, new Store(loadSeed()));
        http.createContext("/", ex -> {
            try {
                server.handle(ex);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                ex.close();
            }
        });
        http.start();
        return server;
    }

    public int port() {
        return _http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        _http.stop(0);
    }

    public Store store() {
        return _store;
    }

    static void log(String text) {
        System.out.println("[stand-in] " + text);
    }

    private static JSONObject loadSeed() throws IOException {
        byte[] bytes;
        try (InputStream in = StandInServer.class.getResourceAsStream("/server/seed.json")) {
            bytes = in != null ? readAll(in) : Files.readAllBytes(new File("stubs/server/seed.json").toPath());
        }
        return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host == null || host.isEmpty() ? baseUrl() : "http://" + host + "/";
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            get(ex, path);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        log("POST " + path + " " + params.keySet());
        JSONObject reply = new JSONObject(true);
        try {
            Object data = _store.handle(path, params, base);
            reply.put("flag", "1");
            reply.put("message", "成功");
            if (data != null) {
                reply.put("data", data);
            }
        } catch (Store.Fail f) {
            reply = fail(f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail("服务器错误: " + e);
        }
        send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject fail(String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("flag", "0");
        reply.put("message", message);
        reply.put("msg", message);
        return reply;
    }

    private void get(HttpExchange ex, String path) throws IOException {
        String file = path.substring(path.indexOf('/') + 1);
        byte[] avatar = path.startsWith("avatar/") ? _store.avatar(file) : null;
        if (avatar != null) {
            send(ex, 200, file.endsWith(".png") ? "image/png" : "image/jpeg", avatar);
        } else if (path.startsWith("goods/") && path.endsWith(".html")) {
            String html = _store.goodsPage(file.substring(0, file.length() - 5));
            send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8",
                    (html == null ? "商品不存在" : html).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("apk/")) {
            send(ex, 200, "application/vnd.android.package-archive", apk(file));
        } else {
            send(ex, 200, "image/png", placeholder(path));
        }
    }

    /** A plain one-colour PNG, the colour picked from the path. */
    static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
        g.fillRect(0, 0, 320, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A small zip standing in for the update package. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("Stand-in update package " + name).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form pairs into params; empty keys are skipped, a repeated key keeps its last non-empty value. */
    static void parseForm(String text, Map<String, String> params) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!key.isEmpty() && (!params.containsKey(key) || !value.isEmpty())) {
                params.put(key, value);
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
