/*
 * Shows every image of one folder in a swipeable pager and lets the user zoom, rotate, adjust
 * brightness and contrast, save an edited copy, share, delete, set a wallpaper, or read size and
 * EXIF details. loadImageFromIntent builds the shared imageUris list from one of three sources:
 * pending paths from ImageListHolder, a content Uri resolved to a real file, or the folder of a
 * file Uri. Buttons then act on the entry at viewPager.getCurrentItem(), and they reach its
 * PhotoView through the pager's inner RecyclerView. Encoding, deletion and wallpaper work run on a
 * single-thread executor and report back through a main-looper Handler; onDestroy clears both. The
 * isContentUri flag chooses between file and content handling for share, metadata, save and
 * delete.
 */
package com.tordaro.SmartFileManager.activity;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.adapter.ImagePagerAdapter;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.ImageListHolder;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;


/**
 * ImageViewerActivity
 *
 * <p>같은 폴더의 이미지를 ViewPager2로 넘겨 보는 이미지 뷰어.
 *
 * <ul>
 *   <li>확대 / 축소, 좌우 회전, 회전 초기화</li>
 *   <li>밝기 / 대비 조절 슬라이더 ({@link #applyFilters()} — ColorMatrix 적용)</li>
 *   <li>회전·필터를 반영한 이미지 저장 ({@link #saveCurrentImage()} — ioExecutor 사용)</li>
 *   <li>배경화면 설정 ({@link #setAsWallpaper()} — WallpaperManager)</li>
 *   <li>삭제, 공유, 메타데이터(EXIF) 보기</li>
 *   <li>페이지 인디케이터 (현재 / 전체)</li>
 *   <li>{@link #isContentUri} 가 {@code true}이면 삭제 버튼 비활성화.</li>
 * </ul>
 */
public class ImageViewerActivity extends AppCompatActivity {

    /**
     * Every Logger call in this class passes both tags together, this one first.
     */
    private final static String LOG_TAG1 = "ImageViewerActivity";
    private final static String LOG_TAG2 = "FM";

    /** 같은 폴더 이미지 목록을 이 Activity에 전달하기 위한 Intent extra 키 상수 */
    public static final String EXTRA_IMAGE_PATHS = "image_paths_list";

    /**
     * Created lazily inside the post in onStart and reused on later starts; it is null until that
     * post has run, so onPause and onResume check it first, and onDestroy releases it.
     */
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private FrameLayout adContainerView;

    /** 같은 폴더 이미지 Uri 목록 */
    private List<Uri> imageUris;

    /**
     * Its current item is the index into imageUris that every action uses to decide which image it
     * works on.
     */
    private ViewPager2 viewPager;

    /**
     * Held so the same callback object can be unregistered before a new one is registered on
     * reload in onNewIntent, and again in onDestroy, so no stale listener survives.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * 백그라운드 스레드(저장·삭제·스캔) 전용 Executor.
     * onDestroy()에서 {@code ExecutorService.shutdownNow()}로 종료한다.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    /**
     * 백그라운드 작업 완료 후 Toast/UI 갱신을 메인 스레드에서 실행하기 위한 Handler.
     */
    private final Handler ioHandler = new Handler(Looper.getMainLooper());

    /** 공통 도구 모음 */
    private ImageButton btnZoomIn, btnZoomOut;
    private ImageButton btnRotateLeft, btnRotateRight, btnResetRotation;
    private ImageButton btnDelete, btnSaveAs, btnMetadata, btnShare, btnWallpaper;
    private ImageButton btnClose;

    /** 필터 조절 (밝기, 대비) */
    private SeekBar seekBarBrightness, seekBarContrast;
    /**
     * brightnessValue shows progress minus 100 (-100 to +100); contrastValue shows progress
     * divided by 100 with two decimals (0.00 to 2.00).
     */
    private TextView brightnessValue, contrastValue;
    private ImageButton btnResetBrightness, btnResetContrast;

    /** 페이지 인디케이터 */
    private TextView tvPageIndicator;

    /**
     * Mirrors the selected pager position; onPageSelected sets it, and on recreation it is
     * restored from the saved Bundle.
     */
    private int currentPage = 0;
    /**
     * Degrees applied to the current PhotoView by the rotate buttons and reset to 0 on every page
     * change; the saved state and the save path read the rotation from the PhotoView itself, not
     * from this field.
     */
    private float currentRotation = 0f;

    /**
     * 밝기 Seekbar 초깃값(100)과 컨트롤 패널 초기화 버튼의 초깃값과 동일하게 유지한다.
     */
    private int currentBrightness = 100;
    /**
     * Seekbar progress for contrast; 100 means a factor of 1.00, so the image is left unchanged.
     */
    private int currentContrast = 100;

    /**
     * Created in setupAutoHide; toggleControlPanel and showControlPanelAndDelayHide both use this
     * handler and hideRunnable, so they must not run before setupAutoHide.
     */
    private Handler hideHandler;
    private Runnable hideRunnable;

    /**
     * Shown and hidden together with the control panel; it is null-checked on every use.
     */
    private View topBar;

    /** PhotoView 연결 재시도 최대 횟수 (100ms * MAX_ATTACH_RETRY = 총 최대 대기) */
    private static final int MAX_ATTACH_RETRY = 10;

    /**
     * Counts failed attempts to find the current PhotoView and is reset to 0 before each attach
     * sequence. With MAX_ATTACH_RETRY 10 there is one immediate try plus nine more spaced 100 ms
     * apart, so the code gives up after about 900 ms.
     */
    private int attachRetryCount = 0;

    /** 이미지 파일 확장자 목록 — static, 재생성 방지 */
    private static final String[] IMAGE_EXTS = new String[]{
            ".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp", ".heif", ".heic", ".avif"
    };

    /** 이 Activity 자체가 보유한 초기 Uri */
    private Uri initialUri;

    /** 최초 진입 Uri가 content:// 이면 true */
    private boolean isContentUri = false;

    // ================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the layout must exist before initViews, views must be bound before
        // loadImageFromIntent touches the pager and seekbars, and listeners and auto-hide are
        // installed only after images load.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);

        // 안전한 UI 설정 (디바이스 호환성)
        if (!ViewerActivityHelper.safeSetContentView(this, R.layout.activity_image_viewer)) {
            // Without the layout none of the findViewById calls would find a view, so the activity
            // ends before any of them run.
            finish();
            return;
        }

        // Edge-to-Edge 설정
        ViewerActivityHelper.setupEdgeToEdge(this);

        // 뷰 초기화
        initViews();

        // Intent 및 이미지 로딩
        if (!loadImageFromIntent(getIntent(), savedInstanceState)) {
            // Neither intent data nor a FILE_PATH extra produced a Uri, so there is nothing to
            // show.
            finish();
            return;
        }

        // 버튼 리스너 및 자동 숨김 설정
        setupControlActions();
        setupAutoHide();

        // The consent manager is only queried here for log output; ad display is decided inside
        // AdmobBannerManager.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->"
                + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->"
                + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->"
                + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

