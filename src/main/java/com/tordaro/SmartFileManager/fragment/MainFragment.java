/*
 * Drives the app's home screen: it shows primary-storage and RAM gauges, per-category file counts
 * and sizes drawn from MediaStore, Downloads and last-month totals, a horizontal strip of recent
 * files, and tiles that open other screens. refreshDataTasks hands four jobs to a thread pool, and
 * each job posts its result through mainHandler to a main-thread method that checks isAdded first.
 * Category totals live in instance fields written by the scan thread, with SharedPreferences
 * holding a durable copy that the UI rereads at most every ten seconds. Result launchers are
 * registered in onCreate, views are bound in onCreateView, and data loading starts in
 * onViewCreated.
 */
package com.tordaro.SmartFileManager.fragment;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.activity.ApkInstallerActivity;
import com.tordaro.SmartFileManager.activity.CodeViewerActivity;
import com.tordaro.SmartFileManager.activity.HtmlViewerActivity;
import com.tordaro.SmartFileManager.activity.ImageViewerActivity;
import com.tordaro.SmartFileManager.activity.MarkdownViewerActivity;
import com.tordaro.SmartFileManager.activity.MusicPlayerActivity;
import com.tordaro.SmartFileManager.activity.PdfReaderActivity;
import com.tordaro.SmartFileManager.activity.TextEditorActivity;
import com.tordaro.SmartFileManager.activity.VaultActivity;
import com.tordaro.SmartFileManager.activity.VideoPlayerActivity;
import com.tordaro.SmartFileManager.classes.PermissionListener;
import com.tordaro.SmartFileManager.ui.RecentFoldersBottomSheet;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.ArchiveExtractManager;
import com.tordaro.SmartFileManager.util.CommonUtils;
import com.tordaro.SmartFileManager.util.ExtractManager;
import com.tordaro.SmartFileManager.util.FileFormatters;
import com.tordaro.SmartFileManager.util.FileUtils;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.util.SearchHistoryManager;
import com.tordaro.SmartFileManager.util.TordaRoNotificationManager;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All state lives in instance fields: view references bound in onCreateView, the stat counters
 * shared with pool threads, and the launchers registered in onCreate. Handlers are bound as method
 * references, and each one checks isAdded itself before it touches views, resources or the
 * fragment manager, because clicks, dialog buttons and posted results can arrive after the
 * fragment has left its activity.
 */
public class MainFragment extends Fragment {
    private static final String LOG_TAG1 = "MainFragment";  //로그 태그
    private static final String LOG_TAG2 = "FM";  //로그 태그

    //Storage
    private int imgCount = 0, audCount = 0, vidCount = 0, docCount = 0, apkCount = 0, arcCount = 0, pdfCount = 0;
    /**
     * Byte totals that pair with the counts above, one per category. All fourteen fields are
     * written by scanAndSaveFileStats on a pool thread and by loadFileStatsToMemory on the main
     * thread, and onInfoUiRefresh reads them to fill the cards and the donut rings. Sizes are
     * longs because a single category can pass the roughly 2 GiB an int can hold.
     */
    private long imgSize = 0, audSize = 0, vidSize = 0, docSize = 0, apkSize = 0, arcSize = 0, pdfSize = 0;

    // ========== 통계 SharedPreferences 캐시 ==========
    private static final String PREFS_STATS = "file_stats";
    /**
     * Keys in the file_stats preferences file. Each category has a count key read with getInt and
     * a size key read with getLong, so scanAndSaveFileStats has to write them with the matching
     * putInt and putLong; a value stored under the other type makes the typed getter throw
     * ClassCastException.
     */
    private static final String KEY_IMG_COUNT = "img_count";
    private static final String KEY_IMG_SIZE = "img_size";
    private static final String KEY_AUD_COUNT = "aud_count";
    private static final String KEY_AUD_SIZE = "aud_size";
    private static final String KEY_VID_COUNT = "vid_count";
    private static final String KEY_VID_SIZE = "vid_size";
    private static final String KEY_DOC_COUNT = "doc_count";
    private static final String KEY_DOC_SIZE = "doc_size";
    private static final String KEY_PDF_COUNT = "pdf_count";
    private static final String KEY_PDF_SIZE = "pdf_size";
    private static final String KEY_APK_COUNT = "apk_count";
    private static final String KEY_APK_SIZE = "apk_size";
    private static final String KEY_ARC_COUNT = "arc_count";
    private static final String KEY_ARC_SIZE = "arc_size";
    /**
     * Holds the wall-clock millis at which a scan finished; it is written in the same apply call
     * as the fourteen totals.
     */
    private static final String KEY_LAST_SCAN = "last_scan_time";
    private static final long FULLSCAN_INTERVAL = 3 * 60 * 60 * 1000L; // 3시간

    /**
     * Item id of the checkable status-bar shortcut entry. onCreateMenu adds it and
     * onMenuItemSelected tests for it before the common items, so a common item with the same id
     * would be handled here instead.
     */
    private static final int MENU_SET_NOTIFICATION = 2004;

    // ========== 인메모리 캐시 ==========
    // SharedPreferences 접근 최소화를 위한 인메모리 캐시
    // - 10초 간격으로만 SharedPreferences에서 읽기, 나머지는 메모리 사용
    private static final long STATS_MEM_CACHE_INTERVAL = 10_000L; // 10초
    /**
     * 0 forces the next load. loadFileStatsToMemory updates it; a finished scan clears it.
     */
    private long lastStatsLoad = 0; // 마지막 로드 시간

    // 비동기 작업을 위한 스레드 풀
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Carries background results onto the main thread. onDestroyView clears every pending message,
     * so none of these runnables reaches views after they are torn down.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreateView and subtracted in onLoadTimeLogged, which logs the time from inflation
     * to the first main-loop turn after onViewCreated.
     */
    private long loadStartMillis = 0;

    // 상단 스토리지/메모리 정보
    private TextView tvStoragePercent, tvStorageUsed, tvStorageFree, tvStorageTotal;
    private ProgressBar memoryBar;      // 메모리 사용량 Progress Bar
    private TextView tvMemoryInfo;
    private TextView tvMemoryPercent;   // 메모리 사용량 % 텍스트
    /**
     * A separate handler for the memory ticker, so onPause can remove memTick alone with
     * removeCallbacks without dropping the result posts queued on mainHandler.
     */
    private final Handler memHandler = new Handler(Looper.getMainLooper());

    // 5초마다 메모리 사용량을 갱신하는 주기 작업
    private final Runnable memTick = new Runnable() {
        @Override
        public void run() {
            updateMemoryInfo();
            // Reposting itself keeps the ticker running; it stops only when onPause removes
            // memTick or onDestroyView clears the handler. Because onResume posts it again, every
            // resume restarts the five-second cycle with an immediate update.
            memHandler.postDelayed(this, 5000L);
        }
    };

    // 최근 파일/스토리지 새로고침 플래그
    private boolean mLastKnownPermissionGranted = false;

    /**
     * Bound only when the layout contains the refresh view. onSwipeRefreshTriggered uses it
     * without a check, which holds because that listener exists only when the view was found;
     * onDestroyView drops the listener and nulls the field.
     */
    private SwipeRefreshLayout swipeRefreshLayout; //리프레쉬 새로고침용

    // --- 권한 요청 결과 처리 헬퍼 ---
    // 설정 화면에서 복귀했을 때 권한 부여 여부를 다시 확인합니다.
    private void onActivityResultReceived(ActivityResult r) {
        // The result arrives asynchronously and the fragment may have been detached meanwhile;
        // without this check getString and the toast would run without a context.
        if (!isAdded() || getContext() == null) return;
        // The outcome is decided from the live permission state, not from the result code in r, so
        // leaving the settings screen by the back button still counts once the switch is on.
        if (isStoragePermissionGranted()) {
            Toast.makeText(getContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
            // The flag keeps the data from loading twice: whichever of this callback and onResume
            // sees the change first reloads and sets the flag, and the other then finds it already
            // true.
            if (!mLastKnownPermissionGranted) {
                mLastKnownPermissionGranted = true;
                refreshDataTasks();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.text_permission_denied_message), Toast.LENGTH_SHORT).show();
        }
    }

    // 런타임 권한 요청 결과를 처리합니다. 성공 시 데이터를 다시 불러옵니다.
    private void onPermissionsResult(Map<String, Boolean> rs) {
        if (!isAdded() || getContext() == null) return;
        // getOrDefault makes a permission missing from the result map read as false, for example
        // when the request was cancelled and the map comes back empty.
        Boolean read = rs.getOrDefault(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        Boolean write = rs.getOrDefault(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // Both permissions must be granted; a grant of READ alone still goes to the denied toast.
        // The null checks guard the unboxing, which would throw NullPointerException on a null
        // Boolean.
        if (read != null && read && write != null && write) {
            Toast.makeText(getContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
            if (!mLastKnownPermissionGranted) {
                mLastKnownPermissionGranted = true;
                refreshDataTasks();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.text_permission_denied_message), Toast.LENGTH_SHORT).show();
        }
    }

    // 스와이프 새로고침 표시를 종료합니다.
    private void onRefreshFinished() {
        // Runs 600 ms after a swipe through postDelayed, by which time the fragment may be gone,
        // so both the attachment and the view are checked.
        if (!isAdded()) return;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // --- 새로고침 / 데이터 재로딩 헬퍼 ---
    private void onSwipeRefreshTriggered() {
        refreshDataTasks();
        // The spinner is hidden after a fixed 600 ms, not when the four background jobs finish;
        // their results keep arriving on mainHandler afterwards and fill the labels then.
        swipeRefreshLayout.postDelayed(this::onRefreshFinished, 600);
    }

    private void onLoadTimeLogged() {
        long now = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, LOG_TAG1, "로딩 끝: " + now + " / 걸린 시간: " + (now - loadStartMillis) + "ms");
    }

    private void onBannerReady() {
        // The manager is built on the first call only and reused after that. onDestroyView
        // destroys and nulls it, so a recreated view gets a new manager bound to the new
        // adContainerView.
        if (bannerAdManager == null)
            bannerAdManager = new AdmobBannerManager(MainFragment.this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        bannerAdManager.showBannerIfAllowed();
    }

    private void onShortcutPathOpened(String path) {
        // Completion callback for ExtractManager: a null path leaves the screen unchanged, and any
        // other path opens the explorer there with a back-stack entry.
        if (path != null) navigateToFileExplorer(path);
    }

    private void onOpenWithPathSelected(String path) {
        // Same handling as onShortcutPathOpened, used as the completion callback of
        // ArchiveExtractManager for archives that are not zip files.
        if (path != null) navigateToFileExplorer(path);
    }

    private void onRefreshScanRequested() {
        // Runs on a pool thread. In this document the scan is only started here, with false, so
        // neither the start toast nor the finish toast is shown.
        scanAndSaveFileStats(false);
    }

    private void refreshDownloadInfo() {
        // Thin wrapper submitted to the executor so the recursive directory walk happens on a pool
        // thread.
        updateDownloadInfo();
    }

    private void refreshNewFilesInfo() {
        updateNewFilesInfo();
    }

    private void showRecentThumbs(List<RecentFileItem> files) {
        // Posted from loadRecentFilesAsync, so the view can be destroyed in between; recyclerView
        // is null after onDestroyView and the list is then dropped.
        if (!isAdded() || getContext() == null || recyclerView == null) return;
        // A new adapter replaces the skeleton adapter rather than hideSkeleton being called on it,
        // so isLoading starts false and the strip shows the real items at once.
        adapter = new RecentThumbAdapter(getContext(), files);
        recyclerView.setAdapter(adapter);
    }

    private void loadRecentFilesAsync() {
        Context ctx = getContext();
        if (ctx == null) return;
        // Runs on a pool thread, so the six MediaStore queries do not block the UI; only the
        // finished list is handed to the main thread. Ten items are requested, which stays below
        // the adapter's cap of fifteen.
        List<RecentFileItem> recentFiles = getRecentFiles(ctx, 10);
        mainHandler.post(() -> showRecentThumbs(recentFiles));
    }

    private void onManageStorageGrantClick(DialogInterface d, int w) {
        if (!isAdded() || getActivity() == null) return;
        Intent i;
        // API 30 and above open the all-files-access settings page; older versions open this app's
        // details page, addressed by a package: URI built from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            i = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        } else {
            i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.parse("package:" + getActivity().getPackageName()));
        }
        try {
            // Launching through activityResultLauncher makes onActivityResultReceived run on
            // return, where the permission is checked again. Failures such as a missing settings
            // activity are only logged, and no toast is shown.
            activityResultLauncher.launch(i);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void onPermissionRationaleDenied(String msg, com.tordaro.SmartFileManager.classes.PermissionListener callback, DialogInterface d, int w) {
        if (isAdded() && getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
        // The callback hears of the denial even when the fragment is detached, while the toast
        // needs a context and is skipped in that case.
        callback.onPermissionDenied();
    }

    private void scanAndSaveFileStatsDone() {
        if (!isAdded()) return;
        // Posted at the start of a scan that asked for toasts; the isAdded check matters because
        // the scan thread posts it without knowing the fragment's state.
        Toast.makeText(getContext(), getString(R.string.text_loading), Toast.LENGTH_SHORT).show();
    }

    private void onStatsScanComplete(boolean showToast) {
        if (!isAdded()) return;
        // The scan's values are in the preferences; they are read back here on the main thread,
        // as a load that ran while the scan thread wrote the fields may have put older ones back.
        lastStatsLoad = 0;
        // updateInfoUI posts onInfoUiRefresh, which, with the stamp at 0, rereads the preferences
        // before filling the labels and rings.
        updateInfoUI();
        if (showToast) {
            Toast.makeText(getContext(), getString(R.string.text_loading_ok), Toast.LENGTH_SHORT).show();
        }
    }

    // 최근 폴더 선택 시 탐색기로 이동
    private void onRecentFolderPicked(String path) {
        // The sheet's callback can run after the fragment stopped being added, in which case the
        // pick is dropped instead of starting a transaction.
        if (isAdded()) {
            navigateToFileExplorerFragment(path);
        }
    }

    // 길게 누르면 최근 폴더 목록 바텀시트 표시
    private boolean onQuickExplorerLongClick(android.view.View v) {
        if (!isAdded()) return false;
        RecentFoldersBottomSheet sheet = RecentFoldersBottomSheet.newInstance();
        sheet.setOnPickListener(this::onRecentFolderPicked);
        sheet.show(getChildFragmentManager(), "RecentFoldersBottomSheet");
        // Returning true consumes the long press, so the plain click listener on quickExplorer
        // does not also fire and open the explorer.
        return true;
    }

    private boolean onRecentSearchLongClick(android.view.View v) {
        if (!isAdded() || getContext() == null) return false;
        // showRecentSearches reads the history on the main thread and opens a dialog; returning
        // true keeps the tap from also opening the search screen.
        showRecentSearches();
        return true;
    }

    private void onGlobalSearchClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new GlobalSearchFragment());
    }

    private void onRecentFilesClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new RecentFilesFragment());
    }

