/*
 * Keeps up to five recently visited explorer paths, newest first, as one newline-joined string in
 * the default SharedPreferences. push reads the list, moves the given path to the front, drops
 * extras and writes it back. load returns the list, or an empty one when nothing is stored or the
 * context is null.
 */
package com.tordaro.SmartFileManager.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 탐색기 최근 경로(최대 5개).
 */
public final class ExplorerRecentPaths {

    private ExplorerRecentPaths() {}

    public static List<String> load(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return load(sp);
    }

    private static List<String> load(SharedPreferences sp) {
        List<String> out = new ArrayList<>();
        String raw = sp.getString("PREFERENCE_EXPLORER_RECENT_PATHS", "");
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        // Empty lines are skipped, so an empty stored string gives an empty list.
        for (String line : raw.split("\n")) {
            if (line != null && !line.isEmpty()) {
                out.add(line);
            }
        }
        return out;
    }

    public static void push(Context context, String path) {
        if (context == null || path == null || path.isEmpty()) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> list = load(sp);
        // Removing the path first keeps entries unique. Pushing c onto [a,b,c,d,e] gives
        // [c,a,b,d,e].
        list.remove(path);
        list.add(0, path);
        // Pushing f onto [a,b,c,d,e] gives six entries, and the oldest, e, is dropped.
        while (list.size() > 5) {
            list.remove(list.size() - 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(list.get(i));
        }
        sp.edit().putString("PREFERENCE_EXPLORER_RECENT_PATHS", sb.toString()).apply();
    }
}