        // Firebase Analytics
        FirebaseAnalyticsManager.getInstance(this).logScreenView(
                "FILE_ImageViewerActivity", "FILE_ImageViewerActivity");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        // These four keys are the ones loadImageFromIntent reads back; both progress values lie in
        // 0..200.
        outState.putInt("currentPage", viewPager.getCurrentItem());
        // Read from the bound PhotoView; it falls back to 0 when no holder is bound for the
        // current page.
        outState.putFloat("currentRotation", getCurrentPhotoViewRotation());
        outState.putInt("currentBrightness", seekBarBrightness.getProgress());
        outState.putInt("currentContrast", seekBarContrast.getProgress());
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        adContainerView = findViewById(R.id.ad_view_container);
        // Posting defers creation until the container has been laid out; the finishing and
        // destroyed check covers an activity that closed before the post ran.
        adContainerView.post(() -> {
            if (!isFinishing() && !isDestroyed()) {
                if (bannerAdManager == null) {
                    bannerAdManager = new AdmobBannerManager(
                            ImageViewerActivity.this,
                            adContainerView,
                            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                }
                bannerAdManager.showBannerIfAllowed();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // The manager exists only after onStart's posted block has run, so it may still be null
        // here.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    /**
     * 이미 실행 중인 인스턴스가 onNewIntent()를 수신하도록 처리.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(LOG_TAG1, LOG_TAG2, "onNewIntent()");
        // Replacing the stored intent makes later getIntent calls return the new one; a null
        // Bundle means page, brightness and contrast start fresh instead of being restored.
        setIntent(intent);
        if (!loadImageFromIntent(intent, null)) {
            finish();
        }
    }

    /**
     * ExecutorService.shutdownNow()로 I/O 스레드를 종료하고 Handler 콜백을 정리한다.
     */
    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        super.onDestroy();

        // Unregistered before the field is cleared, so the pager no longer holds a reference to
        // this activity's callback.
        if (pageChangeCallback != null && viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            pageChangeCallback = null;
        }

        // I/O 스레드 종료 — UI 블로킹 없음
        ioExecutor.shutdownNow();
        // hideHandler is null when onCreate finished early, before setupAutoHide ran.
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        // Removes any Toast or pager update that executor tasks posted but that has not run yet.
        ioHandler.removeCallbacksAndMessages(null);

        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
    }

    /**
     * 홈(뒤로) 버튼을 누르면 뒤로 가기 처리를 합니다.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar home arrow through the back dispatcher, so it behaves like a back
        // press.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ================================================================
    // 초기화
    // ================================================================
    private void initViews() {
        // Must run before loadImageFromIntent, which uses viewPager, both seekbars and the page
        // indicator.
        viewPager = findViewById(R.id.viewPager);
        btnZoomIn = findViewById(R.id.btnZoomIn);
        btnZoomOut = findViewById(R.id.btnZoomOut);
        btnRotateLeft = findViewById(R.id.btnRotateLeft);
        btnRotateRight = findViewById(R.id.btnRotateRight);
        btnResetRotation = findViewById(R.id.btnResetRotation);
        btnDelete = findViewById(R.id.btnDelete);
        btnSaveAs = findViewById(R.id.btnSaveAs);
        btnMetadata = findViewById(R.id.btnMetadata);
        btnShare = findViewById(R.id.btnShare);
        btnWallpaper = findViewById(R.id.btnWallpaper);
        btnClose = findViewById(R.id.btnClose);
        seekBarBrightness = findViewById(R.id.seekBarBrightness);
        seekBarContrast = findViewById(R.id.seekBarContrast);
        brightnessValue = findViewById(R.id.brightnessValue);
        contrastValue = findViewById(R.id.contrastValue);
        btnResetBrightness = findViewById(R.id.btnResetBrightness);
        btnResetContrast = findViewById(R.id.btnResetContrast);
        tvPageIndicator = findViewById(R.id.tvPageIndicator);
        topBar = findViewById(R.id.topBar);
    }

    // ================================================================
    // 이미지 로딩
    // ================================================================

    /**
     * Intent 또는 ImageListHolder에서 이미지 URI 목록을 구성하고 ViewPager2를 초기화합니다.
     *
     * <ol>
     *   <li>ImageListHolder(Pending): 이미 필터링된 이미지 path 목록 → Uri.fromFile() 변환</li>
     *   <li>content:// URI: 실제 경로로 변환되면 collectImageUrisFromDirectory() 호출</li>
     *   <li>file:// 단일 URI (하위호환): collectImageUrisFromDirectory()로 같은 폴더 이미지 수집</li>
     * </ol>
     *
     * @param intent 이미지 Uri 또는 "FILE_PATH" extra를 담은 Intent
     * @param savedInstanceState currentPage, currentRotation, currentBrightness,
     * currentContrast 값을 담은 Bundle
     * @return 이미지 로딩 성공 여부
     */
    private boolean loadImageFromIntent(Intent intent, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadImageFromIntent()");
        // Reached with null only if a caller passes one; returning false makes the caller finish.
        if (intent == null) {
            return false;
        }

        // intent 에서 초기 이미지 Uri
        initialUri = intent.getData();
        // Intent data wins; the FILE_PATH extra is used only when no data Uri is present.
        if (initialUri == null) {
            String filePath = intent.getStringExtra("FILE_PATH");
            if (filePath != null) {
                initialUri = Uri.fromFile(new File(filePath));
            }
        }
        if (initialUri == null) {
            return false;
        }
        // Only the scheme is checked here; later branches may clear the flag once a real file path
        // is found.
        isContentUri = "content".equals(initialUri.getScheme());

        /* 3가지 상황에 따른 imageUris 설정
         * 1번 최우선 분기: ImageListHolder(Pending) → 이미 필터링된 이미지 path 목록
         * 2번: isContentUri 분기 (Content URI이면 → path 변환 시도 포함)
         * 3번: file-path Uri 분기, 하위호환용 → collectImageUrisFromDirectory() 호출
         */
        List<String> pending = ImageListHolder.takePending();
        // The pending list is copied so that later changes to the holder's list cannot affect it.
        List<String> pathList = (pending != null) ? new ArrayList<>(pending) : null;
        // An empty or absent pending list falls through to the content or file branch below.
        if (pathList != null && !pathList.isEmpty()) {
            imageUris = new ArrayList<>(pathList.size());
            for (String p : pathList) {
                // Null and empty paths are skipped; if every path is skipped, the next check shows
                // just the initial Uri.
                if (p != null && !p.isEmpty()) {
                    imageUris.add(Uri.fromFile(new File(p)));
                }
            }
            if (imageUris.isEmpty()) {
                imageUris = new ArrayList<>(Collections.singletonList(initialUri));
            }
            // The initial Uri is converted to a file Uri so that indexOf can find it among the
            // Uri.fromFile entries. If the lookup fails, it stays a content Uri, indexOf returns
            // -1, and the pager opens at index 0.
            if (isContentUri) {
                String realPath = getRealPathFromContentUri(initialUri);
                if (realPath != null) {
                    initialUri = Uri.fromFile(new File(realPath));
                    isContentUri = false; // 실제 파일 경로로 변환됨
                }
            }
        } else if (isContentUri) {
            // A resolvable content Uri is treated like a file from then on: the flag is cleared
            // and its folder is listed.
            String realPath = getRealPathFromContentUri(initialUri);
            if (realPath != null) {
                File initial = new File(realPath);
                initialUri = Uri.fromFile(initial);
                isContentUri = false; // 실제 파일 경로로 변환됨
                imageUris = collectImageUrisFromDirectory(initial);
            } else {
                // With no real path the list holds only the content Uri and isContentUri stays
                // true, so delete is disabled and share and metadata go through the
                // ContentResolver.
                imageUris = new ArrayList<>(Collections.singletonList(initialUri));
            }
        } else {
            String initPath = initialUri.getPath();
            // A Uri without a path cannot point to a folder, so only that Uri is shown.
            if (initPath == null) {
                imageUris = new ArrayList<>(Collections.singletonList(initialUri));
            } else {
                File initial = new File(initPath);
                imageUris = collectImageUrisFromDirectory(initial);
            }
        }

        // ViewPager2 재초기화
        if (pageChangeCallback != null) {
            // Only set when this method runs a second time, from onNewIntent; without this step
            // two callbacks would both reset filters on each swipe.
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }

        // The old adapter is detached before the new one is attached, so no holder from the
        // previous list stays bound.
        if (viewPager.getAdapter() != null) {
            viewPager.setAdapter(null);
        }
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUris);
        viewPager.setAdapter(adapter);

        // Uri equality compares the full string, so the initial Uri must be spelled exactly like
        // the listed entry. A miss (for example an initial file without an image extension, which
        // the folder filter drops) opens the pager at page 0.
        int initialIndex = imageUris.indexOf(initialUri);
        if (initialIndex < 0) initialIndex = 0;
        viewPager.setCurrentItem(initialIndex, false);

        // Each page change clears rotation and filters and refreshes the indicator; the click
        // hookup is delayed 100 ms because the new page's holder may not be bound yet.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
                currentRotation = 0;
                resetFilters();
                updatePageIndicator();
                attachRetryCount = 0;
                viewPager.postDelayed(() -> attachPhotoViewClick(), 100);
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // PhotoView 클릭 연결 — 재시도 포함으로 타이밍 이슈 방지
        attachRetryCount = 0;
        // Immediate attempt for the first page; attachPhotoViewClick schedules its own retries if
        // the holder is not ready.
        attachPhotoViewClick();

        // savedInstanceState 복원
        if (savedInstanceState != null) {
            // Restored values replace the defaults; the rotation is stored in the field only, and
            // the defaults match the seekbars' midpoint of 100.
            currentPage = savedInstanceState.getInt("currentPage", 0);
            currentRotation = savedInstanceState.getFloat("currentRotation", 0);
            currentBrightness = savedInstanceState.getInt("currentBrightness", 100);
            currentContrast = savedInstanceState.getInt("currentContrast", 100);
        } else {
            // Same lookup as initialIndex above, so a fresh start opens on the tapped image or on
            // page 0.
            int startIndex = imageUris.indexOf(initialUri);
            if (startIndex < 0) startIndex = 0;
            currentPage = startIndex;
            currentBrightness = 100;
            currentContrast = 100;
        }

        // Set again because currentPage may have come from the saved Bundle rather than from
        // initialIndex.
        viewPager.setCurrentItem(currentPage, false);
        // Filters are applied only through the seekbar listeners, so restored values have a
        // visible effect only once those listeners are installed.
        seekBarBrightness.setProgress(currentBrightness);
        seekBarContrast.setProgress(currentContrast);

        updatePageIndicator();
        // Runs last because isContentUri may have changed in the branches above.
        updateButtonStatesForContentUri(); // 버튼 상태 초기화

        return true;
    }

    /**
     * content:// Uri의 "_data" 컬럼에서 실제 파일 경로를 조회합니다.
     *
     * @return 실제 파일 경로, 조회 실패 또는 파일이 없으면 {@code null}
     */
    private String getRealPathFromContentUri(Uri contentUri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "getRealPathFromContentUri(): " + contentUri);
        String result = null;
        Cursor cursor = null;
        try {
            // Asks only for the DATA column, which holds the file system path of a media item.
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the provider does not expose that column; in that
                // case no path is read.
                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (idx >= 0) {
                    result = cursor.getString(idx);
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getRealPathFromContentUri() failed: " + e.getMessage());
        } finally {
            // Closed in finally so the cursor is released even if the query or read throws.
            if (cursor != null) cursor.close();
        }
        // result가 있어도 실제 파일이 삭제된 경우 null 반환
        // 삭제 후 갤러리 DB 미갱신 시 DATA 컬럼이 stale해질 수 있음
        if (result != null && !new File(result).exists()) {
            // A stale path would make the pager list a folder for a file that no longer exists, so
            // null sends the caller to the single-Uri fallback.
            return null;
        }
        return result;
    }

    /**
     * 같은 폴더의 이미지 파일 목록을 정렬하여 Uri 목록으로 반환합니다.
     * 이미지가 없으면 전달된 파일 하나만 담은 목록을 반환합니다.
     */
    private List<Uri> collectImageUrisFromDirectory(File initialFile) {
        Logger.d(LOG_TAG1, LOG_TAG2, "collectImageUrisFromDirectory(): " + initialFile);

        // getParentFile returns null for a bare file name with no directory part, and the method
        // then returns just the initial file.
        File parentDir = initialFile.getParentFile();
        File[] files = null;
        if (parentDir != null && parentDir.isDirectory()) {
            // Names are lowercased with Locale.US before the extension test, so PHOTO.JPG matches
            // ".jpg". listFiles returns null when the folder cannot be read.
            files = parentDir.listFiles((dir, name) -> {
                String lower = name.toLowerCase(Locale.US);
                for (String ext : IMAGE_EXTS) {
                    if (lower.endsWith(ext)) {
                        return true; // 확장자 필터를 항상 직접 적용
                    }
                }
                return false;
            });
        }

        // No readable folder or no matching files: the list holds only the given file, even if it
        // has no image extension.
        if (files == null || files.length <= 0) {
            return new ArrayList<>(Collections.singletonList(Uri.fromFile(initialFile)));
        }
        // File ordering compares path strings character by character, so IMG_10.jpg sorts before
        // IMG_2.jpg and upper-case names come before lower-case ones.
        return Arrays.stream(files)
                .sorted()
                .map(Uri::fromFile)
                .collect(Collectors.toList());
    }

    // ================================================================
    // PhotoView 클릭 연결
    // ================================================================

    /**
     * 현재 페이지 PhotoView 클릭 시 컨트롤 패널 토글 연결.
     * 재시도(MAX_ATTACH_RETRY) 포함으로 어댑터 바인딩 타이밍 이슈를 방어합니다.
     */
    private void attachPhotoViewClick() {
        // A retry posted 100 ms earlier can arrive after the activity has closed; this check stops
        // it there.
        if (isFinishing() || isDestroyed()) return;

        PhotoView photoView = getCurrentPhotoView();
        if (photoView != null) {
            // Setting the listener again on a recycled PhotoView replaces the old one, so a click
            // never toggles twice.
            photoView.setOnClickListener(v -> toggleControlPanel());
            attachRetryCount = 0;
        } else {
            // PhotoView가 아직 없으면 잠시 후 재시도
            if (++attachRetryCount < MAX_ATTACH_RETRY) {
                // The count goes up before the comparison, so attempts 1 through 9 schedule
                // another try and the tenth failure logs and stops.
                viewPager.postDelayed(this::attachPhotoViewClick, 100);
            } else {
                Logger.e(LOG_TAG1, LOG_TAG2, "attachPhotoViewClick() max retry reached");
            }
        }
    }

    // ================================================================
    // 버튼 리스너
    // ================================================================
    private void setupControlActions() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupControlActions()");

        // 확대
        btnZoomIn.setOnClickListener(v -> {
            // Each tap multiplies the scale by 1.25, capped at the maximum: 1.0 becomes 1.25, then
            // 1.5625. The zoom centre is half of the view's right and bottom edges.
            PhotoView photoView = getCurrentPhotoView();
            if (photoView != null) {
                float newScale = photoView.getScale() * 1.25f;
                newScale = Math.min(newScale, photoView.getMaximumScale());
                PhotoViewAttacher attacher = photoView.getAttacher();
                View attachedView = photoView;
                attacher.setScale(newScale, attachedView.getRight() / 2, attachedView.getBottom() / 2, true);
            }
            showControlPanelAndDelayHide();
        });

        // 축소
        btnZoomOut.setOnClickListener(v -> {
            // 0.8 is the inverse of 1.25, so one zoom in followed by one zoom out returns to the
            // same scale (1.25 × 0.8 = 1.0), floored at the minimum scale.
            PhotoView photoView = getCurrentPhotoView();
            if (photoView != null) {
                float newScale = photoView.getScale() * 0.8f;
                newScale = Math.max(newScale, photoView.getMinimumScale());
                PhotoViewAttacher attacher = photoView.getAttacher();
                View attachedView = photoView;
                attacher.setScale(newScale, attachedView.getRight() / 2, attachedView.getBottom() / 2, true);
            }
            showControlPanelAndDelayHide();
        });

        // 왼쪽 회전
        btnRotateLeft.setOnClickListener(v -> {
            // Rotation builds on the view's current angle and is never wrapped: two left taps give
            // -180. saveCurrentImage maps such values back into 0..360.
            PhotoView photoView = getCurrentPhotoView();
            if (photoView != null) {
                currentRotation = photoView.getRotation() - 90f;
                photoView.setRotation(currentRotation);
                showControlPanelAndDelayHide();
            }
        });

        // 오른쪽 회전
        btnRotateRight.setOnClickListener(v -> {
            // Adds 90 degrees to the view's current rotation; three taps from 0 give 270, which
            // the save path treats as a 90-degree turn.
            PhotoView photoView = getCurrentPhotoView();
            if (photoView != null) {
                currentRotation = photoView.getRotation() + 90f;
                photoView.setRotation(currentRotation);
                showControlPanelAndDelayHide();
            }
        });

        // 회전 초기화
        btnResetRotation.setOnClickListener(v -> {
            // Resets the rotation, then jumps to scale 1 without animation and clears both
            // filters, so the page looks as it did when first opened.
            PhotoView photoView = getCurrentPhotoView();
            if (photoView != null) {
                currentRotation = 0;
                photoView.setRotation(0);
                PhotoViewAttacher attacher = photoView.getAttacher();
                View attachedView = photoView;
                attacher.setScale(1f, attachedView.getRight() / 2, attachedView.getBottom() / 2, false);
                resetFilters();
                showControlPanelAndDelayHide();
            }
        });

        // 삭제
        btnDelete.setOnClickListener(v -> confirmDeleteCurrentImage());

        // 다른 이름으로 저장
        btnSaveAs.setOnClickListener(v -> saveCurrentImage());

        // 메타데이터 상세 보기
        btnMetadata.setOnClickListener(v -> showImageMetadata());

        // 닫기
        btnClose.setOnClickListener(v -> finish());

        // 배경화면 설정
        btnWallpaper.setOnClickListener(v -> setAsWallpaper());

        // 밝기 슬라이더
        seekBarBrightness.setPadding(0, 0, 0, 0);
        // The zero padding and minimum height let the thin track height set below take effect;
        // setMaxHeight exists only from API 29.
        seekBarBrightness.setMinimumHeight(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            seekBarBrightness.setMaxHeight(dpToPx(7));
        }
        // Range 0..200 with 100 as neutral. The listener is attached after setProgress(100), so
        // this first setting does not call applyFilters.
        seekBarBrightness.setMax(200);
        seekBarBrightness.setProgress(100);
        seekBarBrightness.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Shows the offset rather than the raw progress: progress 150 displays
                        // "50" and progress 30 displays "-70".
                        brightnessValue.setText(String.valueOf(progress - 100));
                        applyFilters();
                        showControlPanelAndDelayHide();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        // 대비 슬라이더
        seekBarContrast.setPadding(0, 0, 0, 0);
        // Same layout tweaks as the brightness bar above.
        seekBarContrast.setMinimumHeight(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            seekBarContrast.setMaxHeight(dpToPx(7));
        }
        // Range 0..200 maps to a contrast factor of 0.00..2.00; 100 is neutral.
        seekBarContrast.setMax(200);
        seekBarContrast.setProgress(100);
        seekBarContrast.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress 150 displays "1.50"; Locale.US keeps the decimal point a dot.
                        float displayContrast = progress / 100f;
                        contrastValue.setText(String.format(Locale.US, "%.2f", displayContrast));
                        applyFilters();
                        showControlPanelAndDelayHide();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        // setProgress fires the listener, which reapplies filters, only when the value actually
        // changes; the panel timer restarts either way.
        btnResetBrightness.setOnClickListener(v -> {
            seekBarBrightness.setProgress(100);
            showControlPanelAndDelayHide();
        });
        btnResetContrast.setOnClickListener(v -> {
            seekBarContrast.setProgress(100);
            showControlPanelAndDelayHide();
        });

        // 현재 이미지 공유 (Intent.ACTION_SEND)
        btnShare.setOnClickListener(v -> shareCurrentImage());
    }

