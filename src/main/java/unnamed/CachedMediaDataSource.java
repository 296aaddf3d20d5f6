/*
 * Serves media bytes to Android's MediaDataSource from a CacheFile that another component fills,
 * built in the constructor from the same FileDataSource. readAt and getSize block on the cache's
 * lock until the needed bytes or the total length appear, and close releases the cache's access
 * file. Every read seeks and reads one shared random-access handle, so both steps stay inside the
 * lock. OPEN_SOURCES is one static map for all instances, and close removes this source's cache
 * key from it.
 */
package unnamed;

import android.content.Context;
import android.media.MediaDataSource;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ConcurrentHashMap;

public final class CachedMediaDataSource extends MediaDataSource {
    /**
     * Sentinel meaning the length is not known yet; the first getSize call replaces it with the
     * resolved length or with -1.
     */
    public long totalLength = -2147483648L;
    public final Context context;
    public final FileDataSource source;
    public final CacheFile cache;

    public static final ConcurrentHashMap OPEN_SOURCES = new ConcurrentHashMap();

    public CachedMediaDataSource(Context context, FileDataSource dataSource) {
        this.context = context;
        this.source = dataSource;

        this.cache = new CacheFile(this.source);
    }

    @Override
    public final void close() {
        source.getUrl();

        CacheFile cache = this.cache;
        if (cache != null) {
            try {
                // The closed flag keeps the access file from being closed twice. Errors from
                // closing or from touching timestamps are swallowed, so the cache is still marked
                // closed and the key still removed.
                if (!cache.closed) {
                    cache.accessFile.close();
                }
                File partialFile = cache.partialFile;
                if (partialFile != null) {
                    partialFile.setLastModified(System.currentTimeMillis());
                }
                File completeFile = cache.completeFile;
                if (completeFile != null) {
                    completeFile.setLastModified(System.currentTimeMillis());
                }
            } catch (Throwable ignored) {

            }
            cache.closed = true;
        }
        OPEN_SOURCES.remove(source.getCacheKey());
    }

    @Override
    public final long getSize() throws IOException {
        if (totalLength == -2147483648L) {
            if (context == null || TextUtils.isEmpty(source.getUrl())) {
                return -1L;
            }
            long length = -1L;
            CacheFile cache = this.cache;
            // A complete file already holds the full length, so it is read directly and also
            // stored on the cache for readAt.
            if (cache.completeFile.exists()) {
                cache.totalLength = cache.completeFile.length();
                length = cache.totalLength;
            } else {
                // Wait until the total length is known or the cache is closed
                synchronized (cache.lock) {
                    int waited = 0;
                    // The counter grows by 15 per pass and the loop ends once it passes 20000,
                    // after about 1334 passes. If it runs out, length keeps -1 and that -1 is
                    // cached for every later call.
                    do {
                        if (cache.totalLength != -2147483648L || cache.closed) {
                            length = cache.totalLength;
                            break;
                        }
                        waited += 15;
                        try {
                            cache.lock.wait(5L);
                        } catch (InterruptedException e) {
                            throw new IOException("total length InterruptException");
                        }
                    } while (waited <= 20000);
                }
            }
            totalLength = length;
        }
        return totalLength;
    }

    @Override
    public final int readAt(long pos, byte[] buffer, int offset, int size) throws IOException {
        CacheFile cache = this.cache;
        try {
            // Reading exactly at the known end reports end of stream at once, without taking the
            // lock.
            if (pos == cache.totalLength) {
                return -1;
            }
            int waited = 0;
            int read = 0;
            while (!cache.closed) {
                // Read once the requested position is in the cache, otherwise wait for more data
                synchronized (cache.lock) {
                    File completeFile = cache.completeFile;
                    // The readable bound is the complete file's length if that file exists,
                    // otherwise the partial file's current length; for example, pos 5000 with 4096
                    // bytes downloaded takes the waiting branch.
                    if (pos < (completeFile.exists() ? completeFile.length() : cache.partialFile.length())) {
                        cache.accessFile.seek(pos);
                        read = cache.accessFile.read(buffer, offset, size);
                    } else {
                        // Counts 33 per wait even when a notify wakes it early, so the 20000 cap
                        // means about 607 waits rather than a fixed time; waitingPosition holds
                        // pos only while waiting.
                        waited += 33;
                        cache.waitingPosition = pos;
                        cache.lock.wait(33L);
                        cache.waitingPosition = -1L;
                    }
                }
                if (read > 0) {
                    return read;
                }
                // Fails instead of waiting forever once the loader has stopped and status is not
                // -100, unless the download finished with a known total length.
                if (cache.loader.isStopped() && cache.status != -100 && (!cache.finished || cache.totalLength == -1L)) {
                    throw new IOException();
                }
                if (waited >= 20000) {
                    throw new SocketTimeoutException();
                }
            }
            return -1;
        } catch (Throwable t) {
            if (t instanceof IOException) {
                throw (IOException) t;
            }
            throw new IOException();
        }
    }
}
