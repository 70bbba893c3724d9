/*
 * Stand-in for the app's PHP backend, which can't be had here: a small working replacement of its
 * web API (index.php?r=api/...), built on the plain JDK com.sun.net.httpserver.HttpServer and Jackson
 * (com.fasterxml.jackson.databind). All state is kept in memory and seeded from seed.json beside this
 * class, loaded as a class-path resource. The image and page URLs it hands out point at itself:
 * {base}img/NAME.png is a small solid-colour PNG whose colour comes from NAME, and {base}page/NAME.html
 * is a plain HTML page built from the seed. SMS codes are printed on System.out instead of being sent.
 * The endpoints themselves are in Api.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {
    static final String SESSION_COOKIE = "PHPSESSID";

    private final ObjectMapper mapper = new ObjectMapper();
    private final Api api;
    private final Map<String, byte[]> pngCache = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;
    private int port;

    public StubServer() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is not on the class path next to StubServer");
            }
            api = new Api(mapper.readValue(in, Api.Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("seed.json cannot be read", e);
        }
    }

    /** Binds 127.0.0.1 on the given port (0 = a free one) and returns the port. */
    public synchronized int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        api.setBaseUrl(baseUrl());
        return this.port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** The last SMS code made for this phone (any purpose), or null. */
    public String lastCode(String mobile) {
        synchronized (api) {
            return api.lastCode(mobile);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/index.php")) {
                Api.Req req = new Api.Req();
                req.post = ex.getRequestMethod().equalsIgnoreCase("POST");
                parseForm(ex.getRequestURI().getRawQuery(), req.params);
                if (req.post) {
                    parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), req.params);
                }
                req.sessionId = cookie(ex, SESSION_COOKIE);
                Map<String, Object> reply;
                synchronized (api) {
                    reply = api.handle(req);
                }
                if (reply == null) {
                    send(ex, 404, "application/json; charset=utf-8",
                            mapper.writeValueAsBytes(Api.fail(404, "接口不存在")));
                    return;
                }
                if (req.setCookie != null) {
                    ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
                }
                send(ex, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(reply));
            } else if (path.matches("/img/[A-Za-z0-9_]{1,64}\\.png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else if (path.matches("/page/[A-Za-z0-9_]{1,64}\\.html")) {
                String[] page;
                synchronized (api) {
                    page = api.page(path.substring(6, path.length() - 5));
                }
                if (page == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "页面不存在".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html(page[0], page[1]).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", mapper.writeValueAsBytes(Api.fail(500, "服务器错误")));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Adds name=value pairs of a form-urlencoded string (query or body) to params. */
    static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** A 160x120 PNG of one colour; the hue comes from the name, so each image tells itself apart. */
    private synchronized byte[] png(String name) throws IOException {
        byte[] bytes = pngCache.get(name);
        if (bytes == null) {
            float hue = (name.hashCode() & 0xffff) / 65536f;
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.getHSBColor(hue, 0.45f, 0.85f).getRGB();
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
            pngCache.put(name, bytes);
        }
        return bytes;
    }

    private static String html(String title, String text) {
        String t = escape(title);
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head>\n"
                + "<body><h1>" + t + "</h1>\n<p>" + escape(text) + "</p></body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
