/*
 * Displays a PDF passed in the launching Intent's data URI inside a WebView that runs the bundled
 * pdf.js viewer, with page navigation, sharing and a banner ad around it. The viewer page and the
 * PDF are both requested from one virtual https host: shouldInterceptRequest answers the fixed PDF
 * path by streaming pdfUri through the ContentResolver, and hands every other path to
 * WebViewAssetLoader. When a page finishes loading, hookViewerEvents checks for the pdf.js
 * application object and injects a script that reports page changes through the AndroidBridge
 * interface, which stores currentPage and totalPages and refreshes the page label on the UI
 * thread. The navigation buttons send pdf.js page commands when viewerReady is true, and plain
 * window scrolling otherwise. setupWebView must run before loadPdfInWebView so the client and
 * asset loader are in place when the viewer's requests arrive.
 */
package com.tordaro.SmartFileManager.activities;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.WebViewAssetLoader;

import com.tordaro.SmartFileManager.MainActivity;
import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.FontFitTextView;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * pdf.js 뷰어(assets/pdfjs/web/viewer.html)를 WebViewAssetLoader로 띄워 PDF를 표시
 */
public class PdfReaderActivity extends AppCompatActivity {

    /**
     * The virtual origin shared by the viewer and the PDF endpoint, so pdf.js fetches the PDF from
     * its own origin. It matches WebViewAssetLoader's default domain, which the builder below
     * keeps because no domain is set.
     */
    private static final String HOST = "appassets.androidplatform.net";
    /**
     * Resolved by the "/assets/" path handler to assets/pdfjs/web/viewer.html in the APK.
     */
    private static final String VIEWER_URL =
            "https://" + HOST + "/assets/pdfjs/web/viewer.html";
    /**
     * No file exists at this URL; shouldInterceptRequest matches its path "/local/pdf" literally,
     * so both places must change together.
     */
    private static final String PDF_ENDPOINT =
            "https://" + HOST + "/local/pdf";

    private WebView pdfWebView;
    private WebViewAssetLoader assetLoader;

    /**
     * Created lazily in onStart, so it stays null until then; the pause, resume and destroy paths
     * all check for null.
     */
    private AdmobBannerManager bannerAdManager;
    private FrameLayout adContainerView;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * The Intent's data URI; the request interceptor reads it to serve the PDF bytes, so it must
     * be set before the viewer is loaded.
     */
    private Uri pdfUri;
    /**
     * Optional "FILE_PATH" extra, used only to build display names, never to read the file.
     */
    private String pdfFilePath;
    private TextView textPath;
    private HorizontalScrollView horizontalScrollView01;
    private ProgressBar progressBar;

    private TextView tvCurrentPage;
    /**
     * Chooses between pdf.js page commands and the scroll fallback in the navigation buttons; set
     * only by hookViewerEvents.
     */
    private boolean viewerReady = false;
    /**
     * Zero means the page count is unknown, and updatePageIndicatorUI then shows the file-name
     * label instead of a page number.
     */
    private int totalPages = 0;
    private int currentPage = 1;
    private final static String LOG_TAG1 = "PdfReaderActivity";
    private final static String LOG_TAG2 = "FM";

