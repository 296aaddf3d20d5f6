/*
 * Runs delete, move and download on the files picked in the fragment's adapter. Each of the three
 * batch actions reads the selected ids and maps them to CloudFile objects from the adapter's
 * current list. It then asks for confirmation or a target folder and starts one service call per
 * file. The callbacks of a batch share two atomic counters, and once the finished count reaches
 * the batch size the closing work runs on the UI thread: it hides the progress bar or dialog,
 * leaves selection mode and shows a count toast.
 */
package com.tordaro.SmartFileManager.cloud.onedrive;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.cloud.CloudFile;
import com.tordaro.SmartFileManager.cloud.CloudFileAdapter;
import com.tordaro.SmartFileManager.cloud.CloudService;
import com.tordaro.SmartFileManager.fragment.OneDriveFragment;
import com.tordaro.SmartFileManager.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * OneDriveFragment의 다중선택 모드 처리를 담당하는 헬퍼 클래스
 * - 선택 파일 목록 구성
 * - 배치 삭제/이동/다운로드
 * - 진행상황 다이얼로그 관리
 */
public class OneDriveSelectionHelper {
    private static final String LOG_TAG1 = "OneDriveSelectionHelper";
    private static final String LOG_TAG2 = "FM";

    /**
     * All UI, adapter, service and selection-mode state is reached through this fragment.
     */
    private final OneDriveFragment fragment;

    public OneDriveSelectionHelper(OneDriveFragment fragment) {
        this.fragment = fragment;
        Logger.d(LOG_TAG1, LOG_TAG2, "OneDriveSelectionHelper()");
    }

    // ══════════════════════════════════════════════════════════════════════
    // 내부 유틸
    // ══════════════════════════════════════════════════════════════════════

