package localcloud;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Stand-in storage for the local cloud servers: real files and folders under one directory, each
 * given an item id on first sight (ids last while the server runs). Files that are put there by
 * hand show up on the next listing.
 */
public class DiskTree {
    private final Path root;
    private final String rootId;
    private final Map<String, Path> paths = new HashMap<>();
    private final Map<Path, String> ids = new HashMap<>();
    private final Set<String> starred = new HashSet<>();
    private final Set<String> shared = new HashSet<>();

    public DiskTree(Path root, String rootId) throws IOException {
        this.root = Files.createDirectories(root).toAbsolutePath().normalize();
        this.rootId = rootId;
        paths.put(rootId, this.root);
        ids.put(this.root, rootId);
    }

    public Path root() {
        return root;
    }

    public String rootId() {
        return rootId;
    }

    public synchronized String id(Path path) {
        return ids.computeIfAbsent(path, p -> {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            paths.put(id, p);
            return id;
        });
    }

    /** The item's path, or null when no such item exists on disk. */
    public synchronized Path path(String id) throws IOException {
        if (id == null) return null;
        Path path = paths.get(id);
        if (path == null) {
            try (Stream<Path> all = Files.walk(root)) {
                all.forEach(this::id);
            }
            path = paths.get(id);
        }
        return path != null && Files.exists(path) ? path : null;
    }

    public synchronized List<Path> children(Path folder) throws IOException {
        List<Path> list = new ArrayList<>();
        try (Stream<Path> stream = Files.list(folder)) {
            stream.forEach(list::add);
        }
        list.forEach(this::id);
        return list;
    }

    public synchronized List<Path> all() throws IOException {
        List<Path> list = new ArrayList<>();
        try (Stream<Path> stream = Files.walk(root)) {
            stream.filter(p -> !p.equals(root)).forEach(list::add);
        }
        list.forEach(this::id);
        return list;
    }

    public String parentId(Path path) {
        return path.equals(root) ? null : id(path.getParent());
    }

    /** A free name in the folder: the name itself, else "name (n).ext". */
    public Path freeName(Path folder, String name) {
        Path target = folder.resolve(name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; Files.exists(target); n++) {
            target = folder.resolve(base + " (" + n + ")" + ext);
        }
        return target;
    }

    /** Moves or renames an item; the item and everything in it keep their ids. */
    public synchronized Path move(Path from, Path to) throws IOException {
        Files.move(from, to);
        Map<Path, String> moved = new HashMap<>();
        ids.entrySet().removeIf(e -> {
            if (!e.getKey().startsWith(from)) return false;
            moved.put(to.resolve(from.relativize(e.getKey())), e.getValue());
            return true;
        });
        moved.forEach((p, id) -> {
            ids.put(p, id);
            paths.put(id, p);
        });
        return to;
    }

    public synchronized Path copy(Path from, Path to) throws IOException {
        Files.copy(from, to, StandardCopyOption.COPY_ATTRIBUTES);
        return to;
    }

    public synchronized void delete(Path path) throws IOException {
        try (Stream<Path> stream = Files.walk(path)) {
            for (Path p : (Iterable<Path>) stream.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
                String id = ids.remove(p);
                if (id != null) paths.remove(id);
            }
        }
    }

    public synchronized boolean isStarred(String id) {
        return starred.contains(id);
    }

    public synchronized void setStarred(String id, boolean value) {
        if (value) starred.add(id); else starred.remove(id);
    }

    public synchronized boolean isShared(String id) {
        return shared.contains(id);
    }

    public synchronized void setShared(String id) {
        shared.add(id);
    }

    public long size(Path path) throws IOException {
        return Files.isDirectory(path) ? 0 : Files.size(path);
    }

    public long usedBytes() throws IOException {
        long used = 0;
        for (Path p : all()) used += size(p);
        return used;
    }
}
