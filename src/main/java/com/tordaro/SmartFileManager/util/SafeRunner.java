/*
 * Static guards that run a task, show a toast or start an activity only when the target Fragment,
 * Activity or Context is usable. Exceptions thrown by that work are caught and sent to Logger
 * instead of reaching the caller. The UI-thread variants check lifecycle state twice: once before
 * posting and again when the posted task runs, since the screen may be torn down in between. Apart
 * from the return value of startActivitySafely, nothing here tells the caller whether the work
 * ran.
 */
package com.tordaro.SmartFileManager.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tordaro.SmartFileManager.R;

import unnamed.ExceptionMessages;

public final class SafeRunner {

    private static final String LOG_TAG1 = "SafeRunner";
    private static final String LOG_TAG2 = "FM";

    /**
     * The private constructor reflects that only static helpers live here.
     */
    private SafeRunner() {}

    // ══════════════════════════════════════════════════════════════
    // Generic
    // ══════════════════════════════════════════════════════════════
    public static void runIfFragmentAlive(@Nullable Fragment fragment, @NonNull Runnable task) {

        // Runs the task on the calling thread; this overload does no thread switch and skips
        // silently when the fragment is detached.
        if(fragment == null || !fragment.isAdded() || fragment.getActivity() == null) {
            return;
        }

        try {
            // Only Exception is caught; an Error thrown by the task still reaches the caller.
            task.run();
        } catch (final Exception e) {
            String msg = ExceptionMessages.format(e, new StringBuilder("runIfFragmentAlive error: "));
            Logger.e(LOG_TAG1, LOG_TAG2, msg);
        }
    }

    // ══════════════════════════════════════════════════════════════
    // UI Thread
    // ══════════════════════════════════════════════════════════════

    public static void runOnUiThreadSafely(@Nullable Activity activity, @NonNull Runnable task) {
        // Activity null or finishing → Safe Exit
        if (activity == null ||
                activity.isFinishing() ||
                activity.isDestroyed()) {
            return;
        }

        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts
        // it, so the lifecycle may change before it runs.
        activity.runOnUiThread(() -> {
            // Check again Inside UI Thread (time of run)
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }


            try {
                task.run();
            } catch (final Exception e) {
                String msg = ExceptionMessages.format(e, new StringBuilder("runOnUiThreadSafely(activity) error: "));
                Logger.e(LOG_TAG1, LOG_TAG2, msg);
            }
        });
    }

    public static void runOnUiThreadSafely(@Nullable Fragment fragment, @NonNull Runnable task) {
        // Fragment null or not added → Safe Exit
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        // Fragment tied to an Activity
        final Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        activity.runOnUiThread(() -> {
            // Check again Inside UI Thread (time of run)
            if (!fragment.isAdded()) {
                return;
            }

            try {
                task.run();
            } catch (final Exception e) {
                String msg = ExceptionMessages.format(e, new StringBuilder("runOnUiThreadSafely error: "));
                Logger.e(LOG_TAG1, LOG_TAG2, msg);
            }
        });
    }

    // ══════════════════════════════════════════════════════════════
    // Extras (Toast, Intent)
    // ══════════════════════════════════════════════════════════════
    public static void showToastSafely(@Nullable Context context, @NonNull String message) {
        if (context == null) {
            return;
        }

        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (final Exception e) {
            String msg = ExceptionMessages.format(e, new StringBuilder("Toast error: "));
            Logger.e(LOG_TAG1, LOG_TAG2, msg);
        }
    }

    /**
     * resId must name a string resource; otherwise Toast.makeText throws
     * Resources.NotFoundException, which is caught below.
     */
    public static void showToastSafely(@Nullable Context context, int resId) {
        if (context == null) {
            return;
        }
        try {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } catch (final Exception e) {
            String msg = ExceptionMessages.format(e, new StringBuilder("Toast error: "));
            Logger.e(LOG_TAG1, LOG_TAG2, msg);
        }
    }

    /**
     * Returns true only when startActivity returns without throwing. A missing handler and a
     * SecurityException both show the same no-app toast, while any other exception is only logged.
     */
    public static boolean startActivitySafely(@NonNull Context context, @NonNull Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only the action is logged, and it is null for an intent built solely from a
            // component.
            Logger.e(LOG_TAG1, LOG_TAG2, "No app to handle intent: " + intent.getAction());
            showToastSafely(context, R.string.text_no_app_found);
        } catch (SecurityException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Security error: " + e.getMessage());
            showToastSafely(context, R.string.text_no_app_found);
        } catch (final Exception e) {
            String msg = ExceptionMessages.format(e, new StringBuilder("startActivity error: "));
            Logger.e(LOG_TAG1, LOG_TAG2, msg);
        }
        return false;
    }
}