    /**
     * 선택된 ID 집합에 해당하는 CloudFile 목록 반환
     */
    private List<CloudFile> getSelectedFileList(Set<String> selectedIds) {
        List<CloudFile> result = new ArrayList<>();
        CloudFileAdapter adapter = fragment.getAdapter();
        if (adapter == null) return result;

        // Ids missing from the adapter's current list are dropped, and the result follows the
        // adapter's order, not the set's.
        for (CloudFile file : adapter.getCurrentFiles()) {
            if (selectedIds.contains(file.getId())) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * 진행상황 업데이트 (UI 스레드)
     */
    private void updateBatchProgress(int completed, int failed, int total, AlertDialog progressDialog) {
        // Called from service callbacks; the fragment is checked before posting and again inside
        // the runnable, because it may be detached while the runnable waits.
        if (!fragment.isAdded() || fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(() -> {
            if (!fragment.isAdded()) return;
            // Here completed counts every finished file, failures included. Example: total 5 after
            // 3 successes and 1 error gives completed 4 and failed 1, so the message shows 4 of 5
            // plus the failed suffix.
            String msg = fragment.getString(R.string.text_progress_count_fmt, completed, total);
            if (failed > 0) {
                msg += fragment.getString(R.string.text_n_failed_suffix_fmt, failed);
            }
            progressDialog.setMessage(msg);

            // On the last result the dialog closes, and the toast counts successes as total minus
            // failed, for example 4/5 for one error in five.
            if (completed >= total) {
                progressDialog.dismiss();
                // 다중선택 모드 자동 해제
                fragment.exitSelectionMode();
                String toastMsg = fragment.getString(R.string.text_download_complete)
                        + " (" + (total - failed) + "/" + total + ")";
                Toast.makeText(fragment.getContext(), toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 일괄 삭제 완료 처리 (UI 스레드)
     */
    private void onBatchDeleteComplete(int total, int failed) {
        if (!fragment.isAdded() || fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(() -> {
            if (!fragment.isAdded()) return;
            fragment.showProgressBar(false);
            // 다중선택 모드 자동 해제
            fragment.exitSelectionMode();

            // Successes are derived as total minus failed; for example, 10 files with 2 errors
            // report (8/10).
            int deleted = total - failed;
            String msg = fragment.getString(R.string.text_deleted) + " (" + deleted + "/" + total + ")";
            Toast.makeText(fragment.getContext(), msg, Toast.LENGTH_SHORT).show();
            fragment.refreshCurrentView();
        });
    }

    /**
     * 일괄 이동 완료 처리 (UI 스레드)
     */
    private void onBatchMoveComplete(int total, int failed) {
        if (!fragment.isAdded() || fragment.getActivity() == null) return;
        fragment.getActivity().runOnUiThread(() -> {
            if (!fragment.isAdded()) return;
            fragment.showProgressBar(false);
            // 다중선택 모드 자동 해제
            fragment.exitSelectionMode();

            // Same derivation as the delete summary.
            int moved = total - failed;
            String msg = fragment.getString(R.string.text_moved) + " (" + moved + "/" + total + ")";
            Toast.makeText(fragment.getContext(), msg, Toast.LENGTH_SHORT).show();
            fragment.refreshCurrentView();
        });
    }

    /**
     * 일괄 삭제 실행
     */
    private void performBatchDelete(List<CloudFile> files) {
        // Here completed counts only successes; a batch is finished when completed plus failed
        // reaches total.
        AtomicInteger completed = new AtomicInteger(0);
        AtomicInteger failed = new AtomicInteger(0);
        int total = files.size();

        fragment.showProgressBar(true);
        OneDriveService svc = fragment.getDriveService();
        if (svc == null) return;

        for (CloudFile file : files) {
            svc.deleteFile(file, new CloudService.CloudCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // Each callback reads the other counter after updating its own, so the
                    // callback for the last file sees done equal to total and fires the summary.
                    // Example: with 3 files finishing as success, error, success, done goes 1, 2,
                    // 3, and only the third call completes the batch.
                    int done = completed.incrementAndGet() + failed.get();
                    if (done >= total) onBatchDeleteComplete(total, failed.get());
                }
                @Override
                public void onError(String error) {
                    // The failure is counted before summing, so it is part of the total check and
                    // of the summary's failed count.
                    failed.incrementAndGet();
                    int done = completed.get() + failed.get();
                    if (done >= total) onBatchDeleteComplete(total, failed.get());
                }
            });
        }
    }

    /**
     * 일괄 이동 실행
     */
    private void performBatchMove(List<CloudFile> files, String destId) {
        // Same counting scheme as performBatchDelete, with destId passed to every move.
        AtomicInteger completed = new AtomicInteger(0);
        AtomicInteger failed = new AtomicInteger(0);
        int total = files.size();

        fragment.showProgressBar(true);
        OneDriveService svc = fragment.getDriveService();
        if (svc == null) return;

        for (CloudFile file : files) {
            svc.moveFile(file, destId, new CloudService.CloudCallback<CloudFile>() {
                @Override
                public void onSuccess(CloudFile result) {
                    int done = completed.incrementAndGet() + failed.get();
                    if (done >= total) onBatchMoveComplete(total, failed.get());
                }
                @Override
                public void onError(String error) {
                    failed.incrementAndGet();
                    int done = completed.get() + failed.get();
                    if (done >= total) onBatchMoveComplete(total, failed.get());
                }
            });
        }
    }

    /**
     * 일괄 다운로드 실행 (진행상황 다이얼로그 포함)
     */
    private void performBatchDownload(List<CloudFile> files) {
        // Unlike delete and move, completed here rises on both success and error, so it alone
        // measures progress, and failed is a part of it.
        AtomicInteger completed = new AtomicInteger(0);
        AtomicInteger failed = new AtomicInteger(0);
        int total = files.size();

        // The user can't dismiss this dialog; it closes only in updateBatchProgress once completed
        // reaches total, or below when no service is available.
        AlertDialog progressDialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_downloading)
                .setMessage(fragment.getString(R.string.text_progress_count_fmt, 0, total))
                .setCancelable(false)
                .create();
        progressDialog.show();

        OneDriveService svc = fragment.getDriveService();
        if (svc == null) {
            progressDialog.dismiss();
            return;
        }

        for (CloudFile file : files) {
            // On Android 10 (Q) and later, files go to the app cache first and are then copied
            // into Downloads through the file operations helper; earlier versions write straight
            // into the public Downloads directory.
            File downloadDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ? fragment.getContext().getCacheDir()
                    : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File destFile = new File(downloadDir, file.getName());

            // onSuccess treats its string argument as the local path of the downloaded file.
            svc.downloadFile(file, destFile.getAbsolutePath(), null, new CloudService.CloudCallback<String>() {
                @Override
                public void onSuccess(String downloadPath) {
                    // Progress is reported before the copy into Downloads, and a copy that throws
                    // is only logged, so that file still counts as completed and not failed.
                    int done = completed.incrementAndGet();
                    updateBatchProgress(done, failed.get(), total, progressDialog);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            File savedFile = new File(downloadPath);
                            if (savedFile.exists()) {
                                fragment.getFileOperations().saveToDownloads(file.getName(), savedFile);
                            }
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2, "MediaStore 저장 실패: " + e.getMessage());
                        }
                    }
                }
                @Override
                public void onError(String error) {
                    failed.incrementAndGet();
                    // completed is also raised on error, so the dialog still reaches total and
                    // closes.
                    completed.incrementAndGet();
                    updateBatchProgress(completed.get(), failed.get(), total, progressDialog);
                }
            });
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // 공개 메서드
    // ══════════════════════════════════════════════════════════════════════

    /**
     * 선택한 파일 다운로드
     */
    public void downloadSelectedFiles() {
        CloudFileAdapter adapter = fragment.getAdapter();
        if (adapter == null) return;

        Set<String> selectedIds = adapter.getSelectedFiles();
        // An empty selection only shows a toast; no dialog appears.
        if (selectedIds.isEmpty()) {
            Toast.makeText(fragment.getContext(), R.string.text_no_files_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        List<CloudFile> selectedFiles = getSelectedFileList(selectedIds);

        // 폴더는 제외하고 파일만 수집
        List<CloudFile> filesToDownload = new ArrayList<>();
        for (CloudFile file : selectedFiles) {
            // Folders are skipped for download; if nothing remains, a separate toast is shown.
            if (!file.isFolder()) {
                filesToDownload.add(file);
            }
        }

        if (filesToDownload.isEmpty()) {
            Toast.makeText(fragment.getContext(), R.string.text_no_downloadable_files, Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "downloadSelectedFiles: " + filesToDownload.size() + " 파일");

        // 확인 다이얼로그
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_download)
                .setMessage(fragment.getString(R.string.text_download_selected_confirm_fmt, filesToDownload.size()))
                .setPositiveButton(R.string.text_download,
                        (dialog, which) -> confirmDownload(filesToDownload, dialog, which))
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }

    /**
     * 확인 후 다운로드 실행
     */
    private void confirmDownload(List<CloudFile> files, DialogInterface dialog, int which) {
        // The dialog and which arguments are ignored; confirming starts the whole batch.
        performBatchDownload(files);
    }

    /**
     * 선택한 파일 삭제
     */
    public void deleteSelectedFiles() {
        CloudFileAdapter adapter = fragment.getAdapter();
        if (adapter == null) return;

        Set<String> selectedIds = adapter.getSelectedFiles();
        if (selectedIds.isEmpty()) {
            Toast.makeText(fragment.getContext(), R.string.text_no_files_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike download, delete keeps folders in the list.
        List<CloudFile> selectedFiles = getSelectedFileList(selectedIds);

        Logger.d(LOG_TAG1, LOG_TAG2, "deleteSelectedFiles: " + selectedFiles.size() + " 파일");

        // 확인 다이얼로그
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.text_delete)
                .setMessage(fragment.getString(R.string.text_delete_selected_confirm_fmt, selectedFiles.size()))
                .setPositiveButton(R.string.text_delete,
                        (dialog, which) -> confirmDelete(selectedFiles, dialog, which))
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }

    /**
     * Reached only from the positive button; cancel passes a null listener and starts nothing.
     */
    private void confirmDelete(List<CloudFile> files, DialogInterface dialog, int which) {
        performBatchDelete(files);
    }

    /**
     * 선택한 파일 이동
     */
    public void moveSelectedFiles() {
        CloudFileAdapter adapter = fragment.getAdapter();
        if (adapter == null) return;

        Set<String> selectedIds = adapter.getSelectedFiles();
        if (selectedIds.isEmpty()) {
            Toast.makeText(fragment.getContext(), R.string.text_no_files_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        // The selection is captured here, so the files moved are the ones selected when the folder
        // chooser opened.
        List<CloudFile> selectedFiles = getSelectedFileList(selectedIds);

        // 폴더 선택 다이얼로그 표시
        fragment.getDialogHelper().showFolderSelectionDialog(
                fragment.getString(R.string.text_move),
                destFolderId -> confirmMove(selectedFiles, destFolderId));
    }

    /**
     * destId is the folder id handed back by the dialog helper's chooser.
     */
    private void confirmMove(List<CloudFile> files, String destId) {
        performBatchMove(files, destId);
    }

    /**
     * 선택 버튼 업데이트
     */
    public void updateSelectionButtons() {
        CloudFileAdapter adapter = fragment.getAdapter();
        if (adapter != null) {
            // Only the count label is updated; a null adapter or a missing label leaves it
            // unchanged.
            int selectedCount = adapter.getSelectedCount();
            // 선택된 파일 개수 업데이트
            TextView countText = fragment.getSelectionCountText();
            if (countText != null) {
                countText.setText(String.valueOf(selectedCount));
            }
        }
    }
}
