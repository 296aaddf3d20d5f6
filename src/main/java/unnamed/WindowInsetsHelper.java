/*
 * Static wrappers for WindowInsetsController and WindowInsets.Builder. Some set or clear the light
 * status-bar and navigation-bar appearance flags, and others put insets or visibility for an inset
 * type into a builder.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {

    public static void resetAppearance(WindowInsetsController windowInsetsController){
        windowInsetsController.setSystemBarsAppearance(0, 0);
    }

    public static void setInsets(WindowInsets.Builder builder, int type, Insets insets) {
        // type is a WindowInsets.Type bit mask, so several inset types can be set in one call.
        builder.setInsets(type, insets);
    }

    public static void setInsetsVisible(WindowInsets.Builder builder, int type, boolean visible) {
        builder.setVisible(type, visible);
    }

    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        // setSystemBarsAppearance takes the new bits and then a mask, and only masked bits change.
        // Passing the flag as both turns it on and leaves the other appearance bits as they were.
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setInsetsIgnoringVisibility(WindowInsets.Builder builder, int type, Insets insets) {
        // Unlike setInsets, these are the insets reported even while bars of that type are hidden.
        // The platform rejects the IME type here with IllegalArgumentException.
        builder.setInsetsIgnoringVisibility(type, insets);
    }

    public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
        // A value of 0 under the flag's mask turns only that flag off.
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        // Same pattern as clearLightStatusBars, applied to the navigation-bar flag.
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
