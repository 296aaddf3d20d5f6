/*
 * Home dashboard fragment that summarizes device storage and memory and links to the other file
 * screens. When its view is created it first shows the per-category totals saved by an earlier
 * scan. A three-thread pool then rescans MediaStore for image, audio, video and document totals,
 * walks the public Downloads folder, counts files added in the last month and collects recent
 * files. Each result goes back to the main thread through mainHandler before any view changes. The
 * category fields are written by the scan thread and read on the main thread, a 5-second
 * self-reposting task redraws the RAM bar while resumed, and cards, menu items and thumbnails open
 * other fragments or viewer activities.
 */
package com.tordaro.SmartFileManager.fragments;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.activities.HtmlViewerActivity;
import com.tordaro.SmartFileManager.activities.ImageViewerActivity;
import com.tordaro.SmartFileManager.activities.MusicPlayerActivity;
import com.tordaro.SmartFileManager.activities.PdfReaderActivity;
import com.tordaro.SmartFileManager.activities.TextEditorActivity;
import com.tordaro.SmartFileManager.activities.VideoPlayerActivity;
import com.tordaro.SmartFileManager.classes.PermissionListener;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.CommonUtils;
import com.tordaro.SmartFileManager.utils.FileUtils;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.Logger;
import com.tordaro.SmartFileManager.utils.SmartAppsUtils;

