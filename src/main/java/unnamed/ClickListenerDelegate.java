/*
 * A single click listener type serving many screens. Each instance stores a kind number, a target
 * object and an argument, and on a click it hands both objects plus the clicked view to the static
 * handler chosen by that kind. Kinds 0 to 16 each select a different handler, and any other kind
 * falls through to the TrashFragment handler. The target and argument are held as plain objects
 * and cast only when the click arrives, so a mismatch between kind and object types surfaces then
 * as a ClassCastException rather than at construction.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.inmobi.media.Nj;
import com.inmobi.media.ads.network.inmobiJson.model.Image;
import com.mbridge.msdk.config.dynamic.baseview.cusview.FeedBackLinerLayout;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.activity.ImageViewerActivity;
import com.tordaro.SmartFileManager.adapter.DuplicateFilesAdapter;
import com.tordaro.SmartFileManager.adapter.JunkCategoryAdapter;
import com.tordaro.SmartFileManager.classes.CustomViewHolder;
import com.tordaro.SmartFileManager.classes.DuplicateFileGroup;
import com.tordaro.SmartFileManager.cloud.GoogleDriveDialogHelper;
import com.tordaro.SmartFileManager.fragment.FavoritesFragment;
import com.tordaro.SmartFileManager.fragment.FileExplorerFragment;
import com.tordaro.SmartFileManager.fragment.GoogleDriveFragment;
import com.tordaro.SmartFileManager.fragment.MainFragment;
import com.tordaro.SmartFileManager.fragment.PCConnectionFragment;
import com.tordaro.SmartFileManager.fragment.RecentFilesFragment;
import com.tordaro.SmartFileManager.fragment.TrashFragment;
import com.tordaro.SmartFileManager.ftp.DuplicateFileDialog;
import com.tordaro.SmartFileManager.ftp.FtpLocalPanel;
import com.tordaro.SmartFileManager.ftp.FtpRemotePanel;

import java.io.File;

public final class ClickListenerDelegate implements View.OnClickListener {
    /**
     * Selects the handler in onClick and stays fixed for the life of the listener.
     */
    public final int kind;
    /**
     * Object whose class owns the chosen handler; it is passed as that handler's first argument.
     */
    public final Object target;
    /**
     * Extra per-listener value, such as a dialog, file, path string or view holder, passed as the
     * handler's second argument.
     */
    public final Object argument;

    /**
     * Argument order is kind, then target, then argument; the target is what gets cast to the
     * handler's owning class.
     */
    public ClickListenerDelegate(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object obj = this.argument;
        Object obj2 = this.target;
        // Every case returns right after its handler, so exactly one handler runs per click.
        switch (kind) {
            case 0:
                DuplicateFileDialog.cancelAction((DuplicateFileDialog) obj2, (String) obj, view);
                return;
            case 1:
                DuplicateFilesAdapter.handleFileClick((DuplicateFilesAdapter) obj2, (DuplicateFileGroup.DuplicateFileItem) obj, view);
                return;
            case 2:
                FavoritesFragment.confirmDeleteAll((FavoritesFragment) obj2, (AlertDialog) obj, view);
                return;
            case 3:
                FeedBackLinerLayout.b((FeedBackLinerLayout) obj2, (RadioButton) obj, view);
                return;
            case 4:
                FileExplorerFragment.FileExplorerAdapter.onItemClick((FileExplorerFragment.FileExplorerAdapter) obj2, (CustomViewHolder) obj, view);
                return;
            case 5:
                FtpLocalPanel.openBreadcrumbPath((FtpLocalPanel) obj2, (File) obj, view);
                return;
            case 6:
                FtpRemotePanel.onBreadcrumbClicked((FtpRemotePanel) obj2, (String) obj, view);
                return;
            case 7:
                GoogleDriveDialogHelper.onPathClick((GoogleDriveDialogHelper) obj2, (String) obj, view);
                return;
            case 8:
                GoogleDriveFragment.onConfirmGoHomeClick((GoogleDriveFragment) obj2, (AlertDialog) obj, view);
                return;
            case 9:
                ImageViewerActivity.onConfirmDeleteClick((ImageViewerActivity) obj2, (AlertDialog) obj, view);
                return;
            case 10:
                JunkCategoryAdapter.dispatchFileClick((JunkCategoryAdapter) obj2, (File) obj, view);
                return;
            case 11:
                MainActivity.onNavHeaderClick((MainActivity) obj2, (Runnable) obj, view);
                return;
            case 12:
                MainFragment.RecentThumbAdapter.onItemClick((MainFragment.RecentThumbAdapter) obj2, (MainFragment.RecentThumbAdapter.RealViewHolder) obj, view);
                return;
            case 13:
                Nj.a((Nj) obj2, (Image) obj, view);
                return;
            case 14:
                PCConnectionFragment.runStopAndDismiss((PCConnectionFragment) obj2, (AlertDialog) obj, view);
                return;
            case 15:
                RecentFilesFragment.confirmMultiDelete((RecentFilesFragment) obj2, (AlertDialog) obj, view);
                return;
            case 16:
                Snackbar.a((Snackbar) obj2, (View.OnClickListener) obj, view);
                return;
            // Reached for any kind outside 0 to 16, negative values included, so a kind of 17 or
            // -1 also calls TrashFragment.confirmEmptyTrash.
            default:
                TrashFragment.confirmEmptyTrash((TrashFragment) obj2, (AlertDialog) obj, view);
        }
    }
}
