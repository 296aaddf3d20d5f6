/*
 * Shows a PDF passed as the intent's data Uri by loading a bundled PDF.js viewer page into a
 * WebView and feeding it the document through intercepted requests. The viewer page and the PDF
 * share one virtual https host. Asset paths are served by a WebViewAssetLoader, and the fixed
 * /local/pdf path is answered with a stream opened from pdfUri, so the WebView never reads files
 * itself. After each page load, a script probe checks whether the viewer is ready; if so, event
 * hooks report the current and total pages back through a JavaScript interface into the page
 * label. Buttons page through the document, or just scroll while the viewer is not ready; back
 * handling, banner ads and WebView teardown follow the activity lifecycle.
 */
package com.tordaro.SmartFileManager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.webkit.WebViewAssetLoader;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Holds one document at a time: onNewIntent replaces pdfUri and reloads the same viewer in place,
 * so a second viewer is not needed.
 */
public class PdfReaderActivity extends AppCompatActivity {

    private static final String LOG_TAG1 = "PdfReaderActivity";
    private static final String LOG_TAG2 = "FM";

    private AdmobBannerManager bannerAdManager;
    private FrameLayout adContainerView;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    private TextView tvCurrentPage;
    private TextView textPath;
    private ProgressBar progressBar;
    private HorizontalScrollView horizontalScrollView01;

    /**
     * Comes from the optional "FILE_PATH" extra and is used only to build labels, never to read
     * the file.
     */
    private String pdfFilePath; // 라벨 표시용 경로 (있을 때만)
    /**
     * The one source the request interceptor streams from and the Uri that sharing sends; null
     * means there is nothing to show.
     */
    private Uri pdfUri;         // ★ WebView가 여는 주소

    private WebView pdfWebView;

    // ★ 페이지 표시/이동용 상태
    private int totalPages = 0;
    /**
     * totalPages of 0 means the page count is still unknown, and the label then falls back to the
     * file name; both fields are written by JsBridge and by onPageInfo.
     */
    private int currentPage = 1;
    /**
     * Set only in onViewerReady after each finished page load; the four navigation methods use it
     * to choose between the viewer's page API and plain window scrolling.
     */
    private boolean viewerReady = false;

    // ★ AssetLoader (앱 내부 자산 임베드용)
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built in setupWebView and consulted by the interceptor for every request except the PDF
     * endpoint.
     */
    private WebViewAssetLoader assetLoader;
    private static final String HOST = "appassets.androidplatform.net";
    /**
     * No server exists at this address: the interceptor matches the scheme, HOST and the literal
     * path "/local/pdf" exactly, so changing the path here also requires changing that literal.
     */
    private static final String PDF_ENDPOINT = "https://" + HOST + "/local/pdf";
    /**
     * Resolved by the "/assets/" path handler to assets/pdfjs/web/viewer.html inside the app
     * package.
     */
    private static final String VIEWER_URL =
            "https://" + HOST + "/assets/pdfjs/web/viewer.html";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d( LOG_TAG1,LOG_TAG2, "onCreate()");

        super.onCreate(savedInstanceState);
        // If the layout cannot be set, the activity finishes before any findViewById call, which
        // would otherwise return null views.
        if (!ViewerActivityHelper.safeSetContentView(this, R.layout.activity_pdf_reader)) {
            finish();
            return;
        }
        ViewerActivityHelper.setupEdgeToEdge(this);
        ViewerActivityHelper.setupActionBar(this, R.string.text_title_pdf_viewer);

        // Views
        pdfWebView = findViewById(R.id.pdfView);
        tvCurrentPage = findViewById(R.id.tvCurrentPage);
        textPath = findViewById(R.id.textPath);
        progressBar = findViewById(R.id.progressBar);
        horizontalScrollView01 = findViewById(R.id.horizontalScrollView01);

        // Must run before any loadUrl so that the interceptor and the bridge are in place when the
        // viewer requests its own files and the PDF.
        setupWebView();

        // Intent data
        Intent intent = getIntent();

        // ★ 열 PDF의 Uri는 intent data
        pdfUri = intent.getData();

