// Stand-in for the Google Drive v3 REST server (www.googleapis.com), which is not reachable here.
// A com.sun.net.httpserver server on 127.0.0.1 (free port) keeps files in memory and answers the
// calls the real google-api-services-drive client sends: list (GET drive/v3/files), create
// (POST drive/v3/files, metadata JSON) and update with content (the resumable upload of
// files().update(id, metadata, content): PATCH upload/drive/v3/files/{id}, sent as POST with
// X-HTTP-Method-Override, then PUT of the content). Point the app at it with the system property
// drive.root.url = rootUrl().
package app.drive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class DriveServerStandIn {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files/";
    private final Gson gson = new Gson();
    private final HttpServer server;
    /** Metadata (id, name, mimeType, parents) by id, in creation order. */
    public final Map<String, JsonObject> files = new LinkedHashMap<>();
    /** Content by file id. */
    public final Map<String, String> contents = new HashMap<>();
    /** Metadata of resumable uploads begun and not yet sent, by upload id. */
    private final Map<String, JsonObject> uploads = new HashMap<>();
    private int nextId = 1;

    public DriveServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 400, error(400, e.toString()));
            }
        });
        server.start();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) method = override;
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        byte[] body = read(ex);
        // Any value after "Bearer " is accepted here, unlike Drive, which checks the token and
        // answers 401 for one it does not know.
        if (auth == null || !auth.startsWith("Bearer ")) {
            send(ex, 401, error(401, "Login Required."));
        } else if (method.equals("GET") && path.equals(FILES)) {
            JsonArray list = new JsonArray();
            files.values().forEach(list::add); // nothing is ever trashed, so "trashed = false" holds for all
            JsonObject fileList = new JsonObject();
            fileList.add("files", list);
            send(ex, 200, fileList);
        } else if (method.equals("POST") && path.equals(FILES)) {
            JsonObject file = parse(body);
            // Ids are "file" plus a counter shared with upload ids, so they run file1, upload2,
            // file3, unlike the opaque ids Drive hands out.
            String id = "file" + nextId++;
            file.addProperty("id", id);
            if (!file.has("parents")) {
                JsonArray root = new JsonArray();
                root.add("root");
                file.add("parents", root);
            }
            files.put(id, file);
            send(ex, 200, file);
        } else if (method.equals("PATCH") && path.startsWith(UPLOAD)
                && "resumable".equals(query.get("uploadType"))) {
            String id = path.substring(UPLOAD.length());
            if (!files.containsKey(id)) {
                send(ex, 404, error(404, "File not found: " + id + "."));
                return;
            }
            String uploadId = "upload" + nextId++;
            uploads.put(uploadId, parse(body));
            ex.getResponseHeaders().add("Location",
                    rootUrl() + UPLOAD.substring(1) + id + "?uploadType=resumable&upload_id=" + uploadId);
            send(ex, 200, new JsonObject());
        } else if (method.equals("PUT") && path.startsWith(UPLOAD) && uploads.containsKey(query.get("upload_id"))) {
            String id = path.substring(UPLOAD.length());
            JsonObject file = files.get(id);
            JsonObject metadata = uploads.remove(query.get("upload_id"));
            for (String key : metadata.keySet()) {
                file.add(key, metadata.get(key));
            }
            // Content is kept as UTF-8 text, so bytes that are not valid UTF-8 come back altered,
            // while Drive stores the uploaded bytes unchanged.
            contents.put(id, new String(body, StandardCharsets.UTF_8));
            send(ex, 200, file);
        } else {
            send(ex, 404, error(404, "Not found: " + method + " " + path));
        }
    }

    private JsonObject parse(byte[] body) {
        JsonObject json = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        return json == null ? new JsonObject() : json;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static JsonObject error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject error = new JsonObject();
        error.add("error", inner);
        return error;
    }

    private void send(HttpExchange ex, int code, JsonObject json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
