/*
 * Stores the list of duplicate file groups as Gson JSON in a private SharedPreferences file,
 * together with the time of the last full save. `saveResults` writes both keys in one edit, while
 * `updateResults` rewrites only the results and keeps the old scan time. `hasCache` needs both
 * keys, and a timestamp of 0 means no scan has been recorded. Reads give null when nothing usable
 * is stored, and a corrupt entry is cleared on load.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordaro.SmartFileManager.classes.DuplicateFileGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DuplicateScanCache {

    private static final String LOG_TAG1 = "DuplicateScanCache";
    private static final String LOG_TAG2 = "FM";

    private static final String PREFS_NAME = "duplicate_scan_cache";
    private static final String KEY_SCAN_TIMESTAMP = "scan_timestamp";
    private static final String KEY_SCAN_RESULTS = "scan_results";

    private final SharedPreferences prefs;
    private final Gson gson;

    public DuplicateScanCache(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    /**
     * 기존 스캔 결과를 로드합니다.
     */
    public List<DuplicateFileGroup> loadResults() {
        String json = prefs.getString(KEY_SCAN_RESULTS, null);
        if (json != null && !json.isEmpty()) {
            try {
                // The anonymous `TypeToken` subclass captures `ArrayList<DuplicateFileGroup>`, so
                // Gson builds objects of that class rather than generic maps.
                Type listType = new TypeToken<ArrayList<DuplicateFileGroup>>() {
                }.getType();
                return gson.fromJson(json, listType);
            } catch (Exception e) {
                // JSON 파싱 실패 시 캐시 삭제
                clearCache();
                return null;
            }
        }
        // A missing or empty stored string also gives null, so callers must handle null as "no
        // results".
        return null;
    }

    /**
     * 스캔 결과를 저장합니다.
     */
    public void saveResults(List<DuplicateFileGroup> results) {
        String json = gson.toJson(results);
        // Both keys go into one edit, so the scan time and the results change together; `apply`
        // writes to disk asynchronously.
        prefs.edit()
                .putLong(KEY_SCAN_TIMESTAMP, System.currentTimeMillis())
                .putString(KEY_SCAN_RESULTS, json)
                .apply();
    }

    /**
     * 스캔 결과가 있는지 확인합니다.
     */
    public boolean hasCache() {
        return prefs.contains(KEY_SCAN_RESULTS) && prefs.contains(KEY_SCAN_TIMESTAMP);
    }

    /**
     * 마지막 스캔 시간을 반환합니다.
     */
    public long getLastScanTimestamp() {
        return prefs.getLong(KEY_SCAN_TIMESTAMP, 0);
    }

    /**
     * 마지막 스캔 시간을 날짜 형식으로 반환합니다. 기록이 없으면 null을 반환합니다.
     */
    public String getLastScanTimeFormatted() {
        long timestamp = getLastScanTimestamp();
        // 0 is the `getLong` default when no timestamp has been stored.
        if (timestamp == 0) {
            return null;
        }
        return FileFormatters.date(timestamp);
    }

    /**
     * 마지막 스캔 시간을 "n시간 전" 형식으로 반환합니다.
     */
    public String getLastScanTimeAgo(Context context) {
        long timestamp = getLastScanTimestamp();
        if (timestamp == 0) {
            return null;
        }

        long now = System.currentTimeMillis();
        long diffMillis = now - timestamp;

        // Integer division truncates. For example, 90 minutes gives minutes 90 and hours 1, which
        // yields "1 hour ago"; 50 hours gives days 2, which yields "2 days ago".
        long minutes = diffMillis / (60 * 1000);
        long hours = diffMillis / (60 * 60 * 1000);
        long days = diffMillis / (24 * 60 * 60 * 1000);

        // A negative difference, from a clock now earlier than the stored time, also falls here as
        // "just now".
        if (minutes < 1) {
            return "just now";
        } else if (minutes < 60) {
            return minutes + " min ago";
        } else if (hours < 24) {
            return hours + " hour" + (hours > 1 ? "s" : "") + " ago";
        } else if (days < 7) {
            return days + " day" + (days > 1 ? "s" : "") + " ago";
        } else {
            // Seven days or more falls back to the absolute date from `FileFormatters`.
            return FileFormatters.date(timestamp);
        }
    }

    /**
     * 스캔 결과를 업데이트합니다.
     */
    public void updateResults(List<DuplicateFileGroup> results) {
        // The timestamp is left unchanged, so the reported age still reflects the last full scan.
        String json = gson.toJson(results);
        prefs.edit()
                .putString(KEY_SCAN_RESULTS, json)
                .apply();
    }

    /**
     * 캐시를 삭제합니다.
     */
    public void clearCache() {
        prefs.edit()
                .remove(KEY_SCAN_TIMESTAMP)
                .remove(KEY_SCAN_RESULTS)
                .apply();
    }

}
