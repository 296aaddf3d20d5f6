/*
 * Fills a folder list with the subfolders returned by a cloud listing call. The constructor
 * captures a progress bar, the list that backs the adapter, and the adapter itself. On success the
 * UI-thread handler hides the bar, replaces the list's contents and hands the list to the adapter.
 * On error it hides the bar and shows the raw message in a short toast. Either result is dropped
 * when the fragment is no longer added or has no activity.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudFileAdapter;
import com.tordaro.SmartFileManager.cloud.CloudService;

import java.util.List;

class OneDriveDialogHelper$11 implements CloudService.CloudCallback<List<CloudFile>> {
    final /* synthetic */ OneDriveDialogHelper this$0;
    /**
     * Raw List owned by the caller and shared with val$adapter. It is cleared and refilled in
     * place, so the caller's reference keeps pointing at the current contents.
     */
    final /* synthetic */ List val$folderList;
    final /* synthetic */ CloudFileAdapter val$adapter;
    final /* synthetic */ ProgressBar val$progressBar;

    public OneDriveDialogHelper$11(
            OneDriveDialogHelper helper, ProgressBar progressBar, List list, CloudFileAdapter adapter) {
        super();
        this.this$0 = helper;
        this.val$progressBar = progressBar;
        this.val$folderList = list;
        this.val$adapter = adapter;
    }

    // UI 스레드 Runnable에서 호출하는 진입점
    public static void runSuccess(OneDriveDialogHelper$11 callback, ProgressBar pb, List list, List subFolders,
            CloudFileAdapter adapter) {
        callback.handleSuccess(pb, list, subFolders, adapter);
    }

    public static void runError(OneDriveDialogHelper$11 callback, ProgressBar pb, String error) {
        callback.handleError(pb, error);
    }

    @Override
    public void onSuccess(List<CloudFile> subFolders) {
        // The result is skipped when the fragment is detached, because getActivity() would be null
        // and runOnUiThread could not be reached.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        {
            OneDriveDialogHelper.getFragment(this.this$0).getActivity()
                    .runOnUiThread(() -> runSuccess(this, val$progressBar, val$folderList,
                            subFolders, val$adapter));
        }
    }

    private void handleSuccess(
            ProgressBar pb,
            List list,
            List subFolders,
            CloudFileAdapter adapter) {
        // Checked again on the UI thread, since the fragment may have been removed after the
        // Runnable was posted.
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) return;
        // The progress bar may be null. In that case only the list and the adapter are updated.
        if (pb != null) pb.setVisibility(View.GONE);
        // Clearing before addAll replaces the contents instead of appending. A second result
        // therefore does not duplicate entries, and an empty subFolders leaves the list empty.
        list.clear();
        list.addAll(subFolders);
        adapter.updateFiles(list);
    }

    @Override
    public void onError(String error) {
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded() || OneDriveDialogHelper.getFragment(this.this$0).getActivity() == null) {
            return;
        }
        OneDriveDialogHelper.getFragment(this.this$0).getActivity()
                .runOnUiThread(() -> runError(this, val$progressBar, error));
    }

    private void handleError(ProgressBar pb, String error) {
        if (!OneDriveDialogHelper.getFragment(this.this$0).isAdded()) return;
        if (pb != null) pb.setVisibility(View.GONE);
        // The error text is shown exactly as received, with no localized prefix. The rename and
        // folder-creation callbacks add a prefix.
        Toast.makeText(
                        OneDriveDialogHelper.getFragment(this.this$0).getContext(), error, Toast.LENGTH_SHORT)
                .show();
    }
}
