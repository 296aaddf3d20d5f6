/*
 * Runs one of four static startup calls on a stored Context, chosen by variant, so the call can be
 * posted to a thread or an executor.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.profileinstaller.ProfileInstallerInitializer;

public final class InitRunnable implements Runnable {
    public final Context context;
    public final int variant;

    public InitRunnable(Context context, int variant) {
        this.variant = variant;
        this.context = context;
    }

    public final void run() {
        // Variants 0 and 1 go to AppCompatDelegate. Variant 2 and any other value go to
        // ProfileInstallerInitializer.
        switch (this.variant) {
            case 0:
                AppCompatDelegate.a(this.context);
                return;
            case 1:
                AppCompatDelegate.b(this.context);
                return;
            case 2:
                ProfileInstallerInitializer.b(this.context);
                return;
            default:
                ProfileInstallerInitializer.a(this.context);
                return;
        }
    }
}