        // 라벨/경로 표시용 path (있을 때만)
        pdfFilePath = intent.getStringExtra("FILE_PATH");

        if (pdfUri != null) {
            Logger.d( LOG_TAG1,LOG_TAG2, "onCreate() - pdfUri: " + pdfUri);

            // 표시용 이름
            String displayName = getDisplayNameFromUri(pdfUri);
            // Name fallback order: the provider's display name, then the file name from FILE_PATH,
            // then the raw Uri string. For example, a content Uri whose provider gives no name but
            // that comes with FILE_PATH "/sdcard/a/b.pdf" shows "b.pdf".
            if (displayName == null && pdfFilePath != null) {
                displayName = new File(pdfFilePath).getName();
            }
            if (displayName == null) displayName = String.valueOf(pdfUri); // 최후 보정

            // The delayed scroll is posted on mainHandler, so onDestroy's
            // removeCallbacksAndMessages cancels it if the activity closes within those 1200 ms.
            textPath.setText(displayName);

            // 1200ms 뒤 경로 표시줄을 오른쪽 끝으로 스크롤
            mainHandler.postDelayed(this::deferredScroll, 1200);
            loadPdfInWebView();

        } else {
            // 없으면 에러
            progressBar.setVisibility(View.GONE);
            // With no data Uri, nothing is loaded and viewerReady stays false; the buttons below
            // are still wired, and the paging buttons only run scroll scripts on an empty WebView.
            Toast.makeText(this, R.string.text_pdf_path_missing, Toast.LENGTH_SHORT).show();
        }

