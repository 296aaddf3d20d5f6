/*
 * Shows the app settings screen by putting AppSettingsFragment directly into the window's content
 * container, with no layout file of its own. onCreate first sets a custom action bar title and the
 * system-bar flags, then commits the fragment synchronously and logs a screen view. The up arrow
 * closes the screen. Other menu items go to the shared overflow helper and then to the framework.
 */
package com.tordaro.SmartFileManager.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tordaro.SmartFileManager.R;
import com.tordaro.SmartFileManager.fragment.AppSettingsFragment;
import com.tordaro.SmartFileManager.util.FirebaseAnalyticsManager;
import com.tordaro.SmartFileManager.util.FontFitTextView;
import com.tordaro.SmartFileManager.util.Logger;
import com.tordaro.SmartFileManager.util.OverflowMenuHelper;
import com.tordaro.SmartFileManager.util.ThemeHelper;

/**
 * Application settings activity.
 */
public class AppSettingsActivity extends AppCompatActivity {

	private static final String LOG_TAG1 = "AppSettingsActivity";
	private static final String LOG_TAG2 = "FM";

	// UI Components
	View abView;
	/**
	 * This is set only in setupCustomActionBarTitle and stays null when the theme has no action
	 * bar.
	 */
	LayoutInflater inflator;

	/**
	 * Setup custom ActionBar title
	 */
	private void setupCustomActionBarTitle() {
		// With no action bar, the method returns quietly, without the error log AppInfoActivity
		// writes in the same case.
		if (getSupportActionBar() == null) return;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		inflator = LayoutInflater.from(this);
		// A null parent is used here, hence SuppressLint("InflateParams") on onCreate.
		abView = inflator.inflate(R.layout.actionbar_custom_title_for_activity, null);
		FontFitTextView titleView = abView.findViewById(R.id.acionbar_title);
		titleView.setText(R.string.text_title_app_settings);

		getSupportActionBar().setCustomView(abView);
	}

	/**
	 * Setup status bar appearance based on current theme.
	 */
	private void setupStatusBar() {
		Window window = getWindow();
		WindowCompat.setDecorFitsSystemWindows(window, true);

		// Clear translucent flags
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		// Set system bar colors based on theme
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		ThemeHelper.updateSystemBarsForTheme(this);
	}

    /**
     * onCreate Activity for app settings.
     */
	@SuppressLint("InflateParams")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setTitle(R.string.text_title_app_settings);
		setupCustomActionBarTitle();
		setupStatusBar();

		// Show AppSettingsFragment as the content
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Replacing into android.R.id.content lets the fragment fill the window. After recreation,
		// the fragment restored by super.onCreate is replaced by a new instance.
		transaction.replace(android.R.id.content, new AppSettingsFragment(), "AppSettingsFragment");
		transaction.commit();

		// The commit runs now instead of being queued, so the fragment is attached before onCreate
		// returns.
		fragmentManager.executePendingTransactions();

		// Log screen view
		FirebaseAnalyticsManager.getInstance(this).logScreenView(
				"FILE_AppSettingsActivity",
				"FILE_AppSettingsActivity");
	}

	/**
	 * Override onCreateOptionsMenu()
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreateOptionsMenu()");
		super.onCreateOptionsMenu(menu);
		OverflowMenuHelper.addCommonMenuItems(menu, this);
		return true;
	}

	/**
	 * Override onOptionsItemSelected()
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		if (OverflowMenuHelper.handleCommonMenuItem(this, item.getItemId())) {
			return true;
		}
		return super.onOptionsItemSelected(item);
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
		// Apart from the log line, only the framework's resume runs here.
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
    }
}