import consent.ConsentForms;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainFragment extends Fragment {
    /**
     * LOG_TAG1 and LOG_TAG2 are passed together as the first two arguments of every Logger call in
     * this class.
     */
    private static final String LOG_TAG1 = "MainFragment";
    private static final String LOG_TAG2 = "FM";
    /**
     * Name of the SharedPreferences file holding the last scan's totals; scanAndSaveFileStats
     * writes every key below and loadFileStatsToMemory reads the count and size keys back with 0
     * as their default.
     */
    private static final String PREFS_STATS = "file_stats";
    private static final String KEY_IMG_COUNT = "img_count";
    private static final String KEY_IMG_SIZE = "img_size";
    private static final String KEY_AUD_COUNT = "aud_count";
    private static final String KEY_AUD_SIZE = "aud_size";
    private static final String KEY_VID_COUNT = "vid_count";
    private static final String KEY_VID_SIZE = "vid_size";
    private static final String KEY_DOC_COUNT = "doc_count";
    private static final String KEY_DOC_SIZE = "doc_size";
    private static final String KEY_LAST_SCAN = "last_scan_time";
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours.
     */
    private static final long FULLSCAN_INTERVAL = 3 * 60 * 60 * 1000L;
    /**
     * Request code for the runtime permission request made below Android 11;
     * onRequestPermissionsResult reacts only when the returned code equals it.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;

    // 통계 변수들
    private int imgCount = 0, audCount = 0, vidCount = 0, docCount = 0;
    /**
     * Written on an executor thread by scanAndSaveFileStats or on the main thread from
     * preferences, and read on the main thread by updateInfoUI. A scan assigns all eight only
     * after its four queries finish, so partial sums from a scan in progress are not stored in
     * them.
     */
    private long imgSize = 0, audSize = 0, vidSize = 0, docSize = 0;
    /**
     * Time of the last fill of the fields above, by either a scan or a preferences read. It starts
     * at 0, so the first loadFileStatsToMemory call always reads preferences.
     */
    private long lastStatsLoad = 0;

    private static final long STATS_MEM_CACHE_INTERVAL = 10 * 1000L; // 10초 메모리 캐시

    // UI 컴포넌트들
    private TextView storageInfo, downloadInfo, imageInfo, audioInfo, videoInfo, documentInfo, newFilesInfo;
    private ProgressBar storageBar;
    private FrameLayout adContainerView;
    /**
     * The nine CardView shortcuts and the two LinearLayout shortcuts below are all wired up in
     * setClickListeners.
     */
    private CardView linearLayout01, linearLayout02, linearLayout03, linearLayout04, linearLayout05, linearLayout06, linearLayout07, linearLayout08, linearLayout09;
    private LinearLayout linearLayout10, linearLayout11;

    /**
     * Starts as an empty skeleton adapter in onViewCreated and is replaced by a new adapter once
     * the recent-file list has loaded.
     */
    private RecentThumbAdapter adapter;
    private RecyclerView recyclerView;

    // 작업 관리
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Background tasks post their view changes through this main-looper handler, because views may
     * only be touched on the main thread. The pool above has three threads and onViewCreated
     * submits four tasks, so one of them waits for a free thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 기타 변수
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
   /**
    * Created on the first post after the ad container is laid out, then resumed, paused and
    * destroyed from the matching fragment lifecycle callbacks.
    */
   private AdmobBannerManager bannerAdManager;
    // 측정용 변수
    private long loadStartMillis = 0;

    /**
     * Item IDs added by the menu provider in setupMenu and matched again in its
     * onMenuItemSelected.
     */
    private static final int MENU_RECOMMEND = 1008;
    private static final int MENU_REFRESH = 2002;
    private static final int MENU_PRIVACY_OPTION = 1119;

    // **숫자 포맷 헬퍼 메서드**
    private String formatNumberLocalized(int number) {
        // Formats with the default locale's grouping, so 12345 prints "12,345" under an English
        // locale and "12.345" under a German one.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        return numberFormat.format(number);
    }

    private String formatSize(long size) {
        // Picks the largest binary unit the size reaches by dividing by powers of 1024. For
        // example, 1,572,864 bytes passes the MB test but not the GB test and prints "1.50 MB",
        // while 512 prints "512 B" with no decimals. The L suffix keeps 1024^4 in long arithmetic;
        // as an int it would wrap to 0.
        if (size >= 1024L * 1024 * 1024 * 1024) {      // 1024GB 이상
            double tb = (double)size / (1024L * 1024 * 1024 * 1024);
            return String.format("%.2f TB", tb);
        } else if (size >= 1024L * 1024 * 1024) {      // 1GB 이상 1024GB 미만
            double gb = (double)size / (1024 * 1024 * 1024);
            return String.format("%.2f GB", gb);
        } else if (size >= 1024 * 1024) {              // 1MB 이상 1GB 미만
            double mb = (double)size / (1024 * 1024);
            return String.format("%.2f MB", mb);
        } else if (size >= 1024) {                     // 1KB 이상 1MB 미만
            double kb = (double)size / 1024;
            return String.format("%.2f KB", kb);
        } else {                                       // 1KB 미만
            return String.format("%d B", size);
        }
    }

    private String formatSizeLocalized(long sizeBytes) {
        // Uses the same binary units as formatSize but chooses the unit by logarithm and formats
        // the number with locale separators. Input of zero or less returns "0 B" at once, which
        // also keeps Math.log10 away from zero and negative values.
        if (sizeBytes <= 0) return "0 B";

        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the floor of log base 1024. For 1,572,864 bytes, 6.197 / 3.010 = 2.06, so
        // 2 selects "MB", and size becomes 1,572,864 / 1024^2 = 1.5.
        int digitGroups = (int) (Math.log10(sizeBytes) / Math.log10(1024));
        double size = sizeBytes / Math.pow(1024, digitGroups);

        // Java 표준 NumberFormat 사용
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        // Setting both the minimum and maximum fraction digits to 2 forces exactly two decimals,
        // so 1.5 prints "1.50 MB", or "1,50 MB" in a locale that uses a decimal comma.
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);

        String formattedNumber = numberFormat.format(size);

        return formattedNumber + " " + units[digitGroups];
    }

    /**
     * Holder for one recent-file row. getRecentFiles sets fileType to "image", "video", "audio" or
     * "document", and date is MediaStore's DATE_ADDED, which counts seconds since the epoch. As a
     * non-static inner class, each instance keeps a reference to the enclosing fragment.
     */
    public class RecentFileItem {
        public String filePath;
        public String fileType;
        public String fileName;
        public long date;

        public RecentFileItem(String filePath, String fileType, String fileName, long date) {
            this.filePath = filePath;
            this.fileType = fileType;
            this.fileName = fileName;
            this.date = date;
        }
    }


    // **파일 스캔 결과를 저장하는 메서드**
    private void scanAndSaveFileStats(boolean showToast) {

        // Runs on an executor thread, started from onViewCreated and from the refresh menu item,
        // so the toast is posted to the main thread. Each requireContext call below throws
        // IllegalStateException if the fragment has been detached by then.
        if (showToast) {
            mainHandler.post(() -> {
                Toast.makeText(getContext(), getString(R.string.text_loading), Toast.LENGTH_SHORT).show();
            });
        }

        // These locals shadow the fields, so the running sums stay private to this call; the
        // fields are overwritten only after all four queries are done.
        int imgCount = 0, audCount = 0, vidCount = 0, docCount = 0;
        long imgSize = 0, audSize = 0, vidSize = 0, docSize = 0;

        // Image files
        String[] imageProjection = {MediaStore.Images.Media.SIZE};
        // Sums the SIZE column, in bytes, over every row of the images collection with no
        // selection. A null cursor leaves both totals at 0, and try-with-resources closes the
        // cursor even if a read throws.
        try (Cursor cursor = requireContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    imgSize += cursor.getLong(0); // this is size in bytes
                    imgCount++;
                }
            }
        }

        // Audio files
        String[] audioProjection = {MediaStore.Audio.Media.SIZE};
        // Same summing pass for audio and, below, for video; only SIZE is projected, so column 0
        // is always the size.
        try (Cursor cursor = requireContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioProjection, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    audSize += cursor.getLong(0);
                    audCount++;
                }
            }
        }

        // Video files
        String[] videoProjection = {MediaStore.Video.Media.SIZE};
        try (Cursor cursor = requireContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    vidSize += cursor.getLong(0);
                    vidCount++;
                }
            }
        }

        // Document files (MIME type + 확장자 병행, Cursor try-with-resources)
        String[] docMimeTypes = new String[]{
                "application/pdf", "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "text/plain", "application/rtf", "application/xml",
                "application/vnd.oasis.opendocument.text",
                "application/vnd.oasis.opendocument.spreadsheet",
                "application/vnd.oasis.opendocument.presentation",
                "application/x-iwork-pages-sffpages",
                "application/x-iwork-keynote-sffkey",
                "application/x-iwork-numbers-sffnumbers",
                "application/x-mobipocket-ebook"
        };
        // Extensions are matched against the lowercased file path, so files with these endings are
        // counted even when their MIME type is not in the list above, for example .hwp or .md.
        String[] docExtensions = new String[]{
                ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
                ".txt", ".hwp", ".md", ".csv", ".json", ".log"
        };
        String[] docProjection = {MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATA};
        StringBuilder selectionBuilder = new StringBuilder();
        List<String> selectionArgsList = new ArrayList<>();
        // Builds one WHERE clause of the form (mime_type IN (?, ?, …) OR LOWER(_data) LIKE '%.pdf'
        // OR …) COLLATE NOCASE, with 17 bound MIME arguments and 13 inline LIKE patterns. Because
        // it is a single OR condition, a file that matches both a MIME type and an extension is
        // returned, and counted, once.
        selectionBuilder.append("(");
        selectionBuilder.append(MediaStore.Files.FileColumns.MIME_TYPE + " IN (");
        for (int i = 0; i < docMimeTypes.length; i++) {
            selectionBuilder.append("?");
            // A comma goes only between placeholders, so 17 types give 16 separators and no
            // trailing comma.
            if (i < docMimeTypes.length - 1) selectionBuilder.append(", ");
            selectionArgsList.add(docMimeTypes[i]);
        }
        selectionBuilder.append(")");
        for (String ext : docExtensions) {
            selectionBuilder.append(" OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%")
                    .append(ext).append("'");
        }
        selectionBuilder.append(") COLLATE NOCASE");
        String docSelection = selectionBuilder.toString();
        // The bound arguments line up one-to-one with the ? placeholders of the IN list; the LIKE
        // patterns are literal text and take no arguments.
        String[] docSelectionArgs = selectionArgsList.toArray(new String[0]);

        try (Cursor docCursor = requireContext().getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                docProjection,
                docSelection,
                docSelectionArgs,
                null)) {
            if (docCursor != null) {
                // The column index is resolved once before the loop; getColumnIndexOrThrow throws
                // IllegalArgumentException if SIZE is not in the cursor.
                int sizeIdx = docCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
                while (docCursor.moveToNext()) {
                    docSize += docCursor.getLong(sizeIdx);
                    docCount++;
                }
            }
        }

        // --- 전역 변수와 SharedPreferences 모두 갱신 ---
        this.imgCount = imgCount; this.imgSize = imgSize;
        this.audCount = audCount; this.audSize = audSize;
        this.vidCount = vidCount; this.vidSize = vidSize;
        this.docCount = docCount; this.docSize = docSize;
        // Stamping the load time here makes the updateInfoUI posted below skip its preferences
        // reload for the next 10 seconds. It then shows these fresh fields even before apply() has
        // finished writing them.
        this.lastStatsLoad = System.currentTimeMillis();

        SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_IMG_COUNT, imgCount).putLong(KEY_IMG_SIZE, imgSize);
        editor.putInt(KEY_AUD_COUNT, audCount).putLong(KEY_AUD_SIZE, audSize);
        editor.putInt(KEY_VID_COUNT, vidCount).putLong(KEY_VID_SIZE, vidSize);
        editor.putInt(KEY_DOC_COUNT, docCount).putLong(KEY_DOC_SIZE, docSize);
        editor.putLong(KEY_LAST_SCAN, System.currentTimeMillis());
        // apply() updates the in-memory preferences at once and writes the file asynchronously;
        // KEY_LAST_SCAN records when this scan finished.
        editor.apply();

        // UI 갱신 (항상)
        mainHandler.post(() -> {
            // updateInfoUI posts once more itself, so the labels change one main-loop turn after
            // this runnable. The completion toast appears only for a manual refresh.
            updateInfoUI();
            if (showToast) {
                Toast.makeText(getContext(), getString(R.string.text_loading_ok), Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Refills the eight fields from preferences at most once per 10 seconds. With lastStatsLoad
     * still 0 on a new fragment, the difference is large and the stored values load. A call 4
     * seconds after a scan returns at once and keeps the scanned values. Missing keys read as 0,
     * as on a first run.
     */
    private void loadFileStatsToMemory() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastStatsLoad < STATS_MEM_CACHE_INTERVAL) return;

        SharedPreferences prefs = requireContext().getSharedPreferences(PREFS_STATS, Context.MODE_PRIVATE);
        imgCount = prefs.getInt(KEY_IMG_COUNT, 0);
        imgSize = prefs.getLong(KEY_IMG_SIZE, 0);
        audCount = prefs.getInt(KEY_AUD_COUNT, 0);
        audSize = prefs.getLong(KEY_AUD_SIZE, 0);
        vidCount = prefs.getInt(KEY_VID_COUNT, 0);
        vidSize = prefs.getLong(KEY_VID_SIZE, 0);
        docCount = prefs.getInt(KEY_DOC_COUNT, 0);
        docSize = prefs.getLong(KEY_DOC_SIZE, 0);
        lastStatsLoad = currentTime;
    }


    // **다운로드 폴더 스캔**
    private void updateDownloadInfo() {
        // Runs on an executor thread because the recursive walk touches every file under the
        // public Downloads directory.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        long[] result = getDirectorySizeAndCount(downloadDir);

        mainHandler.post(() -> {
            // result holds {bytes, fileCount}; the count is cast back to int for the localized
            // number format.
            downloadInfo.setText(formatNumberLocalized((int)result[1]) + " / " + formatSizeLocalized(result[0]));
        });
    }

    /**
     * Depth-first walk that returns {totalBytes, fileCount} over the regular files under dir at
     * any depth. A path that is not a directory, or whose listFiles() returns null (for example
     * when it cannot be read), contributes {0, 0}. For a folder holding a.txt (100 bytes) and
     * sub/b.jpg (900 bytes) it returns {1000, 2}.
     */
    private long[] getDirectorySizeAndCount(File dir) {
        long size = 0;
        int count = 0;

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        size += file.length();
                        count++;
                    } else if (file.isDirectory()) {
                        // Each subfolder's totals are added into this level's; the compound
                        // assignment narrows the long count back into the int.
                        long[] subResult = getDirectorySizeAndCount(file);
                        size += subResult[0];
                        count += subResult[1];
                    }
                }
            }
        }

        return new long[]{size, (long)count};
    }

    // 최근 한 달 동안 추가된 파일 수와 용량
    private void updateNewFilesInfo() {
        // Calendar.add(MONTH, -1) keeps the day of month and clamps it when it is too large. Run
        // on 31 March, the cutoff is the same time on 28 or 29 February.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        long oneMonthAgo = calendar.getTimeInMillis();

        int count = 0;
        long totalSize = 0;

        // Queries every MediaStore files row, media or not, added since the cutoff. DATE_ADDED is
        // stored in seconds, so the millisecond cutoff is divided by 1000 and passed as a bound
        // string argument.
        try (Cursor cursor = requireActivity().getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.SIZE},
                MediaStore.Files.FileColumns.DATE_ADDED + " >= ?",
                new String[]{String.valueOf(oneMonthAgo / 1000)},
                null
        )) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count++;
                    totalSize += cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                }
            }
        }

        // The lambda posted below can only capture effectively final values, and count and
        // totalSize change inside the loop, hence these copies.
        final int finalCount = count;
        final long finalTotalSize = totalSize;

        mainHandler.post(() ->
                newFilesInfo.setText(formatNumberLocalized(finalCount) + " / " + formatSizeLocalized(finalTotalSize))
        );
    }

    // UI 업데이트
    private void updateInfoUI() {
        // Posts its work so it can be called from any thread. When called from onViewCreated
        // before the first scan finishes, it shows totals persisted by an earlier scan; when
        // called after a scan, it shows that scan's fields.
        mainHandler.post(() -> {
            loadFileStatsToMemory(); // 캐시 체크(10초 이내면 skip)
            imageInfo.setText(formatNumberLocalized(imgCount) + " / " + formatSizeLocalized(imgSize));
            audioInfo.setText(formatNumberLocalized(audCount) + " / " + formatSizeLocalized(audSize));
            videoInfo.setText(formatNumberLocalized(vidCount) + " / " + formatSizeLocalized(vidSize));
            documentInfo.setText(formatNumberLocalized(docCount) + " / " + formatSizeLocalized(docSize));

            // The stacked bar takes sizes in image, video, audio, document order, which differs
            // from the label order above.
            updateStackedBarChart(imgSize, vidSize, audSize, docSize);

            // 저장공간 정보 업데이트
            updateStorageInfo();

        });
    }

    private void updateStorageInfo() {
        if (!isAdded()) return; // Fragment가 분리된 상태면 즉시 리턴
        // Used and total come from the filesystem holding the primary external storage directory,
        // not from the category sums.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long total = stat.getTotalBytes();
        long available = stat.getAvailableBytes();  // API 18+
        long used = total - available;
        storageInfo.setText(formatSizeLocalized(used) + " / " + formatSizeLocalized(total));
        // The progress bar takes int values, so both are scaled to KiB. For example, 128 GiB
        // (137,438,953,472 bytes) becomes 134,217,728. In KiB, the int range covers up to about 2
        // TiB.
        storageBar.setMax((int) (total / 1024));
        storageBar.setProgress((int) (used / 1024));

        // Example: 100 GiB used of 128 GiB gives 78.1%, which is at least 75 but under 90, so the
        // warning color is used. A total of zero gives 0% and the normal color.
        float usagePercent = total > 0 ? (float) used * 100f / total : 0f;
        int color;
        if (usagePercent >= 90f) {
            color = ContextCompat.getColor(getContext(), R.color.storage_danger);
        } else if (usagePercent >= 75f) {
            color = ContextCompat.getColor(getContext(), R.color.storage_warning);
        } else {
            color = ContextCompat.getColor(getContext(), R.color.storage_normal);
        }
        storageBar.setProgressTintList(ColorStateList.valueOf(color));

    }

    // 초기 플레이스홀더 설정
    private void setPlaceholders() {
        // Shows "_" in every label and an empty bar until the posted updates from updateInfoUI and
        // the background tasks overwrite them.
        imageInfo.setText("_");
        audioInfo.setText("_");
        videoInfo.setText("_");
        documentInfo.setText("_");
        storageInfo.setText("_");
        downloadInfo.setText("_");
        newFilesInfo.setText("_");
        storageBar.setProgress(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The consent manager is obtained once per fragment instance; the three debug logs record
        // its state before gatherConsent runs.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->"+ googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->"+ googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->"+ googleMobileAdsConsentManager.isPrivacyOptionsRequired());

        // The callback only logs an error or a positive canRequestAds result; nothing in this
        // class reacts to the outcome.
        googleMobileAdsConsentManager.gatherConsent(
                requireActivity(),
                consentError -> {
                    if (consentError != null) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "gatherConsent() ADS UMP SDK:동의 얻지 못함 - " + String.format("%s: %s", consentError.getCode(), consentError.getMessage()));
                    }

                    if (googleMobileAdsConsentManager.canRequestAds()) {
                        Logger.d(LOG_TAG1, LOG_TAG2, "gatherConsent() ADS UMP SDK:동의 얻음->"+ googleMobileAdsConsentManager.canRequestAds());
                    }

                }
        );

        // Registered in onCreate because the Activity Result API rejects registrations made after
        // the fragment is STARTED. The rationale dialog's Allow button launches system settings
        // through it.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    FragmentActivity currentActivity = getActivity(); // 현재 액티비티 참조 가져오기
                    // Only RESULT_OK leads to a toast. On Android 11 and later it rechecks
                    // all-files access; below that it checks WRITE_EXTERNAL_STORAGE.
                    if (result.getResultCode() == AppCompatActivity.RESULT_OK) {
                        // 사용자가 설정에서 돌아왔을 때
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (Environment.isExternalStorageManager()) { // API 30 이상: 이 코드를 사용하여 모든 파일 접근 권한 확인
                                Toast.makeText(getContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.text_permission_denied_message), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 사용자가 권한을 획득했는지 확인
                            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(getContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.text_permission_denied_message), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });


        // Called with a listener that ignores both outcomes, so the dialog and toasts are the only
        // visible result of this check.
        requestManageExternalStoragePermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
            }
        });

    }

    /**
     * Assigned in onCreate and launched only from the Allow button of the permission rationale
     * dialog.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Start of the load-time measurement that the runnable posted at the end of onViewCreated
        // logs.
        loadStartMillis = System.currentTimeMillis();
        // 로그 추가 (시작 시점)
        Logger.d(LOG_TAG1, LOG_TAG2, LOG_TAG1, "로딩 시작: " + loadStartMillis);

        // UI 컴포넌트 초기화
        storageInfo = rootView.findViewById(R.id.storage_info);
        storageBar = rootView.findViewById(R.id.storage_bar);
        downloadInfo = rootView.findViewById(R.id.download_info);
        imageInfo = rootView.findViewById(R.id.image_info);
        audioInfo = rootView.findViewById(R.id.audio_info);
        videoInfo = rootView.findViewById(R.id.video_info);
        documentInfo = rootView.findViewById(R.id.document_info);
        newFilesInfo = rootView.findViewById(R.id.new_files_info);
        adContainerView= rootView.findViewById(R.id.ad_view_container);
        linearLayout01 = rootView.findViewById(R.id.linearLayout01);
        linearLayout02 = rootView.findViewById(R.id.linearLayout02);
        linearLayout03 = rootView.findViewById(R.id.linearLayout03);
        linearLayout04 = rootView.findViewById(R.id.linearLayout04);
        linearLayout05 = rootView.findViewById(R.id.linearLayout05);
        linearLayout06 = rootView.findViewById(R.id.linearLayout06);
        linearLayout07 = rootView.findViewById(R.id.linearLayout07);
        linearLayout08 = rootView.findViewById(R.id.linearLayout08);
        linearLayout09 = rootView.findViewById(R.id.linearLayout09);
        linearLayout10 = rootView.findViewById(R.id.linearLayout10);
        linearLayout11 = rootView.findViewById(R.id.linearLayout11);

        recyclerView = rootView.findViewById(R.id.recent_thumb_recycler);
        // A horizontal, non-reversed list for the recent-file thumbnails.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 클릭 리스너 설정
        setClickListeners();

        return rootView;
    }

    // 클릭 리스너 설정
    private void setClickListeners() {
        // Opens the file explorer on a path that FileUtils.getPathWithoutFilename derives from the
        // external storage root. Any exception is logged and the click then does nothing.
        linearLayout01.setOnClickListener(view -> {
            try {
                // 'MainFragment' replace 'FileExplorerFragment', !!Selected Internal path
                String path = FileUtils.getPathWithoutFilename(Environment.getExternalStorageDirectory()).getPath();
                navigateToFileExplorerFragment(path);
                Logger.d(LOG_TAG1, LOG_TAG2, "linearLayout01.setOnClickListener - path : " + path);

            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        });


        // Each category card opens RecentFilesFragment with a limit of 5 and a category code. This
        // card passes 1, the next three pass 2, 3 and 4, and linearLayout07, 08, 10 and 11 all
        // pass 0. The isAdded() check drops clicks that arrive after the fragment is detached,
        // when requireActivity would throw.
        linearLayout02.setOnClickListener(view -> {
            if (!isAdded()) return;
            int maxCount = 5;
            openRecentFilesFragment(maxCount, 1);
        });

        linearLayout03.setOnClickListener(view -> {
            if (!isAdded()) return;
            int maxCount = 5;
            openRecentFilesFragment(maxCount, 2);
        });

        linearLayout04.setOnClickListener(view -> {
            if (!isAdded()) return;
            int maxCount = 5;
            openRecentFilesFragment(maxCount, 3);
        });


        linearLayout05.setOnClickListener(view -> {
            if (!isAdded()) return;
            int maxCount = 5;
            openRecentFilesFragment(maxCount, 4);
        });

        // 'MainFragment' replace 'FileExplorerFragment', !!Selected Download path
        linearLayout06.setOnClickListener(view -> {
            if (!isAdded()) return;
            try {
                // Same as the first card but starts from the public Downloads directory.
                String path = FileUtils.getPathWithoutFilename(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).getPath();
                navigateToFileExplorerFragment(path);
                Logger.d(LOG_TAG1, LOG_TAG2, "linearLayout06.setOnClickListener - path : " + path);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        });

        linearLayout07.setOnClickListener(view -> {
            if (!isAdded()) return;
            int maxCount = 5;
            openRecentFilesFragment(maxCount, 0);
        });

        linearLayout08.setOnClickListener(view -> {
            if (!isAdded()) return;
            int maxCount = 5;
            openRecentFilesFragment(maxCount, 0);
        });

        linearLayout09.setOnClickListener(view -> {
            if (!isAdded()) return;
            try {
                // Uses the parent fragment manager with reordering allowed and adds to the back
                // stack, so Back returns from the system info screen to this one.
                final FragmentManager fragmentManager = getParentFragmentManager();
                final FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setReorderingAllowed(true);
                ft.setCustomAnimations(
                        R.anim.enter,
                        R.anim.exit
                );
                Fragment fragment = new SystemInfoFragment();
                ft.replace(R.id.frame_container, fragment);
                ft.addToBackStack(null);
                ft.commit();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        });

        linearLayout10.setOnClickListener(view -> {
            if (!isAdded()) return;
            int maxCount = 5;
            openRecentFilesFragment(maxCount, 0);
        });

        linearLayout11.setOnClickListener(view -> {
            if (!isAdded()) return;
            int maxCount = 5;
            openRecentFilesFragment(maxCount, 0);
        });
    }


    // RecentFiles fragment 띄우기 - maxCount, categoryToFilter
    private void openRecentFilesFragment(int maxCount, int categoryToFilter) {
        // Replaces whatever is in frame_container with the new RecentFilesFragment and records the
        // transaction on the back stack, so Back restores this fragment. Errors, such as having no
        // attached activity, are logged and ignored.
        try {
            RecentFilesFragment fragment =null;
            fragment = RecentFilesFragment.newInstance(maxCount, categoryToFilter);
            FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment)
                    .setCustomAnimations(R.anim.enter, R.anim.exit) // 애니메이션 적용
                    .addToBackStack(null)  // 이전 Fragment 상태를 백스택에 저장하여 이전 버튼으로 돌아가기
                    .commit();

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }


    // FileExplorerFragment 스크린 열기
    public void navigateToFileExplorerFragment(String path) {

        // Unlike the other navigations, this transaction is not added to the back stack. The new
        // fragment is tagged "FileExplorerFragment" so it can be found by tag.
        try {
            // Create a new instance of FileExplorerFragment
            Fragment newFragment = new FileExplorerFragment();
            Logger.d(LOG_TAG1, LOG_TAG2, "navigateToFileExplorerFragment - path : " + path);
            Bundle args = new Bundle();
            // The target fragment receives the path under the argument key "SHORTCUTSPATH".
            args.putString("SHORTCUTSPATH", path);
            newFragment.setArguments(args);

            // Replace the current fragment with the new fragment
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.enter,
                            R.anim.exit
                    )
                    .replace(R.id.frame_container, newFragment, "FileExplorerFragment")
                    .commit();

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 메뉴 설정
        setupMenu();

        // 플레이스홀더 값 설정
        setPlaceholders();

        // UI 시작 (로딩중/숫자 placeholder 등)
        updateInfoUI();

        //  0. 스켈레톤 보여주기
        adapter = new RecentThumbAdapter(getContext(), new ArrayList<>());
        // A placeholder adapter with an empty list shows 8 skeleton rows until the real list
        // arrives.
        recyclerView.setAdapter(adapter);
        adapter.showSkeleton();

        // 1) 파일 스캔을 먼저 백그라운드에서 시작하고,
        executor.submit(() -> scanAndSaveFileStats(false));

        // 2) 다운로드/신규 파일 정보도 동시에 비동기 처리
        executor.submit(this::updateDownloadInfo);
        // The scan, the Downloads walk, the new-files count and the recent-file query are four
        // tasks on a three-thread pool, so one starts only after another ends. Each task posts its
        // own UI update when done, in no fixed order.
        executor.submit(this::updateNewFilesInfo);

        // getContext() is read on the worker thread and the list is capped at 10. A fresh adapter
        // then replaces the skeleton one on the main thread.
        executor.submit(() -> {
            // getRecentFiles()가 느린 부분을 별도 쓰레드에서 호출
            List<RecentFileItem> recentFiles = getRecentFiles(getContext(), 10);

            // UI 업데이트는 메인 스레드에서
            mainHandler.post(() -> {
                adapter = new RecentThumbAdapter(getContext(), recentFiles);
                recyclerView.setAdapter(adapter);
            });
        });


        // 로딩 시간 측정 로그
        mainHandler.post(() -> {
            // This runnable is queued during onViewCreated, so it measures the time until the main
            // queue reaches it, not until the background tasks finish.
            long loadEndMillis = System.currentTimeMillis();

            Logger.d(LOG_TAG1, LOG_TAG2, LOG_TAG1, "로딩 끝: " + loadEndMillis + " / 걸린 시간: " + (loadEndMillis - loadStartMillis) + "ms");
        });


        // Admob 배너 설정
        adContainerView.post(() -> {
            // Posting to the container delays banner creation until the container is attached and
            // laid out. The null check keeps a single manager for the life of the fragment
            // instance, even if onViewCreated runs again.
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        this,
                        adContainerView,
                        "ca-app-pub-0000000000000000/0000000000"
                );
            }
            bannerAdManager.showBannerIfAllowed();
        });


        // Chart01
        barChart = view.findViewById(R.id.bar_chart);
        // Memory Usage Chart 초기화
        memoryChart = view.findViewById(R.id.memory_chart);
        tvMemoryLabel = view.findViewById(R.id.tv_memory_label);

        // 차트 설정
        setupMemoryChart(memoryChart);
        // Draws the RAM bar once right away; onResume then starts memTick for the periodic
        // updates.
        updateMemoryChart();

    }


    BarChart barChart;
    TextView centerTextView;
    private PieChart pieChart;
    private BarChart memoryChart;
    private TextView tvMemoryLabel;
    /**
     * memTick is posted and removed only through this handler, which runs on the main looper like
     * mainHandler.
     */
    private final Handler memHandler = new Handler(Looper.getMainLooper());


    /**
     * Turns the chart into a static single bar with no touch, scaling, legend, description or X
     * axis. The left axis is fixed from 0 to 90 and has no labels, so the scale does not change
     * between the 5-second refreshes.
     */
    private void setupMemoryChart(BarChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.getXAxis().setEnabled(false);

        // 세로 막대용 축 설정
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(90f);        // 축 최대값 90
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        chart.getAxisRight().setEnabled(false);

        // setFitBars pads the x range so the single bar is not cut off at the chart edges.
        chart.setFitBars(true);

    }

    // 5초마다 메모리 차트 갱신
    private final Runnable memTick = new Runnable() {
        // Redraws, then schedules itself again 5000 ms later, so it keeps running until onPause
        // removes it. The post in onResume starts it immediately.
        @Override public void run() {
            updateMemoryChart();
            memHandler.postDelayed(this, 5000);
        }
    };

    // 메모리 사용량 표시(RAM 사용량)
    private void updateMemoryChart() {
        // usedPct is (total - available) / total * 100. With 8 GiB total and 3 GiB available that
        // gives 62.5, drawn as the stacked bar {62.5, 37.5} in the level-6 color followed by the
        // free-memory color.
        ActivityManager am = (ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long total = mi.totalMem, avail = mi.availMem;
        float usedPct = ((total - avail) / (float) total) * 100f;

        List<BarEntry> entries = new ArrayList<>();
        // A single entry at x = 0 with two stacked parts that always add up to 100.
        entries.add(new BarEntry(0f, new float[]{usedPct, 100f - usedPct}));

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(getMemoryUsageColor(usedPct), ContextCompat.getColor(requireContext(), R.color.memory_free));
        dataSet.setDrawValues(false);
        dataSet.setHighlightEnabled(false);

        BarData barData = new BarData(dataSet);
        barData.setBarWidth(0.6f);

        // 차트 업데이트
        memoryChart.setData(barData);
        // After the redraw, the label shows the string resource and the percentage formatted with
        // %.0f. Formatter rounds half up, so 62.5 shows as "63%".
        memoryChart.invalidate();

        // 중앙 레이블 업데이트
        tvMemoryLabel.setText(String.format(java.util.Locale.getDefault(), "%s\n%.0f%%", getString(R.string.text_tit_sys_02), usedPct));

    }


    // 메모리 사용률에 따른 색상 계산 (10단계)
    private int getMemoryUsageColor(float usedPct) {
        // 사용률을 0-9 단계로 변환
        int colorLevel = Math.min((int)(usedPct / 10), 9);

        // The level is the tens digit of the percentage, clamped to 9: 62.5 gives 6, 95 gives 9,
        // and exactly 100 gives 10, which is clamped to 9. This keeps the index within the ten
        // entries.
        int[] colorResources = {
                R.color.memory_usage_0,  // 0-9%
                R.color.memory_usage_1,  // 10-19%
                R.color.memory_usage_2,  // 20-29%
                R.color.memory_usage_3,  // 30-39%
                R.color.memory_usage_4,  // 40-49%
                R.color.memory_usage_5,  // 50-59%
                R.color.memory_usage_6,  // 60-69%
                R.color.memory_usage_7,  // 70-79%
                R.color.memory_usage_8,  // 80-89%
                R.color.memory_usage_9   // 90-100%
        };

        return ContextCompat.getColor(requireContext(), colorResources[colorLevel]);
    }


    // 메모리 사용률에 따른 부드러운 그라데이션 색상 계산
    private int getMemoryUsageColorSmooth(float usedPct) {
        // 0~100을 0~1로 정규화
        float normalized = Math.min(usedPct / 100f, 1f);

        // Green-Yellow-Red 그라데이션 (초록 -> 노랑 -> 빨강)
        int red, green, blue = 0;

        // Two linear ramps with blue fixed at 0. At 25%, red is (int)(255 × 0.25 × 2) = 127 and
        // green is 255. At 75%, red is 255 and green is (int)(255 × 0.25 × 2) = 127. Inputs above
        // 100 are clamped to 1 by the Math.min above.
        if (normalized <= 0.5f) {
            // 0-50%: Green -> Yellow (초록 -> 노랑)
            red = (int)(255 * normalized * 2);
            green = 255;
        } else {
            // 50-100%: Yellow -> Red (노랑 -> 빨강)
            red = 255;
            green = (int)(255 * (1 - normalized) * 2);
        }

        return android.graphics.Color.rgb(red, green, blue);
    }

    


    // 스택형 바 차트 업데이트 (디스크 전체 용량 기준)
    private void updateStackedBarChart(long imageSizeBytes, long videoSizeBytes, long audioSizeBytes, long docSizeBytes) {
        // Draws one stacked bar with five segments: the four category sizes plus the rest of the
        // data partition. It is called on the main thread from updateInfoUI.
        if (!isAdded()) return; // Fragment가 분리된 상태면 즉시 리턴

        // 디스크 전체 용량 (byte 단위)
        long storageTotalSize = getTotalStorageSize();
        // 파일 유형별 용량 합계 (byte 단위)
        long usedSize = imageSizeBytes + videoSizeBytes + audioSizeBytes + docSizeBytes;
        // Clamped at 0 when the category sums exceed the partition size, so no negative segment is
        // drawn.
        long unusedSize = storageTotalSize > usedSize ? (storageTotalSize - usedSize) : 0;

        // 각 파일 유형별 값 (byte 단위)
        float[] values = {
                imageSizeBytes,
                videoSizeBytes,
                audioSizeBytes,
                docSizeBytes,
                unusedSize    // Unused 공간까지 그래프에 포함
        };

        // 파일 유형 이름과 색상
        String[] labels = {
                getString(R.string.text_image_info),
                getString(R.string.text_video_info),
                getString(R.string.text_audio_info),
                getString(R.string.text_document_info),
                getString(R.string.text_unused)
        };

        int[] colors = {
                ContextCompat.getColor(requireContext(), R.color.bar_color_01),  // 이미지색
                ContextCompat.getColor(requireContext(), R.color.bar_color_02),  // 비디오색
                ContextCompat.getColor(requireContext(), R.color.bar_color_03),  // 오디오색
                ContextCompat.getColor(requireContext(), R.color.bar_color_04),  // 문서색
                ContextCompat.getColor(requireContext(), R.color.bar_color_99)   // Unused 색
        };

        // 각 라벨 뒤에 전체 용량 대비 퍼센트 붙인 배열
        String[] labelsWithPct = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            float percent = 0f;
            if (storageTotalSize > 0) {
                // Example: 10 GiB of images on a 128 GiB partition gives 10 × 100 / 128 = 7.8,
                // labelled "… (7.8%)". A total of zero leaves every percentage at 0.
                percent = (values[i] * 100f) / storageTotalSize;
            }
            labelsWithPct[i] = String.format("%s (%.1f%%)", labels[i], percent);
        }

        // 단일 막대를 위한 데이터
        List<BarEntry> entries = new ArrayList<>();
        // One entry at x = 0 whose float array becomes the five stacked segments, in the same
        // order as the labels and colors.
        entries.add(new BarEntry(0f, values));

        // 데이터셋 설정
        BarDataSet dataSet = new BarDataSet(entries, "");
        // The stack labels become the legend entries, one per segment.
        dataSet.setStackLabels(labelsWithPct);
        dataSet.setColors(colors);
        // Divides the pixel dimension by scaledDensity to get an unscaled size, because the
        // chart's text-size setters scale the number they receive.
        dataSet.setValueTextSize(getResources().getDimension(R.dimen.font_size_small_04) / getResources().getDisplayMetrics().scaledDensity);
        dataSet.setValueTextColor(Color.parseColor("#616161"));

        // 차트 데이터 설정
        BarData data = new BarData(dataSet);
        // Values are not drawn on the bar, so the percentages appear only in the legend.
        data.setDrawValues(false);

        // 차트 인스턴스 얻기 (XML에 id로 정의되어 있어야 함)
        BarChart chart = requireView().findViewById(R.id.bar_chart);

        // 차트 설정
        chart.setData(data);
        // The chart is looked up through requireView rather than the barChart field; both refer to
        // the same view id.
        chart.getXAxis().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getDescription().setEnabled(false);  // 기본 라벨 숨기기

        // 범례 스타일링
        Legend legend = chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setTextSize(getResources().getDimension(R.dimen.font_size_small_04) / getResources().getDisplayMetrics().scaledDensity);


        // 바 차트 배경색 설정
        chart.setBackgroundColor(Color.WHITE);

        // 애니메이션 추가
        chart.animateY(600);

        // 그래프 다시 그리기
        chart.invalidate();
    }


    // 데이터 디렉터리가 있는 저장소의 전체 용량 구하기
    private long getTotalStorageSize() {
        // Total bytes are the block count times the block size of the filesystem holding the data
        // directory. For example, 31,250,000 blocks of 4096 bytes give 128,000,000,000 bytes.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;  // byte 단위 반환
    }

    // 실제 파일 정보 표시
    public List<RecentFileItem> getRecentFiles(Context context, int maxCount) {
        // Takes up to maxCount newest rows from each of images, videos, audio and documents,
        // merges them, and keeps the newest maxCount overall. Taking maxCount per source is
        // enough, because the overall top maxCount can hold at most maxCount from any one source.
        // With maxCount 10, the merge holds at most 40 items. The queries block, so it is called
        // off the main thread.
        List<RecentFileItem> result = new ArrayList<>();

        // 1. 이미지
        String[] imageProjection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED
        };
        try (Cursor imageCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageProjection,
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (imageCursor != null) {
                int dataColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int nameColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int dateColumn = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int count = 0;

                // Rows come newest first from the DESC sort, so stopping at maxCount keeps the
                // newest of this type.
                while (imageCursor.moveToNext() && count < maxCount) {
                    String filePath = imageCursor.getString(dataColumn);
                    String fileName = imageCursor.getString(nameColumn);
                    long date = imageCursor.getLong(dateColumn);
                    result.add(new RecentFileItem(filePath, "image", fileName, date));
                    count++;
                }
            }
        }

        // 2. 비디오 (maxCount만큼만)
        String[] videoProjection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_ADDED
        };
        // Same pattern for videos and, below, for audio; try-with-resources closes each cursor
        // even if a read throws.
        try (Cursor videoCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoProjection,
                null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            if (videoCursor != null) {
                int dataColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int nameColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int dateColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int count = 0;
                while (videoCursor.moveToNext() && count < maxCount) {
                    String filePath = videoCursor.getString(dataColumn);
                    String fileName = videoCursor.getString(nameColumn);
                    long date = videoCursor.getLong(dateColumn);
                    result.add(new RecentFileItem(filePath, "video", fileName, date));
                    count++;
                }
            }
        }

        // 3. 오디오 (maxCount만큼만)
        String[] audioProjection = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_ADDED
        };
        try (Cursor audioCursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                audioProjection,
                null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            if (audioCursor != null) {
                int dataColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int nameColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int dateColumn = audioCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
                int count = 0;
                while (audioCursor.moveToNext() && count < maxCount) {
                    String filePath = audioCursor.getString(dataColumn);
                    String fileName = audioCursor.getString(nameColumn);
                    long date = audioCursor.getLong(dateColumn);
                    result.add(new RecentFileItem(filePath, "audio", fileName, date));
                    count++;
                }
            }
        }

        List<String> extList = Arrays.asList(
                ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
                ".txt", ".hwp", ".md", ".csv", ".json", ".log"
        );

        // 4. 문서 파일 쿼리 (MIME type + 확장자 혼합 조건, maxCount만큼만 추출)
        String[] docProjection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED
        };
        String[] docMimeTypes = new String[]{
                "application/pdf",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "text/plain",
                "application/rtf",
                "application/xml",
                "application/vnd.oasis.opendocument.text",
                "application/vnd.oasis.opendocument.spreadsheet",
                "application/vnd.oasis.opendocument.presentation",
                "application/x-iwork-pages-sffpages",
                "application/x-iwork-keynote-sffkey",
                "application/x-iwork-numbers-sffnumbers",
                "application/x-mobipocket-ebook"
        };
        String[] docExtensions = new String[]{
                ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
                ".txt", ".hwp", ".md", ".csv", ".json", ".log"
        };

        // query에서 mime_type IN (...) + 확장자 LIKE
        StringBuilder selectionBuilder = new StringBuilder();
        List<String> selectionArgsList = new ArrayList<>();
        // Same WHERE clause as the document count in scanAndSaveFileStats: 17 bound MIME types OR
        // 13 literal path-suffix matches. Keeping the two in step keeps the counts and the recent
        // files consistent.
        selectionBuilder.append("(");
        // MIME types
        selectionBuilder.append(MediaStore.Files.FileColumns.MIME_TYPE + " IN (");
        for (int i = 0; i < docMimeTypes.length; i++) {
            selectionBuilder.append("?");
            if (i < docMimeTypes.length - 1) selectionBuilder.append(", ");
            selectionArgsList.add(docMimeTypes[i]);
        }
        selectionBuilder.append(")");
        // 확장자 LIKE 조건 (OR)
        for (String ext : docExtensions) {
            selectionBuilder.append(" OR LOWER(" + MediaStore.Files.FileColumns.DATA + ") LIKE '%")
                    .append(ext)
                    .append("'");
        }
        selectionBuilder.append(") COLLATE NOCASE");

        String docSelection = selectionBuilder.toString();
        String[] docSelectionArgs = selectionArgsList.toArray(new String[0]);


        // Unlike the count query, this one is ordered newest first, so the loop's maxCount cut
        // keeps the newest documents.
        try (Cursor docCursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                docProjection,
                docSelection,
                docSelectionArgs,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            if (docCursor != null) {
                int dataColumn = docCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int nameColumn = docCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int dateColumn = docCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                int count = 0;
                while (docCursor.moveToNext() && count < maxCount) {
                    String filePath = docCursor.getString(dataColumn);
                    String fileName = docCursor.getString(nameColumn);
                    long date = docCursor.getLong(dateColumn);
                    result.add(new RecentFileItem(filePath, "document", fileName, date));
                    count++;
                }
            }
        }

        // 5. 최신순 정렬 및 maxCount만 추출
        result.sort((a, b) -> Long.compare(b.date, a.date));

        // After sorting by date, newest first (List.sort is stable, so ties keep insertion order),
        // copy at most maxCount items. A shorter result gives a shorter list, and maxCount 0 gives
        // an empty one.
        List<RecentFileItem> limitedResult = new ArrayList<>();
        for (int i = 0; i < Math.min(result.size(), maxCount); i++) {
            limitedResult.add(result.get(i));
        }
        return limitedResult;

    }



    public String getMimeType(String url){
        String mime = null;
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if(ext != null) mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        if (mime == null) mime = "*/*"; // 최후의 대안 MIME타입
        return mime;
    }


    /**
     * Two-state adapter. While loading, every row is a skeleton and the count is fixed at 8;
     * otherwise rows are real thumbnails from fileList, capped at 15. The view type depends only
     * on isLoading, so a change of state must call notifyDataSetChanged to get holders with the
     * right layout.
     */
    public class RecentThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final private Context context;

        private List<RecentFileItem> fileList;
        private boolean isLoading = false;

        public final static int VIEW_TYPE_SKELETON = 0;
        public final static int VIEW_TYPE_REAL = 1;


        public RecentThumbAdapter(Context context, List<RecentFileItem> fileList) {
            this.context = context;
            this.fileList = fileList;
            this.isLoading = false; // 초기: false, showSkeleton 호출시 true
        }


        @Override
        public int getItemViewType(int position) {
            return isLoading ? VIEW_TYPE_SKELETON : VIEW_TYPE_REAL;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_SKELETON) {
                // item_recent_thumb_skeleton.xml이 반드시 존재해야 함
                View v = LayoutInflater.from(context).inflate(R.layout.item_recent_thumb_skeleton, parent, false);
                return new SkeletonViewHolder(v);
            } else { // VIEW_TYPE_REAL
                View v = LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false);
                return new RealViewHolder(v);
            }
        }


        @Override
        public int getItemCount() {
            if (isLoading) return 8;
            // Real rows are capped at 15 even if fileList is longer; getRecentFiles is called with
            // 10 here, so all of its items fit.
            return Math.min(fileList.size(), 15);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Skeleton holders need no data; only real holders are filled in.
            if (holder instanceof RealViewHolder) {
                RealViewHolder realHolder = (RealViewHolder) holder;
                // Holders are recycled, so the overlay icon is hidden first and shown again only
                // for videos; otherwise a reused holder could keep a video badge on another item.
                RecentFileItem item = fileList.get(position);

                // 기본적으로 아이콘은 안보이게
                realHolder.icon.setVisibility(View.GONE);

                // 썸네일 및 아이콘
                if ("image".equals(item.fileType)) {
                    // Images load from a File and videos from the path string, with Glide taking a
                    // frame for the video thumbnail. Audio and document rows get fixed icons
                    // instead.
                    Glide.with(context)
                            .load(new File(item.filePath))
                            .centerCrop()
                            .into(realHolder.thumbnail);
                } else if ("video".equals(item.fileType)) {
                    Glide.with(context)
                            .load(item.filePath)
                            .centerCrop()
                            .into(realHolder.thumbnail);
                    realHolder.icon.setVisibility(View.VISIBLE);
                    realHolder.icon.setImageResource(R.drawable.ic_videocam_color_12px);
                } else if ("audio".equals(item.fileType)) {
                    realHolder.thumbnail.setImageResource(R.drawable.ic_music_note_color_40px);
                } else if ("document".equals(item.fileType)) {
                    realHolder.thumbnail.setImageResource(R.drawable.ic_article_color_40px);
                } else {
                    realHolder.thumbnail.setImageResource(R.drawable.ic_description_color_40px);
                }

                realHolder.fileName.setText(item.fileName);
                Logger.d(LOG_TAG1, LOG_TAG2, "ThumbAdapter", "item.fileName = " + item.fileName);

                // 항상 보이게
                realHolder.fileName.setVisibility(View.VISIBLE);

                // 긴 클릭 시 토스트
                realHolder.fileName.setOnLongClickListener(v -> {
                    // A long press on the name shows the full file name in a toast.
                    Toast.makeText(context, item.fileName, Toast.LENGTH_SHORT).show();
                    return true;
                });

                // 아이템 클릭 이벤트
                realHolder.itemView.setOnClickListener(v -> {

                    // The click is routed through the activity's fragment manager to the fragment
                    // in frame_container. This requires context to be a FragmentActivity and that
                    // fragment to be a MainFragment; otherwise the casts throw ClassCastException.
                    FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                    MainFragment mainFragment = (MainFragment) fm.findFragmentById(R.id.frame_container);
                    mainFragment.openWithSmartFileManager(context, item);

                });

            }
        }

        // 최신 파일 데이터만 갱신할 때
        public void hideSkeleton(List<RecentFileItem> realData) {
            // Replaces the list and leaves the loading state; notifyDataSetChanged is needed
            // because both the item count and the view types change.
            this.isLoading = false;
            this.fileList = realData;
            notifyDataSetChanged();
        }

        // 스켈레톤 상태만 지정하고 싶을 때
        public void showSkeleton() {
            // Keeps fileList but switches every row to the skeleton layout and the count to 8.
            this.isLoading = true;
            notifyDataSetChanged();
        }

        // 스켈레톤 뷰 홀더
        public static class SkeletonViewHolder extends RecyclerView.ViewHolder {
            public SkeletonViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        // 실 데이터 뷰 홀더
        public static class RealViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbnail, icon;
            TextView fileName;
            public RealViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.thumb_image);
                icon = itemView.findViewById(R.id.thumb_type_icon);
                fileName = itemView.findViewById(R.id.thumb_file_name);
            }
        }
    }


    public void openWithSmartFileManager(Context context, RecentFileItem recentFileItem) {
        // Builds an ACTION_VIEW intent on a FileProvider content URI with read permission granted,
        // then makes it explicit for known types. Images, audio and video go to the app's viewer
        // activities, and documents go by extension (pdf, txt/xml, htm/html/xhtml). Other
        // documents keep an implicit intent that any installed app for the MIME type may handle.
        // Any failure, such as a file outside the provider paths or no matching activity, ends in
        // a toast.
        try {
            File file = new File(recentFileItem.filePath);
            // The authority is the package name plus ".fileprovider". getUriForFile throws
            // IllegalArgumentException when the file lies outside the provider's configured paths.
            Uri contentUri = FileProvider.getUriForFile(
                    context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, getMimeType(recentFileItem.filePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // 확장자 추출 및 소문자 변환
            String ext = getFileExtension(recentFileItem.filePath).toLowerCase();

            // ext is lowercased, so "REPORT.PDF" matches the case "pdf". A null fileType skips the
            // switch and leaves the intent implicit.
            if (recentFileItem.fileType != null) {
                switch (recentFileItem.fileType) {
                    case "image":
                        intent.setClass(context, ImageViewerActivity.class);
                        break;

                    case "audio":
                        intent.setClass(context, MusicPlayerActivity.class);
                        break;

                    case "video":
                        intent.setClass(context, VideoPlayerActivity.class);
                        break;

                    case "document":
                        switch (ext) {
                            case "pdf":
                                intent.setClass(context, PdfReaderActivity.class);
                                break;
                            case "txt":
                            case "xml":
                                intent.setClass(context, TextEditorActivity.class);
                                break;
                            case "htm":
                            case "html":
                            case "xhtml":
                                intent.setClass(context, HtmlViewerActivity.class);
                                break;
                            // Example: for "budget.xlsx" no class is set, so the system picks an
                            // app for the MIME type mapped from "xlsx".
                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
            }

            // 커스텀 엑티비티 실행:
            context.startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(context, "해당 파일을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }


    private String getFileExtension(String filePath) {
        // Returns the text after the last dot, or "" when the dot is the first or last character.
        // So "notes.txt" gives "txt", while ".nomedia", "file." and "README" all give "".
        int lastDot = filePath.lastIndexOf('.');
        if (lastDot > 0 && lastDot < filePath.length() - 1) {
            return filePath.substring(lastDot + 1);
        }
        return "";
    }




    public void requestManageExternalStoragePermission(PermissionListener permissionListener) {
        // Checks, and if needed requests, broad storage access and reports to the listener. On
        // Android 11 and later it needs all-files access and shows a rationale dialog whose Allow
        // button opens settings through activityResultLauncher. Below that it requests READ and
        // WRITE external storage at runtime. On that path the listener is not called when a
        // request is made; the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Context context = getContext();
                FragmentActivity activity = getActivity();

                // Fragment가 Activity에 부착되지 않은 상태에서는 permissionListener.onPermissionDenied()만 호출
                if (context == null || activity == null || !isAdded()) {
                    permissionListener.onPermissionDenied();
                    return;
                }

                String permissionRationaleTitle = context.getString(R.string.text_permission_rationale_title);
                String permissionRationaleMessage = context.getString(R.string.text_permission_rationale_message);
                String permissionAllowButton = context.getString(R.string.text_permission_rationale_button_allow);
                String permissionDenyButton = context.getString(R.string.text_permission_rationale_button_deny);
                String permissionDeniedMessage = context.getString(R.string.text_permission_denied_message);


                new AlertDialog.Builder(context)
                        .setTitle(permissionRationaleTitle)
                        .setMessage(permissionRationaleMessage)
                        .setPositiveButton(permissionAllowButton, (dialog, which) -> {
                            // "허용" 버튼 클릭 시 권한 설정 화면으로 이동
                            if (isAdded() && getActivity() != null) {
                                // isAdded and getActivity are checked again because the dialog can
                                // be answered after the fragment has been detached.
                                Intent intent;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                } else {
                                    intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(android.net.Uri.parse("package:" + getActivity().getPackageName()));
                                }
                                try {
                                    // Launch failures, such as no activity handling the settings
                                    // intent, are only logged.
                                    activityResultLauncher.launch(intent);
                                } catch (Exception e) {
                                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                                }
                            }
                        })
                        .setNegativeButton(permissionDenyButton, (dialog, which) -> {
                            if (isAdded() && getContext() != null) {
                                Toast.makeText(getContext(), permissionDeniedMessage, Toast.LENGTH_SHORT).show();
                            }
                            // The denied callback runs even if the fragment is gone; only the
                            // toast needs an attached context.
                            permissionListener.onPermissionDenied();
                        })
                        .create()
                        .show();
            } else {
                permissionListener.onPermissionGranted();
            }
        } else {
            // 안드로이드 11(API 30) 미만의 경우
            Context context = getContext();
            if (context == null || !isAdded()) {
                permissionListener.onPermissionDenied();
                return;
            }

            // Both permissions must already be granted to skip the request; if either is missing,
            // both are requested.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            } else {
                permissionListener.onPermissionGranted();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the array
                // requested above.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(requireContext(), getString(R.string.text_permission_granted_message), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireContext(), getString(R.string.text_permission_denied_message), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // The host must be MainActivity, since the title and drawer calls cast to it. Posting
        // memTick starts the RAM refresh at once and repeats it every 5 seconds until onPause.
        super.onResume();
        // View activated : main
        ((MainActivity) requireContext()).setActionBarTitleNum(1);

        // RAM 사용량 표시 (중앙 레이블)
        memHandler.post(memTick);

        // 드로어 메뉴 아이템 선택 표시 설정
        ((MainActivity) requireActivity()).setDrawerMenuChecked(R.id.left_main_menu_02);

        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onPause() {
        // Removing memTick here pairs with the post in onResume, so each resume runs a single
        // polling loop and nothing polls while paused.
        memHandler.removeCallbacks(memTick);
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        if (bannerAdManager != null) {
            // Releases the banner only if one was created in onViewCreated.
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    // 메뉴 설정
    private void setupMenu() {
        // Tied to the view lifecycle at RESUMED: the items appear while the view is resumed, and
        // the provider is removed when the view is destroyed, so a recreated view does not add a
        // second provider.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // 이전에 있던 모든 menu Item clear
                menu.clear();
                // menu.clear() above drops items added by others before refresh (an icon when
                // there is room) and the recommend entry are added.
                MenuItem refreshItem = menu.add(0, MENU_REFRESH, 0, CommonUtils.stringFirstUpper(getString(R.string.text_refresh)));
                refreshItem.setIcon(R.drawable.ic_refresh_24px);
                refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                MenuItem linkRecommend = menu.add(0, MENU_RECOMMEND,
                        1, CommonUtils.stringFirstUpper(getString(R.string.text_link_menu_recommend)));

                try {
                    // The privacy entry is added only when the consent manager reports privacy
                    // options as required; any exception just leaves it out.
                    if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                        // Set the privacy options menu item to trigger gathering user consent.
                        menu.add(0, MENU_PRIVACY_OPTION,
                                0, CommonUtils.stringFirstUpper(getString(R.string.text_privacy_settings)));
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                }

                if (menuItem.getItemId() == MENU_REFRESH) {
                    // Refresh reruns the full scan on the executor with toasts; its result
                    // replaces both the cached fields and the stored preferences.
                    executor.submit(()-> {scanAndSaveFileStats(true);});
                    return true;
                }

                if (menuItem.getItemId() == MENU_PRIVACY_OPTION){
                    try {

                        // Errors from the privacy form are only logged; afterwards the handler
                        // falls through to return false.
                        ConsentForms.showPrivacyOptionsForm(
                                requireActivity(),
                                formError -> {
                                    if (formError != null) {
                                        Logger.e(LOG_TAG1, LOG_TAG2, "ADS UserMessagingPlatform.showPrivacyOptionsForm() - formError.getMessage() :" + formError.getMessage());
                                    }
                                });
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }
                // Items not handled above, including the privacy item, return false, so other menu
                // handlers can still see the selection.
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }


}
