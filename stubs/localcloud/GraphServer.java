/*
 * Answers Microsoft Graph OneDrive requests from real files under one local directory. Search,
 * listing, link creation and quota differ from Graph: there is no paging, query options are
 * ignored, and some values are fixed.
 */
package localcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Microsoft Graph's OneDrive API (not the real service): answers the requests the
 * app's OneDriveApiClient makes (me, drive, items, children, search, content, upload sessions,
 * createLink), keeping real files and folders under one directory. Requests need the local test
 * account's token (LocalAccount.MICROSOFT_TOKEN). Upload-session pieces must arrive in order, and
 * every piece but the last must be a multiple of 320 KiB, as Graph requires.
 *
 * Run by hand: java -cp target/classes localcloud.GraphServer PORT DIR
 */
public class GraphServer extends LocalServer {
    static final int FRAGMENT_UNIT = 320 * 1024;
    private static final long QUOTA_TOTAL = 5L * 1024 * 1024 * 1024;

    private final Map<String, Session> sessions = new HashMap<>();

    private static final class Session {
        Path folder;
        String name;
        Path data;
        long received;
    }

    public GraphServer(Path dir, int port) throws IOException {
        super(dir, "ROOT" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase(Locale.ROOT) + "!101", port);
    }

    /** The base URL for OneDriveApiClient. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/v1.0";
    }

    public static void main(String[] args) throws IOException {
        GraphServer server = new GraphServer(Paths.get(args[1]), Integer.parseInt(args[0]));
        server.start();
        System.out.println("Graph stand-in at " + server.url() + " serving " + server.dir());
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        String method = method(ex);
        String path = ex.getRequestURI().getRawPath();
        if (path.startsWith("/upload/")) {
            uploadPiece(ex, path.substring("/upload/".length()));
            return;
        }
        if (!bearer(ex, LocalAccount.MICROSOFT_TOKEN)) {
            error(ex, 401, "InvalidAuthenticationToken", "Access token is empty or invalid.");
            return;
        }
        Matcher m;
        if (path.equals("/v1.0/me")) {
            JsonObject me = new JsonObject();
            me.addProperty("id", "local-user");
            me.addProperty("displayName", LocalAccount.DISPLAY_NAME);
            me.addProperty("mail", LocalAccount.EMAIL);
            me.addProperty("userPrincipalName", LocalAccount.EMAIL);
            send(ex, 200, me);
        } else if (path.equals("/v1.0/me/drive")) {
            send(ex, 200, drive());
        } else if (path.equals("/v1.0/me/drive/root")) {
            send(ex, 200, json(tree.root()));
        } else if ((m = Pattern.compile("/v1\\.0/me/drive/root/search\\(q='(.*)'\\)").matcher(path)).matches()) {
            String q = decode(m.group(1)).replace("''", "'").toLowerCase(Locale.ROOT);
            JsonArray value = new JsonArray();
            // Graph search also matches metadata and file content. This matches only the file
            // name, case-insensitively, across every item, and returns everything in one response
            // with no @odata.nextLink paging.
            for (Path p : tree.all()) {
                if (p.getFileName().toString().toLowerCase(Locale.ROOT).contains(q)) value.add(json(p));
            }
            JsonObject result = new JsonObject();
            result.add("value", value);
            send(ex, 200, result);
        } else if ((m = Pattern.compile("/v1\\.0/me/drive/items/([^/:]+):/([^/:]+):/(content|createUploadSession)").matcher(path)).matches()) {
            Path folder = item(m.group(1));
            if (folder == null || !Files.isDirectory(folder)) {
                error(ex, 404, "itemNotFound", "The resource could not be found.");
            } else if (m.group(3).equals("content") && method.equals("PUT")) {
                Path target = folder.resolve(decode(m.group(2)));
                boolean existed = Files.exists(target);
                Files.write(target, body(ex));
                send(ex, existed ? 200 : 201, json(target));
            } else if (method.equals("POST")) {
                startSession(ex, folder, decode(m.group(2)));
            } else {
                error(ex, 405, "invalidRequest", method + " is not allowed here");
            }
        } else if ((m = Pattern.compile("/v1\\.0/me/drive/items/([^/]+)(?:/(children|content|createLink))?").matcher(path)).matches()) {
            Path p = item(m.group(1));
            if (p == null) {
                error(ex, 404, "itemNotFound", "The resource could not be found.");
            } else if (m.group(2) == null) {
                item(ex, method, p);
            } else if (m.group(2).equals("children")) {
                children(ex, method, p);
            } else if (m.group(2).equals("content")) {
                if (Files.isDirectory(p)) error(ex, 400, "invalidRequest", "Folders have no content.");
                else sendFile(ex, p);
            } else {
                // The request body's type and scope are never read. Every call returns a view link
                // with anonymous scope and status 201, while Graph creates the link kind requested
                // and answers 200 for a link that already exists.
                tree.setShared(tree.id(p));
                JsonObject link = new JsonObject();
                link.addProperty("type", "view");
                link.addProperty("scope", "anonymous");
                link.addProperty("webUrl", url().replace("/v1.0", "") + "/s/" + tree.id(p));
                JsonObject permission = new JsonObject();
                permission.addProperty("id", "anonymousLink");
                JsonArray roles = new JsonArray();
                roles.add("read");
                permission.add("roles", roles);
                permission.add("link", link);
                send(ex, 201, permission);
            }
        } else {
            error(ex, 400, "invalidRequest", "Invalid request");
        }
    }

    private Path item(String id) throws IOException {
        String decoded = decode(id);
        return tree.path(decoded.equals("root") ? tree.rootId() : decoded);
    }

    private void item(HttpExchange ex, String method, Path p) throws IOException {
        switch (method) {
            case "GET":
                send(ex, 200, json(p));
                break;
            case "DELETE":
                if (p.equals(tree.root())) {
                    error(ex, 403, "accessDenied", "The root cannot be deleted.");
                } else {
                    tree.delete(p);
                    sendEmpty(ex, 204);
                }
                break;
            case "PATCH":
                JsonObject updates = jsonBody(ex);
                if (updates.has("parentReference") && updates.getAsJsonObject("parentReference").has("id")) {
                    Path folder = item(updates.getAsJsonObject("parentReference").get("id").getAsString());
                    if (folder == null || !Files.isDirectory(folder)) {
                        error(ex, 404, "itemNotFound", "The destination folder could not be found.");
                        return;
                    }
                    if (folder.startsWith(p)) {
                        error(ex, 400, "invalidRequest", "A folder cannot be moved into itself.");
                        return;
                    }
                    Path target = folder.resolve(p.getFileName());
                    if (!target.equals(p)) {
                        if (Files.exists(target)) {
                            error(ex, 409, "nameAlreadyExists", "An item with the same name already exists.");
                            return;
                        }
                        p = tree.move(p, target);
                    }
                }
                if (updates.has("name")) {
                    Path target = p.resolveSibling(updates.get("name").getAsString());
                    if (!target.equals(p)) {
                        if (Files.exists(target)) {
                            error(ex, 409, "nameAlreadyExists", "An item with the same name already exists.");
                            return;
                        }
                        p = tree.move(p, target);
                    }
                }
                send(ex, 200, json(p));
                break;
            default:
                error(ex, 405, "invalidRequest", method + " is not allowed here");
        }
    }

    private void children(HttpExchange ex, String method, Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            error(ex, 400, "invalidRequest", "The item is not a folder.");
        } else if (method.equals("GET")) {
            JsonArray value = new JsonArray();
            // Graph pages children with @odata.nextLink and honours $top, $select and $expand.
            // Here all children come back in one response and query options are ignored.
            for (Path p : tree.children(folder)) value.add(json(p));
            JsonObject result = new JsonObject();
            result.add("value", value);
            send(ex, 200, result);
        } else if (method.equals("POST")) {
            JsonObject body = jsonBody(ex);
            String name = body.get("name").getAsString();
            Path target = folder.resolve(name);
            if (Files.exists(target)) {
                if (!body.has("@microsoft.graph.conflictBehavior") || !body.get("@microsoft.graph.conflictBehavior").getAsString().equals("rename")) {
                    error(ex, 409, "nameAlreadyExists", "An item with the same name already exists.");
                    return;
                }
                target = tree.freeName(folder, name);
            }
            Files.createDirectory(target);
            send(ex, 201, json(target));
        } else {
            error(ex, 405, "invalidRequest", method + " is not allowed here");
        }
    }

    private void startSession(HttpExchange ex, Path folder, String name) throws IOException {
        Session session = new Session();
        session.folder = folder;
        session.name = name;
        session.data = Files.createTempFile("graph-upload", ".part");
        String id = UUID.randomUUID().toString();
        synchronized (sessions) {
            sessions.put(id, session);
        }
        JsonObject result = new JsonObject();
        result.addProperty("uploadUrl", url().replace("/v1.0", "") + "/upload/" + id);
        result.addProperty("expirationDateTime", rfc3339(System.currentTimeMillis() + 24 * 3600 * 1000L));
        send(ex, 200, result);
    }

    private void uploadPiece(HttpExchange ex, String id) throws IOException {
        Session session;
        synchronized (sessions) {
            session = sessions.get(id);
        }
        if (session == null) {
            error(ex, 404, "itemNotFound", "The upload session was not found.");
            return;
        }
        byte[] bytes = body(ex);
        Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Range")));
        if (!m.matches()) {
            error(ex, 400, "invalidRange", "Content-Range is missing or malformed.");
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = Long.parseLong(m.group(2));
        long total = Long.parseLong(m.group(3));
        if (start != session.received) {
            error(ex, 416, "invalidRange", "Expected the fragment to start at " + session.received + ".");
            return;
        }
        if (end - start + 1 != bytes.length || end >= total) {
            error(ex, 400, "invalidRange", "The fragment length does not match Content-Range.");
            return;
        }
        if (end + 1 < total && bytes.length % FRAGMENT_UNIT != 0) {
            error(ex, 400, "invalidRange", "Fragments must be a multiple of 320 KiB.");
            return;
        }
        try (RandomAccessFile out = new RandomAccessFile(session.data.toFile(), "rw")) {
            out.seek(start);
            out.write(bytes);
        }
        session.received = end + 1;
        if (session.received < total) {
            JsonArray next = new JsonArray();
            next.add(session.received + "-");
            JsonObject result = new JsonObject();
            result.add("nextExpectedRanges", next);
            send(ex, 202, result);
            return;
        }
        synchronized (sessions) {
            sessions.remove(id);
        }
        Path target = session.folder.resolve(session.name);
        boolean existed = Files.exists(target);
        if (existed) tree.delete(target);
        tree.move(session.data, target);
        send(ex, existed ? 200 : 201, json(target));
    }

    private JsonObject drive() throws IOException {
        long used = tree.usedBytes();
        JsonObject quota = new JsonObject();
        quota.addProperty("total", QUOTA_TOTAL);
        quota.addProperty("used", used);
        quota.addProperty("remaining", QUOTA_TOTAL - used);
        // Fixed at 0, whereas Graph reports the bytes held in the recycle bin.
        quota.addProperty("deleted", 0);
        quota.addProperty("state", "normal");
        JsonObject user = new JsonObject();
        user.addProperty("displayName", LocalAccount.DISPLAY_NAME);
        JsonObject owner = new JsonObject();
        owner.add("user", user);
        JsonObject drive = new JsonObject();
        drive.addProperty("id", "local-drive");
        drive.addProperty("driveType", "personal");
        drive.add("owner", owner);
        drive.add("quota", quota);
        return drive;
    }

    private JsonObject json(Path p) throws IOException {
        String id = tree.id(p);
        BasicFileAttributes attrs = Files.readAttributes(p, BasicFileAttributes.class);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", p.equals(tree.root()) ? "root" : p.getFileName().toString());
        item.addProperty("size", attrs.isDirectory() ? 0 : attrs.size());
        item.addProperty("createdDateTime", rfc3339(attrs.creationTime().toMillis()));
        item.addProperty("lastModifiedDateTime", rfc3339(attrs.lastModifiedTime().toMillis()));
        item.addProperty("webUrl", url().replace("/v1.0", "") + "/view/" + id);
        if (p.equals(tree.root())) {
            item.add("root", new JsonObject());
        } else {
            JsonObject parent = new JsonObject();
            parent.addProperty("driveId", "local-drive");
            parent.addProperty("driveType", "personal");
            parent.addProperty("id", tree.parentId(p));
            String rel = tree.root().relativize(p.getParent()).toString();
            parent.addProperty("path", "/drive/root:" + (rel.isEmpty() ? "" : "/" + rel));
            item.add("parentReference", parent);
        }
        if (attrs.isDirectory()) {
            JsonObject folder = new JsonObject();
            folder.addProperty("childCount", tree.children(p).size());
            item.add("folder", folder);
        } else {
            JsonObject file = new JsonObject();
            String type = URLConnection.guessContentTypeFromName(p.getFileName().toString());
            file.addProperty("mimeType", type != null ? type : "application/octet-stream");
            item.add("file", file);
            item.addProperty("@microsoft.graph.downloadUrl", url() + "/me/drive/items/" + id + "/content");
        }
        if (tree.isShared(id)) {
            JsonObject shared = new JsonObject();
            shared.addProperty("scope", "anonymous");
            item.add("shared", shared);
        }
        return item;
    }

    @Override
    void error(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(ex, status, body);
    }
}
