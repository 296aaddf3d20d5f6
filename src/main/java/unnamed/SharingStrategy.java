/*
 * Gathers several small unrelated behaviours in one class that implements six interfaces; the kind
 * field affects only what toString reports. It creates unbound server sockets and registers data
 * sources in SourceRegistry, and it offers static helpers that build FilePath values from strings,
 * Files and Paths, re-root a path under ClasspathRoots.ROOT, and check whether a path is not a
 * class file.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;

public final class SharingStrategy implements StartPolicy, PathPredicate, ServerSocketSource, SourceRegistrar, ComponentFactory, ProviderHook {
    public final int kind;

    public SharingStrategy(int kind) {
        this.kind = kind;
    }

    @Override
    public ServerSocket create() throws IOException {
        // No address is bound here; the socket comes back unbound.
        return new ServerSocket();
    }

    public void register(Context context, FileDataSource dataSource, EventSink adEventDispatcher) {
        ConcurrentHashMap concurrentHashMap = SourceRegistry.SOURCES;
        // The class lock makes the lookup and the insert below one step, so two threads
        // registering the same id end up with one shared SourceSession.
        synchronized (SourceRegistry.class) {
            if (dataSource != null) {
                ConcurrentHashMap concurrentHashMap2 = SourceRegistry.SOURCES;
                // Sessions are keyed by dataSource.getId(), so sources with equal ids share a
                // session.
                SourceSession storageRoot = (SourceSession) concurrentHashMap2.get(dataSource.getId());
                if (storageRoot == null) {
                    storageRoot = new SourceSession(context, dataSource);
                    concurrentHashMap2.put(dataSource.getId(), storageRoot);
                    dataSource.prepare();
                    dataSource.getId();
                }
                // The sink is added whether the session was just created or already existed.
                storageRoot.addSink(adEventDispatcher);
                dataSource.prepare();
                dataSource.getId();
            }
        }
        // Runs after the lock is released; when no provider is installed, the refresh is skipped.
        SessionProvider provider = ProviderHolder.current;
        if (provider != null) {
            ((DefaultSessionProvider) provider).refresh();
        }
    }

    @Override
    public String toString() {
        // Only kinds 7 and 8 have names; every other kind falls back to Object's default string.
        switch (kind) {
            case 7:
                return "SharingStarted.Eagerly";
            case 8:
                return "SharingStarted.Lazily";
            default:
                return super.toString();
        }
    }

    public static FilePath fromString(String $this$toPath, boolean normalize) {
        // A null string throws NullPointerException here.
        $this$toPath.getClass();
        ByteSequence fileSystem = PathCodec.SEPARATOR_BYTES;
        Buffer buffer = new Buffer();
        // The string is written into a Buffer as UTF-8 bytes and PathCodec.toPath parses it, with
        // normalize passed straight through.
        buffer.writeUtf8($this$toPath);
        return PathCodec.toPath(buffer, normalize);
    }

    public static FilePath fromFile(File fileDefault) {
        String separator = FilePath.SEPARATOR;
        String pathString = fileDefault.toString();
        pathString.getClass();
        // Files and Paths are converted through their toString and parsed without normalization.
        return fromString(pathString, false);
    }

    public static FilePath fromPath(Path pathDeprecated) {
        String separator = FilePath.SEPARATOR;
        pathDeprecated.getClass();
        return fromString(pathDeprecated.toString(), false);
    }

    public static FilePath resolveRelative(FilePath thisPath, FilePath base) {
        thisPath.getClass();
        base.getClass();
        String baseString = base.bytes.utf8();
        FilePath path = ClasspathRoots.ROOT;
        // The base's UTF-8 text is stripped from the front of this path's text, backslashes become
        // forward slashes, and what remains is resolved against ClasspathRoots.ROOT.
        return path.resolve(StringOps.removePrefix(thisPath.bytes.utf8(), baseString).replace('\\', '/'));
    }

    public static boolean isNotClassFile(FilePath inputPath) {
        FilePath path = ClasspathRoots.ROOT;
        // Only the last name segment is tested, never the directories above it.
        return !StringChecks.endsWith(inputPath.getName(), ".class", true);
    }
}
