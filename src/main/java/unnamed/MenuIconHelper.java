package unnamed;

import android.os.Build;
import android.widget.PopupMenu;

import androidx.annotation.RequiresApi;

/**
 * Shows the item icons of a popup menu (API 29+; callers check the version).
 */
public final class MenuIconHelper {
    private MenuIconHelper() {
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    public static void showIcons(PopupMenu popupMenu) {
        popupMenu.setForceShowIcon(true);
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    public static void forceShowIcons(PopupMenu popupMenu) {
        popupMenu.setForceShowIcon(true);
    }
}
