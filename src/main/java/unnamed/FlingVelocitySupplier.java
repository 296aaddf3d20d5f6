/*
 * Supplies one fling velocity threshold from a ViewConfiguration, chosen at construction: mode 0
 * gives the scaled maximum and any other mode gives the scaled minimum.
 */
package unnamed;

import android.view.ViewConfiguration;

import androidx.core.util.Supplier;

public final class FlingVelocitySupplier implements Supplier {

    public final int mode;
    public final ViewConfiguration configuration;

    public FlingVelocitySupplier(ViewConfiguration configuration, int i) {
        mode = i;
        this.configuration = configuration;
    }

    @Override
    public final Object get() {
        // The value is read anew on every get call and returned boxed as an Integer.
        switch (mode) {
            case 0:
                return configuration.getScaledMaximumFlingVelocity();
            default:
                return configuration.getScaledMinimumFlingVelocity();
        }
    }
}
