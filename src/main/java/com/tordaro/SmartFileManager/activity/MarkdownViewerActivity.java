/*
 * Renders a Markdown document in a WebView by reading its text, escaping it into a JavaScript
 * string literal and injecting it into an HTML template from the app's assets. onCreate finds the
 * source from the launching intent: a FILE_PATH extra, a file URI or a content URI. It then reads
 * the text either from the filesystem or through the content resolver, in both cases capped at
 * MAX_MARKDOWN_SIZE characters. The resolved path is kept in currentFilePath so the share button
 * can send it through a FileProvider. A banner is created after layout in onStart and is paused,
 * resumed and destroyed with the activity, while onDestroy tears down the WebView and drops
 * pending handler callbacks.
 */
package com.tordaro.SmartFileManager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MarkdownViewerActivity extends AppCompatActivity {

	private static final String LOG_TAG1 = "MarkdownViewerActivity";
	private static final String LOG_TAG2 = "FM";

	/**
	 * The cap counts characters, not bytes, and each kept line costs its length plus one for the
	 * newline that is appended after it.
	 */
	private static final int MAX_MARKDOWN_SIZE = 500_000;

	private WebView webView;
	private TextView urlInput;

	private ProgressBar progressBar;
	private HorizontalScrollView horizontalScrollView01;

	private FrameLayout adContainerView;
	private AdmobBannerManager bannerAdManager;
	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

	// Markdown 파일의 경로를 저장하여 공유에 사용 (null이면 공유 불가)
	private String currentFilePath = null;

	/**
	 * Runs the delayed scroll on the main thread; onDestroy clears everything queued here so no
	 * callback runs after the activity is gone.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
		super.onCreate(savedInstanceState);

		// 안전한 레이아웃 설정
		if(!ViewerActivityHelper.safeSetContentView(this, R.layout.activity_markdown_viewer)) {
			// If the layout could not be set, the activity ends here before any view is looked up
			// or configured.
			finish();
			return;
		}

		// EdgeToEdge 처리
		ViewerActivityHelper.setupEdgeToEdge(this);

		// ACTIVITY TOOL BAR SETUP
		ViewerActivityHelper.setupActionBar(this, R.string.text_title_markdown_viewer);

		webView = findViewById(R.id.webView);
		urlInput = findViewById(R.id.urlInput);

		progressBar = findViewById(R.id.progressBar);
		horizontalScrollView01 = findViewById(R.id.horizontalScrollView01);
		ImageButton btnShare = findViewById(R.id.btnShare);
		ImageButton btnClose = findViewById(R.id.btnClose);

		btnShare.setOnClickListener(this::onShareClicked);
		btnClose.setOnClickListener(this::onCloseClicked);

		// Must run before handleIncomingIntent, because the load started there relies on this
		// client's onPageFinished to hide the progress bar and reveal the WebView.
		configureWebView();
		handleIncomingIntent();

		googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());

		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

		FirebaseAnalyticsManager.getInstance(this).logScreenView("FILE_MarkdownViewerActivity", "FILE_MarkdownViewerActivity");

	}

	@Override
	public void onStart() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
		super.onStart();

		// Activity-alive 상태를 post() 콜백(메인 스레드)에서 확인한 후 배너 로드
		adContainerView = findViewById(R.id.ad_view_container);
		// Posting defers the banner until the container has been laid out, and showBannerWhenAlive
		// rechecks that the activity is still alive when the callback finally runs.
		adContainerView.post(this::showBannerWhenAlive);

	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
	}

	/**
	 * A FILE_PATH extra wins. Without it, a file URI gives its path directly and a content URI is
	 * asked for its DATA column. If a path was found the file is read from disk, otherwise the URI
	 * itself is streamed, and with neither a failure toast is shown.
	 */
	private void handleIncomingIntent() {
		Intent intent = getIntent();
		String path = intent.getStringExtra("FILE_PATH");
		Uri uri = intent.getData();

		// FILE_PATH Extra가 없고 URI가 있는 경우, URI에서 경로 추출 시도
		if (path == null && uri != null) {
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				path = uri.getPath();
			} else if ("content".equalsIgnoreCase(uri.getScheme())) {
				try {
					// A null cursor, an empty result or a missing DATA column leaves path null,
					// and so does any exception. Each of these falls through to reading the URI
					// directly.
					Cursor cursor = getContentResolver().query(uri,
							new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
							if (columnIndex >= 0) {
								path = cursor.getString(columnIndex);
							}
						}
						cursor.close();
					}
				} catch (Exception e) {
					Logger.e(LOG_TAG1, LOG_TAG2, "Content URI path resolve failed: " + e.getMessage());
				}
			}
		}

		// 파일 경로가 있으면 파일로 로드
		if (path != null) {
			currentFilePath = path;
			urlInput.setText(path);
			// After 1.5 s the horizontal strip is scrolled to its right end, going through
			// scrollWhenAlive so nothing runs on a finishing activity.
			mainHandler.postDelayed(this::scrollWhenAlive, 1500);
			loadMarkdownFile(path);
		}
		// URI만 있는 경우 (ACTION_VIEW) — URI에서 직접 읽음
		else if (uri != null) {
			Logger.d(LOG_TAG1, LOG_TAG2, "handleIncomingIntent() - FILE_PATH null, reading from URI: " + uri);
			String segment = uri.getLastPathSegment();
			// Only the last path segment is stored here. Sharing builds a File from this value and
			// shows the not-found toast when no file exists at that location.
			currentFilePath = segment;
			urlInput.setText(segment != null ? segment : uri.toString());
			loadMarkdownFromUri(uri);
		}
		else {
			// The activity stays open with nothing loaded, the WebView keeping whatever visibility
			// the layout gave it.
			Toast.makeText(this, R.string.text_loading_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private void scrollFullRight() {
		horizontalScrollView01.fullScroll(View.FOCUS_RIGHT);

	}

	private void onShareClicked(View view) {
		shareMarkdownFile();
	}

	private void onCloseClicked(View view) {
		finish();

	}

	private void scrollWhenAlive() {
		// Activity 파괴 상태에서 post 콜백 실행 방지
		if (!isFinishing() && !isDestroyed()) {
			// Posting to the scroll view queues the scroll behind any layout pass still pending
			// for it.
			horizontalScrollView01.post(this::scrollFullRight);
		}
	}

	private void showBannerWhenAlive() {
		// isFinishing() / isDestroyed() 확인 — 배너 로드 중 Activity 파괴 방지
		if (!isFinishing() && !isDestroyed()) {
			// 최초 1회만 AdmobBannerManager 인스턴스 생성 후 배너 로드
			if (bannerAdManager == null) {
				// Created only on the first onStart. Later onStart calls reuse the same manager
				// and just ask it again to show the banner.
				bannerAdManager = new AdmobBannerManager(
						this,
						adContainerView,
						"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
				);
			}
			bannerAdManager.showBannerIfAllowed();  // 조건부 배너 표시
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
		// The manager is created inside the callback posted in onStart, which may not have run yet
		// at the first onResume, so it can still be null here.
		if (bannerAdManager != null) bannerAdManager.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
		if (bannerAdManager != null) bannerAdManager.pause();
	}

	@Override
	public void onDestroy() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
		// 핸들러 콜백 제거
		mainHandler.removeCallbacksAndMessages(null);

		// WebView 메모리 누수 방지
		if (webView != null) {
			try {
				// Blanking and stopping the page comes first. The view is then detached from its
				// parent before destroy(), and any exception along the way is swallowed so the
				// banner cleanup and super.onDestroy() below still run.
				webView.loadUrl("about:blank");
				webView.stopLoading();
				webView.clearHistory();
				// WebView를 부모에서 제거
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) {
					parent.removeView(webView);
				}
				webView.removeAllViews();
				webView.destroy();
			} catch (Exception e) {
				// destroy 과정 예외 무시
			}
			webView = null;
		}
		// Activity 소멸 시 배너 해제
		if (bannerAdManager != null) {
			bannerAdManager.destroy();
			bannerAdManager = null;
		}
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true); // JS 필요
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setDomStorageEnabled(true);

		// Local Asset 접근 허용
		settings.setAllowFileAccess(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Reverses what the load methods did when they started: the progress bar goes away
				// and the rendered page appears.
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The WebView's error description is appended directly after the failure string,
				// with no separator.
				Toast.makeText(MarkdownViewerActivity.this, getString(R.string.text_loading_failed) + description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// 외부 링크 클릭 시 기본 브라우저로 열기
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
					startActivity(intent);
				} catch (Exception e) {
					Logger.e(LOG_TAG1, LOG_TAG2, e);
				}
				// Returning true for every request keeps the WebView on the rendered document.
				// Each link, relative ones included, goes to an ACTION_VIEW intent, and if no app
				// handles it the failure is only logged.
				return true;
			}
		});
	}

	private void loadMarkdownFile(String path) {
		Logger.d(LOG_TAG1, LOG_TAG2, "loadMarkdownFile(): " + path);
		progressBar.setVisibility(View.VISIBLE);
		// The WebView stays hidden until onPageFinished. On an IOException only the progress bar
		// is hidden, so the WebView remains GONE.
		webView.setVisibility(View.GONE);

		try {
			// 로컬 파일 읽기
			String rawMarkdown = readFileContent(path);
			loadHtmlWithContent(rawMarkdown);
		} catch (IOException e) {
			Logger.e(LOG_TAG1, LOG_TAG2, "loadMarkdownFile() error: " + e.getMessage());
			progressBar.setVisibility(View.GONE);
			Toast.makeText(this, R.string.text_loading_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private void loadMarkdownFromUri(Uri uri) {
		Logger.d(LOG_TAG1, LOG_TAG2, "loadMarkdownFromUri(): " + uri);
		progressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);

		try {
			StringBuilder markdownBuilder = new StringBuilder();
			// Catching Exception rather than only IOException means any failure opening or
			// decoding the URI also ends in the failure toast.
			try (InputStream is = getContentResolver().openInputStream(uri);
			     BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
				String line;
				int currentLength = 0;
				while ((line = reader.readLine()) != null) {
					// The line that would pass the cap is dropped whole. For example, with 499,995
					// counted, a 10-character line gives 500,005, which exceeds the cap, so
					// reading stops at 499,995 characters.
					if (currentLength + line.length() > MAX_MARKDOWN_SIZE) break;
					markdownBuilder.append(line).append("\n");
					currentLength += (line.length() + 1);
				}
			}
			loadHtmlWithContent(markdownBuilder.toString());
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, "loadMarkdownFromUri() error: " + e.getMessage());
			progressBar.setVisibility(View.GONE);
			Toast.makeText(this, R.string.text_loading_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the entire asset with no size cap. Line endings are normalised to a single newline,
	 * and a trailing newline follows the last line.
	 */
	private String readAssetFile(String filename) throws IOException {
		StringBuilder content = new StringBuilder();
		try (InputStream is = getAssets().open(filename);
		     BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}
		}
		return content.toString();
	}

	/**
	 * HTML 템플릿에 마크다운 텍스트를 주입하여 WebView에 로드하는 공통 로직
	 */
	private void loadHtmlWithContent(String markdownRawText) throws IOException {
		// The template is read on every load. A missing asset throws IOException, which both
		// callers catch and turn into the failure toast.
		String htmlTemplate = readAssetFile("markdown/markdown_template.html");
		// JS 문자열 이스케이프 처리 (따옴표, 줄바꿈 등)
		String safeMarkdown = escapeForJavaScript(markdownRawText);
		// 플레이스홀더 치환 (따옴표로 감싸서 JS 문자열로 만듦)
		String finalHtml = htmlTemplate.replace("%%MARKDOWN_CONTENT%%", "\"" + safeMarkdown + "\"");
		// Base URL을 설정하여 내부 리소스(css, js) 로드
		webView.loadDataWithBaseURL("file:///android_asset/markdown/", finalHtml, "text/html", "UTF-8", null);
	}

	/**
	 * JS 변수에 문자열을 안전하게 넣기 위해 특수문자 이스케이프 처리
	 */
	private String escapeForJavaScript(String text) {
		// Backslashes are escaped first so the backslashes added by later replacements are not
		// doubled. For example, say "hi" followed by a newline becomes say \"hi\"\n. Likewise
		// </script> becomes \x3c/script\x3e, which the JavaScript parser turns back into the same
		// characters while the HTML parser never sees a closing tag inside the script.
		return text.replace("\\", "\\\\")
				.replace("\"", "\\\"")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				.replace("\t", "\\t")
				// HTML 태그 닫기 방지 (</script> 등이 마크다운에 포함된 경우 대비)
				.replace("<", "\\x3c")
				.replace(">", "\\x3e");
	}

	private String readFileContent(String path) throws IOException {
		StringBuilder content = new StringBuilder();
		// The file is always decoded as UTF-8, and line terminators are replaced by single
		// newlines.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)), "UTF-8"))) {
			String line;
			int currentLength = 0;
			while ((line = reader.readLine()) != null) {
				if (currentLength + line.length() > MAX_MARKDOWN_SIZE) {
					// Unlike the URI reader, the part of the oversized line that fits is kept,
					// with no newline after it. For example, with 499,990 counted and a
					// 20-character line, the first 10 characters are appended and the total is
					// exactly 500,000.
					content.append(line, 0, Math.min(line.length(), MAX_MARKDOWN_SIZE - currentLength));
					break;
				}
				content.append(line).append("\n");
				currentLength += (line.length() + 1);
			}
		}
		return content.toString();
	}

	private void shareMarkdownFile() {
		Logger.d(LOG_TAG1, LOG_TAG2, "shareMarkdownFile()");
		// Sharing needs both a non-empty path and an existing file at that path; otherwise only
		// the not-found toast appears.
		if (currentFilePath == null || currentFilePath.isEmpty()) {
			Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
			return;
		}

		File file = new File(currentFilePath);
		if (!file.exists()) {
			Toast.makeText(this, getString(R.string.text_file_not_found), Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			// The authority must match a FileProvider declared as package name plus
			// ".fileprovider". If the file lies outside that provider's configured paths,
			// getUriForFile throws, and the exception is caught below and only logged.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);

			shareIntent.setType("text/markdown");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			// Lets the app chosen in the chooser read the content URI without holding storage
			// permission itself.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			startActivity(Intent.createChooser(shareIntent, getString(R.string.text_send)));
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, "Share failed: " + e.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The toolbar's home arrow is routed through the back dispatcher, so it behaves
			// exactly like a back press.
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
