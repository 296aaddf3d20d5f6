/*
 * Persists a large-file scan as a JSON list in private SharedPreferences, together with the scan
 * time and the minimum size used. saveResults writes all three keys, while updateResults and
 * removeFiles rewrite only the list and leave the time and threshold as they were. loadResults is
 * the single read path that filterResults and removeFiles build on: it decodes the list, drops
 * entries whose files no longer exist, and wipes the cache if decoding fails. Writes use apply,
 * which updates memory at once and saves to disk asynchronously.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordaro.SmartFileManager.classes.LargeFileItem;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LargeFileScanCache {
    private static final String LOG_TAG1 = "LargeFileScanCache";
    private static final String LOG_TAG2 = "FM";

    private static final String PREFS_NAME = "large_file_scan_cache";
    private static final String KEY_SCAN_RESULTS = "scan_results";
    private static final String KEY_SCAN_TIMESTAMP = "scan_timestamp";
    private static final String KEY_MIN_SIZE_THRESHOLD = "min_size_threshold";

    private final SharedPreferences prefs;
    private final Gson gson;

    public LargeFileScanCache(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    /**
     * Stamps the current time and the threshold next to the list; getLastScanTimeAgo and
     * getCachedMinSizeThreshold read them back.
     */
    public void saveResults(List<LargeFileItem> items, long minSizeBytes) {
        String json = gson.toJson(items);
        prefs.edit()
                .putString(KEY_SCAN_RESULTS, json)
                .putLong(KEY_SCAN_TIMESTAMP, System.currentTimeMillis())
                .putLong(KEY_MIN_SIZE_THRESHOLD, minSizeBytes)
                .apply();
    }

    /**
     * Returns null when nothing is stored or decoding fails, so callers must tell null (no cache)
     * apart from an empty list (a cache whose files have all vanished).
     */
    public List<LargeFileItem> loadResults() {
        String json = prefs.getString(KEY_SCAN_RESULTS, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // LargeFileItem objects rather than plain maps.
            Type listType = new TypeToken<ArrayList<LargeFileItem>>() {}.getType();
            List<LargeFileItem> items = gson.fromJson(json, listType);
            if (items != null) {
                // Pruning affects only the returned list; the stored JSON keeps the missing
                // entries until something writes the list back.
                items.removeIf(item -> !new File(item.getPath()).exists());
            }
            return items;
        } catch (Exception e) {
            clearCache();
            return null;
        }
    }

    public void updateResults(List<LargeFileItem> items) {
        String json = gson.toJson(items);
        prefs.edit()
                .putString(KEY_SCAN_RESULTS, json)
                .apply();
    }

    /**
     * Entries are matched by exact path string, so every stored copy of a path is removed. Because
     * the list comes from loadResults, the rewritten list also loses entries whose files have
     * vanished.
     */
    public void removeFiles(List<LargeFileItem> filesToRemove) {
        List<LargeFileItem> currentResults = loadResults();
        if (currentResults == null) return;

        for (LargeFileItem fileToRemove : filesToRemove) {
            currentResults.removeIf(item -> item.getPath().equals(fileToRemove.getPath()));
        }

        updateResults(currentResults);
    }

    public boolean hasCache() {
        return prefs.contains(KEY_SCAN_RESULTS) && prefs.contains(KEY_SCAN_TIMESTAMP);
    }

    public long getLastScanTimestamp() {
        return prefs.getLong(KEY_SCAN_TIMESTAMP, 0);
    }

    public long getCachedMinSizeThreshold() {
        return prefs.getLong(KEY_MIN_SIZE_THRESHOLD, 0);
    }

    public void clearCache() {
        prefs.edit()
                .remove(KEY_SCAN_RESULTS)
                .remove(KEY_SCAN_TIMESTAMP)
                .remove(KEY_MIN_SIZE_THRESHOLD)
                .apply();
    }

    public String getLastScanTimeAgo() {
        long timestamp = getLastScanTimestamp();
        if (timestamp == 0) return null;

        long diff = System.currentTimeMillis() - timestamp;

        // Integer division truncates each unit: 90 minutes gives minutes 90 and hours 1, so the
        // result is "1 hour ago"; 25 hours gives "1 day ago"; from seven days on the absolute date
        // is shown.
        long minutes = diff / (1000 * 60);
        long hours = diff / (1000 * 60 * 60);
        long days = diff / (1000 * 60 * 60 * 24);

        if (minutes < 1) {
            return "just now";
        } else if (minutes < 60) {
            return minutes + " min ago";
        } else if (hours < 24) {
            return hours + " hour" + (hours > 1 ? "s" : "") + " ago";
        } else if (days < 7) {
            return days + " day" + (days > 1 ? "s" : "") + " ago";
        } else {
            return FileFormatters.date(timestamp);
        }
    }

    /**
     * filterIndex 0 keeps every type; 1 to 4 keep video, image, audio or APK MIME types; any other
     * value keeps nothing, since matchType stays false.
     */
    public List<LargeFileItem> filterResults(long minSizeBytes, int filterIndex) {
        List<LargeFileItem> cachedResults = loadResults();
        if (cachedResults == null) return null;

        List<LargeFileItem> filtered = new ArrayList<>();
        for (LargeFileItem item : cachedResults) {
            // The threshold is inclusive, so an item of exactly minSizeBytes is kept.
            if (item.getSize() < minSizeBytes) continue;

            if (filterIndex != 0) {
                String mimeType = item.getMimeType() != null ? item.getMimeType() : "";
                boolean matchType = false;

                switch (filterIndex) {
                    case 1:
                        matchType = mimeType.startsWith("video/");
                        break;
                    case 2:
                        matchType = mimeType.startsWith("image/");
                        break;
                    case 3:
                        matchType = mimeType.startsWith("audio/");
                        break;
                    case 4:
                        matchType = mimeType.equals("application/vnd.android.package-archive");
                        break;
                }

                if (!matchType) continue;
            }

            filtered.add(item);
        }

        // Sorting largest first before truncating makes the 100 kept items the largest matches.
        filtered.sort((a, b) -> Long.compare(b.getSize(), a.getSize()));

        if (filtered.size() > 100) {
            // subList returns a view backed by the sorted list, not an independent copy.
            filtered = filtered.subList(0, 100);
        }

        return filtered;
    }
}