        setupNavigationButtons();
        setupBackPressedHandler();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.text_title_pdf_viewer);
        }

        // UMP 동의 상태 로그
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());

        // Consent state is only logged; nothing in this activity branches on it.
        Logger.d( LOG_TAG1,LOG_TAG2, "UMP:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(this.getApplicationContext()));
        Logger.d( LOG_TAG1,LOG_TAG2, "UMP:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d( LOG_TAG1,LOG_TAG2, "UMP:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

        FirebaseAnalyticsManager.getInstance(this)
                .logScreenView("FILE_PdfReaderActivity", "FILE_PdfReaderActivity");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button goes through the back dispatcher, so it follows the same path as
        // system back: WebView history first, then MainActivity or finish.
        if (item.getItemId() == android.R.id.home) {
            // deprecated 된 onBackPressed() 대체
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // JavaScript is needed for PDF.js. File access is off because the document reaches the
        // page only through intercepted https requests. Wide viewport and overview mode combined
        // with built-in zoom let the user pinch the rendered pages.
        WebSettings s = pdfWebView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(false); // assets OK, file: 정책 위반
        s.setAllowContentAccess(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setSupportZoom(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // ★ PDF.js → Android 페이지 정보 브리지
        pdfWebView.addJavascriptInterface(new JsBridge(), "AndroidBridge");

        // ★ assets를 내부 도메인에 매핑
        assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(this))
                .build();

        // Besides the progress and error handling, this client is where the virtual host comes to
        // life: without shouldInterceptRequest, neither the viewer page nor the PDF would load.
        pdfWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d(LOG_TAG1, LOG_TAG2, "WebView finished: " + url);
                // Runs for every finished load, including about:blank, so the spinner is also
                // hidden after errors and in onNewIntent.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);

                // Re-run after every load, so each fresh viewer page is probed and hooked again;
                // after about:blank the probe returns false and viewerReady resets.
                hookViewerEvents();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                Logger.d(LOG_TAG1, LOG_TAG2, "WebView started: " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.e(LOG_TAG1, LOG_TAG2, "WebView error: " + description);

                // The description is formatted into the toast, and the page is then replaced with
                // about:blank so that the WebView's own error page is not shown.
                String message = getString(R.string.text_pdf_load_failed_fmt, description);
                Toast.makeText(PdfReaderActivity.this, message, Toast.LENGTH_SHORT).show();

            // 빈 화면 로드(크롬 에러 페이지 방지)
                if (pdfWebView != null) pdfWebView.loadUrl("about:blank");
                if (progressBar != null) progressBar.setVisibility(View.GONE);


                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // ★ 내부 가상 호스트 요청은 직접 가로채서 content:// 스트림 제공
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this on a background thread. Requests that are not for the PDF
                // endpoint go to assetLoader, which serves "/assets/" and "/res/" paths and
                // returns null for anything else, so the WebView loads those normally.
                Uri u = request.getUrl();

                // 1) PDF 스트림 주입
                if ("https".equals(u.getScheme())
                        && HOST.equals(u.getHost())
                        && "/local/pdf".equals(u.getPath())) {

                    // Returning null here lets the request fall through to normal loading, which
                    // fails because the host is not a real server.
                    if (pdfUri == null) {
                        Logger.e( LOG_TAG1,LOG_TAG2,"pdfUri is null in shouldInterceptRequest");
                        return null; // 기본 네트워크 경로(에러)로 보냄
                    }
                    try {
                        // ★ pdfUri를 그대로 사용 (FileProvider Uri든 content Uri든 OK)
                        InputStream is = getContentResolver().openInputStream(pdfUri);
                        // pdfUri is read when the request arrives, not when the URL is built, so
                        // after onNewIntent the same endpoint streams the new document. The
                        // charset is null because the body is binary.
                        return new WebResourceResponse("application/pdf", null, is);
                    } catch (Exception e) {
                        Logger.e( LOG_TAG1,LOG_TAG2,"openInputStream failed", e);
                        // ★ 실패 시 짧은 텍스트 응답(빈 문서/타임아웃 방지)
                        String err = getString(R.string.text_pdf_open_failed_fmt, e.getMessage());
                        // A short text body lets the request complete at once instead of hanging;
                        // the viewer then receives this message instead of PDF bytes.
                        return new WebResourceResponse(
                                "text/plain",
                                "UTF-8",
                                new ByteArrayInputStream(err.getBytes(StandardCharsets.UTF_8))
                        );
                    }
                }

                // 2) 그 외 경로(/assets/...)
                return assetLoader.shouldInterceptRequest(u);
            }

        });
    }

    private void loadPdfInWebView() {
        try {
            if (pdfUri == null) {
                progressBar.setVisibility(View.GONE);
                if (pdfWebView != null) pdfWebView.loadUrl("about:blank");
                Toast.makeText(this, R.string.text_pdf_path_missing, Toast.LENGTH_SHORT).show();
                return;
            }

            // Uri.encode escapes ':' and '/', giving
            // "?file=https%3A%2F%2Fappassets.androidplatform.net%2Flocal%2Fpdf", so the whole
            // endpoint stays one query value. The viewer then fetches that URL from the same host,
            // and the request is answered by the interceptor.
            String viewerUrl = VIEWER_URL + "?file=" + Uri.encode(PDF_ENDPOINT);
            Logger.d( LOG_TAG1,LOG_TAG2,"Loading viewer: " + viewerUrl);

            pdfWebView.loadUrl(viewerUrl);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            Logger.e( LOG_TAG1,LOG_TAG2,"Error loading PDF: " + e.getMessage());
            Toast.makeText(this, R.string.text_pdf_cannot_open, Toast.LENGTH_SHORT).show();
        }
    }

    // content:// 또는 file:// Uri에서 표시용 파일 이름 추출 (실패 시 null)
    private String getDisplayNameFromUri(Uri uri) {
        // Any exception, an empty cursor, or a scheme other than content or file gives null, and
        // callers then fall back to other names. The cursor is closed by try-with-resources.
        try {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                try (Cursor cursor = getContentResolver().query(
                        uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                    }
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return new File(uri.getPath()).getName();
            }
        } catch (Exception ignore) {}
        return null;
    }

    // 가능한 한 최소 페이지로 이동
    private void goToFirstPage(View view) {
        if (viewerReady) {
            // Assigning PDFViewerApplication.page makes the viewer scroll to that page; the guard
            // skips the call if the application object has gone away.
            pdfWebView.evaluateJavascript(
                    "if(window.PDFViewerApplication){PDFViewerApplication.page=1;}", null);
        } else {
            // JS API 대기 전에도 체감 반응 주기
            pdfWebView.evaluateJavascript("window.scrollTo(0,0);", null);
        }
    }

    // 이전 페이지
    private void goToPreviousPage(View view) {
        if (viewerReady) {
            // Clamped at 1: on page 1, Math.max(1, 0) keeps page 1. "page||1" covers an undefined
            // page.
            pdfWebView.evaluateJavascript(
                    "if(window.PDFViewerApplication){var p=Math.max(1,(PDFViewerApplication.page||1)-1);PDFViewerApplication.page=p;}", null);
        } else {
            // 임시: 이전 화면 높이만큼 스크롤
            pdfWebView.evaluateJavascript("window.scrollBy(0,-window.innerHeight);", null);
        }
    }

    // 다음 페이지
    private void goToNextPage(View view) {
        if (viewerReady) {
            // Clamped at the page count: on page 24 of 24, Math.min(24, 25) stays 24. When
            // pagesCount is 0 or undefined, "||1" caps it at 1.
            pdfWebView.evaluateJavascript(
                    "if(window.PDFViewerApplication){var p=Math.min((PDFViewerApplication.pagesCount||1),(PDFViewerApplication.page||1)+1);PDFViewerApplication.page=p;}", null);
        } else {
            // 임시: 다음 화면 높이만큼 스크롤
            pdfWebView.evaluateJavascript("window.scrollBy(0,window.innerHeight);", null);
        }
    }

    // 가능한 한 최대 페이지로 이동
    private void goToLastPage(View view) {
        if (viewerReady) {
            // "||1" avoids assigning 0 or undefined while the page count is not yet known.
            pdfWebView.evaluateJavascript(
                    "if(window.PDFViewerApplication){PDFViewerApplication.page=PDFViewerApplication.pagesCount||1;}", null);
        } else {
            // Before the viewer is ready, this scrolls the window to the bottom of the body
            // instead of paging.
            pdfWebView.evaluateJavascript("window.scrollTo(0,document.body.scrollHeight);", null);
        }
    }

    // 기본 UI 갱신(패턴이 없거나 에러일 때)
    private void updatePageIndicatorFallback() {
        // Prefers the FILE_PATH name, then the provider's display name, and otherwise shows the
        // generic label. Each call may query the content resolver again.
        if (tvCurrentPage == null) return;

        String text = getString(R.string.text_pdf_label);
        if (pdfFilePath != null) {
            text = getString(R.string.text_pdf_label_fmt, new File(pdfFilePath).getName());
        } else if (pdfUri != null) {
            // 필요 시 content Uri도 이름 추출 (간단 버전)
            String display = getDisplayNameFromUri(pdfUri);
            if (display != null) {
                text = getString(R.string.text_pdf_label_fmt, display);
            }
        }
        tvCurrentPage.setText(text);
    }

    // PDF 페이지 정보 가져오기 (WebView 부분)
    private void onPageInfo(String snapshotJson) {
        // 기대값: "8/24"
        String cleaned = snapshotJson != null ? snapshotJson.replace("\"","") : "";
        // evaluateJavascript delivers a JSON-encoded string, so "\"8/24\"" arrives with quotes, is
        // stripped to 8/24, and splits into ["8", "24"]. A null value becomes "" and does not give
        // two parts.
        String[] parts = cleaned.split("/");
        if (parts.length == 2) {
            try {
                // Any other part count keeps the previous values. If the second number fails to
                // parse, currentPage has already been updated and totalPages keeps its old value.
                currentPage = Integer.parseInt(parts[0]);
                totalPages  = Integer.parseInt(parts[1]);
            } catch (Exception ignore) {}
        }
        // Runs even when parsing failed, so a "0/0" reply leads to the fallback label.
        updatePageIndicatorUI();
    }

    // 라벨을 현재/총 페이지로 표시
    private void updatePageIndicatorUI() {
        if (tvCurrentPage == null) return;
        // For example, current 8 and total 24 are passed to the format string as 8 and 24.
        if (totalPages > 0) {
            String txt = getString(R.string.text_page_indicator_fmt, currentPage, totalPages);
            tvCurrentPage.setText(txt);
        } else {
            // 총 페이지를 아직 모를 때는 이전 fallback 텍스트 유지
            updatePageIndicatorFallback();
        }
    }

    // 하단 네비 버튼 핸들러
    private void setupNavigationButtons() {
        Logger.d( LOG_TAG1,LOG_TAG2,"setupNavigationButtons()");
        // These lookups are not null-checked, so the layout must contain all six button ids, or
        // setOnClickListener below throws.
        ImageButton btnFirstPage = findViewById(R.id.btnFirstPage);
        ImageButton btnPreviousPage = findViewById(R.id.btnPreviousPage);
        ImageButton btnNextPage = findViewById(R.id.btnNextPage);
        ImageButton btnLastPage = findViewById(R.id.btnLastPage);

        ImageButton btnShare = findViewById(R.id.btnShare);

        ImageButton btnClose = findViewById(R.id.btnClose);

        btnFirstPage.setOnClickListener(this::goToFirstPage);
        btnPreviousPage.setOnClickListener(this::goToPreviousPage);
        btnNextPage.setOnClickListener(this::goToNextPage);
        btnLastPage.setOnClickListener(this::goToLastPage);
        btnShare.setOnClickListener(this::onSharePdfClick);
        btnClose.setOnClickListener(this::closeActivity);


    }

    // 닫기
    private void closeActivity(View btnClose) {
        finish(); // Close the activity and return to the previous one
    }

    // 공유 로직
    private void onSharePdfClick(View btnShare) {
        sharePdfFile();
    }

    private void sharePdfFile() {
        // 공유는 pdfUri 기준으로
        if (pdfUri == null) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Uri shareUri = pdfUri;
            // file:// 스키마면 FileProvider로 변환
            if ("file".equals(pdfUri.getScheme())) {
                // A file Uri cannot be handed to another app, so it is converted to a content Uri.
                // The authority must match the FileProvider declared in the manifest, and a path
                // outside its configured roots throws and ends in the toast below. Content Uris
                // are shared as they are.
                shareUri = FileProvider.getUriForFile(
                        this,
                        "com.tordaro.SmartFileManager.fileprovider",
                        new File(pdfUri.getPath())
                );
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            // Grants the receiving app read access to the content Uri for the shared intent.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.text_send)));
        } catch (Exception e) {
            Logger.e(LOG_TAG1,LOG_TAG2,e);
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupBackPressedHandler() {
        // Enabled from the start, so every back press comes here instead of the default finish.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // 1) WebView 내부에 이전 페이지가 있으면 먼저 WebView를 뒤로
                if (pdfWebView != null && pdfWebView.canGoBack()) {
                    // Back first walks the WebView's own history, so the activity only reacts once
                    // that history is used up.
                    pdfWebView.goBack();
                    return;
                }
                // 2) 여기까지 오면 액티비티 기본 동작
                if (isTaskRoot()) {
                    // 태스크의 마지막 화면이면 MainActivity(메인)로 보냄
                    Intent i = new Intent(PdfReaderActivity.this, MainActivity.class);
                    // Root of its task, for example when opened from another app as a new task:
                    // MainActivity is started instead of just closing, so back does not leave that
                    // task without a main screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /** JS → Android 브리지 */
    public class JsBridge {
        /**
         * Called from the sync function that onViewerReady's script installs. JavaScript interface
         * methods run on a WebView background thread, so the UI update is posted to the main
         * thread.
         */
        @JavascriptInterface
        public void onPageChange(int current, int total) {
            // ★ 백그라운드 스레드에서 호출되므로 UI는 메인 스레드로
            currentPage = current;
            totalPages = total;
            runOnUiThread(() -> {
                // The posted runnable can run after the activity has begun closing, so it returns
                // without touching the views.
                if (isFinishing() || isDestroyed()) return;  // ★ 안전장치
                updatePageIndicatorUI();
            });
        }
    }

    private void hookViewerEvents() {
        // TIP: 애플리케이션준비 여부 먼저 확인
        String probe =
                "(function(){" +
                        "return !!(window.PDFViewerApplication && PDFViewerApplication.pdfViewer);" +
                        "})()";

        // The probe's boolean result comes back serialized as the text "true" or "false".
        pdfWebView.evaluateJavascript(probe, this::onViewerReady);
    }

    private void onViewerReady(String s) {
        // Any other reply, including null, counts as not ready; the hooks are then not installed
        // for this page load.
        viewerReady = "true".equals(s);
        if (!viewerReady) {
            // 준비 전이면 fallback 라벨만 표시
            updatePageIndicatorFallback();
            return;
        }

        // ── 뷰어 준비되면 훅 설치/초기 동기화 ──
        // 이벤트 한 번만 바인딩하고, pagesinit/pagechanging에서 AndroidBridge로 알려줌
        String js =
                "(function(){\n"
                        + "  if(!window.PDFViewerApplication) return 'noapp';\n"
                        + "  if(window.__ANDROID_HOOKED__) return 'hooked';\n"
                        + "  window.__ANDROID_HOOKED__ = true;\n"
                        + "  var app = window.PDFViewerApplication;\n"
                        + "  var eb = app.eventBus;\n"
                        + "  function sync(){\n"
                        + "    try{\n"
                        + "      var cur = app.page || 1;\n"
                        + "      var total = app.pagesCount || 0;\n"
                        + "      if(window.AndroidBridge && AndroidBridge.onPageChange){\n"
                        + "        AndroidBridge.onPageChange(cur, total);\n"
                        + "      }\n"
                        + "    }catch(e){}\n"
                        + "  }\n"
                        + "  if(eb){\n"
                        + "    eb.on('pagesinit', sync);\n"
                        + "    eb.on('pagechanging', function(e){ sync(); });\n"
                        + "  }\n"
                        + "  // 초기 1회 동기화\n"
                        + "  setTimeout(sync, 50);\n"
                        + "  return 'ok';\n"
                        + "})();";

        // The script returns 'noapp', 'hooked' or 'ok'. The __ANDROID_HOOKED__ flag lives on the
        // page's window, so it prevents duplicate listeners within one load but resets when the
        // viewer reloads. pagesinit and pagechanging events, plus one sync after 50 ms, push
        // app.page and pagesCount through AndroidBridge.
        pdfWebView.evaluateJavascript(js, this::onHookResult);
    }

    // WebView 종료 정리
    @Override
    public void onDestroy() {
        Logger.d( LOG_TAG1,LOG_TAG2,"onDestroy()");

        // 남아 있는 핸들러 작업/콜백 깔끔히 제거
        mainHandler.removeCallbacksAndMessages(null);
        // WebView 리소스 정리
        if (pdfWebView != null) {
            try {
                // 1) 메모리/콜백 먼저 끊기
                pdfWebView.loadUrl("about:blank");
                pdfWebView.stopLoading();
                pdfWebView.clearHistory();

                // 2) 부모에서 제거
                ViewGroup parent = (ViewGroup) pdfWebView.getParent();
                if (parent != null) parent.removeView(pdfWebView);

                // 3) 내부 뷰 제거 + 파괴
                pdfWebView.removeAllViews();
                pdfWebView.destroy();

                // 4) 참조 끊기 (GC 유도)
                pdfWebView = null;

            } catch (Exception e) {
                Logger.e( LOG_TAG1,LOG_TAG2,"WebView cleanup error: " + e.getMessage());
            }
        }
        // The banner is released after super.onDestroy; onPause has already paused it.
        super.onDestroy();

        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }

    }

    @Override
    public void onStart() {
        Logger.d( LOG_TAG1,LOG_TAG2,"onStart()");
        super.onStart();

        // 광고 컨테이너를 찾아 레이아웃 준비 후 배너 로드
        adContainerView = findViewById(R.id.ad_view_container);
        if (adContainerView != null) {
            // Posting to the container delays the load until after layout. This runs on every
            // start, but showBannerAd creates the manager only once.
            adContainerView.post(this::showBannerAd);  // 안전: 레이아웃 준비 후 로드

        }
    }

    @Override
    public void onStop() {
        Logger.d( LOG_TAG1,LOG_TAG2,"onStop()");
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d( LOG_TAG1,LOG_TAG2,"onNewIntent()");
        // The same instance is reused for the new document. setIntent makes getIntent return the
        // new intent, and about:blank stops the current viewer, whose finished load resets
        // viewerReady through the probe.
        setIntent(intent);

        // 중복 렌더 방지를 위해 기존 로드 취소용 공백
        if (pdfWebView != null) pdfWebView.loadUrl("about:blank");

        pdfUri = intent.getData();
        pdfFilePath = intent.getStringExtra("FILE_PATH");

        // With no data Uri, the page stays blank and the label keeps the previous name;
        // currentPage and totalPages also keep their old values until the next sync.
        if (pdfUri != null) {
            String displayName = getDisplayNameFromUri(pdfUri);
            if (displayName == null && pdfFilePath != null) {
                displayName = new File(pdfFilePath).getName();
            }
            if (displayName == null) displayName = String.valueOf(pdfUri);

            textPath.setText(displayName);
            // Reloads the same viewer URL; the interceptor reads the new pdfUri when the viewer
            // requests the endpoint.
            loadPdfInWebView();
        }
    }

    @Override
    public void onPause() {
        Logger.d( LOG_TAG1,LOG_TAG2,"onPause()");

        super.onPause();
        // The WebView and the banner are paused only while the activity is in the background, and
        // onResume resumes them.
        if (pdfWebView != null) pdfWebView.onPause();
        if (bannerAdManager != null) bannerAdManager.pause();
    }

    @Override
    public void onResume() {
        Logger.d( LOG_TAG1,LOG_TAG2,"onResume()");
        super.onResume();

        if (pdfWebView != null) pdfWebView.onResume();
        if (bannerAdManager != null) bannerAdManager.resume();


    }

    private void showBannerAd(){
        // The post from onStart can run after the activity has begun finishing, so the load is
        // skipped then.
        if (isFinishing() || isDestroyed()) return;   // ★ 종료 중이면 로드하지 않음

        // Created lazily on the first start and reused on later starts; onDestroy releases it.
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(
                    this,
                    adContainerView,
                    "ca-app-pub-0000000000000000/0000000000"
            );
        }
        bannerAdManager.showBannerIfAllowed();
    }


    // PDF.js 훅 설치 결과도 한 줄 로그
    private void onHookResult(String res) {
        Logger.d(LOG_TAG1, LOG_TAG2, "hook result: " + res);
        // Pulls the state once whatever the hook result is, which covers pages that were already
        // initialised before the listeners were attached.
        requestCurrentPageAndTotal();
    }

    // 준비 없이도 현재/총 페이지를 끌어오는 유틸
    private void requestCurrentPageAndTotal() {
        if (pdfWebView == null || isFinishing() || isDestroyed()) return; // ★

        String js =
                "(function(){" +
                        "if(!(window.PDFViewerApplication)) return '0/0';" +
                        "var cur = PDFViewerApplication.page || 1;" +
                        "var total = PDFViewerApplication.pagesCount || 0;" +
                        "return cur + '/' + total;" +
                        "})()";
        // The reply, such as "\"3/10\"" or "\"0/0\"" when no viewer exists, is parsed by
        // onPageInfo.
        pdfWebView.evaluateJavascript(js, this::onPageInfo);
    }

    private void scrollToRightEdge() {
        // fullScroll with FOCUS_RIGHT brings the end of a long name into view, where the file name
        // sits.
        if (horizontalScrollView01 != null) {
            // 오른쪽 끝으로
            horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);
        }
    }

    private void deferredScroll() {
        if (isFinishing() || isDestroyed()) return; // ★
        if (horizontalScrollView01 == null) return;

        // Posting to the scroll view runs the scroll after its pending layout, so the content
        // width is known when it scrolls.
        horizontalScrollView01.post(this::scrollToRightEdge);
    }

}
