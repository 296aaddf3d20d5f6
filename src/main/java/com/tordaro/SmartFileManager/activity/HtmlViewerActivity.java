/*
 * Shows an HTML document, whose URI arrives as the launching intent's data, in a WebView, with the
 * URI text, share and close buttons and a banner ad below. onCreate wires the views, sets up the
 * WebView client first and then loads the URI, so the client that reveals the page on finish is
 * already in place. A main-thread handler scrolls the URI text to its end once layout settles. The
 * banner is created lazily in onStart and paused, resumed and destroyed with the activity.
 * onDestroy tears down the WebView and clears any pending handler work.
 */
package com.tordaro.SmartFileManager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

import java.io.File;

public class HtmlViewerActivity extends AppCompatActivity {

    private static final String LOG_TAG1 = "HtmlViewerActivity";
    private static final String LOG_TAG2 = "FM";


    private WebView webView;
    private TextView urlInput;
    private ProgressBar progressBar;
    private HorizontalScrollView horizontalScrollView01;

    /**
     * Same value as the intent data; stays null when the intent carried none, which makes sharing
     * show the not-found toast.
     */
    private Uri fileUri;

    private AdmobBannerManager bannerAdManager;

    private FrameLayout adContainerView;

    // 동의 상태 확인
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Bound to the main looper so the delayed URI scroll touches views on the UI thread; all of
     * its queued work is dropped in onDestroy.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);

        // If the layout cannot be set, the activity finishes before any view lookup, so the later
        // steps never run against missing views.
        if (!ViewerActivityHelper.safeSetContentView(this, R.layout.activity_html_viewer))
        {
            finish();
            return;
        }

        ViewerActivityHelper.setupEdgeToEdge(this);

        // 액션바 설정
        ViewerActivityHelper.setupActionBar(this, R.string.text_title_html_viewer);

        webView = findViewById(R.id.webView);
        urlInput = findViewById(R.id.urlInput);
        progressBar = findViewById(R.id.progressBar);
        horizontalScrollView01 = findViewById(R.id.horizontalScrollView01);

        ImageButton btnShare = findViewById(R.id.btnShare);
        ImageButton btnClose = findViewById(R.id.btnClose);

        btnShare.setOnClickListener(v -> shareHtmlFile());
        btnClose.setOnClickListener(v -> finish());

        // The order matters: loadHtmlFile hides the WebView, and only this client's onPageFinished
        // shows it again. Loading first would risk a page finishing with no client to reveal it.
        configureWebView();                                         // 웹뷰 설정
        handleIncomingUri();                                        // 전달받은 URI 처리

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->"
                + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->"
                + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->"
                + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

        FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_HtmlViewerActivity", "FILE_HtmlViewerActivity");
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        adContainerView = findViewById(R.id.ad_view_container);
        // Posting waits until the container is attached and laid out. onStart runs on every return
        // to the foreground, but the manager is built only once and reused.
        adContainerView.post(this::showBannerAdIfAllowed);
    }






    @Override
    public void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        // [ADMOB]
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
        // [ADMOB]
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume");
        // [ADMOB]
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
        // [ADMOB]
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // Handler 정리
        mainHandler.removeCallbacksAndMessages(null);

        // WebView 완전한 정리
        if (webView != null) {
            try {
                // The WebView is blanked, stopped, detached from its parent and only then
                // destroyed. Any exception is swallowed so the ad cleanup and super.onDestroy
                // still run, and the field is nulled so later code sees no view.
                webView.loadUrl("about:blank");
                webView.stopLoading();
                webView.clearHistory();
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                // 정리 중 예외 무시
            }
            webView = null;
        }

        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroy();
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the back dispatcher, so it behaves like the system
        // back action.
        if (item.getItemId() == android.R.id.home) {
            // 뒤로가기 (setSupportActionBar 쓰는 경우)
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 웹뷰 설정
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView()
    {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        // File access is needed because the incoming URI may use the file scheme.
        settings.setAllowFileAccess(true);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            // 웹 페이지 로딩 완료 시 호출됨
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The error description is appended straight after the localized prefix, with no
                // separator added here.
                Toast.makeText(HtmlViewerActivity.this, getString(R.string.text_loading_failed) + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                return true;
            }

        });
    }


    /**
     * With no intent data nothing is loaded, the URI field keeps its layout text, and no scroll is
     * scheduled.
     */
    private void handleIncomingUri() {
        Uri data = getIntent().getData();
        fileUri = data;
        if (data != null) {
            urlInput.setText(data.toString());
            // 지연 후 스크롤을 끝으로 이동 (텍스트 레이아웃 안정 시)
            mainHandler.postDelayed(this::postScrollToRightEnd, 1500);  // 1.5초 지연
            loadHtmlFile(fileUri.toString());   // 웹뷰로 HTML 로딩
        }
    }


    private void loadHtmlFile(String uriString)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadHtmlFile()");
        // The WebView stays hidden until onPageFinished fires, so a partly rendered page is never
        // shown.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        webView.loadUrl(uriString);
    }


    private void scrollToRightEnd() {
        // Scrolling fully right brings the end of the URI, usually the file name, into view.
        horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);
    }

    private void postScrollToRightEnd() {
        // The delayed callback may fire after the user has left, so it does nothing once the
        // activity is finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) {
            horizontalScrollView01.post(this::scrollToRightEnd);
        }
    }

    private void showBannerAdIfAllowed() {
        // The guard handles a post that lands after finish(). The manager is created on the first
        // call only, and later calls just ask it to show the banner again.
        if (isFinishing() || isDestroyed()) return;
        if (bannerAdManager == null) {
            bannerAdManager = new AdmobBannerManager(
                    this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
        bannerAdManager.showBannerIfAllowed();
    }

    private void shareHtmlFile()
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "shareHtmlFile()");

        if (fileUri == null) {
            Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Uri shareUri = fileUri;
            // A file URI is turned into a FileProvider content URI whose authority is the package
            // name plus ".fileprovider". Other schemes, such as content, are shared unchanged. If
            // the provider's configured paths do not cover the file, getUriForFile throws, and the
            // catch below only logs it.
            if ("file".equals(fileUri.getScheme())) {
                File file = new File(fileUri.getPath());
                shareUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/html");
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            // The read grant lets the chosen receiving app open the shared content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.text_send)));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "Share failed: " + e.getMessage());
        }
    }



}