    // ================================================================
    // 공유 기능
    // ================================================================

    /**
     * showImageMetadata()와 동일하게 content:// / file:// 분기 처리.
     */
    private void shareCurrentImage() {
        Logger.d(LOG_TAG1, LOG_TAG2, "shareCurrentImage()");
        // The list index comes straight from the pager, so the list and the adapter must stay the
        // same size.
        Uri currentUri = imageUris.get(viewPager.getCurrentItem());
        if (currentUri == null) {
            Toast.makeText(this, R.string.text_invalid_file_uri, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri shareUri;
        String shareName = "";
        // In content mode the original Uri is shared as-is and no name is added to the chooser
        // title.
        if (isContentUri) {
            shareUri = currentUri;
        } else {
            String currentPath = currentUri.getPath();
            if (currentPath == null) {
                Toast.makeText(this, getString(R.string.text_failed), Toast.LENGTH_SHORT).show();
                return;
            }
            File currentFile = new File(currentPath);
            shareName = currentFile.getName();
            // The authority is the package name plus ".fileprovider"; it has to match a provider
            // declared with that authority, or getUriForFile throws.
            shareUri = FileProvider.getUriForFile(
                    this, getPackageName() + ".fileprovider", currentFile);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Lets the receiving app read the shared Uri without holding storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The chooser title is the send label, followed by the file name when one is known.
            startActivity(Intent.createChooser(shareIntent,
                    getString(R.string.text_send) +
                            (shareName.isEmpty() ? "" : " " + shareName)));
        } catch (Exception e) {
            // No app to handle the intent, or any other failure, is only logged; the user sees no
            // message.
            Logger.e(LOG_TAG1, LOG_TAG2, "Share failed: " + e.getMessage());
        }
    }

    // ================================================================
    // 필터 / 회전
    // ================================================================

    private void resetFilters() {
        // setProgress fires listeners only on a change, so the explicit applyFilters call still
        // gives the current PhotoView the neutral matrix when both bars already sit at 100.
        Logger.d(LOG_TAG1, LOG_TAG2, "resetFilters()");
        seekBarBrightness.setProgress(100);
        seekBarContrast.setProgress(100);
        applyFilters();
    }

    /**
     * 밝기(-100~+100)를 ColorMatrix offset으로,
     * 대비(0~2, 기본 1) 곱 계수로 PhotoView에 적용합니다.
     */
    private void applyFilters() {
        PhotoView photoView = getCurrentPhotoView();
        if (photoView == null) return;

        // Brightness becomes an offset added to each colour channel on the 0..255 scale, and
        // contrast a factor multiplied into it. With progress 150 and 50, a channel value of 200
        // becomes 200 × 0.5 + 50 = 150.
        float brightnessOffset = seekBarBrightness.getProgress() - 100;
        float contrastScale = seekBarContrast.getProgress() / 100f;

        // Each of the first three rows scales its own channel and adds the offset; the last row
        // leaves alpha unchanged.
        ColorMatrix cm = new ColorMatrix(new float[]{
                contrastScale, 0, 0, 0, brightnessOffset,
                0, contrastScale, 0, 0, brightnessOffset,
                0, 0, contrastScale, 0, brightnessOffset,
                0, 0, 0, 1, 0
        });

        // Only the display is filtered; the bitmap behind it is left unchanged, and
        // saveCurrentImage repeats the same matrix on a copy.
        photoView.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    /**
     * Used for saved state; returns 0 when no holder is bound for the current page.
     */
    private float getCurrentPhotoViewRotation() {
        PhotoView photoView = getCurrentPhotoView();
        return photoView != null ? photoView.getRotation() : 0;
    }

    /**
     * {@code recyclerView.findViewHolderForAdapterPosition(position)} —
     * ViewPager2 안쪽의 RecyclerView에서 Holder를 꺼냅니다.
     *
     * @return 포지션으로 찾은 Holder의 PhotoView, 없으면 {@code null}
     */
    private PhotoView getCurrentPhotoView() {
        try {
            // ViewPager2 holds its pages in an internal RecyclerView as its first child; the cast
            // is inside the try, so any other child type ends in null.
            RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
            if (recyclerView != null) {
                // Returns null when the page at this position is not laid out yet, which is why
                // callers must handle a null PhotoView.
                RecyclerView.ViewHolder vh =
                        recyclerView.findViewHolderForAdapterPosition(viewPager.getCurrentItem());
                if (vh instanceof ImagePagerAdapter.Holder) {
                    return ((ImagePagerAdapter.Holder) vh).photoView;
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getCurrentPhotoView() error: " + e.getMessage());
        }
        return null;
    }

    // ================================================================
    // 이미지 저장
    // ================================================================

    /**
     * 현재 이미지에 회전과 밝기/대비를 반영한 JPEG 파일을 만들어 저장합니다.
     * 비트맵 가공과 파일 저장은 {@code ioExecutor} 스레드에서 실행합니다.
     */
    private void saveCurrentImage() {
        Logger.d(LOG_TAG1, LOG_TAG2, "saveCurrentImage()");
        PhotoView photoView = getCurrentPhotoView();
        // No bound PhotoView or no loaded drawable means there is nothing to encode.
        if (photoView == null || photoView.getDrawable() == null) {
            Toast.makeText(this, R.string.text_image_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // Drawable에서 Bitmap 복사본 추출
        Bitmap source = extractBitmapFromDrawable(photoView.getDrawable());
        if (source == null) {
            Toast.makeText(this, R.string.text_image_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // 데이터를 미리 변수에 저장하다
        final float rotationSnapshot = photoView.getRotation();
        final float brightnessSnapshot = seekBarBrightness.getProgress() - 100;
        final float contrastSnapshot = seekBarContrast.getProgress() / 100f;
        final Uri saveUri = imageUris.get(viewPager.getCurrentItem());
        // The flag is snapshotted too, since a later onNewIntent can change isContentUri.
        final boolean savingIsContentUri = isContentUri;
        // In content mode, or for a Uri without a path, there is no source file, so saveDir stays
        // null.
        final File currentFile =
                (!savingIsContentUri && saveUri.getPath() != null)
                        ? new File(saveUri.getPath()) : null;
        final File saveDir =
                (currentFile != null && currentFile.getParentFile() != null)
                        ? currentFile.getParentFile() : null;

        // 비트맵 가공 + 파일 저장 + MediaScanner.scanFile() → ioExecutor에서 실행
        // UI 블로킹 없음, 완료 시 ioHandler로 결과 전달
        ioExecutor.execute(() -> {
            // The outer try exists only so that its finally recycles the source copy on every exit
            // path, including the early returns.
            try {
                Bitmap result = null;
                try {
                    int srcW = source.getWidth();
                    int srcH = source.getHeight();

                    // A zero-sized bitmap would make createBitmap throw, so the worker reports
                    // failure and returns early instead.
                    if (srcW <= 0 || srcH <= 0) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "Bitmap size invalid: " + srcW + "x" + srcH);
                        runOnUiThread(() -> {
                            if (!isFinishing() && !isDestroyed()) {
                                Toast.makeText(this, getString(R.string.text_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    // 스냅샷 값으로 회전된 결과 bitmap 크기 계산
                    float normRot = rotationSnapshot % 360f;
                    // Java's % keeps the sign, so -90 % 360 is -90; adding 360 gives 270. The
                    // 1-degree tolerance absorbs float drift.
                    if (normRot < 0) normRot += 360f;
                    boolean rotated90 = Math.abs(normRot - 90f) < 1f || Math.abs(normRot - 270f) < 1f;
                    // Width and height swap for quarter turns: a 4000×3000 source rotated 270
                    // degrees yields a 3000×4000 output.
                    int outW = rotated90 ? srcH : srcW;
                    int outH = rotated90 ? srcW : srcH;

                    // ColorMatrix 필터 (밝기/대비)
                    ColorMatrix cm = new ColorMatrix(new float[]{
                            contrastSnapshot, 0, 0, 0, brightnessSnapshot,
                            0, contrastSnapshot, 0, 0, brightnessSnapshot,
                            0, 0, contrastSnapshot, 0, brightnessSnapshot,
                            0, 0, 0, 1, 0
                    });

                    // The same matrix as applyFilters, applied through the Paint, so the saved
                    // pixels match what was on screen.
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));

                    // Always ARGB_8888, whatever config the source copy has.
                    result = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);

                    // 이미지 중심 기준으로 회전
                    Matrix matrix = new Matrix();
                    // First the source centre moves to the origin, then the image rotates, then it
                    // moves to the output centre. For 4000×3000 at 90 degrees the steps are
                    // (-2000, -1500), a quarter turn, then (+1500, +2000).
                    matrix.postTranslate(-srcW / 2f, -srcH / 2f);
                    matrix.postRotate(normRot);
                    matrix.postTranslate(outW / 2f, outH / 2f);

                    canvas.drawBitmap(source, matrix, paint);

                } catch (OutOfMemoryError | Exception e) {
                    // OutOfMemoryError is caught alongside exceptions because a large ARGB output
                    // can exhaust memory; a partly built result is recycled before returning.
                    Logger.e(LOG_TAG1, LOG_TAG2,
                            "saveCurrentImage() - bitmap creation failed: " + e.getMessage());
                    if (result != null) result.recycle();
                    final Throwable ex = e;
                    ioHandler.post(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            Toast.makeText(this,
                                    getString(R.string.text_image_save_error_fmt, ex.getMessage()),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Kept as a guard: any path that leaves result unassigned reports failure instead
                // of encoding nothing.
                if (result == null) {
                    ioHandler.post(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            Toast.makeText(this, R.string.text_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Name pattern: Edited_ plus the date and time to the second, then an underscore,
                // a random 0..9999 and .jpg; the random part makes a clash between two saves in
                // the same second unlikely.
                final String newFileName = "Edited_"
                        + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                        .format(new Date())
                        + "_" + (int) (Math.random() * 10000) + ".jpg";
                Logger.d(LOG_TAG1, LOG_TAG2, "saveCurrentImage() - fileName:" + newFileName);

                // 원본과 같은 폴더에 파일 저장 — Executor 스레드에서 실행
                String savedErrorMsg = null;
                // Only file mode has a saveDir; the copy is written next to the original at JPEG
                // quality 100.
                if (saveDir != null) {
                    File outFile = new File(saveDir, newFileName);
                    try (FileOutputStream fos = new FileOutputStream(outFile)) {
                        result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } catch (Exception e) {
                        savedErrorMsg = e.getMessage();
                    }
                    // Only a file that was written without error is handed to the media scanner.
                    if (savedErrorMsg == null) {
                        // MediaScanner 스캔 — I/O Executor 스레드에서 실행
                        try {
                            MediaScannerConnection.scanFile(
                                    getApplicationContext(),
                                    new String[]{outFile.getAbsolutePath()},
                                    new String[]{"image/jpeg"},
                                    null
                            );
                        } catch (Exception e) {
                            Logger.e(LOG_TAG1, LOG_TAG2,
                                    "MediaScanner scan failed: " + e.getMessage());
                        }
                    }
                }

                // 갤러리 저장 (Android 10+) — final 복사본 사용
                final String finalErrorMsg = savedErrorMsg;
                final Bitmap finalResult = result;
                // On Android 10 and later a second copy is always inserted through MediaStore;
                // below that, the Pictures fallback is used only when there was no source folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveToGalleryMediaStore(finalResult, newFileName);
                } else if (saveDir == null) {
                    // Android 10 미만 + saveDir=null → PICTURES/SmartFileManager 폴백
                    saveToPicturesLegacy(finalResult, newFileName);
                }
                // Both encoders run synchronously above, so the output bitmap can be recycled
                // before the result is posted.
                finalResult.recycle();

                // Toast는 메인 스레드에서 표시
                ioHandler.post(() -> {
                    // The message depends only on finalErrorMsg, which is set only by the
                    // same-folder write above.
                    if (!isFinishing() && !isDestroyed()) {
                        if (finalErrorMsg == null) {
                            Toast.makeText(this,
                                    getString(R.string.text_saved_to_gallery_fmt, newFileName),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this,
                                    getString(R.string.text_image_save_error_fmt, finalErrorMsg),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } finally {
                // Runs after every exit from the task, including the early returns for an invalid
                // size or a failed build.
                if (!source.isRecycled()) source.recycle();
            }
        });
    }

    /**
     * MediaStore API로 갤러리에 저장합니다 (Android 10+ / {@code Build.VERSION_CODES.Q}).
     * I/O Executor 스레드에서 호출됩니다 — 메인 스레드 블로킹 없음.
     *
     * @param bitmap 저장할 Bitmap
     * @param fileName 이미지 파일명.
     */
    private void saveToGalleryMediaStore(Bitmap bitmap, String fileName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "saveToGalleryMediaStore(): " + fileName);
        try {
            // IS_PENDING 1 keeps the new entry hidden from other apps while its bytes are being
            // written.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH puts the entry in a SmartFileManager folder under the shared Pictures
            // directory.
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/SmartFileManager");
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            Uri uri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A failed insert returns null; then nothing is written and no message reports it.
            if (uri != null) {
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    if (out != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                }
                values.clear();
                // Clearing IS_PENDING publishes the finished image; if compress throws first, the
                // entry stays pending.
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                getContentResolver().update(uri, values, null, null);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "saveToGalleryMediaStore() failed: " + e.getMessage());
        }
    }

    /**
     * 파일로 직접 저장합니다 (Android 9 이하 / {@code Build.VERSION_CODES.P}).
     * I/O Executor 스레드에서 호출됩니다 — 메인 스레드 블로킹 없음.
     *
     * @param bitmap 저장할 Bitmap
     * @param fileName 이미지 파일명.
     */
    private void saveToPicturesLegacy(Bitmap bitmap, String fileName) {
        Logger.d(LOG_TAG1, LOG_TAG2, "saveToPicturesLegacy(): " + fileName);
        try {
            // Writes to the public Pictures directory; this path is used only below Android 10.
            File picturesDir =
                    new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "SmartFileManager");
            if (!picturesDir.exists()) picturesDir.mkdirs();

            File file = new File(picturesDir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            // MediaScanner 스캔 — I/O Executor 스레드에서 실행
            MediaScannerConnection.scanFile(
                    getApplicationContext(),
                    new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpeg"},
                    null
            );
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "saveToPicturesLegacy() failed: " + e.getMessage());
        }
    }

    /**
     * 현재 이미지를 배경화면으로 설정합니다.
     * WallpaperManager.setBitmap()은 블로킹 I/O 작업이므로 ioExecutor 스레드에서 실행하고,
     * 결과 Toast는 ioHandler를 통해 메인 스레드에서 표시합니다.
     */
    private void setAsWallpaper() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setAsWallpaper()");
        // The same drawable lookup as saving, but typed as ImageView since only getDrawable is
        // needed.
        ImageView photoView = getCurrentPhotoView();
        if (photoView == null || photoView.getDrawable() == null) {
            Toast.makeText(this, R.string.text_no_image_loaded, Toast.LENGTH_SHORT).show();
            return;
        }
        // UI 스레드에서 먼저 추출
        Bitmap bitmap = extractBitmapFromDrawable(photoView.getDrawable());
        if (bitmap == null) {
            Toast.makeText(this, R.string.text_no_image_loaded, Toast.LENGTH_SHORT).show();
            return;
        }
        // WallpaperManager.setBitmap()은 블로킹 — ioExecutor 스레드에서 실행
        ioExecutor.execute(() -> {
            try {
                WallpaperManager wallpaperManager =
                        WallpaperManager.getInstance(getApplicationContext());
                // setBitmap replaces the wallpaper; this call can throw, and the catch turns that
                // into a failure Toast.
                wallpaperManager.setBitmap(bitmap);
                ioHandler.post(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        Toast.makeText(this, R.string.text_wallpaper_set, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "setAsWallpaper() failed: " + e.getMessage());
                ioHandler.post(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        Toast.makeText(
                                        this,
                                        R.string.text_wallpaper_set_failed,
                                        Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            } finally {
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            }
        });
        // Runs at once, not after the wallpaper is set, so the panel timer restarts as soon as the
        // button is tapped.
        showControlPanelAndDelayHide();
    }

    // ================================================================
    // 기타 기능
    // ================================================================

    /**
     * 현재 이미지 삭제 확인 다이얼로그를 표시합니다.
     * 확인하면 {@link #deleteCurrentImage()}로 삭제합니다.
     */
    private void confirmDeleteCurrentImage() {
        Logger.d(LOG_TAG1, LOG_TAG2, "confirmDeleteCurrentImage()");

        // content:// 모드: 삭제 불가 — 비활성화 상태이지만 안전을 위해 guard
        if (isContentUri) {
            // The delete button is already disabled in content mode; this check also blocks a call
            // made any other way.
            return;
        }
        Uri currentUri = imageUris.get(viewPager.getCurrentItem());
        File currentFile = new File(currentUri.getPath());
        // A file that is already gone produces no dialog and no message.
        if (!currentFile.exists()) return;

        // 다이얼로그
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_delete_confirm, null);

        // The same layout serves as the metadata dialog in showMetadataDialog; here its delete and
        // cancel buttons keep their own roles.
        ImageView iconView          = dialogView.findViewById(R.id.ivFileIcon);
        TextView  nameView          = dialogView.findViewById(R.id.tvFileName);
        TextView  infoView          = dialogView.findViewById(R.id.tvFileInfo);
        AppCompatButton cancelButton = dialogView.findViewById(R.id.btnCancel);
        AppCompatButton deleteButton = dialogView.findViewById(R.id.btnDelete);

        iconView.setImageResource(R.drawable.ic_image);
        // The icon is tinted with the error colour to mark the action as destructive.
        iconView.setColorFilter(ContextCompat.getColor(this, R.color.error_modern));
        nameView.setText(currentFile.getName());

        // 이미지 삭제 전용 메시지
        infoView.setText(getString(R.string.text_confirm_delete_image));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        // getWindow can be null before the dialog is shown, hence the check before setting the
        // rounded background.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        cancelButton.setOnClickListener(v -> dialog.dismiss());
        // The dialog closes before the work starts; the result comes back later as a Toast.
        deleteButton.setOnClickListener(v -> {
            dialog.dismiss();
            // File delete + MediaScanner 일관성 유지
            deleteCurrentImage();
        });

        dialog.show();
    }

    /**
     * {@code File.delete()}는 블로킹 동기 I/O이므로 ioExecutor 스레드에서 실행하고,
     * 결과 UI 처리(Toast, 어댑터 갱신)를 ioHandler를 통해 메인 스레드에서 수행합니다.
     */
    private void deleteCurrentImage() {
        Logger.d(LOG_TAG1, LOG_TAG2, "deleteCurrentImage()");

        // content:// 모드: 삭제 불가 — guard (early return)
        if (isContentUri) {
            return;
        }

        // The file is fixed at tap time, so swiping while the worker runs does not change which
        // file is deleted.
        Uri currentUri = imageUris.get(viewPager.getCurrentItem());
        final File currentFile = new File(currentUri.getPath());

        // File.delete()는 동기 I/O → UI 스레드가 아닌 ioExecutor에서 실행
        ioExecutor.execute(() -> {
            // A file that vanished in the meantime counts as not deleted and gets the failure
            // Toast.
            boolean deleted = currentFile.exists() && currentFile.delete();

            // MediaScannerConnection. 파일 삭제 처리: 단독 스레드에서 안전하게 수행
            if (deleted) {
                try {
                    // A null MIME array lets the scanner work out the type; the removed path is
                    // passed so the media index can update its record.
                    MediaScannerConnection.scanFile(
                            getApplicationContext(),
                            new String[]{currentFile.getAbsolutePath()},
                            null,
                            null);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2,
                            "MediaScanner scan failed: " + e.getMessage());
                }
            }

            // 결과 UI 처리는 메인 스레드
            ioHandler.post(() -> {
                // The activity may have closed while the worker ran; then the list and the pager
                // are left alone.
                if (isFinishing() || isDestroyed()) return;

                if (deleted) {
                    Toast.makeText(this, R.string.text_file_deleted, Toast.LENGTH_SHORT).show();
                    // The entry removed from the list is the one at the pager's current position
                    // when this result arrives.
                    int removedIndex = viewPager.getCurrentItem();
                    imageUris.remove(removedIndex);

                    // Deleting the last image leaves nothing to show, so the adapter is detached
                    // and the activity closes.
                    if (imageUris.isEmpty()) {
                        viewPager.setAdapter(null);
                        finish();
                    } else {
                        ImagePagerAdapter adapter =
                                (ImagePagerAdapter) viewPager.getAdapter();
                        if (adapter != null) {
                            // Example: with three images and index 2 deleted, the size drops to 2
                            // and the pager moves to index 1.
                            adapter.notifyItemRemoved(removedIndex);
                            if (removedIndex >= imageUris.size()) {
                                viewPager.setCurrentItem(imageUris.size() - 1, false);
                            }
                        } else if (imageUris.isEmpty()) {
                            viewPager.setAdapter(null);
                            finish();
                            return;
                        }
                        // Also hides the indicator once only one image is left.
                        updatePageIndicator();
                    }
                } else {
                    Toast.makeText(this, R.string.text_delete_fail, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    private void showImageMetadata() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showImageMetadata()");

        Uri currentUri = imageUris.get(viewPager.getCurrentItem());

        // Content Uris have no file to stat, so name, size and EXIF come through the
        // ContentResolver instead.
        if (isContentUri) {
            showContentUriMetadata(currentUri);
            return;
        }

        File currentFile = new File(currentUri.getPath());
        // A file removed in the meantime shows no dialog.
        if (!currentFile.exists()) return;

        String fileName = currentFile.getName();
        String fileSizeStr = Formatter.formatFileSize(this, currentFile.length());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, filling outWidth and outHeight without loading pixels; on a
        // decode error both stay -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentFile.getPath(), options);

        String exifInfo = getExifInfo(currentFile.getAbsolutePath());

        StringBuilder infoBuilder = new StringBuilder();
        // Produces text such as "2.4 MB · 4000x3000"; the EXIF lines, if any, follow on new lines.
        infoBuilder.append(String.format(Locale.getDefault(), "%s · %dx%d", fileSizeStr, options.outWidth, options.outHeight));
        if (!exifInfo.isEmpty()) {
            infoBuilder.append("\n").append(exifInfo);
        }

        showMetadataDialog(fileName, infoBuilder.toString());
    }

    private void showContentUriMetadata(Uri uri) {
        Logger.d(LOG_TAG1, LOG_TAG2, "showContentUriMetadata(): " + uri);

        // The fallback name is the generic failure string; it shows if the query fails or has no
        // name column.
        String fileName = getString(R.string.text_failed);
        long fileSize = 0;

        Cursor cursor = null;
        try {
            // Asks only for the display name and size columns.
            cursor = getContentResolver().query(
                    uri,
                    new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIdx = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int sizeIdx = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                if (nameIdx >= 0) fileName = cursor.getString(nameIdx);
                if (sizeIdx >= 0) fileSize = cursor.getLong(sizeIdx);
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "showContentUriMetadata() query failed: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A separate stream is opened because decoding the bounds consumes it, and the EXIF reader
        // below needs the data from the start.
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            if (is != null) BitmapFactory.decodeStream(is, null, options);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "showContentUriMetadata() decode failed: " + e.getMessage());
        }

        String exifInfo = "";
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            if (is != null) {
                // For content Uris only the capture date and camera model are gathered, not the
                // make or shooting settings that getExifInfo adds for files.
                ExifInterface exif = new ExifInterface(is);
                StringBuilder sb = new StringBuilder();
                String dateTaken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                if (dateTaken == null) dateTaken = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (dateTaken != null) sb.append(dateTaken);
                String model = exif.getAttribute(ExifInterface.TAG_MODEL);
                if (model != null) {
                    if (sb.length() > 0) sb.append("\n");
                    sb.append(model);
                }
                exifInfo = sb.toString();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "showContentUriMetadata() exif failed: " + e.getMessage());
        }

        // A size of 0 from a failed query still formats (as zero bytes) and is shown as it stands.
        String sizeStr = Formatter.formatFileSize(this, fileSize);
        String resolution = String.format(Locale.getDefault(), "%s · %dx%d", sizeStr, options.outWidth, options.outHeight);
        StringBuilder infoBuilder = new StringBuilder(resolution);
        if (!exifInfo.isEmpty()) {
            infoBuilder.append("\n").append(exifInfo);
        }

        showMetadataDialog(fileName, infoBuilder.toString());
    }

    private void showMetadataDialog(String fileName, String fileInfo) {
        // Reuses the delete-confirm layout and recolours it as an information dialog instead of
        // inflating a separate layout.
        View d = getLayoutInflater().inflate(R.layout.dialog_delete_confirm, null);

        ImageView iconView = d.findViewById(R.id.ivFileIcon);
        TextView nameView = d.findViewById(R.id.tvFileName);
        TextView infoView = d.findViewById(R.id.tvFileInfo);
        AppCompatButton cancelButton = d.findViewById(R.id.btnCancel);
        AppCompatButton deleteButton = d.findViewById(R.id.btnDelete);

        ImageView headerIcon = d.findViewById(R.id.ivHeaderIcon);
        TextView headerTitle = d.findViewById(R.id.tvHeaderTitle);
        headerIcon.setImageResource(R.drawable.ic_info_24px);
        headerIcon.setBackgroundResource(R.drawable.bg_icon_circle_info);
        headerIcon.setColorFilter(ContextCompat.getColor(this, R.color.accent_primary));
        headerTitle.setText(R.string.text_image_info);

        TextView warningView = d.findViewById(R.id.tvWarningMessage);
        // The warning line is hidden only when the layout contains it.
        if (warningView != null) warningView.setVisibility(View.GONE);

        iconView.setImageResource(R.drawable.ic_image);
        iconView.setColorFilter(ContextCompat.getColor(this, R.color.accent_primary));
        nameView.setText(fileName);
        infoView.setText(fileInfo);

        // Cancel is hidden and the delete button is relabelled OK, so the single remaining button
        // only dismisses the dialog.
        cancelButton.setVisibility(View.GONE);
        deleteButton.setText(android.R.string.ok);
        deleteButton.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.accent_primary));

        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(d).create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }
        deleteButton.setOnClickListener(btn -> alertDialog.dismiss());

        alertDialog.show();
    }

    /**
     * 이미지 파일의 EXIF 정보(촬영 날짜, 카메라 모델, 촬영 설정)를 여러 줄 문자열로 반환합니다.
     *
     * @return EXIF 정보 문자열, 없거나 실패하면 빈 문자열
     */
    private String getExifInfo(String imagePath) {
        // Builds up to three lines: capture date, camera, then shooting settings. Any exception is
        // logged and returns whatever had been collected when it was thrown.
        StringBuilder info = new StringBuilder();
        try {
            ExifInterface exif = new ExifInterface(imagePath);

            // 줄 1: 촬영 날짜
            String dateTaken = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            // TAG_DATETIME_ORIGINAL is the capture time; TAG_DATETIME is used only when it is
            // absent.
            if (dateTaken == null) {
                dateTaken = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (dateTaken != null) {
                info.append(dateTaken);
            }

            // 줄 2: 카메라 모델 — Make와 모델 중복 방지
            String make = exif.getAttribute(ExifInterface.TAG_MAKE);
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);
            if (model != null) {
                info.append("\n");
                // 모델명이 이미 메이커명으로 시작하면 Make 생략
                if (make != null && !model.startsWith(make)) {
                    info.append(make).append(" ");
                }
                info.append(model);
            }

            // 줄 3: 촬영 설정 (ISO / 노출 / 조리개 / 초점거리)
            StringBuilder settings = new StringBuilder();

            String iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            if (iso != null) {
                settings.append("ISO ").append(iso);
            }

            // The default 0 means absent, so only positive times print. 0.004 s becomes "1/250s",
            // since 1/0.004 rounds to 250; 2.0 becomes "2.0s".
            double exposure = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0);
            if (exposure > 0) {
                if (settings.length() > 0) settings.append("  ");
                if (exposure < 1) {
                    settings.append("1/").append(Math.round(1 / exposure)).append("s");
                } else {
                    settings.append(String.format(Locale.US, "%.1fs", exposure));
                }
            }

            // An aperture of 1.8 prints "f/1.8"; the value 0 stands for missing and skips the
            // item.
            double aperture = exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0);
            if (aperture > 0) {
                if (settings.length() > 0) settings.append("  ");
                settings.append(String.format(Locale.US, "f/%.1f", aperture));
            }

            // Printed with no decimals: 26.0 prints "26mm". The settings are joined by two spaces.
            double focalLength = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0);
            if (focalLength > 0) {
                if (settings.length() > 0) settings.append("  ");
                settings.append(String.format(Locale.US, "%.0fmm", focalLength));
            }

            if (settings.length() > 0) {
                info.append("\n").append(settings);
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "getExifInfo() error: " + e.getMessage());
        }
        return info.toString();
    }

    /**
     * Hides and cancels the pending hide when the panel is visible, otherwise shows it with a
     * fresh timer.
     */
    private void toggleControlPanel() {
        Logger.d(LOG_TAG1, LOG_TAG2, "toggleControlPanel()");
        View controlPanel = findViewById(R.id.controlPanel);
        if (controlPanel.getVisibility() == View.VISIBLE) {
            // Without this, a hide still queued from before would fire later and close a panel the
            // user reopened.
            hideHandler.removeCallbacks(hideRunnable);
            controlPanel.setVisibility(View.GONE);
            if (topBar != null) topBar.setVisibility(View.GONE);
        } else {
            showControlPanelAndDelayHide();
        }
    }

    /**
     * Each interaction restarts a 10-second hide timer; removeCallbacks first keeps only one
     * pending hide.
     */
    private void showControlPanelAndDelayHide() {
        View controlPanel = findViewById(R.id.controlPanel);
        controlPanel.setVisibility(View.VISIBLE);
        if (topBar != null) topBar.setVisibility(View.VISIBLE);
        updatePageIndicator();
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 10000);
    }

    /**
     * 컨트롤 패널과 상단바를 표시한 뒤 5초 후 자동으로 숨기고,
     * 화면을 누르면 컨트롤 패널을 토글합니다.
     */
    private void setupAutoHide() {
        // The panel starts visible and hides after 5 seconds the first time; later shows use the
        // 10-second timer in showControlPanelAndDelayHide.
        Logger.d(LOG_TAG1, LOG_TAG2, "setupAutoHide()");
        View controlPanel = findViewById(R.id.controlPanel);
        hideHandler = new Handler(Looper.getMainLooper());
        hideRunnable = () -> {
            if (!isFinishing() && !isDestroyed()) {
                controlPanel.setVisibility(View.GONE);
                if (topBar != null) topBar.setVisibility(View.GONE);
            }
        };
        controlPanel.setVisibility(View.VISIBLE);
        if (topBar != null) topBar.setVisibility(View.VISIBLE);
        updatePageIndicator();
        hideHandler.postDelayed(hideRunnable, 5000);
        // Taps outside the image toggle the panel; the PhotoView gets its own listener in
        // attachPhotoViewClick.
        findViewById(R.id.root_view).setOnClickListener(v -> toggleControlPanel());
    }

    // ================================================================
    // ContentUri 모드 버튼 상태 관리
    // ================================================================

    /**
     * content:// 모드(isContentUri = true)에서는 삭제 버튼을 비활성화하고,
     * 저장 버튼은 항상 활성화 상태로 둡니다.
     */
    private void updateButtonStatesForContentUri() {
        // Delete is dimmed to 0.3 alpha and disabled only in content mode; Save stays enabled in
        // both modes.
        if (isContentUri) {
            btnDelete.setEnabled(false);
            btnDelete.setAlpha(0.3f);
            btnSaveAs.setEnabled(true);
            btnSaveAs.setAlpha(1.0f);
        } else {
            btnDelete.setEnabled(true);
            btnDelete.setAlpha(1.0f);
            btnSaveAs.setEnabled(true);
            btnSaveAs.setAlpha(1.0f);
        }
    }

    // ================================================================
    // 유틸
    // ================================================================

    /**
     * "현재 / 전체" 페이지 표시를 갱신합니다. 이미지가 1장 이하면 숨깁니다.
     */
    private void updatePageIndicator() {
        // Called from page changes and panel shows, which may happen before the view is bound; the
        // null check covers that case.
        if (tvPageIndicator == null) return;
        int total = imageUris.size();
        // With zero or one image the indicator is hidden; otherwise the zero-based pager index is
        // shown one-based, so item 0 of 5 passes 1 and 5 to the format string.
        if (total <= 1) {
            tvPageIndicator.setVisibility(View.GONE);
        } else {
            int current = viewPager.getCurrentItem() + 1;
            tvPageIndicator.setText(
                    getString(R.string.text_page_indicator_fmt, current, total));
            tvPageIndicator.setVisibility(View.VISIBLE);
        }
    }

    private int dpToPx(int dp) {
        // 7 dp at density 2.75 is 19.25 px, which rounds to 19.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Drawable에서 Bitmap 복사본을 만듭니다.
     * BitmapDrawable이면 내부 Bitmap을 복사하고, 그 외에는 Canvas에 그려서 만듭니다.
     * 너무 큰 이미지나 실패 시 {@code null}을 반환합니다.
     */
    private Bitmap extractBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            // A recycled bitmap cannot be copied, so it is treated as no image.
            if (bmp == null || bmp.isRecycled()) return null;
            try {
                Bitmap.Config config = bmp.getConfig();
                // getConfig can return null for some bitmaps; ARGB_8888 is then used for the copy.
                if (config == null) config = Bitmap.Config.ARGB_8888;
                // The copy is immutable (false), which is enough because it is only drawn or
                // passed on, never changed.
                return bmp.copy(config, false);
            } catch (OutOfMemoryError | Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, "extractBitmapFromDrawable() copy failed: "
                        + e.getMessage());
                return null;
            }
        }
        try {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Drawables with no intrinsic size report -1, which leaves nothing to render.
            if (w <= 0 || h <= 0) return null;
            // Caps the render at 50 million pixels, about 200 MB at 4 bytes each. The long cast
            // keeps 50000 × 50000 = 2.5 billion from overflowing int.
            if ((long) w * h > 50_000_000L) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set to the intrinsic size so the drawable fills the whole new bitmap when
            // drawn.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError | Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "extractBitmapFromDrawable() failed: "
                    + e.getMessage());
            return null;
        }
    }

} // End of the class
