/*
 * Stand-in for the app's API server, which can't be had. A small working replacement on the
 * JDK's HTTP server, listening on 127.0.0.1 only. It answers the protocol of the README
 * ("Protocol") from its own state (Api), serves one placeholder picture for every thumbnail,
 * preview and download URL, small HTML pages for image and public-likebox links, and the cloud
 * services' uploads (CloudUploads). Payments answer unpaid unless an in-process test calls
 * setPaymentsAccepted(true).
 *
 * Run alone: java -cp <classes> standin.server.StandInServer [port] [upload storage dir]
 * (port 8089 by default; data from stubs/server/data, or -Dstandin.data=<dir>).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    public static final int DEFAULT_PORT = 8089;

    private static volatile boolean paymentsAccepted;

    private static final Pattern IMAGE_FILE = Pattern.compile("/images/(thumb|large)/[^/]+/[^/]+/([^/.]+)(/.*|\\.jpg)?");
    private static final Pattern DOWNLOAD_FILE = Pattern.compile("/images/download/([^/]+)/[^/]+");
    private static final Pattern IMAGE_PAGE = Pattern.compile("/photo_([^_/]+)_[^/]*\\.html");
    private static final Pattern LIKEBOX_PAGE = Pattern.compile("/likebox/([^/]+)\\.html");
    private static final Pattern SITE_PAGE = Pattern.compile("/pages/[^/]+/([a-z]+)\\.html");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final byte[] placeholder;

    /** Billing stays unpaid unless a test in this process accepts payments. */
    public static void setPaymentsAccepted(boolean accepted) {
        paymentsAccepted = accepted;
    }

    static boolean paymentsAccepted() {
        return paymentsAccepted;
    }

    private StandInServer(int port, Path dataDir, Path storageDir) throws IOException {
        long now = System.currentTimeMillis();
        try {
            api = new Api(Catalog.load(dataDir, now), now);
        } catch (Api.Failure e) {
            throw new IOException("bad seed data: " + e.getMessage(), e);
        }
        placeholder = Files.readAllBytes(dataDir.resolve("placeholder.jpg"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        CloudUploads.register(http, storageDir);
        http.start();
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, Files.createTempDirectory("standin-uploads"));
    }

    public static StandInServer start(int port, Path storageDir) throws IOException {
        Path data = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
        return new StandInServer(port, data, storageDir);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path storage = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("standin-uploads");
        StandInServer s = start(port, storage);
        System.out.println("Stand-in API server on http://127.0.0.1:" + s.port() + "/ (uploads in " + storage + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            Matcher m;
            if (path.equals("/rest") || path.equals("/rest/")) {
                api(ex, api.xml, false, base);
            } else if (path.matches("/(mobile|site)/?")) {
                api(ex, api.json, true, base);
            } else if ((m = IMAGE_FILE.matcher(path)).matches()) {
                if (api.catalog.byFilename.containsKey(m.group(2))) send(ex, 200, "image/jpeg", placeholder);
                else notFound(ex);
            } else if ((m = DOWNLOAD_FILE.matcher(path)).matches()) {
                if (api.downloadById(m.group(1)) != null) send(ex, 200, "image/jpeg", placeholder);
                else notFound(ex);
            } else if ((m = IMAGE_PAGE.matcher(path)).matches() && api.catalog.byId.containsKey(m.group(1))) {
                Catalog.Image im = api.catalog.byId.get(m.group(1));
                html(ex, im.description, "<p><img src=\"/images/large/" + im.contributor + "/" + im.folder + "/" + im.filename
                        + ".jpg\" alt=\"\"></p><p>#" + im.id + " by " + im.contributor + "</p><p>"
                        + Xml.escape(String.join(", ", im.keywords)) + "</p>");
            } else if ((m = LIKEBOX_PAGE.matcher(path)).matches() && api.publicLikebox(m.group(1)) != null) {
                Api.Likebox lb = api.publicLikebox(m.group(1));
                StringBuilder b = new StringBuilder("<p>" + Xml.escape(lb.description) + "</p>");
                for (String id : lb.imageIds) {
                    Catalog.Image im = api.catalog.byId.get(id);
                    b.append("<img src=\"/images/thumb/").append(im.contributor).append('/').append(im.folder).append('/')
                            .append(im.filename).append(".jpg\" alt=\"\"> ");
                }
                html(ex, lb.name, b.toString());
            } else if ((m = SITE_PAGE.matcher(path)).matches()) {
                html(ex, m.group(1), "<p>This page belongs to the stand-in server.</p>");
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, Map<String, Api.Method> methods, boolean json, String base) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type, params);
        else parseForm(new String(body, StandardCharsets.UTF_8), params);
        Object result;
        try {
            result = api.call(methods, new Api.Params(params, base));
        } catch (Api.Failure f) {
            if (json) {
                Map<String, Object> err = new LinkedHashMap<>();
                err.put("code", f.code);
                err.put("msg", f.getMessage());
                Map<String, Object> rsp = new LinkedHashMap<>();
                rsp.put("stat", "fail");
                rsp.put("err", err);
                sendJson(ex, Map.of("rsp", rsp));
            } else {
                sendXml(ex, new Xml("rsp").attr("stat", "fail")
                        .add(new Xml("err").attr("code", f.code).attr("errcode", f.errcode).text(f.getMessage())));
            }
            return;
        }
        if (result instanceof Xml) {
            sendXml(ex, (Xml) result);
        } else if (!json && result instanceof Map) {
            sendJson(ex, result);
        } else if (!json) {
            sendXml(ex, new Xml("rsp").attr("stat", "ok"));
        } else {
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("stat", "ok");
            if (result instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) result).entrySet()) rsp.put(String.valueOf(e.getKey()), e.getValue());
            }
            sendJson(ex, Map.of("rsp", rsp));
        }
    }

    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text fields of a multipart/form-data body (the payment call sends one). */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> into) {
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
            if (!name.find()) continue;
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            into.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendXml(HttpExchange ex, Xml rsp) throws IOException {
        send(ex, 200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + rsp).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Xml.escape(title)
                + "</title></head><body><h1>" + Xml.escape(title) + "</h1>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
