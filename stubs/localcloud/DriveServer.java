/*
 * Answers Drive v3 requests from real files under one local directory, with several Drive features
 * missing or fixed: any fields parameter is ignored, only three query terms are read, sorting is
 * limited, and nothing is ever trashed.
 */
package localcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Google Drive v3 API (not the real service): answers the requests the app's Drive
 * client makes (files list/get/media/create/resumable upload/update/copy/delete, permissions,
 * about), keeping real files and folders under one directory. Requests need the local test
 * account's token (LocalAccount.GOOGLE_TOKEN); a "key" parameter must be one of the keys added
 * with addApiKey, as a real project's key list.
 *
 * Run by hand: java -cp target/classes localcloud.DriveServer PORT DIR [API_KEY...]
 */
public class DriveServer extends LocalServer {
    static final String FOLDER = "application/vnd.google-apps.folder";

    private final Set<String> apiKeys = new HashSet<>();
    private final Map<String, Upload> uploads = new HashMap<>();

    private static final class Upload {
        JsonObject metadata;
        Path data;
        long received;
    }

    public DriveServer(Path dir, int port) throws IOException {
        super(dir, "0AL" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) + "Uk9PVA", port);
    }

    /** The rootUrl for the Drive client. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized void addApiKey(String key) {
        apiKeys.add(key);
    }

    public static void main(String[] args) throws IOException {
        DriveServer server = new DriveServer(Paths.get(args[1]), Integer.parseInt(args[0]));
        for (int i = 2; i < args.length; i++) server.addApiKey(args[i]);
        server.start();
        System.out.println("Drive stand-in at " + server.url() + " serving " + server.dir());
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        String method = method(ex);
        // Media downloads come on the download path.
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/download/drive/", "/drive/");
        Map<String, String> q = query(ex);
        if (path.startsWith("/upload/drive/v3/files") && q.containsKey("upload_id")) {
            uploadData(ex, q.get("upload_id"));
            return;
        }
        if (!bearer(ex, LocalAccount.GOOGLE_TOKEN)) {
            error(ex, 401, "authError", "Request had invalid authentication credentials.");
            return;
        }
        if (q.containsKey("key") && !hasKey(q.get("key"))) {
            error(ex, 400, "badRequest", "API key not valid. Please pass a valid API key.");
            return;
        }
        String[] parts = path.replaceFirst("^/", "").split("/");
        // Drive's about.get needs a fields parameter and returns whatever fields it names, such as
        // storageQuota. This handler ignores fields and always returns only the user object.
        if (path.equals("/drive/v3/about")) {
            JsonObject user = new JsonObject();
            user.addProperty("kind", "drive#user");
            user.addProperty("displayName", LocalAccount.DISPLAY_NAME);
            user.addProperty("emailAddress", LocalAccount.EMAIL);
            user.addProperty("me", true);
            JsonObject about = new JsonObject();
            about.add("user", user);
            send(ex, 200, about);
        } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
            startUpload(ex);
        } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
            list(ex, q);
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            create(ex, jsonBody(ex), null);
        } else if (parts.length >= 4 && parts[0].equals("drive") && parts[2].equals("files")) {
            Path file = file(decode(parts[3]));
            if (file == null) {
                error(ex, 404, "notFound", "File not found: " + decode(parts[3]) + ".");
            } else if (parts.length == 4) {
                item(ex, method, file, q);
            } else if (parts[4].equals("copy") && method.equals("POST")) {
                copy(ex, file, jsonBody(ex));
            } else if (parts[4].equals("permissions") && method.equals("POST")) {
                tree.setShared(tree.id(file));
                JsonObject permission = jsonBody(ex);
                permission.addProperty("kind", "drive#permission");
                permission.addProperty("id", "anyoneWithLink");
                send(ex, 200, permission);
            } else {
                error(ex, 404, "notFound", "Not found");
            }
        } else {
            error(ex, 404, "notFound", "Not found");
        }
    }

    private synchronized boolean hasKey(String key) {
        return apiKeys.contains(key);
    }

    private Path file(String id) throws IOException {
        return tree.path(id.equals("root") ? tree.rootId() : id);
    }

    private void item(HttpExchange ex, String method, Path file, Map<String, String> q) throws IOException {
        switch (method) {
            case "GET":
                if ("media".equals(q.get("alt"))) {
                    if (Files.isDirectory(file)) error(ex, 403, "fileNotDownloadable", "Only files with binary content can be downloaded.");
                    else sendFile(ex, file);
                } else {
                    send(ex, 200, json(file));
                }
                break;
            case "PATCH":
                update(ex, file, jsonBody(ex), q);
                break;
            case "DELETE":
                if (file.equals(tree.root())) {
                    error(ex, 403, "insufficientFilePermissions", "The root folder cannot be deleted.");
                } else {
                    tree.delete(file);
                    sendEmpty(ex, 204);
                }
                break;
            default:
                error(ex, 405, "methodNotAllowed", method + " is not allowed here");
        }
    }

    private void list(HttpExchange ex, Map<String, String> q) throws IOException {
        List<Path> items;
        String parent = null;
        String nameContains = null;
        String mimeType = null;
        // Only three kinds of clause are read from q: a parent, "name contains" and "mimeType =".
        // Every other term, including and/or/not and trashed, is silently ignored, whereas Drive
        // applies or rejects each term. A later clause of the same kind overwrites an earlier one.
        Matcher m = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents|name contains '((?:[^'\\\\]|\\\\.)*)'|mimeType\\s*=\\s*'([^']*)'")
                .matcher(q.getOrDefault("q", ""));
        while (m.find()) {
            if (m.group(1) != null) parent = unescape(m.group(1));
            if (m.group(2) != null) nameContains = unescape(m.group(2)).toLowerCase(Locale.ROOT);
            if (m.group(3) != null) mimeType = m.group(3);
        }
        if (parent != null) {
            Path folder = file(parent);
            if (folder == null) {
                error(ex, 404, "notFound", "File not found: " + parent + ".");
                return;
            }
            items = tree.children(folder);
        } else {
            items = tree.all();
        }
        List<JsonObject> files = new ArrayList<>();
        for (Path p : items) {
            String name = p.getFileName().toString();
            if (nameContains != null && !name.toLowerCase(Locale.ROOT).contains(nameContains)) continue;
            if (mimeType != null && !mimeType.equals(mimeType(p))) continue;
            files.add(json(p));
        }
        Comparator<JsonObject> byName = Comparator.comparing(f -> f.get("name").getAsString().toLowerCase(Locale.ROOT));
        // Drive can sort by keys such as modifiedTime or createdTime. Here an orderBy starting
        // with "folder" puts folders first and then sorts by name, and any other orderBy value
        // sorts by name alone.
        if (q.getOrDefault("orderBy", "").startsWith("folder")) {
            files.sort(Comparator.comparing((JsonObject f) -> !FOLDER.equals(f.get("mimeType").getAsString())).thenComparing(byName));
        } else if (q.containsKey("orderBy")) {
            files.sort(byName);
        }
        int pageSize = Integer.parseInt(q.getOrDefault("pageSize", "100"));
        // The page token is a plain decimal offset into the filtered, sorted list rather than an
        // opaque Drive token.
        int from = Integer.parseInt(q.getOrDefault("pageToken", "0"));
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(files.size(), from + pageSize); i++) page.add(files.get(i));
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        if (from + pageSize < files.size()) result.addProperty("nextPageToken", String.valueOf(from + pageSize));
        result.add("files", page);
        send(ex, 200, result);
    }

    private static String unescape(String text) {
        return text.replaceAll("\\\\(.)", "$1");
    }

    /** files.create without media: a folder, or an empty file. */
    private void create(HttpExchange ex, JsonObject metadata, Path data) throws IOException {
        Path folder = parentOf(metadata);
        if (folder == null) {
            error(ex, 404, "notFound", "Parent folder not found.");
            return;
        }
        String name = metadata.has("name") ? metadata.get("name").getAsString() : "Untitled";
        Path target = tree.freeName(folder, name);
        if (FOLDER.equals(optString(metadata, "mimeType"))) {
            Files.createDirectory(target);
        } else if (data != null) {
            tree.move(data, target);
        } else {
            Files.createFile(target);
        }
        if (metadata.has("starred")) tree.setStarred(tree.id(target), metadata.get("starred").getAsBoolean());
        send(ex, 200, json(target));
    }

    private Path parentOf(JsonObject metadata) throws IOException {
        JsonArray parents = metadata.has("parents") ? metadata.getAsJsonArray("parents") : null;
        Path folder = parents == null || parents.size() == 0 ? tree.root() : file(parents.get(0).getAsString());
        return folder != null && Files.isDirectory(folder) ? folder : null;
    }

    private void startUpload(HttpExchange ex) throws IOException {
        Upload upload = new Upload();
        upload.metadata = jsonBody(ex);
        if (parentOf(upload.metadata) == null) {
            error(ex, 404, "notFound", "Parent folder not found.");
            return;
        }
        upload.data = Files.createTempFile("drive-upload", ".part");
        String id = UUID.randomUUID().toString();
        synchronized (uploads) {
            uploads.put(id, upload);
        }
        ex.getResponseHeaders().set("Location", url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
        sendEmpty(ex, 200);
    }

    /** Resumable upload data: bytes start-end/total, in order; the last piece creates the file. */
    private void uploadData(HttpExchange ex, String id) throws IOException {
        Upload upload;
        synchronized (uploads) {
            upload = uploads.get(id);
        }
        if (upload == null) {
            error(ex, 404, "notFound", "Upload session not found.");
            return;
        }
        byte[] bytes = body(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long start = upload.received;
        long total = start + bytes.length;
        Matcher m = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)").matcher(range == null ? "" : range);
        if (m.matches()) {
            if (m.group(1) != null) start = Long.parseLong(m.group(1));
            total = m.group(3).equals("*") ? -1 : Long.parseLong(m.group(3));
        }
        if (start != upload.received) {
            error(ex, 400, "badContentRange", "Expected bytes from " + upload.received + ", got " + start + ".");
            return;
        }
        try (RandomAccessFile out = new RandomAccessFile(upload.data.toFile(), "rw")) {
            out.seek(start);
            out.write(bytes);
        }
        upload.received += bytes.length;
        if (total < 0 || upload.received < total) {
            if (upload.received > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.received - 1));
            sendEmpty(ex, 308);
            return;
        }
        synchronized (uploads) {
            uploads.remove(id);
        }
        create(ex, upload.metadata, upload.data);
    }

    private void update(HttpExchange ex, Path file, JsonObject metadata, Map<String, String> q) throws IOException {
        String id = tree.id(file);
        String add = q.get("addParents");
        if (add != null && !add.isEmpty()) {
            Path folder = file(add);
            if (folder == null || !Files.isDirectory(folder)) {
                error(ex, 404, "notFound", "File not found: " + add + ".");
                return;
            }
            if (folder.startsWith(file)) {
                error(ex, 403, "cannotMoveIntoItself", "A folder cannot be moved into itself.");
                return;
            }
            if (!folder.equals(file.getParent())) {
                file = tree.move(file, tree.freeName(folder, file.getFileName().toString()));
            }
        }
        String name = optString(metadata, "name");
        if (name != null && !name.equals(file.getFileName().toString())) {
            file = tree.move(file, tree.freeName(file.getParent(), name));
        }
        if (metadata.has("starred")) tree.setStarred(id, metadata.get("starred").getAsBoolean());
        send(ex, 200, json(file));
    }

    private void copy(HttpExchange ex, Path file, JsonObject metadata) throws IOException {
        if (Files.isDirectory(file)) {
            error(ex, 403, "cannotCopyFile", "This file cannot be copied by the user.");
            return;
        }
        Path folder = metadata.has("parents") ? parentOf(metadata) : file.getParent();
        if (folder == null) {
            error(ex, 404, "notFound", "Parent folder not found.");
            return;
        }
        String name = metadata.has("name") ? metadata.get("name").getAsString() : file.getFileName().toString();
        send(ex, 200, json(tree.copy(file, tree.freeName(folder, name))));
    }

    private static String optString(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String mimeType(Path p) {
        if (Files.isDirectory(p)) return FOLDER;
        String type = URLConnection.guessContentTypeFromName(p.getFileName().toString());
        return type != null ? type : "application/octet-stream";
    }

    /**
     * Drive v3 returns only kind, id, name and mimeType unless fields asks for more. This method
     * always builds the full set of properties for every response.
     */
    private JsonObject json(Path p) throws IOException {
        String id = tree.id(p);
        BasicFileAttributes attrs = Files.readAttributes(p, BasicFileAttributes.class);
        JsonObject f = new JsonObject();
        f.addProperty("kind", "drive#file");
        f.addProperty("id", id);
        f.addProperty("name", p.equals(tree.root()) ? "My Drive" : p.getFileName().toString());
        f.addProperty("mimeType", mimeType(p));
        if (!attrs.isDirectory()) {
            f.addProperty("size", String.valueOf(attrs.size()));
            f.addProperty("md5Checksum", md5(p));
        }
        f.addProperty("createdTime", rfc3339(attrs.creationTime().toMillis()));
        f.addProperty("modifiedTime", rfc3339(attrs.lastModifiedTime().toMillis()));
        String parent = tree.parentId(p);
        if (parent != null) {
            JsonArray parents = new JsonArray();
            parents.add(parent);
            f.add("parents", parents);
        }
        f.addProperty("webViewLink", url() + (attrs.isDirectory() ? "drive/folders/" : "file/d/") + id);
        f.addProperty("starred", tree.isStarred(id));
        // Always false here, since no request can move a file to the trash, unlike Drive, where
        // trashed files report true.
        f.addProperty("trashed", false);
        f.addProperty("shared", tree.isShared(id));
        JsonObject owner = new JsonObject();
        owner.addProperty("displayName", LocalAccount.DISPLAY_NAME);
        owner.addProperty("emailAddress", LocalAccount.EMAIL);
        owner.addProperty("me", true);
        JsonArray owners = new JsonArray();
        owners.add(owner);
        f.add("owners", owners);
        return f;
    }

    private static String md5(Path p) throws IOException {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(p));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    @Override
    void error(HttpExchange ex, int status, String reason, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(ex, status, body);
    }
}
