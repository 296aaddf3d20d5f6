/*
 * Displays, in a WebView, the page or file whose URI arrives as the launching intent's data, with
 * a banner ad underneath. onCreate applies the window insets and the action bar, finds the views,
 * configures the WebView, and then calls handleIncomingUri. That method writes the URI into the
 * address text and hands it to loadHtmlFile, which hides the WebView behind the progress bar until
 * the client's onPageFinished swaps them back. The banner manager is built later, in onStart, and
 * follows pause, resume and destroy. The consent manager is only queried for logging.
 */
package com.tordaro.SmartFileManager.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.utils.AdmobBannerManager;
import com.tordaro.SmartFileManager.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.utils.FontFitTextView;
import com.tordaro.SmartFileManager.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.utils.Logger;

public class HtmlViewerActivity extends AppCompatActivity {

    private static final String LOG_TAG1 = "HtmlViewerActivity";
    private static final String LOG_TAG2 = "FM";

    private WebView webView;
    private TextView urlInput;
    private ProgressBar progressBar;

    private HorizontalScrollView horizontalScrollView01;

    private FrameLayout adContainerView;
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2,"onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_html_viewer);

        // Inset setup sits in its own try block so that a failure here is only logged, and the
        // rest of onCreate still builds the viewer.
        try {
            EdgeToEdge.enable(this);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById (R.id.root_view), (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Padding the root by the system-bar insets keeps content clear of the status and
                // navigation bars once edge-to-edge drawing is on; the original insets are
                // returned unchanged.
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "EdgeToEdge - e :" + e);
        }

        setupActionBar();

        webView = findViewById(R.id.webView);
        urlInput = findViewById(R.id.urlInput);
        progressBar = findViewById(R.id.progressBar);
        horizontalScrollView01 = findViewById(R.id.horizontalScrollView01);

        // The WebView must be configured before handleIncomingUri loads anything, so that the
        // first page already has JavaScript, DOM storage and the client that toggles the progress
        // bar.
        configureWebView();
        handleIncomingUri();

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        // These consent values are only logged; nothing in this activity branches on them.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP" +
                " SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP" +
                " SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP" +
                " SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    @Override
    protected void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2,"onDestroy()");
        super.onDestroy();

        // The banner manager is created only inside a runnable posted from onStart, so it can
        // still be null here.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);   // 返回箭頭（up arrow）
            actionBar.setDisplayShowCustomEnabled(true); // 顯示自訂 View
            actionBar.setDisplayShowTitleEnabled(false); // 關閉預設標題

            // With the default title turned off, this inflated view is the only title the action
            // bar shows.
            View customTitleView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_title_for_activity, null);
            FontFitTextView titleText = customTitleView.findViewById(R.id.acionbar_title);
            titleText.setText(R.string.title_html_viewer);

            actionBar.setCustomView(customTitleView);
        }
    }

    /**
     * 監聽左上角的返回鍵，點返回鍵，相當於 back 鍵，退到上一個 activity。
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Plain file access is on so that file URIs can load, while the two lines below stop pages
        // loaded from file URLs from reading other files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reverses loadHtmlFile: the progress bar is removed and the WebView appears once
                // the page has finished.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError (WebView view,
                                         int errorCode,
                                         String description,
                                         String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The toast shows the localized failure text followed directly by the WebView's
                // own error description.
                Toast.makeText(HtmlViewerActivity.this,
                        getString(R.string.text_loading_failed) + description,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 使用 Intent 讓外部瀏覽器處理 URL
                try {
                    Uri webLinkUri = request.getUrl();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, webLinkUri);
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                // Returning true in every case means the WebView never follows a link itself; each
                // link goes to whatever activity handles ACTION_VIEW, and if none does, the
                // exception is only logged.
                return true;
            }
        });
    }

    private void handleIncomingUri() {
        Uri uri = getIntent().getData();
        // Without a data URI nothing is loaded, and the views keep their layout-defined
        // visibility.
        if (uri != null) {
            urlInput.setText(uri.toString());
            // 延遲後捲動到網址最右端
            new Handler().postDelayed(() -> {
                horizontalScrollView01.post(() -> {
                    horizontalScrollView01.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                });
            },1500);
            loadHtmlFile(uri.toString());
        }
    }

    private void loadHtmlFile(String htmlUrl) {
        Logger.d(LOG_TAG1, LOG_TAG2, "loadHtmlFile()");
        // The WebView stays hidden until onPageFinished runs, so a partly drawn page is never
        // shown.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        webView.loadUrl(htmlUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(LOG_TAG1, LOG_TAG2,"onPause()");
        // This is null when the activity pauses before the onStart runnable has created the
        // manager.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2,"onResume");
        // ------------------------------------------------------------------------------------
        // FirebaseAnalytics 自定義記錄頁面資訊：螢幕名稱 與 螢幕類別
        // ------------------------------------------------------------------------------------
        FirebaseAnalyticsManager firebaseAnalyticsManager = FirebaseAnalyticsManager.getInstance(this);
        // Screen name and screen class are both logged with the same fixed string.
        firebaseAnalyticsManager.logScreenView("FILE_HtmlViewerActivity", "FILE_HtmlViewerActivity");
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    protected void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2,"onStart()");
        super.onStart();
        adContainerView = findViewById(R.id.ad_view_container);
        // The banner work is posted so that it runs after the ad container has been laid out.
        adContainerView.post(() -> {
            // The manager is built only once, so each later onStart reuses the same instance and
            // only asks it again to show the banner.
            if(bannerAdManager == null) {
                String adBannerId = "ca-app-pub-0000000000000000/0000000000";
                bannerAdManager = new AdmobBannerManager(HtmlViewerActivity.this, adContainerView, adBannerId);
            }
            // Whether the banner actually loads is decided inside the manager on each start.
            bannerAdManager.showBannerIfAllowed();
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(LOG_TAG1, LOG_TAG2,"onStop()");
    }


}
