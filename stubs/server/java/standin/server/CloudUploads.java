/*
 * Stand-in for the cloud services' upload endpoints (Dropbox, Box, Google Drive), which can't be
 * had here. It answers the calls the app's cloud managers make through the services' SDKs:
 *   Dropbox  POST /dropbox/2/files/upload              (content host; the argument in Dropbox-API-Arg)
 *   Box      POST /box/upload/2.0/files/content        (multipart/form-data: attributes, file)
 *   Drive    POST /drive/v3/files                      (folder create, JSON metadata)
 *            GET  /drive/v3/files/<id>                 (folder look-up)
 *            POST /upload/drive/v3/files?uploadType=multipart  (multipart/related: metadata, media)
 * Every call needs an "Authorization: Bearer <token>" header. Each received file is stored as
 * <storageDir>/<service>/<name> with service dropbox, box or gdrive.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

/**
 * Receives uploads on four paths that register binds to one instance, so the revision counter and
 * the Drive item map are shared by all of them. serve checks the bearer header, unzips a gzip body
 * and dispatches by service. It turns a Refusal into its status and body, and a RuntimeException
 * into a 400 in that service's own error shape. A Drive upload may name as parents only folders
 * created earlier by a folder POST in this process. Unlike the real services, any non-empty token
 * is accepted, and Box takes only the root folder id 0.
 */
public final class CloudUploads {

    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private final Path storageDir;
    private final AtomicLong revision = new AtomicLong(0x100000000L);
    /** Drive items made here (folders and uploaded files), by id. */
    private final Map<String, Map<String, Object>> driveItems = new ConcurrentHashMap<>();

    private CloudUploads(Path storageDir) {
        this.storageDir = storageDir;
    }

    public static void register(HttpServer server, Path storageDir) {
        CloudUploads uploads = new CloudUploads(storageDir);
        server.createContext("/dropbox/2/files/upload", e -> uploads.serve(e, "dropbox"));
        server.createContext("/box/upload/2.0/files/content", e -> uploads.serve(e, "box"));
        server.createContext("/drive/v3/files", e -> uploads.serve(e, "gdrive"));
        server.createContext("/upload/drive/v3/files", e -> uploads.serve(e, "gdrive-upload"));
    }

    /** A refusal with its HTTP status and the JSON body the service's SDK reads. */
    private static final class Refusal extends Exception {
        final int status;
        final Object body;

        Refusal(int status, Object body) {
            super(String.valueOf(status));
            this.status = status;
            this.body = body;
        }
    }