    private boolean onRecentFilterLongClick(android.view.View v) {
        if (!isAdded() || getContext() == null) return false;
        showRecentFilterPresets();
        return true;
    }

    private void onVaultClick(android.view.View v) {
        if (!isAdded()) return;
        startActivity(new Intent(requireContext(), VaultActivity.class));
    }

    private void onDualPaneClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new SplitViewFragment());
    }

    private void onSystemInfoClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new SystemInfoFragment());
    }

    private void onSystemInfoCardClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new SystemInfoFragment());
    }

    private void onRecentAllClick(android.view.View v) {
        if (!isAdded()) return;
        // The first argument goes to RecentFilesFragment.newInstance as days and the second as
        // filterType; every tile handler that calls this passes 5 for days and differs only in
        // filterType, here 0.
        openRecentFilesFragment(5, 0);
    }

    private void onRecentImagesClick(android.view.View v) {
        if (!isAdded()) return;
        openRecentFilesFragment(5, 1);
    }

    private void onRecentDocumentsClick(android.view.View v) {
        if (!isAdded()) return;
        openRecentFilesFragment(5, 3);
    }

    private void onRecentAudioClick(android.view.View v) {
        if (!isAdded()) return;
        openRecentFilesFragment(5, 2);
    }

    private void onRecentApkClick(android.view.View v) {
        if (!isAdded()) return;
        openRecentFilesFragment(5, 4);
    }

    private void onRecentArchiveClick(android.view.View v) {
        if (!isAdded()) return;
        openRecentFilesFragment(5, 5);
    }

    private void onRecentFilter7Click(android.view.View v) {
        if (!isAdded()) return;
        openRecentFilesFragment(5, 7);
    }

    private void onRecentFilter8Click(android.view.View v) {
        if (!isAdded()) return;
        openRecentFilesFragment(5, 8);
    }

    private void onDownloadsFolderClick(android.view.View v) {
        if (!isAdded()) return;
        try {
            // The public Downloads directory is passed through FileUtils.getPathWithoutFilename,
            // and the resulting path opens the explorer with no back-stack entry. Any exception,
            // including a null result, is logged and the tap has no effect.
            String path = FileUtils.getPathWithoutFilename(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).getPath();
            navigateToFileExplorerFragment(path);
            Logger.d(LOG_TAG1, LOG_TAG2, "linearLayout06.setOnClickListener - path : " + path);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void onRecentAllTileClick(android.view.View v) {
        if (!isAdded()) return;
        openRecentFilesFragment(5, 0);
    }

    private void onRecentQuickClick(android.view.View v) {
        if (!isAdded()) return;
        openRecentFilesFragment(5, 0);
    }

    private void onDuplicateFinderClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new DuplicateFinderFragment());
    }

    private void onLargeFilesClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new LargeFileFinderFragment());
    }

    private void onJunkCleanerClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new JunkCleanerFragment());
    }

    private void onGoogleDriveClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new GoogleDriveFragment());
    }

    private void onOneDriveClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new OneDriveFragment());
    }

    private void onPcConnectionClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new PCConnectionFragment());
    }

    private void onLanShareClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new LanShareFragment());
    }

    private void onFtpClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new FtpFragment());
    }

    private void onVaultQuickClick(android.view.View v) {
        if (!isAdded()) return;
        startActivity(new Intent(requireContext(), VaultActivity.class));
    }

    private void onTrashClick(android.view.View v) {
        if (!isAdded()) return;
        navigateToFragment(new TrashFragment());
    }

    private void onQuickExplorerClick(android.view.View v) {
        if (!isAdded()) return;
        try {
            // Opens the explorer at the path FileUtils derives from the primary storage root; a
            // failure is logged and the tap is ignored.
            String path = FileUtils.getPathWithoutFilename(FileUtils.getPrimaryStorageRoot()).getPath();
            navigateToFileExplorerFragment(path);
            Logger.d(LOG_TAG1, LOG_TAG2, "quickExplorer.setOnClickListener - path : " + path);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void onRecentFilterPresetSelected(int[] values, DialogInterface dialog, int which) {
        if (!isAdded()) return;
        // values maps the dialog row index to the days argument, so row 0 gives 0, row 1 gives 1
        // and row 2 gives 2; filterType is 0 for every preset.
        openRecentFilesFragment(values[which], 0);
    }

    private void onRecentSearchPicked(SearchHistoryManager historyManager, String[] popularQueries, DialogInterface dialog, int which) {
        if (!isAdded()) return;
        // Re-adding the picked query records it through SearchHistoryManager before the search
        // screen opens.
        historyManager.addSearch(popularQueries[which]);
        navigateToFragment(new GlobalSearchFragment());
    }

    /**
     * Static, so it works with the context captured when the dialog was built instead of calling
     * getContext on the fragment.
     */
    private static void onClearSearchHistoryClick(SearchHistoryManager historyManager, Context context, DialogInterface dialog, int which) {
        historyManager.clearAll();
        Toast.makeText(context, R.string.text_cleared, Toast.LENGTH_SHORT).show();
    }

    private void onDownloadInfoReady(long[] downloadInfo) {
        if (!isAdded()) return;
        // downloadInfo comes from getDirectorySizeAndCount as {bytes, files}, so index 1 is the
        // count, narrowed to int for the label, and index 0 is the size.
        setCategoryInfo(downloadCount, downloadSize, (int) downloadInfo[1], downloadInfo[0]);
    }

    /**
     * SharedPreferences에서 통계를 메모리로 로드 (UI thread에서 호출)
     * 10초 내의 호출은 무시하여 불필요한 캐시 동기화 방지
     */
    private void loadFileStatsToMemory() {
        long now = System.currentTimeMillis();
        // The first call always loads, because lastStatsLoad starts at 0, and so does the first
        // call after a finished scan. Within 10 seconds of a load the fields are left as they
        // are. For example, a call 4,000 ms after a load returns at once.
        if (now - lastStatsLoad < STATS_MEM_CACHE_INTERVAL) {
            return; // 10초 내 재호출 무시
        }
        Context ctx = getContext();
        if (ctx == null) return;

        // Reads the same file_stats file scanAndSaveFileStats writes. Missing keys read as 0, so
        // before the first scan has saved anything every category card shows 0 items and 0 bytes.
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
        imgCount = prefs.getInt(KEY_IMG_COUNT, 0);
        imgSize = prefs.getLong(KEY_IMG_SIZE, 0L);
        audCount = prefs.getInt(KEY_AUD_COUNT, 0);
        audSize = prefs.getLong(KEY_AUD_SIZE, 0L);
        vidCount = prefs.getInt(KEY_VID_COUNT, 0);
        vidSize = prefs.getLong(KEY_VID_SIZE, 0L);
        docCount = prefs.getInt(KEY_DOC_COUNT, 0);
        docSize = prefs.getLong(KEY_DOC_SIZE, 0L);
        pdfCount = prefs.getInt(KEY_PDF_COUNT, 0);
        pdfSize = prefs.getLong(KEY_PDF_SIZE, 0L);
        apkCount = prefs.getInt(KEY_APK_COUNT, 0);
        apkSize = prefs.getLong(KEY_APK_SIZE, 0L);
        arcCount = prefs.getInt(KEY_ARC_COUNT, 0);
        arcSize = prefs.getLong(KEY_ARC_SIZE, 0L);

        lastStatsLoad = now; // 로드 시간 갱신
    }

    private void onInfoUiRefresh() {
        if (!isAdded()) return;

        // SharedPreferences에서 메모리로 로드
        loadFileStatsToMemory();

        // Each call formats a count with the locale's digit grouping and a size through
        // formatSizeLocalized. The TextViews were bound in onCreateView, so this method only works
        // once the view exists, which the post from updateInfoUI ensures.
        setCategoryInfo(imageCount, imageSize, imgCount, imgSize);
        setCategoryInfo(audioCount, audioSize, audCount, audSize);
        setCategoryInfo(videoCount, videoSize, vidCount, vidSize);
        setCategoryInfo(documentCount, documentSize, docCount, docSize);
        setCategoryInfo(pdfCount_tv, pdfSize_tv, pdfCount, pdfSize);
        setCategoryInfo(apkCount_tv, apkSize_tv, apkCount, apkSize);
        setCategoryInfo(archiveCount, archiveSize, arcCount, arcSize);

        // Storage info update
        updateStorageInfo();

        // 카테고리 도넛 % 라벨 (전체 카테고리 합계 대비)
        updateCategoryDonuts(imgSize, vidSize, audSize, pdfSize, docSize, apkSize, arcSize);
    }

    private void onNewFilesInfoReady(int count, long size) {
        if (!isAdded()) return;
        // Posted from updateNewFilesInfo; fills the new-files card with the totals for files added
        // in the last calendar month.
        setCategoryInfo(newFilesCount, newFilesSize, count, size);
    }

    // ===== UI 엘리먼트 (Views) =====
    private TextView pdfCount_tv, pdfSize_tv;
    private TextView apkCount_tv, apkSize_tv;
    private TextView archiveCount, archiveSize;
    private TextView imageCount, imageSize;
    private TextView audioCount, audioSize;
    private TextView videoCount, videoSize;
    private TextView documentCount, documentSize;
    private TextView downloadCount, downloadSize;
    private TextView newFilesCount, newFilesSize;

    private ProgressBar storageCircularProgress;

    // 클릭
    private FrameLayout adContainerView;
    private View linearLayout02, linearLayout03, linearLayout04, linearLayout05, linearLayout06, linearLayout07;
    private View linearLayoutApk, linearLayoutArchive, linearLayoutPdf;
    private LinearLayout linearLayout11;
    // Quick actions
    private View quickExplorer, quickSearch, quickRecentFiles, quickVault, quickDualPane;
    private TextView tvViewAllRecent, tvManageStorage;

    // 스토리지 히어로 카드 (스토리지 정보 탭)
    private View cardStorageHero;

    // 도구 카드
    private View cardDuplicateFinder, cardLargeFiles, cardJunkCleaner;

    // 클라우드 카드
    private View cardGoogleDrive, cardOneDrive;

    // 네트워크/공유 카드
    private View cardPcConnection, cardLanShare, cardFtpSftp;

    // 보안/휴지통 카드
    private View cardVault, cardTrash;

    // 배너광고
    private AdmobBannerManager bannerAdManager;

    // 최근 파일 썸네일 목록
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole by showRecentThumbs when data arrives; the skeleton adapter set in
     * onViewCreated is only its first value.
     */
    private RecentThumbAdapter adapter;

    // onCreate()중 권한 관련 요청 처리
    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Used only below API 30 by requestManageExternalStoragePermission; the all-files-access flow
     * goes through activityResultLauncher instead.
     */
    private ActivityResultLauncher<String[ ]> permissionLauncher;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager; //UMP SDK:동의

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //UMP SDK
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
        // gatherConsent reports through this lambda; it logs an error when there is one, then logs
        // whether ads can be requested, and changes no state of the fragment.
        googleMobileAdsConsentManager.gatherConsent(requireActivity(), consentError -> {
            if (consentError != null) {
                Logger.d(LOG_TAG1, LOG_TAG2, "gatherConsent() ADS UMP SDK:동의 얻지 못함 - " + consentError.getErrorCode() + ": " + consentError.getMessage());
            }
            if (googleMobileAdsConsentManager.canRequestAds()) {
                Logger.d(LOG_TAG1, LOG_TAG2, "gatherConsent() ADS UMP SDK:동의 얻음->" + googleMobileAdsConsentManager.canRequestAds());
            }
        });

        // 결과 핸들러
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onActivityResultReceived);
        // Both launchers are registered here because registerForActivityResult has to be called
        // before the fragment reaches STARTED and throws when called later; the method references
        // send results to onActivityResultReceived and onPermissionsResult.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

        // 온보딩 완료 후에만 자동으로 권한 요청 (빈 리스너로 초기 요청)
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The onboarding flag is read from the default preferences; until it is true, creating
        // this screen asks for no permission at all.
        boolean onboardingShown = prefs.getBoolean("PREFERENCE_ONBOARDING_SHOWN", false);

        if (onboardingShown) {
            // 온보딩 이미 완료된 사용자만 자동 권한 요청
            requestManageExternalStoragePermission(new com.tordaro.SmartFileManager.classes.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    // 빈 리스너 - 권한 요청만 수행
                }

                @Override
                public void onPermissionDenied() {
                    // 빈 리스너 - 권한 요청만 수행
                }
            });
        }
    }

    // 모든 뷰 바인딩은 onCreateView에서 한 번만 수행
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        loadStartMillis = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, LOG_TAG1, "로딩 시작: " + loadStartMillis);

        // 스토리지 원형 프로그레스 바 연결
        storageCircularProgress = root.findViewById(R.id.storageCircularProgress);
        // 스토리지 섹션 TextView 연결
        tvStoragePercent = root.findViewById(R.id.tvStoragePercent);
        tvStorageUsed = root.findViewById(R.id.tvStorageUsed);
        tvStorageFree = root.findViewById(R.id.tvStorageFree);
        tvStorageTotal = root.findViewById(R.id.tvStorageTotal);

        // 메모리 섹션 연결
        memoryBar = root.findViewById(R.id.memoryBar);
        tvMemoryInfo = root.findViewById(R.id.tvMemoryInfo);
        tvMemoryPercent = root.findViewById(R.id.tvMemoryPercent);

        tvManageStorage = root.findViewById(R.id.tvManageStorage);

        // 스토리지 정보 히어로 카드 참조 (스토리지 정보 탭 전용)
        cardStorageHero = root.findViewById(R.id.cardStorageHero);

        quickExplorer = root.findViewById(R.id.quickExplorer);
        quickSearch = root.findViewById(R.id.quickSearch);
        quickRecentFiles = root.findViewById(R.id.quickRecentFiles);
        quickVault = root.findViewById(R.id.quickVault);
        quickDualPane = root.findViewById(R.id.quickDualPane);

        adContainerView = root.findViewById(R.id.ad_view_container);

        linearLayout02 = root.findViewById(R.id.linearLayout02); //이미지
        linearLayout03 = root.findViewById(R.id.linearLayout03); //오디오
        linearLayout04 = root.findViewById(R.id.linearLayout04); //비디오
        linearLayout05 = root.findViewById(R.id.linearLayout05); //문서
        linearLayout06 = root.findViewById(R.id.linearLayout06); //다운로드
        linearLayout07 = root.findViewById(R.id.linearLayout07); //새파일
        linearLayout11 = root.findViewById(R.id.linearLayout11); //최근파일검색

        linearLayoutApk = root.findViewById(R.id.linearLayoutApk); // APK 카테고리
        linearLayoutArchive = root.findViewById(R.id.linearLayoutArchive); // 압축파일 카테고리
        linearLayoutPdf = root.findViewById(R.id.linearLayoutPdf); // PDF 카테고리

        // ===== 개별 카테고리 XML 아이콘/텍스트 동적 설정 =====
        // 이미지
        initCategoryCard(linearLayout02, R.drawable.ic_image_40px, R.color.cat_image_accent,
                R.string.text_image, R.string.text_cat_ext_image);
        // Every category card is an instance of the same included layout, so its count and size
        // views are found inside the card by the shared ids cat_count and cat_size; looking them
        // up from root would return the first card's views each time.
        imageCount = linearLayout02.findViewById(R.id.cat_count);
        imageSize = linearLayout02.findViewById(R.id.cat_size);
        // 비디오
        initCategoryCard(linearLayout04, R.drawable.ic_videocam_40px, R.color.cat_video_accent,
                R.string.text_video, R.string.text_cat_ext_video);
        videoCount = linearLayout04.findViewById(R.id.cat_count);
        videoSize = linearLayout04.findViewById(R.id.cat_size);
        // 오디오
        initCategoryCard(linearLayout03, R.drawable.ic_music_note_40px, R.color.cat_audio_accent,
                R.string.text_audio, R.string.text_cat_ext_audio);
        audioCount = linearLayout03.findViewById(R.id.cat_count);
        audioSize = linearLayout03.findViewById(R.id.cat_size);
        // PDF
        initCategoryCard(linearLayoutPdf, R.drawable.ic_file_pdf, R.color.cat_pdf_accent,
                R.string.text_pdf_category, R.string.text_cat_ext_pdf);
        pdfCount_tv = linearLayoutPdf.findViewById(R.id.cat_count);
        pdfSize_tv = linearLayoutPdf.findViewById(R.id.cat_size);
        // 문서
        initCategoryCard(linearLayout05, R.drawable.ic_article_40px, R.color.cat_doc_accent,
                R.string.text_document, R.string.text_cat_ext_document);
        documentCount = linearLayout05.findViewById(R.id.cat_count);
        documentSize = linearLayout05.findViewById(R.id.cat_size);
        // APK
        initCategoryCard(linearLayoutApk, R.drawable.ic_android_40px, R.color.cat_apk_accent,
                R.string.text_apk, R.string.text_cat_ext_apk);
        apkCount_tv = linearLayoutApk.findViewById(R.id.cat_count);
        apkSize_tv = linearLayoutApk.findViewById(R.id.cat_size);
        // 압축
        initCategoryCard(linearLayoutArchive, R.drawable.ic_folder_zip_40px, R.color.cat_archive_accent,
                R.string.text_archive, R.string.text_cat_ext_archive);
        archiveCount = linearLayoutArchive.findViewById(R.id.cat_count);
        archiveSize = linearLayoutArchive.findViewById(R.id.cat_size);
        // 다운로드 (하위 폴더 포함 전체 파일 집계)
        initCategoryCard(linearLayout06, R.drawable.ic_download_40px, R.color.cat_down_accent,
                R.string.text_download, R.string.text_all_types);
        downloadCount = linearLayout06.findViewById(R.id.cat_count);
        downloadSize = linearLayout06.findViewById(R.id.cat_size);
        // 새파일 (날짜순 정렬 안내)
        initCategoryCard(linearLayout07, R.drawable.ic_note_add_40px, R.color.cat_new_accent,
                R.string.text_new_files_info, R.string.text_sorted_by_date_desc);
        newFilesCount = linearLayout07.findViewById(R.id.cat_count);
        newFilesSize = linearLayout07.findViewById(R.id.cat_size);

        tvViewAllRecent = root.findViewById(R.id.tvViewAllRecent);

        // 카드들 참조
        cardDuplicateFinder = root.findViewById(R.id.card_duplicate_finder);
        cardLargeFiles = root.findViewById(R.id.card_large_files);
        cardJunkCleaner = root.findViewById(R.id.card_junk_cleaner);
        cardGoogleDrive = root.findViewById(R.id.card_google_drive);
        cardOneDrive = root.findViewById(R.id.card_onedrive);
        cardPcConnection = root.findViewById(R.id.card_pc_connection);
        cardLanShare = root.findViewById(R.id.card_lan_share);
        cardFtpSftp = root.findViewById(R.id.card_ftp_sftp);
        cardVault = root.findViewById(R.id.card_vault);
        cardTrash = root.findViewById(R.id.card_trash);

        recyclerView = root.findViewById(R.id.recent_thumb_recycler);
        // A horizontal LinearLayoutManager makes the recent-file thumbnails scroll sideways; it is
        // set before any adapter is attached in onViewCreated.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);

        // The refresh listener is only attached when the layout actually contains the
        // SwipeRefreshLayout.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefreshTriggered);
        }

        // Has to come after every findViewById above, because setClickListeners dereferences most
        // of these views without null checks.
        setClickListeners();
        return root;
    }

    @Override
    public void onDestroyView() {
        // 프래그먼트 뷰가 파괴될 때 Handler에 등록한 모든 콜백/메시지를 제거해 지연된 콜백에
        // 의한 메모리 누수를 방지합니다.
        mainHandler.removeCallbacksAndMessages(null);
        memHandler.removeCallbacksAndMessages(null);
        if (bannerAdManager != null) {
            // The banner is destroyed with the view it lives in; nulling the field lets
            // onBannerReady build a fresh manager when a new view is created.
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        // RecyclerView, Adapter, SwipeRefreshLayout 리스너 명시적 해제 (메모리 참조 누수 방지)
        if (recyclerView != null) {
            // Clearing the adapter releases the RecyclerView's hold on it and on its bound item
            // views before the field itself is dropped.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        adapter = null;
        adContainerView = null;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // 프래그먼트가 종료될 때 스레드풀이 남아있으면 백그라운드 작업이 계속 실행될 수 있으므로
        // shutdownNow()로 즉시 종료합니다.
        executor.shutdownNow();
        super.onDestroy();
    }

    private void setClickListeners() {
        quickExplorer.setOnLongClickListener(this::onQuickExplorerLongClick); //길게누르면 최근 폴더 목록
        quickExplorer.setOnClickListener(this::onQuickExplorerClick);//파일탐색기로
        quickSearch.setOnLongClickListener(this::onRecentSearchLongClick);
        quickSearch.setOnClickListener(this::onGlobalSearchClick);
        quickRecentFiles.setOnClickListener(this::onRecentFilesClick); //최근파일로
        quickRecentFiles.setOnLongClickListener(this::onRecentFilterLongClick);//길게누르면 기간 필터 선택 대화창 표시
        quickVault.setOnClickListener(this::onVaultClick);
        quickDualPane.setOnClickListener(this::onDualPaneClick);
        // 스토리지 정보 히어로 카드 클릭 → 시스템 정보 화면으로 이동
        cardStorageHero.setOnClickListener(this::onSystemInfoClick);

        tvManageStorage.setOnClickListener(this::onSystemInfoCardClick);
        tvViewAllRecent.setOnClickListener(this::onRecentAllClick); //최근 파일 탭

        // 카테고리 탭
        linearLayout02.setOnClickListener(this::onRecentImagesClick);
        linearLayout03.setOnClickListener(this::onRecentDocumentsClick);
        linearLayout04.setOnClickListener(this::onRecentAudioClick);

        linearLayoutPdf.setOnClickListener(this::onRecentApkClick);
        linearLayout05.setOnClickListener(this::onRecentArchiveClick);
        linearLayoutApk.setOnClickListener(this::onRecentFilter7Click);
        linearLayoutArchive.setOnClickListener(this::onRecentFilter8Click);
        // Unlike the other category tiles, the downloads tile opens the explorer in the Downloads
        // folder instead of the recent-files screen.
        linearLayout06.setOnClickListener(this::onDownloadsFolderClick); //다운로드폴더로
        linearLayout07.setOnClickListener(this::onRecentAllTileClick); //새파일탭시
        linearLayout11.setOnClickListener(this::onRecentQuickClick);

        // 카드들 클릭 리스너
        cardDuplicateFinder.setOnClickListener(this::onDuplicateFinderClick);
        cardLargeFiles.setOnClickListener(this::onLargeFilesClick);
        cardJunkCleaner.setOnClickListener(this::onJunkCleanerClick);
        cardGoogleDrive.setOnClickListener(this::onGoogleDriveClick);
        cardOneDrive.setOnClickListener(this::onOneDriveClick);
        cardPcConnection.setOnClickListener(this::onPcConnectionClick);
        cardLanShare.setOnClickListener(this::onLanShareClick);
        cardFtpSftp.setOnClickListener(this::onFtpClick);
        // Only the vault and trash cards are null-checked, so the layout may leave them out; every
        // other view set here must exist, or a NullPointerException ends onCreateView.
        if (cardVault != null)
            cardVault.setOnClickListener(this::onVaultQuickClick);
        if (cardTrash != null)
            cardTrash.setOnClickListener(this::onTrashClick);
    }

    @Override
    public void onPause() {
        // Stops the memory ticker while the screen is not in front; onResume starts it again.
        memHandler.removeCallbacks(memTick);
        if (bannerAdManager != null) bannerAdManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        // super.onResume runs first; the check then guards the activity calls below, which need a
        // live host.
        if (!isAdded() || getContext() == null) return;
        // The title and drawer updates apply only when the host is MainActivity; any other host
        // skips them.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setActionBarTitleNum(1);
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_02);

        // Data reloads only on a change from not granted to granted. On the first resume
        // onViewCreated has already stored the current state and started loading, so an unchanged
        // grant does not scan twice, and a revoked grant only lowers the flag.
        boolean nowGranted = isStoragePermissionGranted();

        // 권한이 새로 부여된 경우에만 데이터 다시 로드
        if (nowGranted == true && mLastKnownPermissionGranted == false) {
            refreshDataTasks();
        }
        mLastKnownPermissionGranted = nowGranted;

        // 메모리 주기 업데이트
        memHandler.post(memTick);

        // 배너 광고 resume (활성 시에만 수행됨)
        if (bannerAdManager != null) bannerAdManager.resume();
    }

    /**
     * 최신 정보 갱신 : 뷰가 생성된 직후 호출됩니다.
     */
    @Override
    public void onViewCreated(@NonNull android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Log screen view with dynamic name
        if (getContext() != null) {
            FirebaseAnalyticsManager.getInstance(getContext()).logScreenView("FILE_MainFragment", "FILE_MainFragment");
        }

        // Registers the overflow menu against the view lifecycle, so it has to run here rather
        // than in onCreate, where getViewLifecycleOwner would throw.
        setupMenu();
        // 초기 플레이스홀더 설정
        setPlaceholders();

        // 빠른 초기 UI 표시: 캐시된 정보를 먼저 즉시 UI에 표시 후, 백그라운드에서 집계 수행
        updateInfoUI();

        // placeholder adapter로 RecyclerView 설정
        adapter = new RecentThumbAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // Eight skeleton rows stand in until showRecentThumbs installs the adapter with real
        // items.
        adapter.showSkeleton();

        // 그 다음 실제 데이터(파일 목록 + 통계) 로드 트리거
        refreshDataTasks();

        // 권한 상태 초기화 (첫 실행 시)
        mLastKnownPermissionGranted = isStoragePermissionGranted();

        // Posted so the log line runs after the current main-thread work, giving a rough time from
        // inflation to the end of view setup.
        mainHandler.post(this::onLoadTimeLogged);

        // 애드몹 배너 (로딩 지연 + CPU 부담 최소화)
        adContainerView.post(this::onBannerReady);
        // 메모리 즉시 업데이트
        updateMemoryInfo();
    }

    // ===== Helpers =====

    /**
     * 특정 경로로 메인화면프래그에서 탐색기프래그로 이동합니다.
     *
     * @param path 탐색기에서 열 초기 경로
     */
    private void navigateToFileExplorer(String path) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        Bundle args = new Bundle();
        // FileExplorerFragment receives the start path under the SHORTCUTSPATH argument;
        // navigateToFileExplorerFragment uses the same key.
        args.putString("SHORTCUTSPATH", path);
        Fragment f = new FileExplorerFragment();
        f.setArguments(args);
        // This variant adds a back-stack entry and tags the new fragment with the string
        // MainFragment, so back returns to the home screen.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, f, "MainFragment").addToBackStack(null).commit();
    }

    /**
     * 지정한 경로로 탐색기 화면을 엽니다 (백스택 없음).
     *
     * @param path 탐색기에서 열 초기 경로
     */
    public void navigateToFileExplorerFragment(String path) {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null && isAdded()) {
                Fragment fragment = new FileExplorerFragment();
                Logger.d(LOG_TAG1, LOG_TAG2, "navigateToFileExplorerFragment - path : " + path);
                Bundle args = new Bundle();
                args.putString("SHORTCUTSPATH", path);
                fragment.setArguments(args);
                // Without addToBackStack the home screen is replaced outright and this transaction
                // leaves nothing to pop. Exceptions, such as an IllegalStateException from
                // committing after the state was saved, are caught and logged.
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(R.id.frame_container, fragment, "FileExplorerFragment").commit();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 프래그먼트에서 프래그먼트로 이동하며 인터스티셜 광고를 시도합니다.
     */
    private void navigateToFragment(Fragment fragment) {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null && isAdded()) {
                // The interstitial attempt gets the target's simple class name, and the
                // transaction is committed right after that call returns.
                if (activity instanceof MainActivity) ((MainActivity) activity).tryShowInterstitialAd(fragment.getClass().getSimpleName());
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit)
                        .replace(R.id.frame_container, fragment).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 최근 파일 목록 화면으로 이동합니다.
     *
     * @param days       기간 필터 값
     * @param filterType 파일 유형 필터 값
     */
    private void openRecentFilesFragment(int days, int filterType) {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null && isAdded()) {
                RecentFilesFragment fragment = RecentFilesFragment.newInstance(days, filterType);
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit).replace(R.id.frame_container, fragment).addToBackStack(null).commit();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 권한 부여 후 자동으로 최신 데이터를 다시 불러옵니다.
     * 앱 시작, 권한 변경 후 등 리스트를 최신화해야 할 때 호출됩니다.
     */
    private void refreshDataTasks() {
        // Keeps background jobs from starting without a context; each job also posts back through
        // methods that check isAdded.
        if (!isAdded() || getContext() == null) return;
        // Putting the adapter back into skeleton mode clears the old thumbnails during a swipe
        // refresh until the new adapter arrives.
        if (adapter != null) adapter.showSkeleton();
        // The four jobs are independent and the pool has four threads, so they can run side by
        // side and finish in any order; each ends by posting to mainHandler.
        executor.submit(this::onRefreshScanRequested);
        executor.submit(this::refreshDownloadInfo);
        executor.submit(this::refreshNewFilesInfo);
        executor.submit(this::loadRecentFilesAsync);
    }

    /**
     * 전체통계(파일개수, 용량)
     *
     * @param fullRefresh true이면 스캔 시작/완료 토스트를 표시
     */
    private void scanAndSaveFileStats(boolean fullRefresh) {
        // The start toast is posted before any query, so it appears while the scan is still
        // running.
        if (fullRefresh) {
            mainHandler.post(this::scanAndSaveFileStatsDone);
        }

        Context ctx = getContext();
        // getContext is read on the pool thread; if the fragment was detached the scan stops
        // before querying anything.
        if (ctx == null) return;

        // 이미지 통계
        int imgCount = 0;
        long imgSize = 0L;
        String[] imgProjection = new String[]{MediaStore.Images.Media.SIZE};
        // Only the SIZE column is projected, so column 0 is the size. A null cursor, such as when
        // the provider cannot be reached, leaves this category at zero.
        Cursor imgCursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgProjection, null, null, null);
        if (imgCursor != null) {
            try {

                while (imgCursor.moveToNext()) {
                    // Each row adds its bytes and one to the count: three images of 1,000, 2,500
                    // and 500 bytes end with imgCount 3 and imgSize 4,000.
                    imgSize += imgCursor.getLong(0);
                    imgCount++;
                }
            } finally {
                imgCursor.close();
            }
        }

        // 오디오 통계
        int audCount = 0;
        long audSize = 0L;
        String[] audProjection = new String[]{MediaStore.Audio.Media.SIZE};
        Cursor audCursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audProjection, null, null, null);
        if (audCursor != null) {
            try {

                while (audCursor.moveToNext()) {
                    audSize += audCursor.getLong(0);
                    audCount++;
                }
            } finally {
                audCursor.close();
            }
        }

        // 비디오 통계
        int vidCount = 0;
        long vidSize = 0L;
        String[] vidProjection = new String[]{MediaStore.Video.Media.SIZE};
        Cursor vidCursor = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vidProjection, null, null, null);
        if (vidCursor != null) {
            try {

                while (vidCursor.moveToNext()) {
                    vidSize += vidCursor.getLong(0);
                    vidCount++;
                }
            } finally {
                vidCursor.close();
            }
        }

        // 문서(非PDF) 통계 및 PDF 통계
        int docCount = 0;
        long docSize = 0L;
        // DATA and MIME_TYPE are projected along with SIZE, so the size column is located by name
        // below rather than read at index 0.
        String[] docProjection = new String[]{MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATA};
        // These sixteen values bind in order to the sixteen ? placeholders of docSelection; adding
        // a type means adding both a value and a placeholder so the two stay in step.
        String[] docMimeTypes = new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "text/plain", "application/rtf", "application/xml", "application/vnd.oasis.opendocument.text", "application/vnd.oasis.opendocument.spreadsheet", "application/vnd.oasis.opendocument.presentation", "application/x-iwork-pages-sffpages", "application/x-iwork-keynote-sffkey", "application/x-iwork-numbers-sffnumbers", "application/x-mobipocket-ebook"};
        // MIME 조건 외에 확장자 보조 조건을 추가해 누락을 줄입니다.
        String docSelection = "(" +
                MediaStore.MediaColumns.MIME_TYPE + " IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + ")"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.doc'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.docx'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.xls'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.xlsx'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.ppt'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.pptx'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.txt'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.hwp'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.hwpx'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.md'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.csv'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.json'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.log'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.rtf'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.html'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.htm'"
                + ") COLLATE NOCASE";
        // A row counts when its MIME type is in the list or its path ends in one of the listed
        // extensions. PDF is in neither, so PDFs fall only under the separate count below. LOWER
        // and COLLATE NOCASE make the match case-insensitive, so Report.DOCX counts.
        Cursor docCursor = ctx.getContentResolver().query(MediaStore.Files.getContentUri("external"), docProjection, docSelection, docMimeTypes, null);
        if (docCursor != null) {
            try {

                int sizeIdx = docCursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                while (docCursor.moveToNext()) {
                    // sizeIdx is looked up once outside the loop; a negative index means the
                    // column is missing, and rows are then counted without adding any size.
                    if (sizeIdx >= 0) docSize += docCursor.getLong(sizeIdx);
                    docCount++;
                }
            } finally {
                docCursor.close();
            }
        }

        int pdfCount = 0;
        long pdfSize = 0L;
        String[] pdfProjection = new String[]{MediaStore.Files.FileColumns.SIZE};
        // Matches only on the lowercased path ending in .pdf, so the MIME type plays no part in
        // this count.
        String pdfSelection = "LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.pdf'";
        Cursor pdfCursor = ctx.getContentResolver().query(MediaStore.Files.getContentUri("external"), pdfProjection, pdfSelection, null, null);
        if (pdfCursor != null) {
            try {

                while (pdfCursor.moveToNext()) {
                    pdfSize += pdfCursor.getLong(0);
                    pdfCount++;
                }
            } finally {
                pdfCursor.close();
            }
        }

        // APK 통계
        int apkCount = 0;
        long apkSize = 0L;
        String[] apkProjection = new String[]{MediaStore.Files.FileColumns.SIZE};
        String apkSelection = "LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.apk'";
        Cursor apkCursor = ctx.getContentResolver().query(MediaStore.Files.getContentUri("external"), apkProjection, apkSelection, null, null);
        if (apkCursor != null) {
            try {

                while (apkCursor.moveToNext()) {
                    apkSize += apkCursor.getLong(0);
                    apkCount++;
                }
            } finally {
                apkCursor.close();
            }
        }

        // 압축파일 통계
        int arcCount = 0;
        long arcSize = 0L;
        // The seven OR terms form the whole selection, so no grouping is needed; a path ending in
        // .tar.gz matches the .gz term and counts once.
        String archiveSelection = "LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.zip' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.rar' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.7z' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.tar' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.gz' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.bz2' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.xz'";
        // apkProjection is reused because it holds only the SIZE column, which is what column 0
        // reads below.
        Cursor archiveCursor = ctx.getContentResolver().query(MediaStore.Files.getContentUri("external"), apkProjection, archiveSelection, null, null);
        if (archiveCursor != null) {
            try {

                while (archiveCursor.moveToNext()) {
                    arcSize += archiveCursor.getLong(0);
                    arcCount++;
                }
            } finally {
                archiveCursor.close();
            }
        }

        // 멤버 변수에 저장하여 화면 표시와 SharedPreferences 저장에 모두 사용
        this.imgCount = imgCount;
        this.imgSize = imgSize;
        this.audCount = audCount;
        this.audSize = audSize;
        this.vidCount = vidCount;
        this.vidSize = vidSize;
        this.docCount = docCount;
        this.docSize = docSize;
        this.pdfCount = pdfCount;
        this.pdfSize = pdfSize;
        this.apkCount = apkCount;
        this.apkSize = apkSize;
        this.arcCount = arcCount;
        this.arcSize = arcSize;

        // 메모리 캐시 시간 갱신 (10초간 SharedPreferences 재로드 생략)
        this.lastStatsLoad = System.currentTimeMillis();

        // getContext is read again because the fragment may have detached during the queries; then
        // nothing is saved, and the completion post still goes out but stops at its isAdded check.
        Context saveCtx = getContext();
        if (saveCtx != null) {
            SharedPreferences.Editor editor = saveCtx.getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE).edit();
            editor.putInt(KEY_IMG_COUNT, imgCount).putLong(KEY_IMG_SIZE, imgSize);
            editor.putInt(KEY_AUD_COUNT, audCount).putLong(KEY_AUD_SIZE, audSize);
            editor.putInt(KEY_VID_COUNT, vidCount).putLong(KEY_VID_SIZE, vidSize);
            editor.putInt(KEY_DOC_COUNT, docCount).putLong(KEY_DOC_SIZE, docSize);
            editor.putInt(KEY_PDF_COUNT, pdfCount).putLong(KEY_PDF_SIZE, pdfSize);
            editor.putInt(KEY_APK_COUNT, apkCount).putLong(KEY_APK_SIZE, apkSize);
            editor.putInt(KEY_ARC_COUNT, arcCount).putLong(KEY_ARC_SIZE, arcSize);
            editor.putLong(KEY_LAST_SCAN, System.currentTimeMillis());
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so the reload triggered by onStatsScanComplete already sees the new totals.
            editor.apply();
        }

        // fullRefresh is effectively final, so the lambda can capture it and pass it on to decide
        // the finish toast.
        mainHandler.post(() -> onStatsScanComplete(fullRefresh));
    }

    // 다운로드 폴더(하위 폴더 포함)의 용량/개수를 집계해 표시
    private void updateDownloadInfo() {
        // Walks the public Downloads directory on the pool thread, so a large tree does not block
        // the UI.
        long[] downloadInfo = getDirectorySizeAndCount(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        mainHandler.post(() -> onDownloadInfoReady(downloadInfo));
    }

    /**
     * 폴더 내부 파일들의 총 용량과 개수를 재귀적으로 계산합니다.
     *
     * @return {총 용량, 파일 개수}
     */
    private long[] getDirectorySizeAndCount(File dir) {
        long size = 0L;
        int count = 0;
        File[] files;
        // A path that is not a directory, or that cannot be listed because listFiles returns null,
        // contributes {0, 0}.
        if (dir.isDirectory() && (files = dir.listFiles()) != null) {
            for (File child : files) {
                if (child.isFile()) {
                    size += child.length();
                    count++;
                } else if (child.isDirectory()) {
                    // Subfolder totals are added recursively: Downloads holding a.pdf of 300 bytes
                    // and a folder x with two 100-byte files yields {500, 3}.
                    long[] sub = getDirectorySizeAndCount(child);
                    size += sub[0];
                    // sub[1] is a long holding an int-range count, so the sum is narrowed back to
                    // int.
                    count = (int) (count + sub[1]);
                }
            }
        }
        return new long[]{size, count};
    }

    // 최근 1개월 이내 추가된 파일의 개수/용량 집계
    private void updateNewFilesInfo() {
        Context ctx = getContext();
        if (ctx == null) return;
        Calendar calendar = Calendar.getInstance();
        // Calendar.add with MONTH steps back one calendar month, so the window is 28 to 31 days
        // depending on the current month.
        calendar.add(Calendar.MONTH, -1);
        // DATE_ADDED is stored in seconds since the epoch, so the cutoff in millis is divided by
        // 1,000: 1,234,567,000 ms becomes the argument 1234567.
        String[] selectionArgs = {String.valueOf(calendar.getTimeInMillis() / 1000L)};
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.SIZE};
        // The query runs on the Files collection, so files of any type added since the cutoff
        // count, not only those in the categories above.
        Cursor cursor = ctx.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, MediaStore.Files.FileColumns.DATE_ADDED + " >= ?", selectionArgs, null);
        int count = 0;
        long size = 0L;
        if (cursor != null) {
            try {
                int sizeIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                while (cursor.moveToNext()) {
                    if (sizeIdx >= 0) size += cursor.getLong(sizeIdx);
                    count++;
                }
            } finally {
                cursor.close();
            }
        }
        // The counters are copied into finals so the posted lambda can capture them.
        final int newCount = count;
        final long newSize = size;
        mainHandler.post(() -> onNewFilesInfoReady(newCount, newSize));
    }

    // 최근 파일 썸네일 스트립용 항목
    public class RecentFileItem {
        /**
         * Absolute path from the DATA column; openWithSmartFileManager and Glide open the file
         * through it.
         */
        public String filePath;
        public String fileType; // "image", "video", "audio", "document", "apk", "archive"
        public String fileName;
        /**
         * The DATE_ADDED value in seconds, used to sort the merged list newest first.
         */
        public long date;

        public RecentFileItem(String p, String t, String f, long d) {
            this.filePath = p;
            this.fileType = t;
            this.fileName = f;
            this.date = d;
        }
    }


    // MediaStore에서 최근 파일 목록 가져오기
    public List<RecentFileItem> getRecentFiles(Context context, int maxNum) {
        // Each of the six queries adds at most maxNum of its newest rows, so before trimming the
        // list can hold up to six times maxNum items.
        ArrayList<RecentFileItem> recentDataList = new ArrayList<>();

        // 이미지 파일 쿼리
        String[] imageProjection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED
        };
        String imageSortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        // Sorting inside the query lets the loop stop after maxNum rows instead of reading the
        // whole collection.
        Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, null, null, imageSortOrder);
        if (imageCursor != null) {
            try {

                int dataColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int nameColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int dateColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

                // If any of the three columns is missing, this category adds nothing instead of
                // failing.
                if (dataColumn >= 0 && nameColumn >= 0 && dateColumn >= 0) {
                    int count = 0;
                    // moveToNext runs before the count test, so the cursor advances one row past
                    // the last kept item; that row is never read.
                    while (imageCursor.moveToNext() && count < maxNum) {
                        String filePath = imageCursor.getString(dataColumn);
                        String fileName = imageCursor.getString(nameColumn);
                        long dateAdded = imageCursor.getLong(dateColumn);
                        recentDataList.add(new RecentFileItem(filePath, "image", fileName, dateAdded));
                        count++;
                    }
                }
            } finally {
                imageCursor.close();
            }
        }

        // 동영상 파일 쿼리
        String[] videoProjection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED
        };
        String videoSortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, videoSortOrder);
        if (videoCursor != null) {
            try {

                int dataColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int nameColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int dateColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);

                if (dataColumn >= 0 && nameColumn >= 0 && dateColumn >= 0) {
                    int count = 0;
                    while (videoCursor.moveToNext() && count < maxNum) {
                        String filePath = videoCursor.getString(dataColumn);
                        String fileName = videoCursor.getString(nameColumn);
                        long dateAdded = videoCursor.getLong(dateColumn);
                        recentDataList.add(new RecentFileItem(filePath, "video", fileName, dateAdded));
                        count++;
                    }
                }
            } finally {
                videoCursor.close();
            }
        }

        // 오디오 파일 쿼리
        String[] audioProjection = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_ADDED
        };
        String audioSortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        Cursor audioCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, null, null, audioSortOrder);
        if (audioCursor != null) {
            try {

                int dataColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int nameColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int dateColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);

                if (dataColumn >= 0 && nameColumn >= 0 && dateColumn >= 0) {
                    int count = 0;
                    while (audioCursor.moveToNext() && count < maxNum) {
                        String filePath = audioCursor.getString(dataColumn);
                        String fileName = audioCursor.getString(nameColumn);
                        long dateAdded = audioCursor.getLong(dateColumn);
                        recentDataList.add(new RecentFileItem(filePath, "audio", fileName, dateAdded));
                        count++;
                    }
                }
            } finally {
                audioCursor.close();
            }
        }

        // 문서 파일 쿼리
        String[] documentExtensions = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt", ".hwp", ".hwpx", ".md", ".csv", ".json", ".log", ".rtf", ".html", ".htm"};
        String[] docProjection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED
        };
        // Unlike the stats query, this list starts with application/pdf and the selection has a
        // .pdf term, so PDFs appear in the strip as document items. The seventeen values bind in
        // order to the seventeen placeholders.
        String[] mimeTypes = {"application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "text/plain", "application/rtf", "application/xml", "application/vnd.oasis.opendocument.text", "application/vnd.oasis.opendocument.spreadsheet", "application/vnd.oasis.opendocument.presentation", "application/x-iwork-pages-sffpages", "application/x-iwork-keynote-sffkey", "application/x-iwork-numbers-sffnumbers", "application/x-mobipocket-ebook"};
        String docSelection = "(" +
                MediaStore.Files.FileColumns.MIME_TYPE + " IN (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + ")"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.pdf'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.doc'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.docx'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.xls'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.xlsx'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.ppt'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.pptx'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.txt'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.hwp'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.hwpx'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.md'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.csv'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.json'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.log'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.rtf'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.html'"
                + " OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.htm'"
                + ") COLLATE NOCASE";
        String[] docSelectionArgs = mimeTypes;
        String docSortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor docCursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), docProjection, docSelection, docSelectionArgs, docSortOrder);
        if (docCursor != null) {
            try {

                int dataColumn = docCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int nameColumn = docCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int dateColumn = docCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);

                if (dataColumn >= 0 && nameColumn >= 0 && dateColumn >= 0) {
                    int count = 0;
                    while (docCursor.moveToNext() && count < maxNum) {
                        String filePath = docCursor.getString(dataColumn);
                        String fileName = docCursor.getString(nameColumn);
                        long dateAdded = docCursor.getLong(dateColumn);
                        recentDataList.add(new RecentFileItem(filePath, "document", fileName, dateAdded));
                        count++;
                    }
                }
            } finally {
                docCursor.close();
            }
        }

        // APK(.apk) 파일 쿼리
        String[] apkProjection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED
        };
        String apkSelection = "LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.apk'";
        String apkSortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor apkCursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), apkProjection, apkSelection, null, apkSortOrder);
        if (apkCursor != null) {
            try {

                int dataColumn = apkCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int nameColumn = apkCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int dateColumn = apkCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                if (dataColumn >= 0 && nameColumn >= 0 && dateColumn >= 0) {
                    int count = 0;
                    while (apkCursor.moveToNext() && count < maxNum) {
                        String filePath = apkCursor.getString(dataColumn);
                        String fileName = apkCursor.getString(nameColumn);
                        long dateAdded = apkCursor.getLong(dateColumn);
                        recentDataList.add(new RecentFileItem(filePath, "apk", fileName, dateAdded));
                        count++;
                    }
                }
            } finally {
                apkCursor.close();
            }
        }

        // 압축파일(.zip, .rar, .7z, .tar, .gz) 쿼리
        String[] zipProjection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED
        };
        // The suffix set differs from the stats query: bz2 and xz are not listed, and .tar.gz
        // paths already match the .gz term.
        String zipSelection = "LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.zip' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.rar' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.7z' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.tar' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.gz' OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%.tar.gz'";
        String zipSortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        Cursor zipCursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), zipProjection, zipSelection, null, zipSortOrder);
        if (zipCursor != null) {
            try {

                int dataColumn = zipCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int nameColumn = zipCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int dateColumn = zipCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);

                if (dataColumn >= 0 && nameColumn >= 0 && dateColumn >= 0) {
                    int count = 0;
                    while (zipCursor.moveToNext() && count < maxNum) {
                        String filePath = zipCursor.getString(dataColumn);
                        String fileName = zipCursor.getString(nameColumn);
                        long dateAdded = zipCursor.getLong(dateColumn);

                        recentDataList.add(new RecentFileItem(filePath, "archive", fileName, dateAdded));
                        count++;
                    }
                }
            } finally {
                zipCursor.close();
            }
        }

        // 날짜 기준 내림차순 정렬
        recentDataList.sort((first, second) -> Long.compare(second.date, first.date));

        // 최대 개수 제한
        ArrayList<RecentFileItem> result = new ArrayList<>();
        // Trimming after the sort keeps the overall newest maxNum items. List.sort is stable, so
        // equal dates keep query order, images before videos and so on. With maxNum 10 and three
        // images, ten videos and five audio files, the result holds the ten newest of those
        // eighteen.
        for (int i = 0; i < Math.min(recentDataList.size(), maxNum); i++) {
            result.add(recentDataList.get(i));
        }
        return result;
    }


    // ===== 표시 전용 UI =====

    /**
     * 스캔 전 플레이스홀더 텍스트 설정
     */
    private void setPlaceholders() {
        // 카테고리 카드 플레이스홀더
        imageCount.setText("–");
        imageSize.setText("–");
        audioCount.setText("–");
        audioSize.setText("–");
        videoCount.setText("–");
        videoSize.setText("–");
        documentCount.setText("–");
        documentSize.setText("–");
        pdfCount_tv.setText("–");
        pdfSize_tv.setText("–");
        apkCount_tv.setText("–");
        apkSize_tv.setText("–");
        archiveCount.setText("–");
        archiveSize.setText("–");
        downloadCount.setText("–");
        downloadSize.setText("–");
        newFilesCount.setText("–");
        newFilesSize.setText("–");

        // 스토리지 및 메모리 플레이스홀더
        tvStoragePercent.setText("--%");
        tvStorageUsed.setText("--");
        tvStorageFree.setText("--");
        tvStorageTotal.setText("--");
        // Zero progress and dashes mark the gauges as unknown until onInfoUiRefresh and
        // updateMemoryInfo fill them.
        storageCircularProgress.setProgress(0);
        memoryBar.setProgress(0);
        tvMemoryPercent.setText("--%");
    }

    // 확장자 안내 텍스트 없이 카드 초기화
    private void initCategoryCard(android.view.View card, int iconRes, int tintRes, int titleRes) {
        // Passing 0 selects the hide branch of the five-argument form, as 0 is never a valid
        // resource id.
        initCategoryCard(card, iconRes, tintRes, titleRes, 0);
    }

    /**
     * catCardLayout 계열 카드에 아이콘/제목/확장자 텍스트를 한 번에 설정
     *
     * @param card       초기화할 카드 뷰
     * @param iconRes    카드 아이콘 drawable 리소스
     * @param tintRes    아이콘 tint 색상 리소스
     * @param titleRes   카드 제목 문자열 리소스
     * @param extRes     확장자 안내 문자열 리소스 (0이면 숨김)
     */
    private void initCategoryCard(android.view.View card, int iconRes, int tintRes,
                                  int titleRes, int extRes) {
        // Returns without changes when the card or context is missing, or when the card lacks its
        // icon or title view; the extensions view is optional.
        if (card == null || getContext() == null) return;
        android.widget.ImageView icon = card.findViewById(R.id.cat_icon);
        android.widget.TextView title = card.findViewById(R.id.cat_title);
        android.widget.TextView ext = card.findViewById(R.id.cat_extensions);

        if (icon == null || title == null) return;

        icon.setImageResource(iconRes);
        // The tint is a color-state list resolved from tintRes and applied over the icon drawable.
        icon.setImageTintList(ContextCompat.getColorStateList(getContext(), tintRes));
        title.setText(titleRes);
        if (ext != null) {
            if (extRes != 0) {
                ext.setText(extRes);
                ext.setVisibility(android.view.View.VISIBLE);
            } else {
                ext.setVisibility(android.view.View.GONE);
            }
        }
    }

    // 스캔 완료 후 라벨 일괄 업데이트
    private void updateInfoUI() {
        // Posting defers the refresh to a later main-loop turn, so it can be requested during view
        // setup or from a completion callback and still run after the current work finishes.
        mainHandler.post(this::onInfoUiRefresh);
    }

    /**
     * 카테고리별 용량 비율(전체 카테고리 합계 대비)을 도넛 링과 % 라벨로 표시합니다.
     * 합계가 0이면 링을 숨기고, 0%로 반올림되는 작은 값은 1%로 표시합니다.
     */
    private void updateCategoryDonuts(long imgBytes, long vidBytes, long audBytes, long pdfBytes,
                                      long docBytes, long apkBytes, long arcBytes) {
        // sizes, cardIds and colorIds are parallel arrays: index 0 is image, 1 video, 2 audio, 3
        // PDF, 4 document, 5 APK and 6 archive, matching the argument order.
        long[] sizes = {imgBytes, vidBytes, audBytes, pdfBytes, docBytes, apkBytes, arcBytes};
        long total = 0L;
        for (int i = 0; i < 7; i++) {
            // Only positive sizes enter the total, so a negative value cannot shrink it.
            if (sizes[i] > 0L) total += sizes[i];
        }
        int[] cardIds = {R.id.linearLayout02, R.id.linearLayout04, R.id.linearLayout03, R.id.linearLayoutPdf,
                R.id.linearLayout05, R.id.linearLayoutApk, R.id.linearLayoutArchive};
        int[] colorIds = {R.color.cat_image_accent, R.color.cat_video_accent, R.color.cat_audio_accent,
                R.color.cat_pdf_accent, R.color.cat_doc_accent, R.color.cat_apk_accent, R.color.cat_archive_accent};
        View root = getView();
        if (root == null) return;
        Context ctx = getContext();
        if (ctx == null) return;
        for (int i = 0; i < 7; i++) {
            // Each card is found by id from the fragment root and its ring views by the shared ids
            // inside it; a card missing any of them is skipped.
            View card = root.findViewById(cardIds[i]);
            if (card == null) continue;
            View ringWrap = card.findViewById(R.id.cat_ring_wrap);
            ProgressBar ring = card.findViewById(R.id.cat_ring);
            TextView ringPct = card.findViewById(R.id.cat_ring_pct);
            if (ringWrap == null || ring == null || ringPct == null) continue;
            // With no bytes in any category every ring is hidden rather than shown at 0%.
            if (total <= 0L) {
                ringWrap.setVisibility(View.GONE);
            } else {
                // The rounded share of the total: images of 600 bytes in a total of 1,000 bytes
                // show a ring at 60%.
                int percent = Math.round(sizes[i] * 100.0F / total);
                // A category that holds bytes never reads 0%: 3 bytes out of 1,000 rounds to 0 and
                // is shown as 1%. Because of this bump and of rounding, the seven labels need not
                // add up to 100.
                if (sizes[i] > 0L && percent == 0) percent = 1;
                ringWrap.setVisibility(View.VISIBLE);
                ring.setProgress(percent);
                ring.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, colorIds[i])));
                ringPct.setText(percent + "%");
            }
        }
    }

    /**
     * 저장공간 정보 표시 및 사용량별 색상/경고
     * - 75% 이상: warning 색상
     * - 90% 이상: danger 색상
     * <p>
     * 내부 저장소(주 저장공간)를 StatFs로 직접 계산합니다.
     */
    private void updateStorageInfo() {
        if (!isAdded()) return;
        long total;
        long free;
        try {
            // StatFs throws IllegalArgumentException for a path it cannot read; the method then
            // logs and leaves the placeholders in place.
            StatFs stat = new StatFs(FileUtils.getPrimaryStoragePath());
            total = stat.getTotalBytes();
            free = stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "updateStorageInfo() - StatFs failed: " + e.getMessage());
            return;
        }
        long used = total - free;
        // Integer division truncates: 96 GB used of 128 GB gives 75, and 99.9% shows as 99. A
        // total of 0 gives 0 instead of dividing by zero.
        int percent = total > 0 ? (int) ((used * 100) / total) : 0;

        // 스토리지 UI 업데이트
        storageCircularProgress.setProgress(percent);
        tvStoragePercent.setText(String.format(Locale.getDefault(), "%d%%", percent));
        tvStorageUsed.setText(formatSizeLocalized(used));
        tvStorageFree.setText(formatSizeLocalized(free));
        tvStorageTotal.setText(formatSizeLocalized(total));

        // 사용량별 색상 변경
        Context ctx = getContext();
        if (ctx != null) {
            int color;
            // Thresholds are tested from the top: 90 and above is danger, 75 to 89 warning and
            // below 75 normal, so the 75 from the example above turns the ring to the warning
            // color.
            if (percent >= 90) {
                color = ContextCompat.getColor(ctx, R.color.storage_danger);
            } else if (percent >= 75) {
                color = ContextCompat.getColor(ctx, R.color.storage_warning);
            } else {
                color = ContextCompat.getColor(ctx, R.color.storage_normal);
            }
            storageCircularProgress.setProgressTintList(ColorStateList.valueOf(color));
        }
    }

    // 주 저장공간 전체 용량 (실패 시 0)
    private long getTotalStorageSize() {
        try {
            // Same StatFs source as updateStorageInfo; 0 stands for a failed read.
            return new StatFs(FileUtils.getPrimaryStoragePath()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getTotalStorageSize() - StatFs failed: " + e.getMessage());
            return 0L;
        }
    }

    // 시스템 메모리 사용률을 막대와 % 텍스트로 표시
    private void updateMemoryInfo() {
        if (!isAdded() || getContext() == null) return;
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place.
        activityManager.getMemoryInfo(memoryInfo);
        float total = memoryInfo.totalMem;
        float used = total - memoryInfo.availMem;
        // totalMem and availMem are bytes: with 8,000 MB total and 2,000 MB available the bar
        // shows 75%. The cast truncates, so 74.9% shows as 74.
        int percent = total > 0.0F ? (int) (used / total * 100.0F) : 0;
        memoryBar.setProgress(percent);
        tvMemoryPercent.setText(String.format(Locale.getDefault(), "%d%%", percent));
        // The tint is recomputed on every tick, so the bar's color follows the current ten-percent
        // band.
        memoryBar.setProgressTintList(ColorStateList.valueOf(getMemoryUsageColor(percent)));
    }

    // 사용률 10% 단위로 색상 단계 선택
    private int getMemoryUsageColor(int percent) {
        // Bands of ten percent: 57 gives level 5, and 100 would give 10, which min caps to 9 so
        // the index stays inside the ten-color array.
        int level = Math.min(percent / 10, 9);
        int[] colors = {R.color.memory_usage_0, R.color.memory_usage_1, R.color.memory_usage_2, R.color.memory_usage_3,
                R.color.memory_usage_4, R.color.memory_usage_5, R.color.memory_usage_6, R.color.memory_usage_7,
                R.color.memory_usage_8, R.color.memory_usage_9};
        Context ctx = getContext();
        // Without a context the color resources cannot be resolved, so an opaque ARGB constant is
        // returned; it is the same value getExtColor uses as its default.
        if (ctx == null) return 0xFF78909C;
        return ContextCompat.getColor(ctx, colors[level]);
    }

    // 저장소 권한(Android 11+는 모든 파일 접근) 허용 여부
    private boolean isStoragePermissionGranted() {
        // From API 30 only the all-files-access state is checked; below it only
        // WRITE_EXTERNAL_STORAGE is tested, and a missing context counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        Context ctx = getContext();
        return ctx != null && ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // ===== 라벨/포맷 헬퍼 =====
    private void setCategoryInfo(TextView countText, TextView sizeText, int count, long size) {
        countText.setText(formatNumberLocalized(count));
        sizeText.setText(formatSizeLocalized(size));
    }

    private String formatSizeLocalized(long bytes) {
        Context c = getContext();
        // FileFormatters needs a context; once detached, the size falls back to
        // FileUtils.formatFileSize.
        return (c == null) ? FileUtils.formatFileSize(bytes) : FileFormatters.size(c, bytes);
    }

    // 숫자를 로케일에 맞춰 포맷
    private String formatNumberLocalized(int number) {
        // NumberFormat for the default locale adds digit grouping: 12345 becomes 12,345 in an
        // English locale and 12.345 in a German one.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        return nf.format(number);
    }

    // 파일명에서 확장자(점 제외) 추출, 없으면 빈 문자열
    private String getFileExtension(String fileName) {
        // lastIndexOf takes the last dot, so archive.tar.gz gives gz. dot > 0 rejects a name whose
        // only dot is its first character, such as .nomedia, and the upper bound rejects a
        // trailing dot; both cases return an empty string.
        int dot = fileName.lastIndexOf('.');
        if (dot > 0 && dot < fileName.length() - 1) {
            return fileName.substring(dot + 1);
        }
        return "";
    }

    // ============================================================
    // 최근 파일 썸네일 RecyclerView 어댑터
    // ============================================================

    // RecyclerView Adapter for showing recent files with thumbnails or icons
    public class RecentThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Skeleton rows and real thumbnails never mix: getItemViewType returns the same type for
         * every position, chosen by isLoading.
         */
        public static final int VIEW_TYPE_SKELETON = 0, VIEW_TYPE_REAL = 1;
        private final Context context;
        /**
         * Not final because hideSkeleton swaps in a new list; the adapter keeps the caller's list
         * object as given.
         */
        private List<RecentFileItem> fileList;
        private boolean isLoading;

        // 항목 클릭 시 자체 뷰어로 파일 열기
        private void onItemClick(RealViewHolder vh, android.view.View v) {
            // getBindingAdapterPosition can be NO_POSITION during a layout change, and the bound
            // check covers a list that was swapped since the view was bound.
            int pos = vh.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || pos >= fileList.size()) return;
            RecentFileItem item = fileList.get(pos);
            try {
                if (context instanceof FragmentActivity) {
                    // The adapter holds only a context, so it reaches the fragment through the
                    // activity's fragment manager; the tap is ignored unless the context is a
                    // FragmentActivity and frame_container currently holds a MainFragment.
                    Fragment current = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.frame_container);
                    if (current instanceof MainFragment)
                        ((MainFragment) current).openWithSmartFileManager(context, item);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }

        // 길게 누르면 파일명을 토스트로 표시
        private boolean onItemLongClick(RealViewHolder vh, android.view.View v) {
            int pos = vh.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || pos >= fileList.size()) return false;
            Toast.makeText(context, fileList.get(pos).fileName, Toast.LENGTH_SHORT).show();
            return true;
        }

        public RecentThumbAdapter(Context context, List<RecentFileItem> fileList) {
            this.context = context;
            this.fileList = fileList;
            this.isLoading = false;
        }

        public void showSkeleton() {
            isLoading = true;
            // Every row changes view type at once, so the whole list is rebound rather than single
            // items.
            notifyDataSetChanged();
        }

        public void hideSkeleton(List<RecentFileItem> fileList) {
            isLoading = false;
            // Replaces the list and leaves skeleton mode in a single rebind.
            this.fileList = fileList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (isLoading) {
                return VIEW_TYPE_SKELETON;
            }
            return VIEW_TYPE_REAL;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Skeleton rows come from static XML and get no listeners or binding.
            if (viewType == VIEW_TYPE_SKELETON) {
                View skeletonView = inflater.inflate(R.layout.item_recent_thumb_skeleton, parent, false);
                return new SkeletonViewHolder(skeletonView);
            }
            // 실제 썸네일 항목 뷰 생성
            View itemView = inflater.inflate(R.layout.item_thumb, parent, false);
            RealViewHolder vh = new RealViewHolder(itemView);
            // Listeners are attached once per holder and read the position at click time, so a
            // recycled holder stays correct without new listeners.
            vh.itemView.setOnClickListener(v -> onItemClick(vh, v));
            // The long press is set on the file-name view only, so pressing the thumbnail area
            // does not show the name.
            vh.fileName.setOnLongClickListener(v -> onItemLongClick(vh, v));
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            if (holder instanceof RealViewHolder) {
                RealViewHolder vh = (RealViewHolder) holder;
                // In real mode getItemCount never exceeds fileList.size, so pos is always a valid
                // index here.
                RecentFileItem item = fileList.get(pos);

                // 뷰 상태 초기화(재사용 대응)
                vh.icon.setVisibility(View.GONE);
                // 이미지 썸네일은 CENTER_CROP 으로 자연스럽게 채웁니다
                vh.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // 이전 바인딩에서 적용되었을 수 있는 패딩을 초기화합니다
                vh.thumbnail.setPadding(0, 0, 0, 0);
                vh.thumbnail.setVisibility(View.VISIBLE);
                if (vh.extBadge != null) vh.extBadge.setVisibility(View.GONE);
                // A recycled holder may still carry the lighter badge background from
                // setExtensionBadge, so the default background is restored on every bind.
                if (vh.cardView != null)
                    vh.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.icon_background, context.getTheme()));
                // 이미지 타입 — 썸네일 Glide 로드
                if ("image".equals(item.fileType)) {
                    try {
                        // Images load from a File and videos below from the path string, from
                        // which Glide decodes a frame. Only exceptions thrown during the call are
                        // caught; a failed load itself is reported later by Glide.
                        Glide.with(vh.itemView).load(new File(item.filePath)).centerCrop().into(vh.thumbnail);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }
                // 동영상 타입 — 썸네일은 Glide로 로드, 미니 비디오 아이콘을 오버레이로 추가
                else if ("video".equals(item.fileType)) {
                    try {
                        Glide.with(vh.itemView).load(item.filePath).centerCrop().into(vh.thumbnail);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                    // 재생 가능함을 명확히 하기 위해 오버레이 아이콘 추가
                    vh.icon.setVisibility(View.VISIBLE);
                    vh.icon.setImageResource(R.drawable.ic_videocam_color_12px);
                } else {
                    // 그 밖의 유형은 "확장자 외곽선" 배지로 표시 : setExtensionBadge()
                    setExtensionBadge(vh, item);
                }

                // 파일명 표시
                vh.fileName.setText(item.fileName);
                vh.fileName.setVisibility(View.VISIBLE);
            }
            // 스켈레톤은 정적 XML이므로 바인딩할 내용이 없습니다
        }

        @Override
        public int getItemCount() {
            // 로딩 중일 때는 8개의 스켈레톤 반환
            int count;
            if (isLoading) {
                // Eight skeleton rows fill the strip while loading, whatever the list size.
                count = 8;
            } else {
                // 실제 데이터는 최대 15개까지만
                count = Math.min(fileList.size(), 15);
            }
            return count;
        }

        /**
         * 모든 항목 유형에 대해 간결한 '확장자 외곽선' 배지를 표시합니다.
         * 확장자 텍스트는 대문자로 변환하며,
         * ViewHolder의 {@code extText.setText(...)} 변경 사항을 반영합니다.
         */
        private void setExtensionBadge(RealViewHolder vh, RecentFileItem item) {
            // The result is normalised before upper-casing: null becomes an empty string and a
            // leading dot is dropped.
            String raw = FileUtils.getExtension(item.fileName);
            if (raw == null) raw = "";
            if (raw.startsWith(".")) raw = raw.substring(1);
            // Locale.ROOT keeps upper-casing fixed on devices with other case rules, such as a
            // Turkish locale, where i would otherwise become a dotted capital and miss the switch
            // cases in getExtColor.
            String ext = raw.toUpperCase(java.util.Locale.ROOT);
            // A name without an extension shows FILE and gets the default color.
            if (ext.isEmpty()) ext = "FILE"; // 확장자 없는 안전 대체값
            int color = getExtColor(ext);

            // 전체 카드 배경을 파일 색상으로 채우는 대신 외곽선만 표시
            vh.thumbnail.setVisibility(View.GONE);
            if (vh.cardView != null)
                vh.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.icon_background_light, context.getTheme()));
            if (vh.extBadge != null) {
                vh.extBadge.setVisibility(View.VISIBLE);

                // 가벼운 외곽선 배지 색상
                if (vh.extOutline != null) {
                    Drawable d = vh.extOutline.getDrawable();
                    if (d != null) {
                        // 드로어블에 틴트(tint)가 설정되어 다른 상태와 공유될 수 있으므로 가변(mutable) 인스턴스 필요
                        Drawable mutable = d.mutate();
                        mutable.setTint(color);
                        vh.extOutline.setImageDrawable(mutable);
                    }
                }

                // 간결하게 다듬어진 텍스트 스타일: 너무 길지 않게 하고 정렬 유지
                if (vh.extText != null) {
                    // Longer labels get smaller text so they fit the badge: PDF uses 13, DOCX 11,
                    // and a five-letter extension such as PAGES uses 9.
                    if (ext.length() <= 3) vh.extText.setTextSize(13);
                    else vh.extText.setTextSize((ext.length() <= 4) ? 11 : 9);
                    vh.extText.setText(ext);
                    vh.extText.setTextColor(color);
                }
            }
        }

        /**
         * 확장자별로 밝은 배경에서 읽기 좋은 틴트 색상을 반환합니다(약간 진함).
         */
        private int getExtColor(String ext) {
            // Matches only upper-case keys, which setExtensionBadge guarantees; the results are
            // ARGB ints passed straight to setTint and setTextColor.
            switch (ext) {
                case "PDF":
                    return 0xFFE53935;      // red
                case "DOC":
                case "DOCX":
                case "ODT":
                case "HWPX":
                case "RTF":
                    return 0xFF1E88E5;    // blue
                case "XLS":
                case "XLSX":
                case "ODS":
                    return 0xFF43A047;    // green
                case "PPT":
                case "PPTX":
                case "ODP":
                    return 0xFFEF6C00;    // orange
                case "TXT":
                case "MD":
                case "CSV":
                case "JSON":
                case "XML":
                case "LOG":
                case "HTML":
                case "HTM":
                    return 0xFF546E7A; // dark blue grey
                case "ZIP":
                case "RAR":
                case "7Z":
                case "TAR":
                case "GZ":
                case "BZ2":
                case "XZ":
                    return 0xFF6D4C41;  // brown
                case "APK":
                case "APKS":
                case "XAPK":
                    return 0xFF00897B;  // teal
                case "MP3":
                case "WAV":
                case "M4A":
                case "AAC":
                case "OGG":
                case "FLAC":
                case "WMA":
                case "OPUS":
                    return 0xFF8E24AA;  // purple
                default:
                    return 0xFF78909C;                    // blue grey
            }
        }

        public static class SkeletonViewHolder extends RecyclerView.ViewHolder {
            public SkeletonViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * item_thumb must contain the ids for thumbnail, icon and fileName, which binding uses
         * without null checks; cardView and the three badge views are checked before each use.
         */
        public static class RealViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView icon;
            TextView fileName;
            CardView cardView;
            View extBadge;
            ImageView extOutline;
            TextView extText;

            public RealViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.thumb_image);
                icon = itemView.findViewById(R.id.thumb_type_icon);
                fileName = itemView.findViewById(R.id.thumb_file_name);
                cardView = itemView.findViewById(R.id.thumb_card);
                extBadge = itemView.findViewById(R.id.thumb_ext_badge);
                extOutline = itemView.findViewById(R.id.thumb_ext_outline);
                extText = itemView.findViewById(R.id.thumb_ext_text);
            }
        }
    }

    // MIME 타입 생성 헬퍼
    public String getMimeType(String filePath) {
        return FileUtils.getFileMimeType(filePath);
    }

    /**
     * 최근 항목을 탭했을 때 자체 뷰어를 우선 사용하고 시스템 앱으로 폴백합니다.
     */
    public void openWithSmartFileManager(Context context, RecentFileItem item) {
        try {
            File file = new File(item.filePath);
            // The content URI comes from the FileProvider registered under the package name plus
            // .fileprovider; getUriForFile throws IllegalArgumentException for a file outside its
            // configured roots, which ends in the catch and the toast.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getMimeType(item.filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The raw path travels alongside the content URI under the FILE_PATH extra, and the
            // read flag lets the receiving activity open the URI.
            intent.putExtra("FILE_PATH", item.filePath);

            // An empty extension falls to the default branch of the document switch and leaves the
            // intent to the system.
            String ext = getFileExtension(item.filePath).toLowerCase();

            // A null fileType skips the switch, and the intent goes out with no explicit class, so
            // the system picks an app for the MIME type.
            if (item.fileType != null) {
                switch (item.fileType) {
                    case "image":
                        intent.setClass(context, ImageViewerActivity.class);
                        break;
                    case "video":
                        intent.setClass(context, VideoPlayerActivity.class);
                        break;
                    case "audio":
                        intent.setClass(context, MusicPlayerActivity.class);
                        break;
                    case "apk":
                        // APK는 전용 인스톨러로 위임
                        Intent apkIntent = new Intent(context, ApkInstallerActivity.class);
                        // The installer receives the absolute path under apk_file_path instead of
                        // the content URI, and the return skips the generic intent.
                        apkIntent.putExtra("apk_file_path", file.getAbsolutePath());
                        context.startActivity(apkIntent);
                        return;
                    case "archive":
                        // 압축 미리보기/해제 UI를 거치도록 압축 매니저로 위임
                        if (FileUtils.checkIfZipArchive(file)) {
                            ExtractManager extractManager = new ExtractManager((MainActivity) context);
                            extractManager.setOnCompletionCallback(this::onShortcutPathOpened);
                            extractManager.showExtractDialog(file, file.getParent());
                            return;
                        } else if (FileUtils.checkIfSupportedArchive(file)) {
                            ArchiveExtractManager archiveExtractManager = new ArchiveExtractManager((MainActivity) context);
                            archiveExtractManager.setOnCompletionCallback(this::onOpenWithPathSelected);
                            archiveExtractManager.showExtractDialog(file, file.getParent());
                            return;
                        }
                        break;
                    case "document":
                        // Dispatch is by the lowercased extension: notes.MD reaches the md case
                        // and the Markdown viewer, while an unmatched extension such as docx keeps
                        // the system handler.
                        switch (ext) {
                            case "pdf": {
                                intent.setClass(context, PdfReaderActivity.class);
                                break;
                            }
                            case "md": {
                                intent.setClass(context, MarkdownViewerActivity.class);
                                break;
                            }
                            case "html":
                            case "htm":
                            case "xhtml": {
                                intent.setClass(context, HtmlViewerActivity.class);
                                break;
                            }
                            case "json":
                            case "xml": {
                                // 데이터 형식은 코드/데이터 뷰어로
                                intent.setClass(context, CodeViewerActivity.class);
                                break;
                            }
                            case "txt":
                            case "log":
                            case "csv":
                            case "yaml":
                            case "yml":
                            case "conf":
                            case "properties":
                            case "ini":
                            case "cfg": {
                                // 평문/설정 파일은 텍스트 편집기로
                                intent.setClass(context, TextEditorActivity.class);
                                break;
                            }
                            default:
                                // 기타 문서는 시스템 앱으로 연다
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Reached for images, video, audio, documents and unhandled archives; with no explicit
            // class set, startActivity throws ActivityNotFoundException when no app takes the
            // type, which also lands in the catch.
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "openWithSmartFileManager error: " + e.getMessage());
            Toast.makeText(context, R.string.text_cannot_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    // ===== 최근 검색 바로가기 =====
    // 최근 검색어(최대 5개)를 목록으로 표시하고, 선택 시 검색 화면으로 이동
    private void showRecentSearches() {
        Context ctx = getContext();
        if (ctx == null) return;
        SearchHistoryManager historyManager = new SearchHistoryManager(ctx);
        List<SearchHistoryManager.HistoryItem> items = historyManager.getHistory();
        // An empty history shows an information dialog instead of an empty list.
        if (items.isEmpty()) {
            new MaterialAlertDialogBuilder(ctx).setTitle(R.string.text_recent_searches_title).setMessage(R.string.text_recent_searches_empty).setPositiveButton(android.R.string.ok, null).show();
            return;
        }
        // 최대 5개까지 표시
        int count = Math.min(5, items.size());
        // Only the first five entries, in the order getHistory returns them, are offered;
        // popularQueries keeps them so the click handler can look a row up by index.
        CharSequence[] labels = new CharSequence[count];
        String[] popularQueries = new String[count];
        for (int i = 0; i < count; i++) {
            popularQueries[i] = items.get(i).getQuery();
            labels[i] = popularQueries[i];
        }
        // 검색어 선택 시 검색 화면으로 이동
        new MaterialAlertDialogBuilder(ctx).setTitle(R.string.text_recent_searches_title)
                .setItems(labels, (dialog, which) -> onRecentSearchPicked(historyManager, popularQueries, dialog, which))
                .setNeutralButton(R.string.text_clear_all, (dialog, which) -> onClearSearchHistoryClick(historyManager, ctx, dialog, which))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    // ===== Recent Files 필터 프리셋 =====
    private void showRecentFilterPresets() {
        Context ctx = getContext();
        if (ctx == null) return;

        // Three preset rows; values supplies the days argument for each row by index.
        CharSequence[] items = {ctx.getString(R.string.text_recent_filter_3d), ctx.getString(R.string.text_recent_filter_7d), ctx.getString(R.string.text_recent_filter_1m),};
        int[] values = {0, 1, 2};
        // 필터 프리셋 선택 시 최근 파일 화면으로 이동
        new MaterialAlertDialogBuilder(ctx).setTitle(R.string.text_recent_filter_title)
                .setItems(items, (dialog, which) -> onRecentFilterPresetSelected(values, dialog, which)).show();
    }

    // ===== 권한 처리 =====

    /**
     * 저장소 권한을 확인하고, 없으면 요청합니다.
     *
     * - Android 11+: 모든 파일 접근 권한이 없으면 안내 대화창을 띄운 뒤 설정 화면으로 이동
     * - Android 10 이하: READ/WRITE 외부 저장소 권한을 런타임 요청
     * - 결과는 PermissionListener 콜백으로 전달
     */
    public void requestManageExternalStoragePermission(com.tordaro.SmartFileManager.classes.PermissionListener callback) {
        // Below API 30 the runtime READ and WRITE permissions apply; from 30 on the
        // all-files-access switch is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Android 10 이하 : READ/WRITE 권한 런타임 요청
            Context ctx = getContext();
            // Without a context or attachment no request can be made, so the caller is told denied
            // at once.
            if (ctx == null || !isAdded()) {
                callback.onPermissionDenied();
                return;
            }
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionGranted();
                return;
            }
            // The callback is not called on this path; the user's answer arrives in
            // onPermissionsResult, which reloads the data itself.
            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            return;
        }

        // Android 11+ (API 30+): 모든 파일 접근 허용 화면으로 이동
        if (android.os.Environment.isExternalStorageManager()) {
            callback.onPermissionGranted();
            return;
        }
        Context ctx = getContext();
        FragmentActivity act = getActivity();
        if (ctx == null || act == null || !isAdded()) {
            callback.onPermissionDenied();
            return;
        }
        String title = ctx.getString(R.string.text_permission_rationale_title);
        String grantButton = ctx.getString(R.string.text_permission_rationale_button_allow);
        String deniedButton = ctx.getString(R.string.text_permission_rationale_button_deny);
        String deniedText = ctx.getString(R.string.text_permission_denied_message);

        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View dialogContent = LayoutInflater.from(ctx).inflate(R.layout.dialog_permission_rationale, null);

        // Allow leads to onManageStorageGrantClick, whose result returns through
        // onActivityResultReceived and never reaches callback; deny shows the toast and calls
        // callback.onPermissionDenied.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setView(dialogContent)
                .setPositiveButton(grantButton, this::onManageStorageGrantClick)
                .setNegativeButton(deniedButton, (d, w) -> onPermissionRationaleDenied(deniedText, callback, d, w));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //<오버플로우 메뉴>
    /**
     * 오버플로우 메뉴를 설정합니다. (MenuProvider 사용)
     * ([StatusBar바로가기사용설정 및 공통메뉴] 추가)
     */
    private void setupMenu() {
        androidx.core.view.MenuProvider menuProvider = new androidx.core.view.MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                if (!isAdded() || getContext() == null) return;
                // The menu is cleared and rebuilt from scratch each time it is created.
                menu.clear();
                try {
                    // [StatusBar바로가기사용설정]
                    menu.add(Menu.NONE, MENU_SET_NOTIFICATION, 2, CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut))).setCheckable(true);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // The preference is a string where 2 means the shortcut is on, so the default
                    // of 2 shows the item checked when nothing has been saved.
                    String notiIntegration = prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
                    MenuItem statusbar = menu.findItem(MENU_SET_NOTIFICATION);
                    if (statusbar != null) statusbar.setChecked(notiIntegration.equals("2"));
                    OverflowMenuHelper.addCommonMenuItems(menu, getContext());
                    // 필요한 경우에만 광고 개인정보 옵션 표시
                    OverflowMenuHelper.addPrivacyOptionsIfRequired(menu, getContext());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (!isAdded() || getContext() == null) return false;
                try {
                    int id = menuItem.getItemId();
                    // [StatusBar바로가기사용설정]
                    if (id == MENU_SET_NOTIFICATION) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        boolean checked = menuItem.isChecked();
                        // isChecked still holds the old state: a checked item writes 0 and an
                        // unchecked one writes 2, and the check mark is flipped afterwards to
                        // match.
                        prefs.edit().putString("PREFERENCE_STATUSBAR_INTEGRATION", checked ? "0" : "2").apply();

                        int notiInt = 0;
                        try {
                            // apply already updated the in-memory preferences, so this reads back
                            // the new 0 or 2; a value that does not parse leaves 0.
                            notiInt = Integer.parseInt(prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
                        } catch (NumberFormatException ignored) {
                        }
                        if (getActivity() != null)
                            TordaRoNotificationManager.sendNotificationForNotiLink(getActivity(), notiInt);
                        menuItem.setChecked(!checked);
                        Logger.d(LOG_TAG1, LOG_TAG2, "MENU_SET_NOTIFICATION toggled: " + (checked ? "0" : "2"));
                        return true;
                    }
                    // 공통 메뉴 처리
                    if (OverflowMenuHelper.handleCommonMenuItem(MainFragment.this, menuItem.getItemId())) {
                        return true;
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                return false;
            }
        };

        if (getActivity() != null) {
            // Bound to the view lifecycle owner at RESUMED, so the items are present only while
            // this view is resumed and the provider goes away with the view.
            getActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        }
    }

    //</오버플로우 메뉴>
}
