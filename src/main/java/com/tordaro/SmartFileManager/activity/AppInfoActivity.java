/*
 * Shows the app information screen: version, developer name, an underlined contact email,
 * underlined links, an update button, a custom action bar title, a banner ad and the shared
 * overflow menu. onCreate loads the layout through ViewerActivityHelper and finishes at once if
 * that fails. On success it runs action bar, view, back-press and consent-logging setup in that
 * order. The banner is built in onStart rather than onCreate. A single onClick dispatches every
 * tap by view id. bannerAdManager is created lazily, once, and is paused, resumed and destroyed
 * from the lifecycle callbacks, then set back to null.
 */
package com.tordaro.SmartFileManager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.util.AdmobBannerManager;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.FontFitTextView;
import com.tordaro.SmartFileManager.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.util.SmartAppsUtils;
import com.tordaro.SmartFileManager.util.ViewerActivityHelper;

import java.util.Locale;

import unnamed.LogBuilder;

/**
 * Application information activity.
 */
public class AppInfoActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Both tags are passed together to every Logger call in this class.
	 */
	private static final String LOG_TAG1 = "AppInfoActivity";
	private static final String LOG_TAG2 = "FM";

	// UI Components
	private LayoutInflater inflater = null;
	private View abView;
	private LinearLayout mainLayout;

	// AdMob components
	private AdmobBannerManager bannerAdManager;
	private FrameLayout adContainerView;
	private GoogleMobileAdsConsentManager consentManager;

	/**
	 * Compose email intent
	 */
	private void composeEmail() {
		try {
			// The first entry of the configuration's locale list is the primary locale, and only
			// its language code reaches the email body.
			LocaleList localeList = getResources().getConfiguration().getLocales();
			Locale locale = localeList.get(0);

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("plain/text");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.text_info_value_email)});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_app_label));
			// The body starts with three empty lines, then a device line such as "(maker, model,
			// en, SDK 34)".
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					"\n\n\n(" + Build.MANUFACTURER + ", "
					+ Build.MODEL + ", "
					+ locale.getLanguage()
					+ ", SDK " + Build.VERSION.SDK_INT + ") \n");
			startActivity(sendIntent);
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}

	/**
	 * Get application version name
	 */
	private String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
		// This is the fallback shown in the version field when the package lookup throws.
		return "1.0";
	}

	/**
	 * Open URL in a viewer
	 */
	private void openUrl(String urlString) {
		try {
			Uri uri = Uri.parse(urlString);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
			// This also covers ActivityNotFoundException when no app can view the URI, so a tap on
			// the link does nothing visible.
			Logger.e(LOG_TAG1, LOG_TAG2, e);
		}
	}

	/**
	 * Does nothing; these links are not opened.
	 */
	private void openUrlIfNotSamsung(String urlString) {
    }

	/**
	 * Setup ActionBar with custom title
	 */
	private void setupActionBar() {
		// A theme without an action bar makes this null, so the screen keeps running with no
		// custom title or up arrow.
		if (getSupportActionBar() == null) {
			Logger.e(LOG_TAG1, LOG_TAG2, "setupActionBar() failed: ActionBar is null! Check your theme or layout.");
			return;
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		inflater = LayoutInflater.from(this);
		// The view is inflated with a null parent, which is why onCreate carries
		// SuppressLint("InflateParams").
		abView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);
		FontFitTextView titleView = abView.findViewById(R.id.acionbar_title);
		titleView.setText(R.string.text_app_info_title);

		getSupportActionBar().setCustomView(abView);
	}

	/**
	 * Setup AdMob banner
	 */
	private void setupAdBanner() {
		adContainerView = findViewById(R.id.ad_view_container);
		// post defers creation until the container is attached. The guard is needed because the
		// runnable can run after the activity has started finishing.
		adContainerView.post(() -> {
			if (isFinishing() || isDestroyed()) return;
			// onStart calls this on every return to the foreground, so the null check keeps a
			// single manager while showBannerIfAllowed still runs on each start.
			if (bannerAdManager == null) {
				bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			}
			bannerAdManager.showBannerIfAllowed();
		});
	}

	/**
	 * Setup back press handler
	 */
	private void setupBackPressedHandler() {
		// The callback is tied to this activity's lifecycle and enabled from the start, so back
		// simply closes the screen.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				finish();
			}
		});
	}

	/**
	 * Setup consent manager for UMP
	 */
	private void setupConsentManager() {
		// The consent manager is fetched with the application context, and the same context is
		// passed to isGDPR.
		consentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
		// Consent state messages are chained through LogBuilder
		String gdprMsg = "onCreate() ADS UMP SDK:isGDPR()->" + consentManager.isGDPR(getApplicationContext());
		// Each result is appended to the string from the previous step, and that string is passed
		// into the next call. Only the final string reaches Logger.d.
		String canRequestMsg = LogBuilder.logAndBuild(LOG_TAG1, LOG_TAG2,
				"onCreate() ADS UMP SDK:canRequestAds()->", new Object[]{gdprMsg})
				.append(consentManager.canRequestAds()).toString();
		String consentMsg = LogBuilder.logAndBuild(LOG_TAG1, LOG_TAG2,
				"onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->", new Object[]{canRequestMsg})
				.append(consentManager.isPrivacyOptionsRequired()).toString();
		Logger.d(LOG_TAG1, LOG_TAG2, consentMsg);
	}

	/**
	 * Setup view references and listeners
	 */
	private void setupViews() {
		// Main layout for theme background
		mainLayout = findViewById(R.id.main_layout);

		// Check updates button
		Button updateButton = findViewById(R.id.buttonUpdate);
		// The activity is the one listener for every clickable view here, and onClick tells them
		// apart by id.
		updateButton.setOnClickListener(this);

		// App Version info
		TextView tvVer = findViewById(R.id.text03);
		TextView tvDeveloper = findViewById(R.id.text05);
		TextView tvEmail = findViewById(R.id.text07);

		// Developer info
		tvDeveloper.setText("Sample Software Co.");

		// Email link - composeEmail
		tvEmail.setOnClickListener(this);
		// Wrapping the text in a u tag underlines it. Html.fromHtml with a flags argument needs
		// API 24, the same level as LocaleList above.
		String emailUnderline = "<u>" + getString(R.string.text_info_value_email) + "</u>";
		tvEmail.setText(Html.fromHtml(emailUnderline, Html.FROM_HTML_MODE_LEGACY));

		// Version
		tvVer.setText(getAppVersion());

		// Links with underline
		TextView tvcopyright = findViewById(R.id.TextCopyright);
		tvcopyright.setOnClickListener(this);
		String copyrightUnderline = "<u>" + getString(R.string.text_tordaro) + "</u>";
		tvcopyright.setText(Html.fromHtml(copyrightUnderline, Html.FROM_HTML_MODE_LEGACY));

		// Privacy Policy link
		TextView tvPrivacyPolicy = findViewById(R.id.TextPrivacyPolicy);
		tvPrivacyPolicy.setOnClickListener(this);
		String privacyUnderline = "<u>" + getString(R.string.text_info_value_privacy) + "</u>";
		tvPrivacyPolicy.setText(Html.fromHtml(privacyUnderline, Html.FROM_HTML_MODE_LEGACY));
	}

	/**
	 * Handle click events
	 */
	@Override
	public void onClick(View v) {
		// Any id not matched below is ignored.
		int viewId = v.getId();

		if (viewId == R.id.TextCopyright) {
			openUrlIfNotSamsung(getString(R.string.text_info_value_tordaro_link));
		} else if (viewId == R.id.TextPrivacyPolicy) {
			openUrl(getString(R.string.text_privacy_link));
		} else if (viewId == R.id.buttonUpdate) {
			SmartAppsUtils.linkCheckForUpdates(getApplicationContext());
		} else if (viewId == R.id.text05) {
			openUrlIfNotSamsung(getString(R.string.text_tordaro));
		} else if (viewId == R.id.text07) {
			composeEmail();
		}
	}

    /**
     * onCreate Activity for application information.
     */
	@SuppressLint("InflateParams")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");
		WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        super.onCreate(savedInstanceState);

		// Returning here skips all setup, so mainLayout stays null and bannerAdManager is never
		// created. The null checks in onResume, onPause and onDestroy rely on that.
		if (!ViewerActivityHelper.safeSetContentView(this, R.layout.activity_app_info)) {
			finish();
			return;
		}

		setupActionBar();
		setupViews();
		setupBackPressedHandler();
		setupConsentManager();

		// Log screen view
		FirebaseAnalyticsManager.getInstance(this).logScreenView(
				"FILE_AppInfoActivity",
				"FILE_AppInfoActivity");
	}

	/**
	 * Override onCreateOptionsMenu()
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu);
		// Returning true is what makes the menu appear.
		OverflowMenuHelper.addCommonMenuItems(menu, this);
		return true;
	}

    /**
     * onDestroy Activity.
     */
	@Override
	public void onDestroy() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
		// The banner runnable may never have run, for example when the activity is destroyed
		// before onStart. Setting null afterwards stops later callbacks from touching a destroyed
		// manager.
		if (bannerAdManager != null) {
			bannerAdManager.destroy();
			bannerAdManager = null;
		}
		super.onDestroy();
	}

	/**
	 * Override onOptionsItemSelected()
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in setupActionBar just finishes this activity and does not rebuild
		// a parent task.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Items the helper does not claim fall through to the framework's default handling.
		if (OverflowMenuHelper.handleCommonMenuItem(this, item.getItemId())) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * onPause Activity.
     */
	@Override
    public void onPause() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
		if (bannerAdManager != null) {
			bannerAdManager.pause();
		}
		super.onPause();
    }

	/**
	 * Override onPrepareOptionsMenu()
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * onResume Activity.
     */
	@Override
    public void onResume() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
		if (mainLayout != null) {
			// The color is read from resources again on every resume, so a value that depends on
			// the current configuration is applied freshly each time.
			mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_common_page));
		}
        if (bannerAdManager != null) {
			bannerAdManager.resume();
		}
    }

    /**
     * onStart Activity.
     */
	@Override
    public void onStart() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
        // This runs on every start, and setupAdBanner guards against a second manager.
        setupAdBanner();
    }

    /**
     * onStop Activity.
     */
	@Override
    public void onStop() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
	}
}