    /**
     * Content URI -> 표시 이름(DISPLAY_NAME) 추출
     */
    private String getDisplayNameFromUri(Uri uri) {
        try {
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                String[] projection = {OpenableColumns.DISPLAY_NAME};
                // try-with-resources closes the cursor on every path; the null check covers
                // providers that return no cursor.
                try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                        return cursor.getString(idx);
                    }
                }
            } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                return new File(uri.getPath()).getName();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Runs in two asynchronous stages. First it probes for PDFViewerApplication and its pdfViewer;
     * evaluateJavascript returns the JSON form of the result, so a boolean true arrives as the
     * string "true". If that probe fails, the label falls back to the file name and the buttons
     * keep scrolling.
     */
    private void hookViewerEvents() {
        pdfWebView.evaluateJavascript(
                "(function(){return !!(window.PDFViewerApplication && PDFViewerApplication.pdfViewer);})()",
                ready -> {
                    viewerReady = "true".equals(ready);
                    if (!viewerReady) {
                        updatePageIndicatorFallback();
                        return;
                    }
                    // 페이지 이벤트 후킹
                    String js =
                            "(function(){\n" +
                                    "  if(!window.PDFViewerApplication) return 'noapp';\n" +
                                    "  if(window.__ANDROID_HOOKED__) return 'hooked';\n" +
                                    "  window.__ANDROID_HOOKED__ = true;\n" +
                                    "  var app = window.PDFViewerApplication;\n" +
                                    "  var eb = app.eventBus;\n" +
                                    "  function sync(){\n" +
                                    "    try{\n" +
                                    "      var cur = app.page || 1;\n" +
                                    "      var total = app.pagesCount || 0;\n" +
                                    "      if(window.AndroidBridge && AndroidBridge.onPageChange){\n" +
                                    "        AndroidBridge.onPageChange(cur, total);\n" +
                                    "      }\n" +
                                    "    }catch(e){}\n" +
                                    "  }\n" +
                                    "  if(eb){\n" +
                                    "    eb.on('pagesinit', sync);\n" +
                                    "    eb.on('pagechanging', function(e){ sync(); });\n" +
                                    "  }\n" +
                                    "  // 초기 1회 동기화\n" +
                                    "  setTimeout(sync, 50);\n" +
                                    "  return 'ok';\n" +
                                    "})();";
                    // The injected script sets window.__ANDROID_HOOKED__ so that a second
                    // onPageFinished does not register duplicate listeners; it then reports
                    // 'hooked', or 'noapp' if the viewer is gone, and 'ok' after first hooking. It
                    // listens for pagesinit and pagechanging and also syncs once after 50 ms. The
                    // direct query afterwards covers pages that were already set up before the
                    // listeners existed.
                    pdfWebView.evaluateJavascript(js, res -> {
                        Logger.d(LOG_TAG1, LOG_TAG2, "hook result: " + res);

                        // 보조: Javascript에서 즉시 값 가져오기
                        requestCurrentPageAndTotal();
                    });
                });
    }

    /**
     * Passes the PDF endpoint to the viewer through its file= parameter. Uri.encode escapes ':'
     * and '/', so the endpoint travels as one value, e.g.
     * "https%3A%2F%2Fappassets.androidplatform.net%2Flocal%2Fpdf". pdf.js then fetches that URL,
     * and shouldInterceptRequest supplies the bytes.
     */
    private void loadPdfInWebView() {
        try {
            // onCreate calls this only when pdfUri is set, but the guard keeps the method usable
            // on its own, since the interceptor cannot serve a null URI.
            if (pdfUri == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, R.string.text_pdf_path_missing, Toast.LENGTH_SHORT).show();
                return;
            }
            // file=에는 우리가 서비스하는 PDF 엔드포인트를 URL-encode하여 전달
            String viewerUrl = VIEWER_URL + "?file=" + Uri.encode(PDF_ENDPOINT);
            Logger.d(LOG_TAG1, LOG_TAG2, "Loading viewer: " + viewerUrl);
            pdfWebView.loadUrl(viewerUrl);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            Logger.e(LOG_TAG1, LOG_TAG2, "Error loading PDF: " + e.getMessage());
            Toast.makeText(this, R.string.text_pdf_cannot_open, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the page state once, outside the event hook. The script returns "cur/total", which
     * arrives JSON-quoted, e.g. "\"3/12\"". After the quotes are stripped and the string is split
     * on '/', currentPage becomes 3 and totalPages 12. A missing viewer returns "0/0", so
     * totalPages becomes 0 and the file-name label shows.
     */
    private void requestCurrentPageAndTotal() {
        String js =
                "(function(){" +
                        "if(!(window.PDFViewerApplication)) return '0/0';" +
                        "var cur = PDFViewerApplication.page || 1;" +
                        "var total = PDFViewerApplication.pagesCount || 0;" +
                        "return cur + '/' + total;" +
                        "})()";
        pdfWebView.evaluateJavascript(js, s -> {
            // A null result becomes "", which splits into one part, so no field changes but the
            // label is still redrawn. A non-numeric part throws during parsing, is ignored, and
            // leaves the earlier values in place.
            String trimmed = s == null ? "" : s.replace("\"", "");
            String[] parts = trimmed.split("/");
            if (parts.length == 2) {
                try {
                    currentPage = Integer.parseInt(parts[0]);
                    totalPages = Integer.parseInt(parts[1]);
                } catch (Exception ignored) {
                }
            }
            updatePageIndicatorUI();
        });
    }

    /**
     * Back first steps through the WebView's own history. Without history, a root task opens
     * MainActivity, and otherwise the activity finishes. The callback is registered against this
     * activity's lifecycle, so it is removed when the activity is destroyed.
     */
    private void setupBackPressedHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // WebView에서 내부 뷰어 히스토리가 있으면 먼저 되돌리기
                if (pdfWebView != null && pdfWebView.canGoBack()) {
                    pdfWebView.goBack();
                } else {
                    if (isTaskRoot()) {
                        // 지금 Activity가 "태스크의 루트(처음으로 시작한 Activity)"인지 아닌지를 알려주는 메소드
                        // true -> 처음으로 시작한 Activity입니다. 즉, 백그라운드(백 스택)에 대화면이 없습니다.
                        Intent i = new Intent(PdfReaderActivity.this, MainActivity.class);
                        // 백 스택에 이미 MainActivity가 있다면 그 위에 있는 모든 Activity를 제거하고 MainActivity를 다시 표시합니다.
                        // 백 스택에 MainActivity가 없다면 새로 생성합니다.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else {
                        // 현재 Activity가 태스크의 루트가 아님 -> 백 스택에 이전 화면이 존재합니다.
                        finish();
                    }
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * None of these handlers update the label directly. Setting PDFViewerApplication.page fires
     * pdf.js's pagechanging event, and the hooked script then reports the new page through
     * AndroidBridge.
     */
    private void setupNavigationButtons() {
        Logger.d(LOG_TAG1, LOG_TAG2, "setupNavigationButtons()");

        ImageButton btnFirst = findViewById(R.id.btnFirstPage);
        ImageButton btnPrevious = findViewById(R.id.btnPreviousPage);
        ImageButton btnNext = findViewById(R.id.btnNextPage);
        ImageButton btnLast = findViewById(R.id.btnLastPage);
        ImageButton btnShare = findViewById(R.id.btnShare);
        ImageButton btnClose = findViewById(R.id.btnClose);

        btnFirst.setOnClickListener(v -> {
            if (viewerReady) {
                // Without the viewer, the fallback scrolls to the top of the document instead.
                pdfWebView.evaluateJavascript("if(window.PDFViewerApplication){PDFViewerApplication.page=1;}", null);
            } else {
                pdfWebView.evaluateJavascript("window.scrollTo(0,0);", null);
            }
        });
        btnPrevious.setOnClickListener(v -> {
            if (viewerReady) {
                // Clamped at the first page: on page 1, max(1, 0) keeps it at 1. A missing page
                // value is treated as 1.
                String js = "if(window.PDFViewerApplication){var p=Math.max(1,(PDFViewerApplication.page||1)-1);PDFViewerApplication.page=p;}";
                pdfWebView.evaluateJavascript(js, null);
            } else {
                pdfWebView.evaluateJavascript("window.scrollBy(0,-window.innerHeight);", null);
            }
        });
        btnNext.setOnClickListener(v -> {
            if (viewerReady) {
                // Clamped at the last page: on page 12 of 12, min(12, 13) keeps it at 12. An
                // unknown page count limits the result to 1.
                String js = "if(window.PDFViewerApplication){var p=Math.min((PDFViewerApplication.pagesCount||1),(PDFViewerApplication.page||1)+1);PDFViewerApplication.page=p;}";
                pdfWebView.evaluateJavascript(js, null);
            } else {
                pdfWebView.evaluateJavascript("window.scrollBy(0,window.innerHeight);", null);
            }
        });
        btnLast.setOnClickListener(v -> {
            if (viewerReady) {
                // Jumps to pagesCount, or to page 1 when the count is not yet known.
                String js = "if(window.PDFViewerApplication){PDFViewerApplication.page=PDFViewerApplication.pagesCount||1;}";
                pdfWebView.evaluateJavascript(js, null);
            } else {
                pdfWebView.evaluateJavascript("window.scrollTo(0,document.body.scrollHeight);", null);
            }
        });
        btnShare.setOnClickListener(v -> sharePdfFile());
        btnClose.setOnClickListener(v -> finish());
    }

    /**
     * Must run before any loadUrl, because the interceptor and the JavaScript bridge are installed
     * here. JavaScript is required for pdf.js. File access is off, so the viewer and the PDF can
     * only arrive through the intercepted https URLs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings ws = pdfWebView.getSettings();

        // 자바스크립트 허용
        ws.setJavaScriptEnabled(true);

        // 도메인 스토리지 허용
        ws.setDomStorageEnabled(true);

        // 파일 접근 차단 (보안)
        ws.setAllowFileAccess(false); // file:// 사용 안 함
        ws.setAllowContentAccess(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setSupportZoom(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);

        // 혼합 콘텐츠는 호환 모드로 처리
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The name must match the AndroidBridge global used by the injected script. WebView calls
        // these methods on a background thread rather than the UI thread.
        pdfWebView.addJavascriptInterface(new JsBridge(), "AndroidBridge");

        // "/assets/" maps to the APK assets folder and "/res/" to app resources, both under the
        // default domain that HOST names.
        assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/res/", new WebViewAssetLoader.ResourcesPathHandler(this))
                .build();

        pdfWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires once per completed load. Each load hides the spinner and re-runs the hook,
                // and the __ANDROID_HOOKED__ guard keeps listeners from stacking.
                Logger.d(LOG_TAG1, LOG_TAG2, "WebView finished: " + url);
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // PDF.js 이벤트 후킹 및 초기 페이지 동기화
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
                // Logs the error and shows the WebView's description in a toast built from the
                // text_pdf_load_failed format.
                Logger.e(LOG_TAG1, LOG_TAG2, "WebView error: " + description);
                String err = getString(R.string.text_pdf_load_failed, description);
                Toast.makeText(PdfReaderActivity.this, err, Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Runs on a WebView background thread. The match needs scheme, host and path all
                // equal; getPath excludes the query, so a query string on the endpoint still
                // matches.
                Uri url = request.getUrl();
                // PDF 엔드포인트 serving
                if ("https".equals(url.getScheme())
                        && HOST.equals(url.getHost())
                        && "/local/pdf".equals(url.getPath())) {
                    try {
                        // Opens a new stream for every request, so repeated fetches read the PDF
                        // from its start. The stream is handed to WebView inside the response
                        // rather than closed here.
                        InputStream pdf = getContentResolver().openInputStream(pdfUri); // pdfUri는 Intent로 넘어온 PDF Uri입니다.
                        return new WebResourceResponse("application/pdf", null, pdf);
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "openInputStream failed", e);
                        String msg = getString(R.string.text_pdf_open_failed, e.getMessage());
                        // On failure the endpoint still answers, with a UTF-8 plain-text body
                        // holding the message instead of PDF bytes.
                        InputStream err = new ByteArrayInputStream(msg.getBytes(StandardCharsets.UTF_8));
                        return new WebResourceResponse("text/plain", "UTF-8", err);
                    }
                }
                // 뷰어 자산은 AssetLoader로 서비스됨
                return assetLoader.shouldInterceptRequest(url);
            }
        });
    }

    /**
     * Intent로 넘어온 PDF Uri를 다른 앱으로 공유
     */
    private void sharePdfFile() {
        // Shares the original URI rather than a copy, so the receiving app depends on the read
        // grant added below.
        if (pdfUri == null) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        // 받는 앱에 임시 읽기 권한 부여
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the target app, with text_send as its title.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.text_send)));
    }

    /**
     * Name order here: the FILE_PATH file name first, then the provider display name, then the
     * generic label. onCreate's path text checks these in the opposite order.
     */
    private void updatePageIndicatorFallback() {
        if (tvCurrentPage == null) {
            return;
        }
        String display = getString(R.string.text_pdf_label);
        if (pdfFilePath != null) {
            display = getString(R.string.text_pdf_label_with_filename, new File(pdfFilePath).getName());
        } else if (pdfUri != null) {
            String name = getDisplayNameFromUri(pdfUri);
            if (name != null) {
                display = getString(R.string.text_pdf_label_with_filename, name);
            }
        }
        tvCurrentPage.setText(display);
    }

    /**
     * Shows "page x of y" only once a positive total is known; otherwise it falls back to the name
     * label.
     */
    private void updatePageIndicatorUI() {
        if (tvCurrentPage != null) {
            if (totalPages > 0) {
                String txt = getString(R.string.text_pdf_page_indicator, currentPage, totalPages);
                tvCurrentPage.setText(txt);
            } else {
                updatePageIndicatorFallback();
            }
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void onPageChange(int current, int total) {
            currentPage = current;
            totalPages = total;
            runOnUiThread(PdfReaderActivity.this::updatePageIndicatorUI);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        try {
            EdgeToEdge.enable(this);
            // Pads the root view by the system-bar insets so content is not drawn under the bars
            // once edge-to-edge is on. A failure here is only logged, and the rest of setup
            // continues.
            View view = findViewById(R.id.root_view); // Root View of UI
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "EdgeToEdge - e:" + e);
        }
        // ActionBar 설정
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            actionBar.setDisplayHomeAsUpEnabled(true); // 타이틀 바의 좌측에 뒤로(Back) 버튼 표시
            actionBar.setDisplayShowCustomEnabled(true); // 타이틀 바를 커스텀 레이아웃으로 사용
            actionBar.setDisplayShowTitleEnabled(false); // 제목 비활성화
            // Inflated without a parent because the ActionBar takes ownership of it through
            // setCustomView.
            View customBarView = layoutInflater.inflate(R.layout.actionbar_custom_title_for_activity, null);
            FontFitTextView textViewTitle = customBarView.findViewById(R.id.acionbar_title);
            textViewTitle.setText(R.string.title_pdf_viewer);
            actionBar.setCustomView(customBarView);
        }
        pdfWebView = findViewById(R.id.pdfView);
        tvCurrentPage = findViewById(R.id.tvCurrentPage);
        textPath = findViewById(R.id.textPath);
        progressBar = findViewById(R.id.progressBar);
        horizontalScrollView01 = findViewById(R.id.horizontalScrollView01);

        // Installs the client before pdfUri is read. This is enough, because no request reaches
        // the interceptor until loadPdfInWebView calls loadUrl below.
        setupWebView();

        Intent intent = getIntent();
        pdfUri = intent.getData();
        pdfFilePath = intent.getStringExtra("FILE_PATH");

        if (pdfUri != null) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() - pdfUri: " + pdfUri);
            String displayPathForUser;
            // The path text prefers the provider name, then the FILE_PATH name, then the raw URI
            // string.
            String nameFromUri = getDisplayNameFromUri(pdfUri); // 1) Content URI일 경우, 표시명 질의
            if (nameFromUri != null) {
                displayPathForUser = nameFromUri;
            } else if (pdfFilePath != null) { // 2) 파일 경로가 별도로 넘어오는 정책이면 그 이름 사용
                displayPathForUser = new File(pdfFilePath).getName();
            } else {
                displayPathForUser = String.valueOf(pdfUri);
            }
            textPath.setText(displayPathForUser);

            // 텍스트가 길어도 우측 끝을 기본 노출
            final int delayMilliSecond = 1200;
            // After 1.2 seconds it posts to the scroll view to reveal the right end of a long
            // name.
            new Handler().postDelayed(() -> horizontalScrollView01.post(() ->
                    horizontalScrollView01.fullScroll(HorizontalScrollView.FOCUS_RIGHT)), delayMilliSecond);

            loadPdfInWebView();
        } else {
            // Without a URI nothing loads, so the spinner is hidden here, since onPageStarted will
            // never hide it.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.text_pdf_path_missing, Toast.LENGTH_SHORT).show();
        }

        setupNavigationButtons();
        setupBackPressedHandler();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 타이틀 바의 좌측에 뒤로(Back) 버튼 표시
            getSupportActionBar().setTitle(R.string.title_pdf_viewer);
        }

        // Only the consent state is logged here; ad loading itself starts in onStart.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        Logger.d(LOG_TAG1, LOG_TAG2, "UMP:isGDPR()->" +
                googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "UMP:canRequestAds()->" +
                googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "UMP:isPrivacyOptionsRequired()->" +
                googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    @Override
    protected void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        // Loading about:blank and stopping loading run before destroy. Any exception during
        // teardown is swallowed, so super.onDestroy always runs.
        if (pdfWebView != null) {
            // WebView 리소스 정리
            try {
                pdfWebView.loadUrl("about:blank");
                pdfWebView.stopLoading();
                pdfWebView.clearHistory();
                pdfWebView.removeAllViews();
                pdfWebView.destroy();
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
        // The banner is released after super.onDestroy and only if onStart ever created it.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button copies the back handler's task-root logic but skips the WebView history
        // step.
        if (item.getItemId() == android.R.id.home) {
            if (isTaskRoot()) {
                // 지금 Activity가 "태스크의 루트(처음으로 시작한 Activity)"인지 아닌지를 알려주는 메소드
                // true -> 처음으로 시작한 Activity입니다. 즉, 백그라운드(백 스택)에 대화면이 없습니다.
                Intent i = new Intent(PdfReaderActivity.this, MainActivity.class);
                // 백 스택에 이미 MainActivity가 있다면 그 위에 있는 모든 Activity를 제거하고 MainActivity를 다시 표시합니다.
                // 백 스택에 MainActivity가 없다면 새로 생성합니다.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        super.onPause();
        // WebView 일시 정지
        if (pdfWebView != null) {
            // WebView.onPause pauses extra processing such as animations in this WebView;
            // JavaScript timers keep running because pauseTimers is not called.
            pdfWebView.onPause();
        }
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }

    @Override
    protected void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        // WebView 재개
        if (pdfWebView != null) {
            pdfWebView.onResume();
        }
        // Logs a screen view on each resume, using the same "FILE_"-prefixed name for both
        // arguments.
        FirebaseAnalyticsManager.getInstance(this).logScreenView(
                "FILE_" + LOG_TAG1, "FILE_" + LOG_TAG1);
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    protected void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        // Banner setup runs inside post, so it runs on the UI thread after onStart returns. The
        // manager is built once and reused on later starts, while showBannerIfAllowed runs on each
        // start.
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                        PdfReaderActivity.this,
                        adContainerView,
                        "ca-app-pub-0000000000000000/0000000000"
                );
            }
            bannerAdManager.showBannerIfAllowed();
        });
    }

    @Override
    protected void onStop() {
        // Only logs the call before passing it on to super.onStop.
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }
}
