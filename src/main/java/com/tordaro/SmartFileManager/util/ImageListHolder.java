/*
 * Passes one list of path strings through a static slot: setPending stores a copy, and takePending
 * returns it once, leaving null behind.
 */
package com.tordaro.SmartFileManager.util;

import java.util.ArrayList;
import java.util.List;

public final class ImageListHolder {
    private static volatile List<String> pending;

    private ImageListHolder() {}

    public static void setPending(List<String> paths) {
        pending = paths != null ? new ArrayList<>(paths) : null;
    }

    public static List<String> takePending() {
        List<String> p = pending;
        pending = null;
        return p;
    }

    public static void clear() {
        pending = null;
    }
}