    private void serve(HttpExchange exchange, String service) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
                throw new Refusal(401, error(service, 401, "missing or invalid access token"));
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            Object reply;
            switch (service) {
                case "dropbox":
                    reply = dropboxUpload(exchange, body);
                    break;
                case "box":
                    reply = boxUpload(exchange, body);
                    break;
                case "gdrive":
                    reply = driveFiles(exchange, body);
                    break;
                default:
                    reply = driveUpload(exchange, body);
                    break;
            }
            send(exchange, "box".equals(service) ? 201 : 200, reply);
        } catch (Refusal r) {
            send(exchange, r.status, r.body);
        } catch (RuntimeException e) {
            send(exchange, 400, error(service, 400, String.valueOf(e.getMessage())));
        }
    }

    private Object dropboxUpload(HttpExchange exchange, byte[] content) throws IOException, Refusal {
        requirePost(exchange, "dropbox");
        String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        if (arg == null) {
            throw new Refusal(400, error("dropbox", 400, "missing Dropbox-API-Arg"));
        }
        Map<?, ?> args = (Map<?, ?>) Json.parse(arg);
        String path = (String) args.get("path");
        String name = safeName("dropbox", path == null ? "" : path.substring(path.lastIndexOf('/') + 1));
        Object mode = args.get("mode");
        String modeTag = mode instanceof Map ? (String) ((Map<?, ?>) mode).get(".tag") : (String) mode;
        Path target = storageDir.resolve("dropbox").resolve(name);
        if (!"overwrite".equals(modeTag) && Files.exists(target)) {
            Map<String, Object> conflict = new LinkedHashMap<>();
            conflict.put("error_summary", "path/conflict/file/");
            throw new Refusal(409, conflict);
        }
        store(target, content);
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("name", name);
        metadata.put("id", "id:" + UUID.randomUUID());
        metadata.put("client_modified", now);
        metadata.put("server_modified", now);
        metadata.put("rev", Long.toHexString(revision.incrementAndGet()));
        metadata.put("size", (long) content.length);
        metadata.put("path_lower", "/" + name.toLowerCase());
        metadata.put("path_display", "/" + name);
        return metadata;
    }

    private Object boxUpload(HttpExchange exchange, byte[] body) throws IOException, Refusal {
        requirePost(exchange, "box");
        List<Part> parts = multipart(exchange, body, "box");
        Map<?, ?> attributes = null;
        byte[] content = null;
        for (Part p : parts) {
            if ("attributes".equals(p.name)) {
                attributes = (Map<?, ?>) Json.parse(new String(p.content, StandardCharsets.UTF_8));
            } else if ("file".equals(p.name)) {
                content = p.content;
            }
        }
        if (attributes == null || content == null) {
            throw new Refusal(400, error("box", 400, "attributes and file are required"));
        }
        Object parent = attributes.get("parent");
        String parentId = parent instanceof Map ? String.valueOf(((Map<?, ?>) parent).get("id")) : "";
        if (!"0".equals(parentId)) {
            throw new Refusal(404, error("box", 404, "folder " + parentId + " not found"));
        }
        String name = safeName("box", (String) attributes.get("name"));
        Path target = storageDir.resolve("box").resolve(name);
        if (Files.exists(target)) {
            throw new Refusal(409, error("box", 409, "Item with the same name already exists"));
        }
        store(target, content);
        Map<String, Object> folder = new LinkedHashMap<>();
        folder.put("type", "folder");
        folder.put("id", "0");
        folder.put("name", "All Files");
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("type", "file");
        file.put("id", String.valueOf(revision.incrementAndGet()));
        file.put("etag", "0");
        file.put("name", name);
        file.put("size", (long) content.length);
        file.put("sha1", sha1(content));
        file.put("parent", folder);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("total_count", 1L);
        reply.put("entries", List.of(file));
        return reply;
    }

    /** Folder create (POST) and item look-up (GET /<id>). */
    private Object driveFiles(HttpExchange exchange, byte[] body) throws Refusal {
        String rest = exchange.getRequestURI().getPath().substring("/drive/v3/files".length());
        if ("GET".equals(exchange.getRequestMethod()) && rest.startsWith("/")) {
            Map<String, Object> item = driveItems.get(rest.substring(1));
            if (item == null) {
                throw new Refusal(404, error("gdrive", 404, "File not found: " + rest.substring(1) + "."));
            }
            return item;
        }
        requirePost(exchange, "gdrive");
        Map<?, ?> metadata = (Map<?, ?>) Json.parse(new String(body, StandardCharsets.UTF_8));
        if (!FOLDER_MIME_TYPE.equals(metadata.get("mimeType"))) {
            throw new Refusal(400, error("gdrive", 400, "only folders are made without media"));
        }
        return driveItem(safeName("gdrive", (String) metadata.get("name")), FOLDER_MIME_TYPE, null);
    }

    private Object driveUpload(HttpExchange exchange, byte[] body) throws IOException, Refusal {
        requirePost(exchange, "gdrive");
        String query = exchange.getRequestURI().getQuery();
        if (query == null || !query.contains("uploadType=multipart")) {
            throw new Refusal(400, error("gdrive", 400, "only uploadType=multipart is served"));
        }
        List<Part> parts = multipart(exchange, body, "gdrive");
        if (parts.size() != 2) {
            throw new Refusal(400, error("gdrive", 400, "expected metadata and media parts"));
        }
        Map<?, ?> metadata = (Map<?, ?>) Json.parse(new String(parts.get(0).content, StandardCharsets.UTF_8));
        List<?> parents = metadata.get("parents") instanceof List ? (List<?>) metadata.get("parents") : List.of();
        for (Object parent : parents) {
            Map<String, Object> folder = driveItems.get(String.valueOf(parent));
            if (folder == null || !FOLDER_MIME_TYPE.equals(folder.get("mimeType"))) {
                throw new Refusal(404, error("gdrive", 404, "File not found: " + parent + "."));
            }
        }
        String name = safeName("gdrive", (String) metadata.get("name"));
        store(storageDir.resolve("gdrive").resolve(name), parts.get(1).content);
        String mimeType = parts.get(1).contentType == null ? "application/octet-stream" : parts.get(1).contentType;
        return driveItem(name, mimeType, parents);
    }

    private Map<String, Object> driveItem(String name, String mimeType, List<?> parents) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("kind", "drive#file");
        item.put("id", UUID.randomUUID().toString().replace("-", ""));
        item.put("name", name);
        item.put("mimeType", mimeType);
        if (parents != null && !parents.isEmpty()) {
            item.put("parents", new ArrayList<>(parents));
        }
        driveItems.put((String) item.get("id"), item);
        return item;
    }

    private static final class Part {
        String name;
        String contentType;
        byte[] content;
    }

    /** Splits a multipart body (form-data or related) at the boundary of its Content-Type. */
    private static List<Part> multipart(HttpExchange exchange, byte[] body, String service) throws Refusal {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new Refusal(400, error(service, 400, "not a multipart body"));
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                throw new Refusal(400, error(service, 400, "malformed multipart body"));
            }
            Part part = new Part();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String header = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (header.equals("content-type")) {
                    part.contentType = value;
                } else if (header.equals("content-disposition")) {
                    int n = value.indexOf("name=\"");
                    if (n >= 0) {
                        part.name = value.substring(n + 6, value.indexOf('"', n + 6));
                    }
                }
            }
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            part.content = content;
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void requirePost(HttpExchange exchange, String service) throws Refusal {
        if (!"POST".equals(exchange.getRequestMethod())) {
            throw new Refusal(405, error(service, 405, "method not allowed"));
        }
    }

    /** A plain file name: no folders, no "." or "..". */
    private static String safeName(String service, String name) throws Refusal {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.contains("/") || name.contains("\\")) {
            throw new Refusal(400, error(service, 400, "bad file name: " + name));
        }
        return name;
    }

    private static void store(Path target, byte[] content) throws IOException {
        Files.createDirectories(target.getParent());
        Files.write(target, content);
    }

    private static String sha1(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The error body in each service's own shape. */
    private static Object error(String service, int status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        if (service.equals("box")) {
            body.put("type", "error");
            body.put("status", (long) status);
            body.put("code", status == 409 ? "item_name_in_use" : status == 404 ? "not_found" : "bad_request");
            body.put("message", message);
        } else if (service.startsWith("gdrive")) {
            Map<String, Object> inner = new LinkedHashMap<>();
            inner.put("code", (long) status);
            inner.put("message", message);
            body.put("error", inner);
        } else {
            Map<String, Object> tag = new LinkedHashMap<>();
            tag.put(".tag", status == 401 ? "invalid_access_token" : "other");
            body.put("error_summary", message);
            body.put("error", tag);
        }
        return body;
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
